package y.F;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import y.A.E;
import y.A.F;
import y.A.K;
import y.A.L;
import y.A.M;

/**
 * Divisive clustering algorithm to find clusters of nodes in graphs.
 * <p>
 * The algorithm repeatedly removes the edge with the highest value from the graph.
 * Whenever a group of nodes becomes disconnected, the unreachable nodes form a new group
 * and the resulting grouping is evaluated with a modularity score. The best grouping
 * found is reported.
 * </p> 
 */
class ModularityClustering {

  /** 
   * The edge with the highest value in a group, together with that value.
   */
  private static class BestEdge {
    /** the value of the edge */
    double value;
    /** the edge to look at */
    y.A.J edge;
  }

  /**
   * An edge that touches a node of degree 1 is given value 0, so it is never preferred over other
   * edges. Removing such an edge would only cut off a single node.
   */
  private static void zeroLeafEdges(List outEdges, M weights) {
    for(y.A.J e: (List<y.A.J>) outEdges) {
      if(e.source().degree() == 1 || e.target().degree() == 1){
        weights.ā(e, 0d);
      }
    }
  }  
  
  /**
   * Re-adds each of the given edges that the graph does not contain.
   */
  private void restoreEdges(y.A.E g, y.A.J[] edges) {
    // Only edges the graph no longer contains are added back, so the edges that were never removed
    // are not duplicated.
    for(int i = edges.length - 1; i >= 0; i--){
      if(!g.ă(edges[i])){
        g.ā(edges[i]);
      }
    }
  }
  
  /**
   * Copies the group id of each node from the source map to the target map.
   */
  private void copyIndices(y.A.E graph, y.A.K source, y.A.K target) {
    for(F it = graph.Ď(); it.ă(); it.Ă()){
      y.A.V n = it.ĉ();
      target.ā(n, source.ā(n));
    }
  }
  
  /**
   * Collects all outgoing edges for a list of nodes into a new list.
   */
  private static ArrayList outEdgesOf(List nodes) {
    ArrayList result = new ArrayList();
    for(y.A.V n: (List<y.A.V>) nodes) {
      for(y.A.J e = n.firstOutEdge(); e != null; e = e.nextOutEdge()){
        result.add(e);
      }
    }
    return result;
  }
  
  private void zeroAll(List edges, M weights) {
    for(Object o: edges) {
      weights.ā(o, 0d);
    }
  }
  
  /** Copies an array list into a new array list. */
  private ArrayList copyList(ArrayList list) {
    ArrayList cp = new ArrayList();
    for(Iterator it = list.iterator(); it.hasNext();) {
      cp.add(it.next());
    }
    return cp;
  }
  
  /**
   * Collects the nodes of each group into a list of lists, indexed by group id.
   */
  private List groupNodes(y.A.E g, y.A.K groups, int numGroups) {
    ArrayList arrayListlist = new ArrayList();
    for(int i = 0; i < numGroups; i++) {
      arrayListlist.add(new ArrayList());
    }
    // With a single group, every node goes into list 0 and the group ids are not read.
    if(numGroups == 1){
      for(F nodes = g.Ď(); nodes.ă(); nodes.Ă()){
        ArrayList curr = (ArrayList)arrayListlist.get(0);
        curr.add(nodes.ĉ());
      }
      return arrayListlist;
    }
    
    for(F nodes = g.Ď(); nodes.ă(); nodes.Ă()){
      y.A.V n = nodes.ĉ();
      // Group ids must lie in 0 to numGroups-1, or get will throw.
      ArrayList curr = (ArrayList)arrayListlist.get(groups.ā(n));
      curr.add(n);
    }
    return arrayListlist;
  }
  
