package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Whether a member is written as an XML attribute rather than as an element.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true)
public enum XamlAttributeWritePolicy
{
  /**
   * The writer decides.
   */
  AUTO(0),
  /**
   * The member is always written as an element.
   */
  NEVER(1),
  /**
   * The member is written as an attribute.
   */
  ALWAYS(2);

  /**
   * Kept apart from ordinal(), so reordering the constants leaves the numbers that callers store
   * or compare unchanged.
   */
  private final int value;

  private XamlAttributeWritePolicy(int value)
  {
    this.value = value;
  }

  /**
   * Gets the numeric value of the constant.
   */
  public int value()
  {
    return value;
  }
}
