/*
 * Passes each result handed to returnResult straight to the QueryNotifier given at construction.
 */
package com.drarator.aurora.messaging;

import com.drarator.aurora.engine.QueryNotifier;

public class AuroraResultContainer {
    
    protected QueryNotifier _notifier; 
    
    public AuroraResultContainer(QueryNotifier notifier) {
        _notifier = notifier;
    }
    
    public void returnResult(Object result) {
        _notifier.handleResult(result);
    }
}
