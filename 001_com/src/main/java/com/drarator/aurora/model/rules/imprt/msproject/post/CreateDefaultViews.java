package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.rules.imprt.msproject.Wbs;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.gantt.component.GanttPlotPlugin;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.config.PlotDefinition;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsEntityResetEvent;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;
import com.drarator.aurora.ui.view.MainAuroraTab;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.comparison.CompoundPropertyComparator;
import com.drarator.aurora.ui.view.comparison.PropertyComparator;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.ui.view.tabs.AuroraTabbedPane;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.TimeSpan;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JTabbedPane;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

import org.apache.commons.io.FilenameUtils;

/**
 * Post-import enhancement that creates the standard default views (for Aurora).
 */
public class CreateDefaultViews implements I_PostImport {

	/**
	 * Creates views in the GUI only after the import completion message arrives.
	 */
	public CreateDefaultViews(){
	}

	@Override
	public void process(List<ProjectFile> projects) throws DomainException {

		// Without a GUI there is nothing to draw, so no subscriber is registered.
		if (GuiFacade.getGui() == null){
			// Client/Server server-side instantiation of this plugin.
			System.out.println("Importing in a client/server session; skipping structured hierarchy query");
			return;
		}
		GuiFacade.getDispatcher().subscribeToMessage("ImportFromMSProjectFileComplete", new CreateViewsSubscriber(projects));
	}

	private class CreateViewsSubscriber implements Subscriber {

		private final List<ProjectFile> projects;

		private CreateViewsSubscriber(List<ProjectFile> projects)
		{
			this.projects = projects;
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg)
		{
			// Unsubscribes first so the views are built only once, for this import.
			GuiFacade.getDispatcher().unsubscribeToMessage(this, "ImportFromMSProjectFileComplete");

			GuiFacade.getGui().setWindowTitle(constructWindowTitle(msg));
			// Tabs from an earlier import are closed before the new plots are added.
			closeAnyTabsFromPreviousImport();

			// add the editor plot first
			GuiFacade.getGui().addNewPlot("Tabular Editor", GuiFacade.getGuiDataModel(), false);

			for (ProjectFile project : projects)
			{
				// Get current time from project to generate Gantt "Incomplete Activities" charts
				ShaiCalendar projectEnd = new ShaiCalendar(project.getLatestFinishDate());
				// Null when no task has an actual finish, and then only the full Gantt chart is
				// shown.
				ShaiCalendar currentTime = getCurrentTime(project);

				// Generate a single Gantt Chart with hierarchy.
				for (boolean includeWbsSummaryBars : new boolean[] { true })
				{
					// The loop runs only with summary bars on; adding false to the array would
					// also build charts without them.
					showGanttChart(null, includeWbsSummaryBars, getGanttTitle("Gantt All", includeWbsSummaryBars));

					if (currentTime != null)
					{
						// Spans from the latest actual finish to the project's latest finish date.
						showGanttChart(
								new TimeSpan(currentTime, projectEnd),
								includeWbsSummaryBars,
								getGanttTitle("Gantt Incomplete Activities", includeWbsSummaryBars));
					}
				}
			}

			// Selection is cleared and reset to index 0 so the first plugin in the Main Tab is
			// shown.
			autoSelectPluginInMainTab();
			maybeShowActivitiesForAllFlowsInThePertPlotInTheMainTab();

			return true;
		}

		private void closeAnyTabsFromPreviousImport()
		{
			// close all but the Main Tab
			JTabbedPane mainTabs = GuiFacade.getMainTabs();
			if (mainTabs instanceof AuroraTabbedPane)
			{
				((AuroraTabbedPane)mainTabs).getTabControl().closeAllButTheMainTab();
			}
		}

		private String constructWindowTitle(AuroraMessage msg)
		{
			String appName = GuiFacade.getGui().getApplicationName();
			String filePath = (String)msg.getField("filename");
			String fileName = FilenameUtils.getName(filePath);
			return String.format("%s - %s", appName, fileName);
		}

		private void autoSelectPluginInMainTab()
		{
			JTabbedPane mainTabs = GuiFacade.getMainTabs();

			// first clear the selected plugin in the Main Tab
			mainTabs.getModel().clearSelection();

			// now explicitly select the first plugin in the Main Tab
			mainTabs.setSelectedIndex(0);
		}

		private void maybeShowActivitiesForAllFlowsInThePertPlotInTheMainTab()
		{
			PertPlotPlugin pert = getPertFromMainTab();
			// Only show all flows when there are at most 500 activities.
			if (pert != null && GuiFacade.getGuiDataModel().getAllActivityIds(true).size() <= 500)
				pert.getPlotLogic().updateCurrentFlows(true, false, null);
		}

