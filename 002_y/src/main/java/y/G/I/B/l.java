package y.G.I.B;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import y.G.mA;

/**
 * Places a tree radially around its root: the root at the origin and the nodes of each depth on a
 * circle around it. Every subtree gets a wedge of the circle in proportion to its number of leaves,
 * and the circles are spaced by the edge length and made large enough for their nodes to keep the
 * node distance. The root is the node marked with true under the key
 * "RadialTreeSubstructure.TREE_ROOT"; without it the first node is taken.
 */
class l {
  private static final Object ROOT_KEY = "RadialTreeSubstructure.TREE_ROOT";

  private final double nodeDistance;
  private final double edgeLength;

  l(final double nodeDistance, final double edgeLength) {
    this.nodeDistance = nodeDistance;
    this.edgeLength = edgeLength;
  }

  void Ă(final mA graph) {
    // The check for an empty graph also keeps findRoot from reading the first node of an empty
    // graph.
    if (graph.Ć() == 0) {
      return;
    }
    final y.A.V root = findRoot(graph);

    // breadth first tree: children lists and depth levels
    final HashMap children = new HashMap();
    final List levels = new ArrayList();
    // Each node maps to its parent, and the root to itself. The first time a node is reached wins,
    // so edges that close a cycle are ignored.
    final HashMap seen = new HashMap();
    List level = new ArrayList();
    level.add(root);
    seen.put(root, root);
    while (!level.isEmpty()) {
      levels.add(level);
      final List next = new ArrayList();
      for (int k = 0; k < level.size(); k++) {
        final y.A.V node = (y.A.V) level.get(k);
        final List kids = new ArrayList();
        for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
          final y.A.V other = eit.ċ().opposite(node);
          if (!seen.containsKey(other)) {
            seen.put(other, node);
            kids.add(other);
            next.add(other);
          }
        }
        children.put(node, kids);
      }
      level = next;
    }

    // leaves per subtree, from the deepest level up
    final HashMap leaves = new HashMap();
    for (int depth = levels.size() - 1; depth >= 0; depth--) {
      final List nodes = (List) levels.get(depth);
      for (int k = 0; k < nodes.size(); k++) {
        final y.A.V node = (y.A.V) nodes.get(k);
        final List kids = (List) children.get(node);
        int count = 0;
        for (int c = 0; c < kids.size(); c++) {
          count += ((Integer) leaves.get(kids.get(c))).intValue();
        }
        // A leaf counts as 1, so every count is at least 1 and the share below never divides by
        // zero.
        leaves.put(node, Integer.valueOf(Math.max(1, count)));
      }
    }

    // radius of every depth
    final double[] radii = new double[levels.size()];
    double maxHalf = 0.0;
    for (int depth = 0; depth < levels.size(); depth++) {
      final List nodes = (List) levels.get(depth);
      double circumference = 0.0;
      double levelHalf = 0.0;
      for (int k = 0; k < nodes.size(); k++) {
        final double diagonal = f.ā(graph, (y.A.V) nodes.get(k));
        circumference += diagonal + nodeDistance;
        levelHalf = Math.max(levelHalf, diagonal * 0.5);
      }
      if (depth > 0) {
        // This keeps the rings apart by the edge length between the borders of the nodes. With a
        // root of diagonal 30, a level half-diagonal of 10 and an edge length of 50, the first
        // ring gets 0 + 15 + 10 + 50 = 75.
        final double byDistance = radii[depth - 1] + maxHalf + levelHalf + edgeLength;
        // The ring is enlarged until its nodes fit side by side: 8 nodes of diagonal 30 with a
        // distance of 20 need 400 / 2π ≈ 63.7.
        radii[depth] = Math.max(byDistance, circumference / (2.0 * Math.PI));
      }
      // This carries the largest half-diagonal of this level to the next one. radii[0] stays 0,
      // which puts the root at the center.
      maxHalf = levelHalf;
    }

    // wedges, from the root down
    final HashMap start = new HashMap();
    final HashMap width = new HashMap();
    start.put(root, Double.valueOf(0.0));
    width.put(root, Double.valueOf(2.0 * Math.PI));
    graph.Ą(root, 0.0, 0.0);
    for (int depth = 0; depth < levels.size(); depth++) {
      final List nodes = (List) levels.get(depth);
      for (int k = 0; k < nodes.size(); k++) {
        final y.A.V node = (y.A.V) nodes.get(k);
        final double from = ((Double) start.get(node)).doubleValue();
        final double span = ((Double) width.get(node)).doubleValue();
        if (depth > 0) {
          // Each node sits in the middle of its wedge.
          final double angle = from + span / 2.0;
          graph.Ą(node, radii[depth] * Math.cos(angle), radii[depth] * Math.sin(angle));
        }
        final List kids = (List) children.get(node);
        final double total = ((Integer) leaves.get(node)).doubleValue();
        double at = from;
        for (int c = 0; c < kids.size(); c++) {
          final Object kid = kids.get(c);
          // For a span of 2π and children with 3 and 1 leaves, the wedges are 3π/2 and π/2, laid
          // side by side from the parent's start.
          final double share = span * ((Integer) leaves.get(kid)).doubleValue() / total;
          start.put(kid, Double.valueOf(at));
          width.put(kid, Double.valueOf(share));
          at += share;
        }
      }
    }
  }

  private static y.A.V findRoot(final mA graph) {
    final y.A.L marks = graph.Ă(ROOT_KEY);
    if (marks != null) {
      for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
        if (marks.Ă(nit.ĉ())) {
          return nit.ĉ();
        }
      }
    }
    return graph.Ď().ĉ();
  }
}
