/*
 * Splits constrained edges into chains of dummy edges at the segment indices flagged by their
 * constraint, so that the pieces can be routed separately and then joined back into the original
 * edge. buildDummyEdges creates the pieces, records each one as a Segment inside a SplitInfo along
 * with the dummy nodes it inserted, sets end data on the pieces and adds EDGE_SHIFT to two style
 * values of flagged pieces. unmarkSegments takes that shift back off. applyRoute then joins the
 * bends of the pieces, maps labels onto the original edge and removes the dummy nodes. prepare and
 * cleanup form a separate pair that must run on the same instance: prepare detaches saved bend
 * paths into savedSegments and cleanup reattaches them.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import y.G.J_2;
import y.G.Q_2;
import y.G.S_2;

/**
 * Helper class for the edge routing style.
 * Splits edges at the segment indices given by their constraints
 * into chains of dummy edges and reassembles them afterwards.
 */
class H extends r {
  /**
   * Lower bound for the extra gap in createBoundaryLabels: with an edge-distance width of 1 and
   * style.Ď() == 1 the gap is 1 + max(2, 5) = 6, and with a width of 4 it is 4 + max(8, 5) = 12.
   */
  private static final int MIN_SPACING = 5;

  /**
   * Original saved bend paths
   * of the edges for this layout stage.
   */
  private ArrayList savedSegments;

  /**
   * Tolerance for deciding whether a point lies on a node border.
   */
  private static final double TOLERANCE = 0.51;

  /**
   * Offset added to split segment styles while they are marked.
   */
  private static final double EDGE_SHIFT = 5.0;

  /**
   * Detaches and saves the bend paths of the edges that share
   * the owner of the context edge.
   */
  protected void prepare(final KA context) {
    final y.A.J contextEdge = context.getCurrentEdge();

    final h info = ā().getState();
    Object owner = info.ċ(contextEdge);

    // Cleared on every call so that cleanup restores only what this call detached; when the
    // context edge is its own owner the field stays null and cleanup does nothing.
    savedSegments = null;
    if (owner != contextEdge) {
      savedSegments = new ArrayList();

      final y.G.mA graph = ā().getGraph();
      final y.A.O bendPathDp = (y.A.O)
              graph.Ă(_A.ᅇ);

      for (y.A.X it = graph.ą(); it.ă(); it.Ă()) {
        final y.A.J edge = it.ċ();
        // Only edges that have the same owner as the context edge and for which info.Č returns
        // false have their paths detached.
        if (info.ċ(edge) != owner || info.Č(edge)) {
          continue;
        }
        final ArrayList path = (ArrayList) bendPathDp.Ą(edge);
        if (path != null) {
          for (int i = 0; i < path.size(); i++) {
            ChannelPlanner.B_2 segment =
                    (ChannelPlanner.B_2) path.get(i);
            // Each segment is unregistered before the entry is cleared; cleanup calls register on
            // the same objects in the same order.
            segment.unregister();
          }
          bendPathDp.ā(edge, null);
          // keep the edge at the end of its path for restoring
          path.add(edge);
          savedSegments.add(path);
        }
      }
    }
  }

  /**
   * Restores the bend paths detached by this layout stage.
   */
  protected void cleanup(final KA context) {
    // A null field means prepare detached nothing.
    if (savedSegments != null) {
      final y.A.O bendPathDp = (y.A.O)
              context.getConfiguration().getGraph().Ă(_A.ᅇ);

      for (Iterator it = savedSegments.iterator(); it.hasNext();) {
        final ArrayList path = (ArrayList) it.next();

        // retrieve original edge
        final Object origEdge =
                path.remove(path.size() - 1);

        // restore bends..
        for (int i = 0; i < path.size(); i++) {
          ((ChannelPlanner.B_2) path.get(i)).register();
        }
        // After the trailing edge is removed the list holds only segments, so the same list object
        // is stored again as that edge's path.
        bendPathDp.ā(origEdge, path);
      }
    }
  }

