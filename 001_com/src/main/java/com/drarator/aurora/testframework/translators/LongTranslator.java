/*
 * Writes a Long as decimal text content tagged type "long" and reads that text back with
 * Long.parseLong.
 */
package com.drarator.aurora.testframework.translators;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a Long object.
 */
class LongTranslator implements DomTypeTranslator<Long> {

	public void buildElementFromObject(Long object, Element element, Document document) {
		element.setAttribute("type", "long");
		// A null Long is written as 0, so it reads back as 0L rather than null.
		long value = (object == null) ? 0 : object.longValue();
		element.setTextContent(Long.toString(value));	
	}

	public Long convertElement(Element element) throws ParseException {
		// Long.parseLong throws NumberFormatException, not ParseException, when the text is
		// malformed or padded with whitespace.
		return Long.parseLong(element.getTextContent());
	}

}
