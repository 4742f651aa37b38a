/*
 * Draws a buffer-incursion chart for one or more flows with JFreeChart: x is percent of critical
 * chain complete, y is percent of project buffer consumed, over green, yellow and red bands split
 * by two boundary lines running from x 0 to x 100. The constructor builds the plot, with two
 * XYSeries per flow (full history and latest point) kept in maps keyed by flow id.
 * initAllDataPoints then loads each flow's stored points, and changedState keeps the series in
 * step with later edits. Mouse handlers map screen positions back to stored points, and removals
 * are sent as GuiEditFlow messages instead of being applied to the series here.
 */
package com.drarator.aurora.ui.plugins.feverchart;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.rules.EditFlow;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.ModelElementChangeHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.datachange.AbstractNotifierListener;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingFlow;
import com.drarator.boeing.model.elements.BufferIncursionDataPoint;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.Series;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.Layer;

public class FeverChartPanel extends JPanel implements DataChangeListener
{
	protected static final String X_AXIS_PERCENT_CRITICAL_CHAIN_COMPLETE = "% Critical Chain Complete";
	protected static final String X_AXIS_STATUS_DATE = "Status Date";
	
	protected final ChartPanel chartPanel;
	/**
	 * Final and equal to the percent title, so buildChart and initBackground take their
	 * percent-complete branches.
	 */
	private final String xAxisTitle = X_AXIS_PERCENT_CRITICAL_CHAIN_COMPLETE;

	/**
	 * Read only by the status-date branch of initBackground, as the first and last day of the
	 * time-based bands.
	 */
	protected ShaiCalendar start = null, end = null;
	
	/**
	 * Band boundaries: the green/yellow line runs from (0, startY1) to (100, endY1) and the
	 * yellow/red line from (0, startY2) to (100, endY2). Set by the constructor and replaced by
	 * refreshBoundaryInfo when the settings change.
	 */
	protected double startY1, startY2, endY1, endY2;
	/**
	 * Largest plotted extents; they grow in addDataPoint and give the top edge of the red band.
	 */
	protected double xMaximum = 100, yMaximum = 100;
	
	protected XYPlot plot;
	protected NumberAxis yAxis;

	/**
	 * Full point history per flow, in insertion order, so item i lines up with entry i of the
	 * flow's stored data.
	 */
	private final Map<Identifier, XYSeries> progressMap;
	/**
	 * One-item series per flow holding only its newest point, drawn as a square on top of the
	 * history.
	 */
	protected Map<Identifier, XYSeries> currPointMap;
	/**
	 * Starts empty in buildChart and is never added to in this file, so removeUpdatePoint falls
	 * back to _flowId.
	 */
	private List<Identifier> seriesList;

	private SimpleDateFormat sdf;
	private static final DecimalFormat DF = new DecimalFormat("#.##");
	
	private final JLabel upperRightLabel;
	
	private Series areaOfCool, areaOfWarm, areaOfFever;
	protected FeverChartMousingListener _mousingListener;

	protected final Identifier _flowId;
	protected final SchedulingGuiDataModel _dataModel;

	/**
	 * Hover label; it is parked at (-1000, -1000) whenever no point is under the pointer.
	 */
	private XYTextAnnotation dateAnnotation;

	/**
	 * Timestamp of the newest point, shown in the top label; null when it is unknown or after
	 * stripData.
	 */
	protected Date currDate;

	private DateAxis dateAxis;

	
	public FeverChartPanel(SchedulingGuiDataModel dataModel)
	{
		// No flow id; boundaries 15 to 75 for green/yellow and 30 to 90 for yellow/red.
		this(dataModel, null, 15, 30, 75, 90);
	}
	
	public FeverChartPanel(SchedulingGuiDataModel dataModel, Identifier flowId, double startY1, double startY2, double endY1, double endY2)
	{
		this.startY1 = startY1;
		this.startY2 = startY2;
		this.endY1   = endY1;
		this.endY2   = endY2;
		
		_flowId = flowId;
		_dataModel = dataModel;
		
		// The maps must exist before buildChart, which fills them with one pair of series per flow
		// id.
		progressMap = new HashMap<>();
        currPointMap = new HashMap<>();
		
		String dateFormatString = FeverChartSettings.getFeverChartSettings()._dateFormatString;
		sdf = new SimpleDateFormat(dateFormatString);
		
		// Registers before the chart exists; getFlows needs only _dataModel and _flowId, which are
		// already set.
		subscribeForDataChange();
		
	    setLayout(new BorderLayout());
	    
		// buildChart also assigns plot, yAxis, seriesList and dateAxis, which later methods rely
		// on.
		chartPanel = new FC_ChartPanel(buildChart());
		_mousingListener = new FeverChartMousingListener(this);
		chartPanel.addChartMouseListener(_mousingListener);
		
		upperRightLabel = new JLabel();
		upperRightLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		add(upperRightLabel, BorderLayout.NORTH);
		add(chartPanel, BorderLayout.CENTER);
	}
	
