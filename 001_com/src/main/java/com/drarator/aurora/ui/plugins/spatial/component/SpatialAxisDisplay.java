/*
 * A y-axis display for the spatial plot that uses a SpatialAxisControl for input and offsets pixel
 * rows by the axis's spacing above each group when mapping them to display-logic indexes.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.YAxisDisplay;
import com.drarator.aurora.ui.plugins.plot.control.AxisControl;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.AxisDisplayLogic;
import com.drarator.aurora.ui.plugins.spatial.control.SpatialAxisControl;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;

public class SpatialAxisDisplay extends YAxisDisplay {


  private static final long serialVersionUID = 1L;
  
  public SpatialAxisDisplay(
          PlotDisplay plotDisplay, 
          AxisDisplayLogic displayLogic,
          int layerSize,
          int tickHeight,
          PlotEventHandler eventHandler) {
    super(plotDisplay, displayLogic, layerSize, tickHeight, eventHandler);

  }
 
  @Override
  protected AxisControl createAxisControl() {
    return new SpatialAxisControl(this);
  }
  
  @Override
  protected int getDisplayLogicIndex(int y) {
    // Shifts the pixel row by the spacing above a group; for example, a spacing of 5 maps y=20 to
    // index 25.
    return y + ((SpatialAxisLogic)getAxisLogic()).getSpacingAboveGroup();
  }
}
