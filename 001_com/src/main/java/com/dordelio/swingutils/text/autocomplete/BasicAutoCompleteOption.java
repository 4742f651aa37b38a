/*
 * Holds an option's display text and optional details exactly as given, returning them unchanged
 * through the interface getters.
 */
package com.dordelio.swingutils.text.autocomplete;

/**
 * An {@link AutoCompleteOption} with convenient implementations of optional methods
 */
public class BasicAutoCompleteOption implements AutoCompleteOption {

    private String text;
    private String details;

    public BasicAutoCompleteOption(String text) {
        // Delegates with null details, so getDetails returns null.
        this(text, null);
    }

    public BasicAutoCompleteOption(String text, String details) {
        this.text = text;
        this.details = details;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getDetails() {
        return details;
    }
}
