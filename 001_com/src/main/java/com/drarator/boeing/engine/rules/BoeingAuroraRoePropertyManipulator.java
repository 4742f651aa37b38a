package com.drarator.boeing.engine.rules;

import com.drarator.aurora.engine.rules.AuroraEnginePropertyManipulator;
import com.drarator.aurora.engine.rules.AuroraRoePropertyManipulator;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Engine ROE property manipulator that adds day variable resource options, set and job preferred
 * ordering, locked-assignment critical resources and multiship substitution to the base behaviour.
 */
public class BoeingAuroraRoePropertyManipulator extends AuroraRoePropertyManipulator
{

	@Override
	protected void manipulateProperty(RuleActionHandler rah, Identifier roe, AuroraEnginePropertyManipulator.ManipulationResult prop) throws DomainException
	{
		// The base manipulation runs first so the extra property is added on top of its result.
		super.manipulateProperty(rah, roe, prop);

		String propName = prop.getOriginalProp().getName();
		// Only the "instances" property gets the extra option list; other properties pass through
		// unchanged.
		if ("instances".equals(propName))
		{
			// enumerate the resource options for each day variable
			List<List<List<Integer>>> dayVariableResourceOptions = getDayVariableResourceOptions(rah, roe);
			prop.addProperty(new AttributeValue("day variable resource options", dayVariableResourceOptions));
		}
	}

	/**
	 * Get premasked resource options for day variable elements, given the ROE satisfying them.
	 * 
	 * @param rah
	 *            , the rule action handler
	 * @param roe
	 * @return premasked resource options, if available, null otherwise
	 * @throws DomainException
	 */
	protected List<List<List<Integer>>> getDayVariableResourceOptions(RuleActionHandler rah, Identifier roe) throws DomainException
	{
		Identifier rsrcOrSet = (Identifier) rah.getPropertyValueSingle(roe, "resource");
		if (rsrcOrSet == null)
		{
			return null;
		}
		// only resources that carry day variable resource options are handled.
		if (!rah.hasProperty(rsrcOrSet, "day variable resource options"))
		{
			return null;
		}
		List<List<List<Integer>>> dayVariableResourceOptions = (List<List<List<Integer>>>) rah.getPropertyValueSingle(rsrcOrSet,
				"day variable resource options");

		// day variable resource options may or may not exist; without them there is nothing to return.
		if ((dayVariableResourceOptions == null) || (dayVariableResourceOptions.size() == 0))
		{
			return null;
		}
		// Cloned so that adding an option below does not alter the list stored on the resource.
		dayVariableResourceOptions = MasterCloner.clone(dayVariableResourceOptions);
		// add the resource's own value as an additional option of the first element of the copy.
		dayVariableResourceOptions.get(0).add(new ArrayList(Arrays.asList(new Integer(rsrcOrSet.getValue()))));
		return dayVariableResourceOptions;
	}

	// Adds the resource set's preferred order and the job's preferred resources to the ordering info.
	@Override
	protected boolean determineOrderingInfo(RuleActionHandler rah, Identifier roe, List<Identifier> rsrcIds, List<Boolean> orderCritical, List<Integer> rankings)
			throws DomainException
	{
		boolean restrictToCritical = super.determineOrderingInfo(rah, roe, rsrcIds, orderCritical, rankings);

		// The set's preferred order is only processed if the resource is a resource set that has a non-empty preferred resource order.

		boolean processSetOrder = true;
		Identifier rsrcEl = (Identifier) rah.getPropertyValueSingle(roe, "resource");
		// An ROE without a resource, or a resource without an element type, skips the set order.
		if ((rsrcEl == null) || !"resource_set".equals(rah.getPropertyValueSingle(rsrcEl, "elem_type")))
		{
			processSetOrder = false;
		}
		else if (rah.hasProperty(rsrcEl, "preferred resource order") == false)
		{
			processSetOrder = false;
		}

		List<Pair<Integer, Identifier>> preferredOrderInfo = null;
		if (processSetOrder)
		{
			preferredOrderInfo = rah.getPropertyValueMultiple(rsrcEl, "preferred resource order", false);
		}
		if ((preferredOrderInfo == null) || (preferredOrderInfo.size() == 0))
		{
			processSetOrder = false;
		}

		// Stays empty when the set order is skipped, so job preferences then append every resource
		// as a new non-critical entry.
		Map<Identifier, Integer> knownIndices = new HashMap<Identifier, Integer>();
		Pair<Integer, Integer> minMax = null;

		if (processSetOrder)
		{
			// Index the critical resources already in the lists.
			knownIndices = checkAndAnalyzeCriticalReqs(rah, roe, rsrcIds, orderCritical, rankings);

			// Integrate the preferred order with what we already know about the resource options; resources not yet known are appended.
			minMax = integratePreferredOrderInfo(rah, roe, knownIndices, preferredOrderInfo, rsrcIds, orderCritical, rankings);
		}

		// Give final preference to the job-specific preference list.
		integrateJobSpecificPreferences(rah, roe, knownIndices, minMax, rsrcIds, orderCritical, rankings);

		return restrictToCritical;
	}

