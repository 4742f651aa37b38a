package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.utils.PromiseLike;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Assigns ranks (layers) to the nodes in a graph.
 * <p>
 * The nodes are partitioned into {@link Rank}s such that the source and target of each edge differ by at least the
 * edge's minimum length, taking the edge weights into account.
 * </p>
 */
public class RankAssignment
{
  private ItemMapping<IEdge, Integer> weights;
  private ItemMapping<IEdge, Integer> minimumEdgeLengths;
  private Duration maximumDuration = Duration.ZERO;
  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;

  /**
   * Gets the maximum duration of the computation; {@link Duration#ZERO} means no limit.
   */
  @Nonnull
  public final Duration getMaximumDuration()
  {
    return maximumDuration;
  }

  /**
   * @param value The new value for {@link #getMaximumDuration()}.
   */
  public final void setMaximumDuration(@Nonnull Duration value)
  {
    maximumDuration = value;
  }

  /**
   * Gets the weights of the edges, which can be set via the mapping's
   * {@link ItemMapping#setFunction(Function)}, {@link ItemMapping#setMapper(IMapper)},
   * {@link ItemMapping#setConstant(Object)}, or {@link ItemMapping#setMap(Map)}.
   * <p>
   * Negative weights are not allowed and will result in a runtime error.
   * </p>
   */
  @Nonnull
  public final ItemMapping<IEdge, Integer> getWeights()
  {
    return weights != null ? weights : (weights = new ItemMapping<IEdge, Integer>(Integer.class));
  }

  /**
   * @param value The new value for {@link #getWeights()}.
   */
  public final void setWeights(@Nonnull ItemMapping<IEdge, Integer> value)
  {
    weights = value;
  }

  /**
   * Sets a function to channel the {@link #getWeights()} for each edge.
   * @see {@link #getWeights()}
   */
  public final void setWeights(@Nullable Function<IEdge, Integer> function)
  {
    getWeights().setFunction(function);
  }

  /**
   * Sets the mapper to channel the {@link #getWeights()} for each edge.
   * @see {@link #getWeights()}
   */
  public final void setWeights(@Nonnull IMapper<IEdge, Integer> mapper)
  {
    getWeights().setMapper(mapper);
  }

  /**
   * Sets a constant value to channel the {@link #getWeights()} for any edge.
   * @see {@link #getWeights()}
   */
  public final void setWeights(int constantWeight)
  {
    getWeights().setConstant(constantWeight);
  }

  /**
   * Sets a map to channel the {@link #getWeights()} values for each edge.
   * @see {@link #getWeights()}
   */
  public final void setWeights(@Nullable Map<IEdge, Integer> map)
  {
    getWeights().setMap(map);
  }

  /**
   * Gets the minimum edge lengths, which can be set via the mapping's
   * {@link ItemMapping#setFunction(Function)}, {@link ItemMapping#setMapper(IMapper)},
   * {@link ItemMapping#setConstant(Object)}, or {@link ItemMapping#setMap(Map)}.
   * <p>
   * The minimum length of an edge is the number of ranks by which its source and target must differ at least.
   * </p>
   * <p>
   * Negative lengths are not allowed and will result in a runtime error.
   * </p>
   */
  @Nonnull
  public final ItemMapping<IEdge, Integer> getMinimumEdgeLengths()
  {
    return minimumEdgeLengths != null ? minimumEdgeLengths : (minimumEdgeLengths = new ItemMapping<IEdge, Integer>(Integer.class));
  }

  /**
   * @param value The new value for {@link #getMinimumEdgeLengths()}.
   */
  public final void setMinimumEdgeLengths(@Nonnull ItemMapping<IEdge, Integer> value)
  {
    minimumEdgeLengths = value;
  }

  /**
   * Sets a function to channel the {@link #getMinimumEdgeLengths()} for each edge.
   * @see {@link #getMinimumEdgeLengths()}
   */
  public final void setMinimumEdgeLengths(@Nullable Function<IEdge, Integer> function)
  {
    getMinimumEdgeLengths().setFunction(function);
  }

