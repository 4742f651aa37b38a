/*
 * A printable tab that builds fever chart panels from the GUI data model when init runs, using the
 * boundary percentages that the shared FeverChartSettings holds at that moment. With the
 * MultiFlowCCPM option it shows a tabbed pane: an "All Projects" chart when there is more than one
 * flow, then one chart for each flow. Without that option it shows a single chart for the first
 * flow that has buffer incursion data, or warns the user if there is none. The chart currently in
 * view is kept in currChart, which printing and image export use.
 */
package com.drarator.aurora.ui.plugins.feverchart;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.PrintableAuroraTab;
import com.drarator.aurora.ui.printing.PrinterSettings;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.progress.ProgressBarKeeper;
import com.drarator.boeing.model.elements.BufferIncursionDataPoint;

import java.awt.BorderLayout;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The default fever chart. Creates FeverChartPanels and adds them to itself to be displayed.
 */
public class FeverChartTab extends PrintableAuroraTab {

	private static final long serialVersionUID = -7982184171047820090L;

	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Fever Chart");

	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);

		SchedulingGuiDataModel model = dataModel;
		setLayout(new BorderLayout());
		
		// Boolean.TRUE.equals treats a missing (null) parameter as false.
		if (Boolean.TRUE.equals(config.getBooleanParam("MultiFlowCCPM"))) {
			JTabbedPane tabs = new JTabbedPane();
			// Tracks the selected tab, so printing and export use the chart the user is looking
			// at.
			tabs.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent evt){
					JTabbedPane pane = (JTabbedPane)evt.getSource();
					currChart = (FeverChartPanel) pane.getSelectedComponent();
				}
			});
				
			List<Identifier> flows = model.getFlowInstanceList();
			// The combined chart is added only when there are two or more flows. When it is added
			// it becomes the first tab and the first currChart.
			if (flows.size() > 1) {
				FeverChartPanel all = createMultiProjectChart(model);
				tabs.addTab("All Projects", all);
				currChart = all;
			}
			
			for (Iterator<Identifier> iter = flows.iterator(); iter.hasNext();) {
				Identifier flowId = iter.next();
				FeverChartPanel chart = createChart(model, flowId, true);
				// Without an "All Projects" tab, the first flow's chart becomes currChart. With no
				// flows at all, the pane is empty and currChart stays null.
				if (currChart == null) {
					currChart = chart;
				}
				FlowWrapper flow = model.getFlow(flowId);
				tabs.addTab(flow.getDescriptiveName(), chart);
				
			}
			
			add(tabs);
		} else {
			Identifier defaultFlow = getDefaultFlow(model);
			if (defaultFlow != null) {
				FeverChartPanel chart = createChart(model, defaultFlow, false);
				add(chart);
				currChart = chart;
			} else {
				// currChart stays null in this case, so getPrintableComponent and
				// getExportableImage return null.
				reportChartIssueToUser();
			}
		}
	}
	
	/**
	 * Report that we could not create a chart to the user 
	 */
	protected void reportChartIssueToUser() {
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), "Could not find buffer information for " +
								"fever chart. Please close the Fever Chart, insert buffers, analyze " +
								"progress, and try again.", 
							"Fever Chart Creation Failure", JOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Find a default flow with a Buffer that has data. 
	 */
	protected Identifier getDefaultFlow(SchedulingGuiDataModel model) {
		// Returns the first flow, in list order, whose "buffer incursion data" property is a
		// non-empty list. Flows with a missing or empty list are skipped.
		for (Iterator<Identifier> iter = model.getFlowInstanceList().iterator(); iter.hasNext();) {
			Identifier flowId = iter.next();
			FlowWrapper flow = model.getFlow(flowId);
			List<BufferIncursionDataPoint> data = (List<BufferIncursionDataPoint>)flow.getPropertyValue("buffer incursion data");
			if (data != null && !data.isEmpty()) {
				return flowId;
			}
		}
		
		return null;
	}
	
	/**
	 * Create the Fever Chart panel
	 */
	protected FeverChartPanel createChart(SchedulingGuiDataModel model, Identifier flowId, boolean multiFlowCCPM) {
		// The boundaries are read from the shared settings each time a chart is made. The panel
		// receives the four doubles by value, so a later settings change does not alter charts
		// that already exist.
		FeverChartSettings.BoundaryInfo boundaryInfo = FeverChartSettings.getFeverChartSettings()._boundaryInfo;
		FeverChartPanel ret = createChartPanel(model, flowId, 
											   boundaryInfo.startGreenToYellow,
											   boundaryInfo.startYellowToRed,
											   boundaryInfo.endGreenToYellow,
											   boundaryInfo.endYellowToRed);
		ret.initAllDataPoints();
		return ret;
	}
	
	/**
	 * Overridable factory, so a subclass can supply its own panel type with the same arguments.
	 */
	protected FeverChartPanel createChartPanel(SchedulingGuiDataModel dataModel, Identifier flowId, double startY1, double startY2, double endY1, double endY2) {
		return new FeverChartPanel(dataModel, flowId, startY1, startY2, endY1, endY2);
	}
	
	protected FeverChartPanel createMultiProjectChart(SchedulingGuiDataModel model) {
		FeverChartSettings.BoundaryInfo boundaryInfo = FeverChartSettings.getFeverChartSettings()._boundaryInfo;
		// Passes a null flow id because the multi-project panel gathers all flows itself.
		FeverChartPanel ret = new MultiProjectFeverChartPanel(model, null, 
											   boundaryInfo.startGreenToYellow,
											   boundaryInfo.startYellowToRed,
											   boundaryInfo.endGreenToYellow,
											   boundaryInfo.endYellowToRed);
		ret.initAllDataPoints();
		return ret;
	}

	private FeverChartPanel currChart;

	@Override
	public JComponent getPrintableComponent() {
		return currChart;
	}
	
	@Override
	public JComponent getPrintableColumnHeader() {
		return null;
	}
	
	@Override
	public BufferedImage getExportableImage(int startProgress, int endProgress, boolean sendProgress) {
		// Returns null when no chart was created. The progress bar is updated either way and ends
		// at endProgress.
		BufferedImage ret = currChart == null ? null : currChart.getExportableImage();
		ProgressBarKeeper.barKeeper().updateProgressBar(213, endProgress, true);
		return ret;
	}

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private PrinterSettings _printerSettings;
	
	@Override
	public PrinterSettings getPrinterSettings() {
		return _printerSettings;
	}

	@Override
	public void setPrinterSettings(PrinterSettings settings) {
		_printerSettings = settings;
	}
}
