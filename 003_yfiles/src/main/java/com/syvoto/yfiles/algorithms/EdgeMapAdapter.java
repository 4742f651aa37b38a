package com.syvoto.yfiles.algorithms;

/**
 * Base class for edge maps that serve only some of the value kinds: setters that a subclass does
 * not override store nothing, getters report "no value" (<code>null</code>, <code>0</code>,
 * <code>0.0</code> or <code>false</code>).
 */
public abstract class EdgeMapAdapter implements IEdgeMap {

  /**
   * A subclass overrides the get/set pairs it supports. A value passed to an unoverridden setter
   * is dropped.
   */
  @Override
  public Object get(Object edge) {
    return null;
  }

  @Override
  public void set(Object edge, Object value) {
  }

  @Override
  public int getInt(Object edge) {
    return 0;
  }

  @Override
  public void setInt(Object edge, int value) {
  }

  @Override
  public double getDouble(Object edge) {
    return 0.0;
  }

  @Override
  public void setDouble(Object edge, double value) {
  }

  @Override
  public boolean getBool(Object edge) {
    return false;
  }

  @Override
  public void setBool(Object edge, boolean value) {
  }
}
