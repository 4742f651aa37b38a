/*
 * Shows, as a horizontal bar chart, the share of the selected run results in which each activity
 * appears on the critical chain. The constructor builds the chart once with an empty dataset.
 * setSelectedResults and setCutoff both lead to refresh, which recounts occurrences, builds a
 * fresh dataset, swaps it into the kept plot and resizes the scrollable wrapper to fit the bar
 * count. refresh iterates _selectedResults, so a changed cutoff needs an earlier
 * setSelectedResults call. The inner ChartPanelWrapper lets the chart fill the scroll pane when
 * there is room and scroll vertically when there is not.
 */
package com.drarator.aurora.ui.view.multirun.montecarlo;

import com.google.common.base.Function;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.drarator.aurora.functions.multirun.DefaultRunResult;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.ui.view.multirun.FlowTimeResultUi;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.StandardBarPainter;
import org.jfree.data.category.DefaultCategoryDataset;

public class CriticalChainOccurrencesPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Denominator for every bar: a bar's value is its occurrence count divided by the size of this
	 * list.
	 */
	private List<? extends DefaultRunResult> _selectedResults;
	/**
	 * Minimum occurrence count a bar needs to be shown; 0 additionally appends model activity
	 * instances that never occurred.
	 */
	private int _cutoff;

	private ChartPanelWrapper _chartPanelWrapper;
	private JFreeChart _chart;

	/**
	 * Kept so refresh can replace the dataset without rebuilding the chart or its styling.
	 */
	private CategoryPlot _plot;

	public CriticalChainOccurrencesPanel(int cutoff) {
		super(new BorderLayout());
		_cutoff = cutoff;

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		// Starts with an empty dataset that refresh later replaces; legend off, tooltips on, URLs
		// off.
		_chart = ChartFactory.createBarChart("Critical Chain Occurrences", null,
				"% on critical chain", dataset, PlotOrientation.HORIZONTAL,
				false, true, false);
		_chart.setBackgroundPaint(Color.white);

		_plot = (CategoryPlot) _chart.getPlot();
		_plot.setBackgroundPaint(Color.lightGray);
		_plot.setRangeGridlinePaint(Color.white);
		_plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);

		BarRenderer renderer = (BarRenderer) _plot.getRenderer();
		renderer.setBarPainter(new StandardBarPainter());
		// With auto-populated series paint off, every bar uses the single base paint set next.
		renderer.setAutoPopulateSeriesPaint(false);
		renderer.setBasePaint(Color.decode("#95B9C7"));

		renderer.setBaseItemLabelsVisible(true);
		// The "{2}" pattern prints each bar's value, formatted as a percentage.
		renderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator(
				"{2}", MonteCarloResultUi.PERCENT_FORMAT));
		renderer.setBaseItemLabelFont(FlowTimeResultUi.TICK_LABEL_FONT);

		CategoryAxis domainAxis = _plot.getDomainAxis();
		domainAxis.setTickLabelFont(FlowTimeResultUi.TICK_LABEL_FONT);
		domainAxis.setCategoryMargin(0.1);
		domainAxis.setUpperMargin(0.0);
		domainAxis.setLowerMargin(0.0);

		NumberAxis rangeAxis = (NumberAxis) _plot.getRangeAxis();
		// A fixed range rather than an auto range keeps bars comparable across refreshes and
		// leaves a 0.09 margin past 100%.
		rangeAxis.setRange(0.0, 1.09);
		rangeAxis.setTickLabelFont(FlowTimeResultUi.TICK_LABEL_FONT);
		rangeAxis.setNumberFormatOverride(FlowTimeResultUi.PERCENT_FORMAT);

		ChartPanel chartPanel = new ChartPanel(_chart);
		// Unbounded draw sizes make ChartPanel render at its real size instead of scaling a
		// smaller drawing up.
		chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
		chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
		chartPanel.setRangeZoomable(false);

		_chartPanelWrapper = new ChartPanelWrapper(chartPanel);
		JScrollPane scrollPane = new JScrollPane(_chartPanelWrapper);
		this.add(scrollPane);
	}

	public void setSelectedResults(List<? extends DefaultRunResult> selectedResults) {
		_selectedResults = selectedResults;
		refresh();
	}

	public void setCutoff(int cutoff) {
		if (_cutoff != cutoff) {
			_cutoff = cutoff;
			refresh();
		}
	}

	/**
	 * Counts occurrences over all selected results, orders the bars by count, filters them by the
	 * cutoff and installs the new dataset.
	 */
	private void refresh() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();

		final String seriesKey = "Series Key";
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		final Multiset<String> activityIdMultiset = HashMultiset.create();
		boolean hasContainers = false;

		// Counting is keyed by display name, so activities sharing a display name add to the same
		// bar; a trailing * separates container representatives and triggers the footnote.
		for (DefaultRunResult result : _selectedResults) {
			for (Identifier activityId: result.getCritChainEls()) {
				ActivityWrapper activity = dataModel.getActivity(activityId);
				// Identifiers the current model cannot resolve are skipped and do not count.
				if (activity == null) continue;

				String displayName = GuiFacade.getTerminologyManager().getDisplayName(activity);
				Boolean isContainer = activity.getPropertyValue("is intermediate layer representative", false);
				if (isContainer != null && isContainer) {
					displayName += "*";
					hasContainers = true;
				}

				activityIdMultiset.add(displayName);
			}
		}

		// Sorts display names by descending occurrence count, so the most frequent activity is
		// listed first.
		Ordering<String> orderByOccurrences = Ordering.natural().reverse().onResultOf(new Function<String, Integer>() {
		    public Integer apply(String activityId) {
		        return activityIdMultiset.count(activityId);
		    }
		});

		List<String> actList = orderByOccurrences.sortedCopy(activityIdMultiset.elementSet());
		// With no cutoff, also list the activity instances of the model, sorted by display name
		if (_cutoff == 0) {
			List<GuiModelElementWrapper> allActs = new ArrayList<GuiModelElementWrapper>(GuiFacade.getGuiDataModel().getElementsOfType("activity"));
			allActs.addAll(GuiFacade.getGuiDataModel().getElementsOfType("container"));

			List<Pair<String, ActivityWrapper>> toAdd = new ArrayList<Pair<String, ActivityWrapper>>();
			for (GuiModelElementWrapper el: allActs) {
				if (!(el instanceof ActivityWrapper)) continue;

				ActivityWrapper act = (ActivityWrapper) el;
				if (act.getFlow() != null && act.isInstance() &&
						!activityIdMultiset.contains(act.getId())) toAdd.add(new Pair<String, ActivityWrapper>(GuiFacade.getTerminologyManager().getDisplayName(act), act));
			}

			Collections.sort(toAdd);
			for (Pair<String, ActivityWrapper> actToAdd: toAdd) actList.add(actToAdd.first);
		}

		// Example: with 4 selected results, a name counted 3 times gets 0.75 (shown as 75%); with
		// a cutoff of 2, a name counted once is skipped. Names appended at cutoff 0 have a count
		// of 0 and get a zero-length bar.
		for (String activityId: actList) {
			int actCount = activityIdMultiset.count(activityId);
			if (actCount < _cutoff) continue;

			double value = ((double)actCount) / _selectedResults.size();
			dataset.addValue(value, seriesKey, activityId);
		}

		// Footnote explaining the * marker, placed below the scroll pane.
		if (hasContainers) this.add(new JLabel("* - container element with no sub-" + GuiUtil.lowercaseFirstLetter(GuiFacade.getTerminologyManager().getTranslatedTypeName("activity", true), true)), BorderLayout.SOUTH);
		_plot.setDataset(dataset);

		// Height grows with the number of bars, so the scroll pane scrolls rather than squeezing
		// the bars.
		int barCount = dataset.getColumnCount();
		Dimension d = _chartPanelWrapper.getPreferredSize();
		_chartPanelWrapper.setPreferredSize(new Dimension(d.width, calculatePreferredHeight(barCount)));
		_chartPanelWrapper.revalidate();
	}

	/**
	 * Example: 10 bars give 10 * 25 + 40 + 50 = 340 pixels.
	 */
	private int calculatePreferredHeight(int barCount) {
		int height = barCount * 25;
		height += 40;
		height += 50;

		return height;
	}

	private class ChartPanelWrapper extends ScrollablePanel {
		private static final long serialVersionUID = 1L;

		/**
		 * Viewport height requested from the scroll pane: room for 10 bars, or 340 pixels.
		 */
		private int _preferredScrollableViewportHeight;

		private ChartPanelWrapper(ChartPanel chartPanel) {
			super(new BorderLayout());
			this.add(chartPanel);

			_preferredScrollableViewportHeight = calculatePreferredHeight(10);
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			Dimension d = this.getPreferredSize();
			Dimension scrollable = new Dimension(d.width, _preferredScrollableViewportHeight);

			return scrollable;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// Stretches to the parent's height when the parent is taller than the preferred
			// height; otherwise keeps its preferred height so the scroll pane scrolls.
			Container parent = SwingUtilities.getUnwrappedParent(this);
		    if (parent.getHeight() > getPreferredSize().height)
		      return true;
		    else
		      return false;
		}
	}
}
