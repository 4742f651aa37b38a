package y.G.Q.A;

/**
 * Keys of the data the layering steps attach to their helper graphs (for example the copy of
 * the graph that holds the sequence constraints).
 */
public interface IB {
   /**
    * Key of the data provider that gives the helper graph the map from the ids of the nodes of
    * the layered graph to its own nodes.
    */
   Object ā = "y.G.Q.A.IB.NODE_MAP_DPKEY";

   /**
    * Key of the data provider that marks the nodes of the helper graph that stand for selected
    * nodes of the layered graph.
    */
   Object Ă = "y.G.Q.A.IB.NODE_FLAG_DPKEY";
}
