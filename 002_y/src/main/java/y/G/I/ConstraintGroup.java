/*
 * Keeps a rectangular constraint region for a set of member nodes. The region is stored both as
 * left/top/width/height and as two Corner objects, which updateFromCorners brings back in line.
 * Member positions live in a V.B_2 array indexed by node index, and alignNodes, centerOnNodes and
 * fitToNodes read or shift those entries and the region. Node moves only touch entries whose Ĉ.Ĉ
 * flag is set. Corners accept new positions through ā, but ignore them while suspended is true,
 * which is the state the constructor leaves. tryLayoutNodes decides whether the group needs layout
 * and reports that through the optional handler for the group node.
 */
package y.G.I;

import java.awt.geom.Rectangle2D;

import y.G.mA;

class ConstraintGroup {
  private final Corner[] corners;
  double width, height;
  private final double minWidth, minHeight;
  double left, top;
  y.A.W members;
  boolean moveNodes;
  boolean suspended;
  private final y.A.V groupNode;
  FixedRealizer realizer;
  /**
   * Accumulator carried across fitToNodes calls: each call adds the weighted ċ vectors of flagged
   * members and then halves the sum, so older contributions decay by half per call.
   */
  V.C_2 delta = new V.C_2();
  private final double initialX, initialY;
  private static final double TWO = 2.0;
  private static final double EPSILON = 0.001;
  private final y.A.H dpHandler;
  /**
   * Read by Corner.moveMembers, so it must be supplied through setNodeData before a Corner update
   * can reach that method.
   */
  private V.B_2[] nodeData;

  /** Aborts the overlap check as soon as a pair involving a fixed node is reported. */
  private static class GuardException extends RuntimeException {
  }

  /**
   * Realizer whose setter ā(y.I.M) discards every new box, so ā() keeps returning the box given at
   * construction or by resetRealizer.
   */
  static class FixedRealizer extends y.G.R.A.D_2 {
    y.I.M bounds;

    FixedRealizer(final y.I.M bounds_) {
      super(null);
      bounds = bounds_;
    }


    public boolean Ċ() {
      return true;
    }


    public y.I.M ā() {
      return bounds;
    }

    public boolean ď() {
      return true;
    }

    public void ā(final y.I.M newBox) {
    }
  }

  ConstraintGroup(final mA graph, final y.A.W realizers,
      final double minWidth, final double minHeight) {
    this(null, graph, realizers, 0.0, 0.0, minWidth, minHeight, false);
  }

  ConstraintGroup(final y.A.V layoutGroupNode,
      final mA graph,
      final y.A.W realizers,
      final double initialX, final double initialY,
      double width, double height,
      final boolean adjustGroupNode) {
    // The stored size is clamped at zero and also becomes the minimum size that fitToNodes shrinks
    // back to.
    this.width = Math.max(0.0, width);
    this.height = Math.max(0.0, height);
    minHeight = this.height;
    minWidth = this.width;
    left = initialX;
    top = initialY;
    this.initialX = initialX;
    this.initialY = initialY;
    // Corner updates are ignored until some caller clears this flag.
    suspended = true;
    groupNode = layoutGroupNode;
    // corners and center use the requested size, not the clamped one
    corners = makeCorners(initialX, initialY, width, height);
    moveNodes = adjustGroupNode;
    // setCenter repositions both corners, so the corners must already exist at this point.
    setCenter(initialX + 0.5 * width, initialY + 0.5 * height);
    members = new y.A.W();
    addMembers(realizers);

    final y.A.L key = graph.Ă("YTF.ConstraintFactorySetter.BrokenGroups.DpKey");
    // The handler is kept only when the graph's entry for this key is a y.A.H; otherwise
    // notifications are skipped.
    dpHandler = key instanceof y.A.H ? (y.A.H) key : null;
  }

  void resetRealizer(final double x, final double y, final double width,
      final double height) {
    realizer = new FixedRealizer(new y.I.M(x, y, width, height));
  }

