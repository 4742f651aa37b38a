package com.drarator.aurora.testframework.translators;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Translates a DOM element into a particular type.
 */
public interface DomTypeTranslator<T> {
    /**
     * Returns the value for an element carrying this translator's type.
     */
    public T convertElement(Element element) throws ParseException;

    /**
     * Sets the type attribute and content on the given element for the object.
     */
    public void buildElementFromObject(T object, Element element, Document document);
}
