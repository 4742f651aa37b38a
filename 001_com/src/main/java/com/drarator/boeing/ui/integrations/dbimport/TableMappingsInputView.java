/*
 * Swing input panel that lets the user assign database tables to five import targets (jobs,
 * resource requirements, constraints, projects, resources) and then map each target property to a
 * column of the chosen table. Each target owns a ColumnMappingsInputView holding a
 * TableMappingInfo, a key-to-label property map and a two-column JTable whose model reads and
 * writes the mapping info through providers at call time. Choosing a table auto-maps every
 * property whose key, with spaces turned into underscores, equals a column name ignoring case; the
 * rest are picked from a combo box of sorted column names. The jobs target's property list is
 * user-configurable through a checkbox dialog whose choices rebuild the jobs property map while
 * keeping columns already mapped. getInput assembles a TableMappingsInput only once the jobs
 * mapping is complete, and setInput pushes a saved input back into the views and restores the job
 * property choices.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ActivityConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration.PropertyInfo;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.buttons.DefaultButtonsHelper;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.AuroraTableModel.AuroraTableColumn;
import com.drarator.aurora.ui.view.table.AuroraTableModel.Builder;
import com.drarator.aurora.ui.view.table.AuroraTableModel.EditableTableColumn;
import com.drarator.aurora.ui.view.table.AuroraTableModel.ReadOnlyTableColumn;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.terminology.TerminologyManager;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.ActivityIdentifierColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.BooleanColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.ColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.DaysDurationColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.DoubleColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.GenericColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.HourDurationColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.IdentifierColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.IntegerColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.ListColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.MinuteDurationColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.StringColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.TimestampColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.ColumnMappingInfo.UserAttributeColumnWriter;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput.ConstraintsMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput.JobsMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput.ProjectsMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput.ResourceRequirementsMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput.ResourcesMappingInfo;
import com.drarator.boeing.ui.integrations.dbimport.TableMappingsInput.TableMappingInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

/**
 * GUI component for mapping database tables and columns to Aurora types. Builds and reads a {@link TableMappingsInput}.
 */
public class TableMappingsInputView {
	
	/**
	 * Source of the column names of a database table, asked by getDbColumnNames whenever a view
	 * needs the columns of its chosen table.
	 */
	private GenDbWorkflowManager _workflowManager;
	/**
	 * Read by buildJobPropertyMap while no selection dialog has been built; rebuilt by
	 * restoreJobPropertySelections and by the dialog's OK button.
	 */
	private JobPropertySelection _jobPropertySelection; // the selected job properties
	/**
	 * Database table names offered for mapping; single selection so ChooseTableAction always gets
	 * exactly one name or null.
	 */
	private JList<String> _dbTableNamesDisplay;
	// each input view is a JTable displaying all of the table's properties and the database column (if any) mapped to each property
	private ColumnMappingsInputView _jobsColumnMappingsInputView;
	private ColumnMappingsInputView _resourceRequirementsColumnMappingsInputView;
	private ColumnMappingsInputView _constraintsColumnMappingsInputView;
	private ColumnMappingsInputView _projectsColumnMappingsInputView;
	private ColumnMappingsInputView _resourcesColumnMappingsInputView;
	/**
	 * First, read-only column: each row object is a property key, shown as its label from the
	 * shared property map, e.g. the resources view shows row key "CAPACITY" as "Capacity".
	 */
	private class HeaderColumn extends ReadOnlyTableColumn<String> {
		private LinkedHashMap<String, String> _propertyMap;
		private HeaderColumn(LinkedHashMap<String, String> propertyMap) {
			_propertyMap = propertyMap;
		}
		@Override
		public String getColumnName() {
			return "property";
		}
		@Override
		public Object getValue(String propertyName) {
			// A key missing from the map yields null, which renders as an empty cell.
			return _propertyMap.get(propertyName);
		}
	}
	/**
	 * Second, editable column showing the database column mapped to the row's property key; it
	 * reads through a provider, so it always sees whatever TableMappingInfo the view holds now,
	 * even after setInfo swaps it.
	 */
	private class MappingColumn extends EditableTableColumn<String> {
		private Provider<TableMappingInfo> _tableMappingInfoProvider;
		private MappingColumn(Provider<TableMappingInfo> tableMappingInfoProvider) {
			_tableMappingInfoProvider = tableMappingInfoProvider;
		}
		@Override
		public String getColumnName() {
			return "DB column";
		}
		@Override
		public Object getValue(String propertyName) {
			final TableMappingInfo tableMappingInfo = _tableMappingInfoProvider.get();
			// A view whose info was set to null by setInput shows blank mapping cells instead of
			// failing.
			if (tableMappingInfo == null) {
				return null;
			}
			return tableMappingInfo.getColumn(propertyName);
		}
		@Override
		public void setValue(String propertyName, Object value) {
			// The value comes from the combo box editor installed by updateUi, so it is one of the
			// table's column names; it is stored under the row's property key.
			_tableMappingInfoProvider.get().mapProperty(propertyName, (String)value);
		}
	}

	/**
	 * Builds the column list afresh on each call: header first, then mapping column, both sharing
	 * the same property map instance so later changes to that map show up in the table.
	 */
	private class MappingColumnsProvider implements Provider<List<AuroraTableColumn<String>>> {
		private Provider<TableMappingInfo> _tableMappingInfoProvider;
		private LinkedHashMap<String, String> _propertyMap;
		private MappingColumnsProvider(Provider<TableMappingInfo> tableMappingInfoProvider, LinkedHashMap<String, String> propertyMap) {
			_tableMappingInfoProvider = tableMappingInfoProvider;
			_propertyMap = propertyMap;
		}

		@Override
		public List<AuroraTableColumn<String>> get() {
			final List<AuroraTableColumn<String>> columns = Lists.newArrayList();
			columns.add(new HeaderColumn(_propertyMap));
			MappingColumn mappingColumn = new MappingColumn(_tableMappingInfoProvider);
			columns.add(mappingColumn);			
			return columns;
		}
	}

	private class RowObjectsProvider implements Provider<List<String>> {
		private LinkedHashMap<String, String> _propertyMap;
		private RowObjectsProvider(LinkedHashMap<String, String> propertyMap) {
			_propertyMap = propertyMap;
		}
		@Override
		public List<String> get() {
			// Rows are the current keys in insertion order, copied into a new list on each call,
			// so clearing and refilling the map changes the rows after the next data-changed
			// event.
			return Lists.newArrayList(_propertyMap.keySet());
		}
	}

