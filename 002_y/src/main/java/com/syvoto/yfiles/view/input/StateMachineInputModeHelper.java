/*
 * Routes a canvas component's mouse and key input, plus internal control events, into a state
 * machine, and decides which events reach it. install registers listeners on the component; those
 * listeners feed onMouseEvent and dispatchKeyEvent, which either hand each event to added
 * listeners or pass it to processEvent. processEvent queues events and drains the queue in order,
 * records the last mouse event and its location, and gives events to the object from getMachine.
 * stop, cancel, reset and the concurrency listeners attached in setStateMachine send shared
 * StateMachineEventArgs singletons through the same queue. A generation counter stops delayed
 * actions armed earlier from delivering their event after such control steps.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.DA;
import com.syvoto.yfiles.utils.MA;
import com.syvoto.yfiles.utils.W;
import com.syvoto.yfiles.utils.XA;
import com.syvoto.yfiles.view.CanvasComponent;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class StateMachineInputModeHelper {
    /**
     * Null before install and after uninstall. While it is null, processEvent returns at once, so
     * no event reaches the machine and lastEvent and location are not updated either.
     */
    private SB stateMachine;
    private final GB contextHelper = new GB();
    /**
     * Set from Ť() of every mouse event that reaches processEvent, including events dropped while
     * the SB reports inactive. The constructor starts it at PointD.ORIGIN.
     */
    private PointD location;

    @Nonnull
    public final PointD getLocation() {
        return this.location;
    }

    public final void setLocation(@Nonnull PointD value) {
        this.location = value;
    }

    /**
     * The constructor seeds a placeholder at (-1,-1), so getLastEvent never returns null before
     * the first mouse event.
     */
    private com.syvoto.yfiles.view.A_2 lastEvent;

    public final com.syvoto.yfiles.view.A_2 getLastEvent() {
        return this.lastEvent;
    }

    public final void setLastEvent(com.syvoto.yfiles.view.A_2 value) {
        this.lastEvent = value;
    }

    /**
     * Returns the same object as getLastEvent, typed as D_2 so it can be passed where event args
     * are expected.
     */
    final com.syvoto.yfiles.utils.D_2 getLastEventArgs() {
        return this.lastEvent;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean value) {
        // The SB is told only when the flag actually changes. It receives true only while a
        // context is installed; before install, setStateMachine applies the same context-and-flag
        // rule when the SB is attached.
        if (this.enabled != value) {
            this.enabled = value;
            if (this.stateMachine != null) {
                this.stateMachine.Ă(this.context != null && value);
            }
        }
    }

    public final boolean isStateMachineEnabled() {
        return this.stateMachineEnabled;
    }

    public final void setStateMachineEnabled(boolean value) {
        // Unlike setEnabled, the flag is forwarded unchanged and does not depend on a context.
        // setStateMachine forwards the stored value to a newly attached SB.
        if (this.stateMachineEnabled != value) {
            this.stateMachineEnabled = value;
            if (this.getStateMachine() != null) {
                this.getStateMachine().ă(this.stateMachineEnabled);
            }
        }
    }

    private YA machine;

    /**
     * Builds the YA on the first call. On the first call only, it registers listeners through Ă
     * that route the active state to onCancelStateEntered and the stop state to
     * onStopStateEntered.
     */
    public final YA getMachine() {
        if (this.machine == null) {
            this.machine = new YA(null, null);
        }
        // initialized is set before the state getters run because getActiveState and getStopState
        // call getMachine again. Setting it afterwards would make that nested call repeat the
        // wiring without end.
        if (!this.initialized) {
            this.initialized = true;
            this.getActiveState().Ă(StateMachineInputModeHelper.createStateListener(this, ON_CANCEL_STATE_ENTERED));
            this.getStopState().Ă(StateMachineInputModeHelper.createStateListener(this, ON_STOP_STATE_ENTERED));
        }
        return this.machine;
    }

    /**
     * Only mouse events this accepts update mouseLocation. The constructor installs a combination
     * of mC.ă and mC.ą built through mC.ā.
     */
    private mC eventFilter;

    @Nonnull
    public final mC getEventFilter() {
        return this.eventFilter;
    }

    public final void setEventFilter(@Nonnull mC value) {
        this.eventFilter = value;
    }

    /**
     * FIFO queue drained by processEvent. Events that arrive while the loop runs are appended and
     * handled later by the same loop, not by a nested dispatch.
     */
    private final ArrayList<StateMachineInputModeHelper.QueuedEvent> pendingEvents = new ArrayList<StateMachineInputModeHelper.QueuedEvent>();

    /**
     * Each time the returned oA runs, it arms a timer object for eventId. When that object's
     * callback runs, it stops the object and forgets it. If generation is unchanged since arming,
     * the callback feeds an `e` carrying eventId into processEvent with this helper as sender,
     * which is what createEventIdFilter matches. Example: arm id 3 at generation 5; cancel() moves
     * generation to 6; the callback compares 5 with 6 and sends nothing.
     */
    @Nonnull
    public final oA createDelayedAction(Duration timeout, final int eventId) {
        return new oA() {
            @Override
            public void ā(final EC context) {
                // The callback below reads timer.ą, so the object assigned after the callback is
                // created can still be reached from inside it.
                final com.syvoto.yfiles.utils.w<com.syvoto.yfiles.view.a> timer = new com.syvoto.yfiles.utils.w<com.syvoto.yfiles.view.a>();
                // There is at most one timer per event id. Re-arming an existing id stops the old
                // timer and replaces it with a new one, so only one timer per id can fire.
                if (!StateMachineInputModeHelper.this.timers.containsKey(eventId)) {
                    timer.ą = new com.syvoto.yfiles.view.a();
                    timer.ą.ā(timeout);
                    StateMachineInputModeHelper.this.timers.put(eventId, timer.ą);
                } else {
                    StateMachineInputModeHelper.this.timers.get(eventId).Ą();
                    timer.ą = new com.syvoto.yfiles.view.a();
                    timer.ą.ā(timeout);
                    StateMachineInputModeHelper.this.timers.put(eventId, timer.ą);
                }
                // Captures the generation at arming time. Any later stop, cancel, reset, uninstall
                // or mutex release changes the field and makes this action stale.
                final int gen = StateMachineInputModeHelper.this.generation;
                timer.ą.Ă(new com.syvoto.yfiles.utils.W<com.syvoto.yfiles.utils.D_2>() {
                    @Override
                    public void ā(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
                        // The entry is removed by id, so after a delivery the id can be armed
                        // again through the branch that has no previous entry.
                        timer.ą.Ą();
                        StateMachineInputModeHelper.this.timers.remove(eventId);
                        if (gen == StateMachineInputModeHelper.this.generation) {
                            final e delayedArgs = new e();
                            delayedArgs.ā(eventId);
                            StateMachineInputModeHelper.this.processEvent(StateMachineInputModeHelper.this, delayedArgs);
                        }
                    }
                });
                timer.ą.Ă();
            }
        };
    }

    /**
     * The location update happens on arrival, before any queueing. The event itself goes to the
     * added listeners when there are any, and only otherwise to processEvent; with listeners
     * registered, forwarding to processEvent is up to them.
     */
    private void onMouseEvent(final Object sender, final com.syvoto.yfiles.view.A_2 e) {
        if (this.getEventFilter().ā(sender, e)) {
            this.setMouseLocation(e.Ť());
        }
        if (this.eventListeners != null) {
            this.eventListeners.ā(sender, e);
        } else {
            this.processEvent(sender, e);
        }
    }

    private void onKeyEvent(KeyEvent e) {
        // The AWT source becomes the sender, so events from the component never equal this helper
        // as sender and are never matched by createEventIdFilter.
        this.dispatchKeyEvent(e.getSource(), new com.syvoto.yfiles.view.r(e));
    }

    private void dispatchKeyEvent(final Object sender, final com.syvoto.yfiles.view.r e) {
        if (this.keyEventListeners != null) {
            this.keyEventListeners.ā(sender, e);
        } else {
            KeyEvent javaKey = e.ū();
            // Only presses of Shift, Alt, Control, AltGraph or Meta are candidates for duplicate
            // suppression, and only while the component's ד() returns true.
            boolean ignoreDuplicate =
                    javaKey.getID() == KeyEvent.KEY_PRESSED
                            && (javaKey.getKeyCode() == KeyEvent.VK_SHIFT || javaKey.getKeyCode() == KeyEvent.VK_ALT
                            || javaKey.getKeyCode() == KeyEvent.VK_CONTROL
                            || javaKey.getKeyCode() == KeyEvent.VK_ALT_GRAPH || javaKey.getKeyCode() == KeyEvent.VK_META)
                            && this.getComponent().ד();
            // A candidate press is skipped when the previous candidate had the same key code and
            // an equal Ů(). Example: Shift press, Shift press (same Ů) drops the second. Shift, A,
            // Shift processes both Shift presses, because the A press clears lastKeyEvent.
            if (!ignoreDuplicate || this.lastKeyEvent == null || javaKey.getKeyCode() != this.lastKeyEvent.ū().getKeyCode()
                    || !this.lastKeyEvent.Ů().equals(e.Ů())) {
                this.processEvent(sender, e);
            }
            this.lastKeyEvent = ignoreDuplicate ? e : null;
        }
    }

    /**
     * Queues the event and, unless a dispatch is already running, drains the queue in order. Mouse
     * events update lastEvent and location as they are dequeued. RESET is handled here rather than
     * by the machine, and everything else goes to the machine's ā.
     */
    public void processEvent(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
        if (this.stateMachine == null) {
            return;
        }
        // Events are dropped when the SB is inactive and no deactivation is in progress, or when
        // the SB went inactive during the current dispatch. Setting deactivating is what lets
        // onActiveChanged's CANCEL, RESET and DEACTIVATED through after the SB has gone inactive.
        if (!this.stateMachine.Ą() && !this.deactivating || this.stoppedAfterEvent) {
            // ignore events while the state machine is inactive, only track the last mouse event
            if (e instanceof com.syvoto.yfiles.view.A_2) {
                this.setLastEvent((com.syvoto.yfiles.view.A_2) e);
                this.setLocation(this.getLastEvent().Ť());
            }
            return;
        }
        // Only events still waiting in the queue are dropped. The event being handled continues,
        // and CANCEL is appended right after the clear, so it is the next one handled.
        if (this.isCancelEvent(sender, e)) {
            // discard all events on cancel
            this.pendingEvents.clear();
        }
        this.pendingEvents.add(new StateMachineInputModeHelper.QueuedEvent(sender, e));
        // A call made while the loop below runs only appends to the queue and returns. The outer
        // loop then handles it after the events ahead of it.
        if (!this.dispatching) {
            try {
                this.dispatching = true;
                while (this.pendingEvents.size() > 0) {
                    StateMachineInputModeHelper.QueuedEvent queued = this.pendingEvents.get(0);
                    // The head is removed before dispatch so that events appended during dispatch
                    // keep their order behind the rest of the queue.
                    this.pendingEvents.remove(0);
                    com.syvoto.yfiles.utils.D_2 args = queued.event;
                    Object obj = queued.source;

                    if (args instanceof com.syvoto.yfiles.view.A_2) {
                        this.setLastEvent((com.syvoto.yfiles.view.A_2) args);
                        this.setLocation(this.getLastEvent().Ť());
                    }
                    if (args instanceof com.syvoto.yfiles.view.r) {
                    }

                    // RESET is not given to the machine as an event. The machine's ă() is called
                    // only when its Ą() differs from its ā() (the state getInitialState caches),
                    // so a RESET in the initial state does nothing.
                    if (args instanceof StateMachineEventArgs
                            && ((StateMachineEventArgs) args).getEventType() == StateMachineInputModeHelper.StateMachineEventType.RESET) {
                        if (this.getMachine().Ą() != this.getMachine().ā()) {
                            this.getMachine().ă();
                        }
                    } else if (!this.stoppedAfterEvent || args instanceof StateMachineEventArgs) {
                        this.getMachine().ā(obj, args);
                    }
                    // Re-evaluated after each event, so a later event in the same loop sees
                    // whether the previous one left the SB inactive.
                    this.stoppedAfterEvent = this.stateMachine == null || !this.stateMachine.Ą();
                }
            } finally {
                this.dispatching = false;
                this.stoppedAfterEvent = false;
            }
        }
    }

    /**
     * Returns true only when the machine's Ą() equals the initial state after STOP. If called
     * during a dispatch, STOP is only queued, so the check sees the state before STOP is handled.
     * If the SB is inactive, STOP is dropped and the result just reports the current state.
     */
    public final boolean stop() {
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.STOP);
        boolean stopped = this.getMachine().Ą() == this.getInitialState();
        if (stopped) {
            // Only a successful stop invalidates pending delayed actions and calls
            // updateStateMachine.
            this.generation++;
            this.updateStateMachine();
        }
        return stopped;
    }

    /**
     * Does nothing unless the SB is active. The generation is bumped before RESET so delayed
     * actions armed in the old state cannot fire into the reset one.
     */
    public void reset() {
        if (this.isStateMachineActive()) {
            this.generation++;
            this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.RESET);
        }
    }

    final boolean isStateMachineActive() {
        return this.getStateMachine() != null && this.getStateMachine().Ą();
    }

    /**
     * Always bumps the generation and calls updateStateMachine. CANCEL clears the queue and RESET
     * returns the machine to its initial state. Both are dropped by processEvent when the SB is
     * inactive and no deactivation is running.
     */
    public final void cancel() {
        this.generation++;
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.CANCEL);
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.RESET);
        this.updateStateMachine();
    }

    @Nullable
    final CanvasComponent getComponent() {
        // Null without a context, so repaint, addListeners and removeListeners all do nothing
        // then.
        return this.context != null ? this.context.ط() : null;
    }

    public final boolean isStateMachineReady() {
        return this.stateMachine != null && this.stateMachine.ĉ();
    }

    public final boolean isStateMachineRunning() {
        return this.stateMachine != null && this.stateMachine.Ĉ();
    }

    public final void startStateMachine() {
        // Č is called only when Ĉ() is false, so repeated calls do not restart a running SB.
        if (this.stateMachine != null && !this.stateMachine.Ĉ()) {
            this.stateMachine.Č();
        }
    }

    public final void updateStateMachine() {
        if (this.isStateMachineRunning()) {
            this.stateMachine.ċ();
        }
    }

    /**
     * Differs from location: it is set on arrival and only for events the eventFilter accepts,
     * while location follows every mouse event as processEvent sees it.
     */
    private PointD mouseLocation = new PointD();

    @Nonnull
    public final PointD getMouseLocation() {
        return this.mouseLocation;
    }

    public final void setMouseLocation(@Nonnull PointD value) {
        this.mouseLocation = value;
    }

    /**
     * Keyed by event id and holding at most one armed object per id, because re-arming an id
     * replaces its entry.
     */
    private final HashMap<Integer, com.syvoto.yfiles.view.a> timers = new HashMap<>();
    /**
     * Null when no listener is registered; onMouseEvent tests for null to choose between these
     * listeners and processEvent. It is rebuilt through XA.ā and XA.ą on every add and remove.
     */
    private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.view.A_2> eventListeners;
    /**
     * One wrapper is registered for all eight mouse event kinds. It is created once in the
     * constructor so removeListeners can pass the same instance that addListeners registered.
     */
    private final W<com.syvoto.yfiles.view.A_2> mouseListener;

    public final void addEventListener(@Nonnull W<com.syvoto.yfiles.view.A_2> value) {
        this.eventListeners = XA.ā(this.eventListeners,
                W.A_2.ā(value));
    }

    public final void removeEventListener(@Nonnull W<com.syvoto.yfiles.view.A_2> value) {
        this.eventListeners = XA.ą(this.eventListeners,
                W.A_2.ā(value));
    }

    /**
     * Same role as eventListeners, but for key events: while non-null, dispatchKeyEvent hands
     * events here and skips duplicate suppression and processEvent.
     */
    private com.syvoto.yfiles.utils.W.A_2<com.syvoto.yfiles.view.r> keyEventListeners;

    public final void addKeyEventListener(@Nonnull W<com.syvoto.yfiles.view.r> value) {
        this.keyEventListeners = XA.ā(this.keyEventListeners,
                W.A_2.ā(value));
    }

    public final void removeKeyEventListener(@Nonnull W<com.syvoto.yfiles.view.r> value) {
        this.keyEventListeners = XA.ą(this.keyEventListeners,
                W.A_2.ā(value));
    }

    /**
     * Created once so the instance removed from the component is the one that was added.
     */
    private final KeyListener keyListener;
    /**
     * Holds only the last modifier press considered for suppression; any other key event resets it
     * to null.
     */
    private com.syvoto.yfiles.view.r lastKeyEvent;

    /**
     * The inner callback only handles HANDLE_MOUSE_EVENT; with any other marker, the first event
     * throws IllegalArgumentException.
     */
    private W.A_2<com.syvoto.yfiles.view.A_2> createMouseListener(
            final StateMachineInputModeHelper owner, final MA marker) {
        return new W.A_2<com.syvoto.yfiles.view.A_2>(owner, marker, new W<com.syvoto.yfiles.view.A_2>() {
            @Override
            public void ā(final Object sender, final com.syvoto.yfiles.view.A_2 e) {
                if (marker == HANDLE_MOUSE_EVENT) {
                    owner.onMouseEvent(sender, e);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        });
    }

    /**
     * Markers are compared with ==, so each dispatcher must receive these exact static instances,
     * not equal ones built from the same string.
     */
    static final MA HANDLE_MOUSE_EVENT = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#HandleMouseEvent(java.lang.Object,com.syvoto.yfiles.view.Mouse2DEventArgs)yWorks.Controls.Mouse2DEventArgs");
    static final MA IS_CANCEL_EVENT = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsCancelEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    static final MA IS_ACTIVATED_EVENT = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsActivatedEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    static final MA IS_DEACTIVATED_EVENT = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsDeactivatedEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");
    static final MA IS_STOP_EVENT = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#IsStopEvent(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)");

    /**
     * Builds a new mC on each call, with four supported markers; any other marker throws
     * IllegalArgumentException on the first call to ā.
     */
    private mC createEventFilter(final StateMachineInputModeHelper owner, final MA marker) {
        return new mC() {
            @Override
            public boolean ā(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
                if (marker == IS_STOP_EVENT) {
                    return owner.isStopEvent(sender, e);
                } else if (marker == IS_DEACTIVATED_EVENT) {
                    return owner.isDeactivatedEvent(sender, e);
                } else if (marker == IS_ACTIVATED_EVENT) {
                    return owner.isActivatedEvent(sender, e);
                } else if (marker == IS_CANCEL_EVENT) {
                    return owner.isCancelEvent(sender, e);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        };
    }

    /**
     * Listeners are created here but attached only by install, so events reach this helper only
     * after a context is installed.
     */
    public StateMachineInputModeHelper() {
        this.enabled = true;
        this.stateMachineEnabled = true;
        this.location = PointD.ORIGIN;
        this.lastEvent = new com.syvoto.yfiles.view.A_2(com.syvoto.yfiles.view.AA.NONE, new PointD(-1, -1),
                com.syvoto.yfiles.view.WB.ť, com.syvoto.yfiles.view.Y.ŉ,
                com.syvoto.yfiles.view.WB.ť, com.syvoto.yfiles.view.Y.ŉ, false);
        this.mouseListener = createMouseListener(this, HANDLE_MOUSE_EVENT);
        this.keyListener = createKeyListener();

        // setup default event mapping
        this.setEventFilter(mC.ā(new mC[]{mC.ă,
                mC.ą}));
    }

    /**
     * Each of these four getters builds a fresh mC on every call, so results match by behaviour,
     * not identity. The predicates ignore the sender.
     */
    @Nonnull
    public final mC getCancelFilter() {
        return createEventFilter(this, IS_CANCEL_EVENT);
    }

    @Nonnull
    public final mC getActivatedFilter() {
        return createEventFilter(this, IS_ACTIVATED_EVENT);
    }

    @Nonnull
    public final mC getDeactivatedFilter() {
        return createEventFilter(this, IS_DEACTIVATED_EVENT);
    }

    @Nonnull
    public final mC getStopFilter() {
        return createEventFilter(this, IS_STOP_EVENT);
    }

    /**
     * When g.ā finds an entry for timerId in timers, the object it puts into timer.ą is stopped
     * through Ą() and removed, the same step the re-arm branch of createDelayedAction takes.
     * Unknown ids leave timers untouched.
     */
    @Nonnull
    public final oA createCancelDelayedAction(final int timerId) {
        return new oA() {
            @Override
            public void ā(final EC context) {
                final com.syvoto.yfiles.utils.w<com.syvoto.yfiles.view.a> timer = new com.syvoto.yfiles.utils.w<com.syvoto.yfiles.view.a>();
                if (com.syvoto.yfiles.utils.g.ā(StateMachineInputModeHelper.this.timers, timerId, timer)) {
                    timer.ą.Ą();
                    StateMachineInputModeHelper.this.timers.remove(timerId);
                }
            }
        };
    }

    /**
     * Matches only `e` events sent by this helper with Ě() equal to expectedTag, which pairs it
     * with createDelayedAction for the same id. Example: createDelayedAction(d, 7) goes with
     * createEventIdFilter(7).
     */
    @Nonnull
    public final mC createEventIdFilter(final int expectedTag) {
        return new mC() {
            @Override
            public boolean ā(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
                return sender == StateMachineInputModeHelper.this && e instanceof e
                        && ((e) e).Ě() == expectedTag;
            }
        };
    }

    /**
     * Matches only the CANCEL singleton's type. The four is* checks used by createEventFilter, and
     * the two mutex checks below, decide by event type alone.
     */
    public final boolean isCancelEvent(final Object sender, final com.syvoto.yfiles.utils.D_2 m) {
        return m instanceof StateMachineInputModeHelper.StateMachineEventArgs
                && ((StateMachineInputModeHelper.StateMachineEventArgs) m).getEventType() == StateMachineInputModeHelper.StateMachineEventType.CANCEL;
    }

    public final boolean isStopEvent(final Object sender, final com.syvoto.yfiles.utils.D_2 m) {
        return m instanceof StateMachineInputModeHelper.StateMachineEventArgs
                && ((StateMachineInputModeHelper.StateMachineEventArgs) m).getEventType() == StateMachineInputModeHelper.StateMachineEventType.STOP;
    }

    public final boolean isActivatedEvent(final Object sender, final com.syvoto.yfiles.utils.D_2 m) {
        return m instanceof StateMachineInputModeHelper.StateMachineEventArgs
                && ((StateMachineInputModeHelper.StateMachineEventArgs) m).getEventType() == StateMachineInputModeHelper.StateMachineEventType.ACTIVATED;
    }

    public final boolean isDeactivatedEvent(final Object sender, final com.syvoto.yfiles.utils.D_2 m) {
        return m instanceof StateMachineInputModeHelper.StateMachineEventArgs
                && ((StateMachineInputModeHelper.StateMachineEventArgs) m).getEventType() == StateMachineInputModeHelper.StateMachineEventType.DEACTIVATED;
    }

    /**
     * createEventFilter has no marker for this check or isMutexObtained, so they are reached only
     * by calling them directly.
     */
    public final boolean isMutexLost(final Object sender, final com.syvoto.yfiles.utils.D_2 m) {
        return m instanceof StateMachineInputModeHelper.StateMachineEventArgs
                && ((StateMachineInputModeHelper.StateMachineEventArgs) m).getEventType() == StateMachineInputModeHelper.StateMachineEventType.MUTEX_LOST;
    }

    public final boolean isMutexObtained(final Object sender, final com.syvoto.yfiles.utils.D_2 m) {
        return m instanceof StateMachineInputModeHelper.StateMachineEventArgs
                && ((StateMachineInputModeHelper.StateMachineEventArgs) m).getEventType() == StateMachineInputModeHelper.StateMachineEventType.MUTEX_OBTAINED;
    }

    /**
     * All three AWT callbacks take the same path; dispatchKeyEvent tells them apart through the
     * KeyEvent id.
     */
    KeyListener createKeyListener() {
        return new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                StateMachineInputModeHelper.this.onKeyEvent(e);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                StateMachineInputModeHelper.this.onKeyEvent(e);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                StateMachineInputModeHelper.this.onKeyEvent(e);
            }
        };
    }

    /**
     * Pairs an event with its sender while it waits in pendingEvents. equals and hashCode compare
     * both fields by value and accept null.
     */
    private final static class QueuedEvent implements DA {
        final Object source;
        final com.syvoto.yfiles.utils.D_2 event;

        public QueuedEvent() {
            this.source = null;
            this.event = null;
        }

        public QueuedEvent(Object source, com.syvoto.yfiles.utils.D_2 event) {
            this.source = source;
            this.event = event;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other == null) {
                return false;
            }
            if (!(other instanceof StateMachineInputModeHelper.QueuedEvent)) {
                return false;
            }
            StateMachineInputModeHelper.QueuedEvent that = (StateMachineInputModeHelper.QueuedEvent) other;
            return (this.source == that.source || (this.source != null && this.source.equals(that.source)))
                    && (this.event == that.event || (this.event != null && this.event.equals(that.event)));
        }

        @Override
        public int hashCode() {
            // Combines the hashes as 31 * hash(source) + hash(event), with null counting as 0; for
            // example, both fields null give 0.
            return (this.source != null ? this.source.hashCode() : 0) * 31
                    + (this.event != null ? this.event.hashCode() : 0);
        }

        @Override
        public StateMachineInputModeHelper.QueuedEvent clone() {
            try {
                return (StateMachineInputModeHelper.QueuedEvent) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new java.lang.InternalError();
            }
        }
    }

    /**
     * The constructor is private, so the eight constants below are the only instances, and
     * processEvent and the is* checks tell them apart by getEventType.
     */
    static final class StateMachineEventArgs implements com.syvoto.yfiles.utils.D_2 {
        private final StateMachineInputModeHelper.StateMachineEventType eventType;

        static final StateMachineInputModeHelper.StateMachineEventArgs RUN = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.RUN);
        static final StateMachineInputModeHelper.StateMachineEventArgs STOP = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.STOP);
        static final StateMachineInputModeHelper.StateMachineEventArgs CANCEL = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.CANCEL);
        static final StateMachineInputModeHelper.StateMachineEventArgs RESET = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.RESET);

        static final StateMachineInputModeHelper.StateMachineEventArgs MUTEX_LOST = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.MUTEX_LOST);

        static final StateMachineInputModeHelper.StateMachineEventArgs MUTEX_OBTAINED = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.MUTEX_OBTAINED);

        static final StateMachineInputModeHelper.StateMachineEventArgs ACTIVATED = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.ACTIVATED);

        static final StateMachineInputModeHelper.StateMachineEventArgs DEACTIVATED = new StateMachineInputModeHelper.StateMachineEventArgs(
                StateMachineInputModeHelper.StateMachineEventType.DEACTIVATED);

        private StateMachineEventArgs(@Nonnull final StateMachineInputModeHelper.StateMachineEventType eventType) {
            this.eventType = eventType;
        }

        @Nonnull
        public final StateMachineInputModeHelper.StateMachineEventType getEventType() {
            return this.eventType;
        }

        @Override
        public String toString() {
            // Produces for example "StateMachineEventArgs STOP".
            return "StateMachineEventArgs " + this.eventType;
        }
    }

    /**
     * Values 0 to 7 follow declaration order, and fromValue maps them back.
     */
    enum StateMachineEventType {
        CANCEL(0),

        STOP(1),

        RUN(2),

        RESET(3),

        MUTEX_LOST(4),

        MUTEX_OBTAINED(5),

        ACTIVATED(6),

        DEACTIVATED(7);

        private final int value;

        private StateMachineEventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over the eight constants. Any other number, for example 8, throws
         * IllegalArgumentException with "Enum has no value 8".
         */
        public static final StateMachineInputModeHelper.StateMachineEventType fromValue(int value) {
            for (StateMachineInputModeHelper.StateMachineEventType e : StateMachineInputModeHelper.StateMachineEventType.values()) {
                if (value == e.getValue()) {
                    return e;
                }
            }
            throw new IllegalArgumentException("Enum has no value " + value);
        }
    }

    /**
     * Guards the one-time listener wiring in getMachine.
     */
    private boolean initialized;
    private pA initialState;

    /**
     * Caches the machine's ā() on first use, so later calls return that same state even if ā()
     * would return another.
     */
    public final pA getInitialState() {
        if (this.initialState == null) {
            this.initialState = this.getMachine().ā();
        }
        return this.initialState;
    }

    private pA activeState;

    /**
     * The getMachine call first ensures the one-time wiring, which itself calls this getter. The
     * null check therefore follows that call, so the state is created once even when this getter
     * is the first entry point. The new state from ą() is linked with the initial state through ă.
     */
    public final pA getActiveState() {
        this.getMachine();
        if (this.activeState == null) {
            pA activeState = this.getMachine().ą();
            this.getMachine().ă(activeState, this.getInitialState());
            this.activeState = activeState;
        }
        return this.activeState;
    }

    private pA stopState;

    /**
     * Same pattern as getActiveState: the wiring in getMachine may already have created the stop
     * state, so the null check comes after that call.
     */
    public final pA getStopState() {
        this.getMachine();
        if (this.stopState == null) {
            pA stopState = this.getMachine().ą();
            this.getMachine().ă(stopState, this.getInitialState());
            this.stopState = stopState;
        }
        return this.stopState;
    }

    // whether we are currently processing events from the queue
    private boolean dispatching;
    // set when the state machine became inactive while dispatching; from then on
    // only internal state machine events are passed to the machine
    private boolean stoppedAfterEvent;

    private boolean enabled;
    private boolean stateMachineEnabled;

    /**
     * Static and takes the owner explicitly. It routes stop-state callbacks to onStopStateEntered
     * and cancel callbacks to onCancelStateEntered, and throws for any other marker.
     */
    static i.A_2 createStateListener(
            final StateMachineInputModeHelper owner, final MA marker) {
        return new i.A_2(owner, marker, new i() {
            @Override
            public void ā(final pA sourceState, final pA targetState) {
                if (marker == ON_STOP_STATE_ENTERED) {
                    owner.onStopStateEntered(sourceState, targetState);
                } else if (marker == ON_CANCEL_STATE_ENTERED) {
                    owner.onCancelStateEntered(sourceState, targetState);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        });
    }

    /**
     * Wired to the active state in getMachine. RUN is sent before the generation bump. When RUN is
     * dispatched at once, any delayed action armed while handling it captures the old generation
     * and is voided by the bump, unlike onStopStateEntered where the bump comes first.
     */
    private void onCancelStateEntered(final pA sourceState, final pA targetState) {
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.RUN);
        this.generation++;
        this.updateStateMachine();
    }

    /**
     * Only equality with a captured value is checked, so wrapping past Integer.MAX_VALUE still
     * makes older captures stale.
     */
    private int generation;
    /**
     * Set by install and cleared last in uninstall. getComponent and the enable rule for the SB
     * both read it.
     */
    private l context;

    static final MA ON_STOP_STATE_ENTERED = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnStopStateEntered(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");
    static final MA ON_CANCEL_STATE_ENTERED = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnCancelStateEntered(com.syvoto.yfiles.view.input.State,com.syvoto.yfiles.view.input.State)");

    private void onStopStateEntered(final pA sourceState, final pA targetState) {
        this.generation++;
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.RUN);
    }

    static final MA ON_ACTIVE_CHANGED = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerActiveChanged(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

    /**
     * Builds a new wrapper on every call. setStateMachine detaches listeners by passing newly
     * built wrappers with the same owner and marker, not the instances it added earlier.
     */
    private W.A_2<com.syvoto.yfiles.utils.D_2> createConcurrencyListener(
            final StateMachineInputModeHelper owner, final MA marker) {
        return new W.A_2<com.syvoto.yfiles.utils.D_2>(owner, marker,
                new W<com.syvoto.yfiles.utils.D_2>() {
                    @Override
                    public void ā(final Object sender,
                                  final com.syvoto.yfiles.utils.D_2 e) {
                        if (marker == ON_ACTIVE_CHANGED) {
                            owner.onActiveChanged(sender, e);
                        } else if (marker == ON_MUTEX_OBTAINED) {
                            owner.onMutexObtained(sender, e);
                        } else if (marker == ON_MUTEX_RELEASED) {
                            owner.onMutexReleased(sender, e);
                        } else {
                            throw new IllegalArgumentException();
                        }
                    }
                });
    }

    static final MA ON_MUTEX_OBTAINED = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerMutexObtained(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

    private void onMutexObtained(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
        // Unlike a mutex release, obtaining it leaves the generation unchanged, so pending delayed
        // actions stay valid.
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.MUTEX_OBTAINED);
    }

    static final MA ON_MUTEX_RELEASED = MA
            .ā("com.syvoto.yfiles.view.input.StateMachineInputModeHelper#OnConcurrencyControllerMutexReleased(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

    private void onMutexReleased(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
        // The generation bump comes before MUTEX_LOST, so delayed actions armed while the mutex
        // was held send nothing afterwards.
        this.generation++;
        this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.MUTEX_LOST);
    }

    /**
     * True only inside the deactivation branch of onActiveChanged, letting processEvent accept
     * events although the SB reports inactive.
     */
    private boolean deactivating;

    /**
     * Reads the SB's new state. On activation, reset runs first (it acts only when active) and
     * then ACTIVATED is sent. On deactivation, cancel and DEACTIVATED are sent under the
     * deactivating flag so processEvent does not drop them.
     */
    private void onActiveChanged(final Object sender, final com.syvoto.yfiles.utils.D_2 e) {
        if (this.stateMachine.Ą()) {
            this.reset();
            this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.ACTIVATED);
        } else {
            this.deactivating = true;
            this.cancel();
            this.processEvent(this, StateMachineInputModeHelper.StateMachineEventArgs.DEACTIVATED);
            this.deactivating = false;
        }
    }

    /**
     * The context must be set first: addListeners finds the component through it, and
     * setStateMachine enables the SB only when a context is present.
     */
    public final void install(final l context, final SB stateMachine) {
        this.context = context;
        this.contextHelper.ā(context);
        this.addListeners();

        this.setStateMachine(stateMachine);
    }

    /**
     * Bumps the generation first so armed delayed actions send nothing. The SB is detached before
     * listeners are removed, and context is cleared last because removeListeners needs it to find
     * the component.
     */
    public final void uninstall(final l context) {
        this.generation++;
        this.contextHelper.ā(null);
        this.setStateMachine((SB) null);

        this.removeListeners();
        this.context = null;
    }

    @Nullable
    public final SB getStateMachine() {
        return this.stateMachine;
    }

    private void setStateMachine(@Nullable SB value) {
        // Assigning the current SB again changes nothing. The old SB is disabled with Ă(false) and
        // its three concurrency listeners are detached before the new one gets listeners and both
        // enable flags.
        if (this.stateMachine != value) {
            if (this.stateMachine != null) {
                this.stateMachine.Ă(false);

                this.stateMachine
                        .Ĉ(this.createConcurrencyListener(this, ON_ACTIVE_CHANGED));
                this.stateMachine
                        .ă(this.createConcurrencyListener(this, ON_MUTEX_OBTAINED));
                this.stateMachine
                        .Ć(this.createConcurrencyListener(this, ON_MUTEX_RELEASED));
            }
            this.stateMachine = value;
            if (this.stateMachine != null) {
                this.stateMachine
                        .Ă(this.createConcurrencyListener(this, ON_ACTIVE_CHANGED));
                this.stateMachine
                        .Ċ(this.createConcurrencyListener(this, ON_MUTEX_OBTAINED));
                this.stateMachine
                        .ą(this.createConcurrencyListener(this, ON_MUTEX_RELEASED));

                this.stateMachine.ă(this.isStateMachineEnabled());
                this.stateMachine.Ă(this.context != null && this.isEnabled());
            }
        }
    }

    /**
     * Does nothing while no context is installed.
     */
    public final void repaint() {
        if (this.getComponent() != null) {
            this.getComponent().repaint();
        }
    }

    private void addListeners() {
        CanvasComponent component = this.getComponent();
        // Without a component, nothing is registered.
        if (component != null) {

            if (this.mouseListener != null) {
                component.addMouse2DClickedListener(this.mouseListener);
                component.addMouse2DDraggedListener(this.mouseListener);

                component.addMouse2DMovedListener(this.mouseListener);
                component.addMouse2DPressedListener(this.mouseListener);
                component.addMouse2DReleasedListener(this.mouseListener);
                component.addMouse2DLostCaptureListener(this.mouseListener);

                component.addMouse2DEnteredListener(this.mouseListener);
                component.addMouse2DExitedListener(this.mouseListener);
            }

            if (this.keyListener != null) {
                component.addKeyListener(this.keyListener);
            }
        }
    }

    /**
     * Mirrors addListeners with the same listener instances, and must run while the context still
     * yields the component.
     */
    private void removeListeners() {
        CanvasComponent component = this.getComponent();
        if (component != null) {
            if (this.mouseListener != null) {
                component.removeMouse2DClickedListener(this.mouseListener);
                component.removeMouse2DDraggedListener(this.mouseListener);

                component.removeMouse2DMovedListener(this.mouseListener);
                component.removeMouse2DPressedListener(this.mouseListener);
                component.removeMouse2DReleasedListener(this.mouseListener);
                component.removeMouse2DLostCaptureListener(this.mouseListener);

                component.removeMouse2DEnteredListener(this.mouseListener);
                component.removeMouse2DExitedListener(this.mouseListener);
            }

            if (this.keyListener != null) {
                component.removeKeyListener(this.keyListener);
            }
        }
    }
}
