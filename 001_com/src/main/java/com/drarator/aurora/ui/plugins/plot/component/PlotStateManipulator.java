/*
 * Two hooks: one writes plot state into a SchedulingPlotState before saving, the other reads it
 * back to restore.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;

public interface PlotStateManipulator {
  public void prepareToSave(SchedulingPlotState state);

  public void restoreFrom(SchedulingPlotState state);
}