	/**
	 * Resolves model property type names to writer instances; shared by the fixed target views and
	 * by buildJobPropertyMap.
	 */
	private ColumnWriterFactory _columnWriterFactory = new ColumnWriterFactory();
	/**
	 * The same instances back the "Complex Properties" checkboxes, and buildJobPropertyMap takes
	 * their writers directly instead of asking the factory.
	 */
	private List<ComplexTypeJobPropertyInfo> _complexProperties; // the built-in complex properties
	// checkboxes of the job property selection dialog, in display order
	private List<JCheckBox> _orderedCheckboxes;
	/**
	 * Last input given to setInput, re-applied when new table names arrive so the views pick up
	 * column names from the new list.
	 */
	private TableMappingsInput _tmInput;

	/**
	 * _jobPropertySelection must exist before initJobsColumnMappingsInputView, which seeds it with
	 * the two default job properties and builds the jobs property map from it.
	 */
	public TableMappingsInputView(GenDbWorkflowManager workflowManager) {
		_workflowManager = workflowManager;
		_jobPropertySelection = new JobPropertySelection();
		_dbTableNamesDisplay = new JList<String>(new DefaultListModel<String>());
		_dbTableNamesDisplay.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		initComplexProperties();
		initJobsColumnMappingsInputView();
		initResourceRequirementsColumnMappingsInputView();
		initConstraintsColumnMappingsInputView();
		initProjectsColumnMappingsInputView();
		initResourcesColumnMappingsInputView();
	}

	/**
	 * Builds a new panel on each call: table name list on the left, the five target blocks on the
	 * right, and the explanation text; only the jobs block gets the add-properties button.
	 */
	public JPanel getPanel() {
		JScrollPane scrollPane = new JScrollPane(_dbTableNamesDisplay);
		scrollPane.setPreferredSize(new Dimension(300, 300));

		JPanel eastPanel = new JPanel(new MigLayout("wrap 2, insets 0"));
		addColumnMappingsUi(eastPanel, "Jobs", _jobsColumnMappingsInputView, new ShowJobPropertySelectionDialogAction());
		addColumnMappingsUi(eastPanel, "Resource Requirements", _resourceRequirementsColumnMappingsInputView);
		addColumnMappingsUi(eastPanel, "Constraints", _constraintsColumnMappingsInputView);
		addColumnMappingsUi(eastPanel, "Projects", _projectsColumnMappingsInputView);
		addColumnMappingsUi(eastPanel, "Resources", _resourcesColumnMappingsInputView);

		JPanel panel = new JPanel(new MigLayout("fill"));
		// With the "fill" layout the table list stretches vertically to match the height of the
		// target blocks.
		panel.add(scrollPane, "growy");
		panel.add(eastPanel);

		final JTextArea explanation = new JTextArea();
		explanation.setEditable(false);
		explanation.setText("Please map tables in your database to Aurora types by selecting the table and clicking the arrow icon" +
			" next to the Aurora target.\nThe jobs table must be mapped; the other tables should be mapped if a rich import/export is desired.\n" +
			"Once a table is mapped, you can specify which column each property should map to.\nIn the case of the jobs table, you can add " +
			"properties to the integration.");
		explanation.setFont(GuiUtil.DEFAULT_FONT.deriveFont(12f));
		explanation.setBackground(panel.getBackground());
		
		panel.add(explanation, BorderLayout.NORTH);

		return panel;
	}

