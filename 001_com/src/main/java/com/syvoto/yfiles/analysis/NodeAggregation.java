package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.AggregationInfo;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.layout.GeomExtensions;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.YGraphAdapter;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.DurationExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Computes a hierarchical aggregation of the nodes of a graph.
 * <P>
 * Nodes are aggregated either by the structure of the graph or by their locations, and may be separated by node type.
 * The result is a tree of {@link Aggregate}s whose root has no parent.
 * </P>
 */
public class NodeAggregation {
  /**
   * Represents an aggregated set of nodes.
   * This class holds the number of aggregated nodes, the sum and the maximum of their weights, and the parent and
   * child aggregates in the aggregate hierarchy.
   */
  public static class Aggregate {
    private List<Aggregate> children;
    private Aggregate parent;
    private int descendantCount;
    private double descendantWeightSum;
    private double maximumDescendantWeight;
    private INode node;
    private IListEnumerable<Aggregate> childrenView;

    Aggregate() {
      // Leaves start with the shared empty list, so getChildren never returns null even when no
      // child is ever added.
      setChildren(ListEnumerable.EMPTY);
    }

    /**
     * The child list is created on the first child only, so leaves keep sharing the empty
     * enumerable. The view is replaced at the same time so getChildren reflects later additions to
     * the list.
     */
    final void addChild(Aggregate aggregate) {
      if (children == null) {
        children = new ArrayList<>();
        setChildren(new ListEnumerable<Aggregate>(children));
      }
      children.add(aggregate);
    }

    /**
     * The parent aggregate, or {@code null} for the root aggregate.
     */
    @Nullable
    public final Aggregate getParent() {
      return parent;
    }

    /**
     * The parent aggregate, or {@code null} for the root aggregate.
     */
    final void setParent(@Nullable Aggregate parent) {
      this.parent = parent;
    }

    /**
     * The cardinality of the set of nodes that is represented by this aggregate.
     */
    public final int getDescendantCount() {
      return descendantCount;
    }

    /**
     * The cardinality of the set of nodes that is represented by this aggregate.
     */
    final void setDescendantCount(int descendantCount) {
      this.descendantCount = descendantCount;
    }

    /**
     * The sum of the weights of all nodes that are represented by this aggregate.
     * 
     * @see NodeAggregation#getNodeWeights()
     */
    public final double getDescendantWeightSum() {
      return descendantWeightSum;
    }

    /**
     * The sum of the weights of all nodes that are represented by this aggregate.
     * 
     * @see NodeAggregation#getNodeWeights()
     */
    final void setDescendantWeightSum(double descendantWeightSum) {
      this.descendantWeightSum = descendantWeightSum;
    }

    /**
     * The maximum weight among all nodes represented by this aggregate.
     * 
     * @see NodeAggregation#getNodeWeights()
     */
    public final double getMaximumDescendantWeight() {
      return maximumDescendantWeight;
    }

    /**
     * The maximum weight among all nodes represented by this aggregate.
     * 
     * @see NodeAggregation#getNodeWeights()
     */
    final void setMaximumDescendantWeight(double maximumDescendantWeight) {
      this.maximumDescendantWeight = maximumDescendantWeight;
    }

    /**
     * The original node that is assigned to this aggregate.
     * <P>
     * The node may be {@code null}.
     * </P>
     */
    @Nullable
    public final INode getNode() {
      return node;
    }

    /**
     * The original node that is assigned to this aggregate.
     * <P>
     * The node may be {@code null}.
     * </P>
     */
    final void setNode(@Nullable INode node) {
      this.node = node;
    }

    /**
     * The child aggregates.
     * <P>
     * The item is never {@code null}. There are no children if this aggregate is a leaf.
     * </P>
     */
    @Nonnull
    public final IListEnumerable<Aggregate> getChildren() {
      return childrenView;
    }

    /**
     * The child aggregates.
     * <P>
     * The item is never {@code null}. There are no children if this aggregate is a leaf.
     * </P>
     */
    private final void setChildren(@Nonnull IListEnumerable<Aggregate> value) {
      childrenView = value;
    }

    /**
     * The nodes of this aggregate and of all its descendant aggregates.
     */
    @Nonnull
    public final Iterable<INode> getNodes() {
      return new Aggregate.NodeIterable(this);
    }
  
    /**
     * A new enumerator is created on every iteration, so the same Iterable can be walked several
     * times.
     */
    private static final class NodeIterable implements IEnumerable<INode> {
      private final Aggregate aggregate;

      public NodeIterable(Aggregate aggregate) {
        this.aggregate = aggregate;
      }
      
      @Override
      public final IEnumerator<INode> enumerator() {
        return new Aggregate.AggregateEnumerator(this.aggregate);
      }
    }
    
    // Walks the aggregate tree depth first and yields the node of each aggregate that has one.
    private static final class AggregateEnumerator implements IEnumerator<INode>, Iterator<INode> {
      private Aggregate root;
      private INode current;
      private ArrayList<Aggregate> stack;
      private boolean started, hasCurrent;
      