  /**
   * Splits edges at the segment indices given by their constraints
   * into chains of dummy edges.
   * Returns the information needed to reassemble the edges later on.
   */
  static ArrayList buildDummyEdges(final y.G.mA graph,
                                            final _A options,
                                            final h info,
                                            final y.A.M edgeLabelMap) {
    // Holds one SplitInfo for each edge that is actually split; edges that are skipped or fully
    // flagged add nothing.
    ArrayList dummyEdges = new ArrayList();
    for (y.A.X it = new y.A.A_2(graph.ą()).ƕ();
         it.ă(); it.Ă()) {
      final y.A.J edge = it.ċ();
      // Only edges for which info.Č returns true are candidates for splitting.
      if (!info.Č(edge)) {
        continue;
      }
      final VA pc = options.Ħ(edge);
      final ArrayList bends = pc != null ? pc.getFlagged() : null;
      if (bends == null || bends.isEmpty()) {
        // skip edges w/o split indices
        continue;
      }
      final y.I.R path = graph.ĕ(edge);
      // One flag per path segment; path.Ĉ() serves as the segment count, as the range check below
      // shows.
      boolean[] areSplits = new boolean[path.Ĉ()];
      // fill up split array, true marks a segment given by the constraints
      boolean done = true;
      // Out-of-range indices are ignored, so done stays true only when no index is valid; for a
      // 3-segment path flagged {1, 7, -2} the flags become [false, true, false] and done is false.
      for (Iterator bit = bends.iterator(); bit.hasNext();) {
        final int splitSegment = ((Integer) bit.next()).intValue();
        if (splitSegment < 0 || splitSegment >= path.Ĉ()) {
          continue;
        }
        areSplits[splitSegment] = true;
        done = false;
      }
      if (done) {
        // no valid segment index
        continue;
      }
      // When every segment is flagged the edge is not split, and only the end whose pc.ă value is
      // non-null gets its port data refreshed on the edge itself; for example, a 3-segment path
      // flagged {0, 1, 2}.
      if (allTrue(areSplits)) {
        // all segments marked, the original edge is kept
        if (pc.ă(0) != null) {
          transferEdgeStyle(graph, info, edge, edge,
                  info.Ċ(edge), true);
        }
        if (pc.ă(areSplits.length - 1) != null) {
          transferEdgeStyle(graph, info, edge, edge,
                  info.Ċ(edge), false);
        }
        // skip to next edge
        continue;
      }

      // Its segments list grows in path order, and its path list collects the dummy nodes in the
      // order they are inserted.
      final SplitInfo dummyEdge = new SplitInfo(edge);
      dummyEdges.add(dummyEdge);
      // prev is the start node of the next piece and segmentStartIndex is the first segment of the
      // run still open.
      y.A.V prev = edge.source();
      int segmentStartIndex = 0;
      int segmentIndex = 0;

      // A piece is cut wherever the flag changes between neighbouring segments; flags [F, T, T, F]
      // give the pieces [0..0], [1..2] and [3..3]. Segment 0 only opens the first run, so a path
      // needs at least two segments to reach a cut, which the allTrue and done checks guarantee
      // here.
      for (y.I.G bit = path.Ą(); bit.ă();
           bit.Ă(), segmentIndex++) {
        final y.I.I pathSegment = bit.Ę();
        if (segmentIndex != 0) {
          if (areSplits[segmentIndex] != areSplits[segmentIndex - 1]) {
            // split the edge at the start of the current segment
            final y.A.V newNode = info.ā(pathSegment.getSource());
            dummyEdge.path.add(newNode);
            final y.A.J newEdge = info.ā(prev, newNode);
            // Segment ranges are inclusive, so this piece covers the segments from
            // segmentStartIndex through segmentIndex - 1.
            dummyEdge.segments.add(new Segment(newEdge, segmentStartIndex, segmentIndex - 1));
            info.ā(newEdge, edge);
            final BA newEdgeStyle = info.Ċ(edge).Đ();
            // Only a piece starting at the original source inherits the source point path.Č() and
            // the source-end port data; pieces starting at a dummy node get ā(0) on their style
            // instead.
            if (edge.source() != newEdge.source()) {
              newEdgeStyle.ā((double) 0);
            } else {
              graph.Ă(newEdge, path.Č());
              transferEdgeStyle(graph, info, edge, newEdge, newEdgeStyle, true);
            }
            newEdgeStyle.ć(0.0);
            newEdgeStyle.ā((List) null);
            info.Ă(newEdge, newEdgeStyle);
            // The boolean stored for the closed piece equals the flag of its own run, which is the
            // opposite of the current segment's flag. Only unflagged runs get explicit bends
            // copied from the path.
            if (areSplits[segmentIndex]) {
              info.ā(newEdge, false);
              // The end index is exclusive, so bends of segments segmentStartIndex through
              // segmentIndex - 1 are copied.
              addBends(graph, newEdge, path, segmentStartIndex, segmentIndex);
            } else {
              info.ā(newEdge, true);
            }

            // The next run begins at the current segment, whose start point is now the new dummy
            // node.
            segmentStartIndex = segmentIndex;
            prev = newNode;
          }
          // Checked after the cut test, so a flag change at the last index first emits the
          // preceding piece and then a one-segment final piece.
          if (segmentIndex == path.Ĉ() - 1) {
            // last segment connects to the original target
            final y.A.J newEdge = info.ā(prev, edge.target());
            info.ā(newEdge, edge);
            graph.Ą(newEdge, path.ĉ());
            if (areSplits[segmentIndex]) {
              info.ā(newEdge, true);
            } else {
              info.ā(newEdge, false);
              // Here the end index is segmentIndex + 1, so the bends of the last segment are
              // included.
              addBends(graph, newEdge, path, segmentStartIndex, segmentIndex + 1);
            }

            final BA newEdgeStyle = info.Ċ(edge).Đ();
            if (edge.source() != newEdge.source()) {
              newEdgeStyle.ā((double) 0);
            } else {
              graph.Ă(newEdge, path.Č());
              transferEdgeStyle(graph, info, edge, newEdge, newEdgeStyle, true);
            }
            transferEdgeStyle(graph, info, edge, newEdge, newEdgeStyle, false);
            newEdgeStyle.ā((List) null);
            info.Ă(newEdge, newEdgeStyle);

            // save last segment
            dummyEdge.segments.add(new Segment(newEdge, segmentStartIndex, segmentIndex));
          }
        }
      }
    }
    // With nothing split, the label data provider is left untouched.
    if (dummyEdges.isEmpty()) {
      return dummyEdges;
    }
    // Labels are redistributed only when options.Ղ() is set or edge labels are considered.
    boolean routeEnds = options.Ղ() || options.isEdgeLabelsConsidered();
    y.G.Y labeler = null;
    // look up the edge label map first, then the original labels
    final y.A.L originalEdgeLabelDp =
            graph.Ă(y.G.h.Ŕ);
    if (options.ᅔ) {
      graph.ā(y.G.h.Ŕ, new y.E.D_2() {
        public Object Ą(Object o) {
          // edgeLabelMap is read at each lookup, so labels appended later by addLabel are visible
          // through the wrapper.
          Object result = edgeLabelMap.Ą(o);
          if (result != null) {
            return result;
          }
          if (originalEdgeLabelDp != null) {
            return originalEdgeLabelDp.Ą(o);
          }
          return null;
        }
      });
    }

    for (Iterator it = dummyEdges.iterator(); it.hasNext();) {
      final SplitInfo splitInfo = (SplitInfo) it.next();
      if (routeEnds) {
        final VA pc = options.Ħ(splitInfo.edge);
        if (options.ᅔ) {
          if (originalEdgeLabelDp != null &&
                  originalEdgeLabelDp.Ą(splitInfo.edge) != null) {
            // place labels
            S_2[] labels =
                    (S_2[]) originalEdgeLabelDp.Ą(splitInfo.edge);
            if (labels.length > 0) {
              // A single labeler is created lazily and shared by every split edge that has labels.
              if (labeler == null) {
                labeler = y.G.ZA.Ă(graph);
              }
              placeLabels(graph, info, labeler, edgeLabelMap, splitInfo,
                      labels, pc);
            }
          }
        } else if (options.isEdgeLabelsConsidered()) {
          // Without options.ᅔ the original labels are read from the graph and moved by
          // reassignLabels.
          final J_2[] l = graph.Ĉ((Object) splitInfo.edge);
          if (l != null && l.length > 0) {
            if (labeler == null) {
              labeler = y.G.ZA.Ă(graph);
            }
            reassignLabels(graph, pc, labeler, splitInfo, l);
          }
        }
      }
      // Both label branches above read the original edge's labels and geometry, so they run before
      // graph.ĉ is called on the edge.
      graph.ĉ(splitInfo.edge);
      int index = 0;
      Segment prevSegment = null;
      for (; index < splitInfo.segments.size(); ++index) {
        final Segment segment = (Segment) splitInfo.segments.get(index);
        final y.A.J edge = segment.edge;
        // decorate start node
        final VA pc = options.Ħ(splitInfo.edge);
        // End data is set only at joints where the flag changes, because a flagged piece needs
        // boundary positions at whichever end meets an unflagged piece.
        if (prevSegment != null) {
          // Unflagged to flagged: the flagged piece gets source-end positions derived from the
          // last bend segment of the previous piece, taken from the port at the piece's start
          // index, or from boundary positions if no port is set.
          if (!info.Č(prevSegment.edge) &&
                  info.Č(edge)) {

            final y.I.R path = graph.ĕ(prevSegment.edge);
            final y.I.I bend = path.ā(path.Ĉ() - 1);

            final y.G.YA pl = pc.ă(segment.startIndex);
            final ArrayList preds;
            if (pl != null) {
              preds = createLabelPositions(pl, bend, false,
                      info.Ċ(edge).ą().getPortViolationPenalty());
            } else {
              preds = createBoundaryLabels(bend, false, info.Ċ(edge));
            }
            info.ā(edge, preds, true);
          }

          // Flagged to unflagged: the flagged previous piece gets target-end positions derived
          // from the first segment of this piece, using pl.Ć() and up = true.
          if (info.Č(prevSegment.edge) &&
                  !info.Č(edge)) {
            // decorate end node
            final y.I.I bend = graph.ĕ(edge).ā(0);
            final y.G.YA pl = pc.ă(prevSegment.endIndex);
            final ArrayList succs;
            if (pl != null) {
              BA e2 = info.Ċ(edge);
              S labels = e2.ą();
              succs = createLabelPositions(pl.Ć(), bend, true,
                      labels.getPortViolationPenalty());
            } else {
              succs = createBoundaryLabels(bend, true, info.Ċ(prevSegment.edge));
            }
            info.ā(prevSegment.edge, succs, false);
          }
        }
        if (info.Č(edge)) {
          // "mark" the split
          final BA style = info.Ċ(edge);
          // Values marked here are lowered again by unmarkSegments under the same conditions, so
          // 10 becomes 15 and then 10 again, provided the two calls are paired once each.
          if (style.Ď() == 1) {
            style.ā(style.Ċ() + EDGE_SHIFT);
            style.ć(style.ă() + EDGE_SHIFT);
          }
        }
        prevSegment = segment;
      }
    }
    // The returned list is the input expected by unmarkSegments and applyRoute.
    return dummyEdges;
  }

