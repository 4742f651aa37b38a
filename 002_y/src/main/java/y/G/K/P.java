/*
 * Places one node's edge labels in two passes, incoming first and then outgoing, each running
 * through place and then arrange. place uses isCandidate to pick the labels that belong at this
 * node and gives each one an anchor: the edge end at the node or, when the edges split there, an x
 * beside the node derived from the edge's border point. arrange sorts the labels by anchor x,
 * pushes each box away from the component until it clears every box already placed, and only then
 * widens the borders. The outgoing pass reads the borders after the incoming pass has widened
 * them.
 */
package y.G.K;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import y.A.J;
import y.A.M;
import y.A.V;
import y.A.X;
import y.G.S_2;
import y.G.mA;
import y.I.O;

/**
 * Places the labels of the edges at one node of the series-parallel layout, the labels of the
 * edge data registered under {@link y.G.h#Ŕ}. The labels of incoming edges that prefer a place
 * near their target are stacked above the component of the node, the labels of outgoing edges
 * that prefer a place near their source (or at their center, unless the edge stands for a chain)
 * below it. Each label lies right of the end of its edge at the node; where the edges split at the
 * node, right or left of the node, on the side of the point where the edge leaves the component.
 * The component grows to hold the labels.
 */
class P {
  private final V node;
  private final mA graph;
  /**
   * May be null; isCandidate then treats every outgoing edge as plain.
   */
  private final M edgeData;

  /**
   * Creates the placer for the given node.
   *
   * @param nodeData the data the layout keeps for the nodes; the labels placed here do not depend
   *     on it
   * @param edgeData the data the layout keeps for the edges; an edge that stands for a chain holds
   *     the dummy data of that chain ({@link y.G.K.V.B_2})
   */
  P(V node, mA graph, y.A.K nodeData, M edgeData) {
    this.node = node;
    this.graph = graph;
    this.edgeData = edgeData;
  }

  /**
   * Places the labels of the edges at the node and adds their boxes to the given borders.
   *
   * @param inPoints the border points of the incoming edges, or null
   * @param outPoints the border points of the outgoing edges, or null
   */
  void ā(H borders, S ctx, List inPoints, List outPoints) {
    // Without a provider under y.G.h.Ŕ, or for a node with no edges, nothing is placed and the
    // borders stay unchanged.
    y.A.L labelData = graph.Ă(y.G.h.Ŕ);
    if (labelData == null || node.degree() == 0) {
      return;
    }
    // The order matters: the outgoing pass starts from the borders as the incoming pass left them.
    if (node.inDegree() > 0) {
      place(borders, ctx, labelData, inPoints, true);
    }
    if (node.outDegree() > 0) {
      place(borders, ctx, labelData, outPoints, false);
    }
  }

  private void place(H borders, S ctx, y.A.L labelData, List points, boolean incoming) {
    List labels = new ArrayList();
    Map anchors = new HashMap();
    int count = incoming ? node.inDegree() : node.outDegree();
    // The split case needs ctx.Ą(node) to hold, a non-null list of points and at least two edges
    // on this side. A single edge always takes the plain anchor at its end, even when points were
    // given.
    if (ctx.Ą(node) && points != null && count > 1) {
      // the edges split at the node: each label goes beside the node, at the height of the point
      // where its edge leaves the component
      for (Iterator it = points.iterator(); it.hasNext();) {
        // Only edges that have a border point in the list are visited, so an edge of the node that
        // is missing from the list gets no label in this pass.
        H.A_2 point = (H.A_2) it.next();
        J edge = point.Ă();
        S_2[] edgeLabels = (S_2[]) labelData.Ą(edge);
        if (edgeLabels == null) {
          continue;
        }
        for (int i = 0; i < edgeLabels.length; i++) {
          S_2 label = edgeLabels[i];
          if (!isCandidate(label, edge, incoming)) {
            continue;
          }
          labels.add(label);
          O anchor = incoming ? graph.Đ(edge) : graph.Ĕ(edge);
          O search = point.Ą();
          SegmentLimits limits = ctx.ā(edge);
          double distance = incoming
              ? limits.getMinimumLastSegmentLength() : limits.getMinimumFirstSegmentLength();
          double x = search.ā();
          // Example: with graph.Ė(node) 100, graph.Ē(node) 40, distance 10 and a point at x 95
          // whose edge end lies at 120, x becomes min(90, 95) = 90. With the end at 80, x becomes
          // max(150, 95) = 150. An end at exactly 95 keeps the point's own x.
          if (anchor.ā() > search.ā()) {
            x = Math.min(graph.Ė(node) - distance, search.ā());
          } else if (anchor.ā() < search.ā()) {
            x = Math.max(graph.Ė(node) + graph.Ē(node) + distance, search.ā());
          }
          anchors.put(label, new O(x, search.Ă()));
        }
      }
    } else {
      // each label goes next to the end of its edge at the node
      for (X ec = incoming ? node.inEdges() : node.outEdges(); ec.ă(); ec.Ă()) {
        // This is the plain case: the anchor is the edge's end point at the node, read with the
        // same two calls the split case uses to decide the side.
        J edge = ec.ċ();
        S_2[] edgeLabels = (S_2[]) labelData.Ą(edge);
        if (edgeLabels == null) {
          continue;
        }
        for (int i = 0; i < edgeLabels.length; i++) {
          S_2 label = edgeLabels[i];
          if (isCandidate(label, edge, incoming)) {
            labels.add(label);
            anchors.put(label, incoming ? graph.Đ(edge) : graph.Ĕ(edge));
          }
        }
      }
    }
    // When no label qualified, arrange is skipped and the borders stay untouched.
    if (!labels.isEmpty()) {
      // Passing !incoming sends outgoing labels below the component and incoming labels above it.
      arrange(borders, labels, anchors, !incoming);
    }
  }

