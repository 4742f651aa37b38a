package com.drarator.aurora.ui.plugins.spatial.logic;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsReconfigureEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use the ConcurrencyLogic API to determine when there are multiple 
 * assignments to the same resource happening at a given time, and then 
 * split each assignment up, so that e.g. if three assignments each consuming
 * 100% of their resource happen in parallel, each iof the three is a divided
 * into three pieces, where each piece uses 33% of the resource.
 */
public class SimplifiedCompatiblePartitionHelper implements CompatiblePartitionHelper {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(SimplifiedCompatiblePartitionHelper.class);
    
    /**
     * Always true, so every entity that already carries CompatibleResourceAssignments is rebuilt
     * before partitioning, and repeated runs start from the unsplit elements rather than splitting
     * pieces again.
     */
    private final static boolean RECREATE_ELEMENTS_BEFORE_PROCESSING = true;


    /**
     * Only entities whose model element is a SchedulableWrapper with a non-empty compatible list
     * are processed. One reconfigure event is posted at the end, and only if some element was
     * replaced.
     */
    @Override
    public void partitionCompatibleTasks( SpatialPlotLogic logic ) {

        boolean changed = false;
        
        List<SpatialPlotEntity> possibleEntities = Lists.newArrayList();
        for ( PlotEntity entity0 : logic.getEntities() ) {
            if ( !(entity0 instanceof SpatialPlotEntity) ) continue;

            SpatialPlotEntity entity = (SpatialPlotEntity) entity0;
            if ( entity.getGuiModelElement() instanceof SchedulableWrapper ) {
                SchedulableWrapper sched = (SchedulableWrapper) entity.getGuiModelElement();
                if ( !hasCompatibles(sched) ) // this is our secondary check for whether this is a Schedulable with Compatibles.
                    continue;

                possibleEntities.add( entity );
            }

        }
        // This is when we're redoing the compatibility partition
        if ( RECREATE_ELEMENTS_BEFORE_PROCESSING ) {
            for ( SpatialPlotEntity entity : possibleEntities ) {

                if ( hasBeenPartitioned(entity) )
                    entity.recreateElements();
            }
        }
        
        for ( SpatialPlotEntity entity : possibleEntities ) {

            SchedulableWrapper sched = (SchedulableWrapper) entity.getGuiModelElement();


            List<PlotElement> plotElements = Lists.newArrayList(entity.getPlotElements( ));
            // More than 2000 elements on one entity stops the whole pass, not just this entity.
            // Entities later in the list are left unpartitioned, and the reconfigure event is
            // still posted if earlier entities changed.
            if ( plotElements.size() > 2000 ) {
                LOGGER.warn("skipping compatibility refactoring because " + sched + " has " + plotElements.size() + " elements");
                return;
            }

            for ( PlotElement element0 : plotElements ) {
                // The live element count is checked because each partition replaces one element
                // with several. Past 10000 the loop stops for this entity only, while the snapshot
                // in plotElements continues to drive iteration.
                if ( entity.getPlotElements().size() > 10000 ) {
                    LOGGER.warn("breaking out of compatibility refactoring because " + sched + " has " + plotElements.size() + " elements and has hit 10000");
                    break;
                }

                SpatialPlotElement element = (SpatialPlotElement) element0;
                List<ResourceAssignment> ras = element.getResourceAssignments();
                if ( !ras.isEmpty() ) {
                    // Only the first assignment's resource selects the compatible assignments, and
                    // that set is then applied to every assignment of the element.
                    Identifier resourceId = ras.get(0).getResourceId();
                    ConcurrencyLogic<ResourceAssignment> concur = buildResourceAssignmentConcurrencyLogic( logic, sched, resourceId );
                    changed |= partitionCompatibleTasks(logic, entity, element, concur);
                }
            }
        }

        if ( changed )
            logic.postEvent(new PlotNeedsReconfigureEvent( null, null, PlotNeedsReconfigureEvent.ReconfigureTarget.ALL ));

    }

