/*
 * Writes a property straight onto the element under its own name, keeping everything else from
 * DefaultTabularPropertyHandler.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

/**
 * Handler for shallow properties, set directly on the element.
 *
 */
public class ShallowTabularPropertyHandler<T> extends DefaultTabularPropertyHandler<T>
{
    public ShallowTabularPropertyHandler(String propertyName, TypeMultiplicity type) {
        super(propertyName, type);
    }

    /**
     * No parsing or messages; the value is stored as given.
     */
    @Override
    public void setValue(GuiModelElementWrapper element, T value) {
        element.setPropertyValue(getHandledProperty(), value);
    }
}
