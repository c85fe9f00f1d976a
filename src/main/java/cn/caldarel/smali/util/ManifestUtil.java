/*
 * Converts an APK's binary manifest into text and reads package details from it. parseManifestXML
 * runs the AXMLPrinter2 jar in a separate java process on the unzipped manifest and copies what it
 * prints into a UTF-8 file in the data directory. getPackageInfo parses a text manifest with SAX,
 * with external entities turned off. ManifestParser fills one PackageInfo with the package name,
 * permissions, services, each receiver with its action names, the main activity and whether a
 * launcher category appears.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.ApkInfo;
import cn.caldarel.smali.model.PackageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ManifestUtil {

	public static void parseManifestXML(ApkInfo apkInfo) throws IOException,
			InterruptedException {
		String[] cmd = { "java", "-jar", AppSetting.ToolDir_AXMLPrinter2,
				AppSetting.getResultDir_UnzipDir_AndroidManifestXml(apkInfo.getFileName()) };
		Process process = Runtime.getRuntime().exec(cmd);
		File dataXML = new File(AppSetting.getResultDir_DataDir_AndroidManifestXml(apkInfo.getFileName()));
		if (!dataXML.exists())dataXML.createNewFile();
		// The child's standard output is drained before waitFor, because a child process can block
		// once its output pipe is full.
		try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(dataXML), "utf-8");
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line = null;
			while ((line = br.readLine()) != null) {
				osw.write(line);
				// Every copied line ends in CRLF, whatever line endings the tool printed.
				osw.write("\r\n");
			}
			osw.flush();
		}
		process.waitFor(); // 等待执行结束
	}

	public static PackageInfo getPackageInfo(File file)
			throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		ManifestParser handler = new ManifestParser();
		parser.parse(file, handler);
		return handler.getPackageInfo();
	}

	/**
	 * type marks the most recent component element (1 activity or activity-alias, 0 service,
	 * 2 receiver), so that nested action tags are attributed to it.
	 */
	private static class ManifestParser extends DefaultHandler {

		private PackageInfo packageInfo;
		private String main_activity;
		private String receiver;
		private int type;

		public PackageInfo getPackageInfo() {
			return packageInfo;
		}

		@Override
		public void startDocument() throws SAXException {
			// Each parse starts with a new PackageInfo and empty collections, so one handler does
			// not carry results from an earlier document.
			packageInfo = new PackageInfo();
			packageInfo.setHasLauch(false);
			packageInfo.setPermissions(new ArrayList<String>());
			packageInfo.setServices(new ArrayList<String>());
			packageInfo.setReceivers(new HashMap<String, ArrayList<String>>());
		}

		/**
		 * Reads the component name from android:name, or from ns0:name if the first is absent. A
		 * name that starts with "." is taken as relative to the package: ".Main" in package
		 * "com.example" becomes "com.example.Main". This relies on the manifest element having set
		 * the package name first.
		 */
		private String getValue(Attributes attributes) {
			String value = attributes.getValue("android:name");
			if (value == null) {
				value = attributes.getValue("ns0:name");
			}
			if (value.startsWith("."))
				value = packageInfo.getPackageName() + value;
			return value;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("manifest".equals(qName)) {
				this.packageInfo.setPackageName(attributes.getValue("package"));
			} else if ("uses-permission".equals(qName)) {
				packageInfo.getPermissions().add(getValue(attributes));
			} else if ("activity".equals(qName)
					|| "android:activity".equals(qName) || "activity-alias".equals(qName)) {
				// The activity is only remembered here. It becomes the main activity when a MAIN
				// action follows it while type is still 1.
				main_activity = getValue(attributes);
				type = 1;
			} else if ("service".equals(qName) || "android:service".equals(qName)) {
				packageInfo.getServices().add(getValue(attributes));
				type = 0;
			} else if ("receiver".equals(qName) || "android:receiver".equals(qName)) {
				receiver = getValue(attributes);
				// Each receiver starts with an empty action list, which the action branch fills. A
				// second receiver with the same name replaces the earlier list.
				packageInfo.getReceivers().put(receiver, new ArrayList<String>());
				type = 2;
			} else if ("action".equals(qName) || "android:action".equals(qName)) {
				if (type == 1) {
					// If more than one activity declares MAIN, the last one in the document wins.
					if ("android.intent.action.MAIN".equals(getValue(attributes))) {
						packageInfo.setMain_activity(main_activity);
					}
				} else if (type == 2) {
					packageInfo.getReceivers().get(receiver).add(getValue(attributes));
				}
			} else if ("category".equals(qName) || "android:category".equals(qName)) {
				// Any LAUNCHER category sets the flag, whatever component it belongs to.
				if ("android.intent.category.LAUNCHER".equals(getValue(attributes)))
					packageInfo.setHasLauch(true);
			}
		}

	}

}
