package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorColumnResolver;
import com.drarator.boeing.ui.plugins.tabulareditor.config.BoeingActivityConfiguration;

/**
 * Used for configuration changes. This is used to address Boeing-specific exception, i.e. intermediate layer property
 * should always use the more detailed default configuration from {@link BoeingActivityConfiguration}
 */
public class BoeingTabularEditorColumnResolver extends TabularEditorColumnResolver {

    @Override
    protected ColumnDefinition getFinalColumnDefinition(ColumnDefinition currColumn, ColumnDefinition newColumn) {
        // Only a switch into the IP number definition from another type takes the new default
        // wholesale; an IP number column replacing another IP number column still goes through the
        // normal merge.
        if (newColumn instanceof BoeingActivityConfiguration.IpNumberModelDefinition
                && !(currColumn instanceof BoeingActivityConfiguration.IpNumberModelDefinition)) {
            // this is a change of intermediate layer property column, apply standard default so user is not stuck with old configuration
            return newColumn;
        }
        return super.getFinalColumnDefinition(currColumn, newColumn);
    }

}