  /**
   * Computes the modularity of the given grouping.
   */
  private double clusteringScore(y.A.J[] edges, y.A.K groups, int numGroups, boolean directed) {
    double[][] modularity = new double[numGroups][numGroups];
    
    // With mm equal to 0 the divisions below give NaN; bestSplit returns early on an edgeless
    // graph before this can happen.
    int mm = edges.length;
    if(directed){
      for(int i = mm - 1; i >= 0; i--) {
        int si = groups.ā(edges[i].source());
        int ti = groups.ā(edges[i].target());
        modularity[si][ti]++;
      }
    } else {
      for(int i = mm - 1; i >= 0; i--) {
        int si = groups.ā(edges[i].source());
        int ti = groups.ā(edges[i].target());
        modularity[si][ti] += si == ti ? 1d : 0.5d;
        // In undirected mode each edge counts in both directions, making the matrix symmetric.
        // An edge between groups counts one half in each direction, so the total weight stays mm.
        modularity[ti][si] += si == ti ? 1d : 0.5d;
      }
      // diagonal entries are otherwise counted twice each.
      for(int i = numGroups - 1; i >= 0; i--) {
        modularity[i][i] /= 2d;
      }
    }
    
    double traceQ = 0d;
    double normsQ = 0d;
    
    for(int i = numGroups - 1; i >= 0; i--) {
      traceQ += modularity[i][i];
      double E_in = 0d;
      double E_out = 0d;
      for(int j = numGroups - 1; j >= 0; j--) {
        E_in += modularity[i][j];
        E_out += modularity[j][i];
      }
      // Q equals the fraction of edges that stay inside groups minus the product of row and column
      // sums. For example, with 2 groups, 4 edges, 3 internal and 1 between, Q = 3/4 - (16/4...
      // normalised) - follow the formula: trace/mm - sum(in*out)/mm².
      normsQ += E_in*E_out;
    }
    traceQ /= mm;
    normsQ /= mm*mm;
    return traceQ - normsQ;
  }
  
  /**
   * Moves all nodes of the group that are not reachable from its first node
   * into a new group.
   * @return the new number of groups.
   */
  private int splitGroup(y.A.E g, List group, y.A.K groups, List allGroups, int numGroups) {
    boolean[] flags = new boolean[g.Ĝ()];
    // Reachability is tested from the first node only. Nodes it cannot reach all go into the one
    // new group, even if they themselves form several components.
    Components.markReachable(g, (y.A.V)group.get(0), false, flags);
    
    for(y.A.V n: (List<y.A.V>) group){
      if(!flags[n.index()]){
        List newGroup = new ArrayList();
        // The old group's list is edited in place, and the group lists stay indexed by group id.
        List oldGroup =(ArrayList) allGroups.get(groups.ā((y.A.V)group.get(0)));
        // we found a disconnected node n in a group with at least 2 members
        for(y.A.V m: (List<y.A.V>) group){
          if(!flags[m.index()]){
            groups.ā(m, numGroups);
            newGroup.add(m);
            int index = oldGroup.indexOf(m);
            if(index >= 0){
              oldGroup.remove(index);
            }
          }
        }
        allGroups.add(newGroup);
        // At most one group is split per call, so the group count grows by at most one.
        return numGroups + 1;
      }
    }
    return numGroups;
  }
  
