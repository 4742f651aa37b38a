package y.G.O;

/**
 * How a plan ({@link Planner}) lays out the tracked nodes of a graph: the layout mode of each node
 * and the nodes it settles by itself, the leaves of the tracked subtrees, which need no setting of
 * their own.
 */
class Plan {
   private final y.A.K modes;
   private final java.util.Set done;

   /** Creates the plan from the modes of the nodes and the nodes it settles by itself. */
   Plan(y.A.K modes, java.util.Set done) {
      this.modes = modes;
      this.done = done;
   }

   /** Tells whether the plan settles the node by itself. */
   boolean isDone(y.A.V node) {
      return this.done.contains(node);
   }

   /** Returns the layout mode of the node (0 for a node without one). */
   int valueOf(y.A.V node) {
      // The mode comes straight from the map given to the constructor; the plan keeps no copy of
      // it.
      return this.modes.ā(node);
   }

   /** Forgets the settled nodes. */
   void release() {
      // This clears the set given to the constructor itself, so afterwards isDone is false for
      // every node.
      this.done.clear();
   }
}
