/*
 * Pans a canvas viewport by mouse drag, driven by a state machine that is built on the first
 * install. The machine runs from initial through validBegin, mousePrepared and mouseDragging, with
 * an optional inertia state after release. Mouse events from the helper reach onMouseEvent, which
 * feeds them to the machine unless a viewport move is running. Transitions and recognizers reach
 * private handlers through factories keyed by MethodId. Each drag event moves the view point by
 * the offset from the press location, while velocity samples feed an Animator that keeps panning
 * with a cubic ease-out after release.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.DurationExtensions;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.Animator;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.IAnimationCallback;
import com.syvoto.yfiles.view.Mouse2DEventArgs;

import java.awt.Cursor;
import java.time.Duration;
import java.time.Instant;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An input mode that allows to move the viewport with the mouse.
 */
@Obfuscation(stripAfterObfuscation=false, exclude=true, applyToMembers=false)
public class MoveViewportInputMode implements IInputMode
{
  /**
   * The underlying state machine helper.
   */
  private final StateMachineInputModeHelper stateMachine;
  /**
   * Set by install and cleared by uninstall; getCanvas dereferences it, so canvas-related calls
   * need the mode to be installed.
   */
  private IInputModeContext inputModeContext;
  /**
   * Created lazily by getEventArgs and then reused for every event this mode raises.
   */
  private InputModeEventArgs cachedEventArgs;
  private int priority;
  /**
   * Defaults to true; the constructor copies it into the helper, and setExclusive keeps the two in
   * step.
   */
  private boolean exclusive = true;
  /**
   * Press location recorded when the machine enters mousePrepared; every later drag event measures
   * the current mouse location against this same point.
   */
  private PointD dragStartLocation = new PointD();
  /**
   * Guards moveViewport against reentry and is true only while a move runs; onMouseEvent,
   * updateDrag and sampleVelocity do nothing while it is set.
   */
  private boolean moving;
  /**
   * True from startDragging until cleanup; it tells cleanup whether this mode changed the canvas
   * auto drag setting and must restore it.
   */
  private boolean autoDragDisabled;
  /**
   * Canvas auto drag setting to restore in cleanup; install reads it, and startDragging overwrites
   * it only when auto drag is not already disabled by this mode.
   */
  private boolean wasAutoDragEnabled;
  /**
   * Ensures createTransitions runs only on the first install, so reinstalling reuses the same
   * states and transitions.
   */
  private boolean initialized;
  /**
   * Per-second offset in world units; animateInertia multiplies it by elapsed seconds to get each
   * frame's move, then recomputes it from the ease-out curve.
   */
  private PointD velocity = new PointD();
  /**
   * Timestamp of the last inertia step or reset; animateInertia and isInertiaBelowThreshold
   * measure elapsed time from it.
   */
  private Instant lastSampleTime = Instant.MIN;
  /**
   * Non-null only while an inertia animation runs; stopAnimation stops it and clears it.
   */
  private Animator inertiaAnimator;
  /**
   * Written by moveViewport and cleared by startInertia; while true, the inertia state's
   * recognizer returns to initial, and the animation callback tries to stop.
   */
  private boolean stationary;
  /**
   * Null until createTransitions runs, so the cursor setters and isCurrentState skip it before the
   * first install.
   */
  private State validBeginState;
  private Cursor validBeginCursor;
  private Cursor dragCursor;
  /**
   * The constructor sets 1500 ms; it is both the Animator's run time and the span over which
   * easeOut decays the velocity to zero.
   */
  private Duration inertiaDuration;
  private boolean inertiaEnabled;

  /**
   * Gets the underlying state machine helper.
   * @return The {@link #stateMachine}.
   */
  final StateMachineInputModeHelper getStateMachine() {
    return stateMachine;
  }

  @Override
  public final int getPriority() {
    return priority;
  }

  /**
   * Sets the priority of this input mode and notifies the controller if it changed.
   */
  public final void setPriority(final int priority) {
    // Notifies the controller only on a real change, and only once a controller is attached
    // through install.
    if (this.priority != priority) {
      this.priority = priority;
      if (getController() != null) {
        getController().onPriorityChanged();
      }
    }
  }

  /**
   * Gets whether the input mode needs to get exclusive input access for starting to handle events.
   * @return The {@link #exclusive}.
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  public final void setExclusive(final boolean exclusive) {
    if (this.exclusive != exclusive) {
      this.exclusive = exclusive;
      // The helper keeps its own exclusive flag, so each change must be forwarded to it.
      stateMachine.setExclusive(this.exclusive);
    }
  }

  @Override
  public boolean stop() {
    // onStopped runs only when the helper reports success. The result is returned so that callers
    // such as the inertia callback can fall back to cancel when stopping fails.
    boolean stopped = this.stateMachine.stopIfInitialState();
    if (stopped) {
      onStopped();
    }
    return stopped;
  }

  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public boolean isEnabled() {
    return this.stateMachine.isEnabled();
  }

  /**
   * Sets whether this input mode is enabled.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public void setEnabled(final boolean enabled) {
    this.stateMachine.setEnabled(enabled);
  }

  @Override
  public final IInputModeContext getInputModeContext() {
    return this.inputModeContext;
  }

  /**
   * Gets the canvas component.
   */
  @Nullable
  final CanvasComponent getCanvas() {
    return inputModeContext.getCanvasComponent();
  }

  /**
   * Gets the controller instance that governs this input mode
   */
  @Nullable
  protected final ConcurrencyController getController() {
    return this.stateMachine.getConcurrencyController();
  }

  /**
   * Gets and caches an {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance.
   */
  @Nonnull
  private InputModeEventArgs getEventArgs() {
    // The args wrap a context built from this mode, made once on first use; every drag event after
    // that gets the same instance.
    return this.cachedEventArgs == null ? this.cachedEventArgs = new InputModeEventArgs(InputModeContextHelper.createContext(this)) : this.cachedEventArgs;
  }

