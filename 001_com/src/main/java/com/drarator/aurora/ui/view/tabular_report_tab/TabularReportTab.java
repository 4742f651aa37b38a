/*
 * Shows a report's output inside a tab and keeps a static name-to-report registry so other code
 * can run a report by name and get its table back as string arrays. Both constructors build the
 * panel first through initUi, which shows a pending label, and only then hand that panel to a
 * report through setReport. runReportWithFilter optionally sets a predicate, attaches a completion
 * notifier, runs the report through ReportThreadControlHelper and converts a tabular result to
 * rows of strings. The registry is static, so every tab and caller shares it.
 */
package com.drarator.aurora.ui.view.tabular_report_tab;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.plot.logic.ElementSelectionListener;
import com.drarator.aurora.ui.plugins.plot.logic.LinkableSelectionModel;
import com.drarator.aurora.ui.view.reports.ElementBasedTabularReport;
import com.drarator.aurora.ui.view.reports.Report;
import com.drarator.aurora.ui.view.reports.ReportThreadControlHelper;
import com.drarator.aurora.ui.view.reports.TabularReport;
import com.drarator.aurora.util.ConfigObject;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TabularReportTab extends AuroraTab  
{
	private static final long serialVersionUID = 1L;
	public final static PluginMetadata METADATA = PluginMetadata.create("title", "Tabular Report");
	
	private Report _report = null;
	
	// maps report names to report instances
	// used so that external calls can run reports
	static Map<String, Report> _reportRegistry = new HashMap<String, Report>(); 	
	
	public static void registerReport(Report report)
	{
		_reportRegistry.put(report.getReportName(), report);		
	}
	
	/**
	 * The name must already be registered: the lookup result is used without a null check. Returns
	 * null when the run yields null or a report that is not a TabularReport.
	 */
	public static <S> String[][] runReportWithFilter(String reportName, Predicate<S> filter)
	{
		Report report = _reportRegistry.get(reportName);
		// Only element-based reports accept the filter. For any other report the predicate is
		// ignored and the report runs unfiltered.
		if(report instanceof ElementBasedTabularReport)
		{
			ElementBasedTabularReport filterableReport = (ElementBasedTabularReport) report;
			filterableReport.setPredicate(filter);
		}
		// Each call attaches a new notifier and uses a new helper, so no notifier or helper is
		// shared between calls.
		report.setConfiguredCallback(new ReportThreadControlHelper.ReportCompletionNotifier());
		ReportThreadControlHelper threadHelper = new ReportThreadControlHelper();
		Report<?, ?> updatedReport = threadHelper.runReport(report);
		if(updatedReport != null && 
				updatedReport instanceof TabularReport)
		{
			TabularReport updatedTabularReport = (TabularReport) updatedReport;
			return updatedTabularReport.convertTableToStringArrays();
		}
		return null;
	}
	
	/**
	 * Created in initUi and given to the report in setReport. initUi must therefore run before
	 * setReport, which both constructors ensure.
	 */
	protected JPanel _reportPanel;
	
	
	
	public TabularReportTab() 
	{
		super();
		initUi();
	}
	
	public TabularReportTab(Report report) {
		super();
		initUi();
		if(report != null)
		{
			setReport(report);
		}
	}
	
	protected void initUi()
	{
		this.setLayout(new BorderLayout());
		_reportPanel = new JPanel(new BorderLayout());		
		add(_reportPanel);
		// The placeholder label stays in the panel until the report fills it.
		_reportPanel.add(new JLabel("Pending Report Results"));
	}
	
	protected void setReport(Report report)
	{
		_report = report;
		report.setContainingPanel(_reportPanel);
	}
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config)
	{
		super.init(dataModel, config);
	}
	
	@Override
	protected void completeInitialization() {
		super.completeInitialization();		
	}
	
	/**
	 * Every method is a no-op, and getLinkedSelectionListener returns null for any model, so this
	 * model keeps no links or listeners.
	 */
	private class MyLinkableSelectionModel implements LinkableSelectionModel
	{
		// LINKABLE SELECTION MODEL FUNCTIONS //
		

		@Override
		public void addLinkedSelectionModel(LinkableSelectionModel model) {}

		@Override
		public void removeLinkedSelectionModel(LinkableSelectionModel model) {}

		@Override
		public void clearLinkedSelectionModels() {}
		
		@Override
		public ElementSelectionListener getLinkedSelectionListener(LinkableSelectionModel forModel) {
			return null;
		}

		// plugins can add listeners to this model to get notified when the
		// selection set changes.
		@Override
		public void addSelectionListener(ElementSelectionListener listener) {}

		@Override
		public void removeSelectionListener(ElementSelectionListener listener) {}
		
		// used by this model's linked listener to tell this listener to
		// update now
		@Override
		public void forceNotifyListeners() {}
	}	
}
