package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.EA;
import com.syvoto.yfiles.utils.g;
import com.syvoto.yfiles.utils.w;
import com.syvoto.yfiles.utils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects callbacks that wait for the node of a key.
 * The callbacks are invoked with the node once it is known, or with <code>null</code>
 * for keys that were not registered as live.
 */
class NodeCallbacks {

  /**
   * Callbacks are grouped per key in insertion order, and each list is removed before its
   * callbacks run, so every callback runs at most once.
   */
  private final HashMap<Object, ArrayList<Consumer<INode>>> callbacks = new HashMap<>();
  private final EA<Object> liveKeys = new EA<>();

  public final void reset() {
    liveKeys.clear();
    callbacks.clear();
  }

  public final void releaseKeys() {
    liveKeys.clear();
  }

  /**
   * A non-null tag marks that key as live so flushUnreachable skips it; the callback is filed
   * under key, not under tag.
   */
  public final void add(@Nullable Object tag, @Nonnull Object key, @Nonnull Consumer<INode> callback) {
    if (tag != null) {
      liveKeys.add(tag);
    }

    ArrayList<Consumer<INode>> entry;

    w<ArrayList<Consumer<INode>>> stub = new w<>();
    if (g.ā(callbacks, key, stub)) {
      entry = stub.ą;
    }
    else {
      entry = new ArrayList<>();
      callbacks.put(key, entry);
    }

    entry.add(callback);
  }

  /**
   * The filtered entries are copied before iteration, so removing them from the map inside the
   * loop is allowed.
   */
  public final void flushUnreachable() {
    // invoke the callbacks of all keys that are not live with null
    for (Map.Entry<Object, ArrayList<Consumer<INode>>> entry : x.Ą(x.ā(callbacks.entrySet(), new Function<Map.Entry<Object, ArrayList<Consumer<INode>>>, Boolean>() {
      @Override
      public Boolean apply(Map.Entry<Object, ArrayList<Consumer<INode>>> entry) {
        return !liveKeys.contains(entry.getKey());
      }
    }))) {
      callbacks.remove(entry.getKey());
      for (Consumer<INode> callback : entry.getValue()) {
        // Callbacks for keys that are not live receive null instead of a node.
        callback.accept(null);
      }
    }
  }

  /**
   * An unknown key is ignored; a known key's callbacks all receive the node and the key is then
   * forgotten.
   */
  public final void complete(Object key, INode node) {
    w<ArrayList<Consumer<INode>>> stub = new w<>();
    if (g.ā(callbacks, key, stub)) {
      callbacks.remove(key);

      for (Consumer<INode> callback : stub.ą) {
        callback.accept(node);
      }
    }
  }
}
