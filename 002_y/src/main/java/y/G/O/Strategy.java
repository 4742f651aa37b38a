package y.G.O;

import y.A.L;
import y.A.V;
import y.G.mA;

/**
 * Places the root of a subtree and the already placed subtrees of its children, and returns the
 * shape of the whole subtree.
 */
public interface Strategy {
   /**
    * Creates a processor that changes the graph for the subtree of the given node before it is
    * placed, or null if none is needed.
    */
   O create(Context context, mA graph, V node);

   /**
    * Stores for each child of the given node the direction at which the child's subtree is
    * connected to it.
    */
   void configure(V node, y.A.O configurator);

   /**
    * Places the given node relative to the subtrees of its children and returns the shape of the
    * whole subtree. <code>status</code> holds the shapes of the single nodes,
    * <code>statusDepth</code> those of the subtrees of the children; <code>mode</code> is the
    * kind of the node, which decides where the edge from its parent ends.
    */
   Y.B_2 compute(L status, L statusDepth, mA graph, V node, byte mode);
}
