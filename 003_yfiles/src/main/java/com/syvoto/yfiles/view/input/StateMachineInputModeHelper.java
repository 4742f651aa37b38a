package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.DispatcherTimer;
import com.syvoto.yfiles.view.KeyEventArgs;
import com.syvoto.yfiles.view.ModifierKeys;
import com.syvoto.yfiles.view.Mouse2DEventArgs;
import com.syvoto.yfiles.view.Mouse2DEventTypes;
import com.syvoto.yfiles.view.MouseButtons;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class for creating custom input modes.
 * It builds on a {@link StateMachine} and provides convenience properties and methods.
 */
class StateMachineInputModeHelper {

  private ConcurrencyController concurrencyController;
  private final InputModeContextHolder contextHolder = new InputModeContextHolder();
  private PointD currentLocation = PointD.ORIGIN;
  /**
   * Starts as an event of type NONE at (-1, -1) with no buttons or modifiers, so the getter never
   * returns null before the first mouse event.
   */
  private Mouse2DEventArgs lastMouseEvent = new Mouse2DEventArgs(Mouse2DEventTypes.NONE,
      new PointD(-1, -1), MouseButtons.NONE, ModifierKeys.NONE, MouseButtons.NONE,
      ModifierKeys.NONE, false);
  private StateMachine rootState;

  private final IEventListener<Mouse2DEventArgs> mouseListener;
  private final KeyListener keyListener;

  private State initialState;
  private State resumeState;
  private State pauseState;
  private boolean initialized;

  private final ArrayList<QueuedEvent> eventQueue = new ArrayList<>();
  private PointD previousLocation = new PointD();
  private IEventRecognizer recognizer;
  /**
   * Gets the initial state, which is the start state of the {@link #getRootState() root state}.
   * It is looked up on first access.
   *
   * @return The initial {@link State}.
   */
  public final State getInitialState() {
    // Cached on first access, so a later change of the root's start state is not seen here.
    if (initialState == null) {
      initialState = this.getRootState().getStartState();
    }
    return initialState;
  }

  /**
   * Returns the event arguments from the last mouse event that was processed in this helper.
   * This event will be updated before the event is actually dispatched to the internal state machine.
   *
   */
  public final Mouse2DEventArgs getLastMouseEvent() {
    return lastMouseEvent;
  }

  public final void setLastMouseEvent(Mouse2DEventArgs value) {
    lastMouseEvent = value;
  }

  final IEventArgs getLastEventArgs() {
    return lastMouseEvent;
  }

  /**
   * Returns the location of the last mouse event seen by this helper.
   */
  @Nonnull
  public final PointD getCurrentLocation() {
    return currentLocation;
  }

  public final void setCurrentLocation(@Nonnull PointD value) {
    currentLocation = value;
  }

  /**
   * Same as {@link #getCurrentLocation()}.
   */
  @Nonnull
  public final PointD getLastLocation() {
    return getCurrentLocation();
  }

  /**
   * Returns the location of the last mouse event that was accepted by the {@link #getRecognizer() recognizer}.
   */
  @Nonnull
  public final PointD getPreviousLocation() {
    return previousLocation;
  }

  public final void setPreviousLocation(@Nonnull PointD value) {
    previousLocation = value;
  }

  /**
   * Gets the recognizer for mouse events whose location is stored as the
   * {@link #getPreviousLocation() previous location}.
   * By default, it recognizes mouse moves and drags.
   */
  @Nonnull
  public final IEventRecognizer getRecognizer() {
    return recognizer;
  }

  public final void setRecognizer(@Nonnull IEventRecognizer value) {
    recognizer = value;
  }

  /**
   * Gets the state whose entry triggers the cancel handling of this helper.
   * The state will be created the first time this property is called and is connected to the
   * {@link #getInitialState() initial state}.
   */
  public final State getResumeState() {
    // Created once on first access, with a transition from the new state straight to the initial
    // state; entering it therefore returns the machine to the initial state.
    this.getRootState();
    if (resumeState == null) {
      State resumeSubState = this.getRootState().createState();
      this.getRootState().createTransition(resumeSubState, getInitialState());
      resumeState = resumeSubState;
    }
    return resumeState;
  }

  /**
   * Gets the state whose entry triggers the stop handling of this helper.
   * The state will be created the first time this property is called and is connected to the
   * {@link #getInitialState() initial state}.
   */
  public final State getPauseState() {
    // Built like the resume state, with its own state and its own transition to the initial state.
    this.getRootState();
    if (pauseState == null) {
      State pauseSubState = this.getRootState().createState();
      this.getRootState().createTransition(pauseSubState, getInitialState());
      pauseState = pauseSubState;
    }
    return pauseState;
  }

