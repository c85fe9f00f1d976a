package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InsertLogUtil {
	/**
	 * The leading "/" makes this a suffix that is appended directly to smaliPath.
	 */
	public static final String HelloSmali = "/Hello.smali";
	public static void insert(String smaliPath) throws IOException,
			InterruptedException {
		// 拿到所有smali文件
		Map<String, String> map = FileUtil
				.loadIniFile(AppSetting.IniDir_ApiIni);
		List<File> files = new ArrayList<File>();
		FileUtil.listFiles(new File(smaliPath), files);

		for (File path : files) {
			insertSmali(path, map);
		}

		// The file list was built before this copy, so Hello.smali is never instrumented itself.
		// It is placed in the smali root so the inserted LHello; calls resolve.
		FileUtil.copyFile(new File(AppSetting.IniDir_HelloSmali), new File(
				smaliPath + HelloSmali));
	}
	/**
	 * 
	 * @param path
	 * @param keys
	 * @throws IOException
	 */
	public static void insertSmali(File path, Map<String, String> keys)
			throws IOException {

		List<String> content = FileUtil.readFile(path);
		// Files with no API value from the ini are returned untouched and are not rewritten.
		if (!isFileHasKey(content, keys))
			return;
		System.out.println(path.getAbsolutePath() + " : " + "该文件有key");
		List<String> result = new ArrayList<String>();
		int locals = 0;
		for (String line : content) {
			//取.locals
			if (line.indexOf(".locals") != -1){
				// Takes the number after the last space of ".locals N". It stays in force until
				// the next .locals, so p registers are mapped against the current method.
				locals = Integer.parseInt(line.substring(line.lastIndexOf(" ")+1));
			}
			// Only a call, with its registers in braces, is logged; a string or declaration naming
			// the API is left as it is.
			if (isLineHasKey(line, keys) && line.indexOf("{") != -1) {
				System.out.println("该行有key:" + line);

				// 拿数据
				String[] vs = parseLine(line);
				// 控制台输出寄存器
				System.out.println("解析到的寄存器：" + Arrays.toString(vs));

				// 构建完整的行
				replaceInsert(result, locals, line, vs, keys);
			}
			// The original line goes after the inserted calls, so the logging runs before the
			// matched call.
			result.add(line);
		}
		// 写回smali
		FileUtil.writeFile(path, result);
	}

	/**
	 * pN becomes register number locals+N, so with locals 14, p3 is 17. Numbers above 15 use the
	 * /range form, because non-range invoke encodes only 4-bit registers.
	 */
	private static boolean needsRange(String v, int locals) {
		boolean range = false;
		int num = 0;
		if (v.indexOf("p") != -1) {
			int p = Integer.parseInt(v.substring(v.indexOf("p") + 1));
			num = locals + p;
		} else {
			num = Integer.parseInt(v.substring(v.indexOf("v") + 1));
		}
		if(num >15){
			range =true;
		}
		return range;
	}

	/**
	 * 拿所有SMALI调用方法的参数
	 * @param line
	 * @return
	 */
	private static String[] parseLine(String line) {
		String[] tmps = null;
		// 获得{}
		int beginIndex = line.indexOf("{") + 1;
		int endIndex = line.indexOf("}");
		// 普通的SMALI指令获取{}内参数
		String tmp = line.substring(beginIndex, endIndex);
		// 是否为范围指令
		if (tmp.indexOf(" .. ") != -1) {
			tmps = tmp.split(" .. ");
			// The range form "{v3 .. v6}" expands to v3, v4, v5, v6, and "{p0 .. p2}" to p0, p1,
			// p2.
			String reg = tmps[0].substring(0, 1);
			int tmp1 = Integer.parseInt(tmps[0].substring(1));
			int tmp2 = Integer.parseInt(tmps[1].substring(1));
			tmps = new String[tmp2 - tmp1 + 1];
			int j = 0;
			for (int i = tmp1; i <= tmp2; i++) {
				tmps[j++] = reg + i;
			}
		} else { // 普通指令，"{}"没有参数
			tmps = tmp.isEmpty() ? new String[0] : tmp.split(", ");
		}
		// 静态方法直接返回全部参数
		if (line.indexOf("invoke-static") != -1) {
			return objectArgs(line, tmps);
		}
		// 普通方法去掉第一个参数
		String[] args = new String[tmps.length - 1];
		for (int i = 1; i < tmps.length; i++) {
			args[i - 1] = tmps[i];
		}
		return objectArgs(line, args);
	}

	/**
	 * Keeps the registers of the object and array parameters, which put(Object) can take. The
	 * parameter types come from the called method's descriptor: long and double fill two
	 * registers, the other primitives one, and these are left out.
	 */
	private static String[] objectArgs(String line, String[] vs) {
		int call = line.indexOf("->");
		String params = line.substring(line.indexOf("(", call) + 1, line.indexOf(")", call));
		List<String> result = new ArrayList<String>();
		int r = 0;
		for (int i = 0; i < params.length(); i++, r++) {
			char c = params.charAt(i);
			if (c == 'J' || c == 'D') {
				r++;
			} else if (c == 'L' || c == '[') {
				while (params.charAt(i) == '[') {
					i++;
				}
				if (params.charAt(i) == 'L') {
					i = params.indexOf(";", i);
				}
				result.add(vs[r]);
			}
		}
		return result.toArray(new String[0]);
	}

	private static boolean isLineHasKey(String line, Map<String, String> keys) {
		for (Map.Entry<String, String> key : keys.entrySet()) {
			if (line.indexOf(key.getValue()) != -1)
				return true;
		}
		return false;
	}

	private static boolean isFileHasKey(List<String> content,
			Map<String, String> keys) {
		for (String line : content) {
			for (Map.Entry<String, String> key : keys.entrySet()) {
				if (line.indexOf(key.getValue()) != -1)
					return true;
			}
		}
		return false;
	}

	private static void replaceInsert(List<String> result, int locals,
			String line, String[] vs, Map<String, String> map)
			throws IOException {
		result.add("invoke-static {}, LHello;->begin()V");
		// Only the first entry whose value matches is logged. Map iteration order decides which
		// one when several values match.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (line.indexOf(entry.getValue()) != -1) {
				result.add("invoke-static {}, LHello;->put" + entry.getKey()
						+ "()V");
				break;
			}
		}
		for (String v : vs) {
			if(needsRange(v,locals)){
				result.add("invoke-static/range {"+v+"}, LHello;->put(Ljava/lang/Object;)V");
			}else{
				result.add("invoke-static {" + v + "}, LHello;->put(Ljava/lang/Object;)V");
			}
		}
		result.add("invoke-static {}, LHello;->print()V");
		result.add("invoke-static {}, LHello;->end()V");
		result.add("");
	}

}
