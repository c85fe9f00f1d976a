/*
 * Searches the call chain of one named node in a sample's smali output on a worker thread. It
 * loads the saved smali snapshot, builds the node from the smali directory, resolves the chains
 * against the snapshot and flattens them to strings. The result replaces the ApkInfo's append info
 * and is reported as success, while an IOException reports failure instead.
 */
package cn.caldarel.smali.task;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.model.AppendInfo;
import cn.caldarel.smali.model.Node;
import cn.caldarel.smali.model.Smali;
import cn.caldarel.smali.task.TaskDoneListener.FuzzySearchSmaliTaskDoneListener;
import cn.caldarel.smali.util.NodeUtil;
import cn.caldarel.smali.util.SmaliUtil;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FuzzySearchSmaliTask implements Runnable {
	
	private ApkInfo apkInfo; //样本对象
	private String action; //要查询的节点名
	private FuzzySearchSmaliTaskDoneListener listener;
	
	
	public FuzzySearchSmaliTask(ApkInfo apkInfo, String action,
			FuzzySearchSmaliTaskDoneListener listener){
		this.apkInfo = apkInfo;
		this.action = action;
		this.listener = listener;
	}
	
	
	@Override
	public void run(){
		try {
			String smaliPath = AppSetting.getResultDir_SmaliDir(apkInfo.getFileName());
			List<Smali> smalis = SmaliUtil.readSmali(apkInfo); //读快照
			Node node = SmaliUtil.initOneNode(new File(smaliPath),action); //查找一个节点的调用链结构
			printNode(node); //输出测试
			List<LinkedList<String>> links = NodeUtil.searchOneNode(node, smalis); //查找并成树形
			List<String> list = NodeUtil.links2List(links); //转成list
			
			//更新ApkInfo的附加信息
			AppendInfo info = new AppendInfo();
			info.setSearchList(list);
			// A new AppendInfo holding only the search list replaces any earlier one, so other
			// fields set by earlier tasks are dropped.
			apkInfo.setAppendInfo(info);
			
			listener.fuzzySearchSmaliDone(apkInfo, true);
		} catch (IOException e) {
			e.printStackTrace();
			listener.fuzzySearchSmaliDone(apkInfo, false);
		}
	}
	
	
	/**
	 * Debug output to stdout: the root name and its direct children only, one level deep.
	 */
	private void printNode(Node node){
		System.out.println(node.getNodeName());
		for(Node node_son : node.getNextNodes()){
			System.out.println(node_son.getNodeName());
		}
	}
	
}
