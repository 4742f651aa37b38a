package com.syvoto.yfiles.utils;

/**
 * The obfuscated form of {@link PropertyChangedEventArgs}: the argument of an event that reports the
 * change of a property, for {@link W} listeners.
 */
public class m extends PropertyChangedEventArgs implements D_2
{
  /**
   * Creates the argument for a change of the property with the given name.
   */
  public m(String name) {
    // The name is passed on unchanged to PropertyChangedEventArgs.
    super(name);
  }
}
