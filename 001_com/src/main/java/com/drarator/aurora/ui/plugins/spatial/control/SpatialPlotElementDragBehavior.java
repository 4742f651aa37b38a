/*
 * Turns mouse drags of spatial plot elements into manual schedule edits. startDragging refuses the
 * drag when drag and drop is off or a dragged element is frozen, then hands the elements to a
 * SpatialPlotMovementHelper, and moveElements zeroes dx or dy according to configuration flags and
 * the plot's drag-and-drop mode. On drop, getSchedEdits builds one ManualEditUpdateResult per
 * spatial element, with new dates snapped to nearby assignment boundaries and a resource
 * reassignment that has passed lock checks. The batch then goes to the ManualEditManager for
 * asynchronous verification and sending. The helper's x-stuck flag is read at drop to decide
 * whether the dates change at all.
 */
package com.drarator.aurora.ui.plugins.spatial.control;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.control.DefaultPlotElementDragBehavior;
import com.drarator.aurora.ui.plugins.plot.control.PlotElementControlUtil;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentGroup;
import com.drarator.aurora.ui.plugins.spatial.logic.AssignmentPage;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialAxisLogic;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.util.ConcurrencyLogic;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * NOTE!!!! do not add features that allow users to change resource assignments
 * without the inclusion of the necessary checks, including:
 * 
 * 1. Locked assignment checks (labor and non-labor)
 * 2. removed resource requirement checks
 * 3. parent job locked
 * 4. etc
 * 
 * See this.shouldUpdateResourceAssignments
 */