  /**
   * Called after this input mode has been activated by its concurrency controller.
   */
  protected void onConcurrencyControllerActivated() {
  }

  /**
   * Called after this input mode has been deactivated by its concurrency controller.
   * Resets the preferred cursor.
   */
  protected void onConcurrencyControllerDeactivated() {
    // Clears any cursor this mode requested, so a cursor set for validBegin or dragging does not
    // outlive deactivation.
    getController().setPreferredCursor(null);
  }

  /**
   * Called after a currently running drag operation has been stopped.
   */
  protected void onStopped() {
  }

  /**
   * Called after a currently running drag operation has been canceled.
   */
  protected void onCanceled() {
  }

  /**
   * Gets the inertia animation duration.
   */
  @Nonnull
  public final Duration getInertiaDuration() {
    return inertiaDuration;
  }

  /**
   * Sets the inertia animation duration.
   * @param inertiaDuration The {@link #getInertiaDuration() }.
   */
  public final void setInertiaDuration(@Nonnull Duration inertiaDuration) {
    this.inertiaDuration = inertiaDuration;
  }

  /**
   * Specifies whether inertia is enabled after the drag operation.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isInertiaEnabled() {
    return inertiaEnabled;
  }

  /**
   * Specifies whether inertia is enabled after the drag operation.
   * @param inertiaEnabled The {@link #isInertiaEnabled() }.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setInertiaEnabled(boolean inertiaEnabled) {
    this.inertiaEnabled = inertiaEnabled;
  }

  /**
   * Wraps onMouseEvent in a delegate that carries the owner and the id. Any id other than
   * overrideMouseEventId throws IllegalArgumentException when an event arrives.
   */
  static IEventListener.Delegate<Mouse2DEventArgs> createMouseEventDelegate(final MoveViewportInputMode owner, MethodId _method_) {
    return new IEventListener.Delegate<Mouse2DEventArgs>(owner, _method_, new IEventListener<Mouse2DEventArgs>()
      {
        @Override
        public void onEvent(Object source, Mouse2DEventArgs evt)
        {
          if (_method_ == overrideMouseEventId) {
            owner.onMouseEvent(source, evt);
            return;
          }
          throw new IllegalArgumentException();
        }
      });
  }

  /**
   * Creates a new input mode instance.
   */
  public MoveViewportInputMode() {
    // The helper is configured before it is stored; isExclusive here still reads the field's
    // default of true.
    StateMachineInputModeHelper helper = new StateMachineInputModeHelper();
    helper.setExclusive(isExclusive());
    this.stateMachine = helper;
    // The mouse listener is registered at construction, but the transitions it drives are created
    // only on the first install.
    stateMachine.addMouseEventListener(createMouseEventDelegate(this, overrideMouseEventId));

    // Defaults: any event is a valid begin, a left press prepares, a drag moves, and a left
    // release or a lost capture during drag ends the operation; inertia is off.
    this.setDragCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    this.setValidBeginRecognizer(IEventRecognizer.ALWAYS);
    this.setReleasedRecognizer(EventRecognizers.or(IEventRecognizer.MOUSE_LEFT_RELEASED, IEventRecognizer.MOUSE_LOST_CAPTURE_DURING_DRAG));
    this.setDraggedRecognizer(IEventRecognizer.MOUSE_DRAGGED);
    this.setPressedRecognizer(IEventRecognizer.MOUSE_LEFT_PRESSED);
    this.setInertiaEnabled(false);
    this.setInertiaDuration(Duration.ofMillis(1500));
  }

  /**
   * Gets the mouse cursor to use while the input mode is in its valid begin state.
   * @return The {@link #setValidBeginCursor(java.awt.Cursor) }.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final Cursor getValidBeginCursor() {
    return this.validBeginCursor;
  }

  /**
   * Sets the mouse cursor to use while the input mode is in its valid begin state.
   * @param value The {@link #getValidBeginCursor() }.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setValidBeginCursor(@Nullable Cursor value) {
    validBeginCursor = value;
    // The new cursor shows at once only while the machine sits in validBegin with a controller
    // attached; otherwise it applies the next time applyValidBeginCursor runs.
    if (this.getController() != null && this.isCurrentState(validBeginState)) {
      this.getController().setPreferredCursor(this.validBeginCursor);
    }
  }

  /**
   * Gets the mouse cursor to use when dragging the content.
   * @return The {@link #setDragCursor(java.awt.Cursor) }.
   */
  @Nullable
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final Cursor getDragCursor() {
    return this.dragCursor;
  }

  /**
   * Sets the mouse cursor to use when dragging the content.
   * @param value The {@link #getDragCursor() }.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDragCursor(@Nullable Cursor value) {
    dragCursor = value;
    // The current state is read from the helper's root state machine and may be null.
    State currentState = stateMachine.getRootState().getCurrentState();
    // The cursor is applied at once only in mousePrepared, mouseDragging or inertia, that is, in
    // any state other than initial and validBegin, and only with a controller.
    if (this.getController() != null && currentState != null && currentState != stateMachine.getInitialState() && currentState != validBeginState) {
      this.getController().setPreferredCursor(this.dragCursor);
    }
  }

  private boolean isCurrentState(State state) {
    // The null check makes this false for validBeginState before createTransitions has run.
    return state != null && stateMachine.getRootState().getCurrentState() == state;
  }

  /**
   * Gets the event recognizer that decides whether the given event is allowed to start the drag operation.
   * @return The recognizer.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final IEventRecognizer getValidBeginRecognizer() {
    return validBeginRecognizer;
  }

  /**
   * Sets the event recognizer that decides whether the given event is allowed to start the drag operation.
   * @param validBeginRecognizer The recognizer, or {@link com.syvoto.yfiles.view.input.IEventRecognizer#ALWAYS} if the drag operation should always be allowed.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setValidBeginRecognizer(@Nonnull IEventRecognizer validBeginRecognizer) {
    this.validBeginRecognizer = validBeginRecognizer;
  }

  /**
   * The recognizer wrappers read the field on every call, so a setter changes how later events are
   * handled without rebuilding the transitions.
   */
  private boolean isValidBegin(Object sender, IEventArgs ma) {
    return getValidBeginRecognizer().isRecognized(sender, ma);
  }

