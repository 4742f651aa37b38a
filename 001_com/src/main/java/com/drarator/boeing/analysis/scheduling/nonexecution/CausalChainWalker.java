package com.drarator.boeing.analysis.scheduling.nonexecution;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds a causal chain by following the scheduler's start-date explanation text from job to
 * driving job.
 */
public class CausalChainWalker 
{


	public static final String START_EXPLN_PREFIX = "The start date was affected by";
	
	

	public static final String WAITING_STR = "waiting for";
	
	

	
	/**
	 * A set of methods which walk the explanation for each plan step
	 * to identify the driving edges that influence the current step.
	 */

	
	
	boolean _valid;
	public boolean isValid()
	{
		return _valid;
	}
	
	DomainModel _domainModel;
	
	/**
	 * These caches last for one findCausalChain call and are cleared at its end.
	 */
	transient Map<Identifier, List<Identifier>> _partialChainLookupMap = new HashMap<Identifier, List<Identifier>>();
	transient Map<Identifier, Pair<Identifier, Double>> _bestOptionMap = new HashMap<Identifier, Pair<Identifier, Double>>();
	
	
	public List<Identifier> findCausalChain(Identifier causalBasis)
	{
		// Cleared to false when any explanation begins with "Back"; the result is then ignored by
		// the analyzer.
		_valid = true;
		
		_domainModel = CoreFacade.getDomainModel();
		List<Identifier> causalChain = findCausalChainInternal(causalBasis, new HashSet<Identifier>());
		
		_partialChainLookupMap.clear();
		_bestOptionMap.clear();
		
		return causalChain;
	}
	
	/**
	 * The returned list is always a LinkedList, which getBestCausalChainExtension relies on when
	 * it casts it.
	 */
	public List<Identifier> findCausalChainInternal(Identifier causalBasis, Set<Identifier> recursiveVisitedSet)
	{
		List<Identifier> causalChain = new LinkedList<Identifier>();
		BoeingJob baseJob = getJob(causalBasis);
		
		if(baseJob == null)
		{
			return causalChain;
		}
		

		Set<Identifier> visitedSet = new HashSet<Identifier>(100);
		
		BoeingJob curr = baseJob;
		while(true)
		{
			if(visitedSet.contains(curr.getId()))
			{
				System.out.println("Causal chain encountered a loop based on " + curr.getIpNumber());
				return causalChain;
			}
			
			// A job revisited across recursion levels is reported and ends the walk.
			if(recursiveVisitedSet.contains(curr.getId()))
			{
				System.out.println("Causal chain encountered a recursive loop based on " + curr.getIpNumber());
				return causalChain;
			}
			
			visitedSet.add(curr.getId());
			recursiveVisitedSet.add(curr.getId());
			
			Set<Identifier> drivers = getDriversByExplanation(curr, visitedSet);
			if(drivers.size() == 0)
				break;
			
			
			// if there is a unique target we keep walking
			if(drivers.size() == 1)
			{
				Identifier targetDriver = drivers.iterator().next();
				
				BoeingJob next = getJob(targetDriver);
				if(next == null)
					break;
				
				causalChain.add(next.getId());
				
				curr = next;	
			}
			else
			{
				// otherwise, this is a case where multiple causal bases
				// contributed to the duration, so we need to look for
				// the one with the largest duration
				List<Identifier> bestSubsequentChain = getBestCausalChainExtension(drivers, recursiveVisitedSet);
				
				causalChain.addAll(bestSubsequentChain);
				break;
			}
		}

		return causalChain;
	}


	private List<Identifier> getBestCausalChainExtension(Set<Identifier> extensionOptions, 
			Set<Identifier> recursiveVisitedSet) 
	{
		
		// initialize the best option as the value from the largest option already examined
		Identifier bestOption = null;
		List<Identifier> bestChain = null;
		double bestTotalDuration = 0.0;
		for(Identifier option : extensionOptions)
		{
			// A cached choice made for another option set is reused only when that chosen option
			// is also in this set.
			Pair<Identifier, Double> knownBestAlternative = _bestOptionMap.get(option);
			// note that the _bestOptionMap contains mappings to options, and further 
			// extension of the option
			if(knownBestAlternative != null && 
					extensionOptions.contains(knownBestAlternative.first))
			{
				// update if none recorded or new estimate beats out the old
				if( (bestOption == null) || knownBestAlternative.second > bestTotalDuration)
				{
					bestOption = knownBestAlternative.first;
					bestChain = new LinkedList<Identifier>(_partialChainLookupMap.get(knownBestAlternative.first));
					bestTotalDuration = knownBestAlternative.second;
				}
				
				continue;
			}
			
			
			// skip an option we have already processed
			if(option == bestOption)
				continue;
			
			// Each branch gets its own copy so sibling branches do not see each other's visits.
			List<Identifier> chain = findCausalChainInternal(option, new HashSet<Identifier>(recursiveVisitedSet));
			double chainDuration = getChainDuration(chain);
			
			// this is the new best chain if:
			// (1) it is the first examined 
			// (2) the chain duration is longer than the best so far
			// (3) the chain has the same duration as the best so far but more steps
			if(		bestChain == null ||
					(chainDuration > bestTotalDuration) ||
					(chainDuration == bestTotalDuration && chain.size() > bestChain.size()))
			{
				bestOption = option;
				bestChain = chain;	
				bestTotalDuration = chainDuration;
			}
		}
		
		// bestChain stays null if there were no options, giving an empty
		// extension.
		if(bestChain == null)
			return new ArrayList<Identifier>();
		
		_partialChainLookupMap.put(bestOption, new LinkedList<Identifier>(bestChain));
		
		// update the path by adding the option itself
		((LinkedList<Identifier>) bestChain).addFirst(bestOption);
		
		// update the map so that deeper recursion steps know what the best option is
		Pair<Identifier, Double> best = new Pair<Identifier, Double>(bestOption, bestTotalDuration);
		// Every option in the set records the same winner, so later lookups from any of them skip
		// the recursion.
		for(Identifier option : extensionOptions)
		{
			_bestOptionMap.put(option, best);
		}
		
		return bestChain;
	}
	
