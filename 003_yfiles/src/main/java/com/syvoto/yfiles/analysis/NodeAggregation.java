/*
 * Configures and runs a hierarchical aggregation of graph nodes, then turns the result into a tree
 * of Aggregate objects that map back to the input nodes. Callers choose the nodes and edges that
 * take part, optional weights, types, directedness and top-level nodes, plus scalar options, and
 * then call run or runAsync. Each run builds a RunContext that resolves these mappings into
 * mappers and rejects negative weights. runAggregation then copies the graph into a YGraphAdapter,
 * registers data providers and calls the algorithms-layer NodeAggregation. It links the per-node
 * AggregationInfo results into Aggregates under a single parentless root.
 */
package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.AggregationInfo;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.GraphObject;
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
import com.syvoto.yfiles.utils.PromiseLike;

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
 * Holds configuration only. Every run or runAsync call builds its own RunContext, adapter and
 * result maps, so one instance can be run repeatedly and no run leaves state on the instance.
 */
public class NodeAggregation {
    /**
     * These collections and mappings stay null until their getter or a setter touches them.
     * prepareContext reads the raw fields, not the getters, when it builds the run context.
     */
    private ItemCollection<INode> subgraphNodes;
    private ItemCollection<IEdge> subgraphEdges;
    private ItemCollection<INode> topLevelNodes;
    private ItemMapping<INode, Object> nodeTypes;
    private ItemMapping<INode, Double> nodeWeights;
    private ItemMapping<IEdge, Double> edgeWeights;
    private ItemMapping<IEdge, Double> edgeDirectedness;
    /**
     * Field initializers and constructor calls give the same defaults for every option except
     * nodesOnlyOnLeaves.
     */
    private AggregationPolicy aggregationPolicy = AggregationPolicy.STRUCTURAL;
    /**
     * Zero stands for no limit; runAggregation turns it into Long.MAX_VALUE milliseconds before
     * handing it to the algorithm.
     */
    private Duration maximumDuration = Duration.ZERO;
    private int maximumClusterSize = 10;
    private int minimumClusterSize = 5;
    private boolean multiThreadingAllowed;
    /**
     * The field starts false, but the constructor sets it to true, which matches the true default
     * declared on its accessors.
     */
    private boolean nodesOnlyOnLeaves;
    private NodeTypeHandlingPolicy nodeTypeHandling = NodeTypeHandlingPolicy.IGNORE;

    /**
     * Creates the collection on first access and keeps it. Every setter overload below therefore
     * configures this one instance, and a caller may also change the returned object directly.
     */
    @Nonnull
    public final ItemCollection<INode> getSubgraphNodes() {
        if (subgraphNodes != null) {
            return subgraphNodes;
        }
        subgraphNodes = new ItemCollection<INode>();
        return subgraphNodes;
    }

    /**
     * Replaces the whole collection and drops anything configured on the previous one. If null is
     * passed, the field is left empty, and the next getSubgraphNodes call creates a fresh,
     * unconfigured collection.
     */
    public final void setSubgraphNodes(@Nonnull ItemCollection<INode> value) {
        subgraphNodes = value;
    }

    /**
     * Sets an {@link IMapper} that configures which {@link INode}s belong to the subgraph.
     */
    public final void setSubgraphNodes(@Nullable IMapper<INode, Boolean> mapper) {
        // Goes through the getter so the collection exists before it is configured. What a mapper,
        // predicate, source or single item means is decided by ItemCollection.
        getSubgraphNodes().setMapper(mapper);
    }

    /**
     * Sets a {@link Predicate} that configures which {@link INode}s belong to the subgraph.
     */
    public final void setSubgraphNodes(@Nullable Predicate<INode> predicate) {
        getSubgraphNodes().setPredicate(predicate);
    }

    /**
     * Sets an {@link Iterable} with the {@link INode}s that belong to the subgraph.
     */
    public final void setSubgraphNodes(@Nullable Iterable<INode> value) {
        getSubgraphNodes().setSource(value);
    }

    /**
     * Sets a single {@link INode} that belongs to the subgraph.
     */
    public final void setSubgraphNodes(@Nullable INode value) {
        getSubgraphNodes().setItem(value);
    }

    /**
     * Lazily created in the same way as the subgraph nodes, so the edge overloads below share one
     * instance.
     */
    @Nonnull
    public final ItemCollection<IEdge> getSubgraphEdges() {
        if (subgraphEdges != null) {
            return subgraphEdges;
        }
        subgraphEdges = new ItemCollection<IEdge>();
        return subgraphEdges;
    }

    /**
     * Swapping in a new collection discards earlier mapper, predicate or source settings made
     * through the other overloads.
     */
    public final void setSubgraphEdges(@Nonnull ItemCollection<IEdge> value) {
        subgraphEdges = value;
    }

    /**
     * Sets an {@link IMapper} that configures which {@link IEdge}s belong to the subgraph.
     */
    public final void setSubgraphEdges(@Nullable IMapper<IEdge, Boolean> mapper) {
        getSubgraphEdges().setMapper(mapper);
    }

    /**
     * Sets a {@link Predicate} that configures which {@link IEdge}s belong to the subgraph.
     */
    public final void setSubgraphEdges(@Nullable Predicate<IEdge> predicate) {
        getSubgraphEdges().setPredicate(predicate);
    }

    /**
     * Sets an {@link Iterable} with the {@link IEdge}s that belong to the subgraph.
     */
    public final void setSubgraphEdges(@Nullable Iterable<IEdge> value) {
        getSubgraphEdges().setSource(value);
    }

    /**
     * Sets a single {@link IEdge} that belongs to the subgraph.
     */
    public final void setSubgraphEdges(@Nullable IEdge value) {
        getSubgraphEdges().setItem(value);
    }

