package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.D_2;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.view.A_2;
import com.syvoto.yfiles.view.CanvasComponent;
import com.syvoto.yfiles.view.KeyEventArgs;
import com.syvoto.yfiles.view.Mouse2DEventArgs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.swing.Timer;

/**
 * Runs the state machine ({@link YA}) of an input mode ({@link qB}): it feeds the mouse and key
 * events of the canvas of its context ({@link l}) to the machine, together with its own events
 * (cancel, stop, activated, deactivated and timer events) that the conditions it hands out
 * recognize, and it keeps track of the last mouse event and the exclusive access of its mode.
 */
public class M {
  private YA machine;
  private pA cancelState;
  private l context;
  private SB controller;
  private boolean enabled = true;
  private boolean exclusive;
  private boolean mutex;
  private A_2 lastEvent;
  private PointD location = new PointD();
  // the running timers by their id
  private final HashMap<Integer, Timer> timers = new HashMap<>();
  // raised by cancel, stop, reset and uninstall; a timer armed before fires without effect
  private int generation;
  // the events still to be handed to the machine, and whether they are being handed right now
  private final ArrayList<Object[]> pendingEvents = new ArrayList<>();
  private boolean dispatching;
  /**
   * The listeners are kept in fields so that uninstall removes the same instances that install
   * added.
   */
  private final IEventListener<Mouse2DEventArgs> mouseListener = this::ă;
  private final KeyListener keyListener = new KeyAdapter() {
    @Override
    public void keyPressed(KeyEvent e) {
      ă(e.getSource(), new KeyArgs(e));
    }

    @Override
    public void keyReleased(KeyEvent e) {
      ă(e.getSource(), new KeyArgs(e));
    }
  };

  /**
   * Gets the state machine; it is made on first use.
   */
  @Nonnull
  public final YA ă() {
    if (machine == null) {
      machine = new YA();
    }
    return machine;
  }

  /**
   * Gets the initial state of the machine, where it waits while no gesture is under way.
   */
  @Nonnull
  public final pA ċ() {
    return ă().ā();
  }

  /**
   * Gets the state a cancelled gesture leads to; the machine leaves it for the initial state at
   * once.
   */
  @Nonnull
  public final pA đ() {
    // Made once, with a transition that has no condition to the initial state, so the machine
    // passes through it without waiting for an event.
    if (cancelState == null) {
      pA state = ă().ą();
      ă().ă(state, ċ());
      cancelState = state;
    }
    return cancelState;
  }

  /**
   * Gets the condition that accepts the cancel event ({@link #Ě()}).
   */
  @Nonnull
  public final mC Č() {
    // The source is not checked; any cancel event is accepted.
    return this::Ą;
  }

  /**
   * Gets the condition that accepts the stop event ({@link #ą()}).
   */
  @Nonnull
  public final mC č() {
    return (source, args) -> isEvent(args, MachineEvent.STOP);
  }

  /**
   * Gets the condition that accepts the event sent when the mode became active.
   */
  @Nonnull
  public final mC ď() {
    return (source, args) -> isEvent(args, MachineEvent.ACTIVATED);
  }

  /**
   * Gets the condition that accepts the event sent when the mode became inactive.
   */
  @Nonnull
  public final mC Ċ() {
    return (source, args) -> isEvent(args, MachineEvent.DEACTIVATED);
  }

  /**
   * Gets the condition that accepts the event of the timer <code>timerId</code>.
   */
  @Nonnull
  public final mC Ă(final int timerId) {
    // Only the timer events this helper sends itself are accepted.
    return (source, args) -> source == this && args instanceof MachineEvent
        && ((MachineEvent) args).kind == MachineEvent.TIMER && ((MachineEvent) args).timerId == timerId;
  }

  /**
   * Whether <code>args</code> is the cancel event.
   */
  public final boolean Ą(Object source, D_2 args) {
    return isEvent(args, MachineEvent.CANCEL);
  }

  private static boolean isEvent(D_2 args, int kind) {
    return args instanceof MachineEvent && ((MachineEvent) args).kind == kind;
  }