		private PertPlotPlugin getPertFromMainTab()
		{
			MainAuroraTab mainTab = GuiFacade.getGui().getMainTab();
			if (mainTab instanceof MainSchedulingTab)
			{
				AuroraTab mainTabPlugin = ((MainSchedulingTab)mainTab).getPlugin();
				if (mainTabPlugin instanceof PertPlotPlugin)
				{
					return (PertPlotPlugin)mainTabPlugin;
				}
			}
			return null;
		}
	}

	private String getGanttTitle(String title, boolean includeWbsSummaryBars)
	{
		return includeWbsSummaryBars ? title + " (WBS)" : title;
	}

	private void showGanttChart(TimeSpan timeSpan, boolean includeWbsSummaryBars, String title)
	{
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
		GanttPlotPlugin gantt = (GanttPlotPlugin)GuiFacade.getGui().addNewPlot("Gantt Chart", title, dataModel, false);
		GanttPlotLogic plotLogic = gantt.getPlotLogic();

		sortGanttActivitiesByWbsThenStartThenEnd(dataModel, plotLogic);

		if (includeWbsSummaryBars)
		{
			// Insert WBS summary bars in Gantt plot
			WbsSummaryBarsDecorator.createConditionalSummaries(dataModel, plotLogic);
		}

		// Adjust the dates in the graph
		PlotDefinition plotDefinition = plotLogic.getDisplayLogic().getPlotDefinition();
		if (timeSpan != null)
		{
			// Auto-update is turned off first, otherwise the fixed start and end dates would not
			// hold.
			plotDefinition.setProperty("auto-update dates", false);
			plotDefinition.setProperty("start date", timeSpan.getStart());
			plotDefinition.setProperty("end date", timeSpan.getEnd());
		}

		// Keep only the second function of the first label
		LabelConfiguration labelConfig = plotLogic.getDisplayLogic().getLabelManager().getLabels().get(0);
		CompoundFn compoundFn = (CompoundFn) labelConfig.getFunctions().get(0);
		// subList(1, 2) keeps only the second function, so the label needs at least two.
		labelConfig.updateEntries(compoundFn.getFunctionList().subList(1, 2), labelConfig.getFontItems());

		// Change predicate builder so it does not prompt the user when the plot opens
		List<ActionListener> postAddTabActions = gantt.getPostAddTabActions();
		if (!postAddTabActions.isEmpty())
		{
			ActionListener first = postAddTabActions.get(0);
			if (first instanceof PlotPredicateBuilder)
			{
				((PlotPredicateBuilder)first).setShowDialogOnPlotOpen(false);
			}
		}

		// Reset all activities in the plot once the tab is added, so the plot changes made during import take effect.
		gantt.addPostAddTabAction(evt -> {
			PlotEventHandler eventHandler = plotLogic.getEventHandler();
			eventHandler.forceStopBatching(); // stop batching so the reset applies to all activities
			eventHandler.postEvent(new PlotNeedsEntityResetEvent());
		});
		gantt.getPlotPanel().setZoomOutToFitFullTimeSpanAfterFirstRebuild(true);
	}

	private void sortGanttActivitiesByWbsThenStartThenEnd(SchedulingGuiDataModel dataModel, GanttPlotLogic plotLogic)
	{
		List<Wbs> sortedWbsList = SortedWbsListSupplier.get(dataModel);
		List<PropertyComparator> comparators = new ArrayList<>();

		// For files imported without WBS, we do not want to sort by WBS
		if (!sortedWbsList.isEmpty())
		{
			comparators.add(new SortByWbs(true, sortedWbsList));
		}

		// Sort by start date and then end date
		comparators.add(new PropertyComparator("start date", true));
		comparators.add(new PropertyComparator("end date", true));

		CompoundPropertyComparator compoundComparator = new CompoundPropertyComparator(comparators);
		plotLogic.setComparator(compoundComparator);
	}

	/**
	 * Gets current time based on latest actual finish date. Returns null if current time cannot be determined.
	 */
	private ShaiCalendar getCurrentTime(ProjectFile project)
	{
		Date currentTime = null;
		for (Task task : project.getTasks())
		{
			Date actualFinish = task.getActualFinish();
			if (actualFinish != null && (currentTime == null || currentTime.before(actualFinish)))
			{
				currentTime = actualFinish;
			}
		}

		return currentTime == null ? null : new ShaiCalendar(currentTime);
	}

}
