package com.drarator.boeing.interfaces.cmad.jobimport;

import com.google.common.base.Joiner;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.calendars.CalendarDefinition;
import com.drarator.boeing.interfaces.cmad.calendars.CmadCalendarAccessor;
import com.drarator.boeing.interfaces.cmad.calendars.CmadCalendarException;
import com.drarator.boeing.interfaces.cmad.calendars.CmadCalendarNamesAccessor;
import com.drarator.boeing.interfaces.cmad.calendars.CmadCalendarShift;
import com.drarator.boeing.interfaces.cmad.calendars.DetailedCalendarDefinition;
import com.drarator.boeing.interfaces.cmad.database.DatabaseUtilities;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.CmadAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.CompatibilityAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.ExclusivityAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.GeometryAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.JobAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.JobAttributeAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.JobNoteAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.LaborDurationAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RelationAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RsrcRequirementAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.helpers.RsrcSetRequirementAccessor;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.dordelio.database.DatabaseCall;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles querying for jobs
 */
public class CmadJobAccessor {

	/**
	 * Separates the per-control-station blocks of the assumptions text that sendAssumptionInfo
	 * splits, and ends each line of the message it builds; constructArguments passes the same "\n"
	 * value as the delimiter argument for the call.
	 */
	public static final String CC_LINE_BREAK = "\n";
	/**
	 * Separates the pieces inside one assumptions block: sendAssumptionInfo treats the first piece
	 * as the block header and each later piece as one indented assumption; constructArguments
	 * sends the same ";" value as a delimiter argument.
	 */
	public static final String ASSUMPTION_LINE_BREAK = ";";
	
	//keep track of our set of known jobs so we can accurately determine which are new and which are old
	Set<CmadJob> _allJobs;
	
	//also keep these references to known jobs for ease of typing when cross-referencing the individual 1-to-many pieces of info for each job
	Set<CmadJobLookupHelper> _jobLookupHelpers = new HashSet<CmadJobLookupHelper>(); 
	/**
	 * Every assigner built with the no-argument ComplexDataAssigner constructor shares this
	 * helper, so hashing jobs into it once makes them visible to all of those assigners.
	 */
	CmadJobLookupHelper _cmadIdLookupHelper = new CmadJobLookupHelper();	//we're using the job id as the default lookup, because it should be unique
	
	
    /**
     * Per-instance counter used only by constructTestData: while it is zero the generated job1 is
     * flagged halo, it grows by one for each generated job2, and its value decides whether
     * attributes are reordered and whether a second id is used.
     */
    protected int _testGenCount;


	/**
	 * Each accessor reads one temp table through runQuery(c) during retrieveResultingJobs; the
	 * rows it returns are handed to the matching assigner for cross-referencing.
	 */
	protected JobAccessor _jobAccessor;
    protected JobAttributeAccessor _attributeAccessor;
    protected CompatibilityAccessor _compatAccessor;
    protected RelationAccessor _relationAccessor;
    protected GeometryAccessor _geometryAccessor;
    protected JobNoteAccessor _noteAccessor;
    protected LaborDurationAccessor _laborDurAccessor;
    /**
     * Reads the model info temp table; its rows are attached by _modelInfoAssigner, which matches
     * them to jobs by job number rather than job id.
     */
    protected ModelInfoAccessor _modelInfoAcceoss;
    protected RsrcRequirementAccessor _rsrcReqAccessor;
    protected RsrcSetRequirementAccessor _rsrcSetReqAccessor;

    //Assigners to plug in the queried data of each flavor
    protected ModelInfoAssigner _modelInfoAssigner;
    
    /**
     * Calendars referenced by batches imported with this object - may grow over time
     */
    protected Map<Integer, DetailedCalendarDefinition> _requiredCalendars;
    
    /**
     * Constructor
     */
    public CmadJobAccessor() {
    	// The set must contain the id helper before any hashJobsById call, because hashJobsById
    	// fills only the helpers that are in this set.
    	_jobLookupHelpers.add(_cmadIdLookupHelper); //have to do this before creating assigners or contents will be null
    	_testGenCount = 0;
        // The job accessor is the only one of these helpers that is built with a reference back to
        // this object.
        _jobAccessor = new JobAccessor(this);
        _attributeAccessor = new JobAttributeAccessor();
        _compatAccessor = new CompatibilityAccessor();
        _relationAccessor = new RelationAccessor();
        _geometryAccessor = new GeometryAccessor();
        _noteAccessor = new JobNoteAccessor();
        _laborDurAccessor = new LaborDurationAccessor();
        _modelInfoAcceoss = new ModelInfoAccessor();
        _rsrcReqAccessor = new RsrcRequirementAccessor();
        _rsrcSetReqAccessor = new RsrcSetRequirementAccessor();
        // The ModelInfoAssigner constructor swaps in its own lookup helper, keyed by job number,
        // so that helper exists only after this line runs.
        _modelInfoAssigner = new ModelInfoAssigner();
        // Registering the number-keyed helper lets hashJobsById index every job by job number as
        // well as by job id, which the model info cross-reference depends on.
        _jobLookupHelpers.add(_modelInfoAssigner._lookupHelper); //have to do this after creating assigners or contents will be null
        
        // Values stay null until importApplicableCalendars loads a calendar whose id matches a
        // key.
        _requiredCalendars = new HashMap<Integer, DetailedCalendarDefinition>();
        
        // AUTO tries the position-level call first and falls back to the control-station call only
        // on a too-long-query error.
        _positionQueryPolicy = PositionPolicy.AUTO;
    }
    
    /**
     * Matching ignores case; null or any unrecognised text logs a warning and leaves the current
     * policy unchanged. POS_LEVEL has no string option here, so it can only be set through the
     * enum overload.
     */
    public void setPositionQueryPolicy(String positionPolicy) {
    	if(AUTO_OPTN_STR.equalsIgnoreCase(positionPolicy)) {
    		setPositionQueryPolicy(PositionPolicy.AUTO);
    	} else if (CS_THEN_FILTER_OPTN_STR.equalsIgnoreCase(positionPolicy)) {
    		setPositionQueryPolicy(PositionPolicy.CS_THEN_FILTER);
    	} else {
    		System.out.println("WARNING: received position policy setting of " + positionPolicy + "; could not parse - leaving policy set to " + _positionQueryPolicy);
    		System.out.println("\tSupported options are " + AUTO_OPTN_STR + " and " + CS_THEN_FILTER_OPTN_STR);
    	}
    }
    
    /**
     * Logs the change and replaces the default policy; requestFullJobData uses this value whenever
     * no override is passed.
     */
    public void setPositionQueryPolicy(PositionPolicy positionPolicy) {
		System.out.println("Setting CMAD import policy to " + positionPolicy);
		_positionQueryPolicy = positionPolicy;
	}

	/**
	 * Builds a new list each call and keeps only calendars that were actually loaded; ids
	 * registered but not found in the database keep a null value and are left out here.
	 */
	public List<DetailedCalendarDefinition> getRequiredCalendars() {
    	List<DetailedCalendarDefinition> reqCalendars = new ArrayList<DetailedCalendarDefinition>(_requiredCalendars.size());
    	for (DetailedCalendarDefinition calendar : _requiredCalendars.values()) {
    		if (calendar != null) {
    			reqCalendars.add(calendar);
    		}
    	}
    	return reqCalendars;
    }
    
	/**
	 * This should be called once for every attempt to import a calendar; if the system knows of the calendar and it will be needed,
	 * we'll load the calendar contents and assign them to _requiredCalendars
	 * @param reqCalendar
	 */
	public void addRequiredCalendar(Integer reqCalendar) {
		// Registering the same id again keeps a single key, and re-registering an id that was
		// already loaded resets its value to null until the next calendar import.
		_requiredCalendars.put(reqCalendar, null);	//the attempt will fail if it's not known => no entry after population => we'll know we can't import it
	}

    
	/*****************************************************************************
	 * Jobs
	 *****************************************************************************/

    public static final String AUTO_OPTN_STR = "auto";
	/**
	 * Compared case-insensitively by setPositionQueryPolicy(String), along with AUTO_OPTN_STR.
	 */
	public static final String CS_THEN_FILTER_OPTN_STR = "CS+filter";
	
	/**
	 * How to handle the CMAD query limit based on concatenated near constraints, that determines
	 * what to do if there seems to be too much to import
	 */
	public enum PositionPolicy {
		/**
		 * Query based on there being one query statement per control station/position combo
		 */
		POS_LEVEL,
		/**
		 * Choose automatically - default to CS-Pos and only go down to CS level at the
		 * time of failure
		 */
		AUTO,
		/**
		 * If the CS+position combos seem to be too long or numerous, query against all schedule control stations,
		 * and filter the resulting jobs by position only after the fact in Aurora
		 */
		CS_THEN_FILTER;
		
		/**
		 * Supplies the readable names that setPositionQueryPolicy writes to the log; the default
		 * branch is reached by none of the three current constants.
		 */
		public String toString() {
			switch(this) {
				case POS_LEVEL:
					return "position level";
				case AUTO:
					return "automatic";
				case CS_THEN_FILTER:
					return "filter after CS/CC import";
				default:
					return super.toString();
			}
		}
		
	}
	
	/**
	 * Default policy for handling position-level queries
	 */
	protected PositionPolicy _positionQueryPolicy;
	
