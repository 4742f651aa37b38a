package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.InvalidGraphStructureException;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.HashSet;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.PromiseLike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CompletionStage;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A neighborhood calculator.
 */
public class Neighborhood {
  private ItemCollection<INode> startNodes;
  private TraversalDirection traversalDirection = TraversalDirection.UNDIRECTED;
  private int maximumDistance = 0;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Creates an instance of this algorithm with default settings.
   */
  public Neighborhood() {
  }

  /**
   * Gets the collection of base nodes.
   * The result of this algorithm will contain the neighbors of these nodes based on the value of
   * {@link #getTraversalDirection()}.
   * Defaults to an empty collection.
   *
   * @see #getTraversalDirection()
   */
  @Nonnull
  public final ItemCollection<INode> getStartNodes() {
    return this.startNodes != null ? this.startNodes : (this.startNodes = new ItemCollection<INode>());
  }

  /**
   * Sets a collection of base nodes.
   * The result of this algorithm will contain the neighbors of these nodes based on the value of
   * {@link #getTraversalDirection()}.
   * If no start nodes are specified, running this algorithm throws an <code>IllegalStateException</code>.
   * Defaults to an empty collection.
   *
   * @see #getTraversalDirection()
   */
  public final void setStartNodes(@Nonnull ItemCollection<INode> value) {
    if(value == null) throw ExceptionHelper.createArgumentNullException("value");
    this.startNodes = value;
  }

  /**
   * Sets the base nodes.
   * The result of this algorithm will contain the neighbors of these nodes based on the value of
   * {@link #getTraversalDirection()}.
   * If no start nodes are specified, running this algorithm throws an <code>IllegalStateException</code>.
   * Defaults to an empty collection.
   *
   * @see #getTraversalDirection()
   */
  public final void setStartNodes(@Nullable IMapper<INode, Boolean> startNodes) {
    // These overloads reconfigure the existing collection in place. A collection obtained earlier
    // from getStartNodes sees the change.
    getStartNodes().setMapper(startNodes);
  }

  public final void setStartNodes(@Nullable Predicate<INode> startNodes) {
    getStartNodes().setPredicate(startNodes);
  }

  public final void setStartNodes(@Nullable Iterable<INode> startNodes) {
    getStartNodes().setSource(startNodes);
  }

  public final void setStartNodes(@Nullable INode startNodes) {
    getStartNodes().setItem(startNodes);
  }

  /**
   * Gets the maximum path length which defines the neighborhood distance.
   * Paths with more edges are ignored.
   * Defaults to 0, which means arbitrary path length is allowed.
   *
   * @see #setMaximumDistance(int)
   */
  @DefaultValue(intValue = 0, valueType = DefaultValue.ValueType.INT_TYPE)
  public final int getMaximumDistance() {
    return this.maximumDistance;
  }
  /**
   * Sets the maximum path length which defines the neighborhood distance.
   * Paths with more edges are ignored.
   * Defaults to 0, which means arbitrary path length is allowed.
   *
   * @see #getMaximumDistance()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.INT_TYPE, intValue = 0)
  public final void setMaximumDistance(int value) {
    this.maximumDistance = value;
  }

  /**
   * Gets the traversal direction algorithm.
   * Defaults to {@link TraversalDirection#UNDIRECTED}.
   *
   * @see #setTraversalDirection(TraversalDirection)
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TraversalDirection.class, stringValue = "UNDIRECTED")
  @Nonnull
  public final TraversalDirection getTraversalDirection() {
    return this.traversalDirection;
  }

  /**
   * Sets the traversal direction algorithm.
   * Defaults to {@link TraversalDirection#UNDIRECTED}.
   *
   * @see #getTraversalDirection()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.ENUM_TYPE, classValue = TraversalDirection.class, stringValue = "UNDIRECTED")
  public final void setTraversalDirection(@Nonnull TraversalDirection value) {
    // A null value matches none of the constants, so it is rejected with the same
    // IllegalArgumentException.
    if(value == TraversalDirection.BOTH
           || value == TraversalDirection.PREDECESSOR
           || value == TraversalDirection.SUCCESSOR
           || value == TraversalDirection.UNDIRECTED){
      this.traversalDirection = value;
    } else {
      throw ExceptionHelper.createIllegalArgumentException("Direction must be one of Predecessor, Successor, Both, or Undirected", "value");
    }
  }

  /**
   * Gets the subgraph node collection.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // If the field is null, a new empty collection is created and kept. Later calls then return
    // the same instance.
    return this.subgraphNodes != null ? this.subgraphNodes : (this.subgraphNodes = new ItemCollection<INode>());
  }

  /**
   * Sets the subgraph node collection.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    this.subgraphNodes = value;
  }

  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> subgraphNodes) {
    getSubgraphNodes().setMapper(subgraphNodes);
  }

  public final void setSubgraphNodes(@Nullable Predicate<INode> subgraphNodes) {
    getSubgraphNodes().setPredicate(subgraphNodes);
  }

  public final void setSubgraphNodes(@Nullable Iterable<INode> subgraphNodes) {
    getSubgraphNodes().setSource(subgraphNodes);
  }

  public final void setSubgraphNodes(@Nullable INode subgraphNodes) {
    getSubgraphNodes().setItem(subgraphNodes);
  }

  /**
   * Gets the subgraph edge collection.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    return this.subgraphEdges != null ? this.subgraphEdges : (this.subgraphEdges = new ItemCollection<IEdge>());
  }

  /**
   * Sets the subgraph edge collection.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    this.subgraphEdges = value;
  }

  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> subgraphEdges) {
    getSubgraphEdges().setMapper(subgraphEdges);
  }

  public final void setSubgraphEdges(@Nullable Predicate<IEdge> subgraphEdges) {
    getSubgraphEdges().setPredicate(subgraphEdges);
  }

  public final void setSubgraphEdges(@Nullable Iterable<IEdge> subgraphEdges) {
    getSubgraphEdges().setSource(subgraphEdges);
  }

  public final void setSubgraphEdges(@Nullable IEdge subgraphEdges) {
    getSubgraphEdges().setItem(subgraphEdges);
  }

  /**
   * Calculates a neighborhood for the given graph.
   */
  @Nonnull
  public final Result run(@Nonnull IGraph graph) {
    SearchState state = new SearchState();
    this.prepareSearch(graph, state);
    // A new state is created on every call, so one instance can be run repeatedly or on different
    // graphs.
    return this.collectNeighbors(graph, state, this.getTraversalDirection());
  }

