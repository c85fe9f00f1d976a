package cn.caldarel.smali.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One <smalis> group of action.xml: its level, its title, and each smali key mapped to the
 * Class->method entries that hold it.
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 2315497623590184751L;
	private int level;
	private String title;
	private HashMap<String, ArrayList<String>> map;
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public HashMap<String, ArrayList<String>> getMap() {
		return map;
	}
	public void setMap(HashMap<String, ArrayList<String>> map) {
		this.map = map;
	}
	
}
