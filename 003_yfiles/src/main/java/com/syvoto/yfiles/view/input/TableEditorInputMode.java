package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ICanvasObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Input support for editing the tables of table nodes: finds the table node under a location.
 */
public class TableEditorInputMode {

  /**
   * Returns the topmost node with an {@link ITable} that is hit at the given world location in the
   * given context, or <code>null</code> if there is none.
   */
  @Nullable
  static INode findTableNode(@Nonnull CanvasComponent canvas, @Nonnull IInputModeContext context, @Nonnull PointD location) {
    // The first match in the order hitElementsAt returns wins; hits that are not nodes, or nodes
    // without a table, are skipped.
    for (ICanvasObject hit : canvas.hitElementsAt(context, location, canvas.getRootGroup(), null)) {
      Object item = hit.getUserObject();
      if (item instanceof INode && ((INode) item).lookup(ITable.class) != null) {
        return (INode) item;
      }
    }
    return null;
  }
}
