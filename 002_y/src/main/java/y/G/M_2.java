/*
 * Lays out a graph by splitting it into connected components, calling the core once per component,
 * and then placing the finished components beside one another. Ă collects the components with a
 * depth-first search, calls Ɓ for each one between calls on the hider y.E.a, and closes the hider
 * before any arranging starts. arrange measures each component's box from its node rectangles and
 * bend points. It then either packs the boxes into rows from left to right and top to bottom, or,
 * with the sketch bit, hands them to separate, which only shifts them to the right. Every position
 * change goes through move, which shifts the nodes and the bend points of their outgoing edges
 * together.
 */
package y.G;

import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.I.K;

/**
 * A layout stage that lets its core lay out each connected component of a graph on its own and
 * then arranges the components next to each other. The style byte holds the arrangement in its
 * low five bits (0 none, 1 rows, 2 a single row, 3 a single column; the packed and multi row
 * styles are placed in rows as well) and two option bits: 0x20 keeps the components where the
 * core put them and only moves them apart where they overlap, 0x40 keeps any two components at
 * least the component spacing apart. Rows are filled so that the whole drawing comes near the
 * aspect ratio of the preferred layout size. With a grid spacing above 0 the components are
 * moved onto grid positions.
 */
public class M_2 extends XA {
  /**
   * Only the values 2 and 3 of the low five bits are tested by name in arrange; every other
   * non-zero value takes the row-packing branch.
   */
  private static final int STYLE_MASK = 0x1F;
  private static final int FROM_SKETCH = 0x20;
  private static final int NO_OVERLAP = 0x40;

  /**
   * The default 1 selects row packing with neither option bit set.
   */
  private byte style = 1;
  private boolean arrangeComponents = true;
  private double componentSpacing = 10.0;
  private double gridSpacing = 0.0;
  /**
   * Only the ratio of its two fields is used, as ʴ divided by ʳ, to size the rows in arrange.
   */
  private K preferredSize = new K(640.0, 480.0);

  /** Creates a stage without a core algorithm. */
  public M_2() {
  }

  /** Sets the style byte: arrangement in the low five bits plus the option bits 0x20 and 0x40. */
  public void setStyle(byte style) {
    this.style = style;
  }

  /** Returns the style byte. */
  public byte getStyle() {
    return style;
  }

  /** Sets whether the components are arranged after the core has laid them out. */
  public void setArrangeComponents(boolean arrange) {
    this.arrangeComponents = arrange;
  }

  /** Sets the size whose aspect ratio the arranged drawing should come near. */
  public void Ď(double width, double height) {
    // Rejecting zero and negative sizes keeps the ratio used under the square root in arrange
    // finite and above zero.
    if (width <= 0.0 || height <= 0.0) {
      throw new IllegalArgumentException("Preferred size must be positive: " + width + " x " + height);
    }
    this.preferredSize = new K(width, height);
  }

  /** Returns the size whose aspect ratio the arranged drawing should come near. */
  public K getPreferredSize() {
    return preferredSize;
  }

  /** Sets the distance kept between two components. */
  public void setComponentSpacing(double spacing) {
    this.componentSpacing = spacing;
  }

  /** Returns the distance kept between two components. */
  public double getComponentSpacing() {
    return componentSpacing;
  }

  /** Sets the grid spacing the components are moved onto; 0 or less turns the grid off. */
  public void setGridSpacing(double spacing) {
    this.gridSpacing = spacing;
  }

  /** Returns the grid spacing; 0 or less means no grid. */
  public double getGridSpacing() {
    return gridSpacing;
  }

  public boolean ā(mA graph) {
    return ƀ(graph);
  }

  public void Ă(mA graph) {
    final List components = components(graph);
    // With no nodes or a single component, nothing is hidden and nothing is arranged: Ɓ runs once
    // on the whole graph and the method returns before the style is read.
    if (components.size() < 2) {
      Ɓ(graph);
      return;
    }
    // each component is laid out alone, the others hidden
    final y.E.a hider = new y.E.a(graph);
    try {
      for (int i = 0; i < components.size(); i++) {
        hider.Ć();
        hider.ā((List) components.get(i), true);
        hider.ą();
        Ɓ(graph);
      }
    } finally {
      // Ċ sits in finally, so the hider is closed even when Ɓ throws for one component; arranging
      // only starts after every component has been handled.
      hider.Ċ();
    }
    // Both the flag and non-zero low bits are needed; with arrangement bits 0 the sketch bit 0x20
    // has no effect either, because it is only read inside arrange.
    if (arrangeComponents && (style & STYLE_MASK) != 0) {
      arrange(graph, components);
    }
  }

