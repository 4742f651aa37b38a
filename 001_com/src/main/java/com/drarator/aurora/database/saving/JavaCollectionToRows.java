/*
 * Turns a collection-valued property of an element into table rows, one row per non-null member,
 * with the configured ValueToRow building each row.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.model.elements.IdentifiableElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.property.Getter;

public class JavaCollectionToRows extends CollectionToRows {

    protected ValueToRow valueToRow;

    public JavaCollectionToRows(LinkedList<Getter> getters, ValueToRow valueToRow) {
        super(getters);
        this.valueToRow = valueToRow;
    }


    /**
     * Returns null rather than an empty list when the property is null or empty. Null members are
     * skipped, so three members with one null give two rows.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public List<List<Object>> getRows(IdentifiableElement element) {
        Collection values = (Collection) getValue(element);
        if ((values == null) || values.isEmpty()) {
            return null;
        }

        List<List<Object>> ret = new ArrayList<List<Object>>();

        for (Object o : values) {
            if (o != null) {
                ret.add(valueToRow.getRow(o));
            }
        }

        return ret;
    }

}
