/*
 * Turns schedule activities into a time-bucketed chart. It shows bars per bucket and lines for the
 * running total, and can optionally add milestone markers and a "time now" line. processActivities
 * builds one ActivitiesAccumulator per selected data source, either the current schedule or
 * snapshot baselines. It stores them alongside their series labels. buildChart then turns those
 * parallel lists into JFreeChart datasets: index 0 holds the bars, 1 the cumulative lines and 2
 * the milestones. The toolbar checkboxes either toggle renderer state directly or set a flag and
 * call rebuildChart. The Edit Data Sources dialog writes into the shared DataSourcesState and then
 * rebuilds.
 */
package com.drarator.aurora.ui.plugins.charts;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.charts.ActivitiesAccumulator.BucketGranularity;
import com.drarator.aurora.ui.plugins.charts.ActivitiesAccumulator.BucketingHelper;
import com.drarator.aurora.ui.plugins.charts.ActivitiesAccumulator.Counter;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.OkCancelDialogHelper;
import com.drarator.aurora.ui.view.OkCancelDialogHelper.OkHandler;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.window.WindowUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.miginfocom.swing.MigLayout;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.ClusteredXYBarRenderer;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Month;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.Week;
import org.jfree.data.xy.XYDataset;

/**
 * Accumulates activities in buckets (usually by day) and shows the result as
 * a bar chart.
 * <br><br>
 * Users can choose between accumulating the following metrics:
 * <br>- active jobs by start or end date
 * <br>- Hours worked
 * <br><br>
 * After the activities are accumulated in buckets, there is the option of
 * cumulating the contents of the buckets. This is shown in the XY plot as lines.
 * <br><br>
 * Also, the chart can compare the data from different sources:
 * <br>- the current schedule (default)
 * <br>- snapshots
 */
public class AccumulatedActivityChartTab extends FilterableChartTab<ActivityWrapper> {
	private static final long serialVersionUID = 1L;

    /**
     * Pairs an element with a display text and the bucketed date that text belongs to, so
     * milestone points and their labels can be placed on the date axis.
     */
    protected static class LabelHelper implements Comparable<LabelHelper> {
        GuiModelElementWrapper _act;
        String _label;
        ShaiCalendar _dateBasis;

        public LabelHelper(GuiModelElementWrapper act, String label, ShaiCalendar dateBasis) {
            _act = act;
            _label = label;
            _dateBasis = dateBasis;
        }

        @Override
        public String toString() {
            return getLabelToDisplay() + " on " + _dateBasis.standardFormat();
        }

        protected String getLabelToDisplay() {
            return _label;
        }

        /**
         * Ordering looks only at the date, so sorting groups labels by date and leaves labels on
         * the same date in an unspecified relative order.
         */
        @Override
        public int compareTo(LabelHelper o) {
            return _dateBasis.compareTo(o._dateBasis);
        }
    }

	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Accumulated Activity Chart");

	private static final String COUNT_ACTIVE_JOBS = "active jobs";
	private static final String COUNT_HOURS_WORKED = "hours worked";

	/**
	 * Elements are compared with equals against COUNT_ACTIVE_JOBS, so the combo box must hold
	 * these exact string instances' values.
	 */
	private static final String[] COUNT_TYPES = { COUNT_ACTIVE_JOBS, COUNT_HOURS_WORKED };

	protected static final String IN_WORK_PROP_TARGET = "in work";
	/**
	 * The chosen entry is handed as a plain string to ActiveJobsCounter. The first entry is the
	 * default in DataSourcesState.
	 */
	private static final String[] JOB_PROPERTIES = {
		"start date",
		"end date",
		IN_WORK_PROP_TARGET,
	};

