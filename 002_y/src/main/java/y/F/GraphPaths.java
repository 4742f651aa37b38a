package y.F;

import java.util.Arrays;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.K;
import y.A.L;
import y.A.M;
import y.A.V;
import y.A.W;
import y.A.X;
import y.E.A.G;
import y.E.Z;
import y.E.s;

/**
 * Algorithms that compute spanning trees and forests of the input graph
 * by means of Prim's algorithm or Kruskal's algorithm, and static methods
 * for the calculation of shortest and bounded paths in graphs.
 */
public class GraphPaths {

  private GraphPaths() {}

  /**
   * Computes a minimum spanning forest of the input graph with respect to the
   * given edge weights.
   * @param e the input graph.
   * @param weights the edge weights.
   * @return the edges of the spanning forest.
   */
  public static A_2 shortestPaths(E e, L weights) {
    // Delegates to the priority-queue method, so the result is a spanning forest built the way
    // dijkstra builds it, not a set of shortest paths.
    return dijkstra(e, weights);
  }
  
  
  /**
   * Computes a minimum spanning tree for a connected input graph by means of Kruskal's algorithm.
   * If the graph is not connected the algorithm yields a minimum spanning forest.
   * @return a collection of edges that represents the spanning tree
   */
  public static A_2 kruskal(E e, L weights) {
    A_2 result = new A_2();
    EdgePairSet set = new EdgePairSet(e);
    // Both calls discard their results; only the edge iterator taken on the next line feeds the
    // algorithm.
    e.Ĝ();
    e.ė();
    // The edges are copied into a new list so that sorting them leaves the graph's own edge order
    // unchanged.
    addAcyclicEdges(new A_2(e.ą()), weights, set, result);
    return result;
  }
  
  private static void addAcyclicEdges(A_2 edgeList, L weights,
      EdgePairSet set, A_2 result) {
    // sort the edge list by increasing weight
    edgeList.sort(Z.Ă(weights));
    X xe = edgeList.ƕ(); // Edge iterator
    while (xe.ă()) {
      J ed = xe.ċ();
      V ns = ed.source();
      V nt = ed.target();
      // if there is no path between source and target yet,
      if (!set.ā(ns, nt)) {
        // take the edge and mark its end nodes as connected
        result.add(ed);
      	set.Ă(ns, nt);
      }
      xe.Ă();
    }
  }

  /**
   * Computes a minimum spanning forest of the input graph with respect to the
   * given edge weights. Edges are treated as undirected. Nodes are taken from a
   * priority queue keyed by the weight of the cheapest edge that connects them
   * to the nodes taken so far; that edge becomes part of the result.
   * @param input the input graph.
   * @param weights the edge weights.
   * @return the edges of the spanning forest.
   */
  public static A_2 dijkstra(E input, L weights) {
    A_2 result = new A_2();
    
    G queue = new G(input);
  	// Holds the best known weight linking each node to the taken set. Infinity means no edge
  	// reaches it yet, and negative infinity means the node has been taken.
  	double[] distances = new double[input.Ĝ()];
  	Arrays.fill(distances, Double.POSITIVE_INFINITY);
  	
    J[] from = new J[input.Ĝ()];
  	
    F nc = input.Ď();
    while (nc.ă()) {
    	// Every node starts at infinity, so once a component runs out, a node of another component
    	// is polled and starts a new tree; this is what yields a forest.
    	queue.ā(nc.ĉ(), Double.POSITIVE_INFINITY);
      nc.Ă();
    }
  
    while (!queue.Ą()) {
      V u = queue.ă();
      J e = u.firstOutEdge();
      int uIndex = u.index();
      // A node still at infinity when polled is the root of a new tree and has no connecting edge
      // to record.
      if (distances[uIndex] != Double.POSITIVE_INFINITY) {
      	result.add(from[uIndex]);
      }
      // mark the node as taken
      distances[uIndex] = Double.NEGATIVE_INFINITY;
      
      while (e != null) {
      	V v = e.target();
        int vIndex = v.index();
        double current = weights.ă(e);
        // Only strictly cheaper edges replace the recorded one, so among equal weights the first
        // edge found is kept.
        if (current < distances[vIndex]) {
        	queue.Ă(v, current);
        	distances[vIndex] = current;
          from[vIndex] = e;
        }
        e =  e.nextOutEdge();
      }
      
      // Incoming edges are scanned as well, so direction is ignored and the edge connects from
      // either end.
      e = u.firstInEdge();
      while (e != null) {
      	V v = e.source();
        int vIndex = v.index();
        double current = weights.ă(e);
        if (current < distances[vIndex]) {
        	queue.Ă(v, current);
        	distances[vIndex] = current;
          from[vIndex] = e;
        }
        e = e.nextInEdge();
      }
    }
    return result;
  }
  

  // -------------------------------------------------------------------------
  // methods that deal with trees and forests.
  // -------------------------------------------------------------------------

  /**
   * Returns all edges that make up a spanning forest of the input graph.
   * Edge weights are not taken into account.
   * @param e the input graph.
   * @return A collection of edges that make up a spanning forest.
   */
  public static A_2 spanningForestEdges(E e) {
    A_2 result = new A_2();
    EdgePairSet set = new EdgePairSet(e);
    // Edges are taken in the graph's own order, so the forest depends on that order and weights
    // play no part.
    X xe = e.ą();
    while (xe.ă()) {
      J ed = xe.ċ();
      V ns = ed.source();
      V nt = ed.target();
      // if there is no path between source and target yet,
      if (!set.ā(ns, nt)) {
        // take the edge and mark its end nodes as connected
          result.add(ed);
          set.Ă(ns, nt);
      }
      xe.Ă();
    }
    return result;
  }

  /**
   * Computes the total weight for a collection of edges and the given weight model.
   * @param edges a collection of edges.
   * @param weights the given weights.
   * @return the total weight for a collection of edges and the given weight model.
   */
  public static double totalWeight(A_2 edges, L weights) {
    // For an empty collection the total is 0.
    double result = 0d;
    for (X it = edges.ƕ(); it.ă(); it.Ă()) {
      result +=  weights.ă(it.ċ());
    }
    return result;
  }

  /**
   * Calculates the shortest (hop) distance from a specified source node to all other nodes in the graph.
   * An edge is considered to have unit length.
   * Uses breadth-first search.
   * @param g the input graph
   * @param source the source node
   * @param considerDirection whether or not to respect the edge direction
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * this array contains the shortest distances from node <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @see #bfs(y.A.E, y.A.V, boolean, double[], y.A.J[])
   */
  public static void bfsDistances(final E g, V source, boolean considerDirection, double[] distances)
  {
    bfs(g, source, considerDirection, distances, new J[g.Ĝ()]);
  }

  /**
   * Calculates the shortest (hop) paths and distances from a specified source node to all other nodes in the graph.
   * An edge is considered to have unit length.
   * Uses breadth-first search.
   * @param grapha the input graph
   * @param source the source node
   * @param considerDirection whether or not to respect the edge direction
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * this array contains the shortest distances from node <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param predecessors <code>y.A.J[]</code> (indexed by node index); upon termination,
   * this array contains for each node the input edge in the shortest path from node <code>source</code>
   */
  public static void bfs(final E grapha, final V source, final boolean considerDirection,
                         final double[] distances, final J[] predecessors)
  {
    final E g = grapha;
    final int nc = g.Ĝ();

    // The capacity is one more than the size given by g.Ĝ().
    final s q = new s(nc + 1);

    for (int i = 0; i < nc; i++) {
      predecessors[i] = null;
      distances[i] = Double.POSITIVE_INFINITY;
      if (Q.ć) break;
    }

    distances[source.index()] = 0.0;
    // A non-null mark so the source is never queued again; it is reset to null after the search.
    predecessors[source.index()] = g.Ġ();
    q.Ă(source);
    while (!q.ć()) {

      final V v = (V) q.ā();
      //all nodes in the queue have a valid distance value labeled
      final double nd = distances[v.index()] + 1.0;
      if (Q.ć) return;

      for (J ie = v.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
        final int i = ie.target().index();

        // The first visit fixes the hop distance, since BFS dequeues nodes in non-decreasing
        // distance order.
        if (predecessors[i] == null) {
          predecessors[i] = ie;
          distances[i] = nd;
          q.Ă(ie.target());
        }
      }

      if (!considerDirection) {
        for (J ie = v.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
        final int i = ie.source().index();

        if (predecessors[i] == null) {
          predecessors[i] = ie;
          distances[i] = nd;
          q.Ă(ie.source());
        }
      }
      }
      if (Q.ć) break;

    }

    //the source has no incoming path edge
    predecessors[source.index()] = null;
  }