  /**
   * Sets the mapper to channel the {@link #getMinimumEdgeLengths()} for each edge.
   * @see {@link #getMinimumEdgeLengths()}
   */
  public final void setMinimumEdgeLengths(@Nonnull IMapper<IEdge, Integer> mapper)
  {
    getMinimumEdgeLengths().setMapper(mapper);
  }

  /**
   * Sets a constant value to channel the {@link #getMinimumEdgeLengths()} for any edge.
   * @see {@link #getMinimumEdgeLengths()}
   */
  public final void setMinimumEdgeLengths(int constantMinimumEdgeLength)
  {
    getMinimumEdgeLengths().setConstant(constantMinimumEdgeLength);
  }

  /**
   * Sets a map to channel the {@link #getMinimumEdgeLengths()} values for each edge.
   * @see {@link #getMinimumEdgeLengths()}
   */
  public final void setMinimumEdgeLengths(@Nullable Map<IEdge, Integer> map)
  {
    getMinimumEdgeLengths().setMap(map);
  }

  /**
   * Performs the rank assignment for the specified <code>graph</code> with all algorithmic parameters and mappings
   * that have been configured in this algorithm object.
   * @see {@link #runAsync(IGraph)}
   */
  @Nonnull
  public final RankAssignment.Result run(@Nonnull IGraph graph)
  {
    RunState r = new RunState();
    collectEdgeData(graph, r);
    return computeRanks(graph, r);
  }

  /**
   * Asynchronously performs the rank assignment for the specified <code>graph</code> with all algorithmic parameters
   * and mappings that have been configured in this algorithm object.
   * @see {@link #run(IGraph)}
   */
  @Nonnull
  public final CompletionStage<RankAssignment.Result> runAsync(@Nonnull final IGraph graph)
  {
    final RunState r = new RunState();
    collectEdgeData(graph, r);
    return PromiseLike.create(new Supplier<Result>()
    {
      @Override
      public Result get()
      {
        return computeRanks(graph, r);
      }
    });
  }

