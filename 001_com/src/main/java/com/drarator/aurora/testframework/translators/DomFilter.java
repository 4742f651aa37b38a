/*
 * Builds standalone DOM element trees out of SAX events, one tree for each top-level occurrence of
 * the listener's tag. Each finished tree goes to processTree, while other tags met outside a tree
 * go to processOtherTag. All nodes are created from one Document made in startDocument. _current
 * follows the open element as start and end events arrive in nesting order.
 */
package com.drarator.aurora.testframework.translators;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sax filter to build DOM trees from files.
 */
public class DomFilter extends DefaultHandler {
    /**
     * Used only to create nodes; the trees built here are never attached to it.
     */
    private Document _factory;
    /**
     * Null while outside a tree; otherwise the element whose children are being read.
     */
    private Element _current;
    private final DomListener _listener;
    private final DocumentBuilder _builder;

    public DomFilter(DomListener listener, DocumentBuilder builder) {
        _listener = listener;
        _builder = builder;
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            _factory = _builder.newDocument();
        } catch (Exception e) {
            throw new SAXException("can't get DOM factory", e);
        }
    }

    @Override
    public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
        Element e;
        if (_current == null) {
            // Only a tag with the listener's local name starts a tree; any other tag outside a tree
            // is handed to the listener
            if (!_listener.getLocalName().equals(local)) {
                _listener.processOtherTag(local, atts);
                return;
            }
            // The root is never appended to any parent. This lets endElement recognise it by its
            // null parent.
            _current = _factory.createElementNS(uri, qName);
        } else {
            // An empty namespace URI creates a plain element instead of a namespaced one.
            if ("".equals(uri)) {
                e = _factory.createElement(qName);
            } else {
                e = _factory.createElementNS(uri, qName);
            }
            _current.appendChild(e);
            _current = e;
        }

        int length = atts.getLength();

        // add attributes from the sax set
        for (int i = 0; i < length; i++) {
            // Attributes are set by local name alone, so their namespace is not kept on the DOM
            // element.
            String name = atts.getLocalName(i);
            String value = atts.getValue(i);
            _current.setAttribute(name, value);
        }
    }

    @Override
    public void endElement(String uri, String local, String qName) throws SAXException {
        // End tags outside a tree are ignored; their start tags were already passed to
        // processOtherTag.
        if (_current == null) {
            return;
        }

        Node parent = _current.getParentNode();
        if (parent == null) {
            // Normalising merges adjacent text nodes, because SAX may deliver one element's text
            // across several characters calls.
            _current.normalize();
            _listener.processTree(_current);
            // Resetting here lets the next matching tag start a new tree. A tag with the
            // listener's name nested inside a tree is treated as an ordinary child.
            _current = null;
        } else {
            _current = (Element) _current.getParentNode();
        }
    }

    @Override
    public void characters(char[] buf, int offset, int length) throws SAXException {
        // Text outside any tree is dropped.
        if (_current != null) {
            _current.appendChild(_factory.createTextNode(new String(buf, offset, length)));
        }
    }
}
