/*
 * Routes dispatcher messages for critical chain analysis to one or more CriticalChainAnalyzer
 * instances and answers with completion messages. receiveMsg is the single entry point. It picks
 * the flow set, clears restriction data on the analysed activities, runs the branch for the
 * message name, clears restriction data again, dispatches waiting edits, and sends an optional
 * response wrapped in DelayForNCyclesMessage. getAnalyzers chooses between one lazily built global
 * analyzer and one cached analyzer per flow, depending on the multi-flow configuration flag.
 * _givenFlows is shared state that every message overwrites, and it decides which analyzers each
 * step runs on.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForMsgCondMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CalculateCriticalChainAnalysisResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CompositeCriticalChainAnalysisResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CriticalChainAnalysisResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.InsertBuffersResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.RemoveBuffersResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriticalChainAnalysisManager implements Subscriber {

	private static final Logger LOGGER = LoggerFactory.getLogger(CriticalChainAnalysisManager.class);
	
	protected static final boolean USE_CORRECT_DUR_CALC = true;
	public static final boolean CALCULATE_WORKABILITY = false;
	public static final boolean IGNORE_DST = false;
	/** Determines whether debug messages are printed to the console */
	public static final boolean DEBUG_MSGS = false;

	/**
	 * Field key under which result objects are attached to the response messages built in
	 * receiveMsg, insertBuffers, removeBuffers and completeBufferIncursionCalculations.
	 */
	public static final String RESPONSE_DETAILS = "response details";
	/**
	 * Request names are paired with the completion names sent back, for example
	 * DETERMINE_CRITICAL_CHAIN is answered by DONE_FINDING_CRITICAL_CHAIN carrying a composite
	 * result.
	 */
	public static final String DETERMINE_CRITICAL_CHAIN = "DetermineCriticalChain";
	public static final String DONE_FINDING_CRITICAL_CHAIN = "DoneFindingCriticalChain";
	public static final String DETERMINE_FEEDER_CHAINS = "DetermineFeederChains";
	public static final String DONE_FINDING_FEEDER_CHAINS = "DoneFindingFeederChains";
	public static final String FIND_FEEDER_CHAINS_FOR_SPECIFIED = "FindFeederChainsForSpecified";
	public static final String DONE_FIND_FEEDER_CHAINS_FOR_SPECIFIED = "DoneFindFeederChainsForSpecified";
	/**
	 * Field keys read from a FIND_FEEDER_CHAINS_FOR_SPECIFIED message: the list of target activity
	 * identifiers and the optional causal-marking flag.
	 */
	public static final String TARGET_ACTS_PARAM = "target acts";
	public static final String MARK_AS_CAUSAL = "mark as causal";
	/**
	 * INSERT_BUFFERS is answered twice: DONE_INSERTING_BUFFERS after a cycle delay, and
	 * INSERT_BUFFERS_COMPLETE once DoneSendingScheduleInfo has been seen.
	 */
	public static final String INSERT_BUFFERS = "InsertBuffers";
	public static final String DONE_INSERTING_BUFFERS = "DoneInsertingBuffers";
	public static final String INSERT_BUFFERS_COMPLETE = "InsertBuffersComplete";
	public static final String REMOVE_BUFFERS = "RemoveBuffers";
	public static final String REMOVE_BUFFERS_COMPLETE = "RemoveBuffersComplete";
	public static final String ANALYZE_PRIORITIES_ONLY = "AnalyzePriorities";
	public static final String DONE_ANALYZE_PRIORITIES_ONLY = "DoneAnalyzePriorities";
	public static final String SET_BUFFER_CALCULATOR = "SetBufferLengthCalculator";
	public static final String SET_BUFFER_CALCULATOR_COMPLETE = "SetBufferLengthCalculator_Complete";

	/**
	 * The request's "preference" string field is handed to CriticalChainUtil.setEdgeCostCalculator
	 * before the completion name is sent.
	 */
	public static final String SET_CRITICAL_CHAIN_PREFERENCE = "SetCriticalChainPreference";
	public static final String SET_CRITICAL_CHAIN_PREFERENCE_COMPLETE = "SetCriticalChainPreference_Complete";

	public static final String ANALYZE_BUFFER_INCURSIONS = "AnalyzeBufferIncursions";
	public static final String DONE_ANALYZING_BUFFER_INCURSIONS = "DoneAnalyzingBufferIncursions";
	public static final String INSERT_MILESTONE_BUFFER_MENU = "InsertMilestoneBufferMenu";
	public static final String INSERT_MILESTONE_BUFFER = "InsertMilestoneBuffer";
	public static final String PREPARE_INCURSION_DISPLAY = "PrepareIncursionDisplay";
	public static final String PREPARE_BUFFER_PROGRESS_DISPLAY = "PrepareBufferProgressDisplay";
	public static final String PREPARE_CRITICAL_CHAIN_CALCULATIONS = "PrepareCriticalChainCalculations";
	public static final String PREPARE_PRIORITY_DISPLAY = "PreparePriorityDisplay";
	public static final String RESET_ANALYSIS = "ResetCcpmAnalysis";
	/**
	 * UPDATE_NOW carries the requested time under REQUESTED_NOW_FIELD and a Boolean under
	 * USER_GENERATED_FIELD.
	 */
	public static final String UPDATE_NOW = "UpdateNowVariable";
	public static final String REQUESTED_NOW_FIELD = "requestedNow";
	public static final String USER_GENERATED_FIELD = "userGenerated";
	
	/**
	 * Sent by insertMilestoneBufferMenu with the merged critical chain activities.
	 */
	public static final String SHOW_MILESTONE_BUFFER_SETTINGS = "ShowMilestoneBufferSettings";

	/**
	 * Configuration keys read once in the constructor; changing them later has no effect on this
	 * instance.
	 */
	public static final String KEY_ALLOW_CC_OVERLAP = "AllowCCOverlap";
	public static final String KEY_MULTI_FLOW_CCPM = "MultiFlowCCPM";

	/**
	 * Set true by GuiStartScheduling and overwritten by the success field of
	 * DoneSendingScheduleInfo; it gates the buffer incursion analysis.
	 */
	protected boolean _schedulingSucceeded = false;
	
	/**
	 * Shared with BufferHelper; holds the current "now" time used by UPDATE_NOW and
	 * updateActiveDurations.
	 */
	protected CriticalChainDataModel _dataModel;
	protected SchedulingDomainModel _domainModel;
	protected final ConfigObject _config;
	protected Dispatcher _dispatcher;
	/**
	 * One instance is passed to every analyzer through createAnalyzer, so buffer length and edge
	 * cost settings apply to all of them.
	 */
	protected CriticalChainUtil _analysisUtil;
	
	/**
	 * Replaced on every message, either from the "flowIdentifiers" field or from all flow
	 * instances; findFeederChainsForTargets temporarily narrows it to one flow.
	 */
	protected List<Identifier> _givenFlows;
	/**
	 * Per-flow analyzer cache, used only when _multiFlowCCPM is true and emptied by
	 * resetCompletely.
	 */
	protected Map<Identifier, CriticalChainAnalyzer> _analyzerMap;
	/**
	 * Built lazily with the flows current at creation time; receiveMsg later refreshes its
	 * analysis set through setAnalysisSet.
	 */
	protected CriticalChainAnalyzer _globalAnalyzer;

	protected final BufferHelper _bufferHelper;
	
	protected boolean _allowOverlap;
	protected boolean _multiFlowCCPM;

	/**
	 * Subscribes before building the data model, utility and buffer helper; both flags come from
	 * ConfigObject.getBooleanParam.
	 */
	public CriticalChainAnalysisManager(SchedulingDomainModel domainModel, Dispatcher dispatcher, ConfigObject config){
		_domainModel = domainModel;
		_dispatcher = dispatcher;
		_config = config;
		_analyzerMap = new HashMap<Identifier, CriticalChainAnalyzer>();

		subscribe(dispatcher);

		_dataModel = new CriticalChainDataModel(_domainModel, _dispatcher);
		
		_analysisUtil = new CriticalChainUtil(_dispatcher);
		_bufferHelper = new BufferHelper(_dispatcher, _dataModel, _analysisUtil);
		
		_allowOverlap = config.getBooleanParam(KEY_ALLOW_CC_OVERLAP);
		_multiFlowCCPM = config.getBooleanParam(KEY_MULTI_FLOW_CCPM);
	}
	
	public CriticalChainUtil getCriticalChainUtil() {
		return _analysisUtil;
	}
	
	/**
	 * Each subscribe call registers one message name; an exception stops the remaining
	 * registrations and is only logged.
	 */
	protected void subscribe(Dispatcher dispatcher) {
		try {
			dispatcher.subscribe(this, "GuiStartScheduling");	
			
			dispatcher.subscribe(this, DETERMINE_CRITICAL_CHAIN);
			dispatcher.subscribe(this, DETERMINE_FEEDER_CHAINS);
			dispatcher.subscribe(this, FIND_FEEDER_CHAINS_FOR_SPECIFIED);
			dispatcher.subscribe(this, INSERT_BUFFERS);
			dispatcher.subscribe(this, REMOVE_BUFFERS);
			dispatcher.subscribe(this, SET_BUFFER_CALCULATOR);
			dispatcher.subscribe(this, SET_CRITICAL_CHAIN_PREFERENCE);
			dispatcher.subscribe(this, ANALYZE_BUFFER_INCURSIONS);
			dispatcher.subscribe(this, ANALYZE_PRIORITIES_ONLY);
			dispatcher.subscribe(this, INSERT_MILESTONE_BUFFER_MENU);
			dispatcher.subscribe(this, INSERT_MILESTONE_BUFFER);
			dispatcher.subscribe(this, "DoneSendingScheduleInfo");
			dispatcher.subscribe(this, PREPARE_INCURSION_DISPLAY);
			dispatcher.subscribe(this, PREPARE_CRITICAL_CHAIN_CALCULATIONS);
			dispatcher.subscribe(this, PREPARE_BUFFER_PROGRESS_DISPLAY);
			dispatcher.subscribe(this, PREPARE_PRIORITY_DISPLAY);
			dispatcher.subscribe(this, RESET_ANALYSIS);
			dispatcher.subscribe(this, UPDATE_NOW);
			dispatcher.subscribe(this, FileManager.DATA_MODEL_CLEARED);
		} catch (Exception ex) {
			LOGGER.error("Unexpected exception", ex);
		}
	}
	
	/**
	 * Collects the ids of flow elements whose "isInstance" property is Boolean true; a null or
	 * false value skips the flow, and no matches gives an empty list.
	 */
	protected List<Identifier> getFlowInstances() {
		List<ModelElement> allFlows = _domainModel.getElementsOfType("flow");
		List<Identifier> flowInst = new ArrayList<>();
		for(ModelElement flow : allFlows) {
			Boolean isInstance = (Boolean) flow.getPropertyValue("isInstance");
			if(isInstance != null && isInstance)
				flowInst.add(flow.getId());
		}
		
		return flowInst;
	}
	
	@Override
	public boolean receiveMsg(AuroraMessage msg) {
	
		String msgName = msg.getMsgName();
		String responseMessage = null;
		Object responseDetails = null;
		int delayCycles = 0;

		// The field is cast unchecked to a list of identifiers; when it is absent, every flow
		// instance in the domain model is analysed.
		List<Identifier> flows = (List<Identifier>)msg.getField("flowIdentifiers");
		if(flows != null)
			_givenFlows = flows;
		else
			_givenFlows = getFlowInstances();
		// Only an existing global analyzer is refreshed here; if none exists yet,
		// getGlobalAnalyzer creates it later with the same _givenFlows.
		if(_globalAnalyzer != null)
			_globalAnalyzer.setAnalysisSet(_givenFlows);
		
		// Clear all elements restricting settings 
		clearElementsRestrictings();
		
		if (msgName.equals(ANALYZE_PRIORITIES_ONLY)){
			
			// Priorities come from the global analyzer even in multi-flow mode.
			getGlobalAnalyzer().determinePriorities();
			getGlobalAnalyzer().dispatchAllWaitingEdits();

			_dispatcher.acceptMsg(new AuroraMessage(DONE_ANALYZE_PRIORITIES_ONLY));
			
		} else if (msgName.equals(ANALYZE_BUFFER_INCURSIONS)) {
			
			// Incursion setup runs only after a successful schedule, as recorded by the scheduling
			// messages handled below.
			if (_schedulingSucceeded) {
				System.out.println("Analyzing . . . .");

				// Initialize analysis
				initializeBufferIncursionCalculation();
			} else {
				System.out.println("Skipping Analysis");
			}

			// Called in both cases; with false it sends DONE_ANALYZING_BUFFER_INCURSIONS holding
			// an empty composite result and skips the priority report.
			completeBufferIncursionCalculations(_schedulingSucceeded);

		} else if(msgName.equals(PREPARE_INCURSION_DISPLAY)) {
			prepareBufferIncursionReport();	

		} else if(msgName.equals(PREPARE_BUFFER_PROGRESS_DISPLAY)) {
			prepareBufferProgressDisplay();	

		} else if(msgName.equals(PREPARE_CRITICAL_CHAIN_CALCULATIONS)) {
			prepareCriticalChainCalculationReport();	

		} else if(msgName.equals(PREPARE_PRIORITY_DISPLAY)) {
			prepareTaskPriorityReport();	

		} else if (msgName.equals(DETERMINE_CRITICAL_CHAIN)) {
			// These three branches only set the response; it is built and sent after the shared
			// clean-up at the end, delayed by 5 cycles.
			responseDetails = calculateCriticalChain();
			responseMessage = DONE_FINDING_CRITICAL_CHAIN;
			delayCycles = 5;
		}else if (msgName.equals(DETERMINE_FEEDER_CHAINS)) {
			responseDetails = calculateFeederChains();
			responseMessage = DONE_FINDING_FEEDER_CHAINS;
			delayCycles = 5;
		}else if (msgName.equals(FIND_FEEDER_CHAINS_FOR_SPECIFIED)) {
			List<Identifier> targets = (List<Identifier>)msg.getField(TARGET_ACTS_PARAM);
			// A missing flag defaults to false, so no "causal chain" property is written.
			boolean markFeederAsCausal = msg.getBooleanField(MARK_AS_CAUSAL, false);
			
			responseDetails = findFeederChainsForTargets(targets, markFeederAsCausal);
			responseMessage = DONE_FIND_FEEDER_CHAINS_FOR_SPECIFIED;
			delayCycles = 5;
		} else if(msgName.equals(INSERT_BUFFERS)) {
			insertBuffers();
		} else if(msgName.equals(REMOVE_BUFFERS)) {
			removeBuffers();
		} else if(msgName.equals(SET_BUFFER_CALCULATOR)) {
			// The calculator object is stored in the shared utility and takes effect for every
			// analyzer.
			BufferLengthCalculator calc = (BufferLengthCalculator)msg.getField("bufferLengthCalculator");
			_analysisUtil.setBufferLengthCalculator(calc);
			_dispatcher.acceptMsg(new AuroraMessage(SET_BUFFER_CALCULATOR_COMPLETE));

		} else if(msgName.equals(SET_CRITICAL_CHAIN_PREFERENCE)) {
			String pref = (String)msg.getField("preference");
			_analysisUtil.setEdgeCostCalculator(pref);
			_dispatcher.acceptMsg(new AuroraMessage(SET_CRITICAL_CHAIN_PREFERENCE_COMPLETE));
		} else if(msgName.equals(INSERT_MILESTONE_BUFFER_MENU)) {
			insertMilestoneBufferMenu();
			
		} else if(msgName.equals(INSERT_MILESTONE_BUFFER)) {
			// The duration field must be present, because a null Double fails on unboxing to
			// double.
			double duration = (Double)msg.getField("duration");
			CriticalChainActivity predecessor = (CriticalChainActivity)msg.getField("predecessor");
			_bufferHelper.insertMilestoneBuffer(duration, predecessor);
			
		} else if (msgName.equals(UPDATE_NOW)) {
			ShaiCalendar requestedNow = (ShaiCalendar)msg.getField(REQUESTED_NOW_FIELD);
			// Boolean.TRUE.equals treats a missing or non-Boolean field as false.
			boolean userGenerated = Boolean.TRUE.equals(msg.getField(USER_GENERATED_FIELD));
			// updateEarliest runs only when the data model reports a changed now, but active
			// durations are refreshed on every UPDATE_NOW.
			boolean nowChanged = _dataModel.updateNow(requestedNow, userGenerated);			
			if (nowChanged) {
				updateEarliest();
			}
			
			updateActiveDurations();

		} else if (msgName.equals(RESET_ANALYSIS)) {
			reset();
		} else if (msgName.equals(FileManager.DATA_MODEL_CLEARED)) {
			resetCompletely();
		} else if(msgName.equals("GuiStartScheduling")) {
			_schedulingSucceeded = true;

			// Buffer metrics will not be displayed if scheduling failed. 
		} else if (msgName.equals("DoneSendingScheduleInfo") && msg.hasField("success")) {
			// Only reached when the message has a "success" field; its value is cast to Boolean
			// and unboxed.
			_schedulingSucceeded = (Boolean) msg.getField("success");
		}
		
		// Clear all elements restricting settings 
		clearElementsRestrictings();
		
		// Dispatch all the waiting edits
		dispatchAllEdits();
		
		// A null responseMessage means the branch sent its own replies or needs none.
		if (responseMessage != null) {
			
			AuroraMessage response = new AuroraMessage(responseMessage);
			if (responseDetails != null) {
				response.setField(RESPONSE_DETAILS, responseDetails);
				}
			
			
			// Delay the response message if the delayCycles is specified and is greater than 0
			if (delayCycles > 0) {
				// For example, DETERMINE_FEEDER_CHAINS sets delayCycles to 5, so the
				// DONE_FINDING_FEEDER_CHAINS reply is wrapped with that count.
				response = new DelayForNCyclesMessage(response, delayCycles);
			}
			_dispatcher.acceptMsg(response);
		}
		
		// Every message is reported as handled, whatever branch ran.
		return true;
	}
	
	/**
	 * In single-flow mode the result is a one-element list with the global analyzer. In multi-flow
	 * mode each given flow maps to a cached analyzer, created and stored on a miss. For flows [A,
	 * B] with only A cached, it returns [analyzerA, new analyzerB] and the cache then holds both.
	 * A duplicated flow id yields the same analyzer twice, and a null _givenFlows yields an empty
	 * list.
	 */
	protected List<CriticalChainAnalyzer> getAnalyzers() {
		
		List<CriticalChainAnalyzer> ret = new ArrayList<>();
		
		if(!_multiFlowCCPM) {
			ret.add(getGlobalAnalyzer());
		} else {
			if(_givenFlows != null) {
				for(Identifier flowId : _givenFlows) {
					CriticalChainAnalyzer analyzer = _analyzerMap.get(flowId);
					
					if(analyzer == null) {
						List<Identifier> flowsForAnalyzer = new ArrayList<>();
						flowsForAnalyzer.add(flowId);
						analyzer = createAnalyzer(flowsForAnalyzer);
						_analyzerMap.put(flowId, analyzer);
					}
					
					ret.add(analyzer);
				}
				
				return ret;
			}
		}
		
		return ret;
	}

	/**
	 * Each analyzer gets the shared domain model, configuration, dispatcher and utility plus both
	 * configuration flags; subclasses can override this to supply another analyzer type.
	 */
	protected CriticalChainAnalyzer createAnalyzer(List<Identifier> flowsForAnalyzer) {
		return new CriticalChainAnalyzer(_domainModel, _config, _dispatcher, _analysisUtil, 
										flowsForAnalyzer, _allowOverlap, _multiFlowCCPM);
	}

	/**
	 * Built on first use from the current _givenFlows and kept until resetCompletely clears it.
	 */
	private CriticalChainAnalyzer getGlobalAnalyzer() {
		if(_globalAnalyzer == null) {
			_globalAnalyzer = createAnalyzer(_givenFlows);
		}
		
		return _globalAnalyzer;
	}
	
	/** Clear all elements restricting settings  */
	private void clearElementsRestrictings() {
		
		// Runs before and after every message branch; in multi-flow mode it can create analyzers
		// for new flows as a side effect, and analyzers with a null activity collection are
		// skipped.
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			
			Collection<CriticalChainActivity> activities = analyzer.getDataModel().getAnalysisActivities();
			if (activities != null) {
				for (CriticalChainActivity activity : activities) {
					activity.clearElementsRestrictingStart();
					activity.clearElementsRestrictEnd();
					activity.clearStartRestrictions();
					activity.clearEndRestrictions();
				}
			}
		}
	}
	

	/**
	 * Dispatch all the waiting edits from all the activities in CC data model
	 */
	private void dispatchAllEdits() {
		
		// Pushes edits queued on activities during the branch to the dispatcher, one analyzer at a
		// time.
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.dispatchAllWaitingEdits();
		}
	}
	
	/**
	 * Only analyzers for the current flow set are reset; cached analyzers for other flows keep
	 * their state.
	 */
	protected void reset() {

		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.reset();
		}
	}

	/**
	 * Drops every analyzer, so the next message builds fresh ones; of the shared data model only
	 * the now time is cleared.
	 */
	protected void resetCompletely() {
		
		_givenFlows = null;
		_globalAnalyzer = null;
		_analyzerMap.clear();
		
		// Only the now time is cleared from the data model
		_dataModel.clearNow();
	}

	/**
	 * Each analyzer recomputes its scheduled activities before calculating, so the chain reflects
	 * the latest schedule; the per-analyzer results are merged into one composite.
	 */
	protected CompositeCriticalChainAnalysisResult calculateCriticalChain() {

		CompositeCriticalChainAnalysisResult result = new CompositeCriticalChainAnalysisResult();
		
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.recomputeAllScheduledActivities();
			CalculateCriticalChainAnalysisResult analysisResult = analyzer.calculateCriticalChain(true);
			result.addResult(analysisResult);
		}
		
		return result;
	}
	
	/**
	 * Same recompute-then-calculate order as calculateCriticalChain, with feeder chain results
	 * collected instead.
	 */
	protected CompositeCriticalChainAnalysisResult calculateFeederChains() {

		CompositeCriticalChainAnalysisResult result = new CompositeCriticalChainAnalysisResult();
		
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.recomputeAllScheduledActivities();
			CriticalChainAnalysisResult analysisResult = analyzer.calculateFeederChains(true);
			result.addResult(analysisResult);
		}
		
		return result;
	}
	
	/**
	 * Targets whose element is missing or has no "flow" property are skipped and get no map entry.
	 * Each remaining target narrows _givenFlows to its own flow so getAnalyzers picks that flow's
	 * analyzer in multi-flow mode. After return, _givenFlows still holds the last target's flow,
	 * so receiveMsg's clean-up in multi-flow mode runs against that analyzer only.
	 */
	protected Map<Identifier, List<Identifier>> findFeederChainsForTargets(List<Identifier> targets,
			boolean markFeederAsCausal) {

		Map<Identifier, List<Identifier>> feederChainMap = new HashMap<>();
		// For targets t1 and t2 in the same flow, the analyzer is recomputed for t1 and reused
		// unchanged for t2.
		Set<CriticalChainAnalyzer> alreadyInitialized = new HashSet<>();
		for (Identifier target : targets) {
			
			ModelElement act = _domainModel.getCoreElement(target);
			Identifier flowId = act == null? null : (Identifier)act.getPropertyValue("flow");
			if(flowId == null)
				continue;
			
			_givenFlows = Arrays.asList(new Identifier[] {flowId});
			List<CriticalChainAnalyzer> analyzers = getAnalyzers();
			// With a single flow in _givenFlows, getAnalyzers returns exactly one analyzer in
			// either mode.
			CriticalChainAnalyzer analyzer = analyzers.get(0);
			
			// Each analyzer is recomputed only once per request
			if(!alreadyInitialized.contains(analyzer)) {
				analyzer.recomputeAllScheduledActivities();
				alreadyInitialized.add(analyzer);
			}
			
			CriticalChainActivity actToAnalyze = analyzer.getDataModel().getAnalysisActivity(target);
			List<CriticalChainActivity> chain = analyzer.determineFeederChain(actToAnalyze, false, false, false);
		
			// The feeder chain is reduced to activity identifiers in the order
			// determineFeederChain returned them.
			List<Identifier> chainIds = chain.stream()
												.map(chainAct -> chainAct.getID())
												.collect(Collectors.toList());
				
			feederChainMap.put(target, chainIds);
			
			if (markFeederAsCausal) {
				// A new list copy is stored as the "causal chain" property, and the edit is
				// dispatched at once rather than waiting for dispatchAllEdits.
				actToAnalyze.setPropertyValue(new AttributeValue("causal chain",
						new ArrayList<Identifier>(chainIds)));
				actToAnalyze.dispatchWaitingEdits();
				}
		}
		
		return feederChainMap;
	}
	
	/**
	 * Buffers are inserted per analyzer after a recompute, and auto-arrange runs only if at least
	 * one analyzer inserted buffers. The reply is delayed 3 cycles, and a RequestReschedule in
	 * buffer scheduling mode follows with a 12-cycle delay even when nothing was inserted.
	 * INSERT_BUFFERS_COMPLETE is held back until DoneSendingScheduleInfo arrives.
	 */
	protected void insertBuffers() {

		boolean buffersInserted = false;
		
		CompositeCriticalChainAnalysisResult result = new CompositeCriticalChainAnalysisResult();
		
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.recomputeAllScheduledActivities();
			InsertBuffersResult detailedResult = analyzer.insertBuffers();
			result.addResult(detailedResult);
			if(detailedResult.isInsertedBuffers())
				buffersInserted = true;
		}

		// Auto-arrange is triggered before DONE_INSERTING_BUFFERS is sent
		if(buffersInserted)
			_analysisUtil.triggerAutoArrange();
		
		AuroraMessage doneInsertingMsg = new AuroraMessage(DONE_INSERTING_BUFFERS);
		doneInsertingMsg.setField(RESPONSE_DETAILS, result);
		
		DelayForNCyclesMessage delayedDoneMessage = new DelayForNCyclesMessage(doneInsertingMsg, 3);
		_dispatcher.acceptMsg(delayedDoneMessage);

		AuroraMessage rescheduleMessage = new AuroraMessage("RequestReschedule");
		rescheduleMessage.setField("mode", CriticalChainAnalyzer.BUFFER_SCHED_MODE);
		rescheduleMessage.setField("key", "ReLevelScheduleAction");
		rescheduleMessage.setField("suppress problem reports", Boolean.TRUE);
		_dispatcher.acceptMsg(new DelayForNCyclesMessage(rescheduleMessage, 12));
		
		DelayForMsgCondMessage delayMessage = new DelayForMsgCondMessage(_dispatcher, new AuroraMessage(INSERT_BUFFERS_COMPLETE),
                "DoneSendingScheduleInfo");
		_dispatcher.acceptDelayedMsg(delayMessage);		
	}

	/**
	 * Each analyzer's critical chain is reset after removal whether or not buffers were removed.
	 * If analyzers remove 0 and 2 buffers, a reschedule is requested with a 10-cycle delay and
	 * REMOVE_BUFFERS_COMPLETE waits for DoneSendingScheduleInfo. If nothing is removed, the
	 * completion is sent at once.
	 */
	protected void removeBuffers() {

		boolean shouldReschedule = false;
				
		CompositeCriticalChainAnalysisResult result = new CompositeCriticalChainAnalysisResult();
		
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.recomputeAllScheduledActivities();
			RemoveBuffersResult removalResult = analyzer.removeBuffers();
			result.addResult(removalResult);
			if(removalResult.getNumBuffersRemoved() > 0)
				shouldReschedule = true;
			analyzer.resetCriticalChain();
		}

		AuroraMessage removeComplete = new AuroraMessage(REMOVE_BUFFERS_COMPLETE);
		removeComplete.setField(RESPONSE_DETAILS, result);
		
		if(shouldReschedule) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("key", "UnscheduleScheduleAction");
			
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage("RequestReschedule", params), 10));
			DelayForMsgCondMessage delayMessage = new DelayForMsgCondMessage(_dispatcher, removeComplete,
					"DoneSendingScheduleInfo");
			_dispatcher.acceptDelayedMsg(delayMessage);
		} else {
			_dispatcher.acceptMsg(removeComplete);
		}
	}

	/**
	 * Runs each analyzer's pre-check, which receiveMsg calls only when scheduling succeeded.
	 */
	protected void initializeBufferIncursionCalculation() {

		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.bufferIncursionPreCheck();
		}
	}

	/**
	 * The flag controls the whole analysis: when false, only an empty result is sent. The elapsed
	 * time is printed in seconds, so 2,500,000,000 ns prints as 2.5.
	 */
	protected void completeBufferIncursionCalculations(boolean dispatchPriorityReportMsg) {
		
		long start = System.nanoTime();

		CompositeCriticalChainAnalysisResult result = new CompositeCriticalChainAnalysisResult();
				
		if(dispatchPriorityReportMsg) {
			// Logs are cleared before recomputing, so reports reflect only this run.
			_analysisUtil.clearAllLogs();

			for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
				result.addResult(analyzer.determineBufferIncursions());
			}

			// Priorities are determined once by the global analyzer after incursions are gathered
			// from every analyzer.
			getGlobalAnalyzer().determinePriorities();
			getGlobalAnalyzer().dispatchAllWaitingEdits();
		}
		
		AuroraMessage doneAnalyzing = new AuroraMessage(DONE_ANALYZING_BUFFER_INCURSIONS);
		doneAnalyzing.setField(RESPONSE_DETAILS, result);
		_dispatcher.acceptMsg(new DelayForNCyclesMessage(doneAnalyzing, 5));
		
		if(dispatchPriorityReportMsg) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("display", Boolean.FALSE);
			// The priority report request is sent with "display" set to false.
			_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage("ShowPriorityReport", params), 5));
		}
		
		long end = System.nanoTime();
		System.out.println("Full buffer incursion analysis took " + ((end - start)/1000000000.0));
	}
	
	/**
	 * The warning is shown when there are no analyzers or the utility has no logs to show;
	 * otherwise nothing is sent from here.
	 */
	protected void prepareCriticalChainCalculationReport(){
		List<CriticalChainAnalyzer> analyzers = getAnalyzers();
		boolean showNoDataWarning = true;
		if (!analyzers.isEmpty() && _analysisUtil.showLogs()) {
			showNoDataWarning = false;
		}
			
		if (showNoDataWarning) {
			Map<String, Object> showProps = new HashMap<String, Object>();
			showProps.put("message", "<html>No data available to analyze.<br>Please use Analyze Progress in the CCPM Execution menu first.</html>");
			AuroraMessage msg = new AuroraMessage("ShowMessage", showProps);
			MessagingFacade.coreDispatcher().acceptMsg(msg);
		}
	}
	
	/**
	 * Old incursion data is cleared first, then each analyzer prepares its part, and the show
	 * request goes out last through the core dispatcher. FailureMessage is set only when
	 * getAnalyzers is empty, which happens only in multi-flow mode with no given flows.
	 */
	protected void prepareBufferIncursionReport() {
		MessagingFacade.coreDispatcher().acceptMsg(
				new AuroraMessage("ClearBufferIncursionData"));
		Map<String, Object> showProps = new HashMap<String, Object>();
				
		List<CriticalChainAnalyzer> analyzers = getAnalyzers();
		if (!analyzers.isEmpty()) {
			for(CriticalChainAnalyzer analyzer : analyzers) {
				analyzer.prepareBufferIncursionReport();
			}
		} else{
			showProps.put("FailureMessage", "<html>No data available to analyze.<br>Please use Analyze Progress in the CCPM Execution menu first.</html>");
			}
			
		AuroraMessage msg = new AuroraMessage("ShowBufferIncursionReport", showProps);
		MessagingFacade.coreDispatcher().acceptMsg(msg);
	}

	/**
	 * Same clear, prepare, show order as the incursion report, but each analyzer prepares progress
	 * data and the show request is for the progress report.
	 */
	protected void prepareBufferProgressDisplay() {
		System.out.println("prepareBufferProgressDisplay");
		MessagingFacade.coreDispatcher().acceptMsg(
				new AuroraMessage("ClearBufferIncursionData"));
		Map<String, Object> showProps = new HashMap<String, Object>();
		
		List<CriticalChainAnalyzer> analyzers = getAnalyzers();
		if (!analyzers.isEmpty()) {
			for(CriticalChainAnalyzer analyzer : analyzers) {
				analyzer.prepareBufferProgressReport();
			}
		}else{
			showProps.put("FailureMessage", "<html>No data available to analyze.<br>Please use Analyze Progress in the CCPM Execution menu first.</html>");
		}
		
		AuroraMessage msg = new AuroraMessage("ShowBufferProgressReport", showProps);
		MessagingFacade.coreDispatcher().acceptMsg(msg);
	}
	
	/**
	 * The task priority display only needs job statuses set on each analyzer's activities.
	 */
	protected void prepareTaskPriorityReport() {
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			analyzer.setJobStatuses();
		}
	}
	
	/**
	 * The TreeSet with ActComparator merges the chains of all analyzers; activities the comparator
	 * ranks equal collapse into one, and the Vector keeps comparator order.
	 */
	protected void insertMilestoneBufferMenu() {
		
		SortedSet<CriticalChainActivity> criticalChainElements = new TreeSet<CriticalChainActivity>(new ActComparator());
		for (CriticalChainAnalyzer analyzer : getAnalyzers()) {
			criticalChainElements.addAll(analyzer.getCriticalChain());
		}
		
		
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("criticalChainActivities", new Vector<CriticalChainActivity>(criticalChainElements));
		
		AuroraMessage msg = new AuroraMessage(SHOW_MILESTONE_BUFFER_SETTINGS, data);
		MessagingFacade.coreDispatcher().acceptMsg(msg);
	}
	
	/** Does nothing by default. */
	protected void updateEarliest() {
	}
	
	/**
	 * True only when "actual start set" is Boolean TRUE; null or any other value gives false.
	 */
	protected boolean inWork(Activity activity) {
		return Boolean.TRUE.equals(activity.getPropertyValue("actual start set"));
	}

	/**
	 * Case-sensitive match on the "job status" string; a null status gives false.
	 */
	protected boolean isCanceled(Activity activity) {
		String status = (String)activity.getPropertyValue("job status");
		return "Canceled".equals(status);
	}
	
	/**
	 * Builds a single-slot GuiEditActivity edit for the activity's id, tagged with the critical
	 * chain edit context.
	 */
	private void changeActivityProperty(Activity act, String propName, Object newValue) {
		
		List<AttributeValue> changedList = new ArrayList<AttributeValue>();
		changedList.add(new AttributeValue(propName, newValue));
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(EditSchedulable.ID_PROP, act.getId());
		params.put(EditSchedulable.SLOTS_CHANGED_PROP, changedList);
		
		// The edit is made in the critical chain edit context
		params.put(EditSchedulable.EDIT_CONTEXT_PROP, "critical chain");
		_dispatcher.acceptMsg(new AuroraMessage("GuiEditActivity", params));
	}
	
	/**
	 * The current now from the data model is sent with the request through the core dispatcher.
	 */
	protected void updateActiveDurations() {
		
		Map<String, Object> attribs = new HashMap<String, Object>();
		attribs.put("now", _dataModel.getNow());
		
		AuroraMessage msg = new AuroraMessage("UpdateActiveDurations", attribs);
		MessagingFacade.coreDispatcher().acceptMsg(msg);			
	}
}
