package com.drarator.boeing.analysis.scheduling;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.element.AnalysisActivity;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint.DirectionT;
import com.drarator.boeing.analysis.scheduling.nonexecution.AncestorAnalyzer.RelativeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Used to traverse the underlying network while taking into account concurrent, resource and cross-flow relations.
 */
public class AnalysisNeighborFinder<ActivityType extends AnalysisActivity<ActivityType>> {
	
	public enum ConcurrentInclusion {
		NONE, RELATIVES_ONLY, CONCURRENT_AND_RELATIVES 
	}

	public enum ResourceRestrictionInclusion {
		NONE, INCLUDE
	}
	
	public enum TemporalGapHandling {
		STOP, CONTINUE
	}
	
	public enum CrossFlowHandling {
		ALLOW_CROSS_FLOW_LINKS, DISALLOW_CROSS_FLOW_LINKS
	}
	
	/**
	 * Every activity in the iterable becomes a key only if it has at least one predecessor; an
	 * activity with none has no entries in the map.
	 */
	public Multimap<ActivityType, ActivityType> buildPredecessorMap(Iterable<ActivityType> activities, 
			ConcurrentInclusion sameStartIncl, ResourceRestrictionInclusion resourceIncl, 
			TemporalGapHandling gapHandling, CrossFlowHandling crossFlow) {

		Multimap<ActivityType, ActivityType> predMap = ArrayListMultimap.create();
		for (ActivityType act : activities) {
			for (ActivityType pred : getPreds(act, sameStartIncl, resourceIncl, gapHandling, crossFlow)) {
				predMap.put(act, pred);
			}
		}
		return predMap;
	}
	
