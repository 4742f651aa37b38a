package com.syvoto.yfiles.view.input;

import java.util.ArrayList;

/**
 * A state of a state machine ({@link YA}). States are made by {@link YA#ą()}; the transitions
 * ({@link EC}) that start in a state are tried in the order they were added.
 */
public final class pA {
  // the owning state machine
  final YA owner;
  // the transitions that start in this state, in the order they were added
  final ArrayList<EC> outgoing = new ArrayList<>();

  pA(YA owner) {
    this.owner = owner;
  }

  @Override
  public String toString() {
    // The identity hash only tells states apart in debug output. It is not guaranteed unique and
    // differs between runs.
    return "State " + Integer.toHexString(System.identityHashCode(this));
  }
}
