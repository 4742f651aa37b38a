/*
 * Runs a message-driven backload of job data from the Aurora scheduling model into CMAD.
 * BackloadMessenger takes an initiate or perform message, standardizes the BEMS, opens a CMAD
 * connection and asks the ID manager to reconcile CMAD IDs. On a first attempt that finds ID
 * differences, it reports them instead of backloading. Otherwise backloadJobs sends deletions and
 * then walks the selected jobs twice: first to create missing jobs, then to send core updates and
 * each secondary attribute backloader. Results collect through initBackloadResult and
 * addResultDetail, which share the current job, line and result fields, so they depend on the job
 * loop's call order.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.feedback.FeedbackTracker;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResult;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResultDetail;
import com.drarator.boeing.interfaces.cmad.resources.tree.CmadRsrcTreeAccessor;
import com.drarator.boeing.model.elements.BoeingJob;
import com.dordelio.database.DatabaseConnection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one backload's state in instance fields: current job, line number, module and open result.
 * The per-job methods read and write these fields, so backloads on one instance run one after
 * another.
 */
public class CmadBackloadManager {

    public static final String INITIATE_CMAD_BACKLOAD = "InitiateCmadBackloadMsg";
    /**
     * A message with this name is never held back by ID differences: receiveMsg treats it as a
     * non-initial attempt and goes straight to the backload.
     */
    public static final String PERFORM_CMAD_BACKLOAD = "PerformCmadBackloadMsg"; // actually performs, but assumes no ID problems

    public static final String COMPLETE_CMAD_BACKLOAD = "CompleteCmadBackloadMsg";
    public static final String REPORT_CMAD_ID_PROBLEM = "ReportCmadIdProblemMsg";
    public static final String REPORT_NO_JOBS_SEL = "NoJobsSelForBackloadMsg";
    /**
     * Field names set on the REPORT_CMAD_ID_PROBLEM message. They carry the count of ID
     * differences and the negation of isLegacy.
     */
    public static final String NUM_DIFFERENCES = "num ID differences";
    public static final String IS_787 = "is 787";

    public static final String REPORT_BACKLOAD_RESULTS = "ReportCmadBackloadResultsMsg";
    public static final String REVIEW_LAST_CMAD_BACKLOAD_RESULTS = "ReviewLastCmadBackloadResultsMsg";

    /**
     * Message field names read by receiveMsg. The property lists arrive as List<String>, line
     * numbers as List<Integer>, and silent mode as a boolean that defaults to false.
     */
    public static final String SOI_PROPERTIES_TO_BACKLOAD = "SoiPropsToBackload";
    public static final String IP_PROPERTIES_TO_BACKLOAD = "IpPropsToBackload";
    public static final String PROGRAM_TO_BACKLOAD = "ProgramToBackload";
    public static final String MODEL_TO_BACKLOAD = "ModelToBackload";
    public static final String BACKLOAD_RESULTS = "BackloadResults";
    public static final String BEMS_PARAM = "BEMS";
    public static final String LINE_NUMBER_PARAM = "Line Numbers";
    public static final String SILENT_PARAM = "silent mode";

    /**
     * Progress-bar module ids for the preliminary and attribute passes. initFeedback gives each
     * 100/2 = 50 percent of the tracker.
     */
    public static final Integer SEND_JOBS_MODULE = 5;
    public static final Integer SEND_ATTRIBUTES_MODULE = 7;

    /**
     * Module whose progress bar is open. It is null before the first pass, so setModule then has
     * nothing to finish.
     */
    protected Integer _currentModule;

    public static final boolean HIGH_VERBOSITY = false;
    /**
     * When set, backloadJobs builds sample results instead of sending deletions or jobs.
     * receiveMsg also backloads without a connection in that case.
     */
    public static final boolean TEST_MODE = CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING;

    /**
     * Set by the constructor to the most recently built manager, and null until one exists.
     */
    public static CmadBackloadManager _mgr = null;

    // interface with Aurora
    protected SchedulingDomainModel _dataModel;

    protected BackloadMessenger _messenger;
    protected CmadBackloadDeletionManager _deletionManager;
    protected CmadIdManager _idManager;
    protected String _bemsId;
    protected String _program;
    protected String _model;
    protected BackloadFilterManager _filterMgr;

    // backload results
    protected Set<BackloadResult> _backloadResults;
    /**
     * The "General" result made per backload. Details whose suppression check returns true go here
     * instead of into the job's result.
     */
    protected BackloadResult _highLevelResult;
    /**
     * Result that details are currently added to. It is flushed into _backloadResults when the
     * next job's result starts or the passes end.
     */
    protected BackloadResult _currResult;
    /**
     * Decides whether the current result is kept when it is flushed with no details.
     * initBackloadResult sets it for each phase.
     */
    protected boolean _includeIfNoDetail = true;
    Set<BoeingJob> _newJobs = new HashSet<BoeingJob>(); // a record of jobs for which a new CMAD ID is generated during this backload

