package y.G;

import y.A.b;
import y.I.K;
import y.I.M;
import y.I.N;

/**
 * A node label model that allows any place: the parameter ({@link A}) stores the offset of the
 * upper left corner of the label box from the upper left corner of the node.
 */
public class D_2 implements k {

  /**
   * The offset of a label from the upper left corner of its node.
   */
  public static final class A {
    private double dx;
    private double dy;

    public A(final double dx, final double dy) {
      this.dx = dx;
      this.dy = dy;
    }

    /** Sets the offset. */
    public void ā(final double dx, final double dy) {
      this.dx = dx;
      this.dy = dy;
    }

    public boolean equals(final Object o) {
      // The offsets are compared with ==, so 0.0 equals -0.0 and a NaN offset never equals itself.
      return o instanceof A && ((A) o).dx == dx && ((A) o).dy == dy;
    }

    public int hashCode() {
      // The two bit patterns are combined and then folded from 64 to 32 bits by xoring the upper
      // half into the lower.
      final long bits = Double.doubleToLongBits(dx) * 31 + Double.doubleToLongBits(dy);
      return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
      return "D_2.A[" + dx + ", " + dy + "]";
    }
  }

  public D_2() {
  }

  public Object getDefaultModelParameter() {
    return new A(0, 0);
  }

  public N getLabelBox(final K labelSize, final GA node, final Object parameter) {
    // A parameter that is not an A is treated as offset (0, 0), which puts the label at the node's
    // upper left corner.
    final A p = parameter instanceof A ? (A) parameter : (A) getDefaultModelParameter();
    return new N(node.getX() + p.dx, node.getY() + p.dy, labelSize.ʴ, labelSize.ʳ);
  }

  /**
   * Returns one candidate: the current place of the label.
   */
  public b getCandidates(final x label, final GA node) {
    final b result = new b();
    final N box = new N(label.getOrientedBox());
    final M bounds = box.ā();
    // The label counts as inside only if its whole bounding box lies within the node. A box on the
    // border still counts as inside.
    final boolean inside = bounds.ǁ() >= node.getX() && bounds.ǂ() >= node.getY()
        && bounds.ǁ() + bounds.ƿ() <= node.getX() + node.getWidth()
        && bounds.ǂ() + bounds.ǀ() <= node.getY() + node.getHeight();
    result.add(new OA(box, getModelParameter(box, node), label, inside));
    return result;
  }

  public Object getModelParameter(final N box, final GA node) {
    final M bounds = box.ā();
    // This is the inverse of getLabelBox for an unrotated box. A node at (100, 50) with the label
    // bounds at (110, 40) gives offset (10, -10).
    return new A(bounds.ǁ() - node.getX(), bounds.ǂ() - node.getY());
  }
}
