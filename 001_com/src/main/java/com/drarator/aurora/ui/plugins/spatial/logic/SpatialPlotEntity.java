/*
 * Builds the spatial plot's elements for one activity: first from its planned resource assignments
 * and then, if the plot logic names a snapshot, from that snapshot's assignments. Only assignments
 * on the current assignment page that overlap the plot's time span are used. They are grouped by
 * assignment group, resource option and quantity, and each group is split into lanes of
 * non-overlapping assignments sorted by start. Each lane may be merged into one span when down
 * time is hidden, is then passed through the static ASSIGNMENT_HELPER shared by every entity, and
 * becomes either one plot element or one element per assignment. Two helper subclasses are
 * supplied: one splits long assignments at weekly boundaries, and one splits an assignment at the
 * edges of the visible view.
 */
package com.drarator.aurora.ui.plugins.spatial.logic;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotPanel;
import com.drarator.aurora.ui.plugins.plot.criteria.PlotEntityCriteriaContext;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SpatialPlotEntity extends SchedulingPlotEntity {
	
	/**
	 * Static and never reset, so it is shared by all entities; each assignment with an unknown
	 * resource option takes the next value (-2, then -3, and so on) and therefore gets a key of
	 * its own.
	 */
	protected static int					unique_roe_id_counter	= -2;
	/**
	 * When null, lanes pass through unchanged and adjacent assignments are collected into one
	 * element.
	 */
	public static AssignmentManipulationHelper ASSIGNMENT_HELPER=null;
	
	public SpatialPlotEntity(GuiModelElementWrapper el, SpatialPlotLogic logic) {
		super(el, logic);
	}
	
	@Override
	public SpatialPlotLogic getPlotLogic() { return (SpatialPlotLogic)_logic; }

	@Override
	public void createAndAddElements() {
		// The planned elements are created before the snapshot elements, and neither is created
		// when the activity fails the filters.
		if(
			getPlotLogic().passesFilters(getGuiModelElement(), new PlotEntityCriteriaContext(SpatialPlotEntity.this)) &&
			inCurrentPage(getGuiModelElement())
		) {
			//show planned version
			createAndAddElements(null);
			//check if also need to show snapshot
			if(getPlotLogic().getSnapshotId()!=null) {
				createAndAddElements(getPlotLogic().getSnapshotId());
			}
		}
	}
	
	/** Used to collect ResourceAssignments within the same group and sharing resource option and quantity **/
	protected static class AssignmentMapKey {
		/**
		 * The group comes from the assignment page, so assignments on the same resource option and
		 * quantity but in different groups stay apart.
		 */
		public AssignmentGroup	_group;
		public Identifier		_roeId;
		public double			_quantity;

		public AssignmentMapKey(AssignmentGroup group, Identifier roeId, double quantity) {
			_group = group;
			_roeId = roeId;
			_quantity = quantity;
		}

		@Override
		public int hashCode() { return Objects.hashCode(_group, _roeId, _quantity); }

		@Override
		public boolean equals(Object o) {
			if(o instanceof AssignmentMapKey) {
				AssignmentMapKey k = (AssignmentMapKey)o;
				// Quantities must match exactly, so 2.0 and 2.0000001 fall into separate groups.
				if(Objects.equal(_group, k._group) && Objects.equal(_roeId, k._roeId) && _quantity==k._quantity)
					return true;
				else
					return false;
			} else
				return false;
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(getClass())
				.add("group", _group)
				.add("roeId", _roeId)
				.add("quantity", _quantity)
				.toString();
		}
	}
	
	/** Goes through all the assignments for this Activity, and if they are on the current page, then creates {@link SpatialPlotElement}s from contiguous pieces of them **/
	protected void createAndAddElements(String snapshotName) {
		ActivityWrapper activity = (ActivityWrapper)getGuiModelElement();
		List<ResourceAssignment> resourceAssignments = null;
		if(snapshotName==null)
			resourceAssignments = activity.getResourceAssignments();
		else {
			// A missing snapshot leaves the list null, which grouping turns into an empty map, so
			// no elements are added.
			Snapshot snapshot = activity.getSnapshot(snapshotName);
			if(snapshot!=null)
				resourceAssignments = snapshot.getResourceAssignments();
		}
		createAndAddAssignments(resourceAssignments, snapshotName);
	}
	
	/** Given a list of assignments, will place each group (meaning assignment group+resource option+quantity) in order and link to elements to create the corresponding {@link SpatialPlotElement}s **/
	protected void createAndAddAssignments(List<ResourceAssignment> resourceAssignments, String snapshotName) {
		// The groups are held in a HashMap, so they are visited in no fixed order.
		Map<AssignmentMapKey, List<ResourceAssignment>> groupedAssignments = groupResourceAssignments(resourceAssignments, snapshotName);
		for (List<ResourceAssignment> allAssignments : groupedAssignments.values()) {
			// Each group is split into lanes, and each lane is handled on its own.
			List<List<ResourceAssignment>> contiguousAssignments = extractContiguousAssignments(allAssignments);
			for (List<ResourceAssignment> allAssignmentsForRsrc : contiguousAssignments) {
				// The base step runs before the shared helper, so a lane merged into one span
				// reaches the helper as a single-entry list, which is the case both supplied
				// helpers split.
				List<ResourceAssignment> assignments = manipulateAssignmentsForResource(allAssignmentsForRsrc);
				if(ASSIGNMENT_HELPER!=null)
					assignments = ASSIGNMENT_HELPER.manipulateAssignmentsForResource(assignments, this);
				// Whichever branch runs, every element receives the whole unmodified lane, not
				// just the pieces it draws.
				if(shouldCollectAdjacentAssignments()) {
					SpatialPlotElement pel = createPlotElement(assignments, snapshotName);
					pel.setAllAssignmentsForRsrc(allAssignmentsForRsrc);
					addElement(pel);
				} else {
					for(ResourceAssignment ra : assignments) {
						SpatialPlotElement pel = createPlotElement(Arrays.asList(ra), snapshotName);
						pel.setAllAssignmentsForRsrc(allAssignmentsForRsrc);
						addElement(pel);
					}
				}
			}
		}
	}

	/** Used to modify a list of contiguous assignments before they are collected into plot elements **/
	protected List<ResourceAssignment> manipulateAssignmentsForResource(List<ResourceAssignment> assignments) {
		// With down time hidden, a lane A 1–3, B 3–5 becomes one assignment 1–5, copied from A.
		if(!shouldShowDowntime())
			return buildSingleAssignment(assignments);
		else
			return assignments;
	}

	/** Takes a set of resource assignments and collects them into groups keyed by assignment group, resource option and quantity */
	protected Map<AssignmentMapKey, List<ResourceAssignment>> groupResourceAssignments(List<ResourceAssignment> resourceAssignments, String snapshotName) {
		Map<AssignmentMapKey, List<ResourceAssignment>> groupedAssignments = Maps.newHashMap();
		if(resourceAssignments!=null) {
			for (ResourceAssignment resourceAssignment : resourceAssignments) {
				boolean snapshot = snapshotName!=null;
				// The page check is made on the original assignment, but the key's group is read
				// from the translated copy; translation changes only the resource option id, so
				// both lookups use the same resource id.
				if (inCurrentPage(resourceAssignment, snapshot) && inTimeSpan(resourceAssignment)) {
					// Must come before the key is built, because an unknown resource option id is
					// replaced here by a unique negative one.
					ResourceAssignment translatedAssignment = translateResourceAssignment(resourceAssignment);
					AssignmentGroup group = getAssignmentGroup(translatedAssignment, snapshot);
					AssignmentMapKey key = new AssignmentMapKey(group, translatedAssignment.getResourceOptionElementId(), translatedAssignment.getQuantity());
					if (!groupedAssignments.containsKey(key))
						groupedAssignments.put(key, new ArrayList<ResourceAssignment>());
					groupedAssignments.get(key).add(translatedAssignment);
				}
			}
			// A null list and a list with nothing on the page both give an empty map.
			return groupedAssignments;
		} else
			return groupedAssignments;
	}
	
	/**
	 * Public entry point to the overridable createPlotElement, for use from outside the class.
	 */
	public SpatialPlotElement createCustomPlotElement(List<ResourceAssignment> assns, String snapshotName) {
		return createPlotElement(assns, snapshotName);
	}
	
	/** Takes a list of ResourceAssignments and groups them into contiguous lists **/
	protected List<List<ResourceAssignment>> extractContiguousAssignments(List<ResourceAssignment> allAssignments) {
		List<List<ResourceAssignment>> contiguousLists = new ArrayList<List<ResourceAssignment>>();
		// Sorts the caller's list in place; here that is the list stored in the grouping map.
		Collections.sort(allAssignments, new Comparator<ResourceAssignment>() {
			public int compare(ResourceAssignment o1, ResourceAssignment o2) {
				return o1.getStartDate().compareTo(o2.getStartDate());
			}
		});
		for (ResourceAssignment assignment : allAssignments) {
			boolean foundList = false;
			for (List<ResourceAssignment> contiguousList : contiguousLists) {
				ResourceAssignment last = contiguousList.get(contiguousList.size() - 1);
				// Greedy lane assignment: an assignment joins the first lane whose last entry ends
				// at or before its start. For A 1–3, B 2–4, C 3–5: A opens lane 1, B overlaps A
				// and opens lane 2, C starts at A's end and joins lane 1, giving [A, C] and [B].
				if (!assignment.getStartDate().before(last.getEndDate())) {
					contiguousList.add(assignment);
					foundList = true;
					break;
				}
			}
			if (!foundList) {
				List<ResourceAssignment> contiguousList = new ArrayList<ResourceAssignment>();
				contiguousList.add(assignment);
				contiguousLists.add(contiguousList);
			}
		}
		return contiguousLists;
	}

	/** Squish the given ResourceAssignments into a single ResourceAssignment. Uses earliest start date
	 * and latest end date; all other fields are copied from the first entry.
	 * Lists with at most one entry are returned unchanged. */
	protected List<ResourceAssignment> buildSingleAssignment(List<ResourceAssignment> ras) {
		if (ras.size() <= 1) return ras;
		// The copy constructor gives a new object, so the lane's own assignments are not changed
		// by the date updates below.
		ResourceAssignment contiguous = new ResourceAssignment(ras.get(0));
		for (ResourceAssignment ra : ras) {
			if (ra.getStartDate().before(contiguous.getStartDate())) contiguous.setStartDate(ra.getStartDate());
			if (ra.getEndDate().after(contiguous.getEndDate())) contiguous.setEndDate(ra.getEndDate());
		}
		return Arrays.asList(contiguous);
	}
	
	private boolean shouldShowDowntime() {
		Boolean showDownTime = (Boolean)getPlotLogic().getDisplayLogic().getPlotDefinition().getProperty("show down time");
		// A missing property counts as showing down time; only an explicit FALSE hides it.
		return !Boolean.FALSE.equals(showDownTime);
	}
	
	protected boolean shouldCollectAdjacentAssignments() {
		// A null helper or a null answer from it falls back to collecting.
		Boolean helperPref = ASSIGNMENT_HELPER==null ? null : ASSIGNMENT_HELPER.shouldCollectAdjacentAssignments();
		if(helperPref!=null)
			return helperPref;
		return true;
	}
	
	protected ResourceAssignment translateResourceAssignment(ResourceAssignment orig){
		// Returns a copy with a new id instead of changing the original, which may still belong to
		// the activity or its snapshot.
		if(Objects.equal(Identifier.UNKNOWN_ID, orig.getResourceOptionElementId())) {
			ResourceAssignment replacement = new ResourceAssignment(orig);
			replacement.setResourceOptionElementId(new Identifier(unique_roe_id_counter--));
			return replacement;
		} else {
			return orig;
		}
	}
	
	protected SpatialPlotElement createPlotElement(List<ResourceAssignment> ras, String snapshotName) {
		return new SpatialPlotElement(this, ras, snapshotName);
	}

	/**
	 * Always true here, so every activity counts as on the page; subclasses may override this.
	 */
	protected boolean inCurrentPage(GuiModelElementWrapper element) {
		return true;
	}
	
	/** True if the assignment belongs to a group on the current assignment page **/
	protected boolean inCurrentPage(ResourceAssignment ra, boolean snapshot) {
		// An assignment is on the page only if the page has a group for its resource; with no
		// page, nothing is shown.
		if (getAssignmentGroup(ra, snapshot) != null)
			return true;
		return false;
	}
	
	private AssignmentGroup getAssignmentGroup(ResourceAssignment ra, boolean snapshot){
		AssignmentPage page = getPlotLogic().getYAxisLogic().getAssignmentPage();
		if(page!=null)
			return page.getGroup(ra.getResourceId(), snapshot);
		else
			return null;
	}
	
	/** Checks if the assignments' times fall within the plot logic's
	 * min and max */
	public boolean inTimeSpan(ResourceAssignment assignment) {
		Date plotStart = getPlotLogic().getXAxisLogic().getStartDate();
		Date plotEnd = getPlotLogic().getXAxisLogic().getEndDate();
		// Strict overlap test: with the plot from 10 to 20, an assignment from 20 to 25 is left
		// out because its start is not before the plot end.
		if(	assignment.getStartDate().getTime().before(plotEnd) &&
			plotStart.before(assignment.getEndDate().getTime())
		)
			return true;
		return false;
	}
	
	public static class AssignmentManipulationHelper {
		/**
		 * The default passes the list through unchanged; subclasses override this and
		 * shouldCollectAdjacentAssignments.
		 */
		public List<ResourceAssignment> manipulateAssignmentsForResource(List<ResourceAssignment> allAssignmentsForRsrc, SpatialPlotEntity entity) {
			return allAssignmentsForRsrc;
		}
		
		/** May return null, in which case adjacent assignments are collected by default **/
		public Boolean shouldCollectAdjacentAssignments(){
			return null;
		}
	}
	
	public static class AssignmentManipulationHelper_SplitOnSunday extends AssignmentManipulationHelper {
		@Override
		public List<ResourceAssignment> manipulateAssignmentsForResource(List<ResourceAssignment> assignments, SpatialPlotEntity entity) {
			// Only single-assignment lists are split; any other list is returned as it is.
			if(assignments.size()!=1) 
				return super.manipulateAssignmentsForResource(assignments, entity);
			ResourceAssignment assignment = assignments.get(0);
			double daysDuration = assignment.getStartDate().getDayDifference(assignment.getEndDate());
			// Only assignments longer than seven days are split.
			if(daysDuration>7) {
				ShaiCalendar start = assignment.getStartDate();
				ShaiCalendar end = assignment.getEndDate();
				// The first boundary is the Sunday computed from the start, moved on by seven
				// days.
				ShaiCalendar sunday = ShaiCalendar.roundToSunday(start).getRelativeDay(7.0, true);
				List<ResourceAssignment> splitAssignments = new LinkedList<ResourceAssignment>();
				ShaiCalendar currBlockStart = start;
				// Each pass ends a chunk at the current boundary and steps the boundary on a week.
				// With first boundary B and end B+10 days, this gives start–B and B–(B+7), and the
				// chunk after the loop gives (B+7)–end.
				while(sunday.before(end)) {
					ResourceAssignment chunk = new ResourceAssignment(assignment);
					chunk.setStartDate(currBlockStart);
					chunk.setEndDate(sunday);
					splitAssignments.add(chunk);
					currBlockStart = sunday;
					sunday = sunday.getRelativeDay(7.0, true);
				}
				ResourceAssignment chunk = new ResourceAssignment(assignment);
				chunk.setStartDate(currBlockStart);
				chunk.setEndDate(end);
				splitAssignments.add(chunk);
				return splitAssignments;
			} else
				return super.manipulateAssignmentsForResource(assignments, entity);
		}
		
		@Override
		public Boolean shouldCollectAdjacentAssignments() {
			// Returning false makes each weekly chunk its own plot element.
			return false;
		}
	}
	
	public static class AssignmentManipulationHelper_VariableGranularity extends AssignmentManipulationHelper {
		@Override
		public List<ResourceAssignment> manipulateAssignmentsForResource(List<ResourceAssignment> assignments, SpatialPlotEntity entity) {
			if(entity.getGuiModelElement().getId().getLongValue()==1642) {
				System.out.println("?");
			}
			// As in the weekly helper, only a single assignment is split.
			if(assignments.size()!=1) 
				return super.manipulateAssignmentsForResource(assignments, entity);
			// The visible rectangle's pixel edges are turned into dates through the temporal
			// x-axis logic.
			PlotPanel plotPanel = entity._logic.getPlugin().getPlotPanel();
			Rectangle visibleRect = plotPanel.getVisibleRect();
			TemporalAxisLogic xLogic = (TemporalAxisLogic)entity._logic.getXAxisLogic();
			Date startDate = xLogic.getVisibleRectStart(visibleRect.x);
			Date endDate = xLogic.getVisibleRectEnd(visibleRect.x+visibleRect.width);
			// If either edge cannot be turned into a date, the assignment is left whole.
			if(startDate==null||endDate==null)
				return super.manipulateAssignmentsForResource(assignments, entity);
			ShaiCalendar viewStart = new ShaiCalendar(startDate);
			ShaiCalendar viewEnd = new ShaiCalendar(endDate);
			ResourceAssignment assignment = assignments.get(0);
			ShaiCalendar maxStart = viewStart.after(assignment.getStartDate()) ? viewStart : assignment.getStartDate();
			ShaiCalendar minEnd = viewEnd.before(assignment.getEndDate()) ? viewEnd : assignment.getEndDate();
			// maxStart and minEnd bound the overlap between assignment and view; an empty overlap,
			// including one that only touches an edge, leaves the assignment whole.
			if(maxStart.before(minEnd)) {
				//the assignment overlaps the view. just carve out pieces before and after.
				List<ResourceAssignment> splitAssignments = new ArrayList<ResourceAssignment>(3);
				// Each cut works on a fresh copy, so the assignment that came in is not changed.
				// For assignment 1–10 and view 3–6, the result is 1–3, then 6–10, then 3–6.
				if(assignment.getStartDate().before(viewStart)) {
					ResourceAssignment beforeAssn = new ResourceAssignment(assignment);
					beforeAssn.setEndDate(viewStart);
					splitAssignments.add(beforeAssn);
					assignment = new ResourceAssignment(assignment);
					assignment.setStartDate(viewStart);
				}
				// Runs after any start cut, so the after piece copies the already-trimmed
				// assignment, then takes viewEnd as its start.
				if(assignment.getEndDate().after(viewEnd)) {
					ResourceAssignment afterAssn = new ResourceAssignment(assignment);
					afterAssn.setStartDate(viewEnd);
					splitAssignments.add(afterAssn);
					assignment = new ResourceAssignment(assignment);
					assignment.setEndDate(viewEnd);
				}
				// The clipped middle piece is always added last, after the before and after
				// pieces.
				splitAssignments.add(assignment);
				return splitAssignments;
			} else
				return super.manipulateAssignmentsForResource(assignments, entity);
		}
		
		@Override
		public Boolean shouldCollectAdjacentAssignments() {
			// Each piece becomes its own plot element rather than being joined back together.
			return false;
		}
	}
}
