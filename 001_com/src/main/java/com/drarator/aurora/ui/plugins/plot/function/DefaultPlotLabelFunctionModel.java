/*
 * Registry that keeps label functions by name in insertion order, looks them up, applies them to
 * plot elements, and registers or removes them. Registration rejects null functions and duplicate
 * names. A lookup of a missing name prints a warning and returns null instead of throwing.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultPlotLabelFunctionModel
    extends PlotLabelFunctionModel
{
  protected Map<String, PlotLabelFunction> _functions = new LinkedHashMap<String, PlotLabelFunction>();

  @Override
  public Object applyFunction(String fnName, PlotElement plotElement, Object context) throws FunctionException
  {
    // Delegates to the plot-element overload of the named function.
    PlotLabelFunction fn = lookupFunction(fnName);
    return fn.applyFunction(plotElement);
  }

  @Override
  public PlotLabelFunction lookupFunction(String fnName) throws FunctionException
  {
    PlotLabelFunction rv = lookupFunctionOrNull(fnName);

    if (rv == null)
    {
      System.out.println("WARNING: Named function '" + fnName + "' not found");
    }

    return rv;
  }

  public boolean isFunction(String fnName)
  {
    if (lookupFunctionOrNull(fnName) != null)
    {
      return true;
    }
    return false;
  }

  public void registerFunction(String fnName, PlotLabelFunction function) throws FunctionException
  {
    // Both checks run before put, so a failed registration leaves the map unchanged; to replace a
    // function, unregister it first.
    PlotLabelFunction exists = lookupFunctionOrNull(fnName);
    if (function == null)
    {
      throw new FunctionException("Attempting to add null function '" + fnName);
    }
    if (exists != null)
    {
      throw new FunctionException("Attempting to add function '" + fnName + "' that already exists");
    }

    _functions.put(fnName, function);
  }

  public PlotLabelFunction unregisterFunction(String fnName)
  {
    // Returns the removed function, or null if the name was not registered.
    return _functions.remove(fnName);
  }

  protected PlotLabelFunction lookupFunctionOrNull(String fnName)
  {
    return _functions.get(fnName);
  }
}