  void setNodeData(final V.B_2[] nd) {
    nodeData = nd;
  }

  void centerOnNodes(final V.B_2[] nd) {
    final Rectangle2D.Double r = computeBounds(nd, true);
    if (r != null) {
      setCenter(r.getCenterX(), r.getCenterY());
    }
  }

  y.A.V groupNode() {
    return groupNode;
  }

  /**
   * Shifts every flagged member by one common offset so that the bounding box of the flagged
   * members is centred in the region. delta gains the offset once per moved node: with a region
   * centre x of 100, a box centre of 90 and three flagged nodes, each node moves by 10 and delta.ā
   * grows by 30.
   */
  void alignNodes(final V.B_2[] nd, final V.C_2 delta) {
    final Rectangle2D.Double r = computeBounds(nd,
        false);
    if (r == null) {
      return;
    }
    final double centX = left + (0.5 * width);
    final double centY = top + (0.5 * height);
    final double diffX = centX - r.getCenterX();
    final double diffY = centY - r.getCenterY();
    for (final y.A.F it = members.Ƙ(); it.ă(); it
        .Ă()) {
      final V.B_2 nl = nd[it.ĉ().index()];
      if (nl.Ĉ.Ĉ) {
        nl.ď += diffX;
        nl.č += diffY;
        delta.ā += diffX;
        delta.ă += diffY;
      }
    }
  }

  /**
   * Builds the union of member boxes from centre ± half size, over all members or only flagged
   * ones. Returns null when no member qualifies, and callers then do nothing.
   */
  private Rectangle2D.Double computeBounds(final V.B_2[] nd,
      final boolean includeNonRealizers) {
    double xmax = -Double.MAX_VALUE;
    double xmin = Double.MAX_VALUE;
    double ymax = -Double.MAX_VALUE;
    double ymin = Double.MAX_VALUE;
    boolean centerFound = false;
    for (final y.A.F it = members.Ƙ(); it.ă(); it
        .Ă()) {
      final V.B_2 nl = nd[it.ĉ().index()];
      if (includeNonRealizers || nl.Ĉ.Ĉ) {
        centerFound = true;
        xmax = Math.max(xmax, nl.ď + (nl.Ĕ / 2.0));
        xmin = Math.min(xmin, nl.ď - (nl.Ĕ / 2.0));
        ymax = Math.max(ymax, nl.č + (nl.ē / 2.0));
        ymin = Math.min(ymin, nl.č - (nl.ē / 2.0));
      }
    }
    if (centerFound) {
      return new Rectangle2D.Double(xmin, ymin, xmax - xmin, ymax - ymin);
    } else {
      return null;
    }
  }

  /**
   * Returns true, after notifying the handler, when the region has moved more than 0.001 from its
   * start, when member bounds stick out of the region by more than 0.001, or when the pair
   * callback meets a flagged node. Returns false when there are no members, when forceLayout is
   * set or nodeMargin is at most zero, or when the pair pass finishes.
   */
  boolean tryLayoutNodes(final double nodeMargin, final boolean forceLayout,
      final V.B_2[] nd) {
    if ((Math.abs(initialY - top) > 0.001)
        || (Math.abs(initialX - left) > 0.001)) {
      notifyDpHandler();
      return true;
    }
    final Rectangle2D r = computeBounds(nd, true);
    if (r == null) {
      return false;
    }
    if ((r.getX() >= left - 0.001)
        && (r.getY() >= top - 0.001)
        && (r.getMaxX() <= left + width
                           + 0.001)
        && (r.getMaxY() <= top + height
                           + 0.001)) {
      if (forceLayout || (nodeMargin <= 0.0)) {
        return false;
      } else {
        // Each member is wrapped in a box scaled by the margin; NodeOrder throws on the first pair
        // containing a flagged node, which ends y.I.E.ā early.
        final y.A.b candidates = new y.A.b();
        for (final y.A.F pos = members.Ƙ(); pos.ă(); pos
            .Ă()) {
          final y.A.V node = pos.ĉ();
          candidates.add(new NodeBox(nd[node.index()], nodeMargin));
        }
        try {
          y.I.E.ā(candidates, new NodeOrder());
        } catch (final GuardException e) {
          notifyDpHandler();
          return true;
        }
        return false;
      }
    }
    notifyDpHandler();
    return true;
  }

