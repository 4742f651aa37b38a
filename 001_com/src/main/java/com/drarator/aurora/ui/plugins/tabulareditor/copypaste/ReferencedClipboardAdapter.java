/*
 * Copies table rows to the clipboard and pastes them back by matching on chosen reference columns
 * rather than on row position. Copy and paste both split columns into reference columns, picked in
 * a column selection dialog whose choice is remembered per element type in DEFAULT_COLUMNS, and
 * data columns. Incoming data comes as a ReferencedData object on the clipboard, as clipboard text
 * with a tab-separated header row, or as delimited lines from a file, reader or list; each is
 * turned into ReferencedData and handed to tryPaste. tryPaste looks up each reference row in a
 * ReferenceColumnCatalog built from the table, passes data cells of the first matching row to
 * setTableValues as PastePackets, and collects unmatched, duplicate and hidden rows and hidden
 * columns. The precheck entry points run the same matching with writing turned off, and
 * _isPrecheck keeps parse problems unreported during that run.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularClipboardAdapter;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParseException;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParseWarning;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AuroraUtil;

import java.awt.Dialog;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class ReferencedClipboardAdapter extends TabularClipboardAdapter {

	
	/** suppresses the column selection dialog during paste */
	public static boolean SILENT = false;
	/**
	 * Maps an element type to the reference column names preselected in the column dialog.
	 * showColumnMappingDialog overwrites the entry with each non-empty selection, so the last
	 * choice becomes the next default. Being static, it is shared by every adapter instance.
	 */
	public static Map<String,List<String>> DEFAULT_COLUMNS = new HashMap<String,List<String>>();
	
	
	static {
		// Seeds the "constraint" element type with three preselected reference columns; other
		// types fall back to their first column until a selection is made.
		DEFAULT_COLUMNS.put("constraint", Arrays.asList("first","second","relation"));
	}
	
	
	public ReferencedClipboardAdapter(TabularEditor editor) {
		super(editor);
	}

	@Override
	protected void registerKeyStrokes() {
		// no key strokes are registered for this adapter
	}

	
	/**
	 * Last data prepared by applyData or precheckMissingEls; runPrecheck reads it, so one of those
	 * must run first, and getReferenceData exposes it.
	 */
	transient ReferencedData _referenceData;
	/**
	 * True only while runPrecheck's dry-run tryPaste runs, so that handleParseProblems stays
	 * quiet; it is reset right after that call.
	 */
	transient boolean _isPrecheck = false;
	/**
	 * Read only by parseStringList, so it affects file, reader and line-list imports but not
	 * clipboard text, which goes through parseString.
	 */
	boolean _ignoreEmptyColumns = false;
	
	
	
	public boolean isIgnoreEmptyColumns() {
		return _ignoreEmptyColumns;
	}

	public void setIgnoreEmptyColumns(boolean ignoreEmptyColumns) {
		_ignoreEmptyColumns = ignoreEmptyColumns;
	}

	@Override
	public void copy() {
		
		int[] selectedColIndices = getTable().getSelectedColumns();
		int[] selectedRowIndices = getTable().getSelectedRows();
		
		List<String> tableColumns = Lists.newArrayList();
		for (int i = 0; i < getTable().getColumnCount(); i++) {
			tableColumns.add(getTable().getColumnName(i));
		}
		
		// The dialog offers every table column, not just the selected ones, so the returned
		// indices refer to the whole table; null ends the copy with the clipboard unchanged.
		List<Integer> tableColIndices = showColumnMappingDialog( tableColumns, getTableModel().getCurrentTypeConfiguration().getInternalElementType());
		if (tableColIndices == null) {
			return;
		}
		
		// Lets the membership test below exclude reference columns from the data columns, so a
		// selected column that is also a reference column is copied once, as a reference.
		Set<Integer> referenceColIndices = new HashSet<>();
		for (int referenceCol : tableColIndices) {
			referenceColIndices.add(referenceCol);
		}
		
		List<Integer> dataColIndices = new ArrayList<Integer>();
		for (int selectedColIndex : selectedColIndices) {
			if (!referenceColIndices.contains(selectedColIndex)) {
				dataColIndices.add(selectedColIndex);
			}
		}
		
		List<String> dataColumnNames = Lists.newArrayList();
		List<String> referenceColumnNames = Lists.newArrayList();
		List<List<String>> dataValues = Lists.newArrayList();
		List<List<String>> referenceValues = Lists.newArrayList();
		
		// for each column being copied, construct mapping to actual column indices
		Map<String,Integer> originalColumnIndices = new HashMap<String, Integer>();
		// Reference names are recorded first, then data names; the map keeps each name's table
		// index so paste can carry it as the raw paste column. If two columns share a name, the
		// later put wins.
		for (Integer refColIndex : tableColIndices) {
			String refColName = getTable().getColumnName(refColIndex);
			referenceColumnNames.add(refColName);
			
			originalColumnIndices.put(refColName, refColIndex);
		}
		for (Integer dataColIndex : dataColIndices) {
			String dataColName = getTable().getColumnName(dataColIndex);
			dataColumnNames.add(dataColName);
			
			originalColumnIndices.put(dataColName, dataColIndex);
		}
		
		// construct reference and data values for each selected row
		for (Integer selectedRowIndex : selectedRowIndices) {
			List<String> referenceRow = Lists.newArrayList();
			for (Integer refColIndex : tableColIndices) {
				// Cells are cast to String, so copying assumes string cell values; escapeString
				// here is reversed by unescapeString in tryPaste.
				String cellValue = (String) getTable().getValueAt(selectedRowIndex, refColIndex);
				referenceRow.add(escapeString(cellValue));
			}
			referenceValues.add(referenceRow );
			
			List<String> dataRow = Lists.newArrayList();
			for (Integer dataColIndex : dataColIndices) {
				String cellValue = (String) getTable().getValueAt(selectedRowIndex, dataColIndex);
				dataRow.add(escapeString(cellValue));
			}
			dataValues.add(dataRow);
			
		}
		
		String elementType = _editor.getSelectedType();
		ReferencedData clipboardData = new ReferencedData(new ReferencedColumnHelper(elementType, referenceColumnNames), dataColumnNames, referenceValues, dataValues, originalColumnIndices);
		
		ReferencedTransferable transferable = new ReferencedTransferable(clipboardData);
		
		// The transferable is also registered as the clipboard owner.
		getClipboard().setContents(transferable, transferable);
	}

	@Override
	protected boolean shouldShowProgressBarForPaste() {
		return true;
	}
	
	@Override
	protected void doPaste(boolean disableProgress, PasteRunnable paster) {
		
		try {
			
			Transferable contents = getClipboard().getContents(this);
			
			
			ReferencedData data;
			
			if (contents.isDataFlavorSupported(ReferencedTransferable.REFERENCE_FLAVOR) ) {
				// the clipboard already holds referenced data - import it directly.
				data = (ReferencedData) contents.getTransferData(ReferencedTransferable.REFERENCE_FLAVOR);
				
			} else {
				// Any other content is read as plain text; if it has no string flavor, the
				// UnsupportedFlavorException below is reported instead.
				String dataString = (String) contents.getTransferData(DataFlavor.stringFlavor);
				data = parseString(dataString);
			}
			
			// Null means the text failed header verification, was not rectangular, had no data
			// rows, or the column dialog returned null; nothing is pasted then.
			if (data != null) {
				doPaste(data, disableProgress, paster);
			}
		} catch (UnsupportedFlavorException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		} catch (IOException e) {
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
		}
	}
	
