package com.syvoto.yfiles.graph;

import javax.annotation.Nullable;

/**
 * Records and restores the state of items, so that changes to them can be undone: the state before
 * and after a change is kept, and undo applies the former.
 */
public interface IMementoSupport {
  /**
   * Records the current state of the item.
   */
  @Nullable
  Object getState(Object item);

  /**
   * Brings the item back into a recorded state.
   */
  void applyState(Object item, @Nullable Object state);

  /**
   * Whether two recorded states are the same, so that no undo unit is needed.
   */
  boolean stateEquals(@Nullable Object state1, @Nullable Object state2);
}
