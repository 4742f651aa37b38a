package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import com.google.common.collect.Lists;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.JTableIndirect;
import com.drarator.aurora.ui.plugins.tabulareditor.JTablePassthru;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicClipboardAdapter implements ActionListener
{
    private final static Logger LOGGER=LoggerFactory.getLogger(BasicClipboardAdapter.class);

    // If we are editing SHOW_PROGRESS_THRESHOLD or more cells, a progress monitor
    // will be shown.
    private static final int SHOW_PROGRESS_THRESHOLD=10;

    public static final char BAD_SPACE = ((char)160);

    public static class PastePacket
    {
        public PastePacket(int row, int col, int pasteChunkColumn, String value) 
        {
            this._row = row;
            this._column = col;

            // Column position of this value within the pasted chunk.
            this._pasteChunkColumn = pasteChunkColumn;
            if (value != null)
            {
                // A trailing carriage return left by a Windows line ending is dropped;
                // "\r\n" turns into one newline and any other carriage return becomes a newline.
                if (value.endsWith("\r"))
                {
                    value = value.substring(0, value.length()-1);
                }
                value = value.replace("\r\n","\n").replace('\r','\n');
                // Replace non-breaking spaces with ordinary spaces.
                value = value.replace(BAD_SPACE,' ');
            }
            this._rawString = value;
            this._parsedValue = value;
        }

        public int _row;
        public int _column;
        public int _pasteChunkColumn;
        public String _rawString;
        public Object _parsedValue;
    }

    private static char ESCAPE_CHAR = '\'';
    private static char[] CHARS_TO_ESCAPE = {'+', '-', '='};

    private final JTableIndirect _table;
    private final Clipboard _clipboard;
    private final JComponent _primaryComponent;

    // Whether a paste may widen a single-column selection to fit the columns
    // of the pasted block;  if FALSE, the paste is restricted to the existing
    // cell selection.
    protected boolean _allowPasteBeyondSelection=false;

    public BasicClipboardAdapter(JTable table)
    {
        this(new JTablePassthru(table), table);
    }

    /**
     * @param table The JTable included in the cut/copy/paste operation.
     * @param primaryComponent The primary component of this interaction (typically the JTable);
     * this is used for centering dialogs, etc.
     */
    public BasicClipboardAdapter(JTableIndirect table, JComponent primaryComponent)
    {
        _table = table;
        _primaryComponent = primaryComponent;
        _clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        registerKeyStrokes();
    }

    public void setAllowPasteBeyondSelection(boolean allowPasteBeyondSelection)
    {
        _allowPasteBeyondSelection=allowPasteBeyondSelection;
    }

    protected void registerKeyStrokes()
    {
        // Both keys use Ctrl and fire on key press, only while the table has focus.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK, false);
        _table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        _table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }

    protected JTableIndirect getTable()
    {
        return _table;
    }

    protected JComponent getPrimaryComponent()
    {
        return _primaryComponent;
    }

    protected Clipboard getClipboard()
    {
        return _clipboard;
    }

    /**
     * IMPORTANT NOTE: Does not support copy of multiple/disjoint subselections; this isn't
     * really a big deal when doing Excel-style Copy/Paste, as you wouldn't really expect a 
     * single copy to also overlay multiple areas of the xsl (as you'd have to do three 
     * separate copies/pastes for that), but I wanted to note it, in case people assume
     * it behaves differently.
     */
    public void copy() 
    {
        StringBuilder sb = new StringBuilder();
        if (!isSelectionContiguous())
        {
            JOptionPane.showMessageDialog(null, "Invalid Copy Selection", "Invalid Copy Selection", JOptionPane.ERROR_MESSAGE);
            return;
        }

        int[] selectedRows = _table.getSelectedRows();
        int[] selectedCols = _table.getSelectedColumns();

        for (int row : selectedRows) 
        {
            for (int col : selectedCols)
            {
                Object val = _table.getValueAt(row, col);
                String value = (val != null) ? val.toString() : null;
                value = escapeString(value);
                sb.append(value);
                if (col != selectedCols[selectedCols.length-1])
                {            
                    // don't place this if it's the last item in the row
                    sb.append("\t");
                }
            }            
            if (row != selectedRows[selectedRows.length-1])
            {    
                // don't place this if it's the last row in the table
                sb.append("\n");
            }
        }
        StringSelection stsel = createClipboardContents(sb.toString());
        _clipboard.setContents(stsel, stsel);
    }

    protected StringSelection createClipboardContents(String text)
    {
        return new StringSelection(text);
    }

    public static String escapeString(String value)
    {
        if ( value==null || value.length()==0 ) {
            return value;
        }
        // Tabs are replaced by spaces because a tab would be read as a column break when pasted
        // back.
        value = value.replaceAll("\t", " ");
        // Multi-line string:  if value contains a newline, surrounds the whole thing with quotes;  when pasting to spreadsheets,
        // such values will be properly recognized as belonging to a single cell.
        if (value.contains("\n") || value.contains("\r")) {
            // Double quotes inside a multi-line value become single quotes so they cannot close
            // the surrounding quotes early.
            value = value.replaceAll("\"","\'");
            return "\""+value+"\"";
        }
        // A leading +, - or = gets a leading apostrophe so a spreadsheet keeps it as text;
        // unescapeString strips exactly that one apostrophe. Multi-line values return earlier and
        // are never prefixed.
        for ( char ch : CHARS_TO_ESCAPE ) {
            if ( ch == value.charAt(0) ) {
                return ESCAPE_CHAR + value;
            }
        }
        return value;
    }

    public static String unescapeString(String value)
    {
        // Values shorter than two characters cannot hold both the apostrophe and an escaped
        // character.
        if ( value==null||value.length()<2 ) {
            return value;
        }
        if ( value.charAt(0)==ESCAPE_CHAR ) {
            for ( char ch : CHARS_TO_ESCAPE ) {
                if ( ch == value.charAt(1) ) {
                    return value.substring(1);
                }
            }
        }
        return value;
    }

    /**
     * Determines if valid data is on the clipboard.
     * 
     * @return indicates if valid contents are on the clipboard
     * <p>
     * Example:<br>
     * 
     * <code>
     * getClipboard().getContents(this);
     * </code>
     * </p>
     */
    public boolean isValidDataOnClipboard()
    {
        // odd: the Object param of getContents is not currently used
        Transferable contents = getClipboard().getContents(this);
        return contents.isDataFlavorSupported(DataFlavor.stringFlavor);
    }

    /**
     * A simple implementation of Runnable that supports the notion of doing
     * something after the Runnable's run method has been called (e.g., returning
     * focus to a field).
     */
    public class PasteRunnable implements Runnable
    {
        protected PasteRunnable()
        {
        }

        private final List<Runnable> _invokedAfter=new ArrayList<Runnable>();

        /**
         * Adds a Runnable that will be invoked when this paste runnable is finished.
         * <p>
         * This method should be called before the paste actually occurs.
         *
         * @param runnable Runnable invoked when this paste is done.
         */
        protected void invokeWhenDone(Runnable runnable)
        {
            _invokedAfter.add(runnable);
        }

        /**
         * The Runnables specified by invokedWhenDone
         * are called.
         */
        protected void invokeAfter()
        {
            for (Runnable runnable : _invokedAfter)
            {
                runnable.run();
            }
        }

        @Override
        public void run()
        {
            // Decided once on the calling thread and passed to all three phases so they agree.
            final boolean disableProgress=!shouldShowProgressBarForPaste();

            try {
                // Start runs on the event thread and is waited for, so it finishes before parsing
                // begins on this pool thread.
                SwingUtilities.invokeAndWait(new Runnable(){
                    public void run()
                    {
                        startPaste(disableProgress);
                    }
                });
            } catch (Exception e) {
                LOGGER.error("Unexpected exception",e);
            }


            doPaste(disableProgress,this);
            SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                    completePaste(disableProgress);
                }
            });

            // Queued error dialogs run here on the pool thread, once the paste work has been
            // queued, and may run before completePaste.
            invokeAfter();    
        }
    }

    protected boolean shouldShowProgressBarForPaste()
    {
        // The count uses the current selection, not the size of the clipboard payload.
        int totalEdits = _table.getSelectedColumnCount()*_table.getSelectedRowCount();
        if (totalEdits >= SHOW_PROGRESS_THRESHOLD)
        {
            // If # of cells to be edited >= the threshold, then show progress bar
            return true;
        } 
        // Else if # of cells to be edited < threshold, then don't show progress bar
        return false;
    }

    /**
     * Gets the data from the cipboard in pasting into the xsl
     * <p>
     * This method calls setTableValues to update the components
     * <p>
     * Example:<br>
     * 
     * <code>
     *         clipboard contents    xsl 
     *        +-----+-----+-----+   +-----+-----+-----+-----+ 
     *        |  a  |  b  |  c  |   |     |     |     |     | 
     *        +-----+-----+-----+   +-----+-----+-----+-----+ 
     *        |  d  |  e  |  f  |   |  a  |  b  |  c  |     | 
     *        +-----+-----+-----+   +-----+-----+-----+-----+ 
     *        |  g  |  h  |  i  |   |  d  |  e  |  f  |     | 
     *        +-----+-----+-----+   +-----+-----+-----+-----+ 
     *        |     |     |     |   |  g  |  h  |  i  |     | 
     *        +-----+-----+-----+   +-----+-----+-----+-----+
     * </code>
     * </p>
     */
    protected void doPaste(boolean disableProgress,PasteRunnable paster)
    {
        int numcols = _table.getSelectedColumnCount();
        int numrows = _table.getSelectedRowCount();

        // With nothing selected there is no target, so the clipboard is not read.
        if (numcols ==0 && numrows == 0) 
            return;

        List<List<String>> list = new ArrayList<List<String>>();
        try
        {
            String trstring = (String)(_clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor));
            list = splitRowsAndColumns(trstring);
            // A single clipboard value fills every selected cell; a one-row payload with exactly
            // as many values as selected columns is repeated on every selected row; anything else
            // must fit as a block.
            if (list.size() == 1 && list.get(0).size() == 1)
            {
                // If only one cell of data on the clipboard, replicate out to the whole 
                // rectangle area
                pasteCell(list.get(0).get(0),disableProgress);
            }
            // check for pasting into a single row from the clipboard 
            else if (list.size() == 1 && list.get(0).size() == _table.getSelectedColumnCount())
            {
                pasteColumns(list.get(0),disableProgress);
            }
            else if (!list.isEmpty()) //pasting a block of data from the clipboard
            {
                pasteBlock(list,disableProgress,paster);
            }
        }
        catch(Exception ex)
        {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(ex);   
        }
    }

    protected Pair<Integer,String> getQuotedCell(String[] allCells, int startIndex, int indexInCell) 
    {
        String basisCell = allCells[startIndex];
        StringBuilder composite = new StringBuilder();
        boolean isFirst = true;
        // Pieces are appended in order until one ends with a quote or contains a quote followed by
        // a newline, which marks the close of the quoted cell.
        for (int currIndex = startIndex; currIndex < allCells.length; ++currIndex) {
            if ( composite.length() > 0 ) {
                composite.append("\t");
            }
            String currCell = allCells[currIndex];
            if (isFirst) {
                // Only the first piece is trimmed to indexInCell, because earlier rows in that
                // piece were already consumed.
                currCell = currCell.substring(indexInCell);
                isFirst = false;
            }
            composite.append(currCell);
            boolean endsWithQuotes = currCell.endsWith("\"");
            boolean containsQuotesPlusNewline = currCell.contains("\"\n");
            if (endsWithQuotes || containsQuotesPlusNewline) {
                return new Pair<Integer, String>(currIndex, composite.toString());
            }
        }
        // No closing quote found:  treat the cell as unquoted.
        String cellStr = basisCell.substring(indexInCell);
        return new Pair<Integer, String>(startIndex, cellStr);
    }

    protected final List<List<String>> splitRowsAndColumns(String rawTableStr)
    {
        char doubleQuote = '"';
        int doubleQuoteVal = (int)doubleQuote;
        // Doubled quotes become two single quotes before splitting, so an embedded quote pair can
        // never be taken for the end of a quoted cell. The pasted value therefore shows '' where
        // the source had "".
        String tableStr = rawTableStr.replaceAll("\"\"", "''");
        // NOTE:  The limit var is passed explicitly to split, to avoid the
        // default behavior of nixing any trailing empty strings.
        String[] allCells = tableStr.split("\t", -1);

        List<List<String>> splitResults = new ArrayList<List<String>>();
        List<String> currRow = new ArrayList<String>();
        LinkedList<String> recentCells = new LinkedList<String>();

        int currIndex = 0;
        // Walks the tab-split pieces; a piece may hold several rows joined by newlines, so the
        // inner loop keeps consuming the same piece until no newline remains.
        while (currIndex < allCells.length) {
            boolean isRemainder = false;
            String cell = allCells[currIndex];
            int indexInCell = 0;
            boolean multiValue = false;
            do {
                String curr = cell;
                if ( indexInCell < 0 || indexInCell >= allCells[currIndex].length() ) {
                    System.out.println("WARNING: Problem processing: ");
                    System.out.println(allCells[currIndex]);
                }
                String unprocessedPortionOfCell = allCells[currIndex].substring(indexInCell);
                if ( !unprocessedPortionOfCell.equals(curr) ) {
                    System.out.println("Mismatch:");
                    System.out.println(cell);
                    System.out.println(unprocessedPortionOfCell);
                }
                int unprocessedCellLength = curr.length();
                boolean startsWithQuotes = curr.startsWith("\"");
                if ( startsWithQuotes ) {
                    // A quoted cell may span several tab-split pieces; getQuotedCell rejoins them
                    // with tabs and returns the last piece index used, so currIndex jumps past the
                    // consumed pieces.
                    Pair<Integer,String> quotedCell = getQuotedCell(allCells, currIndex, indexInCell);
                    currIndex = quotedCell.first;
                    cell = quotedCell.second;
                    curr = cell;
                }
                recentCells.addFirst(cell);
                multiValue = false;
                boolean newLine = false;
                boolean endsWithQuotes = curr.endsWith("\"");
                boolean containsQuotesPlusNewline = curr.contains("\"\n");

                // Only a cell that both opens and closes with a quote is unquoted; a lone leading
                // quote with no close is kept as literal text.
                if (startsWithQuotes && (endsWithQuotes || containsQuotesPlusNewline)) {
                    curr = curr.substring(1);
                    // A closing quote followed by a newline ends both the cell and the row; the
                    // text after it stays in cell and is processed by the next pass of the do
                    // loop.
                    if ( containsQuotesPlusNewline ) {
                        newLine = true;
                        multiValue = true;
                        int splitIndex = curr.indexOf("\"\n");
                        if ( splitIndex == -1 ) {
                            System.out.println("What gives?");
                        }
                        String remainder = curr.substring(splitIndex + "\"\n".length());
                        curr = curr.substring(0,splitIndex);

                        cell = remainder;
                    } else {
                        curr = curr.substring(0,curr.length() - 1);
                    }
                } else {
                    // Unquoted text splits at the first newline: the part before ends the current
                    // row, the rest is handled next. For "a\nb", row ["a"] is closed and "b"
                    // starts the next row.
                    boolean containsNewline = curr.contains("\n");
                    if ( containsNewline ) {
                        newLine = true;
                        multiValue = true;
                        int splitIndex = curr.indexOf("\n");
                        String remainder = curr.substring(splitIndex + "\n".length());
                        curr = curr.substring(0,splitIndex);
                        cell = remainder;
                    }
                }
                isRemainder = true;
                curr = unescapeString(curr);
                currRow.add(curr);
                if (newLine) {
                    splitResults.add(currRow);
                    System.out.println(currRow);
                    currRow = new ArrayList<String>();
                }
                // An empty remainder means the piece is fully used, for example when the text ends
                // with a newline, so the loop stops instead of adding an empty cell.
                int stillUnprocessedCellLength = cell.length();
                if ( stillUnprocessedCellLength == 0 ) {
                    break;
                }
                // Tracks how far into the original piece parsing has got; for "ab\ncd" the first
                // pass consumes 3 characters, so indexInCell becomes 3.
                int processedLength = unprocessedCellLength - stillUnprocessedCellLength;
                indexInCell += processedLength;
            } while ( multiValue );
            ++currIndex;
        }
        // The last row is added only if it holds data; a trailing newline leaves a row with one
        // empty cell that is dropped by default.
        if ( shouldAddToSplitResults(currRow) ) {
            System.out.println(currRow);
            splitResults.add(currRow);
        }
        return splitResults;
    }

    private boolean shouldAddToSplitResults(List<String> currRow) {
        if ( currRow.isEmpty() ) {
            return false;
        }
        if ( currRow.size() == 1 ) {
            Object obj = currRow.get(0);
            if ( obj == null || (obj.equals("") && ignoreFinalRowInPastePayloadIfContainsSingleEmptyCell() ) ) {
                return false;
            }
        }
        return true;
    }

    protected boolean ignoreFinalRowInPastePayloadIfContainsSingleEmptyCell() {
        return true;
    }

    /**
     * Prepares for a paste.
     *
     * @param disableProgress Indicates whether progress should be reported.
     */
    protected void startPaste(boolean disableProgress)
    {
        if (disableProgress)
        {
            _primaryComponent.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    /**
     * Finalizes a paste.
     *
     * @param disableProgress Indicates whether progress should be reported.
     */
    protected void completePaste(boolean disableProgress)
    {
        if (disableProgress)
        {
            _primaryComponent.getRootPane().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Reports progress since the start of a paste.
     *
     * @param index Current index of a paste (0-based).
     * @param total Total number of values to be updated for this paste.
     * @param disableProgress Whether the progress bar should be shown or not.
     */
    protected void updatePasteProgress(int index, int total, boolean disableProgress)
    {

    }

    /**
     * Called when a clipboard contains a single cell; the value is replicated out to
     * all selected cells.
     */
    protected void pasteCell(String text,boolean disableProgress)
    {
        List<PastePacket> packets = Lists.newArrayList();
        
        for (int row : _table.getSelectedRows())
        {
            for (int col : _table.getSelectedColumns())
            {
                int modelCol = _table.convertColumnIndexToModel(col);
                packets.add(new PastePacket(row,modelCol,col,text));
            }
        }

        setTableValues(packets,disableProgress,null);
    }

    protected void pasteColumns(List<String> columnStrs,boolean disableProgress)
    {
        List<PastePacket> packets = Lists.newArrayList();
        
        for (int row : _table.getSelectedRows())
        {
            Iterator<String> columnItr = columnStrs.iterator();
        
            for (int col : _table.getSelectedColumns())
            {
                int modelCol = _table.convertColumnIndexToModel(col);
                String text = columnItr.next();
                packets.add(new PastePacket(row,modelCol,col,text));
            }
        }

        setTableValues(packets,disableProgress,null);
    }
    
    protected void checkForEmptyDataAtEnd(List<List<String>> list)
    {
        // If there's an empty row at the very end of the pasted data, just disregard
        // it in considering the size of the data block being pasted.
        List<String> finalEl = list.get(list.size()-1);
        if (finalEl == null || finalEl.size() == 0 || (finalEl.size() == 1 && "".equals(finalEl.get(0))))
        {
            list.remove(list.size()-1);
        }
    }

    /**
     * Pastes a block of objects from list into the selected cells
     * of the table without any permutation.
     */
    protected void pasteBlock(List<List<String>> list,boolean disableProgress,PasteRunnable paster)
    {
        int copyRowCount = list.size();
        int copyColCount = 0;
        // First, ensure that each row has the same # of entries.
        for (int i = 0; i < copyRowCount; i++)
        {
            if (i==0)
            {
                copyColCount = list.get(i).size();
            }
            else if (copyColCount != list.get(i).size())
            {
                handlePasteBlockError(list,paster);
                return;
            }
        }
        // With exactly one more row than the selection, a trailing empty row is dropped before
        // checking the size; otherwise it would be counted and the paste rejected.
        if (_table.getSelectedRowCount()+1 == copyRowCount)
        {
            checkForEmptyDataAtEnd(list);
            copyRowCount = list.size();
        }

        // If allowed, widen a single-column selection so that it covers all columns of the pasted block.
        if (_allowPasteBeyondSelection && _table.getSelectedColumnCount() == 1 && copyColCount > 1 && (_table.getSelectedColumn()+ copyColCount) <= _table.getColumnCount())
        {
            _table.setColumnSelectionInterval(_table.getSelectedColumn(),_table.getSelectedColumn() + copyColCount-1);
        }

        // Make sure the selection is contiguous, and is at least as big as the paste block.
        if (!isSelectionContiguous() || _table.getSelectedRowCount() < copyRowCount || _table.getSelectedColumnCount() < copyColCount)
        {
            handlePasteBlockError(list,paster);
            return;
        }
    
        int[] selectedRows = _table.getSelectedRows();
        int[] selectedCols = _table.getSelectedColumns();

        int curRowIdx = 0;
        int curColIdx = 0;

        // Build the list of cells to update to then pass on to setTableValues.

        List<PastePacket> packets = Lists.newArrayList();
        for (List<String> rowList : list)
        {
            for (String text : rowList)
            {
                int selectedRow = selectedRows[curRowIdx];
                int selectedCol = selectedCols[curColIdx];
                int modelCol = _table.convertColumnIndexToModel(selectedCol);
                // The chunk column is the position within the block, not the view column.
                packets.add(new PastePacket(selectedRow,modelCol,curColIdx,text));
                ++curColIdx;
            }
            curColIdx = 0;
            ++curRowIdx;
        }

        setTableValues(packets,disableProgress,paster);
        // We've replaced all the values;  reset the selection to the area that was pasted into.
        _table.setRowSelectionInterval(selectedRows[0],selectedRows[0]+copyRowCount-1);
        _table.setColumnSelectionInterval(selectedCols[0],selectedCols[0]+copyColCount-1);
    }

    protected void handlePasteBlockError(List<List<String>> list,PasteRunnable paster)
    {
        showErrorNotification(paster,new Runnable(){
            public void run()
            {
                Window window = SwingUtilities.getWindowAncestor(_primaryComponent);
                JOptionPane.showMessageDialog(window, "Invalid Selection",
                        "Invalid Selection", JOptionPane.ERROR_MESSAGE);
            }
        });

    }

    protected void handleParseError(final ParseException exc,PasteRunnable paster)
    {
        showErrorNotification(paster,new Runnable(){
            public void run()
            {
                JTextPane textPane = new JTextPane();
                textPane.setText(exc.getMessage());

                Window parent = DialogManager.getInstance().requestDialogParent();
                JOptionPane.showMessageDialog(parent, new JScrollPane(textPane), "Invalid Value",
                                                 JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Show the error notification specified in errorRunnable.
     * <p>
     * If PasteRunnable was specified, it showErrorNotification delays error notification 
     * until the paste is done.
     *
     * @param paster The paster where the error occurred (may be null).
     * @param errorRunnable Runnable used to notify the change.
     */
    protected final void showErrorNotification(PasteRunnable paster,Runnable errorRunnable)
    {
        // With a paster the notification waits for the paste to finish; without one it runs at
        // once on the caller's thread.
        if (paster != null)
        {
            paster.invokeWhenDone(errorRunnable);
        }
        else
        {
            errorRunnable.run();
        }

    }

    /**
     * Updates the table with the values in packets
     * <p>
     * All values are parsed before any changes to the table are made,
     * so that the table is not left in an inconsistent state if there
     * is a failed attempt to parse the values.
     * <p>
     * This method is used by pasteCell, pasteColumns and pasteBlock
     *
     * @param packets The new values for the table.
     * @param disableProgress Indicates whether progress should be reported.
     * @param paster The paster performing the paste (may be null).
     */
    protected void setTableValues(List<PastePacket> packets, boolean disableProgress, PasteRunnable paster)
    {
        try 
        {
            // Do all conversions to verify simple values can be converted
            // before calling setValueAt.  This way if any parse exceptions
            // happen, none of the values get set on the table.
            for (PastePacket packet : packets)
            {
                packet._parsedValue = parseSimpleValue(packet._rawString,packet._column);
            }

            int count = 0;
            for (PastePacket packet : packets)
            {
                // Each set is queued on the event thread; cells that are not editable are skipped
                // without error, and progress is then reported only for cells that were set.
                setTableValue(packet._row, packet._column, packet._parsedValue, count++, packets.size(),disableProgress);
            }

        } 
        catch (ParseException exc) 
        {
            handleParseError(exc,paster);
        }        
    }

    /**
     * Sets the value on the table on the event dispatch thread using SwingUtilities.invokeLater.
     */
    private void setTableValue(final int row, final int col, final Object value, final int count, final int total, final boolean disableProgress)
    {
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                if (_table.isCellEditable(row,col))
                {
                    _table.setValueAt(value, row, col);
                    updatePasteProgress(count,total,disableProgress);
                }
            }
        });
    }

    /**
     * Parses text from the clipboard into objects values.
     * <p>
     * Boolean, Integer and enum columns are converted; any other column
     * receives the text unchanged.
     * <p>
     * If text cannot be matched to an enum constant, a ParseException
     * will be thrown.
     */
    protected Object parseSimpleValue(String text, int col) throws ParseException
    {
        Class<?> columnClass = _table.getColumnClass(col);
        if (Boolean.class.equals(columnClass))
        {
            // Any text other than "null" that is not "true" in some letter case becomes false,
            // never an error.
            if ("null".equals(text))
            {
                return null;
            }

            return Boolean.valueOf(text);
        }
        else if (Integer.class.equals(columnClass))
        {
            // Blank or "null" text clears the cell; other text that is not a number makes
            // Integer.valueOf throw NumberFormatException, which the caller does not catch.
            if ("null".equals(text) || "".equals(text.trim())) {
                return null;
            }
            return Integer.valueOf(text);
        }
        else if (columnClass.isEnum())
        {
            Object[] enumArray = columnClass.getEnumConstants();
            for (Object enumValue : enumArray)
            {
                String enumString = enumValue.toString();
                // Matches against toString ignoring case, so an enum with a custom toString is
                // matched by that text, not its constant name.
                if (enumString.equalsIgnoreCase(text))
                {
                    return enumValue;
                }
            }

            throw new ParseException("\"" + text + "\" not in the set of " 
                                            + Arrays.asList(enumArray), -1);
        }

        return text;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if ("Copy".equals(e.getActionCommand()))
            copy();
        else if ("Paste".equals(e.getActionCommand()))
            paste();
    }

    private boolean isSelectionContiguous()
    {
        // Checks only that something is selected; a selection with gaps still passes.
        if (_table.getSelectedRowCount() > 0 && _table.getSelectedColumnCount() > 0)
        {
            return true;
        }

        return false;
    }

    public void paste() 
    {
        if (isValidDataOnClipboard())
        {
            // The paste runs on a pool thread so parsing a large payload does not block the event
            // thread.
            GuiUtil.getThreadPool().execute(new PasteRunnable());
        }
    }
}