  /**
   * Calculates the shortest (hop) paths and distances from a specified source node to all other nodes in the graph.
   * An edge is considered to have unit length.
   * Uses breadth-first search.
   * @param grapha the input graph
   * @param source the source node
   * @param considerDirection whether or not to respect the edge direction
   * @param distances {@link y.A.K} containing for each node the shortest distance from node <code>source</code>;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param predecessors containing for each node the input edge of the shortest path from node <code>source</code>
   */
  public static void bfs(final E grapha, V source, boolean considerDirection, K distances, K predecessors)
  {
    double[] dists = newNodeDistances(grapha);
    J[] preds = newNodePredecessors(grapha);
    bfs(grapha, source, considerDirection, dists, preds);
    copyToNodeMap(grapha, dists, distances);
    copyToNodeMap(grapha, preds, predecessors);
  }

  /**
   * Calculates the single source shortest paths to all other nodes in graphs that do not contain directed cycles.
   * The algorithm works in linear time with respect to the number of edges and nodes.
   * @param grapha the input graph
   * @param source the source node
   * @param weights <code>double[]</code> (indexed by edge index) representing the edge weights
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * this array contains the shortest distances from node <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @return <code>true</code> if the algorithm was successful; the input graph was empty or contained no directed cycles
   */
  public static boolean acyclicShortestPaths(final E grapha, final V source, final double[] weights,
                                             final double[] distances)
  {
    return acyclicShortestPaths(grapha, source, weights, distances, new J[grapha.Ĝ()]);
  }

  /**
   * Calculates the single source shortest paths to all other nodes in graphs that do not contain directed cycles.
   * The algorithm works in linear time with respect to the number of edges and nodes.
   * @param grapha the input graph
   * @param source the source node
   * @param weights <code>double[]</code> (indexed by edge index) representing the edge weights
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * this array contains the shortest distances from node <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param incomingEdges <code>y.A.J[]</code> (indexed by node index); upon termination,
   * this array contains for each node the incoming edge on the shortest path from the source node.
   * @return <code>true</code> if the algorithm was successful; the input graph was empty or contained no directed cycles
   */
  public static boolean acyclicShortestPaths(final E grapha, final V source, final double[] weights,
                                             final double[] distances, final J[] incomingEdges)
  {
    final E g = grapha;

    final int nc = g.Ĝ();
    final int[] nodeData = new int[nc];

    //topological numbering; fails on cyclic graphs
    if (!TopologicalSort.isAcyclic(g, nodeData)) {
      //it is not acyclic
      return false;
    }

    final V[] nodes = new V[nc];
    for(F nc3 = g.Ď(); nc3.ă();){
      final V nd = nc3.ĉ();
      // nodeData holds the topological number of each node, so nodes ends up in topological order.
      nodes[nodeData[nd.index()]] = nd;
      nc3.Ă();
    }

    for (int i = 0; i < nc; i++) {
      distances[i] = Double.POSITIVE_INFINITY;
      incomingEdges[i] = null;
      if (Q.ć) break;
    }

    distances[source.index()] = 0.0;
    // A non-null mark that flags the source as reached; it is null when the edge count reported by
    // g.ė() is zero, and every incoming edge is reset to null at the end anyway.
    incomingEdges[source.index()] = (g.ė() == 0)? (J)null: g.Ġ();
    for(int i = 0; i < nc; i++) {
      final V nd = nodes[i];
      final int ndi = nd.index();
      //only nodes already reached are expanded
      if (incomingEdges[ndi] != null) {

        final double ndistance = distances[ndi];
        for (J oe = nd.firstOutEdge();
             oe != null;
             oe = oe.nextOutEdge()) {
          final int ei = oe.index();
          final int j = oe.target().index();
          // Relaxation in topological order: when a node is expanded, all its predecessors have
          // already been handled, so one pass is enough.
          if (incomingEdges[j] == null
                || ndistance + weights[ei] < distances[j]) {
              incomingEdges[j] = oe;
              distances[j] = ndistance + weights[ei];
          }
          if (Q.ć) break;
        }
      }
      if (Q.ć) break;
    }

    incomingEdges[source.index()] = null;
    return true;
  }

  /**
   * Calculates the single source shortest paths to all other nodes in graphs that do not contain directed cycles.
   * The algorithm works in linear time with respect to the number of edges and nodes.
   * @param grapha the input graph
   * @param source the source node
   * @param weights {@link y.A.L} containing the edge weights
   * @param distances {@link y.A.K} containing for each node the shortest distance from node <code>source</code>;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param incomingEdges containing for each node the incoming edge of a shortest path starting from node <code>source</code>
   * @return <code>true</code> if the algorithm was successful; the input graph was empty or contained no directed cycles
   */
  public static boolean acyclicShortestPaths(final E grapha, final V source, final L weights,
                                             final K distances, final K incomingEdges)
  {
    final double[] weightArray = edgeValues(grapha, weights);
    final double[] distancesArray = newNodeDistances(grapha);
    final J[] incomingEdgesArray = newNodePredecessors(grapha);
    final boolean result = acyclicShortestPaths(grapha, source, weightArray, distancesArray, incomingEdgesArray);
    copyToNodeMap(grapha, distancesArray, distances);
    copyToNodeMap(grapha, incomingEdgesArray, incomingEdges);
    return result;
  }

  /**
   * Calculates the shortest path between <code>source</code> and <code>target</code> using the A* algorithm
   * with a heuristic derived from the <code>potentials</code>.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether of not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index) containing positive or zero edge weights
   * @param potentials <code>double[]</code> (indexed by node index) containing the heuristic values
   * @return the shortest path from <code>source</code> to <code>target</code>; an empty
   * <code>y.A.A_2</code> if <code>target</code> is not reachable from <code>source</code>
   */
  public static y.A.A_2 aStarPath(final E graph, final V source, final V target,
                                  final boolean directed, final double[] weights,
                                  final double[] potentials)
  {
    // Sized by g.Ć() here, while other methods use g.Ĝ(); both index by node index.
    final J[] predecessors = new J[graph.Ć()];
    if (dijkstraDistance(graph, source, target, directed, weights, potentials,
                         new double[graph.Ć()], predecessors) != Double.POSITIVE_INFINITY) {
      // Reached only when the target was found, so the predecessor chain ends at the source.
      return pathEdges(source, target, predecessors);
    }
    return new y.A.A_2();
  }

  /**
   * Calculates the shortest path between <code>source</code> and <code>target</code> using the A* algorithm
   * with a heuristic derived from the <code>potentials</code>.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether of not to respect the edge direction
   * @param weights {@link y.A.L} containing positive or zero edge weights
   * @param potentials {@link y.A.L} containing the heuristic value of each node
   * @return the shortest path from <code>source</code> to <code>target</code>; an empty
   * <code>y.A.A_2</code> if <code>target</code> is not reachable from <code>source</code>
   */
  public static y.A.A_2 aStarPath(final E graph, final V source, final V target,
                                  final boolean directed, final L weights, final L potentials)
  {
    return aStarPath(graph, source, target, directed, edgeValues(graph, weights), nodeValues(graph, potentials));
  }

  /**
   * Calculates the shortest distance between <code>source</code> and <code>target</code> using the A* algorithm
   * with a heuristic derived from the <code>potentials</code>.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether of not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index) containing positive or zero edge weights
   * @param potentials <code>double[]</code> (indexed by node index) containing the heuristic values
   * @param predecessors <code>y.A.J[]</code> (indexed by node index); upon termination,
   * used for storing incoming edges of shortest paths.
   * @return the shortest distance from <code>source</code> to <code>target</code>;
   * <code>Double.POSITIVE_INFINITY</code> if <code>target</code> is not reachable
   */
  public static double aStarDistance(final E graph, final V source, final V target,
                                     final boolean directed, final double[] weights,
                                     final double[] potentials, final J[] predecessors)
  {
    return dijkstraDistance(graph, source, target, directed, weights, potentials,
                            new double[graph.Ć()], predecessors);
  }

