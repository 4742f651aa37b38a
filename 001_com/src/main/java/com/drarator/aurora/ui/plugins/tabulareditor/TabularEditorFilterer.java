package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Decides which element ids are shown in the Tabular Editor for the selected element type.
 */
public interface TabularEditorFilterer
{
    /**
     * Test whether the element passes this plugin's filtering rules.
     */
    public boolean passesFilters( Identifier id );

    /**
     * Modify the filter state of this filterer and optionally modify SQL write access.
     *
     * @param newTypeConfig is the configuration of the selected element type to filter by.
     * @param enableSqlWriteAccess specifies whether SQL write access should be enabled or disabled.  Or, pass <code>null</code>
     *        to not change the filtering state of this existing filterer.
     */
    public void updateFilterInfo( ElementTypeConfiguration newTypeConfig, Boolean enableSqlWriteAccess );

    /**
     * @return the filtered tree data for the currently selected element type, or <code>null</code> if no element type is selected.
     */
    public SimpleTreeData getRelevantTreeData();

    /**
     * @return the filtered tree data for the currently selected element type, or <code>null</code> if no element type is selected.
     */
    public SimpleTreeData getRelevantTreeData( boolean includeSubTypes );

    /**
     * This is information about the currently selected element type.
     */
    public FilterInfo getFilterInfo();
}
