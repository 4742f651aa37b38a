package com.drarator.aurora.ui.logic.stringparser;

/** Contains information about an exception that originated in a StringParser instance.
 * <br><br>
 * Note that having a warning of a particular type may not necessarily mean there's a problem.
 * Observe the warning type to understand the context. */
public class StringParserWarning {
	/**
	 * Immutable record of one parse problem.
	 */
	private final StringParser<?> _parser;
	private final String _str;
	private final WarningType _type;
	private final String _attemptedValue;
	
	/** The possible types of warnings that there may be. */
	public enum WarningType {
		/**
		 * FORMAT covers text that did not parse; UNKNOWN_ID presumably covers an identifier that
		 * could not be found.
		 */
		FORMAT, UNKNOWN_ID
	}
	
	/** Creates a warning.
	 * @param parser the parser that threw the exception
	 * @param attemptedValue the value that failed parsing 
	 * @param descriptiveStr descriptive text for the warning */
	public StringParserWarning(StringParser<?> parser, String attemptedValue,
			String descriptiveStr, WarningType type) {
		_parser = parser;
		_attemptedValue = attemptedValue;
		_str = descriptiveStr;
		_type = type;
	}
	
	/** Returns the parser that caused this warning */
	public StringParser<?> getParser() { return _parser; }
	
	/** Returns the value that failed parsing */
	public String getAttemptedValue() { return _attemptedValue; }
	
	/** Returns the warning text describing the context in which this warning occurred */
	public String getWarningStr() { return _str; }
	
	/** Returns the type of warning. This will give an indication as to the type of parsing
	 * that originated in this class */
	public WarningType getWarningType() { return _type; }
}
