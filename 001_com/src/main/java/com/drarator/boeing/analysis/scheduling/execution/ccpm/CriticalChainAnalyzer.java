/*
 * Runs critical chain (CCPM) analysis over a chosen set of flows. It picks the activities that
 * could control project completion, finds the critical chain as a minimum-cost path through them,
 * derives the feeder chains that join that chain, and inserts a project buffer and feeder buffers.
 * Later it measures how far work has eaten into each buffer and which upstream activity caused it.
 * Results are cached in analyzer fields and on the activities themselves, guarded by three flags:
 * chain found, feeders found and buffers inserted. Each step builds on the one before:
 * insertBuffers calls calculateFeederChains, which calls calculateCriticalChain, each reusing
 * cached work unless asked to redo; determineBufferIncursions reads the buffers and chain links
 * they leave, reset undoes all of it, and report data leaves as dispatched messages.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.element.AnalysisActivity;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.bufferlengthcalculation.BufferLengthCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActivityPriorityComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.FeederLengthComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.IncursionComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivityEquivalenceClass;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainEdge;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainFinNode;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainInitialNode;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.FeederChain;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.prioritizers.BoeingTaskPrioritizer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.prioritizers.TaskPrioritizer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.AnalyzeBufferIncursionResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CalculateCriticalChainAnalysisResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.CalculateFeedersAnalysisResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.InsertBuffersResult;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.results.RemoveBuffersResult;
import com.drarator.boeing.analysis.scheduling.nonexecution.AbstractCausalChainAnalyzer;
import com.drarator.boeing.model.elements.BoeingActivity;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.BufferIncursionDataPoint;
import com.drarator.boeing.ui.view.reports.BufferReportDialog;
import com.drarator.boeing.ui.view.reports.FeedingBufferReportDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Concrete causal chain analyzer whose data model is a CriticalChainDataModel and whose neighbor
 * finder is a CriticalChainAnalysisNeighborFinder; the constructor and createNeighborFinder set
 * these up, and the casts further down depend on them.
 */
public class CriticalChainAnalyzer extends AbstractCausalChainAnalyzer {

