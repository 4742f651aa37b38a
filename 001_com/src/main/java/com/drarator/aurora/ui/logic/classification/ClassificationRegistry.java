/*
 * Keeps the known classifications keyed by name in insertion order, creating them on demand and
 * broadcasting the full collection to listeners after each addition. The match-all entry, if any,
 * is found by scanning the values.
 */
package com.drarator.aurora.ui.logic.classification;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClassificationRegistry {

    /**
     * Keyed by Classification.toString(), which is the name; LinkedHashMap keeps first-insertion
     * order even when an entry is replaced.
     */
    private final Map<String, Classification> _classifications = new LinkedHashMap<String, Classification>();

    private final List<ClassificationRegistryListener> _listeners = new ArrayList<ClassificationRegistryListener>();

    /**
     * Returns a read-only live view, so later additions show through it.
     */
    public Collection<Classification> getClassifications() {
        return Collections.unmodifiableCollection(_classifications.values());
    }

    /**
     * Returns the first entry with match-all set; Guava's Iterables.find throws
     * NoSuchElementException when none exists.
     */
    public Classification getMatchAllClassification() {
        return Iterables.find(_classifications.values(), new Predicate<Classification>() {
            @Override
            public boolean apply(Classification o) {
                return o.isMatchAll();
            }
        });
    }

    public Classification getClassification(String clsName) {
        return _classifications.get(clsName);
    }

    /**
     * Returns the existing entry for the name if present, so repeated calls give the same instance
     * and notify listeners only on first creation.
     */
    public Classification addClassification(String clsName) {
        Classification classification = getClassification(clsName);
        if (classification == null) {
            classification = new Classification(clsName);
            addClassification(classification);
        }
        return classification;
    }

    /**
     * An entry with the same name is replaced by this instance.
     */
    public void addClassification(Classification cls) {
        _classifications.put(cls.toString(), cls);
        //
        //  Notify listeners, providing them an unmodifiable view of the values.
        //
        Collection<Classification> newKeys = getClassifications();
        for (ClassificationRegistryListener listener : _listeners) {
            listener.registryKeysChanged(newKeys);
        }
    }

    public void removeClassification(String cls) {
        _classifications.remove(cls);
    }

    public void addListener(ClassificationRegistryListener listener) {
        _listeners.add(listener);
    }

    public void removeListener(ClassificationRegistryListener listener) {
        _listeners.remove(listener);
    }

}