    /**
     * The top-level nodes passed to the aggregation algorithm.
     */
    @Nonnull
    public final ItemCollection<INode> getTopLevelNodes() {
        // Created on first access. While only the getter has been called, the collection is
        // present but reports nothing set, so runAggregation registers no top-level provider.
        if (topLevelNodes != null) {
            return topLevelNodes;
        }
        topLevelNodes = new ItemCollection<INode>();
        return topLevelNodes;
    }

    /**
     * Replacing the instance also replaces whatever membership rule the overloads below had
     * configured.
     */
    public final void setTopLevelNodes(@Nonnull ItemCollection<INode> value) {
        topLevelNodes = value;
    }

    /**
     * Sets an {@link IMapper} that designates the collection of top-level nodes given to the cluster tree
     * computation.
     */
    public final void setTopLevelNodes(@Nullable IMapper<INode, Boolean> mapper) {
        getTopLevelNodes().setMapper(mapper);
    }

    /**
     * Sets a {@link Predicate} that designates the collection of top-level nodes given to the cluster tree
     * computation.
     */
    public final void setTopLevelNodes(@Nullable Predicate<INode> predicate) {
        getTopLevelNodes().setPredicate(predicate);
    }

    /**
     * Sets an {@link Iterable} with {@link INode}s that designates the collection of top-level nodes given to
     * the cluster tree computation.
     */
    public final void setTopLevelNodes(@Nullable Iterable<INode> value) {
        getTopLevelNodes().setSource(value);
    }

    /**
     * Sets a single {@link INode} that designates the collection of top-level nodes given to the cluster tree
     * computation.
     */
    public final void setTopLevelNodes(@Nullable INode value) {
        getTopLevelNodes().setItem(value);
    }

    /**
     * An optional parameter that defines the type of the nodes.
     */
    @Nonnull
    public final ItemMapping<INode, Object> getNodeTypes() {
        if (nodeTypes != null) {
            return nodeTypes;
        }
        // Object.class is the value type, so any object, such as a string or an enum, can serve as
        // a node type.
        nodeTypes = new ItemMapping<INode, Object>(Object.class);
        return nodeTypes;
    }

    public final void setNodeTypes(@Nonnull ItemMapping<INode, Object> value) {
        nodeTypes = value;
    }

    /**
     * Sets a {@link Function} to supply the node types.
     */
    @SuppressWarnings("unchecked")
    public final void setNodeTypes(@Nullable Function<INode, ? extends Object> func) {
        // The unchecked cast only changes the compile-time generic type. It is erased, so nothing
        // is checked or converted at runtime.
        getNodeTypes().setFunction((Function<INode, Object>) func);
    }

    /**
     * Sets an {@link IMapper} with entries for the node types.
     */
    @SuppressWarnings("unchecked")
    public final void setNodeTypes(@Nonnull IMapper<INode, ? extends Object> mapper) {
        getNodeTypes().setMapper((IMapper<INode, Object>) mapper);
    }

    /**
     * Sets a constant node type for all nodes.
     */
    public final void setNodeTypes(@Nullable Object value) {
        // A single value for every node. Passing null goes to setConstant as it is.
        getNodeTypes().setConstant(value);
    }

    /**
     * Sets a {@link Map} with the node types.
     */
    @SuppressWarnings("unchecked")
    public final void setNodeTypes(@Nullable Map<INode, ? extends Object> map) {
        getNodeTypes().setMap((Map<INode, Object>) map);
    }

    /**
     * An optional parameter that defines the weight of the nodes.
     */
    @Nonnull
    public final ItemMapping<INode, Double> getNodeWeights() {
        if (nodeWeights != null) {
            return nodeWeights;
        }
        // Double.class is the value type. Values later pass the non-negative check in
        // prepareContext before the algorithm sees them.
        nodeWeights = new ItemMapping<INode, Double>(Double.class);
        return nodeWeights;
    }

    public final void setNodeWeights(@Nonnull ItemMapping<INode, Double> value) {
        nodeWeights = value;
    }

    /**
     * Sets a {@link Function} to supply the node weights.
     */
    public final void setNodeWeights(@Nullable Function<INode, Double> func) {
        getNodeWeights().setFunction(func);
    }

    /**
     * Sets an {@link IMapper} with entries for the node weights.
     */
    public final void setNodeWeights(@Nonnull IMapper<INode, Double> mapper) {
        getNodeWeights().setMapper(mapper);
    }

    /**
     * Sets a constant node weight for all nodes.
     */
    public final void setNodeWeights(double value) {
        // The primitive argument is boxed to Double and stored as the constant weight of every
        // node.
        getNodeWeights().setConstant(value);
    }

    /**
     * Sets a {@link Map} with the node weights.
     */
    public final void setNodeWeights(@Nullable Map<INode, Double> map) {
        getNodeWeights().setMap(map);
    }

    /**
     * An optional parameter that defines the weights of the edges.
     */
    @Nonnull
    public final ItemMapping<IEdge, Double> getEdgeWeights() {
        if (edgeWeights != null) {
            return edgeWeights;
        }
        // The edge weights obey the same non-negative rule as the node weights, but prepareContext
        // checks them through a sign value.
        edgeWeights = new ItemMapping<IEdge, Double>(Double.class);
        return edgeWeights;
    }

    public final void setEdgeWeights(@Nonnull ItemMapping<IEdge, Double> value) {
        edgeWeights = value;
    }

    /**
     * Sets a {@link Function} to supply the edge weights.
     */
    public final void setEdgeWeights(@Nullable Function<IEdge, Double> func) {
        getEdgeWeights().setFunction(func);
    }

    /**
     * Sets an {@link IMapper} with entries for the edge weights.
     */
    public final void setEdgeWeights(@Nonnull IMapper<IEdge, Double> mapper) {
        getEdgeWeights().setMapper(mapper);
    }

    /**
     * Sets a constant edge weight for all edges.
     */
    public final void setEdgeWeights(double value) {
        // A constant edge weight of zero passes validation; only values below zero are rejected.
        getEdgeWeights().setConstant(value);
    }

