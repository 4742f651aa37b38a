/*
 * Saves list-valued collections, adding each row's position within its owner's list as extra
 * overhead data.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.model.elements.IdentifiableElement;

import java.sql.Connection;
import java.util.List;

import org.hibernate.mapping.Collection;

public class ListSaver extends CollectionSaver {

    protected int currListIndex;

    public ListSaver(SqlGenerationHelper sqlHelper, Collection coll, ArrayDescriptorGetter descGetter, Connection conn) {
        super(sqlHelper, coll, descGetter, conn);
    }

    /**
     * The index restarts at 0 whenever setOverheadData moves to a new element. addOverheadData
     * appends the index and then advances it, so an element's rows get 0, 1, 2 in the order they
     * are produced.
     */
    @Override
    protected void setOverheadData(IdentifiableElement currElement) {
        super.setOverheadData(currElement);
        currListIndex = 0;
    }

    @Override
    protected void addOverheadData(List<Object> ret) {
        ret.add(currListIndex);
        currListIndex++;
    }

}