	/**
	 * Removes redundant/duplicate values in the control codes list, along with the matching duration calculation plans
	 * @param controlCodes
	 * @param durCalcPlans
	 */
	protected void checkControlCodes(List<String> controlCodes, List<String> durCalcPlans) {
		// Keeps the first occurrence of each code and removes later duplicates together with the
		// duration plan at the same index, so both lists must be index-aligned and at least as
		// long as controlCodes. A null code passes the first test every time, so repeated nulls
		// are never removed. Example: codes [A, B, A] with plans [p1, p2, p3] become [A, B] and
		// [p1, p2].
		Set<String> knownControlCodes = new HashSet<String>();
		int counter = 0;
		for (counter = 0; counter < controlCodes.size(); counter ++) {
			String controlCode = controlCodes.get(counter);
			if (controlCode == null || !knownControlCodes.contains(controlCode)) {
				knownControlCodes.add(controlCode);
			} else {
				// Removing shifts every later entry one place left, so the plan at the same index
				// must be removed too, to keep the two lists paired.
				controlCodes.remove(counter);
				durCalcPlans.remove(counter);
				// Steps back so the loop increment lands on the same index again, which now holds
				// the entry that followed the removed one.
				counter--;
				System.out.println("Removing redundant control code " + controlCode);
				continue;
			} 
			
		}    		  			
	}
	
	/**
	 * Queries CMAD for job constraints data
	 * @param positionPolicyOverride if not null, this will override {@link #_positionQueryPolicy}
	 * @param resultInfo gathers information returned from CMAD and adds it to the CMAD info and results messages underneath import jobs dialog
	 * @param targetLine line number assigned to the imported jobs
	 * @param controlCodes control codes to import
	 * @param positions positions to import
	 * @param jobNumber the job number to query for; may be null
	 * @return jobs found, empty or null on failure
	 */
    public List<CmadJob> requestFullJobData(PositionPolicy positionPolicyOverride, 
    								    CmadJobImportResults resultInfo, 
        								Integer targetLine, 
        								String programName,
        								String model,
        								List<String> controlCodes,
        								List<String> positions,
        								String jobInclusionType,
        								Integer modelBasisLineNumber,
        								Integer durationBasisLineNumber,
        								List<String> durCalcPlans,
        								List<String> attributeCategories,
        								List<String> attributeSettings,
        								String jobNumber,
        								List<String> statusCodeFilter,
        								Integer halo,
        								ShaiCalendar closedSince,
        								Integer derivedRelationshipLevel) {
    	// The instance-wide policy is the default; a non-null override applies to this call only
    	// and does not change _positionQueryPolicy.
    	PositionPolicy importPolicy = _positionQueryPolicy;
    	if(positionPolicyOverride != null) {
    		System.out.println("Applying user override to import policy = " + positionPolicyOverride);
    		importPolicy = positionPolicyOverride;
    	}
    	// Edits the caller's lists in place, so the later call construction and the halo checks
    	// all see the de-duplicated codes.
    	checkControlCodes(controlCodes, durCalcPlans);
    	// Starting with an empty map means only calendars registered during this import are loaded
    	// and reported by getRequiredCalendars.
    	_requiredCalendars.clear();
    	// Under CS_THEN_FILTER the position-level attempt is skipped entirely and control goes
    	// straight to tryShortQuery.
    	if(!importPolicy.equals(PositionPolicy.CS_THEN_FILTER)) {
	    	try {
	    		System.out.println("Trying long query");
	    		List<CmadJob> jobs = tryRequestFullJobData(resultInfo,
						targetLine,
						programName,
						model,
						controlCodes,
						positions,
						jobInclusionType,
						modelBasisLineNumber,
						durationBasisLineNumber,
						durCalcPlans,
						attributeCategories,
						attributeSettings,
						jobNumber,
						statusCodeFilter,
						halo,
						closedSince,
						derivedRelationshipLevel);
				// A null job list is logged as zero jobs and still returned as the result.
				System.out.println("Initial job query succeeded; returning " + (jobs == null ? 0 : jobs.size()) + " jobs");
				return jobs;
			} catch (Exception e) {
				e.printStackTrace();
				
				// The exception message is searched for this text to tell a too-long-query failure
				// apart from any other error.
				boolean isLongQueryError = e.getMessage().contains("unimplemented or unreasonable conversion");
				// Gives up and returns null when the policy forbids falling back (POS_LEVEL), when
				// the error is of another kind, or when no positions were requested, since a call
				// without positions would then be identical to the one that just failed.
				if(importPolicy.equals(PositionPolicy.POS_LEVEL) || !isLongQueryError || positions == null || positions.size() <= 0) {
					CmadIntegrationManager.reportCmadError("querying CMAD for jobs", e.toString());
					return null;
				} 
				
				//if our query was too long, try again without restricting by position - we can do that after the fact, in Aurora
				System.out.println("Received long query error; trying again with CS+filter");
			}
    	}
    	// Reached either directly under CS_THEN_FILTER or after a too-long-query failure under
    	// AUTO; its result is returned as is, including null on failure.
    	List<CmadJob> secondaryAttemptJobs = tryShortQuery(resultInfo,
				targetLine,
				programName,
				model,
				controlCodes,
				positions,
				jobInclusionType,
				modelBasisLineNumber,
				durationBasisLineNumber,
				durCalcPlans,
				attributeCategories,
				attributeSettings,
				jobNumber,
				statusCodeFilter,
				halo,
				closedSince,
				derivedRelationshipLevel);
		return secondaryAttemptJobs;
		
	}

	/**
     * Does a shorter version of queries where the CS+filter policy is being used
     * @param resultInfo gathers information returned from CMAD and adds it to the CMAD info and results messages underneath import jobs dialog
	 * @param targetLine line number assigned to the imported jobs
	 * @param controlCodes control codes to import
	 * @param positions positions to filter by after the query
     * @return jobs filtered by position, or null on failure
     */
	protected List<CmadJob> tryShortQuery(CmadJobImportResults resultInfo, 
										Integer targetLine, 
										String programName, 
										String model, 
										List<String> controlCodes, 
										List<String> positions, 
										String jobInclusionType, 
										Integer modelBasisLineNumber, 
										Integer durationBasisLineNumber,
										List<String> durCalcPlans, 
										List<String> attributeCategories, 
										List<String> attributeSettings, 
										String jobNumber, 
										List<String> statusCodeFilter, 
										Integer halo, 
										ShaiCalendar closedSince, 
										Integer derivedRelationshipLevel) {
		List<CmadJob> jobs = null;
		try {
			// Guava's Joiner formats the control codes for the log only; the query itself is
			// unchanged.
			System.out.println("Trying with short query; will filter for positions after the fact. Control codes = " + Joiner.on(", ").join(controlCodes));
			jobs = tryRequestFullJobData(resultInfo,
					targetLine,
					programName,
					model,
					controlCodes,
					new ArrayList(),	//no position restriction; positions are filtered afterwards
					jobInclusionType,
					modelBasisLineNumber,
					durationBasisLineNumber,
					durCalcPlans,
					attributeCategories,
					attributeSettings,
					jobNumber,
					statusCodeFilter,
					halo,
					closedSince,
					derivedRelationshipLevel);
			// Success only means no exception was thrown; the list may still be null, which is
			// handled below.
			System.out.println("Secondary (CS-based) job query succeeded; analyzing " + (jobs == null ? 0 : jobs.size()) + " jobs");
		} catch (Exception e) {
			System.out.println("Query failed");
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for jobs", e.toString());
			return null;
		}
		
		//filter the jobs if the query succeeded
		if(jobs == null) {
			return null;
		}
		// A single-job import is already marked by job number inside tryRequestFullJobData, so
		// filtering by position would wrongly drop the requested job's neighbours.
		if(jobNumber != null) {
			System.out.println("Skipping post-query filtration, because import is for specific job " + jobNumber);
			return jobs;
		}
		// Re-marks halo status against the requested positions and drops halo jobs that have no
		// direct non-bridging tie to a kept job.
		List<CmadJob> filteredJobs = filterResultsByPosition(jobs, controlCodes, positions, halo, derivedRelationshipLevel);
		System.out.println("Position-based filtration resulted in " + filteredJobs.size() + " jobs");
		return filteredJobs;
	}
	
