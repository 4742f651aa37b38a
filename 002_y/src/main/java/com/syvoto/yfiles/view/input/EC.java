package com.syvoto.yfiles.view.input;

/**
 * A transition of a state machine ({@link YA}) from one state ({@link pA}) to another. It is taken
 * when its condition accepts an event; a transition without condition is taken as soon as the
 * machine enters its start state. The action, if any, runs after the machine moved.
 */
public final class EC {
  // the state the transition starts in and the state it leads to
  final pA from;
  final pA to;
  // the condition that accepts an event, or null for a transition taken at once
  final mC condition;
  // the action that runs when the transition was taken, or null
  final oA action;

  /**
   * Package-private, so transitions are only made inside this package.
   */
  EC(pA from, pA to, mC condition, oA action) {
    this.from = from;
    this.to = to;
    this.condition = condition;
    this.action = action;
  }

  @Override
  public String toString() {
    // Shows the two states only, not the condition or the action.
    return "Transition " + from + " -> " + to;
  }
}