	public List<ActivityType> getRelatives(RelativeType relativeType, ActivityType activity, 
			ConcurrentInclusion concurrentIncl, ResourceRestrictionInclusion resourceIncl, 
			TemporalGapHandling gapHandling) {
		
		// Any value other than ANCESTOR, including DESCENDENT, walks successors; successors take
		// no resource setting, so resourceIncl only affects ancestors.
		switch (relativeType) {
		case ANCESTOR:
			return getPreds(activity, concurrentIncl, resourceIncl, gapHandling, CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
		case DESCENDENT:
		default:
			return getSuccs(activity, concurrentIncl, gapHandling, CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
		}
	}
	
	public RelativeType invertRelativeType(RelativeType relativeType) {
		switch (relativeType) {
		case ANCESTOR:
			return RelativeType.DESCENDENT;
		case DESCENDENT:
		default:
			return RelativeType.ANCESTOR;
		}
	}

	/**
	 * Result holds no duplicates from explicit links or related activities; resource predecessors
	 * are appended by the activity itself and are not checked for repeats here.
	 */
	public List<ActivityType> getPreds(ActivityType act, ConcurrentInclusion sameStartIncl, ResourceRestrictionInclusion resourceIncl, TemporalGapHandling gapHandling, CrossFlowHandling crossFlow) {

		List<ActivityType> preds = new ArrayList<ActivityType>();

		// add all explicit predecessors/backwards links
		for (AnalysisConstraint<ActivityType> constraint : act.getConstraintsForDirection(DirectionT.BACKWARDS)) {
			ActivityType other = constraint.getConstrainedElement(act);
			// With STOP, a predecessor whose end date is before this activity's early start is
			// skipped entirely; CONTINUE keeps every explicit link.
			if (gapHandling != TemporalGapHandling.CONTINUE && isTemporalGap(other, act)) {
				/*
				 *  predecessor finished before this activity can start, we want to treat this as if the constraint doesn't exist
				 */
				continue;
			}
			
			addDirectPred(constraint, constraint.getConstrainedElement(act), act, preds);
		}

		/**
		 * This block handles "RELATED" predecessors. I.e if this activity (act) starts or ends together with another,
		 * then we want to return that concurrent activity's predecessors as well.
		 */
		if (sameStartIncl != ConcurrentInclusion.NONE) {
			// Related activities are queried with ConcurrentInclusion.NONE, so the expansion goes
			// one level deep and cannot recurse through chains of concurrent activities.
			List<ActivityType> sameStartActs = act.getSameStartActs();
			
			addRelatedPreds(act, sameStartIncl, resourceIncl, gapHandling, crossFlow, preds, sameStartActs);
			
			List<ActivityType> sameFinActs = act.getSameEndActs();
			
			addRelatedPreds(act, sameStartIncl, resourceIncl, gapHandling, crossFlow, preds, sameFinActs);
		}
		
		if (ResourceRestrictionInclusion.INCLUDE.equals(resourceIncl)) {
			act.getResourcePredecessors(preds);
		}
		
		// The flow filter runs last so it also removes related and resource predecessors from
		// other flows; an activity with no flow keeps everything.
		if (crossFlow == CrossFlowHandling.DISALLOW_CROSS_FLOW_LINKS) {
			Identifier currFlowId = (Identifier)act.getPropertyValue("flow");
			removeIfNotOfFlow(preds, currFlowId);
		}

		return preds;
	}


	/**
	 * This method handles "related" predecessors
	 */
	protected void addRelatedPreds(ActivityType act, ConcurrentInclusion sameStartIncl,
			ResourceRestrictionInclusion resourceIncl, TemporalGapHandling gapHandling,
			CrossFlowHandling crossFlow, List<ActivityType> preds, List<ActivityType> concurrentActs) {

		for (ActivityType related : concurrentActs) {

			// RELATIVES_ONLY adds just the related activity's predecessors;
			// CONCURRENT_AND_RELATIVES also adds the related activity itself.
			if (sameStartIncl == ConcurrentInclusion.CONCURRENT_AND_RELATIVES && !preds.contains(related)) {
				preds.add(related);
			}

			// NO concurrent here				
			for (ActivityType relatedPred : getPreds(related, ConcurrentInclusion.NONE, resourceIncl, gapHandling, crossFlow)) {
				// Skipping act stops an activity from being listed as its own predecessor through
				// a concurrent partner.
				if (!preds.contains(relatedPred) && !relatedPred.equals(act)) {
					preds.add(relatedPred);
				}
			}
		}
	}

	private void removeIfNotOfFlow(List<ActivityType> acts, Identifier flowId) {

		if (flowId == null)
			return;

		Iterator<ActivityType> it = acts.iterator();
		while (it.hasNext()) {
			
			ActivityType candidate = it.next();

			if (!flowId.equals(candidate.getPropertyValue("flow")))
				it.remove();
		}
	}

	public List<ActivityType> getSuccs(ActivityType act, ConcurrentInclusion sameEndIncl, TemporalGapHandling gapHandling, CrossFlowHandling crossFlow) {

		List<ActivityType> succs = new ArrayList<ActivityType>();

		// add all explicit successors/forwards links
		for (AnalysisConstraint<ActivityType> constraint : act.getConstraintsForDirection(DirectionT.FORWARDS)) {

			ActivityType other = constraint.getConstrainedElement(act);
			// The gap test passes this activity first, so it checks whether this activity ends
			// before the successor's early start.
			if (!TemporalGapHandling.CONTINUE.equals(gapHandling) && isTemporalGap(act, other)) {
				/*
				 *  temporal gap between the activities; we want to treat this as if this successor didn't exist
				 */
				continue;
			}

			addDirectSucc(constraint, other, act, succs);
		}

		// add related successors
		if (!ConcurrentInclusion.NONE.equals(sameEndIncl)) {
			/*
			 * Check "opposite" type (same end), so relative succs
			 * of sameEnd activities are included as well.
			 */
			List<ActivityType> sameFinActs = act.getSameEndActs();
			addRelatedSuccs(act, sameEndIncl, gapHandling, crossFlow, succs, sameFinActs);

			List<ActivityType> sameStartActs = act.getSameStartActs();
			addRelatedSuccs(act, sameEndIncl, gapHandling, crossFlow, succs, sameStartActs);
		}
		
		if (crossFlow == CrossFlowHandling.DISALLOW_CROSS_FLOW_LINKS) {
			Identifier currFlowId = (Identifier)act.getPropertyValue("flow");
			removeIfNotOfFlow(succs, currFlowId);
		}

		return succs;
	}

	protected void addRelatedSuccs(ActivityType act,
			ConcurrentInclusion sameEndIncl, TemporalGapHandling gapHandling,
			CrossFlowHandling crossFlow, List<ActivityType> succs,
			List<ActivityType> sameEndActs) {

		for (ActivityType related : sameEndActs) {
			if (ConcurrentInclusion.CONCURRENT_AND_RELATIVES.equals(sameEndIncl)
					&& !succs.contains(related)) {
				succs.add(related);
			}

			for (ActivityType relatedSucc : getSuccs(related, ConcurrentInclusion.NONE, gapHandling, crossFlow)) {
				// Skipping act keeps an activity from appearing among its own successors through a
				// same-start or same-end partner.
				if (!succs.contains(relatedSucc) && !relatedSucc.equals(act)) {
					succs.add(relatedSucc);
				}
			}// end for activity's succs
		}// end for same-end activities
	}

	/**
	 * Groups activities by depth from getGraphOrder; for example, depths {A=0, B=1, C=1} give
	 * layer 0 = [A] and layer 1 = [B, C].
	 */
	public Multimap<Integer,ActivityType> getGraphLayers(AbstractAnalysisDataModel<ActivityType> dataModel,
			RelativeType relativeType, ConcurrentInclusion concurrentIncl, ResourceRestrictionInclusion resourceIncl) {
		Map<ActivityType, Integer> graphOrder = getGraphOrder(dataModel, relativeType, concurrentIncl, resourceIncl);
		
		Multimap<Integer, ActivityType> graphLayers = ArrayListMultimap.create();
		
		for (Map.Entry<ActivityType, Integer> actInfo : graphOrder.entrySet()) {
			graphLayers.put(actInfo.getValue(), actInfo.getKey());
		}
		return graphLayers;
	}
	
	/**
	 * Performs a breadth-first search starting at the nodes with no upstream relatives (sources), and increments the count of each
	 * activity as we go along. Uses the concept of "graph depth": for each activity, graph depth is the depth of its deepest
	 * upstream chain + 1 (a source node has graph depth 0).
	 */
	public Map<ActivityType, Integer> getGraphOrder(AbstractAnalysisDataModel<ActivityType> dataModel, 
			RelativeType relativeType, ConcurrentInclusion concurrentIncl, 
			ResourceRestrictionInclusion resourceIncl) {
		
		// Start nodes are those with no relatives in the reverse direction, so layering by
		// DESCENDENT starts from activities that have no ancestors.
		RelativeType backwardTraversalDirection = invertRelativeType(relativeType);
		RelativeType graphTraversalDirection = relativeType;
		
		Set<ActivityType> startNodes = getStartNodes(dataModel, backwardTraversalDirection, concurrentIncl, 
				resourceIncl);
		
		Map<ActivityType, Integer> graphDepth = new HashMap<ActivityType, Integer>();
		
		LinkedList<ActivityType> openNodes = new LinkedList<ActivityType>();
		Map<ActivityType, List<ActivityType>> upstreamRelativeMap = new HashMap<ActivityType, List<ActivityType>>();
		Map<ActivityType, ActivityType> openNodesAddedSet = new HashMap<ActivityType, ActivityType>();
		Set<ActivityType> visitedSet = new HashSet<ActivityType>();
		openNodes.addAll(startNodes);
		
		while (!openNodes.isEmpty()) {
			
			ActivityType currAct = openNodes.removeFirst();
			
			if (currAct.toString().contains("FAD01TES24004")) {
				System.out.println("Debug");
			}
			
			// we visit *every* activity once it can be visited. If there's redundant nodes, we treat them each separately
			visitedSet.add(currAct);

			Integer thisDepth = graphDepth.get(currAct);
			
			if (thisDepth == null) {
				// this is a graph source node, or orphan with no path to one
				thisDepth = 0;
				graphDepth.put(currAct, thisDepth);
			}
			
			// Depth is the longest chain from a start node. For example, with A→C, A→B and B→C, C
			// gets 1 from A and then 2 from B.
			int minimumDepthOfRelative = thisDepth + 1;
			
			for (ActivityType relative : getRelatives(graphTraversalDirection, currAct, 
					concurrentIncl, resourceIncl, TemporalGapHandling.CONTINUE)) {
				
				List<ActivityType> upstreamRelatives = upstreamRelativeMap.get(relative);
				// Cached so each activity's upstream list is computed once, however many of its
				// upstream relatives reach it.
				if (upstreamRelatives == null) {
					upstreamRelatives = getRelatives(backwardTraversalDirection, relative, concurrentIncl, 
							resourceIncl, TemporalGapHandling.CONTINUE);
					upstreamRelativeMap.put(relative, upstreamRelatives);
				} // end if no cache'd list of upstream relatives

				boolean isReady = true;
				for (ActivityType upstreamRelative : upstreamRelatives) {
					// A relative is queued only after all of its upstream relatives are visited,
					// so its depth is final when it is expanded. Activities on a cycle never
					// become ready.
					if (!visitedSet.contains(upstreamRelative)) {
						isReady = false;
						break;
					} // end if any upstream relative has not been visited yet
				} // end for upstream relatives
				
				if (isReady) {
					ActivityType alreadyAddedBy = openNodesAddedSet.get(relative);
					// The map records which node queued each relative, so a relative reached from
					// several upstream nodes is queued only once.
					if (alreadyAddedBy != null) {
						continue;
					} // end if already was added
					
					openNodes.add(relative);
					openNodesAddedSet.put(relative, currAct);
				} // end if is ready for counting
				
				// we set the graph layer (aka depth) regardless of whether the relative can be added to the open set
				Integer depthOfRelative = graphDepth.get(relative);
				if (depthOfRelative == null) {
					// this is first time we've set the depth of this downstream activity
					graphDepth.put(relative, minimumDepthOfRelative);
				} else {
					// Depth is raised even when the relative is not yet ready, so the maximum over
					// all upstream chains is kept.
					graphDepth.put(relative, Math.max(depthOfRelative, minimumDepthOfRelative));
				}
			} // end for counted activity's relative
		}
		
		return graphDepth;
	}
	
	public Set<ActivityType> getStartNodes(AbstractAnalysisDataModel<ActivityType> dataModel, 
			RelativeType relativeType, ConcurrentInclusion concurrentIncl, 
			ResourceRestrictionInclusion resourceIncl) {
		Set<ActivityType> startActs = new HashSet<ActivityType>();
		
		// Only activities already cached in the data model are considered, so activities never
		// looked up cannot become start nodes.
		for (ActivityType activity : dataModel.getAnalysisActivities()) {
			List<ActivityType> relatives = getRelatives(relativeType, activity, concurrentIncl, 
					resourceIncl, TemporalGapHandling.CONTINUE);
			if (relatives == null || relatives.isEmpty()) {
				startActs.add(activity);
			}
		} // end for all activities
		return startActs;
	}
	
    private boolean isTemporalGap(ActivityType act1, ActivityType act2) {
    	
    	// A null end date means no gap; a gap needs act1 to end strictly before act2's early
    	// start.
    	if (act1.getEndDate() != null && 
    			act1.getEndDate().before(act2.getEarlyStartDate())) {
    		
    		return true;
    	} else { 
    		return false;
    	}
	}

	/**
	 * The constraint and succ arguments are unused here; the method only appends possiblePred if
	 * it is not already in the list.
	 */
	protected void addDirectPred(AnalysisConstraint<ActivityType> constraint,
			ActivityType possiblePred, ActivityType succ, List<ActivityType> list) {
		if (!list.contains(possiblePred)) {
            list.add(possiblePred);
        }
	}
	
	protected void addDirectSucc(AnalysisConstraint<ActivityType> constraint,
			ActivityType possibleSucc, ActivityType pred, List<ActivityType> list) {
		if (!list.contains(possibleSucc)) {
            list.add(possibleSucc);
        }
	}
}