public void applyData(String filename, String delimeter){
		
		// The file name doubles as the context shown in the failure message.
		List<String> content = AuroraUtil.readFromFile(filename);
		
		this.applyData(content, delimeter, filename);
	}
	
	public void applyData(BufferedReader bufferedReader, String delimeter, String context)
	{
		List<String> content = AuroraUtil.readFromFile(bufferedReader);
		this.applyData(content, delimeter, context);
	}
	
	/**
	 * @param content
	 * @param delimeter
	 * @param context info on where the data came from - the filename or URL or whatever.
	 */
	public void applyData(List<String> content, String delimeter, String context) {

		
		// prepData may trim the given list in place, so callers must pass a mutable list.
		_referenceData = prepData(content, delimeter, context);
		
		if (_referenceData == null)
		{
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
					"Data specified in " + context  + " could not be processed.", "Referenced Import Failure", JOptionPane.WARNING_MESSAGE);
			return ;
		}
		
		// invokeAfter is called only after doPaste has registered any error or warning dialogs on
		// this paster through invokeWhenDone.
		PasteRunnable paster = new PasteRunnable();
		
		doPaste(_referenceData, false, paster);
		paster.invokeAfter();
		
	}
	
	protected ReferencedData prepData(List<String> content,
			String delimeter, String context) {
		
		// remove any trailing empty lines
		while (content != null && content.size() > 0 && "".equals(content.get(content.size() -1).trim())) {
			content.remove(content.size() -1);
		}
		
		ReferencedData referencedData = content == null ? null : parseStringList(content, delimeter);
		return referencedData;
	}
	
	/**
	 * Prepares data like applyData but never writes; returns null when preparation fails, leaving
	 * _referenceData null.
	 */
	public PrecheckResults precheckMissingEls(List<String> content, String delimeter, String context) {
		
		_referenceData = prepData(content, delimeter, context);
		
		if (_referenceData == null) {
			return null;
		}
		
		PrecheckResults precheckResults = runPrecheck();
		return precheckResults;
	}
	
	// just do a dry run to see what would be missing
	public PrecheckResults runPrecheck() {
		
		// Requires _referenceData to have been set by precheckMissingEls or applyData.
		_isPrecheck = true;
		
		PrecheckResults precheckResults = new PrecheckResults();
		
		// Hidden columns are collected here because the dry run below skips its column loop when
		// doPaste is false and so cannot add any.
		precheckResults._hiddenColumnSet = checkHiddenColumns(_referenceData);
		
		// this call is less efficient because we invoke all the calc for creating paste packets. basically a
		// compromise for code simplicity.
		tryPaste(_referenceData, true, null, precheckResults, false);
		_isPrecheck = false;
		
		
		return precheckResults;
	}
	
	/**
	 * Each list entry is one row's reference values; the getters return the live collections.
	 */
	public static class PrecheckResults {
		List<List<String>> _unmatchedRows = new LinkedList<List<String>>();
		List<List<String>> _hiddenRows = new LinkedList<List<String>>();
		List<List<String>> _duplicateRows = new LinkedList<List<String>>();
		
		/**
		 * runPrecheck replaces this set with the insertion-ordered one from checkHiddenColumns.
		 */
		Set<String> _hiddenColumnSet = new HashSet<String>();
		
		public List<List<String>> getUnmatchedRows() {
			return _unmatchedRows;
		}
		public List<List<String>> getHiddenRows() {
			return _hiddenRows;
		}
		public List<List<String>> getDuplicateRows() {
			return _duplicateRows;
		}
		
		public Set<String> getHiddenColumnSet() {
			return _hiddenColumnSet;
		}
	}

	protected Set<String> checkHiddenColumns(ReferencedData referenceData) {
		
		// A linked set keeps the data columns' order and drops repeated names.
		Set<String> hiddenColumnSet = Sets.newLinkedHashSet();
		
		ReferenceColumnCatalog catalog = new ReferenceColumnCatalog(this, referenceData); 

		catalog.buildCatalog(getTable());
		
		for (int colIndex = 0; colIndex < referenceData.getDataColumnCount(); colIndex++) {
			String dataColumnName = referenceData.getDataColumnNames().get(colIndex);

			// look up tabular column
			int tableColIndex = catalog.lookupColumnIndex(dataColumnName);

			if (tableColIndex == -1) {
				hiddenColumnSet.add(dataColumnName);
				continue;
			}
			
		} 
		
		
		if (hiddenColumnSet.size() > 0) {
			System.out.println("Missing columns: " + hiddenColumnSet);
		}
		
		return hiddenColumnSet;
	}

	
	/**
	 * parse problems are not reported during a precheck
	 */
	@Override
	protected void handleParseProblems(List<TabularParseException> exceptions,
			List<TabularParseWarning> warnings, PasteRunnable paster) {
		if (_isPrecheck) {
			return;
		}
		super.handleParseProblems(exceptions, warnings, paster);
	}
	
	public ReferencedData getReferenceData() {
		return _referenceData;
	}

	
	private void doPaste(ReferencedData referenceData, boolean disableProgress, PasteRunnable paster) {
		// Always a real paste; its results decide the two dialogs, which are both queued on paster
		// via invokeWhenDone.
		PrecheckResults issues = tryPaste(referenceData, disableProgress, paster, true);

		// Unmatched and duplicate rows share one error dialog; hidden columns get a separate
		// warning.
		if (!issues._unmatchedRows.isEmpty() || !issues._duplicateRows.isEmpty()) {
			showPasteErrorDialog(issues._unmatchedRows, issues._duplicateRows, paster);
		}

		if (!issues._hiddenColumnSet.isEmpty()) {
			showPasteWarningDialog(Lists.newArrayList(issues._hiddenColumnSet), paster);
		}
	}
	
	/**
	 * Convenience form that returns fresh results instead of filling a caller's object.
	 */
	protected PrecheckResults tryPaste(ReferencedData referenceData, boolean disableProgress, PasteRunnable paster, boolean doPaste) {

		PrecheckResults precheckResults = new PrecheckResults();
		tryPaste(referenceData, disableProgress, paster, precheckResults, doPaste);
		return precheckResults;
	}
	
	/**
	 * Single point where the catalog is created, so a subclass can supply its own lookup.
	 */
	protected ReferenceColumnCatalog createLookupHelper(ReferencedData referenceData) {
		return new ReferenceColumnCatalog(this, referenceData); 
	}
	
	protected void tryPaste(ReferencedData referenceData, boolean disableProgress, PasteRunnable paster, PrecheckResults precheckResults, boolean doPaste) {
		ReferenceColumnCatalog catalog = createLookupHelper(referenceData); 
		
		List<PastePacket> packets = Lists.newArrayList();
		
		// The catalog is built against the current table before any lookup, and all rows are
		// matched before setTableValues runs, so lookups see the table as it was before the paste.
		catalog.buildCatalog(getTable());
		
		for (int referenceRowIndex = 0; referenceRowIndex < referenceData.getRowCount(); referenceRowIndex++) {
			List<String> referenceValues = referenceData.getReferenceValues().get(referenceRowIndex);
			
			// Gives the table rows whose reference cells match this row; null or empty means no
			// match.
			Set<Integer> possibleRowIndices = catalog.lookupPossibleIndices(referenceValues, referenceData, referenceRowIndex);
			
			Map<String, Integer> columnIndices = referenceData.getOriginalColumnIndices();
			
			if (possibleRowIndices != null && !possibleRowIndices.isEmpty() && doPaste) {
				
				// Only the first index the set's iterator yields is written; further matches are
				// reported as duplicates below.
				Integer tableRowIndex = possibleRowIndices.iterator().next();
				
				for (int colIndex = 0; colIndex < referenceData.getDataColumnCount(); colIndex++) {
					String dataColumnName = referenceData.getDataColumnNames().get(colIndex);
					// Data values are indexed by the same column position as dataColumnNames.
					String dataColumnValue = referenceData.getDataValues().get(referenceRowIndex).get(colIndex);
					
					// look up tabular column
					int tableColIndex = catalog.lookupColumnIndex(dataColumnName);
					if (tableColIndex != -1) {
						dataColumnValue = unescapeString(dataColumnValue);
						// originalColumnIndices gives the source column for each name, carried
						// into the packet as its raw paste column; -1 is used when the name is
						// absent.
						Integer rawPasteCol = columnIndices.get(dataColumnName);
						
						if (rawPasteCol == null) {
							System.out.println("WARNING: could not find original index for " + dataColumnName);
							rawPasteCol = -1;
						}
						
						packets.add(new PastePacket(tableRowIndex, tableColIndex, rawPasteCol, dataColumnValue));
					} else {
						// A column with no table counterpart is skipped for every row but recorded
						// once in the set.
						precheckResults._hiddenColumnSet.add(dataColumnName);
					}
				}	
			}
			
			
			// Classification runs in both modes. Example: a row matching table rows {4, 9} is
			// written to the first of them on paste and also listed as a duplicate; a row matching
			// nothing is unmatched, or hidden in a dry run when the catalog finds it among
			// filtered-out rows.
			if (possibleRowIndices == null || possibleRowIndices.isEmpty()) {
				if (!doPaste && possibleMatchFiltered(referenceData, referenceValues, catalog, referenceRowIndex)) {
					// there's a filtered match - report in separate list
					precheckResults._hiddenRows.add(referenceValues);
					
				} else {
					
					precheckResults._unmatchedRows.add(referenceValues);	
				}
				
			} else if (possibleRowIndices.size() > 1) {
				precheckResults._duplicateRows.add(referenceValues);
			} 
			
		}
		
		setTableValues(packets, disableProgress, paster);
		
	}

	/**
	 * determine if the provided row matches data that are currently hidden.
	 * @param referenceData
	 * @param referenceValues
	 * @param catalog
	 * @param referenceRowIndex
	 * @return
	 */
	protected boolean possibleMatchFiltered(ReferencedData referenceData, List<String> referenceValues,
			ReferenceColumnCatalog catalog, int referenceRowIndex) {
		
		// The decision rests entirely on the catalog's view of rows that are currently filtered
		// out.
		if (catalog.isHiddenRow(referenceValues, referenceData, referenceRowIndex)) {
			return true;
		}
		
		return false;
	}

	private int findTableColumnIndex(String columnName) {

		// Exact, case-sensitive comparison with each table column name; the first hit wins and -1
		// means none.
		for (int i = 0; i < getTable().getColumnCount(); i++) {
			if (getTable().getColumnName(i).equals(columnName)) {
				return i;
			}
		}

		return -1;
	}
	
