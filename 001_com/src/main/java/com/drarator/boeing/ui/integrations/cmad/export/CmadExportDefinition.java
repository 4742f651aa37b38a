/*
 * Builds the content of the "Save with Integration Triggers" dialog and turns what the user picks
 * into export settings for CMES, WIP, JSS and Velocity. When getContentPanel runs, a single
 * DataCollector scans the current model's authority activities and resource instances, and the
 * control code, position, resource type and date range panels all take their choices from it.
 * Picking control codes narrows which positions are enabled, and the positions panel reports its
 * selection as "controlCode-position" strings. The verify action keeps the dialog open until at
 * least one export region is checked and both dates parse. buildExportDefinition and getUserInput
 * then copy the widget states into a CmadJssExportDefinition or a UserInput, and both rely on
 * getContentPanel having created every panel first.
 */
package com.drarator.boeing.ui.integrations.cmad.export;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.SchedulingFileManager;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.stringparser.CalendarParser;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.drarator.boeing.interfaces.cmad.jssexport.CmadJssExportDefinition;
import com.drarator.boeing.ui.view.menu.EasySaveAndExport;
import com.drarator.boeing.ui.view.menu.EasyVelocitySaveHelper;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog content for a save that also triggers integrations; it reuses the inherited name field
 * and verify flow of FilenameQuery and adds its own panels, which are created only in
 * getContentPanel.
 */
public class CmadExportDefinition extends EasyVelocitySaveHelper.FilenameQuery {
	private static final long serialVersionUID = 1L;
	private JComboBox<String> _programSelector;
	private SelectExportRegionsPanel _selectExportRegionsPanel;
	private JTextField _jssDbScheduleNameField; 
	private ControlCodesPanel _controlCodesPanel;
	private PositionsPanel _positionsPanel; 
	private JLabel _positionSelectionWarningLabel;
	private CmesDetailPanel _cmesDetails;
	private WipDetailPanel _wipDetails;
	private ResourceTypesPanel _resourceTypesPanel;
	private DateRangePanel _dateRangePanel;
	private JCheckBox _segmentJobsCheckBox;

	public CmadExportDefinition(EasyVelocitySaveHelper easySaveHelper) {
		super(easySaveHelper);
		setTitle("Save with Integration Triggers");
	}

	/**
	 * Reads the Velocity box directly rather than through getSelection, so it is false whenever
	 * the box is hidden, because the box is then forced off.
	 */
	public boolean isSendToVelocity() {
		return _selectExportRegionsPanel._velocityCheckBox.isSelected();
	}
	/**
	 * A checked JSS box marks an official save; buildExportDefinition turns an unchecked box into
	 * delete-from-JSS-on-completion.
	 */
	public boolean isOfficialSaveToJss() { 
		return _selectExportRegionsPanel._jssCheckBox.isSelected();
	}
	public String getJssFilename() { 
		return _jssDbScheduleNameField.getText();
	}

	@Override
	protected VerifyAction createVerifyAction() {
		return new CmadExportVerifyAction(this);
	}