	/**
	 * Three-state chain membership flag on activities: UNKNOWN after setup or reset, FALSE for
	 * activities filtered out as possible criticals, TRUE for members of the computed critical
	 * chain.
	 */
	public enum TriBoolean {UNKNOWN, FALSE, TRUE}
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CriticalChainAnalyzer.class);
	
	public static final String CLEAR_BUFFER_INCURSION_DATA = "ClearBufferIncursionData";
	
	/**
	 * Message name used by prepareBufferIncursionReport to publish its rows;
	 * SEND_BUFFER_PROGRESS_DATA plays the same role for the progress report.
	 */
	public static final String SEND_BUFFER_INCURSION_DATA = "SendBufferIncursionData";
	public static final String SHOW_BUFFER_INCURSION_REPORT = "ShowBufferIncursionReport";
	
	public static final String SEND_BUFFER_PROGRESS_DATA = "SendBufferProgressData";
	public static final String SHOW_BUFFER_PROGRESS_REPORT = "ShowBufferProgressReport";
	
	public static final String SHOW_PRIORITIY_REPORT = "ShowPriorityReport";
	public static final String SHOW_CONSUMPTION_REPORT = "ShowConsumptionReport";
	
	/**
	 * Static and mutable, so it is shared by every analyzer instance; determineBufferIncursions
	 * sets it to true on each run.
	 */
	public static boolean CHANGE_PROPERTIES_LOCALLY = true;
	public static boolean CHECK_CONSTRAINT_ACCURACY = true;
	
	public static boolean USE_SORTED_SET_FOR_PR = false;
	public static final boolean SENTINEL_PR_FOR_SUCC_COMPLETE = false;
	
	public static final boolean USE_COMPOSITE_CALC = false;
	
	public static final boolean DEBUG = false;
	
	/**
	 * Passed to the signed millisecond difference when the chain report measures gaps between
	 * consecutive chain members.
	 */
	protected static boolean IGNORE_DST = false;
	protected static boolean ERROR_CHECKS = false;
	
	protected static int VISITATION_THRESHHOLD = 500;
	
	public static final Integer BUFFER_SCHED_MODE = 2;
	
	/**
	 * When true, calculateCriticalChain clears latest possible starts and the previous chain
	 * before recomputing, so stale chain flags and links don't carry into a new result.
	 */
	private static final boolean ALWAYS_RESET_BEFORE_CALC = true;
	
	/**
	 * Second argument to the util's showLog calls, deciding whether the CCPM calculation log is
	 * shown after an incursion run.
	 */
	protected boolean _showCcpmCalculationsAfterAnalyzeProgress = false;
	
	protected boolean _multiFlowCCPM;
	/**
	 * Fixed at construction and handed to the neighbor finder built in createNeighborFinder.
	 */
	protected final boolean _allowOverlap;
	/**
	 * These three flags gate recomputation: each public calculation step reruns only when its flag
	 * is false or a redo is requested, and the reset and remove methods turn them back off.
	 */
	protected boolean _buffersInserted = false;
	protected boolean _criticalChainFound = false;
	protected boolean _feederChainsFound = false;
	
	/**
	 * Flows under analysis; an entry is null when the data model has no flow for an ID, and every
	 * loop over the list skips those entries.
	 */
	protected List<AnalysisFlow> _analysisSet;
	/**
	 * Filled lazily from the data model for the analysis set; recomputeAllScheduledActivities
	 * replaces it and drops the buffer list derived from it.
	 */
	protected Set<CriticalChainActivity> _allScheduledActivities;
	protected List<CriticalChainActivity> _bufferList;
	/**
	 * Ordered by ActComparator; an empty set means not yet computed, and getPossibleCriticals
	 * refills it on demand.
	 */
	protected SortedSet<CriticalChainActivity> _possibleCriticals;
	/**
	 * Final, and only ever cleared or refilled, never replaced, so references to it stay live;
	 * ordered by ActComparator, so last() is the chain's final member.
	 */
	protected final SortedSet<CriticalChainActivity> _criticalChain;
	
	/**
	 * Null means not yet built; getFeederChains then rebuilds it from the feeder links stored on
	 * chain members.
	 */
	protected List<FeederChain> _feederChains;
	
	protected BufferHelper _bufferHelper;
	/**
	 * The flow with the smallest ID value in the analysis set; it holds the remaining critical
	 * chain percentage and the list of buffer incursion history points.
	 */
	protected AnalysisFlow _bufferIncursionFlow;
	
	/**
	 * Shared between the task prioritizer and calculateLongestPredChainLengths.
	 */
	protected final CriticalChainGraphWalk _graphWalk;
	
	private final TaskPrioritizer _prioritizer;

	
	/**
	 * Order matters here. The data model gets its back-reference to this analyzer before anything
	 * reads it, and the buffer helper is built from that model. The prioritizer is then created
	 * from the neighbor finder set up by the superclass, cast to the critical chain finder. A null
	 * flowIDs list leaves the analysis set unset until setAnalysisSet is called.
	 */
	public CriticalChainAnalyzer(SchedulingDomainModel domainModel, ConfigObject config, Dispatcher dispatcher, 
								 CriticalChainUtil analysisUtil, List<Identifier> flowIDs, 
								 boolean allowOverlap, boolean multiFlowCCPM) {
		
		super(new CriticalChainDataModel(domainModel, dispatcher), analysisUtil, dispatcher);
		getDataModel().setAnalyzer(this);
		
		_allowOverlap = allowOverlap;
		_multiFlowCCPM = multiFlowCCPM;
		
		_possibleCriticals = new TreeSet<CriticalChainActivity>(new ActComparator());
		_criticalChain = new TreeSet<CriticalChainActivity>(new ActComparator());
		
		_bufferHelper = new BufferHelper(dispatcher, getDataModel(), _analysisUtil);
		_graphWalk = new CriticalChainGraphWalk();
		
		_prioritizer = createTaskPrioritizer(domainModel, config, _analysisUtil, (CriticalChainAnalysisNeighborFinder)_neighborUtil, _graphWalk, _multiFlowCCPM);		

		if (flowIDs != null) {
			setAnalysisSet(flowIDs);
		}
		
	}
	
	/**
	 * Overridable factory; the default builds the standard prioritizer from the util, the neighbor
	 * finder and the shared graph walk, and honours the multi-flow setting.
	 */
	protected TaskPrioritizer createTaskPrioritizer(final SchedulingDomainModel domainModel, final ConfigObject config, final CriticalChainUtil analysisUtil, final CriticalChainAnalysisNeighborFinder neighborUtil, final CriticalChainGraphWalk graphWalk, boolean multiFlowCCPM) {
		return new BoeingTaskPrioritizer(analysisUtil, neighborUtil, graphWalk, multiFlowCCPM);
	}
	
	@Override
	protected AnalysisNeighborFinder<CriticalChainActivity> createNeighborFinder() {
		// Builds the finder with the overlap setting; getPreds and the predecessor-map builds
		// below all go through it.
		return new CriticalChainAnalysisNeighborFinder(_allowOverlap);
	}
	
	public boolean isMultiFlowCCPM() {
		return _multiFlowCCPM;
	}
	
	public List<AnalysisFlow> getAnalysisSet() {
		return _analysisSet;
	}
	
	/**
	 * Rebuilds the flow list and then reads state back from the model rather than from earlier
	 * calls. Buffers count as inserted if any activity in the flows is flagged as a buffer, the
	 * chain counts as found if any job is flagged active critical, and feeder chains count as
	 * found exactly when buffers do. The incursion flow is the non-null flow with the lowest ID:
	 * with flow IDs 7, 3 and 5 it picks flow 3, and with only null flows it stays null.
	 */
	public void setAnalysisSet(List<Identifier> flows) {
		
		_analysisSet = new ArrayList<AnalysisFlow>();
		for (Identifier id : flows) {
			_analysisSet.add(getDataModel().getAnalysisFlow(id));			
		}
		
		initBuffersInserted();
		initCriticalChainFound();
		
		_feederChainsFound = _buffersInserted;
		
		AnalysisFlow first = null;
		for (AnalysisFlow flow : _analysisSet) {
			if (flow == null) {
				continue;
			}
			if (first == null || first.getID().getValue() > flow.getID().getValue()) {
				first = flow;
			}
		}
		_bufferIncursionFlow = first;
	}
	
	/**
	 * Stops at the first activity element whose buffer flag is TRUE; a null flag counts as not a
	 * buffer.
	 */
	protected void initBuffersInserted() {
		_buffersInserted = false;
		for (AnalysisFlow flow : _analysisSet) {
			if (flow == null) {
				continue;
			}
			List<Identifier> actIDs = flow.getActivities();
			if (actIDs == null) {
				continue;
			}
			for (Identifier actID : actIDs) {
				ModelElement activity = getDataModel().getModelElement(actID);
				if (activity instanceof BoeingActivity) {
					Boolean isBuffer = ((BoeingActivity)activity).getIsBufferElement();
					if (Boolean.TRUE.equals(isBuffer)) {
						_buffersInserted = true;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The break ends only the scan of the current flow; later flows are still scanned, but they
	 * can't change a flag that is already true.
	 */
	protected void initCriticalChainFound() {
		_criticalChainFound = false;
		for (AnalysisFlow flow : _analysisSet) {
			if (flow == null) {
				continue;
			}
			List<Identifier> actIDs = flow.getActivities();
			if (actIDs == null) {
				continue;
			}
			for (Identifier actID : actIDs) {
				ModelElement activity = getDataModel().getModelElement(actID);
				if (activity instanceof BoeingJob) {
					Boolean activeCritChain = ((BoeingJob)activity).getActiveCriticalChain();
					if (Boolean.TRUE.equals(activeCritChain)) {
						_criticalChainFound = true;
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Cached until recomputeAllScheduledActivities clears it, so buffers inserted or removed
	 * afterwards show up only once the scheduled set is recomputed.
	 */
	protected List<CriticalChainActivity> getBufferList() {
		if (_bufferList == null) {
			_bufferList = _analysisUtil.getBuffers(getAllScheduledActivities());
		}
		return _bufferList;
	}
	
	@Override
	public Set<CriticalChainActivity> getChainCandidates() {
		return getPossibleCriticals();
	}
	
	/**
	 * Computes on first use: it filters possible criticals, then wires resource-restriction back
	 * pointers and equivalence classes for every scheduled activity. If filtering yields nothing,
	 * every scheduled activity becomes a candidate, so the chain search still has nodes to work
	 * with.
	 */
	public SortedSet<CriticalChainActivity> getPossibleCriticals() {
		if (_possibleCriticals.isEmpty()) {
			initPossibleCriticals(getAllScheduledActivities());	
			setupResourceRestrictionBackPointers(getAllScheduledActivities());
		}
		if (_possibleCriticals == null || _possibleCriticals.size() == 0) {
			System.out.println("WARNING: no possible criticals found; model may be conflicted. Setting possible criticals to all tasks");
			_possibleCriticals = new TreeSet<CriticalChainActivity>(new ActComparator());
			_possibleCriticals.addAll(getAllScheduledActivities());
		}
		return _possibleCriticals;
	}
	
	/**
	 * Returns false when there is nothing to check or nothing qualifies. Valid leaving edges are
	 * cleared on every activity first, so getCriticalChainInitialNode rebuilds them from scratch.
	 */
	protected boolean initPossibleCriticals(Set<CriticalChainActivity> actsToCheck) {
		_possibleCriticals.clear();
		if (actsToCheck == null || actsToCheck.isEmpty()) {
			System.out.println("ERROR: Could not determine possible critical chain members; No scheduled activities");
			return false;
		}
		for (CriticalChainActivity act : actsToCheck) {
			act.setValidLeavingEdges(null);
			if (_analysisUtil.isPossibileCritical(act)) {
				_possibleCriticals.add(act);
			}
			else { // Activity cannot control completion of the project
				act.setIsOnActiveCriticalChain(TriBoolean.FALSE);
			}
		}		
		if (_possibleCriticals.isEmpty()) {
			System.out.println("ERROR: Did not find any possible criticals");
			return false;
		}
		return true;
	}
	
	/**
	 * Turns each activity's lists of competitors restricting its start and its end into reverse
	 * links on those competitors. It also resets chain membership, latest start, chain successors
	 * and chain feeders. Activities joined by EQ constraints are gathered into one equivalence
	 * class: a class is created only for an activity that has EQ constraints and no class yet, and
	 * each constrained partner is added to it. With no EQ constraints the inner loop doesn't run,
	 * so a null class is never touched.
	 */
	protected void setupResourceRestrictionBackPointers(Set<CriticalChainActivity> allActivities) {		
		for (CriticalChainActivity act : allActivities) {
			act.setIsOnActiveCriticalChain(TriBoolean.UNKNOWN);
			act.setLatestPossibleStart(null);
			act.clearChainSuccessors();
			act.clearChainFeeders();
			List<CriticalChainActivity> restricters = act.getResourceCompetitorsRestrictingStart();
			for (CriticalChainActivity restricter : restricters) {
				restricter.addStartRestriction(act);
			}
			restricters = act.getResourceCompetitorsRestrictingEnd();
			for (CriticalChainActivity restricter : restricters) {
				restricter.addEndRestriction(act);
			}
			List<AnalysisConstraint<CriticalChainActivity>> eqs = act.getEQConstraints();			
			CriticalChainActivityEquivalenceClass eqClass = act.getEquivalenceClass();
			if (!eqs.isEmpty() && eqClass == null) {
				eqClass  = new CriticalChainActivityEquivalenceClass(this);
				eqClass.addMember(act);
			}
			for (AnalysisConstraint<CriticalChainActivity> c : eqs) {
				CriticalChainActivity other = c.getConstrainedElement(act);
				eqClass.addMember(other);
			}
		}
	}
		
	/**
	 * Rebuilt from the activity flags whenever it is empty, so the chain can be recovered from
	 * activities already marked as on the chain.
	 */
	protected SortedSet<CriticalChainActivity> getCriticalChain() {
		if (_criticalChain.isEmpty()) {
			for (CriticalChainActivity act : getAllScheduledActivities()) {
				if (act.isOnActiveCriticalChain()) {
					_criticalChain.add(act);
				}
			}
		}
		return _criticalChain;
	}
	
	/**
	 * Reads the field directly rather than through the lazy getter, so the chain must already be
	 * filled. Members are ordered by start date with ID as a tie-breaker; two members starting on
	 * the same day come out in ID order.
	 */
	public List<Identifier> getCriticalChainIds() {
		List<CriticalChainActivity> sortedCriticalChain = new ArrayList<>(_criticalChain);
		Collections.sort(sortedCriticalChain, new Comparator<CriticalChainActivity>() {
			@Override
			public int compare(CriticalChainActivity o1, CriticalChainActivity o2) {
				ShaiCalendar start1 = o1.getStartDate();
				ShaiCalendar start2 = o2.getStartDate();
				int startCmp = start1.compareTo(start2);
				if (startCmp != 0) {
					return startCmp;
				}
				return o1.getID().compareTo(o2.getID());
			}
		});
		List<Identifier> critChainIds = sortedCriticalChain.stream().map(a -> a.getID()).collect(Collectors.toList());
		return critChainIds;
	}
	
	/**
	 * Creates one feeder chain for each feeder link recorded on a chain member, and points each
	 * feeder back at its chain.
	 */
	protected List<FeederChain> getFeederChains() {
		if (_feederChains == null) {
			_feederChains = new ArrayList<FeederChain>();
			for (CriticalChainActivity act : getCriticalChain()) {
				for (CriticalChainActivity feederAct : act.getChainFeeders()) {
					FeederChain feederChain = new FeederChain(feederAct, act);
					_feederChains.add(feederChain);
					feederAct.setFeederChain(feederChain);
				}
			}
		}
		return _feederChains;
	}
	
	public Set<CriticalChainActivity> getAllScheduledActivities() {
		if (_allScheduledActivities == null) {
			recomputeAllScheduledActivities();
		}
		return _allScheduledActivities;
	}
	
	/**
	 * Also drops the cached buffer list, which is derived from this set.
	 */
	public void recomputeAllScheduledActivities() {
		_allScheduledActivities = getDataModel().getScheduledActivities(_analysisSet);
		_bufferList = null;
	}
	
	/**
	 * Recomputes the scheduled set first so that buffer removal and the resets see current
	 * activities. It then undoes buffers, feeder chains, the critical chain, latest starts and
	 * incursion properties, in that order. The completion message is queued with a five-cycle
	 * delay rather than sent at once.
	 */
	public void reset() {
		
		recomputeAllScheduledActivities();
		
		removeBuffers();
		resetFeederChains();
		resetCriticalChain();
		resetLatestPossibleStarts();		
		resetBufferIncursionInfo();
		
		_dispatcher.acceptMsg(new DelayForNCyclesMessage(new AuroraMessage("DoneResettingCcpmAnalysis"), 5));
	}
	
	/**
	 * Nulls the per-activity contribution and incursion properties written during incursion
	 * analysis.
	 */
	private void resetBufferIncursionInfo() {
		for (CriticalChainActivity act : getAllScheduledActivities()) {
			act.setPropertyValue(new AttributeValue("buffer contributions", null));
			act.setPropertyValue(new AttributeValue("buffer incursion info", null));
		}
	}
	
	/**
	 * Does nothing unless a chain has been found. Buffers and feeder chains are removed first so
	 * they don't point at a chain that no longer exists. Clearing possible criticals makes
	 * getPossibleCriticals rebuild them on the next call.
	 */
	protected void resetCriticalChain() {
		if (_criticalChainFound) {
			removeBuffers();
			resetFeederChains();
			for (CriticalChainActivity act : getAllScheduledActivities()) {
				act.setIsOnActiveCriticalChain(TriBoolean.UNKNOWN);
				act.clearChainSuccessors();
				act.setChainPredecessor(null);
			}
			_criticalChainFound = false;
			_criticalChain.clear();
			_possibleCriticals.clear();
		}
	}
	
	/**
	 * Runs only when feeder chains were found. For each feeder chain it unlinks every member from
	 * its chain predecessor in both directions and clears the feeder's chain reference; then it
	 * clears chain feeders on all activities.
	 */
	protected void resetFeederChains() {
		if (_feederChainsFound) {
			for (FeederChain fc : getFeederChains()) {
				for (CriticalChainActivity act : fc) {
					CriticalChainActivity pred = act.getChainPredecessor();
					if (pred != null) {
						pred.removeChainSuccessor(act);
					}
					act.setChainPredecessor(null); // Probably not needed
				}
				fc.getFeeder().setFeederChain(null);
			}
			for (CriticalChainActivity act : getAllScheduledActivities()) {
				act.clearChainFeeders();
			}
			_feederChainsFound = false;
		}
	}
	
	protected void resetLatestPossibleStarts() {
		for (CriticalChainActivity act : getAllScheduledActivities()) {
			act.setLatestPossibleStart(null);
		}
	}
	
	/**
	 * Counts each buffer element removed through the helper. When buffers aren't flagged as
	 * inserted, nothing is scanned and the result reports zero removals.
	 */
	public RemoveBuffersResult removeBuffers() {
		RemoveBuffersResult result = new RemoveBuffersResult(this);
		if (_buffersInserted) {
			for (CriticalChainActivity activity : getAllScheduledActivities()) {
				if (activity.isBufferElement()) {
					_bufferHelper.removeBuffer(activity);
					result.incrementBuffersRemoved();
				}
			}
			_buffersInserted = false;
		}
		return result;
	}
	
	@Override
	public boolean allowOverlap() { return _allowOverlap; }

	/**
	 * With redo false and a chain already found, it only refreshes the cached chain and marks the
	 * result as cached. Otherwise it resets, refilters possible criticals and runs the path
	 * search. The found flag is set even when the search returned early without building a chain.
	 */
	public CalculateCriticalChainAnalysisResult calculateCriticalChain(boolean redo) {
		CalculateCriticalChainAnalysisResult result = new CalculateCriticalChainAnalysisResult(this);
		if (redo || !_criticalChainFound) {
			if(ALWAYS_RESET_BEFORE_CALC){
				resetLatestPossibleStarts();
				resetCriticalChain();
			}
			determinePossCriticals();
			System.out.println("Determining critical chain.");
			determineCriticalChain();
			_criticalChainFound = true;
			reportCriticalChainMembers();
			result.setCriticalChain(getCriticalChainIds());
		} else {
			getCriticalChain();
			result.setCachedComputation(true);
			result.setCriticalChain(getCriticalChainIds());
		}
		return result;
	}
	
	/**
	 * Fills the scheduled-activity cache and then the possible-critical cache, which depends on
	 * it.
	 */
	public void determinePossCriticals() {
		getAllScheduledActivities();		
		getPossibleCriticals();
	}
	
	/**
	 * Builds a dummy start node linked to the earliest candidates, runs a minimum-cost path search
	 * over the possible criticals, and reads the chain back from the cheapest end activity. The
	 * edge cost calculator is initialized with this analyzer before any edge cost is needed.
	 */
	protected void determineCriticalChain(){
		_analysisUtil.getEdgeCostCalculator().initialize(this);
		CriticalChainInitialNode startNode = getCriticalChainInitialNode();
		if (startNode == null) {
			return;
		}
		
		DijkstraMinPath dijkstra = new DijkstraMinPath();
		CriticalChainFinNode finNode = dijkstra.computePaths(startNode, getPossibleCriticals());
		
		// Scan the end-point elements and make sure that they all have the same finish date.
    	ShaiCalendar end = finNode.getChainFinishDate();   // Latest possible end for all non-overlapping chain members
    	Collection<CriticalChainActivity> endActivities = finNode.getEdgeActs();
    	
    	// End activities that don't finish exactly at the chain finish date are dropped from the
    	// end set, so the chain must end at the overall finish.
    	Iterator<CriticalChainActivity> endIt = endActivities.iterator();
    	while (endIt.hasNext()) {
    		CriticalChainActivity curr = endIt.next();
    		if (!end.equals(curr.getEndDate())) {
    			System.out.println(String.format("Not including false end activity '%s'; end = %s", curr.getName(), curr.getEndDate()));
    			endIt.remove();
    		}
    	}
    	
		if (endActivities == null || endActivities.isEmpty()) {
			System.out.println("ERROR: no end activities found; could not compute critical chain");
			return;
		}
    	
    	// Unpick dummy start node from first real chain members
    	for (CriticalChainEdge succ : startNode.getLeavingEdges(AnalysisConstraint.DirectionT.FORWARDS)) {
    		// Clearing the previous pointer on the dummy's direct successors makes the path walk
    		// below stop at the first real activity instead of returning the dummy.
    		succ.getDestinationNode().setPrevious(null);
    	}
    	
		// Among the remaining end activities, the one ranked first by the search's cost comparator
		// becomes the chain end, and the path is read back from it toward the source.
		CriticalChainActivity endNode = _analysisUtil.getMinFromColl(endActivities, dijkstra.createCostComparator());
    	List<CriticalChainActivity> minPath = dijkstra.getPathToSourceFrom(endNode);
    	
    	_criticalChain.clear();
    	CriticalChainActivity prev = null;
    	// Completed or canceled activities are left out, and their live neighbours are linked to
    	// each other directly. For a path A (done), B, C (done), D, the chain is B then D, with B
    	// linked to D.
    	for (CriticalChainActivity curr : minPath) {
			String status = curr.getStatus();
			if (status == null) {
				status = "not set";
			}
			if (curr.isCompleteOrCanceled()) {
				continue;
			}
			if (prev != null) {
				prev.addChainSuccessor(curr);
				curr.setChainPredecessor(prev);
			}			
			curr.setIsOnActiveCriticalChain(TriBoolean.TRUE);
			_criticalChain.add(curr);
			prev = curr;
		}
	}
	
	/**
	 * Scans the possible criticals for the earliest start and latest end, and records each one's
	 * forward successors as valid edges in both directions. After computing longest predecessor
	 * chain lengths, it adds inferred edges across schedule gaps. In start order, each activity
	 * that neither ends at the overall latest end nor has zero length looks for possible next
	 * activities among those after it. In end order, each activity not starting at the earliest
	 * start looks for possible previous ones. Activities starting at the earliest start become the
	 * dummy start node's successors. Returns null when there are no candidates.
	 */
	protected CriticalChainInitialNode getCriticalChainInitialNode() {
		List<CriticalChainActivity> possCrits = new ArrayList<CriticalChainActivity>(getPossibleCriticals());
		int numPossCrits = possCrits.size();
		
		ShaiCalendar earliestStart = null;  // Earliest possible start for all non-overlapping chain members
		ShaiCalendar latestEnd = null;  // Latest possible end for all non-overlapping chain members
    	for (CriticalChainActivity act : possCrits) {
    		ShaiCalendar startTime = act.getStartDate();
    		if (earliestStart == null || startTime.before(earliestStart)) {
    			earliestStart = startTime;
    		}
    		ShaiCalendar endTime = act.getEndDate();
    		if (latestEnd == null || endTime.after(latestEnd)) {
    			latestEnd = endTime;
			}
    		
    		// Record all valid edges
    		Set<CriticalChainActivity> leavingActs = act.getLeavingActs(AnalysisConstraint.DirectionT.FORWARDS, null);
    		act.setValidLeavingEdges(leavingActs);
			for (CriticalChainActivity succ : leavingActs) {
				succ.addValidEnteringEdge(act);
			}
    	}
		if (earliestStart == null) {
			System.out.println("ERROR: could not find a start for the critical chain");
			return null;
		}		
		
		// The lengths must exist before addPossNext and addPossPrev run, because both compare
		// them.
		calculateLongestPredChainLengths(getAllScheduledActivities());
		List<CriticalChainActivity> startActs = new LinkedList<CriticalChainActivity>();
		List<CriticalChainActivity> endActs = new LinkedList<CriticalChainActivity>();
		
		Collections.sort(possCrits, _analysisUtil.getStartComparator());
		for(int i=0; i<numPossCrits; i++) {
			CriticalChainActivity curr = possCrits.get(i);
			// Activities finishing at the overall latest end get no inferred successors.
			if (latestEnd.equals(curr.getEndDate())) {
				endActs.add(curr);
				continue;
			}
			
			// Ignore zero-length acts as predecessors
			if (curr.getDuration() == 0) {
				continue;
			}
			addPossNext(curr, possCrits.subList(i+1, numPossCrits));
		}	
		
		Collections.sort(possCrits, _analysisUtil.getEndComparator());
		for(int i=0; i<numPossCrits; i++) {
			CriticalChainActivity curr = possCrits.get(i);
			// Activities starting at the overall earliest start get no inferred predecessors; they
			// hang off the dummy start node instead.
			if (curr.getStartDate().equals(earliestStart)) {
				startActs.add(curr);
				continue;
			}
			addPossPrev(curr, possCrits.subList(i+1, numPossCrits));
		}		
		
		return new CriticalChainInitialNode(earliestStart, startActs, this);
	}
	
	/**
	 * Links act to candidates that fit inside the gap between its end and the earliest start of
	 * its real forward successors. A candidate must have non-zero length, start no earlier than
	 * the gap start, start before the gap end, end no later than the gap end, and not have a
	 * shorter predecessor chain than act. After the first link, the loop stops at the first
	 * candidate starting later than that link. Example: act ends on day 10 and its successor
	 * starts on day 20; candidates starting on day 12 and ending on days 15 and 18 are both
	 * linked, and one starting on day 14 stops the loop.
	 */
	protected void addPossNext(CriticalChainActivity act, List<CriticalChainActivity> possCrits) {		
		ShaiCalendar gapStart = act.getEndDate();
		ShaiCalendar gapEnd = _analysisUtil.getEarliestNextStart(act.getLeavingActs(AnalysisConstraint.DirectionT.FORWARDS, null));
		
		ShaiCalendar earliestConsideredStart = null;
		for (CriticalChainActivity candidate : possCrits) {
			if (candidate.getDuration() == 0) {
				continue;
			}
			ShaiCalendar candStart = candidate.getStartDate();
			ShaiCalendar candEnd = candidate.getEndDate();
			if (candStart == null || candEnd == null) {
				continue;
			}
			if (candStart.after(earliestConsideredStart)) {
				break;
			}
			if (!candStart.before(gapEnd)) {
				break;
			}
			if (candEnd.after(gapEnd)) {
				continue;
			}
			if (candStart.before(gapStart)) {
				continue;
			}
			
			// Ignore candidates that are running in parallel with a bigger chain
			if (act.getLongestPredChainLength() > candidate.getLongestPredChainLength()) {
				System.out.println(String.format("Skipping possible relationship between %s and %s", act.getIpNumber(), candidate.getIpNumber()));
				continue;
			}
			
			act.addValidLeavingEdge(candidate);
			candidate.addValidEnteringEdge(act);
			earliestConsideredStart = candStart;
		}
	}
	
	/**
	 * Mirror of addPossNext. The gap runs from the latest end among act's validated entering edges
	 * to act's start. A candidate qualifies when it ends after the gap start and no later than
	 * act's start, starts no earlier than the gap start, and has no longer predecessor chain than
	 * act. After the first link, the loop stops at a candidate that ends before that link's end,
	 * so only candidates sharing the latest linked end are linked.
	 */
	protected void addPossPrev(CriticalChainActivity act, List<CriticalChainActivity> possCrits) {		
		ShaiCalendar gapStart = _analysisUtil.getLatestPrevEnd(act.getValidatedEnteringEdges());
		ShaiCalendar gapEnd = act.getStartDate();
		
		ShaiCalendar latestConsideredEnd = null;
		for (CriticalChainActivity candidate : possCrits) {
			
			if (candidate.getDuration() == 0) {
				continue;
			}
			ShaiCalendar candStart = candidate.getStartDate();
			ShaiCalendar candEnd = candidate.getEndDate();
			if (candStart == null || candEnd == null) {
				continue;
			}
			if (candEnd.before(latestConsideredEnd))
				break;
			if (!candEnd.after(gapStart))
				break;
			if (candStart.before(gapStart))
				continue;
			if (candEnd.after(gapEnd))
				continue;
			
			// Ignore candidates that are running in parallel with a bigger chain
			if (candidate.getLongestPredChainLength() > act.getLongestPredChainLength()) {
				System.out.println(String.format("Skipping possible relationship between %s and %s", candidate.getIpNumber(), act.getIpNumber()));
				continue;
			}
			
			candidate.addValidLeavingEdge(act);
			act.addValidEnteringEdge(candidate);
			latestConsideredEnd = candEnd;
		}
	}
	
	/**
	 * Computes, for each activity, the number of edges on its longest predecessor path: 0 with no
	 * predecessors, otherwise one more than the largest predecessor value. Predecessors are direct
	 * relatives only, resource restrictions are excluded, gaps are crossed, and cross-flow links
	 * are refused in multi-flow mode. Example: A has no predecessors (0), B follows A (1), and C
	 * follows both A and B (2).
	 */
	protected void calculateLongestPredChainLengths(Set<CriticalChainActivity> activities) {
		
    	// Determine predecessors 
		Multimap<CriticalChainActivity, CriticalChainActivity> predMap = _neighborUtil.buildPredecessorMap(
				activities, 
				AnalysisNeighborFinder.ConcurrentInclusion.RELATIVES_ONLY, 
				AnalysisNeighborFinder.ResourceRestrictionInclusion.NONE, 
				AnalysisNeighborFinder.TemporalGapHandling.CONTINUE,
				_multiFlowCCPM ? AnalysisNeighborFinder.CrossFlowHandling.DISALLOW_CROSS_FLOW_LINKS : AnalysisNeighborFinder.CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
		
		// Build graph walk data structures
		SortedSet<CriticalChainActivity> openNodes = Sets.newTreeSet(new ActivityPriorityComparator());
		Multimap<CriticalChainActivity, CriticalChainActivity> succMap = HashMultimap.create();
		// The graph walk fills the open set and the successor map. A successor is queued only once
		// all of its predecessors have been walked, so each value is computed after every
		// predecessor value it reads.
		_graphWalk.prepareForGraphWalk(activities, predMap, openNodes, succMap);
		
		// Walk the graph
		while (!openNodes.isEmpty()) {
			CriticalChainActivity act = openNodes.first();
			openNodes.remove(act);
			act.incrementVisitCounter();
			
			// Determine longest path forwards
			int longestChainLength = 0;
			for (CriticalChainActivity pred : predMap.get(act)) {
				int lengthViaPred = pred.getLongestPredChainLength() + 1;
				longestChainLength = Math.max(longestChainLength, lengthViaPred);
			}
			
			act.setLongestPredChainLength(longestChainLength);
			
			// Add all nodes with no unvisited preds to open list
			for (CriticalChainActivity succ : succMap.get(act)) {
				if (_graphWalk.predsWalked(succ, predMap)) {
					openNodes.add(succ);
				}
			}
		}
	}
	
	/**
	 * Clears buffers and old feeder links, ensures a critical chain exists (reusing one already
	 * found), and fails the result when the found flag is not set after that step. With redo false
	 * and feeder chains already found, it only rebuilds the cached list.
	 */
	public CalculateFeedersAnalysisResult calculateFeederChains(boolean redo) {
		CalculateFeedersAnalysisResult result = new CalculateFeedersAnalysisResult(this);
		if (redo || !_feederChainsFound) {
			removeBuffers();
			resetFeederChains();
			CalculateCriticalChainAnalysisResult criticalChainResult = calculateCriticalChain(false);
			result.setCriticalChainResult(criticalChainResult);
			if (!_criticalChainFound) {  // Note that criticalChainResult may be "successful" via error condition
				result.setSuccessful(false);
				return result;
			}
			determineFeederChains();
			List<FeederChain> feederChains = getFeederChains();
			reportFeederChains(feederChains);
			result.setFeederDetails(feederChains);
			_feederChainsFound = true;
		} else {
			getFeederChains();
			result.setCachedComputation(true);
		}
		return result;
	}

	/**
	 * Walks chain members from last to first in ActComparator order. Each predecessor that is
	 * neither on the chain nor complete or canceled first gets its own longest feeder path marked,
	 * then becomes the feeder of a new chain. A predecessor can feed only one chain member: if it
	 * already has a feeder chain, the one whose fed member starts earlier wins and the other is
	 * dropped from the list. Example: P is first found feeding X, which starts on day 30, and
	 * later Y, which starts on day 12; since X starts later, P's chain to Y replaces the chain to
	 * X.
	 */
	protected void determineFeederChains() {
		List<CriticalChainActivity> reverseCriticalChain = new ArrayList<CriticalChainActivity>(getCriticalChain());
		Collections.reverse(reverseCriticalChain);
		_feederChains = new ArrayList<FeederChain>();
		for (CriticalChainActivity act : reverseCriticalChain) {			
			List<CriticalChainActivity> preds = getPreds(act);
			for (CriticalChainActivity pred : preds) {
				
				if (!pred.isOnActiveCriticalChain() && !pred.isCompleteOrCanceled()) {
										
					determineFeederChain(pred);
					
					FeederChain feederChain = new FeederChain(pred, act);
					_feederChains.add(feederChain);
					FeederChain existingFeederChain = pred.getFeederChain();
					if (existingFeederChain != null) {
						// A conflict! Take the one that feeds the critical chain earlier
						if (existingFeederChain.getFed().getStartDate().compareTo(act.getStartDate()) > 0) {
							_feederChains.remove(existingFeederChain);
							pred.setFeederChain(feederChain);
						}
						else {
							_feederChains.remove(feederChain);
						}
					}
					else {
						pred.setFeederChain(feederChain);
					}
				}
			}
		}
		// Links are written only after all conflicts are settled, so dropped chains leave no links
		// behind.
		recordFeederChainPredecessors(_feederChains);
	}
	
	/**
	 * For each chain, links the feeder and the fed member as chain feeder and chain successor. It
	 * then follows the feeder-predecessor pointers set by determineFeederChain, linking each step
	 * as chain predecessor and successor until a node has none.
	 */
	protected void recordFeederChainPredecessors(List<FeederChain> feederChains) {		
		for (FeederChain fc : feederChains) {
			CriticalChainActivity node = fc.getFeeder();
			CriticalChainActivity criticalChainNode = fc.getFed();
			criticalChainNode.addChainFeeder(node);
			node.addChainSuccessor(criticalChainNode);
			for (CriticalChainActivity pred = node.getFeederPredecessor(); pred != null; pred = node.getFeederPredecessor()) {
				node.setChainPredecessor(pred);
				pred.addChainSuccessor(node);
				node = pred;					
			}
		}
	}

	/**
	 * Existing buffers are removed first so new buffers don't stack on old ones. The inserted flag
	 * becomes true only when a project buffer ID comes back; feeder buffers alone don't count.
	 */
	public InsertBuffersResult insertBuffers() {
		InsertBuffersResult insertResult = new InsertBuffersResult(this);
		RemoveBuffersResult removalResult = removeBuffers();
		insertResult.setRemovalResult(removalResult);
		CalculateFeedersAnalysisResult feederResult = calculateFeederChains(false);
		insertResult.setFeederResult(feederResult);
		if (_feederChainsFound) {
			insertBuffers(insertResult, getFeederChains(), getCriticalChain());
			_buffersInserted = insertResult.getProjectBuffer() != null;
			insertResult.setInsertedBuffers(_buffersInserted);
		}
		return insertResult;
	}
	
	/**
	 * Needs a non-empty chain and a known schedule start. The project buffer follows the last
	 * chain member and is sized from the whole chain. Each feeder buffer sits between its feeder
	 * and its fed member, is sized from that feeder chain and named with both IP numbers, and is
	 * skipped when the two are tightly coupled.
	 */
	private void insertBuffers(InsertBuffersResult result, List<FeederChain> feederChains, SortedSet<CriticalChainActivity> criticalChain) {
		
		if (criticalChain.isEmpty()) { // Nothing to do
			return;
		}
		
		if (_analysisUtil.getScheduleStart(getAllScheduledActivities()) == null) {
			return;
		}
		
		BufferLengthCalculator calculator = _analysisUtil.getBufferLengthCalculator();
		
		// Insert the project buffer
		double ccBufLength = calculator.computeBufferLengthHours(criticalChain);
		String projBuffIp = _bufferHelper.insertBuffer("Project Buffer", "Proj_Buf", "", ccBufLength, criticalChain.last(), null, criticalChain);
		result.setProjectBuffer(projBuffIp);
		
		// Insert feeder buffers for each feeder chain IF Feeder and Predecessors are not tight sequences
		for (FeederChain fc : feederChains) {
			CriticalChainActivity feeder = fc.getFeeder();
			CriticalChainActivity fed = fc.getFed();
			
			if (hasTightRelationship(feeder, fed)) {
				continue;
			}
			
			String fbIp = _bufferHelper.insertBuffer("Feeder Buffer ", "FB", feeder.getIpNumber()+"-"+fed.getIpNumber(), calculator.computeBufferLengthHours(fc), feeder, fed, fc.getChain());
			result.addFeederBuffer(fbIp);
		}
	}

	// Checks to see if a pred/succ relationship is a tight sequence
	protected boolean hasTightRelationship(CriticalChainActivity pred, CriticalChainActivity succ) {
		
		//hard code for debug only
		if(succ.getID().getLongValue() == 1877){
			System.out.println("Check constraint setup");
		}

		
			// Searches the constraint IDs on succ for a temporal constraint that names pred on
			// either side and has either relation CC or qualifier EQ; either one counts as tight.
			// A missing constraint list, a missing pred ID or no match gives false, and constraint
			// IDs without a model element are skipped.
			List<Identifier> allConstraintsOnSucc = (List<Identifier>)succ.getPropertyValue("constraints");
			if (allConstraintsOnSucc == null) {
				return false;
			}
			
			Identifier predId = pred.getID();
			if (predId == null) {
				return false;
			}
			
			for (Identifier constraint : allConstraintsOnSucc) {
				ModelElement constraintEl = _dataModel.getModelElement(constraint);
				if (constraintEl == null) continue;
				
				Identifier first = (Identifier)constraintEl.getPropertyValue("first");
				Identifier second = (Identifier)constraintEl.getPropertyValue("second");
				
				if (predId.equals(first) || predId.equals(second)) {
					String type = (String)constraintEl.getPropertyValue("type");
					if ("temporalConstraintType".equals(type)) {
						String relation = (String)constraintEl.getPropertyValue("relation");
						if ("CC".equals(relation)) {
							return true;
						}
						String qualifier = (String)constraintEl.getPropertyValue("qualifier");
						if ("EQ".equals(qualifier)) {
							return true;
						}
					}
				}
			}
			
			return false;				
	}
	
	/**
	 * The defaults mark chain links and skip both chain members and complete or canceled
	 * activities.
	 */
	protected List<CriticalChainActivity> determineFeederChain(CriticalChainActivity head) {
		return determineFeederChain(head, true, true, true);
	}
	
	/**
	 * Finds the longest path of predecessors ending at head, measured as summed duration in
	 * milliseconds and stored per head on each activity. After collecting the predecessor tree,
	 * lengths propagate from each member to its predecessors in the member set's end-date order.
	 * Each predecessor keeps the successor that gives it the largest length. The member ranked
	 * first by FeederLengthComparator becomes the far end, and feeder successor pointers lead from
	 * it back toward head. Example: head is 5h, P before head is 3h (8h), and Q before P is 2h
	 * (10h); if Q is ranked first, the result is Q, P, and head itself is never included.
	 */
	protected List<CriticalChainActivity> determineFeederChain(CriticalChainActivity head, boolean markChainPredSucc, boolean skipActiveCC, boolean skipCompleteOrCanceled) {
		
		// Walk the tree of predecessors from given head, determine starting points
		Map<CriticalChainActivity, List<CriticalChainActivity>> predMap = new HashMap<CriticalChainActivity, List<CriticalChainActivity>>();
		Set<CriticalChainActivity> feederChainMembers = getFeederChainTree(predMap, head, skipActiveCC, skipCompleteOrCanceled);
		
		// Propagate feeder chain lengths to predecessors
		for (CriticalChainActivity node : feederChainMembers) {
			List<CriticalChainActivity> preds = predMap.get(node);
			for (CriticalChainActivity pred : preds) {
				
				boolean skip = false;
				if (skipActiveCC && pred.isOnActiveCriticalChain()) {
					skip = true;
				}
				if (skipCompleteOrCanceled && pred.isCompleteOrCanceled()) {
					skip = true;
				}
				if (skip) continue;
				
				long feederChainLength = node.getFeederChainLength(head) + pred.getDurationMillis();
				if (pred.getFeederChainLength(head) < feederChainLength) {
					
					pred.setFeederChainLength(head, feederChainLength);
					pred.setFeederSuccessor(node);	
					
					// Both messages are diagnostics only; they change no lengths or links.
					String errorDescription = "jobs";
					if (pred.getEndDate().equals(node.getEndDate())) {
						System.out.println("I think I have two milestones . . . \n");
						errorDescription = "milestones";
					}
					List<CriticalChainActivity> nodePreds = predMap.get(node);
					List<CriticalChainActivity> predPreds = predMap.get(pred);
					if ((nodePreds != null) && (predPreds != null) 
						&& nodePreds.contains(pred) && predPreds.contains(node)) {
						System.out.println("ERROR: " + errorDescription + " are co-referential " + "(" + node.getIpNumber() + "/" + pred.getIpNumber() + ")\n");							
					}
					
				}
			}
		}
		
		// Walk feeder successors from the selected last node back to head
		CriticalChainActivity lastNode = feederChainMembers.isEmpty() ? null : 
			_analysisUtil.getMinFromColl(feederChainMembers, new FeederLengthComparator(head));
		List<CriticalChainActivity> chain = new LinkedList<CriticalChainActivity>();	
		// Stops at head or at a node with no feeder successor. With marking on, each step also
		// records the chain successor and feeder predecessor links that
		// recordFeederChainPredecessors follows later.
		while (lastNode != null && lastNode != head) {
			chain.add(lastNode);
			CriticalChainActivity feederSuccessor = lastNode.getFeederSuccessor();
			if (feederSuccessor == null) {
				break;
			}
			if (markChainPredSucc) {
				lastNode.addChainSuccessor(feederSuccessor);
				feederSuccessor.setFeederPredecessor(lastNode);
			}
			lastNode = feederSuccessor;
		}
		
		return chain;
	}
	
	/**
	 * Breadth-first walk backward from head that collects members and fills predMap with each
	 * member's predecessors. Visit counters on all scheduled activities are reset first, so one
	 * counter check per node prevents revisits. When skipping is on, complete or canceled nodes
	 * are dropped without being expanded, and chain members are never queued when skipActiveCC is
	 * set. Head's own feeder length is seeded with its duration.
	 */
	public Set<CriticalChainActivity> getFeederChainTree(Map<CriticalChainActivity, List<CriticalChainActivity>> predMap, CriticalChainActivity head, boolean skipActiveCC, boolean skipCompleteOrCanceled) {
		// Maintain data structures for graph walk
		for (CriticalChainActivity act : getAllScheduledActivities()) {
			act.resetVisitCounter();
		}
		Set<CriticalChainActivity> feederChainMembers = new TreeSet<CriticalChainActivity>(_analysisUtil.getEndComparator());
		LinkedList<CriticalChainActivity> openNodes = new LinkedList<CriticalChainActivity>();
		head.setFeederChainLength(head, head.getDurationMillis());
		openNodes.add(head);
		while (!openNodes.isEmpty()) {
    		CriticalChainActivity node = openNodes.removeFirst();

    		if (node.getVisitCounter() == 0) {
    			
    			boolean skipAnalysis = skipCompleteOrCanceled && node.isCompleteOrCanceled();
    			if (skipAnalysis) {
    				continue;
    			}

    			feederChainMembers.add(node);
    			node.incrementVisitCounter();
    			List<CriticalChainActivity> preds = getPreds(node);
    			predMap.put(node, preds);
    			
    			for (CriticalChainActivity pred : preds) {
    				boolean skip = skipActiveCC && pred.isOnActiveCriticalChain();
    				if (!skip) {
    					openNodes.add(pred);
    				}
    			}
    		}
    	}
		return feederChainMembers;
	}

	////////////////////////// Incursion methods //////////////////////////
	
	public void bufferIncursionPreCheck() {
		if(!_buffersInserted) {
			LOGGER.warn("calculateBufferIncursions: Chain buffers have not been inserted.");
		}
	}
	
	/**
	 * Recomputes the scheduled set, then gathers each activity's predecessors along with the
	 * latest job end and the latest buffer end. The day difference between those two ends is the
	 * false slack removed from every forward-scheduled activity's slack when its latest start is
	 * computed. Per-activity incursion data is cleared and the impacts are set to the -1 marker
	 * before any buffer is processed.
	 */
	public AnalyzeBufferIncursionResult determineBufferIncursions() {
		
		AnalyzeBufferIncursionResult result = new AnalyzeBufferIncursionResult(this);
		
		recomputeAllScheduledActivities();
		CHANGE_PROPERTIES_LOCALLY = true;
		Set<CriticalChainActivity> scheduledActivities = getAllScheduledActivities();
		Map<CriticalChainActivity, List<CriticalChainActivity>> predMap = new HashMap<CriticalChainActivity, List<CriticalChainActivity>>();
		ShaiCalendar maxJob = null;
		ShaiCalendar maxBuffer = null;
		for (CriticalChainActivity act : scheduledActivities) {
			predMap.put(act, getPreds(act));
			ShaiCalendar endTime = act.getEndDate();
			if (act.isBufferElement()) {
				if (maxBuffer == null || endTime.after(maxBuffer)) {
					maxBuffer = endTime; 
				}
			}
			else {
				if (maxJob == null || (endTime != null && endTime.after(maxJob))) {
					maxJob = endTime; 
				}
			}
		}
		// Zero when the analysis set has no buffer, or no job with an end date.
		Double falseSlack = (maxJob == null || maxBuffer == null) ? 0.0d : maxJob.getDayDifference(maxBuffer);
		
		for (CriticalChainActivity act : scheduledActivities) {
			act.clearChainIncursionInfo();
			
			if (!act.isBufferElement()) {
				ShaiCalendar latestStart = getLatestStartTime(act, falseSlack);
				act.setLatestPossibleStart(latestStart);
				act.clearPenetratingChainMemberships();
	
				act.setPropertyValue("feeder buffer impact", -1.0, "Double");
				act.setPropertyValue("project buffer impact", -1.0, "Double");
				act.setMaxPredictedProjectIncursion(0.0);
				act.resetProjectedFeederIncursions();
			}
		}
		
		// reportBufferIncursions must run first, because it writes each buffer's incursion
		// percentage, which calculateIncursionInformation reads.
		List<CriticalChainActivity> buffers = getBufferList();		
		if (buffers != null) {
			reportBufferIncursions();
			for (CriticalChainActivity buffer : buffers) {
				calculateIncursionInformation(buffer, predMap);
			}
			// Slack on the project buffer's last chain activity; reportIncursions uses it to
			// decide how much of a feeder buffer overrun reaches the project.
			long minSlack = getProjectMinSlack();
			for (CriticalChainActivity act : scheduledActivities) {
				if (!act.isBufferElement() && !act.isCompleted()) {
					reportIncursions(act, minSlack);					
				}
			}
			prepareBufferIncursionReport();
			result.setBufferCount(buffers.size());
		}	
		else {
			result.setBufferCount(0);
		}
		
		setJobStatuses();
		
		return result;
	}	  
	  
	/**
	 * Only activities whose schedule method is forward schedule move; all others keep their start.
	 * Slack days minus false slack, floored at zero, advance the start. Example: 5 days of slack
	 * with 2 days of false slack gives start plus 3 days, while 1 day of slack leaves the start
	 * unchanged. With no slack value, the start is returned.
	 */
	public static ShaiCalendar getLatestStartTime(CriticalChainActivity activity, Double falseSlack) {
		// Latest start time shall be only for forward scheduled jobs
		ShaiCalendar start = activity.getStartDate();
		if ("forward schedule".equals(activity.getPropertyValue("schedule method"))) {
			Double daysSlack = activity.getSlackTimeDays();
			if (daysSlack == null) return start;
			daysSlack -= falseSlack;
			if (daysSlack < 0) {
				System.out.println("Should not have slack < 0; " + activity.getIpNumber());
				daysSlack = 0.0d;					
			}
			ShaiCalendar projectedLatest = start.getRelativeDay(daysSlack, true);
			return projectedLatest;
		}
		return start;
	}
	
	/**
	 * Converts the buffer's incursion percentage into milliseconds and collects the incomplete
	 * activities upstream of its last chain element. It gives each of them its share of the
	 * incursion and traces who caused it. It then finds the upstream path driving the buffer and
	 * projects how far that path will run into the buffer. Example: a 40h buffer at 25% incursion
	 * gives an incursion time of 10h.
	 */
	protected void calculateIncursionInformation(CriticalChainActivity buffer, Map<CriticalChainActivity, List<CriticalChainActivity>> predMap) {
		
		//////////////////////////////////////////////////////
		// Step 1: walk back from buffer to predecessor
		//////////////////////////////////////////////////////
		double bufferLength = buffer.getDurationMillis();
		Double incursionValue = (Double)buffer.getPropertyValue("incursion");
		double bufferIncursion = incursionValue == null ? 0.0d : incursionValue;
		long incursionTime = (long)((bufferIncursion / 100.0) * bufferLength);
		// A buffer without a chain predecessor falls back to the util's last original chain
		// element; when there is none, the buffer is skipped.
		CriticalChainActivity lastChainElement = buffer.getChainPredecessor();
		String buffername = buffer.getName();
		if (lastChainElement == null) {
			System.out.println("Accommodating old buffer " + buffername);
			 // In case the buffer was created in legacy fashion, do best effort
			lastChainElement = _analysisUtil.getLastOriginalChainElement(buffer);
			if (lastChainElement == null) {
				return;
			}
		}
		
		// Maintain data structures for graph walk
		for (CriticalChainActivity act : getAllScheduledActivities()) {
			act.resetVisitCounter();
		}
		Set<CriticalChainActivity> feederChainMembers = new TreeSet<CriticalChainActivity>(_analysisUtil.getEndComparator());
		LinkedList<CriticalChainActivity> openNodes = new LinkedList<CriticalChainActivity>();
		openNodes.add(lastChainElement);
		// Predecessor walk from the last chain element. Complete or canceled nodes aren't added as
		// members, but their predecessors are still explored.
		while (!openNodes.isEmpty()) {
    		CriticalChainActivity node = openNodes.removeFirst();

    		if (node == null) {
    			continue;
    		}
    		if (node.getVisitCounter() == 0) {

    			if (!node.isCompleteOrCanceled()) {
    				feederChainMembers.add(node);
    			}

    			node.incrementVisitCounter();
    			List<CriticalChainActivity> predecessors = predMap.get(node);
    			
    			if (predecessors == null) {
    				continue;
    			}
    			
    			for (CriticalChainActivity pred : predecessors) {
    				openNodes.add(pred);
    			}
    		}
    	}
		
		// Get remaining slack
		long minSlack = lastChainElement.getSlackTimeMillis();
		
		/////////////////////////////////////////////////
		// Step 2: Walk predecessors to determine buffer
		// responsibility and to find longest chain of
		// feeders and predecessors
		/////////////////////////////////////////////////
		lastChainElement.setFeederChainLength(buffer, lastChainElement.getDurationMillis());
		lastChainElement.setFeederSuccessor(buffer);
		for (CriticalChainActivity node : feederChainMembers) {
			// The percentage here is a fraction of buffer duration (0.25 for a quarter), not a
			// percent, and it stays 0 when the adjusted incursion is not positive.
			long incursion = getAdjustedBufferIncursion(node, incursionTime, minSlack);
			double incursionPercentage = 0.0d;
			if (incursion > 0) {
				double bufferDurationMilli = buffer.getDurationMillis();
				incursionPercentage = incursion / bufferDurationMilli;
			}
			
			node.setChainIncursion(buffer, incursion, incursionPercentage);
			buffer.setChainIncursion(node, incursion, incursionPercentage);
			// Finalized activities already have an incursion set by an earlier trace, so they
			// aren't traced again.
			if (!node.isFinalized()) {
				trySetMaxIncursionCulprit(node, buffer, incursion, incursionTime, incursionPercentage, minSlack, predMap);
			}
			
			List<CriticalChainActivity> preds = predMap.get(node);
			if (preds == null) {
				continue;
			}
			
			for (CriticalChainActivity pred : preds) {
				long feederChainLength = node.getFeederChainLength(buffer) + pred.getDurationMillis();
				if (pred.getFeederChainLength(buffer) < feederChainLength) {
					
					pred.setFeederChainLength(buffer, feederChainLength);
					pred.setFeederSuccessor(node);	
				}
			}
		}
		
		if (!feederChainMembers.isEmpty()) {
			List<Identifier> penetratingChainIDs = new ArrayList<Identifier>();
			List<CriticalChainActivity> penetratingChain = new ArrayList<CriticalChainActivity>();
			// The member ranked first by IncursionComparator is the hot potato. Following feeder
			// successors from it up to the buffer gives the penetrating chain, and its summed
			// duration is the remaining chain.
			CriticalChainActivity lastNode = _analysisUtil.getMinFromColl(feederChainMembers, new IncursionComparator(buffer));
			buffer.setHotPotato(lastNode);
			long remainingChain = 0L;
			while (lastNode != buffer && lastNode != null) {
				
				penetratingChain.add(lastNode);
   				penetratingChainIDs.add(lastNode.getID());
   				lastNode.addPenetratingChainMembership(buffer);
   				remainingChain += lastNode.getDurationMillis();
   				// Next node
   				lastNode = lastNode.getFeederSuccessor();
   			}
			buffer.setRemainingChain(remainingChain);
			buffer.setPenetratingChain(penetratingChainIDs);
			
			// Buffer length recalculated from the penetrating chain alone, converted from hours to
			// milliseconds (hours × 3,600,000).
			long projectedBufferLengthMillis = Math.round(_analysisUtil.getBufferLengthCalculator().computeBufferLengthHours(penetratingChain) * 60 * 60 * 1000);
			
			ShaiCalendar chainEnd = lastChainElement.getEndDate();
			ShaiCalendar bufStart = buffer.getStartDate();
			// The work time is treated as seconds and scaled to milliseconds; a negative value
			// signals failure, and the plain calendar difference is used instead.
			long workTimeAvailable = CoreFacade.getAuroraCalcSupport().getWorkTime(lastChainElement.getID(), bufStart, chainEnd);
			if (workTimeAvailable < 0) {
				System.out.println("Error getting work time from Aurora");
				workTimeAvailable = chainEnd.getMilliDifference(bufStart);
			}
			else {
				workTimeAvailable *= 1000L;
			}
			workTimeAvailable = Math.max(workTimeAvailable, 0); // No negative work times, please!!
			boolean projectBuffer = buffer.isProjectBuffer();
			
			double maxProjectedInc = Double.NEGATIVE_INFINITY;
			// Projected incursion is the current incursion plus the projected buffer length minus
			// the work time left between buffer start and chain end. Example: 6h of incursion, a
			// 12h projected buffer and 8h available give 10h, so on a 40h buffer the stored
			// maximum is 0.25. For a project buffer only penetrating-chain members get a
			// projection; all others are set to null.
			for (CriticalChainActivity act : feederChainMembers) {							
				if (projectBuffer && !penetratingChain.contains(act)) {
					act.setProjectedIncursionMillis(buffer, null);
				}
				else {
					long projectedInc = act.getChainIncursion(buffer) + projectedBufferLengthMillis - workTimeAvailable;
					act.setProjectedIncursionMillis(buffer, projectedInc);
					maxProjectedInc = Math.max(maxProjectedInc, projectedInc);
				}
			}
			// If no member got a projection, the stored value stays negative infinity.
			if (maxProjectedInc != Double.NEGATIVE_INFINITY) {
				maxProjectedInc /= buffer.getDurationMillis();
			}
			buffer.setPropertyValue("max pred incursion", maxProjectedInc, "Double");
		}
		else {
			buffer.setHotPotato(null);
			buffer.setRemainingChain(0L);
		}		
		
		// Send all edits
		for (CriticalChainActivity act : getAllScheduledActivities()) {
			act.sendChainIncursionEdits();
		}
		
	}
	
	/**
	 * An activity with more slack than the last chain element absorbs that extra slack before it
	 * incurs anything. Example: 10h of incursion time and 4h of extra slack give 6h. Less slack
	 * than the baseline counts as zero extra, so the result is the full 10h.
	 */
	protected long getAdjustedBufferIncursion(CriticalChainActivity activity, long incursionTime, long minSlack) {
		// Adjust incursion time to be symmetrical with buffer length
		long relativeSlack = activity.getSlackTimeMillis() - minSlack;
		if (relativeSlack < 0) {
			relativeSlack = 0L;
		}
		return incursionTime - relativeSlack;
	}
	
	/**
	 * Finalizes the activity with its incursion first, which keeps the recursion through
	 * predecessors from coming back to it. The part of its incursion not explained by its worst
	 * predecessor, in minutes and floored at zero, is its direct contribution. The largest direct
	 * contribution on the buffer becomes the driver property. Example: 5h of incursion with 3h
	 * from the worst predecessor gives 120 minutes.
	 */
	protected void trySetMaxIncursionCulprit(CriticalChainActivity activity, CriticalChainActivity buffer, long incursion, long incursionTime, double incursionPercent, long minSlack, Map<CriticalChainActivity, List<CriticalChainActivity>> predMap) {
		
		setFinalIncursion(activity, buffer, incursion, incursionPercent);
		
		long maxPredIncursion = getMaxHistPredIncursion(activity, buffer, incursion, incursionTime, incursionPercent, minSlack, predMap);
		double directCausalIncursion = _analysisUtil.convertMilliToMinutes(incursion - maxPredIncursion);
		directCausalIncursion = Math.max(0.0d, directCausalIncursion);
		Double maxDirectIncurToDate = (Double)buffer.getPropertyValue("max single incursion");
		if (maxDirectIncurToDate == null || directCausalIncursion > maxDirectIncurToDate) {
			buffer.setPropertyValue("max single incursion", directCausalIncursion, "MinuteDuration");
			buffer.setPropertyValue("buffer incursion driver", activity.getID(), "Activity");
		}
	}
	
	protected void setFinalIncursion(CriticalChainActivity activity, CriticalChainActivity buffer, long incursion, double incursionPercent) {
		activity.setChainIncursion(buffer, incursion, incursionPercent);
		activity.setIsFinalized(true);		
	} 
	
	/**
	 * Returns the largest incursion among the activity's predecessors, first deriving it for any
	 * predecessor not yet finalized; returns 0 when none is positive.
	 */
	protected long getMaxHistPredIncursion(CriticalChainActivity activity, CriticalChainActivity buffer, long predIncursion, long incursionTime, double incursionPercent, long minSlack, Map<CriticalChainActivity, List<CriticalChainActivity>> predMap) {
		long maxIncursion = 0;
		for (CriticalChainActivity pred : predMap.get(activity)) {
			
			if (!pred.isFinalized()) {
				findHistoricalIncursion(pred, activity, buffer, predIncursion, incursionTime, incursionPercent, minSlack, predMap);
			}
			long incursion = pred.getChainIncursion(buffer);
			if (incursion > maxIncursion) {
				maxIncursion = incursion;
			}
		}
		return maxIncursion;
	}	
	
	/**
	 * Derives a predecessor's incursion from its successor's. The successor's incursion, passed in
	 * as succSlack, is raised by how much the successor ran shorter than its aggressive duration,
	 * then reduced by the gap between this activity's end and the successor's start. Example: 5h
	 * on the successor, 8h aggressive but 10h actual (−2h), and a 1h gap give 2h. The result
	 * recurses through trySetMaxIncursionCulprit.
	 */
	protected void findHistoricalIncursion(CriticalChainActivity activity, CriticalChainActivity successor, 
											CriticalChainActivity buffer, long succSlack, long incursionTime, double incursionPercent, long minSlack,
											Map<CriticalChainActivity, List<CriticalChainActivity>> predMap) {
		
		long milliExpectedDur = (long)(successor.getAggressiveDuration() * 60 * 60 * 1000);
		long realDur = successor.getEndDate().getMilliDifference(successor.getStartDate());
		long durDiff = milliExpectedDur - realDur;
		succSlack += durDiff;
		
		long pseudoSlack = successor.getStartDate().getMilliDifference(activity.getEndDate());
		long actIncursion = succSlack - pseudoSlack;
		trySetMaxIncursionCulprit(activity, buffer, actIncursion, incursionTime, incursionPercent, minSlack, predMap);
		return;
	}	
	
	/**
	 * Returns zero when there is no project buffer or it has no chain predecessor.
	 */
	private long getProjectMinSlack() {
		CriticalChainActivity projBuffer = _analysisUtil.getProjectBuffer(getAllScheduledActivities());
		if (projBuffer == null) {
			return 0;
		}
		CriticalChainActivity lastChainElement = projBuffer.getChainPredecessor();
		if (lastChainElement == null) {
			return 0;
		}
		return lastChainElement.getSlackTimeMillis();
	}
	
	public void setJobStatuses() {
	}
	
	/**
	 * Buffers are left out so the prioritizer sees only real activities.
	 */
	public void determinePriorities() {

		Set<CriticalChainActivity> activities = new LinkedHashSet<CriticalChainActivity>(getAllScheduledActivities());
		Iterator<CriticalChainActivity> it = activities.iterator(); 
		while (it.hasNext()) {
			// Removes buffers from a copy of the scheduled set. The cached set keeps its
			// buffers.
			if (it.next().isBufferElement()) {
				it.remove();
			}
		}

		_prioritizer.prioritize(activities);
		
	}
	
	/**
	 * Handles only the first incomplete activity whose name contains _NO_P1, and its incomplete
	 * counterpart with _NO_P2 in the same place. The second part takes the first part's priority
	 * only when that value is smaller: priorities 3 and 7 end up both at 3, while 7 and 3 stay
	 * unchanged.
	 */
	protected void matchSplitPriorities(Set<CriticalChainActivity> activities)
	{
		System.out.println("+++MATCH SPLIT PRIORITIES");
		CriticalChainActivity partOne = null;
		for (CriticalChainActivity act : activities)
		{
			if (act.getName().contains("_NO_P1") && !act.isCompleteOrCanceled()) {
				partOne = act;
				System.out.println("PartOne = " + act.getName());
				break;
			}
		}
		CriticalChainActivity partTwo = null;
		if (partOne != null) {	
			for (CriticalChainActivity act : activities) {
				if (act.getName().equals(partOne.getName().replace("_NO_P1", "_NO_P2")) && !act.isCompleteOrCanceled()) {
					partTwo = act;
					System.out.println("PartTwo = " + act.getName());
					break;
				}
			}
		}
		if (partTwo != null) {
			LOGGER.debug("Setting priority of "+partTwo.toString()+" to match "+partOne.toString()+" of "+partOne.getPriority());
			if (partOne.getPriority() < partTwo.getPriority())
				partTwo.setPriority(partOne.getPriority());
		}
	}
	
	/**
	 * Builds one progress row per feeder buffer (project buffers are skipped) from its upstream
	 * tasks and its original feeder chain, and publishes the rows under the data key on the core
	 * dispatcher. Task statistics stay unset for a buffer with no chain predecessor.
	 */
	public void prepareBufferProgressReport() {
		// Get feeder buffer data
		List<FeedingBufferReportDialog.BufferProgressReportInfo> data = new ArrayList<>();
		List<CriticalChainActivity> buffers = getBufferList();
		for (CriticalChainActivity buff : buffers) {
			if (!buff.isProjectBuffer()) {
				Set<CriticalChainActivity> feederBufferTasks = getFeederBufferUpstreamTasks(buff);
				FeedingBufferReportDialog.BufferProgressReportInfo row = new FeedingBufferReportDialog.BufferProgressReportInfo();
				row.setBufferId(buff.getID());
				if (feederBufferTasks != null) {
					getPercentOfCompletedTasksDuration(row, feederBufferTasks, false);
					getPercentOfCompletedTasks(row, feederBufferTasks, false);
				}
				getFeederBufferPercentChainComplete(row, buff, false);
				data.add(row);
			}
		}
		
		Map<String, Object> prop = new HashMap<>();
		prop.put("data", data);
		AuroraMessage msg = new AuroraMessage(SEND_BUFFER_PROGRESS_DATA, prop);
		MessagingFacade.coreDispatcher().acceptMsg(msg);
	}
	
	/**
	 * Builds one row per buffer with its incursion, the completed share of its original feeder
	 * chain, and the hot potato plus its feeder successor. Feeder buffer incursion is capped at
	 * 100, while a project buffer may show more. Example: 12h completed of a 48h sizing chain
	 * gives 25% complete. Flow-specific data is added only when an incursion flow exists;
	 * otherwise an empty property map is sent.
	 */
	public void prepareBufferIncursionReport() {
		List<BufferReportDialog.BufferIncursionReportInfo> data = new ArrayList<>();
		List<CriticalChainActivity> buffers = getBufferList();
		if(buffers != null) {
			for (CriticalChainActivity buffer : buffers) {
				BufferReportDialog.BufferIncursionReportInfo row = new BufferReportDialog.BufferIncursionReportInfo();
				
				double incursion = (Double)buffer.getPropertyValue("incursion");
				double completed = _analysisUtil.computeCompletedChainAggressiveLength(buffer.getOriginalFeederChain());
				double originalHours = buffer.getSizingChainLength();
				
				row.setCompleteChainLength(completed);
				row.setSizingChainLength(originalHours);
				
				double completedPercentage = completed / originalHours * 100.0;
				
				Boolean isProjBuff = (Boolean)buffer.getPropertyValue("is project buffer");	
				
				if (incursion > 100.0 && !Boolean.TRUE.equals(isProjBuff)) {
					incursion = 100.0;
				}
				
				CriticalChainActivity hotPotato = buffer.getHotPotato();
				
				row.setBufferId(buffer.getID());
				row.setIncursion(incursion);
				row.setPercentComplete(completedPercentage);
				row.setHotPotato(hotPotato == null ? null : hotPotato.getID());
				CriticalChainActivity successor = null;
				if (hotPotato != null) {
					successor = hotPotato.getFeederSuccessor();
				}
				row.setNextHotPotato(successor == null ? null : successor.getID());
				data.add(row);
			}
		}
		Map<String, Object> prop = new HashMap<>();
		if (_bufferIncursionFlow != null) {
			prop.put("data", data);
			prop.put("remain", _bufferIncursionFlow.getPropertyValue("remaining critical chain"));
			prop.put("flow", _bufferIncursionFlow.getID());
		}
		AuroraMessage msg = new AuroraMessage(SEND_BUFFER_INCURSION_DATA, prop);
		MessagingFacade.coreDispatcher().acceptMsg(msg);
	}
	
	/**
	 * Prints each chain member with its dates and duration, and counts positive gaps between a
	 * member's start and the previous member's end. minGap stays 0 when there are no gaps, so a
	 * zero there means none rather than a zero-length gap.
	 */
	protected void reportCriticalChainMembers() {
		System.out.println();
		System.out.println("Length of critical chain: " + _criticalChain.size());
		ShaiCalendar prevEnd = null;
		CriticalChainActivity prevAct = null;
		int gapCounter = 0;
		int actCounter = 0;
		long maxGap = 0;
		long minGap = 0;
		for (CriticalChainActivity act : _criticalChain) {
			long gap;
			if (prevEnd != null && (gap = act.getStartDate().getSignedMilliDifference(prevEnd, IGNORE_DST)) > 0) {
				System.out.println(++gapCounter + ".   Gap: " + CriticalChainUtil.relMillisToString(gap));
				if (maxGap < gap) {
					maxGap = gap;
				}
				if (minGap == 0 || minGap > gap) {
					minGap = gap;
				}
			}
			actCounter++;
			// The leading spaces right-align counters of up to three digits.
			System.out.println((actCounter < 100 ? " " : "") + (actCounter < 10 ? " " : "") + actCounter + ". " +
					act.getStartDate() + "--" + (prevEnd = act.getEndDate()) + "(" + CriticalChainUtil.relMillisToString(act.getDurationMillis()) + "): " + act);
			prevAct = act;
		}
		System.out.println("Critical chain has " + gapCounter + " schedule gaps. " + "Smallest is: " + CriticalChainUtil.relMillisToString(minGap) +
				"; Largest is: " + CriticalChainUtil.relMillisToString(maxGap));
	}
	
	/**
	 * Prints multi-activity chains and single-activity feeders in two groups, with a header each
	 * time the fed chain member changes. prevFed carries over from the first loop, so the second
	 * group starts without a header if its first fed member matches the last one printed.
	 */
	protected void reportFeederChains(List<FeederChain> feederChains) {
		List<FeederChain> multiActFeederChains = new ArrayList<FeederChain>();
		List<FeederChain> singletonFeederChains = new ArrayList<FeederChain>();
		for (FeederChain fc : feederChains) {
			if (fc.countFeederChainElements() == 1) {
				singletonFeederChains.add(fc);
			}
			else {
				multiActFeederChains.add(fc);
			}
		}
		
		System.out.println();
		System.out.println("Found " + multiActFeederChains.size() + " feeder chains and " + singletonFeederChains.size() +  " singleton feeders.");		

		int counter = 0;
		CriticalChainActivity prevFed = null;
		for (FeederChain fc : multiActFeederChains) {
			if (prevFed == null || fc.getFed() != prevFed) {
				System.out.println("Feeder chains feeding " + fc.getFed() + ":");
			}
			System.out.println((++counter < 10 ? " " : "") + counter + ". " + fc);
			prevFed = fc.getFed();
		}
		
		counter = 0;
		for (FeederChain fc : singletonFeederChains) {
			if (prevFed == null || fc.getFed() != prevFed) {
				System.out.println("Singleton feeders feeding " + fc.getFed() + ":");
			}
			System.out.println((++counter < 10 ? " " : "") + counter + ". " + fc);
			prevFed = fc.getFed();
		}
	}
	
	// Set up information required for reporting in task property list
	protected void reportIncursions(CriticalChainActivity act, long minSlack) {
		// Current impact is a percent of each buffer: 100 × activity incursion / buffer length,
		// with -1 meaning no positive incursion.
		double maxFeederIncursion = -1.0d;
		double projectBufferIncursion = -1.0d;
		
		// Predicted feeder incursion is a fraction of buffer length. The project prediction is
		// summed in milliseconds and divided by the project buffer length at the end, or by 1 ms
		// when no project buffer exists.
		double maxPredictedFeederIncursion = Double.NEGATIVE_INFINITY;
		double maxPredictedProjectIncursion = 0.0d;
		long projectBufferLength = 1L;
		boolean hasBuffers = false;
		for (CriticalChainActivity buffer : getBufferList()) {
			hasBuffers = true;
			boolean isProjectBuffer = buffer.isProjectBuffer();
			long bufferLength = buffer.getDurationMillis();
			
			if (isProjectBuffer) {
				projectBufferLength = bufferLength;
			}
			
			double incursion = 100.0d * act.getChainIncursion(buffer)/ bufferLength;
			if (incursion > 0) {
				if (isProjectBuffer) {
					projectBufferIncursion = incursion;
				}
				else {
					maxFeederIncursion = Math.max(maxFeederIncursion, incursion);
				}
			}			
			
			Long projIncLong = act.getProjectedIncursionMillis(buffer);
			if (projIncLong != null) {

				double projIncursion = (double)projIncLong;
				if (isProjectBuffer) {
					maxPredictedProjectIncursion = Math.max(maxPredictedProjectIncursion, projIncursion);
				}
				else {
					double incursionPercentage = projIncursion / bufferLength;
					act.addProjectedFeederIncursion(incursionPercentage);
					maxPredictedFeederIncursion = Math.max(maxPredictedFeederIncursion, incursionPercentage);
					// A feeder overrun beyond its buffer and the project's min slack spills into
					// the project prediction. Example: 50h projected on a 40h feeder buffer with
					// 4h of min slack is 1.25, and it adds 6h toward the project.
					if (incursionPercentage > 1.0d) {
						double projProjectIncursion = projIncursion - bufferLength - minSlack;
						maxPredictedProjectIncursion = Math.max(maxPredictedProjectIncursion, projProjectIncursion);
					}
				}
			}
		}
		if (!hasBuffers) {
			return;
		}

		// When a feeder buffer is hit but not fully consumed, the project buffer impact is
		// reported as -1.
		if(maxFeederIncursion != -1.0 && maxFeederIncursion < 100.0) {
			projectBufferIncursion = -1.0;
		}
		
		// Critical chain members always report at least 0.25 predicted feeder incursion, and that
		// floor is also recorded as a projected feeder incursion.
		double minCCFeederInc = 0.25d;		
		if (act.isCriticalChainElement() && maxPredictedFeederIncursion < minCCFeederInc) {
			maxPredictedFeederIncursion = minCCFeederInc;
			act.addProjectedFeederIncursion(minCCFeederInc);
		}
		
		act.setPropertyValue("feeder buffer impact", maxFeederIncursion, "Double");
		act.setPropertyValue("project buffer impact", projectBufferIncursion, "Double");
		maxPredictedProjectIncursion /= (double)projectBufferLength;
		act.setMaxPredictedProjectIncursion(maxPredictedProjectIncursion);
		act.setMaxPredictedFeederIncursion(maxPredictedFeederIncursion);
	}
	
	/**
	 * With no buffers, it records bufferless progress instead. For each buffer with a chain
	 * predecessor, incursion is the work time from buffer start to chain end, in days, as a
	 * percent of buffer duration; a buffer that starts after the chain end has 0. Example: 3 work
	 * days into a 12-day buffer is 25%.
	 */
	protected void reportBufferIncursions() {
		List<CriticalChainActivity> buffers = getBufferList();
		if (buffers.isEmpty()) {
			calculateDefaultIncursionData();
			return;
		}
		for (CriticalChainActivity buf : buffers) {
			_analysisUtil.clearLog();
			System.out.println("Buffer: " + buf.getName());
			if (buf.getChainPredecessor() == null) {
				System.out.println("Buffer " + buf.getName() + " does not have a predecessor; skipping");
				continue;
			}
			ShaiCalendar chainEndTime = buf.getChainPredecessor().getEndDate();
			double incursion;
			if (buf.getStartDate().after(chainEndTime)) {
				incursion = 0.0;
			}
			else {
				ShaiCalendar bufStart = buf.getStartDate();
				double workTimeUsed = CoreFacade.getAuroraCalcSupport().getWorkTime(buf.getID(), bufStart, chainEndTime);
				if (workTimeUsed < 0) {
					_analysisUtil.log("Error getting work time from Aurora");
					System.out.println("Error getting work time from Aurora");
					workTimeUsed = chainEndTime.getDayDifference(bufStart);
				}
				else {
					// Seconds to days.
					workTimeUsed = workTimeUsed/60.0/60.0/24.0;
				}
				incursion = 100.0 * workTimeUsed / buf.getDuration();
			}
			buf.setPropertyValue("incursion", incursion, "Double");
			_analysisUtil.log(String.format("%s incursion %.1f%%", buf.getName(), incursion));		
			System.out.println(String.format("Incursion: %.1f %%", incursion));
			
			// For the project buffer, the remaining chain percentage is the remaining aggressive
			// length of the original chain over its sizing length. With the never-decreases global
			// on, a higher new value is replaced by the previous one, so reported completion can't
			// go backwards. Example: 30h left of 120h is 25% remaining, recorded as a 75% complete
			// data point.
			if (buf.isProjectBuffer()) {
				
				Boolean completionNeverDecreases = (Boolean)getDataModel().getGlobalValue("percent complete never decreases");
				if (completionNeverDecreases == null) {
					completionNeverDecreases = false;
				}
				Double oldRemainingChain = (Double)_bufferIncursionFlow.getPropertyValue("remaining critical chain");
				if (oldRemainingChain == null) {
					oldRemainingChain = 0.0d;
				}
				_analysisUtil.log("Previous remaining chain percent: " + oldRemainingChain + " (Never decreases is set to " + completionNeverDecreases + ")");
				_analysisUtil.log("");
				_analysisUtil.compareLists(buf.getOriginalFeederChain(), getCriticalChain(), "original chain", "critical chain");
				
				double remainingChainComp = _analysisUtil.computeRemainingChainAggressiveLength(buf.getOriginalFeederChain());
				_analysisUtil.log("Remaining Chain: "+remainingChainComp);
				double sizingChainLength = buf.getSizingChainLength();
				_analysisUtil.log("Original Chain: "+sizingChainLength);
				double remainingChainPercentage = remainingChainComp / sizingChainLength * 100.0;
				_analysisUtil.log("Remaining Chain Percentage = Remaining Chain / Original Chain * 100 = "+remainingChainPercentage);	
				if (completionNeverDecreases && oldRemainingChain < remainingChainPercentage) {
					remainingChainPercentage = oldRemainingChain;
					_analysisUtil.log("Reverting to previous critical chain percent complete value: "+remainingChainPercentage);
				}
				
				// The remaining length is in hours; × 3,600,000 turns it into milliseconds.
				buf.setRemainingChain((long)(remainingChainComp * 3600 * 1000));
				_bufferIncursionFlow.setPropertyValue("remaining critical chain", remainingChainPercentage, "Double");				
				
				if (buf.getSizingChainLength() != null && incursion >= 0.0) {
					addBufferIncursionData(100.0 - remainingChainPercentage, incursion, getBufferIncursionTimestamp());
				}
				
				_analysisUtil.showLog(true, _showCcpmCalculationsAfterAnalyzeProgress);
				
			}
			else if (buf.isBufferElement()) {
				logFeederBufferDetails(buf, incursion);
			}
		}	
	}
	
	/**
	 * Falls back to the earliest analysis activity start when the model has no current time.
	 */
	protected ShaiCalendar getBufferIncursionTimestamp() {
		getDataModel().updateNow();
		ShaiCalendar timestamp = getDataModel().getNow();
		if (timestamp == null) {
			for (AnalysisActivity<CriticalChainActivity> act : getDataModel().getAnalysisActivities()) {
				ShaiCalendar candidate = act.getStartDate();
				if (timestamp == null || (candidate != null && candidate.before(timestamp))) {
					timestamp = candidate;
				}
			}
			return timestamp;
		}
		return timestamp;
	}
	
	/**
	 * Logs completion figures for a feeder buffer's upstream tasks and its original chain, and
	 * shows the log only when some, but not all, upstream tasks are complete.
	 */
	private void logFeederBufferDetails(CriticalChainActivity buf, double incursion) {
		boolean showLog = false;
		Set<CriticalChainActivity> feederBufferTasks = getFeederBufferUpstreamTasks(buf);
		FeedingBufferReportDialog.BufferProgressReportInfo row = new FeedingBufferReportDialog.BufferProgressReportInfo();
		if (feederBufferTasks != null) {
			_analysisUtil.log("");
			getPercentOfCompletedTasksDuration(row, feederBufferTasks, true);
			_analysisUtil.log("");
			PercentCompletedTaskResult result = getPercentOfCompletedTasks(row, feederBufferTasks, true);
			_analysisUtil.log("");
			if (result.completedTasks > 0 && result.completedTasks < result.numberOfTasks) {
				showLog = true;
			}
		}
		getFeederBufferPercentChainComplete(row, buf, true);
		if (feederBufferTasks != null) {
			_analysisUtil.log("");
			_analysisUtil.log("Completed tasks (aggressive duration):");
			for (CriticalChainActivity a : feederBufferTasks) {
				if (a.isCompleteOrCanceled()) {
					_analysisUtil.log(String.format("%s (%.1f)", a.getName(), a.getAggressiveDuration()));
				}
			}
			_analysisUtil.log("");
			_analysisUtil.log("Feeder Chain (aggressive duration):");
			for (CriticalChainActivity a : buf.getOriginalFeederChain()) {
				_analysisUtil.log(String.format("%s (%.1f)", a.getName(), a.getAggressiveDuration()));
			}
			_analysisUtil.log("");
			_analysisUtil.log("All tasks (aggressive duration):");
			for (CriticalChainActivity a : feederBufferTasks) {
				_analysisUtil.log(String.format("%s (%.1f)", a.getName(), a.getAggressiveDuration()));
			}
		}
		
		if (showLog) {  // only show dialog if criteria are met!!
			_analysisUtil.showLog(true, _showCcpmCalculationsAfterAnalyzeProgress);
		}
	}
	
	/**
	 * Share of upstream aggressive duration that is complete or canceled. Example: 10h done out of
	 * 40h gives 25%.
	 */
	protected double getPercentOfCompletedTasksDuration(FeedingBufferReportDialog.BufferProgressReportInfo bpri, Set<CriticalChainActivity> feederBufferTasks, boolean updateProjectData) {		
		double durationOfTasks = 0.0d;
		double durationOfCompletedTasks = 0.0d;
		for (CriticalChainActivity a : feederBufferTasks) {
			durationOfTasks += a.getAggressiveDuration();
			if (a.isCompleteOrCanceled()) {
				durationOfCompletedTasks += a.getAggressiveDuration();
			}
		}
		double completedTaskRatio = durationOfCompletedTasks / durationOfTasks;
		double completedTaskPercentage = completedTaskRatio * 100.0d;
		
		bpri.setDurationOfFeederTasks(durationOfTasks);
		bpri.setDurationOfCompletedTasks(durationOfCompletedTasks);
		bpri.setCompletedTaskDurationPercentage(completedTaskPercentage);
		
		if (updateProjectData) {
			_analysisUtil.log(String.format("Sum of all task durations: %.1f", durationOfTasks));
			_analysisUtil.log(String.format("Sum of completed task durations: %.1f", durationOfCompletedTasks));
			_analysisUtil.log(String.format("Percent of completed task durations: %d%%", Math.round(completedTaskPercentage)));
		}
		return completedTaskPercentage;
	}
	
	/**
	 * Share by count: 3 of 8 tasks complete gives 37.5%.
	 */
	protected PercentCompletedTaskResult getPercentOfCompletedTasks(FeedingBufferReportDialog.BufferProgressReportInfo bpri, Set<CriticalChainActivity> feederBufferTasks, boolean updateProjectData) {		 
		int numberOfTasks = feederBufferTasks.size();
		int completedTasks = 0;
		for (CriticalChainActivity a : feederBufferTasks) {
			if (a.isCompleteOrCanceled()) {
				completedTasks++;
			}
		}
		double completedTaskRatio = (double)completedTasks / (double)numberOfTasks;
		double completedTaskPercentage = completedTaskRatio * 100.0d;
		
		bpri.setNumFeederTasks(numberOfTasks);
		bpri.setNumCompletedTasks(completedTasks);
		bpri.setCompletedTaskNumPercentage(completedTaskPercentage);
		
		if (updateProjectData) {
			_analysisUtil.log("# of all tasks: " + numberOfTasks);
			_analysisUtil.log("# of completed tasks: " + completedTasks);
			_analysisUtil.log(String.format("Percent of completed tasks: %d%%", Math.round(completedTaskPercentage)));
		}
		PercentCompletedTaskResult result = new PercentCompletedTaskResult();
		result.numberOfTasks = numberOfTasks;
		result.completedTasks = completedTasks;
		result.completedTaskPercentage = completedTaskPercentage;
		return result;
	}
	
	/**
	 * Lets logFeederBufferDetails read the counts behind the percentage.
	 */
	class PercentCompletedTaskResult {
		public int numberOfTasks;
		public int completedTasks;
		public double completedTaskPercentage;
	}
	
	/**
	 * Only completed tasks of the original feeder chain count, measured against the buffer's
	 * sizing chain length. Example: 12h of 48h gives 25%.
	 */
	protected double getFeederBufferPercentChainComplete(FeedingBufferReportDialog.BufferProgressReportInfo bpri, CriticalChainActivity buf, boolean updateProjectData) {
		double completedTaskDurations = _analysisUtil.computeCompletedChainAggressiveLength(buf.getOriginalFeederChain());
		double sizingChainDuration = buf.getSizingChainLength();
		double percentChainComplete = completedTaskDurations / sizingChainDuration * 100.0;
		
		bpri.setDurationOfCompletedFeederChainTasks(completedTaskDurations);
		bpri.setDurationOfOriginalFeederChain(sizingChainDuration);
		bpri.setCompletedFeederChainTaskDurationPercentage(percentChainComplete);		
		
		if (updateProjectData) {
			_analysisUtil.log(String.format("Original chain duration: %.1f", sizingChainDuration));
			_analysisUtil.log(String.format("Sum of completed task durations (based on original estimates): %.1f", completedTaskDurations));
			_analysisUtil.log(String.format("Percent of original feeding chain complete, using only COMPLETED tasks: %d%%", Math.round(percentChainComplete)));
		}
		return percentChainComplete;
	}	
	
	/**
	 * Breadth-first walk from the buffer's chain predecessor through direct relatives, ignoring
	 * resource restrictions and never entering critical chain members. Returns null when the
	 * buffer has no chain predecessor. Completed tasks are included, and the completion
	 * percentages depend on that.
	 */
	public Set<CriticalChainActivity> getFeederBufferUpstreamTasks(CriticalChainActivity feederBuffer) {
		
		Set<CriticalChainActivity> feederChainMembers = new TreeSet<CriticalChainActivity>(_analysisUtil.getEndComparator());
		CriticalChainActivity head = feederBuffer.getChainPredecessor();
		if (head == null) {
			return null;
		}
		
		// Maintain data structures for graph walk
		for (CriticalChainActivity act : getAllScheduledActivities()) {
			act.resetVisitCounter();
		}
		LinkedList<CriticalChainActivity> openNodes = new LinkedList<CriticalChainActivity>();
		head.setFeederChainLength(head, head.getDurationMillis());
		openNodes.add(head);
		while (!openNodes.isEmpty()) {
    		CriticalChainActivity node = openNodes.removeFirst();

    		if (node.getVisitCounter() == 0) {

    			feederChainMembers.add(node);
    			node.incrementVisitCounter();
    			List<CriticalChainActivity> preds = _neighborUtil.getPreds(node, AnalysisNeighborFinder.ConcurrentInclusion.RELATIVES_ONLY, AnalysisNeighborFinder.ResourceRestrictionInclusion.NONE, AnalysisNeighborFinder.TemporalGapHandling.CONTINUE, _multiFlowCCPM ? AnalysisNeighborFinder.CrossFlowHandling.DISALLOW_CROSS_FLOW_LINKS : AnalysisNeighborFinder.CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
    			
    			for (CriticalChainActivity pred : preds) {
    				if (!pred.isOnActiveCriticalChain())
    					openNodes.add(pred);
    			}
    		}
    	}
		return feederChainMembers;
	}

	/**
	 * Bufferless fallback that estimates project progress from baselines. The original length is
	 * the work time from the earliest baseline start to the latest baseline end; the remaining
	 * length runs from now to the latest current end; both use the first chain member's calendar.
	 * Example: 100 original work days with 40 remaining give 60% complete, recorded with 0
	 * incursion. Any missing input stops it with a message.
	 */
	private void calculateDefaultIncursionData() {
		
		SortedSet<CriticalChainActivity> criticalChain = getCriticalChain();
		if (criticalChain.isEmpty()) {
			System.out.println("Unable to produce bufferless incursion data because the critical chain hasn't been computed");
			return;
		}
		
		Set<CriticalChainActivity> allActs = getAllScheduledActivities();
		ShaiCalendar origStart = null;
		for (CriticalChainActivity act : allActs) {
			ShaiCalendar candidateDate = (ShaiCalendar)act.getPropertyValue("baseline start date");
			if (origStart == null || origStart.after(candidateDate)) {
				origStart = candidateDate;
			}
		}
		if (origStart == null) {
			System.out.println("Unable to produce bufferless incursion data because baseline start isn't set");
			return;
		}
		
		ShaiCalendar origEnd = null;
		for (CriticalChainActivity act : allActs) {
			ShaiCalendar candidateDate = (ShaiCalendar)act.getPropertyValue("baseline end date");
			if (origEnd == null || origEnd.before(candidateDate)) {
				origEnd = candidateDate;
			}
		}
		if (origEnd == null) {
			System.out.println("Unable to produce bufferless incursion data because baseline end isn't set");
			return;
		}
		
		ShaiCalendar currEnd = null;
		for (CriticalChainActivity act : allActs) {
			ShaiCalendar candidateDate = act.getEndDate();
			if (currEnd == null || currEnd.before(candidateDate)) {
				currEnd = candidateDate;
			}
		}
		if (currEnd == null) {
			System.out.println("Unable to produce bufferless incursion data because current end time isn't set");
			return;
		}
		
		ShaiCalendar timestamp = getBufferIncursionTimestamp();
		if (timestamp == null) {
			System.out.println("Unable to produce bufferless incursion data because 'now' isn't set");
			return;
		}
		
		Identifier idForCalendar = criticalChain.first().getID();
		double origCalTime = CoreFacade.getAuroraCalcSupport().getWorkTime(idForCalendar, origStart, origEnd);
		double chainLength;
		// A negative work time means the calendar call failed, so raw day differences are used
		// instead.
		if (origCalTime < 0) { // We can't use the CalendarSupport
			System.out.println("Error getting work time from Aurora");
			chainLength = origEnd.getDayDifference(origStart);
		}
		else {
			chainLength = origCalTime/60.0/60.0/24.0;
		}	
		
		double remCalTime = CoreFacade.getAuroraCalcSupport().getWorkTime(idForCalendar, timestamp, currEnd);
		double remChainLength;
		if (remCalTime < 0) { // We can't use the CalendarSupport
			System.out.println("Error getting work time from Aurora");
			remChainLength = currEnd.getDayDifference(timestamp);
		}
		else {
			remChainLength = remCalTime/60.0/60.0/24.0;
		}		
		
		double percentRemaining = remChainLength/chainLength;
		double percentComplete = 1.0 - percentRemaining;
		System.out.println("estimated percent remaining = " + percentRemaining * 100 + "%; percent complete = " + percentComplete * 100 + "%");
		
		addBufferIncursionData(percentComplete * 100, 0.0, timestamp);	
	}
	
	/**
	 * Appends to the flow's stored history list, creating the list on first use, then writes it
	 * back so the property edit is recorded.
	 */
	private void addBufferIncursionData(double percentCriticalChainComplete, double percentProjectBufferIncursion, Calendar timestamp) {
		BufferIncursionDataPoint entry = new BufferIncursionDataPoint(percentCriticalChainComplete, percentProjectBufferIncursion, timestamp);
		List<BufferIncursionDataPoint> data = (List<BufferIncursionDataPoint>)_bufferIncursionFlow.getPropertyValue("buffer incursion data");
		if (data == null) {
			data = new ArrayList<BufferIncursionDataPoint>();
		}
		data.add(entry);
		
		_bufferIncursionFlow.setPropertyValue("buffer incursion data", data, "List[BufferIncursionData]");
	}

	////////////////////////////////////////////////////////////////
	
	public boolean isPossibleCritical(CriticalChainActivity act) {
		// May trigger the lazy possible-critical computation.
		return getPossibleCriticals().contains(act);
	}
	
	/**
	 * Predecessors used by the feeder and incursion walks: concurrent activities excluded,
	 * resource restrictions included, gaps crossed, and cross-flow links refused in multi-flow
	 * mode.
	 */
	private List<CriticalChainActivity> getPreds(CriticalChainActivity act) {
		return _neighborUtil.getPreds(act, AnalysisNeighborFinder.ConcurrentInclusion.NONE, AnalysisNeighborFinder.ResourceRestrictionInclusion.INCLUDE, AnalysisNeighborFinder.TemporalGapHandling.CONTINUE, _multiFlowCCPM ? AnalysisNeighborFinder.CrossFlowHandling.DISALLOW_CROSS_FLOW_LINKS : AnalysisNeighborFinder.CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
	}
	
	@Override
	protected void dispatchAllWaitingEdits() {
		// Flows hold their own pending edits, so they are dispatched after the superclass sends
		// its edits.
		super.dispatchAllWaitingEdits();
		if (_analysisSet == null) {
			return;
		}
		for (AnalysisFlow flow : _analysisSet) {
			if (flow != null) {
				flow.dispatchWaitingEdits();
			}
		}
	}
	
	@Override
	public CriticalChainDataModel getDataModel() {
		// Matches the data model passed to super in the constructor.
		return (CriticalChainDataModel)_dataModel;
	} 
}
