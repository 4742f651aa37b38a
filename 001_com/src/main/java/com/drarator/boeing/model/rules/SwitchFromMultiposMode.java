/*
 * Clears position-based sub-resources, reusing the multiship clearing logic with the position
 * basis. fire resets the static collection sets, then walks each resource instance that has
 * children, gathering its sub-resources, resource sets and order entries. It then refreshes the
 * entries, destroys what was gathered and empties the shared position mappings. No line number is
 * passed, so children are filtered only by basis.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SwitchFromMultiposMode extends SwitchFromMultishipMode {
	public static final String TRIGGER_MSG = "SwitchFromMultiposModeMsg";

	public SwitchFromMultiposMode() {
		super(TRIGGER_MSG);
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg)
			throws DomainException {
		// These fields are static and shared with the superclass, so fresh sets keep ids gathered
		// by an earlier run from being destroyed again.
		_rsrcsToDelete = new HashSet<Identifier>();
		_rsrcSetsToDelete = new HashSet<Identifier>();
		_roesToUpdate = new HashSet<Identifier>();
		
		clearMappings(srah);

		SwitchToMultishipMode.refreshRoesInAurora(srah, _roesToUpdate);
		deleteEls(srah, "DestroyResource", _rsrcsToDelete);
		deleteEls(srah, "DestroyResourceSet", _rsrcSetsToDelete);
		// The mappings are emptied only after the destroy messages have been sent.
		SwitchToMultiposMode._positionMappings.clearMappings();
	}

	@Override
	protected String getBasis() {
		return SwitchToMultiposMode.BASIS;
	}

	// Just like super, except go over positions.
	public void clearMappings(SchedulingRuleActionHandler srah)
			throws DomainException {
		List<ModelElement> resourceEls = srah.getObjectModel().getElementsOfType("resource");
		// The loop runs over a copy because the removal steps may change the model's own element
		// list while iterating.
		List<ModelElement> safeRsrcEls = new ArrayList<ModelElement>(
				resourceEls.size());
		safeRsrcEls.addAll(resourceEls);

		for (ModelElement resourceEl : safeRsrcEls) {
			// Make sure it is an instance and not abstract!
			if ((resourceEl instanceof Resource)
					&& ((Resource) resourceEl).getIsInstance()) {
				List<Identifier> children = ((Resource) resourceEl)
						.getChildren();
				if ((children == null) || (children.isEmpty()))
					continue;

				// true turns on the detailed set check: a resource set is marked only if at most
				// one of its resources has a parent with a line-specific mapping. null turns off
				// line-number filtering.
				removeSubInstances(srah, resourceEl.getId(), true, null);
			}
		}
	}
}
