package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IEdgeDefaults;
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
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Supports building and incrementally updating tree structures.
 */
public class TreeBuilder 
{
  private final IGraph graph;

  private boolean built;

  private final ArrayList<SourceEntry> rootSources = new ArrayList<>();
  
  private ArrayList<Consumer<BuilderContext<TreeBuilder>>> pendingActions;
  
  private final Map<Object, INode> nodesById = new HashMap<Object, INode>();

  private final HashSet<Object> updatedIds = new HashSet<>();
  
  private final Map<INode, Object> dataItemsByNode = new HashMap<INode, Object>();
  
  private java.util.Map<Object, INode> nodesByDataItem;

  final DelayedCreationHelper delayedCreationHelper = new DelayedCreationHelper();
  
  private final BuilderContext<TreeBuilder> builderContext;
  
  static Function<Object, INode> nodeCallbackFunction(final TreeBuilder builder, final MethodId methodId) {
    return new Function<Object, INode>() {
      public INode apply(Object t) {
        try { if (methodId == getNodeCallbackId) return builder.findExistingNode(t); }catch (IllegalArgumentException e) {throw unwrap(e);}
        throw new IllegalArgumentException();
      }
      
      private static IllegalArgumentException unwrap(IllegalArgumentException x) {
        return x;
      }
    };
  }

  static Function<Object, Boolean> idUpdatedFunction(final TreeBuilder builder, final MethodId methodId) {
    return new Function<Object, Boolean>() {
      public Boolean apply(Object t) {
        try { if (methodId == edgeIdUpdatedId) return builder.isEdgeIdUpdated(t); }catch (IllegalArgumentException e) {throw unwrap(e);}
        try { if (methodId == nodeIdUpdatedId) return builder.isNodeIdUpdated(t); }catch (IllegalArgumentException e) {throw unwrap(e);}
        throw new IllegalArgumentException();
      }
      
      private static IllegalArgumentException unwrap(IllegalArgumentException x) {
        return x;
      }
    };
  }

  static MultiConsumer3<Object, Object, Consumer<INode>> delayedCreationConsumer(final DelayedCreationHelper helper, final MethodId methodId) {
    return new MultiConsumer3<Object, Object, Consumer<INode>>() {
      public void accept(Object arg1, Object arg2, Consumer<INode> arg3) {
        try { if (methodId == scheduleDelayedCreationId) { helper.scheduleDelayedCreation(arg1, arg2, arg3); return; }}catch (IllegalArgumentException e) {throw unwrap(e);}
        throw new IllegalArgumentException();
      }
      
      private static IllegalArgumentException unwrap(IllegalArgumentException x) {
        return x;
      }
    };
  }

  static BiConsumer<ILabel, Object> labelEventConsumer(final TreeBuilder builder, final MethodId methodId) {
    return new BiConsumer<ILabel, Object>() {
      public void accept(ILabel arg1, Object arg2) {
        try { if (methodId == labelRemovedId) { builder.onLabelRemoved(arg1, arg2);return; }}catch (IllegalArgumentException e) {throw unwrap(e);}
        try { if (methodId == labelUpdatedId) { builder.onLabelUpdated(arg1, arg2);return; }}catch (IllegalArgumentException e) {throw unwrap(e);}
        try { if (methodId == labelAddedId) { builder.onLabelAdded(arg1, arg2);return; }}catch (IllegalArgumentException e) {throw unwrap(e);}
        throw new IllegalArgumentException();
      }
      
      private static IllegalArgumentException unwrap(IllegalArgumentException x) {
        return x;
      }
    };
  }
  
  /** 
   * Creates a new instance of {@link com.syvoto.yfiles.graph.builder.TreeBuilder TreeBuilder}
   * <p>
   * The graph is created automatically and can be retrieved by the {@link #getGraph() getGraph} method.
   * </p>
   */
  public TreeBuilder() {
    this((IGraph)null);
  }
  
