/*
 * Plot-entity event that wraps one PlotEntity and exposes it through the PlotEntityEvent getEntity
 * contract.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class RecreateConstraintsForEntityEvent
    implements PlotEntityEvent
{
  private final PlotEntity entity;

  public RecreateConstraintsForEntityEvent(PlotEntity entity)
  {
    this.entity = entity;
  }

  @Override
  public PlotEntity getEntity()
  {
    return entity;
  }
}
