package cn.caldarel.smali.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of a call tree. nextNodes starts empty, never null, and callers fill it in place.
 */
public class Node implements Serializable {
	private static final long serialVersionUID = 7152286309948012257L;
	private String nodeName;
	private List<Node> nextNodes;
	private Node parent;
	
	public Node(String nodeName) {
		this.nodeName = nodeName;
		nextNodes = new ArrayList<>();
	}
	public String getNodeName() {
		return nodeName;
	}
	public List<Node> getNextNodes() {
		return nextNodes;
	}
	public Node getParent() {
		return parent;
	}
	public void setParent(Node parent) {
		this.parent = parent;
	}
	
}
