package y.D;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners ({@link p editors}) of an option item. An event ({@link A_2}) is handed to each
 * listener in the order they were added; listeners added or removed meanwhile take effect for the
 * next event.
 */
class N {
  private final List listeners;

  /** Creates an empty list for the given item, with room for the given number of listeners. */
  N(final Object source, final int capacity) {
    // A negative capacity would make the ArrayList throw, so it is raised to 0.
    this.listeners = new ArrayList(Math.max(0, capacity));
  }

  /** Adds a listener; a listener added twice is told twice. */
  void ā(final p listener) {
    listeners.add(listener);
  }

  /** Removes an editor that listens to the item. */
  void Ą(final K listener) {
    listeners.remove(listener);
  }

  /** Removes a listener added with {@link #ā(p)}. */
  void Ă(final p.B_2 listener) {
    listeners.remove(listener);
  }

  /** Returns a copy of the listeners. */
  List ā() {
    return new ArrayList(listeners);
  }

  /** Hands the event to each listener. */
  void ā(final A_2 event) {
    // A snapshot is walked, so a listener may add or remove listeners while it is being told
    // without disturbing this loop. Such changes apply from the next event.
    final p[] current = (p[]) listeners.toArray(new p[listeners.size()]);
    for (int i = 0; i < current.length; i++) {
      event.ā(current[i]);
    }
  }

  /** An event for the listeners of an item. */
  interface A_2 {
    /** Tells the listener of this event. */
    void ā(p listener);
  }
}
