package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A set of {@link CriticalChainActivity}s that belong together. For each
 * member the offset of its start from the reference start (the start of the
 * first member added) is recorded.
 */
public class CriticalChainActivityEquivalenceClass implements Iterable<CriticalChainActivity> {

	public CriticalChainActivityEquivalenceClass(CriticalChainAnalyzer analyzer) {
		_analyzer = analyzer;
	}
	
	/**
	 * Adds {@link CriticalChainActivity} to the set. If the activity already
	 * belongs to an equivalence class, that class is merged into this one.
	 *
	 * @param act
	 * @return true if it was already in the set
	 */
	public boolean addMember(CriticalChainActivity act) {
		// The first member added fixes the reference start that all later offsets are measured
		// from.
		if (members.isEmpty()) {
			referenceStart = act.getStartDate();
		}
		// True means the activity was already a member; the result does not report a new addition.
		boolean isNew = members.containsKey(act);
		CriticalChainActivityEquivalenceClass eqClass = act.getEquivalenceClass();
		// An activity already in a class brings its whole class along, itself included. When that
		// class is this one, mergeEquivClass iterates this map while addMember writes to it.
		if (eqClass != null) {
			mergeEquivClass(eqClass);
		} else {
			// Stores the signed millisecond offset of the activity's start from the reference
			// start; the first member gets 0.
			members.put(act, act.getStartDate().getSignedMilliDifference(referenceStart, false));
			act.setEquivalenceClass(this);
		}

		return isNew;
	}

	/**
	 * Merges the members of the given set into this one.
	 *
	 * @param mergeSet
	 */
	@SuppressWarnings("unchecked")
	public void mergeEquivClass(CriticalChainActivityEquivalenceClass mergeSet) {
		// Each member's class link is cleared first so addMember stores it directly instead of
		// merging again.
		for (CriticalChainActivity act : mergeSet) {
			act.setEquivalenceClass(null);
			addMember(act);
		}
	}

	/**
	 * @see java.lang.Iterable#iterator()
	 */
	@SuppressWarnings("unchecked")
	public Iterator<CriticalChainActivity> iterator() {
		return members.keySet().iterator();
	}

	public ShaiCalendar getReferenceStart() {
		return referenceStart;
	}

	public long getReferenceOffset(CriticalChainActivity act) {
		Long offset = members.get(act);
		// Non-members report 0, the same as the first member.
		return offset == null ? 0 : offset;
	}

	/**
	 * Prints to standard output. Constraints and constrainers are listed only for members that are
	 * not in the given set.
	 */
	public void printMembers(Collection<CriticalChainActivity> specialSet) {
		System.out.println("Equivalence Class with " + members.size() + " members:");
		for (CriticalChainActivity act : members.keySet()) {
			boolean inSet = specialSet.contains(act);

			System.out.println(act.getStartDate() + "--" + act.getEndDate() + " in Set?: " + inSet + "; " + act.getName());
			if (!inSet) {
				System.out.println("  Restrictions:");
				System.out.println("    Forward:");
				for (CriticalChainActivity restricter : _analyzer.getResourceConstrainersForDirection(act, AnalysisConstraint.DirectionT.FORWARDS)) {
					printAct(restricter, inSet);
				}
				System.out.println("    Backward:");
				for (CriticalChainActivity restricter : _analyzer.getResourceConstrainersForDirection(act, AnalysisConstraint.DirectionT.BACKWARDS)) {
					printAct(restricter, inSet);
				}

				System.out.println("  Temporal constraints:");
				System.out.println("    Forward:");
				for (AnalysisConstraint<CriticalChainActivity> constraint : act.getConstraintsForDirection(AnalysisConstraint.DirectionT.FORWARDS)) {
					CriticalChainActivity conAct = constraint.getConstrainedElement(act);

					printAct(conAct, inSet);
				}
				System.out.println("    Backward:");
				for (AnalysisConstraint<CriticalChainActivity> constraint : act.getConstraintsForDirection(AnalysisConstraint.DirectionT.BACKWARDS)) {
					CriticalChainActivity conAct = constraint.getConstrainedElement(act);

					printAct(conAct, inSet);
				}
			}
		}
	}

	protected void printAct(CriticalChainActivity act, boolean inSet) {
		System.out.println("    " + act.getStartDate() + "--" + act.getEndDate() + " in Set?: " + inSet + "; in eqClass?: "
				+ members.containsKey(act) + "; " + act.getName());
	}

	/**
	 * @return Returns the members.
	 */
	@SuppressWarnings("unchecked")
	public Collection<CriticalChainActivity> getMembers() {
		// Returns the live key set, so later additions show up in it.
		return members.keySet();
	}

	private final Map<CriticalChainActivity, Long> members = new HashMap<CriticalChainActivity, Long>();

	private ShaiCalendar referenceStart;
	protected CriticalChainAnalyzer _analyzer;

}
