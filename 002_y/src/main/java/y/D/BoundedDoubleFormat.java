/*
 * Formats Double values as text with the locale's decimal separator and parses such text back into
 * a Double clamped to the range [minimum, maximum]. Formatting relies on Double.toString and swaps
 * '.' for the separator. Parsing reverses the swap, reads the text as a BigDecimal and limits it
 * to the configured bounds.
 */
package y.D;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

final class BoundedDoubleFormat implements y.E.n {
  /**
   * The exact BigDecimal of the most negative finite double, the counterpart of HIGHEST_VALUE, so
   * the two together span the full double range.
   */
  static final BigDecimal LOWEST_VALUE = new BigDecimal(-1.7976931348623157E308);
  static final BigDecimal HIGHEST_VALUE = new BigDecimal(Double.MAX_VALUE);
  private final BigDecimal minimum;
  private final BigDecimal maximum;
  private final char decimalSeparator;

  BoundedDoubleFormat(final Locale locale, final double min, final double max) {
    this(locale, new BigDecimal(min), new BigDecimal(max));
  }

  BoundedDoubleFormat(final Locale locale, final BigDecimal min, final BigDecimal max) {
    // The separator is read once here, so later formatting and parsing in this instance use it
    // whatever the default locale becomes.
    this.decimalSeparator = (new DecimalFormatSymbols(locale)).getDecimalSeparator();
    this.minimum = min;
    this.maximum = max;
  }

  static Class cachedDoubleClass;
  public String ā(final Double value) {
    // The Double class is resolved lazily and cached in a static field; formatting does not use
    // the class argument anyway.
    return this.ā(value, cachedDoubleClass == null ? (cachedDoubleClass = classForName("java.lang.Double")) : cachedDoubleClass);
  }

  public String ā(final Object value, final Class valueClass) {
    // Null passes through as null. Otherwise the output is Double.toString with '.' swapped, so
    // 1.5 in a locale whose separator is ',' becomes "1,5" and 1.0E10 becomes "1,0E10".
    return value != null ? value.toString().replace('.', this.decimalSeparator) : null;
  }

  public Double Ą(final String str) {
    return (Double)this.ā(str, cachedDoubleClass == null ? (cachedDoubleClass = classForName("java.lang.Double")) : cachedDoubleClass);
  }

  /**
   * Null or empty text yields null; malformed text makes the BigDecimal constructor throw
   * NumberFormatException.
   */
  public Object ā(final String str, final Class valueClass) {
    if (str != null && str.length() != 0) {
      BigDecimal value = new BigDecimal(str.replace(this.decimalSeparator, '.'));
      // The maximum is checked before the minimum, so if minimum exceeds maximum every parsed
      // value ends up at minimum. With maximum 10 and separator ',', "12,5" becomes 10.0.
      if (value.compareTo(this.maximum) > 0) {
        value = this.maximum;
      }

      if (value.compareTo(this.minimum) < 0) {
        value = this.minimum;
      }

      return new Double(value.doubleValue());
    } else {
      return null;
    }
  }

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