  /**
   * Creates a new instance of {@link com.syvoto.yfiles.graph.builder.TreeBuilder TreeBuilder}
   * @param targetGraph The graph that will be modified by this builder. If <code>null</code> a new graph will be
   * 	created.
   */
  public TreeBuilder(@Nullable final IGraph targetGraph) {
    // A null target graph gets a new DefaultGraph. This field is final, so the builder is bound to
    // a single graph for its whole lifetime.
    this.graph = targetGraph != null ? targetGraph : new DefaultGraph();

    // The context connects sources to this builder through callbacks selected by MethodId. A
    // callback built with an id it does not handle throws IllegalArgumentException when it is
    // called.
    BuilderContext context = new BuilderContext();
    context.addBuilder(this);
    context.addGraph(getGraph());
    context.addNodeCallback(nodeCallbackFunction(this, getNodeCallbackId));
    context.addNodeIdUpdatedPredicate(idUpdatedFunction(this, nodeIdUpdatedId));
    context.addEdgeIdUpdatedPredicate(idUpdatedFunction(this, edgeIdUpdatedId));
    context.addDelayedCreationScheduler(delayedCreationConsumer(delayedCreationHelper, scheduleDelayedCreationId));
    context.addLabelAdder(labelEventConsumer(this, labelAddedId));
    context.addLabelUpdater(labelEventConsumer(this, labelUpdatedId));
    context.addLabelRemover(labelEventConsumer(this, labelRemovedId));
    // Edge creation and edge addition both raise the created event. The first argument is ignored.
    context.addEdgeAdder(new MultiConsumer3<Object, IEdge, Object>() {
      public void accept(Object arg1, IEdge arg2, Object arg3) {
        TreeBuilder.this.onEdgeCreated(arg2, arg3);
      }
    });
    context.addEdgeUpdater(new MultiConsumer3<Object, IEdge, Object>() {
      public void accept(Object arg1, IEdge arg2, Object arg3) {
        TreeBuilder.this.onEdgeUpdated(arg2, arg3);
      }
    });
    context.addEdgeDeleter(new MultiConsumer3<Object, IEdge, Object>() {
      public void accept(Object arg1, IEdge arg2, Object arg3) {
        TreeBuilder.this.onEdgeRemoved(arg2, arg3);
      }
    });
    context.addEdgeCreator(new MultiConsumer3<Object, IEdge, Object>() {
      public void accept(Object arg1, IEdge arg2, Object arg3) {
        TreeBuilder.this.onEdgeCreated(arg2, arg3);
      }
    });
    builderContext = context;
  }
  
  /**
   * Gets the graph of this builder.
   */
  @Nonnull
  public final IGraph getGraph() {
    return graph;
  }
  
  /**
   * Creates a new {@link com.syvoto.yfiles.graph.builder.TreeNodesSource TreeNodesSource} instance and adds it
   * 	to the internal root sources collection.
   * @param itemsSource The data source for the nodes created.
   */
  @Nonnull
  public final <TDataItem> TreeNodesSource<TDataItem> createRootNodesSource(@Nonnull final Iterable<TDataItem> itemsSource) {
    return createRootNodesSource(itemsSource,  null);
  }

  /**
   * Creates a new {@link com.syvoto.yfiles.graph.builder.TreeNodesSource TreeNodesSource} instance and adds it
   * 	to the internal root sources collection.
   * @param itemsSource The data source for the nodes created.
   * @param idProvider The id provider that is used to identify nodes created for the data items.
   */
  @Nonnull
  public final <TDataItem> TreeNodesSource<TDataItem> createRootNodesSource(@Nonnull final Iterable<TDataItem> itemsSource, @Nullable final IdProvider<TDataItem> idProvider) {
    // The defaults are read through suppliers at creation time, so later changes to the graph's
    // defaults still apply.
    NodeCreator nodeCreator = new NodeCreator<>();
    nodeCreator.setDefaults(new NodeDefaultsDelegate(
                    new Supplier<INodeDefaults>() { 
                        public INodeDefaults get() { return getGraph().getNodeDefaults(); }
                    }));
    
    EdgeCreator edgeCreator = new EdgeCreator<>();
    edgeCreator.setDefaults(new EdgeDefaultsDelegate(
                new Supplier<IEdgeDefaults>() { 
                    public IEdgeDefaults get() { return getGraph().getEdgeDefaults(); }
                }));
  
    final TreeNodesSource<TDataItem> source = new TreeNodesSource<TDataItem>(nodeCreator, edgeCreator, idProvider);
    addRootNodesSource(itemsSource, source);
    return source;
  }
  
  /**
   * Creates a new {@link com.syvoto.yfiles.graph.builder.TreeNodesSource TreeNodesSource} instance that is
   * 	pre-configured for creating group nodes, and adds it to the internal root sources collection.
   * <p>
   * Nodes are created with the group node defaults of the graph.
   * </p>
   * @param itemsSource The data source for the nodes created.
   */
  @Nonnull
  public final <TDataItem> TreeNodesSource<TDataItem> createRootGroupNodesSource(@Nonnull final Iterable<TDataItem> itemsSource) {
    return createRootGroupNodesSource(itemsSource,  null);
  }

