/*
 * Hands the superclass the identity c.B_2.Ą for a row or the rotation Ĉ for a column, always with
 * the centering root placement c.C_2.Ĉ; the flag only feeds its getter.
 */
package y.G.O;

/**
 * Places the subtrees of the children of a node in one row below the root (horizontal) or in one
 * column beside it (vertical), with the root centered over them.
 */
public class V extends ChannelLayout {
   private final boolean horizontal;

   /** Creates the placer that puts the children in a row (horizontal) or in a column. */
   public V(boolean horizontal) {
      super(horizontal ? c.B_2.Ą : c.B_2.Ĉ, c.C_2.Ĉ);
      this.horizontal = horizontal;
   }

   /** Tells whether the children are placed in a row rather than in a column. */
   public boolean isHorizontal() {
      return this.horizontal;
   }
}
