/*
 * Builds call chains backward from target methods through parsed smali classes. Each child node is
 * a method that calls its parent. searchOneNode expands the tree from the given node's existing
 * children with queryNextNodesInSmaliList. It then collects the leaves and walks each leaf up its
 * parent links, so every chain runs from the outermost caller to the root. The static block loads
 * the replace ini: its keys are method-name prefixes and its values are replacement method names.
 * links2List joins each chain into one string.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.Method;
import cn.caldarel.smali.model.Node;
import cn.caldarel.smali.model.Smali;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NodeUtil {
	public static Map<String, String> ini = null;
	public static List<String> keys = null;
	static {
		try {
			// keys is created before the ini is loaded. If loading fails, ini stays null, keys
			// stays empty and isNeedReplace never matches.
			keys = new ArrayList<String>();
			ini = FileUtil.loadIniFile(AppSetting.IniDir_ReplaceIni);
			for (Map.Entry<String, String> entry : ini.entrySet()) {
				keys.add(entry.getKey());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static List<String> links2List(List<LinkedList<String>> links){
		List<String> list = new ArrayList<String>();
		for (LinkedList<String> linkedList : links) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < linkedList.size(); i++) {
				String node = linkedList.get(i);
				// Every name is followed by the separator, including the last: the chain [a, b]
				// gives "a >>>> b >>>> ".
				builder.append(node).append(" >>>> ");
			}
			list.add(builder.toString());
		}
		return list;
	}
	
	public static List<LinkedList<String>> searchOneNode(Node node, List<Smali> smalis)
			throws IOException {
		if (node == null || smalis == null) return null;
		List<Node> boot_nodes = new ArrayList<Node>();
		// 查找所有子节点
		for (Node son_node : node.getNextNodes()) {
			queryNextNodesInSmaliList(son_node, smalis);
		}

		findBootNodes(node, boot_nodes);
		return getResult(boot_nodes);
	}

	public static List<LinkedList<String>> searchAllNode(List<Node> nodes, List<Smali> smalis)
			throws IOException {
		if (nodes == null || nodes.size() == 0 || smalis == null) return null;
		List<LinkedList<String>> result = new ArrayList<LinkedList<String>>();
		for (Node node : nodes) {
			result.addAll(searchOneNode(node, smalis));
		}
		return result;
	}

	private static ArrayList<LinkedList<String>> getResult(List<Node> boot_nodes) {
		ArrayList<LinkedList<String>> result = new ArrayList<LinkedList<String>>();
		for (Node boot_node : boot_nodes) {
			LinkedList<String> link = new LinkedList<String>();
			listTopNodes(boot_node, link);
			result.add(link);
		}
		return result;
	}

	private static void listTopNodes(Node node, LinkedList<String> link) {
		if (node == null)
			return;
		link.add(node.getNodeName());
		listTopNodes(node.getParent(), link);
	}

	private static void findBootNodes(Node node, List<Node> boot_nodes) {
		if (node == null || boot_nodes == null)
			return;
		// Leaves are nodes without children. Each leaf becomes the start of one chain in
		// getResult.
		if (node.getNextNodes().size() == 0) {
			boot_nodes.add(node);
		} else if (node.getNextNodes().size() > 0) {
			for (Node _node : node.getNextNodes()) {
				findBootNodes(_node, boot_nodes);
			}
		}
	}

	/**
	 * A running count used only in console output. It is shared by every search and never reset.
	 */
	static int nodeCount = 0;

	/**
	 * 在smali列表里面查找其子节点
	 * 
	 * @param node
	 * @param list
	 * @throws IOException
	 */
	private static void queryNextNodesInSmaliList(Node node, List<Smali> list)
			throws IOException {
		for (Smali smali : list) {
			for (Method method : smali.getMethods()) {
				for (String callMethodName : method.getCallMethodNames()) {
					// Matches a caller only when its recorded call name equals the node name
					// exactly.
					if (callMethodName.equals(node.getNodeName())) {
						String new_node_name = smali.getClassName() + "->"
								+ method.getMethodName();
						// 如果父节点不包含当前方法
						List<String> allParentNodes = new ArrayList<String>();
						getAllParentNodes(node, allParentNodes);
						// Skips a caller that is already on the path to the root, which stops
						// recursive or mutually recursive calls from growing the tree forever. The
						// break moves on to the next method.
						if (allParentNodes.contains(new_node_name))
							break;
						Node new_node = new Node(new_node_name);
						System.out.println((nodeCount++) + ".新建了一个节点：" + node.getNodeName());
						node.getNextNodes().add(new_node);
						new_node.setParent(node);
						// 判断方法是否需要替换
						String key = isNeedReplace(method.getMethodName());
						// When the caller's name starts with an ini key, a node for the
						// replacement method in the same class is hung below it. The search then
						// continues from that node's seeded children, not from the caller itself.
						if (key != null) {
							// 创建子节点，并且查找所有子节点
							String new_node_replace_name = smali.getClassName()
									+ "->" + ini.get(key);
							Node new_node_replace = initNode(list,
									new_node_replace_name);
							new_node.getNextNodes().add(new_node_replace);
							new_node_replace.setParent(new_node);
							for (Node son_node : new_node_replace
									.getNextNodes()) {
								queryNextNodesInSmaliList(son_node, list);
							}
						} else {
							// 查找当前节点所有子节点
							queryNextNodesInSmaliList(new_node, list);
						}
						// A method that calls the target several times still becomes only one
						// child node.
						break;
					}
				}
			}
		}
	}
	/**
	 * Builds a detached node whose children are the methods with a call name that starts with the
	 * given name. This is a prefix match, and the children are not checked against any ancestors.
	 */
	private static Node initNode(List<Smali> list,String new_node_name){
		Node node = new Node(new_node_name);
		for (Smali smali : list) {
			for (Method method : smali.getMethods()) {
				for (String callMethodName : method.getCallMethodNames()) {
					if (callMethodName.startsWith(node.getNodeName())) {
						Node new_node = new Node(smali.getClassName() + "->"
								+ method.getMethodName());
						new_node.setParent(node);
						node.getNextNodes().add(new_node);
						break;
					}
				}
			}
		}
		return node;
	}
	/**
	 * Returns the first key, in the order of the keys list, that prefixes the method name, or null
	 * if none does.
	 */
	private static String isNeedReplace(String methodName) throws IOException {
		for (String key : keys) {
			if (methodName.startsWith(key))
				return key;
		}
		return null;
	}

	private static void getAllParentNodes(Node node, List<String> parent_nodes) {
		if (node == null)
			return;
		parent_nodes.add(node.getNodeName());
		getAllParentNodes(node.getParent(), parent_nodes);
	}

}
