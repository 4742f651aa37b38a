package com.drarator.aurora.ui.printing;

/**
 * A printable component that can paint its column header itself, or leave it out when the
 * printer prints the header separately (for example repeated on every page).
 */
public interface ColumnHeaderAwareComponent {

    /**
     * True means the component paints the header itself; false leaves it to the printer.
     */
    void setIncludeColumnHeader(boolean include);
}
