/*
 * Opens a dialog for choosing the completion percentages used as safe and aggressive job
 * durations, and on OK broadcasts them as a "GenerateSafeAndAggressiveDurationsMsg" message.
 * Clicking first counts the activities that have a non-constant duration distribution, and how
 * many of them can invert their CDF. Those counts go into a fresh DurationModel, which the input
 * panel edits and the validator and OK handler then read. Invalid field text reaches the model as
 * null, and the validator turns that into an error message. A long estimated run time needs
 * confirmation before the message is sent.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.util.probability.ProbabilityGenerator;
import com.drarator.boeing.analysis.montecarlo.distributions.ConstantDistribution;
import com.drarator.boeing.analysis.montecarlo.distributions.ProbabilityDistribution;
import com.dordelio.swingutils.window.DialogBuilder;
import com.dordelio.swingutils.window.WindowResizer;
import com.dordelio.swingutils.window.WindowUtils;
import com.dordelio.utils.TimeUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Action to preset aggressive and safe durations from the jobs' duration distributions.
 */
public class GenerateSafeAndAggressiveDurationsAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	private static final String TITLE = "Generate Safe and Aggressive Durations";

	/**
	 * Built anew on every click, so the defaults return each time the dialog opens. The UI panel
	 * writes it and the validator and OK handler read it.
	 */
	private SchedulingGuiDataModel _dataModel;
	private DurationModel _durationModel;
	/**
	 * Kept so that validateInput can parent its message boxes on the open dialog.
	 */
	private JDialog _dialog;

	public GenerateSafeAndAggressiveDurationsAction(SchedulingGuiDataModel dataModel) {
		super(TITLE + "...");
		_dataModel = dataModel;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// The event source is cast to Component, so this action must be fired from a Swing
		// component.
		Window owner = WindowUtils.getParentWindow((Component) evt.getSource());

		int numJobsWithDurationDistribution = countNumJobsWithDurationDistribution();
		// With no qualifying jobs, the user is warned and neither the model nor the dialog is
		// created.
		if (numJobsWithDurationDistribution == 0) {
			JOptionPane.showMessageDialog(owner, "There are no jobs with a duration distribution", null, JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Counted separately because the estimate covers only jobs whose CDF cannot be inverted.
		// For example, 12 with distributions and 4 invertible leaves 8 jobs.
		int numJobsWithInvertableCdfDistributions = countNumJobsWithInvertibleCdfDistribution();

		_durationModel = new DurationModel(numJobsWithDurationDistribution, numJobsWithInvertableCdfDistributions);
		GenerateSafeAndAggressiveDurationsUI inputUI = new GenerateSafeAndAggressiveDurationsUI(_durationModel);
		JPanel inputPanel = inputUI.getPanel();
		new WindowResizer(WindowResizer.ResizeAction.MAKE_TALLER, true).resizeWhenWindowShown(inputPanel);

		// The validator and OK runnable are method references, so both see the same _durationModel
		// that the panel edits.
		_dialog = new DialogBuilder()
				.setOwner(owner)
				.setTitle(TITLE)
				.setContent(inputPanel)
				.setInputValidator(this::validateInput)
				.setOkRunnable(this::okClicked)
				.build();

		_dialog.pack();
		_dialog.setLocationRelativeTo(owner);
		_dialog.setVisible(true);
	}

	private int countNumJobsWithDurationDistribution() {
		List<ActivityWrapper> activities = _dataModel.getInstanceElementsOfType("activity");
		return (int) activities.stream().filter(this::hasDurationDistribution).count();
	}

	private int countNumJobsWithInvertibleCdfDistribution() {
		List<ActivityWrapper> activities = _dataModel.getInstanceElementsOfType("activity");
		return (int) activities.stream().filter(this::hasDurationDistributionWithInvertibleCdf).count();
	}

	private boolean hasDurationDistribution(ActivityWrapper activity) {
		return actHasDurationDistribution(activity);
	}

	private boolean hasDurationDistributionWithInvertibleCdf(ActivityWrapper activity) {
		ProbabilityDistribution distribution = (ProbabilityDistribution) activity.getPropertyValue("duration distribution");
		// A null distribution or null generator counts as not invertible rather than failing.
		ProbabilityGenerator generator = (distribution == null) ? null : distribution.getGenerator(false);
		if (generator != null) {
			return generator.canInvertCDF();
		}
		return false;
	}
	
	
	/**
	 * Constant distributions are treated as having no distribution, so they are left out of the
	 * job count.
	 */
	public static boolean actHasDurationDistribution(CoreElement activity) {
		ProbabilityDistribution distribution = 
				(ProbabilityDistribution)activity.getPropertyValue("duration distribution");
		if (distribution == null) {
			return false;
		}
		if (distribution instanceof ConstantDistribution) {
			return false;
		}
		return true;
	}

	/**
	 * Null fields mean the panel rejected the text, either because it did not parse or was out of
	 * range. The checks run in order and only the first problem is shown.
	 */
	private boolean validateInput() {
		String error = null;
		if (_durationModel._safeDurationCompletionPercentageBase == null) {
			error = "The safe duration value must be a whole number between 1 and 100";
		} else if (_durationModel._aggressiveDurationCompletionPercentageBase == null) {
			error = "The aggressive duration value must be a whole number between 1 and 100";
		} else if (_durationModel._maximumSamplesInSecondsPerJob == null) {
			error = "The maximum samples value must be a number greater than zero";
		}
		if (error != null) {
			JOptionPane.showMessageDialog(_dialog, error, "Input Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		TimeUtils.TimeParts estimatedRunTime = _durationModel.calculateEstimatedRunTime();
		// Only an estimate over 10 minutes asks for confirmation, so exactly 10:00 passes. For
		// example, 1300 jobs at 0.5 seconds gives 650 seconds, about 10 minutes 50 seconds, which
		// prompts.
		if (estimatedRunTime.hours > 0 || estimatedRunTime.minutes > 10 || (estimatedRunTime.minutes == 10 && estimatedRunTime.seconds > 0)) {
			String message = "<html>The estimated run time is more than 10 minutes.<br>Are you sure you want to continue?</html>";
			int option = JOptionPane.showConfirmDialog(_dialog, message, "Confirm Input", JOptionPane.YES_NO_OPTION);
			// OK_OPTION and YES_OPTION share the value 0, so this matches the Yes button of the
			// Yes/No dialog.
			if (option == JOptionPane.OK_OPTION) {
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	private void okClicked() {
		AuroraMessage analysisMsg = new AuroraMessage("GenerateSafeAndAggressiveDurationsMsg");
		// The values have already passed validateInput, so the fields carry non-null numbers under
		// these keys.
		analysisMsg.setField("safe percent", _durationModel._safeDurationCompletionPercentageBase);
		analysisMsg.setField("aggressive percent", _durationModel._aggressiveDurationCompletionPercentageBase);
		analysisMsg.setField("max time per act", _durationModel._maximumSamplesInSecondsPerJob);

		GuiFacade.getDispatcher().sendMessage(analysisMsg);
	}

	/**
	 * Holds the two fixed job counts plus the three user inputs, where null marks an invalid
	 * entry.
	 */
	public static class DurationModel {

		private int _numJobsWithDurationDistribution;
		private int _numJobsWithInvertibleCdfDistribution;
		/**
		 * The defaults are 85% for safe, 50% for aggressive and half a second of sampling per job,
		 * and they prefill the text fields.
		 */
		private Integer _safeDurationCompletionPercentageBase = 85;
		private Integer _aggressiveDurationCompletionPercentageBase = 50;
		private Double _maximumSamplesInSecondsPerJob = 0.5;

		private DurationModel(int numJobsWithDurationDistribution, int numJobsWithInvertibleCdfDistribution) {
			_numJobsWithDurationDistribution = numJobsWithDurationDistribution;
			_numJobsWithInvertibleCdfDistribution = numJobsWithInvertibleCdfDistribution;
		}

		public int getNumJobsWithDurationDistribution() {
			return _numJobsWithDurationDistribution;
		}

		public int getNumJobsWithInvertibleCdfDistribution() {
			return _numJobsWithInvertibleCdfDistribution;
		}

		public Integer getSafeDurationCompletionPercentageBase() {
			return _safeDurationCompletionPercentageBase;
		}

		public void setSafeDurationCompletionPercentageBase(Integer safeDurationCompletionPercentageBase) {
			_safeDurationCompletionPercentageBase = safeDurationCompletionPercentageBase;

		}

		public Integer getAggressiveDurationCompletionPercentageBase() {
			return _aggressiveDurationCompletionPercentageBase;
		}

		public void setAggressiveDurationCompletionPercentageBase(Integer aggressiveDurationCompletionPercentageBase) {
			_aggressiveDurationCompletionPercentageBase = aggressiveDurationCompletionPercentageBase;
		}

		public Double getMaximumSamplesInSecondsPerJob() {
			return _maximumSamplesInSecondsPerJob;
		}

		public void setMaximumSamplesInSecondsPerJob(Double maximumSamplesInSecondsPerJob) {
			_maximumSamplesInSecondsPerJob = maximumSamplesInSecondsPerJob;
		}

		/**
		 * Returns null while the sample time is invalid, and the preview label shows "..." in that
		 * case.
		 */
		public TimeUtils.TimeParts calculateEstimatedRunTime() {
			if (_maximumSamplesInSecondsPerJob == null) {
				return null;
			}
			// Jobs with an invertible CDF are subtracted because they need no sampling. For
			// example, (12 - 4) jobs × 0.5 seconds gives 4 seconds, and the value is converted to
			// hours before being split into parts.
			double durationSeconds = (_numJobsWithDurationDistribution - _numJobsWithInvertibleCdfDistribution) * _maximumSamplesInSecondsPerJob;
			double durationHours = durationSeconds / 3600;
			return TimeUtils.getTimeParts(durationHours);
		}
	}
}