	private double getChainDuration(List<Identifier> chain)
	{
		double duration = 0.0;
		for(Identifier el : chain)
		{
			BoeingJob job = getJob(el);
			if(job == null)
				continue;
			
			// A missing scheduled duration counts as 0, for example jobs of 3.0, null and 2.0
			// total 5.0.
			Double schedDuration = job.getScheduledDuration();
			if(schedDuration == null)
				schedDuration = 0.0;
			
			duration += schedDuration;
		}
		
		return duration;
	}
	
	protected BoeingJob getJob(Identifier id)
	{
		if(!_domainModel.hasModelElement(id))
			return null;
		
		ModelElement act = _domainModel.getModelElement(id);
		if(!(act instanceof BoeingJob))
			return null;
		
		return (BoeingJob) act;
	}
	
	
	private Set<Identifier> getDriversByExplanation(BoeingJob job,
			Set<Identifier> visitedSet) 
	{
		Set<Identifier> driverSet = new HashSet<Identifier>(); 
		
		List<String> explanation = job.getExplanation();
		if(explanation == null)
			return driverSet;
		

		// look at the explanation from bottom up
		for (int ii = explanation.size() - 1; ii >= 0; ii--) 
		{
			String curr = explanation.get(ii);
			if(curr == null)
				continue;
			
			if(curr.startsWith(START_EXPLN_PREFIX))
			{
				// The extra 1 skips the separator after the prefix.
				populateDriversBasedOnExplanation(driverSet, 
						curr.substring(START_EXPLN_PREFIX.length() + 1), 
						visitedSet);
				
				if(driverSet.size() > 0)
					break;
			}
		}
	
		return driverSet;
	}
	

	/**
	 * Recursive method to pull out the drivers based on a start explanation 
	 * 
	 * @param driverSet
	 * @param explanation
	 * @param visitedSet
	 */
	private void populateDriversBasedOnExplanation(Set<Identifier> driverSet, String explanation,
			Set<Identifier> visitedSet)
	{
		if(explanation.startsWith("Back"))
		{
			// essentially it is not something this result can help with
			_valid = false;
			return ;
		}
		else if(explanation.startsWith("For"))
		{
			if(explanation.contains(WAITING_STR))
			{
				// Keeps only the text after "waiting for" and parses it as a driver list.
				String driverStr = explanation.substring(explanation.indexOf(WAITING_STR) + WAITING_STR.length());
				populateDriversBasedOnExplanation(driverSet, driverStr, visitedSet);
			}
		}
		else
		{
			// the IP number can contain spaces
			// the descriptions can contain commas
			// but the ID numbers don't
			
			// the components are separated by commas
			explanation = explanation.trim();
			String[] components = explanation.split(",");
		
			for(String component : components)
			{
				component = component.trim();
				
				if(component.startsWith("<id"))
				{
					if(!component.contains(">"))
					{
						continue;
					}
					
					// For "<id42>" this takes "42".
					String idNumber = component.substring("<id".length(), component.indexOf(">"));
					
					if(!AuroraUtil.isInteger(idNumber))
						continue;
					
					Identifier driverId = new Identifier(Integer.parseInt(idNumber));
					ModelElement driverEl = _domainModel.getModelElement(driverId);
					
					if (driverEl == null)
					{
						continue;
					}
					
					// An element lacking the property counts as a work assignment and is skipped.
					Boolean isWorkAssignment = driverEl.hasProperty("work assignment")?
							(Boolean)driverEl.getPropertyValue("work assignment"):true;
					
					// if the source is a work assignment it is likely not
					// a case that will help resolve the path
					if(isWorkAssignment != null && isWorkAssignment)
						continue;
					
					// prevent a loop from developing (generally this is the
					// direct predecessor job of the current path)
					if(visitedSet.contains(driverId))
					{
						continue;
					}
					
					driverSet.add(driverId);
				}		
				
			}
	
		}
	}
	

	
}
