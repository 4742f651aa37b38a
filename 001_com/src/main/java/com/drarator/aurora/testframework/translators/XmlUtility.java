package com.drarator.aurora.testframework.translators;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for walking the child elements of a DOM element. Only direct children count, and only
 * element nodes (not text or comments).
 */
public class XmlUtility {

	private XmlUtility() {
	}

	/**
	 * @return the child elements, in document order
	 */
	public static List<Element> getChildren(Element element) {
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Text, comment and processing-instruction nodes are skipped; whitespace between tags
			// arrives as text nodes.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) node);
			}
		}
		return children;
	}

	/**
	 * @return the child elements with the tag name, in document order
	 */
	public static List<Element> getChildrenNamed(Element element, String tagName) {
		List<Element> named = new ArrayList<Element>();
		for (Element child : getChildren(element)) {
			// Compared case-sensitively against the full tag name, prefix included; a null tag
			// name throws NullPointerException.
			if (tagName.equals(child.getTagName())) {
				named.add(child);
			}
		}
		return named;
	}

	/**
	 * @return the first child element with the tag name, or null if there is none
	 */
	public static Element getFirstChildNamed(Element element, String tagName) {
		for (Element child : getChildren(element)) {
			if (tagName.equals(child.getTagName())) {
				return child;
			}
		}
		return null;
	}
}
