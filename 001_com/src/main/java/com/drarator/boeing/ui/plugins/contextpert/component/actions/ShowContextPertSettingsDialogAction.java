/*
 * Action that opens a modal dialog to edit the ContextPertSettings held by the plot logic. The
 * settings cover predecessor depth, successor depth and a neighbour count cutoff, each paired with
 * an on/off checkbox. actionPerformed builds the controls from the current settings and shows an
 * OK/Cancel dialog. Only on OK does it write the control values back into that same settings
 * object and call update on the logic. The control fields are filled by buildSettingsPanel and
 * read afterwards, so they always hold the controls of the latest dialog.
 */
package com.drarator.boeing.ui.plugins.contextpert.component.actions;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertPlotLogic;
import com.drarator.boeing.ui.plugins.contextpert.logic.ContextPertSettings;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

@Deprecated
public class ShowContextPertSettingsDialogAction implements ActionListener {
	
	// --- Fields ---
	
	private ContextPertPlotLogic _plotLogic;

	/**
	 * These controls are recreated on every dialog and read only after it closes with OK.
	 */
	private JCheckBox _includePredecessorsCB;
	private JSpinner _predecessorsDepthSpinner;

	private JCheckBox _includeSuccessorsCB;
	private JSpinner _successorsDepthSpinner;
	
	private JCheckBox _useNeighborCountCutoffCB;
	private JSpinner _neighborCountCutoffSpinner;
	
	// --- Constructor ---
	
	public ShowContextPertSettingsDialogAction(ContextPertPlotLogic plotLogic) {
		_plotLogic = plotLogic;
	}
	
	// ---

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Prepare
		Window parent = GuiUtil.getParentWindow((Component) evt.getSource());
		// The settings object is edited in place; no copy is made, so OK changes the logic's own
		// settings directly.
		ContextPertSettings contextPertSettings = _plotLogic.getContextPertSettings();
		
		// Must run before the dialog opens, since it creates the controls that the save step
		// reads.
		JPanel settingsPanel = buildSettingsPanel(contextPertSettings);
		
		// Show dialog
		int option = JOptionPane.showConfirmDialog(parent, settingsPanel,
				"Configure Context", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		
		// Analyze result
		if (option == JOptionPane.OK_OPTION) {
			// Save
			contextPertSettings._includePredecessors = _includePredecessorsCB.isSelected();
			// The spinners hold Integer values from an int SpinnerNumberModel, so the cast from
			// Object unboxes safely. Cancel or closing the dialog skips this whole block and
			// leaves the settings untouched.
			contextPertSettings._predecessorDepth = (int) _predecessorsDepthSpinner.getValue();
			
			contextPertSettings._includeSuccessors = _includeSuccessorsCB.isSelected();
			contextPertSettings._successorDepth = (int) _successorsDepthSpinner.getValue();
			
			contextPertSettings._useNeighborCountCutoff = _useNeighborCountCutoffCB
					.isSelected();
			// The count is saved even when its checkbox is off; the flag alone decides whether it
			// applies.
			contextPertSettings._neighborCountCutoff = (int) _neighborCountCutoffSpinner
					.getValue();
			
			// Update
			_plotLogic.update();
		}
	}
	
	private JPanel buildSettingsPanel(ContextPertSettings contextPertSettings) {
		// Construct controls
		_includePredecessorsCB = new JCheckBox(
				"Include predecessors",
				contextPertSettings._includePredecessors);
		// Each stored value must be at least 1, or the SpinnerNumberModel in createSpinner throws
		// IllegalArgumentException. For example, a depth of 0 makes the dialog fail before it
		// appears.
		_predecessorsDepthSpinner = createSpinner(
				contextPertSettings._predecessorDepth);
		
		_includeSuccessorsCB = new JCheckBox(
				"Include successors",
				contextPertSettings._includeSuccessors);
		_successorsDepthSpinner = createSpinner(
				contextPertSettings._successorDepth);
		
		_useNeighborCountCutoffCB = new JCheckBox(
				"Use neighbor count cutoff",
				contextPertSettings._useNeighborCountCutoff);
		_neighborCountCutoffSpinner = createSpinner(
				contextPertSettings._neighborCountCutoff);
		
		// Create panel
		JPanel panel = new JPanel(new MigLayout("wrap 1"));
		// A titled border with an empty title, used only as a frame around the controls.
		panel.setBorder(BorderFactory.createTitledBorder(""));
		
		// Add elements
		addCheckBoxAndSpinner(panel, _includePredecessorsCB, "Depth:",
				_predecessorsDepthSpinner);
		addCheckBoxAndSpinner(panel, _includeSuccessorsCB, "Depth:",
				_successorsDepthSpinner);
		addCheckBoxAndSpinner(panel, _useNeighborCountCutoffCB, "Count:",
				_neighborCountCutoffSpinner);
		
		return panel;
	}
	
	private JSpinner createSpinner(int value) {
		// The range runs from 1 to Integer.MAX_VALUE in steps of 1, so a saved depth or count is
		// never below 1.
		return new JSpinner(new SpinnerNumberModel(value, 1,
				Integer.MAX_VALUE, 1));
	}
	
	private void addCheckBoxAndSpinner(JPanel panel, JCheckBox checkBox,
			String labelText, JSpinner spinner) {
		JLabel label = new JLabel(labelText);
		// The label is disabled together with the spinner so the whole row greys out.
		List<JComponent> components = Arrays.asList(label, spinner);
		
		// Sets the initial enabled state from the checkbox; the listener below only reacts to
		// later clicks.
		setEnabled(checkBox, components);
		checkBox.addActionListener(evt -> setEnabled(checkBox, components));
		
		panel.add(checkBox);
		// "split 2" puts the label and spinner on one row under the checkbox, indented by 20. "w
		// 50!" then fixes the spinner width at 50.
		panel.add(label, "split 2, gapleft 20");
		panel.add(spinner, "w 50!");
	}
	
	private void setEnabled(JCheckBox checkBox, List<JComponent> components) {
		// Each component takes the checkbox's current selected state, so unchecking disables the
		// label and spinner together.
		components.forEach(c -> c.setEnabled(checkBox.isSelected()));
	}
}
