/*
 * Extends the matchable model with a per-identifier flag recording whether an element found a
 * correspondent in the other model, plus the domain model its elements are looked up in. Flags are
 * set by markHasCorrespondent, reset by clear, and read back one at a time or as the list of
 * unmapped elements.
 */
package com.drarator.boeing.analysis.comparison.eltransfer;

import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.MatchableModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElTransferMatchabelModel extends MatchableModel
{
	public ElTransferMatchabelModel()
	{}
	@Override
	public void clear()
	{
		super.clear();
		_hasCorrespondent = new HashMap<Identifier, Boolean>();
	}
	public void markHasCorrespondent(Identifier id, Boolean hasCorr)
	{
		_hasCorrespondent.put(id, hasCorr);
	}
	public boolean checkHasCorrespondent(Identifier id)
	{
		// An identifier that was never marked counts as having no correspondent.
		Boolean hasCorr = _hasCorrespondent.get(id);
		if(hasCorr == null)
			return false;
		return hasCorr;
	}
	public boolean checkHasCorrespondent(String matchKey, Boolean isInstance)
	{
		// The key must be present in the match map, otherwise rsrc is null and getId fails.
		ModelElement rsrc = _secondaryModelMatchMap.get(new Pair<String, Boolean>(matchKey, isInstance));
		Identifier rsrcId = rsrc.getId();
		Boolean hasCorr = _hasCorrespondent.get(rsrcId);
		if(hasCorr == null)
			return false;
		return hasCorr;		
	}	
	public List<Identifier> getUnmappedIds()
	{
		List<Identifier> unmappedList = new ArrayList<Identifier>();
		// Collects every matched element not flagged true, so both elements flagged false and
		// elements never flagged are returned.
		for(Pair<String, Boolean> matchKey : _secondaryModelMatchMap.keySet())
		{
			ModelElement rsrc = _secondaryModelMatchMap.get(matchKey);
			Identifier rsrcId = rsrc.getId();
			if(!checkHasCorrespondent(rsrcId))
				unmappedList.add(rsrcId);
		}
		return unmappedList;
	}
	public void setLookupModel(DomainModel lookupModel)
	{
		_lookupModel = lookupModel;
	}
	public DomainModel getModel()
	{
		return _lookupModel;
	}
	protected HashMap<Identifier, Boolean> _hasCorrespondent = new HashMap<Identifier, Boolean>();
	protected DomainModel _lookupModel;
}
