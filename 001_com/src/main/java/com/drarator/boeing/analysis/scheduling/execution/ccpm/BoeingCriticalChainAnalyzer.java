/*
 * Finds the critical chain of a schedule by building a graph of valid links between scheduled
 * activities and taking the longest path through it. determineCriticalChain runs a
 * RobustCCCalculator. Its calculateCriticalChain first records each activity's explicit forward
 * successors as valid edges and layers the activities by longest predecessor chain. It then adds
 * date-based links through addPossNext and addPossPrev, which read those layers, so the layering
 * has to come first. Activities left with no validated entering edge seed the start node for
 * calculateCriticalChain(startNode), which extends the longest path forward and rewrites the
 * analyzer's chain links.
 */
package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.comparator.ActivityPriorityComparator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainEdge;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainInitialNode;
import com.drarator.boeing.analysis.scheduling.nonexecution.AbstractCausalChainCalculator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

public class BoeingCriticalChainAnalyzer extends CriticalChainAnalyzer {

	//-------------------------------------------------------------
    // Constructors/Helpers
    //-------------------------------------------------------------
    
    public BoeingCriticalChainAnalyzer(SchedulingDomainModel domainModel,
								ConfigObject config,
								Dispatcher dispatcher,
								CriticalChainUtil analysisUtil,
								List<Identifier> flowIDs,
								boolean allowOverlap,
								boolean multiFlowCCPM){
    	super(domainModel, config, dispatcher, analysisUtil, flowIDs, allowOverlap, multiFlowCCPM);
    }
    
    
    //-------------------------------------------------------------
    // Exposed Operation
    //-------------------------------------------------------------
    
    @Override
    protected void determineCriticalChain(){
//		Use a robust calculator
		CCCalculator ccCalculator = new RobustCCCalculator();
		// The calculator is an inner class instance, so it works directly on the analyzer's fields
		// such as _criticalChain and _analysisUtil.
		ccCalculator.calculateCriticalChain();
    }
    

    //-------------------------------------------------------------
    // Inner Classes
    //-------------------------------------------------------------
       
    protected abstract class CCCalculator extends AbstractCausalChainCalculator {
    	
    	/**
    	 * Determines the critical chain and stores it on the analyzer,
    	 * ordered from predecessor to successor.
    	 */
    	protected abstract void calculateCriticalChain();
		
		/**
		 * Runs the path search from startNode over every scheduled activity, extends the result
		 * past its last node, then rebuilds _criticalChain from it.
		 */
		protected void calculateCriticalChain(CriticalChainInitialNode startNode){
			
//			Get the cost calculator ready
			getEdgeCostCalculator().initialize(BoeingCriticalChainAnalyzer.this);
			
			// All scheduled activities are considered, not only the possible criticals
			List<CriticalChainActivity> possCrits = new ArrayList<>(getPossibleCriticals());
			possCrits = new ArrayList<>(getAllScheduledActivities());
	    	
//	    	Find aggressive chain by finding longest path
			List<CriticalChainActivity> minPath = calculateCausalChain(startNode, possCrits, true);
			// A null or empty path returns before _criticalChain is cleared, so the previous chain
			// stays in place.
			if (minPath == null || minPath.isEmpty()) {
				return;
			}
			
//	    	We have the longest path, extend it past its final node
			while(true) {
				// Each pass appends one forward destination of the current last node, and the loop
				// ends only when that node has no leaving edges.
				CriticalChainActivity finalNode = minPath.get(minPath.size() - 1);
				Collection<CriticalChainEdge> leavingFinal = finalNode.getLeavingEdges(AnalysisConstraint.DirectionT.FORWARDS);
				
				if(leavingFinal == null || leavingFinal.size() <= 0) {
					break;
				}
				
				CriticalChainActivity toAdd = null;
//				Prefer a critical chain element, otherwise take the first destination
				for(CriticalChainEdge edge : leavingFinal){
					CriticalChainActivity curr = edge.getDestinationNode();
					// A critical-chain destination overwrites any earlier pick, so the last one in
					// iteration order wins; if none is critical, the first destination stays. E.g.
					// edges to X (not critical), Y (critical) and Z (critical) yield Z.
					if(toAdd == null || curr.isCriticalChainElement()) {
						toAdd = curr;
					}
				}
				
				if(toAdd == null) {
					break;
				}
				
				minPath.add(toAdd);
			}
			
			// The chain is rebuilt from scratch. Canceled or complete activities are dropped, and
			// prev still points at the last kept node, so the kept neighbours on either side are
			// linked to each other.
			_criticalChain.clear();
			CriticalChainActivity prev = null;
			CriticalChainActivity prevPrev = null;
			for(CriticalChainActivity node : minPath){
				String status = node.getStatus();
				if(status == null) status = "not set";
				if("Canceled".equals(status) || "Complete".equals(status)) {
					continue;
				}
				
				// Links are written one step behind: prev→node is made now, but prev's own
				// predecessor is set only when the next kept node arrives, which is why the extra
				// call after the loop is needed. E.g. for kept A, B, C: at B, A→B is made and A
				// gets no predecessor; at C, B→C is made and B gets A; after the loop, C gets B.
				addChainSuccessor(prev, node);
				setChainPredecessor(prev, prevPrev);
				
				prevPrev = prev;
				prev = node;
				_criticalChain.add(prev);
				prev.setIsOnActiveCriticalChain(CriticalChainAnalyzer.TriBoolean.TRUE);
			}
			
//			..and finally the last piece
			setChainPredecessor(prev, prevPrev);
		}
		
