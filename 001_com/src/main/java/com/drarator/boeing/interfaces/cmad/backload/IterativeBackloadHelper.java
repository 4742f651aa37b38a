/*
 * Sends a job's data to CMAD as a series of steps instead of one call. runUpdate only obtains a
 * call iterator from the accessor, and invokeBackload then drains it. Each step clears the
 * accessor's temp table, performs one call to fill it, checks that rows arrived and triggers the
 * CMAD procedure. Steps whose write leaves the table empty are skipped with a warning. A summary
 * of the updates sent is recorded at the end.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.CmadAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class IterativeBackloadHelper<T> extends CmadSecondaryAttributeBackload<T> {
	
	
	/**
	 * Set by runUpdate; null before it runs.
	 */
	CmadAccessor<T>.CallIterator _writeIterator; 

	public IterativeBackloadHelper(SchedulingDomainModel dataModel) {
		super(dataModel);
	}

	@Override
	protected boolean runUpdate(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
		_writeIterator = _accessor.getCallIterator(job, propertySet);
		// Always true: no rows are written yet, so there is nothing to check here.
		return true;
	}
	@Override
	protected List<Object> invokeBackload(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {		
		
		// Without an iterator there are no steps, and null is returned rather than a list.
		if (_writeIterator == null) {
			return null;
		}
		
		List<Object> results = new LinkedList<Object>();
		
		int attemptedWrites = 0;
		int successfulWrites = 0;
		
		while (_writeIterator.hasNext()) {
			attemptedWrites++;
			
			List<Object> cmadOutput = performBackloadStep(c, job, lineNumber);
			
			// A null output marks a failed step; any non-null list, even an empty one, counts as
			// successful.
			if (cmadOutput != null) {
				results.addAll(cmadOutput);
				successfulWrites++;
			}
			
			// Commits after every tenth attempt; for 23 attempts that is after attempts 10 and 20,
			// and the rest is left to the caller's commit.
			if (attemptedWrites % 10 == 0) {
				//periodically commit
				c.commit();
			}
		}
		
		if (attemptedWrites > 0) {
			if (attemptedWrites == successfulWrites) {
				_accessor.recordReportingInfo(BackloadResultDetail.DetailType.INFO, "Successfully sent " + successfulWrites + " updates");
			} else {
				_accessor.recordReportingInfo(BackloadResultDetail.DetailType.INFO, "Successfully sent " + successfulWrites + " out of " + attemptedWrites + " updates");
			}
		}
		
		return results;
	}

	protected List<Object> performBackloadStep(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {
		// Clearing first makes the row count below reflect only this step's call.
		clearTable(c, _accessor.getTempTableName());
		_infoInCaseOfError = _writeIterator.performNextCall(c);
		int numWritten = checkWriteResults(c, _accessor.getTempTableName());
		
		if (numWritten == 0) {
			return recordWriteFailed();
		}
		
		List<Object> cmadOutput = triggerCmad(c, job, lineNumber);
		
		return cmadOutput;
	}

	protected List<Object> recordWriteFailed() {
		_accessor.recordReportingInfo(BackloadResultDetail.DetailType.WARNING, "Write failed; skipping CMAD update call");
		return null;
	}

	protected List<Object> triggerCmad(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {
		DatabaseCall invokeCmad = constructCmadCall(job, lineNumber);
		
		try {
			c.sqlUpdate(invokeCmad);
			c.commit();
		} catch (SQLException e) {
			System.out.println("Exception triggering CMAD");
			e.printStackTrace();
			System.out.println("--");
			if (isKnownError(e)) {
				System.out.println("Handling known error");
				// A known error is handled and rolled back, and the step still returns the call's
				// output parameters; an unknown one is rethrown to sendJobData, which rolls back
				// and reports it.
				handleKnownError(c, e);
				BackloadUtilities.performSafeRollback(c);
			} else {
				//throw it again so we get the unknown error message
				throw e;
			}
		}
		

		if (VERBOSE) {
			System.out.println("Completed backload");
		}

		List<Object> output = invokeCmad.getOutParams();

		if (VERBOSE) {
			System.out.println("	Output = " + output);
		}
		
		return output;
	}

	protected boolean isKnownError(SQLException e) {
		String message = e.getMessage();
		
		// Records a warning itself, with the "ORA-20006: " prefix stripped and a support hint
		// appended, so calling this check has a side effect.
		if (message.contains("is not manually maintained")) {
			String convertedMsg = message.replace("ORA-20006: ", "");
			convertedMsg = convertedMsg + "; contact CMAD support to enable manual maintenance";
			_accessor.recordReportingInfo(BackloadResultDetail.DetailType.WARNING, convertedMsg, message);
			return true;
		}
		
		return false;
	}

	/**
	 * The default only prints; CmadRsrcRequirementBackload overrides it to report the error or
	 * flag the step.
	 */
	protected void handleKnownError(DatabaseConnection c, SQLException e) {
		System.out.println("Received handleable error " + e.getMessage());
	}
}
