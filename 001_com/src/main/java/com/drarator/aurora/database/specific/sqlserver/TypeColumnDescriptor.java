package com.drarator.aurora.database.specific.sqlserver;

import com.drarator.aurora.database.ColumnDescriptor;

/**
 * Describes a column of a bulk-saved collection by the name of the SQL Server table type that
 * holds an array of its values (see ObjectModelDatabaseHelper.getArrayType).
 */
public class TypeColumnDescriptor extends ColumnDescriptor<String>
{
	public TypeColumnDescriptor(String typeName)
	{
		// The table type name is the only state this descriptor holds.
		super(typeName);
	}
}
