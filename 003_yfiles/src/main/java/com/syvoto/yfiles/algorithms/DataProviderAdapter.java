package com.syvoto.yfiles.algorithms;

/**
 * Base class for data providers that serve only some of the value kinds: each getter that a
 * subclass does not override reports "no value" (<code>null</code>, <code>0</code>,
 * <code>0.0</code> or <code>false</code>).
 */
public abstract class DataProviderAdapter implements IDataProvider {

  /**
   * Returns <code>null</code> unless overridden.
   */
  @Override
  public Object get(Object dataHolder) {
    return null;
  }

  /**
   * Returns <code>0</code> unless overridden.
   */
  @Override
  public int getInt(Object dataHolder) {
    return 0;
  }

  /**
   * Returns <code>0.0</code> unless overridden.
   */
  @Override
  public double getDouble(Object dataHolder) {
    // findCycleEdges floors costs at 1.0E-6, so a cost provider that leaves this getter alone
    // gives every edge that minimum cost.
    return 0.0;
  }

  /**
   * Returns <code>false</code> unless overridden.
   */
  @Override
  public boolean getBool(Object dataHolder) {
    return false;
  }
}