	/**
	 * Every per-flow loop in the panel goes through getFlows or getFlowIds, so overriding these
	 * two changes which flows the chart tracks; here it is the single flow from the constructor.
	 */
	protected List<FlowWrapper> getFlows()
	{
		List<FlowWrapper> list = new ArrayList<>();
		list.add((FlowWrapper) _dataModel.getElement(_flowId));
		return list;
	}
	
	protected List<Identifier> getFlowIds()
	{
		List<Identifier> list = new ArrayList<>();
		list.add(_flowId);
		return list;
	}

	protected void subscribeForDataChange()
	{
		for (FlowWrapper flow : getFlows())
		{
			flow.getChangeHandler().addDataChangeListener(this);
		}
		_dataModel.addGlobalChangeListener(new BoundariesChangeListener());
	}

	/**
	 * Loads the stored points; the constructor leaves the series empty, so this call is needed to
	 * show existing history.
	 */
	public void initAllDataPoints()
	{
		for (Identifier id : getFlowIds())
		{
			initDataPoints(id);
		}
	}
	
	/**
	 * Appends every stored point in list order, so the series index matches the list index. It
	 * does not clear first; changedState calls stripData before it when rebuilding.
	 */
	public void initDataPoints(Identifier id)
	{
		List<BufferIncursionDataPoint> data = getBufferIncursionData(id);
		
		if (data != null)
		{
			for (BufferIncursionDataPoint datum : data)
			{
				double percentCriticalChainComplete = datum.getPercentCriticalChainComplete();
				double percentProjectBufferIncursion = datum.getPercentProjectBufferIncursion();
				Date date = datum.getTimestamp().getTime();
				addDataPoint(id, percentCriticalChainComplete, percentProjectBufferIncursion, date);
			}
		}
	}
	
	/**
	 * Unchecked cast of the flow's "buffer incursion data" property; the result may be null, which
	 * callers check.
	 */
	protected List<BufferIncursionDataPoint> getBufferIncursionData(Identifier id)
	{
		return (List<BufferIncursionDataPoint>) _dataModel.getFlow(id).getPropertyValue("buffer incursion data");
	}

    @SuppressWarnings("unchecked")
	@Override
	public void changedState(DataChangeEvent change)
	{
		if ("buffer incursion data".equals(change.getPropertyName()))
		{
			// The event source is the flow's change handler, and its client's unique name is the
			// key into the series maps.
			Identifier changeId = ((ModelElementChangeHandler) change.getSource()).getClient().getUniqueName();

			List<BufferIncursionDataPoint> data = (List<BufferIncursionDataPoint>) change.getNewValue();
			
			XYSeries progress = progressMap.get(changeId);
			
			if (progress == null)
			{
				System.out.println("No series for flow " + changeId);
				return;
			}

			//If there's been an edit (or no data left), we have to redo the entire series
			if ((data.size() == 0) || (progress.getItemCount() > data.size()))
			{
				stripData(changeId);
				initDataPoints(changeId);
			}
			else
			{
				// Otherwise only the newest entry is appended. For example, with 3 points plotted
				// and a list of 4, entry 3 is added.
				BufferIncursionDataPoint entry = data.get(data.size() - 1);
				double percentCriticalChainComplete = entry.getPercentCriticalChainComplete();
				double percentProjectBufferIncursion = entry.getPercentProjectBufferIncursion();
				addDataPoint(changeId, percentCriticalChainComplete, percentProjectBufferIncursion, entry.getTimestamp().getTime());
			}
		}
	}

	/**
	 * Empties both series of the flow but keeps them registered, so the dataset indexes used by
	 * the renderer stay valid.
	 */
	protected void stripData(Identifier flowId)
	{
		currPointMap.get(flowId).clear();
		progressMap.get(flowId).clear();
		currDate = null;
	}

	/**
	 * Adds a point with no timestamp; the top label then shows an empty date.
	 */
	public void addDataPoint(Identifier flowId, double x, double y)
	{
		addDataPoint(flowId, x, y, null);
	}
	
	/**
	 * Flows without a registered series are only reported, not created, because series indexes are
	 * fixed in buildChart.
	 */
	public void addDataPoint(Identifier flowId, double x, double y, Date date)
	{
		XYSeries progress = progressMap.get(flowId);
		XYSeries currPoint = currPointMap.get(flowId);
		
		if (progress == null)
		{
			System.out.println("No series exist for flow " + flowId);
			return;
		}
		
		addProgressDataPoint(progress, x, y);
		addCurrDataPoint(currPoint, x, y, date);
		
		// Widens the tracked x extent past the point: x 105 gives xMaximum 115. The bands are
		// rebuilt, although their polygons still span only 0 to 100.
		if (x > xMaximum)
		{
			x = x + 10;
			xMaximum = x;
			initBackground(plot, (XYLineAndShapeRenderer) plot.getRenderer()); 
		}
		
		// For y 110 the axis top becomes 115 and yMaximum 120, so the red band is redrawn up to
		// 120.
		if (y > yMaximum)
		{
			yAxis.setUpperBound(y + 5);
			y = y + 10;
			yMaximum = y;
			initBackground(plot, (XYLineAndShapeRenderer) plot.getRenderer());
		}
	}

