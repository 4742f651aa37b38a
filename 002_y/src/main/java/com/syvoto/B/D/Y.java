package com.syvoto.B.D;

/**
 * Accessor for one kind of child element of a sheet or section: it reads the child of its kind
 * from any sheet, so that values can be looked up in masters and style sheets, and sets such a
 * child on a sheet. The type tells which style of a sheet the child inherits from: 0 the fill
 * style, 1 the line style, 2 the text style; the default of the no-argument constructor, -1,
 * names none of them and so falls back to the fill style (see {@link C_2#ć(int)}).
 */
abstract class Y implements com.syvoto.B.B.Z
{
    private final int type;

    Y()
    {
        this(-1);
    }

    /**
     * The value is stored unchecked. Only 0, 1 and 2 name a style.
     */
    Y(final int type)
    {
        this.type = type;
    }

    /**
     * Returns the style type of the children of this accessor.
     */
    public int ā()
    {
        return type;
    }

    /**
     * Returns the child of this accessor's kind from the given sheet, or null if it has none.
     */
    public abstract com.syvoto.B.B.S ā(com.syvoto.B.B.J sheet);

    /**
     * Sets the given child on the given sheet.
     */
    abstract void ā(com.syvoto.B.B.J sheet, com.syvoto.B.B.S child);
}