  /**
   * Runs on the state captured before the call, so for runAsync the configuration of this object
   * may change after the call without affecting the pending computation. Any runtime failure
   * leaves this method as an IllegalStateException that keeps the original message and cause.
   */
  private static Result computeRanks(IGraph graph, RunState r)
  {
    try {
      // perform layer assignment
      YGraphAdapter yg = new YGraphAdapter(graph, r.hasSubgraphNodes ? r.nodes : null, r.hasSubgraphEdges ? r.edges : null);
      Mapper<INode, Integer> yIdsMapper = new Mapper<INode, Integer>(Integer.class);
      INodeMap yIds = yg.createNodeMap(yIdsMapper);
      IEdgeMap yWeights = ItemMapFactory.toEdgeMap(yg, r.weightMapper);
      IEdgeMap yMinLengths = ItemMapFactory.toEdgeMap(yg, r.minimumLengthMapper);
      // Ranks are written into yIdsMapper through the yIds node map, so that mapper must be the
      // one handed to createNodeMap. A zero time limit means no limit and is passed as
      // Long.MAX_VALUE milliseconds; any other duration is cut to whole milliseconds by toMillis.
      RankAssignments.simplex(yg.getYGraph(), yIds, yWeights, yMinLengths, r.timeLimit.equals(Duration.ZERO) ? Long.MAX_VALUE : r.timeLimit.toMillis());

      // create result
      HashMap<Integer, ArrayList<INode>> rankLists = new HashMap<Integer, ArrayList<INode>>();
      Mapper<INode, RankAssignment.Rank> nodeRankMapper = new Mapper<INode, RankAssignment.Rank>(Rank.class);
      // Groups nodes by the rank number the simplex step wrote. For example, nodes A and C on rank
      // 0 and B on rank 1 give {0: [A, C], 1: [B]}. The first node seen for a rank creates its
      // list.
      for (Map.Entry<INode, Integer> nodeEntry : yIdsMapper.getEntries()) {
        ObjectReference<ArrayList<INode>> rankList = new ObjectReference<ArrayList<INode>>();
        if (!MapExtensions.tryGetValue(rankLists, nodeEntry.getValue(), rankList)) {
          rankList.value = addRankList(rankLists, new ArrayList<INode>(), nodeEntry.getValue());
        }
        rankList.value.add(nodeEntry.getKey());
      }

      Mapper<Integer, RankAssignment.Rank> idRankMapper = new Mapper<Integer, RankAssignment.Rank>(Rank.class);
      // One Rank object is shared by all nodes of a rank, so getNodeRanks() returns the identical
      // instance for nodes on the same rank. Rank indexes are the simplex numbers as they stand,
      // with no renumbering.
      for (Map.Entry<Integer, ArrayList<INode>> rankListEntry : rankLists.entrySet()) {
        Rank rank = new Rank();
        rank.setIndex(rankListEntry.getKey());
        rank.setNodes(ResultItemCollection.ofItems(rankListEntry.getValue()));
        idRankMapper.setValue(rankListEntry.getKey(), rank);
        for (INode node : rankListEntry.getValue()) {
          nodeRankMapper.setValue(node, rank);
        }
      }

      Result result = new Result();
      // Keys are all graph nodes, while values exist only for nodes the adapter covered.
      result.setNodeRankIds(new ResultItemMapping<INode, Integer>(Integer.class, yIdsMapper, graph.getNodes()));
      // The rank keys are exactly the rank numbers that hold at least one node, so the key set can
      // skip numbers if a rank number is not used.
      result.setRanks(new ResultItemMapping<Integer, Rank>(Rank.class, idRankMapper, rankLists.keySet()));
      result.setNodeRanks(new ResultItemMapping<INode, Rank>(Rank.class, nodeRankMapper, graph.getNodes()));

      return result;
    } catch (RuntimeException e) {
      // rethrow wrapped in an IllegalStateException
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Stores the new list under key and returns that same list, so the caller can fill it without a
   * second lookup.
   */
  private static ArrayList<INode> addRankList(HashMap<Integer, ArrayList<INode>> rankLists, ArrayList<INode> newlist, int key)
  {
    rankLists.put(key, newlist);
    return newlist;
  }

  /**
   * Gets the nodes to consider for the rank assignment, which can be set via the collection's
   * {@link ItemCollection#setMapper(IMapper)}, {@link ItemCollection#setPredicate(Predicate)},
   * {@link ItemCollection#setSource(Iterable)}, or {@link ItemCollection#setItem(Object)}.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes()
  {
    // Creates the collection lazily on first access, so the convenience setters always have an
    // instance to configure.
    ItemCollection<INode> r;
    try {
      if (subgraphNodes != null) {
        return subgraphNodes;
      }
    } catch (RuntimeException e) {
      throw passThrough(e);
    }
    subgraphNodes = r = new ItemCollection<INode>();
    return r;
  }

  /**
   * @param value The new value for {@link #getSubgraphNodes()}.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value)
  {
    subgraphNodes = value;
  }

  /**
   * Sets a mapper to the subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> mapper)
  {
    getSubgraphNodes().setMapper(mapper);
  }

  /**
   * Sets the predicate that selects the subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> predicate)
  {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Sets the only source that provides all subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> nodeSource)
  {
    getSubgraphNodes().setSource(nodeSource);
  }

  /**
   * Sets a single item that represents the subgraph nodes.
   * @see {@link #getSubgraphNodes()}
   */
  public final void setSubgraphNodes(@Nullable INode node)
  {
    getSubgraphNodes().setItem(node);
  }

  /**
   * Gets the edges to consider for the rank assignment, which can be set via the collection&#39;s
   * {@link ItemCollection#setMapper(IMapper)}, {@link ItemCollection#setPredicate(Predicate)},
   * {@link ItemCollection#setSource(Iterable)}, or {@link ItemCollection#setItem(Object)}.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges()
  {
    ItemCollection<IEdge> r;
    try {
      if (subgraphEdges != null) {
        return subgraphEdges;
      }
    } catch (RuntimeException e) {
      throw passThrough(e);
    }
    subgraphEdges = r = new ItemCollection<IEdge>();
    return r;
  }

  /**
   * @param value The new value for {@link #getSubgraphEdges()}.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value)
  {
    subgraphEdges = value;
  }

  /**
   * Sets a mapper to the subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> mapper)
  {
    getSubgraphEdges().setMapper(mapper);
  }

  /**
   * Sets the predicate that selects the subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate)
  {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Sets the only source that provides all subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> edgeSource)
  {
    getSubgraphEdges().setSource(edgeSource);
  }

  /**
   * Sets a single item that represents the subgraph edges.
   * @see {@link #getSubgraphEdges()}
   */
  public final void setSubgraphEdges(@Nullable IEdge edge)
  {
    getSubgraphEdges().setItem(edge);
  }

  /**
   * Runs on the calling thread, also for runAsync, so validation errors are thrown directly and
   * never through the returned stage. Every edge is read once per mapping; the check stops at the
   * first negative value.
   */
  private void collectEdgeData(IGraph graph, RunState r)
  {
    // The initialize step fills r.nodes and r.edges; the value checks below iterate r.edges, so
    // they must come after it.
    r.initialize(graph, subgraphNodes, subgraphEdges);

    // determine weights
    r.weightMapper = ItemMapFactory.resolveMapper(Integer.class, weights, r.edges);
    // A null mapper means no weights were configured, and the check is skipped.
    if (r.weightMapper != null) {
      for (IEdge e : r.edges) {
        int weight = r.weightMapper.getValue(e);
        if (weight < 0) {
          throw new IllegalStateException("Edge weights must not be negative.");
        }
      }
    }

    // determine minimum lengths
    r.minimumLengthMapper = ItemMapFactory.resolveMapper(Integer.class, minimumEdgeLengths, r.edges);
    // As with weights, a null mapper skips the check, and zero is accepted as a length.
    if (r.minimumLengthMapper != null) {
      for (IEdge e : r.edges) {
        int length = r.minimumLengthMapper.getValue(e);
        if (length < 0) {
          throw new IllegalStateException("Minimum edge lengths must not be negative.");
        }
      }
    }

    // Read here rather than in computeRanks, so a later change to the maximum duration does not
    // affect a pending async run.
    r.timeLimit = getMaximumDuration();
  }

  private static RuntimeException passThrough(RuntimeException e)
  {
    return e;
  }

  /**
   * Represents a rank (or layer) that is determined by the algorithm.
   */
  public static final class Rank
  {
    private ResultItemCollection<INode> nodes;
    private int index;

    Rank()
    {
    }

    /**
     * Gets the nodes that reside on this rank (or layer).
     */
    @Nonnull
    public final ResultItemCollection<INode> getNodes()
    {
      return nodes;
    }

    final void setNodes(@Nonnull ResultItemCollection<INode> value)
    {
      nodes = value;
    }

    /**
     * Gets the index that has been given to this rank (or layer).
     */
    public final int getIndex()
    {
      return index;
    }

    final void setIndex(int value)
    {
      index = value;
    }
  }

  /**
   * Contains results of the rank assignment algorithm.
   */
  public static final class Result
  {
    private ResultItemMapping<INode, Integer> nodeRankIds;
    private ResultItemMapping<INode, Rank> nodeRanks;
    private ResultItemMapping<Integer, Rank> ranks;

    Result()
    {
    }

    /**
     * A mapping from nodes to rank indices.
     */
    @Nonnull
    public final ResultItemMapping<INode, Integer> getNodeRankIds()
    {
      return nodeRankIds;
    }

    final void setNodeRankIds(@Nonnull ResultItemMapping<INode, Integer> value)
    {
      nodeRankIds = value;
    }

    /**
     * A mapping from nodes to ranks.
     */
    @Nonnull
    public final ResultItemMapping<INode, Rank> getNodeRanks()
    {
      return nodeRanks;
    }

    final void setNodeRanks(@Nonnull ResultItemMapping<INode, Rank> value)
    {
      nodeRanks = value;
    }

    /**
     * A mapping from rank number to rank.
     */
    @Nonnull
    public final ResultItemMapping<Integer, Rank> getRanks()
    {
      return ranks;
    }

    final void setRanks(@Nonnull ResultItemMapping<Integer, Rank> value)
    {
      ranks = value;
    }
  }

  /**
   * Per-run snapshot of the resolved inputs, shared between the preparation and computation steps.
   */
  private final static class RunState extends SubgraphAwareData
  {
    public IMapper<IEdge, Integer> weightMapper;
    public IMapper<IEdge, Integer> minimumLengthMapper;
    public Duration timeLimit = Duration.ZERO;
  }
}
