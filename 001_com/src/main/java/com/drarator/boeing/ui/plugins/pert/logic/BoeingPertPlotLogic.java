/*
 * PERT plot logic that owns the grouping data and connects it to entity creation, entity removal
 * and layout. Activity entities are created as the grouping-aware subclass, and removing an entity
 * also takes it out of its group. The grouping data can be replaced while keeping its listeners.
 * During layout, grouped arrangeables in a section share one coordinator per group id, and each
 * coordinator is finalized only after all its members are attached.
 */
package com.drarator.boeing.ui.plugins.pert.logic;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.pert.logic.PertArrangeableAdapter;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotEntity;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertXAxisLogic;
import com.drarator.aurora.ui.plugins.pert.logic.PertYAxisLogic;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BoeingPertPlotLogic extends PertPlotLogic
{
	/**
	 * Starts empty so group lookups work before any saved grouping is applied;
	 * setEntityGroupingData may replace it.
	 */
	private EntityGroupingData _entityGroupingData = new EntityGroupingData();
	
	public BoeingPertPlotLogic(SchedulingGuiDataModel dataModel, PertXAxisLogic axisLogic,
			PertYAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic,
			boolean inEditTab, PlotEventHandler eventHandler)
	{
		super(dataModel, axisLogic, yAxisLogic, displayLogic, inEditTab, eventHandler);
	}

	// Need to override this to return our derived BoeingPertPlotEntity
	@Override
	public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation)
	{
		// completeCreation is ignored; every activity entity is built the same way.
		return new BoeingPertPlotEntity(el, this);
	}
	
    @Override
    public PlotEntity removeEntity(Identifier id, boolean quietly)
    {
    	// Grouping is cleaned up only when the superclass actually removed an entity. Removing one
    	// member of a two-member group also dissolves that group, because the other member would
    	// be left alone.
    	PlotEntity entity = super.removeEntity(id, quietly);
    	
    	if (entity != null)
    	{
    		int groupId = _entityGroupingData.getGroupId(entity);
    		if (groupId != EntityGroupingData.NO_GROUP)
    		{
    			_entityGroupingData.ungroup(Lists.newArrayList(entity));
    		}
    	}
    	
    	return entity;
    }

	public void setEntityGroupingData(EntityGroupingData entityGroupingData)
	{
		// Group assignments come entirely from the new object; only the listeners registered on
		// the old object are moved across, so they keep hearing changes after the swap.
		EntityGroupingData oldEntityGroupingData = _entityGroupingData;
		_entityGroupingData = entityGroupingData;
		
		if (oldEntityGroupingData != null)
		{
			transferEntityGroupingDataListeners(oldEntityGroupingData);
		}
	}
	
	public EntityGroupingData getEntityGroupingData()
	{
		return _entityGroupingData;
	}

	private void transferEntityGroupingDataListeners(EntityGroupingData oldEntityGroupingData)
	{
		// The loop runs over an array snapshot, so removing listeners from the old object does not
		// disturb it.
		for (EntityGroupingData.I_ChangeListener cl : oldEntityGroupingData.getChangeListeners())
		{
			oldEntityGroupingData.removeChangeListener(cl);
			_entityGroupingData.addChangeListener(cl);
		}
	}
	
    // Groups entities into PertGroupCoordinator instances.
	@Override
    protected void finalizeArrangeablesForSection(Set<Arrangeable> arrangeables)
    {
        // Keyed by group id so every adapter of one group in this section shares a coordinator.
        // For example, adapters in groups 0, 0 and 3 yield two coordinators.
        Map<Integer, PertArrangeableAdapter.PertGroupCoordinator> knownGroups = new HashMap<Integer, PertArrangeableAdapter.PertGroupCoordinator>();

        for (Arrangeable arrangeable : arrangeables)
        {
            if (arrangeable instanceof PertArrangeableAdapter)
            {
                PertArrangeableAdapter adapter = (PertArrangeableAdapter)arrangeable;

            	PertPlotEntity entity = adapter.getEntity();
            	
            	int group = _entityGroupingData.getGroupId(entity);
            	
            	// Ungrouped entities get no coordinator, and arrangeables that are not PERT
            	// adapters are skipped entirely.
            	if (group == EntityGroupingData.NO_GROUP)
            	{
            		continue;
            	}
            	
            	PertArrangeableAdapter.PertGroupCoordinator groupCoord = knownGroups.get(group);
            	
            	if (groupCoord == null)
            	{
            		groupCoord = new PertArrangeableAdapter.PertGroupCoordinator(group);
            		knownGroups.put(group, groupCoord);
            	}
            	
            	adapter.setGroup(groupCoord);
            }
        }
        
        // Now finish setting up all coordinators
        for (Integer group : knownGroups.keySet())
        {
        	PertArrangeableAdapter.PertGroupCoordinator groupCoord = knownGroups.get(group);
        	groupCoord.finalizeGroup();
        }
    }
}
