/*
 * Writes one scheduling job into the AuroraJobTemp table and then runs stored procedures in
 * AuroraBackloadPackage to push that job's data into CMAD. The mutable _callNum field is the
 * shared selector: populateTempTables, invokeBackload and makeSecondaryCall set it, and
 * constructCmadCall reads it to choose which procedure and argument list to build. In create mode
 * only the creation procedure runs. Otherwise the temporal, duration, scheduling-rule, exclusivity
 * and primary-relationship procedures run in that order, each gated by the accessor's flags or the
 * manager's new-property setting, and their outputs are merged into one list. sendJobData reads
 * that list to report whether a new job was created and what its CMAD id is.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.Pair;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.JobAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** This class is used to construct/populate tuples in the "temp" tables, then invoke
 *  the appropriate procedure to backload job info.
 */
public class CmadJobBackload extends CmadTabularBackloadHelper<CmadJob> {
	/**
	 * Values for _callNum; each one selects a single branch of the switch in constructCmadCall.
	 */
	public static final int CREATION_CALL = 0;
	public static final int TEMPORAL_CALL = 1;
	public static final int DURATION_CALL = 2;
	public static final int SCHED_ATT_CALL = 3;
	public static final int EXCLUSIVITY_CALL = 4;
	public static final int PRIMARY_REL_CALL = 5;
	
	/**
	 * Set only through configureForCreate; when true, invokeBackload runs just the creation
	 * procedure.
	 */
	protected boolean _create = false;
	protected boolean _requireFullDefinition;
	protected boolean _writeSchedDef;
	/**
	 * Procedure selector read by constructCmadCall; makeSecondaryCall changes it for one call only
	 * and then restores the earlier value.
	 */
	protected int _callNum;

	public CmadJobBackload(SchedulingDomainModel dataModel) {
		// Defaults to requiring a full definition and to writing the scheduling definition.
		this(dataModel, true, true);
	}

	public CmadJobBackload(SchedulingDomainModel dataModel, boolean requireFullDefinition, boolean writeSchedDef) {
		super(dataModel);
		_accessor = new JobAccessor(dataModel);
		_requireFullDefinition = requireFullDefinition;
		_writeSchedDef = writeSchedDef;
	}

	/**
	 * Create mode also decides whether a full definition is required, so configureForCreate(false)
	 * turns that requirement off even if the constructor asked for it.
	 */
	protected void configureForCreate(boolean create) {
		_create = create;
		_requireFullDefinition = create;
	}

	@Override
	protected String getPropertyDescription() {
		return "jobs";
	}

	@Override
	protected boolean populateTempTables(DatabaseConnection c, BoeingJob job, Set<String> props) throws SQLException {
		//clear out the temporary table for this object
		CmadTabularBackloadHelper.clearTable(c, "AuroraJobTemp");
		//write the appropriate information to the temporary tables
		_callNum = CREATION_CALL;
		// Whatever writeJob returns is kept in _infoInCaseOfError. What gets written depends on
		// _requireFullDefinition, _writeSchedDef and the caller's property set.
		_infoInCaseOfError = ((JobAccessor)_accessor).writeJob(c, job, _requireFullDefinition, _writeSchedDef, props);
		//check for correct number of tuples
		int numWritten = checkWriteResults(c, "AuroraJobTemp");

		//if nothing was written, don't invoke the procedure
		if (numWritten == 0) {
			// The failure is logged as an ERROR under "basic info". Returning false stops the
			// caller before any procedure runs.
			CmadBackloadManager._mgr.addResultDetail(BackloadResultDetail.DetailType.ERROR, "basic info", "Write failed; skipping CMAD update call");
			if (VERBOSE) System.out.println("Write failed; skipping CMAD update call");
			return false;
		}
		return true;
	}

