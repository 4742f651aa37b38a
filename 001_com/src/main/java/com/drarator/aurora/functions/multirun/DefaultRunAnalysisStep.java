/*
 * Summarizes one scheduling iteration from the data model into the current run result.
 * analyzeResultsInternal opens a result for the iteration and scans the activities the
 * ActivityResultFilter passes, recording critical-chain members, the earliest start, the latest
 * end and the flows touched. It then picks a work calendar by majority vote with fixed fallbacks
 * and hands everything to setResults. setResults measures flow time and lateness through
 * calculateFlowTime, which counts working time on that calendar in workdays.
 */
package com.drarator.aurora.functions.multirun;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyses multirun results.  If any automated actions are required upon the scheduling of
 * activities, these should be implemented in subclasses overriding analyzeResultsInternal.
 */
public abstract class DefaultRunAnalysisStep<T extends DefaultMultirunResults> extends RunAnalysisStep<T>
{
  /**
   * Set by createResultFilter during field initialization, before any subclass constructor body
   * runs, so an override must not depend on fields the subclass sets in its constructor.
   */
  ActivityResultFilter _resultFilter = createResultFilter();
  
  public DefaultRunAnalysisStep(SchedulingDomainModel dataModel)
  {
    super(dataModel);
  }

  protected ActivityResultFilter createResultFilter()
  {
    return new ActivityResultFilter();
  }
  
  public void setResultFilter(ActivityResultFilter filter)
  {
    _resultFilter = filter;
  }
  
  protected abstract int getCurrentIteration();
  
  @Override
  public void analyzeResultsInternal(T results, Object context)
  {
    // Must come first: it creates and appends the current result that addCriticalChainAct and
    // setResultStats write into.
    results.initRunResults(getCurrentIteration());
    ShaiCalendar earliestStart = null;
    ShaiCalendar latestEnd = null;
    List<ModelElement> activities = _dataModel.getElementsOfType("activity");
    Set<Identifier> flows = new HashSet<Identifier>();
    for (ModelElement activity : activities)
    {
      boolean analyzeAct = _resultFilter.passesFilterForAnalysis(activity);
      if (!analyzeAct)
        continue;
      
      flows.add((Identifier)activity.getPropertyValue("flow"));
      Boolean isCritChainEl = activity.getPropertyValue("critical chain element", Boolean.FALSE);
      if (isCritChainEl)
        results.addCriticalChainAct(activity.getId());

      ShaiCalendar actStart = (ShaiCalendar)activity.getPropertyValue("start date");
      // A null start wins only while nothing is recorded yet, so the first non-null start replaces
      // it and a later null never overwrites a recorded date; end dates below follow the same
      // rule.
      if ((earliestStart == null) || ((actStart != null) && actStart.before(earliestStart)))
        earliestStart = actStart;

      ShaiCalendar actEnd = (ShaiCalendar)activity.getPropertyValue("end date");
      if ((latestEnd == null) || ((actEnd != null) && actEnd.after(latestEnd)))
        latestEnd = actEnd;
    }
    Identifier workCalendar = findDominantWorkCalendar();
    // A DomainException goes to the central handler instead of propagating, leaving the current
    // result with whatever setResults had already stored.
    try
    {
      setResults(results, earliestStart, latestEnd, workCalendar, flows);
    }
    catch(DomainException e)
    {
      CentralExceptionHandler.forServer().handleException(e);
    }
  }

