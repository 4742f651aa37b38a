/*
 * Handles a request to add one resource requirement to an option of a scheduling element, then
 * repeats it down the element's child tree. fire reads the element, resource, option index and
 * quantity from the message. If permitEdit allows it, createAndConfigureRoe runs these steps in
 * order: create a hidden requirement, link it into the element's combinations and the resource's
 * required_by list, forward any slot edits, tell the GUI, recurse into children, and close the
 * tracked change event. While batch mode is on, BatchingHelper holds back the required_by and
 * requirement-list updates. They are sent once per resource and once per element when the stop
 * message arrives.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.tracking.ChangeTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateResourceOptionElement extends EditResourceCombination {
	public static final String CREATE_ROE_MSG = "GuiCreateResourceOptionElement";
	public static final String RESOURCE_PARAM = "resource";
	public static final String QUANTITY_PARAM = "quantity";
	
	private static final boolean CHECK_INHERIT_IN_PERMIT_EDIT = false;
	
	/**
	 * Built in initialize, so initialize must run before any fire that reaches sendCreationToGui
	 * without the massive-model shortcut.
	 */
	protected BatchingHelper _batchingHelper;
	
	public static final String START_BATCHING_DEPENDENT_EDITS = "StartBatchingDependentEdits";
	public static final String STOP_BATCHING_DEPENDENT_EDITS = "StopBatchingDependentEdits";
	
	public CreateResourceOptionElement() {
		super(CREATE_ROE_MSG);
	}
	
	public CreateResourceOptionElement(String msg) {
		super(msg);
	}

	public void initialize(SchedulingRuleActionHandler srah, ConfigObject config)
			throws DomainException {
		super.initialize(srah, config);
		_batchingHelper = new BatchingHelper(srah);
	}

	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// The message fields are read here only to pass them on. whichOption is unboxed at the
		// create call, so a message without it throws NullPointerException once the edit is
		// permitted.
		Identifier element = (Identifier)msg.getField(ID_PROP);
		Identifier resource = (Identifier)msg.getField(RESOURCE_PARAM);
		Integer whichOption = (Integer)msg.getField("whichOption");
		Double quantity = (Double)msg.getField(QUANTITY_PARAM);
		
		// When the edit is refused, the sender still gets a reply, with null as the value.
		if(permitEdit(srah, element, msg)) {
			Identifier newRoe = createAndConfigureRoe(srah, whichOption.intValue(), element, resource
					, quantity, msg);
			// The reply carries the new requirement, or null when element was null.
			// propagateCreationToChildren reads this reply as the first entry returned by
			// sendRuleMessage.
			srah.returnValue(msg, newRoe);			
		} else {
			srah.returnValue(msg, null);
		}
	}
	
	/**
	 * As written this returns true on every call. Subclasses can override it to veto, which makes
	 * fire reply null.
	 */
	protected boolean permitEdit(SchedulingRuleActionHandler srah, Identifier element, AuroraMessage msg) throws DomainException {
		boolean blockEdit = false;
		return !blockEdit;
	}
	
	/**
	 * Property values come straight from the message, not from the caller's arguments. A missing
	 * quantity is stored as 1.0, and the new requirement always starts invisible.
	 */
	protected Identifier createRoe(SchedulingRuleActionHandler srah, AuroraMessage msg, Identifier element) throws DomainException {
		Identifier newRoe = createResourceOptionElement(srah);
		Identifier resource = (Identifier)msg.getField(RESOURCE_PARAM);
		Integer whichOption = (Integer)msg.getField("whichOption");
		Double quantity = (Double)msg.getField(QUANTITY_PARAM);
		srah.setProperty(newRoe, "isVisible", Boolean.valueOf(false));
		srah.setProperty(newRoe, "element", element);	
		srah.setProperty(newRoe, "whichOption", whichOption);
		srah.setProperty(newRoe, "resource", resource);
		srah.setProperty(newRoe, QUANTITY_PARAM, (quantity != null) ? quantity : 1.0);
		return newRoe;
	}
	
	protected Identifier createResourceOptionElement(SchedulingRuleActionHandler rah) {
		return rah.createResourceRequirement();
	}
	
	/**
	 * The element's option list is updated first, then the resource's required_by list. Both lists
	 * are read back later by the GUI updates in sendCreationToGui.
	 */
	protected void linkRoeContext(SchedulingRuleActionHandler srah, int whichOption, Identifier element, Identifier resource, Identifier newRoe) throws DomainException {
		addRoeToCombination(srah, element, newRoe, whichOption);
		srah.addToList(resource, "required_by", newRoe);
	}

	/** This method will create a resource option element from the received 
	 * resource requirement message, then return it. */
	protected Identifier createAndConfigureRoe(SchedulingRuleActionHandler srah, int whichOption, Identifier element, Identifier resource, Double quantity, AuroraMessage msg)
			throws DomainException {
		// A null element creates nothing and returns null, so the caller replies null.
		if(element == null) return null;

		// Read before linkRoeContext adds the new entry, so it holds the element's combinations as
		// they were. It is passed on as the previous value for the requirement update or the batch
		// cache.
		List<ResourceCombination> oldRoL = srah.getPropertyValueMultiple(element, "resource requirement", true);
		
		Identifier newRoe = createRoe(srah, msg, element);
		linkRoeContext(srah, whichOption, element, resource, newRoe);
		
		// Slot edits are forwarded to the EditResourceOptionElement rule for the new requirement,
		// with sendDSV switched off.
		List<AttributeValue> slotsChangedArray = (List)msg.getField("slotsChangedArray");
		if(slotsChangedArray != null) {
			srah.sendRuleMessage("EditResourceOptionElement", new AttributeValue("name", newRoe)
					, new AttributeValue("slotsChangedArray", slotsChangedArray)
					, new AttributeValue("sendDSV", Boolean.FALSE));
		}
		// Flag 2 is set only for direct requests. Creations that a parent pushes down carry
		// inherit=TRUE and leave the child's flag as it is, the same as in
		// CreateResourceOptionList.
		if(!isFieldValue(msg, "inherit", Boolean.TRUE)) srah.setFlag(element, "resource requirement", 2);
		sendCreationToGui(srah, whichOption, element, resource, oldRoL, newRoe);
		// Runs after the GUI message, so a parent's insert is sent before any of its children's
		// inserts.
		propagateCreationToChildren(srah, whichOption, element, resource, quantity, newRoe);

		// Each level of the recursion reaches this line only after its whole subtree has been
		// processed.
		ChangeTracker.getChangeTracker().closeOutPendingEvent();
		return newRoe;
	}

	protected void sendCreationToGui(SchedulingRuleActionHandler srah,
			int whichOption, Identifier element, Identifier resource,
			List<ResourceCombination> oldRoL, Identifier newRoe)
			throws DomainException {
		// In a massive model this returns before any GUI message is sent and before anything is
		// cached for batching.
		if(CreationUtilities.IS_MASSIVE_MODEL) return;
		srah.sendAuroraMessage("DomainInsertResourceOptionElement", new AttributeValue("element", element)
				, new AttributeValue("whichOption", Integer.valueOf(whichOption))
				, new AttributeValue("roe", newRoe)
				, new AttributeValue("properties", srah.getPropertyMap(newRoe)));
		// While batching, only the insert message goes out at once. The required_by and
		// requirement updates wait in the helper until batching stops.
		if(_batchingHelper._isBatching) {
			_batchingHelper.cacheEdit(element, resource, oldRoL);
		} else {
			sendRequiredBy(srah, resource);
			sendRsrcReqUpdate(srah, element, oldRoL);
		}
	}

	protected void sendRequiredBy(SchedulingRuleActionHandler srah,
			Identifier resource) throws DomainException {
		// Builds a DomainSetValue message for the resource whose changedAttributes holds one
		// entry: the resource's full current required_by list.
		List<AttributeValue> rsrcChangeList = new ArrayList<AttributeValue>(1);
		rsrcChangeList.add(new AttributeValue("required_by"
				, srah.getPropertyValueMultiple(resource, "required_by", false)));
		AttributeValue[] requiredByFields = new AttributeValue[] { new AttributeValue("uniqueName", resource)
				, new AttributeValue("changedAttributes", rsrcChangeList)};
		srah.sendAuroraMessage("DomainSetValue", requiredByFields);
	}

	protected void propagateCreationToChildren(SchedulingRuleActionHandler srah,
			int whichOption, Identifier element, Identifier resource
			, Double quantity, Identifier roe)
			throws DomainException {
		// The child list goes into a HashSet, so a child listed twice gets only one requirement.
		// Children are visited in no set order.
		List<Identifier> childList = srah.getPropertyValueMultiple(element, "children", true);
		if(childList != null) {
			Set<Identifier> children = new HashSet<Identifier>();
			children.addAll(childList);
			for(Object child : children) {
				AttributeValue[] childFields = new AttributeValue[] {
						new AttributeValue(ID_PROP, child)
						, new AttributeValue("whichOption", Integer.valueOf(whichOption))
						, new AttributeValue(RESOURCE_PARAM, resource)
						, new AttributeValue(QUANTITY_PARAM, quantity)
						, new AttributeValue("inherit", Boolean.TRUE)
				};
				// The child's copy goes through this same rule with inherit=TRUE, so grandchildren
				// are reached by the child's own propagation step.
				List<Identifier> retVals = srah.sendRuleMessage("CreateResourceOptionElement", childFields);
				Identifier childROE = retVals.get(0);
				// A child whose rule replied null, for example because permitEdit refused it, is
				// not linked.
				if(childROE != null) {
					// Links both ways: the child's requirement points to this one as its parent,
					// and this one lists it among its children.
					srah.setProperty(childROE, "parent", roe);
					srah.addToList(roe, "children", childROE);
				}
			}			
		}
	}

	protected void addRoeToCombination(SchedulingRuleActionHandler srah,
			Identifier element, Identifier roe, int whichOption) throws DomainException {
		// The new entry is added to the list for option whichOption inside the value returned by
		// MasterCloner.clone. That whole list is then written back with setProperty instead of
		// being changed in place.
		List<ResourceCombination> rols = MasterCloner.clone(srah.getPropertyValueMultiple(element, "resource requirement", false));
		List<Identifier> roes = getResourceOptionElement(whichOption, rols);
		roes.add(roe);
		srah.setProperty(element, "resource requirement", rols);
	}

	/** Collects GUI updates while batching is switched on and sends them when it is switched off. */
	protected class BatchingHelper implements Subscriber {
		/**
		 * This flag is read directly by sendCreationToGui to decide whether to cache an edit or
		 * send it at once.
		 */
		public boolean _isBatching = false;
		/**
		 * A set, so a resource changed several times while batching gets one required_by message
		 * at flush.
		 */
		protected Set<Identifier> _batchedUpdatedResources = new HashSet<Identifier>();
		/**
		 * Maps each element to its combinations as they stood at the first cached edit for that
		 * element.
		 */
		protected Map<Identifier, List<ResourceCombination>> _batchedUpdatedElements = 
			new HashMap<Identifier, List<ResourceCombination>>();
		protected SchedulingRuleActionHandler _srah;
		
		public BatchingHelper(SchedulingRuleActionHandler srah) {
			_srah = srah;
			// Subscribed from construction, which happens in initialize, so each rule instance's
			// helper hears every start and stop message from then on.
			MessagingFacade.coreDispatcher().subscribe(this, START_BATCHING_DEPENDENT_EDITS);
			MessagingFacade.coreDispatcher().subscribe(this, STOP_BATCHING_DEPENDENT_EDITS);
		}
		
		public void setBatchMode(boolean isBatching) {
			// No nesting count is kept. A second start does nothing, and the first stop flushes
			// everything.
			if(_isBatching == isBatching) return;
			if(_isBatching) { // switching from batching to non-batching
				// The cached edits are sent while the flag still reads true, and the flag is
				// cleared only after that.
				sendWaitingEdits();
				_isBatching = false;
			} else {
				_isBatching = true;
			}
		}
		
		protected void cacheEdit(Identifier element, Identifier resource
				, List<ResourceCombination> oldRoL) {
			_batchedUpdatedResources.add(resource);
			// Only the first old list is kept. For example, two creations on element E during one
			// batch cache the list from before both, so the flush reports E's change relative to
			// the state before the batch.
			if(!_batchedUpdatedElements.containsKey(element))
				_batchedUpdatedElements.put(element, oldRoL);
		}
		
		protected void sendWaitingEdits() {
			// All resources are flushed before any element. Each collection is cleared after its
			// loop so the next batch starts empty.
			for(Identifier rsrc: _batchedUpdatedResources) sendExceptionSafeRequiredBy(rsrc);
			_batchedUpdatedResources.clear();
			for(Identifier el: _batchedUpdatedElements.keySet()) sendExceptionSafeRsrcReqUpdate(el);
			_batchedUpdatedElements.clear();
		}

		/**
		 * A DomainException goes to the central server handler instead of being thrown, so one
		 * failing send does not stop the rest of the flush.
		 */
		protected void sendExceptionSafeRequiredBy(Identifier rsrc) {
			try { sendRequiredBy(_srah, rsrc);
			} catch (DomainException e) { CentralExceptionHandler.getInstance(
					CentralExceptionHandler.AppSystem.SERVER).handleException(e); }
		}

		protected void sendExceptionSafeRsrcReqUpdate(Identifier el) {
			try { sendRsrcReqUpdate(_srah, el, _batchedUpdatedElements.get(el));
			} catch (DomainException e) { CentralExceptionHandler.getInstance(
					CentralExceptionHandler.AppSystem.SERVER).handleException(e); }
		}
		
		public boolean receiveMsg(AuroraMessage msg) {
			if(START_BATCHING_DEPENDENT_EDITS.equals(msg.getMsgName())) {
				setBatchMode(true);
			} else if(STOP_BATCHING_DEPENDENT_EDITS.equals(msg.getMsgName())) {
				setBatchMode(false);
			}
			// Returns true for every message, whatever its name.
			return true;
		}
	}
}
