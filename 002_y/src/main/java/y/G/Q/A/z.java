package y.G.Q.A;

import y.G.mA;

/**
 * Tidies the layers of a layered graph.
 */
final class z {
   private z() {
   }

   /**
    * Removes the layers that hold no node, keeping the order of the others.
    */
   static void ā(mA graph, t layers) {
      // Walking backwards keeps removals from shifting the indices still to be checked.
      for (int index = layers.Ă() - 1; index >= 0; index--) {
         if (layers.Ă(index).Ă().isEmpty()) {
            layers.ā(index);
         }
      }
   }
}
