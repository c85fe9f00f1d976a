/*
 * Serializable holder of the data gathered for one APK: two int counts, cert text, a SHA-1 string,
 * an ordered map of string lists, a PackageInfo, a list of Action and two string lists. The fields
 * start as null or 0 until their setters run. Setters store the given references and getters
 * return them unchanged, so a caller that changes a returned list or map changes this object too.
 */
package cn.caldarel.smali.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppendInfo implements Serializable {
	private static final long serialVersionUID = -7331737496880769491L;
	private int manifestNum;
	private int dexNum;
	private String certInfo;
	private String fileSha1;

	/**
	 * LinkedHashMap returns its keys in insertion order, so this order survives serialization and
	 * later iteration.
	 */
	private LinkedHashMap<String, ArrayList<String>> checkPackInfo;

	private PackageInfo packInfo;
	
	private List<Action> smaliInfo;
	
	private List<String> searchList;
	private List<String> httpStrList;
	
	
	
	public List<String> getHttpStrList() {
		return httpStrList;
	}

	public void setHttpStrList(List<String> httpStrList) {
		this.httpStrList = httpStrList;
	}

	public List<String> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<String> searchList) {
		this.searchList = searchList;
	}

	public int getManifestNum() {
		return manifestNum;
	}

	public void setManifestNum(int manifestNum) {
		this.manifestNum = manifestNum;
	}

	public int getDexNum() {
		return dexNum;
	}

	public void setDexNum(int dexNum) {
		this.dexNum = dexNum;
	}

	public String getCertInfo() {
		return certInfo;
	}

	public void setCertInfo(String certInfo) {
		this.certInfo = certInfo;
	}

	public String getFileSha1() {
		return fileSha1;
	}

	public void setFileSha1(String fileSha1) {
		this.fileSha1 = fileSha1;
	}

	
	public LinkedHashMap<String, ArrayList<String>> getCheckPackInfo() {
		return checkPackInfo;
	}

	public void setCheckPackInfo(LinkedHashMap<String, ArrayList<String>> checkPackInfo) {
		this.checkPackInfo = checkPackInfo;
	}

	public PackageInfo getPackInfo() {
		return packInfo;
	}

	public void setPackInfo(PackageInfo packInfo) {
		this.packInfo = packInfo;
	}

	public List<Action> getSmaliInfo() {
		return smaliInfo;
	}

	public void setSmaliInfo(List<Action> smaliInfo) {
		this.smaliInfo = smaliInfo;
	}

	/**
	 * A static getter that returns the serialVersionUID constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
