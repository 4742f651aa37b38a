/*
 * Collects the outcome of a detailed comparison. It holds comparison objects keyed by the
 * identifier of the element they match, those without a match, substitutions keyed by identifier,
 * and identifiers marked deleted. The message methods look up the mapped comparison for an id and
 * delegate to it. They return an empty list when the id has none, so callers need not check for a
 * match first.
 */
package com.drarator.boeing.analysis.comparison.detailed;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DetailedComparisonResults implements Serializable
{
	private static final long serialVersionUID = 7587570358998772281L;
	
	protected Map<Identifier, ComparisonObject> _mappedComparisons = new HashMap<Identifier, ComparisonObject>();
	
	protected List<ComparisonObject> _unmappedComparisons = new ArrayList<ComparisonObject>();
	
	protected Map<Identifier, ComparisonObject> _mappedSubstitutions = new HashMap<Identifier, ComparisonObject>();
	
	protected List<Identifier> _deletedList = new LinkedList<Identifier>();

	public DetailedComparisonResults() {}
	
	
	public void addMappedComparison(Identifier correspondent, ComparisonObject objSummary)
	{
		_mappedComparisons.put(correspondent, objSummary);
	}


	public void addUnmappedComparison(ComparisonObject objSummary)
	{
		_unmappedComparisons.add(objSummary);
	}

	
	public List<ComparisonObject> getUnmappedComparisons() {
		return _unmappedComparisons;
	}
	
	/**
	 * Builds a negative identifier from the position of the first unmapped comparison with this
	 * text id: index 0 gives -1, and index 2 gives -3. Returns null when none matches.
	 */
	public Identifier getUnmappedComparisonId(String id)
	{
		for (int ii = 0; ii < _unmappedComparisons.size(); ii++)
		{
			ComparisonObject obj =_unmappedComparisons.get(ii);
			if (obj._identifier != null && obj._identifier.equals(id))
				return new Identifier(-ii-1);
		}
		
		return null;
	}

	public ComparisonObject getMappedComparison(Identifier id)
	{
		return _mappedComparisons.get(id);
	}
	
	
	public Map<Identifier, ComparisonObject> getMappedComparisons()
	{
		return _mappedComparisons;
	}
	
	
	public List<AuroraMessage> getCreationMessages(int index)
	{
		return null;
	}
	
	public List<AuroraMessage> getFullTransferEditMessages(Identifier id) 
	{
		ComparisonObject cObj = _mappedComparisons.get(id);
		if (cObj == null)
			return new ArrayList<AuroraMessage>(0);
		
		return cObj.createAllEditMessages(id);
	}
	
	public List<AuroraMessage> getSingleTransferEditMessages(Identifier id, String propName)
	{
		ComparisonObject cObj = _mappedComparisons.get(id);
		if (cObj == null)
			return new ArrayList<AuroraMessage>(0);
		
		return cObj.createSimpleEditMessage(id, propName);		
	}
	
	
	
	/**
	 * Makes the property active again on the comparison object, then takes its slot out of the
	 * queued messages, dropping any message left with no slots. Ids with no mapped comparison are
	 * ignored.
	 */
	public void undoSingleTransferEditMessage(Identifier id, String propName, List<AuroraMessage> messages)
	{
		ComparisonObject cObj = _mappedComparisons.get(id);
		if (cObj == null)
			return;
		
		//Need to get the object, and extract the property alteration created by the edit message
		cObj.removeTransferredProp(propName);
		cObj.removeSimpleEditMessage(id, propName, messages);
	}
	

	public ComparisonObject getMappedSubstitution(Identifier id)
	{
		return _mappedSubstitutions.get(id);
	}


	public void setMappedSubstitution(Identifier id, ComparisonObject subObj)
	{
		_mappedSubstitutions.put(id, subObj);
	}
	
	
	public void removeMappedSubstitution(Identifier id)
	{
		_mappedSubstitutions.remove(id);
	}
	
	
	/**
	 * Backed by a list, so each lookup scans it, and an id marked twice stays deleted after one
	 * unmark.
	 */
	public boolean isDeleted(Identifier id)
	{
		return _deletedList.contains(id);
	}
	
	public void markDeleted(Identifier id)
	{
		_deletedList.add(id);
	}
	
	public void unmarkDeleted(Identifier id)
	{
		_deletedList.remove(id);
	}

	/**
	 * Returns the map's live values view, so later changes to the substitutions show up in it.
	 */
	public Collection<ComparisonObject> getElementsToCreate() {
		return _mappedSubstitutions.values();
	}
	
	
}
