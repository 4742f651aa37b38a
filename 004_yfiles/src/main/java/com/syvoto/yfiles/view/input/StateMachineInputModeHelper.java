/*
 * Turns canvas input into steps of a state machine. Mouse, key and editable-changed events from
 * the canvas, plus synthetic cancel, stop, reset, mutex and activation events, are queued and
 * handed one at a time to the StateMachine through processEvent. A ConcurrencyController acts as
 * the gate: events are processed only while it is active, and its active, mutex-obtained and
 * mutex-released notifications become synthetic events. install must come before any input is
 * seen, because it attaches the canvas listeners and the controller; uninstall detaches both. A
 * transitionCount counter is raised on cancel, stop, reset, mutex loss and uninstall, so that
 * delayed timer events started before that point are dropped.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.annotations.SerializationVisibility;
import com.syvoto.yfiles.annotations.SerializationVisibilityType;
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
import com.syvoto.yfiles.view.PropertyChangedEventArgs;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

/**
 * Shared state for one input mode: the lazily built state machine with its extra cancel and stop
 * states, the event queue, the per-id timers and the last mouse position.
 */
class StateMachineInputModeHelper
{
  /**
   * Optional listener that sees every dequeued event after the state machine has handled it; while
   * it is null, no extra notification happens.
   */
  private IEventListener<IEventArgs> generalListener;

  public final IEventListener<IEventArgs> getGeneralListener()
  {
    return generalListener;
  }

  public final void setGeneralListener(IEventListener<IEventArgs> value)
  {
    generalListener = value;
  }

  private State initialState;

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final State getInitialState()
  {
    // Cached on first use, so a later change to the machine's start state is not reflected here.
    if (initialState == null) {
      initialState = getStateMachine().getStartState();
    }
    return initialState;
  }

  /**
   * Updated from every mouse event that reaches processEvent, even while the controller is
   * inactive.
   */
  private Mouse2DEventArgs myLastMouseEvent;

  public final Mouse2DEventArgs getLastMouseEvent()
  {
    return myLastMouseEvent;
  }

  public final void setLastMouseEvent(Mouse2DEventArgs value)
  {
    myLastMouseEvent = value;
  }

  private PointD lastLocation;

  public final PointD getLastLocation()
  {
    return lastLocation;
  }

  public final void setLastLocation(PointD value)
  {
    lastLocation = value;
  }

  private PointD pendingLocation = new PointD();

  public final PointD getPendingLocation()
  {
    return pendingLocation.clone();
  }

  public final void setPendingLocation(PointD value)
  {
    pendingLocation = value.clone();
  }

  /**
   * Decides which mouse events move pendingLocation; the constructor's default accepts moves and
   * drags.
   */
  private IEventRecognizer dragRecognizer;

  /**
   * Receives the input mode context on install and null on uninstall, in step with the context
   * field.
   */
  private final ContextHolder modeContext = new ContextHolder();

  public final IEventRecognizer getDragRecognizer()
  {
    return dragRecognizer;
  }

  public final void setDragRecognizer(IEventRecognizer value)
  {
    dragRecognizer = value;
  }

  public StateMachineInputModeHelper()
  {
    lastLocation = PointD.ORIGIN;
    // Placeholder with location (-1, -1) and no buttons or modifiers, so getLastMouseEvent has a
    // value before the first real mouse event.
    myLastMouseEvent = new Mouse2DEventArgs(Mouse2DEventTypes.NONE, new PointD(-1, -1), MouseButtons.NONE, ModifierKeys.NONE, MouseButtons.NONE, ModifierKeys.NONE, false);
    // The listeners are built once and kept in final fields, so detachListeners removes the same
    // instances that attachListeners added.
    myMouseListener = createMouseListener(this, mouseEventMethod);
    myKeyListener = createKeyListener();
    myEditableListener = createEditableListener(this, editableMethod);
    setDragRecognizer(IEventRecognizer.createOrRecognizer(IEventRecognizer.MOUSE_MOVED, IEventRecognizer.MOUSE_DRAGGED));
  }

