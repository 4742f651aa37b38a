/*
 * Label function that runs an ordered list of other label functions on the same element and fills
 * their results, in list order, into a String.format pattern. initializeParameters looks member
 * functions up by name in the shared PlotLabelFunctionModel and also sets the name and the
 * pattern. functionAppliesTo returns true as soon as any member applies. A null entry stands for a
 * function that was not found and contributes an empty string.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;

import java.util.ArrayList;
import java.util.List;

public class CompoundFn
    implements PlotLabelFunction
{
  /**
   * Positions in this list match the positional placeholders of formatString; entries may be null.
   */
  List<PlotLabelFunction> fnList = new ArrayList<PlotLabelFunction>();
  String fnName;
  String formatString;

  public void setFunctionList(List<PlotLabelFunction> fnList)
  {
    this.fnList = fnList;
  }

  public List<PlotLabelFunction> getFunctionList()
  {
    return fnList;
  }

  public void setFormatString(String formatString)
  {
    this.formatString = formatString;
  }

  @Override
  public Object applyFunction(CoreElement coreElement) throws FunctionException
  {
    List<Object> results = Lists.newArrayList();

    for (PlotLabelFunction fn : fnList)
    {
      // Example: the format "%s (%s)" with the results "A" and "3 d" gives "A (3 d)"; a null
      // function yields "" and keeps the later results in their places.
      results.add(fn == null ? "" : fn.applyFunction(coreElement));
    }

    return formatResults(results);
  }

  @Override
  public Object applyFunction(PlotElement plotElement) throws FunctionException
  {
    List<Object> results = Lists.newArrayList();

    for (PlotLabelFunction fn : fnList)
    {
      results.add(fn == null ? "" : fn.applyFunction(plotElement));
    }

    return formatResults(results);
  }

  private String formatResults(List<Object> results)
  {
    // A null pattern throws, and fewer results than placeholders throw
    // MissingFormatArgumentException; results beyond the placeholders are ignored.
    return String.format(formatString, results.toArray());
  }

  @Override
  public String getFunctionName()
  {
    return this.fnName;
  }

  /**
   * Member functions are not given a data model from here.
   */
  @Override
  public void setDataModel(SchedulingGuiDataModel guiDataModel)
  {
  }

  @Override
  public void initializeParameters(List<AttributeValue> parameters) throws FunctionException
  {
    // Parameters are handled in order, so "function" entries are appended in the order given,
    // after any functions already in the list.
    for (AttributeValue param : parameters)
    {
      if (param.getAttribute().equals("function_name"))
      {
        fnName = (String) param.getValue();
      }
      else if (param.getAttribute().equals("function"))
      {
        String fnName = (String) param.getValue();
        PlotLabelFunction fn = PlotLabelFunctionModel.getModel().lookupFunction(fnName);
        if (fn == null)
        {
          System.out.println("WARNING: could not find function " + fnName + " used by composite");
        }
        // A missing function keeps its slot, so later results still fill their own placeholders.
        this.fnList.add(fn);
      }
      else if (param.getAttribute().equals("format_string"))
      {
        this.formatString = (String) param.getValue();
      }
    }
  }

  @Override
  public boolean functionAppliesTo(String propertyName) throws FunctionException
  {
    for (PlotLabelFunction fn : fnList)
    {
      if (fn != null && fn.functionAppliesTo(propertyName))
      {
        return true;
      }
    }

    return false;
  }

}
