package com.dordelio.swingutils.text.autocomplete;

/**
 * An option of the autocomplete dropdown of a text field.
 */
public interface AutoCompleteOption {

    /**
     * The text shown in the dropdown, which also replaces or is inserted into the field text when
     * the option is selected.
     */
    String getText();

    /**
     * Details shown beside the dropdown while the option is highlighted, or null for none.
     */
    default String getDetails() {
        return null;
    }

    /**
     * The name of the group the option is listed under in the dropdown, or null for none.
     */
    default String getParentNode() {
        // Options with the same parent node name are listed together, groups in the order of their
        // first matching option.
        return null;
    }
}
