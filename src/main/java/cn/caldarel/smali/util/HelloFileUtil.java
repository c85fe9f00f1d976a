/*
 * Regenerates Hello.smali from the API ini. It writes Hello.java into the dx folder, compiles it
 * with javac, packs it with dx, turns it into smali with baksmali and copies the result to the
 * configured location. Each step reads the previous step's output, so the order must stay.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Hello.java文件类
 * <p>重新编译、生成Hello.smali文件的工具类。</p>
 */
public class HelloFileUtil {
	
	/**
	 * 重新编译Hello文件
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	public static void refreshHelloFile() throws IOException, InterruptedException{
		Map<String, String> map = FileUtil.loadIniFile(AppSetting.IniDir_ApiIni);
		String fileName = "Hello.java";
		HelloFileUtil.writeHelloFile(map, new File(AppSetting.getResultDir_DxDir(fileName)+"/"+fileName));
		CompileUtil.Javac(fileName);
		CompileUtil.Dx(fileName);
		CompileUtil.bakSmaliToFile(fileName);
		FileUtil.copyFile(new File(AppSetting.getResultDir_DxDir(fileName)+"/Hello.smali"), new File(AppSetting.IniDir_HelloSmali));
	}
	
	
	/**
	 * 写入Hello.java文件
	 * @param map
	 * @param file
	 * @throws IOException
	 */
	private static void writeHelloFile(Map<String, String> map,File file)
			throws IOException {
		PrintWriter pw = new PrintWriter(file);
		pw.println("import java.util.ArrayList;");
		pw.println("import java.util.List;");
		pw.println("public class Hello {");
		pw.println("public static List<Object> allArgs;");
		
		pw.println("public static void begin(){");
		pw.println("allArgs = new ArrayList<Object>();");
		pw.println("}");
		
		pw.println("public static void end(){");
		pw.println("allArgs = null;");
		pw.println("}");
		
		pw.println("public static void put(Object o){");
		pw.println("allArgs.add(o);");
		pw.println("}");
		
		pw.println("public static void print(){");
		pw.println("StringBuilder builder = new StringBuilder();");
		// Index 0 is the label printed before ":::"; for example ["tag","a","b"] prints
		// "tag:::a|b". With fewer than two entries the builder is empty and deleteCharAt(-1)
		// throws.
		pw.println("for (int i=1;i<allArgs.size();i++) {");
		pw.println("builder.append(allArgs.get(i)+\"|\");");
		pw.println("}");
		pw.println("builder.deleteCharAt(builder.length()-1);");
		pw.println("System.out.println(allArgs.get(0)+\":::\"+builder.toString());");
		pw.println("}");
		
		// Each ini entry becomes a put<key>() method that adds its value as a string literal. Both
		// are inserted as they are, so keys must complete a Java identifier and values must need
		// no escaping.
		for (Map.Entry<String, String> en : map.entrySet()) {
			pw.println("public static void put"+en.getKey()+"(){");
			pw.println("allArgs.add(\"" + en.getValue() + "\");");
			pw.println("}");
		}
		
		pw.println("}");
		pw.flush();
		pw.close();
	}
}
