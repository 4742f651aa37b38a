package com.drarator.aurora.ui.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain text document that keeps at most a given number of characters: when text is added
 * beyond the limit, the oldest text at the start is removed. Suits growing logs.
 */
public class LimitedLengthDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	private final int _maxLength;

	public LimitedLengthDocument(int maxLength) {
		// A negative limit is treated as 0.
		_maxLength = Math.max(0, maxLength);
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// With a limit of 5, inserting "abcdefgh" keeps "defgh".
		if (str.length() > _maxLength) {
			// only the end of an over-long insert can be kept
			str = str.substring(str.length() - _maxLength);
			// Appended at the end, because everything before it is removed below anyway.
			offs = getLength();
		}
		super.insertString(offs, str, a);
		// Trimming from the start: with a limit of 10, 8 characters plus 4 inserted gives 12, and
		// the first 2 are removed.
		int excess = getLength() - _maxLength;
		if (excess > 0) {
			remove(0, excess);
		}
	}
}
