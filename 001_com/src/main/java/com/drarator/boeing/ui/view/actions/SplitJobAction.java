/*
 * Splits a job by adding a follow-on chunk. A dialog shows an explanation and a duration in
 * minutes. A "SplitJobMsg" then carries the target id, duration, job status and any checkbox
 * choice to the dispatcher. The job's actual start and end pick one of three cases, which set the
 * explanation, the default duration, the status sent and which checkbox, if any, appears. Nothing
 * is sent if the user cancels or clears the duration.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.view.multirun.DialogUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SplitJobAction extends AbstractAction {

	GuiModelElementWrapper _target;
	
	public SplitJobAction(String actionTitle, GuiModelElementWrapper job) {
		super(actionTitle);
		_target = job;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JPanel panel = new JPanel(new MigLayout());
		// The hint slot is added first, spanning the row, so the explanation sits above the
		// duration field even though the hint panel is only filled after the case is decided.
		JPanel hintHusk = new JPanel(new BorderLayout());
		NumberField durationField = new NumberField(5, false, true);
		JCheckBox checkBox = null;
		String checkboxParam = null;
		panel.add(hintHusk, "span,wrap");
		panel.add(durationField);
		panel.add(new JLabel("New Chunk Duration in Minutes"), "wrap");
		String jobStatus = null;
		ShaiCalendar actualStart = (ShaiCalendar) _target.getPropertyValue("actual start");
		ShaiCalendar actualEnd = (ShaiCalendar) _target.getPropertyValue("actual end");
		StringBuilder explanation = new StringBuilder();
		Integer minuteDuration = 15;
		// Complete case, with both actual dates set: the default stays 15 minutes and no checkbox
		// is shown, so only the duration and status go out.
		if (actualStart != null && actualEnd != null) {
			explanation.append("This job is complete.\n");
			explanation.append("The specified duration will be added as a follow-on.\n");
			explanation.append("The follow-on chunk will receive all precedence and requirements of the original job, with an additional link back to the original job.");
			minuteDuration = 15;
			jobStatus = "Complete";
		} else if (actualStart != null) {
			// Read as days and turned into minutes as days × 24 × 60, rounded: 0.5 days gives 720
			// minutes, and 1.25 gives 1800. A null or non-positive value keeps the 15-minute
			// default.
			Double remainingDurationDays = (Double) _target.getPropertyValue("remaining duration");
			explanation.append("This job is in-work.\n");
			explanation.append("You can specify whether to close out the work so far.\n");
			explanation.append("The specified duration will be added as a follow-on.\n");
			if (remainingDurationDays != null && remainingDurationDays > 0.0) {
				explanation.append("The default duration is based on the originating job's remaining duration.\n");
				minuteDuration = (int) Math.round(remainingDurationDays * 24.0 * 60.0);
			}
			explanation.append("The follow-on chunk will receive all precedence and requirements of the original job, with an additional link back to the original job.");
			jobStatus = "In Work";
			checkBox = new JCheckBox("Set original job to complete");
			checkBox.setSelected(true);
			checkboxParam = "closeout orig";
		} else {
			explanation.append("This job has not started.\n");
			explanation.append("The specified duration will be added as a follow-on.\n");
			explanation.append("If the checkbox is checked, the specified duration will be removed from the original job's duration.\n");
			explanation.append("The follow-on chunk will receive all precedence and requirements of the original job, with an additional link back to the original job.");
			checkBox = new JCheckBox("Subtract follow-on duration from original job duration");
			checkBox.setSelected(true);
			checkboxParam = "shorten orig";
		}
		durationField.setNumber(minuteDuration);
		JPanel hintPanel = DialogUtils.initHintPanel(explanation.toString(), null, null);
		hintHusk.add(hintPanel);
		if (checkBox != null)
			panel.add(checkBox, "span,wrap");
		int result = JOptionPane.showConfirmDialog(GuiFacade.getMainWindow(), panel, "Split Job", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancelling or closing the dialog aborts the split
		if (result != JOptionPane.OK_OPTION)
			return;
		AuroraMessage msg = new AuroraMessage("SplitJobMsg");
		msg.setField("target job", _target.getId());
		// A cleared duration field makes getNumber() return null, which aborts the split.
		if (durationField.getNumber() == null)
			return;
		msg.setField("duration minutes", durationField.getNumber().intValue());
		msg.setField("job status", jobStatus);
		// Complete jobs have no checkbox, so no flag is sent. In the other cases the checkbox
		// state, true or false, is sent under the key picked for that case.
		if (checkboxParam != null)
			msg.setField(checkboxParam, checkBox.isSelected());
		GuiFacade.getDispatcher().sendMessage(msg);
	}
}