  /**
   * If oldEdge carries neither kind of end data, a fallback is computed from the port position;
   * otherwise both kinds are copied when the edges differ. When oldEdge is newEdge and data exists
   * nothing changes, so the fully flagged case only ever fills in the fallback.
   */
  private static void transferEdgeStyle(final y.G.mA graph,
                                 final h info,
                                 final y.A.J oldEdge,
                                 final y.A.J newEdge,
                                 final BA style,
                                 final boolean atSource) {
    final Collection pa = info.ă(oldEdge, atSource);
    if (pa == null &&
            info.Ą(oldEdge, atSource) == null) {
      final ArrayList preds = createPortLabels(graph, oldEdge, style, atSource);
      if (preds != null) {
        info.ā(newEdge, preds, atSource);
      }
      return;
    }
    if (newEdge != oldEdge) {
      // inherit the properties of the old edge at this end
      info.ā(newEdge, pa, atSource);
      info.ā(newEdge, info.Ą(oldEdge, atSource), atSource);
    }
  }

  /**
   * Returns null when the port point is not on the node border, which leaves the edge without data
   * at that end. Otherwise the list holds an entry fixed at the point's side when the penalty is
   * positive, followed by an entry built from 255 and the penalty.
   */
  private static ArrayList createPortLabels(y.G.mA graph, y.A.J edge, BA style, boolean atSource) {
    final y.I.O pc;
    final y.G.GA node;
    if (atSource) {
      pc = graph.ď(edge);
      node = graph.ć((Object) edge.source());
    } else {
      pc = graph.Ė(edge);
      node = graph.ć((Object) edge.target());
    }

    final int side = sideOf(node, pc);
    if (side != -1) {
      final ArrayList buffer = new ArrayList(2);
      if (style.ą().getPortViolationPenalty() > 0) {
        buffer.add(Q_2.ā(pc.ā(), pc.Ă(), side, 0d));
      }
      buffer.add(Q_2.ā(255, style.ą().getPortViolationPenalty()));
      return buffer;
    }
    return null;
  }