  /**
   * Creates a new {@link com.syvoto.yfiles.graph.builder.TreeNodesSource TreeNodesSource} instance that is
   * 	pre-configured for creating group nodes, and adds it to the internal root sources collection.
   * <p>
   * Nodes are created with the group node defaults of the graph.
   * </p>
   * @param itemsSource The data source for the nodes created.
   * @param idProvider The id provider that is used to identify nodes created for the data items.
   */
  @Nonnull
  public final <TDataItem> TreeNodesSource<TDataItem> createRootGroupNodesSource(@Nonnull final Iterable<TDataItem> itemsSource, @Nullable final IdProvider<TDataItem> idProvider) {
    NodeCreator nodeCreator = new NodeCreator<>();
    nodeCreator.setDefaults(new NodeDefaultsDelegate(
                    new Supplier<INodeDefaults>() { 
                        public INodeDefaults get() { return getGraph().getGroupNodeDefaults(); }
                    }));
    
    // Every item from this source becomes a group node.
    nodeCreator.setIsGroupPredicate(new Predicate<TDataItem>() {
      public boolean test(TDataItem arg) {
        return true;
      }
    });
    
    EdgeCreator edgeCreator = new EdgeCreator<>();
    edgeCreator.setDefaults(new EdgeDefaultsDelegate(
                new Supplier<IEdgeDefaults>() { 
                    public IEdgeDefaults get() { return getGraph().getEdgeDefaults(); }
                }));
  
    final TreeNodesSource<TDataItem> source = new TreeNodesSource<TDataItem>(nodeCreator, edgeCreator, idProvider);
    addRootNodesSource(itemsSource, source);
    return source;
  }
  
  /**
   * Adds a custom {@link com.syvoto.yfiles.graph.builder.TreeNodesSource TreeNodesSource} instance to the internal root
   * 	sources collection.
   * @param itemsSource The data source for the nodes created.
   * @param source The instance to add.
   */
  public final <TDataItem> void addRootNodesSource(@Nonnull final Iterable<TDataItem> itemsSource, @Nonnull final TreeNodesSource<TDataItem> source) {
    // Sources are kept in the order they were added, and their root actions are queued in that
    // order.
    rootSources.add((SourceEntry)new RootSourceEntry(source, itemsSource));
  }
  
  /**
   * Helper method for setting the data source of a registered {@link com.syvoto.yfiles.graph.builder.NodesSource NodesSource}
   * <p>
   * It searches the registered root sources for the specified one and changes its data source. If the nodesSource
   *   was not registered before, an {@link IllegalArgumentException} is thrown.
   * </p>
   * @param nodesSource The source to retrieve and set the new data source for.
   * @param items The new data source for the root node source.
   */
  public final <TDataItem> void setData(@Nonnull final NodesSource<TDataItem> nodesSource, @Nonnull final Iterable<TDataItem> items) {
    // Only sources added as root sources can be found here. Anything else throws
    // IllegalArgumentException. The new items take effect on the next build or update.
    RootSourceEntry entry = (RootSourceEntry) IterableExtensions.firstOrDefault(rootSources, 
      new Function<SourceEntry, Boolean>() {
        public Boolean apply(SourceEntry item) {
          if (!(item instanceof RootSourceEntry)) return false;
          RootSourceEntry rse = (RootSourceEntry)item;
          return rse.source == nodesSource;
        }
      });
    if (entry == null)
      throw ExceptionHelper.createIllegalArgumentException("nodesSource not part of this GraphBuilder", "nodesSource");
    
    entry.items = items;
  }
  
  /**
   * Creates the graph using the current data.
   * <p>
   * The registered root sources create their nodes, and subsequently the children of each created node are created.
   * </p>
   */
  @Nonnull
  public IGraph buildGraph() {
    // A full build discards all earlier id and data item mappings. The graph itself is not
    // cleared, so a graph passed to the constructor keeps its existing items.
    pendingActions = new ArrayList<Consumer<BuilderContext<TreeBuilder>>>();
    nodesById.clear();
    dataItemsByNode.clear();
    // The reverse index is rebuilt lazily on the next call to getNodeForItem.
    nodesByDataItem = null;
    
    delayedCreationHelper.clear();

    // Root actions are only queued here. Creating nodes and their children happens while the queue
    // is drained.
    createRootNodes();
    drainPendingActions();
    
    // Flushes delayed creations only after the queue is empty, so every node they refer to by id
    // has been created.
    delayedCreationHelper.flush();

    builderContext.finish();
    
    built = true;

    return getGraph();
  }

