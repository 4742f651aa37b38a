package com.drarator.boeing.analysis.comparison.eltransfer;

import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.ModelComparisonManager;

import java.util.HashMap;

public abstract class ElTransferMergeManager extends ModelComparisonManager
{
	/**
	 * Pairs the ID of an existing real model element with the template element whose properties
	 * are to be applied to it.
	 */
	public class UpdatePacket
	{
		public UpdatePacket(Identifier newId, ModelElement propSourceEl)
		{
			_targetId = newId;
			_sourceEl = propSourceEl;
		}
		public Identifier _targetId;
		public ModelElement _sourceEl;
	}
	public ElTransferMergeManager(DomainModel primaryModel, Dispatcher dispatcher,
			String compType)
	{
		super(primaryModel, dispatcher, compType);
	}
	protected ElTransferMatchabelModel getCurrModelMatcher()
	{
		return _currModelMatcher;
	}
	protected ElTransferMatchabelModel getMatchableModel()
	{
		return (ElTransferMatchabelModel)_secondaryModelMatcher;
	}
	protected ElTransferMatchabelModel getTemplateModelMatcher()
	{
		return getMatchableModel();
	}
	public DomainModel getTemplateDomainModel()
	{
		return getSecondaryDomainModel();
	}
	protected ElTransferMatchabelModel getRealModelMatcher()
	{
		return getCurrModelMatcher();
	}
	protected ElTransferMatchabelModel createMatchableModel()
	{
		return new ElTransferMatchabelModel();
	}
	protected void performComparison(ModelElement el, ModelElement compEl)
	{
		//nothing
	}
	public void runComparison()
	{
		// this run takes its start message; a later comparison's start (after a cancelled import) is not for it
		_processing = false;
		performMerge();
	}
	protected void performMerge()
	{
		crossReferenceModels();
	}
	protected void crossReferenceModels()
	{
		// A fresh map per run, so IDs shifted in an earlier run are not carried over.
		_idShiftMap = new HashMap<Identifier, Identifier>();
		//process the template model
		processModel(_domainModel, getMatchableModel());
		//process the current model
		processModel(_primaryModel, getCurrModelMatcher());
		//go through the template elements and mark the ones for creation
		analyzeElementsForTransfer();
	}
	protected void analyzeElementsForTransfer()
	{
		ElTransferMatchabelModel templateModel = getTemplateModelMatcher();
		ElTransferMatchabelModel realModel = getRealModelMatcher();
		
		//look for the correspondent elements in the real model and either mark
		//for update or for duplicating into the real model
		for(Pair<String, Boolean> matchKey : templateModel.getModelKeySet())
		{
			ModelElement templateEl = templateModel.getComparisonElement(
					matchKey.getFirst(), matchKey.getSecond());
			//look in the real model for a correspondent
			ModelElement correspondent = realModel.getComparisonElement(templateEl,
					templateModel._lookupModel);
			// With no correspondent the template element is copied into the real model; with one,
			// its properties update the existing element and its ID maps to the correspondent's
			// ID.
			if(correspondent == null)
			{
				markToCreate(templateEl);
				templateModel.markHasCorrespondent(templateEl.getId(), false);
			}
			else
			{
				markToUpdate(new UpdatePacket(correspondent.getId(), templateEl));
				_idShiftMap.put(templateEl.getId(), correspondent.getId());
				templateModel.markHasCorrespondent(templateEl.getId(), true);
				realModel.markHasCorrespondent(correspondent.getId(), true);
			}
		}		
	}
	protected void processModel(DomainModel model, ElTransferMatchabelModel matcher)
	{
		// The lookup model is set before processing so the matcher can resolve elements while it
		// indexes the model.
		matcher.setLookupModel(model);
		matcher.processDomainModel(model);	
	}
	protected abstract void markToUpdate(UpdatePacket packet);
	protected abstract void markToCreate(ModelElement element);
	//the resulting ID shift mapping
	protected HashMap<Identifier, Identifier> _idShiftMap;
	//mapping between matchable elements and the real elements in the current model
	protected ElTransferMatchabelModel _currModelMatcher =
			createMatchableModel();
}
