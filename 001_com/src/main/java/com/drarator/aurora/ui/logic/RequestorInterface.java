/*
 * Declares a single callback, requestFulfilled, for implementers to be notified through.
 */
package com.drarator.aurora.ui.logic;

public interface RequestorInterface {
    public void requestFulfilled();
}
