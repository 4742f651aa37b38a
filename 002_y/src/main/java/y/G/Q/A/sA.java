package y.G.Q.A;

import y.A.J;
import y.G.mA;

/**
 * Reverses edges of the layered graph that point against the layering.
 */
public interface sA {
   /**
    * Reverses the edge and updates its layering information.
    */
   void ā(mA graph, l info, J edge);
}
