package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.D_2;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A state machine made of states ({@link pA}) and transitions ({@link EC}). An event is offered to
 * the transitions of the current state; the first one whose condition accepts it is taken.
 */
public class YA {
  /**
   * This never changes for the machine's lifetime; the reset method always returns here.
   */
  private final pA startState;
  private pA currentState;

  /**
   * Creates a machine with a new start state, which is also the current state.
   */
  public YA() {
    startState = new pA(this);
    currentState = startState;
  }

  /**
   * Gets the start state.
   */
  @Nonnull
  public final pA ā() {
    return startState;
  }

  /**
   * Gets the current state.
   */
  @Nonnull
  public final pA Ą() {
    return currentState;
  }

  /**
   * Creates a new state of this machine.
   */
  @Nonnull
  public final pA ą() {
    return new pA(this);
  }

  /**
   * Adds a transition from <code>from</code> to <code>to</code> that is taken when
   * <code>condition</code> accepts an event.
   */
  @Nonnull
  public final EC ā(@Nonnull pA from, @Nonnull pA to, @Nonnull mC condition) {
    return ā(from, to, condition, null);
  }

  /**
   * Adds a transition from <code>from</code> to <code>to</code> that is taken when
   * <code>condition</code> accepts an event; <code>action</code> runs after it was taken.
   */
  @Nonnull
  public final EC ā(@Nonnull pA from, @Nonnull pA to, @Nonnull mC condition, @Nullable oA action) {
    return add(new EC(from, to, condition, action));
  }

  /**
   * Adds a transition from <code>from</code> to <code>to</code> that is taken as soon as the
   * machine enters <code>from</code>.
   */
  @Nonnull
  public final EC ă(@Nonnull pA from, @Nonnull pA to) {
    return add(new EC(from, to, null, null));
  }

  private EC add(EC transition) {
    // Both states must have been created by this machine, since a transition is stored on its from
    // state and its target can become current here.
    if (transition.from.owner != this || transition.to.owner != this) {
      throw new IllegalArgumentException("The states do not belong to this state machine");
    }
    transition.from.outgoing.add(transition);
    return transition;
  }

  /**
   * Offers an event to the transitions of the current state and takes the first one that accepts
   * it. Returns whether a transition was taken.
   */
  public boolean ā(Object source, @Nonnull D_2 args) {
    // a copy, since an action may add transitions
    for (EC transition : currentState.outgoing.toArray(new EC[0])) {
      // Transitions without a condition are skipped here; they are followed only when their state
      // is entered.
      if (transition.condition != null && transition.condition.ā(source, args)) {
        take(transition);
        return true;
      }
    }
    return false;
  }

  /**
   * Puts the machine back into its start state.
   */
  public void ă() {
    currentState = startState;
    followUnconditional();
  }

  private void take(EC transition) {
    // The state changes before the action runs, so an action already sees the target as current.
    currentState = transition.to;
    if (transition.action != null) {
      transition.action.ā(transition);
    }
    // After the action, any unconditional transitions out of the new state are followed at once.
    followUnconditional();
  }

  private void followUnconditional() {
    // A loop of transitions without condition would never end; each state is left this way at
    // most once per call.
    Set<pA> visited = new HashSet<>();
    boolean moved = true;
    // visited.add fails when a state comes round again, which ends a cycle of unconditional
    // transitions; e.g. A to B to A stops in A after two moves.
    while (moved && visited.add(currentState)) {
      moved = false;
      // Per state, only the first unconditional transition in the order of the list is taken.
      for (EC transition : currentState.outgoing) {
        if (transition.condition == null) {
          take0(transition);
          moved = true;
          // Leaving the loop right after the move means the iteration does not go on over a list
          // the action may have changed.
          break;
        }
      }
    }
  }

  /**
   * Unlike take, this does not call followUnconditional again; the loop there carries on instead.
   */
  private void take0(EC transition) {
    currentState = transition.to;
    if (transition.action != null) {
      transition.action.ā(transition);
    }
  }
}
