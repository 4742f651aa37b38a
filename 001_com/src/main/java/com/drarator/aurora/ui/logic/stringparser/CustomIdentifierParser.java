/*
 * Shows one named property of the elements a value refers to. Identifiers, possibly inside nested
 * lists, are flattened; each is looked up in the data model, and its property value is formatted
 * by a parser chosen for the given type. Parsing is not offered: parse yields null and canParse
 * reports false.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CustomIdentifierParser extends StringParser<Object> {
	
	private final StringParser<Object> propertyValueParser;
	private final String propertyName;
	
	public CustomIdentifierParser(String propertyName, TypeMultiplicity type) {
		this.propertyName = propertyName;
		propertyValueParser = ParserFactory.getInstance().getParser(type);
	}
	
	@Override
	public Object parse(String str, StringParserContext context) throws ParseException {
		return null;
	}

	@Override
	public String format(Object val, StringParserContext context) {
		// Example: [A, [B, C]] gives the three property texts joined as "a, b, c", with no
		// separator after the last one.
		List<Identifier> flatList = new ArrayList<Identifier>();
		flatten(val, flatList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < flatList.size(); i++) {
			Identifier id = flatList.get(i);
			GuiModelElementWrapper element = getDataModel().getElement(id);
			Object propertyValue = element.getPropertyValue(propertyName);
			String representation = propertyValueParser.format(propertyValue, context);
			sb.append(representation);
			if(i < flatList.size()-1) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}

	/**
	 * Depth-first, so list order is kept; values that are neither identifiers nor lists add
	 * nothing.
	 */
	private void flatten(Object val, List<Identifier> flatList) {
		if(val instanceof Identifier) {
			flatList.add((Identifier)val);
		} else if(val instanceof List<?>){
			for (Object element : (List<?>) val) {
				flatten(element, flatList);
			}
		}
	}
	
	public boolean canParse(StringParserContext context){
		return false;
	}
	
	public String getExpectation(StringParserContext context){
		return "an identifier or optionally nested list of identifiers";
	}
	
}
