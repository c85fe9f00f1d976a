/*
 * Swing window that explains pasted smali line by line. Pressing the toolbar button runs translate
 * on the upper text area and writes the result into the lower one. translate trims each line,
 * takes its first whitespace-separated word, and looks it up through explain, which scans the
 * ordered prefix table. Blank lines stay blank, and a word with no matching prefix is reported as
 * unknown.
 */
package cn.caldarel.smali.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

/**
 * smali翻译界面：上面粘贴smali，点翻译，下面逐行给出中文解释
 */
public class SmaliTranslateFrame extends JFrame {

	/**
	 * 按行首单词查找解释。按顺序比较前缀，所以更长的前缀要写在更短的前面。
	 */
	private static final Map<String, String> TABLE = new LinkedHashMap<String, String>();
	static {
		// The first key that is a prefix of the word wins, so ".locals" must precede ".local",
		// "const-string" must precede "const", and "move-result" must precede "move". Because
		// matching is by prefix, "invoke-virtual/range" falls under "invoke-virtual" and "if-eqz"
		// under "if-".
		TABLE.put(".class", "定义类");
		TABLE.put(".super", "父类");
		TABLE.put(".source", "源文件名");
		TABLE.put(".implements", "实现的接口");
		TABLE.put(".field", "定义成员变量");
		TABLE.put(".method", "定义方法");
		TABLE.put(".end", "结束一个块(方法、注解等)");
		TABLE.put(".locals", "方法内局部寄存器的个数");
		TABLE.put(".registers", "方法使用的寄存器总数");
		TABLE.put(".param", "方法参数");
		TABLE.put(".line", "对应源代码的行号");
		TABLE.put(".local", "局部变量的调试信息");
		TABLE.put(".prologue", "方法代码开始");
		TABLE.put(".annotation", "注解");
		TABLE.put("invoke-virtual", "调用虚方法(普通实例方法)");
		TABLE.put("invoke-static", "调用静态方法");
		TABLE.put("invoke-direct", "调用私有方法或构造方法");
		TABLE.put("invoke-super", "调用父类方法");
		TABLE.put("invoke-interface", "调用接口方法");
		TABLE.put("const-string", "把字符串常量放入寄存器");
		TABLE.put("const-class", "把类引用放入寄存器");
		TABLE.put("const", "把常量放入寄存器");
		TABLE.put("move-result", "把上一次方法调用的返回值存入寄存器");
		TABLE.put("move-exception", "把捕获的异常存入寄存器");
		TABLE.put("move", "寄存器之间赋值");
		TABLE.put("return-void", "返回，无返回值");
		TABLE.put("return", "返回寄存器中的值");
		TABLE.put("if-", "条件跳转");
		TABLE.put("goto", "无条件跳转");
		TABLE.put("new-instance", "创建对象实例");
		TABLE.put("new-array", "创建数组");
		TABLE.put("check-cast", "类型转换检查");
		TABLE.put("instance-of", "判断对象是否为某类型");
		TABLE.put("array-length", "取数组长度");
		TABLE.put("iget", "读取实例成员变量");
		TABLE.put("iput", "写入实例成员变量");
		TABLE.put("sget", "读取静态成员变量");
		TABLE.put("sput", "写入静态成员变量");
		TABLE.put("aget", "读取数组元素");
		TABLE.put("aput", "写入数组元素");
		TABLE.put("throw", "抛出异常");
		TABLE.put("monitor-enter", "加锁(进入同步块)");
		TABLE.put("monitor-exit", "解锁(退出同步块)");
		TABLE.put("packed-switch", "连续值的switch分支");
		TABLE.put("sparse-switch", "不连续值的switch分支");
		TABLE.put("cmp", "比较两个值");
		TABLE.put("add-", "加法");
		TABLE.put("sub-", "减法");
		TABLE.put("mul-", "乘法");
		TABLE.put("div-", "除法");
		TABLE.put("nop", "空操作");
		// A line starting with a label such as ":cond_0" matches here, and so does any other word
		// that begins with a colon.
		TABLE.put(":", "跳转标签");
		TABLE.put("#", "注释");
	}

	private JTextArea jtext_in;
	private JTextArea jtext_out;

	public SmaliTranslateFrame(){
		initTextArea();
		initToolBar();
		initSelf();
	}

	private void initSelf(){
		Dimension displaysize = Toolkit.getDefaultToolkit ().getScreenSize ();
		// Closing the window only hides it and leaves the frame and its text in place.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		// The frame is sized to two thirds of the screen width and four fifths of its height, then
		// centred. On 1920x1080 the size is 1280x864 and the position is (320, 108).
		this.setSize(displaysize.width / 3 * 2, displaysize.height / 5 * 4);
		this.setLocation((displaysize.width - this.getSize().width) / 2,
				(displaysize.height - this.getSize().height) / 2);
		this.setTitle("smali翻译");
	}

	private void initToolBar(){
		JToolBar jToolBar = new JToolBar();//顶端工具条
		JButton jbt = new JButton("翻译");
		jbt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The listener reads both text-area fields at click time, so initTextArea must
				// have run before any click.
				jtext_out.setText(translate(jtext_in.getText()));
				// Moves the caret to the start so a long result is shown from its first line.
				jtext_out.setCaretPosition(0);
			}
		});
		jToolBar.add(jbt);
		this.add(jToolBar, BorderLayout.NORTH);
	}

	private void initTextArea(){
		jtext_in = new JTextArea();
		jtext_out = new JTextArea();
		// The split pane's top half holds the input and its bottom half the output. Other code
		// that looks up the text areas in component order finds the input first.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scroll(jtext_in), scroll(jtext_out));
		split.setResizeWeight(0.5);
		this.add(split, BorderLayout.CENTER);
	}

	private JScrollPane scroll(JTextArea jtext){
		Font font=jtext.getFont();
		// Both areas get a 15-point font and a 10-pixel margin on every side.
		jtext.setFont(font.deriveFont(15f));
		jtext.setMargin(new Insets(10, 10, 10, 10));
		JScrollPane jScrollPane = new JScrollPane(jtext);
		jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return jScrollPane;
	}

	/**
	 * 逐行翻译：原行后面接上行首单词的解释，空行原样保留
	 */
	private String translate(String smali){
		// Empty or whitespace-only input returns a prompt and does no translation.
		if(smali.trim().isEmpty()){
			return "请先粘贴smali代码...";
		}
		StringBuilder builder = new StringBuilder();
		// String.split drops trailing empty strings, so blank lines at the end of the input
		// produce no output lines. Blank lines in the middle each still produce a "\n".
		for(String line : smali.split("\n")){
			String trim = line.trim();
			if(!trim.isEmpty()){
				String word = trim.split("\\s+")[0];
				// Output has the form "trimmed line    --> explanation". For example,
				// "move-result-object v1" ends with the move-result text.
				builder.append(trim).append("    --> ").append(explain(word));
			}
			builder.append("\n");
		}
		return builder.toString();
	}

	private String explain(String word){
		for(Map.Entry<String, String> entry : TABLE.entrySet()){
			if(word.startsWith(entry.getKey())){
				return entry.getValue();
			}
		}
		// The first word of the line is echoed back, for example "未知指令: foo".
		return "未知指令: " + word;
	}
}
