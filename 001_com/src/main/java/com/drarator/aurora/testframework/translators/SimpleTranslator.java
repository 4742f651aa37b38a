package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * DomTranslator for many objects that have a single string representation.  Translates between the DOM element and the string form of
 * the value.  Examples include date objects, string objects, integers, etc.  These are generally values from the ui framework.
 * 
 * @param <T>
 */
class SimpleTranslator<T> implements DomTypeTranslator<T>, StringParserContext {
	
	/**
	 * Formats and parses values as text through a UI string parser, with a fixed set of
	 * preferences shared by every instance.
	 */
	private final StringParser<T> _parser;
	private final String _type;
	private static StringParserPreferences _preferences = new StringParserPreferences();
	static {
		// Dates use a fixed colon-separated format, so saved files read the same under any locale
		// setting. The hour is the 24-hour field, as in ShaiCalendar's own year:month:day:hour form.
		_preferences.setDateFormat(new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss"));
	}
	
	/**
	 * 
	 * @param type type identifier for this kind of object
	 * @param elementType an object that indicates what element type this can handle.
	 */
	public SimpleTranslator(String type, TypeMultiplicity elementType) {
		_type = type;
		// The parser is chosen once, by element type, when the translator is built.
		_parser = ParserFactory.getInstance().getParser(elementType);
	}

	public StringParserPreferences getPreferences() {
		return _preferences;
	}
	
	public T convertElement(Element element) throws ParseException {
		String text = element.getTextContent();
		// Passes this translator as the context, so parsing uses the shared preferences.
		return _parser.parse(text, this);
	}

	public void buildElementFromObject(T object, Element element, Document document) {
		element.setAttribute("type", _type);
		String content = _parser.format(object, this);
		element.setTextContent(content);
	}
	

}
