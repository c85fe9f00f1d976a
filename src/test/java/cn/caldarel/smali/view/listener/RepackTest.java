/*
 * Tests for the repackaging features. They cover regenerating Hello.smali from the API list, the
 * log and stack repack buttons (which must produce an APK that jarsigner verifies), the apktool
 * button, and public.xml id parsing. They also test InsertLogUtil directly on a hand-written smali
 * file. The repack helper drops a private copy of the sample, presses a button, waits for the
 * pane, then checks the signed APK and returns the rewritten SmsSender.smali for further checks.
 */
package cn.caldarel.smali.view.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.caldarel.smali.Gui;
import cn.caldarel.smali.Samples;
import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.util.CompileUtil;
import cn.caldarel.smali.util.InsertLogUtil;
import cn.caldarel.smali.util.PublicUtil;
import cn.caldarel.smali.view.MainFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * Hello.smali from api.ini, the two repackaging buttons, the
 * apktool button, and the resource ids read from a decoded sample.
 */
public class RepackTest {

	@Test
	public void updateHelloWritesPutKeyForEachApi() throws Exception {
		MainFrame frame = Samples.scanned();
		File hello = new File(AppSetting.IniDir_HelloSmali);
		// Deleting Hello.smali first means the assertions can only pass if the button wrote it
		// again.
		hello.delete();
		final JTextArea pane = Gui.first(frame, JTextArea.class);
		pane.setText("...");
		Gui.click(frame, "更新Hello.smali");
		// The "..." marker is replaced either by a message ending in completion or by an error, so
		// either way the wait ends.
		Gui.await(() -> pane.getText().contains("更新完成") || !pane.getText().contains("..."));
		String smali = new String(Files.readAllBytes(hello.toPath()), "UTF-8");
		assertTrue(smali.startsWith(".class public LHello;"));
		for (String key : new String[] { "SendTextMessage", "GetDeviceId", "OpenConnection", "RuntimeExec" }) {
			// One static put method per API key is expected, for example putSendTextMessage.
			assertTrue(key, smali.contains(".method public static put" + key + "()V"));
		}
	}

	@Test
	public void repackWithLogCallsAndSign() throws Exception {
		String smali = repack("log", "打包-日志", AppSetting.getResultDir_ApkToolLogDir("log.apk"), "putSendTextMessage");
		// Before the original sendTextMessage call, the log build inserts begin, the key's put
		// method, one put for each object argument, then print and end.
		assertTrue(smali.contains("invoke-static {}, LHello;->begin()V\n"
				+ "invoke-static {}, LHello;->putSendTextMessage()V\n"
				+ "invoke-static {v1}, LHello;->put(Ljava/lang/Object;)V\n"));
		assertTrue(smali.contains("invoke-static {}, LHello;->print()V\ninvoke-static {}, LHello;->end()V\n\n"
				+ "    invoke-virtual/range {v0 .. v5}, Landroid/telephony/SmsManager;->sendTextMessage"));
		// Hello.smali is expected inside the apktool output's smali folder so it gets compiled
		// into the APK.
		assertTrue(new File(AppSetting.getResultDir_ApkToolLogDir("log.apk"), "smali/Hello.smali").exists());
	}

	@Test
	public void repackWithStackDumpsAndSign() throws Exception {
		// a name with a space reaches apktool and jarsigner as one argument
		String smali = repack("my stack", "打包-调用栈", AppSetting.getResultDir_ApkToolStackDir("my stack.apk"), "dumpStack");
		assertTrue(smali.contains("invoke-static {}, Ljava/lang/Thread;->dumpStack()V\n"
				+ "    invoke-virtual/range {v0 .. v5}, Landroid/telephony/SmsManager;->sendTextMessage"));
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// occurrences. "x dumpStack y dumpStack" gives 3 pieces and therefore 2.
		assertEquals(2, smali.split("dumpStack", -1).length - 1);
	}

	@Test
	public void apktoolDecodesBesideSampleAndIntoValues() throws Exception {
		// The space in the name checks path handling. The decoded output is expected beside the
		// sample in "my_res_apk".
		File apk = Samples.copy("res/my res.apk");
		MainFrame frame = new MainFrame();
		Samples.drop(frame, apk);
		Samples.click(frame, "my res.apk", 1);
		Gui.click(frame, "apktool");
		File strings = new File(apk.getParentFile(), "my_res_apk/res/values/strings.xml");
		Gui.await(() -> strings.exists() && new File(apk.getParentFile(), "my_res_apk/apktool.yml").exists());

		ApkInfo info = new ApkInfo();
		info.setFileName(apk.getName());
		info.setFilePath(apk.getPath());
		// apkTool is called directly on a hand-built ApkInfo to produce the values result whose
		// public.xml is parsed below.
		CompileUtil.apkTool(info);
		File publicXml = new File(AppSetting.getResultDir_ValuesResult_PublicXml("my res.apk"));
		HashMap<String, String> ids = PublicUtil.parseXml(publicXml);
		Matcher m = Pattern.compile("type=\"string\" name=\"server\" id=\"0x([0-9a-f]+)\"")
				.matcher(new String(Files.readAllBytes(publicXml.toPath()), "UTF-8"));
		assertTrue(m.find());
		// parseXml is expected to hold ids as decimal text. For example, 0x7f0b0001 would be
		// stored as "2131427329".
		assertEquals(String.valueOf(Integer.parseInt(m.group(1), 16)), ids.get("server"));
		assertEquals(2, ids.size());
		frame.dispose();
	}

