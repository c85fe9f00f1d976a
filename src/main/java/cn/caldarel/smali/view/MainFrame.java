/*
 * Builds the tool's main Swing window. On the left is a list of dropped or already processed APK
 * and DEX files, in the centre a text area, and on the right a list of directory shortcuts. Two
 * toolbars hand the list, the text area and the shared data list to separate listener classes. The
 * data list is the one backing store: the left list's model reads it live, and the popup menu, the
 * toolbar listeners and drop handling add to it or remove from it. Dropped files are expanded from
 * folders, filtered to APK or DEX, added once as not-ready entries and passed to a background
 * task. Each task reports back through doTask, which refreshes the list and appends output.
 */
package cn.caldarel.smali.view;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.model.AppendInfo;
import cn.caldarel.smali.task.DexAnalysisTask;
import cn.caldarel.smali.task.MainTask;
import cn.caldarel.smali.task.TaskDoneListener;
import cn.caldarel.smali.util.CheckFileUtil;
import cn.caldarel.smali.util.CompileUtil;
import cn.caldarel.smali.util.FileUtil;
import cn.caldarel.smali.util.FrameUtil;
import cn.caldarel.smali.view.listener.FilterListener;
import cn.caldarel.smali.view.listener.OpenSmaliListener;
import cn.caldarel.smali.view.listener.RightMouseListener;
import cn.caldarel.smali.view.listener.SearchListener;
import cn.caldarel.smali.view.listener.ToolbarListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * The frame is its own MainTaskListener, so every task it starts from a drop calls back into
 * doTask on this instance.
 */
public class MainFrame extends JFrame implements TaskDoneListener.MainTaskListener {
    /**
     * Shared output area: single clicks load a scan result into it, tasks append to it, and drops
     * and delete-all clear it.
     */
    private JTextArea showPane;
    private JList jlist_left;
    private JPopupMenu rightMouseMenu;

    /**
     * A cached pool gives each dropped file its own task, so several files can be processed at the
     * same time.
     */
    private ExecutorService threadPool;
    /**
     * Backing list for the left JList; the code that changes it calls FrameUtil.refreshJList
     * afterwards.
     */
    private List<ApkInfo> data;

