package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.GraphComponent;
import com.syvoto.yfiles.view.GraphModelManager;
import com.syvoto.yfiles.view.HighlightIndicatorManager;
import com.syvoto.yfiles.view.ICanvasObjectGroup;

import java.awt.EventQueue;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for drop input modes that support creating new items at the drop location.
 * <p>
 * Note: The class relies on the event firing order on drag and drop operations:
 * [DragEnter, [DragOver]*, [DragDrop | DragExit]].
 * </p>
 *
 * @param <T> the type of object that may be provided by an item creator on a successful drop operation.
 */
public class ItemDropInputMode<T> extends DropInputMode {

  private boolean dropTargetHighlightEnabled = true;

  private boolean snappingEnabled = true;

  private boolean previewEnabled = true;

  private IEventListener.Delegate<ItemEventArgs<T>> itemCreatedDelegate;

  private SnapContext snapContext;

  private PointD snappedMousePosition = new PointD();

  private IModelItem dropTarget;

  private IDropCreationCallback<T> itemCreator;

  private SnapContext activeSnapContext;

  private GraphModelManager previewManager;

  private ICanvasObjectGroup previewGroup;

  /**
   * Adds a listener to the ItemCreated event which is fired when a new item has
   * been created during the drop operation.
   * @see #onItemCreated(ItemEventArgs)
   */
  public final void addItemCreatedListener(IEventListener<ItemEventArgs<T>> value) {
    this.itemCreatedDelegate = AbstractDelegate.combine(this.itemCreatedDelegate, IEventListener.Delegate.create((value)));
  }

  /**
   * Removes a listener previously added via {@link #addItemCreatedListener(IEventListener)} from the
   * ItemCreated event which is fired when a new item has
   * been created during the drop operation.
   * @see #addItemCreatedListener(IEventListener)
   */
  public final void removeItemCreatedListener(IEventListener<ItemEventArgs<T>> value) {
    this.itemCreatedDelegate = AbstractDelegate.remove(this.itemCreatedDelegate, IEventListener.Delegate.create((value)));
  }

  /**
   * <p>
   * Enables displaying a preview during the drag operation.
   * </p>
   * Enables or disables the preview that is displayed during the drag operation.
   *
   * @see #populatePreviewGraph(IGraph)
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isPreviewEnabled() {
    return this.previewEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setPreviewEnabled(boolean value) {
    this.previewEnabled = value;
  }

  /**
   * <p>
   * Enables snapping the drop location.
   * </p>
   * Enables or disables snapping the drop location to the nearest suggested snap point.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isSnappingEnabled() {
    return this.snappingEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setSnappingEnabled(boolean value) {
    this.snappingEnabled = value;
  }

  /**
   * Enables visualizing the drop target of the drop.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDropTargetHighlightEnabled() {
    return this.dropTargetHighlightEnabled;
  }

  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDropTargetHighlightEnabled(boolean value) {
    this.dropTargetHighlightEnabled = value;
  }

  /**
   * <p>
   * Gets the <code>SnapContext</code> that has been set explicitly, or <code>null</code> if not set.
   * </p>
   * If no <code>SnapContext</code> is set, the one present in the
   * <code>InputModeContext</code> is used.
   *
   * @see #findSnapContext()
   */
  @Nullable
  public final SnapContext getSnapContext() {
    return this.snapContext;
  }

  /**
   * <p>
   * Sets the <code>SnapContext</code> to use instead of the one present in the <code>InputModeContext</code>.
   * </p>
   *
   * @see #getSnapContext()
   * @see #findSnapContext()
   */
  public final void setSnapContext(@Nullable SnapContext snapContext) {
    this.snapContext = snapContext;
  }

  /**
   * Gets the position that reflects {@link #getDragLocation()} possibly snapped to the current snap result.
   * <p>
   * This method is used to generate the preview and to calculate the creation location when dropping.
   * </p>
   *
   * @see #getDragLocation()
   */
  @Nonnull
  public final PointD getSnappedMousePosition() {
    return this.snappedMousePosition;
  }

  private void setSnappedMousePosition(@Nonnull PointD value) {
    this.snappedMousePosition = value;
  }

  /**
   * Gets the current drop target.
   * @see #getDropTarget(PointD)
   */
  @Nullable
  public final IModelItem getDropTarget() {
    return this.dropTarget;
  }

  protected final void setDropTarget(@Nullable IModelItem value) {
    applyDropTarget(value);
  }

  /**
   * Gets the item that is being dragged.
   * <p>
   * This method returns the dropped data cast to <code>T</code>.
   * </p>
   */
  @Nullable
  protected T getDraggedItem() {
    return (T) this.getDropData();
  }

