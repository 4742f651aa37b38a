package y.G.O;

import y.G.mA;

/**
 * Places the children of a node in a tree layout.
 */
public interface Placer {
   /** Stores for each child of the given node its placement value in the given map. */
   void place(y.A.V node, y.A.O map);

   /**
    * Creates the entry of the given node; the maps hold the entries of the other nodes and are set
    * for the duration of the call.
    */
   Settings.Entry getEntry(y.A.L secondary, y.A.L primary, mA graph, y.A.V node, byte value);

   /**
    * Creates the placement that changes the graph for the subtree of the given node before it is
    * placed, or null if none is needed.
    */
   Placement createPlacement(Settings settings, mA graph, y.A.V node);
}