	@Test
	public void logCallsPassOnlyObjectArguments() throws Exception {
		File file = new File(new File(AppSetting.Root).getParentFile(), "samples/Calls.smali");
		file.getParentFile().mkdirs();
		// Static method a has p0 of type La/B; and p1 of type int[]. In the second call, the long
		// takes v1 and v2, so the String is in v3.
		Files.write(file.toPath(), Arrays.asList(".method public static a(La/B;[I)V", "    .locals 4",
				"    const-string v0, \"La/B;->c\"",
				"    invoke-static {}, La/B;->c()V",
				"    invoke-static {v0, v1, v2, v3}, La/B;->c(IJLjava/lang/String;)V",
				"    invoke-virtual/range {p0 .. p1}, La/B;->c([I)V", ".end method"));
		InsertLogUtil.insertSmali(file, Collections.singletonMap("C", "La/B;->c"));
		List<String> lines = Files.readAllLines(file.toPath());
		// the string constant is no call; the calls are logged with their object arguments alone
		assertEquals("    const-string v0, \"La/B;->c\"", lines.get(2));
		// Each of the three invoke lines gets its own begin call. The const-string, whose text
		// only looks like the key, gets none.
		assertEquals(3, Collections.frequency(lines, "invoke-static {}, LHello;->begin()V"));
		// Only v3 (the String) and p1 (the array argument) are logged. The int and long registers
		// are not logged, nor is the receiver p0 of the virtual call.
		assertEquals(Arrays.asList("invoke-static {v3}, LHello;->put(Ljava/lang/Object;)V",
				"invoke-static {p1}, LHello;->put(Ljava/lang/Object;)V"),
				lines.stream().filter(l -> l.contains("LHello;->put(")).collect(Collectors.toList()));
	}

	/** Drops a copy of the sample, presses the button, and checks the signed APK beside it. */
	private static String repack(String name, String button, String dir, String inDex) throws Exception {
		// Each repack works on a copy in a folder named after it. The signed output "signed_" +
		// name + ".apk" is expected in that same folder.
		File apk = Samples.copy(name + "/" + name + ".apk");
		MainFrame frame = new MainFrame();
		Samples.drop(frame, apk);
		Samples.click(frame, name + ".apk", 1);
		final JTextArea pane = Gui.first(frame, JTextArea.class);
		pane.setText("...");
		Gui.click(frame, button);
		// the pane ends with 完成, or holds the error's message alone
		Gui.await(() -> pane.getText().endsWith("完成") || !pane.getText().contains("..."));
		File signed = new File(apk.getParentFile(), "signed_" + name + ".apk");
		assertTrue(signed.exists());
		// The English locale makes jarsigner print "jar verified.", and merging stderr keeps every
		// message in the assertion output.
		Process verify = new ProcessBuilder("jarsigner", "-J-Duser.language=en", "-verify", signed.getPath()).redirectErrorStream(true).start();
		List<String> out = new java.util.ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(verify.getInputStream(), "UTF-8"))) {
			for (String line; (line = br.readLine()) != null;) {
				out.add(line);
			}
		}
		// The collected output is used as the assertion message, so a failed verification shows
		// jarsigner's own text.
		assertEquals(out.toString(), 0, verify.waitFor());
		assertTrue(out.toString(), out.contains("jar verified."));
		try (ZipFile zip = new ZipFile(signed)) {
			byte[] dex = new byte[(int) zip.getEntry("classes.dex").getSize()];
			new java.io.DataInputStream(zip.getInputStream(zip.getEntry("classes.dex"))).readFully(dex);
			// ISO-8859-1 maps each byte to one char, so the search for inDex runs over the raw dex
			// bytes.
			assertTrue(new String(dex, "ISO-8859-1").contains(inDex));
		}
		frame.dispose();
		// Returns the rewritten SmsSender.smali from the given apktool folder so callers can check
		// the inserted lines.
		return new String(Files.readAllBytes(new File(dir, "smali/cn/test/sample/SmsSender.smali").toPath()), "UTF-8");
	}
}