	/**
	 * Ten complex properties, in the order their checkboxes appear; each pairs a display name with
	 * its own writer, and the three type-based requirement writers also receive a resource type
	 * name ("Labor", "Zone", "Equipment").
	 */
	private void initComplexProperties() {
		_complexProperties = new ArrayList<>();
		_complexProperties.add(new ComplexTypeJobPropertyInfo("compatible activities", new ColumnMappingInfo.CompatibleActivityWriter("compatible activities")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("resource assignments", new ColumnMappingInfo.ResourceAssignmentWriter("resource assignments")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("predecessors", new ColumnMappingInfo.PredecessorWriter("predecessors")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("successors", new ColumnMappingInfo.SuccessorWriter("successors")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("other neighbors", new ColumnMappingInfo.NonFsConstraintWriter("other neighbors")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("predecessor job status", new ColumnMappingInfo.PredecessorJobStatusWriter("predecessor job status")));
		ComplexTypeJobPropertyInfo allRequirements = new ComplexTypeJobPropertyInfo("all requirements", new ColumnMappingInfo.RsrcRequirementWriter("all requirements"));
		_complexProperties.add(allRequirements);
		_complexProperties.add(new ComplexTypeJobPropertyInfo("labor requirements",
			new ColumnMappingInfo.TypeBasedRsrcRequirementWriter("labor requirements", "Labor")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("zone requirements",
			new ColumnMappingInfo.TypeBasedRsrcRequirementWriter("zone requirements", "Zone")));
		_complexProperties.add(new ComplexTypeJobPropertyInfo("equipment requirements",
			new ColumnMappingInfo.TypeBasedRsrcRequirementWriter("equipment requirements", "Equipment")));
	}

	public void setDbTableNames(List<String> dbTableNames) {
		// Selection is cleared before the model is emptied, so no stale table name remains
		// selected for ChooseTableAction.
		_dbTableNamesDisplay.clearSelection();
		@SuppressWarnings("unchecked")
		DefaultListModel<String> listModel = (DefaultListModel<String>)_dbTableNamesDisplay.getModel();
		listModel.clear();
		
		for (String tableName : dbTableNames) {
			listModel.addElement(tableName);
		}
		
		// Re-applying the last input makes every view call updateUi with column names fetched for
		// its table, refreshing the combo editors.
		if (_tmInput != null) {
			setInput(_tmInput);
		}
	}

	/**
	 * Returns a fully-constructed input, or null if the jobs table mapping is incomplete.
	 */
	public TableMappingsInput getInput() {
		// Reads each view's current mapping info directly; the casts hold because each view is
		// built with the matching subclass, and setInput only passes in the matching field of a
		// TableMappingsInput. Infos other than jobs are passed on as they are, possibly null or
		// unmapped; the result is null whenever TableMappingInfoLogic reports the jobs mapping
		// incomplete.
		TableMappingsInput.JobsMappingInfo jobsMappingInfo = (JobsMappingInfo)_jobsColumnMappingsInputView._tableMappingInfo;
		TableMappingsInput.ResourceRequirementsMappingInfo resourceRequirementsMappingInfo = (ResourceRequirementsMappingInfo)_resourceRequirementsColumnMappingsInputView._tableMappingInfo;
		TableMappingsInput.ConstraintsMappingInfo constraintsMappingInfo = (ConstraintsMappingInfo)_constraintsColumnMappingsInputView._tableMappingInfo;
		
		if (tableMappingInputIsComplete(jobsMappingInfo)) { // the jobs table is mandatory
			TableMappingsInput.ProjectsMappingInfo projectsMappingInfo = (ProjectsMappingInfo)_projectsColumnMappingsInputView._tableMappingInfo;
			TableMappingsInput.ResourcesMappingInfo resourcesMappingInfo = (ResourcesMappingInfo)_resourcesColumnMappingsInputView._tableMappingInfo;
			return new TableMappingsInput(jobsMappingInfo, resourceRequirementsMappingInfo, constraintsMappingInfo, projectsMappingInfo, resourcesMappingInfo);
		}
		return null;
	}

	/**
	 * Jobs info is applied first, then its property keys rebuild the jobs property list; a null
	 * info in the argument is handed to setInfo as it is, which leaves that view without mapping
	 * info.
	 */
	public void setInput(TableMappingsInput tmInput) {
		_tmInput = tmInput;
		_jobsColumnMappingsInputView.setInfo(tmInput._jobsMappingInfo);
		if (tmInput._jobsMappingInfo != null) {
			restoreJobPropertySelections(tmInput._jobsMappingInfo);
		}
		
		_resourceRequirementsColumnMappingsInputView.setInfo(tmInput._resourceRequirementsMappingInfo);
		_constraintsColumnMappingsInputView.setInfo(tmInput._constraintsMappingInfo);
		_projectsColumnMappingsInputView.setInfo(tmInput._projectsMappingInfo);
		_resourcesColumnMappingsInputView.setInfo(tmInput._resourcesMappingInfo);
	}

	/**
	 * Rebuilds the jobs property list from the saved mapping's keys: a key starting with "user
	 * attribute." becomes a user-attribute entry with the rest as category, e.g. "user
	 * attribute.Shift" gives category "Shift"; any other key is translated with the terminology
	 * translator, getReal naming the activity property to look up and getDisplay giving the label.
	 */
	private void restoreJobPropertySelections(JobsMappingInfo jobsMappingInfo) {
		_jobsColumnMappingsInputView._propertyMap.clear();
		_jobPropertySelection._jobPropInfoList.clear(); // zap existing state, then iterate in order adding user attrs and internal props as needed

		TerminologyManager termMgr = GuiFacade.getTerminologyManager();
		GuiModelElementWrapper rootActivity = GuiFacade.getGuiDataModel().getRootElement("activity");

		for (String key : jobsMappingInfo._propertyToColumnMap.keySet()) { // iteration order is important here
			// Each key labels itself, and both the property map and _jobPropInfoList follow the
			// saved key order, which becomes the jobs table's row order.
			_jobsColumnMappingsInputView._propertyMap.put(key, key);
			JobPropertyInfo jobPropertyInfo;
			if (key.startsWith("user attribute.")) {
				jobPropertyInfo = new JobPropertyInfo(key.substring("user attribute.".length()));
			} else {
				final String internalName = termMgr.getTranslator().getReal(key);
				final String externalName = termMgr.getTranslator().getDisplay(key);
				jobPropertyInfo = new JobPropertyInfo(externalName, rootActivity.getProperty(internalName));
			}
			_jobPropertySelection._jobPropInfoList.add(jobPropertyInfo);
		}
	}

	/**
	 * Completeness is decided entirely by TableMappingInfoLogic; this view adds no rule of its
	 * own.
	 */
	private boolean tableMappingInputIsComplete(TableMappingInfo tableMappingInfo) {
		return new TableMappingInfoLogic(tableMappingInfo).inputIsComplete();
	}

	/**
	 * The jobs table can grow with user-chosen properties, so it scrolls inside a viewport five
	 * rows tall; the fixed tables are small and sit directly in the panel, which is why their
	 * header is added by hand, since a JTable outside a scroll pane does not place its header
	 * itself.
	 */
	private JPanel createTablePanel(JTable table, boolean isJobsTable) {
		final JPanel panel = new JPanel(new BorderLayout());
		if (isJobsTable) {
			int width = table.getPreferredSize().width;
			// E.g. a row height of 16 gives an 80-pixel-high viewport, while the width follows the
			// table's preferred width.
			int height = 5 * table.getRowHeight();
			table.setPreferredScrollableViewportSize(new Dimension(width, height));
			panel.add(new JScrollPane(table));
		} else {
			// Gray lines on the panel's top and left plus the header's right edge frame the
			// unscrolled table.
			panel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Color.gray));
			JTableHeader tableHeader = table.getTableHeader();
			tableHeader.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.gray), tableHeader.getBorder()));
			panel.add(tableHeader, BorderLayout.NORTH);
			panel.add(table);
		}
		
		return panel;
	}
	
	private void initJobsColumnMappingsInputView() {
		GuiModelElementWrapper rootActivity = GuiFacade.getGuiDataModel().getRootElement("activity");
		// Two defaults: "IP Number", and "active duration" backed by the activity property "days
		// duration"; since no dialog exists yet, buildJobPropertyMap uses exactly these two, keyed
		// by display name.
		_jobPropertySelection._jobPropInfoList.add(new JobPropertyInfo("IP Number", rootActivity.getProperty("IP Number")));
		_jobPropertySelection._jobPropInfoList.add(new JobPropertyInfo("active duration", rootActivity.getProperty("days duration")));
				
		LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap = buildJobPropertyMap();
		_jobsColumnMappingsInputView = new ColumnMappingsInputView(new JobsMappingInfo(), propertyMap);
	}

	private void initResourceRequirementsColumnMappingsInputView() {
		LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap = Maps.newLinkedHashMap();
		// Fixed targets use upper-case underscore keys, labelled with readable text, while the
		// writer gets the model property name, e.g. key "RESOURCE" writes "name"; auto-mapping
		// matches the key, so "IP_NUMBER" maps to a column named ip_number.
		propertyMap.put("IP_NUMBER", new Pair<String, ColumnWriter<?>>("IP Number", _columnWriterFactory.getColumnWriter("String", "IP Number")));
		propertyMap.put("RESOURCE", new Pair<String, ColumnWriter<?>>("Resource", _columnWriterFactory.getColumnWriter("String", "name")));
		propertyMap.put("QUANTITY", new Pair<String, ColumnWriter<?>>("Quantity", _columnWriterFactory.getColumnWriter("Double", "quantity")));
		
		_resourceRequirementsColumnMappingsInputView = new ColumnMappingsInputView(new ResourceRequirementsMappingInfo(), propertyMap);
	}

	private void initConstraintsColumnMappingsInputView() {
		LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap = Maps.newLinkedHashMap();
		// Both endpoints write "IP Number", each through its own writer instance created by the
		// factory.
		propertyMap.put("IP_1", new Pair<String, ColumnWriter<?>>("1st IP", _columnWriterFactory.getColumnWriter("String", "IP Number")));
		propertyMap.put("IP_2", new Pair<String, ColumnWriter<?>>("2nd IP", _columnWriterFactory.getColumnWriter("String", "IP Number")));
		propertyMap.put("RELATIONSHIP", new Pair<String, ColumnWriter<?>>("Relationship", _columnWriterFactory.getColumnWriter("String", "relation")));
		
		_constraintsColumnMappingsInputView = new ColumnMappingsInputView(new ConstraintsMappingInfo(), propertyMap);
	}

	private void initProjectsColumnMappingsInputView() {
		LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap = Maps.newLinkedHashMap();
		propertyMap.put("NAME", new Pair<String, ColumnWriter<?>>("Name", _columnWriterFactory.getColumnWriter("String", "name")));
		propertyMap.put("CONTROL_STATION", new Pair<String, ColumnWriter<?>>("Control Station", _columnWriterFactory.getColumnWriter("String", "control station")));
		propertyMap.put("LINE_NUMBER", new Pair<String, ColumnWriter<?>>("Line Number", _columnWriterFactory.getColumnWriter("Integer", "line number")));
		
		_projectsColumnMappingsInputView = new ColumnMappingsInputView(new ProjectsMappingInfo(), propertyMap);
	}

	private void initResourcesColumnMappingsInputView() {
		LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap = Maps.newLinkedHashMap();
		propertyMap.put("NAME", new Pair<String, ColumnWriter<?>>("Name", _columnWriterFactory.getColumnWriter("String", "name")));
		propertyMap.put("TYPE", new Pair<String, ColumnWriter<?>>("Type", _columnWriterFactory.getColumnWriter("String", "resource type")));
		propertyMap.put("CAPACITY", new Pair<String, ColumnWriter<?>>("Capacity", _columnWriterFactory.getColumnWriter("Double", "quantity")));

		_resourcesColumnMappingsInputView = new ColumnMappingsInputView(new ResourcesMappingInfo(), propertyMap);
	}

	private void addColumnMappingsUi(JPanel eastPanel, String labelText, ColumnMappingsInputView columnMappingsInputView) {
		addColumnMappingsUi(eastPanel, labelText, columnMappingsInputView, null);
	}

	/**
	 * In the two-column grid each block takes three rows: the label skips the first cell, the
	 * arrow button fills the first cell of the next row beside the table name field, and the table
	 * panel again skips the first cell, so labels, names and tables line up in the second column.
	 * Blocks after the first get a 15-pixel top gap.
	 */
	private void addColumnMappingsUi(JPanel eastPanel, String labelText, ColumnMappingsInputView columnMappingsInputView, AbstractAction tableAction) {
		StringBuilder sb = new StringBuilder("skip");
		if (eastPanel.getComponentCount() > 0) {
			sb.append(", gaptop 15");
		}
		eastPanel.add(new JLabel(labelText), sb.toString());
		eastPanel.add(buildButton(new ChooseTableAction(columnMappingsInputView)));
		if (tableAction != null) {
			// For the jobs block the name field shares its cell with the add-properties button,
			// pushed to the right edge.
			eastPanel.add(columnMappingsInputView._dbTableNameDisplay, "split 2, growy");
			eastPanel.add(buildButton(tableAction), "gapleft push");
		} else {
			eastPanel.add(columnMappingsInputView._dbTableNameDisplay, "growy");
		}
		
		// Only the jobs block passes an action, so its presence doubles as the jobs flag for
		// createTablePanel.
		boolean isJobsTable = tableAction != null;
		eastPanel.add(createTablePanel(columnMappingsInputView._table, isJobsTable), "skip, width 300");
	}

	private static JButton buildButton(AbstractAction action) {
		JButton button = new JButton(action);
		button.setMargin(new Insets(2, 2, 2, 2));
		return button;
	}
	
	/**
	 * Builds the jobs key-to-(label, writer) map from the current selection. Element properties
	 * are keyed by display name with a factory writer, wrapped in a ListColumnWriter when the
	 * property is aggregate; complex properties are keyed by display name with their own writer;
	 * user attributes are keyed "user attribute.<category>" with a UserAttributeColumnWriter.
	 */
	private LinkedHashMap<String, Pair<String, ColumnWriter<?>>> buildJobPropertyMap() {
		LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap = Maps.newLinkedHashMap();
		List<JobPropertyInfo> selectedPropInfo = new ArrayList<>();
		if (_orderedCheckboxes != null) {
			for (JCheckBox checkBox : _orderedCheckboxes) {
				if (!checkBox.isSelected()) {
					continue;
				}

				JobPropertyInfo jobPropInfo = (JobPropertyInfo)checkBox.getClientProperty("jobPropertyInfo");
				selectedPropInfo.add(jobPropInfo);
			}
			// Once the dialog exists, the checked boxes in display order replace the stored
			// selection, so the list order always matches the dialog order.
			_jobPropertySelection._jobPropInfoList = selectedPropInfo;
		} else {
			selectedPropInfo = _jobPropertySelection._jobPropInfoList;
		}
		
		for (JobPropertyInfo jobPropInfo : selectedPropInfo) {
			if (jobPropInfo._elProp != null) {
				String internalPropName = jobPropInfo._elProp.getName();
				String propType = jobPropInfo._elProp.getType();
				// The factory resolves the type, stripping any bracketed part, e.g. a type
				// "Resource[...]" resolves to "Resource" and gives an IdentifierColumnWriter
				// before aggregate wrapping.
				ColumnWriter<?> columnWriter = _columnWriterFactory.getColumnWriter(propType, internalPropName);
				if (jobPropInfo._elProp.isAggregate()) {
					columnWriter = new ListColumnWriter(columnWriter);
				}
				String displayPropName = jobPropInfo._displayProp;
				propertyMap.put(displayPropName, new Pair<String, ColumnWriter<?>>(displayPropName, columnWriter));
			} else if (jobPropInfo instanceof ComplexTypeJobPropertyInfo) {
				String displayPropName = jobPropInfo.getDisplayProp();
				propertyMap.put(displayPropName, new Pair<String, ColumnWriter<?>>(displayPropName, ((ComplexTypeJobPropertyInfo)jobPropInfo)._columnWriter));
			} else {
				final String propName = new StringBuilder("user attribute.").append(jobPropInfo._userAttrCategory).toString();
				final ColumnWriter<?> columnWriter = new UserAttributeColumnWriter(jobPropInfo._userAttrCategory);
				propertyMap.put(propName, new Pair<String, ColumnWriter<?>>(propName, columnWriter));
			}
		}
		
		return propertyMap;
	}
	
	/**
	 * A column mapping input corresponding to a specific table input mode, e.g. Jobs.
	 */
	private class ColumnMappingsInputView {
		/**
		 * Swapped by setInfo and may then be null; the table model reaches it only through the
		 * provider created in the constructor.
		 */
		private TableMappingInfo _tableMappingInfo;
		/**
		 * Property key to row label; the same instance is read by RowObjectsProvider and
		 * HeaderColumn, so it is cleared and refilled in place, never replaced.
		 */
		private LinkedHashMap<String, String> _propertyMap;
		private JTextField _dbTableNameDisplay;
		private JTable _table;
		
		/**
		 * Copies labels into this view's own map and registers each key's writer in the mapping
		 * info, keeping the order of the given map.
		 */
		private ColumnMappingsInputView(TableMappingInfo tableMappingInfo, LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap) {
			_tableMappingInfo = tableMappingInfo;
			_propertyMap = new LinkedHashMap<>();
			
			for (String entry : propertyMap.keySet()) {
				Pair<String, ColumnWriter<?>> columnInfo = propertyMap.get(entry);
				_propertyMap.put(entry, columnInfo.first);
				_tableMappingInfo.addPropertyToWriterInfo(entry, columnInfo.second);
			}
			
			_dbTableNameDisplay = new JTextField(15);
			_dbTableNameDisplay.setEditable(false);
			
			// Reads the field on each call, so the table follows later replacements of
			// _tableMappingInfo by setInfo.
			final Provider<TableMappingInfo> tableMappingInfoProvider = new Provider<TableMappingInfo>() {
				@Override
				public TableMappingInfo get() {
					return _tableMappingInfo;
				}
			};
			
			final AuroraTableModel<String> tableModel = new Builder<String>()
				.setRowObjectsProvider(new RowObjectsProvider(_propertyMap))
				.setColumnsProvider(new MappingColumnsProvider(tableMappingInfoProvider, _propertyMap))
				.build();
			
			_table = new JTable(tableModel);
			_table.setCellSelectionEnabled(true);
			_table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); // persist edits when the user switches components
		}

		/**
		 * Choosing a table re-runs auto-mapping for every property, so each earlier mapping of
		 * this view is replaced by the exact match found in the new table, or by null.
		 */
		void setTable(String table) {
			_tableMappingInfo._table = table;
			List<String> dbColumnNameList = getDbColumnNames();
			for (String propertyName : _propertyMap.keySet()) {
				tryMapExactMatch(dbColumnNameList, propertyName);
			}
			updateUi(dbColumnNameList);
		}

		/**
		 * Example: property "active duration" becomes "active_duration" and matches a column
		 * "ACTIVE_DURATION"; when several columns match ignoring case the last one in the list
		 * wins, and with no match null is mapped.
		 */
		private void tryMapExactMatch(List<String> dbColumnNameList, String propertyName) {
			String match = null;
			String defaultName = propertyName.replaceAll(" ", "_");
			for (String columnName : dbColumnNameList) {
				if (columnName.equalsIgnoreCase(defaultName)) {
					match = columnName;
				}
			}
			_tableMappingInfo.mapProperty(propertyName, match);
		}
		
		/**
		 * Before switching, each writer registered in the current info is copied into the incoming
		 * info under the same property key, so the incoming info has the writers this view built;
		 * the view then refreshes with the incoming info's table columns.
		 */
		void setInfo(TableMappingInfo tmInfo) {
			if (_tableMappingInfo != null && tmInfo != null) {
				for (String property : _tableMappingInfo._propertyToWriterMap.keySet()) {
					tmInfo.addPropertyToWriterInfo(property, _tableMappingInfo.getWriterForColumn(property));
				}
			}
			_tableMappingInfo = tmInfo;
			updateUi(getDbColumnNames());
		}
		
		/**
		 * Rebuilds labels, writers and a fresh column map in the new order; keys still present
		 * keep their earlier column, dropped keys lose theirs, and only keys left unmapped are
		 * auto-matched. Requires a non-null mapping info, since it is dereferenced at once.
		 */
		void setPropertyMap(LinkedHashMap<String, Pair<String, ColumnWriter<?>>> propertyMap) {
			_propertyMap.clear();
			_tableMappingInfo._propertyToWriterMap.clear();
			Map<String, String> oldPropColMap = _tableMappingInfo._propertyToColumnMap;
			_tableMappingInfo._propertyToColumnMap = new LinkedHashMap<>();
			
			for (String entry : propertyMap.keySet()) {
				Pair<String, ColumnWriter<?>> columnInfo = propertyMap.get(entry);
				_propertyMap.put(entry, columnInfo.first);
				_tableMappingInfo.addPropertyToWriterInfo(entry, columnInfo.second);
				_tableMappingInfo._propertyToColumnMap.put(entry, oldPropColMap.get(entry)); // keep mapped columns
			}
			
			List<String> dbColumnNameList = getDbColumnNames();
			for (String entry : propertyMap.keySet()) {
				if (_tableMappingInfo._propertyToColumnMap.get(entry) == null) {
					tryMapExactMatch(dbColumnNameList, entry);
				}
			}
			updateUi(dbColumnNameList);
		}
		
		private void updateUi(List<String> dbColumnNameList) {
			// Until a table is chosen there is nothing to show, and the table name field keeps its
			// old text.
			if (_tableMappingInfo == null || _tableMappingInfo._table == null) {
				return; // not complete yet
			} // else
			_dbTableNameDisplay.setText(_tableMappingInfo._table);
			
			((AbstractTableModel)_table.getModel()).fireTableDataChanged();
			
			// Sorts the caller's list in place; a new combo box editor is installed on each call
			// so its choices always match the current table.
			Collections.sort(dbColumnNameList);
			String[] dbColumnNames = Iterables.toArray(dbColumnNameList, String.class);
			DefaultCellEditor cellEditor = new DefaultCellEditor(new JComboBox<String>(dbColumnNames));
			_table.setDefaultEditor(Object.class, cellEditor);
		}
		
		private List<String> getDbColumnNames() {
			if (_tableMappingInfo == null || _tableMappingInfo._table == null) {
				// No table yet means no column names, so auto-matching finds nothing and maps
				// null.
				return new ArrayList<>(0);
			} // else
			return _workflowManager.getColumnNames(_tableMappingInfo._table);
		}
	}
	
