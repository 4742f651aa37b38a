package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;

import javax.annotation.Nonnull;

/**
 * A state of a {@link StateMachine}. It keeps the lists of the transitions that start and end in
 * it, and tells its listeners when the machine enters it.
 */
public final class State {
  // the owning state machine
  final StateMachine owner;
  // the first and last transition that start in this state
  TransitionNode firstOutgoing;
  /**
   * These fields head the transition lists that StateMachine walks through nextInStart.
   */
  TransitionNode lastOutgoing;
  // the first and last transition that end in this state
  TransitionNode firstIncoming;
  TransitionNode lastIncoming;
  // the listeners that are called when the machine enters this state
  private IStateEnteredHandler.Delegate enteredHandler;

  // a name that only serves to tell the states apart when debugging
  private String name;

  State(StateMachine owner) {
    this.owner = owner;
  }

  /**
   * Gets the name of this state, or null if none was set.
   */
  public final String getName() {
    return name;
  }

  /**
   * Sets a name for this state; it is only used by {@link #toString()}.
   */
  public final void setName(String value) {
    name = value;
  }

  @Override
  public String toString() {
    // Without a name, the identity hash tells instances apart.
    return "State " + (name != null ? name : Integer.toHexString(System.identityHashCode(this)));
  }

  /**
   * Adds a listener that is called when the machine enters this state.
   */
  public final void addStateEnteredHandler(@Nonnull IStateEnteredHandler handler) {
    // Handlers are called in the order they were added.
    enteredHandler = AbstractDelegate.combine(enteredHandler, IStateEnteredHandler.Delegate.create(handler));
  }

  /**
   * Same as {@link #addStateEnteredHandler(IStateEnteredHandler)}.
   */
  public final void addEnteredHandler(@Nonnull IStateEnteredHandler handler) {
    addStateEnteredHandler(handler);
  }

  /**
   * Removes a listener added with {@link #addStateEnteredHandler(IStateEnteredHandler)}.
   */
  public final void removeStateEnteredHandler(@Nonnull IStateEnteredHandler handler) {
    // The handler is wrapped the same way as when it was added.
    enteredHandler = AbstractDelegate.remove(enteredHandler, IStateEnteredHandler.Delegate.create(handler));
  }

  /**
   * Tells the listeners that the machine went from <code>fromState</code> to this state.
   */
  final void raiseStateEntered(State fromState) {
    if (enteredHandler != null) {
      // fromState may be this very state, for example on a reset while the machine is already in
      // the start state.
      enteredHandler.onStateEntered(fromState, this);
    }
  }
}
