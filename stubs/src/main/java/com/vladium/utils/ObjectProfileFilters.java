/*
 * Stands for com.vladium.utils.ObjectProfileFilters (Vladimir Roubtsov's JavaWorld article code,
 * not on Maven Central). Only the size fraction filter is used by the project.
 */
package com.vladium.utils;

/**
 * Factory of profile node filters.
 */
public final class ObjectProfileFilters {

    private ObjectProfileFilters() {
    }

    /**
     * Creates a filter accepting the nodes whose size is at least the given fraction of the size
     * of the whole profile.
     *
     * @param threshold the fraction, for example 0.1 for ten percent
     * @return the filter
     */
    public static IObjectProfileNode.NodeFilter newSizeFractionFilter(double threshold) {
        return node -> node.size() >= threshold * node.root().size();
    }
}
