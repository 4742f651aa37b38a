/*
 * Searches and replaces text in the tabular editor's unified table, cell by cell, starting from
 * the editor's selected cell. TraversalIterator walks positions along rows or down columns,
 * skipping columns outside includedProperties, and stops once it has wrapped past both the last
 * row and the last column back to its start. find uses it to select the first matching cell.
 * replaceAndFindNext edits the selected cell and then calls find with the current cell excluded.
 * replaceAll hands the whole walk to _replaceAll, which runs every replacement inside one batch
 * element change and one compound edit.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.find;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.ColumnDefinition;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.view.find.FindParameters;
import com.drarator.aurora.ui.view.find.FindReplaceStrategy;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TableFindStrategy;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

/**
 * This FindReplaceStrategy is the default implementation of a FindReplaceStrategy for the tabular editor.
 */
public class TabularFindReplaceStrategy extends TableFindStrategy implements FindReplaceStrategy {

    /**
     * Supplies the table, the selection, the column definitions and the models, and is the target
     * of selectCell.
     */
    private final TabularEditor _editor;

    /**
     * Traverse a tabular table row by row or column by column. The TraversalIterator hasNext() is false
     * when wrapping back around to the original position, meaning that the same element is not considered twice.
     */
    private class TraversalIterator implements Iterator<int[]> {


        /**
         * Position the next call to next() returns; -1 means no cell, and advance() turns it into
         * 0.
         */
        private int _currentRow;
        private int _currentCol;
        private final TabularFindParameters _params;

        /**
         * Position after the constructor's optional first advance; hasNext compares the current
         * position against it.
         */
        private final int _startRow;
        private final int _startCol;

        // Once both booleans are true and the starting position is reached again,
        // the iteration terminates.
        private boolean _wrappedRow;
        /**
         * _wrappedRow is set when the row index passes the last row and _wrappedCol when the
         * column index passes the last column; neither is ever reset.
         */
        private boolean _wrappedCol;

        /**
         * The starting cell comes back first from next() unless there is no selection (-1), the
         * parameters say EXCLUDE_CURRENT, or its column is not in includedProperties. In those
         * cases one advance() runs before the start is recorded, so EXCLUDE_CURRENT begins at the
         * following cell.
         */
        public TraversalIterator(int currentRow, int currentColumn, TabularFindParameters params) {
            _currentRow = currentRow;
            _currentCol = currentColumn;
            _params = params;

            boolean shouldAdvance = _currentRow == -1 || _currentCol == -1 || params.inclusivity == FindParameters.Inclusivity.EXCLUDE_CURRENT;
            if(!shouldAdvance) {
                ColumnDefinition def = _editor.getPrimaryTableModel().getColumnDefinition(_currentCol);
                if(!includeProperty(def))
                    shouldAdvance = true;
            }

            if(shouldAdvance)
                advance();

            _startRow = _currentRow;
            _startCol = _currentCol;
            _wrappedRow = false;
            _wrappedCol = false;
        }

        public boolean hasNext() {
            // The wrap flags alone are not enough, because in row order the column wraps at the
            // end of every row. From (1,1) in a 3x3 table, both flags are set at (0,0), but 0 < 1
            // keeps the walk going until it reaches (1,1).
            boolean complete = _wrappedRow && _wrappedCol &&
                    _currentRow >= _startRow && _currentCol >= _startCol;
            return !complete;
        }

        public int[] next() {
            // The returned array is the position before this call; advance() then moves on.
            int[] result = new int[] {_currentRow, _currentCol};
            advance();
            return result;
        }

