/*
 * Keeps the thirteen PageProps settings as com.syvoto.B.B.H fields, each with a package-private
 * setter and a public getter named by one odd letter. The constructor registers one Y helper for
 * each setting under its element name. Each setter registers a fresh helper of the same kind
 * against the value, then stores the value. Each helper resolves a J argument through ē() and
 * reads or writes the matching field on the object that comes back. ā(visitor) walks the fields in
 * declaration order between two visitor callbacks.
 */
package com.syvoto.B.D;

/**
 * Implementation of {@link com.syvoto.B.B.L}.
 */
class K extends DA implements com.syvoto.B.B.L
{
    /** The name of the element that represents this concept. */
	static final String PAGE_PROPS_NAME="PageProps";

    /**
     * Every field is null until its setter runs. Until then its getter returns null, and
     * visitChildren passes that null on to the inherited ā(visitor, value).
     */
    private com.syvoto.B.B.H pageWidth;
    private com.syvoto.B.B.H pageHeight;
    private com.syvoto.B.B.H shdwOffsetX;
    private com.syvoto.B.B.H shdwOffsetY;
    private com.syvoto.B.B.H pageScale;
    private com.syvoto.B.B.H drawingScale;
    private com.syvoto.B.B.H drawingSizeType;
    private com.syvoto.B.B.H drawingScaleType;
    private com.syvoto.B.B.H inhibitSnap;
    private com.syvoto.B.B.H uiVisibility;
    private com.syvoto.B.B.H shdwType;
    private com.syvoto.B.B.H shdwObliqueAngle;
    private com.syvoto.B.B.H shdwScaleFactor;

    /**  Creates a new instance. */
    K()
	{
        super( PAGE_PROPS_NAME );

        // Each key string names one field and gets its own helper instance. Adding a setting needs
        // a line here, a field, a setter, a getter, a helper class and a visitChildren entry, all
        // kept in step.
        Ă( "PageWidth", new PageWidthProperty() );
        Ă( "PageHeight", new PageHeightProperty() );
        Ă( "ShdwOffsetX", new ShdwOffsetXProperty() );
        Ă( "ShdwOffsetY", new ShdwOffsetYProperty() );
        Ă( "PageScale", new PageScaleProperty() );
        Ă( "DrawingScale", new DrawingScaleProperty() );
        Ă( "DrawingSizeType", new DrawingSizeTypeProperty() );
        Ă( "DrawingScaleType", new DrawingScaleTypeProperty() );
        Ă( "InhibitSnap", new InhibitSnapProperty() );
        Ă( "UIVisibility", new UiVisibilityProperty() );
        Ă( "ShdwType", new ShdwTypeProperty() );
        Ă( "ShdwObliqueAngle", new ShdwObliqueAngleProperty() );
        Ă( "ShdwScaleFactor", new ShdwScaleFactorProperty() );
    }

	/**
	 * Narrows the inherited ē() to C_2.O, so the helpers below can call Š(), Ŝ() and the other
	 * getters on its ā(s) result. If the inherited value has another runtime type, this throws
	 * ClassCastException.
	 */
	C_2.O ē() {
        return (C_2.O)super.ē();
    }

    /**
     * Calls visitor.ā(this) first. Only when that returns true are the fields visited and
     * visitor.Ă(this) called, so a false return skips both the children and the closing callback.
     */
    public void ā( final com.syvoto.B.B.__ visitor )
    {
        if( visitor.ā( this ) )
        {
            visitChildren( visitor );
            visitor.Ă( this );
        }
    }

    /**
     * The visitor always sees the fields in this fixed order, pageWidth first and shdwScaleFactor
     * last. Null fields are handed on as they are.
     */
    void visitChildren( final com.syvoto.B.B.__ visitor )
    {
        ā( visitor, pageWidth );
        ā( visitor, pageHeight );
        ā( visitor, shdwOffsetX );
        ā( visitor, shdwOffsetY );
        ā( visitor, pageScale );
        ā( visitor, drawingScale );
        ā( visitor, drawingSizeType );
        ā( visitor, drawingScaleType );
        ā( visitor, inhibitSnap );
        ā( visitor, uiVisibility );
        ā( visitor, shdwType );
        ā( visitor, shdwObliqueAngle );
        ā( visitor, shdwScaleFactor );
    }

