package y.F;

/**
 * Computes a topological order of the nodes of a graph by a depth first search: every node comes
 * before the targets of its outgoing edges. On a graph with cycles, the edges that close a cycle
 * (back edges of the search) are ignored. The search is iterative, so deep graphs do not
 * overflow the stack.
 */
public class R
  {
    private final y.A.E graph;

    public R( y.A.E graph )
      {
        this.graph = graph;
      }

    /**
     * Returns the nodes of the graph in topological order.
     */
    public
    y.A.W ā( )
      {
        return ā( null );
      }

    /**
     * Returns the nodes of the graph in topological order. If <code>start</code> is not null, the
     * search begins at its source and follows it first, so its source and target are ordered
     * before the parts of the graph that do not depend on them.
     */
    public
    y.A.W ā( y.A.J start )
      {
        y.A.W result = new y.A.W( );
        boolean[] visited = new boolean[ graph.Ĝ() ];
        y.A.J[] edgeStack = new y.A.J[ graph.Ĝ() + 1 ];
        if( start != null )
          {
            y.A.V source = start.source( );
            visited[ source.index( ) ] = true;
            if( !visited[ start.target( ).index( ) ] )
              {
                visit( start.target( ), visited, edgeStack, result );
              }
            visit( source, visited, edgeStack, result );
          }
        // Sources first, so the order of independent parts follows the node order.
        for( y.A.F nc = graph.Ď(); nc.ă( ); nc.Ă( ) )
          {
            y.A.V node = nc.ĉ( );
            if( !visited[ node.index( ) ] && node.inDegree( ) == 0 )
              {
                visited[ node.index( ) ] = true;
                visit( node, visited, edgeStack, result );
              }
          }
        for( y.A.F nc = graph.Ď(); nc.ă( ); nc.Ă( ) )
          {
            y.A.V node = nc.ĉ( );
            if( !visited[ node.index( ) ] )
              {
                visited[ node.index( ) ] = true;
                visit( node, visited, edgeStack, result );
              }
          }
        return result;
      }

    // Depth first search from root, which is already marked visited; each node is put in front
    // of the result once all of its successors are, which gives the reverse post-order.
    private
    void visit( y.A.V root, boolean[] visited, y.A.J[] edgeStack, y.A.W result )
      {
        visited[ root.index( ) ] = true;
        if( root.outDegree( ) == 0 )
          {
            result.Ē( root );
            return;
          }
        int stackSize = 0;
        edgeStack[ stackSize ] = root.firstOutEdge( );
        while( stackSize >= 0 )
          {
            y.A.J edge = edgeStack[ stackSize ];
            y.A.V next = edge.target( );
            if( !visited[ next.index( ) ] )
              {
                visited[ next.index( ) ] = true;
                if( next.outDegree( ) == 0 )
                  {
                    result.Ē( next );
                  }
                else
                  {
                    edgeStack[ ++stackSize ] = next.firstOutEdge( );
                    continue;
                  }
              }
            y.A.J following = edge.nextOutEdge( );
            while( following == null )
              {
                // all out-edges of the source are done: it finishes after its successors
                result.Ē( edge.source( ) );
                if( --stackSize < 0 )
                  {
                    break;
                  }
                edge = edgeStack[ stackSize ];
                following = edge.nextOutEdge( );
              }
            if( stackSize >= 0 )
              {
                edgeStack[ stackSize ] = following;
              }
          }
      }
  }
