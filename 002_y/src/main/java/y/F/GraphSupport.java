package y.F;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class GraphSupport
{
  /**
   * Finds all matches in the specified graph.
   * 
   * @param graph the graph to search in
   * @return a <code>java.util.List</code> of the matches found.
   */
  abstract List find(y.A.E graph);
  
  protected void initDegrees(y.A.E g, y.A.K degrees)
  {
    boolean c = Q.ć;
    for(y.A.F it = g.Ď(); it.ă() && c == false; it.Ă())
    {
      y.A.V v = it.ĉ();
      degrees.ā(v, v.degree());
    }
  }
  
  protected void markLabelled(y.A.E g, y.E.a work)
  {
    boolean c = Q.ć;
    // Nodes flagged true in the o.ā map are hidden through work; without that map nothing is
    // hidden.
    y.A.L markLabels = g.Ă(Substructures.IGNORE_NODE_KEY);
    if(markLabels != null)
    {
      y.A.F it = g.Ď();
      while(it.ă() && c == false)
      {
        y.A.V v = it.ĉ();
        if(markLabels.Ă(v))
        {
          work.Ă(v);
        }
        it.Ă();
      }
    }
  }
  
  protected List distinctLabels(y.A.E g)
  {
    boolean c = Q.ć;
    y.A.L labels = g.Ă(Substructures.NODE_TYPE_KEY);
    List list = new ArrayList();
    if(labels == null)
    {
      // A single null entry lets callers run their per-label loop once when there are no labels.
      list.add(null);
    }
    else
    {
      Set set = new HashSet();
      for(y.A.F it = g.Ď(); it.ă() && c == false;)
      {
        Object label = labels.Ą(it.ĉ());
        // Labels keep the order in which they first appear.
        if(set.add(label))
        {
          list.add(label);
        }
        it.Ă();
      }
    }
    return list;
  }
  
  protected void addEdges(y.A.V node, b subject, Set edges)
  {
    boolean c = Q.ć;
    for(y.A.X it = node.edges(); it.ă() && c == false; it.Ă())
    {
      y.A.J e = it.ċ();
      // Across calls that share the set, each non-loop edge reaches subject only once.
      if(e.isSelfLoop() == false && edges.add(e))
      {
        subject.ā(e);
      }
    }
  }
  
  /**
   * Removes the edges with negative weight and collects them. The result
   * tells whether all weights are zero and whether zero and non-zero
   * weights are mixed.
   */
  protected boolean[] processEdges(y.A.E g, y.A.L potentials,
      y.A.A_2 negativeEdges)
  {
    boolean c = Q.ć;
    boolean isSP = true;
    
    int processed = 0;
    
    if(potentials != null)
    {
      for(y.A.X it = g.ą(); it.ă() && c == false;)
      {
        y.A.J e = it.ċ();
        double w = potentials.ă(e);
        if(w != 0.0)
        {
          isSP = false;
          if(w < 0)
          {
            // Negative edges are taken out of g and kept in negativeEdges.
            g.Ą(e);
            negativeEdges.add(e);
          }
        }
        else
        {
          processed++;
        }
        it.Ă();
      }
    }
    
    // The first entry is true with no map or when all weights are zero. The second is true when
    // some weights are non-zero and at least one is zero. Without a map the result is {true,
    // false}.
    return new boolean[]{isSP, isSP == false && processed!= 0};
  }
  
  protected void removeEdges(y.A.E g, y.A.A_2 edges)
  {
    boolean c = Q.ć;
    for(y.A.X it = edges.ƕ(); it.ă() && c == false; it.Ă())
    {
      g.Ą(it.ċ());
    }
  }
}

/* end of file */
