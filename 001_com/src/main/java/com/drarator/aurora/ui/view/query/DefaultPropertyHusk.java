/*
 * Holds an ElementProperty as a query value and formats and compares it with a string parser
 * chosen from the property's type and multiplicity. The parser is picked when the property is set:
 * ParserFactory's parser if the factory has that type, otherwise an ObjectParser. Copies share the
 * same property and parser objects.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.stringparser.ObjectParser;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.util.Comparator;

public class DefaultPropertyHusk extends PropertyHusk {

	private ElementProperty _prop;
	private StringParser<Object> _parser;
	
	/**
	 * The comparator is built lazily and cached per instance. The copy constructor does not carry
	 * it over.
	 */
	private Comparator<PropertyHusk> _comparator = null;
	 
	public DefaultPropertyHusk() {
		super();
	}
	
	public DefaultPropertyHusk(ElementProperty property) {
		setProperty(property);
	}
	
	public DefaultPropertyHusk(String propName, String stringVal) {
		// A null name becomes "user entered", and the text is stored as a non-aggregate "String"
		// property.
		this(new ElementProperty(propName == null ? "user entered" : propName, "String", false, stringVal));
	}
	
	public DefaultPropertyHusk(DefaultPropertyHusk toCopy) {
		_prop = toCopy._prop;
		_parser = toCopy._parser;
	}
	
	@Override
	public DefaultPropertyHusk copy() {
		return new DefaultPropertyHusk(this);
	}

	@Override
	public ElementProperty getProperty() {
		return _prop;
	}

	private void setProperty(ElementProperty prop) {
		_prop = prop;
		ParserFactory parserFactory = ParserFactory.getInstance();
		// With a null property or no ParserFactory instance, no parser is assigned.
		if (_prop != null && parserFactory != null) {
			TypeMultiplicity type = new TypeMultiplicity(_prop.getType(), _prop.isAggregate());
			if (parserFactory.hasType(type)) {
				_parser = parserFactory.getParser(type);
			} else {
				_parser = new ObjectParser();
			}
		}
	}

	@Override
	public Object getValue() {
		return _prop.getValue();
	}
	
	@Override
	protected Comparator<PropertyHusk> getComparator() {
		if (_comparator == null) {
			_comparator = new Comparator<PropertyHusk>() {
				@Override
				public int compare(PropertyHusk o1, PropertyHusk o2) {
					// The parser's comparator is fetched on every compare call, always with the
					// default parser context.
					Comparator<Object> comparator = _parser.getComparator(StringParserContext.DEFAULT_CONTEXT);
					
					// The same reference, both nulls included, gives 0, and null sorts before any
					// husk. For example, compare(null, h) returns -1; otherwise the two wrapped
					// values are compared.
					return (o1 == o2)  ? 0 : o1 == null ? -1 : o2 == null ? 1 :
						comparator.compare(o1.getValue(), o2.getValue());
				}
			};
		}
		return _comparator;
	}
	
	@Override
	public String toString() {
		// The text is the parser's rendering of the current value in the default context, not the
		// ElementProperty's own toString.
		return _parser.format(getValue(), StringParserContext.DEFAULT_CONTEXT);
	}

	@Override
	public void finalizeLoad(FiltrationContext context) {
		//most subclasses can ignore
	}
}