  /**
   * Gets the object that creates the item when it is dropped.
   * @see IDropCreationCallback#createItem(IInputModeContext, IGraph, Object, IModelItem, PointD)
   */
  @Nullable
  public final IDropCreationCallback<T> getItemCreator() {
    return this.itemCreator;
  }

  /**
   * Sets the object that creates the item when it is dropped.
   * @see IDropCreationCallback#createItem(IInputModeContext, IGraph, Object, IModelItem, PointD)
   */
  public final void setItemCreator(@Nullable IDropCreationCallback<T> value) {
    this.itemCreator = value;
  }

  /**
   * Initializes a new instance of the <code>ItemDropInputMode</code> with the given <code>DataFlavor</code>.
   */
  protected ItemDropInputMode(@Nonnull DataFlavor flavor) {
    super(flavor);
  }

  /**
   * Calls the {@link #initializeSnapContext(DropTargetDragEvent)}, {@link #initializePreview(DropTargetDragEvent)} and
   * {@link #initializeDropTarget(DropTargetDragEvent)} for complete initialization.
   * <p>
   * This method must not be called by applications or subclasses of this class directly.
   * </p>
   *
   * @see #initializeSnapContext(DropTargetDragEvent)
   * @see #initializePreview(DropTargetDragEvent)
   * @see #initializeDropTarget(DropTargetDragEvent)
   */
  @Override
  protected void onDragEntered(@Nonnull DropTargetDragEvent evt) {
    super.onDragEntered(evt);

    initializeSnapContext(evt);
    initializePreview(evt);
    initializeDropTarget(evt);
  }

  /**
   * Returns the explicitly set snap context or queries it from the context lookup; only enabled contexts are returned.
   * @see #getSnapContext()
   */
  private SnapContext findSnapContext() {
    // An explicitly set context wins over the one in the lookup. Whichever is found, a disabled
    // context is treated as absent, so null means "no snapping" for the rest of the drag.
    SnapContext context = getSnapContext() != null ? getSnapContext() : getInputModeContext() != null ? getInputModeContext().lookup(SnapContext.class) : null;
    return (context != null && context.isEnabled()) ? context : null;
  }

  /**
   * Queries the installed <code>SnapContext</code> to initialize the drop operation.
   * <p>
   * The default implementation calls {@link SnapContext#initializeDrag(IInputModeContext, PointD)} with the
   * current location if there is a {@link SnapContext} and if
   * {@link SnapContext#isInitialized() it is not initialized yet}.
   * The <code>SnapContext</code> is queried from the {@link #getSnapContext() SnapContext} property if set, falling
   * back to the {@link #getInputModeContext() current input mode context}.
   * </p>
   */
  protected void initializeSnapContext(DropTargetDragEvent evt) {
    activeSnapContext = findSnapContext();
    // Only initialize non-activated snap contexts
    if (activeSnapContext != null && activeSnapContext.isInitialized()) {
      activeSnapContext = null;
    }

    if (activeSnapContext != null) {
      // The handler registered here must be removable in cleanUpSnapContext, which builds a fresh
      // delegate with the same owner and MethodId. Removal therefore relies on delegates comparing
      // by owner and id, not by instance.
      activeSnapContext.addCollectSnapResultsListener(createCollectSnapResultsDelegate(this, ItemDropInputMode.collectSnapResultsId));
      // Snapping starts from the current snapped position, which on DragEnter still holds whatever
      // the last drag left, or the origin before any drag.
      activeSnapContext.initializeDrag(IInputModeContext.create(this, (ILookup) null), getSnappedMousePosition());
      // Only a context that is not yet initialized is driven here; one that another mode already
      // started is left alone, because this mode must not begin a second drag on it. This is why
      // activeSnapContext may be null even when findSnapContext() found one.
      activeSnapContext.dragInitialized();
    }
  }

  static final MethodId collectSnapResultsId = MethodId.create("com.syvoto.yfiles.view.input.ItemDropInputMode#CollectSnapResults(java.lang.Object,com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs)yWorks.Controls.Input.CollectSnapResultsEventArgs");

  static <T> IEventListener.Delegate<CollectSnapResultsEventArgs> createCollectSnapResultsDelegate(ItemDropInputMode<T> owner, MethodId id) {
    class CollectSnapResultsHandler implements IEventListener<CollectSnapResultsEventArgs> {
      @Override
      public void onEvent(Object sender, CollectSnapResultsEventArgs arg) {
        try {
          // The handler only dispatches for the one known MethodId; any other id reaches the
          // IllegalArgumentException below.
          if (id == collectSnapResultsId) {
            owner.collectSnapResults(sender, arg);
            return;
          }
        } catch (IllegalArgumentException exception) {
          throw exception;
        }
        throw new IllegalArgumentException();
      }
    }
    return new IEventListener.Delegate<CollectSnapResultsEventArgs>(owner, id, new CollectSnapResultsHandler());
  }

