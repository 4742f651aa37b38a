/*
 * Builds a Swing view of sensitivity analysis results with two tabs: a sortable per-activity
 * summary table above a flow-time chart, and a scrolling stack of flow time distribution panels.
 * initGraphics wraps each per-activity result in an AnalyzedSensitivityAnalysisMultirunResult, and
 * that list is the row source for ActivitySummaryTableModel. Selecting a table row maps the view
 * row through the TableSorter to a model index and passes that list entry to
 * ActivityFlowTimePanel.setResult, which rebuilds the chart dataset and flips between an empty
 * card and the chart card. The chart's vertical range is computed once from every result's flow
 * times, not from the selected row alone.
 */
package com.drarator.aurora.ui.view.multirun.sensitivityanalysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Doubles;
import com.drarator.aurora.functions.multirun.DefaultMultirunResults;
import com.drarator.aurora.functions.multirun.montecarlo.MonteCarloMultirunResults;
import com.drarator.aurora.functions.multirun.sensitivityanalysis.SensitivityAnalysisMultirunResults;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.ui.view.multirun.AbstractFlowTimeDistributionPanel;
import com.drarator.aurora.ui.view.multirun.FlowTimeResultUi;
import com.drarator.aurora.ui.view.multirun.montecarlo.FlowTimeDistributionPanel;
import com.drarator.aurora.ui.view.table.AuroraTableModel;
import com.drarator.aurora.ui.view.table.TableSorter;
import com.drarator.aurora.util.Pair;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.SeriesRenderingOrder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Top-level panel; all building happens in initGraphics, called from the constructor, so the
 * component is complete once construction returns.
 */
public class SensitivityAnalysisResultUi extends JPanel {
    public SensitivityAnalysisResultUi(SensitivityAnalysisMultirunResults results) {
        initGraphics(results);
    }

    /**
     * Reads the shared GUI data model once and uses it both to analyse each result and to look up
     * activities for panel titles.
     */
    protected void initGraphics(SensitivityAnalysisMultirunResults results) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();

        // List order matches getResultsPerActivity, and the table model and the selection listener
        // both index into this same list, so a model row index is also an index here.
        List<AnalyzedSensitivityAnalysisMultirunResult> analyzedResults = new ArrayList<AnalyzedSensitivityAnalysisMultirunResult>();
        for (SensitivityAnalysisMultirunResults.SensitivityAnalysisMultirunResult result : results.getResultsPerActivity()) {
            AnalyzedSensitivityAnalysisMultirunResult analyzedResult = new AnalyzedSensitivityAnalysisMultirunResult(dataModel, result);
            analyzedResults.add(analyzedResult);
        }

        JPanel innerPanel = new JPanel(new VerticalFlowLayout());
        // Second pass over the same results, building one distribution panel per activity for the
        // scrolling tab.
        for (SensitivityAnalysisMultirunResults.SensitivityAnalysisMultirunResult result : results.getResultsPerActivity()) {
            boolean hasLateness = FlowTimeResultUi.hasLatenessInfo(result.getAnalysisResults());
            JPanel flowTimeDistPanel = createFlowTimeDistributionPanel(result.getAnalysisResults(), new ArrayList<JPanel>(), AbstractFlowTimeDistributionPanel.TargetValue.FLOW_TIME);
            // Results with lateness data get a left-side tab pair (flow time and lateness) instead
            // of the bare flow time panel.
            if (hasLateness) {
                JPanel containerPanel = new JPanel();
                JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
                tabbedPane.add("Flow Time", flowTimeDistPanel);
                tabbedPane.add("Lateness", createFlowTimeDistributionPanel(result.getAnalysisResults(), new ArrayList<JPanel>(), AbstractFlowTimeDistributionPanel.TargetValue.LATENESS));

                containerPanel.add(tabbedPane, BorderLayout.CENTER);
                // The wrapper replaces the bare panel so that the titled border below goes around
                // both tabs.
                flowTimeDistPanel = containerPanel;
            }

            GuiModelElementWrapper act = dataModel.getActivity(result.getActivityId());
            // An activity id that the data model does not know leaves the panel without a title
            // border rather than failing.
            if (act != null) {
                flowTimeDistPanel.setBorder(BorderFactory.createTitledBorder((String) act.getPropertyValue("IP Number")));
            }
            innerPanel.add(flowTimeDistPanel);
        }

        JScrollPane scrollPane = new JScrollPane(innerPanel);

