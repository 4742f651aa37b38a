package y.G.S;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import y.A.J;
import y.A.V;
import y.A.W;
import y.G.mA;

/**
 * Hides the group nodes (and their edges) while the core layout runs, so that a core without
 * group support sees a flat graph; afterwards the group nodes and their edges are shown again and,
 * from the inside out, get the bounds the group bounds calculator ({@link G}) computes around
 * their content. A graph without a grouping is handed to the core as it is.
 */
public class F extends y.G.XA {

  private final G boundsCalculator = new K();

  public F() {
  }

  public F(final y.G.y_2 core) {
    super(core);
  }

  public boolean ā(final mA graph) {
    return ƀ(graph);
  }

  public void Ă(final mA graph) {
    if (!N.ă(graph)) {
      Ɓ(graph);
      return;
    }
    final N grouping = new N(graph);
    try {
      // ancestors come before their descendants
      final List groups = new ArrayList();
      // A node is collected before its descendants are, so ancestors come first and the reverse
      // loop below handles inner groups first.
      for (y.A.F nc = grouping.Ĉ(null).Ƙ(); nc.ă(); nc.Ă()) {
        final V node = nc.ĉ();
        if (grouping.Ă(node)) {
          groups.add(node);
        }
      }
      // The edges are taken before hiding, so the edges of the group nodes can be restored
      // afterwards.
      final J[] allEdges = graph.Đ();
      for (int i = 0; i < groups.size(); i++) {
        graph.Ć((V) groups.get(i));
      }
      try {
        Ɓ(graph);
      } finally {
        for (int i = 0; i < groups.size(); i++) {
          graph.ć((V) groups.get(i));
        }
        for (int i = 0; i < allEdges.length; i++) {
          // Only edges that are not already in the graph are added back.
          if (!graph.ă(allEdges[i])) {
            graph.ā(allEdges[i]);
          }
        }
      }
      // inner groups first, so outer groups enclose the final bounds of the inner ones
      for (int i = groups.size() - 1; i >= 0; i--) {
        final V group = (V) groups.get(i);
        final W children = grouping.Ć(group);
        // Groups without content keep their size and place.
        if (children.isEmpty()) {
          continue;
        }
        final Rectangle2D bounds = boundsCalculator.ā(graph, group, children);
        graph.ā(group, bounds.getWidth(), bounds.getHeight());
        graph.Ă(group, bounds.getX(), bounds.getY());
      }
    } finally {
      grouping.Ă();
    }
  }
}
