package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainEdge;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainFinNode;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainInitialNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPathAnalysis {

    //////////////////////////////////////////////////////////////////////////////
	// Nested classes and enums
	//////////////////////////////////////////////////////////////////////////////
	/**
	 * Direction in which paths are analyzed: START_TO_END searches forwards from the source node, END_TO_START searches backwards.
	 */
    public enum AnalysisDir {START_TO_END, END_TO_START}
    /**
     * Base order by ID only; subclasses compare cost first and fall back to this, which keeps
     * min() deterministic when costs tie.
     */
    public static class CostComparator implements Comparator<CriticalChainActivity> {
		@Override
		public int compare(CriticalChainActivity n1, CriticalChainActivity n2) {
            return n1.getID().compareTo(n2.getID());
		}
	}
    /** Orders by ascending cost, then by ID */
    public static class MinCostComparator extends CostComparator {
        @Override
        public int compare(CriticalChainActivity n1, CriticalChainActivity n2){
            double n1Cost = n1.getMinCost(), n2Cost = n2.getMinCost();
            if( n1Cost<n2Cost ) return -1;
            if( n2Cost<n1Cost ) return 1;

            return super.compare(n1,n2);
        }
    }
    /** Orders by descending cost, then by ID */
    public static class MaxCostComparator extends CostComparator {
        @Override
        public int compare(CriticalChainActivity n1, CriticalChainActivity n2){
            double n1Cost = n1.getMinCost(), n2Cost = n2.getMinCost();
            if( n1Cost>n2Cost ) return -1;
            if( n2Cost>n1Cost ) return 1;

            return super.compare(n1,n2);
        }
    }
    //////////////////////////////////////////////////////////////////////////////
	// Constants
	//////////////////////////////////////////////////////////////////////////////
    public static final int VISITED_CUTOFF = 1000; // maximum number of times we can visit any given node, used to catch infinite loops in analysis where they occur
    public static final boolean DEBUG_CC = false;

    //////////////////////////////////////////////////////////////////////////////
	// Member variables
	//////////////////////////////////////////////////////////////////////////////
    AnalysisDir _analysisDirection;
    boolean _allowSameDateTransfer;
    
    //////////////////////////////////////////////////////////////////////////////
	// Constructors
	//////////////////////////////////////////////////////////////////////////////
    public AbstractPathAnalysis() {
        this(AnalysisDir.START_TO_END, true);
    }
    public AbstractPathAnalysis(AnalysisDir dir, boolean allowSameDateTransfer) {
        _analysisDirection = dir;
        _allowSameDateTransfer = allowSameDateTransfer;
    }

    //////////////////////////////////////////////////////////////////////////////
    // Abstract methods
    //////////////////////////////////////////////////////////////////////////////
    /** Returns the name of the kind of operation represented */
	protected abstract String getOperationStr();
	protected abstract CostComparator createCostComparator();
	protected abstract double getInitialMinCost(CriticalChainActivity node);
	protected abstract void updateDstCost(CriticalChainActivity dst, CriticalChainActivity src, CriticalChainEdge edge);

    //////////////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Performs Dijkstra-style path analysis from the source node over the given nodes.
     * @return The final node collecting the activities that have no path out
     */
    public CriticalChainFinNode computePaths(CriticalChainInitialNode source, Collection<CriticalChainActivity> allnodes){
        CostComparator costComparator = createCostComparator();

        AnalysisConstraint.DirectionT searchDirection = _analysisDirection==AnalysisDir.START_TO_END ? AnalysisConstraint.DirectionT.FORWARDS : AnalysisConstraint.DirectionT.BACKWARDS;
        CriticalChainActivity.CriticalChainActivityFilter leavingEdgeFilter = createLeavingEdgeFilter();
        ShaiCalendar leadingEdge = null;
        CriticalChainFinNode finNode = new CriticalChainFinNode(source);

        Set<CriticalChainActivity> unready = new HashSet<CriticalChainActivity>();

        // With null input no search runs, and the returned final node has a null chain finish
        // date.
        if (allnodes != null && source != null) {
            initializeNetwork(source, allnodes);

            Set<CriticalChainActivity> frontier = new LinkedHashSet<CriticalChainActivity>();  // the nodes forming the frontier of the explored portion of the network
            frontier.add(source); //We need to start somewhere!

            //For each node of the network, determine which other nodes point to it. A node is only processed once all the nodes
            // pointing to it have been processed
            Map<CriticalChainActivity, Set<CriticalChainActivity>> prevActivities = new HashMap<CriticalChainActivity, Set<CriticalChainActivity>>();
            // Predecessors are collected using the same direction, same-date flag and filter as
            // the search itself, so the readiness counts match the edges that relax() will later
            // remove.
            for (CriticalChainActivity node : allnodes) {
            	Collection<CriticalChainEdge> nextLayer = node.getLeavingEdges(searchDirection, _allowSameDateTransfer, leavingEdgeFilter);
                for (CriticalChainEdge edge : nextLayer) {
                	CriticalChainActivity next =  edge.getDestinationNode();

                	Set<CriticalChainActivity> prevForNext = prevActivities.get(next);
                	if (prevForNext == null) {
                		prevForNext = new HashSet<CriticalChainActivity>();
                		prevActivities.put(next, prevForNext);
                	}

                	prevForNext.add(node);
                }
            }
            // This is an alias, not a copy: relax() empties these sets, so prevActivities is
            // consumed by the run.
            Map<CriticalChainActivity, Set<CriticalChainActivity>> unprocessedPrevActivities = prevActivities;

            Map<CriticalChainActivity, Integer> safetyNet = new HashMap<CriticalChainActivity, Integer>(100);
            while(!frontier.isEmpty()) {
                CriticalChainActivity u = selectNextFromFrontier(frontier, costComparator);
                frontier.remove(u);

                Integer visitedCount = safetyNet.get(u);
                if (visitedCount == null)
                    visitedCount = 0;
                // Nodes can be added to the frontier again once per incoming edge; after 1000
                // visits a node is dropped, so a cycle cannot keep the loop running forever.
                if (visitedCount > VISITED_CUTOFF) {
                	System.out.println("WARNING: stuck in a loop involving " + u +"; forcibly skipping");
					u.getLeavingEdges(searchDirection, _allowSameDateTransfer, leavingEdgeFilter);
					continue;
                }
                safetyNet.put(u, visitedCount+1);

                Set<CriticalChainActivity> prevActsForCandidate = unprocessedPrevActivities.get(u);
                // A node that is not ready is removed from the frontier and only returns when a
                // later relax() adds it again after its last predecessor has been processed.
                if (prevActsForCandidate != null && prevActsForCandidate.size() > 0) {
                	unready.add(u);
                	continue; // this node isn't ready to be processed yet, so stow it aside for later
                }

                // Reaching a final node stops the search, even if other nodes are still waiting in
                // the frontier.
                if(u instanceof CriticalChainFinNode) {
                	break;  // we made it to a final node, which means we're done
                }

                //Mark the activity as processed
                u.setIsMinPathDetermined(true);

                Collection<CriticalChainEdge> nextLayer = u.getLeavingEdges(searchDirection, _allowSameDateTransfer, leavingEdgeFilter);
                if (nextLayer.isEmpty()) {
                	//No path out of this activity: attach it to the final node and advance the leading edge date if needed
                	System.out.println("No path out of " + u.getName());
                	// Dead-end nodes decide the chain finish: the latest end date when searching
                	// forwards, the earliest start date when searching backwards.
                	ShaiCalendar basisDate = (_analysisDirection == AnalysisDir.START_TO_END) ? u.getEndDate() : u.getStartDate();
                	if (leadingEdge == null 
                			|| (_analysisDirection == AnalysisDir.START_TO_END && leadingEdge.before(basisDate))
                			|| (_analysisDirection == AnalysisDir.END_TO_START && leadingEdge.after(basisDate))) {
                		leadingEdge = basisDate;
                	}
                    finNode.addEdgeAct(u);
                }

                for (CriticalChainEdge edge : nextLayer) {
                	CriticalChainActivity addedToFrontier = relax(edge, frontier, unprocessedPrevActivities);
                	unready.remove(addedToFrontier);
                }
            }
        }
        finNode.setChainFinishDate(leadingEdge);

        // The final node's own leaving edges are relaxed with no frontier and no readiness sets,
        // so only destination costs are updated.
        for (CriticalChainEdge edge : finNode.getLeavingEdges(searchDirection)) {
            relax(edge, null, null);
        }

        return finNode;
    }

  	/**
	 * Records in the activity's user attributes that it was analyzed
	 * @param act
	 * @param setValue The value stored in the "cc analyzed" attribute
	 */
	protected void markActAsProcessed(CriticalChainActivity act, String setValue) {
		@SuppressWarnings("unchecked")
		List<Pair<String, String>> userAttributes = (List<Pair<String, String>>) act.getPropertyValue("user attributes");
		// The attribute list is copied before editing so the stored list is not changed until the
		// delayed set is applied.
		userAttributes = (userAttributes == null) ? new ArrayList<Pair<String, String>>(2) : new ArrayList<Pair<String, String>>(userAttributes);
		AuroraUtil.addOrReplaceAttribute(userAttributes, "cc analyzed", setValue);
		act.setPropertyValueDelayed(new AttributeValue("user attributes", userAttributes));
	}

	protected CriticalChainActivity selectNextFromFrontier(Set<CriticalChainActivity> frontier, CostComparator costComparator) {
       // Collections.min scans the whole frontier, so each pick costs time in proportion to the
       // frontier size; the frontier must not be empty.
       CriticalChainActivity u = Collections.min(frontier, costComparator);
		return u;
	}

	protected CriticalChainActivity.CriticalChainActivityFilter createLeavingEdgeFilter() {
		return new CriticalChainActivity.CriticalChainElementFilter();
	}

    private void initializeNetwork(CriticalChainActivity source, Collection<CriticalChainActivity> allnodes) {
        for (CriticalChainActivity node : allnodes) {
            node.setMinCost(getInitialMinCost(node));
            node.setPrevious(null);
            node.setIsMinPathDetermined(false);
        }
        // The source is set to zero cost after every node gets its initial value, so it ends at
        // zero even if it is in allnodes.
        source.setMinCost(0d);
    }

    /** Relaxes an edge.
     *
     * @param edge
     * @param frontier - Can be null if we are only updating destination distances and don't need to also get any additional nodes from the current node
	 * @param unprocessedPrevActivities 
     * @return The node added to the frontier, if any; this may be null if none was added
     */
    private CriticalChainActivity relax(CriticalChainEdge edge, Set<CriticalChainActivity> frontier, Map<CriticalChainActivity, Set<CriticalChainActivity>> unprocessedPrevActivities) {
        CriticalChainActivity dst = edge.getDestinationNode();
        CriticalChainActivity src = edge.getSourceNode();

        src.getIpNumber();
        dst.getIpNumber();

        Set<CriticalChainActivity> prevNodes = (unprocessedPrevActivities == null) ? null : unprocessedPrevActivities.get(dst);
        if (prevNodes != null)
        	prevNodes.remove(src);

        CriticalChainActivity addedToFrontier = null;
        boolean possCrit = true;
        if (!possCrit)
        	return addedToFrontier;

        if (frontier != null) {
        	// The frontier is a set, so a destination reached over several edges is queued only
        	// once per pending wait.
        	frontier.add(dst);
        	addedToFrontier = dst;
        }

        updateDstCost(dst, src, edge);

        return addedToFrontier;
    }

    public List<CriticalChainActivity> getPathToSourceFrom(CriticalChainActivity node) {
        List<CriticalChainActivity> path = new ArrayList<CriticalChainActivity>();
        path.add(node);
        CriticalChainActivity nextNode = node.getPrevious();
        Set<CriticalChainActivity> visitedSet = new HashSet<CriticalChainActivity>(100);

        while(nextNode != null) {
            path.add(nextNode);
            nextNode = nextNode.getPrevious();
            // The visited set starts empty and the start node is never added to it, so a loop back
            // to the start node is caught one step later.
            if (visitedSet.contains(nextNode)) { // stop rather than following a loop of previous links forever
				System.out.println("WARNING: encountered loop trying to find the path from " + node);
				nextNode = nextNode.getPrevious();
				break;

            }
            visitedSet.add(nextNode);
        }
        Collections.reverse(path);

        return path;
    }

}
