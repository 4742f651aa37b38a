package com.syvoto.yfiles.layout.router;

/**
 * The direction in which a channel of the channel routing tool runs.
 */
public enum ChannelOrientation
{
  /**
   * The channel runs horizontally; its boundaries are y-coordinates.
   */
  HORIZONTAL(0),
  /**
   * The channel runs vertically; its boundaries are x-coordinates.
   */
  VERTICAL(1);

  /**
   * Returns the integer value assigned to this enumeration constant.
   */
  public int value()
  {
    // The values are declared explicitly: 0 for HORIZONTAL and 1 for VERTICAL. Reordering the
    // constants changes ordinal() but not value().
    return value;
  }

  private ChannelOrientation(int value) {
    this.value = value;
  }

  private final int value;
}
