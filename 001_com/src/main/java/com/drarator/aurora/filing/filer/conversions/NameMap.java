/*
 * Holds two string maps between registered class names and conversion class names. _toConvMapping
 * goes from registered name to conversion name, and _fromConvMapping goes the other way.
 * initNameMap fills them from annotations on the nested classes of a data source class and its
 * superclasses, then runs two hooks that subclasses override to add entries by hand.
 */
package com.drarator.aurora.filing.filer.conversions;

import java.util.HashMap;

public class NameMap
{

	protected final static String CONV_DIR = "com.drarator.aurora.filing.filer.conversions.";
	
	protected HashMap<String, String> _toConvMapping;
	protected HashMap<String, String> _fromConvMapping;
		
	public NameMap()
	{
		_toConvMapping = new HashMap<String, String>();
		_fromConvMapping = new HashMap<String, String>();
	}
	
	public void initNameMap(Class<?> dataSourceClass)
	{
		if (dataSourceClass != null)
			configureHashesFromAnnotations(dataSourceClass);
 		// The hooks run after the annotation scan, so a hook entry with the same key replaces the
 		// one taken from an annotation.
 		initToClassHash();
		initFromClassHash();
	}

	public String getConversionName(String regName)
	{
		return _toConvMapping.get(regName);
	}
	
	public String getRegularName(String convName)
	{
		return _fromConvMapping.get(convName);
	}
	
	protected void addToConversionName(String realName, String convName)
	{
		_toConvMapping.put(realName, convName);
	}
	
	protected void addFromConversionName(String convName, String realName)
	{
		_fromConvMapping.put(convName, realName);
	}
	
	protected void initToClassHash()
	{
		//subclasses provide mappings of ClassName: ChildClassName$ClassName
	}
	
	protected void initFromClassHash()
	{
		//subclasses provide mappings of ChildClassName$ClassName: ClassName
	}
	
	public void configureHashesFromAnnotations(Class<?> parentClass)
	{
		// Only nested classes declared directly on each class are scanned, and the recursion below
		// covers inherited levels. A superclass entry with the same key replaces the subclass's
		// entry because it is put later.
		for (Class<?> converterClass : parentClass.getDeclaredClasses())
		{
			ConvertedPreviousVersion toAnnotation = converterClass.getAnnotation(ConvertedPreviousVersion.class);
			if (toAnnotation != null)
			{
				// Several old names may point at one converter class. Only the forward direction
				// is filled here, so these names get no reverse entry.
				for (String realClass : toAnnotation.value())
				{
					_toConvMapping.put(realClass, converterClass.getName());
				}
			}
			
			ConvertedCurrentVersion currentAnnotation = converterClass.getAnnotation(ConvertedCurrentVersion.class);
			if (currentAnnotation != null)
			{
				String realClass = currentAnnotation.value();
				_fromConvMapping.put(converterClass.getName(), realClass);
			}

			ConvertedClass bidirectionAnnotation = converterClass.getAnnotation(ConvertedClass.class);
			if (bidirectionAnnotation != null)
			{
				String realClass = bidirectionAnnotation.value();
				_toConvMapping.put(realClass, converterClass.getName());
				_fromConvMapping.put(converterClass.getName(), realClass);
			}
		}
		Class<?> superClass = parentClass.getSuperclass();
		if (superClass != null)
		{
			configureHashesFromAnnotations(superClass);
		}
	}
	


}
