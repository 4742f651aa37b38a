package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Determines the visibility of a member regarding the serialization or deserialization.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public enum GraphMLMemberVisibility
{
  /**
   * Determine the member's serialization/deserialization automatically.
   */
  AUTO(0),
  /**
   * Serialize the member as the content of the parent element.
   */
  CONTENT(1),
  /**
   * Ignore the member in serialization and deserialization.
   */
  HIDDEN(2);


  private final int value;

  /**
   * The numeric value is kept separately from the ordinal so it stays stable if constants are
   * reordered.
   */
  private GraphMLMemberVisibility(int value)
  {
    this.value = value;
  }

  public int value()
  {
    return this.value;
  }

  /**
   * Despite the name, this matches the numeric value, not the ordinal; an unknown value throws
   * IllegalArgumentException.
   */
  public static GraphMLMemberVisibility fromOrdinal(int value)
  {
    for (GraphMLMemberVisibility field : GraphMLMemberVisibility.values()) {
      if (value == field.value) {
        return field;
      }
    }
    throw new IllegalArgumentException("Enum has no value " + value);
  }

}
