package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.algorithms.GraphObject;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IEdgeDefaults;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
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
 * Builds or updates a graph from {@link Iterable}s of data items.
 * <p>
 * To create graphs, first create {@link NodesSource}s to define how nodes for the graph should be
 * created. Optionally, create {@link EdgesSource}s to define how edges should be created.
 * </p>
 * <p>
 * Then call {@link #buildGraph()} to build the final graph.
 * </p>
 * <p>
 * To update existing graphs, use {@link #updateGraph()}.
 * </p>
 * <p>
 * After building an existing graph, map data items to their corresponding nodes and edges and vice
 * versa using methods like {@link #getNodeForItem(Object)},
 * {@link #getDataItem(com.syvoto.yfiles.graph.INode)},
 * {@link #getEdgeForItem(Object)}, and {@link #getDataItem(IEdge)}.
 * </p>
 * <p>
 * As long as the {@link GraphBuilder} is alive, it retains
 * references to nodes, edges, their data items, and other objects.
 * The {@code GraphBuilder} can only track the changes it directly creates, updates, or deletes.
 * </p>
 */
public class GraphBuilder {
  /**
   * Maps each identifier to the node created for it. A later registration with the same identifier
   * replaces the earlier entry.
   */
  private final Map<Object, INode> nodesById = new HashMap<>();
  private final Map<Object, IEdge> edgesById = new HashMap<>();
  /**
   * Reverse lookup that is built lazily. Null means it has not been built yet; once built, the
   * register, update and remove methods keep it current.
   */
  private Map<INode, Object> dataItemsByNode;
  private Map<IEdge, Object> dataItemsByEdge;
  /**
   * Identifiers seen during the current updateGraph pass. Anything not in here is treated as
   * stale. The set is emptied at the end of each pass.
   */
  private final HashSet<Object> visitedNodeIds = new HashSet<>();
  private final HashSet<Object> visitedEdgeIds = new HashSet<>();
  /**
   * Maps each node identifier to its data item. This is the source from which both lazy reverse
   * maps are rebuilt.
   */
  private final Map<Object, Object> nodeDataItems = new HashMap<>();
  private final Map<Object, Object> edgeDataItems = new HashMap<>();
  /**
   * Lazily built on the first getNodeForItem call. If two identifiers share one data item, the
   * later entry wins.
   */
  private Map<Object, INode> nodesByDataItem;
  private Map<Object, IEdge> edgesByDataItem;
  private final ArrayList<NodeItemsSink> nodesSources = new ArrayList<>();
  private final ArrayList<EdgesApplier> edgesSources = new ArrayList<>();
  private final IGraph graph;
  /**
   * Set only when a buildGraph run reaches its end. Until then, updateGraph falls back to a full
   * build.
   */
  private boolean built;
  private final DelayedCreationHelper delayedCreationHelper = new DelayedCreationHelper();
  private final BuilderContext<GraphBuilder> callbackRegistry;

  static final MethodId getNodeCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#GetNodeCallback(java.lang.Object)objectyWorks.Graph.INode");
  static final MethodId getEdgeCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#GetEdgeCallback(java.lang.Object)objectyWorks.Graph.IEdge");
  static final MethodId nodeIdUpdatedMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#NodeIdWasUpdated(java.lang.Object)objectbool");
  static final MethodId edgeIdUpdatedMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeIdWasUpdated(java.lang.Object)objectbool");
  static final MethodId edgeCreatedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId edgeUpdatedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeUpdatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId edgeRemovedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#EdgeRemovedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId updateGraphEdgeCreatedMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#UpdateGraphEdgeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.IEdge,java.lang.Object)objectyWorks.Graph.IEdgeobject");
  static final MethodId scheduleDelayedCreationMethod = MethodId.create("com.syvoto.yfiles.graph.builder.DelayedCreationHelper#ScheduleDelayedCreation(java.lang.Object,java.lang.Object,java.util.function.Consumer)objectobjectSystem.Action<yWorks.Graph.INode>");
  static final MethodId labelAddedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#OnLabelAdded(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId labelUpdatedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#OnLabelUpdated(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId labelRemovedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#OnLabelRemoved(com.syvoto.yfiles.graph.ILabel,java.lang.Object)yWorks.Graph.ILabelobject");
  static final MethodId nodeCreatedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#NodeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.INode,java.lang.Object)objectyWorks.Graph.INodeobject");
  static final MethodId updateGraphNodeCreatedMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#UpdateGraphNodeCreatedCallback(java.lang.Object,com.syvoto.yfiles.graph.INode,java.lang.Object)objectyWorks.Graph.INodeobject");
  static final MethodId nodeUpdatedCallbackMethod = MethodId.create("com.syvoto.yfiles.graph.builder.GraphBuilder#NodeUpdatedCallback(java.lang.Object,com.syvoto.yfiles.graph.INode,java.lang.Object)objectyWorks.Graph.INodeobject");

  // The following factories create callbacks that dispatch to the member identified by the given method id.
  static Function<Object, INode> createNodeGetter(final GraphBuilder builder, final MethodId method) {return new Function<Object, INode>() {
    public INode apply(Object item) {
      if(method==getNodeCallbackMethod) return builder.getExistingNode(item);
      throw new IllegalArgumentException();
    }
  };}
  static Function<Object, IEdge> createEdgeGetter(final GraphBuilder builder, final MethodId method) {return new Function<Object, IEdge>() {
    public IEdge apply(Object item) {
      if(method==getEdgeCallbackMethod) return builder.getExistingEdge(item);
      throw new IllegalArgumentException();
    }
  };}

  static Function<Object, Boolean> createUpdateTest(final GraphBuilder builder, final MethodId method) {return new Function<Object, Boolean>() {
    public Boolean apply(Object item) {
      if(method==edgeIdUpdatedMethod) return builder.isEdgeVisited(item);
      if(method==nodeIdUpdatedMethod) return builder.isNodeVisited(item);
      throw new IllegalArgumentException();
    }
  };}

  static MultiConsumer3<Object, IEdge, Object> createEdgeCallback(final GraphBuilder builder, final MethodId method) {return new MultiConsumer3<Object, IEdge, Object>() {
    public void accept(Object id, IEdge edge, Object dataItem) {
      if(method==updateGraphEdgeCreatedMethod) builder.createEdgeDuringUpdate(id, edge, dataItem);
      else if(method==edgeRemovedCallbackMethod) builder.removeEdgeItem(id, edge, dataItem);
      else if(method==edgeUpdatedCallbackMethod) builder.updateEdgeItem(id, edge, dataItem);
      else if(method==edgeCreatedCallbackMethod) builder.registerCreatedEdge(id, edge, dataItem);
      else throw new IllegalArgumentException();
    }
  };}

  static MultiConsumer3<Object, Object, Consumer<INode>> createDelayedCallback(final DelayedCreationHelper helper, final MethodId method) {return new MultiConsumer3<Object, Object, Consumer<INode>>() {
    public void accept(Object id, Object dataItem, Consumer<INode> postCreated) {
      if(method==scheduleDelayedCreationMethod) helper.scheduleDelayedCreation(id, dataItem, postCreated);
      else throw new IllegalArgumentException();
    }
  };}

  static BiConsumer<ILabel, Object> createLabelCallback(final GraphBuilder builder, final MethodId method) {return new BiConsumer<ILabel, Object>() {
    public void accept(ILabel label, Object dataItem) {
      if(method==labelRemovedCallbackMethod) builder.onLabelRemoved(label, dataItem);
      else if(method==labelUpdatedCallbackMethod) builder.onLabelUpdated(label, dataItem);
      else if(method==labelAddedCallbackMethod) builder.onLabelAdded(label, dataItem);
      else throw new IllegalArgumentException();
    }
  };}

  /**
   * Initializes a new instance of the {@link GraphBuilder} class.
   * <p>
   * Nodes and edges are added to a {@link DefaultGraph}.
   * </p>
   */
  public GraphBuilder() {
    this((IGraph) null);
  }

  /**
   * Initializes a new instance of the {@link GraphBuilder} class.
   * <p>
   * The graph that is passed in is the graph to which nodes and edges are added.
   * </p>
   * @param targetGraph The target graph. If this parameter is {@code null}, a new {@link DefaultGraph}
   * is created.
   */
  public GraphBuilder(@Nullable IGraph targetGraph) {
    // The graph and every callback are fixed into one context here. Sources receive only this
    // context, so they reach the builder's maps only through these callbacks.
    String token = NodesSource.getToken();
    graph = targetGraph != null ? targetGraph : new DefaultGraph();
    BuilderContext<GraphBuilder> context = new BuilderContext<>();
    context.setBuilder(this);
    context.setGraph(getGraph());
    context.setGetNodeCallback(createNodeGetter(this, getNodeCallbackMethod));
    context.setGetEdgeCallback(createEdgeGetter(this, getEdgeCallbackMethod));
    context.setNodeIdWasUpdatedCallback(createUpdateTest(this, nodeIdUpdatedMethod));
    context.setEdgeIdWasUpdatedCallback(createUpdateTest(this, edgeIdUpdatedMethod));
    context.setEdgeCreatedCallback(createEdgeCallback(this, edgeCreatedCallbackMethod));
    context.setEdgeUpdatedCallback(createEdgeCallback(this, edgeUpdatedCallbackMethod));
    context.setEdgeRemovedCallback(createEdgeCallback(this, edgeRemovedCallbackMethod));
    context.setUpdateGraphEdgeCreatedCallback(createEdgeCallback(this, updateGraphEdgeCreatedMethod));
    context.setScheduleDelayedCreationCallback(createDelayedCallback(delayedCreationHelper, scheduleDelayedCreationMethod));
    context.setLabelAddedCallback(createLabelCallback(this, labelAddedCallbackMethod));
    context.setLabelUpdatedCallback(createLabelCallback(this, labelUpdatedCallbackMethod));
    context.setLabelRemovedCallback(createLabelCallback(this, labelRemovedCallbackMethod));
        this.callbackRegistry = context;
    if (token == null) {
      GraphObject.setToken(GraphObject.getToken());
    }
  }

  /**
   * Gets the target graph to which the graph builder adds nodes and edges.
   * <p>
   * This is either the graph that was passed to the constructor or a newly allocated {@link DefaultGraph}.
   * </p>
   */
  @Nonnull
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Creates a {@link NodesSource} that produces nodes with the node defaults of this GraphBuilder's {@link #getGraph() graph}.
   * <p>
   * Calling this method ensures that the nodes source is associated with this GraphBuilder.
   * </p>
   */
  @Nonnull
  public final <TDataItem> NodesSource<TDataItem> createNodesSource(@Nonnull Iterable<TDataItem> data) {
    return createNodesSource(data, (IdProvider<TDataItem>)null);
  }

  /**
   * Creates a {@link NodesSource} that produces nodes with the node defaults of this GraphBuilder's {@link #getGraph() graph}.
   * <p>
   * Calling this method ensures that the nodes source is associated with this GraphBuilder.
   * </p>
   * @param idProvider An {@link IdProvider} that provides identifiers for the items in {@code data}. These
   * identifiers can be used to {@link #getNodeById(Object) find} nodes later on.
   * @param data The initial data items for the resulting source.
   */
  @Nonnull
  public final <TDataItem> NodesSource<TDataItem> createNodesSource(@Nonnull Iterable<TDataItem> data, @Nullable IdProvider<TDataItem> idProvider) {
    NodeCreator<TDataItem> creator = new NodeCreator<TDataItem>();
    // Defaults are fetched through a supplier on each use, not captured once. Later changes to the
    // graph's node defaults therefore still affect nodes created afterwards.
    creator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      public INodeDefaults get() {
        return getGraph().getNodeDefaults();
      }
    }));
    NodesSource<TDataItem> result = new NodesSource<TDataItem>(creator, idProvider);
    addNodesSource(data, result);
    return result;
  }

  /**
   * Creates a {@link NodesSource} that produces group nodes with the group node defaults of this GraphBuilder's {@link #getGraph() graph}.
   * <p>
   * Nodes are always group nodes, since the created source's group node predicate always returns {@code true}.
   * </p>
   * <p>
   * Calling this method ensures that the nodes source is associated with this GraphBuilder.
   * </p>
   */
  @Nonnull
  public final <TDataItem> NodesSource<TDataItem> createGroupNodesSource(@Nonnull Iterable<TDataItem> data) {
    return createGroupNodesSource(data, (IdProvider<TDataItem>)null);
  }

  /**
   * Creates a {@link NodesSource} that produces group nodes with the group node defaults of this GraphBuilder's {@link #getGraph() graph}.
   * <p>
   * Nodes are always group nodes, since the created source's group node predicate always returns {@code true}.
   * </p>
   * <p>
   * Calling this method ensures that the nodes source is associated with this GraphBuilder.
   * </p>
   * @param idProvider An {@link IdProvider} that provides identifiers for the items in {@code data}. These
   * identifiers can be used to {@link #getNodeById(Object) find} nodes later on.
   * @param data The initial data items for the resulting source.
   */
  @Nonnull
  public final <TDataItem> NodesSource<TDataItem> createGroupNodesSource(@Nonnull Iterable<TDataItem> data, @Nullable IdProvider<TDataItem> idProvider) {
    NodeCreator<TDataItem> creator = new NodeCreator<TDataItem>();
    // Uses the group node defaults instead of the plain node defaults, so group and normal sources
    // can be styled independently.
    creator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      public INodeDefaults get() {
        return getGraph().getGroupNodeDefaults();
      }
    }));
    creator.setIsGroupPredicate(new Predicate<TDataItem>() {
      public boolean test(TDataItem item) {
        return true;
      }
    });
    NodesSource<TDataItem> result = new NodesSource<TDataItem>(creator, idProvider);
    addNodesSource(data, result);
    return result;
  }

  /**
   * Stores {@code nodesSource} to enable data retrieval when building the graph.
   * <p>
   * Clients of GraphBuilder usually do not need to call this method directly.
   * </p>
   * <p>
   * Call {@link #createNodesSource(Iterable)} instead to implicitly register a source with this GraphBuilder.
   * </p>
   */
  public final <TDataItem> void addNodesSource(@Nonnull Iterable<TDataItem> data, @Nonnull NodesSource<TDataItem> nodesSource) {
    // Registration order is build order: sources are processed in the order they were added. No
    // duplicate check is made, so adding the same source twice builds its nodes twice.
    nodesSources.add(new NodesSourceAdapter<TDataItem>(data, nodesSource));
  }

  /**
   * Sets data for the specified {@link NodesSource}.
   */
  public final <TDataItem> void setData(@Nonnull final NodesSource<TDataItem> nodesSource, @Nonnull Iterable<TDataItem> data) {
    // The match is by reference to the wrapped source, not by equals. A source created by another
    // builder is therefore rejected.
    NodesSourceAdapter<TDataItem> entry = (NodesSourceAdapter<TDataItem>) IterableExtensions.firstOrDefault(nodesSources, new Function<NodeItemsSink, Boolean>() {
      public Boolean apply(NodeItemsSink s) {
        if(!(s instanceof NodesSourceAdapter)) {
          return false;
        }
        return ((NodesSourceAdapter<TDataItem>)s).nodesSource == nodesSource;
      }
    });
    // Throws instead of silently adding, so setData never registers a new source.
    if(entry==null) throw ExceptionHelper.createIllegalArgumentException("nodesSource not part of this GraphBuilder", "nodesSource");
    entry.items = data;
  }

  /**
   * Creates an {@link EdgesSource} that produces edges with the edge defaults of this GraphBuilder's {@link #getGraph() graph}.
   * <p>
   * Calling this method ensures that the edges source is associated with this GraphBuilder.
   * </p>
   */
  @Nonnull
  public final <TDataItem> EdgesSource<TDataItem> createEdgesSource(@Nonnull Iterable<TDataItem> data, @Nonnull Function<TDataItem, Object> sourceId, @Nonnull Function<TDataItem, Object> targetId) {
    return createEdgesSource(data, sourceId, targetId, (IdProvider<TDataItem>)null);
  }

  /**
   * Creates an {@link EdgesSource} that produces edges with the edge defaults of this GraphBuilder's {@link #getGraph() graph}.
   * <p>
   * Calling this method ensures that the edges source is associated with this GraphBuilder.
   * </p>
   * @param sourceId A function that provides source node identifiers for the items in {@code data}.
   * @param targetId A function that provides target node identifiers for the items in {@code data}.
   * @param data The initial data items for the resulting source.
   * @param idProvider An {@link IdProvider} that provides identifiers for the items in {@code data}. These
   * identifiers can be used to {@link #getEdgeById(Object) find} edges later on.
   */
  @Nonnull
  public final <TDataItem> EdgesSource<TDataItem> createEdgesSource(@Nonnull Iterable<TDataItem> data, @Nonnull Function<TDataItem, Object> sourceId, @Nonnull Function<TDataItem, Object> targetId, @Nullable IdProvider<TDataItem> idProvider) {
    EdgeCreator<TDataItem> edgeCreator = new EdgeCreator<>();
    // As with nodes, the edge defaults are read lazily from the graph each time.
    edgeCreator.setDefaults(new EdgeDefaultsDelegate(new Supplier<IEdgeDefaults>() {
      public IEdgeDefaults get() {
        return getGraph().getEdgeDefaults();
      }
    }));
    EdgesSource<TDataItem> result = new EdgesSource<TDataItem>(edgeCreator, sourceId, targetId, idProvider);
    addEdgesSource(data, result);
    return result;
  }

  /**
   * Stores {@code edgesSource} to enable data retrieval when building the graph.
   * <p>
   * Clients of GraphBuilder usually do not need to call this method directly.
   * </p>
   * <p>
   * Call {@link #createEdgesSource(Iterable, java.util.function.Function, java.util.function.Function)} instead to implicitly register a source with this GraphBuilder.
   * </p>
   */
  public final <TDataItem> void addEdgesSource(@Nonnull Iterable<TDataItem> data, @Nonnull EdgesSource<TDataItem> edgesSource) {
    // Edge sources run after all node sources, so an edge may reference a node from any nodes
    // source regardless of registration order.
    edgesSources.add(new EdgesSourceAdapter<TDataItem>(data, edgesSource));
  }

  /**
   * Sets data for the specified {@link EdgesSource}.
   */
  public final <TDataItem> void setData(@Nonnull final EdgesSource<TDataItem> edgesSource, @Nonnull Iterable<TDataItem> data) {
    EdgesSourceAdapter<TDataItem> entry = (EdgesSourceAdapter<TDataItem>) IterableExtensions.firstOrDefault(edgesSources, new Function<EdgesApplier, Boolean>() {
      public Boolean apply(EdgesApplier s) {
        if(!(s instanceof EdgesSourceAdapter)) {
          return false;
        }
        return ((EdgesSourceAdapter<TDataItem>)s).edgesSource == edgesSource;
      }
    });
    if(entry==null) throw ExceptionHelper.createIllegalArgumentException("edgesSource not part of this GraphBuilder", "edgesSource");
    entry.items = data;
  }

  /**
   * Creates the graph structure, executes the creators for all nodes and edges.
   */
  @Nonnull
  public IGraph buildGraph() {
    // A full build drops every node mapping and both node reverse lookups. Nodes from an earlier
    // build stay in the graph but are no longer known to this builder.
    nodesById.clear();
    String token = NodesSource.getToken();
    nodeDataItems.clear();
    dataItemsByNode = null;
    nodesByDataItem = null;
    delayedCreationHelper.reset();
    // without a token, processing stops after the first source and the closing steps are skipped
    nodes: {
      for (NodeItemsSink e : nodesSources) {
        e.applyNodes(callbackRegistry, createNodeCallback(this, nodeCreatedCallbackMethod));
        if (token == null) break nodes;
      }
      // Runs only after every nodes source has registered its nodes, so that delayed creations can
      // resolve identifiers produced by later sources.
      delayedCreationHelper.createPending();
      delayedCreationHelper.clear();
      // The edge mappings are cleared only after node creation has finished. Nothing in the node
      // phase can then see a half-reset edge state.
      edgesById.clear();
      edgeDataItems.clear();
      dataItemsByEdge = null;
      edgesByDataItem = null;
    }
    edges: {
      // Edges are built after all nodes exist, so that source and target identifiers resolve
      // through getExistingNode.
      for (EdgesApplier source : edgesSources) {
        source.applyEdges(callbackRegistry);
        if (token == null) break edges;
      }
      callbackRegistry.finish();
      built = true;
    }
    return graph;
  }

  /**
   * Selects the node registration path. A normal build registers the node only. The update path
   * additionally marks it visited, and the updated path rewrites its data item.
   */
  static MultiConsumer3<Object, INode, Object> createNodeCallback(final GraphBuilder builder, final MethodId method) {return new MultiConsumer3<Object, INode, Object>() {
    public void accept(Object id, INode node, Object dataItem) {
      if(method==nodeUpdatedCallbackMethod) builder.updateNodeItem(id, node, dataItem);
      else if(method==updateGraphNodeCreatedMethod) builder.registerCreatedNode(id, node, dataItem);
      else if(method==nodeCreatedCallbackMethod) builder.registerNode(id, node, dataItem);
      else throw new IllegalArgumentException();
    }
  };}

  /**
   * Updates the current graph structure by executing all creators for nodes and edges.
   * <p>
   * Nodes and edges whose identifiers are not produced by the sources anymore are removed from the graph.
   * </p>
   * <p>
   * If not already built, this method will call {@link #buildGraph()} to build the initial graph.
   * </p>
   */
  public void updateGraph() {
    String token = NodesSource.getToken();
    // Without a completed build there is nothing to diff against, so a full build is done instead
    // of an update.
    if(!built) {
      buildGraph();
      return;
    }
    // The same creation order as in buildGraph: all node sources first, then pending delayed
    // creations.
    delayedCreationHelper.reset();
    nodes: {
      for (NodeItemsSink nodesSource : nodesSources) {
        nodesSource.updateNodes(callbackRegistry, createNodeCallback(this, updateGraphNodeCreatedMethod), createNodeCallback(this, nodeUpdatedCallbackMethod));
        if (token == null) break nodes;
      }
      delayedCreationHelper.createPending();
      delayedCreationHelper.clear();
    }
    // Unvisited node mappings are removed before the edges are updated. An edge can then no longer
    // resolve a node that is about to go away. The nodes themselves are kept in the graph until
    // later.
    Iterable<Pair2<INode, Object>> oldNodes = collectUnvisitedNodes();
    for (EdgesApplier edgesSource : edgesSources) {
      edgesSource.updateEdges(callbackRegistry);
      if (token == null) return;
    }
    // Stale edges are removed before stale nodes. Removing a node from the graph would otherwise
    // take its edges along, and their removal events would be lost.
    removeUnvisitedEdges();
    removeNodes(oldNodes);
    // Visited marks are cleared only after both removals have used them, so the next update starts
    // from an empty set.
    clearVisited();
    callbackRegistry.finish();
  }

  /**
   * Returns the node with a certain identifier after building or updating the associated graph.
   */
  @Nullable
  public <TId> INode getNodeById(@Nonnull TId id) {
    ObjectReference<INode> result = new ObjectReference<INode>();
    // Looks only at the identifier map and does not check graph membership. It can return a node
    // that was since removed from the graph by other code.
    return MapExtensions.tryGetValue(nodesById, id, result) ? result.value : null;
  }

  /**
   * Returns the node that corresponds to a certain data item after building or updating the associated graph.
   */
  @Nullable
  public <TDataItem> INode getNodeForItem(@Nonnull TDataItem item) {
    String token = NodesSource.getToken();
    ObjectReference<INode> node = new ObjectReference<INode>();
    // The reverse map is built on first use from the identifier maps. Data items whose node
    // mapping is gone are skipped.
    if(nodesByDataItem==null) {
      nodesByDataItem = new HashMap<Object, INode>();
      for (Map.Entry<Object, Object> entry : nodeDataItems.entrySet()) {
        Object id = entry.getKey();
        Object dataItem = entry.getValue();
        boolean test = MapExtensions.tryGetValue(nodesById, id, node);
        if (token == null) {
          return test ? node.value : null;
        }
        if (test) {
          nodesByDataItem.put(dataItem, node.value);
        }
      }
    }
    return MapExtensions.tryGetValue(nodesByDataItem, item, node) ? node.value : null;
  }

  /**
   * Returns the data item that corresponds to a certain node after building or updating the associated graph.
   */
  @Nullable
  public Object getDataItem(@Nonnull INode node) {
    String token = NodesSource.getToken();
    ObjectReference<Object> dataItem = new ObjectReference<Object>();
    // Like getNodeForItem: a null map means it is not built yet. Later registrations keep it
    // current only once it exists.
    if(dataItemsByNode==null) {
      dataItemsByNode = new HashMap<INode, Object>();
      for (Map.Entry<Object, Object> entry : nodeDataItems.entrySet()) {
        Object id = entry.getKey();
        Object di = entry.getValue();
        ObjectReference<INode> n = new ObjectReference<INode>();
        if (token == null) {
          return MapExtensions.tryGetValue(dataItemsByNode, node, dataItem) ? dataItem.value : null;
        }
        if (MapExtensions.tryGetValue(nodesById, id, n)) {
          dataItemsByNode.put(n.value, di);
        }
      }
    }
    return MapExtensions.tryGetValue(dataItemsByNode, node, dataItem) ? dataItem.value : null;
  }

  /**
   * Returns the edge with a certain identifier after building or updating the associated graph.
   */
  @Nullable
  public <TId> IEdge getEdgeById(@Nonnull TId id) {
    ObjectReference<IEdge> result = new ObjectReference<IEdge>();
    return MapExtensions.tryGetValue(edgesById, id, result) ? result.value : null;
  }

  /**
   * Returns the edge that corresponds to a certain data item after building or updating the associated graph.
   */
  @Nullable
  public <TDataItem> IEdge getEdgeForItem(@Nonnull TDataItem item) {
    String token = NodesSource.getToken();
    ObjectReference<IEdge> edge = new ObjectReference<IEdge>();
    if(edgesByDataItem==null) {
      edgesByDataItem = new HashMap<Object, IEdge>();
      for (Map.Entry<Object, Object> entry : edgeDataItems.entrySet()) {
        Object id = entry.getKey();
        Object dataItem = entry.getValue();
        boolean test = MapExtensions.tryGetValue(edgesById, id, edge);
        if (token == null) {
          return test ? edge.value : null;
        }
        if (test) {
          edgesByDataItem.put(dataItem, edge.value);
        }
      }
    }
    return MapExtensions.tryGetValue(edgesByDataItem, item, edge) ? edge.value : null;
  }

  /**
   * Returns the data item that corresponds to a certain edge after building or updating the associated graph.
   */
  @Nullable
  public Object getDataItem(@Nonnull IEdge edge) {
    String token = NodesSource.getToken();
    ObjectReference<Object> dataItem = new ObjectReference<Object>();
    if(dataItemsByEdge==null) {
      dataItemsByEdge = new HashMap<IEdge, Object>();
      for (Map.Entry<Object, Object> entry : edgeDataItems.entrySet()) {
        Object id = entry.getKey();
        Object di = entry.getValue();
        ObjectReference<IEdge> e = new ObjectReference<IEdge>();
        if (token == null) {
          return MapExtensions.tryGetValue(dataItemsByEdge, edge, dataItem) ? dataItem.value : null;
        }
        if (MapExtensions.tryGetValue(edgesById, id, e)) {
          dataItemsByEdge.put(e.value, di);
        }
      }
    }
    return MapExtensions.tryGetValue(dataItemsByEdge, edge, dataItem) ? dataItem.value : null;
  }

  private void registerCreatedEdge(Object id, @Nonnull IEdge edge, Object dataItem) {
    edgesById.put(id, edge);
    edgeDataItems.put(id, dataItem);
    // The reverse maps are updated only if they were already built. Otherwise the next lookup
    // rebuilds them from the identifier maps.
    if(dataItemsByEdge!=null) dataItemsByEdge.put(edge, dataItem);
    if(edgesByDataItem!=null) edgesByDataItem.put(dataItem, edge);
    onEdgeCreated(edge, dataItem);
  }

  private void createEdgeDuringUpdate(Object id, @Nonnull IEdge edge, Object dataItem) {
    // Marking the edge visited is what keeps a newly created edge from being removed later in the
    // same update.
    visitedEdgeIds.add(id);
    registerCreatedEdge(id, edge, dataItem);
  }

  private void updateEdgeItem(Object id, @Nonnull IEdge edge, Object dataItem) {
    visitedEdgeIds.add(id);
    edgeDataItems.put(id, dataItem);
    // The old data item is known only through the built reverse map. It is used to drop the old
    // item's key from edgesByDataItem, so a replaced item no longer resolves to this edge.
    Object prev = null;
    if(dataItemsByEdge!=null) {
      prev = dataItemsByEdge.get(edge);
      dataItemsByEdge.put(edge, dataItem);
    }
    if(edgesByDataItem!=null) {
      if(prev!=null) edgesByDataItem.remove(prev);
      edgesByDataItem.put(dataItem, edge);
    }
    onEdgeUpdated(edge, dataItem);
  }

  /**
   * Resolves an identifier to a node that is still in the graph. If the node was removed by other
   * code, its stale mapping is purged and a removal event is raised; the caller then gets null.
   */
  private INode getExistingNode(Object id) {
    ObjectReference<INode> res = new ObjectReference<INode>();
    if(MapExtensions.tryGetValue(nodesById, id, res)) {
      if(graph.contains(res.value)) {
        return res.value;
      }
      else {
        Object dataItem = removeNodeMapping(id, res.value);
        onNodeRemoved(res.value, dataItem);
      }
    }
    return null;
  }

  /**
   * Removes the node from all four maps and returns its former data item, which may be null if
   * none was stored.
   */
  private Object removeNodeMapping(Object id, INode res) {
    nodesById.remove(id);
    removeNodeFromDataItems(res);
    Object dataItem = nodeDataItems.get(id);
    nodeDataItems.remove(id);
    removeNodeFromItems(dataItem);
    return dataItem;
  }

  private void removeNodeFromDataItems(INode res) {
    if(dataItemsByNode!=null) {
      dataItemsByNode.remove(res);
    }
  }

  private void removeNodeFromItems(Object dataItem) {
    if(nodesByDataItem!=null) {
      nodesByDataItem.remove(dataItem);
    }
  }

  private boolean isNodeVisited(Object id) {
    return visitedNodeIds.contains(id);
  }

  private boolean isEdgeVisited(Object id) {
    return visitedEdgeIds.contains(id);
  }

  /**
   * Every node creation goes through here. Besides the maps and the created event, it notifies the
   * delayed-creation helper so that waiting work for this identifier can run.
   */
  private void registerNode(Object id, @Nonnull INode node, Object dataItem) {
    nodesById.put(id, node);
    nodeDataItems.put(id, dataItem);
    if(dataItemsByNode!=null) dataItemsByNode.put(node, dataItem);
    if(nodesByDataItem!=null) nodesByDataItem.put(dataItem, node);
    onNodeCreated(node, dataItem);
    delayedCreationHelper.nodeCreated(id, node);
  }

  private void registerCreatedNode(Object id, @Nonnull INode node, Object dataItem) {
    visitedNodeIds.add(id);
    registerNode(id, node, dataItem);
  }

  private void updateNodeItem(Object id, @Nonnull INode node, Object dataItem) {
    // A node counts as visited even if nothing about it changed. That is what keeps it out of
    // collectUnvisitedNodes.
    visitedNodeIds.add(id);
    nodeDataItems.put(id, dataItem);
    Object prev = null;
    if(dataItemsByNode!=null) {
      prev = dataItemsByNode.get(node);
      dataItemsByNode.put(node, dataItem);
    }
    if(nodesByDataItem!=null) {
      if(prev!=null) nodesByDataItem.remove(prev);
      nodesByDataItem.put(dataItem, node);
    }
    onNodeUpdated(node, dataItem);
  }

  private void clearVisited() {
    visitedNodeIds.clear();
    visitedEdgeIds.clear();
  }

  private void removeUnvisitedEdges() {
    String token = NodesSource.getToken();
    // Iterates over a copy, because removing an edge deletes it from edgesById while the loop is
    // running.
    for (Map.Entry<Object, IEdge> e : IterableExtensions.toList(edgesById.entrySet())) {
      Object id = e.getKey();
      IEdge edge = e.getValue();
      if(!visitedEdgeIds.contains(id)) {
        removeEdgeFromGraph(id, edge);
      }
      if (token == null) {
        break;
      }
    }
  }

  private void removeEdgeFromGraph(Object id, IEdge edge) {
    // The contains check covers edges already gone from the graph, for example through other code.
    // The mapping is still removed and the event still fires.
    if(graph.contains(edge)) {
      graph.remove(edge);
    }
    onEdgeRemoved(edge, removeEdgeMapping(id, edge));
  }

  private void removeEdgeFromDataItems(IEdge edge) {
    if(dataItemsByEdge!=null) {
      dataItemsByEdge.remove(edge);
    }
  }

  private void removeEdgeFromItems(Object dataItem) {
    if(edgesByDataItem!=null) {
      edgesByDataItem.remove(dataItem);
    }
  }

  /**
   * Runs over a copy of the entries, since removeNodeMapping alters nodesById. Nodes are only
   * unmapped here; removing them from the graph is deferred to removeNodes.
   */
  private Iterable<Pair2<INode, Object>> collectUnvisitedNodes() {
    ArrayList<Pair2<INode, Object>> oldNodes = new ArrayList<Pair2<INode, Object>>();
    String token = NodesSource.getToken();
    for (Map.Entry<Object, INode> e : IterableExtensions.toList(nodesById.entrySet())) {
      Object id = e.getKey();
      INode node = e.getValue();
      if(!visitedNodeIds.contains(id)) {
        Object dataItem = removeNodeMapping(id, node);
        oldNodes.add(new Pair2<INode, Object>(node, dataItem));
      }
      if (token == null) {
        break;
      }
    }
    return oldNodes;
  }

  private void removeNodes(Iterable<Pair2<INode, Object>> oldNodes) {
    String token = NodesSource.getToken();
    for (Pair2<INode, Object> tuple : oldNodes) {
      Object dataItem = tuple.getSecond();
      INode node = tuple.getFirst();
      // A node may already be gone from the graph. The removed event is raised for it either way.
      if(graph.contains(node)) {
        graph.remove(node);
      }
      onNodeRemoved(node, dataItem);
      if (token == null) {
        break;
      }
    }
  }

  /**
   * The dataItem argument is not used; the data item reported in the event is the one taken from
   * edgeDataItems.
   */
  private void removeEdgeItem(Object id, @Nonnull IEdge edge, Object dataItem) {
    removeEdgeFromGraph(id, edge);
  }

  /**
   * The edge counterpart of getExistingNode: a mapping whose edge left the graph is purged and
   * reported as removed.
   */
  private IEdge getExistingEdge(Object id) {
    ObjectReference<IEdge> res = new ObjectReference<IEdge>();
    if(MapExtensions.tryGetValue(edgesById, id, res)) {
      if(graph.contains(res.value)) {
        return res.value;
      }
      else {
        Object dataItem = removeEdgeMapping(id, res.value);
        onEdgeRemoved(res.value, dataItem);
      }
    }
    return null;
  }

  private Object removeEdgeMapping(Object id, IEdge res) {
    edgesById.remove(id);
    removeEdgeFromDataItems(res);
    Object dataItem = edgeDataItems.get(id);
    edgeDataItems.remove(id);
    removeEdgeFromItems(dataItem);
    return dataItem;
  }

  /**
   * Events are raised only when at least one listener is registered. Each event carries this
   * builder's graph together with the item and its data item.
   */
  protected void onNodeCreated(@Nonnull INode node, @Nonnull Object dataItem) {
    if(nodeCreatedDelegate != null)  {
      nodeCreatedDelegate.onEvent(this, new GraphBuilderItemEventArgs<INode, Object>(graph, node, dataItem));
    }
  }

  protected void onNodeUpdated(@Nonnull INode node, @Nonnull Object dataItem) {
    if(nodeUpdatedDelegate != null)  {
      nodeUpdatedDelegate.onEvent(this, new GraphBuilderItemEventArgs<INode, Object>(graph, node, dataItem));
    }
  }

  protected void onNodeRemoved(@Nonnull INode node, @Nonnull Object dataItem) {
    if(nodeRemovedDelegate != null)  {
      nodeRemovedDelegate.onEvent(this, new GraphBuilderItemEventArgs<INode, Object>(graph, node, dataItem));
    }
  }

  protected void onEdgeCreated(@Nonnull IEdge edge, @Nonnull Object dataItem) {
    if(edgeCreatedDelegate != null)  {
      edgeCreatedDelegate.onEvent(this, new GraphBuilderItemEventArgs<IEdge, Object>(graph, edge, dataItem));
    }
  }

  protected void onEdgeUpdated(@Nonnull IEdge edge, @Nonnull Object dataItem) {
    if(edgeUpdatedDelegate != null)  {
      edgeUpdatedDelegate.onEvent(this, new GraphBuilderItemEventArgs<IEdge, Object>(graph, edge, dataItem));
    }
  }

  protected void onEdgeRemoved(@Nonnull IEdge edge, @Nonnull Object dataItem) {
    if(edgeRemovedDelegate != null)  {
      edgeRemovedDelegate.onEvent(this, new GraphBuilderItemEventArgs<IEdge, Object>(graph, edge, dataItem));
    }
  }

  protected void onLabelAdded(@Nonnull ILabel label, @Nonnull Object dataItem) {
    if(labelAddedDelegate != null)  {
      labelAddedDelegate.onEvent(this, new GraphBuilderItemEventArgs<ILabel, Object>(graph, label, dataItem));
    }
  }

  protected void onLabelUpdated(@Nonnull ILabel label, @Nonnull Object dataItem) {
    if(labelUpdatedDelegate != null)  {
      labelUpdatedDelegate.onEvent(this, new GraphBuilderItemEventArgs<ILabel, Object>(graph, label, dataItem));
    }
  }

  protected void onLabelRemoved(@Nonnull ILabel label, @Nonnull Object dataItem) {
    if(labelRemovedDelegate != null)  {
      labelRemovedDelegate.onEvent(this, new GraphBuilderItemEventArgs<ILabel, Object>(graph, label, dataItem));
    }
  }

  /**
   * Listeners are combined into a single delegate. Removing a listener uses a newly created
   * delegate wrapper for the same listener.
   */
  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode, Object>> nodeCreatedDelegate;

  public final void addNodeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode, Object>> value) {
    nodeCreatedDelegate = AbstractDelegate.combine(nodeCreatedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeNodeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode, Object>> value) {
    nodeCreatedDelegate = AbstractDelegate.remove(nodeCreatedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode, Object>> nodeUpdatedDelegate;

  public final void addNodeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode, Object>> value) {
    nodeUpdatedDelegate = AbstractDelegate.combine(nodeUpdatedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeNodeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode, Object>> value) {
    nodeUpdatedDelegate = AbstractDelegate.remove(nodeUpdatedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<INode, Object>> nodeRemovedDelegate;

  public final void addNodeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode, Object>> value) {
    nodeRemovedDelegate = AbstractDelegate.combine(nodeRemovedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeNodeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<INode, Object>> value) {
    nodeRemovedDelegate = AbstractDelegate.remove(nodeRemovedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge, Object>> edgeCreatedDelegate;

  public final void addEdgeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge, Object>> value) {
    edgeCreatedDelegate = AbstractDelegate.combine(edgeCreatedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeEdgeCreatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge, Object>> value) {
    edgeCreatedDelegate = AbstractDelegate.remove(edgeCreatedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge, Object>> edgeUpdatedDelegate;

  public final void addEdgeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge, Object>> value) {
    edgeUpdatedDelegate = AbstractDelegate.combine(edgeUpdatedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeEdgeUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge, Object>> value) {
    edgeUpdatedDelegate = AbstractDelegate.remove(edgeUpdatedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<IEdge, Object>> edgeRemovedDelegate;

  public final void addEdgeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge, Object>> value) {
    edgeRemovedDelegate = AbstractDelegate.combine(edgeRemovedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeEdgeRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<IEdge, Object>> value) {
    edgeRemovedDelegate = AbstractDelegate.remove(edgeRemovedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel, Object>> labelAddedDelegate;

  public final void addLabelAddedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel, Object>> value) {
    labelAddedDelegate = AbstractDelegate.combine(labelAddedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeLabelAddedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel, Object>> value) {
    labelAddedDelegate = AbstractDelegate.remove(labelAddedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel, Object>> labelUpdatedDelegate;

  public final void addLabelUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel, Object>> value) {
    labelUpdatedDelegate = AbstractDelegate.combine(labelUpdatedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeLabelUpdatedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel, Object>> value) {
    labelUpdatedDelegate = AbstractDelegate.remove(labelUpdatedDelegate, IEventListener.Delegate.create(value));
  }

  private IEventListener.Delegate<GraphBuilderItemEventArgs<ILabel, Object>> labelRemovedDelegate;

  public final void addLabelRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel, Object>> value) {
    labelRemovedDelegate = AbstractDelegate.combine(labelRemovedDelegate, IEventListener.Delegate.create(value));
  }

  public final void removeLabelRemovedListener(@Nonnull IEventListener<GraphBuilderItemEventArgs<ILabel, Object>> value) {
    labelRemovedDelegate = AbstractDelegate.remove(labelRemovedDelegate, IEventListener.Delegate.create(value));
  }

}
