/*
 * Serializable holder of a package name, a flag, an activity name, two string lists and a map from
 * names to string lists. Every field starts as null or false until set, and the setters store the
 * given references without copying them.
 */
package cn.caldarel.smali.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PackageInfo implements Serializable {
	private static final long serialVersionUID = 4065784186939125173L;
	private String packageName;
	private boolean hasLauch;
	private String main_activity;
	private ArrayList<String> permissions;
	private ArrayList<String> services;
	/**
	 * A HashMap gives no fixed iteration order, unlike the LinkedHashMap used in AppendInfo.
	 */
	private HashMap<String, ArrayList<String>> receivers;
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public boolean isHasLauch() {
		return hasLauch;
	}
	public void setHasLauch(boolean hasLauch) {
		this.hasLauch = hasLauch;
	}
	public String getMain_activity() {
		return main_activity;
	}
	public void setMain_activity(String main_activity) {
		this.main_activity = main_activity;
	}
	public ArrayList<String> getPermissions() {
		return permissions;
	}
	public void setPermissions(ArrayList<String> permissions) {
		this.permissions = permissions;
	}
	public ArrayList<String> getServices() {
		return services;
	}
	public void setServices(ArrayList<String> services) {
		this.services = services;
	}
	public HashMap<String, ArrayList<String>> getReceivers() {
		return receivers;
	}
	public void setReceivers(HashMap<String, ArrayList<String>> receivers) {
		this.receivers = receivers;
	}

}