	/**
	 * Process the preferred resource info for the set, if available. tryReplaceOrAddRank() will add any missing entries we don't already know about to the
	 * end of the main lists and put the ranking in as well. Otherwise tryReplaceOrAddRank() will make sure the lower of the ranks is used.
	 * 
	 * @return min ranking and max ranking, or null if there is no ranking
	 */
	private Pair<Integer, Integer> integratePreferredOrderInfo(RuleActionHandler rah, Identifier roe, Map<Identifier, Integer> knownIndices,
			List<Pair<Integer, Identifier>> preferredOrderInfo, List<Identifier> rsrcIds, List<Boolean> orderCritical, List<Integer> rankings)
			throws DomainException
	{
		Integer min = null;
		Integer max = null;

		// A null order gives no iterations and a null result, which makes job ranks count down
		// from the list size.
		final int orderingLength = preferredOrderInfo == null ? 0 : preferredOrderInfo.size();
		for (int ii = 0; ii < orderingLength; ii++)
		{
			Pair<Integer, Identifier> currPair = preferredOrderInfo.get(ii);
			final Identifier rsrc = currPair.getSecond();
			Integer rank = currPair.getFirst();
			if ((min == null) || (rank < min))
			{
				min = rank;
			}
			if ((max == null) || (rank > max))
			{
				max = rank;
			}
			tryReplaceOrAddRank(knownIndices, rsrc, rank, rsrcIds, orderCritical, rankings);
		}
		if ((min == null) || (max == null))
		{
			return null;
		}
		else
		{
			return new Pair<Integer, Integer>(min, max);
		}
	}

	/**
	 * If the rank being used to set or replace a rank is null, nothing is done.
	 * 
	 * If we already know about the resource, we look at its rank and update it only if we are replacing with a smaller rank.
	 * 
	 * If we don't know about the resource, then we add the information on the end of the lists, marked as not critical.
	 */
	private void tryReplaceOrAddRank(Map<Identifier, Integer> knownIndices, Identifier rsrc, Integer rank, List<Identifier> rsrcIds, List<Boolean> orderCritical,
			List<Integer> rankings)
	{
		if (rank == null)
		{
			return;
		}
		Integer existingIndex = knownIndices.get(rsrc);
		if (existingIndex != null)
		{
			// We already have a ranking for this one; use the lower of the two. Note that if the
			// values are the same, we leave the first one.
			Integer currRank = rankings.get(existingIndex);
			// Equal ranks keep the existing entry, so the first source to rank a resource wins
			// ties.
			if (rank < currRank)
			{
				// Removing by int index, not by object; the Integer overload would remove a
				// matching value instead.
				rankings.remove(existingIndex.intValue());
				rankings.add(existingIndex, rank);
			}
		}
		else
		{
			rankings.add(rank);
			rsrcIds.add(rsrc);
			orderCritical.add(Boolean.FALSE);
			// Recording the new index means a resource repeated later in the same pass is
			// compared, not appended twice.
			knownIndices.put(rsrc, rsrcIds.size() - 1);
		}
	}

	/**
	 * Integrates the job's preferred resources. Ranks are assigned counting down from the minimum ranking of the set's preferred order, or from the number
	 * of preferred resources plus one if there is none; the last preferred resource gets the highest of these ranks.
	 */
	private void integrateJobSpecificPreferences(RuleActionHandler rah, Identifier roe, Map<Identifier, Integer> knownIndices,
			Pair<Integer, Integer> minMax, List<Identifier> rsrcIds, List<Boolean> orderCritical, List<Integer> rankings) throws DomainException
	{
		Identifier job = (Identifier) rah.getPropertyValueSingle(roe, "element");
		if (rah.hasElement(job) == false)
		{
			return;
		}
		List<Identifier> preferredResources = rah.getPropertyValueMultiple(job, "preferred resources", false);
		if ((preferredResources == null) || (preferredResources.size() == 0))
		{
			return;
		}

		// Walk the job's preferred resources from last to first.
		int rankBasis = minMax == null ? preferredResources.size() + 1 : minMax.getFirst();
		for (int ii = 0; ii < preferredResources.size(); ii++)
		{
			// Ranks can drop to zero or below when the set minimum is smaller than the list size.
			int rank = rankBasis - (ii + 1);
			int currIndex = preferredResources.size() - (ii + 1);
			Identifier target = preferredResources.get(currIndex);
			tryReplaceOrAddRank(knownIndices, target, rank, rsrcIds, orderCritical, rankings);
		}
	}

