package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.NumberExtensions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Processors that compute shortest paths in a graph.
 * <p>
 * Edge costs are either represented by a <code>double[]</code> or by an {@link IDataProvider}
 * that provides data of type <code>double</code> for each edge. As an exception to this rule,
 * the {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) uniform cost algorithm}
 * uses no edge costs at all because it assumes all edges to have cost 1.
 * <e>Note:</e> The paths represent undirected connections only as indicated by an
 * algorithm parameter, i.e., regardless of the containment construct used to represent a path,
 * its edges must not necessarily be oriented as the path traverses them.
 * If, for example, a constructed path uses <code>edge</code> in order to traverse from
 * <code>edge.source()</code> to <code>edge.target()</code>, it may indeed be the case that
 * this edge is actually represented as a directed edge from target to source.
 * </p>
 * 
 * @see Graph
 */
public final class ShortestPaths 
{
  private ShortestPaths()
  {
  }

  /**
   * Determines the shortest paths from a given node to all other reachable nodes in unweighted graph.
   * This is the case if every edge has the same cost.
   * 
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param distance array of <code>graph.nodeCount()</code> values
   * that shall be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   */
  public static final void uniform( @Nonnull Graph graph,  @Nonnull Node start, boolean directed, @Nonnull double[] distance )
  {
    uniform( graph, start, directed, distance, (Edge[]) null);
  }

 
  /**
   * Determines the shortest paths from a given node to all other reachable nodes in unweighted graph.
   * This is the case if every edge has the same cost.
   * 
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param distance array of <code>graph.nodeCount()</code> values
   * that shall be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @param path array of <code>graph.nodeCount()</code> edges
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Allows <code>null</code> to indicate that possible paths need not be computed
   */
  public static final void uniform( @Nonnull Graph graph,  @Nonnull Node start, boolean directed, @Nonnull double[] distance, @Nullable Edge[] path )
  {
    if( path == null )
    {
      // A scratch array is used when the caller wants no paths, because its entries double as
      // visited flags.
      path = new Edge[graph.nodeCount()];
    }
    for (int i = 0, n = graph.nodeCount(); i < n; ++i)
    {
      path[i] = null;
      distance[i] = Double.POSITIVE_INFINITY;
    }
    distance[start.index()] = 0;
    // A non-null entry marks start as visited, so an edge back to it does not queue it again. The
    // placeholder is removed at the end. Without edges start has no neighbors, so the entry's
    // value does not matter.
    path[start.index()] = graph.firstEdge();
    // Every node is appended at most once, since its path entry is set before appending, so n + 1
    // slots suffice.
    BoundedQueue queue = new BoundedQueue( graph.nodeCount() +1 );
    queue.append( start );
    while( ! queue.isEmpty())
    {
      Node tmp = (Node)queue.pop();
      // In breadth-first order a node's first discovery is along a shortest route. Every node
      // first reached from tmp therefore gets tmp's distance plus 1 and is never updated again.
      double dtmp = distance[tmp.index()]+1;
      Edge e = tmp.firstOutEdge();
      while( e != null )
      {
        Node neighbor = e.target();
        if( path[neighbor.index()] == null )
        {
          path[neighbor.index()] = e;
          distance[neighbor.index()] = dtmp;
          queue.append( neighbor );
        }
        e = e.nextOutEdge();
      }
      // Undirected search also follows in-edges. The stored edge then has the neighbor as its
      // source, so callers must walk it with opposite().
      if( !directed )
      {
        e = tmp.firstInEdge();
        while( e != null )
        {
          Node neighbor = e.source();
          if( path[neighbor.index()] == null )
          {
            path[neighbor.index()] = e;
            distance[neighbor.index()] = dtmp;
            queue.append( neighbor );
          }
          e = e.nextInEdge();
        }
      }
    }
    path[start.index()] = null;
  }

 
  /**
   * Determines the shortest paths from a given node to all other reachable nodes in unweighted graph.
   * This is the case if every edge has the same cost.
   * 
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param distance node map with {@link Node}s as keys and {@link Double}s as values
   * that shall be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @param path node map with {@link Node}s as keys and {@link Edge}s as values
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Leads to undefined behavior if set to null.
   */
  public static final void uniform( @Nonnull Graph graph,  @Nonnull Node start, boolean directed, @Nonnull INodeMap distance,@Nonnull INodeMap path )
  {
    // Works on index arrays and copies the results into the maps afterwards.
    double[] fdist = Data.newNodeDoubles( graph );
    Edge[] fpath = Data.newNodeEdges( graph );
    uniform( graph, start, directed, fdist, fpath );
    Data.storeDoubles( graph, fdist, distance );
    Data.storeEdges( graph, fpath, path );
  }


  /**
   * Finds and adds the shortest paths between a source node and all other nodes in a
   * given directed acyclic graph.
   * <e>Note:</e> <code>graph</code> must be a directed acyclic graph.
   * @param graph the given graph
   * @param start the source node
   * @param edgeCost array of costs for every edge
   * with <code>edgeCost[i]</code> being the costs of the edge with {@link Edge#index()} <code>i</code>
   * @param nodeCost  array of <code>graph.nodeCount()</code> values
   * that will be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @return <code>false</code> if the graph is not acyclic, <code>true</code> otherwise
   */
  public static final boolean acyclic( @Nonnull Graph graph,  @Nonnull Node start, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost )
  {
    return acyclic( graph, start, edgeCost, nodeCost, (Edge[]) null );
  }


  /**
   * Finds and adds the shortest paths between a source node and all other nodes in a
   * given directed acyclic graph.
   * <e>Note:</e> <code>graph</code> must be a directed acyclic graph.
   * @param graph the given graph
   * @param start the source node
   * @param edgeCost array of costs for every edge
   * with <code>edgeCost[i]</code> being the costs of the edge with {@link Edge#index()} <code>i</code>
   * @param nodeCost  array of <code>graph.nodeCount()</code> values
   * that will be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @param path array of <code>graph.nodeCount()</code> edges
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Allows <code>null</code> to indicate that possible paths need not be computed
   * @return <code>false</code> if the graph is not acyclic, <code>true</code> otherwise
   */
  public static final boolean acyclic( @Nonnull Graph graph,  @Nonnull Node start, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost, @Nullable Edge[] path )
  {
    if( path == null )
    {
      path = new Edge[graph.nodeCount()];
    }
    // Construct the topological sequence.
    final int n = graph.nodeCount();
    int[] dindex = new int[n];
    // On a cycle this returns before nodeCost and path are reset, so both keep their previous
    // content.
    if( ! NodeOrders.topological( graph, dindex ))
      return false;
    Node[] bfs = new Node[n];
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
    {
      Node node = nc.node();
      // bfs[k] is the node with topological number k. Each node is therefore handled after all its
      // predecessors, and its cost is final when it is scanned.
      bfs[dindex[node.index()]] = node;
    }
    for (int i = 0; i < n; ++i)
    {
      nodeCost[i] = Double.POSITIVE_INFINITY;
      path[i] = null;
    }
    nodeCost[start.index()] = 0;
    // Follow the sequence.
    path[start.index()] = graph.edgeCount() == 0 ? null : graph.firstEdge();
    for( final Node root : bfs )
    {
      final int rindex = root.index();
      // Nodes without a path entry were not reached from start, including every node ordered
      // before it, and are skipped.
      if( path[rindex] != null )
      {
        final double rcost = nodeCost[rindex];
        for (Edge edge = root.firstOutEdge(); edge != null; edge = edge.nextOutEdge()) 
        {
          int eindex = edge.index();
          int nindex = edge.target().index();
          // The null check records a first path even when its cost is infinite, where the
          // comparison alone would fail.
          if( path[nindex] == null || rcost+edgeCost[eindex] < nodeCost[nindex] )
          {
            path[nindex] = edge;
            nodeCost[nindex] = rcost+edgeCost[eindex];
          }
        }
      }
    }
    path[start.index()] = null;
    return true;
  }
  
