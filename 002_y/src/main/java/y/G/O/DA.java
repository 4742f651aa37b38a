package y.G.O;

import y.G.mA;

/**
 * Places the ports of the edges at a node of the tree: the end of the edge from its parent and the
 * starts of the edges to its children.
 */
public interface DA {
   /** Assigns the ports of the edges at the given node. */
   void ā(mA graph, y.A.V node);
}
