/*
 * Finds the connected components by a depth-first walk over the edges in both directions, runs the
 * core layout on each component with every other node hidden, and measures each component's
 * bounding box. `arrange` then sorts the components by height, tallest first, and fills rows from
 * left to right, wrapping when the row width is exceeded. Each component is then shifted as a
 * whole by `moveSubgraph`. With at most one component, or style `NONE`, the core layout simply
 * runs on the whole graph and nothing is moved.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A stage that lays out each connected component of the graph on its own with the core layout and
 * then arranges the components next to each other in the chosen
 * {@link ComponentArrangementStyles style}.
 */
public class ComponentLayout extends AbstractLayoutStage {

  private ComponentArrangementStyles style = ComponentArrangementStyles.ROWS;
  private double componentSpacing = 10;
  private double gridSpacing;
  private YDimension preferredSize;

  public ComponentLayout() {
  }

  public ComponentLayout(ILayoutAlgorithm coreLayout) {
    super(coreLayout);
  }

  public ComponentArrangementStyles getStyle() {
    return style;
  }

  public void setStyle(ComponentArrangementStyles style) {
    this.style = style;
  }

  /**
   * The free space between two components.
   */
  public double getComponentSpacing() {
    return componentSpacing;
  }

  public void setComponentSpacing(double spacing) {
    if (spacing < 0) {
      throw new IllegalArgumentException("Negative spacing: " + spacing);
    }
    this.componentSpacing = spacing;
  }

  /**
   * If positive, the components are moved by multiples of this value only, so a grid stays
   * intact.
   */
  public double getGridSpacing() {
    return gridSpacing;
  }

  public void setGridSpacing(double spacing) {
    this.gridSpacing = spacing;
  }

  /**
   * The size whose aspect ratio the arrangement should have; null for the aspect ratio 1.
   */
  public YDimension getPreferredSize() {
    return preferredSize;
  }

  public void setPreferredSize(YDimension size) {
    this.preferredSize = size;
  }

  public void applyLayout(LayoutGraph graph) {
    List<NodeList> components = findComponents(graph);
    // The core layout runs once on the whole graph here, so a single component or the `NONE` style
    // gets exactly one core run and keeps the positions it produces.
    if (components.size() <= 1 || style == ComponentArrangementStyles.NONE) {
      applyLayoutCore(graph);
      return;
    }
    List<Rectangle2D> bounds = new ArrayList<Rectangle2D>();
    // Each component is laid out before any is moved, so every box in `bounds` describes its
    // component at the same index in `components`.
    for (NodeList component : components) {
      layoutComponent(graph, component);
      bounds.add(LayoutGraphUtilities.getBoundingBox(graph, component.nodes(), edgesOf(component).edges(),
          false, false, false));
    }
    arrange(graph, components, bounds);
  }

