/*
 * Finds an element by its ID attribute with a linear scan over a raw list, skipping entries that
 * are not S elements.
 */
package com.syvoto.B.D;

import java.util.List;

/**
 * Lookups in the lists of elements of a Visio document.
 */
final class EA
{
    private EA()
    {
    }

    /**
     * Returns the position of the first element of the list whose ID attribute equals the given
     * id, or -1 if there is none.
     */
    static int ā(final List elements, final String id)
    {
        for (int i = 0, n = elements.size(); i < n; i++) {
            final Object element = elements.get(i);
            // A null id never matches, and when ids repeat the first match wins. The attribute is
            // compared with equals, so an attribute stored as a non-String value does not match.
            if (element instanceof com.syvoto.B.B.S
                    && id != null
                    && id.equals(((com.syvoto.B.B.S) element).ą().get(Constants.ID))) {
                return i;
            }
        }
        return -1;
    }
}
