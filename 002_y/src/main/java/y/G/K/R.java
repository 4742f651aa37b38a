package y.G.K;

/**
 * The port assignment of the series-parallel layout ({@link V}): incoming edges end at the top
 * side of a node and outgoing edges start at its bottom side (before the orientation is applied),
 * all at the center of the side (mode 0) or spread over the side in the order of the other ends
 * (mode 1). The fork style tells where edges to different nodes split: 0 in the flow, right after
 * leaving the source, 1 at the other node, right before reaching the target.
 */
public class R implements B_2 {
  private byte mode;
  private byte forkStyle;

  /** The border points ({@link H.A_2}) of the incoming edges while the layout places them, or null. */
  private java.util.List inPoints;

  /** The border points ({@link H.A_2}) of the outgoing edges while the layout places them, or null. */
  private java.util.List outPoints;

  /** Creates the port assignment with the given mode, 0 centered or 1 spread. */
  public R(byte mode) {
    ā(mode);
  }

  /** Sets the mode: 0 all ports at the center of the side, 1 spread over the side. */
  public void ā(byte mode) {
    if (mode != 0 && mode != 1) {
      throw new IllegalArgumentException("Unknown port assignment mode: " + mode);
    }
    this.mode = mode;
  }

  /** Returns the mode. */
  public byte getMode() {
    return mode;
  }

  /** Sets the fork style: 0 edges split right after the source, 1 right before the target. */
  public void Ă(byte forkStyle) {
    if (forkStyle != 0 && forkStyle != 1) {
      throw new IllegalArgumentException("Unknown fork style: " + forkStyle);
    }
    this.forkStyle = forkStyle;
  }

  /** Returns the fork style. */
  public byte getForkStyle() {
    return forkStyle;
  }

  /**
   * Sets the border points of the incoming edges for the fork style 1, where each edge gets its
   * port straight below its point; null when the layout is done with the node.
   */
  public void setInPoints(java.util.List points) {
    this.inPoints = points;
  }

  /**
   * Sets the border points of the outgoing edges for the fork style 1, where each edge gets its
   * port straight above its point; null when the layout is done with the node.
   */
  public void setOutPoints(java.util.List points) {
    this.outPoints = points;
  }

  /**
   * Places the ports of the edges at the node: the ends of incoming edges on the top side, the
   * starts of outgoing edges on the bottom side, ordered by the x of the other end node. An edge
   * with a border point set gets its port straight at the x of that point, as far as the node is
   * wide.
   */
  public void ā(y.G.mA graph, y.A.V node) {
    double width = graph.Ē(node);
    double height = graph.ę(node);
    double centerX = graph.Ĕ(node);
    java.util.Map inX = pointsByEdge(inPoints);
    y.A.J[] in = sorted(graph, node, true);
    for (int i = 0; i < in.length; i++) {
      graph.ă(in[i], new y.I.O(portX(inX.get(in[i]), centerX, width, i, in.length), -0.5 * height));
    }
    java.util.Map outX = pointsByEdge(outPoints);
    y.A.J[] out = sorted(graph, node, false);
    for (int i = 0; i < out.length; i++) {
      graph.ā(out[i], new y.I.O(portX(outX.get(out[i]), centerX, width, i, out.length), 0.5 * height));
    }
  }

  private double portX(Object pointX, double centerX, double width, int index, int count) {
    if (pointX != null) {
      double x = ((Double) pointX).doubleValue() - centerX;
      return Math.max(-0.5 * width, Math.min(0.5 * width, x));
    }
    return offset(width, index, count);
  }

  private static java.util.Map pointsByEdge(java.util.List points) {
    java.util.Map result = new java.util.HashMap();
    if (points != null) {
      for (java.util.Iterator it = points.iterator(); it.hasNext();) {
        H.A_2 point = (H.A_2) it.next();
        result.put(point.Ă(), new Double(point.ă()));
      }
    }
    return result;
  }

  private double offset(double width, int index, int count) {
    if (mode == 0 || count < 2) {
      return 0.0;
    }
    // the outermost ports keep half a gap to the corners
    double gap = width / count;
    return -0.5 * width + gap * (index + 0.5);
  }

  private static y.A.J[] sorted(final y.G.mA graph, final y.A.V node, final boolean incoming) {
    y.A.A_2 edges = new y.A.A_2(incoming ? node.inEdges() : node.outEdges());
    y.A.J[] result = new y.A.J[edges.size()];
    int i = 0;
    for (y.A.X it = edges.ƕ(); it.ă(); it.Ă()) {
      result[i++] = it.ċ();
    }
    java.util.Arrays.sort(result, new java.util.Comparator() {
      public int compare(Object a, Object b) {
        y.A.V oa = ((y.A.J) a).opposite(node);
        y.A.V ob = ((y.A.J) b).opposite(node);
        return Double.compare(graph.Ĕ(oa), graph.Ĕ(ob));
      }
    });
    return result;
  }
}
