package y.F;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds paths: maximal runs of nodes that have one or two candidate edges (see
 * {@link CA#candidate}), each joined to the next by one edge. A closed path also holds the nodes
 * of higher degree at which it ends; an open one holds only its inner nodes. With edge directions
 * (under {@link Substructures#EDGE_DIRECTEDNESS_KEY}) a path is split where two directed edges
 * point in opposite directions along it. Rings are no paths. Reports paths of at least the minimal
 * length (in nodes), as substructures of kind 0.
 */
class PathFinder extends CandidateRunFinder
  {
    private boolean closed;

    PathFinder( )
      {
        super( 2 );
      }

    public void setClosed( boolean closed )
      {
        this.closed = closed;
      }

    void findFrom( y.A.V start, y.A.L types, y.A.L directions, y.A.L ignored, int[] degree,
        boolean[] visited, List result )
      {
        // Only nodes of degree 1 or 2 that are not ignored can lie inside a path. The degree comes
        // from the given array, not from the graph.
        if( !inner( start, degree, ignored ) ) return;
        // walk to one end of the run through start
        y.A.V first = start;
        y.A.J towardsFirst = null;
        y.A.J outerEdge = null;
        boolean ring = false;
        while( true )
          {
            y.A.J next = otherCandidate( first, towardsFirst, types );
            if( next == null ) break;
            y.A.V w = next.opposite( first );
            // Coming back to start means every node around the run is inner, so the run is a ring.
            if( w == start )
              {
                ring = true;
                break;
              }
            if( !inner( w, degree, ignored ) )
              {
                outerEdge = next;
                break;
              }
            towardsFirst = next;
            first = w;
          }
        if( ring )
          {
            // rings are no paths; mark them done
            y.A.V v = start;
            y.A.J in = null;
            // Every ring node is marked visited, so no later start reports any part of the ring.
            do
              {
                visited[ v.index() ] = true;
                in = otherCandidate( v, in, types );
                v = in.opposite( v );
              }
            while( v != start );
            return;
          }
        List pathNodes = new ArrayList( );
        List pathEdges = new ArrayList( );
        // A closed path starts with the outer node and the edge that leads to it.
        if( closed && outerEdge != null )
          {
            // the outer node at which the run begins
            pathNodes.add( outerEdge.opposite( first ) );
            pathEdges.add( outerEdge );
          }
        y.A.V current = first;
        // leave first away from the outer node
        y.A.J incoming = outerEdge;
        while( true )
          {
            pathNodes.add( current );
            visited[ current.index() ] = true;
            y.A.J next = otherCandidate( current, incoming, types );
            if( next == null ) break;
            y.A.V w = next.opposite( current );
            if( !inner( w, degree, ignored ) )
              {
                // When both ends of the run meet the same outer node, that node is added only
                // once.
                if( closed && !pathNodes.contains( w ) )
                  {
                    pathEdges.add( next );
                    pathNodes.add( w );
                  }
                break;
              }
            // An inner node visited before ends the walk rather than repeating part of a path.
            if( visited[ w.index() ] ) break;
            pathEdges.add( next );
            incoming = next;
            current = w;
          }
        addParts( pathNodes, pathEdges, directions, result );
      }

    private static boolean inner( y.A.V v, int[] degree, y.A.L ignored )
      {
        int d = degree[ v.index() ];
        // Nodes of degree 0 are never inner.
        return d >= 1 && d <= 2 && ( ignored == null || !ignored.Ă( v ) );
      }

    /** Splits the run where directed edges point in opposite directions and keeps the long parts. */
    private void addParts( List pathNodes, List pathEdges, y.A.L directions, List result )
      {
        int partStart = 0;
        int direction = 0;
        // The loop runs one step past the last edge so that the final part is flushed.
        for( int i = 0; i <= pathEdges.size(); i++ )
          {
            boolean split = i == pathEdges.size();
            if( !split )
              {
                int d = along( (y.A.J) pathEdges.get( i ), (y.A.V) pathNodes.get( i ), directions );
                if( d != 0 && direction != 0 && d != direction )
                  {
                    split = true;
                  }
                else if( d != 0 )
                  {
                    direction = d;
                  }
              }
            if( split )
              {
                // The part from partStart to i has i + 1 - partStart nodes. For example, 5 nodes
                // split at edge 2 give parts of nodes 0-2 and 2-4, sharing the node where they
                // split.
                if( i + 1 - partStart >= minLength )
                  {
                    y.A.W nodes = new y.A.W( );
                    y.A.A_2 edges = new y.A.A_2( );
                    for( int k = partStart; k <= i; k++ ) nodes.add( pathNodes.get( k ) );
                    for( int k = partStart; k < i; k++ ) edges.add( pathEdges.get( k ) );
                    result.add( new b( (byte) 0, nodes, edges ) );
                  }
                partStart = i;
                // The new part takes its direction from the edge that caused the split, or from
                // nothing once the end is reached.
                direction = i < pathEdges.size()
                    ? along( (y.A.J) pathEdges.get( i ), (y.A.V) pathNodes.get( i ), directions ) : 0;
              }
          }
      }
  }
