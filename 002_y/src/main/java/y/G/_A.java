/*
 * Describes a label position as an offset of the box anchor from the absolute source end point,
 * plus the box's up vector. ā(N, …) turns a box into such a parameter, and ā(K, …) turns a
 * parameter back into a box. A label therefore keeps its place relative to the source end point
 * when the edge moves.
 */
package y.G;

import y.A.b;
import y.I.K;
import y.I.N;
import y.I.O;

/**
 * An edge label model that allows any place: the parameter stores the anchor of the label box
 * relative to the source end point of the edge, and the up vector of the box.
 */
public class _A implements d {

  /**
   * The offset of the label anchor from the source end point and the up vector of the label.
   */
  static final class A_2 {
    private final double dx;
    private final double dy;
    private final double upX;
    private final double upY;

    A_2(final double dx, final double dy, final double upX, final double upY) {
      this.dx = dx;
      this.dy = dy;
      this.upX = upX;
      this.upY = upY;
    }

    public String toString() {
      return "_A.A_2[" + dx + ", " + dy + ", up " + upX + ", " + upY + "]";
    }
  }

  public _A() {
  }

  public Object ā() {
    // The default is a zero offset with up vector (0, -1).
    return new A_2(0, 0, 0, -1);
  }

  public N ā(final K labelSize, final T_2 edge, final GA source, final GA target,
      final Object parameter) {
    // A parameter of any other type, null included, is replaced by the default instead of failing.
    final A_2 p = parameter instanceof A_2 ? (A_2) parameter : (A_2) ā();
    final O start = sourcePoint(edge, source);
    return new N(start.x + p.dx, start.y + p.dy, labelSize.ʴ, labelSize.ʳ, p.upX, p.upY);
  }

  /**
   * Returns one candidate: the current place of the label.
   */
  public b ā(final J_2 label, final T_2 edge, final GA source, final GA target) {
    final b result = new b();
    final N box = new N(label.getOrientedBox());
    result.add(new HA(box, ā(box, edge, source, target), label, false));
    return result;
  }

  public Object ā(final N box, final T_2 edge, final GA source, final GA target) {
    final O start = sourcePoint(edge, source);
    // This is the inverse of the box method above. A source box at (10, 20) sized 40 by 20 with
    // relative point (0, 0) gives the start (30, 30), so an anchor at (50, 10) is stored as dx 20,
    // dy -20.
    return new A_2(box.getAnchorX() - start.x, box.getAnchorY() - start.y, box.getUpX(), box.getUpY());
  }

  /**
   * The absolute source end point: the center of the source node moved by the relative source
   * point of the edge.
   */
  private static O sourcePoint(final T_2 edge, final GA source) {
    // The relative source point is taken from the node center, computed from the box corner plus
    // half its size.
    final O relative = edge.getSourcePoint();
    return new O(source.getX() + source.getWidth() * 0.5 + relative.x,
        source.getY() + source.getHeight() * 0.5 + relative.y);
  }
}
