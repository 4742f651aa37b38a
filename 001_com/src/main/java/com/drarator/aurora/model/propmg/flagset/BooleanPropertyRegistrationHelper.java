/*
 * Keeps the list of property map classes that BooleanPropertyManager knows about. Building the
 * single shared instance adds the standard model element classes, and addBooleanRegistryClass adds
 * custom ones to the same list. BooleanPropertyRegistrar reads this list through getKnownClasses
 * rather than scanning the class path, so classes must be added before it runs.
 */
package com.drarator.aurora.model.propmg.flagset;

import com.drarator.aurora.model.ModelElementPropertyMap;
import com.drarator.aurora.model.elements.properties.ActivityPropertyMap;
import com.drarator.aurora.model.elements.properties.CapacityRoutinePropertyMap;
import com.drarator.aurora.model.elements.properties.ConstraintPropertyMap;
import com.drarator.aurora.model.elements.properties.FlowPropertyMap;
import com.drarator.aurora.model.elements.properties.GlobalInfoElementPropertyMap;
import com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap;
import com.drarator.aurora.model.elements.properties.InheritablePropertyMap;
import com.drarator.aurora.model.elements.properties.ManifestPropertyMap;
import com.drarator.aurora.model.elements.properties.MilestonePropertyMap;
import com.drarator.aurora.model.elements.properties.ResourcePropertyMap;
import com.drarator.aurora.model.elements.properties.ResourceRequirementPropertyMap;
import com.drarator.aurora.model.elements.properties.ResourceSetPropertyMap;
import com.drarator.aurora.model.elements.properties.SchedulablePropertyMap;
import com.drarator.aurora.model.elements.properties.SchedulingCalendarPropertyMap;
import com.drarator.aurora.model.elements.properties.TaskPropertyMap;
import com.drarator.aurora.model.elements.properties.TemporalConstraintPropertyMap;

/**
 * Helper for registering boolean property classes with {@link BooleanPropertyManager}.
 */
public class BooleanPropertyRegistrationHelper
{
	/**
	 * Stays null until the first getInstance call.
	 */
	protected static BooleanPropertyRegistrationHelper _instance = null;
	
	public static BooleanPropertyRegistrationHelper getInstance()
	{
		// The first call builds the instance, which registers the standard classes; later calls
		// return that same object.
		if(_instance == null)
			_instance = new BooleanPropertyRegistrationHelper();
		return _instance;
	}
	
	/**
	 * Constructor.  Registers the standard property classes.
	 */
	public BooleanPropertyRegistrationHelper()
	{
		// Registration happens here, so getting the instance is enough to fill the known-class
		// list.
		registerStandardClasses();
	}
	
	/**
	 * Registers a custom boolean property class.
	 */
	public void addBooleanRegistryClass(Class<?> booleanPropClass)
	{
		// The registrar keeps only classes that descend from ModelElementPropertyMap, so a custom
		// class outside that hierarchy is ignored.
		BooleanPropertyManager.addKnownClass(booleanPropClass);
	}
	
	/**
	 * Registers the standard property map classes of the model elements.
	 */
	protected void registerStandardClasses()
	{
		System.out.println("Registering standard boolean classes");
		// ModelElementPropertyMap is also the registrar's root class, which it registers with no
		// parent and uses to filter every other class.
		BooleanPropertyManager.addKnownClass(ModelElementPropertyMap.class);
		BooleanPropertyManager.addKnownClass(CapacityRoutinePropertyMap.class);
		BooleanPropertyManager.addKnownClass(GlobalInfoElementPropertyMap.class);
		BooleanPropertyManager.addKnownClass(HolidaySetPropertyMap.class);
		BooleanPropertyManager.addKnownClass(SchedulingCalendarPropertyMap.class);
		BooleanPropertyManager.addKnownClass(InheritablePropertyMap.class);
		BooleanPropertyManager.addKnownClass(ConstraintPropertyMap.class);
		BooleanPropertyManager.addKnownClass(TemporalConstraintPropertyMap.class);
		BooleanPropertyManager.addKnownClass(ResourceRequirementPropertyMap.class);
		BooleanPropertyManager.addKnownClass(ResourceSetPropertyMap.class);
		BooleanPropertyManager.addKnownClass(SchedulablePropertyMap.class);
		BooleanPropertyManager.addKnownClass(ManifestPropertyMap.class);
		BooleanPropertyManager.addKnownClass(MilestonePropertyMap.class);
		BooleanPropertyManager.addKnownClass(ResourcePropertyMap.class);
		BooleanPropertyManager.addKnownClass(TaskPropertyMap.class);
		BooleanPropertyManager.addKnownClass(ActivityPropertyMap.class);
		BooleanPropertyManager.addKnownClass(FlowPropertyMap.class);
	}
}
