/*
 * Enumerates successive source-to-target paths through a cursor. initialize runs dijkstra from the
 * target to get, for every node, a tree edge leading toward the target, and yields that tree path
 * first. It then gives each non-tree edge a detour weight and builds per-node labels outward from
 * the target with mergeLabels. Each advance takes a queued candidate, rebuilds its path by joining
 * detour edges with tree paths via collectEdges, and queues its successors. labels, nodes, weights
 * and marked are shared outer-class state, filled by initialize and then read by updateNode,
 * mergeLabels and advance.
 */
package y.F;

import java.util.Comparator;

class ShortestPathSolver {

  private Label[] labels;
  private y.A.V[] nodes;
  private y.A.M weights;
  private y.A.M marked;

  public y.A.b buildSequence(
    y.A.E graph,
    y.A.L costs,
    y.A.V s,
    y.A.V t,
    int maxPaths) {
    y.A.b actions = new y.A.b();
    // maxPaths serves as both the path limit and the expansion cap, so at most maxPaths paths are
    // produced in total.
    actions.ā(new PathCursor(graph, costs, s, t, (maxPaths), maxPaths));
    return actions;
  }
  
  public y.A.I createProvider(
    y.A.E graph,
    y.A.L costs,
    y.A.V s,
    y.A.V t,
    int maxExpansions) {
    // A path limit of 0x1F (31) exceeds 1, so full setup happens, and it only sizes the first
    // results array (32 slots); the count of paths is bounded by maxExpansions alone.
    return new PathCursor(graph, costs, s, t, 0x1F, maxExpansions);
  }


  /**
   * Requires labels[parentIdx] to be final already; initialize ensures this by processing a node
   * only after the node its tree edge leads to.
   */
  void updateNode(int nodeIdx, int parentIdx)
  {
    Label l0 = parentIdx != -1 ? labels[parentIdx] : null;
    int children = 0;
    
    y.A.J fe = null;
    for (y.A.J e = nodes[nodeIdx].firstOutEdge(); e != null; e = e.nextOutEdge())
    {
      boolean isOnSP = marked.Ă(e);
      double w = weights.ă(e);
      // Every marked edge except the lowest-weight one is counted, so children ends as the number
      // of marked edges minus one; a replaced fe becomes a child.
      if (isOnSP)
      {
        // the first marked edge is not counted among the children
        if (fe == null)
        {
          fe = e;
          continue;
        }
        if (w < weights.ă(fe))
        {
          fe = e;
        }
        children++;
      }
    }
    
    if (fe == null)
    {
      // With no detour edge here, the node shares its parent's label object unchanged.
      labels[nodeIdx] = l0;
      return;
    }
    else
    {
      labels[nodeIdx] = new Label();
      labels[nodeIdx].edge = fe;
      labels[nodeIdx].childCount = children;
      labels[nodeIdx].node = nodeIdx;
      
      if (children > 0)
      {
        // collect children
        y.A.J[] ch = new y.A.J[children];
        children = 0;
        for (y.A.J e = nodes[nodeIdx].firstOutEdge(); e != null; e = e.nextOutEdge())
        {
          if (marked.Ă(e) && e != fe)
          {
            ch[children++] = e;
          }
        }
        // create sorted set of child candidates
        
        S children2 = new S();
        for (int i = 0; i < ch.length; i++)
        {
          y.A.J e = ch[i];
          children2.ā(weights.ă(e), e);
        }
        labels[nodeIdx].candidates = children2;
      }
      else
      {
        labels[nodeIdx].candidates = null;
      }
    }
    
    // Persistently inserts the new single label into the parent's structure; l0 is cloned on the
    // way, so labels stored for other nodes stay intact.
    labels[nodeIdx] = mergeLabels(l0, labels[nodeIdx]);
  }

   
  /**
   * Follows the tree edge of each node until t is reached; if s equals t, nothing is added. s must
   * lie in t's tree.
   */
  void collectEdges(
    y.A.V s,
    y.A.V t,
    y.A.L costs,
    y.A.A_2 list)
  {
    y.A.V cur = s;
    while (cur != t)
    {
      // can never be null for e
      y.A.J e = (y.A.J)costs.Ą(cur);
      list.add(e);
      cur = e.target();
    }
  }


