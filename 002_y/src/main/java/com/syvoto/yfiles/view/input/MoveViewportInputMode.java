package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.BA;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.MA;
import com.syvoto.yfiles.utils.T;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.Cursor;
import java.time.Duration;
import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@T(ā = false, Ă = true, ă = false)
public class MoveViewportInputMode implements InputMode {

  private final InputModeDelegate inputDelegate;
  private InputModeContext context;
  private MoveViewportEventArgs eventArgs;
  private int state;
  private boolean inertiaEnabled = true;
  private PointD dragOrigin = new PointD();
  /**
   * True only while moveViewport is changing the viewport.
   */
  private boolean inViewportUpdate;
  private boolean initialized;

  private PointD velocity = new PointD();
  /**
   * Stays Instant.MIN until velocity tracking or inertia first sets it.
   */
  private Instant lastInertiaTime = Instant.MIN;
  private com.syvoto.yfiles.view.F animation;
  /**
   * Set once a viewport step falls below the movement threshold. It is read by the
   * INERTIA_IS_BELOW_THRESHOLD predicate.
   */
  private boolean inertiaFinished;

  private InputState validBeginState;
  private Cursor validBeginCursor, dragCursor;

  private Duration animationDuration;
  private boolean animateOnRelease;

  private boolean autoDragDisabled;
  private boolean previousAutoDragEnabled; // only meaningful for autoDragDisabled == true

  private EventRecognizer validBeginRecognizer;
  private EventRecognizer pressedRecognizer;
  private EventRecognizer draggedRecognizer;
  private EventRecognizer releasedRecognizer;

  /**
   * The samples are fed by recordVelocity and read by computeInertiaVelocity and isSlowEnough.
   */
  private final VelocityTracker velocityTracker = new VelocityTracker(40);

  final InputModeDelegate getInputDelegate() {
    return inputDelegate;
  }

  @Override
  public final int getState() {
    return state;
  }

  public final void setState(int value) {
    // The cursor controller is notified only on an actual state change.
    if (state != value) {
      state = value;
      if (getCursorController() != null) {
        getCursorController().ā();
      }
    }
  }

  public final boolean isInertiaEnabled() {
    return inertiaEnabled;
  }

  public final void setInertiaEnabled(boolean value) {
    if (inertiaEnabled != value) {
      inertiaEnabled = value;

      // The delegate keeps its own copy of the flag, so it must be updated on every change.
      inputDelegate.Ă(inertiaEnabled);
    }
  }

  /**
   * <summary>
   * Cancels the current drag operation.
   * </summary>
   * <returns>true if the current operation was canceled, false otherwise.</returns>
   */
  @Override
  public boolean stop() {
    // onStopped runs only if the delegate accepted the stop.
    boolean result = inputDelegate.ą();
    if (result) {
      onStopped();
    }
    return result;
  }

  /**
   * Indicates whether this input mode is enabled or not.
   */
  @T(ā=false, Ă=true)
  public boolean isEnabled() {
    return inputDelegate.Ď();
  }

  @T(ā=false, Ă=true)
  public void setEnabled(boolean enabled) {
    inputDelegate.ā(enabled);
  }

  @Override
  public final InputModeContext getContext() {
    return context;
  }

  @Nullable
  final CanvasComponent getCanvas() {
    return context.ط();
  }

  /**
   * Returns the cursor controller or null.
   */
  @Nullable
  protected final CursorController getCursorController() {
    return inputDelegate.Ĝ();
  }

  @Nonnull
  private MoveViewportEventArgs getEventArgs() {
    if (eventArgs != null) {
      return eventArgs;
    }
    // Created once and reused, so every event of this mode receives the same argument instance.
    eventArgs = new MoveViewportEventArgs(RA.ā(this));
    return eventArgs;
  }

  /**
   * Called when this mode is activated.
   */
  protected void onActivate() {
  }

  /**
   * Called when this mode is deactivated.
   */
  protected void onDeactivate() {
    getCursorController().ā((Cursor)null);
  }

  /**
   * Called from {@link #stop()}.
   * This can be used, for example, to clean up any remaining stuff from the last move operation.
   */
  protected void onStopped() {
  }

  /**
   * Called when the current move operation is canceled.
   * This can be used, for example, to clean up any remaining stuff from the last move operation.
   */
  protected void onReset() {
  }

  /**
   * Gets the duration of the inertia animation.
   * @see #setAnimateOnRelease(boolean)
   */
  @Nonnull
  public final Duration getAnimationDuration() {
    return animationDuration;
  }

  public final void setAnimationDuration(@Nonnull Duration value) {
    animationDuration = value;
  }

  /**
   * Gets a value indicating whether the viewport movement
    will be animated or immediately stopped on mouse up when the mouse moved fast.
   * @see #setAnimateOnRelease(boolean)
   */
  @com.syvoto.yfiles.graphml.c(ā = false, Ą = com.syvoto.yfiles.graphml.c.A_2.BOOLEAN_TYPE)
  public final boolean isAnimateOnRelease() {
    return animateOnRelease;
  }

