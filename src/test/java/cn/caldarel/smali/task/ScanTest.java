/*
 * End-to-end tests that drive MainFrame the way a user would. Samples.scanned shares one scanned
 * window between tests. Other tests drop their own copies into separate folders so they can change
 * or delete them without touching the shared sample. After a drop each test clicks the list entry
 * and checks the report in the first text area. dex2jar output is polled through awaitJar, because
 * the scan finishes before it does.
 */
package cn.caldarel.smali.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.caldarel.smali.Gui;
import cn.caldarel.smali.Samples;
import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.view.MainFrame;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Dropping an APK or a DEX, the report on a click, the list after a restart, the delete menu and
 * button, and the jar viewer.
 */
public class ScanTest {

	@Test
	public void droppedApkGivesFullReport() throws Exception {
		// On its first call this drops sample.apk and waits for "任务完成". Later calls reuse that
		// frame without scanning again.
		MainFrame frame = Samples.scanned();
		JTextArea pane = Gui.first(frame, JTextArea.class);
		Samples.click(frame, "sample.apk", 1);
		String report = pane.getText();
		// The two counts match exact entry names at the archive root, which is how
		// ZipUtil.unZipFiles counts them.
		assertTrue(report.startsWith("包名：cn.test.sample\n是否有图标：有\n主界面：cn.test.sample.MainActivity\n"
				+ "classes.dex: 1\nAndroidManifest.xml: 1\n"));
		assertTrue(report.contains("证书所有者:  CN=SmaliTool Test, OU=Test, O=Caldarel, C=CN\n"));
		// The expected hash comes from the independent sha1 helper below, which uses the same
		// lowercase hex format.
		assertTrue(report.contains("文件SHA1: " + sha1(Samples.apk())));
		// Nested native libraries, APKs, jars and dex files are listed by their paths from the
		// archive root, grouped by kind.
		assertTrue(report.contains("so文件：\n/lib/armeabi/libnative.so\napk文件：\n/assets/payload.apk\n"
				+ "jar文件：\n/assets/plugin.jar\ndex文件：\n/res/raw/code.dex\n"));
		assertTrue(report.contains("权限名称列表：\nandroid.permission.SEND_SMS    发送短信\n"));
		assertTrue(report.contains("\ncn.test.sample.permission.OWN\n"));
		assertTrue(report.contains("包含1个服务：\n服务1: cn.test.sample.SmsService\n"));
		assertTrue(report.contains("name  : cn.test.sample.BootReceiver\naction: android.intent.action.BOOT_COMPLETED\n"
				+ "action: android.provider.Telephony.SMS_RECEIVED\n"));
		// A suspicious-behaviour entry names the API, then "<<<", then the smali method that calls
		// it.
		assertTrue(report.contains("可疑行为:发送短信(优先级:1): \nLandroid/telephony/SmsManager;->sendTextMessage"
				+ " <<< Lcn/test/sample/SmsSender;->send(Landroid/content/Context;)V\n"));
		// A URL line has the form URL, tab, "---", tab, then the path of the smali file that holds
		// it.
		assertTrue(report.contains("http://evil.example.com/upload\t---\t/cn/test/sample/Worker.smali\n"));
		assertTrue(new File(AppSetting.getResultDir_DataDir_SmaliObjDat("sample.apk")).length() > 0);
		awaitJar("sample.apk");
	}

