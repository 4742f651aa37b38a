package com.drarator.aurora.util;

/**
 * Supplies a value when asked, so that the value may be computed, or change, between calls.
 */
public interface Provider<T>
{
    /**
     * @return the current value
     */
    public T get();
}
