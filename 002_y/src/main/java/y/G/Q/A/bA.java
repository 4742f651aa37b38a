/*
 * Groups node information types that record where a node stood. Its only member, L, is a layering
 * record whose fields are fixed at construction, except for a settable level and two public
 * coordinates. Callers write and read those coordinates to shift the points of edges after the
 * node moves.
 */
package y.G.Q.A;

import y.A.A_2;
import y.A.J;
import y.A.P;
import y.A.V;

/**
 * Node information of the layered layout that remembers where a node stood.
 */
public final class bA {
   /**
    * The private constructor means the outer class is never instantiated and serves only as a
    * namespace.
    */
   private bA() {
   }

   /**
    * The layering information of a node that may be moved after its edges were laid out: it
    * keeps the position ({@link #ķ}, {@link #Ķ}) the node had when they were, so that the points
    * of those edges can be moved along with the node.
    */
   public static class L implements gA {
      /** The x coordinate of the node when its edges were laid out. */
      public double ķ;

      /** The y coordinate of the node when its edges were laid out. */
      public double Ķ;

      private final byte type;
      private final V owner;
      private final J edge;
      private final y.G.nA style;
      /**
       * Only Ď() reads this list, returning its first cell.
       */
      private final A_2 edges = new A_2();
      private final int layer;
      private final int position;
      /**
       * Apart from the public coordinates, this is the only mutable field; it is null until Ă sets
       * it.
       */
      private y.G.Q.A.L level;

      /**
       * Creates the information of a node of the given type in the given layer and position,
       * belonging to <code>owner</code> (or <code>null</code>) and standing for
       * <code>edge</code> (or <code>null</code>), with the given style settings.
       */
      public L(byte type, V owner, J edge, y.G.nA style, int layer, int position) {
         this.type = type;
         this.owner = owner;
         this.edge = edge;
         this.style = style;
         this.layer = layer;
         this.position = position;
      }

      public byte Ć() {
         return this.type;
      }

      public V č() {
         return this.owner;
      }

      public int ą() {
         return this.position;
      }

      public int ć() {
         return this.layer;
      }

      public P Ď() {
         return this.edges.getFirst();
      }

      public J ă() {
         return this.edge;
      }

      public y.G.Q.A.L Ċ() {
         return this.level;
      }

      public void Ă(y.G.Q.A.L level) {
         this.level = level;
      }

      public y.G.nA ď() {
         return this.style;
      }
   }
}
