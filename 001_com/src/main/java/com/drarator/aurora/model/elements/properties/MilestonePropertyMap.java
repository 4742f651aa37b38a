/*
 * Property map for milestone elements that adds no fields of its own: it reports the element type
 * "milestone", creates fresh milestone maps for copying, and otherwise defers transfer of
 * ingrained properties and serialization to SchedulablePropertyMap. The instance initializer
 * registers the class with BooleanPropertyManager each time a map is constructed.
 */
package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class MilestonePropertyMap extends SchedulablePropertyMap {
	private static final long serialVersionUID = -2286463540612408682L;

	{
		BooleanPropertyManager.addKnownClass(MilestonePropertyMap.class);
	}
	

    public MilestonePropertyMap() {
        super();
	}


    public String getElementType() {
    	// Matches MilestoneProperties.TYPE_NAME.
    	return "milestone";  
    }


    /** Creates an empty milestone property map.
     */
    protected PropertyMap createPropertyMap() {
        return new MilestonePropertyMap();  
    }
    
    
    /**
     * Transfers properties that should always be duplicated between a source
     * object and its clone.  Should be overridden by subclasses.
     */
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
        super.transferIngrainedProperties(copy, deepCopy);
        if (copy instanceof MilestonePropertyMap) {
            MilestonePropertyMap pMap = (MilestonePropertyMap) copy;
        }   
    }
    
    
  //---------- 1) Serialization ----------//
    
    public void writeExternal(ObjectOutput stream) throws IOException {
        // Nothing is written beyond the parent's data, so readExternal must likewise read only
        // through the parent to keep the stream aligned.
        super.writeExternal(stream);
	}
	
	
	public void readExternal(ObjectInput stream) throws IOException, 
			ClassNotFoundException {
		
		super.readExternal(stream);
	}
	
  //---------- 3) Boolean Properties ----------//	
    
    public static final String[] BOOL_PROP_NAMES = {}; // CURRENTLY THERE ARE NONE!!!

    /**
     * Evaluates to 0 from the empty name array, while NUM_BOOLEANS_RESERVED stays at 1.
     */
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;

    public static final int NUM_BOOLEANS_RESERVED = 1;   
}
