/*
 * Parses an XML stream with DOM and flattens the root element's direct child elements into a map
 * from tag name to trimmed text content.
 */
package com.norveto.zone.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the app update XML, e.g. <update><version>12</version><name>app.apk</name>
 * <url>http://...</url><info>...</info></update>, into element name to text.
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document document = builder.parse(inStream);
		Element root = document.getDocumentElement();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only element children count, so whitespace and comments between tags are skipped; a
			// repeated tag keeps its last text, and getTextContent also takes in the text of
			// nested elements.
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				map.put(child.getNodeName(), child.getTextContent().trim());
			}
		}
		return map;
	}
}
