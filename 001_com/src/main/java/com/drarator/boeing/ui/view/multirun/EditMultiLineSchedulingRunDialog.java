/*
 * Lets the user pick which firing order steps (line numbers) go into a multi-line analysis and
 * which model file each model maps to, then sends the message that starts the analysis. A
 * FiringOrderState holds the definition shown in the top panel. When its "STEPS" property changes,
 * the step selection is cleared and the mapping state gets the new list. Selection, mappings and
 * series parameters sit in static state objects, so every instance of the dialog shares them and
 * they outlive any one dialog. Showing the dialog with no steps first offers to define or import a
 * firing order. The Run button validates, checks for unsaved edits, dispatches the message and
 * disposes.
 */
package com.drarator.boeing.ui.view.multirun;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.MessageDispatchAction;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.text.TextUtils;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.Provider;
import com.drarator.aurora.util.preferences.SelectedPreferences;
import com.drarator.boeing.model.elements.properties.FiringOrderDefinition;
import com.drarator.boeing.model.elements.properties.FiringOrderStep;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Populates its top panel with the existing firing order steps. The bottom panel allows you to map model files to selection of line numbers.
 * 
 */
public class EditMultiLineSchedulingRunDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Message name that the firing order editor opened from this dialog dispatches through its
	 * supplemental close action.
	 */
	public static final String SHOW_MSG = "ShowEditMultiLineSchedulingRunDialog";

	private static final String FIRING_ORDER_SHORT_HINT = "Refine the selected line numbers and specify when they should be selected for the multi-run analysis.";
	private static final String FIRING_ORDER_LONG_HINT = "This section defines the line number/model combinations that should be scheduled in the multi-line analysis.<br>" +
			"Although you can make edits to the selected line number range and selected models, if you need more extensive edits it is recommended that you go to the " +
			"firing order dialog (see toolbar at top).<br>" +
			"Specify the selection frequency and period and hit Apply to auto-select the specified pattern. You can then edit it as desired in the table below.";

	private static final String FINAL_SHORT_HINT = "The analysis will go through the selected lines, load each corresponding model, and run the schedule for that line.<br>" +
			"The resulting statistics will be displayed on completion.<br>";
	private static final String FINAL_LONG_HINT = "The multi-line flow time analysis iterates through each line that you have selected.\n" +
			"It will load the file that corresponds to the model for that line number. It will update the line number appropriately, applying any available learning curve information.\n" +
			"As it goes, it will compile the flow times for each result, and on completion it will show a flow time graph.\n" +
			"\n" +
			"Your final state will be the last file loaded, with access to the flow time information.\n" +
			"Note that the model that you have open when you start is only relevant insofar as it supplies any saved firing order information.";

	private FileActionHelper _fileActionHelper;

	private FiringOrderState _firingOrderState;
	/**
	 * Reads _firingOrderState at each get call rather than caching, so callers always see the
	 * definition currently held, including one set after construction.
	 */
	private Provider<FiringOrderDefinition> _firingOrderDefinitionProvider;
	private MyFiringOrderResultsPanel _firingOrderResultsPanel;
	private DefineModelMappingsPanel _defineModelMappingsPanel;

	/**
	 * Static, so selections, mappings and series settings carry over from one dialog instance to
	 * the next.
	 */
	private final static MultiLineSchedulingRunState MULTI_LINE_SCHEDULING_RUN_STATE = new MultiLineSchedulingRunState();
	private final static SelectedStepsState SELECTED_STEPS_STATE = new SelectedStepsState();
	/**
	 * Must be declared after SELECTED_STEPS_STATE, because static fields are initialized in
	 * textual order and this initializer needs that instance.
	 */
	private final static DefineModelMappingsState DEFINE_MODEL_MAPPINGS_STATE = new DefineModelMappingsState(SELECTED_STEPS_STATE);

	public EditMultiLineSchedulingRunDialog(Window parent, SchedulingMenuBar menuBar) {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		super(parent, "Edit the Multi-line Scheduling Run", Dialog.ModalityType.APPLICATION_MODAL);

		_fileActionHelper = menuBar.getFileActionHelper();
		_firingOrderState = new FiringOrderState();
		_firingOrderDefinitionProvider = new Provider<FiringOrderDefinition>() {
			@Override
			public FiringOrderDefinition get() {
				return _firingOrderState._firingOrderDefinition;
			}
		};

		// _fileActionHelper and the provider must be assigned before this point, because
		// initDefineModelMappingsPanel passes both to the mappings panel.
		_firingOrderResultsPanel = new MyFiringOrderResultsPanel(_firingOrderState);
		initDefineModelMappingsPanel();

		JSplitPane splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setDividerLocation(0.5);
		// A resize weight of 0.5 shares any extra height equally between the steps table and the
		// mappings panel.
		splitPane.setResizeWeight(0.5);
		splitPane.setTopComponent(_firingOrderResultsPanel);
		splitPane.setBottomComponent(_defineModelMappingsPanel);

		JToolBar toolBar = initToolBar();
		JButton closeButton = new JButton(new CloseAction());
		JButton okButton = new JButton(new OkAction());

		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(splitPane);
		// Wraps the long explanation to a maximum width of 500 before it goes into the collapsible
		// hint panel.
		String longFinalHint = DialogUtils.enforceMaxWidthOnWrappableText(FINAL_LONG_HINT, 500);
		JPanel hintPanel = DialogUtils.initHintPanel(FINAL_SHORT_HINT, longFinalHint, "Analysis Explanation");
		JPanel southPanel = new JPanel(new MigLayout("nogrid, fill"));
		southPanel.add(hintPanel, "wrap");
		southPanel.add(closeButton, "center");
		southPanel.add(okButton);
		TextUtils.adjustFontOfPanelChildren(southPanel, true, false);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		// Selected steps refer to the previous step list, so any change of steps drops the
		// selection and then passes the new list to the mapping state. The cast assumes the
		// event's new value is a List of FiringOrderStep.
		_firingOrderState.addPropertyChangeListener("STEPS", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				SELECTED_STEPS_STATE.clearSelectedSteps();
				DEFINE_MODEL_MAPPINGS_STATE.notifyStepsChanged((List<FiringOrderStep>) evt.getNewValue());
			}
		});
	}

	@Override
	public void setVisible(boolean b) {
		// Only showing is intercepted; hiding goes straight to the superclass.
		if (b) {
			FiringOrderDefinition firingOrder = _firingOrderDefinitionProvider.get();
			// A missing definition, a null step list and an empty step list are all treated as "no
			// firing order".
			if (firingOrder == null || firingOrder.getSteps() == null || firingOrder.getSteps().size() == 0) {
				String[] buttons = new String[] {"Define Firing Order", "Import Firing Order", "Show Multi-Line Dialog"};
				// The result is the index of the chosen button, or JOptionPane.CLOSED_OPTION (-1)
				// if the prompt is closed.
				int rc = JOptionPane.showOptionDialog(this,
						"You do not currently have a firing order defined.\nIt is recommended that you shortcut to the define firing order dialog, or import a firing order.\nWhat would you like to do?",
						"Firing Order Source", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[0]);
				// Choice 0 opens the firing order editor, which disposes this dialog, so this
				// dialog is not shown here. Choice 1 imports and then shows it. Choice 2 or
				// closing the prompt (-1) shows it unchanged.
				if (rc == 0) {
					new ShowEditFiringOrderDialogAction().actionPerformed(null);
				} else if (rc == 1) {
					new ImportFromCsvAction(this, _firingOrderState).actionPerformed(null);
					super.setVisible(b);
				} else {
					super.setVisible(b);
				}
				return;
			}
		}

		super.setVisible(b);	
	}

	private void initDefineModelMappingsPanel() {
		_defineModelMappingsPanel = new DefineModelMappingsPanel(DEFINE_MODEL_MAPPINGS_STATE, _fileActionHelper, _firingOrderDefinitionProvider);
		// Fills the mapping table from the shared state right away, so mappings kept from an
		// earlier dialog appear when it opens.
		_defineModelMappingsPanel.getTablePanel().refreshRows();
	}

	private JToolBar initToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);

		toolBar.add(new ShowEditFiringOrderDialogAction());
		toolBar.add(new ImportFromCsvAction(this, _firingOrderState));

		return toolBar;
	}


	/**
	 * Replaces this dialog with the firing order editor, parented to the same owner. When the
	 * editor closes, it dispatches SHOW_MSG.
	 */
	private class ShowEditFiringOrderDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private ShowEditFiringOrderDialogAction() {
			super("", GuiUtil.NEW_ICON);
			putValue(SHORT_DESCRIPTION, "Edit the firing order");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The dialog is disposed before the editor is built; getOwner still returns the
			// original owner after dispose.
			dispose();
			Window parent = getOwner();
			EditFiringOrderDialog firingOrderDialog = new EditFiringOrderDialog(parent);
			firingOrderDialog.setSupplementalCloseAction(new MessageDispatchAction(SHOW_MSG));
			DialogUtils.showDialog(firingOrderDialog, parent);
		}
	}

	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private CloseAction() {
			super("Close");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			dispose();
		}
	}

	private class OkAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private OkAction() {
			super("Run Multi-Line Analysis");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!validateUserInput()) {
				return;
			}
			if (!checkForStaleData()) {
				return;
			}
			AuroraMessage analysisTrigger = new AuroraMessage("RunFlowAnalysisMultilineMultirunMsg");
			// The message carries the model-to-file mappings, the selected steps and an iteration
			// count equal to the number of selected steps.
			Map<String, Pair<SelectedPreferences.IoStrategy, String>> modelMappings = DEFINE_MODEL_MAPPINGS_STATE.getModelMappingsAsMap();
			analysisTrigger.setField("model mapping", modelMappings);
			List<FiringOrderStep> selSteps = SELECTED_STEPS_STATE.getSelectedSteps(true);
			analysisTrigger.setField("selected steps", selSteps);
			analysisTrigger.setField("number of iterations", SELECTED_STEPS_STATE.getSelectedSteps().size());
			GuiFacade.getDispatcher().sendMessage(analysisTrigger);
			dispose();
		}

		/**
		 * @return true if valid, false if there's an error (which is shown to the user)
		 */
		private boolean validateUserInput() {
			String error = null;
			if (SELECTED_STEPS_STATE.getSelectedSteps().isEmpty()) {
				error = "You must select at least one step to run";
			} else {
				Set<String> modelsWithNoMapping = DEFINE_MODEL_MAPPINGS_STATE.getModelsWithNoMapping();
				if (!modelsWithNoMapping.isEmpty()) {
					error = new StringBuilder("You must create a mapping for the following models: ")
							.append(Joiner.on(", ").join(modelsWithNoMapping)).toString();
				}
			}
			if (error != null) {
				JOptionPane.showMessageDialog(EditMultiLineSchedulingRunDialog.this, error, "Error", JOptionPane.ERROR_MESSAGE);
			}
			return error == null;
		}

		/**
		 * Returns true straight away when the titular file has no edits since its last save.
		 * Otherwise the user decides whether to go on.
		 */
		private boolean checkForStaleData() {
			boolean needsSave = TitularFileFeedbackTracker.getSingleton().hasBeenEditedSinceSave();
			if (!needsSave) {
				return true;
			}

			String actionTerm = "flow-time analysis";
			int result = JOptionPane.showConfirmDialog(EditMultiLineSchedulingRunDialog.this,
					new StringBuilder("You have made edits to your model since the last save.\n")
							.append("The ").append(actionTerm).append(" will destructively modify the data in this session.\n")
							.append("It is recommended that you close out of the dialog, save the model, and then resume the ").append(actionTerm).append(".\n")
							.append("\n")
							.append("Do you want to continue with the ").append(actionTerm).append("?")
							.toString(),
							"Continue Analysis?",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
			// OK_OPTION and YES_OPTION share the value 0, so "Yes" continues. "No" or closing the
			// prompt (-1) returns false.
			if (result == JOptionPane.OK_OPTION) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Extends the shared results panel with a series-selection input, seeded from the last series
	 * length and period stored in the static run state.
	 */
	private class MyFiringOrderResultsPanel extends FiringOrderResultsPanel {
		private static final long serialVersionUID = 1L;

		public MyFiringOrderResultsPanel(FiringOrderState firingOrderState) {
			super(firingOrderState, FIRING_ORDER_SHORT_HINT, FIRING_ORDER_LONG_HINT);
			SelectBySeriesInputPanel<FiringOrderStep> selectBySeriesInputPanel = new SelectBySeriesInputPanel<>(new MyCustomizer(),
					MULTI_LINE_SCHEDULING_RUN_STATE._seriesLength, MULTI_LINE_SCHEDULING_RUN_STATE._period);
			_subpanelNorth.add(selectBySeriesInputPanel, "newline");
		}

		@Override
		protected ResultsTableModel initResultsTableModel() {
			return new MyResultsTableModel(_firingOrderState);
		}

		@Override
		protected void recalculateStepsFromPatterns(Integer startLine, Integer endLine) {
			String question = "<html>Would you like to keep the current line number/model mappings and just update the range, or would you<br>" +
					"like to reset the mappings based on the underlying patterns (as specified in the firing order definition)?</html>";
			JPanel panel = new JPanel(new MigLayout("wrap 1, insets 0"));
			panel.add(new JLabel(question));
			JRadioButton adjustRangeButton = new JRadioButton("Adjust range", true);
			JRadioButton recalculateButton = new JRadioButton("Recalculate from patterns");
			JRadioButton openFiringOrderDefButton = new JRadioButton("Open firing order definition");
			ButtonGroup buttonGroup = new ButtonGroup();
			for (JRadioButton radioButton : new JRadioButton[] {adjustRangeButton, recalculateButton, openFiringOrderDefButton}) {
				panel.add(radioButton);
				buttonGroup.add(radioButton);
			}
			// The confirm dialog is parented to the window holding this panel, so it centers over
			// the dialog.
			Window window = SwingUtilities.getWindowAncestor(this);
			int result = JOptionPane.showConfirmDialog(window, panel, "TODO", JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				if (adjustRangeButton.isSelected()) {
					adjustRangeForSteps(startLine, endLine);
				} else if (recalculateButton.isSelected()) {
					super.recalculateStepsFromPatterns(startLine, endLine);
				} else {
					new ShowEditFiringOrderDialogAction().actionPerformed(null);
				}
			}
		}

		/**
		 * Keeps the existing steps that fall inside the new range and builds steps from patterns
		 * only for lines outside the old range. The index arithmetic relies on the old steps
		 * holding consecutive, ascending line numbers, one step per line.
		 */
		private void adjustRangeForSteps(Integer startLine, Integer endLine) {
			List<FiringOrderStep> oldSteps = _firingOrderState.getFiringOrderDefinition().getSteps();
			// With no old steps to keep, this falls back to a full recalculation from patterns.
			if (oldSteps.isEmpty()) {
				super.recalculateStepsFromPatterns(startLine, endLine);
				return;
			}
			List<FiringOrderStep> newSteps = Lists.newArrayList();
			int oldFirstLineNumber = oldSteps.get(0).getLineNumber();
			int oldLastLineNumber = oldSteps.get(oldSteps.size() - 1).getLineNumber();
			// No overlap, for example old 10–20 and new 25–30: every step comes from patterns.
			if (endLine < oldFirstLineNumber || startLine > oldLastLineNumber) {
				newSteps.addAll(buildStepsFromPatterns(startLine, endLine));
			} else if (startLine >= oldFirstLineNumber && endLine <= oldLastLineNumber) {
				int fromIndex = startLine - oldFirstLineNumber;
				int toIndex = endLine - oldFirstLineNumber + 1;
				newSteps.addAll(oldSteps.subList(fromIndex, toIndex));
			} else if (startLine < oldFirstLineNumber && endLine > oldLastLineNumber) {
				newSteps.addAll(buildStepsFromPatterns(startLine, oldFirstLineNumber - 1));
				newSteps.addAll(oldSteps);
				newSteps.addAll(buildStepsFromPatterns(oldLastLineNumber + 1, endLine));
			} else if (startLine < oldFirstLineNumber) {
				newSteps.addAll(buildStepsFromPatterns(startLine, oldFirstLineNumber - 1));
				int toIndex = endLine - oldFirstLineNumber + 1;
				newSteps.addAll(oldSteps.subList(0, toIndex));
			} else {
				int fromIndex = startLine - oldFirstLineNumber;
				newSteps.addAll(oldSteps.subList(fromIndex, oldSteps.size()));
				newSteps.addAll(buildStepsFromPatterns(oldLastLineNumber + 1, endLine));
			}

			// Replaces the steps on the shared state; the dialog's "STEPS" listener clears the
			// selection when that property changes.
			_firingOrderState.setSteps(newSteps);
		}

		private class MyCustomizer implements SelectBySeriesInputPanel.Customizer<FiringOrderStep> {
			@Override
			public Provider<FiringOrderDefinition> getFiringOrderDefinitionProvider() {
				return _firingOrderDefinitionProvider;
			}

			@Override
			public void callback(List<FiringOrderStep> toSelect, int seriesLength, int period) {
				SELECTED_STEPS_STATE.clearSelectedSteps();
				for (FiringOrderStep step : toSelect) {
					SELECTED_STEPS_STATE.addSelectedStep(step);
				}
				((MyResultsTableModel)_resultsTable.getModel()).fireTableDataChanged();
				// Stored in the static run state, so the next series panel built starts from these
				// values.
				MULTI_LINE_SCHEDULING_RUN_STATE._seriesLength = seriesLength;
				MULTI_LINE_SCHEDULING_RUN_STATE._period = period;
			}
		}

		private class MyResultsTableModel extends ResultsTableModel {
			private static final long serialVersionUID = 1L;
			private MyResultsTableModel(FiringOrderState firingOrderState) {
				super(firingOrderState);
			}

			@Override
			protected List<AuroraTableModel.AuroraTableColumn<FiringOrderStep>> initColumns() {
				List<AuroraTableModel.AuroraTableColumn<FiringOrderStep>> columns = super.initColumns();
				columns.add(0, new IsSelectedColumn(SELECTED_STEPS_STATE));
				return columns;
			}
		}
	}
}
