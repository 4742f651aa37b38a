/*
 * Wraps a model element as a node in critical chain analysis. Most chain data (successors,
 * predecessor, feeders, time drivers, incursions) is kept as named properties on the element, and
 * identifier lists are resolved back to activities through the data model. Transient algorithm
 * state, such as restriction sets, feeder chain links, priorities and validated edges, lives in
 * fields. Several lookups are cached lazily and reused until a matching clear or setter resets
 * them. Leaving edges combine temporal constraints, resource constrainers and same-time cross
 * transfers supplied by the analyzer, each priced by the analyzer's edge cost calculator.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.SortedList;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.element.AnalysisNode;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;
import com.drarator.boeing.analysis.scheduling.nonexecution.AbstractCausalChainAnalyzer;
import com.drarator.boeing.model.elements.BufferIncursionInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The node is parameterized on its own type, so the inherited constraint and data-model methods
 * hand back CriticalChainActivity instances.
 */
public class CriticalChainActivity extends AnalysisNode<CriticalChainActivity> {

	/**
	 * Tells a filter how a candidate was reached: getLeavingActs passes TEMPORAL_CONSTRAINT for
	 * constraint partners and RESOURCE_CONTENTION for resource constrainers.
	 */
	public static enum ConstraintType {
		TEMPORAL_CONSTRAINT,
		RESOURCE_CONTENTION
	}
	
	/**
	 * Supplies chain candidates, resource constrainers, the overlap policy and edge costs; edge
	 * building, isWorkable and isPossibleCritical all call it.
	 */
	protected AbstractCausalChainAnalyzer _analyzer;	
	
	/**
	 * Cached set of validated leaving edges; used instead of computing them when validated.
	 */
	protected boolean _leavingEdgesValidated = false;
	/**
	 * While _leavingEdgesValidated is true, getLeavingEdges uses this set as is instead of
	 * computing successors; setValidLeavingEdges keeps the flag and the set in step.
	 */
	protected Set<CriticalChainActivity> _validatedLeavingEdges;
	/**
	 * Filled only through addValidEnteringEdge and dropped whenever leaving-edge validation is
	 * switched off.
	 */
	protected Set<CriticalChainActivity> _validatedEnteringEdges;
	
	/**
	 * Negating compareTo puts larger values first, e.g. 5.0 before 2.0, so the feeder incursion
	 * list keeps its maximum at the front.
	 */
	private static class ReverseDoubleComparator implements Comparator<Double> {
		@Override
		public int compare(Double o1, Double o2) {
			return -(o1.compareTo(o2)); // we want this reversed
		}
	}
	
	// element fields related to critical chain algorithm
	private List<CriticalChainActivity> elementsRestrictingEnd, elementsRestrictingStart;
	/**
	 * Null means not yet computed; the restriction checks fill these once and nothing in this
	 * class resets them.
	 */
	private Boolean isStartResourceRestricted, isEndResourceRestricted;
	protected Double _cachedPriority = null;
	private CriticalChainActivityEquivalenceClass equivalenceClass = null;
	/**
	 * Both sets stay null until the first add and again after a clear, so readers such as
	 * getResourcePredecessors must check for null.
	 */
	private Set<CriticalChainActivity> startRestrictions = null, endRestrictions = null;
	
	
	/**
	 * Long.MIN_VALUE marks an unknown length, and a stored length counts only for the head held in
	 * currentFeederChainHead.
	 */
	private long feederChainLength = Long.MIN_VALUE;
	private CriticalChainActivity  currentFeederChainHead = null; // used for verifying that the feederChainLength isn't stale 	
	
	/**
	 * Projected incursion per buffer activity in milliseconds; a buffer that was never set reads
	 * back as null.
	 */
	protected Map<CriticalChainActivity, Long> _projectedIncursionMap = new HashMap<CriticalChainActivity, Long>();
	protected SortedList<Double> predictedFeederIncursions = new SortedList<Double>(new ReverseDoubleComparator());
	private FeederChain feederChain = null;
	private CriticalChainActivity feederChainSuccessor = null, feederChainPredecessor = null;
	private CriticalChainActivity hotPotato = null;
	/**
	 * Milliseconds, as set through setRemainingChain.
	 */
	private long remainingChain = 0L;
	
	private int _longestPredChainLength;
	
	private CriticalChainActivity previous = null;
	/**
	 * Keyed by buffer identifier, created lazily by getChainIncursionInfo and written out as a
	 * property only by sendChainIncursionEdits.
	 */
	private Map<Identifier, BufferIncursionInfo> _incursionMap = null;
	private Double _maxDownStreamPriority = null;
	/**
	 * Null means not computed yet; needsPriority derives it from completion status on first use.
	 */
	private Boolean _needsPriority = null;
	private boolean _isReady = false;
	
	public CriticalChainActivity(ModelElement el, Dispatcher dispatcher,
			AbstractAnalysisDataModel<CriticalChainActivity> dataModel, AbstractCausalChainAnalyzer analyzer) {
		super(el, dispatcher, dataModel);
		_analyzer = analyzer;
	}
	
	
	public CriticalChainActivity getPrevious() {
		return previous;
	}
	
	public void setPrevious(CriticalChainActivity node) {
		previous = node;
	}
	
	/**
	 * Reads the list stored under propName, appends newVal and writes the list back. With
	 * clearList the result holds only newVal, which is how setChainPredecessor keeps a single
	 * entry. With allowDuplicates false, a value already present by equals leaves the property
	 * untouched.
	 */
	protected void addListElement(String propName, Object newVal, String valType, boolean clearList, boolean allowDuplicates) {
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) getPropertyValue(propName);
		