  /**
   * Keeps the label with the smaller edge weight on top and sends the other one into the left slot
   * when that slot is empty or shorter than the right, otherwise into the right. Example: l1 is a
   * lone label and l2 weighs less; sh gets length 1 and goes left, so the result is l2 with length
   * 1 and left = sh, whose links are cleared on reaching the empty slot.
   */
  Label mergeLabels(Label l1, Label l2)
  {
    if (l1 == null)
    {
      // l2 must be a clear label in this case
      l2.right = null;
      l2.left = null;
      l2.length = 0;
      return l2;
    }

    // insert l2 single child into l1
    //
    // check if new child l2 should
    // replace old child;
    // -- if so the old child is added
    // after some READJUSTMENT to the level
    // below (if it is not a simple label)
    // -- otherwise connect new l2 to the
    // next level; the shortest existing one
    // of l1's children has to be the single
    // level below l1
    Label sh = (Label)l1.clone();
    sh.length++;
    boolean addOld = !(sh.left != null
                    && (sh.right == null
                     || sh.right.length <= sh.left.length));
    if (weights.ă(sh.edge) > weights.ă(l2.edge))
    {
      // copy sh
      l2.left = sh.left;
      l2.right = sh.right;
      l2.length = sh.length;
      
      if (addOld)
      {
        l2.left = mergeLabels(l2.left, sh);
      }
      else
      {
        l2.right = mergeLabels(l2.right, sh);
      }
      return l2;
    }
    else
    {
      if (addOld)
      {
        sh.left = mergeLabels(sh.left, l2);
      }
      else
      {
        sh.right = mergeLabels(sh.right, l2);
      }
      return sh;
    }
  }
  
