package com.tornero.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UrlResponseParserTest {

	@Test
	public void readsCountAndOnlyTheFieldsInsideUrl() throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		UrlResponseParser parser = new UrlResponseParser();
		reader.setContentHandler(parser);
		reader.parse(new InputSource(new StringReader("<r><count>2</count><type>outer</type>"
				+ "<url><encode>e</encode><decode>d</decode><type>1</type><lrcid>7</lrcid></url></r>")));
		ShareResponse response = parser.getResponse();
		assertEquals("2", response.getCount());
		assertEquals("e", response.getContent().getEncode());
		assertEquals("d", response.getContent().getDecode());
		assertEquals("1", response.getContent().getType());
		assertEquals("7", response.getContent().getLrcid());
		assertEquals("", response.getContent().getFlag());
	}
}
