package com.syvoto.B.D;

/**
 * The Line section of a sheet: colour, pattern, weight, cap, rounding and arrows of the line.
 */
class E extends DA implements com.syvoto.B.B.P
{
    /** The name of the element that represents this section. */
    static final String NAME = "Line";

    private com.syvoto.B.B.H lineColor;
    private com.syvoto.B.B.H lineColorTrans;
    private com.syvoto.B.B.H lineCap;
    private com.syvoto.B.B.H linePattern;
    private com.syvoto.B.B.H lineWeight;
    private com.syvoto.B.B.H rounding;
    private com.syvoto.B.B.H beginArrow;
    private com.syvoto.B.B.H beginArrowSize;
    private com.syvoto.B.B.H endArrow;
    private com.syvoto.B.B.H endArrowSize;

    E()
    {
        super(NAME);

        // Ties each cell name to the property that reaches that cell on any sheet's Line section.
        Ă("LineColor", new LineColorProperty());
        Ă("LineColorTrans", new LineColorTransProperty());
        Ă("LineCap", new LineCapProperty());
        Ă("LinePattern", new LinePatternProperty());
        Ă("LineWeight", new LineWeightProperty());
        Ă("Rounding", new RoundingProperty());
        Ă("BeginArrow", new BeginArrowProperty());
        Ă("BeginArrowSize", new BeginArrowSizeProperty());
        Ă("EndArrow", new EndArrowProperty());
        Ă("EndArrowSize", new EndArrowSizeProperty());
    }

    /**
     * Narrows the accessor to the one of this section, so the properties can reach the
     * matching section of another sheet.
     */
    C_2.E ē()
    {
        // Holds only when this section was given a C_2.E accessor; any other accessor makes the
        // cast throw ClassCastException.
        return (C_2.E) super.ē();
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
        // This order fixes the order in which the visitor sees the cells.
        ā(visitor, lineColor);
        ā(visitor, lineColorTrans);
        ā(visitor, lineCap);
        ā(visitor, linePattern);
        ā(visitor, lineWeight);
        ā(visitor, rounding);
        ā(visitor, beginArrow);
        ā(visitor, beginArrowSize);
        ā(visitor, endArrow);
        ā(visitor, endArrowSize);
    }

    /**
     * Uses the line weight cell as this section's representative cell.
     */
    public com.syvoto.B.B.H ĸ()
    {
        return lineWeight;
    }

    /**
     * The path is drawn unless the line pattern is 0 (no line); without a pattern cell the line is
     * drawn.
     */
    public boolean Ł()
    {
        return linePattern == null || linePattern.ĉ() != 0;
    }

    /**
     * Sets the line colour cell, tied to its property.
     */
    void Ă(final com.syvoto.B.B.H cell)
    {
        // Each setter ties the cell to a new property object before storing it. The setters are
        // called both when loading and by the properties below.
        Ă(cell, new LineColorProperty());
        lineColor = cell;
    }

    /**
     * Returns the line colour cell, or null.
     */
    com.syvoto.B.B.H lineColor()
    {
        return lineColor;
    }

