package y.G.Q.A;

import y.A.J;

/**
 * Tells which edges the layered layout keeps out of edge bundles to avoid crossings. A graph
 * that wants this registers a data provider under {@link #Ą} that gives it for the graph.
 */
public interface j {
   /** Key of the data provider that gives the graph its filter. */
   Object Ą = "y.G.Q.A.j.CROSSING_AVOIDANCE_DPKEY";

   /**
    * Returns the filter registered with the graph, or <code>null</code>.
    */
   static j ā(y.A.E graph) {
      final y.A.L provider = graph.Ă(Ą);
      // The provider is asked with the graph itself as key; a value that is not a j makes the cast
      // fail.
      return provider == null ? null : (j) provider.Ą(graph);
   }

   /**
    * Whether crossings are avoided at all.
    */
   boolean ā();

   /**
    * Whether the given edge is kept out of edge bundles.
    */
   boolean ă(J edge);
}
