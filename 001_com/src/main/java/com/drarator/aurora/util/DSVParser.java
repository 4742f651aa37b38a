package com.drarator.aurora.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a line of delimiter-separated values into its fields. A field may be put in double
 * quotes to hold the delimiter; inside quotes, two double quotes stand for one. Fields are not
 * trimmed, and an empty line gives one empty field.
 */
public class DSVParser {

	private char _delimiter = ',';
	private String _string = "";

	public void setDelimiter(char delimiter) {
		_delimiter = delimiter;
	}

	/**
	 * Sets the line the next parse splits.
	 */
	public void setString(String string) {
		_string = (string == null) ? "" : string;
	}

	/**
	 * @return the fields of the line, in order
	 */
	public String[] parse() {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int length = _string.length();
		for (int i = 0; i < length; i++) {
			char c = _string.charAt(i);
			if (quoted) {
				if (c == '"') {
					// Inside quotes, a doubled quote stands for one literal quote. The second one
					// is skipped so that it does not close the field, e.g. "a""b" gives a"b.
					if (i + 1 < length && _string.charAt(i + 1) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == _delimiter) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		// The last field is added after the loop. So a line ending in the delimiter gives a
		// trailing empty field, and a quote that is never closed runs to the end of the line.
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}
}
