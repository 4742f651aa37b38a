/*
 * Collects the graph, the builder, the label handlers, the node and edge resolvers and filters,
 * and the edge callbacks that the mapping steps read. It also attaches listeners to builders and
 * mappers and can detach them again. register attaches three listeners to a target the first time
 * that target is seen, and records how to remove them. unregisterAll removes every recorded set of
 * listeners and resets the bookkeeping, so a later pass can register the same targets again. Most
 * members are plain properties that other steps fill in before the listeners fire.
 */
package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.utils.W;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Holds some data during the update steps
 * @param <TBuilder> The type of the builder.
 */
class MappingContext<TBuilder> {
  private TBuilder builder;
  private BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> createdHandler;
  private BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> updatedHandler;
  private BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> removedHandler;
  private nB graph;
  private Function<Object, INode> nodeResolver;
  private Function<Object, IEdge> edgeResolver;
  private Function<Object,Boolean> nodeFilter;
  private Function<Object,Boolean> edgeFilter;
  private k<Object,Object,Consumer<INode>> nodeCallback;
  private k<Object,IEdge,Object> edgeCreated;
  private k<Object,IEdge,Object> edgeUpdated;
  private k<Object,IEdge,Object> edgeRemoved;
  private k<Object,IEdge,Object> edgeFinished;
  /**
   * Targets already given listeners; a target is skipped when an equal one is already here, so
   * repeated register calls never stack duplicate listeners.
   */
  private HashSet<Object> registered = new HashSet<Object>();
  /**
   * One action per registered target, added in registration order; each holds the exact listener
   * instances it must hand back.
   */
  private ArrayList<Runnable> unregisterActions = new ArrayList<Runnable>();

  public final TBuilder getBuilder() {
    return builder;
  }

  public final void setBuilder(TBuilder o) {
    this.builder = o;
  }

  public final BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> getCreatedHandler() {
    return createdHandler;
  }

  public final void setCreatedHandler(BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> consumer) {
    this.createdHandler = consumer;
  }

  public final BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> getUpdatedHandler() {
    return updatedHandler;
  }

  public final void setUpdatedHandler(BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> consumer) {
    this.updatedHandler = consumer;
  }

  public final BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> getRemovedHandler() {
    return removedHandler;
  }

  public final void setRemovedHandler(BiConsumer<com.syvoto.yfiles.graph.ILabel,Object> consumer) {
    this.removedHandler = consumer;
  }

  public final nB getGraph() {
    return graph;
  }

  public final void setGraph(nB graph) {
    this.graph = graph;
  }

  public final Function<Object, INode> getNodeResolver() {
    return nodeResolver;
  }

  public final void setNodeResolver(Function<Object, INode> function) {
    this.nodeResolver = function;
  }

  public final Function<Object,IEdge> getEdgeResolver() {
    return edgeResolver;
  }

  public final void setEdgeResolver(Function<Object,IEdge> function) {
    this.edgeResolver = function;
  }

  public final Function<Object,Boolean> getNodeFilter() {
    return nodeFilter;
  }

  public final void setNodeFilter(Function<Object,Boolean> function) {
    this.nodeFilter = function;
  }

  public final Function<Object,Boolean> getEdgeFilter() {
    return edgeFilter;
  }

  public final void setEdgeFilter(Function<Object,Boolean> function) {
    this.edgeFilter = function;
  }

  public final k<Object,Object,Consumer<INode>> getNodeCallback() {
    return nodeCallback;
  }

  public final void setNodeCallback(k<Object,Object,Consumer<INode>> k) {
    this.nodeCallback = k;
  }

  public final k<Object,IEdge,Object> getEdgeCreated() {
    return edgeCreated;
  }

  public final void setEdgeCreated(k<Object,IEdge,Object> handler) {
    this.edgeCreated = handler;
  }

  public final k<Object,IEdge,Object> getEdgeUpdated() {
    return edgeUpdated;
  }

  public final void setEdgeUpdated(k<Object,IEdge,Object> handler) {
    this.edgeUpdated = handler;
  }

  public final k<Object,IEdge,Object> getEdgeRemoved() {
    return edgeRemoved;
  }