	protected List<CmadJob> tryRequestFullJobData(CmadJobImportResults resultInfo, 
									Integer targetLine, 
									String programName, 
									String model, 
									List<String> controlCodes, 
									List<String> positions, 
									String jobInclusionType, 
									Integer modelBasisLineNumber,
									Integer durationBasisLineNumber,
									List<String> durCalcPlans, 
									List<String> attributeCategories, 
									List<String> attributeSettings,
									String jobNumber, 
									List<String> statusCodeFilter, 
									Integer halo, 
									ShaiCalendar closedSince,
									Integer derivedRelationshipLevel) throws SQLException {
		// The debug branch skips the database entirely; the test jobs get the target line, the
		// control station remap for the inclusion type, and a fixed originating model.
		if(CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING) {
			List<CmadJob> testJobs = constructTestData(resultInfo, controlCodes, jobNumber);
			remapLineNumberInfo(testJobs, targetLine);
			remapControlStationInfo(testJobs, jobInclusionType);
			processModelInfo(testJobs, "A");
			return testJobs;
		}
		
		if(jobNumber != null) {
			System.out.println("importing job " + jobNumber);
		}
		
		List<CmadJob> jobs = null;
		// The call text and the argument list are built from the same lists, so each list entry
		// gets its own placeholder and its own argument in matching order.
		String call = constructCall(controlCodes, positions, durCalcPlans, attributeCategories, attributeSettings, statusCodeFilter);
		
		ArrayList<Object> args = constructArguments(programName, model, controlCodes, positions, jobInclusionType, modelBasisLineNumber, durationBasisLineNumber, durCalcPlans, attributeCategories, attributeSettings, jobNumber, statusCodeFilter, halo, closedSince, derivedRelationshipLevel);
		System.out.println(call);
		System.out.println(args.toString());
		// Logs the call with each placeholder replaced by its input value or by "out", to make the
		// sent query readable.
		printCallWithArgs(call, args);
		DatabaseCall methodCall = new DatabaseCall(call, args);
		// Opens the connection, runs the call, reads every temp table and any required calendars,
		// and commits; SQLExceptions propagate to requestFullJobData or tryShortQuery.
		jobs = requestJobData(methodCall);
		// Remapping must come before the halo checks, because those read the control station and
		// work package id that the remap overwrites.
		remapControlStationInfo(jobs, jobInclusionType);
		remapLineNumberInfo(jobs, targetLine);
		
		// Halo value 1 means the call was asked to include halo jobs; here it only decides which
		// warnings are logged, not which flags are set. Example: halo 0 with a returned job
		// outside the requested positions logs a warning but still flags that job halo.
		boolean expectingHalo = halo.intValue() == 1;
		// Without a job number, halo is judged by control station and position; with one, by
		// whether each job's number matches the requested number.
		if(jobNumber == null) {
			evaluateHaloJobStatusByPosition(jobs, controlCodes, positions, expectingHalo);
		} else {
			evaluateHaloJobStatus(jobs, jobNumber, expectingHalo);
		}
		
		// Out values arrive in the order of the two OUT_STRING arguments: first the assumptions
		// text, then the minor model name.
		List<Object> outParams = methodCall.getOutParams();
		
		if (outParams != null) {
			StringBuilder results = new StringBuilder();
			// Only a String value is used, so a missing or null assumptions value adds nothing to
			// the message.
			if (outParams.size() > 0 && outParams.get(0) instanceof String) {
				sendAssumptionInfo(results, jobs, (String) outParams.get(0), jobNumber);
			}
			if (outParams.size() > 1 && outParams.get(1) instanceof String) {
				System.out.println("Minor model = " + outParams.get(1));
				// Stamps every returned job with the minor model that the call reports having
				// used.
				processModelInfo(jobs, (String) outParams.get(1));
			}
			// Runs whenever out parameters exist, even if the message is empty because the
			// assumptions value was not a String.
			resultInfo.finalizeSystemResult(results.toString());    		
		}
		
		return jobs;
	}

	/**
	 * Gives every job in the list the same originating model; it is used for the minor model from
	 * the call and for a fixed value on test data.
	 */
	protected void processModelInfo(List<CmadJob> jobs, String originatingModel) {
		for (CmadJob job : jobs) {
			job.setOriginatingModel(originatingModel);
		}
		
	}

	/**
	 * Categorizes results by halo status, by comparing the position-restricted contents of the import definition with the jobs returned
	 * by the query (which sometimes are in positions besides the ones we asked for), and drops halo jobs that are not kept.
	 * @param jobs
	 * @param controlCodes
	 * @param positions
	 * @param halo
	 * @param bridging
	 * @return the jobs that are kept
	 */
	protected List<CmadJob> filterResultsByPosition(List<CmadJob> jobs,
											List<String> controlCodes, 
											List<String> positions, 
											Integer halo, Integer bridging) {
		// Test jobs carry made-up positions that do not come from the inputs, so filtering them
		// would discard everything; the list is returned unfiltered.
		if(CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING) {
			System.out.println("WARNING: cannot currently correctly apply position filter after the fact on test import, because the positions usually come from the inputs");
			return jobs;
		}
		// Passing true suppresses the per-job warning, because after a call without positions,
		// jobs outside the requested positions are expected.
		evaluateHaloJobStatusByPosition(jobs, controlCodes, positions, true);
		
		//build a map for accessing relationships
		Map<Integer, CmadJob> jobMap = new HashMap<Integer, CmadJob>(jobs.size());
		for (CmadJob job : jobs) {
			jobMap.put(job._jobId, job);
		}
		
		//iterate through jobs, keeping track of whether any filtered job had constraints - at least one is a problem, because
		// there may be a gap rendering bridging incomplete
		boolean potentialGaps = false;
		List<CmadJob> keepers = new ArrayList<CmadJob>(jobs.size());
		for (CmadJob job : jobs) {
			// Jobs in a requested control-station/position pair are always kept.
			if(!job.isHalo()) {
				keepers.add(job);
				continue;
			}
			
			// A halo job survives only when halo jobs were requested and it has at least one
			// non-bridging relationship to a non-halo job. Example: with halo 1, a job outside the
			// positions that directly precedes a kept job is kept; with halo 0 it is dropped.
			if(halo != null && halo == 1 && hasNonHaloNeighbors(jobMap, job)) {
				keepers.add(job);
				continue;
			}
			
			//if we get here, we'll discard the job; check its constraints
			if(job.getRelationships() != null && job.getRelationships().size() > 0) {
				potentialGaps = true;
			}
		} 

		// The warning is raised only when bridging was requested, since otherwise a dropped
		// constrained job cannot break a bridge.
		if(bridging != null && bridging > 0 && potentialGaps) {
			CmadIntegrationManager.reportCmadError(null, "CMAD query had to use CS/CC level import instead of position import to keep the query from causing a length error.\n"
					  + "Jobs that should not have been included were filtered out once they were imported into Aurora.\n"
					  + "Bridging was requested, but CMAD could not do the gap bridging properly with the alternate query definition,\n"
					  + "because it did not know that some of the jobs would be filtered later.\n"
					  + "At least one subsequently filtered job had constraints. It is possible that its removal resulted in a gap that would not\n"
					  + "have been present if the position-level import had been able to go through.");
		}
		return keepers;
	}

	/**
	 * checks whether the job has non-bridging relationships with non-halo neighbors
	 * @param jobMap
	 * @param job
	 * @return
	 */
	private boolean hasNonHaloNeighbors(Map<Integer, CmadJob> jobMap, CmadJob job) {
		Set<CmadJobRelationship> relationships = job.getRelationships();
		for (CmadJobRelationship relationship : relationships) {
			// Bridging links are skipped, so a halo job reachable only through a bridge does not
			// count as a neighbour of the kept set.
			if (relationship.isBridgingConstraint()) {
				continue;
			}
			// Returns whichever of the relationship's two ids is not this job's, so the check
			// works whether this job is the predecessor or the successor.
			Integer otherJobId = relationship.getOtherJobId(job._jobId);
			CmadJob otherJob = jobMap.get(otherJobId);
			// A related job missing from this result set is logged and treated as not being a
			// non-halo neighbour.
			if (otherJob == null) {
				System.out.println("WARNING: could not find job " + otherJobId + " related to " + job._jobNumber + " (hasNonHaloNeighbors)");
				continue;
			} 
			if (!otherJob.isHalo()) {
				return true;
			}
		}
		// Reached when every non-bridging neighbour is halo or missing, including the case of no
		// relationships at all.
		return false;
	}

	/**
	 * Flags all jobs in the collection found in a position that wasn't in {@code controlCodes} and {@code positions} as halo
	 * @param jobs
	 * @param controlCodes
	 * @param positions
	 * @param expectingHalo
	 */
	protected void evaluateHaloJobStatusByPosition(List<CmadJob> jobs, List<String> controlCodes, List<String> positions, boolean expectingHalo) {
		if(jobs == null) {
			return;
		}
		// Collects every accepted control-code/position pair. Example: code 190 with position
		// "2-AB" adds both (190, 2-AB) and (190, AB), so a job reported with or without the prefix
		// before the first dash matches.
		Set<Pair<String, String>> expectedPositions = new HashSet<Pair<String, String>>();
		for (String cc : controlCodes) {
			for(String position : positions) {
				expectedPositions.add(new Pair<String, String>(cc, position));
				if(position != null && position.indexOf("-") != -1) {
					//also accept the position without its line number prefix
					position = position.substring(position.indexOf("-") + 1);
					expectedPositions.add(new Pair<String, String>(cc, position));
				}
			}
			// With no requested positions, the pair (code, null) is added, and the position read
			// from each job below is forced to null so it matches on control station alone.
			if(positions.size() == 0) {
				expectedPositions.add(new Pair<String, String>(cc, null));
			}
		}
		System.out.println("Expected positions = " + expectedPositions);
		boolean foundHaloJobs = false;
		for (CmadJob job : jobs) {
			String controlStation = job.getControlStation();    		
			// A job with no control station is compared as "", so it is flagged halo unless "" was
			// itself one of the requested codes.
			String csStr = (controlStation == null) ? "" : controlStation.toString();
			// Positions are ignored when none were requested, so the lookup key matches the (code,
			// null) entries built above.
			String pos = positions.size() == 0 ? null : job.getWorkPackageId();
			{
				Pair<String, String> key = new Pair<String, String>(csStr, pos);
				boolean halo = !expectedPositions.contains(key);
				// A first miss is retried with the text before the first dash removed, so a
				// position reported as e.g. "1-AB" can match a requested plain "AB".
				if(halo && pos != null && pos.indexOf("-") != -1) {
					//strip off line number to see if line 1 job (returned as just e.g. AB) was included
					pos = pos.substring(pos.indexOf("-") + 1);
					// Reuses the same key object with a new second element instead of building
					// another pair.
					key.setSecond(pos);
					halo = !expectedPositions.contains(key);
				}

				// Tracks whether any halo job was seen so the final message can report when halo
				// was expected but none came back.
				foundHaloJobs |= halo;
				if(!expectingHalo && halo) {
					System.out.println("WARNING: did not find expected cs/pos " + csStr + "/" + pos + " in import definition for job " + job.getJobNumber());
				}
				// Every job's flag is overwritten, so calling this again with new inputs fully
				// re-marks the list.
				job.setHalo(halo);
			}
		}
		
		if (expectingHalo && !foundHaloJobs) {
			System.out.println("No halo found in import results for expected position set " + expectedPositions);
		}
	}