  /**
   * Creates an action that starts the timer <code>timerId</code>; when it runs out after
   * <code>delay</code>, its event is sent to the machine. Starting a running timer starts it anew.
   */
  @Nonnull
  public final oA ā(@Nonnull final Duration delay, final int timerId) {
    return transition -> {
      Timer timer = timers.get(timerId);
      // Restarting replaces the running timer under the same id.
      if (timer != null) {
        timer.stop();
      }
      // The generation at arming; if it has changed when the timer runs out, no event is sent.
      final int gen = generation;
      // Negative delays are clamped, e.g. a delay of -5 ms fires at once.
      final Timer newTimer = new Timer((int) Math.max(0, delay.toMillis()), null);
      newTimer.setRepeats(false);
      newTimer.addActionListener(e -> {
        newTimer.stop();
        // A timer restarted under the same id has put a new timer in the map, which must stay.
        if (timers.get(timerId) == newTimer) {
          timers.remove(timerId);
        }
        // a timer armed before a cancel, stop, reset or uninstall raises no event
        if (gen == generation) {
          ă(M.this, new MachineEvent(MachineEvent.TIMER, timerId));
        }
      });
      timers.put(timerId, newTimer);
      newTimer.start();
    };
  }

  /**
   * Creates an action that stops the timer <code>timerId</code> if it runs.
   */
  @Nonnull
  public final oA ā(final int timerId) {
    return transition -> {
      Timer timer = timers.remove(timerId);
      if (timer != null) {
        timer.stop();
      }
    };
  }

  /**
   * Gets the last mouse event, or null.
   */
  public final A_2 Ą() {
    return lastEvent;
  }

  /**
   * Gets the location of the last mouse event in world coordinates.
   */
  @Nonnull
  public final PointD Ę() {
    return location;
  }

  /**
   * Gets whether the mode is enabled.
   */
  public final boolean Ď() {
    return enabled;
  }

  /**
   * Sets whether the mode is enabled. Disabling an installed mode cancels its gesture.
   */
  public final void ā(boolean value) {
    if (enabled != value) {
      enabled = value;
      if (context != null) {
        if (value) {
          // The machine is reset before the activated event, so the event meets the initial state.
          Ĕ();
          ă(this, MachineEvent.ACTIVATED_EVENT);
        } else {
          // The cancel and deactivated events pass although the mode is now disabled, because the
          // helper's own events are never dropped.
          Ě();
          ă(this, MachineEvent.DEACTIVATED_EVENT);
        }
      }
    }
  }

  /**
   * Sets whether the mode wants exclusive access while its gesture is under way.
   */
  public final void Ă(boolean value) {
    exclusive = value;
  }

  /**
   * Gets the controller of the mode, or null while it is not installed.
   */
  @Nullable
  public final SB Ĝ() {
    return controller;
  }

  /**
   * Whether the machine runs: the mode is installed, enabled, and its controller lets it act.
   */
  public final boolean Ė() {
    // A mode without a controller may always act.
    return context != null && enabled && (controller == null || controller.Ą());
  }

  /**
   * Whether the mode may take exclusive access now.
   */
  public final boolean Ĉ() {
    return Ė() && !mutex;
  }

  /**
   * Takes exclusive access for the running gesture, if the mode is exclusive.
   */
  public final void Ă() {
    // Exclusive access is only taken while the machine runs.
    if (exclusive && Ė()) {
      mutex = true;
    }
  }

  /**
   * Gives up exclusive access.
   */
  public final void Ē() {
    mutex = false;
  }

  /**
   * Puts the machine back into its initial state without sending any event; pending timers are
   * dropped.
   */
  public final void Ĕ() {
    // Raising the generation first makes a timer whose action is already pending fire without
    // effect.
    generation++;
    stopTimers();
    if (ă().Ą() != ċ()) {
      ă().ă();
    }
  }

  /**
   * Sends the stop event; returns true if the machine ended in its initial state.
   */
  public final boolean ą() {
    ă(this, MachineEvent.STOP_EVENT);
    boolean stopped = ă().Ą() == ċ();
    // Only a stop that reached the initial state drops the timers and gives up exclusive access;
    // if the machine refused, the gesture goes on.
    if (stopped) {
      generation++;
      Ē();
    }
    return stopped;
  }

  /**
   * Sends the cancel event and then puts the machine back into its initial state, whatever the
   * cancel did.
   */
  public final void Ě() {
    // Timers are dropped before the cancel event, so no timer event is handled after it.
    generation++;
    stopTimers();
    ă(this, MachineEvent.CANCEL_EVENT);
    // Forces the initial state even if the cancel transitions led elsewhere.
    if (ă().Ą() != ċ()) {
      ă().ă();
    }
    Ē();
  }

  private void stopTimers() {
    for (Timer timer : timers.values()) {
      timer.stop();
    }
    timers.clear();
  }