  /**
   * Returns whether the label is placed at this node: a visible label of an incoming edge that
   * prefers a place near the target, or of an outgoing edge that prefers a place near the source
   * or at the center, the latter only if the edge does not stand for a chain.
   */
  private boolean isCandidate(S_2 label, J edge, boolean incoming) {
    // A label whose ģ or Ħ is zero or negative is never placed; arrange uses these two values as
    // the width and height of the box.
    if (label.ģ() <= 0 || label.Ħ() <= 0) {
      return false;
    }
    if (incoming) {
      return label.getDescriptor().ğ();
    }
    boolean plain = !(edgeData != null && edgeData.Ą(edge) instanceof y.G.K.V.B_2);
    return label.getDescriptor().Ė() || plain && label.getDescriptor().ĝ();
  }

  /**
   * Stacks the labels below the component (or above it): from left to right by their anchor, each
   * label right of its anchor, and as close to the component as the labels placed before allow.
   */
  private void arrange(H borders, List labels, final Map anchors, boolean below) {
    // Every label in the list must have an entry in anchors or the comparator dereferences null;
    // place puts one for each label it adds.
    Collections.sort(labels, new Comparator() {
      public int compare(Object o1, Object o2) {
        return Double.compare(((O) anchors.get(o1)).ā(), ((O) anchors.get(o2)).ā());
      }
    });
    // The same gap of 2 separates a label from its anchor x, from the border and from each box it
    // is pushed past.
    double gap = 2.0;
    List placed = new ArrayList();
    for (Iterator it = labels.iterator(); it.hasNext();) {
      S_2 label = (S_2) it.next();
      O anchor = (O) anchors.get(label);
      double x = anchor.ā() + gap;
      double width = label.ģ();
      double height = label.Ħ();
      // Every label of a pass starts from the same border line, because the borders are not
      // widened until the whole stack is placed.
      double y = below ? borders.Ď() + gap : borders.Ĉ() - gap - height;
      // move past every label already placed that the box would overlap
      boolean moved = true;
      // y only moves away from the component, and once y is past a box that box can no longer
      // overlap the label. The loop therefore ends after at most one move per placed box, and a
      // full pass without a move stops it.
      while (moved) {
        moved = false;
        for (int i = 0; i < placed.size(); i++) {
          double[] box = (double[]) placed.get(i);
          // The comparisons are strict, so boxes that only touch do not overlap. Example: a placed
          // box {10, 50, 30, 12} and a label at x 20, y 55 with height 8 overlap; below the
          // component, y moves to 50 + 12 + 2 = 64.
          boolean overlaps = x < box[0] + box[2] && box[0] < x + width
              && y < box[1] + box[3] && box[1] < y + height;
          if (overlaps) {
            y = below ? box[1] + box[3] + gap : box[1] - gap - height;
            moved = true;
          }
        }
      }
      // The overlap pass changes only y; x stays two units right of the anchor.
      label.Ą(x, y);
      placed.add(new double[] {x, y, width, height});
    }
    // The borders grow only here, after the whole stack has been placed, so the next pass sees all
    // of these boxes at once.
    for (int i = 0; i < placed.size(); i++) {
      double[] box = (double[]) placed.get(i);
      borders.includeRectangle(box[0], box[1], box[2], box[3]);
    }
  }
}