  /**
   * Calls the {@link #populatePreviewGraph(IGraph)} method to add an initial preview item if {@link #isPreviewEnabled() previews are enabled}.
   * <p>
   * This method must not be called by applications directly.
   * </p>
   *
   * @see #populatePreviewGraph(IGraph)
   * @see #updatePreview(IGraph, PointD)
   * @see #cleanUpPreview()
   */
  protected void initializePreview(DropTargetDragEvent evt) {
    if (isPreviewEnabled()) {
      previewManager = null;
      // For a GraphComponent the preview normally goes into the input mode group. In the alternate
      // flow it is placed in the root group instead, and the input mode group created just before
      // is then not referenced.
      if (getCanvasComponent() instanceof GraphComponent) {
        previewGroup = getCanvasComponent().getInputModeGroup().addGroup();
        if (MultiplexingInputMode.isAlternateFlow()) {
          previewGroup = getCanvasComponent().getRootGroup().addGroup();
        }
      } else {
        previewGroup = getCanvasComponent().getRootGroup().addGroup();
      }

      // A fresh, empty DefaultGraph per drag keeps preview items separate from the real graph.
      // populatePreviewGraph fills it, then updatePreview positions it once before the first
      // DragOver.
      previewManager = new GraphModelManager(getCanvasComponent(), previewGroup);
      previewManager.setGraph(new DefaultGraph());
      populatePreviewGraph(previewManager.getGraph());
      // The order in onDragEntered matters here: the snap context is initialized first, so this
      // first update and the drop target below already use the snapped position.
      updatePreview(previewManager.getGraph(), getSnappedMousePosition());
    }
  }

  /**
   * Calls the {@link #updateDropTarget(PointD)} method.
   * <p>
   * This method must not be called by applications directly.
   * </p>
   *
   * @see #updateDropTarget(PointD)
   * @see #getDropTarget(PointD)
   */
  protected void initializeDropTarget(DropTargetDragEvent evt) {
    updateDropTarget(getSnappedMousePosition());
  }

  /**
   * <p>
   * Gets the <code>IGraph</code> used for the preview.
   * </p>
   * It will return <code>null</code> if no preview is currently shown.
   */
  @Nullable
  protected final IGraph getPreviewGraph() {
    return previewManager != null ? previewManager.getGraph() : null;
  }

  /**
   * Populates an <code>IGraph</code> representing the preview. Elements of the created graph should look like the elements that would be created at the current <code>DragLocation</code>.
   * <p>
   * This method can be called multiple times to repopulate the graph if needed.
   * </p>
   * <p>
   * The default implementation is empty.
   * </p>
   *
   * @param previewGraph The graph that will contain the preview.
   */
  protected void populatePreviewGraph(@Nonnull IGraph previewGraph) {
  }

  /**
   * <p>
   * Updates the preview to reflect the current drag location if {@link #isPreviewEnabled() previews are enabled}.
   * </p>
   * <p>
   * The default implementation does nothing.
   * </p>
   *
   * @param previewGraph The graph that contains the preview.
   * @param draggedPosition The current position where the user is considering to drop the items.
   *                        This is the same value as {@link #getSnappedMousePosition()}.
   */
  protected void updatePreview(@Nonnull IGraph previewGraph, @Nonnull PointD draggedPosition) {
  }

  /**
   * Updates the drop target according to {@link #getSnappedMousePosition()}.
   *
   * @see #getSnappedMousePosition()
   */
  protected void updateDropTarget(@Nonnull PointD location) {
    setDropTarget(getDropTarget(location));
  }

