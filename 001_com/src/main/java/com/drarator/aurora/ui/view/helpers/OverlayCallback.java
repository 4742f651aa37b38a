/*
 * Declares a single callback by which a listener is asked to clear its temporary overlays.
 */
package com.drarator.aurora.ui.view.helpers;

public interface OverlayCallback
{
  void clearTemporaryOverlays();
}
