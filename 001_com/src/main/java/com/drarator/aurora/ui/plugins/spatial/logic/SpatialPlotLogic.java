/*
 * Decides which schedulable activities become entities on a plot with time on the x axis and
 * resources on the y axis, and computes each element's screen box from its resource assignments.
 * Activities are filtered by having start and end dates, by being schedulable, and optionally by a
 * resource requirement that reaches a plotted resource. After scheduling it adds entities for
 * changed activities, partitions compatible tasks, resizes the y axis and can reset the display
 * dates. All instances share one static requirement listener: the constructor registers each
 * instance and closing() removes it. A snapshot id adds a snapshot twin after each group on the
 * assignment page.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.InheritableWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceSetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaContext;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.events.PlotNeedsRebuildEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.plugins.plot.logic.ScreenRange;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalPlotLogic;
import com.drarator.aurora.ui.plugins.plot.zooming.PlotPreciseScale;
import com.drarator.aurora.ui.plugins.plot.zooming.TemporalPreciseScale;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotBackground;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.ui.plugins.spatial.zooming.SpatialPreciseScale;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Logic for a spatial plot that plots time along the x axis and resources along the y axis.
 */
public class SpatialPlotLogic extends SchedulingPlotLogic implements TemporalPlotLogic {
    /**
     * Shared by every instance; each instance is a separate client, so checkActivityEntities only
     * sees the updated activities recorded for this plot.
     */
    protected static RequirementChangeListener _requirementChangeListener = new RequirementChangeListener();
    /**
     * Null means no snapshot groups are shown; removeAllExtraData resets it without touching the
     * page.
     */
    private String _snapshotId = null;
    /**
     * Runs after scheduling only when _performCompatiblePartitioning is set, but runs on every
     * recreateAllElements call.
     */
    private final CompatiblePartitionHelper _partitionHelper = new SimplifiedCompatiblePartitionHelper();
    
    /**
     * If true, compatible tasks are partitioned after scheduling
     */
    protected boolean _performCompatiblePartitioning = true;
    
    /**
     * If true, activity entities are only created when one of their resource requirements
     * refers to a resource shown on the plot.
     */
    protected boolean _filterEntitiesByRequirements = true;

    /**
     * Starts as getDefaultDnDMode(); this class only stores and returns it.
     */
    private DragAndDropMode _dragAndDropMode;
    
    public static enum DragAndDropMode {
        /**
         * Dragging is not allowed. This is the default.
         */
        DRAGGING_OFF,
        
        DRAGGING_ON,
        
        TEMPORAL_DRAG_ONLY,
        
        RESOURCE_DRAG_ONLY,
        
