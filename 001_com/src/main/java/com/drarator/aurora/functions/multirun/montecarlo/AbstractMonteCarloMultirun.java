/*
 * Runs the Monte Carlo form of the multirun framework, in which each run uses randomly rolled
 * activity durations. Preprocessing walks the activity instances and prepares each non-constant
 * duration distribution. It records the base durations and derives a duration cap from the largest
 * base duration times the max multiplier. Before each run, the preparation step rolls and caps a
 * duration for every cached activity and writes it into the model. After each run, the analyzer
 * can append CSV rows through dispatcher messages. Once results are sent, the base durations are
 * restored and any cap use is reported; an abort instead pops up the report of distribution
 * problems.
 */
package com.drarator.aurora.functions.multirun.montecarlo;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.functions.multirun.DefaultRunAnalysisStep;
import com.drarator.aurora.functions.multirun.MultirunFramework;
import com.drarator.aurora.functions.multirun.RunPreparationStep;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractMonteCarloMultirun<T> extends 
			MultirunFramework<MonteCarloMultirunResults, T> {

	/**
	 * Message field read by setMaxMultiplier; only a positive Integer value is used, anything else
	 * falls back to getDefaultMaxMultiplier.
	 */
	public static final String MAX_MULTIPLIER_PARAM = "max multiplier";
	public static final int DEFAULT_MAX_MULTIPLIER = 10;

	/**
	 * Message field holding the prefix of both CSV dump files; when it yields null,
	 * completeAnalysis sends no dump messages.
	 */
	public static final String DATA_DUMP_FILENAME_PARAM = "data dump filename";

	/**
	 * Per-run analysis step that shares the outer multirun's filename, row counter and dispatcher,
	 * sending two append-mode CSV messages per run when dumping is on.
	 */
	public class MonteCarloResultAnalyzer extends DefaultRunAnalysisStep<MonteCarloMultirunResults> {

		public MonteCarloResultAnalyzer(SchedulingDomainModel dataModel) {
			super(dataModel);
		}

		@Override
		protected int getCurrentIteration() {
			return AbstractMonteCarloMultirun.this._iterationsRemaining;
		}

		@Override
		public void completeAnalysis(MonteCarloMultirunResults results, Object context) {
			MonteCarloRunResult currResult = results.getCurrResult();
			// Both messages are built before _numDumpRows is incremented, so each file gets its
			// header row in the same first run and in no later one.
			if (AbstractMonteCarloMultirun.this._dataDumpFilename != null) {
				AuroraMessage exportMsg = buildFlowTimeUpdateMesage(currResult, context);
				AbstractMonteCarloMultirun.this._dispatcher.acceptMsg(exportMsg);
				AuroraMessage ccExportMsg = buildCriticalChainUpdateMessage(currResult, context);
				AbstractMonteCarloMultirun.this._dispatcher.acceptMsg(ccExportMsg);
				AbstractMonteCarloMultirun.this._numDumpRows++;
			}
		}

		/**
		 * Builds the row as run number, line, then the summary entries after its first one: a
		 * summary [s0, a, b] on run 3 with context 7 becomes [3, 7, a, b].
		 */
		public AuroraMessage buildFlowTimeUpdateMesage(MonteCarloRunResult currResult, Object context) {
			List<String> dataDump = currResult.getResultSummary();
			// replace the leading summary entry with run # and line #
			dataDump.remove(0);
			dataDump.add(0, String.valueOf(AbstractMonteCarloMultirun.this.getCurrentIterationHumanFriendly()));
			// A null context leaves an empty line column rather than the text "null".
			dataDump.add(1, context == null ? "" : context.toString());
			AuroraMessage exportMsg = new AuroraMessage("DumpResultsMsg");
			// The suffix is appended directly to the prefix, so any directory separator or
			// file-name stem must already be part of the prefix.
			String flowTimeFile = AbstractMonteCarloMultirun.this._dataDumpFilename + "flow times.csv";
			exportMsg.setField("filename", flowTimeFile);
			exportMsg.setField("delimiter", ',');
			exportMsg.setField("append", true);
			String[] row = dataDump.toArray(new String[dataDump.size()]);
			List<String[]> dumpContent = new ArrayList<>();
			if (AbstractMonteCarloMultirun.this._numDumpRows == 0) {
				// header row only on the first dump
				dumpContent.add(AbstractMonteCarloMultirun.this.DUMP_KEY);
			}
			dumpContent.add(row);
			exportMsg.setField("content", dumpContent);
			return exportMsg;
		}

		/**
		 * Writes one row per critical chain element; an empty chain adds no rows, and the header
		 * appears only on the first dump.
		 */
		public AuroraMessage buildCriticalChainUpdateMessage(MonteCarloRunResult currResult, Object context) {
			String criticalChainFilename = AbstractMonteCarloMultirun.this._dataDumpFilename + 
					"critical chain.csv";
			AuroraMessage exportMsg = new AuroraMessage("DumpResultsMsg");
			exportMsg.setField("filename", criticalChainFilename);
			exportMsg.setField("delimiter", ',');
			exportMsg.setField("append", true);
			List<String[]> dumpContent = new ArrayList<>();
			if (AbstractMonteCarloMultirun.this._numDumpRows == 0) {
				// header row only on the first dump
				dumpContent.add(AbstractMonteCarloMultirun.this.DUMP_KEY_CC);
			}
			int runNum = AbstractMonteCarloMultirun.this.getCurrentIterationHumanFriendly();
			String lineNumber = context == null ? "" : context.toString();
			Collection<Identifier> critChainEls = currResult.getCritChainEls();
			for (Identifier ccEl:critChainEls) {
				ModelElement el = _dataModel.getElement(ccEl);
				// An element missing from the model or lacking an "IP Number" value is written as
				// "?".
				String ipNumber = el == null ? null : (String) el.getPropertyValue("IP Number");
				if (ipNumber == null) {
					ipNumber = "?";
				}
				String[] row = {String.valueOf(runNum), lineNumber, ipNumber};
				dumpContent.add(row);
			}
			exportMsg.setField("content", dumpContent);
			return exportMsg;
		}
	}

	/**
	 * Header for the flow-time file; its first two columns match the run and line values inserted
	 * by buildFlowTimeUpdateMesage.
	 */
	public String[] DUMP_KEY = {"run #", "line #", "flow time", "lateness", 
			"start date", "end date"};
	public String[] DUMP_KEY_CC = {"run #", "line #", "critical chain IP"};

	/**
	 * Passed as the second argument of primeBasisDuration while distributions are being primed.
	 */
	public static final boolean RETAIN_FINAL_MC_DURATIONS_FOR_DEBUGGING = false;


	/**
	 * Scale applied to the largest base duration to set _enforcedMaxDuration; reset on each
	 * kickoff by setMaxMultiplier.
	 */
	protected int _maxMultiplier = DEFAULT_MAX_MULTIPLIER;
	// used to avoid long tail of crazy Monte Carlo resampling -- 
	// counts how often each activity's duration was capped
	protected Map<ModelElement, Integer> _maxDurationEnforcement = 
								new HashMap<>();
	/**
	 * Fallback for activities with no distribution; its distribution name is also the reference
	 * that decides whether any activity counts as variable.
	 */
	protected ConstantDistribution _defaultDistribution = 
							new ConstantDistribution();


	/**
	 * Base "days duration" of each activity instance whose distribution is non-constant, whether
	 * preparation passed or failed; rebuilt in preprocessing, rolled before each run, written back
	 * by restoreDurations.
	 */
	protected Map<ModelElement, Double> _durationCache;

	// used in computing the enforced max duration cap
	protected Double _maxActiveDuration;
	protected Double _aveActiveDuration;
	/**
	 * Cap in days; a largest base duration of 12 days with multiplier 10 gives 120 days.
	 */
	protected Double _enforcedMaxDuration;


	/**
	 * Collects distribution problems during preprocessing; abortMultirun shows them and then sets
	 * this to null.
	 */
	protected DurationDistributionAnalysisResults _preCheckResults;

	
	protected String _dataDumpFilename;
	/**
	 * Count of runs already dumped; zero means the CSV header rows are still due.
	 */
	protected int _numDumpRows = 0;
	/**
	 * Set by abortMultirun and cleared in preprocessing; sendCompleteMsg uses it to choose between
	 * results and an error notice.
	 */
	protected boolean _aborted = false;


	public AbstractMonteCarloMultirun(SchedulingDomainModel dataModel,
			Dispatcher dispatcher, String triggerMsg) {
		super(dataModel, dispatcher, triggerMsg);
	}

	/**
	 * Also clears the cap counts, so counts from a previous exercise never show up in the next
	 * report; 0 or -3 falls back to the default.
	 */
	protected void setMaxMultiplier(AuroraMessage msg) {
		// clear out any state from previously-run exercises...
		_maxDurationEnforcement.clear();
		boolean validMaxMultiplierSupplied = false;
		if (msg.hasField(MAX_MULTIPLIER_PARAM)) {
			Integer suppliedMaxMultiplier = 
						(Integer) msg.getField(MAX_MULTIPLIER_PARAM);
			if (suppliedMaxMultiplier != null && suppliedMaxMultiplier > 0) {
				System.out.println("Using user-supplied max multiplier of "+
												suppliedMaxMultiplier);
				_maxMultiplier = suppliedMaxMultiplier.intValue();
				validMaxMultiplierSupplied = true;
			}
		}

		if (!validMaxMultiplierSupplied) {
			Integer defaultMultiplier = getDefaultMaxMultiplier();
			System.out.println("Using default max multiplier of "+
								defaultMultiplier);
			_maxMultiplier = defaultMultiplier.intValue();
		}
	}

	/**
	 * Hook that subclasses may override to change the fallback multiplier.
	 */
	protected Integer getDefaultMaxMultiplier() {
		return DEFAULT_MAX_MULTIPLIER;
	}

	@Override
	protected MessagingHelper createKickoffListener(String triggerMsg) {
		return new MessagingHelper(triggerMsg) {
			@Override
			protected void cacheRelevantParams(AuroraMessage msg) {
				cacheMonteCarloParameters(msg);
			}
		};
	}

	/**
	 * Resets the row count so a new dump starts again with header rows.
	 */
	protected void cacheMonteCarloParameters(AuroraMessage msg) {
		_dataDumpFilename = 
				(String) msg.getField(DATA_DUMP_FILENAME_PARAM);
		_numDumpRows = 0;	// used to preserve the header row for csv file
		System.out.println("Will dump iterative results to "+_dataDumpFilename);
		
		setMaxMultiplier(msg);
	}



	@Override
	public String getMultirunName() {
		return "Monte Carlo";
	}


	@Override
	protected void notifyMultirunStarting() {
		_dispatcher.acceptMsg(new AuroraMessage(getStartingMsg()));
	}

	protected abstract String getStartingMsg();


	@Override
	public RunPreparationStep createRunPreparationStep() {
		// Each step is an inner instance, so it reads and writes the outer cache, cap and counters
		// directly.
		return new MonteCarloPreparationStep(_dataModel);
	}

	@Override
	protected boolean performPreprocessing() {
		if (!super.performPreprocessing()) {
			return false;
		}


		// A fresh collector per preprocessing pass keeps earlier problems out of this pass's
		// report.
		_preCheckResults = new DurationDistributionAnalysisResults();

		SchedulingRuleActionHandler srah = 
						(SchedulingRuleActionHandler)_dataModel.getCurator().
													getActionHandler();
		_aborted = false;

		Collection<ModelElement> allActs = getActivitiesToCheck();
		_durationCache = new HashMap<ModelElement, Double>(allActs.size());
		boolean allDurationDistConsistent = true;
		double sumOfDurations = 0.0d;
		int numValidWorkDurations = 0;
		_maxActiveDuration = 0.0d;
		for (ModelElement act:allActs) {
			// Only elements flagged as instances are examined; a missing flag counts as false.
			Boolean isInstance = act.getPropertyValue("isInstance", Boolean.FALSE);
			if (isInstance) {
				Double activeDuration = (Double)act.getPropertyValue("days duration");
				// Only positive durations feed the max and average: durations 4, 0 and 6 give max
				// 6 and average 5 over two values.
				if (activeDuration != null && activeDuration.doubleValue() > 0.0d) {
					numValidWorkDurations++;
					sumOfDurations += activeDuration.doubleValue();
					if (activeDuration > _maxActiveDuration) {
						_maxActiveDuration = activeDuration;
					}
				}
				// Null or zero durations are still passed in, so the distribution is prepared
				// anyway.
				Boolean success = prepareProbabilityDistribution(srah, act, activeDuration);
				if (success == null) {
					// no probability distribution on this one...
					continue;
				}
				// The base duration is cached even when preparation failed, so restoreDurations
				// can still write it back.
				_durationCache.put(act, activeDuration);
				// The loop keeps going after a failure so every bad activity ends up in
				// _preCheckResults.
				if (!success.booleanValue()) {
					allDurationDistConsistent = false;
				}
			}
		}
		_aveActiveDuration = sumOfDurations / (double)numValidWorkDurations;
		System.out.println("Found max duration "+
						_maxActiveDuration+"; ave duration " + _aveActiveDuration);

		
		// The cap is the largest positive base duration times the multiplier, e.g. 12 × 10 = 120
		// days.
		_enforcedMaxDuration = (_maxActiveDuration == null) ?
						365.0d : _maxActiveDuration * _maxMultiplier;
		System.out.println("Capping possible MC duration at "+_enforcedMaxDuration);

		// False is returned only after the whole loop, once all problems are recorded.
		if (!allDurationDistConsistent) {
			return false;
		}
		return true;
	}

	/**
	 * Default set is every "activity" element; preprocessing then filters it to instances.
	 */
	protected Collection<ModelElement> getActivitiesToCheck() {
		// subclasses can override...
		return _dataModel.getElementsOfType("activity");
	}

	/**
	 * Prepare the specified activity's probability distribution
	 * 
	 * @param srah Action handler for the given activity
	 * @param activity Activity whose duration distribution should be prepared
	 * @param activeDuration Base (usually manually-specified) duration 
	 * 					for this activity
	 * @return Three states:
	 * 		+ <null> if no non-constant probability distribution exists on this activity
	 * 		+ <false> if distribution exists, but there is some problem prepping it
	 * 		+ <true> if distribution exists and is successfully prepped, or the job is canceled
	 */
	protected Boolean prepareProbabilityDistribution(SchedulingRuleActionHandler srah,
											ModelElement activity, Double activeDuration) {
		Boolean retVal = null;

		// Days become hours for primeBasisDuration, e.g. 2.5 days becomes 60 hours; null or
		// non-positive values pass through unchanged.
		if (activeDuration != null && activeDuration > 0.0d) {
			activeDuration = activeDuration * 24.0d;	// convert to hours...
		}
		ProbabilityDistribution distribution = 
						activity.getPropertyValue("duration distribution", null);
		// Activities with no distribution or a constant one fall through and return null, so they
		// are neither cached nor rolled.
		if (distribution != null && 
				!(distribution instanceof ConstantDistribution)) {
			// kick out if canceled...
			String jobStatus = (String) activity.getPropertyValue("job status");
			if (jobStatus != null && "Canceled".equals(jobStatus)) {
				// nothing to see here...
				return true;
			}
			
			
			// Reads the flow's line number and steady-state ship set and the activity's learning
			// percent, then hands them to prepareToRollDice.
			try {
				Identifier flowId = (Identifier)activity.getPropertyValue("flow");
				Integer targetLine = (Integer) 
							srah.getPropertyValueSingle(flowId, "line number");
				Integer steadyStateLine = (Integer) 
						srah.getPropertyValueSingle(flowId, "steady state ship set");
				Double learningCurve = (Double) 
							activity.getPropertyValue("learning percent");

				// Each failure records the activity's IP number, name and the distribution's error
				// text before returning false.
				if (!distribution.prepareToRollDice(srah, activity.getId(), 
							steadyStateLine, targetLine, learningCurve) ) {
					// stash for display to user...
					_preCheckResults.addResult(activity.getId(), 
								(String)activity.getPropertyValue("IP Number"), 
								(String)activity.getPropertyValue("name"),
								distribution.getErrorString());
					return false;
				}
				// Roll to make sure I can actually give sane values...
				if (!distribution.primeBasisDuration(activeDuration, 
													RETAIN_FINAL_MC_DURATIONS_FOR_DEBUGGING)) {
					// stash for display to user...
					_preCheckResults.addResult(activity.getId(), 
							(String)activity.getPropertyValue("IP Number"), 
							(String)activity.getPropertyValue("name"),
							distribution.getErrorString());
					return false;
				}
				retVal = true;
			}
			catch (DomainException e) {
				// A domain error goes to the central handler and counts as a failure, but adds no
				// row to the problem report.
				CentralExceptionHandler.forServer().handleException(e);
				return false;
			}
		}

		return retVal;
	}


	@Override
	protected void abortMultirun() {
		// Set first, so the later sendCompleteMsg sends error info instead of results.
		_aborted = true;
		// The report is shown only when at least one problem was recorded.
		if (_preCheckResults != null && _preCheckResults.getResults().size() > 0) {
			AuroraMessage errorReportMsg = new AuroraMessage(TabularReport.SHOW_REPORT_MESSAGE);
			errorReportMsg.setField(TabularReport.REPORT_NAME_FIELD, 
															"Pre-Schedule Analysis Problem Report");
			errorReportMsg.setField("results", 
												Arrays.asList(new DurationDistributionAnalysisResults[] {_preCheckResults}));
			_dispatcher.acceptMsg(errorReportMsg);
		}
		_preCheckResults = null;
		super.abortMultirun();
	}

	@Override
	protected void sendResults() {
		// Durations are restored only after the superclass has sent the results.
		super.sendResults();
		restoreDurations();

		if (_maxDurationEnforcement != null && _maxDurationEnforcement.size() > 0) {
			notifyUserOfDurationCapEnforcement();
		}
	}

	/**
	 * Labels each capped activity as "IP: name", as whichever of the two exists, or by its id. The
	 * message gives the cap in hours: 120 days shows as "2,880.00". It sums the per-activity
	 * counts, so counts of 3 and 1 read "4 times for 2 activities".
	 */
	protected void notifyUserOfDurationCapEnforcement() {
		List<Pair<String, Integer>> cappingDetails = new ArrayList<>();
		int totalOverrideCount = 0;
		for (ModelElement act:_maxDurationEnforcement.keySet()) {
			String ipNumber = (String) act.getPropertyValue("IP Number");
			String name = (String) act.getPropertyValue("name");
			String strId = null;
			if (ipNumber != null && name != null) {
				strId = ipNumber + ": "+name;
			} else if (ipNumber != null) {
				strId = ipNumber;
			} else if (name != null) {
				strId = name;
			} else {
				strId = act.getId().toString();
			}
			Integer capCount = _maxDurationEnforcement.get(act);
			cappingDetails.add(new Pair<String, Integer>(strId, capCount));
			totalOverrideCount += capCount;
		}
		int numActs = _maxDurationEnforcement.size();
		Collections.sort(cappingDetails);

		StringBuilder str = new StringBuilder();
		str.append("The analysis ran with a duration sanity cap of ");
		str.append(String.format("%,.2f", _enforcedMaxDuration * 24.0d));
		str.append(" hours, based on a scaling limit of ");
		str.append(_maxMultiplier);
		str.append(".\n");
		str.append("This cap was enforced ");
		str.append(totalOverrideCount);
		str.append(totalOverrideCount == 1 ? " time" : " times");
		str.append(" for ");
		str.append(numActs);
		str.append(numActs == 1 ? " activity" : " activities");
		str.append(":\n");
		for (Pair<String, Integer> capping:cappingDetails) {
			str.append("    "+capping.first+ " -- "+capping.second+"\n");
		}
		str.append("The cap helps keep the schedule realistic, but deviates from pure probability.\n");
		str.append("You may want to review your probability distributions, to reduce the long tail.\n");
		str.append("The 'Preview' function associated with the probability distribution widget may be helpful.");

		AuroraMessage message = new AuroraMessage("ShowMessage");
		message.setField("title", "Duration Sanity Check Results");
		message.setField("message", str.toString());
		_dispatcher.acceptMsg(message);
	}

	protected abstract void printResults();

	@Override
	protected void sendCompleteMsg() {
		AuroraMessage completionMsg = new AuroraMessage(getCompletionMsg());
		// Results are read here, before freeMemoryOnCompletion clears _runResults, so this order
		// must stay.
		if (!_aborted) {
			completionMsg.setField("results", getResultsToDisplay());
		} else {
			completionMsg.setField("error info", 
						"Model state failed preliminary logic checks.\n"+
								"Please review details in associated popup.");
		}
		_dispatcher.acceptMsg(completionMsg);

		freeMemoryOnCompletion();
		
		super.sendCompleteMsg();
	}

	/**
	 * Overridable hook for the payload of the completion message.
	 */
	protected Object getResultsToDisplay() {
		return _runResults;
	}

	protected void freeMemoryOnCompletion() {
		// Shouldn't need to keep these around...
		_runResults = null;
	}

	protected abstract String getCompletionMsg();


	/**
	 * Writes each cached base duration back into the model; a failed edit is handled centrally and
	 * the remaining activities are still restored.
	 */
	protected void restoreDurations() {
		if (_durationCache == null) {
			return;	// null until preprocessing has run...
		}
		SchedulingRuleActionHandler srah = 
						(SchedulingRuleActionHandler)_dataModel.getCurator().
													getActionHandler();
		for (Map.Entry<ModelElement, Double> durInfo:_durationCache.entrySet()) {
			try {
				EditUtilities.editActivity(srah, durInfo.getKey().getId(), 
						"days duration", durInfo.getValue());
			} 
			catch (DomainException e) {
				CentralExceptionHandler.forServer().handleException(e);
			}
		}
	}


	/**
	 * Problem report rows hold name and detail, with the IP number first when _useIdentifier is
	 * set. Column names and classes follow the same flag, so they stay aligned with the rows.
	 */
	public static class DurationDistributionAnalysisResults extends AnalysisResults {
		private static final long serialVersionUID = 1594755294361015046L;

		private boolean _useIdentifier;

		/**
		 * Leaves _useIdentifier false, giving a two-column report; preprocessing uses this form.
		 */
		public DurationDistributionAnalysisResults() {
			super();
		}

		public DurationDistributionAnalysisResults(boolean useIdentifier) {
			super();
			_useIdentifier = useIdentifier;
		}

		@Override
		public boolean isError() {
			// presence of any result constitutes problem...
			return true;
		}

		@Override
		public String getResultName() {
			return "Duration Distribution Error";
		}

		@Override
		public String getDescription() {
			return "Listed job(s) do not have valid duration distributions";
		}


		/**
		 * The IP number is dropped unless _useIdentifier is set.
		 */
		public void addResult(Identifier id, String ipNumber, String name,
									String detail) {
			List<Object> properties = new ArrayList<Object>();
			if (_useIdentifier) {
				properties.add(ipNumber);
			}
			properties.add(name);
			properties.add(detail);

			BasicAnalysisResult result = new BasicAnalysisResult(id, 
					properties.toArray());
			addResult(result);
		}

		@Override
		public Class<?>[] getResultColumnClasses() {
			List<Class<?>> classes = new ArrayList<>();
			if (_useIdentifier) {
				classes.add(String.class);
			}
			classes.add(String.class);
			classes.add(String.class);
			return classes.toArray(new Class[0]);
		}

		@Override
		public String[] getResultColumnNames() {
			List<String> columns = new ArrayList<>();
			if (_useIdentifier) {
				columns.add("IP Number");
			}
			columns.add("Name");
			columns.add("Distribution Issue");
			return columns.toArray(new String[0]);
		}

	}

	
	/**
	 * Writes one rolled duration in days; a domain error is handled centrally and does not stop
	 * the caller's loop.
	 */
	protected void setActDuration(SchedulingRuleActionHandler srah, 
							ModelElement activity, double daysDuration) {
		try {
			EditUtilities.editActivity(srah, activity.getId(), 
					"days duration", Double.valueOf(daysDuration));
		} 
		catch (DomainException e) {
			CentralExceptionHandler.forServer().handleException(e);
		}
	}


    /**
     * Before each run, rolls a new duration for every cached activity. If none of them proved
     * variable, it cuts the multirun to one iteration and tells the user.
     */
    public class MonteCarloPreparationStep extends RunPreparationStep {

    	protected boolean _hasVariableDuration;


    	public MonteCarloPreparationStep(SchedulingDomainModel dataModel) {
			super(dataModel);
		}

		@Override
		public void prepareForRun() {
			// Reset on every run, since only this run's rolls set it.
			_hasVariableDuration = false;
			SchedulingRuleActionHandler srah = 
						(SchedulingRuleActionHandler)_dataModel.getCurator().
													getActionHandler();
			// Only activities cached in preprocessing are changed; all others keep their model
			// durations.
			for (Map.Entry<ModelElement, Double> actDurInfo:_durationCache.entrySet()) {
				setActDuration(srah, actDurInfo.getKey());
			}

			if (!_hasVariableDuration) {
				// Remaining iterations drop to one, matching the single-cycle notice shown to the
				// user.
				_iterationsRemaining = 1;
				AuroraMessage msg = new AuroraMessage("ShowMessage");
				msg.setField("message", 
						"None of your jobs have a variable duration distribution set.\n"+
						"Aurora will run a single scheduling cycle and terminate the "+
						"Monte Carlo process.\nTo take full advantage "+
						"of the Monte Carlo functionality, please set the 'duration "+
						"distribution' property on at least some of your jobs.");
				msg.setField("title", "Constant Duration Distributions");
				msg.setField("type", 1);
				_dispatcher.acceptMsg(msg);
			}
		}


		protected void setActDuration(SchedulingRuleActionHandler srah, 
								ModelElement activity) {
			Double hoursDuration = calculateActiveDurationHours(activity);
			Double daysDuration = getSanityCheckedActiveDuration(activity, hoursDuration);
			
			AbstractMonteCarloMultirun.this.setActDuration(srah, activity, daysDuration);
		}

		/**
		 * An infinite roll returns the cap without being counted. A finite roll above the cap is
		 * counted per activity: 3000 hours is 125 days, which exceeds a 120-day cap, so it returns
		 * 120 and adds one to that activity's count.
		 */
		protected Double getSanityCheckedActiveDuration(ModelElement activity, 
														Double hoursDuration) {
			if (hoursDuration.isInfinite()) {
				return _enforcedMaxDuration;
			}

			Double daysDuration = hoursDuration / 24.0d;
			if (daysDuration > _enforcedMaxDuration) {
				// need to cap this at the max value we allow for Monte Carlo...
				Integer numTimesCapped = 
						_maxDurationEnforcement.get(activity);
				if (numTimesCapped == null) {
					numTimesCapped = 0;
				}
				numTimesCapped++;
				_maxDurationEnforcement.put(activity, numTimesCapped);
				return _enforcedMaxDuration;
			}
			return daysDuration;
		}

		protected Double calculateActiveDurationHours(ModelElement activity) {
			String jobStatus = (String)activity.getPropertyValue("job status");
			// canceled jobs get a zero duration without rolling the dice
			if (jobStatus != null && "Canceled".equals(jobStatus)) {
				return 0.0d;
			}
			
			ProbabilityDistribution distribution = 
							activity.getPropertyValue("duration distribution", null);
			if (distribution == null) {
				distribution = _defaultDistribution;
			}
			// An activity counts as variable when its distribution's name differs from the default
			// constant distribution's name.
			if (!_defaultDistribution.getDistributionName().equals(
								distribution.getDistributionName()) ) {
				_hasVariableDuration = true;
			}

			// re-roll negative durations, falling back to zero
			for (int ii=0; ii<100; ii++) {
				// Tries up to 100 rolls and returns the first one at or above zero; if all 100 are
				// negative, the result is 0.
				double randomizedDur = distribution.rollDice();
				if (randomizedDur >= 0.0d) {
					return randomizedDur;
				}
				System.out.println("Retry");
			}
			return 0.0d;
		}
	}

}