public class SpatialPlotElementDragBehavior extends DefaultPlotElementDragBehavior
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SpatialPlotElementDragBehavior.class);
	
	/**
	 * Half-width of the snap window in pixels; it is turned into a Duration through the temporal
	 * axis scale, so the time it covers changes with zoom.
	 */
	protected static final int SNAP_TO_PX = 10;
	public static final int X_STICKINESS = 15; //number of pixels the mouse must cross before the element unsticks.
	public static final int Y_STICKINESS = 10;
	/**
	 * Compared against the absolute drag delta in SpatialPlotMovementHelper; a delta above it
	 * clears that axis's stuck flag.
	 */
	public static final int UNSTUCK_CONSTANT = -1;
	/**
	 * Built once through the overridable createManualEditFinalizer hook and receives the whole
	 * batch of results from each drop.
	 */
	protected final ManualEditManager _editFinalizer;
	/**
	 * When true every selected element moves with the dragged one; when false only the element
	 * under the mouse is used, both while moving and at drop.
	 */
	protected boolean _supportMultiElDrag = true;
	/**
	 * Both flags are read from ConfigObject once at construction; moveElements zeroes the matching
	 * delta when a flag is false.
	 */
	protected boolean _allowTemporalDnd;
	protected boolean _allowResourceDnd;
	
	/********** for dragging ********/

	boolean _draggingActive = false;
	
	protected final SpatialPlotLogic _logic;
	protected final SpatialPlotMovementHelper _movementHelper;

	public SpatialPlotElementDragBehavior(SpatialPlotLogic logic, PlotSelectionModel selectionModel)
	{
		super(selectionModel);
		_logic = logic;
		_allowTemporalDnd = ConfigObject.PERMIT_SPATIAL_DND_TEMPORAL;
		_allowResourceDnd = ConfigObject.PERMIT_SPATIAL_DND_RESOURCE;

		// Must run after _logic is assigned, because the default createManualEditFinalizer reads
		// the _logic field rather than its argument.
		_editFinalizer = createManualEditFinalizer(logic);
		_movementHelper = new SpatialPlotMovementHelper(logic);
	}
	
	public SpatialPlotLogic getPlotLogic() {
		return _logic;
	}
	
	protected ManualEditManager createManualEditFinalizer(SpatialPlotLogic logic) {
		return new ManualEditManager(_logic, true);
	}

	/**
	 * Nothing changes state before the checks pass: in DRAGGING_OFF mode the user gets a message,
	 * chosen by ConfigObject.SUPPORT_DND, and neither the helper nor the superclass starts a drag.
	 */
	@Override
	protected void startDragging(MouseEvent me) {

		if (_logic.getDragAndDropMode().equals(SpatialPlotLogic.DragAndDropMode.DRAGGING_OFF)) {
			if (ConfigObject.SUPPORT_DND) {
				JOptionPane.showMessageDialog(
						GuiFacade.getMainWindow(),
						"Please turn manual edit support on in the toolbar"
						+ " if you want to edit the schedule via drag and drop.");
			} else {
				JOptionPane.showMessageDialog(
						GuiFacade.getMainWindow(),
						("Your version of Aurora does not support drag and drop."
						+ "\nIf you expect to need to make manual edits to your"
						+ " schedule, please contact Jordan Pell about"
						+ " configuring drag and drop for your domain."));
			}
			return;
		}
		
		Collection<PlotElement> elsToDrag = getElementsToDrag(me);
		// Elements lacking an entity or GUI model element are skipped by the lock check rather
		// than rejected, but a single element whose "is frozen" property is true aborts the drag
		// for the whole selection.
		for (PlotElement el : elsToDrag) {
			if (el.getEntity() == null
					|| el.getEntity().getGuiModelElement() == null) {
				continue;
			}
			
			Boolean isFrozen = (Boolean) el.getEntity().getGuiModelElement().getPropertyValue("is frozen");
			if (isFrozen != null && isFrozen) {
				//TODO: use consts
				JOptionPane.showMessageDialog(
						GuiFacade.getMainWindow(),
						el.getEntity().getGuiModelElement().getDescriptiveName()
						+ " is locked. Please unlock it before you attempt to manually move it.",
						"Lock Check Failure",
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		
		// The helper resets its stuck flags before the superclass begins tracking the drag.
		_movementHelper.startDragging(elsToDrag);
		super.startDragging(me);
	}

	@Override
	protected void stopDragging() {
		super.stopDragging();
		_movementHelper.stopDragging();
	}
	
 
	protected Collection<PlotElement> getElementsToDrag(MouseEvent me) {
		if (_supportMultiElDrag) {
			return _selectionModel.getSelectedElements();
		} 
		// Single-element mode uses only the element under the mouse, as reported by
		// PlotElementControlUtil.
		return Arrays.asList(PlotElementControlUtil.getSourceElement(me));
	}

	/**
	 * Counterpart used while moving and at drop, where the primary element is already known
	 * instead of a mouse event.
	 */
	protected Collection<PlotElement> getElementsToDrag(PlotElement primaryElement, 
			Collection<PlotElement> allSelectedElements) {
		if (_supportMultiElDrag) {
			return allSelectedElements;
		} 
		return Arrays.asList(primaryElement);
	}
	
	@Override
	protected void canStartDragging(MouseEvent me) {
		super.canStartDragging(me);
		
		// Runs whenever a drag could begin, so the permission flag is refreshed before
		// startDragging's checks.
		recordDragStartState(getElementsToDrag(me));
	}
	
	
	/**
	 * Update the drag start state.
	 * @param selections the elements about to be dragged
	 */
	public void recordDragStartState(Collection<PlotElement> selections) {
		 //disable drag and drop if none of it is permitted.
		_draggingActive = _allowTemporalDnd || _allowResourceDnd;
	}


	@Override
	protected void moveElements(PlotElement primaryElement, Collection<PlotElement> allSelectedElements, int dx, int dy) {
		Collection<PlotElement> toDrag = getElementsToDrag(primaryElement, allSelectedElements); 
		// Example: in RESOURCE_DRAG_ONLY mode a drag of dx=40, dy=25 reaches the helper as dx=0,
		// dy=25, so the element can only change rows.
		if (!_allowTemporalDnd || _logic.getDragAndDropMode().equals(SpatialPlotLogic.DragAndDropMode.RESOURCE_DRAG_ONLY)) {
			dx = 0; //don't permit temporal drag and drop
		}

		if (!_allowResourceDnd || _logic.getDragAndDropMode().equals(SpatialPlotLogic.DragAndDropMode.TEMPORAL_DRAG_ONLY)) {
			dy = 0; 
		}
		_movementHelper.moveElements(primaryElement, toDrag, dx, dy);
	}
	
	/**
	 * The drop coordinates are not used; new dates and rows come from each element's current
	 * on-screen bounds.
	 */
	@Override
	protected void finalizeMove(PlotElement primaryElement, Collection<PlotElement> elements, 
			int dropX, int dropY) {
		Collection<PlotElement> toDrag = getElementsToDrag(primaryElement, elements); 
		finalizeMove(toDrag);
	}

	private void finalizeMove(Collection<PlotElement> toMove) {
		TemporalAxisLogic temporalLogic = _logic.getXAxisLogic();
		SpatialAxisLogic spatialLogic = _logic.getYAxisLogic();
		
		List<Pair<SpatialPlotElement,ManualEditUpdateResult>> updates;
		updates = new ArrayList<Pair<SpatialPlotElement,ManualEditUpdateResult>>(toMove.size());
		for (PlotElement elToMove : toMove) {
			// Only SpatialPlotElement instances can be turned into edits; other selected elements
			// are left out of the batch.
			if (!(elToMove instanceof SpatialPlotElement)) {
				continue; //don't know how to deal with this.
			}
			SpatialPlotElement spatialEl = (SpatialPlotElement)elToMove;

			ManualEditUpdateResult updateResult = getSchedEdits(spatialEl, temporalLogic, spatialLogic);
			if (updateResult != null) {
				updates.add(new Pair(spatialEl, updateResult));
			}
		}
		// The batch is empty only when no spatial element was in the selection, and then no
		// message is sent.
		if (updates.isEmpty()) {
			return;
		}

		_editFinalizer.asyncVerifyAndSendEditMsg(updates);
	}
	
	/**
	 * Expects the entity's GUI model element to be a SchedulableWrapper. It works on a clone of
	 * the element's existing manual edits, or on a fresh object from createManualSchedEdits, so
	 * earlier edits carry forward. The edits are marked direct before dates and assignments are
	 * worked out.
	 */
	public ManualEditUpdateResult getSchedEdits(SpatialPlotElement element, 
			TemporalAxisLogic temporalLogic, SpatialAxisLogic spatialLogic) {
		SchedulableWrapper el = (SchedulableWrapper)element.getEntity().getGuiModelElement();
		ManualSchedEdits previousEdits = EditUtilities.getManualEdits(el.getModelElement());
		ManualSchedEdits edit = previousEdits == null ? createManualSchedEdits() : previousEdits.clone();
		edit.setDirectEdit(true);
		ManualEditUpdateResult result = new ManualEditUpdateResult(edit);
		
		//now determine updated date ranges.
		tryUpdateTemporalState(el, element, temporalLogic, spatialLogic, result);
		// Runs after the temporal step; both steps add their update states to the same result.
		tryUpdateResourceAssignments(el, element, temporalLogic, spatialLogic, result);

		// The subclass hook sees the edits object after both dates and assignments are decided.
		finalizeManualEdits(edit, el);
		return result;
	}

	
	/**
	 * Hook for subclasses to adjust the edits of a dragged element.
	 * @param edits
	 * @param draggedEl
	 */
	public void finalizeManualEdits(ManualSchedEdits edits, GuiModelElementWrapper draggedEl) {
	}
	
	
	protected ManualSchedEdits createManualSchedEdits() {
		return new ManualSchedEdits();
	}
	
	
	/**
	 * Returns the bounds it applied, or null when the dates stay as they are.
	 */
	protected Pair<ShaiCalendar, ShaiCalendar> tryUpdateTemporalState(
			SchedulableWrapper el, SpatialPlotElement element,
			TemporalAxisLogic temporalLogic,
			SpatialAxisLogic spatialLogic,
			ManualEditUpdateResult result) {
		Pair<ShaiCalendar, ShaiCalendar> temporalBounds = getUpdatedTemporalBounds(el, element, temporalLogic, spatialLogic);
		if (temporalBounds != null) {
			String schedMethod = (String) el.getPropertyValue("schedule method");
			
			// Backward-scheduled elements are pinned by their new end date and all others by their
			// new start; the other date is cleared so the edit carries a single anchor.
			if (schedMethod != null
					&& "backward schedule".equals(schedMethod)) {
				result.setManualEndDate(temporalBounds.getSecond());
				result.setManualStartDate(null);
			} else {
				result.setManualStartDate(temporalBounds.getFirst());
				result.setManualEndDate(null);
			}
			result.addUpdateState(ManualEditUpdateType.ELEMENT_POSITION_WILL_BE_RESET);
			return temporalBounds;
		} else {
			return null;
		}
	}

	/**
	 * Returns a pair <start date, end date>
	 * May return null if the temporal state should not be updated. 
	 */
	protected Pair<ShaiCalendar, ShaiCalendar> getUpdatedTemporalBounds(SchedulableWrapper el, 
			SpatialPlotElement element, TemporalAxisLogic temporalLogic, SpatialAxisLogic spatialLogic) {
		// If no horizontal move has unstuck the x axis, the dates are left alone even when the
		// element changed rows.
		if (_movementHelper._xStuck) { 
			return null;
		}
		// Start and end come from the element's left and right pixel edges, read through the
		// temporal axis.
		ShaiCalendar startDate = new ShaiCalendar(temporalLogic.getAxisLocation(element.getX()));
		ShaiCalendar endDate = new ShaiCalendar(temporalLogic.getAxisLocation(
				element.getX() + element.getWidth()));

		//get new resource (or group of resources) assigned to the operation.
		AssignmentPage page = spatialLogic.getAssignmentPage();
		// Snapping happens only when the axis has an assignment page. The target row is taken at
		// the element's vertical centre: y=100 and height=21 give pixel 110 by integer division.
		if (page != null) { 
			//then the page will accept resource assignments.

			SpatialAxisLogic.SpatialAxisLocation newGroupOffsetPair = spatialLogic.getAxisLocation(
					element.getY() + element.getHeight() /2);

			AssignmentGroup newGroup = newGroupOffsetPair._group;
			ConcurrencyLogic<ResourceAssignment> concur = newGroup.getConcurrencyLogic();
			Pair<ShaiCalendar, ShaiCalendar> snappedDates = snapDate(el, startDate, endDate, concur,
					temporalLogic.getScale().toDuration(SNAP_TO_PX));
			// A null here means the move was below the 1% threshold in snapDate, so the whole
			// temporal update is dropped.
			if (snappedDates == null) {
				return null;
			}
			startDate = snappedDates.first;
			endDate = snappedDates.second;
		}
		return new Pair<>(startDate, endDate);
	}

	protected void tryUpdateResourceAssignments(SchedulableWrapper el, 
			SpatialPlotElement element, TemporalAxisLogic temporalLogic, 
			SpatialAxisLogic spatialLogic, ManualEditUpdateResult result) {
		//get new resource (or group of resources) assigned to the operation.
		AssignmentPage page = spatialLogic.getAssignmentPage();
		// Without an assignment page no resource change is considered and no update state is
		// added.
		if (page != null) {
			//then the page will accept resource assignments.
			SpatialAxisLogic.SpatialAxisLocation newGroupOffsetPair = spatialLogic.getAxisLocation(
					element.getY() + element.getHeight() /2);
			
			AssignmentGroup newGroup = newGroupOffsetPair._group;
			ManualEditUpdateType ret = interpretResourceAssignmentEdit(el, element, newGroup, result);
			result.addUpdateState(ret);
		}
		
	}

	/**
	 * Compares only the first resource of the target group with the resource of the element's
	 * first assignment, so the element must have at least one assignment. It returns NO_CHANGE,
	 * NEEDS_TO_BE_RESET after a refused check, or WILL_BE_RESET after adding one
	 * ResourceAssignmentEdit that keeps the requirement id and quantity.
	 */
	protected ManualEditUpdateType interpretResourceAssignmentEdit(SchedulableWrapper el, 
			SpatialPlotElement element, AssignmentGroup newGroup, ManualEditUpdateResult result) {
		GuiModelElementWrapper targetResource = Iterables.getFirst(newGroup.getElements(), null);

		Identifier targetId = targetResource.getUniqueName();
		List<ResourceAssignment> assignments = element.getResourceAssignments();
		
		ResourceAssignment sample = assignments.get(0);
		Identifier originalAssignment = sample.getResourceId();

		if (!treatAllEditsAsResourceEdits() && originalAssignment.equals(targetId)) {
			return ManualEditUpdateType.NO_CHANGE;
		}
		// When treatAllEditsAsResourceEdits is true and the resource is unchanged, the checks are
		// skipped and an edit with identical original and target ids is still added.
		if (!originalAssignment.equals(targetId)
				&& !shouldUpdateResourceAssignments(element, el, newGroup, sample)) {
			return ManualEditUpdateType.ELEMENT_POSITION_NEEDS_TO_BE_RESET;
		}
		Identifier roeId = sample.getResourceOptionElementId();
		ResourceAssignmentEdit assignmentEdit = createAssignmentEdit(el, roeId, originalAssignment, targetId, sample.getQuantity());
		result.addAssignmentEdit(assignmentEdit);
		return ManualEditUpdateType.ELEMENT_POSITION_WILL_BE_RESET;
	}

	/**
	 * Subclass hook; returning true turns a drop onto the same resource into an assignment edit.
	 */
	protected boolean treatAllEditsAsResourceEdits() {
		return false;
	}

	protected ResourceAssignmentEdit createAssignmentEdit(SchedulableWrapper el, Identifier roeId,
			Identifier origAssignment, Identifier targetAssignment, Double quantity) {
		ResourceAssignmentEdit assignmentEdit = new ResourceAssignmentEdit(roeId,
				origAssignment, targetAssignment, quantity); 
		return assignmentEdit;
	}

	/**
	 * Checks run in a fixed order and the first refusal returns false: target group contains the
	 * old resource, requirement gone from the data model, empty group, frozen job, then declined
	 * labor-lock confirmation. Only the first two also post an EditPlotElementEvent on "resource
	 * assignments" with null values.
	 */
	protected boolean shouldUpdateResourceAssignments(
			SpatialPlotElement plotElement, 
			SchedulableWrapper el,  AssignmentGroup newGroup, ResourceAssignment oldAssn) {
		//are we actually changing the assigned resource?
		if (Iterables.contains(Lists.transform(newGroup.getElements(), GuiModelElementWrapper.GetUniqueName()), 
				oldAssn.getResourceId())) {
			 //then we're not changing assignments
			LOGGER.info("Dragging an assignment to its original resource. No change necessary");
			_logic.postEvent(new EditPlotElementEvent(plotElement, "resource assignments", null, null));
			return false;
		}
		//ensure it's OK to look at the old assignment
		if( !_logic.getGuiDataModel().hasElement(oldAssn.getResourceOptionElementId())) {
			//We don't have the old assignment data necessary to process
			//the old assignment
			JOptionPane.showMessageDialog(
				DialogManager.getInstance().requestDialogParent(),
				"<html>Cannot modify the assignment of a resource"
				+" requirement that has been removed.<br>"
				+"You must reschedule before this assignment can"
				+" be modified.</html>", 
					"Unable to Change Assignment", JOptionPane.WARNING_MESSAGE);
			
			_logic.postEvent(new EditPlotElementEvent(plotElement, "resource assignments", null, null));
			return false;
		}
		
		GuiModelElementWrapper targetResource = Iterables.getFirst(newGroup.getElements(), null);
		if (targetResource == null) {
			LOGGER.warn("Attempting to move to an AssignmentGroup that has no Resources. No one should ever see this error message.");
			return false;
		}
		
		if (el.getModelElement().getIsFrozen()) {
			JOptionPane.showMessageDialog(
					DialogManager.getInstance().requestDialogParent(),
					"<html>Cannot modify the assignment of a job that is locked.<br>"
					+"You must unlock the job before this assignment can"
					+" be modified.</html>", 
						"Unable to Change Assignment", JOptionPane.WARNING_MESSAGE);
				
			return false;
		}
		
		//now, let's make sure that we don't overstep assignment locks.
		Boolean laborLocked = (Boolean) el.getPropertyValue(
				"lock labor assignments");
		// A missing "lock labor assignments" value counts as unlocked and needs no confirmation.
		if (laborLocked != null && laborLocked) {
			//labor assignments are locked, so ask the user to confirm the edit
			boolean oldLabor = oldAssignmentLabor(oldAssn);
			boolean newLabor = newAssignmentLabor(plotElement);
			// The dialog text depends on whether the old and new assignments are labor.
			String message = "";
			if (oldLabor && newLabor) {
				message = "<html>This action will edit the labor assignments,"
						+" which are locked.<br>Are you sure that you want to "
						+"make this edit?</html>";
			} else if (oldLabor) {
				message = "<html>This action replaces a labor assignment with"
						+" a non-labor assignment. Labor assignments are locked."
						+"<br>Are you sure that you want to make this edit?</html>";
			} else if (newLabor) {
				message = "<html>This action replaces a non-labor assignment with"
						+" a labor assignment. Labor assignments are locked."
						+"<br>Are you sure that you want to make this edit?</html>";
			}
		
			int response = JOptionPane.showConfirmDialog(
					DialogManager.getInstance().requestDialogParent(),
					message, 
					"Confirm Labor Edit", JOptionPane.OK_CANCEL_OPTION);
			// Only an explicit OK lets the edit proceed. Cancel or closing the dialog blocks it.
			if (response != JOptionPane.OK_OPTION) {
				return false;
			}
		}
		
		return true;
	}
	
	private boolean oldAssignmentLabor(ResourceAssignment oldAssn) {
		return true;
	}

	private boolean newAssignmentLabor(SpatialPlotElement plotElement) {
		return true;
	}

	/**
	 * If the drag moved the element by less than 1% of its duration,
	 * returns null so that the temporal state is not updated. Otherwise
	 * snaps the start or end date to nearby assignment boundaries.
	 */
	protected Pair<ShaiCalendar,ShaiCalendar> snapDate(SchedulableWrapper el, ShaiCalendar startDate, 
			ShaiCalendar endDate, ConcurrencyLogic<ResourceAssignment> concur, Duration snapSize) {
		// The move threshold is 1% of the element's "days duration". For 2 days, 2 × 86,400,000 =
		// 172,800,000 ms, so a difference from getMilliDifference below 1,728,000 ms returns null.
		// Missing start or duration values skip the threshold.
		ShaiCalendar prevStart = (ShaiCalendar) el.getPropertyValue("start date");
		if (prevStart != null && startDate != null) {
			long milliMove = prevStart.getMilliDifference(startDate);
			Double daysDuration = (Double) el.getPropertyValue("days duration");
			if (daysDuration != null && daysDuration > 0) {
				double milliDuration = daysDuration * 24 * 60 * 60 * 1000;
				if (milliMove < milliDuration * 0.01) {
					return null;
				}
			}
		}

		// The original length is kept, so snapping one edge shifts the other by the same amount.
		Duration duration = Duration.subtract(endDate, startDate);
		ShaiCalendar snapStartDate = snapDate(concur, startDate, snapSize);
		ShaiCalendar snapEndDate = snapDate(concur, endDate, snapSize);

		if (snapStartDate == null && snapEndDate == null) {
			return Pair.of(startDate, endDate);
		}

		boolean snapToStart;
		// When both edges find a boundary, the closer one wins; on a tie the end wins because the
		// comparison is strict.
		if (snapStartDate != null && snapEndDate != null) {
			Duration startOffset = Duration.subtract(snapStartDate, startDate).abs();
			Duration endOffset = Duration.subtract(snapEndDate, endDate).abs();
			snapToStart = startOffset.compareTo(endOffset) < 0;
		} else {
			snapToStart = snapStartDate != null;
		}

		// Example: with 09:58 to 11:58 and the start snapping to 10:00, the result is 10:00 to
		// 12:00.
		if (snapToStart) {
			return Pair.of(snapStartDate, Duration.add(snapStartDate, duration));
		} else {
			return Pair.of(Duration.subtract(snapEndDate, duration), snapEndDate);
		}
	}


	/**
	 * Queries assignments active in the window from date minus snapSize to date plus snapSize. It
	 * returns the start or end boundary nearest to date among those no more than snapSize away, or
	 * null if none qualifies.
	 */
	private ShaiCalendar snapDate(ConcurrencyLogic<ResourceAssignment> concur, ShaiCalendar date, Duration snapSize) {
		ShaiCalendar snapBack = Duration.subtract(date, snapSize);
		ShaiCalendar snapForward = Duration.add(date, snapSize);

		//get everything that's active within the snap window
		List<ResourceAssignment> possible = concur.getActive(snapBack.getTime(), snapForward.getTime());
		boolean found = false;
		if (possible.size() == 0) {
			return null;
		}
		// This seed can only be returned if it is itself within snapSize, since any qualifying
		// boundary is closer or tied and findNearest favours its second argument on ties.
		ShaiCalendar nearest = possible.get(0).getStartDate();
		for (ResourceAssignment ra : possible) {
			//which is nearer?
			Duration startDiff = Duration.subtract(ra.getStartDate(), date).abs();
			Duration endDiff = Duration.subtract(ra.getEndDate(), date).abs();

			if (startDiff.compareTo(snapSize) <= 0) {
				nearest = findNearest(date, nearest, ra.getStartDate());
				found = true;
			}

			if (endDiff.compareTo(snapSize) <= 0) {
				nearest = findNearest(date, nearest, ra.getEndDate());
				found = true;
			}
		}
		if (!found) {
			return null;
		}
		return nearest;
	}

	/**
	 * On equal distances the second candidate, test2, is returned.
	 */
	private ShaiCalendar findNearest(ShaiCalendar target, ShaiCalendar test1, ShaiCalendar test2) {
		Duration diff1 = Duration.subtract(test1, target).abs();
		Duration diff2 = Duration.subtract(test2, target).abs();
		return diff1.compareTo(diff2) < 0 ? test1 : test2;
	}


}