  /**
   * The point is relative to the node centre. The value is 1 on the ymin edge, 4 on xmax, 2 on
   * ymax and 8 on xmin, and exact matches are tested in that order, so corner (xmax, ymin) yields
   * 1.
   */
  private static int sideOf(final y.G.GA node, final y.I.O point) {
    final double xmin = -node.getWidth() * 0.5;
    final double xmax = node.getWidth() * 0.5;
    final double ymin = -node.getHeight() * 0.5;
    final double ymax = node.getHeight() * 0.5;

    // For a 40 by 20 node, a point with |x| above 20.51 or |y| above 10.51 is rejected at once.
    if (Math.abs(point.ā()) > 0.5 * node.getWidth() + TOLERANCE ||
            Math.abs(point.Ă()) > 0.5 * node.getHeight() + TOLERANCE) {
      // point is not on the node boundary
      return -1;
    }
    if (point.Ă() == ymin) {
      return 1;
    }
    if (point.ā() == xmax) {
      return 4;
    }
    if (point.Ă() == ymax) {
      return 2;
    }
    if (point.ā() == xmin) {
      return 8;
    }
    // 4 candidates for side, choose nearest
    int side = 1;
    double distance, min = Math.abs(ymin - point.Ă());
    distance = Math.abs(xmax - point.ā());
    if (distance < min) {
      min = distance;
      side = 4;
    }
    distance = Math.abs(ymax - point.Ă());
    if (distance < min) {
      min = distance;
      side = 2;
    }
    distance = Math.abs(xmin - point.ā());
    if (distance < min) {
      min = distance;
      side = 8;
    }
    if (min < TOLERANCE) {
      return side;
    }
    return -1;
  }

