/*
 * Builds the MigLayout input panel for the duration dialog and keeps its DurationModel up to date
 * as the user types. Each text field gets a listener that parses the text, stores null in the
 * model when the text is not a number or is out of range, and stores the number otherwise. Only
 * the sample time listener also refreshes the preview label, because the estimated run time
 * depends only on that value and the fixed job counts.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.boeing.ui.view.actions.GenerateSafeAndAggressiveDurationsAction.DurationModel;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.utils.TextUtils;
import com.dordelio.utils.TimeUtils;

import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Input panel for the safe and aggressive duration settings.
 */
public class GenerateSafeAndAggressiveDurationsUI { 
	private static final String EXPLANATION = "The safe and aggressive durations will be calculated or sampled from"
			+ " the assigned probability distribution. If there is no distribution assigned, the job will be skipped."
			+ "<br><br>If the distribution has inverted CDF information available, the durations will be calculated"
			+ " deterministically from that.<br><br>If not, the assignment will based on the empirical percentage of the time"
			+ " that job can be completed in that amount of time.<br><br>If you enter 50% for aggressive, for example,"
			+ " the duration will be set based on the duration in which that job is completed half the time, based on a"
			+ " sampling from the assigned distribution.</html>";
	/**
	 * The first %s is the count of jobs without an invertible CDF and the second is the formatted
	 * run time.
	 */
	private static final String PREVIEW_FORMAT = "<html>Model has %s with duration distributions set that cannot be computed"
			+ " by inverting the CDF;<br>estimated run time = %s</html>";

	private DurationModel _durationModel;
	/**
	 * Computed once in the constructor, because the job counts in the model never change while the
	 * dialog is open.
	 */
	private String _jobCountStr;
	
	private JPanel _panel;
	private JTextField _safeDurationInputField;
	private JTextField _aggressiveDurationInputField;
	private JTextField _maximumSamplesInputField;
	private JLabel _previewLabel;
	

	public GenerateSafeAndAggressiveDurationsUI(DurationModel durationModel) {
		_durationModel = durationModel;
		_jobCountStr = getJobCountStr();

		_safeDurationInputField = createInputField(durationModel.getSafeDurationCompletionPercentageBase());
		_aggressiveDurationInputField = createInputField(durationModel.getAggressiveDurationCompletionPercentageBase());
		_maximumSamplesInputField = createInputField(durationModel.getMaximumSamplesInSecondsPerJob());
		// The label has to exist before updatePreviewLabelText runs, since that method sets its
		// text.
		_previewLabel = new JLabel();
		updatePreviewLabelText();

		// With "nogrid", each row flows on its own. The row gaps put 20 pixels between every row
		// except between the maximum samples row and the "Or 500K samples" note beneath it.
		_panel = new JPanel(new MigLayout("nogrid", "", "[]20[]20[]20[][]20[]"));
		String finExplanation = new StringBuilder(
				"<html>This model has ")
				.append(_durationModel.getNumJobsWithDurationDistribution())
				.append(_durationModel.getNumJobsWithDurationDistribution()==1?" job ":" jobs ")
				.append("with duration distributions set.<br><br>")
				.append(EXPLANATION)
				.toString();
		// "w :400:" sets the preferred width to 400, so the long HTML explanation wraps instead of
		// widening the dialog.
		_panel.add(new JLabel(finExplanation), "w :400:, wrap");
		_panel.add(new JLabel("Safe Duration: base on"));
		_panel.add(_safeDurationInputField);
		_panel.add(new JLabel("% completion"), "wrap");
		_panel.add(new JLabel("Aggressive Duration: base on"));
		_panel.add(_aggressiveDurationInputField);
		_panel.add(new JLabel("% completion"), "wrap");
		_panel.add(new JLabel("Maximum samples:"));
		_panel.add(_maximumSamplesInputField);
		_panel.add(new JLabel("second(s) per job"), "wrap");
		_panel.add(new JLabel(String.format("Or %s samples, whichever is lower", "500K")), "gapleft 50, wrap");
		_panel.add(_previewLabel);

		addPercentageChangeListener(_safeDurationInputField, durationModel::setSafeDurationCompletionPercentageBase);
		addPercentageChangeListener(_aggressiveDurationInputField, durationModel::setAggressiveDurationCompletionPercentageBase);
		addMaximumSamplesChangeListener();
		
	}
	
	public JPanel getPanel() {
		return _panel;
	}

	private String getJobCountStr() {
		// Counts only the jobs that must be sampled. For example, 12 - 4 = 8 gives the noun with a
		// count of 8.
		int numJobsWithDurationDistribution = _durationModel.getNumJobsWithDurationDistribution()
				- _durationModel.getNumJobsWithInvertibleCdfDistribution();
		return TextUtils.getNounWithCount("job", numJobsWithDurationDistribution);
	}

	private JTextField createInputField(Object initialValue) {
		// Three columns wide. With a null initial value the field starts empty.
		JTextField inputField = new JTextField(3);
		if (initialValue != null) {
			inputField.setText(initialValue.toString());
		}
		return inputField;
	}

	private void addPercentageChangeListener(JTextField inputField, Consumer<Integer> propertySetter) {
		EventListenerUtils.addStandardTextInputChangeListeners(inputField, () -> {
			Integer input = null;
			try {
				// Empty or non-integer text such as "85.5" throws and leaves input null.
				input = Integer.parseInt(inputField.getText());
			} catch (NumberFormatException e) {
				// invalid input leaves the value unset
			}
			// Out-of-range values are also stored as null. For example, "0" and "101" become null
			// while "1" and "100" are kept.
			if (input != null && (input < 1 || input > 100)) {
				input = null;
			}
			propertySetter.accept(input);
		});
	}

	private void addMaximumSamplesChangeListener() {
		EventListenerUtils.addStandardTextInputChangeListeners(_maximumSamplesInputField, () -> {
			Double input = null;
			try {
				input = Double.parseDouble(_maximumSamplesInputField.getText());
			} catch (NumberFormatException e) {
				// invalid input leaves the value unset
			}
			// Zero and negative sample times become null, which makes the estimate null and the
			// preview show "...".
			if (input != null && input <= 0) {
				input = null;
			}

			_durationModel.setMaximumSamplesInSecondsPerJob(input);
			updatePreviewLabelText();
		});
	}

	private void updatePreviewLabelText() {
		TimeUtils.TimeParts estimatedRunTime = _durationModel.calculateEstimatedRunTime();
		String estimatedRunTimeStr;
		if (estimatedRunTime == null) {
			estimatedRunTimeStr = "...";
		} else {
			StringBuilder sb = new StringBuilder();
			// Hours and minutes are added only when non-zero, while seconds always appear. For
			// example, 650 seconds shows minutes and seconds but no hours.
			if (estimatedRunTime.hours > 0) {
				sb.append(String.format("%s, ", TextUtils.getNounWithCount("hour", estimatedRunTime.hours)));
			}
			if (estimatedRunTime.minutes > 0) {
				sb.append(String.format("%s, ", TextUtils.getNounWithCount("minute", estimatedRunTime.minutes)));
			}
			sb.append(TextUtils.getNounWithCount("second", estimatedRunTime.seconds));

			estimatedRunTimeStr = sb.toString();
		}

		_previewLabel.setText(String.format(PREVIEW_FORMAT, _jobCountStr, estimatedRunTimeStr));
	}
}