  /**
   * Returns the components of the graph; nodes that belong together are in one list.
   */
  protected List<NodeList> findComponents(LayoutGraph graph) {
    List<NodeList> result = new ArrayList<NodeList>();
    Set<Node> seen = new HashSet<Node>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (seen.contains(nc.node())) {
        continue;
      }
      NodeList component = new NodeList();
      List<Node> stack = new ArrayList<Node>();
      stack.add(nc.node());
      seen.add(nc.node());
      // The stack gives an iterative depth-first walk, so a long chain of nodes cannot overflow
      // the call stack.
      while (!stack.isEmpty()) {
        Node v = stack.remove(stack.size() - 1);
        component.add(v);
        for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
          Node w = ec.edge().opposite(v);
          // `seen.add` is true only for a new node, so each node is pushed once even when several
          // edges lead to it; a self-loop yields the node itself, which is already seen.
          if (seen.add(w)) {
            stack.add(w);
          }
        }
      }
      result.add(component);
    }
    return result;
  }

  private static com.syvoto.yfiles.algorithms.EdgeList edgesOf(NodeList component) {
    Set<Node> nodes = new HashSet<Node>();
    for (INodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
      nodes.add(nc.node());
    }
    com.syvoto.yfiles.algorithms.EdgeList edges = new com.syvoto.yfiles.algorithms.EdgeList();
    for (Node v : nodes) {
      // Only out-edges are taken, so each edge inside the component is listed once, from its
      // source.
      for (IEdgeCursor ec = v.getOutEdgeCursor(); ec.ok(); ec.next()) {
        if (nodes.contains(ec.edge().target())) {
          edges.add(ec.edge());
        }
      }
    }
    return edges;
  }

  /**
   * Runs the core layout on the component alone (the rest of the graph hidden).
   */
  private void layoutComponent(LayoutGraph graph, NodeList component) {
    if (getCoreLayout() == null) {
      return;
    }
    Set<Node> inside = new HashSet<Node>();
    for (INodeCursor nc = component.nodes(); nc.ok(); nc.next()) {
      inside.add(nc.node());
    }
    // The edges are recorded before hiding, so that after the nodes return, any edge the graph no
    // longer contains is unhidden as well.
    List<Edge> allEdges = new ArrayList<Edge>();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      allEdges.add(ec.edge());
    }
    List<Node> hidden = new ArrayList<Node>();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (!inside.contains(nc.node())) {
        hidden.add(nc.node());
      }
    }
    for (Node node : hidden) {
      graph.hide(node);
    }
    try {
      applyLayoutCore(graph);
    } finally {
      for (Node node : hidden) {
        graph.unhide(node);
      }
      for (Edge edge : allEdges) {
        if (!graph.contains(edge)) {
          graph.unhide(edge);
        }
      }
    }
  }

  /**
   * Moves the components into rows (or a single row or column), largest first.
   */
  private void arrange(LayoutGraph graph, List<NodeList> components, List<Rectangle2D> bounds) {
    int n = components.size();
    Integer[] order = new Integer[n];
    double area = 0;
    double maxWidth = 0;
    for (int i = 0; i < n; i++) {
      order[i] = i;
      Rectangle2D b = bounds.get(i);
      // Each box is padded by the spacing in both directions; `maxWidth` keeps the widest padded
      // box, so a row is never narrower than one component.
      area += (b.getWidth() + componentSpacing) * (b.getHeight() + componentSpacing);
      maxWidth = Math.max(maxWidth, b.getWidth() + componentSpacing);
    }
    final List<Rectangle2D> fb = bounds;
    // Indices are sorted by descending height, so the tallest components open the rows and the row
    // height is set early.
    java.util.Arrays.sort(order, (a, b) -> Double.compare(fb.get(b).getHeight(), fb.get(a).getHeight()));
    // The ratio is width over height; a missing size or a height of zero or less falls back to 1.
    double ratio = preferredSize != null && preferredSize.height > 0 ? preferredSize.width / preferredSize.height : 1;
    double rowWidth;
    switch (style) {
      case SINGLE_ROW:
        rowWidth = Double.MAX_VALUE;
        break;
      case SINGLE_COLUMN:
        rowWidth = 0;
        break;
      default:
        // All other styles, `MULTI_ROWS` and `PACKED_COMPACT_RECTANGLE` among them, use this
        // width. Example: two 90x90 boxes with spacing 10 pad to 100x100, so the area is 20000
        // and, at ratio 1, sqrt gives 141.4. That exceeds `maxWidth` 100, so the row width is
        // 141.4.
        rowWidth = Math.max(maxWidth, Math.sqrt(area * ratio));
        break;
    }
    double x = 0;
    double y = 0;
    double rowHeight = 0;
    Map<Integer, double[]> targets = new HashMap<Integer, double[]>();
    for (int k = 0; k < n; k++) {
      int i = order[k];
      Rectangle2D b = bounds.get(i);
      // The `x > 0` test keeps the first component of a row in place even if it is wider than the
      // row. Continuing the example, the second box starts at x 100 and would end at 190 > 141.4,
      // so it wraps to y = 90 + 10 = 100. With row width 0 every later component wraps, which
      // yields the single column.
      if (x > 0 && x + b.getWidth() > rowWidth) {
        x = 0;
        y += rowHeight + componentSpacing;
        rowHeight = 0;
      }
      targets.put(i, new double[]{x, y});
      x += b.getWidth() + componentSpacing;
      rowHeight = Math.max(rowHeight, b.getHeight());
    }
    for (int i = 0; i < n; i++) {
      Rectangle2D b = bounds.get(i);
      double dx = targets.get(i)[0] - b.getX();
      double dy = targets.get(i)[1] - b.getY();
      if (gridSpacing > 0) {
        // The shift is rounded to the nearest multiple of the grid, e.g. 23 becomes 20 for a grid
        // of 10, so the final places can differ slightly from the targets.
        dx = Math.round(dx / gridSpacing) * gridSpacing;
        dy = Math.round(dy / gridSpacing) * gridSpacing;
      }
      LayoutGraphUtilities.moveSubgraph(graph, components.get(i).nodes(), dx, dy);
    }
  }
}
