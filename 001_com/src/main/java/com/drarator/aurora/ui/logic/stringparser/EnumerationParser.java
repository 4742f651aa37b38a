/*
 * Maps between stored enumeration values and their translated display text, using an option list
 * taken from the constraint. Setting the constraint refreshes the options. Parsing translates
 * display text back to the stored form and matches it against the options without regard to case,
 * and it accepts unmatched text with a warning. Formatting and the expectation text translate the
 * other way through the terminology translator.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.text.ParseException;
import java.util.Arrays;
import java.util.List;

public class EnumerationParser extends StringParser<Object> {

	String[] _options;

	@Override
	public String format(Object val, StringParserContext context) {
		if (val == null) {
			return "";
		} else {
			TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
			return translator.getDisplay(val.toString());
		}
	}

	@Override
	public Object parse(String displayStr, StringParserContext context) throws ParseException {
		if (displayStr == null)
			displayStr = "";
		// Null or whitespace-only input parses to null before any translation happens.
		if ("".equals(displayStr.trim()))
			return null;
		TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
		String realStr = translator.getReal(displayStr);
		if (_options != null) {
			for (int i = 0; i < _options.length; i++) {
				// A match returns the option's own spelling rather than the typed case, e.g. a
				// real string "high" matching option "High" returns "High".
				if (_options[i] != null && _options[i].equalsIgnoreCase(realStr))
					return _options[i];
			}
		}
		// give a warning that the value is unexpected
		addPendingWarning(new StringParserWarning(this, displayStr,
				"Although manual entries are allowed, it is preferred you enter one of the expected options", StringParserWarning.WarningType.FORMAT));
		// Text that matches no option is still returned after the warning is queued, and so is any
		// text when no options are set.
		return realStr;
	}

	@Override
	public void setConstraint(String constraint) {
		super.setConstraint(constraint);
		determineOptions();
	}

	protected void determineOptions() {
		_options = com.drarator.aurora.ui.view.dynamicslots.EnumerationParser.getEnumerationOptions(_constraint);
	}
	
	@Override
	public List<String> getDefaultOptions() {
		List<String> options = Lists.newArrayList("");
		if (_options != null)
			options.addAll(Arrays.asList(_options));
		return options;
	}
	
	@Override
	public String getExpectation(StringParserContext context) {
		TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
		StringBuilder sb = new StringBuilder("one of the following: ");
		for (int i = 0; _options != null && i < _options.length; i++) {
			sb.append("\"");
			String realOption = _options[i];
			String option = translator.getDisplay(realOption);
			
			// ensure the string is safe
			option = GuiUtil.toHTMLSafeString(option);
			
			sb.append(option);
			sb.append("\"");
			if (i < _options.length - 1)
				sb.append(", ");
		}
		return sb.toString();
	}
}
