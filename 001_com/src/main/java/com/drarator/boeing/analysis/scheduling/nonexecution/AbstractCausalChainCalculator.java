/*
 * Finds a causal chain as a minimum path over an activity graph. A path helper runs from the start
 * node and returns a finish node, whose edge activities can be filtered to those on the chain
 * finish date. If none remain the result is null; otherwise the start node's direct neighbors are
 * detached and the path is read back from the finish node. The direction field picks both the date
 * compared and the edge direction.
 */
package com.drarator.boeing.analysis.scheduling.nonexecution;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.AbstractPathAnalysis;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.DijkstraMinPath;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainEdge;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainFinNode;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainInitialNode;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class AbstractCausalChainCalculator {
  /**
   * START_TO_END compares end dates and detaches FORWARDS neighbors; any other value uses start
   * dates and BACKWARDS neighbors.
   */
  protected AbstractPathAnalysis.AnalysisDir _analysisDir = AbstractPathAnalysis.AnalysisDir.START_TO_END;
  protected boolean _allowSameDateTransfer = true;
  
  protected List<CriticalChainActivity> calculateCausalChain(CriticalChainInitialNode startNode, 
      Collection<CriticalChainActivity> graph, boolean filterForEdgeActivities){
        
    AbstractPathAnalysis dijkstra = createDijkstraHelper();
    // The finish node carries the chain finish date and edge activities, and is removed from the
    // returned path.
    CriticalChainFinNode finNode = dijkstra.computePaths(startNode, graph);
    // Get the edge activities
    ShaiCalendar edgeDate = finNode.getChainFinishDate();
    Collection<CriticalChainActivity> edgeActivities = finNode.getEdgeActs();

    // Keep only the edge activities whose date matches the chain finish date
    if (filterForEdgeActivities){
      List<CriticalChainActivity> filteredEdgeActivities = new LinkedList<>();
      for (CriticalChainActivity sAct : edgeActivities){
        // Example: going forwards with a chain finish date of day 10, an activity ending on day 10
        // is kept and one ending on day 9 is dropped.
        ShaiCalendar comparisonDate = (_analysisDir == AbstractPathAnalysis.AnalysisDir.START_TO_END)? sAct.getEndDate() : sAct.getStartDate(); // If running backwards, use the start date. Otherwise, the finish date. 
        if (edgeDate.equals(comparisonDate)){
          filteredEdgeActivities.add(sAct);
        } else{
          System.out.println("Not including false edge activity '" + sAct.getName() + "'; date = " + comparisonDate);
        }
      }
      edgeActivities = filteredEdgeActivities;
    }

    // If, after filtering, there are no edge activity remaining
    if (edgeActivities == null || edgeActivities.isEmpty()){
      // Null rather than an empty list means no chain, so callers must check for it.
      System.out.println("ERROR: no edge activities found; could not compute causal path");
      return null;
    }

    // Detach the start node's direct neighbors from the start node
    Collection<CriticalChainEdge> leavingEdges = startNode.getLeavingEdges(_analysisDir == AbstractPathAnalysis.AnalysisDir.START_TO_END? AnalysisConstraint.DirectionT.FORWARDS : AnalysisConstraint.DirectionT.BACKWARDS);
    // Clears the previous link of each neighbor reached from the start node before the path is
    // read back.
    for (CriticalChainEdge succ : leavingEdges){
      succ.getDestinationNode().setPrevious(null);
    }

    List<CriticalChainActivity> minPath = getMinPath(dijkstra, finNode);
    minPath.remove(finNode);// The final node only serves to locate the edge activities
    return minPath;
  }
  
  protected AbstractPathAnalysis createDijkstraHelper(){
    return new DijkstraMinPath(_analysisDir, _allowSameDateTransfer);
  }

  /**
   * The caller removes the finish node from this list, so an override must return a modifiable
   * list.
   */
  protected List<CriticalChainActivity> getMinPath(AbstractPathAnalysis dijkstra, CriticalChainActivity finEdgeNode){
    List<CriticalChainActivity> minPath = dijkstra.getPathToSourceFrom(finEdgeNode);
    return minPath;
  }

}
