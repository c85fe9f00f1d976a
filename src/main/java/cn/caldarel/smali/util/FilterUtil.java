/*
 * Removes from a text file every line that contains the value of an enabled ad entry from an XML
 * config. It then writes a report listing the matched ads and the remaining lines. The SAX handler
 * collects an Ad only from ad elements whose boolean attribute is exactly "true". beginFilter then
 * matches each line against every Ad by case-sensitive substring.
 */
package cn.caldarel.smali.util;

import cn.caldarel.smali.main.AppSetting;
import cn.caldarel.smali.model.Ad;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 过滤广告工具
 */
public class FilterUtil {
	
	/**
	 * 过滤广告
	 * @param filepath 原始文件
	 * @param xmlPath 配置文件
	 * @param resultPath	结果文件
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public static void beginFilter(String filepath,String xmlPath,String resultPath) throws ParserConfigurationException, SAXException, IOException {
		// 已过滤广告记录
		List<Ad> hasFiltered = new ArrayList<Ad>();
		List<String> list = FileUtil.readFile(new File(filepath));
		List<Ad> adList = parseXml(new File(xmlPath));
		List<String> resultList = new ArrayList<String>();
		// Removals go to this copy so the list being iterated is never changed.
		resultList.addAll(list);
		for (String str : list) {
			for (Ad ad : adList) {
				if (str.contains(ad.getValue())) {
					// Each ad is recorded once, in the order of its first matching line.
					if(!hasFiltered.contains(ad)){
						hasFiltered.add(ad);
					}
					// remove drops only the first equal line, but every copy of a repeated line
					// gets its own outer pass, so all copies are removed.
					resultList.remove(str);
				}
			}
		}
		writeFile(new File(resultPath), hasFiltered, resultList);
	}

	/**
	 * 写入txt文件
	 * 
	 * @param file
	 * @param adList 广告列表
	 * @param list 其他列表
	 * @throws FileNotFoundException
	 */
	private static void writeFile(File file,List<Ad> adList, List<String> list)
			throws FileNotFoundException {

		// mkdir creates only the immediate parent; if a higher folder is also missing, PrintWriter
		// throws FileNotFoundException.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}
		PrintWriter pw = new PrintWriter(file);
		// With no matches, the header and divider are left out and only the lines are written.
		if(adList.size()>0){// 过滤出有广告
			pw.println("过滤掉的广告包有:");
			for(Ad ad : adList){
				pw.println(ad.getValue()+" ------- "+ad.getCompany()+"("+ad.getUrl()+")");
			}
			pw.println(AppSetting.divideStr);
		}
		for (String string : list) {
			pw.println(string);
		}
		pw.close();
	}

	/**
	 * 解析广告配置文件
	 * @param file
	 * @return 广告列表
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	private static List<Ad> parseXml(File file) throws ParserConfigurationException, SAXException,
			IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// 不解析外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		AdFilterHandler handler = new AdFilterHandler();
		parser.parse(file, handler);
		return handler.getList();
	}

	/**
	 * 解析类
	 * 
	 */
	private static final class AdFilterHandler extends DefaultHandler {

		private List<Ad> list = null;// 广告列表

	
		@Override
		public void startDocument() throws SAXException {
			list = new ArrayList<Ad>();
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attr) throws SAXException {
			if ("ad".equals(name)) {
				// A missing attribute or any other spelling, such as "TRUE", leaves the ad out.
				if("true".equals(attr.getValue("boolean"))){// 配置文件判断是否要过滤
					Ad ad = new Ad(attr.getValue("company"), attr.getValue("url"), attr.getValue("value"));
					list.add(ad);
				}
			}

		}

		/**
		 * Text content is not used; all ad data comes from attributes.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			
		}

		public List<Ad> getList() {
			return list;
		}

	}

}
