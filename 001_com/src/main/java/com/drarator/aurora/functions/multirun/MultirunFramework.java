package com.drarator.aurora.functions.multirun;

import com.drarator.aurora.engine.rules.AurUpdateInstance;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.functions.analysis.preschedule.SchedulingPreprocessor;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.conflicts.Conflict;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.Schedule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.aurora.util.progress.ProgressEater;
import com.drarator.aurora.util.tracking.ChangeTracker;
import com.drarator.boeing.model.elements.properties.MasterScheduleDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides a framework that supports multiple runs
 * of the scheduler, tracking and analyzing the intermediate results
 * that are generated.
 * 
 * Messages produced during the intermediate runs are intercepted
 * and acted on directly rather than being forwarded.
 */
public abstract class MultirunFramework<S extends MultirunResults,T> {

	public static final String TAKE_MULTIRUN_STEP = "InitNextMultirunStepMsg";
	
	public static final String NUM_ITERATIONS_PARAM = "number of iterations";
	
	public static final String RESULTS_PARAM = "results";
	
	public static final String ERROR_PARAM = "error info";
	
	
	public static final boolean STOP_FOR_CONFLICTS = false;
	public static final boolean LEAVE_CONFLICTED_STATE = false;
	
	protected SchedulingDomainModel _dataModel;
	
	protected Dispatcher _dispatcher;
	
	
	protected IntermediateResultEater _resultEater;

	protected MessagingHelper _messenger;
	
	protected ConflictListener _conflictHelper;
	
	protected SchedulingPreprocessor _modelChecker;
	
	protected RunPreparationStep _runPrepHelper;
	protected RunAnalysisStep<S> _runResultAnalyzer;
	
	protected boolean _isPerformingMultirun = false;
	
	protected int _numTotalIterations;
	
	protected int _iterationsRemaining;
	
	/*
	 * This is just for gathering (and coercing) results,
	 *  not for analyzing them.
	 */
	protected T _runResults;


	
	protected List<String> _supplementalPropsToExport;
	
	protected String _exportDestination;
	
	

	// Note: There can only be one of these!
	static ProgressEater _progressEater;
	
	
	/**
	 * Only the first instance ever creates the shared progress eater; later instances reuse it, so
	 * it stays tied to the first dispatcher. It starts inactive and is switched on only while a
	 * multirun runs.
	 */
	public MultirunFramework(SchedulingDomainModel dataModel,
							 Dispatcher dispatcher,
							 String triggerMsg) {
		
		// Note:  There can only be one of these!
		if (_progressEater == null) {
			_progressEater = new ProgressEater(dispatcher);
			_progressEater.setActive(false);
		}
		
		
		_dataModel = dataModel;
		_dispatcher = dispatcher;
		
		// The order matters: every listener subscribes to the dispatcher here in the constructor,
		// and the iteration listener is kept alive only by that subscription since no field refers
		// to it.
		_messenger = createKickoffListener(triggerMsg);

		_resultEater = createResultEater();

		createSchedulingListener();
		
		new IterationListener();
		
		
		_conflictHelper = new ConflictListener();
		
		_runPrepHelper = createRunPreparationStep();
		
		_runResultAnalyzer = createRunResultAnalyzer();
	}
	
	/*
	 * Override as needed...
	 */
	protected IntermediateResultEater createResultEater() {
		return new IntermediateResultEater();
	}
	
	
	/*
	 * Name of this multirun, used in the progress bar title.
	 */
	public abstract String getMultirunName();
		

	
	protected void createSchedulingListener() {

		new SchedulingListener();
	}
	
	/*
	 * Override this to plug in a different listener
	 * for the message that starts the multirun.
	 */
	protected MessagingHelper createKickoffListener(String triggerMsg) {
		return new MessagingHelper(triggerMsg);
	}
	
	
	
	
	public abstract RunPreparationStep createRunPreparationStep();
																			  
	public abstract RunAnalysisStep<S> createRunResultAnalyzer();
	

	
	
