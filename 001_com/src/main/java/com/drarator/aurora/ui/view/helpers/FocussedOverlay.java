/*
 * Overlay base class that also keeps a focus point, set at construction and replaceable later
 * through setFocusPoint.
 */
package com.drarator.aurora.ui.view.helpers;

import java.awt.Point;

public abstract class FocussedOverlay extends Overlay {

  protected Point _focusPt;

  public FocussedOverlay(Point focusPt, boolean isTemporary) {
    super(isTemporary);
    _focusPt = focusPt;
  }

  public void setFocusPoint(Point focusPt) {
    _focusPt = focusPt;
  }
}
