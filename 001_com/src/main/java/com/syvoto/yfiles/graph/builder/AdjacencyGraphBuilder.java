/*
 * Builds an IGraph from data items registered through adjacency nodes sources, and later brings
 * the same graph up to date when the data changes. Each source and its items are kept as an entry
 * in nodesSources. buildGraph and updateGraph push one action per source onto a stack of deferred
 * actions and drain it. While that runs, node and edge callbacks record every row's graph item and
 * data in shared maps and push further actions that create each node's related items. During an
 * update, rows that are not marked as retained are removed from the graph at the end. The
 * BuilderContext made in the constructor holds function objects that dispatch back into this
 * builder's private methods by comparing MethodId tokens.
 */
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class can be used to construct graphs from adjacency data.
 */
public class AdjacencyGraphBuilder
{

  /**
   * Passes null so the delegating constructor substitutes a new DefaultGraph.
   */
  public AdjacencyGraphBuilder() {
    this((IGraph)null);
  }

  /**
   * Each context hook is an anonymous object holding this builder (or the helper) and a MethodId
   * token. The token is only checked when the hook is invoked, so a mismatched token fails with
   * IllegalArgumentException at build time rather than here.
   */
  public AdjacencyGraphBuilder(@Nullable IGraph graph) {
    delayedCreationHelper = new DelayedCreationHelper();
    // The graph field is final, so a builder fills and updates one graph for its whole lifetime.
    this.graph = graph!=null ?graph: new DefaultGraph();
    BuilderContext<AdjacencyGraphBuilder> context = new BuilderContext<>();
    context.setBuilder(this);
    context.setGraph(this.getGraph());
    context.setNodeFunction(AdjacencyGraphBuilder.nodeCallback(this, nodeCallbackId));
    context.setEdgeFunction(AdjacencyGraphBuilder.edgeCallback(this, edgeCallbackId));
    // edgeIdCallback answers both id tokens; given nodeIdUpdatedId, it answers through
    // isNodeRetained.
    context.setNodeIdUpdater(AdjacencyGraphBuilder.edgeIdCallback(this, nodeIdUpdatedId));
    context.setEdgeIdUpdater(AdjacencyGraphBuilder.edgeIdCallback(this, edgeIdUpdatedId));
    context.setEdgeCreatedHandler(AdjacencyGraphBuilder.edgeEventCallback(this, edgeCreatedCallbackId));
    context.setEdgeUpdatedHandler(AdjacencyGraphBuilder.edgeEventCallback(this, edgeUpdatedCallbackId));
    context.setEdgeRemovedHandler(AdjacencyGraphBuilder.edgeEventCallback(this, edgeRemovedCallbackId));
    context.setUpdateGraphEdgeCreatedHandler(AdjacencyGraphBuilder.edgeEventCallback(this, updateGraphEdgeCreatedId));
    // This hook is bound to the delayed creation helper rather than to the builder, and it
    // forwards to the helper's schedule method.
    context.setDelayedCreation(AdjacencyGraphBuilder.delayedCreationCallback(delayedCreationHelper, scheduleDelayedCreationId));
    context.setLabelAddedHandler(AdjacencyGraphBuilder.labelCallback(this, labelAddedCallbackId));
    context.setLabelUpdatedHandler(AdjacencyGraphBuilder.labelCallback(this, labelUpdatedCallbackId));
    context.setLabelRemovedHandler(AdjacencyGraphBuilder.labelCallback(this, labelRemovedCallbackId));
    builderContext= context;
  }

  /**
   * The graph associated with this (adjacency) graph builder.
   */
  @Nonnull
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Creates a new NodesSource&lt;TDataItem&gt; for a set of data items to be mapped to nodes of the graph.
   * <param name="data">The data items.</param>
   * <typeparam name="TDataItem">The type of the data items</typeparam>
   * return="AdjacencyNodesSource&lt;TDataItem&gt;The newly created node source"
   * 
   * Argument data cannot be null.
   */
  @Nonnull
  public final <TDataItem>AdjacencyNodesSource<TDataItem> createNodesSource(@Nonnull Iterable<TDataItem> iterable) {
    // Delegates with a null id provider.
    return createNodesSource(iterable, null);
  }