	@Override
	public Pair<Boolean, Integer> sendJobData(BoeingJob job, Integer lineNumber, Set<String> props) {
		// A job counts as new when its CMAD id is null or -1, or when a positive line number is
		// given. For any other job the data is still sent, but the method returns null.
		boolean newJob = job.getCmadJobId() == null || job.getCmadJobId()==-1;
		if (lineNumber != null && lineNumber > 0) newJob = true;
		List<Object> results = (List<Object>)super.sendJobData(job, lineNumber, props);
		if (!newJob) return null;
		if (results == null) return null;
		// A null first element, or one containing "already effective", means CMAD did not create a
		// job, so the pair is false. Example: ["created", 4711] gives (true, 4711). ["... already
		// effective ...", 4711] gives (false, null), because findCmadId stops at that string. With
		// fewer than two results the flag is always true.
		if (results.size() >= 2 && (results.get(0) == null || jobAlreadyExisted((String)results.get(0)))) return new Pair<Boolean,Integer>(false, findCmadId(results));
		else return new Pair<Boolean,Integer>(true, findCmadId(results));
	}

	/**
	 * Returns the first Integer in the list. It returns null if an "already effective" message
	 * comes before any Integer, or if the list holds no Integer.
	 */
	private Integer findCmadId(List<Object> results) {
		for (Object result : results) {
			if (result instanceof Integer) return (Integer)result;
			if (result instanceof String && jobAlreadyExisted((String)result)) return null;
		}
		return null;
	}

	private boolean jobAlreadyExisted(String info) {
		return info.contains("already effective");
	}

	@Override
	protected List<Object> invokeBackload(DatabaseConnection c, BoeingJob job, Integer lineNumber) throws SQLException {
		//in create mode, only the creation call is invoked
		List<Object> output = new ArrayList<Object>();
		// In create mode, a job that already has a CMAD id skips the procedure and gets an empty
		// list back.
		if (_create) {
			_callNum = CREATION_CALL;
			if (job.getCmadJobId() == null || job.getCmadJobId()==-1) {
				output = super.invokeBackload(c, job, lineNumber);
			}
			// A null result becomes an empty list so that callers always receive a list, and
			// _callNum is moved past the creation call.
			if (output == null) { //the creation call returned no output
				output = new ArrayList<Object>();
				_callNum++;
			}
			return output;
		}			

		//invoke the properties that are to be backloaded (temporal, duration, then scheduling attributes)
		if (((JobAccessor)_accessor).getBackloadTemporal()) {
			makeSecondaryCall(c, job, lineNumber, output, TEMPORAL_CALL);				
		}
		if (((JobAccessor)_accessor).getBackloadDuration()) {
			makeSecondaryCall(c, job, lineNumber, output, DURATION_CALL);				
		}
		// The last three calls share one condition: they run when the manager is backloading new
		// job properties or when the accessor asks for scheduling attributes.
		if (CmadBackloadManager._mgr.isBackloadingNewJobProperties() || ((JobAccessor)_accessor).getBackloadSchedAttributes()) {
			makeSecondaryCall(c, job, lineNumber, output, SCHED_ATT_CALL);				
		 }
		if (CmadBackloadManager._mgr.isBackloadingNewJobProperties() || ((JobAccessor)_accessor).getBackloadSchedAttributes()) {
			makeSecondaryCall(c, job, lineNumber, output, EXCLUSIVITY_CALL);
		}
		if (CmadBackloadManager._mgr.isBackloadingNewJobProperties() || ((JobAccessor)_accessor).getBackloadSchedAttributes()) {
			makeSecondaryCall(c, job, lineNumber, output, PRIMARY_REL_CALL);
		}
		return output;
	}

	/**
	 * constructCmadCall reads _callNum, so the field is set to callNum around super.invokeBackload
	 * and restored afterwards, leaving the caller's selector unchanged. A null output adds nothing
	 * to the list.
	 */
	protected void makeSecondaryCall(DatabaseConnection c, BoeingJob job, Integer lineNumber, List<Object> output,int callNum)throws SQLException {
		int currCallNum = _callNum;
		_callNum = callNum;
		List<Object> secondaryOutput = super.invokeBackload(c, job, lineNumber);
		_callNum = currCallNum;
		if (secondaryOutput != null) {
			output.addAll(secondaryOutput);
		}
	}
	
