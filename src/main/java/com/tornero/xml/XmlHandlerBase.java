/*
 * Base SAX handler for the XML replies. It clears a shared text buffer at each start tag, and it
 * tracks whether the parse is inside an item element. It then passes start and end events to the
 * subclass's handleStart and handleEnd. Character data goes into the buffer only while inside an
 * item. The start of each document calls resetState, so subclasses begin every parse fresh.
 */
package com.tornero.xml;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlHandlerBase extends DefaultHandler {
	protected StringBuffer textBuffer = new StringBuffer();
	private Context context = null;
	protected boolean inItem = false;

	public void setContext(Context context) {
		this.context = context;
	}

	public void startDocument() throws SAXException {
		resetState();
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Cleared at each start tag, so at an end tag the buffer holds only the text since the
		// most recent start tag.
		textBuffer.setLength(0);

		if (localName.equals("item")) {
			inItem = true;
		}

		handleStart(namespaceURI, localName, qName, atts);
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// The flag goes off before handleEnd runs. A subclass handling the item end tag still sees
		// the buffered text, though, because the buffer is not cleared here.
		if (localName.equals("item")) {
			inItem = false;
		} else if (localName.equals("result")) {

		}

		handleEnd(namespaceURI, localName, qName);
	}

	public void characters(char[] ch, int start, int length) {
		// Text outside any item element is dropped, so subclasses only ever see item content in
		// textBuffer.
		if (inItem) {
			textBuffer.append(ch, start, length);
		}
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
	}

	abstract public void resetState();

	abstract public void handleEnd(String namespaceURI, String localName, String qName);

	abstract public void handleStart(String namespaceURI, String localName, String qName, Attributes atts);
}
