/*
 * Converts a List to and from an element typed "list" with one "list_entry" child per item, in
 * order. Each entry is converted through DomTranslator by its own type.
 */
package com.drarator.aurora.testframework.translators;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ListTranslator implements DomTypeTranslator<List> {

    @Override
    public List convertElement(Element element) throws ParseException {
        List list = new ArrayList();

        // Entries are read in document order; an entry without a type attribute becomes a null
        // item.
        for (Element valueElement : XmlUtility.getChildrenNamed(element, "list_entry")) {
            Object value = DomTranslator.translateElement(valueElement);
            list.add(value);
        }

        return list;
    }

    @Override
    public void buildElementFromObject(List list, Element element, Document document) {
        element.setAttribute("type", "list");
        
        for (Object value : list) {
            Element valueElement = document.createElement("list_entry");
            element.appendChild(valueElement);
            // A null item writes an empty list_entry with no type. It reads back as null, so list
            // length and positions are kept.
            DomTranslator.translateObject(value, valueElement, document);
        }
    }

}
