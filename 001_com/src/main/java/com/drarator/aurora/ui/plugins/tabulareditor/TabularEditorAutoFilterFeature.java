/*
 * Adapts the generic table auto-filter to the Tabular Editor. A private helper receives the set of
 * row identifiers chosen for hiding, stores it on the editor's primary table model, repaints the
 * table header and re-sizes the rows. The manager subclass, returned by createAutoFilterManager,
 * post-processes the base filter analysis. A layer-definition summary row stays visible whenever
 * any row it summarizes is kept, so such summaries move from the filter set to the keep set.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper.SummaryRowElement;
import com.drarator.aurora.ui.plugins.tabulareditor.rows.LayerDefinitionRowManipulationHelper.LayerDefSummaryRowIdentifier;
import com.drarator.aurora.ui.view.table.autofilter.AutoFilterFeature;
import com.drarator.aurora.ui.view.table.values.ColumnValuesAccumulator;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashSet;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A feature used in Tabular Editor that allows automatically filtering rows in the table.
 */
public class TabularEditorAutoFilterFeature extends AutoFilterFeature<Identifier> {


    /**
     * Captures the editor's table and primary model once, when constructed, and always acts on
     * those captured references.
     */
    private static class TabularEditorAutoFilterHelper implements I_AutoFilterHelper<Identifier> {

        private final TabularEditor _tabularEditor;
        private final JTable _table;
        private final TabularEditorModel _tableModel;

        private TabularEditorAutoFilterHelper( TabularEditor tabularEditor )
        {
            _tabularEditor = tabularEditor;
            _table = tabularEditor.getTable();
            _tableModel = tabularEditor.getPrimaryTableModel();
        }

        @Override
        public void setRowIdentifiersToFilter( Set<Identifier> rowIdentifiers ) {
            _tableModel.setAutoFilteredIds( rowIdentifiers );
            // The header repaint and row re-sizing follow the model update, so they see the new
            // filtered set.
            _table.getTableHeader().repaint();
            _tabularEditor.autoSizeRows();
        }
    }

    protected class TabularEditorAutoFilterManager extends AutoFilterFeature<Identifier>.AutoFilterManager
    {
        @Override
        protected void analyzeRowsToFilter( Set<Identifier> rowIdentifiersToFilter,
                                            Set<Identifier> rowIdentifiersToKeep                                   )
        {
            // The base analysis fills both sets first; this override only moves summary
            // identifiers from the filter set to the keep set afterwards.
            super.analyzeRowsToFilter(rowIdentifiersToFilter, rowIdentifiersToKeep);
            // Retained summaries are gathered here and removed after the loop, because removing
            // from rowIdentifiersToFilter while iterating over it would throw
            // ConcurrentModificationException on standard sets.
            Set<LayerDefSummaryRowIdentifier> summaryOverrideToRetain = new HashSet<LayerDefSummaryRowIdentifier>();
            for (Identifier toFilter : rowIdentifiersToFilter)
            {
                if (toFilter instanceof LayerDefSummaryRowIdentifier)
                {
                    LayerDefSummaryRowIdentifier summaryId = (LayerDefSummaryRowIdentifier)toFilter;
                    // Example: summary S covers sub-rows A and B, and the base analysis filtered S
                    // and A but kept B; S is then retained, so B still appears with its summary.
                    if (summaryHasSubRowToKeep( summaryId, rowIdentifiersToKeep ))
                    {
                        summaryOverrideToRetain.add( summaryId );
                    }
                }
            }
            rowIdentifiersToFilter.removeAll(summaryOverrideToRetain);
            rowIdentifiersToKeep.addAll(summaryOverrideToRetain);
        }

        /**
         * Returns true at the first summarized element whose id is in the keep set. A summary with
         * no summarized elements returns false and stays filtered.
         */
        protected boolean summaryHasSubRowToKeep( LayerDefSummaryRowIdentifier summaryId,
                                                  Set<Identifier> rowIdentifiersToKeep    )
        {
            SummaryRowElement summaryElement = summaryId.getElement();
            for (GuiModelElementWrapper subElement : summaryElement.getSummarizedElements())
            {
                if (rowIdentifiersToKeep.contains(subElement.getId()))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Constructor for a feature.
     *
     * @param client The Tabular Editor whose table will be modified to filter chosen rows.
     * @param table The table to be filtered.
     * @param tableModel The data model for the table.
     * @param columnValuesAccumulatorAll The accumulated values for each row in the table.
     */
    public TabularEditorAutoFilterFeature( TabularEditor client, JTableIndirect table, AbstractTableModel tableModel,
                                           ColumnValuesAccumulator<Identifier> columnValuesAccumulatorAll          )
    {
        // The helper is built from the client editor rather than from the table and model
        // arguments, which go only to the base feature.
        super( table, tableModel, columnValuesAccumulatorAll, new TabularEditorAutoFilterHelper(client));
    }

    @Override
    public AutoFilterFeature<Identifier>.AutoFilterManager createAutoFilterManager() {
        return new TabularEditorAutoFilterManager();
    }
}
