/*
 * Models one state of an input state machine owned by a StateMachineBuilder: it carries an
 * arbitrary value, an enabled flag, links to neighbouring states and four transition slots that
 * package code fills in. Entered and exited listeners are folded into one delegate each through
 * AbstractDelegate, and notifyEntered and notifyExited call that delegate only when one is
 * present.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.utils.AbstractDelegate;

final class InputState {
  public final Object getValue() {
    return value;
  }

  public final void setValue(Object value) {
    this.value = value;
  }

  public final void addStateEnteredListener(IStateEnteredHandler handler)
  {
    enteredHandler = AbstractDelegate.combine(enteredHandler, IStateEnteredHandler.Delegate.create(handler));
  }

  public final void removeStateEnteredListener(IStateEnteredHandler handler)
  {
    enteredHandler = AbstractDelegate.remove(enteredHandler, IStateEnteredHandler.Delegate.create(handler));
  }

  public final void addStateExitedListener(IStateExitedHandler handler)
  {
    exitedHandler = AbstractDelegate.combine(exitedHandler, IStateExitedHandler.Delegate.create(handler));
  }

  public final void removeStateExitedListener(IStateExitedHandler handler)
  {
    exitedHandler = AbstractDelegate.remove(exitedHandler, IStateExitedHandler.Delegate.create(handler));
  }

  @Override
  public String toString() {
    return "State " + value;
  }

  /**
   * A null handler is skipped, so the state then starts with no entered delegate at all.
   */
  InputState(StateMachineBuilder owner, IStateEnteredHandler enteredHandler)
  {
    this.owner = owner;
    if(enteredHandler != null) {
      addStateEnteredListener(enteredHandler);
    }
  }

  public final boolean isEnabled()
  {
    return enabled;
  }

  public final void setEnabled(boolean value)
  {
    enabled = value;
  }

  StateMachineBuilder owner;
  InputState previousState;
  InputState nextState;
  MachineTransition entryTransition;
  MachineTransition exitTransition;
  MachineTransition inTransition;
  MachineTransition outTransition;
  private Object value;

  final void notifyEntered(InputState fromState) {
    if (enteredHandler != null) {
      enteredHandler.onStateEntered(this, fromState);
    }
  }

  /**
   * The delegate receives the target state first and this state second, the reverse of
   * notifyEntered's order of this state then the origin state.
   */
  final void notifyExited(InputState nextState) {
    if (exitedHandler != null) {
      exitedHandler.onStateExited(nextState, this);
    }
  }

  private boolean enabled = true;
  private IStateEnteredHandler.Delegate enteredHandler;
  private IStateExitedHandler.Delegate exitedHandler;
}
