package cn.caldarel.smali.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文件处理工具
 */
public class FileUtil {
	
	/**
	 * 拷贝文件
	 * @param srcFile
	 * @param descFile
	 * @throws IOException
	 */
	public static void copyFile(File srcFile, File descFile) throws IOException {
		// Creates missing parent folders so FileOutputStream can open descFile. An existing
		// descFile is overwritten, once srcFile has been opened.
		if(!descFile.getParentFile().exists()){
			descFile.getParentFile().mkdirs();
		}
		try (FileInputStream fis = new FileInputStream(srcFile);
				FileOutputStream fos = new FileOutputStream(descFile)) {
			byte[] b = new byte[1024 * 4];
			int len = 0;
			while ((len = fis.read(b)) != -1) {
				// Only len bytes are written, so the last partial read is not padded with stale buffer
				// data.
				fos.write(b, 0, len);
			}
		}
	}

	/**
	 * 读取配置文件
	 * 
	 * @param path
	 * @return
	 * @throws IOException
	 */
	public static Map<String, String> loadIniFile(String path) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
		String line = null;
		while ((line = br.readLine()) != null) {
			// The key ends at the first "=", so "a=b=c" gives "b=c"; "a=" or lines without "=" are
			// skipped. Keys and values are not trimmed, and a later duplicate key wins.
			String[] tmps = line.split("=");
			// 跳过没有"="的行（如空行）
			if (tmps.length > 1) {
				result.put(tmps[0], line.substring(tmps[0].length() + 1));
			}
		}
		br.close();
		return result;
	}

	/**
	 * 根据文件夹路径删除所有文件
	 * 
	 * @param dirPath
	 */
	public static void deleteFiles(String dirPath) {
		File file = new File(dirPath);
		if (file.exists()) {
			deleteFiles(file);
		}
	}

	/**
	 * 根据文件夹删除所有文件——包括本身
	 * 
	 * @param dir
	 */
	public static void deleteFiles(File dir) {
		// Children are deleted before the folder itself, since File.delete does not remove a
		// non-empty folder. A failed delete is not reported.
		if (dir.isDirectory()) {
			File[] listFile = dir.listFiles();
			if (listFile != null && listFile.length > 0) {

				for (File file : listFile) {
					deleteFiles(file);
				}
			}
		}
		dir.delete();
	}

	/**
	 * 把list写进文件file里面。因为涉及到建议Search文件，特意写了这个方法。和 {@link #writeFile}方法只是格式上的区别。
	 * 
	 * @param file
	 * @param list
	 * @throws FileNotFoundException
	 */
	public static void writeFileForSearch(File file, List<String> list) throws FileNotFoundException {

		if (!file.getParentFile().exists()) {
			// mkdir creates one level only, so the grandparent folder must already exist.
			file.getParentFile().mkdir();
		}
		PrintWriter pw = new PrintWriter(file);
		for (String string : list) {
			pw.println(string);
			// The blank line after each entry is the only difference from writeFile.
			pw.println();
		}
		pw.close();
	}

	/**
	 * 把list写进文件file里面
	 * 
	 * @param file
	 * @param list
	 * @throws FileNotFoundException
	 */
	public static void writeFile(File file, List<String> list) throws FileNotFoundException {

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		PrintWriter pw = new PrintWriter(file);
		for (String string : list) {
			pw.println(string);
		}
		pw.close();
	}

	/**
	 * 读取文件内容
	 * 
	 * @param file
	 * @throws IOException
	 */
	public static List<String> readFile(File file) throws IOException {
		List<String> list = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		String line = null;
		while ((line = br.readLine()) != null) {
			list.add(line);
		}
		br.close();
		return list;
	}

	/**
	 * 遍历列出所有文件
	 * 
	 * @param dir
	 * @param list
	 */
	public static void listFiles(File dir, List<File> list) {
		// Only plain files are collected, never folders. A plain file passed as dir is added
		// itself.
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				listFiles(file, list);
			}
		} else {
			list.add(dir);
		}
	}

	/**
	 * 遍历列出所有文件绝对路径
	 * 
	 * @param dir
	 * @param list
	 */
	public static void listFilePaths(File dir, List<String> list) {
		if (dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				listFilePaths(file, list);
			}
		} else {
			// Paths are appended to the caller's list, so repeated calls add up.
			list.add(dir.getAbsolutePath());
		}
	}

	/**
	 * 遍历列出所有文件绝对路径
	 * 
	 * @param dir
	 * @param list
	 */
	public static void listFilePaths(String dir, List<String> list) {
		listFilePaths(new File(dir), list);
	}

}
