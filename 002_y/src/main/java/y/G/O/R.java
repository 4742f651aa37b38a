package y.G.O;

import java.util.Comparator;

import y.G.mA;

/**
 * Orders the outgoing edges of a node like the current positions of their targets: by the x of
 * the target's center, and by its y where the x is equal.
 */
public class R implements Comparator {
   public int compare(Object first, Object second) {
      y.A.J e1 = (y.A.J) first;
      y.A.J e2 = (y.A.J) second;
      mA graph = (mA) e1.getGraph();
      int byX = Double.compare(graph.Ĕ(e1.target()), graph.Ĕ(e2.target()));
      if (byX != 0) {
         return byX;
      }
      return Double.compare(graph.Đ(e1.target()), graph.Đ(e2.target()));
   }
}