        this.setLayout(new BorderLayout());
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Activity Analysis", new ActivityAnalysisPanel(analyzedResults));
        tabbedPane.addTab("Flow Time Distributions", scrollPane);
        this.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Uses at most 50 histogram bins, fewer when there are fewer runs: 30 results give 30 bins,
     * 200 give 50, and an empty result set gives 0. The results object must really be a
     * DefaultMultirunResults, or the cast throws ClassCastException.
     */
    protected FlowTimeDistributionPanel createFlowTimeDistributionPanel(MonteCarloMultirunResults monteCarloResults, List<JPanel> northPanelContents, final AbstractFlowTimeDistributionPanel.TargetValue basis) {
        int defaultBinCount = Math.min(50, monteCarloResults.getResults().size());
        return new FlowTimeDistributionPanel(null, (DefaultMultirunResults) monteCarloResults, defaultBinCount, basis);
    }

    /**
     * Each column class reads one value from an analyzed result; ActivitySummaryTableModel fixes
     * their order and so their indices.
     */
    private class SlopeFilteredColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        /**
         * Also the key in the cell renderer's colour map, so renaming it changes which column gets
         * the purple text.
         */
        private static final String NAME = "Slope Filtered";

        @Override
        public String getColumnName() {
            return NAME;
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getSlopeFiltered();
        }
    }

    private class DeltaColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        @Override
        public String getColumnName() {
            return "Delta";
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            // The column is headed Delta but shows the result's spread value.
            return result.getSpread();
        }
    }

    private class SlopeColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        /**
         * Shared with the renderer's colour map as the key for the slope text colour.
         */
        private static final String NAME = "Slope";

        @Override
        public String getColumnName() {
            return NAME;
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getSlope();
        }
    }

    private class MeanColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        /**
         * Shared with the renderer's colour map as the key for the green text colour.
         */
        private static final String NAME = "Mean";

        @Override
        public String getColumnName() {
            return NAME;
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getMean();
        }
    }

    private class MinColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        @Override
        public String getColumnName() {
            return "Min";
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getMin();
        }
    }

    private class MaxColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        @Override
        public String getColumnName() {
            return "Max";
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getMax();
        }
    }

    private class NameColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        @Override
        public String getColumnName() {
            return "Name";
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getActivity().getDescriptiveName();
        }
    }

    private class IpColumn extends AuroraTableModel.ReadOnlyTableColumn<AnalyzedSensitivityAnalysisMultirunResult> {
        @Override
        public String getColumnName() {
            return "IP Number";
        }

        @Override
        public Object getValue(AnalyzedSensitivityAnalysisMultirunResult result) {
            return result.getActivity().getPropertyValue("IP Number");
        }
    }

    /**
     * Table model over the analyzed results list; row i is list element i.
     */
    private class ActivitySummaryTableModel extends AuroraTableModel<AnalyzedSensitivityAnalysisMultirunResult> {
        public ActivitySummaryTableModel(List<AnalyzedSensitivityAnalysisMultirunResult> results) {
            super(results);
        }

        @Override
        protected List<AuroraTableColumn<AnalyzedSensitivityAnalysisMultirunResult>> initColumns() {
            List<AuroraTableColumn<AnalyzedSensitivityAnalysisMultirunResult>> columns = Lists.newArrayList();
            columns.add(new IpColumn());
            columns.add(new NameColumn());
            columns.add(new MinColumn());
            columns.add(new MaxColumn());
            columns.add(new MeanColumn());
            columns.add(new DeltaColumn());
            columns.add(new SlopeColumn());
            columns.add(new SlopeFilteredColumn());
            return columns;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Indices 0 and 1 are the IP Number and Name columns.
            if (columnIndex == 0 || columnIndex == 1) {
                return String.class;
            }
            // Indices 6 and 7 are the two slope columns, which return Slope objects rather than
            // numbers.
            if (columnIndex == 6 || columnIndex == 7)
                return AnalyzedSensitivityAnalysisMultirunResult.Slope.class;
            return Double.class;
        }
    }

    /**
     * Formats Double cells to two decimals and colours text by column name for the cells it draws.
     */
    private class ActivitySummaryTableCellRenderer extends DefaultTableCellRenderer {
        private NumberFormat _numberFormat;
        private Map<String, Color> _textColorMap;

        private ActivitySummaryTableCellRenderer() {
            // Uses the default locale's number format; setting at most two fraction digits turns
            // 3.14159 into 3.14.
            _numberFormat = NumberFormat.getNumberInstance();
            _numberFormat.setMaximumFractionDigits(2);

            _textColorMap = Maps.newHashMap();
            _textColorMap.put(MeanColumn.NAME, Color.decode("#1E8549"));
            _textColorMap.put(SlopeColumn.NAME, Color.decode("#CBA632"));
            _textColorMap.put(SlopeFilteredColumn.NAME, Color.decode("#A66FB9"));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The super call sets selection colours and the plain text first; the steps below only
            // override text and foreground.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Only Double values are reformatted; Strings and Slope objects keep the text the
            // super call set.
            if (value instanceof Double) {
                setText(_numberFormat.format(value));
            }

            TableModel model = table.getModel();
            // Unwraps the sorter to reach the inner model's column names; any model other than a
            // TableSorter or ActivitySummaryTableModel makes this cast throw.
            ActivitySummaryTableModel innerModel = (ActivitySummaryTableModel) (model instanceof TableSorter ? ((TableSorter) model).getTableModel() : model);
            String columnName = innerModel.getColumnName(column);
            // One renderer component is reused for every cell, so columns without a mapped colour
            // must reset to the table foreground, or they would keep the colour of the last
            // coloured cell.
            setForeground(_textColorMap.containsKey(columnName) ? _textColorMap.get(columnName) : table.getForeground());

            return this;
        }
    }

    /**
     * Vertical split with the summary table on top and the chart of the selected activity below,
     * linked through the table's selection listener.
     */
    private class ActivityAnalysisPanel extends JPanel implements ListSelectionListener {
        private List<AnalyzedSensitivityAnalysisMultirunResult> _analyzedResults;
        protected JTable _activitySummaryTable;
        protected ActivitySummaryTableModel _activitySummaryTableModel;
        protected TableSorter _activitySummaryTableSorter;
        private ActivityFlowTimePanel _activityFlowTimePanel;

        private ActivityAnalysisPanel(List<AnalyzedSensitivityAnalysisMultirunResult> analyzedResults) {
            super(new BorderLayout());

            _analyzedResults = analyzedResults;

            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
            splitPane.setResizeWeight(.5);
            // buildActivitySummaryPanel creates the table, model and sorter fields, so it must run
            // before the listener registration and row selection below.
            splitPane.setLeftComponent(buildActivitySummaryPanel());
            _activityFlowTimePanel = new ActivityFlowTimePanel(analyzedResults);
            splitPane.setRightComponent(_activityFlowTimePanel);

            // Registered only after the chart panel exists, because valueChanged writes to it.
            _activitySummaryTable.getSelectionModel().addListSelectionListener(this);

            add(splitPane);

            // Selecting the first view row fires valueChanged and fills the chart at once. It is
            // skipped on an empty list because JTable rejects a row index outside the table.
            if (!analyzedResults.isEmpty()) {
                _activitySummaryTable.addRowSelectionInterval(0, 0);
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Ignores intermediate events while a selection is still changing, so the chart is
            // rebuilt only once per change.
            if (!e.getValueIsAdjusting()) {
                int row = _activitySummaryTable.getSelectedRow();
                // Sorting reorders the view, so the view row must be converted to a model row
                // before it indexes _analyzedResults.
                row = _activitySummaryTableSorter.modelIndex(row);

                // A negative row means nothing is selected; passing null switches the chart panel
                // to its empty card.
                _activityFlowTimePanel.setResult(row >= 0 ? _analyzedResults.get(row) : null);
            }
        }

        private JPanel buildActivitySummaryPanel() {
            JPanel panel = new JPanel(new BorderLayout(0, 5));
            panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            panel.add(new JLabel("Analysis Details (Hours)", JLabel.CENTER), BorderLayout.NORTH);

            _activitySummaryTableModel = new ActivitySummaryTableModel(_analyzedResults);
            _activitySummaryTableSorter = new TableSorter(_activitySummaryTableModel);
            _activitySummaryTable = new JTable(_activitySummaryTableSorter);
            // Connects the sorter to the table's header so it can respond to header interaction.
            _activitySummaryTableSorter.setTableHeader(_activitySummaryTable.getTableHeader());
            _activitySummaryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Registered for Object.class, so it applies to columns whose class has no more
            // specific default renderer in the JTable.
            _activitySummaryTable.setDefaultRenderer(Object.class, new ActivitySummaryTableCellRenderer());
            panel.add(new JScrollPane(_activitySummaryTable));

            return panel;
        }
    }

    /**
     * CardLayout holder: the empty card is added first and so shows until setResult picks a card.
     */
    private class ActivityFlowTimePanel extends JPanel {
        private static final String CHART_CARD = "CHART_CARD";
        private static final String EMPTY_CARD = "EMPTY_CARD";

        private JFreeChart _chart;
        private XYPlot _xyPlot;

        private ActivityFlowTimePanel(final List<AnalyzedSensitivityAnalysisMultirunResult> analyzedResults) {
            super(new CardLayout());

            add(new JPanel(), EMPTY_CARD);

            // Created with no dataset and no legend, tooltips or URLs; setResult supplies the
            // dataset for each selection.
            _chart = ChartFactory.createXYLineChart(null, "Activity Duration (Hours)", "Flow Time (Days)", null,
                    PlotOrientation.VERTICAL, false, false, false);
            _xyPlot = _chart.getXYPlot();

            // Fixes the vertical scale from all results before any dataset is attached.
            setYAxisRange(analyzedResults);

            XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
            // Series indices match the order buildDataset adds them: 0 is the flow time data, 1
            // Slope, 2 Delta Slope, 3 Mean.
            renderer.setSeriesPaint(0, Color.decode("#15B0F2"));
            renderer.setSeriesShape(0, DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE[0]);
            renderer.setSeriesPaint(1, new Color(246, 214, 6));
            renderer.setSeriesPaint(2, new Color(153, 89, 243));
            renderer.setSeriesPaint(3, Color.decode("#11B050"));
            renderer.setSeriesShape(3, DefaultDrawingSupplier.DEFAULT_SHAPE_SEQUENCE[1]);
            _xyPlot.setRenderer(renderer);
            // Series are drawn in index order, so the mean point is painted over the data and
            // slope lines.
            _xyPlot.setSeriesRenderingOrder(SeriesRenderingOrder.FORWARD);

            ChartPanel chartPanel = new ChartPanel(_chart);
            // Removing the maximum draw size lets the chart render at the panel's full size
            // instead of being scaled up from a capped size.
            chartPanel.setMaximumDrawWidth(Integer.MAX_VALUE);
            chartPanel.setMaximumDrawHeight(Integer.MAX_VALUE);
            // Range zoom is off, so the user cannot change the vertical scale that is shared
            // across selections.
            chartPanel.setRangeZoomable(false);

            add(chartPanel, CHART_CARD);
        }

        /**
         * A null result clears the title and dataset and shows the empty card; otherwise the chart
         * is rebuilt for that result and shown.
         */
        void setResult(AnalyzedSensitivityAnalysisMultirunResult analyzedResult) {
            boolean resultIsNonNull = analyzedResult != null;

            _chart.setTitle(resultIsNonNull ? (String) analyzedResult.getActivity().getPropertyValue("IP Number") : null);
            _xyPlot.setDataset(resultIsNonNull ? buildDataset(analyzedResult) : null);

            CardLayout layout = (CardLayout) getLayout();
            layout.show(this, resultIsNonNull ? CHART_CARD : EMPTY_CARD);
        }

        /**
         * Gathers the flow time (the second element of each pair) from every result, so all
         * selections share one vertical scale.
         */
        private void setYAxisRange(List<AnalyzedSensitivityAnalysisMultirunResult> analyzedResults) {
            List<Double> flowTimes = Lists.newArrayList();
            for (AnalyzedSensitivityAnalysisMultirunResult result : analyzedResults) {
                for (Pair<Double, Double> flowTimeInfo : result.getBasis().getFlowTimeList()) {
                    flowTimes.add(flowTimeInfo.second);
                }
            }

            double[] flowTimeArray = Doubles.toArray(flowTimes);

            NumberAxis yAxis = (NumberAxis) _xyPlot.getRangeAxis();
            // Ten percent margins above and below the data range.
            yAxis.setLowerMargin(.1);
            yAxis.setUpperMargin(.1);

            // Doubles.min and Doubles.max throw on an empty array, so with no flow times the axis
            // keeps its automatic range.
            if (flowTimeArray.length == 0) {
                return;
            }
            double min = Doubles.min(flowTimeArray);
            double max = Doubles.max(flowTimeArray);

            // Equal min and max would give a zero-length range, so max is widened by 0.1; for
            // example, all values of 4.0 give a range of 4.0 to 4.1 before margins.
            if(min == max){
                max += .1;
            }
            // Applies the 10% margins on each side: a data range of 2 to 12 (length 10) becomes 1
            // to 13.
            yAxis.setRangeWithMargins(min, max);
        }

        /**
         * Plots each pair as (activity duration, flow time); with two or more points it adds the
         * two slope series and a mean marker in the order the renderer's series indices expect.
         */
        private XYSeriesCollection buildDataset(AnalyzedSensitivityAnalysisMultirunResult analyzedResult) {
            XYSeriesCollection dataset = new XYSeriesCollection();
            XYSeries xySeries = new XYSeries("Series1");
            // An XYSeries built with only a name sorts its items by x, which getYValue's
            // left-to-right scan depends on.
            for (Pair<Double, Double> flowTime : analyzedResult.getBasis().getFlowTimeList()) {
                xySeries.add(flowTime.first, flowTime.second);
            }
            dataset.addSeries(xySeries);

            // Fewer than two points cannot give a line or an interpolated value, so only the raw
            // data is plotted.
            if (xySeries.getItemCount() >= 2) {
                double mean = analyzedResult.getMean();
                double min = analyzedResult.getMin();
                double max = analyzedResult.getMax();

                AnalyzedSensitivityAnalysisMultirunResult.Slope slopeAll = analyzedResult.getSlope();
                AnalyzedSensitivityAnalysisMultirunResult.Slope slopeFiltered = analyzedResult.getSlopeFiltered();
                addSlopeSeries(dataset, "Slope", slopeAll, xySeries, mean, min, max);
                addSlopeSeries(dataset, "Delta Slope", slopeFiltered, xySeries, mean, min, max);

                XYSeries xySeries2 = new XYSeries("Mean");
                // Places the mean marker on the data curve by reading or interpolating the y value
                // at x = mean.
                xySeries2.add(mean, getYValue(xySeries, mean));

                dataset.addSeries(xySeries2);
            }

            return dataset;
        }

        /**
         * With a usable slope, draws a line from x = min to x = max using the slope's computed y
         * values and drops any end whose y is null; otherwise it falls back to a single point on
         * the data curve at the mean.
         */
        private void addSlopeSeries(XYSeriesCollection dataset, String name, AnalyzedSensitivityAnalysisMultirunResult.Slope slope, XYSeries xySeries, double mean, double min, double max) {
            XYSeries slopeSeries = new XYSeries(name);

            if (slope == null || slope._aSlope == null || slope._bOffset == null) {
                slopeSeries.add(mean, getYValue(xySeries, mean));
            } else {
                Double minY = slope.computeY(min);
                Double maxY = slope.computeY(max);
                if(minY != null) {
                    slopeSeries.add(min, minY);
                }
                if(maxY != null) {
                    slopeSeries.add(max, maxY);
                }
            }

            dataset.addSeries(slopeSeries);
        }

        /**
         * Returns the y value at an existing x exactly, or else interpolates linearly between the
         * neighbouring points. This relies on x-sorted items and on x lying strictly between the
         * first and last x values.
         */
        private double getYValue(XYSeries xySeries, double x) {
            int index = xySeries.indexOf(x);
            if (index >= 0) {
                return xySeries.getDataItem(index).getYValue();
            }

            // Linear interpolation between the neighbouring data points
            int i = 0;
            // Stops at the first item whose x is not below the target, so item i-1 lies below the
            // target and item i above it.
            while (x > xySeries.getDataItem(i).getXValue()) {
                i++;
            }

            XYDataItem xyItemBefore = xySeries.getDataItem(i - 1);
            XYDataItem xyItemAfter = xySeries.getDataItem(i);
            double xBefore = xyItemBefore.getXValue();
            double xAfter = xyItemAfter.getXValue();
            double xDiff = x - xBefore;
            double xTotalDiff = xAfter - xBefore;
            // Fraction of the gap covered: between points (2, 10) and (4, 14), x = 3 gives weight
            // 0.5 and a result of 10 + 4 * 0.5 = 12.
            double weight = xDiff / xTotalDiff;
            double yBefore = xyItemBefore.getYValue();
            double yAfter = xyItemAfter.getYValue();
            double yDiff = yAfter - yBefore;

            return yBefore + (yDiff * weight);
        }
    }
}
