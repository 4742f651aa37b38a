package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.IContextLookup;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.PromiseLike;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEventArgs;
import com.syvoto.yfiles.view.Mouse2DEventTypes;
import com.syvoto.yfiles.view.MouseButtons;

import java.awt.Cursor;
import java.util.concurrent.CompletionStage;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that moves items on the canvas through an {@link IPositionHandler}.
 * The handler is obtained from the query position handler event, falls back to {@link #getPositionHandler()}
 * and is used until a move is finished or canceled.
 */
public class MoveInputMode implements IInputMode {
  private final StateMachineInputModeHelper stateMachine;
  private int priority;
  private boolean exclusive = true;
  private Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
  private Cursor validBeginCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
  private IPositionHandler positionHandler;
  private IHitTestable hitTestable = IHitTestable.NEVER;
  private PointD initialLocation = new PointD();
  private final ItemCollectionWrapper affectedItemsCollector = new ItemCollectionWrapper(new HashSet<IModelItem>());
  private @Nullable IInputModeContext inputModeContext;
  private @Nullable IInputModeContext dragParentContext;
  private PromiseLike<Iterable<IModelItem>> dragPromise;
  private IEventRecognizer disableSnappingRecognizer;
  private IEventRecognizer enableSnappingRecognizer;
  private IEventRecognizer pressedRecognizer;
  private IEventRecognizer hoverRecognizer;
  private IEventRecognizer draggedRecognizer;
  private IEventRecognizer cancelRecognizer;
  private IEventRecognizer releasedRecognizer;
  private SnapContext snapContext;

  final StateMachineInputModeHelper getStateMachineHelper() {
    return stateMachine;
  }

  @Override
  public boolean stop() {
    boolean stopped = stateMachine.stopIfInitialState();
    if( stopped ) {
      onStopped();
    }
    return stopped;
  }

  @Override
  public void cancel() {
    // forward cancel to the state machine helper, which aborts the current interaction
    stateMachine.cancel();
  }

  /**
   * Gets or sets a value indicating if this mode is enabled, i.e., can handle events. A disabled mode will
   * not handle events.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isEnabled() {
    return stateMachine.isEnabled();
  }

  /**
   * @see #isEnabled()
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public void setEnabled( boolean enabled ) {
    stateMachine.setEnabled( enabled );
  }

  /**
   * Returns the input mode context that this input mode has been installed into.
   */
  public final IInputModeContext getInputModeContext() {
    return inputModeContext;
  }

  /**
   * Returns the canvas component this input mode is assigned to.
   */
  final CanvasComponent getCanvas() {
    return inputModeContext.getCanvasComponent();
  }

  /**
   * The state machine is configured only on the first install, so reinstalling does not add a
   * duplicate set of transitions. The context is stored before the helper is installed, because
   * callbacks can read it.
   */
  public void install(IInputModeContext inputModeContext, ConcurrencyController controller ) {
    this.inputModeContext = inputModeContext;
    if( !installed ) {
      installed = true;
      configureStateMachine();
    }
    stateMachine.install( inputModeContext, controller );
  }

  public void uninstall(IInputModeContext context) {
    stateMachine.uninstall( context );
    // After uninstall, getCanvas and doStartDrag must not be used until the mode is installed
    // again.
    this.inputModeContext = null;
  }

  @Nullable
  protected final ConcurrencyController getController() {
    return stateMachine.getConcurrencyController();
  }

  /**
   * Gets the priority for the input mode.
   */
  public final int getPriority() {
    return priority;
  }

  public final void setPriority( int priority ) {
    if( this.priority !=  priority) {
      this.priority = priority;
      // Before install there is no controller to notify, so only the value is stored.
      if(getController() == null) {
        return;
      }
      getController().onPriorityChanged();
    }
  }

  public final boolean isExclusive() {
    return exclusive;
  }

  public final void setExclusive( boolean exclusive ) {
    if( this.exclusive != exclusive ) {
      this.exclusive = exclusive;
      // The helper keeps its own copy of the flag, so both copies change together.
      stateMachine.setExclusive2( this.exclusive );
    }
  }

  /**
   * This method will be called if the {@code ConcurrencyController} becomes active.
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * This method will be called if the {@code ConcurrencyController} becomes
   * deactivated again.
   */
  protected void onConcurrencyControllerDeactivated() {
    ConcurrencyController controller = getController();
    // This expects a controller; clearing the cursor here keeps a hover or move cursor from
    // staying visible after deactivation.
    controller.setPreferredCursor( (Cursor) null );
  }

  /**
   * This method will be called when this input mode has been stopped successfully.
   */
  protected void onStopped() {
  }

  /**
   * This method will be called when canceling moving does succeed.
   */
  protected void onCanceled() {
  }

  /**
   * Helper method that creates a recognizer for our events.
   */
  static IEventRecognizer createMoveRecognizer( final MoveInputMode moveInputMode, final MethodId methodId ) {
    return new IEventRecognizer() {
      public boolean isRecognized( Object sender, final IEventArgs evt ) {
        // Dispatch compares the ids by identity against the static MethodId fields. Any other id
        // throws IllegalArgumentException, so each new recognizer needs its own branch here.
        if( methodId == MoveInputMode.validEnableSnappingMethodId )
          return moveInputMode.isEnableSnappingRecognized( sender, evt );
        if( methodId == MoveInputMode.validCancelMethodId )
          return moveInputMode.isCancelRecognized( sender, evt );
        if( methodId == MoveInputMode.validDisableSnappingMethodId )
          return moveInputMode.isDisableSnappingRecognized( sender, evt );
        if( methodId == MoveInputMode.validReleaseMethodId )
          return moveInputMode.isReleaseRecognized( sender, evt );
        if( methodId == MoveInputMode.validDragMethodId )
          return moveInputMode.isDragRecognized( sender, evt );
        if( methodId == MoveInputMode.ignoreShiftKeysMethodId )
          return moveInputMode.isShiftPressed(sender, evt);
        if( methodId == MoveInputMode.validPressMethodId )
          return moveInputMode.isPressRecognized( sender, evt );
        if( methodId == MoveInputMode.validHoverMethodId )
          return moveInputMode.isHoverRecognized( sender, evt );
        if( methodId == MoveInputMode.hoverMethodId )
          return moveInputMode.isValidHoverLocation( sender, evt );
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Initializes a new instance of the {@code MoveInputMode}.
   */
  public MoveInputMode() {
    this.stateMachine = new StateMachineInputModeHelper();
    stateMachine.setExclusive2( this.isExclusive() );
    setReleasedRecognizer( IEventRecognizer.MOUSE_LEFT_RELEASED );
    setCancelRecognizer( EventRecognizers.or( IEventRecognizer.ESCAPE_PRESSED, IEventRecognizer.MOUSE_LOST_CAPTURE_DURING_DRAG ) );
    setDraggedRecognizer( IEventRecognizer.MOUSE_DRAGGED );
    setPressedRecognizer( IEventRecognizer.MOUSE_LEFT_PRESSED );
    setEnableSnappingRecognizer( IEventRecognizer.SHORTCUT_UP );
    setDisableSnappingRecognizer( IEventRecognizer.SHORTCUT_DOWN );
    // The default hover recognizer uses the hit-test for a valid start location.
    setHoverRecognizer( createMoveRecognizer( this, hoverMethodId ) );
  }

  /**
   * Gets or sets the recognizer that will cause the input mode to temporarily disable snapping during the drag.
   * By default, this is {@link IEventRecognizer#SHORTCUT_DOWN}.
   */
  @Nonnull
  public final IEventRecognizer getDisableSnappingRecognizer() {
    return disableSnappingRecognizer;
  }

  /**
   * @see #getDisableSnappingRecognizer()
   */
  public final void setDisableSnappingRecognizer( @Nonnull IEventRecognizer value ) {
    disableSnappingRecognizer = value;
  }

  private boolean isDisableSnappingRecognized( Object sender, IEventArgs evt ) {
    return getDisableSnappingRecognizer().isRecognized( sender, evt );
  }

  /**
   * Gets or sets the recognizer that will cause the input mode to reenable snapping during the drag.
   * By default, this is {@link IEventRecognizer#SHORTCUT_UP}.
   */
  @Nonnull
  public final IEventRecognizer getEnableSnappingRecognizer() {
    return enableSnappingRecognizer;
  }

  /**
   * @see #getEnableSnappingRecognizer()
   */
  public final void setEnableSnappingRecognizer( @Nonnull IEventRecognizer value ) {
    enableSnappingRecognizer = value;
  }

  private boolean isEnableSnappingRecognized( Object sender, IEventArgs evt ) {
    return getEnableSnappingRecognizer().isRecognized( sender, evt );
  }

  /**
   * Gets or sets the recognizer which causes the input mode to prepare a move.
   * By default, this is a left button press in the canvas.
   */
  @Nonnull
  public final IEventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  /**
   * @see #getPressedRecognizer()
   */
  public final void setPressedRecognizer( @Nonnull IEventRecognizer value ) {
    pressedRecognizer = value;
  }

  private boolean isPressRecognized( Object sender, IEventArgs evt ) {
    return getPressedRecognizer().isRecognized( sender, evt );
  }

  static final MethodId hoverMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsHovering(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  /**
   * Gets or sets the recognizer which causes the input mode to enter the hover state.
   * By default, this recognizes events at a valid start location.
   */
  @Nonnull
  public final IEventRecognizer getHoverRecognizer() {
    return hoverRecognizer;
  }

  /**
   * @see #getHoverRecognizer()
   */
  public final void setHoverRecognizer( @Nonnull IEventRecognizer value ) {
    hoverRecognizer = value;
  }

  private boolean isHoverRecognized( Object sender, IEventArgs evt ) {
    return getHoverRecognizer().isRecognized( sender, evt );
  }

  /**
   * Gets or sets the recognizer which causes the input mode to change the location of the
   * item from the current drag position.
   * By default, this is a mouse drag event.
   */
  @Nonnull
  public final IEventRecognizer getDraggedRecognizer() {
    return draggedRecognizer;
  }

  /**
   * @see #getDraggedRecognizer()
   */
  public final void setDraggedRecognizer( @Nonnull IEventRecognizer value ) {
    draggedRecognizer = value;
  }

  private boolean isDragRecognized( Object sender, IEventArgs evt ) {
    return getDraggedRecognizer().isRecognized( sender, evt );
  }

  /**
   * Gets or sets the recognizer which causes the input mode to cancel the current move.
   * By default, this is an escape key press event and the losing of mouse capture during a drag.
   */
  @Nonnull
  public final IEventRecognizer getCancelRecognizer() {
    return cancelRecognizer;
  }

  /**
   * @see #getCancelRecognizer()
   */
  public final void setCancelRecognizer( @Nonnull IEventRecognizer value ) {
    cancelRecognizer = value;
  }

  private boolean isCancelRecognized( Object sender, IEventArgs evt ) {
    // always cancel on the helper's cancel events, regardless of the current recognizer
    if( stateMachine.isCancelEvent( sender, evt ) || getCancelRecognizer().isRecognized( sender, evt ) ) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets or sets the recognizer which causes the input mode to end the move.
   * By default, this is a left button release event.
   */
  @Nonnull
  public final IEventRecognizer getReleasedRecognizer() {
    return releasedRecognizer;
  }

  /**
   * @see #getReleasedRecognizer()
   */
  public final void setReleasedRecognizer( @Nonnull IEventRecognizer value ) {
    releasedRecognizer = value;
  }

  private boolean isReleaseRecognized( Object sender, IEventArgs evt ) {
    return getReleasedRecognizer().isRecognized( sender, evt );
  }

  /**
   * This method will register all states and transitions of the state machine.
   */
  private void configureStateMachine() {
    final StateMachine rootState = stateMachine.getRootState();
    // additional states
    final State hover = rootState.createState();
    this.hoverState = hover;
    final State dragStart = rootState.createState();
    this.dragStartState = dragStart;
    // dragging with snapping disabled
    final State dragFinish = rootState.createState();
    final State pressed = rootState.createState();

    {
      // deactivation
      rootState.addTransition( rootState.getStartState(), rootState.getStartState(), stateMachine.getDeactivatedRecognizer(), MoveInputMode.createTransitionAction( this, deactivateMethodId ) );
      // from default to hover state if stateMachine gets activated again
      rootState.addTransition( rootState.getStartState(), hover, EventRecognizers.and( stateMachine.getActivatedRecognizer(), createMoveRecognizer( this, validHoverMethodId ) ), EventRecognizers.combine( MoveInputMode.createTransitionAction( this, activateMethodId ), MoveInputMode.createTransitionAction( this, armMethodId ) ) );
      // activated also for other cases
      rootState.addTransition( rootState.getStartState(), rootState.getStartState(), stateMachine.getActivatedRecognizer(), MoveInputMode.createTransitionAction( this, activateMethodId ) );

    }
    //BEGIN Hovering
    {
      // go to hover state on any recognized hovering
      rootState.addTransition( rootState.getStartState(), hover, createMoveRecognizer( this, validHoverMethodId ), MoveInputMode.createTransitionAction( this, armMethodId ) );
    }
    //BEGIN Pressing
    {
      // go to pressed state on a recognized press
      rootState.addTransition( hover, pressed, createMoveRecognizer( this, validPressMethodId ), MoveInputMode.createTransitionAction( this, prepareMethodId ) );
      // stay in hover state while hovering
      rootState.addTransition( hover, hover, createMoveRecognizer( this, validHoverMethodId ) );
      // ignore shift
      rootState.addTransition( hover, hover, createMoveRecognizer( this, ignoreShiftKeysMethodId ) );
    }

    // stay in hover state when the mutex is lost
    rootState.addTransition( hover, hover, createStateRecognizer( stateMachine, mutexLostMethodId ) );
    //END Hovering
    //BEGIN Dragging
    {
      // leave hover state on any other event
      rootState.addTransition( hover, rootState.getStartState(), IEventRecognizer.ALWAYS, MoveInputMode.createTransitionAction( this, disarmMethodId ) );
      // start drag operation on a recognized drag
      rootState.addTransition( pressed, dragStart, createMoveRecognizer( this, validDragMethodId ), MoveInputMode.createTransitionAction( this, beginDragMethodId ) );
      // release before dragging goes back to hover state
      rootState.addTransition( pressed, hover, createMoveRecognizer( this, validReleaseMethodId ) );
      // disable snapping
      rootState.addTransition( dragStart, dragFinish, createMoveRecognizer( this, validDisableSnappingMethodId ), MoveInputMode.createTransitionAction( this, disableSnappingMethodId ) );
      // update drag move on further move during drag
      rootState.addTransition( dragStart, dragStart, createMoveRecognizer( this, validDragMethodId ), MoveInputMode.createTransitionAction( this, dragMethodId ) );
      // cancel drag if recognized
      rootState.addTransition( dragStart, rootState.getStartState(), createMoveRecognizer( this, validCancelMethodId ), MoveInputMode.createTransitionAction( this, cancelDragMethodId ) );
      // end drag if recognized
      rootState.addTransition( dragStart, hover, EventRecognizers.and( createMoveRecognizer( this, validReleaseMethodId ), createMoveRecognizer( this, validHoverMethodId ) ), MoveInputMode.createTransitionAction( this, endDragStayArmedMethodId ) );
      // Reached only when the release is not over a valid start location: the drag ends and the
      // cursor is cleared.
      rootState.addTransition( dragStart, rootState.getStartState(), createMoveRecognizer( this, validReleaseMethodId ), MoveInputMode.createTransitionAction( this, endDragDisarmMethodId ) );
      // dragging with snapping disabled
      // reenable snapping
      rootState.addTransition( dragFinish, dragStart, createMoveRecognizer( this, validEnableSnappingMethodId ), MoveInputMode.createTransitionAction( this, reenableSnappingMethodId ) );
      // update drag move on further move during drag
      rootState.addTransition( dragFinish, dragFinish, createMoveRecognizer( this, validDragMethodId ), MoveInputMode.createTransitionAction( this, dragMethodId ) );
      // cancel drag if recognized
      rootState.addTransition( dragFinish, rootState.getStartState(), createMoveRecognizer( this, validCancelMethodId ), MoveInputMode.createTransitionAction( this, cancelDragMethodId ) );
      // end drag if recognized
      rootState.addTransition( dragFinish, hover, EventRecognizers.and( createMoveRecognizer( this, validReleaseMethodId ), createMoveRecognizer( this, validHoverMethodId ) ), MoveInputMode.createTransitionAction( this, endDragStayArmedMethodId ) );
      // This mirrors the release handling of dragStart, so finishing a drag while snapping is
      // disabled behaves the same way.
      rootState.addTransition( dragFinish, rootState.getStartState(), createMoveRecognizer( this, validReleaseMethodId ), MoveInputMode.createTransitionAction( this, endDragDisarmMethodId ) );
    }
    //END Dragging.
  }

  final static MethodId reenableSnappingMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#OnReenableSnapping(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId endDragDisarmMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#EndDragAndDisarm(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId endDragStayArmedMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#EndDragAndStayArmed(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId cancelDragMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId validCancelMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidCancel(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId dragMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#OnDrag(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId disableSnappingMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#OnDisableSnapping(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId validDisableSnappingMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidDisableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId validEnableSnappingMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidEnableSnapping(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId validReleaseMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId beginDragMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#BeginDrag(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId validDragMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId disarmMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#Disarm(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId mutexLostMethodId = MethodId.create( "com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsMutexLostEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId ignoreShiftKeysMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IgnoreKeyEventsForShift(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId prepareMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId validPressMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId activateMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#Activate(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId armMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#Arm(com.syvoto.yfiles.view.input.Transition)" );
  final static MethodId validHoverMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#IsValidHover(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)" );
  final static MethodId deactivateMethodId = MethodId.create( "com.syvoto.yfiles.view.input.MoveInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)" );

  /**
   * Helper method that creates transition actions for our transitions.
   */
  static ITransitionDoneHandler.Delegate createTransitionAction( final MoveInputMode moveInputMode, final MethodId methodId ) {
    // Like createMoveRecognizer, this dispatches on MethodId identity and throws for an id without
    // a branch.
    return new ITransitionDoneHandler.Delegate( moveInputMode, methodId, new ITransitionDoneHandler() {
      public void onTransitionDone( TransitionNode transition ) {
        if( methodId == MoveInputMode.reenableSnappingMethodId ) {
          moveInputMode.onReenableSnapping( transition );
          return;
        }
        if( methodId == MoveInputMode.endDragDisarmMethodId ) {
          moveInputMode.onEndDragAndDisarm( transition );
          return;
        }
        if( methodId == MoveInputMode.endDragStayArmedMethodId ) {
          moveInputMode.onEndDragAndStayArmed( transition );
          return;
        }
        if( methodId == MoveInputMode.cancelDragMethodId ) {
          moveInputMode.onCancelDrag( transition );
          return;
        }
        if( methodId == MoveInputMode.dragMethodId ) {
          moveInputMode.onDragMove( transition );
          return;
        }
        if( methodId == MoveInputMode.disableSnappingMethodId ) {
          moveInputMode.onDisableSnapping( transition );
          return;
        }
        if( methodId == MoveInputMode.beginDragMethodId ) {
          moveInputMode.onBeginDrag( transition );
          return;
        }
        if( methodId == MoveInputMode.disarmMethodId ) {
          moveInputMode.onDisarm( transition );
          return;
        }
        if( methodId == MoveInputMode.prepareMethodId ) {
          moveInputMode.onPrepare( transition );
          return;
        }
        if( methodId == MoveInputMode.activateMethodId ) {
          moveInputMode.onActivated( transition );
          return;
        }
        if( methodId == MoveInputMode.armMethodId ) {
          moveInputMode.onArm( transition );
          return;
        }
        if( methodId == MoveInputMode.deactivateMethodId ) {
          moveInputMode.onDeactivate( transition );
          return;
        }
        throw new IllegalArgumentException();
      }
    } );
  }

  /**
   * Helper method that creates a recognizer for state machine events.
   */
  static IEventRecognizer createStateRecognizer( final StateMachineInputModeHelper helper, final MethodId methodId ) {
    return new IEventRecognizer() {
      public boolean isRecognized( Object sender, IEventArgs evt ) {
        if( methodId == MoveInputMode.mutexLostMethodId )
          return helper.isMutexLostEvent( sender, evt );
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Called on activation of the concurrency controller.
   */
  private void onActivated( TransitionNode transition ) {
    onConcurrencyControllerActivated();
  }

  /**
   * Called on deactivation of the concurrency controller.
   */
  private void onDeactivate( TransitionNode transition ) {
    onConcurrencyControllerDeactivated();
  }

  private boolean isShiftPressed( Object sender, IEventArgs evt ) {
    return IEventRecognizer.SHIFT_DOWN.isRecognized( sender, evt ) || IEventRecognizer.SHIFT_UP.isRecognized( sender, evt );
  }

  /**
   * Arms and prepares this mode in one step.
   */
  private void armAndPrepare( TransitionNode transition ) {
    // Arming before preparing means the valid-begin cursor is replaced by the move cursor that
    // onPrepare sets.
    onArm( transition );
    onPrepare( transition );
  }

  /**
   * Re-enables snapping: clears the snapping disabled flag and performs a virtual move if a snap context is active.
   */
  private void onReenableSnapping( TransitionNode transition ) {
    // Toggling snapping causes a move at the current location without any pointer movement, so the
    // items jump to or from the snapped position at once. No move is made when no enabled snap
    // context is active.
    snappingDisabled = false;
    if( activeSnapContext == null || !activeSnapContext.isEnabled() ) {
      return;
    }
    onDragMove( transition );
  }

  /**
   * Disables snapping: sets the snapping disabled flag and performs a virtual move if a snap context is active.
   */
  private void onDisableSnapping( TransitionNode transition ) {
    // This mirrors onReenableSnapping with the flag set.
    snappingDisabled = true;
    if( activeSnapContext == null || !activeSnapContext.isEnabled() ) {
      return;
    }
    onDragMove( transition );
  }

  /**
   * Cancels the move: raises the drag canceling event, releases the mutex, disarms, cancels the position handler
   * and the snap context, repaints, raises the drag canceled event and clears the collected {@link IModelItem}s.
   */
  private void onCancelDrag( TransitionNode transition ) {
    // The canceling event is raised before anything is undone; the canceled event is raised only
    // after the handler and the snap context have reverted.
    onDragCanceling( getEventArgs() );
    stateMachine.releaseMutex();
    onDisarm( transition );
    final IPositionHandler handler = this.activePositionHandler;
    // The field is cleared before cancelDrag is called, so isDragging already reports false while
    // the handler reverts.
    this.activePositionHandler = null;
    if( handler != null ) {
      // The handler receives the press location so it can restore the original position.
      handler.cancelDrag( inputModeContext, initialLocation );
    }
    if( activeSnapContext != null ) {
      activeSnapContext.cancelDrag();
      activeSnapContext = null;
    }
    stateMachine.repaint2();
    onDragCanceled( getEventArgs() );
    if( dragPromise != null ) {
      // A programmatic drag that is canceled completes with null instead of the affected items.
      dragPromise.setResult( null );
      dragPromise = null;
    }
    onCanceled();
    if( dragParentContext != null ) {
      inputModeContext = dragParentContext;
      dragParentContext = null;
    }
    // The collector is cleared last, so the canceled listeners can still see the affected items.
    affectedItemsCollector.getItems().clear();
  }

  /**
   * Prepares a move: clears the snapping disabled flag, sets the initial location to the current location
   * and shows the move cursor.
   */
  private void onPrepare( TransitionNode transition ) {
    // Each new press starts with snapping enabled, even if the previous drag ended with it
    // disabled.
    snappingDisabled = false;
    // This location becomes the reference point for every handleMove, cancelDrag and dragFinished
    // call of the following drag.
    initialLocation = stateMachine.getCurrentLocation();
    final ConcurrencyController controller = getController();
    if( controller != null ) {
      controller.setPreferredCursor( getMoveCursor());
    }
  }

  private boolean installed;

  /**
   * Gets or sets a testable instance that will be used to hit-test for valid start locations.
   */
  @Nonnull
  public final IHitTestable getHitTestable() {
    return hitTestable;
  }

  /**
   * @see #getHitTestable()
   */
  public final void setHitTestable( @Nonnull IHitTestable value ) {
    hitTestable = value;
  }

  /**
   * Gets the position handler of this input mode.
   * It is used if no position handler is provided through the query position handler event.
   * @see #addQueryPositionHandlerListener
   */
  @Nullable
  public final IPositionHandler getPositionHandler() {
    return positionHandler;
  }

  /**
   * @see #getPositionHandler()
   */
  public final void setPositionHandler( @Nullable IPositionHandler value ) {
    positionHandler = value;
  }

  /**
   * Queries whether the current event can initiate a move.
   */
  private boolean isValidHoverLocation( Object sender, IEventArgs evt ) {
    // Without a canvas component there is no location to test, so no hover is recognized.
    if( stateMachine.getCanvasComponent() != null ) {
      return isValidStartLocation( stateMachine.getCurrentLocation() );
    }

    return false;
  }

  /**
   * Queries whether the specified point can initiate a move.
   */
  protected boolean isValidStartLocation( @Nonnull PointD location ) {
    // A null hit-testable means no location is a valid start; the default is NEVER.
    return this.hitTestable != null && this.hitTestable.isHit( createHitTestContext(), location );
  }

  final IInputModeContext createHitTestContext() {
    // The hit test gets a child context with an empty lookup, not the drag context with its item
    // collector.
    return IInputModeContext.create(this, inputModeContext, ILookup.EMPTY);
  }

  /**
   * Gets or sets the cursor which is shown while hovering over a location where a move can begin.
   */
  @Nullable
  public final Cursor getValidBeginCursor() {
    return validBeginCursor;
  }

  /**
   * @see #getValidBeginCursor()
   */
  public final void setValidBeginCursor( @Nullable Cursor value ) {
    // When the mode is already hovering, the new cursor is shown at once instead of on the next
    // arm.
    if( getController() != null && isInHoverState() ) {
      getController().setPreferredCursor( value );
    }
    validBeginCursor = value;
  }

  /**
   * Checks whether the state machine is in the hover state.
   */
  private boolean isInHoverState() {
    final StateMachine rootState = stateMachine.getRootState();
    final State state = rootState.getCurrentState();
    return state == hoverState;
  }

  /**
   * The hover state of the state machine.
   */
  private State hoverState;

  /**
   * Gets or sets the cursor to use for moving the items.
   * The default is {@link Cursor#MOVE_CURSOR}.
   */
  @Nullable
  public final Cursor getMoveCursor() {
    return moveCursor;
  }

  /**
   * @see #getMoveCursor()
   */
  public final void setMoveCursor( @Nullable Cursor value ) {
    // The cursor is replaced at once only during a drag; in any other state the new value is used
    // from the next press on.
    if( getController() != null && isInDragState() ) {
      getController().setPreferredCursor( value );
    }

    moveCursor = value;
  }

  private boolean isInDragState() {
    final StateMachine rootState = stateMachine.getRootState();
    final State state = rootState.getCurrentState();
    // Every state other than start and hover counts as a drag, including the pressed state before
    // the first drag event.
    if( state == rootState.getStartState() || state == hoverState ) {
      return false;
    }
    return true;
  }

  /**
   * Arms this input mode.
   * Calls {@link #arm()}.
   */
  private void onArm( TransitionNode transition ) {
    arm();
  }

  /**
   * Performs additional arm operation.
   */
  protected void arm() {
    ConcurrencyController controller = getController();
    // This expects a controller to exist; it is reached through state transitions while the mode
    // is installed.
    controller.setPreferredCursor( getValidBeginCursor());
  }

  /**
   * Disarms this input mode.
   * Calls {@link #disarm()}.
   * @see #disarm()
   */
  private void onDisarm( TransitionNode transition ) {
    disarm();
  }

  /**
   * Performs additional disarm operation.
   */
  protected void disarm() {
    ConcurrencyController controller = getController();
    // This has the same controller precondition as arm.
    controller.setPreferredCursor( (Cursor) null );
  }

  /**
   * Ends an active drag operation and disarms.
   * Calls {@link #onFinishDrag(TransitionNode)} and {@link #disarm()}.
   * @see #onFinishDrag(TransitionNode)
   */
  private void onEndDragAndDisarm( TransitionNode transition ) {
    onFinishDrag( transition );
    // Disarming after the drag has finished clears the cursor once the move is complete.
    onDisarm( transition );
  }

  /**
   * Ends an active drag operation and stays armed.
   * Calls {@link #onFinishDrag(TransitionNode)} and {@link #arm()}.
   * @see #onFinishDrag(TransitionNode)
   */
  private void onEndDragAndStayArmed( TransitionNode transition ) {
    onFinishDrag( transition );
    // Re-arming restores the valid-begin cursor in place of the move cursor.
    onArm( transition );
  }

  /**
   * Gets or sets the snap context that is used by this input mode.
   */
  @Nullable
  public final SnapContext getSnapContext() {
    return snapContext;
  }

  /**
   * @see #getSnapContext()
   */
  public final void setSnapContext( @Nullable SnapContext value ) {
    snapContext = value;
  }

  // ---- event handling
  /**
   * Called to begin a drag.
   * Requests the mutex, raises the drag starting event, queries the {@link IPositionHandler} that will receive
   * the drag events, calls {@link IPositionHandler#initializeDrag} and raises the drag started event.
   * Afterwards, an initial move is performed.
   * @see #onDragMove(TransitionNode)
   * @see #isDragging
   * @see #onQueryPositionHandler
   */
  private void onBeginDrag( TransitionNode transition ) {
    // The mutex is taken before any drag event is raised, so other modes are blocked for the whole
    // drag. It is released again in onFinishDrag or onCancelDrag.
    stateMachine.requestMutex();
    // register snap context, which is released in onFinishDrag()
    activeSnapContext = determineSnapContext();
    // Clearing the cached args makes getEventArgs build a fresh instance for this drag. Every
    // event of one drag then shares that single instance.
    eventArgs = null;
    // The inputModeContext field is replaced with the wrapped context for the rest of the drag.
    // Because of this, the position handler, snap context and listeners all see the item collector
    // and any snap wrapping. This must happen after the snap context is determined, because the
    // wrapping depends on it.
    dragParentContext = inputModeContext;
    inputModeContext = createPositionHandlerInputModeContext();

    onDragStarting( getEventArgs() );
    if( activeSnapContext != null ) {
      activeSnapContext.initializeDrag( inputModeContext, initialLocation );
    }

    // Listeners receive the press location recorded in onPrepare, not the current drag location.
    QueryPositionHandlerEventArgs args = new QueryPositionHandlerEventArgs( inputModeContext, initialLocation );
    onQueryPositionHandler( args );

    if( args.isHandled() ) {
      activePositionHandler = args.getPositionHandler();
    }

    // Order of precedence: a handler supplied through the event, then the configured handler, then
    // a DefaultPositionHandler. activePositionHandler is therefore never null once a drag has
    // begun, and isDragging depends on that.
    if( activePositionHandler == null ) {
      activePositionHandler =  this.positionHandler != null ? positionHandler : new DefaultPositionHandler();
    }

    activePositionHandler.initializeDrag( inputModeContext );

    onDragStarted( getEventArgs() );
    if( activeSnapContext != null ) {
      activeSnapContext.dragInitialized();
    }
    // perform an initial move with the current location
    onDragMove( transition );
  }

  /**
   * Listeners that may provide a position handler for the current drag.
   * @see #onQueryPositionHandler
   */
  private IEventListener.Delegate<QueryPositionHandlerEventArgs> queryPositionHandlerDelegate;

  public final void addQueryPositionHandlerListener( @Nonnull IEventListener<QueryPositionHandlerEventArgs> value ) {
    queryPositionHandlerDelegate = AbstractDelegate.combine( queryPositionHandlerDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeQueryPositionHandlerListener( @Nonnull IEventListener<QueryPositionHandlerEventArgs> value ) {
    queryPositionHandlerDelegate = AbstractDelegate.remove( queryPositionHandlerDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the query position handler event.
   * @param ctx the event arguments through which a listener can provide the {@link IPositionHandler} for the current drag.
   */
  protected void onQueryPositionHandler( @Nonnull QueryPositionHandlerEventArgs ctx ) {
    if( queryPositionHandlerDelegate != null )
      queryPositionHandlerDelegate.onEvent( this, ctx );
  }

  /**
   * Determines and returns the snap context to be used for the current drag.
   * The default implementation first uses the {@link #getSnapContext()} property. If its value is null then it looks it up through the {@link IInputModeContext#lookup} method.
   * Returns null if the snap context is not enabled.
   */
  SnapContext determineSnapContext() {
    SnapContext context = getSnapContext();
    if( context == null ) {
      // The explicitly set snap context takes priority; the context lookup is used only when none
      // is set.
      context = getInputModeContext() != null ? getInputModeContext().lookup( SnapContext.class ) : null;
    }

    // A disabled snap context is treated as absent, so the snapping calls are skipped.
    return context != null && context.isEnabled() ? context : null;
  }

  /**
   * Returns whether a drag is currently in progress.
   */
  public final boolean isDragging() {
    // This is true from onBeginDrag until onFinishDrag or onCancelDrag clears the handler.
    return activePositionHandler != null;
  }

  /**
   * Creates the input mode context to pass to the position handler.
   * The default implementation wraps this input mode's context so that it provides the collector of affected items,
   * and lets the active snap context wrap it further.
   */
  @Nonnull
  protected IInputModeContext createPositionHandlerInputModeContext() {
    // The collector is emptied before every drag, so the affected items reflect only the current
    // move.
    affectedItemsCollector.getItems().clear();
    IInputModeContext wrappedContext = IInputModeContext.create(this, getInputModeContext(), new IContextLookup() {
      @Override
      public Object lookup( Object query, Class type ) {
        // Only IModelItemCollector is answered here; every other query returns null from this
        // layer.
        return type == IModelItemCollector.class ? affectedItemsCollector : null;
      }
    } );

    if( activeSnapContext != null ) {
      // The snap context wraps the outer layer, so it is consulted around the collector context.
      return activeSnapContext.wrapContext(wrappedContext);
    }
    return wrappedContext;
  }

  /**
   * Gets the initial location when the move operation started.
   * This is a model coordinate.
   */
  @Nonnull
  public final PointD getInitialLocation() {
    return initialLocation;
  }

  /**
   * Called on a drag event to update the location of the move.
   * Raises the dragging event, lets the active snap context handle the move, calls {@link IPositionHandler#handleMove},
   * notifies the active snap context with {@link SnapContext#dragged}, repaints and raises the dragged event.
   * @see #onDragging
   * @see #onDragged
   */
  private void onDragMove( TransitionNode transition ) {
    onDragging( getEventArgs() );

    // Without a snap context, the raw pointer location is passed through with NOT_SNAPPED.
    SnapState snapState = new SnapState(stateMachine.getCurrentLocation(), SnapTypes.NOT_SNAPPED);
    if ( activeSnapContext != null ) {
      // The snap context receives the disabled flag instead of being skipped, so it can still
      // track the drag while snapping is off.
      snapState = activeSnapContext.handleMove(snapState.getLocation(), snappingDisabled);
    }
    if( activePositionHandler != null ) {
        activePositionHandler.handleMove(inputModeContext, initialLocation, snapState.getLocation());
    }
    if( activeSnapContext != null ) {
        // The snap context is told about both the raw pointer location and the snapped result.
        activeSnapContext.dragged(stateMachine.getCurrentLocation(), snapState);
    }
    stateMachine.repaint2();
    onDragged( getEventArgs() );
  }

  /**
   * Called on a release event to end the drag.
   * Raises the drag finishing event, calls {@link IPositionHandler#dragFinished}, releases the mutex
   * and raises the drag finished event.
   * Repaints the canvas.
   * @see #onDragFinishing
   * @see #onDragFinished
   * @see #onDragMove(TransitionNode)
   */
  private void onFinishDrag( TransitionNode transition ) {
      // Order: the finishing event, then the final snapped location, then the handler, then the
      // mutex release, then the finished event, then the promise. Listeners of the finished event
      // can still read getAffectedItems, because the collector is cleared only afterwards.
      onDragFinishing( getEventArgs() );
      PointD endPoint = stateMachine.getCurrentLocation();
      if ( activeSnapContext != null ) {
          // The snap context decides the final location; for example, a release at (103, 48) may
          // end at a snapped (100, 50). activeSnapContext is cleared here, so later events of this
          // drag no longer snap.
          SnapState finalSnapState = activeSnapContext.dragFinished(endPoint, snappingDisabled);
          endPoint = finalSnapState.getLocation();
          activeSnapContext = null;
      }

      IPositionHandler handler = this.activePositionHandler;
      if( handler != null ) {
        // handleMove is called once more with the final point before dragFinished, so the handler
        // ends at the snapped location even if the last drag event reported a different position.
        handler.handleMove(inputModeContext, initialLocation, endPoint);
        handler.dragFinished(inputModeContext, initialLocation, endPoint);
        // Setting this to null ends the drag as far as isDragging is concerned.
        activePositionHandler = null;
      }

      stateMachine.releaseMutex();
      onDragFinished( getEventArgs() );
      if( dragPromise != null ) {
        dragPromise.setResult( this.getAffectedItems() );
        dragPromise = null;
      }

      affectedItemsCollector.getItems().clear();
      if( dragParentContext != null ) {
        inputModeContext = dragParentContext;
        dragParentContext = null;
      }
      stateMachine.repaint2();
  }

  @Nonnull
  public final IEnumerable<IModelItem> getAffectedItems() {
    // This reads the live collector, which is emptied after the finished or canceled events, so
    // callers should copy the result if they need it later.
    return IEnumerable.create( affectedItemsCollector.getItems() );
  }

  //region Snapping
  private SnapContext activeSnapContext;
  /**
   * Whether snapping is currently disabled through the {@link #getDisableSnappingRecognizer() disable snapping recognizer}.
   */
  private boolean snappingDisabled;
  //endregion

  private InputModeEventArgs eventArgs;
  /**
   * This method creates or returns the {@link InputModeEventArgs} instance to use for the current drag.
   */
  private InputModeEventArgs getEventArgs() {
    // The instance is created lazily, and onBeginDrag resets it, so one instance serves all events
    // of a single drag.
    if( eventArgs != null ) {
      return eventArgs;
    } else {
      eventArgs = new InputModeEventArgs( InputModeContextHelper.createContext( this ) );
      return eventArgs;
    }
  }

  /**
   * The position handler used during the current drag.
   */
  private IPositionHandler activePositionHandler;

  /**
   * The dragging state of the state machine.
   */
  private State dragStartState;

  //region DragStarting event
  /**
   * Listeners notified before starting a move.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragStartingDelegate;

  public final void addDragStartingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragStartingDelegate = AbstractDelegate.combine( dragStartingDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDragStartingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragStartingDelegate = AbstractDelegate.remove( dragStartingDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDragStartingListener} event.
   */
  protected void onDragStarting( @Nonnull InputModeEventArgs eventArgs ) {
    if( dragStartingDelegate != null )
      dragStartingDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified after a move has started.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragStartedDelegate;

  public final void addDragStartedListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragStartedDelegate = AbstractDelegate.combine( dragStartedDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDragStartedListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragStartedDelegate = AbstractDelegate.remove( dragStartedDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDragStartedListener} event.
   */
  protected void onDragStarted( @Nonnull InputModeEventArgs eventArgs ) {
    if( dragStartedDelegate != null )
      dragStartedDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified during a move.
   * Raised before calling the {@link IPositionHandler}.
   */
  private IEventListener.Delegate<InputModeEventArgs> draggingDelegate;

  public final void addDraggingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    draggingDelegate = AbstractDelegate.combine( draggingDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDraggingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    draggingDelegate = AbstractDelegate.remove( draggingDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDraggingListener} event.
   */
  protected void onDragging( @Nonnull InputModeEventArgs eventArgs ) {
    if( draggingDelegate != null )
      draggingDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified during a move.
   * Raised after calling the {@link IPositionHandler}.
   */
  private IEventListener.Delegate<InputModeEventArgs> draggedDelegate;

  public final void addDraggedListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    draggedDelegate = AbstractDelegate.combine( draggedDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDraggedListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    draggedDelegate = AbstractDelegate.remove( draggedDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDraggedListener} event.
   */
  protected void onDragged( @Nonnull InputModeEventArgs eventArgs ) {
    if( draggedDelegate != null )
      draggedDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified after a move has been finished.
   * Raised after calling the {@link IPositionHandler}.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragFinishedDelegate;

  public final void addDragFinishedListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragFinishedDelegate = AbstractDelegate.combine( dragFinishedDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDragFinishedListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragFinishedDelegate = AbstractDelegate.remove( dragFinishedDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDragFinishedListener} event.
   */
  protected void onDragFinished( @Nonnull InputModeEventArgs eventArgs ) {
    if( dragFinishedDelegate != null )
      dragFinishedDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified before a move is finished.
   * Raised before calling the {@link IPositionHandler}.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragFinishingDelegate;

  public final void addDragFinishingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragFinishingDelegate = AbstractDelegate.combine( dragFinishingDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDragFinishingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragFinishingDelegate = AbstractDelegate.remove( dragFinishingDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDragFinishingListener} event.
   */
  protected void onDragFinishing( @Nonnull InputModeEventArgs eventArgs ) {
    if( dragFinishingDelegate != null )
      dragFinishingDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified after a move has been canceled.
   * Raised after calling the {@link IPositionHandler}.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragCanceledDelegate;

  public final void addDragCanceledListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragCanceledDelegate = AbstractDelegate.combine( dragCanceledDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDragCanceledListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragCanceledDelegate = AbstractDelegate.remove( dragCanceledDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDragCanceledListener} event.
   */
  protected void onDragCanceled( @Nonnull InputModeEventArgs eventArgs ) {
    if( dragCanceledDelegate != null )
      dragCanceledDelegate.onEvent( this, eventArgs );
  }

  /**
   * Listeners notified before canceling a move operation.
   */
  private IEventListener.Delegate<InputModeEventArgs> dragCancelingDelegate;

  public final void addDragCancelingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragCancelingDelegate = AbstractDelegate.combine( dragCancelingDelegate, IEventListener.Delegate.create( value ) );
  }

  public final void removeDragCancelingListener( @Nonnull IEventListener<InputModeEventArgs> value ) {
    dragCancelingDelegate = AbstractDelegate.remove( dragCancelingDelegate, IEventListener.Delegate.create( value ) );
  }

  /**
   * Raises the {@link #addDragCancelingListener} event.
   */
  protected void onDragCanceling( @Nonnull InputModeEventArgs eventArgs ) {
    if( dragCancelingDelegate != null )
      dragCancelingDelegate.onEvent( this, eventArgs );
  }
  //endregion

  /**
   * Programmatically starts a move at the given location.
   * The returned stage completes with the affected items when the move is finished, or with null when it is canceled.
   */
  @Nonnull
  public CompletionStage<Iterable<IModelItem>> doStartDrag( @Nonnull PointD location ) {
    // Requires an installed, enabled mode; otherwise getController and the state machine cannot be
    // used.
    if( inputModeContext == null || ! isEnabled() ) {
      throw new IllegalStateException( "Cannot start move in uninstalled or disabled mode!" );
    }

    // Any interaction that is already running is aborted first, so the programmatic drag does not
    // overlap with one that was left half finished.
    cancel();

    if( ! stateMachine.canRequestMutex() ) {
      throw new IllegalStateException( "Cannot request mutex to start move!" );
    }

    // A synthetic press without buttons or modifiers is recorded, so recognizers and
    // getCurrentLocation see the requested location as the starting point.
    stateMachine.setLastMouseEvent( new Mouse2DEventArgs( Mouse2DEventTypes.PRESSED, location, MouseButtons.NONE, ModifierKeys.NONE, MouseButtons.NONE, ModifierKeys.NONE, false ) );
    stateMachine.setCurrentLocation( location );

    // This runs the arm and prepare steps that the hover and press transitions would normally
    // perform, so the cursor and initialLocation are set as for a real press.
    armAndPrepare( null );
    stateMachine.requestMutex();
    onBeginDrag( null );
    // The state is set directly, because no transition was taken. Later drag, release and cancel
    // events are then handled as in an interactive drag.
    stateMachine.getRootState().setCurrentState( dragStartState );

    // The promise is created after onBeginDrag, so an event raised while the drag starts cannot
    // complete it early.
    dragPromise = new PromiseLike<Iterable<IModelItem>>();
    return dragPromise.getTask();
  }

  /**
   * This fallback tracks only a single point: it moves to each new location, returns to the
   * original on cancel and keeps the final location when finished.
   */
  private static final class DefaultPositionHandler implements IPositionHandler {
    private final MutablePoint location;

    public DefaultPositionHandler() {
      location = new MutablePoint();
    }

    @Override
    public final IPoint getLocation() {
      return location;
    }

    @Override
    public final void initializeDrag( IInputModeContext context ) { }

    @Override
    public final void handleMove( IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation ) {
      // originalLocation is ignored; the point follows the absolute location, not a delta.
      PointExtensions.relocate(location, newLocation);
    }

    @Override
    public final void cancelDrag( IInputModeContext context, @Nonnull PointD originalLocation ) {
      PointExtensions.relocate(location, originalLocation);
    }

    @Override
    public final void dragFinished( IInputModeContext context, @Nonnull PointD originalLocation, @Nonnull PointD newLocation ) {
      PointExtensions.relocate(location, newLocation);
    }
  }
}
