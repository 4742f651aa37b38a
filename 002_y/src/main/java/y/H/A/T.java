/*
 * Collects the x and y of each point child into a list, which is replaced in ą so that successive
 * lines never share points.
 */
package y.H.A;

/**
 * Reads a line: the points of its <code>point</code> children, in order, the first and last being
 * the ends of the line.
 */
public class T extends e {
  private y.A.b points = new y.A.b();

  public T() {
    ā("point", new e());
  }

  public void ą() {
    super.ą();
    points = new y.A.b();
  }

  public void ā(final e child) {
    points.add(new y.I.O(child.Ą("x"), child.Ą("y")));
  }

  /** Returns the points read. */
  public y.A.b getPoints() {
    return points;
  }
}
