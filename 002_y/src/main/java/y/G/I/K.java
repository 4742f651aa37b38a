/*
 * Settings objects for the group layouters in L. C_2 carries the width-to-height ratio of the
 * shape, and A_2 adds whether members are spaced by size along the rectangle's sides. Both are set
 * once in their constructors.
 */
package y.G.I;

/**
 * The settings of the group layouters ({@link L.A_2}) of the organic layout.
 */
final class K {
   /**
    * Not instantiable; the class only nests the settings types.
    */
   private K() {
   }

   /**
    * The settings every group layouter reads: the ratio of the width to the height of the shape
    * the members are placed on.
    */
   static class C_2 {
      /**
       * Read once by the layouter constructor into its own ratio field.
       */
      private final double ratio;

      C_2(double ratio) {
         this.ratio = ratio;
      }

      /** Returns the ratio of the width to the height of the shape. */
      double getRatio() {
         return ratio;
      }
   }

   /**
    * The settings of a layouter that places the members on a rectangle.
    */
   static class A_2 extends C_2 {
      /**
       * Only the rectangle settings carry this flag; the base settings hold the ratio alone.
       */
      private final boolean sides;

      A_2(double ratio, boolean sides) {
         super(ratio);
         this.sides = sides;
      }

      /**
       * Returns whether the members are spaced along the four sides by their sizes; otherwise they
       * lie evenly spaced on the boundary.
       */
      boolean isSides() {
         return sides;
      }
   }
}
