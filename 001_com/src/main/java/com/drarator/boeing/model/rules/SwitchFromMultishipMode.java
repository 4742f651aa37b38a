package com.drarator.boeing.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The delete and update sets are static, so every instance and subclass works on the same
 * collections and runs must not overlap.
 */
public class SwitchFromMultishipMode extends SchedulingMessageRule {
	public static final String START_MULTISHIP_CLR_MSG = "StartMultishipClearMsg";

	public static final String COMPLETE_MULTISHIP_CLR_MSG = "CompleteMultishipClearMsg";

	public static final String LINE_NUMBER_PARAM = "line number";

	protected static Set<Identifier> _rsrcsToDelete;

	protected static Set<Identifier> _rsrcSetsToDelete;

	protected static Set<Identifier> _roesToUpdate;

	static SwitchFromMultishipMode _instance = null;

	public static SwitchFromMultishipMode getInstance() {
		return _instance;
	}

	public SwitchFromMultishipMode() {
		super("Not Triggered");
		// Only the first no-argument instance is recorded; instances built with a trigger message
		// never replace it.
		if (_instance == null) {
			_instance = this;
		}
	}

	public SwitchFromMultishipMode(String triggerMsg) {
		super(triggerMsg);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// Safety net - if there are no generated resources then we skip this
		if (SwitchToMultishipMode._multishipMappings._multiShipMappings.size() == 0)
			return;

		_rsrcsToDelete = new HashSet<Identifier>();
		_rsrcSetsToDelete = new HashSet<Identifier>();
		_roesToUpdate = new HashSet<Identifier>();

		srah.sendAuroraMessage(new AuroraMessage(START_MULTISHIP_CLR_MSG));

		// A null line number makes clearMappings a no-op, yet the start and complete messages are
		// still sent.
		String lineNumber = (String) msg.getField(LINE_NUMBER_PARAM);
		clearMappings(srah, lineNumber);

		deleteEls(srah, "DestroyResource", _rsrcsToDelete);
		deleteEls(srah, "DestroyResourceSet", _rsrcSetsToDelete);
		// We are done
		srah.sendAuroraMessage(new AuroraMessage(COMPLETE_MULTISHIP_CLR_MSG));
	}

	protected boolean isCorrectBasis(SchedulingRuleActionHandler srah,
			Identifier id) throws DomainException {
		// An element with no "management basis" counts as matching any basis.
		String managementBasis = (srah.hasProperty(id,
				"management basis") ? (String) srah
				.getPropertyValueSingle(id,
						"management basis") : null);
		if (managementBasis == null) {
			return true;
		}
		return getBasis().equals(managementBasis);
	}

	protected String getBasis() {
		return "line number";
	}

	protected void deleteEls(SchedulingRuleActionHandler srah, String rule,
			Set<Identifier> ids) throws DomainException {
		for (Identifier id : ids) {
			AttributeValue[] fields = { new AttributeValue(
					"name", id) };
			srah.sendRuleMessage(rule, fields);
		}
	}

	public void clearMappings(SchedulingRuleActionHandler srah,
			String lineNumber) throws DomainException {
		if (lineNumber == null)
			return;

		Set<Identifier> allMultipliedResources;
		// Go over all mappings that exist
		allMultipliedResources = SwitchToMultishipMode._multishipMappings._needsConversion
				.keySet();
		// Copy the elements to a new list to avoid concurrent modifications
		Set<Identifier> temp = new HashSet<Identifier>(
				allMultipliedResources.size());
		temp.addAll(allMultipliedResources);
		allMultipliedResources = temp;

		// Only "resource" elements are handled; a missing "elem_type" throws a
		// NullPointerException here.
		for (Identifier rsrc : allMultipliedResources) {
			if (((String) srah
					.getPropertyValueSingle(rsrc, "elem_type"))
					.equals("resource")) {
				removeSubInstances(srah, rsrc, false, lineNumber);
			}
		}

		// Note that we do not delete here since removeSubInstances already
		// removes the appropriate resources and resource sets
		// Simply remove the mappings
		SwitchToMultishipMode._multishipMappings.removeLineNumberRefs(lineNumber);

		List<ModelElement> rsrcSets = srah
				.getElementsOfType("resource_set");
		// Resource sets tagged with this line number are deleted even if no multiplied resource
		// referred to them.
		for (ModelElement set : rsrcSets)
		{
			String setLn = (String) set.getPropertyValue(LINE_NUMBER_PARAM);
			if (Objects.equal(setLn, lineNumber))
				_rsrcSetsToDelete.add(set.getId());
		}
			
		SwitchToMultishipMode.refreshRoesInAurora(srah, _roesToUpdate);
	}

	/**
	 * Delete all multiship mapped children, and remove the appropriate mappings
	 */
	public void removeSubInstances(SchedulingRuleActionHandler srah,
			Identifier id) throws DomainException {
		// The shared sets are reset, so this public overload must not run while fire or
		// clearMappings are still collecting.
		_rsrcsToDelete = new HashSet<Identifier>();
		_rsrcSetsToDelete = new HashSet<Identifier>();
		_roesToUpdate = new HashSet<Identifier>();

		removeSubInstances(srah, id, true, null);

		// Refreshes are sent before the deletes, the same order the Multipos clear uses.
		SwitchToMultishipMode.refreshRoesInAurora(srah, _roesToUpdate);
		deleteEls(srah, "DestroyResource", _rsrcsToDelete);
		deleteEls(srah, "DestroyResourceSet", _rsrcSetsToDelete);
	}

