/*
 * Converts an ElementProperty to and from an element of type "property" with "name", "type",
 * "aggregate" and "value" children. Each child is converted through DomTranslator by its own type,
 * so the value may be any registered type. The child names written in buildElementFromObject must
 * match those read in convertElement.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.model.ElementProperty;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts an element property into a DomElement and back.
 */
class ElementPropertyTranslator implements DomTypeTranslator<ElementProperty> {

    @Override
    public ElementProperty convertElement(Element element) throws ParseException {
        ElementProperty property = new ElementProperty();

        // Convert the name
        Element nameElement = XmlUtility.getFirstChildNamed(element, "name");
        // A missing child, or one without a type attribute, yields null, so the name and type may
        // end up null.
        String name = DomTranslator.translateElement(nameElement);
        property.setName(name);

        // Convert the type element
        Element typeElement = XmlUtility.getFirstChildNamed(element, "type");
        String type = DomTranslator.translateElement(typeElement);
        property.setType(type);

        // Convert the aggregate element
        Element aggregateElement = XmlUtility.getFirstChildNamed(element, "aggregate");
        Boolean aggregate = DomTranslator.translateElement(aggregateElement);
        // An absent or untyped aggregate flag is read as false.
        property.setAggregate(Boolean.TRUE.equals(aggregate));

        // Convert the value element
        Element valueElement = XmlUtility.getFirstChildNamed(element, "value");
        // The value keeps whatever type its child element declares, for example a list or an id.
        Object value = DomTranslator.translateElement(valueElement);
        property.setValue(value);

        return property;
    }

    @Override
    public void buildElementFromObject(ElementProperty prop, Element element, Document document) {
        // Build tag type
        element.setAttribute("type", "property");

        // Build the name
        Element nameElement = document.createElement("name");
        element.appendChild(nameElement);
        DomTranslator.translateObject(prop.getName(), nameElement, document);

        // Build the type
        Element typeElement = document.createElement("type");
        element.appendChild(typeElement);
        DomTranslator.translateObject(prop.getType(), typeElement, document);

        // Build the aggregate element
        Element aggregateElement = document.createElement("aggregate");
        element.appendChild(aggregateElement);
        // The flag is written through the Boolean translator, giving a "boolean" child that
        // convertElement reads back.
        DomTranslator.translateObject(prop.isAggregate(), aggregateElement, document);

        // Build the value
        Element valueElement = document.createElement("value");
        element.appendChild(valueElement);
        DomTranslator.translateObject(prop.getValue(), valueElement, document);
    }

}
