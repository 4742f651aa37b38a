/*
 * A ParseException that records the element, property and attempted value that failed to parse,
 * together with what was expected, and exposes them through TabularParseProblem. Its message and
 * error offset come from the wrapped ParseException, which getCause returns. The copy constructor
 * copies every field, including the string id and column name, which are set through setters after
 * construction.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;

/*
 * An exception thrown by string parser when a problem is discovered
 */
public class TabularParseException extends ParseException implements TabularParseProblem {
    private static final long serialVersionUID = -8282790770664431738L;
    private final Identifier _id;
    private final String _realPropertyName;
    private final String _dispPropertyName;
    private final String _expectation;
    private final String _attemptedValue;
    /**
     * Returned by getCause; no cause is passed to the superclass.
     */
    private final Throwable _wrapped;
    /**
     * The only mutable fields; null until their setters are called.
     */
    private String _strId;
    private String _columnName;

    public TabularParseException(Identifier id, String dispPropertyName, String realPropertyName, String expectation, String attemptedValue, ParseException wrapped) {
        // A null wrapped exception throws NullPointerException here, because its message is read
        // before any field is set.
        super(wrapped.getMessage(), wrapped.getErrorOffset());
        _id = id;
        _dispPropertyName = dispPropertyName;
        _realPropertyName = realPropertyName;
        _expectation = expectation;
        _attemptedValue = attemptedValue;
        _wrapped = wrapped;
    }

    public TabularParseException(TabularParseException basis) {
        super(basis.getMessage(), basis.getErrorOffset());
        _id = basis._id;
        _realPropertyName = basis._realPropertyName;
        _dispPropertyName = basis._dispPropertyName;
        _expectation = basis._expectation;
        _attemptedValue = basis._attemptedValue;
        _wrapped = basis._wrapped;
        _strId = basis._strId;
        _columnName = basis._columnName;
    }

    public String getStrId() {
        return _strId;
    }

    public void setStrId(String strId) {
        _strId = strId;
    }

    public String getColumnName() {
        return _columnName;
    }

    public void setColumnName(String columnName) {
        _columnName = columnName;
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
     * The description is the message taken from the wrapped exception.
     */
    @Override
    public String getProblemDescription() {
        return getMessage();
    }

    @Override
    public Throwable getCause() {
        return _wrapped;
    }


}