  /** Collects the connected components of the graph, each as a list of nodes. */
  private static List components(mA graph) {
    final List result = new ArrayList();
    // There is one flag per node, addressed by index(), so each node lands in exactly one
    // component even though edges are reached from both ends.
    final boolean[] reached = new boolean[graph.ğ().length];
    final V[] nodes = graph.ğ();
    for (int i = 0; i < nodes.length; i++) {
      if (reached[nodes[i].index()]) {
        continue;
      }
      final List component = new ArrayList();
      final List stack = new ArrayList();
      stack.add(nodes[i]);
      // Marking a node when it is pushed rather than when it is popped keeps it from being pushed
      // twice through parallel edges or cycles.
      reached[nodes[i].index()] = true;
      while (!stack.isEmpty()) {
        final V v = (V) stack.remove(stack.size() - 1);
        component.add(v);
        for (y.A.X it = v.edges(); it.ă(); it.Ă()) {
          // opposite(v) takes the far end whichever way the edge points, so edge direction does
          // not split components.
          final V w = it.ċ().opposite(v);
          if (!reached[w.index()]) {
            reached[w.index()] = true;
            stack.add(w);
          }
        }
      }
      result.add(component);
    }
    return result;
  }

  /** Returns minX, minY, maxX, maxY of the nodes and edge paths of one component. */
  private static double[] bounds(mA graph, List component) {
    // The box starts inverted so the first include sets all four values; every component holds at
    // least its seed node, so the result never stays inverted.
    final double[] b = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    for (int i = 0; i < component.size(); i++) {
      final V v = (V) component.get(i);
      final GA l = graph.Ę(v);
      include(b, l.getX(), l.getY());
      include(b, l.getX() + l.getWidth(), l.getY() + l.getHeight());
      // Only outgoing edges are read, so each edge's bend points are counted once, under its
      // source node.
      for (y.A.X it = v.outEdges(); it.ă(); it.Ă()) {
        final J e = it.ċ();
        for (java.util.Iterator p = graph.č(e).iterator(); p.hasNext();) {
          final y.I.O point = (y.I.O) p.next();
          include(b, point.ā, point.Ą);
        }
      }
    }
    return b;
  }

  private static void include(double[] b, double x, double y) {
    b[0] = Math.min(b[0], x);
    b[1] = Math.min(b[1], y);
    b[2] = Math.max(b[2], x);
    b[3] = Math.max(b[3], y);
  }

  /** Moves all nodes and bends of one component by the given offsets. */
  private static void move(mA graph, List component, double dx, double dy) {
    // Zero offsets return at once, which arrange and separate hit for components that are already
    // in place.
    if (dx == 0.0 && dy == 0.0) {
      return;
    }
    for (int i = 0; i < component.size(); i++) {
      final V v = (V) component.get(i);
      graph.ă(v, dx, dy);
      // Bends are moved only through outgoing edges, so an edge inside the component is shifted
      // exactly once, together with its source.
      for (y.A.X it = v.outEdges(); it.ă(); it.Ă()) {
        final T_2 path = graph.Ē(it.ċ());
        for (int j = 0; j < path.pointCount(); j++) {
          final y.I.O p = path.getPoint(j);
          path.setPoint(j, p.ā + dx, p.Ą + dy);
        }
      }
    }
  }

  private double snap(double value) {
    // This rounds up to the next grid multiple: with spacing 10, 23 becomes 30 and 30 stays 30;
    // with spacing 0 or less the value passes through unchanged.
    return gridSpacing > 0.0 ? Math.ceil(value / gridSpacing) * gridSpacing : value;
  }

