package y.G.O;

import java.util.Comparator;

/**
 * A placer of the grid based tree layout ({@link Context}): it offers layouts of the subtree of a
 * node, given by the height and the width in cells the subtree then takes. The profiles of the
 * node keep the best layouts offered: per height the smallest width, per width the smallest
 * height; the child profile with the index {@link #ă} notes, per height, the kind of the placer
 * that offered the layout kept.
 */
abstract class i {
   /** The index of the child profile in which this placer notes its kind. */
   int ă;

   /**
    * Returns the kind of this placer, which is noted for the layouts it offers.
    */
   abstract int getPriority();

   /**
    * Sorts the outgoing edges of the node with the given comparator, which orders the children of
    * the node.
    */
   void ā(Context context, y.A.V node, Comparator comparator) {
      node.sortOutEdges(comparator);
   }

   /**
    * Offers a layout of the given height and width. It is kept if it is narrower than the layout
    * known for that height: <code>widths</code> (indexed by height) takes the width,
    * <code>heights</code> (indexed by width) the height if it is lower, and the child profile with
    * the index {@link #ă} the kind of this placer.
    */
   void ā(int height, int width, Profile widths, Profile heights, Profile[] kinds) {
      // A layout as wide as or wider than the one known for this height is dropped, so with equal
      // widths the kind of the first placer stays noted.
      if (width >= widths.at(height)) {
         return;
      }
      widths.set(height, width);
      // A narrower layout may still be taller than the one already known for this width, so the
      // height profile takes the height only when it is lower.
      if (height < heights.at(width)) {
         heights.set(width, height);
      }
      // An index outside the profiles, or a missing profile, leaves the kind unnoted while the
      // layout itself is still kept.
      if (ă >= 0 && ă < kinds.length && kinds[ă] != null) {
         kinds[ă].set(height, getPriority());
      }
   }
}
