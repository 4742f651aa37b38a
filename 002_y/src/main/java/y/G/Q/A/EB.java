package y.G.Q.A;

/**
 * Holds the key under which a graph keeps its layer constraints: the data provider registered
 * there gives, for the graph, the map from the nodes to their lists of constraints ({@link HB}).
 */
public interface EB {
   /**
    * Key of the data provider that gives the graph the map of its layer constraints.
    */
   Object ā = "y.G.Q.A.EB.LAYER_CONSTRAINTS_DPKEY";
}
