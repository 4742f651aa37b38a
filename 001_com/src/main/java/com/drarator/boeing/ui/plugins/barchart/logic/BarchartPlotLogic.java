package com.drarator.boeing.ui.plugins.barchart.logic;

import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.events.PlotEventHandler;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotDisplayLogic;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logic of the barchart plot: a spatial plot whose activity entities are barchart entities and
 * which fills the time a resource is not assigned (within the displayed time span) with
 * "unallocated time" filler assignments. The fillers are held by one filler entity that has no
 * model element and is kept apart from the entity map.
 */
public class BarchartPlotLogic extends SpatialPlotLogic {

	/**
	 * Every read or change of its assignments and elements locks on this object.
	 */
	private final BarchartFillerEntity _fillerEntity;

	public BarchartPlotLogic(SchedulingGuiDataModel dataModel, TemporalAxisLogic xAxisLogic, SpatialAxisLogic yAxisLogic,
			SchedulingPlotDisplayLogic displayLogic, PlotEventHandler eventHandler) {
		super(dataModel, xAxisLogic, yAxisLogic, displayLogic, eventHandler);
		_fillerEntity = new BarchartFillerEntity(this);
	}

	@Override
	protected PlotEntity createSpatialPlotEntity(GuiModelElementWrapper el) {
		return new BarchartPlotEntity(el, this);
	}

	/**
	 * Empties the filler assignments. With removeElements the filler elements are also removed
	 * from the plot (with remove events); otherwise only the assignments are dropped.
	 */
	public void clearFillerAssignments(boolean removeElements) {
		synchronized (_fillerEntity) {
			_fillerEntity._resourceAssignments.clear();
			if (removeElements) {
				_fillerEntity.clearElements();
			}
		}
	}

	/**
	 * Builds the filler assignments from the current plan elements: for every resource of the
	 * (non-snapshot) groups on the current page, each stretch of the displayed time span that no
	 * assignment of that resource covers gets one filler assignment of the resource's quantity.
	 * The filler elements are then created from them.
	 */
	public void createFillerAssignments() {
		AssignmentPage page = getYAxisLogic().getAssignmentPage();
		// With no page or no groups this returns early, and the previous fillers stay as they
		// were.
		if (page == null || page.getGroups() == null) return;

		Date plotStart = getXAxisLogic().getStartDate();
		Date plotEnd = getXAxisLogic().getEndDate();
		// An empty or reversed span also returns early and keeps the previous fillers.
		if (plotStart == null || plotEnd == null || !plotStart.before(plotEnd)) return;

		// Gathered before the groups are walked, so one pass over the entities serves every
		// resource.
		Map<Identifier, List<ResourceAssignment>> busyByResource = collectPlannedAssignments();

		List<ResourceAssignment> fillers = new ArrayList<ResourceAssignment>();
		// Walks a copy of the group list, not the page's own list.
		for (AssignmentGroup group : new ArrayList<AssignmentGroup>(page.getGroups())) {
			if (group.isSnapshot()) continue;
			for (GuiModelElementWrapper el : group.getElements()) {
				if (!(el instanceof ResourceWrapper)) continue;
				// Null for a resource with no planned assignments; that resource then gets one
				// filler over the whole span.
				List<ResourceAssignment> busy = busyByResource.get(el.getId());
				Double quantity = ((ResourceWrapper) el).getQuantity();
				addFillersForResource(fillers, el.getId(), quantity, busy, plotStart, plotEnd);
			}
		}

		// The fillers are computed outside the lock and swapped in under it in one step.
		synchronized (_fillerEntity) {
			_fillerEntity._resourceAssignments.clear();
			_fillerEntity._resourceAssignments.addAll(fillers);
			_fillerEntity.clearElements();
			_fillerEntity.createAndAddElements();
		}
	}

	/**
	 * The assignments of the plan (not snapshot) elements of all activity entities, by resource.
	 */
	private Map<Identifier, List<ResourceAssignment>> collectPlannedAssignments() {
		Map<Identifier, List<ResourceAssignment>> byResource = new HashMap<Identifier, List<ResourceAssignment>>();
		for (PlotEntity entity : getEntities()) {
			// Skips the filler entity so its fillers are never counted as busy time.
			if (entity == _fillerEntity) continue;
			for (PlotElement pel : entity.getPlotElements(true)) {
				if (!(pel instanceof SpatialPlotElement) || pel.isSnapshot()) continue;
				for (ResourceAssignment ra : ((SpatialPlotElement) pel).getResourceAssignments()) {
					// An assignment without a resource or either date cannot bound a gap, so it is
					// left out.
					if (ra.getResourceId() == null || ra.getStartDate() == null || ra.getEndDate() == null) continue;
					List<ResourceAssignment> list = byResource.get(ra.getResourceId());
					if (list == null) {
						list = new ArrayList<ResourceAssignment>();
						byResource.put(ra.getResourceId(), list);
					}
					list.add(ra);
				}
			}
		}
		return byResource;
	}

