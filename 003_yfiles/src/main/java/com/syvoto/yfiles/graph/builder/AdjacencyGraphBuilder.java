package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graph.MultiConsumer3;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates graphs from adjacency data provided by {@link AdjacencyNodesSource}s.
 * <p>
 * Use {@link #buildGraph()} to populate the graph and {@link #updateGraph()} to apply changes of the source data
 * to the graph.
 * </p>
 * @see AdjacencyNodesSource
 */
public class AdjacencyGraphBuilder {
  /**
   * Gets the graph that is currently built.
   */
  private final IGraph graph;

  /**
   * Gets a value indicating if the graph has been built.
   */
  private boolean built;

  /**
   * Gets the list of sources this {@link AdjacencyGraphBuilder} uses.
   */
  private final ArrayList<NodesSourceEntry2> nodesSources;

  private final BuilderContext<AdjacencyGraphBuilder> builderContext;
  private final Map<Object, INode> nodesById = new HashMap<>();
  private final Map<Object, IEdge> edgesById ;
  private final HashSet<Object> updatedNodeKeys ;
  private final HashSet<Object> updatedEdgeKeys ;
  private final Map<Object, Object> nodeDataItems ;
  private final Map<Object, Object> edgeDataItems ;
  // Lazily built lookup maps.
  private Map<Object, INode> nodesByDataItem;
  private Map<INode, Object> dataItemsByNode;
  private Map<IEdge, Object> dataItemsByEdge;

  /**
   * Contains the delayed creations.
   */
  private final DelayedCreationHelper delayedCreationHelper ;

  /**
   * Gets or sets the actions that will be executed as pending actions.
   */
  private ArrayList<Consumer<BuilderContext<AdjacencyGraphBuilder>>> pendingActions;

  /**
   * Each factory returns a callback that dispatches on the identity of the given MethodId. Passing
   * any id other than the ones checked makes the callback throw IllegalArgumentException when
   * called, not when it is created.
   */
  static final MethodId getNodeCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#GetNodeCallback(java.lang.Object)objectyWorks.Graph.INode");
  static Function<Object,INode> nodeCallbackOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new Function<Object,INode>() {
      @Override
      public INode apply(Object key) {
        if (methodId == getNodeCallbackId) {
          return builder.getNodeIfContained(key);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId getEdgeCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#GetEdgeCallback(java.lang.Object)objectyWorks.Graph.IEdge");
  static Function<Object,IEdge> edgeCallbackOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new Function<Object,IEdge>() {
      @Override
      public IEdge apply(Object key) {
        if (methodId == getEdgeCallbackId) {
          return builder.getEdgeIfContained(key);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId nodeIdUpdatedId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#NodeIdWasUpdated(java.lang.Object)objectbool");
  static final MethodId edgeIdUpdatedId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeIdWasUpdated(java.lang.Object)objectbool");
  static Function<Object,Boolean> idUpdatedPredicateOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new Function<Object,Boolean>() {
      @Override
      public Boolean apply(Object key) {
        if (methodId == edgeIdUpdatedId) {
          return builder.isEdgeUpdated(key);
        }
        if (methodId == nodeIdUpdatedId) {
          return builder.isNodeUpdated(key);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId edgeCreatedCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId edgeUpdatedCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeUpdatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId edgeRemovedCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeRemovedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId updateGraphEdgeCreatedCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#UpdateGraphEdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static MultiConsumer3<Object,IEdge,Object> edgeChangeConsumerOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new MultiConsumer3<Object,IEdge,Object>() {
      @Override
      public void accept(Object key, IEdge edge, Object dataItem) {
        if (methodId == edgeCreatedCallbackId) {
          builder.putEdge(key, edge, dataItem);
          return;
        }
        if (methodId == edgeUpdatedCallbackId) {
          builder.updateEdge(key, edge, dataItem);
          return;
        }
        if (methodId == edgeRemovedCallbackId) {
          builder.removeEdgeWithData(key, edge, dataItem);
          return;
        }
        if (methodId == updateGraphEdgeCreatedCallbackId) {
          builder.createEdge(key, edge, dataItem);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId scheduleDelayedCreationId = MethodId.create("com.syvoto.yfiles.graph.builder.DelayedCreationHelper#ScheduleDelayedCreation(java.lang.Object,java.lang.Object,java.util.function.Consumer)objectobjectSystem.Action<yWorks.Graph.INode>");
  /**
   * The callback forwards to the helper passed in, not to a builder, so scheduling reaches the
   * same helper that runReadyCreations and finishCreations use.
   */
  static MultiConsumer3<Object,Object,Consumer<INode>> delayedCreationConsumerOf(final DelayedCreationHelper helper, final MethodId methodId) {
    return new MultiConsumer3<Object,Object,Consumer<INode>>() {
      @Override
      public void accept(Object key, Object registration, Consumer<INode> creationCallback) {
        if (methodId == scheduleDelayedCreationId) {
          helper.scheduleDelayedCreation(key, registration, creationCallback);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Initializes a new instance of the {@link AdjacencyGraphBuilder} class.
   * A new {@link DefaultGraph} is used as target graph.
   */
  public AdjacencyGraphBuilder() {
    this((IGraph) null);
  }

  /**
   * Initializes a new instance of the {@link AdjacencyGraphBuilder} class. Builds graph in the given target {@link IGraph}.
   * @param graph The graph to populate, or <code>null</code> to use a new {@link DefaultGraph}.
   */
  public AdjacencyGraphBuilder(@Nullable final IGraph graph) {
    edgesById = new HashMap<>();
    updatedNodeKeys = new HashSet<>();
    updatedEdgeKeys = new HashSet<>();
    nodeDataItems = new HashMap<>();
    edgeDataItems = new HashMap<>();
    nodesSources = new ArrayList<>();
    delayedCreationHelper = new DelayedCreationHelper();

    // A null argument gives a new DefaultGraph. The chosen graph is fixed for the builder's
    // lifetime.
    this.graph = (graph != null) ? graph : new DefaultGraph();

    // The context exposes the builder's lookups and change hooks to the sources. The callbacks
    // capture this builder, so the context acts on this builder's maps.
    builderContext = new BuilderContext<AdjacencyGraphBuilder>();
    builderContext.setGraphBuilder(this);
    builderContext.setGraph(getGraph());
    builderContext.setNodeLookup(nodeCallbackOf(this, getNodeCallbackId));
    builderContext.setEdgeLookup(edgeCallbackOf(this, getEdgeCallbackId));
    builderContext.setNodeIdUpdatedPredicate(idUpdatedPredicateOf(this, nodeIdUpdatedId));
    builderContext.setEdgeIdUpdatedPredicate(idUpdatedPredicateOf(this, edgeIdUpdatedId));
    builderContext.setEdgeCreatedCallback(edgeChangeConsumerOf(this, edgeCreatedCallbackId));
    builderContext.setEdgeUpdatedCallback(edgeChangeConsumerOf(this, edgeUpdatedCallbackId));
    builderContext.setEdgeRemovedCallback(edgeChangeConsumerOf(this, edgeRemovedCallbackId));
    builderContext.setUpdateGraphEdgeCreatedCallback(edgeChangeConsumerOf(this, updateGraphEdgeCreatedCallbackId));
    builderContext.setScheduleDelayedCreationCallback(delayedCreationConsumerOf(delayedCreationHelper, scheduleDelayedCreationId));
    builderContext.setLabelAddedCallback(labelChangeConsumerOf(this, labelAddedId));
    builderContext.setLabelUpdatedCallback(labelChangeConsumerOf(this, labelUpdatedId));
    builderContext.setLabelRemovedCallback(labelChangeConsumerOf(this, labelRemovedId));
  }

  /**
   * Gets the graph that this {@link AdjacencyGraphBuilder} populates.
   * @return Gets the graph that this {@link AdjacencyGraphBuilder} populates.
   */
  @Nonnull
  public final IGraph getGraph() {
      return graph;
  }

  /**
   * Creates an {@link AdjacencyNodesSource} and adds it to the <code>GraphBuilder</code>.
   * See {@link #createNodesSource(Iterable,IdProvider)} to supply a custom
   * <code>IdProvider</code>.
   * @param dataItems The source data for the {@link AdjacencyNodesSource}.
   * @param <TDataItem> The type of the data items.
   * @return The created {@link AdjacencyNodesSource}.
   * @see #createGroupNodesSource(Iterable)
   * @see #createNodesSource(Iterable,IdProvider)
   */
  @Nonnull
  public final <TDataItem> AdjacencyNodesSource<TDataItem> createNodesSource(@Nonnull final Iterable<TDataItem> dataItems) {
    return this.createNodesSource(dataItems, null);
  }

  /**
   * Creates an {@link AdjacencyNodesSource} and adds it to the {@link AdjacencyGraphBuilder}.
   * @param dataItems The source data for the {@link AdjacencyNodesSource}.
   * @param idProvider The {@link IdProvider} to supply. May be <code>null</code>.
   * @param <TDataItem> The type of the data items.
   * @return The {@link AdjacencyNodesSource} that was created.
   * @see #createGroupNodesSource(Iterable,IdProvider)
   * @see #createNodesSource(Iterable)
   */
  @Nonnull
  public final <TDataItem> AdjacencyNodesSource<TDataItem> createNodesSource(@Nonnull final Iterable<TDataItem> dataItems, @Nullable final IdProvider<TDataItem> idProvider) {
    final NodeCreator nodeCreator = new NodeCreator<>();
    // The supplier reads the graph's node defaults each time it is asked. Later changes to the
    // defaults therefore apply to nodes created afterwards.
    nodeCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      public INodeDefaults get() {
        return getGraph().getNodeDefaults();
      }
    }));
    final AdjacencyNodesSource<TDataItem> source = new AdjacencyNodesSource<TDataItem>(nodeCreator, idProvider);
    this.addNodesSource(dataItems, source);
    return source;
  }

  /**
   * Creates an {@link AdjacencyNodesSource} for group nodes and adds it to the <code>GraphBuilder</code>.
   * See {@link #createGroupNodesSource(Iterable,IdProvider)} to supply a custom
   * <code>IdProvider</code>.
   * @param dataItems The source data for the {@link AdjacencyNodesSource}.
   * @param <TDataItem> The type of the data used by the <code>GroupNodesSource</code>.
   * @return The created <code>GroupNodesSource</code>.
   * @see #createNodesSource(Iterable)
   * @see #createGroupNodesSource(Iterable,IdProvider)
   */
  @Nonnull
  public final <TDataItem> AdjacencyNodesSource<TDataItem> createGroupNodesSource(@Nonnull final Iterable<TDataItem> dataItems) {
    return this.createGroupNodesSource(dataItems, null);
  }

  /**
   * Creates an {@link AdjacencyNodesSource} for group nodes and adds it to the <code>GraphBuilder</code>.
   * @param dataItems The source data for the {@link AdjacencyNodesSource}.
   * @param idProvider The {@link IdProvider} to supply. May be <code>null</code>.
   * @param <TDataItem> The type of the data used by the <code>GroupNodesSource</code>.
   * @return The {@link AdjacencyNodesSource} that was created.
   * @see #createNodesSource(Iterable,IdProvider)
   * @see #createGroupNodesSource(Iterable)
   */
  @Nonnull
  public final <TDataItem> AdjacencyNodesSource<TDataItem> createGroupNodesSource(@Nonnull final Iterable<TDataItem> dataItems, @Nullable final IdProvider<TDataItem> idProvider) {
    final NodeCreator nodeCreator = new NodeCreator<>();
    // Group sources read the group node defaults, not the plain node defaults.
    nodeCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      public INodeDefaults get() {
        return getGraph().getGroupNodeDefaults();
      }
    }));
    // Every data item of this source is treated as a group.
    nodeCreator.setIsGroupPredicate(new Predicate<TDataItem>() {
      public boolean test(TDataItem t) {
        return true;
      }
    });
    final AdjacencyNodesSource<TDataItem> source = new AdjacencyNodesSource<TDataItem>(nodeCreator, idProvider);
    this.addNodesSource(dataItems, source);
    return source;
  }

  /**
   * Adds the given {@link AdjacencyNodesSource}.
   * @param dataItems The source data for the {@link AdjacencyNodesSource}.
   * @param source The {@link AdjacencyNodesSource} to supply.
   * @param <TDataItem> The type of the data items.
   */
  public final <TDataItem> void addNodesSource(@Nonnull final Iterable<TDataItem> dataItems, @Nonnull final AdjacencyNodesSource<TDataItem> source) {
    // Sources are stored in the order added. This order determines the order in which their node
    // actions are queued.
    nodesSources.add(new IterableNodesSourceEntry(dataItems, source));
  }

  /**
   * Assigns the given <code>dataItems</code> to the given <code>nodesSource</code>.
   * <p>
   * The <code>dataItems</code> will be stored and used on any subsequent calls to {@link #buildGraph()} or
   * {@link #updateGraph()}.
   * </p>
   * @param nodesSource the nodesSource to use the <code>dataItems</code>.
   * @param dataItems the new data items of the <code>nodesSource</code>
   * @param <TDataItem> The type of the data items.
   */
  public final <TDataItem> void setData(@Nonnull final AdjacencyNodesSource<TDataItem> nodesSource, @Nonnull final Iterable<TDataItem> dataItems) {
    // Matches the source by reference, so only a source added to this builder is found. Otherwise
    // IllegalArgumentException is thrown.
    final IterableNodesSourceEntry sourceEntry = (IterableNodesSourceEntry) IterableExtensions.firstOrDefault(this.nodesSources, new Function<NodesSourceEntry2,Boolean>() {
      public Boolean apply(NodesSourceEntry2 n) {
        if (!(n instanceof IterableNodesSourceEntry)) {
          return false;
        }
        return ((IterableNodesSourceEntry)n).source == nodesSource;
      }
    });
    if (sourceEntry == null) {
      throw ExceptionHelper.createIllegalArgumentException("nodesSource not part of this GraphBuilder", "nodesSource");
    }
    // The new items take effect only on the next build or update. The graph is not changed here.
    sourceEntry.dataItems = dataItems;
  }

  static final MethodId createNodesId = MethodId.create("com.syvoto.yfiles.graph.builder.IAdjacencyNodesSource#CreateNodes(com.syvoto.yfiles.graph.builder.BuilderContext)yWorks.Graph.DataBinding.BuilderContext<yWorks.Graph.DataBinding.AdjacencyGraphBuilder>");
  static final MethodId updateNodesId = MethodId.create("com.syvoto.yfiles.graph.builder.IAdjacencyNodesSource#UpdateNodes(com.syvoto.yfiles.graph.builder.BuilderContext)yWorks.Graph.DataBinding.BuilderContext<yWorks.Graph.DataBinding.AdjacencyGraphBuilder>");
  static Consumer<BuilderContext<AdjacencyGraphBuilder>> nodesSourceCallbackOf(final NodesSourceEntry2 entry, final MethodId methodId) {
    return new Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
      @Override
      public void accept(BuilderContext<AdjacencyGraphBuilder> context) {
        if (methodId == updateNodesId) {
          entry.updateNodes(context);
          return;
        }
        if (methodId == createNodesId) {
          entry.createNodes(context);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }


  /**
   * Builds the graph defined by the sources configured in this {@link AdjacencyGraphBuilder}.
   * <p>
   * Use {@link #updateGraph()} to incrementally add/remove elements to/from the graph after the source data changed.
   * </p>
   * @return The target graph of this builder.
   * @see #updateGraph()
   */
  @Nonnull
  public IGraph buildGraph() {
    // A build starts from scratch. The id and data maps are cleared, and the lazy reverse maps are
    // set to null so the next lookup rebuilds them from the fresh data.
    pendingActions = new ArrayList<Consumer<BuilderContext<AdjacencyGraphBuilder>>>();
    nodesById.clear();
    nodeDataItems.clear();
    nodesByDataItem = null;
    dataItemsByNode = null;
    edgesById.clear();
    edgeDataItems.clear();
    dataItemsByEdge = null;
    // Registrations from an earlier run must not satisfy creations scheduled in this one.
    delayedCreationHelper.reset();

    // Sources are pushed in list order and the queue pops from the end. With sources A then B, B's
    // nodes are created first.
    for (NodesSourceEntry2 entry : this.nodesSources) {
      addPendingAction(nodesSourceCallbackOf(entry, createNodesId));
    }

    runPendingActions();

    // Runs after the queue is drained, so it handles only creations that never became ready during
    // the loop.
    this.delayedCreationHelper.finishCreations();

    // Build and update both end with the context's finishing step, after all nodes, edges and
    // delayed creations are handled.
    builderContext.finishBuild();

    this.built = true;
    return this.graph;
  }

  /**
   * Updates nodes and edges in the target graph according to the changes in the source data.
   * <p>
   * If the graph was newly created, this method performs a {@link #buildGraph() build} instead, meaning that it can be
   * used as the one and only means of populating the graph.
   * </p>
   */
  public void updateGraph() {
    // The first call with nothing built falls back to a full build, so update can be the only call
    // used.
    if (!this.built) {
      this.buildGraph();
      return;
    }

    this.pendingActions = new ArrayList<>();
    this.delayedCreationHelper.reset();
    for (NodesSourceEntry2 entry : this.nodesSources) {
      this.addPendingAction(nodesSourceCallbackOf(entry, updateNodesId));
    }

    this.runPendingActions();

    this.delayedCreationHelper.finishCreations();

    // Stale edges are swept before stale nodes. Both sweeps must run before clearUpdateState,
    // because they read the updated-key sets.
    removeStaleEntries(edgesById, updatedEdgeKeys, removeEdgeFromMapsConsumerOf(this, removeEdgeFromMapsId));
    removeStaleEntries(nodesById, updatedNodeKeys, removeNodeFromMapsConsumerOf(this, removeNodeFromMapsId));

    // Resets the marks so the next update starts with no keys considered updated.
    clearUpdateState();

    this.builderContext.finishBuild();
  }

  static final MethodId removeEdgeFromMapsId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#RemoveEdgeFromMaps(java.lang.Object,com.syvoto.yfiles.graph.IEdge)objectyWorks.Graph.IEdge");
  static BiConsumer<Object,IEdge> removeEdgeFromMapsConsumerOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new BiConsumer<Object,IEdge>() {
      @Override
      public void accept(Object key, IEdge edge) {
        if (methodId == removeEdgeFromMapsId) {
          builder.removeEdgeEntry(key, edge);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  static final MethodId removeNodeFromMapsId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#RemoveNodeFromMaps(java.lang.Object,com.syvoto.yfiles.graph.INode)objectyWorks.Graph.INode");
  static BiConsumer<Object,INode> removeNodeFromMapsConsumerOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new BiConsumer<Object,INode>() {
      @Override
      public void accept(Object key, INode node) {
        if (methodId == removeNodeFromMapsId) {
          builder.removeNodeEntry(key, node);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Gets the {@link INode} the {@link AdjacencyGraphBuilder} created for the given id.
   * @param <TId> The type of the id parameter.
   * @param id The key to look up an {@link INode}.
   * @return The <code>INode</code> that was created for the id. <code>null</code> if no such node was created.
   */
  @Nullable
  public <TId> INode getNodeById(@Nonnull final TId id) {
    ObjectReference<INode> resultRef = new ObjectReference<>();
    // Returns null when the id has no entry. A node removed from the graph by other code can still
    // be returned until a lookup or sweep drops it.
    return MapExtensions.tryGetValue(this.nodesById, id, resultRef) ? resultRef.value : null;
  }

  /**
   * This method returns the {@link INode} instance that was created for a data item of one of the
   * {@link AdjacencyNodesSource}s of this builder.
   * <p>
   * The method will return <code>null</code> if the given data item was not supplied to the builder directly or indirectly through a
   * {@link AdjacencyNodesSource}.
   * </p>
   * @param dataItem The data item to look up.
   * @param <TDataItem> The type of the data item.
   * @return the {@link INode} instance representing a data item of one of the <code>NodesSource</code>s of this builder or <code>null</code> if no such
   * instance exists.
   * @see #getDataItem(INode)
   * @see #getDataItem(IEdge)
   */
  @Nullable
  public <TDataItem> INode getNodeForItem(@Nonnull final TDataItem dataItem) {
    ObjectReference<INode> resultRef = new ObjectReference<>();
    // The reverse map is built on the first query, from nodesById and nodeDataItems. Afterwards
    // the create, update and remove paths keep it current. Keys without a stored data item are
    // skipped.
    if (nodesByDataItem == null) {
      nodesByDataItem = new HashMap<Object,INode>();
      for (Map.Entry<Object,INode> entry : nodesById.entrySet()) {
        Object registration = entry.getKey();
        INode node = entry.getValue();
        ObjectReference<Object> dataItemRef = new ObjectReference<>();
        if (MapExtensions.tryGetValue(nodeDataItems, registration, dataItemRef)) {
          // If two registrations share one data item, only one node is kept. Which one depends on
          // HashMap iteration order.
          nodesByDataItem.put(dataItemRef.value, node);
        }
      }
    }
    return MapExtensions.tryGetValue(nodesByDataItem, dataItem, resultRef) ? resultRef.value : null;
  }

  /**
   * This method returns the data item for a given {@link INode} instance that was created by this builder.
   * @return the data item for a certain node.
   * @param node the node to look up.
   * @see #getNodeForItem
   * @see #getDataItem(IEdge)
   */
  @Nullable
  public Object getDataItem(@Nonnull final INode node) {
    ObjectReference<Object> resultRef = new ObjectReference<>();
    // Lazy reverse map from node to data item. It is built once and then kept in step by
    // putDataItemByNode and removeDataItemByNode.
    if (dataItemsByNode == null) {
      dataItemsByNode = new HashMap<INode,Object>();
      for (Map.Entry<Object,INode> entry : nodesById.entrySet()) {
        Object registration = entry.getKey();
        INode algorithmNode = entry.getValue();
        if (MapExtensions.tryGetValue(nodeDataItems, registration, resultRef)) {
          dataItemsByNode.put(algorithmNode, resultRef.value);
        }
      }
    }
    return MapExtensions.tryGetValue(dataItemsByNode, node, resultRef) ? resultRef.value : null;
  }

  /**
   * This method returns the data item for a given {@link IEdge} instance that was created by this builder.
   * @param edge The edge to look up.
   * @return The data item for a certain edge.
   * @see #getNodeForItem
   * @see #getDataItem(INode)
   */
  @Nullable
  public Object getDataItem(@Nonnull final IEdge edge) {
    ObjectReference<Object> resultRef = new ObjectReference<>();
    // Lazy reverse map from edge to data item. It is maintained by putDataItemByEdge and
    // removeDataItemByEdge once it exists.
    if (dataItemsByEdge == null) {
      dataItemsByEdge = new HashMap<IEdge,Object>();
      for (Map.Entry<Object,IEdge> e : edgesById.entrySet()) {
        Object registration = e.getKey();
        IEdge algorithmEdge = e.getValue();
        if (MapExtensions.tryGetValue(edgeDataItems, registration, resultRef)) {
          dataItemsByEdge.put(algorithmEdge, resultRef.value);
        }
      }
    }
    return MapExtensions.tryGetValue(dataItemsByEdge, edge, resultRef) ? resultRef.value : null;
  }

  /**
   * All maps and the created event are handled here, so the forward maps, reverse maps and
   * listeners stay consistent.
   */
  private void putEdge(final Object registration, @Nonnull final IEdge edge, final Object dataItem) {
    edgesById.put(registration, edge);
    edgeDataItems.put(registration, dataItem);
    putDataItemByEdge(dataItem, edge);
    onEdgeCreated(edge, dataItem);
  }

  private void createEdge(final Object registration, @Nonnull final IEdge edge, final Object dataItem) {
    // This marks the edge key for the update sweep. putEdge alone, used during a build, does not,
    // so an edge created during an update would be removed again at the end.
    updatedEdgeKeys.add(registration);
    putEdge(registration, edge, dataItem);
  }

  private void updateEdge(final Object registration, @Nonnull final IEdge edge, final Object dataItem) {
    // Only the data item changes. The edge keeps its existing entry in edgesById.
    updatedEdgeKeys.add(registration);
    edgeDataItems.put(registration, dataItem);
    putDataItemByEdge(dataItem, edge);
    onEdgeUpdated(edge, dataItem);
  }

  private INode getNodeIfContained(Object nodeKey) {
    ObjectReference<INode> resultRef = new ObjectReference<>();
    if (!MapExtensions.tryGetValue(this.nodesById, nodeKey, resultRef)) {
      return null;
    }
    // The node was removed from the graph by other code. The stale entry is dropped, which fires
    // the node-removed event, and null is returned, so callers treat the id as unknown.
    if (!graph.contains(resultRef.value)) {
      removeNodeEntry(nodeKey, resultRef.value);
      return null;
    }
    return resultRef.value;
  }

  private void removeNodeEntry(Object nodeKey, @Nonnull final INode node) {
    this.nodesById.remove(nodeKey);
    // The data item is read before its entry is removed, so the removed event still receives it.
    Object dataItem = this.nodeDataItems.get(nodeKey);
    this.onNodeRemoved(node, dataItem);
    this.nodeDataItems.remove(nodeKey);
    // The reverse maps are updated only if they were already built. A map still set to null is
    // rebuilt from the forward maps on demand, so there is nothing to remove from it.
    removeNodeByItem(dataItem);
    removeDataItemByNode(node);
  }

  private void removeNodeByItem(final Object dataItem) {
    if (nodesByDataItem != null) {
      nodesByDataItem.remove(dataItem);
    }
  }

  private void removeDataItemByNode(@Nonnull final INode node) {
    if (dataItemsByNode != null) {
      dataItemsByNode.remove(node);
    }
  }

  private void removeDataItemByEdge(@Nonnull final IEdge edge) {
    if (dataItemsByEdge != null) {
      dataItemsByEdge.remove(edge);
    }
  }

  private boolean isNodeUpdated(Object nodeKey) {
    return updatedNodeKeys.contains(nodeKey);
  }

  private boolean isEdgeUpdated(Object edgeKey) {
    return updatedEdgeKeys.contains(edgeKey);
  }

  final <T> MultiConsumer3<Object,INode,Object> createNodeConsumerOf(final AdjacencyNodesSource<T> source) {
    return new MultiConsumer3<Object,INode,Object>() {
      @Override
      public void accept(Object registration, INode node, Object dataItem) {
        final ObjectReference<Object> dataItemRef = new ObjectReference<>(dataItem);
        final ObjectReference<INode> nodeRef = new ObjectReference<>(node);
        final ObjectReference<Object> registrationRef = new ObjectReference<>(registration);
        nodesById.put(registrationRef.value, nodeRef.value);
        nodeDataItems.put(registrationRef.value, dataItemRef.value);
        updateNodeByItem(dataItemRef.value, nodeRef.value, null);
        putDataItemByNode(dataItemRef.value, nodeRef.value);
        onNodeCreated(nodeRef.value, dataItemRef.value);
        // Registration lets delayed creations that wait on this key run in the next
        // runReadyCreations pass.
        delayedCreationHelper.registerNode(registrationRef.value, nodeRef.value);
        // Let the source process the new node later.
        addPendingAction(new Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
          @Override
          public void accept(BuilderContext<AdjacencyGraphBuilder> context) {
            source.applyEdgeConsumers(context, registrationRef.value, nodeRef.value, dataItemRef.value);
          }
        });
      }
    };
  }

  final <T> MultiConsumer3<Object,INode,Object> createMarkedNodeConsumerOf(final AdjacencyNodesSource<T> source) {
    return new MultiConsumer3<Object,INode,Object>() {
      @Override
      public void accept(Object registration, INode node, Object dataItem) {
        final ObjectReference<Object> dataItemRef = new ObjectReference<>(dataItem);
        final ObjectReference<INode> nodeRef = new ObjectReference<>(node);
        final ObjectReference<Object> registrationRef = new ObjectReference<>(registration);
        nodesById.put(registrationRef.value, nodeRef.value);
        nodeDataItems.put(registrationRef.value, dataItemRef.value);
        updateNodeByItem(dataItemRef.value, nodeRef.value, null);
        putDataItemByNode(dataItemRef.value, nodeRef.value);
        // Unlike the build-time consumer, this one marks the key as updated. A node created during
        // an update would otherwise be swept as stale at the end of the same update.
        updatedNodeKeys.add(registrationRef.value);
        onNodeCreated(nodeRef.value, dataItemRef.value);
        delayedCreationHelper.registerNode(registrationRef.value, nodeRef.value);
        // Let the source process the new node later.
        addPendingAction(new Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
          @Override
          public void accept(BuilderContext<AdjacencyGraphBuilder> context) {
            source.applyEdgeConsumers(context, registrationRef.value, nodeRef.value, dataItemRef.value);
          }
        });
      }
    };
  }

  final <T> MultiConsumer3<Object,INode,Object> updateNodeConsumerOf(final AdjacencyNodesSource<T> source) {
    return new MultiConsumer3<Object,INode,Object>() {
      @Override
      public void accept(Object registration, INode node, Object dataItem) {
        final ObjectReference<Object> dataItemRef = new ObjectReference<>(dataItem);
        final ObjectReference<INode> nodeRef = new ObjectReference<>(node);
        final ObjectReference<Object> registrationRef = new ObjectReference<>(registration);
        nodesById.put(registrationRef.value, nodeRef.value);
        // The previous data item is fetched so its reverse entry can be dropped. Without that,
        // getNodeForItem would still return this node for the old item.
        Object oldDataItem = nodeDataItems.get(registrationRef.value);
        // Record the new dataItem.
        nodeDataItems.put(registrationRef.value, dataItemRef.value);
        updateNodeByItem(dataItemRef.value, nodeRef.value, oldDataItem);
        putDataItemByNode(dataItemRef.value, nodeRef.value);
        // The mark keeps this node through the stale-entry sweep.
        updatedNodeKeys.add(registrationRef.value);
        onNodeUpdated(nodeRef.value, dataItemRef.value);
        delayedCreationHelper.registerNode(registrationRef.value, nodeRef.value);
        // Let the source process the updated node later.
        addPendingAction(new Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
          @Override
          public void accept(BuilderContext<AdjacencyGraphBuilder> context) {
            source.applyEdgeConsumers(context, registrationRef.value, nodeRef.value, dataItemRef.value);
          }
        });
      }
    };
  }

  private void updateNodeByItem(final Object dataItem, final INode node, final Object oldDataItem) {
    if (nodesByDataItem == null) {
      return;
    }
    // A null old item means no earlier entry exists. The create paths always pass null.
    if (oldDataItem != null) {
      nodesByDataItem.remove(oldDataItem);
    }
    nodesByDataItem.put(dataItem, node);
  }


  private void putDataItemByNode(final Object dataItem, final INode node) {
    if (dataItemsByNode != null) {
      dataItemsByNode.put(node, dataItem);
    }
  }

  private void putDataItemByEdge(final Object dataItem, final IEdge edge) {
    if (dataItemsByEdge != null) {
      dataItemsByEdge.put(edge, dataItem);
    }
  }

  private void clearUpdateState() {
    updatedNodeKeys.clear();
    updatedEdgeKeys.clear();
  }

  private <T extends IModelItem> void removeStaleEntries(final Map<Object,T> entries, final Collection<Object> updatedKeys, final BiConsumer<Object,T> removeHook) {
    // The entries are copied to a list first because removeHook removes keys from this same map
    // while the loop runs. Iterating the live entry set here would fail with a
    // ConcurrentModificationException.
    for (Map.Entry<Object,T> e : IterableExtensions.toList(entries.entrySet())) {
      Object key = e.getKey();
      T element = e.getValue();
      // Keys recorded during this update are kept. Every other entry counts as stale, even if its
      // source still holds the item, unless a consumer marked it.
      if (updatedKeys.contains(key)) {
        continue;
      }
      // Entries that were not updated are removed from the graph and from the lookup maps.
      if (graph.contains(element)) {
        graph.remove(element);
      }
      removeHook.accept(key, element);
    }
  }

  private void removeEdgeWithData(Object edgeKey, @Nonnull final IEdge edge, Object dataItem) {
    removeEdgeEntry(edgeKey, edge);
  }

  private IEdge getEdgeIfContained(Object edgeKey) {
    ObjectReference<IEdge> resultRef = new ObjectReference<>();
    if (!MapExtensions.tryGetValue(this.edgesById, edgeKey, resultRef)) {
      return null;
    }
    // Same handling for edges: an entry whose edge is no longer in the graph is removed, and the
    // edge-removed event fires.
    if (!graph.contains(resultRef.value)) {
      removeEdgeEntry(edgeKey, resultRef.value);
      return null;
    }
    return resultRef.value;
  }

  private void removeEdgeEntry(Object edgeKey, @Nonnull final IEdge edge) {
    this.edgesById.remove(edgeKey);
    // The data item is looked up before its entry is removed, so listeners get the item for the
    // edge.
    this.onEdgeRemoved(edge, edgeDataItems.get(edgeKey));
    this.edgeDataItems.remove(edgeKey);
    removeDataItemByEdge(edge);
  }

  /**
   * Only valid during a build or update. Before the first build, pendingActions is still null.
   */
  final void addPendingAction(@Nonnull final Consumer<BuilderContext<AdjacencyGraphBuilder>> action) {
    pendingActions.add(action);
  }

  /**
   * Runs the work queue until both it and the delayed creations are drained. Actions may push
   * further actions, and ready delayed creations may push more, so the outer loop repeats until a
   * full pass leaves the queue empty.
   */
  private void runPendingActions() {
    // Limits the total number of executed actions.
    int recursionLimiter = 0x400000;
    do {
      while(pendingActions.size()>0){
        recursionLimiter--;
        if(recursionLimiter==0){
          throw new IllegalStateException("Recursion limit reached.");
        }
        // The queue is used as a stack: the most recently added action runs first. Removing from
        // the end of the ArrayList is cheap, and it makes processing depth-first. A node's
        // follow-up action runs before siblings that were queued earlier.
        Consumer<BuilderContext<AdjacencyGraphBuilder>> action = pendingActions.get(pendingActions.size() - 1);
        pendingActions.remove(pendingActions.size() - 1);
        action.accept(builderContext);
      }
      // Runs only after the stack is empty, so every node created so far is registered before the
      // waiting creations are checked.
      delayedCreationHelper.runReadyCreations();
    } while (this.pendingActions.size() > 0);
  }

  static final MethodId labelAddedId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnLabelAdded(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId labelUpdatedId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnLabelUpdated(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId labelRemovedId = MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnLabelRemoved(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static BiConsumer<ILabel,Object> labelChangeConsumerOf(final AdjacencyGraphBuilder builder, final MethodId methodId) {
    return new BiConsumer<ILabel,Object>() {
      @Override
      public void accept(ILabel label, Object dataItem) {
        if (methodId == labelRemovedId) {
          builder.onLabelRemoved(label, dataItem);
          return;
        }
        if (methodId == labelUpdatedId) {
          builder.onLabelUpdated(label, dataItem);
          return;
        }
        if (methodId == labelAddedId) {
          builder.onLabelAdded(label, dataItem);
          return;
        }
        throw new IllegalArgumentException();
      }
    };
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeCreatedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeUpdatedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeRemovedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeCreatedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeUpdatedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeRemovedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelAddedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelUpdatedListeners;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelRemovedListeners;

  /**
   * Events are raised only if listeners are registered. Each event carries the target graph, the
   * item and its data item.
   */
  protected void onNodeCreated(@Nonnull final INode node, @Nonnull final Object dataItem) {
    if (nodeCreatedListeners != null) {
      nodeCreatedListeners.onEvent(this, new GraphBuilderItemEventArgs<INode,Object>(graph, node, dataItem));
    }
  }

  protected void onNodeUpdated(@Nonnull final INode node, @Nonnull final Object dataItem) {
    if (nodeUpdatedListeners != null) {
      nodeUpdatedListeners.onEvent(this, new GraphBuilderItemEventArgs<INode,Object>(graph, node, dataItem));
    }
  }

  protected void onNodeRemoved(@Nonnull final INode node, @Nonnull final Object dataItem) {
    if (nodeRemovedListeners != null) {
      nodeRemovedListeners.onEvent(this, new GraphBuilderItemEventArgs<INode,Object>(graph, node, dataItem));
    }
  }

  protected void onEdgeCreated(@Nonnull final IEdge edge, @Nonnull final Object dataItem) {
    if (edgeCreatedListeners != null) {
      edgeCreatedListeners.onEvent(this, new GraphBuilderItemEventArgs<IEdge,Object>(graph, edge, dataItem));
    }
  }

  protected void onEdgeUpdated(@Nonnull final IEdge edge, @Nonnull final Object dataItem) {
    if (edgeUpdatedListeners != null) {
      edgeUpdatedListeners.onEvent(this, new GraphBuilderItemEventArgs<IEdge,Object>(graph, edge, dataItem));
    }
  }

  protected void onEdgeRemoved(@Nonnull final IEdge edge, @Nonnull final Object dataItem) {
    if (edgeRemovedListeners != null) {
      edgeRemovedListeners.onEvent(this, new GraphBuilderItemEventArgs<IEdge,Object>(graph, edge, dataItem));
    }
  }

  protected void onLabelAdded(@Nonnull final ILabel label, @Nonnull final Object dataItem) {
    if (labelAddedListeners != null) {
      labelAddedListeners.onEvent(this, new GraphBuilderItemEventArgs<ILabel,Object>(graph, label, dataItem));
    }
  }

  protected void onLabelUpdated(@Nonnull final ILabel label, @Nonnull final Object dataItem) {
    if (labelUpdatedListeners != null) {
      labelUpdatedListeners.onEvent(this, new GraphBuilderItemEventArgs<ILabel,Object>(graph, label, dataItem));
    }
  }

  protected void onLabelRemoved(@Nonnull final ILabel label, @Nonnull final Object dataItem) {
    if (labelRemovedListeners != null) {
      labelRemovedListeners.onEvent(this, new GraphBuilderItemEventArgs<ILabel,Object>(graph, label, dataItem));
    }
  }

  public final void addNodeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener) {
    // Returns a new combined delegate, which replaces the field.
    nodeCreatedListeners = AbstractDelegate.combine(nodeCreatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeNodeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener) {
    nodeCreatedListeners = AbstractDelegate.remove(nodeCreatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addNodeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener) {
    nodeUpdatedListeners = AbstractDelegate.combine(nodeUpdatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeNodeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener) {
    nodeUpdatedListeners = AbstractDelegate.remove(nodeUpdatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addNodeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener) {
    nodeRemovedListeners = AbstractDelegate.combine(nodeRemovedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeNodeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener) {
    nodeRemovedListeners = AbstractDelegate.remove(nodeRemovedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addEdgeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener) {
    edgeCreatedListeners = AbstractDelegate.combine(edgeCreatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeEdgeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener) {
    edgeCreatedListeners = AbstractDelegate.remove(edgeCreatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addEdgeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener) {
    edgeUpdatedListeners = AbstractDelegate.combine(edgeUpdatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeEdgeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener) {
    edgeUpdatedListeners = AbstractDelegate.remove(edgeUpdatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addEdgeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener) {
    edgeRemovedListeners = AbstractDelegate.combine(edgeRemovedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeEdgeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener) {
    edgeRemovedListeners = AbstractDelegate.remove(edgeRemovedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addLabelAddedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener) {
    labelAddedListeners = AbstractDelegate.combine(labelAddedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeLabelAddedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener) {
    labelAddedListeners = AbstractDelegate.remove(labelAddedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addLabelUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener) {
    labelUpdatedListeners = AbstractDelegate.combine(labelUpdatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeLabelUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener) {
    labelUpdatedListeners = AbstractDelegate.remove(labelUpdatedListeners, IEventListener.Delegate.create(listener));
  }

  public final void addLabelRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener) {
    labelRemovedListeners = AbstractDelegate.combine(labelRemovedListeners, IEventListener.Delegate.create(listener));
  }

  public final void removeLabelRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener) {
    labelRemovedListeners = AbstractDelegate.remove(labelRemovedListeners, IEventListener.Delegate.create(listener));
  }

}
