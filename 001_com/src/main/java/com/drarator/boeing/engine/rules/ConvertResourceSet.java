/*
 * Expands a resource into the resources that stand in for it, and swaps in multiship substitutes
 * from the shared managed resource mappings before or after the parent class expands the set. The
 * ROE property manipulator's final preference check also calls getMultiShipResource.
 */
package com.drarator.boeing.engine.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.rules.SwitchToMultishipMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConvertResourceSet extends com.drarator.aurora.engine.rules.ConvertResourceSet
{
	@Override
	protected List<Identifier> getConvertedList(RuleActionHandler rah, Identifier resource, Identifier roe) throws DomainException
	{
		List<Identifier> substituteResources;
		substituteResources = getMultiShipResource(rah, roe, resource);
		// A substitute list for the resource itself, even an empty one, takes priority: the parent
		// expands each substitute and the results are concatenated, so an empty list yields an
		// empty result.
		if (substituteResources != null)
		{
			List<Identifier> allResources = new ArrayList<Identifier>();
			for (Identifier substitute:substituteResources)
			{
				allResources.addAll(super.getConvertedList(rah, substitute, roe));
			}
			return allResources;
		}
		List<Identifier> resourcesInSet = super.getConvertedList(rah, resource, roe);
		List<Identifier> finalList = new ArrayList<Identifier>(resourcesInSet.size());
		for (Identifier rsrc : resourcesInSet)
		{
			// Otherwise each member of the expanded set is checked on its own; with no substitutes
			// it stays as is, while a member mapped to [a, b] becomes a, b in its place.
			substituteResources = getMultiShipResource(rah, roe, rsrc);
			if ((substituteResources == null) || (substituteResources.isEmpty()))
			{
				finalList.add(rsrc); // non-substituted resource
			}
			else
			{
				finalList.addAll(substituteResources);
			}
		}
		return finalList;
	}

	public static List<Identifier> getMultiShipResource(RuleActionHandler rah, Identifier roe, Identifier resource) throws DomainException
	{
		// Mappings are tried in iteration order and the first non-null list wins, even if it is
		// empty; null means no mapping claims the resource.
		for (Iterator iterator = SwitchToMultishipMode._managedResourceMappings.iterator(); iterator.hasNext();)
		{
			SwitchToMultishipMode.ManagedRsrcMappings<?> managedMappings = (SwitchToMultishipMode.ManagedRsrcMappings<?>) iterator.next();
			List<Identifier> substitutions = managedMappings.getSubstitutions(rah, roe, resource);
			if (substitutions != null)
			{
				return substitutions;
			}
		}
		return null;
	}
}
