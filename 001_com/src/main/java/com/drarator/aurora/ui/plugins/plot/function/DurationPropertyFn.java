/*
 * Label function that turns a duration stored in days into a scaled number followed by a suffix.
 * For a plot element it first tries the active label box: it maps the box's pixel edges on the
 * temporal x axis to dates and adds up the resource assignments that lie inside them. Otherwise,
 * or when that fails, it reads the configured numeric property. The milliseconds are divided by
 * _ms; plot elements are formatted with the _format pattern and core elements with the default
 * NumberFormat.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

// String for label that contains a Duration property
public class DurationPropertyFn extends BoxSensitiveElementPropertyFn
{
  String _suffix;
  /**
   * Divisor for the millisecond value; 86400000 gives days again and 3600000 gives hours.
   */
  long _ms = 1;
  String _format = "0.00"; // default: print two decimal places
    
  @Override
  public Object applyFunction(CoreElement coreElement) throws FunctionException
  {
    Number daysDuration = getDurationProp(coreElement);
    if (daysDuration == null) {
      return null;
    }
    
    // Example: 1.5 days becomes 129600000 ms, which with _ms 3600000 reads as 36 followed by the
    // suffix. This path rounds the milliseconds, while the plot-element path truncates them.
    long ms = Math.round(daysDuration.doubleValue() * 24 * 60 * 60 * 1000);
    return new StringBuilder().append(NumberFormat.getInstance().format(getScaledNumber(ms))).append(" ").append(_suffix).toString();
  }

  @Override
  public Object applyFunction(PlotElement plotElement) throws FunctionException
  {
    Number daysDuration = getDurationProp(plotElement);
    if (daysDuration == null)
    {
      return null;
    }
    long ms = (long) (daysDuration.doubleValue() * 24 * 60 * 60 * 1000);
    
    // A new DecimalFormat is built on each call, so a changed format parameter takes effect on the
    // next label.
    DecimalFormat df = new DecimalFormat(_format);
    return new StringBuilder().append(df.format(getScaledNumber(ms))).append(" ").append(_suffix).toString();
  }

  protected double getScaledNumber(double ms) {
    return ms / _ms;
  }
  
  public Number getDurationProp(PlotElement param)
  {
    // A duration taken from the box wins over the property whenever a box is active and can be
    // resolved.
    Number perBlockDuration = tryGetBoxSensitiveDuration(param);
    if (perBlockDuration != null) {
      return perBlockDuration;
    }
          
    Object duration = getProperty(param, _propName);
    if (duration != null && duration instanceof Number) {
      // value is number of days if it comes from an ordinary attribute
      double days = ((Number) duration).doubleValue();
      return days;
    }
    else {
      return null;
    }
  }
  
  public Number getDurationProp(CoreElement param)
  {
    Object duration = getProperty(param, _propName);
    if (duration != null && duration instanceof Number) {
      // value is number of days if it comes from an ordinary attribute
      double days = ((Number) duration).doubleValue();
      return days;
    }
    else {
      return null;
    }
  }
  
  /**
   * Returns null unless a box index is set, the element is spatial and it has a rectangle at that
   * index. The x-axis logic is cast to TemporalAxisLogic, so a non-temporal axis throws
   * ClassCastException.
   */
  protected Number tryGetBoxSensitiveDuration(PlotElement plotElement) {
      if (_indexOfActiveLabelBox == -1) {
        return null;
      }

      if (!(plotElement instanceof SpatialPlotElement)) {
        return null;
      }
      
      SpatialPlotElement plotEl = (SpatialPlotElement)plotElement;
      
      // Start and end of the active label box:
      List<Rectangle> rectangles =  plotEl.getRectanglesToDraw();
      if (rectangles == null || (rectangles.size() <= _indexOfActiveLabelBox)) {
        return null;
      }
      
      Rectangle rect = rectangles.get(_indexOfActiveLabelBox);
      // Rectangle coordinates are relative to the element, so the element's x is added to get the
      // position on the axis.
      Date startDate = ((TemporalAxisLogic)plotEl.getEntity().getPlotLogic().getXAxisLogic()).
          getAxisLocation(((int)rect.getMinX()) + plotEl.getX());
      Date endDate = ((TemporalAxisLogic)plotEl.getEntity().getPlotLogic().getXAxisLogic()).
          getAxisLocation(((int)rect.getMaxX()) + plotEl.getX());
      
      ShaiCalendar start = new ShaiCalendar(startDate);
      ShaiCalendar end = new ShaiCalendar(endDate);
      
      // expand the span by two minutes on each side so that assignments lying on the box edges are still
      // counted despite rounding errors of the axis location
      start = start.getRelativeDay(-0.001388888888888889, true);
      end = end.getRelativeDay(0.001388888888888889, true);
           
      return getAssignmentDuration(start, end, plotEl.getResourceAssignments());
  }

  /**
   * Counts only assignments that lie entirely within the span. Example: two inside assignments of
   * 0.5 and 0.25 days add up to 720 + 360 = 1080 minutes, which returns 0.75 days. An empty list
   * returns 0 and a null list returns null.
   */
  protected Number getAssignmentDuration(ShaiCalendar spanStart, ShaiCalendar spanEnd, List<ResourceAssignment> assignments) {
    if (assignments == null) {
      return null;
    }
    
    double dayDur = 0;
    double minuteDur = 0;
    
    for (ResourceAssignment assignment : assignments) {
        ShaiCalendar assignmentStart = assignment.getStartDate();
        ShaiCalendar assignmentEnd = assignment.getEndDate();
        // before and after are strict tests, so an assignment that starts or ends exactly on a
        // span edge still counts.
        if (spanStart.after(assignmentStart) || spanEnd.before(assignmentEnd)) {
          continue;
        }
        // dayDur holds only the current assignment; the running total is kept in minutes.
        dayDur = assignmentEnd.getDayDifference(assignmentStart);
        minuteDur += dayDur * 24 * 60;
    }
    
    // round to whole minutes to compensate for round errors that accrued along the way
    minuteDur = Math.round(minuteDur);           
    
    return minuteDur / (24 * 60);
  }

  @Override
  public void initializeParameters(List<AttributeValue> parameters) throws FunctionException
  {
    // Unknown parameter names are ignored; a "milliseconds" value that is not a long makes
    // parseLong throw.
    for (AttributeValue param : parameters)
    {
      if (param.getAttribute().equals("function_name"))
      {
        _functionName = (String) param.getValue();
      }
      else if (param.getAttribute().equals("property"))
      {
        _propName = (String) param.getValue();
      }
      else if (param.getAttribute().equals("suffix"))
      {
        _suffix = (String) param.getValue();
      }
      else if (param.getAttribute().equals("milliseconds"))
      {
        _ms = Long.parseLong((String) param.getValue());
      }
      else if (param.getAttribute().equals("format"))
      {
        _format = (String) param.getValue();
      }
    }
  } 
}
