/*
 * Computes, for one node, the range of partition grid rows its cells cover, so that callers can
 * compare rows by index bounds alone. The factory reads the node's cell id from the graph's data
 * provider and takes the smallest and largest row index over the id's cells. It falls back to the
 * full row range when the node has no id or no cells, and instances never change after creation.
 */
package y.G.Q.A;

import java.util.Iterator;

import y.A.V;
import y.G.mA;

/**
 * The span of rows of the partition grid ({@link y.G.B.A_2}) a node lies in: from the smallest to
 * the largest index of the rows of its cells. A node without a cell spans all rows.
 */
public class H {
   private final int first;
   private final int last;

   private H(int first, int last) {
      this.first = first;
      this.last = last;
   }

   /**
    * Returns the span of the given node of the given graph, which must have a partition grid.
    */
   public static H ā(V node, mA graph) {
      y.A.L cellIds = graph.Ă(y.G.B.A_2.Ą);
      y.G.B.E id = cellIds == null ? null : (y.G.B.E) cellIds.Ą(node);
      if (id == null || id.ă().isEmpty()) {
         // The fallback covers rows 0 to size minus 1, so a grid without rows yields the span 0 to
         // -1.
         return new H(0, y.G.B.A_2.ā(graph).getRows().size() - 1);
      }
      // The sentinels are replaced by the first cell, because the set of cells is never empty
      // here; for example, cells in rows 3, 1 and 4 give the span 1 to 4.
      int first = Integer.MAX_VALUE;
      int last = Integer.MIN_VALUE;
      for (Iterator it = id.ă().iterator(); it.hasNext();) {
         int row = ((y.G.B.E.A_2) it.next()).getRow().getIndex();
         first = Math.min(first, row);
         last = Math.max(last, row);
      }
      return new H(first, last);
   }

   /** Returns the index of the first row of the span. */
   public int getFirst() {
      return first;
   }

   /** Returns the index of the last row of the span. */
   public int getLast() {
      return last;
   }
}
