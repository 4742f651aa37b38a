package com.drarator.aurora.ui.plugins.plot.events;

/**
 * This event indicates a change occurred in the PlotLogic that requires recalculating the scale of the plot.
 * You can optionally provide a value for which axis needs to be rescaled
 */
public class PlotNeedsRescaleEvent
    implements PlotConfigEvent
{
  private final WhichAxis whichAxis;
  private final boolean immediate;

  public PlotNeedsRescaleEvent()
  {
	  this(false);
  }
  
  public PlotNeedsRescaleEvent(boolean immediate)
  {
      this(WhichAxis.BOTH, immediate);
  }

  public PlotNeedsRescaleEvent(WhichAxis whichAxis, boolean immediate)
  {
    this.whichAxis = whichAxis;
    this.immediate = immediate;
  }

  /**
   * Equality looks only at the axis, so two events that differ only in immediate compare equal.
   * Duplicates can therefore collapse regardless of urgency.
   */
  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof PlotNeedsRescaleEvent))
    {
      return false;
    }

    PlotNeedsRescaleEvent otherEvent = (PlotNeedsRescaleEvent) other;

    if (whichAxis == otherEvent.whichAxis)
    {
      return true;
    }

    return false;
  }

  /**
   * Hashes on the axis alone to stay consistent with equals.
   */
  @Override
  public int hashCode()
  {
      return (whichAxis == null)
          ? 0
          : whichAxis.hashCode();
  }

  public WhichAxis getWhichAxis()
  {
      return whichAxis;
  }
  
  public boolean isImmediate() {
	  return immediate;
  }
}
