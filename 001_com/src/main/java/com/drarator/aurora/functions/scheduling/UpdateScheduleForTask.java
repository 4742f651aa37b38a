/*
 * Reschedules a chosen set of activity instances in two message-driven steps. First, each activity
 * gets a manual edit that pins its current start or end and its resource choices, and all of these
 * go out in one GuiMakeManualEdits message. When ManualEditsComplete arrives, each activity is
 * unscheduled and one lightweight targeted schedule request is dispatched for all of them. The ids
 * and edits lists are parallel and matched by index. The data model and dispatcher set in the
 * constructor are shared by every step.
 */
package com.drarator.aurora.functions.scheduling;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessageCallbackHelper;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.rules.EditActivity;
import com.drarator.aurora.model.rules.ManualEditProcessor;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.spatial.control.ManualEditManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateScheduleForTask {

	private static final Logger LOGGER =
		LoggerFactory.getLogger(ManualEditManager.class);

	protected SchedulingDomainModel _dataModel;
	protected Dispatcher _dispatcher;
	
	public UpdateScheduleForTask(Dispatcher dispatcher, SchedulingDomainModel dataModel)
	{
		_dispatcher = dispatcher;
		_dataModel = dataModel;
	}
	
	/**
	 * Step 1 runs at once on the caller's thread. Step 2 is the callback that sendManualEdits ties
	 * to ManualEditsComplete, so unscheduling starts only after the manual edits are acknowledged.
	 * An empty ids list still sends an empty edit message, but step 2 then does nothing and
	 * finRunnable is never run.
	 */
	public void performTargetedReschedule(final List<Identifier> ids,
			final List<ManualSchedEdits> edits,
			Runnable finRunnable)
	{
		Runnable step2Finalize = new Runnable()
		{
			public void run()
			{
				LOGGER.debug("step 2. reschedule");
		    	if (ids.size() > 0)
		    	{
		    		unschedule(ids);
		    		scheduleSpecified(ids);
		    		// finRunnable is tied to DoneSendingScheduleInfo, not to the return of this
		    		// method.
		    		if (finRunnable != null)
		    		{
		    		    new MessageCallbackHelper(_dispatcher, "DoneSendingScheduleInfo", finRunnable).initCallback();
		    		}
		    	}
			}
		};
		Runnable step1SendFakeEdit = new Runnable()
		{
			public void run()
			{
				LOGGER.debug("step 1. sending fake manual edit");
		    	maybeSendFakeManualEdit(ids, edits, step2Finalize);
			}
		};
		step1SendFakeEdit.run();
	}
	
	private void unschedule(List<Identifier> ids)
	{
		for (Identifier id : ids) {
			// One unschedule message per id, each with rollbackAllWindows set, all sent before the
			// targeted schedule request is built.
			AuroraMessage unscheduleMessage = new AuroraMessage("GuiUnscheduleInstance");
	    	unscheduleMessage.setField("instance", id);
	    	unscheduleMessage.setField("rollbackAllWindows", Boolean.TRUE);
	    	_dispatcher.acceptMsg(unscheduleMessage);
		}
	}

	private void scheduleSpecified(List<Identifier> ids) {
		Identifier[] tasks = new Identifier[ids.size()];
		tasks = ids.toArray(tasks);

		List<AttributeValue> supplementalParams = new ArrayList<AttributeValue>();
		supplementalParams.add(new AttributeValue("check manual state", Boolean.FALSE));
		supplementalParams.add(new AttributeValue("lightweight", Boolean.TRUE));

		AuroraMessage schedMessage = new AuroraMessage("RequestTargetedSchedule");
		schedMessage.setField("tasks", tasks);
		schedMessage.setField("supplemental params", supplementalParams);
		schedMessage.setField("key", "ScheduleAction");
		_dispatcher.acceptMsg(schedMessage);
	}
	
	private void maybeSendFakeManualEdit(List<Identifier> ids, List<ManualSchedEdits> updateResults, Runnable callback) {
		    	List<Identifier> sendIds = new ArrayList<Identifier>();
		    	List<ManualSchedEdits> manualEdits = new ArrayList<ManualSchedEdits>();
		    	// updateResults is read at the same index as ids, so it must hold at least as many
		    	// entries; a null entry is allowed and gets a fresh edit. Ids that are not
		    	// Activities are dropped from both output lists, which keeps them aligned.
		    	for (int ii = 0; ii < ids.size(); ii++)
		    	{
		    		Identifier id = ids.get(ii);
		    		ManualSchedEdits updateResult = updateResults.get(ii);
		    		ManualSchedEdits manualEdit = getFakeManualEdit(id, updateResult);
		    		if (manualEdit != null)
		    		{
		    			sendIds.add(id);
		    			manualEdits.add(manualEdit);
		    		}
		    	}
		    	// Called even when no edit survives, so the callback is still registered and step
		    	// 2 still runs.
		    	sendManualEdits(sendIds, manualEdits, callback);
    }
	
	protected void sendManualEdits(List<Identifier> activities, List<ManualSchedEdits> manualEdits,
			Runnable callback)
	{
		AuroraMessage msg = new AuroraMessage("GuiMakeManualEdits");
		msg.setField("activity list", activities);
		msg.setField("manual edit list", manualEdits);
		msg.setField(ManualEditProcessor.EDIT_CONTEXT_PARAM, "user edit");
		// The edits go out through the GuiFacade dispatcher's sendMessage, while the completion
		// callback listens on the dispatcher held by this object.
		GuiFacade.getDispatcher().sendMessage(msg);
		if (callback != null)
		{
			new MessageCallbackHelper(_dispatcher, "ManualEditsComplete", callback)
			{
				@Override
				public synchronized boolean receiveMsg(AuroraMessage msg)
				{
					boolean toReturn = super.receiveMsg(msg);
					return toReturn;
				}
			}.initCallback();
		}
    }

	
	/**
	 * Returns null when the id has no element or the element is not an Activity. The real edits
	 * are cloned, so the caller's object is not changed.
	 */
	protected ManualSchedEdits getFakeManualEdit(Identifier id, ManualSchedEdits realEdits)
	{
    	ModelElement el = _dataModel.getModelElement(id);
    	if (el != null && el instanceof Activity)
    	{
    		Activity act = (Activity)el;
    		ManualSchedEdits fakeEdits = realEdits == null ? new ManualSchedEdits() : realEdits.clone();
    		// If the user set neither a manual start nor a manual end, the current date is pinned:
    		// the end date for backward-scheduled activities and the start date otherwise.
    		if (fakeEdits.getManualStartDate() == null && fakeEdits.getManualEndDate() == null)
    		{
    			if ("backward schedule".equals(act.getPropertyValue("schedule method")))
    				fakeEdits.setManualEndDate(act.getEndDate());
    			else
    				fakeEdits.setManualStartDate(act.getStartDate());
    		}
    		// Resources already named as the original assignment of a real edit get no second
    		// edit.
    		Set<Identifier> manualEditRsrcOrigins = new HashSet<Identifier>();
    		if (realEdits != null && realEdits.getAssignmentEdits() != null)
    		{
        		for (ResourceAssignmentEdit assignmentEdit : realEdits.getAssignmentEdits())
        		{
        			manualEditRsrcOrigins.add(assignmentEdit.getOrigAssignment());
        		}
    		}
    		
    		Set<Identifier> constrainedRsrcs = new HashSet<Identifier>();
    		List<ResourceAssignment> assignments = act.getResourceAssignments();
    		// Only the first assignment seen for each resource id is considered. The id is
    		// recorded before the option check, so a later assignment of the same resource is
    		// skipped even when the first one had no resource option. Example: R1 with option O1,
    		// R1 with option O2, and R2 already edited yield one edit, for R1 with O1.
    		for (ResourceAssignment assignment : assignments)
    		{
    			if (manualEditRsrcOrigins.contains(assignment.getResourceId()) ||
    					constrainedRsrcs.contains(assignment.getResourceId()))
    			{
    				continue;
    			}
    			constrainedRsrcs.add(assignment.getResourceId());
    			if (assignment.getResourceOptionElementId() == null)
    				continue;
    			// The same resource is given as both the original and the new one, with the
    			// current quantity, so the resource choice stays as it is.
    			fakeEdits.addAssignmentEdit(
    					new ResourceAssignmentEdit(assignment.getResourceOptionElementId(),
    							assignment.getResourceId(), assignment.getResourceId(),
    							assignment.getQuantity()));
    		}
    		return fakeEdits;
    	}
    	return null;
    }
	
	/**
	 * Sends one GuiEditActivity message per pair, in list order.
	 */
	protected void sendEdits(List<Pair<Identifier, List<AttributeValue>>> finalEdits)
	{
		for (Pair<Identifier, List<AttributeValue>> edit : finalEdits)
		{
			Identifier id = edit.getFirst();
			List<AttributeValue> slotsChanged = edit.getSecond();
			sendEdit(id, slotsChanged);
		}
	}
	
	protected void sendEdit(Identifier id, List<AttributeValue> slotsChanged)
	{
		AuroraMessage editMsg = new AuroraMessage("GuiEditActivity");
		editMsg.setField(EditActivity.ID_PROP, id);
		editMsg.setField(EditActivity.SLOTS_CHANGED_PROP, slotsChanged);
		_dispatcher.acceptMsg(editMsg);
	}
	
	
}
