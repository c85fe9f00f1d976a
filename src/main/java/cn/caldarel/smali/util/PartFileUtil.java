/*
 * Splits a file into num chunk files named name_i in a directory, and concatenates chunk files
 * back together. For 10 bytes and num 3, part is 3 and the remainder is 1, so the chunks hold 3, 3
 * and 4 bytes, starting at offsets 0, 3 and 6. unionFiles joins files in array order, so the array
 * must follow the index order.
 */
package cn.caldarel.smali.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PartFileUtil {
	/**
	 * 将源文件分割为数据块
	 * @param srcFile源文件
	 * @param descDir数据块保存目录
	 * @param num分割数量
	 * @throws IOException
	 */
	public static void partFile(File srcFile, String descDir, int num) throws IOException {
		Long size = srcFile.length();
		// A num of zero makes this long division throw ArithmeticException.
		Long part = size / num;
		Long lastPart = size % num;
		String fileName = srcFile.getName();
		try (RandomAccessFile ranFile = new RandomAccessFile(srcFile, "r")) {
			for (int i = 0; i < num; i++) {
				ranFile.seek(part * i);
				try (FileOutputStream fos = new FileOutputStream(new File(descDir, fileName + "_" + i))) {
					byte[] buffer = new byte[part.intValue()];
					if (i == num - 1) {
						// The last chunk also takes the bytes left over by the division, so
						// together the chunks cover the whole file.
						buffer = new byte[part.intValue() + lastPart.intValue()];
					}
					ranFile.read(buffer);
					fos.write(buffer);
				}
			}
		}
	}

	/**
	 * 合并多个数据块文件
	 * 
	 * @param files
	 * @param descFile
	 * @throws IOException
	 */
	public static void unionFiles(File[] files, String descFile) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(descFile)) {
			for (int i = 0; i < files.length; i++) {
				try (FileInputStream fis = new FileInputStream(files[i])) {
					int len = 0;
					byte[] buffer = new byte[2048];
					while ((len = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				}
			}
		}
	}
	
}
