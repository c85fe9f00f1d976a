/*
 * Serializable record of one APK: its name, its path, two flags and an AppendInfo. Two records are
 * equal when their names are equal after translate, so "a.apk" and "a_apk" count as the same APK,
 * just as they share the same result folders.
 */
package cn.caldarel.smali.model;

import cn.caldarel.smali.main.AppSetting;

import java.io.Serializable;

public class ApkInfo implements Serializable {
	private static final long serialVersionUID = 8567612166729228337L;
	
	private String fileName;
	private String filePath;
	private boolean isReady;
	
	private boolean isFilter;
	private AppendInfo appendInfo;
	
	public boolean isReady() {
		return isReady;
	}
	public void setReady(boolean isReady) {
		this.isReady = isReady;
	}
	public boolean isFilter() {
		return isFilter;
	}
	public void setFilter(boolean isFilter) {
		this.isFilter = isFilter;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public AppendInfo getAppendInfo() {
		return appendInfo;
	}
	public void setAppendInfo(AppendInfo appendInfo) {
		this.appendInfo = appendInfo;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ApkInfo other = (ApkInfo) obj;
		// Two null names are equal; a null name never equals a non-null one.
		if (fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (other.fileName == null
				|| !AppSetting.translate(fileName).equals(AppSetting.translate(other.fileName)))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the translated name so that objects equal under equals get equal hashes; a null
		// name hashes to 0.
		return fileName == null ? 0 : AppSetting.translate(fileName).hashCode();
	}

}
