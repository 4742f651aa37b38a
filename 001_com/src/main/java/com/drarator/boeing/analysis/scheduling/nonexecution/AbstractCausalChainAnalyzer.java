/*
 * Base for analyzers that trace causal chains through critical-chain activities. The Analyzer
 * superclass keeps the data model and dispatcher, and this class holds a shared CriticalChainUtil
 * that supplies the edge cost calculator. Subclasses choose which activities may join a chain, and
 * the resource lookup gathers activities tied to one activity by resource restrictions.
 */
package com.drarator.boeing.analysis.scheduling.nonexecution;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.boeing.analysis.scheduling.AbstractAnalysisDataModel;
import com.drarator.boeing.analysis.scheduling.Analyzer;
import com.drarator.boeing.analysis.scheduling.element.AnalysisConstraint;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.CriticalChainUtil;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.EdgeCostCalculator;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public abstract class AbstractCausalChainAnalyzer extends Analyzer<CriticalChainActivity> {


  /**
   * Set at construction and read on every getEdgeCostCalculator call, so it must be non-null
   * before that call.
   */
  protected CriticalChainUtil _analysisUtil;

  public AbstractCausalChainAnalyzer(AbstractAnalysisDataModel<CriticalChainActivity> model, CriticalChainUtil analysisUtil, Dispatcher dispatcher){
    super(model, dispatcher);
    _analysisUtil = analysisUtil;
  }

  @Override
  public AbstractAnalysisDataModel<CriticalChainActivity> getDataModel() {
    return _dataModel;
  }
  
  public EdgeCostCalculator getEdgeCostCalculator() {
    return _analysisUtil.getEdgeCostCalculator();
  }
  
  /**
   * FORWARDS collects the activities restricting this one's end plus its start restrictions,
   * BACKWARDS those restricting its start plus its end restrictions, and ALL runs both blocks.
   * Null collections are skipped, and because the result is a list, an activity found by two
   * lookups appears twice.
   */
  public List<CriticalChainActivity> getResourceConstrainersForDirection(CriticalChainActivity act, AnalysisConstraint.DirectionT direction){
    // Grab all resource connected activities in the appropriate direction
    List<CriticalChainActivity> result = new ArrayList<>();
    // Examine resource connections
    if (direction.equals(AnalysisConstraint.DirectionT.FORWARDS) || direction.equals(AnalysisConstraint.DirectionT.ALL)) {
      List<CriticalChainActivity> restricters = act.getElementsRestrictingEnd();
      if (restricters != null){
        result.addAll(restricters);
      }
      Set<CriticalChainActivity> restricted = act.getStartRestrictions();
      if (restricted != null){
        result.addAll(restricted);
      }
    }
    if (direction.equals(AnalysisConstraint.DirectionT.BACKWARDS) || direction.equals(AnalysisConstraint.DirectionT.ALL)){
      List<CriticalChainActivity> restricters = act.getElementsRestrictingStart();
      if (restricters != null){
        result.addAll(restricters);
      }
      Set<CriticalChainActivity> restricted =  act.getEndRestrictions();
      if (restricted != null){
        result.addAll(restricted);
      }
    }
    
    return result;
  }
  
  public boolean allowOverlap(){
    return true;
  }
  
  /**
   * Find the element candidates that can be used for calculating causal chains 
   * @return a collection of candidate activities for the causal chain
   */
  public abstract Collection<CriticalChainActivity> getChainCandidates();
  
  /**
   * Fetches the subclass's whole candidate collection on each check, so cost and equality come
   * from that collection.
   */
  public boolean isChainCandidate(CriticalChainActivity act){
    return getChainCandidates().contains(act);
  }
  
}
