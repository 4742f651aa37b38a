/*
 * Label function that reads a start and an end calendar property from a core element or plot
 * element. It renders their difference as a localized number followed by a suffix. Parameters
 * supply the two property names, the suffix and the millisecond divisor, so initializeParameters
 * must run before applyFunction. Both reads go through the inherited getProperty, which can trim
 * string values.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.NumberFormat;
import java.util.List;

public class ActualDurationFn
    extends ElementPropertyFn
{
  String _propName2;
  String _suffix;
  /**
   * Divisor for the millisecond difference; the default of 1 leaves raw milliseconds, and 3600000
   * gives hours.
   */
  long _ms = 1;

  @Override
  public Object applyFunction(CoreElement coreElement) throws FunctionException
  {
    Object start = getProperty(coreElement, _propName);
    Object end = getProperty(coreElement, _propName2);

    return formatDuration(start, end);
  }

  @Override
  public Object applyFunction(PlotElement plotElement) throws FunctionException
  {
    Object start = getProperty(plotElement, _propName);
    Object end = getProperty(plotElement, _propName2);
    return formatDuration(start, end);
  }

  /**
   * Example: end minus start of 5400000 ms with _ms 3600000 formats as 1.5 followed by the suffix.
   * If either value is not a ShaiCalendar, the label is null.
   */
  private String formatDuration(Object start, Object end) {
    if (start != null && start instanceof ShaiCalendar && end != null && end instanceof ShaiCalendar)
    {
      long duration = ((ShaiCalendar) end).getTimeInMillis() - ((ShaiCalendar) start).getTimeInMillis();
      return new StringBuilder().append(NumberFormat
          .getInstance().format((double) duration / (_ms))).append(" ").append(_suffix).toString();
    }
    else
    {
      return null;
    }
  }

  @Override
  public void initializeParameters(List<AttributeValue> parameters) throws FunctionException
  {
    for (AttributeValue param : parameters)
    {
      if (param.getAttribute().equals("function_name"))
      {
        _functionName = (String) param.getValue();
      }
      else if (param.getAttribute().equals("start-property"))
      {
        _propName = (String) param.getValue();
      }
      else if (param.getAttribute().equals("end-property"))
      {
        _propName2 = (String) param.getValue();
      }
      else if (param.getAttribute().equals("suffix"))
      {
        _suffix = (String) param.getValue();
      }
      else if (param.getAttribute().equals("milliseconds"))
      {
        // A non-numeric value makes parseLong throw NumberFormatException; parameters with unknown
        // names are ignored.
        _ms = Long.parseLong((String) param.getValue());
      }
    }
  }
}
