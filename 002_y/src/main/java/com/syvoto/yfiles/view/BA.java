package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.FlagsEnum;

/**
 * What turning the mouse wheel over a canvas does, as flags that can be combined.
 */
public final class BA extends FlagsEnum<BA> {
  /** The wheel does nothing. */
  public static final BA Œ = new BA(0, "NONE");

  /** The wheel zooms. */
  public static final BA ŏ = new BA(1, "ZOOM");

  /** The wheel scrolls. */
  public static final BA œ = new BA(2, "SCROLL");

  /** The wheel acts only while the canvas has the keyboard focus. */
  public static final BA ő = new BA(4, "ONLY_WHEN_FOCUSED");

  private static final BA[] items = {Œ, ŏ, œ, ő};

  private BA(int value, String name) {
    super(value, name);
  }

  @Override
  protected final BA[] getItems() {
    return items;
  }

  @Override
  protected final BA fromOrdinalImpl(int ordinal) {
    for (BA item : items) {
      if (item.ordinal() == ordinal) {
        return item;
      }
    }
    // Combined flags such as ZOOM and SCROLL (3) match no constant and get a new unnamed instance,
    // so values must be compared with equals, not by identity.
    return new BA(ordinal, null);
  }

  /**
   * Keeps the flags of this value that <code>other</code> has too.
   */
  public BA Ą(BA other) {
    return and(other);
  }
}
