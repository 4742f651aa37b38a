/*
 * A modal dialog for editing a firing order, built around one FiringOrderState shared by every
 * part of it. The top half of a vertical split holds a pattern table that reads and writes the
 * state's pattern objects directly, and it refreshes when the state fires a "PATTERNS" property
 * change. The bottom half is a results panel over the same state. A toolbar exports both tables
 * into one CSV file and imports from CSV. OK calls notifyCore on the state before closing, Cancel
 * reverts the state after closing, and both then run an optional extra close listener.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Maps;
import com.drarator.aurora.ui.view.reports.actions.ExportAction;
import com.drarator.aurora.ui.view.table.TableModelExporter;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.ExtensionFileFilter;
import com.drarator.boeing.model.elements.properties.FiringOrderPattern;
import com.drarator.boeing.model.elements.properties.FiringOrderPatternConfiguration;
import com.drarator.boeing.ui.view.common.BasicTableControlsView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class EditFiringOrderDialog extends JDialog {
	/**
	 * Created per dialog instance, and the field initializer runs before the constructor body, so
	 * it exists when the panels are built. Both panels and the import action receive this same
	 * object, so they all see one set of data.
	 */
	FiringOrderState _firingOrderState = new FiringOrderState();
	/**
	 * Optional listener run after either OK or Cancel has disposed the dialog; it is called with a
	 * null event, so it must not read the event.
	 */
	ActionListener _supplementalCloseAction;

	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;

	private static final String FIRING_ORDER_SHORT_HINT = "Generate the specified line numbers, then edit as desired.";
	private static final String FIRING_ORDER_LONG_HINT = "This section defines an actual firing order for use in multi-line analysis."
			+ "<br>It may be derived from the patterns above by clicking the Apply button."
			+ "<br>If you do not have a strong patterning, you may instead define the desired range of line numbers, click Apply to generate the appropriate rows, and paste the desired per-line specifications in from Excel or enter them manually.";
	/**
	 * Top half of the dialog, holding a title, a hint, the editable pattern table, and an
	 * add/remove toolbar from BasicTableControlsView working on the same pattern list. As a
	 * PropertyChangeListener it reloads the table whenever the state fires "PATTERNS".
	 */
	static class PatternDefinitionPanel extends JPanel implements PropertyChangeListener {
		private static final long serialVersionUID = 1L;
		private static final String SHORT_HINT = "Specify the underlying pattern of model across line number (if any).";
		private static final String LONG_HINT = "<html>If you have a dominant build pattern, define it here."
				+ "<br>For example, you might define your default model as Model A, frequency 1, series length 1."
				+ "<br>You might then add a second pattern definition with exceptions to that default."
				+ "<br>Keep adding layers to get as close to reality as the pattern framework readily permits."
				+ "<br>Each time you make a change, you can optionally click the Apply button under Firing Order to see how the pattern plays out.</html>";

		private static final String MODEL_COLUMN_TOOLTIP = "The unique model specification to use. This will later be mapped to a specific file for multi-line analysis.";
		private static final String FIRST_LINE_COLUMN_TOOLTIP = "The first line to which this pattern should apply.";
		private static final String LAST_LINE_COLUMN_TOOLTIP = "The cutoff for when this pattern should no longer apply. If left empty, the pattern will be applied for as many line numbers as the user has requested.";
		private static final String FREQUENCY_COLUMN_TOOLTIP = "The period for starting the pattern. For example, the model will be applied to 1st_line + frequency, and again to 1st_line + 2xfrequency, etc.";
		private static final String SERIES_LENGTH_COLUMN_TOOLTIP = "If the model is applied in clumps, the series length defines how big the clumps are. "
				+ "For example, a series length of two will result in pairs of the specified model within the larger pattern."
				+ " Make sure that your series length makes sense with your frequency (usually series length should be less than frequency).";

		/**
		 * Fetched once from the state in the constructor; the table model and the controls view
		 * both keep this reference rather than asking the state again.
		 */
		private FiringOrderPatternConfiguration _firingOrderPatterns;
		/**
		 * Package-private so initToolBar in the enclosing dialog can reach its model for CSV
		 * export.
		 */
		JTable _standardBuildPatternTable;

		/**
		 * Callbacks for the controls view: a new row starts as a default FiringOrderPattern, and
		 * editing then begins in the Model column. That column is looked up by its identifier, so
		 * its position does not matter.
		 */
		private class MyBasicTableControlsViewHelper implements BasicTableControlsView.Helper<FiringOrderPattern> {

			@Override
			public FiringOrderPattern createNewInstance() {
				return new FiringOrderPattern();
			}

			@Override
			public Integer getColumnToEditAfterAddRow() {
				return _standardBuildPatternTable.getColumnModel().getColumnIndex(StandardBuildPatternTableModel.MODEL_COL_NAME);
			}
		};
		/**
		 * initTable must run before the scroll pane and the controls view are built, since both
		 * use _standardBuildPatternTable.
		 */
		private PatternDefinitionPanel(FiringOrderState firingOrderState) {
			super(new BorderLayout(0,5));
			_firingOrderPatterns = firingOrderState.getFiringOrderDefinition().getPatternConfiguration();
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			String title = "Pattern Definition";
			JLabel titleLabel = new JLabel(title);
			JPanel hintPanel = DialogUtils.initHintPanel(SHORT_HINT, LONG_HINT, title);
			initTable();
			JScrollPane tableScrollPane = new JScrollPane(_standardBuildPatternTable);
			tableScrollPane.getViewport().setBackground(Color.white);
			TextUtils.adjustFont(titleLabel, true, true);
			BasicTableControlsView<FiringOrderPattern> basicTableControlsView = new BasicTableControlsView<>(_standardBuildPatternTable, _firingOrderPatterns.getPatterns(), new MyBasicTableControlsViewHelper());
			JToolBar toolBar = basicTableControlsView.buildToolBar();
			JPanel northPanel = new JPanel(new BorderLayout(0,5));
			northPanel.add(titleLabel, BorderLayout.NORTH);
			northPanel.add(hintPanel, BorderLayout.SOUTH);
			add(northPanel, BorderLayout.NORTH);
			add(tableScrollPane);
			add(toolBar, BorderLayout.SOUTH);
			
			//get rid of table selection when the user clicks anywhere outside of a cell
			MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					_standardBuildPatternTable.clearSelection();
				};
			};
			// Attached to the panel and the toolbar but not the table, so clicks inside cells
			// still select normally.
			addMouseListener(mouseAdapter);
			toolBar.addMouseListener(mouseAdapter);
			firingOrderState.addPropertyChangeListener("PATTERNS", this);
		}
		/**
		 * fireTableDataChanged makes the table reread the row count and every value from the
		 * pattern list, so added or removed patterns appear.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			((StandardBuildPatternTableModel)_standardBuildPatternTable.getModel()).fireTableDataChanged();
		}
		
		private void initTable() {
			TableModel tableModel = new StandardBuildPatternTableModel(_firingOrderPatterns);
			_standardBuildPatternTable = createTableWithHeaderTooltips(tableModel);
			TextUtils.adjustFont(_standardBuildPatternTable, true, false);
			_standardBuildPatternTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			Dimension d = _standardBuildPatternTable.getPreferredSize();
			// Viewport height is sized for ten rows; for example, a 16-pixel row height gives a
			// 160-pixel viewport, with width taken from the table's preferred size.
			int numRows = 10;
			int height = numRows * _standardBuildPatternTable.getRowHeight();
			_standardBuildPatternTable.setPreferredScrollableViewportSize(new Dimension(d.width, height));
			//adjust cell editor component to match table's font
			DefaultCellEditor modelColumnEditor = new DefaultCellEditor( new JTextField() );
			TextUtils.adjustFont(modelColumnEditor.getComponent(), true, false);
			_standardBuildPatternTable.getColumn(StandardBuildPatternTableModel.MODEL_COL_NAME).setCellEditor(modelColumnEditor);
			// First and last line may be left blank, which setValueAt stores as -1. Frequency and
			// series length must hold an integer of at least 1.
			String [] blankAllowed = { StandardBuildPatternTableModel.FIRST_LINE_COL_NAME,
					StandardBuildPatternTableModel.LAST_LINE_COL_NAME };
			for (String b : blankAllowed) {
				_standardBuildPatternTable.getColumn(b).setCellEditor(new PositiveIntegerCellEditor(true));	
			}
			String [] noBlank = { StandardBuildPatternTableModel.FREQUENCY_COL_NAME,
					StandardBuildPatternTableModel.SERIES_LENGTH_COL_NAME };
			for (String nb : noBlank) {
				_standardBuildPatternTable.getColumn(nb).setCellEditor(new PositiveIntegerCellEditor(false));	
			}
		}
		/**
		 * The header's tooltip is chosen by column identifier, which here is the column name from
		 * the model. It is then passed through DialogUtils with a width of 300 so long tips wrap.
		 */
		private JTable createTableWithHeaderTooltips(final TableModel tableModel) {
			Map<String, String> columnToolTips = Maps.newHashMap();
			columnToolTips.put(StandardBuildPatternTableModel.MODEL_COL_NAME, MODEL_COLUMN_TOOLTIP);
			columnToolTips.put(StandardBuildPatternTableModel.FIRST_LINE_COL_NAME, FIRST_LINE_COLUMN_TOOLTIP);
			columnToolTips.put(StandardBuildPatternTableModel.LAST_LINE_COL_NAME, LAST_LINE_COLUMN_TOOLTIP);
			columnToolTips.put(StandardBuildPatternTableModel.FREQUENCY_COL_NAME, FREQUENCY_COLUMN_TOOLTIP);
			columnToolTips.put(StandardBuildPatternTableModel.SERIES_LENGTH_COL_NAME, SERIES_LENGTH_COLUMN_TOOLTIP);
			JTable table = new JTable(tableModel) {
				private static final long serialVersionUID = 1L;
				@Override
				protected JTableHeader createDefaultTableHeader() {
					JTableHeader tableHeader = new JTableHeader(columnModel) {
						private static final long serialVersionUID = 1L;
						@Override
						public String getToolTipText(MouseEvent e) {
							// Converts the pointer's x position to a view column, then reads that
							// column's identifier to find the tooltip.
							int column = columnModel.getColumnIndexAtX(e.getX());
							String toolTip = columnToolTips.get(columnModel.getColumn(column).getIdentifier());
							return DialogUtils.enforceMaxWidthOnWrappableText(toolTip, 300);
						}
					};
					return tableHeader;
				}
			};
			return table;
		}
		/**
		 * Presents the configuration's pattern list as rows without copying them, one column per
		 * entry in COLUMN_NAMES. getValueAt and setValueAt switch on the column name, so a new
		 * column needs a name here and a case in both methods.
		 */
		private static class StandardBuildPatternTableModel extends AbstractTableModel {
			private static final long serialVersionUID = 1L;
			private static final String MODEL_COL_NAME = "Model";
			private static final String FIRST_LINE_COL_NAME = "1st line";
			private static final String LAST_LINE_COL_NAME = "last line";
			private static final String FREQUENCY_COL_NAME = "frequency";
			private static final String SERIES_LENGTH_COL_NAME = "series length";
			private static final String[] COLUMN_NAMES = new String[]{ MODEL_COL_NAME, FIRST_LINE_COL_NAME, LAST_LINE_COL_NAME, FREQUENCY_COL_NAME, SERIES_LENGTH_COL_NAME };

			private FiringOrderPatternConfiguration _firingOrderPatterns;
			private StandardBuildPatternTableModel(FiringOrderPatternConfiguration firingOrderPatterns) {
				_firingOrderPatterns = firingOrderPatterns;
			}
			@Override
			public int getRowCount() {
				return _firingOrderPatterns.getPatterns().size();
			}
			@Override
			public int getColumnCount() {
				return COLUMN_NAMES.length;
			}
			@Override
			public String getColumnName(int column) {
				return COLUMN_NAMES[column];
			}
			@Override
			public Object getValueAt(int row, int column) {
				FiringOrderPattern firingOrderPattern = _firingOrderPatterns.getPatterns().get(row);
				// A null entry in the list shows as an empty row instead of failing.
				if (firingOrderPattern == null) {
					return null;
				}
				switch (getColumnName(column)) {
				case MODEL_COL_NAME:
					return firingOrderPattern.getModel();
				case FIRST_LINE_COL_NAME:
				{
					int firstLine = firingOrderPattern.getFirstLine();
					// -1 marks an unset line and is shown as an empty cell; a pattern with
					// lastLine -1 shows a blank "last line" cell.
					return firstLine == -1 ? "" : firstLine;
				}
				case LAST_LINE_COL_NAME:
				{
					int lastLine = firingOrderPattern.getLastLine();
					return lastLine == -1 ? "" : lastLine;
				}
				case FREQUENCY_COL_NAME:
					return firingOrderPattern.getFrequency();
				case SERIES_LENGTH_COL_NAME:
					return firingOrderPattern.getSeriesLength();
				}
				return null;
			}
			@Override
			public boolean isCellEditable(int row, int column) {
				// Every cell accepts edits; the checks on the value are done by the cell editors
				// installed in initTable.
				return true;
			}
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				FiringOrderPattern firingOrderPattern = _firingOrderPatterns.getPatterns().get(row);
				// The cast relies on every column's editor being backed by a JTextField, as
				// initTable sets up.
				String str = (String) aValue;
				String colName = getColumnName(column);
				if (StandardBuildPatternTableModel.MODEL_COL_NAME.equals(colName)) {
					firingOrderPattern.setModel(str);
				}
				else {
					// Blank text becomes -1, the same marker getValueAt shows as empty; " 12 " is
					// trimmed and stored as 12. The installed editors only commit blank text or
					// integers of at least 1, and blank only in the first and last line columns.
					Integer i = "".equals(str.trim()) ? -1 : Integer.valueOf(str.trim());
					switch (colName) {
					case FIRST_LINE_COL_NAME:
						firingOrderPattern.setFirstLine(i);
						break;
					case LAST_LINE_COL_NAME:
						firingOrderPattern.setLastLine(i);
						break;
					case FREQUENCY_COL_NAME:
						firingOrderPattern.setFrequency(i);
						break;
					case SERIES_LENGTH_COL_NAME:
						firingOrderPattern.setSeriesLength(i);
						break;
					}
				}
			}
		}
		/**
		 * A text cell editor that refuses to finish an edit unless the text is an integer of 1 or
		 * more, or is blank when blank is allowed. Returning false from stopCellEditing keeps the
		 * editor open with the text still in it.
		 */
		private static class PositiveIntegerCellEditor extends DefaultCellEditor {
			private static final long serialVersionUID = 1L;
			/**
			 * Field initializers run after the super constructor, so editorComponent already holds
			 * the JTextField passed to super.
			 */
			private JTextField _textField = (JTextField) editorComponent;
			private boolean _blankIsValid;
			public PositiveIntegerCellEditor(boolean blankIsValid) {
				super(new JTextField());
				TextUtils.adjustFont(_textField, true, false);
				_blankIsValid = blankIsValid;
			}
			@Override
			public boolean stopCellEditing() {
				String str = _textField.getText().trim();
				// Blank text passes only for editors built with blankIsValid true.
				if (_blankIsValid && "".equals(str)) {
					// good
				}
				else {
					try {
						int v = Integer.valueOf(str);
						// Zero and negative values go down the same reject path as text that does
						// not parse: "0", "-3" and "abc" all keep the editor open.
						if (v < 1) {
							throw new NumberFormatException();
						}
					} catch (NumberFormatException e) {
						return false;
					}
				}
				return super.stopCellEditing();
			}
		}
	}
	/**
	 * Both panels are given the shared state. The split pane's components must be set before
	 * initToolBar, which casts them back to read their table models.
	 */
	public EditFiringOrderDialog(Window owner) {
		super(owner, "Edit the Firing Order", ModalityType.APPLICATION_MODAL);
		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A weight of .5 gives each half an equal share of any extra space when the dialog is
		// resized.
		splitPane.setResizeWeight(.5);
		splitPane.setTopComponent(new PatternDefinitionPanel(_firingOrderState));
		splitPane.setBottomComponent(new FiringOrderResultsPanel(_firingOrderState, FIRING_ORDER_SHORT_HINT, FIRING_ORDER_LONG_HINT));
		
		JToolBar toolBar = initToolBar(splitPane);
		JButton okButton = new JButton(new OkAction());
		JButton cancelButton = new JButton(new CancelAction());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(splitPane);
		JPanel southPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		southPanel.add(okButton);
		southPanel.add(cancelButton);
		TextUtils.adjustFontOfPanelChildren(southPanel, true, false);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
	}
	public void setSupplementalCloseAction(ActionListener listener) {
		_supplementalCloseAction = listener;
	}
	/**
	 * Export receives the pattern model first and the results model second, and that sets their
	 * order in the file. Import gets this dialog as its parent and the shared state to fill.
	 */
	private JToolBar initToolBar(JSplitPane splitPane) {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		PatternDefinitionPanel patternDefinitionPanel = (PatternDefinitionPanel) splitPane.getTopComponent();
		TableModel tableModel1 = patternDefinitionPanel._standardBuildPatternTable.getModel();
		FiringOrderResultsPanel firingOrderResultsPanel = (FiringOrderResultsPanel) splitPane.getBottomComponent();
		TableModel tableModel2 = firingOrderResultsPanel._resultsTable.getModel();
		toolBar.add(new MyExportAction(tableModel1, tableModel2));
		toolBar.add(new ImportFromCsvAction(this, _firingOrderState));
		return toolBar;
	}
	/**
	 * Writes the pattern table through the inherited export, then appends a blank separator line,
	 * then appends the results table, all to the same chosen file.
	 */
	private class MyExportAction extends ExportAction {
		private static final long serialVersionUID = 1L;
		private TableModel _tableModel2;
		public MyExportAction(TableModel tableModel1, TableModel tableModel2) {
			super(tableModel1);
			putValue(SHORT_DESCRIPTION, "Export firing order to CSV");
			_tableModel2 = tableModel2;
		}
		@Override
		protected void addFileFilters(JFileChooser chooser) {
			// Only the CSV filter is offered; the all-files choice is removed.
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(new ExtensionFileFilter("csv", "Comma separated values (*.csv)"));
		}
		@Override
		protected void doExport(String filename, char delimiter,
				boolean appendToFile) throws IOException {
			super.doExport(filename, delimiter, appendToFile);
			// Forced to true so the separator and the results section are appended after the
			// pattern section, even when the caller asked for a new file. The try-with-resources
			// block closes the writer before the exporter opens the file again.
			appendToFile = true;
			try (	FileWriter fileWriter = new FileWriter(filename, appendToFile);
					PrintWriter printWriter = new PrintWriter(fileWriter); ) {
				printWriter.println();
			}
			_tableExporter.export(filename, _tableModel2, delimiter, appendToFile);
		}
	}
	/**
	 * Calls notifyCore on the state before disposing, then runs the supplemental listener.
	 */
	private class OkAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private OkAction() {
			super("OK");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			_firingOrderState.notifyCore();
			EditFiringOrderDialog.this.dispose();
			if (_supplementalCloseAction != null) {
				_supplementalCloseAction.actionPerformed(null);
			}
		}
	}
	private class CancelAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private CancelAction() {
			super("Cancel");
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// Disposes first, then reverts the shared state, undoing edits made in this dialog;
			// the supplemental listener runs last.
			EditFiringOrderDialog.this.dispose();
			_firingOrderState.revertState();
			if (_supplementalCloseAction != null) {
				_supplementalCloseAction.actionPerformed(null);
			}
		}
	}
}
