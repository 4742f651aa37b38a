package com.drarator.aurora.ui.logic.stringparser;

/**
 * A context in which a {@link StringParser} operates.
 * The concept of a {@link StringParserContext} was provided because in the process
 * of parsing a string representation of a value, there is a need to have access to
 * information from the model or other values. For example, a list of valid assignment
 * elements for an Assignment property is information contained in the elements that
 * should own the Assignment, and must be obtained via this mechanism 
 */
public interface StringParserContext {


	/**
	 * A generic default context used when no context has been provided (DO NOT EVER USE)
	 */
	static final StringParserContext DEFAULT_CONTEXT = new StringParserContext() {
		// Created once with the interface and shared by every user of DEFAULT_CONTEXT, so changes
		// made through its setters reach all of them.
		private final StringParserPreferences DEFAULT_PREFERENCES = new StringParserPreferences();
		@Override
		public StringParserPreferences getPreferences() {
			return DEFAULT_PREFERENCES;
		}
	};


	/**
	 * @return the {@link StringParserPreferences} of the string parser whose context
	 * this is
	 */
	public StringParserPreferences getPreferences();
}
