/*
 * Opens a folder picked in the right-hand list with the desktop's default handler on a double
 * click. The row index chooses either the settings folder or one of the output folders of the
 * sample selected in the left-hand list.
 */
package cn.caldarel.smali.view.listener;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.JTextArea;

public class RightMouseListener extends MouseAdapter {
	private JTextArea jtext;
	private JList jlist_right;
	private JList jlist_left;

	public RightMouseListener(JTextArea jtext, JList jlist_right, JList jlist_left) {
		this.jtext=jtext;
		this.jlist_right=jlist_right;
		this.jlist_left=jlist_left;
	}

	/**
	 * Index 0 gives the settings folder and needs no sample. Indexes 1 to 4 give folders of the
	 * selected sample. Any other index gives an empty path, including -1 when no row is selected.
	 */
	private String index2path(int index){
		if(jlist_left==null){
			return "";
		}
		if(index==0){
			return AppSetting.IniDir;
		}

		ApkInfo fileInfo=(ApkInfo)jlist_left.getSelectedValue();
		if(fileInfo==null){
			return "";
		}
		switch(index){
		case 1:
			return AppSetting.getResultDir_UnzipDir_Assets(fileInfo.getFileName());
		case 2:
			return AppSetting.getResultDir_UnzipDir_Lib(fileInfo.getFileName());
		case 3:
			return AppSetting.getResultDir_UnzipDir_Raw(fileInfo.getFileName());
		case 4:
			return AppSetting.getResultDir_DataDir(fileInfo.getFileName());
		}
		return "";
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		//获取径路
		int index=jlist_right.getSelectedIndex();
		String path=index2path(index);
		File file=new File(path);
		
		//判否存在
		if(!file.exists()){
			return;
		}
		
		// The lookup and existence check run on every click, but only a double click opens the
		// folder.
		if(e.getClickCount()==2){ //双击打开
			try {
				Desktop.getDesktop().open(file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
