package com.syvoto.yfiles.algorithms;

/**
 * Gives write access to data that is associated with objects (typically nodes or edges).
 */
public interface IDataAcceptor {
  /**
   * Associates the given object value with the given data holder.
   */
  void set(Object dataHolder, Object value);

  /**
   * Associates the given integer value with the given data holder.
   */
  void setInt(Object dataHolder, int value);

  /**
   * Associates the given double value with the given data holder.
   */
  void setDouble(Object dataHolder, double value);

  /**
   * Associates the given boolean value with the given data holder.
   */
  void setBool(Object dataHolder, boolean value);
}