  /**
   * Updates the graph based on the current data.
   * <p> 
   * If no previous call to {@link #buildGraph() buildGraph} exists, this method will redirect to
   * 	{@link #buildGraph() buildGraph} instead.
   * </p>
   * <p>
   * Nodes whose ids were not reported during the update are removed together with their edges.
   * </p>
   */
  public void updateGraph() {
    // The first call always performs a full build, because no id mappings exist to compare against
    // yet.
    if(!built) {
      buildGraph();
      return;
    }
    
    // The maps are kept during an update. Nodes found again are marked in updatedIds, and those
    // left unmarked are removed afterwards.
    pendingActions = new ArrayList<Consumer<BuilderContext<TreeBuilder>>>();
    
    delayedCreationHelper.clear();
    
    updateRootNodes();
    drainPendingActions();
    
    delayedCreationHelper.flush();

    // Stale nodes are removed only after all sources and delayed creations have run, so ids
    // reported late are still counted as updated.
    removeStaleNodes();
    // Cleared after every update, so each update has to report every surviving id again.
    updatedIds.clear();

    builderContext.finish();
    
  }
  
  /**
   * Retrieves a registered node by an id returned by an {@link IdProvider}.
   * @param id The id that identifies the node.
   * @return The node created for the data identified by the id.
   */
  @Nullable
  public <TId> INode getNodeById(@Nonnull final TId id) {
    ObjectReference<INode> value = new ObjectReference<INode>();
    return MapExtensions.tryGetValue(nodesById, id, value) ? value.value : null;
  }
  
  /**
   * Retrieves a registered node by the data item it was associated with.
   * <p>
   * On first use this method creates a cache of the data items of all nodes in the graph.
   * This cache is cleared when {@link #buildGraph() buildGraph()} is called.
   * </p>
   * @param dataItem The data item to search for.
   * @return The node associated with the data item or <code>null</code>
   */
  @Nullable
  @SuppressWarnings({"unchecked", "rawtypes"})
  public <TDataItem> INode getNodeForItem(@Nonnull final TDataItem dataItem) {
    String flowMarker = NodesSource.getFlowMarker();
    ObjectReference<INode> value = new ObjectReference<INode>();
    // Builds the reverse index from dataItemsByNode on first use. After that, node creation,
    // update and removal keep it current through indexNode and removeFromNodeIndex. If two nodes
    // share a data item, the entry written last wins.
    if(null == nodesByDataItem) {
      nodesByDataItem = new HashMap<Object, INode>();
      for (Map.Entry<INode, Object> entry : dataItemsByNode.entrySet()) {
        value.value = entry.getKey();
        Object item = entry.getValue();
        ((java.util.Map)this.nodesByDataItem).put(item, value.value);
        
        if(flowMarker == null) {
          return null;
        }
      }
      
    }
    return MapExtensions.tryGetValue(nodesByDataItem, dataItem, value) ? value.value : null;
  }
  
  /**
   * Retrieves the data item that was used to add an existing node.
   * @param node The node to retrieve the data item for.
   * @return The data item associated with the node or <code>null</code>
   */
  @Nullable
  public Object getDataItem(@Nonnull final INode node) {
    ObjectReference<Object> result = new ObjectReference<Object>();
    return MapExtensions.tryGetValue(dataItemsByNode, node, result) ? result.value : null;
  }
  
  /**
   * Retrieves the data item that was used to add an existing edge.
   * <p>
   * The data item of the target node of the edge will be returned.
   * </p>
   * @param edge The edge to retrieve the data item for.
   * @return The data item associated with the target node or <code>null</code>
   */
  @Nullable
  public Object getDataItem(@Nonnull final IEdge edge) {
    // An edge has no data item of its own. It reports the data item of its target node, which is
    // the child node.
    INode targetNode = GraphExtensions.getTargetNode(edge);
    ObjectReference<Object> result = new ObjectReference<Object>();
    return MapExtensions.tryGetValue(dataItemsByNode, targetNode, result) ? result.value : null;
  }
  