    public MainFrame(){
        // The order matters: initRightJlist and initToolBar pass the current values of showPane,
        // jlist_left and data into listener constructors, so initDataList, initTextArea and
        // initLeftJlist must run first or those listeners get null.
        this.initSize();
        this.initDataList();
        this.initTextArea();
        this.initRightMouseMenu();
        this.initLeftJlist();
        this.initRightJlist();
        this.initToolBar();
        threadPool = Executors.newCachedThreadPool();
        // The DropTarget binds itself to the frame, so the whole window accepts drops without
        // keeping a reference.
        new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropFileListener());
    }

    private void initSize(){
        Dimension displaysize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Divides before multiplying, so a 1920x1080 screen gives 1920/3*2 = 1280 by 1080/5*4 =
        // 864, and a 1366-wide screen gives 455*2 = 910.
        this.setSize(displaysize.width / 3 * 2, displaysize.height / 5 * 4);
        // Centres the window: for the 1920x1080 case the location is (320, 108).
        this.setLocation((displaysize.width - this.getSize().width) / 2, (displaysize.height - this.getSize().height) / 2);
        this.setTitle("SmaliTool.Alex");
    }

    /**
     * Restores entries from the result directory, one per child, marked ready with only the name
     * set; listFiles returns null for a missing directory, which the check turns into an empty
     * list.
     */
    private void initDataList(){
        this.data = new ArrayList<ApkInfo>();
        File result_dir = new File(AppSetting.ResultDir_DataDir);
        File[] files = result_dir.listFiles();
        if(files != null && files.length > 0){
            for(File file : files){
                ApkInfo fileInfo = new ApkInfo();
                fileInfo.setReady(true);
                fileInfo.setFileName(file.getName());
                this.data.add(fileInfo);
            }
        }
    }

    //创建文本区域
    private void initTextArea(){
        this.showPane = new JTextArea();
        Font font = this.showPane.getFont();
        // deriveFont keeps the default family and style and changes only the size, to 15 points.
        this.showPane.setFont(font.deriveFont(15f));
        this.showPane.setMargin(new Insets(10, 10, 10, 10));
        JScrollPane jScrollPane = new JScrollPane(this.showPane);
        jScrollPane.setViewportView(this.showPane);
        jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.add(jScrollPane, BorderLayout.CENTER);
    }

    //配置右击菜单
    private void initRightMouseMenu(){
        this.rightMouseMenu = new JPopupMenu();
        JMenuItem mDel = new JMenuItem("删除");
        JMenuItem mDelAll = new JMenuItem("删除全部");
        JMenuItem mOpenJdGui = new JMenuItem("打开jdgui");

        // Removes the selected entry and deletes its four result paths, all keyed by file name;
        // with no selection nothing happens.
        mDel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApkInfo fileInfo = (ApkInfo)jlist_left.getSelectedValue();
                if(fileInfo == null){
                    return;
                }
                data.remove(fileInfo);
                String fileName = fileInfo.getFileName();
                FileUtil.deleteFiles(AppSetting.getResultDir_UnzipDir(fileName));
                FileUtil.deleteFiles(AppSetting.getResultDir_ValuesResult(fileName));
                FileUtil.deleteFiles(AppSetting.getResultDir_DataDir(fileName));
                FileUtil.deleteFiles(AppSetting.getResultDir_SmaliDir(fileName));
                FrameUtil.refreshJList(jlist_left);
            }
        });

        mDelAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The list and text are cleared at once, before the slow deletion starts.
                data.clear();
                showPane.setText("");
                // The result directory is deleted on a separate thread, so the click handler
                // returns without waiting for it.
                new Thread(new Runnable() {
                    public void run() {
                        showPane.setText("正在删除...");
                        FileUtil.deleteFiles(AppSetting.getResultDir());
                        showPane.append("\n删除完成...");
                        FrameUtil.refreshJList(jlist_left);
                    }
                }).start();
            }
        });

        // Opens the selected file by name through CompileUtil.jdgui; failures are only printed.
        mOpenJdGui.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApkInfo apkInfo = (ApkInfo)jlist_left.getSelectedValue();
                if(apkInfo == null){
                    return;
                }
                try {
                    CompileUtil.jdgui(apkInfo.getFileName());
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });

        this.rightMouseMenu.add(mDel);
        this.rightMouseMenu.add(mDelAll);
        this.rightMouseMenu.add(mOpenJdGui);
    }

    //配置左边Jlist
    private void initLeftJlist(){
        // ListDataModel reads data directly, so the list shows whatever data holds when it is next
        // painted.
        this.jlist_left = new JList(new ListDataModel());
        this.jlist_left.setFixedCellWidth(250);
        // Single selection, so the delete and open actions always work on one entry.
        this.jlist_left.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.jlist_left.setBorder(BorderFactory.createTitledBorder("拖入文件到此处 apk或dex"));
        this.jlist_left.setCellRenderer(new CellRenderer());
        this.jlist_left.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A right click does not select by itself: the row under the pointer is selected first.
                if(e.getButton() == MouseEvent.BUTTON3){
                    jlist_left.setSelectedIndex(jlist_left.locationToIndex(e.getPoint()));
                }
                // A not-ready entry returns here, before the popup code, so the text view, the
                // viewer and the right-click menu are all unavailable until isReady is true.
                ApkInfo apkInfo = (ApkInfo)jlist_left.getSelectedValue();
                if(apkInfo == null || !apkInfo.isReady()){
                    return;//没有准备好
                }
                try {
                    // Swing delivers a double click as a click with count 1 and then one with
                    // count 2, so a double click first loads the scan text and then opens the
                    // viewer.
                    if(e.getClickCount() == 1){
                        FrameUtil.refreshJTextArea(showPane, new File(AppSetting.getResultDir_DataDir_FirstScanResultTxt(
                                apkInfo.getFileName())), false);
                    }
                    if(e.getClickCount() == 2){
                        CompileUtil.jdgui(apkInfo.getFileName());
                    }
                    // A right click also has count 1, so the scan text is reloaded before the menu
                    // appears at the pointer.
                    if(e.getButton() == MouseEvent.BUTTON3){
                        rightMouseMenu.show(jlist_left, e.getX(), e.getY());
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        });
        // The list is wrapped in a scroll pane so long file lists can scroll inside the west
        // region.
        this.add(new JScrollPane(this.jlist_left), BorderLayout.WEST);
    }

    //配置工具栏
    private void initToolBar(){
        JToolBar jToolBar = new JToolBar();
        JToolBar jToolBar_search = new JToolBar();

        JButton jbt1 = new JButton("广告过滤");
        JButton jbt2 = new JButton("病毒行为笔记");
        JButton jbt3 = new JButton("smali翻译");
        JButton jbt4 = new JButton("打包-日志");
        JButton jbt5 = new JButton("打包-调用栈");
        JButton jbt6 = new JButton("更新Hello.smali");
        JButton jbt7 = new JButton("删除全部");
        JButton jbt8 = new JButton("打开JdGui");
        JButton jbt12 = new JButton("自动分析");
        JButton jbt13 = new JButton("apktool");

        // Each button gets its own ToolbarListener built on the same list, text area and data
        // list.
        jbt1.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt2.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt3.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt4.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt5.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt6.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt7.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt8.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt12.addActionListener(new ToolbarListener(jlist_left, showPane, data));
        jbt13.addActionListener(new ToolbarListener(jlist_left, showPane, data));

        JButton jbt9 = new JButton("开始查询");
        JButton jbt10 = new JButton("过滤字符串");
        JButton jbt11 = new JButton("打开Smali");
        JTextField txt_search = new JTextField("");
        // The combo box holds the two query modes and goes to SearchListener together with the
        // search field.
        JComboBox jcmb = new JComboBox(new String[]{"调用关系查询", "搜索字符串"});

        jbt9.addActionListener(new SearchListener(txt_search, jlist_left, showPane, jcmb));
        jbt10.addActionListener(new FilterListener(txt_search, showPane));
        jbt11.addActionListener(new OpenSmaliListener(jlist_left, txt_search));


        // Buttons appear on the bar in the order of these add calls, not the order they were
        // created in.
        jToolBar.add(jbt13);
        jToolBar.add(jbt1);
        jToolBar.add(jbt2);
        jToolBar.add(jbt3);
        jToolBar.add(jbt4);
        jToolBar.add(jbt5);
        jToolBar.add(jbt6);
        jToolBar.add(jbt7);
        jToolBar.add(jbt8);
        jToolBar.add(jbt12);

        jToolBar_search.add(jcmb);
        jToolBar_search.add(txt_search);
        jToolBar_search.add(jbt9);
        jToolBar_search.add(jbt10);
        jToolBar_search.add(jbt11);

        // Stacks the action bar above the search bar in one panel in the frame's north region.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(jToolBar, BorderLayout.NORTH);
        panel.add(jToolBar_search, BorderLayout.SOUTH);

        this.add(panel, BorderLayout.NORTH);
    }

    //配置右侧jList
    private void initRightJlist(){
        final Vector<String> vector = new Vector();
        // The model built by JList(Vector) reads the vector directly, so the elements added below
        // still appear.
        JList jlist_right = new JList(vector);
        jlist_right.setBorder(BorderFactory.createTitledBorder("双击打开目录"));
        vector.addElement("配置文件目录");
        vector.addElement("assets目录");
        vector.addElement("lib目录");
        vector.addElement("raw目录");
        vector.addElement("结果目录");
        jlist_right.setFixedCellWidth(150);
        jlist_right.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlist_right.addMouseListener(new RightMouseListener(this.showPane, jlist_right, jlist_left));
        // The right list has five fixed rows and is added without a scroll pane.
        this.add(jlist_right, BorderLayout.EAST);
    }


    /**
     * 配置左侧Jlist
     * 单元格渲染器
     */
    private class CellRenderer extends JLabel implements ListCellRenderer {
        public CellRenderer() {
            // A JLabel is transparent by default, and without setOpaque(true) the background
            // colours set below would not be painted.
            this.setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // A null value, which the model returns for an empty list, skips the text update.
            if(value != null){
                ApkInfo info = (ApkInfo)value;
                if(info.isReady()){
                    // index + 1 is integer addition before string concatenation, so row 0 shows
                    // "1." followed by the name.
                    this.setText(index + 1 + "." + info.getFileName());
                }else{
                    this.setText("加载中..." + info.getFileName());
                }
            }
            // One label is reused for every row, so both colours are set on each call to avoid
            // carrying over the previous row's state.
            if (isSelected) {
                this.setBackground(list.getSelectionBackground());
                this.setForeground(list.getSelectionForeground());
            } else {
                this.setBackground(list.getBackground());
                this.setForeground(list.getForeground());
            }
            return this;
        }
    }

    /**
     * 配置左侧Jlist
     * 数据模型
     */
    private class ListDataModel extends AbstractListModel {
        @Override
        public Object getElementAt(int index) {
            // Returns null for an empty list; otherwise index must be smaller than data.size().
            if(data.size() == 0){
                return null;
            }
            return data.get(index);
        }

        @Override
        public int getSize() {
            return data.size();
        }
    }

    /**
     * 拖拽监听类
     */
    public class DropFileListener implements DropTargetListener {
        /**
         * The drag callbacks do nothing; accepting or rejecting happens only in drop.
         */
        @Override
        public void dragEnter(DropTargetDragEvent dtde) { }
        @Override
        public void dragOver(DropTargetDragEvent dtde) { }
        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) { }
        @Override
        public void dragExit(DropTargetEvent dte) {}

        @Override
        public void drop(DropTargetDropEvent dtde) {
            try {
                Transferable tr = dtde.getTransferable();
                // Only a plain file list is accepted; other payloads such as text are rejected.
                if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    // The drag-and-drop API requires acceptDrop before getTransferData is read.
                    dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                    List<File> list = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                    List<File> allFiles = getDropAllFile(list);
                    // Files other than APK or DEX, including those found inside dropped folders,
                    // are ignored.
                    for (File file : allFiles) {
                        if (CheckFileUtil.isApkFile(file.getAbsolutePath())
                                || CheckFileUtil.isDexFile(file.getAbsolutePath())) {
                            dropDone(file);
                        }
                    }
                    // Completes the drop once all files are handed on; the tasks themselves run
                    // later on the pool.
                    dtde.dropComplete(true);
                } else {
                    dtde.rejectDrop();
                }
            } catch (UnsupportedFlavorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flattens the drop: plain files are kept, and each directory is passed to FileUtil.listFiles
     * with the result list; items that are neither are left out.
     */
    public List<File> getDropAllFile(List<File> list) {
        List<File> result = new ArrayList<File>();
        for (File file : list) {
            if (file.isFile()) {
                result.add(file);
            }else if(file.isDirectory()){
                FileUtil.listFiles(file, result);
            }
        }
        return result;
    }

    /**
     * Adds a not-ready entry, clears the text area and starts DexAnalysisTask for a DEX file or
     * MainTask for an APK; a file already held in data, by ApkInfo.equals, is skipped with no task
     * started.
     */
    public void dropDone(File file) {
        ApkInfo apkInfo = this.initApkInfo(file);
        if (!this.isContainsFile(apkInfo)) {
            this.data.add(apkInfo);
            FrameUtil.refreshJList(this.jlist_left);
            this.showPane.setText("");
            if(CheckFileUtil.isDexFile(file.getAbsolutePath())){
                this.threadPool.execute(new DexAnalysisTask(apkInfo, this));
            }else if(CheckFileUtil.isApkFile(file.getAbsolutePath())){
                this.threadPool.execute(new MainTask(apkInfo, this));
            }
        }
    }

    /**
     * Builds a not-ready entry with name, absolute path and an empty AppendInfo; any other file
     * type gives null.
     */
    private ApkInfo initApkInfo(File file) {
        if (CheckFileUtil.isApkFile(file.getAbsolutePath())
                || CheckFileUtil.isDexFile(file.getAbsolutePath())) {
            ApkInfo fileInfo = new ApkInfo();
            fileInfo.setReady(false);
            fileInfo.setFileName(file.getName());
            fileInfo.setFilePath(file.getAbsolutePath());
            fileInfo.setAppendInfo(new AppendInfo());
            return fileInfo;
        }
        return null;
    }

    /**
     * 判断文件是否存在于集合中
     */
    private boolean isContainsFile(ApkInfo fileInfo) {
        // A null entry counts as not contained.
        if (fileInfo == null) {
            return false;
        }
        for (ApkInfo fileInfo_tmp : this.data) {
            if (fileInfo.equals(fileInfo_tmp)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the task threads; every call refreshes the left list whatever the type.
     */
    @Override
    public void doTask(int type, String content) {
        FrameUtil.refreshJList(this.jlist_left);
        // Type 2 appends the content as it is, type 3 appends it with a newline, and any other
        // type only refreshes the list.
        switch (type){
            case 2:
                this.showPane.append(content);
                break;
            case 3:
                this.showPane.append(content + "\n");
                break;
        }
    }
}
