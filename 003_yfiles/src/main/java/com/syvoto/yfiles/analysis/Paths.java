package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Graph analysis algorithm that collects all paths between a set of start and a set of end nodes in a
 * graph.
 * 
 * The result assigns the found paths to their (start node, end node) pair.
 * 
 * @see #run(IGraph)
 */
public final class Paths {
  private ItemCollection<INode> startNodes;
  private ItemCollection<INode> endNodes;
  private boolean directed = true;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;
  
  
  /**
   * Gives the start nodes that have to be provided to run this algorithm.
   * The start nodes can be explicitly provided, or by using a predicate or mapper.
   * <p>The default value is an empty collection.</p>
   */
  @Nonnull
  public final ItemCollection<INode> getStartNodes() {
    // Created lazily, so a field that is still null means the collection was never touched.
    // resolveEndpoints treats that state as unspecified.
    return startNodes != null ? startNodes : (startNodes = new ItemCollection<INode>());
  }
  
  /**
   * Sets the start nodes collection.
   * 
   * Gives the start nodes that have to be provided to run this algorithm.
   * The start nodes can be explicitly provided, or by using a predicate or mapper.
   * <p>The default value is an empty collection.</p>
   */
  public final void setStartNodes(@Nonnull final ItemCollection<INode> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    startNodes = value;
  }
  
  /**
   * Uses the given mapper instance to obtain values for the start nodes.
   */
  public final void setStartNodes(@Nullable final IMapper<INode,Boolean> value) {
    getStartNodes().setMapper(value);
  }
  
  /**
   * Uses the given predicate function to obtain values for the start nodes.
   */
  public final void setStartNodes(@Nullable final Predicate<INode> value) {
    getStartNodes().setPredicate(value);
  }
  
  /**
   * Uses the given collection to obtain values for the start nodes.
   */
  public final void setStartNodes(@Nullable final Iterable<INode> value) {
    getStartNodes().setSource(value);
  }
  
  
  /**
   * Sets up a constant start node value.
   */
  public final void setStartNodes(@Nullable final INode value) {
    getStartNodes().setItem(value);
  }
  
  
  /**
   * Gives the end nodes that have to be provided to run this algorithm.
   * The end nodes can be explicitly provided, or by using a predicate or mapper.
   * <p>The default value is an empty collection.</p>
   */
  @Nonnull
  public final ItemCollection<INode> getEndNodes() {
    return endNodes != null ? endNodes : (endNodes = new ItemCollection<INode>());
  }
  
  /**
   * Sets the end nodes collection.
   * 
   * Gives the end nodes that have to be provided to run this algorithm.
   * The end nodes can be explicitly provided, or by using a predicate or mapper.
   * <p>The default value is an empty collection.</p>
   */
  public final void setEndNodes(@Nonnull final ItemCollection<INode> value) {
    if (value == null) {
      throw ExceptionHelper.createArgumentNullException("value");
    }
    endNodes = value;
  }
  
  /**
   * Uses the given mapper instance to obtain values for the end nodes.
   */
  public final void setEndNodes(@Nullable final IMapper<INode,Boolean> value) {
    getEndNodes().setMapper(value);
  }
  
  /**
   * Uses the given predicate function to obtain values for the end nodes.
   */
  public final void setEndNodes(@Nullable final Predicate<INode> value) {
    getEndNodes().setPredicate(value);
  }
  
  /**
   * Uses the given collection to obtain values for the end nodes.
   */
  public final void setEndNodes(@Nullable final Iterable<INode> value) {
    getEndNodes().setSource(value);
  }
  
  
  /**
   * Sets up a constant end node value.
   */
  public final void setEndNodes(@Nullable final INode value) {
    getEndNodes().setItem(value);
  }
  
  
  /**
   * Specifies whether paths follow the direction of the edges.
   * <p>The default value is <code>true</code>.</p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isDirected() {
    return directed;
  }
  
  /**
   * Specifies whether paths follow the direction of the edges.
   * <p>The default value is <code>true</code>.</p>
   */
  @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setDirected(final boolean value) {
    directed = value;
  }
  
  
  /**
   * The result of this algorithm.
   * @see Paths#run(IGraph)
   */
  public static final class Result {
    @Nonnull
    private final HashMap<Map.Entry<INode, INode>, Iterable<Path>> pathsByEndpoints;
    private ResultItemCollection<Path> paths;
    