  /**
   * Runs the queued actions last-in-first-out, so the children of the most recently created node
   * are handled before its siblings. Each action may queue more actions, so the loop stops only
   * when both the queue and the delayed creations are empty.
   */
  private void drainPendingActions() {
    String flowMarker = NodesSource.getFlowMarker();
    // limits the number of processed actions to stop endless creation cycles
    int k = 4194304;
    while(true) {
      int count;
      if(pendingActions.size() > 0) {
        --k;
        count = k;
        if(flowMarker != null) {
          if(count == 0) {
            throw new IllegalStateException("Recursion limit reached.");
          }
          
          // The action is removed before it runs, so anything it queues ends up on top and runs
          // next.
          Consumer<BuilderContext<TreeBuilder>> pa = pendingActions.get(pendingActions.size() - 1);
          pendingActions.remove(pendingActions.size() - 1);
          pa.accept(builderContext);
          continue;
        }
      } else {
        // delayed creations may schedule further actions
        delayedCreationHelper.process();
        // After the delayed creations are processed, a count of zero means nothing new was queued
        // and the build is complete.
        count = pendingActions.size();
      }
      if(count <= 0) {
        return;
      }
    }
  }
  
  private void createRootNodes() {
    String flowMarker = NodesSource.getFlowMarker();
    for (SourceEntry entry : rootSources) {
      TreeBuilder.this.addPendingAction(TreeBuilder.sourceActionConsumer(entry, createNodesId));
      
      if(flowMarker == null) {
        break;
      }
    }
  }

  static Consumer<BuilderContext<TreeBuilder>> sourceActionConsumer(final SourceEntry source, final MethodId methodId) {
    return new Consumer<BuilderContext<TreeBuilder>>() {
      public void accept(BuilderContext<TreeBuilder> arg) {
        try { if (methodId == updateNodesId) { source.updateNodes(arg);return; }}catch (IllegalArgumentException e) {throw unwrap(e);}
        try { if (methodId == createNodesId) { source.createNodes(arg);return; }}catch (IllegalArgumentException e) {throw unwrap(e);}
        throw new IllegalArgumentException();
      }
      
      private static IllegalArgumentException unwrap(IllegalArgumentException x) {
        return x;
      }
    };
  }
  
  private void updateRootNodes() {
    String flowMarker = NodesSource.getFlowMarker();
    for (SourceEntry entry : rootSources) {
      TreeBuilder.this.addPendingAction(TreeBuilder.sourceActionConsumer(entry, updateNodesId));
      
      if(flowMarker == null) {
        break;
      }
    }
  }
  
  /**
   * Removes every registered node whose id was not marked during this update, along with its
   * incoming and outgoing edges. It iterates over a copy of the entries because nodes are removed
   * from nodesById inside the loop.
   */
  private void removeStaleNodes() {
    String flowMarker = NodesSource.getFlowMarker();
    for (Map.Entry entry : IterableExtensions.toList(nodesById.entrySet())) {
        Object id = entry.getKey();
        INode node = (INode)entry.getValue();
        if(!updatedIds.contains(id)) {
          Object dataItem = dataItemsByNode.get(node);
          removeNode: {
            // The node may already have been removed from the graph by other code. Its bookkeeping
            // is still cleared and the removal event is still raised.
            if(graph.contains((IModelItem)node)) {
              // In a tree a node has at most one incoming edge, the one from its parent. That edge
              // is reported with the removed node's own data item, since an edge's data item is
              // the data item of its target node.
              IEdge inEdge = IterableExtensions.firstOrDefault(GraphExtensions.inEdgesAt(graph, node));
              if(inEdge != null) {
                removeEdge(inEdge, dataItem);
              }
              
              // Each outgoing edge is reported with the data item of its child, matching
              // getDataItem(IEdge). The child nodes are not removed here. They are removed only if
              // their own ids were not marked.
              for(IEdge e : IterableExtensions.toList(GraphExtensions.outEdgesAt(graph, node))) {
                removeEdge(e, dataItemsByNode.get((INode) e.getTargetPort().getOwner()));
                if(flowMarker == null) {
                  break removeNode;
                }
              }
              
              graph.remove((IModelItem)node);
            }
            
            // The maps are cleared after the removal event, so listeners can still look up the
            // data item through dataItemsByNode while the event runs.
            nodesById.remove(id);
            onNodeRemoved(node, dataItem);
            dataItemsByNode.remove(node);
          }
          // This runs for every stale id, even when the node was already gone from the graph.
          removeFromNodeIndex(dataItem);
        }
        if(flowMarker == null) {
          break;
        }
    }
    
  }
  
  private void removeFromNodeIndex(Object dataItem) {
    if(null != nodesByDataItem) {
      nodesByDataItem.remove(dataItem);
    }
    
  }
  
  private void removeEdge(IEdge edge, Object edgeDataItem) {
    if(graph.contains(edge)) {
      graph.remove(edge);
    }
    onEdgeRemoved(edge, edgeDataItem);
  }
  
