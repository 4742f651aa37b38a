/*
 * Ties the activity element type to the tabular editor, keeping the base matching, column and edit
 * behaviour and supplying an ActivityCreationHelper bound to the given editor for new rows.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ActivityCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ElementCreationHelper;

public class ActivityConfiguration extends ElementTypeConfiguration
{
    public ActivityConfiguration()
    {
        super("activity");
    }

    @Override
    public ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
    {
        return new ActivityCreationHelper(tabularEditor);
    }

}
