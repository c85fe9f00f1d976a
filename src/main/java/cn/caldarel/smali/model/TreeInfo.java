package cn.caldarel.smali.model;

import java.io.Serializable;

/**
 * One node of the notes tree: a category folder or a note file. The JTree shows toString.
 */
public class TreeInfo implements Serializable {
	private static final long serialVersionUID = -1496327006383560271L;
	private String path;
	private String name;
	private boolean isFile;
	
	public TreeInfo(String path, String name, boolean isFile) {
		this.path = path;
		this.name = name;
		this.isFile = isFile;
	}
	public String getPath() {
		return path;
	}
	public boolean isFile() {
		return isFile;
	}
	@Override
	public String toString() {
		return name;
	}
	
}
