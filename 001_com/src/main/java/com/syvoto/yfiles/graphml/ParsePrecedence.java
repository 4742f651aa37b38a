package com.syvoto.yfiles.graphml;

/**
 * When the data of an input handler is read relative to the other data of an item, the parse-side
 * counterpart of {@link WritePrecedence}: handlers are applied in ascending order of their value.
 */
public enum ParsePrecedence {
  /**
   * The usual position.
   */
  DEFAULT(0);

  private final int value;

  ParsePrecedence(int value) {
    // DEFAULT is 0; negative values would sort before it and positive values after it.
    this.value = value;
  }

  /**
   * Gets the sort value: lower values are read first.
   */
  public int value() {
    return value;
  }
}
