/*
 * Models a segment between two exact homogeneous points. From them it derives its direction, the
 * homogeneous line through it, and the point where two such lines meet, all without division. The
 * kernel given at construction decides both collinearity and the order of points used by the
 * on-segment test.
 */
package y.I.B;

import java.util.Comparator;

/**
 * The segment from one point to another, in exact homogeneous coordinates. Its direction is
 * given by the exact numbers {@link #ă()} (x) and {@link #ą()} (y), scaled by the w coordinates
 * of its end points.
 */
public class B_2 {
  private final A_2 source;
  private final A_2 target;
  private final F kernel;

  public B_2(A_2 source, A_2 target, F kernel) {
    this.source = source;
    this.target = target;
    this.kernel = kernel;
  }

  /** Returns the first end point. */
  public A_2 getSource() {
    return source;
  }

  /** Returns the second end point. */
  public A_2 getTarget() {
    return target;
  }

  /** Returns the x component of the direction from the first end point to the second one. */
  public E ă() {
    return target.Ą().ā(source.Ć()).ă(source.Ą().ā(target.Ć()));
  }

  /** Returns the y component of the direction from the first end point to the second one. */
  public E ą() {
    return target.Ă().ā(source.Ć()).ă(source.Ă().ā(target.Ć()));
  }

  /**
   * Returns the point where the lines through this segment and the other one meet; for parallel
   * lines its w coordinate is 0.
   */
  public A_2 ā(B_2 other) {
    // Both line vectors come from line() and are combined in the same pattern again, so parallel
    // lines give w 0, and a caller dividing by w has to check it first.
    E[] l1 = line();
    E[] l2 = other.line();
    E x = l1[1].ā(l2[2]).ă(l1[2].ā(l2[1]));
    E y = l1[2].ā(l2[0]).ă(l1[0].ā(l2[2]));
    E w = l1[0].ā(l2[1]).ă(l1[1].ā(l2[0]));
    return new A_2(x, y, w);
  }

  /** Returns whether the point lies on this segment, its end points included. */
  public boolean ā(A_2 point) {
    // Only points for which the kernel's Ă gives 0 with both ends pass. The point must then lie
    // between the ends in the kernel's order, checked both ways, so the test also works when the
    // target comes first in that order.
    if (kernel.Ă(source, target, point) != 0) {
      return false;
    }
    Comparator order = kernel.Ą();
    return (order.compare(source, point) <= 0 && order.compare(point, target) <= 0)
        || (order.compare(target, point) <= 0 && order.compare(point, source) <= 0);
  }

  // the line through both end points as homogeneous vector (a, b, c): a*x + b*y + c*w = 0
  private E[] line() {
    E a = source.Ă().ā(target.Ć()).ă(source.Ć().ā(target.Ă()));
    E b = source.Ć().ā(target.Ą()).ă(source.Ą().ā(target.Ć()));
    E c = source.Ą().ā(target.Ă()).ă(source.Ă().ā(target.Ą()));
    return new E[]{a, b, c};
  }

  public String toString() {
    return "[" + source + " - " + target + "]";
  }
}