  /**
   * Does nothing for groups built without a group node, such as those from the short constructor.
   */
  private void notifyDpHandler() {
    if (dpHandler != null) {
      final y.A.V ruNode = groupNode();
      if (ruNode != null) {
        dpHandler.ā(ruNode, true);
      }
    }
  }

  /**
   * Keeps width and height and moves left/top and both corners so the region is centred on the
   * given point.
   */
  private void setCenter(final double centX, final double centY) {
    left = centX - (0.5 * width);
    top = centY - (0.5 * height);
    topLeft().moveTo(left, top);
    bottomRight().moveTo(left + width, top + height);
  }

  private static class NodeBox implements y.I.F {
    private final V.B_2 node;
    private final double margin;

    NodeBox(final V.B_2 node_, final double margin_) {
      node = node_;
      margin = margin_;
    }

    /**
     * Returns a box centred on the node, its size scaled by margin minus 0.001 and floored at
     * zero. For example, width 40 with margin 1.5 gives 59.96, and any margin up to 0.001 gives an
     * empty box.
     */
    public y.I.M ā() {
      final double w = node.Ĕ * Math.max(0.0, margin - 0.001);
      final double h = node.ē * Math.max(0.0, margin - 0.001);
      return new y.I.M(node.ď - (w / 2.0), node.č - (h / 2.0), w, h);
    }
  }

  private static class NodeOrder implements y.I.E.D_2 {
    public void ā(final Object o1, final Object o2) {
      final NodeBox n1 = (NodeBox) o1;
      final NodeBox n2 = (NodeBox) o2;
      if (n1.node.Ĉ.Ĉ
          || n2.node.Ĉ.Ĉ) {
        throw new GuardException();
      }
    }
  }

  private Corner[] makeCorners(final double x, final double y,
      final double width,
      final double height) {
    return new Corner[] {
        new Corner(x, y),
        new Corner(x + width, y + height),
      };
  }

  Corner topLeft() {
    return corners[0];
  }

  Corner bottomRight() {
    return corners[1];
  }

  private void addMembers(final y.A.W realizers) {
    for (final y.A.F it = realizers.Ƙ(); it.ă(); it.Ă()) {
      final y.A.V node = it.ĉ();
      members.add(node);
    }
  }

  /**
   * Each flagged member adds ċ scaled by Ę / ċ.ā() to the stored delta. The total is divided by
   * the count of all members, not just flagged ones, and that shift moves the flagged members and
   * both corners. The delta parameter shadows the field and receives the shift once per moved
   * node.
   */
  void fitToNodes(final V.B_2[] nd, final V.C_2 delta) {
    for (final y.A.F it = members.Ƙ(); it.ă(); it
        .Ă()) {
      final V.B_2 node = nd[it.ĉ().index()];
      if (node.Ĉ.Ĉ) {
        final double wg = node.Ę / node.ċ.ā();
        this.delta.ā += node.ċ.ā
                        * wg;
        this.delta.ă += node.ċ.ă
                        * wg;
      }
    }
    final double dx = this.delta.ā / members
        .size();
    final double dy = this.delta.ă / members
        .size();
    for (final y.A.F it = members.Ƙ(); it.ă(); it
        .Ă()) {
      final V.B_2 node = nd[it.ĉ().index()];
      if (node.Ĉ.Ĉ) {
        node.ď += dx;
        delta.ā += dx;
        node.č += dy;
        delta.ă += dy;
      }
    }
    final Corner c11 = topLeft();
    final Corner c22 = bottomRight();
    c11.posX += dx;
    c22.posX += dx;
    c11.posY += dy;
    c22.posY += dy;
    // Halving leaves half of this call's sum for the next call.
    this.delta.ā /= TWO;
    this.delta.ă /= TWO;
    double wd = c22.posX - c11.posX;
    double hd = c22.posY - c11.posY;
    // When nodes may not be moved and the corners span more than the minimum size, any axis on
    // which the member bounds fit within the minimum collapses back to it, centred on the members.
    if (!moveNodes && ((wd > minWidth) || (hd > minHeight))) {
      final Rectangle2D r = computeBounds(nd, true);
      if (r == null) {
        return;
      }
      double x = c11.posX;
      double y = c11.posY;
      if ((r.getWidth() <= minWidth) && (wd > minWidth)) {
        x = r.getCenterX() - (minWidth / 2.0);
        wd = minWidth;
      }
      if ((r.getHeight() <= minHeight) && (hd > minHeight)) {
        y = r.getCenterY() - (minHeight / 2.0);
        hd = minHeight;
      }
      c11.posX = x;
      c11.posY = y;
      c22.posX = x + wd;
      c22.posY = y + hd;
    }
  }

