/*
 * Holds the single LockAspect setting of a Protection element in the same way K holds its
 * settings. There is one registered LockAspectProperty helper and a setter that registers a fresh
 * helper before storing. The getter Ʒ() returns the field, and ĸ() returns the same value.
 */
package com.syvoto.B.D;

/**
 * Implementation of {@link com.syvoto.B.B.Q}.
 */
class KA extends DA implements com.syvoto.B.B.Q
{
    /** The name of the element that represents this concept. */
	static final String PROTECTION_NAME="Protection";

    private com.syvoto.B.B.H lockAspect;

    /** Creates a new instance. */
    KA()
    {
        super( PROTECTION_NAME );

        Ă( "LockAspect", new LockAspectProperty() );
    }

    C_2.H ē() {
        return (C_2.H)super.ē();
    }

    public void ā( final com.syvoto.B.B.__ visitor )
    {
        // Here visitor.Ă(this) opens the visit and visitor.ā(this) closes it, the reverse order of
        // the calls in K and LA.
        if( visitor.Ă( this ) )
        {
            visitChildren( visitor );
            visitor.ā( this );
        }
    }

    void visitChildren( final com.syvoto.B.B.__ visitor )
    {
        ā( visitor, lockAspect );
    }

	public com.syvoto.B.B.H ĸ() {
        return Ʒ();
    }

    void setLockAspect( final com.syvoto.B.B.H lockAspect )
    {
        Ă( lockAspect, new LockAspectProperty() );
        this.lockAspect = lockAspect;
    }

    public com.syvoto.B.B.H Ʒ()
    {
        return lockAspect;
    }

    class LockAspectProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return KA.this.ē().ā( s).Ʒ();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((KA)KA.this.ē().ā( s)).setLockAspect( (com.syvoto.B.B.H)p );
        }
    }
}