	/**
	 * Returns the same value as Ŗ(), the pageWidth field.
	 */
	public com.syvoto.B.B.H ĸ() {
        return Ŗ();
    }

    /**
     * Registers a new PageWidthProperty against the value through Ă before storing it. The other
     * twelve setters follow the same two steps, each with its own helper class.
     */
    void setPageWidth( final com.syvoto.B.B.H pageWidth )
    {
        Ă( pageWidth, new PageWidthProperty() );
        this.pageWidth = pageWidth;
    }

    public com.syvoto.B.B.H Ŗ()
    {
        return pageWidth;
    }

    void setPageHeight( final com.syvoto.B.B.H pageHeight )
    {
        Ă( pageHeight, new PageHeightProperty() );
        this.pageHeight = pageHeight;
    }

    public com.syvoto.B.B.H Ř()
    {
        return pageHeight;
    }

    void setShdwOffsetX( final com.syvoto.B.B.H shdwOffsetX )
    {
        Ă( shdwOffsetX, new ShdwOffsetXProperty() );
        this.shdwOffsetX = shdwOffsetX;
    }

    public com.syvoto.B.B.H ś()
    {
        return shdwOffsetX;
    }

    void setShdwOffsetY( final com.syvoto.B.B.H shdwOffsetY )
    {
        Ă( shdwOffsetY, new ShdwOffsetYProperty() );
        this.shdwOffsetY = shdwOffsetY;
    }

    public com.syvoto.B.B.H ř()
    {
        return shdwOffsetY;
    }

    void setPageScale( final com.syvoto.B.B.H pageScale )
    {
        Ă( pageScale, new PageScaleProperty() );
        this.pageScale = pageScale;
    }

    public com.syvoto.B.B.H š()
    {
        return pageScale;
    }

    void setDrawingScale( final com.syvoto.B.B.H drawingScale ) {
        Ă( drawingScale, new DrawingScaleProperty() );
        this.drawingScale = drawingScale;
    }

    public com.syvoto.B.B.H ŗ()
    {
        return drawingScale;
    }

    void setDrawingSizeType( final com.syvoto.B.B.H drawingSizeType )
    {
        Ă( drawingSizeType, new DrawingSizeTypeProperty() );
        this.drawingSizeType = drawingSizeType;
    }

    public com.syvoto.B.B.H ŕ()
    {
        return drawingSizeType;
    }

    void setDrawingScaleType( final com.syvoto.B.B.H drawingScaleType ) {
        Ă( drawingScaleType, new DrawingScaleTypeProperty() );
        this.drawingScaleType = drawingScaleType;
    }

    public com.syvoto.B.B.H Ś()
    {
        return drawingScaleType;
    }

    void setInhibitSnap( final com.syvoto.B.B.H inhibitSnap )
    {
        Ă( inhibitSnap, new InhibitSnapProperty() );
        this.inhibitSnap = inhibitSnap;
    }

    public com.syvoto.B.B.H ş()
    {
        return inhibitSnap;
    }

    void setUiVisibility( final com.syvoto.B.B.H uiVisibility ) {
        Ă( uiVisibility, new UiVisibilityProperty() );
        this.uiVisibility = uiVisibility;
    }

    public com.syvoto.B.B.H ŝ()
    {
        return uiVisibility;
    }

    void setShdwType( final com.syvoto.B.B.H shdwType )
    {
        Ă( shdwType, new ShdwTypeProperty() );
        this.shdwType = shdwType;
    }

    public com.syvoto.B.B.H Ş()
    {
        return shdwType;
    }

