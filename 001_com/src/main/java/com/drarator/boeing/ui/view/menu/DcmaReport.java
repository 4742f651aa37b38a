/*
 * Builds and shows a Swing dialog of schedule-quality metrics, computed from the data model's
 * activities and temporal constraints, next to a count of each analysis result. The public
 * showDialog only sends a "GuiManualPreprocess" message naming this report. generateReport takes a
 * message whose "ResultsField" holds the analysis results and passes them to the private
 * showDialog, which builds both tables. getDcmaTableRows computes each metric as a count and as a
 * fraction, using getConstraints and div. The nested table models serve rows as lists in column
 * order, and the renderers format the cells and colour each percent against its row's goal.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.collect.Lists;
import com.drarator.aurora.functions.analysis.preschedule.AnalysisResults;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class DcmaReport extends Report
{
	/**
	 * Activities whose day duration is strictly greater than this count toward "High Duration";
	 * the same value is written into that row's description text.
	 */
	private static final int LONG_ACTIVITY_DAYS_THRESHOLD = 44;

	public static final String DCMA_REPORT_NAME = "DCMA Analysis Report";

	/**
	 * Both tables are rebuilt and reassigned each time the private showDialog runs.
	 */
	private JTable _dcmaTable;
	private JTable _analysisTable;

	/**
	 * Source of every activity, constraint and property read by getDcmaTableRows and
	 * getConstraints.
	 */
	private SchedulingGuiDataModel _dataModel;

	public DcmaReport(final SchedulingGuiDataModel dataModel)
	{
		this(dataModel, true);
	}

	/**
	 * register is passed unchanged to the Report superclass constructor.
	 */
	public DcmaReport(final SchedulingGuiDataModel dataModel, final boolean register)
	{
		super(register);
		_dataModel = dataModel;
	}

	/**
	 * No dialog is built here; the dialog is only built when generateReport receives a message
	 * carrying analysis results.
	 */
	public void showDialog()
	{
		final AuroraMessage message = new AuroraMessage("GuiManualPreprocess");
		message.setField("ReportNameField", DCMA_REPORT_NAME);
		GuiFacade.getDispatcher().sendMessage(message);
	}

	private void showDialog(final List<AnalysisResults> analysisResults)
	{
		// A JDialog built from a parent Window and a title is modeless, so the main window stays
		// usable while the report is open.
		final Window parent = DialogManager.getInstance().requestDialogParent();
		final JDialog dialog = new JDialog(parent, getReportName());

		final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		// Columns are looked up by their header strings, which works because every entry in
		// DcmaTableModel.COLUMN_NAMES is distinct.
		final DcmaTableModel tableModel = new DcmaTableModel(getDcmaTableRows());
		_dcmaTable = new JTable(tableModel);
		_dcmaTable.getColumn(DcmaTableModel.NAME).setPreferredWidth(150);
		_dcmaTable.getColumn(DcmaTableModel.DESCRIPTION).setPreferredWidth(250);
		_dcmaTable.getColumn(DcmaTableModel.GOAL).setCellRenderer(centerRenderer);
		_dcmaTable.getColumn(DcmaTableModel.PERCENT).setCellRenderer(new PercentRenderer());
		_dcmaTable.getColumn(DcmaTableModel.NUMBER).setCellRenderer(new IntRenderer());
		// A renderer set on a column takes precedence over this default, so StringRenderer only
		// reaches the name and description columns.
		_dcmaTable.setDefaultRenderer(String.class, new StringRenderer());
		_dcmaTable.setRowSelectionAllowed(false);
		_dcmaTable.getTableHeader().setReorderingAllowed(false);
		// Taller rows leave room for the two-line HTML description in the Logic row.
		_dcmaTable.setRowHeight(40);

		final JPanel panel = new JPanel(new FlowLayout());
		final JPanel dcmaPanel = new JPanel(new BorderLayout());
		// The header is added by hand because the table is not inside a JScrollPane, which would
		// otherwise show it.
		dcmaPanel.add(_dcmaTable.getTableHeader(), BorderLayout.NORTH);
		dcmaPanel.add(_dcmaTable, BorderLayout.CENTER);
		panel.add(dcmaPanel);

		// Create analysis details table
		final List<List<Object>> analysisRows = Lists.newArrayList();
		// Each result becomes one row, labelled by isError; e.g. an error result named "Cycle"
		// holding 3 results gives the row ["Cycle errors", 3].
		analysisResults.forEach(ar -> {
			if (ar.isError())
			{
				// check error
				int numErrors = ar.getResults().size();
				analysisRows.add(Lists.newArrayList(ar.getResultName() + " errors", numErrors));
			}
			else
			{
				// check warning
				int numWarnings = ar.getResults().size();
				analysisRows.add(Lists.newArrayList(ar.getResultName() + " warnings", numWarnings));
			}
		});

		// Construct table
		final AnalysisTableModel analysisTableModel = new AnalysisTableModel(analysisRows);
		_analysisTable = new JTable(analysisTableModel);
		// With no results, the analysis table and the button are left out, and the dialog shows
		// only the metrics table.
		if (!analysisRows.isEmpty())
		{
			_analysisTable.getColumn(AnalysisTableModel.ANALYSIS_TYPE).setPreferredWidth(300);
			_analysisTable.getColumn(AnalysisTableModel.NUMBER).setPreferredWidth(20);

			_analysisTable.setRowSelectionAllowed(false);
			_analysisTable.getTableHeader().setReorderingAllowed(false);

			final JPanel analysisPanel = new JPanel(new BorderLayout());
			analysisPanel.add(_analysisTable.getTableHeader(), BorderLayout.NORTH);
			analysisPanel.add(_analysisTable, BorderLayout.CENTER);

			// Create button to see further details
			final JButton button = new JButton();
			button.setText("To see further details on these analyses, click here.");
			button.setHorizontalAlignment(SwingConstants.LEFT);
			button.setOpaque(false);
			// Unlike the public showDialog, this message carries no "ReportNameField".
			button.addActionListener(x -> {
				final AuroraMessage message = new AuroraMessage("GuiManualPreprocess");
				GuiFacade.getDispatcher().sendMessage(message);
			});
			analysisPanel.add(button, BorderLayout.SOUTH);
			panel.add(analysisPanel);
		}

		dialog.add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(GuiFacade.getMainWindow());
		dialog.setVisible(true);
	}

	/**
	 * Returns ten rows of [name, description, goal text, fraction, count] in DcmaTableModel column
	 * order; PercentRenderer picks its goal by matching the name and description strings, so
	 * renaming a row also means updating its switch.
	 */
	private List<List<Object>> getDcmaTableRows()
	{
		final List<Identifier> allActivityIds = _dataModel.getAllActivityIds();

		// Keep activities that are not intermediate layer representatives and have a flow
		final List<Identifier> actualActivityIds = allActivityIds.stream()
			.filter(id -> Boolean.FALSE.equals(_dataModel.getActivity(id).getPropertyValue("is intermediate layer representative")))
			.filter(id -> _dataModel.getActivity(id).getPropertyValue("flow") != null)
			.collect(Collectors.toList());

		// Activity Percent metrics
		final double numHasPredAndSucc = actualActivityIds.stream().filter(actId -> {
			final List<ConstraintWrapper> constraints = getConstraints(actId);
			final boolean hasTemporalPredecessor = constraints.stream()
				.anyMatch(constraint -> constraint.isTemporal() && (constraint.getSecondElement().equals(actId) && constraint.getRelationString().matches(". <?= S") || (constraint.getFirstElement().equals(actId) && constraint.getRelationString().matches("S >?= ."))));
			final boolean hasTemporalSuccessor = constraints.stream()
				.anyMatch(constraint -> constraint.isTemporal() && (constraint.getFirstElement().equals(actId) && constraint.getRelationString().matches("F <?= .") || (constraint.getSecondElement().equals(actId) && constraint.getRelationString().matches(". >?= F"))));
			if (hasTemporalPredecessor && hasTemporalSuccessor)
			{
				return true;
			}
			return false;
		}).count();
		
		// Only constraints where the activity is the first element count, and each activity counts
		// once however many it has: a negative offset is a lead, a positive one a lag. The cast
		// assumes every temporal constraint is a TemporalConstraintWrapper.
		final double numLeads =
			actualActivityIds.stream().filter(actId -> getConstraints(actId).stream().anyMatch(constraint -> constraint.isTemporal() && constraint.getFirstElement().equals(actId) && ((TemporalConstraintWrapper)constraint).getOffset() < 0)).count();
		final double numLags = actualActivityIds.stream().filter(actId -> getConstraints(actId).stream().anyMatch(constraint -> constraint.isTemporal() && constraint.getFirstElement().equals(actId) && ((TemporalConstraintWrapper)constraint).getOffset() > 0)).count();
		
		// Relationship types are counted over every temporal constraint in the model, not just the
		// filtered activities, so their fractions divide by allTemporalConstraints.size().
		final List<ConstraintWrapper> allTemporalConstraints = _dataModel.getConstraintList().stream().filter(ConstraintWrapper::isTemporal).collect(Collectors.toList());
		final double numFs = allTemporalConstraints.stream().filter(constraint -> constraint.getRelationString().matches("F <?= S") || constraint.getRelationString().matches("S >?= F")).count();
		final double numSs = allTemporalConstraints.stream().filter(constraint -> constraint.getRelationString().matches("S [<>]?= S")).count();
		final double numFf = allTemporalConstraints.stream().filter(constraint -> constraint.getRelationString().matches("F [<>]?= F")).count();
		final double numSf = allTemporalConstraints.stream().filter(constraint -> constraint.getRelationString().matches("S <?= F") || constraint.getRelationString().matches("F >?= S")).count();
		
		// A null or empty requirement list both count as missing resources.
		final double numMissingResources = actualActivityIds.stream().filter(actId -> {
			List<ResourceCombination> requirements = _dataModel.getActivity(actId).getResourceRequirements();
			if (requirements != null && !requirements.isEmpty()) return false;
			return true;
		}).count();
		
		final double numLongDuration = actualActivityIds.stream().filter(actId -> _dataModel.getActivity(actId).getDaysDuration() > LONG_ACTIVITY_DAYS_THRESHOLD).count();
		
		// An activity counts once if either locked date property holds a non-null value.
		final double numHardConstraints = actualActivityIds.stream().map(_dataModel::getActivity)
				.filter(act -> act.getProperty("locked start date").getValue() != null || act.getProperty("locked end date").getValue() != null).count();

		// Every numerator is a subset of its denominator list, so each fraction lies between 0 and
		// 1.
		final double percentHasPredAndSucc = div(numHasPredAndSucc, actualActivityIds.size());
		final double percentHasLeads = div(numLeads, actualActivityIds.size());
		final double percentHasLags = div(numLags, actualActivityIds.size());
		final double percentFs = div(numFs, allTemporalConstraints.size());
		final double percentFf = div(numFf, allTemporalConstraints.size());
		final double percentSs = div(numSs, allTemporalConstraints.size());
		final double percentSf = div(numSf, allTemporalConstraints.size());
		final double percentMissingResources = div(numMissingResources, actualActivityIds.size());
		final double percentLongDuration = div(numLongDuration, actualActivityIds.size());
		final double percentHardConstraints = div(numHardConstraints, actualActivityIds.size());

		final List<List<Object>> rows = Lists.newArrayList();
		// The Logic row shows the complement; e.g. 40 activities with 38 linked both ways give 1 -
		// 0.95 = 0.05 and a count of 2.0.
		rows.add(Lists.newArrayList("Logic", "<html>Tasks Missing Predecessors,<br>Successors, or Both</html>", "< 5%", 1 - percentHasPredAndSucc, actualActivityIds.size() - numHasPredAndSucc));
		rows.add(Lists.newArrayList("Leads", "Tasks with Leads", "0%", percentHasLeads, numLeads));
		rows.add(Lists.newArrayList("Lags", "Tasks with Lags", "< 5%", percentHasLags, numLags));
		rows.add(Lists.newArrayList("Relationship Types", "Finish to Start", "> 90%", percentFs, numFs));
		rows.add(Lists.newArrayList("", "Finish to Finish", "< 10%", percentFf, numFf));
		rows.add(Lists.newArrayList("", "Start to Start", "0%", percentSs, numSs));
		rows.add(Lists.newArrayList("", "Start to Finish", "0%", percentSf, numSf));
		rows.add(Lists.newArrayList("Resources", "Tasks without Resources Assigned", "0%", percentMissingResources, numMissingResources));
		rows.add(Lists.newArrayList("High Duration", String.format("Tasks with duration > %s days", LONG_ACTIVITY_DAYS_THRESHOLD), "< 5%", percentLongDuration, numLongDuration));
		rows.add(Lists.newArrayList("Hard Constraints", "Tasks with Must Start On or Must Finish On", "< 5%", percentHardConstraints, numHardConstraints));

		return rows;
	}

	/**
	 * A zero numerator returns 0 before dividing, so an empty schedule (0/0) shows 0% instead of
	 * NaN; here b is zero only when a is.
	 */
	private double div(final double a, final double b)
	{
		return a == 0 ? 0 : a / b;
	}

	@Override
	public void generateReport(final AuroraMessage message)
	{
		// The field is cast without checking, so a value of another type only fails later, when an
		// element is used.
		@SuppressWarnings("unchecked")
		final List<AnalysisResults> allResults = (List<AnalysisResults>) message.getField("ResultsField");
		showDialog(allResults);
	}

	@Override
	public String getReportName()
	{
		return DCMA_REPORT_NAME;
	}

	/**
	 * Resolves the activity's constraint ids through the data model into a new list; the metric
	 * streams call this again for each activity.
	 */
	private List<ConstraintWrapper> getConstraints(final Identifier activityId)
	{
		final ActivityWrapper activity = _dataModel.getActivity(activityId);
		final List<Identifier> constraintIds = activity.getConstraints();
		return constraintIds.stream().map(_dataModel::getConstraint).collect(Collectors.toList());
	}

	/**
	 * Read-only model of the metric rows; AbstractTableModel's default isCellEditable returns
	 * false.
	 */
	private static class DcmaTableModel extends AbstractTableModel
	{

		private static final String NAME = "";
		private static final String DESCRIPTION = "Description";
		private static final String GOAL = "Goal";
		private static final String PERCENT = "%";
		private static final String NUMBER = "#";

		/**
		 * getValueAt indexes each row list by column, so row lists must follow this order.
		 */
		public static final List<String> COLUMN_NAMES = Lists.newArrayList(NAME, DESCRIPTION, GOAL, PERCENT, NUMBER);

		private List<List<Object>> _rows;

		private DcmaTableModel(final List<List<Object>> rows)
		{
			_rows = rows;
		}

		public List<List<Object>> getRows()
		{
			return _rows;
		}

		@Override
		public int getRowCount()
		{
			return _rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_NAMES.size();
		}

		@Override
		public String getColumnName(final int column)
		{
			return COLUMN_NAMES.get(column);
		}

		/**
		 * The count column is declared Integer, but its cells hold doubles, which IntRenderer (set
		 * on that column directly) casts and rounds.
		 */
		@Override
		public Class<?> getColumnClass(final int columnIndex)
		{
			switch (getColumnName(columnIndex))
			{
				case NAME:
					return String.class;
				case DESCRIPTION:
					return String.class;
				case GOAL:
					return String.class;
				case PERCENT:
					return Double.class;
				case NUMBER:
					return Integer.class;
			}
			return super.getColumnClass(columnIndex);
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			final List<Object> row = _rows.get(rowIndex);
			return row.get(columnIndex);
		}
	}

	/**
	 * Read-only model of the [label, count] rows built from the analysis results.
	 */
	private static class AnalysisTableModel extends AbstractTableModel
	{

		private static final String ANALYSIS_TYPE = "Analysis Type";
		private static final String NUMBER = "#";

		public static final List<String> COLUMN_NAMES = Lists.newArrayList(ANALYSIS_TYPE, NUMBER);

		private List<List<Object>> _rows;

		private AnalysisTableModel(final List<List<Object>> rows)
		{
			_rows = rows;
		}

		public List<List<Object>> getRows()
		{
			return _rows;
		}

		@Override
		public int getRowCount()
		{
			return _rows.size();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_NAMES.size();
		}

		@Override
		public String getColumnName(final int column)
		{
			return COLUMN_NAMES.get(column);
		}

		@Override
		public Class<?> getColumnClass(final int columnIndex)
		{
			switch (getColumnName(columnIndex))
			{
				case ANALYSIS_TYPE:
					return String.class;
				case NUMBER:
					return Integer.class;
			}
			return super.getColumnClass(columnIndex);
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			final List<Object> row = _rows.get(rowIndex);
			return row.get(columnIndex);
		}

	}

	/**
	 * Colours a fraction cell green when it meets its row's goal; otherwise it shades from yellow
	 * toward red by how far the value misses.
	 */
	private static class PercentRenderer extends DefaultTableCellRenderer
	{
		private static final Color MIN_ERROR_COLOR = Color.YELLOW;
		private static final Color MAX_ERROR_COLOR = new Color(255, 112, 112);

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			// First, set defaults
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Then get values
			final double dVal = (double) value;
			// Name and description are read by model column, so the goal lookup does not depend on
			// the view's column order.
			final String nameCol = (String) table.getModel().getValueAt(row, DcmaTableModel.COLUMN_NAMES.indexOf(DcmaTableModel.NAME));
			final String descCol = (String) table.getModel().getValueAt(row, DcmaTableModel.COLUMN_NAMES.indexOf(DcmaTableModel.DESCRIPTION));
			final boolean isLessThanFunction;
			final double threshold;
			// The thresholds mirror the goal text in getDcmaTableRows: isLessThanFunction passes
			// values at or below the threshold, otherwise only values above it pass.
			switch (nameCol)
			{
				case "Logic":
					isLessThanFunction = true;
					threshold = 0.05;
					break;
				case "Leads":
					isLessThanFunction = true;
					threshold = 0;
					break;
				case "Lags":
					isLessThanFunction = true;
					threshold = 0.05;
					break;
				case "Relationship Types":
					switch (descCol)
					{
						case "Finish to Start":
							isLessThanFunction = false;
							threshold = 0.9;
							break;
						case "Finish to Finish":
							isLessThanFunction = true;
							threshold = 0.1;
							break;
						case "Start to Start":
							isLessThanFunction = true;
							threshold = 0;
							break;
						case "Start to Finish":
						default:
							isLessThanFunction = true;
							threshold = 0;
							break;
					}
					break;
				case "Resources":
					isLessThanFunction = true;
					threshold = 0;
					break;
				case "High Duration":
					isLessThanFunction = true;
					threshold = 0.05;
					break;
				case "Hard Constraints":
					isLessThanFunction = true;
					threshold = 0.05;
					break;
				default:
					isLessThanFunction = true;
					threshold = 0;
			}

			// Set color
			if ((isLessThanFunction && dVal <= threshold) || (!isLessThanFunction && dVal > threshold))
			{
				setBackground(Color.GREEN);
			}
			else if (isLessThanFunction)
			{
				// Less than, interpolate between yellow and red by % of span
				setBackground(getInterpolatedColor((dVal - threshold) / (1 - threshold), MIN_ERROR_COLOR, MAX_ERROR_COLOR));
			}
			else
			{
				// Greater than, interpolate between yellow and red by % of span
				setBackground(getInterpolatedColor(1 - (dVal / threshold), MIN_ERROR_COLOR, MAX_ERROR_COLOR));
			}

			// Format double value to a percent with 2 decimals of precision
			setText(String.format("%.2f%%", dVal * 100));
			setHorizontalAlignment(SwingConstants.RIGHT);
			return this;
		}

		/**
		 * Linear blend per channel, truncated by the int cast; e.g. 0.158 gives green
		 * (112-255)*0.158+255 ≈ 232 and blue ≈ 17. The callers pass values from 0 to 1, which
		 * keeps channels in range.
		 */
		private Color getInterpolatedColor(final double percent, final Color minColor, final Color maxColor)
		{
			final int r = (int) ((maxColor.getRed() - minColor.getRed()) * percent + minColor.getRed());
			final int g = (int) ((maxColor.getGreen() - minColor.getGreen()) * percent + minColor.getGreen());
			final int b = (int) ((maxColor.getBlue() - minColor.getBlue()) * percent + minColor.getBlue());
			return new Color(r, g, b);
		}
	}

	/**
	 * Shows the count cells as whole numbers, right-aligned with a 5-pixel right margin.
	 */
	private static class IntRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			// First, set defaults
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Math.round returns a long, which %d formats; e.g. 2.0 becomes "2".
			setText(String.format("%d", Math.round(((double)value))));
			setHorizontalAlignment(SwingConstants.RIGHT);
			setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			return this;
		}
	}

	/**
	 * Adds 5 pixels of padding on the left and right of text cells.
	 */
	private static class StringRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
		{
			// First, set defaults
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			return this;
		}
	}
}
