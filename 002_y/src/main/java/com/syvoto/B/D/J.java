/*
 * Holds the document-wide data read from a Visio file: the colour table, where a colour's index is
 * its position; style sheets by Integer id, in insertion order; and a scale that starts at 1.
 * Package-private setters fill it while the file is read, and the public methods give read-only
 * views and lookups.
 */
package com.syvoto.B.D;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default context of a read Visio document: its colour table, its style sheets by id and its
 * drawing scale.
 */
class J implements com.syvoto.B.B.V
{
    private final List colors = new ArrayList();

    private final Map styleSheets = new LinkedHashMap();

    /**
     * Until setScale is called, lengths are used as read.
     */
    private double scale = 1.0;

    /**
     * Returns the colours of the colour table, in the order of their indexes.
     */
    public Collection Ą()
    {
        return Collections.unmodifiableList(colors);
    }

    /**
     * Appends a colour to the colour table; its index is the number of colours before it.
     */
    void ā(final Color color)
    {
        colors.add(color);
    }

    public boolean ă(final Color color)
    {
        return colors.contains(color);
    }

    public Integer Ă(final Color color)
    {
        // indexOf uses equals and returns the first match, so in the table [red, blue, red] red
        // has index 0. A colour that is not in the table gives null.
        final int index = colors.indexOf(color);
        return index >= 0 ? Integer.valueOf(index) : null;
    }

    public double Ć()
    {
        return scale;
    }

    /**
     * Sets the drawing scale; lengths read from the document are multiplied by it.
     */
    void setScale(final double scale)
    {
        this.scale = scale;
    }

    public Collection ā()
    {
        return Collections.unmodifiableCollection(styleSheets.values());
    }

    public com.syvoto.B.B.J ā(final Integer id)
    {
        // Returns null for an id that was never added.
        return (com.syvoto.B.B.J) styleSheets.get(id);
    }

    /**
     * Adds a style sheet under the given id; a sheet with the same id is replaced.
     */
    void ā(final Integer id, final com.syvoto.B.B.J styleSheet)
    {
        styleSheets.put(id, styleSheet);
    }
}