        public void advance() {
            // A -1 from an empty selection becomes 0 here, so a walk started at (-1,-1) steps away
            // from the top-left cell.
            if(_currentCol == -1) _currentCol = 0;
            if(_currentRow == -1) _currentRow = 0;

            boolean advanceColumns = _params.searchOrder == TabularFindParameters.SearchOrder.BY_ROWS;
            ColumnDefinition def = _currentCol == -1 ? null :
                    _editor.getPrimaryTableModel().getColumnDefinition(_currentCol);
            // An excluded current column forces a column step even in BY_COLUMNS order, so the
            // walk leaves columns it must not search.
            if(def != null && !includeProperty(def))
                advanceColumns = true;
            boolean advanceRows = _params.searchOrder == TabularFindParameters.SearchOrder.BY_COLUMNS;
            // At most one direction is stepped per call; a wrap in that direction then carries
            // into the other.
            if(advanceColumns) advanceRows = false;

            if(advanceColumns)
                advanceCol(true);
            if(advanceRows)
                advanceRow(true);
        }

        /**
         * advanceColOnWrap is false when advanceCol calls this from its own wrap, so a carry moves
         * only one level and the two methods don't keep calling each other.
         */
        private void advanceRow(boolean advanceColOnWrap) {
            _currentRow++;
            // at the end, wrap around, and advance the column:
            if(_currentRow >= _editor.getPrimaryTableModel().getRowCount()) {
                _wrappedRow = true;
                _currentRow = 0;
                if(advanceColOnWrap)
                    advanceCol(false);
            }
        }

        /**
         * An absent includedProperties lets every column through; when present, only the listed
         * column definitions pass.
         */
        private boolean includeProperty(ColumnDefinition col) {
            if(_params.includedProperties.isPresent())
                if(!_params.includedProperties.get().contains(col))
                    return false;
            return true;
        }

