/*
 * Resolves each H cell accepted by the inherited ā check, in one of three ways. It leaves the cell
 * alone when Đ() is true. When the cell inherits, it copies a value or formula from the first cell
 * up the chain that does not inherit. Otherwise it parses the cell's own formula with the parser
 * reached through the cell, passing the held logger.
 */
package com.syvoto.B.D;

class M extends com.syvoto.B.B.A_2
{
    /** The logger to use for displaying messages. */
    private final com.syvoto.B.B.b logger;

    M( final com.syvoto.B.B.b logger )
    {
        this.logger = logger;
        ā( true );
    }

    M(  )
    {
        this( new com.syvoto.B.B.b() );
    }

    public com.syvoto.B.B.b Ą()
    {
        return logger;
    }

    public boolean Ă( final com.syvoto.B.B.H cell )
    {
        try
        {
            if( ā( (com.syvoto.B.B.S ) cell ) )
            {
                applyCell( (k ) cell );
                return true;
            }
            return false;
        }
        catch( IllegalArgumentException e )
        {
            throw e;
        }
    }

    void applyCell( final k cell )
    {
		if( cell.Đ() )
        {
            return;
        }

        // For example, if the cell and its parent both report Ć() true and the grandparent reports
        // false, the grandparent becomes the source. If the chain ends before that, a #REF!
        // IllegalArgumentException is thrown and Ă passes it out unchanged.
        if( cell.Ć() )
        {
            final com.syvoto.B.B.H source = findInheritSource( cell );
            if( source == null )
            {
                throw new IllegalArgumentException( "#REF! " +
                    "No cell to inherit from found: " + cell );
            }

            if( source.Đ() )
            {
                cell.Ă( source.č() );
            }
            else
            {
                setFormula( cell, source.Ď() );
            }
        }
        else
        {
            setFormula( cell, cell.Ď() );
        }

    }

    void setFormula( final k cell, final String formula )
    {
		final com.syvoto.B.C.D_2 parser = cell.ā().ă();

        try
        {
            cell.ā( parser.ā( cell, formula, logger ) );
        }
        catch( IllegalArgumentException e )
        {
            // a formula that cannot be handled leaves the cell unchanged
        }
    }

    /** Walks up the inheritance chain to the first cell that does not inherit. */
    private static com.syvoto.B.B.H findInheritSource( final k cell )
    {
        // Each step gets the next cell from current.ă().ă(current.ē()), and the loop ends when
        // that lookup returns null.
        for( k current = cell; current != null; current = (k) current.ă().ă( current.ē() ) )
        {
            if( current.Ć() == false )
            {
                return current;
            }
        }
        return null;
    }
}