        BATCH_MOVE_DEFINITION
    }
    
    
    /**
     * Registration here must be paired with closing(), or the static listener keeps a reference to
     * this plot.
     */
    public SpatialPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, SpatialAxisLogic yAxisLogic, SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
        super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
        _requirementChangeListener.addClient(this);
        // The default comes from an overridable method, so subclasses can pick a different
        // starting mode.
        _dragAndDropMode = getDefaultDnDMode();
    }
    
    /**
     * Supplies the helper whose date estimate is widened by the capacity routines of assignment
     * groups.
     */
    @Override
    protected TemporalLogicHelper createTemporalHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler) {
        return new SpatialTemporalLogicHelper(logic, eventHandler);
    }
    
    /**
     * Only affects entities created after the call, through passesSpatialEntityFilters.
     */
    public void setFilterEntitiesByRequirement(boolean filterEntitiesByRequirement) {
        _filterEntitiesByRequirements = filterEntitiesByRequirement;
    }
    
    protected DragAndDropMode getDefaultDnDMode() {
        return DragAndDropMode.DRAGGING_OFF;
    }
    
    @Override
    public void closing() {
        // Deregisters before the superclass shuts down, so the listener stops tracking activities
        // for this plot.
        _requirementChangeListener.removeClient(this);
        super.closing();
    }
    
    @Override
    public TemporalAxisLogic getXAxisLogic() {
        // The cast holds for the TemporalAxisLogic passed to the constructor.
        return (TemporalAxisLogic) _xAxisLogic;
    }
    
    @Override
    public SpatialAxisLogic getYAxisLogic() {
        // The cast holds for the SpatialAxisLogic passed to the constructor.
        return (SpatialAxisLogic) _yAxisLogic;
    }
    
    /**
     * Returns the earliest assignment start, or null when the element has no assignments; on ties
     * the first one found is kept.
     */
    public Date getStartDate(SpatialPlotElement element) {
        Date firstStart = null;
        for (ResourceAssignment assignment : element.getResourceAssignments()) {
            Date thisStart = getStartDate(assignment);
            if (firstStart == null || thisStart.before(firstStart)) {
                firstStart = thisStart;
            }
        }
        return firstStart;
    }
    
    /**
     * Returns the latest assignment end, or null when there are no assignments.
     */
    public Date getEndDate(SpatialPlotElement element) {
        Date lastEnd = null;
        for (ResourceAssignment assignment : element.getResourceAssignments()) {
            Date thisEnd = getEndDate(assignment);
            if (lastEnd == null || thisEnd.after(lastEnd)) {
                lastEnd = thisEnd;
            }
        }
        return lastEnd;
    }
    
    public Date getStartDate(ResourceAssignment assignment) {
        // Converts the assignment's calendar to a Date, the type the temporal axis locates on
        // screen.
        return assignment.getStartDate().getTime();
    }
    
    public Date getEndDate(ResourceAssignment assignment) {
        return assignment.getEndDate().getTime();
    }
    
    @Override
    protected boolean isEntityAddTrigger(String propName) {
        // A change to any of these properties can make an activity newly qualify for the plot.
        if ("start date".equals(propName)) return true;
        if ("end date".equals(propName)) return true;
        if ("resource assignments".equals(propName)) return true;
        return super.isEntityAddTrigger(propName);
    }
    
    /**
     * The scale must be both a TemporalPreciseScale and a SpatialPreciseScale, or a cast fails; x
     * scale is set before y height.
     */
    @Override
    public void applyPreciseScale(PlotPreciseScale scale) {
        {
            TemporalAxisLogic temporalLogic = getXAxisLogic();
            TemporalPreciseScale tscale = (TemporalPreciseScale)scale;
            temporalLogic.setScale(tscale.xscale);
        }
        
        {
            SpatialPreciseScale sscale = (SpatialPreciseScale)scale;
            SpatialAxisLogic axisLogic = getYAxisLogic();
            axisLogic.setScale(sscale.height);
        }
    }
    
    /**
     * The outer rectangle spans from the earliest start to the latest end of all assignments. Its
     * vertical range is the union of all assignments' ranges, built on a copy of the first
     * assignment's range.
     */
    @Override
    public Rectangle getBounds(PlotElement pel) {
        SpatialPlotElement spatialElement = (SpatialPlotElement)pel;
        
        TemporalAxisLogic temporalLogic = getXAxisLogic();
        SpatialAxisLogic spatialLogic = getYAxisLogic();
        
        List<ResourceAssignment> assignments = spatialElement.getResourceAssignments();
        Date startDate = getStartDate(spatialElement);
        Date endDate = getEndDate(spatialElement);
        int x1 = temporalLogic.getScreenLocation(startDate);
        int x2 = temporalLogic.getScreenLocation(endDate);
        
        // Keeps each assignment's range so the sub-rectangle pass below does not query the axis
        // again.
        Map<ResourceAssignment, ScreenRange> screenRangeCache = new HashMap<ResourceAssignment, ScreenRange>();
        ScreenRange yRange = null;
        for (ResourceAssignment assignment : assignments) {
            ScreenRange temp = spatialLogic.getScreenRange(assignment, pel.isSnapshot());
            screenRangeCache.put(assignment, temp);
            if (yRange == null) {
                yRange = new ScreenRange(temp.getStart(), temp.getSize());
            } else {
                // Union step: for a current range starting at 100 with size 20 and a new one
                // starting at 90 with size 50, end is max(120, 140) = 140, the start becomes 90
                // and the size becomes 50.
                int end = Math.max(yRange.getStart() + yRange.getSize(), temp.getStart() + temp.getSize());
                if (temp.getStart() < yRange.getStart()) {
                    yRange.setStart(temp.getStart());
                }
                yRange.setSize(end - yRange.getStart());
            }
        }
        
        // An element with no assignments gets an empty vertical range at 0.
        if (yRange == null) {
            yRange = new ScreenRange(0, 0);
        }
        
        Rectangle outer = new Rectangle(x1, yRange.getStart(), x2-x1, yRange.getSize());
        
        // Clears old sub-rectangles first, so a single-assignment element ends up with none.
        pel.clearRectangles();
        // Sub-rectangles are made only for multi-assignment elements. Each is relative to the
        // outer box and keeps its assignment's own range. For example, with an outer box at y 100
        // and an assignment range at y 130, the sub-rectangle starts at y 30.
        if (assignments.size() > 1) {
            for (ResourceAssignment ra : assignments) {
                int startX = temporalLogic.getScreenLocation(ra.getStartDate().getTime());
                int width = temporalLogic.getScreenLocation(ra.getEndDate().getTime()) - startX;
                ScreenRange innerYRange = screenRangeCache.get(ra);
                // Each assignment's width comes from its own dates, not the element's overall
                // span.
                pel.addRectangle(new Rectangle(startX - outer.x, innerYRange.getStart() - outer.y, width, innerYRange.getSize()), outer.width, outer.height);
            }
            return outer;
        } else {
            return outer;
        }
    }
    
    /**
     * Adds entities for activities whose requirements changed since the last check; it never
     * removes existing entities.
     */
    protected void checkActivityEntities() {
        Set<Identifier> updatedActivities = _requirementChangeListener.getUpdatedActivities(this);
        
        // Large change sets fall back to a full rebuild: with 150 activities, 80 updates exceed 75
        // (half), so every entity is rebuilt instead of being checked one by one.
        if (updatedActivities.size() > 100 || updatedActivities.size() > _dataModel.getAllActivityIds().size()/2) {
            updateAllActivityEntities(false);
            return;
        }
        
        // Batching collects the rebuild events posted in the loop until stopBatchingAll.
        getEventHandler().startBatchingAll();
        
        for (Identifier id : updatedActivities) {
            // The entity map is guarded by its own lock; activities that already have an entity
            // are skipped.
            synchronized(_entities) {
                if (_entities.containsKey(id)) continue;
            }
    
            GuiModelElementWrapper el = _dataModel.getActivity(id);
            if (el == null) continue;
    
            // A rebuild event is posted only when an entity was actually created and added.
            if (tryCreateAndAddActivityEntity(el, false, true)) {
                getEventHandler().postEvent(new PlotNeedsRebuildEvent(false));
            }
        }
        
        getEventHandler().stopBatchingAll();
    }
    
    @Override
    public PlotEntity createActivityEntity(GuiModelElementWrapper el, boolean completeCreation) {
        if (passesSpatialEntityFilters(el)) {
            return createSpatialPlotEntity(el);
        } else {
            return null;
        }
    }
    
    @Override
    protected boolean passesPreliminaryChecks(InheritableWrapper el, boolean instanceOnly) {
        boolean passesEasyFilters = super.passesPreliminaryChecks(el, instanceOnly);
        if (!passesEasyFilters) return false;
        
        // Both dates are needed to place the element on the time axis.
        ShaiCalendar startDate = (ShaiCalendar)el.getPropertyValue("start date");
        ShaiCalendar endDate = (ShaiCalendar)el.getPropertyValue("end date");
        
        //If there's no start & end date, this cannot show up in a spatial plot
        if (startDate == null || endDate == null) return false;
        
        //When only instances are wanted, non-instances are rejected
        if (!el.isInstance() && instanceOnly) return false;
        
        return true;
    }
    
    /**
     * Walks requirement combinations to option elements and then to a resource or resource set,
     * returning true at the first one that is, or has a child that is, a plotted resource; sets
     * are checked through their members.
     */
    public boolean passesSpatialEntityFilters(GuiModelElementWrapper el) {
        if (!passesFilters(el, null)) return false;
        if (!_filterEntitiesByRequirements) return true;
        
        Set<Identifier> resourcesOfInterest = getYAxisLogic().getAllPlotResources();
        
        // This cast holds because passesFilters already rejected anything that is not a
        // SchedulableWrapper.
        SchedulableWrapper schedulable = (SchedulableWrapper)el;
        List<ResourceCombination> rsrcReqs = schedulable.getResourceRequirements();
        
        // No requirements means nothing can link the activity to a plotted resource.
        if (rsrcReqs == null) return false;
        
        for (ResourceCombination combo : rsrcReqs) {
            for (Identifier roeId : combo.getRequirements()) {
                ResourceOptionElementWrapper roe = _dataModel.getResourceOptionElement(roeId);
                // Option elements or targets missing from the data model are skipped, not treated
                // as failures.
                if (roe == null) continue;
                
                Identifier rsrcOrSet = roe.getResourceOrSet();
                GuiModelElementWrapper target = _dataModel.getElement(rsrcOrSet);
                if (target == null) continue;

                if (target instanceof ResourceWrapper) {
                    if (isInResourceSetOfInterest(resourcesOfInterest, target)) {
                        return true;
                    }
                } else if (target instanceof ResourceSetWrapper) {
                    // Members of a set are checked one by one, including their direct children.
                    List<Identifier> resources = (List<Identifier>) target.getPropertyValue("resources");
                    if (resources == null) continue;
                    
                    for (Identifier rsrc : resources) {
                        GuiModelElementWrapper rsrcEl = _dataModel.getElement(rsrc);
                        if (isInResourceSetOfInterest(resourcesOfInterest, rsrcEl)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Matches the element itself or one level of its "children" ids; deeper descendants are not
     * searched.
     */
    protected boolean isInResourceSetOfInterest(Set<Identifier> resourcesOfInterest, GuiModelElementWrapper target) {
        if (target == null) return false;

        if (resourcesOfInterest.contains(target.getId())) return true;

        List<Identifier> children = (List<Identifier>) target.getPropertyValue("children");
        if (children == null) return false;

        for (Identifier childId : children) {
            if (resourcesOfInterest.contains(childId)) return true;
        }
        return false;
    }
    
    @Override
    public boolean passesFilters(GuiModelElementWrapper el, CriteriaContext ctx) {
        if (!super.passesFilters(el, ctx)) return false;
        
        // Only schedulable elements have the resource requirements that the spatial filter reads.
        if (!(el instanceof SchedulableWrapper)) return false; 
        
        return true;
    }
    
    protected PlotEntity createSpatialPlotEntity(GuiModelElementWrapper el) {
        return new SpatialPlotEntity(el, this);
    }
    
    @Override
    public PlotEntity createFlowEntity(GuiModelElementWrapper el) {
        return null;
    }
    
    @Override
    public PlotEntity createResourceEntity(GuiModelElementWrapper el) {
        return new ResourcePlotEntity(el, this);
    }
    
    @Override
    public void removeAllEntities() {
        // Taken before super runs so the page can be cleared after the entities are gone.
        SpatialAxisLogic spatialLogic = (SpatialAxisLogic) _yAxisLogic;
        super.removeAllEntities();
        
        //Clear the assignment page
        if (spatialLogic.getAssignmentPage() != null) {
            // The assignments are cleared before the page reference is dropped from the axis.
            spatialLogic.getAssignmentPage().clearAssignments();
            spatialLogic.clearAssignmentPage();
        }
    }
    
    @Override
    public void removeAllExtraData() {
        super.removeAllExtraData();
        // Set directly, so snapshot groups are not removed and no rebuild event is posted here.
        _snapshotId = null;
    }
    
    private void updateSizes() {
        SpatialAxisLogic yAxisLogic = (SpatialAxisLogic)this._yAxisLogic;
        yAxisLogic.updateSizes();
    }
    
    @Override
    public void doneScheduling() {
        // New entities are added first, so the superclass and partitioning see every activity that
        // now qualifies.
        checkActivityEntities();
        super.doneScheduling();
        if (_performCompatiblePartitioning) {
            _partitionHelper.partitionCompatibleTasks(this);
        }
        // Sizes are recomputed after partitioning.
        updateSizes();
        
        Boolean updateBoundsAfterScheduling = (Boolean)getDisplayLogic().getPlotDefinition().getProperty("auto-update dates");
        // A missing "auto-update dates" property counts as false.
        if (updateBoundsAfterScheduling != null && updateBoundsAfterScheduling) {
            initDisplayDates();
        }
    }
    
    @Override
    public void recreateAllElements(Collection<? extends PlotEntity> entities, boolean quiet) {
        super.recreateAllElements(entities, quiet);
        // Partitions here even when _performCompatiblePartitioning is off.
        _partitionHelper.partitionCompatibleTasks(this);
    }
    
    @Override
    public void doneLoading() {
        super.doneLoading();
        updateSizes();
    }
    
    public String getSnapshotId() {
        return _snapshotId;
    }
    
    public void setSnapshotId(String snapshotId) {
        // Objects.equal treats two nulls as equal, so setting the same id, null included, does
        // nothing.
        boolean redraw = !Objects.equal(_snapshotId, snapshotId);
        _snapshotId = snapshotId;
        if (redraw) {
            SpatialAxisLogic yAxisLogic = getYAxisLogic();
            AssignmentPage assignmentPage = yAxisLogic.getAssignmentPage();
            if (assignmentPage != null) {
                // Rebuilds the snapshot groups before the rebuild event, so the redraw sees the
                // new groups.
                insertSnapshotAssignmentGroups(assignmentPage);
            }
            postEvent(new PlotNeedsRebuildEvent(false));
        }
    }
    
    /**
     * Removes every snapshot group, then, if a snapshot id is set, puts a snapshot twin right
     * after each remaining group: groups A, B become A, A', B, B'.
     */
    public void insertSnapshotAssignmentGroups(AssignmentPage assignmentPage) {
        if (assignmentPage == null || assignmentPage.getGroups() == null) return;
        
        // Works on a copy because groups are removed from the page while looping.
        List<AssignmentGroup> groups = new ArrayList<AssignmentGroup>(assignmentPage.getGroups());
        for (AssignmentGroup group : groups) {
            if (group.isSnapshot()) {
                assignmentPage.removeGroup(group);
            }
        }
        
        if (getSnapshotId() == null) return;
        
        // A fresh copy, so the twins inserted in this loop are not themselves copied.
        List<AssignmentGroup> groupCopy = Lists.newArrayList(assignmentPage.getGroups());
        for (int i=0; i<groupCopy.size(); i++) {
            AssignmentGroup group = groupCopy.get(i);
            // The twin reuses the group's name and elements but is marked as a snapshot.
            AssignmentGroup snapshotGroup = createAssignmentGroup(new NamedElementGroup(group.getName(), group.getElements()), true);
            
            // The size is fixed before the twin is added to the page.
            snapshotGroup.updateSpecifiedSize();
            assignmentPage.addGroupAfter(snapshotGroup, group);
        }
    }

    /**
     * Group factory used for snapshot twins; subclasses can override it.
     */
    public AssignmentGroup createAssignmentGroup(NamedElementGroup elementGroup, boolean snapshot) {
        return new AssignmentGroup(elementGroup, this, snapshot);
    }



    @Override
    public void initDisplayDates() {
        // Both date operations go to the helper made by createTemporalHelper.
        _temporalHelper.initDisplayDates();
    }

    @Override
    public void zoomOutToFitFullTimeSpan() {
        _temporalHelper.zoomOutToFitFullTimeSpan();
    }

    @Override
    protected boolean isRecreateRequiredProperty(String property) {
        // Changing assignments changes an element's shape, so its element must be rebuilt.
        if (super.isRecreateRequiredProperty(property)) return true;
        if ("resource assignments".equals(property)) return true;
        return false;
    }
    
    public DragAndDropMode getDragAndDropMode() {
        return _dragAndDropMode;
    }
    
    public void setDragAndDropMode(DragAndDropMode mode) {
        _dragAndDropMode = mode;
    }
    
    public void setDisplayDates(ShaiCalendar start, ShaiCalendar end) {
        _temporalHelper.setDisplayDates(start, end);
    }
    
    /**
     * This subclass of {@link TemporalLogicHelper} is used by Spatial plot, which also takes into account
     * the capacity routines of the assignment groups
     */
    public static class SpatialTemporalLogicHelper extends TemporalLogicHelper {
        public SpatialTemporalLogicHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler) {
            super(logic, eventHandler);
        }
        
        /**
         * Passes includeActivities on to the base helper.
         */
        public SpatialTemporalLogicHelper(SchedulingPlotLogic logic, PlotEventHandler eventHandler, boolean includeActivities) {
            super(logic, eventHandler, includeActivities);
        }
        
        /**
         * Starts from the base estimate, moves the start up to the global "now" if that is later,
         * then widens by capacity routines: with an estimate of day 5 to day 20, now at day 8 and
         * a routine from day 3 to day 25, the result is day 3 to day 25.
         */
        @Override
        protected Pair<ShaiCalendar, ShaiCalendar> estimateDates(boolean includeActivities) {
            Pair<ShaiCalendar, ShaiCalendar> dates = super.estimateDates(includeActivities);
            
            SpatialAxisLogic ylogic = (SpatialAxisLogic)getLogic().getYAxisLogic();
            AssignmentPage page = ylogic.getAssignmentPage();
            // Without a page or groups there are no routines, so the base estimate is returned
            // unchanged.
            if (page == null) return dates;
            
            List<AssignmentGroup> groups = page.getGroups();
            if (groups == null) return dates;
            
            ShaiCalendar startDate = dates.getFirst();
            ShaiCalendar timeNow = (ShaiCalendar) getLogic().getGuiDataModel().getGlobalValue("now");
            if (timeNow != null && timeNow.after(startDate)) {//we start at "now" if it after the actual start date
                startDate = timeNow;
            }
            ShaiCalendar endDate = dates.getSecond();
            
            //Now we check to see if any of the assignments have capacity routines we need to worry about
            for (AssignmentGroup group : ylogic.getAssignmentPage().getGroups()) {
                // Only the first element of each non-empty group is consulted for a capacity
                // routine.
                if (!group.getElements().isEmpty()) {
                    CapacityRoutineWrapper routine = SpatialPlotBackground.getDeltaCapacityRoutine(group.getElements().get(0));
                    if (routine != null) {
                        if (routine.getStartDate().before(startDate)) {
                            startDate = routine.getStartDate();
                        }
                        if (routine.getEndDate().after(endDate)) {
                            endDate = routine.getEndDate();
                        }
                    }
                }
            }
            
            // Returns a new pair built from the adjusted start and end.
            return Pair.of(startDate, endDate);
        }
    }
}
