/*
 * Keeps only the lines of the text area that contain the trimmed search text and writes them back
 * in place of the old contents, so each further click narrows the previous result.
 */
package cn.caldarel.smali.view.listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FilterListener implements ActionListener {
	private JTextField txt_search;
	private JTextArea jtext;

	public FilterListener(JTextField txt_search, JTextArea jtext) {
		this.txt_search=txt_search;
		this.jtext=jtext;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String key=txt_search.getText().trim(); //关键字
		List<String> result=new ArrayList<String>();
		
		//原文
		String content=jtext.getText();
		String[] content_lines=content.split("\n");
		for(String line:content_lines){
			// indexOf of an empty key is 0, so a blank search keeps every line.
			if(line.indexOf(key)!=-1){
				result.add(line);
			}
		}
		
		//过滤后
		jtext.setText("");
		for(String string:result){
			jtext.append(string+"\n");
		}
		
	}

}
