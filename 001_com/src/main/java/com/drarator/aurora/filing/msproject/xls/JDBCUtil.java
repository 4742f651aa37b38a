/*
 * Builds JDBC-ODBC bridge connection URLs for the Excel and text drivers, then runs plain queries
 * and parameterised updates on the connections that DriverManager returns.
 */
package com.drarator.aurora.filing.msproject.xls;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * Utility class for reading and manipulating Excel files or text files.
 */
public class JDBCUtil {
	
	public static Connection getExcelConnection(String excelLocation) throws SQLException{
		// Excel connections opened this way are writable.
		return getExcelConnection(excelLocation, false);
	}

	public static Connection getExcelConnection(String excelLocation, boolean readonly) throws SQLException {
		String connectionURL = "jdbc:odbc:Driver={Microsoft Excel Driver (*.xls)};" +
									"READONLY="+(readonly?"true":"false")+";" + 
									"DBQ="+excelLocation;
		return getConnection(connectionURL);
	}
	
	public static Connection getTxtConnection(String txtLocation) throws SQLException{
		String connectionURL = "jdbc:odbc:Driver={Microsoft Text Driver (*.txt; *.csv)};Extensions=csv,txn;" +
				"DBQ=" + txtLocation;
		return getConnection(connectionURL);
	}
	
	private static Connection getConnection(String connectionURL) throws SQLException{
		try
	    {
	      // Loading the bridge class registers it with DriverManager. If the class is absent, the
	      // assert fires only when assertions are enabled, and otherwise getConnection fails with
	      // an SQLException because no driver accepts the URL.
	      Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
	    }
	    catch(ClassNotFoundException ex)
	    {
	      assert(false);
	    }
		return DriverManager.getConnection(connectionURL);
	}
	
	public static ResultSet executeQuery(Connection connection, String sqlQuery) throws SQLException{
		// The statement stays open with the ResultSet. ProjectXLSToAurora closes it through
		// resultSet.getStatement().close().
		PreparedStatement statement = connection.prepareStatement(sqlQuery);
		ResultSet resultSet = statement.executeQuery();
		
		return resultSet;
	}
	
	public static void executeUpdate(Connection connection, String sqlQuery, Object[] parameters, int[] sqlTypes) throws SQLException{
		PreparedStatement statement = connection.prepareStatement(sqlQuery);
		if(parameters!=null){
			// Parameters are bound from last to first, which has no effect since setObject takes a
			// 1-based index. sqlTypes must be at least as long as parameters.
			for(int i = parameters.length; i>0;i--){
				statement.setObject(i, parameters[i-1], sqlTypes[i-1]);
			}
		}
		statement.executeUpdate();
	}
		
}