  /**
   * Both branches add exactly three entries: the side facing the port without a space value, then
   * two further sides carrying labelSpace. In the second branch any port other than YA.Ą is
   * handled as the right-hand case.
   */
  private static ArrayList createLabelPositions(y.G.YA port,
                                                y.I.I bend,
                                                boolean up,
                                                double labelSpace) {
    final ArrayList buffer = new ArrayList(3);
    if (y.G.YA.ā.equals(port) ||
            y.G.YA.ă.equals(port)) {
      // prepare for expanding downwards/upwards
      final boolean isLeft = y.G.YA.ā.equals(port);
      buffer.add(Q_2.ā(0.0d, 0.0d, isLeft ? 1 : 2));
      if (bend.ƺ()) {
        // The order of the two side entries depends on whether the sign of bend.ƶ() matches the
        // direction given by up.
        if ((bend.ƶ() > 0) == up) {
          buffer.add(Q_2.ā(0.0d, 0.0d, 8, labelSpace));
        } else {
          buffer.add(Q_2.ā(0.0d, 0.0d, 4, labelSpace));
        }
        buffer.add(Q_2.ā(0.0d, 0.0d, isLeft ? 2 : 1, labelSpace));
      } else {
        buffer.add(Q_2.ā(0.0d, 0.0d, 8, labelSpace));
        buffer.add(Q_2.ā(0.0d, 0.0d, 4, labelSpace));
      }
    } else {
      // prepare for expanding to the left/right
      final boolean isLeft = y.G.YA.Ą.equals(port);
      buffer.add(Q_2.ā(0.0d, 0.0d, isLeft ? 4 : 8));
      if (bend.Ƶ()) {
        if ((bend.Ƹ() > 0.0) == up) {
          buffer.add(Q_2.ā(0.0d, 0.0d, 1, labelSpace));
        } else {
          buffer.add(Q_2.ā(0.0d, 0.0d, 2, labelSpace));
        }
        buffer.add(Q_2.ā(0.0d, 0.0d, isLeft ? 8 : 4, labelSpace));
      } else {
        buffer.add(Q_2.ā(0.0d, 0.0d, 2, labelSpace));
        buffer.add(Q_2.ā(0.0d, 0.0d, 1, labelSpace));
      }
    }
    return buffer;
  }

