/*
 * Gives report builders an assignment page, which holds resource groups and their assignments. The
 * page is taken from the y-axis of the topmost active spatial plot tab, or built fresh from the
 * data model. A fresh page gets one group per resource instance and is filled by walking every
 * flow instance and its activities, adding each resource assignment to its resource's group.
 * checkBoundsDisagreement compares a report's date range with the plot's configured start and end
 * dates and warns when the plot does not cover that range. Plot lookups yield null when there is
 * no GUI.
 */
package com.drarator.boeing.ui.view.reports;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPanel;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Helper to manage plot/page/data model concerns when building report pages
 */
public class PageBuilderHelper
{
	/**
	 * Source of the resources, flows and activities used to build a default page.
	 */
	protected SchedulingGuiDataModel _dataModel;

	public PageBuilderHelper(SchedulingGuiDataModel dataModel)
	{
		_dataModel = dataModel;
	}
	
	public AssignmentPage getAssignmentPage()
	{
		return getAssignmentPage(false);
	}
	
	public AssignmentPage getAssignmentPage(boolean forceNew)
	{
		AssignmentPage page = null;
		SpatialPlotPlugin plot = getActiveSpatialPlot();
		// forceNew ignores any active plot; a page taken from a plot may itself be null.
		if (plot != null && !forceNew)
		{
			SpatialPlotPanel plotPanel = plot.getPlotPanel();
			SpatialAxisLogic axisLogic = plotPanel.getLogic().getYAxisLogic();
			page = axisLogic.getAssignmentPage();
		}
		else
		{
			page = generateDefaultAssignmentPage();
		}
		return page;
	}
	
	protected boolean shouldCheckBounds()
	{
		// This is reached only from checkBoundsDisagreement with an active plot, so the page
		// normally comes from that plot's axis.
		List<AssignmentGroup> groups = (getAssignmentPage() == null) ? null : getAssignmentPage().getGroups();
		if (groups == null || groups.isEmpty())
		{
			//can't properly pile up usage, bounds are irrelevant
			return false;
		}
		
		//attempt to pick up any bounds issues
		return true;
	}
	
	public void checkBoundsDisagreement(ShaiCalendar start, ShaiCalendar end)
	{
		SpatialPlotPlugin plot = getActiveSpatialPlot();
		if (plot != null && this.shouldCheckBounds())
		{
			// Missing plot-definition properties come back null and are caught by the check below.
			ShaiCalendar plotStart = (ShaiCalendar)plot.getDisplayLogic().getPlotDefinition().getProperty("start date");
			ShaiCalendar plotEnd = (ShaiCalendar)plot.getDisplayLogic().getPlotDefinition().getProperty("end date");
			
			System.out.println("Checking bounds agreement for " + start + "/" + end + " against plot bounds " + plotStart + "/" + plotEnd);
			
			if (plotStart == null || plotEnd == null || start == null || end == null)
			{
				//some sort of data inconsistency; ignore it
				return;
			}
		
			StringBuilder commentary = new StringBuilder();
			boolean displayCommentary = false;
			boolean startDisagreement = false;
			
			commentary.append("The plot this report is based on ");

			// The comparisons are strict, so equal bounds never count as a disagreement; a plot
			// that starts later and ends earlier than the report produces both clauses, joined by
			// " and ".
			if (plotStart.after(start))
			{
				commentary.append("begins after the specified reporting start (" + start.standardFormat() + " vs. " + plotStart.standardFormat() + ")");
				startDisagreement = true;
				displayCommentary = true;
			}
			if (plotEnd.before(end))
			{
				if (startDisagreement)
				{
					commentary.append(" and ");
				}
				commentary.append("ends before the specified reporting end (" + end.standardFormat() + " vs. " + plotEnd.standardFormat() + ")");
				displayCommentary = true;
			}

			// The closing text is always built, but it is shown only when at least one bound
			// disagreed.
			commentary.append(".\n");
			commentary.append("Because this report directly reflects the displayed contents of the plot, and the plot does not cover the desired timeframe, ");
			commentary.append("some results may be misleading.\n");
			commentary.append("Please either reduce your report bounds to agree with the plot's display bounds, or update your plot's display bounds and re-run the report.");
			
			
			if (displayCommentary)
			{
				JOptionPane.showMessageDialog(DialogManager.getInstance().requestDialogParent(), commentary.toString(), "Plot/Report Bounds Inconsistency", JOptionPane.WARNING_MESSAGE);
			}
			
		}
	}
	
