/*
 * Splits an edge at the point where it is grabbed and routes both pieces through a given node.
 * findEdge picks the edge under a point, unless the point lies inside an end node or its port.
 * previewAt stores that edge in a Preview, which paints a detached copy of it. moveEdge then
 * reconnects the edge to the node and gives a copied realizer to a second edge. It divides bends
 * and labels between the two pieces at the segment nearest the point, and can trim bends that fall
 * inside the node.
 */
package y.J;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.lang.ref.WeakReference;

class EdgeMover {
  /**
   * Key of the hierarchy data that holds an edge's target port; reconnectEnd moves that entry from
   * the original edge to the new edge it creates.
   */
  private static final String TARGET_PORT_KEY =
      "HierarchyManager.InterEdgeData.TARGET_PORT";

  private boolean showPreview = true;
  private boolean adjustEnds;
  /**
   * Cached class y.J.$A$E, loaded through classForName the first time isAdjustable needs it.
   */
  static Class aEClass;

  EdgeMover() {
    // empty
  }

  Preview createPreview() {
    return new Preview();
  }

  /**
   * Stores the edge found at (x, y) in the given preview, which must come from createPreview
   * because of the cast. When no edge qualifies, null is stored, and the preview then paints
   * nothing and reports empty bounds.
   */
  void previewAt(final U u, double x, double y, PA p) {
    final y.I.O point = new y.I.O(x, y);
    final y.A.J edge = findEdge(u, point);
    ((Preview)p).set(u.getGraph(), edge, point);
  }

  /**
   * Paints a detached copy so the real graph is untouched. Copies of the end node realizers go
   * into a throwaway graph, only one for a self-loop. The copied edge is added there with its
   * ports wrapped in PortProxy so they paint nothing, and is painted in its selected state. The
   * point is not used.
   */
  protected void paintEdge(final Graphics2D g, final y_2 realizer, final y.I.O point) {
    // create temporary graph
    final gA graph = new gA();
    graph.Ă(realizer.getSourceRealizer().createCopy());
    if (!realizer.getEdge().isSelfLoop()) {
      graph.Ă(realizer.getTargetRealizer().createCopy());
    }
    final y_2 copy = realizer.createCopy();
    copy.setSourcePort(new PortProxy(copy.getSourcePort()));
    copy.setTargetPort(new PortProxy(copy.getTargetPort()));
    graph.ā(graph.ĕ(), graph.Č(), copy);
    copy.setSelected(true);
    copy.paint(g);
  }