    // current backload operation
    protected Integer _currLineNumber;
    protected BoeingJob _currJob;
    /**
     * CMAD resource tree fetched at the start of each backload and set back to null at its end.
     */
    protected ResourceDefinitionModel _cmadRsrcDefinitions;
    /**
     * Counts every selected job on each tryBackloadJob call, so one job can count once per pass
     * and line. It is only tested against zero.
     */
    protected int _numJobsBackloaded = 0;
    protected int _counter;
    protected boolean _isCrossModelBackload = false; // whether we're backloading from another model before this model was loaded (so we must not delete)

    /**
     * Results keyed by (phase, IP number). Repeated calls for the same job and phase, for example
     * on several SOI lines, add to one result instead of making a new one.
     */
    protected Map<Pair<String,String>,BackloadResult> _backloadResultsByIp = new HashMap<Pair<String,String>,BackloadResult>();
    
    // selected jobs skipped because of negative CMAD IDs
    protected Set<Integer> _negativeCmadIdJobs;

    // backload mechanism
    protected CmadJobBackload _jobBackload;
    /**
     * Run in the order added in the constructor, on the attribute pass only, after the core job
     * update.
     */
    protected List<CmadSecondaryAttributeBackload<?>> _secondaryBackloadAccessors;

    /**
     * Opened per message by initConnection and closed at the end of receiveMsg.
     */
    protected DatabaseConnection _connection = null;

    /**
     * Returns true here, so the line-specific deletion branch and the SOI loop run only where this
     * method is overridden.
     */
    public boolean isLegacy() {
        return true;
    }

    /**
     * Builds the filter, message subscriptions, feedback tracker, backload accessors, deletion
     * manager and ID manager. The two note backloaders differ only in their label argument.
     */
    public CmadBackloadManager(Dispatcher subscribeDispatcher, SchedulingDomainModel dataModel) {
        _mgr = this;
        _dataModel = dataModel;
        _filterMgr = new BackloadFilterManager(_dataModel);

        _messenger = new BackloadMessenger(subscribeDispatcher);
        
        initFeedback(subscribeDispatcher);

        // create backload accessors
        _jobBackload = new CmadJobBackload(_dataModel);
        _secondaryBackloadAccessors = new ArrayList<CmadSecondaryAttributeBackload<?>>();
        _secondaryBackloadAccessors.add(new CmadRsrcRequirementBackload(_dataModel));
        _secondaryBackloadAccessors.add(new CmadJobAttributeBackload(_dataModel));
        _secondaryBackloadAccessors.add(new CmadCompatibilityBackload(_dataModel));
        _secondaryBackloadAccessors.add(new CmadGeometryBackload(_dataModel));
        _secondaryBackloadAccessors.add(new CmadLaborDurationBackload(_dataModel));
        _secondaryBackloadAccessors.add(new CmadRelationBackload(_dataModel));
        _secondaryBackloadAccessors.add(new CmadJobNoteBackload(_dataModel, "IP notes"));
        _secondaryBackloadAccessors.add(new CmadJobNoteBackload(_dataModel, "shop order notes"));

        _deletionManager = new CmadBackloadDeletionManager(_dataModel);
        _idManager = new CmadIdManager();
    }

    /**
     * True only for a job that got a new CMAD ID in the preliminary pass of the running backload,
     * because _newJobs is cleared when backloadJobs ends.
     */
    public boolean isBackloadingNewJobProperties() {
        // _currJob is non-null only if we're currently backloading job information (as opposed to when we are just rebooting CMAD IDs)
        return _newJobs.contains(_currJob);
    }

    protected void initFeedback(Dispatcher dispatcher) {
        Integer[] modules = { SEND_JOBS_MODULE, SEND_ATTRIBUTES_MODULE };
        // Two modules give 100/2 = 50 each. With a count that doesn't divide 100, integer division
        // drops the remainder; three modules would get 33 each.
        Integer portions = 100/modules.length;

        HashMap<Integer,Integer> updateConfiguration = new HashMap<Integer,Integer>();
        for (Integer module : modules) {
			updateConfiguration.put(module, portions);
		}

		// The tracker gets the initiate and complete message names plus the per-module shares
		// built above. The manager keeps no reference to it.
		new FeedbackTracker(dispatcher, INITIATE_CMAD_BACKLOAD, COMPLETE_CMAD_BACKLOAD, "Backloading Job Information to CMAD", updateConfiguration);
	}