	@Test
	public void droppedDexGivesDexReport() throws Exception {
		// The sample is copied into a "dex" folder and its classes.dex is extracted beside it, so
		// the file dropped is a bare dex, not an APK.
		File dex = new File(Samples.copy("dex/sample.apk").getParentFile(), "classes.dex");
		try (ZipFile zip = new ZipFile(new File(dex.getParentFile(), "sample.apk"));
				InputStream in = zip.getInputStream(zip.getEntry("classes.dex"))) {
			Files.copy(in, dex.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		MainFrame frame = new MainFrame();
		Samples.drop(frame, dex);
		Samples.click(frame, "classes.dex", 1);
		String report = Gui.first(frame, JTextArea.class).getText();
		// A dex report has no manifest part and starts directly with the behaviour list.
		assertTrue(report.startsWith("smali包含以下可疑行为：\n"));
		assertTrue(report.contains("Ljava/lang/Runtime;->exec <<< Lcn/test/sample/MainActivity;->onCreate(Landroid/os/Bundle;)V\n"));
		assertTrue(report.contains("http://googleads.g.doubleclick.net/ad\t---\t/com/google/ads/AdView.smali\n"));
		awaitJar("classes.dex");
		frame.dispose();
	}

	@Test
	public void restartListsScannedSamples() throws Exception {
		Samples.scanned();
		// A fresh frame rebuilds its list from the result folder on disk. After the restart the
		// sample is listed under the name "sample_apk".
		MainFrame again = new MainFrame();
		JList list = Samples.left(again);
		Samples.click(again, "sample_apk", 1);
		assertTrue(Gui.first(again, JTextArea.class).getText().startsWith("包名：cn.test.sample\n"));
		assertTrue(list.getModel().getSize() >= 1);
		again.dispose();
	}

	@Test
	public void jdGuiOpensTheSampleJar() throws Exception {
		MainFrame frame = Samples.scanned();
		awaitJar("sample.apk");
		Samples.click(frame, "sample.apk", 1);
		Gui.click(frame, "打开JdGui");
		File source = new File(AppSetting.getResultDir_UnzipDir("sample.apk"), "classes_dex2jar_src/cn/test/sample/SmsSender.java");
		Gui.await(() -> source.exists() && new String(Files.readAllBytes(source.toPath()), "UTF-8").contains("sendTextMessage"));
	}

	@Test
	public void deleteRemovesSampleThenAll() throws Exception {
		// A separate copy in its own folder is used, so deleting it leaves the shared sample's
		// results alone.
		File apk = Samples.copy("gone/gone.apk");
		MainFrame frame = new MainFrame();
		// The frame is made visible so the popup menu can show; menuItem only accepts a showing
		// item.
		frame.setVisible(true);
		Samples.drop(frame, apk);
		awaitJar("gone.apk");
		JList list = Samples.left(frame);
		int size = list.getModel().getSize();
		// A right click with the BUTTON3 modifier opens the list's context menu on the entry.
		Samples.click(frame, "gone.apk", 1, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
		menuItem(frame, "删除").doClick();
		assertEquals(size - 1, list.getModel().getSize());
		assertFalse(new File(AppSetting.getResultDir_UnzipDir("gone.apk")).exists());
		assertFalse(new File(AppSetting.getResultDir_SmaliDir("gone.apk")).exists());
		// Deleting one sample removes its unzip folder, its smali folder and its data folder,
		// where the dot becomes an underscore: "gone_apk".
		assertFalse(new File(AppSetting.ResultDir_DataDir, "gone_apk").exists());

		final JTextArea pane = Gui.first(frame, JTextArea.class);
		Gui.click(frame, "删除全部");
		// Delete-all finishes in the background and reports "删除完成" in the pane.
		Gui.await(() -> pane.getText().contains("删除完成"));
		assertEquals(0, list.getModel().getSize());
		assertFalse(new File(AppSetting.Root, "result").exists());
		// The shared scan data is gone, so the shared frame is dropped and the next
		// Samples.scanned call scans again.
		Samples.reset();
		frame.dispose();
	}

	private static JMenuItem menuItem(MainFrame frame, String label) {
		// Every window is searched, since a popup menu can live in a window of its own rather than
		// in the frame.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			for (JMenuItem item : Gui.all(w, JMenuItem.class)) {
				if (label.equals(item.getText()) && item.isShowing()) {
					return item;
				}
			}
		}
		throw new AssertionError("no menu " + label);
	}

	/** dex2jar runs on its own and the scan does not wait for it. */
	private static void awaitJar(String name) throws Exception {
		File jar = new File(AppSetting.getResultDir_UnzipDir_ClassesDex2Jar(name));
		// Opening the jar fails or finds no entry while dex2jar is still writing, so errors count
		// as not done. Gui.await gives up after 120 seconds.
		Gui.await(() -> {
			try (ZipFile zip = new ZipFile(jar)) {
				return zip.getEntry("cn/test/sample/SmsSender.class") != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static String sha1(File file) throws Exception {
		StringBuilder hex = new StringBuilder();
		// The whole file is read at once and hashed, giving lowercase hex like
		// HashUtil.getFileSha1.
		for (byte b : java.security.MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
