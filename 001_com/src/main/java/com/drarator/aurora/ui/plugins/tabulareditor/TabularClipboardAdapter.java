/*
 * Adapts BasicClipboardAdapter to the tabular editor. A paste is bracketed by startPaste and
 * completePaste, which notify the parsing table model and open and close a "Paste" compound edit.
 * setTableValues parses each packet in two stages: a simple string parse, then the table model's
 * own parse for that cell. Packets that cannot be edited or that fail to parse are dropped, the
 * rest are queued onto the Swing event thread, and the collected errors and warnings go to the
 * error handler. That handler shows a dialog when a GUI exists and otherwise caches the problems.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.BasicClipboardAdapter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.ParseProblemsTableUi;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;

import java.awt.Dialog;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class TabularClipboardAdapter extends BasicClipboardAdapter {

	protected final TabularEditor _editor;
	/**
	 * Parsing model taken from the editor once, at construction; all parsing and value setting
	 * during a paste goes through it.
	 */
	private final ParsingTableModel _tableModel; // cached

	public TabularClipboardAdapter(TabularEditor editor) {
		super(new JTableUnified(editor.getFrozenColumnsTable(),
								editor.getTable(),
								editor.getPrimaryTableModel()),
			  editor);
		_editor = editor;
		_tableModel = editor.getTableModel(true);
		// The default handler depends on whether a GUI exists; setErrorHandler can replace it.
		_errorHandler =
			(GuiFacade.hasGui() ? new UiErrorHandler() : new CachingErrorHandler());
	}
	
	public TabularEditor getTabularEditor() { return _editor; }

	public interface PasteErrorHandler {
		
		void handleParseProblems(List<TabularParseException> exceptions,
						  		 List<TabularParseWarning> warnings,
						  		 PasteRunnable paster);
	}
	
	protected PasteErrorHandler _errorHandler;
	
	public PasteErrorHandler getErrorHandler() { return _errorHandler; }
	
	public void setErrorHandler(PasteErrorHandler errorHandler) {
		_errorHandler = errorHandler;
	}
	
	protected ParsingTableModel getTableModel() { return _tableModel; }
	
	public TabularEditor getClient() { return _editor; }

	public class UiErrorHandler implements PasteErrorHandler {
		
		@Override
		public void handleParseProblems(List<TabularParseException> exceptions,
										List<TabularParseWarning> warnings,
										PasteRunnable paster) {

			JTabbedPane tabbedPane = new JTabbedPane();

			maybeAddParseProblemTab(tabbedPane, "Errors", exceptions);
			maybeAddParseProblemTab(tabbedPane, "Warnings", warnings);

			// With no GUI the tabs are built but never shown.
			if (GuiFacade.hasGui()) {
				Runnable showDialog = new Runnable() { @Override
				public void run() {
					GuiUtil.showDialog("Parse Problems", tabbedPane, 
									   false, Dialog.ModalityType.MODELESS);
				} };
				// The dialog is not opened here; the base class's showErrorNotification receives
				// it, together with the paster.
				showErrorNotification(paster, showDialog);
			}
		}

		private void maybeAddParseProblemTab(JTabbedPane tabbedPane, String tabTitle,
				List<? extends TabularParseProblem> problems) {

			// A tab is added only for a non-empty list, so a paste with only warnings shows only
			// the Warnings tab.
			if (!problems.isEmpty()) {
				List<TabularParseProblem> parseProblems =
							(List<TabularParseProblem>) AuroraUtil.cast(problems);
				ParseProblemsTableUi parseProblemsTableUi =
								new ParseProblemsTableUi(parseProblems);
				
				// Tables in the problem dialog can open the editor's edit popup.
				parseProblemsTableUi.setShowEditPopupCallback(_editor::showEditPopup);

				JTable table = parseProblemsTableUi.getTable();

				table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				GuiUtil.setPreferredRowHeights(table);
				GuiUtil.setPreferredColumnWidths(table);
				tabbedPane.add(tabTitle, new JScrollPane(table));
			}
		}
	}

	/**
	 * Keeps only the most recent problems. A second call before clear replaces them and prints a
	 * warning. The lists are held as passed, not copied.
	 */
	public static class CachingErrorHandler implements PasteErrorHandler {
		
		List<TabularParseException> _exceptions = null;
		List<TabularParseWarning> _warnings = null;
		
		public void handleParseProblems(List<TabularParseException> exceptions,
										List<TabularParseWarning> warnings,
										PasteRunnable paster) {

			if (_exceptions != null || _warnings != null) {
				System.out.println("WARNING: overwriting errors/warnings in CachingErrorHandler");
			}
			_exceptions = exceptions;
			_warnings = warnings;
		}

		public List<TabularParseException> getExceptions() { return _exceptions; }
		public List<TabularParseWarning> getWarnings() { return _warnings; }
		
		public void clear() { _exceptions = null; _warnings = null; }
	}
	
	public static class PasteTabularParseException extends TabularParseException {
		/**
		 * The row index is the packet's table row; the column index is its _pasteChunkColumn, not
		 * its table column.
		 */
		int _rowIndex;
		int _colIndex;
		
		public PasteTabularParseException(TabularParseException basis) {
			super(basis);
		}
		
		public int getRowIndex() { return _rowIndex; }
		public void setRowIndex(int rowIndex) { _rowIndex = rowIndex; }
		
		public int getColIndex() { return _colIndex; }
		public void setColIndex(int colIndex) { _colIndex = colIndex; }
	}
	
	@Override
	protected void startPaste(boolean disableProgress) {
		super.startPaste(disableProgress);
		// The model may be null, in which case only the base class and the compound edit take
		// part.
		if (_tableModel != null) {
			_tableModel.beginPasteOperation();
		}
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		// Opens a compound edit that completePaste closes; the two calls must be paired.
		compoundEditHub.sendStartCompoundEditMessage("Paste", disableProgress);
	}
	
	@Override
	protected void completePaste(boolean disableProgress) {
		super.completePaste(disableProgress);
		if (_tableModel != null) {
			_tableModel.completePasteOperation();
		}
		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendCompleteCompoundEditMessage();
	}
	
	@Override
	protected void setTableValues(List<PastePacket> packets,
								  boolean disableProgress,
								  final PasteRunnable paster) {

		List<TabularParseException> exceptions = Lists.newArrayList();
		List<TabularParseWarning> warnings = Lists.newArrayList();

		// An explicit iterator lets failed packets be removed during the loop, so only packets
		// that parsed remain afterwards.
		Iterator<PastePacket> it = packets.iterator();
		while (it.hasNext()) {
			PastePacket packet = it.next();
			try {
				// The simple string parse runs first; its result is then parsed again by the table
				// model for this row and column, which may add warnings or exceptions.
				packet._parsedValue = parseSimpleValue(packet);
				packet._parsedValue = _tableModel.parseValueAt(packet._parsedValue,
							packet._row, packet._column, warnings, exceptions);
			} catch (UnsupportedOperationException uoe) {
				// this value cannot be edited; skip it
				it.remove();
			} catch (TabularParseException exc) {
				// The exception is wrapped with row and chunk-column positions so the problem
				// dialog can locate the bad cell.
				PasteTabularParseException contextualizedException =
						new PasteTabularParseException(exc);
				contextualizedException.setRowIndex(packet._row);
				contextualizedException.setColIndex(packet._pasteChunkColumn);
				exceptions.add(contextualizedException);
				it.remove();
			}
		}

		// The total is taken after removals, so progress counts only the packets still to be
		// applied.
		int count = 0;
		for (PastePacket packet : packets) {
			setParsedValue(packet._parsedValue, packet._row, packet._column,
						   count, packets.size(), disableProgress);
			count++;
		}
		
		// Runs after every update has been queued but before any has run, since setParsedValue
		// uses invokeLater.
		handleParseProblems(exceptions, warnings, paster);
	}

	private Object parseSimpleValue(PastePacket packet) throws TabularParseException {
		String rawString = packet._rawString;
		int col = packet._column;
		try {
			return super.parseSimpleValue(rawString, col);
		} catch (ParseException exc) {
			// Turns the ParseException into a TabularParseException built from the column's
			// parser, the row element's unique name and the property name. packet._column is used
			// here as a column index into the primary model.
			TabularEditorModel teModel = _editor.getPrimaryTableModel();
			ColumnDefinition definition = teModel.getColumnDefinition(col);
			GuiModelElementWrapper element = teModel.getElementAt(packet._row);
			StringParser<Object> parser = definition.getParser(); 
			throw teModel.createParseException(parser,
					     element.getUniqueName(), definition.getPropertyName(),
					     rawString, exc);
			
		}
	}

	protected void handleParseProblems(List<TabularParseException> exceptions,
									   List<TabularParseWarning> warnings,
									   PasteRunnable paster) {
		
		// With no problems the handler is not called, so a CachingErrorHandler keeps whatever it
		// held before.
		if (exceptions.isEmpty() && warnings.isEmpty()) {
			return;
		}
		_errorHandler.handleParseProblems(exceptions, warnings, paster);
	}
	
	private void setParsedValue(
			final Object parsedValue,
			final int row,
			final int column,
			final int count,
			final int total,
			final boolean disableProgress) {

		// The update is queued on the event thread. Editability is checked again when it runs, and
		// skipped cells do not report progress.
		SwingUtilities.invokeLater(new Runnable() { @Override
		public void run() {
			if (TabularClipboardAdapter.this._tableModel.isCellEditable(row, column)) {
				_tableModel.setParsedValueAt(parsedValue, row, column);
				updatePasteProgress(count, total, disableProgress);
			}
		} });
	}

	@Override
	protected void updatePasteProgress(
			int n, int total, boolean disableProgress) {
		
		// Reports about every tenth packet. For a total of 45 the frequency is 4, so updates go
		// out at n = 0, 4, 8 and so on up to 44. Totals under 10 give 0, which reports every
		// packet.
		int updateFrequency = total / 10;
		if (updateFrequency == 0 || (n % updateFrequency) == 0) {
			CompoundEditMessagingHub compoundEditHub =
							GuiFacade.getCompoundEditMessagingHub();
			compoundEditHub
					.sendUpdateCompoundEditMessage(
							n, total,
							String.format("Paste: %d of %d", n, total),
							disableProgress);
		}
	}
}
