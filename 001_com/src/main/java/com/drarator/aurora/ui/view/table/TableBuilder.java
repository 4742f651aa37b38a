/*
 * Builds a JTable for a given model, optionally with a background provider that chooses each
 * cell's background as it is rendered. The built table calls the provider after the normal
 * renderer setup, so the provider's color overrides the renderer's. The row-selection provider
 * also switches on cell selection and tints the other cells in any row that has a selected cell.
 */
package com.drarator.aurora.ui.view.table;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class TableBuilder {
    private TableModel _tableModel;
    /**
     * Read each time a cell is rendered rather than once in build, so changing the provider later
     * also affects tables already built.
     */
    private BackgroundProvider _backgroundProvider;

    public TableBuilder(TableModel tableModel) {
        _tableModel = tableModel;
    }

    public TableBuilder enableCellRowSelection() {
        return setBackgroundProvider(new CellRowSelectionBackgroundProvider());
    }

    public TableBuilder setBackgroundProvider(BackgroundProvider backgroundProvider) {
        _backgroundProvider = backgroundProvider;
        return this;
    }

    public JTable build() {
        JTable table = new JTable(_tableModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                Component c = super.prepareRenderer(renderer, row, column);

                // Color cells differently if they are selected
                if (_backgroundProvider != null) {
                    // Replaces whatever background the renderer set.
                    c.setBackground(_backgroundProvider.getBackground(this, row, column));
                }

                return c;
            }
        };

        // Cell selection is turned on only for the row-selection provider, so that a single cell
        // can be selected while its row is tinted.
        if (_backgroundProvider instanceof CellRowSelectionBackgroundProvider) {
            table.setCellSelectionEnabled(true);
        }

        return table;
    }

    public interface BackgroundProvider {
        public Color getBackground(JTable table, int row, int column);
    }

    public static class CellRowSelectionBackgroundProvider implements BackgroundProvider {
        private static final Color SELECTED_ROW_COLOR = new Color(215, 215, 255);

        // Color cells fainter if they are in the same row as a selected cell
        @Override
        public Color getBackground(JTable table, int row, int column) {
            // Perform the selection check ourselves.
            boolean isSelected = table.isCellSelected(row, column);

            // getSelectedRows returns indexes in ascending order, which binarySearch needs.
            boolean inSameRowAsSelectedCell = Arrays.binarySearch(table.getSelectedRows(), row) >= 0;
            // The selected cell keeps the table's selection background, the other cells in its row
            // get the faint color, and all remaining cells get the normal background.
            if (!isSelected && inSameRowAsSelectedCell) {
                return SELECTED_ROW_COLOR;
            }

            return isSelected ? table.getSelectionBackground() : table.getBackground();
        }
    }
}
