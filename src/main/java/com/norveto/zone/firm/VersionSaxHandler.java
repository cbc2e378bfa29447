/*
 * SAX handler that turns update elements into Version objects appended to a list the caller passes
 * in. Each start tag clears the text buffer, and an update start tag creates a fresh Version. On
 * their end tags, child elements named time, name, version and url copy the accumulated text into
 * that Version, and the update end tag adds it to the list, which the caller reads after parsing.
 */
package com.norveto.zone.firm;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionSaxHandler extends DefaultHandler {

private String TAG = "VersionSaxHandler";
/**
 * Caller-owned list; entries are appended in document order as each update element closes.
 */
private ArrayList<Version> mList;
/**
 * Version being filled; it is replaced at each update start tag, so the time, name, version and
 * url elements must sit inside an update element.
 */
private Version version;
/**
 * Text of the current element, set to null at every start tag, so an element with child tags keeps
 * only the text after its last child opened.
 */
private String content;

public VersionSaxHandler(ArrayList<Version> mList) {
	this.mList = mList;
}

@Override
public void startDocument() throws SAXException {
	super.startDocument();
	Log.i(TAG, "----------Start Parse Document----------");
}

@Override
public void endDocument() throws SAXException {
	super.endDocument();
	Log.i(TAG, "----------End Parse Document----------");
}

@Override
public void characters(char[] ch, int start, int length) throws SAXException {
	super.characters(ch, start, length);
	// Text may arrive in several calls; they are appended so endElement sees the whole element
	// text.
	content = content == null ? new String(ch, start, length) : content + new String(ch, start, length);
}

@Override
public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	super.startElement(uri, localName, qName, attributes);
	content = null;
	Log.i("LocalName->", localName);
	Log.i("QName->", qName);
	// localName is empty when the parser is not namespace-aware; qName is used then.
	if (localName == null || localName.isEmpty()) localName = qName;
	if ("update".equals(localName)) {
		version = new Version();
	}
}

@Override
public void endElement(String uri, String localName, String qName) throws SAXException {
	super.endElement(uri, localName, qName);
	// Same qName fallback as startElement, so matching works with or without namespace awareness.
	if (localName == null || localName.isEmpty()) localName = qName;
	if ("time".equals(localName)) {
		version.setTime(content);
	} else if ("name".equals(localName)) {
		version.setName(content);
	} else if ("version".equals(localName)) {
		version.setVersion(content);
	} else if ("url".equals(localName)) {
		version.setUrl(content);
	} else if ("update".equals(localName)) {
		mList.add(version);
	}
}

}
