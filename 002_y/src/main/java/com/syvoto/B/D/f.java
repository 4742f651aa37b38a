package com.syvoto.B.D;

/**
 * Visitor of a tree of element handlers (see {@link n}).
 */
interface f
{
    /**
     * Visits the given handler.
     */
    void ā(n handler);
}
