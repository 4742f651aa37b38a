package com.dordelio.swingutils.text.autocomplete;

import java.util.function.Predicate;

/**
 * Handles the autocomplete requests of one execution type: it tells which options match the
 * field text and how the field text changes when an option is selected.
 */
interface AutoCompleteHandler {

    /**
     * Whether the field text is currently to be autocompleted.
     */
    boolean isActive();

    /**
     * The test applied to the lower-case text of each option, built from the field text; null if
     * the field has no text to match.
     */
    Predicate<String> getMatchStrategy();

    /**
     * Called when the user selects a match.
     *
     * @param match the text of the selected option
     * @return the new field text and caret position
     */
    PostMatch userSelectedMatch(String match);

    /**
     * Called when the current matches are cleared.
     */
    void reset();
}
