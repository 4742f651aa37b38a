/*
 * Distance helpers for axis-aligned rectangles (M), oriented boxes (N), segments (I), points (O)
 * and corner polygons. An oriented box whose up vector points exactly along an axis becomes a
 * plain rectangle through orientedRect. Any other box is measured through its corner array from
 * N.Ą, as the minimum over its wrapped edges. All the distances rest on pointSegmentDistance, and
 * several overloads return 0 early when their overlap or containment test holds.
 */
package y.G.J;

final class LabelGeometry {
   private static final double EPSILON = 0.001D;

   private LabelGeometry() {
   }

   private static boolean isAxisAligned(y.I.N var0) {
      // The comparison is exact, so an up vector that is off by rounding takes the general
      // corner-based path.
      return var0.getUpX() == 0.0D && var0.getUpY() == -1.0D || var0.getUpX() == 0.0D && var0.getUpY() == 1.0D || var0.getUpX() == -1.0D && var0.getUpY() == 0.0D || var0.getUpX() == 1.0D && var0.getUpY() == 0.0D;
   }

   private static y.I.M orientedRect(y.I.N var0) {
      double var1;
      double var3;
      double var5;
      double var7;
      // Up (0,-1) is the unrotated case with the anchor at bottom-left. For example, anchor
      // (10,50) with width 30 and height 20 gives M(10, 30, 30, 20).
      if (var0.getUpX() == 0.0D && var0.getUpY() == -1.0D) {
         var1 = var0.getAnchorX();
         var3 = var0.getAnchorY() - var0.getHeight();
         var5 = var0.getHeight();
         var7 = var0.getWidth();
         if (E.ჳ == 0) {
            return new y.I.M(var1, var3, var7, var5);
         }
      }

      if (var0.getUpX() == 0.0D && var0.getUpY() == 1.0D) {
         var1 = var0.getAnchorX() - var0.getWidth();
         var3 = var0.getAnchorY();
         var5 = var0.getHeight();
         var7 = var0.getWidth();
         if (E.ჳ == 0) {
            return new y.I.M(var1, var3, var7, var5);
         }
      }

      // Quarter turns swap the extents: anchor (10,50), width 30 and height 20 give M(10, 50, 20,
      // 30).
      if (var0.getUpX() == 1.0D && var0.getUpY() == 0.0D) {
         var1 = var0.getAnchorX();
         var3 = var0.getAnchorY();
         var5 = var0.getWidth();
         var7 = var0.getHeight();
         if (E.ჳ == 0) {
            return new y.I.M(var1, var3, var7, var5);
         }
      }

      if (var0.getUpX() == -1.0D && var0.getUpY() == 0.0D) {
         var1 = var0.getAnchorX() - var0.getHeight();
         var3 = var0.getAnchorY() - var0.getWidth();
         var5 = var0.getWidth();
         var7 = var0.getHeight();
         if (E.ჳ == 0) {
            return new y.I.M(var1, var3, var7, var5);
         }
      }

      return null;
   }

   static double distance(y.I.M var0, y.I.N var1) {
      // When N.ā with tolerance EPSILON holds, the result is 0; otherwise the rectangle is
      // measured against the box's corner polygon.
      return isAxisAligned(var1) ? var0.Ć(orientedRect(var1)) : (y.I.N.ā(var1, var0, 0.001D) ? 0.0D : distance(var0, y.I.N.Ą(var1)));
   }

   static double distance(y.I.N var0, y.I.I var1) {
      y.I.O[] var2 = y.I.N.Ą(var0);
      // Reads corners 0 to 3 as the box's four sides and takes the least segment-to-side distance.
      return Math.min(Math.min(Math.min(distance(new y.I.I(var2[0], var2[1]), var1), distance(new y.I.I(var2[1], var2[2]), var1)), distance(new y.I.I(var2[2], var2[3]), var1)), distance(new y.I.I(var2[3], var2[0]), var1));
   }

   private static double segmentDistance(double var0, double var2, double var4, double var6, double var8, double var10, double var12, double var14) {
      // Least distance from each segment's endpoints to the other segment, where the segments are
      // (var0,var2)-(var4,var6) and (var8,var10)-(var12,var14); this equals the true distance
      // whenever they do not cross.
      return Math.min(Math.min(Math.min(pointSegmentDistance(var0, var4, var2, var6, var8, var10), pointSegmentDistance(var0, var4, var2, var6, var12, var14)), pointSegmentDistance(var8, var12, var10, var14, var0, var2)), pointSegmentDistance(var8, var12, var10, var14, var4, var6));
   }

   private static double distance(y.I.I var0, y.I.I var1) {
      // A non-null result from I.Ă gives 0; otherwise the nearest pair lies at an endpoint.
      return y.I.I.Ă(var0, var1) != null ? 0.0D : Math.min(Math.min(Math.min(distance(var0, var1.getSource()), distance(var0, var1.getTarget())), distance(var1, var0.getSource())), distance(var1, var0.getTarget()));
   }