  private BestEdge maxEdge(List edges, M weights) {
    // A value of -1 with a null edge marks a group that has no edges; pickEdge can then return
    // null.
    double min = -Double.MAX_VALUE;
    BestEdge be = new BestEdge();
    be.value = -1d;
    for(y.A.J e: (List<y.A.J>) edges) {
      if(weights.ă(e) > min) {
        min = weights.ă(e);
        be.value = weights.ă(e);
        be.edge = e;
      }
    }
    return be;
  }
  
  
  /**
   * Updates the best edge of the last handled group (and, if that group was split,
   * adds the best edge of the new group) and returns the best edge over all groups.
   */
  private y.A.J pickEdge(List possible, List currentEdges, M weights, y.A.K groups, boolean groupSplit, int lastGroup) {
    double min = -Double.MAX_VALUE;
    y.A.J result = null;
    
    if(lastGroup != -1){
      if(groupSplit){
        double valMin = -Double.MAX_VALUE;
        double valMax = -Double.MAX_VALUE;
        BestEdge beMin = new BestEdge();
        BestEdge beMax = new BestEdge();
        beMin.value = -1d;
        beMax.value = -1d;
        for(Iterator it = currentEdges.iterator(); it.hasNext();) {
          y.A.J e = (y.A.J)it.next();
          int index = groups.ā(e.source());
          if(index == lastGroup){
            if(weights.ă(e) > valMin) {
              valMin = weights.ă(e);
              beMin.value = valMin;
              beMin.edge = e;
            } 
          } else {
            if(weights.ă(e) > valMax) {
              valMax = weights.ă(e);
              beMax.value = valMax;
              beMax.edge = e;
            } 
          }
        }
        // After a split, the old group keeps its best edge and the new group, whose id is
        // numGroups, gets its best edge appended. This keeps possible indexed by group id.
        possible.set(lastGroup, beMin);
        possible.add(beMax);
      } else {
        double val = -Double.MAX_VALUE;
        BestEdge be = new BestEdge();
        be.value = -1d;
        for(Iterator it = currentEdges.iterator(); it.hasNext();) {
          y.A.J e = (y.A.J)it.next();
          if(weights.ă(e) > val) {
            val = weights.ă(e);
            be.value = val;
            be.edge = e;
          }
        }
        possible.set(lastGroup, be);
      }
    }
    
    for(Iterator it = possible.iterator(); it.hasNext();) {
      BestEdge be = (BestEdge)it.next();
      // Strict comparison means that on ties, the group with the lowest id wins.
      if(be.value > min) {
        min = be.value;
        result = be.edge;
      }
    }
    return result;
  }

  /**
   * Repeatedly removes the best edge from the graph, splits groups that become
   * disconnected and keeps track of the grouping with the best modularity score.
   * At the end all removed edges are restored and <code>groups</code> holds the best grouping.
   * @param g the input graph.
   * @param groups the group id of each node.
   * @param minSize the minimum number of groups for a grouping to be evaluated.
   * @param maxSize the maximum number of groups for a grouping to be evaluated;
   * the search stops once this number is reached.
   * @param directed whether the modularity score treats edges as directed.
   * @param weights optional edge weights, may be <code>null</code>.
   * @return the number of groups of the best grouping found.
   */
  int bestSplit(E g, K groups, 
      int minSize, int maxSize, boolean directed, L weights) {
    // With no edges there is nothing to remove, so the grouping given is returned as it is.
    if(g.ė() == 0){
      return Components.countGroups(g, groups);
    }

    y.A.J[] allEdges = g.Đ();

    int numGroups = Components.countGroups(g, groups);
    List newGroups = groupNodes(g, groups, numGroups);
    
    List edgeQueue = new ArrayList();
    
    double currMax = -Double.MAX_VALUE;
    // Holds the best grouping seen so far. If no evaluated grouping reaches minSize, it stays all
    // zeros and the method returns 0.
    K best = y.E.g.ā(new int[g.Ĝ()]);
    int numGroupsBest = 0;
    
    if(numGroups >= minSize){
      currMax = clusteringScore(allEdges, groups, numGroups, directed);
      copyIndices(g, groups, best);
      numGroupsBest = numGroups;
    }
    ArrayList graphEdges = null;
    // The edge values are kept in a map created by the graph and handed back to it when the method
    // returns.
    M edgeValues = g.ġ();
    int lastChild = -1;
    boolean foundDisconnected = false;

    // determine the best edge of each group
    for(Iterator it = newGroups.iterator(); it.hasNext();) {
      ArrayList<y.A.V> currentGroup =(ArrayList<y.A.V>) it.next();
      graphEdges = outEdgesOf(currentGroup);

      if(weights == null){
        Ordering.sortGroup(g, currentGroup, graphEdges, edgeValues, directed);
      } else {
        Ordering.sortGroup(g, currentGroup, graphEdges, edgeValues, directed, weights);
      }
    
      zeroLeafEdges(graphEdges, edgeValues);
      
      edgeQueue.add(maxEdge(graphEdges, edgeValues));
    }

    TimedState split = new TimedState(g);
    do {
      // On the first pass lastChild is -1, so the edge is picked straight from the initial
      // per-group bests without any update.
      y.A.J myEdg = pickEdge(edgeQueue, graphEdges, edgeValues, groups, foundDisconnected, lastChild);
      // remove the best edge from the graph
      g.ĉ(myEdg);
      // The edge has already been removed here; its source node still gives the group that the
      // edge belonged to.
      lastChild = groups.ā(myEdg.source());
      
      // we copy the current group of nodes - this list will contain the result of our processing.
      ArrayList currGroupNodes = copyList((ArrayList)newGroups.get(lastChild)); 
    
      int newNumGroups = splitGroup(g, currGroupNodes, groups, newGroups, numGroups);

      if(newNumGroups > numGroups) {
        foundDisconnected = true;
        if(newNumGroups >= minSize && newNumGroups <= maxSize){
          double score = clusteringScore(allEdges, groups, newNumGroups, directed);
          if(score > currMax) {
            currMax = score;
            numGroupsBest = newNumGroups;
            copyIndices(g, groups, best);
          }
        }
        numGroups = newNumGroups;
      } else {
        foundDisconnected = false;
      }

      // recompute the edge values of the affected group
      graphEdges = outEdgesOf(currGroupNodes);
      // Values are reset first, so edges left outside the new edge list cannot keep stale values.
      zeroAll(graphEdges, edgeValues);

      if(weights == null){
        Ordering.sortGroup(g, currGroupNodes, graphEdges, edgeValues, directed);
      } else {
        Ordering.sortGroup(g, currGroupNodes, graphEdges, edgeValues, directed, weights);
      }
      zeroLeafEdges(graphEdges, edgeValues);

      // The loop always ends through this branch, and every exit restores all removed edges and
      // the best grouping.
      if(!split.hasTimeLeft() || newNumGroups >= maxSize || g.ė() == 0) { 
        restoreEdges(g, allEdges);
        copyIndices(g, best, groups);
        g.ā(edgeValues);
        return numGroupsBest;
      }
    } while (true);
  }
  /**
   * Reachability and group counting.
   */
  private static final class Components {
    private Components() {
    }

