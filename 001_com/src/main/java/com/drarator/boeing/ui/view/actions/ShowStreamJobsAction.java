/*
 * Requests an upstream or downstream jobs report on a set of activities by sending a show-report
 * message with the activity ids and an optional depth. The two nested subclasses fix the
 * direction. The direction enum is private, so code outside this class cannot name it, and those
 * subclasses are how an instance gets built. When depth querying is on, a dialog collects the
 * layer count before the message is sent.
 */
package com.drarator.boeing.ui.view.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.NumberField;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class ShowStreamJobsAction extends AbstractAction {

	private static final long serialVersionUID = 8493315649132663653L;
	
	private final List<Identifier> _idList;
	private final StreamDirection _direction;
	private final boolean _queryForDepth;
	
	private enum StreamDirection {
		UP,
		DOWN;
	}
	
	/**
	 * The label is built in two steps: the optional suffix is joined to the pattern first, then %s
	 * is filled with Up or Down. This gives "Show Upstream Jobs for N layers" when querying and
	 * "Show Downstream Jobs" otherwise.
	 */
	public ShowStreamJobsAction(List<Identifier> idList, StreamDirection direction, boolean queryForDepth) {
		super(String.format(
				"Show %sstream Jobs" + (queryForDepth ? " for N layers" : ""), 
				direction == StreamDirection.UP ? "Up" : "Down"));
		_idList = idList;
		_direction = direction;
		_queryForDepth = queryForDepth;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String reportName = _direction == StreamDirection.UP ? "Upstream Jobs Report": "Downstream Jobs Report";
		AuroraMessage message = new AuroraMessage(Report.SHOW_REPORT_MESSAGE);
		message.setField(Report.REPORT_NAME_FIELD, reportName);
		message.setField("activities", _idList);
		// Depth stays null when not querying or when the field is left empty; the null is still
		// set on the message.
		Integer depth = _queryForDepth ? queryDepth() : null;
		message.setField("depth", depth);
		GuiFacade.getDispatcher().sendMessage(message);
	}
	
	protected Integer queryDepth() {
		JPanel panel = new JPanel(new MigLayout());
		panel.add(new JLabel("Please enter the depth of the analysis."), "wrap");
		JPanel numberPanel = new JPanel();
		NumberField numberField = new NumberField(3, false, true);
		numberPanel.add(new JPanel());
		numberPanel.add(numberField);
		numberPanel.add(new JLabel("layers"));
		panel.add(numberPanel, "wrap");
		// A message dialog returns no cancel result, so the field is read however the dialog is
		// closed.
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), panel, "Enter Depth", JOptionPane.QUESTION_MESSAGE);
		Number number = numberField.getNumber();
		if (number != null)
			return number.intValue();
		return null;
	}
	
	public static class ShowUpstreamJobsAction extends ShowStreamJobsAction {

		private static final long serialVersionUID = -6878143567382356023L;

		public ShowUpstreamJobsAction(List<Identifier> idList, boolean queryForDepth) {
			super(idList, StreamDirection.UP, queryForDepth);
		}
	}
	
	public static class ShowDownstreamJobsAction extends ShowStreamJobsAction {
		
		private static final long serialVersionUID = -7097972236094899387L;
		
		public ShowDownstreamJobsAction(List<Identifier> idList, boolean queryForDepth) {
			super(idList, StreamDirection.DOWN, queryForDepth);
		}
	}
}