  /**
   * Maps a MethodId to the matching is*Event predicate of the owner; an id not listed here throws
   * IllegalArgumentException when the recognizer is first asked, not when it is created.
   */
  static IEventRecognizer createRecognizer(final StateMachineInputModeHelper owner, final MethodId method)
  {
    return new IEventRecognizer() {
      public boolean isRecognized(Object sender, IEventArgs evt)
      {
        if (method == StateMachineInputModeHelper.isStopEventMethod) {
          return owner.isStopEvent(sender, evt);
        } else if (method == StateMachineInputModeHelper.isDeactivatedEventMethod) {
          return owner.isDeactivatedEvent(sender, evt);
        } else if (method == StateMachineInputModeHelper.isActivatedEventMethod) {
          return owner.isActivatedEvent(sender, evt);
        } else if (method == StateMachineInputModeHelper.isCancelEventMethod) {
          return owner.isCancelEvent(sender, evt);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  public final IEventRecognizer getCancelRecognizer()
  {
    // Each call returns a new recognizer object bound to this helper.
    return createRecognizer(this, isCancelEventMethod);

  }

  public final IEventRecognizer getActivatedRecognizer()
  {
    return createRecognizer(this, isActivatedEventMethod);
  }

  public final IEventRecognizer getDeactivatedRecognizer()
  {
    return createRecognizer(this, isDeactivatedEventMethod);
  }

  public final IEventRecognizer getStopRecognizer()
  {
    return createRecognizer(this, isStopEventMethod);
  }

  private State cancelState;

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final State getCancelState()
  {
    // Forces the one-time setup in getStateMachine to run before the null check. That setup calls
    // back into this getter and creates the cancel state there; without this line, the call on the
    // next line would do so mid-branch and a second state would overwrite the one carrying the
    // entered handler.
    getStateMachine();
    if (cancelState == null) {
      State newState = getStateMachine().createState();
      // Links the new state back to the initial state, so the machine can return to its start
      // after a cancel.
      getStateMachine().createTransition(newState, getInitialState());
      cancelState = newState;
    }
    return cancelState;
  }

  private State stopState;

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final State getStopState()
  {
    // Same ordering reason as in getCancelState: setup must create the stop state before the null
    // check.
    getStateMachine();
    if (stopState == null) {
      State newState = getStateMachine().createState();
      getStateMachine().createTransition(newState, getInitialState());
      stopState = newState;
    }
    return stopState;
  }

  /**
   * Returns a handler that, after a transition, starts a timer for id. When it ticks, a
   * TransitionIdEventArgs with that id is fed back through processEvent, where
   * createStateEventRecognizer(id) can match it, but only if no counted transition happened in
   * between.
   */
  public final ITransitionDoneHandler createTimerHandler(java.time.Duration duration, final int id)
  {
    return new ITransitionDoneHandler()
    {
      public void onTransitionDone(Transition transition )
      {
        // A holder is used so the anonymous tick listener can reach the very timer it is attached
        // to.
        ObjectReference<DispatcherTimer> timerRef =
                new ObjectReference<DispatcherTimer>();
        if (timers.containsKey(id)) {
          // a pending timer is stopped and replaced, so only one timer per id can fire
          timers.get(id).stop();
        }
        DispatcherTimer timer;
        timer = new DispatcherTimer();
        timer.setInterval(duration);
        timerRef.value = timer;
        timers.put(id, timerRef.value);
        // Snapshot for the staleness check. Example: the timer starts at count 5, then cancel
        // raises the count to 6 before the tick; 5 != 6, so the tick is dropped.
        final int startCount = transitionCount;
        final int id_f=id;
        timerRef.value.addTickListener(
            new IEventListener<IEventArgs>()
            {
              public void onEvent(Object sender, IEventArgs ee ) {
                // One-shot: the timer stops and forgets itself on its first tick.
                timerRef.value.stop();
                timers.remove(id_f);
                // only fire if no other transition happened since the timer was started
                if (startCount == transitionCount) {
                  TransitionIdEventArgs idArgs = new TransitionIdEventArgs();
                  idArgs.setId(id_f);
                  // The sender must be this helper, because createStateEventRecognizer matches
                  // only events from it.
                  processEvent(StateMachineInputModeHelper.this,
                          idArgs);
                }
              }
            }
        );
        timerRef.value.start();
      }
    };
  }

  /**
   * Returns a handler that stops and forgets the pending timer for id; it does nothing when no
   * timer with that id is running.
   */
  public final ITransitionDoneHandler createCancelHandler(final int id )
  {
    return new ITransitionDoneHandler()
    {
      public void onTransitionDone(Transition transition )
      {
        ObjectReference<DispatcherTimer> timerRef = new ObjectReference<DispatcherTimer>();
        if (MapExtensions.tryGetValue(timers, id, timerRef)) {
          timerRef.value.stop();
          timers.remove(id);
        }
      }
    };
  }

  public final IEventRecognizer createStateEventRecognizer(final int id)
  {
    return new IEventRecognizer() {
      public boolean isRecognized(Object sender, IEventArgs evt)
      {
        // The same id sent by another sender, or any other event type, does not match.
        return sender == StateMachineInputModeHelper.this && (evt instanceof TransitionIdEventArgs && ((TransitionIdEventArgs)evt).getId() == id);
      }
    };
  }

  /**
   * These predicates look only at the event's type; sender is ignored.
   */
  public final boolean isCancelEvent(Object sender, IEventArgs evt)
  {
    return (evt instanceof StateMachineEventArgs) && (evt instanceof StateMachineEventArgs ? (StateMachineEventArgs)evt : null).getType() == StateMachineEventType.CANCEL;
  }

  public final boolean isStopEvent(Object sender, IEventArgs evt)
  {
    return (evt instanceof StateMachineEventArgs) && ((StateMachineEventArgs)evt).getType() == StateMachineEventType.STOP;
  }

  public final boolean isActivatedEvent(Object sender, IEventArgs evt)
  {
    return (evt instanceof StateMachineEventArgs) && ((StateMachineEventArgs)evt).getType() == StateMachineEventType.ACTIVATED;
  }

  public final boolean isDeactivatedEvent(Object sender, IEventArgs evt)
  {
    return (evt instanceof StateMachineEventArgs) && ((StateMachineEventArgs)evt).getType() == StateMachineEventType.DEACTIVATED;
  }

  public final boolean isMutexLost(Object sender, IEventArgs evt)
  {
    return (evt instanceof StateMachineEventArgs) && ((StateMachineEventArgs)evt).getType() == StateMachineEventType.MUTEX_LOST;
  }

  public final boolean isMutexObtained(Object sender, IEventArgs evt)
  {
    return (evt instanceof StateMachineEventArgs) && ((StateMachineEventArgs)evt).getType() == StateMachineEventType.MUTEX_OBTAINED;
  }

  static IEventListener.Delegate<Mouse2DEventArgs> createMouseListener(final StateMachineInputModeHelper owner, final MethodId method)
  {
    return new IEventListener.Delegate<Mouse2DEventArgs>(owner, method, new IEventListener<Mouse2DEventArgs>() {
      public void onEvent(Object sender, Mouse2DEventArgs mouseEventArgs)
      {
        // The same MethodId is also given to the Delegate itself, and any other id fails with
        // IllegalArgumentException when an event arrives.
        if (method == StateMachineInputModeHelper.mouseEventMethod) {
          owner.dispatchMouseEvent(sender, mouseEventArgs);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * When any are registered, they take the place of the direct call to processEvent, so a mouse
   * event reaches the state machine only if one of them calls processEvent.
   */
  private IEventListener.Delegate<Mouse2DEventArgs> mouseListeners;

  public final void addMouseListener(IEventListener<Mouse2DEventArgs> listener)
  {
    mouseListeners = AbstractDelegate.combine(mouseListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeMouseListener(IEventListener<Mouse2DEventArgs> listener)
  {
    mouseListeners = AbstractDelegate.remove(mouseListeners, IEventListener.Delegate.create(listener));
  }

  private void dispatchMouseEvent(Object sender, Mouse2DEventArgs mouseEventArgs)
  {
    // pendingLocation is updated before any listener runs and whether or not the controller is
    // active.
    if (getDragRecognizer().isRecognized(sender, mouseEventArgs)) {
      setPendingLocation(mouseEventArgs.getLocation());
    }

    if (mouseListeners != null) {
      mouseListeners.onEvent(sender, mouseEventArgs);
    } else {
      processEvent(sender, mouseEventArgs);
    }
  }

  static IEventListener.Delegate<PropertyChangedEventArgs> createEditableListener(final StateMachineInputModeHelper owner, final MethodId method)
  {
    return new IEventListener.Delegate<PropertyChangedEventArgs>(owner, method, new IEventListener<PropertyChangedEventArgs>() {
      public void onEvent(Object sender, PropertyChangedEventArgs args)
      {
        if (method == StateMachineInputModeHelper.editableMethod) {
          owner.onEditableChanged(sender, args);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  private final KeyListener myKeyListener;

  private IEventListener.Delegate<KeyEventArgs> keyListeners;

  private final IEventListener<Mouse2DEventArgs> myMouseListener;

  private final IEventListener<PropertyChangedEventArgs> myEditableListener;

  /**
   * First-in first-out queue of events not yet handed to the state machine; it is filled by
   * re-entrant calls to processEvent.
   */
  private final java.util.ArrayList<QueuedEvent> eventQueue = new java.util.ArrayList<QueuedEvent>();

  public final void addKeyListener(IEventListener<KeyEventArgs> listener)
  {
    keyListeners = AbstractDelegate.combine(keyListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeKeyListener(IEventListener<KeyEventArgs> listener)
  {
    keyListeners = AbstractDelegate.remove(keyListeners, IEventListener.Delegate.create(listener));
  }

  /**
   * At most one running timer per id; createTimerHandler replaces and createCancelHandler removes
   * entries.
   */
  private final HashMap<Integer, DispatcherTimer> timers = new HashMap<Integer, DispatcherTimer>();

  private void onKeyEvent(java.awt.event.KeyEvent ee)
  {
    // The AWT event's source component becomes the sender.
    dispatchKeyEvent(ee.getSource(), new KeyEventArgs(ee));
  }

  private void dispatchKeyEvent(Object sender, KeyEventArgs keyEventArgs)
  {
    // As with mouse events, registered key listeners replace the direct route to processEvent.
    if (keyListeners != null) {
      keyListeners.onEvent(sender, keyEventArgs);
    } else {
      processEvent(sender, keyEventArgs);
    }
  }

  private boolean enabled = true;

  public final boolean isEnabled()
  {
    return enabled;
  }

  public final void setEnabled(boolean value)
  {
    if (enabled != value) {
      enabled = value;
      if (concurrencyController != null) {
        // The controller is enabled only while this helper is both enabled and installed (context
        // non-null).
        concurrencyController.setEnabled(context != null && value);
      }
    }
  }

  private boolean exclusive = true;

  public final boolean isExclusive()
  {
    return exclusive;
  }

  public final void setExclusive2(boolean value)
  {
    if (exclusive != value) {
      exclusive = value;
      // With no controller yet, the value is applied later by setConcurrencyController.
      if (getConcurrencyController() != null) {
        getConcurrencyController().setExclusive(exclusive);
      }
    }
  }

  static IStateEnteredHandler.Delegate createStateEnteredHandler(final StateMachineInputModeHelper owner, final MethodId method)
  {
    return new IStateEnteredHandler.Delegate(owner, method, new IStateEnteredHandler() {
      public void onStateEntered(State oldState, State newState)
      {
        // Dispatches by MethodId to the stop or cancel handler; any other id throws
        // IllegalArgumentException.
        if (method == StateMachineInputModeHelper.onStopStateEnteredMethod) {
          owner.onStopStateEntered(oldState, newState);
          return;
        } else if (method == StateMachineInputModeHelper.onCancelStateEnteredMethod) {
          owner.onCancelStateEntered(oldState, newState);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  private void onCancelStateEntered(State oldState, State newState)
  {
    // When this runs from inside the dispatch loop, the RUN event is only queued and is handled
    // after the current event finishes.
    processEvent(this, StateMachineEventArgs.RUN_EVENT);
    // Invalidates timers started before the cancel; then the mutex is given up.
    transitionCount++;
    releaseMutex();
  }

  private void onStopStateEntered(State oldState, State newState)
  {
    // Invalidates pending timers before the RUN event is sent.
    transitionCount++;
    processEvent(this, StateMachineEventArgs.RUN_EVENT);
  }

  private StateMachine stateMachine;

  @SerializationVisibility(SerializationVisibilityType.HIDDEN)
  public final StateMachine getStateMachine()
  {
    if (stateMachine == null) {
      stateMachine = new StateMachine(null, null);
    }
    // The flag is set before calling getCancelState and getStopState, because both call back into
    // this method; setting it afterwards would recurse without end.
    if (!initialized) {
      initialized = true;
      getCancelState().addEnteredHandler(
          createStateEnteredHandler(this, onCancelStateEnteredMethod)
      );
      getStopState().addEnteredHandler(
          createStateEnteredHandler(this, onStopStateEnteredMethod)
      );
    }
    return stateMachine;
  }

  /**
   * Re-entrancy guard: while true, nested processEvent calls only enqueue.
   */
  private boolean dispatching;

  /**
   * Single entry point into the state machine. A call made while another is running only adds to
   * the queue. The outermost call drains the queue in order, records mouse positions, answers
   * RESET itself and notifies the general listener after each event.
   */
  public void processEvent(Object sender, IEventArgs evt)
  {
    // Besides an active controller, the deactivating flag lets the cancel and DEACTIVATED events
    // from onActiveChanged through, although the controller already reports inactive then.
    if (isControllerActive() || deactivating) {
      // A cancel makes all waiting events moot, so they are dropped before the cancel itself is
      // queued.
      if (isCancelEvent(sender, evt)) {
        // a cancel event discards all pending events
        eventQueue.clear();
      }

      eventQueue.add(new QueuedEvent(sender, evt));

      if (!dispatching) {
        try {
          dispatching = true;
          while (eventQueue.size() > 0) {
            QueuedEvent qe = eventQueue.get(0);
            eventQueue.remove(0);
            IEventArgs e = qe.args;
            sender = qe.source;

            if (e instanceof Mouse2DEventArgs) {
              // Recorded before the state machine sees the event, so its handlers read the current
              // position.
              myLastMouseEvent = (Mouse2DEventArgs)e;
              lastLocation = myLastMouseEvent.getLocation();
            }

            if (e instanceof KeyEventArgs) {

            }

            // RESET is never passed to handleEvent; it resets the machine directly, and only when
            // it is not already at the start state.
            if (e instanceof StateMachineEventArgs && ((StateMachineEventArgs)e).getType() == StateMachineEventType.RESET) {
              if (getStateMachine().getCurrentState() != getStateMachine().getStartState()) {
                getStateMachine().reset();
              }
            } else {
              getStateMachine().handleEvent(sender, e);
            }

            if (getGeneralListener() != null) {
              getGeneralListener().onEvent(sender, e);
            }

            // If handling this event made the controller inactive, the rest of the queue is thrown
            // away.
            if (!concurrencyController.isActive()) {
              // discard unprocessed events once the controller is no longer active
              eventQueue.clear();
            }
          }
        } finally {
          // The guard is cleared even if a handler throws; events still queued are then handled by
          // the next processEvent call.
          dispatching = false;
        }
      }
    } else if (evt instanceof Mouse2DEventArgs) {
      myLastMouseEvent = (Mouse2DEventArgs)evt;
      lastLocation = myLastMouseEvent.getLocation();
    }
  }

  private ConcurrencyController concurrencyController;

  /**
   * Generation counter compared by timer ticks; only equality matters, so wrapping past the int
   * range does no harm.
   */
  private int transitionCount;

  private boolean initialized;

  private IInputModeContext context;

  public void reset()
  {
    // Has an effect only while the controller is active; the counter rises before RESET is queued.
    if (isControllerActive()) {
      ++transitionCount;
      processEvent(this, StateMachineEventArgs.RESET_EVENT);
    }
  }

  public final boolean stop2()
  {
    // Stopping succeeds only if the STOP event brought the machine back to the initial state;
    // otherwise false is returned and the mutex stays held.
    processEvent(this, StateMachineEventArgs.STOP_EVENT);
    boolean stopped = getStateMachine().getCurrentState() == getInitialState();
    if (stopped) {
      ++transitionCount;
      releaseMutex();
    }
    return stopped;
  }

  public final void cancel()
  {
    // CANCEL first clears any waiting events and goes to the state machine. The RESET that follows
    // then forces the start state if the machine is not there yet. The mutex is released even when
    // both events were dropped because the controller was inactive.
    ++transitionCount;
    processEvent(this, StateMachineEventArgs.CANCEL_EVENT);
    processEvent(this, StateMachineEventArgs.RESET_EVENT);
    releaseMutex();
  }

  public final boolean isMutexHeld()
  {
    return concurrencyController != null && concurrencyController.hasMutex();
  }

  public final void releaseMutex()
  {
    // Releases only when a controller exists and holds the mutex, so calling this repeatedly is
    // harmless.
    if (isMutexHeld()) {
      concurrencyController.releaseMutex();
    }
  }

  private void onMutexReleased(Object sender, IEventArgs evt)
  {
    // Losing the mutex invalidates pending timers before MUTEX_LOST is processed.
    ++transitionCount;
    processEvent(this, StateMachineEventArgs.MUTEX_LOST_EVENT);
  }

  public final boolean canRequestMutex()
  {
    return concurrencyController != null && concurrencyController.canRequestMutex();
  }

  public final void requestMutex()
  {
    // No request is made when there is no controller or the mutex is already held.
    if (concurrencyController != null && !concurrencyController.hasMutex()) {
      concurrencyController.requestMutex();
    }
  }

  private void onMutexObtained(Object sender, IEventArgs evt)
  {
    processEvent(this, StateMachineEventArgs.MUTEX_OBTAINED_EVENT);
  }

  private void onEditableChanged(Object sender, PropertyChangedEventArgs evt)
  {
    // Editable changes reach the state machine with the canvas's original sender.
    processEvent(sender, evt);
  }

  /**
   * Order matters: context is set first because attachListeners finds the canvas through it, and
   * the controller comes last so that setConcurrencyController sees a non-null context and can
   * enable it.
   */
  public final void install(IInputModeContext modeContext, ConcurrencyController controller)
  {
    this.context = modeContext;
    this.modeContext.setContext(modeContext);
    attachListeners();
    setConcurrencyController(controller);
  }

  /**
   * Invalidates pending timer events before teardown. detachListeners runs while context is still
   * set, because getCanvas needs it to find the canvas.
   */
  public final void uninstall(IInputModeContext context)
  {
    // invalidates pending timer transitions
    ++transitionCount;
    modeContext.setContext(null);
    setConcurrencyController((ConcurrencyController)null);
    detachListeners();
    this.context = null;
  }

  static IEventListener.Delegate<IEventArgs> createConcurrencyListener(final StateMachineInputModeHelper owner, final MethodId method)
  {
    // Dispatches controller notifications by MethodId; an unknown id throws
    // IllegalArgumentException when an event arrives.
    return new IEventListener.Delegate<IEventArgs>(owner, method, new IEventListener<IEventArgs>() {
      public void onEvent(Object sender, IEventArgs evt)
      {
        if (method == StateMachineInputModeHelper.onMutexReleasedMethod) {
          owner.onMutexReleased(sender, evt);
          return;
        } else if (method == StateMachineInputModeHelper.onMutexObtainedMethod) {
          owner.onMutexObtained(sender, evt);
          return;
        } else if (method == StateMachineInputModeHelper.onActiveChangedMethod) {
          owner.onActiveChanged(sender, evt);
          return;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * True only while onActiveChanged handles deactivation; it opens the gate in processEvent.
   */
  private boolean deactivating;

  public final ConcurrencyController getConcurrencyController()
  {
    return concurrencyController;
  }

  private final void setConcurrencyController(ConcurrencyController value)
  {
    // Setting the same controller again changes nothing.
    if (concurrencyController != value) {
      if (concurrencyController != null) {
        // The old controller is disabled and unhooked before being replaced.
        concurrencyController.setEnabled(false);
        concurrencyController.removeActiveChangedListener(createConcurrencyListener(this, onActiveChangedMethod));
        concurrencyController.removeMutexObtainedListener(createConcurrencyListener(this, onMutexObtainedMethod));
        concurrencyController.removeMutexReleasedListener(createConcurrencyListener(this, onMutexReleasedMethod));
      }

      concurrencyController = value;
      if (concurrencyController != null) {
        concurrencyController.addActiveChangedListener(createConcurrencyListener(this, onActiveChangedMethod));
        concurrencyController.addMutexObtainedListener(createConcurrencyListener(this, onMutexObtainedMethod));
        concurrencyController.addMutexReleasedListener(createConcurrencyListener(this, onMutexReleasedMethod));
        // The new controller takes over this helper's current exclusive and enabled settings.
        concurrencyController.setExclusive(isExclusive());
        concurrencyController.setEnabled(context != null && isEnabled());
      }
    }
  }

  private void onActiveChanged(Object sender, IEventArgs e)
  {
    // Becoming active resets the machine and then announces ACTIVATED.
    if (concurrencyController.isActive()) {
      reset();
      processEvent(this, StateMachineEventArgs.ACTIVATED_EVENT);
    } else {
      // Deactivating: the flag is raised around cancel and DEACTIVATED, so both pass
      // processEvent's gate although the controller is already inactive.
      deactivating = true;
      cancel();
      processEvent(this, StateMachineEventArgs.DEACTIVATED_EVENT);
      deactivating = false;
    }
  }

  final boolean isControllerActive()
  {
    return getConcurrencyController() != null && getConcurrencyController().isActive();
  }

  /**
   * These identifiers are passed to the Delegates and compared by reference in the factory
   * methods; their text is not read by any code in this class.
   */
  static final MethodId mouseEventMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#HandleMouseEvent(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");
  static final MethodId editableMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#editableChanged(java.lang.Object,com.syvoto.yfiles.util.PropertyChangedEventArgs)System.ComponentModel.PropertyChangedEventArgs");
  static final MethodId isCancelEventMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsCancelEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isActivatedEventMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsActivatedEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isDeactivatedEventMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsDeactivatedEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId isStopEventMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsStopEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
  static final MethodId onCancelStateEnteredMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnCancelStateEntered(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
  static final MethodId onStopStateEnteredMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnStopStateEntered(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
  static final MethodId onActiveChangedMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  static final MethodId onMutexObtainedMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerMutexObtained(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");
  static final MethodId onMutexReleasedMethod = MethodId.create("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerMutexReleased(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

  /**
   * Pairs a sender with its event while it waits in eventQueue.
   */
  private static final class QueuedEvent implements IStruct {
    final Object source;

    final IEventArgs args;

    public QueuedEvent()
    {
      // The no-argument form leaves both sender and event null.
      this.source = null;
      this.args = null;
    }

    public QueuedEvent(Object source, IEventArgs args)
    {
      this.source = source;
      this.args = args;
    }

    @Override
    public boolean equals(Object o)
    {
      if (this == o) return true;
      if (o == null) return false;
      if (!(o instanceof QueuedEvent)) return false;

      QueuedEvent that = (QueuedEvent)o;

      // Null-safe comparison of both fields; two nulls are equal.
      return (source == that.source || (source != null && source.equals(that.source)))
              && (args == that.args || (args != null && args.equals(that.args)));
    }

    @Override
    public int hashCode()
    {
      int result = (source != null ? source.hashCode() : 0);
      // Combines both field hashes with the usual factor 31; a null field counts as 0.
      result = 31 * result + (args != null ? args.hashCode() : 0);
      return result;
    }

    @Override
    public QueuedEvent clone() {
      try {
        return (QueuedEvent)super.clone();
      } catch (CloneNotSupportedException ex) {
        // A CloneNotSupportedException is turned into an InternalError.
        throw new InternalError();
      }
    }
  }

  /**
   * Kinds of synthetic events that this helper feeds into its own queue; each carries a fixed int
   * value.
   */
  private static enum StateMachineEventType {
    CANCEL(0),
    STOP(1),
    RUN(2),
    RESET(3),
    MUTEX_LOST(4),
    MUTEX_OBTAINED(5),
    ACTIVATED(6),
    DEACTIVATED(7)
    ;

    private final int value;

    StateMachineEventType(int value)
    {
      this.value = value;
    }

    public int getValue()
    {
      return value;
    }

    public static final StateMachineEventType fromValue(int value)
    {
      // Linear search over all constants. Example: fromValue(3) returns RESET, and fromValue(8)
      // throws IllegalArgumentException.
      for (StateMachineEventType v : values()) {
        if (value == v.value) return v;
      }
      throw new IllegalArgumentException("Enum has no value " + value);
    }
  }

  private static final class StateMachineEventArgs implements IEventArgs
  {
    private final StateMachineEventType type;

    public final StateMachineEventType getType()
    {
      return type;
    }

    /**
     * The constructor is private, so only the shared constants below exist; the is*Event
     * predicates compare the type, not the instance.
     */
    private StateMachineEventArgs(StateMachineEventType type)
    {
      this.type = type;
    }

    public String toString()
    {
      return "StateMachineEventArgs " + type;
    }

    static final StateMachineEventArgs RUN_EVENT = new StateMachineEventArgs(StateMachineEventType.RUN);
    static final StateMachineEventArgs STOP_EVENT = new StateMachineEventArgs(StateMachineEventType.STOP);
    static final StateMachineEventArgs CANCEL_EVENT = new StateMachineEventArgs(StateMachineEventType.CANCEL);
    static final StateMachineEventArgs RESET_EVENT = new StateMachineEventArgs(StateMachineEventType.RESET);
    static final StateMachineEventArgs MUTEX_LOST_EVENT = new StateMachineEventArgs(StateMachineEventType.MUTEX_LOST);
    static final StateMachineEventArgs MUTEX_OBTAINED_EVENT = new StateMachineEventArgs(StateMachineEventType.MUTEX_OBTAINED);
    static final StateMachineEventArgs ACTIVATED_EVENT = new StateMachineEventArgs(StateMachineEventType.ACTIVATED);
    static final StateMachineEventArgs DEACTIVATED_EVENT = new StateMachineEventArgs(StateMachineEventType.DEACTIVATED);
  }

  final CanvasComponent getCanvas()
  {
    // Returns null while the helper is not installed.
    return context != null ? context.getCanvasComponent() : null;
  }

  public final void repaint2()
  {
    // Does nothing while not installed.
    if (getCanvas() != null) {
      getCanvas().repaint();
    }
  }

  private void attachListeners()
  {
    // Does nothing without a canvas. All eight mouse event kinds go to the same listener, which
    // passes them to dispatchMouseEvent.
    CanvasComponent canvasComponent = getCanvas();
    if (canvasComponent != null) {
      if (myMouseListener != null) {
        canvasComponent.addMouse2DClickedListener(myMouseListener);
        canvasComponent.addMouse2DDraggedListener(myMouseListener);
        canvasComponent.addMouse2DMovedListener(myMouseListener);
        canvasComponent.addMouse2DPressedListener(myMouseListener);
        canvasComponent.addMouse2DReleasedListener(myMouseListener);
        canvasComponent.addMouse2DLostCaptureListener(myMouseListener);
        canvasComponent.addMouse2DEnteredListener(myMouseListener);
        canvasComponent.addMouse2DExitedListener(myMouseListener);
      }
      if (myEditableListener != null) {
        canvasComponent.addEditableChangedListener(myEditableListener);
      }
      if (myKeyListener != null) {
        canvasComponent.addKeyListener(myKeyListener);
      }
    }
  }

  private void detachListeners()
  {
    CanvasComponent canvasComponent = getCanvas();
    // Mirrors attachListeners and must find the same canvas, so it has to run before context is
    // cleared.
    if (canvasComponent == null) {
      return;
    }
    if (myMouseListener != null) {
      canvasComponent.removeMouse2DClickedListener(myMouseListener);
      canvasComponent.removeMouse2DDraggedListener(myMouseListener);
      canvasComponent.removeMouse2DMovedListener(myMouseListener);
      canvasComponent.removeMouse2DPressedListener(myMouseListener);
      canvasComponent.removeMouse2DReleasedListener(myMouseListener);
      canvasComponent.removeMouse2DLostCaptureListener(myMouseListener);
      canvasComponent.removeMouse2DEnteredListener(myMouseListener);
      canvasComponent.removeMouse2DExitedListener(myMouseListener);
    }

    if (myEditableListener != null) {
      canvasComponent.removeEditableChangedListener(myEditableListener);
    }

    if (myKeyListener != null) {
      canvasComponent.removeKeyListener(myKeyListener);
    }
  }

  KeyListener createKeyListener()
  {
    // Typed, pressed and released keys all take the same route through onKeyEvent.
    return new KeyListener()
    {
      public void keyTyped(KeyEvent e)
      {
        onKeyEvent(e);
      }

      public void keyPressed(KeyEvent e)
      {
        onKeyEvent(e);
      }

      public void keyReleased(KeyEvent e)
      {
        onKeyEvent(e);
      }
    };
  }
}