  protected void setResults(T results, ShaiCalendar earliestStart,
      ShaiCalendar latestEnd, Identifier workCalendar, Set<Identifier> flows) throws DomainException
  {
    Double flowTime = calculateFlowTime((SchedulingRuleActionHandler)_dataModel.getCurator().getRuleActionHandler(),
        workCalendar, earliestStart, latestEnd, false);
    
    flowTime = calculateFlowTime((SchedulingRuleActionHandler)_dataModel.getCurator().getRuleActionHandler(),
        workCalendar, earliestStart, latestEnd, false);

    results.setResultStats(earliestStart, latestEnd, flowTime);

    // Lateness is measured against the latest project end date of all flows touched by analysed
    // activities; flows missing from the model or lacking that date are passed over.
    ShaiCalendar latestDueDate = null;
    for (Identifier flowId : flows)
    {
      ModelElement flow = _dataModel.getElement(flowId);
      if (flow == null)
        continue;
      
      ShaiCalendar currDueDate = (ShaiCalendar)flow.getPropertyValue("project end date");
      if ((latestDueDate == null) || ((currDueDate != null) && currDueDate.after(latestDueDate)))
        latestDueDate = currDueDate;
    }
    
    // With no due date on any flow, or no end date on any activity, lateness stays unset (null).
    if ((latestDueDate == null) || (latestEnd == null))
      return;
    
    // The span is always given to calculateFlowTime as earlier date then later date, and the sign
    // is applied afterwards; an end equal to the due date is not treated as early.
    boolean endsEarly = latestEnd.before(latestDueDate);
    ShaiCalendar latenessCalcStart = endsEarly ? latestEnd : latestDueDate;
    ShaiCalendar latenessCalcEnd = endsEarly ? latestDueDate : latestEnd;
    
    Double latenessFlowTime = calculateFlowTime((SchedulingRuleActionHandler)_dataModel.getCurator().getRuleActionHandler(),
        workCalendar, latenessCalcStart, latenessCalcEnd, false);
    
    // now need to reverse the sign of the flow time if we're talking about an early ending
    if ((latenessFlowTime != null) && endsEarly)
    {
      // For example, if the run ends before the due date and the span computes to 2.5 workdays,
      // lateness becomes -2.5; a run ending after it keeps 2.5.
      latenessFlowTime = -latenessFlowTime;
    }
    
    results.getCurrResult().setLateness(latenessFlowTime); 
  }
  
  /**
   * Passes only activities whose isInstance property is true, where a missing value counts as
   * false, and whose work assignment property is not true, where a missing value counts as not a
   * work assignment.
   */
  public static class ActivityResultFilter
  {
    public boolean passesFilterForAnalysis(ModelElement activity)
    {
      Boolean isInstance = activity.getPropertyValue("isInstance", Boolean.FALSE);
      if (!isInstance)
        return false;
      
      Boolean isWorkAssignment = (Boolean)activity.getPropertyValue("work assignment");
      if ((isWorkAssignment != null) && isWorkAssignment)
        return false;
      
      return true;
    }
  }
  
  /**
   * Tries three sources in order and returns the first valid majority calendar: flow display
   * calendars, then resource calendars, then flow calendars. With none it returns null, and
   * calculateFlowTime then falls back to the plain day difference.
   */
  protected Identifier findDominantWorkCalendar()
  {
    Map<Identifier, Integer> flowDisplayCalCounts = getCalendarCounts("flow", "display calendar");
    Identifier dominantFlowCalendar = getDominantCalendar(flowDisplayCalCounts);
    if (isValidWorkCalendar(dominantFlowCalendar))
      return dominantFlowCalendar;
    
    Map<Identifier, Integer> rsrcWorkCalCounts = getCalendarCounts("resource", "calendar");
    Identifier dominantRsrcCalendar = getDominantCalendar(rsrcWorkCalCounts);
    if (isValidWorkCalendar(dominantRsrcCalendar))
      return dominantRsrcCalendar;
    
    Map<Identifier, Integer> flowCalCounts = getCalendarCounts("flow", "calendar");
    dominantFlowCalendar = getDominantCalendar(flowCalCounts);
    if (isValidWorkCalendar(dominantFlowCalendar))
      return dominantFlowCalendar;
    
    return null;
  }

  /**
   * Counts, per calendar id, the instance elements of the given type whose property names a valid
   * calendar; for example, flows on A, A and B give {A=2, B=1}.
   */
  protected Map<Identifier, Integer> getCalendarCounts(String elemType, String calPropName)
  {
    List<ModelElement> elements = _dataModel.getElementsOfType(elemType);
    Map<Identifier, Integer> displayCalCounts = new HashMap<Identifier, Integer>();
    for (ModelElement element : elements)
    {
      Boolean isInstance = element.getPropertyValue("isInstance", Boolean.FALSE);
      if (!isInstance)
        continue;
      
      Identifier displayCal = (Identifier)element.getPropertyValue(calPropName);
      if (isValidWorkCalendar(displayCal))
      {
        Integer calCount = displayCalCounts.get(displayCal);
        if (calCount == null)
          calCount = Integer.valueOf(0);
        calCount = calCount + 1;
        displayCalCounts.put(displayCal, calCount);
      }
    }
    return displayCalCounts;
  }

