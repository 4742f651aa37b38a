package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MultiConsumer3;

import java.util.LinkedHashSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Binds a builder's graph, lookups and change callbacks into one object that is handed to the sources.
 * <p>
 * The sources reach the builder only through this context: they look up nodes and edges by their
 * identifiers, ask whether an identifier was already handled in the current update, report created,
 * updated and removed edges, and schedule creations that wait for a node that does not exist yet.
 * </p>
 * <p>
 * The builders were written with different vocabularies, so each operation is reachable under the
 * names its callers use.
 * </p>
 * @param <TBuilder> The type of the builder that owns this context.
 */
class BuilderContext<TBuilder> {
  private TBuilder builder;
  private IGraph graph;
  private Function<Object, INode> nodeLookup;
  private Function<Object, IEdge> edgeLookup;
  private Function<Object, Boolean> nodeIdUpdatedPredicate;
  private Function<Object, Boolean> edgeIdUpdatedPredicate;
  private MultiConsumer3<Object, IEdge, Object> edgeCreatedCallback;
  private MultiConsumer3<Object, IEdge, Object> edgeUpdatedCallback;
  private MultiConsumer3<Object, IEdge, Object> edgeRemovedCallback;
  private MultiConsumer3<Object, IEdge, Object> updateGraphEdgeCreatedCallback;
  private MultiConsumer3<Object, Object, Consumer<INode>> scheduleDelayedCreationCallback;
  private BiConsumer<ILabel, Object> labelAddedCallback;
  private BiConsumer<ILabel, Object> labelUpdatedCallback;
  private BiConsumer<ILabel, Object> labelRemovedCallback;

  /**
   * The node and edge creators used during the current build or update, in the order they were
   * first registered. A creator that is registered twice is kept once.
   */
  private final LinkedHashSet<Object> registeredCreators = new LinkedHashSet<Object>();

  // ----- the builder

  /**
   * Gets the builder that owns this context.
   */
  final TBuilder getBuilder() {
    return builder;
  }

  /**
   * Gets the builder that owns this context; the sources ask it for their node handlers.
   */
  final TBuilder getNodeHandlers() {
    return builder;
  }

  /**
   * This returns the same field as getBuilder and getNodeHandlers. A value set through setBuilder,
   * setGraphBuilder or addBuilder is seen by all three.
   */
  final TBuilder k() {
    return builder;
  }

  final void setBuilder(TBuilder value) {
    builder = value;
  }

  final void setGraphBuilder(TBuilder value) {
    setBuilder(value);
  }

  /**
   * Despite its name, this replaces the builder; it does not add a second one.
   */
  final void addBuilder(TBuilder value) {
    setBuilder(value);
  }

  // ----- the graph

  /**
   * Gets the graph that is built.
   */
  final IGraph getGraph() {
    return graph;
  }

  /**
   * This returns the same graph as getGraph.
   */
  final IGraph o() {
    return graph;
  }

  final void setGraph(IGraph value) {
    graph = value;
  }

  /**
   * This replaces the graph, like setGraph.
   */
  final void addGraph(IGraph value) {
    setGraph(value);
  }

  // ----- node and edge lookup

  /**
   * Gets the function that yields the node known for an identifier, or {@code null}.
   */
  final Function<Object, INode> getNodeLookup() {
    return nodeLookup;
  }

  /**
   * This returns the same lookup as getNodeLookup; all three setters below replace that one
   * function.
   */
  final Function<Object, INode> n() {
    return nodeLookup;
  }

  final void setNodeLookup(Function<Object, INode> value) {
    nodeLookup = value;
  }

  final void setGetNodeCallback(Function<Object, INode> value) {
    setNodeLookup(value);
  }

  /**
   * This replaces the node lookup; earlier lookups are not kept.
   */
  final void addNodeCallback(Function<Object, INode> value) {
    setNodeLookup(value);
  }

  /**
   * Gets the function that yields the edge known for an identifier, or {@code null}.
   */
  final Function<Object, IEdge> getEdgeLookup() {
    return edgeLookup;
  }

  /**
   * This returns the same lookup as getEdgeLookup.
   */
  final Function<Object, IEdge> g() {
    return edgeLookup;
  }

  final void setEdgeLookup(Function<Object, IEdge> value) {
    edgeLookup = value;
  }

  final void setGetEdgeCallback(Function<Object, IEdge> value) {
    setEdgeLookup(value);
  }

  // ----- identifiers handled in the current update

  /**
   * Gets the predicate that tells whether a node identifier was already handled in the current update.
   */
  final Function<Object, Boolean> getNodeIdUpdatedPredicate() {
    return nodeIdUpdatedPredicate;
  }

