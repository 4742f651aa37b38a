/*
 * Holds one cell's value, either read directly or computed from a formula, and exposes it through
 * a value node that other nodes can depend on. Ă(Object) stores a direct value and drops any
 * computed node. ā(B_2) attaches a computed node and registers this cell's node with it. Both
 * invalidate the node, whose compute step uses the computed node's value if there is one and
 * otherwise parses the stored value. Formula, unit and error are plain attributes kept beside the
 * value.
 */
package com.syvoto.B.D;

/**
 * A cell of a Visio sheet: its value as read from the document or computed from its formula, the
 * formula (attribute F), the unit (attribute Unit) and the error (attribute Err).
 * <p>
 * The value is published through a value node ({@link #ċ()}), so values computed from it are
 * reset whenever it changes.
 * </p>
 */
class k extends x implements com.syvoto.B.B.H
{
    /** The formula of cells that take their value from the same cell of another sheet. */
    private static final String INHERITED = "Inh";

    private Object value;

    /**
     * Set by either setter and never cleared. After ā(null) it stays true while the stored value
     * is used again.
     */
    private boolean valueSet;

    private String formula;

    private String unit;

    private String error;

    /** The node computed from the formula, or null while the value is set directly. */
    private com.syvoto.B.C.B_2 computed;

    private final com.syvoto.B.C.B_2 node = new com.syvoto.B.C.B_2()
    {
        protected Object Đ()
        {
            // The computed node takes priority, and the stored value is parsed again on each
            // recompute.
            return computed != null ? computed.Ć() : toValue(value);
        }
    };

    k(final String name)
    {
        super(name);
    }

    /**
     * Text read from the document is a number where it can be parsed as one; any other text stays
     * text.
     */
    private static Object toValue(final Object raw)
    {
        if (raw instanceof String) {
            try {
                // Trimming lets " 1.5 " become 1.5, while "abc" stays text.
                return Double.valueOf(((String) raw).trim());
            } catch (NumberFormatException e) {
                return raw;
            }
        }
        return raw;
    }

    /**
     * Sets the value of the cell; it needs no parsing afterwards.
     */
    void Ă(final Object value)
    {
        this.value = value;
        this.valueSet = true;
        // Dropping the computed node makes the direct value win in the node's compute step.
        this.computed = null;
        node.invalidate();
    }

    /**
     * Sets the value node computed from the formula of the cell.
     */
    void ā(final com.syvoto.B.C.B_2 computed)
    {
        this.computed = computed;
        this.valueSet = true;
        if (computed != null) {
            // Registering this cell's node with the computed node lets a change of the formula's
            // result reach this cell.
            computed.ā(node);
        }
        node.invalidate();
    }

    /**
     * Sets the formula of the cell.
     */
    void setFormula(final String formula)
    {
        this.formula = formula;
    }

    /**
     * Sets the unit of the cell.
     */
    void setUnit(final String unit)
    {
        this.unit = unit;
    }

    /**
     * Sets the error of the cell.
     */
    void setError(final String error)
    {
        this.error = error;
    }

    /**
     * Returns the section that holds this cell.
     */
    com.syvoto.B.B.Y ă()
    {
        // The cast relies on the parent being a section.
        return (com.syvoto.B.B.Y) ć();
    }

    public boolean Đ()
    {
        return valueSet;
    }

    public Object č()
    {
        return node.Ć();
    }

    public String Ď()
    {
        return formula;
    }

    public boolean Ć()
    {
        // Only the exact formula "Inh" counts; a null formula gives false.
        return INHERITED.equals(formula);
    }

    public com.syvoto.B.B.V ā()
    {
        return super.ā();
    }

    public double Ĉ()
    {
        return node.ā();
    }

    public int ĉ()
    {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) Ĉ();
    }

    public String Ċ()
    {
        return unit;
    }

    public String Č()
    {
        return error;
    }

    public boolean đ()
    {
        // Any non-zero value counts as true, for example 0.5 and -1.
        return Ĉ() != 0.0;
    }

    public com.syvoto.B.C.B_2 ċ()
    {
        return node;
    }

    public void ā(final com.syvoto.B.B.__ visitor)
    {
        // A cell is a leaf: only Ă is called, and ă is never asked whether to descend.
        visitor.Ă(this);
    }

    public String toString()
    {
        // Prints the stored value rather than the node's value, so it never triggers a
        // computation.
        return Ą() + "=" + value;
    }
}