	/**
	 * Copies the current widget states into a new export definition; it is meant to be called
	 * after verifyData has passed, while the panels still exist.
	 */
	public CmadJssExportDefinition buildExportDefinition() { 
		CmadJssExportDefinition exportDefinition = new CmadJssExportDefinition();
		exportDefinition.setProgram((String) _programSelector.getSelectedItem());
		exportDefinition.setJssFilename(getJssFilename());
		// An unchecked JSS box means the schedule is only staged in JSS for the downstream exports
		// and removed when they finish.
		exportDefinition.setDeleteFromJssOnCompletion(!isOfficialSaveToJss());
		try {
			Pair<ShaiCalendar, ShaiCalendar> dateRange = _dateRangePanel.getInput();
			exportDefinition.setStartDate(dateRange.getFirst());
			exportDefinition.setEndDate(dateRange.getSecond());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		exportDefinition.setSegmentJobs(_segmentJobsCheckBox.isSelected());
		exportDefinition.setSendToCmes(_selectExportRegionsPanel._cmesCheckBox.isSelected());
		exportDefinition.setSendToWip(_selectExportRegionsPanel._wipCheckBox.isSelected());
		exportDefinition.setControlStations(_controlCodesPanel.getSelection());
		// Positions come back as "controlCode-position" strings, with positions outside the
		// selected control codes already dropped.
		exportDefinition.setPositions(_positionsPanel.getSelection());
		List<String> resourceTypes = _resourceTypesPanel.getSelection();
		// An empty resource type selection is passed on as null rather than as an empty list.
		if (resourceTypes.size() == 0) { 
			resourceTypes = null;
		}
		exportDefinition.setRsrcTypes(resourceTypes);

		// The detail panels write their own fields into the definition: the WIP schedule type and
		// the CMES environment.
		_wipDetails.setDefinitions(exportDefinition);
		_cmesDetails.setDefinitions(exportDefinition);
		
		return exportDefinition;
	}
	
	@Override
	protected JPanel getContentPanel() {
		String shortExplanation = 
			"Please enter the definitions for your export.\n" +
			"Note that both the CMES and WIP exports route through JSS.\n" +
			"Because of that, all data is dependent on the resource assignments in your schedule at the time of export.";
		String longExplanation = 
				"Both the CMES and WIP exports route through JSS.\n" +
				"Because of that, all data is dependent on the resource assignments in your schedule at the time of export (because that is what JSS accepts).\n\n" +
				"Direct edits to scheduled start date/end date before exporting will have no effect, because it will not update the resource assignments.\n\n" +
				"If you have problems with those integrations, please make sure the 'JSS' checkbox is checked (so your schedule is left in JSS), and review in JSS barchart or Schedule Editor.\n" +
				"This will give you an accurate reflection of the data available to the downstream integrations (CMES/WIP).";
		JPanel explanationPanel = DialogUtils.initHintPanel(shortExplanation, longExplanation, "Save for Export Details");
		
		// The name field and its label are the inherited _name used by the base dialog's save
		// flow.
		JLabel label = new JLabel("Aurora database file name:");
		label.setToolTipText(GuiUtil.wrapToolTipText("When you save a model for export, it must be saved to the Aurora database for subsequent query access.\n" +
				"The model name is not important for export interactions, but it is recommended that you use a reasonably descriptive name, since this is the name that will appear " +
				"in the database list and the name that will be reported to the user in case of approved execution model overlaps."));
		
		_name = new JTextField(25);
		_name.setToolTipText(GuiUtil.wrapToolTipText(getTooltipText()));
		_name.setText(getDefaultName());
		JPanel nameFieldHusk = new JPanel();
		nameFieldHusk.add(label);
		nameFieldHusk.add(_name);
		
		List<String> accessiblePrograms = RoleManager.getInstance().getAccessiblePrograms();
		_programSelector = new JComboBox<>(accessiblePrograms.toArray(new String[accessiblePrograms.size()]));
		_programSelector.setEditable(true); // allows saving to a program the user has no access to
		// Preselects the program of the currently open file if there is one; otherwise the combo
		// keeps its first accessible program.
		FileInfo currInfo = GuiFacade.getGuiDataModel().getFileInfo();
		if (currInfo != null) _programSelector.setSelectedItem(currInfo.getProgram());
		JLabel programLabel = new JLabel("Program name:");
		
		programLabel.setToolTipText(GuiUtil.wrapToolTipText(
				"The program dictates both who can access the model in the Aurora DB, and how it interacts with the integrations.\n" +
				"If you select from the drop-down, you will be able to see and update the DB file in the Aurora DB.\n" +
				"If you enter a different program, the model will still be saved, but you will not be able to see or update it, because Aurora regulates model access by official program access."));
		
		JPanel programHusk = new JPanel();
		programHusk.add(programLabel);
		programHusk.add(_programSelector);
		
		// One collector is shared by all panels, so the model is scanned only once per dialog.
		DataCollector dataCollector = new DataCollector();
		_selectExportRegionsPanel = new SelectExportRegionsPanel();
		_jssDbScheduleNameField = new JTextField(getDefaultJssDbScheduleName(), 20);
		_controlCodesPanel = new ControlCodesPanel(dataCollector);
		// The positions panel must exist before DateRangePanel is built, because that constructor
		// reads the positions selection to fill in the default dates.
		_positionsPanel = new PositionsPanel(dataCollector);
		_positionSelectionWarningLabel = new JLabel();
		_positionSelectionWarningLabel.setForeground(Color.red.brighter());
		_positionSelectionWarningLabel.setVerticalAlignment(SwingConstants.TOP);
		_cmesDetails = new CmesDetailPanel();
		_wipDetails = new WipDetailPanel();
		_resourceTypesPanel = new ResourceTypesPanel(dataCollector);
		_dateRangePanel = new DateRangePanel(dataCollector);
		_segmentJobsCheckBox = new JCheckBox("Segment Jobs");
		
		JPanel mainPanel = new JPanel(new MigLayout("nogrid"));
		mainPanel.add(explanationPanel, "growx, wrap");
		mainPanel.add(nameFieldHusk, "growx, wrap");
		mainPanel.add(programHusk, "growx, wrap");
		mainPanel.add(_selectExportRegionsPanel, "growx, wrap");
		mainPanel.add(new JLabel("JSS DB Schedule Name"), "gapleft 10");
		mainPanel.add(_jssDbScheduleNameField, "wrap");
		
		mainPanel.add(_controlCodesPanel);
		mainPanel.add(_positionsPanel, "wrap");
		// The fixed height keeps space for the warning even while it is empty, so the layout does
		// not jump when it appears.
		mainPanel.add(_positionSelectionWarningLabel, "growx, h 42!, wrap");
		mainPanel.add(_cmesDetails, "growx, wrap");
		mainPanel.add(_wipDetails, "growx, wrap");
		mainPanel.add(_resourceTypesPanel, "growx, wrap");
		mainPanel.add(_dateRangePanel, "growx, wrap");
		mainPanel.add(_segmentJobsCheckBox, "gapleft 10");
		
		return mainPanel;
	}
	
	/**
	 * Adds this dialog's checks after the base class's own checks, and stops at the first failure
	 * with an error dialog.
	 */
	protected class CmadExportVerifyAction extends VerifyAction {
		private static final long serialVersionUID = 1L;
		public CmadExportVerifyAction(HighlightedDialog context) {
			super(context);
		}
		@Override
		protected boolean verifyData() {
			if (!super.verifyData()) return false;
			
			// getSelection counts only visible checked boxes, so a checked but hidden Velocity box
			// would not satisfy this rule.
			if (_selectExportRegionsPanel.getSelection().isEmpty()) {
				alertUserToInvalidInput("You must select at least one export region");
				return false;
			}

			try {
				// The parse is done only to check the dates; the result is thrown away and parsed
				// again when the definition is built.
				_dateRangePanel.getInput();
			} catch (ParseException e) {
				String message = String.format("<html>The Date Range input is invalid:<br><br>%s</html>", e.getMessage());
				alertUserToInvalidInput(message);
				return false;
			}
			
			return true;
		}
		private void alertUserToInvalidInput(String message) {
			// Anchors the error dialog to whichever window holds the export panels.
			Window parent = SwingUtilities.getWindowAncestor(_selectExportRegionsPanel);
			JOptionPane.showMessageDialog(parent, message, "Input Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Reads the open model once and keeps the lookups the panels need: sorted control codes and
	 * positions, position-to-activity and control-code/position maps, resource types, and the
	 * flows that own authority activities.
	 */
	private class DataCollector { 
		private List<String> _controlCodes; // sorted
		private List<String> _positions;    // sorted
		/**
		 * Each activity is stored under its plain position and also under "controlCode-position",
		 * so both a plain key and a prefixed key find it.
		 */
		private Multimap<String, ActivityWrapper> _positionToActivities;
		private Multimap<String, String> _controlCodeToPositions; // positions are only added if their activities are marked 'IS_AUTHORITY'
		private Multimap<String, String> _positionToControlCode; 
		private List<String> _resourceTypes; // labor is first if present
		/**
		 * Filled while activities are scanned and then read to collect control codes, so it must
		 * be complete before initControlCodes runs.
		 */
		private Set<Identifier> _flowsWithAuthorityActs;

		private DataCollector() {
			_flowsWithAuthorityActs = new HashSet<Identifier>();
			
			SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
			// Order matters: initControlCodes walks the flows that this call records.
			initCollectionsRelatedToActivities(dataModel);
			initControlCodes(dataModel);
			initResourceTypes(dataModel);
		}

		/**
		 * Collects the distinct "control station" values of flows that own authority activities
		 * and sorts them as strings; when CmadIntegrationManager._ccIsString is false, only values
		 * that AuroraUtil.isInteger accepts are kept.
		 */
		private void initControlCodes(SchedulingGuiDataModel dataModel) {
			Set<String> controlCodeSet = Sets.newHashSet();
			for (Identifier flowId : _flowsWithAuthorityActs) {
				String controlCodeStr = (String) dataModel.getFlow(flowId).getPropertyValue("control station");
				if (controlCodeStr != null) { 
					if (!CmadIntegrationManager._ccIsString) {
						if (AuroraUtil.isInteger(controlCodeStr)) controlCodeSet.add(controlCodeStr); // toss invalid codes
					} else {
						controlCodeSet.add(controlCodeStr);
					}
				}
			}
			// Because the sort is on strings, codes that are numbers sort by text, so "100" comes
			// before "20".
			_controlCodes = Lists.newArrayList(controlCodeSet);
			Collections.sort(_controlCodes);
		}

		/**
		 * Looks only at activity instances whose "is velocity authority" value is true, records
		 * their flows, and maps each activity's "sub-assembly" position to its activities and to
		 * its flow's control station.
		 */
		private void initCollectionsRelatedToActivities(SchedulingGuiDataModel dataModel) {
			Set<String> positions = new HashSet<String>();
			_positionToActivities = ArrayListMultimap.create();
			_controlCodeToPositions = ArrayListMultimap.create();
			_positionToControlCode = ArrayListMultimap.create();
			boolean hasAuthorityActivities = false;
			
			// Build a cache of flow (by iden) to control codes so we don't have to pull up the flow every time we look at this activity in the model. 
			Map<Identifier, String> flowControlCodes = new HashMap<>();
			
			// Activities that are not instances, or that are not authority, add nothing to any
			// map.
			for (GuiModelElementWrapper el : dataModel.getElementsOfType("activity")) {
				ActivityWrapper activity = (ActivityWrapper) el;
				if (activity.isInstance()){
					Boolean isAuthority = activity.getPropertyValue("is velocity authority", true);
					if(!isAuthority){
						continue;
					}
					
					Identifier flowId = activity.getFlow();
					if (!flowControlCodes.containsKey(flowId)) {
						GuiModelElementWrapper flow = dataModel.getElement(flowId);
						// A flow that cannot be found is cached as a null control code, and the
						// prefixed key then starts with "null-".
						String controlCode = flow == null ? null : (String) flow.getPropertyValue("control station"); 
						flowControlCodes.put(flowId, controlCode);
					}
					String flowControlCode = flowControlCodes.get(flowId);
					
					_flowsWithAuthorityActs.add(flowId);
					hasAuthorityActivities = true;
					String position = (String) activity.getPropertyValue("sub-assembly");
					if (position != null) {
						positions.add(position);
						// include the position with the control code in case a position exists under multiple control codes
						_positionToActivities.put(position, activity);
						_positionToActivities.put(String.format("%s-%s", flowControlCode, position), activity); 
						Identifier parentFlowId = activity.getFlow();
						// This lookup goes through getFlow, while the cached code above comes from
						// getElement; only a non-null station is linked to the position in both
						// directions.
						String controlCodeStr = (String) dataModel.getFlow(parentFlowId).getPropertyValue("control station");
						if (controlCodeStr != null) { 
							// These are ArrayListMultimaps, so a position with several authority
							// activities under one code is stored once per activity; readers
							// remove the duplicates where it matters.
							_controlCodeToPositions.put(controlCodeStr, position);
							_positionToControlCode.put(position, controlCodeStr);
						}
					}
				}
			}
			_positions = Lists.newArrayList(positions);
			Collections.sort(_positions);
			
			// The warning is shown while the dialog is still being built; construction goes on and
			// every list is left empty.
			if (!hasAuthorityActivities) {
				JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
					"No jobs in your model are marked as 'is authority'. Only authority jobs are considered for export.\n" +
					"Please cancel out of the export process and set the appropriate jobs to 'is authority' = true.", 
					"Missing Authority Settings", JOptionPane.WARNING_MESSAGE);
			}
		}

		/**
		 * Collects distinct "resource type" values from resource instances in first-seen order and
		 * moves "Labor" to the front, for example [Tool, Labor, Part] becomes [Labor, Tool, Part].
		 */
		private void initResourceTypes(SchedulingGuiDataModel dataModel) {
			Set<String> resourceTypeSet = Sets.newLinkedHashSet(); // keep pretty much the same order as the model
			for (GuiModelElementWrapper el : dataModel.getElementsOfType("resource")) {
				ResourceWrapper resource = (ResourceWrapper) el;
				if (resource.isInstance()){
					String resourceType = (String) resource.getPropertyValue("resource type");
					if (resourceType != null) {
						resourceTypeSet.add(resourceType);
					}
				}
			}
			_resourceTypes = Lists.newArrayList(resourceTypeSet);
			if (_resourceTypes.contains("Labor")) { // move Labor to the front
				_resourceTypes.remove("Labor");
				_resourceTypes.add(0, "Labor");
			}
		}
		
	}
	
	/**
	 * Holds the four region boxes; which of them are shown and checked at the start depends on
	 * whether RoleManager reports the 787 role.
	 */
	private class SelectExportRegionsPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private JCheckBox _cmesCheckBox;
		private JCheckBox _velocityCheckBox;
		private JCheckBox _jssCheckBox;
		private JCheckBox _wipCheckBox;
		private SelectExportRegionsPanel() {
			super(new MigLayout());
			setBorder(BorderFactory.createTitledBorder("Select Export Regions"));
			_cmesCheckBox = new JCheckBox("CMES");
			_velocityCheckBox = new JCheckBox("Velocity");
			_jssCheckBox = new JCheckBox("JSS", true);
			_wipCheckBox = new JCheckBox("WIP");
			// Only the boxes that getCheckBoxes returns are added, so without the role the
			// Velocity box exists but never appears.
			for (JCheckBox checkBox : getCheckBoxes()) {
				add(checkBox);
			}
			// The defaults with the role are CMES and JSS checked and WIP and Velocity unchecked;
			// without it they are CMES, JSS and WIP checked.
			for (JCheckBox checkBox : getDefaultCheckBoxes()) {
				if (checkBox == _velocityCheckBox) {
					_velocityCheckBox.setSelected(false);
				} else {
					checkBox.setSelected(true);
				}
			}
		}
		/**
		 * Returns the labels of the visible checked boxes in display order, for example ["CMES",
		 * "JSS"]; verifyData and getUserInput use it.
		 */
		List<String> getSelection() {
			List<String> selection = Lists.newArrayList();
			for (JCheckBox checkBox : getCheckBoxes()) {
				if (checkBox.isSelected()) {
					selection.add(checkBox.getText());
				}
			}
			return selection;
		}
		
		private JCheckBox[] getCheckBoxes(){
			if (RoleManager.getInstance().has787()) {
				return new JCheckBox[] {_cmesCheckBox, _jssCheckBox, _wipCheckBox, _velocityCheckBox};
			} else {
				// Without the role, every call forces Velocity off, so isSendToVelocity stays
				// false even though the box is still read directly.
				if(_velocityCheckBox != null){
					_velocityCheckBox.setSelected(false);
				}
				return new JCheckBox[] {_cmesCheckBox, _jssCheckBox, _wipCheckBox};
			}
		}

		private JCheckBox[] getDefaultCheckBoxes(){
			// with the 787 role, WIP is left unchecked by default
			if (RoleManager.getInstance().has787()){
				return new JCheckBox[] {_cmesCheckBox, _jssCheckBox, _velocityCheckBox};
			} else {
				if(_velocityCheckBox != null){
					_velocityCheckBox.setSelected(false);
				}
				return new JCheckBox[] {_cmesCheckBox, _jssCheckBox, _wipCheckBox};
			}

		}
		
	}

	/**
	 * Offers an "All" box plus a list of the collected control codes; the list can only be used
	 * while "All" is unchecked, and every change is passed on to the positions panel so it can
	 * enable or gray out positions.
	 */
	private class ControlCodesPanel extends JPanel implements ActionListener, ListSelectionListener { 
		private static final long serialVersionUID = 1L;
		private DataCollector _dataCollector;
		private JCheckBox _allCheckBox;
		private JList<String> _controlCodesList;
		private ControlCodesPanel(DataCollector dataCollector) { 
			super(new MigLayout());
			_dataCollector = dataCollector;
			setBorder(BorderFactory.createTitledBorder("Control Codes"));
			
			_allCheckBox = new JCheckBox("All", true);
			DefaultListModel<String> controlCodesListModel = new DefaultListModel<>();
			for (String controlCode : dataCollector._controlCodes) {
				controlCodesListModel.addElement(controlCode);
			}
			_controlCodesList = new JList<>(controlCodesListModel);
			_controlCodesList.setVisibleRowCount(5);
			_controlCodesList.setEnabled(false);
			add(_allCheckBox, "wrap");
			add(new JScrollPane(_controlCodesList), "w :120:");
			
			_allCheckBox.addActionListener(this);
			_controlCodesList.addListSelectionListener(this);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean all = _allCheckBox.isSelected();
			_controlCodesList.setEnabled(!all);
			// Clearing the selection fires valueChanged, but that handler ignores events while
			// "All" is checked, so the positions panel is notified only once, below.
			if (all) _controlCodesList.clearSelection();
			if (all) {
				// null tells the positions panel that every position is enabled.
				_positionsPanel.notifyControlCodesSelectionChanged(null);
			} else {
				_positionsPanel.notifyControlCodesSelectionChanged(_controlCodesList.getSelectedValuesList());
			}
		}
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips intermediate drag events and any change made while "All" is checked.
			if (!e.getValueIsAdjusting() && !_allCheckBox.isSelected()) {
				_positionsPanel.notifyControlCodesSelectionChanged(_controlCodesList.getSelectedValuesList());
			}
		}
		/**
		 * With "All" checked this returns every collected code, not an empty list.
		 */
		List<String> getSelection() {
			List<String> selection = Lists.newArrayList();
			if (_allCheckBox.isSelected()) {
				selection.addAll(_dataCollector._controlCodes);
			} else {
				selection.addAll(_controlCodesList.getSelectedValuesList());
			}
			return selection;
		}
	}
	
	/**
	 * Shows the plain position names and returns them expanded to "controlCode-position" strings;
	 * positions outside the selected control codes are grayed out by the renderer and removed from
	 * the result.
	 */
	private class PositionsPanel extends JPanel implements ActionListener, ListSelectionListener { 
		private static final long serialVersionUID = 1L;
		private DataCollector _dataCollector;
		private JCheckBox _allCheckBox;
		private JList<String> _positionsList;
		/**
		 * A plain copy of the collected positions, used as the selection while "All" is checked.
		 */
		private List<String> _allPositions = Lists.newArrayList();
		private List<String> _enabledPositions; // null means all positions should be enabled
		private PositionsPanel(DataCollector dataCollector) { 
			super(new MigLayout());
			_dataCollector = dataCollector;
			setBorder(BorderFactory.createTitledBorder("Positions"));
			
			_allCheckBox = new JCheckBox("All", true);
			DefaultListModel<String> positionsListModel = new DefaultListModel<>();
			for (String position : dataCollector._positions) {
				positionsListModel.addElement(position);
				_allPositions.add(position);
			}
			_positionsList = new JList<>(positionsListModel);
			_positionsList.setVisibleRowCount(5);
			_positionsList.setCellRenderer(new PositionsListCellRenderer());
			_positionsList.setEnabled(false);
			add(_allCheckBox, "wrap");
			add(new JScrollPane(_positionsList), "w :120:");
			_allCheckBox.addActionListener(this);
			_positionsList.addListSelectionListener(this);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			boolean all = _allCheckBox.isSelected();
			_positionsList.setEnabled(!all);
			if (all) _positionsList.clearSelection();
			updatePositionSelectionWarning();
		}
		@Override
		public void valueChanged(ListSelectionEvent e) {
			if (!e.getValueIsAdjusting()) {
				updatePositionSelectionWarning();
			}
		}

		/**
		 * Rebuilds the enabled positions from the chosen codes through the code-to-positions map;
		 * an empty list of codes leaves no position enabled, and null enables all of them.
		 */
		void notifyControlCodesSelectionChanged(List<String> selectedControlCodes) {
			if (selectedControlCodes != null) {
				_enabledPositions = Lists.newArrayList();
				for (String controlCode : selectedControlCodes) {
					_enabledPositions.addAll(_dataCollector._controlCodeToPositions.get(controlCode));
				}
			} else {
				_enabledPositions = null;
			}
			// The repaint makes the renderer update the gray state; the warning is then checked
			// again against the new enabled set.
			_positionsList.repaint();
			updatePositionSelectionWarning();
		}
		
		/**
		 * Expands the selection to prefixed strings and then removes the ones judged disabled, so
		 * the result only holds pairs whose position is enabled.
		 */
		List<String> getSelection() {
			List<String> selection = getRealSelection();
			if (_enabledPositions != null) {
				// Only take the enabled positions
				selection.removeAll(getDisabledSelectedPositions());
			}
			return selection;
		}
		
		/**
		 * Returns the prefixed selections whose position matches no enabled position, either
		 * exactly or as a "-position" ending; the positions panel uses it for its result and the
		 * dialog for its warning text.
		 */
		List<String> getDisabledSelectedPositions() {
			if (_enabledPositions == null) return Lists.newArrayList(); // none are disabled.
			
			List<String> disabledSelectedPositions = getRealSelection();
			
			// Keep only the selected positions that match no enabled position
			Iterables.removeIf(disabledSelectedPositions, new Predicate<String>() { 
				@Override
				public boolean apply(final String position) {
					for (String enabled : _enabledPositions) {
						if (position.equals(enabled) || position.endsWith("-" + enabled)) { /* plain or control-code-prefixed */
							return true; // it is NOT disabled
						}
					}
					return false; // it is disabled. 
				}
			});
			return disabledSelectedPositions;
		}
		/**
		 * Pairs each chosen position with each distinct control code linked to it, so position P1
		 * under codes 10 and 12 gives "10-P1" and "12-P1"; a position with no control code adds
		 * nothing.
		 */
		private List<String> getRealSelection() {
			List<String> selection = Lists.newArrayList();
			List<String> basicPositions = _allCheckBox.isSelected() ? _allPositions : _positionsList.getSelectedValuesList();
			for (String basicPosition : basicPositions) { 
				// The HashSet removes the repeated codes the multimap holds, one for each
				// activity, so each pair appears once; the order of codes within one position is
				// not fixed.
				Collection<String> applicableControlCodes = new HashSet<>(_dataCollector._positionToControlCode.get(basicPosition));
				for (String controlCode : applicableControlCodes) { 
					String ccPosition = controlCode + "-" + basicPosition;
					selection.add(ccPosition);
				}
			}
			System.out.println("Getting positon selections: " + basicPositions + " -> " + selection);
			return selection;
		}
		
		/**
		 * Leaves the default rendering in place and only recolors the text: gray for positions
		 * outside the enabled set, and the normal or selection color otherwise.
		 */
		private class PositionsListCellRenderer extends DefaultListCellRenderer {
			private static final long serialVersionUID = 1L;
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				Color foreground;
				// The list shows plain positions, so they are compared directly with the plain
				// enabled names.
				if (_enabledPositions == null || _enabledPositions.contains(value)) {
					foreground = isSelected ? list.getSelectionForeground() : list.getForeground();
				} else { 
					foreground = Color.gray;
				}
				
				setForeground(foreground);
				return this;	
			}
		}
	}
	
