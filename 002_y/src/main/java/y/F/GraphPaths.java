package y.F;

import java.util.Arrays;

import y.A.A_2;
import y.A.E;
import y.A.F;
import y.A.J;
import y.A.L;
import y.A.V;
import y.A.X;
import y.E.A.G;
import y.E.Z;

/**
 * Algorithms that compute spanning trees and forests of the input graph
 * by means of Prim's algorithm or Kruskal's algorithm.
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
}
