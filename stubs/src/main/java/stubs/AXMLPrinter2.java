/*
 * Stand-in for AXMLPrinter2.jar, run as  java -jar AXMLPrinter2.jar BINARY_XML
 * It prints Android's binary XML as text XML (android: prefix) on standard output, handing on to
 * the served decoder (net.dongliu:apk-parser). Arguments after the file are ignored: the caller
 * reads the output itself.
 */
package stubs;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.dongliu.apk.parser.parser.BinaryXmlParser;
import net.dongliu.apk.parser.parser.XmlTranslator;
import net.dongliu.apk.parser.struct.resource.ResourceTable;

public class AXMLPrinter2 {
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: AXMLPrinter2 BINARY_XML");
			System.exit(2);
		}
		ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(Paths.get(args[0])));
		BinaryXmlParser parser = new BinaryXmlParser(buffer, new ResourceTable());
		XmlTranslator translator = new XmlTranslator();
		parser.setXmlStreamer(translator);
		parser.parse();
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		out.println(translator.getXml());
	}
}
