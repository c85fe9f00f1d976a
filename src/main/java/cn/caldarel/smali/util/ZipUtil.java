package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压样本
 */
public class ZipUtil {
	
	/**
	 * 把样本解压到unzip目录，保留压缩包里的目录结构，
	 * 并记下有几个classes.dex和AndroidManifest.xml条目
	 * @param apkInfo
	 * @throws IOException
	 */
	public static void unZipFiles(ApkInfo apkInfo) throws IOException {
		File unzipDir = new File(AppSetting.getResultDir_UnzipDir(apkInfo.getFileName()));
		int dexNum = 0;
		int manifestNum = 0;
		// Every entry is read in archive order, so a name stored twice is counted twice and the
		// later copy is the one left on disk.
		ZipInputStream zis = new ZipInputStream(new FileInputStream(apkInfo.getFilePath()));
		ZipEntry entry = null;
		byte[] buffer = new byte[1024 * 4];
		while ((entry = zis.getNextEntry()) != null) {
			String name = entry.getName();
			if ("classes.dex".equals(name)) {
				dexNum++;
			} else if ("AndroidManifest.xml".equals(name)) {
				manifestNum++;
			}
			File file = new File(unzipDir, name);
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			int len = 0;
			while ((len = zis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.close();
		}
		zis.close();
		apkInfo.getAppendInfo().setDexNum(dexNum);
		apkInfo.getAppendInfo().setManifestNum(manifestNum);
	}
}
