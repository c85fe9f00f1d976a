/*
 * Serializable pair of a method name and a list of names. The list starts empty in the
 * constructor, and the getter returns that same list, so callers add names to it directly.
 */
package cn.caldarel.smali.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Method implements Serializable {
	private static final long serialVersionUID = -6085526311954202297L;
	private String methodName;
	private ArrayList<String> callMethodNames;
	
	
	public Method(String methodName) {
		super();
		this.methodName = methodName;
		callMethodNames = new ArrayList<>();
	}
	public String getMethodName() {
		return methodName;
	}
	public ArrayList<String> getCallMethodNames() {
		return callMethodNames;
	}
	
}
