package com.drarator.aurora.model.propmg.flagset;

import java.util.HashMap;
import java.util.Map;

/**
 * Used for documenting the current offset values for the current registered set of boolean
 * property maps.
 * 
 * <p>This class records the currently generated indices (into a Map per each class) and
 * prints them as Java source code, so that they can be persisted.
 */
public class PersistentBooleanOffsetRecorder
{
	/**
	 * Registry of short class names to a map containing all of the indices for specific
	 * properties in that class.
	 */
	protected Map<String, Map<String, Integer>> _indexRegistry;
	
	
	/**
	 * Collects the index of every property name, grouped by short class name. Classes with the
	 * same simple name in different packages share one map.
	 */
	protected void getCurrentOffsetInformation()
	{
		_indexRegistry = new HashMap<String, Map<String, Integer>>();
		
		BooleanPropertyManager propMgr = BooleanPropertyManager.getInstance();
		// Makes sure registration has run before the profiles are read.
		propMgr.initRegistryIfNecessary();
		
		for(String className : propMgr._classProfiles.keySet())
		{
			BooleanPropertyManager.ClassPropertyProfile profile = propMgr._classProfiles.get(className);
			
			className = getShortenedClassName(className);
			processClassInfo(propMgr, className, profile);  
		}
	}
	
	protected String getShortenedClassName(String className)
	{
		//Get short class name
		int finalPeriod = className.lastIndexOf(".");
		return className.substring(finalPeriod + 1);
	}
	
	protected void processClassInfo(BooleanPropertyManager propMgr, 
			String className, BooleanPropertyManager.ClassPropertyProfile profile)
	{
		Map<String, Integer> propMap = _indexRegistry.get(className);
		if(propMap == null)
		{
			propMap = new HashMap<String, Integer>();
			_indexRegistry.put(className, propMap);
		}
		
		for(String propName : profile._propertyNames)
		{
			// The final argument true is passed to getPropertyIndex for every name.
			registerPropertyIndex(propMap, propName, propMgr.getPropertyIndex(profile._className,  
					propName,  true));
		}
	}
	
	protected void registerPropertyIndex(Map<String, Integer> propMap, String propName, int index)
	{
		// The first index recorded for a name is kept, and later duplicates are only reported.
		if(propMap.get(propName) != null)
		{
			System.out.println("ERROR: duplicate definition for " + propName);
			System.out.println("\t\tIn the current implementation we can only support unique prop names");
			System.out.println("\t\tIf you really want duplicate names across classes, you'll just");
			System.out.println("\t\thave to extend the functionality.");
			return;
		}
		propMap.put(propName, index);
	}
	
	/**
	 * Prints out the code for persisting the indices table.
	 */
	protected void initPersistentIndices()
	{
		// The variable is declared only in the first emitted block. Later blocks reassign it, so
		// the generated code compiles.
		boolean firstRound = true;
		
		System.out.println("\tprotected void initPersistentIndices(Map<String, Map<String, Integer>> allIndices)");
		System.out.println("\t{");
		// HashMap iteration order, so the order of the generated lines can differ between runs.
		for(String className : _indexRegistry.keySet())
		{
			Map<String, Integer> propsForClass = _indexRegistry.get(className);
			
			// Empty classes are skipped, so the declaration lands on the first class that has
			// properties.
			if(propsForClass.size() == 0)
				continue;
			
			System.out.print("\t\t");
			if(firstRound)
			{
				firstRound = false;
				System.out.print("Map<String, Integer> ");
			}
			System.out.println("indices = new HashMap<String, Integer>();");
			
			for(String prop : propsForClass.keySet())
			{
				System.out.println("\t\tindices.put(\"" + prop + "\", " + propsForClass.get(prop) + ");");
			}
			System.out.println("\t\tallIndices.put(\"" + className + "\", indices);");
		}
		System.out.println("\t}");
	}
	
	/**
	 * Prints out the code for setting the property using the above-defined indices
	 */
	protected void writeSetterMethod()
	{
		// Emits source text meant to be pasted elsewhere. The generated method relies on
		// LongFlagHelpers.setFlag.
		System.out.println("\tprotected long setProperty(Map<String, Integer> indices, long propertySet, " + 
			"String propName, boolean value)");
		System.out.println("\t{");
		System.out.println("\t\tInteger index = indices.get(propName);");
		System.out.println("\t\tif(index == null)");
		System.out.println("\t\t{");
		System.out.println("\t\t\tSystem.out.println(\"WARNING: Could not set \" + propName + \" to \" + value + \"; No index registered.\");");
		System.out.println("\t\t\treturn propertySet;");
		System.out.println("\t\t}");
		System.out.println("\t\tpropertySet = LongFlagHelpers.setFlag(propertySet, index.intValue(), value);");
		System.out.println("\t\treturn propertySet;");
		System.out.println("\t}");
	}
	
	
	/**
	 * Each argument is a package to add to the known packages before the offsets are read. The
	 * setter is printed first, then the index table.
	 */
	public static void main(String[] args)
	{
		for(String arg : args)
			BooleanPropertyManager.addKnownPackage(arg);
		
		PersistentBooleanOffsetRecorder recorder = new PersistentBooleanOffsetRecorder();
		recorder.getCurrentOffsetInformation();
		
		recorder.writeSetterMethod();
		System.out.println();
		recorder.initPersistentIndices();
	}
}
