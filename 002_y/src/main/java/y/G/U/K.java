/*
 * Holds three edge style codes, all 0 at first, and checks each one on setting. Interior and
 * inter-circle styles accept 0 to 1; the style between circle neighbours also accepts 2.
 */
package y.G.U;

/**
 * The styles of the edges of the circular layout ({@link G}): 0 straight, 1 curved, and for the
 * edges between neighbours on a circle also 2, curved along the circle.
 */
public class K {
  private int interiorStyle;
  private int interStyle;
  private int circleStyle;

  /** Sets the style of the edges inside a circle between nodes that are no neighbours on it. */
  public void Ă(int style) {
    // The upper bound is 1, so the along-the-circle style 2 is rejected here.
    this.interiorStyle = check(style, 1);
  }

  /** Returns the style of the edges inside a circle. */
  public int getInteriorStyle() {
    return interiorStyle;
  }

  /** Sets the style of the edges between the nodes of different circles. */
  public void ă(int style) {
    this.interStyle = check(style, 1);
  }

  /** Returns the style of the edges between different circles. */
  public int getInterStyle() {
    return interStyle;
  }

  /** Sets the style of the edges between neighbours on a circle. */
  public void ā(int style) {
    this.circleStyle = check(style, 2);
  }

  /** Returns the style of the edges between neighbours on a circle. */
  public int getCircleStyle() {
    return circleStyle;
  }

  private static int check(int style, int max) {
    // Both bounds are inclusive: for the circle style the values 0, 1 and 2 pass.
    if (style < 0 || style > max) {
      throw new IllegalArgumentException("Unknown edge style: " + style);
    }
    return style;
  }
}