		/**
		 * These null-tolerant wrappers let the first kept node, which has no predecessor, go
		 * through the loop without a special case.
		 */
		private void setChainPredecessor(CriticalChainActivity node, CriticalChainActivity prev){
			if(node == null || prev == null) {
				return;
			}
			node.setChainPredecessor(prev);
		}
		
		private void addChainSuccessor(CriticalChainActivity prev, CriticalChainActivity node){
			if(node == null || prev == null) {
				return;
			}
			prev.addChainSuccessor(node);
		}
    	 
    }     
    
    /**
     * Supplies the start node from date-derived graph links and provides a LongestPathAnalysis
     * helper for the path search.
     */
    protected class RobustCCCalculator extends CCCalculator {
    	
//		instance methods
		//---------------------------------------------
		// Protected
		//---------------------------------------------
		
		protected RobustCCCalculator(){ }
		
		@Override
		protected AbstractPathAnalysis createDijkstraHelper(){
			return new LongestPathAnalysis(_analysisDir, _allowSameDateTransfer);
		}

		@Override
		protected void calculateCriticalChain(){

			List<CriticalChainActivity> possCrits = new ArrayList<>(getPossibleCriticals());
			possCrits = new ArrayList<>(getAllScheduledActivities());
			// The count is taken once; both passes below cut sub-lists from the current position
			// up to it.
			int numPossCrits = possCrits.size();
			
			ShaiCalendar earliestStart = null;
			ShaiCalendar latestEnd = null;
			// This one pass finds the earliest start and the latest end, and seeds valid edges in
			// both directions from each activity's explicit forward links, so the date-based
			// inference later only adds to them.
			for(CriticalChainActivity act : possCrits){
				ShaiCalendar startTime = act.getStartDate();
				if(earliestStart == null || startTime.before(earliestStart)) {
					earliestStart = startTime;
				}

				ShaiCalendar endTime = act.getEndDate();
				if(latestEnd == null || endTime.after(latestEnd)) {
					latestEnd = endTime;
				}
				
				Set<CriticalChainActivity> leavingActs = act.getLeavingActs(AnalysisConstraint.DirectionT.FORWARDS, null);
				act.setValidLeavingEdges(leavingActs);
				for(CriticalChainActivity succ : leavingActs){
					succ.addValidEnteringEdge(act);
				}
			}
			
//			Build start and end lists
			Collections.sort(possCrits, _analysisUtil.getStartComparator());
			List<CriticalChainActivity> startActs = new LinkedList<>();
			List<CriticalChainActivity> graphStartActs = new LinkedList<>();
			List<CriticalChainActivity> endActs = new LinkedList<>();
			// Layers must be assigned before addPossNext and addPossPrev run, since both compare
			// getLongestPredChainLength values.
			assignOrderedGraphLayers(getAllScheduledActivities());
			for(int i = 0; i < numPossCrits; i++){
				CriticalChainActivity curr = possCrits.get(i);
				// Activities ending at the latest end are chain ends and get no inferred
				// successors; zero-duration ones get none either. Each activity only looks at
				// those after it in start order.
				if (latestEnd != null && latestEnd.equals(curr.getEndDate())) {
					endActs.add(curr);
				}else if(curr.getDuration() != 0) {
					addPossNext(curr, possCrits.subList(i + 1, numPossCrits));
				}
			}
			Collections.sort(possCrits, _analysisUtil.getEndComparator());
			for(int i = 0; i < numPossCrits; i++){
				CriticalChainActivity curr = possCrits.get(i);
				// Activities starting at the earliest start get no inferred predecessors. The
				// graph-start test runs after addPossPrev has handled curr, so curr counts as a
				// start only if neither explicit nor inferred links gave it a predecessor.
				if(earliestStart != null && earliestStart.equals(curr.getStartDate())) {
					startActs.add(curr);
				}else {
					addPossPrev(curr, possCrits.subList(i + 1, numPossCrits));
				}
				
				Set<CriticalChainActivity> preds = curr.getValidatedEnteringEdges();
				if(preds == null || preds.isEmpty()) {
					graphStartActs.add(curr);
				}
			}
			
			
			
			
			
			
			
			
			// earliestStart stays null only when there are no scheduled activities; no chain is
			// computed then and the existing one is left as is.
			if(earliestStart == null) {
				System.out.println("ERROR: could not find a start for the critical chain");
				return;
			}
			
			// With legacy false, the start node is seeded from graph starts, the activities with
			// no validated entering edge, rather than from those sharing the earliest start date.
			boolean legacy = false; // Use the topological order of the graph rather than the start dates
			List<CriticalChainActivity> analysisStartActs = legacy ? startActs : graphStartActs;	
			CriticalChainInitialNode startNode = new CriticalChainInitialNode(earliestStart, analysisStartActs, BoeingCriticalChainAnalyzer.this);
			
			calculateCriticalChain(startNode);
		}
		

    	
    	/**
    	 * Walks activities in dependency order, always taking the first open node by
    	 * ActivityPriorityComparator. Each one's longest predecessor chain length becomes one more
    	 * than the largest among its predecessors, or 0 with none. E.g. A with no predecessors
    	 * gets 0, B after A gets 1, and C after A and B gets max(1, 2) = 2.
    	 */
    	protected void assignOrderedGraphLayers(Set<CriticalChainActivity> activities){
    		Multimap<CriticalChainActivity, CriticalChainActivity> predMap = 
    				_neighborUtil.buildPredecessorMap(activities, AnalysisNeighborFinder.ConcurrentInclusion.RELATIVES_ONLY, 
    																AnalysisNeighborFinder.ResourceRestrictionInclusion.NONE,
    																AnalysisNeighborFinder.TemporalGapHandling.CONTINUE,
    																AnalysisNeighborFinder.CrossFlowHandling.ALLOW_CROSS_FLOW_LINKS);
    		
    	// Now perform a standard BFS walk 

    		// put the minimum nodes on open set / queue
    		SortedSet<CriticalChainActivity> openNodes = Sets.newTreeSet(new ActivityPriorityComparator());
    		Multimap<CriticalChainActivity,CriticalChainActivity> succMap = HashMultimap.create();
    		// openNodes and succMap start empty and are handed to prepareForGraphWalk; the walk
    		// below uses only what they hold afterwards.
    		_graphWalk.prepareForGraphWalk(activities, predMap, openNodes, succMap);
    		
    		Set<CriticalChainActivity> visitedSet = new HashSet<>();
    		// Marking the initial open nodes as visited keeps them from being queued again as
    		// someone's successor.
    		visitedSet.addAll(openNodes);
    		
    		while (!openNodes.isEmpty()){
    			CriticalChainActivity act = openNodes.first();
    			
    			System.out.println(act);
    			
    			// assign to layer
    			openNodes.remove(act);
    			act.incrementVisitCounter();
    			
    			// the layer is one past the longest predecessor chain
    			int graphLayer = 0;
    			for(CriticalChainActivity pred : predMap.get(act)){
    				int newGraphLayer = pred.getLongestPredChainLength()+1;
    				graphLayer = Math.max(graphLayer, newGraphLayer);
    			}
    			act.setLongestPredChainLength(graphLayer);
    			
    			// for each succ check to see if you are ready (and that you are in the nodes)
    			for(CriticalChainActivity succ : succMap.get(act)){
    				// Queuing is gated by predsWalked against predMap and by visitedSet, so each
    				// activity enters the open set at most once.
    				if (_graphWalk.predsWalked(succ, predMap) && !visitedSet.contains(succ)){
    					openNodes.add(succ);
    					visitedSet.add(succ);
    					System.out.println("\t" + succ);
    				}
    			}
    		}
    	}
    	
    	
    	/**
    	 * Returns the start date of the leaving activity that getMinFromColl picks under the start
    	 * comparator, or null when none is returned.
    	 */
    	protected ShaiCalendar getEarliestNextStart(Set<CriticalChainActivity> leavingActs){
			CriticalChainActivity earliestAct = 
													_analysisUtil.getMinFromColl(leavingActs, _analysisUtil.getStartComparator());
			
			if(earliestAct == null) {
				return null;
			}
			
			return earliestAct.getStartDate();
			
        }

