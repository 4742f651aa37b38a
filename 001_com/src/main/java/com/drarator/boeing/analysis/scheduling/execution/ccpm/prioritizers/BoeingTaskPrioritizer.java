/*
 * Assigns numeric priorities to critical chain activities in two passes. prioritize gives finished
 * activities the configured complete/canceled priority and ranks the rest 1, 2, 3… by comparator.
 * postProcessPriorities then builds predecessor and successor maps and walks the graph, normally
 * taking an activity only after all its predecessors. It renumbers the walked activities that need
 * priority in walk order, after grouping same start times. Each activity's cached priority holds
 * its current priority only during this post-processing pass and is cleared at its end.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm.prioritizers;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.SortedList;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainAnalyzer;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainGraphWalk;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainUtil;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActivityPriorityComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.SortedSet;

public class BoeingTaskPrioritizer implements TaskPrioritizer {

	/**
	 * Chooses whether the predecessor map disallows or allows cross-flow links.
	 */
	private final boolean _multiFlowCCPM;
	
	private final CriticalChainUtil				_analysisUtil;
	private final CriticalChainAnalysisNeighborFinder _neighborFinder;
	private final CriticalChainGraphWalk			_graphWalk;
	
	/**
	 * Fallback ordering used only when sorting with TaskPriorityComparator throws. It puts the
	 * earliest latest-start time first, then the larger project incursion, then the lower ID.
	 */
	private static class SimplifiedTaskPriorityComparator implements Comparator<CriticalChainActivity>
	{
		protected long getLatestTime(CriticalChainActivity activity)
		{
			ShaiCalendar latestStart = CriticalChainAnalyzer.getLatestStartTime(activity, 0.0);
			return latestStart.getTimeInMillis();
		}
		
		@Override
		public int compare(CriticalChainActivity task1, CriticalChainActivity task2) 
		{
			double pbi1 = task1.getPredictedProjectIncursion();
			double pbi2 = task2.getPredictedProjectIncursion();

			long t1 = getLatestTime(task1);
			long t2 = getLatestTime(task2);
			if (t1 != t2) return (t1 > t2) ? 1 : -1;

			if (pbi1 != pbi2) return (pbi1 < pbi2) ? 1 : -1;	//larger incursion first

			return task1.getID().compareTo(task2.getID());
		}
		
	}

	/**
	 * Primary ordering: larger predicted project incursion first. On a tie, feeder incursions are
	 * compared in list order, with NEGATIVE_INFINITY standing for a missing entry. Remaining ties
	 * go to the earliest latest-start time, then the ID.
	 */
	private static class TaskPriorityComparator implements Comparator<CriticalChainActivity>
	{
		protected long getLatestTime(CriticalChainActivity activity)
		{
			ShaiCalendar latestStart = CriticalChainAnalyzer.getLatestStartTime(activity, 0.0);
			return latestStart.getTimeInMillis();
		}
		
		@Override
		public int compare(CriticalChainActivity task1, CriticalChainActivity task2) 
		{
			double pbi1 = task1.getPredictedProjectIncursion();
			double pbi2 = task2.getPredictedProjectIncursion();

			if (pbi1 == pbi2)
			{
				SortedList<Double> feederIncs1 = task1.getPredictedFeederIncursions();
				SortedList<Double> feederIncs2 = task2.getPredictedFeederIncursions();
	
				// When both project incursions are zero, only the first feeder incursion decides.
				// For example, feeders [5.0] vs [] give 5.0 vs -infinity, so task1 sorts first.
				if (pbi1 == 0.0 && pbi2 == 0.0)
				{
					pbi1 = Iterables.getFirst(feederIncs1, Double.NEGATIVE_INFINITY);
					pbi2 = Iterables.getFirst(feederIncs2, Double.NEGATIVE_INFINITY);
				}
				else
				{
					// Starts at 0 because the equal values are project incursions, so the first
					// feeder entry is compared as well.
					int index = 0;
					// Example: both project incursions are 2.0 and the feeders are [3, 1] vs [3].
					// Index 0 gives 3 vs 3, and index 1 gives 1 vs -infinity, so task1 wins. The
					// loop stops once the values differ or both lists are exhausted.
					while (pbi1 == pbi2 && (pbi1 != Double.NEGATIVE_INFINITY || pbi2 != Double.NEGATIVE_INFINITY))
					{
						pbi1 = Iterables.get(feederIncs1, index, Double.NEGATIVE_INFINITY);
						pbi2 = Iterables.get(feederIncs2, index, Double.NEGATIVE_INFINITY);
						index++;
					}
				}
			}
			if (pbi1 != pbi2) return (pbi1 < pbi2) ? 1 : -1;	//larger incursion first

			long t1 = getLatestTime(task1);
			long t2 = getLatestTime(task2);
			if (t1 != t2) return (t1 > t2) ? 1 : -1;

			return task1.getID().compareTo(task2.getID());
		}

	};
	
	public BoeingTaskPrioritizer(CriticalChainUtil analysisUtil, CriticalChainAnalysisNeighborFinder neighborFinder, CriticalChainGraphWalk graphWalk, boolean doMultiFlow)
	{
		_analysisUtil = analysisUtil;
		_neighborFinder = neighborFinder;
		_graphWalk = graphWalk;
		_multiFlowCCPM = doMultiFlow;
	}
	
	@Override
	public void prioritize(Iterable<CriticalChainActivity> activities) {
		// Only the value "0" yields 0.0; absence or any other value leaves completed and canceled
		// activities with a null priority.
		Double completeOrCanceledPriority = null;
		String priorityForComplete = (String) CoreFacade.getDomainModel().getGlobal("priority for complete");
		if (priorityForComplete != null)
		{
			if ("0".equals(priorityForComplete)) completeOrCanceledPriority = 0.0;
			if ("null/empty".equals(priorityForComplete)) completeOrCanceledPriority = null;
		}

		List<CriticalChainActivity> incompleteActivities = new ArrayList<>();
		for (CriticalChainActivity activity : activities)
		{
			activity.setNeedsPriority(null);
			if (activity.needsPriority()) incompleteActivities.add(activity);
			else activity.setPriority(completeOrCanceledPriority);
		}
		
		prioritizeActivities(incompleteActivities);
		postProcessPriorities(activities);
	}
	
	protected void prioritizeActivities(List<CriticalChainActivity> activities)
	{
		try
		{
			// If the full comparator throws anything during the sort, the list is re-sorted with
			// the simplified rule.
			Collections.sort(activities, new TaskPriorityComparator());
		}
		catch (Exception e)
		{
			Collections.sort(activities, new SimplifiedTaskPriorityComparator());
		}
		
		// Ranks start at 1, so the first activity in sorted order gets priority 1.0.
		int priority = 0;
		for (CriticalChainActivity activity : activities)
		{
			priority++;
			activity.setPriority((double) priority);
		}
	}
	
	protected void postProcessPriorities(Iterable<CriticalChainActivity> activities)
	{
		cachePriorities(activities);
		// This is a static flag, so every user of CriticalChainAnalyzer sees it disabled until it
		// is restored after the map is built.
		CriticalChainAnalyzer.CHECK_CONSTRAINT_ACCURACY = false; //no constraint check in rebuild
		Multimap<CriticalChainActivity, CriticalChainActivity> predMap = _neighborFinder.buildPredecessorMap(activities, 
				AnalysisNeighborFinder.ConcurrentInclusion.RELATIVES_ONLY, AnalysisNeighborFinder.ResourceRestrictionInclusion.NONE,
				AnalysisNeighborFinder.TemporalGapHandling.CONTINUE,
				_multiFlowCCPM ? AnalysisNeighborFinder.CrossFlowHandling.DISALLOW_CROSS_FLOW_LINKS : AnalysisNeighborFinder.CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
										
		CriticalChainAnalyzer.CHECK_CONSTRAINT_ACCURACY = true;
		// prepareForGraphWalk fills openNodes and succMap from predMap; openNodes is ordered by
		// ActivityPriorityComparator.
		SortedSet<CriticalChainActivity> openNodes = Sets.newTreeSet(new ActivityPriorityComparator());
		Multimap<CriticalChainActivity, CriticalChainActivity> succMap = HashMultimap.create();
		_graphWalk.prepareForGraphWalk(activities, predMap, openNodes, succMap);
		
		List<CriticalChainActivity> processedNodes = new ArrayList<>(); //activities with priority greater than 0.0
		
		// The static flag selects between a ready-marking walk over a priority-sorted list and a
		// walk driven by the sorted openNodes set.
		if (!CriticalChainAnalyzer.USE_SORTED_SET_FOR_PR)
		{
			// Walk all activities in priority order, always taking the first one whose predecessors have been walked.
			for (CriticalChainActivity act : activities)
			{
				act.setReady(false);
				act.resetVisitCounter(); //NOT SAFE TO CHECK FOR ZERO/ONE 
			}
			
			// The starting nodes are marked ready; other activities become ready only after all
			// their predecessors have been walked.
			for (CriticalChainActivity node : openNodes)
			{
				node.setReady(true);
			}
			
			LinkedList<CriticalChainActivity> prioritizedList = Lists.newLinkedList(activities);
			Collections.sort(prioritizedList, new ActivityPriorityComparator());
			
			while (!prioritizedList.isEmpty())
			{
				CriticalChainActivity act = getFirstReadyNode(prioritizedList); //removes from list
				// If activities remain but none is ready, the head of the list is taken anyway, so
				// the loop still drains the list.
				if (act == null)
				{
					System.out.print("ERROR: something wrong with marking; still have things on the" +
							"list, but can't find a ready element");
					act = prioritizedList.removeFirst();
					System.out.println("; default to next lowest element: "+act.getIpNumber());
				}
				act.incrementVisitCounter();
				
				if (act.needsPriority())
				{
					// postProcess always returns true, so every visited activity that needs
					// priority is recorded in walk order.
					if (postProcess(act, succMap)) processedNodes.add(act);
				}
				
				for (CriticalChainActivity succ : succMap.get(act))
				{
					if (_graphWalk.predsWalked(succ, predMap))
						succ.setReady(true);
				}
			}
		}
		else
		{
			for (CriticalChainActivity act : activities)
				act.resetVisitCounter(); //NOT SAFE TO CHECK FOR ZERO/ONE 
			
			// Walk all nodes in sorted order.
			while (!openNodes.isEmpty())
			{
				CriticalChainActivity act = openNodes.first();
				openNodes.remove(act);
				act.incrementVisitCounter();
				
				if (act.needsPriority())
				{
					if (postProcess(act, succMap)) processedNodes.add(act);
				}
				
				for (CriticalChainActivity succ : succMap.get(act))
				{
					if (_graphWalk.predsWalked(succ, predMap))
						openNodes.add(succ);
				}
			}
		}

		// After grouping, walked activities that still need priority are renumbered from 1. Those
		// that no longer need priority keep their value and use up no rank.
		processedNodes = _analysisUtil.groupSameStartTimes(processedNodes);
		int priority = 0;
		for (CriticalChainActivity activity : processedNodes)
		{ if (priority<100) System.out.print("Pr "+activity.getPriority()+" --> ");
			if (!activity.needsPriority()) continue;

			priority++;
			activity.setPriority((double) priority);
			if (priority<101) System.out.println(activity.getPriority());
		}
		
		// Consistency check that only logs: it reports any predecessor whose priority number is
		// larger than its successor's positive priority.
		for (CriticalChainActivity act : activities)
		{
			act.setNeedsPriority(null);
			
			Double prio = act.getPriority();
			if (prio != null && prio.doubleValue() > 0.0)
			{
				for (CriticalChainActivity pred : predMap.get(act))
				{
					Double predPrio = pred.getPriority();
					if (predPrio !=null && predPrio.doubleValue() > prio.doubleValue() && prio.doubleValue() != 0.0 && prio.doubleValue() != -1.0)
						System.out.println("Error condition: "+pred.getPropertyValue("IP Number")+" precedes "+act.getPropertyValue("IP Number")+" but has a lower priority (" +predPrio+" vs " +prio);
				}
			}
		}
	
		// Drops the cached values set at the start of this pass.
		clearCachedPriorities(activities);
	}

	protected void cachePriorities(Iterable<CriticalChainActivity> activities)
	{
		for (CriticalChainActivity act : activities)
		{
			act.setCachedPriority(act.getPriority());
		}
	}
	
	/**
	 * Scans in sorted order and removes and returns the first ready activity, or returns null when
	 * none is ready.
	 */
	private CriticalChainActivity getFirstReadyNode(LinkedList<CriticalChainActivity> sortedActivities)
	{
		ListIterator<CriticalChainActivity> it = sortedActivities.listIterator();
		while (it.hasNext())
		{
			CriticalChainActivity curr = it.next();
			if (!curr.isReady()) continue;
			it.remove();
			return curr;
		}
		
		return null;
	}
	
	protected void clearCachedPriorities(Iterable<CriticalChainActivity> activities)
	{
		for (CriticalChainActivity act : activities)
			act.setCachedPriority(null);
	}
	
	@SuppressWarnings("unused")
	private boolean postProcess(CriticalChainActivity act,
			Multimap<CriticalChainActivity, CriticalChainActivity> succMap) 
	{
			return true;
	}

	@SuppressWarnings("unused")
	private boolean successorsComplete(CriticalChainActivity act, Multimap<CriticalChainActivity, 
			CriticalChainActivity> succMap, int layer)
	{
		return successorsComplete(act, succMap, layer, new HashSet<CriticalChainActivity>());
	}

	/**
	 * Returns true when every successor is completed, or is "Canceled" and itself has all
	 * successors complete. An activity with no successors yields false. Reaching an activity
	 * already on the current path returns true with a warning, and the activity is removed from
	 * visited on the way out so other branches may revisit it.
	 */
	private boolean successorsComplete(CriticalChainActivity act, 
			Multimap<CriticalChainActivity, CriticalChainActivity> succMap, int layer,
			Set<CriticalChainActivity> visited)
	{
		boolean ret = true;
		Collection<CriticalChainActivity> successors = succMap.get(act);
		if (successors.isEmpty())
		{
			return false;
		}
		else
		{
			if (visited.contains(act))
			{
				System.out.println("WARNING: returning from loop state on "+act);
				return ret;
			}
			visited.add(act);
			if (layer > 500) System.out.println(act.getIpNumber());
			for (CriticalChainActivity succ : successors)
			{
				boolean succComplete = succ.isCompleted();
				if (!succComplete)
					succComplete = "Canceled".equals(succ.getStatus()) ? successorsComplete(succ, succMap, layer + 1, visited) : false;
				if (!succComplete) 
				{
					ret = false;
					break;
				}
			}
			visited.remove(act);
		}
		return ret;
	}

}
