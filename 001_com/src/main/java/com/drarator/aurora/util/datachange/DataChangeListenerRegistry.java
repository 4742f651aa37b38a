package com.drarator.aurora.util.datachange;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

// Uses a Multimap so several listeners can be registered against the same handler.
public class DataChangeListenerRegistry {
    private final Multimap<SynchronizedNotifier<?>, AbstractNotifierListener<?>> _observers = ArrayListMultimap.create();

    public <T> void add(SynchronizedNotifier<T> handler, AbstractNotifierListener<T> listener) {
        // Registers on the notifier as well as recording it here.
        handler.addDataChangeListener(listener);
        _observers.put(handler, listener);
    }

    // Removes every listener that was registered against the given handler.
    public <T> void remove(SynchronizedNotifier<T> handler) {
        Collection<AbstractNotifierListener<?>> handlers = _observers.removeAll(handler);

        @SuppressWarnings("unchecked")  // part of the design
        AbstractNotifierListener<T>[] entries = new AbstractNotifierListener[handlers.size()];
        handlers.toArray(entries);
        for (AbstractNotifierListener<T> listener : entries) {
            handler.removeDataChangeListener(listener);
        }
    }

    public void removeAll() {
        // Unregisters every recorded pair before the record is cleared.
        for (Map.Entry<SynchronizedNotifier<?>, AbstractNotifierListener<?>> entry : _observers.entries()) {
            @SuppressWarnings({"rawtypes", "unchecked"})
            // raw type, since the notifier's type parameter is not known here
            SynchronizedNotifier observable = entry.getKey();

            @SuppressWarnings("unchecked")
            AbstractNotifierListener<Object> listener = (AbstractNotifierListener<Object>) entry.getValue();
            observable.removeDataChangeListener(listener);
        }

        _observers.clear();
    }


}
