/*
 * Narrows the generic notifier listener to data change events.
 */
package com.drarator.aurora.util.datachange;

public interface DataChangeListener extends AbstractNotifierListener<DataChangeEvent> {
    @Override
    public void changedState(DataChangeEvent evt);
}
