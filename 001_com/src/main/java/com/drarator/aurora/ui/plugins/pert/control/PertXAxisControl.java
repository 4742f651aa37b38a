/*
 * Horizontal version of PertAxisControl: it uses the plot scroll pane's horizontal scroll bar,
 * converts only the x pixel to an axis value through PertXAxisLogic, and reports the viewport's x
 * offset as the view position.
 */
package com.drarator.aurora.ui.plugins.pert.control;

import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.plot.component.AxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;

import javax.swing.JScrollBar;
import javax.swing.JViewport;

public class PertXAxisControl extends PertAxisControl {
    public PertXAxisControl(AxisDisplay display) {
        super(display, AxisControl.Orientation.HORIZONTAL);
    }

    @Override
    protected JScrollBar getScrollBar() {
        return _display.getPlotDisplay().getScrollPane().getHorizontalScrollBar();
    }

    @Override
    protected Double getAxisLocation(PertXAxisLogic logic, int x, int y) {
        return logic.getAxisLocation(x);
    }

    @Override
    protected int getViewPosition(JViewport viewport) {
        return viewport.getViewPosition().x;
    }
}
