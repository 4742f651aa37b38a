/*
 * Gathers static helpers that turn layout settings, stored edge lengths and node sizes into the
 * distances the stages use, and that give vectors a defined direction even for equal points.
 */
package y.G.I.B;

import java.util.HashSet;

import y.G.I.E;
import y.G.mA;

/**
 * Helpers shared by the filters and proxy layouts of this package: distances and lengths taken
 * from the layout settings, node sizes, and vectors between points.
 */
final class f {
  /** Used for zero length vectors, which have no direction of their own. */
  private static final y.I.H UP = new y.I.H(0.0D, -1.0D);

  private f() {
  }

  /**
   * Returns the distance to keep between two nodes of a substructure.
   */
  static double ā(final E config) {
    return config.getMinimalNodeDistance();
  }

  /**
   * Returns the larger of the preferred edge length of the settings and the preferred lengths
   * given to the edges at the given nodes. With <code>innerOnly</code> set, only edges whose other
   * end is one of the given nodes count.
   */
  static double ā(final E config, final mA graph, final y.A.W nodes, final boolean innerOnly) {
    double length = config.getPreferredEdgeLength();
    // The per edge lengths are read under key E.ঋ; when they are absent, the settings value is
    // returned as it is.
    final y.A.L lengths = graph.Ă(E.ঋ);
    if (lengths != null) {
      // A set makes the inner check a hash lookup instead of a scan of the node list for every
      // edge.
      final HashSet inner = innerOnly ? new HashSet(nodes) : null;
      for (y.A.F nit = nodes.Ƙ(); nit.ă(); nit.Ă()) {
        final y.A.V node = nit.ĉ();
        for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
          final y.A.J edge = eit.ċ();
          // Edges without a stored length are skipped, and the result never falls below the
          // settings value.
          if (lengths.Ą(edge) != null && (inner == null || inner.contains(edge.opposite(node)))) {
            length = Math.max(length, lengths.ă(edge));
          }
        }
      }
    }
    return length;
  }

  /**
   * Returns the length of the diagonal of the given node.
   */
  static double ā(final mA graph, final y.A.V node) {
    final double w = graph.Ē(node);
    final double h = graph.ę(node);
    // E.g. a 30 by 40 node gives 50, the room it needs in any rotation.
    return Math.sqrt(w * w + h * h);
  }

  /**
   * Returns the vector from the origin to the given point, or a vector pointing up if the point
   * is the origin.
   */
  static y.I.H ā(final y.I.O p) {
    // The comparison is exact, so only a point exactly at the origin falls back to UP.
    return p.x == 0.0D && p.y == 0.0D ? UP : new y.I.H(p);
  }

  /**
   * Returns the vector from <code>p1</code> to <code>p0</code>, or a vector pointing up if both
   * points are equal.
   */
  static y.I.H ā(final y.I.O p0, final y.I.O p1) {
    return p0.x == p1.x && p0.y == p1.y ? UP : new y.I.H(p0, p1);
  }

  /**
   * Returns the labels of the boundary edges of the given substructure at their inner end, or
   * null if the graph has no edge labels.
   */
  static y.A.L ā(final ProxyNodeLayout layout) {
    if (!layout.hasLabels()) {
      return null;
    }
    // The nodes go into a set once, so that each label lookup is a hash check.
    final HashSet nodes = new HashSet(layout.graph);
    return new y.E.D_2() {
      public Object Ą(final Object dataHolder) {
        final y.A.J edge = (y.A.J) dataHolder;
        // The flag tells getLabel whether the edge's source lies inside the substructure.
        final Object label = layout.getLabel(edge, nodes.contains(edge.source()));
        // A NO_VALUE from getLabel comes out as null, so callers see no label.
        return label == ProxyNodeLayout.NO_VALUE ? null : label;
      }
    };
  }
}
