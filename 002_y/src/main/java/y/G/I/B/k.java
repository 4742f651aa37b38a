/*
 * Finds the trees that hang off the graph and wraps each in a substructure. Ă first peels leaves
 * with a work list and a counter of unpeeled edges per node. It then gathers the peeled nodes into
 * connected pieces by depth-first search and keeps only pieces of at least Ď nodes. The node a
 * tree hangs from is not peeled while it still has two unpeeled neighbours, so it bounds the
 * search and stays outside the tree.
 */
package y.G.I.B;

import java.util.ArrayList;
import java.util.List;

import y.G.mA;

/**
 * A filter that replaces trees hanging off the rest of the graph by proxy nodes. The nodes of
 * such a tree are found by peeling leaves: a movable node that is no group node and has one edge
 * left to a node of its group and type is taken, which may make its neighbour a leaf in turn. The
 * tree style of the settings picks the layout of a tree: 1 balloon, 2 oriented, else radial.
 */
class k extends m {
  /** Least number of nodes of a tree. */
  private static final int MIN_SIZE = 3;

  k(final y.G.I.E dataHolder, final y.A.K membership) {
    super(dataHolder, membership);
    // Pieces with fewer peeled nodes than Ď are dropped in Ă; with 3, a single leaf or a pair of
    // peeled nodes gives no tree.
    Ď = MIN_SIZE;
  }

  List Ă(final mA graph) {
    final y.G.S.N groups = new y.G.S.N(graph);
    // Only the surviving neighbour of a peeled node is decremented, so a peeled node's own counter
    // goes stale; its peeled flag is what guards it afterwards.
    final y.A.K degree = graph.ē();
    final y.A.K peeled = graph.ē();
    final y.A.W leaves = new y.A.W();
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      final y.A.V node = nit.ĉ();
      degree.ā(node, node.degree());
      if (node.degree() == 1) {
        leaves.add(node);
      }
    }

    while (!leaves.isEmpty()) {
      final y.A.V leaf = leaves.ƙ();
      // A node can sit in the list more than once, or lose another edge after it was queued, so
      // the flag and the counter are checked again when it comes out.
      if (peeled.Ă(leaf) || degree.ā(leaf) != 1 || groups.Ă(leaf) || !Ă(leaf)) {
        continue;
      }
      final y.A.V neighbour = remainingNeighbour(leaf, peeled);
      // Null means every other end is already peeled or the node has only self-loops; such a node
      // stays unpeeled, like one whose neighbour lies in another group.
      if (neighbour == null || groups.ă(neighbour) != groups.ă(leaf) || !ā(leaf, neighbour)) {
        continue;
      }
      peeled.ā(leaf, true);
      // Example: a node with three edges whose two leaves get peeled drops to 1 and is queued, so
      // whole branches peel from the outside in.
      degree.ā(neighbour, degree.ā(neighbour) - 1);
      if (degree.ā(neighbour) == 1) {
        leaves.add(neighbour);
      }
    }

    final List trees = new ArrayList();
    final y.A.K seen = graph.ē();
    for (y.A.F nit = graph.Ď(); nit.ă(); nit.Ă()) {
      final y.A.V start = nit.ĉ();
      // Only peeled nodes start or extend a piece, and seen keeps each node from being collected
      // twice.
      if (!peeled.Ă(start) || seen.Ă(start)) {
        continue;
      }
      final y.A.W tree = new y.A.W();
      final y.A.W stack = new y.A.W(start);
      seen.ā(start, true);
      while (!stack.isEmpty()) {
        final y.A.V node = stack.ƙ();
        tree.add(node);
        for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
          final y.A.V other = eit.ċ().opposite(node);
          if (peeled.Ă(other) && !seen.Ă(other)) {
            seen.ā(other, true);
            stack.add(other);
          }
        }
      }
      if (tree.size() >= Ď) {
        trees.add(substructure(tree, graph));
      }
    }
    // The three maps taken from graph.ē() are passed back to graph.ā before returning, in reverse
    // order.
    graph.ā(seen);
    graph.ā(peeled);
    graph.ā(degree);
    return trees;
  }

  /**
   * The one neighbour of the node that is not peeled yet, or null.
   */
  private static y.A.V remainingNeighbour(final y.A.V node, final y.A.K peeled) {
    for (y.A.X eit = node.edges(); eit.ă(); eit.Ă()) {
      final y.A.V other = eit.ċ().opposite(node);
      // Skipping the node itself makes self-loops count as no neighbour.
      if (other != node && !peeled.Ă(other)) {
        return other;
      }
    }
    return null;
  }

  private V substructure(final y.A.W tree, final mA graph) {
    final double nodeDistance = f.ā(ċ);
    final double edgeLength = f.ā(ċ, graph, tree, true);
    if (ċ.getTreeStyle() == 1) {
      return new D_2(tree, graph, nodeDistance, edgeLength, true);
    } else if (ċ.getTreeStyle() == 2) {
      return new __(tree, graph, nodeDistance, edgeLength, true);
    }
    return new RadialTreeSubstructure(tree, graph, nodeDistance, edgeLength, true);
  }
}
