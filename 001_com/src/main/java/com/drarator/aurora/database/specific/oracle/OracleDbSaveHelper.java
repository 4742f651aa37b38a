package com.drarator.aurora.database.specific.oracle;

import com.drarator.aurora.database.ColumnDescriptor;
import com.drarator.aurora.database.ObjectModelDatabaseHelper;
import com.drarator.aurora.database.saving.DbSaveHelper;

import java.sql.Connection;

/**
 * Saves a model to an Oracle database. Oracle has no table types such as the SQL Server array
 * types the general helper names for each column, so a column is described by its own SQL type.
 */
public class OracleDbSaveHelper extends DbSaveHelper {

    public OracleDbSaveHelper(ObjectModelDatabaseHelper clientDbManager) {
        super(clientDbManager);
    }

    /**
     * Caches descriptors per SQL type name, as the general helper does.
     */
    @Override
    public ColumnDescriptor<?> getArrayDescriptor(String sqlType, Connection conn) {
        // _arrayDescriptorMap is inherited; every later column of a type already seen gets the
        // same descriptor object.
        ColumnDescriptor<?> ret = _arrayDescriptorMap.get(sqlType);
        if (ret == null) {
            // The descriptor holds the SQL type name itself, as there is no table type to name.
            ret = new ColumnDescriptor<String>(sqlType);
            _arrayDescriptorMap.put(sqlType, ret);
        }
        return ret;
    }
}