	/**
	 * Use this to kick off the multirun.
	 */
	public void startMultirun(int numIterations) {
		
		// If preparation fails, the abort still runs stopMultirun, which restores the scheduling
		// rule, re-enables feedback and sends the results and completion message.
		if (!prepareForMultirun()) {
			abortMultirun();
			return;
		}
		
		notifyMultirunStarting();
		// Change tracking is off for the whole multirun and is switched back on only in
		// stopMultirun.
		ChangeTracker.getChangeTracker().setDisabled(true);
		_progressEater.setActive(true);
		_isPerformingMultirun = true;
		
		// Total and remaining start equal, so the current iteration starts at 0. With zero
		// iterations the progress percentage divides 0 by 0, and the cast to int makes the NaN 0.
		_iterationsRemaining = numIterations;
		_numTotalIterations = _iterationsRemaining;

		_runResults = createRunResults();
		
		initiateNextStep();
	}

	
	/*
	 * In case anything needs to happen
	 * immediately post multirun start,
	 * before the first iteration is kicked off.
	 */
	protected void notifyMultirunStarting() {	}
	

	
	protected abstract T createRunResults();

	
	
	/*
	 * @return false if there are any problems that should result in the
	 *                  multirun being aborted.
	 */
	protected boolean prepareForMultirun() {
		
		// The eater must subscribe before any run so it can intercept model messages from every
		// iteration. Subscribing also allocates a fresh final-round list.
		_resultEater.subscribe();

		_modelChecker = null;
		Schedule schedRule = getSchedulingRule();
		if (schedRule != null) {
			// Take the model checker off the rule; it is run once up front instead
			_modelChecker = schedRule.getModelChecker();
			schedRule.setModelChecker(null);
			
			// Postprocessing is disabled while the multirun is running
			schedRule.getPostprocessor().setActive(false);
		}
		
		// Scheduling feedback tracking is disabled for the multirun; stopMultirun sends the same
		// message with true to turn it on again.
		AuroraMessage feedbackDisableMsg = new AuroraMessage("SetSchedulingFeedbackTrackerEnabledMsg");	
		feedbackDisableMsg.setField("is enabled", Boolean.FALSE);
		_dispatcher.acceptMsg(feedbackDisableMsg);
		
		return performPreprocessing();
	}
	
	
	/**
	 * Get the default scheduling rule.
	 * 
	 * @return a Schedule rule that can be used to produce
	 *   a schedule, or <b>null</b> if none could
	 *   be found.
	 */
	protected Schedule getSchedulingRule() {
		
		try {
			
			// The rule is looked up by the simple class name. A DomainException is reported and
			// null is returned, so callers must handle null.
			Schedule schedRule = (Schedule)_dataModel.getCurator().getActionHandler().getRule(Schedule.class.getSimpleName());
				return schedRule;
		}
		catch (DomainException e) {
			CentralExceptionHandler.forServer().handleException(e);
		}
		
		return null;
	}
	
	
	
	
	/**
	 * Perform whatever prerequisite actions are necessary
	 * to ensure conditions are setup to perform multiple
	 * runs, such as running a model check.
	 * 
	 * @return <b>false</b> if there are any conditions
	 *   that should result in aborting the multirun,
	 *   <b>true</b> otherwise.
	 */
	protected boolean performPreprocessing() {
		
		if (_modelChecker == null) {
			return true;
		}
		
		// If the model check fails, startMultirun aborts before any iteration runs.
		boolean success = _modelChecker.runModelCheck(true,true);
		
		return success;
	}
	
	
	/**
	 * Abort a Multirun has been initiated.
	 */
	protected void abortMultirun() {
		
		stopMultirun();
	}
	
		
	public void stopMultirun() {
		
		// Go back to sending all results
		setAurUpdateInstanceDeltaChangePolicy(true);
		
		// Unsubscribing first lets the final DomainSetValue and other messages sent below reach
		// the UI and the dispatcher instead of being swallowed.
		_resultEater.unsubscribe();
		_isPerformingMultirun = false;
		_progressEater.setActive(false);
		ChangeTracker.getChangeTracker().setDisabled(false);
		
		Schedule schedRule = getSchedulingRule();
		if (schedRule != null) {
			// Restore the model checker and postprocessing
			schedRule.setModelChecker(_modelChecker);
			schedRule.getPostprocessor().setActive(true);
		}
		
		AuroraMessage feedbackDisableMsg = new AuroraMessage("SetSchedulingFeedbackTrackerEnabledMsg");	
		feedbackDisableMsg.setField("is enabled", Boolean.TRUE);
		_dispatcher.acceptMsg(feedbackDisableMsg);
		
		// The results must go out before DoneSendingScheduleInfo. The scheduling listener ignores
		// that message now because the multirun flag was cleared above.
		sendResults();
		sendCompleteMsg();
	}
	
	
	
	
	protected void sendResults() {
		
		// If getUiUpdates returns null, the early return leaves this compound edit open with no
		// CompleteCompoundEdit.
		_dispatcher.acceptMsg(new AuroraMessage("StartCompoundEdit"));
		
		List<AuroraMessage> finalActEdits = getUiUpdates();
		if (finalActEdits == null) {
			
			return;
		}
		
		CommunicationLink uiLink = MessagingFacade.getUiLink();
		for (AuroraMessage msg : finalActEdits) {
			// The eater marked these as single side messages while intercepting them; clearing the
			// flag lets them reach the UI.
			msg.setField("single side message", Boolean.FALSE);
			uiLink.sendOutgoingMessage(msg);
		}

		_dispatcher.acceptMsg(new AuroraMessage("CompleteCompoundEdit"));
	}
	
	