  /**
   * Calculates the shortest distance between <code>source</code> and <code>target</code> using the A* algorithm
   * with a heuristic derived from the <code>potentials</code>.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether of not to respect the edge direction
   * @param weights {@link y.A.L} containing positive or zero edge weights
   * @param potentials {@link y.A.L} containing the heuristic value of each node
   * @param predecessors receives for each node the incoming edge of the shortest path
   * @return the shortest distance from <code>source</code> to <code>target</code>;
   * <code>Double.POSITIVE_INFINITY</code> if <code>target</code> is not reachable
   */
  public static double aStarDistance(final E graph, final V source, final V target,
                                     final boolean directed, final L weights,
                                     final L potentials, final K predecessors)
  {
    final double[] weightArray = edgeValues(graph, weights);
    final double[] potentialArray = nodeValues(graph, potentials);
    final J[] incomingEdgesArray = newNodePredecessors(graph);
    final double dist = aStarDistance(graph, source, target, directed, weightArray, potentialArray,
                                      incomingEdgesArray);
    copyToNodeMap(graph, incomingEdgesArray, predecessors);
    return dist;
  }

  /**
   * Calculates shortest paths from <code>source</code> using the A* algorithm
   * with a heuristic function derived from the <code>potentials</code> (Dijkstra's
   * algorithm is the special case with <code>potentials == null</code>, i.e. constant zero potentials).
   * @param grapha the input graph
   * @param source the source node
   * @param target the target node or <code>null</code> to calculate shortest paths from
   * node <code>source</code> to all other nodes in the graph
   * @param directed whether of not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index)
   * representing positive or zero edge weights
   * @param potentials <code>double[]</code> (indexed by node index) containing the heuristic values
   * or <code>null</code>
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * contains the distances from <code>source</code> found so far
   * @param incomingEdges <code>y.A.J[]</code> (indexed by node index); upon termination,
   * used for storing incoming edges of shortest paths.
   * @return the distance from <code>source</code> to <code>target</code>; <code>Double.POSITIVE_INFINITY</code>
   * if <code>target</code> is <code>null</code> or not reachable, or the graph is empty
   */
  private static double dijkstraDistance(final E grapha, final V source, final V target,
                                         final boolean directed, final double[] weights,
                                         final double[] potentials, final double[] distances,
                                         final J[] incomingEdges)
  {

    final E g = grapha;
    final y.E.A.G heap = new y.E.A.G(g);

    final int nc = g.Ĝ();

    // An empty graph returns before source.index() is used.
    if(nc == 0) {
      return Double.POSITIVE_INFINITY;
    }

    for (int i = 0; i < nc; i++) {
      incomingEdges[i] = null;
      distances[i] = Double.POSITIVE_INFINITY;
      if (Q.ć) break;
    }

    distances[source.index()] = 0.0;
    heap.ā(source, 0.0);

    V min = null;

    while (!heap.Ą()) {

      min = heap.ă();
      // With a target, the search stops when the target leaves the heap; with a null target it
      // runs until the heap is empty.
      if (target != null && target == min) {
        return distances[min.index()];
      }

      //relax outgoing edges
      final double ndist = distances[min.index()];

      for (J ie = min.firstOutEdge();
           ie != null; ie = ie.nextOutEdge()) {
        final V neighbor = ie.target();
        final int neighborNodeIndex = neighbor.index();

        final double newDist = ndist + weights[ie.index()];
        // A node with a null incoming edge that is not the source has not been seen yet, so it is
        // inserted with key newDist plus its potential.
        if (incomingEdges[neighborNodeIndex] == null
           && neighbor != source) {
          distances[neighborNodeIndex] = newDist;
          // With potentials, the heap key is distance plus potential, while distances keeps the
          // pure path length.
          heap.ā(neighbor,
                              newDist
                              + ((potentials != null)
                                   ? potentials[neighborNodeIndex]
                                   : 0
                                )
                            );
          incomingEdges[neighborNodeIndex] = ie;

        } else {
            if (newDist < distances[neighborNodeIndex]) {
              distances[neighborNodeIndex] = newDist;

              final double ndst = (potentials != null) ? potentials[neighborNodeIndex] : 0.0;

              // The node may already have been removed from the heap; it is then inserted again
              // instead of updated, which can only occur with inconsistent potentials.
              if (heap.ā(neighbor)) {
                heap.Ă(neighbor, newDist + ndst);
              } else {
                heap.ā(neighbor, newDist + ndst);
              }

              incomingEdges[neighborNodeIndex] = ie;
            }
        }
        if (Q.ć) break;

      }
      //relax incoming edges only if !directed
      if (!directed) {
        for (J ie = min.firstInEdge();
             ie != null; ie = ie.nextInEdge()) {

          final V neighbor = ie.source();
          final int neighborNodeIndex = neighbor.index();

          final double newDist = ndist + weights[ie.index()];
          if (incomingEdges[neighborNodeIndex] == null
                                               && neighbor != source) {
            distances[neighborNodeIndex] = newDist;
            heap.ā(neighbor, newDist
                                             + ((potentials != null)? potentials[neighborNodeIndex] : 0));
            incomingEdges[neighborNodeIndex] = ie;

          } else {
              if (newDist < distances[neighborNodeIndex]) {
                distances[neighborNodeIndex] = newDist;

                final double ndst = (potentials != null) ? potentials[neighborNodeIndex] : 0;
                if (heap.ā(neighbor)) {
                  heap.Ă(neighbor, newDist + ndst);
                } else {
                  heap.ā(neighbor, newDist + ndst);
                }

                incomingEdges[neighborNodeIndex] = ie;
              }
          }

          if (Q.ć) break;
        }
      } //if(!directed)

    }  //while(heap not empty)

    return Double.POSITIVE_INFINITY;
  }

  /**
   * Calculates the shortest distance from <code>source</code> to <code>target</code> using the bidirectional
   * shortest path algorithm.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether or not to respect directions
   * @param weights <code>double[]</code> (indexed by edge index) containing
   * positive edge weights
   * @param predecessors <code>y.A.J[]</code> (indexed by node index);
   * upon termination, used for storing incoming edges of shortest paths.
   * @return the shortest distance from  <code>source</code> to  <code>target</code>; <code>Double.POSITIVE_INFINITY</code>
   * if <code>target</code> is not reachable from <code>source</code>; <code>0.0</code> if <code>source==target</code>
   */
  public static double bidirectionalDistance(final E graph,
                                             final V source, final V target,
                                             final boolean directed,
                                             final double[] weights,
                                             final J[] predecessors)
  {
    return bidirectionalSearch(graph, source, target, directed, weights, predecessors);
  }

  /**
   * Calculates the shortest path between <code>source</code> and <code>target</code> using the bidirectional
   * shortest path algorithm.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether or not to respect directions
   * @param weights <code>double[]</code> (indexed by edge index)
   * containing positive edge weights
   * @return the shortest path from  <code>source</code> to  <code>target</code>; an empty
   * <code>y.A.A_2</code> if <code>target</code> is not reachable
   * from <code>source</code> or  <code>source==target</code>.
   */
  public static y.A.A_2 shortestPath(final E graph, final V source,
                                                final V target,
                                                final boolean directed,
                                                final double[] weights) {
    // The returned path depends on predecessors being filled only when a meeting was found.
    final J[] predecessors = new J[graph.Ĝ()];
    final double dist = bidirectionalDistance(graph, source, target, directed, weights, predecessors);
    if(dist != Double.POSITIVE_INFINITY) {
      return pathEdges(source, target, predecessors);
    }
    return new y.A.A_2();
  }

  /**
   * Calculates the shortest path between <code>source</code> and <code>target</code> using the bidirectional
   * shortest path algorithm.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether or not to respect directions
   * @param weights {@link y.A.L} containing positive edge weights
   * @return the shortest path from  <code>source</code> to  <code>target</code>; an empty
   * <code>y.A.A_2</code> if <code>target</code> is not reachable
   * from <code>source</code> or  <code>source==target</code>.
   */
  public static y.A.A_2 shortestPath(final E graph, final V source,
                                                final V target,
                                                final boolean directed,
                                                final L weights)
  {
    return shortestPath(graph, source, target, directed, edgeValues(graph,weights));
  }

