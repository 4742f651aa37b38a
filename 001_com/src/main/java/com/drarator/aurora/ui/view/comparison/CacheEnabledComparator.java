package com.drarator.aurora.ui.view.comparison;

import java.util.Comparator;

/**
 * Comparator whose property-based sort keys can be cached, cleared, and checked against a changed
 * property name.
 */
public interface CacheEnabledComparator<T> extends Comparator<T>
{
    void setCaching(boolean caching);
    void resetCache();
    boolean doesPropertyAffectComparator(String propName);
}
