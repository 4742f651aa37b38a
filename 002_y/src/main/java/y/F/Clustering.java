package y.F;

import java.util.HashSet;

/**
 * Computes the clustering measures.
 *
 */
class Clustering
{
  private Clustering()
  {
  }

  /**
   * Computes the local clustering coefficient of the nodes and
   * the global clustering coefficient of the graph.
   *
   * <p>
   * Self-loops and parallel edges are ignored. The local clustering coefficient
   * of a node <i>v</i> with <i>n</i> distinct neighbours is the number of edges among these
   * neighbours divided by the number of possible links between them, which is
   * <i>n * (n - 1)</i> if <code>weighted</code> is <code>true</code> and
   * <i>n * (n - 1) / 2</i> otherwise. Nodes with at most one neighbour get the value <i>1</i>.
   * </p>
   *
   * The global clustering coefficient is the mean of the local clustering coefficients
   * of all nodes, or <i>0</i> for a graph without nodes.
   *
   * @param result Node map to store the local clustering coefficent value for each node.
   * @param g The graph.
   * @param weighted whether edges are distinguished by their direction.
   * @return The mean of the clustering coefficients of all nodes.
   */
  public static double clustering( final y.A.E g, final y.A.K result, boolean weighted)
  {
    return clustering( g, result, weighted, null );
  }


  /**
   * Computes the local clustering coefficient of the nodes and
   * the global clustering coefficient of the graph.
   *
   * <p>
   * Self-loops and parallel edges are ignored. The local clustering coefficient
   * of a node <i>v</i> with <i>n</i> distinct neighbours is the number of edges among these
   * neighbours divided by the number of possible links between them, which is
   * <i>n * (n - 1)</i> if <code>weighted</code> is <code>true</code> and
   * <i>n * (n - 1) / 2</i> otherwise. Nodes with at most one neighbour get the value <i>1</i>.
   * </p>
   *
   * The global clustering coefficient is the mean of the local clustering coefficients
   * of all considered nodes, or <i>0</i> if there is no such node.
   *
   * @param result Node map to store the local clustering coefficent value for each node.
   * @param g The graph.
   * @param weighted whether edges are distinguished by their direction.
   * @param disabledNodes optional map; nodes for which it yields <code>false</code> are
   * temporarily hidden during the computation.
   * @return The mean of the clustering coefficients of all nodes.
   */
  public static double clustering( final y.A.E g, final y.A.K result, boolean weighted, final y.A.L disabledNodes)
  {

    // multiEdges.Ċ() is called before every return below, including the early return for an empty
    // graph.
    final y.E.a multiEdges = new y.E.a(g);

    if(disabledNodes != null) {
      for(final y.A.F nc = g.Ď(); nc.ă(); nc.Ă()) {
        y.A.V v = nc.ĉ();
        if(!disabledNodes.Ă(v)) {
          multiEdges.Ă(v);
        }
      }
    }

    // The first edge of each node pair stays; self-loops and every later edge with the same pair
    // are collected, so parallel edges are not counted twice.
    collectRedundant(g, multiEdges, weighted);

    // Counted after disabled nodes are handled, so the mean covers only the considered nodes.
    int nodeCount = g.Ć();
    if(nodeCount == 0) {
      multiEdges.Ċ();
      return 0d;
    }

    double globalClustering = 0;
    //calc the clustering coefficient C[v] for each node
    for( final y.A.F nc = g.Ď(); nc.ă(); nc.Ă() ) {
      final y.A.V v = nc.ĉ();
      final double avg = localClustering(v, weighted);
      result.ā( v, avg);
      globalClustering = globalClustering+avg;
    }

    // nodeCount was checked above, so this division is never by zero.
    globalClustering = globalClustering / (double) g.Ć();
    multiEdges.Ċ();
    return globalClustering;

  }

  private static double localClustering(final y.A.V v, final boolean weighted) {
    y.A.W neighbourhood = neighborSet(v);
    int n 		= neighbourhood.size();
    // With 0 or 1 neighbours there are no possible links and the divisor would be 0.
    if( n <= 1 ) {
      return 1d;
    }
    else {
      // With 4 neighbours there are 12 possible links when weighted and 6 otherwise.
      double numberOfPossibleLinks = weighted ? (double)(n * (n -1)) : ((double) (n * (n -1) )) * 0.5d;
      return countLinks(neighbourhood) / numberOfPossibleLinks;
    }
  }
  
  static void collectRedundant( final y.A.E g, final y.E.a result, boolean weighted){
    HashSet<Pair> knownPairs = new HashSet<>();
    for( final y.A.X eic = g.ą(); eic.ă(); eic.Ă() ) {
      y.A.J e = eic.ċ();
      if(e.isSelfLoop()) {
        result.ă(e);
        continue;
      }
      // add returns false for a pair already seen, so only repeated edges are collected.
      if(!knownPairs.add(pairKey(e, weighted))) {
        result.ă(e);
      }
    }

  }

  //key of the node pair of an edge; ordered only if edges are distinguished by direction
  private static Pair pairKey(y.A.J e, final boolean weighted) {
      final int s = e.source().index();
      final int t = e.target().index();
      if (weighted) {
        return new Pair(s, t);
      }
      return new Pair(Math.min(s, t), Math.max(s, t));
  }

  /**
   * Retrieves the distinct neighbours of the specified node.
   */
  private static y.A.W neighborSet( final y.A.V node )
  {
    final y.A.W neighbors = new y.A.W();
    final HashSet<y.A.V> temporarySet = new HashSet<y.A.V>();
    for( final y.A.F nc = node.neighbors(); nc.ă(); nc.Ă() ) {
      final y.A.V target = nc.ĉ();
      // neighbors() can yield a node more than once, for example through edges in both directions;
      // the set keeps only the first occurrence.
      if( temporarySet.add(target) ) {
        //no duplicates!
        neighbors.add(target);
      }
    }
    return neighbors;
  }

  //counts the edges that run between the given nodes
  private static double countLinks(y.A.W neighbors)
  {
    int c = 0;
    // Only out-edges are followed, so each remaining edge between two neighbours is counted once;
    // an edge a->b among neighbours a and b gives 1.
    final HashSet set = new HashSet(neighbors);
    for(y.A.F nc = neighbors.Ƙ(); nc.ă(); nc.Ă()) {
      y.A.V current = nc.ĉ();

      y.A.X eic;
      for(eic = current.outEdges(); eic.ă(); eic.Ă()) {
        if(set.contains(eic.ċ().target())) {
          ++c;
        }
      }
    }

    return (double)c;
  }

  private static class Pair {
    final int first, second;
    Pair(int f, int s) {
      first = f;
      second = s;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Pair pair = (Pair) o;
      if (first != pair.first) return false;
      if (second != pair.second) return false;
      return true;
    }

    /**
     * Consistent with equals: equal pairs always hash alike.
     */
    public int hashCode() {
      return 31*first + second;
    }
  }
}