	// Little hack. If lineNumber is not null, it should only delete the
	// resources with that line number
	protected void removeSubInstances(SchedulingRuleActionHandler srah,
			Identifier id, boolean detailedSetCheck, String lineNumber)
			throws DomainException {
		// Only instances can have sub instances to delete
		boolean isInstance = (boolean) srah.getPropertyValueSingle(id,
				"isInstance");
		if (!isInstance)
			return;

		List<Identifier> children = (List<Identifier>) srah
				.getPropertyValueMultiple(id, "children", false);

		// No children -> no multiship resources to delete
		if (children == null || children.size() == 0)
			return;

		// Check that the basis is the same as this expects. Can only delete our own children
		if (!isCorrectBasis(srah, children.get(0)))
			return;

		// Remove anything that is a resource set only associated with the
		// deleted resources

		// Get the list of resourceSets that need to be updated
		List<Identifier> resourceSetsToModify = (List<Identifier>) srah
				.getPropertyValueMultiple(id, "member_of", true);
		// A null "member_of" list would throw here.
		for (Identifier resourceSet : resourceSetsToModify) {
			// checkRemoveResourceSets will add the removed ResourcesSets to the
			// global set of Resources Sets to Remove!
			List<Identifier> removedSets = checkRemoveResourceSets(srah,
					resourceSet, detailedSetCheck, lineNumber);
			if (removedSets != null && removedSets.size() > 0) {
				List<Identifier> setRoeIds = (List<Identifier>) srah
						.getPropertyValueMultiple(resourceSet,
								"required_by", false);
				if (setRoeIds != null)
					_roesToUpdate.addAll(setRoeIds);
			}
		}

		// Collect the resource's order entries so they are refreshed later
		List<Identifier> roeIds = (List<Identifier>) srah
				.getPropertyValueMultiple(id, "required_by", false);
		if (roeIds != null)
			_roesToUpdate.addAll(roeIds);

		// Go over all generated resources
		destroyChildren(srah, id, lineNumber);
	}

	// Returns the removed resource sets
	protected List<Identifier> checkRemoveResourceSets(
			SchedulingRuleActionHandler srah, Identifier parentSet,
			boolean detailedSetCheck, String lineNumber)
			throws DomainException {
		List<Identifier> children = (List<Identifier>) srah
				.getPropertyValueMultiple(parentSet,
						"children", true);
		if (children == null)
			return null;
		List<Identifier> removedRsrcSets = new ArrayList<Identifier>(
				children.size());
		for (Identifier child : children) {
			// Children already deleted from the model are skipped.
			if (!srah.hasElement(child) || !isCorrectBasis(srah, child))
				continue;
			String currLineNumber = (String) srah.getPropertyValueSingle(child,
					LINE_NUMBER_PARAM);
			// A set is kept if its line number differs from the requested one or, with the
			// detailed check, if it is tied to more than one line-specific resource.
			if ((lineNumber != null && !lineNumber.equals(currLineNumber))
					|| (detailedSetCheck && !singlePlaneSpecificRsrc(srah,
							child)))
				continue;
			removedRsrcSets.add(child);
			_rsrcSetsToDelete.add(child);
		}
		return removedRsrcSets;
	}

	protected boolean singlePlaneSpecificRsrc(SchedulingRuleActionHandler srah,
			Identifier child) throws DomainException {
		List<Identifier> resources = (List<Identifier>) srah
				.getPropertyValueMultiple(child, "resources",
						false);
		// A set with zero or one resource cannot span several line-specific parents.
		if (resources == null || resources.size() <= 1) {
			return true;
		}
		int planeSpecCount = 0;
		for (Identifier rsrc : resources) {
			Identifier rsrcParent = (Identifier) srah.getPropertyValueSingle(
					rsrc, "parent");
			if (rsrcParent == null)
				continue;
			if (SwitchToMultishipMode._multishipMappings.hasLineSpecificMapping(rsrcParent))
				planeSpecCount++;

			// Returns false as soon as a second resource with a line-specific parent is found; for
			// resources A, B, C under mapped parents, it stops at B.
			if (planeSpecCount > 1)
				return false;
		}
		return true;
	}

	// Right now we only handle a single level of multiship children
	protected void destroyChildren(SchedulingRuleActionHandler srah,
			Identifier rsrcId, String lineNumber) throws DomainException {
		// Only direct children are collected; grandchildren are not visited. A null children list
		// would throw.
		List<Identifier> children = (List<Identifier>) srah
				.getPropertyValueMultiple(rsrcId, "children", true);
		for (Identifier child : children) {
			if (!isCorrectBasis(srah, child))
				continue;
			String currLineNumber = (String) srah.getPropertyValueSingle(child,
					LINE_NUMBER_PARAM);
			if (lineNumber != null && !lineNumber.equals(currLineNumber))
				continue;
			_rsrcsToDelete.add(child);
		}
	}
}
