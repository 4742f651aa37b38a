package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.util.identifiers.Identifier;

/*
 * An interface for all sorts of problems discovered in the string parsing process.
 */
public interface TabularParseProblem {
    /**
     * Common view of parse errors and warnings, so both can be reported by the same code.
     */
    public Identifier getId();

    public String getDisplayPropertyName();

    public String getRealPropertyName();

    public String getExpectation();

    public String getAttemptedValue();

    public String getProblemDescription();
}