    /**
     * Sets the line colour transparency cell, tied to its property.
     */
    void Ą(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new LineColorTransProperty());
        lineColorTrans = cell;
    }

    /**
     * Returns the line colour transparency cell, or null.
     */
    com.syvoto.B.B.H lineColorTrans()
    {
        return lineColorTrans;
    }

    /**
     * Sets the line cap cell, tied to its property.
     */
    void ć(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new LineCapProperty());
        lineCap = cell;
    }

    /**
     * Returns the line cap cell, or null.
     */
    com.syvoto.B.B.H lineCap()
    {
        return lineCap;
    }

    /**
     * Sets the line pattern cell, tied to its property.
     */
    void ā(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new LinePatternProperty());
        linePattern = cell;
    }

    /**
     * Returns the line pattern cell, or null.
     */
    com.syvoto.B.B.H linePattern()
    {
        return linePattern;
    }

    /**
     * Sets the line weight cell, tied to its property.
     */
    void Ĉ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new LineWeightProperty());
        lineWeight = cell;
    }

    /**
     * Returns the line weight cell, or null.
     */
    com.syvoto.B.B.H lineWeight()
    {
        return lineWeight;
    }

    /**
     * Sets the rounding cell, tied to its property.
     */
    void ą(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new RoundingProperty());
        rounding = cell;
    }

    /**
     * Returns the rounding cell, or null.
     */
    com.syvoto.B.B.H rounding()
    {
        return rounding;
    }

    /**
     * Sets the begin arrow cell, tied to its property.
     */
    void Ć(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new BeginArrowProperty());
        beginArrow = cell;
    }

    /**
     * Returns the begin arrow cell, or null.
     */
    com.syvoto.B.B.H beginArrow()
    {
        return beginArrow;
    }

    /**
     * Sets the begin arrow size cell, tied to its property.
     */
    void ă(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new BeginArrowSizeProperty());
        beginArrowSize = cell;
    }

    /**
     * Returns the begin arrow size cell, or null.
     */
    com.syvoto.B.B.H beginArrowSize()
    {
        return beginArrowSize;
    }

    /**
     * Sets the end arrow cell, tied to its property.
     */
    void ĉ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new EndArrowProperty());
        endArrow = cell;
    }

    /**
     * Returns the end arrow cell, or null.
     */
    com.syvoto.B.B.H endArrow()
    {
        return endArrow;
    }

    /**
     * Sets the end arrow size cell, tied to its property.
     */
    void Ċ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new EndArrowSizeProperty());
        endArrowSize = cell;
    }

    /**
     * Returns the end arrow size cell, or null.
     */
    com.syvoto.B.B.H endArrowSize()
    {
        return endArrowSize;
    }

    /**
     * Returns this section of the given sheet, or null if the sheet has none.
     */
    private E of(final com.syvoto.B.B.J sheet)
    {
        // Returns null when the sheet has no Line section. The readers below check for that; the
        // writers need the section to exist and throw NullPointerException otherwise.
        return (E) ē().ā(sheet);
    }

    /**
     * Reaches the LineColor cell through the sheet's own section rather than this one, so one
     * property object serves every sheet.
     */
    class LineColorProperty extends Y
    {
        /**
         * Returns null both when the sheet has no Line section and when the section has no such
         * cell.
         */
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.lineColor() : null;
        }

        /**
         * Goes through the setter, so the stored cell is tied again; a cell that is not an H
         * throws ClassCastException.
         */
        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ă((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the LineColorTrans cell in the same way as LineColorProperty.
     */
    class LineColorTransProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.lineColorTrans() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ą((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the LineCap cell in the same way as LineColorProperty.
     */
    class LineCapProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.lineCap() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ć((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the LinePattern cell, which also decides whether the line is drawn.
     */
    class LinePatternProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.linePattern() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ā((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the LineWeight cell, the section's representative cell.
     */
    class LineWeightProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.lineWeight() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ĉ((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the Rounding cell in the same way as LineColorProperty.
     */
    class RoundingProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.rounding() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ą((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the BeginArrow cell in the same way as LineColorProperty.
     */
    class BeginArrowProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.beginArrow() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ć((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the BeginArrowSize cell in the same way as LineColorProperty.
     */
    class BeginArrowSizeProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.beginArrowSize() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ă((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the EndArrow cell in the same way as LineColorProperty.
     */
    class EndArrowProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.endArrow() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ĉ((com.syvoto.B.B.H) cell);
        }
    }

    /**
     * Reaches the EndArrowSize cell in the same way as LineColorProperty.
     */
    class EndArrowSizeProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final E section = of(sheet);
            return section != null ? section.endArrowSize() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ċ((com.syvoto.B.B.H) cell);
        }
    }
}