	protected void addProgressDataPoint(XYSeries progress, double x, double y)
	{
		progress.add(x, y);
	}

	/**
	 * Replaces the single point, so the square marker always sits on the newest point added.
	 */
	protected void addCurrDataPoint(XYSeries currPoint, double x, double y, Date date)
	{
		if (currPoint != null)
		{
			currPoint.clear();
			currPoint.add(x, y);
			currDate = date;
			updateUpperRightLabel(currPoint);
		}
	}

	private void updateUpperRightLabel(XYSeries currPoint)
	{
		// Reads the one item of the current-point series. Numbers use "#.##", so 33.333 shows as
		// 33.33 and 40.0 as 40. The HTML text lets the date go on a second line.
		if ((currPoint != null) && (currPoint.getItemCount() > 0))
		{
			double x = currPoint.getX(0).doubleValue();
			double y = currPoint.getY(0).doubleValue();
			String labelText = "<html>CC Complete = " + DF.format(x) + "%, PB Incursion: " + DF.format(y) + "%" ;
			String dateText = ""; 
			
			if(currDate != null)
			{
				dateText = sdf.format(currDate);
			}

			labelText = (labelText + "<br>Latest Update: " + dateText);
			
			upperRightLabel.setText(labelText);
		}
	}

	protected String getChartTitle()
	{
		return "Project Buffer Incursion Chart (Fever Chart)";
	}
	
	protected String getXAxisTitle()
	{
		return xAxisTitle;
	}

	protected String getYAxisTitle()
	{
		return "% Project Buffer Consumed";
	}
	
    @Override
	public Dimension getPreferredSize() 
    {
        return new Dimension(500, 300);
    }
    
	/**
	 * Builds the plot with a numeric x axis, a 0 to 100 y axis in steps of 10, and a date axis on
	 * top. Dataset 0 holds, per flow, the current-point series at index 2k and the history at
	 * 2k+1, followed by an empty "blank" series. Dataset 1 holds the band areas.
	 */
	private JFreeChart buildChart()
	{
		ValueAxis xAxis = null;
		xAxis = new NumberAxis(getXAxisTitle());
		((NumberAxis) xAxis).setTickUnit(new NumberTickUnit(10));
		xAxis.setLowerMargin(0.0);
		xAxis.setUpperMargin(0.0);
		
		yAxis = new NumberAxis(getYAxisTitle());
		yAxis.setLowerMargin(0);
		yAxis.setUpperMargin(0);
		yAxis.setTickUnit(new NumberTickUnit(10));
		yAxis.setUpperBound(100);
		
		plot = new XYPlot(null, xAxis, yAxis, null);
		
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeGridlinePaint(Color.black);

		seriesList = new ArrayList<>();
		List<Integer> progressSeries = new ArrayList<>();
		List<Integer> currPointSeries = new ArrayList<>();

		if (X_AXIS_PERCENT_CRITICAL_CHAIN_COMPLETE.equals(xAxisTitle))
		{
	        XYSeriesCollection dataset = new XYSeriesCollection();

	        int index = 0;
	        
			for (Identifier id : getFlowIds())
			{
     	        // The false argument turns off auto-sort, keeping points in arrival order so
     	        // series index i maps to stored entry i.
     	        XYSeries currPoint = new XYSeries("curr" + id, false);
     	        currPointMap.put(id, currPoint);
     	        dataset.addSeries(currPoint);
     	        currPointSeries.add(index++);

     	        XYSeries progress = new XYSeries("progress" + id, false);
     	        progressMap.put(id, progress);
     	        dataset.addSeries(progress);
     	        progressSeries.add(index++);
			}
			
			XYSeries blank = new XYSeries("blank", false);
			dataset.addSeries(blank);
	        
			plot.setDataset(dataset);
			dataset.addChangeListener(plot);
		}
		
		XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
		
		initBackground(plot, lineRenderer);
		
		int dimension = 6;
		
		// Integer division gives -3, so each marker is a 6 by 6 shape centred on its point.
		Shape square = new Rectangle2D.Double(-(dimension/2), -(dimension/2), dimension, dimension);
		for (Integer index : currPointSeries)
		{
			lineRenderer.setSeriesPaint(index, Color.red.darker());
			lineRenderer.setSeriesShape(index, square);
		}

		Shape circle = new Ellipse2D.Float(-(dimension/2), -(dimension/2), dimension, dimension);
		for (Integer index : progressSeries)
		{
			lineRenderer.setSeriesPaint(index, Color.black);
			lineRenderer.setSeriesShape(index, circle);
		}

		plot.setRenderer(lineRenderer);
		lineRenderer.addChangeListener(plot);

		
		// Renderer 1 fills dataset 1 from its line down to zero, which draws the green band under
		// the green/yellow boundary.
		XYAreaRenderer areaRenderer = new XYAreaRenderer(XYAreaRenderer.AREA, null, null);
		initBackgroundColors(areaRenderer, 0);
		plot.setRenderer(1, areaRenderer);
		areaRenderer.addChangeListener(plot);

		
	    // Hidden at first; chartMouseMoved moves it onto a point and back to -1000.
	    dateAnnotation = new XYTextAnnotation("", -1000, -1000);
	    
	    plot.addAnnotation(dateAnnotation);
	
	    // The date axis is a second domain axis with no dataset of its own, spanning the earliest
	    // activity start to the latest activity end; if either is null it keeps its default range.
	    if (includeDateAxis())
	    {
	    	dateAxis = new DateAxis();
	    	Date startDate = getStartDate();
	    	Date endDate = getEndDate();
	    	if ((startDate != null) && (endDate != null))
	    	{
	    		dateAxis.setRange(startDate, endDate);
	    	}
	    	// Ticks use the settings' date format; refreshBoundaryInfo reapplies it when the
	    	// format changes.
	    	dateAxis.setDateFormatOverride(sdf);
	    	
	    	plot.setDomainAxis(1, dateAxis);
	    }
	    
		return new JFreeChart(getChartTitle(), JFreeChart.DEFAULT_TITLE_FONT, plot, false);
	}

