/*
 * Plot-entity event that carries an entity together with the attribute that triggered it and that
 * attribute's old and new values. Handlers can use these to decide how to rebuild the entity's
 * plot elements. All four values are stored exactly as passed.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;

public class RecreatePlotElementsEvent
    implements PlotEntityEvent
{
  private final PlotEntity entity;
  private final String attribute;
  private final Object oldValue;
  private final Object newValue;

  public RecreatePlotElementsEvent(PlotEntity entity, String attribute, Object oldValue, Object newValue)
  {
    this.entity = entity;
    this.attribute = attribute;
    this.oldValue = oldValue;
    this.newValue = newValue;
  }

  @Override
  public PlotEntity getEntity()
  {
    return entity;
  }

  public String getAttribute()
  {
    return attribute;
  }

  public Object getOldValue()
  {
    return oldValue;
  }


  public Object getNewValue()
  {
    return newValue;
  }
}
