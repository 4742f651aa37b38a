package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.PA;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link ItemDropInputMode} as the obfuscated drop modes extend it: the steps of the drop are
 * the abstract methods below, which get and return the graph, its items and the input mode context
 * in their obfuscated forms.
 *
 * @param <T> the type of the dragged data and of the items created on a drop
 */
public abstract class zA<T> extends ItemDropInputMode<T> {
  /**
   * Creates the mode for data of the given flavor.
   */
  protected zA(@Nonnull DataFlavor flavor) {
    super(flavor);
  }

  /**
   * Creates the flavor of local object references of the given class.
   */
  @Nonnull
  public static DataFlavor Ą(@Nonnull Class<?> type) {
    // Returns a DataFlavor for local object references of the given class.
    return createDataFlavor(type);
  }

  /**
   * Sets the object that creates the item on a drop; see {@link #setItemCreator(IDropCreationCallback)}.
   */
  public final void ā(@Nullable final YC<T> itemCreator) {
    // A null creator clears the callback rather than being wrapped, so the base mode sees no
    // creator at all.
    setItemCreator(itemCreator == null ? null : new IDropCreationCallback<T>() {
      @Override
      public T createItem(@Nonnull IInputModeContext context, @Nonnull IGraph graph, @Nullable T droppedData,
                          @Nullable IModelItem dropTarget, @Nonnull PointD dropLocation) {
        return itemCreator.ā(context, graph, droppedData, dropTarget, dropLocation);
      }
    });
  }

  /**
   * Gets the context the mode is installed in; see {@link #getInputModeContext()}.
   */
  @Nullable
  public final l ā() {
    return getInputModeContext();
  }

  /**
   * Gets the dragged item; see {@link #getDraggedItem()}.
   */
  @Nullable
  protected final T ѭ() {
    return getDraggedItem();
  }

  /**
   * Creates a context of this mode for hit tests and item creation.
   */
  @Nonnull
  protected final l ѣ() {
    return createInputModeContext();
  }

  /**
   * Gets the mouse position of the drag, in world coordinates; see {@link #getMousePosition()}.
   */
  protected final IPoint і() {
    return getMousePosition();
  }

  /**
   * Gets the last drag event; see {@link #getLastDragEventArgs()}.
   */
  @Nullable
  protected final DropTargetEvent Ѡ() {
    return getLastDragEventArgs();
  }

  /**
   * Tells whether a drop of the given event would be accepted; see {@link #isDropAccepted(DropTargetEvent)}.
   */
  protected final boolean Ć(@Nullable DropTargetEvent event) {
    return isDropAccepted(event);
  }

  /**
   * Gets the canvas the mode is installed in; see {@link #getCanvasComponent()}.
   */
  @Nullable
  protected final CanvasComponent њ() {
    return getCanvasComponent();
  }

  /**
   * Gets the graph of the preview, or null while no preview is shown; see {@link #getPreviewGraph()}.
   */
  @Nullable
  protected final nB Ѭ() {
    return getPreviewGraph();
  }

  /**
   * Called when a drag enters the canvas; the default initializes the drag as
   * {@link ItemDropInputMode#onDragEntered(DropTargetDragEvent)} does.
   */
  protected void ć(@Nonnull DropTargetDragEvent event) {
    super.onDragEntered(event);
  }

  /**
   * This is final, so subclasses override ć instead; ć's default keeps the behaviour of the base
   * mode.
   */
  @Override
  protected final void onDragEntered(@Nonnull DropTargetDragEvent evt) {
    ć(evt);
  }

  /**
   * Fills the graph of the preview with the items a drop would create.
   */
  protected abstract void Ă(@Nonnull nB previewGraph);

  @Override
  protected final void populatePreviewGraph(@Nonnull IGraph previewGraph) {
    // The base mode calls this; subclasses implement the abstract Ă, which receives the same
    // preview graph.
    Ă(previewGraph);
  }

  /**
   * Moves the items of the preview to the given, possibly snapped, drag location.
   */
  protected abstract void ā(@Nonnull nB previewGraph, @Nonnull PointD location);

  @Override
  protected final void updatePreview(@Nonnull IGraph previewGraph, @Nonnull PointD draggedPosition) {
    ā(previewGraph, draggedPosition);
  }

  /**
   * Returns the item a drop at the given location goes onto, or null.
   */
  @Nullable
  protected abstract PA Ġ(@Nonnull PointD location);

  @Override
  @Nullable
  protected final IModelItem getDropTarget(@Nonnull PointD draggedPosition) {
    // The item that Ġ returns must also be an IModelItem, otherwise this cast throws
    // ClassCastException.
    return (IModelItem) Ġ(draggedPosition);
  }

  /**
   * Adds the snap results of the drag to <code>args</code>; <code>source</code> is the snap context
   * that collects them.
   */
  protected abstract void Ă(@Nonnull Object source, @Nonnull U args);

  @Override
  protected final void collectSnapResults(@Nonnull Object source, @Nonnull CollectSnapResultsEventArgs args) {
    // The abstract step fills a plain list. The results are added to the event afterwards, in the
    // order they were collected.
    List<SnapResult> results = new ArrayList<>();
    // Only the context, the locations and the two snap distances are passed on; nothing else from
    // args reaches the subclass.
    Ă(source, new U(args.getContext(), args.getOriginalLocation(), args.getNewLocation(), args.getSnapDistance(),
        args.getGridSnapDistance(), results));
    for (SnapResult result : results) {
      args.addSnapResult(result);
    }
  }
}
