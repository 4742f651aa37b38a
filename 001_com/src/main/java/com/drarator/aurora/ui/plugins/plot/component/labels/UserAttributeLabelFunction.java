/*
 * Turns an element's "user attributes" property, a list of pairs, into label text: it joins with
 * ", " the second value of each pair whose first value equals the stored key. Both applyFunction
 * overloads return null when no key is set, and the plot-element version also returns null when no
 * wrapper is found. The key is the only state written by writeExternal and restored by
 * readExternal. getFunctionName shows the key, or a placeholder ending in an ellipsis when there
 * is none.
 */
package com.drarator.aurora.ui.plugins.plot.component.labels;

import com.google.common.base.Joiner;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.function.ElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.util.Pair;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

/**
 * Custom plot label which displays the named user attribute
 */
public class UserAttributeLabelFunction  extends ElementPropertyFn implements Externalizable
{
  private String _attributeKey = null;
  
  public UserAttributeLabelFunction()
  {
    super();
    _attributeKey = null;
    // Externalizable needs this public no-argument constructor; readExternal fills in the key
    // afterwards, while the property name comes only from here.
    _propName = "user attributes";
  }
  
  public UserAttributeLabelFunction(String att)
  {
    super();
    _attributeKey = att;
    _propName = "user attributes";
  }
  
  @Override
  public Object applyFunction(PlotElement plotElement)
          throws FunctionException
  {

    if(_attributeKey != null) 
    {
      GuiModelElementWrapper element = getWrapper(plotElement);
      if(element == null) return null;
      @SuppressWarnings("unchecked")
      List<Pair<?,?>> pairList = (List<Pair<?,?>>)element.getPropertyValue("user attributes");
      // For example, with the pairs (size, "L"), (color, "red"), (size, "M") and the key "size",
      // the result is "L, M"; with no match it is an empty string, not null.
      return Joiner.on(", ").join(getMatchingValues(pairList));
    }
    return null;
  }

  @Override
  public Object applyFunction(CoreElement coreElement)
          throws FunctionException
  {
    if(_attributeKey != null) 
    {
      @SuppressWarnings("unchecked")
      List<Pair<?,?>> pairList = (List<Pair<?,?>>)coreElement.getPropertyValue("user attributes");
      return Joiner.on(", ").join(getMatchingValues(pairList));
    }
    return null;
  }

  @Override
  public String getFunctionName()
  {
    if(_attributeKey != null)  return String.format("User Attribute: %s", _attributeKey);
    return "User Attribute...";
  }

  // from list of pairs for user attributes, extract values for matching key(s).
  private List<String> getMatchingValues(List<Pair<?,?>> pairList)
  {
    List<String> matchingVals = new ArrayList<String>();
    if (pairList != null) {
      for (Pair<?,?> pair : pairList) {
        if (pair != null && _attributeKey.equals(pair.getFirst()) && 
                pair.getSecond() != null) {
          // Second values must be Strings, since they are cast here; pairs with a null second
          // value are skipped.
          matchingVals.add((String)pair.getSecond());
        }
      }
      return matchingVals;
    }
    else {
      return matchingVals;
    }
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException
  {
    // Only the key is written, so a restored object has to rebuild the rest through the
    // no-argument constructor.
    out.writeObject(_attributeKey);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    _attributeKey = (String)in.readObject();
  }

}