  /**
   * Creates a new NodesSource&lt;TDataItem&gt; for a set of data items to be mapped to nodes of the graph.
   * <param name="data">The data items.</param>
   * <param name="idProvider">The IdProvider&lt;TDataItem&gt; which can map a data item to its id.
   * This is used to allow more complex reconstruction of data. Can be null.</param>
   * <typeparam name="TDataItem">The type of the data items</typeparam>
   * return="AdjacencyNodesSource&lt;TDataItem&gt;The newly created node source"
   * 
   * Argument data cannot be null.
   */
  @Nonnull
  public final <TDataItem>AdjacencyNodesSource<TDataItem> createNodesSource(@Nonnull Iterable<TDataItem> data, @Nullable IdProvider<TDataItem> idProvider) {
    NodeCreator<TDataItem> creator = new NodeCreator<>();
    // The supplier calls getGraph().getNodeDefaults() each time it is asked, instead of capturing
    // the defaults object once when the source is created.
    creator.setDefaults(new NodeDefaultsDelegate(new java.util.function.Supplier<INodeDefaults>() {
      @Override
      public INodeDefaults get() {
        return getGraph().getNodeDefaults();
      }
    }));
    // The source is registered with its data at once, so it takes part in the next buildGraph or
    // updateGraph without a further call.
    AdjacencyNodesSource<TDataItem> newNodesSource = new AdjacencyNodesSource<>(creator, idProvider);
    addNodesSource(data, newNodesSource);
    return newNodesSource;
  }

  /**
   * Creates a new NodesSource&lt;TDataItem&gt; for a set of data items to be mapped to groups of the graph.
   * <param name="data">The data items.</param>
   * <typeparam name="TDataItem">The type of the data items</typeparam>
   * return="AdjacencyNodesSource&lt;TDataItem&gt;The newly created node source"
   * 
   * Argument data cannot be null.
   */
  @Nonnull
  public final <TDataItem>AdjacencyNodesSource<TDataItem> createGroupNodesSource(@Nonnull Iterable<TDataItem> iterable) {
    return createGroupNodesSource(iterable, null);
  }

  /**
   * Creates a new NodesSource&lt;TDataItem&gt; for a set of data items to be mapped to groups of the graph.
   * <param name="data">The data items.</param>
   * <param name="idProvider">The IdProvider&lt;TDataItem&gt; which can map a data item to its id.
   * This is used to allow more complex reconstruction of data. Can be null.</param>
   * <typeparam name="TDataItem">The type of the data items</typeparam>
   * return="AdjacencyNodesSource&lt;TDataItem&gt;The newly created node source"
   * 
   * Argument data cannot be null.
   */
  @Nonnull
  public final <TDataItem>AdjacencyNodesSource<TDataItem> createGroupNodesSource(@Nonnull Iterable<TDataItem> data, @Nullable IdProvider<TDataItem> idProvider) {
    NodeCreator<TDataItem> creator = new NodeCreator<>();
    creator.setDefaults(new NodeDefaultsDelegate(new java.util.function.Supplier<INodeDefaults>() {
      @Override
      public INodeDefaults get() {
        return getGraph().getGroupNodeDefaults();
      }
    }));
    // The predicate accepts every item, so each item of this source is treated as a group.
    creator.setIsGroupPredicate(new java.util.function.Predicate<TDataItem>() {
      @Override
      public boolean test(TDataItem t) {
        return true;
      }
    });
    AdjacencyNodesSource<TDataItem> newNodesSource = new AdjacencyNodesSource<>(creator, idProvider);
    addNodesSource(data, newNodesSource);
    return newNodesSource;
  }

  /**
   * Adds the given data items to be processed by the given AdjacencyNodesSource&lt;TDataItem&gt;.
   * 
   * Argument nodesSource cannot be null.
   * 
   * Argument data cannot be null.
   */
  public final <TDataItem>void addNodesSource(@Nonnull Iterable<TDataItem> data, @Nonnull AdjacencyNodesSource<TDataItem> nodesSource) {
    // Entries are kept in registration order. buildGraph pushes one action per entry in this
    // order, and the stack is drained from the end, so the last registered source is processed
    // first. Adding the same source twice creates two entries.
    nodesSources.add(new AdjacencyNodesSourceEntry<>(data, nodesSource));
  }

  /**
   * Sets the data collection for the given AdjacencyNodesSource.
   * @throws IllegalArgumentException if nodesSource is not part of this GraphBuilder
   * 
   * Argument nodesSource cannot be null.
   * 
   * Argument data cannot be null.
   */
  public final <TDataItem>void setData(@Nonnull AdjacencyNodesSource<TDataItem> nodesSource, @Nonnull Iterable<TDataItem> data) {
    // The predicate matches an entry by reference equality of its nodesSource. Elements that are
    // not AdjacencyNodesSourceEntry never match.
    java.util.function.Function<IAdjacencyNodesSource, Boolean> p = new java.util.function.Function<IAdjacencyNodesSource, Boolean>()
    {
      @Override
      public Boolean apply(IAdjacencyNodesSource t) {
        java.lang.Object local = t;
        if(!(local instanceof AdjacencyNodesSourceEntry)) {
          return false;
        }
        AdjacencyNodesSourceEntry entry = (AdjacencyNodesSourceEntry)local;
        return entry.nodesSource == nodesSource;
      }
    };
    // Only the first matching entry is changed. If a source was added twice, the later entry keeps
    // its old data.
    AdjacencyNodesSourceEntry entry = (AdjacencyNodesSourceEntry)IterableExtensions.firstOrDefault(nodesSources, p);
    if (entry==null) {
      throw ExceptionHelper.createIllegalArgumentException("nodesSource not part of this GraphBuilder", "nodesSource");
    }
    // The new items only take effect on the next buildGraph or updateGraph call.
    entry.items = data;
  }