  /**
   * Finds and adds the shortest paths between a source node and all other nodes in a
   * given directed acyclic graph.
   * <e>Note:</e> <code>graph</code> must be a directed acyclic graph.
   * @param graph the given graph
   * @param start the source node
   * @param edgeCost {@link IDataProvider data provider} for the edge costs
   * with the {@link Edge} as key and the costs encapsulated in a {@link Double} as value
   * @param nodeCost node map with {@link Node}s as keys and {@link Double}s as values
   * that will be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @param path node map with {@link Node}s as keys and {@link Edge}s as values
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Leads to undefined behavior if set to null.
   */
  public static final boolean acyclic( @Nonnull Graph graph,  @Nonnull Node start, @Nonnull IDataProvider edgeCost, @Nonnull INodeMap nodeCost,@Nonnull INodeMap path )
  {
    double[] fedgeCost = Data.edgeDoubles( graph, edgeCost );
    double[] fnodeDist = Data.newNodeDoubles( graph );
    Edge[] fpath = Data.newNodeEdges( graph );
    boolean result =acyclic( graph, start, fedgeCost, fnodeDist, fpath );
    Data.storeDoubles( graph, fnodeDist, nodeCost );
    Data.storeEdges( graph, fpath, path );
    return result;
  }

  
  /**
   * Determines the shortest path between <code>src</code> node and <code>tgt</code> node
   * using the offline variance of the A<sup>*</sup> algorithm.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm} exists for calculating the shortest path
   * between <emph>two</emph> nodes.
   * @param graph  the given graph
   * @param src    the source node
   * @param tgt    the target node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of costs for every edge
   * @param nodeCost  array of <code>graph.nodeCount()</code> values
   * @return the shortest path as <code>EdgeList</code>
   */
  @Nonnull
  public static final EdgeList aStar( @Nonnull Graph graph, @Nonnull Node src, @Nullable Node tgt, boolean directed, @Nonnull double[] edgeCost, @Nullable double[] nodeCost 
  )
  {
    Edge[] path = new Edge[graph.nodeCount()];
    // The distances go to a fresh array that is dropped; only path is used afterwards.
    double dist = aStarSearch( graph, src, tgt, directed, edgeCost, nodeCost,new double[graph.nodeCount()], path );
    // With a null tgt the search runs until the queue is empty and always returns infinity, so
    // this overload then returns an empty list.
    if( dist != Double.POSITIVE_INFINITY )
    {
      return constructEdgePath( src, tgt, path );
    }
    else
    {
      return new EdgeList();
    }
  }
  
  /**
   * Determines the shortest path between <code>src</code> node and <code>tgt</code> node
   * using the offline variance of the A<sup>*</sup> algorithm.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm}
   * exists for calculating the shortest path between <emph>two</emph> nodes.
   * @param graph  the given graph
   * @param src    the source node
   * @param dest   the target node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost {@link IDataProvider data provider} for the edge costs
   * with the {@link Edge} as key and the costs encapsulated in a {@link Double} as value
   * @param nodeHeure {@link IDataProvider data provider} for the node heuristic
   * @return the shortest path as {@link YList} of {@link Edge}s.
   */
  @Nonnull
  public static final EdgeList aStar( @Nonnull Graph graph, @Nonnull Node src, @Nullable Node dest, boolean directed, @Nonnull IDataProvider edgeCost, @Nonnull IDataProvider nodeHeure ) 
  {
    return aStar(
        graph, 
        src, 
        dest, 
        directed, 
        Data.edgeDoubles( graph, edgeCost ), 
        Data.nodeDoubles( graph, nodeHeure ) 
        );
  }
  
  /**
   * Determines the shortest path between <code>src</code> node and <code>tgt</code> node
   * using the offline variance of the A<sup>*</sup> algorithm.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm}
   * exists for calculating the shortest path between <emph>two</emph> nodes.
   * <e>Note:</e> {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) a more suitable algorithm}
   * exists for unit cost graphs.
   * @param graph  the given graph
   * @param src    the source node
   * @param tgt    the target node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of costs for every edge
   * @param nodeHeure  array of <code>graph.nodeCount()</code> values
   * @param path array of <code>graph.nodeCount()</code> edges
   * @return the shortest path
   */
  public static final double aStar( @Nonnull Graph graph, @Nonnull Node src, @Nullable Node tgt, boolean directed, @Nonnull double[] edgeCost, @Nullable double[] nodeHeure, @Nonnull Edge[] path )
  {
    return aStarSearch( graph, src, tgt, directed, edgeCost, nodeHeure,  new double[graph.nodeCount()], path );
  }


  /**
   * Determines the shortest path between <code>src</code> node and <code>tgt</code> node
   * using the offline variance of the A<sup>*</sup> algorithm.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm}
   * exists for calculating the shortest path between <emph>two</emph> nodes.
   * <e>Note:</e> {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) a more suitable algorithm}
   * exists for unit cost graphs.
   * @param graph  the given graph
   * @param src    the source node
   * @param tgt    the target node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost {@link IDataProvider data provider} for the edge costs
   * with the {@link Edge} as key and the costs encapsulated in a {@link Double} as value
   * @param nodeHeure {@link IDataProvider data provider} for the node heuristic
   * @param path node map with {@link Node}s as keys and {@link Edge}s as values
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Leads to undefined behavior if set to null.
   * @return the shortest path length
   */
  public static final double aStar( @Nonnull Graph graph, @Nonnull Node src, @Nullable Node dest,  boolean directed, @Nonnull IDataProvider edgeCost, @Nonnull IDataProvider nodeHeure, @Nonnull INodeMap path )
  {
    double[] fedgeCost = Data.edgeDoubles( graph, edgeCost );
    double[] fnodeHeure = Data.nodeDoubles( graph, nodeHeure );
    Edge[] fpath = Data.newNodeEdges( graph );
   double result =
      aStar( graph, src, dest, directed, fedgeCost, fnodeHeure, fpath );
    Data.storeEdges( graph, fpath, path );
    return result;
  }

  //input edgeCost can't be null
  // input heuristic can be null: defaults to 0
  private static double aStarSearch( 
       Graph graph, 
       Node source, 
       Node target,
       boolean directed, 
       double[] edgeCost, 
       double[] nodeHeure, 
       double[] g,
       Edge[] path )
  {
    DoubleNodePriorityQueue queue = new DoubleNodePriorityQueue( graph );
    // An empty graph yields infinity before source.index() is read.
    if( graph.nodeCount() == 0 ) return Double.POSITIVE_INFINITY;
    // initialize
    for (int i = 0, n = graph.nodeCount(); i < n; ++i)
    {
      path[i] = null;
      g[i] = Double.POSITIVE_INFINITY;
    }
    g[source.index()] = 0;
    queue.add( source, 0 );
    // do search
    while( ! queue.isEmpty() )
    {
      Node tmp = queue.removeMin();
      // The target is accepted only when it leaves the queue, not when first reached, because a
      // cheaper route may still lower its cost while it is queued.
      if( target != null && target == tmp ) return g[tmp.index()];
      double gtmp = g[tmp.index()];
      // out edges: gentle relaxation
      Edge e = tmp.firstOutEdge();
      while( e != null )
      {
        Node neighbor = e.target();
        int idx = neighbor.index();
        double newcost = gtmp + edgeCost[e.index()];
        Edge tmpe = path[idx];
        // g starts at infinity, but a missing path entry is what marks a node as unseen, so nodes
        // reached with infinite cost are recorded too. source is excluded because its entry stays
        // null while its cost is already 0.
        if( (tmpe == null &&
             neighbor != source) ||
            (newcost < g[idx]) )
        {
          g[idx] = newcost;
          double hval = nodeHeure != null ? nodeHeure[idx]:0;
          // A node that already left the queue is added again when a cheaper route turns up;
          // decreasePriority is used only while it is still queued.
          if( !queue.contains( neighbor ) )
          {
            // The priority is the cost so far plus the node's heuristic value; without a heuristic
            // it equals newcost.
            queue.add( neighbor, newcost+hval );
          }
          else
          {
            queue.decreasePriority( neighbor, newcost+hval );
          }
          path[idx] = e;
        }
        e = e.nextOutEdge();
      } // e == null
      
      // in edges: gentle relaxation
      if( !directed )
      {
        e = tmp.firstInEdge();
        while( e != null )
        {
          Node neighbor = e.source();
          int idx = neighbor.index();
          double newcost = gtmp + edgeCost[e.index()];
          Edge tmpe = path[idx];
          if( (tmpe == null &&
               neighbor != source) ||
              (newcost < g[idx]) )
          {
            g[idx] = newcost;
            double hval = nodeHeure != null ? nodeHeure[idx]:0;
            if( !queue.contains( neighbor ) )
            {
              queue.add( neighbor, newcost+hval );
            }
            else
            {
              queue.decreasePriority( neighbor, newcost+hval );
            }
            path[idx] = e;
          }
          e = e.nextInEdge();
        } // e == null
      } // if !directed
    } // queue.isEmpty()
    // Reached when target is null or never left the queue, i.e. it is unreachable.
    return Double.POSITIVE_INFINITY;
  }
  
  /**
   * Determines the shortest paths from a given node to all other reachable nodes in weighted graph.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> {@link #singleSource a more suitable algorithm} exists for calculating the shortest
   * path from a <emph>single</emph> source node in conjunction with negative edge costs.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm}
   * exists for calculating the shortest path between <emph>two</emph> nodes.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of <code>graph.edgeCount()</code> values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @param nodeCost array of <code>graph.nodeCount()</code> values
   * that will be filled with shortest distance costs from <code>start</code> to all other nodes.
   * Nodes that are not reachable have <code>Double.POSITIVE_INFINITY</code> costs.
   * Leads to undefined behavior if set to null
   */
  public static final void dijkstra(@Nonnull  Graph graph,  @Nonnull Node start,  boolean directed,  @Nonnull double[]edgeCost,  @Nonnull double[] nodeCost)
  {
    dijkstra( graph, start, directed, edgeCost,nodeCost,(Edge[]) null);
  }


