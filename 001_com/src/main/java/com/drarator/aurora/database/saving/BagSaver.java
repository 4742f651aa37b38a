/*
 * Saves bag collection tables. It adds nothing to CollectionSaver, so its rows come from the
 * default JavaCollectionToRows.
 */
package com.drarator.aurora.database.saving;

import java.sql.Connection;

import org.hibernate.mapping.Collection;

public class BagSaver extends CollectionSaver {
	public BagSaver(SqlGenerationHelper sqlHelper, Collection coll, ArrayDescriptorGetter descGetter, Connection conn) {
		super(sqlHelper, coll, descGetter, conn);
	}
}