  /**
   * Unions the edge with both end node realizers, starting from a rectangle of negative width,
   * then rounds outward to whole pixels. Example: x 1.2 and width 3.5 give minX 1, maxX ceil(4.7)
   * = 5, width 4.
   */
  protected Rectangle boundsOf(final y_2 realizer, final y.I.O point) {
    Rectangle2D.Double result = new Rectangle2D.Double(0, 0, -1, -1);
    realizer.calcUnionRect(result);
    realizer.getSourceRealizer().calcUnionRect(result);
    realizer.getTargetRealizer().calcUnionRect(result);
    final int minX = (int)Math.floor(result.getX());
    final int minY = (int)Math.floor(result.getY());
    final int maxX = (int)Math.ceil(result.getX() + result.getWidth());
    final int maxY = (int)Math.ceil(result.getY() + result.getHeight());
    return new Rectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Returns whether to paint a preview yet to be moved edges.
   */
  public boolean isShowPreview() {
    return showPreview;
  }

  /**
   * Sets whether to paint a preview yet to be moved edges.
   */
  public void setShowPreview(boolean show) {
    showPreview = show;
  }

  /**
   * Accepts the hit only if the edge belongs to the view's graph and the point lies in neither end
   * area. An end area is the port found by fA if there is one, otherwise the node's bounds, so a
   * click on an end node or its port never selects the edge.
   */
  protected y.A.J findEdge(U u, y.I.O point) {
    final double x = point.ā();
    final double y = point.Ă();
    final y.A.J edge = findEdgeAt(u, x, y);
    final gA graph = u.getGraph();
    if (edge != null && edge.getGraph() == graph) {
      final y_2 realizer = graph.ę(edge);
      fA sourcePort = fA.getSourcePort(realizer);
      if (sourcePort == null) {
        if (!graph.Ģ(edge.source()).contains(x, y)) {
          fA targetPort = fA.getTargetPort(realizer);
          if (targetPort == null) {
            if (!graph.Ģ(edge.target()).contains(x, y)) {
              return edge;
            }
          } else if (!targetPort.contains(x, y)) {
            return edge;
          }
        }
      } else if (!sourcePort.contains(x, y)) {
        fA targetPort = fA.getTargetPort(realizer);
        if (targetPort == null) {
          if (!graph.Ģ(edge.target()).contains(x, y)) {
            return edge;
          }
        } else if (!targetPort.contains(x, y)) {
          return edge;
        }
      }
    }
    return null;
  }

  /**
   * Checks pick results in a fixed order: a direct edge hit wins, then the edge of a hit label,
   * then of a hit bend, then the owner of a hit edge port. For labels, bends and ports the edge
   * counts only if its realizer is visible and itself contains the point. A failed label or bend
   * check ends the search with null.
   */
  private y.A.J findEdgeAt(U u, final double x, final double y) {
    boolean dl = LA.ĵ;
    final LC hits = pickAt(u, x, y);
    if (hits.hasEdges()) {
      return hits.firstEdge();
    }
    if (hits.hasEdgeLabels()) {
      final y.A.J edge = hits.firstEdgeLabel().getEdge();
      final y_2 realizer = u.getGraph().ę(edge);
      if (realizer.isVisible() && realizer.contains(x, y)) {
        return edge;
      } else if(!dl) {
        return null;
      }
    }
    if (hits.hasBends()) {
      final y.A.J edge = hits.firstBend().getEdge();
      final y_2 realizer = u.getGraph().ę(edge);
      if (realizer.isVisible() && realizer.contains(x, y)) {
        return edge;
      } else if(!dl) {
        return null;
      }
    }
    if (hits.hasEdgePorts()) {
      final y_2 realizer = hits.firstEdgePort().getOwner();
      if (realizer.isVisible() && realizer.contains(x, y)) {
        return realizer.getEdge();
      }
    }
    return null;
  }

  protected void moveEdge(final gA graph, final y.A.J edge, final y.I.O point, final y.A.V node) {
    // The paired calls on the graph bracket the whole move, and finally makes sure the closing
    // call runs even if the move throws.
    graph.Ğ();
    try {
      doMoveEdge(graph, edge, point, node);
    } finally {
      graph.č();
    }
  }

  private void doMoveEdge(final gA graph, final y.A.J edge, final y.I.O point, final y.A.V node) {
    boolean dl = LA.ĵ;
    graph.ā(new y.A.A_2(edge).ƕ());

    final y_2 realizer = graph.ę(edge);

    // save original label positions
    final y.I.N[] boxes = new y.I.N[realizer.labelCount()];
    for (int i = 0; i < boxes.length; i++) {
      boxes[i] = realizer.getLabel(i).getOrientedBox();
      if(dl) {
        break;
      }
    }

    // The copy becomes the realizer of the edge created by reconnectEnd, so it starts with all
    // bends and labels of the original.
    final y_2 duplicate = realizer.createCopy();
    y.I.O point2;
    // Segment i ends at bend i; -1 skips the bend split entirely.
    final int n = nearestBendIndex(realizer, point);
    split: {
      if (n > -1) {
        point2 = bendPoint(graph, edge, realizer, n, point);

        reconnectEnd(graph, edge, node, duplicate);

        // The piece that now ends at node keeps the bends before segment n, and the other piece
        // keeps those from n on.
        final boolean adjustTarget = edge.target() == node;
        final y_2 bendedge = adjustTarget ? realizer : duplicate;
        final y_2 otheredge = adjustTarget ? duplicate : realizer;

        // remove bends
        trim: {
          // Segment 0 lies before the first bend, so the piece ending at node keeps no bends.
          if (n < 1) {
            bendedge.clearBends();
            if(!dl) break trim;
          }
          // The last segment lies after every bend, so the other piece keeps no bends.
          if (n > (realizer.bendCount()-1)) {
            otheredge.clearBends();
            if(!dl) break trim;
          }

          // Example with 3 bends and n = 1: this loop removes bends 2 and 1 from the piece ending
          // at node, keeping bend 0. The loop below removes bend 0 from the other piece, which
          // keeps bends 1 and 2.
          int i = bendedge.bendCount();
          while (true) {
            if (i-- > n) {
              bendedge.removeBend(bendedge.getBend(i));
              if(dl) break;
              continue;
            }
            i = n;
            break;
          }
          do {
            if (i-- <= 0) {
              break;
            }
            otheredge.removeBend(otheredge.getBend(i));
            if(dl) break split;
          } while (!dl);
        }
        if(dl) {
          point2 = point;
          reconnectEnd(graph, edge, node, duplicate);
        }
      } else {
        point2 = point;
        reconnectEnd(graph, edge, node, duplicate);
      }
    }


    // Recomputed after the split: newedge ends at node and otheredge leaves it.
    final boolean updateTarget = edge.target() == node;
    final y_2 newedge = updateTarget ? realizer : duplicate;
    final y_2 otheredge = updateTarget ? duplicate : realizer;

    // relocate connection to new node
    LA box = graph.Ģ(node);
    // The joint is the split point when it lies inside the node's bounds, otherwise the node's
    // center; both pieces receive it so they meet at the same location.
    final y.I.O p = box.contains(point2.ā(), point2.Ă()) ? point2 :
        new y.I.O(box.getCenterX(), box.getCenterY());
    graph.Ă(otheredge.getEdge(), p);
    graph.Ą(newedge.getEdge(), p);

    fA.bindSourcePort(null, otheredge);
    fA.bindTargetPort(null, newedge);

    // update label positions
    for (int i = boxes.length; i-- > 0;) {
      SA oldLabel = realizer.getLabel(i);
      SA newLabel = duplicate.getLabel(i);
      if(dl) {
        return;
      }

      if (squaredDistance(boxes[i], oldLabel.getOrientedBox()) <= squaredDistance(boxes[i], newLabel.getOrientedBox())) {
        oldLabel.setModelParameter(oldLabel.getBestModelParameterForBounds(boxes[i]));
        duplicate.removeLabel(i);
      } else {
        newLabel.setModelParameter(newLabel.getBestModelParameterForBounds(boxes[i]));
        realizer.removeLabel(i);
        if(dl) {
          oldLabel.setModelParameter(oldLabel.getBestModelParameterForBounds(boxes[i]));
          duplicate.removeLabel(i);
        }
      }
      if(dl) {
        break;
      }
    }

    // Both pieces are offered to end adjustment at node, the original edge first.
    adjustSource(graph, edge, node);
    adjustTarget(graph, duplicate.getEdge(), node);
  }

  /**
   * Creates a second edge with realizer yr so that the two edges together run through node.
   * Without a model factory that claims edge, edge is retargeted to node and the new edge runs
   * from node to the old target. With such a factory, the factory's record for edge is changed to
   * node at the end that matches the graph, and the new edge runs to or from node accordingly. In
   * the remaining case the new edge also takes over the recorded target and the TARGET_PORT data.
   */
  private static void reconnectEnd(gA graph, y.A.J edge, y.A.V node, y_2 yr) {
    boolean dl = LA.ĵ;
    y.J.A.A_2 hier = graph.getModelFactory();
    if (hier != null && hier.Ć(edge)){
      if (edge.target() == hier.ā(edge)){
        y.A.V t = edge.target();
        hier.ā(edge, hier.Ă(edge), node);
        graph.ā(node, t, yr);
        if(!dl) {
          return;
        }
      }
      if (edge.source() == hier.Ă(edge)){
        y.A.V t = edge.source();
        hier.ā(edge, node, hier.ā(edge));
        graph.ā(t, node, yr);
        if(!dl) {
          return;
        }
      }
      Object tagetEP = hier.ą(edge).Ă(TARGET_PORT_KEY);
      y.A.V alternative = hier.ā(edge);
      y.A.V target = edge.target();
      hier.ā(edge, hier.Ă(edge), node);
      y.A.J ne = graph.ā(node, target, yr);
      hier.Ă(ne, node, alternative);
      if (tagetEP != null){
        hier.ą(edge).ā(TARGET_PORT_KEY);
        hier.ą(ne).ā(TARGET_PORT_KEY, tagetEP);
      }
      if(!dl) {
        return;
      }
    }
    y.A.V t = edge.target();
    graph.Ă(edge, edge.source(), node);
    graph.ā(node, t, yr);
  }

  /**
   * Squared distance between the points that ǒ returns for the two boxes; the squared form is
   * enough for comparing and needs no root.
   */
  private static double squaredDistance(y.I.N from, y.I.N to) {
    final y.I.O a = from.ǒ();
    final y.I.O b = to.ǒ();

    final double dx = b.ā() - a.ā();
    final double dy = b.Ă() - a.Ă();

    return dx * dx + dy * dy;
  }

  /**
   * Returns the index of the segment closest to the point, where segment i ends at bend i and the
   * final segment runs from the last bend to the target port. Strict comparison keeps the earlier
   * segment on ties, and an edge without bends yields 0. Example: with two bends and the click
   * nearest the stretch between them, the result is 1.
   */
  protected int nearestBendIndex(final y_2 realizer, final y.I.O point) {
    boolean dl = LA.ĵ;
    final double x = point.ā();
    final double y = point.Ă();
    double min = Double.POSITIVE_INFINITY;
    int result = -1;

    final Port src = realizer.getSourcePort();
    final LA srcR = realizer.getSourceRealizer();
    double lastX = src.getX(srcR);
    double lastY = src.getY(srcR);
    
    double dst;
    
    int i = 0;
    final KA e = realizer.bends();
    while (e.ă()) {
      final QB bend = e.Č();
      final double bendX = bend.getX();
      final double bendY = bend.getY();
      dst = Line2D.ptSegDistSq(lastX, lastY, bendX, bendY, x, y);
      if (min > dst) {
        min = dst;
        result = i;
      }
      lastX = bendX;
      lastY = bendY;
      e.Ă();
      ++i;
      if(dl) {
        break;
      }
    }

    final Port tgt = realizer.getTargetPort();
    final LA tgtR = realizer.getTargetRealizer();
    // The final segment is checked after the loop, since the bend enumeration does not reach the
    // target end.
    dst = Line2D.ptSegDistSq(lastX, lastY, tgt.getX(tgtR), tgt.getY(tgtR), x, y);
    if (min > dst) {
      result = i;
    }

    return result;
  }

  /**
   * Returns the point unchanged for self-loops and for realizers other than AA. Otherwise the
   * bends are walked up to segment n, starting from graph.Ĕ(edge), and y.I.Q.ā is applied to the
   * point and that segment's two ends. When n equals the bend count the loop runs through, and the
   * last segment ends at graph.Đ(edge).
   */
  private static y.I.O bendPoint(final gA graph, final y.A.J edge, final y_2 realizer, final int n, final y.I.O point) {
    if (edge.isSelfLoop() || !(realizer instanceof AA)) {
      return point;
    }
    boolean dl = LA.ĵ;
    final double x = point.ā();
    final double py = point.Ă();

    y.I.O p0 = graph.Ĕ(edge);
    y.I.O p1;
    int i = 0;
    for (KA e = realizer.bends(); e.ă(); e.Ă(), ++i) {
      final QB bend = e.Č();
      p1 = new y.I.O(bend.getX(), bend.getY());
      if(dl) {
        return y.I.Q.ā(x, py, p0.ā(), p0.Ă(), p1.ā(), p1.Ă());
      }
      if (n == i) {
        return y.I.Q.ā(x, py, p0.ā(), p0.Ă(), p1.ā(), p1.Ă());
      }
      p0 = p1;
    }
    p1 = graph.Đ(edge);
    return y.I.Q.ā(x, py, p0.ā(), p0.Ă(), p1.ā(), p1.Ă());
  }

  /**
   * Adjusts the end points of the specified edge at the given node.
   * This implementation {@link #adjustEnd(y.J.gA, y.A.J, y.A.V) adjusts}
   * them if {@link #isAdjustEnds() enabled}.
   * @param graph the graph that is edited
   * @param edge the edge that is edited
   * @param previousParent the node at which the end points are adjusted
   */
  protected void adjustSource(final gA graph, final y.A.J edge, final y.A.V previousParent) {
    adjustEnd(graph, edge, previousParent);
  }

  /**
   * Adjusts the end points of the specified edge at the given node.
   * This implementation {@link #adjustEnd(y.J.gA, y.A.J, y.A.V) adjusts}
   * them if {@link #isAdjustEnds() enabled}.
   * @param graph the graph that is edited
   * @param edge the edge that is edited
   * @param previousParent the node at which the end points are adjusted
   */
  protected void adjustTarget(final gA graph, final y.A.J edge, final y.A.V previousParent) {
    adjustEnd(graph, edge, previousParent);
  }

  /**
   * Trimming happens only when end adjustment is switched on and the realizer passes isAdjustable.
   */
  private void adjustEnd(final gA graph, final y.A.J edge, final y.A.V previousParent) {
    if (isAdjustEnds() && isAdjustable(graph, edge, previousParent)) {
      trimBends(graph, edge, previousParent);
    }
  }

  /**
   * Returns whether to automatically adjust the end points of edges after
   * re-location.
   */
  public boolean isAdjustEnds() {
    return adjustEnds;
  }

  /**
   * Sets whether to automatically adjust the end points of edges after
   * re-location.
   */
  public void setAdjustEnds(boolean adjust) {
    adjustEnds = adjust;
  }

  /**
   * AA realizers always qualify. $A realizers qualify only when the factory returns a BA or NB for
   * their configuration and the class y.J.$A$E. Every other realizer is left alone.
   */
  protected boolean isAdjustable(final gA graph, final y.A.J edge, final y.A.V previousParent) {
    final y_2 realizer = graph.ę(edge);
    if (realizer instanceof AA) {
      return true;
    }
    if (realizer instanceof $A) {
      Object o = $A.getFactory()
          .ā((($A)realizer).getConfiguration(), aEClass == null ?
                                     (aEClass = classForName("y.J.$A$E")) : aEClass);
      return o instanceof BA || o instanceof NB;
    }
    return false;
  }

  /**
   * Removes bends that lie inside previousParent's bounds, walking inward from the end at that
   * node and passing each bend's ā() to the graph before removing it. It stops at the first bend
   * outside, at a failed removal, or when only getMinBendCount bends remain. An end with a port
   * from fA is left alone, and when previousParent is the source, only the source end is handled.
   */
  protected void trimBends(final gA graph, final y.A.J edge, final y.A.V previousParent) {
    boolean dl = LA.ĵ;
    final y_2 realizer = graph.ę(edge);
    final LA r = graph.Ģ(previousParent);
    if (edge.source() == previousParent) {
      if (fA.getSourcePort(realizer) != null) {
        return;
      }
      for (KA e = realizer.bends(); e.ă() && realizer.bendCount() > realizer.getMinBendCount();) {
        QB bend = e.Č();
        if (r.contains(bend.getX(), bend.getY())) {
          graph.Ă(edge, bend.ā());
          if (realizer.removeBend(bend) != null) {
            e.Ă();
            if(dl) {
              break;
            }
          }
          else {
            break;
          }
        }
        else {
          break;
        }
      }
      if(!dl) return;
    }
    if (fA.getTargetPort(realizer) == null) {
      // walk the bends from the last one backwards
      KA e = realizer.bends();
      for (e.ā(); e.ă() && realizer.bendCount() > realizer.getMinBendCount();) {
        QB bend = e.Č();
        if (r.contains(bend.getX(), bend.getY())) {
          // graph.Ą receives the bend's ā() for the target end, as graph.Ă does for the source end
          // above.
          graph.Ą(edge, bend.ā());
          if (realizer.removeBend(bend) != null) {
            e.ć();
            if(dl) {
              break;
            }
          }
          else {
            return;
          }
        }
        else {
          return;
        }
      }
    }
  }

  /*
   * determines all graph items at the query coordinates
   */
  private static LC pickAt(U u, double x, double y) {
    return u.ā(x, y, -1, true);
  }

  /**
   * Wraps the checked ClassNotFoundException in a NoClassDefFoundError carrying the same message,
   * so callers need no try block.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * A port copy whose paint does nothing, so the preview copy in paintEdge draws without port
   * visuals.
   */
  private static final class PortProxy extends Port {
    PortProxy(Port other) {
      super(other);
    }

    public void paint(final Graphics2D g, final LA realizer) {
      // disable paint
    }
  }

  /**
   * Holds the graph and edge through weak references so a pending preview does not keep them
   * reachable. Once either is collected or unset, paint does nothing and getBounds returns an
   * empty rectangle of width -1.
   */
  private final class Preview implements PA {
    private WeakReference sourceRef;
    private WeakReference edgeRef;
    private y.I.O point;

    public void paint(final Graphics2D g) {
      paintPreview(g, graph(), edge());
    }

    private void paintPreview(final Graphics2D g, final gA graph, final y.A.J edge) {
      if (graph != null && edge != null) {
        paintEdge(g, graph.ę(edge), point);
      }
    }

    public Rectangle getBounds() {
      return boundsOf(graph(), edge());
    }

    private Rectangle boundsOf(final gA graph, final y.A.J edge) {
      if (graph != null && edge != null) {
        return EdgeMover.this.boundsOf(graph.ę(edge), point);
      }
      return new Rectangle(0, 0, -1, -1);
    }

    void set(final gA s, final y.A.J e, final y.I.O p) {
      sourceRef = s == null ? null : new WeakReference(s);
      edgeRef   = e == null ? null : new WeakReference(e);
      this.point   = p;
    }

    private gA graph() {
      final WeakReference ref = sourceRef;
      return ref == null ? null : (gA)ref.get();
    }

    private y.A.J edge() {
      final WeakReference ref = edgeRef;
      return ref == null ? null : (y.A.J)ref.get();
    }
  }
}
