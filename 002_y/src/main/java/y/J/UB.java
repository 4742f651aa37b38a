/*
 * Models one weighted snap that can overwrite a coordinate of the dragged position, together with
 * the bit flags recording which axes are already taken. Results are applied in compareTo order, so
 * a heavier result claims an axis before a lighter one can. After the position is settled, the
 * second ā decides whether each result is still shown, and its painter is then obtained from
 * ā(PortDecorator, O). A_2 is the concrete result that fixes one coordinate, and its optional key
 * lets equal results be painted only once.
 */
package y.J;

import java.awt.geom.Point2D;

/**
 * A snap result: a weighted proposal that moves the mouse position while dragging. The helper
 * ({@link PortDecorator}) sorts its results by weight, highest first, and lets each one change the position
 * ({@link #ā(y.I.O, Point2D.Double, byte)}). The returned flags tell which axes are taken: bit 1
 * for x and bit 2 for y. Afterwards every result is asked whether it still holds for the final
 * position ({@link #ā(y.I.O, y.I.O, byte)}); only those are painted.
 */
public abstract class UB implements Comparable {
  /** The result that proposes nothing; it changes no position and is never kept. */
  public static final UB ć = new UB(0.0) {
    // Returns the flags unchanged, so using this result never claims an axis.
    public byte ā(y.I.O point, Point2D.Double result, byte applied) {
      return applied;
    }

    public boolean ā(y.I.O point, y.I.O result, byte applied) {
      return false;
    }
  };

  private final double weight;
  /**
   * May be null; the default painter accessor returns it as-is.
   */
  private final PA painter;

  /**
   * A result without a painter.
   */
  public UB(double weight) {
    this(weight, null);
  }

  /**
   * A result that paints with the given painter while it holds.
   */
  public UB(double weight, PA painter) {
    this.weight = weight;
    this.painter = painter;
  }

  /**
   * A result that moves one coordinate of the mouse position to the given value, unless an
   * earlier result took that axis already.
   *
   * @param weight the weight of the result
   * @param painter paints the result, may be <code>null</code>
   * @param x <code>true</code> to move the x-coordinate, <code>false</code> for the y-coordinate
   * @param value the new coordinate
   */
  public static UB ā(double weight, PA painter, boolean x, double value) {
    return new A_2(weight, painter, x, value, null);
  }

  /**
   * Like {@link #ā(double, PA, boolean, double)}; of several kept results with the same non-null
   * key only one is painted.
   */
  public static UB ā(double weight, PA painter, boolean x, double value, Object key) {
    return new A_2(weight, painter, x, value, key);
  }

  /** Returns the weight of this result. */
  public double getWeight() {
    return weight;
  }

  /**
   * Returns the key of this result; kept results with equal keys are painted once. The default is
   * <code>null</code>, which is never merged.
   */
  public Object Ă() {
    return null;
  }

  /**
   * Applies this result.
   *
   * @param point the unsnapped mouse position
   * @param result the position so far; this result may change it
   * @param applied the axes taken by the results before this one
   * @return the axes taken after this result
   */
  public abstract byte ā(y.I.O point, Point2D.Double result, byte applied);

  /**
   * Tells whether this result holds for the final position and should be painted.
   *
   * @param point the unsnapped mouse position
   * @param result the final position
   * @param applied the axes taken by all results
   */
  public abstract boolean ā(y.I.O point, y.I.O result, byte applied);

  /**
   * Returns the painter for this result at the given mouse position; the default is the painter
   * given at construction.
   */
  public PA ā(PortDecorator ctx, y.I.O mouse) {
    return painter;
  }

  /**
   * Orders by weight, highest first.
   */
  public int compareTo(Object o) {
    // The other result's weight is passed first and this one's second, which reverses the usual
    // comparison. An argument that is not a UB throws a ClassCastException.
    return y.E.Z.ā(((UB) o).weight, weight);
  }

  /**
   * A result that sets one coordinate of the position to a fixed value.
   */
  public static class A_2 extends UB {
    /**
     * True means this result targets result.x with flag bit 1; false means result.y with flag bit
     * 2.
     */
    private final boolean x;
    private final double value;
    /**
     * May be null, in which case the key accessor returns null.
     */
    private final Object key;

    public A_2(double weight, PA painter, boolean x, double value, Object key) {
      super(weight, painter);
      this.x = x;
      this.value = value;
      this.key = key;
    }

    public Object Ă() {
      return key;
    }

    /**
     * Sets the coordinate if its axis is still free.
     */
    public byte ā(y.I.O point, Point2D.Double result, byte applied) {
      if (x) {
        // With applied = 2 (only y taken), x is still free, so it is set and 3 is returned. With
        // applied = 1 or 3, the earlier result keeps x and the flags come back unchanged.
        if ((applied & 1) == 0) {
          result.x = value;
          return (byte) (applied | 1);
        }
      } else {
        if ((applied & 2) == 0) {
          result.y = value;
          return (byte) (applied | 2);
        }
      }
      return applied;
    }

    /**
     * Holds while the final position lies on the value along its axis.
     */
    public boolean ā(y.I.O point, y.I.O result, byte applied) {
      // Uses exact double equality and ignores applied. The result still holds when another result
      // set the same coordinate to the same value, but any different value, even one off by
      // rounding, makes it fail.
      return x ? result.ā == value : result.Ą == value;
    }
  }
}