	/**
	 * Indexes the critical entries by resource; non-critical ones are left out so their ranks can
	 * be appended again. Pads orderCritical with false and rankings with 50 when they are shorter
	 * than rsrcIds.
	 */
	private Map<Identifier, Integer> checkAndAnalyzeCriticalReqs(RuleActionHandler rah, Identifier roe, List<Identifier> rsrcIds, List<Boolean> orderCritical,
			List<Integer> rankings) throws DomainException
	{
		Map<Identifier, Integer> knownIndices = new HashMap<Identifier, Integer>();

		// The size is re-read each pass; only orderCritical and rankings grow here, never rsrcIds.
		for (int ii = 0; ii < rsrcIds.size(); ii++)
		{
			final Identifier rsrcId = rsrcIds.get(ii);
			if (orderCritical.size() <= ii)
			{
				System.out.println("WARNING: critical list unexpectedly short; adding false; BoeingAuroraRoePropertyManipulator.determineOrderingInfo");
				orderCritical.add(Boolean.FALSE);
			}
			boolean isCritical = orderCritical.get(ii);
			if (isCritical == false)
			{
				System.out.println("WARNING: " + rsrcId + " should be critical, is not; BoeingAuroraRoePropertyManipulator.determineOrderingInfo");
			}
			else
			{
				knownIndices.put(rsrcId, ii);

				if (rankings.size() <= ii)
				{
					System.out.println("WARNING: rankings unexpectedly short; adding placeholder; BoeingAuroraRoePropertyManipulator.determineOrderingInfo");
					rankings.add(Integer.valueOf(50));
				}
			}
		}
		return knownIndices;
	}

	// If no critical requirements were found, the resources of locked (manually edited) resource assignments for this RoE become critical.
	@Override
	protected boolean getCriticalRequirements(RuleActionHandler rah, Identifier client, Identifier roe, List<Identifier> criticalReqs) throws DomainException
	{
		boolean restrictToCritical = super.getCriticalRequirements(rah, client, roe, criticalReqs);

		// This aliases criticalReqs, so additions below are seen by the caller.
		List<Identifier> manualEditReqs = criticalReqs;
		// Locked assignments are consulted only when the base found no critical requirement.
		if (manualEditReqs.size() > 0)
		{
			return restrictToCritical;
		}

		List<ResourceAssignment> lockedRas = (List<ResourceAssignment>) rah.getPropertyValueSingle(client, "locked resource assignments");
		if (lockedRas == null)
		{
			return restrictToCritical;
		}

		Set<Pair<Identifier, Identifier>> uniqueRas = new HashSet<Pair<Identifier, Identifier>>();
		for (ResourceAssignment lockedRa : lockedRas)
		{
			Identifier raRoe = lockedRa.getResourceOptionElementId();
			if (roe.equals(raRoe) == false)
			{
				continue;
			}
			// A matching locked assignment restricts to critical even when its resource is a
			// duplicate.
			restrictToCritical = true;

			Identifier rsrcId = lockedRa.getResourceId();

			Pair<Identifier, Identifier> checkKey = new Pair<Identifier, Identifier>(raRoe, rsrcId);
			// Duplicate ROE and resource pairs are added only once.
			if (uniqueRas.contains(checkKey))
			{
				continue;
			}
			uniqueRas.add(checkKey);
			manualEditReqs.add(rsrcId);
		}
		return restrictToCritical;
	}

	@Override
	protected boolean performFinalResourcePreferenceCheck(RuleActionHandler rah, Identifier roe, List<Identifier> rsrcIds, List<Boolean> orderCritical,
			List<Integer> ranking, int index) throws DomainException
	{
		if (super.performFinalResourcePreferenceCheck(rah, roe, rsrcIds, orderCritical, ranking, index) == false)
		{
			return false;
		}
		Identifier rsrcId = rsrcIds.get(index);
		List<Identifier> multiShipRsrc = ConvertResourceSet.getMultiShipResource(rah, roe, rsrcId);
		if ((multiShipRsrc != null) && (multiShipRsrc.size() > 0))
		{
			// When the resource is already the first substitute, the list is left as is, which
			// stops it expanding again.
			if (rsrcId.equals(multiShipRsrc.get(0)) == false)
			{
				// Replace the resource at this index with its multiship substitutes.
				rsrcIds.remove(index);
				rsrcIds.addAll(index, multiShipRsrc);
			}
		}
		return true;
	}
}
