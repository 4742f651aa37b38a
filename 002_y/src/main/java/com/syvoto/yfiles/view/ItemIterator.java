/*
 * Adapts a cursor with separate advance, current-item, reset and end calls to a java.util.Iterator
 * over items starting at source.Й(). The cursor methods share item and fetched, while hasNext and
 * next add a one-step lookahead in peeked and peekResult, so repeated hasNext calls advance only
 * once.
 */
package com.syvoto.yfiles.view;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ItemIterator implements com.syvoto.yfiles.utils.r<__>, Iterator<__> {
    private final GB source;
    private __ item;
    private boolean fetched;

    private boolean peeked;

    private boolean peekResult;

    public ItemIterator(GB data) {
        source = data;
    }

    /**
     * The first call takes source.Й(), and each later call replaces item with item.Ж(). Once item
     * is null it stays null, so the result stays false until С resets the cursor.
     */
    @Override
    public final boolean У() {
        if (!fetched) {
            item = source.Й();
            fetched = true;
        } else if (item != null) {
            item = item.Ж();
        }

        return item != null;
    }

    @Override
    public final void С() {
        item = null;
        fetched = false;
    }

    @Override
    public final __ Т() {
        if (item != null) {
            return item;
        }

        throw new IllegalStateException();
    }

    public final Object currentObject() {
        return Т();
    }

    /**
     * Marks the cursor as started but without an item, so later У calls return false and Т throws
     * until С is called.
     */
    @Override
    public final void Р() {
        fetched = true;
        item = null;
    }

    @Override
    public boolean hasNext() {
        if (!peeked) {
            peeked = true;
            peekResult = У();
        }

        return peekResult;
    }

    /**
     * Advances only if hasNext has not already done so; a true cached result is consumed by
     * clearing peeked before the current item is returned.
     */
    @Override
    public __ next() {
        if (!peeked) {
            peeked = true;
            peekResult = У();
        }

        if (peekResult) {
            peeked = false;
            return Т();
        }

        throw new NoSuchElementException();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
