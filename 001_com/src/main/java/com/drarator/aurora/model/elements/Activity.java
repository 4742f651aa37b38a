package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ActivityPropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

/**
 * Activity stores its typed fields in an ActivityPropertyMap, so every accessor here assumes
 * _properties has that type.
 */
public class Activity extends Task 
{
    public static final long serialVersionUID = 9210375702589917472L; 
    /**
     * @return the properties
     */
    @Override
    public ActivityPropertyMap getProperties() {
        // The cast holds only if isCorrectType accepted the map; a map of another type would throw
        // ClassCastException here.
        return (ActivityPropertyMap)_properties;
    }

    public Activity() {}
    
    public Activity(boolean createProperties) {super(createProperties);}
    
    /**
     * generate the appropriate POJO property map
     */
    @Override
    protected PropertyMap createPropertyMap()
    {
        return new ActivityPropertyMap();
    }
    
    /**
     * Make sure we have the appropriate property object
     * @param properties
     * @return
     */
    @Override
    protected boolean isCorrectType(PropertyMap properties)
    {
        return properties instanceof ActivityPropertyMap;
    }
    
    /**
     * Add standard properties to the property map 
     */
    @Override
    protected void addProperties()
    {
        super.addProperties();
    }

	public Activity(Identifier id) {
		super(id);
	}

	public Activity(Identifier id, ObjectModel om) {
		super(id, om);
	}

	public Activity(Identifier id, PropertyMap propMap) {
		super(id, propMap);
	}

	public Map<String, Snapshot> getSnapshots() {
	    return getProperties().getSnapshots();
	}
	
	public void setSnapshots(Map<String, Snapshot> snapshots) {
	    getProperties().setSnapshots(snapshots);
	}
	
    /**
     * Returns null both when no snapshot map is set and when the map has no entry for the
     * identifier.
     */
    public Snapshot getSnapshot(String identifier) {
    	Map<String, Snapshot> map = getSnapshots();
    	if (map != null) {
    		return map.get(identifier);
    	} else {
    		return null;
    	}
    }
    
    public Boolean getCriticalPathElement(){
        return getProperties().getCriticalPathElement();
    }
    
    public void setCriticalPathElement(Boolean critical){
        getProperties().setCriticalPathElement(critical);
    }
    
    public Boolean getCriticalChainElement(){
        return getProperties().getCriticalChainElement();
    }
    
    public void setCriticalChainElement(Boolean critical){
    	getProperties().setCriticalChainElement(critical);
    }
	
    public Boolean getFlag(){
        return getProperties().getFlag();
    }
    
    public void setFlag(Boolean flag){
        getProperties().setFlag(flag);
    }

    public Boolean getIsLoopElement(){
        return getProperties().getIsLoopElement();
    }

    public void setIsLoopElement(Boolean flag){
        getProperties().setIsLoopElement(flag);
    }

    public Boolean getIsActiveLoopElement(){
        return getProperties().getIsActiveLoopElement();
    }

    public void setIsActiveLoopElement(Boolean flag){
        getProperties().setIsActiveLoopElement(flag);
    }

    public Identifier getFlow(){
        return getProperties().getFlow();
    }

    public void setFlow(Identifier id){
        getProperties().setFlow(id);
    }

    
    //----------------------------------------------------------------------------------------------------
    // Property access (for intermediate layer scheduling)
    //----------------------------------------------------------------------------------------------------
    /**
     * Retrieve the task property name for intermediate layer scheduling
     * @return String, task property name, or null if not set
     */
    public String getIntermediateLayerProperty()
    {
        // The intermediate layer properties are added lazily, so check for the key first; an
        // activity that never had a setter called has no such entry.
        if (getProperties().contains("intermediate layer property"))
        {
            // The stored value is cast to String, so only strings should be written under this
            // key.
            return (String)getProperties().getPropertyValue("intermediate layer property");
        }
        return null;
    }
    
    /**
     * Set the task property name for intermediate layer scheduling
     * @param prop task property name; ignored if null
     */
    public void setIntermediateLayerProperty(String prop)
    {
        // A null argument leaves the property map untouched, so these setters cannot clear a value
        // once it is set.
        if (prop != null)
        {
            // All three intermediate layer properties must exist before get(...) is called, or the
            // lookup of the key would find nothing.
            addIntermediateLayerProperties();
            getProperties().get("intermediate layer property").setValue(prop);
        }
    }
    
    /**
     * Retrieve the task property value for intermediate layer scheduling
     * @return String, task property value, or null if not set
     */
    public String getIntermediateLayerPropertyValue()
    {
        if (getProperties().contains("intermediate layer property value"))
        {
            return (String)getProperties().getPropertyValue("intermediate layer property value");
        }
        return null;
    }
    
    /**
     * Set the task property value for intermediate layer scheduling
     * @param val task property value; ignored if null
     */
    public void setIntermediateLayerPropertyValue(String val)
    {
        if (val != null)
        {
            addIntermediateLayerProperties();
            getProperties().get("intermediate layer property value").setValue(val);
        }
    }
    
    /**
     * Retrieve whether the intermediate layer is scheduled directly
     * @return Boolean, or null if not set
     */
    public Boolean getIntermediateLayerDirectSched()
    {
        // Returns null rather than false when the flag was never set, so callers can tell "unset"
        // from "not direct".
        if (getProperties().contains("intermediate layer is scheduled directly"))
        {
            return (Boolean)getProperties().getPropertyValue("intermediate layer is scheduled directly");
        }
        return null;
    }
    
    /**
     * Set whether the intermediate layer is scheduled directly
     * @param val ignored if null
     */
    public void setIntermediateLayerDirectSched(Boolean val)
    {
        if (val != null)
        {
            addIntermediateLayerProperties();
            getProperties().get("intermediate layer is scheduled directly").setValue(val);
        }
    }
    
    /**
     * Adds each of the three intermediate layer entries only if it is absent, so repeated calls
     * never duplicate an entry or reset a value already stored.
     */
    protected void addIntermediateLayerProperties()
    {
        if (!getProperties().contains("intermediate layer property"))
        {
            // The type names "InterpretedString" and "NodePropValString" are passed through as
            // they stand to the property map.
            addProperty("intermediate layer property",  "InterpretedString", false,  8);
        }
        
        if (!getProperties().contains("intermediate layer property value"))
        {
            addProperty("intermediate layer property value", "NodePropValString", false,  10);
        }
        
        if (!getProperties().contains("intermediate layer is scheduled directly"))
        {
            addProperty("intermediate layer is scheduled directly", "Boolean", false,  8);
        }
    }
}
