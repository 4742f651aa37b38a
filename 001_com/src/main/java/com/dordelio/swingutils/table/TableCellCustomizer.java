package com.dordelio.swingutils.table;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Gives the programmer the ability to define custom predicates that determine the cursor and tooltip of the cell hovered by the mouse.
 * <p>
 * Usage: <pre>{@code
 * TableCellCustomizer tableCellCustomizer = new TableCellCustomizer();
 * tableCellCustomizer.addCustomCursor(cell -> cell.columnIndex == 0, Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
 * tableCellCustomizer.addCustomTooltip(cell -> cell.columnIndex == 0, "Right click me!");
 * tableCellCustomizer.install(table);
 * }</pre>
 */
public class TableCellCustomizer {
    private List<PredicateCursorPair> predicateCursorPairs = new ArrayList<>();
    private List<PredicateTooltipPair> predicateTooltipPairs = new ArrayList<>();

    /**
     * Associates a hovered-cell predicate with a cursor. When the cell the mouse is hovering over satisfies the specified predicate,
     * the table's cursor will be {@code cursor}.
     * @param cellPredicate a hovered-cell predicate
     * @param cursor the table's cursor when cellPredicate is satisfied
     */
    public void addCustomCursor(Predicate<HoveredTableCellTracker.Cell> cellPredicate, Cursor cursor) {
        predicateCursorPairs.add(new PredicateCursorPair(cellPredicate, cursor));
    }
    
    /**
     * Associates a hovered-cell predicate with a tooltip. When the cell the mouse is hovering over satisfies the specified predicate,
     * the table's tooltip will be {@code tooltip}.
     * @param cellPredicate a hovered-cell predicate
     * @param tooltip the table's tooltip when cellPredicate is satisfied
     */
    public void addCustomTooltip(Predicate<HoveredTableCellTracker.Cell> cellPredicate, String tooltip) {
        predicateTooltipPairs.add(new PredicateTooltipPair(cellPredicate, tooltip));
    }

    /**
     * Registers listeners that will process hovered cell events to implement the cursor/tooltip changes defined
     * by calls to {@code addCustomCursor/Tooltip}.
     * @param table the {@code JTable} to track
     */
    public void install(JTable table) {
        HoveredTableCellTracker hoveredTableCellReporter = new HoveredTableCellTracker();
        hoveredTableCellReporter.addPropertyChangeListener(evt -> {
            HoveredTableCellTracker.Cell hoveredCell = (HoveredTableCellTracker.Cell) evt.getNewValue();

            // A null cell means the mouse left the table or is over empty space, and the default
            // cursor is restored.
            table.setCursor(getCursorForHoveredCell(hoveredCell));
            updateTableTooltip(table, hoveredCell);
        });
        hoveredTableCellReporter.install(table);
    }

    private Cursor getCursorForHoveredCell(HoveredTableCellTracker.Cell hoveredCell) {
        if (hoveredCell != null) {
            // Pairs are tested in the order they were added, and the first match wins.
            for (PredicateCursorPair predicateCursorPair : predicateCursorPairs) {
                if (predicateCursorPair.cellPredicate.test(hoveredCell)) {
                    return predicateCursorPair.cursor;
                }
            }

            return Cursor.getDefaultCursor();
        } else {
            return Cursor.getDefaultCursor();
        }
    }

    private void updateTableTooltip(JTable table, HoveredTableCellTracker.Cell hoveredCell) {
        // The tooltip is cleared first so that no stale tip remains while the new one is deferred,
        // and it stays null when no predicate matches.
        table.setToolTipText(null); //clear the previously hovered cell's tooltip

        String tooltip = getTooltipForHoveredCell(hoveredCell);
        if (tooltip != null) {
            // Setting the tooltip on a later event cycle lets the tooltip manager notice the
            // change after the mouse has moved.
            SwingUtilities.invokeLater(() -> table.setToolTipText(tooltip)); //set the new tooltip after pending events are processed
        }
    }

    private String getTooltipForHoveredCell(HoveredTableCellTracker.Cell hoveredCell) {
        if (hoveredCell != null) {
            for (PredicateTooltipPair predicateTooltipPair : predicateTooltipPairs) {
                if (predicateTooltipPair.cellPredicate.test(hoveredCell)) {
                    return predicateTooltipPair.tooltip;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    private static class PredicateCursorPair {
        private Predicate<HoveredTableCellTracker.Cell> cellPredicate;
        private Cursor cursor;

        private PredicateCursorPair(Predicate<HoveredTableCellTracker.Cell> cellPredicate, Cursor cursor) {
            this.cellPredicate = cellPredicate;
            this.cursor = cursor;
        }
    }

    private static class PredicateTooltipPair {
        private Predicate<HoveredTableCellTracker.Cell> cellPredicate;
        private String tooltip;

        private PredicateTooltipPair(Predicate<HoveredTableCellTracker.Cell> cellPredicate, String tooltip) {
            this.cellPredicate = cellPredicate;
            this.tooltip = tooltip;
        }
    }
}