	/**
	 * Arrow button of one target block: assigns the table selected in the left list to that
	 * block's view, doing nothing when no table is selected.
	 */
	private class ChooseTableAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private ColumnMappingsInputView _columnMappingsInputView;
		private ChooseTableAction(ColumnMappingsInputView columnMappingsInputView) {
			super("", GuiUtil.RIGHT_ARROW);
			_columnMappingsInputView = columnMappingsInputView;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String selectedTableName = _dbTableNamesDisplay.getSelectedValue();
			if (selectedTableName != null) {
				_columnMappingsInputView.setTable(selectedTableName);
			}
		}
	}
	
	/**
	 * Opens the modal job property dialog; each click rebuilds the checkbox panel through
	 * getPanel, which also resets _orderedCheckboxes.
	 */
	private class ShowJobPropertySelectionDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private JobPropertySelectionUi _jobPropertySelectionUi;
		private JPanel _panel;
		private ShowJobPropertySelectionDialogAction() {
			super("", SchedulingGuiUtil.ADD_ICON);
			_jobPropertySelectionUi = new JobPropertySelectionUi();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String title = "Select Job Properties";
			_panel = _jobPropertySelectionUi.getPanel();
			Window parent = SwingUtilities.getWindowAncestor((Component)e.getSource());
			GuiUtil.showDialog(title, _panel, ModalityType.APPLICATION_MODAL, new MyButtonsHelper(), parent);
		}
		
		private class MyButtonsHelper extends DefaultButtonsHelper {
			public MyButtonsHelper() {
				super(true);
			}

			@Override
			public void okButtonClicked() {
				// An empty selection changes nothing here; shouldCloseDialogOnOkClick keeps the
				// dialog open in that case.
				List<JobPropertyInfo> selectedProperties = _jobPropertySelectionUi.getSelectedProperties();
				if (!selectedProperties.isEmpty()) { // at least one property
					_jobPropertySelection._jobPropInfoList.clear();
					_jobPropertySelection._jobPropInfoList.addAll(selectedProperties);
					// buildJobPropertyMap re-reads the checkboxes and again replaces
					// _jobPropInfoList in dialog order, and setPropertyMap keeps columns already
					// mapped for keys still selected.
					_jobsColumnMappingsInputView.setPropertyMap(buildJobPropertyMap());
				}
			}

			@Override
			public boolean shouldCloseDialogOnOkClick() {
				if (!_jobPropertySelectionUi.getSelectedProperties().isEmpty()) { // at least one property
					return true;
				} // else
				
				// The error dialog is parented to the window holding the checkbox panel, so it
				// appears over the selection dialog.
				Window parent = SwingUtilities.getWindowAncestor(_panel);
				JOptionPane.showMessageDialog(parent, "Please select at least one property", null, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
	}
	
	/**
	 * Holds the current job property selection.
	 */
	private class JobPropertySelection {
		private List<JobPropertyInfo> _jobPropInfoList = Lists.newArrayList();
		boolean isSelected(ElementProperty elProp) {
			for (JobPropertyInfo jobPropInfo : _jobPropInfoList) {
				if (jobPropInfo._elProp != null && jobPropInfo._elProp.getName().equals(elProp.getName())) {
					return true;
				}
			}
			return false;
		}

		boolean isSelected(String userAttrCategory) {
			for (JobPropertyInfo jobPropInfo : _jobPropInfoList) {
				if (jobPropInfo._userAttrCategory != null && jobPropInfo._userAttrCategory.equals(userAttrCategory)) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Complex properties have no element property or category, so the display name is the only
		 * handle; any entry with the same display name also counts.
		 */
		boolean isSelectedByName(String name) {
			for (JobPropertyInfo jobPropInfo : _jobPropInfoList) {
				String displayName = jobPropInfo.getDisplayProp();
				if (displayName != null && displayName.equals(name)) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Input for choosing which job properties are included in the jobs table mapping.
	 */
	private class JobPropertySelectionUi {
		private JPanel _checkBoxesPanel;
		private JScrollPane _checkBoxesScrollPane;
		
		/**
		 * Checkbox order: configured categories with their supported properties, then the complex
		 * properties, then user-attribute categories. "compatible activities" and "resource
		 * assignments" are left out of the standard list because complex properties of the same
		 * names are shown below.
		 */
		JPanel getPanel() {
			Set<String> stdPropertySkipSet = new HashSet<>(); // complex props are added below as their own category
			stdPropertySkipSet.add("compatible activities");
			stdPropertySkipSet.add("resource assignments");
			
			final JToolBar toolBar = new JToolBar();
			_orderedCheckboxes = new ArrayList<>();
			toolBar.setFloatable(false);
			toolBar.add(new CheckUncheckAllAction(true));
			toolBar.add(new CheckUncheckAllAction(false));
			toolBar.add(new ShowUserAttributeInputDialogAction(this));
			
			_checkBoxesPanel = new JPanel(new MigLayout("wrap 1"));
			Map<String, List<ElementProperty>> jobPropertiesByCategory = getAllJobProperties();
			for (String category : jobPropertiesByCategory.keySet()) {
				_checkBoxesPanel.add(getSpacerLabel(category));
				for (ElementProperty jobProperty : jobPropertiesByCategory.get(category)) {
					if (stdPropertySkipSet.contains(jobProperty.getName())) {
						continue;
					}
					JCheckBox checkBox = buildCheckBox(jobProperty);
					_checkBoxesPanel.add(checkBox);
					_orderedCheckboxes.add(checkBox);
				}
			}
			
			_checkBoxesPanel.add(getSpacerLabel("Complex Properties"));
			for (ComplexTypeJobPropertyInfo complexProp : _complexProperties) {
				JCheckBox checkBox = buildCheckBox(complexProp);
				_checkBoxesPanel.add(checkBox);
				_orderedCheckboxes.add(checkBox);
			}
			
			_checkBoxesPanel.add(getSpacerLabel("User Attributes"));
			List<String> userAttributeCategories = getAllUserAttributeCategories();
			// Categories come from a hash set, so their order within the "User Attributes" section
			// is not fixed.
			if (userAttributeCategories != null && userAttributeCategories.size() > 0) {
				for (String userAttrCategory : userAttributeCategories) {
					final JCheckBox checkBox = buildCheckBox(userAttrCategory);
					_checkBoxesPanel.add(checkBox);
					_orderedCheckboxes.add(checkBox);
				}
			}

			_checkBoxesScrollPane = new JScrollPane(_checkBoxesPanel);
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(toolBar, BorderLayout.NORTH);
			panel.add(_checkBoxesScrollPane);
			return panel;
		}
		
		/**
		 * Section header: the label's own font made bold and one point larger.
		 */
		private JComponent getSpacerLabel(String labelStr) {
			final JLabel label = new JLabel(labelStr);
			Font font = label.getFont();
			font = font.deriveFont(Font.BOLD);
			font = font.deriveFont(font.getSize() + 1f);
			label.setFont(font);
			return label;
		}

		/**
		 * Scans the panel's JCheckBox children in component order, keeps the checked ones and
		 * returns their stored JobPropertyInfo; Guava's transform gives a view over the copied
		 * list, read again on each access.
		 */
		List<JobPropertyInfo> getSelectedProperties() {
			final Iterable<JCheckBox> selectedCheckBoxes =
				Iterables.filter(getAllCheckBoxes(), new Predicate<JCheckBox>() {
					@Override
					public boolean apply(JCheckBox checkBox) {
						return checkBox.isSelected();
					}
				});

			return Lists.transform(Lists.newArrayList(selectedCheckBoxes), new Function<JCheckBox, JobPropertyInfo>() {
				@Override
				public JobPropertyInfo apply(JCheckBox checkBox) {
					return (JobPropertyInfo)checkBox.getClientProperty("jobPropertyInfo");
				}
			});
		}

		/**
		 * New categories are checked and appended at the end of both the panel and
		 * _orderedCheckboxes; the scroll is deferred with invokeLater so it runs after the
		 * revalidated layout has grown the scroll range.
		 */
		void addUserAttributeCategory(String category) {
			final JCheckBox checkBox = buildCheckBox(category);
			checkBox.setSelected(true);
			_orderedCheckboxes.add(checkBox);
			_checkBoxesPanel.add(checkBox);
			_checkBoxesPanel.revalidate();
			HighlightedDialog.makeChildrenMatch(_checkBoxesPanel);
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() { // scroll to the newly added user attribute
					JScrollBar scrollBar = _checkBoxesScrollPane.getVerticalScrollBar();
					scrollBar.setValue(scrollBar.getMaximum());
				}
			});
		}

		/**
		 * Groups activity properties by configured category, keeping first-seen category order;
		 * properties missing from the root activity or of a type the factory cannot write are
		 * skipped, so a category may end up with only its header.
		 */
		private Map<String, List<ElementProperty>> getAllJobProperties() {
			Map<String, List<ElementProperty>> jobPropertiesByCategory = new LinkedHashMap<>();
			GuiModelElementWrapper rootActivity = GuiFacade.getGuiDataModel().getRootElement("activity");
			for (PropertyInfo propertyInfo : new ActivityConfiguration().getCategorizedProperties(true)) {
				String category = propertyInfo.getCategory();
				List<ElementProperty> jobProperties = jobPropertiesByCategory.get(category);
				if (jobProperties == null) {
					jobProperties = Lists.newArrayList();
					jobPropertiesByCategory.put(category, jobProperties);
				}

				String propName = propertyInfo.getPropName();
				ElementProperty elProp = rootActivity.getProperty(propName);
				if (elProp == null || !_columnWriterFactory.isSupportedType(elProp.getType())) {
					continue;
				}
				jobProperties.add(elProp);
			}
			return jobPropertiesByCategory;
		}

		/**
		 * Unites the categories found in every activity's "user attributes" pairs with the
		 * categories already selected, so a category typed in by hand stays offered after the
		 * dialog is rebuilt.
		 */
		private List<String> getAllUserAttributeCategories() {
			Set<String> categorySet = Sets.newHashSet();
			for (GuiModelElementWrapper job : GuiFacade.getGuiDataModel().getElementsOfType("activity")) {
				@SuppressWarnings("unchecked")
				List<Pair<String, String>> pairs = (List<Pair<String, String>>)job.getPropertyValue("user attributes");
				if (pairs != null) {
					for (Pair<String, String> pair : pairs) {
						categorySet.add(pair.getFirst());
					}
				}
			}

			for (JobPropertyInfo jobPropertyInfo : _jobPropertySelection._jobPropInfoList) {
				if (jobPropertyInfo._userAttrCategory != null) {
					categorySet.add(jobPropertyInfo._userAttrCategory);
				}
			}

			return Lists.newArrayList(categorySet);
		}

		/**
		 * Label is the translated display name; the stored JobPropertyInfo under "jobPropertyInfo"
		 * is what getSelectedProperties and buildJobPropertyMap read back.
		 */
		private JCheckBox buildCheckBox(ElementProperty elProp) {
			boolean selected = _jobPropertySelection.isSelected(elProp);
			String internalName = elProp.getName();
			TerminologyManager termMgr = GuiFacade.getTerminologyManager();
			String displayName = termMgr.getTranslator().getDisplay(internalName);
			final JCheckBox checkBox = new JCheckBox(displayName, selected);
			checkBox.putClientProperty("jobPropertyInfo", new JobPropertyInfo(displayName, elProp));
			return checkBox;
		}

		private JCheckBox buildCheckBox(String userAttrCategory) {
			boolean selected = _jobPropertySelection.isSelected(userAttrCategory);
			// The label uses the same "user attribute." prefix as the jobs property map key for
			// this category.
			final JCheckBox checkBox = new JCheckBox(new StringBuilder("user attribute.").append(userAttrCategory).toString(), selected);
			checkBox.putClientProperty("jobPropertyInfo", new JobPropertyInfo(userAttrCategory));
			return checkBox;
		}

		private JCheckBox buildCheckBox(ComplexTypeJobPropertyInfo complexType) {
			boolean selected = _jobPropertySelection.isSelectedByName(complexType.getDisplayProp());
			final JCheckBox checkBox = new JCheckBox(new StringBuilder("complex.").append(complexType.getDisplayProp()).toString(), selected);
			// Stores the shared complex instance itself, so its preconfigured writer reaches
			// buildJobPropertyMap.
			checkBox.putClientProperty("jobPropertyInfo", complexType);
			return checkBox;
		}

		/**
		 * Only direct JCheckBox children are returned; section header labels are filtered out.
		 */
		private List<JCheckBox> getAllCheckBoxes() {
			return Lists.newArrayList(Iterables.filter(Lists.newArrayList(_checkBoxesPanel.getComponents()), JCheckBox.class));
		}
		
		/**
		 * Toolbar action that checks or unchecks every checkbox currently in the panel, user
		 * attributes added by hand included.
		 */
		private class CheckUncheckAllAction extends AbstractAction {
			private static final long serialVersionUID = 1L;
			private boolean _select;
			private CheckUncheckAllAction(boolean select) {
				super((select) ? "Select all" : "Unselect all");
				_select = select;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				for (JCheckBox checkBox : getAllCheckBoxes()) {
					checkBox.setSelected(_select);
				}
			}
		}
	}

	/**
	 * Maps model property type names to writer classes; several names share one class, e.g.
	 * "Percent" and "Double" both give a DoubleColumnWriter.
	 */
	private static class ColumnWriterFactory {
		private Map<String, Class<? extends ColumnWriter<?>>> _columnWriterClassMap = Maps.newHashMap();
		private ColumnWriterFactory() {
			_columnWriterClassMap.put("String", StringColumnWriter.class);
			_columnWriterClassMap.put("Explanation", StringColumnWriter.class);
			_columnWriterClassMap.put("IpNumber", StringColumnWriter.class);
			_columnWriterClassMap.put("Enumeration", StringColumnWriter.class);
			_columnWriterClassMap.put("Integer", IntegerColumnWriter.class);
			_columnWriterClassMap.put("Double", DoubleColumnWriter.class);
			_columnWriterClassMap.put("Percent", DoubleColumnWriter.class);
			_columnWriterClassMap.put("ShaiCalendar", TimestampColumnWriter.class);
			_columnWriterClassMap.put("SHAICalendar", TimestampColumnWriter.class);
			_columnWriterClassMap.put("SHAICalendarEntry", TimestampColumnWriter.class);
			_columnWriterClassMap.put("Flow", IdentifierColumnWriter.class);
			_columnWriterClassMap.put("Calendar", IdentifierColumnWriter.class);
			_columnWriterClassMap.put("Activity", ActivityIdentifierColumnWriter.class);
			_columnWriterClassMap.put("Resource", IdentifierColumnWriter.class);
			_columnWriterClassMap.put("Boolean", BooleanColumnWriter.class);
			_columnWriterClassMap.put("Duration", DaysDurationColumnWriter.class);
			_columnWriterClassMap.put("HourDuration", HourDurationColumnWriter.class);
			_columnWriterClassMap.put("MinuteDuration", MinuteDurationColumnWriter.class);
			_columnWriterClassMap.put("MinuteDuration2", MinuteDurationColumnWriter.class);
			_columnWriterClassMap.put("IdString", GenericColumnWriter.class);
			_columnWriterClassMap.put("Effectivity", GenericColumnWriter.class);
			_columnWriterClassMap.put("Pair", GenericColumnWriter.class);
			_columnWriterClassMap.put("DelayInformation", GenericColumnWriter.class);
			_columnWriterClassMap.put("ActivitySeg", GenericColumnWriter.class);
			_columnWriterClassMap.put("ProbabilityDistribution", GenericColumnWriter.class);
			_columnWriterClassMap.put("Interruptible", GenericColumnWriter.class);
			_columnWriterClassMap.put("Exclusivity", GenericColumnWriter.class);
			_columnWriterClassMap.put("FlowTime", GenericColumnWriter.class);
		}

		/**
		 * Returns a new writer per call, built through its no-argument constructor and given the
		 * property name; unsupported types or a failed instantiation yield null, the latter after
		 * printing the stack trace.
		 */
		ColumnWriter<?> getColumnWriter(String propType, String propName) {
			String supportedType = getSupportedType(propType);
			if (supportedType == null) {
				return null;
			} // else
			Class<? extends ColumnWriter<?>> cls = _columnWriterClassMap.get(supportedType);
			ColumnWriter<?> columnWriter;
			try {
				columnWriter = cls.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
			columnWriter.setPropertyName(propName);
			return columnWriter;
		}

		boolean isSupportedType(String propType) {
			String supportedType = getSupportedType(propType);
			boolean isSupported = supportedType != null;
			if (isSupported) {
				return true;
			} // else
			return false;
		}
		
		/**
		 * An exact key wins; otherwise everything from the first "[" on is dropped and the rest
		 * looked up once more, e.g. "Activity[]" resolves to "Activity" while "Foo[Bar]" gives
		 * null, and the retried name holds no "[", so at most one retry happens.
		 */
		String getSupportedType(String propType) {
			if (_columnWriterClassMap.containsKey(propType)) {
				return propType;
			} // else
				
			if (propType.contains("[")) { // aggregate type
				String propTypeSubstring = propType.substring(0, propType.indexOf("["));
				return getSupportedType(propTypeSubstring);
			}
			return null;
		}
	}
	
	/**
	 * One entry of the job property selection, in one of two shapes: an element property with its
	 * display name, or a user attribute with only its category.
	 */
	private static class JobPropertyInfo {
		private final String _displayProp;
		private final ElementProperty _elProp;
		private final String _userAttrCategory;
		
		private JobPropertyInfo(String displayProp, ElementProperty elProp) {
			_displayProp = displayProp;
			_elProp = elProp;
			_userAttrCategory = null;
		}
		
		private JobPropertyInfo(String userAttrCategory) {
			_displayProp = null;
			_elProp = null;
			_userAttrCategory = userAttrCategory;
		}

		protected String getDisplayProp() {
			return _displayProp;
		}
	}
	
	/**
	 * Complex property: a display name with a null element property, carrying the writer to use
	 * for it.
	 */
	private static class ComplexTypeJobPropertyInfo extends JobPropertyInfo {
		ColumnWriter<?> _columnWriter;
		private ComplexTypeJobPropertyInfo(String displayProp, ColumnWriter<?> columnWriter) {
			super(displayProp, null);
			_columnWriter = columnWriter;
		}		
	}

	/**
	 * Toolbar action that asks for a user attribute category; a cancelled or empty answer adds
	 * nothing, any other adds a checked checkbox.
	 */
	private class ShowUserAttributeInputDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private JobPropertySelectionUi _jobPropertySelectionUi;
		private ShowUserAttributeInputDialogAction(JobPropertySelectionUi jobPropertySelectionUi) {
			super("", SchedulingGuiUtil.ADD_ICON);
			_jobPropertySelectionUi = jobPropertySelectionUi;
			putValue(AbstractAction.SHORT_DESCRIPTION, "Add user attribute");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			Window parent = SwingUtilities.getWindowAncestor((Component)e.getSource());
			String result = JOptionPane.showInputDialog(parent, "Enter a user attribute category:", null, JOptionPane.PLAIN_MESSAGE);
			if (result != null && !result.isEmpty()) {
				_jobPropertySelectionUi.addUserAttributeCategory(result);
			}
		}
	}

}
