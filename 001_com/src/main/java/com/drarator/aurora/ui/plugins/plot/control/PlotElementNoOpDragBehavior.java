package com.drarator.aurora.ui.plugins.plot.control;

import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;

import java.awt.event.MouseEvent;
import java.util.Collection;

/**
 * A no-operation (no-op) implementation of PlotElementDragBehavior.
 * This class extends DefaultPlotElementDragBehavior but overrides key methods
 * to disable dragging functionality, allowing mouse events to pass through
 * without altering the state of selected plot elements.
 * Use this class when drag behavior should be completely disabled.
 */
public class PlotElementNoOpDragBehavior extends DefaultPlotElementDragBehavior
{
  /**
   * Constructs a new PlotElementNoOpDragBehavior with the specified selection model.
   * 
   * @param selectionModel The selection model for the plot, used to manage selection state
   */
  public PlotElementNoOpDragBehavior(PlotSelectionModel selectionModel)
  {
    super(selectionModel);
  }

  @Override
  public void checkForDrag(MouseEvent me)
  {
    // Instead of starting a drag, the press is forwarded to the grandparent so the surrounding
    // display can handle it.
    PlotElementControlUtil.fallThrough(me);
  }
  
  /**
   * Empty overrides keep the inherited drag processing from moving or committing any element if it
   * is reached.
   */
  @Override
  protected void moveElements(PlotElement primaryElement, Collection<PlotElement> allSelectedElements, int dx, int dy)
  {    
  }

  @Override
  protected void finalizeMove(PlotElement primaryElement, Collection<PlotElement> elements, int dropX, int dropY)
  {    
  }
  
  @Override
  public void checkForDragCompletion(MouseEvent me)
  {    
    // Releases are forwarded like presses, so the grandparent sees a matching press and release
    // pair.
    PlotElementControlUtil.fallThrough(me);
  }
}
