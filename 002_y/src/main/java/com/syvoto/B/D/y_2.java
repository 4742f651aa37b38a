/*
 * Base for accessors that address an item by index. The index is fixed at construction, and
 * subclasses implement ā to return an accessor of the same kind for another index.
 */
package com.syvoto.B.D;

/**
 * Accessor for the children of a sheet that form a list (rows such as Scratch or User rows): it
 * addresses the child at one index of that list.
 */
abstract class y_2 extends Y
{
    private final int index;

    y_2(final int index)
    {
        this.index = index;
    }

    /**
     * Returns the index this accessor addresses.
     */
    int getIndex()
    {
        return index;
    }

    /**
     * Returns an accessor of the same kind for the given index.
     */
    abstract y_2 ā(int index);
}
