package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

/**
 * Contract for property handlers, used to get and set values of
 * specific properties.
 */
public interface TabularPropertyHandler<T>
{
    String getHandledProperty();

    TypeMultiplicity getValueType();

    /**
     * May return null when the element has no value for the property.
     */
    T getValue(GuiModelElementWrapper element);

    void setValue(GuiModelElementWrapper element, T value);

    boolean isEditable(GuiModelElementWrapper element);

    /**
     * Called around multi-element edits; implementations here do nothing.
     */
    void beginBatchElementChange();

    void completeBatchElementChange();
}
