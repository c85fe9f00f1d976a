/*
 * Shows a Swing window for browsing, editing and searching plain-text notes kept in subfolders of
 * AppSetting.KnowledgeDir. The left JTree mirrors those folders: a root node, one node per
 * subfolder and one leaf per file in it. Clicking a file leaf loads that file into the shared text
 * area on a new thread. Two toolbar buttons share one listener that chooses what to do by the
 * button label. One writes the text area over the selected leaf's file. The other scans every file
 * under the knowledge folder for the typed key and lists the matching lines in the same text area.
 */
package cn.caldarel.smali.view;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.TreeInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 知识库界面
 */

public class KnowledgeFrame extends JFrame{

	/**
	 * This one area shows a loaded note, search status messages and search results, and saving
	 * writes whatever it currently holds.
	 */
	private JTextArea jtext;
	private JTree jtree;
	private JTextField jfield;
	
	public KnowledgeFrame(){
		initTextArea();
		initLeftTree();
		initToolBar();
		initSelf();
	}
	
	private void initSelf(){
		Dimension displaysize = Toolkit.getDefaultToolkit ().getScreenSize ();
		// Hiding rather than disposing lets the frame be shown again with its current tree and
		// text.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// The frame takes two thirds of the screen width and four fifths of its height, centered
		// on screen, e.g. 1920x1080 gives 1280x864 placed at (320,108).
		this.setSize(displaysize.width / 3 * 2, displaysize.height / 5 * 4);
		this.setLocation((displaysize.width - this.getSize().width) / 2,
				(displaysize.height - this.getSize().height) / 2);
		this.setTitle("android病毒行为笔记_ravel");
	}
	
	private void initToolBar(){
		JToolBar jToolBar = new JToolBar();//顶端工具条
		JButton jbt2 = new JButton("保存文件");
		jfield = new JTextField();
		JButton jbt3 = new JButton("搜索全文");
		//监听
		jbt2.addActionListener(new EditFileListener());
		jbt3.addActionListener(new EditFileListener());
		//布局
		jToolBar.add(jbt2);
		jToolBar.add(jfield);
		jToolBar.add(jbt3);
		this.add(jToolBar, BorderLayout.NORTH);
	}
	
	private void initLeftTree(){
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Android病毒行为集合");
		File know_dir = new File(AppSetting.KnowledgeDir);
		// KnowledgeDir must be an existing directory whose entries are all directories, because
		// listFiles is called on each of them.
		for(File dir : know_dir.listFiles()){
			TreeInfo treeInfo_dir = new TreeInfo(dir.getAbsolutePath(),dir.getName(),false);
			DefaultMutableTreeNode treeNode_dir = new DefaultMutableTreeNode(treeInfo_dir);
			for(File file : dir.listFiles()){
				// The last argument is true for files and false for folders, and the click and
				// save handlers check isFile before acting.
				TreeInfo treeInfo_file = new TreeInfo(file.getAbsolutePath(),file.getName(),true);
				DefaultMutableTreeNode treeNode_file = new DefaultMutableTreeNode(treeInfo_file);
				treeNode_dir.add(treeNode_file);
			}
			top.add(treeNode_dir);
		}
		jtree = new JTree(top);
		jtree.addMouseListener(new TreeMouseListener());
		this.add(jtree, BorderLayout.WEST);
	}
	