  /**
   * Dispatches on the method id; an id other than the mouse handler id throws
   * IllegalArgumentException when the listener is called.
   */
  static IEventListener.Delegate<Mouse2DEventArgs> createMouseDelegate(
      StateMachineInputModeHelper helper, MethodId methodId) {
    return new IEventListener.Delegate<>(helper, methodId, new IEventListener<Mouse2DEventArgs>() {
      @Override
      public void onEvent(Object sender, Mouse2DEventArgs args) {
        if (methodId == handleMouseEventId) {
          helper.onMouseEvent(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * By default the recognizer accepts moves and drags for tracking the previous location.
   */
  public StateMachineInputModeHelper() {
    mouseListener = createMouseDelegate(this, handleMouseEventId);
    keyListener = createKeyListener();
    setRecognizer(
        IEventRecognizer.createOrRecognizer(IEventRecognizer.MOUSE_MOVED, IEventRecognizer.MOUSE_DRAGGED));
  }

  /**
   * Dispatches on the method id; a new recognizer object is created on each call. An unknown id
   * throws IllegalArgumentException only when the recognizer is asked.
   */
  static IEventRecognizer createEventRecognizer(StateMachineInputModeHelper helper,
      final MethodId method) {
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        if (method == stopEventId) {
          return helper.isStopEvent(sender, args);
        }
        if (method == deactivatedEventId) {
          return helper.isDeactivatedEvent(sender, args);
        }
        if (method == activatedEventId) {
          return helper.isActivatedEvent(sender, args);
        }
        if (method == cancelEventId) {
          return helper.isCancelEvent(sender, args);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Returns an event recognizer that recognizes {@link #isCancelEvent(Object, IEventArgs) internal cancel events}.
   */
  @Nonnull
  public final IEventRecognizer getCancelRecognizer() {
    return createEventRecognizer(this, cancelEventId);
  }

  /**
   * Returns an event recognizer that recognizes {@link #isActivatedEvent(Object, IEventArgs) internal activated events}.
   */
  @Nonnull
  public final IEventRecognizer getActivatedRecognizer() {
    return createEventRecognizer(this, activatedEventId);
  }

  /**
   * Returns an event recognizer that recognizes {@link #isDeactivatedEvent(Object, IEventArgs) internal deactivated events}.
   */
  @Nonnull
  public final IEventRecognizer getDeactivatedRecognizer() {
    return createEventRecognizer(this, deactivatedEventId);
  }

  /**
   * Returns an event recognizer that recognizes {@link #isStopEvent(Object, IEventArgs) internal stop events}.
   */
  @Nonnull
  public final IEventRecognizer getStopRecognizer() {
    return createEventRecognizer(this, stopEventId);
  }

  /**
   * Creates a handler that starts (or restarts) the timer with the given id.
   * When the timer elapses and no newer state change happened in the meantime, a {@link TimerEventArgs timer event}
   * with the given id is processed.
   *
   * @param delay   The time span to wait before the timer event is processed.
   * @param timerId The id for the timer that is fired after the time span has elapsed.
   * @see #createTimerCancelHandler(int)
   */
  @Nonnull
  public final ITransitionDoneHandler createTransitionDoneHandler(@Nonnull Duration delay,
      final int timerId) {
    return new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(TransitionNode source) {
        ObjectReference<DispatcherTimer> timerRef = new ObjectReference<>();
        // A timer id that is still pending has its timer stopped and replaced by a new one, so
        // each id has at most one timer in pendingTimers and only that one can fire.
        if (pendingTimers.containsKey(timerId)) {
          pendingTimers.get(timerId).stop();
        }
        DispatcherTimer t = new DispatcherTimer();
        t.setInterval(delay);
        timerRef.value = t;
        pendingTimers.put(timerId, timerRef.value);
        // remember the current version so that a stale timer does not fire an event
        final int version = stateVersion;

        // The tick listener stops the timer and removes the id; it processes a timer event only
        // if its captured version still matches.
        timerRef.value.addTickListener(new IEventListener<IEventArgs>() {
          @Override
          public void onEvent(Object sender, IEventArgs ignored) {
            // The timer fires once: it is stopped and its id removed before the event is
            // processed, so a handler that restarts the same id creates a fresh entry.
            timerRef.value.stop();
            pendingTimers.remove(timerId);
            if (version == stateVersion) {
              TimerEventArgs args = new TimerEventArgs();
              args.setTimerId(timerId);
              processEvent(StateMachineInputModeHelper.this, args);
            }
          }
        });

        timerRef.value.start();
      }
    };
  }

  /**
   * Creates an {@link ITransitionDoneHandler} implementation that stops a pending timer.
   * The timer with the given id was started by a handler created with
   * {@link #createTransitionDoneHandler(Duration, int)}.
   *
   * @param timerId The id for the timer that was registered with the <b>createTransitionDoneHandler()</b> call.
   * @see #createTransitionDoneHandler
   */
  @Nonnull
  public final ITransitionDoneHandler createTimerCancelHandler(final int timerId) {
    return new ITransitionDoneHandler() {
      @Override
      public void onTransitionDone(TransitionNode source) {
        //stop the timer
        ObjectReference<DispatcherTimer> timerRef = new ObjectReference<>();
        // Nothing happens when no timer is pending under this id.
        if (MapExtensions.tryGetValue(pendingTimers, timerId, timerRef)) {
          timerRef.value.stop();
          pendingTimers.remove(timerId);
        }
      }
    };
  }

  /**
   * Creates an {@link IEventRecognizer} that checks whether it is given a {@link TimerEventArgs} of this helper
   * with a matching timer id.
   *
   * @param version The timer id to match.
   */
  @Nonnull
  public final IEventRecognizer createStateCheckRecognizer(final int version) {
    // Despite its parameter name, this compares a timer id; it only matches TimerEventArgs
    // processed by this helper itself, so timer events from other senders are ignored.
    return new IEventRecognizer() {
      @Override
      public boolean isRecognized(Object sender, IEventArgs args) {
        return sender == StateMachineInputModeHelper.this && args instanceof TimerEventArgs
            && ((TimerEventArgs) args).getTimerId() == version;
      }
    };
  }

  /**
   * Returns whether <code>args</code> represents the internal cancel event.
   * This event is processed whenever {@link #cancel() cancel} is called.
   */
  public final boolean isCancelEvent(Object sender, IEventArgs args) {
    return args instanceof StateMachineEventArgs
        && ((StateMachineEventArgs) args).getType()
            == StateMachineEventType.CANCEL;
  }

  /**
   * Returns whether <code>args</code> represents the internal stop event.
   * This event is processed whenever {@link #stopIfInitialState()} is called.
   */
  public final boolean isStopEvent(Object sender, IEventArgs args) {
    return args instanceof StateMachineEventArgs
        && ((StateMachineEventArgs) args).getType()
            == StateMachineEventType.STOP;
  }

  /**
   * Returns whether <code>args</code> represents the internal activated event.
   * This event is processed when the {@link #getConcurrencyController() concurrency controller} becomes active.
   */
  public final boolean isActivatedEvent(Object sender, IEventArgs args) {
    return args instanceof StateMachineEventArgs
        && ((StateMachineEventArgs) args).getType()
            == StateMachineEventType.ACTIVATED;
  }

  /**
   * Returns whether <code>args</code> represents the internal deactivated event.
   * This event is processed when the {@link #getConcurrencyController() concurrency controller} becomes inactive.
   */
  public final boolean isDeactivatedEvent(Object sender, IEventArgs args) {
    return args instanceof StateMachineEventArgs
        && ((StateMachineEventArgs) args).getType()
            == StateMachineEventType.DEACTIVATED;
  }

  /**
   * Returns whether <code>args</code> represents the internal mutex lost event.
   * This event is processed when the concurrency controller reports that the mutex was released.
   */
  public final boolean isMutexLostEvent(Object sender, IEventArgs args) {
    return args instanceof StateMachineEventArgs
        && ((StateMachineEventArgs) args).getType()
            == StateMachineEventType.MUTEX_LOST;
  }

  /**
   * Returns whether <code>args</code> represents the internal mutex obtained event.
   * This event is processed when the concurrency controller reports that the mutex was obtained.
   */
  public final boolean isMutexObtainedEvent(Object sender, IEventArgs args) {
    return args instanceof StateMachineEventArgs
        && ((StateMachineEventArgs) args).getType()
            == StateMachineEventType.MUTEX_OBTAINED;
  }

  private IEventListener.Delegate<Mouse2DEventArgs> mouseDelegate;
  private IEventListener.Delegate<KeyEventArgs> keyDelegate;
  private KeyEventArgs lastKeyEvent;
  private boolean dispatching;
  private boolean skipEvents;
  private boolean enabled = true;
  private boolean exclusive = true;

  public final void addMouseEventListener(@Nonnull IEventListener<Mouse2DEventArgs> value) {
    mouseDelegate = AbstractDelegate.combine(mouseDelegate,
        IEventListener.Delegate.create(value));
  }

  public final void removeMouseEventListener(@Nonnull IEventListener<Mouse2DEventArgs> value) {
    mouseDelegate = AbstractDelegate.remove(mouseDelegate,
        IEventListener.Delegate.create(value));
  }

  /**
   * The previous location is updated before the event is forwarded or processed, and it changes
   * only for events the recognizer accepts, by default moves and drags.
   */
  private void onMouseEvent(Object sender, Mouse2DEventArgs args) {
    if (this.getRecognizer().isRecognized(sender, args)) {
      this.setPreviousLocation(args.getLocation());
    }
    // With at least one registered listener, mouse events go only to the listeners and
    // processEvent is not called here.
    if (mouseDelegate != null) {
      // with registered listeners, the event is not processed here
      mouseDelegate.onEvent(sender, args);
      return;
    }
    this.processEvent(sender, args);
  }

  public final void addKeyEventListener(@Nonnull IEventListener<KeyEventArgs> value) {
    keyDelegate = AbstractDelegate.combine(keyDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeKeyEventListener(@Nonnull IEventListener<KeyEventArgs> value) {
    keyDelegate = AbstractDelegate.remove(keyDelegate, IEventListener.Delegate.create(value));
  }

  private void onKeyEvent(final KeyEvent e) {
    dispatchKeyEvent(e.getSource(), new KeyEventArgs(e));
  }

  private void dispatchKeyEvent(Object sender, KeyEventArgs args) {
    // As with mouse events, registered key listeners replace processing here.
    if (keyDelegate != null) {
      // with registered listeners, the event is not processed here
      keyDelegate.onEvent(sender, args);
      return;
    }

    KeyEvent ke = args.getKeyEvent();
    // repeated presses of modifier keys are filtered if the canvas asks for it
    boolean shouldIgnore = ke.getID() == KeyEvent.KEY_PRESSED
        && (ke.getKeyCode() == KeyEvent.VK_SHIFT
        || ke.getKeyCode() == KeyEvent.VK_ALT
        || ke.getKeyCode() == KeyEvent.VK_CONTROL
        || ke.getKeyCode() == KeyEvent.VK_ALT_GRAPH
        || ke.getKeyCode() == KeyEvent.VK_META)
        && getCanvasComponent().shouldIgnoreModifierKeyRepeats();

    // An event is processed unless it is an ignorable modifier press that repeats the last stored
    // one with the same key code and modifiers. For example, holding Shift processes the first
    // press and drops the auto-repeats.
    if (!shouldIgnore
        || lastKeyEvent == null
        || ke.getKeyCode() != lastKeyEvent.getKeyEvent().getKeyCode()
        || !lastKeyEvent.getModifiers().equals(args.getModifiers())) {
      processEvent(sender, args);
    }
    // Only ignorable modifier presses are remembered; any other key event clears it, so a later
    // press of the same modifier is processed again.
    lastKeyEvent = shouldIgnore ? args : null;
  }

  /**
   * Processes an event by dispatching it to the internal state machine.
   * Events that arrive while another event is being dispatched are queued.
   */
  public void processEvent(Object sender, IEventArgs args) {
    // Without a controller, that is before install or after uninstall, events are dropped entirely
    // and not even recorded.
    if (concurrencyController == null) {
      return;
    }
    // deactivationPending lets the cancel, reset and deactivated events sent while the controller
    // is already inactive still reach the state machine.
    if ((concurrencyController.isActive() || deactivationPending) && !skipEvents) {
      // A cancel drops everything still queued before it is added itself, so gestures queued
      // behind it are not run against a machine that is about to be cancelled.
      if (isCancelEvent(sender, args)) {
        // a cancel event discards all pending events
        eventQueue.clear();
      }

      eventQueue.add(new QueuedEvent(sender, args));

      // A nested call, for example from a state handler that processes another event, only
      // enqueues; the outer loop picks the event up, so events are handled strictly in arrival
      // order and never re-entrantly.
      if (dispatching) {
        return;
      }

      try {
        dispatching = true;
        while (eventQueue.size() > 0) {
          // The head is read and then removed, giving first-in first-out order; events added by
          // handlers while this runs are appended and handled in the same loop.
          QueuedEvent qe = eventQueue.get(0);
          eventQueue.remove(0);
          IEventArgs e = qe.args;
          Object s = qe.source;

          if (e instanceof Mouse2DEventArgs) {
            setLastMouseEvent((Mouse2DEventArgs) e);
            setCurrentLocation(getLastMouseEvent().getLocation());
          }
          if (e instanceof KeyEventArgs) {
          }
          if (e instanceof StateMachineEventArgs
              && ((StateMachineEventArgs) e).getType()
                  == StateMachineEventType.RESET) {
            // nothing to do if the machine already is in its start state
            if (getRootState().getCurrentState() != getRootState().getStartState()) {
              getRootState().reset();
            }
          } else if (!skipEvents || e instanceof StateMachineEventArgs) {
            //don't send events that happen when the state is not active anymore.
            getRootState().handleEvent(s, e);
          }
          // Recomputed after every dispatched event, so once the controller turns inactive or is
          // removed during dispatch, the rest of the queue is drained without being handed to the
          // state machine; only StateMachineEventArgs still get through, so internal reset, cancel
          // and deactivated events keep reaching it.
          skipEvents = concurrencyController == null || !concurrencyController.isActive();
        }
      } finally {
        dispatching = false;
        // Both flags are cleared even when a handler throws; otherwise a stuck dispatching flag
        // would queue every later event and never process it.
        skipEvents = false;
      }
    } else {
      // Even when nothing is dispatched, the last mouse event and current location are kept up to
      // date, so they are correct as soon as the helper becomes active again.
      if (args instanceof Mouse2DEventArgs) {
        setLastMouseEvent((Mouse2DEventArgs) args);
        setCurrentLocation(getLastMouseEvent().getLocation());
      }
    }
  }

  /**
   * Gets whether this helper should react to events.
   * If this is <code>false</code>, then the concurrency controller is disabled.
   *
   */
  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean value) {
    if (enabled != value) {
      enabled = value;
      if (concurrencyController != null) {
        // Enabling without an installed context leaves the controller disabled.
        concurrencyController.setEnabled(context != null && value);
      }
    }
  }

  /**
   * Gets whether the {@link #getConcurrencyController() concurrency controller} is exclusive.
   * This is <code>true</code> by default.
   *
   */
  public final boolean isExclusive() {
    return exclusive;
  }

  public final void setExclusive(boolean value) {
    if (exclusive != value) {
      exclusive = value;
      if (getConcurrencyController() != null) {
        getConcurrencyController().setExclusive(exclusive);
      }
    }
  }

  /**
   * Same as {@link #setExclusive(boolean)}.
   */
  public final void setExclusive2(boolean value) {
    setExclusive(value);
  }

  /**
   * Maps the method id to the stop or cancel state handler; any other id throws
   * IllegalArgumentException when the state is entered.
   */
  static IStateEnteredHandler.Delegate createStateEnteredHandler(
      StateMachineInputModeHelper helper, MethodId methodId) {
    return new IStateEnteredHandler.Delegate(helper, methodId, new IStateEnteredHandler() {
      @Override
      public void onStateEntered(State oldState, State newState) {
        if (methodId == stopStateEnteredId) {
          helper.onStopStateEntered(oldState, newState);
          return;
        }
        if (methodId == cancelStateEnteredId) {
          helper.onCancelStateEntered(oldState, newState);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Same as {@link #getRootState()}.
   */
  public final StateMachine getStateMachine() {
    return getRootState();
  }

  /**
   * Gets the root state of this helper.
   * The state will be created the first time this property is called.
   *
   */
  public final StateMachine getRootState() {
    // Creating the root state and wiring the resume and pause handlers happens on first access.
    // The initialized flag is set before getResumeState and getPauseState are called, because both
    // call back into this method and would otherwise recurse.
    if (rootState == null) {
      rootState = new StateMachine(null, null);
    }
    if (!initialized) {
      initialized = true;

      getResumeState().addStateEnteredHandler(createStateEnteredHandler(this, cancelStateEnteredId));
      getPauseState().addStateEnteredHandler(createStateEnteredHandler(this, stopStateEnteredId));
    }
    return rootState;
  }

  private int stateVersion;
  private IInputModeContext context;

  /**
   * Called when the input mode this has been associated with is installed.
   * This method adds some event listeners for mouse and keys.
   *
   * @param context             The context this helper should live in.
   * @param concurrencyController A concurrency controller that controls whether this may run.
   */
  public final void install(IInputModeContext context,
      ConcurrencyController concurrencyController) {
    // The context is stored before listeners are added, because addListeners looks up the canvas
    // through it; the controller is set last, so it is enabled only after a context exists.
    this.context = context;
    contextHolder.setContext(context);

    addListeners();

    setConcurrencyController(concurrencyController);
  }

  /**
   * The run event is processed before the version is incremented and the mutex is released, so
   * handlers of that event still run while the helper holds the mutex.
   */
  private void onCancelStateEntered(State source, State target) {
    processEvent(this, StateMachineEventArgs.runEvent);

    //invalidate old pending calls
    stateVersion++;
    releaseMutex();
  }

  /**
   * Here the version is incremented first, so timers started before entering the stop state are
   * already stale when the run event is handled.
   */
  private void onStopStateEntered(State source, State target) {
    //invalidate old pending calls
    stateVersion++;
    processEvent(this, StateMachineEventArgs.runEvent);
  }

  /**
   * Processes a stop event and returns whether the state machine is in the
   * {@link #getInitialState() initial state} afterwards.
   * In that case, pending timers are invalidated and the mutex is released.
   */
  public final boolean stopIfInitialState() {
    // Processing the stop event may move the machine; only if it ends in the initial state are
    // timers invalidated and the mutex released. Otherwise a gesture is still running and keeps
    // the mutex.
    processEvent(this, StateMachineEventArgs.stopEvent);
    boolean atInitialState = getRootState().getCurrentState() == getInitialState();
    if (atInitialState) {
      stateVersion++;
      releaseMutex();
    }
    return atInitialState;
  }
  /**
   * Same as {@link #stopIfInitialState()}.
   */
  public final boolean stop2() {
    return stopIfInitialState();
  }


  /**
   * Ends all pending interaction gestures.
   * This processes a cancel and a reset event and then releases the {@link #hasMutex() mutex}.
   */
  public final void cancel() {
    //invalidate old pending calls
    stateVersion++;

    //after cancelling, turn the state machine back to its start state
    processEvent(this, StateMachineEventArgs.cancelEvent);
    // The cancel event lets the machine leave its current gesture; the reset event afterwards
    // returns it to the start state whether or not a cancel transition exists.
    processEvent(this, StateMachineEventArgs.resetEvent);

    // Released last, so the cancel and reset handlers still see the mutex if it was held.
    releaseMutex();
  }

  /**
   * Returns <code>true</code> if this may currently modify its target data.
   * This returns <code>true</code> if {@link #requestMutex()} succeeded.
   */
  public final boolean hasMutex() {
    return concurrencyController != null && concurrencyController.hasMutex();
  }

  /**
   * Release the ownership to the resources that were obtained in {@link #requestMutex()}.
   */
  /**
   * Same as {@link #hasMutex()}.
   */
  public final boolean isMutexHeld() {
    return hasMutex();
  }

  public final void releaseMutex() {
    // Releasing only when held makes this call harmless when there is no controller or no mutex.
    if (hasMutex()) {
      concurrencyController.releaseMutex();
    }
  }

  private void onMutexLost(Object sender, IEventArgs args) {
    //invalidate old pending calls
    stateVersion++;
    processEvent(this, StateMachineEventArgs.mutexLostEvent);
  }

  /**
   * Gets whether this may currently try to acquire the required resources.
   */
  public final boolean canRequestMutex() {
    return concurrencyController != null && concurrencyController.canRequestMutex();
  }

  /**
   * Requests the mutex from the {@link #getConcurrencyController() concurrency controller}
   * if it is not owned already.
   */
  public final void requestMutex() {
    // A request is only made when the mutex is not already held, so repeated calls do not request
    // it again.
    if (concurrencyController != null && !concurrencyController.hasMutex()) {
      concurrencyController.requestMutex();
    }
  }

  private void onMutexObtained(Object sender, IEventArgs args) {
    processEvent(this, StateMachineEventArgs.mutexObtainedEvent);
  }

  /**
   * Called when the input mode this has been associated with is being uninstalled.
   * This method removes the event listeners for mouse and keys.
   *
   * @param context The current context.
   */
  public final void uninstall(IInputModeContext context) {
    // The version is incremented first so that timers still pending cannot process events after
    // uninstall. The controller is detached before listeners are removed, and the context is
    // cleared last because removeListeners needs the canvas.
    stateVersion++;
    contextHolder.setContext(null);
    setConcurrencyController((ConcurrencyController) null);

    removeListeners();

    this.context = null;
  }

  /**
   * Maps the method id to the mutex lost, mutex obtained or active changed handler; any other id
   * throws IllegalArgumentException.
   */
  static IEventListener.Delegate<IEventArgs> createConcurrencyHandler(
      StateMachineInputModeHelper helper, MethodId methodId) {
    return new IEventListener.Delegate<>(helper, methodId, new IEventListener<IEventArgs>() {
      @Override
      public void onEvent(Object sender, IEventArgs args) {
        if (methodId == mutexReleasedId) {
          helper.onMutexLost(sender, args);
          return;
        }
        if (methodId == mutexObtainedId) {
          helper.onMutexObtained(sender, args);
          return;
        }
        if (methodId == concurrencyActiveChangedId) {
          helper.onConcurrencyActiveChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Gets concurrency controller being used.
   *
   */
  @Nullable
  public final ConcurrencyController getConcurrencyController() {
    return concurrencyController;
  }

  /**
   * Listeners are removed from the old controller with newly created delegates built from the same
   * helper and method ids as the ones added, and the old controller is disabled first. The new one
   * is enabled only while a context is installed.
   */
  private void setConcurrencyController(@Nullable ConcurrencyController value) {
    if (concurrencyController != value) {
      if (concurrencyController != null) {
        concurrencyController.setEnabled(false);
        concurrencyController.removeActiveChangedListener(createConcurrencyHandler(this, concurrencyActiveChangedId));
        concurrencyController.removeMutexObtainedListener(createConcurrencyHandler(this, mutexObtainedId));
        concurrencyController.removeMutexReleasedListener(createConcurrencyHandler(this, mutexReleasedId));
      }
      concurrencyController = value;

      if (concurrencyController != null) {
        concurrencyController.addActiveChangedListener(createConcurrencyHandler(this, concurrencyActiveChangedId));
        concurrencyController.addMutexObtainedListener(createConcurrencyHandler(this, mutexObtainedId));
        concurrencyController.addMutexReleasedListener(createConcurrencyHandler(this, mutexReleasedId));

        concurrencyController.setExclusive(isExclusive());
        // Enabled needs both a context and the enabled flag, so a controller set before install
        // stays disabled.
        concurrencyController.setEnabled(context != null && isEnabled());
      }
    }
  }

  private boolean deactivationPending;

  /**
   * On activation, a reset runs first so the activated event is handled from the start state. On
   * deactivation, isActive() is already false, so deactivationPending is set to let cancel and the
   * deactivated event through processEvent, then cleared.
   */
  private void onConcurrencyActiveChanged(Object sender, IEventArgs e) {
    if (concurrencyController.isActive()) {
      cancelIfActive();
      processEvent(this, StateMachineEventArgs.activatedEvent);
    } else {
      deactivationPending = true;
      cancel();
      processEvent(this, StateMachineEventArgs.deactivatedEvent);
      deactivationPending = false;
    }
  }

  final boolean isConcurrencyActive() {
    return getConcurrencyController() != null && getConcurrencyController().isActive();
  }

  /**
   * If {@link #isConcurrencyActive()}, invalidates pending timers and processes a reset event.
   */
  public void cancelIfActive() {
    // Without an active controller, neither timers nor state are touched.
    if (isConcurrencyActive()) {
      stateVersion++;
      processEvent(this, StateMachineEventArgs.resetEvent);
    }
  }

  @Nullable
  final CanvasComponent getCanvasComponent() {
    return context != null ? context.getCanvasComponent() : null;
  }

  public final void repaint() {
    if (getCanvasComponent() != null) {
      getCanvasComponent().repaint();
    }
  }

  /**
   * Same as {@link #repaint()}.
   */
  public final void repaint2() {
    repaint();
  }

  private void addListeners() {
    CanvasComponent canvasComponent = getCanvasComponent();
    if (canvasComponent != null) {
      if (mouseListener != null) {
        canvasComponent.addMouse2DClickedListener(mouseListener);
        canvasComponent.addMouse2DDraggedListener(mouseListener);
        canvasComponent.addMouse2DMovedListener(mouseListener);
        canvasComponent.addMouse2DPressedListener(mouseListener);
        canvasComponent.addMouse2DReleasedListener(mouseListener);
        canvasComponent.addMouse2DLostCaptureListener(mouseListener);
        canvasComponent.addMouse2DEnteredListener(mouseListener);
        canvasComponent.addMouse2DExitedListener(mouseListener);
      }

      if (keyListener != null) {
        canvasComponent.addKeyListener(keyListener);
      }
    }
  }

  private void removeListeners() {
    CanvasComponent component = getCanvasComponent();
    if (component == null) {
      return;
    }
    if (mouseListener != null) {
      component.removeMouse2DClickedListener(mouseListener);
      component.removeMouse2DDraggedListener(mouseListener);
      component.removeMouse2DMovedListener(mouseListener);
      component.removeMouse2DPressedListener(mouseListener);
      component.removeMouse2DReleasedListener(mouseListener);
      component.removeMouse2DLostCaptureListener(mouseListener);
      component.removeMouse2DEnteredListener(mouseListener);
      component.removeMouse2DExitedListener(mouseListener);
    }

    if (keyListener != null) {
      component.removeKeyListener(keyListener);
    }
  }

  KeyListener createKeyListener() {
    return new KeyListener() {
      @Override
      public void keyTyped(KeyEvent e) {
        onKeyEvent(e);
      }

      @Override
      public void keyPressed(KeyEvent e) {
        onKeyEvent(e);
      }

      @Override
      public void keyReleased(KeyEvent e) {
        onKeyEvent(e);
      }
    };
  }

  /**
   * Pairs an event with its sender while it waits in the queue. Equality and hash code compare
   * both fields with equals, and null is equal only to null.
   */
  private static final class QueuedEvent implements IStruct
  {
    final Object source;
    final IEventArgs args;

    public QueuedEvent() {
      source = null;
      args = null;
    }

    public QueuedEvent(Object source, IEventArgs args) {
      this.source = source;
      this.args = args;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof QueuedEvent)) return false;
      final QueuedEvent q = (QueuedEvent) o;
      return (source == q.source || source != null && source.equals(q.source)) && (args == q.args || args != null && args.equals(q.args));
    }

    @Override
    public int hashCode() {
      return (source != null ? source.hashCode() : 0) * 31 + (args != null ? args.hashCode() : 0);
    }

    @Override
    public QueuedEvent clone(){
      try {
        return (QueuedEvent) super.clone();
      } catch (CloneNotSupportedException e) {
        throw new InternalError();
      }
    }
  }

  static final MethodId handleMouseEventId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#HandleMouseEvent(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");
  static final MethodId cancelEventId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsCancelEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId activatedEventId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsActivatedEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId deactivatedEventId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsDeactivatedEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId stopEventId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsStopEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

  private final HashMap<Integer, DispatcherTimer> pendingTimers = new HashMap<>();

  static final MethodId cancelStateEnteredId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnCancelStateEntered(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
  static final MethodId stopStateEnteredId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnStopStateEntered(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
  static final MethodId concurrencyActiveChangedId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  static final MethodId mutexObtainedId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerMutexObtained(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  static final MethodId mutexReleasedId = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerMutexReleased(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  /**
   * Shared immutable instances, one per type; recognizers compare only the type, so no instance
   * identity is needed.
   */
  static final class StateMachineEventArgs implements IEventArgs
  {
    static final StateMachineEventArgs runEvent = new StateMachineEventArgs(StateMachineEventType.RUN);
    static final StateMachineEventArgs stopEvent = new StateMachineEventArgs(StateMachineEventType.STOP);
    static final StateMachineEventArgs cancelEvent = new StateMachineEventArgs(StateMachineEventType.CANCEL);
    static final StateMachineEventArgs resetEvent = new StateMachineEventArgs(StateMachineEventType.RESET);

    static final StateMachineEventArgs mutexLostEvent = new StateMachineEventArgs(
        StateMachineEventType.MUTEX_LOST);
    static final StateMachineEventArgs mutexObtainedEvent = new StateMachineEventArgs(
        StateMachineEventType.MUTEX_OBTAINED);

    static final StateMachineEventArgs activatedEvent = new StateMachineEventArgs(StateMachineEventType.ACTIVATED);
    static final StateMachineEventArgs deactivatedEvent = new StateMachineEventArgs(StateMachineEventType.DEACTIVATED);

    private final StateMachineEventType type;

    private StateMachineEventArgs(@Nonnull StateMachineEventType type) {
      this.type = type;
    }

    @Nonnull
    public final StateMachineEventType getType() {
      return type;
    }

    @Override
    public String toString() {
      return "StateMachineEventArgs " + type;
    }
  }

  enum StateMachineEventType
  {
    CANCEL(0),
    STOP(1),
    RUN(2),
    RESET(3),
    MUTEX_LOST(4),
    MUTEX_OBTAINED(5),
    ACTIVATED(6),
    DEACTIVATED(7);

    private final int value;

    StateMachineEventType(int value) {
      this.value = value;
    }

    public int getValue() {
      return value;
    }

    /**
     * Throws IllegalArgumentException for a number that matches no constant, for example 8.
     */
    public static final StateMachineEventType fromValue(int value) {
      for (StateMachineEventType type : values()) {
        if (value == type.value) {
          return type;
        }
      }
      throw new IllegalArgumentException("Enum has no value " + value);
    }
  }
}
