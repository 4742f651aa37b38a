/*
 * Label function that returns one named property of a core element or plot element, optionally cut
 * down to a substring. Both getProperty overrides read the raw value from the superclass and pass
 * it through getTrimVal. Subclasses that read properties through them therefore get the same
 * trimming. initializeParameters hands each parameter to initParam, which subclasses can extend
 * with their own parameter names.
 */
package com.drarator.aurora.ui.plugins.plot.function;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;

import java.util.List;

/**
 * Takes a property, returns the value of the property
 * You can optionally pass offsets to trim a string value you got back
 */
public class ElementPropertyFn
    extends PropertyFn
{
  protected String _propName;
  protected String _functionName;
  
  // Default values if not specified:
  protected int _substringStart = -1;
  /**
   * -1 means unset: the start then defaults to 0 and the end to the string length.
   */
  protected int _substringEnd = -1;

  public ElementPropertyFn()
  {
  }

  /**
   * Sets the property and the function name directly, without parameter parsing; both offsets stay
   * unset.
   */
  public ElementPropertyFn(String propName, String fnName)
  {
    _propName = propName;
    _functionName = fnName;
  }

  @Override
  public String getFunctionName()
  {
    return _functionName;
  }

  @Override
  public void initializeParameters(List<AttributeValue> parameters) throws FunctionException
  {
    for (AttributeValue param : parameters)
    {
      initParam(param);
    }
  }

  // Handles the common parameters; other parameters are ignored, so subclasses can handle their own
  protected void initParam(AttributeValue param)
  {
    if (param.getAttribute().equals("function_name"))
    {
      _functionName = (String) param.getValue();
    }
    else if (param.getAttribute().equals("property"))
    {
      _propName = (String) param.getValue();
    }
    else if (param.getAttribute().equals("start_offset") && AuroraUtil.isInteger((String) param.getValue()))
    {
      // Values that are not integers fail the isInteger check and leave the default in place.
      _substringStart = Integer.parseInt((String) param.getValue());
    }
    else if (param.getAttribute().equals("end_offset") && AuroraUtil.isInteger((String) param.getValue()))
    {
      _substringEnd = Integer.parseInt((String) param.getValue());
    }
  }

  @Override
  public String getPropName()
  {
    return _propName;
  }

  @Override
  protected Object getProperty(PlotElement plotElement, String property)
  {
    Object prop = super.getProperty(plotElement, property);
    prop = getTrimVal(prop);
    return prop;
  }

  @Override
  protected Object getProperty(CoreElement el, String property)
  {
    Object prop = super.getProperty(el, property);
    prop = getTrimVal(prop);
    return prop;
  }

  protected Object getTrimVal(Object prop)
  {
    // Returns the value unchanged when neither offset is set, and returns non-strings as they are,
    // so numbers and calendars are never trimmed.
    if (_substringStart == -1 && _substringEnd == -1)
    {
      return prop;
    }

    if (!(prop instanceof String))
    {
      return prop;
    }

    String strProp = (String) prop;

    // Example: "ACT-00123" with start 4 and no end gives "00123". An end of 20 is clamped to 9. A
    // start of 12 with an end of 5 is lowered to 5, which gives an empty result.
    int substringStart = (_substringStart == -1) ? 0 : _substringStart;
    int substringEnd = (_substringEnd == -1) ? strProp.length() : _substringEnd;

    if (strProp.length() < substringEnd)
    {
      substringEnd = strProp.length();
    }

    if (substringStart > substringEnd)
    {
      substringStart = substringEnd;
    }

    // A negative offset other than -1 makes subSequence throw IndexOutOfBoundsException.
    return strProp.subSequence(substringStart, substringEnd);
  }
}
