/*
 * Gantt constraint logic that registers buffer and driver constraint providers and draws driver
 * links between summary blocks. For a summary entity, addConstraintLinks works block by block. It
 * gathers candidate drivers of the entities that start exactly at the block's start: temporal
 * predecessors and, for activity wrappers, the listed start drivers. It orders them with
 * DriverHolder and links the first driver found in a different block of the same summary row. Each
 * link wraps a dummy constraint carrying start and end block indices, and is cached in the
 * inherited link map under a key that includes both indices.
 */
package com.drarator.boeing.ui.plugins.gantt.constraints;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.DummyConstraintWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.plugins.gantt.constraints.GanttConstraintLogic;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttSummaryEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintEntity;
import com.drarator.aurora.ui.plugins.plot.constraints.ConstraintLayer;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.LinkedPlotLogic;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.element.BoeingActivityWrapper;
import com.drarator.boeing.ui.plugins.gantt.logic.BoeingGanttPlotLogic;
import com.drarator.boeing.ui.plugins.plot.constraints.BufferConstraintProvider;
import com.drarator.boeing.ui.plugins.plot.constraints.DriverConstraintProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;

public class BoeingGanttConstraintLogic extends GanttConstraintLogic {

	/**
	 * Orders candidates for the priority queue. Null end dates are polled first, then later end
	 * times before earlier ones. For example, drivers ending at t=9 and t=5 are polled in that
	 * order.
	 */
	private class DriverHolder implements Comparable<DriverHolder> {
		public final SchedulableWrapper _job;
        public final boolean _temporal;

        public DriverHolder(SchedulableWrapper job, boolean temporal) {
            _job = job;
            _temporal = temporal;
        }
        
		@Override
		public int compareTo(DriverHolder o) {
			if(_job.getEndDate() == null && o._job.getEndDate() == null) {
                 return 0;
             }
             else if(_job.getEndDate() == null) {
                 return -1;
             }
             else if(o._job.getEndDate() == null) {
                 return 1;
             }
             int comparison = -_job.getEndDate().compareTo(o._job.getEndDate());
             // On an end-date tie a temporal driver sorts ahead of a non-temporal one.
             if(comparison == 0 && _temporal != o._temporal) {
                 return _temporal ? -1 : 1;
             }
             return comparison;
		}
	}
	
	/**
	 * The providers are added after the base constructor, buffer first and then driver.
	 */
	public BoeingGanttConstraintLogic(LinkedPlotLogic logic, ConstraintLayer constraintLayer,
			PlotEventHandler eventHandler) {
		super(logic, constraintLayer, eventHandler);

        addConstraintProvider(
            new BufferConstraintProvider(logic.getGuiDataModel(),
                                         constraintLayer));

        addConstraintProvider(
            new DriverConstraintProvider(logic.getGuiDataModel(),
                                         constraintLayer));
}

    @Override
    protected ConstraintEntity createConstraintLink(LinkedPlotEntity first, LinkedPlotEntity second,
                                                    ConstraintWrapper[] constraints) {
        return new BoeingGanttConstraintEntity(first, second, constraints, getConstraintLayer(), getPlotLogic());
    }
    
    @Override
    public BoeingGanttPlotLogic getPlotLogic() {
		return (BoeingGanttPlotLogic) super.getPlotLogic();
    }
    
    /**
     * Summary entities skip the base link creation entirely; every other entity uses it.
     */
    @Override
    public void addConstraintLinks(LinkedPlotEntity entity) {
        if(entity instanceof GanttSummaryEntity) {
            addSummaryConstraintLinks((GanttSummaryEntity) entity);
        }
        else {
            super.addConstraintLinks(entity);
        }
    }

    private void addSummaryConstraintLinks(GanttSummaryEntity summary) {
        for(GanttSummaryEntity.GanttSummaryBlock block : summary.getTimeline()) {
            List<DriverHolder> drivers = new ArrayList<DriverHolder>();
            for(GanttPlotEntity entity : block.getEntities()) {
                SchedulableWrapper sched = (SchedulableWrapper) entity.getGuiModelElement();
                // Only entities whose start equals the block start (Date.equals, to the
                // millisecond) contribute drivers; entities starting later inside the block add
                // none.
                Date startDate = sched.getStartDate().getTime();
                if(block.getStartDate().equals(startDate)) {
                    findTemporalPredecessors(sched, drivers);
                    if(sched instanceof BoeingActivityWrapper) {
                        findStartDrivers((BoeingActivityWrapper) sched, drivers);
                    }
                }   
            }
            // Because the queue is built from the list, the poll order follows
            // DriverHolder.compareTo.
            PriorityQueue<DriverHolder> driverQueue = new PriorityQueue<DriverHolder>(drivers);
            // Take drivers in priority order; the first one in another block is linked
            while(!driverQueue.isEmpty()) {
                DriverHolder driver = driverQueue.poll();
                GanttPlotEntity driverEntity = getPlotLogic().lookupEntity(driver._job.getUniqueName());
                // A driver with no plotted entity is skipped, and the next candidate is tried.
                if(driverEntity == null) {
                    continue;
                }
                int summaryIndex = block.getSummaryEntity().getIndex();
                GanttSummaryEntity.GanttSummaryBlock startBlock = getPlotLogic().getSummaryForElement(driverEntity.getUniqueName(), summaryIndex);
                // A missing block, or the block itself (compared by identity), is passed over. The
                // break limits each block to at most one incoming driver link.
                if(startBlock != null && startBlock != block) {
                    addConstraintLink(startBlock, block, driver._job, driver._temporal);
                    break;
                }
            }
        }
    }

