package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.nB;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * The context that a graph builder hands to its sources: the builder, the graph, the lookups of the
 * nodes and edges by id, and the callbacks for created, updated and removed items.
 * @param <TBuilder> The type of the builder.
 */
class a<TBuilder> extends MappingContext<TBuilder> {
  /**
   * The context the creators are registered with, so that their label listeners are attached once
   * and removed by {@link #ć()} of that context.
   */
  @Nonnull
  private final MappingContext<TBuilder> registry;

  /**
   * The root context is its own registry, so creators registered through it attach here and its
   * own ć() detaches them.
   */
  a() {
    this.registry = this;
  }

  /**
   * The copy keeps the values origin has now; setting a value on origin afterwards does not reach
   * this copy, but registrations still go to origin.
   */
  private a(@Nonnull MappingContext<TBuilder> origin) {
    this.registry = origin;
    setBuilder(origin.getBuilder());
    setGraph(origin.getGraph());
    setNodeResolver(origin.getNodeResolver());
    setEdgeResolver(origin.getEdgeResolver());
    setNodeFilter(origin.getNodeFilter());
    setEdgeFilter(origin.getEdgeFilter());
    setNodeCallback(origin.getNodeCallback());
    setEdgeCreated(origin.getEdgeCreated());
    setEdgeUpdated(origin.getEdgeUpdated());
    setEdgeRemoved(origin.getEdgeRemoved());
    setEdgeFinished(origin.getEdgeFinished());
    setCreatedHandler(origin.getCreatedHandler());
    setUpdatedHandler(origin.getUpdatedHandler());
    setRemovedHandler(origin.getRemovedHandler());
  }

  /**
   * Gives the context itself if it is one of this type, otherwise a context with the values the
   * given context has now, which registers creators with the given context.
   */
  @Nonnull
  static <TBuilder> a<TBuilder> of(@Nonnull MappingContext<TBuilder> ctx) {
    // A context that already is an a comes back unchanged, so wrapping twice gives one instance
    // and one registry.
    return ctx instanceof a ? (a<TBuilder>) ctx : new a<TBuilder>(ctx);
  }

  /**
   * Many overloads share the name ā, so a null argument needs a cast to choose one.
   */
  final void ā(TBuilder builder) {
    setBuilder(builder);
  }

  final void ā(nB graph) {
    setGraph(graph);
  }

  /**
   * Sets the lookup of a node by its id.
   */
  final void ā(Function<Object, INode> nodeLookup) {
    setNodeResolver(nodeLookup);
  }

  /**
   * Sets the lookup of an edge by its id.
   */
  final void Ă(Function<Object, IEdge> edgeLookup) {
    setEdgeResolver(edgeLookup);
  }

  /**
   * Sets the test whether a node id was already handled in the running update.
   */
  final void Ą(Function<Object, Boolean> nodeIdUpdated) {
    setNodeFilter(nodeIdUpdated);
  }

  /**
   * Sets the test whether an edge id was already handled in the running update.
   */
  final void ă(Function<Object, Boolean> edgeIdUpdated) {
    setEdgeFilter(edgeIdUpdated);
  }

  /**
   * Sets the callback for edges created while the graph is built.
   */
  final void ă(k<Object, IEdge, Object> edgeCreated) {
    setEdgeCreated(edgeCreated);
  }

  final void Ă(k<Object, IEdge, Object> edgeUpdated) {
    setEdgeUpdated(edgeUpdated);
  }

  final void Ą(k<Object, IEdge, Object> edgeRemoved) {
    setEdgeRemoved(edgeRemoved);
  }

  /**
   * Sets the callback for edges created while the graph is updated.
   */
  final void ą(k<Object, IEdge, Object> edgeCreatedOnUpdate) {
    setEdgeFinished(edgeCreatedOnUpdate);
  }

  /**
   * Sets the callback that schedules work waiting for the node of an id.
   */
  final void ā(k<Object, Object, Consumer<INode>> scheduleDelayedCreation) {
    setNodeCallback(scheduleDelayedCreation);
  }

  final void ă(BiConsumer<ILabel, Object> labelAdded) {
    setCreatedHandler(labelAdded);
  }

  final void Ă(BiConsumer<ILabel, Object> labelUpdated) {
    setUpdatedHandler(labelUpdated);
  }

  final void ā(BiConsumer<ILabel, Object> labelRemoved) {
    setRemovedHandler(labelRemoved);
  }

  /**
   * Registers a node creator, so that its label events reach the label callbacks.
   */
  final <TItem> void ā(@Nonnull Y<TItem> creator) {
    // This goes to the registry rather than to this, so a creator registered through a wrapper
    // made by of() is detached by the origin's ć().
    registry.register(creator);
  }

  final nB Ď() {
    return getGraph();
  }

  final Function<Object, INode> č() {
    return getNodeResolver();
  }

  final Function<Object, Boolean> ĉ() {
    return getNodeFilter();
  }

  final k<Object, Object, Consumer<INode>> Ă() {
    return getNodeCallback();
  }

  /**
   * Detaches the listeners of all registered creators.
   */
  final void ć() {
    // This detaches everything registered with the registry, including creators registered through
    // other wrappers of the same origin.
    registry.unregisterAll();
  }
}