  /**
   * Determines the shortest paths from a given node to all other reachable nodes in weighted graph.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> {@link #singleSource a more suitable algorithm} exists for calculating the shortest
   * path from a <emph>single</emph> source node in conjunction with negative edge costs.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm}
   * exists for calculating the shortest path between <emph>two</emph> nodes.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of <code>graph.edgeCount()</code> values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @param nodeCost array of <code>graph.nodeCount()</code> values
   * that will be filled with shortest distance costs from <code>start</code> to all other nodes.
   * Nodes that are not reachable have <code>Double.POSITIVE_INFINITY</code> costs.
   * Leads to undefined behavior if set to null
   * @param path array of <code>graph.nodeCount()</code> edges
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Allows <code>null</code> to indicate that possible paths need not be computed
   */
  public static final void dijkstra(@Nonnull  Graph graph,  @Nonnull Node start,  boolean directed, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost, @Nullable Edge[] path  )
  {
    if( path == null )
    {
      path = new Edge[graph.nodeCount()];
    }
    // nodeCost serves directly as the cost array, and no target is given, so the search runs until
    // the queue is empty and nodeCost ends up holding final distances. A null heuristic makes
    // every priority the plain distance. The returned value is always infinity here.
    aStarSearch( graph, start, null, directed, edgeCost, null, nodeCost, path );
  }


  /**
   * Determines the shortest paths from a given node to all other reachable nodes in weighted graph.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> {@link #singleSource a more suitable algorithm} exists for calculating the shortest
   * path from a <emph>single</emph> source node in conjunction with negative edge costs.
   * <e>Note:</e> {@link #singleSourceSingleSink a more suitable algorithm}
   * exists for calculating the shortest path between <emph>two</emph> nodes.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost {@link IDataProvider data provider} for the edge costs
   * with the {@link Edge} as key and the costs encapsulated in a {@link Double} as value
   * @param nodeCost node map with {@link Node}s as keys and {@link Double}s as values
   * that will be filled with the distances from <code>start</code> to the
   * corresponding nodes.
   * @param path node map with {@link Node}s as keys and {@link Edge}s as values
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * @see #bellmanFord(Graph, Node, boolean, double[], double[])
   */
  public static final void dijkstra( @Nonnull Graph graph,  @Nonnull Node start, boolean directed,  @Nonnull IDataProvider edgeCost,@Nonnull INodeMap nodeCost,@Nonnull INodeMap path )
  {
    double[] fedgeCost = Data.edgeDoubles( graph, edgeCost );
    double[] fnodeDist = Data.newNodeDoubles( graph );
    Edge[] fpath = Data.newNodeEdges( graph );
    dijkstra( graph, start, directed, fedgeCost, fnodeDist, fpath );
    Data.storeDoubles( graph, fnodeDist, nodeCost );
    Data.storeEdges( graph, fpath, path );
  }


  /**
   * Determines the shortest path between one source node and one sink
   * node in weighted graph using a {@link #bidirectionalSearch bidirectional search}.
   * It constructs a shortest-path tree rooted at <code>src</code>
   * and one rooted at <code>sink</code> and interleaves these constructions until a
   * node is scanned that is in both trees.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> There are more the special purpose methods in the
   * algorithms, if the costs of the edges are uniform i.e. all edges must have the same cost.
   * See also {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) findShortestUniformPaths}.
   * @param graph the given graph
   * @param src the source node
   * @param sink the sink node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of <code>graph.edgeCount()</code> values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @param path array of <code>graph.nodeCount()</code> edges
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>src</code> to the node regarding the first search tree.
   * For distance regarding the second search tree, edges have to be traversed in the other way.
   * @return The length of the shortest path
   */
  public static final double singleSourceSingleSink(@Nonnull  Graph graph,  @Nonnull Node src,  @Nonnull Node sink,boolean directed, @Nonnull  double[] edgeCost, @Nonnull Edge[] path )
  {
    return bidirectionalSearch( graph, src, sink, directed, edgeCost, path );
  }


  /**
   * Determines the shortest path between one source node and one sink
   * node in weighted graph using a {@link #bidirectionalSearch bidirectional search}.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> There are more the special purpose methods in the
   * algorithms, if the costs of the edges are uniform i.e. all edges must have the same cost.
   * See also {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) findShortestUniformPaths}.
   * @param graph the given graph
   * @param src the source node
   * @param sink the sink node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of <code>graph.edgeCount()</code> values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @return the shortest path as <code>EdgeList</code>
   */
  @Nonnull
  public static final EdgeList singleSourceSingleSink( @Nonnull Graph graph,  @Nonnull Node src,  @Nonnull Node sink,boolean directed, @Nonnull  double[] edgeCost )
  {
    Edge[] path = new Edge[graph.nodeCount()];
    double dist = singleSourceSingleSink( graph, src, sink, directed, edgeCost, path );
    if( ! NumberExtensions.isPositiveInfinity(dist)  )
    {
      return constructEdgePath( src, sink, path );
    }
    else
    {
      EdgeList p = new EdgeList();
      return p;
    }
  }


  /**
   * Determines the shortest path between one source node and one sink
   * node in weighted graph using a {@link #bidirectionalSearch bidirectional search}.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> There are more the special purpose methods in the
   * algorithms, if the costs of the edges are uniform i.e. all edges must have the same cost.
   * See also {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) findShortestUniformPaths}.
   * @param graph the given graph
   * @param src the source node
   * @param sink the target node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost data provider for the edge costs
   * @return the shortest path as <code>EdgeList</code>
   */
  @Nonnull
  public static final EdgeList singleSourceSingleSink( @Nonnull Graph graph,  @Nonnull Node src,  @Nonnull Node sink,boolean directed, @Nonnull  IDataProvider edgeCost )
  {
    return singleSourceSingleSink(
        graph, 
        src, 
        sink, 
        directed, 
        Data.edgeDoubles( graph, edgeCost ) 
        );
  }


  /**
   * Determines the shortest path between one source node and one sink
   * node in weighted graph using a {@link #bidirectionalSearch bidirectional search}.
   * <e>Note:</e> This algorithm assumes that edges costs are positive.
   * <e>Note:</e> There are more the special purpose methods in the
   * algorithms, if the costs of the edges are uniform i.e. all edges must have the same cost.
   * See also {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) findShortestUniformPaths}.
   * @param graph the given graph
   * @param src the source node
   * @param dest the target node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost data provider for the edge costs
   * @param path node map with {@link Node}s as keys and {@link Edge}s as values
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * @return The length of the shortest path
   */
  public static final double singleSourceSingleSink( @Nonnull Graph graph,  @Nonnull Node src,  @Nonnull Node dest,boolean directed,  @Nonnull IDataProvider edgeCost, @Nonnull INodeMap path  )
  {
    double[] fedgeCost = Data.edgeDoubles( graph, edgeCost );
    Edge[] fpath = Data.newNodeEdges( graph );
    double result =bidirectionalSearch( graph, src, dest, directed, fedgeCost, fpath );
    Data.storeEdges( graph, fpath, path );
    return result;
  }


