/*
 * Holds the statistics of one iteration: run number, critical-chain activity ids, flow time, start
 * and end dates, lateness and a conflict count. The multirun analysis fills it in, and the values
 * are read back through the getters, getResultSummary and toString.
 */
package com.drarator.aurora.functions.multirun;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains result statistics tracked during a multi-iteration schedule run.
 */
public class DefaultRunResult implements Serializable
{
  private static final long serialVersionUID = 1192495651872605529L;

  protected int _runNum;
  protected Set<Identifier> _critChainEls;
  /**
   * Null when unset or when calculateFlowTime returned null.
   */
  protected Double _flowTime;
  protected ShaiCalendar _startDate;
  protected ShaiCalendar _endDate;
  /**
   * Signed workdays past the latest flow due date; a negative value means the run finished early,
   * and null means no due date or end date was known.
   */
  protected Double _lateness;
  protected int _numConflicts = 0;
  
  /**
   * Leaves _critChainEls null; only the run-number constructor creates the set that
   * addCriticalChainAct adds to.
   */
  public DefaultRunResult()
  {
  }
  
  public DefaultRunResult(int runNum)
  {
    super();
    _runNum = runNum;
    _critChainEls = new HashSet<Identifier>();
  }

  public void setContext(Object context)
  {
  }

  /**
   * Returns a summary list for this one results set -- this summary list can then become a column
   * in a table summary.
   */
  public List<String> getResultSummary()
  {
    // Column order is run number, flow time, lateness, start date, end date; null values become
    // empty strings, so every summary has five entries.
    List<String> summary = new ArrayList<String>();
    summary.add(String.valueOf(_runNum));
    summary.add((_flowTime == null) ? "" : _flowTime.toString());
    summary.add((_lateness == null) ? "" : _lateness.toString());
    summary.add((_startDate == null) ? "" : _startDate.standardFormat());
    summary.add((_endDate == null) ? "" : _endDate.standardFormat());
    return summary;    
  }

  public int getNumConflicts()
  {
    return _numConflicts;
  }

  public void setNumConflicts(int numConflicts)
  {
    _numConflicts = numConflicts;
  }

  public int getRunNum()
  {
    return _runNum;
  }

  public void setRunNum(int runNum)
  {
    _runNum = runNum;
  }

  public Set<Identifier> getCritChainEls()
  {
    return _critChainEls;
  }

  public void setCritChainEls(Set<Identifier> critChainEls)
  {
    _critChainEls = critChainEls;
  }

  public Double getFlowTime()
  {
    return _flowTime;
  }

  public void setFlowTime(Double flowTime)
  {
    _flowTime = flowTime;
  }

  public ShaiCalendar getStartDate()
  {
    return _startDate;
  }

  public void setStartDate(ShaiCalendar startDate)
  {
    _startDate = startDate;
  }

  public ShaiCalendar getEndDate()
  {
    return _endDate;
  }

  public void setEndDate(ShaiCalendar endDate)
  {
    _endDate = endDate;
  }

  public Double getLateness()
  {
    return _lateness;
  }

  public void setLateness(Double lateness)
  {
    _lateness = lateness;
  }

  @Override
  public String toString()
  {
    // Unlike the summary, a missing end date or flow time prints here as the text null.
    return _runNum+": "+((_endDate == null) ? null : _endDate.standardFormat())+" - "+_flowTime;
  }
}
