package com.drarator.aurora.ui.plugins.charts;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.charts.histogram.CurrentMousedOverBarDateTracker;
import com.drarator.aurora.ui.plugins.charts.histogram.HistogramChartConstants;
import com.drarator.aurora.ui.plugins.charts.histogram.HistogramChartData;
import com.drarator.aurora.ui.plugins.charts.histogram.HistogramChartSettings;
import com.drarator.aurora.ui.plugins.charts.histogram.HistogramDataExporter;
import com.drarator.aurora.ui.plugins.charts.histogram.ShowHistogramDataTableAction;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Color;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.data.time.Day;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Renders a histogram chart.
 */
public class HistogramChartTab extends FilterableChartTab<ActivityWrapper> implements HistogramChartConstants {	
	//---------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;

	//---------------------------------------------------------------------------
	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Histogram Chart");
	
	/**
	 * Series 0 is the LOE bar; the other bar colours follow series order in customizePlot.
	 */
	private static final Color LOE_BAR_COLOR = Color.BLUE;
	
	//Note that JFreeChart paints these bars above the LOE bar, so they override it.
	private static final Color RED_BAR_COLOR = new Color(220, 20, 60);
	private static final Color YELLOW_BAR_COLOR = new Color(255, 255, 51);  // yellow
	private static final Color GREEN_BAR_COLOR = new Color(0, 128, 0);
	/**
	 * Keys must match the capacity-map keys; an unknown key gives null paint, so the renderer's
	 * default colour is used.
	 */
	public static final Map<String,Color> CAP_COLOR_MAP = new HashMap<>();
	static{
		CAP_COLOR_MAP.put("manpower", Color.GRAY);
		CAP_COLOR_MAP.put("manpower with overtime", Color.BLACK);
		CAP_COLOR_MAP.put("projected straight time", Color.RED);
	}
	
	private HistogramChartData _chartData;
	private HistogramChartSettings _chartSettings = new HistogramChartSettings();
	private JFreeChart _chart;
	private XYPlot _plot;
	private ShowHistogramDataTableAction _showDataTableAction;
	
