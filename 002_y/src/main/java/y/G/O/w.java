/*
 * Wraps a graph and its root for one tree layout run. The level count walks out edges breadth
 * first from the root, and the leaf test reads the out degree directly.
 */
package y.G.O;

import y.G.mA;

/**
 * The tree of a tree layout run: its graph and root, with the number of levels and the leaves
 * read from the current edges.
 */
class w {
   private final mA graph;
   private final y.A.V root;

   w(mA graph, y.A.V root) {
      this.graph = graph;
      this.root = root;
   }

   /** Returns the graph of the tree. */
   mA getGraph() {
      return this.graph;
   }

   /** Returns the root of the tree. */
   y.A.V getRoot() {
      return this.root;
   }

   /** Tells whether the node is a leaf, i.e. has no children. */
   boolean ă(y.A.V node) {
      return node.outDegree() == 0;
   }

   /**
    * Returns the number of levels of the tree: one more than the largest number of edges on a path
    * from the root down to a node.
    */
   int Ă() {
      // This is a breadth first search with a map of depths. A node already in the map is not
      // queued again, so a node reached along two paths keeps its smaller depth, and cycles still
      // end.
      java.util.HashMap depths = new java.util.HashMap();
      java.util.ArrayDeque queue = new java.util.ArrayDeque();
      depths.put(this.root, Integer.valueOf(0));
      queue.add(this.root);
      int maxDepth = 0;
      while (!queue.isEmpty()) {
         y.A.V node = (y.A.V) queue.poll();
         int depth = ((Integer) depths.get(node)).intValue();
         maxDepth = Math.max(maxDepth, depth);
         for (y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            y.A.V child = edge.target();
            if (!depths.containsKey(child)) {
               depths.put(child, Integer.valueOf(depth + 1));
               queue.add(child);
            }
         }
      }
      // Levels count nodes, not edges: a root alone gives 1, and root→a→b reaches maxDepth 2 and
      // returns 3.
      return maxDepth + 1;
   }
}
