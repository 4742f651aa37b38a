/*
 * Turns the byte child placement into one of four orientation matrices of c.B_2 and hands it, with
 * the root placement c.C_2.Ĉ that centers the root over its children, to the superclass; the byte
 * itself only feeds its getter.
 */
package y.G.O;

/**
 * Places the subtrees of the children of a node next to each other in a row below the root (child
 * placement 0), above it (2), or in a column left (1) or right (3) of it, and the root centered
 * over them; the edges run through a common channel between the root and the children.
 */
public class L extends ChannelLayout {
   private final byte childPlacement;

   /** Creates the placer for the given child placement (0 to 3, other values count as 0). */
   public L(byte childPlacement) {
      super(matrixOf(childPlacement), c.C_2.Ĉ);
      this.childPlacement = childPlacement;
   }

   // the direction in which the children lie: 0 down, 1 to the left, 2 up, 3 to the right
   private static c.B_2 matrixOf(byte childPlacement) {
      // Any value other than 1, 2 or 3, negative ones included, gets the identity Ą.
      switch (childPlacement) {
         case 1:
            return c.B_2.ć;
         case 2:
            return c.B_2.ċ;
         case 3:
            return c.B_2.Ĉ;
         default:
            return c.B_2.Ą;
      }
   }

   /** Returns the child placement: 0 below, 1 left, 2 above, 3 right of the root. */
   public byte getChildPlacement() {
      return this.childPlacement;
   }
}