  /**
   * Returns the id with the highest count, or null for an empty map; because the comparison is
   * strict, a tie goes to whichever tied entry the HashMap yields first, which does not follow
   * insertion order.
   */
  protected Identifier getDominantCalendar(Map<Identifier, Integer> displayCalCounts)
  {
    Identifier maxCal = null;
    Integer maxCount = null;
    for (Map.Entry<Identifier,Integer> entry : displayCalCounts.entrySet())
    {
      // no need to check whether entry.getValue() is null since we should never put a null value in the map
      if ((maxCount == null) || (entry.getValue() > maxCount))
      {
        maxCount = entry.getValue();
        maxCal = entry.getKey();
      }
    }
    return maxCal;
  }

  /**
   * A calendar qualifies only when it is non-null and differs from the model's global
   * rootCalendarId.
   */
  protected boolean isValidWorkCalendar(Identifier dominantFlowCalendar)
  {
    if (dominantFlowCalendar == null)
      return false;
    
    if (dominantFlowCalendar.equals(_dataModel.getGlobal("rootCalendarId")))
      return false;
    
    return true;
  }
  
  /**
   * Returns null when the start or end is missing or the end lies after 2040, and the plain day
   * difference when no calendar is found. Otherwise it shifts both dates by the calendarBaseline
   * global and takes the calendar's working seconds between them, less one 86400-second day. That
   * total is returned as seconds, or as whole days plus the remainder's share of the start date's
   * dominant workday length.
   */
  public static Double calculateFlowTime(SchedulingRuleActionHandler srah, Identifier displayCalendarId,
      ShaiCalendar earliestStart, ShaiCalendar latestEnd, boolean returnSeconds) throws DomainException
  {
    if (earliestStart == null)
      return null;
    
    // if we've got some weird date in our system, ignore it
    if ((latestEnd == null) || (latestEnd.get(Calendar.YEAR) > 2040))
      return null;
    
    SchedulingCalendar calendar = ((displayCalendarId != null) && srah.hasElement(displayCalendarId)) ?
        (SchedulingCalendar)srah.getElement(displayCalendarId) :
          null;
    if (calendar == null)
    {
      System.out.println("WARNING: no display calendar; using day difference");
      Double flowTime = (earliestStart == null) || (latestEnd == null) ?
          Double.valueOf(0.0) : earliestStart.getDayDifference(latestEnd);
      return flowTime;
    }
    
    Number baselineSecs = (Number)srah.getGlobal("calendarBaseline");
    // For example, a baseline of 7200 seconds becomes 2.0 hours; a missing global means no shift.
    double baselineHours = baselineSecs == null ? 0 : (baselineSecs.doubleValue() / 60.0 / 60.0);
    ShaiCalendar baselineAgnosticStart = SchedulingCalendar.deBaselineDate(earliestStart, baselineHours, false);
    ShaiCalendar baselineAgnosticDate = SchedulingCalendar.deBaselineDate(latestEnd, baselineHours, false);
        
    int flowTimeSecs = calendar.getFlowTime(baselineAgnosticStart, baselineAgnosticDate, baselineHours, true, true);
    flowTimeSecs -= 86400;
    
    if (returnSeconds)
      return new Double(flowTimeSecs);
    
    // Worked example: 100800 seconds gives 1 day with 14400 seconds left, and with a dominant
    // workday length of 28800 the result is 1.5. Integer division truncates toward zero, so a
    // negative total gives 0 days and a negative fraction.
    int flowTimeDays = flowTimeSecs / 86400;
    double flowTimeSecsOnFinDay = flowTimeSecs - (flowTimeDays * 86400);
    double proportionOfWorkday = flowTimeSecsOnFinDay / calendar.getRoutine(earliestStart).getDominantWorkDayLength();
    
    return (double)flowTimeDays + proportionOfWorkday;
  }
}