    /**
     * Sets a {@link Map} with the edge weights.
     */
    public final void setEdgeWeights(@Nullable Map<IEdge, Double> map) {
        getEdgeWeights().setMap(map);
    }

    /**
     * An optional parameter that defines the directedness of the edges.
     */
    @Nonnull
    public final ItemMapping<IEdge, Double> getEdgeDirectedness() {
        if (edgeDirectedness != null) {
            return edgeDirectedness;
        }
        // Registered with the algorithm only when something has been set on this mapping;
        // otherwise the directedness key stays absent from the copied graph.
        edgeDirectedness = new ItemMapping<IEdge, Double>(Double.class);
        return edgeDirectedness;
    }

    public final void setEdgeDirectedness(@Nonnull ItemMapping<IEdge, Double> value) {
        edgeDirectedness = value;
    }

    /**
     * Sets a {@link Function} to supply the edge directedness.
     */
    public final void setEdgeDirectedness(@Nullable Function<IEdge, Double> func) {
        getEdgeDirectedness().setFunction(func);
    }

    /**
     * Sets an {@link IMapper} with entries for the edge directedness.
     */
    public final void setEdgeDirectedness(@Nonnull IMapper<IEdge, Double> mapper) {
        getEdgeDirectedness().setMapper(mapper);
    }

    /**
     * Sets a constant edge directedness for all edges.
     */
    public final void setEdgeDirectedness(double value) {
        // The primitive is boxed to Double; the value range is not checked anywhere in this class.
        getEdgeDirectedness().setConstant(value);
    }

    /**
     * Sets a {@link Map} with the edge directedness.
     */
    public final void setEdgeDirectedness(@Nullable Map<IEdge, Double> map) {
        getEdgeDirectedness().setMap(map);
    }

    /**
     * Specifies the aggregation policy.
     */
    @DefaultValue(stringValue = "Structural", classValue = AggregationPolicy.class)
    @Nonnull
    public final AggregationPolicy getAggregation() {
        return aggregationPolicy;
    }

    @DefaultValue(stringValue = "Structural", classValue = AggregationPolicy.class)
    public final void setAggregation(@Nonnull AggregationPolicy value) {
        // Read later inside runAggregation, not when the context is prepared.
        aggregationPolicy = value;
    }

    /**
     * Specifies whether the implementation may use multiple threads.
     */
    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final boolean isMultiThreadingAllowed() {
        return multiThreadingAllowed;
    }

    @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final void setMultiThreadingAllowed(boolean value) {
        // Forwarded to the algorithm unchanged on each run.
        multiThreadingAllowed = value;
    }

    /**
     * Specifies how node types are handled.
     */
    @DefaultValue(stringValue = "Ignore", classValue = NodeTypeHandlingPolicy.class)
    @Nonnull
    public final NodeTypeHandlingPolicy getNodeTypeHandling() {
        return nodeTypeHandling;
    }

    @DefaultValue(stringValue = "Ignore", classValue = NodeTypeHandlingPolicy.class)
    public final void setNodeTypeHandling(@Nonnull NodeTypeHandlingPolicy value) {
        // The value is only translated to the algorithms-layer enum when runAggregation runs.
        nodeTypeHandling = value;
    }

    /**
     * Specifies the minimum cluster size; must be at least 1.
     */
    @DefaultValue(intValue = 5, valueType = DefaultValue.ValueType.INT_TYPE)
    public final int getMinimumClusterSize() {
        return minimumClusterSize;
    }

    @DefaultValue(intValue = 5, valueType = DefaultValue.ValueType.INT_TYPE)
    public final void setMinimumClusterSize(int value) {
        // Only this lower bound is checked, without reference to the current maximum. For example,
        // 0 is rejected, while 12 is stored even when the maximum is 10.
        if (value < 1) {
            throw ExceptionHelper.createIllegalArgumentException(
                    "Minimum cluster size must be greater or equal to 1.",
                    "value");
        }
        minimumClusterSize = value;
    }

    /**
     * Specifies the maximum cluster size; must be at least 2.
     */
    @DefaultValue(intValue = 10, valueType = DefaultValue.ValueType.INT_TYPE)
    public final int getMaximumClusterSize() {
        return maximumClusterSize;
    }

    @DefaultValue(intValue = 10, valueType = DefaultValue.ValueType.INT_TYPE)
    public final void setMaximumClusterSize(int value) {
        // For example, 1 is rejected and 2 is the smallest accepted value. The minimum size is not
        // consulted here.
        if (value < 2) {
            throw ExceptionHelper.createIllegalArgumentException(
                    "Maximum cluster size must be greater or equal to 2.",
                    "value");
        }
        maximumClusterSize = value;
    }

    /**
     * Limits the total runtime of the algorithm. A duration of zero means no limit.
     */
    @DefaultValue(stringValue = "Zero", classValue = Duration.class)
    @Nonnull
    public final Duration getMaximumDuration() {
        return maximumDuration;
    }

    @DefaultValue(stringValue = "Zero", classValue = Duration.class)
    public final void setMaximumDuration(@Nonnull Duration value) {
        // Zero passes and means unlimited. Any negative duration, such as Duration.ofSeconds(-1),
        // is rejected before it is stored.
        if (DurationExtensions.lessThan(value, Duration.ZERO)) {
            throw ExceptionHelper.createIllegalArgumentException(
                    "Duration must not be negative.",
                    "value");
        }
        maximumDuration = value;
    }

    /**
     * Specifies whether nodes only occur on the leaves of the aggregate tree.
     */
    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final boolean isNodesOnlyOnLeaves() {
        return nodesOnlyOnLeaves;
    }