  private void arrange(mA graph, List components) {
    final int n = components.size();
    final double[][] boxes = new double[n][];
    double area = 0.0;
    double widest = 0.0;
    for (int i = 0; i < n; i++) {
      boxes[i] = bounds(graph, (List) components.get(i));
      // The width and height here include one componentSpacing, so the area estimate and widest
      // already count the gap each box needs.
      final double w = boxes[i][2] - boxes[i][0] + componentSpacing;
      final double h = boxes[i][3] - boxes[i][1] + componentSpacing;
      area += w * h;
      widest = Math.max(widest, w);
    }
    if ((style & FROM_SKETCH) != 0) {
      separate(graph, components, boxes);
      return;
    }
    final int arrangement = style & STYLE_MASK;
    final double ratio = preferredSize.ʴ / preferredSize.ʳ;
    final double rowWidth;
    // Arrangement 2 never wraps because no x exceeds MAX_VALUE; arrangement 3 wraps before every
    // component but the first, which gives a single column.
    if (arrangement == 2) {
      rowWidth = Double.MAX_VALUE;
    } else if (arrangement == 3) {
      rowWidth = 0.0;
    } else {
      // A row is as wide as a rectangle of the total area with the preferred ratio, but never
      // narrower than the widest box: area 40000 with ratio 1 gives 200, and a widest box of 250
      // raises it to 250.
      rowWidth = Math.max(widest, Math.sqrt(area * ratio));
    }
    // the largest components first, so rows start with the tall ones
    final Integer[] order = new Integer[n];
    for (int i = 0; i < n; i++) {
      order[i] = Integer.valueOf(i);
    }
    // The comparator takes b before a to sort by box area in descending order; Arrays.sort on
    // objects is stable, so equal areas keep their list order.
    java.util.Arrays.sort(order, (a, b) -> Double.compare(
        (boxes[b.intValue()][3] - boxes[b.intValue()][1]) * (boxes[b.intValue()][2] - boxes[b.intValue()][0]),
        (boxes[a.intValue()][3] - boxes[a.intValue()][1]) * (boxes[a.intValue()][2] - boxes[a.intValue()][0])));
    double x = 0.0;
    double y = 0.0;
    double rowHeight = 0.0;
    for (int k = 0; k < n; k++) {
      final int i = order[k].intValue();
      final double w = boxes[i][2] - boxes[i][0];
      final double h = boxes[i][3] - boxes[i][1];
      // The test x > 0 lets the first box of a row in even when it is wider than rowWidth. Example
      // with rowWidth 200 and spacing 10: a box 120 wide ends at x 130, a next box 90 wide would
      // reach 220, so it starts a new row at y = rowHeight + 10.
      if (x > 0.0 && x + w > rowWidth) {
        x = 0.0;
        y = snap(y + rowHeight + componentSpacing);
        rowHeight = 0.0;
      }
      // Subtracting the box minimum puts each component's top-left corner on the snapped x and the
      // row's y.
      move(graph, (List) components.get(i), snap(x) - boxes[i][0], y - boxes[i][1]);
      x = snap(x) + w + componentSpacing;
      rowHeight = Math.max(rowHeight, h);
    }
  }

  /** Keeps the sketch positions and pushes overlapping components to the right. */
  private void separate(mA graph, List components, double[][] boxes) {
    final int n = components.size();
    // Without 0x40 the gap is 0 and boxes may touch; with it they stay at least componentSpacing
    // apart on the axis that separates them.
    final double gap = (style & NO_OVERLAP) != 0 ? componentSpacing : 0.0;
    // Components are handled in list order: the first never moves, and each later one is checked
    // against the already shifted boxes of all earlier ones.
    for (int i = 1; i < n; i++) {
      double dx = 0.0;
      for (int j = 0; j < i; j++) {
        final boolean overlapX = boxes[i][0] + dx < boxes[j][2] + gap && boxes[j][0] < boxes[i][2] + dx + gap;
        final boolean overlapY = boxes[i][1] < boxes[j][3] + gap && boxes[j][1] < boxes[i][3] + gap;
        if (overlapX && overlapY) {
          // Example with gap 10: an earlier box spanning x 0 to 100 and this box starting at 50
          // give a push of 60, so this box then starts at 110.
          final double pushed = snap(boxes[j][2] + gap - boxes[i][0]);
          // a push starts the check of the earlier components again; rounding may leave a push
          // that gains nothing, which must not restart it
          if (pushed > dx) {
            dx = pushed;
            j = -1;
          }
        }
      }
      if (dx != 0.0) {
        move(graph, (List) components.get(i), dx, 0.0);
        // The stored box is shifted as well, so later components are tested against the new place.
        boxes[i][0] += dx;
        boxes[i][2] += dx;
      }
    }
  }
}
