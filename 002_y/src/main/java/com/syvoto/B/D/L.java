/*
 * Base for element handlers that build a k object. Ă(attributes) creates one named after the
 * element's local name, and ā(attributes) copies the Unit, Err and F attributes onto the current
 * k. The four-argument ā then stores the element text as the value. Two static helpers set either
 * a formula or a value with the formula "No Formula", and log a notice when a logger is given.
 */
package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

abstract class L extends D_2
{
    L( final String tag, final Class clazz )
    {
        super( tag );
    }

    protected k Ă( final Attributes attributes ) throws SAXException
    {
        return new k( getLocalName() );
    }

    protected void ā( final Attributes attributes )
    {
        // Casts whatever getContext().ă().Ą() returns to k, so any other runtime type throws
        // ClassCastException.
        final k cell = (k ) getContext().ă().Ą();
        final s in = s.ā();

        for( int i = 0; i < attributes.getLength(); i++ )
        {
            // Both the name and the value pass through in.ā before the comparison. Attributes
            // other than Unit, Err and F are ignored.
            final String name = in.ā( attributes.getLocalName( i ) );
            final String value = in.ā( attributes.getValue( i ) );

            if( "Unit".equals( name ) )
            {
                cell.setUnit( value );
            }
            else if( "Err".equals( name ) )
            {
                cell.setError( value );
            }
            else if( "F".equals( name ) )
            {
                cell.setFormula( value );
            }
        }
    }

    public void ā( final String uri, final String localName, final String qName, final String value )
      throws SAXException
    {
        final k cell = (k ) getContext().ă().Ą();

        // The value is set before the ā(cell) hook runs, so an override sees the element text
        // already on the cell.
        cell.Ă( (Object) value );

        ā( cell );

        super.ā( uri, localName, qName, value );
    }

    protected void ā( final k cell )
        throws SAXException
    {
        /* Empty. Subclasses may override. */
    }

    /** Sets the given formula on the cell and reports the limited support. */
    static void ā( final k field, final String formula, final com.syvoto.B.B.b logger )
    {
        field.setFormula( formula );

        if( logger != null )
        {
            logger.ā( "Limited support for cell '" +
                field.Ą() + "'. Setting formula to '" + field.Ď() + "'." );
        }
    }

    /** Sets a fixed value without a formula on the cell and reports the limited support. */
    static void ā( final k field, final Object value, final com.syvoto.B.B.b logger )
    {
        field.Ă( value  );
        field.setFormula( "No Formula" );

        if( logger != null )
        {
            logger.ā( "Limited support for cell '" + field.Ą() + "'. " +
                "Setting formula to '" + "No Formula" + "' and value to '" + value + "'." );
        }
    }

}
