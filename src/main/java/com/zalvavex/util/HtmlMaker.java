package com.zalvavex.util;

/**
 * A Html builder
 */
public class HtmlMaker {

	/**
	 * Tag begin char "<" + tag + ">" , eg: <html></html>
	 */
	private String begin = null;

	/**
	 * Tag end char "</" + tag + ">" , eg: </html>
	 */
	private String end = null;

	private StringBuffer sb = null;

	public HtmlMaker(String tag) {
		this.begin = "<" + tag + ">";
		this.end = "</" + tag + ">";
		sb = new StringBuffer();
		sb.append(begin);
	}

	public void addContent(String data) {
		sb.append(data);
	}

	public void addHtml(HtmlMaker h) {
		sb.append(h.toString());
	}

	/**
	 * Appends the closing tag once; later content would land after it, and the tag is then not
	 * re-added unless the text stops ending with it.
	 */
	public String toString() {
		if (!sb.toString().endsWith(end)) {
			sb.append(end);
		}
		return sb.toString();
	}
}
