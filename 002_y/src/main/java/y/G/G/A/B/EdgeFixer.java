package y.G.G.A.B;

import y.A.V;
import y.A.X;

/**
 * Utility class for modifying edges that are incident to nodes that
 * do not have layout representatives.
 */
public class EdgeFixer {
  /**
   * Moves the endpoints of edges that belong into the layout graph.
   * @param data the layout data.
   * @param map1 an edge map to be updated, or null.
   * @param map2 an edge map to be updated, or null.
   */
  public static void fixEdges(final A_2 data,
          final y.A.M map1, final y.A.M map2) {
    final y.A.E graph = data.ā();
    final y.G.G.A.A.O
            graphInfo = data.Ă();

    // The array is taken before the loop. Edges added with graph.ā are never revisited, and
    // calling graph.ĉ does not disturb the iteration.
    final y.A.J[] edges = graph.Đ();
    for (int i = 0; i < edges.length; ++i) {
      final y.A.J edge = edges[i];

      final V from = edge.source();
      final V to = edge.target();
      final y.G.G.A.A.B_2 fromOutline =
              graphInfo.ā(from);
      final y.G.G.A.A.B_2 toOutline =
              graphInfo.ā(to);
      boolean needFix = false;

      V fixedFrom = from;
      V fixedTo = to;

      // Each endpoint is redirected independently. An edge needs a new edge if either outline
      // fails Ą(); when both pass, it is left untouched.
      if (!fromOutline.Ą()) {
        fixedFrom = y.G.G.A.A.N.Ă(fromOutline).ċ();
        needFix = true;
      }
      if (!toOutline.Ą()) {
        fixedTo = y.G.G.A.A.N.Ă(toOutline).ċ();
        needFix = true;
      }
      if (needFix) {
        final y.A.J override = graph.ā(fixedFrom, fixedTo);
        data.ĕ(override);
        data.Ă(edge, override);
        // Map values are copied while the old edge is still a valid key, before graph.ĉ is called
        // on it.
        if (map1 != null) {
          map1.ā(override, map1.Ą(edge));
        }
        if (map2 != null) {
          map2.ā(override, map2.Ą(edge));
        }
        graph.ĉ(edge);
      }
    }
  }

  /**
   * Moves the endpoints of edges that belong into the layout graph.
   * @param data the layout data.
   */
  public static void fixEdges(final A_2 data) {
    fixEdges(data, null, null);
  }

  /**
   * Trims the paths belonging to the given edges. Path edges in front of
   * the source and from the target on are removed.
   * @param data the layout graph data.
   * @param edges the edges whose paths are trimmed.
   */
  public static void fixEdges(final A_2 data, y.A.A_2 edges) {
    for (X mc = edges.ƕ(); mc.ă(); mc.Ă()) {
      final y.A.J originalEdge = mc.ċ();

      final y.A.A_2 subgraphEdges =
              data.ē(originalEdge);
      // When ē gives a list, only the paths of its first and last edges are trimmed. A one-element
      // list is trimmed twice through the same edge. Null keys are skipped.
      if (subgraphEdges != null) {
        final y.A.J firstEdge = (y.A.J) subgraphEdges.ƍ();
        y.A.J key = data.ā(firstEdge);
        if (key != null) {
          final y.A.A_2 path =
                  data.Ĕ(key);
          removeEdges(data, path,
                  firstEdge.source(), firstEdge.target());
        }
        final y.A.J lastEdge = (y.A.J) subgraphEdges.Ƌ();
        key = data.ā(lastEdge);
        if (key != null) {
          final y.A.A_2 path =
                  data.Ĕ(key);
          removeEdges(data, path,
                  lastEdge.source(), lastEdge.target());
        }
      } else {
        final y.A.J key = data.ā(originalEdge);
        if (key != null) {
          y.A.A_2 path =
                  data.Ĕ(key);
          removeEdges(data, path,
                  originalEdge.source(), originalEdge.target());
        }
      }
    }
  }

  /**
   * The source is matched on an edge's source, and so is the target: trimming stops at the edge
   * leaving the target. For a→b, b→c, c→d, d→e with source b and target d, a→b and d→e go to Ĝ. If
   * the source never appears, every edge goes to Ĝ. If the target never appears after it, nothing
   * more is removed.
   */
  private static void removeEdges(final A_2 data,
          final y.A.A_2 path,
          final V source, final V target) {
    final X pathCursor = path.ƕ();
    // remove the edges in front of the one leaving the source
    while (pathCursor.ă()) {
      if (source == pathCursor.ċ().source()) break;
      data.Ĝ(pathCursor.ċ());
      pathCursor.Ă();
    }
    // skip up to the edge leaving the target
    while (pathCursor.ă()) {
      if (target == pathCursor.ċ().source()) break;
      pathCursor.Ă();
    }
    // remove the edges from the target on
    while (pathCursor.ă()) {
      data.Ĝ(pathCursor.ċ());
      pathCursor.Ă();
    }
  }
}
