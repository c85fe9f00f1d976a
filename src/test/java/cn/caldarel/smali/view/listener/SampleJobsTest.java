/*
 * Drives the main window through its buttons and checks the text in its first text area and the
 * result files written for the sample. The first five tests take a frame from Samples.scanned(),
 * select "sample.apk", then click; jobs that finish later are waited on with Gui.await until the
 * pane or file shows their output. The last test uses a new frame with nothing selected and checks
 * that the pane text stays unchanged. Opened paths are detected through a log file named by the
 * OPENED_LOG environment variable, which awaitOpened deletes after each match.
 */
package cn.caldarel.smali.view.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.caldarel.smali.Gui;
import cn.caldarel.smali.Samples;
import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.view.MainFrame;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The ad filter, auto analysis, call chains, string search and the openers, on the scanned sample
 * through the main window's buttons, and the buttons that need a sample with none selected.
 */
public class SampleJobsTest {

	private static final String SEND = "Lcn/test/sample/SmsSender;->send(Landroid/content/Context;)V";
	/**
	 * The chain ends with " >>>> " so that appending a sink and " >>>> \n" rebuilds one whole
	 * chain line, e.g. BOOT_CHAIN + "Landroid/telephony/SmsManager;->sendTextMessage >>>> \n".
	 */
	private static final String BOOT_CHAIN = "Lcn/test/sample/BootReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V"
			+ " >>>> " + SEND + " >>>> ";
	private static final String THREAD_CHAIN = "Lcn/test/sample/SmsService;->onStartCommand(Landroid/content/Intent;II)I"
			+ " >>>> Lcn/test/sample/Worker;->start()V >>>> Lcn/test/sample/Worker;->run()V >>>> " + SEND + " >>>> ";

	@Test
	public void adFilterDropsAdLines() throws Exception {
		MainFrame frame = Samples.scanned();
		Samples.click(frame, "sample.apk", 1);
		Gui.click(frame, "广告过滤");
		String text = pane(frame).getText();
		assertTrue(text.startsWith("过滤掉的广告包有:\nLcom/google/ads ------- Google AdMob(https://admob.google.com)\n---"));
		// With limit -1 the split keeps trailing empty pieces, so the piece count minus one is the
		// number of occurrences; exactly one means the prefix appears only in the header line.
		assertEquals(1, text.split("Lcom/google/ads", -1).length - 1);
		assertTrue(text.contains("Ljava/net/URL;->openConnection <<< Lcn/test/sample/Worker;->run()V\n"));
		assertTrue(text.contains("包名：cn.test.sample\n"));
		assertTrue(new File(AppSetting.getResultDir_DataDir_FilterResultTxt("sample.apk")).exists());
	}

	@Test
	public void autoAnalysisGroupsBootChainsByAction() throws Exception {
		MainFrame frame = Samples.scanned();
		Samples.click(frame, "sample.apk", 1);
		Gui.click(frame, "自动分析");
		File result = new File(AppSetting.getResultDir_DataDir_AutoAnalysisResultTxt("sample.apk"));
		final JTextArea pane = pane(frame);
		// The analysis finishes after the click returns, so this waits for both the pane heading
		// and a non-empty result file before the file is read.
		Gui.await(() -> pane.getText().startsWith("可疑自启动行为:") && result.exists() && result.length() > 0);
		String text = new String(Files.readAllBytes(result.toPath()), "UTF-8");
		String sms = group(text, "发送短信");
		assertTrue(sms.contains(BOOT_CHAIN + "Landroid/telephony/SmsManager;->sendTextMessage >>>> \n"));
		assertTrue(sms.contains(THREAD_CHAIN + "Landroid/telephony/SmsManager;->sendTextMessage >>>> \n"));
		assertTrue(group(text, "读取手机标识").contains(BOOT_CHAIN + "Landroid/telephony/TelephonyManager;->getDeviceId >>>> \n"));
		// the shell command runs only from an activity, which does not start by itself
		assertFalse(text.contains("执行shell命令"));
	}

