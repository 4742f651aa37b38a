package com.drarator.aurora.ui.plugins.plot.function;

// Base for property functions that work on the currently highlighted box of an element rather than on the
// whole element, e.g. the duration of one highlighted activity box. The index of that box is kept in
// _indexOfActiveLabelBox.
public class BoxSensitiveElementPropertyFn extends ElementPropertyFn
{
  /**
   * Holds -1 when no box is active; otherwise it is the position of the box in the element's drawn
   * rectangles.
   */
  protected int _indexOfActiveLabelBox;
  
  public BoxSensitiveElementPropertyFn()
  {
    _indexOfActiveLabelBox = -1; // default is no box is active
  }

  public void setIndexOfActiveLabelBox(int index)
  {
    _indexOfActiveLabelBox = index;
  }
  
}
