package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutableRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.RectangleExtensions;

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
    // As in getState, the item is the node; its own layout object is set to the state.
    IMutableRectangle l = (IMutableRectangle) ((INode) item).getLayout();
    IRectangle r = (IRectangle) state;
    RectangleExtensions.reshape(l, r.getX(), r.getY(), r.getWidth(), r.getHeight());
  }

  @Override
  public final boolean stateEquals(Object state1, Object state2) {
    IRectangle r1 = (IRectangle) state1;
    IRectangle r2 = (IRectangle) state2;
    // Exact comparison of all four values, so a NaN value never matches.
    return r1.getX() == r2.getX() && r1.getY() == r2.getY() && r1.getWidth() == r2.getWidth() && r1.getHeight() == r2.getHeight();
  }
}
