/*
 * Reads and writes a Double as the text of an element typed "double".
 */
package com.drarator.aurora.testframework.translators;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DoubleTranslator implements DomTypeTranslator<Double> {

    @Override
    public void buildElementFromObject(Double object, Element element, Document document) {
        element.setAttribute("type", "double");
        // Null is written as 0.0.
        double value = (object == null ? 0d : object.doubleValue());
        element.setTextContent(Double.toString(value));
    }

    @Override
    public Double convertElement(Element element) throws ParseException {
        // Double.parseDouble trims surrounding whitespace and throws NumberFormatException, not
        // ParseException, for non-numeric text.
        return Double.parseDouble(element.getTextContent());
    }
}