    /**
     * Marks in <code>flags</code> (indexed by node index) every node that can be reached from the
     * start node over the edges the graph holds now; with <code>directed</code> only along the
     * edge directions.
     */
    static void markReachable(E g, y.A.V start, boolean directed, boolean[] flags) {
      List queue = new ArrayList();
      queue.add(start);
      flags[start.index()] = true;
      for(int head = 0; head < queue.size(); head++) {
        y.A.V v = (y.A.V)queue.get(head);
        for(y.A.J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          mark(e.target(), flags, queue);
        }
        if(!directed) {
          for(y.A.J e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
            mark(e.source(), flags, queue);
          }
        }
      }
    }

    private static void mark(y.A.V v, boolean[] flags, List queue) {
      if(!flags[v.index()]) {
        flags[v.index()] = true;
        queue.add(v);
      }
    }

    /**
     * Returns the number of groups: one more than the largest group id of the nodes, 0 for an
     * empty graph.
     */
    static int countGroups(E g, K groups) {
      int max = -1;
      for(F it = g.Ď(); it.ă(); it.Ă()) {
        max = Math.max(max, groups.ā(it.ĉ()));
      }
      return max + 1;
    }
  }

  /**
   * Edge values of a group: the edge betweenness, that is for every edge the number of shortest
   * paths between nodes of the group that run over it (each path shared evenly when there are
   * several shortest ones).
   */
  private static final class Ordering {
    private Ordering() {
    }

    /** Stores the betweenness of the edges, every edge counting 1 towards a path's length. */
    static void sortGroup(E g, List group, List edges, M values, boolean directed) {
      sortGroup(g, group, edges, values, directed, null);
    }

