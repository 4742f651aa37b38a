package com.drarator.aurora.util;

/**
 * Building bits of HTML text, e.g. for Swing labels and tooltips.
 */
public class Html {

	private Html() {
	}

	/**
	 * @return the content enclosed in the tag, e.g. tag("b", "x") gives "&lt;b&gt;x&lt;/b&gt;";
	 * the content is not escaped
	 */
	public static String tag(String tagName, String content) {
		// Neither argument is escaped, so a '<' or '&' in the content reaches the HTML as markup.
		return "<" + tagName + ">" + content + "</" + tagName + ">";
	}
}
