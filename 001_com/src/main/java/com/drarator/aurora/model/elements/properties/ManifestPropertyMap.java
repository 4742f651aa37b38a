package com.drarator.aurora.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** IMPORTANT NOTE: Properties should not put code dealing with analysis
 *  results in the individual PropertyMaps.  Keep this stuff somewhere else.
 * 
 */

public class ManifestPropertyMap extends SchedulablePropertyMap {
	private static final long serialVersionUID = -1385169198852264423L;

	{
		// Instance initializer, so the class is registered each time a map is constructed, not
		// once.
		BooleanPropertyManager.addKnownClass(ManifestPropertyMap.class);
	}
	

    public ManifestPropertyMap() {
        super();
	}


    public String getElementType() {
    	return "manifest";
    }


    /** Creates an empty manifest property map.
     */
    protected PropertyMap createPropertyMap() {
        return new ManifestPropertyMap();  
    }
    
    
    /**
     * Transfers properties that should always be duplicated between a source
     * object and its clone.  Should be overridden by subclasses.
     */
    protected void transferIngrainedProperties(PropertyMap copy, boolean deepCopy) {
        super.transferIngrainedProperties(copy, deepCopy);
        if (copy instanceof ManifestPropertyMap) {
            // No manifest-specific ingrained properties are copied yet; everything comes from the
            // superclass.
            ManifestPropertyMap pMap = (ManifestPropertyMap) copy;
        }   
    }
    
    
  //---------- 1) Serialization ----------//
    
    public void writeExternal(ObjectOutput stream) throws IOException {
        // No extra fields are written; the stream layout is the superclass's.
        super.writeExternal(stream);
	}
	
	
	public void readExternal(ObjectInput stream) throws IOException, 
			ClassNotFoundException {
		
		super.readExternal(stream);
	}
	
  //---------- 3) Boolean Properties ----------//	
    
    public static final String[] BOOL_PROP_NAMES = {}; // CURRENTLY THERE ARE NONE!!!

    /**
     * Zero, since BOOL_PROP_NAMES is empty.
     */
    public static final int NUM_BOOLEANS_ACTIVE = BOOL_PROP_NAMES.length;

    /**
     * One boolean slot is reserved even though none is active.
     */
    public static final int NUM_BOOLEANS_RESERVED = 1;   
}
