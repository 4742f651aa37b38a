/*
 * Holds one backload message: its severity, the attribute it concerns, its text, and the set of
 * input line numbers where it occurred. getRichText appends those line numbers to the text, sorted
 * and merged into ranges by createLineNumberString. toString gives a shorter form, with the
 * attribute and type but no line numbers.
 */
package com.drarator.boeing.interfaces.cmad.backload.results;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BackloadResultDetail implements Serializable {

	private static final long	serialVersionUID	= 7534036961693992616L;

	public enum DetailType {
		INFO,
		WARNING,
		ERROR
	}

	protected DetailType	_type;
	protected String		_attribute;
	protected String		_text;
	
	/**
	 * A set, so the same line reported twice is kept only once.
	 */
	protected  Set<Integer> _lineNumbers = new HashSet<Integer> ();

	public BackloadResultDetail() {
	}

	public BackloadResultDetail (DetailType type, String attribute, String text) {
		_type = type;
		_attribute = attribute;
		_text = text;
	}

	public DetailType getType () {
		return _type;
	}

	public void setType (DetailType type) {
		_type = type;
	}

	public void addLineNumber (Integer lineNumber) {
		_lineNumbers.add (lineNumber);
	}

	public String getAttribute () {
		return _attribute;
	}

	public void setAttribute (String attribute) {
		_attribute = attribute;
	}

	public String getRichText () {
		String lineNumberStr = createLineNumberString ();
		String lineText = lineNumberStr == null ? null : new StringBuilder (" (line").append (_lineNumbers.size() > 1 ? "s " : " ").append (lineNumberStr).append (")").toString ();
		return new StringBuilder ().append (_text).append (lineText != null ? lineText : "").toString ();
	}
	
	/**
	 * Example: {7, 3, 4, 5, 9} is sorted to 3, 4, 5, 7, 9 and becomes "3-5, 7, 9". Returns null
	 * when there are no line numbers.
	 */
	protected String createLineNumberString() {
		List<Integer> lineNumbers = new ArrayList<Integer> (_lineNumbers);
		// The sort is needed because the HashSet gives no order, and ranges are only found between
		// neighbours.
		Collections.sort(lineNumbers);
		
		if (lineNumbers.size() == 0)
			return null;

		StringBuilder sb = new StringBuilder ();
		
		// start the first range at the lowest line number
		Integer currRangeStart = lineNumbers.get(0);
		Integer prevLine = currRangeStart;
		
		// Starting at the second number, each number either extends the current run, if it is
		// exactly one more than the last, or closes the run and starts a new one.
		for (int i = 1; i < lineNumbers.size(); i++) {
			Integer currLine = lineNumbers.get(i);
			if (currRangeStart != null) {
				// we are in a range. Is this range at an end?
				if (currLine == prevLine + 1) {
					// not at an end, keep going
					prevLine = currLine;
				} else {
					// at an end. Close the range and reset
					if (sb.toString().length() > 0) {
						sb.append(", ");
					}
					// A run of one line is printed without a dash.
					if (currRangeStart.equals(prevLine))
						sb.append(currRangeStart);
					else
						sb.append(currRangeStart + "-" + prevLine);
					
					currRangeStart = currLine;
					prevLine = currRangeStart;
				}
			}
			else {
				// not in a range so reset
				currRangeStart = currLine;
				prevLine = currRangeStart;
			}
		}

		// The last run is never closed inside the loop, so it is written here.
		if (currRangeStart != null) {
			// close the final range
			if (sb.toString().length() > 0) {
				sb.append(", ");
			}
			if (currRangeStart.equals(prevLine))
				sb.append(currRangeStart);
			else
				sb.append(currRangeStart + "-" + prevLine);
		}		

		return sb.toString();
	}

	public void setText (String text) {
		_text = text;
	}

	public String getText () {
		return _text;
	}

	@Override
	public String toString () {
		StringBuilder sb = new StringBuilder ();

		sb.append (_attribute);
		sb.append (" - ");
		sb.append (_type);
		sb.append ("\t");
		sb.append (_text);

		return sb.toString ();
	}
}