  /**
   * Sets a value indicating whether the viewport movement
    will be animated or immediately stopped on mouse up when the mouse moved fast.
   * @see #isAnimateOnRelease()
   */
  @com.syvoto.yfiles.graphml.c(ā = false, Ą = com.syvoto.yfiles.graphml.c.A_2.BOOLEAN_TYPE)
  public final void setAnimateOnRelease(boolean value) {
    animateOnRelease = value;
  }

  private static final int
          STATE_IDLE = 0,
          STATE_PREPARED = 1,
          STATE_DRAGGING = 2;

  /**
   * inputDelegate must be assigned before the setters below, because setDragCursor reads the
   * delegate's state machine.
   */
  public MoveViewportInputMode() {
    InputModeDelegate delegate = inputDelegate = new InputModeDelegate();
    // Mirrors the initial inertia flag into the delegate.
    delegate.Ă(isInertiaEnabled());
    // Mouse events go through overrideMouseEvent so that events caused by our own viewport moves
    // can be filtered out.
    inputDelegate.ă(createViewportHandler(this, OVERRIDE_MOUSE_EVENT));

    setDragCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    setValidBeginRecognizer(EventRecognizer.ī);
    setReleasedRecognizer(EventRecognizers.Ă(
            EventRecognizer.Ī, EventRecognizer.ĩ));
    setDraggedRecognizer(EventRecognizer.ą);
    setPressedRecognizer(EventRecognizer.ā);
    // Off by default, so a drag ends on release without inertia and no velocity samples are
    // recorded.
    setAnimateOnRelease(false);
    setAnimationDuration(Duration.ofMillis(1500));
  }

  /**
   * Gets the cursor which will be shown during the valid begin gesture.
   * The default value is null, in which case the InputMode's default is used.
   */
  @Nullable
  @T(ā=false, Ă=true)
  public final Cursor getValidBeginCursor() {
    return validBeginCursor;
  }

  /**
   * Sets the cursor which will be shown during the valid begin gesture.
   * The default value is null, in which case the InputMode's default is used.
   */
  @T(ā=false, Ă=true)
  public final void setValidBeginCursor(@Nullable Cursor value) {
    validBeginCursor = value;
    // Applied at once only while the machine is in the valid-begin state. Otherwise onValidBegin
    // picks the new cursor up on the next valid begin.
    if (getCursorController() != null && isActiveState(validBeginState)) {
      getCursorController().ā(validBeginCursor);
    }
  }

  /**
   * Gets the cursor which will be shown during the drag.
   * The default value is the hand cursor.
   */
  @Nullable
  @T(ā=false, Ă=true)
  public final Cursor getDragCursor() {
    return dragCursor;
  }

  /**
   * Sets the cursor which will be shown during the drag.
   * The default value is the hand cursor.
   */
  @T(ā=false, Ă=true)
  public final void setDragCursor(@Nullable Cursor value) {
    dragCursor = value;
    InputState inputState = inputDelegate.ă().Ą();

    // The drag cursor is applied at once only in a state other than the default and valid-begin
    // states, that is, prepared, dragging or inertia.
    if (getCursorController() != null && inputState != null &&
            inputState != inputDelegate.ċ() && inputState != validBeginState) {

      getCursorController().ā(dragCursor);
    }
  }

  private boolean isActiveState(InputState inputState) {
    return inputState != null && inputDelegate.ă().Ą() == inputState;
  }


  // valid begin recognizer
  /**
   * Gets the recognizer which detects a valid begin operation.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final EventRecognizer getValidBeginRecognizer() {
    return validBeginRecognizer;
  }

  /**
   * Sets the recognizer which detects a valid begin operation.
   */
  @T(ā=false, Ă=true)
  public final void setValidBeginRecognizer(@Nonnull EventRecognizer value) {
    validBeginRecognizer = value;
  }

  private boolean isValidBegin(Object sender, D_2 de) {
    return getValidBeginRecognizer().ā(sender, de);
  }


  // press recognizer
  /**
   * Gets the recognizer which detects whether a valid press operation occurred.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final EventRecognizer getPressedRecognizer() {
    return pressedRecognizer;
  }

  /**
   * Sets the recognizer which detects whether a valid press operation occurred.
   */
  @T(ā=false, Ă=true)
  public final void setPressedRecognizer(@Nonnull EventRecognizer value) {
    pressedRecognizer = value;
  }

  private boolean isValidPress(Object sender, D_2 de) {
    return getPressedRecognizer().ā(sender, de);
  }


  // drag recognizer
  /**
   * Gets the recognizer which detects whether a valid drag operation occurred.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final EventRecognizer getDraggedRecognizer() {
    return draggedRecognizer;
  }

  /**
   * Sets the recognizer which detects whether a valid drag operation occurred.
   */
  @T(ā=false, Ă=true)
  public final void setDraggedRecognizer(@Nonnull EventRecognizer value) {
    draggedRecognizer = value;
  }

