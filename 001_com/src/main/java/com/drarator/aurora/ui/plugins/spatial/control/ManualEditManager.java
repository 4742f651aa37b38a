/*
 * Carries dragged spatial plot elements' pending schedule edits through backend verification and
 * then applies or cancels them. A verify message goes out first. Its reply decides, possibly after
 * asking the user, whether the edits are made. Both outcomes then run the same three chained
 * steps: a fake manual edit, a finalize step that resets positions or reschedules elements, and
 * the real manual edit. Each step after the first starts from a message callback, so the steps run
 * in order, though not on one call stack. The only state is the plot logic and the
 * reschedule-on-move flag.
 */
package com.drarator.aurora.ui.plugins.spatial.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.messaging.MessageCallbackWithConvIdHelper;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.JobSchedBasis;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.model.rules.ManualEditProcessor;
import com.drarator.aurora.model.rules.ManualEditVerifier.ManualEditVerificationStatus;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.plugins.plot.events.EditPlotElementEvent;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotElement;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.actions.SelectedTaskScheduleAction;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.view.actions.UnscheduleSpecifiedAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManualEditManager
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ManualEditManager.class);
	private final SpatialPlotLogic _logic;
	/**
	 * When true, elements whose update states include ELEMENT_POSITION_WILL_BE_RESET are
	 * unscheduled and rescheduled in step 2.
	 */
	private boolean _rescheduleOnMove;

	public ManualEditManager(
		SpatialPlotLogic logic,
		boolean rescheduleOnMove)
	{
		_logic = logic;
		_rescheduleOnMove = rescheduleOnMove;
	}

	public SpatialPlotLogic getPlotLogic()
	{
		return _logic;
	}

	/**
	 * Verify manual edits and send manual edit message.
	 */
	public void asyncVerifyAndSendEditMsg(final List<Pair<SpatialPlotElement, ManualEditUpdateResult>> manualEdits)
	{
		// The callback reads the verification status and explanation list from the
		// CompleteVerifyManualEditMsg reply and hands both, with the original pairs, to
		// finalizeOrCancelEdit.
		MessageCallbackWithConvIdHelper msgHelper = new MessageCallbackWithConvIdHelper(
			GuiFacade.getDispatcher().asPubSub(),
			"CompleteVerifyManualEditMsg",
			"conversation id",
			new Callback<AuroraMessage>()
			{
				public void callback(AuroraMessage msg)
				{
					ManualEditVerificationStatus result = (ManualEditVerificationStatus)msg.getField("result");
					finalizeOrCancelEdit(
						manualEdits,
						result,
						(List<String>)msg.getField("explanation"));
				}
			});

		// One entry per dragged element, in input order, pairing its unique name with the manual
		// state it would have after the drag.
		List<Pair<Identifier, ManualSchedEdits>> editsToCheck = new ArrayList<Pair<Identifier, ManualSchedEdits>>();
		for (Pair<SpatialPlotElement, ManualEditUpdateResult> edit : manualEdits)
		{
			SpatialPlotElement element = edit.getFirst();
			ManualEditUpdateResult pendingEdit = edit.getSecond();

			editsToCheck.add(new Pair<Identifier, ManualSchedEdits>(
				element.getEntity().getGuiModelElement().getUniqueName(),
				pendingEdit.getNewManualState()));
		}

		AuroraMessage msg = new AuroraMessage("VerifyManualEditMsg");
		msg.setField("manual edit", editsToCheck);
		msgHelper.sendMessage(msg);
	}

	/**
	 * Joins the explanations with newlines, so ["a", "b"] becomes "a\nb". EDIT_UNREDEEMABLE
	 * cancels and shows a warning. ASK_USER cancels unless the user picks Yes. Any other status
	 * goes ahead.
	 */
	protected void finalizeOrCancelEdit(
		final List<Pair<SpatialPlotElement, ManualEditUpdateResult>> manualEdits,
		ManualEditVerificationStatus result,
		List<String> explanations)
	{
		StringBuilder explanationText = new StringBuilder();
		boolean isFirst = true;
		for (String expln : explanations)
		{
			if (isFirst)
			{
				isFirst = false;
			}
			else
			{
				explanationText.append("\n");
			}
			explanationText.append(expln);
		}

		boolean makeEdit = true;
		if (result.equals(ManualEditVerificationStatus.EDIT_UNREDEEMABLE))
		{
			cancelEdits(manualEdits);
			makeEdit = false;
			JOptionPane.showMessageDialog(
				GuiFacade.getMainWindow(),
				explanationText.toString(),
				"Drag Canceled",
				JOptionPane.WARNING_MESSAGE);
		}
		else if (result.equals(ManualEditVerificationStatus.ASK_USER))
		{
			int confirm = JOptionPane.showConfirmDialog(
				GuiFacade.getMainWindow(),
				"<html>" + explanationText.toString() + "<br>Are you sure you want to continue?</html>",
				"Warning",
				JOptionPane.YES_NO_CANCEL_OPTION);

			// No, Cancel and closing the dialog all count as declining.
			if (confirm != JOptionPane.YES_OPTION)
			{
				cancelEdits(manualEdits);
				makeEdit = false;
			}
		}

		// Runs even when the edit is declined, because step 2 is what posts the reset events for
		// the cancelled elements.
		finalizeOrCancelEdit(makeEdit, manualEdits);
	}

	/**
	 * Replaces each element's states with ELEMENT_POSITION_NEEDS_TO_BE_RESET alone. Step 2 then
	 * posts a reset, and because ELEMENT_POSITION_WILL_BE_RESET is cleared, it never reschedules
	 * the element.
	 */
	protected void cancelEdits(List<Pair<SpatialPlotElement, ManualEditUpdateResult>> manualEdits)
	{
		for (Pair<SpatialPlotElement, ManualEditUpdateResult> editPair : manualEdits)
		{
			ManualEditUpdateResult pendingEdit = editPair.getSecond();
			pendingEdit.clearUpdateStates();
			pendingEdit.addUpdateState(ManualEditUpdateType.ELEMENT_POSITION_NEEDS_TO_BE_RESET);
		}
	}

	/**
	 * The steps are declared in reverse so each can refer to the next. Step 1 runs at once. Step 2
	 * follows ManualEditsComplete, or runs directly when makeEdit is false. Step 3 follows
	 * DoneSendingScheduleInfo, or runs directly when nothing needs rescheduling.
	 */
	protected void finalizeOrCancelEdit(
		final boolean makeEdit,
		final List<Pair<SpatialPlotElement, ManualEditUpdateResult>> manualEdits)
	{
		Runnable step3SendRealEdit = new Runnable()
		{
			public void run()
			{
				LOGGER.debug("step 3. sending real manual edit");

				maybeSendRealManualEdit(manualEdits, makeEdit);
			}
		};

		Runnable step2Finalize = new Runnable()
		{
			public void run()
			{
				LOGGER.debug("step 2. finalize based on update state");

				// A set, so an element is unscheduled and rescheduled only once even if several
				// edits name it.
				Set<GuiModelElementWrapper> reschedList = new HashSet<GuiModelElementWrapper>();
				for (Pair<SpatialPlotElement, ManualEditUpdateResult> editPair : manualEdits)
				{
					ManualEditUpdateResult updateResult = editPair.getSecond();
					finalizeBasedOnUpdateState(
						editPair.getFirst(),
						updateResult.getUpdateStates(),
						updateResult.getNewManualState().getManualStartDate(),
						updateResult.getNewManualState().getManualEndDate(),
						reschedList);
				}

				if (reschedList.size() > 0)
				{
					Identifier[] idsArray = new Identifier[reschedList.size()];
					int counter = 0;
					for (GuiModelElementWrapper el : reschedList)
					{
						idsArray[counter++] = el.getId();
					}

					UnscheduleSpecifiedAction unscheduleAction =
						new UnscheduleSpecifiedAction(reschedList, true);

					SelectedTaskScheduleAction scheduleAction = getSelectedTaskScheduleAction(idsArray);

					if ((unscheduleAction != null) && (scheduleAction != null))
					{
						// Unscheduling comes before scheduling. The helper runs the schedule
						// action and starts step 3 once DoneSendingScheduleInfo arrives.
						unscheduleAction.actionPerformed(new ActionEvent(reschedList,
							-1, "dnd unschedule"));

						new MessageCallbackHelper(
							GuiFacade.getDispatcher().asPubSub(),
							"DoneSendingScheduleInfo",
							step3SendRealEdit)
							.doAction(scheduleAction, new ActionEvent(idsArray, -1, "dnd schedule"));
					}
				}
				else
				{
					step3SendRealEdit.run();
				}
			}
		};

		Runnable step1SendFakeEdit = new Runnable()
		{
			public void run()
			{
				LOGGER.debug("step 1. sending fake manual edit");

				// Three parallel lists. Index i of each refers to the same edit pair.
				List<SpatialPlotElement> elements = new ArrayList<SpatialPlotElement>(manualEdits.size());
				List<SchedulableWrapper> schedEls = new ArrayList<SchedulableWrapper>(manualEdits.size());
				List<ManualEditUpdateResult> updateResults = new ArrayList<ManualEditUpdateResult>(manualEdits.size());
				for (Pair<SpatialPlotElement, ManualEditUpdateResult> editPair : manualEdits)
				{
					SchedulableWrapper element = (SchedulableWrapper)editPair.getFirst().getEntity().getGuiModelElement();
					elements.add(editPair.getFirst());
					schedEls.add(element);
					ManualEditUpdateResult updateResult = editPair.getSecond();
					updateResults.add(updateResult);
				}

				maybeSendFakeManualEdit(elements, schedEls, updateResults, makeEdit, step2Finalize);
			}
		};

		step1SendFakeEdit.run();
	}

	/**
	 * With makeEdit, sends one fake edit per element built from its new manual state and leaves
	 * the callback to the ManualEditsComplete listener. Without it, runs the callback straight
	 * away and sends nothing.
	 */
	private void maybeSendFakeManualEdit(
		List<SpatialPlotElement> elements,
		List<SchedulableWrapper> els,
		List<ManualEditUpdateResult> updateResults,
		boolean makeEdit,
		Runnable callback)
	{
		if (makeEdit)
		{
			Set<Identifier> activities = new HashSet<Identifier>(els.size());
			List<ManualSchedEdits> fakeEdits = new ArrayList<ManualSchedEdits>(els.size());

			for (int ii = 0; ii < els.size(); ii++)
			{
				SchedulableWrapper el = els.get(ii);
				activities.add(el.getUniqueName());

				ManualEditUpdateResult updateResult = updateResults.get(ii);

				fakeEdits.add(getFakeManualEdit(el, updateResult.getNewManualState()));
			}
			sendManualEdits(new ArrayList<Identifier>(activities), fakeEdits, callback);
		}
		else
		{
			callback.run();
		}
	}

	/**
	 * Works on a clone, so the real edits stay untouched for step 3. If neither date is set, pins
	 * the element's current end date for "backward schedule" and its start date otherwise. It then
	 * adds keep-as-is assignment edits for resources the real edits leave alone. Example: the
	 * element holds R1 and R2, and the real edits change only R1, so the fake gets an R2 to R2
	 * edit.
	 */
	protected ManualSchedEdits getFakeManualEdit(SchedulableWrapper el, ManualSchedEdits realEdits)
	{
		ManualSchedEdits fakeEdits = realEdits.clone();

		if ((fakeEdits.getManualStartDate() == null) && (fakeEdits.getManualEndDate() == null))
		{
			if ("backward schedule".equals(el.getPropertyValue("schedule method")))
			{
				fakeEdits.setManualEndDate(el.getEndDate());
			}
			else
			{
				fakeEdits.setManualStartDate(el.getStartDate());
			}
		}

		//fill in fake edits for any missing resource assignments
		Set<Identifier> manualEditRsrcOrigins = new HashSet<Identifier>();
		if (realEdits.getAssignmentEdits() != null)
		{
			for (ResourceAssignmentEdit assignmentEdit : realEdits.getAssignmentEdits())
			{
				manualEditRsrcOrigins.add(assignmentEdit.getOrigAssignment());
			}
		}

		// A resource id is marked before the option-element check, so each id yields at most one
		// edit, and a skipped fake resource stays skipped on later repeats.
		Set<Identifier> constrainedRsrcs = new HashSet<Identifier>();
		List<ResourceAssignment> assignments = el.getResourceAssignments();
		for (ResourceAssignment assignment : assignments)
		{

			if (!manualEditRsrcOrigins.contains(assignment.getResourceId()))
			{
				if (!constrainedRsrcs.contains(assignment.getResourceId()))
				{
					constrainedRsrcs.add(assignment.getResourceId());
					if (assignment.getResourceOptionElementId() == null)
					{ // a fake resource
						continue;
					}

					// resource assignments not included in the real manual edits
					// keep the resource they currently have
					fakeEdits.addAssignmentEdit(
						new ResourceAssignmentEdit(
							assignment.getResourceOptionElementId(),
							assignment.getResourceId(),
							assignment.getResourceId(),
							assignment.getQuantity()));
				}
			}
		}

		return fakeEdits;
	}

	/**
	 * Sends each element's real new manual state with no callback, which ends the chain. Sends
	 * nothing when the edit was declined.
	 */
	protected void maybeSendRealManualEdit(List<Pair<SpatialPlotElement, ManualEditUpdateResult>> manualEdits, boolean makeEdit)
	{
		if (makeEdit)
		{
			Set<Identifier> activities = new HashSet<Identifier>(manualEdits.size());
			List<ManualSchedEdits> edits = new ArrayList<ManualSchedEdits>(manualEdits.size());

			for (Pair<SpatialPlotElement, ManualEditUpdateResult> editPair : manualEdits)
			{
				SchedulableWrapper el =
					(SchedulableWrapper)editPair.getFirst().getEntity().getGuiModelElement();

				ManualEditUpdateResult updateResult = editPair.getSecond();
				ManualSchedEdits realEdits = updateResult.getNewManualState();

				activities.add(el.getUniqueName());
				edits.add(realEdits);
			}
			sendManualEdits(new ArrayList<Identifier>(activities), edits, null);
		}
	}

	/**
	 * Single-element path: merges the edits into the element's schedule basis and sends it as the
	 * "manual sched edits" slot of a GuiEditActivity message.
	 */
	protected void sendManualEdit(SchedulableWrapper el, ManualSchedEdits edits, Runnable callback)
	{
		JobSchedBasis schedBasis = getUpdatedJobSchedBasis(el, edits);

		sendEditMessage(el,
			Arrays.asList(new AttributeValue[] { new AttributeValue("manual sched edits", schedBasis) }),
			callback);
	}

	/**
	 * Clones any stored basis rather than changing the element's property in place. Returns null
	 * when the merged basis reports no info.
	 */
	public static JobSchedBasis getUpdatedJobSchedBasis(SchedulableWrapper el, ManualSchedEdits edits)
	{
		JobSchedBasis schedBasis = (JobSchedBasis)el.getPropertyValue("manual sched edits");
		if (schedBasis == null)
		{
			schedBasis = new JobSchedBasis();
		}
		else
		{
			schedBasis = schedBasis.clone();
		}
		schedBasis.setManualEdits(edits);

		if (!schedBasis.hasInfo())
		{
			schedBasis = null;
		}

		return schedBasis;
	}

	/**
	 * Two independent checks. A reset event is posted only when the plot itself must restore the
	 * position. An element goes on the reschedule list only when the backend will reposition it
	 * and reschedule-on-move is on.
	 */
	protected void finalizeBasedOnUpdateState(
		SpatialPlotElement element,
		List<ManualEditUpdateType> updateStates,
		ShaiCalendar startDate,
		ShaiCalendar endDate,
		Collection<GuiModelElementWrapper> reschedList)
	{
		if (updateStates.contains(ManualEditUpdateType.ELEMENT_POSITION_NEEDS_TO_BE_RESET) &&
			!updateStates.contains(ManualEditUpdateType.ELEMENT_POSITION_WILL_BE_RESET))
		{
			_logic.postEvent(new EditPlotElementEvent(element, "resource assignments", null, null));
		}

		if (updateStates.contains(ManualEditUpdateType.ELEMENT_POSITION_WILL_BE_RESET) &&
			_rescheduleOnMove)
		{
			reschedList.add(element.getEntity().getGuiModelElement());
		}
	}

	/**
	 * Scheduling runs with "check manual state" off and "lightweight" on.
	 */
	public SelectedTaskScheduleAction getSelectedTaskScheduleAction(Identifier[] idsArray)
	{
		SelectedTaskScheduleAction schedAction = createSchedAction(idsArray);

		List<AttributeValue> supplementalParams = new ArrayList<AttributeValue>();
		supplementalParams.add(new AttributeValue("check manual state", Boolean.FALSE));
		supplementalParams.add(new AttributeValue("lightweight", Boolean.TRUE));
		schedAction.addSupplementalSchedParams(supplementalParams);

		return schedAction;
	}

	/**
	 * Overridable factory for the schedule action.
	 */
	protected SelectedTaskScheduleAction createSchedAction(Identifier[] idsArray)
	{
		return new SelectedTaskScheduleAction(_logic.getGuiDataModel(), idsArray);
	}

	/**
	 * Sends GuiMakeManualEdits tagged as a user edit. When there is a callback, registers a helper
	 * that runs it on ManualEditsComplete.
	 */
	protected void sendManualEdits(List<Identifier> activities, List<ManualSchedEdits> manualEdits, final Runnable callback)
	{
		AuroraMessage msg = new AuroraMessage("GuiMakeManualEdits");
		msg.setField("activity list", activities);
		msg.setField("manual edit list", manualEdits);
		msg.setField(ManualEditProcessor.EDIT_CONTEXT_PARAM, "user edit");

		GuiFacade.getDispatcher().sendMessage(msg);

		if (callback != null)
		{
			new MessageCallbackHelper(GuiFacade.getDispatcher().asPubSub(), "ManualEditsComplete", callback)
			{
				// Only adds synchronized, locking the helper instance while the inherited handling
				// runs.
				@Override
				public synchronized boolean receiveMsg(AuroraMessage msg)
				{
					return super.receiveMsg(msg);
				}
			}.initCallback();
		}
	}

	/**
	 * Sends GuiEditActivity tagged as a user edit. When there is a callback, it runs on
	 * ReplyFlushDispatches, which answers the FlushDispatches message sent here.
	 */
	protected void sendEditMessage(final GuiModelElementWrapper el, List<AttributeValue> slotsChanged, final Runnable callback)
	{
		AuroraMessage msg = new AuroraMessage("GuiEditActivity");
		msg.setField(EditRule.ID_PROP, el.getUniqueName());
		msg.setField(EditRule.SLOTS_CHANGED_PROP, slotsChanged);
		msg.setField(EditRule.EDIT_CONTEXT_PROP, "user edit");

		GuiFacade.getDispatcher().sendMessage(msg);

		if (callback != null)
		{
			new MessageCallbackHelper(GuiFacade.getDispatcher().asPubSub(), "ReplyFlushDispatches", callback)
				.sendMessage(new AuroraMessage("FlushDispatches"));
		}
	}
}
