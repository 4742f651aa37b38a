package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * Wraps a regular relation and applies it to the flow of
 * the object instead of the object.
 */
public class FlowPropertyRelation extends QueryRelation {
	/** 
	 * The "inner" relation that's being wrapped. 
	 */
	private final QueryRelation _helperRelation; 
	
	private final FiltrationContext _context; 

	
	public FlowPropertyRelation(QueryRelation helperRelation, FiltrationContext context) {
		super();
		_helperRelation = helperRelation;
		_context = context;
	}



	/**
	 * Evaluates the wrapped relation against the element's flow. If the element has no flow, the
	 * wrapped relation is evaluated against the element itself. An unknown subject never matches.
	 */
	public boolean meetsRelation(Identifier subject, String propertyName, Object targetVal,
			Object candidate) {
		SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel(); 
		GuiModelElementWrapper element = dataModel.getElement(subject);  
		if (element == null)
			return false; 
		
		Identifier flowID = (Identifier)element.getPropertyValue("flow"); 
		if (flowID == null)
			return _helperRelation.meetsRelation(subject, propertyName, targetVal, candidate); 
		GuiModelElementWrapper flow = dataModel.getElement(flowID); 
		
		// Re-fetch the candidate value from the flow
		PropertyExtractor propertyExtractor = _context.getPropertyCoordinator().getPropertyExtractor(propertyName);
		// The incoming candidate belongs to the element, so the value is read again from the flow
		// before it is tested.
		Object newCandidate = propertyExtractor.getCandidateValue(flow, propertyName);

		return _helperRelation.meetsRelation(flowID, propertyName, targetVal, newCandidate); 
	}

	
	
	

}
