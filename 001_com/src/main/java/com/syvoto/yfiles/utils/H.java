package com.syvoto.yfiles.utils;

/**
 * The {@link NumberStyles} in which number text is parsed by {@link V#ā(String, NumberStyles)}.
 */
public final class H
{
  /**
   * Holds constants only; no instance is ever created.
   */
  private H() {
  }

  /**
   * Decimal digits.
   */
  public static final NumberStyles INTEGER = NumberStyles.INTEGER;

  /**
   * Hexadecimal digits without a prefix.
   */
  public static final NumberStyles HEX_NUMBER = NumberStyles.HEX_NUMBER;
}