   private static double distance(y.I.M var0, y.I.O[] var1) {
      int var2 = E.ჳ;
      // var3 and var5 are the right and bottom edges. Each polygon edge is tested against all four
      // rectangle sides, and an empty array yields Double.MAX_VALUE.
      double var3 = var0.ʵ + var0.ƿ();
      double var5 = var0.ʷ + var0.ǀ();
      double var7 = Double.MAX_VALUE;
      int var9 = 0;

      double var14;
      while(true) {
         if (var9 < var1.length) {
            y.I.O var10 = var1[var9];
            y.I.O var11 = var1[(var9 + 1) % var1.length];
            var14 = Math.min(var7, segmentDistance(var10.ā, var10.Ą, var11.ā, var11.Ą, var0.ʵ, var0.ʷ, var0.ʵ, var5));
            var14 = Math.min(var14, segmentDistance(var10.ā, var10.Ą, var11.ā, var11.Ą, var3, var0.ʷ, var3, var5));
            var14 = Math.min(var14, segmentDistance(var10.ā, var10.Ą, var11.ā, var11.Ą, var0.ʵ, var0.ʷ, var3, var0.ʷ));
            var7 = Math.min(var14, segmentDistance(var10.ā, var10.Ą, var11.ā, var11.Ą, var0.ʵ, var5, var3, var5));
            if (var2 == 0) {
               ++var9;
               if (var2 == 0) {
                  continue;
               }
            }
         }

         var14 = var7;
         break;
      }

      return var14;
   }

   static double distance(y.I.N var0, y.I.O var1) {
      int var2 = E.ჳ;
      if (isAxisAligned(var0)) {
         return distance(orientedRect(var0), var1);
      }

      if (y.I.N.ā(var0, var1, 0.001D)) {
         return 0.0D;
      }

      y.I.O[] var3 = y.I.N.Ą(var0);
      double var4 = Double.MAX_VALUE;
      int var6 = 0;

      double var9;
      while(true) {
         if (var6 < var3.length) {
            y.I.O var7 = var3[var6];
            y.I.O var8 = var3[(var6 + 1) % var3.length];
            var9 = Math.min(var4, pointSegmentDistance(var7.ā, var8.ā, var7.Ą, var8.Ą, var1.ā, var1.Ą));
            if (var2 != 0) {
               return var9;
            }

            var4 = var9;
            ++var6;
            continue;
         }

         var9 = var4;
         break;
      }

      return var9;
   }

   private static double distance(y.I.M var0, y.I.O var1) {
      // A contained point gives 0; otherwise the result is the least distance to the left, right,
      // top and bottom sides.
      if (var0.ą(var1)) {
         return 0.0D;
      } else {
         double var2 = Double.MAX_VALUE;
         var2 = Math.min(var2, pointSegmentDistance(var0.ʵ, var0.ʵ, var0.ʷ, var0.ʷ + var0.ǀ(), var1.ā, var1.Ą));
         var2 = Math.min(var2, pointSegmentDistance(var0.ʵ + var0.ƿ(), var0.ʵ + var0.ƿ(), var0.ʷ, var0.ʷ + var0.ǀ(), var1.ā, var1.Ą));
         var2 = Math.min(var2, pointSegmentDistance(var0.ʵ, var0.ʵ + var0.ƿ(), var0.ʷ, var0.ʷ, var1.ā, var1.Ą));
         var2 = Math.min(var2, pointSegmentDistance(var0.ʵ, var0.ʵ + var0.ƿ(), var0.ʷ + var0.ǀ(), var0.ʷ + var0.ǀ(), var1.ā, var1.Ą));
         return var2;
      }
   }

   // Distance of point (var8, var10) to the segment from (var0, var4) to (var2, var6).
   static double pointSegmentDistance(double var0, double var2, double var4, double var6, double var8, double var10) {
      // var12,var14 is the segment direction d, and var16,var18 is the offset v of the point from
      // the start.
      double var12 = var2 - var0;
      double var14 = var6 - var4;
      double var16 = var8 - var0;
      double var18 = var10 - var4;
      double var20 = 0.0D;
      // If v·d ≤ 0, the point projects before the start and |v| is the answer; a zero-length
      // segment also lands here, which avoids a division by zero.
      if (var16 * var12 + var18 * var14 > 0.0D) {
         // v becomes end minus point; a non-positive dot product with d means the point lies
         // beyond the end, and the answer is |v|.
         var16 = var12 - var16;
         var18 = var14 - var18;
         double var22 = var16 * var12 + var18 * var14;
         if (var22 <= 0.0D) {
            var20 = 0.0D;
            if (E.ჳ == 0) {
               return var16 * var16 + var18 * var18 - var20 < 0.0D ? 0.0D : Math.sqrt(var16 * var16 + var18 * var18 - var20);
            }
         }

         // Subtracting the squared projection length leaves the squared perpendicular distance.
         // Example: start (0,0), end (4,0) and point (2,3) give v·d = 8, var20 = 64/16 = 4 and 13
         // − 4 = 9, so the result is 3.
         var20 = var22 * var22 / (var12 * var12 + var14 * var14);
      }

      return var16 * var16 + var18 * var18 - var20 < 0.0D ? 0.0D : Math.sqrt(var16 * var16 + var18 * var18 - var20);
   }

   static double distance(y.I.I var0, y.I.O var1) {
      return pointSegmentDistance(var0.getSource().ā, var0.getTarget().ā, var0.getSource().Ą, var0.getTarget().Ą, var1.ā(), var1.Ă());
   }
}
