/*
 * Runs the analysis pipeline for one dex sample on a worker thread. The sample is copied into
 * place as classes.dex, disassembled with baksmali and scanned for the behaviours listed in the
 * action XML. It is then converted with dex2jar and scanned for URL-like strings, and the results
 * go to a text report before smali objects are built. Intermediate results travel through the
 * ApkInfo's append info, which must exist on entry and is cleared once the report is written. The
 * listener gets progress as code 3, readiness as code 1 and completion as code 2 with any error
 * text.
 */
package cn.caldarel.smali.task;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.Action;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.task.TaskDoneListener.MainTaskListener;
import cn.caldarel.smali.util.ActionUtil;
import cn.caldarel.smali.util.CompileUtil;
import cn.caldarel.smali.util.FileUtil;
import cn.caldarel.smali.util.SmaliUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DexAnalysisTask implements Runnable {

	private ApkInfo apkInfo; //样本对象
	private MainTaskListener listener; //监听器
	
	public DexAnalysisTask(ApkInfo apkInfo, MainTaskListener listener){
		this.apkInfo = apkInfo;
		this.listener = listener;
	}
	
	
	@Override
	public void run() {
		// Stays empty on success, so the code-2 call in finally carries "" unless a checked
		// exception appended its message; a null message appends the text "null".
		String result = "";
		try {
			long t = System.currentTimeMillis();
			//0.复制classes.dex
			FileUtil.copyFile(new File(apkInfo.getFilePath()), new File(AppSetting.getResultDir_UnzipDir_ClassesDex(apkInfo.getFileName())));
			
			
			long bak_start = System.currentTimeMillis();
			//3.1  baksmali解析dex文件
			listener.doTask(3, "1.7  baksmali解析dex文件");
			CompileUtil.bakSmali(apkInfo.getFileName());
			long bak_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(bak_end - bak_start));
			
			//3.2   开始扫描smali行为
			listener.doTask(3, "1.8  开始扫描smali的行为");
			// searchSmali fills these Action objects in place, and they are stored as they are as
			// the smali info, so the report reads the matches from these same instances.
			List<Action> actionList = ActionUtil.parseXml(new File(AppSetting.IniDir_ActionXml));
			SmaliUtil.searchSmali(new File(AppSetting.getResultDir_SmaliDir(apkInfo.getFileName())), actionList);
			apkInfo.getAppendInfo().setSmaliInfo(actionList);
			long scan_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(scan_end - bak_end));
			
			//3.3   dex2jar工具解析dex文件
			listener.doTask(3, "1.9 dex2jar工具解析dex文件");
			CompileUtil.dex2jar(apkInfo.getFileName());
			long dex2jar_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(dex2jar_end - scan_end));
			
			//3.4   开始扫描smali中所有字符串
			listener.doTask(3, "1.10  开始扫描smali中所有字符串");
			// This scan reads the baksmali output directory, not the dex2jar result, so it depends
			// only on the disassembly step.
			List<String> httpStrings = SmaliUtil.searchSmaliForHttpString(AppSetting.getResultDir_SmaliDir(apkInfo.getFileName()));
			apkInfo.getAppendInfo().setHttpStrList(httpStrings);
			long httpstr_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(httpstr_end - dex2jar_end));
			
			listener.doTask(3, "1.11  输出扫描结果文档、在面板中显示");
			// 5.输出扫描结果文档 朴实的
			printDoc(apkInfo);
			
			
			// 6.全部完成后、单独写smali扫描结果到面板
			apkInfo.setReady(true);
			// Must come after printDoc, which reads every section from the append info; clearing
			// it earlier would make printDoc fail with a NullPointerException.
			apkInfo.setAppendInfo(null);
			listener.doTask(1, null);
			long print_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(print_end - httpstr_end));
			//回收内存
			System.gc();
			
			// 7.对smali对象进行初始化
			listener.doTask(3, "1.12  SmaliObj对象的初始化");
			SmaliUtil.writeSmaliObj(apkInfo);
			long smaliobj_end = System.currentTimeMillis();
			listener.doTask(3, "耗时："+(smaliobj_end - print_end));
			
			long task_end = System.currentTimeMillis();
			listener.doTask(3, "任务完成,共耗时："+(task_end - t));
		} catch (IOException e) {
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
	

	// 4.输出扫描结果文档 朴实的
		private void printDoc(ApkInfo apkInfo) throws IOException{
			// FileOutputStream truncates any previous report, and PrintWriter does not throw on
			// write errors, so the only IOException here comes from opening the file.
			PrintWriter pw = new PrintWriter(new FileOutputStream(AppSetting.getResultDir_DataDir_FirstScanResultTxt(apkInfo.getFileName())));
			
			// 4.3 smali可疑行为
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
						// Prints the action's title header once, just before its first non-empty
						// entry, and an action whose lists are all empty produces no output. For
						// example, map {a:[], b:[x,y]} gives a blank line, the header, then "b <<<
						// x" and "b <<< y".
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
			// 4.4 smali网址字符串
			pw.println("smali包含以下网址字符串：");
			for (String line : apkInfo.getAppendInfo().getHttpStrList()) {
				pw.println(line);//写到文档
			}
			
			// 4.6 刷新输出流
			pw.flush();
			pw.close();
		}

}
