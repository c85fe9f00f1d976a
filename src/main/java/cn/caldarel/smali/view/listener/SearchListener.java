package cn.caldarel.smali.view.listener;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.task.FuzzySearchSmaliTask;
import cn.caldarel.smali.task.TaskDoneListener;
import cn.caldarel.smali.util.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SearchListener implements ActionListener,
		TaskDoneListener.FuzzySearchSmaliTaskDoneListener, TaskDoneListener.FastSearchSmaliTaskDoneListener {
	private JTextField txt_search;
	private JList jlist_left;
	private JTextArea jtext;
	private JComboBox jcmb;

	public SearchListener(JTextField txt_search, JList jlist_left,
			JTextArea jtext, JComboBox jcmb) {
		this.txt_search = txt_search;
		this.jlist_left = jlist_left;
		this.jtext = jtext;
		this.jcmb = jcmb;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (jlist_left.getSelectedValue() == null) {
			return;
		}
		ApkInfo fileInfo = (ApkInfo) jlist_left.getSelectedValue();
		String value = (String) jcmb.getSelectedItem();
		// The mode is chosen by comparing the combo's selected text with these labels, so any
		// other item does nothing.
		if ("调用关系查询".equals(value)) {
			// The start time is taken before the thread starts, so the end time set in the
			// callback covers the whole task.
			fuzzy_startTime = System.currentTimeMillis();
			jtext.setText("开始递归查询...");
			new Thread(new FuzzySearchSmaliTask(fileInfo, txt_search.getText(),
					this)).start();

		} else if ("搜索字符串".equals(value)) {
			String key = txt_search.getText().trim(); // 关键字
			String smaliPath = AppSetting.getResultDir_SmaliDir(fileInfo.getFileName());
			try {
				List<String> result = new ArrayList<String>();

				List<File> list = new ArrayList<File>();
				FileUtil.listFiles(new File(smaliPath), list);
				for (File file : list) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(new FileInputStream(file)));
					String line = null;
					int lineNum = 0;
					// Lines are counted from 1, and every matching line adds its own entry, so a
					// file with three matching lines gives three entries.
					while ((line = br.readLine()) != null) {
						++lineNum;
						if (line.indexOf(key) != -1) {
							// Removing the root's length from the absolute path leaves the
							// relative part, for example /a/b/C.smali.
							result.add(file.getAbsolutePath().substring(smaliPath.length())
									+ " : " + lineNum + "行");
						}
					}
					br.close();
				}
				
				jtext.setText(txt_search.getText()+"(该字符串被以下文件引用)\n\n");
				for (String l : result) {
					jtext.append(l + "\n");
				}

			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**** 模糊搜索回调方法 ****/
	@Override
	public void fuzzySearchSmaliDone(ApkInfo apkInfo, boolean isSuccess) {
		// This runs on the task's thread. The end time must be set before searchResult, which
		// subtracts the start time from it.
		fuzzy_endTime = System.currentTimeMillis();
		searchResult(apkInfo, isSuccess);
	}

	/**** 快速搜索回调方法 ****/
	@Override
	public void fastSearchSmaliDone(ApkInfo apkInfo, boolean isSuccess) {
		fast_endTime = System.currentTimeMillis();
		searchResult(apkInfo, isSuccess);
	}

	// 计时
	private long fast_startTime;
	private long fast_endTime;
	private long fuzzy_startTime;
	private long fuzzy_endTime;

	/**
	 * 频繁使用的代码段，抽之。包含模糊和快速搜索
	 * 
	 * @param apkInfo
	 * @param isSuccess
	 */
	private void searchResult(ApkInfo apkInfo, boolean isSuccess) {
		if (isSuccess) {
			// 耗时
			if (fast_endTime > 0) {
				jtext.setText("快速查询耗时："
						+ (fast_endTime - fast_startTime) + "毫秒\n");
				fast_endTime = 0;
			} else {
				jtext.setText("模糊查询耗时："
						+ (fuzzy_endTime - fuzzy_startTime) + "毫秒\n");
			}

			// 搜索结果
			List<String> list = apkInfo.getAppendInfo().getSearchList();
			for (String str : list) {
				jtext.append(str + "\n\n");
			}
		} else {
			jtext.setText("搜索时出现异常...");
		}
	}

}
