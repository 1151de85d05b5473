/*
 * Fills a ShareResult from the end tags of a share reply. Each recognised element name sets one
 * field from the trimmed text that the base handler buffered. Element names it does not recognise
 * are ignored. resetState gives each parse a fresh result, so getResult returns null before the
 * first parse.
 */
package com.tornero.xml;

import org.xml.sax.Attributes;

public class ShareResultParser extends XmlHandlerBase {
	private ShareResult result;

	public ShareResult getResult() {
		return result;
	}

	@Override
	public void resetState() {
		result = new ShareResult();
	}

	@Override
	public void handleStart(String namespaceURI, String localName, String qName, Attributes atts) {
	}

	@Override
	public void handleEnd(String namespaceURI, String localName, String qName) {
		// The base class buffers text only while inside an item element. Each value here is
		// therefore that buffered text with surrounding whitespace trimmed.
		if (localName.equals("result")) {
			result.setResult(textBuffer.toString().trim());
		} else if (localName.equals("save")) {
			result.setSave(textBuffer.toString().trim());
		} else if (localName.equals("sync_sina_weibo")) {
			result.setSyncSinaWeibo(textBuffer.toString().trim());
		} else if (localName.equals("sync_tencent_weibo")) {
			result.setSyncTencentWeibo(textBuffer.toString().trim());
		} else if (localName.equals("review_id")) {
			result.setReviewId(textBuffer.toString().trim());
		} else if (localName.equals("file_url")) {
			result.setFileUrl(textBuffer.toString().trim());
		} else if (localName.equals("created_microtime")) {
			result.setCreatedMicrotime(textBuffer.toString().trim());
		}
	}
}