	protected boolean includeDateAxis()
	{
		return true;
	}

	/**
	 * Earliest non-null activity start over all flows, or null when no flow has one.
	 */
	protected Date getStartDate()
	{
		Date ret = null;
		for (FlowWrapper flow : getFlows())
		{
			ShaiCalendar temp = flow.getEarliestActivityStartDate();
			if (temp != null)
			{
				Date d = temp.getTime();				
				if ((ret == null) || d.before(ret))
				{
					ret = d;
				}
			}
		}
		return ret;
	}

	/**
	 * Latest non-null activity end over all flows, or null when none has one.
	 */
	protected Date getEndDate()
	{
		Date ret = null;
		for (FlowWrapper flow : getFlows())
		{
			ShaiCalendar temp = flow.getLatestActivityEndDate();
			if (temp != null)
			{
				Date d = temp.getTime();				
				if ((ret == null) || d.after(ret))
				{
					ret = d;
				}
			}
		}
		return ret;
	}

	/**
	 * Paints series startIndex, +1 and +2 as green, yellow and red. With buildChart's start of 0
	 * and dataset 1 holding only the cool series, only the green paint is used.
	 */
	protected void initBackgroundColors(XYAreaRenderer areaRenderer, int startIndex)
	{
        areaRenderer.setSeriesPaint(startIndex++, getFadedColor(new Color(114, 220, 114)));
        areaRenderer.setSeriesPaint(startIndex++, getFadedColor(new Color(255, 255, 153)));
        areaRenderer.setSeriesPaint(startIndex++, getFadedColor(new Color(250, 137, 134)));
	}

	/**
	 * Listens to model-wide updates and reacts only to the "fever chart boundaries" property.
	 */
	public class BoundariesChangeListener implements AbstractNotifierListener<SchedulingGuiDataModel.GlobalUpdatePacket>
	{
		@Override
		public void changedState(SchedulingGuiDataModel.GlobalUpdatePacket change)
		{
	         if (change.getPropName().equals("fever chart boundaries"))
	         {
	            // Must run before initBackground, which draws the bands from the startY and endY
	            // fields this updates.
	            refreshBoundaryInfo();
				initBackground(plot, (XYLineAndShapeRenderer) plot.getRenderer());
	         }
		}
	}
	
	/**
	 * Copies the new boundaries from the shared settings and rebuilds the date formatter, then
	 * redraws the top labels and date axis ticks so they use the new format.
	 */
	protected void refreshBoundaryInfo()
	{
		FeverChartSettings.BoundaryInfo boundaries = FeverChartSettings.getFeverChartSettings()._boundaryInfo;
		startY1 = boundaries.startGreenToYellow;
		endY1 = boundaries.endGreenToYellow;
		startY2 = boundaries.startYellowToRed;
		endY2 = boundaries.endYellowToRed;

		String dateFormatString = FeverChartSettings.getFeverChartSettings()._dateFormatString;
		sdf = new SimpleDateFormat(dateFormatString);
		
		for (Identifier id : getFlowIds())
		{
			updateUpperRightLabel(currPointMap.get(id));
		}

		if (dateAxis != null)
		{
			dateAxis.setDateFormatOverride(sdf);
		}
	}
	
