package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link ICloneable}: an object that can make a copy of itself. Values that
 * implement it are copied, rather than shared, e.g. when graph items are copied.
 */
public interface M extends ICloneable
{
  /**
   * Creates a copy of this object.
   */
  @Override
  Object clone();
}
