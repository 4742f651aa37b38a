/*
 * Connects plot predicate builders to scheduling plots by storing the predicate and builder in the
 * plot logic's filtered-activities decorator. A decorator is created and installed if none exists.
 * The method then either fully initialises and rebuilds the plot or only refreshes the filtered
 * activities.
 */
package com.drarator.aurora.ui.view.filter;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.FilteredActivitiesPlotDecorator;
import com.drarator.aurora.ui.plugins.plot.component.AbstractPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotPlugin;

import java.util.function.Predicate;

public class PlotPredicateUpdateHelper<T extends GuiModelElementWrapper> extends PredicateUpdateHelper<AuroraTab,T>{
	public PlotPredicateUpdateHelper(AuroraTab client) {
		super(client);
	}

	/**
	 * getFilterHelper and updatePredicate cast _client to SchedulingPlotPlugin, so they need this
	 * check to pass first.
	 */
	@Override
	public boolean isValidUpdateHelper() {
		if (!(_client instanceof SchedulingPlotPlugin)) {
			//Not all plot plugins can use a filter
			return false;
		}
		
		return true;
	}

	@Override
	public Predicate<T> getCurrPredicate() {
		FilteredActivitiesPlotDecorator<T> filterHelper = getFilterHelper();
		if (filterHelper!=null) {
			return filterHelper.getPredicate();
		}
		// Null when the plot has no decorator yet, which updatePredicate treats as the cue to
		// create one.
		return null;
	}
	
	protected FilteredActivitiesPlotDecorator<T> getFilterHelper() {
		SchedulingPlotPlugin schedulingPlot = (SchedulingPlotPlugin)_client;
		SchedulingPlotLogic plotLogic = schedulingPlot.getPlotLogic();
		FilteredActivitiesPlotDecorator<T> filterHelper = plotLogic.getEntityFilterDecorator();
		return filterHelper;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void updatePredicate(PlotPredicateBuilder<T> predicateBuilder, Predicate<T> predicate, boolean completeInitialization) {
		SchedulingPlotPlugin schedulingPlot = (SchedulingPlotPlugin)_client;
		SchedulingPlotLogic plotLogic = schedulingPlot.getPlotLogic();
		FilteredActivitiesPlotDecorator<T> filterHelper = getFilterHelper();
		// For an existing decorator, a null predicate leaves both its predicate and its builder
		// unchanged.
		if (filterHelper!=null) {
			if (predicate!=null) {
				filterHelper.setPredicate(predicate);
				filterHelper.setPredicateBuilder(predicateBuilder);
			}			
		} else {
			// The raw CoreModel cast matches the decorator's generic constructor; the new
			// decorator takes the predicate even if it is null.
			filterHelper = new FilteredActivitiesPlotDecorator<T>((com.drarator.aurora.model.CoreModel) GuiFacade.getGuiDataModel(), predicate, false);
			filterHelper.setPredicateBuilder(predicateBuilder);
			plotLogic.setEntityFilterDecorator(filterHelper);
		}
		// predicateBuilder is dereferenced on this path for non-spatial AbstractPlotPlugin
		// clients, so it must be non-null there.
		if (completeInitialization) {
			if (!(schedulingPlot instanceof SpatialPlotPlugin) && (schedulingPlot instanceof AbstractPlotPlugin)) {
				// A predicate restored by the builder is applied without showing the match count
				// to the user.
				boolean showMatchCountToUser = !predicateBuilder.getPredicateWasRestored();
				filterHelper.updateFilteredActivities(showMatchCountToUser);
				schedulingPlot.getPlotLogic().setReadyForEntities(true);
				schedulingPlot.getDataModelListener().initData();
				filterHelper.setPlotBounds(plotLogic);
			}
			// Every client posts a rebuild event after full initialisation, including spatial
			// plots, which skip the steps above.
			schedulingPlot.getEventHandler().postEvent(new PlotNeedsRebuildEvent(false));
		} else {
			//Update filtered activities, but do not rebuild plot
			filterHelper.refresh(plotLogic, true);
		}
	}
}
