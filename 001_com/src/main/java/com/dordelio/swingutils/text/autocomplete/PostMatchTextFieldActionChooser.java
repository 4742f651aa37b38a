package com.dordelio.swingutils.text.autocomplete;

/**
 * When the user chooses an autocomplete option, this lambda can be used to choose an action to perform on the text field.
 */
public interface PostMatchTextFieldActionChooser {

    /**
     * This is called with the user's selection and returns what the field should do after the
     * match is applied.
     */
    AutoCompleteDecorator.PostMatchTextFieldAction getPostMatchTextFieldAction(
            AutoCompleteOptionSelection autoCompleteOptionSelection);
}