	protected List<AuroraMessage> getUiUpdates() {
		
		// This takes ownership of the eater's list and leaves null behind, so it can only be
		// called once per subscribe. The copy would fail if the list were already gone.
		List<AuroraMessage> finRoundMsgs = _resultEater.getFinRoundMessages();
		
		// We'll be mutating this so coerce into a mutable type
		List<AuroraMessage> uiUpdates = new LinkedList<AuroraMessage>(finRoundMsgs);
		
		
		addCurrSchedResults(uiUpdates);
		
		
		return uiUpdates;
	}




	protected void addCurrSchedResults(List<AuroraMessage> uiUpdates) {

		String[] typesToSend = new String[] {"flow",
											 "activity"};
		
		for (String type : typesToSend)  {
			
			List<String> resultsProperties = getSchedResultsProperties(type);
			if (resultsProperties == null) {
				
				continue;
			}
			
			List<ModelElement> elements = _dataModel.getElementsOfType(type);
			for (ModelElement element : elements) {

				// Skip elements explicitly marked as not being instances
				Boolean isInstance = (Boolean)element.getPropertyValue("isInstance");
				// A missing isInstance value counts as an instance; only an explicit false skips
				// the element.
				if ((isInstance != null) && !isInstance) {
					continue;
				}
				
				List<AttributeValue> schedProps = new ArrayList<AttributeValue>(resultsProperties.size());
				
				for (String prop : resultsProperties) {
					Object value = element.getPropertyValue(prop);
				
					schedProps.add(new AttributeValue(prop,value));
				}
				
				AuroraMessage uiMsg = new AuroraMessage("DomainSetValue");
				uiMsg.setField("uniqueName",element.getId());
				uiMsg.setField("changedAttributes",schedProps);
				
				uiUpdates.add(uiMsg);
			}
		}
	}

	
	
	
	/*
	 * The scheduling result properties of the given element type
	 * that are sent to the UI once the multirun finishes,
	 * or null if none are sent for that type.
	 */
	protected List<String> getSchedResultsProperties(String type) {
		
		if ("flow".equals(type)) {
			
			return Arrays.asList(new String[] {"start date",
											   "end date",
											   "flow start",
											   "flow end",
											   "flow time",
											   
											   "explanation"});
		}
		else if ("activity".equals(type)) {
			
			return Arrays.asList(new String[] {"start date",
											   "end date",
											   "start time drivers",
											   "restricting resource",
											   
											   "resource assignments",
											   
											   "critical path element",
											   "critical chain element",
											   "scheduled duration",
											   "scheduled order",
											   
											   "explanation",
											   "scheduled labor time",
											   
											   "flow start",
											   "flow end"});
		}
		else {
			return null;
		}
	}





