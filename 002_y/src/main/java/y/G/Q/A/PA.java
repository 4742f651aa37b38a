/*
 * Describes a read-only view of a node's layering data: its type, owner, layer, position, an
 * optional edge and level, and a linked list of stored edges whose length the default method
 * counts by walking it.
 */
package y.G.Q.A;

import y.A.J;
import y.A.P;
import y.A.V;

/**
 * The layering information of one node: its type, its layer and its position in that layer,
 * the node it belongs to and the edges stored with it.
 */
public interface PA {
   /**
    * The type of this node.
    */
   byte Ć();

   /**
    * The node this node belongs to (for example the group it stands for), or <code>null</code>.
    */
   V č();

   /**
    * The position of the node within its layer.
    */
   int ą();

   /**
    * The layer of the node.
    */
   int ć();

   /**
    * The first cell of the list of edges stored with this node, or <code>null</code>.
    */
   P Ď();

   /**
    * The number of edges stored with this node, the length of the list beginning at {@link #Ď()}.
    */
   default int ā() {
      // Counting walks from Ď() to the end of the list, so the cost grows with the list length,
      // and a null first cell gives 0.
      int count = 0;
      for (P cell = Ď(); cell != null; cell = cell.getNext()) {
         count++;
      }
      return count;
   }

   /**
    * The edge associated with this node, or <code>null</code>.
    */
   J ă();

   /**
    * The level the node is assigned to, or <code>null</code>.
    */
   L Ċ();
}
