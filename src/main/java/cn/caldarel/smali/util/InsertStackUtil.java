/*
 * Puts a call to Thread.dumpStack() in front of every smali line that contains one of the API
 * strings from the API ini. insert takes the map's values as search keys, lists the files under
 * the directory and calls insertSmali for each one. insertSmali leaves a file untouched if no line
 * matches; otherwise it rebuilds the lines and writes them back over the same file.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InsertStackUtil {
	public static void insert(String smaliPath) throws IOException,
			InterruptedException {
		// 拿到所有smali文件
		Map<String, String> map = FileUtil.loadIniFile(AppSetting.IniDir_ApiIni);
		// Only the ini values are matched against smali text; the keys are not used here.
		List<String> apis = new ArrayList<String>(map.values());
		List<File> files = new ArrayList<File>();
		FileUtil.listFiles(new File(smaliPath), files);

		for (File path : files) {
			insertSmali(path, apis);
		}
	}

	/**
	 * 
	 * @param path
	 * @param keys
	 * @throws IOException
	 */
	public static void insertSmali(File path, List<String> keys)
			throws IOException {

		List<String> content = FileUtil.readFile(path);
		if (!isFileHasKey(content, keys))
			return;
		System.out.println(path.getAbsolutePath() + " : " + "该文件有key");
		List<String> result = new ArrayList<String>();

		for (String line : content) {

			// Any line that contains a key's text gets the dump call, whatever kind of instruction
			// or declaration it is.
			if (isLineHasKey(line, keys)) {
				System.out.println("该行有key:" + line);


				// 构建完整的行
				result.add("invoke-static {}, Ljava/lang/Thread;->dumpStack()V");
			}
			// The original line goes after the inserted call, so the stack is printed just before
			// that line runs.
			result.add(line);
		}
		// 写回smali
		FileUtil.writeFile(path, result);
	}

	private static boolean isLineHasKey(String line, List<String> keys) {
		for (String key : keys) {
			if (line.indexOf(key) != -1)
				return true;
		}
		return false;
	}

	private static boolean isFileHasKey(List<String> content,
			List<String> keys) {
		for (String line : content) {
			for (String key : keys) {
				if (line.indexOf(key) != -1)
					return true;
			}
		}
		return false;
	}

}
