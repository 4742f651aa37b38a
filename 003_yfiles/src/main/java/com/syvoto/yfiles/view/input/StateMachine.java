package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.IEventArgs;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A finite state machine driven by input events. Each event is offered to the transitions that
 * start in the current state, in the order they were added; the first enabled one whose recognizer
 * accepts the event is taken. A transition without recognizer is taken as soon as its start state
 * is entered.
 */
public class StateMachine {
  private final State startState;
  private final State finalState;
  private State currentState;

  /**
   * Creates a machine with the given start and final state. A null start state is replaced by a
   * new state of this machine; the final state may stay null.
   */
  public StateMachine(@Nullable State startState, @Nullable State finalState) {
    // The state given may be any state; only the replacement is created for this machine.
    this.startState = startState != null ? startState : new State(this);
    this.finalState = finalState;
    // Transitions without recognizer that leave the start state are not followed here, only after
    // reset or a taken transition.
    this.currentState = this.startState;
  }

  /**
   * Gets the state the machine starts in and returns to on {@link #reset()}.
   */
  @Nonnull
  public final State getStartState() {
    return startState;
  }

  /**
   * Gets the final state, or null.
   */
  @Nullable
  public final State getFinalState() {
    return finalState;
  }

  /**
   * Gets the state the machine is in.
   */
  @Nonnull
  public final State getCurrentState() {
    return currentState;
  }

  /**
   * Puts the machine into <code>state</code> without taking a transition; no listener is called.
   */
  public final void setCurrentState(@Nonnull State state) {
    // Transitions without recognizer that leave the new state are not followed either.
    currentState = state;
  }

  /**
   * Creates a new state of this machine.
   */
  @Nonnull
  public final State createState() {
    return new State(this);
  }

  /**
   * Creates a new state of this machine; <code>enteredHandler</code> is called whenever the machine
   * enters it.
   */
  @Nonnull
  public final State createState(@Nonnull IStateEnteredHandler enteredHandler) {
    State state = new State(this);
    // The handler also runs when a transition without recognizer only passes through the state.
    state.addStateEnteredHandler(enteredHandler);
    return state;
  }

  /**
   * Adds a transition without recognizer: it is taken as soon as the machine enters
   * <code>from</code>.
   */
  @Nonnull
  public final TransitionNode createTransition(@Nonnull State from, @Nonnull State to) {
    return new TransitionNode(this, from, to, null, null);
  }

  /**
   * Adds a transition from <code>from</code> to <code>to</code> that is taken on events
   * <code>recognizer</code> accepts.
   */
  @Nonnull
  public final TransitionNode addTransition(@Nonnull State from, @Nonnull State to, @Nonnull IEventRecognizer recognizer) {
    return new TransitionNode(this, from, to, recognizer, null);
  }

  /**
   * Adds a transition from <code>from</code> to <code>to</code> that is taken on events
   * <code>recognizer</code> accepts; <code>handler</code> is called after it has been taken.
   */
  @Nonnull
  public final TransitionNode addTransition(@Nonnull State from, @Nonnull State to, @Nonnull IEventRecognizer recognizer, @Nullable ITransitionDoneHandler handler) {
    return new TransitionNode(this, from, to, recognizer, handler);
  }

  /**
   * Offers an event to the transitions of the current state and takes the first one that accepts
   * it. Returns whether a transition was taken.
   */
  public boolean handleEvent(Object source, @Nonnull IEventArgs args) {
    for (TransitionNode t = currentState.firstOutgoing; t != null; t = t.nextInStart) {
      // Transitions without recognizer are never taken here; they are followed right after a state
      // is entered.
      if (t.isEnabled() && t.recognizer != null && t.isRecognized(source, args)) {
        take(t);
        return true;
      }
    }
    return false;
  }

  /**
   * Puts the machine back into its start state; the listeners of the start state are told.
   */
  public void reset() {
    State old = currentState;
    currentState = startState;
    // The listeners run even when the machine was already in the start state.
    startState.raiseStateEntered(old);
    followUnconditional();
  }

  /**
   * Returns the first transition (in the order they were added) that leads from <code>from</code>
   * to <code>to</code>, or null if there is none.
   */
  @Nullable
  public final TransitionNode findTransition(@Nonnull State from, @Nonnull State to) {
    for (TransitionNode t = from.firstOutgoing; t != null; t = t.nextInStart) {
      // The enabled flag and the recognizer are not considered.
      if (t.endBucket == to) {
        return t;
      }
    }
    return null;
  }

  /**
   * Takes <code>transition</code> without asking its recognizer, as if an event it accepts had
   * arrived: the machine moves to the end state of the transition and the listeners are told. The
   * transition must start in the {@link #getCurrentState() current state}.
   */
  public final void performTransition(@Nonnull TransitionNode transition) {
    if (transition.startBucket != currentState) {
      throw new IllegalStateException("The transition does not start in the current state");
    }
    // The transition's enabled flag is not checked either.
    take(transition);
  }

  private void take(TransitionNode transition) {
    State old = currentState;
    // The current state is switched before any listener runs, so listeners already see the end
    // state.
    currentState = transition.endBucket;
    // The transition's listeners run before those of the state entered.
    transition.raiseTransitionDone();
    currentState.raiseStateEntered(old);
    followUnconditional();
  }

  private void followUnconditional() {
    // A loop of transitions without recognizer would never end; each state is left this way at
    // most once per call.
    Set<State> visited = new HashSet<>();
    boolean moved = true;
    // For example, with unconditional transitions A to B and B to A, starting in A, the machine
    // goes to B and then back to A; since A has already been visited, it stops there.
    while (moved && visited.add(currentState)) {
      moved = false;
      // Only the first enabled transition without recognizer is followed; then the new state is
      // scanned.
      for (TransitionNode t = currentState.firstOutgoing; t != null; t = t.nextInStart) {
        if (t.isEnabled() && t.recognizer == null) {
          State old = currentState;
          currentState = t.endBucket;
          t.raiseTransitionDone();
          currentState.raiseStateEntered(old);
          moved = true;
          break;
        }
      }
    }
  }
}
