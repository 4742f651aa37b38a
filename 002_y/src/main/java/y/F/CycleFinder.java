/*
 * Runs an iterative depth first search from every unvisited, non-ignored node, following only
 * edges that candidate accepts. Each edge back to an ancestor on the current path becomes a cycle
 * made of that edge and the tree path to it. The depth, parentEdge and onPath arrays, indexed by
 * node index, are shared by all roots. Afterwards the candidates are sorted by node count and
 * accepted greedily, so that no two results share a node.
 */
package y.F;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds cycles of any shape: a depth first search over the candidate edges (see
 * {@link CA#candidate}) closes one cycle with every edge that leads back to a node on the current
 * search path. The cycles are taken greedily, shortest first, so that no node belongs to two of
 * them; nodes marked under {@link Substructures#IGNORE_NODE_KEY} belong to none. Reports cycles of
 * at least the minimal length, as substructures of kind 1.
 */
class CycleFinder extends CA
  {
    /**
     * Cycles with fewer nodes are dropped; the default of 3 also drops the two-node cycles that
     * parallel edges form.
     */
    private int minLength = 3;

    public void setMinLength( int minLength )
      {
        this.minLength = minLength;
      }

    List find( y.A.E graph )
      {
        List result = new ArrayList( );
        // Nothing can be found when the graph's Ć() count is below the minimal length.
        if( graph.Ć() < minLength ) return result;
        y.A.L types = graph.Ă( Substructures.NODE_TYPE_KEY );
        y.A.L ignored = graph.Ă( Substructures.IGNORE_NODE_KEY );
        y.A.V[] all = graph.ğ();
        int n = all.length;
        int[] depth = new int[ n ];
        // -1 marks a node not reached yet.
        java.util.Arrays.fill( depth, -1 );
        y.A.J[] parentEdge = new y.A.J[ n ];
        boolean[] onPath = new boolean[ n ];
        List candidates = new ArrayList( );
        for( int s = 0; s < n; s++ )
          {
            y.A.V root = all[ s ];
            if( depth[ root.index() ] >= 0 || ( ignored != null && ignored.Ă( root ) ) ) continue;
            // iterative search; each frame holds the node and its edge cursor
            List stack = new ArrayList( );
            depth[ root.index() ] = 0;
            onPath[ root.index() ] = true;
            stack.add( new Object[]{ root, root.edges() } );
            while( !stack.isEmpty() )
              {
                Object[] frame = (Object[]) stack.get( stack.size() - 1 );
                y.A.V v = (y.A.V) frame[ 0 ];
                y.A.X ec = (y.A.X) frame[ 1 ];
                if( !ec.ă() )
                  {
                    onPath[ v.index() ] = false;
                    stack.remove( stack.size() - 1 );
                    continue;
                  }
                y.A.J e = ec.ċ();
                // The cursor is advanced before a child frame is pushed, so this frame resumes
                // with its next edge.
                ec.Ă();
                // Skipping the tree edge to the parent keeps it from closing a cycle with itself;
                // a parallel edge to the parent is a different edge and is not skipped.
                if( e == parentEdge[ v.index() ] || !candidate( e, types ) ) continue;
                y.A.V w = e.opposite( v );
                if( ignored != null && ignored.Ă( w ) ) continue;
                // A visited node that is an ancestor on the path closes a cycle; a finished node,
                // or a self-loop whose depth is not smaller, closes none. So each back edge yields
                // one cycle, seen from its deeper end.
                if( depth[ w.index() ] < 0 )
                  {
                    depth[ w.index() ] = depth[ v.index() ] + 1;
                    parentEdge[ w.index() ] = e;
                    onPath[ w.index() ] = true;
                    stack.add( new Object[]{ w, w.edges() } );
                  }
                else if( onPath[ w.index() ] && depth[ w.index() ] < depth[ v.index() ] )
                  {
                    // a back edge closes the cycle w ... v
                    y.A.W nodes = new y.A.W( );
                    y.A.A_2 edges = new y.A.A_2( );
                    // Walks the tree edges from v up to w, prepending, so the nodes run from w to
                    // v and the edges follow them; for path a-b-c with back edge c-a the result is
                    // nodes a,b,c and edges ab,bc,ca.
                    y.A.V u = v;
                    while( u != w )
                      {
                        nodes.add( 0, u );
                        y.A.J pe = parentEdge[ u.index() ];
                        edges.add( 0, pe );
                        u = pe.opposite( u );
                      }
                    nodes.add( 0, w );
                    edges.add( e );
                    if( nodes.size() >= minLength )
                      {
                        candidates.add( new b( SimpleCycleFinder.CYCLE, nodes, edges ) );
                      }
                  }
              }
          }
        // shortest first, and each node in one cycle only
        java.util.Collections.sort( candidates, ( p, q ) -> ( (b) p ).getNodes().size() - ( (b) q ).getNodes().size() );
        // Collections.sort is stable, so cycles of equal size are tried in the order the search
        // found them; a cycle is taken only if none of its nodes is used yet.
        boolean[] used = new boolean[ n ];
        for( int i = 0; i < candidates.size(); i++ )
          {
            b cycle = (b) candidates.get( i );
            boolean free = true;
            for( y.A.F nc = cycle.getNodes().Ƙ(); nc.ă() && free; nc.Ă( ) )
              {
                free = !used[ nc.ĉ().index() ];
              }
            if( !free ) continue;
            for( y.A.F nc = cycle.getNodes().Ƙ(); nc.ă(); nc.Ă( ) )
              {
                used[ nc.ĉ().index() ] = true;
              }
            result.add( cycle );
          }
        return result;
      }
  }
