/*
 * GUI tests for three features opened from MainFrame's buttons: the notes window, the smali
 * translator and the report pane's string filter. Each test finds components by type and label
 * through Gui, triggers them as a user would, and polls with Gui.await where the result may arrive
 * later. Each test disposes the windows it opened.
 */
package cn.caldarel.smali.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.caldarel.smali.Gui;
import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.TreeInfo;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The notes window, the smali translator and the pane's string filter, each
 * reached from the main window's buttons.
 */
public class NotesAndTranslateTest {

	@Test
	public void notesShowSaveAndSearch() throws Exception {
		MainFrame main = new MainFrame();
		Gui.click(main, "病毒行为笔记");
		// Returns the newest visible KnowledgeFrame, which is the one the button has just opened.
		final KnowledgeFrame notes = Gui.frame(KnowledgeFrame.class);
		final JTextArea text = Gui.first(notes, JTextArea.class);
		JTree tree = Gui.first(notes, JTree.class);

		// a click on a note shows it
		DefaultMutableTreeNode note = find(tree, "开机启动.txt");
		tree.setSelectionPath(new TreePath(note.getPath()));
		// The synthetic click carries no tree path, so the selection set beforehand decides which
		// note is shown.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		Gui.await(() -> text.getText().contains("BOOT_COMPLETED"));

		// 保存文件 writes the pane back to the note
		File file = new File(((TreeInfo) note.getUserObject()).getPath());
		// Text appended in the pane is expected to reach the note's file on disk after saving.
		text.append("补充：可疑\n");
		Gui.click(notes, "保存文件");
		Gui.await(() -> new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("补充：可疑"));

		// 搜索全文 lists every line holding the word, as category number.file --> line
		JTextField field = Gui.first(notes, JTextField.class);
		field.setText("android.permission.RECEIVE_");
		Gui.click(notes, "搜索全文");
		Gui.await(() -> text.getText().contains("-->"));
		assertTrue(text.getText().contains("03.开机启动.txt --> 权限：android.permission.RECEIVE_BOOT_COMPLETED"));
		assertTrue(text.getText().contains("01.拦截短信.txt --> 权限：android.permission.RECEIVE_SMS"));
		// Exactly two matching lines are expected, one from each note whose text holds the
		// keyword.
		assertEquals(2, text.getText().split("\n").length);
		// the pane holds the search result now, not the note: 保存文件 leaves the note as it was
		byte[] saved = Files.readAllBytes(file.toPath());
		Gui.click(notes, "保存文件");
		// Gives any save triggered by the click time to finish before the file is compared with
		// its earlier bytes.
		Thread.sleep(500);
		assertEquals(new String(saved, StandardCharsets.UTF_8), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// A keyword of spaces only is rejected at once with a message, so no await is needed.
		field.setText("  ");
		Gui.click(notes, "搜索全文");
		assertEquals("关键字不能为空...", text.getText());
		assertTrue(new File(AppSetting.KnowledgeDir).isDirectory());
		notes.dispose();
		main.dispose();
	}

	@Test
	public void translateExplainsEachLine() throws Exception {
		MainFrame main = new MainFrame();
		Gui.click(main, "smali翻译");
		SmaliTranslateFrame frame = Gui.frame(SmaliTranslateFrame.class);
		// Component order follows the split pane, so index 0 is the input area and index 1 the
		// output area.
		JTextArea in = Gui.all(frame, JTextArea.class).get(0);
		JTextArea out = Gui.all(frame, JTextArea.class).get(1);

		// Eight input lines, with the third left blank. Traced through the table,
		// "move-result-object" stops at "move-result" and "if-eqz" at "if-". "foo" matches
		// nothing.
		in.setText(".method public onReceive(Landroid/content/Context;Landroid/content/Intent;)V\n"
				+ "    .locals 2\n\n"
				+ "    const-string v0, \"http://a.b\"\n"
				+ "    invoke-static {v0}, La/B;->c(Ljava/lang/String;)V\n"
				+ "    move-result-object v1\n"
				+ "    if-eqz v1, :cond_0\n"
				+ "    foo v1\n");
		Gui.click(frame, "翻译");
		String[] lines = out.getText().split("\n");
		assertEquals(8, lines.length);
		assertTrue(lines[0].endsWith("定义方法"));
		assertTrue(lines[1].endsWith("方法内局部寄存器的个数"));
		assertEquals("", lines[2]);
		assertTrue(lines[3].endsWith("把字符串常量放入寄存器"));
		assertTrue(lines[4].endsWith("调用静态方法"));
		assertTrue(lines[5].endsWith("把上一次方法调用的返回值存入寄存器"));
		assertTrue(lines[6].endsWith("条件跳转"));
		assertTrue(lines[7].endsWith("未知指令: foo"));

		// Input of only whitespace gives the prompt instead of a translation.
		in.setText(" \n");
		Gui.click(frame, "翻译");
		assertEquals("请先粘贴smali代码...", out.getText());
		frame.dispose();
		main.dispose();
	}

	@Test
	public void filterKeepsLinesHoldingText() {
		MainFrame main = new MainFrame();
		JTextArea pane = Gui.first(main, JTextArea.class);
		pane.setText("包名：a.b\n服务1: a.b.S\n接收器1\nname  : a.b.R\n");
		// Surrounding spaces in the field do not count. Only lines containing "a.b." survive, so
		// "包名：a.b", which has no trailing dot, and "接收器1" are dropped.
		Gui.first(main, JTextField.class).setText(" a.b. ");
		Gui.click(main, "过滤字符串");
		assertEquals("服务1: a.b.S\nname  : a.b.R\n", pane.getText());
		main.dispose();
	}

	private static DefaultMutableTreeNode find(JTree tree, String name) {
		// Nodes are matched by their user object's text, which for a TreeInfo is its name.
		Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			if (name.equals(String.valueOf(node.getUserObject()))) {
				return node;
			}
		}
		throw new AssertionError("no note " + name);
	}
}
