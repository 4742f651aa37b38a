package y.F;

import java.util.ArrayList;
import java.util.List;

/**
 * Common walk of {@link PathFinder} and {@link SimpleCycleFinder}: reads the node types, edge
 * directions and ignored nodes, counts the candidate edges of every node (see
 * {@link CA#candidate}) and starts a run at every node not yet visited.
 */
abstract class CandidateRunFinder extends CA
  {
    protected int minLength;

    CandidateRunFinder( int minLength )
      {
        this.minLength = minLength;
      }

    public void setMinLength( int minLength )
      {
        this.minLength = minLength;
      }

    List find( y.A.E graph )
      {
        List result = new ArrayList( );
        // A graph with fewer nodes than minLength gives an empty list without reading any node
        // data.
        if( graph.Ć() < minLength ) return result;
        y.A.L types = graph.Ă( Substructures.NODE_TYPE_KEY );
        y.A.L directions = graph.Ă( Substructures.EDGE_DIRECTEDNESS_KEY );
        y.A.L ignored = graph.Ă( Substructures.IGNORE_NODE_KEY );
        int[] degree = candidateDegrees( graph, types );
        // One flag per entry of the degree array, read by node index. Only unvisited nodes start a
        // run, so a node marked by an earlier run is not started from again.
        boolean[] visited = new boolean[ degree.length ];
        for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ) )
          {
            y.A.V start = nc.ĉ();
            if( visited[ start.index() ] ) continue;
            // Starts follow the graph's node order.
            findFrom( start, types, directions, ignored, degree, visited, result );
          }
        return result;
      }

    /** Follows the run through the given unvisited node and adds what it finds to the result. */
    abstract void findFrom( y.A.V start, y.A.L types, y.A.L directions, y.A.L ignored, int[] degree,
        boolean[] visited, List result );
  }
