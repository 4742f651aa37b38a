/*
 * Swing panel for viewing and editing optimizer parameters. The constructor copies the optimizer's
 * values into the fields. setOptimizationParameters writes the current field values back in one
 * setParameters call. The grid holds four label and input pairs: iterations, minimum unit, shift
 * optimization and step search.
 */
package com.drarator.aurora.ui.view.optimization;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptimizationParameterPanel extends JPanel {
	private static final long serialVersionUID = 79433974135455513L;
	protected JCheckBox _previousRunBox;
	protected JCheckBox _stepSearchBox;
	protected JCheckBox _shiftOptBox;
	protected JTextField _numUnitText;
	protected JTextField _numIterText;

	public OptimizationParameterPanel(ResourceOptimizer optimizer) {
		super(new BorderLayout());

		JPanel paramPanel = new JPanel(new GridLayout(4, 2));
		paramPanel.add(new JLabel("Maximum number of iterations:"));
		_numIterText = new JTextField();
		paramPanel.add(_numIterText);

		paramPanel.add(new JLabel("Minimum unit:"));
		_numUnitText = new JTextField();
		paramPanel.add(_numUnitText);

		paramPanel.add(new JLabel("Use shift optimization"));
		_shiftOptBox = new JCheckBox();
		paramPanel.add(_shiftOptBox);

		paramPanel.add(new JLabel("Use Step Search:"));
		_stepSearchBox = new JCheckBox();
		paramPanel.add(_stepSearchBox);

		_previousRunBox = new JCheckBox();

		setParametersFromOptimizer(optimizer);

		add(paramPanel, BorderLayout.CENTER);

		setBorder(BorderFactory.createTitledBorder("Parameters"));
	}

	/**
	 * Throws NumberFormatException if the text is empty or not an integer.
	 */
	public int getNumberIterations() {
		return Integer.parseInt(_numIterText.getText());
	}

	/**
	 * Throws NumberFormatException if the text is not a number, for example "1,5".
	 */
	public double getMinimumUnit() {
		return Double.parseDouble(_numUnitText.getText());
	}

	public boolean isStepSearch() {
		return _stepSearchBox.isSelected();
	}

	public boolean isUsePreviousRun() {
		return _previousRunBox.isSelected();
	}

	public boolean isShiftOptimization() {
		return _shiftOptBox.isSelected();
	}

	/**
	 * Turns all five inputs on or off together, including the previous-run box.
	 */
	public void setEditable(boolean editable) {
		_previousRunBox.setEnabled(editable);
		_stepSearchBox.setEnabled(editable);
		_shiftOptBox.setEnabled(editable);
		_numUnitText.setEnabled(editable);
		_numIterText.setEnabled(editable);
	}

	public void setOptimizationParameters(ResourceOptimizer optimizer) {
		// All five values are read before setParameters runs, so a parse error leaves the
		// optimizer unchanged.
		optimizer.setParameters(getNumberIterations(), getMinimumUnit(), isStepSearch(), isUsePreviousRun(), isShiftOptimization());
	}

	private void setParametersFromOptimizer(ResourceOptimizer optimizer) {
		_numIterText.setText(String.valueOf(optimizer.getMaxIteration()));
		_numUnitText.setText(String.valueOf(optimizer.getMinUnit()));
		// The flags are read straight from the optimizer's fields, while the numbers come from its
		// getters.
		_stepSearchBox.setSelected(optimizer._useStepSearch);
		_previousRunBox.setSelected(optimizer._usePreviousRun);
		_shiftOptBox.setSelected(optimizer._useShiftOpt);
	}
}