/**
 * parses raw clipboard text into rows and columns and builds the referenced data from them.
 */
	private ReferencedData parseString(String dataString) {
		
		// Shows a warning if the header row names any column the table lacks.
		if (!verifyString(dataString, true)) {
			return null;
		}
		
		// Windows line endings become plain newlines, so no row's last cell keeps a carriage return.
		List<List<String>> list = splitRowsAndColumns( dataString.replace("\r\n", "\n"));
		

		return finalizeReferencedData(list);

	}
	
	/**
	 * Counts delimiter characters at the end of str, comparing only the delimiter's first
	 * character, so the delimiter must be non-empty. Example: "a\tb\t\t" with "\t" gives 2.
	 */
	private int getNumTrailingDelimiters(String str, String delimiter) {
		char delimChar = delimiter.charAt(0);
		
		int numDelimAtEnd = 0;
		for (int idx = 0; idx < str.length(); idx++) {
			int checkIndex = str.length() - idx - 1;
			char charAt = str.charAt(checkIndex);
			
			if (charAt != delimChar) {
				break;
			}
			
			numDelimAtEnd++;
		}
		return numDelimAtEnd;
	}
	
	/**
	 * splits delimited text lines into rows and columns and builds the referenced data from them.
	 * @param dataList
	 * @param delimiter
	 * @return
	 */
	private ReferencedData parseStringList(List<String> dataList, String delimiter) {
		char badSpace = (char) 160; // non-breaking space is turned into a normal space
		List<List<String>> rowCols = new ArrayList<List<String>>(dataList.size());
		for (String row : dataList) {
			row = row.replace('\r', '\n');//replace all carriage returns with new lines
			row = row.replace(badSpace, ' ');
			// split takes the delimiter as a regular expression and drops trailing empty strings,
			// which the block below restores.
			String[] cols = row.split(delimiter);
			
			for (int idx = 0; idx < cols.length; idx++) {
				String col = cols[idx];
				// The "<transient newline>" marker inside a cell is turned back into a real
				// newline.
				if (col.contains("<transient newline>")) {
					col = col.replaceAll("<transient newline>", "\n");
					cols[idx] = col;
				}
			}
			
			List<String> colList = Arrays.asList(cols);
			// logic above doesn't handle lines ending in delimeters (e.g, tabs)
			if (row.endsWith(delimiter)) {
				
				int numDelimAtEnd = getNumTrailingDelimiters(row, delimiter);
				
				// Arrays.asList is fixed-size, so it is copied before cells are appended. Example:
				// "a\tb\t\t" splits to [a, b]; two trailing tabs add two empty cells, giving [a,
				// b, "", ""].
				colList = new ArrayList<String>(colList);
				
				for (int idx = 0; idx < numDelimAtEnd; idx++) {
					colList.add("");
				}
			}
			
			rowCols.add(colList);
		}
		ReferencedData refData = finalizeReferencedData(rowCols);
		
		// Empty-column removal runs after the column dialog inside finalizeReferencedData, so the
		// dialog still lists every header.
		if (_ignoreEmptyColumns && refData != null) {
			refData.removeEmptyColumns();
		}
		
		return refData;
		
	}

	private ReferencedData finalizeReferencedData(List<List<String>> list) {
		
		// At least a header row and one data row are required.
		if (list.size() < 2) {
			return null;
		}

		// verify consistency of data by row lengths
		int numCols = list.get(0).size();
		// counter ends at the 1-based position of the first row whose length differs from the
		// header's, with the header counted as row 1; the message reports it.
		int counter = 0;
		boolean isConsistent = true;
		for (List<String> row : list) {
			counter++;
			isConsistent = isConsistent && row.size() == numCols;
			if (!isConsistent) {
				break;
			}
		}

		if (!isConsistent) {
			JOptionPane
					.showMessageDialog(
							getPrimaryComponent(),
							"<html>Pasted data is not rectangular."
									+ "<br>Check that all rows have the same number of columns (see row "
									+ counter + " for an example).</html>",
							"Parse Error", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		
		List<String> allColumnNames = list.get(0);
		
		if (allColumnNames.isEmpty()) {
			return null;
		}

		// Indices refer to positions in the header row; null aborts the paste.
		List<Integer> referenceColumnIndices = showColumnMappingDialog( allColumnNames, getTableModel()
				.getCurrentTypeConfiguration().getInternalElementType());
		if (referenceColumnIndices == null) {
			return null;
		}
		
		Set<Integer> referenceColumnIndexSet = new LinkedHashSet<>();
		for (int referenceColumn : referenceColumnIndices) {
			referenceColumnIndexSet.add(referenceColumn);
		}
		
		
		// Maps each header name to its position among all columns; with duplicate header names the
		// last position is kept.
		Map<String, Integer> originalColumnIndices = new HashMap<String, Integer>(numCols);

		
		List<String> referenceColumnNames = null;
		List<String> dataColumnNames = null;
		
		List<List<String>> referenceData = Lists.newArrayList();
		List<List<String>> data = Lists.newArrayList();
		
		for (int row = 0; row < list.size(); row++) {
			List<String> currRow = list.get(row);
			List<String> refDataForRow = Lists.newArrayList();
			List<String> dataForRow = Lists.newArrayList();
			
			// Row 0 fills the name lists, since referenceColumnNames and dataColumnNames point at
			// this iteration's lists; later rows become value rows.
			if (row == 0) {
				// use as headers
				referenceColumnNames = refDataForRow;
				dataColumnNames = dataForRow;
			
				int columnIndex = 0;
				for (String key : currRow) {
					originalColumnIndices.put(key, columnIndex++);
				}
				
			} else {
				referenceData.add(refDataForRow);
				data.add(dataForRow);
			}
			
			
			// assign values to columns
			for (int column = 0; column < allColumnNames.size(); column++) {
				
				String value = currRow.size() > column ? currRow.get(column) : null; // handle rows that end in empty strings
				if (referenceColumnIndexSet.contains(column)) {
					refDataForRow.add(value);
				} else {
					dataForRow.add(value);
				}
				
			}
			
		}
		
		String elementType = _editor.getSelectedType();
		
		return new ReferencedData(new ReferencedColumnHelper(elementType, referenceColumnNames), dataColumnNames, referenceData, data, originalColumnIndices);
	}
	
	
	/**
	 * 
	 * @param columns
	 * @param elementType
	 * @return indices of the selected reference columns
	 */
	protected List<Integer> showColumnMappingDialog(List<String> columns, String elementType) {
		
		// Defaults come from the last non-empty selection for this element type, else the first
		// column, so columns must not be empty.
		List<String> defaultColumns = DEFAULT_COLUMNS.get(elementType);
		
		if (defaultColumns == null) {
			defaultColumns = Arrays.asList(new String[] {columns.get(0)});
		}
		
		List<Integer> columnIndices = ReferenceColumnSelectionDialog.showColumnDialog(getPrimaryComponent(), columns, defaultColumns, elementType, SILENT);
		
		if (columnIndices != null && !columnIndices.isEmpty()) {
			
			// Indices are turned back into names so the defaults still apply when the next column
			// list is in a different order.
			List<String> newDefaults = columnIndices.stream()
					.map(index -> columns.get(index))
					.collect(Collectors.toList());
			
			DEFAULT_COLUMNS.put(elementType, newDefaults);
			
			if (SILENT) {
				System.out.println("Using default match columns for silent paste: " + newDefaults);
			}
			
		}
		
		return columnIndices;
	}

	

	
	
	private void showPasteErrorDialog(List<List<String>> unmatchedRows, List<List<String>> duplicateRows, PasteRunnable paster) {
		Box box = Box.createVerticalBox();

		if (!unmatchedRows.isEmpty()) {
			box.add(new JLabel("<html>Rows were ignored because a matching element could not be found:</html>"));
			
			// Each row is shown as its reference values joined by commas.
			box.add(new JScrollPane(new JList(convertToListData(unmatchedRows))));
		}

		if (!duplicateRows.isEmpty()) {
			
			// A 5-pixel gap separates the two sections only when the unmatched section was added
			// first.
			if (box.getComponentCount() > 0) {
				box.add(Box.createVerticalStrut(5));
			}
			
			box.add(new JLabel("<html>Reference values matched multiple elements. The first matching row was selected for each:</html>"));
			
			box.add(new JScrollPane(new JList(convertToListData(duplicateRows))));
		}

		
		// The dialog is queued on paster instead of shown at once; the runnable captures the built
		// box.
		paster.invokeWhenDone(new Runnable() {
			

			@Override
			public void run() {
				GuiUtil.showDialog("Error", box, false, Dialog.ModalityType.APPLICATION_MODAL );
			}
		});

	}

	private void showPasteWarningDialog(List<String> hiddenColumns, PasteRunnable paster) {

		Box box = Box.createVerticalBox();
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("<html>Columns were ignored because they are currently hidden:<br><br>");
		
		sb.append(Joiner.on("<br>").join(hiddenColumns));
		sb.append("</html>");

		box.add(new JLabel(sb.toString()));


		// The warning is queued only when GuiFacade reports a GUI.
		if (GuiFacade.hasGui()) {
			paster.invokeWhenDone(new Runnable() {


				@Override
				public void run() {
					GuiUtil.showDialog("Warning", box, false, Dialog.ModalityType.APPLICATION_MODAL );
				}
			});
		}

	}

	/**
	 * Unboxes each element in iteration order; a null element would throw on unboxing.
	 */
	static int[] convertCollection(Collection<? extends Integer> collection) {
		int[] array = new int[collection.size()];
		int i = 0;
		for (int value : collection) {
			array[i++] = value;
		}
		return array;
	}

	/**
	 * Example: [[a, b], [c]] becomes ["a, b", "c"].
	 */
	public static String[] convertToListData(List<List<String>> list) {
		String[] array = new String[list.size()];
		int i = 0;
		for (List<String> entry : list) {
			array[i++] = Joiner.on(", ").join(entry);
		}
		return array;
	}

	
	/**
	 * checks whether the clipboard holds referenced data, or text whose header row matches the table columns.
	 * this doesn't paste anything.
	 * @return
	 */
	public boolean isReferencedDataOnClipboard() {
		try {
			final Transferable transferable = getClipboard().getContents(this);

			// Referenced data is accepted without further checks.
			if (transferable.isDataFlavorSupported(ReferencedTransferable.REFERENCE_FLAVOR) ) {
				return true;

			} else if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				String dataString = (String) transferable.getTransferData(DataFlavor.stringFlavor);
				
				// verify silently - no warning dialog while only checking
				return verifyString(dataString, false);
			}

			return false;

		} catch (UnsupportedFlavorException e) {

			CentralExceptionHandler.getInstance(
					CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
			return false;
			
		} catch (IOException e) {
			
			// An IOException whose message mentions "data unavailable" is treated as an empty
			// clipboard and not passed to the central handler.
			if(e.getMessage().contains("data unavailable"))
			{
				System.out.println("No data available to paste");
				return false;
			}
			
			CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).handleException(e);
			return false;
		}
	}
	
	private boolean verifyString(String rawDataString, boolean showWarning) {
		if (rawDataString == null) {
			return false;
		}
		
		// Doubled double quotes become two single quotes before splitting; the altered text is
		// used only for this check.
		String dataString = rawDataString.replaceAll("\"\"", "''");
		
		// Lines may end in \n or \r\n; only the first line, the header, is checked.
		String[] rows = dataString.split("\r?\n");

		if (rows.length == 0) {
			return false;
		}

		// we want ALL columns to exist! treat as boolean
		String[] allColumnNames = rows[0].split("\t");
		// A header that splits to nothing fails; otherwise every tab-separated name must match a
		// table column exactly, so one unknown header rejects the whole paste.
		boolean success = allColumnNames.length > 0;
		for (String columnName : allColumnNames) {
			success = success && findTableColumnIndex(columnName) != -1;
		}
		
		if ( ! success) {
			if (showWarning){
				JOptionPane.showMessageDialog(getPrimaryComponent(),
						"<html>Could not find column headers in pasted data."
								+ "<br>Check that the first row of data contains proper column names.</html>",
						"Parse Error", JOptionPane.WARNING_MESSAGE);
			}
			return false;
		}
		
		return true;
	}
	
	
}