  /**
   * This returns the node predicate; i() returns the edge predicate.
   */
  final Function<Object, Boolean> j() {
    return nodeIdUpdatedPredicate;
  }

  final void setNodeIdUpdatedPredicate(Function<Object, Boolean> value) {
    nodeIdUpdatedPredicate = value;
  }

  final void setNodeIdWasUpdatedCallback(Function<Object, Boolean> value) {
    setNodeIdUpdatedPredicate(value);
  }

  final void addNodeIdUpdatedPredicate(Function<Object, Boolean> value) {
    setNodeIdUpdatedPredicate(value);
  }

  /**
   * Gets the predicate that tells whether an edge identifier was already handled in the current update.
   */
  final Function<Object, Boolean> getEdgeIdUpdatedPredicate() {
    return edgeIdUpdatedPredicate;
  }

  final Function<Object, Boolean> i() {
    return edgeIdUpdatedPredicate;
  }

  final void setEdgeIdUpdatedPredicate(Function<Object, Boolean> value) {
    edgeIdUpdatedPredicate = value;
  }

  final void setEdgeIdWasUpdatedCallback(Function<Object, Boolean> value) {
    setEdgeIdUpdatedPredicate(value);
  }

  final void addEdgeIdUpdatedPredicate(Function<Object, Boolean> value) {
    setEdgeIdUpdatedPredicate(value);
  }

  // ----- edge changes

  /**
   * Gets the callback for an edge that was created while the graph is built.
   */
  final MultiConsumer3<Object, IEdge, Object> getEdgeCreatedCallback() {
    return edgeCreatedCallback;
  }

  final MultiConsumer3<Object, IEdge, Object> getEdgeCreatedHandler() {
    return edgeCreatedCallback;
  }

  /**
   * This returns the same callback as getEdgeCreatedCallback and getEdgeCreatedHandler.
   */
  final MultiConsumer3<Object, IEdge, Object> f() {
    return edgeCreatedCallback;
  }

  final void setEdgeCreatedCallback(MultiConsumer3<Object, IEdge, Object> value) {
    edgeCreatedCallback = value;
  }

  /**
   * This replaces the edge-created callback. It does not register an EdgeCreator; that is done by
   * registerEdgeCreator.
   */
  final void addEdgeCreator(MultiConsumer3<Object, IEdge, Object> value) {
    setEdgeCreatedCallback(value);
  }

  /**
   * Gets the callback for an existing edge that was updated.
   */
  final MultiConsumer3<Object, IEdge, Object> getEdgeUpdatedCallback() {
    return edgeUpdatedCallback;
  }

  final MultiConsumer3<Object, IEdge, Object> getEdgeUpdatedHandler() {
    return edgeUpdatedCallback;
  }

  /**
   * This returns the same callback as getEdgeUpdatedCallback.
   */
  final MultiConsumer3<Object, IEdge, Object> p() {
    return edgeUpdatedCallback;
  }

  final void setEdgeUpdatedCallback(MultiConsumer3<Object, IEdge, Object> value) {
    edgeUpdatedCallback = value;
  }

  /**
   * This replaces the edge-updated callback rather than adding one.
   */
  final void addEdgeUpdater(MultiConsumer3<Object, IEdge, Object> value) {
    setEdgeUpdatedCallback(value);
  }

  /**
   * Gets the callback for an edge that was removed.
   */
  final MultiConsumer3<Object, IEdge, Object> getEdgeRemovedCallback() {
    return edgeRemovedCallback;
  }

  final void setEdgeRemovedCallback(MultiConsumer3<Object, IEdge, Object> value) {
    edgeRemovedCallback = value;
  }

  /**
   * This replaces the edge-removed callback rather than adding one.
   */
  final void addEdgeDeleter(MultiConsumer3<Object, IEdge, Object> value) {
    setEdgeRemovedCallback(value);
  }

  /**
   * Gets the callback for an edge that was created while the graph is updated.
   */
  final MultiConsumer3<Object, IEdge, Object> getUpdateGraphEdgeCreatedCallback() {
    // This field is separate from edgeCreatedCallback. getEdgeAddedHandler and d() return this
    // one, not the build callback.
    return updateGraphEdgeCreatedCallback;
  }

  final MultiConsumer3<Object, IEdge, Object> getEdgeAddedHandler() {
    return updateGraphEdgeCreatedCallback;
  }

  final MultiConsumer3<Object, IEdge, Object> d() {
    return updateGraphEdgeCreatedCallback;
  }

  final void setUpdateGraphEdgeCreatedCallback(MultiConsumer3<Object, IEdge, Object> value) {
    updateGraphEdgeCreatedCallback = value;
  }

