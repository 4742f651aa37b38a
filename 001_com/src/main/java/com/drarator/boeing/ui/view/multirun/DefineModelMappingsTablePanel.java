/*
 * Shows one table row for each model found in the steps of a firing order definition, and lets the
 * user attach a file or database source to each row. The panel listens to a
 * DefineModelMappingsState. A "MODEL_MAPPINGS" change reloads the table data, while
 * "MODELS_FOR_SELECTED_STEPS" only repaints, so that the Model column can bold the models of the
 * selected steps. The refresh button rebuilds the mappings from the current firing order and keeps
 * any sources already chosen. Clicking a File cell asks whether to load from a file or the
 * database, then writes the new pair back through the table model into the mapping.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AuroraTableModel.AuroraTableColumn;
import com.drarator.aurora.ui.view.table.AuroraTableModel.ReadOnlyTableColumn;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.preferences.SelectedPreferences.IoStrategy;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.ui.view.multirun.DefineModelMappingsState.ModelMapping;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class DefineModelMappingsTablePanel extends JPanel implements PropertyChangeListener
{
	private static final long serialVersionUID = 1L;

	private DefineModelMappingsState _defineModelMappingsState;
	/**
	 * Supplies the firing order each time rows are refreshed; when it yields null, refreshing does
	 * nothing.
	 */
	private Provider<FiringOrderDefinition> _firingOrderDefinitionProvider;

	private JTable _table;

	public DefineModelMappingsTablePanel(DefineModelMappingsState defineModelMappingsState
			, Provider<FiringOrderDefinition> firingOrderDefinitionProvider
			, FileActionHelper fileActionHelper)
	{
		super(new BorderLayout(0, 5));

		_defineModelMappingsState = defineModelMappingsState;
		_firingOrderDefinitionProvider = firingOrderDefinitionProvider;

		{  // widgets
			JButton refreshRowsButton = new JButton(new RefreshRowsAction());

			// The table model is built over the list returned by getModelMappings, and the rows
			// are re-read only on the events handled in propertyChange.
			_table = new JTable(new ModelMappingsTableModel(_defineModelMappingsState.getModelMappings()));
			TextUtils.adjustFont(_table, true, false);
			_table.getColumn(ModelColumn.COLUMN_NAME).setCellRenderer(new ModelColumnRenderer());

			TableColumn fileColumn = _table.getColumn(FileColumn.COLUMN_NAME);
			// At construction the view and model column orders match, so this index (1, after
			// Model) is also the model column index that MyButtonColumnAction passes to getValueAt
			// and setValueAt.
			int column = _table.getColumnModel().getColumnIndex(FileColumn.COLUMN_NAME);

			// The same ButtonColumn serves as renderer and editor, so each cell draws a button and
			// clicks on it reach MyButtonColumnAction.
			ButtonColumn buttonColumn = new MyButtonColumn(_table, new MyButtonColumnAction(column, fileActionHelper));
			fileColumn.setCellRenderer(buttonColumn);
			fileColumn.setCellEditor(buttonColumn);

			TextUtils.adjustFont(refreshRowsButton, true, false);

			JScrollPane tableScrollPane = new JScrollPane(_table);
			tableScrollPane.getViewport().setBackground(Color.white);

			// panel to make the refresh button as small as possible
			JPanel refreshRowsPanel = new JPanel(new MigLayout("insets 0"));
			refreshRowsPanel.add(refreshRowsButton);

			add(refreshRowsPanel, "North");
			add(tableScrollPane);
		}

		// Registered only after _table exists, because propertyChange dereferences _table.
		defineModelMappingsState.addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names other than the two below are ignored.
		switch (evt.getPropertyName()) {
		case "MODELS_FOR_SELECTED_STEPS":
			// Only the bold state of Model cells depends on this property, so a repaint is enough
			// and the rows stay as they are.
			_table.repaint();
			break;
		case "MODEL_MAPPINGS":
			ModelMappingsTableModel tableModel = (ModelMappingsTableModel) _table.getModel();
			// The number of rows may have changed, so the whole table is re-read rather than
			// single cells.
			tableModel.fireTableDataChanged();
			break;
		}
	}

	/**
	 * Rebuilds the mappings from the firing order's models in step order. A model that was already
	 * mapped keeps its previous file info, a new model gets null (shown as "..."), and a model no
	 * longer used by any step is dropped. For example, old mappings A→file X and B→database Y,
	 * with steps using B and C, give rows B→database Y and C→null.
	 */
	void refreshRows() {
		FiringOrderDefinition firingOrderDefinition = _firingOrderDefinitionProvider.get();
		if (firingOrderDefinition == null) {
			return;
		}

		// save old model names and input strategies
		Map<String, Pair<IoStrategy, String>> previousMappings = Maps.newHashMap();
		// Must be read before clearModelMappings below empties the mappings, or every previous
		// choice would be lost.
		for (ModelMapping modelMapping : _defineModelMappingsState.getModelMappings()) {
			previousMappings.put(modelMapping.getModel(), modelMapping.getFileInfo());
		}

		_defineModelMappingsState.clearModelMappings();
		Set<String> modelSet = DialogUtils.getModels(firingOrderDefinition);

		for (String model : modelSet) {
			Pair<IoStrategy, String> fileInfo = previousMappings.get(model);
			_defineModelMappingsState.addModelMapping(new ModelMapping(model, fileInfo));
		}
	}

	private class RefreshRowsAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private RefreshRowsAction()
		{
			super("Refresh rows");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			refreshRows();
		}
	}

	private static class ModelMappingsTableModel extends AuroraTableModel<ModelMapping>
	{
		private static final long serialVersionUID = 1L;

		private ModelMappingsTableModel(List<ModelMapping> modelMappings) {
			super(modelMappings);
		}

		@Override
		protected List<AuroraTableColumn<ModelMapping>> initColumns()
		{
			List<AuroraTableColumn<ModelMapping>> columns = Lists.newArrayList();
			columns.add(new ModelColumn());
			columns.add(new FileColumn());
			return columns;
		}
	}

	private static class ModelColumn extends ReadOnlyTableColumn<ModelMapping>
	{
		private static final String COLUMN_NAME = "Model";

		@Override
		public String getColumnName()
		{
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(ModelMapping modelMapping)
		{
			return modelMapping.getModel();
		}
	}

	private class ModelColumnRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object model, boolean isSelected, boolean hasFocus, int row, int column)
		{
			super.getTableCellRendererComponent(table, model, isSelected, hasFocus, row, column);

			// The value is the model name, because ModelColumn returns getModel(); bold marks
			// models used by the currently selected steps.
			boolean modelIsAssociatedWithSelectedStep = _defineModelMappingsState.getModelsForSelectedSteps().contains(model);
			// The font is set on every call because DefaultTableCellRenderer reuses one component
			// for all cells, so a bold cell would otherwise make later cells bold too.
			setFont(getFont().deriveFont(modelIsAssociatedWithSelectedStep ? Font.BOLD : Font.PLAIN));

			return this;
		}
	}

	private static class FileColumn extends AuroraTableColumn<ModelMapping>
	{
		private static final String COLUMN_NAME = "File";

		@Override
		public String getColumnName()
		{
			return COLUMN_NAME;
		}

		@Override
		public Object getValue(ModelMapping modelMapping)
		{
			// The value is a Pair of IoStrategy and name, or null while no source has been chosen.
			return modelMapping.getFileInfo();
		}

		@Override
		public boolean isEditable(ModelMapping modelMapping)
		{
			return true;
		}

		@SuppressWarnings("unchecked")  // cast to Pair<IoStrategy, String>
		@Override
		public void setValue(ModelMapping modelMapping, Object value)
		{
			// Reached through the table model's setValueAt, which MyButtonColumnAction calls after
			// the user picks a source.
			modelMapping.setFileInfo((Pair<IoStrategy, String>) value);
		}
	}

	private class MyButtonColumn extends ButtonColumn
	{
		private static final long serialVersionUID = 1L;

		public MyButtonColumn(JTable table, Action action)
		{
			super(table, action);
			TextUtils.adjustFont(renderButton, true, false);
			TextUtils.adjustFont(editButton, true, false);
		}

		@Override
		protected String getButtonText(Object fileInfoObj)
		{
			// Null means no source has been chosen yet.
			if (fileInfoObj == null) {
				return "...";
			}

			@SuppressWarnings("unchecked")  // cast to Pair<IoStrategy, String>
			Pair<IoStrategy, String> fileInfo = (Pair<IoStrategy, String>) fileInfoObj;
			// For files only the name is shown, so "/data/run1.sch" shows "run1.sch"; database
			// entries show the stored name unchanged.
			if (fileInfo.first == IoStrategy.FILE)
			{
				return new File(fileInfo.second).getName();
			}
			return fileInfo.second;
		}

		@Override
		protected String getToolTipText(Object fileInfoObj)
		{
			if (fileInfoObj == null) {
				return "Click the button to select a file";
			}
			@SuppressWarnings("unchecked")  // cast to Pair<IoStrategy, String>
			String fileName = ((Pair<IoStrategy, String>) fileInfoObj).second;
			return fileName;
		}
	}

	private class MyButtonColumnAction extends AbstractAction
	{
		private static final long serialVersionUID = 1L;

		private int _column;
		private FileActionHelper _fileActionHelper;

		private MyButtonColumnAction(int column, FileActionHelper fileActionHelper) {
			_column = column;
			_fileActionHelper = fileActionHelper;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			ModelMappingsTableModel tableModel = (ModelMappingsTableModel) _table.getModel();

			// row/col come from a combo string in the action command
			String rowColStr = e.getActionCommand();
			// Only the part before the first comma is parsed as the row, so "3,1" gives row 3; the
			// column always comes from _column.
			int row = Integer.parseInt(rowColStr.split(",")[0]);

			@SuppressWarnings("unchecked")  // cast to Pair<IoStrategy, String>
			Pair<IoStrategy, String> currentFileInfo = (Pair<IoStrategy, String>) tableModel.getValueAt(row, _column);

			// Cancelling either dialog leaves the mapping unchanged, because a null strategy or a
			// null name skips setValueAt.
			IoStrategy ioStrategy = askIoStrategy(currentFileInfo);
			if (ioStrategy != null)
			{
				String newFileName;
				if (ioStrategy == IoStrategy.FILE) {
					newFileName = DialogUtils.askSelectScheduleFile(currentFileInfo, _fileActionHelper);
				} else {
					ModelInfo info = _fileActionHelper.getDBModelInfo("Select schedule from database", false);
					// For the database choice, the stored value is the selected ModelInfo's name.
					newFileName = (info != null ? info.getName() : null);
				}
				if (newFileName != null)
				{
					tableModel.setValueAt(new Pair<>(ioStrategy, newFileName), row, _column);
				}
			}
		}

		private IoStrategy askIoStrategy(Pair<IoStrategy, String> currentFileInfo)
		{
			JPanel panel = new JPanel(new MigLayout("wrap 1"));

			// Preselects the current strategy, and defaults to File when nothing is mapped yet.
			boolean selectFileButton = (currentFileInfo == null) || (currentFileInfo.first == IoStrategy.FILE);
			JRadioButton fileButton = new JRadioButton("File", selectFileButton);
			JRadioButton databaseButton = new JRadioButton("Database", !selectFileButton);
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(fileButton);
			buttonGroup.add(databaseButton);
			panel.add(fileButton);
			panel.add(databaseButton);

			int result = JOptionPane.showConfirmDialog(_table, panel, "Load From?", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
			// OK returns the strategy of the selected radio button; Cancel or closing the dialog
			// returns null.
			return (result == JOptionPane.OK_OPTION ? (fileButton.isSelected() ? IoStrategy.FILE : IoStrategy.DATABASE) : null);
		}
	}
}
