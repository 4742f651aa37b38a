package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handler for elements that are read into sheets: it creates the sheet and gives it the fill, line
 * and text style ids of the element's FillStyle, LineStyle and TextStyle attributes.
 */
abstract class X extends D_2
{
    X(final String startElement)
    {
        super(startElement);
    }

    protected x Ă(final Attributes attributes) throws SAXException
    {
        // The sheet is created before the styles are applied, so ă(attributes) need not read the
        // style attributes itself.
        final C_2 sheet = ă(attributes);
        applyStyles(sheet, attributes);
        return sheet;
    }

    /**
     * Creates the sheet for the element with the given attributes.
     */
    protected abstract C_2 ă(Attributes attributes) throws SAXException;
}
