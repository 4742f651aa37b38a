package com.syvoto.B.D;

/**
 * The TextXForm section of a sheet: the size of the text block.
 */
class F extends DA implements com.syvoto.B.B.a
{
    /** The name of the element that represents this section. */
    static final String NAME = "TextXForm";

    private com.syvoto.B.B.H txtWidth;
    private com.syvoto.B.B.H txtHeight;

    F()
    {
        super(NAME);

        // Ties each cell name to the property that reaches that cell on any sheet's TextXForm
        // section.
        Ă("TxtWidth", new TxtWidthProperty());
        Ă("TxtHeight", new TxtHeightProperty());
    }

    /**
     * Narrows the accessor to the one of this section, so the properties can reach the
     * matching section of another sheet.
     */
    C_2.I ē()
    {
        // Holds only when this section was given a C_2.I accessor; otherwise the cast throws
        // ClassCastException.
        return (C_2.I) super.ē();
    }

    public void ā(final com.syvoto.B.B.__ visitor)
    {
        if (visitor.ă(this)) {
            visitChildren(visitor);
            visitor.Ă(this);
        }
    }

    void visitChildren(final com.syvoto.B.B.__ visitor)
    {
        ā(visitor, txtWidth);
        ā(visitor, txtHeight);
    }

    /**
     * Uses the text width cell as this section's representative cell.
     */
    public com.syvoto.B.B.H ĸ()
    {
        return txtWidth;
    }


    /**
     * Sets the text width cell, tied to its property.
     */
    void Č(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new TxtWidthProperty());
        txtWidth = cell;
    }

    /**
     * Returns the text width cell, or null.
     */
    com.syvoto.B.B.H txtWidth()
    {
        return txtWidth;
    }

    /**
     * Sets the text height cell, tied to its property.
     */
    void ċ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new TxtHeightProperty());
        txtHeight = cell;
    }

    /**
     * Returns the text height cell, or null.
     */
    com.syvoto.B.B.H txtHeight()
    {
        return txtHeight;
    }

    /**
     * Returns this section of the given sheet, or null if the sheet has none.
     */
    private F of(final com.syvoto.B.B.J sheet)
    {
        // Returns null when the sheet has no TextXForm section. The writers below then throw
        // NullPointerException.
        return (F) ē().ā(sheet);
    }

    /**
     * Reads and writes the TxtWidth cell of the given sheet's own section, so one property object
     * serves every sheet.
     */
    class TxtWidthProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final F section = of(sheet);
            return section != null ? section.txtWidth() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Č((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the TxtHeight cell in the same way as TxtWidthProperty.
     */
    class TxtHeightProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final F section = of(sheet);
            return section != null ? section.txtHeight() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ċ((com.syvoto.B.B.H) cell);
        }
    }
}