  /**
   * Labels are matched to the original edge's labels by index j, so graph.Ĉ(edge) must have at
   * least as many entries as mdLabels. segmentFor throws IllegalStateException if pc.Ą(j) lies
   * outside every piece.
   */
  private static void placeLabels(y.G.mA graph,
                           final h info,
                           y.G.Y labeler,
                           y.A.M edgeLabelMap,
                           SplitInfo splitInfo,
                           S_2[] mdLabels,
                           VA pc) {
    y.A.J edge = splitInfo.edge;

    for (int j = 0; j < mdLabels.length; j++) {
      S_2 mdLabel = mdLabels[j];
      Segment newSegment = splitInfo.segmentFor(pc.Ą(j));

      // A label whose pc.ā(j) holds and whose piece is flagged is queued in edgeLabelMap; every
      // other label is recreated on its piece at the original label's current layout.
      if (pc.ā(j) && info.Č(newSegment.edge)) {
        addLabel(newSegment.edge, mdLabel, edgeLabelMap);
      } else {
        final J_2 origLabel = graph.Ĉ((Object) edge)[j];
        final y.I.N layout = origLabel.getLabelModel().ā(
                origLabel.getOrientedBox().ǎ(),
                graph.Ċ(edge),
                graph.ć((Object) edge.source()),
                graph.ć((Object) edge.target()),
                origLabel.getModelParameter());
        final J_2 l = labeler.ā(newSegment.edge, new y.I.N(layout),
                origLabel.getLabelModel(),
                origLabel.getPreferredPlacementDescriptor());
        labeler.ā(newSegment.edge, l);
        // The label's box is moved to the same layout, so its position matches the new label on
        // the piece.
        mdLabel.getBox().ă(layout);
      }
    }
  }

  /**
   * Appends by copying into a new array one longer, so [a, b] becomes [a, b, c] and the map entry
   * is replaced instead of mutated.
   */
  private static void addLabel(y.A.J edge, S_2 label, y.A.M edgeLabelMap) {
    S_2[] labels;
    if (edgeLabelMap.Ą(edge) == null) {
      labels = new S_2[1];
      labels[0] = label;
      edgeLabelMap.ā(edge, labels);
    } else {
      S_2[] old = (S_2[]) edgeLabelMap.Ą(edge);
      labels = new S_2[old.length + 1];
      System.arraycopy(old, 0, labels, 0, old.length);
      labels[labels.length - 1] = label;
      edgeLabelMap.ā(edge, labels);
    }
  }

  private static void reassignLabels(y.G.mA graph,
                              y.G.C.b pc,
                              y.G.Y labeler,
                              SplitInfo dummyEdge,
                              J_2[] l) {
    // The flagged segment indices decide which labels stay: a label whose segment index pc.Ą(j) is
    // flagged is left alone.
    HashSet keptLabels = new HashSet(pc.getFlagged());
    // reassign preferred label placement
    for (int j = 0; j < l.length; j++) {
      J_2 label = l[j];
      Integer labelIndex = new Integer(pc.Ą(j));
      if (!keptLabels.contains(labelIndex)) {
        // find new segment
        Segment newSegment = dummyEdge.segmentFor(pc.Ą(j));
        y.A.J oldEdge = graph.ā(label);
        final y.I.N layout = label.getLabelModel().ā(
                label.getOrientedBox().ǎ(),
                graph.Ċ(oldEdge),
                graph.ć((Object) oldEdge.source()),
                graph.ć((Object) oldEdge.target()),
                label.getModelParameter());
        final J_2 l1 = labeler.ā(newSegment.edge, layout,
                label.getLabelModel(),
                label.getPreferredPlacementDescriptor());
        labeler.ā(newSegment.edge, l1);
        // The original label is recorded on the piece in the same order as its replacement is
        // created, which is the index pairing that applyRoute relies on.
        newSegment.addLabel(label);
      }
    }
  }

  /**
   * Collects the start point of each segment from startIndex up to endIndex - 1, plus the end
   * point of the last one; for example, startIndex 1 and endIndex 3 yield three points, and equal
   * indices yield an empty list.
   */
  private static void addBends(final y.G.mA graph,
                               final y.A.J edge,
                               final y.I.R path,
                               final int startIndex,
                               final int endIndex) {
    final y.A.b bends = new y.A.b();
    for (int i = startIndex; i < endIndex; ++i) {
      y.I.I b = path.ā(i);
      bends.add(b.getSource());
      if (i == endIndex - 1) {
        bends.add(b.getTarget());
      }
    }
    graph.Ă(edge, bends);
  }