	protected SchedulingCalendarWrapper getDisplayCalendar()
	{
		SpatialPlotPlugin plot = this.getActiveSpatialPlot();
		// Null is returned when there is no active plot or the plot has no calendar provider.
		if (plot == null )
		{
			return null;
		}
		
		DisplayCalendarProvider calendarProvider = plot.getPlotDisplay().getDisplayCalendarProvider();
		if (calendarProvider == null)
		{
			return null;
		}
		
		return calendarProvider.getCalendar();
	}
	
	
	protected SpatialPlotPlugin getActiveSpatialPlot()
	{
		if (!GuiFacade.hasGui())
		{
			return null;
		}
		
		return GuiFacade.getTabSelectionModel().getTopActiveTabOfType(SpatialPlotPlugin.class, false, true);
	}
	
	protected AssignmentPage generateDefaultAssignmentPage()
	{
		List<NamedElementGroup> resourcesForDisplay = new ArrayList<NamedElementGroup>();
		List<ResourceWrapper> resources = this.getResourcesToInclude();
		for (ResourceWrapper resource : resources)
		{
			resourcesForDisplay.add(new NamedElementGroup(resource.getDescriptiveName(), Arrays.<GuiModelElementWrapper>asList(resource)));
		}
		
		// With no resource instances, no page is built and null is returned, so callers must
		// handle a null page.
		if (resourcesForDisplay.size() > 0)
		{
			AssignmentPage page = new AssignmentPage("Temporary Report Page");
			for (NamedElementGroup elGroup : resourcesForDisplay)
			{
				page.addGroup(new AssignmentGroup(elGroup, null, false));
			}
						
			// Groups are all added before filling, because addResourceUsages skips any assignment
			// whose resource has no group.
			markOutDefaultResourceUsage(page);
			
			return page;
		}
		
		return null;
	}
	
	/** only resource instances are included */
	protected List<ResourceWrapper> getResourcesToInclude()
	{
		List<ResourceWrapper> resources = new ArrayList<ResourceWrapper>();
		List<Identifier> allResources = _dataModel.getResourceList();
		
		for (Identifier rsrcId : allResources)
		{
			ResourceWrapper resource = _dataModel.getResource(rsrcId);
			// Ids the model does not resolve, and resources that are not instances, are left out.
			if (resource != null && resource.isInstance())
			{
				resources.add(resource);
			}
		}
		
		return resources;
	}
	
	protected void markOutDefaultResourceUsage(AssignmentPage page)
	{
		//populate components with default usages from model
		List<Identifier> flows = _dataModel.getFlowInstanceList();
		for (Identifier flowId : flows)
		{
			FlowWrapper flow = _dataModel.getFlow(flowId);
			// Each flow's own assignments are added before those of its activities.
			addResourceUsages(page, flow.getResourceAssignments());
			for (Identifier actId : flow.getActivities())
			{
				ActivityWrapper activity = _dataModel.getActivity(actId);
				addResourceUsages(page, activity.getResourceAssignments());
			}
		}
	}
	
	protected void addResourceUsages(AssignmentPage page, List<ResourceAssignment> assignments)
	{
		if (assignments == null)
		{
			return;
		}
		for (ResourceAssignment ra : assignments)
		{
			AssignmentGroup group = page.getGroup(ra.getResourceId(), false);
			// Assignments to resources with no group on the page are skipped silently.
			if (group == null)
			{
				continue;
			}
			group.addAssignment(ra, null);
		}
	}
}
