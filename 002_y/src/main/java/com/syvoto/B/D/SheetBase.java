/*
 * Dispatches SAX events to child elements keyed by local name. Subclasses register children in the
 * ă() hook, which the constructor calls once. The boolean event answers false for an unknown name,
 * while the text event and Ă throw SAXException. After a child handles an event, the inherited ă
 * flag turns that event into an error, and during a visit the same flag stops the walk over
 * children.
 */
package com.syvoto.B.D;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

abstract class SheetBase
        extends n
{


    /**
     * One child is kept per local name. During a visit, iteration order follows the HashMap and is
     * unspecified.
     */
    private final Map<String, n> children = new HashMap<String, n>();


    SheetBase(final String localName)
    {
        super(localName);

        // The hook runs from the base constructor before any subclass field initializers, so an
        // override may rely only on what SheetBase has already set up, such as children.
        ă();
    }


    public boolean ā(final String uri,
            final String localName,
            final String qName,
            final Attributes attributes)
            throws SAXException
    {
        try {
            if (!children.containsKey(localName)) {
                return false;
            }
            if (!ā(localName).ā(uri, localName, qName, attributes)) {
                return false;
            }
            return true;
        } catch (SAXException ex) {
            throw ex;
        }
    }


    public void ā(final String uri,
            final String localName,
            final String qName,
            final String characters)
            throws SAXException
    {
        try {
            if (!children.containsKey(localName)) {
                throw new SAXException("Unknown localName: " + localName);

            }
            ā(localName).ā(uri, localName, qName, characters);
            // The flag is checked after delegation, so a child that sets the inherited ă makes the
            // event fail with the same unknown-name message.
            if (ă) {
                throw new SAXException("Unknown localName: " + localName);
            }
        } catch (SAXException ex) {
            throw ex;
        }
    }


    public void Ă(final String uri,
            final String localName,
            final String qName,
            final Attributes attributes)
            throws SAXException
    {
        try {
            if (!children.containsKey(localName)) {
                throw new SAXException("Unknown localName: " + localName);

            }
            ā(localName).Ă(uri, localName, qName, attributes);
            if (ă) {
                throw new SAXException("Unknown localName: " + localName);
            }
        } catch (SAXException ex) {
            throw ex;
        }
    }


    void ā(final f visitor)
    {
        super.ā(visitor);
        for (final n it : children.values()) {
            it.ā(visitor);
            // Stops the walk over the remaining children once a child's visit has set ă.
            if (ă) {
                break;
            }
        }
    }


    protected void ă() {
    }


    protected n ā(final String name)
    {
        return children.get(name);
    }


    protected void ā(final n child)
    {
        // Registering a second child with the same local name replaces the first.
        children.put(child.getLocalName(), child);
    }
}
