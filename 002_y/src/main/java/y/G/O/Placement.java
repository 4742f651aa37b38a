package y.G.O;

/**
 * Changes the graph of a subtree before it is placed and undoes the changes afterwards; created by
 * {@link Placer#createPlacement}.
 */
public interface Placement {
   /**
    * Called before the subtree is placed; may create nodes and set their entries in the three maps
    * (the first one holds the placers).
    */
   void createGroupNodes(y.A.O placerMap, y.A.O dataMap, y.A.O otherMap);

   /** Undoes the changes of {@link #createGroupNodes}. */
   void finish();
}
