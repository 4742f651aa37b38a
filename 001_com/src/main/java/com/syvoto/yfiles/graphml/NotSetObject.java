package com.syvoto.yfiles.graphml;

import javax.annotation.Nonnull;

/**
 * Markers for values that GraphML tells apart from a plain null: {@link #INSTANCE} stands for a
 * value that was never set (e.g. a tag that the file does not contain), {@link #NULL} for a value
 * that was explicitly set to null.
 */
public final class NotSetObject
{
  /**
   * The marker of a value that was not set.
   */
  @Nonnull
  public static final NotSetObject INSTANCE = new NotSetObject("NotSet");

  /**
   * The marker of a value that was explicitly set to null.
   */
  @Nonnull
  public static final NotSetObject NULL = new NotSetObject("Null");

  private final String name;

  /**
   * The constructor is private, so the two markers are the only instances and compare by identity.
   */
  private NotSetObject(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    // The name serves only for display, e.g. "NotSet".
    return name;
  }
}