	/**
	 * Clears the renderer's annotations and redraws the bands, so it can run again after any
	 * boundary or extent change without stacking shapes. In the percent branch green is an area
	 * series, yellow and red are filled polygons behind the data, and a dark red line marks 100%
	 * buffer use.
	 */
	protected void initBackground(XYPlot plot, XYLineAndShapeRenderer lineRenderer)
	{
		lineRenderer.removeAnnotations();
		
		if (X_AXIS_STATUS_DATE.equals(xAxisTitle))
		{
			areaOfCool = new TimeSeries("areaOfCool");
			areaOfWarm = new TimeSeries("areaOfWarm");
			areaOfFever = new TimeSeries("areaOfFire");
			
			TimeSeriesCollection dataset2 = new TimeSeriesCollection();
			dataset2.addSeries((TimeSeries) areaOfCool);
			dataset2.addSeries((TimeSeries) areaOfWarm);
			dataset2.addSeries((TimeSeries) areaOfFever);
			
			plot.setDataset(1, dataset2);
			dataset2.addChangeListener(plot);
	
			((TimeSeries) areaOfCool).add(new Day(start.getTime()), startY1);
			((TimeSeries) areaOfCool).add(new Day(end.getTime()), endY1);
	
			((TimeSeries) areaOfWarm).add(new Day(start.getTime()), startY2);
			((TimeSeries) areaOfWarm).add(new Day(end.getTime()), endY2);
	
			((TimeSeries) areaOfFever).add(new Day(start.getTime()), yMaximum);
			((TimeSeries) areaOfFever).add(new Day(end.getTime()), yMaximum);
		}
		else if (X_AXIS_PERCENT_CRITICAL_CHAIN_COMPLETE.equals(xAxisTitle))
		{
			areaOfCool = new XYSeries("areaOfCool");
			areaOfWarm = new XYSeries("areaOfWarm");
			areaOfFever = new XYSeries("areaOfFire");
			
			XYSeriesCollection dataset2 = new XYSeriesCollection();
			dataset2.addSeries((XYSeries) areaOfCool);
			
			plot.setDataset(1, dataset2);
			dataset2.addChangeListener(plot);
	
			((XYSeries) areaOfCool).add(0, startY1);
			((XYSeries) areaOfCool).add(100, endY1);
			
			// Polygon takes int coordinates, so fractional boundaries are truncated: 30.7 is drawn
			// at 30.
			Polygon feverPolygon = new Polygon();
			feverPolygon.addPoint(0, (int) startY2);
			feverPolygon.addPoint(100, (int) endY2);
			// The top edge uses yMaximum, so the red band reaches the highest plotted y after
			// growth.
			feverPolygon.addPoint(100, (int) yMaximum);
			feverPolygon.addPoint(0, (int) yMaximum);
            XYShapeAnnotation feverAnnotation = new XYShapeAnnotation(feverPolygon, null, null, getFadedColor(new Color(250, 137, 134)));
            lineRenderer.addAnnotation(feverAnnotation, Layer.BACKGROUND);
            
            // Lies between the two boundary lines, with its corners listed in order around the
            // shape.
            Polygon warmPolygon = new Polygon();
            warmPolygon.addPoint(0, (int) startY1);
            warmPolygon.addPoint(100, (int) endY1);
            warmPolygon.addPoint(100, (int) endY2);
            warmPolygon.addPoint(0, (int) startY2);
            XYShapeAnnotation warmAnnotation = new XYShapeAnnotation(warmPolygon, null, null, getFadedColor(new Color(255, 255, 153)));
            lineRenderer.addAnnotation(warmAnnotation, Layer.BACKGROUND);
            
            // Runs from x 0 to 110 at y 100.
            XYLineAnnotation hundredPercentLine = new XYLineAnnotation(0, 100, 110, 100, new BasicStroke(1), Color.red.darker());
            lineRenderer.addAnnotation(hundredPercentLine, Layer.BACKGROUND);
		}
	}

	/**
	 * The returned colour keeps the base RGB and always has alpha 200 of 255, so the bands stay
	 * see-through over the grid; the distance-from-black figure feeds only the console line.
	 */
	protected Color getFadedColor(Color baseColor)
	{
		Color comparisonColor = Color.black;
		
		int redDifference = (int) Math.pow(baseColor.getRed() - comparisonColor.getRed(), 2);
		int grnDifference = (int) Math.pow(baseColor.getGreen() - comparisonColor.getGreen(), 2);
		int blueDifference = (int) Math.pow(baseColor.getBlue() - comparisonColor.getBlue(), 2);
		
		double difference = Math.sqrt(redDifference + grnDifference + blueDifference);
		
		int alpha = (((difference < 300) || (difference > 350)) ? 100 : 200);
		
		System.out.println("Difference for " + baseColor + " = " + difference + "; alpha = " + alpha);
		
		Color result = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 200);

		System.out.println("\t result = " + result + " " + result.getAlpha());
		