  private static ArrayList createBoundaryLabels(y.I.I bend, boolean generate,
          BA style) {
    // For a width of 3 the gap is 3 + max(6, 5) = 9 when style.Ď() == 1, and 3 otherwise.
    final double width = style.ą().getMinimumEdgeToEdgeDistancePenalty();
    // give space for split edges
    double dist = width
            + (style.Ď() == 1
               ? Math.max(2 * width, MIN_SPACING)
               : 0);
    final ArrayList positions = new ArrayList(3);
    // In the first two branches the first entry faces the bend and the two others, carrying dist,
    // are the sides across it; if neither test holds, a single entry with 255 is returned.
    if (_A.ĉ(bend)) {

      if ((bend.ƶ() > 0) == generate) {
        positions.add(Q_2.ā(0.0d, 0.0d, 8));
      } else {
        positions.add(Q_2.ā(0.0d, 0.0d, 4));
      }
      positions.add(Q_2.ā(0.0d, 0.0d, 1, dist));
      positions.add(Q_2.ā(0.0d, 0.0d, 2, dist));
      return positions;
    }

    if (_A.Ĉ(bend)) {
      if ((bend.Ƹ() > 0) == generate) {
        positions.add(Q_2.ā(0.0d, 0.0d, 1));
      } else {
        positions.add(Q_2.ā(0.0d, 0.0d, 2));
      }
      positions.add(Q_2.ā(0.0d, 0.0d, 4, dist));
      positions.add(Q_2.ā(0.0d, 0.0d, 8, dist));
      return positions;
    }

    positions.add(Q_2.ā(0.0d, 0.0d, 255));
    return positions;
  }

  /**
   * Reverses the EDGE_SHIFT applied by buildDummyEdges under the same test on info.Č and
   * style.Ď(); if either changed in between, the values are not restored. A null or empty list
   * does nothing.
   */
  static void unmarkSegments(h info, ArrayList edges) {
    if (edges == null || edges.isEmpty()) {
      return;
    }
    for (Iterator it = edges.iterator(); it.hasNext();) {
      final SplitInfo splitInfo = (SplitInfo) it.next();
      for (int index = 0; index < splitInfo.segments.size(); ++index) {
        final Segment segment = (Segment) splitInfo.segments.get(index);
        final y.A.J edge = segment.edge;
        if (info.Č(edge)) {
          // "unmark" the split
          final BA style = info.Ċ(edge);
          if (style.Ď() == 1) {
            style.ā(style.Ċ() - EDGE_SHIFT);
            style.ć(style.ă() - EDGE_SHIFT);
          }
        }
      }
    }
  }

  /**
   * Reassembles the segments into the original edges, transfers the
   * label positions and removes the dummy nodes.
   */
  static void applyRoute(y.G.mA graph,
                         h info,
                         ArrayList edges) {
    // A null or empty list, as returned when nothing was split, does nothing.
    if (edges == null || edges.isEmpty()) {
      return;
    }
    for (Iterator it = edges.iterator(); it.hasNext();) {
      final SplitInfo splitInfo = (SplitInfo) it.next();
      final y.A.J dummyEdge = splitInfo.edge;
      // The original edge is handed back to graph.ā before the joined bends are set on it.
      graph.ā(dummyEdge);
      int index = 0;
      final y.A.b bends = new y.A.b();
      for (; index < splitInfo.segments.size(); ++index) {
        final Segment segment = (Segment) splitInfo.segments.get(index);
        final y.A.J edge = segment.edge;
        final y.A.b pBends = graph.č(edge);
        if (info.Č(edge)) {
          // Only flagged pieces are cleaned of interior collinear points.
          removeCollinear(pBends);
        }
        if (!bends.isEmpty()) {
          bends.Ɗ();
          if (collinear((y.I.O) bends.ƍ(),
                  (y.I.O) pBends.Ƌ(),
                  (y.I.O) pBends.getFirst().getNext().getInfo())) {
            // remove redundant bend at the joint
            pBends.Ƈ();
          }
        }
        // Pieces are appended in segment order, which is path order.
        bends.addAll(pBends);
      }
      graph.Ă(dummyEdge, bends);
      // Runs after the original edge has its joined bends, because label parameters are computed
      // against that edge's geometry.
      for (index = 0; index < splitInfo.segments.size(); ++index) {
        final Segment segment = (Segment) splitInfo.segments.get(index);
        final y.A.J edge = segment.edge;
        // Only pieces filled by reassignLabels have labels to map back.
        if (segment.labels != null) {

          final J_2[] l = graph.Ĉ((Object) edge);
          for (int j = 0; j < l.length; ++j) {
            final J_2 origLabel = l[j];
            // The piece label's layout is computed from the piece's geometry and converted into a
            // model parameter relative to the original edge, so the label stays where it was
            // routed.
            final y.I.N layout = origLabel.getLabelModel().ā(
                    origLabel.getOrientedBox().ǎ(),
                    graph.Ċ(edge),
                    graph.ć((Object) edge.source()),
                    graph.ć((Object) edge.target()),
                    origLabel.getModelParameter());
            final J_2 label = (J_2) segment.labels.get(j);
            label.setModelParameter(label.getLabelModel().ā(
                    layout,
                    graph.Ċ(dummyEdge),
                    graph.ć((Object) dummyEdge.source()),
                    graph.ć((Object) dummyEdge.target())));
            // adjust label position to model parameter...
            label.getOrientedBox().ă(layout);
          }
        }
      }

      // remove the dummy nodes created for the split
      for (y.A.F dit = splitInfo.path.Ƙ(); dit.ă(); dit.Ă()) {
        // Dummy nodes are removed last, after the geometry and labels of every piece have been
        // read.
        graph.ă(dit.ĉ());
      }
    }
  }

