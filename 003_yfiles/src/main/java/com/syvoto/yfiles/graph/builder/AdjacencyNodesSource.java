package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.MultiConsumer3;
import com.syvoto.yfiles.graph.MultiConsumer4;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * NodesSource implementation for adjacency graphs.
 * <p>
 * This special nodes source allows the configuration of edges between nodes and their successors and/or predecessors. The methods
 * to add the edges are {@link #addSuccessorIds(Function, EdgeCreator)},
 * {@link #addOutEdgesSourceToId(Function, Function, EdgeCreator)},
 * {@link #addSuccessorsSource(Function, AdjacencyNodesSource, EdgeCreator)}, {@link
 * #addOutEdgesSource(Function, Function, AdjacencyNodesSource, EdgeCreator)} and the respective
 * <code>addPredecessor...</code> methods.
 * </p>
 *
 */
public class AdjacencyNodesSource<TDataItem> extends NodesSource<TDataItem> {
  /**
   * Consumers that create the neighbors and the edges to them.
   */
  private final ArrayList<MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>> nodeConsumers = new ArrayList<MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>>();

  /**
   * Consumers that update the neighbors and the edges to them.
   */
  private final ArrayList<MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>> edgeConsumers = new ArrayList<MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>>();

  /**
   * Creates a new instance of <c>AdjacencyNodesSource</c>.
   * @param nodeCreator The node creator.
   */
  public AdjacencyNodesSource(@Nonnull NodeCreator<TDataItem> nodeCreator) {
    this(nodeCreator, (IdProvider<TDataItem>)null);
  }

  /**
   * Creates a new instance of <c>AdjacencyNodesSource</c>.
   * @param nodeCreator The node creator.
   * @param idProvider The id provider.
   */
  public AdjacencyNodesSource(@Nonnull NodeCreator<TDataItem> nodeCreator, @Nullable IdProvider<TDataItem> idProvider) {
    super(nodeCreator, idProvider);
  }

  /**
   * Adds successor IDs to the nodes.
   * @param getTargetIds The function that yields the target IDs for an item.
   * @param edgeCreator The edge creator.
   */
  public final void addSuccessorIds(@Nonnull Function<TDataItem, ? extends Iterable<? extends Object>> getTargetIds,
                                    @Nonnull EdgeCreator<TDataItem> edgeCreator) {
    // The cast only widens the element type; the ids are passed on unchanged, and true makes the
    // edges go from this node to the ids.
    connectNodeIds(item -> (Iterable<Object>) getTargetIds.apply(item), edgeCreator, true);
  }

  /**
   * Adds outgoing edges per item to the nodes.
   * @param getOutgoingEdges The function returning the edges as data items.
   * @param getTargetId The function returning the target id for an edge.
   * @param edgeCreator The edge creator.
   */
  public final <TEdgeDataItem> void addOutEdgesSourceToId(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getOutgoingEdges,
                                                          @Nonnull Function<TEdgeDataItem, Object> getTargetId,
                                                          @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator) {
    connectEdgeIds(getOutgoingEdges::apply, getTargetId, edgeCreator, true);
  }

  /**
   * Adds successor nodes from the given source.
   * @param getTargetItems The function which returns target items for an item.
   * @param targetNodesSource The node source defining all possible target nodes.
   * @param edgeCreator The edge creator.
   */
  public final <TSuccessorDataItem> void addSuccessorsSource(@Nonnull Function<TDataItem, ? extends Iterable<TSuccessorDataItem>> getTargetItems,
                                                             @Nonnull AdjacencyNodesSource<TSuccessorDataItem> targetNodesSource,
                                                             @Nonnull EdgeCreator<TDataItem> edgeCreator) {
    connectNeighbors(getTargetItems::apply, targetNodesSource, edgeCreator, true);
  }

  /**
   * Adds adjacent nodes from the given source per item.
   * @param getOutgoingEdges The function returning the edges for an item.
   * @param getTargetItem The function returning the target item for an edge.
   * @param targetNodesSource The node source defining all possible target nodes.
   * @param edgeCreator The edge creator.
   */
  public final <TEdgeDataItem, TSuccessorDataItem> void addOutEdgesSource(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getOutgoingEdges,
                                                                          @Nonnull Function<TEdgeDataItem, TSuccessorDataItem> getTargetItem,
                                                                          @Nonnull AdjacencyNodesSource<TSuccessorDataItem> targetNodesSource,
                                                                          @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator) {
    connectEdgeNeighbors(getOutgoingEdges::apply, getTargetItem, targetNodesSource, edgeCreator, true);
  }

  /**
   * Creates nodes for each of the adjacent items.
   * @param getTargetItems The function which returns target items for an item.
   * @param edgeCreator The edge creator.
   * @return The {@code AdjacencyNodesSource} for the target items.
   */
  @Nonnull
  public final <TSuccessorDataItem> AdjacencyNodesSource<TSuccessorDataItem> createSuccessorsSource(@Nonnull Function<TDataItem, ? extends Iterable<TSuccessorDataItem>> getTargetItems,
                                                                                                    @Nonnull EdgeCreator<TDataItem> edgeCreator) {
    return createSuccessorsSource(getTargetItems::apply, edgeCreator, (IdProvider<TSuccessorDataItem>)null);
  }

  /**
   * Creates nodes for each of the adjacent items.
   * @param getTargetItems The function which returns target items for an item.
   * @param edgeCreator The edge creator.
   * @param idProvider The id provider.
   * @return The {@code AdjacencyNodesSource} for the target items.
   */
  @Nonnull
  public final <TSuccessorDataItem> AdjacencyNodesSource<TSuccessorDataItem> createSuccessorsSource(@Nonnull Function<TDataItem, ? extends Iterable<TSuccessorDataItem>> getTargetItems,
                                                                                                    @Nonnull EdgeCreator<TDataItem> edgeCreator,
                                                                                                    @Nullable IdProvider<TSuccessorDataItem> idProvider) {
    NodeCreator<TSuccessorDataItem> successorCreator = new NodeCreator<TSuccessorDataItem>();
    // The defaults are read through a supplier on each access, so the new source follows later
    // changes to this source's node defaults.
    successorCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      @Override
      public INodeDefaults get() {
        return getNodeCreator().getDefaults();
      }
    }));
    AdjacencyNodesSource<TSuccessorDataItem> targetNodesSource = new AdjacencyNodesSource<TSuccessorDataItem>(successorCreator, idProvider);
    addSuccessorsSource(getTargetItems, targetNodesSource, edgeCreator);
    return targetNodesSource;
  }

  /**
   * Creates nodes for each edge item and assigns edges to it.
   * @param getOutgoingEdges The function returning the edges for an item.
   * @param getTargetItem The function returning the target item for an edge.
   * @param edgeCreator The edge creator.
   * @return The {@code AdjacencyNodesSource} for the target items.
   */
  @Nonnull
  public final <TEdgeDataItem, TSuccessorDataItem> AdjacencyNodesSource<TSuccessorDataItem> createOutEdgesSource(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getOutgoingEdges,
                                                                                                                 @Nonnull Function<TEdgeDataItem, TSuccessorDataItem> getTargetItem,
                                                                                                                 @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator) {
    return createOutEdgesSource(getOutgoingEdges::apply, getTargetItem, edgeCreator, (IdProvider<TSuccessorDataItem>)null);
  }

  /**
   * Creates nodes for each edge item and assigns edges to it.
   * @param getOutgoingEdges The function returning the edges for an item.
   * @param getTargetItem The function returning the target item for an edge.
   * @param edgeCreator The edge creator.
   * @param targetIdProvider The id provider.
   * @return The {@code AdjacencyNodesSource} for the target items.
   */
  @Nonnull
  public final <TEdgeDataItem, TSuccessorDataItem> AdjacencyNodesSource<TSuccessorDataItem> createOutEdgesSource(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getOutgoingEdges,
                                                                                                                 @Nonnull Function<TEdgeDataItem, TSuccessorDataItem> getTargetItem,
                                                                                                                 @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator,
                                                                                                                 @Nullable IdProvider<TSuccessorDataItem> targetIdProvider) {
    NodeCreator<TSuccessorDataItem> successorCreator = new NodeCreator<TSuccessorDataItem>();
    // The defaults are read through a supplier on each access, so the new source follows later
    // changes to this source's node defaults.
    successorCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      @Override
      public INodeDefaults get() {
        return getNodeCreator().getDefaults();
      }
    }));
    AdjacencyNodesSource<TSuccessorDataItem> targetNodesSource = new AdjacencyNodesSource<TSuccessorDataItem>(successorCreator, targetIdProvider);
    connectEdgeNeighbors(getOutgoingEdges::apply, getTargetItem, targetNodesSource, edgeCreator, true);
    return targetNodesSource;
  }

  /**
   * Adds predecessor IDs to the nodes.
   * @param getSourceIds The function that yields the source IDs for an item.
   * @param edgeCreator The edge creator.
   */
  public final void addPredecessorIds(@Nonnull Function<TDataItem, ? extends Iterable<? extends Object>> getSourceIds,
                                      @Nonnull EdgeCreator<TDataItem> edgeCreator) {
    // Same as addSuccessorIds, but false makes the edges go from the ids to this node.
    connectNodeIds(item -> (Iterable<Object>) getSourceIds.apply(item), edgeCreator, false);
  }

  /**
   * Adds incoming edges per item to the nodes.
   * @param getIncomingEdges The function returning the edges as data items.
   * @param getSourceId The function returning the source id for an edge.
   * @param edgeCreator The edge creator.
   */
  public final <TEdgeDataItem> void addInEdgesSourceToId(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getIncomingEdges,
                                                         @Nonnull Function<TEdgeDataItem, Object> getSourceId,
                                                         @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator) {
    connectEdgeIds(getIncomingEdges::apply, getSourceId, edgeCreator, false);
  }

  /**
   * Adds predecessor nodes from the given source.
   * @param getSourceItems The function which returns source items for an item.
   * @param sourceNodesSource The node source defining all possible source nodes.
   * @param edgeCreator The edge creator.
   */
  public final <TPredecessorDataItem> void addPredecessorsSource(@Nonnull Function<TDataItem, ? extends Iterable<TPredecessorDataItem>> getSourceItems,
                                                        @Nonnull AdjacencyNodesSource<TPredecessorDataItem> sourceNodesSource,
                                                        @Nonnull EdgeCreator<TDataItem> edgeCreator) {
    connectNeighbors(getSourceItems::apply, sourceNodesSource, edgeCreator, false);
  }

  /**
   * Adds adjacent nodes from the given source per item.
   * @param getIncomingEdges The function returning the edges for an item.
   * @param getSourceItem The function returning the source item for an edge.
   * @param sourceNodesSource The node source defining all possible source nodes.
   * @param edgeCreator The edge creator.
   */
  public final <TEdgeDataItem, TPredecessorDataItem> void addInEdgesSource(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getIncomingEdges,
                                                              @Nonnull Function<TEdgeDataItem, TPredecessorDataItem> getSourceItem,
                                                              @Nonnull AdjacencyNodesSource<TPredecessorDataItem> sourceNodesSource,
                                                              @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator) {
    connectEdgeNeighbors(getIncomingEdges::apply, getSourceItem, sourceNodesSource, edgeCreator, false);
  }

  /**
   * Creates nodes for each of the adjacent items.
   * @param getSourceItems The function which returns source items for an item.
   * @param edgeCreator The edge creator.
   * @return The {@code AdjacencyNodesSource} for the source items.
   */
  @Nonnull
  public final <TPredecessorDataItem> AdjacencyNodesSource<TPredecessorDataItem> createPredecessorsSource(@Nonnull Function<TDataItem, ? extends Iterable<TPredecessorDataItem>> getSourceItems,
                                                                                                   @Nonnull EdgeCreator<TDataItem> edgeCreator) {
    return createPredecessorsSource(getSourceItems::apply, edgeCreator, (IdProvider<TPredecessorDataItem>)null);
  }

  /**
   * Creates nodes for each of the adjacent items.
   * @param getSourceItems The function which returns source items for an item.
   * @param edgeCreator The edge creator.
   * @param idProvider The id provider.
   * @return The {@code AdjacencyNodesSource} for the source items.
   */
  @Nonnull
  public final <TPredecessorDataItem> AdjacencyNodesSource<TPredecessorDataItem> createPredecessorsSource(@Nonnull Function<TDataItem, ? extends Iterable<TPredecessorDataItem>> getSourceItems,
                                                                                                   @Nonnull EdgeCreator<TDataItem> edgeCreator,
                                                                                                   @Nullable IdProvider<TPredecessorDataItem> idProvider) {
    NodeCreator<TPredecessorDataItem> sourceCreator = new NodeCreator<TPredecessorDataItem>();
    // The defaults are read through a supplier on each access, so the new source follows later
    // changes to this source's node defaults.
    sourceCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      @Override
      public INodeDefaults get() {
        return getNodeCreator().getDefaults();
      }
    }));
    AdjacencyNodesSource<TPredecessorDataItem> sourceNodesSource = new AdjacencyNodesSource<TPredecessorDataItem>(sourceCreator, idProvider);
    addPredecessorsSource(getSourceItems, sourceNodesSource, edgeCreator);
    return sourceNodesSource;
  }

  /**
   * Creates nodes for each edge item and assigns edges to it.
   * @param getIncomingEdges The function returning the edges for an item.
   * @param getSourceItem The function returning the source item for an edge.
   * @param edgeCreator The edge creator.
   * @return The {@code AdjacencyNodesSource} for the source items.
   */
  @Nonnull
  public final <TEdgeDataItem, TPredecessorDataItem> AdjacencyNodesSource<TPredecessorDataItem> createInEdgesSource(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getIncomingEdges,
                                                                                                                @Nonnull Function<TEdgeDataItem, TPredecessorDataItem> getSourceItem,
                                                                                                                @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator) {
    return createInEdgesSource(getIncomingEdges, getSourceItem, edgeCreator, (IdProvider<TPredecessorDataItem>)null);
  }

  /**
   * Creates nodes for each edge item and assigns edges to it.
   * @param getIncomingEdges The function returning the edges for an item.
   * @param getSourceItem The function returning the source item for an edge.
   * @param edgeCreator The edge creator.
   * @param sourceIdProvider The id provider.
   * @return The {@code AdjacencyNodesSource} for the source items.
   */
  @Nonnull
  public final <TEdgeDataItem, TPredecessorDataItem> AdjacencyNodesSource<TPredecessorDataItem> createInEdgesSource(@Nonnull Function<TDataItem, ? extends Iterable<TEdgeDataItem>> getIncomingEdges,
                                                                                                                @Nonnull Function<TEdgeDataItem, TPredecessorDataItem> getSourceItem,
                                                                                                                @Nonnull EdgeCreator<TEdgeDataItem> edgeCreator,
                                                                                                                @Nullable IdProvider<TPredecessorDataItem> sourceIdProvider) {
    NodeCreator<TPredecessorDataItem> sourceCreator = new NodeCreator<TPredecessorDataItem>();
    // The defaults are read through a supplier on each access, so the new source follows later
    // changes to this source's node defaults.
    sourceCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
      @Override
      public INodeDefaults get() {
        return getNodeCreator().getDefaults();
      }
    }));
    AdjacencyNodesSource<TPredecessorDataItem> sourceNodesSource = new AdjacencyNodesSource<TPredecessorDataItem>(sourceCreator, sourceIdProvider);
    connectEdgeNeighbors(getIncomingEdges::apply, getSourceItem, sourceNodesSource, edgeCreator, false);
    return sourceNodesSource;
  }

  /**
   * Internal logic that is used to set up the adjacency relation.
   */
  final <TNeighborDataItem> void connectNeighbors(@Nonnull final Function<TDataItem, Iterable<TNeighborDataItem>> neighborsOf,
                                                  @Nonnull final AdjacencyNodesSource<TNeighborDataItem> neighborSource,
                                                  @Nonnull final EdgeCreator<TDataItem> edgeCreator,
                                                  final boolean outgoing) {
    // One token per registration is captured by both the create and the update consumer below, so
    // both passes build their edge keys from the same token; each further registration gets a
    // token of its own.
    final Object sequenceToken = new Object();

    // create nodes for neighbors
    nodeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        TDataItem sourceItem = (TDataItem) item;
        createEdgesToNeighbors(neighborsOf.apply(sourceItem), new Function<TNeighborDataItem, TNeighborDataItem>() {
          public TNeighborDataItem apply(TNeighborDataItem neighbor) {
            return neighbor;
          }
        }, new Function<TNeighborDataItem, TDataItem>() {
          public TDataItem apply(TNeighborDataItem neighbor) {
            return sourceItem;
          }
        }, neighborSource, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
    // update neighbors and edges to them
    edgeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        TDataItem sourceItem = (TDataItem) item;
        updateEdgesToNeighbors(neighborsOf.apply(sourceItem), new Function<TNeighborDataItem, TNeighborDataItem>() {
          public TNeighborDataItem apply(TNeighborDataItem neighbor) {
            return neighbor;
          }
        }, new Function<TNeighborDataItem, TDataItem>() {
          public TDataItem apply(TNeighborDataItem neighbor) {
            return sourceItem;
          }
        }, neighborSource, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
  }

  /**
   * Internal logic that is used to set up the adjacency relation by using edges.
   */
  final <TEdgeDataItem, TNeighborDataItem> void connectEdgeNeighbors(@Nonnull final Function<TDataItem, Iterable<TEdgeDataItem>> edgesOf,
                                                  @Nonnull final Function<TEdgeDataItem, TNeighborDataItem> getNeighbor,
                                                  @Nonnull final AdjacencyNodesSource<TNeighborDataItem> neighborSource,
                                                  @Nonnull final EdgeCreator<TEdgeDataItem> edgeCreator,
                                                  final boolean outgoing) {
    // Same token rule as in connectNeighbors: one token shared by the create and update consumers
    // of this registration only.
    final Object sequenceToken = new Object();

    // create nodes for neighbors
    nodeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        createEdgesToNeighbors(edgesOf.apply((TDataItem)item), getNeighbor, new Function<TEdgeDataItem, TEdgeDataItem>() {
          public TEdgeDataItem apply(TEdgeDataItem edge) {
            return edge;
          }
        }, neighborSource, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
    // update neighbors and edges to them
    edgeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        updateEdgesToNeighbors(edgesOf.apply((TDataItem)item), getNeighbor, new Function<TEdgeDataItem, TEdgeDataItem>() {
          public TEdgeDataItem apply(TEdgeDataItem edge) {
            return edge;
          }
        }, neighborSource, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
  }

  /**
   * Internal logic that is used to set up the adjacency relation by using ids.
   */
  final <TNodeId> void connectNodeIds(@Nonnull final Function<TDataItem, Iterable<TNodeId>> idsOf,
                                      @Nonnull final EdgeCreator<TDataItem> edgeCreator,
                                      final boolean outgoing) {
    // Same token rule as in connectNeighbors: one token shared by the create and update consumers
    // of this registration only.
    final Object sequenceToken = new Object();

    // create edges to neighbors
    nodeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(final BuilderContext<AdjacencyGraphBuilder> context, final Object key, final INode node, Object item) {
        TDataItem sourceItem = (TDataItem) item;
        createEdgesForItems(idsOf.apply(sourceItem), new Function<TNodeId, Object>() {
          public Object apply(TNodeId id) {
            return id;
          }
        }, new Function<TNodeId, TDataItem>() {
          public TDataItem apply(TNodeId nodeId) {
            return sourceItem;
          }
        }, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
    // update edges to neighbors
    edgeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        TDataItem sourceItem = (TDataItem) item;
        updateEdgesForItems(idsOf.apply(sourceItem), new Function<TNodeId, Object>() {
          public Object apply(TNodeId id) {
            return id;
          }
        }, new Function<TNodeId, TDataItem>() {
          public TDataItem apply(TNodeId nodeId) {
            return sourceItem;
          }
        }, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
  }

  /**
   * Internal logic that is used to set up the adjacency relation by using ids.
   */
  final <TEdgeData> void connectEdgeIds(@Nonnull final Function<TDataItem, Iterable<TEdgeData>> edgesOf,
                                        @Nonnull final Function<TEdgeData, Object> idOf,
                                        @Nonnull final EdgeCreator<TEdgeData> edgeCreator,
                                        final boolean outgoing) {
    // Same token rule as in connectNeighbors: one token shared by the create and update consumers
    // of this registration only.
    final Object sequenceToken = new Object();

    // create edges to neighbors
    nodeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        createEdgesForItems(edgesOf.apply((TDataItem)item), idOf, new Function<TEdgeData, TEdgeData>() {
          public TEdgeData apply(TEdgeData edge) {
            return edge;
          }
        }, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
    // update edges to neighbors
    edgeConsumers.add(new MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object>() {
      public void accept(BuilderContext<AdjacencyGraphBuilder> context, Object key, INode node, Object item) {
        updateEdgesForItems(edgesOf.apply((TDataItem)item), idOf, new Function<TEdgeData, TEdgeData>() {
          public TEdgeData apply(TEdgeData edge) {
            return edge;
          }
        }, context, key, node, edgeCreator, outgoing, sequenceToken);
      }
    });
  }

  /**
   * Links the data item to its existing node or creates the node, waiting for the parent node if it
   * is not known yet.
   */
  @Override
  <TBuilder> void c(
      final BuilderContext<TBuilder> context,
      final TDataItem dataItem,
      final Object key,
      Object parentItemId,
      INode parentItem,
      final MultiConsumer3<Object, INode, Object> onCreated,
      final MultiConsumer3<Object, INode, Object> onLinked) {
    // Update an existing entry?
    INode item = context.n().apply(key);
    // A node already found for the key is only linked; a new node is never created for it.
    if (item != null) {
      onLinked.accept(key, item, dataItem);
    } else {
      // If there is a parent ID but no parent item
      if (parentItemId != null && parentItem == null) {
        // defer creation until we know parent item
        context.c().accept(key, parentItemId, new Consumer<INode>() {
          public void accept(INode parentItem) {
            findOrCreateNode(context, dataItem, key, parentItem, onCreated, onLinked);
          }
        });
      } else {
        // else we can go right on
        findOrCreateNode(context, dataItem, key, parentItem, onCreated, onLinked);
      }
    }
  }

  private <TBuilder> void findOrCreateNode(BuilderContext<TBuilder> context,
                                            TDataItem dataItem,
                                            Object key,
                                            INode parentItem,
                                            MultiConsumer3<Object, INode, Object> onCreated,
                                            MultiConsumer3<Object, INode, Object> onLinked) {
    // Update an existing entry?
    INode item = context.n().apply(key);
    // The lookup is repeated because creation may have been deferred, and a node for this key may
    // have appeared in the meantime.
    if (item == null) {
      // The new node is placed under parentItem, which may be null when the item has no parent.
      item = this.getNodeCreator().createNode(context.o(), parentItem, dataItem);
      onCreated.accept(key, item, dataItem);
    } else {
      onLinked.accept(key, item, dataItem);
    }
  }

  /**
   * Creates the edges and the neighbor nodes and apply the edge data.
   */
  private <TIntermediate, TEdgeData, TNeighborDataItem> void createEdgesToNeighbors(@Nullable Iterable<TIntermediate> intermediateItems,
                                                             @Nonnull final Function<TIntermediate, TNeighborDataItem> neighborKeyOf,
                                                             @Nonnull final Function<TIntermediate, TEdgeData> edgeDataOf,
                                                             @Nonnull final AdjacencyNodesSource<TNeighborDataItem> neighborSource,
                                                             @Nonnull final BuilderContext<AdjacencyGraphBuilder> context,
                                                             @Nonnull final Object key,
                                                             @Nonnull final INode item,
                                                             @Nonnull final EdgeCreator<TEdgeData> edgeCreator,
                                                             final boolean outgoing,
                                                             final Object sequenceToken) {
    // A null iterable means no neighbors: nothing is registered and no edge is made.
    if (intermediateItems != null) {
      // register the creators with the context
      final IGraph graph = context.o();
      context.b(neighborSource.getNodeCreator());
      context.b(edgeCreator);

      // Taken once before the loop and reused for every neighbor of this item.
      final MultiConsumer3<Object, INode, Object> existing = context.k().createNodeConsumerOf(neighborSource);

      // process target items for items of this source
      Iterator itemData = NodesSourceUtils.neighborTriples(intermediateItems,
                              neighborKeyOf,
                              edgeDataOf,
                              neighborSource.getIdProvider()).iterator();
      while (itemData.hasNext()) {
        Triple sourceItemData = (Triple) itemData.next();
        Object targetKey = sourceItemData.getFirst();
        final TNeighborDataItem targetItem = (TNeighborDataItem) sourceItemData.getSecond();
        final TEdgeData edgeData = (TEdgeData) sourceItemData.getThird();

        // find parent of neighbor item
        Object successorParent = neighborSource.getParentId(targetItem);
        INode successorParentItem = null;
        // A neighbor without a parent id gets a null parent node; with a parent id the lookup may
        // still yield null, which the neighbor source then handles by deferring.
        if (successorParent != null) {
          successorParentItem = context.n().apply(successorParent);
        }

        final MultiConsumer3<Object, INode, Object> edgeConsumer = new MultiConsumer3<Object, INode, Object>() {
          public void accept(Object targetKey, INode targetItem, Object targetData) {
            // outgoing picks the direction: true makes this node the source, false makes it the
            // target.
            IEdge edge = outgoing
                ? edgeCreator.createEdge(graph, item, targetItem, edgeData)
                : edgeCreator.createEdge(graph, targetItem, item, edgeData);
            // the edge is fully configured
            context.f().accept(new Triple<>(key, targetKey, sequenceToken), edge, edgeData);
          }
        };

        // A newly created neighbor is first passed to the existing consumer and then gets its
        // edge; an already linked neighbor only gets the edge.
        neighborSource.c(context, targetItem, targetKey, successorParent, successorParentItem, new MultiConsumer3<Object, INode, Object>() {
          public void accept(Object targetKey, INode targetItem, Object targetData) {
            existing.accept(targetKey, targetItem, targetData);
            edgeConsumer.accept(targetKey, targetItem, targetData);
          }
        }, edgeConsumer);
      }
    }
  }

  /**
   * Creates the edges and the neighbor nodes and apply the edge data.
   */
  private <TIntermediate, TEdgeData> void createEdgesForItems(@Nullable Iterable<TIntermediate> intermediateItems,
                                                @Nonnull final Function<TIntermediate, Object> targetIdOf,
                                                @Nonnull final Function<TIntermediate, TEdgeData> edgeDataOf,
                                                @Nonnull final BuilderContext<AdjacencyGraphBuilder> context,
                                                @Nonnull final Object key,
                                                @Nonnull final INode item,
                                                @Nonnull final EdgeCreator<TEdgeData> edgeCreator,
                                                final boolean outgoing,
                                                Object sequenceToken) {
    // A null iterable means no targets: nothing is registered and no edge is made.
    if (intermediateItems != null) {
      // register the edge creator with the context
      final IGraph graph = context.o();
      context.b(edgeCreator);

      // process target items for items of this source
      Iterator itemData = NodesSourceUtils.neighborTriples(intermediateItems,
                              targetIdOf,
                              edgeDataOf,
                              (IdProvider) null).iterator();
      while (itemData.hasNext()) {
        Triple sourceItemData = (Triple) itemData.next();
        final Object targetKey = sourceItemData.getFirst();
        final TEdgeData edgeData = (TEdgeData) sourceItemData.getThird();

        final BiConsumer<Object, INode> edgeConsumer = new BiConsumer<Object, INode>() {
          public void accept(Object targetKey, INode targetItem) {
            IEdge edge = outgoing
                ? edgeCreator.createEdge(graph, item, targetItem, edgeData)
                : edgeCreator.createEdge(graph, targetItem, item, edgeData);
            // the edge is fully configured
            context.f().accept(new Triple<>(key, targetKey, sequenceToken), edge, edgeData);
          }
        };

        // If the target node is already found the edge is made at once; otherwise it is made once
        // a node for that key is supplied, so targets may appear later in the input.
        final INode targetNode = context.n().apply(targetKey);
        if (targetNode != null) {
          edgeConsumer.accept(targetKey, targetNode);
        } else {
          // defer on missing node
          context.c().accept(targetKey, targetKey, new Consumer<INode>() {
            public void accept(INode targetItem) {
              edgeConsumer.accept(targetKey, targetItem);
            }
          });

        }
      }
    }
  }

  /**
   * Internal logic that is used to update the adjacency relation.
   */
  private <TIntermediate, TEdgeData, TNeighborDataItem> void updateEdgesToNeighbors(@Nonnull Iterable<TIntermediate> intermediateItems,
                                                   @Nonnull final Function<TIntermediate, TNeighborDataItem> targetKeyOf,
                                                   @Nonnull final Function<TIntermediate, TEdgeData> edgeDataOf,
                                                   @Nonnull final AdjacencyNodesSource<TNeighborDataItem> neighborSource,
                                                   @Nonnull final BuilderContext<AdjacencyGraphBuilder> context,
                                                   @Nonnull final Object key,
                                                   @Nonnull final INode item,
                                                   @Nonnull final EdgeCreator<TEdgeData> edgeCreator,
                                                   final boolean outgoing,
                                                   final Object sequenceToken
  ) {
    if (intermediateItems != null) {
      // register the creators with the context
      final IGraph graph = context.o();
      context.b(neighborSource.getNodeCreator());
      context.b(edgeCreator);

      // Both consumers are taken once before the loop and shared by every neighbor of this item.
      final MultiConsumer3<Object, INode, Object> removed = context.k().createMarkedNodeConsumerOf(neighborSource);
      final MultiConsumer3<Object, INode, Object> updated = context.k().updateNodeConsumerOf(neighborSource);

      // process target items for items of this source
      Iterator itemData = NodesSourceUtils.neighborTriples(intermediateItems,
                              targetKeyOf,
                              edgeDataOf,
                              neighborSource.getIdProvider()).iterator();
      while (itemData.hasNext()) {
        Triple sourceItemData = (Triple) itemData.next();
        final Object targetKey = sourceItemData.getFirst();
        final TNeighborDataItem targetItem = (TNeighborDataItem) sourceItemData.getSecond();
        final TEdgeData edgeData = (TEdgeData) sourceItemData.getThird();

        // The lookup is made before linking and passed to the neighbor source, so a deferred link
        // still gets the node found at this point.
        final INode existingTarget = context.n().apply(targetKey);

        // find parent of neighbor item
        Object successorParent = neighborSource.getParentId(targetItem);
        INode successorParentItem = null;
        // The parent node is only looked up when its key passes the check; otherwise it stays null
        // and linking is deferred below.
        if (successorParent != null && ((boolean)context.j().apply(successorParent))) {
          successorParentItem = context.n().apply(successorParent);
        }

        final MultiConsumer3<Object, INode, Object> createConsumer = new MultiConsumer3<Object, INode, Object>() {
          public void accept(Object targetKey, INode targetItem, Object targetData) {

            // The removed consumer is called before the new edge is created, with the same key,
            // node and data the neighbor source passed in.
            removed.accept(targetKey, targetItem, targetData);

            // create a new edge
            IEdge edge = outgoing
                ? edgeCreator.createEdge(graph, item, targetItem, edgeData)
                : edgeCreator.createEdge(graph, targetItem, item, edgeData);
            Triple itemKey = new Triple<>(key, targetKey, sequenceToken);
            // the edge is fully configured
            context.d().accept(itemKey, edge, edgeData);
          }
        };

        final MultiConsumer3<Object, INode, Object> updateConsumer = new MultiConsumer3<Object, INode, Object>() {
          public void accept(Object targetKey, INode targetItem, Object targetData) {
            Triple itemKey = new Triple<>(key, targetKey, sequenceToken);
            // The edge was already handled
            if ((boolean)context.i().apply(itemKey)) {
              return;
            }

            // mark the neighbor as updated unless it is already known to the context
            if (!(boolean)context.j().apply(targetKey)) {
              updated.accept(targetKey, targetItem, targetData);
            }

            // try to update the existing edge
            IEdge edge = context.g().apply(itemKey);

            // With no edge stored for this key, a new edge is created instead, in the same
            // direction rule as in createConsumer.
            if (edge != null) {
              // change the end ports and then update it
              INode oldSource = (INode) edge.getSourcePort().getOwner();
              INode oldTarget = (INode) edge.getTargetPort().getOwner();
              INode newSource = outgoing ? item : targetItem;
              INode newTarget = outgoing ? targetItem : item;
              IPort sourcePort = edge.getSourcePort();
              // A new port is added only on the end whose owner changed; the other end keeps its
              // existing port.
              if (oldSource != newSource) {
                sourcePort = graph.addPort(newSource, (IPortLocationModelParameter)null, (IPortStyle)null, null);
              }
              IPort targetPort = edge.getTargetPort();
              if (oldTarget != newTarget) {
                targetPort = graph.addPort(newTarget, (IPortLocationModelParameter)null, (IPortStyle)null, null);
              }
              // setEdgePorts runs only when at least one end really moved, so an edge whose owners
              // are unchanged keeps its ports untouched.
              if (edge.getSourcePort() != sourcePort || edge.getTargetPort() != targetPort) {
                graph.setEdgePorts(edge, sourcePort, targetPort);
              }

              // the edge is fully configured
              edgeCreator.updateEdge(graph, edge, edgeData);
              context.p().accept(itemKey, edge, edgeData);
            } else {
              // we could not find edge
              // create a new edge
              IEdge newEdge = outgoing
                  ? edgeCreator.createEdge(graph, item, targetItem, edgeData)
                  : edgeCreator.createEdge(graph, targetItem, item, edgeData);
              context.d().accept(itemKey, newEdge, edgeData);
            }
          }
        };

        // defer linking until the parent node of the neighbor exists
        if (successorParent != null && successorParentItem == null) {
          context.c().accept(targetKey, successorParent, new Consumer<INode>() {
            public void accept(INode successorParentItem) {
              neighborSource.c(context, createConsumer, updateConsumer, existingTarget, successorParentItem, targetItem, targetKey);
            }
          });
        } else {
          neighborSource.c(context, createConsumer, updateConsumer, existingTarget, successorParentItem, targetItem, targetKey);
        }
      }
    }
  }

  /**
   * Internal logic that is used to update the adjacency relation by using ids.
   */
  private <TIntermediate, TEdgeData> void updateEdgesForItems(@Nonnull Iterable<TIntermediate> intermediateItems,
                                                @Nonnull final Function<TIntermediate, Object> targetKeyOf,
                                                @Nonnull final Function<TIntermediate, TEdgeData> edgeDataOf,
                                                @Nonnull final BuilderContext<AdjacencyGraphBuilder> context,
                                                @Nonnull final Object key,
                                                @Nonnull final INode item,
                                                @Nonnull final EdgeCreator<TEdgeData> edgeCreator,
                                                final boolean outgoing,
                                                Object sequenceToken) {

    if (intermediateItems != null) {
      // register the edge creator with the context
      final IGraph graph = context.o();
      context.b(edgeCreator);

      // process target items for items of this source
      Iterator itemData = NodesSourceUtils.neighborTriples(intermediateItems,
                              targetKeyOf,
                              edgeDataOf,
                              (IdProvider) null).iterator();
      while (itemData.hasNext()) {
        Triple sourceItemData = (Triple) itemData.next();
        final Object targetKey = sourceItemData.getFirst();
        final TEdgeData edgeData = (TEdgeData) sourceItemData.getThird();

        final BiConsumer<Object, INode> updateConsumer = new BiConsumer<Object, INode>() {
          public void accept(Object targetKey, INode targetItem) {

            Triple itemKey = new Triple<>(key, targetKey, sequenceToken);
            // try to update the existing edge
            IEdge edge = context.g().apply(itemKey);
            // With no edge stored for this key, a new edge is created and nothing else is done for
            // it.
            if (edge == null) {
              // create a new edge
              IEdge newEdge = outgoing
                  ? edgeCreator.createEdge(graph, item, targetItem, edgeData)
                  : edgeCreator.createEdge(graph, targetItem, item, edgeData);
              context.d().accept(itemKey, newEdge, edgeData);
              return;
            }

            // the port/owners to add to graph:
            INode source = outgoing ? item : targetItem;
            INode target = outgoing ? targetItem : item;

            // check old port
            INode oldSource = (INode) edge.getSourcePort().getOwner();
            INode oldTarget = (INode) edge.getTargetPort().getOwner();
            // source/target port adjustment if necessary
            if (oldSource != source || oldTarget != target) {
              IPort sourcePort = edge.getSourcePort();
              if (oldSource != source) {
                sourcePort = graph.addPort(source, (IPortLocationModelParameter)null, (IPortStyle)null, null);
              }
              IPort targetPort = edge.getTargetPort();
              if (oldTarget != target) {
                targetPort = graph.addPort(target, (IPortLocationModelParameter)null, (IPortStyle)null, null);
              }
              // update edge to use the new ports
              graph.setEdgePorts(edge, sourcePort, targetPort);
            }

            // the edge is fully configured
            edgeCreator.updateEdge(graph, edge, edgeData);
            context.p().accept(itemKey, edge, edgeData);
          }
        };

        boolean handled = (boolean)context.j().apply(targetKey);
        final INode existing = context.n().apply(targetKey);
        // The update is deferred unless the key passes the check and a node is already found for
        // it; otherwise it runs at once with that node.
        if (!handled || existing == null) {
          context.c().accept(targetKey, targetKey, new Consumer<INode>() {
            public void accept(INode targetItem) {
              updateConsumer.accept(targetKey, targetItem);
            }
          });
        } else {
          updateConsumer.accept(targetKey, existing);
        }
      }
    }
  }

  /**
   * Applies all consumers which create the neighbors and the edges to them.
   */
  final void applyNodeConsumers(
       @Nonnull BuilderContext<AdjacencyGraphBuilder> context,
       Object key,
       @Nonnull INode node,
       @Nonnull Object item) {
    // Consumers run in the order they were registered, one pass per registered relation.
    for (MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object> consumer : nodeConsumers) {
      consumer.accept(context, key, node, item);
    }
  }

  /**
   * Applies all consumers which update the neighbors and the edges to them.
   */
  final void applyEdgeConsumers(
      @Nonnull BuilderContext<AdjacencyGraphBuilder> context,
      Object key,
      @Nonnull INode node,
      @Nonnull Object item) {
    // Consumers run in the order they were registered, one pass per registered relation.
    for (MultiConsumer4<BuilderContext<AdjacencyGraphBuilder>, Object, INode, Object> consumer : edgeConsumers) {
      consumer.accept(context, key, node, item);
    }
  }

}
