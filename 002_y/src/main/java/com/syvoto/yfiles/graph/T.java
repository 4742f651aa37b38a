package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.RectD;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link FoldingManager}, as the obfuscated code refers to it: it manages the
 * folding state of a master graph and creates the {@link MA folding views} of it. Each instance
 * stands for one {@link FoldingManager}; it is made available through the lookup of the master graph.
 */
public class T {
  /**
   * The obfuscated forms of the managers created so far; weak keys keep the managers collectable.
   */
  private static final Map<FoldingManager, T> instances = new WeakHashMap<FoldingManager, T>();

  /**
   * The master graph.
   */
  final nB ā;

  private final FoldingManager manager;

  /**
   * Creates a manager with a new {@link DefaultGraph} as master graph.
   */
  public T() {
    // Each call makes a new FoldingManager and thus a new master graph.
    this(new FoldingManager());
  }

  private T(@Nonnull FoldingManager manager) {
    this.manager = manager;
    this.ā = manager.getMasterGraph();
    // Same lock as the static lookup, which holds it while calling this constructor; the monitor
    // is reentrant, so this does not block.
    synchronized (instances) {
      instances.put(manager, this);
    }
    // Make this form available through the lookup of the master graph, as the manager does for itself.
    final IGraph masterGraph = manager.getMasterGraph();
    // Added only once per master graph, and only if the graph has a decorator that accepts IGraph;
    // otherwise T is not found through the lookup and callers must use the static accessor.
    if (masterGraph.lookup(T.class) == null) {
      final ILookupDecorator decorator = masterGraph.lookup(ILookupDecorator.class);
      if (decorator != null && decorator.canDecorate(IGraph.class)) {
        decorator.addLookup(IGraph.class, IContextLookupChainLink.createAddingLookupChainLink(T.class, this));
      }
    }
  }

  /**
   * Returns the obfuscated form of the given manager; the same manager always yields the same instance.
   */
  @Nonnull
  static T ā(@Nonnull FoldingManager manager) {
    // Check and creation happen under one lock, so concurrent calls for the same manager can't
    // create two instances; the constructor itself puts the new one in the map.
    synchronized (instances) {
      T result = instances.get(manager);
      return result != null ? result : new T(manager);
    }
  }

  /**
   * Gets the master graph.
   */
  @Nonnull
  public final nB Ĉ() {
    return ā;
  }

  /**
   * Creates a new view of the whole master graph.
   */
  @Nonnull
  public final MA ă() {
    try {
      return manager.createFoldingView();
    } catch (RuntimeException | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Returns whether there is a folder node state for the given master node.
   */
  public final boolean ą(@Nonnull INode masterNode) {
    return manager.hasFolderNodeState(masterNode);
  }

  /**
   * Returns the folder node state of the given master node, creating it if necessary.
   */
  @Nonnull
  public final t Ċ(@Nonnull INode masterNode) {
    return manager.getFolderNodeState(masterNode);
  }

  /**
   * Returns the state of the folding edge of the given id, creating it if necessary. A given port is
   * the master port the state uses at that end; a null port gives the end a port of its own.
   */
  @Nonnull
  public final DB ā(@Nonnull OB id, @Nullable IPort sourcePort, @Nullable IPort targetPort) {
    return manager.getOrCreateEdgeState(id, sourcePort, targetPort);
  }

  /**
   * Returns the folding edge states of the given master edge that are valid in the current views,
   * with their ids.
   */
  @Nonnull
  public final Iterable<Map.Entry<OB, DB>> ā(@Nonnull IEdge masterEdge) {
    // A snapshot: keys are rewrapped as new OB instances and entries are immutable, so later
    // changes to which states are valid do not show in the returned list.
    List<Map.Entry<OB, DB>> result = new ArrayList<Map.Entry<OB, DB>>();
    for (Map.Entry<FoldingEdgeStateId, FoldingEdgeState> entry : manager.getAllValidViewStates(masterEdge)) {
      result.add(new AbstractMap.SimpleImmutableEntry<OB, DB>(new OB(entry.getKey()), entry.getValue()));
    }
    return result;
  }

  /**
   * Sets the layout the given master node has while it is collapsed.
   *
   * @param withUndo whether the change is recorded for undo
   */
  public final void ā(@Nonnull INode masterNode, @Nonnull RectD bounds, boolean withUndo) {
    manager.setNodeBounds(masterNode, bounds, withUndo);
  }

  /**
   * Gets the predicate that decides whether group nodes are initially expanded in new views.
   */
  @Nonnull
  public final Predicate<INode> ā() {
    return manager.getDefaultExpandedPredicate();
  }

  /**
   * Sets the predicate that decides whether group nodes are initially expanded in new views.
   */
  public final void ā(@Nonnull Predicate<INode> value) {
    manager.setDefaultExpandedPredicate(value);
  }

  /**
   * Reverses the bends of the master edge of the given view edge and of all its folding edge states.
   */
  static void ā(@Nonnull MA view, @Nonnull IEdge edge) {
    // The view must be an IFoldingView; the cast throws ClassCastException otherwise.
    FoldingManager.updateViewEdgeBends((IFoldingView) view, edge);
  }
}
