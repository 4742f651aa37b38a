package com.syvoto.yfiles.algorithms;

/**
 * Gives read access to data that is associated with objects (typically nodes or edges).
 */
public interface IDataProvider {
  /**
   * Returns the object value associated with the given data holder.
   */
  Object get(Object dataHolder);

  /**
   * Returns the integer value associated with the given data holder.
   */
  int getInt(Object dataHolder);

  /**
   * Returns the double value associated with the given data holder.
   */
  double getDouble(Object dataHolder);

  /**
   * Returns the boolean value associated with the given data holder.
   */
  boolean getBool(Object dataHolder);
}
