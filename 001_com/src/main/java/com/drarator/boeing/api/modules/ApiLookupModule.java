/*
 * Answers lookups against the GUI data model using a caller-facing identifier type `T`. Incoming
 * ids are mapped to `Identifier` with `getAuroraIdentifier`, and results are mapped back with
 * `getExtIdentifiers` or `getExtIdentifier`. The type-specific getters all funnel into
 * `getElementsOfType`, which keeps the elements of one type that pass a `PassCondition`. The two
 * nested subclasses fix `T` to `Long` or `Identifier` by assigning the matching
 * `_identifierHelper` right after `super(client)`.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.model.elements.SchedulingCalendar;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.logic.DisplayCalendarProvider;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ApiLookupModule<T> extends AbstractApiModule{
    public ApiLookupModule(AuroraInterfaceImpl client) {
        super(client);
    }
    
	public boolean hasElement(T extId) {
		Identifier lookupId = getAuroraIdentifier(extId);
		return GuiFacade.getGuiDataModel().hasElement(lookupId);
	}

    /**
     * The name is tried as given, then as translated by `_api.getInternalPropertyName`, so either
     * the external or the internal name counts. An unknown element gives false.
     */
    public boolean hasProperty(T extId, String propName){
        Identifier lookupId = getAuroraIdentifier(extId);
        GuiModelElementWrapper el =
            GuiFacade.getGuiDataModel().getElement(lookupId);
        if(el == null){
            return false;
        }

        if(el.hasProperty(propName)) return true;

        String lookupName = _api.getInternalPropertyName(propName);
        if(el.hasProperty(lookupName)) return true;

        return false;
    }

    /**
     * Activities and buffers share element type "activity"; both require an instance and are then
     * split on "is buffer element".
     */
    public List<T> getActivities(){
    	return getElementsOfType("activity", new IsBufferCondition(false));
    }
    
    public List<T> getBuffers(){
    	return getElementsOfType("activity", new IsBufferCondition(true));    	
    }    
    
    /**
     * Flows and resources are limited to instances; the remaining getters below accept every
     * element of their type.
     */
    public List<T> getFlows(){
    	return getElementsOfType("flow", new InstancePassCondition());
    }

    public List<T> getResources(){
    	return getElementsOfType("resource", new InstancePassCondition());
    }
    
    public List<T> getResourceSets(){
    	return getElementsOfType("resource_set", new PassAllCondition());
    }    

    public List<T> getCalendars(){
    	return getElementsOfType("calendar", new PassAllCondition());
    }
    
    public List<T> getHolidaySets(){
    	return getElementsOfType("holiday_set", new PassAllCondition());
    }    
   
    public List<T> getConstraints(){
    	return getElementsOfType("constraint", new PassAllCondition());
    }
   
    /**
     * A null condition passes every element. Output order follows the data model's list for the
     * type, and the id list is sized to all elements of that type as an upper bound.
     */
    public List<T> getElementsOfType(String type, PassCondition condition){
        SchedulingGuiDataModel dataModel =
                GuiFacade.getGuiDataModel();
        List<GuiModelElementWrapper> elsOfType = dataModel.getElementsOfType(type);
                
        List<Identifier> idsForType = new ArrayList<Identifier>(elsOfType.size());
        for(GuiModelElementWrapper el : elsOfType){
        	if((condition == null) || condition.passes(el)){
        		idsForType.add(el.getId());
        	}
        }
        List<T> outElements = getExtIdentifiers(idsForType);      

        return outElements;
    }

    public static interface PassCondition{
    	public boolean passes(GuiModelElementWrapper el);
    }
    
    /**
     * Only a Boolean true "isInstance" passes; a missing or null value counts as false.
     */
    protected class InstancePassCondition implements PassCondition{
    	public boolean passes(GuiModelElementWrapper el){
            Boolean isInstance = (Boolean)el.getPropertyValue("isInstance");
            if(isInstance == null) return false;
            if(isInstance) return true;
            return false;
    	}
    }

    protected class IsBufferCondition extends InstancePassCondition{
    	boolean _wantsBuffers;
    	protected IsBufferCondition(boolean wantsBuffers){
    		_wantsBuffers = wantsBuffers;
    	}
    	public boolean passes(GuiModelElementWrapper el){
    		if(!super.passes(el)){
    			return false;
    		}
    		// A missing property and a null value both count as "not a buffer". Example: an
    		// instance with no "is buffer element" gets `isBuffer` false, so it passes for
    		// `getActivities` (`_wantsBuffers` false) and fails for `getBuffers`.
    		Boolean isBuffer = el.hasProperty("is buffer element")?
        			(Boolean)el.getPropertyValue("is buffer element"):Boolean.valueOf(false);
        	if(isBuffer == null) isBuffer = false;
        	if(_wantsBuffers == isBuffer) return true;
        	return false;
    	}
    }
    
    protected class PassAllCondition implements PassCondition{
    	public boolean passes(GuiModelElementWrapper el){
    		return true;
    	}
    }    
    
    /**
     * Returns null when `DisplayCalendarProvider` finds no calendar for the data model.
     */
    public T getDominantDisplayCalendar(){
          SchedulingCalendar calendar =
      		DisplayCalendarProvider.getDisplayCalendar
      			(GuiFacade.getGuiDataModel());
      	if(calendar == null) return null;
      	return getExtIdentifier(calendar.getId());
      }

    /**
     * This version of the ApiLookupModule uses Long objects as
     * identifiers.
     */
    public static class ApiLookupModule_Long extends ApiLookupModule<Long>{
        /**
         * Fixes identifier conversion to `Long` by assigning the matching helper after the base
         * constructor has run.
         */
        public ApiLookupModule_Long(AuroraInterfaceImpl client) {
            super(client);
            _identifierHelper = new Api_IdentifierHelper.Api_IdentifierHelper_Long();
        }
    }

    /**
     * This version of the ApiLookupModule uses Identifier objects
     * as identifiers.
     */
    public static class ApiLookupModule_Identifier extends ApiLookupModule<Identifier>{
        /**
         * Same pattern as the `Long` variant, but ids pass through as `Identifier` objects.
         */
        public ApiLookupModule_Identifier(AuroraInterfaceImpl client) {
            super(client);
            _identifierHelper = new Api_IdentifierHelper.Api_IdentifierHelper_Identifier();
        }
    }
}
