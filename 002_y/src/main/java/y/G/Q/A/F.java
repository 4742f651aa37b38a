package y.G.Q.A;

import y.A.J;
import y.G.S_2;

/**
 * Tells at which end of an edge of the layered graph a label of the edge belongs.
 */
public interface F {
   /**
    * Whether the given label of the edge belongs at the source end of the edge.
    */
   boolean ā(J edge, S_2 label);

   /**
    * Whether the given label of the edge belongs at its source end in the layered graph: the
    * splitter decides if there is one; otherwise the end is the source end while the edge runs in
    * its original direction and the target end while it is reversed.
    */
   static boolean ā(l info, F splitter, J edge, S_2 label) {
      if (splitter != null) {
         return splitter.ā(edge, label);
      }
      final nA edgeInfo = info.ā(edge);
      // An edge without info counts as running in its original direction, so its label belongs at
      // the source end.
      return edgeInfo == null || !edgeInfo.Ć();
   }
}
