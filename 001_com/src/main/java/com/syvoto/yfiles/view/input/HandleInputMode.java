package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.ObservableCollection;
import com.syvoto.yfiles.utils.SA;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.CanvasResources;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.ICanvasObjectDescriptor;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.IVisualTemplate;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.ResourceKey;
import com.syvoto.yfiles.view.VisualGroup;

import java.awt.Cursor;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that draws the {@link #getHandles() handles} and enables the user to drag them.
 * <p>
 * During {@link #install(IInputModeContext, ConcurrencyController)} a canvas object that draws the handles is added
 * to the input mode group of the canvas. While hovering the mode looks up the handle at the mouse position and sets
 * its cursor as preferred cursor. If the user presses the handle, the handle can be dragged.
 * </p>
 * <p>
 * The visual templates of the handles are looked up as client properties of the canvas using the
 * <code>HANDLE_DRAWING_*</code> resource keys.
 * </p>
 * <p>
 * {@link HandleInputMode#beginDragging(IHandle)} allows for starting or continuing a drag operation on a given
 * handle instead of relying solely on the automatic lookup.
 * </p>
 * <p>
 *   <b>Snapping</b>
 * </p>
 * <p>
 * To enable snapping in the <code>HandleInputMode</code>, you need to set a {@link SnapContext} to it:
 * <pre>{@code
 * var handleInputMode = new HandleInputMode();
 * handleInputMode.setSnapContext(new SnapContext());
 * }</pre>
 * </p>
 * <p>
 * If no <code>SnapContext</code> is set, the mode falls back to the one found in the lookup of the input mode context.
 * </p>
 * <p>
 * Snapping can be suspended and resumed during a drag using
 * {@link HandleInputMode#getDisableSnappingRecognizer()}
 * and {@link HandleInputMode#getEnableSnappingRecognizer()}.
 * </p>
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class HandleInputMode implements IInputMode, qB {

  private final StateMachineInputModeHelper stateMachine;

  final StateMachineInputModeHelper getStateMachine() {
    return this.stateMachine;
  }

  /**
   * Gets the priority of the current mode.
   */
  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * Sets the priority of the current mode and notifies the controller, if any.
   */
  public final void setPriority(int value) {
    // The controller is notified only on a real change and only when the mode is installed.
    if (priority != value) {
      this.priority = value;
      if(getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }
  private int priority;

  /**
   * Gets whether the current mode should exclusively or cooperatively share access to the UI.
   */
  public final boolean isExclusive() {
    return this.exclusive;
  }

  /**
   * Sets whether the current mode should exclusively or cooperatively share access to the UI.
   *
   */
  public final void setExclusive(boolean value) {
    // The state machine keeps its own copy of the flag, so it must be updated here.
    if (this.exclusive != value) {
      this.exclusive = value;
      stateMachine.setExclusive(this.exclusive);
    }
  }

  private boolean exclusive = true;

  /**
   * Stops a running gesture or does basically nothing, if no gesture is running.
   *
   * @return whether the mode has been active at the time this has been called.
   */
  @Override
  public boolean stop() {
    if (stateMachine.stopIfInitialState()){
      onStopped();
      return true;
    }
     else {
      return false;
    }
  }

  /**
   * Called after the machine has been stopped.
   */
  protected void onStopped() {
  }

  /**
   * Cancels a running gesture.
   */
  @Override
  public void cancel() {
    stateMachine.cancel();
  }

  /*
   * Called after the machine has been canceled.
   */
  protected void onCanceled() {
  }

  /**
   * Returns whether this mode should currently be active or not.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return stateMachine.isEnabled();
  }

  /**
   * Sets whether this mode should currently be active or not.
   * Disabled modes show no handles.
   *
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled(boolean value) {
    // Disabling also hides the drawn handles, and a later install applies the same visibility.
    stateMachine.setEnabled(value);
    if(inputModeObject != null) {
      inputModeObject.setVisible(value);
    }
  }

  private ICanvasObject inputModeObject;

  /**
   * Gets the controller that manages concurrency data that is required for the input mode.
   */
  @Nullable
  protected final ConcurrencyController getController(){
    return stateMachine.getConcurrencyController();
  }

  /**
   * The input mode context after {@link HandleInputMode#install(IInputModeContext, ConcurrencyController)}
   * was called or <code>null</code> otherwise.
   */
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  private IInputModeContext inputModeContext;

  /**
   * Gets the current canvas component, if this mode is already installed and the input mode context associated.
   */
  @Nullable
  final CanvasComponent getCanvasComponent() {
    return inputModeContext.getCanvasComponent();
  }


  private InputModeEventArgs cachedEventArgs;

  /**
   * This framework method creates the InputModeEventArgs that is passed to all the input mode event
   * handlers registered on this instance.
   * Subclasses that send more specific events can override this method to return
   * their own EventArgs implementation.
   */
  @Nonnull
  protected InputModeEventArgs createInputModeEventArgs() {
    // re-use the same event argument instance for all events
    return cachedEventArgs != null
               ? cachedEventArgs
               : (cachedEventArgs = new InputModeEventArgs(InputModeContextHelper.createContext(this)));
  }

  /**
   * Called back when this mode has obtained a non-exclusive right from a parallel running exclusive mode.
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * Called back when this mode has lost a non-exclusive right from a parallel running exclusive mode.
   */
  protected void onConcurrencyControllerDeactivated() {
    // Leaving the active state clears any handle cursor this mode requested.
    getController().setPreferredCursor(null);
  }

  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isUsingViewCoordinatesEnabled() {
    return usingViewCoordinates;
  }

  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setUsingViewCoordinatesEnabled(boolean value) {
    // Switching coordinate spaces changes both the transform and the handle positions, so the
    // handles are repainted.
    if (usingViewCoordinates != value) {
      usingViewCoordinates = value;
      invalidate();
    }
  }

  private boolean usingViewCoordinates = false;

  /**
   * Creates a new instance of HandleInputMode.
   */
  public HandleInputMode() {
    // Default gestures: a left press starts a drag, left drags move it and a left release ends it.
    // Escape or losing mouse capture cancels the drag. The shortcut key suspends snapping while
    // held, and releasing it resumes snapping.
    setReleasedRecognizer(IEventRecognizer.MOUSE_LEFT_RELEASED);
    setCancelRecognizer(
        EventRecognizers.or(IEventRecognizer.ESCAPE_PRESSED
        							, IEventRecognizer.MOUSE_LOST_CAPTURE_DURING_DRAG));
    setDraggedRecognizer(IEventRecognizer.MOUSE_LEFT_DRAGGED);
    setPressedRecognizer(IEventRecognizer.MOUSE_LEFT_PRESSED);
    setEnableSnappingRecognizer(IEventRecognizer.SHORTCUT_UP);
    setDisableSnappingRecognizer(IEventRecognizer.SHORTCUT_DOWN);


    // The handle collection is set before the state machine exists. invalidate tolerates the
    // missing canvas object and context at this point.
    setHandles(new ObservableCollection<IHandle>());
    
    StateMachineInputModeHelper statemachine = new StateMachineInputModeHelper();
    statemachine.setExclusive(isExclusive());
    this.stateMachine = statemachine;
  }

  /**
   * Gets the recognizer that disables snapping during the current drag.
   * @see HandleInputMode#setDisableSnappingRecognizer(IEventRecognizer)
   */
  @Nonnull
  public final IEventRecognizer getDisableSnappingRecognizer() {
    return disableSnappingRecognizer;
  }

  /**
   * Sets a new recognizer to disable snapping during the current drag.
   * @see HandleInputMode#setEnableSnappingRecognizer(IEventRecognizer)
   */
  public final void setDisableSnappingRecognizer(@Nonnull IEventRecognizer value) {
    disableSnappingRecognizer = value;
  }

  private boolean isDisableSnappingRecognized(Object sender, IEventArgs e) {
    return getDisableSnappingRecognizer().isRecognized(sender, e);
  }

  private IEventRecognizer disableSnappingRecognizer;

  /**
   * Gets the recognizer that enables snapping again during the current drag.
    * @see HandleInputMode#setEnableSnappingRecognizer(IEventRecognizer)
   */
  @Nonnull
  public final IEventRecognizer getEnableSnappingRecognizer() {
    return enableSnappingRecognizer;
  }

  /**
   * Sets a new recognizer to enable snapping during the current drag.
   * @see HandleInputMode#setDisableSnappingRecognizer(IEventRecognizer)
   */
  public final void setEnableSnappingRecognizer(@Nonnull IEventRecognizer value) {
    enableSnappingRecognizer = value;
  }

  private boolean isEnableSnappingRecognized(Object sender, IEventArgs e) {
    return getEnableSnappingRecognizer().isRecognized(sender, e);
  }

  private IEventRecognizer enableSnappingRecognizer;

  /**
   * Removing the dragged handle invalidates the running drag. The initializingDrag guard keeps
   * this from canceling while beginDrag is setting that same drag up.
   */
  private void onHandleRemoved(Object sender, ItemEventArgs<IHandle> e) {
    if (e.getItem() == this.draggedHandle && this.draggedHandle != null && !initializingDrag) {
      //invalidates the current operation
      cancel();
    }
    invalidate();
  }

  private void onHandleAdded(Object sender, ItemEventArgs<IHandle> e) {
    invalidate();
  }

  /**
   * Tries to mark the drawing visuals of the handles as dirty, thus enforcing a repaint.
   */
  protected final void invalidate() {
    if (inputModeObject != null) {
      inputModeObject.setDirty(true);
    }
    if (inputModeContext != null) {
      inputModeContext.getCanvasComponent().repaint();
    }
  }

  /**
   * Gets the recognizer that is used to determine whether a button was initially pressed.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  /**
   * Sets the recognizer that is used to determine whether a button was initially pressed.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setPressedRecognizer(@Nonnull IEventRecognizer value) {
    pressedRecognizer = value;
  }

  private boolean isPressRecognized(Object sender, IEventArgs e) {
    return getPressedRecognizer().isRecognized(sender, e);
  }

  private IEventRecognizer pressedRecognizer;

  /**
   * Gets the recognizer used to determine whether the mouse is currently dragged.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEventRecognizer getDraggedRecognizer() {
    return draggedRecognizer;
  }

  /**
   * Sets the recognizer used to determine whether the mouse is currently dragged.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setDraggedRecognizer(@Nonnull IEventRecognizer value) {
    draggedRecognizer = value;
  }

  private boolean isDragRecognized(Object sender, IEventArgs e) {
    return getDraggedRecognizer().isRecognized(sender, e);
  }

  private IEventRecognizer draggedRecognizer;

  /**
   * Gets the recognizer used to abort the current gesture.
   * <p>
   * Initially, this recognizer returns true if the user presses Esc or the mouse capture is lost during dragging.
   * </p>
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEventRecognizer getCancelRecognizer() {
    return cancelRecognizer;
  }

  /**
   * Sets the recognizer used to abort the current gesture.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setCancelRecognizer(@Nonnull IEventRecognizer value) {
    cancelRecognizer = value;
  }

  private boolean isCancelRecognized(Object sender, IEventArgs e) {
    return getCancelRecognizer().isRecognized(sender, e);
  }

  private IEventRecognizer cancelRecognizer;

  /**
   * Gets the recognizer used to determine whether a button was released.
   * <p>
   * It returns true if the left mouse button was released, by default.
   * </p>
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final IEventRecognizer getReleasedRecognizer() {
    return releasedRecognizer;
  }

  /**
   * Sets the recognizer used to determine whether a button was released.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final void setReleasedRecognizer(@Nonnull IEventRecognizer value) {
    releasedRecognizer = value;
  }

  private boolean isReleaseRecognized(Object sender, IEventArgs e) {
    return getReleasedRecognizer().isRecognized(sender, e);
  }

  private IEventRecognizer releasedRecognizer;

  /**
   * The listener delegates are keyed by mode and method id. Removing one by a freshly created
   * delegate relies on delegates with the same mode and id matching the one that was registered.
   */
  static final MethodId itemAddedMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#handles_ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.IHandle>");
  static final MethodId itemRemovedMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#handles_ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.IHandle>");
  static IEventListener.Delegate<ItemEventArgs<IHandle>> createHandleListener(final HandleInputMode mode, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<IHandle>>(mode, methodId,
        new IEventListener<ItemEventArgs<IHandle>>() {
          @Override
          public void onEvent(Object sender, ItemEventArgs<IHandle> e) {
            // The method ids are static singletons, so an identity comparison is enough to
            // dispatch. An unknown id fails immediately.
            if (methodId == itemRemovedMethodId) { mode.onHandleRemoved(sender, e); return; }
            if (methodId == itemAddedMethodId) { mode.onHandleAdded(sender, e); return; }
            throw new IllegalArgumentException();
          }
        });
  }

  /**
   * Gets the observable collection of handles which is used to draw the handles in the {@link CanvasComponent}.
   *
   * @see IHandle
   * @see HandleInputMode#addHandle(IHandle)
   * @see HandleInputMode#removeHandle(IHandle)
   */
  @Nonnull
  public final IObservableCollection<IHandle> getHandles() {
    return handles;
  }

  /**
   * Sets the collection that provides the handles to be rendered.
   * @see HandleInputMode#getHandles()
   */
  public final void setHandles(@Nonnull IObservableCollection<IHandle> value) {
    // Listeners are detached from the old collection before the swap and attached to the new one
    // after it. The canvas object is pointed at the new collection, so it draws the current
    // handles.
    if (handles != value) {
      if (handles != null) {
        handles.removeItemAddedListener(createHandleListener(this, itemAddedMethodId));
        handles.removeItemRemovedListener(createHandleListener(this, itemRemovedMethodId));
      }
      handles = value;
      if (inputModeObject != null) {
        inputModeObject.setUserObject(handles);
        invalidate();
      }
      if (handles != null) {
        handles.addItemAddedListener(createHandleListener(this, itemAddedMethodId));
        handles.addItemRemovedListener(createHandleListener(this, itemRemovedMethodId));
      }
    }
  }

  private IObservableCollection<IHandle> handles;
  private IHandle hoveredHandle;

  private int handleSize;

  /**
   * Sets the size of the handles, in view units; a handle is hit anywhere within it.
   * The default is 0: only the canvas hit test radius counts.
   */
  public final void ē(int value) {
    if (handleSize != value) {
      handleSize = value;
      invalidate();
    }
  }

  /**
   * The obfuscated form of {@link #setUsingViewCoordinatesEnabled(boolean)}.
   */
  public final void ı(boolean value) {
    setUsingViewCoordinatesEnabled(value);
  }

  private SA<eB> obfuscatedHandles;
  private final IdentityHashMap<eB, IHandle> obfuscatedHandleAdapters = new IdentityHashMap<>();

  /**
   * Gets the handles in their obfuscated form ({@link eB}): each one added here is added to
   * {@link #getHandles()} as an {@link IHandle}, and removed from there when it is removed here.
   */
  @Nonnull
  public final SA<eB> Х() {
    if (obfuscatedHandles == null) {
      obfuscatedHandles = new SA<eB>();
      obfuscatedHandles.ĉ((source, args) -> {
        IHandle handle = new ObfuscatedHandle(args.ć());
        obfuscatedHandleAdapters.put(args.ć(), handle);
        addHandle(handle);
      });
      obfuscatedHandles.ć((source, args) -> {
        IHandle handle = obfuscatedHandleAdapters.remove(args.ć());
        if (handle != null) {
          removeHandle(handle);
        }
      });
    }
    return obfuscatedHandles;
  }

  /**
   * An {@link IHandle} that forwards to a handle of the obfuscated form {@link eB}.
   */
  private static final class ObfuscatedHandle implements IHandle {
    private final eB handle;

    ObfuscatedHandle(@Nonnull eB handle) {
      this.handle = handle;
    }

    @Override
    @Nonnull
    public HandleTypes getType() {
      return HandleTypes.fromOrdinal(handle.ڇ().ordinal());
    }

    @Override
    @Nullable
    public Cursor getCursor() {
      return handle.چ();
    }

    @Override
    public void handleClick(@Nonnull ClickEventArgs args) {
      // The readable click carries no modifiers or buttons: a single click without modifiers.
      DA clickArgs = new DA(args.getContext(), args.getLocation(), com.syvoto.yfiles.view.Y.ŉ, null, 1);
      handle.ā(clickArgs);
      if (clickArgs.į()) {
        args.setHandled(true);
      }
    }

    @Override
    @Nonnull
    public IPoint getLocation() {
      final com.syvoto.yfiles.geometry.V location = handle.م();
      if (location instanceof IPoint) {
        return (IPoint) location;
      }
      // Read on every call, so the point follows the handle.
      return new IPoint() {
        @Override
        public double getX() {
          return location.ڊ();
        }

        @Override
        public double getY() {
          return location.ڈ();
        }
      };
    }

    @Override
    public void initializeDrag(@Nonnull IInputModeContext context) {
      handle.ā(context);
    }

    @Override
    public void handleMove(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
      handle.Ă(context, originalLocation, newLocation);
    }

    @Override
    public void cancelDrag(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation) {
      handle.Ć(context, originalLocation);
    }

    @Override
    public void dragFinished(@Nonnull IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation) {
      handle.ā(context, originalLocation, newLocation);
    }
  }

  @Override
  public int Ă() {
    return getPriority();
  }

  @Override
  public boolean Ą() {
    return stop();
  }

  @Override
  public void ă() {
    cancel();
  }

  @Override
  public l ā() {
    return getInputModeContext();
  }

  /**
   * Installs the mode; a controller that is no {@link ConcurrencyController} is replaced by a
   * controller of this mode's own.
   */
  @Override
  public void ā(l context, SB controller) {
    install(IInputModeContext.ā(context),
        controller instanceof ConcurrencyController ? (ConcurrencyController) controller : new ConcurrencyController());
  }

  @Override
  public void ā(l context) {
    uninstall(IInputModeContext.ā(context));
  }

  private boolean initializingDrag = false;

  // the location of the handle when the drag started
  private PointD handleStartLocation = new PointD();
  static final MethodId armMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#Arm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
  static final MethodId disarmMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#Disarm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
  static final MethodId deactivateMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isHoveringMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#IsHovering(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId activateMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId beginDragMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId mutexLostMethodId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId cancelDragMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidDragMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId onDragMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidReleaseMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isValidCancelMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isValidDisableSnappingMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#IsValidDisableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId disableSnappingMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#OnDisableSnapping(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId endDragAndContinueMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#EndDragAndContinue(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidEnableSnappingMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#IsValidEnableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId reenableSnappingMethodId = MethodId.create("com.syvoto.yfiles.view.input.HandleInputMode#OnReenableSnapping(com.syvoto.yfiles.view.input.Transition)");
  static IStateEnteredHandler.Delegate createStateEnteredHandler(final HandleInputMode mode, final MethodId methodId) {
    return new IStateEnteredHandler.Delegate(mode, methodId,
        new IStateEnteredHandler() {
          @Override
          public void onStateEntered(State sourceState, State targetState) {
            if (methodId == disarmMethodId) { mode.onDisarmed(sourceState, targetState); return; }
            if (methodId == armMethodId) { mode.onArmed(sourceState, targetState); return; }
            throw new IllegalArgumentException();
          }
        });
  }
  static ITransitionDoneHandler.Delegate createTransitionDoneHandler(final HandleInputMode mode, final MethodId methodId) {
    return new ITransitionDoneHandler.Delegate(mode, methodId,
        new ITransitionDoneHandler() {
          @Override
          public void onTransitionDone(TransitionNode transition) {
            if (methodId == reenableSnappingMethodId) { mode.resumeSnapping(transition); return; }
            if (methodId == endDragAndContinueMethodId) { mode.endDragAndContinue(transition); return; }
            if (methodId == disableSnappingMethodId) { mode.suspendSnapping(transition); return; }
            if (methodId == onDragMethodId) { mode.continueDrag(transition); return; }
            if (methodId == cancelDragMethodId) { mode.cancelDrag(transition); return; }
            if (methodId == beginDragMethodId) { mode.beginDrag(transition); return; }
            if (methodId == activateMethodId) { mode.activate(transition); return; }
            if (methodId == deactivateMethodId) { mode.deactivate(transition); return; }
            throw new IllegalArgumentException();
          }
        });
  }
  static IEventRecognizer createRecognizer(final HandleInputMode mode, final MethodId methodId) {
    return new IEventRecognizer() {
          @Override
          public boolean isRecognized(Object sender, IEventArgs eventArgs) {
            if (methodId == isValidEnableSnappingMethodId) { return mode.isEnableSnappingRecognized(sender, eventArgs); }
            if (methodId == isValidDisableSnappingMethodId) { return mode.isDisableSnappingRecognized(sender, eventArgs); }
            if (methodId == isValidCancelMethodId) { return mode.isCancelRecognized(sender, eventArgs); }
            if (methodId == isValidReleaseMethodId) { return mode.isReleaseRecognized(sender, eventArgs); }
            if (methodId == isValidDragMethodId) { return mode.isDragRecognized(sender, eventArgs); }
            if (methodId == isHoveringMethodId) { return mode.isHovering(sender, eventArgs); }
            throw new IllegalArgumentException();
          }
    };
  }
  static IEventRecognizer createMutexRecognizer(final StateMachineInputModeHelper stateMachine, final MethodId methodId) {
    return new IEventRecognizer() {
          @Override
          public boolean isRecognized(Object sender, IEventArgs eventArgs) {
            if (methodId == mutexLostMethodId) { return stateMachine.isMutexLostEvent(sender, eventArgs); }
            throw new IllegalArgumentException();
          }
    };
  }

  private final ItemCollectionWrapper affectedItems = new ItemCollectionWrapper(new HashSet<IModelItem>());
  private State hoverState;
  private State dragState;
  private State draggingState;
  private PointD dragStartPoint = new PointD();
  /**
   * Builds the state graph once per instance. The start state is idle, hoverState means a handle
   * is under the mouse, and draggingState means pressed but not yet moved. dragState is moving
   * with snapping, snappingState is moving with snapping suspended, and endingState is a transient
   * state after release. Every cancel or interrupt path runs cancelDrag, and every release after
   * movement runs endDragAndContinue.
   */
  private void initStateMachine() {
    StateMachine initializer = stateMachine.getRootState();

    // Entering the hover state arms the hovered handle (sets its cursor). Re-entering the start
    // state disarms it (clears the cursor).
    hoverState = initializer.createState(createStateEnteredHandler(this, armMethodId));
    initializer.getStartState().addEnteredHandler(createStateEnteredHandler(this, disarmMethodId));

    dragState = initializer.createState();
    State snappingState = initializer.createState();
    draggingState = initializer.createState();
    State endingState = initializer.createState();

    // While idle, deactivation and activation are handled as self transitions. Activation moves
    // straight to hover when a handle is already under the mouse.
    initializer.addTransition(initializer.getStartState(), initializer.getStartState(), stateMachine.getDeactivatedRecognizer(), createTransitionDoneHandler(this, deactivateMethodId));
    initializer.addTransition(initializer.getStartState(), hoverState, EventRecognizers.and(stateMachine.getActivatedRecognizer(), createRecognizer(this, isHoveringMethodId)), createTransitionDoneHandler(this, activateMethodId));
    initializer.addTransition(initializer.getStartState(), initializer.getStartState() , stateMachine.getActivatedRecognizer() , createTransitionDoneHandler(this, activateMethodId));
    // A plain hover test without an activation event also leaves the idle state.
    initializer.addTransition(initializer.getStartState(), hoverState, createRecognizer(this, isHoveringMethodId) );
    // A press only starts a drag when a handle is hit at that moment. isHovering also refreshes
    // hoveredHandle, which beginDrag then takes over.
    initializer.addTransition(hoverState, draggingState, new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs eventArgs) {
        return HandleInputMode.this.isPressRecognized(sender, eventArgs) && HandleInputMode.this.isHovering(sender, eventArgs);
      }
    }, createTransitionDoneHandler(this, beginDragMethodId));
    // Moving from handle to handle keeps the hover state. The hit test updates hoveredHandle and
    // the cursor as a side effect.
    initializer.addTransition(hoverState, hoverState, createRecognizer(this, isHoveringMethodId));
    // Losing the mutex while hovering leaves the hover state unchanged, so this event does not
    // fall through to the catch-all exit below.
    initializer.addTransition(hoverState, hoverState, createMutexRecognizer(stateMachine, mutexLostMethodId));
    // any other event leaves the hover state
    initializer.addTransition(hoverState, initializer.getStartState() , IEventRecognizer.ALWAYS);

    initializer.addTransition(draggingState, initializer.getStartState() , stateMachine.getCancelRecognizer() , createTransitionDoneHandler(this, cancelDragMethodId));
    initializer.addTransition(draggingState, dragState , createRecognizer(this, isValidDragMethodId) , createTransitionDoneHandler(this, onDragMethodId));
    // A release without any movement counts as a cancel of the drag that was prepared on press,
    // and the machine returns to hover.
    initializer.addTransition(draggingState, hoverState , createRecognizer(this, isValidReleaseMethodId), createTransitionDoneHandler(this, cancelDragMethodId));
    initializer.addTransition(draggingState, initializer.getStartState() , createRecognizer(this, isValidCancelMethodId) , createTransitionDoneHandler(this, cancelDragMethodId));

    initializer.addTransition(dragState, snappingState , createRecognizer(this, isValidDisableSnappingMethodId) , createTransitionDoneHandler(this, disableSnappingMethodId));
    initializer.addTransition(dragState, dragState , createRecognizer(this, isValidDragMethodId) , createTransitionDoneHandler(this, onDragMethodId));
    initializer.addTransition(dragState, initializer.getStartState() , createRecognizer(this, isValidCancelMethodId) , createTransitionDoneHandler(this, cancelDragMethodId));
    initializer.addTransition(dragState, initializer.getStartState() , stateMachine.getCancelRecognizer() , createTransitionDoneHandler(this, cancelDragMethodId));
    // A release after movement commits the drag and passes through endingState, which is resolved
    // at once by the synthetic event sent in endDragAndContinue.
    initializer.addTransition(dragState, endingState , createRecognizer(this, isValidReleaseMethodId) , createTransitionDoneHandler(this, endDragAndContinueMethodId));

    // Leaves endingState for hover when the mouse is still over a handle, otherwise for the idle
    // state.
    initializer.addTransition(endingState, hoverState , createRecognizer(this, isHoveringMethodId));
    initializer.addTransition(endingState, initializer.getStartState() , IEventRecognizer.ALWAYS);

    // Snapping can be toggled any number of times during one drag. Both directions also re-run the
    // drag step so the new position shows at once.
    initializer.addTransition(snappingState, dragState , createRecognizer(this, isValidEnableSnappingMethodId) , createTransitionDoneHandler(this, reenableSnappingMethodId));
    initializer.addTransition(snappingState, snappingState , createRecognizer(this, isValidDragMethodId) , createTransitionDoneHandler(this, onDragMethodId));
    initializer.addTransition(snappingState, initializer.getStartState() , createRecognizer(this, isValidCancelMethodId) , createTransitionDoneHandler(this, cancelDragMethodId));
    initializer.addTransition(snappingState, initializer.getStartState() , stateMachine.getCancelRecognizer() , createTransitionDoneHandler(this, cancelDragMethodId));
    initializer.addTransition(snappingState, endingState , createRecognizer(this, isValidReleaseMethodId) , createTransitionDoneHandler(this, endDragAndContinueMethodId));
  }

  /**
   * Commits the drag and then feeds an empty event into the machine. Without it the machine would
   * stay in endingState until the next real input event.
   */
  private void endDragAndContinue(TransitionNode transition) {
    finishDrag(transition);
    stateMachine.processEvent(this, IEventArgs.EMPTY);
  }

  private void activate(TransitionNode transition) {
    onConcurrencyControllerActivated();
  }

  private void deactivate(TransitionNode transition) {
    onConcurrencyControllerDeactivated();
  }

  /**
   * Snapping state only matters when a snap context is active. Otherwise the flag is just stored
   * for the next move.
   */
  private void resumeSnapping(TransitionNode transition) {
    snappingSuspended = false;
    if (activeSnapContext != null && activeSnapContext.isEnabled()) {
      continueDrag(transition);
    }
  }

  private void suspendSnapping(TransitionNode transition) {
    snappingSuspended = true;
    if (activeSnapContext != null && activeSnapContext.isEnabled()) {
      continueDrag(transition);
    }
  }

  private boolean installed;

  /**
   * Aborts the current drag operation.
   */
  final void abortDrag() {
    cancel();
    cancelDrag(null);
  }

  /**
   * Also used outside the state machine by abortDrag, which passes null, so the transition
   * argument must not be used here. Listener order is dragCanceling, the handle and snap context
   * are rolled back, then the mutex is released, then dragCanceled and onCanceled run.
   */
  private void cancelDrag(TransitionNode transition) {
    onDragCanceling(createInputModeEventArgs());

    IHandle draggingHandle = this.draggedHandle;

    if (draggingHandle != null) {
      // Returns the handle to where it was before the drag, using the handle's original location.
      draggingHandle.cancelDrag(handleContext, handleStartLocation);
      invalidate();
    }
    if (activeSnapContext != null) {
      activeSnapContext.cancelDrag();
      // The snap context lives for one drag only. Clearing it keeps later moves from snapping
      // against a finished drag.
      activeSnapContext = null;
    }

    this.setDragging(false);

    stateMachine.releaseMutex();
    onDragCanceled(createInputModeEventArgs());
    onCanceled();

    // cleanup
    if (draggingHandle == this.draggedHandle) {
      this.draggedHandle = null;
    }
    affectedItems.getItems().clear();
  }

  /**
   * Installs the <code>HandleInputMode</code> to work with a given canvas. A canvas object that draws the handles
   * is added to the input mode group of the canvas.
   *
   * @param context The actual <code>IInputModeContext</code> where the <code>HandleInputMode</code> is installed.
   * @param controller The <code>ConcurrencyController</code> that manages concurrency data that is required for the
   * input mode.
   */
  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    // The visual template cache is cleared so that templates are read from this canvas's client
    // properties. The state graph is built only on the first install and reused after later
    // reinstalls.
    inputModeContext = context;
    visualTemplates = null;
    if (context.getCanvasComponent() != null) {
      inputModeObject = context.getCanvasComponent().getInputModeGroup().addChild(handles, new HandleCanvasObjectDescriptor(this));
    };
    inputModeObject.setVisible(isEnabled());
    if (!installed) {
      installed = true;
      initStateMachine();
    }
    stateMachine.install(context, controller);
  }

  /**
   * Revert any changes that {@link #install(IInputModeContext, ConcurrencyController)} has applied to
   * the {@link CanvasComponent}. The canvas object that draws the handles is removed.
   */
  @Override
  public void uninstall(IInputModeContext context) {
    // The state machine is uninstalled first, while the canvas object and context are still
    // present for any cleanup it triggers.
    stateMachine.uninstall(context);
    if (inputModeObject != null) {
      inputModeObject.remove();
      inputModeObject = null;
    };
    inputModeContext = null;
  }

  /**
   * Exposed method that enables starting a new or continuing a running drag operation.
   * Obtains the current world-coordinates from the mode's state machine, so the drag will continue from the current mouse
   * position.
   *
   * @param hoveredHandle The handle to be used for the drag.
   */
  public void beginDragging(@Nonnull IHandle hoveredHandle) {
    // Starts or continues a drag on the given handle by walking the state machine from its current
    // state through hover, pressed and dragging, one step at a time. Each step runs only if the
    // previous one reached the state it checks for. So a call made while a drag is already running
    // skips straight to the last check and only swaps the hovered handle. The hovered handle is
    // written both before and after every forced transition, because a transition handler can run
    // a hit test that overwrites it.
    StateMachine initializer = stateMachine.getRootState();
    stateMachine.requestMutex();
    // The current mouse position is read before any forced transition moves the last location onto
    // the handle. It is written back before the final step.
    PointD originalForced = stateMachine.getLastLocation(); // re-fetch the current position in case the mouse has been moved

    State state;
    state = initializer.getCurrentState();
    if (state == initializer.getStartState()) {
      this.hoveredHandle = hoveredHandle;
      // Pretends the mouse is on the handle itself. Any hit test that runs while entering the
      // hover state then sees the handle's own position.
      stateMachine.setCurrentLocation(PointExtensions.toPointD(hoveredHandle.getLocation()));
      initializer.performTransition(initializer.findTransition(state, this.hoverState));
      this.hoveredHandle = hoveredHandle;
    }
    state = initializer.getCurrentState();
    if (state == this.hoverState) {
      this.hoveredHandle = hoveredHandle;
      // The press transition runs beginDrag, which copies this last location into dragStartPoint.
      // The drag origin is therefore the handle location, not the real mouse position.
      stateMachine.setCurrentLocation(PointExtensions.toPointD(hoveredHandle.getLocation()));
      initializer.performTransition(initializer.findTransition(state, this.draggingState));
      this.hoveredHandle = hoveredHandle;
    }
    state = initializer.getCurrentState();
    if (state == this.draggingState) {
      this.hoveredHandle = hoveredHandle;
      // Restores the real mouse position before the first drag step. Because the origin is the
      // handle location, the handle jumps to the mouse. Example: handle at (10,10) and mouse at
      // (50,30) give a translation of (40,20), so the handle is moved to (50,30).
      stateMachine.setCurrentLocation(originalForced); // claim the position has been moved to the current world position
      initializer.performTransition(initializer.findTransition(state, this.dragState));
      this.hoveredHandle = hoveredHandle;
    }
    state = initializer.getCurrentState();
    if (state == this.dragState) {
      this.hoveredHandle = hoveredHandle;
    }
  }

  /**
   * Called to indicate whether the mode is currently hovering over a handle.
   */
  protected boolean isHovering(@Nonnull Object sender, @Nonnull IEventArgs eventArgs) {
    // Hit testing only happens while the controller grants this mode activity. Otherwise no handle
    // counts as hovered.
    if (getController() != null && getController().isActive()) {
      // get the handle underneath the mouse
      PointD originalWorld = stateMachine.getLastLocation();

      final IHandle newHandle = getClosestHitHandle(originalWorld);
		
      // show the corresponding preferred cursor
      if (newHandle != this.hoveredHandle) {
        this.hoveredHandle = newHandle;
        if (this.hoveredHandle != null) {
          getController().setPreferredCursor(this.hoveredHandle.getCursor());
        }
      }
      return this.hoveredHandle != null;
    }
    return false;
  }

  /**
   * Called when the hover state has been entered.
   */
  private void onArmed(State sourceState, State targetState) {
    // A new hover always starts with snapping enabled, so a suspension never carries over into the
    // next drag.
    snappingSuspended = false;
    arm(hoveredHandle);
  }

  /**
   * Called when a handle has been hovered.
   */
  protected void arm(@Nullable IHandle handle) {
    if (handle != null) {
      getController().setPreferredCursor(handle.getCursor());
    }
  }

  /**
   * Called when the start state has been entered.
   */
  private void onDisarmed(State sourceState, State targetState) {
    disarm();
  }

  /**
   * Called when a handle has been unhovered.
   */
  protected void disarm() {
    getController().setPreferredCursor(null);
  }

  /**
   * The snapping helper used by the handle input mode.
   * @see HandleInputMode#setSnapContext(SnapContext)
   */
  @Nullable
  public final SnapContext getSnapContext() {
    return snapContext;
  }

  /**
   * Sets the snapping helper to be used by the handle input mode.
   * @see HandleInputMode#getSnapContext()
   */
  public final void setSnapContext(@Nullable SnapContext value) {
    snapContext = value;
  }

  private SnapContext snapContext;

  /**
   * The handle that is currently dragged or an arbitrary handle that is hit by the mouse cursor.
   */
  @Nullable
  public final IHandle getCurrentHandle() {
    // A running drag takes precedence over hovering.
    return this.draggedHandle != null ? this.draggedHandle : this.hoveredHandle;
  }

  /**
   * The snapping helper that should be active for a potential drag starting.
   * @return the snapping context to use for snapping, or null if snapping is disabled
   */
  private SnapContext getEffectiveSnapContext() {
    //check, if we have a snap context, otherwise look it up
    SnapContext snapContext = getSnapContext() != null
                                         ? getSnapContext()
                                         : getInputModeContext() != null
                                               ? getInputModeContext().lookup(SnapContext.class)
                                               : null;
    return snapContext != null && snapContext.isEnabled()
               ? snapContext
               : null;
  }

  /**
   * Sets up a drag on the hovered handle. The snap context is chosen before the handle context is
   * created, so that the context given to the handle is already wrapped by the snap context.
   * dragStarting fires before the handle is touched and dragStarted after initializeDrag. When no
   * handle was found the mode still reports itself as dragging, so the release or cancel that
   * follows can close it normally.
   */
  private void beginDrag(TransitionNode transition) {
    boolean isMultiplexingMode = MultiplexingInputMode.breakFlag();
    
    initializingDrag = true; // keeps onHandleRemoved from canceling while the drag is initialized
    // A drag started programmatically may reach this point without a prior hover test, so the hit
    // test is run once against the last input event.
    if (hoveredHandle == null && getCanvasComponent() != null) {
      // no handle hovered yet - refresh the hit
      isHovering(getCanvasComponent(), getCanvasComponent().getLastInputEvent());
    }

    stateMachine.requestMutex();

    if (hoveredHandle != null) {
      activeSnapContext = getEffectiveSnapContext();
    }

    handleContext = createHandleInputModeContext();

    onDragStarting(createInputModeEventArgs());

    if (hoveredHandle != null) {
		
      this.draggedHandle = hoveredHandle;
      // The drag origin is the current pointer position, and the handle's own location is stored
      // separately. All later moves are relative to both.
      this.dragStartPoint = stateMachine.getLastLocation();
      this.handleStartLocation = PointExtensions.toPointD(this.draggedHandle.getLocation());

      if (activeSnapContext != null) {
        // The snap context is initialized with the handle's starting point before the handle's
        // initializeDrag.
        activeSnapContext.initializeDrag(handleContext, handleStartLocation);
      }
		
      this.draggedHandle.initializeDrag(handleContext);


      getController().setPreferredCursor(this.draggedHandle.getCursor());
      setDragging(true);

      onDragStarted(createInputModeEventArgs());
		
      if (activeSnapContext != null) {
        activeSnapContext.dragInitialized();
        if (isMultiplexingMode) {
          setDragging(true);
          onDragStarted(createInputModeEventArgs());
        }
      }
    } else {
      //no handle hit was found
      setDragging(true);
      onDragStarted(createInputModeEventArgs());
    }
    initializingDrag = false;
  }

  /**
   * Creates the context to be merged with the actual input mode context for the Handle's purpose.
   */
  @Nonnull
  protected IInputModeContext createHandleInputModeContext() {
    affectedItems.getItems().clear();
    // the handles can look up the collector for affected items in this context
    IInputModeContext result = IInputModeContext.create(this, getInputModeContext(), new IContextLookup() {
      @Override
      public Object lookup(Object source, Class type) {
        return (type == IModelItemCollector.class) ? HandleInputMode.this.affectedItems : null;
      }
    });
    // Wrapping is applied last, so snap-related lookups take precedence over the collector layer.
    if (activeSnapContext != null) {
      result = activeSnapContext.wrapContext(result);
    }
    return result;
  }

  /**
   * Updates the drag after every mouse move.
   */
  private void updateDrag() {
    PointD originalWorld = stateMachine.getLastLocation();

    IHandle handle = this.draggedHandle;
    if (handle != null) {
      PointD relativeTranslation = PointD.subtract(originalWorld, this.dragStartPoint);
      PointD absoluteDraggedPoint = PointD.add(handleStartLocation, relativeTranslation);

      SnapState snapResult;

      PointD snappedPoint = absoluteDraggedPoint;

      if (activeSnapContext == null) {
        snapResult = new SnapState(snappedPoint, SnapTypes.NOT_SNAPPED);
      } else {
        // snappingSuspended is passed on so that the snap context can skip snapping while still
        // tracking the move.
        snapResult = activeSnapContext.handleMove(absoluteDraggedPoint, snappingSuspended);
      }

      handle.handleMove(handleContext, handleStartLocation, snapResult.getLocation());

      if (activeSnapContext != null) {
        activeSnapContext.dragged(absoluteDraggedPoint, snapResult);
      }

      getController().setPreferredCursor(handle.getCursor());
    }

    if (handle != null) {
      invalidate();
    }
  }

  /**
   * The same event-args instance is handed to dragging and dragged, so listeners see one object
   * for a single drag step.
   */
  private void continueDrag(TransitionNode transition) {
    InputModeEventArgs eventArgs = createInputModeEventArgs();
    onDragging(eventArgs);
    updateDrag();
    onDragged(eventArgs);
  }

  /**
   * updateDrag applies the final pointer position first. The target is then recomputed, because
   * dragFinished on the snap context may return a different final location than the last
   * handleMove. The snap context is dropped as soon as it has produced that result.
   */
  private void finishDrag(TransitionNode transition) {
    onDragFinishing(createInputModeEventArgs());

    updateDrag();

    IHandle dragged = this.draggedHandle;
    if (dragged != null) {
      PointD originalWorld = stateMachine.getLastLocation();
      PointD relativeTranslation = PointD.subtract(originalWorld, this.dragStartPoint);
      PointD absoluteDraggedPoint = PointD.add(handleStartLocation, relativeTranslation);

      PointD snappedPoint;
      if (activeSnapContext != null) {
        SnapState snapResult = activeSnapContext.dragFinished(absoluteDraggedPoint, snappingSuspended);
        snappedPoint = snapResult.getLocation();
        activeSnapContext = null;
      } else {
        snappedPoint = absoluteDraggedPoint;
      }

      dragged.dragFinished(handleContext, handleStartLocation, snappedPoint);

      getController().setPreferredCursor(dragged.getCursor());
    }

    // The dragging flag and the mutex are released before dragFinished fires, so listeners already
    // see the mode as idle.
    setDragging(false);
    stateMachine.releaseMutex();
    onDragFinished(createInputModeEventArgs());

    //cleanup
    if (dragged == this.draggedHandle) {
      this.draggedHandle = null;
    }
    affectedItems.getItems().clear();
  }

  /**
   * Gets the model items that have been reported as affected by the current drag.
   */
  @Nonnull
  public final IEnumerable<IModelItem> getAffectedItems() {
    return IEnumerable.create(affectedItems.getItems());
  }

  private boolean dragging;

  /**
   * Called to indicate whether the mode is currently dragging.
   */
  public final boolean isDragging() {
    return dragging;
  }

  private void setDragging(boolean value) {
    dragging = value;
  }

  /**
   * Determines whether the given {@link IHandle} is hit by the mouse pointer according to a coordinate offset.
   *
   * @param handle The current <code>IHandle</code> to be checked
   * @param p      The current <code>PointD</code> providing cursor position
   * @param offset A <code>PointD</code> with the difference between handle and the cursor position
   * @return <code>true</code> if handle is hit, <code>false</code> otherwise
   */
  protected boolean handleIsHit(@Nonnull IHandle handle, @Nonnull PointD p, @Nonnull PointD offset) {
    // The tolerance is the canvas hit test radius plus 1.5 view units, or 3 without a canvas.
    // Example: a radius of 3 accepts offsets of up to 4.5 on each axis. The check is a box around
    // the handle, not a circle.
    double hitTestRadius = getCanvasComponent() != null
               ? getCanvasComponent().getHitTestRadius() + 1.5d
               : 3;
    // A handle size set with ē widens the tolerance to half that size, so the whole handle is hit.
    hitTestRadius = Math.max(hitTestRadius, handleSize / 2.0);
    return offset.x <= hitTestRadius && offset.y <= hitTestRadius;
  }

  /**
   * Searches the nearest handle under the mouse pointer.
   * Derived classes can override this method to define their own functionality for determining the correct handle
   * at the mouse position.
   *
   * @param p The current <code>PointD</code> providing cursor position
   * @return The <code>IHandle</code> closest to the given point. <code>null</code> if the point is not near any of the handles.
   */
  @Nullable
  protected IHandle getClosestHitHandle(@Nonnull PointD p) {
    double minDistance = Double.MAX_VALUE;
    IHandle result = null;
    boolean nofor = MultiplexingInputMode.continueFlag();

    //convert to view coordinates to do the hit testing
    p = getCanvasComponent().toViewCoordinates(p);

    for (IHandle current : handles) {
      if (!nofor) {
        return current;
      }
      PointD offset = getHandleOffsetPoint(current, p, false);
      double dx = Math.abs(offset.x);
      double dy = Math.abs(offset.y);
      double distance = dx + dy;
      if (distance < minDistance && handleIsHit(current, p, new PointD (dx, dy))) {
        result = current;
        minDistance = distance;
      }
      if (!nofor) {
        break;
      }
    }
			
    return result;
  }

  /**
   * Computes the pointer's offset from the handle's drawn position. The world location is shifted
   * in intermediate coordinates by the type's offset vector before it is converted to view
   * coordinates, so hit testing matches where the handle is drawn.
   */
  @Nonnull
  private PointD getHandleOffsetPoint(IHandle handle, @Nonnull PointD p, boolean doCameFromNull) {

    PointD handleLocation = PointExtensions.toPointD(	handle.getLocation()	);

    // the location of the handle in intermediate coordinates
    PointD pIntermediate = getCanvasComponent().worldToIntermediateCoordinates(handleLocation);
    PointD offsetVector = getOffsetVector(handle, doCameFromNull);
    pIntermediate = PointD.add(pIntermediate, offsetVector);

    PointD pView = getCanvasComponent().intermediateToViewCoordinates(pIntermediate);

    // and the difference between these two
    return PointD.subtract(p, pView);
  }

  /**
   * Shifts a handle outward by its offset flags. With a radius of 3, north gives -3 on y, east +2
   * on x, south +2 on y and west -3 on x, so NORTH|EAST becomes (2,-3). East and south use radius
   * minus 1 because the drawn box extends toward positive coordinates. Flags combine, and handles
   * without offset flags get (0,0).
   */
  @Nonnull private PointD getOffsetVector(IHandle handle, boolean doCameFromNull) {
    double hitTestRadius = 0;
    // The flag selects the larger canvas-based radius. Both the hit test and drawing pass false,
    // so they agree on a radius of 3.
    if (doCameFromNull) {
      hitTestRadius = this.getCanvasComponent().getHitTestRadius() + 3;
    } else {
      hitTestRadius = 3;
    }

    HandleTypes offsetInfo = handle.getType().and(HandleTypes.OFFSET_MASK);
    double offsetX = 0;
    double offsetY = 0;
    if (
      HandleTypes.OFFSET_NORTH
        .equals(offsetInfo.and(HandleTypes.OFFSET_NORTH))
    ) {
      offsetY -= hitTestRadius;
    }
    if (
      HandleTypes.OFFSET_EAST
        .equals(offsetInfo.and(HandleTypes.OFFSET_EAST)
                )
    ) {
      offsetX += hitTestRadius - 1;
    }
    if (
      HandleTypes.OFFSET_SOUTH
        .equals(offsetInfo.and(HandleTypes.OFFSET_SOUTH)
                )
    ) {
      offsetY += hitTestRadius - 1;
    }
    if (
      HandleTypes.OFFSET_WEST
        .equals(offsetInfo.and(HandleTypes.OFFSET_WEST)
                )
    ) {
      offsetX -= hitTestRadius;
    }
    return new PointD(offsetX, offsetY);
  }

  /**
   * Adds a handle at the given position with the given cursor.
   * This method is implemented for convenience.
   * It creates a <code>PointHandle</code> and calls <code>addHandle( handle )</code> for it.
   * The {@link HandleTypes#DEFAULT} handle type is used.
   * @return The created <code>IHandle</code>
   */
  @Nonnull
  public final IHandle addHandle(@Nonnull IMutablePoint location, @Nullable Cursor cursor) {
    return addHandle(location, cursor, HandleTypes.DEFAULT);
  }

  /**
   * Adds a handle at the given position without a cursor.
   * This method is implemented for convenience.
   * It creates a <code>PointHandle</code> and calls <code>addHandle( handle )</code> for it.
   * The {@link HandleTypes#DEFAULT} handle type is used.
   * @return The created <code>IHandle</code>
   */
  @Nonnull
  public final IHandle addHandle(@Nonnull IMutablePoint location) {
    return addHandle(location, (Cursor) null, HandleTypes.DEFAULT);
  }

  /**
   * Adds a handle at the given position with the given cursor.
   * This method is implemented for convenience.
   * It creates a <code>PointHandle</code> and calls <code>addHandle( handle )</code> for it.
   * @return The created <code>IHandle</code>
   */
  @Nonnull
  public final IHandle addHandle(@Nonnull IMutablePoint location, @Nullable Cursor cursor, @Nonnull HandleTypes handleType) {
    IHandle handle = new PointHandle(location, handleType, cursor);
    addHandle(handle);
    return handle;
  }

  /**
   * Adds a handle to the handle list, if it is not already contained.
   * @see HandleInputMode#removeHandle(IHandle)
   */
  public final void addHandle(@Nonnull IHandle handle) {
    // A duplicate handle is ignored, so the collection's add event fires only once per handle.
    if (!handles.contains(handle)) {
      handles.add(handle);
      invalidate();
    }
  }

  /**
   * Removes a handle from the list.
   * @see HandleInputMode#addHandle(IHandle)
   */
	
  public final void removeHandle(@Nonnull IHandle value) {
    // A repaint is requested only when something was actually removed.
    if (handles.remove(value)) {
      invalidate();
    }
  }

  /**
   * Adds an event listener that is called before the drag is finished.
   */
  public final void addDragFinishingListener(IEventListener<InputModeEventArgs> value) {
    dragFinishingListeners = AbstractDelegate.combine(dragFinishingListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDragFinishingListener(IEventListener<InputModeEventArgs> value) {
    dragFinishingListeners = AbstractDelegate.remove(dragFinishingListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> dragFinishingListeners;

  /**
   * Adds an event listener that is called after the drag has been finished.
   */
  public final void addDragFinishedListener(IEventListener<InputModeEventArgs> value) {
    dragFinishedListeners = AbstractDelegate.combine(dragFinishedListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDragFinishedListener(IEventListener<InputModeEventArgs> value) {
    dragFinishedListeners = AbstractDelegate.remove(dragFinishedListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> dragFinishedListeners;

  /**
   * Adds an event listener that is called before a drag is started.
   */
  public final void addDragStartingListener(IEventListener<InputModeEventArgs> value) {
    dragStartingListeners = AbstractDelegate.combine(dragStartingListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDragStartingListener(IEventListener<InputModeEventArgs> value) {
    dragStartingListeners = AbstractDelegate.remove(dragStartingListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> dragStartingListeners;

  /**
   * Adds an event listener that is called after a drag has started.
   */
  public final void addDragStartedListener(IEventListener<InputModeEventArgs> value) {
    dragStartedListeners = AbstractDelegate.combine(dragStartedListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDragStartedListener(IEventListener<InputModeEventArgs> value) {
    dragStartedListeners = AbstractDelegate.remove(dragStartedListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> dragStartedListeners;

  /**
   * Adds an event listener that is called while the mouse is dragged.
   * This is called before the position of the handle is updated.
   */
  public final void addDraggingListener(IEventListener<InputModeEventArgs> value) {
    draggingListeners = AbstractDelegate.combine(draggingListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDraggingListener(IEventListener<InputModeEventArgs> value) {
    draggingListeners = AbstractDelegate.remove(draggingListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> draggingListeners;

  /**
   * Adds an event listener that is called while the mouse is dragged.
   * This is called after the position of the handle is updated.
   */
  public final void addDraggedListener(IEventListener<InputModeEventArgs> value) {
    draggedListeners = AbstractDelegate.combine(draggedListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDraggedListener(IEventListener<InputModeEventArgs> value) {
    draggedListeners = AbstractDelegate.remove(draggedListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> draggedListeners;

  /**
   * Adds an event listener that is called after a drag has been canceled.
   */
  public final void addDragCanceledListener(IEventListener<InputModeEventArgs> value) {
    dragCanceledListeners = AbstractDelegate.combine(dragCanceledListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDragCanceledListener(IEventListener<InputModeEventArgs> value) {
    dragCanceledListeners = AbstractDelegate.remove(dragCanceledListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> dragCanceledListeners;

  /**
   * Adds an event listener that is called right before a drag is going to be canceled.
   */
  public final void addDragCancelingListener(IEventListener<InputModeEventArgs> value) {
    dragCancelingListeners = AbstractDelegate.combine(dragCancelingListeners, IEventListener.Delegate.create(value));
  }
  public final void removeDragCancelingListener(IEventListener<InputModeEventArgs> value) {
    dragCancelingListeners = AbstractDelegate.remove(dragCancelingListeners, IEventListener.Delegate.create(value));
  }
  private IEventListener.Delegate<InputModeEventArgs> dragCancelingListeners;

  /**
   * Method called by the HandleInputMode to indicate that we are starting to drag a handle.
   */
  protected void onDragStarting(@Nonnull InputModeEventArgs evt) {
    if (dragStartingListeners != null) {
      dragStartingListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode to indicate that we have started dragging a handle.
   */
  protected void onDragStarted(@Nonnull InputModeEventArgs evt) {
    if (dragStartedListeners != null) {
      dragStartedListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode to indicate that we are dragging a handle.
   */
  protected void onDragging(@Nonnull InputModeEventArgs evt) {
    if (draggingListeners != null) {
      draggingListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode to indicate that we have dragged a handle.
   */
  protected void onDragged(@Nonnull InputModeEventArgs evt) {
    if (draggedListeners != null) {
      draggedListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode to indicate that we have finished a drag operation.
   */
  protected void onDragFinished(@Nonnull InputModeEventArgs evt) {
    if (dragFinishedListeners != null) {
      dragFinishedListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode just before we close a drag operation.
   */
  protected void onDragFinishing(@Nonnull InputModeEventArgs evt) {
    if (dragFinishingListeners != null) {
      dragFinishingListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode to indicate that a drag operation has been canceled.
   */
  protected void onDragCanceled(@Nonnull InputModeEventArgs evt) {
    if (dragCanceledListeners != null) {
      dragCanceledListeners.onEvent(this, evt);
    }
  }

  /**
   * Method called by the HandleInputMode just before we cancel a drag operation.
   */
  protected void onDragCanceling(@Nonnull InputModeEventArgs evt) {
    if (dragCancelingListeners != null) {
      dragCancelingListeners.onEvent(this, evt);
    }
  }

  /**
   * Creates a {@link IVisual} that represents the given handle using a {@link IVisualTemplate}.
   * Custom visual templates can be registered as client properties of the {@link CanvasComponent} using the
   * <i>HANDLE_DRAWING_</i>... resource keys.
   * @param context The current <code>IRenderContext</code> which provides access to the CanvasComponent this mode works for
   * @param handle The current <code>IHandle</code>
   * @return The <code>IVisual</code> which represents the visualization of the handle
   */
  protected IVisual createVisual(IRenderContext context, IHandle handle) {
    return getVisualTemplates(context).createHandleVisual(handle, context);
  }

  private HandleVisualTemplates visualTemplates;
  private HandleVisualTemplates getVisualTemplates(IRenderContext context) {
    if (visualTemplates == null) {
      visualTemplates =
        new HandleVisualTemplates(context, this);
    }
    return visualTemplates;
  }

  private IInputModeContext handleContext;

  private IHandle draggedHandle;
  private SnapContext activeSnapContext;

  private boolean snappingSuspended;

  /**
   * ICanvasObject descriptor for handle collections.
   */
  private static final class HandleCanvasObjectDescriptor implements ICanvasObjectDescriptor, IVisualCreator {
    private final HandleInputMode owner;
    private Collection<IHandle> handles;

    public HandleCanvasObjectDescriptor(HandleInputMode owner) {
      this.owner = owner;
    }

    @Override
    public final IVisualCreator getVisualCreator(Object userObject) {
      handles = userObject instanceof Collection ? (Collection<IHandle>)userObject : null;
      return this;
    }

    @Override
    public final boolean isDirty(ICanvasContext context, ICanvasObject obj) {
      // Always dirty, so the handle visuals are refreshed on every render pass. Handles can move
      // without notifying this mode.
      return true;
    }

    @Override
    public final IBoundsProvider getBoundsProvider(Object forUserObject) {
      // Unbounded and always visible, so handles near the viewport edge are never culled.
      // IHitTestable.NEVER keeps this overlay from taking part in canvas hit tests, because handle
      // hits are resolved by this mode.
      return IBoundsProvider.UNBOUNDED;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable(Object forUserObject) {
      return IVisibilityTestable.ALWAYS;
    }

    @Override
    public final IHitTestable getHitTestable(Object forUserObject) {
      return IHitTestable.NEVER;
    }

    @Override
    public final IVisual createVisual(IRenderContext context) {
      HandleVisualGroup rv = new HandleVisualGroup();
      rv.updateHandles(context, handles, owner);
      return rv;
    }

    @Override
    public final IVisual updateVisual(IRenderContext context, IVisual oldVisual) {
      // Reuses the previous group when possible. Any other visual is reported as removed and
      // replaced by a fresh group.
      HandleVisualGroup rv = oldVisual instanceof HandleVisualGroup ? (HandleVisualGroup)oldVisual : null;
      if (rv != null) {
        rv.updateHandles(context, handles, owner);
        return rv;
      }
      RenderContextExtensions.childVisualRemoved(context, oldVisual);
      return createVisual(context);
    }
  }

  /**
   * Visualization for a group of handles.
   */
  private static class HandleVisualGroup extends VisualGroup {
    private static final Collection<IHandle> EMPTY_HANDLES = ICollection.EMPTY;

    private final ArrayList<HandleVisualSlot> slots =
      new ArrayList<HandleVisualSlot>();

    private AffineTransform lastTransform;

    HandleVisualGroup() {
      lastTransform = getTransform();
    }

    final void updateHandles(IRenderContext context, Collection<IHandle> newHandles,
                                    HandleInputMode updater) {

      boolean nofor = MultiplexingInputMode.continueFlag();
            
      //depending if in view or intermediate coordinates...
      AffineTransform intermediateToView = updater.isUsingViewCoordinatesEnabled()
                  ? context.getToViewTransform()
                  : context.getToIntermediateTransform();
      // The transform is set only when the instance changes, which avoids redundant updates of the
      // group.
      if (intermediateToView != lastTransform) {
        lastTransform = intermediateToView;
        setTransform(lastTransform);
      }

      // A null collection is rendered as empty, which removes all slot visuals.
      Collection<IHandle> handles = newHandles != null
                                            ? newHandles
                                            : EMPTY_HANDLES;

      int handlesSize = handles.size();
      int slotsSize = slots.size();

      // When the handle count shrinks or stays the same, slots are updated by position and the
      // surplus slots lose their visuals and are removed from the list.
      if (handlesSize <= slotsSize) {
        {
          int idx = 0;
          for (IHandle handle : handles) {
            HandleVisualSlot slot = slots.get(idx);
            slot.updateSlot(handle, context, updater, this);
            idx++;
            if (nofor) {
              continue;
            } else {
              break;
            }
          }

          int last = idx;
          boolean removedAll = true;
          // remove the slots that possibly used to be visible, but that are not needed anymore:
          for (int i = idx; i < slotsSize; i++) {
            HandleVisualSlot slot = slots.get(i);
            slots.set(i, null);
            getChildren().remove(slot.visual);
            if (nofor) {
              continue;
            } else {
              removedAll = false;
              break;
            }
          }
          if (removedAll && last < slots.size()) {
            slots.subList(last, slots.size()).clear();
          }
          if (nofor) {
            return;
          }
        }
      }

      //normal processing or adding some slots to the list:
      IEnumerator<IHandle> handlesIt = CollectionExtensions.getEnumerator(handles);
      boolean updatedAll = true;
      for (int idx = 0; idx < slotsSize; idx++) {
        handlesIt.moveNext();
        IHandle handle = handlesIt.current();
        HandleVisualSlot slot = slots.get(idx);
        slot.updateSlot(handle, context, updater, this);
        if (nofor) {
          continue;
        } else {
          updatedAll = false;
          break;
        }
      }
      // Reserves five more entries than the current handle count so that a few added handles do
      // not cause a reallocation.
      if (updatedAll) {
        // leave some room for further slots
        slots.ensureCapacity(handlesSize + 5);
      }

      while (handlesIt.moveNext()) {
        IHandle handle = handlesIt.current();
        HandleVisualSlot slot = new HandleVisualSlot();
        slot.updateSlot(handle, context, updater, this);
        slots.add(slot);
        if (!nofor) {
          break;
        }
      }
    }

    /**
     * Container for a single handle visual that reacts to type changes.
     */
    private static class HandleVisualSlot {
      IVisual visual;
      /**
       * Starts as INVISIBLE. A first handle of any other type therefore always builds a visual,
       * while a first INVISIBLE handle goes straight to the update path.
       */
      private HandleTypes type = HandleTypes.INVISIBLE;

      public final void updateSlot(IHandle handle,
                                IRenderContext context,
                                HandleInputMode updater,
                                HandleVisualGroup group) {

        boolean nofor = MultiplexingInputMode.continueFlag();
                
        List<IVisual> children = group.getChildren();
        if (!handle.getType().equals(type)) {
          if (visual != null) {
            children.remove(visual);
          }
          type = handle.getType();
          visual = updater.createVisual(context, handle);
          // No template for this type means no visual. The slot keeps the new type, so the lookup
          // is not retried until the type changes again.
          if (visual != null) {
            children.add(visual);
          } else {
            return;
          }
          if (nofor) {
            return;
          }
        }
        if (visual != null) {
          //adjust visual
          IVisual newVisual = updater.getVisualTemplates(context).updateHandleVisual(handle, context, visual);
          if (visual != newVisual) {
            children.remove(visual);
            visual = newVisual;
            if (visual != null) {
              children.add(visual);
            }
          }
        }
      }
    }

  }

  /**
   * Responsible of creating and updating the visuals representing handles dependent on their types.
   */
  private static class HandleVisualTemplates {
    private final HandleInputMode owner;
    private final IVisualTemplate[][] templates;
    /**
     * Maps the masked type bits to a column of the templates array. This mapping, not the order of
     * the types array in the constructor, decides where a template is stored and found. Unknown
     * bits map to column 1.
     */
    private static int getTypeIndex(@Nonnull HandleTypes type) {
      type = type.and(HandleTypes.TYPE_MASK);
      switch (type.value()) {
        case 0x0000:
          return 0;
        case 0x0002:
          return 2;
        case 0x0004:
          return 3;
        case 0x0008:
          return 4;
        case 0x0010:
          return 5;
        case 0x0020:
          return 6;
        default:
          return 1;
      }
    }
    /**
     * Maps the masked variant bits to a row. Unknown bits fall back to the first variant.
     */
    private static int getVariantIndex(@Nonnull HandleTypes type) {
      type = type.and(HandleTypes.VARIANT_MASK);
      switch (type.value()) {
        case 0x0100:
          return 1;
        case 0x0200:
          return 2;
        case 0x0300:
          return 3;
        default:
          return 0;
      }
    }

    public HandleVisualTemplates(IRenderContext context, HandleInputMode source) {
      boolean skipLookup = MultiplexingInputMode.breakFlag();
      
      owner = source;
      {
        HandleTypes[] types = new HandleTypes[]{
          HandleTypes.DEFAULT,
          HandleTypes.MOVE,
          HandleTypes.RESIZE,
          HandleTypes.ROTATE,
          HandleTypes.SHEAR,
          HandleTypes.WARP,
          HandleTypes.INVISIBLE
        };
        HandleTypes[] variants = new HandleTypes[]{
          HandleTypes.VARIANT1,
          HandleTypes.VARIANT2,
          HandleTypes.VARIANT3,
          HandleTypes.VARIANT4
        };
        //allocate array
        templates = new IVisualTemplate[variants.length][types.length];

        ResourceKey[][] keys = new ResourceKey[][]{
          new ResourceKey[]{
            HANDLE_DRAWING_DEFAULT_KEY,
            HANDLE_DRAWING_MOVE_KEY,
            HANDLE_DRAWING_RESIZE_KEY,
            HANDLE_DRAWING_ROTATE_KEY,
            HANDLE_DRAWING_SHEAR_KEY,
            HANDLE_DRAWING_WARP_KEY,
            HANDLE_DRAWING_INVISIBLE_KEY
          },
          new ResourceKey[]{
            HANDLE_DRAWING_DEFAULT_VARIANT2_KEY,
            HANDLE_DRAWING_MOVE_VARIANT2_KEY,
            HANDLE_DRAWING_RESIZE_VARIANT2_KEY,
            HANDLE_DRAWING_ROTATE_VARIANT2_KEY,
            HANDLE_DRAWING_SHEAR_VARIANT2_KEY,
            HANDLE_DRAWING_WARP_VARIANT2_KEY,
            HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY
          },
          new ResourceKey[]{
            HANDLE_DRAWING_DEFAULT_VARIANT3_KEY,
            HANDLE_DRAWING_MOVE_VARIANT3_KEY,
            HANDLE_DRAWING_RESIZE_VARIANT3_KEY,
            HANDLE_DRAWING_ROTATE_VARIANT3_KEY,
            HANDLE_DRAWING_SHEAR_VARIANT3_KEY,
            HANDLE_DRAWING_WARP_VARIANT3_KEY,
            HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY
          },
          new ResourceKey[]{
            HANDLE_DRAWING_DEFAULT_VARIANT4_KEY,
            HANDLE_DRAWING_MOVE_VARIANT4_KEY,
            HANDLE_DRAWING_RESIZE_VARIANT4_KEY,
            HANDLE_DRAWING_ROTATE_VARIANT4_KEY,
            HANDLE_DRAWING_SHEAR_VARIANT4_KEY,
            HANDLE_DRAWING_WARP_VARIANT4_KEY,
            HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY
          },
        };

        CanvasComponent canvasComponent = context != null ? context.getCanvasComponent() : null;

        int variantIndex = 0;
        {
          HandleTypes[] allVariants = variants;
          for (HandleTypes variant : allVariants) {
            // the template of the previous type is used as fallback
            IVisualTemplate lastTemplate = null;

            int typeIndex = 0;
            for (HandleTypes type : types) {

              HandleTypes handleType = type.or(variant);

              IVisualTemplate template = null;
              if (skipLookup) {
                return;
              }
              if (canvasComponent != null) {
                // keys is indexed by loop position, while the result is stored by getTypeIndex and
                // getVariantIndex. The rows and columns of keys must stay in the same order as the
                // types and variants arrays.
                Object obj = canvasComponent.getClientProperty(keys[variantIndex][typeIndex]);
                template = (obj instanceof IVisualTemplate) ? (IVisualTemplate) obj : null;
              } else {
                template = null;
              }

              if (template == null) {
                template = lastTemplate;
              }

              if (template == null) {
                template = getDefaultTemplate(handleType);
              }

              this.templates[getVariantIndex(handleType)][getTypeIndex(handleType)] = template;
              lastTemplate = template;

              typeIndex++;
            }
            variantIndex++;
          }
        }
      }
    }

    /**
     * The same shared resource is returned for every type. The argument does not select a
     * different template.
     */
    private IVisualTemplate getDefaultTemplate(@Nonnull HandleTypes type) {
      Object obj = CanvasResources.getResources().get(new ResourceKey(HandleInputMode.class, "Drawing"));
      return obj instanceof IVisualTemplate ? (IVisualTemplate)obj : null;
    }

    public final IVisual createHandleVisual(IHandle handle, IRenderContext context) {
      HandleTypes handleType = handle.getType();
      IVisualTemplate template = templates[getVariantIndex(handleType)][getTypeIndex(handleType)];
      // Every handle is drawn with a 6 by 6 box whose corner is at the offset point.
      PointD offsetPoint = getHandleLocation(handle, context, owner);
      return template != null ?
                 template.createVisual(context, new RectD(
                     offsetPoint.x,
                     offsetPoint.y,
                     6,
                     6), handle) : null;
		
    }

    public final IVisual updateHandleVisual(IHandle handle, IRenderContext context, IVisual oldVisual) {
      HandleTypes handleType = handle.getType();
      IVisualTemplate template = templates[getVariantIndex(handleType)][getTypeIndex(handleType)];
      PointD offsetPoint = getHandleLocation(handle, context, owner);
      return template != null ?
                 template.updateVisual(context, oldVisual, new RectD(
                     offsetPoint.x,
                     offsetPoint.y,
                     6,
                     6), handle) : null;

    }

    /**
     * Applies the same offset vector as hit testing. The point stays in intermediate coordinates
     * unless view coordinates are enabled, matching the group transform set in updateHandles.
     */
    @Nonnull private PointD getHandleLocation(IHandle handle, IRenderContext context, HandleInputMode prog) {
      IPoint location = handle.getLocation();

      // PointD is built from the IPoint here, so the location is read once per call.
      PointD pIntermediate = context.worldToIntermediateCoordinates(new PointD(location));
      PointD offsetVector = prog.getOffsetVector(handle, false);
      pIntermediate = PointD.add(pIntermediate, offsetVector);

      PointD offsetPoint = prog.isUsingViewCoordinatesEnabled() ? context.intermediateToViewCoordinates(pIntermediate) : pIntermediate;
      return new PointD(offsetPoint.x, offsetPoint.y);
    }
  }

  /**
   * Resource key of the visual template for default handles. The template is looked up as client property of the
   * CanvasComponent.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_KEY = new ResourceKey(HandleInputMode.class, "HandleDrawingDefaultKey");

  /**
   * Resource key of the visual template for move handles. The template is looked up as client property of the
   * CanvasComponent.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_MOVE_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.MOVE);

  /**
   * Resource key of the visual template for resize handles. The template is looked up as client property of the
   * CanvasComponent.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_RESIZE_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.RESIZE);

  /**
   * Resource key of the visual template for rotate handles. The template is looked up as client property of the
   * CanvasComponent.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_ROTATE_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.ROTATE);

  /**
   * Resource key of the visual template for shear handles. The template is looked up as client property of the
   * CanvasComponent.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_SHEAR_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.SHEAR);

  /**
   * Resource key of the visual template for invisible handles. The template is looked up as client property of the
   * CanvasComponent.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.INVISIBLE);
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.INVISIBLE.or(HandleTypes.VARIANT2));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.INVISIBLE.or(HandleTypes.VARIANT3));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_INVISIBLE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.INVISIBLE.or(HandleTypes.VARIANT4));

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.DEFAULT.or(HandleTypes.VARIANT2));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.MOVE.or(HandleTypes.VARIANT2));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.RESIZE.or(HandleTypes.VARIANT2));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.ROTATE.or(HandleTypes.VARIANT2));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.SHEAR.or(HandleTypes.VARIANT2));

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.DEFAULT.or(HandleTypes.VARIANT3));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.MOVE.or(HandleTypes.VARIANT3));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.RESIZE.or(HandleTypes.VARIANT3));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.ROTATE.or(HandleTypes.VARIANT3));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.SHEAR.or(HandleTypes.VARIANT3));

  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_DEFAULT_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.DEFAULT.or(HandleTypes.VARIANT4));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_MOVE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.MOVE.or(HandleTypes.VARIANT4));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_RESIZE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.RESIZE.or(HandleTypes.VARIANT4));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_ROTATE_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.ROTATE.or(HandleTypes.VARIANT4));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_SHEAR_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.SHEAR.or(HandleTypes.VARIANT4));

	
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_WARP_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.WARP);
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT2_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.WARP.or(HandleTypes.VARIANT2));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT3_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.WARP.or(HandleTypes.VARIANT3));
  @Nonnull
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final ResourceKey HANDLE_DRAWING_WARP_VARIANT4_KEY = new ResourceKey(HandleInputMode.class, HandleTypes.WARP.or(HandleTypes.VARIANT4));

}
