package com.dordelio.swingutils.text.autocomplete;

import com.dordelio.swingutils.component.KeyStrokeActionHelper;

import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Handles requests to activate the INSERT execution type.
 */
class InsertHandler implements AutoCompleteHandler {

    private JTextField textField;
    private Runnable performAutocompleteCallback;

    private boolean active = false;
    private int startIndex;
    private int endIndex;

    InsertHandler(JTextField textField, KeyStroke keyStrokeTrigger, Runnable performAutocompleteCallback) {
        this.textField = textField;

        // Set up an action for users to manually activate INSERT
        new KeyStrokeActionHelper()
                .setComponent(textField)
                .setKeyStrokeTrigger(keyStrokeTrigger)
                .setActionId("activateInsertAutoComplete")
                .setRunnable(this::activate)
                .setInvokeActionLater(true)
                .setUp();

        this.performAutocompleteCallback = performAutocompleteCallback;
    }

    @Override
    public boolean isActive() {
        if (active) {
            // Moving the caret back to or before the character that triggered INSERT ends the
            // session.
            boolean shouldDeactivate = textField.getCaretPosition() <= startIndex;
            if (shouldDeactivate) {
                active = false;
            }
        }
        return active;
    }

    @Override
    public Predicate<String> getMatchStrategy() {
        endIndex = textField.getCaretPosition();

        String text;
        // The substring starts at the character before the caret at activation time. With the text
        // "ab" and the caret at 2, start is 1.
        if (startIndex < 0 || endIndex < startIndex ||
                (text = textField.getText().substring(startIndex, endIndex)).trim().isEmpty()) {
            // Either things are badly out-of-sync, or there's nothing for which we have to autocomplete
            return null;
        } else if (endIndex == startIndex + 1) { // No previous character - only need to check the beginning
            // The single-character case does a literal prefix match of the lowercased text against
            // the lowercased option text.
            String textLower = text.toLowerCase();
            return autoCompleteOptionTextLower -> autoCompleteOptionTextLower.startsWith(textLower);
        } else {
            // Compile regex for matching expression
            String regex = Pattern.quote(text.substring(1).toLowerCase());
            Pattern pattern = Pattern.compile(regex);
            return autoCompleteOptionTextLower -> pattern.matcher(autoCompleteOptionTextLower).find();
        }
    }

    @Override
    public PostMatch userSelectedMatch(String match) {
        active = false;

        String oldText = textField.getText();

        // Place autocomplete text between the caret position before autocomplete and everything after
        StringBuilder sb = new StringBuilder();
        sb.append(oldText.substring(0, startIndex));
        sb.append(match);
        // The typed fragment from startIndex to endIndex is replaced, and the text after the caret
        // is kept. With "x@jo y", start 1, end 4 and match "john", the result is "xjohn y" with
        // the caret at 5.
        sb.append(oldText.substring(endIndex));
        String newText = sb.toString();

        // Place caret after autocomplete text
        int newCaretPosition = startIndex + match.length();

        return new PostMatch(newText, newCaretPosition);
    }

    @Override
    public void reset() {
        if (active) {
            active = false;
            // -1 makes the next getMatchStrategy return null until the field is activated again.
            startIndex = -1;
            endIndex = -1;
        }
    }

    private void activate() {
        active = true;

        endIndex = textField.getCaretPosition();
        // This includes the character just before the caret. It is run later, so the caret already
        // reflects the keystroke.
        startIndex = endIndex - 1; // Previous character

        performAutocompleteCallback.run();
    }
}
