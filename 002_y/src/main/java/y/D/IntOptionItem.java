/*
 * An option item holding an Integer value, typed with the primitive int class, that accepts only
 * Integer or null. The four-argument constructor records minimum and maximum bounds, marks the
 * item unsigned, and publishes the bounds as properties under MIN_VALUE_KEY and MAX_VALUE_KEY. The
 * other constructors leave the bounds at zero and unsigned false.
 */
package y.D;

public class IntOptionItem extends yA {
  public static final String MIN_VALUE_KEY;
  public static final String MAX_VALUE_KEY;
  public static final String UNSIGNED_KEY;

  static {
  	MIN_VALUE_KEY = "IntOptionItem.minValue";
  	MAX_VALUE_KEY = "IntOptionItem.maxValue";
  	UNSIGNED_KEY = "IntOptionItem.unsigned";
  }

  protected int minValue;
  protected int maxValue;
  protected boolean unsigned;

  /**
   * Constructs a <code>IntOptionItem</code> instance with the given
   * name and value.
   *
   * @param name The user visible name of the option item.
   * @param value The value of the option item.
   *
   */
  public IntOptionItem(final String name, final Integer value) {
    super(name, value);
    // The item is typed with the primitive int class rather than Integer.
    this.Ă(Integer.TYPE);
    this.unsigned = false;
  }

	public IntOptionItem(final String name, final int value) {
    this(name, new Integer(value));
  }

  public IntOptionItem(final String name, final int value, final int min, final int max) {
    this(name, new Integer(value));
    this.minValue = min;
    this.maxValue = max;
    // Only this range constructor sets unsigned to true.
    this.unsigned = true;
    // The bounds are stored both in fields and as properties, so code reading either one sees the
    // same limits.
    this.ā(MIN_VALUE_KEY, new Integer(this.minValue));
    this.ā(MAX_VALUE_KEY, new Integer(this.maxValue));
  }

  public String ħ() {
    return "Int";
  }

  public void ć(final Object value) {
    // Any non-Integer value is rejected before the superclass stores it; null is allowed through.
    if (!(value instanceof Integer) && value != null) {
      throw new IllegalArgumentException("argument type mismatch");
    } else {
      super.ć(value);
    }
  }

  int getValue() {
    // The stored value is cast and unboxed, so this throws NullPointerException while the value is
    // null.
    return (Integer)this.ť;
  }

  boolean isUnsigned() {
    return this.unsigned;
  }

  int getMinValue() {
    return this.minValue;
  }

  int getMaxValue() {
    return this.maxValue;
  }
}
