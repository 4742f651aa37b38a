package com.syvoto.yfiles.utils;

/**
 * An object that can create a copy of itself.
 */
public interface ICloneable
{
  /**
   * Creates a copy of this object. Whether the copy is deep or shallow is up to the implementation.
   */
  Object clone();
}
