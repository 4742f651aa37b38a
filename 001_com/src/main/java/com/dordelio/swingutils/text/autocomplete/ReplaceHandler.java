package com.dordelio.swingutils.text.autocomplete;

import com.dordelio.utils.ListUtils;

import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Handles incoming auto-complete requests for the REPLACE execution type.
 */
class ReplaceHandler implements AutoCompleteHandler {

    private JTextField textField;

    ReplaceHandler(JTextField textField) {
        this.textField = textField;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public Predicate<String> getMatchStrategy() {
        // The text is split on single spaces, and the pieces must appear in that order. "a  b"
        // yields an empty piece, which matches anything.
        String text = textField.getText().trim();
        if (text.isEmpty()) {
            return null;
        } else {
            // Split by multiple target expressions
            List<String> splitQuoted = ListUtils.mapArray(text.toLowerCase().split(" "), Pattern::quote);
            // ".*" lets any text sit between pieces. With "jo sm" the regex matches "john smith".
            String regex = String.join(".*", splitQuoted); // Greedy regex expression
            Pattern pattern = Pattern.compile(regex);
            return autoCompleteOptionTextLower -> pattern.matcher(autoCompleteOptionTextLower).find();
        }
    }

    @Override
    public PostMatch userSelectedMatch(String match) {
        // The whole field becomes the match, and the caret goes at its end.
        return new PostMatch(match, match.length());
    }

    @Override
    public void reset() {
        // REPLACE is always active, so it cannot be re-activated
    }
}
