/*
 * Callbacks for left and right clicks on plot elements, plus a closing notification.
 */
package com.drarator.aurora.ui.plugins.plot.control;

import java.awt.event.MouseEvent;

public interface PlotElementClickBehavior
{
    public void takeRightClickAction(MouseEvent me);
    public void takeLeftClickAction(MouseEvent me);
    public void closing();
}