      public AggregateEnumerator(Aggregate root) {
        this.root = root;
      }

      @Override
      public final void dispose() {
        this.root = null;
        this.stack = null;
      }

      @Override
      public final boolean moveNext() {
        // The stack is created lazily on the first move, so reset only needs to drop it for the
        // walk to restart at the root.
        if (this.stack == null) {
          this.stack = new ArrayList<Aggregate>();
          this.stack.add(this.root);
        }
        
        int c;
        // The stack is last-in first-out: an aggregate is popped and its children are pushed after
        // it. The last child therefore comes out first, giving a depth-first, pre-order walk.
        // Aggregates without a node are passed over, so the loop may consume several entries
        // before it returns.
        while ((c = this.stack.size()) > 0) {
          Aggregate next = this.stack.get(c - 1);
          this.stack.remove(c - 1);

          CollectionExtensions.addAll(this.stack, next.getChildren());

          if (next.getNode() != null) {
            this.current = next.getNode();
            return true;
          }
        }

        return false;
      }

      @Override
      public final void reset() {
        this.stack = null;
      }

      @Override
      public final INode current() {
        // The current node is null until the first successful move. Reading it earlier fails
        // instead of returning null.
        if (this.current == null) {
          throw new IllegalStateException("Enumerator has no current element.");
        }

        return this.current;
      }

      public final Object currentObject() {
        return current();
      }

      @Override
      public INode next() {
        // This follows the usual bridge between a move-and-read enumerator and Java's Iterator.
        // The first hasNext or next advances once and caches the outcome. next clears the flag so
        // the following call advances again. Repeated hasNext calls without a next therefore do
        // not skip elements.
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }

        if (!this.hasCurrent) {
          throw new NoSuchElementException();
        }

        // Clearing the flag here makes the next hasNext or next call fetch a fresh element.
        this.started = false;
        return this.current();
      }

      @Override
      public boolean hasNext() {
        if (!this.started) {
          this.started = true;
          this.hasCurrent = this.moveNext();
        }

        return this.hasCurrent;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Contains the information that describes the aggregation and the aggregate hierarchy.
   */
  public static class Result {
    private ResultItemMapping<INode,Aggregate> aggregateMap;
    private Aggregate root;

    Result(
      ResultItemMapping<INode,Aggregate> aggregateMap,
      Aggregate root) {
      setAggregateMap(aggregateMap);
      setRoot(root);
    }
    
    /**
     * Maps each node of the input graph to its aggregate.
     */
    @Nonnull
    public final ResultItemMapping<INode,Aggregate> getAggregateMap() {
      return aggregateMap;
    }
    
    /**
     * Maps each node of the input graph to its aggregate.
     */
    private final void setAggregateMap(@Nonnull ResultItemMapping<INode,Aggregate> value) {
      aggregateMap = value;
    }
    
    /**
     * The root of the aggregate hierarchy, i.e. the only aggregate without a parent.
     */
    @Nonnull
    public final Aggregate getRoot() {
      return root;
    }
    
    /**
     * The root of the aggregate hierarchy, i.e. the only aggregate without a parent.
     */
    private final void setRoot(@Nonnull Aggregate value) {
      root = value;
    }
  }

  /**
   * Describes whether nodes with different node types are separated during the aggregation.
   * @see NodeAggregation#getNodeTypeHandling()
   * @see NodeAggregation#setNodeTypeHandling(NodeTypeHandlingPolicy)
   */
  public static enum NodeTypeHandlingPolicy {
    /**
     * Node types are ignored.
     */
    IGNORE (0),
    /**
     * Nodes are separated by type at the root.
     */
    SEPARATE_AT_ROOT (1),
    /**
     * Nodes are separated by type at the leaves.
     */
    SEPARATE_AT_LEAVES (2);

    private final int code;

    NodeTypeHandlingPolicy(int ordinal) {
      this.code = ordinal;
    }

    public int value() {
      return code;
    }

    /**
     * This is a linear search over the constants by code. An unknown code throws instead of
     * returning null.
     */
    public static final NodeTypeHandlingPolicy fromOrdinal(int val) {
      for (NodeTypeHandlingPolicy v : NodeTypeHandlingPolicy.values()) {
        if (val == v.code) {
          return v;
        }
      }

      throw new IllegalArgumentException("Enum has no value " + val);
    }
  }

  /**
   * Describes whether the node aggregation algorithm uses structural or geometric information about each node for
   * aggregating.
   * @see NodeAggregation#getAggregation()
   * @see NodeAggregation#setAggregation(AggregationPolicy)
   */
  public static enum AggregationPolicy {
    /**
     * The structure of the graph is used for aggregating.
     */
    STRUCTURAL (0),
    /**
     * The node locations are used for aggregating.
     */
    GEOMETRIC (1);

    private final int code;

    AggregationPolicy(int ordinal) {
      this.code = ordinal;
    }

    public int value() {
      return code;
    }

    /**
     * This is a linear search over the constants by code. An unknown code throws instead of
     * returning null.
     */
    public static final AggregationPolicy fromOrdinal(int val) {
      for (AggregationPolicy v : AggregationPolicy.values()) {
        if (val == v.code) {
          return v;
        }
      }

      throw new IllegalArgumentException("Enum has no value " + val);
    }
  }

  private ItemCollection<INode> subgraphNodes;
  private ItemCollection<IEdge> subgraphEdges;
  private ItemCollection<INode> topLevelNodes;
  private ItemMapping<INode,Object> nodeTypes;
  private ItemMapping<INode,Double> nodeWeights;
  private ItemMapping<IEdge,Double> edgeWeights;
  private ItemMapping<IEdge,Double> edgeDirectedness;
  private Duration maximumDuration = Duration.ZERO;
  private int minimumClusterSize = 5;
  private int maximumClusterSize = 10;
  private AggregationPolicy aggregation = AggregationPolicy.STRUCTURAL;
  private boolean multiThreadingAllowed;
  private NodeTypeHandlingPolicy nodeTypeHandling = NodeTypeHandlingPolicy.IGNORE;
  private boolean nodesOnlyOnLeaves;

  /**
   * Specifies the nodes of the part of the graph that is aggregated.
   */
  @Nonnull
  public final ItemCollection<INode> getSubgraphNodes() {
    // The collection is created on first access. The convenience setters below go through this
    // getter, so they create it as well.
    if (subgraphNodes == null) {
      return subgraphNodes = new ItemCollection<INode>();
    } else {
      return subgraphNodes;
    }
  }

  /**
   * Specifies the nodes of the part of the graph that is aggregated.
   */
  public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
    subgraphNodes = value;
  }