  /**
   * Calculates the shortest distance from <code>source</code> to <code>target</code> using the bidirectional
   * shortest path algorithm.
   * @param graph the input graph
   * @param source the source node
   * @param target the target node
   * @param directed whether or not to respect directions
   * @param weights {@link y.A.L} containing positive edge weights
   * @param predecessors upon termination, contains for each node the incoming edge of the shortest path.
   * @return the shortest distance from  <code>source</code> to  <code>target</code>; <code>Double.POSITIVE_INFINITY</code>
   * if <code>target</code> is not reachable from <code>source</code>
   * @see #bidirectionalDistance(y.A.E, y.A.V, y.A.V, boolean, double[], y.A.J[])
   */
  public static double bidirectionalDistance(final E graph, final V source,
                                             final V target, final boolean directed,
                                             final L weights, final K predecessors)
  {
    final double[] weightData = edgeValues(graph, weights);
    final J[] incomingEdgesArray = newNodePredecessors(graph);
    final double dist = bidirectionalSearch(graph, source, target, directed, weightData, incomingEdgesArray);
    copyToNodeMap(graph, incomingEdgesArray, predecessors);
    return dist;
  }

  private static double bidirectionalSearch(final E g, final V source,
                                            final V target, final boolean directed,
                                            final double[] weigth, final J[] incomingEdges)
  {
    //index 0: search from source, index 1: search from target
    final V[] nodes = new V[] {source, target};
    final double[][] distances = new double[2][g.Ĝ()];
    final J[][] predecessors = new J[2][g.Ĝ()];
    final y.E.A.G[] heaps = new y.E.A.G[]{new y.E.A.G(g), new y.E.A.G(g)};

    heaps[0].ā(nodes[0], 0.0);
    heaps[1].ā(nodes[1], 0.0);

    //to manage case source==target
    boolean firstMeet = source != target;

    double optimalDistance = 0.0;
    int dir;
    while(!heaps[0].Ą() || !heaps[1].Ą()) {
      for (dir = 0; dir < 2; dir++) {
        if (heaps[dir].Ą()) { continue; }
        final V v = heaps[dir].ă();
        final int vindex = v.index();

        //have we met at min node, with no shorter paths left in the other heap?
        //this double equality test works since the same values are summed up for the same nodes
        if ((v == nodes[1-dir] || predecessors[1-dir][vindex] != null)
            && !heaps[1-dir].ā(v)
            && distances[0][vindex] + distances[1][vindex] == optimalDistance) {
          //trace path
          V n = v;
          int nindex = n.index();
          J inc = null;
          // Walks from the meeting node back to source along the forward tree, copying each
          // forward predecessor into incomingEdges.
          while (n != nodes[0]) {
            incomingEdges[nindex] = predecessors[0][nindex];
            n = incomingEdges[nindex].opposite(n);
            nindex = n.index();
          }

          n = v;
          nindex = n.index();

          // Walks from the meeting node towards target along the backward tree; each edge is
          // stored at the node it leads to, so that reading incomingEdges from target back yields
          // one joined path.
          while ((inc = predecessors[1][nindex]) != null) {
            n = inc.opposite(n);
            nindex = n.index();
            incomingEdges[nindex] = inc;
          }

          //return shortest path length
          return optimalDistance;
        }

        //process node
        J ie;
        boolean incomingLoop;
        if (!directed)  {
          //traverse connected edges independent of the orientation
          ie = v.firstOutEdge();
          incomingLoop = false;
          if (ie == null) {
            ie = v.firstInEdge();
            incomingLoop = true;
          }
        } else {
          //forward search follows outgoing edges, backward search incoming edges
          incomingLoop = dir != 0;
          ie = incomingLoop ? v.firstInEdge() : v.firstOutEdge();
        }

        while (ie != null) {
          final V n = ie.opposite(v);
          final int nindex = n.index();
          final double nd = distances[dir][vindex] + weigth[ie.index()];
          boolean improved = false;
          // A node with no predecessor in this direction is unseen unless it is this direction's
          // own start node, whose predecessor always stays null.
          if (predecessors[dir][nindex] == null && n != nodes[dir]) {
            distances[dir][nindex] = nd;
            heaps[dir].ā(n, nd);
            improved = true;
          } else if (nd < distances[dir][nindex]) {
            heaps[dir].Ă(n, nd);
            distances[dir][nindex] = nd;
            improved = true;
          }
          if (improved) {
            predecessors[dir][nindex] = ie;
            // A node counts as a meeting point once the opposite search has reached it or it is
            // the opposite start; the first meeting always sets optimalDistance, and later
            // meetings replace it only with a strictly smaller sum.
            if ((n == nodes[1 - dir] || predecessors[1 - dir][nindex] != null)
                && (firstMeet || distances[0][nindex] + distances[1][nindex] < optimalDistance)) {
              firstMeet = false;
              optimalDistance = distances[0][nindex] + distances[1][nindex];
            }
          }
          ie = (incomingLoop)? ie.nextInEdge(): ie.nextOutEdge();

          // In the undirected case the out-edges are scanned first, then the scan switches once to
          // the in-edges of the same node.
          if (ie == null && !directed && !incomingLoop) {
            ie = v.firstInEdge();
            incomingLoop = true;
          }
        }
      }
    }
    //when we arrive here there is no path between source and target
    incomingEdges[target.index()] = null;
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Calculates the shortest <code>distances</code> from a
   * specified source node to all other nodes using a queue-based Bellman-Ford algorithm.
   * @param graph the input graph
   * @param source the source node
   * @param considerDirection whether or not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index) containing the edge weights
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * this array contains the shortest distances from node <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @return <code>true</code> if the algorithm was successful: the graph did not contain any negative cycles
   */
  public static boolean queueShortestPaths(final E graph,
                                           final V source,
                                           final boolean considerDirection,
                                           final double[] weights,
                                           final double[] distances)
  {
    return queueShortestPaths(graph, source, considerDirection,
                              weights, distances, new J[graph.Ĝ()]);
  }

  /**
   * Calculates the shortest <code>distances</code> from a
   * specified source node to all other nodes using a queue-based Bellman-Ford algorithm.
   * @param graphA the input graph
   * @param source the source node
   * @param considerDirection whether or not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index) containing the edge weights
   * @param distances <code>double[]</code> (indexed by node index); upon termination,
   * this array contains the shortest distances from node <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param incomingEdges <code>y.A.J[]</code> (indexed by node index); upon termination,
   * used for storing incoming edges of shortest paths.
   * @return <code>true</code> if the algorithm was successful: the graph did not contain any negative cycles
   */
  public static boolean queueShortestPaths(final E graphA,
                                           final V source,
                                           final boolean considerDirection,
                                           final double[] weights,
                                           final double[] distances,
                                           final J[] incomingEdges)
  {
    boolean result = true;
    //nr. of nodes
    final int nc = graphA.Ĝ();

    if (nc == 0) {
      return result;
    }

    int iterations = 0;

    final s nodeList = new s(nc + 1);
    final boolean[] inQueue2 = new boolean[nc];

    //initialize
    for(int i = 0;i < nc; i++) {
      incomingEdges[i] = null;
      distances[i] = Double.POSITIVE_INFINITY;
      if (Q.ć) break;
    }

    distances[source.index()] = 0;

    nodeList.Ă(source);
    inQueue2[source.index()] = true;

    //visit nodes until no more update is performed

    //null marks the end of a round
    nodeList.Ă(null);
      while (iterations < nc) {
        final V n = (V) nodeList.ā();

        if (n == null) {
          //a round is complete
          iterations++;
          // An empty queue right after a separator means no distance changed during the last
          // round, so the result is final and negative cycle handling is skipped.
          if (nodeList.ć()) {
            //no more updates
            return true;
          }
          nodeList.Ă(null);
          continue;
        }

        //relax
        final int nindex = n.index();
        // The flag is cleared before relaxing, so this node can be queued again if its own
        // distance improves later.
        inQueue2[nindex] = false;

        final double ndist = distances[nindex];

        for (J ie = n.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
          final V q = ie.target();
          final int qindex = q.index();

          final double nd = ndist + weights[ie.index()];

          // An unseen node is taken on the first relaxation even if nd is not smaller, because its
          // predecessor is still null; the source is excluded so it keeps distance 0 unless a
          // strictly shorter path, which only a negative cycle can give, reaches it.
          if ((incomingEdges[qindex] == null && q != source)
              || nd < distances[qindex]) {
            distances[qindex] = nd;
            incomingEdges[qindex] = ie;
            if(!inQueue2[qindex]) {
            nodeList.Ă(q);
            inQueue2[qindex] = true;
          }
        }
        }

        if (!considerDirection) {
          for (J ie = n.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
            final V q = ie.source();
            final int qindex = q.index();

            //relax
            final double nd = ndist + weights[ie.index()];

            if ((incomingEdges[qindex] == null && q != source)
                || nd < distances[qindex]) {
            distances[qindex] = nd;
            incomingEdges[qindex] = ie;
            if(!inQueue2[qindex]) {
                nodeList.Ă(q);
                inQueue2[qindex] = true;
              }
            }

          }
      }

    }


    //check for negative cycles:
    if (incomingEdges[source.index()] != null) {
      //there is an edge that enters the source: negative cycle exists
      // -> algorithm fails
      result = false;
    } else {

      //mark all edges that are not the incoming path edge of their target (or source, if undirected)
      boolean[] marked = new boolean[graphA.Ĝ()];
      boolean[] markedEdges = new boolean[graphA.ė()];
      for (X ec = graphA.ą(); ec.ă(); ec.Ă()) {
        final J eg = ec.ċ();
        // An edge is marked when it is not the stored incoming edge of its target, or of its
        // source in the undirected case.
        if (eg != incomingEdges[eg.target().index()]) {
          markedEdges[eg.index()] = true;
        }
      }
      if (!considerDirection) {
        for (X ec = graphA.ą(); ec.ă(); ec.Ă()) {
          final J eg = ec.ċ();
          if (eg != incomingEdges[eg.source().index()]) {
            markedEdges[eg.index()] = true;
          }
        }
      }
      U.ā(graphA, source, considerDirection, markedEdges, marked);

      //starting from the nodes still queued, update the incoming edges of the marked nodes
      boolean[] negCycleDetectorSeenNodes = new boolean[graphA.Ĝ()];
      // Nodes still flagged as queued were updated in the last round; predecessor edges are
      // rewritten along everything reachable from them.
      for(F nc3 = graphA.Ď(); nc3.ă();) {
        V nd = nc3.ĉ();
        int ni = nd.index();
        boolean negCycleFound = inQueue2[ni];

        if(negCycleFound && !negCycleDetectorSeenNodes[ni]) {
          markReachable(graphA, nd, considerDirection, marked, negCycleDetectorSeenNodes, incomingEdges);
        }
        nc3.Ă();
      }

      result = false;
    }

    return result;
  }