    /**
     * Returns whether any element of the entity already carries a CompatibleResourceAssignment.
     */
    private boolean hasBeenPartitioned( SpatialPlotEntity entity ) {
        List<PlotElement> plotElements = Lists.newArrayList(entity.getPlotElements( ));

        for ( PlotElement element0 : plotElements ) {

            SpatialPlotElement element = (SpatialPlotElement) element0;
            for ( ResourceAssignment ra : element.getResourceAssignments() ) {
                if ( ra instanceof CompatibleResourceAssignment )
                    return true;
            }

        }

        return false;
    }

    /**
     * Populates a ConcurrencyLogic with all the compatible tasks scheduled on the same resource
     */
    private ConcurrencyLogic<ResourceAssignment> buildResourceAssignmentConcurrencyLogic(SpatialPlotLogic logic,
            SchedulableWrapper sched, Identifier resourceId) {
        ConcurrencyLogic<ResourceAssignment> concur = ConcurrencyLogic.create();

        // We only care about compatibles that can be scheduled on the same resource
        SchedulingGuiDataModel dataModel = logic.getGuiDataModel();
        // "scheduled as compatible" wins over "compatible activities". Ids with no activity in the
        // data model are skipped.
        for ( Identifier compatId : getCompatibleWith(sched) ) {
            ActivityWrapper compat = dataModel.getActivity(compatId);
            if ( compat == null ) continue;
            List<ResourceAssignment> assns = compat.getResourceAssignments();
            for ( ResourceAssignment assn : assns ) {

                if ( Objects.equal(resourceId, assn.getResourceId()) ) {

                    // Only compatible assignments on the same resource are added, so blocks
                    // reflect sharing of that one resource.
                    concur.add(assn, assn.getStartDate().getTime(), assn.getEndDate().getTime());
                }
            }
        }
        return concur;
    }

    private boolean hasCompatibles( SchedulableWrapper sched ) {
        return !Iterables.isEmpty(getCompatibleWith(sched));
    }

    private Iterable<Identifier> getCompatibleWith( SchedulableWrapper sched ) {
        List<Pair<Identifier, Boolean>> compatInfo = null;
        // we prefer the schedule-determined list (scheduled as compatible) to the default list (compatible activities)
        if ( sched.hasProperty("scheduled as compatible") ) {
            // A property present but null falls through to "compatible activities". With neither
            // property the result is empty and the entity is never partitioned.
            List<Identifier> asScheduled = (List<Identifier>) sched.getPropertyValue("scheduled as compatible");
            if ( asScheduled != null ) return asScheduled;
        }
        if ( compatInfo == null )
            compatInfo = (List<Pair<Identifier, Boolean>>) sched.getPropertyValue("compatible activities");

        if ( compatInfo != null ) return Iterables.transform(compatInfo, Pair.<Identifier, Boolean>GetFirst());

        return Collections.emptyList();
    }

