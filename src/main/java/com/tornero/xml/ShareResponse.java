/*
 * Holds the values read from a URL response: a count and one ShareContent group of five string
 * fields. Every field starts as an empty string and content starts as a non-null object. Values
 * missing from the response therefore read as empty rather than null.
 */
package com.tornero.xml;

public class ShareResponse {
	private ShareContent content = new ShareContent();
	private String count = "";

	public void setContent(ShareContent content) {
		this.content = content;
	}

	public ShareContent getContent() {
		return content;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCount() {
		return count;
	}

	/**
	 * A non-static inner class, so any instance made outside ShareResponse needs an enclosing
	 * ShareResponse.
	 */
	public class ShareContent {
		private String encode = "";
		private String decode = "";
		private String type = "";
		private String lrcid = "";
		private String flag = "";

		public String getEncode() {
			return encode;
		}

		public void setEncode(String encode) {
			this.encode = encode;
		}

		public String getDecode() {
			return decode;
		}

		public void setDecode(String decode) {
			this.decode = decode;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getLrcid() {
			return lrcid;
		}

		public void setLrcid(String lrcid) {
			this.lrcid = lrcid;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}
	}
}
