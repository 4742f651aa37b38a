package y.G.K;

import java.util.List;

import y.A.J;
import y.A.V;
import y.G.mA;
import y.I.O;

/**
 * The borders of a component of the series-parallel layout: the box of its content, its top and
 * bottom, the segments of the edges routed inside it, and the points ({@link A_2}) where the edges
 * that leave it at the top and at the bottom cross its border.
 */
interface H {
  /**
   * A point where an edge crosses the border of a component.
   */
  interface A_2 {
    /** Returns the edge. */
    J Ă();

    /** Returns the point. */
    O Ą();

    /** Returns the x coordinate of the point. */
    double ă();

    /** Returns the y coordinate of the point. */
    double ā();
  }

  /**
   * The box of the content of a component.
   */
  interface B_2 {
    /** Returns the x coordinate of the center. */
    double ą();

    /** Returns the smallest x coordinate. */
    double Ĉ();

    /** Returns the largest x coordinate. */
    double Ć();

    /** Returns the smallest y coordinate. */
    double ć();

    /** Returns the largest y coordinate. */
    double Ą();
  }

  /** Returns the points of the edges that leave the component at its bottom. */
  List ć();

  /** Returns the points of the edges that enter the component at its top. */
  List ď();

  /** Returns the box of the content, or null for an empty component. */
  B_2 Đ();

  /** Returns the top of the component. */
  double Ĉ();

  /** Returns the bottom of the component. */
  double Ď();

  /** Adds the box of the given node to the component. */
  void ā(V node, mA graph);

  /** Moves the component by the given distances. */
  void ā(double dx, double dy);

  /**
   * Adds the given component; with <code>points</code> set, its border points become points of
   * this component too.
   */
  void ā(H other, boolean points);

  /** Marks the given edge as routed inside the component: it no longer crosses the border. */
  void ā(J edge);

  /** Adds the segment from (x1, y1) to (x2, y2) of a routed edge. */
  void Ă(double x1, double y1, double x2, double y2);

  /** Grows the component so that it holds the given rectangle, for example the box of a label. */
  void includeRectangle(double x, double y, double width, double height);

  /** Sets the borders to the given rectangle. */
  void setBorders(double x, double y, double width, double height);
}
