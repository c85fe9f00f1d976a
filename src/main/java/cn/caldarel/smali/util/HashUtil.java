/*
 * Computes a file's SHA-1 digest by streaming it through MessageDigest and returns it as lowercase
 * hex text.
 */
package cn.caldarel.smali.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件哈希值工具
 */
public class HashUtil {
	
	/**
	 * 获取文件的SHA1，小写十六进制
	 * @param file
	 * @return
	 * @throws IOException
	 * @throws NoSuchAlgorithmException
	 */
	public static String getFileSha1(File file) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance("SHA-1");
		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[1024 * 4];
		int len = 0;
		while ((len = fis.read(buffer)) != -1) {
			digest.update(buffer, 0, len);
		}
		fis.close();
		StringBuilder builder = new StringBuilder();
		// Each byte becomes two hex digits, negative bytes included (-1 gives "ff"), so the
		// 20-byte SHA-1 always yields 40 characters.
		for (byte b : digest.digest()) {
			builder.append(String.format("%02x", b));
		}
		return builder.toString();
	}
}
