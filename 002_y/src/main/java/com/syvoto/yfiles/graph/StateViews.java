package com.syvoto.yfiles.graph;

/**
 * Shared parts of the model item views of the folding states.
 */
final class StateViews {
  private StateViews() {
  }

  /**
   * Looks up the given type in a state view: the viewed state first, then the view itself.
   */
  @SuppressWarnings("unchecked")
  static <TLookup> TLookup lookup(Class<TLookup> type, Object state, Object view) {
    // The state is asked first, so when both it and the view implement the type, the state wins;
    // null when neither does.
    if(type.isInstance(state)) {
      return (TLookup)state;
    }
    if(type.isInstance(view)) {
      return (TLookup)view;
    }
    return null;
  }
}
