package com.drarator.aurora.engine.rules;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.properties.ManualSchedEdits;
import com.drarator.aurora.model.elements.properties.ResourceAssignmentEdit;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AuroraRoePropertyManipulator extends AuroraEnginePropertyManipulator {

	@Override
	protected Set<String> getInternalBlockSet() {
		
		Set<String> skipSet = super.getInternalBlockSet();
		
		// These names are merged into the block set at construction and are never sent for an ROE.
		List<String> skipProperties = Arrays.asList(new String[] {"isInstance", "parent", "children", "childCounter", "whichOption",
				"name", "isVisible", "constrained_by", "resource", "element", "elem_type", "originating ROE"});
		
		skipSet.addAll(skipProperties);
		
		return skipSet;
	}
	
	@Override
	protected void manipulateProperty(RuleActionHandler rah, Identifier roe, ManipulationResult prop) throws DomainException {
		
		super.manipulateProperty(rah, roe, prop);
		
		String propName = prop.getOriginalProp().getName();
		
		// The ordering info is added as children of the instances property, so it is sent right
		// after it.
		if("instances".equals(propName)) {
			tryAddOrderingInfo(rah, roe, prop);
		}
		
	}
	
	/**
	 * adds the resource ordering info as child properties
	 * @param rah
	 * @param roe
	 * @param prop
	 * @throws DomainException
	 */
	protected void tryAddOrderingInfo(RuleActionHandler rah, Identifier roe, ManipulationResult prop) 
			throws DomainException {
		
		List<Identifier> rsrcIds = new ArrayList<>();
		List<Boolean> orderCritical = new ArrayList<>();
		List<Integer> ranking = new ArrayList<>(); 
		
		// get the ordering information for the specific resource
		boolean restrictToCritical = determineOrderingInfo(rah, roe, rsrcIds, orderCritical, ranking);
		
		// this can potentially remove entries from the lists
		performFinalResourcePreferenceCheck(rah, roe, rsrcIds, orderCritical, ranking);
		
		prop.addProperty(new AttributeValue("preferred order IDs", rsrcIds));
		prop.addProperty(new AttributeValue("preferred order is critical", orderCritical));
		prop.addProperty(new AttributeValue("preferred order ratings", ranking));
		// Four lists of equal length index the same resource: position i in each list describes
		// rsrcIds[i].
		prop.addProperty(new AttributeValue("restrict to critical", restrictToCritical));
		
	}
	
	/**
	 * this should generally be called after all relevant ordering information is gathered
	 * may result in some of them being removed from the lists, if they don't pass constraints
	 * @param rah
	 * @param roe
	 * @param rsrcIds
	 * @param orderCritical
	 * @param ranking
	 * @throws DomainException
	 */
	protected void performFinalResourcePreferenceCheck(RuleActionHandler rah, Identifier roe, List<Identifier> rsrcIds,
			List<Boolean> orderCritical, List<Integer> ranking) 
			throws DomainException {
		
		// Walking from the end keeps removal by index from shifting the entries still to be
		// checked.
		for(int ii = rsrcIds.size()-1; ii >= 0; --ii) {
			
			if(!performFinalResourcePreferenceCheck(rah, roe, rsrcIds, orderCritical, ranking, ii)) {
				// ranking is a List<Integer>, but ii is an int, so remove(int) removes by
				// position, not by value.
				rsrcIds.remove(ii);
				orderCritical.remove(ii);
				ranking.remove(ii);
			}
			
		}
	}
	
	/**
	 * this should generally be called after all relevant ordering information is gathered
	 * returns true if this resource on the lists should be kept
	 * @param rah
	 * @param roe
	 * @param rsrcIds
	 * @param orderCritical
	 * @param ranking
	 * @param index
	 * @return
	 * @throws DomainException
	 */
	protected boolean performFinalResourcePreferenceCheck(RuleActionHandler rah, Identifier roe, List<Identifier> rsrcIds,
			List<Boolean> orderCritical, List<Integer> ranking, int index) 
			throws DomainException {
		
		if(!rah.hasElement(rsrcIds.get(index))) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * determines the ordering information for this resource requirement, populating the three lists
	 * the booleans will be true when they are to be put in the critical list
	 * the empty list will be filled up with all the single rsrc reqs which are supposed to be on the critical person to critical person list
	 * @param rah
	 * @param roe
	 * @return true if the case where the lists are filled would imply that absolutely only those with the ordering info can be
	 * manning this ROE
	 * @throws DomainException
	 */
	protected boolean determineOrderingInfo(RuleActionHandler rah, Identifier roe, List<Identifier> rsrcIds,
			List<Boolean> orderCritical, List<Integer> ranking)
			throws DomainException {
		
		// the element this ROE belongs to
		Identifier client = (Identifier)rah.getPropertyValueSingle(roe, "element");
		
		/** which critical person should be assigned to this ROE */
		List<Identifier> criticalReqs = new ArrayList<>();
		
		// this just fills up the criticalRequirements
		boolean restrictToCritical = getCriticalRequirements(rah, client, roe, criticalReqs);
		
		// just set all of these to be the right value; typically it should just be a single one that results
		for(Identifier criticalReq : criticalReqs) {
			rsrcIds.add(criticalReq);
			orderCritical.add(true);
			// Every manually assigned resource is marked critical with the same ranking of 100.
			ranking.add(100);
		}
		
		// getCriticalRequirements returns false on every path, so this is currently always false.
		return restrictToCritical;
	}
	
	/**
	 * gets a list of the critical requirements according to the client's critical person info
	 * @param rah
	 * @param client
	 * @param roe
	 * @param criticalReqs
	 * @return
	 * @throws DomainException
	 */
	protected boolean getCriticalRequirements(RuleActionHandler rah, Identifier client, Identifier roe,
			List<Identifier> criticalReqs)
			throws DomainException {
		
		ManualSchedEdits manualEdits = EditUtilities.getManualEdits(rah, client);
		
		if(manualEdits != null) {
			
			List<ResourceAssignmentEdit> assignmentEdits = manualEdits.getAssignmentEdits();
			
			if(assignmentEdits != null) {
				
				for(ResourceAssignmentEdit assignment : assignmentEdits) {
					
					// Only assignment edits made for this ROE contribute; edits for other ROEs of
					// the same element are skipped.
					if(!roe.equals(assignment.getRoeId())) {
						continue;
					}
					
					criticalReqs.add(assignment.getTargetAssignment());
				}
				
				return false;
			}
		}
		
		return false;
	}
}