    @DefaultValue(booleanValue = true, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
    public final void setNodesOnlyOnLeaves(boolean value) {
        nodesOnlyOnLeaves = value;
    }

    /**
     * Routed through the setters so the range checks also guard the defaults. Multi-threading stays
     * disabled, matching the field's initial value.
     */
    public NodeAggregation() {
        setAggregation(AggregationPolicy.STRUCTURAL);
        setMultiThreadingAllowed(false);
        setNodeTypeHandling(NodeTypeHandlingPolicy.IGNORE);
        setMinimumClusterSize(5);
        setMaximumClusterSize(10);
        setMaximumDuration(Duration.ZERO);
        setNodesOnlyOnLeaves(true);
    }

    /**
     * Runs this algorithm with the given {@link IGraph} previously configured.
     */
    @Nonnull
    public final NodeAggregation.Result run(@Nonnull final IGraph graph) {
        // A fresh context for each call. prepareContext runs first, so a negative weight stops the
        // run before any graph copy is made.
        final NodeAggregation.RunContext context = new NodeAggregation.RunContext();
        prepareContext(graph, context);
        return runAggregation(graph, context);
    }

    /**
     * Runs this algorithm asynchronously.
     */
    @Nonnull
    public final CompletionStage<NodeAggregation.Result> runAsync(@Nonnull final IGraph graph) {
        final NodeAggregation.RunContext context = new NodeAggregation.RunContext();
        // prepareContext runs on the calling thread, so a negative weight throws directly from
        // runAsync rather than through the returned stage.
        prepareContext(graph, context);
        // Only runAggregation is deferred into the supplier given to PromiseLike.create. The
        // mappers were captured in the context above, but sizes, duration, policies and flags are
        // read from this instance only when the supplier executes.
        return PromiseLike.create(new Supplier<NodeAggregation.Result>() {
            @Override
            public NodeAggregation.Result get() {
                return runAggregation(graph, context);
            }
        });
    }

    private void prepareContext(IGraph graph, NodeAggregation.RunContext context) {
        // From here on, the code reads context.nodes, context.edges and the two filtered flags,
        // which are inherited from SubgraphAwareData.
        context.initialize(graph, this.subgraphNodes, this.subgraphEdges);
        // Each mapping is resolved against the context's own node or edge set. The resulting
        // mappers are what the data providers in runAggregation read.
        context.nodeWeightMapper = ItemMapFactory.<INode, Double>createMapper(Double.class, this.nodeWeights, context.nodes);
        context.edgeWeightMapper = ItemMapFactory.<IEdge, Double>createMapper(Double.class, this.edgeWeights, context.edges);
        context.nodeTypeMapper = ItemMapFactory.<INode, Object>createMapper(Object.class, this.nodeTypes, context.nodes);
        GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
        // The membership mapper yields a Boolean per node for the top-level collection and is
        // registered only if that collection has anything set.
        context.topLevelMapper = ItemMapFactory.createMembershipMapper(this.topLevelNodes, context.nodes);
        // the loops below only check and continue while this value is non-null
        GraphObject[] guard = graphObjects;
        context.edgeDirectednessMapper = ItemMapFactory
                .<IEdge, Double>createMapper(Double.class, this.edgeDirectedness, context.edges);
        // Edge weights are checked only when an edge weight mapping exists. sign is -1, 0 or 1,
        // and only -1 throws. For example, -0.5 gives -1 and fails, while 0.0 gives 0 and passes.
        // NaN fails both comparisons, gets 1 and passes.
        if (this.edgeWeights != null) {
            for (IEdge e : context.edges) {
                double weight = context.edgeWeightMapper.getValue(e).doubleValue();
                int sign = weight < 0.0 ? -1 : weight == 0.0 ? 0 : 1;
                if (guard != null) {
                    if (!((sign >= 0))) {
                        throw new IllegalStateException("Edge weights must be non-negative.");
                    }
                }
                if (guard == null) {
                    break;
                }
            }
        }
        // Node weights follow the same rule without the sign step: 0.0 passes, -1.0 throws
        // IllegalStateException, and NaN passes because NaN < 0.0 is false.
        if (this.nodeWeights != null) {
            for (INode n : context.nodes) {
                double weight = context.nodeWeightMapper.getValue(n).doubleValue();
                if (guard != null) {
                    if (weight < 0.0) {
                        throw new IllegalStateException("Node weights must be non-negative.");
                    }
                }
                if (guard == null) {
                    break;
                }
            }
        }
    }

    private NodeAggregation.Result runAggregation(
            IGraph graph,
            NodeAggregation.RunContext context) {
        GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
        try {
            Iterable<INode> invisibleNodesForAdapter = null;
            try {
                // When the context reports filtering, its node set is handed to the adapter;
                // otherwise null is passed. The edges below follow the same rule with
                // edgesFiltered.
                if (context.nodesFiltered) {
                    invisibleNodesForAdapter = context.nodes;
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            Iterable<IEdge> invisibleEdgesForAdapter = null;
            if (context.edgesFiltered) {
                invisibleEdgesForAdapter = context.edges;
            }
            // The adapter's Y graph is the copy the algorithm runs on. For the rest of the method,
            // getCopiedNode and getOriginalNode translate between that copy and graph.
            final YGraphAdapter adapter = new YGraphAdapter(graph, invisibleNodesForAdapter, invisibleEdgesForAdapter);
            final com.syvoto.yfiles.algorithms.Graph yGraph = adapter.getYGraph();
            // Grouping providers are added to the copy before aggregate is called, together with
            // the weight, type and center providers below.
            registerGroupingProviders(graph, adapter);
            com.syvoto.yfiles.algorithms.NodeAggregation algorithm = new com.syvoto.yfiles.algorithms.NodeAggregation();
            long maxDuration;
            try {
                // For example, zero becomes Long.MAX_VALUE and Duration.ofSeconds(2) becomes 2000.
                // toMillis drops any fraction of a millisecond.
                if (Duration.ZERO.equals(this.getMaximumDuration())) {
                    maxDuration = Long.MAX_VALUE;
                } else {
                    maxDuration = this.getMaximumDuration().toMillis();
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            // Apply client-set options to algorithm
            algorithm.setMaximumDuration(maxDuration);
            // These values come from this instance at run time, not from the context, so they
            // reflect the settings current when runAggregation executes.
            algorithm.setMaximumClusterSize(this.getMaximumClusterSize());
            algorithm.setMinimumClusterSize(this.getMinimumClusterSize());
            algorithm.setMultiThreadingAllowed(this.isMultiThreadingAllowed());
            algorithm.setNodesOnlyOnLeaves(this.isNodesOnlyOnLeaves());
            try {
                // Translates this class's enum into the algorithms-layer enum with the same
                // constant names. A value with no case here leaves the algorithm's own policy
                // untouched.
                switch (this.getAggregation()) {
                    case GEOMETRIC:
                        algorithm.setAggregationPolicy(com.syvoto.yfiles.algorithms.AggregationPolicy.GEOMETRIC);
                        break;
                    case STRUCTURAL:
                        algorithm.setAggregationPolicy(com.syvoto.yfiles.algorithms.AggregationPolicy.STRUCTURAL);
                        break;
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            try {
                // Each constant of NodeTypeHandlingPolicy has its own case, mapped by name.
                switch (this.getNodeTypeHandling()) {
                    case SEPARATE_AT_LEAVES:
                        algorithm.setNodeTypeHandlingPolicy(
                                com.syvoto.yfiles.algorithms.NodeTypeHandlingPolicy.SEPARATE_AT_LEAVES);
                        break;
                    case SEPARATE_AT_ROOT:
                        algorithm.setNodeTypeHandlingPolicy(
                                com.syvoto.yfiles.algorithms.NodeTypeHandlingPolicy.SEPARATE_AT_ROOT);
                        break;
                    case IGNORE:
                        algorithm.setNodeTypeHandlingPolicy(
                                com.syvoto.yfiles.algorithms.NodeTypeHandlingPolicy.IGNORE);
                        break;
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            try {
                // A provider is registered only when the context produced a mapper and the user
                // configured the mapping. Otherwise the key is never added to the copied graph.
                if (context.nodeWeightMapper != null) {
                    try {
                        if (this.nodeWeights.isAnythingSet()) {
                            yGraph.addDataProvider(
                                    com.syvoto.yfiles.algorithms.NodeAggregation.NODE_WEIGHT_DPKEY,
                                    adapter.<INode>createDataProvider(
                                            INode.class,
                                            context.nodeWeightMapper));
                        }
                    } catch (RuntimeException ex) {
                        throw passThrough(ex);
                    }
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            try {
                if (context.edgeWeightMapper != null) {
                    try {
                        // Edge weights are exposed per copied edge through the adapter, which
                        // reads the context's edge weight mapper.
                        if (this.edgeWeights.isAnythingSet()) {
                            yGraph.addDataProvider(
                                    com.syvoto.yfiles.algorithms.NodeAggregation.EDGE_WEIGHT_DPKEY,
                                    adapter.<IEdge>createDataProvider(
                                            IEdge.class,
                                            context.edgeWeightMapper));
                        }
                    } catch (RuntimeException ex) {
                        throw passThrough(ex);
                    }
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            try {
                if (context.edgeDirectednessMapper != null) {
                    try {
                        // Directedness values are passed through as the mapper yields them,
                        // without range checks.
                        if (this.edgeDirectedness.isAnythingSet()) {
                            yGraph.addDataProvider(
                                    com.syvoto.yfiles.algorithms.NodeAggregation.EDGE_DIRECTEDNESS_DPKEY,
                                    adapter.<IEdge>createDataProvider(
                                            IEdge.class,
                                            context.edgeDirectednessMapper));
                        }
                    } catch (RuntimeException ex) {
                        throw passThrough(ex);
                    }
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            try {
                if (context.nodeTypeMapper != null) {
                    try {
                        // Node types go to the algorithm as plain objects. How they are compared
                        // is up to the algorithm.
                        if (this.nodeTypes.isAnythingSet()) {
                            yGraph.addDataProvider(
                                    com.syvoto.yfiles.algorithms.NodeAggregation.NODE_TYPE_DPKEY,
                                    adapter.<INode>createDataProvider(
                                            INode.class,
                                            context.nodeTypeMapper));
                        }
                    } catch (RuntimeException ex) {
                        throw passThrough(ex);
                    }
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            try {
                if (context.topLevelMapper != null) {
                    try {
                        // ItemCollection reports its configuration through anythingSet, whereas
                        // ItemMapping uses isAnythingSet.
                        if (this.topLevelNodes.anythingSet()) {
                            yGraph.addDataProvider(
                                    com.syvoto.yfiles.algorithms.NodeAggregation.TOP_LEVEL_NODES_DPKEY,
                                    adapter.<INode>createDataProvider(
                                            INode.class,
                                            context.topLevelMapper));
                        }
                    } catch (RuntimeException ex) {
                        throw passThrough(ex);
                    }
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            // Centers are stored on every run, whatever the aggregation policy. Each node still in
            // graph gets the center of its layout rectangle as a YPoint, keyed by its copy in the
            // Y graph.
            INodeMap centers = yGraph.createNodeMap();
            for (INode v : context.nodes) {
                if (graphObjects == null) {
                    break;
                }
                try {
                    // Nodes from the context that are no longer contained in graph are skipped and
                    // get no center entry.
                    if (graph.contains(v)) {
                        centers.set(
                                adapter.getCopiedNode(v),
                                GeomExtensions.toYPoint(
                                        RectangleExtensions.getCenter(v.getLayout())));
                    }
                } catch (RuntimeException ex) {
                    throw passThrough(ex);
                }
                if (graphObjects == null) {
                    break;
                }
            }
            yGraph.addDataProvider(
                    com.syvoto.yfiles.algorithms.NodeAggregation.NODE_CENTER_DPKEY,
                    centers);
            // aggregate writes an AggregationInfo per copied node into this map, and the cast
            // below relies on that value type.
            INodeMap clusterInfo = yGraph.createNodeMap();
            algorithm.aggregate(yGraph, clusterInfo);
            Aggregate rootAggregate = null;
            HashMap<AggregationInfo, Aggregate> aggregates = new HashMap<AggregationInfo, Aggregate>();
            final Mapper<INode, Aggregate> aggregateMap = new Mapper<INode, Aggregate>(Aggregate.class);
            // Walks the copied nodes, maps each back to its original, and builds or reuses the
            // Aggregate for its info. getAggregate also creates every ancestor, so aggregates ends
            // up holding all tree levels reached from the nodes.
            for (final Node v : yGraph.getNodes()) {
                INode original = adapter.getOriginalNode(v);
                Aggregate aggregate = NodeAggregation.getAggregate(
                        aggregates,
                        (AggregationInfo)clusterInfo.get(v));
                try {
                    if (aggregate != null) {
                        // aggregateMap is keyed by the original INode. setNode records that node
                        // on the aggregate, so a later node with the same info would overwrite it.
                        aggregateMap.setValue(original, aggregate);
                        aggregate.setNode(original);
                    }
                } catch (RuntimeException ex) {
                    throw passThrough(ex);
                }
                if (graphObjects == null) {
                    break;
                }
            }
            // The root is the only aggregate without a parent. Example: infos A with no parent and
            // B with parent A give root A. A second parentless aggregate throws Multiple Roots,
            // and none throws No Root.
            for (Aggregate aggregate : aggregates.values()) {
                Aggregate parent = aggregate.getParent();
                try {
                    if (parent == null) {
                        if (rootAggregate != null) {
                            throw new IllegalStateException("Multiple Roots");
                        }
                        rootAggregate = aggregate;
                    }
                } catch (RuntimeException ex) {
                    throw passThrough(ex);
                }
                if (graphObjects == null) {
                    break;
                }
            }
            try {
                if (rootAggregate == null) {
                    throw new IllegalStateException("No Root");
                }
            } catch (RuntimeException ex) {
                throw passThrough(ex);
            }
            // The mapper is wrapped in a ResultItemMapping with Aggregate.class as its value type,
            // and paired with the root found above.
            return new NodeAggregation.Result(
                    new ResultItemMapping<INode, NodeAggregation.Aggregate>(
                            NodeAggregation.Aggregate.class,
                            aggregateMap),
                    rootAggregate);
        } catch (RuntimeException ex) {
            // Any runtime failure in this method, including Multiple Roots and No Root, leaves as
            // an IllegalStateException. It carries the original message and has the original
            // exception as its cause.
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /**
     * Only when grouping is enabled on graph are three providers added: the group flag, the parent
     * and the node id. Each answers for a copied node by looking up its original.
     */
    static final void registerGroupingProviders(IGraph graph, YGraphAdapter adapter) {
        if (GroupedGraphExtensions.getGroupingSupport(graph).isGroupingEnabled()) {
            com.syvoto.yfiles.algorithms.Graph yGraph = adapter.getYGraph();
            yGraph.addDataProvider(
                    GroupingKeys.GROUP_DPKEY,
                    new NodeAggregation.GroupNodeProvider(
                            graph,
                            adapter));
            yGraph.addDataProvider(
                    GroupingKeys.PARENT_NODE_ID_DPKEY,
                    new NodeAggregation.ParentNodeProvider(
                            graph,
                            adapter));
            yGraph.addDataProvider(
                    GroupingKeys.NODE_ID_DPKEY,
                    new NodeAggregation.OriginalNodeProvider(adapter));
        }
    }

    /**
     * Memoized lookup. The first request for an info creates its Aggregate, resolves the parent
     * first, links parent and child, copies the descendant statistics and stores the result. Later
     * requests return the stored object, so siblings share one parent instance. A null info yields
     * null, which also ends the parent recursion at the root.
     */
    private static NodeAggregation.Aggregate getAggregate(
            HashMap<AggregationInfo, NodeAggregation.Aggregate> aggregates, AggregationInfo ai) {
        try {
            if (ai == null) {
                return null;
            }
        } catch (IllegalStateException ex) {
            throw passThrough(ex);
        }
        ObjectReference<NodeAggregation.Aggregate> result = new ObjectReference<NodeAggregation.Aggregate>();
        // On a hit, tryGetValue fills result.value and nothing else happens.
        if (!MapExtensions.tryGetValue(aggregates, ai, result)) {
            result.value = new NodeAggregation.Aggregate();
            // Recursion depth equals the depth of the aggregation tree, since each level asks for
            // its parent before it is stored.
            NodeAggregation.Aggregate parent = getAggregate(aggregates, ai.getParentAggregation());
            try {
                result.value.setParent(parent);
                if (parent != null) {
                    parent.addChild(result.value);
                }
            } catch (IllegalStateException ex) {
                throw passThrough(ex);
            }
            result.value.setDescendantCount(ai.getDescendantCount());
            result.value.setDescendantWeightSum(ai.getDescendantWeightSum());
            result.value.setMaximumDescendantWeight(ai.getMaximumDescendantWeight());

            // The put comes after the parent recursion, so a parent is already in the map when its
            // child is added.
            aggregates.put(ai, result.value);
        }
        return result.value;
    }

    private static RuntimeException passThrough(RuntimeException e) {
        return e;
    }

    /**
     * Per-run state. The node and edge sets and filter flags come from SubgraphAwareData, while
     * the five mappers are set in prepareContext and read in runAggregation.
     */
    private static final class RunContext extends SubgraphAwareData {
        public IMapper<INode, Double> nodeWeightMapper;
        public IMapper<IEdge, Double> edgeWeightMapper;
        public IMapper<INode, Object> nodeTypeMapper;
        public IMapper<INode, Boolean> topLevelMapper;
        public IMapper<IEdge, Double> edgeDirectednessMapper;
    }

    /**
     * Answers NODE_ID_DPKEY by mapping a copied Node to its original INode, so node ids and the
     * parent ids below are both objects of the input graph. Any other holder is returned
     * unchanged.
     */
    private static class OriginalNodeProvider extends DataProviderAdapter {
        private final YGraphAdapter adapter;

        public OriginalNodeProvider(YGraphAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Object get(Object dataHolder) {
            Node dataHolderNode = dataHolder instanceof Node ? (Node)dataHolder : null;
            if (dataHolderNode != null) {
                return adapter.getOriginalNode(dataHolderNode);
            }
            return dataHolder;
        }
    }

    /**
     * Returns the input graph's parent of the holder's original node, which is comparable with the
     * ids from OriginalNodeProvider. Holders that are not Nodes get null.
     */
    private static class ParentNodeProvider extends DataProviderAdapter {
        private final IGraph graph;
        private final YGraphAdapter adapter;

        public ParentNodeProvider(IGraph graph, YGraphAdapter adapter) {
            this.graph = graph;
            this.adapter = adapter;
        }

        @Override
        public Object get(Object dataHolder) {
            Node dataHolderNode = dataHolder instanceof Node ? (Node)dataHolder : null;
            if (dataHolderNode != null) {
                return graph.getParent(adapter.getOriginalNode(dataHolderNode));
            }
            return null;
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
            // Delegates to getBool so that object and boolean lookups always agree.
            return this.getBool(dataHolder);
        }

        @Override
        public boolean getBool(Object dataHolder) {
            Node dataHolderNode = dataHolder instanceof Node ? (Node)dataHolder : null;
            if (dataHolderNode != null) {
                return graph.isGroupNode(adapter.getOriginalNode(dataHolderNode));
            }
            // Holders that are not Nodes count as non-group nodes.
            return false;
        }
    }

    /**
     * Each constant carries a fixed integer code. fromOrdinal looks up that code, not the Java
     * ordinal, although the two currently coincide.
     */
    public enum NodeTypeHandlingPolicy {
        IGNORE(0), SEPARATE_AT_ROOT(1), SEPARATE_AT_LEAVES(2);

        private final int code;

        NodeTypeHandlingPolicy(int code) {
            this.code = code;
        }

        public int value() {
            return code;
        }

        /**
         * Scans the constants for a matching code. For example, 2 returns SEPARATE_AT_LEAVES,
         * while 3 throws IllegalArgumentException with the message Enum has no value 3.
         */
        public static NodeTypeHandlingPolicy fromOrdinal(int value) {
            final GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
            for (final NodeTypeHandlingPolicy e : values()) {
                try {
                    if ((value == e.code)) {
                        return e;
                    }
                } catch (IllegalArgumentException ex) {
                    throw passThrough(ex);
                }
                if (graphObjects == null) {
                    break;
                }
            }
            throw new IllegalArgumentException("Enum has no value " + value);
        }

        private static IllegalArgumentException passThrough(IllegalArgumentException e) {
            return e;
        }
    }

    /**
     * Codes 0 and 1 identify STRUCTURAL and GEOMETRIC independently of their declaration order.
     */
    public enum AggregationPolicy {
        STRUCTURAL(0), GEOMETRIC(1);

        private final int code;

        AggregationPolicy(int code) {
            this.code = code;
        }

        public int value() {
            return code;
        }

        /**
         * For example, fromOrdinal(1) returns GEOMETRIC, while -1 throws IllegalArgumentException.
         */
        public static AggregationPolicy fromOrdinal(int value) {
            final GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
            for (final AggregationPolicy e : values()) {
                try {
                    if ((value == e.code)) {
                        return e;
                    }
                } catch (IllegalArgumentException ex) {
                    throw passThrough(ex);
                }
                if (graphObjects == null) {
                    break;
                }
            }
            throw new IllegalArgumentException("Enum has no value " + value);
        }

        private static IllegalArgumentException passThrough(IllegalArgumentException e) {
            return e;
        }
    }

    /**
     * One node of the aggregation tree built by getAggregate. It holds a parent link, a children
     * view, descendant statistics copied from its AggregationInfo and, if assigned, one input
     * node. Its mutators are package-private, so callers outside the package only see getters.
     */
    public static class Aggregate {
        private Aggregate parent;
        private double descendantWeightSum;
        private double maximumDescendantWeight;
        private int descendantCount;
        private List<NodeAggregation.Aggregate> childList;
        private IListEnumerable<NodeAggregation.Aggregate> children;
        private INode node;

        Aggregate() {
            // Starts with the shared empty list, so getChildren never returns null for a leaf.
            setChildren(ListEnumerable.EMPTY);
        }

        /**
         * The list and its ListEnumerable view are created together when the first child arrives.
         * Later children are appended to childList only, and children keeps the view made at that
         * moment.
         */
        final void addChild(NodeAggregation.Aggregate child) {
            if (childList == null) {
                childList = new ArrayList<NodeAggregation.Aggregate>();
                setChildren(new ListEnumerable<NodeAggregation.Aggregate>(childList));
            }
            childList.add(child);
        }

        @Nullable
        public final NodeAggregation.Aggregate getParent() {
            return parent;
        }

        final void setParent(@Nullable NodeAggregation.Aggregate value) {
            parent = value;
        }

        public final int getDescendantCount() {
            return descendantCount;
        }

        final void setDescendantCount(int value) {
            descendantCount = value;
        }

        public final double getDescendantWeightSum() {
            return descendantWeightSum;
        }

        final void setDescendantWeightSum(double value) {
            descendantWeightSum = value;
        }

        public final double getMaximumDescendantWeight() {
            return maximumDescendantWeight;
        }

        final void setMaximumDescendantWeight(double value) {
            maximumDescendantWeight = value;
        }

        @Nullable
        public final INode getNode() {
            return node;
        }

        final void setNode(@Nullable INode value) {
            node = value;
        }

        @Nonnull
        public final IListEnumerable<NodeAggregation.Aggregate> getChildren() {
            return children;
        }

        private final void setChildren(@Nonnull IListEnumerable<NodeAggregation.Aggregate> value) {
            children = value;
        }

        /**
         * Returns a new iterable on each call. Each enumerator it hands out walks this aggregate's
         * subtree from the start, including this aggregate's own node.
         */
        @Nonnull
        public final Iterable<INode> getNodes() {
            return new NodeAggregation.Aggregate.NodeIterable(this);
        }

        /**
         * Depth-first walk with an explicit stack. Each step pops the last aggregate, pushes all
         * its children and yields its node if it has one. Children pushed in order come off in
         * reverse: for root R with children A then B, R's node comes first, then B's subtree, then
         * A's.
         */
        private static final class NodeEnumerator implements IEnumerator<INode>, Iterator<INode> {
            private NodeAggregation.Aggregate root;
            private INode currentNode;
            private ArrayList<NodeAggregation.Aggregate> stack;
            private boolean started;
            private boolean hasCurrent;

            public NodeEnumerator(NodeAggregation.Aggregate root) {
                this.root = root;
            }

            @Override
            public final void dispose() {
                // Dropping root and stack releases the tree. The enumerator is not meant to be
                // used afterwards.
                root = null;
                stack = null;
            }

            @Override
            public final boolean moveNext() {
                GraphObject[] graphObjects = SubgraphAwareData.getGraphObjects();
                try {
                    // The stack is created on the first moveNext after construction or reset and
                    // is seeded with the root alone.
                    if (stack == null) {
                        stack = new ArrayList<NodeAggregation.Aggregate>();
                        stack.add(root);
                    }
                } catch (IllegalStateException ex) {
                    throw passThrough(ex);
                }
                int idx;
                boolean added;
                while ((idx = stack.size()) > 0) {
                    NodeAggregation.Aggregate aggregate = stack.get(idx - 1);
                    try {
                        stack.remove(idx - 1);
                        // Children are pushed before the node check, so an aggregate without a
                        // node still leads the walk into its subtree.
                        added = CollectionExtensions.addAll(stack, aggregate.getChildren());
                    } catch (IllegalStateException ex) {
                        throw passThrough(ex);
                    }
                    if (graphObjects == null) {
                        return added;
                    }
                    try {
                        // Aggregates without a node are passed over, and the loop continues with
                        // the next entry on the stack.
                        if (aggregate.getNode() != null) {
                            try {
                                currentNode = aggregate.getNode();
                                return true;
                            } catch (IllegalStateException ex) {
                                throw passThrough(ex);
                            }
                        }
                    } catch (IllegalStateException ex) {
                        throw passThrough(ex);
                    }
                    if (graphObjects == null) {
                        break;
                    }
                }
                return false;
            }

            @Override
            public final void reset() {
                // Clearing the stack makes the next moveNext restart from root. currentNode keeps
                // its last value until then.
                stack = null;
            }

            @Override
            public final INode current() {
                try {
                    // currentNode is null only before the first successful moveNext. After the
                    // walk ends, it still holds the last node returned.
                    if (currentNode == null) {
                        throw new IllegalStateException("Enumerator has no current element.");
                    }
                } catch (IllegalStateException ex) {
                    throw passThrough(ex);
                }
                return currentNode;
            }

            public final Object currentObject() {
                return this.current();
            }

            /**
             * Bridges Iterator onto moveNext. started marks that the lookahead has been taken and
             * hasCurrent caches its outcome. next takes the lookahead itself if hasNext has not,
             * then clears started so the following call advances again. Example: hasNext, hasNext,
             * next advances once and returns the first node.
             */
            @Override
            public INode next() {
                try {
                    if (!started) {
                        started = true;
                        hasCurrent = this.moveNext();
                    }
                } catch (IllegalStateException ex) {
                    throw passThrough(ex);
                }
                try {
                    if (hasCurrent) {
                        started = false;
                        return this.current();
                    }
                } catch (IllegalStateException ex) {
                    throw passThrough(ex);
                }
                throw new NoSuchElementException();
            }

            /**
             * Repeated calls without next do not advance, because started stays true until next
             * consumes the cached element.
             */
            @Override
            public boolean hasNext() {
                try {
                    if (!started) {
                        started = true;
                        hasCurrent = this.moveNext();
                    }
                } catch (IllegalStateException ex) {
                    throw passThrough(ex);
                }
                return hasCurrent;
            }

            @Override
            public void remove() {
                // The walk reads the tree only, so removal through the iterator is rejected.
                throw new UnsupportedOperationException();
            }

            private static IllegalStateException passThrough(IllegalStateException e) {
                return e;
            }
        }

        /**
         * Adapts an Aggregate to IEnumerable, with a new NodeEnumerator for every enumerator call,
         * so iterations over the same aggregate do not share position.
         */
        private static final class NodeIterable implements IEnumerable<INode> {
            private final NodeAggregation.Aggregate owner;

            public NodeIterable(NodeAggregation.Aggregate owner) {
                this.owner = owner;
            }

            @Override
            public final IEnumerator<INode> enumerator() {
                return new NodeAggregation.Aggregate.NodeEnumerator(owner);
            }
        }
    }

    /**
     * Bundles the node-to-aggregate mapping with the tree's root. The constructor and setters are
     * not public, and the only construction site checks that the root is not null.
     */
    public static class Result {
        private ResultItemMapping<INode, NodeAggregation.Aggregate> aggregateMap;
        private NodeAggregation.Aggregate root;

        Result(
                ResultItemMapping<INode, NodeAggregation.Aggregate> aggregateMap,
                NodeAggregation.Aggregate root) {
            setAggregateMap(aggregateMap);
            setRoot(root);
        }

        @Nonnull
        public final ResultItemMapping<INode, NodeAggregation.Aggregate> getAggregateMap() {
            return aggregateMap;
        }

        private final void setAggregateMap(
                @Nonnull ResultItemMapping<INode, NodeAggregation.Aggregate> value) {
            aggregateMap = value;
        }

        @Nonnull
        public final NodeAggregation.Aggregate getRoot() {
            return root;
        }

        private final void setRoot(@Nonnull NodeAggregation.Aggregate value) {
            root = value;
        }
    }
}