    /**
     * Stores the betweenness of the edges; with weights, the length of a path is the sum of the
     * weights of its edges.
     */
    static void sortGroup(E g, List group, List edges, M values, boolean directed, L weights) {
      java.util.Map sum = new java.util.HashMap();
      for(Object o: edges) {
        sum.put(o, Double.valueOf(0d));
      }
      for(Object o: group) {
        accumulate(g, (y.A.V)o, directed, weights, sum);
      }
      for(Object o: edges) {
        // an undirected path is found from both of its ends
        double v = ((Double)sum.get(o)).doubleValue();
        values.ā(o, directed ? v : v / 2d);
      }
    }

    /** Adds the dependencies of the shortest paths from one source (Brandes' scheme). */
    private static void accumulate(E g, y.A.V s, boolean directed, L weights, java.util.Map sum) {
      java.util.Map dist = new java.util.HashMap();
      java.util.Map sigma = new java.util.HashMap();
      java.util.Map preds = new java.util.HashMap();
      List order = new ArrayList();
      java.util.PriorityQueue queue = new java.util.PriorityQueue(11,
          (a, b) -> Double.compare(((double[])a)[0], ((double[])b)[0]));
      java.util.Map byIndex = new java.util.HashMap();
      dist.put(s, Double.valueOf(0d));
      sigma.put(s, Double.valueOf(1d));
      queue.add(new double[]{0d, s.index()});
      byIndex.put(Integer.valueOf(s.index()), s);
      java.util.Set settled = new java.util.HashSet();
      while(!queue.isEmpty()) {
        double[] top = (double[])queue.poll();
        y.A.V v = (y.A.V)byIndex.get(Integer.valueOf((int)top[1]));
        if(!settled.add(v) || top[0] > ((Double)dist.get(v)).doubleValue()) {
          continue;
        }
        order.add(v);
        List incident = new ArrayList();
        for(y.A.J e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          incident.add(e);
        }
        if(!directed) {
          for(y.A.J e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
            incident.add(e);
          }
        }
        for(Object o: incident) {
          y.A.J e = (y.A.J)o;
          if(e.isSelfLoop()) {
            continue;
          }
          y.A.V w = e.opposite(v);
          double len = ((Double)dist.get(v)).doubleValue() + (weights != null ? weights.ă(e) : 1d);
          Double old = (Double)dist.get(w);
          if(old == null || len < old.doubleValue() - 1e-9) {
            dist.put(w, Double.valueOf(len));
            sigma.put(w, Double.valueOf(0d));
            preds.put(w, new ArrayList());
            byIndex.put(Integer.valueOf(w.index()), w);
            queue.add(new double[]{len, w.index()});
            old = Double.valueOf(len);
          }
          if(Math.abs(len - old.doubleValue()) <= 1e-9 && !settled.contains(w)) {
            sigma.put(w, Double.valueOf(((Double)sigma.get(w)).doubleValue() + ((Double)sigma.get(v)).doubleValue()));
            ((List)preds.get(w)).add(e);
          }
        }
      }
      java.util.Map delta = new java.util.HashMap();
      for(int i = order.size() - 1; i >= 0; i--) {
        y.A.V w = (y.A.V)order.get(i);
        List p = (List)preds.get(w);
        if(p == null) {
          continue;
        }
        double dw = delta.containsKey(w) ? ((Double)delta.get(w)).doubleValue() : 0d;
        double sw = ((Double)sigma.get(w)).doubleValue();
        for(Object o: p) {
          y.A.J e = (y.A.J)o;
          y.A.V v = e.opposite(w);
          double c = ((Double)sigma.get(v)).doubleValue() / sw * (1d + dw);
          if(sum.containsKey(e)) {
            sum.put(e, Double.valueOf(((Double)sum.get(e)).doubleValue() + c));
          }
          double dv = delta.containsKey(v) ? ((Double)delta.get(v)).doubleValue() : 0d;
          delta.put(v, Double.valueOf(dv + c));
        }
      }
    }
  }
}
