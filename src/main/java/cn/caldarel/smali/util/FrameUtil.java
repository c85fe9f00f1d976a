/*
 * Swing helpers that refresh a JList's look on the event thread and fill a JTextArea with a file's
 * lines.
 */
package cn.caldarel.smali.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * 窗体操作工具
 */
public class FrameUtil {

	/**
	 * 刷新列表选项
	 * @param jlist	列表选项
	 */
	public static void refreshJList(final JList jlist) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// The task runs later, so the list is checked again and refreshed only while it is
				// on screen.
				if (jlist != null && jlist.isShowing()) {
					jlist.updateUI();
				}
			}
		});
	}
	
	/**
	 * 加载文本框
	 * @param jtext 文本框
	 * @param file 文件
	 * @param hasLine 是否有行号
	 * @throws IOException
	 */
	public static void refreshJTextArea(JTextArea jtext, File file,boolean hasLine) throws IOException {
		jtext.setText("");
		BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		String line = null;
		while((line=br.readLine())!=null){
			jtext.append(line);
			jtext.append("\n");
		}
		br.close();
		// Moves the caret to the start so the view shows the top of the file.
		jtext.setCaretPosition(0);
	}
	
}
