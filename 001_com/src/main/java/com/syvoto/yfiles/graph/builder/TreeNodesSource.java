package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.AdjacencyTypes;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IEdgeDefaults;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graph.MultiConsumer3;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.ArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class that creates trees of nodes.
 * This class will create nodes and connect them with edges similar to a tree structure.
 * <p>
 * The children of a node are created dynamically by providing a function from a parent
 * data item to the children of that data item.
 * Child nodes are connected to their parent by edges that the parent edge creator of the child source creates.
 * </p>
 * <p>
 * Use {@link #createChildNodesSource(Function, IdProvider)} to create new
 * sub node hierarchies.
 * </p>
 * <p>
 * Child sources created that way fall back to the node defaults of this source and to the
 * defaults of its parent edge creator for every value they don't set themselves.
 * </p>
 */
public class TreeNodesSource<TDataItem> extends NodesSource<TDataItem> {
    /**
     * Handlers run in insertion order, one pair per call of addChildNodesSource; index i of this
     * list and of updateHandlers belong to the same child source.
     */
    private final ArrayList<MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object>> createHandlers = new ArrayList<MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object>>();
    private final ArrayList<MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object>> updateHandlers = new ArrayList<MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object>>();
    private EdgeCreator<TDataItem> parentEdgeCreator;

    /**
     * Creates a new instance with the given node creator.
     * 
     * @param nodeCreator the node creator to use
     * @param parentEdgeCreator the edge creator to use for edges between nodes and their parents
     */
    public TreeNodesSource(@Nonnull NodeCreator<TDataItem> nodeCreator, @Nonnull EdgeCreator<TDataItem> parentEdgeCreator) {
        // The cast picks the three-argument constructor; a bare null would be ambiguous only if
        // another overload existed, so it keeps the call explicit.
        this(nodeCreator, parentEdgeCreator, (IdProvider<TDataItem>)null);
    }

    /**
     * Creates a new instance with the given node creator.
     * 
     * @param nodeCreator the node creator to use
     * @param parentEdgeCreator the edge creator to use for edges between nodes and their parents
     * @param idProvider the provider of item identities
     */
    public TreeNodesSource(@Nonnull NodeCreator<TDataItem> nodeCreator, @Nonnull EdgeCreator<TDataItem> parentEdgeCreator, @Nullable IdProvider<TDataItem> idProvider) {
        super(nodeCreator, idProvider);
        // Goes through the setter so the field is assigned in the one place that also serves later
        // replacement of the creator.
        setParentEdgeCreator(parentEdgeCreator);
    }

    /**
     * Gets the parent edge creator used by this source.
     */
    @Nonnull
    public final EdgeCreator<TDataItem> getParentEdgeCreator() {
        return parentEdgeCreator;
    }

    /**
     * Sets the parent edge creator used by this source.
     */
    public final void setParentEdgeCreator(@Nonnull EdgeCreator<TDataItem> newCreator) {
        parentEdgeCreator = newCreator;
    }

    /**
     * Create a source of tree nodes based on the given
     * parameters.
     * The child nodes will be created as children of the node of the parent data items.
     * 
     * This will add a handler to the source such that children of nodes will be created.
     * 
     * @param <TChildDataItem> the type of data items
     * @param childFunction a function that provides the child data of a data item
     */
    @Nonnull
    public final <TChildDataItem> TreeNodesSource<TChildDataItem> createChildNodesSource(@Nonnull Function<TDataItem, ? extends Iterable<TChildDataItem>> childFunction) {
        return createChildNodesSource(childFunction, null);
    }

    /**
     * Create a source of tree nodes based on the given
     * parameters.
     * The child nodes will be created as children of the node of the parent data items.
     * 
     * This will add a handler to the source such that children of nodes will be created.
     * 
     * @param <TChildDataItem> the type of data items
     * @param childFunction a function that provides the child data of a data item
     * @param idProvider the id provider
     */
    @Nonnull
    public final <TChildDataItem> TreeNodesSource<TChildDataItem> createChildNodesSource(@Nonnull Function<TDataItem, ? extends Iterable<TChildDataItem>> childFunction, @Nullable IdProvider<TChildDataItem> idProvider) {
        final NodeCreator<TChildDataItem> childNodeCreator = new NodeCreator<TChildDataItem>();
        // The supplier is asked on every lookup, so defaults changed on this source later still
        // reach the child, unless the child overrides that value itself.
        childNodeCreator.setDefaults(new NodeDefaultsDelegate(new Supplier<INodeDefaults>() {
            @Override
            public INodeDefaults get() {
                return getNodeCreator().getDefaults();
            }
        }));
        final EdgeCreator<TChildDataItem> childEdgeCreator = new EdgeCreator<TChildDataItem>();
        // The child's parent edges fall back to this source's parent edge creator, read lazily for
        // the same reason as the node defaults above.
        childEdgeCreator.setDefaults(new EdgeDefaultsDelegate(new Supplier<IEdgeDefaults>() {
            @Override
            public IEdgeDefaults get() {
                return getParentEdgeCreator().getDefaults();
            }
        }));

        final TreeNodesSource<TChildDataItem> nestedSource = new TreeNodesSource<TChildDataItem>(childNodeCreator, childEdgeCreator, idProvider);
        // Registers the create and update handlers on this source; the returned child source can
        // then be configured further and nested again.
        addChildNodesSource(childFunction, nestedSource);
        return nestedSource;
    }

    /**
     * Defines the method used to compute the sub data from a node data item.
     * 
     * @param <TChildDataItem> the type of the child elements
     * @param childFunction the function that provides the child data for a data item
     * @param childSource the source that will create the child data
     */
    public final <TChildDataItem> void addChildNodesSource(@Nonnull final Function<TDataItem, ? extends Iterable<TChildDataItem>> childFunction, @Nonnull final TreeNodesSource<TChildDataItem> childSource) {
        // The unchecked cast of dataItem assumes the builder only passes data items of this source
        // to its handlers.
        createHandlers.add(new MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object>() {
            @Override
            public void accept(BuilderContext<TreeBuilder> ctx, INode node, Object dataItem) {
                TreeNodesSource.<TChildDataItem, TDataItem>createChildEdges(new Function<TDataItem, Iterable<TChildDataItem>>() {
                      @Override
                      public Iterable<TChildDataItem> apply(TDataItem item) {
                          return childFunction.apply(item);
                      }
                  },
                  childSource,
                  ctx,
                  node,
                  (TDataItem)dataItem);
            }
        });
        updateHandlers.add(new MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object>() {
            @Override
            public void accept(BuilderContext<TreeBuilder> ctx, INode node, Object dataItem) {
                TreeNodesSource.<TChildDataItem, TDataItem>updateChildEdges(new Function<TDataItem, Iterable<TChildDataItem>>() {
                      @Override
                      public Iterable<TChildDataItem> apply(TDataItem item) {
                          return childFunction.apply(item);
                      }
                  },
                  childSource,
                  ctx,
                  node,
                  (TDataItem)dataItem);
            }
        });
    }

    /**
     * Core algorithm that creates child nodes and child edges for the given data item and node.
     * 
     * @param <TChildDataItem> the data item type of the child nodes (and edges)
     * @param <TDataItem> the data item type of the parent node
     * @param childFunction the method to produce the children
     * @param childSource the source to use for the creation of the child nodes
     * @param ctx the current context
     * @param parentNode the parent node to connect to
     * @param dataItem the data item associated with the parent node
     */
    private static <TChildDataItem, TDataItem> void createChildEdges(final Function<TDataItem, Iterable<TChildDataItem>> childFunction, final TreeNodesSource<TChildDataItem> childSource, final BuilderContext<TreeBuilder> ctx, final INode parentNode, TDataItem dataItem) {
        // A null result from the child function means no children; an empty iterable leads to the
        // same outcome through createNodes.
        final Iterable<TChildDataItem> childItems = childFunction.apply(dataItem);
        if (childItems != null) {
            final IGraph graph = ctx.getGraph();
            final EdgeCreator<TChildDataItem> edgeCreator = childSource.getParentEdgeCreator();
            // The edge creator is registered before any edge exists so the context knows it when
            // edges are later created or updated.
            ctx.registerEdgeCreator(edgeCreator);
            final MultiConsumer3<Object, INode, Object> createHandler = ctx.getNodeHandlers().nodeCreator(childSource);
            childSource.createNodes(ctx, childItems, new MultiConsumer3<Object, INode, Object>() {
                @Override
                public void accept(Object sender, INode child, final Object childDataItem) {
                    // The child's own created handler runs first, so the child is fully set up,
                    // and its own children built, before the edge to the parent is added.
                    createHandler.accept(sender, child, childDataItem);
                    // The edge always runs from the parent to the child, which the update path
                    // relies on when it looks up the child's incoming edge.
                    final IEdge edge = edgeCreator.createEdge(graph, parentNode, child, (TChildDataItem)childDataItem);

                    // The child's data item serves as the edge's data item, since a tree edge has
                    // no data of its own.
                    ctx.getEdgeCreatedHandler().accept(null, edge, childDataItem);
                }
            }, null);
        }
    }

    /**
     * Core algorithm that creates or updates child nodes and their edges to the parent for the given data item and node.
     * 
     * @param <TChildDataItem> the data item type of the child nodes (and edges)
     * @param <TDataItem> the data item type of the parent node
     * @param childFunction the method to produce the children
     * @param childSource the source to use for the creation of the child nodes
     * @param ctx the current context
     * @param parentNode the parent node to connect to
     * @param dataItem the data item associated with the parent node
     */
    private static <TChildDataItem, TDataItem> void updateChildEdges(final Function<TDataItem, Iterable<TChildDataItem>> childFunction, final TreeNodesSource<TChildDataItem> childSource, final BuilderContext<TreeBuilder> ctx, final INode parentNode, TDataItem dataItem) {
        final Iterable<TChildDataItem> childItems = childFunction.apply(dataItem);
        if (childItems != null) {
            final IGraph graph = ctx.getGraph();
            final EdgeCreator<TChildDataItem> edgeCreator = childSource.getParentEdgeCreator();
            ctx.registerEdgeCreator(edgeCreator);
            final MultiConsumer3<Object, INode, Object> updateHandler = ctx.getNodeHandlers().markedNodeCreator(childSource);
            final MultiConsumer3<Object, INode, Object> postUpdateHandler = ctx.getNodeHandlers().nodeUpdater(childSource);
            // The first callback handles children that are new in this run, the second children
            // whose node already existed.
            childSource.createOrUpdateNodes(ctx, childItems, new MultiConsumer3<Object, INode, Object>() {
                @Override
                public void accept(Object sender, INode child, final Object childDataItem) {
                    // New children get a fresh parent edge just like in createChildEdges.
                    updateHandler.accept(sender, child, childDataItem);
                    final IEdge edge = edgeCreator.createEdge(graph, parentNode, child, (TChildDataItem)childDataItem);
                    ctx.getEdgeAddedHandler().accept(null, edge, childDataItem);
                }
            }, new MultiConsumer3<Object, INode, Object>() {
                @Override
                public void accept(Object sender, INode child, Object childDataItem) {
                    postUpdateHandler.accept(sender, child, childDataItem);
                    // Takes the first incoming edge of an existing child, which the create path
                    // made to its parent; this assumes the child already has one.
                    IEdge oldEdge = IterableExtensions.first(graph.edgesAt(child, AdjacencyTypes.INCOMING));

                    // reconnect the edge to a new port at the parent if the parent has changed
                    if (oldEdge.getSourcePort().getOwner() != parentNode) {
                        graph.setEdgePorts(oldEdge, graph.addPort(parentNode, (IPortLocationModelParameter)null, (IPortStyle)null, null), oldEdge.getTargetPort());
                    }
                    // The edge is updated after any reconnection so the creator sees the final
                    // ports.
                    edgeCreator.updateEdge(graph, oldEdge, (TChildDataItem)childDataItem);

                    ctx.getEdgeUpdatedHandler().accept(null, oldEdge, childDataItem);
                }
            });
        }
    }

    /**
     * Runs the create handlers for one node; with iteration mode zero only the first registered
     * child source is applied.
     */
    final void invokeCreateHandlers(BuilderContext<TreeBuilder> ctx, INode node, Object dataItem) {
        // with an iteration mode of zero only the first handler runs
        int iterationMode = getIterationMode();
        for (MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object> handler : createHandlers) {
            handler.accept(ctx, node, dataItem);
            if (iterationMode == 0) {
                break;
            }
        }
    }

    /**
     * Same as invokeCreateHandlers but for the update path, with the same early stop on iteration
     * mode zero.
     */
    final void invokeUpdateHandlers(BuilderContext<TreeBuilder> ctx, INode node, Object dataItem) {
        // with an iteration mode of zero only the first handler runs
        int iterationMode = getIterationMode();
        for (MultiConsumer3<BuilderContext<TreeBuilder>, INode, Object> handler : updateHandlers) {
            handler.accept(ctx, node, dataItem);
            if (iterationMode == 0) {
                break;
            }
        }
    }
}
