/*
 * Converts an AttributeValue to and from an element of type "av". The name is stored as an
 * attribute, while the value and the flags go in "value" and "flags" child elements, each
 * converted through DomTranslator by its own type.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.util.AttributeValue;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts an av into DomElement and back.
 */
class AttributeValueTranslator implements DomTypeTranslator<AttributeValue> {

    @Override
    public AttributeValue convertElement(Element element) throws ParseException {
        AttributeValue av = new AttributeValue();
        // A missing name attribute yields an empty string, since DOM getAttribute returns "" for
        // absent attributes.
        String name = element.getAttribute("name");
        av.setAttribute(name);

        // convert value
        Element valueElement = XmlUtility.getFirstChildNamed(element, "value");
        // A missing value child, or one without a type attribute, gives a null value.
        Object value = DomTranslator.translateElement(valueElement);
        av.setValue(value);

        // convert flags
        Element flagsElement = XmlUtility.getFirstChildNamed(element, "flags");
        Integer flags = DomTranslator.translateElement(flagsElement);
        // Absent or untyped flags leave the AttributeValue's own flag setting unchanged.
        if (flags != null) {
            av.setFlags(flags);
        }

        return av;
    }

    @Override
    public void buildElementFromObject(AttributeValue av, Element element, Document document) {
        element.setAttribute("type", "av");

        // Build the attribute name
        element.setAttribute("name", av.getAttribute());

        // build the value element
        Element valueElement = document.createElement("value");
        element.appendChild(valueElement);
        DomTranslator.translateObject(av.getValue(), valueElement, document);

        // build the flags element
        Element flagsElement = document.createElement("flags");
        element.appendChild(flagsElement);
        // The flags are written with the translator chosen for their runtime class, which is
        // "integer" for an Integer.
        DomTranslator.translateObject(av.getFlags(), flagsElement, document);
    }

}
