/*
 * Splits routed edge paths among the nested cells of a spatial partition, so that each cell's
 * channel planner receives the stretches of edge that pass through it. Setup builds a pending list
 * of groups of consecutive path segments for each edge the routing state does not filter out. The
 * first cell handed to ā(e) takes that list. When a cell is subdivided, its groups are cut where
 * segment targets move between child cells and are filed under those children. Ă(e) turns a cell's
 * groups into pA entries for its ChannelPlanner, and Č() discards all state.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class EdgeSegmentCollector extends Y {

  /**
   * Groups collected by setup and held until a cell claims them; null when none are waiting.
   */
  private List pending;
  /**
   * Maps each partition cell to the PortGroup stretches currently assigned to it.
   */
  private HashMap segmentsByEdge;
  private static final double EPSILON = 1e-6;

  /**
   * Where a stretch meets a cell border: the side constant and the line i built along that border.
   * Both are null when the endpoint is inside the cell.
   */
  private static class Attachment {
    private final i line;
    private final y.G.YA side;

    private Attachment(final y.G.YA side, final i line) {
      super();
      this.side = side;
      this.line = line;
    }

  }

  /**
   * Run of consecutive segments of one edge. offset is the index of the first of them in the
   * edge's full segment sequence, so sub-runs keep their position.
   */
  private static class PortGroup {
    private final y.A.J edge;
    private final int offset;
    private final y.I.I[] ports;

    private PortGroup(final y.A.J edge, final y.I.I[] ports, final int offset) {
      this.edge = edge;
      this.ports = ports;
      this.offset = offset;
    }

  }

  @Override
  public void Č() {
    super.Č();
    segmentsByEdge = null;
    pending = null;
  }

  @Override
  public void ā(final e node, final List panels) {
    final List segments = (List) segmentsByEdge.get(node);
    if (segments != null) {
      for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
        final PortGroup portGroup = (PortGroup) iterator.next();
        final y.A.J edge = portGroup.edge;
        e lastNode = null;
        int lastIdx = 0;
        for (int i = 0; i < portGroup.ports.length; i++) {
          final y.I.I port = portGroup.ports[i];

          // split the group where the port's end leaves the current node's bounds
          if ((lastNode != null) && !lastNode.getBounds().ą(port.getTarget())) {
            final PortGroup subSegment = subSegment(edge, portGroup, lastIdx, i - lastIdx + 1);
            addSegment(lastNode, subSegment);
          }

          // A child is looked up for the first segment and after each split; matchEdge also files
          // one-segment groups on children the segment only crosses.
          if ((lastNode == null) || !lastNode.getBounds().ą(port.getTarget())) {
            lastIdx = i;
            lastNode = matchEdge(panels, port, lastNode, portGroup.offset + i, edge);
            // No child holds the target, so the rest of the group is dropped and nothing is added
            // after the loop.
            if (lastNode == null) {
              break;
            }
          }
        }
        if (lastNode != null) {
          addSegment(lastNode, subSegment(edge, portGroup, lastIdx, portGroup.ports.length - lastIdx));
        }
      }

      segmentsByEdge.remove(node);
    }
  }

  /**
   * Copies count segments starting at from; adding from to the offset keeps each segment's index
   * within the edge.
   */
  private PortGroup subSegment(final y.A.J edge, final PortGroup portGroup, final int from, final int count) {
    final y.I.I[] ports = new y.I.I[count];
    System.arraycopy(portGroup.ports, from, ports, 0, count);
    return new PortGroup(edge, ports, portGroup.offset + from);
  }

  /**
   * Returns the panel holding the segment's target, or null. Panels where the segment's start or
   * end lies on the border are skipped. Any other crossed panel except lastNode gets a one-segment
   * group at this offset.
   */
  private e matchEdge(final List panels, final y.I.I port,
      final e lastNode, final int offset,
      final y.A.J edge) {
    e node = null;

    for (final Iterator it = filterEdges(panels, port).iterator(); it.hasNext();) {
      final e tmpNode = (e) it.next();

      if (isOnBorder(tmpNode, port, true) || isOnBorder(tmpNode, port, false)) {
        continue;
      }

      // If several panels contain the target, the last one in list order is returned.
      if (tmpNode.getBounds().ą(port.getTarget())) {
        node = tmpNode;
      } else if (tmpNode != lastNode) {
        addSegment(
            tmpNode,
            new PortGroup(
                edge,
                new y.I.I[]{port},
                offset));
      }
    }
    return node;
  }

  private void addSegment(final e node, final PortGroup portGroup) {
    List segments = (List) segmentsByEdge.get(node);
    if (segments == null) {
      segments = new ArrayList();
      segmentsByEdge.put(node, segments);
    }
    segments.add(portGroup);
  }

  private static List filterEdges(final List panels, final y.I.I port) {
    final ArrayList result = new ArrayList();
    for (final Iterator it = panels.iterator(); it.hasNext();) {
      final e node = (e) it.next();
      if (port.ą(node.getBounds())) {
        result.add(node);
      }
    }
    return result;
  }

  /**
   * Tests whether the chosen endpoint lies within EPSILON of one node coordinate. Which coordinate
   * is used (Ą or ć under ƺ, Ć or Ĉ under Ƶ) depends on the direction the segment runs and on
   * whether the source or the target is checked.
   */
  private static boolean isOnBorder(final e node, final y.I.I port, final boolean source) {
    final y.I.O start = port.getSource();
    final y.I.O end = port.getTarget();
    final y.I.O p = source ? start : end;

    if (port.ƺ()) {
      if ((((start.ā() > end.ā()) && source) || ((start.ā() < end.ā()) && !source))) {
        if (Math.abs(p.ā() - node.Ą()) < EPSILON) {
          return true;
        }
      } else if (Math.abs(p.ā() - node.ć()) < EPSILON) {
        return true;
      }
    } else if (port.Ƶ()) {
      if ((((start.Ă() > end.Ă()) && source) || ((start.Ă() < end.Ă()) && !source))) {
        if (Math.abs(p.Ă() - node.Ć()) < EPSILON) {
          return true;
        }
      } else if (Math.abs(p.Ă() - node.Ĉ()) < EPSILON) {
        return true;
      }
    }

    return false;
  }

  /**
   * Builds one pA per group from the attachments of its first segment's source and last segment's
   * target, and passes it with the edge and its graph to the cell's planner. getChannel() must
   * return a planner here.
   */
  public void Ă(final e node) {
    final List segments = (List) segmentsByEdge.get(node);
    if ((segments != null) && (segments.size() > 0)) {
      final ChannelPlanner point = node.getChannel();
      for (final Iterator iterator = segments.iterator(); iterator.hasNext();) {
        final PortGroup segment = (PortGroup) iterator.next();
        final y.I.M nodeBounds = node.getBounds();
        final y.I.I first = segment.ports[0];
        final y.I.I last = segment.ports[segment.ports.length - 1];
        final Attachment attachment1 = classify(nodeBounds, first, true);
        final Attachment attachment2 = classify(nodeBounds, last, false);

        point.ā(
            new pA(
                segment.edge, node, attachment1.line, attachment2.line, attachment1.side,
                attachment2.side, segment.offset),
            segment.edge,
            segment.edge.getGraph());
      }
    }
  }

  /**
   * Unregisters every entry still waiting in the cell's channel planner; does nothing when there
   * are none.
   */
  public void ă(final e node) {
    if (node.getChannel().getPending() != null) {
      final y.E.M points = node.getChannel().getPending();
      for (int i = 0; i < points.ă(); i++) {
        final ChannelPlanner.B_2 p = (ChannelPlanner.B_2) points.Ă(i);
        p.unregister();
      }
    }
  }

  /**
   * Compares the endpoint with the bounds, with an EPSILON tolerance inside the border. A source
   * on the left edge gets YA.Ą and a target there gets YA.Ă; the right edge swaps them, and the
   * top and bottom pair likewise.
   */
  private Attachment classify(final y.I.M nodeBounds, final y.I.I port, final boolean source) {
    final double xMin = nodeBounds.ǁ();
    final double xMax = xMin + nodeBounds.ƿ();
    final double yMin = nodeBounds.ǂ();
    final double yMax = yMin + nodeBounds.ǀ();
    final y.I.O p = source ? port.getSource() : port.getTarget();
    final double xPos = p.ā();
    final double yPos = p.Ă();
    // When _A.ĉ accepts the segment, only the left and right edges are checked, using x; otherwise
    // only the top and bottom edges, using y.
    if (_A.ĉ(port)) {
      if (xPos < (xMin + EPSILON)) {
        return new Attachment(source ? y.G.YA.Ą : y.G.YA.Ă, new i(yPos, yPos, xMin, true));
      } else if (xPos > (xMax - EPSILON)) {
        return new Attachment(source ? y.G.YA.Ă : y.G.YA.Ą, new i(yPos, yPos, xMax, true));
      }
    } else {
      if (yPos < (yMin + EPSILON)) {
        return new Attachment(source ? y.G.YA.ă : y.G.YA.ā, new i(xPos, xPos, yMin, false));
      } else if (yPos > (yMax - EPSILON)) {
        return new Attachment(source ? y.G.YA.ā : y.G.YA.ă, new i(xPos, xPos, yMax, false));
      }
    }

    return new Attachment(null, null);
  }

  /**
   * Only the first cell after setup receives the pending groups; later calls find pending null and
   * do nothing.
   */
  public void ā(final e nodePlacement) {
    if (pending != null) {
      segmentsByEdge.put(nodePlacement, pending);
      pending = null;
    }
  }

  @Override
  public void ā(final L context, final RoutingStage memento) {
    super.ā(context, memento);
    final y.G.mA graph = context.getGraph();
    segmentsByEdge = new HashMap();
    h h = context.getState();
    pending = new ArrayList();
    for (final y.A.X ex = graph.ą(); ex.ă();) {
      final y.A.J e = ex.ċ();
      if (!h.Č(e)) {
        final y.I.G px = graph.ĕ(e).Ą();
        // For edges accepted by _A.ď, the whole sequence from _A.Č is one group at offset 0.
        // Otherwise each segment passing _A.Ċ forms its own group, and i counts all segments so
        // the offset stays the segment's index.
        if (_A.ď(e, graph)) {
          pending.add(
              new PortGroup(
                  e,
                  _A.Č(e, graph),
                  0));
        } else {
          for (int i = 0; px.ă(); px.Ă(), i++) {
            final y.I.I p = px.Ę();
            if (_A.Ċ(p)) {
              pending.add(new PortGroup(e, new y.I.I[]{p}, i));
            }
          }
        }
      }
      // The edge cursor advances at the end of the body, not in the for header.
      ex.Ă();
    }

    // An empty list becomes null, so ā(e) hands nothing over.
    if (pending.isEmpty()) {
      pending = null;
    }
  }

}
