package com.syvoto.yfiles.utils;

/**
 * How number text is written, for {@link NumberExtensions#parse(String, NumberStyles)}.
 */
public enum NumberStyles
{
  /**
   * Decimal digits.
   */
  INTEGER,
  /**
   * Hexadecimal digits without a prefix.
   */
  HEX_NUMBER
}
