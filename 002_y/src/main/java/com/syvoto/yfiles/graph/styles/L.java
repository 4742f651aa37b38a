package com.syvoto.yfiles.graph.styles;

/**
 * The part of a line that an {@link AA} plans to put into one row: how many units of the line it
 * takes and how much room it needs below the row in addition to the line height.
 */
class L {
  /**
   * Both values are set once in the constructor and never change, so a part can be shared after it
   * is built.
   */
  private final int wrapPosition;
  private final double elementOffset;

  /**
   * Creates a part.
   * @param wrapPosition the number of units of the line the part takes
   * @param elementOffset the room the part needs below its row in addition to the line height
   */
  L(int wrapPosition, double elementOffset) {
    this.wrapPosition = wrapPosition;
    this.elementOffset = elementOffset;
  }

  /**
   * Gets the room the part needs below its row in addition to the line height.
   */
  double ā() {
    return elementOffset;
  }

  /**
   * Gets the number of units of the line the part takes.
   */
  int Ă() {
    return wrapPosition;
  }
}