  final void addPendingAction(Consumer<BuilderContext<TreeBuilder>> action) {
    pendingActions.add(action);
  }
  
  /**
   * Used during a full build. It registers the node under its id and data item, raises the created
   * event, and queues the creation of its children.
   */
  final <T>MultiConsumer3<Object, INode, Object> nodeCreator(final TreeNodesSource<T> source) {
    return new MultiConsumer3<Object, INode, Object>() {
      public void accept(Object id, INode node, Object dataItem) {
        final ObjectReference<Object> dataItemRef = (ObjectReference<Object>)new ObjectReference(dataItem);
        final ObjectReference<INode> nodeRef = (ObjectReference<INode>)new ObjectReference(node);
        nodesById.put(id, nodeRef.value);
        dataItemsByNode.put(nodeRef.value, dataItemRef.value);
        indexNode(dataItemRef.value, nodeRef.value, null);
        // Registers the node under its id so that delayed creations waiting on this id can
        // complete once the queue has drained.
        delayedCreationHelper.add(id, nodeRef.value);
        onNodeCreated(nodeRef.value, dataItemRef.value);
        
        addPendingAction(new Consumer<BuilderContext<TreeBuilder>>() {
          public void accept(BuilderContext<TreeBuilder> args) {
            source.invokeCreateHandlers(args, nodeRef.value, dataItemRef.value);
          }
        });
      }
    };
  }
  
  /**
   * Does nothing until getNodeForItem has built the index. On an update, the entry for the old
   * data item is dropped so that it no longer resolves to this node.
   */
  private void indexNode(Object dataItem, INode node, Object oldDataItem) {
    if(null == nodesByDataItem) {
      return;
    }
    
    if(null != oldDataItem) {
      nodesByDataItem.remove(oldDataItem);
    }
    
    nodesByDataItem.put(dataItem, node);
  }
  
  /**
   * Used during an update for nodes that are new. The id is marked as updated so removeStaleNodes
   * keeps the node, and the children are queued for update rather than creation.
   */
  final <T>MultiConsumer3<Object, INode, Object> markedNodeCreator(final TreeNodesSource<T> source) {
    return new MultiConsumer3<Object, INode, Object>() {
      public void accept(Object id, INode node, Object dataItem) {
        final ObjectReference<Object> dataItemRef = (ObjectReference<Object>)new ObjectReference(dataItem);
        final ObjectReference<INode> nodeRef = (ObjectReference<INode>)new ObjectReference(node);
        nodesById.put(id, nodeRef.value);
        dataItemsByNode.put(nodeRef.value, dataItemRef.value);
        indexNode(dataItemRef.value, nodeRef.value, null);
        updatedIds.add(id);
        delayedCreationHelper.add(id, nodeRef.value);
        onNodeCreated(nodeRef.value, dataItemRef.value);
        
        addPendingAction(new Consumer<BuilderContext<TreeBuilder>>() {
          public void accept(BuilderContext<TreeBuilder> args) {
            source.invokeUpdateHandlers(args, nodeRef.value, dataItemRef.value);
          }
        });
      }
    };
  }
  
  /**
   * Used during an update for nodes that already exist. The old data item is read before it is
   * overwritten so the reverse index can drop its entry.
   */
  final <T>MultiConsumer3<Object, INode, Object> nodeUpdater(final TreeNodesSource<T> source) {
    return new MultiConsumer3<Object, INode, Object>() {
      public void accept(Object id, INode node, Object dataItem) {
        final ObjectReference<Object> dataItemRef = (ObjectReference<Object>)new ObjectReference(dataItem);
        final ObjectReference<INode> nodeRef = (ObjectReference<INode>)new ObjectReference(node);
        nodesById.put(id, nodeRef.value);
        final Object oldDataItem = dataItemsByNode.get(nodeRef.value);
        
        dataItemsByNode.put(nodeRef.value, dataItemRef.value);
        indexNode(dataItemRef.value, nodeRef.value, oldDataItem);
        updatedIds.add(id);
        delayedCreationHelper.add(id, nodeRef.value);
        onNodeUpdated(nodeRef.value, dataItemRef.value);
        
        addPendingAction(new Consumer<BuilderContext<TreeBuilder>>() {
          public void accept(BuilderContext<TreeBuilder> args) {
            source.invokeUpdateHandlers(args, nodeRef.value, dataItemRef.value);
          }
        });
      }
    };
  }
  
