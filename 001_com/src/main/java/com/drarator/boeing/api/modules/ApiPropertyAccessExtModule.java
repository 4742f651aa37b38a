/*
 * Reads and writes element properties for API callers, mostly through `_api` and
 * `_api.getApiImpl()`. Caller property names are translated with `getInternalPropertyName` before
 * writes and bulk reads, and `long` ids are wrapped in `Identifier`. Predecessor lookup walks an
 * element's "constraints" and keeps only finish-to-start temporal links that point at the element.
 * Requirement lookup reads the GUI data model to build one `ResourceRequirementDetails` per
 * matching requirement. Failures surface either as thrown `UnknownIdException` or `EditException`,
 * or as messages inside a `CommResult`, depending on the method.
 */
package com.drarator.boeing.api.modules;

import com.google.common.base.Objects;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.api.exceptions.EditException;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ResourceRequirementPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ApiPropertyAccessExtModule extends AbstractApiModule{
    public ApiPropertyAccessExtModule(AuroraInterfaceImpl client) {
		super(client);
	}

    /**
     * Retrieves a property's value associated with the scheduler's global settings.
     */
    public <T> T getGlobal(String globalProp){
        return _api.getGlobal(globalProp);
    }

    public boolean hasElement(Identifier auroraId){
        return _api.hasElement(auroraId);
    }

    /**
     * This method requires that the ID directly correspond to the ID stored
     * in the model.
     *
     * @throws UnknownIdException if no element with the given ID exists
     */
    public <S> S getPropertyValueFromAuroraId(Identifier auroraId, String propName) throws UnknownIdException{
        // A missing id raises `UnknownIdException` before any property is read; the property name
        // is used as given, without translation.
        if(!_api.hasElement(auroraId)){
            throw new UnknownIdException(auroraId, "Could not find " + auroraId);
        }
        return _api.getProperty(auroraId, propName);
    }

    /**
     * Returns "first" of each constraint that exists, has type "temporalConstraintType", names
     * `auroraId` as "second", has relation "FS" and has a qualifier other than "GEQ". Example: an
     * FS constraint A→B listed on B yields [A], while the same constraint listed on A is skipped
     * because its second is B. A null constraints list gives an empty list.
     */
    public List<Identifier> getAuroraPredecessors(Identifier auroraId) throws UnknownIdException{
        List<Identifier> constraints =
                getPropertyValueFromAuroraId(auroraId, "constraints");
        List<Identifier> predecessorIds = new ArrayList<Identifier>(3);
        if(constraints == null) return predecessorIds;
        for(Identifier constraintId : constraints){
            if(!hasElement(constraintId)) continue;  //Doesn't exist...
            String constraintType = getPropertyValueFromAuroraId(constraintId, "type");
            if(!"temporalConstraintType".equals(constraintType)){
                System.out.println("WARNING: could not process constraint type " +
                        constraintType);
                continue;
            }
            Identifier first = getPropertyValueFromAuroraId(constraintId, "first");
            Identifier second = getPropertyValueFromAuroraId(constraintId, "second");
            // `Objects.equal` also tolerates a null "second".
            if(!Objects.equal(second, auroraId)){
                continue; //This isn't a predecessor relationship...
            }
            String relation = getPropertyValueFromAuroraId(constraintId, "relation");
            if(!"FS".equals(relation)){
                System.out.println("Could not send relation of type " + relation + "; only FS are currently covered");
                continue;
            }
            String qualifier = getPropertyValueFromAuroraId(constraintId, "qualifier");
            if("GEQ".equals(qualifier)) {
                System.out.println("This should have been converted to LE");
                continue;
            }

            //We made it to the end, so this should be a valid predecessor
            predecessorIds.add(first);
        }
        return predecessorIds;
    }

	/**
	 * The external name is translated before the write; a false return from `setProperty` becomes
	 * an `EditException` naming the caller's property name and id.
	 */
	public void setPropertyValue(long taskId, String propName, Object value)
			throws UnknownIdException, EditException {
		String lookupName = _api.getInternalPropertyName(propName);
		if(!_api.getApiImpl().setProperty(new Identifier(taskId),
				lookupName, value)){
			throw new EditException("Could not set " + propName + " on " + taskId);
		}
	}
	
	/**
	 * `propValues` must be non-null. Names are translated while values and order are kept, and a
	 * null id is passed to `setProperties` as null. The payload is the list of names
	 * `setProperties` reports as nonexistent, which are the translated names.
	 */
	public CommResult setPropertyValues(Long auroraId, List<PropValPair> propValues) 
			throws UnknownIdException, EditException {
		Identifier auroraIdInternal = (auroraId == null)? null : new Identifier(auroraId.longValue());
		
		List<PropValPair> renamed = new ArrayList<PropValPair>(propValues.size());
		for(PropValPair propVal : propValues){
			String lookupName = _api.getInternalPropertyName(propVal.getPropName());
			renamed.add(new PropValPair(lookupName, propVal.getValue()));
		}		
		
		List<String> nonExistentProperties =
				_api.getApiImpl().setProperties(auroraIdInternal, renamed);
		CommResult res = new CommResult("setPropertyValues");
		res.setReplyReceived(null);
		res.setResult(nonExistentProperties);
		return res;
	}
	
	/**
	 * A null or unknown id returns a `CommResult` whose message says the element could not be
	 * found. Any exception from `getProperties` is caught and returned inside the result with its
	 * message, so it does not propagate.
	 */
	public CommResult getPropertyValues(Long auroraId, List<String> propNames){
		Identifier auroraIdInternal = (auroraId == null)? null : new Identifier(auroraId.longValue());
		
		List<String> lookupPropNames = new ArrayList<String>(propNames.size());
		for(String propName : propNames){
			String lookupName = _api.getInternalPropertyName(propName);
			lookupPropNames.add(lookupName);
		}
		
		if(auroraIdInternal != null && _api.getApiImpl().hasElement(auroraIdInternal)){
			CommResult retMsg;
			try{
				List<PropValPair> values = 
						_api.getApiImpl().getProperties(auroraIdInternal, lookupPropNames);
				retMsg = new CommResult("getPropertyValues");
				retMsg.setReplyReceived(null);//no way to know    	                    	                    
				retMsg.setResult(values);
			}catch (Exception caughtEx) {
				retMsg = new CommResult("getPropertyValues", caughtEx.getMessage());
				retMsg.addException(caughtEx);
			} 
			return retMsg;
		}
		return new CommResult("getPropertyValues", 
				String.format("Could not find element with ID %s", auroraId));
	}

    /**
     * Returns null for an unknown activity and an empty list when it has no "resource
     * requirement". Each requirement in each combination is kept only if `includeResourceId`
     * accepts its resource for `rsrcType` and both the requirement and the resource elements
     * exist. The combination index is recorded and a missing quantity becomes 0.0. Example: a
     * second combination holding one accepted requirement with quantity 2.0 yields details (1,
     * 2.0, resource name, reqId, rsrcOrSetId).
     */
    public List<ResourceRequirementDetails> getRequirementsOfType(Identifier actId, String rsrcType){
        List<ResourceRequirementDetails> reqList = new ArrayList<ResourceRequirementDetails>();
        SchedulingGuiDataModel dataModel =
                GuiFacade.getGuiDataModel();
        GuiModelElementWrapper el =
                dataModel.getElement(actId);
        if(el == null) return null;
        List<ResourceCombination> rsrcReqs =
                (List<ResourceCombination>) el.getPropertyValue("resource requirement");
        if(rsrcReqs == null) return reqList;
        for(int combo = 0; combo < rsrcReqs.size(); combo++){
            ResourceCombination currCombo = rsrcReqs.get(combo);
            for(Identifier reqId : currCombo.getRequirements()){
                GuiModelElementWrapper roe =
                        dataModel.getElement(reqId);
                if(roe == null) continue;
                Identifier rsrcOrSetId = (Identifier)roe.getPropertyValue("resource");
                if(!ResourceRequirementPropertyHandler.includeResourceId(rsrcOrSetId, dataModel, rsrcType)) continue;

                GuiModelElementWrapper rsrcOrSet =
                        dataModel.getElement(rsrcOrSetId);
                if(rsrcOrSet == null) continue;
                String name = rsrcOrSet.getDescriptiveName();
                Double quantity = (Double)roe.getPropertyValue("quantity");
                ResourceRequirementDetails details =
                        new ResourceRequirementDetails(
                                combo, (quantity == null)? 0.0 : quantity, name, reqId, rsrcOrSetId);
                reqList.add(details);
            }
        }
        return reqList;
    }
}
