package cn.caldarel.smali;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.util.FileUtil;
import cn.caldarel.smali.view.MainFrame;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import javax.swing.JList;
import javax.swing.JTextArea;

/**
 * The sample APK made for the tests (smali calling the action.xml keys, a launcher activity, a
 * service, a boot receiver, nested files, a v1 signature), dropped on the main window as its drop
 * listener hands files on, and scanned once for every test class that needs it.
 */
public class Samples {

	private static MainFrame frame;
	private static File apk;

	static {
		// a sample already listed from an earlier run is not scanned again
		FileUtil.deleteFiles(AppSetting.getResultDir());
	}

	/** The sample copied to a folder of its own, as a user's file would lie. */
	public static File copy(String name) throws Exception {
		File dir = new File(AppSetting.Root).getParentFile();
		File file = new File(new File(dir, "samples"), name);
		file.getParentFile().mkdirs();
		try (InputStream in = Samples.class.getResourceAsStream("/sample.apk")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/** The main window with sample.apk dropped on it and its scan finished. */
	public static synchronized MainFrame scanned() throws Exception {
		if (frame == null) {
			apk = copy("sample.apk");
			frame = new MainFrame();
			drop(frame, apk);
		}
		return frame;
	}

	/** After everything was deleted: the next caller scans again. */
	public static synchronized void reset() {
		frame.dispose();
		frame = null;
	}

	public static File apk() {
		return apk;
	}

	public static void drop(MainFrame frame, File file) throws Exception {
		final JTextArea pane = Gui.first(frame, JTextArea.class);
		for (File f : frame.getDropAllFile(Collections.singletonList(file))) {
			frame.dropDone(f);
		}
		Gui.await(() -> pane.getText().contains("任务完成"));
	}

	/** Selects the sample in the left list and clicks it as a user would. */
	public static void click(MainFrame frame, String name, int clicks) {
		click(frame, name, clicks, 0, MouseEvent.BUTTON1);
	}

	public static void click(MainFrame frame, String name, int clicks, int modifiers, int button) {
		JList list = left(frame);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			if (name.equals(((ApkInfo) list.getModel().getElementAt(i)).getFileName())) {
				list.setSelectedIndex(i);
				java.awt.Point p = list.indexToLocation(i);
				list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, modifiers, p.x + 1, p.y + 1, clicks, false, button));
				return;
			}
		}
		throw new AssertionError("no sample " + name);
	}

	public static JList left(MainFrame frame) {
		return Gui.all(frame, JList.class).get(0);
	}
}