  /**
   * Actually creates the graph using the previously defined configuration.
   */
  @Nonnull
  public IGraph buildGraph() {
    // Only the builder's bookkeeping is reset here; items already in the graph from an earlier
    // build stay in place, and the retained id sets are not cleared.
    deferredActions = new java.util.ArrayList<>();
    nodeMap.clear();
    nodeData.clear();
    edgeMap.clear();
    edgeData.clear();
    delayedCreationHelper.reset();
    for (final IAdjacencyNodesSource nodesSource : nodesSources) {
      // Each source gets one create action; the actions run later, in reverse order, inside
      // runDeferredActions.
      addDeferredAction(AdjacencyGraphBuilder.nodesSourceCallback(nodesSource, createNodesId));
    }
    runDeferredActions();
    // This runs only after the action stack and every pending delayed creation have been drained.
    delayedCreationHelper.complete();
    builderContext.flush();
    // Set only after a build that did not throw, so a failed first build makes the next
    // updateGraph call try a full build again.
    graphBuilt = true;
    return this.graph;
  }

  /**
   * Updates the graph using the previously defined configuration.
   */
  public void updateGraph() {
    if (!graphBuilt) {
      // With no graph built yet, an update is simply a full build.
      buildGraph();
    } else {
      // Unlike buildGraph, the row maps are kept, so sources can look up existing nodes and edges
      // through the context's node and edge functions and mark their rows as retained.
      deferredActions = new java.util.ArrayList<>();
      delayedCreationHelper.reset();
      for (final IAdjacencyNodesSource nodesSource : nodesSources) {
        // Each source gets an update action instead of a create action.
        addDeferredAction(AdjacencyGraphBuilder.nodesSourceCallback(nodesSource, updateNodesId));
      }
      runDeferredActions();
      delayedCreationHelper.complete();
      // Edges are pruned before nodes, so each stale edge gets its own graph removal call and
      // removal event before any node is removed.
      removeStaleItems(edgeMap, retainedEdgeIds, edgeData, edgeRemovedCallback(this, edgeRemovedHandlerId));
      removeStaleItems(nodeMap, retainedNodeIds, nodeData, nodeRemovedCallback(this, nodeRemovedHandlerId));
      // Clearing the retained sets means every row has to be marked again in the next update. For
      // example, row A is kept now, but if it is missing from the next data it is removed then.
      clearRetained();
      builderContext.flush();
    }
  }

  /**
   * Records the row's edge and data and raises the created event without marking the row as
   * retained. The edge created hook uses this one.
   */
  private void storeEdge(Object row, @Nonnull IEdge edge, Object data) {
    edgeMap.put(row, edge);
    edgeData.put(row, data);
    onEdgeCreated(edge, data);
  }

  /**
   * Same as storeEdge, but it also marks the row as retained, so the removeStaleItems pass of the
   * current update keeps the edge.
   */
  private void createEdge(Object row, @Nonnull IEdge edge, Object data) {
    retainedEdgeIds.add(row);
    storeEdge(row, edge, data);
  }

  /**
   * Keeps the existing edgeMap entry and only replaces the row's data. Marking the row as retained
   * protects it from pruning.
   */
  private void updateEdge(Object row, @Nonnull IEdge edge, Object data) {
    retainedEdgeIds.add(row);
    edgeData.put(row, data);
    onEdgeUpdated(edge, data);
  }

  /**
   * Returns null when the row has no node. Rows are matched with HashMap equals and hashCode
   * semantics.
   */
  private INode findNode(Object row) {
    ObjectReference<INode> v = new ObjectReference<>();
    if (MapExtensions.tryGetValue(nodeMap, row, v)) {
      return v.value;
    }
    return null;
  }

  private boolean isNodeRetained(Object row) {
    return retainedNodeIds.contains(row);
  }

  private boolean isEdgeRetained(Object row) {
    return retainedEdgeIds.contains(row);
  }

