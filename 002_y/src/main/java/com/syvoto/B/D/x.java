/*
 * Base for the elements of a read Visio document. It holds the XML element name and attributes,
 * and the links to parent, accessor and document, all set after construction through
 * package-private setters. Visiting is a tree walk: subclasses pass the visitor to their children
 * with the two ā helpers, which skip nulls. An element finds its sheet by asking its parent, so
 * the answer comes from up the parent chain and is null once a parent is missing.
 */
package com.syvoto.B.D;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of all elements read from a Visio document: sheets, sections and cells. An element has the
 * name of the XML element it was read from, the attributes of that element, a parent, the
 * accessor through which its parent reaches it (see {@link Y}) and the document it belongs to.
 */
abstract class x implements com.syvoto.B.B.S
{
    private final String name;

    /**
     * Null until setAttributes is called; ą() hides that by returning an empty map.
     */
    private Map attributes;

    private com.syvoto.B.B.S parent;

    private com.syvoto.B.B.Z accessor;

    private com.syvoto.B.B.V document;

    x(final String name)
    {
        this.name = name;
    }

    /**
     * Returns the name of the XML element this element was read from.
     */
    public String Ą()
    {
        return name;
    }

    /**
     * Returns the attributes of the XML element; an empty map if it had none.
     */
    public Map ą()
    {
        // Without attributes the shared empty map is returned, and it cannot be modified.
        // Otherwise the map that was set is returned itself.
        return attributes != null ? attributes : Collections.EMPTY_MAP;
    }

    /**
     * Returns the value of the named attribute of the XML element, or null.
     */
    public String Ă(final String name)
    {
        final Object value = ą().get(name);
        // Values that are not strings are turned into text with toString, so an Integer 3 gives
        // "3".
        return value != null ? value.toString() : null;
    }

    /**
     * Returns the sheet this element belongs to: the sheet of its parent, or null without one.
     */
    public com.syvoto.B.B.J Ă()
    {
        // Recurses through the parents; an element without a parent yields null.
        return parent != null ? parent.Ă() : null;
    }

    /**
     * Sets the attributes of the XML element.
     */
    void setAttributes(final Map attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Returns the parent of this element, or null for a top-level element.
     */
    com.syvoto.B.B.S ć()
    {
        return parent;
    }

    /**
     * Sets the parent of this element; null detaches it.
     */
    void ā(final com.syvoto.B.B.S parent)
    {
        this.parent = parent;
    }

    /**
     * Returns the accessor through which the parent reaches this element, or null if it was not
     * bound to a parent yet.
     */
    com.syvoto.B.B.Z ē()
    {
        return accessor;
    }

    /**
     * Sets the accessor through which the parent reaches this element.
     */
    void setAccessor(final com.syvoto.B.B.Z accessor)
    {
        this.accessor = accessor;
    }

    /**
     * Returns the document this element belongs to.
     */
    com.syvoto.B.B.V ā()
    {
        return document;
    }

    /**
     * Sets the document this element belongs to.
     */
    void setDocument(final com.syvoto.B.B.V document)
    {
        this.document = document;
    }

    /**
     * Lets the visitor visit the given child; a missing (null) child is skipped.
     */
    void ā(final com.syvoto.B.B.__ visitor, final com.syvoto.B.B.S child)
    {
        if (child != null) {
            child.ā(visitor);
        }
    }

    /**
     * Lets the visitor visit the given children in their order; null entries are skipped.
     */
    void ā(final com.syvoto.B.B.__ visitor, final Collection children)
    {
        for (final Iterator it = children.iterator(); it.hasNext();) {
            // Each entry is cast to S, so a collection holding any other type fails with a
            // ClassCastException here.
            ā(visitor, (com.syvoto.B.B.S) it.next());
        }
    }
}
