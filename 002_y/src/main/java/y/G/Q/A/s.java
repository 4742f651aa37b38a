package y.G.Q.A;

import y.A.A_2;
import y.A.V;
import y.A.W;

/**
 * One layer of a layered graph: its type, its index among the layers and the ordered list of
 * the nodes in it.
 */
public interface s {
   /**
    * The nodes of this layer, in their order.
    */
   W Ă();

   /**
    * Replaces the order of the nodes of this layer by the given list.
    */
   void ā(W order);

   /**
    * Adds the given node at the end of this layer.
    */
   void ā(V node);

   /**
    * Sets the row of the partition grid this layer belongs to.
    */
   void ā(y.G.B.D_2 row);

   /**
    * The row of the partition grid this layer belongs to, or <code>null</code>.
    */
   y.G.B.D_2 ā();

   /**
    * The type of this layer (<code>0</code> for a normal layer).
    */
   byte ą();

   /**
    * The index of this layer among all layers.
    */
   int ă();

   /**
    * The edges that run within this layer.
    */
   A_2 Ć();
}
