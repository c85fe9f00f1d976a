/*
 * Sorts the files in an unpacked APK's assets, lib and raw folders into so, apk, jar, zip and dex
 * groups by reading their contents, not their extensions. listSuspFiles gathers every file path
 * and tests each one in the order so, apk, jar, zip, dex. Each file goes under the first group
 * that matches, and files that match none are dropped. Paths are stored relative to the unzip
 * folder.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 对解压出来的资源文件进行检查
 */
public class CheckFileUtil {

	/**
	 * 检索可疑文件的路径。这些可疑文件包括有：apk,jar,dex,zip,so。
	 * @param apkInfo
	 * @return
	 * @throws IOException 
	 */
	public static LinkedHashMap<String, ArrayList<String>> beginCheckFile(ApkInfo apkInfo) throws IOException {
		File assetsDir = new File(AppSetting.getResultDir_UnzipDir_Assets(apkInfo.getFileName()));
		File libDir = new File(AppSetting.getResultDir_UnzipDir_Lib(apkInfo.getFileName()));
		File rawDir = new File(AppSetting.getResultDir_UnzipDir_Raw(apkInfo.getFileName()));
		return listSuspFiles(new File[]{assetsDir,libDir,rawDir},AppSetting.getResultDir_UnzipDir(apkInfo.getFileName()));
	}
	
	/**
	 * 查找几个目录下所有可疑文件
	 * @param dirs
	 * @param parentPath
	 * @return 对文件按内容进行检测封装成ArrayList，key 分别为 "so","apk","jar","zip","dex" 
	 * @throws IOException 	
	 */
	public static LinkedHashMap<String, ArrayList<String>> listSuspFiles(File[] dirs, String parentPath) throws IOException {
		// Insertion order is kept, so callers see the groups as so, apk, jar, zip, dex, and each
		// group exists even when empty.
		LinkedHashMap<String, ArrayList<String>> list = new LinkedHashMap<String, ArrayList<String>>();
		list.put("so", new ArrayList<String>());// 前10个字节中包含ELF（isSoFile(String file)）
		list.put("apk", new ArrayList<String>());// 能够打开，并包括AndroidManifest.xml、classes.dex方可
		list.put("jar", new ArrayList<String>());// 能够打开，方可（isJarFile(String file)）
		list.put("zip", new ArrayList<String>());// 能够打开，方可
		list.put("dex", new ArrayList<String>());// 前10个字节以dex开头（isDexFile(String file)）
		
		List<String> fileList = new  ArrayList<String>();
		// 已有文件放入fileList集合中
		for(File dir : dirs){
			// A folder that was not unpacked is skipped rather than failing the scan.
			if(dir!=null&&dir.exists()){
				FileUtil.listFilePaths(dir, fileList);
			}
		}
		// 判断文件是否属于以上种类，相对父目录路径，开头带/
		for(String file : fileList){
			// parentPath must prefix every absolute path; for example "/r/unzip" and
			// "/r/unzip/assets/a.so" give "/assets/a.so".
			String relativePath = file.substring(parentPath.length());
			// An APK also opens as a jar and a zip, and a jar opens as a zip, so the narrower
			// tests run first.
			if(isSoFile(file)){
				list.get("so").add(relativePath);
			} else if( isApkFile(file)){
				list.get("apk").add(relativePath);
			} else if(isJarFile(file)){
				list.get("jar").add(relativePath);
			} else if (isZipFile(file)){
				list.get("zip").add(relativePath);
			} else if(isDexFile(file)){
				list.get("dex").add(relativePath);
			}
		}
		return list;
	}
	
	
	/**
	 * 是否so文件
	 * @param file
	 * @return
	 * @throws IOException 
	 */
	public static boolean isSoFile(String file) throws IOException{
		boolean isSo = false;
		String head = null;
		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[10];
		// The read result is ignored, so a file under ten bytes leaves the remaining bytes zero.
		// Unlike the other tests, a read failure here is thrown to the caller.
		fis.read(buffer);
		fis.close();
		head = new String(buffer, "UTF-8");
		// The letters may sit anywhere in the first ten bytes, whereas the dex test needs them at
		// the start.
		if (head.indexOf("ELF") != -1) {
			isSo = true;
		}
		return isSo;
	}
	
	/**
	 * 是否dex文件
	 *  读取前10个字节，判断是否以dex开头
	 * @param file
	 * @return
	 */
	public static boolean isDexFile(String file){
		boolean isDex = false;
		try {
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[10];
			fis.read(buffer);
			fis.close();
			String head = new String(buffer, "UTF-8");
			if (head.startsWith("dex")) {
				isDex = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isDex;
	}
	
	
	/**
	 * 是否zip文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean isZipFile(String file){
		boolean isZip = false;
		try {
			// Any open failure, including a bad archive format, counts as not a zip.
			new ZipFile(file).close();
			// 能够读取，就返回true;捕获到异常就返回false
			isZip = true;
		} catch (ZipException e) {
			isZip = false;
		} catch (IOException e) {
			isZip = false;
		}
		
		return isZip;
	}
	
	
	
	/**
	 * 是否apk文件
	 * @param file
	 * @return
	 */
	public static boolean isApkFile(String file){
		boolean isApk = false;
			try {
				ZipFile apkFile = new ZipFile(file);
				// Both names are looked up as exact entries at the archive root.
				ZipEntry manifest = apkFile.getEntry("AndroidManifest.xml");
				ZipEntry dex = apkFile.getEntry("classes.dex");
				apkFile.close();
				// 包含这两个文件就认为是apk文件
				if (manifest != null && dex != null) {
					isApk = true;
				}
			} catch (ZipException e) {
				isApk = false;
			} catch (IOException e) {
				isApk = false;
			}
		return isApk;
	}
	
	
	/**
	 * 是否jar文件
	 * @param file
	 * @return
	 */
	public static boolean isJarFile(String file){
		boolean isJar = false;
		try {
			new JarFile(file).close();
			isJar = true;
		} catch (IOException e) {
			isJar = false;
		}
		return isJar;
	}

}
