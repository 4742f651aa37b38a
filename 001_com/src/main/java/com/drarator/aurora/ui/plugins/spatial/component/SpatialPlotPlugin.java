/*
 * Presents scheduling data as a plot whose x axis is time and whose y axis is made of assignment
 * groups of model elements. The base temporal plugin builds its parts through the overridden
 * factory methods, and the typed getters cast those parts back to their spatial versions. Saved
 * state carries the y-axis assignment page, scale and spacing, and restoring it rewires each group
 * to the live plot logic. After initialization, filter date bounds are applied, initial content is
 * chosen by the resource population policy, and any post-initialization settings then zoom and
 * scroll the panel.
 */
package com.drarator.aurora.ui.plugins.spatial.component;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.PluginMetadata;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.PlotDisplay;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.component.TemporalPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.config.PlotType;
import com.drarator.aurora.ui.plugins.plot.logic.AxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotState;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.SpatialGroupingConfigurationPanel;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotState;
import com.drarator.aurora.ui.view.filter.PlotPredicateBuilder;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.SwingUtilities;

public class SpatialPlotPlugin extends TemporalPlotPlugin {

	/**
	 * Controls what completeInitialization does when no page came from filters: NONE leaves the
	 * plot empty, PROMPT_USER opens the grouping dialog only when shouldShowConfigurationDialog
	 * allows it, and AUTO_POPULATE always adds one group per resource instance.
	 */
	public enum ResourcePopulationPolicy {
		NONE,
		PROMPT_USER,
		AUTO_POPULATE
	}
	
	private static final long serialVersionUID = 6738845771208954614L;

	public static final PluginMetadata METADATA = PluginMetadata.create("title", "Spatial Plot", "defaults subfolder", "spatial");
	/**
	 * Stays null until configurePostInitializationSettings is called; while null,
	 * completeInitialization skips zooming and scrolling, and the configuration dialog is not
	 * suppressed.
	 */
	private PostInitializationSettings _postInitSettings = null;
	protected ResourcePopulationPolicy _resourcePopulationPolicy = ResourcePopulationPolicy.PROMPT_USER;
	
	public void setResourcePopulationPolicy(ResourcePopulationPolicy resourcePolicy) {
		_resourcePopulationPolicy = resourcePolicy;
	}
	
	public SpatialPlotPlugin() {
		super();
	}
	
	@Override
	public void init(SchedulingGuiDataModel dataModel, ConfigObject config) {
		super.init(dataModel, config);
		// createYAxisLogic passed whatever _plotLogic held when it ran, so the y axis is given the
		// plot logic again once base initialization is done.
		SpatialAxisLogic yLogic = getPlotLogic().getYAxisLogic();
		yLogic.setPlotLogic(_plotLogic);
	}
	
	protected PostInitializationSettings getPostInitSettings() {
		return _postInitSettings;
	}
	
	@Override
	protected AxisLogic<?> createYAxisLogic() {
		return new SpatialAxisLogic(null, _eventHandler, _plotLogic);
	}

	@Override
	protected PlotLogic createPlotLogic(
			AxisLogic<?> xAxisLogic, AxisLogic<?> yAxisLogic) {
		return new SpatialPlotLogic(getDataModel(),
				(TemporalAxisLogic)xAxisLogic,
				(SpatialAxisLogic)yAxisLogic,
				(SchedulingPlotDisplayLogic)_displayLogic,
				_eventHandler);
	}
	
	@Override
	protected PlotPanel createPlotPanel() {
		return new SpatialPlotPanel((SpatialPlotLogic)_plotLogic, getEventHandler());
	}
	
	@Override
	protected PlotDisplay createPlotDisplay() {
		return new SpatialPlotDisplay(_dataModel, (SpatialPlotPanel)_plotPanel, getEventHandler());
	}
	
	@Override
	public SpatialPlotDisplay getPlotDisplay() {
		return (SpatialPlotDisplay)super.getPlotDisplay();
	}
	
	@Override
	protected PlotDisplayLogic createPlotDisplayLogic() {
		return new SpatialPlotDisplayLogic(_dataModel, getPlotType(), _eventHandler);
	}
	
