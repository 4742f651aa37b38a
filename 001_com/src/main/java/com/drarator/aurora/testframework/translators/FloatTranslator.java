/*
 * Reads and writes a Float as the text of an element typed "float".
 */
package com.drarator.aurora.testframework.translators;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class FloatTranslator implements DomTypeTranslator<Float> {

    @Override
    public void buildElementFromObject(Float object, Element element, Document document) {
        element.setAttribute("type", "float");
        // Null is written as 0.0.
        float value = (object == null ? 0f : object.floatValue());
        element.setTextContent(Float.toString(value));
    }

    @Override
    public Float convertElement(Element element) throws ParseException {
        // Float.parseFloat trims surrounding whitespace and throws NumberFormatException, not
        // ParseException, for non-numeric text.
        return Float.parseFloat(element.getTextContent());
    }

}
