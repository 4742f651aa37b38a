package com.syvoto.B.D;

import java.util.HashMap;
import java.util.Map;

/**
 * Pool of the names and values read from Visio documents: equal strings are kept only once, so
 * the many repeated attribute names and values of a document share their storage.
 */
final class s
{
    private static final s INSTANCE = new s();

    /**
     * Each key maps to itself, so a lookup returns the first instance stored. Entries are never
     * removed, so the pool only grows.
     */
    private final Map pool = new HashMap();

    private s()
    {
    }

    /**
     * Returns the shared pool.
     */
    static s ā()
    {
        return INSTANCE;
    }

    /**
     * Returns the pooled string equal to the given one; null stays null.
     */
    synchronized String ā(final String text)
    {
        if (text == null) {
            return null;
        }
        // The lookup and the put run under the lock of the single instance, so two threads cannot
        // store different copies of one string.
        final String pooled = (String) pool.get(text);
        if (pooled != null) {
            return pooled;
        }
        pool.put(text, text);
        return text;
    }
}