	protected void sendCompleteMsg() {
		
		_dispatcher.acceptMsg(new AuroraMessage("DoneSendingScheduleInfo"));
	}
	
	
	/*
	 * Kicks off the sequential processing.
	 */
	public void initiateNextStep() {

		// Logs the remaining count before each iteration, counting down from the total.
		System.out.println("Running "+_iterationsRemaining);
		initiateMultirunStep();
	}

	
	/*
	 * This should be overridden with all extensions
	 * then calling the super method at the end.
	 */
	public void initiateMultirunStep() {
		
		// Conflicts are tracked per iteration, so the flag must be cleared before this run starts.
		_conflictHelper.reset();

		// Try to trigger garbage collection.
		System.gc();
				
		// Prepare
		_runPrepHelper.prepareForRun();
		
		updateProgressBar();
		
		
		// Kick it off...
		sendScheduleCommand();
	}
	
	
	
	
	protected void updateProgressBar() {
		
		// Shows completed iterations as a percentage before this run, e.g. 3 of 10 done gives 30.
		ProgressBarKeeper.barKeeper().updateProgressBar(0,
														(int)(((double)getCurrentIteration()/_numTotalIterations)*100),
														"Running Simulation",
														false);
	}
	



	protected int getCurrentIteration() {
		
		return _numTotalIterations - _iterationsRemaining;
	}
	
	protected int getCurrentIterationHumanFriendly() {
		
		return getCurrentIteration() + 1;
	}
	
	
	
	protected void sendScheduleCommand() {
		
		
		AuroraMessage remoteTrigger = new AuroraMessage("RequestReschedule");
		remoteTrigger.setField("key","UnscheduleScheduleAction");
		remoteTrigger.setField("suppress problem reports", Boolean.TRUE);
		
		// Delay the reschedule request by a few dispatch cycles
		_dispatcher.acceptMsg(new DelayForNCyclesMessage(remoteTrigger,5));
	}
	
	
	/*
	 * Called once a scheduling run has finished: analyzes the
	 * results and either starts the next iteration or stops
	 * the multirun.
	 */
	public void completeMultirunStep() {
		
		performResultAnalysis();
		
		// If a step arrives after the multirun has stopped, the analysis still runs but no more
		// iterations start.
		_conflictHelper.checkForConflicts();
		
		if (!_isPerformingMultirun) {
			return;
		}
		
		decrementIterationsRemaining();
		
		// For example, with 3 iterations: after the first run 2 remain, which is not final. After
		// the second, 1 remains, so filtering is turned off for the last run. After the third, 0
		// remain and the multirun stops.
		if (_iterationsRemaining > 0) {
			
			if (isFinalIteration()) {
				
				setAurUpdateInstanceDeltaChangePolicy(false);
			}

			
			// Try to trigger garbage collection.
			System.gc();
						
			initiateNextStep();
			return;
		}
		
		stopMultirun();
	}
	
	
	
