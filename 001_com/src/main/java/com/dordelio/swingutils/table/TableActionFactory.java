/*
 * Builds Swing actions that move a table row up, move it down or delete it, by editing the row
 * list directly and then firing the matching AbstractTableModel events. The list must be the one
 * the model reads its rows from, since the actions never touch the model's data any other way.
 * Each action has two forms: one fixed to a row index, whose enabled state is set once from a
 * predicate at creation, and one that reads the selected row when run and does nothing if the
 * predicate rejects it. Every change runs through executeAction, between the optional pre-action
 * and post-action runnables.
 */
package com.dordelio.swingutils.table;

import com.dordelio.swingutils.event.RunnableAction;
import com.dordelio.utils.ListUtils;

import java.util.List;
import java.util.function.Predicate;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * This class creates a number of {@link javax.swing.Action}s for manipulating the rows of a {@link JTable}.
 * <br><br>
 * The actions modify the given row element list and fire {@link javax.swing.table.AbstractTableModel}'s
 * {@code fireTable} methods for the affected rows.
 */
public class TableActionFactory {
    private JTable table;
    private AbstractTableModel tableModel;
    private List<?> rowElements;
    private Predicate<Integer> canMoveRowUpPredicate;
    private Predicate<Integer> canMoveRowDownPredicate;
    private Predicate<Integer> canDeleteRowPredicate;
    private Runnable preActionRunnable;
    private Runnable postActionRunnable;

    public TableActionFactory(JTable table, List<?> rowElements) {
        this.table = table;
        // Throws ClassCastException when the table's model does not extend AbstractTableModel.
        this.tableModel = (AbstractTableModel) table.getModel();
        this.rowElements = rowElements;

        // The default predicates reject -1, which getSelectedRow returns when nothing is selected.
        // Moving down also needs a row below: with 5 rows, row 4 fails because 4 < 4 is false.
        canMoveRowUpPredicate = rowIndex -> rowIndex > 0;
        // The row count is read each time the predicate is tested, not once at construction.
        canMoveRowDownPredicate = rowIndex -> rowIndex >= 0 && rowIndex < table.getRowCount() - 1;
        canDeleteRowPredicate = rowIndex -> rowIndex >= 0;
    }

    /**
     * A new predicate affects fixed-row actions created afterwards and every later run of the
     * selected-row actions.
     */
    public void setCanMoveRowUpPredicate(Predicate<Integer> canMoveRowUpPredicate) {
        this.canMoveRowUpPredicate = canMoveRowUpPredicate;
    }

    public void setCanMoveRowDownPredicate(Predicate<Integer> canMoveRowDownPredicate) {
        this.canMoveRowDownPredicate = canMoveRowDownPredicate;
    }

    public void setCanDeleteRowPredicate(Predicate<Integer> canDeleteRowPredicate) {
        this.canDeleteRowPredicate = canDeleteRowPredicate;
    }

    public void setPreActionRunnable(Runnable preActionRunnable) {
        this.preActionRunnable = preActionRunnable;
    }

    public void setPostActionRunnable(Runnable postActionRunnable) {
        this.postActionRunnable = postActionRunnable;
    }

    public Action createMoveRowUpAction(int rowIndex) {
        // The row index is captured when the action is created; running the action does not test
        // the predicate again, so its enabled state reflects only the table at creation time.
        RunnableAction action = new RunnableAction("Move Up", () -> moveRowUp(rowIndex));
        action.setEnabled(canMoveRowUp(rowIndex));
        return action;
    }

    public Action createMoveSelectedRowUpAction() {
        // The selected-row forms are never disabled here; the predicate is checked each time they
        // run.
        return new RunnableAction("Move Up", this::moveSelectedRowUp);
    }

    public Action createMoveRowDownAction(int rowIndex) {
        RunnableAction action = new RunnableAction("Move Down", () -> moveRowDown(rowIndex));
        action.setEnabled(canMoveRowDown(rowIndex));
        return action;
    }

    public Action createMoveSelectedRowDownAction() {
        return new RunnableAction("Move Down", this::moveSelectedRowDown);
    }

    public Action createDeleteRowAction(int rowIndex) {
        RunnableAction action = new RunnableAction("Delete", () -> deleteRow(rowIndex));
        action.setEnabled(canDeleteRow(rowIndex));
        return action;
    }

    public Action createDeleteSelectedRowAction() {
        return new RunnableAction("Delete", this::deleteSelectedRow);
    }

    private void moveSelectedRowUp() {
        int rowIndex = table.getSelectedRow();
        if (canMoveRowUp(rowIndex)) {
            moveRowUp(rowIndex);
        }
    }

    private void moveRowUp(int rowIndex) {
        executeAction(() -> {
            // For example, moving row 3 up reports rows 2 to 3 as updated and then selects row 2,
            // so the selection follows the moved element.
            ListUtils.moveElementUp(rowElements, rowIndex);
            int newRowIndex = rowIndex - 1;
            // The smaller index is passed as the first argument and rowIndex as the second,
            // since the update range must be in ascending order.
            tableModel.fireTableRowsUpdated(newRowIndex, rowIndex);
            table.setRowSelectionInterval(newRowIndex, newRowIndex);
        });
    }

    private boolean canMoveRowUp(int rowIndex) {
        return canMoveRowUpPredicate.test(rowIndex);
    }

    private void moveSelectedRowDown() {
        int rowIndex = table.getSelectedRow();
        if (canMoveRowDown(rowIndex)) {
            moveRowDown(rowIndex);
        }
    }

    private void moveRowDown(int rowIndex) {
        executeAction(() -> {
            ListUtils.moveElementDown(rowElements, rowIndex);
            int newRowIndex = rowIndex + 1;
            // For example, moving row 3 down reports rows 3 to 4 as updated and then selects row
            // 4.
            tableModel.fireTableRowsUpdated(rowIndex, newRowIndex);
            table.setRowSelectionInterval(newRowIndex, newRowIndex);
        });
    }

    private boolean canMoveRowDown(int rowIndex) {
        return canMoveRowDownPredicate.test(rowIndex);
    }

    private void deleteSelectedRow() {
        int rowIndex = table.getSelectedRow();
        if (canDeleteRow(rowIndex)) {
            deleteRow(rowIndex);
        }
    }

    private void deleteRow(int rowIndex) {
        executeAction(() -> {
            // Because rowIndex is an int, this calls List.remove(int) and removes by position. The
            // event fires after the removal, so the model already reports the new row count; the
            // selection is not set here.
            rowElements.remove(rowIndex);
            tableModel.fireTableRowsDeleted(rowIndex, rowIndex);
        });
    }

    private boolean canDeleteRow(int rowIndex) {
        return canDeleteRowPredicate.test(rowIndex);
    }

    /**
     * Without a finally block, an exception from the action skips postActionRunnable.
     */
    private void executeAction(Runnable action) {
        if (preActionRunnable != null) {
            preActionRunnable.run();
        }

        action.run();

        if (postActionRunnable != null) {
            postActionRunnable.run();
        }
    }
}