    /**
     * Only temporal constraints with relation SF or FS count. With qualifier GEQ the two ends are
     * swapped before testing. For example, constraint A to B with GEQ is read as B to A, so when
     * sched is A, B is added as a temporal driver.
     */
    private void findTemporalPredecessors(SchedulableWrapper sched, List<DriverHolder> drivers) {
        SchedulingGuiDataModel model = getPlotLogic().getGuiDataModel();
        List<Identifier> constraintIds = sched.getConstraints();
        for(Identifier constraintId : constraintIds) {
            ConstraintWrapper constraint = model.getConstraint(constraintId);
            if(constraint.getConstraintType().equals("temporalConstraintType")) {
                TemporalConstraintWrapper temporal = (TemporalConstraintWrapper) constraint;
                if(!temporal.getRelation().equals("SF") && !temporal.getRelation().equals("FS")) {
                    continue;
                }
                Identifier firstElement = constraint.getFirstElement();
                Identifier secondElement = constraint.getSecondElement();
                boolean reverseConstraint = "GEQ".equals(temporal.getQualifier());
                if(reverseConstraint) {
                    Identifier temp = firstElement;
                    firstElement = secondElement;
                    secondElement = temp;
                }
                if(secondElement.equals(sched.getUniqueName())) {
                    SchedulableWrapper temporalPredecessor = model.getSchedulableElement(firstElement);
                    drivers.add(new DriverHolder(temporalPredecessor, true));
                }
            }
        }
    }

    /**
     * Each listed start driver is added as non-temporal; a null list adds nothing.
     */
    private void findStartDrivers(BoeingActivityWrapper sched, List<DriverHolder> drivers) {
        SchedulingGuiDataModel model = getPlotLogic().getGuiDataModel();
        if(sched.getStartDrivers() != null) {
            for(Identifier driverId : sched.getStartDrivers()) {
                SchedulableWrapper driver = model.getSchedulableElement(driverId);
                drivers.add(new DriverHolder(driver, false));
            }
        }
    }

    /**
     * A new summary constraint entity is created only when the key built from the dummy constraint
     * is not yet in the map. On first creation it is stored, added to both summaries and
     * registered; otherwise the new dummy is dropped. In both cases the link's elements are
     * rebuilt. A temporal driver then marks the link's first constraint as temporalConstraintType.
     */
    private void addConstraintLink(GanttSummaryEntity.GanttSummaryBlock startBlock, GanttSummaryEntity.GanttSummaryBlock endBlock, SchedulableWrapper driver, boolean temporal) {
        GanttSummaryEntity startEntity = startBlock.getSummaryEntity();
        GanttSummaryEntity endEntity = endBlock.getSummaryEntity();
        ConstraintWrapper dummyConstraint = new DummyConstraintWrapper(startEntity.getUniqueName(),
                endEntity.getUniqueName(), null, "Start Driver");
        dummyConstraint.addProperty(new ElementProperty("startBlockIndex", "GanttSummaryBlock", false, Integer.valueOf(startBlock.getIndex())));
        dummyConstraint.addProperty(new ElementProperty("endBlockIndex", "GanttSummaryBlock", false, Integer.valueOf(endBlock.getIndex())));
        String key = getConstraintMapKey(dummyConstraint);
        ConstraintEntity link = _idToLinkMap.get(key);
        if(link == null) {
            List<ConstraintWrapper> constraints = new ArrayList<ConstraintWrapper>();
            constraints.add(dummyConstraint);
            link = new GanttSummaryConstraintEntity(startBlock, endBlock, driver,
                                                      constraints.toArray(new ConstraintWrapper[]{}),
                                                      getPlotLogic(), getConstraintLayer());
            _idToLinkMap.put(key, link);
            startBlock.getSummaryEntity().addLink(link);
            endBlock.getSummaryEntity().addLink(link);
            addConstraintLink("summary driver", link);
        }
        link.clearElements();
        link.createAndAddElements();
        if(temporal) {
            link.getConstraints()[0].setConstraintType("temporalConstraintType");
        }
    }

    /**
     * With both indices present, first element S1 at index 2 and second element S2 at index 5 give
     * the key S1-2:S2-5. This lets one summary pair hold several block links. Without both
     * indices, the base key is used.
     */
    @Override
    protected String getConstraintMapKey(ConstraintWrapper constraint) {
        Integer startBlockIndex = (Integer)
                constraint.getPropertyValue("startBlockIndex");
        Integer endBlockIndex = (Integer)
                constraint.getPropertyValue("endBlockIndex");
        if(startBlockIndex != null && endBlockIndex != null) {
            return String.format("%s-%d:%s-%d",
                                 constraint.getFirstElement(),
                                 startBlockIndex,
                                 constraint.getSecondElement(),
                                 endBlockIndex);
        }
        else {
            return super.getConstraintMapKey(constraint);
        }
    }

}
