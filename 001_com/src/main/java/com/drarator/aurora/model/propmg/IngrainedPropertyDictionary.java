package com.drarator.aurora.model.propmg;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Caches, per class, the properties declared through the IngrainedProperty annotation, built by
 * reflection on first use.
 */
public class IngrainedPropertyDictionary
{
	private static class SingleClassDictionary
	{
		/**
		 * Map from property name -> {@link Entry} 
		 */
		public Map<String, Entry> properties = Maps.newHashMap();
	}
	
	public static class Entry
	{
		private final IngrainedProperty metadata;
		private final IngrainedPropertyAccessor accessor;
		
		public Entry(IngrainedProperty metadata, IngrainedPropertyAccessor accessor)
		{
			this.metadata = metadata;
			this.accessor = accessor;
		}
		
		public IngrainedProperty getMetadata()
		{
			return metadata;
		}
		
		public IngrainedPropertyAccessor getAccessor()
		{
			return accessor;
		}
	}
	
	/**
	 * Maps {@link Class} to a dictionary that maps property
	 * names to {@link Entry} objects that contain information pertinent to
	 * that dictionary entry.
	 */
	private static Map<Class<?>, SingleClassDictionary> DICTIONARY_CACHE = Maps.newHashMap();
	
	public static boolean hasPropertyNamed(Class<?> hostClass, String propertyName)
	{
		return getDictionary(hostClass).properties.containsKey(propertyName);
	}
	
	public static Set<String> getPropertyNames(Class<?> hostClass)
	{
		return Collections.unmodifiableSet(getDictionary(hostClass).properties.keySet());
	}
	
	public static IngrainedProperty getMetadata(Class<?> hostClass, String propertyName)
	{
		Entry entry = getDictionaryEntry(hostClass, propertyName);
		return entry == null ? null : entry.getMetadata();
	}

	public static IngrainedPropertyAccessor getAccessor(Class<?> hostClass, String propertyName)
	{
		Entry entry = getDictionaryEntry(hostClass, propertyName);
		return entry == null ? null : entry.getAccessor();
	}
	
	/**
	 * Accesses the dictionary cache and returns an {@link Entry}
	 * based on a class object and a property name, or null if the class
	 * has no such property. If the cache doesn't contain a dictionary for
	 * the class it will be created by scanning the class's methods and
	 * annotations.
	 * 
	 * @param clazz The class to scan.
	 * @param propertyName Name of the specific property to scan for.
	 */
	public static Entry getDictionaryEntry(Class<?> clazz, String propertyName)
	{
		return getDictionary(clazz).properties.get(propertyName);
	}
	
	/**
	 * Accesses the dictionary cache and returns a single class dictionary
	 * based on a class object. If the cache doesn't contain such a 
	 * dictionary it will be created by scanning the class's methods and
	 * annotations.
	 */
	private static SingleClassDictionary getDictionary(Class<?> clazz)
	{
		SingleClassDictionary result = DICTIONARY_CACHE.get(clazz);
		if (result == null)
		{
			// The dictionary is built once per class and never refreshed, so its contents stay
			// fixed for the life of the class.
			DICTIONARY_CACHE.put(clazz, result = buildDictionary(clazz));
		}
		return result;
	}

	/**
	 * Returns a dictionary that describes a class where the keys are
	 * property names and the values are {@link Entry} objects built 
	 * from the class's annotated getters, setters or fields.
	 *
	 * @param clazz The class.
	 */
	private static SingleClassDictionary buildDictionary(Class<?> clazz)
	{
		SingleClassDictionary dictionary = new SingleClassDictionary();
		
		Class<?> searchClass = clazz;
		// Walks from the class up through its superclasses, so a subclass method wins over an
		// inherited one with the same property name.
		while (searchClass != null)
		{
			for (Method method : searchClass.getDeclaredMethods())
			{
				IngrainedProperty propertyAnnotation = method.getAnnotation(IngrainedProperty.class);
				if (propertyAnnotation != null)
				{
					// The first method found for a name is kept; an annotated getter and its
					// annotated setter therefore produce one entry, not two.
					boolean alreadyContains = dictionary.properties.containsKey(propertyAnnotation.name());
					if (!alreadyContains)
					{
						addDictionaryEntry(dictionary, clazz, method, propertyAnnotation);
					}
				}
			}
			searchClass = searchClass.getSuperclass();
		}
		
		// getFields returns only public fields, inherited ones included; field entries are added
		// after methods and replace any method entry with the same name.
		for (Field field : clazz.getFields())
		{
			IngrainedProperty propertyAnnotation = field.getAnnotation(IngrainedProperty.class);
			if (propertyAnnotation != null)
			{		
				addDictionaryEntry(dictionary, clazz, field, propertyAnnotation);
			}
		}
		
		return dictionary;
	}

	/**
	 * Pairs an annotated method with its counterpart by name, for example getAnchor1 with
	 * setAnchor1(type returned by the getter).
	 */
	private static void addDictionaryEntry(SingleClassDictionary dictionary, Class<?> clazz, Method method, IngrainedProperty propertyAnnotation)
	{
		String[] getPrefixes = {"get", "is"};
		String[] setPrefixes = {"set"};
		
		Method getter = null, setter = null;
		// Getters
		{
			for (String p : getPrefixes)
			{
				if (method.getName().startsWith(p))
				{
					getter = method;
	
					// Look for a matching setter
					Class<?> valueType = method.getReturnType();
					String propName = method.getName().substring(p.length()); // from "getAnchor1" to "Anchor1"
					String setter_name = "set" + propName; // from "Anchor1" to "setAnchor1"
	
					try
					{
						// getMethod finds only public methods, and the setter's parameter must
						// exactly match the getter's return type, or no setter is found.
						setter = clazz.getMethod(setter_name, valueType);
					}
					catch (NoSuchMethodException ex)
					{
						// No such setter
					}
					break;
				}
			}
		}
		
		// Setters
		if (setter == null)
		{
			for (String p : setPrefixes)
			{
				if (method.getName().startsWith(p))
				{
					setter = method;
	
					if (getter == null)
					{
						// Look for a matching getter
						String propName = method.getName().substring(p.length()); // from "setAnchor1" to "Anchor1"
						String getter_name = "get" + propName; // from "Anchor1" to "getAnchor1"
	
						try
						{
							// Only the "get" prefix is tried here, so a setter paired with an "is"
							// getter leaves the getter null.
							getter = clazz.getMethod(getter_name, new Class<?>[0]);
						}
						catch (NoSuchMethodException ex)
						{
							// No such getter
						}
					}
					break;
				}
			}
		}

		// If the annotated method matches no prefix, both getter and setter are null and the entry
		// still gets added.
		IngrainedPropertyAccessor accessor = new IngrainedPropertyAccessor.MethodBased(getter, setter);
		addDictionaryEntry(dictionary, propertyAnnotation, accessor);
	}

	private static void addDictionaryEntry(SingleClassDictionary dictionary, Class<?> clazz, Field field, IngrainedProperty propertyAnnotation)
	{
		IngrainedPropertyAccessor accessor = new IngrainedPropertyAccessor.FieldBased(field);
		addDictionaryEntry(dictionary, propertyAnnotation, accessor);
	}

	private static void addDictionaryEntry(SingleClassDictionary dictionary, IngrainedProperty metadata, IngrainedPropertyAccessor accessor)
	{
		dictionary.properties.put(metadata.name(), new Entry(metadata, accessor));
	}
}
