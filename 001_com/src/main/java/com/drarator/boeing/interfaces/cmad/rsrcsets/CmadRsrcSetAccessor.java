package com.drarator.boeing.interfaces.cmad.rsrcsets;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets the resource sets CMAD defines for a program via GetResourceSets
 *  <li>Fields (one row per set member):
 *      <li>SetName
 *      <li>ResourceName
 *      <li>Rank
 */
public class CmadRsrcSetAccessor {

	/**
	 * Runs the stored procedure that fills AuroraResourceSetTemp, reads that table on the same
	 * connection and commits; the member rows are then grouped into sets, keeping the order in
	 * which the sets first appear. Returns null if any step throws.
	 */
	public List<CmadRsrcSet> requestResourceSets(String programName) {
		List<Object[]> rows = null;
		DatabaseConnection c = null;
		try {
			c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
			c.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));
			rows = AuroraUtil.cast(c.sqlQuery(QUERY_STATEMENT).getObject(MEMBER_FORMAT));
			c.commit();
		} catch (Exception e) {
			if (c != null) {
				try {
					c.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for resource sets", e.toString());
		}
		// Null, not an empty list, tells callers that the query failed.
		if (rows == null) {
			return null;
		}
		// A LinkedHashMap keeps the sets in first-seen order, which is alphabetical given the
		// ORDER BY. Grouping by name works even if a set's rows were not contiguous.
		Map<String, CmadRsrcSet> sets = new LinkedHashMap<String, CmadRsrcSet>();
		for (Object[] row : rows) {
			String setName = (String) row[0];
			CmadRsrcSet set = sets.get(setName);
			if (set == null) {
				set = new CmadRsrcSet(setName);
				sets.put(setName, set);
			}
			// A set without members comes back as a single row with no resource name.
			if (row[1] != null) {
				// The casts match MEMBER_FORMAT: index 1 holds a String name and index 2 an
				// Integer rank.
				set.addResource(new CmadRsrcSetResource((String) row[1], (Integer) row[2]));
			}
		}
		// This is a new list, so later changes to it do not touch the map.
		return new ArrayList<CmadRsrcSet>(sets.values());
	}

	/**
	 * Reads each row as {set name, resource name, rank}, in the column order QUERY_STATEMENT
	 * selects.
	 */
	private static final DatabaseResultFormat MEMBER_FORMAT = new DatabaseResultFormatList(
			new DatabaseResultFormatRow() {
				@Override
				public <T> T getResultRow(ResultSet resultSet) throws SQLException {
					Object[] row = new Object[] { CmadDatabaseUtil.getString(resultSet, 1),
							CmadDatabaseUtil.getString(resultSet, 2), CmadDatabaseUtil.getInteger(resultSet, 3) };
					return AuroraUtil.cast(row);
				}
			});

	/**
	 * The single placeholder takes the program name passed to requestResourceSets.
	 */
	private static final String FUNCTION_CALL = "CALL AuroraPackage.GetResourceSets(?)";

	/**
	 * ORDER BY Rank makes insertion order in each set equal rank order, and the grouping relies on
	 * that.
	 */
	private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement(
			"SELECT SetName, ResourceName, Rank FROM AuroraResourceSetTemp ORDER BY SetName, Rank");
}
