/*
 * Base for placers that compute one byte value per child and build settings entries from that
 * value. place and getEntry each set the shared fields only while the subclass hook they call is
 * running. The graph, and in getEntry also the two lookup maps, are cleared in finally, so
 * valueOf, createEntry and the entry helpers may rely on them only inside those hooks.
 */
package y.G.O;

import y.G.mA;

public abstract class AbstractPlacer implements Placer, Cloneable {
   y.A.L primary;
   y.A.L secondary;
   protected mA graph;

   /**
    * Returns null unless a subclass supplies a placement.
    */
   public Placement createPlacement(Settings settings, mA graph, y.A.V node) {
      return null;
   }

   protected Settings.Entry primaryEntry(y.A.V node) {
      return (Settings.Entry)this.primary.Ą(node);
   }

   protected Settings.Entry secondaryEntry(y.A.V node) {
      return (Settings.Entry)this.secondary.Ą(node);
   }

   public void place(y.A.V node, y.A.O map) {
      this.graph = (mA)node.getGraph();

      try {
         for(y.A.J edge = node.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) {
            y.A.V child = edge.target();
            map.ā(child, this.valueOf(child));
            if (c.Ħ != 0) {
               break;
            }
         }
      } finally {
         this.graph = null;
      }

   }

   protected abstract byte valueOf(y.A.V node);

   protected abstract Settings.Entry createEntry(y.A.V node, byte value);

   public Settings.Entry getEntry(y.A.L secondary, y.A.L primary, mA graph, y.A.V node, byte value) {
      this.primary = primary;
      this.secondary = secondary;
      this.graph = graph;

      Settings.Entry entry;
      try {
         entry = this.createEntry(node, value);
      } finally {
         this.primary = null;
         this.secondary = null;
         this.graph = null;
      }

      return entry;
   }

   /**
    * Makes a shallow copy. The catch branch cannot be reached, because the class implements
    * Cloneable.
    */
   public Object clone() {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw new RuntimeException(e.toString());
      }
   }
}