    Result(final HashMap<Map.Entry<INode, INode>, Iterable<Path>> pathsByEndpoints) {
      this.pathsByEndpoints = pathsByEndpoints;
    }
    
    /**
     * The found paths.
     */
    @Nonnull
    public final ResultItemCollection<Path> getPaths() {
      return paths;
    }

    final void setPaths(@Nonnull final ResultItemCollection<Path> value) {
      paths = value;
    }


    /**
     * Gets all paths between a certain pair of start/end node.
     */
    @Nonnull
    public final ResultItemCollection<Path> getAllPathsBetween(@Nonnull final INode source, @Nonnull final INode target) {
      ObjectReference<Iterable<Path>> value = new ObjectReference<Iterable<Path>>();
      // A pair that was never searched, such as one whose nodes were not among the resolved
      // endpoints, gives EMPTY rather than null.
      return MapExtensions.tryGetValue(pathsByEndpoints, MapExtensions.createMapEntry(source, target), value)
               ? ResultItemCollection.d(value.value)
               : ResultItemCollection.EMPTY;
    }


    /**
     * Gets a path between a certain pair of start/end node if any exists.
     */
    @Nullable
    public final Path getPathBetween(@Nonnull final INode source, @Nonnull final INode target) {
      ObjectReference<Iterable<Path>> paths = new ObjectReference<Iterable<Path>>();
      // Taking the first element runs the search for this pair until the first path is found. The
      // result is null when the pair is unknown or no path exists.
      return MapExtensions.tryGetValue(pathsByEndpoints, MapExtensions.createMapEntry(source, target), paths)
        ? IterableExtensions.<Path>firstOrDefault(paths.value)
        : null;
    }

    /**
     * Determines whether both end nodes could be connected by at least one path.
     */
    public final boolean hasPathBetween(@Nonnull final INode source, @Nonnull final INode target) {
      ObjectReference<Iterable<Path>> paths = new ObjectReference<Iterable<Path>>();
      // Short-circuits: any() is only called when the pair exists, and it stops after the first
      // path.
      return MapExtensions.tryGetValue(pathsByEndpoints, MapExtensions.createMapEntry(source, target), paths)
        && IterableExtensions.any(paths.value);
    }
  }
  
  /**
   * Runs this algorithm on the given graph.
   * <table><tr valign="top"><td><p><b>Common Exceptions:</b></p></td><td><p>
   * <ul>
   * <li><code>StartNodes</code> or <code>EndNodes</code> are not specified (<code>IllegalStateException</code>)</li>
   * </ul>
   * </p></td></tr></table>
   */
  @Nonnull
  public final Result run(@Nonnull final IGraph graph) {
    // prepare the search state
    SearchState searchState = new SearchState();
    resolveEndpoints(graph, searchState);
    return buildResult(graph, searchState);
  }
  
