/*
 * Plot-entity event that carries the single PlotEntity to remove, exposed through the getEntity
 * contract.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class RemovePlotEntityEvent
    implements PlotEntityEvent
{
  private final PlotEntity entity;

  public RemovePlotEntityEvent(PlotEntity entity)
  {
    super();
    this.entity = entity;
  }

  @Override
  public PlotEntity getEntity()
  {
    return entity;
  }
}
