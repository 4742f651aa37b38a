/*
 * Greedily searches a graph for cliques of at least minCliqueSize nodes. Nodes flagged under the
 * ignore key, and nodes with too few neighbors, are handed to a work object first. Then, for each
 * distinct node label, nodes are tried as anchors in descending degree order. An anchor yields a
 * clique when its unmarked neighbors are pairwise joined, or would be after dropping one neighbor.
 * Nodes of each clique found are marked, so they are neither anchors nor neighbors in later tests.
 */
package y.F;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Finds cliques of a fixed minimum size.
 */
class CliqueFinder extends GraphSupport
{
  /**
   * Defaults to 4. find returns an empty list unless the graph passes both size checks against
   * this value, and against minCliqueSize * (minCliqueSize - 1) / 2, e.g. 6 for the default.
   */
  private int minCliqueSize;
  
  public CliqueFinder()
  {
    minCliqueSize = 4;
  }
  
  public int getMinCliqueSize()
  {
    return minCliqueSize;
  }
  
  public void setMinCliqueSize(int minCliqueSize)
  {
    this.minCliqueSize = minCliqueSize;
  }

  List find(y.A.E graph)
  {
    boolean c = Q.ć;
    
    List cliques = new ArrayList();
    
    // a clique of minimum size needs at least this many nodes and edges
    int minEdges = (minCliqueSize * (minCliqueSize - 1)) / 2;
    if(graph.Ć() >= minCliqueSize && graph.Ċ() >= minEdges)
    {
      y.E.a work = new y.E.a(graph);
      
      markLabelled(graph, work);
      
      L.ā(graph, work, false);
      
      // hide nodes whose degree is too small for a clique
      int max = minCliqueSize - 1;
      y.A.F it1 = graph.Ď();
      while(it1.ă() && c == false)
      {
        y.A.V v = it1.ĉ();
        // A member of a clique of minCliqueSize nodes has at least minCliqueSize - 1 neighbors,
        // e.g. 3 for the default of 4.
        if(v.degree() < max)
        {
          work.Ă(v);
        }
        it1.Ă();
      }
      
      List labels = distinctLabels(graph);
      y.A.L labelMap = null;
      y.E.v components = null;
      // distinctLabels yields a single entry when there is no label map, so the per-label
      // structure is built only when several labels exist.
      if(labels.size() > 1)
      {
        labelMap = graph.Ă(Substructures.NODE_TYPE_KEY);
        components = new y.E.v(graph, labelMap);
      }
      
      for(Iterator it = labels.iterator(); it.hasNext() && c == false;)
      {
        Object label = it.next();
        
        if(components != null)
        {
          components.ā(label);
        }
        
        // initialize
        y.A.W vertices = new y.A.W(graph.Ď());
        // order nodes by descending degree
        vertices.sort(new Comparator()
        {
          public int compare(Object o1, Object o2)
          {
            int diff = y.E.Z.ā(((y.A.V) o1).degree(),
                ((y.A.V) o2).degree());
            // Negating the comparison makes higher-degree nodes come first, so they are tried as
            // anchors before their neighbors.
            return -diff;
          }
        });
        y.A.K marks = y.E.g.ă();
        
        for(it1 = vertices.Ƙ(); it1.ă() && c == false;)
        {
          y.A.V v = it1.ĉ();
          
          if(marks.Ă(v) == false)
          {
            y.A.W neighbors = unmarkedNeighbors(v, marks);
            int j = neighbors.size();
            // With j >= max, the anchor plus its j unmarked neighbors has at least minCliqueSize
            // nodes.
            if(j >= max)
            {
              // Number of edges among j pairwise-joined nodes, e.g. j = 4 gives 6, compared with
              // the counted internal edges.
              int clique = (j * (j-1)) / 2;
              int edgesInBetween = countInternalEdges(
                  neighbors, null);
              
              if(clique == edgesInBetween)
              {
                y.A.W newClique = new y.A.W(v);
                newClique.addAll(neighbors);
                cliques.add(new b(
                    (byte) 4, newClique));
                
                markAll(newClique, marks);
              }
              else if(j >= minCliqueSize)
              {
                // try dropping a single neighbor to complete the clique
                int cliqueM1 = ((j-1)*(j-2))/2;
                // Dropping one node cannot raise the count, so the count must reach the target.
                // E.g. j = 5: 10 edges make a clique, and 6 are needed after one neighbor is
                // dropped.
                if(edgesInBetween >= cliqueM1)
                {
                  // The branch requires j >= minCliqueSize, so after dropping one neighbor the
                  // anchor still has at least minCliqueSize - 1 neighbors and the clique stays
                  // large enough.
                  y.A.F itNB = neighbors.Ƙ();
                  while(itNB.ă() && c == false)
                  {
                    y.A.V nv = itNB.ĉ();
                    // Recounts edges among the neighbors with nv left out entirely, both as a
                    // source and as a target.
                    edgesInBetween = countInternalEdges(neighbors, nv);
                    
                    if(edgesInBetween == cliqueM1)
                    {
                      neighbors.Ă(itNB);
                      y.A.W newClique = new y.A.W(v);
                      newClique.addAll(neighbors);
                      cliques.add(new b(
                          (byte) 4, newClique));
                      
                      markAll(newClique, marks);
                      // Stops at the first neighbor whose removal leaves a complete set, so at
                      // most one clique is taken per anchor.
                      break;
                    }
                    itNB.Ă();
                  }
                }
              }
            }
          }
          it1.Ă();
        }// end of for(it1=vertices.Ƙ(); ...
        
      } // end of for(it = labels.iterator(); ...
      
      if(components != null)
      {
        components.Ĉ();
      }
      work.Ċ();
    }
    
    return cliques;
  }
  
  private static void markAll(y.A.W marking, y.A.K marks)
  {
    boolean c = Q.ć;
    for(y.A.F it = marking.Ƙ(); it.ă() && c == false; it.Ă())
    {
      marks.ā(it.ĉ(), true);
    }
  }
  
  private static y.A.W unmarkedNeighbors(y.A.V v, y.A.L marks)
  {
    boolean c = Q.ć;
    y.A.W res = new y.A.W();
    
    for(y.A.F it = v.neighbors(); it.ă() && c == false; it.Ă())
    {
      y.A.V n = it.ĉ();
      if(marks.Ă(n) == false)
      {
        res.add(n);
      }
    }
    
    return res;
  }
  
  /**
   * Counts out-edges whose source and target both lie in nodes and differ from exclude; a null
   * exclude removes nothing, so every edge inside nodes is counted.
   */
  private static int countInternalEdges(y.A.W nodes, y.A.V exclude)
  {
    boolean c = Q.ć;
    
    int rval = 0;
    
    // The hash set gives constant-time average lookups for each edge target instead of a scan of
    // the list.
    HashSet set = new HashSet(nodes);
    set.remove(exclude);
    
    for(y.A.F it = nodes.Ƙ(); it.ă() && c == false;)
    {
      y.A.V v = it.ĉ();
      if(v.equals(exclude) == false)
      {
        for(y.A.X eit = v.outEdges(); eit.ă() && c == false;)
        {
          y.A.J e = eit.ċ();
          if(set.contains(e.target()))
          {
            rval++;
          }
          eit.Ă();
        }
      }
      it.Ă();
    }
    
    return rval;
  }
}
