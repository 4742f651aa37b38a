/*
 * Base for SAX element handlers of a Visio reader. Each handler is keyed by one local name, is
 * bound to the reading state through setContext, and gets start and end callbacks for its
 * elements. The matching test looks at the local name alone, so the namespace and the qualified
 * name play no part unless a subclass overrides it. The visitor hook passes the handler to the
 * given visitor.
 */
package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for one kind of XML element of a Visio document. It is told the start and the end of
 * its elements and reads them into the elements of the document, using the state of the reading
 * ({@link com.syvoto.B.B.C_2}) it is bound to.
 */
abstract class n
{
    /**
     * Control flag; the code that reads it takes its normal path while it is false.
     */
    static boolean ă;

    private final String localName;

    /**
     * Null until setContext is called, so getContext returns null for a handler that has not been
     * bound.
     */
    private com.syvoto.B.B.C_2 context;

    n(final String localName)
    {
        this.localName = localName;
    }

    /**
     * Returns the local name of the elements this handler reads.
     */
    String getLocalName()
    {
        return localName;
    }

    /**
     * Returns the state of the reading this handler is bound to.
     */
    com.syvoto.B.B.C_2 getContext()
    {
        return context;
    }

    /**
     * Binds this handler to the given state of the reading.
     */
    void setContext(final com.syvoto.B.B.C_2 context)
    {
        this.context = context;
    }

    /**
     * Tells whether this handler reads the element that starts with the given name.
     */
    public boolean ā(final String uri,
            final String localName,
            final String qName,
            final Attributes attributes)
            throws SAXException
    {
        // Case-sensitive match on the local name only: a handler for "Cell" accepts "Cell" in any
        // namespace but not "cell".
        return this.localName.equals(localName);
    }

    /**
     * Called at the start of an element this handler reads.
     */
    public abstract void Ă(String uri, String localName, String qName, Attributes attributes)
            throws SAXException;

    /**
     * Called at the end of an element this handler reads, with the text the element held.
     */
    public abstract void ā(String uri, String localName, String qName, String characters)
            throws SAXException;

    /**
     * Lets the visitor visit this handler.
     */
    void ā(final f visitor)
    {
        // Hands this handler to the visitor, which picks its overload for n.
        visitor.ā(this);
    }
}
