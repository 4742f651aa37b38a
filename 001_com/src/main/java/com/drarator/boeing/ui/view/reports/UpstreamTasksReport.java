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
 * Report on the tasks that the selected activity depends on (its upstream jobs).
 */
public class UpstreamTasksReport extends AbstractStreamTasksReport {
	/** Report identifier. */
	public static final String REPORT_NAME = "Upstream Jobs Report";

	/**
	 * Static, so every upstream report instance shares and updates the same rectangle.
	 */
	private static final Rectangle _reportMemory = new Rectangle();

	/**
	 * @param dataModel
	 *            all the things one ever needs to know.
	 */
	public UpstreamTasksReport(SchedulingGuiDataModel dataModel) {
		this(dataModel, true);
	}

	/**
	 * @param dataModel
	 *            all the things one ever needs to know.
	 * @param subscribe
	 *            whether to automatically be ready to show reports
	 */
	public UpstreamTasksReport(SchedulingGuiDataModel dataModel, boolean subscribe) {
		super(dataModel, subscribe);
		// This is assigned after the superclass constructor has run, so this value wins over any
		// value set there.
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
		return "Up";
	}

	/**
	 * @see AbstractStreamTasksReport#getDisplayFlagProp()
	 */
	protected String getDisplayFlagProp() {
		return "upstream job";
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
		String shortHint = "Displays information about the upstream jobs for a selected job. A PERT chart is auto-created to display the upstream jobs.";
		String longHint = null;
		return new Pair<String, String>(shortHint, longHint);
	}

	/**
	 * Asks whether all jobs this one depends on are wanted, or only the true upstream jobs.
	 * Closing the dialog counts as pure mode.
	 */
	protected boolean queryUserRePureMode() {
		String[] options = new String[] { "All Predecessors", "Pure Upstream Jobs" };
		// With a custom options array the result is the index of the chosen button, or
		// CLOSED_OPTION.
		int result = JOptionPane.showOptionDialog(GuiFacade.getMainWindow(), "Do you want to get all jobs this depends on, or just true upstream jobs?\n" + "If this job has concurrent, S=S, or F=F constraints, then the constrained job will be included if you include all, but not for pure upstream.", "Dependency Option", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, null);
		// CLOSED_OPTION is -1 and would fail as an index, so it is handled first, as pure mode.
		if (result == JOptionPane.CLOSED_OPTION) { return true; }
		String selOption = options[result];

		return selOption.equals("Pure Upstream Jobs");
	}

	/**
	 * Ask the messaging layer for the ancestors of the given activity, together with their depth.
	 * Returns null when no reply arrived.
	 */
	@SuppressWarnings("unchecked")
	public Map<Identifier, Integer> getStreamTasksWithDepth(Identifier id, boolean pureMode, Integer depth) {
		// The request name, the reply name "ReplyAncestors" and the field names must match what
		// the messaging layer reads and writes.
		AuroraMessage request = new AuroraMessage("RequestAncestors");
		request.setField("activity", id);
		request.setField("pure only", Boolean.valueOf(pureMode));
		request.setField("depth", depth);
		MessageQueryHelper queryHelper = new MessageQueryHelper(MessagingFacade.uiDispatcher(), "ReplyAncestors");
		AuroraMessage reply = queryHelper.sendMessage(request);

		if (reply != null) {
			// Only the raw Map type is checked here. Keys and values of other types fail only when
			// the entries are read.
			return (Map<Identifier, Integer>) reply.getField("ancestors with depth");
		}

		// null means no reply arrived, which differs from an empty map with no ancestors.
		return null;
	}
}
