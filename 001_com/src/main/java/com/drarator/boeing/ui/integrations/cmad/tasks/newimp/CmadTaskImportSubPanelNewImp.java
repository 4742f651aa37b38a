/*
 * Builds the Swing panel that defines which jobs a CMAD import pulls, and moves settings between
 * that panel and the primary panel's CmadTaskImportDefinition. The constructor builds the layout,
 * then createSingleMultIpToggle builds the CC/POS table panel, the specified-job panel and the
 * duration-plan panel, and shows them through radio-button actions. setControlStationOptions
 * supplies the known control codes, then checks the saved definition against them, reports and
 * drops stale entries, and reloads the toggle and table. updateImportDefinitions writes the
 * on-screen state back: import flags, table rows turned into control-station and position lists,
 * and the chosen single duration plan. The two import flags and the registered widget names are
 * shared state that these paths read and update.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.newimp;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.interfaces.cmad.areas.ControlCode;
import com.drarator.boeing.interfaces.cmad.areas.PersistentPosition;
import com.drarator.boeing.interfaces.cmad.areas.Position;
import com.drarator.boeing.interfaces.cmad.durcalc.DurationCalculatorPlan;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAccessor;
import com.drarator.boeing.ui.integrations.cmad.CmadImportDefinitionPanel;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportDefinition;
import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

public abstract class CmadTaskImportSubPanelNewImp extends JPanel
{
	/**
	 * Gates every debugMsg print; while it is true, the area conversion in processAreas and its
	 * helpers is traced to standard output.
	 */
	public static final boolean DEBUG_AREA_CONVERSION = true;
	/**
	 * While true, createSingleMultIpToggle wraps the CC/POS panel and the IP panel each in a
	 * titled-border husk before they are shown.
	 */
	public static final boolean POS_VS_SPEC_AS_TABS = true;

	public static final int IMPORT_BY_GROUP_INDEX = 0;
	public static final int SPEC_IMPORT_INDEX = 1;

	private static final long serialVersionUID = -5471869509636161538L;
	
	protected CmadTaskImportDefinitionPanelNewImp _primaryDefPanel;
	/**
	 * Property names that registerAndLabelWidget put into the primary panel's widget map, kept so
	 * stripWidgetMap can take them out again. It is created in initGraphics before any widget is
	 * registered.
	 */
	protected List<String> _widgetsToRemove;
	/**
	 * Known control code names from setControlStationOptions; while null, isValidToUpdate returns
	 * false and the saved-definition check returns at once.
	 */
	protected ArrayList<String> _ccNames;
	protected Map<String, ControlCode> _areaMap;
	
	/**
	 * Mirrors the selected "Import by" radio button together with _isPosImport: read from the
	 * definition in createSingleMultIpToggle, changed by ImportTargetController, and written back
	 * in updateImportDefinitions.
	 */
	protected boolean _isSpecifiedJobImport = false;
	protected boolean _isPosImport = true;

	JTabbedPane _genVsSpecTabbedPane;
	
	/**
	 * Stays null when the definition offers no status options, and createNormalImportPanel then
	 * leaves out the status row and closed-since checkbox.
	 */
	protected JPanel _statusHusk;
	protected JPanel _performJobsCheckPanel;
	protected JPanel _skillCodeImportPanel;
	
	protected JPanel _posImportPanel;
	protected JPanel _specImportPanel;
	/**
	 * The duration-plan panel, added under the chosen target panels whichever radio option is
	 * active.
	 */
	protected JPanel _genImportSpec;

	/**
	 * The first item is always the empty string, which stands for no specific plan in
	 * setIpDurCalcSelection and updateImportDefinitions.
	 */
	JComboBox<String> _singleIpDurCalcComboBox;

	/**
	 * Replaced as a whole in updateFromDefinitions, which puts the new one back at the same child
	 * index.
	 */
	protected JPanel _toggledPanel;

	private JPanel _csPanel;

	/**
	 * Created once on first use and then reused, so rebuilding the toggle re-adds the same table
	 * instead of making a new one.
	 */
	protected ControlStationTableNewImp _controlStationTable;
	/**
	 * Plan name to plan, rebuilt in setDurationCalculationMethods and read by the combo renderer
	 * for its tooltip; when two plans share a name the later one wins.
	 */
	protected Map<String, DurationCalculatorPlan> _plansByName = new HashMap<String, DurationCalculatorPlan>();
	
	public class CategorySetListener extends CmadImportDefinitionPanel.DefinitionUpdateWidgetListener
	{
		public CategorySetListener(CmadImportDefinitionPanel cmadImportDefinitionPanel, String definitionName)
		{
			// DefinitionUpdateWidgetListener is an inner class of CmadImportDefinitionPanel, so
			// the qualified super call binds the listener to the given panel instance as its outer
			// object.
			cmadImportDefinitionPanel.super(definitionName);
		}
	}
	
	/**
	 * Writes the status list's selection into the specified import's job status filter each time
	 * the selection changes.
	 */
	protected class StatusSelectionListener implements ListSelectionListener
	{
		JList<String> _client;
		
		protected StatusSelectionListener(JList<String> client)
		{
			_client = client;
		}
		
		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// An array that is already a String[] is used as is; otherwise each String entry is
			// copied in order into a new array of the same length.
			Object[] selections = _client.getSelectedValues();
			String[] strSelections = null;
			if (selections instanceof String[])
			{
				strSelections = (String[]) selections;
			}
			else if (selections != null)
			{
				strSelections = new String[selections.length];
				int counter = 0;
				for (Object selection : selections)
				{
					if (selection instanceof String)
					{
						strSelections[counter++] = (String) selection;
					}
					else
					{
						System.out.println("WARNING: unexpected type " + selection + (selection != null ? selection.getClass() : ""));
					}
				}
			}
			// A lone "None" selection sets the filter to null; any other selection, including an
			// empty one, is stored as a list of the selected strings.
			if (selections != null && selections.length == 1 && selections[0].equals("None"))
			{
				_primaryDefPanel.getImportDefinitions().getSpecifiedImport().setJobStatusFilter(null);
			}
			else
			{
				List<String> statusSelections = Arrays.asList(strSelections);
				_primaryDefPanel.getImportDefinitions().getSpecifiedImport().setJobStatusFilter(statusSelections);
			}
		}
	}
	
	public CmadTaskImportSubPanelNewImp(CmadTaskImportDefinitionPanelNewImp primaryDefPanel)
	{
		// Stored before initGraphics because every build step reads the primary panel through this
		// field.
		_primaryDefPanel = primaryDefPanel;
		initGraphics(primaryDefPanel);
	}
	
	protected void initGraphics(CmadTaskImportDefinitionPanelNewImp primaryDefPanel)
	{
		VerticalFlowLayout layout = new VerticalFlowLayout(VerticalFlowLayout.VAlignment.CENTER);
		layout.setJustified(true);
		setLayout(layout);

		// Must exist before createLineNumberPanel and addImportOptions run, since they register
		// widgets through registerAndLabelWidget.
		_widgetsToRemove = new ArrayList<String>();

		// A one-column MigLayout that fills the space, so each later add stacks a new row under
		// the previous one.
		setLayout(new MigLayout("wrap 1, fill"));
		
		createLineNumberPanel(primaryDefPanel);
		
		addImportOptions(primaryDefPanel);
		// Runs after all children are added so the whole subtree gets the dialog's look.
		HighlightedDialog.makeChildrenMatch(this);
	}

	/**
	 * Subclasses add their own top section here; it runs after the widget list exists and before
	 * the import options are added.
	 */
	protected abstract void createLineNumberPanel(CmadTaskImportDefinitionPanelNewImp primaryDefPanel);

	/**
	 * Adds the job category selector, the import-target toggle and a two-column grid of checkbox
	 * options, in that order.
	 */
	protected void addImportOptions(CmadTaskImportDefinitionPanelNewImp primaryDefPanel)
	{
		String[] jobCategories = new String[] { "", "Schedule CS-Pos", "Execution CS-Pos", "IE Planned CS-Pos", "ME Planned CS-Pos" };
		List<String> categoryList = Arrays.asList(jobCategories);
		EditorWidget categorySelectionWidget = _primaryDefPanel.constructEnumerationEditor("job category",
		        categoryList, false);
		categorySelectionWidget.setValueChangeListener(new CategorySetListener(primaryDefPanel, "job category"));
		String defaultCategory = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getJobCategory();
		// A missing or empty saved category falls back to "Execution CS-Pos", and that value is
		// written back so the definition matches the widget.
		if (defaultCategory == null || "".equals(defaultCategory))
		{
			defaultCategory = "Execution CS-Pos";
		}
		categorySelectionWidget.setValue(defaultCategory);
		_primaryDefPanel.getImportDefinitions().getSpecifiedImport().setJobCategory(defaultCategory);
		
		add(createSingleMultIpToggle(), "growx");
		
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[]5[]", "[]0[]"));
		String tooltip = "The category of jobs to be returned (e.g. for current state, select 'Schedule CS-Pos'; for planned state select 'ME Planned CS-Pos')";
		JPanel jobCatPanel = registerAndLabelWidget(categorySelectionWidget, "Job Category", "job category", tooltip);
		panel.add(jobCatPanel);

		panel.add(_primaryDefPanel.generateAutoBridgeWidget());
		panel.add(generateHaloImportCheckbox());
		
		_skillCodeImportPanel = _primaryDefPanel.generateSkillCodeImportCheckbox();
		panel.add(_skillCodeImportPanel);
		// The create-new checkbox is added only when the definition has the perform-jobs check
		// turned on.
		if (_primaryDefPanel.getImportDefinitions().getSpecifiedImport().isPerformJobsCheck())
		{
			panel.add(_primaryDefPanel.generateCreateNewCheckbox());
		}
		
		add(panel);
	}

	private JPanel generateHaloImportCheckbox()
	{
		int halo = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getHalo();
		// Only a halo value of exactly 1 shows the checkbox as checked; 0, 2 or any other number
		// shows it unchecked.
		boolean haloImport = halo == 1;
		String tooltip = "Indicates whether to include jobs that are directly related to the job set defined by the import (they will be marked as CMAD context jobs)";
		return _primaryDefPanel.generateCheckbox(haloImport, "include context jobs", "Halo Import", tooltip);
	}

	private JPanel generateClosedSinceCheckbox()
	{
		boolean includeClosedSince = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().includeCompletedSince();
		String tooltip = "Indicates whether to include jobs that have been completed or canceled since the specified date";
		ShaiCalendar sinceWhen = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getCompletedSince();
		// The label shows the cutoff date in standard format when one is stored, and a plain
		// wording when it is null.
		String propText = (sinceWhen == null) ? "Include jobs that have been closed" : ("Include jobs closed since " + sinceWhen.standardFormat());
		return _primaryDefPanel.generateCheckbox(includeClosedSince, "include closed since", propText, tooltip);
	}

	/**
	 * Builds the multi-select status list and sets its first selection from the saved filter or
	 * from a default.
	 */
	private void createStatusHusk()
	{
		List<String> statusOptions = _primaryDefPanel.getImportDefinitions().getStatusOptions();
		if (statusOptions == null)
		{
			return;
		}
		_statusHusk = new JPanel(new BorderLayout(10, 0));
		
		String[] statusArray = new String[statusOptions.size()];
		statusOptions.toArray(statusArray);
		JList<String> statusList = new JList<String>(statusArray);
		// The listener is attached before the first selection is set, so setting that selection
		// also writes the filter into the definition.
		statusList.addListSelectionListener(new StatusSelectionListener(statusList));

		List<String> cachedStatusFilter = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getJobStatusFilter();
		if (statusArray.length > 0)
		{
			if (cachedStatusFilter == null || cachedStatusFilter.size() == 0)
			{
				// With no saved filter, every option except the first is selected; for four
				// options that is the interval 1 to 3.
				if (statusArray.length > 1)
				{
					statusList.setSelectionInterval(1, statusArray.length - 1);
				}
				else
				{
					// With exactly one option, index 0 is selected; this branch is reached only
					// when the length is 1.
					statusList.setSelectionInterval(0, (statusArray.length == 1 ? 0 : 1));
				}
			}
			else
			{
				// The array is sized to the cached filter. Statuses that are no longer offered are
				// skipped, and only the filled slots are applied.
				int[] selectedIndices = new int[cachedStatusFilter.size()];
				int cached = 0;
				for (String cachedStatus : cachedStatusFilter)
				{
					int statusIndex = statusOptions.indexOf(cachedStatus);
					if (statusIndex != -1)
					{
						selectedIndices[cached++] = statusIndex;
					}
				}
				// For options [A, B, C] and a saved filter [C, X], the array has two slots, C
				// fills slot 0 with index 2, X is skipped, and only [2] is applied.
				statusList.setSelectedIndices(Arrays.copyOf(selectedIndices, cached));
			}
		}

		JScrollPane scrollableList = new JScrollPane(statusList);

		JPanel statusHusk = new JPanel(new BorderLayout());
		// WEST gives the scroll pane its preferred width instead of stretching it across the husk.
		statusHusk.add(scrollableList, BorderLayout.WEST);

		_statusHusk.add(statusHusk);
	}

	/**
	 * Builds the CC/POS panel: the control station table, an import policy selector, and a status
	 * filter with a closed-since option when statuses exist.
	 */
	protected JPanel createNormalImportPanel()
	{
		_csPanel = new JPanel();
		_csPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		_csPanel.setToolTipText("Used to define which control stations to import; each will be represented by a different flow");
		
		if (_controlStationTable == null)
		{
			_controlStationTable = new ControlStationTableNewImp(_primaryDefPanel.getImportDefinitions(), supportDurCalcAssignment());
		}
		_csPanel.setLayout(new BorderLayout(0, 10));
		_csPanel.add(_controlStationTable, BorderLayout.CENTER);
		JPanel subPanel = new JPanel(new MigLayout());
		_csPanel.add(subPanel, BorderLayout.SOUTH);
		
		String optionStr = ";" + CmadJobAccessor.PositionPolicy.AUTO + ";" + CmadJobAccessor.PositionPolicy.CS_THEN_FILTER;
		EditorWidget importPolicyWidget = _primaryDefPanel.constructEnumerationEditor(
		        "import policy", optionStr, false);
		// A null saved policy leaves the editor's initial value unchanged.
		CmadJobAccessor.PositionPolicy policy = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getImportPolicy();
		if (policy != null)
		{
			importPolicyWidget.setValue(policy.toString());
		}
		// Registered through addWidgetToMap rather than registerAndLabelWidget, so it is not in
		// _widgetsToRemove and stripWidgetMap leaves it in place.
		_primaryDefPanel.addWidgetToMap("import policy", importPolicyWidget);
		subPanel.add(new JLabel("Import Policy"));
		subPanel.add(importPolicyWidget, "wrap");
		
		// Must run before the null check below, because it is what sets _statusHusk.
		createStatusHusk();
		
		if (_statusHusk != null)
		{
			JPanel labelHusk = new JPanel(new BorderLayout());
			JLabel statusFilterLabel = new JLabel("Statuses");
			labelHusk.add(statusFilterLabel, BorderLayout.NORTH);
			subPanel.add(labelHusk, "growy");
			subPanel.add(_statusHusk, "wrap");
			// add include completed since
			JPanel closedSince = generateClosedSinceCheckbox();
			subPanel.add(closedSince, "span");
		}
		
		return _csPanel;
	}

	/**
	 * Passed to the table when it is first created and decides whether the table supports
	 * duration-plan assignment per control station.
	 */
	protected abstract boolean supportDurCalcAssignment();

	/**
	 * Builds the "Jobs to Import" panel with one radio button per import target, and shows the
	 * target matching the saved flags.
	 */
	protected JPanel createSingleMultIpToggle()
	{
		_toggledPanel = new JPanel(new BorderLayout());
		// The flags are read from the definition before the radio buttons are built, so the
		// matching button can be found below.
		_isSpecifiedJobImport = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().isSingleIpImport();
		_isPosImport = _primaryDefPanel.getImportDefinitions().getSpecifiedImport().isPosImport();
		
		// The CC/POS panel is built before the duration-plan panel because
		// setDurationCalculationMethods, called from createGenSpecPanel, uses the control station
		// table created here.
		_posImportPanel = createNormalImportPanel();
		_specImportPanel = createSingleIpPanel();
		_genImportSpec = createGenSpecPanel();
		
		JComponent centralComponent = null;
		if (POS_VS_SPEC_AS_TABS)
		{
			_posImportPanel = huskPanel(_posImportPanel, "CS/Pos Specification");
			_specImportPanel = huskPanel(_specImportPanel, "IP Specification");
		}
		
		JPanel specificationPanel = new JPanel(new BorderLayout());
		specificationPanel.setBorder(BorderFactory.createTitledBorder("Jobs to Import"));
		JPanel optionsPanel = new JPanel();
		optionsPanel.add(new JLabel("Import by:"));
		specificationPanel.add(optionsPanel, BorderLayout.NORTH);
		JPanel specificationInnerPanel = new JPanel(new MigLayout());
		specificationPanel.add(specificationInnerPanel, BorderLayout.CENTER);
		ButtonGroup group = new ButtonGroup();
		// Each controller pairs a label with (include positions, include specified jobs): CC/POS
		// is (true, false), Specified Job(s) is (false, true), Both is (true, true).
		ImportTargetController[] options = new ImportTargetController[] {
			new ImportTargetController(getCsPosText(), specificationInnerPanel, true, false),
			new ImportTargetController("Specified Job(s)", specificationInnerPanel, false, true),
			new ImportTargetController("Both", specificationInnerPanel, true, true),
		};
		for (ImportTargetController option : options)
		{
			JRadioButton radioBtn = new JRadioButton(option);
			
			// The button whose flag pair equals the saved flags is selected and its action run
			// with a null event, which fills the inner panel without revalidating a window. If
			// both saved flags are false, no button matches and the inner panel stays empty.
			if (_isSpecifiedJobImport == option._includeSpecLevel && _isPosImport == option._includePosLevel)
			{
				radioBtn.setSelected(true);
				option.actionPerformed(null);
			}
			group.add(radioBtn);
			optionsPanel.add(radioBtn);
		}
		
		centralComponent = specificationPanel;
		_toggledPanel.add(centralComponent, BorderLayout.CENTER);
		return _toggledPanel;
	}

	/**
	 * Label of the first radio option; subclasses may override it.
	 */
	protected String getCsPosText()
	{
		return "CC/POS";
	}
	
	protected JPanel huskPanel(JPanel panel, String title)
	{
		JPanel husk = new JPanel(new BorderLayout());
		husk.setBorder(BorderFactory.createTitledBorder(title));
		husk.add(panel, BorderLayout.CENTER);
		return husk;
	}
	
	/**
	 * The specified-job controls come entirely from the primary panel's addSpecJobOptions.
	 */
	protected JPanel createSingleIpPanel()
	{
		JPanel panel = new JPanel(new VerticalFlowLayout(VerticalFlowLayout.VAlignment.NORTH, VerticalFlowLayout.HAlignment.CENTER));
		
		_primaryDefPanel.addSpecJobOptions(panel);
		
		return panel;
	}

	/**
	 * Builds the single duration-plan selector; the combo is added to its panel before the options
	 * load, since loading calls getParent on it.
	 */
	protected JPanel createGenSpecPanel()
	{
		JPanel durPlanPanel = new JPanel();
		_singleIpDurCalcComboBox = new JComboBox<String>();
		durPlanPanel.add(new JLabel("Duration Calculator Plan"));
		durPlanPanel.add(_singleIpDurCalcComboBox);
		if (_primaryDefPanel != null && _primaryDefPanel.getImportDefinitions() != null)
		{
			setDurationCalculationMethods(_primaryDefPanel.getImportDefinitions().getDurationCalcOptions());
		}
		_singleIpDurCalcComboBox.setRenderer(new BasicComboBoxRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			        boolean cellHasFocus)
			{
				Component renderedComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The tooltip looks the displayed name up in _plansByName: the empty entry or an
				// unknown name gives "none selected", and a known plan gives its ID.
				DurationCalculatorPlan selPlan = (value == null) ? null : _plansByName.get(value.toString());
				String idStr = (selPlan == null) ? "none selected" : ("duration calculator ID " + selPlan.getPlanId().toString());
				list.setToolTipText(idStr);
				((JLabel) renderedComponent).setToolTipText(idStr);
				
				return renderedComponent;
			}
		});
		return durPlanPanel;
	}

	/**
	 * Loads plan options into both the table and the combo; a null list leaves both unchanged.
	 */
	protected void setDurationCalculationMethods(List<DurationCalculatorPlan> options)
	{
		if (options == null)
		{
			return;
		}
		_controlStationTable.setDurationCalculationMethods(options);
		_singleIpDurCalcComboBox.removeAllItems();
		_plansByName.clear();
		
		for (DurationCalculatorPlan plan : options)
		{
			_plansByName.put(plan.getPlanName(), plan);
		}
		
		ArrayList<String> nameForm = CmadTaskImportDefinitionPanelNewImp.getDurationCalcMethodNames(options);
		// The leading empty item lets the user pick no specific plan.
		_singleIpDurCalcComboBox.addItem("");
		for (String name : nameForm)
		{
			_singleIpDurCalcComboBox.addItem(name);
		}

		_singleIpDurCalcComboBox.getParent().invalidate();
		_singleIpDurCalcComboBox.getParent().validate();
		_singleIpDurCalcComboBox.getParent().repaint();
		_singleIpDurCalcComboBox.repaint();
		// removeAllItems dropped the selection, so the saved plan is selected again after the
		// items are rebuilt.
		setIpDurCalcSelection(_primaryDefPanel.getImportDefinitions());
	}

	/**
	 * Selects the saved specific plan by ID: a null ID selects the empty item, and an ID with no
	 * matching plan passes null, which clears the selection.
	 */
	protected void setIpDurCalcSelection(CmadTaskImportDefinition importDef)
	{
		if (importDef == null || importDef.getSpecifiedImport() == null)
		{
			return;
		}
		Integer specDurCalcPlan = importDef.getSpecifiedImport().getSpecificDurCalcPlan();
		if (specDurCalcPlan == null)
		{
			_singleIpDurCalcComboBox.setSelectedItem("");
		}
		else
		{
			DurationCalculatorPlan plan = importDef.findPlanById(specDurCalcPlan);
			String selection = (plan == null) ? null : plan.getPlanName();
			_singleIpDurCalcComboBox.setSelectedItem(selection);
		}
	}

	/**
	 * Stores the known control codes and areas, then checks and reloads the saved definition
	 * against them; this is the call that starts that reload.
	 */
	protected void setControlStationOptions(ArrayList<String> ccNames, Map<String, ControlCode> areaMap)
	{
		_controlStationTable.setControlStationOptions(ccNames);
		_controlStationTable.setAreaMap(areaMap);
		_ccNames = ccNames;
		_areaMap = areaMap;
		
		CmadTaskImportDefinition importDefs = _primaryDefPanel.getImportDefinitions();
		if (importDefs != null)
		{
			tryUpdateFromImportDefinitions(importDefs);
		}
	}

	protected String getControlCodeName()
	{
		return "control code";
	}

	/**
	 * Removes only names registered through registerAndLabelWidget; widgets added to the map any
	 * other way remain.
	 */
	protected void stripWidgetMap()
	{
		if (_widgetsToRemove == null)
		{
			return;
		}
		
		HashMap<String, EditorWidget> widgetMap = _primaryDefPanel.getWidgetMap();
		for (String propName : _widgetsToRemove)
		{
			widgetMap.remove(propName);
		}
	}


	/**
	 * Writes the panel state into the definition: both import flags, area and position selections,
	 * selected and target control stations, and the single duration plan.
	 */
	protected void updateImportDefinitions(CmadTaskImportDefinition importDefs)
	{
		importDefs.getSpecifiedImport().setSingleIpImport(_isSpecifiedJobImport);
		importDefs.getSpecifiedImport().setPosImport(_isPosImport);
		
		// Three parallel columns filled by the table; column 0 holds selected control stations and
		// column 1 target control stations, and only these two are written to the definition here.
		List<String>[] roughContents = AuroraUtil.cast(new List[3]);
		List<ControlCodeRequest> areaRequests = new ArrayList<ControlCodeRequest>();
		_controlStationTable.retrieveContents(roughContents, areaRequests);
		// Rows whose three cells are all null are dropped before the columns are used.
		stripNullRows(roughContents);
		if (importDefs.getSpecifiedImport().isPosImport())
		{
			printRoughContents(roughContents);
		}
		if (importDefs.getSpecifiedImport().isSingleIpImport())
		{
			System.out.println("Single IP Import: " + getSingleIpDebugData(importDefs));
		}

		// setAreaInfo passes the processed request names to setSelectedControlStations; the call
		// with column 0 comes after it in this method.
		setAreaInfo(importDefs, areaRequests);
		List<String> selectedCs = roughContents[0];
		importDefs.setSelectedControlStations(selectedCs);
		
		List<String> targetCs = roughContents[1];
		importDefs.setTargetControlStations(targetCs);
		
		String singleDurCalc = (String) _singleIpDurCalcComboBox.getSelectedItem();
		// An empty or null choice returns here, as does a name with no matching plan below, and in
		// both cases any specific plan already in the definition is left as it was.
		if (singleDurCalc == null || "".equals(singleDurCalc))
		{
			return;
		}
		DurationCalculatorPlan correspondingPlan = importDefs.findPlanByName(singleDurCalc);
		if (correspondingPlan != null)
		{
			importDefs.getSpecifiedImport().setSpecificDurCalcPlan(correspondingPlan.getPlanId());
		}
	}

	protected String getSingleIpDebugData(CmadTaskImportDefinition importDefs)
	{
		return importDefs.getSpecifiedImport().getSpecificJobToImport() + "/" + _singleIpDurCalcComboBox.getSelectedItem();
	}

	/**
	 * The check runs first and may remove stale entries from the definition; the panel is then
	 * rebuilt only if control code names are known.
	 */
	protected void tryUpdateFromImportDefinitions(CmadTaskImportDefinition importDefs)
	{
		System.out.println("Trying to update from import definitions: " + importDefs.getSpecifiedImport());
		checkImportDefinitionForValidity(importDefs);
		
		if (isValidToUpdate(importDefs))
		{
			updateFromDefinitions(importDefs);
		}
	}

	/**
	 * Walks the saved control codes by index, collects codes that are no longer offered, codes
	 * whose duration plan is gone and selected positions that are gone, and then removes and
	 * reports them together.
	 */
	protected void checkImportDefinitionForValidity(CmadTaskImportDefinition importDefs)
	{
		List<String> controlCodes = importDefs.getControlStations();
		if (controlCodes == null || _ccNames == null)
		{
			return;
		}
		List<Integer> durCalc = importDefs.getDurationCalcMethodIds();
		
		List<ControlCodeRequest> positions = importDefs.getSelectedPersistentPositions();
		List<Integer> missingIndices = new ArrayList<Integer>(controlCodes.size());
		List<String> ccMissingDurCalc = new ArrayList<String>(durCalc == null ? 0 : durCalc.size());
		Map<String, List<PersistentPosition>> missingPositions = new HashMap<String, List<PersistentPosition>>();
		
		for (int ii = 0; ii < controlCodes.size(); ii++)
		{
			String controlCode = controlCodes.get(ii).toString();
			if (!_ccNames.contains(controlCode))
			{
				System.out.println("Could not find cc " + controlCode);
				// Code removal is deferred to removeInvalidControlCodes so the indices used in
				// this loop stay valid.
				missingIndices.add(ii);
				
				// Position requests line up with the tail of the control code list. With 4 codes
				// and 3 requests, code 0 has none (3 - 4 = -1) and code 1 maps to request 0.
				// Removing a request here keeps that tail alignment for the later codes.
				int indexFromEnd = controlCodes.size() - ii;
				if (positions != null && positions.size() - indexFromEnd >= 0)
				{
					positions.remove(positions.size() - indexFromEnd);
				}
			}
			else if (durCalc != null)
			{
				// A code past the end of the plan ID list is treated as having no plan.
				Integer calcPlan = (ii < durCalc.size()) ? durCalc.get(ii) : null;
				vetDurationCalculatorPlans(importDefs, calcPlan, ccMissingDurCalc, controlCodes.get(ii));
			}
			else
			{
				// Positions are vetted only when the definition has no duration plan ID list; when
				// one exists, only plans are checked.
				int indexFromEnd = controlCodes.size() - ii;
				if (positions != null && positions.size() - indexFromEnd >= 0)
				{
					ControlCodeRequest position = positions.get(positions.size() - indexFromEnd);
					vetPositions(importDefs, position, controlCodes.get(ii), missingPositions);
				}
			}
		}
		removeInvalidControlCodes(importDefs, missingIndices, ccMissingDurCalc, missingPositions);
	}

	/**
	 * Records the control code when its plan ID matches no plan in the current options; a null ID
	 * is never recorded, and null options count as an empty list.
	 */
	protected void vetDurationCalculatorPlans(CmadTaskImportDefinition importDefs, Integer calcPlan, List<String> ccMissingDurCalc, String controlCode)
	{
		if (calcPlan != null)
		{
			List<DurationCalculatorPlan> durCalcOptions = importDefs.getDurationCalcOptions();
			if (durCalcOptions == null)
			{
				durCalcOptions = new ArrayList<DurationCalculatorPlan>(0);
			}
			DurationCalculatorPlan matchingPlan = null;
			for (DurationCalculatorPlan plan : durCalcOptions)
			{
				if (plan.getPlanId().equals(calcPlan))
				{
					matchingPlan = plan;
					break;
				}
			}
			if (matchingPlan == null)
			{
				ccMissingDurCalc.add(controlCode);
			}
		}
	}

	/**
	 * Only SELECT requests with a non-empty selection are checked. Selected positions whose names
	 * are missing from the area's known positions are removed from the list given by
	 * getSelPositions and recorded under the control code.
	 */
	protected void vetPositions(CmadTaskImportDefinition importDefs, ControlCodeRequest position, String controlCode, Map<String, List<PersistentPosition>> missingPositions)
	{
		if (position.getSelectedOption() != ControlCodeRequest.PosOption.SELECT)
		{
			return;
		}
		List<PersistentPosition> selPositions = position.getSelPositions();
		if (selPositions == null || selPositions.size() == 0)
		{
			return;
		}
		ControlCode cc = importDefs.getArea(controlCode.toString());
		
		List<Position> knownPositions = cc.getPositions();
		
		List<PersistentPosition> removedPositions = new ArrayList<PersistentPosition>(selPositions.size());
		
		for (PersistentPosition selPosition : selPositions)
		{
			if (!selPositionIsKnown(selPosition, knownPositions))
			{
				removedPositions.add(selPosition);
			}
		}
		selPositions.removeAll(removedPositions);
		if (removedPositions.size() > 0)
		{
			missingPositions.put(controlCode, removedPositions);
		}
	}

	/**
	 * Compares by position name only, with a linear scan over the known positions.
	 */
	protected boolean selPositionIsKnown(PersistentPosition selPosition, List<Position> knownPositions)
	{
		for (Position pos : knownPositions)
		{
			if (pos.getPositionName().equals(selPosition.getPositionName()))
			{
				return true;
			}
		}
		return false;
	}

	protected void removeInvalidControlCodes(CmadTaskImportDefinition importDefs, List<Integer> indicesToRemove, List<String> ccMissingDurCalc, Map<String, List<PersistentPosition>> missingPositions)
	{
		// When nothing is stale, no warning is sent.
		if (indicesToRemove.size() == 0 && ccMissingDurCalc.size() == 0 && missingPositions.size() == 0)
		{
			return;
		}
		StringBuilder message = new StringBuilder();
		
		List<String> removedCCs = new ArrayList<String>(indicesToRemove.size());
		handleAndReportMissingControlCodes(message, importDefs, indicesToRemove, removedCCs);
		handleAndReportMissingDurCalcPlans(message, ccMissingDurCalc, removedCCs);
		// The blank-line separator goes before the positions section when either earlier section
		// has content.
		handleAndReportMissingPositions(message, (removedCCs.size() > 0 || ccMissingDurCalc.size() > 0), missingPositions);
			
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("directions", message.toString());
		params.put("message type", JOptionPane.WARNING_MESSAGE);
		params.put("windowTitle", "Saved Definition Incompatible");
		// The warning goes out as a "DisplayWarning" message through the GUI dispatcher rather
		// than as a dialog opened here.
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("DisplayWarning", params));
	}

	protected void handleAndReportMissingControlCodes(StringBuilder message, CmadTaskImportDefinition importDefs, List<Integer> indicesToRemove, List<String> removedCCs)
	{
		// Indices are sorted ascending and then removed from the highest down, so each removal
		// leaves the smaller indices unshifted; for [3, 1], index 3 goes first, then 1.
		Collections.sort(indicesToRemove);
		List<String> controlCodes = importDefs.getControlStations();
		for (int ii = indicesToRemove.size() - 1; ii >= 0; ii--)
		{
			int index = indicesToRemove.get(ii);
			// The name is read before removal; the collected names are then sorted alphabetically
			// for the message.
			removedCCs.add(controlCodes.get(index));
			removeInvalidControlCodeIndex(importDefs, index);
		}
		Collections.sort(removedCCs);
		if (removedCCs.size() > 0)
		{
			message.append("The saved import definition has some control stations that are no longer available.\n\n");
			
			message.append("The following control station");
			message.append((removedCCs.size() > 1) ? "s have" : " has");
			message.append(" been removed from the definition:\n\n\n");
			for (String removedCode : removedCCs)
			{
				message.append("\t").append(removedCode).append("\n");
			}
		}
	}

	protected void handleAndReportMissingDurCalcPlans(StringBuilder message, List<String> ccMissingDurCalc, List<String> removedCCs)
	{
		if (ccMissingDurCalc.size() > 0)
		{
			if (removedCCs.size() > 0)
			{
				message.append("\n\n");
			}
			
			message.append("The saved import definition has some duration calculator plans that are no longer available.\n\n");
			
			message.append("The following control station");
			message.append((ccMissingDurCalc.size() > 1) ? "s have" : " has");
			message.append(" had the corresponding duration calculator plan reset:\n\n\n");
			for (String removedCode : ccMissingDurCalc)
			{
				message.append("\t").append(removedCode).append("\n");
			}
		}
	}

	/**
	 * Codes appear in the map's iteration order, and totMissing over all codes picks the wording;
	 * two positions under one code, or one under each of two codes, both give "positions have".
	 */
	protected void handleAndReportMissingPositions(StringBuilder message, boolean addSpaces, Map<String, List<PersistentPosition>> missingPositions)
	{
		if (missingPositions.size() > 0)
		{
			if (addSpaces)
			{
				message.append("\n\n");
			}
			message.append("The saved import definition has positions that are no longer available.\n\n");
			int totMissing = 0;
			StringBuilder appendedMessage = new StringBuilder();
			for (String cc : missingPositions.keySet())
			{
				appendedMessage.append("\t").append(cc).append(":\n");
				List<PersistentPosition> missing = missingPositions.get(cc);
				totMissing += missing.size();
				for (PersistentPosition pos : missing)
				{
					appendedMessage.append("\t\t").append(pos.getPositionName()).append("\n");
				}
			}
			
			message.append("The following position");
			message.append((totMissing > 1) ? "s have" : " has");
			message.append(" been removed from the definition:\n\n\n");
			message.append(appendedMessage.toString());
		}
	}

	/**
	 * intValue makes this List.remove(int) by position; passing the Integer itself would call
	 * remove(Object) and look for an equal element.
	 */
	protected void removeInvalidControlCodeIndex(CmadTaskImportDefinition importDefs, Integer index)
	{
		List<String> controlCodes = importDefs.getControlStations();
		String ccToRemove = controlCodes.remove(index.intValue());
		System.out.println("Removing " + ccToRemove);
		List<String> targetControlStations = importDefs.getTargetControlStations();
		// The target list loses the same index only when it is long enough to have it.
		if (targetControlStations != null && targetControlStations.size() > index.intValue())
		{
			String targetCcToRemove = targetControlStations.remove(index.intValue());
			System.out.println("\tRemoving tcs " + targetCcToRemove);
		}
	}

	protected boolean isValidToUpdate(CmadTaskImportDefinition importDefs)
	{
		if (_ccNames == null || importDefs == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the toggle from the reloaded flags, then loads the saved control stations, targets
	 * and duration plans into the table.
	 */
	protected void updateFromDefinitions(CmadTaskImportDefinition importDefs)
	{
		int index = Arrays.asList(getComponents()).indexOf(_toggledPanel);
		remove(_toggledPanel);
		// Inserted at the old index so the toggle keeps its place among the panel's children.
		add(createSingleMultIpToggle(), "growx", index);
		HighlightedDialog.makeChildrenMatch(this);
		
		List<String> controlStations = importDefs.getControlStations();
		List<String> targetControlStations = importDefs.getTargetControlStations();
		List<Integer> durCalcPlans = importDefs.getDurationCalcMethodIds();
		// A missing list stops the load after the toggle rebuild, leaving the table unchanged.
		if (controlStations == null || targetControlStations == null)
		{
			return;
		}
		
		// A missing or short plan ID list is replaced entirely, not padded: 3 stations with 2 IDs
		// gives [null, null, null].
		if (durCalcPlans == null || durCalcPlans.size() < controlStations.size())
		{
			durCalcPlans = new ArrayList<Integer>();
			for (int ii = 0; ii < controlStations.size(); ii++)
			{
				durCalcPlans.add(null);
			}
		}
		// Unequal station and target list lengths are only logged, and the table is not updated.
		if (controlStations.size() != targetControlStations.size())
		{
			System.out.println("Lists to set are inconsistent lengths (" + controlStations.size() + " vs. " +
			        targetControlStations.size());
			return;
		}
		List<?>[] newContents = AuroraUtil.cast(new List<?>[3]);
		
		for (int ii = 0; ii < newContents.length; ii++)
		{
			newContents[ii] = new ArrayList<String>(controlStations.size());
		}
		// Columns 0 and 1 become the definition's own lists, so only column 2 keeps the new empty
		// list, which setDurCalcFromId fills with plan names.
		newContents[0] = controlStations;
		newContents[1] = targetControlStations;
		
		setDurCalcFromId(importDefs, (List) newContents[2], durCalcPlans);
		_controlStationTable.setContents((List[]) newContents, importDefs.getSelectedPersistentPositions());
	}

	private void setStringListFromIntegerList(List<String> target, List<Integer> source)
	{
		for (Integer curr : source)
		{
			if (curr == null)
			{
				target.add(null);
			}
			else
			{
				target.add(curr.toString());
			}
		}
	}

	/**
	 * Converts plan IDs to plan names at matching indices; a null ID or an ID with no plan gives a
	 * null entry, so the lengths stay equal.
	 */
	private void setDurCalcFromId(CmadTaskImportDefinition importDefs, List<String> target, List<Integer> source)
	{
        if (source == null)
        {
	        return;
        }
		for (int ii = 0; ii < source.size(); ii++)
		{
			Integer curr = source.get(ii);
			if (curr == null)
			{
				target.add(null);
			}
			else
			{
				DurationCalculatorPlan plan = importDefs.findPlanById(curr);
				target.add(plan == null ? null : plan.getPlanName());
			}
		}
	}
	
	/**
	 * Converts table requests into control station and position lists, and stores a separate
	 * request object per non-null request as the persistent positions.
	 */
	protected void setAreaInfo(CmadTaskImportDefinition importDefs, List<ControlCodeRequest> requestedAreas)
	{
		List<String> processedControlCodes = new ArrayList<String>(requestedAreas.size());
		List<String> processedPositions = new ArrayList<String>(requestedAreas.size() * 2);
		processAreas(requestedAreas, processedControlCodes, processedPositions);

		importDefs.setSelectedControlStations(processedControlCodes);
		importDefs.setSelectedPersistentPositions(getIndependentPersistentPositions(requestedAreas));
		importDefs.setSelectedPositions(processedPositions);
	}

	/**
	 * The mode is chosen once for all requests: if any request selects a strict subset of its
	 * positions, every request is processed with its positions listed.
	 */
	protected void processAreas(List<ControlCodeRequest> requestedAreas, List<String> outCCs, List<String> outPositions)
	{
		boolean subsetsSpecified = positionSpecificsSpecified(requestedAreas);
		debugMsg("Processing areas " + (subsetsSpecified ? "with" : "without") + " full position analysis", true);
		
		for (ControlCodeRequest cc : requestedAreas)
		{
			processCCRequest(cc, outCCs, outPositions, subsetsSpecified);
		}
	}

	protected List<ControlCodeRequest> getIndependentPersistentPositions(List<ControlCodeRequest> requestedAreas)
	{
		List<ControlCodeRequest> independentRequests = new ArrayList<ControlCodeRequest>(requestedAreas.size());
		for (ControlCodeRequest request : requestedAreas)
		{
			if (request == null)
			{
				continue;
			}
			// Each stored request is a new ControlCodeRequest built from the table's request
			// rather than the table's object itself.
			ControlCodeRequest newRequest = new ControlCodeRequest(request);
			independentRequests.add(newRequest);
		}
		return independentRequests;
	}
	
	/**
	 * A SELECT request counts as a subset when its selected count differs from the number of
	 * possible positions for the current job category; for example 2 of 5 returns true, while 5 of
	 * 5 does not.
	 */
	protected boolean positionSpecificsSpecified(List<ControlCodeRequest> requestedAreas)
	{
		for (ControlCodeRequest cc : requestedAreas)
		{
			if (cc == null)
			{
				// A null request is skipped and the scan goes on to the later requests.
				continue;
			}
			if (ControlCodeRequest.PosOption.SELECT.equals(cc.getSelectedOption()))
			{
				List<PersistentPosition> selPos = cc.getSelPositions();
				if (selPos != null && selPos.size() != 0)
				{
					if (selPos.size() != cc.getPossiblePositions(_areaMap, _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getJobCategory()).size())
					{
						debugMsg("Found position subset case for " + cc.getControlCodeName() + "; will get positions for all CCs", true);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	protected void processCCRequest(ControlCodeRequest cc, List<String> outCCs, List<String> outPositions, boolean subsetsSpecified)
	{
		if (cc == null)
		{
			return;
		}
		
		debugMsg("\tProcess " + cc.getControlCodeName() + ": ", false);
		if (subsetsSpecified)
		{
			processCCRequestWithSubsets(cc, outCCs, outPositions);
		}
		else
		{
			processCCRequestAllOrNone(cc, outCCs);
		}
		debugMsg("", true);
	}
	
	/**
	 * ALL adds the codes of every possible position for the job category, SELECT adds the selected
	 * positions' codes, and NONE or an empty selection adds nothing. The control code name is
	 * added only in the first two cases.
	 */
	protected void processCCRequestWithSubsets(ControlCodeRequest cc, List<String> outCCs, List<String> outPositions)
	{
		boolean addCC = false;
		switch (cc.getSelectedOption())
		{
			case NONE:
				debugMsg("Skip (none selected)", false);
				addCC = false;
				break;
			case ALL:
				List<Position> positions = cc.getPossiblePositions(_areaMap, _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getJobCategory());
				List<String> allPositions = getQueryNamesForPositions(positions);
				outPositions.addAll(allPositions);
				debugMsg("Including all " + allPositions, false);
				addCC = true;
				break;
			case SELECT:
				List<PersistentPosition> selPositions = cc.getSelPositions();
				if (selPositions == null || selPositions.size() == 0)
				{
					debugMsg("Skip (none selected)", false);
					addCC = false;
					break;
				}
				List<String> convertedSel = getQueryNamesForPositions(selPositions);
				outPositions.addAll(convertedSel);
				debugMsg("Including " + convertedSel.size() + "/" + cc.getPossiblePositions(_areaMap, _primaryDefPanel.getImportDefinitions().getSpecifiedImport().getJobCategory()).size() + " " + convertedSel, false);
				addCC = true;
				break;
			default:
				// An unknown option is logged and the control code is not added.
				System.out.println("ERROR: Could not process option value " + cc.getSelectedOption() + " for " + cc.getControlCodeName());
		}
		if (addCC)
		{
			String ccId = cc.getControlCodeName();
			outCCs.add(ccId);
		}
	}
	
	/**
	 * Decides only whether the control code name is added; no positions are produced in this mode.
	 */
	protected void processCCRequestAllOrNone(ControlCodeRequest cc, List<String> outCCs)
	{
		boolean addCC = false;
		switch (cc.getSelectedOption())
		{
			case NONE:
				addCC = false;
				debugMsg("Skipping", false);
				break;
			case ALL:
				addCC = true;
				debugMsg("Including", false);
				break;
			case SELECT:
				List<PersistentPosition> selPositions = cc.getSelPositions();
				if (selPositions == null || selPositions.size() == 0)
				{
					addCC = false;
					debugMsg("Skipping", false);
					break;
				}
				else
				{
					debugMsg("Including", false);
					addCC = true;
				}
				break;
			default:
				System.out.println("ERROR: Could not process option value " + cc.getSelectedOption() + " for " + cc.getControlCodeName());
		}
		if (addCC)
		{
			String ccId = cc.getControlCodeName();
			outCCs.add(ccId);
		}
	}
			
	/**
	 * Uses position codes for the query, while the vetting above matches on position names.
	 */
	protected List<String> getQueryNamesForPositions(List<? extends PersistentPosition> positions)
	{
		List<String> queryNames = new ArrayList<String>(positions.size());
		for (PersistentPosition pos : positions)
		{
			queryNames.add(pos.getPositionCode());
		}
		return queryNames;
	}
	
	protected void debugMsg(String message, boolean newLine)
	{
		if (DEBUG_AREA_CONVERSION)
		{
			System.out.print(message + (newLine ? "\n" : ""));
		}
	}

	protected JPanel registerAndLabelWidget(EditorWidget widget, String label)
	{
		// The label doubles as the registered property name, and no tooltip is set.
		return registerAndLabelWidget(widget, label, label);
	}

	protected JPanel registerAndLabelWidget(EditorWidget widget, String label, String registeredProp)
	{
		return registerAndLabelWidget(widget, label, registeredProp, null);
	}

	/**
	 * Every registration is also recorded in _widgetsToRemove so stripWidgetMap can undo it.
	 */
	protected JPanel registerAndLabelWidget(EditorWidget widget, String label, String registeredProp, String tooltip)
	{
		_primaryDefPanel.getWidgetMap().put(registeredProp, widget);
		_widgetsToRemove.add(registeredProp);
		
		JPanel huskedWidget = CmadImportDefinitionPanel.generateLabelledObject(label, widget, tooltip);
		return huskedWidget;
	}

	/**
	 * Every column must be non-null and at least as long as column 0, since each row index is read
	 * and removed in all columns.
	 */
	protected void stripNullRows(List<String>[] roughContents)
	{
		 if (roughContents[0] == null)
		 {
			 return;
		 }
		 for (int ii = 0; ii < roughContents[0].size(); ii++)
		 {
			 if (isNullRow(roughContents, ii))
			 {
				 stripRow(roughContents, ii);
				 // Stepping back rechecks the row that moved into this index; for rows [a, null,
				 // null, b], both null rows go and the result is [a, b].
				 ii--;
			 }
		 }
	}

	protected boolean isNullRow(List<String>[] roughContents, int row)
	{
		for (int column = 0; column < roughContents.length; column++)
		{
			if (roughContents[column].get(row) != null)
			{
				return false;
			}
		}
		return true;
	}

	protected void stripRow(List<String>[] roughContents, int row)
	{
		for (int column = 0; column < roughContents.length; column++)
		{
			roughContents[column].remove(row);
		}
	}

	/**
	 * Prints one tab-separated line per row over all three columns.
	 */
	protected void printRoughContents(List<String>[] roughContents)
	{
		if (roughContents[0] == null)
		{
			return;
		}
		System.out.println("\nSelected CS/Dur:");
		for (int ii = 0; ii < roughContents[0].size(); ii++)
		{
			for (int jj = 0; jj < roughContents.length; jj++)
			{
				System.out.print(roughContents[jj].get(ii));
				System.out.print("\t");
			}
			System.out.println();
		}
	}
	
	/**
	 * Parses each entry as an integer; a non-integer shows a warning dialog and adds null so later
	 * entries keep their positions. A null list gives an empty list.
	 */
	protected List<Integer> convertToIntList(List<String> strList)
	{
		if (strList == null)
		{
			return new ArrayList<Integer>(0);
		}
		List<Integer> intList = new ArrayList<Integer>(strList.size());
	
		for (String str : strList)
		{
			if (AuroraUtil.isInteger(str))
			{
				intList.add(Integer.parseInt(str));
			}
			else
			{
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "Could not convert control station " + str + " to an integer; please enter an integer value", "Data Exception", JOptionPane.WARNING_MESSAGE);
				intList.add(null);
			}
		}
		return intList;
	}

	protected List<Integer> converDurCalcList(List<String> calcNames, List<String> csList, CmadTaskImportDefinition importDefs)
	{
		if (calcNames == null)
		{
			return new ArrayList<Integer>(0);
		}
		List<Integer> convertedList = new ArrayList<Integer>(calcNames.size());
	
		// Stops at the shorter of the two lists, so 3 names with 2 stations gives 2 entries.
		for (int ii = 0; ii < Math.min(calcNames.size(), csList.size()); ii++)
		{
			String calcPlan = calcNames.get(ii);
			if (calcPlan == null)
			{
				convertedList.add(null);
			}
			else
			{
				DurationCalculatorPlan correspondingPlan = importDefs.findPlanByName(calcPlan);
				if (correspondingPlan == null)
				{
					// An unknown plan name is logged and turned into a null entry.
					System.out.println("WARNING: could not find plan ID for " + calcPlan + " for cs " + csList.get(ii));
					convertedList.add(null);
				}
				else
				{
					convertedList.add(correspondingPlan.getPlanId());
				}
			}
		}
		
		return convertedList;
	}
	
	/**
	 * Action behind each "Import by" radio button; its text is the button label and its two flags
	 * choose which target panels are shown.
	 */
	protected class ImportTargetController extends AbstractAction
	{
		JPanel _controlledPanel;
		boolean _includePosLevel;
		boolean _includeSpecLevel;
		
		public ImportTargetController(String text, JPanel controlledPanel, boolean includePosLevel, boolean includeSpecLevel)
		{
			super(text);
			_controlledPanel = controlledPanel;
			_includePosLevel = includePosLevel;
			_includeSpecLevel = includeSpecLevel;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			System.out.println(e);
			// The inner panel is cleared and refilled in order: the CC/POS panel, the
			// specified-job panel, then the duration-plan panel.
			_controlledPanel.removeAll();
			_isSpecifiedJobImport = _includeSpecLevel;
			_isPosImport = _includePosLevel;
			if (_includePosLevel)
			{
				_controlledPanel.add(_posImportPanel, "wrap");
			}
			if (_includeSpecLevel)
			{
				_controlledPanel.add(_specImportPanel, "wrap");
			}
			if (_genImportSpec != null)
			{
				_controlledPanel.add(_genImportSpec, "wrap");
			}
			// The window lookup and revalidation run only for a real event; the initial call with
			// a null event only rebuilds the panel contents.
			if (e != null)
			{
				Component root = GuiUtil.getParentWindow(_controlledPanel);
				if (root instanceof HighlightedDialog)
				{
					HighlightedDialog.makeChildrenMatch(_controlledPanel);
				}
				_controlledPanel.invalidate();
				root.invalidate();
				root.validate();
				root.repaint();
			}
		}
	}

	/**
	 * Swaps a husk's single child for a target panel and stores whether the single-IP import is
	 * chosen directly in the specified import.
	 */
	protected class SetContentActionListener implements ActionListener
	{
		protected JPanel _huskPanel;
		protected JPanel _targetPanel;
		protected boolean _isSingleIpImport;
		
		public SetContentActionListener(JPanel huskPanel, JPanel targetPanel, boolean isSingleIpImport)
		{
			_huskPanel = huskPanel;
			_targetPanel = targetPanel;
			_isSingleIpImport = isSingleIpImport;
		}
		
		@Override
		public void actionPerformed(ActionEvent e)
		{
			_huskPanel.removeAll();
			_huskPanel.add(_targetPanel);
			HighlightedDialog.makeChildrenMatch(_huskPanel);
			_huskPanel.invalidate();
			_huskPanel.validate();
			_huskPanel.repaint();
			_primaryDefPanel.getImportDefinitions().getSpecifiedImport().setSingleIpImport(_isSingleIpImport);
		}
	}
}