  /**
   * Calculates the shortest <code>distances</code> from a
   * specified source node to all other nodes using a queue-based Bellman-Ford algorithm.
   * @param graph the input graph
   * @param source the source node
   * @param considerDirection whether or not to respect the edge direction
   * @param weights {@link y.A.L} containing the edge weights
   * @param distances {@link y.A.K} containing for each node the shortest distance from node <code>source</code>;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param incomingEdges containing for each node the incoming edge of the shortest path
   * from node <code>source</code>
   * @return <code>true</code> if the algorithm was successful: the graph did not contain any negative cycles
   */
  public static boolean queueShortestPaths(final E graph,
                                           final V source,
                                           final boolean considerDirection,
                                           final L weights, final K distances,
                                           final K incomingEdges)
  {
    final double[] weightArray = edgeValues(graph, weights);
    final double[] distanceArray = newNodeDistances(graph);
    final J[] incomingEdgeArray = newNodePredecessors(graph);
    final boolean result = queueShortestPaths(graph, source, considerDirection,
                                              weightArray,
                                              distanceArray,
                                              incomingEdgeArray);
    copyToNodeMap(graph, distanceArray, distances);
    copyToNodeMap(graph, incomingEdgeArray, incomingEdges);
    return result;
  }

  /**
   * Calculates the shortest paths from <code>source</code> to all other nodes. Selects an implementation
   * depending on the graph structure and the edge weights.
   * @param graph the input graph
   * @param source the source node
   * @param directed whether of not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index) containing the edge weights
   * @param distances <code>double[]</code> (indexed by node index)
   * ; upon termination, contains the shortest distances from node s to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @return <code>true</code> if no negative cycles have been found.
   */
  public static boolean shortestPaths(final E graph, final V source,
                                      final boolean directed, final double[] weights,
                                      final double[] distances)
  {
    return shortestPaths(graph, source, directed, weights, distances, new J[graph.Ĝ()]);
  }

  /**
   * Calculates the shortest paths from <code>source</code> to all other nodes. Selects an implementation
   * depending on the graph structure and the edge weights.
   * @param graph the input graph
   * @param source the source node
   * @param directed whether of not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index) containing the edge weights
   * @param distances <code>double[]</code> (indexed by node index)
   * ; upon termination, contains the shortest distances from node s to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param predecessors <code>y.A.J[]</code> (indexed by node index); upon termination,
   * used for storing incoming edges of shortest paths.
   * @return <code>true</code> if no negative cycles have been found.
   */
  public static boolean shortestPaths(final E graph, final V source,
                                      final boolean directed, final double[] weights,
                                      final double[] distances, final J[] predecessors)
  {
    // Only directed searches try the acyclic method first; it returns false on a cyclic graph, and
    // the next method then fills the same arrays again.
    if (directed) {
      //first try the linear-time algorithm for acyclic graphs
      if (acyclicShortestPaths(graph, source, weights, distances, predecessors)) {
        return true;
      }
    }

    boolean areNoNegativeEdges = true;
    int weightSign;
    for(X ec = graph.ą(); ec.ă();) {
      final double weight = weights[ec.ċ().index()];
      // A single negative weight switches to the queue-based method; zero weights still allow
      // dijkstra.
      weightSign = weight < 0.0 ? -1 : (weight == 0.0 ? 0 : 1);
      if(weightSign < 0) {
        areNoNegativeEdges = false;
        break;
      }
      ec.Ă();
    }

    if(areNoNegativeEdges) {
      dijkstra(graph, source, directed, weights, distances, predecessors);
      return true;
    } else {

      //negative weights: calculate paths using a queue-based algorithm
      return queueShortestPaths(graph, source, directed, weights, distances, predecessors);
    }
  }

  /**
   * Calculates the shortest paths from <code>source</code> to all other nodes. Selects an implementation
   * depending on the graph structure and the edge weights.
   * @param graph the input graph
   * @param source the source node
   * @param considerDirection whether of not to respect the edge direction
   * @param weights <code>L</code> containing edge weights
   * @param distances <code>K</code> containing for each node the distance from node <code>source</code>;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param incomingEdges containing for each node the incoming edge of the shortest path from node <code>source</code>
   * @return <code>true</code> if no negative cycles have been found.
   */
  public static boolean shortestPaths(final E graph, final V source,
                                      final boolean considerDirection,
                                      final L weights, final K distances,
                                      final K incomingEdges)
  {
    final double[] weightArray = edgeValues(graph, weights);
    final double[] distanceArray = newNodeDistances(graph);
    final J[] incomingEdgeArray = newNodePredecessors(graph);
    final boolean result = shortestPaths(graph, source, considerDirection, weightArray, distanceArray, incomingEdgeArray);
    copyToNodeMap(graph, distanceArray, distances);
    copyToNodeMap(graph, incomingEdgeArray, incomingEdges);
    return result;
  }

  /**
   * Calculates a shortest path tree in {@link y.A.E} <code>graph</code>
   * rooted at node <code>source</code>. The graph must not contain negative edge-weights.
   * @param graph the input graph
   * @param source the source node
   * @param directed whether or not to respect the edge direction
   * @param weights <code>double[]</code> (indexed by edge index)
   * containing positive or zero edge weights
   * @param distances <code>double[]</code> (indexed by node index);
   * upon termination, contains the shortest distances from  <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   */
  public static void dijkstra(final E graph, final V source, final boolean directed,
                             final double[] weights, final double[] distances)
  {
    dijkstra(graph, source, directed, weights, distances, new J[graph.Ĝ()]);
  }

 /**
   * Calculates a shortest-path tree in {@link y.A.E} <code>graph</code>
   * rooted at node  <code>source</code>. The graph must not contain negative edge-weights.
   * @param graph the input graph
   * @param source the source node
   * @param directed whether or not to respect the edge direction
   * @param weights <code>double</code>[] (indexed by edge index) containing positive or zero edge weights
   * @param distances <code>double[]</code> (indexed by node index);
   * upon termination, contains the shortest distances from node  <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param predecessors <code>J[]</code> (indexed by node index);
   * upon termination, used for storing incoming edges of the shortest distances.
   */
  public static void dijkstra(final E graph, final V source, final boolean directed,
                              final double[] weights, final double[] distances,
                              final J[] predecessors)
  {
     dijkstraDistance(graph, source, null, directed, weights, null, distances, predecessors);
  }

