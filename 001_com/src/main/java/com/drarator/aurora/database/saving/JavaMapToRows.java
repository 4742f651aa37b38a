/*
 * Turns a map-valued property of an element into table rows, one per entry with a non-null value,
 * with the map key appended after the value's columns.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.model.elements.IdentifiableElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.property.Getter;

public class JavaMapToRows extends CollectionToRows {

    protected ValueToRow valueToRow;

    public JavaMapToRows(LinkedList<Getter> getters, ValueToRow valueToRow) {
        super(getters);
        this.valueToRow = valueToRow;
    }


    /**
     * Returns null for a null or empty map, and entries whose value is null are dropped along with
     * their key. The row from getRow must be mutable because the key is added to it, e.g.
     * SimpleValueToRow gives [value] and this yields [value, key].
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public List<List<Object>> getRows(IdentifiableElement element) {
        Map values = (Map) getValue(element);
        if ((values == null) || values.isEmpty()) {
            return null;
        }

        List<List<Object>> ret = new ArrayList<List<Object>>();

        for (Object key : values.keySet()) {
            Object value = values.get(key);
            if (value != null) {
                List<Object> row = valueToRow.getRow(value);
                row.add(key);
                ret.add(row);
            }
        }

        return ret;
    }

}
