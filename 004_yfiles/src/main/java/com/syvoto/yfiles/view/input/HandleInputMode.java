/*
 * Lets the user drag IHandle objects on a canvas: a state machine, built once on first install,
 * moves from an idle state to hover when the last pointer location lies near a handle, then to
 * pressed on a press, to dragged on moves, and to a snap-disabled variant while the
 * disable-snapping recognizer holds. Transition handlers call onDragStart, onDragStep,
 * onDragFinish and onDragCancel. These move the active handle by the pointer's offset since the
 * press, optionally through a SnapContext, and raise paired before/after events. The handles live
 * in an observable collection that is also the user object of a canvas object. Its descriptor
 * rebuilds one visual per handle on every repaint. install must run before any interaction or hit
 * test, because the canvas and the state machine come from the context it receives.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.annotations.Obfuscation;
import com.syvoto.yfiles.annotations.SerializationVisibility;
import com.syvoto.yfiles.annotations.SerializationVisibilityType;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.DefaultObservableCollection;
import com.syvoto.yfiles.utils.EmptyCollection;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.ICanvasObject;
import com.syvoto.yfiles.view.ICanvasObjectDescriptor;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisual;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.RenderContextExtensions;
import com.syvoto.yfiles.view.ShapeVisual;
import com.syvoto.yfiles.view.VisualGroup;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class HandleInputMode implements IInputMode {
  
  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * The controller is told about the change only when the value differs and the mode is installed;
   * before install getController() yields null and the new value is simply stored.
   */
  public final void setPriority(int value) {
    if (priority != value) {
      priority = value;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }
  
  private int priority;

  public final boolean isExclusive() {
    return exclusive;
  }

  /**
   * The flag is forwarded to the state helper, which applies it; the constructor pushes the
   * default of true the same way.
   */
  public final void setExclusive(boolean value) {
    if (exclusive != value) {
      exclusive = value;
      stateHelper.setExclusive(exclusive);
    }
  }
  
  private boolean exclusive = true;

  /**
   * onStopped runs only when the helper reports that stopping succeeded, so a refused stop leaves
   * the hook untouched.
   */
  @Override
  public boolean stop() {
    boolean res = stateHelper.stop();
    if (res) {
      onStopped();
    }
    return res;
  }

  @Override
  public void cancel() {
    stateHelper.cancel();
  }
  
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public boolean isEnabled() {
    return stateHelper.isEnabled();
  }

  /**
   * Besides the helper's flag, the handle canvas object is hidden, so a disabled mode also draws
   * no handles; before install there is no canvas object and only the flag changes.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public void setEnabled(boolean value) {
    stateHelper.setEnabled(value);
    if (canvasObject != null) {
      canvasObject.setVisible(value);
    }
  }
  
  @Override
  public final IInputModeContext getInputModeContext() {
    return inputContext;
  }

  /**
   * Requires install first: inputContext is null before install and after uninstall, so this
   * dereference would fail.
   */
  public final CanvasComponent getCanvas() {
    return inputContext.getCanvasComponent();
  }

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  protected final ConcurrencyController getController() {
    return stateHelper.getConcurrencyController();
  }
  
  /**
   * One instance is created lazily and reused for every later event, so the context it carries is
   * whichever was current at the first call, or an empty context built around this mode if that
   * call came before install.
   */
  protected InputModeEventArgs createInputModeEventArgs() {
    InputModeEventArgs res;
    if (cachedEventArgs != null) {
      res = cachedEventArgs;
    } else {
      res = new InputModeEventArgs(
          inputContext != null ? inputContext : IInputModeContext.create(this, IInputModeContext.EMPTY, ILookup.EMPTY));
      cachedEventArgs = res;
    }
    return res;
  }
  
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * Clearing the preferred cursor here keeps a handle cursor from lingering after the controller
   * deactivates this mode.
   */
  protected void onConcurrencyControllerDeactivated() {
    getController().setPreferredCursor(null);
  }


  protected void onStopped() {
  }

  protected void onCanceled() {
  }
  
  /**
   * Filled by createInputModeEventArgs on first use and never reset, including by uninstall.
   */
  private InputModeEventArgs cachedEventArgs;
  private IInputModeContext inputContext;

  /**
   * Instantiates a new instance of this class.
   */
  public HandleInputMode() {
    
    // initialize defaults
    setReleasedRecognizer(IEventRecognizer.MOUSE_LEFT_RELEASED);
    // A drag is canceled either by Escape or when mouse capture is lost during a drag.
    setCancelRecognizer(EventRecognizerExtensions.or(IEventRecognizer.ESCAPE_PRESSED, IEventRecognizer.MOUSE_LOST_CAPTURE_DURING_DRAG));
    setDraggedRecognizer(IEventRecognizer.MOUSE_LEFT_DRAGGED);
    setPressedRecognizer(IEventRecognizer.MOUSE_LEFT_PRESSED);
    setEnableSnappingRecognizer(IEventRecognizer.CTRL_UP);
    setDisableSnappingRecognizer(IEventRecognizer.CTRL_DOWN);
    // setHandles also attaches the add and remove listeners; canvasObject is still null here, so
    // no invalidation happens yet.
    setHandles(new DefaultObservableCollection<IHandle>());
    
    // The helper is created after the recognizers and handles are set; setExclusive must not run
    // before this assignment because it forwards to stateHelper.
    StateMachineInputModeHelper stateHelper = new StateMachineInputModeHelper();
    stateHelper.setExclusive(isExclusive());
    this.stateHelper = stateHelper;
  }
  
  /**
   * The {@link IEventRecognizer} used to disable snapping.
   *
   * By default this is ctrl=down
   */
  public final IEventRecognizer getDisableSnappingRecognizer() {
    return disableSnappingRecognizer;
  }
  
  private IEventRecognizer disableSnappingRecognizer;

  /**
   * Sets {@link #getDisableSnappingRecognizer() disableSnappingRecognizer}.
   */
  public final void setDisableSnappingRecognizer(IEventRecognizer disableSnappingRecognizer) {
    this.disableSnappingRecognizer = disableSnappingRecognizer;
  }
  
  /**
   * Consulted by the state machine while dragging; a null recognizer set through the setter would
   * fail here at that point.
   */
  private boolean isDisableSnappingRecognized(Object sender, IEventArgs evt) {
    return getDisableSnappingRecognizer().isRecognized(sender, evt);
  }
  
  /**
   * The {@link IEventRecognizer} used to enable snapping.
   *
   * By default this is ctrl=up
   */
  public final IEventRecognizer getEnableSnappingRecognizer() {
    return enableSnappingRecognizer;
  }
  
  private IEventRecognizer enableSnappingRecognizer;

  /**
   * Sets {@link #getEnableSnappingRecognizer() enableSnappingRecognizer}.
   */
  public final void setEnableSnappingRecognizer(IEventRecognizer enableSnappingRecognizer) {
    this.enableSnappingRecognizer = enableSnappingRecognizer;
  }
  
  private boolean isEnableSnappingRecognized(Object sender, IEventArgs evt) {
    return getEnableSnappingRecognizer().isRecognized(sender, evt);
  }
  
  /**
   * Removing the handle that is being dragged cancels the drag, except while onDragStart is
   * running (initializingDrag), where removals only repaint.
   */
  private void onHandlesItemRemoved(Object sender, ItemEventArgs<IHandle> evt) {
    if (evt.getItem() == activeHandle && activeHandle != null && !initializingDrag) {
      cancel();
    }
    invalidate();
  }

  private void onHandlesItemAdded(Object sender, ItemEventArgs<IHandle> evt) {
    invalidate();
  }

  /**
   * Forces this mode to invalidate its handles.
   */
  protected final void invalidate() {
    if (canvasObject != null) {
      canvasObject.setDirty(true);
    }
    if (inputContext != null) {
      inputContext.getCanvasComponent().repaint();
    }
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IEventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setPressedRecognizer(IEventRecognizer pressedRecognizer) {
    this.pressedRecognizer = pressedRecognizer;
  }

  private IEventRecognizer pressedRecognizer;

  /**
   * Like the other recognizer wrappers, this lets the state machine reach the configurable
   * recognizer through createRecognizer or an inline recognizer.
   */
  private boolean isPressed(Object sender, IEventArgs evt) {
    return getPressedRecognizer().isRecognized(sender, evt);
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IEventRecognizer getDraggedRecognizer() {
    return draggedRecognizer;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setDraggedRecognizer(IEventRecognizer draggedRecognizer) {
    this.draggedRecognizer = draggedRecognizer;
  }

  private IEventRecognizer draggedRecognizer;

  private boolean isDragged(Object sender, IEventArgs evt) {
    return getDraggedRecognizer().isRecognized(sender, evt);
  }

  /**
   * This mode uses this recognizer to initiate a transition that cancels an ongoing drag operation.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IEventRecognizer getCancelRecognizer() {
    return cancelRecognizer;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setCancelRecognizer(IEventRecognizer recognizer) {
    this.cancelRecognizer = recognizer;
  }

  private IEventRecognizer cancelRecognizer;

  private boolean isCanceled(Object sender, IEventArgs evt) {
    return getCancelRecognizer().isRecognized(sender, evt);
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final IEventRecognizer getReleasedRecognizer() {
    return releasedRecognizer;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public final void setReleasedRecognizer(IEventRecognizer releasedRecognizer) {
    this.releasedRecognizer = releasedRecognizer;
  }

  private IEventRecognizer releasedRecognizer;

  private boolean isReleased(Object sender, IEventArgs evt) {
    return getReleasedRecognizer().isRecognized(sender, evt);
  }


  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final IObservableCollection<IHandle> getHandles() {
    return handles;
  }

  /**
   * When the collection is swapped, listeners are detached from the old one by passing a freshly
   * built delegate with the same mode and method id, then attached to the new one. The canvas
   * object's user object is replaced so the descriptor draws the new collection.
   */
  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final void setHandles( IObservableCollection<IHandle> value ) {
    if (handles != value) {
      if (this.handles != null) {
        this.handles.removeItemAddedListener( createHandlesListener( this, handlesItemAddedId ) );
        this.handles.removeItemRemovedListener( createHandlesListener( this, handlesItemRemovedId ) );
      }

      this.handles = value;
      if (canvasObject != null) {
        canvasObject.setUserObject(value);
        invalidate();
      }

      if (handles != null) {
        this.handles.addItemAddedListener( createHandlesListener( this, handlesItemAddedId ) );
        this.handles.addItemRemovedListener( createHandlesListener( this, handlesItemRemovedId ) );
      }
    }
  }

  private IObservableCollection<IHandle> handles;

  /**
   * Set by isHovering, by beginDragging and on drag start. It stays pointing at the dragged handle
   * during a drag, and getCurrentHandle exposes it.
   */
  private IHandle hoverHandle;
  /**
   * True only for the duration of onDragStart, so that collection removals there do not cancel the
   * drag being set up.
   */
  private boolean initializingDrag = false;
  /**
   * The handle's world location captured on drag start; each drag step adds the pointer's
   * displacement to it.
   */
  private PointD handleStartLocation = new PointD();
  private State hoverState;
  private State draggedState;
  private State pressedState;
  /**
   * Pointer location at drag start; subtracting it from the current location gives the
   * displacement applied to the handle.
   */
  private PointD dragStartMouseLocation = new PointD();
  /**
   * Collects the model items handles report as changed. It is reachable through the handle
   * context's lookup and cleared at drag start, finish and cancel.
   */
  private final ModelItemCollector affectedItemsCollector = new ModelItemCollector(new HashSet<IModelItem>());
  private final StateMachineInputModeHelper stateHelper;

  /**
   * The no-argument sm.createState() is used here as the idle state; beginDragging compares the
   * current state to it by identity. Pressing over a handle already runs onDragStart, and moving
   * from pressed runs the first onDragStep. Releasing in pressed without a move goes back to hover
   * through cancelDrag, so a plain click cancels rather than finishes the handle drag.
   */
  private void initializeStates() {
    StateMachine sm = stateHelper.getStateMachine();

    hoverState = sm.createState( createStateEnteredHandler( this, armId ) );
    State unarmedState = sm.createState();
    unarmedState.addEnteredHandler( createStateEnteredHandler( this, disarmId ) );

    draggedState = sm.createTrackedState();
    State snapDisabledState = sm.createTrackedState();

    pressedState = sm.createTrackedState();

    //deactivated
    sm.addTransition( sm.createState(), sm.createState(), stateHelper.getDeactivatedRecognizer(), createTransitionDoneHandler( this, deactivateId ) );

    //activation
    sm.addTransition( sm.createState(), hoverState, EventRecognizerExtensions.and( stateHelper.getActivatedRecognizer(), createRecognizer( this, isHoveringId ) ), createTransitionDoneHandler( this, activateId ) );
    // Activation enters hoverState directly when a handle is already under the pointer; otherwise
    // it stays idle. Both variants run the activation hook.
    sm.addTransition( sm.createState(), sm.createState(), stateHelper.getActivatedRecognizer(), createTransitionDoneHandler( this, activateId ) );

    //hovering
    sm.addTransition( sm.createState(), hoverState, createRecognizer( this, isHoveringId ) );
    // The press must also be over a handle, so isHovering is evaluated again here and refreshes
    // hoverHandle before onDragStart reads it.
    sm.addTransition( hoverState, pressedState, new IEventRecognizer() {
      @Override
      public boolean isRecognized( Object sender, IEventArgs evt ) {
        return isPressed( sender, evt ) && isHovering( sender, evt );
      }
    }, createTransitionDoneHandler( this, beginDragId ) );
    sm.addTransition( hoverState, hoverState, createRecognizer( this, isHoveringId ) );
    // A lost mutex keeps the mode in hover, and re-entering hover runs the arm handler again,
    // which restores the handle cursor.
    sm.addTransition( hoverState, hoverState, createMutexLostRecognizer( stateHelper, isMutexLostId ) );
    // ALWAYS recognizes any event, so it acts as the way out of hover when the pointer has left
    // every handle.
    sm.addTransition( hoverState, sm.createState(), IEventRecognizer.ALWAYS );

    //pressed
    sm.addTransition( pressedState, draggedState, createRecognizer( this, isValidDragId ), createTransitionDoneHandler( this, onDragId ) );
    sm.addTransition( pressedState, hoverState, createRecognizer( this, isValidReleaseId ), createTransitionDoneHandler( this, cancelDragId ) );
    sm.addTransition( pressedState, sm.createState(), createRecognizer( this, isValidCancelId ), createTransitionDoneHandler( this, cancelDragId ) );
    sm.addTransition( pressedState, sm.createState(), stateHelper.getCancelRecognizer(), createTransitionDoneHandler( this, cancelDragId ) );

    //drag
    sm.addTransition( draggedState, snapDisabledState, createRecognizer( this, isValidDisableSnappingId ), createTransitionDoneHandler( this, onDisableSnappingId ) );
    sm.addTransition( draggedState, draggedState, createRecognizer( this, isValidDragId ), createTransitionDoneHandler( this, onDragId ) );
    sm.addTransition( draggedState, sm.createState(), createRecognizer( this, isValidCancelId ), createTransitionDoneHandler( this, cancelDragId ) );
    sm.addTransition( draggedState, sm.createState(), stateHelper.getCancelRecognizer(), createTransitionDoneHandler( this, cancelDragId ) );
    // A release ends the drag normally; it lands in hoverState when a handle is under the pointer
    // and otherwise in the idle state.
    sm.addTransition( draggedState, hoverState, EventRecognizerExtensions.and( createRecognizer( this, isValidReleaseId ), createRecognizer( this, isHoveringId ) ), createTransitionDoneHandler( this, endDragId ) );
    sm.addTransition( draggedState, sm.createState(), createRecognizer( this, isValidReleaseId ), createTransitionDoneHandler( this, endDragId ) );

    //snap disabled
    sm.addTransition( snapDisabledState, draggedState, createRecognizer( this, isValidEnableSnappingId ), createTransitionDoneHandler( this, onReenableSnappingId ) );
    sm.addTransition( snapDisabledState, snapDisabledState, createRecognizer( this, isValidDragId ), createTransitionDoneHandler( this, onDragId ) );
    sm.addTransition( snapDisabledState, sm.createState(), createRecognizer( this, isValidCancelId ), createTransitionDoneHandler( this, cancelDragId ) );
    sm.addTransition( snapDisabledState, sm.createState(), stateHelper.getCancelRecognizer(), createTransitionDoneHandler( this, cancelDragId ) );
    sm.addTransition( snapDisabledState, hoverState, EventRecognizerExtensions.and( createRecognizer( this, isValidReleaseId ), createRecognizer( this, isHoveringId ) ), createTransitionDoneHandler( this, endDragId ) );
    sm.addTransition( snapDisabledState, sm.createState(), createRecognizer( this, isValidReleaseId ), createTransitionDoneHandler( this, endDragId ) );
  }

  /**
   * Guards initializeStates so repeated install calls do not add a second set of transitions to
   * the helper's state machine.
   */
  private boolean recognizersInitialized;

  /**
   * The handle collection is registered as the user object of a new child in the canvas's input
   * mode group. Its visibility mirrors isEnabled. Without a canvas component no canvas object
   * exists and invalidate only repaints through the context.
   */
  @Override
  public void install( IInputModeContext context, ConcurrencyController controller ) {
    inputContext = context;
    if(context.getCanvasComponent() != null)
      canvasObject = context.getCanvasComponent().getInputModeGroup().addChild(handles, new HandleVisualDescriptor(this));

    if (canvasObject != null) {
      canvasObject.setVisible(isEnabled());
    }

    if (!recognizersInitialized) {
      recognizersInitialized = true;
      initializeStates();
    }

    // The helper is installed last, after the states exist, so the state machine is complete
    // before it starts receiving events.
    stateHelper.install(context, controller);
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // The helper is uninstalled before the canvas object and context are dropped; clearing
    // inputContext afterwards makes invalidate a no-op until the next install.
    stateHelper.uninstall(context);
  
    if (canvasObject != null) {
      canvasObject.remove();
      canvasObject = null;
    }
    inputContext = null;
  }

  /**
   * Programmatically triggers the behavior that can be invoked for the given {@code handle} by dragging it with the
   * mouse.
   *
   * @param handle the handle to act on
   */
  public void beginDragging( IHandle handle ) {
    StateMachine sm = stateHelper.getStateMachine();
    sm.reset();
    stateHelper.requestMutex();

    PointD oldLocation = stateHelper.getLastLocation();

    State s = sm.getCurrentState();
    if ( s == sm.createState() ) {
      // hoverHandle is set before and after each fire because the fired transition's recognizers
      // and handlers may reassign it through isHovering.
      hoverHandle = handle;
      stateHelper.setLastLocation( PointExtensions.toPointD( handle.getLocation() ) );
      sm.fireTransition( sm.getTransition( s, hoverState ) );
      hoverHandle = handle;
    }
    s = sm.getCurrentState();
    if ( s == hoverState ) {
      hoverHandle = handle;
      stateHelper.setLastLocation( PointExtensions.toPointD( handle.getLocation() ) );
      sm.fireTransition( sm.getTransition( s, pressedState ) );
      hoverHandle = handle;
    }
    s = sm.getCurrentState();
    if ( s == pressedState ) {
      hoverHandle = handle;
      stateHelper.setLastLocation( oldLocation );
      sm.fireTransition( sm.getTransition( s, draggedState ) );
      hoverHandle = handle;
    }
    if ( sm.getCurrentState() == draggedState ) {
      hoverHandle = handle;
    }
  }


  /**
   * Evaluated as a recognizer, so it has a side effect: it replaces hoverHandle with the closest
   * hit handle at the helper's last location, ignoring evt. The cursor changes only when a
   * different, non-null handle is found. An inactive controller always yields false.
   */
  protected boolean isHovering( Object sender, IEventArgs evt ) {
    if ( !getController().isActive() ) {
      return false;
    }

    IHandle newHandle = getClosestHitHandle( stateHelper.getLastLocation() );
    if ( newHandle != hoverHandle ) {
      hoverHandle = newHandle;
      if ( hoverHandle != null ) {
        getController().setPreferredCursor( hoverHandle.getCursor() );
      }
    }
    return hoverHandle != null;
  }
  
  /**
   * These ids tell the factory methods below which private method a delegate dispatches to; the
   * factories compare them by identity.
   */
  static final MethodId handlesItemAddedId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#handles_ItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.IHandle>" );

  static final MethodId handlesItemRemovedId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#handles_ItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Controls.Input.IHandle>" );

  static final MethodId armId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#Arm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)" );

  static final MethodId disarmId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#Disarm(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)" );

  static final MethodId deactivateId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId isHoveringId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#IsHovering(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId activateId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#Activate(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId beginDragId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId isMutexLostId = MethodId.create( "com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId isValidDragId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId onDragId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId isValidReleaseId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId cancelDragId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId isValidCancelId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId isValidDisableSnappingId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#IsValidDisableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId onDisableSnappingId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#OnDisableSnapping(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId endDragId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#EndDrag(com.syvoto.yfiles.view.input.Transition)" );

  static final MethodId isValidEnableSnappingId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#IsValidEnableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );

  static final MethodId onReenableSnappingId = MethodId.create( "com.syvoto.yfiles.view.input.HandleInputMode#OnReenableSnapping(com.syvoto.yfiles.view.input.Transition)" );

  /**
   * Wraps the dispatch in a Delegate carrying mode and methodId; any id other than the two handle
   * ids throws IllegalArgumentException when the event fires.
   */
  static IEventListener.Delegate<ItemEventArgs<IHandle>> createHandlesListener( final HandleInputMode mode, final MethodId methodId ) {
    return new IEventListener.Delegate<ItemEventArgs<IHandle>>( mode, methodId, new IEventListener<ItemEventArgs<IHandle>>() {
      @Override
      public void onEvent( Object sender, ItemEventArgs<IHandle> args ) {
        if ( methodId == handlesItemRemovedId )
          mode.onHandlesItemRemoved( sender, args );
        else if ( methodId == handlesItemAddedId )
          mode.onHandlesItemAdded( sender, args );
        else
          throw new IllegalArgumentException();
      }
    } );
  }

  /**
   * Maps the arm and disarm ids to onArmed and onDisarmed; other ids throw on the first state
   * entry.
   */
  static IStateEnteredHandler.Delegate createStateEnteredHandler( final HandleInputMode mode, final MethodId methodId ) {
    return new IStateEnteredHandler.Delegate( mode, methodId, new IStateEnteredHandler() {
      @Override
      public void onStateEntered( State fromState, State toState ) {
        if ( methodId == disarmId )
          mode.onDisarmed( fromState, toState );
        else if ( methodId == armId )
          mode.onArmed( fromState, toState );
        else
          throw new IllegalArgumentException();
      }
    } );
  }

  /**
   * One factory for every transition-done callback of the state machine; an id without a branch
   * throws IllegalArgumentException only when that transition completes, not at setup.
   */
  static ITransitionDoneHandler.Delegate createTransitionDoneHandler( final HandleInputMode mode, final MethodId methodId ) {
    return new ITransitionDoneHandler.Delegate( mode, methodId, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone( Transition transition ) {
        if ( methodId == onReenableSnappingId )
          mode.onSnappingEnabled( transition );
        else if ( methodId == endDragId )
          mode.onDragFinish( transition );
        else if ( methodId == onDisableSnappingId )
          mode.onSnappingDisabled( transition );
        else if ( methodId == cancelDragId )
          mode.onDragCancel( transition );
        else if ( methodId == onDragId )
          mode.onDragStep( transition );
        else if ( methodId == beginDragId )
          mode.onDragStart( transition );
        else if ( methodId == activateId )
          mode.onTransitionActivated( transition );
        else if ( methodId == deactivateId )
          mode.onTransitionDeactivated( transition );
        else
          throw new IllegalArgumentException();
      }
    } );
  }

  /**
   * Returns a recognizer whose test forwards to the matching private check; an unknown id throws
   * on the first evaluation.
   */
  static IEventRecognizer createRecognizer( final HandleInputMode mode, final MethodId methodId ) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized( Object sender, IEventArgs args ) {
        if ( methodId == isValidEnableSnappingId )
          return mode.isEnableSnappingRecognized( sender, args );
        else if ( methodId == isValidDisableSnappingId )
          return mode.isDisableSnappingRecognized( sender, args );
        else if ( methodId == isValidCancelId )
          return mode.isCanceled( sender, args );
        else if ( methodId == isValidReleaseId )
          return mode.isReleased( sender, args );
        else if ( methodId == isValidDragId )
          return mode.isDragged( sender, args );
        else if ( methodId == isHoveringId )
          return mode.isHovering( sender, args );
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Asks the helper whether the event reports a lost mutex; used for the hover self-transition.
   */
  static IEventRecognizer createMutexLostRecognizer( final StateMachineInputModeHelper helper, final MethodId methodId ) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized( Object sender, IEventArgs args ) {
        if ( methodId == isMutexLostId )
          return helper.isMutexLost( sender, args );
        throw new IllegalArgumentException();
      }
    };
  }



  private void onTransitionActivated( Transition t ) {
    onConcurrencyControllerActivated();
  }

  private void onTransitionDeactivated( Transition t ) {
    onConcurrencyControllerDeactivated();
  }

  /**
   * Replays a drag step at the current pointer location so the handle's position reflects snapping
   * again at once; skipped when no enabled snap context is in use for this drag.
   */
  private void onSnappingEnabled( Transition t ) {
    snappingDisabled = false;
    if ( dragSnapContext != null && dragSnapContext.isEnabled() ) {
      onDragStep( t );
    }
  }

  /**
   * Same replay as onSnappingEnabled with the flag set, so updateDraggedHandle passes
   * snappingDisabled = true to the snap context.
   */
  private void onSnappingDisabled( Transition t ) {
    snappingDisabled = true;
    if ( dragSnapContext != null && dragSnapContext.isEnabled() ) {
      onDragStep( t );
    }
  }

  /**
   * activeHandle is cleared before handle.cancelDrag runs, so if the handle is removed from the
   * collection during cancel, onHandlesItemRemoved does not call cancel() again. Also reached by
   * releasing in pressed without moving. The collector is emptied before DragCanceled, so those
   * listeners see no affected items.
   */
  private void onDragCancel( Transition t ) {
    onDragCanceling( createInputModeEventArgs() );
    stateHelper.releaseMutex();
    IHandle handle = activeHandle;
    activeHandle = null;
    if ( handle != null ) {
      handle.cancelDrag( handleInputModeContext, handleStartLocation );
      invalidate();
    }
    if ( dragSnapContext != null ) {
      dragSnapContext.cancelDrag();
      dragSnapContext = null;
    }
    affectedItemsCollector.getItems().clear();
    onDragCanceled( createInputModeEventArgs() );
    onCanceled();
  }

  /**
   * Each entry into hover resets the snapping flag, so a drag never starts in the snap-disabled
   * mode left over from a previous one.
   */
  private void onArmed( State prev, State curr ) {
    snappingDisabled = false;
    arm( hoverHandle );
  }

  /**
   * Additional actions performed when armed.
   * Arming takes place when this mode installed, enabled and the mouse is hovering over a handle.
   * This mode sets the mouse cursor to the one returned by {@link IHandle#getCursor()}.
   * @param handle the handle the mouse is hovering over, or <code>null</code> if none.
   */
  protected void arm( IHandle handle ) {
    if(handle != null)
      getController().setPreferredCursor(handle.getCursor());
  }

  private void onDisarmed( State prev, State curr ) {
    disarm();
  }

  /**
   * Additional actions performed when disarmed.
   * This sets the mouse cursor to <code>null</code>.
   * @see #arm(IHandle)
   */
  protected void disarm() {
    getController().setPreferredCursor(null);
  }


  /**
   * Gets the context containing helper classes and settings for snapping during dragging.
   */
  public final SnapContext getSnapContext() {
    return snapContext;
  }

  /**
   * Sets the {@link #getSnapContext()}.
   * @see #getSnapContext()
   */
  public final void setSnapContext( SnapContext value ) {
    snapContext = value;
  }

  private SnapContext snapContext;

  /**
   * Gets the handle the mouse is hovering over or that is being dragged.
   */
  public final IHandle getCurrentHandle() {
    return hoverHandle;
  }

  // Returns the configured or looked-up snap context, or null if there is none or it is disabled.
  private SnapContext getActiveSnapContext() {
    SnapContext configured;
    SnapContext context = ( configured = getSnapContext() ) != null ? configured
        : getInputModeContext() != null ? LookupExtensions.lookup( SnapContext.class, getInputModeContext() )
        : null;
    return context != null && context.isEnabled() ? context : null;
  }

  /**
   * If no handle is known yet, hover is re-evaluated at the last location. The snap context is
   * chosen before the handle context is built so the context can be wrapped by it. Without a
   * handle, DragStarting and DragStarted are still raised but activeHandle stays null, so later
   * steps move nothing.
   */
  private void onDragStart( Transition t ) {
    initializingDrag = true;
    if ( hoverHandle == null && getCanvas() != null ) {
      isHovering( getCanvas(), getCanvas().getLastMouse2DEvent() );
    }

    stateHelper.requestMutex();
    if ( hoverHandle != null ) {
      dragSnapContext = getActiveSnapContext();
    }
    handleInputModeContext = createHandleInputModeContext();

    onDragStarting( createInputModeEventArgs() );

    if ( hoverHandle != null ) {
      activeHandle = hoverHandle;
      dragStartMouseLocation = stateHelper.getLastLocation();
      handleStartLocation = PointExtensions.toPointD( activeHandle.getLocation() );

      if ( dragSnapContext != null ) {
        // The snap context is initialized before the handle and told after the handle, so it can
        // observe the handle's own initializeDrag; the handle's cursor is applied as well.
        dragSnapContext.initializeDrag( handleInputModeContext, handleStartLocation );
      }
      activeHandle.initializeDrag( handleInputModeContext );
      getController().setPreferredCursor(  activeHandle.getCursor() );
      onDragStarted( createInputModeEventArgs() );
      if ( dragSnapContext != null ) {
        dragSnapContext.dragInitialized();
        if ( MultiplexingInputMode.controlFlag ) {
          onDragStarted( createInputModeEventArgs() );
        }
      }
    } else {
      onDragStarted( createInputModeEventArgs() );
    }
    // Reset only at the end; an exception thrown above would leave removals of the active handle
    // from canceling.
    initializingDrag = false;
  }

  /**
   * Each new drag starts with an empty affected-items set. The lookup answers only
   * IModelItemCollector, with that set, and returns null for every other type. When a snap context
   * is active the result is wrapped by it.
   */
  @SuppressWarnings ( "rawtypes" )
  protected IInputModeContext createHandleInputModeContext() {
    affectedItemsCollector.getItems().clear();

    IInputModeContext ctx = IInputModeContext.create(this, getInputModeContext(), new IContextLookup() {
        @Override
      public Object lookup( Object sender, Class type ) {
        return ( type == IModelItemCollector.class ? affectedItemsCollector : null );
      }
    });

    if (dragSnapContext != null) {
      ctx = dragSnapContext.wrapContext(ctx);
    }
    return ctx;
  }

  private IInputModeContext handleInputModeContext;

  /**
   * The handle's new location is its start location plus the pointer displacement. Example: handle
   * start (100,50), press at (103,52), pointer now (120,60): 100 + 17 = 117 and 50 + 8 = 58,
   * giving (117,58). A snap context may replace that point before the handle receives it, and is
   * then told both the raw and the snapped point.
   */
  private void updateDraggedHandle() {
    PointD location = stateHelper.getLastLocation();
    IHandle handle = activeHandle;
    if ( handle != null ) {
      PointD intermediateDropPoint = PointD.add( handleStartLocation, PointD.subtract( location, dragStartMouseLocation ) );
      SnapState ss = new SnapState( intermediateDropPoint );
      if ( dragSnapContext != null ) {
        ss = dragSnapContext.handleMove( intermediateDropPoint, snappingDisabled );
      }
      handle.handleMove( handleInputModeContext, handleStartLocation, ss.getLocation() );
      if ( dragSnapContext != null ) {
        dragSnapContext.dragged( intermediateDropPoint, ss );
      }
      getController().setPreferredCursor(handle.getCursor());
    }
    if ( handle != null ) {
      invalidate();
    }
  }

  /**
   * The same event args instance is passed to Dragging and Dragged, around one handle update.
   */
  private void onDragStep( Transition t ) {
    InputModeEventArgs args = createInputModeEventArgs();
    onDragging( args );
    updateDraggedHandle();
    onDragged( args );
  }

  /**
   * A final update positions the handle, then the raw drop point is recomputed so the snap context
   * can settle the final location handed to dragFinished. activeHandle is cleared first so a
   * removal during dragFinished does not cancel. The collector is cleared only after DragFinished,
   * so those listeners can still read getAffectedItems.
   */
  private void onDragFinish( Transition t ) {
    onDragFinishing( createInputModeEventArgs() );
    updateDraggedHandle();

    IHandle handle = activeHandle;
    if ( handle != null ) {
      activeHandle = null;

      PointD location = stateHelper.getLastLocation();
      PointD intermediateDropPoint = PointD.add( handleStartLocation, PointD.subtract( location, dragStartMouseLocation ) );
      if ( dragSnapContext != null ) {
        intermediateDropPoint = dragSnapContext.dragFinished( intermediateDropPoint, snappingDisabled ).getLocation();
        dragSnapContext = null;
      }
      handle.dragFinished( handleInputModeContext, handleStartLocation, intermediateDropPoint );
      getController().setPreferredCursor(handle.getCursor());
    }

    stateHelper.releaseMutex();
    onDragFinished( createInputModeEventArgs() );
    affectedItemsCollector.getItems().clear();
  }

  /**
   * Non-null only between a drag start over a handle and its finish or cancel; updateDraggedHandle
   * does nothing while it is null.
   */
  private IHandle activeHandle;
  /**
   * The snap context captured for the current drag; set back to null on finish and cancel.
   */
  private SnapContext dragSnapContext;
  /**
   * True while in the snap-disabled state; read by the snap context on every step and at finish.
   */
  private boolean snappingDisabled;

  /**
   * Lives only for the current drag: it reflects the collector's set, which is filled by handles
   * during a drag and emptied at start, finish and cancel.
   */
  public final IEnumerable<IModelItem> getAffectedItems() {
    return IEnumerable.create(affectedItemsCollector.getItems());
  }

  /**
   * Converts the handle's world x into view x as (x - viewPoint.x) * zoom, then applies the east
   * or west shift used when drawing. Example: x = 50, view x = 0, zoom 2 gives 100; an east-offset
   * handle gives 102, and a pointer at view x 104 is 2 away.
   */
  private static double getHorizontalDistance( IPoint handleLoc, HandleTypes type, PointD mouseViewLocation, PointD viewLocationPosition, double zoom, double eastOffset, double westOffset ) {
    double x = ( handleLoc.getX() - viewLocationPosition.x ) * zoom;
    if ( type.containsAll( HandleTypes.OFFSET_EAST ) ) {
      x += eastOffset;
    }
    if ( type.containsAll( HandleTypes.OFFSET_WEST ) ) {
      x += westOffset;
    }
    return Math.abs( x - mouseViewLocation.x );
  }

  /**
   * Vertical counterpart of getHorizontalDistance, with south and north shifts.
   */
  private static double getVerticalDistance( IPoint handleLoc, HandleTypes type, PointD mouseViewLocation, PointD viewLocationPosition, double zoom, double southOffset, double northOffset ) {
    double y = ( handleLoc.getY() - viewLocationPosition.y ) * zoom;
    if ( type.containsAll( HandleTypes.OFFSET_SOUTH ) ) {
      y += southOffset;
    }
    if ( type.containsAll( HandleTypes.OFFSET_NORTH ) ) {
      y += northOffset;
    }
    return Math.abs( y - mouseViewLocation.y );
  }

  /**
   * Determines whether a hit for a handle at the given location and with the given hit distances occurred.
   * The location and the hit distances in the horizontal and
   * vertical directions are given in view coordinates.
   * This implementation determines the canvas's hit test radius and
   * checks whether the view distance is within this radius.
   *
   * @param handle The handle to test for a hit.
   * @param mouseLocation The location to test for a hit.
   * @param viewDistances The view distances to the handle center.
   * @return <code>True</code>, if the handle is at this location, <code>false</code> otherwise.
   */
  protected boolean handleIsHit( IHandle handle, PointD mouseLocation, PointD viewDistances ) {
    double hitTestDistance = 3;
    if ( getCanvas() != null ) {
      hitTestDistance = getCanvas().getHitTestRadius() + 1.5;
    }

    return viewDistances.x <= hitTestDistance
        && viewDistances.y <= hitTestDistance;
  }

  /**
   * Determines which of the handles located at the given world coordinates gets hit.
   * Among the handles hit, the handle with the smallest sum of horizontal and vertical
   * view distances is returned.
   *
   * The distances are computed by {@link #getHorizontalDistance}
   * and {@link #getVerticalDistance} and checked by {@link #handleIsHit(IHandle, PointD, PointD)}
   *
   * @param mouseLocation The location to test for hit handles.
   * @return Any hit handle or null.
   */
  protected IHandle getClosestHitHandle( PointD mouseLocation ) {
    boolean controlFlag = MultiplexingInputMode.controlFlag;
    IHandle minDistHandle = null;
    double minDist = Double.MAX_VALUE;
    IPoint p;
    double horizontalDistance;
    double verticalDistance;
    double horizontalOffset = 2.0;
    double verticalOffset = 2.0;
    double farOffsetX = -3.0;
    double farOffsetY = -3.0;

    PointD viewLocation = getCanvas().toViewCoordinates( mouseLocation );
    PointD viewOffset = getCanvas().getViewPoint();
    double zoomFactor = getCanvas().getZoom();

    for ( IHandle handle : handles ) {
      p = handle.getLocation();
      if ( controlFlag ) {
        return handle;
      }

      verticalDistance = 0;
      horizontalDistance = 0;

      // Only the offset bits of the type matter for the hit position; shape and variant bits are
      // masked out.
      HandleTypes type = handle.getType().and( HandleTypes.OFFSET_MASK );

      horizontalDistance += getHorizontalDistance( p, type, viewLocation, viewOffset, zoomFactor, horizontalOffset, farOffsetX );
      verticalDistance += getVerticalDistance( p, type, viewLocation, viewOffset, zoomFactor, verticalOffset, farOffsetY );

      if ( verticalDistance + horizontalDistance < minDist && handleIsHit( handle, viewLocation, new PointD( horizontalDistance, verticalDistance ) ) ) {
        minDist = verticalDistance + horizontalDistance;
        minDistHandle = handle;
      }
      if ( controlFlag ) {
        break;
      }
    }
    return minDistHandle;
  }


  /**
   * Creates and adds a point handle with the given type to this mode.
   *
   * Creates a {@link PointHandle} with the given point and type and {@link #addHandle(IHandle) adds it} to this mode.
   * @param location The location of the handle.
   * @param cursor The cursor to show when the mouse hovers over the handle.
   * @param type The type of the handle.
   * @return The created {@link PointHandle}.
   */
  public final IHandle addHandle( IMutablePoint location, Cursor cursor, HandleTypes type ) {
    IHandle h = new PointHandle( location, type, cursor );
    addHandle( h );
    return h;
  }


  /**
   * Adds the given handle to this mode.
   *
   * @param handle The handle to add.
   */
  public final void addHandle( IHandle handle ) {
    if ( !handles.contains( handle ) ) {
      handles.add( handle );
      invalidate();
    }
  }


  /**
   * Removes the given handle from this mode.
   *
   * @param handle The handle to remove.
   */
  public final void removeHandle( IHandle handle ) {
    if ( handles.remove( handle ) ) {
      invalidate();
    }
  }

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} is finishing.
   */
  public final void addDragFinishingListener( IEventListener<InputModeEventArgs> value ) {
    // Listener pairs are raised as follows: Starting and Started in onDragStart, Dragging and
    // Dragged on each step, Finishing and Finished on release, Canceling and Canceled on cancel.
    dragFinishingListeners = AbstractDelegate.combine( dragFinishingListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the listener added by {@link #addDragFinishingListener(IEventListener)}.
   */
  public final void removeDragFinishingListener( IEventListener<InputModeEventArgs> value ) {
    dragFinishingListeners = AbstractDelegate.remove( dragFinishingListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Null until a listener is added; each raiser checks for null before calling.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragFinishingListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} finished.
   */
  public final void addDragFinishedListener( IEventListener<InputModeEventArgs> value ) {
    dragFinishedListeners = AbstractDelegate.combine( dragFinishedListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the listener added by {@link #addDragFinishedListener(IEventListener)}.
   */
  public final void removeDragFinishedListener( IEventListener<InputModeEventArgs> value ) {
    dragFinishedListeners = AbstractDelegate.remove( dragFinishedListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> dragFinishedListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} is starting.
   */
  public final void addDragStartingListener( IEventListener<InputModeEventArgs> value ) {
    dragStartingListeners = AbstractDelegate.combine( dragStartingListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the delegate added by {@link #addDragStartingListener(IEventListener)}.
   */
  public final void removeDragStartingListener( IEventListener<InputModeEventArgs> value ) {
    dragStartingListeners = AbstractDelegate.remove( dragStartingListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> dragStartingListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} started.
   */
  public final void addDragStartedListener( IEventListener<InputModeEventArgs> value ) {
    dragStartedListeners = AbstractDelegate.combine( dragStartedListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the delegate added by {@link #addDragStartedListener(IEventListener)}.
   */
  public final void removeDragStartedListener( IEventListener<InputModeEventArgs> value ) {
    dragStartedListeners = AbstractDelegate.remove( dragStartedListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> dragStartedListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} is ongoing.
   */
  public final void addDraggingListener( IEventListener<InputModeEventArgs> value ) {
    draggingListeners = AbstractDelegate.combine( draggingListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the delegate added by {@link #addDraggingListener(IEventListener)}.
   */
  public final void removeDraggingListener( IEventListener<InputModeEventArgs> value ) {
    draggingListeners = AbstractDelegate.remove( draggingListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> draggingListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} has finished a drag step.
   */
  public final void addDraggedListener( IEventListener<InputModeEventArgs> value ) {
    draggedListeners = AbstractDelegate.combine( draggedListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the delegate added by {@link #addDraggedListener(IEventListener)}.
   */
  public final void removeDraggedListener( IEventListener<InputModeEventArgs> value ) {
    draggedListeners = AbstractDelegate.remove( draggedListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> draggedListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} is canceled.
   */
  public final void addDragCanceledListener( IEventListener<InputModeEventArgs> value ) {
    dragCanceledListeners = AbstractDelegate.combine( dragCanceledListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the delegate added by {@link #addDragCanceledListener(IEventListener)}.
   */
  public final void removeDragCanceledListener( IEventListener<InputModeEventArgs> value ) {
    dragCanceledListeners = AbstractDelegate.remove( dragCanceledListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> dragCanceledListeners;

  /**
   * Adds a listener to be called when a drag along a {@link IHandle} is being canceled.
   */
  public final void addDragCancelingListener( IEventListener<InputModeEventArgs> value ) {
    dragCancelingListeners = AbstractDelegate.combine( dragCancelingListeners, IEventListener.Delegate.create( value ) );
  }

  /**
   * Removes the delegate added by {@link #addDragCancelingListener(IEventListener)}.
   */
  public final void removeDragCancelingListener( IEventListener<InputModeEventArgs> value ) {
    dragCancelingListeners = AbstractDelegate.remove( dragCancelingListeners, IEventListener.Delegate.create( value ) );
  }

  private IEventListener.Delegate<InputModeEventArgs> dragCancelingListeners;

  /**
   * Raises the DragStarting event.
   */
  protected void onDragStarting( InputModeEventArgs args ) {
    // Subclasses overriding any of these raisers suppress the registered listeners unless they
    // call the base method.
    if ( dragStartingListeners != null ) {
      dragStartingListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the DragStarted event.
   */
  protected void onDragStarted( InputModeEventArgs args ) {
    if ( dragStartedListeners != null ) {
      dragStartedListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the Dragging event.
   */
  protected void onDragging( InputModeEventArgs args ) {
    if ( draggingListeners != null ) {
      draggingListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the Dragged event.
   */
  protected void onDragged( InputModeEventArgs args ) {
    if ( draggedListeners != null ) {
      draggedListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the DragFinished event.
   */
  protected void onDragFinished( InputModeEventArgs args ) {
    if ( dragFinishedListeners != null ) {
      dragFinishedListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the DragFinishing event.
   */
  protected void onDragFinishing( InputModeEventArgs args ) {
    if ( dragFinishingListeners != null ) {
      dragFinishingListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the DragCanceled event.
   */
  protected void onDragCanceled( InputModeEventArgs args ) {
    if ( dragCanceledListeners != null ) {
      dragCanceledListeners.onEvent( this, args );
    }
  }

  /**
   * Raises the DragCanceling event.
   */
  protected void onDragCanceling( InputModeEventArgs args ) {
    if ( dragCancelingListeners != null ) {
      dragCancelingListeners.onEvent( this, args );
    }
  }

  /**
   * The visual style comes from the variant bits and the shape from the type bits of the handle's
   * type. The result is null when the type bits are zero, in which case the holder draws nothing
   * for that handle.
   */
  protected IVisual createVisual( IRenderContext ctx, IHandle handle ) {
    HandleTypes type = handle.getType();
    return createHandleVisual( getVariantIndex( type ), getShapeIndex( type ) );
  }

  /**
   * Converts the handle to view coordinates and shifts it by the same offsets used in hit testing.
   * A plain rectangle visual has its rectangle recentered on that point. Example: view point
   * (40,30) with the 6 by 6 square gives the rectangle at (37,27). A HandleShapeVisual instead
   * gets the point as its paint offset.
   */
  protected IVisual updateVisual( IRenderContext ctx, IHandle handle, IVisual visual ) {
    IPoint handlePoint = handle.getLocation();
    HandleTypes type = handle.getType().and( HandleTypes.OFFSET_MASK );
    PointD vp = ctx.toViewCoordinates( new PointD( handlePoint ) );
    double viewX = vp.x;
    double viewY = vp.y;
    double horizontalOffset = 2;
    double verticalOffset = 2;

    if ( type.containsAll( HandleTypes.OFFSET_EAST ) ) {
      viewX += horizontalOffset;
    }
    if ( type.containsAll( HandleTypes.OFFSET_WEST ) ) {
      viewX -= 3.0;
    }
    if ( type.containsAll( HandleTypes.OFFSET_SOUTH ) ) {
      viewY += verticalOffset;
    }
    if ( type.containsAll( HandleTypes.OFFSET_NORTH ) ) {
      viewY -= 3.0;
    }
    if ( visual instanceof ShapeVisual && ( (ShapeVisual) visual ).getShape() instanceof Rectangle2D.Double ) {
      Rectangle2D.Double rect = (Rectangle2D.Double) ( (ShapeVisual) visual ).getShape();
      rect.setRect( viewX - rect.getWidth() * 0.5, viewY - rect.getHeight() * 0.5, rect.getWidth(), rect.getHeight() );
      if (!MultiplexingInputMode.controlFlag) {
        return visual;
      }
    }
    if ( visual instanceof HandleShapeVisual ) {
      ( (HandleShapeVisual) visual ).setOffset( new PointD( viewX, viewY ) );
    }
    return visual;
  }

  /**
   * Maps the masked type value to one of seven shape builders; a masked value of 0 selects index
   * 0, meaning no visual, and any unlisted value falls back to the plain square.
   */
  private static int getShapeIndex( HandleTypes type ) {
    int shapeIndex;
    switch ( type.and( HandleTypes.TYPE_MASK ).value() ) {
      case 0:
        shapeIndex = 0;
        break;
      case 2:
        shapeIndex = 2;
        break;
      case 4:
        shapeIndex = 3;
        break;
      case 8:
        shapeIndex = 4;
        break;
      case 16:
        shapeIndex = 5;
        break;
      case 32:
        shapeIndex = 6;
        break;
      default:
        shapeIndex = 1;
    }
    return shapeIndex;
  }

  /**
   * Picks one of four color schemes from the variant bits; any unlisted value gives scheme 0.
   */
  private static int getVariantIndex( HandleTypes type ) {
    int variantIndex;
    switch ( type.and( HandleTypes.VARIANT_MASK ).value() ) {
      case 256:
        variantIndex = 1;
        break;
      case 512:
        variantIndex = 2;
        break;
      case 768:
        variantIndex = 3;
        break;
      default:
        variantIndex = 0;
        break;
    }
    return variantIndex;
  }

  private static IVisual createHandleVisual( int variantIndex, int shapeIndex ) {
    Color fillColor;
    Pen outlinePen;
    boolean controlFlag = MultiplexingInputMode.controlFlag;

    // Schemes: 0 black fill with white outline, 1 white with black, 2 dark gray with light gray, 3
    // light gray with dark gray.
    switch ( variantIndex ) {
      default:
      case 0:
        fillColor = Color.BLACK;
        outlinePen = Pen.getWhite();
        if (!controlFlag) {
          break;
        }
      case 1:
        fillColor = Color.WHITE;
        outlinePen = Pen.getBlack();
        if (!controlFlag) {
          break;
        }
      case 2:
        fillColor = Color.DARK_GRAY;
        outlinePen = Pen.getLightGray();
        if (!controlFlag) {
          break;
        }
      case 3:
        fillColor = Color.LIGHT_GRAY;
        outlinePen = Pen.getDarkGray();
        break;
    }

    // Index 0 returns null so that type is not drawn; the default mirrors index 1.
    switch ( shapeIndex ) {
      case 0:
        return null;
      case 1:
        return createSquareShapeVisual( fillColor, outlinePen );
      case 2:
        return createSquareVisual( fillColor, outlinePen );
      case 3:
        return createCircleRingVisual( fillColor, outlinePen );
      case 4:
        return createCircleVisual( fillColor, outlinePen );
      case 5:
        return createSquareRingVisual( fillColor, outlinePen );
      case 6:
        return createCornerMarkVisual( fillColor, outlinePen );
      default:
        return createSquareShapeVisual( fillColor, outlinePen );
    }
  }

  /**
   * Only this builder yields a plain ShapeVisual; it is centered at the origin and later moved by
   * rewriting its rectangle in updateVisual.
   */
  private static IVisual createSquareShapeVisual( Color color, Pen pen ) {
    return new ShapeVisual( new Rectangle2D.Double( -3.0, -3.0, 6, 6 ), pen, color );
  }

  /**
   * Four open corner brackets inside a 6 by 6 area, drawn together with an outer 7 by 7 square and
   * an inner 3 by 3 square, all centered at the origin and painted in that order.
   */
  private static IVisual createCornerMarkVisual( Color color, Pen pen ) {
    GeneralPath gp = new GeneralPath();

    gp.moveTo( -3, 1 );
    gp.lineTo( -3, -3 );
    gp.lineTo( -1, -3 );

    gp.moveTo( 3, -1 );
    gp.lineTo( 3, -3 );
    gp.lineTo( 1, -3 );

    gp.moveTo( -3, 1 );
    gp.lineTo( -3, 3 );
    gp.lineTo( -1, 3 );

    gp.moveTo( 3, 1 );
    gp.lineTo( 3, 3 );
    gp.lineTo( 1, 3 );
    Path2D.Double shape1 = gp.createPath( new Matrix2D() );

    Shape shape2 = new Rectangle2D.Double( -3.5, -3.5, 7, 7 );
    Shape shape3 = new Rectangle2D.Double( -1.5, -1.5, 3, 3 );
    
    HandleShapeVisual visual = new HandleShapeVisual( Arrays.asList( new Shape[]{ shape1, shape2, shape3 } ) );
    visual.setFill( color );
    visual.setPen( pen );
    return visual;

  }

  /**
   * An outer 6 by 6 square and an inner 2 by 2 square, both centered at the origin.
   */
  private static IVisual createSquareRingVisual( Color color, Pen pen ) {
    Shape shape1 = new Rectangle2D.Double( -3.0, -3.0, 6, 6 );
    Shape shape2 = new Rectangle2D.Double( -1.0, -1.0, 2, 2 );
    HandleShapeVisual visual = new HandleShapeVisual( Arrays.asList( new Shape[]{ shape1, shape2 } ) );
    visual.setFill( color );
    visual.setPen( pen );
    return visual;
  }

  /**
   * Two concentric circles of diameter 7 and 3 centered at the origin.
   */
  private static IVisual createCircleRingVisual( Color color, Pen pen ) {
    Ellipse2D.Double shape1 = new Ellipse2D.Double( -3.5, -3.5, 7, 7 );
    Ellipse2D.Double shape2 = new Ellipse2D.Double( -1.5, -1.5, 3, 3 );
    HandleShapeVisual visual = new HandleShapeVisual( Arrays.asList( new Shape[]{ shape1, shape2 } ) );
    visual.setFill( color );
    visual.setPen( pen );
    return visual;
  }

  /**
   * A single circle of diameter 7 centered at the origin.
   */
  private static IVisual createCircleVisual( Color color, Pen pen ) {
    Ellipse2D.Double shape1 = new Ellipse2D.Double( -3.5, -3.5, 7, 7 );
    HandleShapeVisual visual = new HandleShapeVisual( shape1 );
    visual.setFill( color );
    visual.setPen( pen );
    return visual;
  }

  /**
   * Same square as createSquareShapeVisual, but as a HandleShapeVisual, positioned through its
   * offset instead of rewriting its rectangle.
   */
  private static IVisual createSquareVisual( Color color, Pen pen ) {
    Rectangle2D.Double shape1 = new Rectangle2D.Double( -3.0, -3.0, 6, 6 );
    HandleShapeVisual visual = new HandleShapeVisual( shape1 );
    visual.setFill( color );
    visual.setPen( pen );
    return visual;
  }


  /**
   * Non-null only between an install that had a canvas component and the next uninstall.
   */
  private ICanvasObject canvasObject;

  /**
   * Paints several shapes defined around the origin, translated by an offset that updateVisual
   * sets to the handle's view position.
   */
  private static class HandleShapeVisual extends ShapeVisual {
    private List<Shape> shapes;

    public PointD getOffset() {
      return offset;
    }

    public void setOffset( PointD offset ) {
      this.offset = offset;
    }

    private PointD offset = PointD.ORIGIN;


    /**
     * Keeps the given list, not a copy, and paints its shapes in list order.
     */
    private HandleShapeVisual( List<Shape> shapes ) {
      this.shapes = shapes;
    }


    private HandleShapeVisual( Shape shape ) {

      this.shapes = new ArrayList<Shape>();
      shapes.add( shape );
    }


    /**
     * The previous transform is restored on both the normal and the exceptional path, so the
     * translation never leaks into later visuals.
     */
    @Override
    public void paint( IRenderContext context, Graphics2D gc ) {
      boolean controlFlag = MultiplexingInputMode.controlFlag;
      AffineTransform at = gc.getTransform();
      try {

        gc.translate( getOffset().getX(), getOffset().getY() );
        for ( Shape shape : shapes ) {
          paintShape( context, gc, shape );
          if ( controlFlag ) {
            return;
          }
        }

      } catch ( Throwable e ) {
        gc.setTransform( at );
        throw e;
      }
      gc.setTransform( at );
    }
  }

  /**
   * Keeps one holder per handle, in the collection's iteration order, reusing existing visuals
   * between frames instead of rebuilding all of them.
   */
  private static class HandleVisualGroup extends VisualGroup {
    private static final Collection<IHandle> EMPTY_HANDLES = EmptyCollection.getInstance();
    private final ArrayList<HandleVisualHolder> handleVisuals = new ArrayList<HandleVisualHolder>();
    private AffineTransform lastToViewTransform;

    HandleVisualGroup() {
    }

    /**
     * The group transform is replaced only when the context returns a different transform
     * instance. A null collection is treated as empty, which removes every visual.
     */
    final void updateHandleVisuals( IRenderContext ctx, Collection<IHandle> handles, HandleInputMode mode ) {
      boolean controlFlag = MultiplexingInputMode.controlFlag;
      AffineTransform toViewTransform = ctx.getToViewTransform();
      if ( toViewTransform != lastToViewTransform ) {
        lastToViewTransform = toViewTransform;
        setTransform( toViewTransform );
      }
      int i = 0;
      if ( handles == null ) {
        handles = EMPTY_HANDLES;
      }
      int handlesCount = handles.size();
      int handleVisualsCount = handleVisuals.size();
      // Case with no more handles than holders: update the first holders in order, remove the
      // visuals of the surplus ones and trim the list. Example: 2 handles and 3 holders updates
      // two, removes the third holder's visual and shrinks the list to 2.
      if ( handlesCount <= handleVisualsCount ) {
        for ( IHandle handle : handles ) {
          handleVisuals.get( i ).updateHandle( handle, ctx, mode, this );
          i++;
          if ( controlFlag ) {
            break;
          }
        }

        int c = i;
        while ( true ) {
          if ( i < handleVisualsCount ) {
            HandleVisualHolder holder = handleVisuals.get( i );
            handleVisuals.set( i, null );
            getChildren().remove( holder.visual );
            ++i;
            if ( controlFlag ) {
              break;
            }
            continue;
          }
          if ( c < handleVisuals.size() )
            handleVisuals.subList( c, handleVisuals.size() ).clear();
          break;
        }

        if ( !controlFlag ) {
          return;
        }
      }
      //noinspection unchecked
      IEnumerator<IHandle> iter = CollectionExtensions.getEnumerator( handles );
      i = 0;
      while ( true ) {
        if ( i >= handleVisualsCount ) {
          handleVisuals.ensureCapacity( handlesCount + 5 );
          break;
        }
        iter.moveNext();
        IHandle handle = iter.current();
        handleVisuals.get( i ).updateHandle( handle, ctx, mode, this );
        i++;
        if ( controlFlag ) {
          break;
        }
      }

      while ( iter.moveNext() ) {
        IHandle handle = iter.current();
        HandleVisualHolder newHolder = new HandleVisualHolder();
        newHolder.updateHandle( handle, ctx, mode, this );
        handleVisuals.add( newHolder );
        if ( controlFlag ) {
          break;
        }
      }
    }

    /**
     * Tracks the type its visual was built for; the initial INVISIBLE means a fresh holder for a
     * handle of that type never builds a visual.
     */
    private static class HandleVisualHolder {
      private HandleTypes handleType = HandleTypes.INVISIBLE;
      IVisual visual;

      /**
       * The visual is rebuilt only when the handle's type changes; otherwise it is repositioned. A
       * null visual, from an unbuilt type, skips repositioning.
       */
      public final void updateHandle( IHandle handle, IRenderContext ctx, HandleInputMode mode, HandleVisualGroup group ) {
        List children = group.getChildren();
        if ( !(handle.getType()).equals( handleType ) ) {
          if ( visual != null ) {
            children.remove( visual );
          }
          this.handleType = handle.getType();
          visual = mode.createVisual( ctx, handle );
          if ( visual != null ) {
            children.add( visual );
          }
        }
        if ( visual == null ) {
          return;
        }
        mode.updateVisual( ctx, handle, visual );
      }
    }
  }

  /**
   * Serves the canvas object: getVisualCreator stores the user object, the handle collection, and
   * returns itself, so the create and update calls that follow draw the most recently supplied
   * collection.
   */
  private static class HandleVisualDescriptor implements ICanvasObjectDescriptor, IVisualCreator {
    private Collection<IHandle> handles;
    private final HandleInputMode owner;

    public HandleVisualDescriptor( HandleInputMode owner ) {
      this.owner = owner;
    }

    @Override
    @SuppressWarnings ( "unchecked" )
    public final IVisualCreator getVisualCreator( Object userObject ) {
      handles = userObject instanceof Collection ? ( (Collection<IHandle>) userObject ) : null;
      return this;
    }

    @Override
    public final boolean isDirty( ICanvasContext context, ICanvasObject obj ) {
      // Always dirty, so the handle visuals are refreshed on every repaint regardless of whether
      // anything changed.
      return true;
    }

    @Override
    public final IBoundsProvider getBoundsProvider( Object userObject ) {
      return IBoundsProvider.UNBOUNDED;
    }

    @Override
    public final IVisibilityTestable getVisibilityTestable( Object userObject ) {
      // Unbounded, always visible and never hit-testable; handle hits are found by
      // getClosestHitHandle, not by the canvas.
      return IVisibilityTestable.ALWAYS;
    }

    @Override
    public final IHitTestable getHitTestable( Object userObject ) {
      return IHitTestable.NEVER;
    }

    @Override
    public final IVisual createVisual( IRenderContext context ) {
      HandleVisualGroup group = new HandleVisualGroup();
      group.updateHandleVisuals( context, handles, owner );
      return group;
    }

    @Override
    public final IVisual updateVisual( IRenderContext context, IVisual oldVisual ) {
      // An existing group is updated in place; any other old visual is reported as removed and
      // replaced by a new group.
      HandleVisualGroup group = oldVisual instanceof HandleVisualGroup ? ( (HandleVisualGroup) oldVisual ) : null;
      if ( group != null ) {
        group.updateHandleVisuals( context, handles, owner );
        return group;
      } else {
        RenderContextExtensions.childVisualRemoved( context, oldVisual );
        return createVisual( context );
      }
    }
  }
}
