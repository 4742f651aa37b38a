/*
 * Holds one row group of a spatial plot: a set of resources, the assignments placed on them
 * indexed by time in a ConcurrencyLogic, and a map giving each assignment a vertical offset as a
 * fraction of the group's specified size. Assignments are added and removed under a lock on that
 * ConcurrencyLogic. Offsets are then computed by stacking each assignment above any
 * time-overlapping neighbour it would collide with, starting from a base raised by the resources'
 * delta capacity. Unless the size is fixed, it is recomputed as the larger of the resources'
 * summed capacity peaks and the peak concurrent assigned quantity. Only the element group and the
 * layout numbers survive serialization or copying.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceSnapshot;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.CapacityRoutineWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.ui.plugins.plot.config.PlotDomainKnowledge;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotBackground;
import com.drarator.aurora.ui.plugins.spatial.component.customgrouping.NamedElementGroup;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.histogram.BinningFunction;
import com.drarator.aurora.util.histogram.GranularityFunction;
import com.drarator.aurora.util.histogram.Histogram;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssignmentGroup extends HibernateRoot implements Externalizable {
	private static final long serialVersionUID = 8431265359200160227L;
	
	public static final int DEFAULT_STANDARD_SIZE = 60;
	
	/**
	 * Tolerance for comparing offsets, so rounding in the quantity/size fractions doesn't count as
	 * a move or an overrun.
	 */
	public static final double EPSILON = 0.0000001;

	private NamedElementGroup _elementGroup;
	
	private int _start;
	private int _pixelSize;
	
	/**
	 * Total quantity the group spans; every offset and every bar height is a fraction of it, and
	 * at 0 every offset is set to 0.
	 */
	private double _specifiedSize;
	/**
	 * Stays true until setFixedSize is called; while true, updateSpecifiedSize recomputes the size
	 * from the data.
	 */
	private boolean _sizeFloating = true;
	
	private SpatialAxisLogic _axisLogic;
	private SpatialPlotLogic _plotLogic;
	
	private boolean _snapshot;
	
	/**
	 * Assignments indexed by start and end date; this class synchronizes on this object around
	 * most of its own updates and queries.
	 */
	private final ConcurrencyLogic<ResourceAssignment> _concurrencyLogic = new ConcurrencyLogic<ResourceAssignment>();
	
	/**
	 * Vertical position of each placed assignment, 0 at the bottom and 1 at the top of the group;
	 * an assignment with no entry reads as 0 but is ignored by overlap tests.
	 */
	private final Map<ResourceAssignment, Double> _offsetMap = Maps.newHashMap();
	
	private static final double DOUBLE_ERROR_MARGIN = 0.00;
	
	public AssignmentGroup() {
	}
	
	public AssignmentGroup(NamedElementGroup elementGroup, SpatialPlotLogic plotLogic, boolean snapshot) {
		_plotLogic = plotLogic;
		// A null plot logic is accepted here and leaves the axis logic null, whereas setPlotLogic
		// dereferences its argument.
		_axisLogic = (plotLogic == null ? null : plotLogic.getYAxisLogic());
		_elementGroup = elementGroup;
		_snapshot = snapshot;
	}
	
	public AssignmentGroup createInstance() {
		return new AssignmentGroup();
	}
	
	/**
	 * Copies the shared plot logic and the layout numbers and duplicates the element group; the
	 * target keeps its own snapshot flag, size-floating flag, assignments and offsets.
	 */
	public void copyInto(AssignmentGroup group) {
		group._plotLogic = _plotLogic;
		group._axisLogic = _axisLogic;
		group._elementGroup = new NamedElementGroup(_elementGroup);
		group._pixelSize = _pixelSize;
		group._specifiedSize = _specifiedSize;
		group._start = _start;
	}
	
	public void closing() {
		//nothing to do
	}
	
	public void resetOffsetMap() {
		_offsetMap.clear();
	}
	
	public void removeFromOffsetMap(ResourceAssignment assignment) {
		_offsetMap.remove(assignment);
	}
	
	public String getName() {
		return _elementGroup.getName();
	}
	
	public Object getLabel() {
		// Snapshot groups get a two-element list so their label differs from the live group of the
		// same name.
		if (isSnapshot()) {
			return Arrays.asList("Snapshot", getName());
		} else {
			return getName();
		}
	}
	
	public int getStart() {
		return _start;
	}
	
	public void setStart(int start) {
		_start = start;
	}
	
	public int getPixelSize() {
		return _pixelSize;
	}
	
	public void setPixelSize(int pixelSize) {
		_pixelSize = pixelSize;
	}
	
	public double getSpecifiedSize() {
		return _specifiedSize;
	}
	
	public void setSpecifiedSize(double specifiedSize) {
		_specifiedSize = specifiedSize;
	}
	
	/**
	 * Unlike setSpecifiedSize, this also stops updateSpecifiedSize from overwriting the value
	 * later.
	 */
	public void setFixedSize(double specifiedSize) {
		setSpecifiedSize(specifiedSize);
		_sizeFloating = false;
	}

	public boolean isSizeFloating() {
		return _sizeFloating;
	}
	
	public List<GuiModelElementWrapper> getElements() {
		return _elementGroup.getElements();
	}
	
	public boolean isSnapshot() {
		return _snapshot;
	}
	
	@SuppressWarnings("unused")
	private void setSnapshot(boolean snapshot) {
		_snapshot = snapshot;
	}
	
	public boolean containsId(Identifier id) {
		return _elementGroup.containsId(id);
	}
	
	public void addAssignment(ResourceAssignment rsrcAssn, SpatialPlotLogic plotLogic) {
		Date startDate;
		Date endDate; 
		// Without plot logic the assignment's own calendar dates are used; otherwise the plot
		// logic supplies the dates the index is keyed on.
		if(plotLogic == null){
			startDate = rsrcAssn.getStartDate().getTime(); 
			endDate = rsrcAssn.getEndDate().getTime(); 
		}
		else{
			startDate = plotLogic.getStartDate(rsrcAssn);
			endDate = plotLogic.getEndDate(rsrcAssn);
		}
		addAssignment(rsrcAssn, startDate, endDate);
	}
	
	public void addAssignment(ResourceAssignment rsrcAssn, Date startDate, Date endDate) {
		synchronized (_concurrencyLogic) {
			_concurrencyLogic.add(rsrcAssn, startDate, endDate);
		}
	}

	/**
	 * Returns the live index held by this group; callers that change or walk it should lock on it
	 * as this class does.
	 */
	public ConcurrencyLogic<ResourceAssignment> getAssignments() {
		return _concurrencyLogic;
	}
	
	public List<ResourceAssignment> getAssignmentList() {
		return _concurrencyLogic.getData();
	}
	
	public boolean removeAssignment(ResourceAssignment rsrcAssn) {
		synchronized (_concurrencyLogic) {
		 // The entry is looked up by the assignment's own dates, not by plot-logic dates.
		 return _concurrencyLogic.remove(rsrcAssn, 
				 rsrcAssn.getStartDate().getTime(),
				 rsrcAssn.getEndDate().getTime());
		}
	}
	
	public void clearAssignments() {
		synchronized (_concurrencyLogic) {
			_concurrencyLogic.clear();
		}
	}
	
	/**
	 * Cycles through the list until ras.size() placements in a row leave the base offset
	 * unchanged; a placement away from the base restarts the count at 1 and becomes the new base.
	 * Example: with base 0, A lands at 0 and B collides and lands at 0.4, so the base becomes 0.4
	 * and the cycle begins again at A. An empty list places nothing.
	 */
	public void calculateAssignmentOffset(List<ResourceAssignment> ras, SpatialPlotLogic plotLogic) {
		double offset = getInitialOffset(ras);
		
		int satisfied = 0;
		Iterator<ResourceAssignment> iter = ras.iterator();
		while (satisfied < ras.size()) {
			if (!iter.hasNext()) {
				iter = ras.iterator();
			}
			ResourceAssignment currRa = iter.next();
			
			calculateAssignmentOffset(currRa, offset, plotLogic);
			satisfied++;
			
			if (getOffsetSafe(currRa) < offset - EPSILON ||
					getOffsetSafe(currRa) > offset + EPSILON) {
				satisfied = 1;
				//if offset changed, we have a new base
				offset = getOffsetSafe(currRa);
			}
		}
	}
	
	private double getOffsetSafe(ResourceAssignment ra) {
		// An unplaced assignment reads as 0 rather than failing on unboxing a missing value.
		if (!_offsetMap.containsKey(ra)) {
			return 0;
		}
		return _offsetMap.get(ra);
	}
	
	/**
	 * For each resource with a delta routine, walks every assignment's span shift by shift and
	 * keeps the largest shift quantity met inside the routine's range. It then sums these maxima
	 * and divides by the specified size. Example: maxima of 10 and 5 with size 60 give (10+5)/60 =
	 * 0.25.
	 */
	private double getInitialOffset(List<ResourceAssignment> ras) {
		double offset = 0;
		
		for(GuiModelElementWrapper resource : _elementGroup.getElements()) {
			//lots of wrapping/unwrapping going on here...
			CapacityRoutineWrapper routine = SpatialPlotBackground.getDeltaCapacityRoutine(resource);
			
			double subOffset = 0;
			if (routine != null) {
				//find out what the maximum routine quantity is to create the initial offset bound
				
				//first, let's prefetch so we dont do linear lookups
				long routineStart = routine.getStartDate().getTime().getTime();
				long routineEnd = routine.getEndDate().getTime().getTime();
						
				for (ResourceAssignment ra : ras) {
					Date startDate = ra.getStartDate().getTime();
					Date endDate = ra.getEndDate().getTime();
					
					CapacityRoutineWrapper.RoutinePosition position = routine.findRoutinePosition(startDate);;
					
					long curTime = startDate.getTime();
					// With no position found, that assignment adds nothing to the maximum.
					while (position != null && curTime < endDate.getTime()) {
						if (curTime >= routineStart && curTime < routineEnd) {
							subOffset = Math.max(subOffset, position.getShiftQuantity());
						}
						
						//move to the next shift
						curTime += position.getTimeToEndOfShift() * 1000L;
						
						position.moveToNextShiftStart();
					}
				}
				
				offset += subOffset;
			}
		}
		
		return offset / getSpecifiedSize();
	}
	
	/**
	 * Starts at startingOffset and, while the bar collides with a time-overlapping bar, jumps to
	 * the next top edge above it, never past maxOffset, the highest offset where it still fits
	 * under 1. Example with size 100: A (40) sits at 0, and B (30) has maxOffset 0.7, collides
	 * with A and moves to 0.4. C (50) has maxOffset 0.5; it moves to 0.4, collides with B, would
	 * reach 0.7, and is clamped to 0.5.
	 */
	public void calculateAssignmentOffset(ResourceAssignment rsrcAssn, double startingOffset, SpatialPlotLogic plotLogic) {
		// A zero size leaves no fraction to compute, so the assignment is pinned at the bottom.
		if (getSpecifiedSize() == 0) {
			_offsetMap.put(rsrcAssn, 0.0);
			return;
		}
		
		double maxOffset = Math.max(startingOffset, 1 - (rsrcAssn.getQuantity() / getSpecifiedSize()));
		
		// Stored before the overlap test, because overlapsVertically ignores assignments without
		// an entry.
		_offsetMap.put(rsrcAssn, startingOffset);
		
		List<ResourceAssignment> overlappers = null;
		synchronized (_concurrencyLogic) {
			// Needs a non-null plot logic, whose dates decide which assignments overlap in time.
			overlappers = _concurrencyLogic.getActive(plotLogic.getStartDate(rsrcAssn), plotLogic.getEndDate(rsrcAssn));
		}
		
		
		double previousOffset = -1;
		// The loop also ends when findNextOffset returns the current offset again, as when it is
		// already 1.
		while(getOffsetSafe(rsrcAssn) <= maxOffset + EPSILON && getOffsetSafe(rsrcAssn) != previousOffset) {
			previousOffset = getOffsetSafe(rsrcAssn);
			if(!verticalOverlap(rsrcAssn, overlappers)) {
				break;
			}
			double offset = findNextOffset(getOffsetSafe(rsrcAssn), overlappers);
			_offsetMap.put(rsrcAssn, offset);
		}
		
		// Overshooting would push the bar past the top, so it is held at maxOffset even if it then
		// overlaps.
		if (getOffsetSafe(rsrcAssn) > maxOffset + EPSILON) {
			_offsetMap.put(rsrcAssn, maxOffset);
		}
	}
	
	public void setOffset(ResourceAssignment rsrcAssn, Double offset){
		_offsetMap.put(rsrcAssn, offset);
	}
	
	public Double getOffset(ResourceAssignment rsrcAssn){
		return getOffsetSafe(rsrcAssn);
	}
	
	/**
	 * Returns the smallest top edge (offset plus quantity/size) strictly above start among the
	 * overlappers, or 1 if no edge lies between.
	 */
	private double findNextOffset(double start, List<ResourceAssignment> overlappers) {
		double newOffset = 1;
		for(ResourceAssignment testRa : overlappers) {
			double offset = getOffsetSafe(testRa);
			double test = offset + testRa.getQuantity() / getSpecifiedSize();
			
			if (test < newOffset && test > start) {
				newOffset = test;
			}
		}
		
		return newOffset;
	}

	protected boolean verticalOverlap(ResourceAssignment rsrcAssn, List<ResourceAssignment> overlappers) {
		for(ResourceAssignment rsrcAssnTest: overlappers) {
			// Skips the assignment itself by identity.
			if(rsrcAssn != rsrcAssnTest && overlapsVertically(rsrcAssn, rsrcAssnTest, getSpecifiedSize())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares half-open intervals [offset, offset + quantity/size), so bars that only touch don't
	 * overlap, and an unplaced bar or one thinner than 1e-6 never overlaps.
	 */
	private boolean overlapsVertically(ResourceAssignment rsrcAssn1, ResourceAssignment rsrcAssn2, double totalQuantity) {
		if(!(_offsetMap.containsKey(rsrcAssn1) && _offsetMap.containsKey(rsrcAssn2))){
			return false;
		}
		
		double offset1 = (_offsetMap.containsKey(rsrcAssn1) ? _offsetMap.get(rsrcAssn1) : 0.0);
		double start1 = offset1;
		double proportionUsed1 = rsrcAssn1.getQuantity() / totalQuantity;
		if(proportionUsed1 < 1e-6){
			return false;
		}
		double end1 = offset1 + proportionUsed1;

		double offset2 = (_offsetMap.containsKey(rsrcAssn2) ? _offsetMap.get(rsrcAssn2) : 0.0);
		double start2 = offset2;
		double proportionUsed2 = rsrcAssn2.getQuantity() / totalQuantity;
		if(proportionUsed2 < 1e-6){
			return false;
		}
		double end2 = offset2 + proportionUsed2;

		if(start1 < end2 && end1 > start2){
			return true;
		}else{
			return false;
		}
	}

	public ConcurrencyLogic<ResourceAssignment> getConcurrencyLogic() {
		return _concurrencyLogic;
	}
	
	/**
	 * Rebuilds the index from scratch without toRemove, re-adding the rest with dates from
	 * plotLogic; the removal matches the assignment itself, not its dates. Returns false when the
	 * index is empty or lacks the assignment. The nested addAssignment locks the same monitor
	 * again, which Java allows.
	 */
	public boolean forceRemoveAssignment(ResourceAssignment toRemove, SpatialPlotLogic plotLogic) {
		boolean success = false;
		synchronized (_concurrencyLogic) {

			List<ResourceAssignment> ras = _concurrencyLogic.getAll();
			
			//first, remove references from concurrency logic so that we get at most 
			//a single marker for any time
			
			if (!ras.isEmpty()) {
				success = ras.remove(toRemove);
				_concurrencyLogic.clear();
				
				for (ResourceAssignment ra : ras) {
					addAssignment(ra, plotLogic);
				}
			}
		}
		return success;
	}

	/**
	 * Every element must be a ResourceWrapper or the cast fails.
	 */
	public double getMaxResourceQuantity() {
		double quantity = 0;
		for (GuiModelElementWrapper el : _elementGroup.getElements()) {
			double rsrcQuant = getMaxResourceQuantity((ResourceWrapper)el);
			quantity += rsrcQuant;
		}
		
		double maxAssigned = getMaxAssignedQuantity();

		if (Double.isNaN(maxAssigned)) {
			return quantity;
		} else {
			return Math.max(quantity, maxAssigned);
		}
	}
	
	/**
	 * Takes the resource quantity, the snapshot value in snapshot groups, and raises it to the
	 * highest finite shift quantity of its capacity routines and delta routine; the plot logic
	 * must be set.
	 */
	protected double getMaxResourceQuantity(ResourceWrapper resource) {
		double quantity = extractResourceQuantity(resource);
		
		PlotDomainKnowledge domainKnol = _plotLogic.getDomainKnowledge();
		List<CapacityRoutineWrapper> routines = domainKnol.extractCapacityRoutine(resource, _plotLogic.getGuiDataModel());
		
		for(CapacityRoutineWrapper routine : routines) {
			quantity = getMaxRoutineQuantity(routine, quantity);
		}
		
		CapacityRoutineWrapper routine = SpatialPlotBackground.getDeltaCapacityRoutine(resource);
		quantity = getMaxRoutineQuantity(routine, quantity);
		
		return quantity;
	}

	/**
	 * A null routine returns maxSoFar, and infinite shifts are skipped. Example: maxSoFar 40 with
	 * shifts 30, infinity and 55 gives 55.
	 */
	private static double getMaxRoutineQuantity(CapacityRoutineWrapper routine,
			double maxSoFar) {
		double max = maxSoFar;
		
		if(routine != null) {
			List<Double> capacities = routine.getShiftQuantities();
			for(double capacity : capacities) {
				if(!(Double.isInfinite(capacity)) && capacity > max) {
					max = capacity;
				}
			}
		}
		
		return max;
	}
	
	public double extractResourceQuantity(ResourceWrapper resource) {
		// Snapshot groups prefer the quantity stored under the plot's snapshot id; a missing map,
		// id, snapshot or quantity falls back to the live quantity. The id is compared with
		// NULL_ID by reference.
		if (isSnapshot()) {
			String snapshotName = _plotLogic.getSnapshotId();
			
			Map<String, ResourceSnapshot> snapshots =
				(Map<String, ResourceSnapshot>)resource.getPropertyValue("snapshots");
			if (snapshots != null && snapshotName != SnapshotName.NULL_ID) {
				ResourceSnapshot snapshot = snapshots.get(snapshotName);
				if(snapshot != null) {
					Double snapshotQuantity = snapshot.getQuantity();
					if (snapshotQuantity != null) {
						return snapshotQuantity;
					}
				}
			} 
		}
		return resource.getQuantity();
	}
	
	/**
	 * Gets the peak total quantity of the assignments that are active at the same time
	 */
	protected double getMaxAssignedQuantity() {
		double assignedQuantity = 0;
		double max = 0;
		Date eventDate = ConcurrencyLogic.MIN_DATE;
		
		synchronized (_concurrencyLogic) {
			// Sweeps event dates in order, adding the quantities that start and subtracting those
			// that end at each date, and keeps the largest running total. Example: A (10) over
			// t0..t2 and B (5) over t1..t3 give totals 10, 15, 5 and 0, so the result is 15.
			for (eventDate = _concurrencyLogic.getNextDate(eventDate); 
					eventDate != null; eventDate = _concurrencyLogic.getNextDateEx(eventDate)) {
				ConcurrencyLogic.ConcurrencyMarker<ResourceAssignment> marker = _concurrencyLogic.getMarkerForDate(eventDate);
				
				if (marker.getStartData() != null) {
					for (ResourceAssignment ra : marker.getStartData()) {
						assignedQuantity += ra.getQuantity();
					}
				}
				
				if (marker.getEndData() != null) {
					for (ResourceAssignment ra : marker.getEndData()) {
						assignedQuantity -= ra.getQuantity();
					}
				}
				
				max = Math.max(max, assignedQuantity);
			}
			
			return max;
		}
	}

	/**
	 * Plain sum of live resource quantities, ignoring snapshots and routines.
	 */
	public double getBaseQuantity() {
		double quantity = 0;
		for (GuiModelElementWrapper el : getElements()) {
			quantity += ((ResourceWrapper)el).getQuantity();
		}
		
		return quantity;
	}

	public boolean updateSpecifiedSize() {
		// Returns true only when the size floats and the recomputed value differs exactly from the
		// old one.
		if(!_sizeFloating){
			return false;
		}
		
		double oldSize = getSpecifiedSize();
		double newSize = getMaxResourceQuantity();
		setSpecifiedSize(newSize);
		
		if (oldSize != newSize) {
			return true;
		} else {
			return false;
		}
	}

	public void setPlotLogic(SpatialPlotLogic logic) {
		_plotLogic = logic;
		_axisLogic = logic.getYAxisLogic();
	}

	/**
	 * Adds the delta routines of all resources into one histogram, binned over the common calendar
	 * only when both functions are given; returns null when no resource has a delta routine.
	 */
	public Histogram getDeltaCapacityHistogram(GranularityFunction granularityFn, BinningFunction binningFn) {
		List<Histogram> deltaHistograms = new ArrayList<Histogram>();
		for(GuiModelElementWrapper resource : getElements()) {
			CapacityRoutineWrapper delta = SpatialPlotBackground.getDeltaCapacityRoutine(resource);
			
			if (delta != null) {
				deltaHistograms.add(new Histogram(delta, true, Long.valueOf(0)));
			}
		}
		Histogram useProfile = null;
		if(!deltaHistograms.isEmpty()) {
			useProfile = Histogram.union(
					Histogram.UnionPolicy.ADDITIVE,
					deltaHistograms.toArray(new Histogram[0]));
			
			if(granularityFn != null && binningFn != null) {
				SchedulingCalendar calendar = extractCalendar();
				
				useProfile = useProfile.createBinnedHistogram(granularityFn, binningFn, calendar, this);
			}
		}
		return useProfile;
	}

	/**
	 * Returns the calendar shared by every resource element, or null when none is found or two
	 * differ; non-resource elements are skipped, and a null from an earlier resource is replaced
	 * by the next one's calendar.
	 */
	public SchedulingCalendar extractCalendar() {
		SchedulingCalendar calendar = null;
		
		Collection<GuiModelElementWrapper> elements = getElements();
		
		for (GuiModelElementWrapper element : elements) {
			if (!(element instanceof ResourceWrapper)) {
				continue;
			}
			
			SchedulingCalendar thisCalendar = extractCalendar((ResourceWrapper)element, isSnapshot());
			if(calendar == null) {
				calendar = thisCalendar;
			}else if (!(calendar.equals(thisCalendar))){
				calendar = null;
				break;
			}
		}
		return calendar;
	}
	
	private SchedulingCalendar extractCalendar(ResourceWrapper resource, boolean snapshot) {
		// A snapshot group with both a snapshot map and an id returns that snapshot's calendar or
		// null; otherwise it logs and falls back to the live calendar found through the data
		// model.
		if (snapshot) {
			Map<String, ResourceSnapshot> snapshots =
				(Map<String, ResourceSnapshot>)resource.getPropertyValue("snapshots");
			
			String snapshotName = _plotLogic.getSnapshotId();
			
			if (snapshots != null && snapshotName != SnapshotName.NULL_ID) {
				ResourceSnapshot resourceSnapshot = snapshots.get(snapshotName);
				return resourceSnapshot ==  null ? null : resourceSnapshot.getCalendar();
			} else {
				System.err.printf("Could not find snapshot calendar for resource %s\n", 
						resource.getDescriptiveName());
			}
		}
        
        if (resource.getCalendar() == null) {
        	return null;
        }
        
        SchedulingGuiDataModel dataModel = _plotLogic.getGuiDataModel();
        SchedulingCalendarWrapper calendarWrapper = dataModel.getCalendarElement(resource.getCalendar());
        if (calendarWrapper == null) {
        	return null;
        }
        
        return calendarWrapper.getModelElement();
    }

	public NamedElementGroup getElementGroup() {
		return _elementGroup;
	}

	public void setElementGroup(NamedElementGroup elementGroup) {
		this._elementGroup = elementGroup;
	}

	/**
	 * Only the element group and the layout numbers are written, in the order readExternal reads
	 * them. A read group keeps the no-argument constructor's other defaults and needs
	 * setPlotLogic.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_elementGroup);
		out.writeInt(_start);
		out.writeInt(_pixelSize);
		out.writeDouble(_specifiedSize);
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		_elementGroup = (NamedElementGroup)in.readObject();
		_start = in.readInt();
		_pixelSize = in.readInt();
		_specifiedSize = in.readDouble();
	}
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
			.add("group", _elementGroup)
			.add("start", _start)
			.add("specifiedSize", _specifiedSize)
			.add("pixelSize", _pixelSize)
			.toString();
	}
}
