/*
 * Configures holiday sets as a type without instances, with its own creation helper and a fixed
 * sample element. The base class reads property types from getRootElement when building default
 * columns, and here that sample comes from a new empty HolidaySet rather than from the GUI data
 * model.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.model.elements.HolidaySet;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.HolidaySetCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;

public class HolidaySetConfiguration extends ElementTypeConfigurationNoInstances
{
    private HolidaySetWrapper _rootElement;

    public HolidaySetConfiguration()
    {
        super("holiday_set");
        // Assigned after the super constructor returns; the base constructor only builds the
        // matcher, so no getRootElement call sees this field as null.
        _rootElement = new HolidaySetWrapper(new HolidaySet());
    }

    @Override
    public I_ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
    {
        return new HolidaySetCreationHelper(tabularEditor);
    }

    @Override
    protected GuiModelElementWrapper getRootElement()
    {
        return _rootElement;
    }

}