  /**
   * Gets the event recognizer that decides whether the given event is the non-moving part of the begin recognizer.
   * @return The {@link #setPressedRecognizer(com.syvoto.yfiles.view.input.IEventRecognizer) }.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final IEventRecognizer getPressedRecognizer() {
    return this.pressedRecognizer;
  }

  /**
   * Sets the event recognizer that decides whether the given event is the non-moving part of the begin recognizer.
   * @param pressedRecognizer The {@link #getPressedRecognizer() }.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setPressedRecognizer(@Nonnull IEventRecognizer pressedRecognizer) {
    this.pressedRecognizer = pressedRecognizer;
  }

  private boolean isPressed(Object sender, IEventArgs ma) {
    return this.getPressedRecognizer().isRecognized(sender, ma);
  }

  /**
   * Gets the event recognizer that decides whether the given event is originated while dragging the mouse.
   * @return The {@link #setDraggedRecognizer(com.syvoto.yfiles.view.input.IEventRecognizer) }.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final IEventRecognizer getDraggedRecognizer() {
    return this.draggedRecognizer;
  }

  /**
   * Sets the event recognizer that decides whether the given event is originated while dragging the mouse.
   * @param draggedRecognizer The {@link #getDraggedRecognizer() }.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setDraggedRecognizer(@Nonnull IEventRecognizer draggedRecognizer) {
    this.draggedRecognizer = draggedRecognizer;
  }

  private boolean isDragged(Object sender, IEventArgs ma) {
    return this.getDraggedRecognizer().isRecognized(sender, ma);
  }

  /**
   * Gets the event recognizer that decides whether a given event releases the mouse after a drag operation.
   * @return
   * The {@link #setReleasedRecognizer(com.syvoto.yfiles.view.input.IEventRecognizer) }.
   */
  @Nonnull
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final IEventRecognizer getReleasedRecognizer() {
    return this.releasedRecognizer;
  }

  /**
   * Sets the event recognizer that decides whether a given event releases the mouse after a drag operation.
   * @param releasedRecognizer The {@link #getReleasedRecognizer() }.
   */
  @Obfuscation(stripAfterObfuscation=false, exclude=true)
  public final void setReleasedRecognizer(@Nonnull IEventRecognizer releasedRecognizer) {
    this.releasedRecognizer = releasedRecognizer;
  }

  private boolean isReleased(Object sender, IEventArgs ma) {
    return this.getReleasedRecognizer().isRecognized(sender, ma);
  }

  /**
   * Initializes the moving functionality.
   */
  private void createTransitions() {
    // All states are created in the helper's root machine; initialState comes from the helper, and
    // the other four are made here.
    StateMachine machine = this.stateMachine.getRootState();
    State initialState = this.stateMachine.getInitialState();
    this.validBeginState = machine.createState();
    State inertiaState = machine.createState();
    State mousePreparedState = machine.createState();
    State mouseDraggingState = machine.createState();

    // name the states
    this.validBeginState.setName("validBegin");
    inertiaState.setName("inertia");
    mousePreparedState.setName("mousePrepared");
    mouseDraggingState.setName("mouseDragging");

    // Activate/Deactivate
    machine.addTransition(initialState, initialState, this.stateMachine.getDeactivatedRecognizer(), createTransitionDelegate(this, deactivateId));
    machine.addTransition(initialState, initialState, this.stateMachine.getActivatedRecognizer(), createTransitionDelegate(this, activateId));

    // Moving is started between initialState and validBeginState
    machine.addTransition(initialState, validBeginState, createRecognizer(this, isValidBeginId), createTransitionDelegate(this, onValidBeginId));
    // A press records dragStartLocation and arms the drag cursor; a further valid-begin event
    // keeps the machine in validBegin.
    machine.addTransition(validBeginState, mousePreparedState, createRecognizer(this, isValidPressId), createTransitionDelegate(this, prepareId));
    machine.addTransition(validBeginState, validBeginState, createRecognizer(this, isValidBeginId));
    // ALWAYS matches every event, so from validBegin any event can return to initial, and
    // resetCursor clears the preferred cursor.
    machine.addTransition(validBeginState, initialState, IEventRecognizer.ALWAYS, createTransitionDelegate(this, onInvalidBeginId));

    // The moving mode is activated between mousePreparedState and mouseDraggingState
    machine.addTransition(mousePreparedState, mouseDraggingState, createRecognizer(this, isValidDragId), createTransitionDelegate(this, beginId));
    // We can also go from mousePrepareState directly to initialState, if the mouse was released (Click)
    machine.addTransition(mousePreparedState, initialState, createRecognizer(this, isValidReleaseId), createTransitionDelegate(this, cleanupId));

    // We can also cancel the operation in mousePrepareState
    machine.addTransition(mousePreparedState, initialState, this.stateMachine.getCancelRecognizer(), createTransitionDelegate(this, cancelId));

    // While dragging, move the viewport accordingly
    machine.addTransition(mouseDraggingState, mouseDraggingState, createRecognizer(this, isValidDragId), createTransitionDelegate(this, dragId));

    // If the mouse is released in mouseDraggingState, moving is finished immediately
    machine.addTransition(mouseDraggingState, initialState, createRecognizer(this, mouseReleasedWithoutInertiaId), createTransitionDelegate(this, endId));

    // If the mouse is released in mouseDraggingState with inertia enabled and above threshold, an animator is started
    machine.addTransition(mouseDraggingState, inertiaState, createRecognizer(this, isValidReleaseId), new ITransitionDoneHandler(){
      @Override
      public void onTransitionDone(TransitionNode info)
      {
        startInertia(true, false);
      }
      });

    // We can also cancel or finish the move in mouseDraggingState
    machine.addTransition(mouseDraggingState, initialState, this.stateMachine.getCancelRecognizer(), createTransitionDelegate(this, cancelDragId));
    machine.addTransition(mouseDraggingState, initialState, this.stateMachine.getStopRecognizer(), createTransitionDelegate(this, endId));

    // It is possible to cancel or stop the inertia animation
    machine.addTransition(inertiaState, initialState, this.stateMachine.getCancelRecognizer(), createTransitionDelegate(this, cancelInertiaId));
    machine.addTransition(inertiaState, initialState, this.stateMachine.getStopRecognizer(), createTransitionDelegate(this, releaseInertiaId));
    // or the mouse is pressed again, or the animation has come to rest
    machine.addTransition(inertiaState, mousePreparedState, createRecognizer(this, isValidPressId), createTransitionDelegate(this, cancelInertiaMouseId));
    // When the stationary flag is set, this recognizer ends inertia and releaseInertia finishes
    // the drag through finishDrag.
    machine.addTransition(inertiaState, initialState, createRecognizer(this, inertiaIsBelowThresholdId), createTransitionDelegate(this, releaseInertiaId));
  }

