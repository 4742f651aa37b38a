/*
 * Imports rows from a delimited text or Excel file into a tabular editor through a
 * ReferencedClipboardAdapter, inside a paste operation and a compound edit. Each instance
 * subscribes to TRIGGER_MSG but acts only on messages that carry its own unique id, and it uses
 * this to rerun itself. When unknown elements are to be created, a precheck finds unmatched rows
 * and may ask the user to confirm. Creation messages are then sent for the missing rows, and a
 * delayed retry message imports the same file again with creation turned off, so that second pass
 * applies the data. The nested ImportHelper reads the rows and picks the Excel sheet, and keeps
 * that choice in _targetSheet.
 */
package com.drarator.aurora.ui.view.reports.actions;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.filing.excel.ExcelToTextConverter;
import com.drarator.aurora.filing.fileimport.AbstractFileImporter;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.control.ActivityCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.control.I_ElementCreationHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedClipboardAdapter;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ExtensionFileFilter;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.datachange.CompoundEditMessagingHub;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ImportAction extends ImportAction_Abstract implements Subscriber {

	/**
	 * Name of the message this class subscribes to and also sends for its own retry, so every
	 * instance sees every retry.
	 */
	public static final String TRIGGER_MSG = "ReferencedClipboardAdapterImportAction";

	public static final String FILENAME_PARAM = "filename";

	public static final String DELIM_PARAM = "delim";

	public static final String CREATE_UNKNOWN_PARAM = "create unknown";

	public final static String UNIQUE_ID_PARAM = "unique import identifier";

	/**
	 * Shared by all instances and incremented once per construction, giving ids "ImportAction 1",
	 * "ImportAction 2", and so on.
	 */
	public static int COUNTER = 1;

	/**
	 * Compared with UNIQUE_ID_PARAM in receiveMsg, so a retry reaches only the instance that sent
	 * it.
	 */
	String _uniqueId;

	protected TabularEditor _tabEditor;

	private TabularEditorModel _tableModel;

	private ReferencedClipboardAdapter _referencedClipboardAdapter;

	/**
	 * When true, doImportFromFile runs the precheck and creates missing elements before pasting;
	 * receiveMsg may overwrite it from the message.
	 */
	protected boolean _createUnknownEls = false;

	// -2: ask the user when the workbook has several sheets; -1: import all sheets
	transient int _targetSheet;

	public ImportAction(TabularEditor tabEditor, TabularEditorModel tableModel, ReferencedClipboardAdapter referencedClipboardAdapter,
			int targetSheet) {
		super();
		_tabEditor = tabEditor;
		_uniqueId = new StringBuilder("ImportAction ").append(COUNTER++).toString();
		_tableModel = tableModel;
		_referencedClipboardAdapter = referencedClipboardAdapter;
		_targetSheet = targetSheet;

		// Subscribing here means receiveMsg is called for each TRIGGER_MSG, including retries
		// meant for other instances.
		GuiFacade.getDispatcher().subscribeToMessage(TRIGGER_MSG, this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {

		String targetId = msg.getField(UNIQUE_ID_PARAM);

		// Messages for other instances return true without doing anything; a message for this
		// instance returns false after the import.
		if (!_uniqueId.equals(targetId))
			return true;

		String filename = msg.getField(FILENAME_PARAM);
		// The delimiter travels as a boxed Character and is unboxed here.
		char delim = msg.<Character> getField(DELIM_PARAM);

		// A retry built by createUnknownEls carries false, so the second pass skips the precheck
		// and goes straight to applyData.
		_createUnknownEls = msg.getBooleanField(CREATE_UNKNOWN_PARAM, _createUnknownEls);

		doImportFromFile(new File(filename), delim);

		return false;

	}

	public void setCreateUnknownEls(boolean createUnknownEls) {
		_createUnknownEls = createUnknownEls;
	}

	@Override
	protected void doImportFromFile(File file, char delimiter) {

		GuiUtil.setWaitCursor();

		// The paste operation is opened before the compound edit, and abortImport closes them in
		// the same order.
		_tableModel.beginPasteOperation();

		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		compoundEditHub.sendStartCompoundEditMessage("Paste", true);

		String delimStr = new StringBuilder().append(delimiter).toString();
		ImportHelper importHelper = new ImportHelper(delimStr);
		// Fills _rows, or sets _canceled when the user cancels the sheet dialog.
		importHelper.importFileInfoPublic(file.getAbsolutePath());

		if (importHelper._canceled) {
			abortImport(compoundEditHub);
			return;
		}

		List<String> rows = importHelper._rows;

		List<List<String>> missingEls = null;

		if (_createUnknownEls) {
			ReferencedClipboardAdapter.PrecheckResults precheckResults = _referencedClipboardAdapter.precheckMissingEls(rows, delimStr,
					file.toString());

			// This return closes the paste operation, the compound edit and the wait cursor.
			if (precheckResults == null) {
				// no precheck results; abort the import
				abortImport(compoundEditHub);
				return;

			}

			// SILENT is static and shared by all instances; while it is true the confirmation
			// dialog is skipped.
			if (!ReferencedClipboardAdapter.SILENT) {
				boolean proceed = verifyPrecheckResults(precheckResults);

				if (!proceed) {
					System.out.println(new StringBuilder("Terminating import at user request because of failed precheck ").append(precheckResults)
							.toString());
					abortImport(compoundEditHub);
					return;
				}

			}

			missingEls = precheckResults.getUnmatchedRows();
			// Set after the first precheck, so every later import in this process, including the
			// retry, skips the dialog.
			ReferencedClipboardAdapter.SILENT = true;

		}

		// Only a non-empty list of unmatched rows takes the creation path; with creation off
		// missingEls stays null and the data is applied at once.
		if (missingEls != null && missingEls.size() > 0) {
			// proceed with creation and paste, then repeat in SILENCE mode if needed
			createUnknownEls(file, delimiter, missingEls, _referencedClipboardAdapter.getReferenceData());
		}

		else {
			_referencedClipboardAdapter.applyData(rows, delimStr, file.toString());

			// Queued with invokeLater, so the paste operation is closed and the cursor reset only
			// after events already waiting on the Swing queue.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					_tableModel.completePasteOperation();
					notifyImportComplete(false);
				}
			});
		}

	}

	/**
	 * Closes the paste operation and the compound edit, and reports the import as canceled, which
	 * puts the default cursor back.
	 */
	private void abortImport(CompoundEditMessagingHub compoundEditHub) {
		_tableModel.completePasteOperation();
		compoundEditHub.sendCompleteCompoundEditMessage();
		notifyImportComplete(true);
	}

	/**
	 * Adds one section to the panel for each non-empty category (hidden columns, duplicate rows,
	 * hidden rows, unmatched rows) and shows the dialog only if at least one was added. For
	 * example, results with only unmatched rows show one list and the question; results with
	 * nothing to report return true with no dialog.
	 */
	protected boolean verifyPrecheckResults(ReferencedClipboardAdapter.PrecheckResults precheckResults) {

		boolean hasIssue = false;

		// check for hidden columns, unmatched rows, duplicate rows, hidden rows
		JPanel panel = new JPanel(new MigLayout());

		panel.add(new JLabel("Please review the potential issues noted below:"), "wrap");
		panel.add(Box.createVerticalStrut(5), "wrap");

		if (precheckResults.getHiddenColumnSet().size() > 0) {
			hasIssue = true;
			panel.add(Box.createVerticalStrut(5), "wrap");
			panel.add(new JLabel("<html>Columns will be ignored because they are currently hidden:</html>"), "wrap");
			// JList's require an array so copy to that format
			List<String> hiddenColumns = new ArrayList<String>(precheckResults.getHiddenColumnSet());

			String[] hiddenColumnArray = new String[hiddenColumns.size()];
			hiddenColumnArray = hiddenColumns.toArray(hiddenColumnArray);
			// JList is used raw here, so the array's element type is not checked.
			JScrollPane scroller = new JScrollPane(new JList(hiddenColumnArray));

			panel.add(scroller, "wrap");
			scroller.setMinimumSize(new Dimension(300, 150));
		}

		if (!precheckResults.getDuplicateRows().isEmpty()) {
			hasIssue = true;
			panel.add(Box.createVerticalStrut(5), "wrap");

			// we need to check if this is a multi-ship model after all; otherwise
			// the reference criteria might just neglect to include the discriminating
			// field
			boolean isMultiship = checkMultiship();

			panel.add(
					new JLabel(
							new StringBuilder(
									"<html>Reference values matched multiple elements. The first matching row would be selected for each")
											.append(
													isMultiship ? ".<br><b>This is a multi-ship model.</b> Please make sure the flow or 'flow.line number' column is included as a Reference Column.<br>For example, select 'IP Number' as the first match basis, and 'flow.line number' as the second."
															: ":")
											.append("</html>").toString()),
					"wrap");
			JScrollPane scroller = new JScrollPane(new JList(ReferencedClipboardAdapter.convertToListData(precheckResults.getDuplicateRows())));

			panel.add(scroller, "wrap");
			scroller.setMinimumSize(new Dimension(300, 150));
		}

		if (!precheckResults.getHiddenRows().isEmpty()) {
			hasIssue = true;
			panel.add(Box.createVerticalStrut(5), "wrap");
			panel.add(
					new JLabel("<html>The following elements are referenced in the data, but are filtered out. If you proceed, they will not be updated:</html>"),
					"wrap");
			JScrollPane scroller = new JScrollPane(new JList(ReferencedClipboardAdapter.convertToListData(precheckResults.getHiddenRows())));

			panel.add(scroller, "wrap");
			scroller.setMinimumSize(new Dimension(300, 150));

		}

		if (!precheckResults.getUnmatchedRows().isEmpty()) {
			hasIssue = true;
			panel.add(Box.createVerticalStrut(5), "wrap");
			panel.add(new JLabel("<html>The following elements could not be found. If you proceed, they will be created:</html>"), "wrap");
			JScrollPane scroller = new JScrollPane(new JList(ReferencedClipboardAdapter.convertToListData(precheckResults.getUnmatchedRows())));

			panel.add(scroller, "wrap");
			scroller.setMinimumSize(new Dimension(300, 150));

		}

		panel.add(Box.createVerticalStrut(5), "wrap");
		panel.add(new JLabel("Do you want to continue with the import?"), "wrap");

		if (hasIssue) {
			int reply = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), panel, "Confirm Import", JOptionPane.YES_NO_OPTION);

			// Only an explicit No stops the import; any other reply, including closing the dialog,
			// returns true.
			if (JOptionPane.NO_OPTION == reply) {
				return false;
			}

		}

		return true;

	}

	/**
	 * Evaluates whether a model is multi-ship. We decide this based on existence of line
	 * numbers: if all lines have the same line number, it's a single-ship model. The
	 * specific number itself is unimportant to us.
	 */
	protected boolean checkMultiship() {
		// Flows are read in list order. With line numbers 1, null, 1, 2, the null is skipped, 1
		// becomes the base, and the 2 returns true; if every flow lacks a line number the result
		// is false.
		Integer baseLine = null;
		
		List<GuiModelElementWrapper> flows = GuiFacade.getGuiDataModel().getElementsOfType("flow");
		
		for(GuiModelElementWrapper flow: flows) {
			
			Integer lineNumber = flow.hasProperty("line number")? flow.<Integer>getPropertyValue("line number") : null;
			
			if(lineNumber  == null) {
				continue;
			}
			
			
			if(baseLine == null) {
				baseLine = lineNumber;
			}
			
			else if(baseLine.intValue() != lineNumber.intValue()) {
				return true;
			}
		}
		
		return false;
	}
	
	
	protected Identifier getDefaultFlow(ActivityCreationHelper creationHelper) {
		// The flow already set on the helper wins; otherwise the first flow whose isInstance
		// property is true is used.
		if (creationHelper.getFlowId() != null) {
			return creationHelper.getFlowId();
		}

		List<GuiModelElementWrapper> flows = GuiFacade.getGuiDataModel().getElementsOfType("flow");

		for (GuiModelElementWrapper flow : flows) {
			Boolean isInstance = flow.<Boolean> getPropertyValue("isInstance");

			if (isInstance != null && isInstance)
				return flow.getId();
		}

		// no instance flow exists yet, so create one
		SchedulingRuleActionHandler srah = (SchedulingRuleActionHandler) CoreFacade.getDomainModel().getCurator().getActionHandler();

		try {
			// Only reached when no instance flow exists; the new flow's id is returned directly.
			Identifier newFlowId = CreationUtilities.createFlow(srah, null, "Default Flow", null, true);
			return newFlowId;
		} catch (DomainException e) {
			e.printStackTrace();
		}

		// A null here makes createUnknownEls skip the current missing row.
		return null;

	}

	/**
	 * Sends a creation message per missing row, closes the compound edit opened in
	 * doImportFromFile, and then sends a delayed retry of the same file to this instance. The
	 * retry is sent even when no creation helper exists.
	 */
	protected void createUnknownEls(File file, char delimiter, List<List<String>> missingEls, ReferencedData refData) {
		// get internal names
		List<String> refColumns = refData.getReferenceMatchHelper().getReferenceColumnNames();

		// translate the displayed column names to internal property names
		List<String> internalRefNames = refColumns.stream().map(prop -> getInternalName("asdf", prop)).collect(Collectors.toList());

		ElementTypeConfiguration currType = _tabEditor.getCurrentTypeConfiguration();

		// With no current type configuration there is no helper, and the method only logs the
		// count.
		I_ElementCreationHelper creationHelper = currType == null ? null : currType.getElementCreationHelper(_tabEditor);

		if (creationHelper == null) {
			System.out.println(new StringBuilder("Could not create ").append(missingEls.size()).append(" missing elements; no creation helper defined")
					.toString());
		}

		else {
			createUnknownEls(creationHelper, internalRefNames, missingEls);
		}

		AuroraMessage retryImportMessage = new AuroraMessage(TRIGGER_MSG);
		retryImportMessage.setField(FILENAME_PARAM, file.getAbsolutePath());
		retryImportMessage.setField(DELIM_PARAM, delimiter);
		// False here keeps the retry from running the precheck and creating elements again.
		retryImportMessage.setField(CREATE_UNKNOWN_PARAM, false);
		retryImportMessage.setField(UNIQUE_ID_PARAM, _uniqueId);

		CompoundEditMessagingHub compoundEditHub = GuiFacade.getCompoundEditMessagingHub();
		// Closed before the retry, because the retry's doImportFromFile opens a new compound edit
		// of its own.
		compoundEditHub.sendCompleteCompoundEditMessage();

		// forward the retry message after a short delay
		AuroraMessage bounceThroughMsg = new AuroraMessage("ForwardMessageHelper_NotBundled");
		bounceThroughMsg.setField("to forward", retryImportMessage);
		// The retry is wrapped in this message with a "delay" field rather than sent directly.
		bounceThroughMsg.setField("delay", 5);

		GuiFacade.getDispatcher().sendMessage(bounceThroughMsg);

	}

	protected void createUnknownEls(I_ElementCreationHelper creationHelper, List<String> internalRefNames, List<List<String>> missingEls) {

		for (List<String> missingEl : missingEls) {

			// An activity needs a flow, so the flow is resolved and set on the helper again for
			// each row.
			if (creationHelper instanceof ActivityCreationHelper) {
				Identifier defaultFlow = getDefaultFlow((ActivityCreationHelper) creationHelper);

				if (defaultFlow == null)
					continue;

				((ActivityCreationHelper) creationHelper).setFlowId(defaultFlow);

			}

			// Called before each buildMessage, so every row gets a message of its own.
			creationHelper.prepareToBuildMessages();

			AuroraMessage createMessage = creationHelper.buildMessage();
			// add the reference values as attributes of the new element
			List<AttributeValue> edits = new ArrayList<>(missingEl.size());
			// Values are paired with reference names by position. With names [n0, n1] and row
			// ["A12", "3"], the edits are (n0, "A12") and (n1, "3"); a row longer than the name
			// list would throw IndexOutOfBoundsException.
			for (int i = 0; i < missingEl.size(); ++i) {
				String propName = internalRefNames.get(i);
				String value = missingEl.get(i);
				edits.add(new AttributeValue(propName, value));
			}

			creationHelper.addEdits(createMessage, edits);

			GuiFacade.getDispatcher().sendMessage(createMessage);

		}

	}

	protected String getInternalName(String type, String columnName) {
		// the real name is used to create the element attributes
		String internalPropName = GuiFacade.getTerminologyManager().getTranslator().getReal(columnName);

		return internalPropName;

	}

	/**
	 * Called when the import has finished or was canceled
	 */
	protected void notifyImportComplete(boolean canceled) {
		// Called by abortImport and by the deferred completion in doImportFromFile; subclasses can
		// add more work here.
		GuiUtil.setDefaultCursor();
	}

	/**
	 * Helper that reads the rows from a file, as opposed to a clipboard
	 */
	protected class ImportHelper extends AbstractFileImporter {

		/**
		 * Set by importFileInfo; doImportFromFile reads it after importFileInfoPublic returns.
		 */
		List<String> _rows;

		/**
		 * Set only by queryUserForSheet when the user presses Cancel; doImportFromFile then
		 * aborts.
		 */
		boolean _canceled = false;

		public ImportHelper(String delim) {
			super(null, null, delim);
		}

		/**
		 * Left empty, together with importLineInfo, so no messages are built per line and rows are
		 * collected only through importFileInfo.
		 */
		@Override
		protected void createMessenger(Dispatcher dispatcher) {
		}

		@Override
		protected void importLineInfo(String line) {
		}

		@Override
		protected void importFileInfo(BufferedReader bufferedReader) {
			_rows = AuroraUtil.readFromFile(bufferedReader);
		}

		@Override
		protected void importExcelSheet(ExcelToTextConverter converter, int sheetIndex) {

			//terminate if canceled
			if(_canceled) {
				return;
			}
			
			// sheet not chosen yet
			if (_targetSheet == -2) {

				int numSheets = converter.getNumSheets();

				// A workbook with one sheet is imported without asking.
				if (numSheets == 1) {
					// just convert, there's just one
					_targetSheet = 0;

				} else {
					_targetSheet = queryUserForSheet(converter);
					
					//terminate if canceled
					if(_canceled) {
						return;
					}

					System.out.println(new StringBuilder("Will import sheet ").append(_targetSheet).append(" (indexed from 0)").toString());

				}

			}

			// -1 imports every sheet
			if (_targetSheet != -1 && sheetIndex != _targetSheet) {
				return;
			}

			super.importExcelSheet(converter, sheetIndex);

		}

		/**
		 * Shows a combo box of sheets and returns the zero-based index of the chosen one, or -3
		 * with _canceled set when the user cancels.
		 */
		protected int queryUserForSheet(ExcelToTextConverter converter) {
			List<String> sheetNames = converter.getSheetNames();

			Pair[] sheetNamesAndIndexes = new Pair[sheetNames.size()];

			for (int i = 0; i < sheetNames.size(); ++i) {
				// Entries are numbered from 1 for display, so sheets "Plan" and "Data" are shown
				// as "1: Plan" and "2: Data".
				sheetNamesAndIndexes[i] = new Pair<Integer, String>(i + 1, sheetNames.get(i)) {
					// just override the display string so it shows index on tab
					@Override
					public String toString() {
						return first + ": " + second;
					}
				};
			}

			JPanel queryPanel = new JPanel(new BorderLayout());
			queryPanel.add(new JLabel("Which sheet would you like to import?"), BorderLayout.NORTH);
			JComboBox sheetSelBox = new JComboBox(sheetNamesAndIndexes);

			queryPanel.add(sheetSelBox);

			int okCxl = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), queryPanel, "Specify Sheet to Import",
					JOptionPane.OK_CANCEL_OPTION);

			// Only the Cancel button counts as a cancel; any other reply falls through and reads
			// the current combo box selection.
			if (okCxl == JOptionPane.CANCEL_OPTION) {
				_canceled = true;

				// return value is not a valid sheet index; _canceled signals the cancellation
				return -3;
			}

			@SuppressWarnings("unchecked")
			Pair<Integer, String> selOption = (Pair<Integer, String>) sheetSelBox.getSelectedItem();

			// Converts back to zero-based: choosing "2: Data" returns 1.
			return selOption.getFirst().intValue() - 1;
		}

	}

	@Override
	protected void addFileFilters(JFileChooser chooser) {
		// Keeps the txt and csv filters from the superclass and adds the Excel ones.
		super.addFileFilters(chooser);

		ExtensionFileFilter excelFilter = new ExtensionFileFilter("xlsx", "Excel file (*.xlsx)");
		ExtensionFileFilter oldExcelFilter = new ExtensionFileFilter("xls", "Excel file (*.xls)");

		chooser.addChoosableFileFilter(excelFilter);
		chooser.addChoosableFileFilter(oldExcelFilter);
		// The xlsx filter becomes the default, and an Excel file gets a tab delimiter from
		// getDefaultDelimiter.
		chooser.setFileFilter(excelFilter);
	}

}
