package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;

/**
 * An implementation of {@link IMementoSupport} for a node layout for model item undo support.
 */
class NodeLayoutMementoSupport implements IMementoSupport {
  static final IMementoSupport INSTANCE = new NodeLayoutMementoSupport();

  @Override
  public final Object getState(Object item) {
    INode node = (INode) item;
    // The state is a new MutableRectangle instance, not the node's own layout object.
    return new MutableRectangle(node.getLayout());
  }


  @Override
  public final void applyState(Object item, Object state) {
    // Unlike getState, this expects the item to be a GraphNodes.MutableLayout, not the node. Any
    // other type throws ClassCastException.
    GraphNodes.MutableLayout l = (GraphNodes.MutableLayout) item;
    IRectangle r = (IRectangle) state;
    l.setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  @Override
  public final boolean stateEquals(Object state1, Object state2) {
    IRectangle r1 = (IRectangle) state1;
    IRectangle r2 = (IRectangle) state2;
    // Exact comparison of all four values, so a NaN value never matches.
    return r1.getX() == r2.getX() && r1.getY() == r2.getY() && r1.getWidth() == r2.getWidth() && r1.getHeight() == r2.getHeight();
  }
}
