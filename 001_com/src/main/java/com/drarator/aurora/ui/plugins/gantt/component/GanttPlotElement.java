/*
 * Draws one stripe of a Gantt entity within a plot section, either for the live schedule or, when
 * given a snapshot name, for that snapshot. Start and end dates come from the live schedulable
 * wrapper or from the snapshot's dates. A label is shown only if the base check passes, the
 * vertical scale model does not hide its side, and it does not overlap a label of another element
 * of the same entity on the same stripe. When two labels overlap, the tie is broken in this order:
 * live before snapshot, then lower explicit priority, then leftmost element.
 */
package com.drarator.aurora.ui.plugins.gantt.component;

import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.element.Arrangeable;
import com.drarator.aurora.ui.logic.element.ArrangeableProvider;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttVerticalScaleModel;
import com.drarator.aurora.ui.plugins.gantt.logic.Stripe;
import com.drarator.aurora.ui.plugins.plot.component.ArrangeableAdapter;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelConfiguration;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.ui.plugins.sectioned.logic.SectionedPlotLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GanttPlotElement extends LinkedPlotElement implements ArrangeableProvider {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps this element's labels to explicit priorities set by setDrawingPriorityForLabel; a lower
	 * number wins an overlap.
	 */
	private final Map<LabelConfiguration, Integer> _labelDrawingPriorityMap= new HashMap<LabelConfiguration, Integer>();
	private final int _stripeIndex;
	private PlotSectionDescriptor _section;

	/**
	 * Creates a live element by passing SnapshotName.NULL_ID as the snapshot name.
	 */
	public GanttPlotElement(GanttPlotEntity entity, PlotSectionDescriptor section, int stripeIndex) {
		this(entity, section, stripeIndex, SnapshotName.NULL_ID);
		_section= section;
	}

	public GanttPlotElement(GanttPlotEntity entity, PlotSectionDescriptor section, int stripeIndex, String snapshotName) {
		super(entity, snapshotName, false);
		_section= section;
		_stripeIndex= stripeIndex;
	}

	@Override
	public GanttPlotEntity getEntity() {
		return (GanttPlotEntity)super.getEntity();
	}
	
	public Stripe getStripe() {
		return getEntity().getStripeForSection(_section);
	}

	/**
	 * Expects the entity's GUI model element to be a SchedulableWrapper; a snapshot element whose
	 * snapshot is null yields null.
	 */
	public ShaiCalendar getStartCalendar() {
		SchedulableWrapper schedulable= (SchedulableWrapper)getEntity().getGuiModelElement();

		ShaiCalendar startCalendar;
		if (!isSnapshot()) {
			startCalendar= getStartForEl(schedulable);
		} else {
			Snapshot snapshot= getSnapshot();
			startCalendar= (snapshot != null) ? snapshot.getStartDate() : null;
		}
		
		return startCalendar;
	}

	/**
	 * Subclasses can override this to take the start date from something other than the
	 * schedulable's own start date.
	 */
	protected ShaiCalendar getStartForEl(SchedulableWrapper sched) {
		return sched.getStartDate();
	}
	
	/**
	 * Mirrors getStartCalendar, using end dates.
	 */
	public ShaiCalendar getEndCalendar() {
		SchedulableWrapper schedulable= (SchedulableWrapper)getEntity().getGuiModelElement();
		
		ShaiCalendar endCalendar;
		if (!isSnapshot()) {
			endCalendar= getEndForEl(schedulable);
		}else {
			Snapshot snapshot= getSnapshot();
			endCalendar= (snapshot != null) ? snapshot.getEndDate() : null;
		}
		
		return endCalendar;
	}

	protected ShaiCalendar getEndForEl(SchedulableWrapper sched) {
		return sched.getEndDate();
	}
	
	@Override
	protected boolean showLabel(LabelConfiguration label, Rectangle screen) {
		boolean show= super.showLabel(label, screen);
		if (!show)
			return show;

		GanttVerticalScaleModel vertScaleModel= getEntity().getPlotLogic().getYAxisLogic().getVerticalScaleModel();
		if (isTopOrBottomLabel(label) && vertScaleModel.shouldHideTopAndBottomLabels())
			return false;
		if (isLeftOrRightLabel(label) && vertScaleModel.shouldHideLeftAndRightLabels())
			return false;
		
		// The label rectangle is shifted by this element's position so it can be compared with
		// other elements' labels in the same coordinates; without a rectangle there is nothing to
		// collide with, so the label is shown.
		Rectangle labelRect= getLabelRect(label, screen);
		if (labelRect != null)
			labelRect.translate(getX(), getY());
		else
			return true;
		
		// Compares only against the other elements of this same entity, and only those whose
		// stripe is the identical object.
		for(PlotElement otherElement : getEntity().getPlotElements()) {
			GanttPlotElement otherGanttElement= (GanttPlotElement)otherElement;

			if (otherElement != this && otherGanttElement.getStripe() == getStripe()) {
				// Skips each other label that this label outranks, so only labels that could win
				// the overlap are tested.
				for (LabelConfiguration otherLabel : getLabelManager().getLabels()) {
					if (hasDrawingPriorityOverOtherLabel(label, otherGanttElement, otherLabel))
						continue;
					
					screen= otherGanttElement.getScreenRect(otherLabel);
					Rectangle otherLabelRect= otherGanttElement.getLabelRect(otherLabel, screen);
					if (otherLabelRect == null)
						continue;
					otherLabelRect.translate(otherElement.getX(), otherElement.getY());
					
					// Any intersection with a label that has priority hides this label.
					if (labelRect.intersects(otherLabelRect))
						return false;
				}
			}
		}
		
		return true;
	}
	
	@Override
	protected List<Pair<String, LabelConfiguration.FontItem>> getLabelData(LabelConfiguration label) {
		List<Pair<String, LabelConfiguration.FontItem>> labelData= super.getLabelData(label);
		
		// Top and bottom labels are cut to the number of lines the scale model allows; for
		// example, 4 lines with 2 visible returns the first 2. The sublist is copied because
		// subList returns a view of the base list.
		if (isTopOrBottomLabel(label)) {
			int fromIndex= 0;
			int toIndex= labelData.size();
			
			GanttVerticalScaleModel vertScaleModel= getEntity().getPlotLogic().getYAxisLogic().getVerticalScaleModel();
			int visibleCount= vertScaleModel.getVisibleTopOrBottomLines();
			
			if (visibleCount<toIndex)
				toIndex= visibleCount;
			
			return new ArrayList<Pair<String,LabelConfiguration.FontItem>>(labelData.subList(fromIndex, toIndex));
		}
		
		return labelData;
	}
	
	/**
	 * A rectangle starting above 0 or ending past 1 vertically counts as top or bottom; for
	 * example, y -0.5 with height 0.4 qualifies, while y 0.2 with height 0.6 does not.
	 */
	private boolean isTopOrBottomLabel(LabelConfiguration lConfig) {
		Rectangle2D rect= lConfig.getRectangle();
		if (rect.getY()<0 || rect.getY()+rect.getHeight()>1)
			return true;
		
		return false;
	}
	
	/**
	 * Same test on the horizontal axis, for labels that extend left or right of the element.
	 */
	private boolean isLeftOrRightLabel(LabelConfiguration lConfig) {
		Rectangle2D rect= lConfig.getRectangle();
		if (rect.getX()<0 || rect.getX()+rect.getWidth()>1)
			return true;
		
		return false;
	}
	
	/**
	 * Rules apply in order. A live element beats a snapshot. Otherwise, when both labels have
	 * priorities, the lower number wins. Otherwise, for the same entity, the element with the
	 * smaller x wins. Ties and every other case give no priority.
	 */
	private boolean hasDrawingPriorityOverOtherLabel(LabelConfiguration label, GanttPlotElement otherGanttElement, LabelConfiguration otherLabel) {
		if (!isSnapshot() && otherGanttElement.isSnapshot())
			return true;
		
		Integer priority= _labelDrawingPriorityMap.get(label);
		Integer otherPriority= otherGanttElement._labelDrawingPriorityMap.get(otherLabel);
		if (priority != null && otherPriority != null && priority<otherPriority)
			return true;

		if (getEntity() != null && getEntity()==otherGanttElement.getEntity()) {
			if (getX()<otherGanttElement.getX())
				return true;
			else
				return false;
		}
		
		return false;
	}
	
	public void setDrawingPriorityForLabel(LabelConfiguration labelConfig, int priority) {
		_labelDrawingPriorityMap.put(labelConfig, priority);
	}
	
	/**
	 * Adds the stripe index and snapshot id to the base key, so the same entity can appear once
	 * per stripe and snapshot with distinct keys.
	 */
	@Override
	public Object getElementKey() {
		return Arrays.asList(super.getElementKey(), _stripeIndex, getSnapshotId());
	}
	
	public boolean isGapElement() {
		return getEntity().isGapEntity();
	}
	
	@Override
	public Arrangeable getArrangeable() {
		return new ArrangeableAdapter(getEntity(), null);
	}
	
	/**
	 * Uses the section's custom criteria model when the configuration defines one for this
	 * section, and otherwise the base model.
	 */
	@Override
	protected CriteriaModel getCriteriaModelForUpdateStyle() {
		SectionedPlotLogic logic= getEntity().getPlotLogic();
		
		if (logic.getConfiguration().hasCustomCriteriaModel(_section))
			return logic.getConfiguration().getCustomCriteriaModel(_section);
		
		return super.getCriteriaModelForUpdateStyle();
	}
	
}
