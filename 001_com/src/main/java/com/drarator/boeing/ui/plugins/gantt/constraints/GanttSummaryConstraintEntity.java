package com.drarator.boeing.ui.plugins.gantt.constraints;

import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.gantt.component.GanttSummaryElement;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;
import com.drarator.aurora.ui.plugins.plot.component.LinkedPlotElement;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintElement;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.boeing.ui.plugins.gantt.logic.BoeingGanttPlotLogic;

/**
 * A class to model concerto constraints between <b>summary</b> bars. 
 *
 */
public class GanttSummaryConstraintEntity extends BoeingGanttConstraintEntity {
	/**
	 * A wrapper for the schedulable that represents the summary relationship.
	 */
	private final SchedulableWrapper _driver;
	
	/**
	 * The index of the summary block in the parent. 
	 * This index corresponds to the edge of the parent that the constraint attaches 
	 * to.
	 */
	private final int _startBlockIndex;
	
	/**
	 * The index of the summary block in the child. 
	 * This index corresponds to the edge of the child that the constraint attaches 
	 * to.
	 */
	private final int _endBlockIndex;

	/**
	 * Construct a new GanttSummaryConstraintEntity. Note that order of arguments becomes very important
	 * when attaching elements to the endpoints of the constraint elements. 
	 * 
	 * @param startBlock
	 *        The summary block for the parent. Constraints will attach to the edge of this
	 *        block.
	 * @param endBlock
	 *        The summary block for the child. Constraints will attach to the edge of this
	 *        block.
	 * @param driver
	 *        The driving constraint for the relation
	 * @param constraints
	 *        The list of constraints that connect the startBlock to the endBlock
	 * @param plotLogic
	 *        The logic from which this entity is derived
	 * @param constraintLayer
	 *        The dynamic layer that contains the constraints
	 */
	public GanttSummaryConstraintEntity(GanttSummaryEntity.GanttSummaryBlock startBlock,
						GanttSummaryEntity.GanttSummaryBlock endBlock,
						SchedulableWrapper driver, ConstraintWrapper[] constraints, BoeingGanttPlotLogic plotLogic,
						ConstraintLayer constraintLayer) {
		// The parent and child passed up are the summary entities that own the blocks, not the
		// blocks themselves; the block indexes are kept here so the matching plot element can be
		// found later.
		super(startBlock.getSummaryEntity(), endBlock.getSummaryEntity(), constraints, constraintLayer, plotLogic);
		_driver = driver;
		_startBlockIndex = startBlock.getIndex();
		_endBlockIndex = endBlock.getIndex();
	}
	
	/**
	 * Return the parent for this constraint. This is the schedulable from which 
	 * this constraint begins.
	 * @return
	 *         The parent
	 */
	@Override
	public GanttSummaryEntity getParent() {
		// The cast holds because the constructor always passes a GanttSummaryEntity as the parent.
		return (GanttSummaryEntity) super.getParent();
	}
	
	/**
	 * Return the child for this constraint. This is the schedulable where this 
	 * constraint terminates.
	 * @return
	 *         The child
	 */
	@Override
	public GanttSummaryEntity getChild() {
		// The cast holds because the constructor always passes a GanttSummaryEntity as the child.
		return (GanttSummaryEntity) super.getChild();
	}
	
	/**
	 * Construct the constraint element that connects between the given parent SchedulingPlotElement 
	 * and child SchedulingPlotElement. If the entity is for a tiered constraint (parent and child tiers
	 * needn't match) the parentElement may be different from the element returned by 
	 * getParentElement(), likewise for the childElement and getChildElement(). 
	 * These arguments provide the element actually spanned by the constraint.
	 * @param parentElement
	 *        The parent SchedulingPlotElement for the constraint
	 * @param childElement
	 *        The child SchedulingPlotElement for the constraint
	 * @return
	 *        A ConstraintElement that connects the given parent and child plot elements
	 */
	@Override
	protected ConstraintElement createConstraintElement(LinkedPlotElement parentElement, LinkedPlotElement childElement) {
		// The driver is handed to the element so it can tell which schedulable drives this summary
		// relation.
		return new GanttSummaryConstraintElement(this, parentElement, childElement, getPlotLogic(), 
				getConstraintLayer(), _driver);
	}

	/**
	 * Create then add the constraint element that represents this entity. The element
	 * spans from the parent's summary element to the child's summary element; nothing
	 * is added if either of them cannot be found.
	 */
	@Override
	public void createAndAddElements() {
		// The start element is looked up on the parent and the end element on the child; swapping
		// the indexes would attach the constraint to the wrong edges.
		GanttSummaryElement startElement = findMatchingElement(this.getParent(), _startBlockIndex);
		GanttSummaryElement endElement = findMatchingElement(this.getChild(), _endBlockIndex);
		
		// sanity check
		if (startElement == null || endElement == null) {
			// If either summary element is not on the plot, no element is added and the entity
			// stays without a drawn constraint.
			return;
		}
	
		ConstraintElement element = createConstraintElement(startElement, endElement);
		addElement(element);
	}
	
	/**
	 * Find the plot element with a given summary block index that is
	 * associated with this summary constraint entity 
	 * <p>
	 * @param entity
	 * 			The entity containing the element 
	 * @param summaryBlockIndex
	 * 			The index of the summary block
	 * @return
	 * 			The appropriate plot element, or null if there is none
	 */
	private GanttSummaryElement findMatchingElement(GanttSummaryEntity entity, int summaryBlockIndex) {
		// Every plot element of a summary entity is cast to GanttSummaryElement, so an entity
		// holding any other element type would throw ClassCastException here.
		for (PlotElement element: entity.getPlotElements()) {
			GanttSummaryElement summaryElement = (GanttSummaryElement) element;
			if (summaryElement.getSummaryBlock().getIndex() == summaryBlockIndex) {
				return summaryElement;
			}
		}
		// Returns the first element whose block index matches; later duplicates are ignored, and
		// null means no match.
		return null;
	}
}
