/*
 * Base for sending one job's data to CMAD over a connection from CmadBackloadManager. sendJobData
 * runs the subclass's populateTempTables and, only if that succeeds, invokeBackload.
 * invokeBackload executes the call from constructCmadCall, reads its output parameters and records
 * an INFO detail. Any exception rolls the connection back and is reported as a result detail, and
 * sendJobData then returns null.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.CmadAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseResult;
import com.dordelio.database.DatabaseStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class CmadTabularBackloadHelper<T> extends CmadBackloadHelper {

	protected final SchedulingDomainModel _dataModel;
	protected CmadAccessor<T> _accessor;

	/**
	 * Set by IterativeBackloadHelper to describe the current write; included in the unknown-error
	 * message.
	 */
	protected String _infoInCaseOfError;

	public CmadTabularBackloadHelper(SchedulingDomainModel dataModel) {
		_dataModel = dataModel;
	}

	/**
	 * Gets a human-readable description of the properties backloaded by this class
	 */
	protected abstract String getPropertyDescription();

	/**
	 * 
	 * @return the number of rows in the table
	 */
	protected int checkWriteResults(DatabaseConnection connection, String table) {
		DatabaseResult result = null;
		try {
			// select the number of rows in the table
			result = connection.sqlQuery(new DatabaseStatement("SELECT COUNT(*) FROM " + table));

			Integer rowcount = result.getInteger();

			if (VERBOSE) {
				System.out.println(table + " had " + rowcount + " rows");
			}

			result.close();

			// A null count and an SQLException both give 0, so callers treat a failed count as an
			// empty table.
			return rowcount == null ? 0 : rowcount;
		} catch (SQLException e) {
			e.printStackTrace();

			if (result != null) {
				try {
					result.close(); // this might not have actually been opened
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}

			return 0;
		}
	}

	protected static void clearTable(DatabaseConnection c, String tableName) {
		if (VERBOSE) {
			System.out.println("Attempting to clear " + tableName);
		}

		DatabaseStatement clearStatement = new DatabaseStatement("DELETE FROM " + tableName);

		try {
			// The delete is committed at once; a failure is printed and rolled back, not thrown,
			// so callers carry on.
			c.sqlUpdate(clearStatement);
			c.commit();
			if (VERBOSE) {
				System.out.println("Successfully cleared " + tableName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			BackloadUtilities.performSafeRollback(c);
		}
	}

	public Object sendJobData(BoeingJob job, Integer lineNumber, Set<String> propertySet) {
		DatabaseConnection c = null;
		// Stays null when populateTempTables returns false or an exception is caught.
		List<Object> results = null;
		try {
			c = CmadBackloadManager._mgr.getConnection();

			boolean success = populateTempTables(c, job, propertySet);
			if (success) {
				results = invokeBackload(c, job, lineNumber);
			}

			c.commit();
		} catch (Exception e) {
			BackloadUtilities.performSafeRollback(c);
			e.printStackTrace();
			// e is typed Exception, so these calls resolve to isKnownError(Exception) and
			// handleKnownError(Exception), not the SQLException overloads declared in subclasses.
			// With the defaults here, every exception gets the unknown-error detail.
			if (isKnownError(e)) {
				handleKnownError(e);
			} else {
				CmadBackloadManager._mgr.addResultDetail(BackloadResultDetail.DetailType.ERROR, getPropertyDescription(), "Unknown error; tried to send "
						+ _infoInCaseOfError + ", error was: " + e.toString());
			}
		}
		return results;
	}

	protected boolean isKnownError(Exception e) {
		return false;
	}

	protected void handleKnownError(Exception e) {
		System.out.println("Received handleable error " + e.getMessage());
	}

	protected abstract boolean populateTempTables(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException;

	protected List<Object> invokeBackload(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {

		DatabaseCall invokeCmad = constructCmadCall(job, lineNumber);

		// A null call means there is nothing to send: an empty list is returned and no detail is
		// recorded.
		if (invokeCmad == null) {
			return new ArrayList<Object>();
		}

		c.sqlUpdate(invokeCmad);

		if (VERBOSE) {
			System.out.println("Completed backload");
		}

		// Output parameters are read after execution and before the commit.
		List<Object> output = invokeCmad.getOutParams();

		c.commit();

		CmadBackloadManager._mgr.addResultDetail(BackloadResultDetail.DetailType.INFO, getPropertyDescription(), "Completed backload with output " + output);

		if (VERBOSE) {
			System.out.println("	Output = " + output);
		}

		return output;
	}

	protected abstract DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber);

}
