/*
 * Makes a one-column row holding the Java-serialized bytes of a value.
 */
package com.drarator.aurora.database.saving;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.util.SerializationHelper;

public class SerializableValueToRow implements ValueToRow {

    @Override
    public List<Object> getRow(Object val) {
        List<Object> ret = new ArrayList<Object>();

        if (val != null) {
            ret.add(SerializationHelper.serialize((Serializable) val));
        } else {
            ret.add(val);
        }

        return ret;
    }

}