  // Grows a shortest path tree from the source and one from the target in turns
  // until a node is scanned that belongs to both trees.
  private static double bidirectionalSearch(
                   Graph graph, 
                   Node source, 
                   Node target, 
                   boolean directed,
                   double[] edgeCost, 
                   Edge[] path )
  {
    boolean haveNoPath = true;
    double bestPathLength = 0;
    // index 0: source search, index 1: sink search
    Node[] nodes = { source, target };
    // Java zero-fills these arrays, so dist reads 0 for a node a side has not reached yet. First
    // discovery is therefore detected through a null sink_path entry.
    double[][] dist = new double[2][graph.nodeCount()];
    Edge[][] sink_path = new Edge[2][graph.nodeCount()];
    DoubleNodePriorityQueue[] queue = new DoubleNodePriorityQueue[2];
    queue[0] = new DoubleNodePriorityQueue(graph);
    queue[1] = new DoubleNodePriorityQueue(graph);
    // initialize
    queue[0].add( nodes[0], 0 );
    queue[1].add( nodes[1], 0 );
    // For source == target the best length 0 counts as found. The meeting test then succeeds when
    // side 1 removes target after side 0 has removed it, and 0 is returned with path untouched.
    haveNoPath = source != target;
    // do search
    while( !queue[0].isEmpty() || !queue[1].isEmpty() )
    {
      for( int side = 0; side < 2; ++side ) // 0: source search 1: sink search
      {
        if( !queue[side].isEmpty() )
        {
          Node tmp = queue[side].removeMin();
          int tmpidx= tmp.index();
          // Stop when this side removes a node the other side has reached and already removed, and
          // the node's combined distance equals the best length seen. A node counts as reached by
          // the other side if it is that side's root or has a tree edge there. A meeting node with
          // a larger sum is passed over and scanning goes on.
          if( (tmp == nodes[1-side] || sink_path[1-side][tmpidx] != null
              ) && !queue[1-side].contains( tmp )&&
            dist[0][tmpidx]+dist[1][tmpidx]==bestPathLength  )
          {
            // assemble the path from both search trees
            Node none = tmp;
            int noneidx=tmp.index();
            // Walks the source tree back from the meeting node to source, copying its edges into
            // path.
            while( none != source )  
            {
              path[noneidx] = sink_path[0][noneidx];
              none = path[noneidx].opposite( none );
              noneidx=none.index();
            }
            none = tmp;
            noneidx=none.index();
            Edge e;
            // Walks the sink tree from the meeting node toward target. Each edge is stored at the
            // node it leads to, so path keeps pointing back toward source: for meeting node m and
            // sink-tree edge m–x, path[x] becomes that edge.
            while( (e=sink_path[1][noneidx]) != null )
            {
              none = e.opposite( none );
              noneidx=none.index();
              path[noneidx] = e;
            }
            return bestPathLength;
          }
          Edge e;
          boolean useInEdges=false;
          // choose the first edge to scan
          if( !directed )
          {
            e = tmp.firstOutEdge();
            if( e==null )
            {
              e = tmp.firstInEdge();
              useInEdges = true;
            }
          }
          else
          {
            if( side==0 )
            {
              e = tmp.firstOutEdge();
            }
            else
            {
              e = tmp.firstInEdge();
              useInEdges = true;
            }
          }
          while( e != null )
          {
            int eindex = e.index();
            Node neighbor;
            if( !useInEdges )
            {
              neighbor = e.target();
            }
            else
            {
              neighbor = e.source();
            }
            int nindex = neighbor.index();
            double newcost = dist[side][tmpidx] + edgeCost[eindex];
            Edge tmpe = sink_path[side][nindex];
            if( (tmpe == null &&
                 neighbor != nodes[side]) ||
              (newcost < dist[side][nindex]) )
            {
              dist[side][nindex] = newcost;
              // The same first-discovery test decides between adding the node and lowering its
              // priority.
              if( tmpe == null && neighbor != nodes[side] )
              {
                queue[side].add( neighbor, newcost );
              }
              else
              {
                queue[side].decreasePriority( neighbor, newcost );
              }
              // insert this alternative for wavefront propagation
              sink_path[side][nindex] = e;
              // The neighbor is now reached from both sides, so dist[0] + dist[1] is the length of
              // a complete path through it. For a root, the other side's entry is 0.
              if( neighbor == nodes[1-side] || 
                  sink_path[1-side][nindex] != null )
              {
                // update bestPathLength
                double newlen = dist[0][nindex] + dist[1][nindex];
                if( haveNoPath || newlen < bestPathLength )
                {
                  haveNoPath = false;
                  bestPathLength = newlen;
                }
              }
            }
            // next neighbor
            if( !useInEdges )
            {
              e = e.nextOutEdge();
            }
            else
            {
              e = e.nextInEdge();
            }
            // Undirected scanning switches once, from the out-edge list to the in-edge list.
            if( e==null &&
                !directed &&
                !useInEdges )
            {
              e = tmp.firstInEdge();
              useInEdges = true;
            }
          } // e == null
        }
      } // for both sides
    }
    // Only the target entry is cleared when no path exists, so a path traced back from target
    // comes out empty.
    path[target.index()] = null;
    return Double.POSITIVE_INFINITY;
  }
  
  /**
   * Finds and adds the shortest paths between a source node and all other nodes in a
   * given graph where edged might be of negative cost.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of costs for every edge
   * with <code>edgeCost[i]</code> being the costs of the edge with {@link Edge#index()} <code>i</code>
   * @param nodeCost  array of <code>graph.nodeCount()</code> values
   * that will be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @return <code>false</code> if a cycle with negative weight was found, <code>true</code> otherwise
   * @see #dijkstra(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   */
  public static final boolean bellmanFord(@Nonnull Graph graph, @Nonnull Node start, boolean directed, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost)
  {
    return bellmanFord( graph, start, directed, edgeCost, nodeCost,(Edge[]) null);
  }
  
  
  /**
   * Finds and adds the shortest paths between a source node and all other nodes in a
   * given graph where edged might be of negative cost.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of costs for every edge
   * with <code>edgeCost[i]</code> being the costs of the edge with {@link Edge#index()} <code>i</code>
   * @param nodeCost  array of <code>graph.nodeCount()</code> values
   * that will be filled with the distances from <code>start</code> to the corresponding nodes.
   * Leads to undefined behavior if set to null
   * @param path array of <code>graph.nodeCount()</code> edges
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Allows <code>null</code> to indicate that possible paths need not be computed
   * @return <code>false</code> if a cycle with negative weight was found, <code>true</code> otherwise
   * @see #dijkstra(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   */
  public static final boolean bellmanFord( @Nonnull Graph graph,@Nonnull Node start, boolean directed, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost, @Nullable Edge[] path )
  {
    if( path == null )
    {
      path = new Edge[graph.nodeCount()];
    }
    final int n = graph.nodeCount();
    if( n == 0 )
      return true;
    
      int cnt = 0;
      // inQueue keeps every node in the queue at most once, so n nodes plus the single null marker
      // fit into n + 1 slots.
      BoundedQueue queue = new BoundedQueue( n +1 );
      boolean[] inQueue = new boolean[n];  
      for (int i = 0; i < n; ++i)
      {
        path[i] = null;
        nodeCost[i] = Double.POSITIVE_INFINITY;
      }
      nodeCost[start.index()] = 0;
      queue.append( start );
      inQueue[start.index()] = true;
      // The null entry marks the end of a round. Nodes appended while a round runs land behind it,
      // so they are scanned in the next round, and cnt counts completed rounds.
      queue.append( null );  
      // Without a negative cycle reachable from start, the queue empties within n rounds.
      // Completing n rounds means costs are still improving.
      while( cnt<n )
      {
        Node tmp = (Node)queue.pop();
        if( tmp == null )
        {
          // round completed!
          ++cnt;
          // An empty queue right after a marker means the last round changed nothing, so all costs
          // are final and no negative cycle was found.
          if( queue.isEmpty() )
            return true;  
          queue.append( null );
        }
        else
        {
          int tmpidx = tmp.index();
          // Cleared on removal so the node can be queued again if a later relaxation lowers its
          // cost once more.
          inQueue[tmpidx] = false;
          double ntmp = nodeCost[tmpidx];
          for (Edge e = tmp.firstOutEdge(); e != null; e = e.nextOutEdge()) 
          {
            Node neighbor = e.target();
            int nidx = neighbor.index();
            double newcost = ntmp + edgeCost[e.index()];
            // First discovery is detected through the missing path entry rather than the cost, so
            // a node reached with infinite cost still gets a path edge. start is excluded because
            // its own entry stays null unless a route back to it lowers its cost.
            if( ( path[nidx] == null && neighbor != start ) || ( newcost < nodeCost[nidx] ) )
            {
              nodeCost[nidx] = newcost;
              path[nidx] = e;
              if( !inQueue[nidx] )
              {
                queue.append( neighbor );
                inQueue[nidx] = true;
              }
            }
          }
          if( !directed )
          {
            Edge e = tmp.firstInEdge();
            while( e != null)
            {
              Node neighbor = e.source();
              int nidx = neighbor.index();
              double newcost = ntmp + edgeCost[e.index()];
              if( ( path[nidx] == null && neighbor != start ) || ( newcost < nodeCost[nidx] ) )
              {
                nodeCost[nidx] = newcost;
                path[nidx] = e;
                if( !inQueue[nidx] )
                {
                  queue.append( neighbor );
                  inQueue[nidx] = true;
                }
              }
              e = e.nextInEdge();
            }
          }
        }  
      }
      // start begins at cost 0 and only gets a path edge if its cost is pushed below 0, which
      // needs a negative cycle through it.
      if( path[start.index()] != null )
        return false;

      // To make sure that no cycle with negative weight exists that is reachable from the
      // source node, we have to compute connectivity and find all connected components
      // with at least one node in it appearing in the queue.
      boolean[] rfl = new boolean[graph.nodeCount()];
      boolean[] efl = new boolean[graph.edgeCount()];
      // forbid every edge that is not the path edge of its target (or, if undirected, of its source)
      for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
      {
        Edge e = ec.edge();
        if( e != path[e.target().index()] )
          efl[e.index()] = true;
      }
      if( !directed )
      {
        for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
        {
          Edge e = ec.edge();
          if( e != path[e.source().index()] )
            efl[e.index()] = true;
        }
      }
      
      // mark nodes reachable from the start node
      GraphConnectivity.b( graph, start, directed, efl, rfl );  
      boolean[] visited = new boolean[graph.nodeCount()];
      for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
      {
        Node persue = nc.node();
        int entry = persue.index();
        // Nodes still queued after n rounds were improved in the last round, and the marking walk
        // starts only from these.
        if( inQueue[entry] && !visited[entry] )
          markReachable(graph, persue, directed, rfl, visited, path);
      }  
      // Reached only after n complete rounds, so a negative cycle was detected.
      return false;
    } 
  public static final boolean bellmanFord(@Nonnull Graph graph, 
      @Nonnull Node start, 
      boolean directed, 
      @Nonnull IDataProvider edgeCost, 
      @Nonnull INodeMap nodeCost, 
      @Nonnull INodeMap path 
      )
  {
    double[] fEdgeCost = Data.edgeDoubles( graph, edgeCost );
    double[] fNodeDist = Data.newNodeDoubles( graph );
    Edge[] fPath = Data.newNodeEdges( graph );
    boolean result = bellmanFord( graph, start, directed, fEdgeCost, fNodeDist, fPath );
    Data.storeDoubles( graph, fNodeDist, nodeCost );
    Data.storeEdges( graph, fPath, path );
    return result;
  }
    /**
     * Depth-first walk from persue along the edges the search uses, including in-edges when
     * undirected. visited is shared across the calls from bellmanFord, so each node is entered at
     * most once overall. path is overwritten only for nodes set in rfl, using the edge that first
     * reached them. Recursion depth grows with the walk, up to the node count.
     */
    private static void markReachable(Graph graph,
                                      Node persue,
                                      boolean directed, 
                                      boolean[] rfl, 
                                      boolean[] visited, 
                                      Edge[] path )
    {
      visited[persue.index()] = true;
      for( Edge e = persue.firstOutEdge(); e != null; e = e.nextOutEdge() )
      {
        Node neighbor = e.target();
        int entry = neighbor.index();
        if( !visited[entry] )
        {
          if( rfl[entry] )
            path[entry] = e;
          markReachable(graph, neighbor, directed, rfl, visited, path);
        }
      }  
      if( !directed )
      {
        for( Edge e = persue.firstInEdge(); e != null; e = e.nextInEdge() )
        {
          Node neighbor = e.source();
          int entry = neighbor.index();
          if( !visited[entry] )
          {
            if( rfl[entry] )
              path[entry] = e;
            markReachable(graph, neighbor, directed, rfl, visited, path);
          }
        }  
      }  
    } 