  /**
   * Maps each transition MethodId to its handler by reference comparison; an id with no branch
   * throws IllegalArgumentException when the transition runs.
   */
  static ITransitionDoneHandler.Delegate createTransitionDelegate(final MoveViewportInputMode owner, MethodId _method_) {
    //noinspection OverlyComplexAnonymousInnerClass
    return new ITransitionDoneHandler.Delegate(owner, _method_, new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(TransitionNode transitionInfo) {
        if (_method_ == cancelInertiaMouseId) {
          owner.cancelInertiaDrag(transitionInfo);
          return;
        }
        if (_method_ == releaseInertiaId) {
          owner.onDragFinish(transitionInfo);
          return;
        }
        if (_method_ == cancelInertiaId) {
          owner.cancelInertia(transitionInfo);
          return;
        }
        if (_method_ == cancelDragId) {
          owner.cancelDrag(transitionInfo);
          return;
        }
        if (_method_ == endId) {
          owner.finishDrag(transitionInfo);
          return;
        }
        if (_method_ == dragId) {
          owner.handleDrag(transitionInfo);
          return;
        }
        if (_method_ == cancelId) {
          owner.cancelMouse(transitionInfo);
          return;
        }
        if (_method_ == cleanupId) {
          owner.releaseDrag(transitionInfo);
          return;
        }
        if (_method_ == beginId) {
          owner.handleDragStart(transitionInfo);
          return;
        }
        if (_method_ == onInvalidBeginId) {
          owner.resetCursor(transitionInfo);
          return;
        }
        if (_method_ == prepareId) {
          owner.recordDragStart(transitionInfo);
          return;
        }
        if (_method_ == onValidBeginId) {
          owner.applyValidBeginCursor(transitionInfo);
          return;
        }
        if (_method_ == activateId) {
          owner.onActivate(transitionInfo);
          return;
        }
        if (_method_ == deactivateId) {
          owner.onDeactivate(transitionInfo);
          return;
        }
        throw new IllegalArgumentException();
      }
      });
  }

  /**
   * Maps each recognizer MethodId to a private predicate by reference comparison; an id with no
   * branch throws IllegalArgumentException on the first event it is asked about.
   */
  static IEventRecognizer createRecognizer(final MoveViewportInputMode owner, MethodId _method_) {
    //noinspection OverlyComplexAnonymousInnerClass
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        if (_method_ == inertiaIsBelowThresholdId) {
          return owner.isStationary(sender, args);
        }
        if (_method_ == mouseReleasedWithoutInertiaId) {
          return owner.isInertiaReleased(sender, args);
        }
        if (_method_ == isValidReleaseId) {
          return owner.isReleased(sender, args);
        }
        if (_method_ == isValidDragId) {
          return owner.isDragged(sender, args);
        }
        if (_method_ == isValidPressId) {
          return owner.isPressed(sender, args);
        }
        if (_method_ == isValidBeginId) {
          return owner.isValidBegin(sender, args);
        }
        throw new IllegalArgumentException();
      }
      };
  }

  private void onActivate(TransitionNode transitionInfo) {
    this.onConcurrencyControllerActivated();
  }

  private void onDeactivate(TransitionNode transitionInfo) {
    this.onConcurrencyControllerDeactivated();
  }

  private void applyValidBeginCursor(TransitionNode n) {
    this.getController().setPreferredCursor(this.getValidBeginCursor());
  }

  private void resetCursor(TransitionNode n) {
    this.getController().setPreferredCursor(null);
  }

  /**
   * dragCanceling fires before cleanup and dragCanceled after it, so listeners see the state
   * before and after the cursor, mutex and auto drag setting are restored.
   */
  private void cancelDrag(final TransitionNode n) {
    this.onDragCanceling(getEventArgs());
    this.finishCancel();
    this.onDragCanceled(getEventArgs());
  }

  private void cancelInertia(final TransitionNode n) {
    this.onDragFinish(n);
    this.finishCancel();
  }

  /**
   * Used while still in mousePrepared, where no drag has started, so no drag events are raised.
   */
  private void cancelMouse(final TransitionNode n) {
    this.finishCancel();
  }

  private void finishCancel() {
    // Cleanup comes before the onCanceled hook, so overriders see the restored canvas state.
    this.cleanup();
    this.onCanceled();
  }

  /**
   * Decides whether a release ends the drag directly. For example, with inertia disabled every
   * recognized release qualifies; with it enabled, the threshold check decides.
   */
  private boolean isInertiaReleased(Object sender, IEventArgs e) {
    if (this.isReleased(sender, e)) {
      return !this.isInertiaEnabled() || this.isInertiaBelowThreshold(true, false, true);
    } else {
      return false;
    }
  }

  private void resetVelocity() {
    // The velocity is zeroed, c runs on the tracker, and the timestamp is restarted at drag start.
    this.velocity = PointD.ORIGIN;
    this.velocityTracker.c();
    this.lastSampleTime = Instant.now();
  }

  private void startInertia(boolean reverseSign, boolean skipLastEvent) {
    // The offset from computeInertiaOffset becomes the starting velocity; stationary is cleared so
    // that inertia does not end on its first recognizer check.
    this.velocity = computeInertiaOffset(reverseSign, skipLastEvent);
    this.stationary = false;
    // Any previous inertia animation is stopped before a new one is created.
    this.stopAnimation();
    final CanvasComponent component = getCanvas();
    // Without a canvas no animator starts; the velocity stays set but nothing moves the viewport.
    if (component == null) {
      return;
    }
    // The starting velocity and start time are captured once, so every frame's ease-out decays
    // from the same initial value.
    final PointD startVelocity = this.velocity;
    final Instant startTime = Instant.now();
    Animator animator = new Animator(component);
    // User interaction stays allowed, so mouse events still reach the machine and a press can
    // interrupt inertia.
    animator.setUserInteractionAllowed(true);
    this.inertiaAnimator = animator;
    this.lastSampleTime = startTime;
    this.inertiaAnimator.animate(new IAnimationCallback(){
      @Override
      public void animate(double time)
      {
        animateInertia(startVelocity, startTime);
        // Once moveViewport marks the view as stationary, the callback tries a regular stop and
        // falls back to cancel if the helper refuses.
        if (isStationary(null, null) && !MoveViewportInputMode.this.stop()) {
          MoveViewportInputMode.this.cancel();
        }
      }
      }, this.getInertiaDuration());
  }

  /**
   * Shared by releaseInertia and cancelInertia; it simply runs finishDrag.
   */
  private void onDragFinish(TransitionNode transitionInfo) {
    this.finishDrag(transitionInfo);
  }

  private void cancelInertiaDrag(TransitionNode transitionInfo) {
    // Listeners see cancel events for the inertia, then recordDragStart takes the new press
    // location as the anchor for the next drag.
    this.onDragCanceling(getEventArgs());
    this.stopAnimation();
    this.onDragCanceled(getEventArgs());
    this.recordDragStart(transitionInfo);
  }

  private void stopAnimation() {
    // The null check makes repeated calls from cleanup, startInertia and the viewport listener
    // harmless.
    if (this.inertiaAnimator != null) {
      this.inertiaAnimator.stop();
      this.inertiaAnimator = null;
    }
  }

  private void animateInertia(@Nonnull PointD startVelocity, @Nonnull Instant startTime) {
    Instant now = Instant.now();
    // Time since the previous applied step, not since the last frame.
    Duration dt = DurationExtensions.minus(now, this.lastSampleTime);
    // Frames under 5 ms after the last step are skipped without updating lastSampleTime, so their
    // time carries into the next step.
    if (dt.toMillis() < 5) {
      return;
    }

    // The move is velocity times elapsed seconds; for example, a velocity of (-200, 0) over 20 ms
    // moves by (-4, 0).
    moveViewport(PointD.times(this.velocity, DurationExtensions.getTotalSeconds(dt)));

    Duration travelTime = DurationExtensions.minus(now, startTime);
    // Total seconds since inertia began; easeOut uses it rather than the frame delta, so the decay
    // depends only on wall time.
    double t = DurationExtensions.getTotalSeconds(travelTime);
    this.velocity = new PointD(
      easeOut(t, DurationExtensions.getTotalSeconds(this.getInertiaDuration()), startVelocity.x),
      easeOut(t, DurationExtensions.getTotalSeconds(this.getInertiaDuration()), startVelocity.y));
    this.lastSampleTime = now;
  }

  /**
   * Simplifies to -startValue times (progress/duration - 1) cubed. For example, with a start value
   * of 800 and a duration of 1.5 s, it gives 800 at 0 s, 100 at 0.75 s and 0 at 1.5 s.
   */
  private static double easeOut(double progress, double duration, double startValue) {
    double shifted = progress / duration - 1.0;
    return -startValue * (shifted * shifted * shifted + 1.0) + startValue;
  }

  /**
   * Phase codes for sampleVelocity; only PHASE_DRAG records a sample, and the other two return
   * early.
   */
  private static final int PHASE_DRAG = 0;
  private static final int PHASE_INERTIA = 1;
  private static final int PHASE_RELEASE = 2;

  /**
   * Ignores its arguments, so it serves both as a recognizer and as the direct check in the
   * animation callback with null arguments.
   */
  private boolean isStationary(Object sender, IEventArgs ea) {
    return this.stationary;
  }

  private boolean isInertiaBelowThreshold(boolean reverseSign, boolean skipLastEvent, boolean limit) {
    // Seconds since lastSampleTime minus 0.1. For example, 0.25 s elapsed gives 0.15, which is
    // passed to the tracker together with the last mouse location in view coordinates.
    double timeSinceLastSample = Duration.between(this.lastSampleTime, Instant.now()).toNanos() / 1e9 - 1.0 / 10.0;
    PointD viewPoint = this.getCanvas().toViewCoordinates(this.getCanvas().getLastMouse2DEvent().getLocation());
    // A true result from the tracker's b call counts as below threshold at once, without computing
    // an offset.
    if (this.velocityTracker.b(timeSinceLastSample, viewPoint)) {
      return true;
    }

    PointD offset = this.computeInertiaOffset(reverseSign, skipLastEvent);
    double distance = offset.getVectorLength();
    // Nonzero offsets from computeInertiaOffset have a length above 50/zoom. At zoom 1 the
    // threshold is 3, so only a zero offset passes; at zoom 5 the threshold is 15, so samples
    // between 50 and 75 also pass.
    return distance <= 3.0 * (this.getCanvas() != null ? this.getCanvas().getZoom() : 1.0);
  }

  private void onMouseEvent(Object sender, Mouse2DEventArgs args) {
    if (!moving) {
      // Events arriving while moveViewport runs are dropped rather than queued.
      this.stateMachine.processEvent(sender, args);
    }
  }

  /**
   * Moves the viewport by the specified offset.
   * @param offset The offset in world coordinates.
   */
  private void moveViewport(@Nonnull PointD offset) {
    // This flag decides whether the projection path returns early and whether the view point is
    // shifted after a limited zoom.
    boolean incremental = MultiplexingInputMode.c();
    if (!moving) {
      moving = true;
      try {
        // The pixel size of the move: with a projection, the view-coordinate difference between
        // the origin and the offset; otherwise, the offset times the zoom.
        PointD delta = getCanvas().hasProjection()
                ? PointD.subtract(getCanvas().toViewCoordinates(PointD.ORIGIN), getCanvas().toViewCoordinates(offset))
                : PointD.times(offset, getCanvas().getZoom());
        // Moves of 0.1 pixel or less on both axes are not applied. For example, an offset of 0.05
        // at zoom 1 gives 0.05 and only sets stationary, while at zoom 4 it gives 0.2 and moves.
        if (Math.abs(delta.x) > 0.1 || Math.abs(delta.y) > 0.1) {
          this.stationary = false;
          if (getCanvas().hasProjection()) {
            // With a projection the view point moves directly; in incremental mode the method
            // returns here, and the finally block still clears moving.
            getCanvas().setViewPoint(PointD.add(getCanvas().getViewPoint(), offset));
            if (incremental) {
              return;
            }
          }
          RectD newViewport = this.getCanvas().getViewport().getTranslated(offset);
          // The limiter may clamp the translated viewport. If it does, the canvas zooms to the
          // clamped rectangle; otherwise only the view point shifts.
          RectD limitedViewport = this.getCanvas().getViewportLimiter().limitViewport(this.getCanvas(), newViewport, false);
          if (RectD.notEquals(limitedViewport, newViewport)) {
            this.getCanvas().zoomTo(limitedViewport);
            if (!incremental) {
              this.getCanvas().setViewPoint(PointD.add(this.getCanvas().getViewPoint(), offset));
            }
          } else {
            this.getCanvas().setViewPoint(PointD.add(this.getCanvas().getViewPoint(), offset));
          }
          if (!incremental) {
            this.stationary = true;
          }
        } else {
            this.stationary = true;
        }
      } finally {
        // Runs on every exit, including the early return and exceptions from canvas calls, so
        // mouse events are not blocked for good.
        moving = false;
      }
    }
  }

  private final ob velocityTracker = new ob(40);

  private void sampleVelocity(int phase) {
    // b on MultiplexingInputMode runs on every call, before the checks below.
    MultiplexingInputMode.b();
    if (!moving && this.isInertiaEnabled()) {
      switch (phase) {
        case PHASE_RELEASE:
        case PHASE_INERTIA:
          return;
        default: {
          // The last mouse location is converted to view coordinates before it goes to the
          // tracker's b; despite the name, this is a point.
          PointD time = this.getCanvas().toViewCoordinates(this.getCanvas().getLastMouse2DEvent().getLocation());
          this.velocityTracker.b(time);
          break;
        }
      }
    }
  }

  @Nonnull
  private PointD computeInertiaOffset(boolean reverseSign, boolean skipLastEvent) {
    // The tracker's b may return null; then, or when reverseSign is false, the velocity is the
    // origin and the method returns the origin.
    PointD[] sample = this.velocityTracker.b(1.0 / 10.0, 3.0 / 10.0);
    PointD velocityOffset = sample != null && reverseSign ? sample[1] : PointD.ORIGIN;
    double velocityLength = velocityOffset.getVectorLength();

    double zoom = this.getCanvas() != null ? this.getCanvas().getZoom() : 1.0;

    // Samples of length 50 or less produce no inertia. Longer ones are capped at 3000; for
    // example, (4000, 3000) has length 5000 and scales by 0.6 to (2400, 1800).
    if (velocityLength > 50.0) {
      if (velocityLength > 3000.0) {
        velocityOffset = PointD.times(velocityOffset, 3000.0 / velocityLength);
      }

      double inertiaFactor = 1.0; // higher means faster panning
      // Negated and divided by zoom to give a world offset; for example, (2400, 1800) at zoom 2
      // becomes (-1200, -900).
      velocityOffset = PointD.times(velocityOffset, -inertiaFactor / zoom);
      return velocityOffset;
    }

    return PointD.ORIGIN;
  }

  @Override
  public void cancel() {
    // Handled by the helper, whose cancel recognizer then drives the cancel transitions wired in
    // createTransitions.
    this.stateMachine.cancel();
  }

  /**
   * Performs the actions that have to be done after either successfully
   * finished or canceled a drag operation: restores the auto drag state,
   * stops the inertia animation, disarms and releases the mutex.
   */
  private void cleanup() {
    // The auto drag setting is restored only if startDragging changed it, and the flag is reset so
    // a second cleanup does not restore it again.
    if (this.autoDragDisabled) {
      this.getCanvas().setAutoDragEnabled(wasAutoDragEnabled);
      this.autoDragDisabled = false;
    }

    this.stopAnimation();
    this.disarm();
    // The mutex is released only if held, since the click path from mousePrepared never requests
    // it.
    if (this.stateMachine.hasMutex()) {
      this.stateMachine.releaseMutex();
    }
  }

  private void startDragging() {
    // dragStarting fires before the mutex and the auto drag change, and dragStarted fires after
    // both.
    this.onDragStarting(getEventArgs());
    this.stateMachine.requestMutex();
    // If auto drag is already disabled by this mode, the saved value is kept; reading the canvas
    // now would save false.
    wasAutoDragEnabled = autoDragDisabled ? wasAutoDragEnabled : getCanvas().isAutoDragEnabled();
    autoDragDisabled = true;
    getCanvas().setAutoDragEnabled(false);
    this.onDragStarted(getEventArgs());
  }

  private void recordDragStart(TransitionNode node) {
    // Uses the helper's last mouse event, which is the press that triggered the transition into
    // mousePrepared.
    this.dragStartLocation = this.stateMachine.getLastMouseEvent().getLocation();
    this.arm();
  }

  /**
   * Arm the input mode for an upcoming drag.
   */
  protected void arm() {
    // cleanup always calls disarm, so an override of arm needs a matching disarm.
    this.getController().setPreferredCursor(this.getDragCursor());
  }

  /**
   * Reverses the effect of {@link #arm()}.
   */
  protected void disarm() {
    this.getController().setPreferredCursor(null);
  }

  private void handleDragStart(TransitionNode node) {
    // Velocity is reset after the drag has started and the mutex is held; this first drag event
    // does not move the viewport.
    this.startDragging();
    this.resetVelocity();
  }

  private void handleDrag(TransitionNode node) {
    this.onDragging(getEventArgs());
    // The sample is taken before updateDrag moves the viewport.
    this.sampleVelocity(PHASE_DRAG);
    this.updateDrag();
    this.onDragged(getEventArgs());
  }

  /**
   * Raises the {@link #addDraggedListener(com.syvoto.yfiles.utils.IEventListener) dragged} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragged(@Nonnull InputModeEventArgs evt) {
    if (this.draggedDelegate != null) {
      this.draggedDelegate.onEvent(this, evt);
    }
  }

  /**
   * Raises the {@link #addDraggingListener(com.syvoto.yfiles.utils.IEventListener) dragging} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragging(@Nonnull InputModeEventArgs evt) {
    if (this.draggingDelegate != null) {
      this.draggingDelegate.onEvent(this, evt);
    }
  }

  /**
   * Each drag event keeps one combined delegate, which is null when no listener is registered; the
   * on-methods check for null before raising.
   */
  private IEventListener.Delegate<InputModeEventArgs> draggingDelegate;

  public final void addDraggingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggingDelegate = AbstractDelegate.combine(draggingDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDraggingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggingDelegate = AbstractDelegate.remove(draggingDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> draggedDelegate;

  public final void addDraggedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggedDelegate = AbstractDelegate.combine(draggedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDraggedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    draggedDelegate = AbstractDelegate.remove(draggedDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragFinishingDelegate;

  public final void addDragFinishingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragFinishingDelegate = AbstractDelegate.combine(dragFinishingDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDragFinishingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragFinishingDelegate = AbstractDelegate.remove(dragFinishingDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragFinishedDelegate;

  public final void addDragFinishedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragFinishedDelegate = AbstractDelegate.combine(dragFinishedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDragFinishedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragFinishedDelegate = AbstractDelegate.remove(dragFinishedDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragStartingDelegate;

  public final void addDragStartingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartingDelegate = AbstractDelegate.combine(dragStartingDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDragStartingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartingDelegate = AbstractDelegate.remove(dragStartingDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragStartedDelegate;

  public final void addDragStartedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartedDelegate = AbstractDelegate.combine(dragStartedDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDragStartedListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragStartedDelegate = AbstractDelegate.remove(dragStartedDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragCanceledDelegate;

  public final void addDragCanceledListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCanceledDelegate = AbstractDelegate.combine(dragCanceledDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDragCanceledListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCanceledDelegate = AbstractDelegate.remove(dragCanceledDelegate, IEventListener.Delegate.create(listener));
  }

  private IEventListener.Delegate<InputModeEventArgs> dragCancelingDelegate;

  public final void addDragCancelingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCancelingDelegate = AbstractDelegate.combine(dragCancelingDelegate, IEventListener.Delegate.create(listener));
  }

  public final void removeDragCancelingListener(@Nonnull IEventListener<InputModeEventArgs> listener) {
    dragCancelingDelegate = AbstractDelegate.remove(dragCancelingDelegate, IEventListener.Delegate.create(listener));
  }

  /**
   * Raises the {@link #addDragStartingListener(com.syvoto.yfiles.utils.IEventListener) dragStarting} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragStarting(@Nonnull InputModeEventArgs evt) {
    if (dragStartingDelegate != null) {
      dragStartingDelegate.onEvent(this, evt);
    }
  }

  /**
   * Raises the {@link #addDragStartedListener(com.syvoto.yfiles.utils.IEventListener) dragStarted} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragStarted(@Nonnull InputModeEventArgs evt) {
    if (dragStartedDelegate != null) {
      dragStartedDelegate.onEvent(this, evt);
    }
  }

  /**
   * Raises the {@link #addDragFinishedListener(com.syvoto.yfiles.utils.IEventListener) dragFinished} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragFinished(@Nonnull InputModeEventArgs evt) {
    if (dragFinishedDelegate != null) {
      dragFinishedDelegate.onEvent(this, evt);
    }
  }

  /**
   * Raises the {@link #addDragFinishingListener(com.syvoto.yfiles.utils.IEventListener) dragFinishing} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragFinishing(@Nonnull InputModeEventArgs evt) {
    if (dragFinishingDelegate != null) {
      dragFinishingDelegate.onEvent(this, evt);
    }
  }

  /**
   * Raises the {@link #addDragCanceledListener(com.syvoto.yfiles.utils.IEventListener) dragCanceled} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragCanceled(@Nonnull InputModeEventArgs evt) {
    if (dragCanceledDelegate != null) {
      dragCanceledDelegate.onEvent(this, evt);
    }
  }

  /**
   * Raises the {@link #addDragCancelingListener(com.syvoto.yfiles.utils.IEventListener) dragCanceling} event.
   * @param evt The {@link com.syvoto.yfiles.view.input.InputModeEventArgs} instance containing the event data.
   */
  protected void onDragCanceling(@Nonnull InputModeEventArgs evt) {
    if (dragCancelingDelegate != null) {
      dragCancelingDelegate.onEvent(this, evt);
    }
  }

  private void updateDrag() {
    if (!moving) {
      // The offset is start minus current. For example, a start of (100, 50) and a mouse at (110,
      // 50) give (-10, 0), and the view point shifts 10 units toward negative x.
      PointD offset = PointD.subtract(dragStartLocation, this.stateMachine.getLastMouseEvent().getLocation());
      moveViewport(offset);
    }
  }

  private void releaseDrag(TransitionNode transitionInfo) {
    // Click path with no drag: only cleanup runs, and no drag events are raised.
    this.cleanup();
  }

  private void finishDrag(TransitionNode transitionInfo) {
    // dragFinishing fires before cleanup and dragFinished after it, matching the order used for
    // cancel events.
    this.onDragFinishing(getEventArgs());
    this.cleanup();
    this.onDragFinished(getEventArgs());
  }

  @Override
  public void install(IInputModeContext context, ConcurrencyController controller) {
    this.inputModeContext = context;
    // The canvas auto drag setting is read at install as the value to restore if a drag ends
    // before startDragging saves it again.
    wasAutoDragEnabled = context.getCanvasComponent().isAutoDragEnabled();

    // create the transitions on the first install
    if (!initialized) {
      initialized = true;
      this.createTransitions();
    }

    // The helper is installed after the transitions exist, so the machine is complete when it
    // starts receiving events.
    this.stateMachine.install(context, controller);

    if (context.getCanvasComponent() != null) {
      // A canceled viewport animation on the canvas stops any running inertia animation through
      // onViewportAnimationCanceled.
      context.getCanvasComponent().viewportManager.addViewportAnimationCanceledListener(
      createViewportCanceledDelegate(this, onViewportAnimationCanceledId));
    }
  }

  /**
   * Same pattern as the mouse delegate: one accepted id, IllegalArgumentException for any other.
   */
  static IEventListener.Delegate<IEventArgs> createViewportCanceledDelegate(final MoveViewportInputMode owner, MethodId _method_) {
    return new IEventListener.Delegate<IEventArgs>(owner, _method_, new IEventListener<IEventArgs>() {
      @Override
      public void onEvent(Object sender, IEventArgs args) {
        if (_method_ == onViewportAnimationCanceledId) {
          owner.onViewportAnimationCanceled(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
      });
  }

  @Override
  public void uninstall(IInputModeContext context) {
    // Removal passes a newly created delegate with the same owner and id as the one added in
    // install.
    if (context.getCanvasComponent() != null) {
      context.getCanvasComponent().viewportManager.removeViewportAnimationCanceledListener(
      createViewportCanceledDelegate(this, onViewportAnimationCanceledId));
    }

    this.stateMachine.uninstall(context);
    this.inputModeContext = null;
  }

  /**
   * Dispatchers compare ids with ==, so each handler must be identified by this single static
   * instance.
   */
  static final MethodId overrideMouseEventId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#OverrideMouseEvent(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");

  /**
   * Assigned in the constructor through the setters, then read on every event through the private
   * wrappers.
   */
  private IEventRecognizer validBeginRecognizer;
  private IEventRecognizer pressedRecognizer;
  private IEventRecognizer draggedRecognizer;
  private IEventRecognizer releasedRecognizer;

  static final MethodId deactivateId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Deactivate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId activateId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Activate(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidBeginId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidBegin(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId onValidBeginId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#OnValidBegin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidPressId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidPress(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId prepareId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Prepare(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId onInvalidBeginId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#OnInvalidBegin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidDragId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidDrag(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId beginId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Begin(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId isValidReleaseId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#IsValidRelease(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId cleanupId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Cleanup(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId cancelId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Cancel(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId dragId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#Drag(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId mouseReleasedWithoutInertiaId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#MouseReleasedWithoutInertia(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId endId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#End(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId cancelDragId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#CancelDrag(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId cancelInertiaId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#CancelInertia(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId releaseInertiaId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#ReleaseInertia(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId cancelInertiaMouseId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#CancelInertiaMouse(com.syvoto.yfiles.view.input.Transition)");
  static final MethodId inertiaIsBelowThresholdId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#InertiaIsBelowThreshold(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId onViewportAnimationCanceledId = MethodId.create("com.syvoto.yfiles.view.input.MoveViewportInputMode#OnViewportAnimationCanceled(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  private void onViewportAnimationCanceled(Object sender, IEventArgs args) {
    // Only the animator stops here; leaving the inertia state is left to the machine's own
    // transitions.
    stopAnimation();
  }
}