	/**
	 * One checkbox per collected resource type, two to a row, with only "Labor" checked at the
	 * start.
	 */
	private class ResourceTypesPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		
		private ResourceTypesPanel(DataCollector dataCollector) { 
			super(new MigLayout("wrap 2"));
			setBorder(BorderFactory.createTitledBorder("Resource Types"));
			for (String resourceType : dataCollector._resourceTypes) { 
				boolean selected = "Labor".equals(resourceType);
				add(new JCheckBox(resourceType, selected));
			}
		}
		
		List<String> getSelection() {
			List<String> selection = Lists.newArrayList();
			for (Component c : getComponents()) {
				// The cast holds because the constructor adds nothing but checkboxes to this
				// panel.
				JCheckBox checkBox = (JCheckBox) c;
				if (checkBox.isSelected()) {
					selection.add(checkBox.getText());
				}
			}
			return selection;
		}
	}
	
	/**
	 * Lets the user pick the CMES target environment from the list supplied by the save helper.
	 */
	private class CmesDetailPanel extends JPanel { 
		private static final long serialVersionUID = 1L;

		JComboBox<String> _environments;

		private CmesDetailPanel(){
			super(new MigLayout("wrap 2"));
			setBorder(BorderFactory.createTitledBorder("CMES Details"));

			// Assumes the helper given to the constructor is an EasySaveAndExport; otherwise the
			// cast fails while the panel is being built.
			String[] environments = ((EasySaveAndExport) _easySaveHelper).getCmesEnvironments();
			// The single-entry fallback makes sure the combo is never empty, so selecting index 0
			// cannot fail.
			if (environments == null || environments.length == 0) {
				String[] testDefault = {"ITX3"};
				environments = testDefault;
			}
			_environments = new JComboBox<String>(environments);
			_environments.setSelectedIndex(0);
			add(new JLabel("Target Environment"));
			add(_environments);
		}

		String getSelection(){
			return (String) _environments.getSelectedItem();
		}

		void setDefinitions(CmadJssExportDefinition exportDefinitions) {
			exportDefinitions.setCmesEnvironment(getSelection());
		}
	}
	
	/**
	 * Offers a choice of WIP schedule type between "Baseline" and "Recovery", with "Baseline"
	 * selected at the start.
	 */
	private class WipDetailPanel extends JPanel { 
		private static final long serialVersionUID = 1L;
		
		JComboBox<String> _target;

		private WipDetailPanel(){
			super(new MigLayout("wrap 2"));
			setBorder(BorderFactory.createTitledBorder("WIP Details"));

			String[] choices = {"Baseline", "Recovery"};
			_target = new JComboBox<String>(choices);
			_target.setSelectedIndex(0);
			add(new JLabel("Schedule Type"));
			add(_target);
		}

		String getSelection(){
			return (String) _target.getSelectedItem();
		}
		
		void setDefinitions(CmadJssExportDefinition exportDefinitions) {
			exportDefinitions.setWipScheduleType(getSelection());
		}
	}
	
	/**
	 * Two free-text date fields, filled at first from the span of the selected positions'
	 * activities, and parsed again each time input is read.
	 */
	private class DateRangePanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private DataCollector _dataCollector;
		private CalendarParser _calendarParser = new CalendarParser();
		private JTextField _rangeStartField;
		private JTextField _rangeEndField;
		
		private DateRangePanel(DataCollector dataCollector) {
			super(new MigLayout());
			_dataCollector = dataCollector;
			setBorder(BorderFactory.createTitledBorder("Date Range"));
			
			_rangeStartField = new JTextField(12);
			_rangeEndField = new JTextField(12);
			add(_rangeStartField);
			add(new JLabel("-"));
			add(_rangeEndField);
			// At this point the positions panel has "All" checked, so the default span covers
			// every prefixed position with a control code.
			changeDefaultInputs(_positionsPanel.getSelection());
		}
		
		/**
		 * Takes the earliest "start date" and latest "end date" of the activities found under the
		 * given keys; for example activities running 3 to 9 and 5 to 12 give 3 and 12. null falls
		 * back to the plain position list.
		 */
		void changeDefaultInputs(List<String> selectedPositions) {
			if (selectedPositions == null) selectedPositions = _dataCollector._positions;
			ShaiCalendar earliestStart = null;
			ShaiCalendar latestEnd = null;
			for (String position : selectedPositions) { 
				for (ActivityWrapper activity : _dataCollector._positionToActivities.get(position)) { 
					ShaiCalendar activityStart = (ShaiCalendar) activity.getPropertyValue("start date");
					if (activityStart != null && (earliestStart == null || activityStart.before(earliestStart))) {
						earliestStart = activityStart;
					}
					ShaiCalendar activityEnd = (ShaiCalendar) activity.getPropertyValue("end date");
					if (activityEnd != null && (latestEnd == null || activityEnd.after(latestEnd))) {
						latestEnd = activityEnd;
					}
				}
			}
			// A field is only overwritten when a date was found, so with no dated activities it
			// keeps whatever text it had.
			if (earliestStart != null) {
				_rangeStartField.setText(_calendarParser.format(earliestStart, null));
			}
			if (latestEnd != null) {
				_rangeEndField.setText(_calendarParser.format(latestEnd, null));
			}
		}
		
		/**
		 * Both fields are parsed in order; the first field that fails throws a ParseException, and
		 * verifyData shows its message to the user.
		 */
		Pair<ShaiCalendar, ShaiCalendar> getInput() throws ParseException {
			ShaiCalendar startCalendar = _calendarParser.parse(_rangeStartField.getText(), null);
			ShaiCalendar endCalendar = _calendarParser.parse(_rangeEndField.getText(), null);
			return new Pair<>(startCalendar, endCalendar);
		}
	}

	/**
	 * Returns null when either date fails to parse; otherwise it gathers the same selections as
	 * buildExportDefinition into a UserInput, keeping empty resource type lists as they are.
	 */
	UserInput getUserInput() {
		Pair<ShaiCalendar, ShaiCalendar> dateRange;
		try {
			dateRange = _dateRangePanel.getInput();
		} catch (ParseException e) { 
			return null;
		}
		
		UserInput userInput = new UserInput();
		userInput._startDate = dateRange.first;
		userInput._endDate = dateRange.second;
		userInput._exportRegions = _selectExportRegionsPanel.getSelection();
		userInput._jssDbScheduleName = _jssDbScheduleNameField.getText();
		userInput._controlCodes = _controlCodesPanel.getSelection();
		System.out.println("User input = " + userInput._controlCodes);
		userInput._positions = _positionsPanel.getSelection();
		userInput._resourceTypes = _resourceTypesPanel.getSelection();
		userInput._segmentJobs = _segmentJobsCheckBox.isSelected();
		return userInput;
	}
	/**
	 * A plain holder with public fields that getUserInput fills from the dialog's panels.
	 */
	public static class UserInput { 
		public List<String> _exportRegions;
		public String _jssDbScheduleName;
		public List<String> _controlCodes;
		public List<String> _positions;
		public List<String> _resourceTypes;
		public ShaiCalendar _startDate;
		public ShaiCalendar _endDate;
		public boolean _segmentJobs;
	}
	
	/**
	 * Takes the current file's name and removes a trailing ".cmp", so "plan.cmp" becomes "plan";
	 * when no file is open it returns an empty name.
	 */
	private String getDefaultJssDbScheduleName() {
		String name = SchedulingFileManager.getCurrentFilename();
		if ( name != null ) {
			String extension = ".cmp";
			if( name.endsWith( extension ) ) {
				name = name.substring( 0, name.length() - extension.length() );
			}
		} else { 
			name = "";
		}
		return name;
	}
	
	/**
	 * Called by both panels on every change that affects them; it lists the selected prefixed
	 * positions that lie outside the chosen control codes, or clears the label when there are
	 * none.
	 */
	private void updatePositionSelectionWarning() { 
		List<String> disabledSelectedPositions = _positionsPanel.getDisabledSelectedPositions();
		if (disabledSelectedPositions.isEmpty()) {
			_positionSelectionWarningLabel.setText("");
		} else {
			String format = "The following selected positions will be ignored because they are not related to the selected control codes: %s";
			// The width limit is applied to the format text before the position names are put in.
			format = DialogUtils.enforceMaxWidthOnWrappableText(format, 350);
			String warning = String.format(format, Joiner.on(", ").join(disabledSelectedPositions));
			_positionSelectionWarningLabel.setText(warning);
		}
	}
}
