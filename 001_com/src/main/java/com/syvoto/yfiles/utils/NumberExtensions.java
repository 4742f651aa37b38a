/*
 * Static number helpers: hash codes for primitives, conversions from Number, integer parsing with
 * an optional hexadecimal style, and comparisons.
 */
package com.syvoto.yfiles.utils;

import java.util.Locale;

@Internal
@Deprecated
public class NumberExtensions
{

  @Internal
  public static int hashCode(double value /* this */)
  {
    final long bits = Double.doubleToLongBits(value);
    // Folds 64 bits into 32 by XOR-ing the high half with the low half.
    return (int) (bits ^ (bits >>> 32));
  }

  @Internal
  public static int hashCode(float value /* this */)
  {
    return Float.floatToIntBits(value);
  }

  @Internal
  public static int hashCode(long value /* this */)
  {
    // For example, 4294967297 has 1 in its high half and 1 in its low half, so the XOR gives 0.
    return (int) (value ^ (value >>> 32));
  }

  @Internal
  public static int hashCode(byte value /* this */)
  {
    return value;
  }

  @Internal
  public static int hashCode(int value /* this */)
  {
    return value;
  }

  @Internal
  public static double toDouble(Number number, Locale locale)
  {
    return number.doubleValue();
  }

  @Internal
  public static long toLong(Number number, Locale locale)
  {
    return number.longValue();
  }

  @Internal
  public static int toInt(Number number, Locale locale)
  {
    return number.intValue();
  }

  @Internal
  public static short toShort(Number number, Locale locale)
  {
    return number.shortValue();
  }

  @Internal
  public static float toFloat(Number number, Locale locale)
  {
    return number.floatValue();
  }

  @Internal
  public static int parse(String number)
  {
    return Integer.parseInt(number);
  }

  @Internal
  public static int parse(String number, NumberStyles style)
  {
    // Any style other than HEX_NUMBER parses as decimal. For example, "ff" with HEX_NUMBER gives
    // 255. Malformed text throws NumberFormatException.
    return style == NumberStyles.HEX_NUMBER ? Integer.parseInt(number, 16) : Integer.parseInt(number);
  }

  @Internal
  public static double parseDouble(String number, Locale locale)
  {
    // disregard the locale
    return Double.parseDouble(number);
  }


  @Internal
  public static int compare(int x, int y)
  {
    return x - y;
  }

  @Internal
  public static int compare(double x, double y)
  {
    // NaN is never equal to or greater than anything, so any comparison involving NaN returns -1.
    // 0.0 and -0.0 compare as 0 because == treats them as equal.
    return x == y ? 0 : (x > y ? 1 : -1);
  }

  @Internal
  public static boolean isPositiveInfinity(double x)
  {
    return x == Double.POSITIVE_INFINITY;
  }

  @Internal
  public static boolean isNegativeInfinity(double x)
  {
    return x == Double.NEGATIVE_INFINITY;
  }
}