	//---------------------------------------------------------------------------
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		// Both must exist before super.init, because it calls processActivities and initGraphics,
		// which use them.
		this._chartData = new HistogramChartData(dataModel);
		this._showDataTableAction = new ShowHistogramDataTableAction(dataModel, this._chartData);
		super.init(dataModel, config);
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected void processActivities() {
		//(Re)compute charts data.
		List<ActivityWrapper> activities = this.getAllElements();
				
		this._chartData.refresh(activities, this._chartSettings);
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected JToolBar initToolsPanel() {
		final JToolBar toolsPanel = super.initToolsPanel();
		
		toolsPanel.add(new SelectDataSourceAction(this._dataModel, this._chartSettings._dataSourceSelection, this::rebuildChart));
		toolsPanel.add(this._showDataTableAction);
		toolsPanel.add(new HistogramDataExporter(this._chartData));
		return toolsPanel;
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected ChartPanel initChartPanel() {
		this.buildChart();
		
		ChartPanel chartPanel = ChartUtils.createChartPanel(this._chart);
		
		CurrentMousedOverBarDateTracker datePointListener = new CurrentMousedOverBarDateTracker(this._showDataTableAction);
		datePointListener.attach(chartPanel);
		
		//add menu items.
		JPopupMenu chartPopupMenu = chartPanel.getPopupMenu();
		chartPopupMenu.addSeparator();
		chartPopupMenu.add(this._showDataTableAction);
		
		return chartPanel;
	}
	
	//---------------------------------------------------------------------------
	@Override
	public void setPredicate(Predicate<ActivityWrapper> predicate) {
		//Extract from the compound predicate, any date restrictions.
		this._chartSettings.updateFromEasyFilters(predicate);   
		
		super.setPredicate(predicate);
	}
		
	//---------------------------------------------------------------------------
	/**
	 * Builds the stacked histogram bar chart together with its capacity lines.
	 */
	private void buildChart() {
		//Each value plotted is a separate data field that gets added as a series, including
		//each stacked column. For example, all AM column entries within a time-frame get
		//put in one series.
		TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection();
		// The linked map keeps category order, which fixes series indices and so the bar colours.
		this.getStackedHistogramMap().forEach(
			(category, histogram) -> timeSeriesCollection.addSeries(this.createTimeSeries(category, histogram)));
		
		this._chart = ChartFactory.createXYBarChart(
				this.getChartTitle(), 
				null, true, "Average Manpower", timeSeriesCollection,
				PlotOrientation.VERTICAL, true, true, false);
		
		this._plot = (XYPlot)this._chart.getPlot();		
        
        this.customizePlot();
        
        //Also add the resource capacity lines.
        this.addCumulativeResourceCapacityXyLineToChart();
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @return The title that we know reflects the data used to generate the chart.
	 */
	private String getChartTitle() {
		List<String> configText = Lists.newArrayList();
		List<Identifier> workAreaResources = this._chartSettings._workAreaResources;
		
		if(!workAreaResources.isEmpty()) {
			// Throws NullPointerException if a work-area identifier has no resource in the data
			// model.
			Function<Identifier, String> mapToName = rID -> this._dataModel.getResource(rID).getDescriptiveName();
			String workAreaStr = workAreaResources.stream().map(mapToName).collect(Collectors.joining(", "));
			configText.add(String.format("work area = %s", workAreaStr));
		}
		
		DataSourceSelection dataSourceSelection = this._chartSettings._dataSourceSelection;
		// CURRENT_SCHEDULE here resolves to the constant inherited from FilterableChartTab.
		String dataSource = dataSourceSelection._showCurrentSchedule ? CURRENT_SCHEDULE : dataSourceSelection._selectedBaseline + " baseline";
		configText.add(String.format("data source = %s", dataSource));
		
		return String.format("Histogram Chart (%s)", Joiner.on(", ").join(configText));
	}
	
	//---------------------------------------------------------------------------
	/**
	 * @return The histogram map such that Histogram entries are added sequentially and successively added to the Histogram (union
	 * additively) before putting into the Map. This is used when we stack data in our term and thus need to build the series
	 * that way.
	 */
	private Map<String,Histogram> getStackedHistogramMap() {
		Map<String,Histogram> stackedMap = Maps.newLinkedHashMap();		
		List<Histogram> histograms = Lists.newArrayList();
		
		// Each entry is the running additive union of all non-null histograms so far; with A=2,
		// B=3, C=1 on one day the series are 2, 5, 6. Each taller bar is drawn behind the shorter
		// one, which gives the stacked look. A null histogram is put in as null and does not count
		// toward the total.
		this._chartData.getHistogramMap().forEach((category, histogram) -> {
			if(histogram != null) {
				histograms.add(histogram);
				if(histograms.size() > 1) {
					histogram = Histogram.union(Histogram.UnionPolicy.ADDITIVE, true, histograms.toArray(new Histogram[0]));
				}
			}
			stackedMap.put(category, histogram);
		});
		
		return stackedMap;
	}
	
	//---------------------------------------------------------------------------
	private void addCumulativeResourceCapacityXyLineToChart() {
		final DateAxis dateAxis = (DateAxis)this._plot.getDomainAxis();
		// Reads the domain range only after the bar dataset is set, so capacity lines are clipped
		// to the span of the bar data.
		final long minDate = dateAxis.getMinimumDate().getTime();
		final long maxDate = dateAxis.getMaximumDate().getTime();
		// Index 0 is the bar dataset and renderer, so capacity lines start at 1.
		int datasetIndex = 1; //Important since index=0 is the linked dataset/renderer which is the histogram chart.
		// We make one line for each one of the crcs.
		Map<String,Histogram> capacityMap = this._chartData.getCapacityMap();
		if(capacityMap != null) {
			for(String key : capacityMap.keySet()) {
				final Histogram capacity = capacityMap.get(key);
				final TimeSeries crcTimeSeries = new TimeSeries(key);
				capacity.getData().forEach(hColumn -> {
					Date date = hColumn.getDate();
					long dateMillis = date.getTime();
					//When we do a today schedule start, we'll get dates before the first date of work, which is the min date in the plot.
					if(dateMillis >= minDate && dateMillis <= maxDate) {
						double quantity = hColumn.getEntry().getQuantity();
						// Negative capacity is drawn as zero.
						if(quantity < 0.0) quantity = 0.0;
			    		// Throws SeriesException if two columns fall on the same Day, unlike
			    		// addOrUpdate used for the bars.
			    		crcTimeSeries.add(new Day(date), quantity);
					}
				});
				
				TimeSeriesCollection tsc = new TimeSeriesCollection(crcTimeSeries);
				this._plot.setDataset(datasetIndex, tsc);
				
				final XYStepRenderer renderer = new XYStepRenderer();
				renderer.setSeriesPaint(0, CAP_COLOR_MAP.get(key));
				this._plot.setRenderer(datasetIndex, renderer);		
				// FORWARD draws dataset 0 first, so the capacity steps appear on top of the bars.
				this._plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
				datasetIndex++;
			}
		}
	}							
			   
	//---------------------------------------------------------------------------
	private TimeSeries createTimeSeries(String category, Histogram histogram) {
		TimeSeries timeSeries = new TimeSeries(category); //category= histogram id.
		if(histogram != null) {
			//One can also use the histogram column date extremes and check it against data retrieved
			//from our predicate bounds and quickly tell whether the histogram isn't really in-scope.
			histogram.getData().forEach(hColumn -> {
				Date date = hColumn.getDate();
	    		double quantity = hColumn.getEntry().getQuantity();
	    		// addOrUpdate lets a later column on the same period replace an earlier one rather
	    		// than throw.
	    		timeSeries.addOrUpdate(HistogramChartSettings.RAW ? new Minute(date) : new Day(date), quantity);
			});
		}
		
		return timeSeries;
	}
	
	//---------------------------------------------------------------------------
	private void customizePlot() {
		ChartUtils.customizeXyChart(this._chart);
		
		XYBarRenderer barRenderer = (XYBarRenderer)this._plot.getRenderer();
		// The flat painter drops the default gradient and shine, so the stack colours stay solid.
		barRenderer.setBarPainter(new StandardXYBarPainter());
		barRenderer.setSeriesPaint(0, LOE_BAR_COLOR);
		barRenderer.setSeriesPaint(1, RED_BAR_COLOR);
		barRenderer.setSeriesPaint(2, YELLOW_BAR_COLOR);
		barRenderer.setSeriesPaint(3, GREEN_BAR_COLOR);
		barRenderer.setSeriesPaint(4, Color.black);
        
		DateAxis dateAxis = (DateAxis)this._plot.getDomainAxis();
		//Remove the margins, so the histogram's bars cover the entire plot.
		dateAxis.setLowerMargin(0);
		dateAxis.setUpperMargin(0);
	}
}
