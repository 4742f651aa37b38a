package y.G.O;

/**
 * Changes the graph (or its data) of a subtree before the tree layout places it, and undoes the
 * changes afterwards. Node placers create processors for the subtrees they are responsible for.
 */
public interface O {
   /**
    * Called before the subtrees are placed. The three maps hold data of the layout per node (the
    * first one the node placers); a processor may change their entries and set entries for nodes
    * it creates.
    */
   void ā(y.A.O nodePlacers, y.A.O nodeData, y.A.O edgeData);

   /** Called after the subtrees were placed, to undo the changes made before. */
   void ā();
}
