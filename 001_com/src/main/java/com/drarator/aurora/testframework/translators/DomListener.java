package com.drarator.aurora.testframework.translators;

import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Listener of the DomFilter, which receives the element trees it builds.
 */
public interface DomListener {

    /**
     * @return The local name of the tag whose element tree is passed to processTree.
     */
    String getLocalName();

    /**
     * Processes a completed element tree.
     * 
     * @param elementTree
     * @throws SAXException
     */
    void processTree(Element elementTree) throws SAXException;

    /**
     * Called for a tag outside any tree that does not start a tree.
     * 
     * @param localName
     * @param atts
     */
    void processOtherTag(String localName, Attributes atts);
}
