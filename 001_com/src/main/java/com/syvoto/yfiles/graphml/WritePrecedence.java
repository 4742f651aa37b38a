package com.syvoto.yfiles.graphml;

/**
 * When the data of an output handler is written relative to the other data of an item: handlers
 * are written in ascending order of their value, and data after {@link #DEFAULT} follows the
 * item's nested content.
 */
public enum WritePrecedence {
  /**
   * Written before the default data.
   */
  BEFORE_CHILDREN(-1),

  /**
   * The usual position.
   */
  DEFAULT(0);

  /**
   * BEFORE_CHILDREN at -1 sorts ahead of DEFAULT at 0; only the relative order of these values
   * matters.
   */
  private final int value;

  WritePrecedence(int value) {
    this.value = value;
  }

  /**
   * Gets the sort value: lower values are written first.
   */
  public int value() {
    return value;
  }
}
