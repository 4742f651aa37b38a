package y.G.Q.A;

import y.A.K;
import y.G.mA;

/**
 * Collects layer constraints for the nodes of a graph and registers them with the graph under
 * {@link EB#ā}, replacing the constraints registered there before. Nodes are named by their keys
 * (their ids or the nodes themselves); each key gets the list of the constraints ({@link HB})
 * stored at it.
 */
class FA {
   private final K constraints;

   FA(mA graph) {
      this.constraints = y.E.g.ă();
      graph.ā(EB.ā, y.E.I.ā((Object) this.constraints));
   }

   /**
    * Places the node with the given key in the top layer.
    */
   void ā(Object key) {
      // A top or bottom constraint needs no reference node and no distance, so these are null and
      // 0.
      add(key, new HB((byte)2, null, 0));
   }

   /**
    * Places the node with the given key in the bottom layer.
    */
   void ă(Object key) {
      add(key, new HB((byte)-2, null, 0));
   }

   /**
    * Places the node with the given key at least <code>distance</code> layers above the node
    * with the key <code>reference</code>, with the given priority.
    */
   void ā(Object reference, Object key, int distance, int priority) {
      // Kind -1 means above and kind 1 below the reference node. With distance 2, the node lies at
      // least two layers away from it.
      add(key, withPriority(new HB((byte)-1, reference, distance), priority));
   }

   /**
    * Places the node with the given key at least <code>distance</code> layers below the node
    * with the key <code>reference</code>, with the given priority.
    */
   void Ă(Object reference, Object key, int distance, int priority) {
      add(key, withPriority(new HB((byte)1, reference, distance), priority));
   }

   /**
    * Places the node with the given key in the layer of the node with the key
    * <code>reference</code>.
    */
   void ā(Object reference, Object key) {
      add(key, new HB((byte)0, reference, 0));
   }

   /**
    * Sets the priority on the new constraint and hands it back, so building and storing it fit in
    * one expression.
    */
   private static HB withPriority(HB constraint, int priority) {
      constraint.ā(priority);
      return constraint;
   }

   /**
    * Constraints pile up per key in the order they are added. Two calls for one key give a list of
    * two, and duplicates are not merged.
    */
   private void add(Object key, HB constraint) {
      y.A.b list = (y.A.b)this.constraints.Ą(key);
      if (list == null) {
         list = new y.A.b();
         this.constraints.ā(key, list);
      }
      list.add(constraint);
   }
}