	@Override
	protected DatabaseCall constructCmadCall(BoeingJob job, Integer lineNumber) {
		//compose a query for the given table
		String jobBackloadTrigger = null;
		List<Object> args = new ArrayList<Object>(); 
		// Each procedure takes its IN arguments first and its OUT ones last, and the count matches
		// the ? marks. Example: creation passes _program, _model, the line number, _bemsId and a
		// "\n" string in, then one string and one integer out, seven in all.
		switch(_callNum) {
		case CREATION_CALL:
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobs(?, ?, ?, ?, ?, ?, ?)}";
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._model);
			DatabaseUtilities.addInArg(args, lineNumber);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
			DatabaseUtilities.addInArg(args, "\n");
			args.add(DatabaseCall.OUT_STRING);
			args.add(DatabaseCall.OUT_INTEGER);
			break;
		case TEMPORAL_CALL:
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobTemporal(?, ?, ?, ?)}";
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
			DatabaseUtilities.addInArg(args, "\n");
			args.add(DatabaseCall.OUT_STRING);
			break;
		case DURATION_CALL:
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadJobDuration(?, ?, ?, ?, ?)}";
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
			DatabaseUtilities.addInArg(args, lineNumber);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
			DatabaseUtilities.addInArg(args, "\n");
			args.add(DatabaseCall.OUT_STRING);
			break;
		case SCHED_ATT_CALL:
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BackloadSchedulingRules(?, ?, ?, ?)}";
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
			DatabaseUtilities.addInArg(args, "\n");
			args.add(DatabaseCall.OUT_STRING);
			break;
		case EXCLUSIVITY_CALL:
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.BACKLOADEXCLUSIVITY(?, ?, ?, ?)}";
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
			DatabaseUtilities.addInArg(args, "\n");
			args.add(DatabaseCall.OUT_STRING);
			break;
		case PRIMARY_REL_CALL:
			jobBackloadTrigger = "{CALL AuroraBackloadPackage.UPDATEPRIMARYJOBNUMBER(?, ?, ?, ?, ?, ?, ?)}";
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._program);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._model);
			DatabaseUtilities.addInArg(args, lineNumber);
			DatabaseUtilities.addInArg(args, CmadBackloadManager._mgr._bemsId);
			DatabaseUtilities.addInArg(args, "\n");
			args.add(DatabaseCall.OUT_STRING);
			args.add(DatabaseCall.OUT_INTEGER);
			break;
		default:
			// Any other _callNum prints a warning and returns no call.
			System.out.println("WARNING: unknown call number " + _callNum);
			return null;
		}
		DatabaseCall invokeCmad = createDatabaseCall(jobBackloadTrigger, args);	

		return invokeCmad;
	}

	@Override
	protected boolean isKnownError(Exception e) {
		String errorText = e.getMessage();
		// A missing create permission becomes a WARNING rather than a failure. Example: a message
		// ending "...data area in Wing" yields "User does not have create permissions for  Wing",
		// keeping the space after "in". If "data area in" is absent, the detail is "unknown area".
		if (errorText != null && errorText.contains("User does not have \"Create\" permission for")) {
			String replacementText = "User does not have create permissions for ";
			String dataAreaSearchStr = "data area in";
			int dataAreaIndex = errorText.indexOf(dataAreaSearchStr);
			String detail = "unknown area";
			if (dataAreaIndex != -1) detail = errorText.substring(dataAreaIndex + dataAreaSearchStr.length());
			replacementText += detail;
			_accessor.recordReportingInfo(BackloadResultDetail.DetailType.WARNING, replacementText, errorText);
			return true;
		}
		// Returning true marks the exception as handled; any other message is passed to the
		// parent's check.
		return super.isKnownError(e);
	}
}
