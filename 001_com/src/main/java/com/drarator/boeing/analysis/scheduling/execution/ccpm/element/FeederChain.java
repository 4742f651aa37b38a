/*
 * Describes a feeder chain by its feeder activity and the activity it feeds, and derives the rest
 * of the chain by walking chain predecessors from the feeder. Every query builds a fresh
 * FeederChainIterator, so the chain is read from the activities' current predecessor links each
 * time rather than stored. The chain can be returned as a date-sorted set, counted, summed to a
 * length in milliseconds, or described as text.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.element;

import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainUtil;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActComparator;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A chain of {@link CriticalChainActivity}s that starts at a feeder activity
 * and follows chain predecessors, together with the activity it feeds into.
 */
public class FeederChain implements Iterable<CriticalChainActivity> {

	/**
	 * Iterates the elements of the feeder chain, starting at the feeder and
	 * following chain predecessors. If a predecessor has already been visited,
	 * the iteration stops, so a looping chain does not iterate forever.
	 */
	class FeederChainIterator implements Iterator<CriticalChainActivity> {

		/**
		 * The element handed out by the next call to next; null once the walk has ended.
		 */
		private CriticalChainActivity next;
		/**
		 * Holds the predecessors reached so far, so reaching one of them again ends the walk.
		 */
		Set<CriticalChainActivity> _visitedSet = new HashSet<CriticalChainActivity>(50);

		protected FeederChainIterator() {
			next = feeder;
		}

		/**
		 * see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			if (next != null) {
				return true;
			}

			return false;
		}

		/**
		 * see java.util.Iterator#next()
		 */
		public CriticalChainActivity next() {
			// The current element is returned even when the step below ends the walk, so the last
			// distinct element is still handed out.
			CriticalChainActivity result = next;

			if (next != null) {
				next = next.getChainPredecessor();
				// When the predecessor is null the walk also ends, because next stays null.
				if (_visitedSet.contains(next)) {
					next = null;
				} else {
					_visitedSet.add(next);
				}
			}

			return result;
		}

		/**
		 * see java.util.Iterator#remove()
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public FeederChain(CriticalChainActivity feeder, CriticalChainActivity fed) {
		super();
		this.feeder = feeder;
		this.fed = fed;
	}

	public CriticalChainActivity getFeeder() {
		return feeder;
	}

	public CriticalChainActivity getFed() {
		return fed;
	}

	/**
	 * Sorts the walked activities with ActComparator, so the set is in date order rather than
	 * predecessor order.
	 */
	public SortedSet<CriticalChainActivity> getChain() {
		SortedSet<CriticalChainActivity> ret = new TreeSet<CriticalChainActivity>(new ActComparator());
		Iterator<CriticalChainActivity> it = iterator();

		while (it.hasNext()) {
			ret.add(it.next());
		}
		return ret;
	}

	/**
	 * Counts each element the iterator yields and stops at the first one already seen.
	 */
	public int countFeederChainElements() {
		int result = 0;
		Iterator<CriticalChainActivity> it = iterator();
		Set<CriticalChainActivity> visitedSet = new HashSet<CriticalChainActivity>(50);

		while (it.hasNext()) {
			result++;
			CriticalChainActivity next = it.next();
			if (visitedSet.contains(next)) {
				break;
			}
			visitedSet.add(next);
		}

		return result;
	}

	/**
	 * Adds up the duration of every element the iterator yields, e.g. three activities of two
	 * hours each give 21,600,000.
	 */
	protected long computeFeederChainLengthMillis() {
		long result = 0;
		Iterator<CriticalChainActivity> it = iterator();

		new HashSet<CriticalChainActivity>(50);
		CriticalChainActivity node;
		while (it.hasNext()) {
			node = it.next();
			result += node.getDurationMillis();
		}

		return result;
	}

	@Override
	public String toString() {
		// More than one activity gives the chain description, with a space before counts under 10
		// so that "#acts: 3" lines up with "#acts:12"; a single activity gives the singleton text
		// with the feeder's own duration.
		int numActs = countFeederChainElements();
		if (numActs > 1) {
			return new StringBuilder("Feeder chain (#acts:").append(numActs < 10 ? " " : "").append(numActs).append("; length: ").append(
					CriticalChainUtil.relMillisToString(computeFeederChainLengthMillis())).append(") requiring buffer between ").append(feeder)
			.append(" and ").append(fed).toString();
		}
		return new StringBuilder("Singleton feeder: ").append(feeder).append(" (").append(CriticalChainUtil.relMillisToString(feeder.getDurationMillis()))
		.append(")  feeds into ").append(fed).toString();

	}

	public Iterator<CriticalChainActivity> iterator() {
		return new FeederChainIterator();
	}

	/**
	 * Both ends are fixed at construction; the activities between them are never stored.
	 */
	private final CriticalChainActivity feeder;
	private final CriticalChainActivity fed;

}
