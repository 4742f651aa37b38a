package com.drarator.aurora.filing.fileimport;

import java.util.List;

/**
 * represents a criteria by which to find a value in an unknown spreadsheet.
 * this requires that the user know the label for a file row somehow as valid and
 * a likely valid value at that row.
 */
@Deprecated
public class FilterCriteria {
    /** human readable name for criteria. needs to match label in user fileset */
    String _slotName;
    /** relative location of slot name, from first appearance in the file */
    int _relRow;
    /** see _relRow */
    int _itemNum;
    /** likely value that user will need to match */
    String _requiredVal;
    
    /**
     * set this to force val to be null. for most purposes, instead just provide
     * a val of an empty string
     */
    boolean _requireNull = false;
    
    /**
     * public constructor that processes the name and value
     */
    public FilterCriteria(String entry, String val) {
        init(entry, val, false);
    }
    
    /**
     * ctor with an explicit null requirement
     */
    public FilterCriteria(String entry, String val, boolean requireNull) {
        init(entry, val, requireNull);
    }
    
    /**
     * goes through setting row/item values if it knows the slot it's looking for. 
     * since externally we've been given freedom with where that value appears, 
     * we need to tell it where that value lives internal to the definition
     * script. Assumes the user only refers to the first copy of the variable
     * in all tabs.
     */
    public void setIndices(List<List<String>> definitions) {
        // The row is the index within definitions; column 0 is skipped, so slot names are looked
        // for only from column 1 on.
        for (int i = 0; i < definitions.size(); i++) {
            List<String> line = definitions.get(i);
            int row = i;
            
            // stops at the first match
            for (int j = 1; j < line.size(); j++) {
                String slotName = line.get(j);
                // Throws if a line holds a null entry.
                if (slotName.equals(_slotName)) {
                    _relRow = row;
                    _itemNum = j;
                    return;
                }
            }
        }
    }
    
    public int getRow() { return _relRow; }
    public int getCol() { return _itemNum;}
    public String getRequiredVal() { return _requiredVal; }
    
    /**
     * compares a val to the required value. handles null logic
     */
    public boolean valsMatch(String tryVal) {
        // Throws NullPointerException when tryVal is null.
        if (tryVal.equals(_requiredVal))
            return true;
        // An empty required value matches anything unless requireNull is set.
        if (nullSatisfaction())
            return true;
        return false;
    }
    
    // accessors
    // --------------------------------------------------------------------
    
    /**
     * returns the search value of the criteria, may be an empty string. callers
     * should differentiate between this and null broadly defined (i.e. allow
     * empty string as the satisfier: "")
     */
    public String getVal() { return _requiredVal; }
    
    /**
     * an empty required value is satisfied by any value, unless null is
     * required
     */
    protected boolean nullSatisfaction() {
        if (!_requireNull && "".equals(_requiredVal)) {
            return true;
        }
        return false;
    }
    
    protected void init(String entry, String val, boolean requireNull) {
        _requiredVal = val;
        _slotName = entry;
        _requireNull = requireNull;
        // -1 marks that setIndices found no slot; the column then stays 0.
        _relRow = -1;
    }
}
