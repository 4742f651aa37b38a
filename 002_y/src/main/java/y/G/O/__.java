package y.G.O;

import y.G.mA;

/**
 * Places the root of a subtree and the already placed subtrees of its children, and returns the
 * shape of the whole subtree.
 */
public interface __ {
   /**
    * Creates a processor that changes the graph for the subtree of the given root before the tree
    * layout runs, or null if none is needed.
    */
   O ā(Y layouter, mA graph, y.A.V root);

   /**
    * Stores for each child of the given node the direction at which the child's subtree is
    * connected to its parent.
    */
   void ā(y.A.V parent, y.A.O connectorMap);

   /**
    * Places the given root relative to the subtrees of its children and returns the shape of the
    * whole subtree; the direction is the side at which the edge to the root's parent leaves.
    */
   Y.B_2 ā(y.A.L nodeShapes, y.A.L subtreeShapes, mA graph, y.A.V root, byte direction);
}
