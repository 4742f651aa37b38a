/*
 * Provides the shared skeleton for choosing port sides in the layered layout, where subclasses
 * implement the pass at layering time and the pass for each node. This class drives the second
 * pass by walking every layer's node list in order. For each node it builds one comparator over
 * in-edges, keyed on the source's position, and one over out-edges, keyed on the target's
 * position. The stored orientation is checked when it is set and is read by subclasses when they
 * interpret candidate sides. Ă relies on info already holding a position for every opposite end it
 * compares.
 */
package y.G.Q.A;

import java.util.Comparator;

import y.A.J;
import y.A.P;
import y.A.V;
import y.G.mA;

/**
 * Base of the steps of the layered layout that choose the sides at which edges connect to their
 * nodes. It runs twice: once when the nodes have their layers ({@link #ā(mA, t, l, eA)}) and once
 * when the order within the layers is known ({@link #Ă(mA, t, l, eA)}); the second run hands every
 * node to {@link #ā(V, Comparator, Comparator, mA, l, eA)} together with comparators that order
 * its edges by the position of their other end. The sides are those of the top to bottom frame
 * of the core; the layout orientation ({@link #ā(byte)}) tells how the sides of the port
 * candidates turn into it.
 */
public abstract class KA {
   /**
    * Defaults to 0, top to bottom, until it is set; only values from 0 to 3 are ever stored.
    */
   private byte orientation;

   /**
    * Sets the layout orientation: 0 top to bottom, 1 left to right, 2 bottom to top, 3 right to
    * left.
    */
   public void ā(byte orientation) {
      // Out-of-range values are rejected before the field is written, so a failed call leaves the
      // previous orientation in effect.
      if (orientation < 0 || orientation > 3) {
         throw new IllegalArgumentException("Invalid layout orientation value: " + orientation);
      }
      this.orientation = orientation;
   }

   /** Returns the layout orientation. */
   public byte getOrientation() {
      return orientation;
   }

   /** Chooses sides once the nodes have their layers. */
   public abstract void ā(mA graph, t layers, l info, eA sink);

   /**
    * Chooses sides once the order of the nodes within their layers is known: every node of every
    * layer is handed to {@link #ā(V, Comparator, Comparator, mA, l, eA)}.
    */
   public void Ă(mA graph, t layers, l info, eA sink) {
      for (int i = 0; i < layers.Ă(); i++) {
         // Walks the linked cells of the layer's node list from first to next, and the info of
         // each cell is the node.
         for (P cell = layers.Ă(i).Ă().getFirst(); cell != null; cell = cell.getNext()) {
            V node = (V) cell.getInfo();
            // Fresh comparators are made for every node, since each one is fixed to that node's
            // edges and to whether it compares sources or targets.
            ā(node, new EndOrder(node, info, true), new EndOrder(node, info, false), graph, info,
                sink);
         }
      }
   }

   /**
    * Chooses the sides of the edges at the given node. The comparators order its in-edges and its
    * out-edges from left to right by the position of their other end.
    */
   protected abstract void ā(V node, Comparator inOrder, Comparator outOrder, mA graph, l info,
         eA sink);

   /**
    * Orders edges at a node by the position of their other end within its layer, and edges whose
    * other ends share a position by their index.
    */
   private static final class EndOrder implements Comparator {
      private final V node;
      private final l info;
      private final boolean incoming;

      EndOrder(V node, l info, boolean incoming) {
         this.node = node;
         this.info = info;
         this.incoming = incoming;
      }

      public int compare(Object o1, Object o2) {
         J e1 = (J) o1;
         J e2 = (J) o2;
         // For in-edges the other end is the source and for out-edges it is the target, and the
         // sort key is that end's position within its layer.
         int p1 = info.ā(incoming ? e1.source() : e1.target()).ą();
         int p2 = info.ā(incoming ? e2.source() : e2.target()).ą();
         if (p1 != p2) {
            return p1 < p2 ? -1 : 1;
         }
         // The tie-break on edge index keeps the order total; for example, two edges whose other
         // ends are both at position 5, with indices 7 and 2, sort as 2 then 7.
         return e1.index() < e2.index() ? -1 : (e1.index() == e2.index() ? 0 : 1);
      }
   }
}