        /**
         * Uses getMinFromColl under the end comparator, as getEarliestNextStart does with starts,
         * and returns that activity's end date, or null.
         */
        protected ShaiCalendar getLatestPrevEnd(Set<CriticalChainActivity> enteringActs){
			CriticalChainActivity latestAct = _analysisUtil.getMinFromColl(enteringActs, _analysisUtil.getEndComparator());
			
			if(latestAct == null) {
				return null;
			}
			
			return latestAct.getEndDate();
        }
        
        
        // Adds valid leaving edges from act to the later activities that may directly follow it
        protected void addPossNext(CriticalChainActivity act, List<CriticalChainActivity> possCrits){
			// nextStart holds the start of the first accepted successor; once it is set, only
			// candidates with that same start can be linked.
			ShaiCalendar nextStart = null;
			ShaiCalendar aEnd = act.getEndDate();
			
			if(aEnd == null) {
				return;
			}
			
			// earliestNext is the start of act's earliest explicit successor; candidates that are
			// not easy adds are bounded by it.
			ShaiCalendar earliestNext = getEarliestNextStart(act.getLeavingActs(AnalysisConstraint.DirectionT.FORWARDS, null));
			for(CriticalChainActivity possNext: possCrits){
				if(act == possNext || possNext.getDuration() == 0) {
					continue;
				}
				
				ShaiCalendar pnStart = possNext.getStartDate();
				ShaiCalendar pnEnd = possNext.getEndDate();
				
				if(pnStart == null || pnEnd == null) {
					continue;
				}
				
				// A candidate that starts exactly when act ends is an easy add: it skips the
				// earliestNext checks and the layer-difference clause of the skip test.
				boolean easyAdd = aEnd.equals(pnStart);
				if(!easyAdd){
					if (earliestNext != null && earliestNext.before(pnStart)) {
						// The loop breaks rather than continues, because candidates come in
						// start-comparator order and later ones are taken to start no earlier.
						break;
					}
					
					if(earliestNext != null && earliestNext.before(pnEnd)) {
						continue;
					}
				}
				
//				Is this the first one AND does it share the start date of act?
				if((nextStart != null && !pnStart.equals(nextStart)) || (aEnd != null && aEnd.after(pnStart))){
					if (nextStart != null && nextStart.before(pnStart)) {
						break;
					}
					
					if (nextStart != null){
						System.out.println("This shouldn't be happening (addPossNext)");
					}
					
					continue;
				}
				
				// Skipped when act sits on a later layer than a candidate that is not an easy add,
				// or when act's layer is not lower and neither duration is positive. E.g. act on
				// layer 3 and a gapped candidate on layer 2 are not linked.
				if(act.getLongestPredChainLength() >= possNext.getLongestPredChainLength() &&
				   (!((act.getDuration() > 0) || (possNext.getDuration() > 0)) || 
		            (!easyAdd && act.getLongestPredChainLength() != possNext.getLongestPredChainLength()))){
						System.out.println("Skipping poss rel between " + act.getIpNumber() + " and " +
								possNext.getIpNumber());
						continue;
				}
				
				// Two zero-length activities ending at the same instant are not linked.
				if(act.getDurationMillis() == 0 && possNext.getDurationMillis() == 0 && aEnd.equals(pnEnd)) {
					continue;
				}
				
				// The edge is recorded on both ends so that entering-edge queries, including the
				// graph-start test, see it.
				act.addValidLeavingEdge(possNext);
				possNext.addValidEnteringEdge(act);
				nextStart = pnStart;
			}
    	}

