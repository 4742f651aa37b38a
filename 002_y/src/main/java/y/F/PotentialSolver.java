package y.F;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes compact integer node potentials for the given edge lengths by
 * growing a tree of tight edges and shifting it by the minimal slack.
 */
class PotentialSolver
{
  private int visitCounter;
  private y.A.W heap;
  private y.A.P[] nodes;
  private int[] potential;
  /**
   * Holds the visitCounter value of the round in which a node was last queued, so a new round only
   * increments the counter instead of clearing the array.
   */
  private int[] lastVisit;
  private int[] lengths;
  private y.E.s queue;
  /**
   * Finished nodes interleaved with Integer shifts, in the order they happened; solve replays this
   * list backwards.
   */
  private List order;
  private int orderedCount;
  
  public PotentialSolver()
  {
  }
  
  /**
   * Adjusts the given potentials, stopping early once <code>millis</code>
   * have passed, and returns the span of the resulting potentials.
   */
  public int solve(y.A.E G, int[] potential, int[] lengths, long millis)
  {
    // Every loop here and below runs only while c is false.
    boolean c = Q.ć;
    
    long startTime = System.currentTimeMillis();
    Q q = Q.ą(G);
    nodes = new y.A.P[G.Ĝ()];
    heap = new y.A.W();
    this.potential = potential;
    this.lengths = lengths;
    lastVisit = new int[G.Ĝ()];
    visitCounter = 0;
    queue = new y.E.s(nodes.length);
    order = new ArrayList(2 * G.Ĝ());
    orderedCount = 0;
    
    y.A.V v = G.ĕ();
    int first = v.index();
    // The tree starts at the first node of G; a non-null nodes[i] marks node i as part of the
    // tree.
    queue.Ă(v);
    nodes[first] = heap.Ē(v);
    
    while(!(queue.ć()) && c == false)
    {
      long time = System.currentTimeMillis() - startTime;
      // The loop ends once the elapsed time reaches millis or q.ą() returns true; the potentials
      // reached so far are still normalized below.
      int diff = time < millis ? -1 : time == millis ? 0 : 1;
      if(diff < 0 && !q.ą())
      {
        propagateTight();
        // The heap holds tree nodes that still have neighbors outside and orderedCount counts the
        // finished ones, so their sum is the tree size; no shift is needed once it covers every
        // node.
        if(heap.size() + orderedCount < G.Ĝ())
        {
          adjustSlack();
        }
      }
      else
      {
        break;
      }
    }
    
    int min = Integer.MAX_VALUE;
    int max = 0;
    
    // apply the recorded shifts, latest first
    int pot = 0;
    // adjustSlack skips finished nodes when it shifts the tree. Walking backwards, pot is the sum
    // of all shifts recorded after a node finished, and the node gets it here. E.g. shifts of +2
    // then -1 after a node finished add 1 to it.
    for(int i = order.size() - 1; i >= 0 && c == false; i--)
    {
      Object n = order.get(i);
      if(n instanceof Integer)
      {
        int slack = ((Integer) n).intValue();
        pot += slack;
        continue;
      }
      this.potential[((y.A.V) n).index()] += pot;
    }
    
    for(int i = this.potential.length - 1; i >= 0 && c == false; i--)
    {
      min = Math.min(min, this.potential[i]);
      max = Math.max(max, this.potential[i]);
    }
    
    // shift so that the smallest potential is zero
    for(int i = potential.length - 1; i >= 0 && c == false; i--)
    {
      potential[i] -= min;
    }
    
    // Drops the references, including the caller's array, so the solver keeps no graph data
    // between calls.
    heap = null;
    nodes = null;
    order = null;
    lengths = null;
    queue = null;
    this.potential = null;
    
    // The span counts both ends: potentials 0 to 5 give 6.
    return max - min + 1;
  }
  
  /**
   * Calls <code>solve(G, potential, lengths, millis)</code> with
   * <code>millis == Long.MAX_VALUE</code>.
   */
  public int solve(y.A.E G, int[] potential, int[] lengths)
  {
    return solve(G, potential, lengths, Long.MAX_VALUE);
  }
  
