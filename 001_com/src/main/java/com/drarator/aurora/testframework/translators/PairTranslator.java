/*
 * Represents a Pair as an element tagged type "pair" with first and second children, each
 * translated recursively through DomTranslator in both directions.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.util.Pair;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a Pair object.
 *
 */
class PairTranslator implements DomTypeTranslator<Pair> {

	public Pair convertElement(Element element) throws ParseException {
		// Each part is looked up by its element name, so the reader never relies on the position
		// of first and second among the children.
		Object first = DomTranslator.translateElement(
				XmlUtility.getFirstChildNamed(element, "first"));
		Object second = DomTranslator.translateElement(
				XmlUtility.getFirstChildNamed(element, "second"));
		return new Pair(first, second);
	}

	public void buildElementFromObject(Pair pair, Element element, Document document) {
		element.setAttribute("type", "pair");
		
		Element firstElement = document.createElement("first");
		element.appendChild(firstElement);
		DomTranslator.translateObject(pair.getFirst(), firstElement, document);
		
		Element secondElement = document.createElement("second");
		element.appendChild(secondElement);
		DomTranslator.translateObject(pair.getSecond(), secondElement, document);
	}

}
