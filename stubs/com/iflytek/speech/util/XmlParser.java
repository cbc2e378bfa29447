// Stand-in for the iFlytek demo helper XmlParser: reads a recognition result in XML.
package com.iflytek.speech.util;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class XmlParser {

    /** "rawtext,confidence" from <nlp><rawtext>..</rawtext><confidence>..</confidence>..</nlp>; "" if unreadable. */
    public static String parseNluResult(String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            String text = firstText(doc, "rawtext");
            if (text.isEmpty()) {
                return "";
            }
            String confidence = firstText(doc, "confidence");
            return text + "," + (confidence.isEmpty() ? "0" : confidence);
        } catch (Exception e) {
            return "";
        }
    }

    private static String firstText(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