	@Override
	protected PlotType getPlotType() {
		return new PlotType.SpatialType();
	}
	
	@Override
	public SpatialPlotLogic getPlotLogic() {
		return (SpatialPlotLogic)super.getPlotLogic();
	}
	
	@Override
	public void setTabSelected(boolean selected) {
		// show a wait cursor while the tab selection is processed
		Cursor origCursor = GuiFacade.getMainWindow().getCursor();
		GuiFacade.getMainWindow().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		super.setTabSelected(selected);
		GuiFacade.getMainWindow().setCursor(origCursor);
	}
	
	@Override
	public SpatialPlotPanel getPlotPanel() {
		return (SpatialPlotPanel)_plotPanel;
	}
	
	@Override
	protected UIPluginState createState() {
		return new SpatialPlotState();
	}

	@Override
	protected void buildState(UIPluginState state) {
		super.buildState(state);
		SpatialPlotState sState = (SpatialPlotState)state;
		SpatialAxisLogic yLogic = getPlotLogic().getYAxisLogic();
		sState._page = yLogic.getAssignmentPage();
		sState._yScale = yLogic.getScale();
		sState._ySpacing = yLogic.getSpacing();
	}
	
	@Override
	protected void restorePlotState(SchedulingPlotState state) {
		super.restorePlotState(state);
		SpatialPlotState sState = (SpatialPlotState)state;
		SpatialAxisLogic yLogic = getPlotLogic().getYAxisLogic();
		AssignmentPage page = sState._page;
		restoreAssignmentPage(page);
		// A saved spacing of zero or less leaves the current spacing in place, but the scale is
		// always applied.
		if (sState._ySpacing > 0) {
			yLogic.setSpacing(sState._ySpacing);
		}
		yLogic.setScale(sState._yScale);
	}

	protected void restoreAssignmentPage(AssignmentPage page) {
		SpatialAxisLogic yLogic = getPlotLogic().getYAxisLogic();
		yLogic.setPlotLogic(_plotLogic);
		if (page != null) {
			// The id map is rebuilt before the groups are walked, so lookups through the page work
			// while they are rewired.
			page.repopulateIdMap();
			for (AssignmentGroup group : page.getGroups()) {
				if (NamedElementGroup.SEPARATOR.getName().equals(group.getName())
						&& group.getElements().size() == 0) {
					// restored empty separator groups are reattached to the shared separator
					group.setElementGroup(NamedElementGroup.SEPARATOR);
				}
				// Every restored group is bound to this plugin's plot logic before the page
				// reaches the axis.
				group.setPlotLogic(getPlotLogic());
			}
		}
		// A null page is still set, which replaces any page the axis held; only a non-null page
		// updates the grouping selection in the display.
		yLogic.setAssignmentPage(page);
		if (page != null) {
			getPlotDisplay().initGroupingSelection(page);
		}
	}
	
	@Override
	protected void completeInitialization() {
		super.completeInitialization();
		AssignmentPage assignmentPage = initializeFromEasyFilters();
		if (assignmentPage != null) {
			getPlotDisplay().newAssignmentPageCreated(assignmentPage);
		} else { 
			// Runs only when filters produced no page, which with the current
			// initializeFromEasyFilters is every time.
			configureInitialContent();
		}
		if (_postInitSettings != null) {
			TemporalAxisLogic xAxisLogic = getPlotLogic().getXAxisLogic();
			SpatialAxisLogic yAxisLogic = getPlotLogic().getYAxisLogic();
			// The rescale comes first, so the screen locations computed below already use the new
			// scale.
			if (_postInitSettings.get_rangeOfViewMillis() > 0) {
				updateXAxis(xAxisLogic, _postInitSettings);
			}
			int x1;
			if (_postInitSettings.get_scrollToDate() == null) {
				x1 = xAxisLogic.getScreenLocation(xAxisLogic.getStartDate());
			} else {
				x1 = xAxisLogic.getScreenLocation(_postInitSettings.get_scrollToDate().getTime());
			}
			Date end = xAxisLogic.getEndDate();
			int x2 = xAxisLogic.getScreenLocation(end);
			// The width runs from the scroll date, or from the axis start, to the axis end date;
			// for example, start at pixel 300 and end at pixel 1500 give a width of 1200.
			int width = x2 - x1;
			// Without a scroll group the target is one pixel high at the top, so only the
			// horizontal position changes.
			ScreenRange yRange = new ScreenRange(0, 1);
			if (_postInitSettings.get_scrollToGroup() != null) {
				yRange = yAxisLogic.getScreenRange(_postInitSettings.get_scrollToGroup());
			}
			getPlotPanel().scrollRectToVisible(new Rectangle(x1, yRange.getStart(),
					width, yRange.getSize()));
		}
	}
	
