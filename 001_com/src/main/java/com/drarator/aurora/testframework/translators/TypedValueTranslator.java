/*
 * Stores a typed value as a valueType attribute holding its type string, plus one value child
 * translated through DomTranslator. Reading pairs the translated child with that type string.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.util.TypedValue;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between DOM and typed-value object.
 *
 */
class TypedValueTranslator implements DomTypeTranslator<TypedValue> {
	
	/**
	 * The attribute is named valueType because the element's "type" attribute already holds the
	 * "typed_value" tag that DomTranslator dispatches on.
	 */
	public static final String TYPE = "valueType";
	public static final String VALUE = "value";

	public TypedValue convertElement(Element element) throws ParseException {
		// If valueType is absent, DOM getAttribute returns an empty string, which then becomes the
		// TypedValue's type.
		String type = element.getAttribute(TYPE);
		Element valueElement = XmlUtility.getFirstChildNamed(element, VALUE);
		Object value = DomTranslator.translateElement(valueElement);
		TypedValue tv = new TypedValue(value, type);
		return tv;
	}

	public void buildElementFromObject(TypedValue tv, Element element, Document document) {
		element.setAttribute("type", "typed_value");
		element.setAttribute(TYPE, tv.getType());
		Element valueElement = document.createElement(VALUE);
		element.appendChild(valueElement);
		DomTranslator.translateObject(tv.getValue(), valueElement, document);
	}

}