		// A missing property starts a new list, and clearList likewise discards the old contents
		// instead of emptying them.
		if (list == null || clearList) {
			list = new ArrayList<Object>();
		}
		
		if (!allowDuplicates && list.contains(newVal)) {
			return;
		}
		
		list.add(newVal);
		// Only these three chain-link properties go through the delayed setter; every other list
		// property is written at once.
		if (propName.equals("chain feeder(s)") || propName.equals("chain predecessor") || propName.equals("chain successor(s)")) {
			setPropertyValueDelayed(propName, list, valType);
		} else {
			setPropertyValue(propName, list, valType);
		}
	}

	/**
	 * Removes the first equal element and writes the list back; an unset property is left as it
	 * is.
	 */
	public void removeListElement(String propName, Object oldVal, String valType) {
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) getPropertyValue(propName);
		if (list != null) {
			list.remove(oldVal);
			setPropertyValue(propName, list, valType);
		}
	}
	
	protected ShaiCalendar getLatestPossibleStart() {
		return (ShaiCalendar) getPropertyValue("latest possible start");
	}
	
	/**
	 * Sets the latest possible start, never earlier than the start date.
	 */
	public void setLatestPossibleStart(ShaiCalendar latestStart) {		
		ShaiCalendar startDate = getStartDate();
        
		// An argument earlier than the start date is replaced by the start date, while null passes
		// through and clears the stored value.
		if (latestStart != null && latestStart.before(startDate)) {
			latestStart = startDate;
		}
		setCalendarPropertyValue("latest possible start", latestStart, false);
	}		

	public Boolean isCriticalChainElement() {
		Boolean isWorkAssignment = (Boolean) getPropertyValue("work assignment");
		// A work assignment is never reported as a critical chain element; otherwise the stored
		// flag is returned, which may be null.
		if (isWorkAssignment != null && isWorkAssignment) return Boolean.FALSE;
		return (Boolean) getPropertyValue("critical chain element");
	}

	public boolean isOnActiveCriticalChain() {
		return Boolean.TRUE.equals(getPropertyValue("active critical chain"));
	}
	
	public void setIsOnActiveCriticalChain(CriticalChainAnalyzer.TriBoolean isOnChain) {
		// UNKNOWN and FALSE both store false here, unlike setIsProjectBuffer, which stores null
		// for UNKNOWN.
		setPropertyValue("active critical chain", Boolean.valueOf(CriticalChainAnalyzer.TriBoolean.TRUE.equals(isOnChain)), "Boolean");
	}
	
	public boolean isFinalized() {
		return Boolean.TRUE.equals(getPropertyValue("execution status finalized"));
	}	
	
	public void setIsFinalized(boolean finalized) {
		setPropertyValue("execution status finalized", Boolean.valueOf(finalized), "Boolean");
	}	
	
	public boolean isProjectBuffer() {
		return Boolean.TRUE.equals(getPropertyValue("is project buffer"));
	}
	
	protected void setIsProjectBuffer(CriticalChainAnalyzer.TriBoolean isProjectBuffer) {
		// UNKNOWN stores null, and isProjectBuffer then reads that as false.
		setPropertyValue("is project buffer",
				isProjectBuffer == CriticalChainAnalyzer.TriBoolean.UNKNOWN ? null : Boolean.valueOf(CriticalChainAnalyzer.TriBoolean.TRUE.equals(isProjectBuffer)),
				"Boolean");
	}
	
	public boolean isBufferElement() {
		Boolean isBufferElement = (Boolean) getPropertyValue("is buffer element");
		if (isBufferElement != null && isBufferElement) return true;
		return false;
	}
	
	public Double getSlackTimeDays() {
		return (Double) getPropertyValue("slack time");   
	}
	
	public Long getSlackTimeMillis() {
		Double slackDays = getSlackTimeDays();
		// Days become milliseconds by multiplying by 86,400,000 and truncating, e.g. 1.5 days
		// gives 129,600,000.
		return slackDays == null ? null : Long.valueOf((long) (slackDays * 24 * 60 * 60 * 1000));
	}	
	
	public Double getAggressiveDuration() {
		Double aggressiveDur = (Double) getPropertyValue("aggressive duration");
		// A missing duration reads as zero rather than null, here and in getSafeDuration.
		if (aggressiveDur == null) return Double.valueOf(0);
		return aggressiveDur;
	}
	
	public Double getSafeDuration() {
		Double safeDur = (Double) getPropertyValue("safe duration");
		if (safeDur == null) return Double.valueOf(0);
		return safeDur;
	}	
	
	public long getDurationMillis() {
		// Difference taken by the end date's ShaiCalendar against the start date, so the end date
		// must be set.
		return getEndDate().getSignedMilliDifference(getStartDate(), false);
	}
	
	@SuppressWarnings("unchecked")
	private List<String> getExplanation() {
		return (List<String>) getPropertyValue("explanation");
	}
	
	public String getIpNumber() {
		return (String) getPropertyValue("IP Number");
	}	
	
	/**
	 * Use this method to add an activity that has this activity as its chain predecessor
	 */
	public void addChainSuccessor(CriticalChainActivity successor) {
		if (successor != null) {
			// Stores the successor's identifier, not the activity, so reads go back through the
			// data model; adding the same successor twice has no effect.
			addListElement("chain successor(s)", successor.getID(), "Activity", false, false /* no dups */);
		}
	}
	
	/**
	 * Returns the first chain successor, or null if there is none.
	 */
	public CriticalChainActivity getFirstChainSuccessor() {
		@SuppressWarnings("unchecked")
		List<Identifier> list = (List<Identifier>) getPropertyValue("chain successor(s)");
		if (list == null || list.isEmpty()) return null;
		// Only the first stored identifier is used, even when several successors were added.
		return getDataModel().getAnalysisActivity(list.get(0));
	}	
	
	public Double getSizingChainLength() {
		return (Double) getPropertyValue("sizing chain length");
	}
	
	public void removeChainSuccessor(CriticalChainActivity successor) {
		removeListElement("chain successor(s)", successor.getID(), "Activity");
	}
	
	public void clearChainSuccessors() {
		// Drops every successor in one write.
		setPropertyValue("chain successor(s)", null, "Activity");
	}

	public void setChainPredecessor(CriticalChainActivity predecessor) {
		if (predecessor == null) {
			setPropertyValue("chain predecessor", null, "Activity");
		} else {
			// clearList turns the add into a replacement, so after this call the property holds
			// exactly one identifier.
			addListElement("chain predecessor", predecessor.getID(), "Activity", true /* clear list */, false);
		}
	}
	
	/**
	 * Retrieves the chain predecessor of this activity, or null if there is none.
	 */
	public CriticalChainActivity getChainPredecessor() {
		@SuppressWarnings("unchecked")
		List<Identifier> predecessor = (List<Identifier>) getPropertyValue("chain predecessor");
		// Reads the first entry of the list that setChainPredecessor writes; an unset or empty
		// list yields null.
		return predecessor != null && !predecessor.isEmpty() ? getDataModel().getAnalysisActivity(predecessor.get(0)) : null;
	}
	
	public void addChainFeeder(CriticalChainActivity feeder) {
		if (feeder != null) {
			addListElement("chain feeder(s)", feeder.getID(), "Activity", false, false /* no dups */);
		}
	}
	
	public void clearChainFeeders() {
		setPropertyValue("chain feeder(s)", null, "String");
	}
		
	public void removeChainFeeder(CriticalChainActivity feeder) {
		removeListElement("chain feeder(s)", feeder.getID(), "Activity");
	}
	
	public List<CriticalChainActivity> getChainFeeders() {
		List<CriticalChainActivity> feeders = new ArrayList<CriticalChainActivity>();
		
		@SuppressWarnings("unchecked")
		List<Identifier> feederIds = (List<Identifier>) getPropertyValue("chain feeder(s)");	
		// Besides building the result, this removes unresolved identifiers through the iterator
		// from the list that getPropertyValue returned.
		if (feederIds != null) {
			Iterator<Identifier> it = feederIds.iterator();
			while (it.hasNext()) {
				Identifier id = it.next();
				CriticalChainActivity feeder = getDataModel().getAnalysisActivity(id);
				// drop ids whose activity can no longer be found
				if (feeder == null) {
					it.remove();
				} else {
					feeders.add(feeder);
				}
			}
		}
		
		return feeders;
	}
	
	public void setCriticalChainElementFed(CriticalChainActivity chainElement) {
		setPropertyValue("critical chain element fed", chainElement.getID(), "Activity");

	}
	
	public CriticalChainActivity getCriticalChainElementFed() {
		Identifier id = (Identifier) getPropertyValue("critical chain element fed");
		// The stored identifier is passed to the data model without a null check of its own.
		return getDataModel().getAnalysisActivity(id);
	}	
	
	public void clearOriginalFeederChain() {
		setPropertyValue("original chain", null, "String");
	}	
	
	public void addOriginalFeederChainElement(CriticalChainActivity chainElement) {
		addListElement("original chain", chainElement.getID(), "Activity", false, false /* no dups */);
	}
	
	public List<CriticalChainActivity> getOriginalFeederChain() {
		List<CriticalChainActivity> chainElements = new ArrayList<CriticalChainActivity>();

		@SuppressWarnings("unchecked")
		List<Identifier> elementIds = (List<Identifier>) getPropertyValue("original chain");	
		// Unlike getChainFeeders, unresolved identifiers are skipped without being removed from
		// the list.
		if (elementIds != null) {
			for (Iterator<Identifier> it = elementIds.iterator(); it.hasNext();) {
				Identifier id = it.next();
				CriticalChainActivity act = getDataModel().getAnalysisActivity(id);
				if (act != null) {
					chainElements.add(act);
				}
			}
		}
		
		return chainElements;		
	}

	public void clearPenetratingChainMemberships() {
		setPropertyValue("penetrating chain memberships", null, "");
	}

	public void addPenetratingChainMembership(CriticalChainActivity buffer) {
		addListElement("penetrating chain memberships", buffer.getID(), "Activity", false, false /*no dups*/);
	}

	@Override
	protected AbstractAnalysisDataModel<CriticalChainActivity> getDataModel() {
		return _dataModel;
	}
	
	public CriticalChainActivityEquivalenceClass getEquivalenceClass() {
		return equivalenceClass;
	}
	
	protected void setEquivalenceClass(CriticalChainActivityEquivalenceClass equivClass) {
		this.equivalenceClass = equivClass;
	}
	
	@Override
	public void getResourcePredecessors(List<CriticalChainActivity> preds) {
		// Appends to the caller's list without duplicates: first the cached start restricters when
		// the start is resource restricted, then every end restriction. Each contains check scans
		// the list, so cost grows with list size.
		if (isStartRestrictedByResourceAvailability()) {
			for(CriticalChainActivity restricter: getElementsRestrictingStart()) {
				if (!preds.contains(restricter)) preds.add(restricter);
			}
		}
		
		if (getEndRestrictions() != null) {
			for(CriticalChainActivity restrictee: getEndRestrictions()) {
				if (!preds.contains(restrictee)) preds.add(restrictee);
			}			
		}		

	}

	public void addStartRestriction(CriticalChainActivity restricted) {
		// Created on first add; being a HashSet, a repeated activity is stored once.
		if (startRestrictions == null) {
			startRestrictions = new HashSet<CriticalChainActivity>();
		}
		startRestrictions.add(restricted);
	}
	
	public Set<CriticalChainActivity> getStartRestrictions() {
		return startRestrictions;
	}

	public void clearStartRestrictions() {
		startRestrictions = null;
	}	
	
	public void addEndRestriction(CriticalChainActivity restricted) {
		if (endRestrictions == null) {
			endRestrictions = new HashSet<CriticalChainActivity>();
		}
		endRestrictions.add(restricted);
	}
	
	public void clearEndRestrictions() {
		endRestrictions = null;
	}
	
	public Set<CriticalChainActivity> getEndRestrictions() {
		return endRestrictions;
	}	
	
	public List<CriticalChainActivity> getElementsRestrictingStart() {
		return getElementsRestrictingStart(false);
	}
	
	public List<CriticalChainActivity> getElementsRestrictingStart(boolean onlyIncludeCCValid) {
		// The list is built once from the 'start time drivers' identifiers and cached. The
		// onlyIncludeCCValid flag only counts on the call that builds the cache; later calls
		// return the cached list whatever flag they pass, until clearElementsRestrictingStart.
		if (elementsRestrictingStart == null) {
			elementsRestrictingStart = new ArrayList<CriticalChainActivity>();

			@SuppressWarnings("unchecked")
			List<Identifier> startDrivers = (List<Identifier>) getPropertyValue("start time drivers");

			if (startDrivers != null) {
				for (Iterator<Identifier> it = startDrivers.iterator(); it.hasNext();) {
					Identifier id = it.next();
					CriticalChainActivity restrictor = getDataModel().getAnalysisActivity(id);
					
					// check if allowed to add restrictor
					if (!onlyIncludeCCValid || restrictor.isPossibleCritical()) {
						elementsRestrictingStart.add(restrictor);
					}					
				}
			}
		}

		return elementsRestrictingStart;
	}

	public void clearElementsRestrictingStart() {
		elementsRestrictingStart = null;
	}
	
	public List<CriticalChainActivity> getElementsRestrictingEnd() {
		// No candidate filter is applied here, and an absent 'end time drivers' property caches an
		// empty list.
		if (elementsRestrictingEnd == null) {
			@SuppressWarnings("unchecked")
			List<Identifier> endDrivers = (List<Identifier>) getPropertyValue("end time drivers");
			if (endDrivers != null) {
				elementsRestrictingEnd = new ArrayList<CriticalChainActivity>(endDrivers.size());
				for (Iterator<Identifier> it = endDrivers.iterator(); it.hasNext();) {
					Identifier id = it.next();
					elementsRestrictingEnd.add(getDataModel().getAnalysisActivity(id));
				}
			} else {
				elementsRestrictingEnd = new ArrayList<CriticalChainActivity>(0);
			}
		}		

		return elementsRestrictingEnd;
	}
	
	public void clearElementsRestrictEnd() {
		elementsRestrictingEnd = null;
	}	
	
	public boolean isStartRestrictedByResourceAvailability() {
		// Computed once and kept; clearing the restricting-element caches does not recompute it.
		if (isStartResourceRestricted == null) {
			isStartResourceRestricted = isRestrictedByResourceAvailability("start date");
		}
		return isStartResourceRestricted;
	}
	
	public List<CriticalChainActivity> getResourceCompetitorsRestrictingStart() {
		// Fills the same elementsRestrictingStart cache as getElementsRestrictingStart, but with
		// date-filtered competitors, so whichever of the two runs first after a clear decides the
		// cached contents.
		if (elementsRestrictingStart == null) {
			elementsRestrictingStart = getResourceCompetitorsRestricting(true /* restricting start date */);
		}
		return elementsRestrictingStart;
	}	

	public List<CriticalChainActivity> getResourceCompetitorsRestrictingEnd() {
		// Shares the elementsRestrictingEnd cache with getElementsRestrictingEnd in the same way.
		if (elementsRestrictingEnd == null) {
			elementsRestrictingEnd = getResourceCompetitorsRestricting(false /* restricting end date */);
		}
		return elementsRestrictingEnd;
	}

	protected boolean isEndRestrictedByResourceAvailability() {
		if (isEndResourceRestricted == null) {
			isEndResourceRestricted = isRestrictedByResourceAvailability("end date");
		}
		return isEndResourceRestricted;
	}
	
	/*
	 * Critical chain project stuff
	 */
	
	public FeederChain getFeederChain() {
		return feederChain;
	}	

	public void setFeederChain(FeederChain newFC) {
		feederChain = newFC;
	}	

	public long getFeederChainLength(CriticalChainActivity head) {
		// Heads are compared by reference. Asking with a different head switches the stored head
		// and resets the length to unknown. E.g. a length saved for head A reads back for A, but a
		// query for B returns Long.MIN_VALUE, and a later query for A then also returns
		// Long.MIN_VALUE.
		if (head == currentFeederChainHead) { 
			return feederChainLength;
		} else { // reset
			currentFeederChainHead = head;
			feederChainLength = Long.MIN_VALUE;
			return feederChainLength;
		}
	}

	public void setFeederChainLength(CriticalChainActivity head, long newLength) {
		// Records the head with the length so that getFeederChainLength only returns it for that
		// head.
		currentFeederChainHead = head;
		feederChainLength = newLength;
	}

	public CriticalChainActivity getFeederSuccessor() {
		return feederChainSuccessor;
	}	

	public void setFeederSuccessor(CriticalChainActivity newSuccessor) {
		feederChainSuccessor = newSuccessor;
	}	

	public CriticalChainActivity getFeederPredecessor() {
		return feederChainPredecessor;
	}	

	public void setFeederPredecessor(CriticalChainActivity newPredecessor) {
		feederChainPredecessor = newPredecessor;

	}	

	public CriticalChainActivity getHotPotato() {
		return hotPotato;
	}	

	public void setHotPotato(CriticalChainActivity act) {
		hotPotato = act;
	}	

	protected long getRemainingChain() {
		return remainingChain;
	}	

	public void setRemainingChain(long millis) {
		remainingChain = millis;
	}	
	
	public Long getProjectedIncursionMillis(CriticalChainActivity buffer) {
		return _projectedIncursionMap.get(buffer);
	}
	
	public void setProjectedIncursionMillis(CriticalChainActivity buffer, Long inc) {
		_projectedIncursionMap.put(buffer, inc /*predicted incursion is stored as millisecond value*/);
	}
	
	@Deprecated
	public SortedList<Double> getPredictedFeederIncursions() {
		return predictedFeederIncursions;
	}
	
	/*
	 * The list is sorted in descending order, so the max is always at the front.
	 */
	public void addProjectedFeederIncursion(double projectedFeederIncursion) {
		// Each value is boxed before adding, and the list's reverse comparator keeps the largest
		// incursion first.
		predictedFeederIncursions.add(Double.valueOf(projectedFeederIncursion));
	}
	
	public void resetProjectedFeederIncursions() {
		predictedFeederIncursions.clear();
	}
	
	
	
	
	public double getPredictedProjectIncursion() {
		Double predInc = (Double) getPropertyValue("predicted project incursion");
		// An unset property reads as 0.0, as it does for the feeder incursion.
		return predInc == null ? 0.0 : predInc.doubleValue();
	}
	
	public void setMaxPredictedProjectIncursion(double projIncurs) {
		setPropertyValue("predicted project incursion", Double.valueOf(projIncurs), "Double");
	}
	
	public double getMaxPredictedFeederIncursion() {
		Double predInc = (Double) getPropertyValue("predicted feeder incursion");
		return predInc == null ? 0.0 : predInc.doubleValue();
	}

	public void setMaxPredictedFeederIncursion(double feederIncurs) {
		setPropertyValue("predicted feeder incursion", Double.valueOf(feederIncurs), "Double");
	}	
	
	
	public void setPenetratingChain(List<Identifier> chainEls) {
		setPropertyValue("penetrating chain", chainEls, "");
	}
	
	public void setValidLeavingEdges(Set<CriticalChainActivity> leavingEdges) {
		// Any non-null set, even an empty one, makes getLeavingEdges use it; null switches
		// validation off and also drops the entering-edge set.
		_validatedLeavingEdges = leavingEdges;
		_leavingEdgesValidated = leavingEdges != null;
		if (!_leavingEdgesValidated) _validatedEnteringEdges = null;
	}
	
	public void addValidLeavingEdge(CriticalChainActivity act) {
		if (_validatedLeavingEdges == null) {
			// Goes through setValidLeavingEdges so the first edge also raises the validated flag.
			setValidLeavingEdges(new LinkedHashSet<CriticalChainActivity>());
		}
		_validatedLeavingEdges.add(act);
	}
	
	public void addValidEnteringEdge(CriticalChainActivity act) {
		if (_validatedEnteringEdges == null) {
			_validatedEnteringEdges = new LinkedHashSet<CriticalChainActivity>();
		}
		_validatedEnteringEdges.add(act);
	}
	
	public Set<CriticalChainActivity> getValidatedEnteringEdges() {
		return _validatedEnteringEdges;
	}	
	
	public List<AnalysisConstraint<CriticalChainActivity>> getCCConstraintsForDirection(AnalysisConstraint.DirectionT dir) {
		List<AnalysisConstraint<CriticalChainActivity>> ret = getConstraintsForDirection(dir);
		// Removes entries through the iterator of the list returned by getConstraintsForDirection,
		// dropping constraints whose other end is not a chain candidate.
		for(Iterator<AnalysisConstraint<CriticalChainActivity>> it = ret.iterator(); it.hasNext();) {
			AnalysisConstraint<CriticalChainActivity> con = it.next();
			CriticalChainActivity otherAct = con.getConstrainedElement(this);
			if (!otherAct.isPossibleCritical()) it.remove();
		}
		return ret;
	}
	
	// only constraints whose other element is scheduled
	@Override
	protected List<AnalysisConstraint<CriticalChainActivity>> getConstraints() {
		List<AnalysisConstraint<CriticalChainActivity>> ret = super.getConstraints();
		for(Iterator<AnalysisConstraint<CriticalChainActivity>> it = ret.iterator(); it.hasNext();) {
			AnalysisConstraint<CriticalChainActivity> possConstraint = it.next();
			CriticalChainActivity otherAct = possConstraint.getConstrainedElement(self());
			if (!otherAct.isScheduled()) it.remove();
		}
		return ret;
	}
	
	/**
	 * Builds a new list from getConstraints, so it holds only constraints to scheduled activities
	 * whose qualifier is EQ.
	 */
	public List<AnalysisConstraint<CriticalChainActivity>> getEQConstraints() {
		List<AnalysisConstraint<CriticalChainActivity>> constraints = getConstraints();
		List<AnalysisConstraint<CriticalChainActivity>> filtered = new ArrayList<AnalysisConstraint<CriticalChainActivity>>();
		for (AnalysisConstraint<CriticalChainActivity> constraint : constraints) {
			if (AnalysisConstraint.QualifierT.EQ.equals(constraint.getQualifier())) {
				filtered.add(constraint);
			}
		}
		return filtered;
	}	
	
	
	
	/**
	 * Reads the start time drivers when restrictorBefore is true and the end time drivers
	 * otherwise, then keeps each driver whose end relative to this start matches the side. With
	 * this start at 10:00, a start driver ending at 09:00 is kept, and so is an end driver ending
	 * at 11:00. Drivers that do not resolve, or that have no end date, are skipped.
	 */
	protected List<CriticalChainActivity> getResourceCompetitorsRestricting(boolean restrictorBefore) {
		String targetProp = restrictorBefore ? "start time drivers" : "end time drivers";
		@SuppressWarnings("unchecked")
		List<Identifier> limiters = (List<Identifier>) getPropertyValue(targetProp);
		List<CriticalChainActivity> validCompetitors = new ArrayList<CriticalChainActivity>();

		if (limiters == null) return validCompetitors;
		ShaiCalendar startTime = getStartDate();

		for (Iterator<Identifier> it = limiters.iterator(); it.hasNext();) {
			Identifier limiter = it.next();
			CriticalChainActivity candidate = getDataModel().getAnalysisActivity(limiter);
			if (candidate == null) continue;
			ShaiCalendar candEndTime = candidate.getEndDate();
			if (candEndTime == null) continue;
			// isBefore is true when the candidate's end is not after this activity's start.
			boolean isBefore = !candEndTime.after(startTime);

			if (restrictorBefore == isBefore) {
				validCompetitors.add(candidate);
			}
		}	

		return validCompetitors;
	}	
	
	public boolean isWorkable() {		
		// Returns false at the first backward temporal partner or backward resource constrainer
		// that is not completed; an activity with neither is workable.
		for(AnalysisConstraint<CriticalChainActivity> constraint: getConstraintsForDirection(AnalysisConstraint.DirectionT.BACKWARDS)) {
			CriticalChainActivity predecessor = constraint.getConstrainedElement(this);
			if (!predecessor.isCompleted()) {
				return false;
			}
		}
		
		for(CriticalChainActivity resourcePredecessor: _analyzer.getResourceConstrainersForDirection(this, AnalysisConstraint.DirectionT.BACKWARDS)) {
			if (!resourcePredecessor.isCompleted()) return false;
		}
		
		return true;		
	}


	public AbstractCausalChainAnalyzer getAnalyzer() {
		return _analyzer;
	}
	
	private boolean isRestrictedByResourceAvailability(String matchCrit) {
		Identifier resource = (Identifier) getPropertyValue("restricting resource");
		// Only an activity with a 'restricting resource' can be resource restricted; after that, a
		// non-empty competitor list on the chosen side decides. Any matchCrit other than 'start
		// date' is treated as the end side.
		if (resource == null) return false;
		
		if ("start date".equals(matchCrit)) {
			List<CriticalChainActivity> startDet = getResourceCompetitorsRestrictingStart();
			if (startDet != null && !startDet.isEmpty()) return true;
			return false;
		} else {
			List<CriticalChainActivity> endDet = getResourceCompetitorsRestrictingEnd();
			if (endDet != null && !endDet.isEmpty()) return true;
			return false;			
		}
	}
	
	
	
	protected String getRestrictionLayer(String matchCrit) {
		// Returns the newest explanation entry that contains both 'restricted' and matchCrit, or
		// null when none does. The explanation property must be set, since its size is read
		// directly.
		List<String> explanation = getExplanation();
		for(int i = explanation.size() - 1; i >= 0; i--) {
			String exLayer = explanation.get(i);
			if (exLayer.indexOf("restricted") != -1 &&
				exLayer.indexOf(matchCrit) != -1) {
				return exLayer;
			}
		}
		
		return null;
	}
	
	
	protected boolean isConstrainedByActiveCriticalChainMember() {
		boolean result = false;
		// getConstraints has already dropped unscheduled partners, so this finds a saturated
		// constraint to a scheduled member of the active chain.
		for(AnalysisConstraint<CriticalChainActivity> constraint: getConstraints()) {
			if (constraint.getConstrainedElement(self()).isOnActiveCriticalChain() &&
				constraint.isSaturated()) {
				result = true;
				break;
			}
		}
		
		// Only when no such constraint exists are resource constrainers in both directions asked.
		if (!result) {
			for(CriticalChainActivity restricter: _analyzer.getResourceConstrainersForDirection(this, AnalysisConstraint.DirectionT.ALL)) {
				if (restricter.isOnActiveCriticalChain()) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	protected ShaiCalendar getScheduledPossibleStart() {
		ShaiCalendar possStart = getScheduledPossibleTimeInfo("start date");
		// A date parsed from the explanation wins; when no entry matches or parsing fails, the
		// 'early start date' property is used.
		if (possStart == null) {
			return (ShaiCalendar) getPropertyValue("early start date");
		} else {
			return possStart;
		}
	}	
	
	protected ShaiCalendar getScheduledPossibleEnd() {
		ShaiCalendar possEnd = getScheduledPossibleTimeInfo("end date");
		// Same order for the end: explanation first, then the 'late end date' property.
		if (possEnd == null) {
			return (ShaiCalendar) getPropertyValue("late end date");
		} else {
			return possEnd;
		}
	}
	
	/**
	 * Explanation entries end with a date in this pattern, and parseCalendar takes exactly its
	 * length, 16 characters, from the end.
	 */
	private static final String EXPLANATION_DATE_FORMAT = "MM/dd/yyyy HH:mm";
	
	private ShaiCalendar getScheduledPossibleTimeInfo(String matchCrit) {
		List<String> explanation = getExplanation();
		// Newest entries come first. An entry qualifies when it mentions matchCrit and either
		// lacks 'SCHEDULE', in any letter case, or contains 'restricted'. An entry mentioning
		// 'Scheduled' without 'restricted' is skipped.
		for(int i = explanation.size() - 1; i >= 0; i--) {
			String exLayer = explanation.get(i);
			if ((exLayer.toUpperCase().indexOf("SCHEDULE") == -1 || exLayer.indexOf("restricted") != -1) &&
				exLayer.indexOf(matchCrit) != -1) {
				return parseCalendar(exLayer);
			}
		}
		return null;
	}
	
	
	protected void clearBufferIncursionInfo() {
		// Only the map is emptied; the stored 'buffer incursion info' property changes when
		// sendChainIncursionEdits runs again.
		if (_incursionMap != null) {
			_incursionMap.clear();
		}
	}	
	
	public void clearChainIncursionInfo() {
		if (_incursionMap != null) {
			_incursionMap.clear();
		}
	}	
	
	/**
	 * Send over buffer incursion info
	 */
	public void sendChainIncursionEdits() {
		// Copies every map value into a fresh list and writes it as one attribute; nothing is
		// written while the map has never been created.
		if (_incursionMap != null) {
			List<BufferIncursionInfo> incursionInfo = new ArrayList<BufferIncursionInfo>(_incursionMap.size());
			for(Identifier id: _incursionMap.keySet()) {
				incursionInfo.add(_incursionMap.get(id));
			}
			setPropertyValue(new AttributeValue("buffer incursion info", incursionInfo));
		}
	}
	
	/**
	 * Create it if necessary...
	 */
	protected BufferIncursionInfo getChainIncursionInfo(CriticalChainActivity buffer, boolean addIfNec) {
		// Looks up by buffer identifier, and the map is created on first use even if nothing is
		// added. A new entry starts at Long.MIN_VALUE, the same value getChainIncursion reports
		// for a missing entry, so new and absent entries read alike.
		if (_incursionMap != null) {
			BufferIncursionInfo incursionInfo = _incursionMap.get(buffer.getID());
			if (incursionInfo != null) { // found it - return it
				return incursionInfo;
			} // else may need to add it
		} else {
			_incursionMap = new HashMap<Identifier, BufferIncursionInfo>();
		}
		
		if (addIfNec) { // add
			BufferIncursionInfo freshInfo = new BufferIncursionInfo();
			freshInfo.setActivity(buffer.getID());
			freshInfo.setBufferIncursion(Long.MIN_VALUE);
			List<BufferIncursionInfo> incursionList = new ArrayList<BufferIncursionInfo>();
			incursionList.add(freshInfo);
			_incursionMap.put(freshInfo.getActivity(), freshInfo);
			return freshInfo;
		}
		
		return null;
	}	
	
	public long getChainIncursion(CriticalChainActivity head) {
		// Passing false makes this a pure lookup that never creates an entry.
		BufferIncursionInfo info = getChainIncursionInfo(head, false);
		if (info == null) return Long.MIN_VALUE;
		return info.getBufferIncursion();
	}
	
	public void setChainIncursion(CriticalChainActivity head, long newLength, double incursionPercent) {
		// The entry is created on first use, after which both the length and the percent are
		// overwritten.
		BufferIncursionInfo info = getChainIncursionInfo(head, true);
		info.setBufferIncursion(newLength);
		info.setBufferIncursionPercent(incursionPercent);
	}
	
	public Collection<CriticalChainEdge> getLeavingEdges(AnalysisConstraint.DirectionT direction) {
		return getLeavingEdges(direction, true /* include cross transfers */, new CriticalChainElementFilter());
	}
	
	public Collection<CriticalChainEdge> getLeavingEdges(AnalysisConstraint.DirectionT direction, boolean includeCrossTransfers, CriticalChainActivityFilter leavingEdgeFilter) {
		Collection<CriticalChainActivity> successors = new HashSet<CriticalChainActivity>();
		
		// When validated, the cached set is used unchanged, and direction, filter and the
		// cross-transfer flag are all ignored.
		if (_leavingEdgesValidated) {
			successors = _validatedLeavingEdges;
		} else {
			successors = getLeavingActs(direction, leavingEdgeFilter);						
			// Cross transfers are added to the fresh set from getLeavingActs, never to the
			// validated cache.
			if (includeCrossTransfers) {
				// Chain candidates must come ordered by start date: the loop skips this activity
				// and earlier starts, adds candidates starting exactly at this end, and stops at
				// the first later start.
				for(CriticalChainActivity act: _analyzer.getChainCandidates()) {
					int compareResult = act.getStartDate().compareTo(getEndDate());
					if (act == this || compareResult < 0) {
						continue; // self or predecessor
					} else if (compareResult == 0) {
						successors.add(act); // cross transfer							
					} else {
						break; // sorted, so we are done
					}
				}
			}	
		}

		// build edge collection from activities
		Collection<CriticalChainEdge> result = new ArrayList<CriticalChainEdge>();
		
		for(CriticalChainActivity act: successors) {
			// Each successor becomes one edge whose cost the analyzer's calculator gives for the
			// pair.
			double cost = _analyzer.getEdgeCostCalculator().getCost(this, act);
			CriticalChainEdge edge = new CriticalChainEdge(this, act, cost);
			result.add(edge);
		}
		
		if (result.isEmpty()) {
			// An empty result is only reported on standard output; the empty collection is still
			// returned.
			System.out.println("No successors for " + getName());
		}

		return result;
	}	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// INNER CLASSES 
	///////////////////////////////////////////////////////////////////////////////////////////////	
	
	public static class CriticalChainActivityFilter {
		/**
		 * The base filter accepts every element for either constraint type; subclasses narrow it.
		 */
		public boolean elementPassesFilter(CriticalChainActivity element, ConstraintType constraintType) {
			return true;
		}
	}

	public static class CriticalChainElementFilter extends CriticalChainActivityFilter {
		@Override
		public boolean elementPassesFilter(CriticalChainActivity element, ConstraintType constraintType) {
			// Ignores the constraint type and keeps only the analyzer's chain candidates.
			return element.isPossibleCritical();
		}
	}	

	/**
	 * A temporal partner is kept when the analyzer allows overlap or when it starts no earlier
	 * than this activity's end; partners without a start date are skipped. Resource constrainers
	 * in the same direction are added with no date check. A null filter accepts all, and the
	 * LinkedHashSet keeps first-seen order while dropping duplicates.
	 */
	public Set<CriticalChainActivity> getLeavingActs(AnalysisConstraint.DirectionT direction, CriticalChainActivityFilter filter) {
		Set<CriticalChainActivity> leavingActs = new LinkedHashSet<CriticalChainActivity>();		
		
		for(AnalysisConstraint<CriticalChainActivity> constraint: getConstraintsForDirection(direction)) {
			CriticalChainActivity destination = constraint.getConstrainedElement(this);
			ShaiCalendar destStart = destination.getStartDate();
			if (destStart == null) continue;
			
			if (_analyzer.allowOverlap() || !destStart.before(getEndDate())) {
				if (filter == null || filter.elementPassesFilter(destination, ConstraintType.TEMPORAL_CONSTRAINT)) {
					leavingActs.add(destination);	
				}
			}
		}
		for(CriticalChainActivity destination: _analyzer.getResourceConstrainersForDirection(this, direction)) {
			if (filter == null || filter.elementPassesFilter(destination, ConstraintType.RESOURCE_CONTENTION)) {
				leavingActs.add(destination);
			}
		}		
			
		return leavingActs;
	}		
	
	/**
	 * Used for prioritizing chain element in queue. This method keeps track of the (precalculated) max priority of any downstream activity. 
	 */
	public Double getMaxDownStreamPriority() {
		return _maxDownStreamPriority;
	}
	
	public void setMaxDownStreamPriority(Double maxDownStreamPriority) {
		_maxDownStreamPriority = maxDownStreamPriority;
	}	
	
	public boolean isCompleteOrCanceled() {
		// True when completed or when the status is exactly 'Canceled'.
		if (!isCompleted() && !"Canceled".equals(getStatus())) return false;
		return true;
	}
	
	public Boolean needsPriority() {
		// Computed once from completion status; a later status change is only seen after
		// setNeedsPriority(null).
		if (_needsPriority == null) {
			_needsPriority = !isCompleteOrCanceled();
		}
		return _needsPriority;
	}
	
	public void setNeedsPriority(Boolean needsPriority) {
		_needsPriority = needsPriority;
	}
	
	
	// parses the date at the end of an explanation layer
	private ShaiCalendar parseCalendar(String exLayer) {
		// Takes the trailing 16 characters; an entry shorter than that makes substring throw
		// before any parsing.
		String calString = exLayer.substring(exLayer.length() - EXPLANATION_DATE_FORMAT.length());

		try {
			DateFormat df = new SimpleDateFormat(EXPLANATION_DATE_FORMAT);
			return new ShaiCalendar(df.parse(calString));
		} catch (ParseException e) {
			// A parse failure goes to the central handler and yields null, which makes the
			// scheduled-possible getters fall back to their properties.
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).handleException(e);
			return null;
		}
	}	
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Shows the IP number when there is one, adds the name only when it differs, then the ID;
		// e.g. IP 'A1' with name 'Pump' prints 'A1: Pump ID=' followed by the ID.
		if (getIpNumber() == null) {
			sb.append(getName());
		} else {
			sb.append(getIpNumber());
			if (!getIpNumber().equals(getName())) {
				sb.append(": ");
				sb.append(getName());
			}
		}
		
		sb.append(" ID=" + getID());
		return sb.toString();
	}
	
	@Override
	public void print() {
		super.print();
		System.out.println("   ---");
		System.out.println("LatestEnd:     " + getLatestPossibleStart());
		System.out.println("SlackTime:     " + getSlackTimeDays());		
		System.out.println("   ---");
		System.out.println("PossibleStart: " + getScheduledPossibleStart());		
		System.out.println("PossibleEnd:   " + getScheduledPossibleEnd());	
		// These two calls also compute and cache the resource-restriction flags if they were not
		// set yet.
		System.out.println("start restricted " + isStartRestrictedByResourceAvailability());
		System.out.println("end restricted " + isEndRestrictedByResourceAvailability());
		System.out.println("----------------");
	}

	public void setLongestPredChainLength(int length) {
		_longestPredChainLength = length;
	}
	
	public int getLongestPredChainLength() {
		return _longestPredChainLength;
	}
	
	public Double getCachedPriority() {
		return _cachedPriority;
	}
	
	public void setCachedPriority(Double cachedPriority) {
		_cachedPriority = cachedPriority;
	}
	
	public boolean isReady() {
		return _isReady;
	}
	
	public void setReady(boolean isReady) {
		_isReady = isReady;
	}	
	
	public boolean isBiased() {
		Boolean biased = (Boolean) getPropertyValue("critical chain bias");
		return Boolean.TRUE.equals(biased);	
	}

	public boolean isPossibleCritical() {
		// Candidacy is left entirely to the analyzer, so filters and CC-valid lists follow its
		// current candidate set.
		return _analyzer.isChainCandidate(this);
	}
	
}