  private boolean isValidDrag(Object sender, D_2 de) {
    return getDraggedRecognizer().ā(sender, de);
  }


  // release recognizer
  /**
   * Gets the recognizer which detects whether a valid release operation occurred.
   */
  @Nonnull
  @T(ā=false, Ă=true)
  public final EventRecognizer getReleasedRecognizer() {
    return releasedRecognizer;
  }

  /**
   * Sets the recognizer which detects whether a valid release operation occurred.
   */
  @T(ā=false, Ă=true)
  public final void setReleasedRecognizer(@Nonnull EventRecognizer value) {
    releasedRecognizer = value;
  }

  private boolean isValidRelease(Object sender, D_2 de) {
    return getReleasedRecognizer().ā(sender, de);
  }

  private void initStateMachine() {
    InputStateMachine machine = inputDelegate.ă();
    InputState defaultState = inputDelegate.ċ();

    validBeginState = machine.ą();
    InputState inertiaState = machine.ą();

    InputState mousePrepared = machine.ą();
    InputState mouseDragging = machine.ą();

    validBeginState.ā("validBegin");
    inertiaState.ā("inertia");

    mousePrepared.ā("mousePrepared");
    mouseDragging.ā("mouseDragging");

    // default state
    machine.ā(defaultState, defaultState,
            inputDelegate.Ċ(), createTransitionAction(this, DEACTIVATE));
    machine.ā(defaultState, defaultState,
            inputDelegate.ď(), createTransitionAction(this, ACTIVATE));

    machine.ā(defaultState,
            validBeginState, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_BEGIN), createTransitionAction(this, ON_VALID_BEGIN));
    machine.ā(validBeginState,
            mousePrepared, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_PRESS), createTransitionAction(this, PREPARE));
    // Repeated valid-begin events keep the mode in validBegin.
    machine.ā(validBeginState,
            validBeginState, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_BEGIN));
    // Leaving validBegin without a press returns to the default state and clears the valid-begin
    // cursor.
    machine.ā(validBeginState,
            defaultState, EventRecognizer.ī, createTransitionAction(this, ON_INVALID_BEGIN));

    machine.ā(mousePrepared,
            mouseDragging, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_DRAG), createTransitionAction(this, BEGIN));
    machine.ā(mousePrepared,
            defaultState, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_RELEASE), createTransitionAction(this, CLEANUP));
    machine.ā(mousePrepared,
            defaultState, inputDelegate.Č(), createTransitionAction(this, CANCEL));
    machine.ā(mouseDragging,
            mouseDragging, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_DRAG), createTransitionAction(this, DRAG));
    // Registered before the plain release transition below, which accepts the same releases. The
    // inertia branch is meant only for releases this predicate rejects, that is, with
    // animateOnRelease on and fast enough movement.
    machine.ā(mouseDragging,
            defaultState, createTransitionPredicate(this, MoveViewportInputMode.MOUSE_RELEASED_WITHOUT_INERTIA), createTransitionAction(this, END));
    // Inertia starts from the tracked velocity.
    machine.ā(mouseDragging,
            inertiaState, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_RELEASE), new TransitionAction() {
              @Override
              public void ā(EventContext ec) {
                startInertia(true, false);
              }
            });
    machine.ā(mouseDragging,
            defaultState, inputDelegate.Č(), createTransitionAction(this, CANCEL_DRAG));
    machine.ā(mouseDragging,
            defaultState, inputDelegate.č(), createTransitionAction(this, END));
    machine.ā(inertiaState,
            defaultState, inputDelegate.Č(), createTransitionAction(this, CANCEL_INERTIA));
    machine.ā(inertiaState,
            defaultState, inputDelegate.č(), createTransitionAction(this, RELEASE_INERTIA));
    // A press during inertia stops the animation and prepares a new drag directly, without passing
    // through validBegin.
    machine.ā(inertiaState,
            mousePrepared, createTransitionPredicate(this, MoveViewportInputMode.IS_VALID_PRESS), createTransitionAction(this, CANCEL_INERTIA_MOUSE));
    machine.ā(inertiaState,
            defaultState, createTransitionPredicate(this, INERTIA_IS_BELOW_THRESHOLD),
            createTransitionAction(this, RELEASE_INERTIA));
  }

  /**
   * The dispatchers compare keys by reference, so only these static instances are accepted. Any
   * other key throws IllegalArgumentException when the handler runs, not when it is created.
   */
  static final MA OVERRIDE_MOUSE_EVENT = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#OverrideMouseEvent(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");
  static W.A_2<com.syvoto.yfiles.view.A_2> createViewportHandler(
          final MoveViewportInputMode instance, final MA event) {
    return new W.A_2<>(
            instance, event, new W<com.syvoto.yfiles.view.A_2>() {
              @Override
              public void ā(Object sender, com.syvoto.yfiles.view.A_2 args) {
                if (event == OVERRIDE_MOUSE_EVENT) {
                  instance.overrideMouseEvent(sender, args);
                } else {
                  throw new IllegalArgumentException();
                }
              }
            });
  }

  static final MA
          DEACTIVATE = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)"),
          ACTIVATE = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Activate(com.syvoto.yfiles.view.input.Transition)"),
          IS_VALID_BEGIN = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)"),
          ON_VALID_BEGIN = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#OnValidBegin(com.syvoto.yfiles.view.input.Transition)"),
          IS_VALID_PRESS = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)"),
          PREPARE = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)"),
          ON_INVALID_BEGIN = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#OnInvalidBegin(com.syvoto.yfiles.view.input.Transition)"),
          IS_VALID_DRAG = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)"),
          BEGIN = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Begin(com.syvoto.yfiles.view.input.Transition)"),
          IS_VALID_RELEASE = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)"),
          CLEANUP = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Cleanup(com.syvoto.yfiles.view.input.Transition)"),
          CANCEL = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Cancel(com.syvoto.yfiles.view.input.Transition)"),
          DRAG = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#Drag(com.syvoto.yfiles.view.input.Transition)"),
          MOUSE_RELEASED_WITHOUT_INERTIA = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#MouseReleasedWithoutInertia(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)"),
          END = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#End(com.syvoto.yfiles.view.input.Transition)"),
          CANCEL_DRAG = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)"),
          CANCEL_INERTIA = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#CancelInertia(com.syvoto.yfiles.view.input.Transition)"),
          RELEASE_INERTIA = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#ReleaseInertia(com.syvoto.yfiles.view.input.Transition)"),
          CANCEL_INERTIA_MOUSE = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#CancelInertiaMouse(com.syvoto.yfiles.view.input.Transition)"),
          INERTIA_IS_BELOW_THRESHOLD = MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#InertiaIsBelowThreshold(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  /**
   * Maps a transition key to its private action. An unknown key fails on first use.
   */
  static TransitionAction.A_2 createTransitionAction(
          final MoveViewportInputMode instance, final MA event) {
    return new TransitionAction.A_2(instance, event, new TransitionAction() {
      @Override
      public void ā(EventContext context) {
        if (event == CANCEL_INERTIA_MOUSE) {
          instance.cancelInertiaMouse(context);
        } else if (event == RELEASE_INERTIA) {
          instance.releaseInertia(context);
        } else if (event == CANCEL_INERTIA) {
          instance.cancelInertia(context);
        } else if (event == CANCEL_DRAG) {
          instance.cancelDrag(context);
        } else if (event == END) {
          instance.end(context);
        } else if (event == DRAG) {
          instance.drag(context);
        } else if (event == CANCEL) {
          instance.cancel(context);
        } else if (event == CLEANUP) {
          instance.cleanup(context);
        } else if (event == BEGIN) {
          instance.begin(context);
        } else if (event == ON_INVALID_BEGIN) {
          instance.onInvalidBegin(context);
        } else if (event == PREPARE) {
          instance.prepare(context);
        } else if (event == ON_VALID_BEGIN) {
          instance.onValidBegin(context);
        } else if (event == ACTIVATE) {
          instance.activate(context);
        } else if (event == DEACTIVATE) {
          instance.deactivate(context);
        } else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Maps a predicate key to its private check. An unknown key fails on first use.
   */
  static EventRecognizer createTransitionPredicate(
          final MoveViewportInputMode instance, final MA event) {
    return new EventRecognizer() {
      @Override
      public boolean ā(Object sender, D_2 args) {
        if (event == INERTIA_IS_BELOW_THRESHOLD) {
          return instance.isInertiaBelowThreshold(sender, args);
        } else if (event == MOUSE_RELEASED_WITHOUT_INERTIA) {
          return instance.isMouseReleasedWithoutInertia(sender, args);
        } else if (event == IS_VALID_RELEASE) {
          return instance.isValidRelease(sender, args);
        } else if (event == IS_VALID_DRAG) {
          return instance.isValidDrag(sender, args);
        } else if (event == IS_VALID_PRESS) {
          return instance.isValidPress(sender, args);
        } else if (event == IS_VALID_BEGIN) {
          return instance.isValidBegin(sender, args);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  private void activate(EventContext ec) {
    onActivate();
  }

  private void deactivate(EventContext ec) {
    onDeactivate();
  }

  private void onValidBegin(EventContext ec) {
    getCursorController().ā(getValidBeginCursor());
  }

  private void onInvalidBegin(EventContext ec) {
    getCursorController().ā((Cursor)null);
  }


  /**
   * Cancels the inertia animation when the mouse is pressed again and prepares a new drag.
   */
  private void cancelInertiaMouse(EventContext ec) {
    // Closes the move that belonged to the inertia phase before prepare records the new press
    // location.
    fireMoveEnded(getEventArgs());
    stopAnimation();
    fireMoveEnding(getEventArgs());
    prepare(ec);
  }

  /**
   * Stops an ongoing inertia animation.
   */
  private void cancelInertia(EventContext ec) {
    // releaseInertia runs end, which already calls finishDrag, and resetMove calls finishDrag
    // again. That second call is harmless for auto drag because autoDragDisabled was cleared by
    // the first.
    releaseInertia(ec);
    resetMove();
  }

  /**
   * Cancels an ongoing drag.
   */
  private void cancelDrag(EventContext ec) {
    // Unlike end, no drag-ending or drag-ended events fire here. Only the move events surround the
    // reset.
    fireMoveEnded(getEventArgs());
    // we call Reset instead of End
    resetMove();
    fireMoveEnding(getEventArgs());
  }

  /**
   * Cancels the current operation.
   */
  private void cancel(EventContext ec) {
    resetMove();
  }

  private void resetMove() {
    finishDrag();
    onReset();
  }

  /**
   * Whether the mouse was released without starting an inertia animation.
   */
  private boolean isMouseReleasedWithoutInertia(Object sender, D_2 args) {
    // release without inertia
    if (isValidRelease(sender, args)) {
      // no animation on release or slow
      return !isAnimateOnRelease() || isSlowEnough(true, false, true);
    }
    return false;
  }

  private void resetVelocityTracking() {
    // A new drag starts from zero velocity and an empty sample history.
    velocity = PointD.ORIGIN;
    velocityTracker.Ă();
    lastInertiaTime = Instant.now();
  }

  /**
   * Starts the inertia animation.
   * @param track whether the tracked velocity is used
   * @param flip unused
   */
  private void startInertia(boolean track, boolean flip) {
    // The velocity is computed before the canvas check. Without a canvas no animation starts.
    velocity = computeInertiaVelocity(track, flip);
    inertiaFinished = false;

    // Only one animation may drive the viewport, so any running one is stopped first.
    stopAnimation();

    final CanvasComponent canvas = getCanvas();
    if (canvas == null) {
      return;
    }

    // The velocity at release is captured here as a fixed reference, because updateInertia
    // overwrites the velocity field on every frame.
    final PointD targetVelocity = velocity;
    final Instant startTime = Instant.now();
    com.syvoto.yfiles.view.F viewportAnimation = new com.syvoto.yfiles.view.F(canvas);
    viewportAnimation.ă(true);
    animation = viewportAnimation;

    lastInertiaTime = startTime;
    animation.ā(new com.syvoto.yfiles.view.pA() {
      @Override
      public void ā(double currentTime) {
        updateInertia(targetVelocity, startTime);
        // inertiaFinished is set by moveViewport once a step moves less than 0.1 on both axes.
        // When stop() is refused, finish() ends the mode instead.
        if (isInertiaBelowThreshold(null, null)) {
          if (!stop()) {
            finish();
          }
        }
      }
    }, getAnimationDuration());
  }

  /**
   * Stops the inertia animation of the viewport.
   */
  private void releaseInertia(EventContext ec) {
    end(ec);
  }

  /**
   * Nulling the field makes repeated calls do nothing.
   */
  private void stopAnimation() {
    if (animation != null) {
      animation.ă();
      animation = null;
    }
  }

  /**
   * Advances the inertia by one animation frame. It moves by the current velocity over the frame
   * interval, then derives the next velocity from the fixed start velocity and the time since the
   * start.
   */
  private void updateInertia(@Nonnull PointD targetVelocity, @Nonnull Instant startTime) {
    Instant currentTime = Instant.now();
    Duration dt = BA.ā(currentTime, lastInertiaTime);

    // 5 milliseconds is the lower bound
    if (dt.toMillis() < 5L) {
      return;
    }

    PointD delta = PointD.ē(velocity, BA.ā(dt));
    moveViewport(delta);

    double elapsedTime = BA.ā(BA.ā(currentTime, startTime));

    // The easing always starts from targetVelocity, the velocity at release, never from the
    // decayed field. This makes the decay depend only on elapsed time, not on how many frames ran.
    velocity = new PointD(
            easeOut(elapsedTime, BA.ā(animationDuration), targetVelocity.x),
            easeOut(elapsedTime, BA.ā(animationDuration), targetVelocity.y));

    lastInertiaTime = currentTime;
  }

  /**
   * Cubic ease-out that simplifies to x * (1 - t/d)^3. It starts at x for t = 0 and reaches 0 at t
   * = d, so the inertia velocity decays to zero over the animation duration. For example, x = 300
   * and t = d/2 gives 300 * 0.125 = 37.5. For t beyond d the sign flips, e.g. t = 2d gives -x.
   */
  private static double easeOut(double t, double d, double x) {
    return -x * ((t = t / d - 1) * t * t + 1) + x;
  }

  private boolean isInertiaBelowThreshold(Object sender, D_2 args) {
    return inertiaFinished;
  }

  /**
   * Determines whether the recent drag movement is too slow to start an inertia animation.
   */
  private boolean isSlowEnough(boolean allowCache, boolean runBackwards, boolean ignoreAnimateOnRelease) {
    Duration sinceLast = Duration.between(lastInertiaTime, Instant.now());
    double timeSinceLast = sinceLast.getSeconds() + sinceLast.getNano() / 1e9 - .1;
    PointD location = getCanvas().ğ(getCanvas().ն().Ť());

    if (velocityTracker.ā(timeSinceLast, location)) {
      return true;
    }

    // The limit grows with zoom, e.g. 3 * 2 = 6 at zoom 2. With no canvas the limit is 3.
    return computeInertiaVelocity(allowCache, runBackwards).getVectorLength() <= 3 * (getCanvas() != null ? getCanvas().getZoom() : 1.0);
  }

  private void overrideMouseEvent(Object sender, com.syvoto.yfiles.view.A_2 e) {
    if (!inViewportUpdate) {
      // inViewportUpdate: don't process events caused by our own viewport changes
      inputDelegate.ă(sender, e);
    }
  }

  private void moveViewport(@Nonnull PointD delta) {
    // This is a re-entrancy guard. Mouse events raised by our own viewport change are dropped in
    // overrideMouseEvent, and nested moves are ignored. The finally block clears the flag on every
    // path, including the early return and exceptions.
    if (!inViewportUpdate) {
      inViewportUpdate = true;
      try {
        PointD move = getCanvas().տ()
                ? PointD.Ċ(getCanvas().ğ(PointD.ORIGIN), getCanvas().ğ(delta))
                : PointD.ē(delta, getCanvas().getZoom());

        // Steps of 0.1 or less on both axes count as standstill. That marks inertia finished, and
        // INERTIA_IS_BELOW_THRESHOLD then leaves the inertia state.
        if (Math.abs(move.x) > 1e-1 || Math.abs(move.y) > 1e-1) {
          // if we haven't stopped moving, the last update isn't the final one yet
          inertiaFinished = false;

          if (getCanvas().տ()) {
            getCanvas().setViewPoint(PointD.đ(getCanvas().getViewPoint(), delta));
            // Returning here still runs the finally block that clears inViewportUpdate.
            return;
          }

          final RectD oldViewport = getCanvas().getViewport();
          final RectD newViewport = oldViewport.Ķ(delta);

          RectD actualViewport = getCanvas().ջ().ā(getCanvas(), newViewport, false);
          if (RectD.ă(actualViewport, newViewport)) {
            getCanvas().Ć(actualViewport);
          } else {
            getCanvas().setViewPoint(PointD.đ(getCanvas().getViewPoint(), delta));
          }
        } else {
          inertiaFinished = true;
        }
      } finally {
        inViewportUpdate = false;
      }
    }
  }

  /**
   * Samples are taken only when animateOnRelease is on and outside our own viewport updates. Types
   * 1 and 2 are never recorded. drag passes 0.
   */
  private void recordVelocity(int type) {
    if (inViewportUpdate || !isAnimateOnRelease()) {
      return;
    }

    switch (type) {
      case 1:
      case 2:
        break;
      default:
        velocityTracker.ā(getCanvas().ğ(getCanvas().ն().Ť()));
        break;
    }
  }

  @Nonnull
  private PointD computeInertiaVelocity(boolean allowCache, boolean flip) {
    // Only the second entry of the tracker result is used. When allowCache is false, the average
    // is the origin, so no inertia velocity results.
    PointD[] minMaxMovements = velocityTracker.ā(.1, .3);
    PointD avgVelocity = allowCache && minMaxMovements != null
            ? minMaxMovements[1]
            : PointD.ORIGIN;

    // Speeds of 50 or less produce no inertia. Speeds above 3000 are scaled by inertiaMaxSpeed /
    // avgSpeed, e.g. 3000 / 6000 = 0.5.
    double inertiaActivationThreshold = 50;
    double inertiaMaxSpeed = 3000;
    double zoom = getCanvas() != null ? getCanvas().getZoom() : 1;

    double avgSpeed = avgVelocity.getVectorLength();
    if (avgSpeed > inertiaActivationThreshold) {
      if (avgSpeed > inertiaMaxSpeed) {
        avgVelocity = PointD.ē(avgVelocity, inertiaMaxSpeed / avgSpeed);
      }

      // The final factor is -1 / zoom, e.g. -0.5 at zoom 2. It turns the pointer movement into an
      // opposite viewport movement at view scale.
      return PointD.ē(avgVelocity, -1.0 / zoom);
    }
    return PointD.ORIGIN;
  }

  @Override
  public void finish() {
    inputDelegate.Ě();
  }

  /**
   * Auto drag is restored only if beginDrag disabled it. Clearing the flag keeps repeated calls
   * from restoring it twice.
   */
  private void finishDrag() {
    if (autoDragDisabled) {
      getCanvas().setAutoDragEnabled(previousAutoDragEnabled);
      autoDragDisabled = false;
    }

    // always stop animations!
    stopAnimation();

    clearCursor();
    if (inputDelegate.Ć()) {
      inputDelegate.Ē();
    }
  }

  private void beginDrag() {
    fireMoveStarting(getEventArgs());

    inputDelegate.Ă();

    // disable auto drag while dragging
    previousAutoDragEnabled = autoDragDisabled ? previousAutoDragEnabled : getCanvas().isAutoDragEnabled();
    autoDragDisabled = true;
    getCanvas().setAutoDragEnabled(false);

    fireMoveStarted(getEventArgs());
  }

  private void prepare(EventContext ec) {
    // dragOrigin stays fixed from press to release. Every drag step moves by the difference
    // between it and the current pointer location.
    dragOrigin = inputDelegate.Ą().Ť();
    showDragCursor();
  }

  protected void showDragCursor() {
    getCursorController().ā(getDragCursor());
  }

  protected void clearCursor() {
    getCursorController().ā((Cursor)null);
  }

  private void begin(EventContext ec) {
    beginDrag();
    // restart velocity tracking
    resetVelocityTracking();
  }

  private void drag(EventContext ec) {
    fireDragStarting(getEventArgs());

    // The sample is recorded before the viewport moves, while inViewportUpdate is still false.
    recordVelocity(0);
    moveByDragDelta();

    fireDragStarted(getEventArgs());
  }

  /** Converts the drag delta to a viewport movement and applies it to the viewport. */
  private void moveByDragDelta() {
    if (!inViewportUpdate) {
      moveViewport(PointD.Ċ(dragOrigin, inputDelegate.Ą().Ť()));
    }
  }

  private void cleanup(EventContext ec) {
    finishDrag();
  }

  private void end(EventContext ec) {
    // fire the dragEnding event
    fireDragEnding(getEventArgs());

    finishDrag();

    // fire the dragEnded event
    fireDragEnded(getEventArgs());
  }

  private W.A_2<MoveViewportEventArgs> dragStartingListeners;
  private W.A_2<MoveViewportEventArgs> dragStartedListeners;
  private W.A_2<MoveViewportEventArgs> dragEndingListeners;
  private W.A_2<MoveViewportEventArgs> dragEndedListeners;
  private W.A_2<MoveViewportEventArgs> moveStartingListeners;
  private W.A_2<MoveViewportEventArgs> moveStartedListeners;
  private W.A_2<MoveViewportEventArgs> moveEndingListeners;
  private W.A_2<MoveViewportEventArgs> moveEndedListeners;

  /**
   * Raises the moveStarting event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireMoveEnding(MoveViewportEventArgs)
   */
  protected void fireMoveStarting(@Nonnull MoveViewportEventArgs args) {
    if (moveStartingListeners != null) {
      moveStartingListeners.ā(this, args);
    }
  }

  /**
   * Raises the dragStarting event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireDragStarted(MoveViewportEventArgs)
   */
  protected void fireDragStarting(@Nonnull MoveViewportEventArgs args) {
    if (dragStartingListeners != null) {
      dragStartingListeners.ā(this, args);
    }
  }

  /**
   * Occurs immediately before a drag move operation starts.
   * @see #removeDragStartingListener(W)
   */
  public final void addDragStartingListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragStartingListeners = XA.ā(dragStartingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs immediately before a drag move operation starts.
   * @see #addDragStartingListener(W)
   */
  public final void removeDragStartingListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragStartingListeners = XA.ą(dragStartingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs once the drag move operation has started.
   * @see #removeDragStartedListener(W)
   */
  public final void addDragStartedListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragStartedListeners = XA.ā(dragStartedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs once the drag move operation has started.
   * @see #addDragStartedListener(W)
   */
  public final void removeDragStartedListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragStartedListeners = XA.ą(dragStartedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after input has stopped, but before drag move finish.
   * @see #removeDragEndingListener(W)
   */
  public final void addDragEndingListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragEndingListeners = XA.ā(dragEndingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after input has stopped, but before drag move finish.
   * @see #addDragEndingListener(W)
   */
  public final void removeDragEndingListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragEndingListeners = XA.ą(dragEndingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after drag move operation has finished.
   * @see #removeDragEndedListener(W)
   */
  public final void addDragEndedListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragEndedListeners = XA.ā(dragEndedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after drag move operation has finished.
   * @see #addDragEndedListener(W)
   */
  public final void removeDragEndedListener(@Nonnull W<MoveViewportEventArgs> value) {
    dragEndedListeners = XA.ą(dragEndedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs immediately before a move operation starts.
   * @see #removeMoveStartingListener(W)
   */
  public final void addMoveStartingListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveStartingListeners = XA.ā(moveStartingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs immediately before a move operation starts.
   * @see #addMoveStartingListener(W)
   */
  public final void removeMoveStartingListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveStartingListeners = XA.ą(moveStartingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs once the move operation has started.
   * @see #removeMoveStartedListener(W)
   */
  public final void addMoveStartedListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveStartedListeners = XA.ā(moveStartedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs once the move operation has started.
   * @see #addMoveStartedListener(W)
   */
  public final void removeMoveStartedListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveStartedListeners = XA.ą(moveStartedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after input has stopped, but before move finish.
   * @see #removeMoveEndingListener(W)
   */
  public final void addMoveEndingListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveEndingListeners = XA.ā(moveEndingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after input has stopped, but before move finish.
   * @see #addMoveEndingListener(W)
   */
  public final void removeMoveEndingListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveEndingListeners = XA.ą(moveEndingListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after move operation has finished.
   * @see #removeMoveEndedListener(W)
   */
  public final void addMoveEndedListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveEndedListeners = XA.ā(moveEndedListeners, W.A_2.ā(value));
  }

  /**
   * Occurs after move operation has finished.
   * @see #addMoveEndedListener(W)
   */
  public final void removeMoveEndedListener(@Nonnull W<MoveViewportEventArgs> value) {
    moveEndedListeners = XA.ą(moveEndedListeners, W.A_2.ā(value));
  }

  /**
   * Raises the moveStarted event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireMoveStarting(MoveViewportEventArgs)
   */
  protected void fireMoveStarted(@Nonnull MoveViewportEventArgs args) {
    if (moveStartedListeners != null) {
      moveStartedListeners.ā(this, args);
    }
  }

  /**
   * Raises the moveEnding event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireMoveEnded(MoveViewportEventArgs)
   */
  protected void fireMoveEnding(@Nonnull MoveViewportEventArgs args) {
    if (moveEndingListeners != null) {
      moveEndingListeners.ā(this, args);
    }
  }

  /**
   * Raises the dragEnded event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireDragEnding(MoveViewportEventArgs)
   */
  protected void fireDragEnded(@Nonnull MoveViewportEventArgs args) {
    if (dragEndedListeners != null) {
      dragEndedListeners.ā(this, args);
    }
  }

  /**
   * Raises the dragEnding event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireDragEnded(MoveViewportEventArgs)
   */
  protected void fireDragEnding(@Nonnull MoveViewportEventArgs args) {
    if (dragEndingListeners != null) {
      dragEndingListeners.ā(this, args);
    }
  }

  /**
   * Raises the dragStarted event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireDragStarting(MoveViewportEventArgs)
   */
  protected void fireDragStarted(@Nonnull MoveViewportEventArgs args) {
    if (dragStartedListeners != null) {
      dragStartedListeners.ā(this, args);
    }
  }

  /**
   * Raises the moveEnded event.
   * @param args the MoveViewportEventArgs instance containing the event data.
   * @see #fireMoveEnding(MoveViewportEventArgs)
   */
  protected void fireMoveEnded(@Nonnull MoveViewportEventArgs args) {
    if (moveEndedListeners != null) {
      moveEndedListeners.ā(this, args);
    }
  }

  @Override
  public void install(InputModeContext context, CursorController cursorController) {
    this.context = context;

    // Seeds the restore value so finishDrag has a defined setting even before the first drag.
    previousAutoDragEnabled = context.ط().isAutoDragEnabled();

    // initialize the state machine on first call
    if (!initialized) {
      initialized = true;
      initStateMachine();
    }

    inputDelegate.ā(context, cursorController);

    if (context.ط() != null) {
      // The handler lets an external cancel of a viewport animation stop the inertia animation.
      context.ط().ὂ.ā(
              createViewportAnimationCanceledHandler(this, ON_VIEWPORT_ANIMATION_CANCELED));
    }
  }

  static W.A_2
  createViewportAnimationCanceledHandler(
          final MoveViewportInputMode instance, final MA event) {
    return new W.A_2<>(instance, event, new W() {
              @Override
              public void ā(final Object sender, final D_2 args) {
                if (event == ON_VIEWPORT_ANIMATION_CANCELED) {
                  instance.onViewportAnimationCanceled(sender, args);
                } else {
                  throw new IllegalArgumentException();
                }
              }
            });
  }
  static final MA ON_VIEWPORT_ANIMATION_CANCELED =
          MA.ā("com.syvoto.yfiles.view.input.MoveViewportInputMode#OnViewportAnimationCanceled(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  @Override
  public void uninstall(InputModeContext context) {
    if (context.ط() != null) {
      // A new wrapper with the same instance and key is passed for removal.
      context.ط().ὂ.Ă(createViewportAnimationCanceledHandler(this, ON_VIEWPORT_ANIMATION_CANCELED));
    }

    inputDelegate.ā(context);
    this.context = null;
  }

  private void onViewportAnimationCanceled(Object object, D_2 d_2) {
    stopAnimation();
  }
}