		/**
		 * Infers predecessors for act from candidates later in end-comparator order. Each accepted
		 * candidate gets an edge into act, and prevEnd keeps every accepted predecessor on one
		 * shared end date. Unlike addPossNext, there is no easy-add exemption.
		 */
		protected void addPossPrev(CriticalChainActivity act, List<CriticalChainActivity> possCrits){
			ShaiCalendar prevEnd = null;
			ShaiCalendar aStart = act.getStartDate();
			// latestPrev comes from act's validated entering edges, which by now include explicit
			// links and any added by addPossNext.
			ShaiCalendar latestPrev = getLatestPrevEnd(act.getValidatedEnteringEdges());
			for(CriticalChainActivity possPrev: possCrits){
				if(act == possPrev || possPrev.getDuration() == 0) {
					continue;
				}
				
				ShaiCalendar ppStart = possPrev.getStartDate();
				ShaiCalendar ppEnd = possPrev.getEndDate();
				
				if(ppStart == null || ppEnd == null) {
					continue;
				}
				
				// A candidate ending before latestPrev ends the scan; one that started before
				// latestPrev is skipped.
				if (latestPrev != null && latestPrev.after(ppEnd)) {
					break;
				}
				
				if(latestPrev != null && latestPrev.after(ppStart)) {
					continue;
				}
				
//				Is this the first one and does it share the end date of act?
				if((prevEnd != null && !ppEnd.equals(prevEnd)) || (aStart != null && !aStart.equals(ppEnd) && !ppEnd.before(aStart))){
					if(prevEnd != null && ppEnd.before(prevEnd)) {
						break;
					}
					
					if(prevEnd != null) {
						System.out.println("This shouldn't be happening (addPossPrev)");
					}

					continue;
				}
				
				// Skipped when the candidate sits on a later layer than act, or when its layer is
				// not lower and neither duration is positive. E.g. act on layer 1 and a candidate
				// on layer 2 are not linked even if the dates touch.
				if(act.getLongestPredChainLength() <= possPrev.getLongestPredChainLength() &&
						   (!((act.getDuration() > 0) || (possPrev.getDuration() > 0)) || 
				            (act.getLongestPredChainLength() != possPrev.getLongestPredChainLength()))){
					System.out.println("Skipping poss rel between " + possPrev.getIpNumber() + " and " +
							act.getIpNumber());
					continue;
				}
				
				// Two zero-length activities starting at the same instant are not linked.
				if (act.getDurationMillis() == 0 && possPrev.getDurationMillis() == 0 && aStart.equals(ppStart)) {
					continue;
				}

				possPrev.addValidLeavingEdge(act);
				act.addValidEnteringEdge(possPrev);
				// Recording the accepted end makes any further predecessor share it.
				prevEnd = ppEnd;
			}
    	}    	

    }
    
}
