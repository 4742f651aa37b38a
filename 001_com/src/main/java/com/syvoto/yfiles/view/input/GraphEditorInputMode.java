package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IGraphSelection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The input mode for editing a graph, as far as handles, hit testers and the grouped graph ask it
 * through the input mode context: which items are selected, which of them may be moved, and
 * whether nodes may be dropped into non-group nodes.
 */
public class GraphEditorInputMode {
  @Nonnull
  private final IGraphSelection graphSelection;

  @Nonnull
  private GraphItemTypes movableItems = GraphItemTypes.ALL;

  /**
   * This defaults to false, so nodes can become children only of group nodes unless it is enabled.
   */
  private boolean reparentToNonGroupNodesAllowed;

  @Nullable
  private CanvasComponent canvasComponent;

  /**
   * Creates a mode that works on the given selection.
   */
  public GraphEditorInputMode(@Nonnull IGraphSelection graphSelection) {
    // The selection cannot be replaced after construction. Only the movable kinds, the reparent
    // flag and the canvas can change.
    this.graphSelection = graphSelection;
  }

  /**
   * Gets the selection of the edited graph.
   */
  @Nonnull
  public IGraphSelection getGraphSelection() {
    return graphSelection;
  }

  /**
   * Gets the kinds of items that may be moved; all kinds by default.
   */
  @Nonnull
  public GraphItemTypes getMovableItems() {
    return movableItems;
  }

  /**
   * Sets the kinds of items that may be moved.
   */
  public void setMovableItems(@Nonnull GraphItemTypes movableItems) {
    this.movableItems = movableItems;
  }

  /**
   * Whether the item is of one of the {@link #getMovableItems() movable kinds}.
   */
  public boolean isMovable(@Nonnull IModelItem item) {
    // The test is on the kind of item only, so an item of a kind outside these flags is not
    // movable even when it is selected.
    return movableItems.is(item);
  }

  /**
   * Whether nodes may be made children of nodes that are not group nodes yet; <code>false</code> by
   * default.
   */
  public boolean isReparentToNonGroupNodesAllowed() {
    return reparentToNonGroupNodesAllowed;
  }

  /**
   * Sets whether nodes may be made children of nodes that are not group nodes yet.
   */
  public void setReparentToNonGroupNodesAllowed(boolean reparentToNonGroupNodesAllowed) {
    this.reparentToNonGroupNodesAllowed = reparentToNonGroupNodesAllowed;
  }

  /**
   * Sets the canvas whose content rectangle {@link #adjustContentRect()} refreshes; none by default.
   */
  public void setCanvasComponent(@Nullable CanvasComponent canvasComponent) {
    this.canvasComponent = canvasComponent;
  }

  /**
   * Sets the content rectangle of the {@link #setCanvasComponent canvas} to the bounds of its
   * visible objects, after items were added, moved or resized; does nothing without a canvas.
   */
  public void adjustContentRect() {
    if (canvasComponent != null) {
      canvasComponent.updateContentRect();
    }
  }
}
