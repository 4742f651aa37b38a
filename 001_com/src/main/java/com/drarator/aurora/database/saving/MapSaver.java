/*
 * Saves map-valued collections; it differs from CollectionSaver only by building rows with
 * JavaMapToRows, so each row ends with its map key.
 */
package com.drarator.aurora.database.saving;

import java.sql.Connection;
import java.util.LinkedList;

import org.hibernate.mapping.Collection;
import org.hibernate.property.Getter;

public class MapSaver extends CollectionSaver {

    public MapSaver(SqlGenerationHelper sqlHelper, Collection coll, ArrayDescriptorGetter descGetter, Connection conn) {
        super(sqlHelper, coll, descGetter, conn);
    }

    @Override
    protected CollectionToRows createCollectionToRows(LinkedList<Getter> getters, ValueToRow valueToRow) {
        return new JavaMapToRows(getters, valueToRow);
    }

}
