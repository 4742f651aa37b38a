package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Keeps the work that waits for a node which does not exist yet, e.g. a child whose parent node is
 * created by a later item, and runs it once that node is there.
 * <p>
 * Each scheduled piece of work names the identifier of the waiting item and the identifier of the awaited
 * node. The waiting identifiers count as "live": work that waits for a live identifier may still be
 * satisfied. When a build has created everything it can, work that waits for an identifier which is neither
 * known nor live is run with {@code null} (the item is then created without that node), while work that
 * waits for a live identifier that never appeared (a cycle) is dropped.
 * </p>
 */
final class DelayedCreationHelper {
  /**
   * The work per awaited identifier, in scheduling order.
   */
  private final HashMap<Object, ArrayList<Consumer<INode>>> pending = new HashMap<Object, ArrayList<Consumer<INode>>>();
  /**
   * The identifiers of the items that wait.
   */
  private final HashSet<Object> liveIds = new HashSet<Object>();
  /**
   * Nodes that were registered but whose waiting work has not run yet, in registration order.
   */
  private final LinkedHashMap<Object, INode> readyNodes = new LinkedHashMap<Object, INode>();

  /**
   * Schedules {@code creation} to run with the node for {@code awaitedId} once it is known.
   * @param waitingId The identifier of the waiting item; {@code null} if it has none.
   * @param awaitedId The identifier of the awaited node.
   * @param creation The work to run with the node.
   */
  void scheduleDelayedCreation(Object waitingId, Object awaitedId, Consumer<INode> creation) {
    // Only a non-null waiting identifier becomes live. An item without an identifier can never be
    // awaited, so nothing marks it as part of a cycle.
    if (waitingId != null) {
      liveIds.add(waitingId);
    }
    // Several pieces of work may await the same identifier. They are kept in scheduling order and
    // all receive the same node.
    ArrayList<Consumer<INode>> list = pending.get(awaitedId);
    if (list == null) {
      list = new ArrayList<Consumer<INode>>();
      pending.put(awaitedId, list);
    }
    list.add(creation);
  }

  /**
   * Runs at once the work that waits for the node just created for {@code id}.
   */
  void nodeCreated(Object id, INode node) {
    // The list is taken out before it runs, so a second call for the same identifier finds
    // nothing. Work scheduled for this identifier during the callbacks goes into a fresh list and
    // does not run here.
    ArrayList<Consumer<INode>> list = pending.remove(id);
    if (list != null) {
      for (Consumer<INode> creation : list) {
        creation.accept(node);
      }
    }
  }

  /**
   * Registers the node for {@code id}; the work waiting for it runs with the next
   * {@link #runReadyCreations()}.
   */
  void registerNode(Object id, INode node) {
    // Registering an identifier again before the next run replaces the node but keeps the
    // identifier's first position in the order.
    readyNodes.put(id, node);
  }

  void add(Object id, INode node) {
    registerNode(id, node);
  }

  /**
   * Runs the work that waits for the registered nodes. Work that registers further nodes is followed up
   * in the same call.
   */
  void runReadyCreations() {
    // Each entry is removed before its work runs, so work that registers more nodes only extends
    // the queue. The loop ends once no registration is left.
    while (!readyNodes.isEmpty()) {
      Map.Entry<Object, INode> first = readyNodes.entrySet().iterator().next();
      readyNodes.remove(first.getKey());
      nodeCreated(first.getKey(), first.getValue());
    }
  }

  void process() {
    runReadyCreations();
  }

  /**
   * Ends the waiting: the work for registered nodes runs, then the work that waits for an identifier which
   * is neither known nor live runs with {@code null}.
   */
  void createPending() {
    runReadyCreations();
    // The entries are copied because this loop removes from the map and the callbacks may schedule
    // more. Work for live identifiers stays pending and does not run here.
    for (Map.Entry<Object, ArrayList<Consumer<INode>>> entry : IterableExtensions.toList(pending.entrySet())) {
      if (!liveIds.contains(entry.getKey())) {
        pending.remove(entry.getKey());
        for (Consumer<INode> creation : entry.getValue()) {
          creation.accept(null);
        }
      }
    }
  }

  void finishCreations() {
    createPending();
  }

  void flush() {
    createPending();
  }

  /**
   * Forgets all waiting work, live identifiers and registered nodes.
   */
  void reset() {
    // All three are cleared together, so the next build starts without leftover work or live
    // identifiers.
    pending.clear();
    liveIds.clear();
    readyNodes.clear();
  }

  void clear() {
    reset();
  }
}