  /**
   * Determines the shortest paths from a given node to all other reachable nodes in weighted graph.
   * The algorithm picks either the {@link #dijkstra(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   * Dijkstra algorithm} if all edge costs are nonnegative, or the
   * {@link #bellmanFord(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap) Bellman-Ford algorithm}
   * if negative edge costs might exist.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of <code>graph.edgeCount()</code> values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @param nodeCost array of <code>graph.nodeCount()</code> values
   * that will be filled with shortest distance costs from <code>start</code> to all other nodes.
   * Nodes that are not reachable have <code>Double.POSITIVE_INFINITY</code> costs.
   * Leads to undefined behavior if set to null
   * @return <code>false</code> if a cycle with negative weight was found, <code>true</code> otherwise
   */
  public static final boolean singleSource( @Nonnull Graph graph, @Nonnull Node start, boolean directed, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost )
  {
    return singleSource( graph, start, directed, edgeCost, nodeCost, (Edge[]) null);
  }


  /**
   * Determines the shortest paths from a given node to all other reachable nodes in weighted graph.
   * The algorithm picks either the {@link #dijkstra(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   * Dijkstra algorithm} if all edge costs are nonnegative, or the
   * {@link #bellmanFord(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap) Bellman-Ford algorithm}
   * if negative edge costs might exist.
   * Moreover there are more the special purpose methods in the
   * algorithms, if the costs of the edges are uniform i.e. all edges must have the same cost.
   * See also {@link #uniform(Graph, Node, boolean, double[], Edge[]) uniform}.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of <code>graph.edgeCount()</code> values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @param nodeCost array of <code>graph.nodeCount()</code> values
   * that will be filled with shortest distance costs from <code>start</code> to all other nodes.
   * Nodes that are not reachable have <code>Double.POSITIVE_INFINITY</code> costs.
   * Leads to undefined behavior if set to null
   * @param path array of <code>graph.nodeCount()</code> edges
   * that will be filled with an edge for every path node except the source node. The edge leads
   * to its predecessor that is on a shortest path from <code>start</code> to the node. The same
   * applies for <code>distance</code> which denotes the distance from <code>start</code> to
   * the corresponding node.
   * Allows <code>null</code> to indicate that possible paths need not be computed
   * @return <code>false</code> if a cycle with negative weight was found, <code>true</code> otherwise
   */
  public static final boolean singleSource( @Nonnull Graph graph, @Nonnull Node start, boolean directed, @Nonnull double[] edgeCost, @Nonnull double[] nodeCost, @Nullable Edge[] path )
  {
    // A scratch array stands in when the caller wants no paths, because every branch needs it for
    // bookkeeping.
    if( path == null )
      path = new Edge[graph.nodeCount()];
    if( directed )
    {
      // On a directed cycle acyclic returns false before it writes nodeCost or path. Falling
      // through to Dijkstra or Bellman-Ford therefore starts from arrays those methods reset
      // themselves.
      if( ShortestPaths.acyclic(graph,start,edgeCost,nodeCost,path) )
        return true;
    }
    boolean nonnegcost = true;
    for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok() && nonnegcost; ec.next() )
    {
      // The negated comparison lets NaN costs count as nonnegative, so only a cost strictly below
      // 0.0 sends the search to Bellman-Ford. The loop condition stops the scan at the first
      // negative cost.
      nonnegcost &= !( edgeCost[ec.edge().index()] < 0.0 );
    }
    if( nonnegcost == true )
    {
      ShortestPaths.dijkstra( graph,start,directed,edgeCost,nodeCost,path );
      return true;
    }
    else
    {
      return ShortestPaths.bellmanFord( graph,start,directed,edgeCost,nodeCost,path );
    }
  }
  
  /**
   * Determines the shortest paths from a given node to all other reachable nodes in weighted graph.
   * The algorithm picks either the {@link #dijkstra(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   * Dijkstra algorithm} if all edge costs are nonnegative, or the
   * {@link #bellmanFord(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap) Bellman-Ford algorithm}
   * if negative edge costs might exist.
   * <e>Note:</e> There are more the special purpose methods in the
   * algorithms, if the costs of the edges are uniform i.e. all edges must have the same cost.
   * See also {@link #findShortestUniformPaths(Graph, Node, Node, boolean, IEdgeMap) findShortestUniformPaths}
   * and {@link #uniform(Graph, Node, boolean, double[], Edge[]) uniform}.
   * @param graph the given graph
   * @param start the source node
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost {@link IDataProvider data provider} for the edge costs
   * with the {@link Edge} as key and the costs encapsulated in a {@link Double} as value
   * @param nodeCost node map with {@link Node}s as keys and {@link Double}s as values
   * that will be filled with the distances from <code>start</code> to the
   * corresponding nodes.
   * @see #bellmanFord(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   * @see #dijkstra(Graph, Node, boolean, IDataProvider, INodeMap, INodeMap)
   * @return <code>false</code> if a cycle with negative weight was found, <code>true</code> otherwise
   */
  public static final boolean singleSource( @Nonnull Graph graph,  @Nonnull Node start, boolean directed, @Nonnull IDataProvider edgeCost, @Nonnull INodeMap nodeCost, @Nonnull INodeMap path )
  {
    double[] fEdgeCost = Data.edgeDoubles( graph, edgeCost );
    double[] fNodeDist = Data.newNodeDoubles( graph );
    Edge[] fPath = Data.newNodeEdges( graph );
    boolean result = singleSource( graph, start, directed, fEdgeCost, fNodeDist, fPath );
    Data.storeDoubles( graph, fNodeDist, nodeCost );
    Data.storeEdges( graph, fPath, path );
    return result;
  }


  /**
   * Determines the shortest paths between any pair of nodes in a given graph.
   * The edges are reweighted with potentials computed by the Bellman-Ford algorithm from an
   * additional node connected to all nodes, then the Dijkstra algorithm is run from every node.
   * @param graph the given graph
   * @param directed <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param edgeCost array of values
   * with <code>edgeCost[i]</code> being the cost of the edge with {@link Edge#index()} == <code>i</code>
   * @param nodeCost a <code>double[][]</code> that will be filled with shortest path values. Entry
   * <code>nodeCost[i][j]</code> will hold the distance from the node with {@link Node#index()} == i to
   * the node with {@link Node#index()} == j. Nodes that are not reachable have <code>Double.POSITIVE_INFINITY</code> costs.
   * @return <code>false</code> if a cycle with negative weight was found, <code>true</code> otherwise
   */
  public static final boolean allPairs( @Nonnull Graph graph, boolean directed, @Nonnull double[] edgeCost, @Nonnull double[][] nodeCost )
  {
    // m is taken before q and its edges exist, and only these m costs are copied below. The
    // entries of edgeDist past m keep their default 0.0, so the edges from q cost nothing as long
    // as they take the indices after the original ones.
    final int m = graph.edgeCount();
    Node q = graph.createNode();
    EdgeList added = new EdgeList();
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
    {
      Node p = nc.node();
      // q is already part of the graph here and is skipped to avoid a self-loop. Every other node
      // gets an edge from q, so Bellman-Ford reaches all of them.
      if( p != q )
      {
        added.push( graph.createEdge( q, p ) );
      }
    }
    double[] edgeDist = new double[graph.edgeCount()];
    double[] nodeDist = new double[graph.nodeCount()];
    Edge[] path = new Edge[graph.nodeCount()];
    System.arraycopy( edgeCost, 0, edgeDist, 0, m );
    final boolean negcycle =! bellmanFord( graph, q, directed, edgeDist, nodeDist, path );
    // The added edges and q are removed before the negative-cycle check, so the caller gets the
    // graph back on both return paths.
    while( !added.isEmpty() )
    {
      graph.removeEdge( added.popEdge() );
    }
    graph.removeNode( q );
    if( negcycle )
      return false;
    // reweight all edges using bellman-ford's computed potential
    for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
    {
      Edge edge = ec.edge();
      int eIndex = edge.index();
      // Reduced cost h(source) + cost - h(target), with h the Bellman-Ford distances from q. For a
      // directed edge this is never negative once Bellman-Ford finished without a negative cycle.
      // Example: h(u) = -3, h(v) = -5 and cost(u,v) = -2 give -3 - 2 + 5 = 0.
      edgeDist[eIndex] = nodeDist[edge.source().index()]+edgeCost[eIndex]-nodeDist[edge.target().index()];
    }
    // run dijkstra from every node on these edge costs
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
    {
      // path is shared scratch space that each run overwrites; only the distance row nodeCost[i]
      // is kept.
      dijkstra( graph, nc.node(), directed, edgeDist, nodeCost[nc.node().index()], path );
    }
    // convert the distances back to the original edge costs
    for ( int i = 0, e = Math.min( graph.nodeCount(), nodeCost.length ); i < e; ++i)
    {
      double bfd = nodeDist[i];
      // nodeDist still has a slot for q, so the bound is clamped by nodeCount to the original
      // nodes.
      for ( int j = 0, f = Math.min( graph.nodeCount(), nodeDist.length ); j < f; ++j)
      {
        // Undoes the reweighting as d(i,j) = d'(i,j) - h(i) + h(j). With h(i) = -3, h(j) = -5 and
        // a reweighted distance of 0 this gives 0 - 5 + 3 = -2. Unreachable pairs stay positive
        // infinity, since adding a finite number keeps infinity.
        nodeCost[i][j] += nodeDist[j] - bfd;
      }
    }
    return true;
  } 
     
  /**
   * Finds shortest paths in the case where all edges have the same cost.
   * Performs a breadth first search to find the distance and
   * path from the source node to all other nodes in the graph.
   * @param graph the given graph
   * @param a the source node
   * @param b the sink node
   * @param directed if edges will be followed in their directions, or not
   * @param path an edge map in which all edges on shortest paths from <code>a</code> to <code>b</code>
   * are marked with <code>true</code>
   */
  public static final void findShortestUniformPaths(
      @Nonnull Graph graph,
      @Nonnull Node a,
      @Nonnull Node b,
      boolean directed,
      @Nonnull  IEdgeMap path )
  {
    final int n = graph.nodeCount();
    if( graph.isEmpty() ) return;
    
    INodeMap depth = Maps.createIndexNodeMap(new int[n]);
    
    // find out how deeply b lies in the breadth first search
    NodeList[] lod = Bfs.getLayers( graph, new NodeList(a), directed, depth, 0 );
    int maxDepth = depth.getInt( b );
    
    // add all relevant edges to the edge map path
    INodeMap inTree = Maps.createIndexNodeMap(new boolean[n]);
    int t = 0, h = 1;
    Edge e = b.firstInEdge();
    while( e != null )
    {
      t = depth.getInt( e.source() ) + 1;
      h = depth.getInt( e.target() );
      // An edge lies on a shortest path into its target exactly when its source is one layer
      // closer to a.
      if( t == h )
      {
        path.setBool( e, true );
        inTree.setBool( e.source(), true );
      }
      e = e.nextInEdge();
    }
    if( ! directed )
    {
      e = b.firstOutEdge();
      while( e != null )
      {
        t = depth.getInt( e.target() ) + 1;
        h = depth.getInt( e.source() );
        if( t == h )
        {
          path.setBool( e, true );
          inTree.setBool( e.target(), true );
        }
        e = e.nextOutEdge();
      }
    }
    // Layers are visited from b's predecessor layer down to 1, so every node marked inTree is
    // expanded after it was marked. Layer 0 holds only a, which needs no incoming edge.
    for( int d = maxDepth -1; d > 0; --d )
    {
      for( INodeCursor nc = lod[d].nodes(); nc.ok(); nc.next() )
      {
        if( inTree.getBool( nc.node() ) )
        {
          e = nc.node().firstInEdge();
          while( e != null )
          {
            t = depth.getInt( e.source() ) + 1;
            h = depth.getInt( e.target() );
            if( t == h )
            {
              path.setBool( e, true );
              inTree.setBool( e.source(), true );
            }
            e = e.nextInEdge();
          }
          if( ! directed )
          {
            e = nc.node().firstOutEdge();
            while( e != null )
            {
              t = depth.getInt( e.target() ) + 1;
              h = depth.getInt( e.source() );
              if( t == h )
              {
                path.setBool( e, true );
                inTree.setBool( e.target(), true );
              }
              e = e.nextOutEdge();
            }
          }
        }
      }
    }
  }
  
  /**
   * Enumerates the <code>k</code> shortest paths between two nodes
   * with non-negative edge costs.
   * 
   * @param graph the given graph
   * @param edgeCosts a {@link IDataProvider} mapping edge costs to {@link Edge}s
   * @param src source node
   * @param sink target node
   * @param k number of paths
   * @return an {@link YList} of the paths enumerated where each entry is an
   * {@link EdgeList} describing the path
   * 
   */
  @Nonnull
  public static final YList kShortestPaths(
      @Nonnull Graph graph, 
      @Nonnull IDataProvider edgeCosts,
      @Nonnull Node src, 
      @Nonnull Node sink, 
      int k )
  {
    return new KShortestPathEnumerator().getPaths(
          graph, edgeCosts, src, sink, k );
  }
  /**
   * Enumerates the <code>k</code> shortest paths between two nodes
   * with non-negative edge costs.
   * 
   * @param graph the given graph
   * @param edgeCosts a {@link IDataProvider} mapping edge costs to {@link Edge}s
   * @param src source node
   * @param sink target node
   * @param k number of paths
   * @return an {@link ICursor} of a set of {@link EdgeList} containing the path
   * 
   */
  @Nonnull
  public static final ICursor kShortestPathsCursor(
      @Nonnull Graph graph, 
      @Nonnull IDataProvider edgeCosts,
      @Nonnull Node src, 
      @Nonnull Node sink, 
      int k )
  {
    return new KShortestPathEnumerator().pathCursor(
          graph, edgeCosts, src, sink, k );
  }
  
 
  /**
   * Creates an edge data array with all edge costs set to one.
   */
  @Nonnull
  public static final double[] uniformCost( @Nonnull Graph graph )
  {
    double[] costs = new double[graph.edgeCount()];
    for ( int i = 0; i < graph.edgeCount(); i++ )
    {
      costs[i] = 1d;
    }
    return costs;
  }
  
  /**
   * Constructs a <code>NodeList</code> from values retrieved from an edge array.
   * The edge array contains values for every node except the start node. This values denote entries
   * leading backwards (used by Dijkstra, AStar etc.)
   * <br/>
   * The nodes are collected by following the stored edges backwards from the target node
   * until no further edge is stored.
   */
  @Nonnull
  public static final NodeList constructNodePath( @Nonnull Node srcPath, @Nonnull Node tarPath, @Nonnull Edge[] path )
  {
    return constructNodePath( srcPath, tarPath, DataProviders.createNodeDataProvider( path ) );
  }


  /**
   * Constructs a <code>NodeList</code> from values retrieved from a data provider.
   * The data provider contains values for every node except the start node. This values denote entries
   * leading backwards (used by Dijkstra, AStar etc.)
   * <br/>
   * The nodes are collected by following the stored edges backwards from the target node
   * until no further edge is stored.
   */
  @Nonnull
  public static final NodeList constructNodePath( @Nonnull Node a, @Nonnull Node b, @Nonnull IDataProvider path  )
  {
    NodeList pl = new NodeList();
    Edge e = (Edge)path.get( b );
    // A node without an entry yields an empty list. This covers start itself, whose entry the
    // algorithms here clear, and unreachable nodes. The walk ends at the first node without an
    // entry, so the entries must form a chain with no cycle.
    if( e != null )
    {
      pl.push( b );
      while( e != null )
      {
        b = e.opposite( b );
        pl.push( b );
        e = (Edge)path.get( b );
      }
    }
    return pl;
  }
  

  /**
   * Constructs an <code>EdgeList</code> from values retrieved from an edge array.
   * The edge array contains values for every node except the start node. This values denote entries
   * leading backwards (used by Dijkstra, AStar etc.)
   * <br/>
   * The edges are collected by following the stored edges backwards from the target node
   * until no further edge is stored.
   */
  @Nonnull
  public static final EdgeList constructEdgePath( @Nonnull Node a, @Nonnull Node b, @Nonnull Edge[] path )
  {
    return constructEdgePath( a, b, DataProviders.createNodeDataProvider( path ) );
  }
  
  /**
   * Constructs an <code>EdgeList</code> from values retrieved from a data provider.
   * The data provider contains values for every node except the start node. This values denote entries
   * leading backwards (used by Dijkstra, AStar etc.)
   * <br/>
   * The edges are collected by following the stored edges backwards from the target node
   * until no further edge is stored.
   */
  @Nonnull
  public static final EdgeList constructEdgePath( @Nonnull Node a, @Nonnull Node b, @Nonnull IDataProvider path )
  {
    EdgeList pl=new EdgeList();
    Edge e = (Edge)path.get( b );
    // Ends at the first node without an entry. For start or an unreachable node the list is empty.
    while( e != null )
    {
      pl.push( e );
      b = e.opposite( b );
      e = (Edge)path.get( b );
    }
    return pl;
  }
  


  /**
   * Converts between node maps or data providers and arrays indexed by Node.index() and
   * Edge.index(). The arrays are sized by node and edge count, so indices must run from 0 to count
   * - 1.
   */
  private static class Data
  {
    static double[] edgeDoubles( Graph graph, IDataProvider data )
    {
      double[] ed = new double[graph.edgeCount()];
      for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
      {
        Edge edge = ec.edge();
        ed[edge.index()] = data.getDouble( edge );
      }
      return ed;
    }
    
    static double[] nodeDoubles(Graph graph, IDataProvider data  )
    {
      double[] nd = new double[graph.nodeCount()];
      for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
      {
        Node node = nc.node();
        nd[node.index()] = data.getDouble( node );
      }
      return nd;
    }
    
    static double[] newNodeDoubles( Graph graph )
    {
      return new double[graph.nodeCount()];
    }
    
    static Edge[] newNodeEdges( Graph graph )
    {
      return new Edge[graph.nodeCount()];
    }
    
    static void storeDoubles(
        Graph graph,
        double[] nd,
        INodeMap ndm 
        )
    {
      for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
      {
        Node node = nc.node();
        ndm.setDouble( node, nd[node.index()] );
      }
    }
    
    static void storeEdges( 
        Graph graph, 
        Edge[] ne, 
        INodeMap nem
        )
    {
      for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
      {
        Node node = nc.node();
        // Null entries are stored too, so nodes without a path edge get null in the map.
        nem.set( node, ne[node.index()] );
      }
    }
  }
  
  /**
   * Finds all shortest paths from a source node to the marked target nodes in the case where
   * all edges have the same cost. The breadth first search stops once the given path length is exceeded.
   * @param graph the given graph
   * @param start the source node
   * @param targets {@link IDataProvider data provider} that returns <code>true</code> for target nodes;
   * if <code>null</code>, the lists contain all nodes and edges found by the breadth first search
   * @param bSingleDirected <code>true</code> if the algorithm should run considering the edge
   * direction, <code>false</code> otherwise
   * @param maxLength the path length, counted in nodes, that bounds the search
   * @param bottlenecks optional, if not <code>null</code>, will be filled with the edges on the found paths
   * @param criticals optional, if not <code>null</code>, will be filled with the nodes on the found paths
   */
  public static final void findShortestUniformPaths( 
                @Nonnull Graph graph, 
                @Nonnull Node start,
                @Nonnull IDataProvider targets,
                boolean bSingleDirected,
                int maxLength,
                @Nullable EdgeList bottlenecks,
                @Nullable NodeList criticals )
  {
    // Without either output list nothing would be observable, so the search is skipped.
    if( start == null || maxLength < 1 || ( bottlenecks == null && criticals == null ) )
    {
      return; // nothing to compute
    }
    if( criticals!=null  ) criticals.clear();
    if( bottlenecks!=null ) bottlenecks.clear();
    // When criticals is given it first collects every reached node. It is cleared again before the
    // trace-back unless targets is null.
    NodeList reached = criticals != null ? criticals : new NodeList();

    // depth of every reached node, counting the nodes on the path; 0 if not yet reached
    INodeMap takenNodes = Maps.createIndexNodeMap(new int[graph.nodeCount()]);
    final int FREE = 0;

    // Each node is enqueued once, while its entry is still FREE, plus the marker, hence n + 1
    // slots.
    BoundedQueue queue = new BoundedQueue( graph.nodeCount() +1 );

    Object Marker = new Object();
    queue.enqueue( start );
    queue.enqueue( Marker ); // separates the layers of the breadth first search
    takenNodes.setInt( start, 1 );
    reached.add( start );
    // start has depth 1, so nodes discovered while layer 1 is scanned get depth 2. pathLength is
    // the depth given to nodes found from the layer being scanned.
    int pathLength = 2;
    // The marker never leaves the queue, so a size of 1 means only the marker is left. A larger
    // size also guarantees a node follows the marker once it moves to the back.
    while( queue.size() > 1 )
    {
      if( queue.top() == Marker )
      {
        // Reaching the marker means the previous layer was fully scanned. It moves behind the
        // layer just discovered before the next depth is used.
        queue.enqueue( queue.dequeue() );
        if( pathLength > maxLength )
        {
          break;
        }
        ++pathLength;
      }
      Node d = (Node)queue.dequeue();
      for( Edge e = d.firstOutEdge(); e != null; e = e.nextOutEdge()  )
      {
        Node neighbor = e.target();
        int nEntry =takenNodes.getInt( neighbor );
        if( nEntry == FREE )
        {
          queue.enqueue( neighbor );   
          takenNodes.setInt( neighbor, pathLength ); // set depth
          if( bottlenecks!=null ) bottlenecks.add( e );
          reached.add( neighbor );
        }
        else if( nEntry == pathLength )
        {
          if( bottlenecks!=null ) bottlenecks.add( e );
        }
      }
      if( !bSingleDirected )
      {
        for( Edge e = d.firstInEdge(); e != null; e = e.nextInEdge() )
        {
          Node neighbor = e.source();
          int nEntry = takenNodes.getInt( neighbor );
          if( nEntry == FREE )
          {
            queue.enqueue( neighbor );   
            takenNodes.setInt( neighbor, pathLength ); // set depth
            if( bottlenecks!=null ) bottlenecks.add( e );
            reached.add( neighbor );
          }
          else if( nEntry == pathLength )
          {
            if( bottlenecks!=null ) bottlenecks.add( e );
          }
        }
      }
    }

    if( targets == null )
    {
      return;
    }

    // nodes on the found paths get a negative depth
    queue.clear();
    for( INodeCursor cu = reached.nodes(); cu.ok(); cu.next()  )
    {
      Node node = cu.node();
      if( targets.getBool( node ) )
      {
        // A negative entry marks a node as lying on a found path, and its absolute value is still
        // the depth.
        takenNodes.setInt( node, -takenNodes.getInt( node ) );
        queue.enqueue( node );
      }
    }

    // Cleared a second time because the first pass filled the lists with everything the search
    // reached.
    if( criticals!=null  ) criticals.clear();
    if( bottlenecks!=null ) bottlenecks.clear();

    // trace back from the targets along the layers of the breadth first search
    while( !queue.isEmpty() )
    {
      Node search = (Node)queue.dequeue();
      int depth= -takenNodes.getInt( search );

      if( criticals!=null ) criticals.add( search );

      // Traces the forward search backwards: the in-edges here correspond to the out-edges it
      // used.
      for( Edge e = search.firstInEdge(); e != null; e = e.nextInEdge() )
      {
        Node neighbor = e.source();
        int nEntry = takenNodes.getInt( neighbor );
        // A predecessor that is already marked only contributes the edge and is not queued a
        // second time.
        if( nEntry < 0 && -nEntry + 1 == depth )
        {
          // predecessor already on a found path
          if( bottlenecks!=null ) bottlenecks.add( e );
        }
        else if( nEntry > 0 && nEntry + 1 == depth )
        {
          // An unmarked predecessor one layer closer gets the edge, is queued, and is marked so
          // other targets do not queue it again.
          if( bottlenecks!=null ) bottlenecks.add( e );
          queue.enqueue( neighbor );
          takenNodes.setInt( neighbor, -nEntry );
        }
      }
      if( !bSingleDirected )
      {
        for( Edge e = search.firstOutEdge(); e != null; e = e.nextOutEdge() )
        {
          Node neighbor = e.target();
          int nEntry = takenNodes.getInt( neighbor );
          if( nEntry < 0 && -nEntry + 1 == depth )
          {
            // predecessor already on a found path
            if( bottlenecks!=null ) bottlenecks.add( e );
          }
          else if( nEntry > 0 && nEntry + 1 == depth )
          {
            if( bottlenecks!=null ) bottlenecks.add( e );
            queue.enqueue( neighbor );
            takenNodes.setInt( neighbor, -nEntry );
          }
        }
      }
    }
  }

  
  /**
   * Calculates two shortest paths for a given source, target, and edge cost function.
   * <e>Note:</e> Figuratively, the paths either run in opposite directions or use distinct edges
   * or share a fragment at the start or at the end or both.
   * @param graph the given graph
   * @param a the source node
   * @param b the sink node
   * @param directed directed or not
   * @param costs {@link IDataProvider data provider} for the edge costs
   * @return a solution containing two {@link EdgeList}s, or null if no such pair was found
   */
  @Nullable
  public static final EdgeList[] shortestPair( 
                  @Nonnull Graph graph, 
                  @Nonnull Node a,
                  @Nonnull Node b, 
                  boolean directed, 
                  @Nonnull IDataProvider costs
                  )
  {
    rb pg = new rb( graph );
    IEdgeMap costMap = Maps.createHashedEdgeMap();
    pg.c( pg.getEdgeCursor(), costs, costMap );
    EdgeList[] result = ShortestPaths.findShortestPairs( pg, pg.d( a ), pg.d( b ), directed, costMap);
    if( result != null )
    {
      result = new EdgeList[]{pg.b( result[0] ), pg.b( result[1] )};
    }
    return result;
  }
  
  private static EdgeList[] findShortestPairs( 
      Graph g,
      @Nonnull Node src,
      @Nonnull Node sink,
      boolean bSingleDirected,
      IDataProvider edgeCosts
    )
  {
    EdgeList addedOppositeEdges = new EdgeList(); // new extra edges
    IEdgeMap fEdgeCosts = Maps.createHashedEdgeMap();
    // maps every extra edge to the edge it was copied from
    IEdgeMap originalEdges = null;
    // introduce extra opposite edge if undirected
    if( ! bSingleDirected )
    {
      originalEdges = Maps.createHashedEdgeMap();

      int m = g.edgeCount();
      // Bounded by the count taken before the loop, so only the m original edges get a reversed
      // copy, even if the new edges appear in the cursor.
      for( IEdgeCursor ec  = g.getEdgeCursor(); m > 0; ec.next(), --m )
      {
        Edge e = ec.edge();
        fEdgeCosts.setDouble( e, edgeCosts.getDouble( e ) );
        Edge er = g.createEdge( e.target(), e.source() );
        originalEdges.set( er, e );
        addedOppositeEdges.add( er );
        fEdgeCosts.setDouble( er, edgeCosts.getDouble( e ) );
      }
      // From here on edgeCosts covers originals and copies, and fEdgeCosts starts empty for the
      // reduced costs below.
      edgeCosts = fEdgeCosts;
      fEdgeCosts = Maps.createHashedEdgeMap();
    }

    // single source shortest paths
    INodeMap distMap = Maps.createHashedNodeMap();
    INodeMap partialMap = Maps.createHashedNodeMap();
    // Always directed, since undirected input was turned into pairs of opposite edges above.
    ShortestPaths.singleSource( g, src, true, edgeCosts, distMap, partialMap );
    // no path at all: remove the extra edges again
    if( partialMap.get( sink ) == null )
    {
      IEdgeCursor ec = addedOppositeEdges.edges();
      while( ec.ok() )
      {
        g.removeEdge( ec.edge() );
        ec.next();
      }
      return null;
    }
    // reassign edge weights relative to the computed distances
    // and hide edges pointing at src from the second search
    LayoutGraphHider slavedGraph = new LayoutGraphHider( g );
    double epathDist = 0;
    double ecostPart = 0;
    for( IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next() )
    {
      Edge edge = ec.edge();
      epathDist = distMap.getDouble( edge.source() );
      ecostPart = distMap.getDouble( edge.target() );
      // Reduced cost is cost + d(source) - d(target), which is 0 on edges of the first
      // shortest-path tree. For example, d(source) = 2, d(target) = 5 and cost 3 give 0.
      fEdgeCosts.setDouble( edge, edgeCosts.getDouble( edge ) -ecostPart+epathDist );

      // hide edges pointing at src in any case from the second pass
      if( edge.target() == src )
      {
        slavedGraph.hide( edge );
      }
    }

    // reverse the edges of the first path and mark them with 1
    IEdgeMap path2edgeMap = Maps.createHashedEdgeMap();
    IEdgeCursor pathCursor = ShortestPaths.constructEdgePath( src, sink, partialMap ).edges();
    while( pathCursor.ok() )
    {
      Edge edge = pathCursor.edge();
      // Reversing the first path, whose edges have reduced cost 0, lets the second search run back
      // along it. The edges it uses that way cancel out of the final pair.
      g.reverseEdge( edge );
      path2edgeMap.setInt( edge, 1 );
      pathCursor.next();
    }

    // followup search
    INodeMap partialMap2 = Maps.createHashedNodeMap();
    // The distances of the second search are discarded; only its predecessor map is needed.
    ShortestPaths.singleSource( g, src, true, fEdgeCosts, Maps.createHashedNodeMap(), partialMap2 );
    EdgeList[] pairOfPaths = null; //default return value
    if( partialMap2.get( sink ) != null )
    {
      // edges of the first path that the second path uses as well are marked with 2
      IEdgeCursor ec = ShortestPaths.constructEdgePath( src, sink, partialMap2 ).edges();
      while( ec.ok() )
      {
        Edge edge = ec.edge();
        // The mark 2 flags a first-path edge the second search also used. This is where the two
        // predecessor maps are swapped when the pair is assembled.
        if( path2edgeMap.getInt( edge ) == 1 )
        {
          path2edgeMap.setInt( edge, 2 );
        }
        ec.next();
      }

      pairOfPaths = new EdgeList[2];

      // Each path starts in one search's predecessor map and switches to the other at edges marked
      // 2. The two calls differ only in which map they start from.
      pairOfPaths[0] = buildPairPath( g, src, sink, partialMap2, partialMap, path2edgeMap, originalEdges);
      pairOfPaths[1] = buildPairPath( g, src, sink, partialMap, partialMap2, path2edgeMap, originalEdges);
    }

    // Hidden edges are restored first so the loop below also sees them.
    slavedGraph.unhideAll();

    // restore the direction of the reversed edges
    for( IEdgeCursor ec = g.getEdgeCursor(); ec.ok(); ec.next() )
    {
      Edge edge = ec.edge();
      // Exactly the edges reversed above carry mark 1 or 2, so reversing them again restores their
      // direction.
      if( path2edgeMap.getInt( edge ) != 0 )
      {
        g.reverseEdge ( edge );
      }
    }

    // remove copied edges
    IEdgeCursor ec = addedOppositeEdges.edges();
    while( ec.ok() )
    {
      g.removeEdge( ec.edge() );
      ec.next();
    }
    
    return pairOfPaths;
  }
  
  /**
   * Walks back from sink to src through path1, switching to path2 whenever the edge reached
   * carries mark 2. Copied edges are resolved to the edges they were copied from.
   */
  private static EdgeList buildPairPath( Graph graph,
                                         Node src, 
                                         Node sink,
                                         INodeMap path1, 
                                         INodeMap path2, 
                                         IDataProvider lastFold,
                                         IDataProvider mapping
                                         )
  {
    EdgeList pair = new EdgeList();

    // The sink's own entry is taken from path1 without the mark check.
    Edge backwardE = (Edge)path1.get( sink );
    pair.push( resolveEdge( backwardE, mapping ) );

    Node nextP = backwardE.opposite( sink );
    while( nextP != src )
    {
      backwardE = (Edge) path1.get( nextP );
      if( lastFold.getInt( backwardE ) == 2 ) 
      {
        INodeMap swap = path1;
        path1 = path2;
        path2 = swap;
        backwardE = (Edge) path1.get( nextP );
      }
      pair.push( resolveEdge( backwardE, mapping ) );
      nextP = backwardE.opposite( nextP );
    }

    return pair;
  }
  
  private static Edge resolveEdge( Edge edge, IDataProvider givenEdges )
  {
    // mapping is null for directed input, and then every edge comes back unchanged. Edges without
    // a mapping entry come back unchanged as well.
    if( givenEdges != null )
    {
      Edge original = (Edge)givenEdges.get( edge );
      if( original != null )
        return original;
    }
    return edge;
  }
}
