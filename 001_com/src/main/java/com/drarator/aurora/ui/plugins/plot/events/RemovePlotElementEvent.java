/*
 * Plot-element event that carries the single PlotElement to remove, exposed through the getElement
 * contract.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;

public class RemovePlotElementEvent
    implements PlotElementEvent
{
  private final PlotElement element;

  public RemovePlotElementEvent(PlotElement element)
  {
    super();
    this.element = element;
  }

  @Override
  public PlotElement getElement()
  {
    return element;
  }
}