  private Paths.Result buildResult(final IGraph graph, final SearchState searchState) {
    try {
      // Wrap in the adapter only the parts that were restricted: the flags on the search state
      // choose whether the subgraph nodes or edges are passed, and null means the whole graph. The
      // adapter's node indices are what the loops below iterate, so every later node lookup has to
      // go through this adapter.
      YGraphAdapter adapter = new YGraphAdapter(graph, (searchState.d ? searchState.nodes : null), (searchState.c ? searchState.edges : null));
      NodeList sourceNodes = adapter.createNodeList(searchState.startNodeList);
      NodeList targetNodes = adapter.createNodeList(searchState.endNodeList);
      HashMap<Map.Entry<INode, INode>, Iterable<Path>> pathsByEndNodePairs = new HashMap<Map.Entry<INode, INode>, Iterable<Path>>();
      // Start from the empty sequence so that a run with no resolved start or end nodes yields an
      // empty result instead of failing.
      IEnumerable<Path> paths = IEnumerable.EMPTY;
      for (INodeCursor sourceNode = sourceNodes.nodes(); sourceNode.ok(); sourceNode.next()) {
        for (INodeCursor targetNode = targetNodes.nodes(); targetNode.ok(); targetNode.next()) {
          PathEnumerable currentPathEnumerable = new PathEnumerable(adapter, sourceNode.node(), targetNode.node(), isDirected());
          // Nothing is enumerated here. Each pair's enumerable is only chained onto the overall
          // sequence, and the search runs when a caller iterates. Every pass over the result
          // starts a fresh search for each pair.
          paths = IterableExtensions.concat(paths, currentPathEnumerable);
          // Keys use the original graph nodes, not adapter nodes, so that callers of Result can
          // look pairs up with their own INode instances. A node that is in both the start and end
          // sets still produces its own pair.
          pathsByEndNodePairs.put(MapExtensions.createMapEntry(adapter.getOriginalNode(sourceNode.node()), adapter.getOriginalNode(targetNode.node())), currentPathEnumerable);
        }
      }
      Paths.Result result = new Paths.Result(pathsByEndNodePairs);
      result.setPaths(ResultItemCollection.d(paths));
      return result;
    } 
    catch (RuntimeException ex) {
      // Any runtime failure while building is rethrown as IllegalStateException, which is the
      // exception run documents. The original message and cause are kept.
      throw new IllegalStateException(ex.getMessage(), ex);
    }
  }
  
  
  /**
   * The nodes of the subgraph on which the algorithm runs.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // Left null until first accessed, and passed to the search state as it is. A null value means
    // the node set is not restricted.
    return subgraphNodes != null ? subgraphNodes : (subgraphNodes = new ItemCollection<INode>());
  }

  /**
   * Sets the subgraph nodes collection.
   *
   * The nodes of the subgraph on which the algorithm runs.
   */
  public final void setSubgraphNodes(@Nonnull final ItemCollection<INode> value) {
    // Unlike the endpoint setters, this one does not reject null. A null resets the collection to
    // lazy creation, which means no node restriction.
    subgraphNodes = value;
  }

  /**
   * Uses the given value provider instance to obtain values for the subgraph nodes.
   */
  public final void setSubgraphNodes(@Nullable final IMapper<INode,Boolean> value) {
    getSubgraphNodes().setMapper(value);
  }

  /**
   * Uses the given value provider instance to obtain values for the subgraph nodes.
   */
  public final void setSubgraphNodes(@Nullable final Predicate<INode> value) {
    getSubgraphNodes().setPredicate(value);
  }