    /**
     * Maps null to an empty string and replaces a few fixed identifiers with fixed numeric values.
     * Any value AuroraUtil.isInteger rejects becomes the test account value.
     */
    public static String getStandardizedBems(String bems) {
        if (bems == null) {
            bems = "";
        }
        if (bems.equalsIgnoreCase("ab123c")) {
            System.out.println("Performing BEMS swap for Alice");
            bems = "1000001";
        }
        // Not chained to the check above. A value already swapped is numeric, so it passes the
        // remaining checks unchanged.
        if (bems.equalsIgnoreCase("cd456e")) {
            System.out.println("Performing BEMS swap for User 8/13/15");
            bems = "1000002";
        } else if (bems.equalsIgnoreCase("ef789g")) {
            System.out.println("Performing BEMS swap for Bob");
            bems = "1000003";
        }
        if (!AuroraUtil.isInteger(bems)) {
            System.out.println("Invalid BEMS " + bems + " received; will instead backload with test BEMS 1000004 (Test User) - this should have full authority in test environments, but not in Prod");
            bems = "1000004"; // test account
        }
        return bems;
    }

    /**
     * Returns the list of backload results
     */
    protected List<BackloadResult> backloadJobs(List<Integer> lineNumbers, List<String> ipProperties, List<String> soiProperties) {
        // Per-backload counters are reset first. _newJobs and _cmadRsrcDefinitions are cleared at
        // the end instead.
        _negativeCmadIdJobs = new HashSet<Integer>();
        _numJobsBackloaded = 0;
        _counter = 1;
        
        // Runs before the TEST_MODE return, so the tree is requested for _program even when
        // results are faked.
        refreshResourceTree();
        
        System.out.println("Backloading " + lineNumbers + ", " + ipProperties + ", " + soiProperties);
        
        // A fresh filter manager per backload drops whatever state the previous one built up from
        // earlier error information.
        _filterMgr = new BackloadFilterManager(_dataModel);
        _backloadResultsByIp.clear();
        
        _backloadResults = new HashSet<BackloadResult>();
        // Added directly rather than through addBackloadResult, so the General result is always in
        // the returned set, even with no details.
        _highLevelResult = new BackloadResult("General","General",null, null);
        _backloadResults.add(_highLevelResult);
        
        // Returns before any deletion, job pass or connection use.
        if (TEST_MODE) {
            _numJobsBackloaded = 1;
            constructTestData(ipProperties, lineNumbers);
            return new ArrayList<BackloadResult>(_backloadResults);
        }
        
        _currentModule = null;
        
        // first, perform deletions
        if (!_isCrossModelBackload) {
            if(isLegacy()) {
                System.out.println("Backloading deletions for line 0");
                _deletionManager.sendDeletionsToCmad(0, ipProperties, soiProperties);
            } else {
                if(lineNumbers != null) {
                    for (Integer line : lineNumbers) {
                        System.out.println("Sending deletions for " + line);
                        _deletionManager.sendDeletionsToCmad(line, ipProperties, soiProperties);
                    }
                }
            }
        } else {
            System.out.println("Skipping deletion backload because this is a cross-model backload");
        }
        
        // second, backload jobs
        Set<String> ipPropertySet = convertListToSet(ipProperties);
        Set<String> soiPropertySet = convertListToSet(soiProperties);

        // retrieve activities
        List<ModelElement> allActivities = _dataModel.getElementsOfType("activity");
        List<BoeingJob> jobs = filterAndSortActivities(allActivities);
        
        // first pass sends core job data, second pass sends attributes
        boolean[] sendAttributeFlags = new boolean[2];
        // Java starts the array at false, so the loop runs the preliminary pass (false) and then
        // the attribute pass (true). Creations in the first pass give new jobs the IDs the second
        // pass checks for.
        sendAttributeFlags[1] = true;
        boolean[] sendAttributesOrNot = sendAttributeFlags;
        System.out.println("Sending job updates to CMAD");
        
        if(isLegacy() && lineNumbers != null && lineNumbers.size() > 0) {
            System.out.println("Will skip backload to CMAD for " + lineNumbers + "; legacy programs cannot backload line-specific data");
        }
        
        for (boolean sendAttributes : sendAttributesOrNot) {
            System.out.println((sendAttributes ? "Will send" : "Will not send") + " attributes");
            // Switching module closes the previous pass's bar at 99 before opening the next at 0.
            setModule(sendAttributes ? SEND_ATTRIBUTES_MODULE : SEND_JOBS_MODULE);
            
            int actCount = 0, totalActs = allActivities.size();
            for (BoeingJob activity : jobs) {
                _currJob = activity;
                
                // backload generic (IP) properties first
                _currLineNumber = 0;
                tryBackloadJob(_currJob, _currLineNumber, ipPropertySet, sendAttributes);

                // finally, backload SOI implementations
                if( !isLegacy()) {
                    // Runs only for non-legacy programs and expects a non-null lineNumbers list.
                    for( Integer lineNumber : lineNumbers ) {
                        _currLineNumber = lineNumber;
                        tryBackloadJob(_currJob, _currLineNumber, soiPropertySet, sendAttributes);
                    }
                }
                
                ++actCount;
            }
        }
        // Flushes the last job's result, which no later initBackloadResult call would add.
        addBackloadResult();

        // Cleared so the next backload starts without a resource tree or a record of new jobs.
        _cmadRsrcDefinitions = null;
        _newJobs.clear();
        // The count is of distinct negative IDs collected in tryBackloadJob. The message picks
        // "job" or "jobs" from it.
        if (_negativeCmadIdJobs.size() > 0) {
            AuroraMessage warningMsg = new AuroraMessage("ShowMessage");
            warningMsg.setField("message", "The selected jobs included " + _negativeCmadIdJobs.size() + " " + (_negativeCmadIdJobs.size() == 1 ? "job" : "jobs") + " with negative CMAD IDs.\n" +
                                        "Such jobs model emergent work, and so their information cannot be backloaded to CMAD.");
            warningMsg.setField("title", "Skipped Emergent Jobs");
            warningMsg.setField("type", 1);

            _messenger._dispatcher.acceptMsg(warningMsg);
        }
        // Zero means no job had "selected for backload" set to true in either pass.
        if (_numJobsBackloaded == 0) {
            _messenger._dispatcher.acceptMsg(new AuroraMessage(REPORT_NO_JOBS_SEL));
        }
        return new ArrayList<BackloadResult>(_backloadResults);
    }

