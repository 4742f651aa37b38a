/*
 * Builds the GUI for a dialog that picks the line/model combinations going into a composite model,
 * on top of the state and panels of EditRateDefinitionDialog. initGui places an import/export
 * toolbar above a split pane, with the master schedule panel on top and the model mappings panel
 * plus a checkbox below, and puts a hint and the Cancel/OK buttons at the bottom. After the layout
 * is built, it applies any line range already held in the rate definition state and listens for
 * SCHEDULE_MODE changes on that state.
 */
package com.drarator.boeing.ui.view.multirun;

import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Provider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

public class CreateCompositeDialog extends EditRateDefinitionDialog {

	/** Creates a new instance of CreateCompositeDialog */
	public CreateCompositeDialog(Window owner, SchedulingMenuBar menuBar) {
		super(owner,menuBar,true,"Define Composite Model Components");
	}

	@Override
	protected void initGui() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// Both actions work on the same _rateDefinitionState that the panels below edit.
		toolBar.add(new ExportRateDefinitionAction(_rateDefinitionState));
		toolBar.add(new ImportRateDefinitionAction(_rateDefinitionState));
	
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory
				.createMatteBorder(1, 0, 0, 0, Color.decode("#696969")));

		JPanel northPanel = new JPanel(new MigLayout("nogrid, insets 5"));
		String shortHint = _createComposite 
				? "Define the desired build information.<br>You may use a build pattern, or generate the lines and edit them based on a master schedule.<br>"
				: "Define the desired build information.<br>You may use a build pattern, or generate the lines and edit them based on a master schedule.<br>";

		// The composite text describes loading all lines into one model; the other describes
		// serial scheduling, one model at a time.
		String longHint = _createComposite
				? "Specify which line/model combinations you want to include in your rate analysis.\nYou may choose to define a desired rate, and use that to generate the appropriate date information, or you may choose to generate the desired number of line numbers and set date information from another source.\nThe selection pattern determines which lines will actually be included in the analysis.\nNote that for full accuracy in a shared-resource environment, you should select a contiguous block of line numbers, so that they can interact realistically.\n\nThis version of multi-ship scheduling will load all specified line numbers into a single composite model.\nYou will be given the opportunity to edit the resulting model before scheduling.\nWhen you schedule, it will schedule in standard multi-ship mode, sharing resources that are not 'plane specific' as appropriate.\n\nThis version works well for small models, or short series of line numbers. It is not recommended for more than 20K cumulative jobs (across all line numbers to be included)."
				: "Specify which line/model combinations you want to include in your rate analysis.\nYou may choose to define a desired rate, and use that to generate the appropriate date information, or you may choose to generate the desired number of line numbers and set date information from another source.\nThe selection pattern determines which lines will actually be included in the analysis.\nNote that for full accuracy in a shared-resource environment, you should select a contiguous block of line numbers, so that they can interact realistically.\n\nThis version of multi-ship scheduling will run the scheduling serially.\nIt will load each model, schedule it, note any resource usage on shared resources (e.g. labor, determined by ‘plane specific’ property), and then load the next model.\n\nThis version works well for large models, or long series of line numbers.";
		
		// Rewraps the long hint to a maximum width of 500 before it goes into the hint panel.
		longHint = DialogUtils.enforceMaxWidthOnWrappableText(longHint, 500);
		
		// The hint title also depends on _createComposite.
		JPanel hintPanel = DialogUtils.initHintPanel(shortHint, longHint, _createComposite 
				? "Define Composite Model for Rate Analysis" :"Define the Rate Definition");
		
		northPanel.add(hintPanel, "wrap");


		JSplitPane childSplitPane = new JSplitPane();
		
		// get reads _rateDefPanel on every call, so the master schedule panel sees the current
		// target flow time rather than one fixed when this dialog was built.
		Provider<Double> targetFlowTimeProvider = new Provider<Double>(){
			@Override
			public Double get() {
				return _rateDefPanel.getTargetFlowTime();
			}
		};
		// Assigned here so that the line-range step at the end of initGui can use it.
		_masterScheduleDefinitionPanel = new MasterScheduleDefinitionPanel(_rateDefinitionState, targetFlowTimeProvider,_firingOrderDefinitionProvider);
		childSplitPane.setTopComponent(_masterScheduleDefinitionPanel);
		
		JPanel thirdPanel = new JPanel(new BorderLayout());
		thirdPanel.add(initDefineModelMappingsPanel());
		// Placed south of the mappings panel, inside the split pane's bottom half.
		_schedBasedOnSourceModels = new JCheckBox("schedule based on single-ship models");
		thirdPanel.add(_schedBasedOnSourceModels, BorderLayout.SOUTH);

		childSplitPane.setBottomComponent(thirdPanel);

		String longFinalHint =  DialogUtils.enforceMaxWidthOnWrappableText(
				"The composite builder iterates through each line that you have selected.\nIt will load the file that corresponds to the model for that line number. It will update the line number appropriately, applying any available learning curve information. If start and end date information is available, this will also be applied.\nThe resulting jobs and projects will be added into the meta-model that contains all line numbers so far.\nAny resources or calendars that are not already known in the meta-model will also be transferred (note that all matching is done by name, so if you want shared resources, it is important to maintain consistent naming convensions).\nIf your model has position-level relationships, these will be propagated across the line numbers appropriately. \nUpon completion, Aurora will offer to schedule the model for you, or will give you the option to inspect and manually edit the model (you may then schedule at any subsequent time).\n\nYour final state will be a composite model including your start model, and the model for each selected line number.\nNormally your initial model should only include firing order and general model information (e.g. shared resources and calendars), since anything in the original model will carry over into the composite."
				, 500);
		
		// The short final hint is HTML, while the long one is plain text wrapped at width 500.
		JPanel finHintPanel = DialogUtils.initHintPanel("<html>The analysis will go through the selected lines and load the corresponding models into a meta-model.<br> </html>", 
				longFinalHint, "Analysis Explanation");
		
		JButton cancelButton = new JButton(new CloseAction());
		JButton okButton = new JButton(new OkAction());
		
		mainPanel.add(childSplitPane);
		
		JPanel southPanel = new JPanel(new MigLayout("nogrid, fill") );
		southPanel.add(finHintPanel, "wrap");
		southPanel.add(cancelButton, "center");
		southPanel.add(okButton);
		
		// Runs after the hint and both buttons are added, so they are already children of the
		// panel when it runs.
		TextUtils.adjustFontOfPanelChildren(southPanel, true, false);
		
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		
		// finally, put everything together		
		getContentPane().add(toolBar,BorderLayout.NORTH);
		// The toolbar goes north and the main panel takes the remaining space.
		getContentPane().add(mainPanel);
		
		// add listeners
		if (_rateDefinitionState.getStartLine() != null && _rateDefinitionState.getEndLine() != null) {
			// The range is applied only when both start and end lines are set, so a range the
			// state already holds shows without being entered again.
			_masterScheduleDefinitionPanel.autoApplyLineRangeInput();
		}
		// Registers this dialog for SCHEDULE_MODE changes only after all panels exist, so any
		// change it handles finds them built.
		_rateDefinitionState.addPropertyChangeListener("SCHEDULE_MODE", this);
	}
}
