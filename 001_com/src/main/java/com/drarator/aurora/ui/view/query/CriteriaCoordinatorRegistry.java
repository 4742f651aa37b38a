/*
 * Keeps a process-wide static list of weak references to coordinators so they can be found by name
 * without being kept alive. register appends an entry; query() collects the live coordinators and
 * prunes cleared references as it iterates; query(name) filters that result by name.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CriteriaCoordinatorRegistry {
    /**
     * Registering the same coordinator twice stores two entries, and it then appears twice in
     * query results.
     */
    private static final LinkedList<WeakReference<CriteriaCoordinator>> _registry = Lists.newLinkedList();
    
    public static void register(CriteriaCoordinator coord) {
        _registry.add(new WeakReference<>(coord));
    }
    
    /**
     * Returns a new list snapshot, so callers may iterate it while others register.
     */
    public static Iterable<CriteriaCoordinator> query() {
        List<CriteriaCoordinator> all = Lists.newArrayList();
        for (Iterator<WeakReference<CriteriaCoordinator>> it = _registry.iterator(); it.hasNext(); ) {
            WeakReference<CriteriaCoordinator> next = it.next();
            CriteriaCoordinator coord = next.get();
            if (coord == null) {
                it.remove();
            } else {
                all.add(coord);
            }
        }
        return all;
    }
    
    public static Iterable<CriteriaCoordinator> query(String name) {
        return Iterables.filter(query(), new Predicate<CriteriaCoordinator>() {
            @Override
            public boolean apply(CriteriaCoordinator input) {
                // Objects.equal lets a null name match coordinators whose name is also null.
                return Objects.equal(name, input.getName());
            }
        });
    }
}