  /**
   * Needed after a corner moves, since left/top/width/height are not derived from the corners
   * automatically.
   */
  private void updateFromCorners() {
    left = topLeft().posX;
    top = topLeft().posY;
    width = bottomRight().posX - left;
    height = bottomRight().posY - top;
  }

  /**
   * Zero-size handle for one corner of the region; its position feeds back into the group only
   * through ā(y.I.M).
   */
  class Corner extends y.G.R.A.D_2 {
    double posX, posY;
    private static final double TOLERANCE = 0.001;

    Corner(final double x, final double y) {
      super(null);
      posX = x;
      posY = y;
    }

    public boolean Ċ() {
      return true;
    }

    public y.I.M ā() {
      return new y.I.M(posX, posY, 0.0, 0.0);
    }

    void moveTo(final double x, final double y) {
      posX = x;
      posY = y;
    }

    /**
     * Moves flagged members only toward the region centre: a positive dx shifts members left of
     * centre, and a negative dx shifts the others. With centre 50 and dx 5, a node at x 10 moves
     * to 15 and one at 80 stays put.
     */
    private void moveMembers(final double dx, final double dy) {
      final double cx = left + (0.5 * width);
      final double cy = top + (0.5 * height);
      for (final y.A.F it = members.Ƙ(); it.ă(); it
          .Ă()) {
        final y.A.V node = it.ĉ();
        final V.B_2 nl = nodeData[node.index()];
        if (nl.Ĉ.Ĉ) {
          final double mx = nl.ď;
          final double my = nl.č;
          final double ddx = (mx < cx) ? Math.max(0.0, dx) : Math.min(0.0, dx);
          final double ddy = (my < cy) ? Math.max(0.0, dy) : Math.min(0.0, dy);
          nl.ď += ddx;
          nl.č += ddy;
        }
      }
    }

    /**
     * With moveNodes set, a move below 0.001 on both axes is absorbed: the corner stays put, and
     * if either component is positive the members are nudged by the opposite amount. Larger moves,
     * or any move without moveNodes, update the corner and region only when suspended is false.
     */
    public void ā(final y.I.M newBox) {
      if (moveNodes) {
        final double dx = newBox.ʵ - posX;
        final double dy = newBox.ʷ - posY;
        if ((Math.abs(dx) < 0.001)
            && (Math.abs(dy) < 0.001)) {
          if ((dx > 0.0) || (dy > 0.0)) {
            moveMembers(-dx, -dy);
          }
          return;
        }
      }
      if (!suspended) {
        posX = newBox.ʵ;
        posY = newBox.ʷ;
        updateFromCorners();
      }
    }

    /**
     * Returns the larger of two constants when moveNodes is set.
     */
    public double ć() {
      return moveNodes ? 1.0E10 : 100000.0;
    }
  }
}