	/*
	 * Applies the date bounds of any EasyFilters that were provided to the plot.
	 * Returns null; the assignment page is created later.
	 */
	private AssignmentPage initializeFromEasyFilters() {
		FilteredActivitiesPlotDecorator<?> entityFilterDecorator = getPlotLogic().getEntityFilterDecorator();
		if (entityFilterDecorator != null) {
			Predicate<?> predicate = entityFilterDecorator.getPredicate();
			if (predicate instanceof PlotPredicateBuilder.PlotCompoundPredicate) {
				PlotPredicateBuilder.PlotCompoundPredicate<?> plotPredicate = (PlotPredicateBuilder.PlotCompoundPredicate<?>)predicate;
				Pair<ShaiCalendar, ShaiCalendar> dateLimits = plotPredicate.getBounds();
				if (dateLimits != null && (dateLimits.first != null || dateLimits.second != null)) {
					// Either bound may be null; the dates are set when at least one of them is
					// present.
					getPlotLogic().setDisplayDates(dateLimits.first, dateLimits.second);
				}
				plotPredicate.getRequiredResources();
			}
		}
		return null;
	}
	
	private AssignmentPage createAssignmentPage(Identifier requiredRsrcId) {
		ResourceWrapper requiredRsrc = GuiFacade.getGuiDataModel().getResource(requiredRsrcId);
		NamedElementGroup elementGroup = new NamedElementGroup(requiredRsrc.getDescriptiveName(),
				Arrays.<GuiModelElementWrapper>asList(requiredRsrc));
		AssignmentGroup assignmentGroup = getPlotLogic().createAssignmentGroup(elementGroup, false);
		AssignmentPage assignmentPage = new AssignmentPage();
		assignmentPage.addGroup(assignmentGroup);
		return assignmentPage;
	}

	/**	
	 * Recomputes and updates the x-axis scale.
	 * 
	 * @param xAxisLogic the logic for the x-axis of the relevant plot
	 * @param postInitSettings the settings holding the range of view to apply
	 */
	protected void updateXAxis(TemporalAxisLogic xAxisLogic, PostInitializationSettings postInitSettings) {
		// The new scale fits the configured range of view into the axis's current size, so a range
		// of zero would not be meaningful here; completeInitialization only calls this for a
		// positive range.
		xAxisLogic.setScale(TemporalScale.create(xAxisLogic.getSize(), postInitSettings._rangeOfViewMillis));
	}

	/**
	 * Displays a configuration dialog, if appropriate.
	 */
	protected void configureInitialContent() {
		// With PROMPT_USER, the dialog appears only if shouldShowConfigurationDialog agrees;
		// otherwise nothing is populated. AUTO_POPULATE ignores that check.
		if (shouldShowConfigurationDialog() && 
				ResourcePopulationPolicy.PROMPT_USER.equals(_resourcePopulationPolicy)) {
			// show configuration dialog and initialize plot with results
			getPlotDisplay().showConfigurationDialog(SpatialGroupingConfigurationPanel.class);
		} else if (ResourcePopulationPolicy.AUTO_POPULATE.equals(_resourcePopulationPolicy)) {
			addAllResources();
		}
	}

