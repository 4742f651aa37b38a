package com.drarator.aurora.ui.plugins.tabulareditor.config;

import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.FlowCreationHelper;

/**
 * Configuration for "flow" elements; several named configurations may share this type.
 */
public class FlowConfiguration extends ElementTypeConfiguration
{

    public FlowConfiguration()
    {
        super("flow");
    }

    /**
     * Constructor with a configuration name that differs from the internal element type
     *
     * @param configName exclusive name used to display this configuration.
     */
    public FlowConfiguration(String configName)
    {
        // With a distinct name, toString shows configName rather than the translated type name.
        super("flow", configName);
    }

    @Override
    public ElementCreationHelper getElementCreationHelper(TabularEditor tabularEditor)
    {
        return new FlowCreationHelper(tabularEditor);
    }


}
