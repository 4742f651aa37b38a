/*
 * Backloads a job's resource requirements to CMAD in two passes over one connection: calls to
 * BackloadJobResources, then calls to BackloadJobResourceSets. populateTempTables writes the job
 * row through _jobBackload and builds one call iterator per mode. setBackloadMode swaps the
 * inherited _accessor and _writeIterator between the two modes. invokeBackload runs the
 * requirement pass and records each step's success in _writeSuccess. It then disables set-pass
 * steps whose requirement write succeeded. A known error in a requirement step is left out of the
 * report when the set pass will try the same step index.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobResourceRequirement;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.CmadAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RequirementAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RsrcRequirementAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RsrcSetRequirementAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseResult;
import com.dordelio.database.DatabaseStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CmadRsrcRequirementBackload extends IterativeBackloadHelper<CmadJobResourceRequirement> {
	/**
	 * Public and not final, so it can be switched at runtime; when false, checkJobTable skips its
	 * row check and reports the job table as ready.
	 */
	public static boolean DEBUG_RSRC_REQ_BACKLOAD = true;

	/**
	 * Values for setBackloadMode; any value other than RSRC_REQ_MODE selects the resource-set
	 * accessor and iterator.
	 */
	public static final int RSRC_REQ_MODE = 0;
	public static final int RSRC_SET_MODE = 1;

	protected int _backloadMode;
	/**
	 * Index of the current step within the running pass; reset to 0 before each pass and used to
	 * index _currValidities and, in setWillTry, the set accessor's validity list.
	 */
	protected int _writeCounter;

	protected RsrcRequirementAccessor _rsrcReqAccessor;
	protected RsrcSetRequirementAccessor _rsrcSetReqAccessor;

	/**
	 * One iterator per mode, captured in populateTempTables and restored into _writeIterator by
	 * setBackloadMode.
	 */
	CmadAccessor<CmadJobResourceRequirement>.CallIterator _rsrcReqWriteIterator;
	CmadAccessor<CmadJobResourceRequirement>.CallIterator _rsrcSetWriteIterator;

	/**
	 * _currValidities says whether each step of the current pass should be tried; _writeSuccess
	 * gets one entry per step of both passes, requirement steps first.
	 */
	List<Boolean> _currValidities;
	List<Boolean> _writeSuccess;

	/**
	 * Set by handleKnownError during a requirement step that the set pass may cover; cleared at
	 * the start of every step.
	 */
	protected boolean _callErrored = false;

	/**
	 * Kept so checkJobTable can repopulate the job table in the middle of a backload.
	 */
	BoeingJob _job;
	Set<String> _propertySet;

	public CmadRsrcRequirementBackload(SchedulingDomainModel dataModel) {
		super(dataModel);

		_backloadMode = RSRC_REQ_MODE;
		_writeCounter = 0;

		_rsrcReqAccessor = new RsrcRequirementAccessor(dataModel);
		_rsrcSetReqAccessor = new RsrcSetRequirementAccessor(dataModel);

		setBackloadMode(RSRC_REQ_MODE);
	}

	@Override
	public boolean isLegacyCompatible() {
		return true;
	}

	@Override
	protected boolean populateTempTables(DatabaseConnection c, BoeingJob job, Set<String> propertySet) throws SQLException {
		// Iterators from a previous job are dropped so neither pass can reuse them.
		_rsrcReqWriteIterator = null;
		_rsrcSetWriteIterator = null;
		_writeIterator = null;

		_job = job;
		_propertySet = propertySet;

		if (!_jobBackload.populateTempTables(c, job, propertySet)) {
			if (!DEBUG_RSRC_REQ_BACKLOAD) {
				System.out.println("Could not write job info for " + job.getIpNumber());
			}
			return false;
		} else {
			if (DEBUG_RSRC_REQ_BACKLOAD) {
				System.out.println("Wrote job info for " + job.getIpNumber() + "; starting to backload requirements");
			}
		}

		setBackloadMode(RSRC_REQ_MODE);

		if (DEBUG_RSRC_REQ_BACKLOAD) {
			runDetailedTempTableCheck(c);
		}

		boolean success = runUpdate(c, job, propertySet);

		// runUpdate assigns _writeIterator and setBackloadMode overwrites it, so each iterator
		// must be captured before the next mode switch.
		_rsrcReqWriteIterator = _writeIterator;

		setBackloadMode(RSRC_SET_MODE);
		// runUpdate is evaluated before ||, so the set pass is always prepared; the result is true
		// if either pass succeeded.
		success = runUpdate(c, job, propertySet) || success;

		_rsrcSetWriteIterator = _writeIterator;

		return success;
	}

	private void runDetailedTempTableCheck(DatabaseConnection c) throws SQLException {
		DatabaseResult result = c.sqlQuery(new DatabaseStatement("SELECT * FROM AuroraJobTemp"));
		System.out.println("AuroraJobTemp contains " + result.getDefaultObject());
		result.close();
	}

	protected void setBackloadMode(int mode) {
		// Before populateTempTables has captured the iterators, this sets _writeIterator to null.
		_accessor = (mode == RSRC_REQ_MODE) ? _rsrcReqAccessor : _rsrcSetReqAccessor;
		_writeIterator = (mode == RSRC_REQ_MODE) ? _rsrcReqWriteIterator : _rsrcSetWriteIterator;
		_backloadMode = mode;
	}

	@Override
	protected List<Object> invokeBackload(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {
		// A fresh list per job; the requirement pass fills it from index 0, so modifyValidities
		// can match its entries by index.
		_writeSuccess = new ArrayList<Boolean>();

		List<Object> results = new LinkedList<Object>();

		_writeCounter = 0;

		setBackloadMode(RSRC_REQ_MODE);

		// Validities are read after the mode switch, so they belong to this pass's accessor.
		_currValidities = ((RequirementAccessor) _accessor).getValidCallList();

		results.addAll(super.invokeBackload(c, job, lineNumber));

		_writeCounter = 0;

		setBackloadMode(RSRC_SET_MODE);

		_currValidities = ((RequirementAccessor) _accessor).getValidCallList();
		// Must run after the requirement pass, because it reads a _writeSuccess entry for every
		// set step.
		modifyValidities();

		results.addAll(super.invokeBackload(c, job, lineNumber));

		// Leaves the requirement accessor selected, as it is after construction.
		setBackloadMode(RSRC_REQ_MODE);

		return results;
	}

	/**
	 * Rewrites _currValidities in place, so a set step is tried only when it was valid and the
	 * requirement step at the same index did not succeed. For example, validities [true, true,
	 * false] with requirement results [true, false, false] become [false, true, false].
	 * _writeSuccess must hold at least as many entries as _currValidities, otherwise get throws
	 * IndexOutOfBoundsException.
	 */
	protected void modifyValidities() {
		for (int ii = 0; ii < _currValidities.size(); ii++) {
			Boolean writeValidity = _currValidities.get(ii);
			Boolean hasWritten = _writeSuccess.get(ii);
			_currValidities.remove(ii);
			_currValidities.add(ii, writeValidity && !hasWritten);
		}
	}

	@Override
	protected List<Object> recordWriteFailed() {
		return new ArrayList<Object>();
	}

	@Override
	protected List<Object> performBackloadStep(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {
		List<Object> cmadOutput = new ArrayList<Object>();
		// checkJobTable may refill AuroraJobTemp; false means the job row could not be restored.
		boolean jobTableReady = checkJobTable(c);

		if (!jobTableReady) {
			System.out.println("Skipping backload step " + _writeCounter + "for " + job.getIpNumber() + "; missing job info");
		}

		_callErrored = false;

		// _writeCounter indexes this pass's validities, so the iterator must yield no more calls
		// than _currValidities has entries.
		if (jobTableReady && _currValidities.get(_writeCounter)) {
			if (DEBUG_RSRC_REQ_BACKLOAD) {
				System.out.println("Performing write in " + (_backloadMode == RSRC_REQ_MODE ? "rsrc req" : "rsrc set") + " mode");
			}
			cmadOutput = super.performBackloadStep(c, job, lineNumber);
			if (DEBUG_RSRC_REQ_BACKLOAD) {
				System.out.println("\t" + cmadOutput);
				System.out.println("\t" + (_callErrored ? "errored" : "successful"));
			}
			// handleKnownError may set _callErrored inside the superclass step, which runs after
			// the reset above.
			_writeSuccess.add(!_callErrored);
		} else {
			if (DEBUG_RSRC_REQ_BACKLOAD) {
				System.out.println("Skipping write in " + (_backloadMode == RSRC_REQ_MODE ? "rsrc req" : "rsrc set") + " mode");
			}
			// The call is popped without being run, so the iterator stays in step with
			// _writeCounter; a skipped step counts as a failed write.
			_writeIterator.popNextCall();
			_writeSuccess.add(false);
		}

		_writeCounter++;

		return cmadOutput;
	}

	/**
	 * Inspects the table only when DEBUG_RSRC_REQ_BACKLOAD is true. An empty AuroraJobTemp is then
	 * refilled from the _job and _propertySet saved by populateTempTables, so this must run after
	 * that call.
	 */
	protected boolean checkJobTable(DatabaseConnection c) throws SQLException {
		if (!DEBUG_RSRC_REQ_BACKLOAD) {
			return true;
		}

		System.out.println("Checking job table");
		int numWritten = checkWriteResults(c, "AuroraJobTemp");
		if (numWritten == 0) {
			System.out.println("	Table is empty; attempting to repopulate");
			if (!_jobBackload.populateTempTables(c, _job, _propertySet)) {
				if (!DEBUG_RSRC_REQ_BACKLOAD) {
					System.out.println("Could not write job info for " + _job.getIpNumber());
				}
				return false;
			} else {
				System.out.println("	Restored table");
				return true;
			}
		}
		runDetailedTempTableCheck(c);
		System.out.println("	Passed check");
		return true;
	}

	@Override
	protected boolean shouldPerformBackload(Set<String> propsToBackload) {
		// Any one of the three property names is enough.
		boolean applicable = propsToBackload.contains("Labor Required")
				|| propsToBackload.contains("Zones Required")
				|| propsToBackload.contains("Equipment Required");
		return applicable;
	}

	@Override
	protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
		// now call CMAD to perform the backload
		String jobBackloadTrigger = "";

		// The same five arguments go to either procedure; a mode other than the two constants
		// leaves the call text empty.
		if (_backloadMode == RSRC_REQ_MODE) {
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobResources(?, ?, ?, ?, ?)}";
		} else if (_backloadMode == RSRC_SET_MODE) {
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobResourceSets(?, ?, ?, ?, ?)}";
		}

		List<Object> args = new ArrayList<Object>();
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
		DatabaseUtilities.addInArg(args, lineNumber);
		DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
		DatabaseUtilities.addInArg(args, "\n");
		// The fifth placeholder is an output string, read back through getOutParams after the
		// call.
		args.add(DatabaseCall.OUT_STRING);

		if (DEBUG_RSRC_REQ_BACKLOAD) {
			System.out.println(jobBackloadTrigger + " on " + lineNumber );
		}

		return createDatabaseCall(jobBackloadTrigger, args);
	}

	@Override
	protected String getPropertyDescription() {
		return "resource requirements";
	}

	@Override
	protected boolean isKnownError(SQLException e) {
		String message = e.getMessage();
		if (message != null) {
			// Other messages fall back to the "is not manually maintained" check, which records
			// its own warning.
			if (message.contains("does not exist")) {
				return true;
			}
		}
		return super.isKnownError(e);
	}

	/**
	 * Reads the set accessor's validity at the current step index; an index past the list's end
	 * gives false. During a requirement step _writeCounter has not yet been incremented, so it
	 * names the step in progress.
	 */
	protected boolean setWillTry() {
		List<Boolean> validList = _rsrcSetReqAccessor.getValidCallList();
		int index = _writeCounter;
		boolean willTry = false;

		if (validList.size() > index) {
			willTry = validList.get(index);
		}

		return willTry;
	}

	@Override
	protected void handleKnownError(DatabaseConnection c, SQLException e) {
		System.out.println("Mode = " + _backloadMode);

		// When the set pass will try the same index, the error is not reported; _callErrored makes
		// that step's _writeSuccess entry false, which keeps the set step enabled. Otherwise the
		// error is reported, with its message widened to name both kinds.
		if (_backloadMode == RSRC_REQ_MODE && setWillTry()) {
			System.out.println("Setting callErrored to true");
			_callErrored = true;
		} else {
			String rawMessage = e.getMessage();
			String message = rawMessage.replace("Resource Set", "Resource/Resource Set");

			CmadBackloadManager._mgr.addResultDetail(BackloadResultDetail.DetailType.ERROR, getPropertyDescription(), message, rawMessage);
		}
	}

}
