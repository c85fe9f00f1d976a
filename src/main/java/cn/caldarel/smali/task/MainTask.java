/*
 * Runs the full first-pass analysis of an APK on a worker thread. Steps run in order because later
 * ones read files earlier ones produced: hash the sample, unzip it, parse the manifest, look for
 * embedded packages and read the certificate. Then come baksmali disassembly, the behaviour scan,
 * dex2jar, the URL-string scan, the text report and the smali objects. Results accumulate in the
 * ApkInfo's append info, which must exist on entry and is cleared after the report. The listener
 * gets progress as code 3, readiness as code 1 and, from finally, completion as code 2 with any
 * error text.
 */
package cn.caldarel.smali.task;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.Action;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.model.PackageInfo;
import cn.caldarel.smali.task.TaskDoneListener.MainTaskListener;
import cn.caldarel.smali.util.ActionUtil;
import cn.caldarel.smali.util.CertificateUtil;
import cn.caldarel.smali.util.CheckFileUtil;
import cn.caldarel.smali.util.CompileUtil;
import cn.caldarel.smali.util.FileUtil;
import cn.caldarel.smali.util.HashUtil;
import cn.caldarel.smali.util.ManifestUtil;
import cn.caldarel.smali.util.SmaliUtil;
import cn.caldarel.smali.util.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class MainTask implements Runnable {
	
	private ApkInfo apkInfo; //样本对象
	private MainTaskListener listener; //监听器
	
	public MainTask(ApkInfo apkInfo, MainTaskListener listener){
		this.apkInfo = apkInfo;
		this.listener = listener;
	}
	

	@Override
	public void run() {
		// Empty on success, and each catch appends the exception message, so the code-2
		// notification carries "" when every step succeeded. An unchecked exception skips the
		// catches, still triggers the code-2 call with "", and then propagates out of run.
		String result = "";
		try {
			long t = System.currentTimeMillis();
			//1.获取文件sha1
			listener.doTask(3, "1.1  获取样本哈希值");
			String fileSha1 = HashUtil.getFileSha1(new File(apkInfo.getFilePath()));
			apkInfo.getAppendInfo().setFileSha1(fileSha1);
			
			//2.解压文件
			listener.doTask(3, "1.2  开始解压");
			ZipUtil.unZipFiles(apkInfo);
			
			//3.AndroidManifest.xml解析
			listener.doTask(3, "1.3  ManifestXml解析");
			ManifestUtil.parseManifestXML(apkInfo);
			listener.doTask(3, "1.4  ManifestXml解析完成,提取Manifest中有效数据");
			// 3.1 提取Manifest中有效数据
			PackageInfo packageInfo = ManifestUtil.getPackageInfo(new File(
					AppSetting.getResultDir_DataDir_AndroidManifestXml(apkInfo.getFileName())));
			apkInfo.getAppendInfo().setPackInfo(packageInfo);
			
			//4.搜索lib、assets、raw目录下是否有可疑子包
			listener.doTask(3, "1.5  搜索lib、assets、raw目录下是否有可疑子包");
			LinkedHashMap<String, ArrayList<String>> packlist = CheckFileUtil.beginCheckFile(apkInfo);
			apkInfo.getAppendInfo().setCheckPackInfo(packlist);
			
			//5.获取证书信息
			listener.doTask(3, "1.6  获取证书信息");
			// The returned string is later split on "-----" in printDoc, which expects exactly an
			// MD5 part and an owner part.
			String certInfo = CertificateUtil.getCertMD5(new File(AppSetting.getResultDir_UnzipDir_METAINF(apkInfo.getFileName())), 
					new File(AppSetting.getResultDir_DataDir_CertInfoTxt(apkInfo.getFileName())));
			apkInfo.getAppendInfo().setCertInfo(certInfo);
			
			long bak_start = System.currentTimeMillis();
			//6.1  baksmali解析dex文件
			listener.doTask(3, "1.7  baksmali解析dex文件");
			CompileUtil.bakSmali(apkInfo.getFileName());
			long bak_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(bak_end - bak_start));

			
			//6.2   开始扫描smali行为
			listener.doTask(3, "1.8  开始扫描smali的行为");
			List<Action> actionList = ActionUtil.parseXml(new File(AppSetting.IniDir_ActionXml));
			// searchSmali fills the parsed Action objects in place, and the same list is then
			// stored and later printed by printDoc.
			SmaliUtil.searchSmali(new File(AppSetting.getResultDir_SmaliDir(apkInfo.getFileName())), actionList);
			apkInfo.getAppendInfo().setSmaliInfo(actionList);
			long scan_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(scan_end - bak_end));
			
			//6.3   dex2jar工具解析dex文件
			listener.doTask(3, "1.9 dex2jar工具解析dex文件");
			CompileUtil.dex2jar(apkInfo.getFileName());
			long dex2jar_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(dex2jar_end - scan_end));
			
			//6.4   开始扫描smali中所有字符串
			listener.doTask(3, "1.10  开始扫描smali中所有字符串");
			List<String> httpStrings = SmaliUtil.searchSmaliForHttpString(AppSetting.getResultDir_SmaliDir(apkInfo.getFileName()));
			apkInfo.getAppendInfo().setHttpStrList(httpStrings);
			long httpstr_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(httpstr_end - dex2jar_end));
			
			listener.doTask(3, "1.11  输出扫描结果文档、在面板中显示");
			// 7.输出扫描结果文档 朴实的
			printDoc(apkInfo);
			
			// 8.全部完成后、单独写smali扫描结果到面板
			apkInfo.setReady(true);
			// Must follow printDoc, which reads the append info for every section, and the
			// listener hears of readiness only after the report exists.
			apkInfo.setAppendInfo(null);
			listener.doTask(1, null);
			long print_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(print_end - httpstr_end));
			//回收内存
			System.gc();
			
			//9.对smali对象进行初始化
			listener.doTask(3, "1.12  SmaliObj对象的初始化");
			// Runs after the ready signal, so the sample is already marked ready while its smali
			// objects are still being built and timed.
			SmaliUtil.writeSmaliObj(apkInfo);
			long smaliobj_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(smaliobj_end - print_end));
			long task_end = System.currentTimeMillis();
			listener.doTask(3, "任务完成,共耗时："+(task_end - t));
		} catch (IOException e) {
			e.printStackTrace();
			result += e.getMessage();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			result += e.getMessage();
		} catch (InterruptedException e) {
			e.printStackTrace();
			result += e.getMessage();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			result += e.getMessage();
		} catch (SAXException e) {
			e.printStackTrace();
			result += e.getMessage();
		} finally{
			listener.doTask(2, result); //错误必须返回给多任务
		}

	}
	
	
	
	// 输出扫描结果文档 朴实的
	private void printDoc(ApkInfo apkInfo) throws IOException{
		// Opening the stream truncates a previous report. PrintWriter reports write errors through
		// checkError rather than exceptions, so an IOException here can only come from opening the
		// file.
		PrintWriter pw = new PrintWriter(new FileOutputStream(AppSetting.getResultDir_DataDir_FirstScanResultTxt(apkInfo.getFileName())));
		// 7.1 包名
		pw.println("包名："
				+ apkInfo.getAppendInfo().getPackInfo().getPackageName());
		// 7.2 是否有图标
		pw.println("是否有图标："
				+ (apkInfo.getAppendInfo().getPackInfo().isHasLauch() ? "有" : "无"));
		// 7.3 主界面
		pw.println("主界面："
				+ apkInfo.getAppendInfo().getPackInfo().getMain_activity());
		
		// 7.4 证书MD5、文件SHA1
		String[] certInfo = apkInfo.getAppendInfo().getCertInfo().split("-----");
		// 7.5 classes.dex、AndroidManifest.xml
		pw.println("classes.dex: " + apkInfo.getAppendInfo().getDexNum());
		pw.println("AndroidManifest.xml: " + apkInfo.getAppendInfo().getManifestNum());
		// For example, "ABC123-----CN=Someone" splits into the MD5 "ABC123" and the owner
		// "CN=Someone"; any other part count leaves out both lines.
		if (certInfo != null && certInfo.length == 2) {
			pw.println("证书MD5: " + certInfo[0]);//写到文档
			pw.println("证书所有者: " + certInfo[1]);// 写到文档
		}
		pw.println("文件SHA1: " + apkInfo.getAppendInfo().getFileSha1());//写到文档
		
		// 7.6 assets、lib、raw下可疑子包
		LinkedHashMap<String, ArrayList<String>> checkPackInfo =  apkInfo.getAppendInfo().getCheckPackInfo();
		pw.println(AppSetting.divideStr);
		// k makes the sub-package header appear once, just before the first non-empty entry.
		// Entries keep the LinkedHashMap's insertion order, and empty lists are skipped entirely.
		int k = 0;
		for(Map.Entry<String, ArrayList<String>> entry : checkPackInfo.entrySet()){
			if(entry.getValue().size() != 0){
				if(k++ == 0){
					pw.println("该程序包含以下子包: ");
				}
				pw.println(entry.getKey() + "文件：");
				for(String fileName : entry.getValue()){
					pw.println(fileName);
				}
			}
		}	
		
		// 7.7 刷新输出流
		pw.flush();
		
		// 7.8 权限名称列表
		pw.println(AppSetting.divideStr);
		pw.println("权限名称列表：");
		for (String permission : apkInfo.getAppendInfo().getPackInfo()
				.getPermissions()) {
			// The permissions ini is re-read for every permission. The first line containing the
			// permission name as a substring is printed in its place, so a described line is
			// preferred, and with no match the bare permission name is printed.
			List<String> list_p = FileUtil.readFile(new File(AppSetting.IniDir_PermissionsIni));
			String line_r = null;
			for (String line : list_p) {
				if (line.indexOf(permission) != -1) {
					line_r = line;
					pw.println(line_r);//写到文档
					break;
				}
			}
			if (line_r == null) {
				pw.println(permission);//写到文档
			}
		}
		// 7.9 配置的服务列表
		pw.println(AppSetting.divideStr);
		pw.println("包含" + apkInfo.getAppendInfo().getPackInfo().getServices().size() + "个服务：");
		// Services are numbered from 1 in list order. i is reset to 1 before the receivers, each
		// printed as its name followed by one line per action.
		int i = 1;
		for (String service : apkInfo.getAppendInfo().getPackInfo().getServices()) {
			pw.println("服务" + (i++) + ": " + service);//写到文档
		}

		// 7.10 配置的接收器列表
		i = 1;
		pw.println("包含" + apkInfo.getAppendInfo().getPackInfo().getReceivers().size() + "个接收器：");//写到文档
		for (Map.Entry<String, ArrayList<String>> entry : apkInfo
				.getAppendInfo().getPackInfo().getReceivers().entrySet()) {
			pw.println("接收器" + (i++));//写到文档
			pw.println("name  : " + entry.getKey());//写到文档
			for (String action : entry.getValue()) {
				pw.println("action: " + action);//写到文档
			}
		}
		// 7.11 刷新输出流
		pw.flush();
		
		// 7.12 smali可疑行为
		pw.println(AppSetting.divideStr);
		pw.println("smali包含以下可疑行为：");
		List<Action> smaliInfo = apkInfo.getAppendInfo().getSmaliInfo();
		for (Action action : smaliInfo) {
			int j = 0;
			HashMap<String, ArrayList<String>> map = action.getMap();
			Iterator<Map.Entry<String, ArrayList<String>>> it = map.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, ArrayList<String>> entry = it
						.next();
				String key = entry.getKey();
				ArrayList<String> values = entry.getValue();
				if (values.size() > 0) {
					// The title header is printed once per action, before its first non-empty key.
					// Each match is written as "key <<< value", and actions without matches print
					// nothing.
					if(j++==0){
						pw.println();
						pw.println("可疑行为:" + action.getTitle() + "(优先级:"
								+ action.getLevel() + "): ");
					}
					for (String string : values) {
						pw.println(key + " <<< " + string);
					}
				}
			}
			pw.flush();
		}
		
		pw.println(AppSetting.divideStr);
		// 7.13 smali网址字符串
		pw.println("smali包含以下网址字符串：");
		for (String line : apkInfo.getAppendInfo().getHttpStrList()) {
			pw.println(line);//写到文档
		}
		
		// 7.14 刷新输出流
		pw.flush();
		pw.close();
	}
	
}
