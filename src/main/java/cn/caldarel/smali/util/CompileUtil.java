package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * 编译apk相关方法
 */
public class CompileUtil {
	
	/**
	 * 执行命令 bak
	 * @param fileName
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void bakSmaliToFile(String fileName) throws IOException,
			InterruptedException {
		// Reads the classes.dex that Dx wrote into DxDir and writes the smali back into DxDir, so
		// it must run after Dx.
		String[] cmd = { "java", "-jar",
				AppSetting.ToolDir_Baksmali,
				"-pl", "-o",// 带行号
				AppSetting.getResultDir_DxDir(fileName), // smali输出目录
				AppSetting.getResultDir_DxDir(fileName)
				+ "/classes.dex" };

		System.out.println(String.join(" ", cmd));
		// readLine returns null only when the process closes its stdout, so reading to the end is
		// how this waits for baksmali.
		Process process = Runtime.getRuntime().exec(cmd);
		BufferedReader in = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		String returnFromCMD = in.readLine();
		while (returnFromCMD != null) {
			System.out.println("read_Rrocess= " + returnFromCMD);
			returnFromCMD = in.readLine();
		}
		in.close();
	}

	/**
	 * 执行命令 Dx classes文件
	 * 
	 * @param fileName
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void Dx(String fileName) throws IOException,
			InterruptedException {
		// dx packs the .class files in DxDir into DxDir/classes.dex. waitFor makes sure the next
		// step sees the finished file.
		String[] cmd = { "java", "-jar", AppSetting.ToolDir_Dx,
				"--dex", "--output="
				+ AppSetting.getResultDir_DxDir(fileName) // DX输出目录
				+ "/classes.dex", AppSetting.getResultDir_DxDir(fileName) };
		System.out.println(String.join(" ", cmd));
		Runtime.getRuntime().exec(cmd).waitFor();
	}
	
	
	/**
	 * 执行命令 Javac 源码得到class文件
	 * 
	 * @param fileName java文件名
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void Javac(String fileName) throws InterruptedException,
			IOException {
		// fileName is both the DxDir key and the source name. For example, "Hello.java" compiles
		// DxDir/Hello.java into Hello.class next to it.
		String filePath = AppSetting.getResultDir_DxDir(fileName) + "/"
				+ fileName;
		String[] cmd = { "javac", filePath };
		System.out.println(String.join(" ", cmd));
		// javac's messages go to this console, so a long error list cannot fill an unread pipe
		new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	/**
	 * 执行命令 dex2jar 把dex转换为jar
	 * 
	 * @param fileName
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void dex2jar(String fileName) throws InterruptedException,
			IOException {
		String[] cmd = { AppSetting.ToolDir_Dex2jar,
				AppSetting.getResultDir_UnzipDir_ClassesDex(fileName) };
		System.out.println(String.join(" ", cmd));
		// There is no waitFor, so this returns once the process starts, and the jar may not exist
		// yet.
		Runtime.getRuntime().exec(cmd);
	}

	/**
	 * 执行命令 jdgui 反编译jar包
	 * 
	 * @param fileName
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void jdgui(String fileName) throws InterruptedException,
			IOException {
		String[] cmd = { AppSetting.ToolDir_Jdgui,
				AppSetting.getResultDir_UnzipDir_ClassesDex2Jar(fileName) };
		System.out.println(String.join(" ", cmd));
		// Opens the viewer and returns without waiting for it.
		Runtime.getRuntime().exec(cmd);
	}
	
	/**
	 * 执行命令 bak
	 * @param fileName 
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	public static void bakSmali(String fileName) throws InterruptedException,
			IOException {

		// Output is discarded, but reading it to the end keeps this from returning before baksmali
		// closes its stdout.
		String[] cmd = { "java", "-jar",
				AppSetting.ToolDir_Baksmali,
				"-pl", "-o",// 带行号
				AppSetting.getResultDir_SmaliDir(fileName), // smali输出目录
				AppSetting.getResultDir_UnzipDir_ClassesDex(fileName) };// Dex文件位置

		Process process = Runtime.getRuntime().exec(cmd);
		BufferedReader in = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		String returnFromCMD = in.readLine();
		while (returnFromCMD != null) {
			returnFromCMD = in.readLine();
		}
		in.close();
	}
	
	/**
	 * apktool 把修改过资源文件打包成apk
	 * @param apkDirPath
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void apkTool_build(String apkDirPath) throws InterruptedException,
			IOException {
		// -f replaces existing build output. waitFor blocks until apktool exits.
		String[] cmd = { AppSetting.ToolDir_ApkTool, "b", "-f", apkDirPath };
		System.out.println(String.join(" ", cmd));
		Process process = Runtime.getRuntime().exec(cmd);
		
		process.waitFor();
		process.getOutputStream().write("exit \n".getBytes());
	}
	
	/**
	 * apkTool 解析不带源码 包含Stack.txt log
	 * 
	 * @param apkInfo
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void apkTool_R_Stack(ApkInfo apkInfo)
			throws InterruptedException, IOException {
		// -r skips resource decoding and -f replaces the output folder. This differs from
		// apkTool_R_Log only in the output folder.
		String[] decode = { AppSetting.ToolDir_ApkTool,
				"d", "-r", "-f", apkInfo.getFilePath(),
				AppSetting.getResultDir_ApkToolStackDir(apkInfo.getFileName()) };
		System.out.println(String.join(" ", decode));
		Process process = Runtime.getRuntime().exec(decode);
		process.waitFor();
		process.getOutputStream().write("exit \n".getBytes());
	}

	/**
	 * apktool反编译 不带源码，包含Log
	 * 
	 * @param apkInfo
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void apkTool_R_Log(ApkInfo apkInfo)
			throws InterruptedException, IOException {
		String[] decode = { AppSetting.ToolDir_ApkTool,
				"d", "-r", "-f", apkInfo.getFilePath(),
				// apk输出目录
				AppSetting.getResultDir_ApkToolLogDir(apkInfo.getFileName()) };
		System.out.println(String.join(" ", decode));
		Process process = Runtime.getRuntime().exec(decode);
		process.waitFor();
		process.getOutputStream().write("exit \n".getBytes());
	}
	
	/**
	 * 执行命令 apktool反编译
	 * @param apkInfo apk文件
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	public static void apkTool(ApkInfo apkInfo)
			throws InterruptedException, IOException {
		
		// Without -r, resources are decoded too, into the ValuesResult folder.
		String[] cmd = { AppSetting.ToolDir_ApkTool,
				"d", "-f", apkInfo.getFilePath(), // apk输出目录
				AppSetting.getResultDir_ValuesResult(apkInfo.getFileName()) };
		
		System.out.println(String.join(" ", cmd));
		Runtime.getRuntime().exec(cmd).waitFor();
	}
	
	
	/**
	 * 重签名apk
	 * 
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void JarSigner(String signPath,String unSignPath)
			throws InterruptedException, IOException {
		// The keystore name, password and alias come from the sign ini, and the keystore is looked
		// up under Root/ini. A missing key is put into the command as the text "null".
		Map<String, String> map = FileUtil.loadIniFile(AppSetting.IniDir_SighIni);
		String[] cmd = { "jarsigner",
				"-keystore",  // 证书存放位置
				AppSetting.Root
				+ "/ini/"
				+ map.get("signfile"),
				"-storepass", String.valueOf(map.get("signfile_password")),
				"-keypass", String.valueOf(map.get("signfile_password")),
				"-signedjar", // 签名后输出到signPath
				signPath,
				unSignPath,
				String.valueOf(map.get("signfile_alias")) };
		// 输出时隐藏密码
		String password = map.get("signfile_password");
		String line = String.join(" ", cmd);
		// Only the printed copy is masked, and exec still gets the real password. An empty
		// password is not replaced, because replace("") would put stars between every character.
		System.out.println(password == null || password.isEmpty() ? line : line.replace(password, "******"));
		Runtime.getRuntime().exec(cmd).waitFor();
	}
}
