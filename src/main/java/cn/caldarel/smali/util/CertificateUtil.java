/*
 * Looks for the first .RSA or .DSA file under a certificate folder and runs keytool -printcert on
 * it. keytool's output is copied to a result file, and the MD5 fingerprint and owner are returned
 * joined by "-----", or an empty string when no such file is found.
 */
package cn.caldarel.smali.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 证书获取
 */
public class CertificateUtil {
	
	/**
	 * 获取证书MD5，提取DSA和RSA格式
	 * @param certDirFile
	 * @param resultFile
	 * @return
	 * @throws IOException
	 */
	public static String getCertMD5(File certDirFile,File resultFile) throws IOException{
		List<String> pathList  = new ArrayList<String>();
		FileUtil.listFilePaths(certDirFile, pathList);
		for (String path :pathList) {
			if(path.endsWith(".RSA") || path.endsWith(".DSA")){
				return getCertInfo(path, resultFile);
			}
		}
		return "";
	}

	/**
	 * 调用jdk工具获取证书MD5，并返回证书拥有者
	 * @param certFilePath
	 * @param resultFile
	 * @return 证书md5-----所有者
	 * @throws IOException 
	 */
	private static String getCertInfo(String certFilePath,File resultFile) throws IOException {
		String md5 = "";
		String owner = "";
		String[] cmd = { "keytool", "-printcert", "-file", certFilePath };
		Process process = Runtime.getRuntime().exec(cmd);
		BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
		PrintWriter pw = new PrintWriter(new FileOutputStream(resultFile));
		String line = null;
		while((line=br.readLine())!=null){
			pw.println(line);
			if(line.startsWith("所有者:")){
				owner = line.substring("所有者:".length());
			}
			if ((line.indexOf("MD5:") != -1)) {
				md5 = line.trim();
				// Example: the line "  MD5:  AB:CD" trims to "MD5:  AB:CD", drops the label, loses
				// its colons and trims again to "ABCD". A later MD5 line would replace it.
				md5 = md5.substring("MD5:".length()).replaceAll(":", "").trim();
			}
		}
		pw.close();
		br.close();
		return md5+"-----"+owner;
	}
}
