/*
 * Base class for Gantt plot entities, tracking which sections an entity belongs to and which
 * stripe it occupies in each. Sections and the section-to-stripe map are filled from outside and
 * cleared together. On each data change, the plot logic is asked whether the property affects
 * section membership or sort order, and the entity then marks the plot for sorting, posts a
 * recreate event and requests a rescale as needed.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRescaleEvent;
import com.drarator.aurora.ui.plugins.plot.events.RecreatePlotElementsEvent;
import com.drarator.aurora.ui.plugins.plot.logic.ArrangeablePlotEntity;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.datachange.DataChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class GanttPlotEntity extends ArrangeablePlotEntity
{
	/**
	 * Section order matters, because subclasses use the list position as the stripe index.
	 */
	private final List<PlotSectionDescriptor> _sections = new ArrayList<PlotSectionDescriptor>();
	
	private final Map<PlotSectionDescriptor,Stripe> _stripeMap = new HashMap<PlotSectionDescriptor,Stripe>();
	
	private boolean _gapEntity;
	
	public GanttPlotEntity(GuiModelElementWrapper el, GanttPlotLogic logic) 
	{
		super(el, logic);		
	}

	@Override
	public GanttPlotLogic getPlotLogic()
	{
		return (GanttPlotLogic)super.getPlotLogic();
	}
	
	@Override
	public void createAndAddElements() 
	{
		super.createAndAddElements();		
	}	

	public void addSection(PlotSectionDescriptor section)
	{
		_sections.add(section);
	}
	
	public List<PlotSectionDescriptor> getSections()
	{
		// Returns a read-only view, so additions must go through addSection.
		return Collections.unmodifiableList(_sections);
	}
	
	public void clearSections()
	{
		_sections.clear();
		// Clearing both keeps the map from holding stripes for sections the entity no longer has.
		_stripeMap.clear();
	}
	
	public void setStripeForSection(PlotSectionDescriptor section, Stripe stripe)
	{
		_stripeMap.put(section, stripe);
	}
	
	public Stripe getStripeForSection(PlotSectionDescriptor section)
	{
		return _stripeMap.get(section);
	}
	
	/**
	 * Matches a stripe's parent by identity, not equals, and returns null when none matches; if
	 * several match, which one is returned depends on the HashMap's iteration order.
	 */
	public Stripe getStripeForParent(final Stripe parentStripe)
	{
		return Iterables.find(_stripeMap.values(), new Predicate<Stripe>(){
			@Override
			public boolean apply(Stripe o) 
			{
				if(o.getParent() == parentStripe) return true;
				return false;
			}
			
		},null);		
	}

	public boolean isGapEntity() {
		return _gapEntity;
	}

	public void setGapEntity(boolean gapEntity) {
		this._gapEntity = gapEntity;
	}

	@Override
	public void changedState(DataChangeEvent change) 
	{
		// The superclass handles the change first; a null property name then ends processing
		// without any sort or recreate step.
		super.changedState(change);
		String property = change.getPropertyName();
		if(property == null) return;
		boolean shouldRecreate = getPlotLogic().doesPropertyAffectSectionMembership(property);
		boolean shouldReorder = getPlotLogic().doesPropertyAffectSortOrder(property);
		// The sort is marked before the rescale event is posted, so the rescale can see that a
		// sort is needed.
		if(shouldReorder) getPlotLogic().markNeedsSort();
		if(shouldRecreate) postEvent(new RecreatePlotElementsEvent(this, property,change.getOldValue(),change.getNewValue()));
		if(shouldReorder) postEvent(new PlotNeedsRescaleEvent());
	}
	
	
	
	
}
