/*
 * Reads a URL reply into a ShareResponse with a SAX parse. The text buffer is cleared at every
 * start tag, so at an end tag it holds that element's own text. The url element switches on a
 * flag. While the flag is on, the encode, decode, type, lrcid and flag elements go into the single
 * content object, while count is taken wherever it appears.
 */
package com.tornero.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UrlResponseParser extends DefaultHandler {
	private ShareResponse response;
	private boolean inUrl = false;
	private StringBuilder textBuilder;

	public ShareResponse getResponse() {
		return response;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		textBuilder.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// Leaving url turns the flag off, so the same child names outside a url element are not
		// recorded.
		if (localName.equals("url")) {
			inUrl = false;
		} else if (localName.equals("count")) {
			response.setCount(textBuilder.toString().trim());
		} else if (inUrl && localName.equals("encode")) {
			// All url elements share one content object. For two url blocks with encode a and then
			// b, encode ends as b.
			response.getContent().setEncode(textBuilder.toString().trim());
		} else if (inUrl && localName.equals("decode")) {
			response.getContent().setDecode(textBuilder.toString().trim());
		} else if (inUrl && localName.equals("type")) {
			response.getContent().setType(textBuilder.toString().trim());
		} else if (inUrl && localName.equals("lrcid")) {
			response.getContent().setLrcid(textBuilder.toString().trim());
		} else if (inUrl && localName.equals("flag")) {
			response.getContent().setFlag(textBuilder.toString().trim());
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new response and buffer for every document, so reusing the handler does not carry over
		// earlier values. getResponse is null before any parse.
		response = new ShareResponse();
		textBuilder = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		textBuilder.setLength(0);
		if (localName.equals("url")) {
			inUrl = true;
		}
	}
}
