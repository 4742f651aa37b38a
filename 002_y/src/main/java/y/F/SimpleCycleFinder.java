package y.F;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds simple cycles: rings of nodes that each have exactly two candidate edges (see
 * {@link CA#candidate}), so the ring is attached to nothing else. With edge directions (under
 * {@link Substructures#EDGE_DIRECTEDNESS_KEY}) all directed edges of a ring must point the same
 * way around it. Reports rings of at least the minimal length, as substructures of kind 1.
 */
class SimpleCycleFinder extends CA
  {
    /** Kind of a cycle substructure. */
    static final byte CYCLE = 1;

    private int minLength = 3;

    public void setMinLength( int minLength )
      {
        this.minLength = minLength;
      }

    List find( y.A.E graph )
      {
        List result = new ArrayList( );
        if( graph.Ć() < minLength ) return result;
        y.A.L types = graph.Ă( Substructures.NODE_TYPE_KEY );
        y.A.L directions = graph.Ă( Substructures.EDGE_DIRECTEDNESS_KEY );
        y.A.L ignored = graph.Ă( Substructures.IGNORE_NODE_KEY );
        int[] degree = candidateDegrees( graph, types );
        boolean[] visited = new boolean[ degree.length ];
        for( y.A.F nc = graph.Ď(); nc.ă(); nc.Ă( ) )
          {
            y.A.V start = nc.ĉ();
            if( visited[ start.index() ] || degree[ start.index() ] != 2 ) continue;
            y.A.W nodes = new y.A.W( );
            y.A.A_2 edges = new y.A.A_2( );
            boolean closed = false;
            boolean consistent = true;
            int direction = 0;
            y.A.V current = start;
            y.A.J incoming = null;
            while( true )
              {
                nodes.add( current );
                visited[ current.index() ] = true;
                if( ignored != null && ignored.Ă( current ) ) consistent = false;
                y.A.J next = otherCandidate( current, incoming, types );
                if( next == null ) break;
                int d = along( next, current, directions );
                if( d != 0 && direction != 0 && d != direction )
                  {
                    consistent = false;
                  }
                else if( d != 0 )
                  {
                    direction = d;
                  }
                edges.add( next );
                y.A.V w = next.opposite( current );
                if( w == start )
                  {
                    closed = true;
                    break;
                  }
                if( visited[ w.index() ] || degree[ w.index() ] != 2 ) break;
                incoming = next;
                current = w;
              }
            if( closed && consistent && nodes.size() >= minLength )
              {
                result.add( new b( CYCLE, nodes, edges ) );
              }
          }
        return result;
      }
  }
