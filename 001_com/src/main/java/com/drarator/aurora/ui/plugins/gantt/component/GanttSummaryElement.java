/*
 * Draws one summary block of a summary entity as a Gantt bar. The block supplies the start and end
 * dates and the stripe. When the entity is conditional, its conditional config can override the
 * fill colour and the bar shape. Labels are built from the summary name and the block's dates
 * instead of activity data. updateStyle caches the shape supplier that createRectangleStyle later
 * hands to the painter, so the style reflects whatever updateStyle last saw.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttConditionalSummaryConfig;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.Stripe;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.plugins.plot.function.ActivityPrimaryKeyPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.CompoundFn;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.TemporalPropertyFn;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Color;

public class GanttSummaryElement extends GanttPlotElement
{
	private static final long serialVersionUID = -4611926223749504986L;
	
	/**
	 * Set once at construction; getStartCalendar, getEndCalendar and getStripe all read from it.
	 */
	private final GanttSummaryEntity.GanttSummaryBlock _summaryBlock;
	/**
	 * Stays null until setSummaryName is called, so name and key labels come out null before then.
	 */
	private String _summaryName = null;
	
	/**
	 * Refreshed by updateStyle. It is null when the entity is not conditional, has no conditional
	 * config, or the config gives no supplier.
	 */
	private PlotElementRectanglePainter.ShapeSupplier _shapeSupplier;
	
	public GanttSummaryElement(GanttSummaryEntity summaryEntity, PlotSectionDescriptor sectionDescriptor, GanttSummaryEntity.GanttSummaryBlock summaryBlock)
	{
		super(summaryEntity, sectionDescriptor, 0);
		_summaryBlock = summaryBlock;
	}
	
	public GanttSummaryElement(GanttSummaryEntity summaryEntity, PlotSectionDescriptor sectionDescriptor, GanttSummaryEntity.GanttSummaryBlock summaryBlock, String snapshotName)
	{
		super(summaryEntity, sectionDescriptor, 0, snapshotName);
		
		_summaryBlock = summaryBlock;
	}
	
	@Override
	public GanttSummaryEntity getEntity() 
	{
		// The cast relies on both constructors passing a GanttSummaryEntity to super.
		return (GanttSummaryEntity)super.getEntity();
	}
	
	@Override
	public ShaiCalendar getStartCalendar()
	{
		// Builds a new calendar from the block's start date on every call.
		return new ShaiCalendar(_summaryBlock.getStartDate());
	}
	
	@Override
	public ShaiCalendar getEndCalendar()
	{
		return new ShaiCalendar(_summaryBlock.getEndDate());
	}
	
	public GanttSummaryEntity.GanttSummaryBlock getSummaryBlock()
	{
		return _summaryBlock;
	}
	
	public String getSummaryName() 
	{
		return _summaryName;
	}

	public void setSummaryName(String summaryName)
	{
		_summaryName = summaryName;
	}

	@Override
	public Stripe getStripe() 
	{
		return _summaryBlock.getStripe();
	}
	
	@Override
	protected String getFillColorProperty()
	{
		return "summary bar color";
	}
	
	@Override
	protected Color getFillColor(ScheduleDefinition visualDef) 
	{
		// The conditional colour wins only when the config and its colour are both non-null;
		// otherwise the inherited lookup applies.
		if (getEntity().isConditional()) {
			final GanttConditionalSummaryConfig config = getEntity().getConditionalConfig();
			if (config != null && config.getColor() != null) {
				return config.getColor();
			}
		}
		
		return super.getFillColor(visualDef);
	}

	@Override
	public boolean equivalentTo(PlotElement other) 
	{
		// Always false, so a summary element is never treated as equivalent to any other element,
		// not even itself.
		return false;
	}

	@Override
	public Snapshot getSnapshot() 
	{
		// Returns no snapshot, even when a snapshotName was given to the constructor.
		return null;
	}

	@Override
	protected String calcStringFromFunction(PlotLabelFunction fn, Object payload)
	{
		// Checked first, so a primary-key label always shows the summary name.
		if (fn instanceof ActivityPrimaryKeyPropertyFn)
			return getSummaryName();
		
		if (fn instanceof TemporalPropertyFn) {
			final TemporalPropertyFn tpf = (TemporalPropertyFn)fn;
			// Only the "start date" and "end date" properties are handled. Because of the else-if
			// chain, any other temporal property returns null without reaching the PropertyFn
			// branch.
			if ("start date".equals(tpf.getPropName()))
				return tpf.format(getStartCalendar());
			if ("end date".equals(tpf.getPropName()))
				return tpf.format(getEndCalendar());
		}
		else if (fn instanceof PropertyFn) {
			final PropertyFn pf = (PropertyFn)fn;
			// Both "name" and "IP Number" map to the summary name.
			if ("name".equals(pf.getPropName()) || "IP Number".equals(pf.getPropName()))
				return getSummaryName();
		}
		else if (fn instanceof CompoundFn) {
			final CompoundFn cf = (CompoundFn)fn;
			// first sub-function yielding a value wins
			for (PlotLabelFunction subFn : cf.getFunctionList()) {
				final String s = calcStringFromFunction(subFn, payload);
				if (s != null)
					return s;
			}
		}
		// Any function not matched above gives null.
		return null;
	}

	@Override
	public Object getElementKey() {
		// The element itself is the key, so keys compare by identity.
		return this;
	}

	@Override
	public boolean canActAsMarkupAnchor() {
		return false;
	}

	@Override
	public void updateStyle()
	{
		// The base style is updated first, then the shape supplier is re-read from the current
		// config.
		super.updateStyle();
		
		final GanttSummaryEntity entity = getEntity();
		final GanttConditionalSummaryConfig config = entity.isConditional() ? entity.getConditionalConfig() : null;
		
		_shapeSupplier = config == null ? null : config.getShapeSupplier();
	}

	@Override
	public PlotElementRectanglePainter.RectangleStyle createRectangleStyle()
	{
		final PlotElementRectanglePainter.RectangleStyle rStyle = super.createRectangleStyle();
		// This may set a null supplier when no conditional shape applies.
		rStyle.setShapeSupplier(_shapeSupplier);
		return rStyle;
	}
	
	

}