	/**
	 * The single-element dash array gives equal 9-unit dashes and gaps, used for the "time now"
	 * marker line.
	 */
	private static final Stroke DOTTED_LINE_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_BEVEL, 0.0f, new float[] { 9.0f }, 0.0f);;

	private static final String CURRENT_SCHEDULE = "current schedule";
	private static boolean RENDER_LABELED_DATES = true;

	private JCheckBox _showXyLinesCheckBox;
	private JCheckBox _showBarsCheckBox;
	private JCheckBox _showGridlinesCheckBox;
	private JCheckBox _showMilestonesCheckBox;
	/**
	 * Set from the filter predicate. A null value means no date restriction in buildChart, and the
	 * milestone filter treats either null bound as open.
	 */
	private Pair<Date, Date> _dateLimits;
	private JFreeChart _chart = null;
    private XYPlot _plot;
	/**
	 * _activitiesAccumulators and _xyLineLabels are parallel: index i of one names the series
	 * built from index i of the other, and that index is also the series index in every dataset.
	 */
	private List<ActivitiesAccumulator> _activitiesAccumulators;
	private List<String> _xyLineLabels;
	protected DataSourcesState _dataSourcesState;

	/**
	 * These flags outlive a rebuild, so buildChart reads them to restore the user's choices on a
	 * fresh chart.
	 */
	private boolean _showBars = true;
	private boolean _showGridlines = true;
	private boolean _showMilestones = false;

	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Created before delegating so that any override of this class called during super.init
		// already finds the state non-null.
		_dataSourcesState = new DataSourcesState(dataModel);
		super.init(dataModel, config);
	}

	@Override
	protected void processActivities() {
		_activitiesAccumulators = Lists.newArrayList();
		_xyLineLabels = Lists.newArrayList();
		List<ActivityWrapper> activities = getAllElements();
		// The current-schedule accumulator is built when the user ticked it, and always in
		// hours-worked mode, since that mode ignores baselines.
		if (_dataSourcesState._includeReal || !isCountingActiveJobs()) {
			addActivitiesAccumulator(activities, null, CURRENT_SCHEDULE);
		}

		// Snapshot series exist only for active-job counting. Each passes the snapshot's unique id
		// as the baseline so the counter reads that snapshot's dates.
		if (isCountingActiveJobs()) {
			for (SnapshotName baseline : _dataSourcesState._baselines) {
				addActivitiesAccumulator(activities, baseline.getUniqueId(), baseline.getName() + " snapshot");
			}
		}
	}

	@Override
	protected ChartPanel initChartPanel() {
		// Checkboxes are created only on the first call. Later calls reuse them, so their
		// selections survive a rebuild.
		boolean isFirstTime = (_chartPanel == null);
		_chart = buildChart();
        ChartPanel chartPanel = ChartUtils.createChartPanel(_chart);
		if (isFirstTime) {
			_showXyLinesCheckBox = new JCheckBox("Show cumulative count lines", true);
			_showXyLinesCheckBox.addActionListener(e -> showHideCumulativeJobCountLines());

			_showBarsCheckBox = new JCheckBox("Show bars", true);
			_showBarsCheckBox.addActionListener(e -> showHideAccumulation());

			_showGridlinesCheckBox = new JCheckBox("Show gridlines", _showGridlines);
			_showGridlinesCheckBox.addActionListener(e -> showHideGridlines());

			_showMilestonesCheckBox = new JCheckBox("Show milestones", _showMilestones);
			_showMilestonesCheckBox.setToolTipText(GuiUtil.wrapToolTipText("If any jobs have a user attribute of type 'Milestones', " +
					"the corresponding text is displayed on the job's end date"));
			_showMilestonesCheckBox.addActionListener(e -> showHideLabels());
		} else {
	        // The new panel must be stored before the line-visibility call below, because that
	        // method reads the chart from _chartPanel. Without it the freshly built chart would
	        // show the lines even if the box is unticked.
	        _chartPanel = chartPanel;
			//Need to show the lines if they were selected
			showHideCumulativeJobCountLines();
		}
		return chartPanel;
	}

	@Override
	protected JToolBar initToolsPanel() {
		// Adds the checkboxes created in initChartPanel, so this must run after that method's
		// first call.
		JToolBar toolsPanel = super.initToolsPanel();
		toolsPanel.add(new EditDataSourcesAction());
		toolsPanel.add(_showXyLinesCheckBox);
		toolsPanel.add(_showBarsCheckBox);
		toolsPanel.add(_showGridlinesCheckBox);
		toolsPanel.add(_showMilestonesCheckBox);
		return toolsPanel;
	}

	@Override
	public void setPredicate(Predicate<ActivityWrapper> predicate) {
		// Limits are stored before delegating so that whatever chart work follows uses limits
		// matching this predicate.
		_dateLimits = ChartUtils.getDateLimitsFromEasyFilters(predicate);
		super.setPredicate(predicate);
	}

	@Override
	protected boolean shouldRebuildChartAfterReschedule() {
		return true;
	}

	@Override
	protected UIPluginState createState() {
		return new AccumulatedActivityChartState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		// Only count type, job property and granularity are persisted. The current-schedule flag
		// and the chosen baselines fall back to their defaults.
		super.buildState(state);
		AccumulatedActivityChartState chartState = (AccumulatedActivityChartState) state;
		chartState._countType = _dataSourcesState._countType;
		chartState._jobProperty = _dataSourcesState._jobProperty;
		chartState._granularity = _dataSourcesState._granularity;
	}

	@Override
	public void restoreState(UIPluginState state) {
		super.restoreState(state);
		// A state of a different class still gets the base restore but leaves this tab's settings
		// untouched and skips the rebuild.
		if (!(state instanceof AccumulatedActivityChartState)) {
			return;
		}
		AccumulatedActivityChartState chartState = (AccumulatedActivityChartState) state;
		_dataSourcesState._countType = chartState._countType;
		_dataSourcesState._jobProperty = chartState._jobProperty;
		_dataSourcesState._granularity = chartState._granularity;
		rebuildChart();
	}

	private void addActivitiesAccumulator(List<ActivityWrapper> activities, String baseline, String xyLineLabel) {
		// Label and accumulator are appended together to keep the two lists index-aligned.
		ActivitiesAccumulator activitiesAccumulator = createAccumulator(activities, baseline, xyLineLabel);
		_activitiesAccumulators.add(activitiesAccumulator);
		_xyLineLabels.add(xyLineLabel);
	}

	protected ActivitiesAccumulator createAccumulator(List<ActivityWrapper> activities, String baseline,
			String xyLineLabel) {
		ActivitiesAccumulator activitiesAccumulator = new ActivitiesAccumulator();
		// One bucketer is shared by the counter and the accumulator run, so counting and bucket
		// boundaries use the same granularity.
		ActivitiesAccumulator.BucketingHelper bucketer =
				new ActivitiesAccumulator.StandardBucketingHelper(_dataSourcesState._granularity);
		Counter counter;
		// The baseline id reaches only ActiveJobsCounter. HoursWorkedCounter never sees it, which
		// is why hours worked is drawn from the current schedule only.
		if (isCountingActiveJobs()) {
			counter = new ActiveJobsCounter(bucketer, _dataSourcesState._jobProperty, baseline);
		} else {
			counter = new HoursWorkedCounter(bucketer);
		}
		activitiesAccumulator.run(activities, counter, bucketer);
		return activitiesAccumulator;
	}

	protected boolean isCountingActiveJobs() {
		return COUNT_ACTIVE_JOBS.equals(_dataSourcesState._countType);
	}

	private RegularTimePeriod getTimePeriod(boolean useThickBars, Date date) {
		RegularTimePeriod period = null;
		// Depends on BucketGranularity ordering from finest to coarsest. Anything finer than DAY
		// maps to Minute. With thick bars, WEEK maps to Week and every coarser value maps to
		// Month. All other cases map to Day, e.g. WEEK with useThickBars false gives a one-day
		// period.
		if (_dataSourcesState._granularity.ordinal() < BucketGranularity.DAY.ordinal()) {
			period = new Minute(date);
		} else if (useThickBars && _dataSourcesState._granularity.ordinal() >= BucketGranularity.WEEK.ordinal()) {
			if (_dataSourcesState._granularity.ordinal() == BucketGranularity.WEEK.ordinal()) {
				period = new Week(date);
			} else {
				period = new Month(date);
			}
		} else {
			period = new Day(date);
		}
		return period;
	}

	private JFreeChart buildChart() {
		// Always true here, so bars span their whole week or month bucket and get a 0.1 margin.
		boolean useThickBars = true;
		TimeSeriesCollection bucketedJobsDataset = new TimeSeriesCollection();
		for (int i = 0; i < _activitiesAccumulators.size(); i++) {
			ActivitiesAccumulator activitiesAccumulator = _activitiesAccumulators.get(i);
			TimeSeries timeSeries = new TimeSeries(_xyLineLabels.get(i));

			// Each bar is placed at its bucket start. With WEEK granularity, a bucket starting on
			// some date becomes the Week period containing that date.
			activitiesAccumulator.getBucketedJobCountsMap().forEach((startOfBucket, jobCount) -> {
				Date date = startOfBucket.getTime();
				if (_dateLimits == null || ChartUtils.dateIsWithinEasyFiltersDateLimits(date, _dateLimits)) {
					RegularTimePeriod period = getTimePeriod(useThickBars, date);
					// When bars are hidden the series is still filled, with zeros, so series
					// indices and colours stay aligned with the line and milestone series.
					timeSeries.add(period, _showBars ? jobCount.doubleValue() : 0.0);
				}
			});

			bucketedJobsDataset.addSeries(timeSeries);
		}

		String title = getChartTitle();
		String yAxisLabel = "Cumulative " + (isCountingActiveJobs() ? "Job Count" : "Hours Worked");
		JFreeChart chart = ChartFactory.createXYBarChart(title,						//chart title
				null	                                                            //x axis label
                , true																//date axis?
				, yAxisLabel														//y axis label
				, bucketedJobsDataset												//the dataset
				, PlotOrientation.VERTICAL											//plot orientation
				, true																//create legend?
				, true																//tool tips?
				, false																//generate URLs?
		);

        // _plot is kept so later toggles (gridlines) and renderLabeledDates can reach the plot
        // without going through the panel.
        _plot = (XYPlot) chart.getPlot();

        //Set the color of the gridlines
        _plot.setRangeGridlinePaint(Color.gray);
        _plot.setDomainGridlinePaint(Color.gray);
        // Applies the stored gridline flag so a rebuilt chart matches the checkbox.
        _plot.setRangeGridlinesVisible(_showGridlines);
        _plot.setDomainGridlinesVisible(_showGridlines);

		//Cumulative dataset
		TimeSeriesCollection cumulativeDataset = new TimeSeriesCollection();
		// The cumulative lines are drawn at each bucket's end rather than its start, so a running
		// total sits where its bucket closes.
		for (int accumulatorIndex = 0; accumulatorIndex < _activitiesAccumulators.size(); accumulatorIndex++) {
			ActivitiesAccumulator activitiesAccumulator = _activitiesAccumulators.get(accumulatorIndex);
			TimeSeries timeSeries = new TimeSeries(_xyLineLabels.get(accumulatorIndex));

			Map<ShaiCalendar, Double> counts = activitiesAccumulator.getCumulativeJobCountMap();
			counts.forEach((startOfBucket, cumulativeJobCount) -> {
				// Uses the accumulator's own bucketer, so the end matches the granularity it was
				// built with.
				ShaiCalendar endOfBucket = activitiesAccumulator.getBucketer().getBucketEnd(startOfBucket);
				Date date = endOfBucket.getTime();
				if (_dateLimits == null || ChartUtils.dateIsWithinEasyFiltersDateLimits(date, _dateLimits)) {
					RegularTimePeriod period = getTimePeriod(false, date);
					timeSeries.add(period, cumulativeJobCount);
				}
			});

			cumulativeDataset.addSeries(timeSeries);
		}
		// Secondary dataset on the same plot and axes as the bars. Its index 1 is what
		// showHideCumulativeJobCountLines looks up.
		_plot.setDataset(1, cumulativeDataset);

		ChartUtils.customizeXyChart(chart);

        double margin = useThickBars ? 0.1 : 0;
		// Clustered bars sit side by side when several data sources share a bucket, instead of
		// overlapping.
		XYBarRenderer barRenderer = new ClusteredXYBarRenderer(margin, false);
		barRenderer.setBarPainter(new StandardXYBarPainter());
		barRenderer.setShadowVisible(false);
		_plot.setRenderer(0, barRenderer);

		StandardXYItemRenderer lineRenderer = new StandardXYItemRenderer();
		_plot.setRenderer(1, lineRenderer);

		//Synchronize the colors used for accumulated job count lines with those for bar graphs
		for (int i = 0; i < _activitiesAccumulators.size(); i++) {
			// Copies each bar colour to the line with the same index, so a data source has one
			// colour across bars and lines. This relies on the index alignment of both datasets.
			lineRenderer.setSeriesPaint(i, barRenderer.lookupSeriesPaint(i));
		}

		// Needs at least one accumulator because the label colour is taken from bar series 0.
		if (_showMilestones && _activitiesAccumulators.size() > 0) {
			//Use the color of the first set of bars for all labels
			renderLabeledDates(_activitiesAccumulators, barRenderer.lookupSeriesPaint(0));
		}

		ShaiCalendar timeNow = (ShaiCalendar) _dataModel.getGlobal("now");
		if (timeNow != null) {
			// Read after the datasets are attached, so the label sits near the top of the range
			// the data produced: at 95% of the upper bound, e.g. at 190 when the axis ends at 200.
			double annotationY = _plot.getRangeAxis().getUpperBound() * 0.95;
			Pair<ValueMarker, XYTextAnnotation> lineInfo = ChartUtils.addLabeledVerticalLine(_plot,
					timeNow, "time now", annotationY);
			lineInfo.first.setStroke(DOTTED_LINE_STROKE);
		}

		return chart;
	}

	private void renderLabeledDates(List<ActivitiesAccumulator> activitiesAccumulators, Paint paint) {
        TimeSeriesCollection cumulativeDataset = new TimeSeriesCollection();

		// Shapes without connecting lines: each milestone is a lone marker carrying its text.
		XYItemRenderer renderer = new XYLineAndShapeRenderer(false, true);
		int index = 0;
		for (ActivitiesAccumulator accumulator : activitiesAccumulators) {
			TimeSeries timeSeries = new TimeSeries(_xyLineLabels.get(index) + " milestones");

			// Milestone dates come from this accumulator's end dates, so each data source can
			// place the same milestone differently.
			List<LabelHelper> activityBasedLabels = getDateUniqueActivityBasedLabels(accumulator, _dateLimits);

			activityBasedLabels.forEach(label -> {
				Date date = label._dateBasis.getTime();
				RegularTimePeriod period = getTimePeriod(false, date);
				// The marker's height is the cumulative value of the bucket holding the date. When
				// that bucket has no entry the y value is null. addOrUpdate also lets a repeated
				// period overwrite the earlier point instead of failing.
				Double yValue = getYValue(accumulator, date);
				timeSeries.addOrUpdate(period, yValue);
			});

			cumulativeDataset.addSeries(timeSeries);
            // Each series gets its own generator holding that series' texts, keyed by date.
            renderer.setSeriesItemLabelGenerator(index, new LabeledDateLabelGenerator(activityBasedLabels));
            renderer.setSeriesItemLabelsVisible(index, true);

            //Set the color of the labels to match that of the matching bar chart
            renderer.setSeriesPaint(index, paint);

            index += 1;
		}

		_plot.setDataset(2, cumulativeDataset);
		_plot.setRenderer(2, renderer);
	}

	/**
	 * Returns one label per unique date, chaining the texts of all
	 * activity labels that fall on that date
	 */
	private List<LabelHelper> getDateUniqueActivityBasedLabels(ActivitiesAccumulator activitiesAccumulator,
			Pair<Date, Date> dateLimits) {
		// Input arrives sorted by date, and LinkedHashMap keeps insertion order, so the returned
		// list stays date-ordered with one entry per date.
		List<LabelHelper> labels = getActivityBasedLabels(activitiesAccumulator, dateLimits);

		//Group all labels for the same EOD
		Map<ShaiCalendar, ChainedLabelHelper> chainedLabels = new LinkedHashMap<>();
		// Example: labels A, B and C on one date yield a head for A, with B linked to it and C
		// linked behind B, displayed as "A, B, C".
		for (LabelHelper label : labels) {
			ChainedLabelHelper chainedLabel = chainedLabels.get(label._dateBasis);
			if (chainedLabel == null) {
				//First time seeing this EOD
				chainedLabels.put(label._dateBasis, new ChainedLabelHelper(label));
			} else {
				//Already seen this EOD, so need to add another display line
				chainedLabel.addLinkedLabel(new ChainedLabelHelper(label));
			}
		}

		// Copied into a new list so the caller gets LabelHelper-typed entries whose
		// getLabelToDisplay yields the chained text.
		List<LabelHelper> uniqueLabels = new ArrayList<>(chainedLabels.values());
		return uniqueLabels;
	}

	private List<LabelHelper> getActivityBasedLabels(ActivitiesAccumulator activitiesAccumulator,
			Pair<Date, Date> dateLimits) {
        List<LabelHelper> milestoneActivities = new LinkedList<>();
		// Reads every activity from the global data model rather than the filtered elements, so
		// the chart predicate does not hide milestones. Only the date limits do.
		List<GuiModelElementWrapper> allActs = GuiFacade.getGuiDataModel().getElementsOfType("activity");
		for (GuiModelElementWrapper act : allActs) {
			//Ignore activity types
			Boolean isInstance = act.getPropertyValue("isInstance", false);
			// A null isInstance flag counts as an instance. Only an explicit false excludes the
			// element.
			if (isInstance == null || isInstance) {
				List<Pair<String, String>> userAttributes = act.getPropertyValue("user attributes");
				String milestoneVal = (userAttributes == null) ? null : AuroraUtil.getAttributeValue(userAttributes, "Milestones");
				if (milestoneVal != null && !milestoneVal.isBlank()) {
					// Elements whose end date this accumulator cannot supply (null) are skipped.
					ShaiCalendar endDate = activitiesAccumulator.getEndDate(act);
					// Both bounds are inclusive, and a null pair or a null bound leaves that side
					// open.
					if (endDate != null && (dateLimits == null || dateLimits.first == null || !endDate.getTime().before(dateLimits.first))
							&& (dateLimits == null || dateLimits.second == null || !endDate.getTime().after(dateLimits.second))) {
						// Rounded and then snapped to its bucket start, so several milestones in
						// one bucket share a date and are merged later.
						endDate = ShaiCalendar.getRoundedCalendar(endDate);
						endDate = activitiesAccumulator.getBucketer().bucketDate(endDate);
						milestoneActivities.add(new LabelHelper(act, milestoneVal, endDate));
					}
				}
			}
		}

        // Sorting is required for the date-ordered grouping in getDateUniqueActivityBasedLabels.
        Collections.sort(milestoneActivities);
        return milestoneActivities;
	}

	/**
	 * A singly linked chain of labels sharing a date. The head's getLabelToDisplay walks the
	 * chain.
	 */
	protected static class ChainedLabelHelper extends LabelHelper {
		ChainedLabelHelper _linkedLabel = null;

		public ChainedLabelHelper(LabelHelper origin) {
			super(origin._act, origin._label, origin._dateBasis);
		}

		@Override
		protected String getLabelToDisplay() {
		    // Recurses down the chain, joining texts with ", " in the order they were added.
		    if (_linkedLabel != null) {
				return _label + ", " + _linkedLabel.getLabelToDisplay();
			}
			return _label;
		}

		protected void addLinkedLabel(ChainedLabelHelper linked) {
		    // New labels are passed down recursively and appended at the tail, so a chain of n
		    // labels costs n steps per append.
		    if (_linkedLabel == null) {
		        _linkedLabel = linked;
		    } else {
		        _linkedLabel.addLinkedLabel(linked);
		    }
		}
	}

	/**
	 * Returns the cumulative job count on the end date, if existing
	 */
    private static Double getYValue(ActivitiesAccumulator activitiesAccumulator, Date date) {
		// Converts the date back to its bucket start, which is the key form of the cumulative map.
		// The result is null when that bucket has no cumulative entry.
		BucketingHelper bucketer = activitiesAccumulator.getBucketer();
		ShaiCalendar bucketStart = bucketer.getBucketStart(new ShaiCalendar(date));
		return activitiesAccumulator.getCumulativeJobCountMap().get(bucketStart);
    }

	protected String getChartTitle() {
		// Parts are joined with ": ". Active-job counting gives three parts (count type, job
		// property, then the "by granularity" part) and hours worked gives two.
		List<String> titleParts = new ArrayList<>();
		String countType = _dataSourcesState._countType;
		titleParts.add(GuiUtil.capitalizeFirstOfEachWord(countType));
		if (COUNT_ACTIVE_JOBS.equals(countType)) {
			titleParts.add(GuiUtil.capitalizeFirstOfEachWord(_dataSourcesState._jobProperty));
		}
		// The middle word comes from getTypeForChartTitle, and the granularity appears in its
		// string form.
		titleParts.add(String.format("%s by %s", getTypeForChartTitle(), _dataSourcesState._granularity));
		return String.join(": ", titleParts);
	}

	protected String getTypeForChartTitle() {
		return "Accumulated";
	}

    private void showHideCumulativeJobCountLines() {
        // Changes only line visibility on the current chart, with no rebuild. initChartPanel calls
        // it again after each rebuild to carry the choice over.
        boolean show = _showXyLinesCheckBox.isSelected();
        XYPlot plot = (XYPlot) _chartPanel.getChart().getPlot();
        TimeSeriesCollection dataset = (TimeSeriesCollection) plot.getDataset(1);

        XYItemRenderer lineRenderer = plot.getRenderer(1);
        // Without a renderer at index 1 there is nothing to hide, so it returns quietly.
        if (lineRenderer == null) {
          return;
        }

        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            lineRenderer.setSeriesVisible(i, show);
        }
    }

    private void showHideAccumulation() {
        boolean show = _showBarsCheckBox.isSelected();
        // Skips an unchanged selection, avoiding a needless full rebuild.
        if (show == _showBars) {
        	return;
        }
        _showBars = show;
        rebuildChart();
    }

    private void showHideGridlines() {
    	boolean show = _showGridlinesCheckBox.isSelected();
    	if (show == _showGridlines) {
    		return;
    	}
    	_showGridlines = show;
        // Gridlines can be toggled on the live plot. The stored flag makes later rebuilds match.
        _plot.setRangeGridlinesVisible(_showGridlines);
        _plot.setDomainGridlinesVisible(_showGridlines);
    }

    private void showHideLabels() {
        boolean show = _showMilestonesCheckBox.isSelected();
        if (show == _showMilestones) {
        	return;
        }
        // Milestones are added only inside buildChart, so the change requires a rebuild.
        _showMilestones = show;
        rebuildChart();
    }

	/**
	 * Toolbar action that opens a modal dialog for count type, job property, granularity and data
	 * sources. It validates the selection and then commits it to _dataSourcesState.
	 */
	private class EditDataSourcesAction extends AbstractAction implements OkHandler {
		private static final long serialVersionUID = 1L;
		private static final String DESCRIPTION = "Edit Data Sources";

		private JComboBox<String> _countTypeComboBox;
		private JLabel _jobPropertyLabel;
		private JComboBox<String> _jobPropertyComboBox;
		private JComboBox<BucketGranularity> _granularityComboBox;
		private JPanel _dataSourcesPanel;
		private JCheckBox _realCheckBox;
		private List<JCheckBox> _baselineCheckBoxes;

		private boolean _includeReal;
		private List<SnapshotName> _selectedBaselines;

		private EditDataSourcesAction() {
			super(DESCRIPTION + "...");
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Each opening builds fresh components preset from the current state, so cancelling
			// leaves no trace.
			_countTypeComboBox = new JComboBox<>(COUNT_TYPES);
			_countTypeComboBox.setSelectedItem(_dataSourcesState._countType);

			_jobPropertyLabel = new JLabel("Job Property:");
			_jobPropertyComboBox = new JComboBox<>(JOB_PROPERTIES);
			_jobPropertyComboBox.setSelectedItem(_dataSourcesState._jobProperty);

			_granularityComboBox = new JComboBox<>(BucketGranularity.values());
			_granularityComboBox.setSelectedItem(_dataSourcesState._granularity);

			_realCheckBox = new JCheckBox(CURRENT_SCHEDULE, _dataSourcesState._includeReal);
			_baselineCheckBoxes = Lists.newArrayList();
			for (SnapshotName baseline : ChartUtils.getAvailableBaselinesSorted()) {
				String richName = baseline.toString() + " snapshot";
				boolean selected = _dataSourcesState._baselines.contains(baseline);
				JCheckBox baselineCheckBox = new JCheckBox(richName, selected);
				// The SnapshotName travels on the checkbox itself so validateInput can recover it
				// without a parallel list.
				baselineCheckBox.putClientProperty("baseline", baseline);
				_baselineCheckBoxes.add(baselineCheckBox);
			}

			_dataSourcesPanel = new JPanel(new MigLayout("insets 0, wrap 1"));
			_dataSourcesPanel.setBorder(BorderFactory.createTitledBorder("Data Sources"));
			_dataSourcesPanel.add(_realCheckBox);
			_baselineCheckBoxes.forEach(_dataSourcesPanel::add);

			JPanel panel = new JPanel(new MigLayout("wrap 2, hidemode 3", "[right][]"));
			panel.add(new JLabel("Count:"));
			panel.add(_countTypeComboBox);
			panel.add(_jobPropertyLabel);
			panel.add(_jobPropertyComboBox);
			panel.add(new JLabel("Granularity:"));
			panel.add(_granularityComboBox);
			panel.add(_dataSourcesPanel, "span");

			// Called once up front so the initial visibility matches the preselected count type.
			// The listener repacks the window so hidden rows (hidemode 3) stop taking space.
			countTypeChanged();
			EventListenerUtils.addItemSelectedListener(_countTypeComboBox, () -> {
				countTypeChanged();
				WindowUtils.getParentWindow(_countTypeComboBox).pack();
			});
			OkCancelDialogHelper.showDialog(evt, DESCRIPTION, panel, this);
		}

		@Override
		public String validateInput(JDialog inputDialog) {
			// Selections are captured into fields here, and okComplete later copies them into the
			// shared state.
			_includeReal = _realCheckBox.isSelected();
			_selectedBaselines = Lists.newArrayList();
			for (JCheckBox baselineCheckBox : _baselineCheckBoxes) {
				if (baselineCheckBox.isSelected()) {
					_selectedBaselines.add((SnapshotName) baselineCheckBox.getClientProperty("baseline"));
				}
			}
			// Returning a message rejects the dialog and returning null accepts it. The check also
			// applies in hours-worked mode, where the data-source panel is hidden, so at least one
			// box must still be ticked.
			if (!_includeReal && _selectedBaselines.isEmpty()) {
				return "You must select at least one data source";
			}
			return null;
		}

		@Override
		public void okComplete() {
			// Uses _includeReal and _selectedBaselines as captured by validateInput.
			_dataSourcesState._countType = (String) _countTypeComboBox.getSelectedItem();
			_dataSourcesState._jobProperty = (String) _jobPropertyComboBox.getSelectedItem();
			_dataSourcesState._granularity = (BucketGranularity) _granularityComboBox.getSelectedItem();
			_dataSourcesState._includeReal = _includeReal;
			// The baseline list is emptied and refilled in place rather than replaced.
			_dataSourcesState._baselines.clear();
			_dataSourcesState._baselines.addAll(_selectedBaselines);
			rebuildChart();
		}

		private void countTypeChanged() {
			// Job property and data sources only affect active-job counting, so they are hidden
			// for hours worked.
			boolean canEditJobPropertyAndDataSources = COUNT_ACTIVE_JOBS.equals(_countTypeComboBox.getSelectedItem());
			for (Component c : Arrays.asList(new JComponent[] { _jobPropertyLabel, _jobPropertyComboBox, _dataSourcesPanel })) {
				c.setVisible(canEditJobPropertyAndDataSources);
			}
		}
	}

	protected static class DataSourcesState {
		/**
		 * Defaults: count active jobs by the first job property, bucket by DAY, show the current
		 * schedule and no snapshots.
		 */
		private String _countType = COUNT_ACTIVE_JOBS;
		private String _jobProperty = JOB_PROPERTIES[0];
		private BucketGranularity _granularity = BucketGranularity.DAY;
		private boolean _includeReal = true;
		private List<SnapshotName> _baselines = Lists.newArrayList();

		/**
		 * The data model parameter is not used. All fields start from their declared defaults.
		 */
		protected DataSourcesState(SchedulingGuiDataModel dataModel) {
		}

		public String getCountType() {
			return _countType;
		}

		public String getJobProperty() {
			return _jobProperty;
		}

		public BucketGranularity getGranularity() {
			return _granularity;
		}
	}

    private static class LabeledDateLabelGenerator implements XYItemLabelGenerator
    {
        /**
         * Maps a marker's date to its text. It is looked up again by the x value JFreeChart
         * reports for that point.
         */
        private Map<Date, String> _dateLabelMap;
        private DateFormat _dateFormat = new SimpleDateFormat("dd MMM yy");

        private LabeledDateLabelGenerator(List<LabelHelper> activityBasedLabels) {
            _dateLabelMap = new HashMap<>();
            // Later labels with the same date replace earlier ones. Chaining has already merged
            // same-date texts into one label.
            activityBasedLabels.forEach(label -> _dateLabelMap.put(label._dateBasis.getDate(), label.getLabelToDisplay()));
        }

        @Override
        public String generateLabel(XYDataset dataset, int series, int item) {
            // The x value is milliseconds, turned back into a Date so it can serve as the map key.
            double x = dataset.getXValue(series, item);
            Date date = new Date((long) x);
            String label = _dateLabelMap.get(date);
            String dateStr = _dateFormat.format(date);
            // Text is the label followed by the date as day, abbreviated month and two-digit year.
            // A date missing from the map prints "null" in place of the label.
            return String.format("%s %s", label, dateStr);
        }
    }
}