  public final void setEdgeRemoved(k<Object,IEdge,Object> k) {
    this.edgeRemoved = k;
  }

  public final k<Object,IEdge,Object> getEdgeFinished() {
    return edgeFinished;
  }

  public final void setEdgeFinished(k<Object,IEdge,Object> handler) {
    this.edgeFinished = handler;
  }

  public final <TItem> void register(final Y<TItem> target) {
    // Set.add returns false for a known target, so the whole body runs only once per target until
    // unregisterAll clears the set.
    if (registered.add(target)) {
      final W createdListener = new W<U<com.syvoto.yfiles.graph.ILabel, Object>>() {
        @Override
        public void ā(Object sender, U<com.syvoto.yfiles.graph.ILabel, Object> evt) {
          // The handler is fetched through its getter when the event fires, not when the listener
          // is built, so a handler set after registration is still used; it must be non-null by
          // the time an event arrives.
          getCreatedHandler().accept(evt.ć(), evt.ċ());
        }
      };
      final W updatedListener = new W<U<com.syvoto.yfiles.graph.ILabel, Object>>() {
        @Override
        public void ā(Object sender, U<com.syvoto.yfiles.graph.ILabel, Object> evt) {
          getUpdatedHandler().accept(evt.ć(), evt.ċ());
        }
      };
      final W removedListener = new W<U<com.syvoto.yfiles.graph.ILabel, Object>>() {
        @Override
        public void ā(Object sender, U<com.syvoto.yfiles.graph.ILabel, Object> evt) {
          getRemovedHandler().accept(evt.ć(), evt.ċ());
        }
      };
      // Each listener goes to its own method of the target; the three are kept in locals so the
      // unregister action can pass the same instances back.
      target.Ĉ(createdListener);
      target.ĉ(updatedListener);
      target.ą(removedListener);
      unregisterActions.add(new Runnable() {
        @Override
        public void run() {
          // The removal calls must receive these same objects; newly built listeners would not
          // match the ones handed over in register.
          target.Ă(createdListener);
          target.Ć(updatedListener);
          target.Ą(removedListener);
        }
      });
    }
  }

  public final <TItem> void register(final d<TItem> mapper) {
    // Same pattern as for the node builder, but this variant serves the mappers that NestedBuilder
    // registers for its child edges.
    if (registered.add(mapper)) {
      final W createdListener = new W<U<com.syvoto.yfiles.graph.ILabel, Object>>() {
        @Override
        public void ā(Object sender, U<com.syvoto.yfiles.graph.ILabel, Object> evt) {
          getCreatedHandler().accept(evt.ć(), evt.ċ());
        }
      };
      final W updatedListener = new W<U<com.syvoto.yfiles.graph.ILabel, Object>>() {
        @Override
        public void ā(Object sender, U<com.syvoto.yfiles.graph.ILabel, Object> evt) {
          getUpdatedHandler().accept(evt.ć(), evt.ċ());
        }
      };
      final W removedListener = new W<U<com.syvoto.yfiles.graph.ILabel, Object>>() {
        @Override
        public void ā(Object sender, U<com.syvoto.yfiles.graph.ILabel, Object> evt) {
          getRemovedHandler().accept(evt.ć(), evt.ċ());
        }
      };
      // Mapper methods use different names from the builder's, so the pairing of add and remove
      // calls differs from the other overload.
      mapper.ć(createdListener);
      mapper.Ĉ(updatedListener);
      mapper.ą(removedListener);
      unregisterActions.add(new Runnable() {
        @Override
        public void run() {
          mapper.ā(createdListener);
          mapper.Ć(updatedListener);
          mapper.Ą(removedListener);
        }
      });
    }
  }

  public final void unregisterAll() {
    // Every action runs before anything is cleared, so each target receives back the listeners it
    // was given.
    for (Runnable unregisterAction : unregisterActions) {
      unregisterAction.run();
    }
    // Both collections are cleared together; clearing only the set would let register add a second
    // removal action for a target whose first one is still stored.
    registered.clear();
    unregisterActions.clear();
  }
}
