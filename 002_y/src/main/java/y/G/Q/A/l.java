package y.G.Q.A;

import y.A.J;
import y.A.V;

/**
 * Gives the layering information of the nodes and edges of a layered graph.
 */
public interface l {
   /**
    * Returns the information of the given node.
    */
   PA ā(V node);

   /**
    * Returns the information of the given edge.
    */
   nA ā(J edge);
}
