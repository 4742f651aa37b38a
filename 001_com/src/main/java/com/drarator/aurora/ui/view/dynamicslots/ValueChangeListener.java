/*
 * Callback told which object's value has just changed.
 */
package com.drarator.aurora.ui.view.dynamicslots;

public interface ValueChangeListener {
  public void valueChanged(Object source);
}
