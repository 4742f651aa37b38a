package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link HashSet}: a hash set.
 * @param <T> The type of the items.
 */
public class EA<T> extends HashSet<T>
{
  /**
   * Creates an empty set.
   */
  public EA() {
  }
}
