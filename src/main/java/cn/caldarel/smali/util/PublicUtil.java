/*
 * Reads a public resource listing and maps the name of each string resource to its id written in
 * decimal. PublicHandler collects name-to-id pairs from public elements whose type is "string".
 * parseXml parses the file with external entities turned off, then changeId rewrites each id in
 * place.
 */
package cn.caldarel.smali.util;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PublicUtil {

	private static final class PublicHandler extends DefaultHandler {
		private HashMap<String, String> map = null;

		@Override
		public void startDocument() throws SAXException {
			map = new HashMap<String, String>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attr) throws SAXException {
			if ("public".equals(name) && "string".equals(attr.getValue("type"))) {
				// If a name appears twice, the later id replaces the earlier one.
				map.put(attr.getValue("name"), attr.getValue("id"));
			}
		}

		public HashMap<String, String> getMap() {
			return map;
		}
	}

	private static void changeId(HashMap<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			String name = entry.getKey();
			String id = entry.getValue();
			// Drops the first two characters, the "0x" prefix, and parses the rest as base 16:
			// "0x7f0b0001" becomes 2131427329. An id above 0x7fffffff makes parseInt throw
			// NumberFormatException.
			id = id.substring(2);
			int id_ten = Integer.parseInt(id,16);
			// Putting a new value for a key that is already present is not a structural change, so
			// it is allowed while the entry set is being iterated.
			map.put(name, id_ten+"");
		}
	}

	public static HashMap<String, String> parseXml(File file) throws ParserConfigurationException, SAXException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		PublicHandler handler = new PublicHandler();
		parser.parse(file, handler);
		HashMap<String, String> map = handler.getMap();
		changeId(map);
		return map;
	}

}