  /**
   * Calculates a shortest path tree in {@link y.A.E} <code>graph</code>
   * rooted at node  <code>source</code>. The
   * graph must not contain negative edge-weights.
   * @param graph the input graph
   * @param source the source node
   * @param directed whether or not to respect the edge direction
   * @param weights {@link y.A.L} containing positive or zero edge-weights
   * @param distances {@link y.A.K} containing for each node the distance
   * from node  <code>source</code> to all other nodes;
   * distance to unreachable nodes is set to <code>Double.POSITIVE_INFINITY</code>
   * @param predecessors containing for each node the incoming edge of a shortest path from node  <code>source</code>
   */
  public static void dijkstra(final E graph, final V source, final boolean directed,
                              final L weights, final K distances,
                              final K predecessors)
  {
    final double[] weightArray = edgeValues(graph, weights);
    final double[] distanceArray = newNodeDistances(graph);
    final J[] incomingEdgeArray = newNodePredecessors(graph);
    dijkstra(graph, source, directed, weightArray, distanceArray, incomingEdgeArray);
    copyToNodeMap(graph, distanceArray, distances);
    copyToNodeMap(graph, incomingEdgeArray, predecessors);
  }

  //depth-first traversal; reached guards against visiting a node twice,
  //marked nodes get the traversed edge as incoming edge
  private static void markReachable(final E g, final V n,
                                    final boolean considerDirection,
                                    final boolean[] predecessorMap,
                                    final boolean[] reached,
                                    final J[] predecessors) {

    reached[n.index()] = true;
    for (J ie = n.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
      final V q = ie.target();
      final int qi = q.index();

      if (!reached[qi]) {
        // Only nodes flagged in predecessorMap get the traversed edge as their new incoming edge;
        // the others keep theirs, but traversal still goes through them.
        if (predecessorMap[qi]) {
          predecessors[qi] = ie;
        }
        // Recursive, so call depth grows with the length of the traversed path.
        markReachable(g, q, considerDirection, predecessorMap, reached, predecessors);
      }
    }
    //incoming edges, if undirected
    if (!considerDirection) {
        for (J ie = n.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
        final V q = ie.source();
        final int qi = q.index();
        if (!reached[qi]) {
          if (predecessorMap[qi]) {
            predecessors[qi] = ie;
          }
          markReachable(g, q, considerDirection, predecessorMap, reached, predecessors);
        }
      }
    }

  }

  /**
   * Calculates the distances between all pairs of nodes. The edges are reweighted using the distances
   * from a temporarily inserted anchor node, then {@link #dijkstra(y.A.E, y.A.V, boolean, double[], double[], y.A.J[])}
   * is run from each node and the distances are corrected afterwards.
   * @param grapha the graph
   * @param considerDirection whether or not to respect the direction of edges
   * @param weigthsa <code>double[]</code> (indexed by edge index) containing the edge weights
   * @param distances distance matrix indexed <code>[sourceNodeIndex][targetNodeIndex]</code>; upon termination,
   * contains the distance from the <code>i</code>th node to the <code>j</code>th node
   * @return <code>false</code> if a negative cycle has been found, <code>true</code> otherwise
   */
  public static boolean updateDistanceMatrix(final E grapha,
                                             final boolean considerDirection,
                                             final double[] weigthsa,
                                             final double [][] distances)
  {

    final E g = grapha;
    final int m = g.ė();
    final V anchor = g.ć();

    final y.A.A_2 newEdges = new y.A.A_2();
    for(F nc = g.Ď(); nc.ă();) {
      V nd = nc.ĉ();
      if(nd != anchor) {
        // Connects the anchor to every other node; the new edges get the indices after the first m
        // original edges, so the weights array copied below leaves their weights at 0.0.
        newEdges.đ(g.ā(anchor, nd));
      }
      nc.Ă();
    }

    //the anchor edges keep weight zero
    final double[] weights = new double[g.ė()];
    final double[] distance = new double[g.Ĝ()];
    final J[] predecessors = new J[g.Ĝ()];

    System.arraycopy(weigthsa, 0, weights, 0, m);

    // This must run before the anchor edges are removed, because the anchor distances are taken
    // over those edges.
    final boolean requiresRevertAll = !queueShortestPaths(g,
                                                          anchor,
                                                          considerDirection,
                                                          weights,
                                                          distance,
                                                          predecessors);

    // The added edges and the anchor are removed before any early return, so the caller's graph
    // has the same nodes and edges again on both paths.
    while(!newEdges.isEmpty()) {
       g.Ĉ(newEdges.ƒ());
    }
    g.ă(anchor);

    if(requiresRevertAll) {
      return false;
    }

    //assuming our graph contains no negative cycles
    for(X ecK = g.ą(); ecK.ă();) {
      J eg = ecK.ċ();
      final int egi = eg.index();
      // Reweighting: w'(u,v) = d(u) + w(u,v) - d(v) with anchor distances d. This is never
      // negative when d is exact, so dijkstra may be used; for example, d(u) = -3, w = 2, d(v) =
      // -1 gives w' = 0.
      weights[egi] = distance[eg.source().index()]
                          + weigthsa[egi]
                          - distance[eg.target().index()];
      ecK.Ă();
    }

    for(F nc2 = g.Ď(); nc2.ă();) {
        V n = nc2.ĉ();
        // The same predecessors array is reused for every source; only the distance rows are kept.
        dijkstra(g, n, considerDirection, weights, distances[n.index()], predecessors);
        nc2.Ă();
    }

    // Both bounds are clipped to the array lengths, so a smaller matrix only corrects its existing
    // entries.
    final int nrange = Math.min(g.Ĝ(), distances.length);
    final int nrange2 = Math.min(g.Ĝ(), distance.length);

    for(int i = 0; i < nrange; i++) {
      final double diff = distance[i];
      for(int j = 0; j < nrange2; j++) {
        // Undoes the reweighting: the true distance i to j equals the reweighted distance minus
        // d(i) plus d(j). For example, reweighted 5, d(i) = -3, d(j) = -1 gives 5 + 3 - 1 = 7.
        distances[i][j] += (distance[j] - diff);
        if(Q.ć) break;
      }
      if(Q.ć) break;
    }

    return true;
  }

  /**
   * Marks edges of a minimal cut between <code>source</code> and <code>target</code>
   * in <code>g</code>.
   * @param g the underlying graph structure
   * @param source the node in <code>g</code> which is supposed to be a source for the min cut
   * @param target the node in <code>g</code> which is supposed to be a target for the min cut
   * @param considerDirection whether or not to respect edge directions
   * @param mincut y.A.M receiving the marked edges
   */
  public static void markMinCutEdges(final E g, V source, V target,
                                     final boolean considerDirection,
                                     final M mincut)
  {
    //1. get hop distances from source to all other nodes
    final int n = g.Ĝ();
    if(g.Ę()) { return; }

    // Hop distances are stored as int; the search below fills them for each layer.
    final y.A.K _dist = y.E.g.ā(new int[n]);

    final y.A.K _reachS = y.E.g.Ă(new boolean[n]);

    W[] sortedNodes = GraphLayers.ā(g, new W(source),
                                         considerDirection, _dist);
    //2. mark edges entering the target on shortest paths
    //   and activate the nodes they start from

    int dist = _dist.ā(target);

    for(J ie = target.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
      // Only edges from layer k to layer k+1 lie on shortest hop paths, so only those are marked.
      if(_dist.ā(ie.source())+1 == _dist.ā(ie.target())) {
        mincut.ā(ie, true);
        _reachS.ā(ie.source(), true);
      }
    }

    if(!considerDirection) {
      for(J ie = target.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
        if(_dist.ā(ie.target())+1 == _dist.ā(ie.source())) {
          mincut.ā(ie, true);
          _reachS.ā(ie.target(), true);
        }
      }
    }

    //traverse layers backwards to determine activation states of nodes and edges
    for(int i = dist-1; i > 0; i--) {
      for(F ni = sortedNodes[i].Ƙ(); ni.ă();) {
        V node = ni.ĉ();
        if(_reachS.Ă(node)) {
          for(J ie = node.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
            if(_dist.ā(ie.source())+1 == _dist.ā(ie.target())) {
              mincut.ā(ie, true);
              _reachS.ā(ie.source(), true);
            }
          }
          if(!considerDirection) {
            for(J ie = node.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
              if(_dist.ā(ie.target())+1 == _dist.ā(ie.source())) {
                mincut.ā(ie, true);
                _reachS.ā(ie.target(), true);
              }
            }
          }
        }
        ni.Ă();
      }
    }
  }

