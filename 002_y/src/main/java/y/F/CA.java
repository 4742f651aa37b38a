package y.F;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Common steps of the finders of substructures: node degrees, ignored nodes, node types, edge
 * directions and collecting edges.
 */
abstract class CA
{
  /** Stores the degree of every node. */
  protected void ā(y.A.E g, y.A.K degrees)
  {
    for(y.A.F it = g.Ď(); it.ă(); it.Ă())
    {
      y.A.V v = it.ĉ();
      degrees.ā(v, v.degree());
    }
  }

  /** Hides through <code>work</code> the nodes that are marked to be ignored. */
  protected void ā(y.A.E g, y.E.a work)
  {
    y.A.L ignored = g.Ă(Substructures.IGNORE_NODE_KEY);
    if(ignored != null)
    {
      for(y.A.F it = g.Ď(); it.ă(); it.Ă())
      {
        y.A.V v = it.ĉ();
        if(ignored.Ă(v))
        {
          work.Ă(v);
        }
      }
    }
  }

  /**
   * Returns the distinct node types in the order they first appear; a single null entry when the
   * graph has no node types.
   */
  protected List Ă(y.A.E g)
  {
    y.A.L types = g.Ă(Substructures.NODE_TYPE_KEY);
    List list = new ArrayList();
    if(types == null)
    {
      list.add(null);
    }
    else
    {
      Set set = new HashSet();
      for(y.A.F it = g.Ď(); it.ă(); it.Ă())
      {
        Object type = types.Ą(it.ĉ());
        if(set.add(type))
        {
          list.add(type);
        }
      }
    }
    return list;
  }

  /** Adds the edges of the node that are no self-loops and not in <code>edges</code> yet. */
  protected void ā(y.A.V node, b subject, Set edges)
  {
    for(y.A.X it = node.edges(); it.ă(); it.Ă())
    {
      y.A.J e = it.ċ();
      if(!e.isSelfLoop() && edges.add(e))
      {
        subject.ā(e);
      }
    }
  }

  /**
   * Reverses the edges whose direction value is negative and collects them. The first entry of
   * the result tells whether all edges are undirected (no values, or all 0), the second whether
   * directed and undirected edges are mixed.
   */
  protected boolean[] ā(y.A.E g, y.A.L directions, y.A.A_2 reversed)
  {
    boolean undirected = true;
    int zero = 0;
    if(directions != null)
    {
      y.A.J[] edges = g.Đ();
      for(int i = 0; i < edges.length; i++)
      {
        double d = directions.ă(edges[i]);
        if(d != 0.0)
        {
          undirected = false;
          if(d < 0)
          {
            g.Ą(edges[i]);
            reversed.add(edges[i]);
          }
        }
        else
        {
          zero++;
        }
      }
    }
    return new boolean[]{undirected, !undirected && zero != 0};
  }

  /** Reverses the given edges back. */
  protected void ā(y.A.E g, y.A.A_2 edges)
  {
    for(y.A.X it = edges.ƕ(); it.ă(); it.Ă())
    {
      g.Ą(it.ċ());
    }
  }
}
