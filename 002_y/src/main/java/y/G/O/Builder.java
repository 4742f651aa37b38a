package y.G.O;

import y.G.mA;

/**
 * Builds the {@link Plan} of a graph: from each target, the root of a tracked subtree, it walks
 * down the tracked nodes and notes the leaves it reaches as settled by the plan.
 */
class Builder {
   /**
    * Builds the plan; <code>modes</code> holds the layout mode of each node, <code>split</code>
    * marks the helper nodes, which count as tracked.
    */
   Plan build(mA graph, y.A.W targets, y.A.K split, y.A.K modes, Context context) {
      java.util.Set done = new java.util.HashSet();
      java.util.Set seen = new java.util.HashSet();
      y.A.W stack = new y.A.W(targets.Ƙ());
      while (!stack.isEmpty()) {
         y.A.V node = stack.ƙ();
         // A node reached on two paths is expanded once, so shared children and cycles do not
         // loop.
         if (!seen.add(node)) {
            continue;
         }
         // Only nodes without out-edges are noted as settled; inner nodes are walked through.
         if (node.outDegree() == 0) {
            done.add(node);
            continue;
         }
         for (y.A.F it = node.successors(); it.ă(); it.Ă()) {
            y.A.V child = it.ĉ();
            // A child without a cell that is not a helper node is neither walked nor noted.
            if (context.getCell(child) != null || split.Ă(child)) {
               stack.add(child);
            }
         }
      }
      return new Plan(modes, done);
   }
}