	/*
	 * Analyze the results of the current run and record
	 * as necessary.
	 * Note: this differs from the dumps in that it
	 *         is more geared to collecting statistics
	 *         and is less concerned with the results
	 *         themselves.
	 */
	protected void performResultAnalysis() {

		// Analysis runs only when the gathered results object is a MultirunResults. The unchecked
		// cast to S relies on the subclass creating a matching type. The context passed is always
		// null here.
		if (_runResults instanceof MultirunResults) {
			_runResultAnalyzer.analyzeResults((S)_runResults,null);
		}
	}
	
	
	
	
	protected void decrementIterationsRemaining() {

		// Always decrement so that the progress bar thing gets
		//  a chance to update
		_iterationsRemaining--;

		AuroraMessage msg = new AuroraMessage("GuiProgressBar");
		
		msg.setField("title", getMultirunName() + " " + "Progress");
		msg.setField("comment", "");
		// Counts this finished iteration, e.g. 10 total with 7 remaining gives 30.
		int percentDone = (int)((double)(_numTotalIterations - _iterationsRemaining) / _numTotalIterations * 100.0);
		msg.setField("currValue", percentDone);		
		msg.setField("maxValue", 100);

		msg.setField("buttonText", null);
		msg.setField("buttonMsg", null);
		// Flags this progress message to bypass the eater, so it is not swallowed while the
		// multirun intercepts messages.
		msg.setField("bypass eater", Boolean.TRUE);
		_dispatcher.acceptMsg(msg);
	}
	
	
	
	
	protected boolean isFinalIteration() {

		// True when exactly one iteration is left to run
		if (_iterationsRemaining == 1) {
			return true;
		}
		
		return false;
	}
	
	
	/*
	 * In order to facilitate performing model
	 * checks during intermediate iterations,
	 * we must set the AurUpdateInstance's
	 * change filtering policy.
	 */
	protected void setAurUpdateInstanceDeltaChangePolicy(boolean filterUnchanged) {

		try {
			
			AurUpdateInstance aurUpdateInstance = (AurUpdateInstance)_dataModel.getAppCurator()
					.getRule(AurUpdateInstance.class.getSimpleName());
			
			if (aurUpdateInstance != null) {
				aurUpdateInstance.setSendOnlyChangedResults(filterUnchanged);
			}
			}
	        catch (DomainException e) {
	        	
	        	CentralExceptionHandler.forServer().handleException(e);
	        }
	}
	
	
	
	
	/*
	 * Override to choose a dump file per context;
	 * null means no dump is written.
	 */
	public String getScheduleDumpFilename(Object context) {
		
		return _exportDestination;
	}
	
	
	/*
	 * Dump the current schedule of all activity instances.
	 */
	protected void exportCurrentSchedule(Object context) {
		
		String filename = getScheduleDumpFilename(context);
		if (filename == null) {
			return;
		}
		
		// The dump has five fixed columns (IP Number, Start Date, End Date, Labor Time, Line);
		// both the header and the row builders rely on this count.
		int numKeyProps = 5;
		int numSupplementalProps = (_supplementalPropsToExport == null) ? 0 : _supplementalPropsToExport.size();
		
		List<String[]> data = new ArrayList<String[]>();
		
		if (includeKeyInSchedDump()) {
			String[] key = getSchedDumpKey(numKeyProps, numSupplementalProps);
			data.add(key);
		}
		
		for (ModelElement actEl : _dataModel.getElementsOfType("activity")) {
			
			// Only Activity objects marked as instances are dumped, one row each, after the
			// optional header row.
			if ((actEl instanceof Activity) && ((Activity)actEl).getIsInstance()) {
				
				Activity act = (Activity)actEl;
				String[] actData = getActDataForSchedDump(context, act, numKeyProps, numSupplementalProps);
				data.add(actData);
			}
		}
		
		System.out.println("Exporting results to " + filename);
		
		AuroraMessage exportMsg = new AuroraMessage("DumpResultsMsg");
		exportMsg.setField("filename", filename);
		exportMsg.setField("delimiter", getDumpDelimiter());
		exportMsg.setField("content", data);
		exportMsg.setField("append", shouldAppendSchedDump());
		_dispatcher.acceptMsg(exportMsg);
	}
	
	
	protected boolean shouldAppendSchedDump() {
		
		return false;
	}
	
	
	protected boolean includeKeyInSchedDump() {
		
		return true;
	}
	
	
	protected String[] getSchedDumpKey(int numKeyProps, int numSupplementalProps) {
		
		return getSchedDumpKey(0, numKeyProps, numSupplementalProps);
	}
	
	
	/*
	 * Header row of the schedule dump, starting at firstColOffset.
	 */
	protected String[] getSchedDumpKey(int firstColOffset, int numKeyProps, int numSupplementalProps) {
		
		int keyIndex = firstColOffset;
		// The array size must match the number of columns filled below, or the writes go past the
		// end. Columns before firstColOffset stay null.
		String[] key = new String[firstColOffset + numKeyProps + numSupplementalProps];
		
		key[keyIndex++] = "IP Number";
		key[keyIndex++] = "Start Date";
		key[keyIndex++] = "End Date";
		key[keyIndex++] = "Labor Time (Minutes)";
		key[keyIndex++] = "Line";
		
		if (_supplementalPropsToExport != null) {
			for (String propName : _supplementalPropsToExport) {
				key[keyIndex++] = propName;
			}
		}
		
		return key;
	}
	
	
	protected String[] getActDataForSchedDump(Object context, Activity act, int numKeyProps, int numSupplementalProps) {
		
		return getActDataForSchedDump(context, act, 0, numKeyProps, numSupplementalProps);
	}
	
	
	/*
	 * One row of the schedule dump for the given activity,
	 * starting at firstColOffset.
	 */
	protected String[] getActDataForSchedDump(Object context,
											  Activity act,
											  int firstColOffset,
											  int numKeyProps,
											  int numSupplementalProps) {
		
		ShaiCalendar startDate = act.getStartDate();
		ShaiCalendar endDate = act.getEndDate();
		Double laborDurHours = (Double)act.getPropertyValue("scheduled labor time");
		
		String[] actData = new String[firstColOffset + numKeyProps + numSupplementalProps];
		int index = firstColOffset;
		
		actData[index++] = (String)act.getPropertyValue("IP Number");
		actData[index++] = (startDate == null) ? "" : startDate.standardFormat();
		actData[index++] = (endDate == null) ? "" : endDate.standardFormat();
		// Labor time is stored in hours but dumped in minutes
		actData[index++] = (laborDurHours == null) ? "" : String.valueOf((int)Math.round(laborDurHours.doubleValue() * 60.0));
		actData[index++] = getLineNumberString(act, context);
		
		if (_supplementalPropsToExport != null) {
			for (String supplemental : _supplementalPropsToExport) {
				String val = getSupplementalProperty(act, context, supplemental);
				actData[index++] = val;
			}
		}
		
		return actData;
	}
	
	
	protected char getDumpDelimiter() {
		
		return '\t';
	}
	
	
	protected String getLineNumberString(ModelElement actEl, Object context) {
		
		return "";
	}
	
	
	protected String getSupplementalProperty(ModelElement actEl, Object context, String property) {
		
		return "";
	}
	
	
	/*
	 * Builds a filename from the line's supplemental information,
	 * or returns null if none of the parts has a value.
	 */
	protected String buildAustraliaFilename(MasterScheduleDefinition.LineDefinition lineDef) {
		
		// Parts are joined in this fixed order with underscores. Missing parts become empty
		// strings, e.g. only Product "A" and Type "B" give A____B.text.
		String[] filenameKey = new String[5];
		filenameKey[0] = lineDef.getSupplementalInformation().get("Product");
		filenameKey[1] = lineDef.getSupplementalInformation().get("Stage");
		filenameKey[2] = lineDef.getSupplementalInformation().get("ABS");
		filenameKey[3] = lineDef.getSupplementalInformation().get("Hand");
		filenameKey[4] = lineDef.getSupplementalInformation().get("Type");
		
		boolean hasValue = false;
		for (int ii = 0; ii < filenameKey.length; ii++) {
			
			String curr = filenameKey[ii];
			// Blank-but-non-null parts count as no value but are kept as written in the name.
			if ((curr != null) && !"".equals(curr.trim())) {
				hasValue = true;
			}
			else if (curr == null) {
				filenameKey[ii] = "";
			}
		}
		
		if (!hasValue) {
			return null;
		}
		
		StringBuilder filename = new StringBuilder();
		boolean isFirst = true;
		for (String str : filenameKey) {
			
			if (isFirst) {
				isFirst = false;
			}
			else {
				filename.append("_");
			}
			filename.append(str);
		}
		
		filename.append(".text");
		return filename.toString();
	}
		
	
	/*
	 * Listens for multirun step messages so as to trigger
	 * completion of the current step.
	 */
	protected class IterationListener implements Subscriber {

