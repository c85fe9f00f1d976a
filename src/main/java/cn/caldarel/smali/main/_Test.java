/*
 * Reads the lines of one fixed text file, drops repeated lines while keeping the order of first
 * appearance, and writes the rest to a second file.
 */
package cn.caldarel.smali.main;

import cn.caldarel.smali.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class _Test {
	public static void main(String[] args) throws IOException {
		String path="C:/Users/tester/Desktop";
		File file = new File(path+"/4.txt");
		List<String> readFile = FileUtil.readFile(file);
		List<String> result=new ArrayList<>();
		for (String string : readFile) {
			// contains scans the whole list each time, so the work grows with the square of the
			// line count.
			if(!result.contains(string))
				result.add(string);
		}
		FileUtil.writeFile(new File(path+"/5.txt"), result);
		
	}
}