  /**
   * Calculates a neighborhood for the given graph asynchronously.
   */
  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull final IGraph graph) {
    final SearchState state = new SearchState();
    // Validation and collecting the start nodes run on the caller's thread, so a missing
    // start-node setting throws from runAsync itself and never reaches the returned stage.
    this.prepareSearch(graph, state);

    return PromiseLike.create(new Supplier<Result>() {
      @Override
      public Result get() {
        // The direction and maximum distance are read when the supplier runs, not when runAsync is
        // called, so changing them in between affects this run.
        return collectNeighbors(graph, state, getTraversalDirection());
      }
    });
  }


  private void prepareSearch(IGraph graph, SearchState state) {
    // The subgraph state is set up before the start nodes are checked, so a missing start-node
    // setting fails only after the graph has been read.
    state.initialize(graph, this.subgraphNodes, this.subgraphEdges);

    // Fails when the start collection was never created or has nothing configured in it.
    if(this.startNodes == null || !this.startNodes.anythingSet()) {
      throw new IllegalStateException("StartNodes have to be specified.");
    }

    // collect the start nodes of the search
    state.startNodeList = IterableExtensions.toList(this.startNodes.provideCollection(graph.getNodes()));
  }

  /**
   * Adds the given edge to the list of edges stored for the given node in the map.
   * This method will throw an <code>InvalidGraphStructureException</code> when the node is <code>null</code>, i.e.
   * when the edge connects to another edge.
   * @param map  The map from nodes to their edge lists.
   * @param node  The node under which the edge is stored.
   * @param edge  The edge to add.
   */
  private void addToEdgeMap(HashMap<INode, ArrayList<IEdge>> map, INode node, IEdge edge) {
    if (node == null) {
      throw new InvalidGraphStructureException("Graph contains edge to edge connections");
    }

    // The out-reference receives the existing list when the node already has one. Otherwise a new
    // list is created and registered.
    ObjectReference<ArrayList<IEdge>> list = new ObjectReference<ArrayList<IEdge>>();
    if(!MapExtensions.tryGetValue(map, node, list)) {
      list.value = new ArrayList<IEdge>();
      map.put(node, list.value);
    }

    list.value.add(edge);
  }

  private Result collectNeighbors(IGraph graph, SearchState state, @Nonnull TraversalDirection direction) {
    // for 'Both', the neighbors of 'successor' and 'predecessor' are collected separately and the duplicates
    // are removed
    if(direction == TraversalDirection.BOTH) {
      // Each direction is searched on its own and the two results are merged. A node that is
      // reachable only by mixing directions is therefore not included. For A->B<-C starting at A,
      // BOTH yields only B, while UNDIRECTED yields B and C.
      ResultItemCollection<INode> neighborCollection1 = this.collectNeighbors(graph, state, TraversalDirection.SUCCESSOR)
                                                            .getNeighbors();
      ResultItemCollection<INode> neighborCollection2 = this.collectNeighbors(graph, state, TraversalDirection.PREDECESSOR)
                                                            .getNeighbors();
      HashSet<INode> neighbors = new HashSet<INode>(IterableExtensions.toList(neighborCollection1));
      // The merged list keeps successor order first, then appends the predecessors not seen yet.
      // The set makes the duplicate check constant-time.
      ArrayList<INode> resultList = ArrayListHelper.createArrayList(neighborCollection1);

      for (INode node : neighborCollection2) {
        if(!neighbors.contains(node)) {
          neighbors.add(node);
          resultList.add(node);
        }
      }

      Result result = new Result();
      result.setNeighbors(ResultItemCollection.ofList(resultList));
      return result;
    }

    // if a maximumDistance is given, it is used in the search, if not the node count of the graph is used
    // instead
    int remainingDepth = this.getMaximumDistance() <= 0 ? graph.getNodes().size() : this.getMaximumDistance();
    // The start nodes are seeded into the found-set, so they are never reported as neighbors, even
    // when a cycle leads back to them. When the maximum distance is 0 or negative, the node count
    // is used as the depth. No shortest path has more than n-1 edges, so this limit never cuts off
    // a reachable node.
    java.util.HashSet<INode> set = IterableExtensions.createHashSet(state.startNodeList);
    // then all nodes on the open list have to be searched
    ArrayList<INode> openList = ArrayListHelper.createArrayList(state.startNodeList);

    // now an edge map is created
    HashMap<INode, ArrayList<IEdge>> edgeMap = new HashMap<INode, ArrayList<IEdge>>();
    // filling the edge map with either predecessor, successor or both depending on the traversal direction
    for (IEdge edge : state.edges) {
      // The edge is stored under the node the traversal leaves from. PREDECESSOR keys it by
      // target, so the search walks against the edge direction. UNDIRECTED keys it under both
      // ends. BOTH never gets here because it was handled above. Building this map is outside the
      // try block, so an InvalidGraphStructureException from it propagates unwrapped.
      switch (direction) {
        case PREDECESSOR:
          this.addToEdgeMap(edgeMap, GraphExtensions.getTargetNode(edge), edge);
          break;
        case SUCCESSOR:
          this.addToEdgeMap(edgeMap, GraphExtensions.getSourceNode(edge), edge);
          break;
        case UNDIRECTED:
          this.addToEdgeMap(edgeMap, GraphExtensions.getSourceNode(edge), edge);
          this.addToEdgeMap(edgeMap, GraphExtensions.getTargetNode(edge), edge);
          break;
      }
    }

    // the neighbors found, in the order of discovery
    ArrayList<INode> resultCollection = new ArrayList<INode>();
    // now breadth first search over the nodes
    try {
      // Each loop pass expands exactly one level. With a maximum distance of 2, nodes at one and
      // two edges from a start node are found, and nodes at three are not.
      while(openList.size() > 0 && remainingDepth > 0) {
        // we do not change the collection that we traverse, but use a copy of the openList instead
        ArrayList<INode> tempOpenList = openList;
        openList = new ArrayList<INode>();

        for (INode node : tempOpenList) {
          // the edges stored for this node in the edge map, whose direction depends on the traversal direction
          ObjectReference<ArrayList<IEdge>> list = new ObjectReference<ArrayList<IEdge>>();
          if(MapExtensions.tryGetValue(edgeMap, node, list)) {
            for (IEdge predecessorEdge : list.value) {
              // the opposite node of the edge has to be checked, if it was already found during the search,
              // if it was it does not have to be given another search on its own
              IPortOwner opposite = GraphExtensions.opposite(predecessorEdge, node);
              @SuppressWarnings("RedundantCast")
              INode oppositeNode = opposite instanceof INode ? (INode) opposite : (INode) null;
              // Add to result collection and set of open nodes only
              // if it was not found before
              if(set.add(oppositeNode)) {
                resultCollection.add(oppositeNode);
                openList.add(oppositeNode);
              }
            }
          }
        }
        // go deeper in the network
        --remainingDepth;
      }
    } catch(RuntimeException e) {
      // any failure during the search is reported as an IllegalStateException
      throw new IllegalStateException(e.getMessage(), e);
    }

    Result result = new Result();
    result.setNeighbors(ResultItemCollection.ofList(resultCollection));
    return result;
  }

  /**
   * Holds the results of the neighborhood algorithm.
   */
  public static final class Result {
    private ResultItemCollection<INode> neighbors;

    /**
     * Results can only be created inside this package.
     */
    Result() {
    }

    /**
     * Gets the neighbors of the start nodes.
     * This collection contains all neighbor nodes that are reachable from the start nodes
     * in the selected traversal direction and does not contain any duplicate nodes.
     */
    @Nonnull
    public final ResultItemCollection<INode> getNeighbors() {
      return this.neighbors;
    }

    final void setNeighbors(@Nonnull ResultItemCollection<INode> neighbors) {
      this.neighbors = neighbors;
    }
  }

  /**
   * Provides access to the actual state of the run.
   */
   private static final class SearchState extends SubgraphAwareData {
     // a list with the nodes that have to be searched (only used in breadth-first search)
     public ArrayList<INode> startNodeList;
  }
}