  /**
   * Slides a window of three points along the list; after a removal the first point stays put, so
   * a collinear run collapses to its endpoints. For (0,0), (1,0), (2,0), (2,1), the point (1,0) is
   * removed, and lists with fewer than three points are unchanged.
   */
  static void removeCollinear(final y.A.b bends) {
    if (bends.size() < 3) {
      return;
    }
    y.A.P it = bends.getFirst();
    y.A.P upcoming = it.getNext();
    y.A.P toCheck = upcoming.getNext();
    while (toCheck != null) {
      y.A.P next = toCheck.getNext();
      if (collinear((y.I.O) it.getInfo(),
              (y.I.O) upcoming.getInfo(),
              (y.I.O) toCheck.getInfo())) {
        // remove from list
        bends.ā(upcoming);
      } else {
        // advance list
        it = upcoming;
      }
      // advance upcoming and toCheck
      upcoming = toCheck;
      toCheck = next;
    }
  }

  /**
   * Rounds to six decimals: 1.0000004 becomes rint(1000000.4) / 10^6 = 1.0.
   */
  private static final double PRECISION_SCALE = Math.pow(10, 6);
  private static double round(final double value) {
    return Math.rint(value*PRECISION_SCALE)/PRECISION_SCALE;
  }

  /**
   * True if y.I.Q.Ă returns 0 for the raw coordinates or, failing that, for the coordinates
   * rounded by round.
   */
  private static boolean collinear(final y.I.O a,
                                   final y.I.O b,
                                   final y.I.O c) {
    // also compare rounded coordinates to tolerate floating point errors
    return y.I.Q.Ă(a.ā, a.Ą,
            b.ā, b.Ą,
            c.ā, c.Ą) == 0 ||
            y.I.Q.Ă(round(a.ā), round(a.Ą),
                    round(b.ā), round(b.Ą),
                    round(c.ā), round(c.Ą)) == 0;
  }

  /**
   * Holds one piece with its inclusive range of original segment indices, plus the original labels
   * that reassignLabels hands over; the label list is created only when the first label is added.
   */
  private static class Segment {
    y.A.J edge;
    int startIndex;
    int endIndex;
    ArrayList labels;
    Segment(final y.A.J val, final int si, final int ei) {
      this.edge = val;
      this.startIndex = si;
      this.endIndex = ei;
    }
    void addLabel(final J_2 l) {
      if (labels == null) {
        labels = new ArrayList(3);
      }
      labels.add(l);
    }
  }

  /**
   * An empty array yields true.
   */
  private static boolean allTrue(boolean[] data) {
    for (int i = 0; i < data.length; i++) {
      if (!data[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Pairs an original edge with its pieces, whose ranges are contiguous and in path order, and
   * with the dummy nodes that applyRoute removes.
   */
  static class SplitInfo {
    y.A.J edge;
    ArrayList segments;
    y.A.W path;

    SplitInfo(final y.A.J val) {
      this.segments = new ArrayList(4);
      this.path = new y.A.W();
      this.edge = val;
    }

    /**
     * A linear scan returning the first piece whose inclusive range holds the index; a negative
     * index or one past the last segment throws IllegalStateException.
     */
    Segment segmentFor(int pathIndex) {
      for (int i = 0; i < segments.size(); i++) {
        Segment segment = (Segment) segments.get(i);
        if (pathIndex >= segment.startIndex &&
                pathIndex <= segment.endIndex) {
          return segment;
        }
      }
      throw new IllegalStateException("No dummy edge found for " +
              "segment index " + pathIndex);
    }
  }
}
