package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.util.AttributeValue;

/**
 * An interface for objects which must be notified when slot-related events
 * happen. The events are value changes, slot removals and slot additions.
 * 
 */
public interface SlotChangeListener {

    /**
     * Invoked when a value has changed to the slot
     * 
     * @param attr
     *            the changed attribute
     * @param context
     *            the fragment containing the attribute
     */
    void slotValueChanged(AttributeValue attr, Object context);

    /**
     * Invoked when a new slot has been added
     * 
     * @param name
     *            the name of the new slot
     * @param type
     *            the type of the new slot
     * @param context
     *            the fragment containing the new slot
     */
    void slotAdded(String name, TypeMultiplicity type, Object context);

    /**
     * Invoked when a new slot has been removed
     * 
     * @param name
     *            the name of the removed slot
     * @param context
     *            the fragment containing the removed slot
     */
    void slotRemoved(String name, Object context);

}
