/*
 * Collects the parts of a PageSheet element: one pageProps object, one xForm object, and two
 * growing row lists named Scratch and User. The constructor registers both lists and one property
 * object for each part under its element name. Each add method registers an index object holding
 * the row's list position, then appends the row. ā(visitor) visits the four parts in that order
 * between two visitor callbacks.
 */
package com.syvoto.B.D;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of {@link com.syvoto.B.B.M}.
 */
class LA extends C_2 implements com.syvoto.B.B.M
{
    /** The name of the element that represents this concept. */
	static final String SHEET_NAME="PageSheet";

    private com.syvoto.B.B.L pageProps;
    private final List scratch = new ArrayList();
    private final List user;
    private com.syvoto.B.B.O xForm;

    /**  Creates a new instance. */
    LA()
	{
        super( SHEET_NAME );

        ā( "Scratch", scratch );

        // user must be assigned before ā("User", user) registers it. scratch is already set by its
        // field initializer.
        user = new ArrayList();
        ā( "User", user );

        ā( "PageProps", new C_2.O() );
        ā( "Scratch", new C_2.C_3( -1 ) );
        ā( "User", new C_2.L( -1 ) );
        ā( "XForm", new C_2.J() );
    }

    public void ā( final com.syvoto.B.B.__ visitor )
    {
        if( visitor.ā( this ) )
        {
            visitChildren( visitor );
            visitor.Ă( this );
        }
    }

    void visitChildren( final com.syvoto.B.B.__ visitor )
    {
        ā( visitor, pageProps );
        ā( visitor, scratch );
        ā( visitor, user );
        ā( visitor, xForm );
    }

    void ā( final com.syvoto.B.B.L pageProps )
    {
        ā( pageProps, new C_2.O() );
        this.pageProps = pageProps;
    }

    public com.syvoto.B.B.L ė()
    {
        return pageProps;
    }

    void ā( final com.syvoto.B.B.E row )
    {
        // The index is the list size before the add, so the first row gets 0, the second gets 1,
        // and so on.
        ā( row, new C_2.C_3( scratch.size() ) );
        scratch.add( row );
    }

    /**
     * An index outside 0 to ě()-1 throws IndexOutOfBoundsException from List.get.
     */
    public com.syvoto.B.B.E ą( final int index )
    {
        return (com.syvoto.B.B.E) scratch.get( index );
    }

    public int ě()
    {
        return scratch.size();
    }

    void ā( final com.syvoto.B.B.F row )
    {
        ā( row, new C_2.L(user.size()) );
        user.add( row );
    }

    public com.syvoto.B.B.F ā( final int index )
    {
        return (com.syvoto.B.B.F) user.get( index );
    }

    public int Ħ()
    {
        return user.size();
    }

    void ā( final com.syvoto.B.B.O xForm )
    {
        ā( xForm, new C_2.J() );
        this.xForm = xForm;
    }

    public com.syvoto.B.B.O Ĕ()
    {
        return xForm;
    }
}