	private void initTextArea(){
		jtext = new JTextArea();
		Font font=jtext.getFont();  
		// deriveFont keeps the current family and style and changes only the size, to 15 points.
		jtext.setFont(font.deriveFont(15f)); 
		jtext.setMargin(new Insets(10, 10, 10, 10)); 
		JScrollPane jScrollPane = new JScrollPane(jtext);// 滚动容器实现自动滚动  
		jScrollPane.setViewportView(jtext);// 指定滚动视图
		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);	//水平滚动条  
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);	//垂直滚动条
		this.add(jScrollPane, BorderLayout.CENTER);
	}

	//树结构监听类  
    private class TreeMouseListener extends MouseAdapter{  
    	@Override
        public void mouseClicked(MouseEvent e) {  
    		// 单击事件  
            if(e.getClickCount() == 1) {  
            	// The area is cleared on every single click before lines are appended, so old text
            	// never mixes with the new file, even when the click lands on a folder.
            	jtext.setText("");
                JTree tree = (JTree) e.getSource(); 
                //获取当前选择的结点
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                if (node == null) {  
                    return;//若未选择节点，则直接返回  
                }  
                Object object = node.getUserObject();  
                if (node.isLeaf()) {//如果是文件节点  
                    // An empty folder is also a leaf, so the isFile check is what keeps it from
                    // being opened as a file.
                    TreeInfo treeInfo = (TreeInfo) object; 
                    //读取这个文件
                    if(treeInfo.isFile()){
                    	new Thread(new RefleshJTextAreaTask(treeInfo)).start();
                    }
                }
            }
        }
    }
    
    /**
     * 更新面板
     */
    private class RefleshJTextAreaTask implements Runnable{
    	private TreeInfo treeInfo;
    	public RefleshJTextAreaTask(TreeInfo treeInfo) {
			this.treeInfo = treeInfo;
		}
		@Override
		public void run() {
			File file = new File(treeInfo.getPath());
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				String line = null;
				while((line = br.readLine()) != null){
					// Lines are appended one at a time with '\n', so CRLF endings become '\n' and
					// a last line without a newline gains one.
					jtext.append(line);
					jtext.append("\n");
				}
				br.close();
				//把滚动条设置在顶端
				jtext.setCaretPosition(0);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
    }
    
    /**
     * 监听器工具类
     */
    private class EditFileListener implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			// The action is chosen by the clicked button's label.
			String tag = ((JButton)e.getSource()).getText();
			if("保存文件".equals(tag)){
				// The save target is the tree's current selection, not the file that was last
				// loaded.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) jtree.getLastSelectedPathComponent();
                if (node == null) {  
                    return;//若未选择节点，则直接返回  
                }  
                Object object = node.getUserObject();  
                if (node.isLeaf()) {//如果是文件节点  
                    TreeInfo treeInfo = (TreeInfo) object; 
                    //保存这个文件
                    if(treeInfo.isFile()){
                    	new Thread(new SaveFileTask(treeInfo)).start();
                    }
                }
			}else
			if("搜索全文".equals(tag)){
				// The pane no longer shows the selected note, so 保存文件 must not write it back.
				jtree.clearSelection();
				String dir = AppSetting.KnowledgeDir;
				String key = jfield.getText().trim();
				// An empty or blank key shows a message in place of results and starts no search.
				if(key == null || key.equals("")){
					jtext.setText("关键字不能为空...");
					return;
				}
				jtext.setText("正在搜索...");
				new Thread(new SearchAllFileTask(dir,key)).start();
			}
		}
    }
    
    /**
     * 执行搜索全局的任务
     */
    private class SearchAllFileTask implements Runnable{
    	private String searchPath;
    	private String key;
    	public SearchAllFileTask(String searchPath,String key) {
			this.searchPath = searchPath;
			this.key = key;
		}
		@Override
		public void run() {
			try {
				System.out.println("开始搜索...");
				// Every matching line becomes its own result, and the match is a plain
				// case-sensitive substring test.
				List<SearchResult> result = new ArrayList<SearchResult>();
				File searchDir = new File(searchPath);
				List<String> filePaths = new ArrayList<String>();
				//文件树
				listFilePaths(searchDir, filePaths);
				//开始搜索
				for(String path : filePaths){
					File file = new File(path);
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
					String line = null;
					while((line = br.readLine()) != null){
						if(line.indexOf(key) != -1){
							SearchResult part = new SearchResult();
							String parentName = file.getParentFile().getName();
							// The folder name must contain a '.'. The part before the first dot is
							// kept, e.g. folder "3.sms" gives "3".
							part.parentNum = parentName.substring(0, parentName.indexOf("."));
							part.fileName = file.getName();
							part.line = line;
							result.add(part);
						}
					}
					br.close();
				}
				//返回结果
				searchAllFileDone(result);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * 列出文件夹下的所有文件
		 */
		public void listFilePaths(File dir,List<String> list){
			// Unlike the tree, this walk recurses to any depth, so files in nested folders are
			// searched too.
			if(dir.isDirectory()){
				for(File file : dir.listFiles()){
					listFilePaths(file, list);
				}
			}else{
				list.add(dir.getAbsolutePath());
			}
		}
    	
    }
    
    /**
     * 保存单个文件
     */
    private class SaveFileTask implements Runnable{
    	private TreeInfo treeInfo;
    	public SaveFileTask(TreeInfo treeInfo) {
			this.treeInfo = treeInfo;
		}
		@Override
		public void run() {
			File file = new File(treeInfo.getPath());
			try {
				// FileOutputStream truncates the file before writing. getBytes uses the platform
				// default charset, which matches the default-charset reader that loads the file.
				FileOutputStream fos = new FileOutputStream(file);
				String content = jtext.getText();
				fos.write(content.getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Holds one matching line together with its folder prefix and file name.
     */
    public class SearchResult{
    	public String parentNum;
    	public String fileName;
    	public String line;
    }
    
    public void searchAllFileDone(List<SearchResult> data){
    	jtext.setText("");
    	for(SearchResult result : data){
    		// Each result becomes one line, e.g. prefix "3", file "send.txt" and line "abc" give
    		// "3.send.txt --> abc".
    		jtext.append(result.parentNum+"."+result.fileName+" --> "+result.line);
    		jtext.append("\n");
    	}
    }
	
}
