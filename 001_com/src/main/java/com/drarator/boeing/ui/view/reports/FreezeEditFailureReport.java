/*
 * Collects edits that were rejected because their jobs are frozen and shows them in a dialog, with
 * one tab per edit type. The constructor subscribes a messaging helper to
 * REPORT_FREEZE_EDIT_FAILURES_MSG; each message carries a FreezeFailure list under
 * EDIT_FAILURE_PARAM and a type string under EDIT_TYPE_PARAM, and goes to createOrAugmentReport.
 * When no dialog is showing, a new one is built with a tab for that type. Otherwise the failures
 * are appended to the tab already keyed by that type, or a new tab is added. Pressing OK or
 * closing the window disposes the dialog and empties the tab map, so the next message starts a
 * fresh dialog.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.reports.PreSchedAnalysis;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.ui.view.tabs.HighlightedTabbedPane;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.FreezeEnforcementHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FreezeEditFailureReport 
{
	/**
	 * Message name and field keys that the messaging helper reads; senders must use the same
	 * constants.
	 */
	public static final String REPORT_FREEZE_EDIT_FAILURES_MSG = "ReportFreezeEditFailuresMsg";
	public static final String EDIT_FAILURE_PARAM = "EditFailureParam";
	public static final String EDIT_TYPE_PARAM = "EditTypeParam";
	/**
	 * Possible type strings. The type becomes part of the tab name, so CONSTRAINT_CHANGE yields a
	 * tab titled Rejected Constraint Change.
	 */
	public static final String SIMPLE_EDIT = "Simple Edit";
	public static final String RESOURCE_REQUIREMENT_CHANGE = "Resource Requirement Change";
	public static final String CONSTRAINT_CHANGE = "Constraint Change";
	
	/**
	 * True from showDialog until clearDialogInfo. It decides whether a report builds a new dialog
	 * or extends the open one.
	 */
	private boolean _isShowing = false;
	SchedulingGuiDataModel _dataModel;
	ParserFactory _parseHelper = ParserFactory.getInstance();
	/**
	 * Parser cache keyed by type and multiplicity. It is filled on first use and kept across
	 * dialogs.
	 */
	Map<TypeMultiplicity, StringParser<Object>> _knownParsers = new HashMap<TypeMultiplicity, StringParser<Object>>();
	
	JDialog _dialog;
	JTabbedPane _tabs;
	
	/**
	 * Open tabs keyed by the edit type string, so each type gets at most one tab per dialog.
	 */
	Map<String, FreezeFailureReportTab> _reportTabs = new HashMap<String, FreezeFailureReportTab>(5);
		
	public FreezeEditFailureReport()
	{
		// The helper is not stored in a field. Its constructor registers it with the dispatcher,
		// which is how messages reach this report.
		new FreezeEditFailureMessagingHelper();
		_dataModel = GuiFacade.getGuiDataModel();
	}
	
	/**
	 * Synchronized on this report so two callers cannot both see _isShowing as false and build two
	 * dialogs. Calling updateDialog or showDialog directly does not take this lock.
	 */
	public synchronized void createOrAugmentReport(String type, List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
	{
		if (_isShowing)
		{	// look if there is already a tab here for this type
			
			updateDialog(type, rejectedEdits);
		}
		else	// no dialog yet - build all components.
		{
			showDialog(type, rejectedEdits);		
		}
	}
	
	/**
	 * Modifies an already created report.  Uses the type parameter as the key into the _reportTabs.  If that key is not
	 * present, then a new tab is added and placed into the _reportTabs upon creation.  Otherwise, the rejected edits are added to the 
	 * correct table based on its registered key into _reportTabs.
	 * @param type The type of tab that we wish to update (or create if it does not yet exist).
	 * @param rejectedEdits The rejected edits associated with the failure.
	 */
	public void updateDialog(String type, List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
	{
		if (_reportTabs.containsKey(type))
		{
			_reportTabs.get(type).augmentRejectedEditList(rejectedEdits);
		}
		else	// add a new tab for this type
		{
			addTypeTab(type, rejectedEdits);
		}
	}
	
	/**
	 * Builds a tab whose table reads the given list directly. The tab's tooltip text is computed
	 * here once, from the list size at creation.
	 */
	protected void addTypeTab(String type, List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
	{
		FreezeFailureReportTab report = new FreezeFailureReportTab(_dataModel, type, rejectedEdits);
		_tabs.addTab(report.getTabName(), null, report.getTabComponent(), report.getTabDescription());
		_reportTabs.put(type, report);
	}
	
	/**
	 * Expects no dialog to be open, because it replaces _dialog and _tabs without disposing the
	 * old ones. The title is plural when the first batch holds more than one edit.
	 */
	public void showDialog(String type, List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
	{
		Window parent = DialogManager.getInstance().requestDialogParent();
		_dialog = new HighlightedDialog(parent, "Edit Failure - Frozen Job" + (rejectedEdits.size() > 1 ? "s" : ""));
		// The dialog neither takes focus nor becomes the focused window, so it does not pull
		// keyboard focus away from the window the user is working in.
		_dialog.setFocusable(false);
		_dialog.setFocusableWindowState(false);
				
		_tabs = new HighlightedTabbedPane();
		addTypeTab(type, rejectedEdits);

		_dialog.add(_tabs);
				
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){clearDialogInfo();}});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		_dialog.add(buttonPanel, BorderLayout.SOUTH);
		_dialog.getRootPane().setDefaultButton(okButton);
		_dialog.pack();
		_dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		// OK and the window's close button both end in clearDialogInfo, so the state is reset
		// however the dialog is dismissed.
		_dialog.addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent e){clearDialogInfo();}});
		
		// Set before setVisible so the flag is already true whenever the dialog is on screen.
		_isShowing = true;
		_dialog.setVisible(true);
	}
	
	/**
	 * Disposes the window and forgets it and its tabs. _tabs is left as it is and replaced by the
	 * next showDialog, and any report arriving afterwards opens a new dialog.
	 */
	protected void clearDialogInfo()
	{
		_dialog.dispose();
		_isShowing = false;
		_dialog = null;
		_reportTabs.clear();
	}
	
	/**
	 * Returns the cached parser for a type, or else asks ParserFactory; if that has none, it falls
	 * back to the String parser with the same multiplicity. The result is cached even when it is
	 * null, and getPrettyText then falls back to string concatenation.
	 */
	protected StringParser<Object> getParser(TypeMultiplicity type)
	{
		if (_knownParsers.containsKey(type)) return _knownParsers.get(type);
		
		StringParser<Object> parser = _parseHelper.getParser(type);
		if (parser == null)	 parser = _parseHelper.getParser(new TypeMultiplicity("String", type.isMultiple()));
		_knownParsers.put(type, parser);
		
		return parser;
	}
	
	protected class FreezeEditFailureMessagingHelper implements Subscriber
	{
		protected FreezeEditFailureMessagingHelper()
		{
			GuiFacade.getDispatcher().subscribeToMessage(REPORT_FREEZE_EDIT_FAILURES_MSG, this);
		}
		
		public boolean receiveMsg(AuroraMessage msg)
		{
			// The message fields are cast without checks, so a type field that is not a String
			// fails here with ClassCastException.
			List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits = (List<FreezeEnforcementHelper.FreezeFailure>) msg.getField(EDIT_FAILURE_PARAM);
			createOrAugmentReport((String) msg.getField(EDIT_TYPE_PARAM), rejectedEdits);			
			
			return true;
		}
	}
	
	/**
	 * Content of one tab: a read-only table of FreezeFailure rows, with a right-click menu and a
	 * selection action that both navigate to the failing element.
	 */
	protected class FreezeFailureReportTab extends TabularReport implements PreSchedAnalysis.PreSchedAnalysisTab
	{
		private final SchedulingGuiDataModel _dataModel;
		private final FreezeFailureTableModel _tableModel;
		private final JTable _rejectedEditTable;
		private final String _type;
		
		public FreezeFailureReportTab(SchedulingGuiDataModel dataModel, String type, List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
		{
			super(false);
			_dataModel = dataModel;
			_type = type;
			_tableModel = new FreezeFailureTableModel(rejectedEdits);
			// The table comes from TabularReport's getTable built on this model. The no-argument
			// getTable below returns it.
			_rejectedEditTable = super.getTable(_tableModel);
		}
		
		public JTable getTable() 
		{
			return _rejectedEditTable;
		}
		
		/**
		 * Appends the new rejected edits to the list already held by the tableModel and refreshes the table.
		 * @param rejectedEdits The list of additional FreezeFailure entries to be used updating the report
		 */
		public void augmentRejectedEditList(List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
		{
			// Appends to the list the model was built with, not to a copy, so the list object from
			// the first report of this type grows. fireTableStructureChanged then makes the JTable
			// re-read rows and columns. The tab description is not recomputed.
			_tableModel._rejectedEdits.addAll(rejectedEdits);
			_rejectedEditTable.invalidate();
			_rejectedEditTable.validate();
			_rejectedEditTable.repaint();
			_tableModel.fireTableStructureChanged();
		}
		
		@Override
		public Component getTabComponent() 
		{
			JTable table = getTable();
			return getTablePane(table);
		}

		@Override
		public void generateReport(AuroraMessage message) 
		{
			// has no bearing on the data flow here.
		}

		@Override
		public String getReportName() 
		{
			return _type;
		}

		@Override
		public String getTabName() 
		{
			return "Rejected " + _type;
		}

		@Override
		public String getTabDescription() 
		{
			return "Edits that could not go through because the job" + (_tableModel._rejectedEdits.size() > 1 ? "s" : "") +
						" in question "+ (_tableModel._rejectedEdits.size() > 1 ? "are" : "is") + " frozen";
		}
		
		/**
		 * Uses the selected row index directly as an index into the edit list. Returns a
		 * navigation helper for that row's element, or null when the index is out of range, the
		 * failure has no id, or the data model no longer holds that element.
		 */
		protected NavigableElementHelper tryMakeNavHelper(int selIndex)
		{
			if (selIndex >= 0 && selIndex < _tableModel._rejectedEdits.size())
			{
				FreezeEnforcementHelper.FreezeFailure selRow = _tableModel._rejectedEdits.get(selIndex);
				Identifier selId = selRow.getId();
				if (selId != null)
				{
					GuiModelElementWrapper selEl = _dataModel.getElement(selId);
					if (selEl != null)
					{
						NavigableElementHelper navHelper = new NavigableElementHelper(selEl);
						return navHelper;
					}
				}
				return null;
			}
			else return null;
		}

		/**
		 * Shows the element's popup menu at the click point; rows without a navigable element show
		 * nothing.
		 */
		@Override
		protected void showPopupMenu(JTable table, MouseEvent e, int selIndex) 
		{
			NavigableElementHelper navHelper = tryMakeNavHelper(selIndex);
			if (navHelper != null)
				navHelper.getPopupMenu().show((Component)e.getSource(), e.getX(), e.getY());
		}

		@Override
		protected void respondToUserSelection(JTable table, int selIndex) 
		{
			// Selects the failing element in the tree when a row is chosen.
			NavigableElementHelper navHelper = tryMakeNavHelper(selIndex);
			if (navHelper != null)
				navHelper.selectElementInTree();					
		}
	}
	
	/**
	 * Inner rather than static, so it reads the outer report's data model and parser cache. It
	 * replaces DefaultTableModel's own storage with the FreezeFailure list: row count, cell values
	 * and column names all come from that list and from COLUMN_NAMES.
	 */
	protected class FreezeFailureTableModel extends DefaultTableModel
	{

		private static final long serialVersionUID = 8749739103971003010L;
		String[] COLUMN_NAMES = new String[] {"IP Number", "Property", "Rejected Value", "Current Value"};
		List<FreezeEnforcementHelper.FreezeFailure> _rejectedEdits;
		public FreezeFailureTableModel(List<FreezeEnforcementHelper.FreezeFailure> rejectedEdits)
		{
			_rejectedEdits = rejectedEdits;
		}
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			return false;
		}
		
		@Override
		public int getRowCount() 
		{
			// A null list reports zero rows.
			return _rejectedEdits == null ? 0 : _rejectedEdits.size();
		}

		@Override
		public Object getValueAt(int row, int column) 
		{
			// Rows outside the list return null, and unknown columns return an empty string.
			if (row >= 0 && row < _rejectedEdits.size())
			{
				FreezeEnforcementHelper.FreezeFailure target = _rejectedEdits.get(row);
				if (column == 0)
				{
					// Column 0 shows the element's IP Number, or not found when the id is no
					// longer in the data model.
					GuiModelElementWrapper targetEl = _dataModel.getElement(target.getId());
					if (targetEl != null)
					{
						String ipNumber = (String) targetEl.getPropertyValue("IP Number");
						return ipNumber;
					}
					else return "not found";
				}
				else if (column == 1)
				{
					// Column 1 translates the internal property name into the term shown in the
					// GUI.
					String internalPropName = target.getDisplayName();
					String guiPropName = GuiFacade.getTerminologyManager().getTranslator().getDisplay(internalPropName);
					return guiPropName;
				}
				else if (column == 2)
				{
					ElementProperty attemptedValue = target.getFailedValue();
					return getPrettyText(attemptedValue);
				}
				else if (column == 3)
				{
					ElementProperty currVal = target.getCurrentVal();
					return getPrettyText(currVal);
				}
				return "";
			}
			else return null;
		}
		
		/**
		 * Formats a property value with the parser for its type, using isAggregate as the
		 * multiplicity. Without a parser, concatenation turns the value into text, which gives
		 * null for a null value.
		 */
		protected String getPrettyText(ElementProperty richValue)
		{
			Object value = richValue.getValue();
			StringParser<Object> parser = getParser(new TypeMultiplicity(richValue.getType(), richValue.isAggregate()));
			if (parser != null)	return parser.format(value, StringParserContext.DEFAULT_CONTEXT);
			else return "" + value;
		}
    
        /**
         * All four columns report String, so they are drawn by the default text renderer.
         */
        public Class<?> getColumnClass(int columnIndex) 
        {
           return String.class;
        }

		@Override
		public int getColumnCount() 
		{
			return COLUMN_NAMES.length;
		}
		
		public String getColumnName(int column)
		{
			return COLUMN_NAMES[column];
		}
	}
}
