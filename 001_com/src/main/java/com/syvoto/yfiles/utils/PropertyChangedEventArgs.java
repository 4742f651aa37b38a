package com.syvoto.yfiles.utils;

/**
 * A read-only {@link IEventArgs} that carries the name of a changed property.
 */
public class PropertyChangedEventArgs implements IEventArgs
{
  private String name;

  /**
   * Sole constructor.
   *
   * @param name the name of the modified property.
   */
  public PropertyChangedEventArgs(String name)
  {
    // The name may be null; it is stored as given.
    this.name = name;
  }

  /**
   * The name of the changed property
   */
  public String getName()
  {
    return name;
  }
}