  /**
   * Specifies a mapper that determines the nodes that the algorithm shall take into account.
   */
  public final void setSubgraphNodes(@Nullable IMapper<INode,Boolean> mapper) {
    getSubgraphNodes().setMapper(mapper);
  }

  /**
   * Specifies a predicate that determines the nodes that the algorithm shall take into account.
   */
  public final void setSubgraphNodes(@Nullable Predicate<INode> predicate) {
    getSubgraphNodes().setPredicate(predicate);
  }

  /**
   * Specifies the nodes that the algorithm shall take into account.
   */
  public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
    getSubgraphNodes().setSource(value);
  }

  /**
   * Specifies a single node that the algorithm shall take into account.
   */
  public final void setSubgraphNodes(@Nullable INode item) {
    getSubgraphNodes().setItem(item);
  }

  /**
   * Specifies the edges of the part of the graph that is aggregated.
   */
  @Nonnull
  public final ItemCollection<IEdge> getSubgraphEdges() {
    if (subgraphEdges == null) {
      return subgraphEdges = new ItemCollection<IEdge>();
    } else {
      return subgraphEdges;
    }
  }

  /**
   * Specifies the edges of the part of the graph that is aggregated.
   */
  public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
    subgraphEdges = value;
  }

  /**
   * Specifies a mapper that determines the edges that the algorithm shall take into account.
   */
  public final void setSubgraphEdges(@Nullable IMapper<IEdge,Boolean> mapper) {
    getSubgraphEdges().setMapper(mapper);
  }

  /**
   * Specifies a predicate that determines the edges that the algorithm shall take into account.
   */
  public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate) {
    getSubgraphEdges().setPredicate(predicate);
  }

  /**
   * Specifies the edges that the algorithm shall take into account.
   */
  public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
    getSubgraphEdges().setSource(value);
  }

  /**
   * Specifies a single edge that the algorithm shall take into account.
   */
  public final void setSubgraphEdges(@Nullable IEdge item) {
    getSubgraphEdges().setItem(item);
  }

  /**
   * Specifies the top-level nodes for the structural aggregation.
   */
  @Nonnull
  public final ItemCollection<INode> getTopLevelNodes() {
    if (topLevelNodes == null) {
      return topLevelNodes = new ItemCollection<INode>();
    } else {
      return topLevelNodes;
    }
  }

  /**
   * Specifies the top-level nodes for the structural aggregation.
   */
  public final void setTopLevelNodes(@Nonnull ItemCollection<INode> value) {
    topLevelNodes = value;
  }

  /**
   * Specifies a mapper that determines the top-level nodes.
   */
  public final void setTopLevelNodes(@Nullable IMapper<INode,Boolean> mapper) {
    getTopLevelNodes().setMapper(mapper);
  }

  /**
   * Specifies a predicate that determines the top-level nodes.
   */
  public final void setTopLevelNodes(@Nullable Predicate<INode> predicate) {
    getTopLevelNodes().setPredicate(predicate);
  }

  /**
   * Specifies the top-level nodes.
   */
  public final void setTopLevelNodes(@Nullable Iterable<INode> value) {
    getTopLevelNodes().setSource(value);
  }

  /**
   * Specifies a single top-level node.
   */
  public final void setTopLevelNodes(@Nullable INode item) {
    getTopLevelNodes().setItem(item);
  }

  /**
   * Maps each node to its node type.
   */
  @Nonnull
  public final ItemMapping<INode,Object> getNodeTypes() {
    if (nodeTypes == null) {
      return nodeTypes = new ItemMapping<INode,Object>(Object.class);
    } else {
      return nodeTypes;
    }
  }

  /**
   * Maps each node to its node type.
   */
  public final void setNodeTypes(@Nonnull ItemMapping<INode,Object> mapping) {
    nodeTypes = mapping;
  }

  /**
   * Maps each node to its node type.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given function. 
   * </P>
   */
  @SuppressWarnings("unchecked")
  public final void setNodeTypes(@Nullable Function<INode,? extends Object> function) {
    // The cast only widens the result type of the function, and its values are stored as Object.
    getNodeTypes().setFunction((Function<INode,Object>)function);
  }

  /**
   * Maps each node to its node type.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given mapper.
   * </P>
   */
  @SuppressWarnings("unchecked")
  public final void setNodeTypes(@Nonnull IMapper<INode,? extends Object> mapper) {
    getNodeTypes().setMapper((IMapper<INode,Object>)mapper);
  }

  /**
   * Maps each node to its node type.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given value. 
   * </P>
   */
  public final void setNodeTypes(@Nullable Object value) {
    getNodeTypes().setConstant(value);
  }

  /**
   * Maps each node to its node type.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given map. 
   * </P>
   */
  @SuppressWarnings("unchecked")
  public final void setNodeTypes(@Nullable Map<INode,? extends Object> map) {
    getNodeTypes().setMap((Map<INode,Object>)map);
  }

  /**
   * Maps each node to its weight.
   * Node weights must be non-negative.
   */
  @Nonnull
  public final ItemMapping<INode,Double> getNodeWeights() {
    if (nodeWeights == null) {
      return nodeWeights = new ItemMapping<INode,Double>(Double.class);
    } else {
      return nodeWeights;
    }
  }

  /**
   * Maps each node to its weight.
   * Node weights must be non-negative.
   */
  public final void setNodeWeights(@Nonnull ItemMapping<INode,Double> value) {
    nodeWeights = value;
  }

  /**
   * Maps each node to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given function. 
   * </P>
   */
  public final void setNodeWeights(@Nullable Function<INode,Double> function) {
    getNodeWeights().setFunction(function);
  }

  /**
   * Maps each node to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given mapper. 
   * </P>
   */
  public final void setNodeWeights(@Nonnull IMapper<INode,Double> mapper) {
    getNodeWeights().setMapper(mapper);
  }

  /**
   * Maps each node to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given value. 
   * </P>
   */
  public final void setNodeWeights(double value) {
    getNodeWeights().setConstant(value);
  }

  /**
   * Maps each node to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given map. 
   * </P>
   */
  public final void setNodeWeights(@Nullable Map<INode,Double> map) {
    getNodeWeights().setMap(map);
  }

  /**
   * Maps each edge to its weight.
   * Edge weights must be non-negative.
   */
  @Nonnull
  public final ItemMapping<IEdge,Double> getEdgeWeights() {
    if (edgeWeights == null) {
      return edgeWeights = new ItemMapping<IEdge,Double>(Double.class);
    } else {
      return edgeWeights;
    }
  }

  /**
   * Maps each edge to its weight.
   * Edge weights must be non-negative.
   */
  public final void setEdgeWeights(@Nonnull ItemMapping<IEdge,Double> value) {
    edgeWeights = value;
  }

  /**
   * Maps each edge to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given function. 
   * </P>
   */
  public final void setEdgeWeights(@Nullable Function<IEdge,Double> function) {
    getEdgeWeights().setFunction(function);
  }

  /**
   * Maps each edge to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given mapper. 
   * </P>
   */
  public final void setEdgeWeights(@Nonnull IMapper<IEdge,Double> mapper) {
    getEdgeWeights().setMapper(mapper);
  }

  /**
   * Maps each edge to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given value. 
   * </P>
   */
  public final void setEdgeWeights(double value) {
    getEdgeWeights().setConstant(value);
  }

  /**
   * Maps each edge to its weight.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given map. 
   * </P>
   */
  public final void setEdgeWeights(@Nullable Map<IEdge,Double> map) {
    getEdgeWeights().setMap(map);
  }

  /**
   * Gets a mapping assigning a directedness value to each edge.
   */
  @Nonnull
  public final ItemMapping<IEdge,Double> getEdgeDirectedness() {
    if (edgeDirectedness == null) {
      return edgeDirectedness = new ItemMapping<IEdge,Double>(Double.class);
    } else {
      return edgeDirectedness;
    }
  }

  /**
   * Sets a mapping assigning a directedness value to each edge.
   */
  public final void setEdgeDirectedness(@Nonnull ItemMapping<IEdge,Double> value) {
    edgeDirectedness = value;
  }

  /**
   * Assigns a directedness value to each edge.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given function. 
   * </P>
   */
  public final void setEdgeDirectedness(@Nullable Function<IEdge,Double> function) {
    getEdgeDirectedness().setFunction(function);
  }

  /**
   * Assigns a directedness value to each edge.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given mapper. 
   * </P>
   */
  public final void setEdgeDirectedness(@Nonnull IMapper<IEdge,Double> mapper) {
    getEdgeDirectedness().setMapper(mapper);
  }

  /**
   * Assigns a directedness value to each edge.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given value. 
   * </P>
   */
  public final void setEdgeDirectedness(double value) {
    getEdgeDirectedness().setConstant(value);
  }

  /**
   * Assigns a directedness value to each edge.
   * <P>
   * This is a convenience method that replaces the internal mapper with the given map. 
   * </P>
   */
  public final void setEdgeDirectedness(@Nullable Map<IEdge,Double> map) {
    getEdgeDirectedness().setMap(map);
  }

  /**
   * Describes whether the node aggregation algorithm uses structural or geometric information about each node for
   * aggregating.
   */
  @DefaultValue(stringValue="Structural", classValue=AggregationPolicy.class)
  @Nonnull
  public final AggregationPolicy getAggregation() {
    return aggregation;
  }

  /**
   * Describes whether the node aggregation algorithm uses structural or geometric information about each node for
   * aggregating.
   */
  @DefaultValue(stringValue="Structural", classValue=AggregationPolicy.class)
  public final void setAggregation(@Nonnull AggregationPolicy value) {
    aggregation = value;
  }

  /**
   * Determines whether the node aggregation algorithm is allowed to run in multiple worker-threads.
   */
  @DefaultValue(booleanValue=false, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isMultiThreadingAllowed() {
    return multiThreadingAllowed;
  }

  /**
   * Determines whether the node aggregation algorithm is allowed to run in multiple worker-threads.
   */
  @DefaultValue(booleanValue=false, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setMultiThreadingAllowed(boolean value) {
    multiThreadingAllowed = value;
  }

  /**
   * Describes how nodes with different node types are handled.
   */
  @DefaultValue(stringValue="Ignore", classValue=NodeTypeHandlingPolicy.class)
  @Nonnull
  public final NodeTypeHandlingPolicy getNodeTypeHandling() {
    return nodeTypeHandling;
  }

  /**
   * Describes how nodes with different node types are handled.
   */
  @DefaultValue(stringValue="Ignore", classValue=NodeTypeHandlingPolicy.class)
  public final void setNodeTypeHandling(@Nonnull NodeTypeHandlingPolicy value) {
    nodeTypeHandling = value;
  }

  /**
   * The minimum number of nodes for each leaf aggregate.
   * <P>
   * This value must be at least 1.
   * </P>
   * @see NodeAggregation#getMaximumClusterSize()
   */
  @DefaultValue(intValue=5, valueType=DefaultValue.ValueType.INT_TYPE)
  public final int getMinimumClusterSize() {
    return minimumClusterSize;
  }

  /**
   * The minimum number of nodes for each leaf aggregate.
   * <P>
   * This value must be at least 1.
   * </P>
   * @see NodeAggregation#getMaximumClusterSize()
   */
  @DefaultValue(intValue=5, valueType=DefaultValue.ValueType.INT_TYPE)
  public final void setMinimumClusterSize(int value) {
    // Values below 1 are rejected, and the previous value stays in place.
    if (value < 1) {
      throw ExceptionHelper.createIllegalArgumentException("Minimum cluster size must be greater or equal to 1.", "value");
    }
    
    minimumClusterSize = value;
  }

  /**
   * The maximum number of nodes for each leaf aggregate.
   * <P>
   * This value must be at least 2.
   * </P>
   * @see NodeAggregation#getMinimumClusterSize()
   */
  @DefaultValue(intValue=10, valueType=DefaultValue.ValueType.INT_TYPE)
  public final int getMaximumClusterSize() {
    return maximumClusterSize;
  }

  /**
   * The maximum number of nodes for each leaf aggregate.
   * <P>
   * This value must be at least 2.
   * </P>
   * @see NodeAggregation#getMinimumClusterSize()
   */
  @DefaultValue(intValue=10, valueType=DefaultValue.ValueType.INT_TYPE)
  public final void setMaximumClusterSize(int value) {
    // Values below 2 are rejected, and the previous value stays in place.
    if (value < 2) {
      throw ExceptionHelper.createIllegalArgumentException("Maximum cluster size must be greater or equal to 2.", "value");
    }
    
    maximumClusterSize = value;
  }

  /**
   * Allows limiting the time spent by the aggregation.
   * Setting the duration to {@link Duration#ZERO} means no limitation. The duration must not be negative.
   */
  @DefaultValue(stringValue="Zero", classValue=Duration.class)
  @Nonnull
  public final Duration getMaximumDuration() {
    return maximumDuration;
  }

  /**
   * Allows limiting the time spent by the aggregation.
   * Setting the duration to {@link Duration#ZERO} means no limitation. The duration must not be negative.
   */
  @DefaultValue(stringValue="Zero", classValue=Duration.class)
  public final void setMaximumDuration(@Nonnull Duration value) {
    // Negative durations are rejected. Zero stays allowed and means no limit.
    if (DurationExtensions.lessThan(value, Duration.ZERO)) {
      throw ExceptionHelper.createIllegalArgumentException("Duration must not be negative.", "value");
    }
    
    maximumDuration = value;
  }

  /**
   * Specifies whether the original nodes are assigned to leaf aggregates only.
   */
  @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  public final boolean isNodesOnlyOnLeaves() {
    return nodesOnlyOnLeaves;
  }

  /**
   * Specifies whether the original nodes are assigned to leaf aggregates only.
   */
  @DefaultValue(booleanValue=true, valueType=DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setNodesOnlyOnLeaves(boolean value) {
    nodesOnlyOnLeaves = value;
  }

  /**
   * Creates a new instance that uses the recommended default settings.
   */
  public NodeAggregation() {
    // Set defaults
    setAggregation(AggregationPolicy.STRUCTURAL);
    setMultiThreadingAllowed(false);
    setNodeTypeHandling(NodeTypeHandlingPolicy.IGNORE);
    setMinimumClusterSize(5);
    setMaximumClusterSize(10);
    setMaximumDuration(Duration.ZERO);
    setNodesOnlyOnLeaves(true);
  }

  @Nonnull
  public final Result run(@Nonnull IGraph graph) {
    RunContext context = new RunContext();
    initializeContext(graph, context);
    return buildResult(graph, context);
  }

  @Nonnull
  public final CompletionStage<Result> runAsync(@Nonnull IGraph graph) {
    RunContext context = new RunContext();
    // The context, including the weight validation, is built on the calling thread. Negative
    // weights therefore throw here, before any stage is returned. Only buildResult runs in the
    // supplied task.
    initializeContext(graph, context);
    
    return b.b(new Supplier<Result>() {
          @Override
          public Result get() {
            return buildResult(graph, context);
          }
        });
  }

  /**
   * This reads the selections and mappings into the context once per run. Later changes to this
   * instance do not affect a run that has already started.
   */
  private void initializeContext(IGraph graph, RunContext context) {
    // input selections
    context.b(graph, this.subgraphNodes, this.subgraphEdges);
    // input mappings
    // node weights
    context.nodeWeightMapper = d.b(Double.class, this.nodeWeights, context.d);
    // edge weights
    context.edgeWeightMapper = d.b(Double.class, this.edgeWeights, context.c);
    // node types
    context.nodeTypeMapper = d.b(Object.class, this.nodeTypes, context.d);
    // top level nodes
    context.topLevelNodeMapper = d.c(this.topLevelNodes, context.d);
    // edge directedness
    context.edgeDirectednessMapper = d.b(Double.class, this.edgeDirectedness, context.c);
    // Weights are checked only when a mapping object exists, and only over the edges held in the
    // context. A negative value aborts with an IllegalStateException before the graph is adapted.
    if (this.edgeWeights != null) {
      for (Iterator i = context.c.iterator(); i.hasNext();) {
        IEdge edge = (IEdge)i.next();
        double w = context.edgeWeightMapper.getValue(edge);
        if (w < 0d) {
          throw new IllegalStateException("Edge weights must be non-negative.");
        }
      }
    }
    // The same check applies to the node weights, again limited to the nodes held in the context.
    if (this.nodeWeights != null) {
      for (Iterator i = context.d.iterator(); i.hasNext();) {
        INode node = (INode)i.next();
        double w = context.nodeWeightMapper.getValue(node);
        if (w < 0d) {
          throw new IllegalStateException("Node weights must be non-negative.");
        }
      }
    }
  }

  private Result buildResult(IGraph graph, RunContext context){
    try {
      Iterable nsel = context.e ? context.d : null;
      YGraphAdapter adapter = new YGraphAdapter(graph, nsel, context.b ? context.c : null);
      Graph yGraph = adapter.getYGraph();
      registerGroupingProviders(graph, adapter);

      com.syvoto.yfiles.algorithms.NodeAggregation algorithm = new com.syvoto.yfiles.algorithms.NodeAggregation();
      // set parameters
      long maxDuration = getMaximumDuration().equals(Duration.ZERO) ? Long.MAX_VALUE : getMaximumDuration().toMillis();
      algorithm.setMaximumDuration(maxDuration);
      algorithm.setMaximumClusterSize(getMaximumClusterSize());
      algorithm.setMinimumClusterSize(getMinimumClusterSize());
      algorithm.setMultiThreadingAllowed(isMultiThreadingAllowed());
      algorithm.setNodesOnlyOnLeaves(isNodesOnlyOnLeaves());
      // Each public policy maps one-to-one onto the algorithm's policy of the same name. The
      // default branches are reached only by a constant added to the public enum without a
      // matching case here.
      switch (getAggregation()) {
        case GEOMETRIC:
          algorithm.setAggregationPolicy(com.syvoto.yfiles.algorithms.AggregationPolicy.GEOMETRIC);
          break;
        case STRUCTURAL:
          algorithm.setAggregationPolicy(com.syvoto.yfiles.algorithms.AggregationPolicy.STRUCTURAL);
          break;
        default:
          break;
      }
      switch (getNodeTypeHandling()) {
        case IGNORE:
          algorithm.setNodeTypeHandlingPolicy(com.syvoto.yfiles.algorithms.NodeTypeHandlingPolicy.IGNORE);
          break;
        case SEPARATE_AT_LEAVES:
          algorithm.setNodeTypeHandlingPolicy(com.syvoto.yfiles.algorithms.NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES);
          break;
        case SEPARATE_AT_ROOT:
          algorithm.setNodeTypeHandlingPolicy(com.syvoto.yfiles.algorithms.NodeTypeHandlingPolicy.SEPARATE_AT_ROOT);
          break;
        default:
          break;
      }

      // input
      // node weights
      if (context.nodeWeightMapper != null && nodeWeights.isAnythingSet()) {
        yGraph.addDataProvider(com.syvoto.yfiles.algorithms.NodeAggregation.NODE_WEIGHT_DPKEY, adapter.createDataProvider(INode.class, context.nodeWeightMapper));
      }
      // edge weights
      if (context.edgeWeightMapper != null && edgeWeights.isAnythingSet()) {
        yGraph.addDataProvider(com.syvoto.yfiles.algorithms.NodeAggregation.EDGE_WEIGHT_DPKEY, adapter.createDataProvider(IEdge.class, context.edgeWeightMapper));
      }
      // edge directedness
      if (context.edgeDirectednessMapper != null && edgeDirectedness.isAnythingSet()) {
        yGraph.addDataProvider(com.syvoto.yfiles.algorithms.NodeAggregation.EDGE_DIRECTEDNESS_DPKEY, adapter.createDataProvider(IEdge.class, context.edgeDirectednessMapper));
      }
      // node type
      if (context.nodeTypeMapper != null && nodeTypes.isAnythingSet()) {
        yGraph.addDataProvider(com.syvoto.yfiles.algorithms.NodeAggregation.NODE_TYPE_DPKEY, adapter.createDataProvider(INode.class, context.nodeTypeMapper));
      }
      // top level nodes
      if (context.topLevelNodeMapper != null && topLevelNodes.anythingSet()) {
        yGraph.addDataProvider(com.syvoto.yfiles.algorithms.NodeAggregation.TOP_LEVEL_NODES_DPKEY, adapter.createDataProvider(INode.class, context.topLevelNodeMapper));
      }

      // node centers
      INodeMap nodeCenters = yGraph.createNodeMap();
      for (Iterator i = context.d.iterator(); i.hasNext(); ) {
        INode node = (INode) i.next();
        // Centers are stored only for nodes that are still in the graph. Each is keyed by its copy
        // in the adapted graph, and the point is the center of the node layout.
        if (graph.contains(node)) {
          nodeCenters.set(adapter.getCopiedNode(node), GeomExtensions.toYPoint(RectangleExtensions.getCenter(node.getLayout())));
        }
      }
      yGraph.addDataProvider(com.syvoto.yfiles.algorithms.NodeAggregation.NODE_CENTER_DPKEY, nodeCenters);
      // run algorithm
      INodeMap aggregateInfos = yGraph.createNodeMap();
      algorithm.aggregate(yGraph, aggregateInfos);

      // build result objects
      HashMap aggregates = new HashMap();
      Mapper<INode,Aggregate> aggregateMapper = new Mapper<INode,Aggregate>(Aggregate.class);
      // This iterates over the adapted graph's nodes, not the input graph's. Each copy is
      // translated back to its original node before it is mapped. The aggregate also records that
      // node, so getNodes can yield it.
      for (Iterator i = yGraph.getNodes().iterator(); i.hasNext();) {
        Node n = (Node)i.next();
        INode inode = adapter.getOriginalNode(n);
        AggregationInfo ai = (AggregationInfo)aggregateInfos.get(n);
        Aggregate aggregate = getOrCreateAggregate(aggregates, ai);
        if (aggregate != null) {
          aggregateMapper.setValue(inode, aggregate);
          aggregate.setNode(inode);
        }
      }

      // Exactly one aggregate may lack a parent. Finding two, or none, fails the run rather than
      // returning an ambiguous tree.
      Aggregate root = null;
      for (Iterator i = aggregates.values().iterator(); i.hasNext(); ) {
        Aggregate aggregate = (Aggregate)i.next();
        Aggregate parent = aggregate.getParent();
        if (parent == null) {
          if (root != null) {
            throw new IllegalStateException("Multiple Roots");
          }
          root = aggregate;
        }
      }
      if (root == null) {
        throw new IllegalStateException("No Root");
      }

      return new Result(new ResultItemMapping<INode,Aggregate>(Aggregate.class, aggregateMapper), root);
    } catch (RuntimeException exc) {
      throw new IllegalStateException(exc.getMessage(), exc);
    }
  }
  
  private static final class RunContext extends e {
    // input mappings
    public IMapper<INode,Double> nodeWeightMapper;
    public IMapper<IEdge,Double> edgeWeightMapper;
    public IMapper<INode,Object> nodeTypeMapper;
    public IMapper<INode,Boolean> topLevelNodeMapper;
    public IMapper<IEdge,Double> edgeDirectednessMapper;
  }

  /**
   * Registers data providers on the adapted graph that supply the group node and parent node data of the source graph.
   * @param graph the source graph
   */
  static final void registerGroupingProviders(IGraph graph, YGraphAdapter adapter) {
    // Grouping providers are registered only when grouping is enabled on the source graph. Without
    // them, the algorithm treats the graph as flat.
    if (GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled()) {
      Graph yGraph = adapter.getYGraph();
      yGraph.addDataProvider(GroupingKeys.GROUP_DPKEY, new GroupNodeProvider(graph, adapter));
      yGraph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, new ParentNodeProvider(graph, adapter));
      yGraph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new OriginalNodeProvider(adapter));
    }
  }
  
  private static final class GroupNodeProvider extends DataProviderAdapter {
    private final IGraph graph;
    private final YGraphAdapter adapter;
    
    public GroupNodeProvider(IGraph graph, YGraphAdapter adapter) {
      this.graph = graph;
      this.adapter = adapter;
    }
    
    @Override
    public Object get(Object dataHolder) {
      // The boolean is boxed, so both access paths report the same answer.
      return getBool(dataHolder);
    }

    @Override
    public boolean getBool(Object dataHolder) {
      // Anything that is not a Node is reported as not being a group node.
      Node node = dataHolder instanceof Node ? (Node) dataHolder : null;
      if (node != null) {
        return graph.isGroupNode(adapter.getOriginalNode(node));
      } else {
        return false;
      }
    }
  }
  
  private static class ParentNodeProvider extends DataProviderAdapter {
    private final IGraph graph;
    private final YGraphAdapter adapter;
    
    public ParentNodeProvider(IGraph graph, YGraphAdapter adapter) {
      this.graph = graph;
      this.adapter = adapter;
    }
    
    @Override
    public Object get(Object dataHolder) {
      // Non-node holders have no parent and yield null.
      Node node = dataHolder instanceof Node ? (Node) dataHolder : null;
      if (node != null) {
        return graph.getParent(adapter.getOriginalNode(node));
      } else {
        return null;
      }
    }
  }
  
  private static class OriginalNodeProvider extends DataProviderAdapter {
    private final YGraphAdapter adapter;
    
    public OriginalNodeProvider(YGraphAdapter adapter) {
      this.adapter = adapter;
    }
    
    @Override
    public Object get(Object dataHolder) {
      // Non-node holders are returned unchanged, so an id lookup on anything else yields the
      // holder itself.
      Node node = dataHolder instanceof Node ? (Node) dataHolder : null;
      if (node != null) {
        return adapter.getOriginalNode(node);
      } else {
        return dataHolder;
      }
    }
  }
  
  private static Aggregate getOrCreateAggregate(HashMap<AggregationInfo,Aggregate> aggregates, AggregationInfo ai) {
    // A node with no aggregation info gets no aggregate. buildResult then leaves that node
    // unmapped.
    if (ai == null) {
      return null;
    }

    ObjectReference<Aggregate> aggregateValue = new ObjectReference<Aggregate>();
    if (!MapExtensions.tryGetValue(aggregates, ai, aggregateValue)) {
      // Each AggregationInfo gets exactly one Aggregate, because the map is checked first. The
      // parent is resolved recursively before the child is stored, so a whole ancestor chain is
      // built on first contact. The recursion is as deep as the aggregation hierarchy.
      aggregateValue.value = new Aggregate();
      // A null parent info ends the recursion, and the new aggregate then has no parent. Only such
      // aggregates can become the root in buildResult.
      Aggregate parent = getOrCreateAggregate(aggregates, ai.getParentAggregation());
      aggregateValue.value.setParent(parent);
      if (parent != null) {
        parent.addChild(aggregateValue.value);
      }
      aggregateValue.value.setDescendantCount(ai.getDescendantCount());
      aggregateValue.value.setDescendantWeightSum(ai.getDescendantWeightSum());
      aggregateValue.value.setMaximumDescendantWeight(ai.getMaximumDescendantWeight());
      aggregates.put(ai, aggregateValue.value);
    }

    return aggregateValue.value;
  }

}
