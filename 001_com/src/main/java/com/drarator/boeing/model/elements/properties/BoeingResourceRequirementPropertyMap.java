package com.drarator.boeing.model.elements.properties;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap;
import com.drarator.aurora.model.propmg.IngrainedProperty;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.boeing.model.elements.VariableLaborHelper;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This is the Boeing implementation for resource requirement property maps.
 */
public class BoeingResourceRequirementPropertyMap extends ResourceRequirementPropertyMap
	implements BoeingResourceRequirementProperties
{
    /**
     * This ensures that the boolean property section serialization works correctly.
     * 
     */
	private static final long serialVersionUID = -6499189654791558952L;

	/**
	 * Constructor. registers its class for boolean bit properties
	 */
	public BoeingResourceRequirementPropertyMap() {
		// This registration runs on every construction, including the copies made by
		// createPropertyMap.
		BooleanPropertyManager.addKnownClass(BoeingResourceRequirementPropertyMap.class);
	}
	  	
	    /**
	     * With one name listed, NUM_BOOLEANS_EMBEDDED_ACTIVE is 1 and NUM_BOOLEANS_ACTIVE is 0 + 1
	     * + 2 = 3.
	     */
	    public static final String[] BOOL_PROP_NAMES = new String[]
		{
			IS_PRIMARY,
		};
		
		/** Number of modeler visible booleans. */
		// ZERO active
		public static final int NUM_BOOLEANS_USER_AVAIL = 0;
		
		/** Number of booleans declared above. */
		public static final int NUM_BOOLEANS_EMBEDDED_ACTIVE = BOOL_PROP_NAMES.length;
		
		/** Number of booleans for flexresources. */
		public static final int NUM_BOOLEANS_FLEX_INTERNAL = 2;
		
		/**
		 * Number of user available booleans plus number of booleans in the subclass
		 * plus the flex internal booleans.
		 */
		public static final int NUM_BOOLEANS_ACTIVE =
			NUM_BOOLEANS_USER_AVAIL +
			NUM_BOOLEANS_EMBEDDED_ACTIVE + 
			NUM_BOOLEANS_FLEX_INTERNAL;
		
		/**
		 * Number of booleans in each flag set property.
		 */
		public static final int NUM_BOOLEANS_RESERVED = 2;
	
	protected VariableLaborHelper _variableLabor;

	/**
	 * Creates a new instance of the proper type of object (always the same type, actually).
	 * Used in maintaining deep copies.
	 */
	@Override
	protected PropertyMap createPropertyMap() {
		return new BoeingResourceRequirementPropertyMap();
	}
	
	  	/**
		 * Transfers ingrained properties to another property map. If a subclass
		 * has ingrained properties, it should override this to call super and
		 * then transfer its own special ingrained properties.
		 * @param copy the copy into which the properties are to be transferred
		 * @param deepCopy <code>true</code> if this is a deep copy and thus
		 * an appropriate recursive copy should be made; <code>false</code>
		 * if this is a shallow clone and thus aliasing should be used.
		 */
	  	@Override
	  	protected void transferIngrainedProperties(
			PropertyMap copy,
			boolean deepCopy)
		{
			super.transferIngrainedProperties(copy, deepCopy);

			// The cast relies on the copy coming from createPropertyMap, which always builds this
			// type.
			final BoeingResourceRequirementPropertyMap prop = (BoeingResourceRequirementPropertyMap)copy;
			// deepCopy is not consulted here; the helper goes through MasterCloner in both cases.
			prop._variableLabor = MasterCloner.clone(_variableLabor);
		}

	  	/** This gets the variable labor requirement.  may be null.*/
		@IngrainedProperty(
			name = VARIABLE_LABOR_PACKET,
			type = "VariableLabor",
			editable = true,
			visible = false)
		public VariableLaborHelper getVariableLabor()
		{
			return _variableLabor;
		}
		
	    public void setVariableLabor(VariableLaborHelper variableLabor)
		{
			_variableLabor = variableLabor;
		}

  // derived from whether a variable labor requirement is present
		@IngrainedProperty(
			name = IS_VARIABLE_LABOR,
			type = "Boolean",
			editable = true)
		public Boolean getIsVariableLabor()
		{
			// This is true exactly when a helper exists. No separate flag is stored.
			if (_variableLabor != null)
			{
				return true;
			}
			return false;
		}
		
	    public void setIsVariableLabor(Boolean isVariableLabor)
		{
	    	if (isVariableLabor == null)
	    		isVariableLabor = Boolean.FALSE;
	    	
	    	// A null argument counts as false and removes the helper. Turning the flag on when it
	    	// is already on keeps the existing helper and its values.
	    	if (isVariableLabor && (_variableLabor == null))
			{
				_variableLabor = new VariableLaborHelper();
				
				Double quant = getQuantity();
				
				// For example, a quantity of 3 gives min 3, pref 3, max 4, step 1, unlocked. A
				// missing or negative quantity starts from 1, giving 1/1/2.
				if (quant == null || quant < 0.0d)
					quant = 1.0d;
				
				_variableLabor.setVariableMin(quant);
				_variableLabor.setVariableMax(quant + 1.0d);
				_variableLabor.setVariablePref(quant);
				_variableLabor.setStepSize(1.0d);
				_variableLabor.setLockedAtPreferred(false);
			}
			else if (!isVariableLabor)
			{
				_variableLabor = null;
			}
		}
		
		
		
		
		@IngrainedProperty(
			name = IS_LOCKED_AT_PREFERRED,
			type = "Boolean",
			editable = true)
		public Boolean getIsLockedAtPreferred()
		{
			// Without a helper this reports locked, while the min, pref, max and step getters
			// report null.
			if (_variableLabor == null)
				return true;
			
			return _variableLabor.isLockedAtPreferred();
		}
		
	    public void setIsLockedAtPreferred(Boolean isLockedAtPreferred)
		{
	    	// Setters for helper fields do nothing until variable labor is turned on.
	    	if (_variableLabor == null)
	    		return;

	    	_variableLabor.setLockedAtPreferred(isLockedAtPreferred);
		}

		
		
	    
		@IngrainedProperty(
			name = VARIABLE_MIN,
			type = "Double",
			editable = true)
		public Double getVariableMin()
		{
			if (_variableLabor == null)
				return null;
			
		    double variableMin = _variableLabor.getVariableMin();
			// A negative stored value is reported as null. The same rule applies to pref, max and
			// step below.
			if (variableMin < 0.0d)
				return null;
			
			return variableMin;
		}
	    public void setVariableMin(Double variableMin)
		{
	    	if (_variableLabor == null)
	    		return;

	    	_variableLabor.setVariableMin(variableMin);
		}

		
		
		  
		@IngrainedProperty(
			name = VARIABLE_PREF,
			type = "Double",
			editable = true)
		public Double getVariablePref()
		{
			if (_variableLabor == null)
				return null;
			
		    double variablePref = _variableLabor.getVariablePref();
			if (variablePref < 0.0d)
				return null;
			
			return variablePref;
		}
	    public void setVariablePref(Double variablePref)
		{
	    	if (_variableLabor == null)
	    		return;

	    	_variableLabor.setVariablePref(variablePref);
		}

		
		
		  
		@IngrainedProperty(
			name = VARIABLE_MAX,
			type = "Double",
			editable = true)
		public Double getVariableMax()
		{
			if (_variableLabor == null)
				return null;
			
		    double variableMax = _variableLabor.getVariableMax();
			if (variableMax < 0.0d)
				return null;
			
			return variableMax;
		}
	    public void setVariableMax(Double variableMax)
		{
	    	if (_variableLabor == null)
	    		return;

	    	_variableLabor.setVariableMax(variableMax);
		}
	    	  
		@IngrainedProperty(
				name = VARIABLE_STEP,
				type = "Double",
				editable = true)
			public Double getVariableStepSize()
			{
				if (_variableLabor == null)
					return null;
				
			    double stepSize = _variableLabor.getStepSize();
				if (stepSize < 0.0d)
					return null;
				
				return stepSize;
			}
		    public void setVariableStepSize(Double stepSize)
			{
		    	if (_variableLabor == null)
		    		return;

		    	_variableLabor.setStepSize(stepSize);
			}
		    
	//==== file I/O ================================================================
		/**
		 * Writes this object to the given stream. This is required for
		 * custom serialization.
		 * @param stream the output stream to which this object will be saved
		 */
		@Override
		public void writeExternal(ObjectOutput stream)
		throws IOException
		{
			super.writeExternal(stream);
			// The helper is written even when null, after the superclass fields. readExternal
			// reads it from the same position.
			stream.writeObject(_variableLabor);
		}

		/**
		 * Read this object from the given stream. This is required for
		 * custom serialization.
		 * @param stream the input stream
		 */
		@Override
		public void readExternal(ObjectInput stream)
		throws IOException, ClassNotFoundException
		{
			super.readExternal(stream);
			try {
				_variableLabor = (VariableLaborHelper)stream.readObject();
			} catch (Exception e){
				// not every file will hold that.
			}
		}
}
