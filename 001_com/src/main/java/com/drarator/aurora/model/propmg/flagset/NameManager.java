package com.drarator.aurora.model.propmg.flagset;

import java.lang.reflect.Field;

/**
 * Names the boolean slots of a profile in the order embedded, then user, then internal. The
 * embedded ones use the class's declared names where present and default names otherwise.
 */
public class NameManager
{
	public static final String EMBEDDED_NAME_BASIS = "embedded";
	public static final String FLEX_INTERNAL_NAME_BASIS = "internal";
	public static final String USER_AVAIL_NAME_BASIS = "user";
	public static final String RESERVED_NAME_BASIS = "reserved";
	
	/**
	 * Register the expected booleans - by name to the corresponding profile.
	 * Imports existing names stored in the appropriate variable in the class, sets
	 * up the default names as appropriate.
	 * @param profile Profile into which the names should be registered.
	 * @param clazz	Class from which we are registering names.
	 */
	protected static void registerPropertyNames(BooleanPropertyManager.ClassPropertyProfile profile, Class clazz)
	{
		//Load names from the class's BOOL_PROP_NAMES field (if found)
		String[] names = null;
		try
		{
			Field nameField = clazz.getField("BOOL_PROP_NAMES");
			names = nameField == null ? null : (String[]) nameField.get(null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Example: ACTIVE=10, FLEX_INTERNAL=2, USER_AVAIL=3 with no EMBEDDED_ACTIVE gives max(-1,
		// 10-2-3) = 5 named slots.
		int numNamed = getNumExpectedEmbedded(clazz);
		int numUnnamed = 0;
		
		int postEmbeddedIndex = 0;
		/* If there's an embedded list, then set the names.  Use 'names' only if available.
		 * If names aren't available register all as default. */
		if(names != null)
		{
			if(numNamed != names.length)
				System.out.println("WARNING: expected " + numNamed +  " named fields; found names for " 
						+ names.length + " fields in class " + clazz);
			
			//Register explicitly named
			int ii = 0;
			// If there are more names than slots, the extra names are ignored. numUnnamed then
			// goes negative and no defaults are added.
			for(ii = 0; ii < Math.min(numNamed, names.length); ii++)
				profile.setPropertyName(ii, names[ii], false);
			postEmbeddedIndex = ii;
			
			//Register unnamed that are embedded
			numUnnamed = numNamed - names.length;
		}
		//If no names, then set up all as default.
		else
		{
			// -1 means the count could not be determined, so nothing is registered.
			numUnnamed = numNamed == -1 ? 0 : numNamed;
		}
		
		if(numUnnamed > 0)
		{
			if(names == null)
				System.out.println("WARNING: no names found for " + numNamed + 
						" embedded properties for " + clazz);
			
			//Register default names for the remaining embedded properties.
			int baseIndex = names == null ? 0 : names.length;
			postEmbeddedIndex = setDefaultNames(profile, baseIndex, baseIndex + numUnnamed, EMBEDDED_NAME_BASIS);
		}
		
		// User slots come directly after the embedded ones, and internal slots after those.
		// Changing this order moves every later index.
		int nextCatIndex = postEmbeddedIndex;
		nextCatIndex = registerUserAvailableDefaultNames(profile, clazz, nextCatIndex);
		
		nextCatIndex = registerSystemAvailableDefaultNames(profile, clazz, nextCatIndex);
	}
	
	/**
	 * @param clazz
	 * @return Calculated number of embedded boolean properties for specified class
	 */
	protected static int getNumExpectedEmbedded(Class clazz)
	{
		//Determine number of booleans in embedded longs
		/* Take the larger of either a specified number of embedded, or the total active
		 * adjusted for system and user availables.
		 * This will give us the total of booleans embedded in longs */
		int numDeclaredEmbedded = getNumPropertiesOfType(clazz, "NUM_BOOLEANS_EMBEDDED_ACTIVE");
		int altDeclaredEmbedded = calculateAlternativeEmbedded(clazz);
		// With none of the fields declared, every read gives -1, so the alternative is
		// -1-(-1)-(-1) = 1, and the result is 1.
		return Math.max(numDeclaredEmbedded, altDeclaredEmbedded);
	}
	
	/**
	 * @param clazz
	 * @return Calculated number of embedded booleans using basis properties other than NUM_BOOLEANS_EMBEDDED_ACTIVE
	 */
	protected static int calculateAlternativeEmbedded(Class clazz)
	{
		int numDeclaredActive = getNumPropertiesOfType(clazz, "NUM_BOOLEANS_ACTIVE");
		int numDeclaredInternal = getNumPropertiesOfType(clazz, "NUM_BOOLEANS_FLEX_INTERNAL");
		int numDeclaredUser = getNumPropertiesOfType(clazz, "NUM_BOOLEANS_USER_AVAIL");
		
		// Each missing field counts as -1 here, not 0.
		int altDeclaredEmbedded = numDeclaredActive - numDeclaredInternal - numDeclaredUser;
		return altDeclaredEmbedded;
	}
	
	protected static int registerSystemAvailableDefaultNames(BooleanPropertyManager.ClassPropertyProfile profile, 
			Class clazz, int startIndex)
	{
		int numDeclaredInternal = getNumPropertiesOfType(clazz, "NUM_BOOLEANS_FLEX_INTERNAL");
		
		// A missing field (-1) passes this check.
		if(numDeclaredInternal == 0)
			return startIndex;
		
		return setDefaultNames(profile, startIndex, startIndex + numDeclaredInternal, FLEX_INTERNAL_NAME_BASIS);
	}
	
	protected static int registerUserAvailableDefaultNames(BooleanPropertyManager.ClassPropertyProfile profile, 
			Class clazz, int startIndex)
	{
		int numDeclaredUser = getNumPropertiesOfType(clazz, "NUM_BOOLEANS_USER_AVAIL");
		
		if(numDeclaredUser == 0)
			return startIndex;
		
		return setDefaultNames(profile, startIndex, startIndex + numDeclaredUser, 
				USER_AVAIL_NAME_BASIS);
	}
	
	/**
	 * @param profile Profile for which we want the names
	 * @param startIndex Index in profile for first named boolean.
	 * @param endIndex Non-inclusive index for the last boolean property named
	 * @param nameBasis Basis for property names 
	 * @return <code>endIndex</code>, the next index to be registered.
	 */
	protected static int setDefaultNames(BooleanPropertyManager.ClassPropertyProfile profile, int startIndex, 
			int endIndex, String nameBasis)
	{
		String prefix = getDefaultPrefix(profile, nameBasis);
		for(int ii = startIndex; ii < endIndex; ii++)
		{
			// Numbering starts at 1 within each range. Example: class "a.b.TaskPropertyMap", basis
			// "user", range 5..7 gives "TaskPropertyMap user 1" and "TaskPropertyMap user 2".
			profile.setPropertyName(ii, prefix + " " + ((ii - startIndex) + 1), false);
		}
		
		return endIndex;
	}
	
	protected static String getDefaultPrefix(BooleanPropertyManager.ClassPropertyProfile profile, String nameBasis)
	{
		String fullClassName = profile._className;
		// With no '.', lastIndexOf gives -1, so the whole name is used.
		int finalPtIndex = fullClassName.lastIndexOf('.') + 1;
		String className = fullClassName.substring(finalPtIndex);
		return className + " " + nameBasis;
	}
	
	protected static int getNumPropertiesOfType(Class clazz, String fieldName)
	{
		return RegistrationUtilities.getIntProp(clazz, fieldName);
	}
}