		public IterationListener() {

			_dispatcher.subscribe(this,TAKE_MULTIRUN_STEP);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {

			// Step messages that arrive when no multirun is running are ignored.
			if (!_isPerformingMultirun) {
				return true;
			}

			completeMultirunStep();
			return true;
		}
	}
	
	
	
	
	/*
	 * Listens for the trigger message that
	 * starts the multirun.
	 */
	public class MessagingHelper implements Subscriber {

		protected String _triggerMsg;
		
		public MessagingHelper(String triggerMsg) {

			_triggerMsg = triggerMsg;
			
			_dispatcher.subscribe(this,
								  _triggerMsg);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {

			if (_triggerMsg.equals(msg.getMsgName())) {

				cacheRelevantParams(msg);

				
				// The iteration count must be present as an Integer; a null field fails when it is
				// unboxed.
				Integer numIterations = (Integer)msg.getField(NUM_ITERATIONS_PARAM); 
				startMultirun(numIterations);
			}
			return true;
		}

		/*
		 * Override to pick out any tasty bits
		 * with which to initialize.
		 */
		protected void cacheRelevantParams(AuroraMessage msg) {	}
	}
	
	
	
	
	
	/*
	 * Listen for scheduling feedback messages
	 */
	public class SchedulingListener implements Subscriber {

		public SchedulingListener() {

			// This subscribes with 0 as the third argument, the same value the eater uses for its
			// subscriptions.
			_dispatcher.subscribe(this,
								  "DoneSendingScheduleInfo",
								  0);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			
			if (_isPerformingMultirun) {
				// Marks the completion message as a single side message while a multirun is
				// running, and turns it into a step message so the next iteration is driven
				// through the dispatcher.
				msg.setField("single side message", Boolean.TRUE);
				triggerMultirunStep(msg);
			}
			return true;
		}
		