  /**
   * Returns the node registered for the id only if it is still in the graph. If it was removed
   * from the graph by other code, its stale mapping is dropped and a removal event is raised, so
   * the caller can create a new node for that id.
   */
  final INode findExistingNode(Object id) {
    ObjectReference<INode> result = new ObjectReference<INode>();
    if(!MapExtensions.tryGetValue(nodesById, id, result)) {
      return null;
    }
    
    if(graph.contains((IModelItem)result.value)) {
      return result.value;
    }
    
    nodesById.remove(id);
    
    Object dataItem = dataItemsByNode.get(result.value);
    onNodeRemoved(result.value, dataItem);
    dataItemsByNode.remove(result.value);
    
    removeFromNodeIndex(dataItem);
    
    return null;
  }
  
  private boolean isNodeIdUpdated(Object nodeId) {
    return updatedIds.contains(nodeId);
  }
  
  /**
   * Always false, so no edge id ever counts as updated.
   */
  private boolean isEdgeIdUpdated(Object o) {
    return false;
  }
  
  static final MethodId getNodeCallbackId = MethodId.create("com.syvoto.yfiles.graph.builder.TreeBuilder#GetNodeCallback(java.lang.Object)objectyWorks.Graph.INode");
  static final MethodId nodeIdUpdatedId = MethodId.create("com.syvoto.yfiles.graph.builder.TreeBuilder#NodeIdWasUpdated(java.lang.Object)objectbool");
  static final MethodId edgeIdUpdatedId = MethodId.create("com.syvoto.yfiles.graph.builder.TreeBuilder#EdgeIdWasUpdated(java.lang.Object)objectbool");
  static final MethodId scheduleDelayedCreationId = MethodId.create("com.syvoto.yfiles.graph.builder.DelayedCreationHelper#ScheduleDelayedCreation(java.lang.Object,java.lang.Object,java.util.function.Consumer)objectobjectSystem.Action<yWorks.Graph.INode>");
  static final MethodId labelAddedId = MethodId.create("com.syvoto.yfiles.graph.builder.TreeBuilder#OnLabelAdded(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId labelUpdatedId = MethodId.create("com.syvoto.yfiles.graph.builder.TreeBuilder#OnLabelUpdated(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId labelRemovedId = MethodId.create("com.syvoto.yfiles.graph.builder.TreeBuilder#OnLabelRemoved(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId createNodesId = MethodId.create("com.syvoto.yfiles.graph.builder.IParentNodeSource#CreateNodes(com.syvoto.yfiles.graph.builder.BuilderContext)yWorks.Graph.DataBinding.BuilderContext<yWorks.Graph.DataBinding.TreeBuilder>");
  static final MethodId updateNodesId = MethodId.create("com.syvoto.yfiles.graph.builder.IParentNodeSource#UpdateNodes(com.syvoto.yfiles.graph.builder.BuilderContext)yWorks.Graph.DataBinding.BuilderContext<yWorks.Graph.DataBinding.TreeBuilder>");

  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeCreatedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeUpdatedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode,Object>> nodeRemovedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeCreatedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeUpdatedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge,Object>> edgeRemovedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelAddedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelUpdatedDelegate;
  
  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel,Object>> labelRemovedDelegate;
  
  public final void addNodeCreatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener)
  {
    nodeCreatedDelegate = AbstractDelegate.combine(nodeCreatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeNodeCreatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener)
  {
    nodeCreatedDelegate = AbstractDelegate.remove(nodeCreatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addNodeUpdatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener)
  {
    nodeUpdatedDelegate = AbstractDelegate.combine(nodeUpdatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeNodeUpdatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener)
  {
    nodeUpdatedDelegate = AbstractDelegate.remove(nodeUpdatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addNodeRemovedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener)
  {
    nodeRemovedDelegate = AbstractDelegate.combine(nodeRemovedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeNodeRemovedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<INode,Object>> listener)
  {
    nodeRemovedDelegate = AbstractDelegate.remove(nodeRemovedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addEdgeCreatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener)
  {
    edgeCreatedDelegate = AbstractDelegate.combine(edgeCreatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeEdgeCreatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener)
  {
    edgeCreatedDelegate = AbstractDelegate.remove(edgeCreatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addEdgeUpdatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener)
  {
    edgeUpdatedDelegate = AbstractDelegate.combine(edgeUpdatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeEdgeUpdatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener)
  {
    edgeUpdatedDelegate = AbstractDelegate.remove(edgeUpdatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addEdgeRemovedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener)
  {
    edgeRemovedDelegate = AbstractDelegate.combine(edgeRemovedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeEdgeRemovedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<IEdge,Object>> listener)
  {
    edgeRemovedDelegate = AbstractDelegate.remove(edgeRemovedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addLabelAddedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener)
  {
    labelAddedDelegate = AbstractDelegate.combine(labelAddedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeLabelAddedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener)
  {
    labelAddedDelegate = AbstractDelegate.remove(labelAddedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addLabelUpdatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener)
  {
    labelUpdatedDelegate = AbstractDelegate.combine(labelUpdatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeLabelUpdatedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener)
  {
    labelUpdatedDelegate = AbstractDelegate.remove(labelUpdatedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void addLabelRemovedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener)
  {
    labelRemovedDelegate = AbstractDelegate.combine(labelRemovedDelegate, IEventListener.Delegate.create(listener));
  }
  
  public final void removeLabelRemovedListener(@Nonnull final IEventListener<GraphBuilderItemEventArgs<ILabel,Object>> listener)
  {
    labelRemovedDelegate = AbstractDelegate.remove(labelRemovedDelegate, IEventListener.Delegate.create(listener));
  }
  
  /**
   * Notifies the node created listeners.
   * <p>
   * Is called on adding nodes to the target graph.
   * </p>
   */
  protected void onNodeCreated(@Nonnull final INode node, @Nonnull final Object dataItem) {
    // Each event method returns early when no listener has been added, so no event args are
    // created in that case.
    if (null == nodeCreatedDelegate)
      return;
    nodeCreatedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<INode,Object>(graph, node, dataItem));
  }
  
  /**
   * Notifies the node updated listeners.
   * <p>
   * Is called on updating nodes in the target graph.
   * </p>
   */
  protected void onNodeUpdated(@Nonnull final INode node, @Nonnull final Object dataItem) {
    if (null == nodeUpdatedDelegate)
      return;
    nodeUpdatedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<INode,Object>(graph, node, dataItem));
  }
  
  /**
   * Notifies the node removed listeners.
   * <p>
   * Is called on removing a node from the target graph.
   * </p>
   */
  protected void onNodeRemoved(@Nonnull final INode node, @Nonnull final Object dataItem) {
    if (null == nodeRemovedDelegate)
      return;
    nodeRemovedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<INode,Object>(graph, node, dataItem));
  }
  
  /**
   * Notifies the edge created listeners.
   * <p>
   * Is called on adding an edge to the target graph.
   * </p>
   */
  protected void onEdgeCreated(@Nonnull final IEdge edge, @Nonnull final Object dataItem) {
    if (null == edgeCreatedDelegate)
      return;
    edgeCreatedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<IEdge,Object>(graph, edge, dataItem));
  }
  
  /**
   * Notifies the edge updated listeners.
   * <p>
   * Is called on updating an edge in the target graph.
   * </p>
   */
  protected void onEdgeUpdated(@Nonnull final IEdge edge, @Nonnull final Object dataItem) {
    if (null == edgeUpdatedDelegate)
      return;
    edgeUpdatedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<IEdge,Object>(graph, edge, dataItem));
  }
  
  /**
   * Notifies the edge removed listeners.
   * <p>
   * Is called on removing an edge from the target graph.
   * </p>
   */
  protected void onEdgeRemoved(@Nonnull final IEdge edge, @Nonnull final Object dataItem) {
    if (null == edgeRemovedDelegate)
      return;
    edgeRemovedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<IEdge,Object>(graph, edge, dataItem));
  }
  
  /**
   * Notifies the label added listeners.
   * <p>
   * Is called on adding a label to the target graph.
   * </p>
   */
  protected void onLabelAdded(@Nonnull final ILabel label, @Nonnull final Object dataItem) {
    if (null == labelAddedDelegate)
      return;
    labelAddedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<ILabel,Object>(graph, label, dataItem));
  }
  
  /**
   * Notifies the label updated listeners.
   * <p>
   * Is called on updating a label in the target graph.
   * </p>
   */
  protected void onLabelUpdated(@Nonnull final ILabel label, @Nonnull final Object dataItem) {
    if (null == labelUpdatedDelegate)
      return;
    labelUpdatedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<ILabel,Object>(graph, label, dataItem));
  }
  
  /**
   * Notifies the label removed listeners.
   * <p>
   * Is called on removing a label from the target graph.
   * </p>
   */
  protected void onLabelRemoved(@Nonnull final ILabel label, @Nonnull final Object dataItem) {
    if (null == labelRemovedDelegate)
      return;
    labelRemovedDelegate.onEvent(this, 
      new GraphBuilderItemEventArgs<ILabel,Object>(graph, label, dataItem));
  }
}
