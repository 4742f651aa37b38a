package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;

import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The delayed creation of a graph builder: work that waits for the node of an id (for example a
 * child that waits for its parent) runs as soon as that node is registered. Work whose awaited id
 * belongs to no waiting item is run with <code>null</code> once all node sources are done.
 */
final class e extends NodeCallbacks {

  /**
   * Schedules work that waits for the node of an id.
   * @param waitingId the id of the waiting item, or <code>null</code>
   * @param awaitedId the id of the node that is awaited
   * @param creation the work to run with that node
   */
  void ā(@Nullable Object waitingId, @Nonnull Object awaitedId, @Nonnull Consumer<INode> creation) {
    // The work is only stored here; it runs when awaitedId is registered through ā(id, node), or
    // with null in ă().
    add(waitingId, awaitedId, creation);
  }

  /**
   * Registers the node of an id; the work waiting for it runs at once.
   */
  void ā(Object id, INode node) {
    // Work waiting for this id runs inside this call, before it returns.
    complete(id, node);
  }

  /**
   * Forgets all waiting work and waiting ids, before the node sources run.
   */
  void Ă() {
    reset();
  }

  /**
   * Runs the work whose awaited id belongs to no waiting item with <code>null</code>.
   */
  void ă() {
    flushUnreachable();
  }

  /**
   * Forgets the waiting ids after the node sources are done.
   */
  void ā() {
    // Call this after ă: ă decides by the waiting ids which work can never be met, and this
    // forgets them.
    releaseKeys();
  }
}
