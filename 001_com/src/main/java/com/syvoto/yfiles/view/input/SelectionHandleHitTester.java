/*
 * Reports a hit when the point lies on a selected item that the editor input mode from the context
 * treats as movable, and that provides both a position handler and a hit-testable hitting the
 * point.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IModelItem;

import javax.annotation.Nonnull;

/**
 * A hit testable for the selected items.
 */
class SelectionHandleHitTester implements IHitTestable
{
  /**
   * Checks if a point hits a selected item that can be moved.
   */
  @Override
  public final boolean isHit( final IInputModeContext context, @Nonnull final PointD location )
  {
    boolean compatibilityMode = MultiplexingInputMode.isCompatibilityMode();
    GraphEditorInputMode mode = context.lookup(GraphEditorInputMode.class);
    if(mode != null && mode.getGraphSelection() != null) {
      for (IModelItem modelItem : mode.getGraphSelection()) {
        boolean movable = mode.isMovable(modelItem);
        // In compatibility mode, the first selected item's movability decides the result without
        // any hit test.
        if (compatibilityMode) return movable;
        if (movable && modelItem.lookup(IPositionHandler.class) instanceof IPositionHandler) {
          IHitTestable hitTestable = modelItem.lookup(IHitTestable.class);
          if(hitTestable != null && hitTestable.isHit(context, location)) return true;
        }
      }
    }
    return false;
  }

}
