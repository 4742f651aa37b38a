package com.syvoto.A.B.L;

import y.J.ToolTipHandler;

/**
 * A view mode that shows the tooltip of the item under the mouse while the mouse moves over the
 * view. The tooltips can be switched off with {@link #Ĉ(boolean)}.
 */
public class N extends ToolTipHandler {

  private boolean tooltipsEnabled = true;

  /**
   * Switches the tooltips on or off. Switching them off removes the current tooltip.
   *
   * @param enabled <code>true</code> to show tooltips.
   */
  public void Ĉ(final boolean enabled) {
    tooltipsEnabled = enabled;
    // A tooltip already showing is cleared at once; switching on shows nothing until the mouse
    // moves again.
    if (!enabled && Ď != null) {
      Ď.setToolTipText(null);
    }
  }

  /**
   * Updates the tooltip for the item under the mouse, unless the tooltips are switched off.
   */
  @Override
  public void Ą(final double x, final double y) {
    if (tooltipsEnabled && Ď != null) {
      updateToolTip(x, y);
    }
  }
}