	/**
	 * Creates and displays an assignment page with groups for all resources.
	 */
	public void addAllResources() {
		List<GuiModelElementWrapper> resources = _dataModel.getElementsOfType("resource");
		List<NamedElementGroup> sections = new ArrayList<NamedElementGroup>(resources.size());
		for (GuiModelElementWrapper rsrc : resources) {
		    // Only resources whose isInstance property is true get a group, and each group holds
		    // just that one resource, named by its descriptive name.
		    Boolean isInstance = (Boolean) rsrc.getPropertyValue("isInstance");
		    if(!isInstance) continue;
			sections.add(new NamedElementGroup(rsrc.getDescriptiveName(),
					Arrays.<GuiModelElementWrapper>asList(rsrc))); 
		}
		// The display builds the page from the sections and then installs it, as when a page is
		// created from the dialog.
		getPlotDisplay().newAssignmentPageCreated(getPlotDisplay().createAssignmentPage(sections));
	}
	
	public void configurePostInitializationSettings(boolean shouldShowConfigDialog, long rangeOfViewMillis, ShaiCalendar scrollToDate, AssignmentGroup scrollToGroup) {
		_postInitSettings = new PostInitializationSettings(shouldShowConfigDialog, rangeOfViewMillis, scrollToDate, scrollToGroup);
	}
	
	public void zoomAndScroll(AssignmentGroup group, Date start, Date end) {
		doZoom(start, end);
		// The group's pixel start and size give the vertical target, so the group ends up in view
		// after the zoom.
		int y = group.getStart();
		int height = group.getPixelSize();
		doScroll(start, end, y, height);
	}
	
	public void zoomAndScroll(Date start, Date end) {
		doZoom(start, end);
		// Keeps the vertical part of the current view and changes only the time range.
		int y = getPlotPanel().getVisibleRect().y;
		int height = getPlotPanel().getVisibleRect().height;
		doScroll(start, end, y, height);
	}
	
	private void doZoom(Date start, Date end) {
		// Display dates are initialized first so the axis has a date range before it is rescaled.
		getPlotLogic().initDisplayDates(); // initialize this in case it wasn't already
		TemporalAxisLogic xAxisLogic = getPlotLogic().getXAxisLogic();
		// The span becomes the range of view; for example, 08:00 to 12:00 gives 14,400,000 ms
		// fitted across the axis size.
		long rangeOfViewMillis = end.getTime() - start.getTime();
		xAxisLogic.setScale(TemporalScale.create(xAxisLogic.getSize(), rangeOfViewMillis));
	}
	
	public void doScroll(Date start, Date end, int y, int height) {
		TemporalAxisLogic xAxisLogic = getPlotLogic().getXAxisLogic();
		// Computed after the zoom, so x and width reflect the new scale.
		final int x = xAxisLogic.getScreenLocation(start);
		final int width = xAxisLogic.getScreenLocation(end) - x;

		// The scroll is queued on the event dispatch thread, so it runs after the events already
		// waiting there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getPlotPanel().	scrollRectToVisible(new Rectangle(x, y, width, height ));
			}
		});
		
	}
	private boolean shouldShowConfigurationDialog() {
		// No dialog in the edit tab or after restored state; otherwise it shows unless
		// post-initialization settings exist and turn it off.
		return (!isInEditTab() && 
				!wasStateRestored() && (_postInitSettings == null || _postInitSettings._shouldShowConfigDialog));
	}

	/**
	 * Immutable values applied once in completeInitialization. The constructor is private, so
	 * instances come only from configurePostInitializationSettings. A range of zero or less leaves
	 * the x scale alone, a null date scrolls from the axis start, and a null group keeps the
	 * scroll target at the top.
	 */
	protected class PostInitializationSettings {
		
		protected final boolean _shouldShowConfigDialog;
		private final long _rangeOfViewMillis;
		private final ShaiCalendar _scrollToDate;
		private final AssignmentGroup _scrollToGroup;

		private PostInitializationSettings(boolean shouldShowConfigDialog, long rangeOfViewMillis, ShaiCalendar scrollToDate, AssignmentGroup scrollToGroup) {
			_shouldShowConfigDialog = shouldShowConfigDialog;
			_rangeOfViewMillis = rangeOfViewMillis;
			_scrollToDate = scrollToDate;
			_scrollToGroup = scrollToGroup;
		}

		public long get_rangeOfViewMillis() {
			return _rangeOfViewMillis;
		}
	
		public ShaiCalendar get_scrollToDate() {
			return _scrollToDate;
		}

		public AssignmentGroup get_scrollToGroup() {
			return _scrollToGroup;
		}
		
	}
	
}
