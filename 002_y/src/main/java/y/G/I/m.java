package y.G.I;

/**
 * The items of an arrangement of rectangles: each item has bounds that the arrangement reads and
 * sets, and insets it keeps free around them. Group items hold other items.
 */
abstract class m {
   /**
    * Holder of the item types only; never instantiated.
    */
   private m() {
   }

   /**
    * An item of the arrangement.
    */
   abstract static class B_2 {
      /** The index of the item. */
      final int index;

      /**
       * The index is fixed for the life of the item.
       */
      B_2(int index) {
         this.index = index;
      }

      /** Returns the object the item stands for. */
      public abstract Object ă();

      /** Returns the bounds of the item. */
      public abstract y.I.M ā();

      /** Moves the item to the given bounds. */
      public abstract void ā(y.I.M bounds);

      /** Returns the inset at the top. */
      public abstract double Ą();

      /** Returns the inset at the left. */
      public abstract double Ć();

      /** Returns the inset at the bottom. */
      public abstract double č();

      /** Returns the inset at the right. */
      public abstract double Đ();
   }

   /**
    * An item that holds other items; it remembers the bounds it was moved to last.
    */
   abstract static class C_2 extends B_2 {
      /** The index of the group. */
      final int groupIndex;

      /** The bounds the group was moved to last, or null. */
      y.I.M assigned;

      C_2(int index, int groupIndex) {
         super(index);
         this.groupIndex = groupIndex;
      }

      /** Returns whether the group holds no items. */
      public abstract boolean ē();

      public void ā(y.I.M bounds) {
         // A group only records the bounds here; none of its items is moved.
         this.assigned = bounds;
      }
   }
}