    void setShdwObliqueAngle( final com.syvoto.B.B.H shdwObliqueAngle ) {
        Ă( shdwObliqueAngle, new ShdwObliqueAngleProperty() );
        this.shdwObliqueAngle = shdwObliqueAngle;
    }

    public com.syvoto.B.B.H Ŝ()
    {
        return shdwObliqueAngle;
    }

    void setShdwScaleFactor( final com.syvoto.B.B.H shdwScaleFactor ) {
        Ă( shdwScaleFactor, new ShdwScaleFactorProperty() );
        this.shdwScaleFactor = shdwScaleFactor;
    }

    public com.syvoto.B.B.H Š()
    {
        return shdwScaleFactor;
    }

    /**
     * This helper and the twelve below it share one pattern. The one-argument ā reads a field from
     * the object that ē().ā(s) resolves, and the two-argument ā writes that field.
     */
    class ShdwScaleFactorProperty extends Y
    {
		/**
		 * Resolves attSheet through the outer instance's ē() and returns Š() of the resolved
		 * object, so the read is made on that object and not on this K.
		 */
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J attSheet )
        {
            return K.this.ē().ā( attSheet ).Š();
        }

        /**
         * Casts the resolved object to K to reach the package-private setter, and casts p to H.
         * Either cast throws ClassCastException if the runtime type differs.
         */
        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setShdwScaleFactor( (com.syvoto.B.B.H)p );
        }
    }

    class ShdwObliqueAngleProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).Ŝ();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setShdwObliqueAngle( (com.syvoto.B.B.H)p );
        }
    }

    class ShdwTypeProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).Ş();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setShdwType( (com.syvoto.B.B.H)p );
        }
    }

    /**
     * Same read and write pattern, bound to uiVisibility through ŝ() and setUiVisibility.
     */
    class UiVisibilityProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J attSheet )
        {
            return K.this.ē().ā( attSheet ).ŝ();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setUiVisibility( (com.syvoto.B.B.H)p );
        }
    }

    class InhibitSnapProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).ş();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setInhibitSnap( (com.syvoto.B.B.H)p );
        }
    }

    class DrawingScaleTypeProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).Ś();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setDrawingScaleType( (com.syvoto.B.B.H)p );
        }
    }

    class DrawingSizeTypeProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).ŕ();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setDrawingSizeType( (com.syvoto.B.B.H)p );
        }
    }

    class DrawingScaleProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).ŗ();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setDrawingScale( (com.syvoto.B.B.H)p );
        }
    }

    class PageScaleProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).š();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setPageScale( (com.syvoto.B.B.H)p );
        }
    }

    /**
     * Same pattern, bound to shdwOffsetY through ř() and setShdwOffsetY.
     */
    class ShdwOffsetYProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).ř();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setShdwOffsetY( (com.syvoto.B.B.H)p );
        }
    }

    class ShdwOffsetXProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).ś();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setShdwOffsetX( (com.syvoto.B.B.H)p );
        }
    }

    class PageHeightProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            return K.this.ē().ā( s).Ř();
        }

        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setPageHeight( (com.syvoto.B.B.H)p );
        }
    }

    /**
     * The constructor registers this helper under "PageWidth", and each call to setPageWidth
     * registers another new one.
     */
    class PageWidthProperty extends Y
    {
		public com.syvoto.B.B.H ā( final com.syvoto.B.B.J s )
        {
            // Returns Ŗ() of the resolved object, which is the same field that ĸ() reports on that
            // object.
            return K.this.ē().ā( s).Ŗ();
        }

        /**
         * Writing through this helper runs setPageWidth on the resolved K, and that setter
         * registers yet another PageWidthProperty before it stores p.
         */
        void ā( final com.syvoto.B.B.J s, final com.syvoto.B.B.S p ) {
            ((K)K.this.ē().ā( s)).setPageWidth( (com.syvoto.B.B.H)p );
        }
    }
}
