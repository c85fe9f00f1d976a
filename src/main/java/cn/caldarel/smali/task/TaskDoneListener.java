/*
 * Groups the callback interfaces the tasks use: two report a finished smali search with the sample
 * and a success flag, and one receives numbered signals with text.
 */
package cn.caldarel.smali.task;

import cn.caldarel.smali.model.ApkInfo;

public class TaskDoneListener {

	/**
	 * 定义扫描任务完成监听器<br>
	 * 参数1:apk对象.<br>
	 * 参数2:是否正常完成.
	 */
	public interface FastSearchSmaliTaskDoneListener{
		public void fastSearchSmaliDone(ApkInfo apkInfo, boolean success);
	}
	
	/**
	 * 定义扫描任务完成监听器<br>
	 * 参数1:apk对象.<br>
	 * 参数2:是否正常完成.
	 */
	public interface FuzzySearchSmaliTaskDoneListener{
		public void fuzzySearchSmaliDone(ApkInfo apkInfo, boolean success);
	}
	
	/**
	 * 主任务运行监听器.<br>
	 * 参数1:可以发出的信号类型.<br>
	 * 参数2:文本信息
	 */
	public interface MainTaskListener{
		public void doTask(int what, String info);
	}
	
}
