/*
 * Plot-config event that carries one flow identifier, which handlers read back through getFlowId.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Set;

public class PlotVisibleConstraintsEvent
    implements PlotConfigEvent
{
  private final Identifier flowId;

  public PlotVisibleConstraintsEvent(Identifier flowId, Set<Identifier> beforeSet, Set<Identifier> afterSet)
  {
    this.flowId = flowId;
  }

  public Identifier getFlowId()
  {
    return flowId;
  }
}
