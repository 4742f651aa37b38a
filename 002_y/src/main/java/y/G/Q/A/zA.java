/*
 * Records the providers a graph returns for a fixed set of keys and later sets them back. Ą fills
 * one slot per key, and ā registers each non-null slot again, so Ą has to run first. Before that,
 * all slots are null.
 */
package y.G.Q.A;

import y.G.mA;

/**
 * The data providers registered with a graph under some keys, saved before a step that may take
 * them off or replace them, and put back after it.
 */
public class zA {
   private final Object[] keys;
   private final y.A.L[] saved;

   /**
    * Creates the backup of the providers under the given keys.
    */
   public zA(Object[] keys) {
      // The keys are copied, so later changes to the caller's array cannot shift the slots.
      this.keys = keys.clone();
      this.saved = new y.A.L[keys.length];
   }

   /**
    * Saves the providers the graph has under the keys now.
    */
   public void Ą(mA graph) {
      for (int i = 0; i < this.keys.length; i++) {
         this.saved[i] = graph.Ă(this.keys[i]);
      }
   }

   /**
    * Registers the saved providers with the graph again; a key that had none when they were
    * saved is removed.
    */
   public void ā(mA graph) {
      for (int i = 0; i < this.keys.length; i++) {
         // A null slot means nothing was saved. graph.ą is called only when the graph now has a
         // provider under that key.
         if (this.saved[i] != null) {
            graph.ā(this.keys[i], this.saved[i]);
         } else if (graph.Ă(this.keys[i]) != null) {
            graph.ą(this.keys[i]);
         }
      }
   }
}