	/**
	 * Walks the resource's assignments in start order and adds a filler for every gap between
	 * plotStart and plotEnd that they leave; a resource without assignments gets one filler over
	 * the whole span.
	 */
	private void addFillersForResource(List<ResourceAssignment> fillers, Identifier resourceId, Double quantity,
			List<ResourceAssignment> busy, Date plotStart, Date plotEnd) {
		List<ResourceAssignment> sorted = busy == null ? new ArrayList<ResourceAssignment>()
				: new ArrayList<ResourceAssignment>(busy);
		// Sorting by start lets one forward pass with a covered mark find every gap.
		Collections.sort(sorted, new Comparator<ResourceAssignment>() {
			public int compare(ResourceAssignment o1, ResourceAssignment o2) {
				return getStartDate(o1).compareTo(getStartDate(o2));
			}
		});

		// Everything before covered is busy or already filled. Example: span 0 to 10, busy 2 to 4
		// and 3 to 6, gives fillers 0 to 2 and 6 to 10, with covered moving to 4 and then 6.
		Date covered = plotStart;
		for (ResourceAssignment ra : sorted) {
			Date start = getStartDate(ra);
			Date end = getEndDate(ra);
			// Skipping an assignment that ends at or before covered keeps covered from moving
			// back. Example: 3 to 5 after 2 to 8 would otherwise drop covered to 5.
			if (!end.after(covered)) continue;
			if (start.after(covered)) {
				// The gap is cut at plotEnd when the assignment starts after the span.
				Date gapEnd = start.before(plotEnd) ? start : plotEnd;
				addFiller(fillers, resourceId, quantity, covered, gapEnd);
			}
			covered = end;
			// Once covered reaches plotEnd no gap is left, including the trailing one.
			if (!covered.before(plotEnd)) return;
		}
		// This is the trailing gap up to plotEnd; for a resource with no assignments it is the
		// whole span.
		addFiller(fillers, resourceId, quantity, covered, plotEnd);
	}

	private void addFiller(List<ResourceAssignment> fillers, Identifier resourceId, Double quantity, Date start,
			Date end) {
		// An empty or reversed stretch makes no filler.
		if (!start.before(end)) return;
		// An unknown resource option gives every filler its own element (see translateResourceAssignment).
		fillers.add(new ResourceAssignment(resourceId, Identifier.UNKNOWN_ID, new ShaiCalendar(start),
				new ShaiCalendar(end), quantity, null, Boolean.TRUE, null));
	}

	/**
	 * A full rebuild clears the elements of the mapped entities only, so the fillers are cleared
	 * before it and made again from the rebuilt elements after it (not while scheduling).
	 */
	@Override
	public void recreateAllElements(Collection<? extends PlotEntity> entities, boolean quiet) {
		// While scheduling, the fillers are neither cleared nor rebuilt and keep what they held.
		boolean recreateFillerAssignments = !isScheduling();
		if (recreateFillerAssignments) {
			synchronized (_fillerEntity) {
				_fillerEntity._resourceAssignments.clear();
				// A quiet rebuild also clears the filler elements without remove events.
				if (quiet) {
					_fillerEntity.clearElementsQuiet();
				} else {
					_fillerEntity.clearElements();
				}
			}
		}
		// The fillers are cleared before the base rebuild and made after it, because
		// createFillerAssignments reads the rebuilt plot elements.
		super.recreateAllElements(entities, quiet);
		if (recreateFillerAssignments) {
			createFillerAssignments();
		}
	}

	/**
	 * Removing all entities also drops the fillers, which refer to the removed plan.
	 */
	@Override
	public void removeAllEntities() {
		synchronized (_fillerEntity) {
			_fillerEntity._resourceAssignments.clear();
			// The filler elements go without remove events, before the base method removes the
			// entities.
			_fillerEntity.clearElementsQuiet();
		}
		super.removeAllEntities();
	}
}
