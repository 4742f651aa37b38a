/*
 * Holds the state handed to the string parser for one element. The preferences and current id are
 * fixed in the constructor. The column and the cell's old value are set later through setters and
 * stay null until then.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.stringparser.ElementStringParserContext;
import com.drarator.aurora.ui.logic.stringparser.StringParserPreferences;
import com.drarator.aurora.util.identifiers.Identifier;

/**
  used for parsing, and handling information about the previous value of a specific cell 
 */
public class TabularParserContext implements ElementStringParserContext {

    private final StringParserPreferences preferences;
    private final Identifier currentID;
    private ColumnDefinition _column;
    private Object _oldVal;

    public TabularParserContext(StringParserPreferences preferences, Identifier currentID) {
        this.preferences = preferences;
        this.currentID = currentID;
    }

    public ColumnDefinition getColumn() {
        return _column;
    }

    public void setColumn(ColumnDefinition column) {
        _column = column;
    }

    @Override
    public Identifier getCurrentId() {
        return currentID;
    }

    @Override
    public StringParserPreferences getPreferences() {
        return preferences;
    }

    public Object getOldVal() {
        return _oldVal;
    }

    public void setOldVal(Object oldVal) {
        _oldVal = oldVal;
    }
}
