package com.syvoto.B.D;

/**
 * The Event section of a sheet: the data, text and event cells.
 */
class Z extends DA implements com.syvoto.B.B.e
{
    /** The name of the element that represents this section. */
    static final String NAME = "Event";

    /**
     * Each cell stays null until its setter runs, and the getters then return null.
     */
    private com.syvoto.B.B.H theData;
    private com.syvoto.B.B.H theText;
    private com.syvoto.B.B.H eventDblClick;
    private com.syvoto.B.B.H eventXFMod;
    private com.syvoto.B.B.H eventDrop;

    Z()
    {
        super(NAME);

        // One property per cell name. The names must match the element names of the cells for the
        // lookups to find them.
        Ă("TheData", new TheDataProperty());
        Ă("TheText", new TheTextProperty());
        Ă("EventDblClick", new EventDblClickProperty());
        Ă("EventXFMod", new EventXFModProperty());
        Ă("EventDrop", new EventDropProperty());
    }

    /**
     * Narrows the accessor to the one of this section, so the properties can reach the
     * matching section of another sheet.
     */
    C_2.F ē()
    {
        return (C_2.F) super.ē();
    }

    public void ā(final com.syvoto.B.B.__ visitor)
    {
        // Children and the end call are visited only when ă(this) returns true.
        if (visitor.ă(this)) {
            visitChildren(visitor);
            visitor.Ă(this);
        }
    }

    void visitChildren(final com.syvoto.B.B.__ visitor)
    {
        // Fixed order: the two data cells first, then the three event cells.
        ā(visitor, theData);
        ā(visitor, theText);
        ā(visitor, eventDblClick);
        ā(visitor, eventXFMod);
        ā(visitor, eventDrop);
    }

    /**
     * Uses the TheData cell as this section's representative cell.
     */
    public com.syvoto.B.B.H ĸ()
    {
        // Null when the section has no TheData cell.
        return theData;
    }


    /**
     * Sets the TheData cell, tied to its property.
     */
    void ĸ(final com.syvoto.B.B.H cell)
    {
        // Each set ties the cell to a fresh property and replaces any earlier cell.
        Ă(cell, new TheDataProperty());
        theData = cell;
    }

    /**
     * Returns the TheData cell, or null.
     */
    com.syvoto.B.B.H theData()
    {
        return theData;
    }

    /**
     * Sets the TheText cell, tied to its property.
     */
    void Ķ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new TheTextProperty());
        theText = cell;
    }

    /**
     * Returns the TheText cell, or null.
     */
    com.syvoto.B.B.H theText()
    {
        return theText;
    }

    /**
     * Sets the double click event cell, tied to its property.
     */
    void ĵ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new EventDblClickProperty());
        eventDblClick = cell;
    }

    /**
     * Returns the double click event cell, or null.
     */
    com.syvoto.B.B.H eventDblClick()
    {
        return eventDblClick;
    }

    /**
     * Sets the transform change event cell, tied to its property.
     */
    void ķ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new EventXFModProperty());
        eventXFMod = cell;
    }

    /**
     * Returns the transform change event cell, or null.
     */
    com.syvoto.B.B.H eventXFMod()
    {
        return eventXFMod;
    }

    /**
     * Sets the drop event cell, tied to its property.
     */
    void Ĺ(final com.syvoto.B.B.H cell)
    {
        Ă(cell, new EventDropProperty());
        eventDrop = cell;
    }

    /**
     * Returns the drop event cell, or null.
     */
    com.syvoto.B.B.H eventDrop()
    {
        return eventDrop;
    }

    /**
     * Returns this section of the given sheet, or null if the sheet has none.
     */
    private Z of(final com.syvoto.B.B.J sheet)
    {
        // Null when the given sheet has no Event section.
        return (Z) ē().ā(sheet);
    }

    /**
     * The property classes are inner classes, so of() uses the accessor of the Z that created
     * them.
     */
    class TheDataProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final Z section = of(sheet);
            return section != null ? section.theData() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            // Unlike the getter, this requires the sheet to already have an Event section.
            of(sheet).ĸ((com.syvoto.B.B.H) cell);
        }
    }

    class TheTextProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final Z section = of(sheet);
            return section != null ? section.theText() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ķ((com.syvoto.B.B.H) cell);
        }
    }

    class EventDblClickProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final Z section = of(sheet);
            return section != null ? section.eventDblClick() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ĵ((com.syvoto.B.B.H) cell);
        }
    }

    class EventXFModProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final Z section = of(sheet);
            return section != null ? section.eventXFMod() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).ķ((com.syvoto.B.B.H) cell);
        }
    }

    class EventDropProperty extends Y
    {
        public com.syvoto.B.B.H ā(final com.syvoto.B.B.J sheet)
        {
            final Z section = of(sheet);
            return section != null ? section.eventDrop() : null;
        }

        void ā(final com.syvoto.B.B.J sheet, final com.syvoto.B.B.S cell)
        {
            of(sheet).Ĺ((com.syvoto.B.B.H) cell);
        }
    }
}