		protected void triggerMultirunStep(AuroraMessage msg) {
			
			_dispatcher.acceptMsg(new AuroraMessage(TAKE_MULTIRUN_STEP));
		}
	}
	
	
	
	
	/*
	 * Intercepts model messages during the multirun,
	 * keeping those from the final round.
	 */
	public class IntermediateResultEater implements Subscriber {

		List<AuroraMessage> _finRoundMessages;

		boolean _isActive = false;

		protected void subscribe() {

			for (String msg : getAllMessagesToSuppress()) {
				
				_dispatcher.subscribe(this, msg, 0);
			}

			// Presize
			_finRoundMessages = new ArrayList<AuroraMessage>(3000);
		}
		
		protected void unsubscribe() {
			
			for (String msg : getAllMessagesToSuppress()) {
				
				_dispatcher.unsubscribe(this, msg);
			}
		}
		
		protected String[] getAllMessagesToSuppress() {

			String[] toSuppress = new String[] {
					"DomainInitialize",
					
					"StartLoad",

					"GlobalValueChanged",
					"DomainSetValue",

					"DomainInsertResource",
					"DomainInsertResourceSet",
					"DomainInsertResourceOptionElement",
					"DomainInsertCapacityRoutine",
					"DomainInsertCalendar",
					"DomainInsertHolidaySet",

					"DomainInsertActivityInTree",
					"DomainInsertActivityInFlow",
					"DomainInsertFlow",

					"DomainInsertConstraint",
					"DomainRestoreScheduleState",
					
					FileManager.CLEAR_DATA_MODEL
			};

			return toSuppress;
		}
		
		/*
		 * Hands over the collected messages and releases them.
		 */
		public List<AuroraMessage> getFinRoundMessages() {
			List<AuroraMessage> finRoundMessages = _finRoundMessages;
			_finRoundMessages = null;
			return finRoundMessages;
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {

			// Drop any modifications resulting from
			//  restoring up the state during the iteration
			//  for this compound edit.  The expectation
			//  is that there should be no net changes to the model.
			if ("DomainRestoreScheduleState".equals(msg.getMsgName())) {
				
				// Returning false drops the restore-state message, so a model restored between
				// iterations never produces visible edits.
				return false;
			}
			
			// Simply confirm that model is cleared but do not bother
			//  load in
			if (FileManager.CLEAR_DATA_MODEL.equals(msg.getMsgName())) {

				// The model-clear request is answered as if done but not performed, and the
				// request itself is dropped.
				_dispatcher.acceptMsg(new AuroraMessage(FileManager.DATA_MODEL_CLEARED));
				return false;
			}

			// If final round, keep the message to send to the UI at the end
			if (isFinalRound()) {

				_finRoundMessages.add(msg);
			}

			msg.setField("single side message", Boolean.TRUE);
			return true;
		}

		/*
		 * True while at most one iteration remains.
		 */
		protected boolean isFinalRound() {

			// Messages are kept from the point where one iteration remains, which covers the final
			// run; the result is also true after the count reaches 0.
			if (_iterationsRemaining <= 1) {
				return true;
			}

			return false;
		}
	}
	
	
	/*
	 * Listen for publications of update conflict
	 * messages.
	 */
	protected class ConflictListener implements Subscriber {

		boolean _hasConflictsForIteration = false;

		List<Conflict> _conflicts;
		
		public ConflictListener() {
			
			_dispatcher.subscribe(this,
					              "DomainUpdateConflicts" );
		}
		
		public void reset() {
			
			_hasConflictsForIteration = false;
			_conflicts = null;
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {

			// Each conflicts message replaces the stored list, but the flag stays set until reset,
			// so any conflict seen during an iteration is remembered.
			_conflicts = (List<Conflict>) msg.getField( "totalConflicts");
			if ( (_conflicts != null)
					&& ( _conflicts.size() > 0) ) {

				_hasConflictsForIteration = true;
			}
			
			return true;
		}

		
		public void checkForConflicts() {

			if (!_hasConflictsForIteration) {
				return;
			}
		}
		
		public boolean hasConflicts() {
			
			return _hasConflictsForIteration;
		}
	}
}
