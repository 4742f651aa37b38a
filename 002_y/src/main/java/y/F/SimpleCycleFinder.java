package y.F;

import java.util.List;

/**
 * Finds simple cycles: rings of nodes that each have exactly two candidate edges (see
 * {@link CA#candidate}), so the ring is attached to nothing else. With edge directions (under
 * {@link Substructures#EDGE_DIRECTEDNESS_KEY}) all directed edges of a ring must point the same
 * way around it. Reports rings of at least the minimal length, as substructures of kind 1.
 */
class SimpleCycleFinder extends CandidateRunFinder
  {
    /** Kind of a cycle substructure. */
    static final byte CYCLE = 1;

    SimpleCycleFinder( )
      {
        super( 3 );
      }

    void findFrom( y.A.V start, y.A.L types, y.A.L directions, y.A.L ignored, int[] degree,
        boolean[] visited, List result )
      {
        // Only nodes with exactly two candidate edges can lie on a simple cycle.
        if( degree[ start.index() ] != 2 ) return;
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
            // An ignored node spoils the ring, but the walk goes on so that the whole ring is
            // still marked visited.
            if( ignored != null && ignored.Ă( current ) ) consistent = false;
            y.A.J next = otherCandidate( current, incoming, types );
            if( next == null ) break;
            int d = along( next, current, directions );
            // Undirected edges (0) fit any direction. The first directed edge fixes the way around
            // the ring.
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
            // A visited node or a node of another degree means the run does not close at start.
            if( visited[ w.index() ] || degree[ w.index() ] != 2 ) break;
            incoming = next;
            current = w;
          }
        if( closed && consistent && nodes.size() >= minLength )
          {
            result.add( new b( CYCLE, nodes, edges ) );
          }
      }
  }