    public ResourceDefinitionModel getResourceTree() {
        return _cmadRsrcDefinitions;
    }
        
    protected void refreshResourceTree() {
        System.out.println("Trying to update resource tree");
        CmadRsrcTreeAccessor treeAccessor = new CmadRsrcTreeAccessor();
        try {
            _cmadRsrcDefinitions = treeAccessor.requestResourceTree(_program);
            System.out.println("\tDone");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps non-null BoeingJob instances whose getIsInstance is true, then sorts them.
     * Collections.sort is stable, so the comparator only moves jobs with a split-association
     * primary to the end: [A*, B, C*, D] becomes [B, D, A*, C*], with * marking a primary.
     */
    protected List<BoeingJob> filterAndSortActivities(List<ModelElement> activities) {
        List<BoeingJob> jobs = new ArrayList<BoeingJob>(activities.size());
        for (ModelElement activity : activities) {
            if (activity == null || (!(activity instanceof BoeingJob)) || ((BoeingJob)activity).getIsInstance() != true) {
                continue;
            }
            jobs.add((BoeingJob) activity);
        }
        Collections.sort(jobs, new Comparator<BoeingJob>() {
            @Override
            public int compare(BoeingJob o1, BoeingJob o2) {
                // jobs with a split-association primary are placed after the others
                Identifier primary = o1.getSplitAssocPrimary();
                Identifier otherPrimary = o2.getSplitAssocPrimary();
                if (primary != null && otherPrimary == null) {
                    return 1;
                } else if (primary == null && otherPrimary != null) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return jobs;
    }

    /**
     * Marks the previous module at 99, then opens a bar for the new module at 0 with a caption
     * chosen by module.
     */
    protected void setModule(Integer module) {
        if (_currentModule != null) { // finish the outstanding module before starting the next
            ProgressBarKeeper.barKeeper().updateProgressBar(_currentModule, 99, true);
        }
        _currentModule = module;
        String comment = _currentModule == SEND_JOBS_MODULE ? "Backloading Core Job Info to CMAD . . . " : "Backloading Secondary Job Info to CMAD . . . ";
        ProgressBarKeeper.barKeeper().updateProgressBar(_currentModule, 0, "Backloading Progress", comment, true);
    }

    /**
     * Reports only when actCount is a multiple of 5, as a truncated percentage capped at 99. For
     * example, 40 of 200 gives 20.
     */
    protected void sendProgressIfDesirable(int actCount, int totalActs) {
        int reportingFreq = Math.max(1, totalActs/20); // 5%
        if (actCount % 5 == 0) {
            ProgressBarKeeper.barKeeper().updateProgressBar(_currentModule, Math.min(99, (int)((double)actCount/(double)totalActs * 100.0)), true);
        }
    }
    
    /**
     * The argument must be non-null, since addAll on a null list throws NullPointerException.
     * Duplicate names collapse into one entry.
     */
    protected Set<String> convertListToSet(List<String> properties) {
        Set<String> propSet = new HashSet<String>();
        propSet.addAll(properties);
        return propSet;
    }

    // returns the first line number found on a flow, or null if none
    protected Integer getLineNumber() {
        // Flows are checked in the order the model returns them, and the first non-null line
        // number wins.
        List<ModelElement> flows = _dataModel.getElementsOfType("flow");
        for (ModelElement flow : flows) {
            Integer lineNumber = (Integer) flow.getPropertyValue("line number");
            if (lineNumber != null) {
                return lineNumber;
            }
        }
        return null;
    }

    public Integer getCurLineNumber() {
        return _currLineNumber;
    }
    
    /**
     * Only jobs whose "selected for backload" property is true are processed. A null value counts
     * as unselected.
     */
    protected void tryBackloadJob(BoeingJob job, Integer lineNumber, Set<String> propertySet, boolean sendAttributes) {
        // check filters
        Boolean isSelected = (Boolean) job.getPropertyValue("selected for backload");

        if (isSelected != null && isSelected) {
            ++_numJobsBackloaded;
            
            // A null ID or -1 means the job has no CMAD ID yet and may be created. Only -2 and
            // below are skipped: -5, for example, is recorded, and the job is left out of both
            // passes.
            Integer cmadId = job.getCmadJobId();
            if (cmadId != null && cmadId < -1) { // CMAD referred to as null here and is stored as -1
                _negativeCmadIdJobs.add(cmadId);
                System.out.println("Skipping job with negative CMAD ID - " +job.getIpNumber());
                return;
            }
            
            String phaseText = (lineNumber == 0 ? "IP" : "SOI") + " " + (sendAttributes ? "Attribute" : "Preliminary");
            // record a result for this job and phase
            initBackloadResult(job.getIpNumber(), cmadId, phaseText, !sendAttributes, lineNumber);
            
            backloadJob(job, lineNumber, propertySet, sendAttributes);
        }
    }

    /**
     * Creates (if necessary and desired) and backloads the specified job
     */
    protected void backloadJob(BoeingJob job, Integer lineNumber, Set<String> propertySet, boolean sendComplexProperties) {
        // determine whether creation or updates should be backloaded
        boolean backloadCreates = _filterMgr.shouldTryBackloadCreate(job, lineNumber);
        // Both answers come from the filter manager for this job and line. Creation is considered
        // only on the preliminary pass, updates only on the attribute pass.
        boolean backloadUpdates = _filterMgr.shouldTryBackloadEdits(job, lineNumber);
        
        if (!sendComplexProperties) {
            // -1 is treated like null: the job has no CMAD ID.
            boolean newJob = job.getCmadJobId() == null || job.getCmadJobId() == -1;

            if (newJob && backloadCreates) { // needed if Aurora doesn't recognize this job
                _jobBackload.configureForCreate(true);
                // A non-null pair says whether CMAD created a new job (true) or already held this
                // IP number (false), plus the ID to store. Either way the job takes that ID, so
                // the attribute pass sees it as existing.
                Pair<Boolean, Integer> result = _jobBackload.sendJobData(job, lineNumber, propertySet);
                if (newJob) {
                    if (result != null) {
                        Integer newId = result.getSecond();
                        if (result.getFirst()) {
                            addResultDetail(BackloadResultDetail.DetailType.INFO, "Creation", "Successfully created and assigned ID " + newId);
                            // Recording the job lets isBackloadingNewJobProperties report it
                            // during the attribute pass.
                            _newJobs.add(job);
                        } else {
                            addResultDetail(BackloadResultDetail.DetailType.INFO, "Creation", "CMAD already contained " + job.getIpNumber() + "; successfully assigned ID " + newId);
                        }
                        job.setCmadJobId(newId);
                    } else {
                        addResultDetail(BackloadResultDetail.DetailType.WARNING, "Creation", "Could not send job information to CMAD");
                    }
                }
            }
        }

        // Core job data is sent again in update mode first. The secondary backloaders then run
        // only if the job now has a real CMAD ID.
        if( sendComplexProperties && backloadUpdates ) {
            _jobBackload.configureForCreate(false);
            Pair<Boolean,Integer> result = _jobBackload.sendJobData(job, lineNumber, propertySet);
            System.out.println("Update result = " + result);
            Integer cmadId = job.getCmadJobId();
            if(cmadId != null && cmadId != -1) {
                // Besides the legacy check, each backloader decides from propertySet whether it
                // applies to this request.
                for (CmadSecondaryAttributeBackload<?> backloader : _secondaryBackloadAccessors) {
                    if((backloader.isLegacyCompatible() || !isLegacy()) && backloader.shouldPerformBackload(propertySet)) { // legacy programs only get legacy-compatible backloads
                        backloader.sendJobData(job, lineNumber, propertySet);
                    }
                }
            }
        }
    }

    /**
     * Ignores null. A result without details is kept only when _includeIfNoDetail is true, and the
     * set's own equality decides duplicates.
     */
    public void addBackloadResult(BackloadResult result) {
    	if (result == null) {
    		return;
    	}
        if (_backloadResults == null) {
            _backloadResults = new HashSet<BackloadResult>();
        }
        if (result.getDetailedResults().size() > 0 || _includeIfNoDetail) {
            _backloadResults.add(result);
        }
    }

    /**
     * Adds the current result, then clears it so a later flush cannot add it again.
     */
    public void addBackloadResult() {
        addBackloadResult(_currResult);
        _currResult = null;
    }

    /**
     * Flushes any open result first, then reuses the stored result for the same (phase, IP number)
     * or makes a new one. A reused result keeps its earlier details and takes the new line number.
     */
    public void initBackloadResult(String ipNumber, Integer cmadId, String phase, boolean includeIfNoDetail, Integer lineNumber) {
        if (_currResult != null) {
            addBackloadResult();
        }
        // Applies when this result is next flushed, so for a reused result the latest phase's
        // setting wins.
        _includeIfNoDetail = includeIfNoDetail;

        Pair<String,String> key = new Pair<String,String>(phase,ipNumber);
        _currResult = _backloadResultsByIp.get(key);
        if (_currResult == null) {
            _currResult = new BackloadResult(phase,ipNumber,cmadId, lineNumber);
            _backloadResultsByIp.put(key,_currResult);
        } else {
            _currResult.setLineNumber(lineNumber);
        }
    }

    public void addResultDetail(BackloadResultDetail.DetailType type, String attribute, String text) {
        addResultDetail(type, attribute, text, text);
    }

    /**
     * The suppression check sees rawText, while the detail shows text. The pair's first value
     * sends the detail to the General result; its second, if present, is appended in parentheses,
     * so "failed" becomes "failed (note)".
     */
    public void addResultDetail(BackloadResultDetail.DetailType type, String attribute, String text, String rawText) {
        Pair<Boolean,String> suppressionInfo = checkForSuppressionCase(rawText);
        boolean highLevelResult = suppressionInfo != null && suppressionInfo.getFirst();
        if (suppressionInfo != null && suppressionInfo.getSecond() != null) {
            text += " (" + suppressionInfo.getSecond() + ")";
        }
        BackloadResultDetail detail = new BackloadResultDetail(type, attribute, text);
        if (highLevelResult) {
            _highLevelResult.addResult(detail);
        } else {
            // A detail with no open result goes to a placeholder "unknown" result with ID -1 at
            // the current line.
            if (_currResult == null) {
                initBackloadResult("unknown",-1,"unknown",true,_currLineNumber);
            }
            _currResult.addResult(detail);
        }
    }

    /**
     * Null messages are never suppressed. Otherwise the filter manager records the message under
     * the current job's IP number, or "unknown", and the current line.
     */
    public Pair<Boolean,String> checkForSuppressionCase(String errorMessage) {
        if (errorMessage == null) {
            return null;
        }
        
        Pair<Boolean,String> result = _filterMgr.addErrorInformation(_currJob == null ? "unknown" : _currJob.getIpNumber(), errorMessage, _currLineNumber);
        return result;
    }
    
    public boolean skipAttribute(Pair<String,String> attributeValuePair) {
        return _filterMgr.skipAttribute(attributeValuePair);
    }
    
    /**
     * Either list may be null. Returns true when Predecessors or Successors is among the
     * properties; receiveMsg passes this to the ID manager.
     */
    protected boolean isBackloadingConstraints(List<String> propsToBackload1, List<String> propsToBackload2) {
        Set<String> propsToBackload = new HashSet<String>();
        if (propsToBackload1 != null) {
            propsToBackload.addAll(propsToBackload1);
        }
        if (propsToBackload2 != null) {
            propsToBackload.addAll(propsToBackload2);
        }
        boolean backloadingConstraints = propsToBackload.contains("Predecessors") || propsToBackload.contains("Successors");
        return backloadingConstraints;
    }

    protected DatabaseConnection getConnection() {
        return _connection;
    }

    /**
     * Closes any open connection, then opens a new one in batch mode. In release mode a
     * SQLException is handled centrally, reported with CmadConnFailure, and returns false.
     * Otherwise it returns true with _connection left null, and receiveMsg then reports an empty
     * result list.
     */
    protected boolean initConnection() {
        if (_connection != null) {
            closeConnection();
        }
        _connection = null;
        try {
            _connection = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
            _connection.setBatchMode(true);
        } catch (SQLException e) {
            if (AuroraLoaderCore.isReleaseMode()) {
                CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(e);
                MessagingFacade.coreDispatcher().acceptMsg(new AuroraMessage("CmadConnFailure"));
                return false;
            }
        }
        return true;
    }

    /**
     * Close failures, including the exception from a null connection, are caught, so the field is
     * always reset.
     */
    protected void closeConnection() {
        try {
            _connection.close();
        } catch (Exception e) {
            // ignored; the connection is discarded anyway
        }
        _connection = null;
    }
    
    /*****************************************************************
     * Class BackloadMessenger
     ****************************************************************/
    protected class BackloadMessenger implements Subscriber {

        /**
         * Also used by backloadJobs to send its skipped-job warning and no-jobs message.
         */
        protected Dispatcher _dispatcher;

        /**
         * Subscribes during construction to the initiate and perform messages, both handled by
         * receiveMsg.
         */
        public BackloadMessenger(Dispatcher dispatcher) {
            _dispatcher = dispatcher;
            subscribe();
        }

        protected void subscribe() {
            _dispatcher.subscribe(this, INITIATE_CMAD_BACKLOAD);
            _dispatcher.subscribe(this, PERFORM_CMAD_BACKLOAD);
        }

        /**
         * Every path returns true. The BEMS, program and model are written to the manager's fields
         * before any check, so they hold for the whole backload, including resource tree lookup.
         */
        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            _bemsId = (String) msg.getField(BEMS_PARAM);
            _bemsId = getStandardizedBems(_bemsId);
            _program = (String) msg.getField(PROGRAM_TO_BACKLOAD);
            // A missing program falls back to a fixed default value.
            if (_program == null) {
                _program = "787C"; // TODO - make seamless
            }
            _model = (String) msg.getField(MODEL_TO_BACKLOAD);
            
            // Returns before a connection is opened, yet still sends COMPLETE_CMAD_BACKLOAD after
            // the warning.
            if(isLegacy() && _model == null) {
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("windowTitle", "No Model Defined");
                params.put("directions", "You must specify a model in order to backload");
                _dispatcher.acceptMsg(new AuroraMessage("DisplayWarning", params));
                _dispatcher.acceptMsg(new AuroraMessage(COMPLETE_CMAD_BACKLOAD, new HashMap<String,Object>()));
                return true;
            }
            
            List<Integer> lineNumbers = (List<Integer>) msg.getField(LINE_NUMBER_PARAM);
            List<String> ipProps = (List<String>) msg.getField(IP_PROPERTIES_TO_BACKLOAD);
            List<String> soiProps = (List<String>) msg.getField(SOI_PROPERTIES_TO_BACKLOAD);
            
            System.out.println("Attempting backload to " + _program + ", " + _model + ", " + lineNumbers + " (" + ipProps + ")(" + soiProps +")");
            
            // A connection failure in release mode ends handling here, with no
            // COMPLETE_CMAD_BACKLOAD or results message.
            if (!initConnection()) {
                System.out.println("No CMAD connection; cannot proceed");
                return true;
            }
            
            boolean isInitialBackloadAttempt = INITIATE_CMAD_BACKLOAD.equals(msg.getMsgName());
            boolean isSilent = msg.getBooleanField(SILENT_PARAM, false);
            // A silent message never stops to report differences. Instead, any difference found
            // below turns on cross-model mode, which skips deletions.
            if (isSilent) {
                isInitialBackloadAttempt = false;
            }
            if (isInitialBackloadAttempt) {
                _isCrossModelBackload = false; // reset here; set again below if a cross-model difference exists
            }
            
            // check for CMAD ID problems
            int numDifferences = _idManager.updateCmadIdsForCurrentContext(_dataModel, _model, lineNumbers, _program, !isInitialBackloadAttempt, isBackloadingConstraints(ipProps, soiProps));
            
            if (isSilent && numDifferences > 0) {
                System.out.println("Auto-selecting cross-model backload");
                _isCrossModelBackload = true;
            }
            
            if (_isCrossModelBackload) {
                System.out.println("Preparing for cross-model backload");
            }
            
            if (isInitialBackloadAttempt && numDifferences > 0) { // report the ID differences instead of backloading
                _isCrossModelBackload = true;
                // The report is a copy of the incoming message, so it keeps all its fields.
                // _isCrossModelBackload stays true afterward, because only initial attempts reset
                // it.
                AuroraMessage problemReport = msg.clone();
                problemReport.setMessageType(new AuroraMessageType(REPORT_CMAD_ID_PROBLEM));
                problemReport.setField(NUM_DIFFERENCES, numDifferences);
                problemReport.setField(IS_787, !isLegacy());
                problemReport.setField("translated", Boolean.FALSE);
                _dispatcher.acceptMsg(problemReport);
                
                // The error warning is shown only alongside a difference report, not when the
                // backload goes ahead.
                if (_idManager.resultedInErrors()) {
                    Map<String,Object> params = new HashMap<String,Object>();
                    params.put("windowTitle", "CMAD ID Query Error");
                    params.put("directions", "There was at least one exception when attempting to update the CMAD IDs.\n" +
                    "There may not actually be a model difference, but because of the errors it is unlikely that\n" +
                    "a backload would work. Please contact the Aurora administrator to investigate.");
                    _dispatcher.acceptMsg(new AuroraMessage("DisplayWarning", params));
                }
            } else {
                // perform backload
                System.out.println("Will perform backload with BEMS " + _bemsId + ", program=" + _program);
                List<BackloadResult> results;
                // With no connection outside TEST_MODE, an empty result list is reported.
                if (_connection == null && !TEST_MODE) {
                    results = new ArrayList<BackloadResult>(1);
                } else {
                    results = backloadJobs(lineNumbers, ipProps, soiProps);
                }
                
                // Restores the ID manager's original IDs after the backload step, whether jobs
                // were sent or not.
                _idManager.restoreOriginalCmadIds();
                
                _dispatcher.acceptMsg(new AuroraMessage(COMPLETE_CMAD_BACKLOAD));
                Map<String,Object> params = new HashMap<String,Object>();
                params.put(BACKLOAD_RESULTS, results);

                _dispatcher.acceptMsg(new AuroraMessage(REPORT_BACKLOAD_RESULTS, params));
            }
            // Reached after both branches. The earlier returns happen before a connection is
            // opened or when opening failed.
            closeConnection();
            return true;
        }

    }

    /**
     * Builds fake results for each job instance and line through the shared result methods, so
     * they collect in _backloadResults. The local list it returns stays empty.
     */
    List<BackloadResult> constructTestData(List<String> ipProperties, List<Integer> lineNumbers) {
        if (lineNumbers == null) {
            lineNumbers = Arrays.asList(0);
        }
        
        List<BackloadResult> results = new ArrayList<BackloadResult>();
        
        List<Activity> activities = _dataModel.getActivities();
        int counter = 0;
        for (Activity activity : activities) {
            if (!activity.getIsInstance() || !(activity instanceof BoeingJob)) {
                continue;
            }
            _currJob = (BoeingJob) activity;

            for (Integer line : lineNumbers) {
                _currLineNumber = line;
                
                // Every line uses the phase "IP Backload", so the lines of one job build up a
                // single result.
                initBackloadResult(_currJob.getIpNumber(), _currJob.getCmadJobId(), "IP Backload", true, line);
                if (counter % 4 == 0) { // every 4th gets an error
                    addResultDetail(BackloadResultDetail.DetailType.ERROR, "jobs", "User does not have create permissions for 530-3SB", "java.sql.SQLException: ORA-20004: User does not have \"Create\" permission for \"Job Requirements - Add New Job\" data area in 530-3SB (job FADCN901WW013)");
                    addResultDetail(BackloadResultDetail.DetailType.ERROR, "general", "CMAD already has a mapping between specified IP/ID that does not match current");
                } else if (counter % 4 == 1) {
                    addResultDetail(BackloadResultDetail.DetailType.ERROR, "Predecessors", 
                            "java.lang.NullPointerException\n\tat com.drarator.aurora.model.elements.SchedulingCalendar.getDailyRoutine(SchedulingCalendar.java:196)\n" +
                            "\tat com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper.getDailyRoutine(SchedulingCalendarWrapper.java:92)\n" +
                            "\tat com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper.getNumberShifts(SchedulingCalendarWrapper.java:150)\n" +
                            "\tat com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.CapPlanConsistencyAnalyzer.checkConsistency(CapPlanConsistencyAnalyzer.java:83)\n" +
                            "\tat com.drarator.boeing.ui.integrations.cmad.capacityplans.consistency.CapPlanConsistencyAnalyzer.checkConsistency(CapPlanConsistencyAnalyzer.java:30)\n" +
                            "\tat com.drarator.boeing.ui.integrations.cmad.capacityplans.CmadCapPlanDetailTable.runConsistencyCheckerOnResource(CmadCapPlanDetailTable.java:122)\n" +
                            "\tat com.drarator.boeing.ui.integrations.cmad.capacityplans.CmadCapPlanDetailTable.runConsistencyCheckerOnResource(CmadCapPlanDetailTable.java:116)\n");
                } else if (counter % 4 == 2) {
                    addResultDetail(BackloadResultDetail.DetailType.WARNING, "Successors", "CMAD could not find successor asdf;laksjdf");
                    addResultDetail(BackloadResultDetail.DetailType.WARNING, "Successors", "CMAD could not find successor dfgh er ert");
                    addResultDetail(BackloadResultDetail.DetailType.ERROR, "Successors", "CMAD could not process unknown relation F=F");
                    addResultDetail(BackloadResultDetail.DetailType.INFO, "Successors", "wrote 3 of 6 successors");
                    // ipProperties must be non-null here and in the last branch.
                    for (String prop : ipProperties) {
                        if (!"Successors".equals(prop)) {
                            addResultDetail(BackloadResultDetail.DetailType.INFO, prop, "Success");
                        }
                    }
                } else {
                    for (String prop : ipProperties) {
                        addResultDetail(BackloadResultDetail.DetailType.INFO, prop, "Success");
                    }
                }
                // Added to every result on every line, so a job on three lines gains three of
                // these warnings.
                addResultDetail(BackloadResultDetail.DetailType.WARNING, "cumulative test", "checking whether multi-line accumulation works properly");
                ++counter;
            }
        }
        return results;
    }

}