  private void applyDropTarget(IModelItem newDropTarget) {
    // Highlights change only when the target actually changes, so repeated DragOver events on the
    // same item do not add duplicate highlights.
    if (this.dropTarget != newDropTarget) {
      if (isDropTargetHighlightEnabled()) {
        HighlightIndicatorManager manager = null;
        if (getInputModeContext() != null) {
          manager = getInputModeContext().lookup(HighlightIndicatorManager.class);
        }
        // There are three cases: removing an old highlight, adding a new one, or swapping one for
        // the other. Without a HighlightIndicatorManager in the lookup, only the field is updated.
        if ((this.dropTarget == null) || (newDropTarget == null)) {
          if (this.dropTarget != null) {
            if (manager != null) {
              manager.removeFromSelection(this.dropTarget);
            }
          }

          if (newDropTarget != null) {
            if (manager != null) {
              manager.addToSelection(newDropTarget);
            }
          }
        } else {
          if (manager != null) {
            manager.removeFromSelection(this.dropTarget);
            manager.addToSelection(newDropTarget);
          }
        }
      }
      // The field is stored even when highlighting is disabled. Toggling highlighting during a
      // drag can therefore leave a stale highlight, or no highlight, on the current target.
      this.dropTarget = newDropTarget;
    }
  }

  /**
   * <p>
   * Returns which <code>IModelItem</code> should be considered the drop target.
   * </p>
   * The default implementation does nothing and returns <code>null</code>.
   *
   * @param draggedPosition The current position where the user is considering to drop the items.
   *                        This is the same value as {@link #getSnappedMousePosition()}.
   */
  @Nullable
  protected IModelItem getDropTarget(@Nonnull PointD draggedPosition) {
    return null;
  }

  /**
   * Calls the {@link #updateDropTarget(PointD)} method.
   * <p>
   * This method must not be called by applications directly.
   * </p>
   *
   * @see #updateDropTarget(PointD)
   * @see #getDropTarget(PointD)
   */
  @Override
  protected void onDraggedOver(DropTargetDragEvent evt) {
    super.onDraggedOver(evt);
    // The snapped position is already up to date here, because it is set in setDragLocation before
    // this point.
    updateDropTarget(getSnappedMousePosition());
  }

  /**
   * Performs a cleanup.
   * <p>
   * This method must not be called by applications directly.
   * </p>
   * <p>
   * The default implementation calls {@link #cleanUp()}.
   * </p>
   *
   * @see #cleanUp()
   * @see #cleanUpPreview()
   * @see #cleanUpSnapContext()
   * @see #cleanUpDropTarget()
   */
  @Override
  protected void onDragExited(DropTargetEvent evt) {
    super.onDragExited(evt);

    // cleanup after we left the canvas
    cleanUp();
  }

  /**
   * Performs the drop operation.
   * <p>
   * This method must not be called by applications directly.
   * </p>
   * <p>
   * This method calls {@link IDropCreationCallback#createItem(IInputModeContext, IGraph, Object, IModelItem, PointD)} on the {@link #getItemCreator() item creator object} if present and then the {@link #cleanUp()} method.
   * </p>
   *
   * @see #initializePreview(DropTargetDragEvent)
   * @see #initializeDropTarget(DropTargetDragEvent)
   * @see #onItemCreated(ItemEventArgs)
   * @see #cleanUp()
   */
  @Override
  protected void onDragDropped(DropTargetDropEvent evt) {
    super.onDragDropped(evt);

    // if there is a graph and an item creator is set
    IGraph graph = GraphExtensions.getGraph(getInputModeContext());
    // With no graph or no item creator, the drop still runs cleanUp but creates nothing and does
    // not move focus.
    if ((graph != null) && (getItemCreator() != null)) {
      // create the item
      T item = getItemCreator().createItem(
          createInputModeContext(),
          graph,
          getDraggedItem(),
          getDropTarget(),
          getSnappedMousePosition());
      // The creator may return null to create nothing; ItemCreated is fired only for a non-null
      // item.
      if (item != null) {
        // notify client code
        onItemCreated(new ItemEventArgs<T>(item));
      }

      // transfer focus to the canvas component (if available) on the event queue
      final CanvasComponent canvas = getCanvasComponent();
      if (canvas != null) {
        // Focus is requested later on the event queue rather than immediately, so the request is
        // made after the drop event has been handled.
        EventQueue.invokeLater(new ItemDropInputMode.FocusRequester(canvas));
      }
    }

    cleanUp();
  }

  private static final class FocusRequester implements Runnable {

    private final CanvasComponent canvas;

    FocusRequester(CanvasComponent canvas) {
      this.canvas = canvas;
    }

    @Override
    public void run() {
      this.canvas.requestFocusInWindow();
    }
  }

  /**
   * <p>
   * Creates a new <code>IInputModeContext</code> for this mode.
   * </p>
   * It is passed to the {@link #getItemCreator() item creator} when an item is dropped.
   */
  @Override
  IInputModeContext createInputModeContext() {
    return IInputModeContext.create(this, (ILookup) null);
  }