  /**
   * Calculates an ordering of the nodes with respect to the given source and target nodes.
   * @param g the input graph
   * @param weights {@link y.A.L} containing the edge weights
   * @param source the source node
   * @param target the target node
   * @param ids passed on to the ordering algorithm
   * @return the node ordering computed by {@link a}
   */
  public static y.A.b nodeOrdering(final E g, final L weights,
                                                   final V source, final V target, final int ids)
  {
    return new a().Ă(g, weights, source, target, ids);
  }

  /**
   * Calculates an ordering of the edges with respect to the given source and target nodes.
   * @param g the input graph
   * @param weights {@link y.A.L} containing the edge weights
   * @param source the source node
   * @param target the target node
   * @param ids passed on to the ordering algorithm
   * @return the edge ordering computed by {@link a}
   */
  public static y.A.I edgeOrdering(final E g, final L weights,
                                               final V source, final V target, final int ids)
  {
    return new a().ā(g, weights, source, target, ids);
  }

  /**
   * Returns an array of unit edge weights.
   */
  public static double[] unitEdgeWeights(final E g) {
    final double[] weights = new double[g.ė()];

    for(int i = 0; i < g.ė(); i++) {
      weights[i] = 1.0;
      if(Q.ć) break;
    }

    return weights;
  }

  /**
   * Returns the list of nodes along a path described by the predecessors array. The array element
   * at <code>target.index()</code> contains the predecessor edge of node target.
   * @return new allocated List of nodes
   */
   public static y.A.W pathNodes(final V source,
                                             V target, final J[] predecessors)
  {
    return pathNodes(source, target, y.E.I.ā(predecessors));
  }

   /**
   * Returns the list of nodes along a path described by the predecessors map, which
    * contains the predecessor edge of node finish.
   * @return new allocated List of nodes
   */
   public static y.A.W pathNodes(final V source, V finish, final L predecessors)
  {
    final y.A.W list = new y.A.W();
    // The walk stops at the first null predecessor, so the source must have a null entry; an
    // unreached finish gives an empty list.
    J ie = (J) predecessors.Ą(finish);
    if(ie != null) {
      list.đ(finish);
      while(ie != null) {
        finish = ie.opposite(finish);
        list.đ(finish);
        ie = (J) predecessors.Ą(finish);
        if (Q.ć) break;
      }
    }
    return list;
  }

  /**
   * Returns the list of edges along a path described by the predecessors array. The array element
   * at <code>target.index()</code> contains the predecessor edge of node target.
   * @return new allocated List of edges
   */
   public static y.A.A_2 pathEdges(final V source, V target,
                                                   final J[] predecessors)
  {
    return pathEdges(source, target, y.E.I.ā(predecessors));
  }

   /**
   * Returns the list of edges along a path described by the predecessors map, which
    * contains the predecessor edge of node finish.
   * @return new allocated List of edges
   */
   public static y.A.A_2 pathEdges(final V source, V finish, final L predecessors)
  {
    final y.A.A_2 list = new y.A.A_2();
    J ie = (J) predecessors.Ą(finish);
    // Edges are added in order from finish back towards the source.
    while(ie != null) {
      list.đ(ie);
      finish = ie.opposite(finish);
      ie = (J) predecessors.Ą(finish);
      if (Q.ć) break;
    }

    return list;
  }

  /**
   * Read edge values into array.
   */
  private static double[] edgeValues(final E g, final L weights) {
    // The array is indexed by edge index, so edge indices must range over 0 up to g.ė() - 1.
    final double[] wei = new double[g.ė()];
    for(X ec = g.ą(); ec.ă();) {
      J e = ec.ċ();
      wei[e.index()] = weights.ă(e);
      ec.Ă();
      if (Q.ć) break;
    }
    return wei;
  }

  /**
   * Read node values into array.
   */
  private static double[] nodeValues(final E g, final L values)
  {
    double[] dist = new double[g.Ĝ()];
    for(F nc = g.Ď(); nc.ă();) {
      V n = nc.ĉ();
      dist[n.index()] = values.ă(n);
      nc.Ă();
      if (Q.ć) break;
    }
    return dist;
  }

  /**
   * Create new array for distances
   * @return fresh distance array
   */
  private static double[] newNodeDistances(final E g) {
    return new double[g.Ĝ()];
  }

  /*
    Create new array for predecessor edges

  @return fresh predecessor array
  */
  private static J[] newNodePredecessors(final E g) {
     return new J[g.Ĝ()];
  }

  /**
   * Write back result values into node map.
   */
  private static void copyToNodeMap(final E g, final double[] array, final K map)
  {
    for(F nc = g.Ď(); nc.ă();) {
      V n = nc.ĉ();
      // Every node of g is written, including unreached ones, which keep infinity or null.
      map.ā(n, array[n.index()]);
      nc.Ă();
      if (Q.ć) break;
    }
  }


  /**
   * Write back result values into node map.
   */
  private static void copyToNodeMap(final E g, final J[] array, final K map)
  {
    for(F nc = g.Ď(); nc.ă();) {
      V n = nc.ĉ();
      map.ā(n, array[n.index()]);
      nc.Ă();
      if (Q.ć) break;
    }
  }

  /**
   * Collects nodes that are up to <code>maximumDistance</code> hops away from <code>node</code>
   * following edges in <code>g</code>, together with the edges traversed on shortest paths.
   * If a <code>filter</code> is given, only nodes passing the filter and the nodes and edges
   * on shortest paths from <code>node</code> to them are collected.
   * @param g underlying graph
   * @param node starting node where to start the search from
   * @param filter containing a <code>boolean</code> value for each node that determines whether it
   * passes the filter, or <code>null</code>
   * @param considerDirection whether or not to respect the edge direction
   * @param maximumDistance the maximum hop distance from <code>node</code> for any collected node
   * @param edges if not <code>null</code>, receives the collected edges
   * @param nodes if not <code>null</code>, receives the collected nodes
   */
  public static void collectNearby(final E g,
                                   final V node,
                                   final L filter,
                                   final boolean considerDirection,
                                   final int maximumDistance,
                                   final y.A.A_2 edges,
                                   final y.A.W nodes) {
    if(node == null || maximumDistance < 1 || (edges == null && nodes == null)) { return; }

    if(nodes != null) { nodes.clear(); }
    if(edges != null) { edges.clear(); }

    final W myNodes = (nodes != null)? nodes: new W();
    final K distance = y.E.g.ā(new int[g.Ĝ()]);

    final s myQueue = new s(g.Ĝ() + 1);
    final Object qMark = new Object();
    myQueue.ā(node);
    myQueue.ā(qMark);

    // The start node is stored as distance 1 so that 0 can mean undiscovered; a node k hops away
    // is stored as k+1.
    distance.ā(node, 1);
    myNodes.add(node);

    // Runs while more than the level marker remains queued.
    for(int k = 2; myQueue.Ć() > 1; ) {
      // The marker reaching the head ends a level; it is moved to the back, and the search stops
      // once k would exceed maximumDistance.
      if(myQueue.ă() == qMark) {
        //advance distance in subsequent level
        myQueue.ā(myQueue.ą());
        if(k > maximumDistance) { break; }
        k++;
      }

      V n = (V)myQueue.ą();
      //traverse edges following flow
      for(J ie = n.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
        V nSucc = ie.target();
        int kNew = distance.ā(nSucc);
        if(kNew == 0) { //not yet discovered
          myQueue.ā(nSucc);
          distance.ā(nSucc, k);
          if(edges != null) { edges.add(ie); }
          //subset of nodes in k-th distance
          myNodes.add(nSucc);
        }
        // Edges between two nodes of the same newly discovered level k are also collected.
        if(kNew == k) {
          //traverse edges contained in k-th distance
          if(edges != null) { edges.add(ie); }
        }
      } //for(outgoing edges)

      //traverse edges ignoring flow
      if(!considerDirection) {
      for(J ie = n.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
        V nPred = ie.source();
        int kNew = distance.ā(nPred);
        if(kNew == 0) { //not yet discovered
          myQueue.ā(nPred);
          distance.ā(nPred, k);
          if(edges != null) { edges.add(ie); }
          //subset of nodes in k-th distance
          myNodes.add(nPred);
        }
        if(kNew == k) {
          //traverse edges contained in k-th distance
          if(edges != null) { edges.add(ie); }
        }

      } //for(incoming edges)
      } //if(!considerDirection)
    }

    if(filter == null) { return; }

    myQueue.Ă();

    //enqueue all collected nodes passing the filter, marked by negated distance
    for(F nc = myNodes.Ƙ(); nc.ă();) {
      V n = nc.ĉ();
      if(filter.Ă(n)) {
        // A negative value marks a node as chosen by the filter; its absolute value keeps the
        // level.
        distance.ā(n, -distance.ā(n));
        myQueue.ā(n);
      }

      nc.Ă();
    } //for
    //reset output
    if(nodes != null) { nodes.clear(); }
    if(edges != null) { edges.clear(); }

    //trace back along shortest paths towards the start node
    while(!myQueue.ć()) {
      V n = (V)myQueue.ą();
      int kNeg = -distance.ā(n);
      if(nodes != null) { nodes.add(n); }
      for(J ie = n.firstInEdge(); ie != null; ie = ie.nextInEdge()) {
        V nPred = ie.source();
        int kNew = distance.ā(nPred);
        // A predecessor that is already chosen and one level closer contributes only the edge.
        if(kNew < 0 && -kNew+1 == kNeg) {
          //predecessor already collected
          if(edges != null) { edges.add(ie); }
        }
        else if(kNew > 0 && kNew+1 == kNeg) {
          if(edges != null) { edges.add(ie); }
          myQueue.ā(nPred);
          distance.ā(nPred, -kNew);
        }

      } //for(incoming edges)
      if(!considerDirection) {
      for(J ie = n.firstOutEdge(); ie != null; ie = ie.nextOutEdge()) {
        V nSucc = ie.target();
        int kNew = distance.ā(nSucc);
        if(kNew < 0 && -kNew+1 == kNeg) {
          //predecessor already collected
          if(edges != null) { edges.add(ie); }
        }
        else if(kNew > 0 && kNew+1 == kNeg) {
          if(edges != null) { edges.add(ie); }
          myQueue.ā(nSucc);
          distance.ā(nSucc, -kNew);
        }

      } //for traverse outgoing edges
      } //if(!considerDirection)
    } //while
  }

