/*
 * Makes a new, mutable one-column row holding the value unchanged, null included.
 */
package com.drarator.aurora.database.saving;

import java.util.ArrayList;
import java.util.List;

public class SimpleValueToRow implements ValueToRow {

    @Override
    public List<Object> getRow(Object val) {
        List<Object> ret = new ArrayList<Object>();
        ret.add(val);
        return ret;
    }

}
