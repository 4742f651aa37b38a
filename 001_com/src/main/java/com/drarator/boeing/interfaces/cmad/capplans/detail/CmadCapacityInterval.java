/*
 * Pairs a named capacity interval with its shift number as read from CMAD interval rows; toString
 * gives, for example, "interval 1 - shift 2".
 */
package com.drarator.boeing.interfaces.cmad.capplans.detail;

import java.io.Serializable;

public class CmadCapacityInterval implements Serializable {
    public CmadCapacityInterval() {
    }

    public CmadCapacityInterval(String intervalName, int shift) {
        _intervalName = intervalName;
        _shift = shift;
    }

    public String getIntervalName() {
        return (_intervalName);
    }

    public String toString() {
        return (_intervalName + " - " + "shift " + _shift);
    }


    protected int _shift;
    protected String _intervalName;

    private static final long serialVersionUID = -1947921606099544588L;
}
