/*
 * Orders nodes by ǀ² + ƿ² of the point ĕ returns for each node, with larger values first, and
 * falls back to the secondary comparator only on exact ties.
 */
package y.G.I.B;

import y.G.mA;

class RadialDistanceComparator extends p {
   private final mA graph;

   RadialDistanceComparator(mA graph) {
      this.graph = graph;
   }

   public int compare(Object o1, Object o2) {
      y.A.V n1 = (y.A.V)o1;
      y.A.V n2 = (y.A.V)o2;
      y.I.K center1 = this.graph.ĕ(n1);
      y.I.K center2 = this.graph.ĕ(n2);
      // The sum of squares keeps the same order as the true distance, so no square root is taken;
      // for example, a point (3, 4) gives 25.
      double distance1 = center1.ǀ() * center1.ǀ() + center1.ƿ() * center1.ƿ();
      double distance2 = center2.ǀ() * center2.ǀ() + center2.ƿ() * center2.ƿ();
      double diff = distance1 - distance2;
      if (diff > 0.0D) {
         return -1;
      } else if (diff < 0.0D) {
         return 1;
      } else {
         return this.getSecondary() != null ? this.getSecondary().compare(o1, o2) : 0;
      }
   }
}
