/*
 * Serializable class record with a name, a list of field strings and a list of Method objects.
 * Both lists start empty in the constructor, and the getters return them directly, so callers add
 * to them.
 */
package cn.caldarel.smali.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Smali implements Serializable{
	private static final long serialVersionUID = 50932228771940406L;
	private String className;
	private ArrayList<String> fields;
	private ArrayList<Method> methods;
	public Smali(String className) {
		super();
		this.className = className;
		fields= new ArrayList<>();
		methods=new ArrayList<>();
	}
	
	public String getClassName() {
		return className;
	}
	public ArrayList<String> getFields() {
		return fields;
	}
	public ArrayList<Method> getMethods() {
		return methods;
	}
	
	
}
