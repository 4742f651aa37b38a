package y.G.I;

/**
 * The data the grid and group stages of the organic layout share: per node its center, size,
 * weight, grid cell and group ({@link B_2}), and per group the sums of the coordinates of its
 * members ({@link C_2}).
 */
final class V {
   /**
    * Holder of the data types only; never instantiated.
    */
   private V() {
   }

   /**
    * The place of a node in the partition grid.
    */
   static final class A_2 {
      /** The index of the row of the cell. */
      int ĉ;

      /** The index of the column of the cell. */
      int ā;

      /** Whether the node may be moved; fixed nodes keep their place. */
      boolean Ĉ;
   }

   /**
    * The data of a node.
    */
   static final class B_2 {
      /** The node. */
      y.A.V Ă;

      /** The place of the node in the partition grid. */
      final A_2 Ĉ = new A_2();

      /** Whether the node is an auxiliary node of the layout that lies in no cell of the grid. */
      boolean Ċ;

      /** The x-coordinate of the center. */
      double ď;

      /** The y-coordinate of the center. */
      double č;

      /** The width. */
      double Ĕ;

      /** The height. */
      double ē;

      /** The weight of the node in its group. */
      double Ę;

      /** The group of the node, or null. */
      C_2 ċ;
   }

   /**
    * The sums of the coordinates of the members of a group, or a shift in x and y.
    */
   static final class C_2 {
      /** The sum of the x-coordinates. */
      double ā;

      /** The sum of the y-coordinates. */
      double ă;

      /** The number of members whose coordinates are summed up. */
      int count;

      /** Returns the number of members whose coordinates are summed up. */
      double ā() {
         // Returned as a double, so a sum divided by it is a floating-point mean; a count of 0
         // gives NaN or an infinity rather than an exception.
         return count;
      }
   }
}
