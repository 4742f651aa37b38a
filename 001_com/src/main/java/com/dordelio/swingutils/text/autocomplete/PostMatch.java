package com.dordelio.swingutils.text.autocomplete;

/**
 * A container object for an auto-complete match and its related information.
 */
class PostMatch {

    /**
     * This is the complete replacement text for the field, not only the inserted part.
     */
    private String newText;
    private int newCaretPosition;

    PostMatch(String newText, int newCaretPosition) {
        this.newText = newText;
        this.newCaretPosition = newCaretPosition;
    }

    String getNewText() {
        return newText;
    }

    int getNewCaretPosition() {
        return newCaretPosition;
    }
}
