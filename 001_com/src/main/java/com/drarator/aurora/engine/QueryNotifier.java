package com.drarator.aurora.engine;

/**
 * Interface for objects to handle the results of a query sent to an external engine, allowing those results
 * to be handled by the sending object.
 * 
 * 
 */
public interface QueryNotifier {
    /**
     * Called with whatever result the engine produced for the query.
     */
    void handleResult(Object result);
}
