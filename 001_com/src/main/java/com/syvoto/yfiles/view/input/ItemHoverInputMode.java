package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.Mouse2DEventArgs;

import java.awt.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This input mode keeps track of the item that is currently hovered by the mouse.
 * <p>
 * Which {@link GraphItemTypes graph item types} are reported can be configured via
 * {@link #setHoverItems(GraphItemTypes)}.
 * </p>
 * @see HoveredItemChangedEventArgs
 */
public class ItemHoverInputMode implements IInputMode {

  private IInputModeContext inputModeContext;

  private ConcurrencyController controller;

  private int priority;

  private boolean exclusive = true;

  private boolean enabled = true;

  /**
   * Returns the priority of this instance.
   * @see #setPriority(int)
   */
  @Override
  public final int getPriority() {
    return this.priority;
  }

  /**
   * Sets the priority of this instance.
   * @see #getPriority()
   */
  public final void setPriority(int value) {
    // The controller is notified only on a real change, so it can reorder modes.
    if (priority != value) {
      this.priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * Gets a value indicating whether this instance will occupy the input handling exclusively once it is enabled.
   * If this property is <code>true</code>, no other <code>IInputMode</code> can be enabled while this instance is
   * active.
   */
  public final boolean isExclusive() {
    return this.exclusive;
  }

  /**
   * Gets a value indicating whether this instance will occupy the input handling exclusively once it is enabled.
   * If this property is <code>true</code>, no other <code>IInputMode</code> can be enabled while this instance is
   * active.
   */
  public final void setExclusive(boolean value) {
    if (exclusive != value) {
      this.exclusive = value;
      if (getController() != null) {
        getController().setExclusive(exclusive);
      }
    }
  }

  /**
   * Specifies whether this {@link IInputMode} instance is enabled and is thus able to handle
   * certain mouse events. If the {@link IInputMode} is disabled this {@link IInputMode} does not handle any
   * input events and therefore can only be activated by programmatic invocation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return this.enabled;
  }

  /**
   * Specifies whether this {@link IInputMode} instance is enabled and is thus able to handle
   * certain mouse events. If the {@link IInputMode} is disabled this {@link IInputMode} does not handle any
   * input events and therefore can only be activated by programmatic invocation.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean value) {
    if (enabled != value) {
      this.enabled = value;
      if (this.controller != null){
        // A mode that is not installed keeps its controller disabled even when enabled is set to
        // true.
        this.controller.setEnabled(inputModeContext != null && value);
      }
    }
  }

  /**
   * Stops the underlying concurrency controller.
   * Subclasses may override this if necessary.
   * @return <code>false</code> if the controller holds the mutex. Otherwise <code>true</code>
   */
  @Override
  public boolean stop() {
    // While the controller holds the mutex the mode refuses to stop, and returns false without
    // calling onStopped.
    if (this.controller != null && this.controller.hasMutex()) {
      return false;
    }

    // possibly clean up state
    onStopped();
    return true;
  }

  /**
   * Cancels the current activity and disables then re-enables the underlying concurrency controller.
   * Subclasses may override this if necessary.
   */
  @Override
  public void cancel() {
    // Disabling and then re-enabling the controller resets it. If the controller is disabled,
    // onCanceled is skipped, but the hover item is still cleared.
    if (this.getController().isEnabled()) {
      this.getController().setEnabled(false);
      this.getController().setEnabled(true);

      // possibly clean up state
      onCanceled();
    }

    setCurrentHoverItem(null);
  }

  /**
   * Returns the <code>IInputModeContext</code> that is assigned to this instance.
   * @see #install(IInputModeContext, ConcurrencyController)
   */
  @Override
  public final IInputModeContext getInputModeContext() {
    return this.inputModeContext;
  }

  /**
   * Returns the currently active canvas.
   */
  @Nullable
  final CanvasComponent getCanvas() {
    return this.inputModeContext != null ? this.inputModeContext.getCanvasComponent() : null;
  }

  static final MethodId activeChangedId = MethodId.create("com.syvoto.yfiles.view.input.ItemHoverInputMode#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  static IEventListener.Delegate<IEventArgs> createActiveChangedDelegate(ItemHoverInputMode owner, MethodId id) {
    class ActiveChangedHandler implements IEventListener<IEventArgs> {
      @Override
      public void onEvent(Object sender, IEventArgs arg) {
        try {
          if (id == activeChangedId) {
            owner.onActiveChanged(sender, arg);
            return;
          }
        } catch (IllegalArgumentException exception) {
          throw exception;
        }
        throw new IllegalArgumentException();
      }
    }
    return new IEventListener.Delegate<IEventArgs>(owner, id, new ActiveChangedHandler());
  }

  /**
   * Returns the <code>ConcurrencyController</code> instance that controls concurrency between multiple
   * <code>IInputMode</code>s during event processing.
   */
  @Nullable
  protected final ConcurrencyController getController() {
    return this.controller;
  }

  private final void setController(@Nullable ConcurrencyController value) {
    if (controller != value) {
      if (this.controller != null) {
        this.controller.setEnabled(false);
        // The delegate is rebuilt with the same owner and id, so removal relies on delegates being
        // equal by owner and id.
        this.controller.removeActiveChangedListener(createActiveChangedDelegate(this, activeChangedId));
      }
      this.controller = value;
      if (this.controller != null) {
        this.controller.addActiveChangedListener(createActiveChangedDelegate(this, activeChangedId));
        this.controller.setExclusive(isExclusive());
        // A newly assigned controller takes on this mode's current exclusive and enabled settings.
        this.controller.setEnabled(isEnabled());
      }
    }
  }

  private void onActiveChanged(Object source, IEventArgs e) {
    // The controller is assumed non-null here, because the listener is attached only while a
    // controller is set.
    if (controller.isActive()) {
      onConcurrencyControllerActivated();
    } else {
      onConcurrencyControllerDeactivated();
    }
  }

  protected void onConcurrencyControllerActivated() {
  }

  protected void onConcurrencyControllerDeactivated() {
    if ((this.controller != null) && this.controller.hasMutex()) {
      this.controller.releaseMutex();
    }
    // The hover cursor is dropped when the mode deactivates.
    this.getController().setPreferredCursor(null);
  }


  protected void onStopped() {
  }


  protected void onCanceled() {
  }

  /**
   * Adds a listener to the HoveredItemChanged event which is fired whenever the current
   * {@link #getCurrentHoverItem() hover item} has changed.
   * @see #onHoveredItemChanged(HoveredItemChangedEventArgs)
   */
  public final void addHoveredItemChangedListener(IEventListener<HoveredItemChangedEventArgs> value) {
    this.hoveredItemChangedDelegate = AbstractDelegate.combine(this.hoveredItemChangedDelegate, IEventListener.Delegate.create((value)));
  }

  /**
   * Removes a listener previously added via {@link #addHoveredItemChangedListener(IEventListener)} from the
   * HoveredItemChanged event which is fired whenever the current
   * {@link #getCurrentHoverItem() hover item} has changed.
   * @see #addHoveredItemChangedListener(IEventListener)
   */
  public final void removeHoveredItemChangedListener(IEventListener<HoveredItemChangedEventArgs> value) {
    this.hoveredItemChangedDelegate = AbstractDelegate.remove(this.hoveredItemChangedDelegate, IEventListener.Delegate.create((value)));
  }

  private IEventListener.Delegate<HoveredItemChangedEventArgs> hoveredItemChangedDelegate;

  private GraphItemTypes hoverItems = GraphItemTypes.NONE;

  private Cursor hoverCursor;

  private PointD lastMousePosition = PointD.ORIGIN;

  private boolean invalidItemsDiscardingEnabled;

  private IModelItem currentHoverItem;

  /**
   * Initializes a new <code>ItemHoverInputMode</code> instance.
   */
  public ItemHoverInputMode() {
    // Both settings are applied through their setters, so the actual defaults are discarding
    // enabled and all item types, overriding the field initializers.
    setInvalidItemsDiscardingEnabled(true);
    setHoverItems(GraphItemTypes.ALL);
  }

  /**
   * Gets the item that is currently hit by the mouse.
   */
  @Nullable
  public final IModelItem getCurrentHoverItem() {
    return this.currentHoverItem;
  }

  /**
   * Configures which type of items should be reported as {@link #getCurrentHoverItem() hover items}.
   * By default all item types are reported.
   */
  @Nonnull
  public final GraphItemTypes getHoverItems() {
    return this.hoverItems;
  }

  /**
   * Configures which type of items should be reported as {@link #getCurrentHoverItem() hover items}.
   * By default all item types are reported.
   */
  public final void setHoverItems(@Nonnull GraphItemTypes value) {
    this.hoverItems = value;
  }

  /**
   * Installs the <code>ItemHoverInputMode</code> by registering the listeners necessary for processing.
   */
  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    this.currentHoverItem = null;
    // One handler serves move, drag and exit events, so leaving the canvas also updates the hover
    // at the exit location.
    getCanvas().addMouse2DMovedListener(createMouseDelegate(this, ItemHoverInputMode.mouseMoveId));
    getCanvas().addMouse2DDraggedListener(createMouseDelegate(this, ItemHoverInputMode.mouseMoveId));
    getCanvas().addMouse2DExitedListener(createMouseDelegate(this, ItemHoverInputMode.mouseMoveId));
    setController(controller);
  }

  static final MethodId mouseMoveId = MethodId.create("com.syvoto.yfiles.view.input.ItemHoverInputMode#OnMouseMove(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");

  static IEventListener.Delegate<Mouse2DEventArgs> createMouseDelegate(ItemHoverInputMode owner, MethodId id) {
    class MouseMoveHandler implements IEventListener<Mouse2DEventArgs> {
      @Override
      public void onEvent(Object sender, Mouse2DEventArgs arg) {
        try {
          if (id == mouseMoveId) {
            owner.onMouseMove(sender, arg);
            return;
          }
        } catch (IllegalArgumentException exception) {
          throw exception;
        }
        throw new IllegalArgumentException();
      }
    }
    return new IEventListener.Delegate<Mouse2DEventArgs>(owner, id, new MouseMoveHandler());
  }

  /**
   * Uninstalls this <code>ItemHoverInputMode</code> by removing listeners previously registered in the
   * {@link #install(IInputModeContext, ConcurrencyController)} method.
   * Default implementation will remove any listener from mouse events on the {@link #getCanvas() current
   * canvas}, reset the {@link #getCurrentHoverItem() current hover item} and reset the {@link #getController() controller}
   * and {@link #getInputModeContext() input mode context}.
   */
  @Override
  public void uninstall(IInputModeContext context) {
    getCanvas().removeMouse2DMovedListener(createMouseDelegate(this, ItemHoverInputMode.mouseMoveId));
    getCanvas().removeMouse2DDraggedListener(createMouseDelegate(this, ItemHoverInputMode.mouseMoveId));
    getCanvas().removeMouse2DExitedListener(createMouseDelegate(this, ItemHoverInputMode.mouseMoveId));
    setCurrentHoverItem(null);
    setController(null);
    this.inputModeContext = null;
  }

  /**
   * Callback that delegates to the {@link IHitTester} obtained from the lookup of the
   * {@link #getInputModeContext() InputModeContext}.  You may override this method to supply your own
   * hit testing.
   */
  @Nonnull
  protected Iterable<IModelItem> getHitItemsAt(@Nonnull PointD location) {
    // The hit test gets a child context of this mode with an empty lookup.
    IInputModeContext context = IInputModeContext.create(this, getInputModeContext(), ILookup.EMPTY);
    IHitTester hitTestable = getInputModeContext().lookup(IHitTester.class);
    return (hitTestable == null) ? IEnumerable.EMPTY : hitTestable.enumerateHits(context, location);
  }

  /**
   * Internal method that is called on mouse move events.
   */
  private void onMouseMove(Object sender, Mouse2DEventArgs eventArgs) {
    if (controller == null) {
      return; // not installed
    }
    // While inactive, or with hover items set to NONE, only the position is recorded; a later
    // updateHover() can still use it.
    if (getController().isActive() && !GraphItemTypes.NONE.equals(getHoverItems())) {
      updateHover(lastMousePosition = eventArgs.getLocation());
    } else {
      lastMousePosition = eventArgs.getLocation();
    }
  }

  /**
   * Looks up the hover item at the last known mouse position immediately.
   */
  public final void updateHover() {
    updateHover((PointD) null);
  }

  /**
   * Looks up the hover item at the given location immediately.
   * @param location specifies the world coordinate to check for hover items; if <code>null</code>, the last
   *                 known mouse position is used
   */
  public final void updateHover(@Nullable PointD location) {
    PointD canvasLocation = (location == null) ? lastMousePosition : location;
    IEnumerator<IModelItem> items = CollectionExtensions.getEnumerator(getHitItemsAt(canvasLocation));

    IModelItem hoverItem = null;
    // Hits are examined in the order the hit tester returns them, and the first valid item wins.
    // With discarding enabled, an invalid item that comes first hides any valid items behind it,
    // so the result is null.
    while (items.moveNext() && hoverItem == null) {
      IModelItem item = items.current();
      if (isValidHoverItem(item)) {
        hoverItem = item;

      } else if (isInvalidItemsDiscardingEnabled()) {
        break;
      }
    }
    setCurrentHoverItem(hoverItem);
  }

  private void setCurrentHoverItem(@Nullable IModelItem item) {
    if (item != this.currentHoverItem) {
      // The cursor is updated before listeners run. The event carries the new and old items, and
      // the field is assigned before listeners are notified, so they see the new item.
      IModelItem oldItem = this.currentHoverItem;
      this.currentHoverItem = item;
      getController().setPreferredCursor(item != null ? getHoverCursor() : null);
      onHoveredItemChanged(new HoveredItemChangedEventArgs(item, oldItem));
    }
  }

  /**
   * Gets the cursor that is used to indicate that the mouse is hovering above an item.
   */
  @Nullable
  public final Cursor getHoverCursor() {
    return this.hoverCursor;
  }

  /**
   * Sets the cursor that is used to indicate that the mouse is hovering above an item.
   */
  public final void setHoverCursor(@Nullable Cursor value) {
    this.hoverCursor = value;
  }

  /**
   * Determines whether the search for a hover item stops at the first hit item
   * that is not a valid hover item.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isInvalidItemsDiscardingEnabled() {
    return this.invalidItemsDiscardingEnabled;
  }

  /**
   * Determines whether the search for a hover item stops at the first hit item
   * that is not a valid hover item.
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setInvalidItemsDiscardingEnabled(boolean value) {
    this.invalidItemsDiscardingEnabled = value;
  }

  /**
   * Returns whether or not the given item is a valid hover item that should be reported via
   * {@link #getCurrentHoverItem() current hover item}.
   * <p>
   * This default implementation just checks the given item's type against the configuration that
   * was set previously via {@link #setHoverItems(GraphItemTypes)}.
   * </p>
   * <p>
   * Users may override this method to extend the default implementation or replace this completely.
   * </p>
   */
  protected boolean isValidHoverItem(@Nonnull IModelItem item) {
    return getHoverItems().is(item);
  }

  /**
   * Called when the hovered item has changed.
   */
  protected void onHoveredItemChanged(@Nonnull HoveredItemChangedEventArgs eventArgs) {
    if (hoveredItemChangedDelegate != null) {
      hoveredItemChangedDelegate.onEvent(this, eventArgs);
    }
  }
}
