/*
 * Inserts many rows into one table as a JDBC batch, using the insert SQL and column descriptors of
 * a TableSaverHelper. The data is column-major: values holds one list per column, and each inner
 * list gives that column's value for every row. Each row's values are bound by 1-based column
 * index and added to the batch, which normally runs once after the last row.
 */
package com.drarator.aurora.database.saving;

import com.drarator.aurora.database.ColumnDescriptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

public class BatchSaveExecutor {
	private static boolean DEBUG = false;
	// false for a driver that takes the inserts as prepared statements only, not as calls
	private final boolean _callable;
	
	public BatchSaveExecutor() {
		this(true);
	}
	
	public BatchSaveExecutor(boolean callable) {
		_callable = callable;
	}
	
	public void performBatchSave(TableSaverHelper helper, List<List<Object>> values, Connection conn) throws Exception {
		String sql = helper.getInsertSQL();
		
		try {
			List<ColumnDescriptor<?>> descriptors = helper.getColumnDescriptors();
			
			int numCols = values.size();
			// With no column lists there are no rows; otherwise the first column's length sets the
			// row count, so three lists of five values give five inserts and every other list must
			// hold at least five.
			int numRows = (numCols == 0) ? 0 : values.get(0).size();
			
			PreparedStatement callableStatement = _callable ? conn.prepareCall( sql ) : conn.prepareStatement( sql );
			
			Object[] valArray = new Object[numCols];
			String currentColumnType = null;
			for (int i = 0; i < numRows; i++) {
				for (int colNum = 1; colNum <= numCols; colNum++) {
					int colIndex = colNum-1;
					Object value = values.get(colIndex).get(i); 
					valArray[colIndex] = value;
					currentColumnType = (String)descriptors.get(colIndex).getColumnDescriptor();
					callableStatement.setObject( colNum, value);
				}
				callableStatement.addBatch();
				// With DEBUG set, each row runs at once and the statement is reopened, so a
				// failing row is printed and the loop goes on to the next row.
				if (DEBUG) {
					try {
						callableStatement.executeBatch();
						callableStatement.close();
						callableStatement = _callable ? conn.prepareCall( sql ) : conn.prepareStatement( sql );
					} catch (Exception ex) {
						System.out.println("Problem executing this sql: " + sql);
						System.out.println("Values: " + valArray);
						ex.printStackTrace();
					}
				}
			}
			
			
			if (!DEBUG) {
				callableStatement.executeBatch();
				callableStatement.close();
			}
			// On success the caller's column lists are emptied so they can be refilled; on failure
			// they are left as they were and printed.
			values.clear();
		} catch (Exception ex) {
			System.out.println("Problem executing this sql: " + sql);
			System.out.println("Values: " + values);
			throw ex;
		}
	}
}
