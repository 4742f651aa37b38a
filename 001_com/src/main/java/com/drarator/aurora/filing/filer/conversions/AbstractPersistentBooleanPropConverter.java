/*
 * Reads and writes named boolean properties kept as flags in a long, using per-class tables from
 * property name to flag index that a subclass fills in initPersistentIndices. A lookup starts at
 * the given class and climbs its superclass chain, keyed by simple class name, so the nearest
 * class that registers a name supplies its index. An unknown name leaves the long unchanged on set
 * and reads as false on get, and a message is printed unless get finds no class table at all.
 */
package com.drarator.aurora.filing.filer.conversions;

import com.drarator.aurora.util.LongFlagHelpers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPersistentBooleanPropConverter {
	
	/**
	 * Keys are simple class names as returned by getLookupName, and each value maps property names
	 * to flag indices.
	 */
	protected Map<String, Map<String,Integer>> _propertyMap;
	
	public AbstractPersistentBooleanPropConverter() {
		_propertyMap = new HashMap<String, Map<String, Integer>>();
		// This is called from the constructor, so a subclass's own fields are not yet initialized
		// while it fills the table.
		initPersistentIndices(_propertyMap);
	}
	
	protected abstract void initPersistentIndices(Map<String, Map<String, Integer>> propertyMap);

	public Set<String> getKnownProperties(Class<?> clazz)
	{
		Set<String> props = new HashSet<String>();
		// Names are gathered from every level of the hierarchy, and a name registered by both a
		// class and its superclass appears once.
		while (clazz != null)
		{
			String lookupName = getLookupName(clazz);
			Map<String, Integer> currLayerMap = _propertyMap.get(lookupName);
			if (currLayerMap != null)
				props.addAll(currLayerMap.keySet());
			clazz = clazz.getSuperclass();
		}
		return props;
	}
	
	public long setProperty(Class<?> clazz, long propertySet, String propName, boolean value)
	{
		Map<String, Integer> applicableMap = findApplicableMap(clazz, propName);
		if (applicableMap == null)
		{
			System.out.println("Could not find boolean conversion for " + clazz + "/" + propName);			
			return propertySet;
		}
		return setProperty(applicableMap, propertySet, propName, value);
	}

	/**
	 * The walk is recursive. For B extends A where both register "x", B's table is returned; if
	 * only A registers it, A's table is. The result is null once getSuperclass returns null
	 * without a match.
	 */
	protected Map<String, Integer> findApplicableMap(Class<?> clazz, String propName)
	{
		String lookupName = getLookupName(clazz);
		Map<String, Integer> currLayerMap = _propertyMap.get(lookupName);
		if (currLayerMap != null && currLayerMap.containsKey(propName))
			return currLayerMap;
		
		Class<?> superClass = clazz.getSuperclass();
		if (superClass == null)
			return null;
		
		return findApplicableMap(superClass, propName);
	}

	/**
	 * Looks up classes by their simple name.
	 */
	protected String getLookupName(Class<?> clazz)
	{
		// Only the simple name is used, so classes with the same simple name in different packages
		// share one table.
		String className = clazz.getSimpleName();
		return className; 
	}
	
	protected long setProperty(Map<String, Integer> indices, long propertySet, String propName, boolean value)
	{
		Integer index = indices.get(propName);
		if (index == null)
		{
			System.out.println("WARNING: Could not set " + propName + " to " + value + "; No index registered.");
			return propertySet;
		}
		// The long is passed and returned by value, so callers must keep the returned value for
		// the change to hold.
		propertySet = LongFlagHelpers.setFlag(propertySet, index, value);
		return propertySet;
	}


	public boolean getProperty(Class<?> clazz, long propertySet, String propName)
	{
		Map<String, Integer> applicableMap = findApplicableMap(clazz, propName);
		// With no table for this name the result is false, and unlike setProperty nothing is
		// printed.
		if (applicableMap == null)
			return false;
		return getProperty(applicableMap, propertySet, propName);
	}
	
	protected boolean getProperty(Map<String, Integer> indices, long propertySet, String propName)
	{
		Integer index = indices.get(propName);
		if (index == null)
		{
			System.out.println("WARNING: Could not get " + propName + "; No index registered.");
			return false;
		}
		boolean value = LongFlagHelpers.getFlag(propertySet, index);
		return value;
	}
}
