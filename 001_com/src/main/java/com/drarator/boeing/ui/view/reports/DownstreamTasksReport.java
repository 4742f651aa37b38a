package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageQueryHelper;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Report on the tasks that are the downstream dependents of the selected
 * activity.
 */
public class DownstreamTasksReport extends AbstractStreamTasksReport {
	/** Report identifier. */
	public static final String REPORT_NAME = "Downstream Jobs Report";

	/**
	 * Static, so every downstream report instance shares and updates the same rectangle.
	 */
	private static final Rectangle _reportMemory = new Rectangle();

	/**
	 * @param dataModel
	 *            all the things one ever needs to know.
	 */
	public DownstreamTasksReport(SchedulingGuiDataModel dataModel) {
		this(dataModel, true);
	}

	/**
	 * @param dataModel
	 *            all the things one ever needs to know.
	 * @param subscribe
	 *            whether to automatically be ready to show reports
	 */
	public DownstreamTasksReport(SchedulingGuiDataModel dataModel, boolean subscribe) {
		super(dataModel, subscribe);
		// Set after super returns, so anything the superclass constructor does sees the default
		// value.
		_showDepth = true;
	}

	/**
	 * @see AbstractStreamTasksReport#getReportMemory()
	 */
	protected Rectangle getReportMemory() {
		return _reportMemory;
	}

	/**
	 * @see AbstractStreamTasksReport#getDirectionString()
	 */
	protected String getDirectionString() {
		return "Down";
	}

	/**
	 * @see AbstractStreamTasksReport#getDisplayFlagProp()
	 */
	protected String getDisplayFlagProp() {
		return "downstream job";
	}

	/**
	 * @return the name of this report
	 */
	public String getReportName() {
		return REPORT_NAME;
	}

	/**
	 * @return a short hint describing this report, with no long hint
	 */
	public Pair<String, String> getCommentary() {
		String shortHint = "Displays information about the downstream jobs for a selected job. A PERT chart is auto-created to display the downstream jobs.";
		String longHint = null;
		return new Pair<String, String>(shortHint, longHint);
	}

	/**
	 * @see AbstractStreamTasksReport#queryUserRePureMode()
	 */
	protected boolean queryUserRePureMode() {
		String[] options = new String[] { "All Dependents", "Pure Downstream Jobs" };
		int result = JOptionPane.showOptionDialog(GuiFacade.getMainWindow(), "Do you want to get all jobs dependent on this, or just true downstream jobs?\n" + "If this job has concurrent, S=S, or F=F constraints, then the constrained job will be included if you include all, but not for pure downstream.", "Dependency Option", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
		// Closing the dialog is treated as choosing pure mode.
		if (result == JOptionPane.CLOSED_OPTION) { return true; }
		// The result indexes options directly, which relies on showOptionDialog returning the
		// chosen option's position.
		String selOption = options[result];

		// Any choice other than "Pure Downstream Jobs", that is "All Dependents", returns false.
		return selOption.equals("Pure Downstream Jobs");
	}

	/**
	 * Ask the messaging layer for the descendents of the given activity,
	 * together with their depth.
	 */
	public Map<Identifier, Integer> getStreamTasksWithDepth(Identifier id, boolean pureMode, Integer depth) {
		// The query waits for a "ReplyDescendents" message; the field names must match the ones
		// the responder uses.
		AuroraMessage request = new AuroraMessage("RequestDescendents");
		request.setField("activity", id);
		request.setField("pure only", Boolean.valueOf(pureMode));
		request.setField("depth", depth);
		MessageQueryHelper queryHelper = new MessageQueryHelper(MessagingFacade.uiDispatcher(), "ReplyDescendents");
		AuroraMessage reply = queryHelper.sendMessage(request);

		if (reply != null) {
			// The reply field is cast unchecked; a wrong value type fails only when entries are
			// later used.
			Map<Identifier, Integer> descendentsWithDepth = (Map<Identifier, Integer>) reply.getField("descendents with depth");

			return descendentsWithDepth;
		}

		// Returns null when no reply arrived, so callers must handle null as well as an empty map.
		return null;
	}
}
