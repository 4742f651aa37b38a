/*
 * Plot-config event that names one part to repaint: the plot, its labels or its constraints.
 */
package com.drarator.aurora.ui.plugins.plot.events;

public class PlotRepaintEvent
    implements PlotConfigEvent
{
  public static enum RepaintTarget
  {
    PLOT, LABELS, CONSTRAINTS
  };

  private final RepaintTarget target;

  public PlotRepaintEvent(RepaintTarget target)
  {
    this.target = target;
  }

  public RepaintTarget getTarget()
  {
    return target;
  }
}
