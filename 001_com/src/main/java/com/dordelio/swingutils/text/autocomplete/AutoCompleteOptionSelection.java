package com.dordelio.swingutils.text.autocomplete;

/**
 * The selection of an autocomplete option by the user, and how it was made.
 */
public class AutoCompleteOptionSelection {

    /**
     * How an option was selected.
     */
    public static enum HowSelected {
        /**
         * ENTER_KEY and TAB_KEY come from the field's key bindings, LEFT_MOUSE_CLICK from a click
         * on the option's label.
         */
        ENTER_KEY, TAB_KEY, LEFT_MOUSE_CLICK
    }

    private final AutoCompleteOption autoCompleteOption;
    private final HowSelected howSelected;

    public AutoCompleteOptionSelection(AutoCompleteOption autoCompleteOption, HowSelected howSelected) {
        this.autoCompleteOption = autoCompleteOption;
        this.howSelected = howSelected;
    }

    public AutoCompleteOption getAutoCompleteOption() {
        return autoCompleteOption;
    }

    public HowSelected getHowSelected() {
        return howSelected;
    }
}
