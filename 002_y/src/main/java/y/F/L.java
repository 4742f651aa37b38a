package y.F;

import java.util.HashSet;
import java.util.Set;

/**
 * Makes a graph simple for the time of an algorithm.
 */
class L
{
  private L()
  {
  }

  /**
   * Hides through <code>hider</code> the self-loops of the graph and, of each set of parallel
   * edges, all edges but the first one. With <code>directed</code> only edges of the same
   * direction are parallel; otherwise edges between the same two nodes are.
   */
  static void ā( y.A.E graph, y.E.a hider, boolean directed )
  {
    Set pairs = new HashSet();
    y.A.J[] edges = graph.Đ();
    for( int i = 0; i < edges.length; i++ )
    {
      y.A.J e = edges[ i ];
      if( e.isSelfLoop() )
      {
        hider.ă( e );
        continue;
      }
      int s = e.source().index();
      int t = e.target().index();
      // Without direction, swapping the ends so the smaller index comes first makes u-v and v-u
      // the same pair.
      if( !directed && s > t )
      {
        int tmp = s;
        s = t;
        t = tmp;
      }
      // The pair is packed into one long with s in the upper 32 bits. The first edge of a pair is
      // kept, and every later edge with the same key fails add and is hidden.
      if( !pairs.add( new Long( ( (long) s << 32 ) | ( t & 0xffffffffL ) ) ) )
      {
        hider.ă( e );
      }
    }
  }
}
