package com.syvoto.yfiles.view;

/**
 * An enumeration with an integral value assigned to each constant.
 * @see Scope#fromValue(int)
 * @see Scope#getValue()
 */
public enum Scope {
  NONE(0),
  NODES(1),
  NODES_AND_EDGES(2),
  GROUP_NODES(3);

  private final int value;

  /**
   * Creates a new instance with the specified integral value.
   * @param value An integral value associated with an enumeration value.
   * @see #fromValue(int)
   * @see #getValue()
   */
  Scope(int value) {
    this.value = value;
  }

  /**
   * Returns an integral value assigned to this instance.
   * @return An integral value assigned to this instance.
   * @see #fromValue(int)
   */
  public int getValue() {
    return this.value;
  }

  /**
   * Returns the enum value that has the specified integral value.
   * @param value An integral value to be converted into an enumeration value.
   * @return The enum value with the given integral value.
   * @see #getValue()
   * @throws IllegalArgumentException if the input parameter does not have a
   *         corresponding enum value.
   */
  public static final Scope fromValue(int value) {
    // Linear scan over the few constants; an unknown value throws instead of returning null.
    for (Scope enm : com.syvoto.yfiles.view.Scope.values()) {
      if (value == enm.value) {
        return enm;
      }
      if (CanvasComponent.Ἰ) break;
    }

    throw new java.lang.IllegalArgumentException("Enum has no value " + value);
  }

}