		return result;
	}

	/**
	 * Asks for every flow's list to be emptied through edit messages. A null list stops the loop,
	 * so later flows are left as they are.
	 */
	protected void removeAllUpdatePoints()
	{
		System.out.println("Removing all points");
		
		for (Identifier id : getFlowIds())
		{
			List<BufferIncursionDataPoint> incursionData = getBufferIncursionData(id); 
	
			if (incursionData == null)
			{
				System.out.println("ERROR: could not find incursion data to remove (null data)");
				return;
			}
	
			// The list from MasterCloner.clone is emptied and sent, not the one read from the
			// flow.
			incursionData = MasterCloner.clone(incursionData);
			incursionData.clear();
			
			sendIncursionEdit(id, incursionData);
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void removeUpdatePoint(XYItemEntity entity)
	{
		int itemToRemove = entity.getItem();
		
		int seriesIndex = entity.getSeriesIndex();
		
		Identifier flowId = null;
		// Series index is looked up in seriesList; while that list is empty, the panel's own flow
		// id is used.
		if (seriesIndex < seriesList.size())
		{
			flowId = seriesList.get(seriesIndex);
		}
		else if (seriesList.size() == 0)
		{
			flowId = _flowId;
		}
		
		if (flowId == null)
		{
			System.out.println("ERROR: could not find flow of incursion data to remove"); 
			return;
		}
		
		System.out.println("Removing " + entity + ", " + itemToRemove + " in flow " + flowId);
		
		List<BufferIncursionDataPoint> incursionData = getBufferIncursionData(flowId); 

		if (incursionData == null)
		{
			System.out.println("ERROR: could not find incursion data to remove (null data)");
			return;
		}
		
		//if clicked on current point, trim the last point
		if (entity.getSeriesIndex() == 0)
		{
			itemToRemove = incursionData.size() - 1;
		}

		// Guards against a series longer than the stored list, for example while an edit is still
		// on its way.
		if (incursionData.size() <= itemToRemove)
		{
			System.out.println("ERROR: could not find incursion data to remove (data too short)");
			return;
		}

		// Collected before cloning, so the points come from the flow's own list and removeAll on
		// the clone matches them by equals.
		List<BufferIncursionDataPoint> pointsToRemove = getPointsToRemove(incursionData, itemToRemove);
		
		incursionData = MasterCloner.clone(incursionData);
		incursionData.removeAll(pointsToRemove);
		
		sendIncursionEdit(flowId, incursionData);
	}

	/**
	 * Replaces the whole "buffer incursion data" attribute of one flow with the given list,
	 * wrapped in a GuiEditFlow message to the GUI dispatcher.
	 */
	protected void sendIncursionEdit(Identifier flowId, List<BufferIncursionDataPoint> incursionData)
	{
		List<AttributeValue> slotsChanged = new ArrayList<>(1); 
		slotsChanged.add(new AttributeValue("buffer incursion data", incursionData));
		Map<String, Object> params = new HashMap<>();
		params.put(EditFlow.ID_PROP, flowId);
		params.put(EditFlow.SLOTS_CHANGED_PROP, slotsChanged);
	
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage("GuiEditFlow", params));
	}

	/**
	 * Returns the chosen point plus any run of entries right before and after it with the same two
	 * percentages. For values A, B, B, B, C and item 2, it returns items 2, 1 and 3, and each scan
	 * stops at A or C.
	 */
	protected List<BufferIncursionDataPoint> getPointsToRemove(List<BufferIncursionDataPoint> incursionData, int itemToRemove)
	{
		BufferIncursionDataPoint pointToRemove = incursionData.get(itemToRemove);
		System.out.println("Removing primary point " + pointToRemove);
		
		List<BufferIncursionDataPoint> pointsToRemove = new LinkedList<>();
		pointsToRemove.add(pointToRemove);
		
		//Check for any duplicates directly before
		for (int ii = itemToRemove - 1; ii >= 0; ii--)
		{
			BufferIncursionDataPoint candidate = incursionData.get(ii);
			
			// Compares with equals on the getters' results, so two entries match only when both
			// percentages are equal.
			if (   (candidate.getPercentCriticalChainComplete().equals(pointToRemove.getPercentCriticalChainComplete()))
				&& (candidate.getPercentProjectBufferIncursion().equals(pointToRemove.getPercentProjectBufferIncursion())))
			{
				pointsToRemove.add(candidate);
			}
			else
			{
				break;
			}
		}

		//And then duplicates directly after
		for (int ii = itemToRemove + 1; ii < incursionData.size(); ii++)
		{
			BufferIncursionDataPoint candidate = incursionData.get(ii);
			
			if (   (candidate.getPercentCriticalChainComplete().equals(pointToRemove.getPercentCriticalChainComplete()))
				&& (candidate.getPercentProjectBufferIncursion().equals(pointToRemove.getPercentProjectBufferIncursion())))
			{
				pointsToRemove.add(candidate);
			}
			else
			{
				break;
			}
		}
		
		System.out.println("\tWill remove " + pointsToRemove.size() + " points");
		
		return pointsToRemove;
	}
	
	protected class RemoveAllUpdatesAction implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			removeAllUpdatePoints();
		}
	}
	
	/**
	 * Builds a new item each time, because it goes into both the default menu and the point menu.
	 */
	protected JMenuItem getRemoveAllItem()
	{
		JMenuItem removeItem = new JMenuItem("Remove All Points");
		removeItem.addActionListener(new RemoveAllUpdatesAction());
		return removeItem;
	}

	/**
	 * ChartPanel that shows a point-specific menu when the right-click lands on a data marker, and
	 * the library menu with a "Remove All Points" entry otherwise.
	 */
	public class FC_ChartPanel extends ChartPanel
	{
	    /**
	     * Built lazily by getUpdatePointPopupMenu; _popupEntity is the marker the open menu acts
	     * on.
	     */
	    JPopupMenu _updatePopup = null;
	    ChartEntity _popupEntity = null;

		public FC_ChartPanel(JFreeChart chart)
		{
			super(chart);
		}

		@Override
		protected JPopupMenu createPopupMenu(boolean properties, boolean copy, boolean save, boolean print)
		{
			System.out.println("Create popup menu");
			_updatePopup = createUpdatePointPopupMenu();
			
			// The library menu is kept and extended rather than replaced.
			JPopupMenu defaultMenu = super.createPopupMenu(properties, copy, save, print); 
			
			defaultMenu.addSeparator();
			defaultMenu.add(getRemoveAllItem());
			
			return defaultMenu;
		}
		
		protected JPopupMenu createUpdatePointPopupMenu()
		{
			JPopupMenu menu = new JPopupMenu();
			
			JMenuItem removeItem = new JMenuItem("Remove Update Point");
			removeItem.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					System.out.println("Remove " + _popupEntity);
					// The cast holds because displayPopupMenu opens this menu only for an
					// XYItemEntity.
					removeUpdatePoint((XYItemEntity) _popupEntity);
				}
			});
			
			menu.add(removeItem);
			menu.add(getRemoveAllItem());
			
			return menu;
		}
		
		@Override
		protected void displayPopupMenu(int x, int y)
		{
			System.out.println("Display popup menu");
			// Uses the entity the mouse listener saw last, recorded on each move and click.
			_popupEntity = _mousingListener._currEntity;
			
			// Empty space, non-item entities and item entities whose area is a Polygon get the
			// default menu; other item entities get the point menu.
			if ((_popupEntity == null) || !(_popupEntity instanceof XYItemEntity)
					|| ((XYItemEntity) _popupEntity).getArea() instanceof Polygon)
			{
				super.displayPopupMenu(x, y);
			}
			else
			{
				System.out.println("Show alternate popup menu for " + _popupEntity);
				getUpdatePointPopupMenu().show(this, x, y);
			}
		}
		
		protected JPopupMenu getUpdatePointPopupMenu()
		{
			if (_updatePopup == null)
			{
				_updatePopup = createUpdatePointPopupMenu();
			}
			
			return _updatePopup;
		}
	}
	
	/**
	 * Static so it can be built with an explicit parent. It records the entity under the pointer
	 * for FC_ChartPanel.displayPopupMenu and forwards moves and double clicks to the panel in
	 * screen coordinates.
	 */
	public static class FeverChartMousingListener implements ChartMouseListener
	{
		ChartEntity _currEntity = null;
		private final FeverChartPanel parent;

		public FeverChartMousingListener(FeverChartPanel parent)
		{
			this.parent = parent;
		}
		
		@Override
		public void chartMouseClicked(ChartMouseEvent event)
		{
			_currEntity = event.getEntity();
			System.out.println("Clicked " + _currEntity);
			if (event.getTrigger().isPopupTrigger())
			{
				System.out.println("Show pop-up");
			}

			MouseEvent mouseEvent = event.getTrigger();
			// Only a double click on a data item opens the details dialog.
			if (mouseEvent.getClickCount() == 2 && _currEntity instanceof XYItemEntity)
			{
				parent.chartMouseDoubleClicked(mouseEvent.getX(), mouseEvent.getY());
			}
		}
	
		@Override
		public void chartMouseMoved(ChartMouseEvent event)
		{
			_currEntity = event.getEntity();
			MouseEvent mouseEvent = event.getTrigger();
			
			parent.chartMouseMoved(mouseEvent.getX(), mouseEvent.getY());
		}
		
	}
	
	private void test()
	{
		Identifier flowId = new Identifier(0);
		addDataPoint(flowId, 0, 0);
		addDataPoint(flowId, 10, 3);
		addDataPoint(flowId, 30.5, 28);
		addDataPoint(flowId, 66.6, 75);
		addDataPoint(flowId, 100, 98);
	}
	
	/**
	 * Shows the date and both percentages of the stored point nearest the click, or "Unknown Item"
	 * when none is within range.
	 */
	public void chartMouseDoubleClicked(int x, int y)
	{
		Object[] value = findClosestDatum(x, y);
		
		Identifier flowId = (Identifier) value[0];
		BufferIncursionDataPoint datum = (BufferIncursionDataPoint) value[1]; 
		XYDataItem dataItem = (XYDataItem) value[2];
		
		String text;
		if (datum != null)
		{
			double percentCriticalChainComplete = datum.getPercentCriticalChainComplete();
			double percentProjectBufferIncursion = datum.getPercentProjectBufferIncursion();

			text = sdf.format(datum.getTimestamp().getTime()) + "\n";
			text = text + "CC Complete = " + DF.format(percentCriticalChainComplete) + "%\n" 
					+ "PB Incursion: " + DF.format(percentProjectBufferIncursion) + "%" ;
		}
		else
		{
			text = "Unknown Item";
		}
		
		JOptionPane.showMessageDialog(null, text, "Status", JOptionPane.PLAIN_MESSAGE);
	}
	
	/**
	 * Moves the hover label onto the point under the pointer, or parks it at -1000 and repaints
	 * once when nothing is there.
	 */
	public void chartMouseMoved(int x, int y)
	{
		Object[] value = findClosestDatum(x, y);
		
		Identifier flowId = (Identifier) value[0];
		BufferIncursionDataPoint datum = (BufferIncursionDataPoint) value[1]; 
		XYDataItem dataItem = (XYDataItem) value[2];
		
		if ((datum != null) && (dataItem != null))
		{
			double plotX = dataItem.getX().doubleValue();
			double plotY = dataItem.getY().doubleValue();
			
			//Min height
			if (plotY < 2) plotY = 2;

			if (dateAnnotation.getX() != plotX)
			{
				String text = getMouseMovedAnnotation(flowId, datum); 
				dateAnnotation.setText(text);
				// Placed 5 units right of the point so the text does not cover its marker.
				dateAnnotation.setX(plotX + 5);
				dateAnnotation.setY(plotY);
				chartPanel.repaint();
			}
		}
		else if (dateAnnotation.getX() != -1000)
		{
			dateAnnotation.setText("");
			dateAnnotation.setX(-1000);
			dateAnnotation.setY(-1000);
			chartPanel.repaint();
		}
	}

	/**
	 * The hover text is just the point's timestamp in the settings format.
	 */
	protected String getMouseMovedAnnotation(Identifier flowId, BufferIncursionDataPoint datum)
	{
		String text = sdf.format(datum.getTimestamp().getTime());
		return text;
	}

	/**
	 * Converts screen pixels to data values through both axes and the screen data area, then
	 * returns {flowId, datum, item} for the first history point within 1 unit on both axes,
	 * searching flows in getFlowIds order. For example, a pointer at (40.6, 34.2) matches a point
	 * at (40, 35). With no match it returns three nulls.
	 */
	protected Object[] findClosestDatum(int x, int y)
	{
		Point2D p = new Point2D.Double(x, y);
		
		Rectangle2D plotArea = chartPanel.getScreenDataArea();
		
		double chartX = plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge());
		double chartY = plot.getRangeAxis().java2DToValue(p.getY(), plotArea, plot.getRangeAxisEdge());
		
		for (Identifier flowId : getFlowIds())
		{
			XYSeries progress = progressMap.get(flowId);
			
			if (progress == null) continue;
			
			int n = progress.getItemCount();
			
			for (int i = 0; i < n; i++)
			{
				XYDataItem item = progress.getDataItem(i);

				// The tolerance is in axis units, not pixels, so its size on screen changes with
				// the axis ranges.
				if ((Math.abs(chartX - (item.getX().doubleValue())) <= 1)
						&& (Math.abs(chartY - (item.getY().doubleValue())) <= 1))
				{
					List<BufferIncursionDataPoint> data = getBufferIncursionData(flowId);
					if (   (data != null)
						 && (i < data.size()))
					{
						// Series item i maps to stored entry i, which holds only while both keep
						// insertion order.
						BufferIncursionDataPoint datum = data.get(i);
						return (new Object[] { flowId, datum, item });
					}
				}
			}
		}
		
		return new Object[3];
	}
	
	/**
	 * Stand-alone demo: sets up the dispatcher and GUI facade, registers one activity and one flow
	 * with two stored points in a bare data model, and shows the chart in a frame.
	 */
	public static void main(String [] args)
	{
        MessagingFacade.setUIDispatcher(new Dispatcher(false, CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT)));
        new GuiFacade();
        Activity activity = new Activity(new Identifier(2));
        activity.setStartDate(new ShaiCalendar(2027, 0, 10));
        activity.setEndDate(new ShaiCalendar(2027, 1, 4));
        BoeingFlow flow = new BoeingFlow(new Identifier(1));
        flow.setActivities(Arrays.asList(activity.getId()));
        flow.setBufferIncursionData(Arrays.asList(
                new BufferIncursionDataPoint(10, 20, new GregorianCalendar(2027, 0, 12)),
                new BufferIncursionDataPoint(40, 35, new GregorianCalendar(2027, 0, 20))));
        // Anonymous subclass whose initializer fills globals and registers both wrappers before
        // the panel reads them.
        SchedulingGuiDataModel dataModel = new SchedulingGuiDataModel(false) {{
            initializeGlobals(new HashMap<String, Object>());
            registerIdentifierElementQuietly(activity.getId(), new ActivityWrapper(activity, null));
            registerIdentifierElementQuietly(flow.getId(), new FlowWrapper(flow, null)); }};
        GuiFacade.setGuiDataModel(dataModel);
        FeverChartPanel panel = new FeverChartPanel(dataModel, flow.getId(), 15, 30, 75, 90);
        panel.initAllDataPoints();
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(panel);
        frame.setBounds(10, 10, 800, 600);
        frame.setVisible(true);
	}

    /**
     * Renders the chart at the panel's current size. Before layout that size is 0 by 0, which
     * BufferedImage rejects, so call it only once the panel has been shown.
     */
    public BufferedImage getExportableImage()
    {
        Dimension size = chartPanel.getSize(); 
        return chartPanel.getChart().createBufferedImage(size.width, size.height); 
    }
}