	protected void evaluateHaloJobStatus(List<CmadJob> jobs, String targetNumber, boolean expectingHalo) {
		if(jobs == null) {
			return;
		}
		boolean foundHaloJobs = false;
		for (CmadJob job : jobs) {
			// In a single-job import, every job other than the requested number is halo; the
			// requested job itself is not.
			boolean halo = !targetNumber.equals(job.getJobNumber());
			
			foundHaloJobs |= halo;
			if (!expectingHalo && halo) {
				System.out.println("WARNING: did not find jobs other than " + targetNumber + " in import results; found " + job.getJobNumber() + "");
			}
			job.setHalo(halo);
		}
		
		if (expectingHalo && !foundHaloJobs) {
			System.out.println("No halo found in import results for " + targetNumber);
		}
		
	}

	/**
	 * Replaces each job's control station and work package id with the values of the chosen
	 * inclusion category, so later halo checks compare against that category.
	 */
	protected void remapControlStationInfo(List<CmadJob> jobs, String targetCategory) {
    	//fix our position info here if the target category is one other than the schedule control station category
		if (jobs == null) {
			System.out.println("Skipping control station remapping because no jobs were returned");
			return;
    	}
		// Null, empty or the schedule category leave the jobs as returned, since the call already
		// reports schedule control stations and positions.
		if (targetCategory == null || "".equals(targetCategory) || "Schedule CS-Pos".equals(targetCategory)) {
			System.out.println("Skipping remap based on category " + targetCategory);
			return;
		}
		System.out.println("Remapping position info based on category " + targetCategory);
		boolean isCurrent = "Execution CS-Pos".equals(targetCategory);
		boolean isMePlanned = "ME Planned CS-Pos".equals(targetCategory);
		boolean isIePlanned = "IE Planned CS-Pos".equals(targetCategory);
		// An unrecognised category logs and returns without changing any job.
		if (!isCurrent && !isMePlanned && !isIePlanned) {
			System.out.println("Could not interpret unknown target category " + targetCategory);
			return;
		}
		
		// For the recognised category, the matching position getter and control code getter of
		// each job supply the new values.
		for (CmadJob job : jobs) {
			String position = "";
			String cc = null;
			if(isIePlanned) {
				position = job.getIePlannedPosition(false);
				cc = job.getIePlannedControlCode();
			}
			if(isMePlanned) {
				position = job.getMePlannedPosition(false);
				cc = job.getMePlannedControlCode();
			}
			if(isCurrent) {
				position = job.getCurrentCCPosition(false);
				cc = job.getCurrentControlCode();
			}
			// An empty position is only logged; it is still written to the job, along with the
			// category's control code.
			if("".equals(position)) {
				System.out.println("Failed to remap position; should have been using " + targetCategory + " (" + isIePlanned + "/" + isMePlanned + "/" + isCurrent + ")"
								   + "; execution info = " + job.getCurrentCCPosition(false) + "/" + job.getCurrentCCPosition(true));
			}
			job.setWorkPackageId(position);
			job.setControlStation(cc);
		}
	}

	/**
	 * Stamps every job with the line chosen for the import; a null target line is written as is.
	 */
	protected void remapLineNumberInfo(List<CmadJob> jobs, Integer targetLine) {
		if (jobs == null) {
			return;
		}
		for (CmadJob job : jobs) {
			job.setLineNumber(targetLine);
		}
	}

	/**
	 * Appends a job count line, a blank line and, when assumptions exist, a formatted block per
	 * control station. Example: "190;A;B\n192;C" yields "190:", then tab-indented "A" and "B", a
	 * blank line, then "192:", "\tC" and a blank line. A count of 1 prints "job", any other count
	 * prints "jobs".
	 */
	protected void sendAssumptionInfo(StringBuilder results, List<CmadJob> jobs, String assumptions, String jobNumber) {   
		int numJobs = (jobs == null) ? 0 : jobs.size();
		// Appends directly into the caller's builder; nothing is returned.
		StringBuilder message = results;
		message.append("CMAD query returned " + numJobs + " job" + (numJobs != 1 ? "s" : "") + (jobNumber != null ? " in query for " + jobNumber : "") + CC_LINE_BREAK);
		message.append(CC_LINE_BREAK);
		if (assumptions != null && !"".equals(assumptions)) {
			message.append("Assumptions:\n\n");
			String[] controlStationInfo = assumptions.split(CC_LINE_BREAK);
	        for(String controlStation : controlStationInfo) {
	        	String[] csAssumptions = controlStation.split(ASSUMPTION_LINE_BREAK);
	        	// Empty pieces are skipped both as header and as assumption, so blocks with
	        	// doubled separators still print cleanly.
	        	if(csAssumptions.length == 0) {
	        		continue;
	        	}
	        	if(csAssumptions[0].length() > 0) {
		        	message.append(csAssumptions[0] + ":\n");
	        	}
	        	for(int ii = 1; ii < csAssumptions.length; ii++) {
	        		if(csAssumptions[ii].length() > 0) {
	        			message.append("\t");
	        			message.append(csAssumptions[ii]);
	        			message.append(CC_LINE_BREAK);
	        		}
	        	}
	        	message.append(CC_LINE_BREAK);
	        }
		}

	}
	
	/**
	 * Prints the call with each '?' replaced in turn: when the next argument is the
	 * DatabaseCall.IN marker, the value after it is printed as "in.value" and both are consumed;
	 * any other argument prints "out" and consumes one. Example: "{CALL P(?, ?)}" with [IN, x,
	 * OUT_STRING] prints "{CALL P(in.x, out)}".
	 */
	protected void printCallWithArgs(String call, ArrayList<Object> args) {
		int argCounter = 0;
		for(int ii = 0; ii < call.length(); ii++) {
			if(call.charAt(ii) == '?') {
				Object arg = args.get(argCounter++);
				if(DatabaseCall.IN.equals(arg)) {
					System.out.print("in." + args.get(argCounter++));
				} else {
					System.out.print("out");
				}
			} else {
				System.out.print(call.charAt(ii));
			}
		}
		System.out.println();
	}

	/**
	 * Builds the call text with placeholders in exactly the order constructArguments adds values,
	 * so any change here must be mirrored there. Thirteen parameters always take one '?' each,
	 * while each of the six lists takes one '?' per entry, or a single '?' when empty; for
	 * example, two control codes with all other lists empty give 20 placeholders.
	 */
	protected String constructCall(List<String> controlCodes, 
									List<String> positions, 
									List<String> durCalcPlans, 
									List<String> attributeCategories, 
									List<String> attributeSettings, 
									List<String> statusCodeFilter) {
    	StringBuilder call = new StringBuilder();
    	call.append("{CALL AuroraPackage.GetJobConstraints(");
    	call.append("?, ");				//programName
    	call.append("?, ");				//model
    	addDynamicListToCallDef(call, controlCodes.size());				//controlCodes
    	addDynamicListToCallDef(call, positions.size());				//positions
    	call.append("?, ");				//jobInclusionType
    	call.append("?, ");				//modelBasisLineNumber
    	call.append("?, ");				//durationBasisLineNumber
    	addDynamicListToCallDef(call, durCalcPlans.size());				//durCalcPlans
    	addDynamicListToCallDef(call, attributeCategories.size());				//attributeCategories
    	addDynamicListToCallDef(call, attributeSettings.size());				//attributeSettings
    	call.append("?, ");				//jobNumber
    	addDynamicListToCallDef(call, statusCodeFilter.size());				//statusCodeFilter
    	call.append("?, ");				//halo
    	call.append("?, ");				//certDelimiter
    	call.append("?, ");				//conceptDelimiter
    
    	call.append("?, ");				//ShaiCalendar lastCallTime
    	call.append("?, ");				//Integer derivedRelationshipLevel
    	call.append("?, ");				//status
    	// The last placeholder has no trailing comma, which is why it is appended separately from
    	// the others.
    	call.append("?");				//minor model
    
    	call.append(")}");
		return call.toString();
	}

	protected ArrayList<Object> constructArguments(String programName, String model, List<String> controlCodes, List<String> positions, String jobInclusionType, Integer modelBasisLineNumber, Integer durationBasisLineNumber,
			List<String> durCalcPlans, List<String> attributeCategories, List<String> attributeSettings, String jobNumber, List<String> statusCodeFilter, Integer halo, ShaiCalendar sinceWhen, Integer derivedRelationshipLevel) {
    	// Mirrors the parameter order of constructCall: list parameters go through
    	// addDynamicListToArguments, scalars through addInArg, and the two out slots come last.
    	ArrayList<Object> args = new ArrayList<Object>();
    	DatabaseUtilities.addInArg(args, programName);
    	DatabaseUtilities.addInArg(args, model);  // model
    	DatabaseUtilities.addDynamicListToArguments(args, controlCodes);
    	DatabaseUtilities.addDynamicListToArguments(args, positions);
    	DatabaseUtilities.addInArg(args, jobInclusionType);
    	DatabaseUtilities.addInArg(args, modelBasisLineNumber);
    	DatabaseUtilities.addInArg(args, durationBasisLineNumber);
    	DatabaseUtilities.addDynamicListToArguments(args, durCalcPlans);
    	DatabaseUtilities.addDynamicListToArguments(args, attributeCategories);
    	DatabaseUtilities.addDynamicListToArguments(args, attributeSettings);

    	DatabaseUtilities.addInArg(args, jobNumber);
    	DatabaseUtilities.addDynamicListToArguments(args, statusCodeFilter);
    	DatabaseUtilities.addInArg(args, halo); // if halo, include halo jobs
		// These two inputs fill the certDelimiter and conceptDelimiter parameters, with the same
		// values as ASSUMPTION_LINE_BREAK and CC_LINE_BREAK, which sendAssumptionInfo uses to
		// split the assumptions text.
		DatabaseUtilities.addInArg(args, ";");
		DatabaseUtilities.addInArg(args, "\n");
    	DatabaseUtilities.addInArg(args, sinceWhen);
    	DatabaseUtilities.addInArg(args, derivedRelationshipLevel);
    	// The two out slots are read back by position as out param 0 and out param 1 in
    	// tryRequestFullJobData.
    	args.add(DatabaseCall.OUT_STRING); // out string -  status
    	args.add(DatabaseCall.OUT_STRING); // out string -  the minor model used
    	return args;
	}
	