  /**
   * Uses the given value provider instance to obtain values for the subgraph nodes.
   */
  public final void setSubgraphNodes(@Nullable final Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Sets up a constant subgraph nodes value.
   */
  public final void setSubgraphNodes(@Nullable final INode value) {
    getSubgraphNodes().setItem(value);
  }


  /**
   * The edges of the subgraph on which the algorithm runs.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    return subgraphEdges != null ? subgraphEdges : (subgraphEdges = new ItemCollection<IEdge>());
  }

  /**
   * Sets the subgraph edges collection.
   *
   * The edges of the subgraph on which the algorithm runs.
   */
  public final void setSubgraphEdges(@Nonnull final ItemCollection<IEdge> value) {
    // Accepts null like the node variant, which removes any edge restriction.
    subgraphEdges = value;
  }

  /**
   * Uses the given value provider instance to obtain values for the subgraph edges.
   */
  public final void setSubgraphEdges(@Nullable final IMapper<IEdge,Boolean> value) {
    getSubgraphEdges().setMapper(value);
  }

  /**
   * Uses the given value provider instance to obtain values for the subgraph edges.
   */
  public final void setSubgraphEdges(@Nullable final Predicate<IEdge> value) {
    getSubgraphEdges().setPredicate(value);
  }

  /**
   * Uses the given value provider instance to obtain values for the subgraph edges.
   */
  public final void setSubgraphEdges(@Nullable final Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Sets up a constant subgraph edges value.
   */
  public final void setSubgraphEdges(@Nullable final IEdge value) {
    getSubgraphEdges().setItem(value);
  }
  
  /**
   * Validate and resolve the start and end nodes for this run.
   */
  private void resolveEndpoints(final IGraph graph, final SearchState searchState) {
    // The subgraph has to be resolved before the endpoints, because start and end nodes are drawn
    // from searchState.nodes, the set of nodes this run may use.
    searchState.c(graph, subgraphNodes, subgraphEdges);
    
    // A collection that was never configured is an error, not an empty input. It counts as
    // unconfigured when the field is null, since the getter was never called, or when it was
    // created but nothing was set on it.
    if (startNodes == null || !startNodes.anythingSet()) {
      throw new IllegalStateException("StartNodes has to be specified.");
    }
    
    if (endNodes == null || !endNodes.anythingSet()) {
      throw new IllegalStateException("EndNodes has to be specified.");
    }
    // Copy the endpoints into lists now so that the node order, and with it the order of pairs and
    // paths, is fixed for this run.
    searchState.startNodeList = IterableExtensions.toList(startNodes.provideCollection(searchState.nodes));
    searchState.endNodeList = IterableExtensions.toList(endNodes.provideCollection(searchState.nodes));
  }
  
  static final Path createPath(final YGraphAdapter adapter, final EdgeList edges, final INode source, final INode target) {
    // An empty or null edge list gives no path, so createPath returns null rather than a
    // zero-length Path. Callers that iterate the current value can therefore get null elements,
    // for example when source equals target.
    if (edges == null || edges.isEmpty()) {
      return null;
    }
    
    IListEnumerable<IEdge> edgeList = adapter.createEdgeEnumerable(edges);
    // Node sequence of the path, derived from the edges walked starting at source.
    b nodeMapper = new b(edgeList, source);
  
    return new Path(
        edges.size(),
        ResultItemCollection.e(edgeList),
        ResultItemCollection.d(nodeMapper),
        source,
        target
    );
  }
  
  private static final class SearchState extends SubgraphAwareData {

    public ArrayList<INode> startNodeList;
    public ArrayList<INode> endNodeList;
  }
  
  /**
   * Enumerates all paths between a single source/target pair.
   */
  static class PathEnumerable implements IEnumerable<Path> {
    private final YGraphAdapter adapter;
    private final Node source;
    private final Node target;
    private final boolean directed;

    public PathEnumerable(final YGraphAdapter adapter, final Node source, final Node target, final boolean directed) {
      this.adapter = adapter;
      this.source = source;
      this.target = target;
      this.directed = directed;
    }

    @Override
    public final IEnumerator<Path> enumerator() {
      // Each call to enumerator() starts a new search cursor, so several iterations over one
      // enumerable do not share state.
      return new PathEnumerator(com.syvoto.yfiles.algorithms.Paths.findAllPathsCursor(adapter.getYGraph(), source, target, directed), adapter, source, target);
    }

    /**
     * An enumerator that constructs on the fly paths assigned to a certain source/target pair.
     */
    private static class PathEnumerator implements IEnumerator<Path>, Iterator<Path> {
      private ICursor cursor;
      private final YGraphAdapter adapter;
      private final Node source;
      private final Node target;

      private boolean started;
      private boolean peeked;
      private boolean peekResult;

      public PathEnumerator(final ICursor cursor, final YGraphAdapter adapter, final Node source, final Node target) {
        this.cursor = cursor;
        this.adapter = adapter;
        this.source = source;
        this.target = target;

        // Positions the cursor at its first element and clears started, so that the first moveNext
        // does not skip an element.
        reset();
      }

      @Override
      public final void dispose() {
        // After dispose the cursor is null, and any further moveNext, reset or current call throws
        // NullPointerException.
        cursor = null;
      }

      @Override
      public final boolean moveNext() {
        // Follows the IEnumerator contract: the first moveNext only checks the element at the
        // cursor's start, and each later call advances first.
        if (started) {
          cursor.next();
        }
        started = true;
        return cursor.ok();
      }

      @Override
      public final void reset() {
        cursor.toFirst();
        started = false;
      }

      @Override
      public final Path current() {
        // The cursor holds edge lists of the adapter graph. They are converted into a Path on
        // every call, so calling current twice builds two separate Path objects.
        return createPath(adapter, (EdgeList) cursor.current(),  adapter.getOriginalNode(source), adapter.getOriginalNode(target));
      }

      public final Object currentObject() {
        return current();
      }
      
      @Override
      public Path next() {
        // Iterator bridge. hasNext may already have advanced the cursor through moveNext, and
        // peeked records this so that next does not advance a second time.
        if (!peeked) {
          peeked = true;
          peekResult = moveNext();
        }
        if (peekResult) {
          // reset the hasNext-call
          peeked = false;
          return current();
        }
        // Reaching here means the cursor is exhausted. The peek state stays set, so further calls
        // keep throwing without moving the cursor.
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peeked) {
          peeked = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        // Paths are derived from the graph and cannot be removed through the iterator.
        throw new UnsupportedOperationException();
      }
    }
  }
}
