package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Represents a single find-able source, and exposes a {@link #find(String, FindParameters)}
 * method that scans the source and returns a result. The
 * source's interpretation of the containing text is up to the
 * strategy to decide; search parameters can be adjusted in
 * the {@link FindParameters} structure.
 */
public interface FindStrategy {

    /** Returned by {@link #find(String, FindParameters)}. */
    public static enum FindResult {
        MATCH_FOUND,
        /**
         * The end was reached without a match; the next call with RESTART wraps to the other end.
         */
        RESTART_FROM_BEGINNING,
        MATCH_NOT_FOUND;
    }

    /**
     * Returns true if any match exists for the given {@link Identifier}.
     */
    boolean matchExists(Identifier id);

    /**
     * Invoked by {@link FindControl} when the user presses 'find' or
     * edits the query.
     */
    FindResult find(String query, FindParameters params);

    /**
     * Programmatic search.
     * @param id the item to search for
     */
    FindResult find(Identifier id);
}