    /**
     * Static, so it is shared by all instances; once any test import has run, the first job
     * generated per control code gets id 100.
     */
    public static int TEST_COUNTER = 0;

	/**
	 * Constructs test data used in place of a CMAD query
	 */
    protected List<CmadJob> constructTestData(CmadJobImportResults resultInfo, List<String> controlCodes, String jobNumber) {
    	// A job number switches to the two-job single import, so the bulk generator below only
    	// runs with a null job number.
    	if (jobNumber != null) {
    		return constructSingleJobImportTestData(resultInfo, controlCodes, jobNumber);
    	}
    	List<CmadJob> jobList = new ArrayList<CmadJob>();
    	int uniqueId = 1;
    	int count = 1;
    	String nameVersionComponent = "Y";
    	int numPairs = 10;
		// Each control code yields ten pairs, and since jobNumber is null here each pair adds both
		// job1 and job2, giving 20 jobs per code; two codes give 40.
		for (String code : controlCodes) {
			for (int ii = 0; ii < numPairs; ii++) {
				CmadJob job1 = new CmadJob();
				// uniqueId still advances when the id is overridden to 100, so the remaining ids
				// stay distinct from each other.
				int firstId = uniqueId ++;
				if (TEST_COUNTER > 0 && ii == 0) {
					firstId = 100;
				}
				job1.setJobId(firstId);
				job1.addModelInfo(new CmadModelInfo("A"));
				job1.addModelInfo(new CmadModelInfo("B"));
				String ip1 = (jobNumber != null) ? jobNumber : "12345678A"; 
				job1.setJobNumber(ip1 + "_" +ii);
				// Only job1 objects built while no job2 has been generated yet are halo; in a
				// fresh instance that is just the first job1.
				if (_testGenCount == 0) {
					job1.setHalo(true);
				} else {
					job1.setHalo(false);
				}
				job1.setJobDescription("test job " + nameVersionComponent + ii + " for cs" + code);
				job1.setControlStation(code);
				job1.setCurrentControlCode(code); // execution
				job1.setCurrentCCPosition("current position"); // execution
				job1.setIePlannedControlCode(code + "pl");
				job1.setIePlannedPosition("ie planned position");  
				job1.setMePlannedControlCode(code + "me");
				job1.setMePlannedPosition("me planned position");  
				job1.setFullStatus("VEL- Available");
				// The start offset is one hour in days (1/24), placing the start an hour before
				// now.
				job1.setExSysStartDate(new ShaiCalendar().getRelativeDay(-1.0 / 24.0, true));
		
				job1.setActualStart(new ShaiCalendar());
				job1.setActualEnd(new ShaiCalendar().getRelativeDay(1, true));
				job1.setReqConsistentShift(false);
				job1.setEndShiftTrim(9);
				job1.setMinWorkBeforeShiftEnd(14);
				job1.setFlowEsd(5);
				job1.setFlowLed(6);
				job1.setInterruptible(true);
				job1.setIntervalStart("0600");
				job1.setIntervalEnd("3000");
				CmadJobNote ipNote = new CmadJobNote();
				ipNote.setNote("This is a lovely note");
				job1.addIpNote(ipNote);
				job1.setDurationStandard(61);
				job1.setSafeDuration(65);
				CmadJobNote velNote = new CmadJobNote();
				velNote.setNote("This is a lovely Velocity note");
				job1.addVelocityNote(velNote);
				
				jobList.add(job1);
				
				CmadGeometry geom1 = new CmadGeometry();
				geom1.setFromStation("from station");
				geom1.setToStation("to station");
				geom1.setFromWaterline("from waterline");
				geom1.setToWaterline("to waterline");
				geom1.setLeftButtockLine("left buttock line");
				geom1.setRightButtockLine("right buttock line");
				geom1.setToStringer("to stringer");
				geom1.setFromStringer("from stringer");
				job1.addGeometryInfo(geom1);
				
				CmadDelay epd = new CmadDelay();
				epd.setDelayNumber("1A");
				epd.setStartDate(new ShaiCalendar().getRelativeDay(5.0, true));
				epd.setEstimatedCompleteDate(new ShaiCalendar().getRelativeDay(10.0, true));
				epd.setStatus("W");
				job1.addDelayInfo(epd);
				
				//add a status to filter out
				epd = new CmadDelay();
				epd.setDelayNumber("skip me");
				epd.setStartDate(new ShaiCalendar().getRelativeDay(18.0, true));
				epd.setStatus("X");
				job1.addDelayInfo(epd);
				
				epd = new CmadDelay();
				epd.setDelayNumber("2B");
				epd.setStartDate(new ShaiCalendar().getRelativeDay(15.0, true));
				epd.setStatus("D");
				job1.addDelayInfo(epd);
				
				epd = new CmadDelay();
				epd.setDelayNumber("epd1");
				epd.setStatusDescription("EPD status");
				epd.setStartDate(new ShaiCalendar());
				epd.setEstimatedCompleteDate(new ShaiCalendar().getRelativeDay(15.0, true));
				epd.setStatus("D");
				job1.addDelayInfo(epd);
				
				CmadERM erm = new CmadERM();
				erm.setLineNumber(0);
				erm.setErm("this is an erm");
				job1.addErm(erm);
				
				erm = new CmadERM();
				erm.setLineNumber(0);
				erm.setErm("this is another erm");
				job1.addErm(erm);

				boolean isSingleIp = jobNumber != null;
				if (!isSingleIp) {
					CmadJob job2 = new CmadJob();
					int secondId = uniqueId ++;
					job2.setJobId(secondId);
					String ip2 = "12345678B";
					job1.setJobNumber(ip2 + "_" +ii);
					job2.addModelInfo(new CmadModelInfo("A"));
					job2.addModelInfo(new CmadModelInfo("C"));
					job2.setJobDescription("test job 2 for cs" + code);
					job2.setAggressiveDuration(30);
					job2.setExSysStartDate(new ShaiCalendar());
					job2.setControlStation(code);
					
					jobList.add(job2);
					
					job2.addAttribute(new CmadJobAttribute("cat1", "val1"));
					job2.addAttribute(new CmadJobAttribute("cat2", "val1"));
					job2.setFullStatus("test conversion failure");
					
					// The check uses the value before the increment: old values 0, 2, 4 and so on
					// move the first attribute to the end and replace the description, while odd
					// values leave job2 as built.
					if (_testGenCount ++ % 2 == 0) {
						CmadJobAttribute moveAtt = job2._attributes.get(0);
						job2._attributes.remove(0);
						job2._attributes.add(moveAtt);
						job2.setJobDescription("replacement description");
					}
					
					// From the third generated job2 onward, the relationship and resource
					// requirements below use secondId plus one while job2 keeps its own id, and
					// job2's number becomes "ack".
					if (_testGenCount >= 2) {	//create a new job, and don't change this one - it'll get picked up as new or old based on the last run
						secondId ++;
						job2.setJobNumber("ack");
					}
					
					// The same relationship object is attached to both jobs, so it appears on each
					// end of the pair.
					CmadJobRelationship relationship = new CmadJobRelationship();
					relationship.setJobId(secondId);
					relationship.setRelatedJobID(firstId);
					relationship.setRelationshipType("FINISH <= START");
					relationship.setNotesAboutTheRelationship("Max Offset: 1.5; Justification: This is a justification; Notes: These are some notes");
					relationship.setBridgingConstraint(true);
					job2.addRelationship(relationship);
					job1.addRelationship(relationship);
					
					CmadJobResourceRequirement req = new CmadJobResourceRequirement();
					req.setJobId(secondId);
					// Requirement ids are multiples of count, which grows once per job2. Example:
					// count 1 gives 6, 6, 6, 7, 7, 8; count 2 gives 12, 12, 12, 14, 14, 16.
					req.setJobResId(6 * count);
					req.setResourceAmountQuantity(1.0);
					req.setResourceDescription("description");
					req.setResourceName("Zone-1");
					req.setResourceType("Zone");
					job2.addRsrcRequirement(req);
					
					req = new CmadJobResourceRequirement();
					req.setJobId(secondId);
					req.setJobResId(6 * count);
					req.setResourceAmountQuantity(1.0);
					req.setResourceDescription("description");
					req.setResourceName("Equip-1");
					req.setResourceType("Equipment");
					job2.addRsrcRequirement(req);
					
					
					req = new CmadJobResourceRequirement();
					req.setJobId(secondId);
					req.setJobResId(6 * count);
					req.setResourceAmountQuantity(1.0);
					req.setResourceDescription("description");
					req.setResourceName("Other1");
					req.setResourceType("Other");
					job2.addRsrcRequirement(req);
					
					
					req = new CmadJobResourceRequirement();
					req.setJobId(secondId);
					req.setJobResId(7 * count);
					req.setResourceAmountQuantity(1.0);
					req.setResourceDescription("description2");
					req.setResourceName("Zone-2");
					req.setResourceType("Zone");
					job2.addRsrcRequirement(req);
					
					
					req = new CmadJobResourceRequirement();
					req.setJobId(secondId);
					req.setJobResId(7 * count);
					req.setResourceAmountQuantity(1.0);
					req.setResourceDescription("description2");
					req.setResourceName("Zone-3");
					req.setResourceType("Zone");
					job2.addRsrcRequirement(req);
					
					
					req = new CmadJobResourceRequirement();
					req.setJobId(secondId);
					req.setJobResId(8 * count);
					req.setResourceAmountQuantity(1.0);
					req.setResourceName("30804");
					req.setResourceType("Set");
					// Marks the last requirement as a set requirement, so set-based resources
					// appear in test imports too.
					req._isSetRequirement = true;
					job2.addRsrcRequirement(req);
					
					count ++;
				}

			}
		}
		
		// Hashing the generated jobs gives lookups and _allJobs the same state a real query would
		// leave.
		hashJobsById(jobList);
		
		StringBuilder result = new StringBuilder();
		// A fixed four-block assumptions text formatted by sendAssumptionInfo, so the results
		// message has the same shape as after a real call.
		sendAssumptionInfo(result, jobList, "190" + ASSUMPTION_LINE_BREAK + "Last known master schedule line number for CS190 is LN 3." + ASSUMPTION_LINE_BREAK + "Last known effectivity for CS190 is LN 3." + ASSUMPTION_LINE_BREAK + "Base line number used is LN 1." + ASSUMPTION_LINE_BREAK + "Line number used to determine list of jobs is LN 1." + CC_LINE_BREAK +
														     "192" + ASSUMPTION_LINE_BREAK + "Last known master schedule line number for CS192 is LN 3." + ASSUMPTION_LINE_BREAK + "Last known effectivity for CS192 is LN 3." + ASSUMPTION_LINE_BREAK + "Base line number used is LN 1." + ASSUMPTION_LINE_BREAK + "Line number used to determine list of jobs is LN 1."  + CC_LINE_BREAK +
														     "194" + ASSUMPTION_LINE_BREAK + "Last known master schedule line number for CS194 is LN 3." + ASSUMPTION_LINE_BREAK + "Last known effectivity for CS194 is LN 3." + ASSUMPTION_LINE_BREAK + "Base line number used is LN 1." + ASSUMPTION_LINE_BREAK + "Line number used to determine list of jobs is LN 1."  + CC_LINE_BREAK +
														     "196" + ASSUMPTION_LINE_BREAK + "Last known master schedule line number for CS196 is LN 3." + ASSUMPTION_LINE_BREAK + "Last known effectivity for CS196 is LN 3." + ASSUMPTION_LINE_BREAK + "Base line number used is LN 1." + ASSUMPTION_LINE_BREAK + "Line number used to determine list of jobs is LN 1." + CC_LINE_BREAK, jobNumber);
		resultInfo.finalizeSystemResult(result.toString());
		
		// Incremented after every bulk generation, so only the first run keeps sequential ids for
		// the first job of each code.
		TEST_COUNTER ++;
		return jobList;
	}   

    
    
