/*
 * Looks up the column descriptor for a SQL column type name on a given connection.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.ColumnDescriptor;

import java.sql.Connection;

public interface ArrayDescriptorGetter {
	ColumnDescriptor<?> getArrayDescriptor(String sqlType, Connection conn);
}
