/*
 * Holds the interface through which a group layouter reads its owning layout and the base class of
 * the layouters. A_2 reads the ratio from its settings and fills its member list from the owner
 * once at construction. It then forwards node data and item lookups to the owner. Its angle helper
 * pairs each member with the angle of its centre around a given point, so that subclasses can work
 * with members sorted or spread by angle.
 */
package y.G.I;

/**
 * The group layouters of the organic layout: they place the members of a group on a shape around
 * the center of the group.
 */
final class L {
   private L() {
   }

   /**
    * What a group layouter reads from the layout that owns it.
    */
   interface B_2 {
      /** Returns the members of the group, in the order they have. */
      y.A.W Ą();

      /** Returns the data of the node (its center and size). */
      V.B_2 ā(y.A.V node);

      /** Returns the item of the node, which gives its bounds. */
      m.B_2 Ă(y.A.V node);
   }

   /**
    * A layouter that places the members of a group on a shape around a center.
    */
   abstract static class A_2 {
      /**
       * A member together with the angle of its center around the center of the group.
       */
      static final class A_3 {
         /** The member. */
         final y.A.V ā;

         /** The angle, from 0 up to but excluding 2π. */
         double Ă;

         /**
          * The angle is not checked here; the helper in A_2 only creates entries within 0 to 2π.
          */
         A_3(y.A.V node, double angle) {
            this.ā = node;
            this.Ă = angle;
         }
      }

      /** The members, in the order in which they are placed. */
      y.A.W ā;

      /** The settings. */
      final K.C_2 Ą;

      /** The ratio of the width to the height of the shape. */
      final double ă;

      private final B_2 owner;

      A_2(K.C_2 settings, B_2 owner) {
         this.Ą = settings;
         // The ratio is read once, so the settings object is not asked again.
         this.ă = settings.getRatio();
         this.owner = owner;
         // Filled once from the owner's members; this fixes the placement order, and ā may be
         // replaced later since it is not final.
         this.ā = new y.A.W(owner.Ą().Ƙ());
      }

      /** Returns the data of the node. */
      V.B_2 ā(y.A.V node) {
         return owner.ā(node);
      }

      /** Returns the item of the node. */
      m.B_2 Ă(y.A.V node) {
         return owner.Ă(node);
      }

      /**
       * Returns an entry for every member, in the order of the members, with the angle of the
       * member's center around the given center.
       */
      A_3[] ā(y.I.O center) {
         // One entry per member, in the same order as ā.
         A_3[] entries = new A_3[ā.size()];
         int i = 0;
         for (y.A.F it = ā.Ƙ(); it.ă(); it.Ă(), i++) {
            V.B_2 data = ā(it.ĉ());
            // atan2 takes the difference of the č values as its first argument and that of the ď
            // values as its second.
            double angle = Math.atan2(data.č - center.Ą, data.ď - center.ā);
            // atan2 gives values from -π to π; adding 2π to negative ones maps them into 0 to 2π,
            // so -π/2 becomes 3π/2.
            if (angle < 0) {
               angle += 2d * Math.PI;
            }
            entries[i] = new A_3(it.ĉ(), angle);
         }
         return entries;
      }
   }
}
