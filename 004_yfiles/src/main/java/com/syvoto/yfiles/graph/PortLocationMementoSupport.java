package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IMutablePoint;
import com.syvoto.yfiles.geometry.IPoint;

/**
 * An implementation of {@link IMementoSupport} for a port location for model item undo support.
 */
class PortLocationMementoSupport implements IMementoSupport {
  static final IMementoSupport INSTANCE = new PortLocationMementoSupport();

  @Override
  public final Object getState(Object item) {
    IPort port = (IPort) item;
    // The stored state is a snapshot of the port's current location.
    return port.getLocation();
  }

  @Override
  public final void applyState(Object item, Object state) {
    IPort port = (IPort) item;
    IPoint location = (IPoint) state;
    // Ports without an IMutablePoint in their lookup are left unchanged.
    IMutablePoint param = LookupExtensions.lookup(IMutablePoint.class, port);
    if (param != null) {
      param.setX(location.getX());
      param.setY(location.getY());
    }
  }

  @Override
  public final boolean stateEquals(Object state1, Object state2) {
    IPoint point1 = (IPoint) state1;
    IPoint point2 = (IPoint) state2;
    // Exact comparison, so a NaN coordinate never equals itself.
    return point1.getX() == point2.getX() && point1.getY() == point2.getY();
  }
}