  /**
   * Called when an item has been created during the drop operation.
   * @param eventArgs event argument providing access to the created item
   * @see #getItemCreator()
   */
  protected void onItemCreated(@Nonnull ItemEventArgs<T> eventArgs) {
    if (this.itemCreatedDelegate != null) {
      this.itemCreatedDelegate.onEvent(this, eventArgs);
    }
  }

  /**
   * Callback when snap candidates are gathered.
   * <p>
   * This method may be overriden to implement a custom snapping behavior. The default implementation does nothing.
   * </p>
   *
   * @see SnapContext
   */
  protected void collectSnapResults(@Nonnull Object source, @Nonnull CollectSnapResultsEventArgs args) {
  }

  /**
   * Calls the {@link SnapContext#handleMove(PointD, boolean)} method on the active <code>SnapContext</code>
   * during the drag operation and updates the snapped mouse position to the
   * location returned from the snap context.
   *
   * @see #getSnappedMousePosition()
   */
  @Override
  protected void setDragLocation(@Nonnull PointD location) {
    SnapState state;
    if (activeSnapContext != null && isSnappingEnabled()) {
      // The raw location goes to the snap context, and the snapped result is what the preview,
      // drop target and created item use. For example, raw (103,48) could snap to (100,50).
      state = (activeSnapContext.handleMove(location, false));
    } else {
      // Without snapping, the snapped position equals the raw location.
      state = new SnapState(location, SnapTypes.NOT_SNAPPED);
    }

    // This must be set before calling super. Overrides reached through super, such as the DragOver
    // handling, read getSnappedMousePosition() and would otherwise see the previous position.
    setSnappedMousePosition(state.getLocation());

    super.setDragLocation(location);

    if (isPreviewEnabled() && getPreviewGraph() != null) {
      updatePreview(getPreviewGraph(), getSnappedMousePosition());
    }

    // update location in snapcontext
    if (activeSnapContext != null && isSnappingEnabled()) {
      // The snap context is told only after the preview has been updated, and is given the same
      // state that produced the snapped position.
      activeSnapContext.dragged(location, state);
    }
  }

  /**
   * Helper method that calls {@link #cleanUp()} method and calls the base method.
   * @see #cleanUp()
   */
  @Override
  protected void onConcurrencyControllerDeactivated() {
    // Cleanup runs before the base handling, so snap and preview state is released while the mode
    // is still set up.
    cleanUp();
    super.onConcurrencyControllerDeactivated();
  }

  /**
   * General cleanup of all state that is associated with the current dragging operation.
   * <p>
   * This calls the {@link #cleanUpPreview()}, {@link #cleanUpSnapContext()} and {@link #cleanUpDropTarget()} methods.
   * </p>
   *
   * @see #cleanUpPreview()
   * @see #cleanUpSnapContext()
   * @see #cleanUpDropTarget()
   */
  protected void cleanUp() {
    // The snap context finishes first, using the last snapped position, before the preview and
    // highlight are removed.
    cleanUpSnapContext();
    cleanUpPreview();
    cleanUpDropTarget();
  }

  /**
   * Clears the preview graph.
   */
  protected void cleanUpPreview() {
    if (previewManager != null) {
      // The preview graph is emptied and its canvas group removed. Nulling the manager makes
      // getPreviewGraph() return null, which turns updatePreview calls in setDragLocation into
      // no-ops.
      GraphExtensions.clear(previewManager.getGraph());
      if (previewGroup != null) {
        previewGroup.remove();
      }
      previewManager = null;
    }
  }

  /**
   * Calls the {@link SnapContext#dragFinished(PointD, boolean)} method on the <code>SnapContext</code> if there is
   * an active <code>SnapContext</code>.
   */
  protected void cleanUpSnapContext() {
    if (this.activeSnapContext != null) {
      activeSnapContext.removeCollectSnapResultsListener(createCollectSnapResultsDelegate(this, ItemDropInputMode.collectSnapResultsId));
      this.activeSnapContext.dragFinished(getSnappedMousePosition(), true);
      activeSnapContext = null;
    }
  }

  /**
   * Clears the drop target.
   */
  protected void cleanUpDropTarget() {
    // This goes through applyDropTarget, so any highlight on the old target is removed as well.
    setDropTarget(null);
  }

  static boolean hasDropAction(DropTargetEvent e) {
    if (e instanceof DropTargetDragEvent) {
      return ((DropTargetDragEvent) e).getDropAction() != 0;
    }
    if (e instanceof DropTargetDropEvent) {
      return ((DropTargetDropEvent) e).getDropAction() != 0;
    }

    // A drag or drop event reports an action only when its drop action is non-zero. A null event
    // counts as having one, and any other event type as not.
    return e == null;
  }
}
