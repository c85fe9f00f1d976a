/*
 * Scans a directory tree of smali text files line by line and turns what it finds into URL lists,
 * serialized Smali/Method models and parent/child Node trees. Most entry points first collect
 * every file path below a root. They then read each file while remembering the latest .class and
 * .method header, so a matching line can be reported as "class->method". writeSmaliObj parses the
 * tree through parseSmalis and parseFile and serializes the list; readSmali restores it from the
 * same AppSetting path. initAllNodes must run searchSmali first, because that call fills each
 * Action's map lists in place and the Node trees are built from them.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.Action;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.model.Method;
import cn.caldarel.smali.model.Node;
import cn.caldarel.smali.model.Smali;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class SmaliUtil {
	
	/**
	 * 搜索smali文件夹里的http字符串
	 */
	public static List<String> searchSmaliForHttpString(String smaliPath) throws IOException{
		List<String> result = new ArrayList<String>();
		List<String> dirList = new ArrayList<String>();
		FileUtil.listFilePaths(smaliPath, dirList);
		for(String filePath : dirList){
			searchFileForHttpString(filePath, result, smaliPath);
		}
		return result;
	}
	
	private static void searchFileForHttpString(String filePath,List<String> result,String smaliPath) throws IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
		String line = null;
		while((line = br.readLine()) != null){
			if(line.indexOf("\"http://") != -1){
				String resultLine = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
				// Extracted strings shorter than 5 characters are dropped.
				if(resultLine.length() < 5){
					continue;
				}
				// Cutting off the first smaliPath.length() characters leaves the path under the
				// root, e.g. root /out/smali and file /out/smali/a/B.smali give "/a/B.smali". The
				// contains check keeps only the first copy of an identical URL-and-file entry.
				resultLine += "\t---\t" + filePath.substring(smaliPath.length());
				if(!result.contains(resultLine)){
					result.add(resultLine);
				}
			}
		}
		br.close();
	}
	
	/**
	 * 读取序列化保存的Smali对象列表
	 */
	public static List<Smali> readSmali(ApkInfo apkInfo){
		try {
			String smaliDataPath = AppSetting.getResultDir_DataDir_SmaliObjDat(apkInfo.getFileName());
			ObjectInputStream input = new ObjectInputStream(new FileInputStream(smaliDataPath));
			// The stream must hold the single List<Smali> object that writeSmaliObj wrote.
			List<Smali> list = (List<Smali>) input.readObject();
			input.close();
			return list;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any failure to open, read or deserialize is only printed, so callers must handle a null
		// result.
		return null;
	}
	
	/**
	 * 生成.data里的文件
	 */
	public static void writeSmaliObj(ApkInfo apkInfo) throws IOException{
		//1.准备参数
		String smaliPath = AppSetting.getResultDir_SmaliDir(apkInfo.getFileName());
		String smaliDataPath = AppSetting.getResultDir_DataDir_SmaliObjDat(apkInfo.getFileName());
		//2.解析smali文件的Smali对象
		List<Smali> smalis = parseSmalis(new File(smaliPath));
		//3.存盘
		File smaliDataFile = new File(smaliDataPath);
		// mkdir creates only the immediate parent, so the directory above it must already exist.
		if(!smaliDataFile.getParentFile().exists()){
			smaliDataFile.getParentFile().mkdir();
		}
		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(smaliDataFile));
		// The whole list goes out as one object, which lets readSmali restore it with a single
		// readObject call.
		output.writeObject(smalis);
		output.close();
	}
	
	/**
	 * 解析smali文件
	 * @param dir smali文件的根目录
	 */
	public static List<Smali> parseSmalis(File dir) throws IOException{
		List<Smali> smaliList = new ArrayList<Smali>();
		//获取所有的smali文件
		List<File> fileList = new ArrayList<File>();
		FileUtil.listFiles(dir, fileList);
		//封装所有的smali对象
		for(File file : fileList){
			Smali smali = parseFile(file);
			smaliList.add(smali);
		}
		return smaliList;
	}
	
	/**
	 * 解析一个smali文件
	 * @param smali_file smali文件
	 */
	public static Smali parseFile(File smali_file) throws IOException{
		// smali is created at the .class line, method at each .method line, and inMethod stays
		// true until .end method. A .class line must therefore come before any .field or .end
		// method line. If the file has no .class line, null is returned.
		Smali smali = null;
		Method method = null;
		boolean inMethod = false;
		//1.分析某个smali文件
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(smali_file)));
		String line = null;
		while((line = br.readLine()) != null){
			//1.1 表示一个类
			if(line.startsWith(".class")){
				// The class name is the last space-separated token, e.g. ".class public Lcom/a/B;"
				// gives "Lcom/a/B;".
				String className = line.substring(line.lastIndexOf(" ") + 1);
				smali = new Smali(className);
			}else
			//1.2 表示一个成员变量
			if(line.startsWith(".field")){
				// Splitting on spaces and '=' and keeping tokens that contain ':' picks out the
				// name:type part, e.g. ".field private x:I = 0x1" gives "x:I".
				String[] strs = line.split("[ =]");
				for(String str : strs){
					if(str.contains(":")){
						smali.getFields().add(str);
					}
				}
			}else
			//1.3 表示一个成员方法
			if(line.startsWith(".method")){
				// The last token holds the name and signature, e.g. ".method public foo(I)V" gives
				// "foo(I)V".
				String methodName = line.substring(line.lastIndexOf(" ") + 1);
				method = new Method(methodName);
				inMethod = true;
			}else
			//1.4 表示一个方法的结束
			if(line.startsWith(".end method")){
				smali.getMethods().add(method);
				inMethod = false;
			}
			//1.5 方法内部的一个调用
			if(inMethod && line.indexOf("invoke") != -1){
				String callMethodName = line.substring(line.lastIndexOf(" ") + 1);
				if(!method.getCallMethodNames().contains(callMethodName)){
					method.getCallMethodNames().add(callMethodName);
				}
			}
		}
		br.close();
		return smali;
	}
	
	/**
	 * 搜索smali文件夹
	 */
	public static void searchSmali(File dir,List<Action> list) throws IOException{
		List<String> dirList = new ArrayList<String>();
		FileUtil.listFilePaths(dir, dirList);
		for(String filePath : dirList){
			// Reading the whole file once serves as a pre-filter, so only files that contain some
			// key get the slower line-by-line pass.
			if(isFileHasKey(new File(filePath), list)){
				searchFile(filePath, list);
			}
		}
	}
	
	/**
	 * 判断文件内容是否包含任一关键字
	 */
	private static boolean isFileHasKey(File file,List<Action> actions) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream(2048); 
		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = fis.read(buffer)) != -1) {
			out.write(buffer, 0, len);//将已读的字节写入ByteArrayOutputStream
		}
		// The bytes are decoded with the platform default charset.
		String fileContent = out.toString();
		out.close();
		fis.close();
		for(Action action : actions){
			Set<Entry<String, ArrayList<String>>> entrys = action.getMap().entrySet();   
			for(Iterator<Entry<String, ArrayList<String>>> it = entrys.iterator(); it.hasNext();){
				//方法关键字的字符串 
				Entry<String, ArrayList<String>> entry = it.next();
				String key = entry.getKey();
				if(fileContent.indexOf(key) != -1){
					// The method returns on the first key from any action that occurs anywhere in
					// the file.
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 在一个smali文件中搜索关键字所在的方法
	 */
	private static void searchFile(String filePath,List<Action> list) throws IOException{
		//分析某个smali文件
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
		// className and methodName keep the latest headers seen. Lines before the first .method
		// are ignored because methodName is still null.
		String className = null;
		String methodName = null;
		String line = null;
		while((line = br.readLine()) != null){
			if(line.startsWith(".class")){
				className = line.substring(line.lastIndexOf(" ") + 1);
			}
			else if(line.startsWith(".method")){
				methodName = line.substring(line.lastIndexOf(" ") + 1);
			}
			else{
				//逐一循环关键字
				for(Action action : list){
					Set<Entry<String, ArrayList<String>>> entrys = action.getMap().entrySet();   
					for(Iterator<Entry<String, ArrayList<String>>> it = entrys.iterator(); it.hasNext();){
						//方法关键字的字符串
						Entry<String, ArrayList<String>> entry = it.next();
						String key = entry.getKey();
						ArrayList<String> values = entry.getValue();
						// Header lines themselves are never matched, because they are handled by
						// the branches above. A match appends "class->method" once to the Action's
						// own list.
						if(line.indexOf(key) != -1 && methodName != null){
							if(!values.contains(className + "->" + methodName)){
								values.add(className + "->" + methodName);
							}
							// The same list is put back under the same key, so the map keeps its
							// key set.
							action.getMap().put(key, values);
						}
					}
				}
			}
		}
		br.close();
	}
	
	/**
	 * 初始化一个结点,以key为根结点搜索节点
	 */
	public static Node initOneNode(File dir,String key) throws IOException{
		// The root is labelled with key and gets one child per match, in file order and then line
		// order. Duplicates are removed only within one file.
		Node node = new Node(key);
		List<String> actions = new ArrayList<String>();
		List<String> dirList = new ArrayList<String>();
		FileUtil.listFilePaths(dir, dirList);
		for(String path : dirList){
			actions.addAll(checkFile(path,key));
		}
		for(String str : actions){
			Node son_node = new Node(str);
			node.getNextNodes().add(son_node);
			son_node.setParent(node);
		}
		return node;
	}
	
	/**
	 * 初始化一个子结点
	 */
	private static List<String> checkFile(String path,String key) throws IOException{
		List<String> list = new ArrayList<String>();
		String className = null;
		String fieldName = null;
		String methodName = null;
		//分析某个smali文件
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
		String line = null;
		while((line = br.readLine()) != null){
			if(line.startsWith(".class")){
				className = line.substring(line.lastIndexOf(" ") + 1);
			}
			else if(line.startsWith(".field")){
				String[] strs = line.split("[ =]");
				for(String str : strs){
					if(str.contains(":")){
						fieldName = str;
						methodName = null;
					}
				}
			}
			else if(line.startsWith(".method")){
				methodName = line.substring(line.lastIndexOf(" ") + 1);
				fieldName = null;
			}
			else if(line.indexOf(key) != -1){
				if(methodName != null){
					if(!list.contains(className + "->" + methodName)){
						list.add(className + "->" + methodName);
					}
				}
				else{
					if(!list.contains(className + "->" + fieldName)){
						list.add(className + "->" + fieldName);
					}
				}
			}
		}
		br.close();
		return list;
	}
	
	/**
	 * 初始化一棵树
	 */
	public static List<Node> initAllNodes(File dir,List<Action> actions) throws IOException{
		// Each key of each Action becomes its own root Node, and its children are the
		// "class->method" strings that searchSmali collected for that key.
		List<Node> nodes = new ArrayList<Node>();
		//1.搜索
		searchSmali(dir, actions);
		//2.初始化树
		for(Action action : actions){
			Set<Entry<String, ArrayList<String>>> entrys = action.getMap().entrySet();   
			for(Iterator<Entry<String, ArrayList<String>>> it = entrys.iterator(); it.hasNext();){
				Entry<String, ArrayList<String>> entry = it.next();
				String key = entry.getKey();
				List<String> values = entry.getValue();
				Node node = new Node(key);
				for(String value : values){
					Node son_node = new Node(value);
					son_node.setParent(node);
					node.getNextNodes().add(son_node);
				}
				nodes.add(node);
			}
		}
		return nodes;
	}
	
}