  final void addEdgeAdder(MultiConsumer3<Object, IEdge, Object> value) {
    setUpdateGraphEdgeCreatedCallback(value);
  }

  // ----- delayed creation

  /**
   * Gets the callback that schedules work for a node that does not exist yet. Its arguments are the
   * identifier of the waiting item, the identifier of the awaited node and the work to run with that node.
   */
  final MultiConsumer3<Object, Object, Consumer<INode>> getScheduleDelayedCreationCallback() {
    return scheduleDelayedCreationCallback;
  }

  /**
   * This returns the same callback as getScheduleDelayedCreationCallback.
   */
  final MultiConsumer3<Object, Object, Consumer<INode>> c() {
    return scheduleDelayedCreationCallback;
  }

  final void setScheduleDelayedCreationCallback(MultiConsumer3<Object, Object, Consumer<INode>> value) {
    scheduleDelayedCreationCallback = value;
  }

  final void addDelayedCreationScheduler(MultiConsumer3<Object, Object, Consumer<INode>> value) {
    setScheduleDelayedCreationCallback(value);
  }

  // ----- label changes

  /**
   * Gets the callback for a label that was added.
   */
  final BiConsumer<ILabel, Object> getLabelAddedCallback() {
    return labelAddedCallback;
  }

  final void setLabelAddedCallback(BiConsumer<ILabel, Object> value) {
    labelAddedCallback = value;
  }

  /**
   * The label callbacks are handed to creators only when they are registered. Set them before
   * registering, or already registered creators keep the old ones.
   */
  final void addLabelAdder(BiConsumer<ILabel, Object> value) {
    setLabelAddedCallback(value);
  }

  /**
   * Gets the callback for a label that was updated.
   */
  final BiConsumer<ILabel, Object> getLabelUpdatedCallback() {
    return labelUpdatedCallback;
  }

  final void setLabelUpdatedCallback(BiConsumer<ILabel, Object> value) {
    labelUpdatedCallback = value;
  }

  final void addLabelUpdater(BiConsumer<ILabel, Object> value) {
    setLabelUpdatedCallback(value);
  }

  /**
   * Gets the callback for a label that was removed.
   */
  final BiConsumer<ILabel, Object> getLabelRemovedCallback() {
    return labelRemovedCallback;
  }

  final void setLabelRemovedCallback(BiConsumer<ILabel, Object> value) {
    labelRemovedCallback = value;
  }

  final void addLabelRemover(BiConsumer<ILabel, Object> value) {
    setLabelRemovedCallback(value);
  }

  // ----- creators

  /**
   * Registers a node creator that is used in the current build or update. Its label events are
   * passed on to this context's label callbacks until {@link #finish()}.
   */
  final <TDataItem> void registerNodeCreator(NodeCreator<TDataItem> creator) {
    // add is false for a creator already registered, so a second registration in the same build
    // does not overwrite the callbacks it was given first.
    if (registeredCreators.add(creator)) {
      creator.setLabelCallbacks(labelAddedCallback, labelUpdatedCallback, labelRemovedCallback);
    }
  }

  /**
   * The same as registerNodeCreator; the overload below takes edge creators.
   */
  final <TDataItem> void b(NodeCreator<TDataItem> creator) {
    registerNodeCreator(creator);
  }

  /**
   * Registers an edge creator that is used in the current build or update. Its label events are
   * passed on to this context's label callbacks until {@link #finish()}.
   */
  final <TDataItem> void registerEdgeCreator(EdgeCreator<TDataItem> creator) {
    if (registeredCreators.add(creator)) {
      creator.setLabelCallbacks(labelAddedCallback, labelUpdatedCallback, labelRemovedCallback);
    }
  }

  final <TDataItem> void b(EdgeCreator<TDataItem> creator) {
    registerEdgeCreator(creator);
  }

  /**
   * Ends a build or update: the registered creators are detached from this context's label
   * callbacks, so that a later use of a creator outside the builder reports to nobody.
   */
  final void finish() {
    // The set holds both creator types, so each is cast back to detach its callbacks.
    for (Object creator : registeredCreators) {
      if (creator instanceof NodeCreator) {
        ((NodeCreator<?>) creator).setLabelCallbacks(null, null, null);
      } else if (creator instanceof EdgeCreator) {
        ((EdgeCreator<?>) creator).setLabelCallbacks(null, null, null);
      }
    }
    // Emptying the set lets the next build register the same creators again with the callbacks
    // current then.
    registeredCreators.clear();
  }

  /**
   * The same as finish.
   */
  final void finishBuild() {
    finish();
  }
}