    /**
     * Finds two edge-disjoint paths from a source <i>s</i> to a target <i>t</i>
     * that have minimum total cost.
     * @param graph the graph on which to solve the problem
     * @param source the source node <i>s</i>
     * @param target the target node <i>t</i>
     * @param directed indicate whether to consider the graph as directed or not
     * @param weights the edge weights to be regarded
     * @return an array holding the two paths or <code>null</code> if <i>source</i>
     * and <i>target</i> cannot be connected by two disjoint paths
     */
    public static final y.A.A_2[] minCostPathPair(y.A.E graph, V source, V target, boolean directed, y.A.L weights) {
      final MappedGraph gclone = new MappedGraph(graph);
      final M cweights = y.E.g.Ă();
      gclone.ā(gclone.ą(), weights, cweights);

      y.A.A_2[] paths = augmentPathPair(gclone, gclone.Č(source), gclone.Č(target), directed, cweights);
      if (paths != null) {
        paths = new y.A.A_2[] {
              gclone.ā(paths[0]),
              gclone.ā(paths[1])
        };
      }
      return paths;
    }

  private static final y.A.A_2[] augmentPathPair(y.A.E graph, V source, V target, boolean directed, y.A.L weights) {
    final y.A.A_2 backwardEdges = new y.A.A_2();
    M costs = y.E.g.Ă();
    M incidentEdge = null;

    if(!directed) {
      //add a reverse edge for each edge; both get the weight of the original edge
      incidentEdge = y.E.g.Ă();
      X ec = graph.ą();
      for(int i = graph.Ċ(); i > 0; i--) {
        final J edge = ec.ċ();
        costs.ā(edge, weights.ă(edge));
        final J inEdge = graph.ā(edge.target(), edge.source());
        incidentEdge.ā(inEdge, edge);
        backwardEdges.add(inEdge);
        costs.ā(inEdge, weights.ă(edge));
        ec.Ă();
        if (Q.ć) break;
      }
      weights = costs;
      costs = y.E.g.Ă();
    }

    //--- first shortest path tree
    final y.A.K labels = y.E.g.ă();
    final y.A.K firstPredecessors = y.E.g.ă();
    shortestPaths(graph, source, true, weights, labels, firstPredecessors);

    // No first path means no pair exists; the added twin edges are removed before returning null.
    if(firstPredecessors.Ą(target) == null) {
      //revert graph to original edges
      for(X ec = backwardEdges.ƕ(); ec.ă(); ec.Ă()) {
        graph.Ĉ(ec.ċ());
        if (Q.ć) break;
      }
      return null;
    }

    //reduced costs; edges entering the source are hidden
    final y.E.a edgeTracker = new y.E.a(graph);
    for(X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final J edge = ec.ċ();
      final double pot1 = labels.ă(edge.source());
      final double pot2 = labels.ă(edge.target());
      // Reduced cost w - d(target) + d(source) is never negative on reachable edges, so the second
      // search needs no negative weight handling.
      costs.ā(edge, weights.ă(edge) -
                                      pot2 + pot1);
      // Edges entering the source are hidden, so the second search cannot route back through the
      // source.
      if(edge.target() == source) {
        edgeTracker.ă(edge);
      }
    }

    //reverse the edges of the first shortest path
    final M wasUsed = y.E.g.Ă();
    for(X ec = pathEdges(source, target, firstPredecessors).ƕ(); ec.ă(); ) {
      J e1 = ec.ċ();
      // The first path's edges are reversed in the graph and get wasUsed 1; a value of 2 below
      // means the second path also used the edge.
      graph.Ą(e1);
      wasUsed.ā(e1, 1);
      ec.Ă();
    }

    //--- second shortest path in the residual graph
    final y.A.K secondPredecessors = y.E.g.ă();
    shortestPaths(graph, source, true, costs, y.E.g.ă(), secondPredecessors);

    y.A.A_2[] paths = null;

    if(secondPredecessors.Ą(target) != null) {
      //mark reversed edges used by the second path
      for(X ec = pathEdges(source, target, secondPredecessors).ƕ(); ec.ă(); ec.Ă()) {
        final J e1 = ec.ċ();
        if(wasUsed.ā(e1) == 1) {
          wasUsed.ā(e1, 2);
        }
      }
      paths = new y.A.A_2[2];
      // The two calls swap the map roles, so each path starts from the target along a different
      // map.
      paths[0] = extractPath(graph, source, target, secondPredecessors, firstPredecessors, wasUsed, incidentEdge);
      paths[1] = extractPath(graph, source, target, firstPredecessors, secondPredecessors, wasUsed, incidentEdge);
    }

    //unhide the edges entering the source
    edgeTracker.Ċ();

    //restore the reversed edges
    for(X ec = graph.ą(); ec.ă(); ec.Ă()) {
      final J e1 = ec.ċ();
      if(wasUsed.ā(e1) != 0) {
        graph.Ą(e1);
      }
    }

    //remove the added reverse edges
    for(X ec = backwardEdges.ƕ(); ec.ă(); ec.Ă()) {
      final J be = ec.ċ();
      graph.Ĉ(be);
    }
    return paths;
  }

  private static y.A.A_2 extractPath(final y.A.E graph, final V source, final V target,
                            y.A.K pas, y.A.K ias, final y.A.L wasUsed, final y.A.L incidentEdge) {
    final y.A.A_2 path = new y.A.A_2();
    V curNode = target;
    y.A.J e1 = (y.A.J)pas.Ą(curNode);
    // The target's predecessor must be non-null here; the caller calls this only when both
    // searches reached the target.
    path.đ(mappedEdge(e1, incidentEdge));
    curNode = e1.opposite(curNode);
    while(curNode != source) {
      e1 = (y.A.J)pas.Ą(curNode);
      // On an edge used by both paths, the two routes cross, so tracing swaps to the other
      // predecessor map at this node.
      if(wasUsed.ā(e1) == 2) {
        //edge used by both paths: continue along the other path
        y.A.K tempmap = pas;
        pas = ias;
        ias = tempmap;
        e1 = (y.A.J)pas.Ą(curNode);
      }
      path.đ(mappedEdge(e1, incidentEdge));
      curNode = e1.opposite(curNode);
      if (Q.ć) break;
    }
    return path;
  }

  //helper method to extract edge that really exists
  private static J mappedEdge(final y.A.J e1, final y.A.L incidentEdge) {
    if (incidentEdge != null) {
      // A twin edge is reported as its original edge; edges not in the map are returned unchanged.
      final J original = (J) incidentEdge.Ą(e1);
      if (original != null) {
        return original;
      }
    }
    return e1;
  }
}
