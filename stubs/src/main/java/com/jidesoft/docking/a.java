/*
 * Stands for a helper class of the commercial JIDE docking framework (not on Maven Central; see
 * shared/deps.md, item 11) that hands out the ids of the floating containers of a docking manager.
 * Only the members that this project's code uses.
 */
package com.jidesoft.docking;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class a {
  private static final Map<DockingManager, a> INSTANCES = new WeakHashMap<DockingManager, a>();

  private final Set<Integer> used = new HashSet<Integer>();

  private a() {
  }

  /** Returns the id registry of the given docking manager. */
  static synchronized a getInstance(DockingManager manager) {
    a registry = INSTANCES.get(manager);
    if (registry == null) {
      registry = new a();
      INSTANCES.put(manager, registry);
    }
    return registry;
  }

  /**
   * Returns the given id, now taken, when it is not negative; for a negative id returns the
   * smallest id not taken yet, now taken.
   */
  synchronized int getID(int id) {
    if (id >= 0) {
      used.add(id);
      return id;
    }
    int next = 0;
    while (used.contains(next)) {
      next++;
    }
    used.add(next);
    return next;
  }
}
