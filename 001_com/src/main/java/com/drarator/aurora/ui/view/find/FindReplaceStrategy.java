package com.drarator.aurora.ui.view.find;

import com.drarator.aurora.util.Callback;

/**
 * Included additional methods to find and replace - but provides
 * no replace facility by itself (is implemented by tables).
 */
public interface FindReplaceStrategy extends FindStrategy {

    /**
     * Why a single replace was or was not applied.
     */
    static enum ReplaceResult {
        NO_CURRENT_CELL,
        CURRENT_CELL_DOES_NOT_MATCH,
        CURRENT_CELL_IS_READ_ONLY,
        SUCCESS
    }

    /**
     * A replace outcome together with the result of the find that follows it.
     */
    static class ReplaceFindResult {
        public ReplaceResult replace;
        public FindResult find;
    }
    static class ReplaceAllResult {
        /**
         * Cells replaced; readOnlyCount counts matching cells that could not be changed.
         */
        public int count;
        public int readOnlyCount;

    }
    ReplaceFindResult replaceAndFindNext(String oldString, String newString, FindParameters params);
    /**
     * Results are delivered through the callback rather than returned.
     */
    void replaceAll(String oldString, String newString, FindParameters params, Callback<ReplaceAllResult> callback);
}
