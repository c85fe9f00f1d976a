/*
 * Reads an action configuration XML with a SAX parser and returns one Action per smalis element,
 * in document order. The handler's callbacks share the current element name and the current
 * Action. startElement opens an Action with its level, its title and an empty map. characters adds
 * text found in smali elements as map keys with empty lists, and endElement appends the finished
 * Action.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.model.Action;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析动作配置文件
 */
public class ActionUtil {
	
	/**
	 * 解析动作配置文件
	 * @param file
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static List<Action> parseXml(File file) throws ParserConfigurationException, SAXException,
			IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		ActionHandler handler = new ActionHandler();
		parser.parse(file, handler);
		return handler.getList();
	}

	/**
	 * 解析类
	 * 
	 */
	private static final class ActionHandler extends DefaultHandler {

		private List<Action> list = null;// action列表

		private Action action;// action实体类

		private String tagname;// 标签名称

		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<Action>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attr) throws SAXException {
			tagname = name;
			if ("smalis".equals(name)) {
				action = new Action();
				// A missing or non-numeric level attribute makes parseInt throw
				// NumberFormatException, which ends the whole parse.
				action.setLevel(Integer.parseInt(attr.getValue("level")));
				action.setTitle(attr.getValue("title"));
				action.setMap(new HashMap<String, ArrayList<String>>());
			}
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// The text is stored untrimmed as a key, and a repeated key replaces its earlier empty
			// list.
			if ("smali".equals(tagname)) {
				action.getMap().put(
						new String(ch, start, length),
						new ArrayList<String>());
			}
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("smalis".equals(name)) {
				list.add(action);
			}
			// Clearing the name stops whitespace after a closing smali tag from being taken as a
			// key.
			tagname = null;
		}

		public List<Action> getList() {
			return list;
		}

	}

}