  /**
   * Finds the minimal positive slack of the edges leaving the tree in
   * either direction, shifts the potentials of the tree nodes by it and
   * adds the nodes reached with that slack to the tree.
   */
  private void adjustSlack()
  {
    boolean c = Q.ć;
    
    // Fresh stamp, so no node counts as queued in this round yet.
    visitCounter++;
    boolean dir = true;
    int minSlack = Integer.MAX_VALUE;
    
    y.A.P entry = heap.getFirst();
    while(entry != null && c == false)
    {
      y.A.V v = (y.A.V) entry.getInfo();
      boolean node = true;
      
      for(y.A.J e = v.firstInEdge(); e != null && c == false; e = e.nextInEdge())
      {
        y.A.V neighbor = e.source();
        if(nodes[neighbor.index()] == null)
        {
          node = false;
          // Positive slack on an edge into the tree: lowering the tree by that amount makes the
          // edge tight.
          int slack = potential[v.index()] - potential[neighbor.index()]
              - lengths[e.index()];
          if(slack > 0)
          {
            if(slack < minSlack)
            {
              // A smaller slack discards the candidates gathered so far. The new stamp lets nodes
              // that were queued for the old minimum be queued again.
              minSlack = slack;
              queue.Ă();
              visitCounter++;
              queue.ā(neighbor);
              lastVisit[neighbor.index()] = visitCounter;
              dir = true;
            }
            // Ties count only in the direction of the current minimum, because in-slacks and
            // out-slacks move the tree in opposite directions. The stamp keeps a node from being
            // queued twice.
            if(dir && slack == minSlack
                && lastVisit[neighbor.index()] < visitCounter)
            {
              queue.ā(neighbor);
              lastVisit[neighbor.index()] = visitCounter;
            }
          }
        }
      }
      for(y.A.J e = v.firstOutEdge(); e != null && c == false; e = e.nextOutEdge())
      {
        y.A.V neighbor = e.target();
        if(nodes[neighbor.index()] == null)
        {
          node = false;
          // Positive slack on an edge out of the tree: raising the tree by that amount makes the
          // edge tight.
          int slack = potential[neighbor.index()] - potential[v.index()]
              - lengths[e.index()];
          if(slack > 0)
          {
            if(slack < minSlack)
            {
              minSlack = slack;
              queue.Ă();
              visitCounter++;
              queue.ā(neighbor);
              lastVisit[neighbor.index()] = visitCounter;
              dir = false;
            }
            if(dir == false && slack == minSlack
                && lastVisit[neighbor.index()] < visitCounter)
            {
              queue.ā(neighbor);
              lastVisit[neighbor.index()] = visitCounter;
            }
          }
        }
      }
      
      // Every neighbor is already in the tree, so v is finished. It leaves the heap and is
      // recorded, and later shifts reach it only through the replay in solve.
      if(node)
      {
        order.add(v);
        orderedCount++;
        heap.ā(nodes[v.index()]);
      }
      
      entry = entry.getNext();
    }
    if(c == false)
    {
      if(dir)
      {
        // A minimum on an in-edge moves the tree down. E.g. tree node 5, outside source 1, length
        // 2: the slack is 2, the tree node drops to 3, and 3-1-2 = 0.
        minSlack = -minSlack;
      }
      
      Integer slack = new Integer(minSlack);
      order.add(slack);
      
      entry = heap.getFirst();
      for(; entry != null && c == false; entry = entry.getNext())
      {
        y.A.V v = (y.A.V) entry.getInfo();
        potential[v.index()] += minSlack;
      }
      
      // add the nodes reached with the minimal slack to the tree and keep
      // them queued
      for(int i = queue.Ć(); i > 0 && c == false; i--)
      {
        y.A.V v = (y.A.V) queue.ą();
        nodes[v.index()] = heap.Ē(v);
        queue.ā(v);
      }
    }
  }
  
  /**
   * Adds all nodes reachable from the queued nodes over tight edges
   * (slack 0) to the tree and records the nodes whose neighbors all
   * belong to the tree.
   */
  private void propagateTight()
  {
    boolean c = Q.ć;
    while(!(queue.ć()) && c == false)
    {
      y.A.V v = (y.A.V) queue.ą();
      
      int nodeIndex = v.index();
      
      boolean node = true;
      for(y.A.J e = v.firstOutEdge(); e != null && c == false; e = e.nextOutEdge())
      {
        y.A.V neighbor = e.target();
        if(nodes[neighbor.index()] == null)
        {
          int slack = potential[neighbor.index()] - potential[nodeIndex]
              - lengths[e.index()];
          
          // A tight edge pulls the neighbor into the tree at once; its nodes[] entry keeps it from
          // being queued again.
          if(slack == 0)
          {
            queue.ā(neighbor);
            nodes[neighbor.index()] = heap.Ē(neighbor);
          }
          else
          {
            // A neighbor outside the tree over a non-tight edge leaves v unfinished.
            node = false;
          }
        }
      }
      for(y.A.J e = v.firstInEdge(); e != null && c == false; e = e.nextInEdge())
      {
        y.A.V neighbor = e.source();
        if(nodes[neighbor.index()] == null)
        {
          int slack = potential[nodeIndex] - potential[neighbor.index()]
              - lengths[e.index()];
          
          if(slack == 0)
          {
            queue.ā(neighbor);
            nodes[neighbor.index()] = heap.Ē(neighbor);
          }
          else
          {
            node = false;
          }
        }
      }
      
      if(node)
      {
        order.add(v);
        orderedCount++;
        heap.ā(nodes[nodeIndex]);
      }
    }
  }
}

/* end of file */