	@Test
	public void callChainSearchReachesTypedMethod() throws Exception {
		MainFrame frame = Samples.scanned();
		Samples.click(frame, "sample.apk", 1);
		Gui.first(frame, JComboBox.class).setSelectedItem("调用关系查询");
		Gui.first(frame, JTextField.class).setText("Landroid/telephony/SmsManager;->sendTextMessage");
		Gui.click(frame, "开始查询");
		final JTextArea pane = pane(frame);
		// The pane starts with the timing line only once the query has finished.
		Gui.await(() -> pane.getText().startsWith("模糊查询耗时："));
		String text = pane.getText();
		assertTrue(text.contains("\n" + BOOT_CHAIN + "Landroid/telephony/SmsManager;->sendTextMessage >>>> \n"));
		assertTrue(text.contains("\n" + THREAD_CHAIN + "Landroid/telephony/SmsManager;->sendTextMessage >>>> \n"));
	}

	@Test
	public void stringSearchListsFilesAndLines() throws Exception {
		MainFrame frame = Samples.scanned();
		Samples.click(frame, "sample.apk", 1);
		Gui.first(frame, JComboBox.class).setSelectedItem("搜索字符串");
		Gui.first(frame, JTextField.class).setText("http://");
		Gui.click(frame, "开始查询");
		String[] lines = pane(frame).getText().split("\n");
		assertEquals("http://(该字符串被以下文件引用)", lines[0]);
		// Four lines: the heading plus three file references.
		assertEquals(4, lines.length);
		File worker = new File(AppSetting.getResultDir_SmaliDir("sample.apk"), "cn/test/sample/Worker.smali");
		// indexOf is zero-based, so adding one gives the line number shown before "行"; if the line
		// were absent the expected number would be 0.
		int line = Files.readAllLines(worker.toPath()).indexOf("    const-string v1, \"http://evil.example.com/upload\"") + 1;
		assertTrue(String.join("\n", lines).contains("/cn/test/sample/Worker.smali : " + line + "行"));
		assertTrue(String.join("\n", lines).contains("/com/google/ads/AdView.smali : "));
	}

	@Test
	public void openersOpenSmaliAndFolders() throws Exception {
		MainFrame frame = Samples.scanned();
		Samples.click(frame, "sample.apk", 1);
		String smali = new File(AppSetting.getResultDir_SmaliDir("sample.apk"), "cn/test/sample/Worker.smali").getPath();
		// The dotted name, the type descriptor and the slash path must each resolve to the same
		// smali file.
		for (String typed : new String[] { "cn.test.sample.Worker", "Lcn/test/sample/Worker;", "cn/test/sample/Worker" }) {
			Gui.first(frame, JTextField.class).setText(typed);
			Gui.click(frame, "打开Smali");
			awaitOpened(smali);
		}

		// The second list; a click event with click count 2 on row 0 opens the settings folder,
		// and on row 2 the unzipped lib folder.
		JList right = Gui.all(frame, JList.class).get(1);
		right.setSelectedIndex(0);
		right.dispatchEvent(new MouseEvent(right, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		awaitOpened(AppSetting.IniDir);
		right.setSelectedIndex(2);
		right.dispatchEvent(new MouseEvent(right, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
		awaitOpened(AppSetting.getResultDir_UnzipDir_Lib("sample.apk"));
	}

	@Test
	public void sampleButtonsNeedASelectedSample() throws Exception {
		MainFrame frame = new MainFrame();
		JTextArea pane = pane(frame);
		pane.setText("...");
		for (String button : new String[] { "自动分析", "打包-日志", "打包-调用栈", "apktool" }) {
			Gui.click(frame, button);
		}
		// Nothing is expected to change, so there is no condition to await; a fixed pause gives
		// any stray job time to write.
		Thread.sleep(1000);
		assertEquals("...", pane.getText());
		frame.dispose();
	}

	private static void awaitOpened(String path) throws Exception {
		File log = new File(System.getenv("OPENED_LOG"));
		Gui.await(() -> log.exists() && Files.readAllLines(log.toPath()).contains(path));
		// Deleting the log keeps the next open check from matching an earlier entry.
		log.delete();
	}

	private static JTextArea pane(MainFrame frame) {
		return Gui.first(frame, JTextArea.class);
	}

	/** The chains listed under one action title. */
	private static String group(String text, String title) {
		// The group runs from ": title\n" to the next "\n可疑行为" heading, keeping its newline via
		// end + 1, or to the end of the text when no heading follows.
		int start = text.indexOf(": " + title + "\n");
		assertTrue(title, start >= 0);
		int end = text.indexOf("\n可疑行为", start);
		return text.substring(start, end < 0 ? text.length() : end + 1);
	}
}
