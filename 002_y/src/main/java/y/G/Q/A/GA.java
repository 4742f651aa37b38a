package y.G.Q.A;

/**
 * Holds the key under which a graph keeps its sequence constraints, i.e. constraints on the order
 * of the nodes within their layers.
 */
public interface GA {
   /**
    * Key of the data provider that gives the graph the map of its sequence constraints.
    */
   Object č = "y.G.Q.A.GA.SEQUENCE_CONSTRAINTS_DPKEY";
}