	/**
	 * Creates test data for a single job
	 * @param controlCodes set of valid control codes for the user
	 * @return
	 */
	protected List<CmadJob> constructSingleJobImportTestData(CmadJobImportResults resultInfo, List<String> controlCodes, String jobNumber) {
		//both jobs relate to each other
		boolean isA = "A".equals(jobNumber);
		// Job number "A" gets id 0 and any other number gets id 1; the relationship always links 0
		// to 1, so the job is on one end of it.
		int jobId = isA ? 0 : 1;
		CmadJob job1 = new CmadJob();
		job1.setJobId(jobId);
		job1.setJobNumber(jobNumber);
		CmadJobRelationship relationship = new CmadJobRelationship();
		relationship.setJobId(0);
		relationship.setRelatedJobID(1);
		relationship.setRelationshipType("FINISH <= START");
		relationship.setNotesAboutTheRelationship("This is a test");
		relationship.setBridgingConstraint(true);
		job1.addRelationship(relationship);
		
		// Arrays.asList returns a fixed-size list, so callers can change elements but cannot add
		// or remove jobs.
		return Arrays.asList(job1);
	}
	
	
    /**
     * Constructs the query string for a dynamic list parameter
     * @param call stringbuffer to append the list parameter clause to
     * @param listSize number of entries in the dynamic list
     */
    protected void addDynamicListToCallDef(StringBuilder call, int listSize) {
    	// Defaults to appending a trailing comma, since every list parameter in constructCall is
    	// followed by another parameter.
    	addDynamicListToCallDef(call, listSize, true);
    }
    
    /**
     * Example: size 3 appends "typ_tab_v2_500 (?, ?, ?), " and size 0 appends "?, ", one
     * placeholder standing for the whole empty list.
     */
    protected void addDynamicListToCallDef(StringBuilder call, int listSize, boolean postComma) {
    	if(listSize != 0) {
        	call.append("typ_tab_v2_500");
        	call.append(" (");    	
	    	for(int ii = 0; ii < listSize; ii++) {
	    		call.append("?");
	    		if(ii < listSize - 1) {
	    			call.append(", ");
	    		}
	    	}
        	call.append(")");
    	} else {
    		call.append("?");
    	}
    	if(postComma) {
    		call.append(", ");
    	}
    }
    
    /**
     * Adds multiple OUT list params
     * @param args
     */
    protected void addDynamicOutListToArguments(ArrayList<Object> args, int numOut) {
    	// Zero only logs; the loop then adds nothing, so the caller's argument count is unchanged.
    	if(numOut == 0) {
    		System.out.println("Error: not currently set up to handle an empty list of out params");
    	}
    	for(int ii = 0; ii < numOut; ii++) {
    		addOutStringArg(args);
    	}
    }
    
    /**
     * Adds an OUT param
     * @param args
     */
    protected void addOutStringArg(ArrayList<Object> args) {
    	// Appends the out marker that printCallWithArgs shows as "out".
    	args.add(DatabaseCall.OUT_STRING);
    }

       

