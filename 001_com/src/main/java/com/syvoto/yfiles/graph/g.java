package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

/**
 * The {@link IMementoSupport} of labels for undo: the state of a label is its layout parameter,
 * which is set again through the graph in the label's lookup.
 */
final class g implements IMementoSupport {
  /**
   * The class holds no state, so this single instance is shared.
   */
  static final IMementoSupport j = new g();

  @Override
  public Object getState(Object item) {
    // The item must be an ILabel; any other item makes the cast throw.
    return ((ILabel) item).getLayoutParameter();
  }

  @Override
  public void applyState(Object item, Object state) {
    ILabel label = (ILabel) item;
    IGraph graph = label.lookup(IGraph.class);
    // Labels without a graph in their lookup are left unchanged.
    if (graph != null && state != null) {
      graph.setLabelLayoutParameter(label, (ILabelModelParameter) state);
    }
  }

  @Override
  public boolean stateEquals(Object state1, Object state2) {
    // Null-safe: two nulls are equal, and null never equals a value.
    return state1 == null ? state2 == null : state1.equals(state2);
  }
}
