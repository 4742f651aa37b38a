package com.drarator.aurora.util.datachange;

// Listener for generic notifiers.  This allows simplified registration/storage type operations
// for observers; see DataChangeListenerRegistry for details.
public interface AbstractNotifierListener<E> {
    /**
     * Called with each event the notifier delivers.
     */
    public void changedState(E evt);
}
