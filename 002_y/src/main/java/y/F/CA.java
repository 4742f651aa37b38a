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
      // A single null entry makes a loop over the types run once over all nodes when there are no
      // types.
      list.add(null);
    }
    else
    {
      Set set = new HashSet();
      for(y.A.F it = g.Ď(); it.ă(); it.Ă())
      {
        Object type = types.Ą(it.ĉ());
        // Set.add returns false for a type seen before, so each type is kept once, in first seen
        // order.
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
      // The add result doubles as the filter, so an edge between two visited nodes reaches subject
      // only once.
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
        // Exactly 0 means undirected, and -0.0 compares equal to 0.0; a NaN value counts as
        // directed but is not reversed.
        if(d != 0.0)
        {
          undirected = false;
          if(d < 0)
          {
            // Every reversed edge is collected so the reversing method at the end can turn it
            // back; the two calls belong together.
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
    // Mixed means at least one directed edge and at least one 0. Example: values 1, 0, -2 give
    // {false, true}; all 0 or no values give {true, false}.
    return new boolean[]{undirected, !undirected && zero != 0};
  }

  /**
   * Returns whether the edge may belong to a substructure: it is no self-loop and, with node
   * types, joins two nodes of equal type.
   */
  protected static boolean candidate(y.A.J e, y.A.L types)
  {
    if(e.isSelfLoop())
    {
      return false;
    }
    if(types != null)
    {
      Object s = types.Ą(e.source());
      Object t = types.Ą(e.target());
      // Two nodes without a type count as equal, so an edge between them is still a candidate.
      return s == null ? t == null : s.equals(t);
    }
    return true;
  }

  /** Returns, per node index, the number of candidate edges of the node. */
  protected static int[] candidateDegrees(y.A.E g, y.A.L types)
  {
    // The array has g.Ć() entries and is indexed by index(), so every node index must be below
    // that value.
    int[] degree = new int[g.Ć()];
    for(y.A.X it = g.ą(); it.ă(); it.Ă())
    {
      y.A.J e = it.ċ();
      if(candidate(e, types))
      {
        // Each candidate edge counts once at both ends; self-loops are never candidates, so one
        // edge never adds 2 to a node.
        degree[e.source().index()]++;
        degree[e.target().index()]++;
      }
    }
    return degree;
  }

  /** Returns a candidate edge of the node other than <code>except</code>, or null. */
  protected static y.A.J otherCandidate(y.A.V v, y.A.J except, y.A.L types)
  {
    for(y.A.X it = v.edges(); it.ă(); it.Ă())
    {
      y.A.J e = it.ċ();
      if(e != except && candidate(e, types))
      {
        return e;
      }
    }
    return null;
  }

  /**
   * Returns 1 if the edge is directed away from the given node, -1 if it is directed towards it
   * and 0 if it is undirected (no value, or 0). A positive value directs an edge from source to
   * target, a negative one from target to source.
   */
  protected static int along(y.A.J e, y.A.V from, y.A.L directions)
  {
    if(directions == null)
    {
      return 0;
    }
    double d = directions.ă(e);
    if(d == 0.0)
    {
      return 0;
    }
    // Example: value 2 on an edge s to t gives 1 from s and -1 from t; value -1 gives -1 from s
    // and 1 from t.
    boolean away = d > 0 ? e.source() == from : e.target() == from;
    return away ? 1 : -1;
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
