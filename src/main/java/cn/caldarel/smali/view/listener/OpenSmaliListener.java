package cn.caldarel.smali.view.listener;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.JTextField;

public class OpenSmaliListener implements ActionListener {
	private JList jlist;
	private JTextField txt_search;

	public OpenSmaliListener(JList jlist,JTextField txt_search) {
		this.jlist=jlist;
		this.txt_search=txt_search;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if(jlist==null){
				return;
			}
			ApkInfo apkInfo=(ApkInfo)jlist.getSelectedValue();
			if(apkInfo==null){
				return;
			}
			String rootDir=AppSetting.getResultDir_SmaliDir(apkInfo.getFileName());
			String filePath=txt_search.getText();
			
			String line=filePath.replaceAll("\\\\", "/");
			// A dotted name such as a.b.C becomes /a/b/C. ".smali" is added only when nothing
			// exists at that path, so folders open as they are.
			if(line.indexOf(".")!=-1&&!line.endsWith(".smali")){
				line=line.replaceAll("\\.", "/");
				line="/"+line;
				if(!new File(rootDir+line).exists()){
					line+=".smali";
				}
			}
			// A type descriptor such as La/b/C; loses its L and semicolon and becomes
			// /a/b/C.smali.
			if(line.startsWith("L")){ //转换类型描述符形式
				line="/"+line.substring(1);
				if(line.endsWith(";")){
					line=line.substring(0,line.length()-1);
					line+=".smali";
				}else{
					if(!new File(rootDir+line).exists()){
						line+=".smali";
					}
				}
			}
			// A path such as a/b/C gets its leading "/", and ".smali" when nothing exists there.
			if(!line.startsWith("/")){
				line="/"+line;
				if(!new File(rootDir+line).exists()){
					line+=".smali";
				}
			}
			
			Desktop.getDesktop().open(new File(rootDir+line));
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}
	}

}
