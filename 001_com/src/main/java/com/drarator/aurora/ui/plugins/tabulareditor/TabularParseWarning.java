/*
 * Holds a non-fatal parse problem as a value object with the same element, property, expectation
 * and attempted-value details as TabularParseException, and a given warning text as its
 * description. All fields are set once in the constructor.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.util.identifiers.Identifier;

/*
 * A problem discovered during the string parser process, that is less severe and does not cause exception to be thrown.
 */
public class TabularParseWarning implements TabularParseProblem {
    private final Identifier _id;
    private final String _dispPropertyName;
    private final String _realPropertyName;
    private final String _expectation;
    private final String _attemptedValue;
    private final String _warningStr;

    public TabularParseWarning(Identifier id, String dispPropertyName, String realPropertyName, String expectation, String attemptedValue, String warningStr) {
        _id = id;
        _dispPropertyName = dispPropertyName;
        _realPropertyName = realPropertyName;
        _expectation = expectation;
        _attemptedValue = attemptedValue;
        _warningStr = warningStr;
    }

    @Override
    public Identifier getId() {
        return _id;
    }

    @Override
    public String getDisplayPropertyName() {
        return _dispPropertyName;
    }

    @Override
    public String getRealPropertyName() {
        return _realPropertyName;
    }

    @Override
    public String getExpectation() {
        return _expectation;
    }

    @Override
    public String getAttemptedValue() {
        return _attemptedValue;
    }

    /**
     * Returns the warning text given at construction, not an exception message.
     */
    @Override
    public String getProblemDescription() {
        return _warningStr;
    }
}