    /**
     * Handles calls to the server and retrieval of results
     * @param methodCall
     * @return
     * @throws SQLException
     */
    private List<CmadJob> requestJobData(DatabaseStatement methodCall) throws SQLException {
        List<CmadJob> jobs = null;
        DatabaseConnection c = null;
        try {
            // One connection serves the call, every temp table read and the calendar reads, so all
            // of them happen inside one transaction.
            c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            
            // Runs the call; its results are then read back through SELECTs on the same connection
            // by retrieveResultingJobs.
            c.sqlUpdate(methodCall);
            jobs = retrieveResultingJobs(c);
            
            // Calendar reads happen only when calendar ids were registered since
            // requestFullJobData cleared the map.
            if (_requiredCalendars.size() > 0) {
            	importApplicableCalendars(c);
            }
            // Committed only after every read has succeeded.
            c.commit();

        } catch(SQLException e) {
        	// Only SQLExceptions cause a rollback; a failed rollback is printed, and the original
        	// exception is still rethrown to the caller.
        	if(c != null) {
        		try {
					c.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
        	}
        	throw e;
        }
        return jobs;
    }

	/**
	 * Loads the full calendar name list, then fetches shifts and exceptions only for ids present
	 * in _requiredCalendars. An id with no matching calendar keeps its null value, which
	 * getRequiredCalendars then leaves out.
	 */
	private void importApplicableCalendars(DatabaseConnection c)
			throws SQLException {
		System.out.println("Importing " + _requiredCalendars.size() + " calendars");
        CmadCalendarNamesAccessor calendarNames = new CmadCalendarNamesAccessor();
        List<CalendarDefinition> calendars = calendarNames.getCalendars(c);
        System.out.println("Received " + calendars.size() + " calendars");
        CmadCalendarAccessor calendarAccessor = new CmadCalendarAccessor();
        for (CalendarDefinition calendar : calendars) {
        	if (_requiredCalendars.containsKey(calendar.getCalendarId())) {
        		System.out.println("Importing calendar information for " + calendar.getName());
        		List<CmadCalendarShift> shifts = calendarAccessor.getCalendarShifts(c, calendar.getCalendarId());
        		List<CmadCalendarException> exceptions = calendarAccessor.getCalendarExceptions(c, calendar.getCalendarId());
        		DetailedCalendarDefinition detailedCal = calendarAccessor.constructDetailedCalendar(calendar, shifts, exceptions);
        		_requiredCalendars.put(calendar.getCalendarId(), detailedCal);
        	}
        }
	}

	/**
     * Runs through the set of table accessors, and has each retrieve tabular info on jobs and related tables
     * into the {@link CmadJob} object, cross-referencing with the job id so that we can hook everything up together.
     * @param c
     * @return the new {@link CmadJob} objects
     * @throws SQLException
     */
    protected List<CmadJob> retrieveResultingJobs(DatabaseConnection c) throws SQLException {
    	// Reads the job table first and hashes it, then runs each detail accessor and hands its
    	// rows to an assigner that finds the owning job through the lookup helpers.
    	System.out.println("Retrieving results");
    	List<CmadJob> jobs = _jobAccessor.runQuery(c);
        System.out.println("Received" + jobs.size() + " jobs");

        // Must run before any assigner, because assigners find jobs only through the helpers this
        // fills.
        hashJobsById(jobs);
        
        // Relationships attach to old and new jobs alike and to both ends of each link (see
        // RelationshipAssigner).
        RelationshipAssigner relationshipAssigner = new RelationshipAssigner();
        relationshipAssigner.performComplexDataCrossRef(_relationAccessor.runQuery(c));
        
        CapChangeAssigner capChangeAssigner = new CapChangeAssigner();
        capChangeAssigner.performComplexDataCrossRef(getCapChangeConstraints(c));
        
        RsrcRequirementAssigner requirementAssigner = new RsrcRequirementAssigner();
        requirementAssigner.performComplexDataCrossRef(_rsrcReqAccessor.runQuery(c));
        // Plain and set resource requirements share one assigner, so both kinds land in the same
        // per-job requirement list.
        requirementAssigner.performComplexDataCrossRef(_rsrcSetReqAccessor.runQuery(c));
        
        
        CertificationAssigner certificationAssigner = new CertificationAssigner();
        certificationAssigner.performComplexDataCrossRef(getResourceCertifications(c));
        
        ErgonomicsAssigner ergonomicsAssigner = new ErgonomicsAssigner();
        ergonomicsAssigner.performComplexDataCrossRef(getJobErgonomics(c));
        
        AttributeAssigner attributeAssigner = new AttributeAssigner();
        attributeAssigner.performComplexDataCrossRef(_attributeAccessor.runQuery(c));
        
        CompatibilityAssigner compatibilityAssigner = new CompatibilityAssigner();
        compatibilityAssigner.performComplexDataCrossRef(_compatAccessor.runQuery(c));

        // Exclusivity data is read through a helper built with a reference to this object rather
        // than through one of the assigners here.
        ExclusivityAccessor exclusivityAccessor = new ExclusivityAccessor(this);
        exclusivityAccessor.retrieveExlusivityInfo(c);
         
        DelayAssigner delayAssigner = new DelayAssigner();
        delayAssigner.performComplexDataCrossRef(getJobDelayInfo(c));
        
         ErmAssigner ermAssigner = new ErmAssigner();
         ermAssigner.performComplexDataCrossRef(getErmInfo(c));
         
        GeometryAssigner geometryAssigner = new GeometryAssigner();
        geometryAssigner.performComplexDataCrossRef(_geometryAccessor.runQuery(c));
        
        NoteAssigner noteAssigner = new NoteAssigner();
        noteAssigner.performComplexDataCrossRef(_noteAccessor.runQuery(c));
        
        LaborDurationAssigner laborDurAssigner = new LaborDurationAssigner();
        laborDurAssigner.performComplexDataCrossRef(_laborDurAccessor.runQuery(c));
        
        // Model info rows are matched by job number through _modelInfoAssigner's own lookup
        // helper.
        List<CmadModelInfo> modelInfo = _modelInfoAcceoss.runQuery(c);
        System.out.println("Queried for model info; received " + (modelInfo == null ? "null" : modelInfo.size()) + " model infos");
        _modelInfoAssigner.performComplexDataCrossRef(modelInfo);
        
        //collect and return just the new jobs
        List<CmadJob> newJobs = new ArrayList<CmadJob>(jobs.size());
        // Only jobs flagged new are returned; the rest stay hashed in the lookup helpers and
        // _allJobs.
        for (CmadJob job : jobs) {
        	if (job.isNew()) {
        		newJobs.add(job);
        	}
        }

		return newJobs;
    }
    
    
	/**
	 * Static statement and format objects are shared by every instance and reused on each import.
	 */
	private static final DatabaseStatement CAP_CHANGE_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraJobCapacityChangeTemp");
	
	/**
	 * Maps columns 1 to 4 to job id, resource name, change point and change quantity.
	 */
	private static final DatabaseResultFormat cmadCapChangeFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
			CmadCapacityChangeConstraint ret = new CmadCapacityChangeConstraint();
			ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, 1));
			ret.setResourceName(CmadDatabaseUtil.getString(resultSet, 2));
			ret.setChangePoint(CmadDatabaseUtil.getString(resultSet, 3));
			ret.setResourceChangeQuantity(CmadDatabaseUtil.getDouble(resultSet, 4));
			return ret;
		}
	});
	
    protected List<CmadCapacityChangeConstraint> getCapChangeConstraints(DatabaseConnection c) throws SQLException {
        return (List<CmadCapacityChangeConstraint>) c.sqlQuery(CAP_CHANGE_QUERY_STATEMENT).getObject(cmadCapChangeFormatList);
    }
    
	/**
	 * Each row holds a job id in column 1 and a certification text in column 2.
	 */
	private static final DatabaseStatement JOB_RESOURCE_CERTIFICATION_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraJobCertTemp");
	
	private static final DatabaseResultFormat cmadJobResourceCertificationFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
			CmadJobResourceCertification ret = new CmadJobResourceCertification();
			ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, 1));
			ret.setCertification(CmadDatabaseUtil.getString(resultSet, 2));
			return ret;
		}
	});
  
    protected List<CmadJobResourceCertification> getResourceCertifications(DatabaseConnection c) throws SQLException {
        return (List<CmadJobResourceCertification>) c.sqlQuery(JOB_RESOURCE_CERTIFICATION_QUERY_STATEMENT).getObject(cmadJobResourceCertificationFormatList);
    }	
    
	private static final DatabaseStatement JOB_ERGO_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraJobErgoTemp");
	
	/**
	 * Reads columns 1, 2 and 4; column 3 is not read.
	 */
	private static final DatabaseResultFormat cmadJobErgoFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
			CmadJobErgo ret = new CmadJobErgo();
			ret.setJobId(CmadDatabaseUtil.getInteger(resultSet, 1));
			ret.setErgonomicsType(CmadDatabaseUtil.getString(resultSet, 2));
			ret.setMeasurement(CmadDatabaseUtil.getDouble(resultSet, 4));
			return ret;
		}
	});
  
    protected List<CmadJobErgo> getJobErgonomics(DatabaseConnection c) throws SQLException {
        return (List<CmadJobErgo>) c.sqlQuery(JOB_ERGO_QUERY_STATEMENT).getObject(cmadJobErgoFormatList);
    }	  
    
	private static final DatabaseStatement JOB_DELAY_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraJobDelayTemp");
	
	private static final DatabaseResultFormat cmadJobDelayFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
    		//JobId, DelayNo, [Status], [EPD Status], [EPD Description], [EPD Date], [EPD Responsible], [Recovery Start Date], [Recovery End Date]
			CmadDelay delayInfo = new CmadDelay();
			// Columns are read strictly in sequence, so the setter order must follow the column
			// order listed above.
			int currIndex = 1;
			delayInfo.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex ++));
			delayInfo.setDelayNumber(CmadDatabaseUtil.getString(resultSet, currIndex ++));
			delayInfo.setStatus(CmadDatabaseUtil.getString(resultSet, currIndex ++));
			delayInfo.setStatusDescription(CmadDatabaseUtil.getString(resultSet, currIndex ++));
			// The fifth column is stored as the delay description.
			delayInfo.setDelayDescription(CmadDatabaseUtil.getString(resultSet, currIndex ++)); 
			delayInfo.setEstimatedCompleteDate(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex ++));
			delayInfo.setResponsible(CmadDatabaseUtil.getString(resultSet, currIndex ++));
			delayInfo.setStartDate(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex ++));
			delayInfo.setEndDate(CmadDatabaseUtil.getShaiCalendar(resultSet, currIndex ++));
			return delayInfo;
		}
	});
  
    protected List<CmadDelay> getJobDelayInfo(DatabaseConnection c) throws SQLException {
        return (List<CmadDelay>) c.sqlQuery(JOB_DELAY_QUERY_STATEMENT).getObject(cmadJobDelayFormatList);
    }		    

	private static final DatabaseStatement JOB_ERM_QUERY_STATEMENT = new DatabaseStatement("SELECT * FROM AuroraJobERMTEMP");
	
	private static final DatabaseResultFormat cmadJobErmFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
		@Override
		public Object getResultRow(ResultSet resultSet) throws SQLException {
    		//ERMID, JobId, line, ERM
			CmadERM ermInfo = new CmadERM();
			int currIndex = 1;
			// The value is read only to step past column 1.
			CmadDatabaseUtil.getInteger(resultSet, currIndex ++);	//ERM id is not used
			ermInfo.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex ++));
			ermInfo.setLineNumber(CmadDatabaseUtil.getInteger(resultSet, currIndex ++));
			ermInfo.setErm(CmadDatabaseUtil.getString(resultSet, currIndex ++));
			// Every ERM row is printed to standard output as it is read.
			System.out.println(ermInfo);
			return ermInfo;
		}
	});
  
 
    protected List<CmadERM> getErmInfo(DatabaseConnection c) throws SQLException {
        return (List<CmadERM>) c.sqlQuery(JOB_ERM_QUERY_STATEMENT).getObject(cmadJobErmFormatList);
    }    
    

	/**
	 * Each registered helper indexes the list with its own key (id or job number), and _allJobs is
	 * replaced rather than merged, so it holds only the latest batch.
	 */
	protected void hashJobsById(List<CmadJob> jobs) {
		for (CmadJobLookupHelper lookupHelper : _jobLookupHelpers) {
			lookupHelper.hashJobsById(jobs);
		}
		_allJobs = new HashSet<CmadJob>(jobs);
	}
	


	/**
	 * Does nothing before the first hash and after performCleanup, since _allJobs is null then;
	 * otherwise it clears the new flag on the latest batch.
	 */
	public void markAllAsOld() {
		if (_allJobs == null) {
			return;
		}
		for (CmadJob job : _allJobs) {
			job.setIsNew(false);
		}
	}
	
	/**
	 * Drops the job set and clears every lookup helper; _requiredCalendars and the position policy
	 * are kept.
	 */
	public void performCleanup() {
		_allJobs = null;
		for (CmadJobLookupHelper lookupHelper : _jobLookupHelpers) {
			lookupHelper.performCleanup();
		}
	}
    
	
	/**
	 * Attaches each attribute row to the job that owns it.
	 */
	protected class AttributeAssigner extends ComplexDataAssigner<CmadJobAttribute> {
		
		protected void assignData(CmadJob job, CmadJobAttribute object) {
			job.addAttribute(object);
		}
		
	}

	/**
	 * Attaches each ergonomics row to the job that owns it.
	 */
	protected class ErgonomicsAssigner extends ComplexDataAssigner<CmadJobErgo> {
		
		protected void assignData(CmadJob job, CmadJobErgo object) {
			job.addErgoRequirement(object);
		}
		
	}	
	
	/**
	 * Attaches each delay row to the job that owns it.
	 */
	protected class DelayAssigner extends ComplexDataAssigner<CmadDelay> {
		
		protected void assignData(CmadJob job, CmadDelay object) {
			job.addDelayInfo(object);
		}
		
	}
	
	/**
	 * Attaches each ERM row to the job that owns it.
	 */
	protected class ErmAssigner extends ComplexDataAssigner<CmadERM> {
			
			protected void assignData(CmadJob job, CmadERM object) {
				job.addErm(object);
			}
			
		}
	
	/**
	 * Public, with a public entry point, so code outside this class can run the exclusivity
	 * cross-reference.
	 */
	public class ExclusivityAssigner extends ComplexDataAssigner<CmadExclusivitySpecification> {
		
		protected void assignData(CmadJob job, CmadExclusivitySpecification object) {
			job.addExclusivitySpecification(object);
		}

		public void performExclusivityCrossRef(List<CmadExclusivitySpecification> exclusivitySpecs) {
			performComplexDataCrossRef(exclusivitySpecs);
			
		}
		
	}
	
	/**
	 * Attaches each geometry row to the job that owns it.
	 */
	protected class GeometryAssigner extends ComplexDataAssigner<CmadGeometry> {
		
		protected void assignData(CmadJob job, CmadGeometry object) {
			job.addGeometryInfo(object);
		}
		
	}
	
	/**
	 * Attaches each capacity change row to the job that owns it.
	 */
	protected class CapChangeAssigner extends ComplexDataAssigner<CmadCapacityChangeConstraint> {
		protected void assignData(CmadJob job, CmadCapacityChangeConstraint object) {
			job.addCapacityChangeConstraint(object);
		}
	}
	
	/**
	 * Attaches each certification row to the job that owns it.
	 */
	protected class CertificationAssigner extends ComplexDataAssigner<CmadJobResourceCertification> {
		protected void assignData(CmadJob job, CmadJobResourceCertification object) {
			job.addCertification(object);
		}
	}
	
	protected class RsrcRequirementAssigner extends ComplexDataAssigner<CmadJobResourceRequirement> {
		protected void assignData(CmadJob job, CmadJobResourceRequirement object) {
			job.addRsrcRequirement(object);
		}
		
		/**
		 * Left empty, so rows for jobs that are not new are skipped silently.
		 */
		@Override
		protected void debugNewRejection(CmadJobResourceRequirement object) {
		}
		
	}
	
	protected class NoteAssigner extends ComplexDataAssigner<CmadJobNote> {
		protected void assignData(CmadJob job, CmadJobNote object) {
			if (object.isVelocityNote()) {
				job.addVelocityNote(object);
			} else if (object.getLineNumber() != null && object.getLineNumber() == 0) {
				job.addIpNote(object);
			} else {
				job.addSoiNote(object);
			}
		}
	}

	protected class CompatibilityAssigner extends ComplexDataAssigner<CmadCompatibleJob> {
		protected void assignData(CmadJob job, CmadCompatibleJob object) {
			job.addCompatibleJob(object);
		}
	}	
	
	protected class RelationshipAssigner extends ComplexDataAssigner<CmadJobRelationship> {
	
		protected void assignData(CmadJob job, CmadJobRelationship object) {
			job.addRelationship(object);
		}

		/**
		 * Relationships are attached even to jobs that are not new, so links between new and old
		 * jobs are kept.
		 */
		@Override
		protected boolean limitToNew() {
			return false;
		}

		@Override
		protected boolean shouldRetryCrossReference(CmadJob job, CmadJobRelationship datum) {
			// The base rule retries only when no job was found; here the retry runs after every
			// row, so the related job also receives it.
			return true;  // always retry, so the related job also gets the relationship
		}

		@Override
		protected void retryCrossReference(CmadJobRelationship datum) {
			Integer relatedId = datum.getRelatedJobID();
			// Looks the related job up by its id with the same helper, so a link between two
			// returned jobs ends up on both of them.
			CmadJob altJob = _lookupHelper.getAssociatedJob(datum, relatedId);
			if (altJob != null) {
				if (altJob != null) {
					assignData(altJob, datum);
				}
			} else {
				System.out.println("No new job associated as either predecessor or successor with " + datum.toString());
			}
			
		}
	}
	
	protected class LaborDurationAssigner extends ComplexDataAssigner<CmadLaborDurationInfo> {
		
		protected void assignData(CmadJob job, CmadLaborDurationInfo object) {
			job.addLaborDurationInfo(object);
		}
		
	}
	
	protected class ModelInfoAssigner extends ComplexDataAssigner<CmadModelInfo> {
		
		/**
		 * super() first sets the id helper; it is then replaced by a helper keyed by job number,
		 * which the enclosing constructor registers for hashing.
		 */
		public ModelInfoAssigner() {
			super();
			_lookupHelper = new CmadJobLookupHelper() {
				
				@Override
				protected Object getJobKey(CmadJob job) {
					// model info is looked up by job number instead of job id
					return job.getJobNumber();
				}
				
				@Override
				protected CmadJob getAssociatedJob(CmadJobTableObject obj) {
					// Objects other than model info keep the base lookup behaviour; model info
					// rows are matched through their own job number.
					if (!(obj instanceof CmadModelInfo)) {
						return super.getAssociatedJob(obj);
					} else {
						return getAssociatedJob(obj, ((CmadModelInfo) obj).getJobNumber());
					}
				}
				
			};
		}
		
		protected void assignData(CmadJob job, CmadModelInfo object) {
			job.addModelInfo(object);
		}
		
	}

	/**
	 * Each subclass states only how one row attaches to a job; this base class finds the job for
	 * each row and decides when to skip or retry.
	 */
	protected abstract class ComplexDataAssigner<K extends CmadJobTableObject> {
		
		/**
		 * Defaults to the shared id-keyed helper unless a subclass replaces it.
		 */
		CmadJobLookupHelper _lookupHelper;
		
		public ComplexDataAssigner() {
			// The inner class reads the enclosing accessor's _cmadIdLookupHelper, so assigners
			// exist only through an instance of the outer class.
			this(_cmadIdLookupHelper);
		}
		
		public ComplexDataAssigner(CmadJobLookupHelper lookupHelper) {
			_lookupHelper = lookupHelper;
		}

		protected abstract void assignData(CmadJob job, K object);
		
		/**
		 * tracks jobs down using queried jobId links, and assigns each datum to its job
		 * @param complexData
		 */
		protected void performComplexDataCrossRef(List<K> complexData) {
			// For each row: the owning job is found; if it is not new and the subclass limits
			// itself to new jobs, the row goes to debugNewRejection, otherwise it is assigned.
			// When no job is found, or the subclass always asks for it, retryCrossReference runs
			// next.
			for (K datum : complexData) {
				CmadJob job = _lookupHelper.getAssociatedJob(datum);
				if (job != null) {
					if (limitToNew() && !job.isNew()) {
						debugNewRejection(datum);
					} else {
						assignData(job, datum);
					}
				}
				if (shouldRetryCrossReference(job, datum)) {
					retryCrossReference(datum);
				}
			}
		}

		/**
		 * By default a retry happens only when no job matched the row.
		 */
		protected boolean shouldRetryCrossReference(CmadJob job, K datum) {
			if (job == null) {
				return true;
			}
			return false;
		}
		
		/**
		 * The default retry just logs the unmatched row.
		 */
		protected void retryCrossReference(K datum) {
			System.out.println("No new job associated with " + datum.toString());
		}

		/**
		 * By default rows attach only to jobs still flagged new, so data for jobs known from an
		 * earlier import is not added again.
		 */
		protected boolean limitToNew() {
			return true;
		}
		
		protected void debugNewRejection(K object) {
		}
	}

	/**
	 * Supplies the temp table name, the row format and the update behaviour that CmadAccessor
	 * needs to run the model info query.
	 */
	public class ModelInfoAccessor extends CmadAccessor<CmadModelInfo> {

		@Override
		public String getTempTableName() {
			return "AuroraJobModelsTemp";
		}

		
		
		@Override
		public DatabaseResultFormat getResultFormat() {
			// Each row maps columns 1 to 4 to job id, program name, model name and job number; the
			// job number is what the model info lookup matches on.
			DatabaseResultFormat cmadGeometryFormatList = new DatabaseResultFormatList(new DatabaseResultFormatRow() {
				@Override
				public <T> T getResultRow(ResultSet resultSet) throws SQLException {
					CmadModelInfo modelInfo = new CmadModelInfo();
					int currIndex = 1;
					
					modelInfo.setJobId(CmadDatabaseUtil.getInteger(resultSet, currIndex ++));
					modelInfo.setProgramName(CmadDatabaseUtil.getString(resultSet, currIndex ++));
					modelInfo.setModelName(CmadDatabaseUtil.getString(resultSet, currIndex ++));
					modelInfo.setJobNumber(CmadDatabaseUtil.getString(resultSet, currIndex ++));
					
					return AuroraUtil.cast(modelInfo);
				}
			});
			return cmadGeometryFormatList;
		}

		@Override
		public String runUpdate(DatabaseConnection c, Object basis, Set<String> propertySet) throws SQLException {
			// No update is made for model info; null is returned to the caller.
			return null;
		}

		@Override
		public String getPropInfo() {
			// Short label for this kind of data.
			return "model info";
		}
				
	}
	
}
