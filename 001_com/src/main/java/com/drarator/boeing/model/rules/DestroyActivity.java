/*
 * Extends activity destruction with cleanup of IP numbers and of the links other activities hold
 * to the one being destroyed. Before destruction, doPreDestroyProcessing releases the IP number of
 * instances. Unless the deletion is part of a flow delete, it then repairs chains so neighbours
 * bypass the removed activity, drops it from compatible partners and clears its job relationships.
 * After removal the destroyed-jobs count is updated.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DestroyActivity extends com.drarator.aurora.model.rules.DestroyActivity {
	/**
	 * Obtained once per rule object from the static IP number manager factory; releaseIp is given
	 * both the element and its IP.
	 */
	protected BoeingUniqueIdManager _ipMgr;
	
	public DestroyActivity() {
		super();
		_ipMgr = BoeingUniqueIdManager.getIpNumberManager();
	}
	
	
	@Override
	protected void sendRemovalNotification(
			SchedulingRuleActionHandler srah, Identifier name, boolean flowDelete)
					throws DomainException {
		super.sendRemovalNotification(srah, name, flowDelete);
		
		// The count is updated only after the base notification has been sent.
		TrackChanges.updateJobsDestroyedCount(srah);
	}
	
	
	@Override
	protected void doPreDestroyProcessing(SchedulingRuleActionHandler srah, 
			AuroraMessage msg, Identifier name) throws DomainException {
	
		// The IP number is freed for reuse only for instances; a null isInstance value counts as
		// not an instance.
		if (Boolean.TRUE.equals(srah.getPropertyValueSingle(name, "isInstance"))) {
			String ipNumber = (String)srah.getPropertyValueSingle(name, "IP Number");
			if (ipNumber != null) {
				_ipMgr.releaseIp(name, ipNumber);
			}
		}
		
		// A missing flowDelete field counts as false, so full cleanup runs; DestroyActivities
		// always sends false.
		Boolean flowDelete = (Boolean)msg.getField("flowDelete");
		if (flowDelete != null && flowDelete.booleanValue()) {
			return;
		}
		
		
		if (srah.hasProperty(name,"compatible activities")) {
			List<Pair<Identifier,Boolean>> compatibles = srah.getPropertyValueMultiple(name, "compatible activities", false);
				if (compatibles != null) {
				for (Pair<Identifier,Boolean> nextCompatible : compatibles) {
					// Partners already gone from the model are skipped, and only the first element
					// of each pair is used.
					if (nextCompatible != null && srah.hasElement(nextCompatible.getFirst())) {
						EditActivity.removeCompatibleActivity(srah, nextCompatible.getFirst(), name);
					}
				}
			}
		}
		
		// Predecessors and feeders are handled before successors because getPrimarySuccessor needs
		// each successor's chain predecessor list still to start with this activity. The successor
		// block below removes the activity from those lists.
		if (srah.hasProperty(name, "chain predecessor")) {
			List<Identifier> preds = srah.getPropertyValueMultiple(name,"chain predecessor", false);
			if (preds!=null) {
				for (Identifier pred : preds)	{
					if(srah.hasElement(pred)) {
						// Example: in a chain P to D to S where S's first predecessor is D,
						// deleting D turns P's successors [D] into [S].
						resolvePrimarySuccessors(srah, pred, name);
					}
				}
			}
		}

		if (srah.hasProperty(name, "chain feeder(s)")) {
			List<Identifier> feeders = srah.getPropertyValueMultiple(name, "chain feeder(s)", false);
			if(feeders!=null) {
				for (Identifier feeder : feeders) {
					if(srah.hasElement(feeder)) {
						resolvePrimarySuccessors(srah, feeder, name);
					}
				}
			}
		}
		
		if (srah.hasProperty(name, "chain successor(s)")) {
			List<Identifier> succs = srah.getPropertyValueMultiple(name, "chain successor(s)", false);
			if(succs!=null) {
				for (Identifier succ : succs)	{
					if(srah.hasElement(succ)) {
						// A buffer successor inherits the removed activity's first predecessor, so
						// in P to D to S a buffer S gets [P]. Any other successor just loses D,
						// and feeders lose it in both cases.
						if(isBufferEl(srah,succ)) {
							resolvePredecessors(srah, succ, "chain predecessor",name);
						} else {
							removeIdFromList(srah,succ, "chain predecessor",name);
						}
						removeIdFromList(srah,succ, "chain feeder(s)", name);
					}
				}
			}
		}

		// Job relationships are cleared through EditUtilities only when they are set, so no edit
		// is sent for values that are already empty.
		if (srah.hasProperty(name, "primary job") && srah
				.getPropertyValueSingle(name, "primary job") != null) {
			EditUtilities.editActivity(srah, name, "primary job", null);
		}

		if (srah.hasProperty(name, "job segments")) {
			List<Identifier> segments = srah.getPropertyValueMultiple(name, "job segments", false);
			if (segments != null && segments.size() > 0) {
				EditUtilities.editActivity(srah, name, "job segments", new ArrayList<Identifier>());
			}
		}

		if (srah.hasProperty(name, "parent job") && srah
				.getPropertyValueSingle(name, "parent job") != null) {
			EditUtilities.editActivity(srah, name, "parent job", null);
		}

		// Only a null check applies here, so an empty child job list is still reset to a new empty
		// list.
		if (srah.hasProperty(name, "child job") &&
				((List<Identifier>)srah.getPropertyValueMultiple(name, "child job", false)) != null) 

			EditUtilities.editActivity(srah, name, "child job", new ArrayList<Identifier>());
		
	}
				
				
	/**
	 * A missing property or a null value means the task is not a buffer.
	 */
	protected boolean isBufferEl(SchedulingRuleActionHandler srah, Identifier task) throws DomainException {
		if (srah.hasProperty(task, "is buffer element"))
		{
			Boolean isBuffer = (Boolean)srah.getPropertyValueSingle(task, "is buffer element");
			if (isBuffer != null && isBuffer.booleanValue()) return true;
		}
		return false;
	}
				
				
	private void removeIdFromList(SchedulingRuleActionHandler srah, Identifier owner,
			String property, Identifier toRemove) throws DomainException {
		if (!srah.hasProperty(owner, property)) return;
		List<Identifier> list = srah.getPropertyValueMultiple(owner, property, false);
		if (list == null || !list.contains(toRemove)) return;
		// oldList holds the contents before removal and is sent as the previous value. The while
		// loop removes every duplicate, so [A, B, A] minus A gives [B].
		List<Identifier> oldList = new ArrayList<Identifier>(list);
		while (list.contains(toRemove)) {
			list.remove(toRemove);
		}
		srah.sendDomainSetValue(owner, new AttributeValue(property, list), oldList);
	}
				
	// Replaces toRemove in the owner's successors with toRemove's primary successor
	private void resolvePrimarySuccessors(SchedulingRuleActionHandler srah, Identifier owner, Identifier toRemove) throws DomainException {
		// Computed before the owner's list changes. It is null when the removed activity has no
		// primary successor, and then the entry is only dropped.
		Identifier replacement = getPrimarySuccessor(srah,toRemove);
		List<Identifier> list = srah.getPropertyValueMultiple(owner, "chain successor(s)", false);
		if (list != null && list.contains(toRemove)) {
			List<Identifier> oldList = new ArrayList<Identifier>(list);
			while (list.contains(toRemove)) {
				list.remove(toRemove);
			}
			if (replacement != null) {
				list.add(replacement);
			}
			srah.sendDomainSetValue(owner, new AttributeValue("chain successor(s)", list), oldList);
		}
		// For a buffer owner, the fed element is set directly and also announced with the removed
		// activity as the old value. It becomes null when no replacement exists.
		if (isBufferEl(srah,owner)) {
			srah.setProperty(owner, "critical chain element fed", replacement);
			srah.sendDomainSetValue(owner, new AttributeValue("critical chain element fed", replacement), toRemove);
		}
	}


	private void resolvePredecessors(SchedulingRuleActionHandler srah, Identifier owner, String property, Identifier toRemove) throws DomainException {
		if (!srah.hasProperty(owner, property)) return;
		// The replacement is the removed activity's first chain predecessor, or null if it has
		// none.
		Identifier replacement = getPredecessor(srah,toRemove);
		List<Identifier> list = srah.getPropertyValueMultiple(owner, property, false);
		if (list == null || !list.contains(toRemove)) return;
		List<Identifier> oldList = new ArrayList<Identifier>(list);
		while (list.contains(toRemove)) {
			list.remove(toRemove);
		}
		if (replacement != null) {
			list.add(replacement);
		}
		srah.sendDomainSetValue(owner, new AttributeValue(property, list), oldList);
	}
				

	// The primary successor is the first successor whose first predecessor is the task itself
	private Identifier getPrimarySuccessor(SchedulingRuleActionHandler srah, Identifier task)
			throws DomainException
	{
		List<Identifier> list = (List<Identifier>)srah.getPropertyValueMultiple
				(task, "chain successor(s)", false);
		if (list == null || list.size()==0) return null;
		Iterator iterator = list.iterator();
		while (iterator.hasNext()) {
			Identifier id = (Identifier) iterator.next();
			// Example: task T with successors [A, B], where A's first predecessor is X and B's is
			// T, yields B.
			if (task.equals(getPredecessor(srah,id))) return id;
		}
		return null;
	}

	private Identifier getPredecessor(SchedulingRuleActionHandler srah, Identifier task)
			throws DomainException
	{
		List<Identifier> list = null;
		// An element no longer in the model has no predecessor.
		if (srah.hasElement(task)) {
			list = (List<Identifier>)srah.getPropertyValueMultiple(task, "chain predecessor", false);
		}
		if (list == null || list.isEmpty()) return null;
		return list.get(0);
	}
	
}
