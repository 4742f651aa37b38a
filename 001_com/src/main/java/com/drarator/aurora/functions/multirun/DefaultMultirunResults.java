/*
 * Collects one DefaultRunResult per iteration of a multi-iteration schedule run, in run order.
 * initRunResults must be called at the start of each run: it builds the result through the
 * subclass's createRunResult, appends it and makes it current. addCriticalChainAct and
 * setResultStats then write into that current result.
 */
package com.drarator.aurora.functions.multirun;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains result statistics tracked during a multi-iteration schedule run.
 */
public abstract class DefaultMultirunResults<T extends DefaultRunResult> extends MultirunResults implements Serializable
{
  private static final long serialVersionUID = 1192495651872605531L;

  protected List<T> _results;
  /**
   * Transient, so it is null after deserialization until initRunResults runs again.
   */
  protected transient T _currResult;
  
  /**
   * Leaves _results unset; only the numRuns constructor creates the list.
   */
  public DefaultMultirunResults()
  {
  }
  
  public DefaultMultirunResults(int numRuns)
  {
    super();
    _results = new ArrayList<T>(numRuns);
  }

  public String getContext()
  {
    return "("+_results.size()+" results)";
  }
  
  public void addResult(T result)
  {
    _results.add(result);
  }
  
  public List<T> getResults()
  {
    return _results;
  }

  public void initRunResults(int runNum)
  {
    _currResult = createRunResult(runNum);
    _results.add(_currResult);
  }
  
  /**
   * Returns the second-to-last entry, which is the run before the current one once initRunResults
   * has appended it; with three results this is index 1, and with fewer than two it is null.
   */
  public T getPrevResult()
  {
    if (_results.size() < 2)
      return null;
    
    return _results.get(_results.size() - 2);
  }
  
  public T getCurrResult()
  {
    return _currResult;
  }
  
  protected abstract T createRunResult(int runNum);

  public void addCriticalChainAct(Identifier critChainAct)
  {
    _currResult._critChainEls.add(critChainAct);
  }

  public void setResultStats(ShaiCalendar startDate, ShaiCalendar endDate,
      Double flowTime)
  {
    _currResult._startDate = startDate;
    _currResult._endDate = endDate;
    _currResult._flowTime = flowTime;
  }
  
  public void printResults()
  {
    for (DefaultRunResult result : _results)
    {
      System.out.println(result.toString());
    }
  }
}