    /**
     * Splits each resource assignment of the element at the concurrency blocks of the compatible assignments.
     *
     * Inside each block a CompatibleResourceAssignment is created whose quantity is scaled by the maximum of the
     * concurrent quantities divided by their total. Parts of the assignment before or after the blocks are kept as
     * plain ResourceAssignments.
     *
     * Returns whether the element was replaced.
     */
    private boolean partitionCompatibleTasks( SpatialPlotLogic logic, SpatialPlotEntity entity,
            SpatialPlotElement element, ConcurrencyLogic<ResourceAssignment> concur ) {
        boolean changed = false;

        List<ResourceAssignment> newAssns = Lists.newArrayList();

        List<ResourceAssignment> elRsrcAssignments = element.getResourceAssignments();
        for ( ResourceAssignment targetAssn : elRsrcAssignments ) {

            // get the concurrency blocks overlapping the target assignment
            List<ConcurrencyLogic.ConcurrencyBlock<ResourceAssignment>> concurAssnBlocks = concur.getConcurrencyBlocks(targetAssn.getStartDate().getTime(), targetAssn.getEndDate().getTime());


            Date prevBlockEnd = targetAssn.getStartDate().getTime();

            for ( ConcurrencyLogic.ConcurrencyBlock<ResourceAssignment> block : concurAssnBlocks ) {

                // The target's own quantity seeds both the max and the total. The identity check
                // below stops it being counted twice if it also appears among the active
                // assignments.
                double maxQuantity = targetAssn.getQuantity();
                double totalQuantity =  targetAssn.getQuantity();

                for ( ResourceAssignment concurAssn : block.getActive() ) {

                    if ( concurAssn != targetAssn ) {
                        maxQuantity = Math.max(maxQuantity, (double) concurAssn.getQuantity());
                        totalQuantity += concurAssn.getQuantity();
                    }
                }

                // if the last block end doesn't match the start of this block, restore the gap
                if ( prevBlockEnd.before(block.getStart()) ) {
                    // A head copies the target and covers the gap from prevBlockEnd to the
                    // start of this block, with the original quantity.
                    ResourceAssignment headAssn = new ResourceAssignment(targetAssn);
                    headAssn.setStartDate(new ShaiCalendar(prevBlockEnd));
                    headAssn.setEndDate(new ShaiCalendar(block.getStart()));
                    newAssns.add(headAssn);
                }

                // perform a block of the target assignment
                // --Goal is to shrink this task's assignment when other tasks use the same block/resource
                ResourceAssignment shrunkAssn = new CompatibleResourceAssignment(targetAssn);
                shrunkAssn.setStartDate( new ShaiCalendar(block.getStart()) );
                shrunkAssn.setEndDate( new ShaiCalendar(block.getEnd()) );

                // scale the quantity on this assignment so they're displayed in a step-fashion
                shrunkAssn.setQuantity( shrunkAssn.getQuantity() * (maxQuantity /totalQuantity));
                newAssns.add(shrunkAssn);

                prevBlockEnd = block.getEnd();
            }


            // if the last block doesn't reach the end, add the remaining tail.
            if ( targetAssn.getEndDate().getTime().after(prevBlockEnd) ) {
                // The tail runs from the last block end to the target's own end, with the original
                // quantity.
                ResourceAssignment tailAssn = new ResourceAssignment(targetAssn);
                tailAssn.setStartDate( new ShaiCalendar(prevBlockEnd) );
                newAssns.add(tailAssn);
            }

        }

        // do we need to refresh?
        if ( !newAssns.equals(element.getResourceAssignments()) ) {
            changed = true;
            // refresh the ASSNs and their order
            entity.removeElement(element);

            // Merging happens after the equality check, so a result that merges back to one
            // assignment still counts as changed.
            newAssns = recombineConsecutiveAssignments(newAssns);
            for ( ResourceAssignment newAssn : newAssns ) {
                // Each piece becomes its own element with one assignment and the original snapshot
                // id.
                SpatialPlotElement newElement = entity.createCustomPlotElement(Collections.singletonList(newAssn), element.getSnapshotId());
                entity.addElement(newElement);
            }

            return changed;
        }
        return changed;
    }

    private List<ResourceAssignment> recombineConsecutiveAssignments(List<ResourceAssignment> assns) {
        List<ResourceAssignment> newAssns = Lists.newArrayList();
        List<ResourceAssignment> oldAssns = Lists.newArrayList(assns);
        Collections.sort(oldAssns, new Comparator<ResourceAssignment>() {
            @Override
            public int compare( ResourceAssignment o1, ResourceAssignment o2 ) {
                return o1.getStartDate().compareTo(o2.getStartDate());
            }
        });

        ResourceAssignment prev = null;
        for ( ResourceAssignment assn : oldAssns ) {
            if ( prev == null ) {
                prev = assn;
            } else if ( prev.getEndDate().equals(assn.getStartDate()) && AuroraUtil.equals(prev.getQuantity().doubleValue(), assn.getQuantity().doubleValue())  ) {
                // A copy is extended so the element's own assignment object is never mutated.
                prev = new ResourceAssignment(prev);
                prev.setEndDate(assn.getEndDate());
            } else {
                newAssns.add( prev );
                prev = assn;
            }

        }
        // Null only for empty input, which yields an empty list.
        if ( prev != null )
            newAssns.add( prev );
        return newAssns;
    }


}