  /**
   * Callback for a node created during a build. It records the row, raises the created event and
   * registers the node with the delayed creation helper. It then pushes an action that creates the
   * node's related items. The push is last in, first out: if a source creates nodes n1 and n2,
   * n2's related items are made first, then n1's, and only after that are earlier queued source
   * actions run.
   */
  final <T>MultiConsumer3<Object,INode,Object> newNodeCallback(final AdjacencyNodesSource<T> source) {
    return new MultiConsumer3<Object,INode,Object>()
    {
      @Override
      public void accept(java.lang.Object row, INode node, java.lang.Object data) {
        final ObjectReference<java.lang.Object> d = new ObjectReference<>(data);
        final ObjectReference<INode> n = new ObjectReference<>(node);
        final ObjectReference<java.lang.Object> r = new ObjectReference<>(row);
        nodeMap.put(r.value, n.value);
        nodeData.put(r.value, d.value);
        onNodeCreated(n.value, d.value);
        delayedCreationHelper.register(r.value, n.value);
        addDeferredAction(new java.util.function.Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
          @Override
          public void accept(BuilderContext<AdjacencyGraphBuilder> ctx) {
            source.createRelatedItems(ctx, r.value, n.value, d.value);
          }
        });
      }
    };
  }

  /**
   * Callback for a node created during an update. Like newNodeCallback, it raises the created
   * event, but it also marks the row as retained so the prune step keeps it. Its deferred action
   * calls updateRelatedItems instead of createRelatedItems.
   */
  final <T>MultiConsumer3<Object,INode,Object> newRetainedNodeCallback(final AdjacencyNodesSource<T> source) {
    return new MultiConsumer3<Object,INode,Object>()
    {
      @Override
      public void accept(java.lang.Object row, INode node, java.lang.Object data) {
        final ObjectReference<java.lang.Object> d = new ObjectReference<>(data);
        final ObjectReference<INode> n = new ObjectReference<>(node);
        final ObjectReference<java.lang.Object> r = new ObjectReference<>(row);
        nodeMap.put(r.value, n.value);
        nodeData.put(r.value, d.value);
        retainedNodeIds.add(r.value);
        onNodeCreated(n.value, d.value);
        delayedCreationHelper.register(r.value, n.value);
        addDeferredAction(new java.util.function.Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
          @Override
          public void accept(BuilderContext<AdjacencyGraphBuilder> ctx) {
            source.updateRelatedItems(ctx, r.value, n.value, d.value);
          }
        });
      }
    };
  }

  /**
   * Callback for a node that already exists during an update. It refreshes the row's node and
   * data, marks the row as retained, raises the updated event, and schedules updateRelatedItems.
   */
  final <T>MultiConsumer3<Object,INode,Object> updatedNodeCallback(final AdjacencyNodesSource<T> source) {
    return new MultiConsumer3<Object,INode,Object>()
    {
      @Override
      public void accept(java.lang.Object row, INode node, java.lang.Object data) {
        final ObjectReference<java.lang.Object> d = new ObjectReference<>(data);
        final ObjectReference<INode> n = new ObjectReference<>(node);
        final ObjectReference<java.lang.Object> r = new ObjectReference<>(row);
        nodeMap.put(r.value, n.value);
        nodeData.put(r.value, d.value);
        retainedNodeIds.add(r.value);
        onNodeUpdated(n.value, d.value);
        delayedCreationHelper.register(r.value, n.value);
        addDeferredAction(new java.util.function.Consumer<BuilderContext<AdjacencyGraphBuilder>>() {
          @Override
          public void accept(BuilderContext<AdjacencyGraphBuilder> ctx) {
            source.updateRelatedItems(ctx, r.value, n.value, d.value);
          }
        });
      }
    };
  }

  private void clearRetained() {
    retainedNodeIds.clear();
    retainedEdgeIds.clear();
  }

  /**
   * Iterates over a copied list of the entries, because the HashMap is modified inside the loop.
   * For each key not in retainedIds, it removes the item from the graph and from the map, calls
   * the callback with the item's stored data, and then drops that data.
   */
  private <T extends IModelItem>void removeStaleItems(Map<Object,T> map, HashSet<Object> retainedIds, Map<Object,Object> data, BiConsumer<T,Object> removedCallback) {
    for (final java.util.Map.Entry<Object,T> entry : IterableExtensions.toList(map.entrySet())) {
      Object key = entry.getKey();
      T value = entry.getValue();
      if (!retainedIds.contains(key)) {
        this.graph.remove(value);
        map.remove(key);
        // The data is read before it is removed, so the removal listener still receives the row's
        // data.
        removedCallback.accept(value, data.get(key));
        data.remove(key);
      }
    }
  }

  /**
   * Drops only the row's entry from edgeMap. No event is raised and the graph is not touched here.
   */
  private void removeEdgeEntry(Object row, @Nonnull IEdge edge, Object data) {
    edgeMap.remove(row);
  }

  /**
   * Returns null when the row has no edge.
   */
  private IEdge findEdge(Object row) {
    ObjectReference<IEdge> v = new ObjectReference<>();
    if (MapExtensions.tryGetValue(edgeMap, row, v)) {
      return v.value;
    }
    return null;
  }

  /**
   * Adds an action that is run while the graph is populated from the nodes sources.
   * The most recently added action runs first.
   */
  final void addDeferredAction(java.util.function.Consumer<BuilderContext<AdjacencyGraphBuilder>> action) {
    // deferredActions is created only at the start of buildGraph or updateGraph, so this must only
    // be called while one of them is running.
    deferredActions.add(action);
  }

  /**
   * The inner loop drains the action stack. The outer loop runs again if processing pending
   * delayed creations left new actions on the stack, and it ends only when both are empty.
   */
  private void runDeferredActions() {
    // Guards against an endless sequence of actions
    int recursionLimit = 1 << 22;
    do {
      while (deferredActions.size() > 0) {
        if (--recursionLimit==0) {
          throw new IllegalStateException("Recursion limit reached.");
        }
        // The top action is removed before it runs, so actions it pushes land above its old slot
        // and run before the older entries beneath it.
        java.util.function.Consumer<BuilderContext<AdjacencyGraphBuilder>> action = deferredActions.get(((int)(deferredActions.size())) - 1);
        deferredActions.remove(((int)(deferredActions.size())) - 1);
        // Every action receives the same builder context, which was created once in the
        // constructor.
        action.accept(this.builderContext);
      }
      delayedCreationHelper.processPending();
    } while(deferredActions.size()>0);
  }

  /**
   * Called after a node is created in the graph.
   */
  protected void onNodeCreated(@Nonnull INode node, @Nonnull Object row) {
    // The callbacks pass the row's stored data item as the row argument. When no listener is
    // registered, the handler is null and nothing is raised.
    if (nodeCreatedHandler!=null) {
      nodeCreatedHandler.onEvent(this, new GraphBuilderItemEventArgs<INode,Object>(this.graph, node, row));
    }
  }

  /**
   * Called after a node is updated in the graph.
   */
  protected void onNodeUpdated(@Nonnull INode node, @Nonnull Object row) {
    if (nodeUpdatedHandler!=null) {
      nodeUpdatedHandler.onEvent(this, new GraphBuilderItemEventArgs<INode,Object>(this.graph, node, row));
    }
  }

  /**
   * Called after a node is removed from the graph.
   */
  protected void onNodeRemoved(@Nonnull INode graphNode, @Nonnull Object tableItem) {
    // Called from removeStaleItems with the removed node and the data it had in nodeData.
    if (nodeRemovedHandler!=null) {
      nodeRemovedHandler.onEvent(this, new GraphBuilderItemEventArgs<INode,Object>(this.graph, graphNode, tableItem));
    }
  }

  /**
   * Called after an edge is created in the graph.
   */
  protected void onEdgeCreated(@Nonnull IEdge edge, @Nonnull Object row) {
    if (edgeCreatedHandler!=null) {
      edgeCreatedHandler.onEvent(this, new GraphBuilderItemEventArgs<IEdge,Object>(this.graph, edge, row));
    }
  }

  /**
   * Called after an edge is updated in the graph.
   */
  protected void onEdgeUpdated(@Nonnull IEdge edge, @Nonnull Object row) {
    if (edgeUpdatedHandler!=null) {
      edgeUpdatedHandler.onEvent(this, new GraphBuilderItemEventArgs<IEdge,Object>(this.graph, edge, row));
    }
  }

  /**
   * Called after an edge is removed from the graph.
   */
  protected void onEdgeRemoved(@Nonnull IEdge edge, @Nonnull Object row) {
    // Called from removeStaleItems after the edge is already gone from the graph and from edgeMap.
    if (edgeRemovedHandler!=null) {
      edgeRemovedHandler.onEvent(this, new GraphBuilderItemEventArgs<IEdge,Object>(this.graph, edge, row));
    }
  }

  /**
   * Called after a label is added to the graph.
   */
  protected void onLabelAdded(@Nonnull ILabel label, @Nonnull Object row) {
    // Only reached through the label hooks that the constructor puts into the builder context.
    if (labelAddedHandler!=null) {
      labelAddedHandler.onEvent(this, new GraphBuilderItemEventArgs<ILabel,Object>(this.graph, label, row));
    }
  }

  /**
   * Called after a label is updated in the graph.
   */
  protected void onLabelUpdated(@Nonnull ILabel label, @Nonnull Object row) {
    if (labelUpdatedHandler!=null) {
      labelUpdatedHandler.onEvent(this, new GraphBuilderItemEventArgs<ILabel,Object>(this.graph, label, row));
    }
  }

  /**
   * Called when a label is removed from the graph.
   */
  protected void onLabelRemoved(@Nonnull ILabel label, @Nonnull Object row) {
    if (labelRemovedHandler!=null) {
      labelRemovedHandler.onEvent(this, new GraphBuilderItemEventArgs<ILabel,Object>(this.graph, label, row));
    }
  }

  /**
   * Maps each source row to its graph node. It is kept across updates and cleared only by
   * buildGraph.
   */
  private final Map<Object,INode> nodeMap = new HashMap<>();
  private final Map<Object,IEdge> edgeMap = new HashMap<>();
  /**
   * Holds the rows seen during the current update; after the update, any node or edge whose row is
   * missing here is removed.
   */
  private final HashSet<Object> retainedNodeIds = new HashSet<>();
  private final HashSet<Object> retainedEdgeIds = new HashSet<>();
  /**
   * Holds each row's data item, which is handed to the removal listeners when the row is pruned.
   */
  private final Map<Object,Object> nodeData = new HashMap<>();
  private final Map<Object,Object> edgeData = new HashMap<>();
  /**
   * Each element is an AdjacencyNodesSourceEntry holding a source and its current items.
   */
  private final ArrayList<IAdjacencyNodesSource> nodesSources = new ArrayList<>();
  private final IGraph graph;
  /**
   * Decides whether updateGraph does a full build or an incremental update.
   */
  private boolean graphBuilt;
  /**
   * Null until the first buildGraph or updateGraph call, then replaced with a fresh list on each
   * call.
   */
  private ArrayList<java.util.function.Consumer<BuilderContext<AdjacencyGraphBuilder>>> deferredActions;
  private final DelayedCreationHelper delayedCreationHelper;
  /**
   * Created once in the constructor and shared by every action and source during each build or
   * update.
   */
  private final BuilderContext<AdjacencyGraphBuilder> builderContext;

  /**
   * Each handler is null until a listener is added, and onNode, onEdge and onLabel methods skip
   * the event while it is null.
   */
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeCreatedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeUpdatedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeRemovedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeCreatedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeUpdatedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeRemovedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelAddedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelUpdatedHandler;
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelRemovedHandler;

  /**
   * The tokens are created once as static finals and compared only by reference (==) in the
   * dispatchers. A hook only works when it is given one of these same instances.
   */
  final static MethodId nodeCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#GetNodeCallback(java.lang.Object)objectyWorks.Graph.INode");
  final static MethodId edgeCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#GetEdgeCallback(java.lang.Object)objectyWorks.Graph.IEdge");
  final static MethodId nodeIdUpdatedId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#NodeIdWasUpdated(java.lang.Object)objectbool");
  final static MethodId edgeIdUpdatedId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeIdWasUpdated(java.lang.Object)objectbool");
  final static MethodId edgeCreatedCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  final static MethodId edgeUpdatedCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeUpdatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  final static MethodId edgeRemovedCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#EdgeRemovedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  final static MethodId updateGraphEdgeCreatedId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#UpdateGraphEdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  final static MethodId scheduleDelayedCreationId=MethodId.create("com.syvoto.yfiles.graph.builder.DelayedCreationHelper#ScheduleDelayedCreation(java.lang.Object,java.lang.Object,java.util.function.Consumer)objectobjectSystem.Action<yWorks.Graph.INode>");
  final static MethodId labelAddedCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnLabelAdded(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  final static MethodId labelUpdatedCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnLabelUpdated(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  final static MethodId labelRemovedCallbackId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnLabelRemoved(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  final static MethodId createNodesId=MethodId.create("com.syvoto.yfiles.graph.builder.IAdjacencyNodesSource#CreateNodes(com.syvoto.yfiles.graph.builder.BuilderContext)yWorks.Graph.DataBinding.BuilderContext<yWorks.Graph.DataBinding.AdjacencyGraphBuilder>");
  final static MethodId updateNodesId=MethodId.create("com.syvoto.yfiles.graph.builder.IAdjacencyNodesSource#UpdateNodes(com.syvoto.yfiles.graph.builder.BuilderContext)yWorks.Graph.DataBinding.BuilderContext<yWorks.Graph.DataBinding.AdjacencyGraphBuilder>");
  final static MethodId edgeRemovedHandlerId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnEdgeRemoved(com.syvoto.yfiles.graph.IEdge,java.lang.Object)yWorks.Graph.IEdgeobject");
  final static MethodId nodeRemovedHandlerId=MethodId.create("com.syvoto.yfiles.graph.builder.AdjacencyGraphBuilder#OnNodeRemoved(com.syvoto.yfiles.graph.INode,java.lang.Object)yWorks.Graph.INodeobject");

  /**
   * Resolves a row to its node through findNode. Any token other than nodeCallbackId makes every
   * call throw.
   */
  static Function<Object,INode> nodeCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new Function<Object,INode>()
    {
      @Override
      public INode apply(java.lang.Object row) {
        if (methodId==AdjacencyGraphBuilder.nodeCallbackId) {
          return instance.findNode(row);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Resolves a row to its edge through findEdge, so a source can tell whether a row's edge already
   * exists.
   */
  static Function<Object,IEdge> edgeCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new Function<Object,IEdge>()
    {
      @Override
      public IEdge apply(java.lang.Object row) {
        if (methodId==AdjacencyGraphBuilder.edgeCallbackId) {
          return instance.findEdge(row);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * One factory serves both retained-id checks. edgeIdUpdatedId asks retainedEdgeIds,
   * nodeIdUpdatedId asks retainedNodeIds, and any other token throws when called.
   */
  static Function<Object,Boolean> edgeIdCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new Function<Object,Boolean>()
    {
      @Override
      public Boolean apply(java.lang.Object row) {
        if (methodId==AdjacencyGraphBuilder.edgeIdUpdatedId) {
          return instance.isEdgeRetained(row);
        }
        if (methodId==AdjacencyGraphBuilder.nodeIdUpdatedId) {
          return instance.isNodeRetained(row);
        }
        throw new IllegalArgumentException();
      }
    };
  }

  /**
   * Maps four tokens to four private edge methods. The update-created token goes to createEdge,
   * which marks the row as retained, while the plain created token goes to storeEdge, which does
   * not.
   */
  static MultiConsumer3<Object,IEdge,Object> edgeEventCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new MultiConsumer3<Object,IEdge,Object>()
    {
      @Override
      public void accept(java.lang.Object row, IEdge edge, java.lang.Object data) {
        if (methodId==AdjacencyGraphBuilder.updateGraphEdgeCreatedId) {
          instance.createEdge(row, edge, data);
        } else if (methodId==AdjacencyGraphBuilder.edgeRemovedCallbackId) {
          instance.removeEdgeEntry(row, edge, data);
        } else if (methodId==AdjacencyGraphBuilder.edgeUpdatedCallbackId) {
          instance.updateEdge(row, edge, data);
        } else if (methodId==AdjacencyGraphBuilder.edgeCreatedCallbackId) {
          instance.storeEdge(row, edge, data);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Forwards row, data and callback unchanged to the helper's schedule method.
   */
  static MultiConsumer3<Object,Object,Consumer<INode>> delayedCreationCallback(final DelayedCreationHelper instance, final MethodId methodId) {
    return new MultiConsumer3<Object,Object,Consumer<INode>>()
    {
      @Override
      public void accept(java.lang.Object row, java.lang.Object data, Consumer<INode> callback) {
        if (methodId==AdjacencyGraphBuilder.scheduleDelayedCreationId) {
          instance.schedule(row, data, callback);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Routes each label event to the matching protected onLabel method, so subclasses overriding
   * those methods see label changes.
   */
  static BiConsumer<ILabel,Object> labelCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new BiConsumer<ILabel,Object>()
    {
      @Override
      public void accept(ILabel item, java.lang.Object row) {
        if (methodId==AdjacencyGraphBuilder.labelRemovedCallbackId) {
          instance.onLabelRemoved(item, row);
        } else if (methodId==AdjacencyGraphBuilder.labelUpdatedCallbackId) {
          instance.onLabelUpdated(item, row);
        } else if (methodId==AdjacencyGraphBuilder.labelAddedCallbackId) {
          instance.onLabelAdded(item, row);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Wraps one source as a deferred action that calls either updateNodes or createNodes, depending
   * on which token was passed in.
   */
  static Consumer<BuilderContext<AdjacencyGraphBuilder>> nodesSourceCallback(final IAdjacencyNodesSource instance, final MethodId methodId) {
    return new Consumer<BuilderContext<AdjacencyGraphBuilder>>()
    {
      @Override
      public void accept(BuilderContext<AdjacencyGraphBuilder> context) {
        if (methodId==AdjacencyGraphBuilder.updateNodesId) {
          instance.updateNodes(context);
        } else if (methodId==AdjacencyGraphBuilder.createNodesId) {
          instance.createNodes(context);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Adapts onEdgeRemoved to the callback shape that removeStaleItems expects.
   */
  static BiConsumer<IEdge,Object> edgeRemovedCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new BiConsumer<IEdge,Object>()
    {
      @Override
      public void accept(IEdge e, Object row) {
        if (methodId==AdjacencyGraphBuilder.edgeRemovedHandlerId) {
          instance.onEdgeRemoved(e, row);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Adapts onNodeRemoved to the callback shape that removeStaleItems expects.
   */
  static BiConsumer<INode,Object> nodeRemovedCallback(final AdjacencyGraphBuilder instance, final MethodId methodId) {
    return new BiConsumer<INode,Object>()
    {
      @Override
      public void accept(INode e, Object row) {
        if (methodId==AdjacencyGraphBuilder.nodeRemovedHandlerId) {
          instance.onNodeRemoved(e, row);
        } else {
          throw new IllegalArgumentException();
        }
      }
    };
  }

  /**
   * Each add wraps the listener and combines it into the handler field that onNodeCreated checks;
   * the paired remove method takes it out again.
   */
  public final void addNodeCreatedListener(IEventListener<GraphBuilderItemEventArgs<INode,Object>> value) {
    nodeCreatedHandler=AbstractDelegate.combine(nodeCreatedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeNodeCreatedListener(IEventListener<GraphBuilderItemEventArgs<INode,Object>> value) {
    nodeCreatedHandler=AbstractDelegate.remove(nodeCreatedHandler, IEventListener.Delegate.create(value));
  }

  public final void addNodeUpdatedListener(IEventListener<GraphBuilderItemEventArgs<INode,Object>> value) {
    nodeUpdatedHandler=AbstractDelegate.combine(nodeUpdatedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeNodeUpdatedListener(IEventListener<GraphBuilderItemEventArgs<INode,Object>> value) {
    nodeUpdatedHandler=AbstractDelegate.remove(nodeUpdatedHandler, IEventListener.Delegate.create(value));
  }

  public final void addNodeRemovedListener(IEventListener<GraphBuilderItemEventArgs<INode,Object>> value) {
    nodeRemovedHandler=AbstractDelegate.combine(nodeRemovedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeNodeRemovedListener(IEventListener<GraphBuilderItemEventArgs<INode,Object>> value) {
    nodeRemovedHandler=AbstractDelegate.remove(nodeRemovedHandler, IEventListener.Delegate.create(value));
  }

  /**
   * Listeners added here fire from storeEdge, and through it from createEdge, which every edge
   * created through the context's edge hooks passes through.
   */
  public final void addEdgeCreatedListener(IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> value) {
    edgeCreatedHandler=AbstractDelegate.combine(edgeCreatedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeEdgeCreatedListener(IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> value) {
    edgeCreatedHandler=AbstractDelegate.remove(edgeCreatedHandler, IEventListener.Delegate.create(value));
  }

  public final void addEdgeUpdatedListener(IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> value) {
    edgeUpdatedHandler=AbstractDelegate.combine(edgeUpdatedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeEdgeUpdatedListener(IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> value) {
    edgeUpdatedHandler=AbstractDelegate.remove(edgeUpdatedHandler, IEventListener.Delegate.create(value));
  }

  public final void addEdgeRemovedListener(IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> value) {
    edgeRemovedHandler=AbstractDelegate.combine(edgeRemovedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeEdgeRemovedListener(IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> value) {
    edgeRemovedHandler=AbstractDelegate.remove(edgeRemovedHandler, IEventListener.Delegate.create(value));
  }

  /**
   * Label listeners fire only when a source reports labels through the context's label hooks.
   */
  public final void addLabelAddedListener(IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> value) {
    labelAddedHandler=AbstractDelegate.combine(labelAddedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeLabelAddedListener(IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> value) {
    labelAddedHandler=AbstractDelegate.remove(labelAddedHandler, IEventListener.Delegate.create(value));
  }

  public final void addLabelUpdatedListener(IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> value) {
    labelUpdatedHandler=AbstractDelegate.combine(labelUpdatedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeLabelUpdatedListener(IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> value) {
    labelUpdatedHandler=AbstractDelegate.remove(labelUpdatedHandler, IEventListener.Delegate.create(value));
  }

  public final void addLabelRemovedListener(IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> value) {
    labelRemovedHandler=AbstractDelegate.combine(labelRemovedHandler, IEventListener.Delegate.create(value));
  }

  public final void removeLabelRemovedListener(IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> value) {
    labelRemovedHandler=AbstractDelegate.remove(labelRemovedHandler, IEventListener.Delegate.create(value));
  }
}