  /**
   * One entry of the per-node structure: left and right are sub-labels, length grows by one per
   * insertion, edge is this entry's detour edge, and candidates holds the other detour edges
   * leaving node, childCount of them.
   */
  static class Label implements Cloneable {
    Label left;
    Label right;
    int length;
    y.A.J edge;
    int node;
    S candidates;
    int childCount; 
    
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch(CloneNotSupportedException x)
      {
        throw new InternalError("Bogus");
      }
    }
  }

  /**
   * A queued path choice: edgeIndex -1 means label.edge, otherwise an index into label.candidates;
   * dist is the detour weight summed along the parent chain.
   */
  static class Candidate implements Cloneable {
    Candidate parent;
    Label label;
    int edgeIndex;
    double dist;
    
    public Object clone()
    {
      try
      {
        return super.clone();
      }
      catch(CloneNotSupportedException x)
      {
        throw new InternalError("Bogus");
      }
    }
  }

  /**
   * The current path is non-null exactly while the cursor has an element. Only forward movement is
   * supported.
   */
  class PathCursor implements y.A.I {

    y.A.E graph;
    y.A.L costs;
    y.A.V source;
    y.A.V target;
    int pathLimit;
    int maxExpansions;
    int expansions = 0;
    
    Candidate scratch;
    y.A.K predecessors;
    y.A.K distances;
    
    S queue;
    Candidate[] results;
    int resultCount;
    y.A.A_2 path;
    
    PathCursor(
      y.A.E graph,
      y.A.L costs,
      y.A.V source,
      y.A.V target,
      int pathLimit,
      int maxExpansions)
    {
      this.graph = graph;
      this.costs = costs;
      this.source = source;
      this.target = target;
      this.pathLimit = pathLimit;
      this.maxExpansions = maxExpansions;
      
      initialize();
    }


    /**
     * @see y.A.I#ă()
     */
    public boolean ă()
    {
      return path != null;
    }

    /**
     * @see y.A.I#Ă()
     */
    public void Ă()
    {
      advance();
    }

    /**
     * @see y.A.I#Ą()
     */
    public Object Ą()
    {
      return path;
    }

    /**
     * @see y.A.I#ć()
     */
    public void ć()
    {
      throw new UnsupportedOperationException("prev() not supported");
    }
    
    /**
     * @see y.A.I#ą()
     */
    public void ą()
    {
      throw new UnsupportedOperationException("toFirst() not supported");
    }

    /**
     * @see y.A.I#ā()
     */
    public void ā()
    {
      throw new UnsupportedOperationException("toLast() not supported");
    }

    /**
     * @see y.A.I#Ć()
     */
    public int Ć()
    {
      throw new UnsupportedOperationException("size() not supported");
    }
    
    void initialize()
    {
      path = null;
      
      // Both maps are filled by dijkstra: distances to the target and, per node, its tree edge
      // toward the target.
      predecessors = y.E.g.ā(new y.A.J[graph.Ĝ()]);
      distances = y.E.g.ā(new double[graph.Ĝ()]);
      for (y.A.X nc = graph.ą(); nc.ă(); nc.Ă())
      {
        graph.Ą(nc.ċ());
      }
      
      GraphPaths.dijkstra(graph, target, true, costs, distances, predecessors);
      for (y.A.X nc = graph.ą(); nc.ă(); nc.Ă())
      {
        graph.Ą(nc.ċ());
      }
      y.A.A_2 curPath = new y.A.A_2();
      // An unreachable source leaves path null, so the cursor is empty from the start.
      if (predecessors.Ą(source) != null || source == target)
      {
        collectEdges(source, target, predecessors, curPath);
        path = curPath;
        // With a limit of 1 or less no queue is built, so advance ends the iteration at once.
        if (pathLimit <= 1)
        {
          expansions++;
          return;
        }
        // now we have the shortest path tree rooted at the target node
        // assign weights corresponding to relative distances to the edges
        nodes = graph.ğ();
        labels = new Label[graph.Ĝ()];
        weights = y.E.g.Ă(new double[graph.ė()]);
        marked = y.E.g.ā(new boolean[graph.ė()]);
  
        for (y.A.F nc = graph.Ď(); nc.ă(); nc.Ă())
        {
          y.A.V s = nc.ĉ();
          y.A.J p = (y.A.J)predecessors.Ą(s);
          for (y.A.J e = s.firstOutEdge(); e != null; e = e.nextOutEdge())
          {
            if (e == p)
            {
              continue;
            }
            // Edges into nodes that cannot reach the target get no weight and stay unmarked. The
            // weight is the extra cost of taking e instead of s's tree edge: cost 5, distances 10
            // at s and 7 at e's target give 5 - 3 = 2.
            if (distances.ă(e.target()) < Double.MAX_VALUE)
            {
              double w = costs.ă(e) - (
                distances.ă(s) - distances.ă(e.target()));
              weights.ā(e, w);
              marked.ā(e, true);
            }
          }
        }
        
        // build tree upwards
        y.E.K pq = new y.E.K(graph.Ĝ());
        // Starts at the target and enqueues a node only through its own tree edge, so each node's
        // label is built after its tree parent's.
        pq.ā(target);
        while (!pq.Ă())
        {
          y.A.V s = (y.A.V)pq.Ć();
          y.A.J p = (y.A.J)predecessors.Ą(s);
          
          updateNode(s.index(), p == null ? -1 : p.target().index());
          
          for (y.A.J ie = s.firstInEdge(); ie != null; ie = ie.nextInEdge())
          {
            y.A.V pred = ie.source();
            p = (y.A.J)predecessors.Ą(pred);
            if (p == ie)
            {
              pq.ā(pred);
            }
          }
        }
        
        // No detour is reachable from the source, so only the tree path is produced.
        if (labels[source.index()] != null)
        {
          Comparator pqc = new Comparator() {
            public int compare(Object o1, Object o2)
            {
              return y.E.Z.ā(((Candidate)o1).dist, ((Candidate)o2).dist);
            }
          };
          
          results = new Candidate[pathLimit + 1];
          resultCount = 0;
          
          scratch = new Candidate();
          // The first candidate starts with the weight of the top detour edge in the source's
          // label.
          scratch.dist = weights.ă(labels[source.index()].edge);
          scratch.edgeIndex = -1;
          scratch.label = labels[source.index()];
          scratch.parent = null;
          
          queue = new S();
          queue.ā(scratch.dist, scratch.clone());
          
        }
        expansions++;
      }
    }

    void advance()
    {
      
      path = null;
      
      // By short-circuit evaluation, expansions grows only when a non-empty queue exists. Since
      // initialize already counted one, maxExpansions 3 yields paths at counts 1, 2 and 3 and
      // stops at 4.
      if (queue == null || queue.ă() || ++expansions > maxExpansions)
      {
        return;
      }
      
      Candidate cand = (Candidate)queue.Ć().getValue();
      y.A.J first = null;
      
      // paths are partially reversed (components are in reversed order);
      // so build complete path first by concatenating compontents
      y.A.A_2 list = new y.A.A_2();
      if (cand.edgeIndex != -1)
      {
        first = (y.A.J)cand.label.candidates.ā(cand.edgeIndex).getValue();
      }
      else
      {
        first = cand.label.edge;
      }
      list.đ(first);
      // collect first path component
      Candidate c;
      // Walks up the parent chain, adding a detour edge only for steps that picked a new edge
      // rather than moving inside one label structure.
      while((c = cand.parent) != null)
      {
        if (c.edgeIndex == -1 && (cand.edgeIndex == 0
              || cand.label == c.label.left
              || cand.label == c.label.right))
        {
          // no edge to add for this step
        }
        else
        {
          if (c.edgeIndex >= 0 && cand.edgeIndex == -1)
          {
            first = (y.A.J)c.label.candidates.ā(c.edgeIndex).getValue();
            list.đ(first);
          }
          else if (c.edgeIndex == -1)
          {
            first = c.label.edge;
            list.đ(first);
          }
        }
        cand = c;
      }
      
      // found start node for a new restricted shortest path
      
      y.A.A_2 newPath = new y.A.A_2();
      
      y.A.X ec;
      y.A.V cur = source;
      // Each detour edge is joined by tree paths: from the current node to its source, the edge
      // itself, then on from its target; the last tree path reaches the target.
      for (ec = list.ƕ(); ec.ă(); ec.Ă())
      {
        y.A.J e = ec.ċ();
        collectEdges(cur, e.source(), predecessors, newPath);
        cur = e.target();
        newPath.add(e);
      }
      collectEdges(cur, target, predecessors, newPath);
      
      path = newPath;
      
      if (results.length <= resultCount)
      {
        // Grows by the current length, but by at most 1024: 32 becomes 64, 2048 becomes 3072.
        Candidate[] newResults = new Candidate[
          results.length + Math.min(results.length, 1024)];
        System.arraycopy(results, 0, newResults, 0, results.length);
        results = newResults;
      }
      
      // scratch keeps this parent for every successor pushed below; each push stores a clone, so
      // later changes to scratch do not alter queued candidates.
      results[resultCount++] = 
        scratch.parent = cand = (Candidate)queue.Ă().getValue();
      
      // determine successor(s)
      int cei = cand.edgeIndex;
      Label cl = cand.label;
      double dist = cand.dist;
      
      y.A.J pe;
      
      if (cei != -1)
      {
        pe = (y.A.J)cl.candidates.ā(cei).getValue();
        
        scratch.label = cl;
        // next normal successor
        if (cl.childCount > 2 * cei + 1)
        {
          scratch.edgeIndex = 2 * cei + 1;
          scratch.dist = dist + weights.ă(scratch.label.candidates.ā(2 * cei + 1).getValue())- weights.ă(pe);
          queue.ā(scratch.dist, scratch.clone());
          
          // next next normal successor
          if (cl.childCount > 2 * cei + 2)
          {
            scratch.edgeIndex = 2 * cei + 2;
            scratch.dist = dist + weights.ă(scratch.label.candidates.ā(2 * cei + 2).getValue())- weights.ă(pe);
            queue.ā(scratch.dist, scratch.clone());
          }
        }
      }
      else
      {
        pe = cand.label.edge;
        
        scratch.edgeIndex = -1;
        // successor routing through left child of candidate
        if (cl.left != null)
        {
          scratch.label = cl.left;
          scratch.dist = dist + weights.ă(scratch.label.edge)- weights.ă(pe);
      
          queue.ā(scratch.dist, scratch.clone());
        }
        // successor routing through right child of candidate
        if (cl.right != null)
        {
          scratch.label = cl.right;
          scratch.dist = dist + weights.ă(scratch.label.edge)- weights.ă(pe);
      
          queue.ā(scratch.dist, scratch.clone());
        }
        
        // successor opening possibilities for further jobs below cl.edge
        if (cl.childCount > 0)
        {
          scratch.edgeIndex = 0;
          scratch.label = cl;
          scratch.dist = dist + 
            weights.ă(scratch.label.candidates.ā(0).getValue()) -
            weights.ă(pe);
          queue.ā(scratch.dist, scratch.clone());
        }
      }
      
      // special successor continuing at the target node of pe
      if (labels[pe.target().index()] != null)
      {
        scratch.edgeIndex = -1;
        scratch.label = labels[pe.target().index()];
        scratch.dist = dist + weights.ă(scratch.label.edge);
  
        queue.ā(scratch.dist, scratch.clone());
      }
    }

  }
}