  /**
   * Hands an event to the machine. Mouse and key events are dropped while the machine does not
   * run ({@link #Ė()}); events that arrive while one is handled are queued and handed on in order.
   */
  public final void ă(Object source, @Nonnull D_2 args) {
    // The last mouse event is kept even while the machine does not run.
    if (args instanceof A_2) {
      lastEvent = (A_2) args;
      location = lastEvent.Ť();
    }
    // The helper's own events always pass, so cancel and deactivated reach a disabled machine.
    if (!(args instanceof MachineEvent) && !Ė()) {
      return;
    }
    // The cancel event itself is queued after clearing, so it is still handed on.
    if (Ą(source, args)) {
      // input queued before a cancel is never handed on
      pendingEvents.clear();
    }
    pendingEvents.add(new Object[] {source, args});
    // A call made while an event is handled, e.g. from a transition's action, only queues its
    // event; the outer loop hands it on after the current one.
    if (!dispatching) {
      dispatching = true;
      try {
        while (!pendingEvents.isEmpty()) {
          // First in, first out.
          Object[] event = pendingEvents.remove(0);
          ă().ā(event[0], (D_2) event[1]);
        }
      } finally {
        // Reset in finally, so an exception does not block later events; events still queued are
        // handed on with the next event.
        dispatching = false;
      }
    }
  }

  /**
   * Installs the mode: its machine gets the events of the canvas of <code>context</code>, and the
   * activated event is sent if the mode is enabled.
   */
  public final void ā(@Nonnull l context, @Nullable SB controller) {
    this.context = context;
    this.controller = controller;
    CanvasComponent canvas = context.ط();
    if (canvas != null) {
      canvas.addMouse2DClickedListener(mouseListener);
      canvas.addMouse2DDraggedListener(mouseListener);
      canvas.addMouse2DMovedListener(mouseListener);
      canvas.addMouse2DPressedListener(mouseListener);
      canvas.addMouse2DReleasedListener(mouseListener);
      canvas.addMouse2DLostCaptureListener(mouseListener);
      canvas.addMouse2DEnteredListener(mouseListener);
      canvas.addMouse2DExitedListener(mouseListener);
      canvas.addKeyListener(keyListener);
    }
    // A disabled mode is activated later, when it is enabled.
    if (enabled) {
      ă(this, MachineEvent.ACTIVATED_EVENT);
    }
  }

  /**
   * Uninstalls the mode: a running gesture is cancelled, the deactivated event is sent and the
   * canvas listeners are removed.
   */
  public final void ā(@Nullable l context) {
    // Uninstalling twice does nothing the second time.
    if (this.context == null) {
      return;
    }
    // The gesture is cancelled while the listeners are still in place and the context is still
    // set.
    Ě();
    ă(this, MachineEvent.DEACTIVATED_EVENT);
    // The canvas of the installed context is used, not that of the argument, so the listeners are
    // removed where they were added.
    CanvasComponent canvas = this.context.ط();
    if (canvas != null) {
      canvas.removeMouse2DClickedListener(mouseListener);
      canvas.removeMouse2DDraggedListener(mouseListener);
      canvas.removeMouse2DMovedListener(mouseListener);
      canvas.removeMouse2DPressedListener(mouseListener);
      canvas.removeMouse2DReleasedListener(mouseListener);
      canvas.removeMouse2DLostCaptureListener(mouseListener);
      canvas.removeMouse2DEnteredListener(mouseListener);
      canvas.removeMouse2DExitedListener(mouseListener);
      canvas.removeKeyListener(keyListener);
    }
    this.context = null;
    this.controller = null;
  }

  /**
   * The events the helper sends to its machine.
   */
  static final class MachineEvent implements D_2 {
    static final int CANCEL = 0;
    static final int STOP = 1;
    static final int ACTIVATED = 2;
    static final int DEACTIVATED = 3;
    static final int TIMER = 4;

    /**
     * Events without a timer carry nothing but their kind, so one shared instance serves each.
     */
    static final MachineEvent CANCEL_EVENT = new MachineEvent(CANCEL, 0);
    static final MachineEvent STOP_EVENT = new MachineEvent(STOP, 0);
    static final MachineEvent ACTIVATED_EVENT = new MachineEvent(ACTIVATED, 0);
    static final MachineEvent DEACTIVATED_EVENT = new MachineEvent(DEACTIVATED, 0);

    final int kind;
    final int timerId;

    MachineEvent(int kind, int timerId) {
      this.kind = kind;
      this.timerId = timerId;
    }

    @Override
    public String toString() {
      return "MachineEvent " + kind + (kind == TIMER ? " " + timerId : "");
    }
  }

  /**
   * A key event of the canvas as handed to the machine.
   */
  static final class KeyArgs extends KeyEventArgs implements D_2 {
    KeyArgs(@Nonnull KeyEvent keyEvent) {
      super(keyEvent);
    }
  }
}
