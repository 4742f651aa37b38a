package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainEdge;

import java.util.Collections;
import java.util.Set;

/**
 * Longest path analysis over the critical chain graph.
 */
public class LongestPathAnalysis extends AbstractPathAnalysis {

  /** The default constructor: forward analysis, allows for same date transfer */
  public LongestPathAnalysis() {
    // Forward direction, with same date transfer allowed.
    this(AnalysisDir.START_TO_END, true);
  }
  
  /**
   * Builds a longest path analysis instance.
   * 
   * @param dir - indicates to the superclass the direction in which we merge our paths
   * @param allowSameDateTransfer - whether same date transfer is allowed
   */
  public LongestPathAnalysis(AnalysisDir dir, boolean allowSameDateTransfer) {
    super();
    _analysisDirection = dir;
    _allowSameDateTransfer = allowSameDateTransfer;
  }

  @Override
  protected String getOperationStr() { return "longest paths" ; }

  @Override
  protected CostComparator createCostComparator() { return new MaxCostComparator(); }

  @Override
  protected CriticalChainActivity selectNextFromFrontier(Set<CriticalChainActivity> frontier, CostComparator costComparator) {
    // The comparator is a MaxCostComparator, so min under it selects the highest-cost node, as a
    // longest path requires.
    CriticalChainActivity u = Collections.min(frontier, costComparator);
    return u;
  }
  
  @Override
  protected double getInitialMinCost(CriticalChainActivity node) { 
    // Every node starts at cost 0, so any positive path replaces the start value.
    return 0; 
  }
  
  @Override
  protected void updateDstCost(CriticalChainActivity dst, CriticalChainActivity src, CriticalChainEdge edge) {
    double cost = src.getMinCost() + edge.getCost();
    
    //let's substitute the edge cost with our work time if we have an activity
    if (src instanceof CriticalChainActivity) {
      CriticalChainActivity act = src;
      act.getIpNumber();
      ShaiCalendar startDate = act.getStartDate();
      ShaiCalendar endDate = act.getEndDate();

      // When start and end dates both exist, their difference overrides the stored duration; a
      // null or negative stored duration counts as 0.
      Double daysDuration = act.getDuration();
      if (daysDuration == null || daysDuration < 0)
        daysDuration = 0.0;
      if (startDate != null && endDate != null)
        daysDuration = startDate.getDayDifference(endDate);
      daysDuration = daysDuration * 24;  //multiply to convert to hours
      //don't store 0-length buffer paths as the longest (equal to the duration of other paths).
      if (daysDuration == 0)
        daysDuration = 0.1;
      
      // The edge cost is dropped here; only the source's duration in hours is added.
      cost = src.getMinCost() + daysDuration;
    }
    
    // Strictly greater: on a tie the first predecessor found is kept.
    if (cost > dst.getMinCost()) {
      dst.setMinCost(cost);
      dst.setPrevious(src);
      
      System.out.println(String.format("Edge added in Djikstra's: Cost to %s is %3.3f via %s, edge cost %3.3f", 
          dst.toString(), cost, src.toString(), edge.getCost()));
    }
  }

}
