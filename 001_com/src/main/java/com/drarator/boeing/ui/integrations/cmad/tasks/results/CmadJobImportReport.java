/*
 * Shows a report dialog each time a "CompleteCmadInfoExtraction" message arrives on the GUI
 * dispatcher. The constructor subscribes a listener, and the listener passes the message's results
 * to showReport, which builds three HTML tabs: summary counts and query criteria, per-property
 * change counts, and system result text. Each nonzero count is a hyperlink whose href is its row
 * index, and the tab's hyperlink listener turns that index back into a job list dialog. Each entry
 * in that list links by index to a model element. The label map _updateTypeMap is shared state,
 * read by the summary rows and by the job list dialog titles.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.results;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration;
import com.drarator.aurora.ui.propertymgmt.PropertyConfigurationPacket;
import com.drarator.aurora.ui.propertymgmt.PropertyInfo;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.jobimport.results.AnalyzedJobImportResults;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobUpdateInfo;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobUpdateInfo.UpdateType;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CmadJobImportReport {
	/**
	 * Two-column table row: the first cell is top-aligned and the second is indented by two
	 * non-breaking spaces. Used for count rows and for query criteria rows.
	 */
	private static final String FORMAT =
			"<tr><td valign=top>%s<td>&nbsp;&nbsp;%s</tr>";

	/**
	 * Orders jobs by IP number, ignoring case, with null IP numbers last. For example, "ab", null
	 * and "AC" sort to "ab", "AC", null.
	 */
	private class CmadJobUpdateInfoSorter implements Comparator<CmadJobUpdateInfo> {
		@Override
		public int compare(CmadJobUpdateInfo info1, CmadJobUpdateInfo info2) {
			String s1 = info1.getIpNumber();
			String s2 = info2.getIpNumber();
			// Jobs without an IP number sort after all numbered jobs.
			return (s1 == null) ? ((s2 == null) ? 0 : 1)
					: ((s2 == null) ? -1 : s1.compareToIgnoreCase(s2));
		}
	}

	/**
	 * Orders by name, ignoring case, and breaks ties by ascending count. For example, ("date",5)
	 * and ("Date",3) sort as ("Date",3), ("date",5).
	 */
	private class SimplePairSorter implements Comparator<Pair<String,Integer>> {
		@Override
		public int compare(Pair<String,Integer> pair1, Pair<String,Integer> pair2) {
			int value = pair1.first.compareToIgnoreCase(pair2.first);
			return (value != 0) ? value : pair1.second.compareTo(pair2.second);
		}
	}

	private class SimpleStringSorter implements Comparator<String> {
		@Override
		public int compare(String s1, String s2) {
			return s1.compareToIgnoreCase(s2);
		}
	}

	/**
	 * Labels for each update type, used both as summary row labels and as job list dialog titles.
	 * The NEW label is rewritten by every received message.
	 */
	private Map<UpdateType, String> _updateTypeMap = new HashMap<UpdateType, String>();
	
	public CmadJobImportReport() {
		_updateTypeMap = new HashMap<UpdateType, String>();
		_updateTypeMap.put(UpdateType.INEFFECTIVE, "Ineffective");
		_updateTypeMap.put(UpdateType.NEW, "New Jobs");
		_updateTypeMap.put(UpdateType.UPDATED, "Misc. Updates");
		_updateTypeMap.put(UpdateType.NO_UPDATES, "No Update");
		// Constructing the listener is enough to register this report, because the listener's
		// constructor subscribes itself. No reference to it is kept here.
		new JobImportListener();
	}

	public void showReport() {
		// intentionally does nothing
	}

	/**
	 * Returns without showing anything when there are no results. Otherwise it builds the tabs and
	 * opens one modeless dialog owned by the main window.
	 */
	public void showReport(CmadJobImportResults resultInfo) {
		if (resultInfo == null) {
			return;
		}

		AnalyzedJobImportResults analyzedResults = resultInfo.getAnalyzedResults();
		// This order fixes the summary row order and therefore the meaning of each link index. For
		// example, href "1" always means NEW.
		UpdateType[] typeOrder = new UpdateType[] { UpdateType.INEFFECTIVE, UpdateType.NEW,
				UpdateType.UPDATED, UpdateType.NO_UPDATES };

		// Counts are kept paired with their type, not just as labels, so the summary's hyperlink
		// listener can map a clicked row back to its UpdateType.
		List<Pair<UpdateType,Integer>> counts = new ArrayList<Pair<UpdateType,Integer>>();
		for (UpdateType type : typeOrder) {
			int count = analyzedResults.getTypeUpdateCount(type);
			counts.add(new Pair<UpdateType,Integer>(type, count));
		}

		int totalInImport = resultInfo.getTotalImported();

		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setPreferredSize(new Dimension(350, 350));
		tabbedPane.addTab("Summary",
				new SummaryTab(resultInfo, analyzedResults, totalInImport, counts));
		tabbedPane.addTab("Details", new DetailsTab(resultInfo, analyzedResults));
		tabbedPane.addTab("System Details", new SystemResultsTab(resultInfo));

		showDialog("Import Results", tabbedPane, null);
	}

	/**
	 * Collects the internal names of the "activity instance" properties that apply to this import.
	 * A jobs check selects properties carrying the REFRESHED_BY_CMAD attribute; otherwise it
	 * selects those with an attribute starting with IMPORTED_FROM_CMAD. The order follows the
	 * set's iteration, so callers sort the result.
	 */
	protected String[] getPropertyList(boolean isJobsCheck) {
		PropertyMgr propMgr = PropertyMgr.getPropertyMgr();
		ElPropertyConfiguration propInfo =
				propMgr.getPropInfoForElType("activity instance");
		Set<PropertyInfo> allProps = propInfo.getAllProperties();

		List<String> targetProps = new ArrayList<String>();
		for (PropertyInfo prop : allProps) {
			if ((isJobsCheck && isJobsCheckProp(prop)) || (!isJobsCheck && isCmadImportProp(prop))) {
				targetProps.add(prop.getInternalName());
			}
		}

		String[] propArray = new String[targetProps.size()];
		propArray = targetProps.toArray(propArray);
		return propArray;
	}

	/**
	 * Matches the whole attribute against REFRESHED_BY_CMAD, ignoring case. A property with no
	 * matching attribute yields false.
	 */
	protected boolean isJobsCheckProp(PropertyInfo prop) {
		List<String> attributes = prop.getAttributes();
		for (String attribute : attributes) {
			if (PropertyConfigurationPacket.REFRESHED_BY_CMAD.equalsIgnoreCase(attribute)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isCmadImportProp(PropertyInfo prop) {
		List<String> attributes = prop.getAttributes();
		for (String attribute : attributes) {
			// The attribute is lowercased before the prefix test, while the constant is compared
			// exactly as defined.
			if (attribute.toLowerCase().startsWith(
					PropertyConfigurationPacket.IMPORTED_FROM_CMAD)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a style block that gives the given tag the default JLabel font family and size, so
	 * the HTML text matches the surrounding Swing labels. For tag "td" and a 12-point font, it
	 * yields td {font-family: "<family>"; font-size: 12}.
	 */
	private String getCssString(String tagName) {
		StringBuilder sb = new StringBuilder();
		sb.append("<head><style>");
		Font font = new JLabel().getFont();
		sb.append(String.format("%s {font-family: \"%s\"; font-size: %s}",
				tagName, font.getFamily(), font.getSize()));
		sb.append("</style></head>");

		return sb.toString();
	}

	/**
	 * A positive count becomes a link whose href is the row's index in pairs; a zero or negative
	 * count is plain text. For example, [("New Jobs",4),("No Update",0)] gives row 0 as <a
	 * href="0">4</a> and row 1 as plain 0. The list must keep this order afterwards, because
	 * listeners look rows up by that index.
	 */
	private String getTableRowsString(List<Pair<String,Integer>> pairs) {
		StringBuilder sb = new StringBuilder();
		String format2 = "<a href=\"%s\">%s</a>";

		for (int i = 0; i < pairs.size(); i++) {
			Pair<String,Integer> pair = pairs.get(i);
			int count = pair.second;
			if (count > 0) {
				String hyperlink = String.format(format2, i, count);
				sb.append(String.format(FORMAT, pair.first, hyperlink));
			} else {
				sb.append(String.format(FORMAT, pair.first, count));
			}
		}

		return sb.toString();
	}

	/**
	 * With an event source, the new dialog is owned by the window containing it, so a job list
	 * opens over the report that was clicked. Without one, the main window is the owner. The
	 * dialog is modeless, so the main window stays usable and several dialogs can be open at once.
	 */
	private void showDialog(String title, JComponent component, Component eventSource) {
		Window owner = (eventSource != null) ? SwingUtilities.getWindowAncestor(eventSource)
				: GuiFacade.getMainWindow();

		final JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.MODELESS);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 3));
		panel.add(component);

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dialog.dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(closeButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);

		dialog.getContentPane().add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	//================================================
	// Methods For Listening To CMAD Job Import Events
	//================================================

	protected class JobImportListener implements Subscriber {
		/**
		 * Registration happens here, so creating an instance is all that is needed to start
		 * receiving import completion messages.
		 */
		public JobImportListener() {
			GuiFacade.getDispatcher().subscribeToMessage("CompleteCmadInfoExtraction", this);
		}

		public boolean receiveMsg(AuroraMessage msg) {
			// The "created new" field defaults to true when absent. A false value relabels the NEW
			// row as missing jobs that were not created.
			boolean createdNew = msg.getBooleanField("created new", true);
			String newJobsText = createdNew ? "New Jobs" : "Missing Jobs (Not Created)";
			// This must happen before showReport, because the summary rows and job list titles
			// read the label from the map. The label also persists into later reports.
			_updateTypeMap.put(UpdateType.NEW, newJobsText);

			CmadJobImportResults results =
					(CmadJobImportResults) msg.getField("results");
			showReport(results);
			return true;
		}
	}

	//==============
	// Summary Tab
	//===============

	private class SummaryTab extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * The summary holds two tables: total and per-type counts (linked when nonzero), then the
		 * query criteria that produced the import.
		 */
		private SummaryTab(CmadJobImportResults resultInfo,
				AnalyzedJobImportResults analyzedResults, int totalInImport,
				List<Pair<UpdateType,Integer>> counts) {
			super(new BorderLayout());

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(getCssString("td"));
			sb.append("<table>");
			// The total row is written directly, not through getTableRowsString, so it is never a
			// link.
			sb.append(String.format("<tr><td><b>Total Jobs</b><td>&nbsp;&nbsp;<b>%s</b></tr>", totalInImport));
			// Labels are mapped in the order of counts, so link index i here refers to the same
			// entry counts.get(i) that JobListPanelDisplayer reads.
			List<Pair<String,Integer>> totalJobsPairs = getTotalJobsPairs(counts);
			sb.append(getTableRowsString(totalJobsPairs));
			sb.append("</table><br>");

			sb.append("<table>");
			sb.append("<tr><td colspan=2><b>Query Criteria</b></tr>");
			CmadTaskImportRequest request = resultInfo.getImportDefinition();
			List<Pair<String,String>> criteriaPairs = getQueryCriteriaPairs(request);
			for (Pair<String,String> pair : criteriaPairs) {
				sb.append(String.format(FORMAT, pair.first, pair.second));
			}
			sb.append("</table>");
			sb.append("</html>");

			JEditorPane editorPane = new JEditorPane("text/html", sb.toString());
			System.out.println(sb.toString());
			editorPane.setEditable(false);
			editorPane.setCaretPosition(0);
			// The listener gets the very list the rows were built from, which keeps link indices
			// and update types aligned.
			editorPane.addHyperlinkListener(
					new JobListPanelDisplayer(analyzedResults, counts));

			add(new JScrollPane(editorPane));
		}

		private List<Pair<String,Integer>> getTotalJobsPairs(
				List<Pair<UpdateType,Integer>> counts) {
			List<Pair<String,Integer>> pairs = new ArrayList<Pair<String,Integer>>();
			for (Pair<UpdateType,Integer> pair : counts) {
				String updateTypeStr = _updateTypeMap.get(pair.first);
				pairs.add(new Pair<String,Integer>(updateTypeStr, pair.second));
			}

			return pairs;
		}

		/**
		 * Program is always listed. Model is shown when set; otherwise the line number is shown.
		 * The control stations row is always added, while positions and statuses are listed only
		 * when non-null and non-empty, each joined with ", ".
		 */
		private List<Pair<String,String>> getQueryCriteriaPairs(CmadTaskImportRequest request) {
			List<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
			pairs.add(new Pair<String,String>("Program", request.getProgram()));

			String model = request.getModel();
			if (model != null) {
				pairs.add(new Pair<String,String>("Model", model));
			} else {
				pairs.add(new Pair<String,String>("Line",  "" + request.getLineNumber()));
			}

			List<String> controlStations = request.getControlStations();
			String controlStationsStr = Joiner.on(", ").join(controlStations);
			pairs.add(new Pair<String,String>("CS",  controlStationsStr));

			List<String> positions = request.getSelectedPositions();
			if ((positions != null) && (positions.size() > 0)) {
				String positionsStr = Joiner.on(", ").join(positions);
				pairs.add(new Pair<String,String>("Positions",  positionsStr));
			}

			List<String> statusCodeFilter = request.getJobStatusFilter();
			if ((statusCodeFilter != null) && (statusCodeFilter.size() > 0)) {
				String statusCodeFilterStr = Joiner.on(", ").join(statusCodeFilter);
				pairs.add(new Pair<String,String>("Statuses",  statusCodeFilterStr));
			}

			return pairs;
		}
	}

	//=============
	// Details Tab
	//=============

	private class DetailsTab extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Both lists are filled by findUpdateCountsForAllProperties, which the constructor calls
		 * before reading them.
		 */
		private List<Pair<String,Integer>> _propsWithNonZeroCount;
		private List<String> _propsWithZeroCount;

		private DetailsTab(CmadJobImportResults resultInfo,
				AnalyzedJobImportResults analyzedResults) {
			super(new BorderLayout());

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(getCssString("td"));

			// Must run before the counts are read, since it creates and fills both lists.
			findUpdateCountsForAllProperties(resultInfo, analyzedResults);
			int count = _propsWithNonZeroCount.size();
			if (count > 0) {
				sb.append("<table>");
				sb.append("<tr><td colspan=2><b>Change Counts</b></tr>");
				sb.append(getTableRowsString(_propsWithNonZeroCount));
				sb.append("</table>");
			}

			if (_propsWithZeroCount.size() > 0) {
				// A line break separates the two tables only when both are present.
				if (count > 0) {
					sb.append("<br>");
				}
				sb.append("<table>");
				sb.append("<tr><td><b>Unchanged Properties</b></tr>");
				String format = "<tr><td>%s</tr>";
				for (String prop : _propsWithZeroCount) {
					sb.append(String.format(format, prop));
				}
				sb.append("</table>");
			}

			sb.append("</html>");

			JEditorPane editorPane = new JEditorPane("text/html", sb.toString());
			editorPane.setEditable(false);
			editorPane.setCaretPosition(0);

			// Names are taken from the already sorted list in rendered order, so link index i
			// opens property i.
			List<String> propertyList = new ArrayList<String>();
			for (Pair<String,Integer> pair : _propsWithNonZeroCount) {
				propertyList.add(pair.first);
			}

			editorPane.addHyperlinkListener(
					new JobListPanelDisplayer2(analyzedResults, propertyList));

			add(new JScrollPane(editorPane));
		}

		/**
		 * Splits the import's properties by update count, with counts of zero or less going to the
		 * unchanged list. Then it sorts both lists by name.
		 */
		private void findUpdateCountsForAllProperties(CmadJobImportResults resultInfo,
				AnalyzedJobImportResults analyzedResults) {
			_propsWithNonZeroCount = new ArrayList<Pair<String,Integer>>();
			_propsWithZeroCount = new ArrayList<String>();

			String[] propertyOrder =
					getPropertyList(resultInfo.getImportDefinition().isPerformJobsCheck());
			for (String property : propertyOrder) {
				int updateCount = analyzedResults.getAttributeUpdateCount(property);
				if (updateCount > 0) {
					_propsWithNonZeroCount.add(
							new Pair<String,Integer>(property, updateCount));
				} else {
					_propsWithZeroCount.add(property);
				}
			}

			// Sorting happens before any rendering or building of the link list. Rows and link
			// indices therefore follow the sorted order. For example, "b"=2 and "A"=1 render as A
			// then b, and href "0" opens A.
			Collections.sort(_propsWithNonZeroCount, new SimplePairSorter());
			Collections.sort(_propsWithZeroCount, new SimpleStringSorter());
		}
	}

	/**
	 * Renders each system result as a blue heading line followed by its text, one paragraph per
	 * result.
	 */
	private class SystemResultsTab extends JPanel {
		private static final long serialVersionUID = 1L;

		private SystemResultsTab(CmadJobImportResults resultInfo) {
			super(new BorderLayout());

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(getCssString("body"));
			sb.append("<body>");

			List<Pair<String,String>> systemResults = resultInfo.getSystemResults();

			boolean first = true;
			// Null entries are skipped entirely.
			for (Pair<String,String> result : systemResults) {
				if (result == null) {
					continue;
				}

				// Null halves are replaced through the pair's setters before rendering, so the
				// later string calls do not work on null.
				if (result.getFirst() == null) {
					result.setFirst("not set");
				}
				if (result.getSecond() == null) {
					result.setSecond("not set");
				}

				// Paragraph breaks go between entries only, never before the first one.
				if (first) {
					first = false;
				} else {
					sb.append("<p>");
				}

				// HTML collapses whitespace, so each newline becomes <br> and each tab becomes
				// five non-breaking spaces.
				String indent = Strings.repeat("&nbsp;", 5);
				String firstStr = result.first.replace("\n", "<br>").replace("\t", indent);
				firstStr = String.format("<font color=blue>%s</font>", firstStr);
				sb.append(firstStr);
				sb.append("<br>");
				sb.append(result.second.replace("\n", "<br>").replace("\t", indent));
			}

			sb.append("</body>");
			sb.append("</html>");

			JEditorPane editorPane = new JEditorPane("text/html", sb.toString());
			System.out.println(sb.toString());
			editorPane.setEditable(false);
			editorPane.setCaretPosition(0);

			add(new JScrollPane(editorPane));
		}
	}

	//=======================================
	// Classes For Displaying CMAD Job Panel
	//=======================================

	private class JobListPanelDisplayer implements HyperlinkListener {
		//TODO: consider using WeakRefencens for this

		private final AnalyzedJobImportResults _analyzedResults;
		/**
		 * The same counts list that the summary rows were built from. A link's href is an index
		 * into it.
		 */
		private final List<Pair<UpdateType,Integer>> _counts;

		private JobListPanelDisplayer(AnalyzedJobImportResults analyzedResults,
				List<Pair<UpdateType,Integer>> counts) {
			_analyzedResults = analyzedResults;
			_counts = counts;
		}

		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// The description is the href text written by getTableRowsString, i.e. the row
				// index.
				int i = Integer.parseInt(e.getDescription());
				UpdateType updateType = _counts.get(i).first;
				List<CmadJobUpdateInfo> cmadJobUpdateInfoList =
						_analyzedResults.getUpdatedIpsByType(updateType);

				JobListPanel jobListPanel = new JobListPanel(cmadJobUpdateInfoList);
				String title = _updateTypeMap.get(updateType);
				// The source is the summary's editor pane, so the job list dialog is owned by the
				// report window.
				showDialog(title, jobListPanel, (Component) e.getSource());
			}
		}
	}

	private class JobListPanelDisplayer2 implements HyperlinkListener {
		//TODO: consider using WeakRefencens for this

		private final AnalyzedJobImportResults _analyzedResults;
		/**
		 * Names of the changed properties, in the Details tab's rendered row order.
		 */
		private final List<String> _propertyList;

		private JobListPanelDisplayer2(AnalyzedJobImportResults analyzedResults,
				List<String> propertyList) {
			_analyzedResults = analyzedResults;
			_propertyList = propertyList;
		}

		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				// The href is an index into _propertyList, matching the rendered row position.
				int i = Integer.parseInt(e.getDescription());
				String prop = _propertyList.get(i);
				List<CmadJobUpdateInfo> cmadJobUpdateInfoList =
						_analyzedResults.getUpdatedIpsByAttribute(prop);

				JobListPanel jobListPanel = new JobListPanel(cmadJobUpdateInfoList);
				// The dialog title is the internal property name prefixed with "Changed ".
				String title = "Changed " + prop;
				showDialog(title, jobListPanel, (Component) e.getSource());
			}
		}
	}

	private class JobListPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Lists jobs sorted by IP number. Jobs that have an internal id are links that select the
		 * model element on click and offer its popup menu on right-click.
		 */
		private JobListPanel(List<CmadJobUpdateInfo> cmadJobUpdateInfoList) {
			super(new BorderLayout());

			StringBuilder sb = new StringBuilder();
			sb.append("<html>");
			sb.append(getCssString("body"));
			sb.append("<body>");

			String format = "<a href=\"%s\">%s</a>";
			// Sorts a new copy, so the caller's list keeps its order.
			cmadJobUpdateInfoList = Lists.newArrayList(cmadJobUpdateInfoList);
			Collections.sort(cmadJobUpdateInfoList, new CmadJobUpdateInfoSorter());
			for (int i = 0; i < cmadJobUpdateInfoList.size(); i++) {
				if (i > 0) {
					sb.append("<p>");
				}

				CmadJobUpdateInfo cmadJobUpdateInfo = cmadJobUpdateInfoList.get(i);
				// Only jobs with an internal id become links, because the click handler resolves
				// elements by that id. The href is the job's index in the sorted copy.
				if (cmadJobUpdateInfo.getInternalId() != null) {
					sb.append(String.format(format, i, cmadJobUpdateInfo.getIpNumber()));
				} else {
					// Unlinked entries end with a line break instead of the paragraph spacing that
					// links get from the next entry.
					sb.append(cmadJobUpdateInfo.getIpNumber() + "<br>");
				}
			}

			sb.append("</body>");
			sb.append("</html>");

			JEditorPane editorPane = new JEditorPane("text/html", sb.toString());
			editorPane.setEditable(false);
			editorPane.setPreferredSize(new Dimension(250, 350));
			editorPane.setCaretPosition(0);

			// The handler receives the sorted copy, the list that the href indices point into. One
			// instance serves both link activation and mouse popups.
			ElementClickHandler elementClickHandler =
					new ElementClickHandler(cmadJobUpdateInfoList);
			editorPane.addHyperlinkListener(elementClickHandler);
			editorPane.addMouseListener(elementClickHandler);

			add(new JScrollPane(editorPane));
		}
	}

	/**
	 * Tracks which link the pointer is over, so a popup trigger outside a hyperlink event can
	 * still find its job.
	 */
	private class ElementClickHandler extends MouseAdapter implements HyperlinkListener {
		private final List<CmadJobUpdateInfo> _cmadJobUpdateInfoList;
		/**
		 * The href of the link under the pointer. It is set on ENTERED and cleared by any other
		 * non-activation event, so it is null when the pointer is not over a link.
		 */
		private String _targetLink = null;

		private ElementClickHandler(List<CmadJobUpdateInfo> cmadJobUpdateInfoList) {
			_cmadJobUpdateInfoList = cmadJobUpdateInfoList;
		}

		/**
		 * The popup trigger is checked on both press and release, since platforms differ in which
		 * of those events counts as the trigger.
		 */
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopupMenu(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopupMenu(e);
		}

		@Override
		public void hyperlinkUpdate(HyperlinkEvent e) {
			HyperlinkEvent.EventType eventType = e.getEventType();
			if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
				// Activating a link selects the job's model element in the main window.
				NavigableElementHelper neh = getNavigableElementHelper(e.getDescription());
				neh.selectElementBestAvailable(GuiFacade.getMainWindow());
			} else {
				_targetLink =
						(eventType == HyperlinkEvent.EventType.ENTERED) ? e.getDescription() : null;
			}
		}

		private void maybeShowPopupMenu(MouseEvent e) {
			// Both a current link and a popup trigger are needed; a right-click on plain text or
			// empty space shows nothing.
			if ((_targetLink != null) && e.isPopupTrigger()) {
				NavigableElementHelper neh = getNavigableElementHelper(_targetLink);
				neh.getPopupMenu().show((Component) e.getSource(), e.getX(), e.getY());
			}
		}

		/**
		 * Parses the href index, looks up the job in the sorted list, and resolves its internal id
		 * to a model element through the GUI data model.
		 */
		private NavigableElementHelper getNavigableElementHelper(String target) {
			int i = Integer.parseInt(target);

			CmadJobUpdateInfo cmadJobUpdateInfo = _cmadJobUpdateInfoList.get(i);
			Identifier id = cmadJobUpdateInfo.getInternalId();
			GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(id);
			return new NavigableElementHelper(element);
		}
	}
}