        /**
         * Moves to the next included column, wrapping to column 0 at the end. The loop runs at
         * most getColumnCount() times, so it also ends when no column is included, leaving the
         * position on an excluded column.
         */
        private void advanceCol(boolean advanceRowOnWrap) {
            _currentCol++;
            for(int i = 0; i < _editor.getPrimaryTableModel().getColumnCount(); i++) {
                // at the end, wrap around, and advance the row:
                if(_currentCol >= _editor.getPrimaryTableModel().getColumnCount()) {
                    _wrappedCol = true;
                    _currentCol = 0;
                    if(advanceRowOnWrap)
                        advanceRow(false);
                }
                ColumnDefinition def = _editor.getPrimaryTableModel().getColumnDefinition(_currentCol);
                if(includeProperty(def)) {
                    break;
                }
                _currentCol++;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The unified table goes to TableFindStrategy for the fallback search; find sets it again on
     * each call.
     */
    public TabularFindReplaceStrategy(TabularEditor editor) {
        super(editor.getUnifiedTable());
        _editor = editor;
    }

    public String getFindProviderName() {
        return _editor.getFindProviderName();
    }

    public String getLookupType() {
        return _editor.getCurrConfigurationName();
    }

    /**
     * Looks up the column list by the configuration name that getLookupType returns.
     */
    public List<ColumnDefinition> getAllEditorColumns() {
        return _editor.getColumnMap().get(getLookupType());
    }

    private void selectCell(int row, int col) {
        _editor.setSelected(row, col);
    }

    /**
     * A null value never matches. With IGNORE_CASE both strings are lower-cased first.
     * PARTIAL_CELL tests containment, and any other cell matching needs the whole text to be
     * equal. For example, query "ab" against "xAbx" with IGNORE_CASE is true for partial matching
     * and false for whole-cell matching.
     */
    private boolean matches(String query, Object value, TabularFindParameters params) {
        if(value == null) return false;
        String candidate = value.toString();
        if(params.caseHandling == FindParameters.CaseHandling.IGNORE_CASE) {
            query = query.toLowerCase();
            candidate = candidate.toLowerCase();
        }
        if(params.cellMatching == TabularFindParameters.CellMatching.PARTIAL_CELL)
            return candidate.contains(query);
        else
            return candidate.equals(query);
    }

    /**
     * Parameters that are not TabularFindParameters go to the base table search. Otherwise the
     * walk starts at the selected cell, and the first matching cell is selected and reported as
     * MATCH_FOUND.
     */
    public FindStrategy.FindResult find(String query, FindParameters params) {
        setTable(_editor.getUnifiedTable()); // keep the searched table in sync with the editor
        if(!(params instanceof TabularFindParameters))
            return super.find(query, params);
        else {
            int currentRow = _editor.getSelectedRow();
            int currentColumn = _editor.getSelectedColumn();
            TabularFindParameters tparams = (TabularFindParameters) params;
            TraversalIterator it = new TraversalIterator(currentRow, currentColumn, tparams);

            while(it.hasNext()) {
                int[] rowColumn = it.next();
                int nextRow = rowColumn[0];
                int nextCol = rowColumn[1];
                // When the current cell is excluded, landing back on it means the whole table was
                // scanned, so the search stops there.
                if(tparams.inclusivity == FindParameters.Inclusivity.EXCLUDE_CURRENT &&
                        nextRow == currentRow && nextCol == currentColumn) // traversed the entire table without finding the query
                    return FindStrategy.FindResult.MATCH_NOT_FOUND;
                // A position outside the primary model ends the search. In a table with no rows,
                // for example, the first position has row 0, which is >= the row count of 0.
                if(nextRow == -1 || nextCol == -1 ||
                        nextRow >= _editor.getPrimaryTableModel().getRowCount() ||
                        nextCol >= _editor.getPrimaryTableModel().getColumnCount())
                    return FindStrategy.FindResult.MATCH_NOT_FOUND;
                Object value = _editor.getUnifiedTable().getValueAt(nextRow, nextCol);
                if(matches(query, value, tparams)){
                    selectCell(nextRow, nextCol);
                    return FindStrategy.FindResult.MATCH_FOUND;
                }
            }
            return FindStrategy.FindResult.MATCH_NOT_FOUND;
        }
    }

    /**
     * Pattern.LITERAL makes regex characters in the query plain text, and quoteReplacement does
     * the same for $ and \ in the replacement. Every occurrence inside the cell is swapped, not
     * the whole cell: value "a.b.c" with query "." and replacement "$" becomes "a$b$c". A null
     * value is treated as empty text.
     */
    private void replace(int row, int col, String query, Object value, String replacement, TabularFindParameters tparams) {
        String valueStr = value == null ? "" : value.toString();
        int flags = Pattern.LITERAL;
        if(tparams.caseHandling == FindParameters.CaseHandling.IGNORE_CASE)
            flags = flags | Pattern.CASE_INSENSITIVE;
        String result = Pattern.compile(query, flags).matcher(valueStr).replaceAll(Matcher.quoteReplacement(replacement));
        _editor.getUnifiedTable().setValueAt(result, row, col);
    }

    /**
     * Acts only on the selected cell. The checks run in this order: no selection or out of range,
     * read-only, not matching. Each failure returns without editing and reports MATCH_NOT_FOUND
     * for the find part.
     */
    public ReplaceFindResult replaceAndFindNext(String query, String replacement, FindParameters params) {
        TabularFindParameters tparams = (TabularFindParameters) params;
        int currentRow = _editor.getSelectedRow();
        int currentCol = _editor.getSelectedColumn();
        if(currentRow == -1 || currentCol == -1 ||
                currentRow >= _editor.getPrimaryTableModel().getRowCount() ||
                currentCol >= _editor.getPrimaryTableModel().getColumnCount()) {
            ReplaceFindResult result = new ReplaceFindResult();
            result.replace = ReplaceResult.NO_CURRENT_CELL;
            result.find = FindResult.MATCH_NOT_FOUND;
            return result;
        } else {
            if(!_editor.getPrimaryTableModel().isCellEditable(currentRow, currentCol)) {
                ReplaceFindResult result = new ReplaceFindResult();
                result.replace = ReplaceResult.CURRENT_CELL_IS_READ_ONLY;
                result.find = FindResult.MATCH_NOT_FOUND;
                return result;
            }
            Object value = _editor.getUnifiedTable().getValueAt(currentRow, currentCol);
            if(matches(query, value, tparams)) {
                replace(currentRow, currentCol, query, value, replacement, tparams);
                // The copy gets EXCLUDE_CURRENT so the next search starts after the cell just
                // edited; the caller's parameter object is not assigned.
                TabularFindParameters followOnParams = new TabularFindParameters(tparams);
                followOnParams.inclusivity = FindParameters.Inclusivity.EXCLUDE_CURRENT;
                FindResult findResult = find(query, followOnParams);
                ReplaceFindResult result = new ReplaceFindResult();
                result.replace = ReplaceResult.SUCCESS;
                result.find = findResult;
                return result;
            } else {
                ReplaceFindResult result = new ReplaceFindResult();
                result.replace = ReplaceResult.CURRENT_CELL_DOES_NOT_MATCH;
                result.find = FindResult.MATCH_NOT_FOUND;
                return result;
            }
        }
    }

    /**
     * When called on the event dispatch thread, the runnable runs at once on that thread, so the
     * callback receives the result before replaceAll returns.
     */
    public final void replaceAll(final String query, final String replacement, final FindParameters params, final Callback<ReplaceAllResult> callback) {
        if(SwingUtilities.isEventDispatchThread()) {
            // run the replacement on the event dispatch thread and report through the callback
            final Runnable replaceRunnable = new Runnable() {
                public void run() {
                    ReplaceAllResult result = _replaceAll(query, replacement, params);
                    callback.callback(result);
                }
            };
            replaceRunnable.run();
        }
    }

    /**
     * Sends a message about every tenth of total. For total 250 the step is 25, so n = 0, 25, 50
     * and so on send. With total under 10 the step is 0 and every call sends.
     */
    private void updateReplaceProgress(int n, int total, int matches) {
        // don't spam the message bus:
        final int updateFrequency = total / 10;
        if(updateFrequency == 0 || n % updateFrequency == 0) {
            CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
            compoundEditHub.sendUpdateCompoundEditMessage(n, total, String.format("Replace All: %d matches", matches), false);
        }
    }

    /**
     * count includes every matching cell. readOnlyCount includes the matches whose cell was not
     * editable and was left unchanged, so the cells actually changed number count minus
     * readOnlyCount.
     */
    protected ReplaceAllResult _replaceAll(String query, String replacement, FindParameters params) {
        final CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
        compoundEditHub.sendStartCompoundEditMessage("Replace All", false);
        _editor.getPrimaryTableModel().beginBatchElementChange();
        try {
            TabularFindParameters tparams = (TabularFindParameters) params;
            // Starting at (-1,-1) makes the constructor step away from the top-left cell. With no
            // column filter, a 2x2 table in row order is visited as (0,1), (1,0), (1,1), (0,0).
            TraversalIterator it = new TraversalIterator(-1, -1, tparams);
            ReplaceAllResult result = new ReplaceAllResult();
            result.count = 0;
            result.readOnlyCount = 0;
            final int totalCells = _editor.getUnifiedTable().getRowCount() * _editor.getUnifiedTable().getColumnCount();
            while(it.hasNext()) {
                int[] rowColumn = it.next();
                int row = rowColumn[0];
                int col = rowColumn[1];
                // Ends the walk on a row past the primary model's rows; an empty table hits this
                // at once.
                if(row >= _editor.getPrimaryTableModel().getRowCount())
                    break;
                Object value = _editor.getUnifiedTable().getValueAt(row, col);
                if(matches(query, value, tparams)) {
                    if(_editor.getTableModel(true).isCellEditable(row, col)) {
                        replace(row, col, query, value, replacement, tparams);
                    } else {
                        result.readOnlyCount++;
                    }
                    result.count++;
                }
                updateReplaceProgress(row * col, totalCells, result.count);
            }
            return result;
        } finally {
            // The batch and the compound edit must be closed on every path, or the model stays in
            // batch mode; they are closed even when the loop throws.
            _editor.getPrimaryTableModel().completeBatchElementChange();
            compoundEditHub.sendCompleteCompoundEditMessage();
        }
    }
}
