package com.drarator.aurora.model.propmg.flagset;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.terminology.ConfigurationPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 *	Takes the set of Boolean flags distributed across a number of
 *	PropertyMaps and creates a mapping between the internal names for those
 *	flags and their UI terminology.
 *
 *	Note internal flags are prepended with "internal".
 *
 *	TODO: This class needs testing!
 *
 */
public class TerminologyMappingInitializer
{

	/**
	 *	Adds a mapping for every registered flag to the given list.
	 *
	 *	@param termMapping
	 */
	public static void initDefaultTerminologyMapping(
		List<ConfigurationPair> termMapping)
	{

		//	Makes use of BoolPropMgr registry
		final BooleanPropertyManager propMgr =
			BooleanPropertyManager.getInstance();
		// The registry must be populated before _classProfiles is read, otherwise the loop below
		// could see an empty map and add nothing.
		propMgr.initRegistryIfNecessary();

		//	Iterate over registered classes
		for (final String className : propMgr._classProfiles.keySet())
		{

			// Iteration follows the map's key order, so the order of pairs in termMapping is not
			// guaranteed to be stable between runs.
			final BooleanPropertyManager.ClassPropertyProfile profile =
				propMgr._classProfiles.get(className);

			//	Add each flag to mapping
			processMappingsForClass(profile, termMapping);

		}

	}

	/**
	 *	For now, we'll give these an "activity ... flag" name.
	 */
	static Map<String, String> CLASS_NAME_MAPPINGS =
		new HashMap<String, String>();
	/**
	 * Keys are the first space-separated token of an internal flag name; classes not listed here
	 * are passed through unchanged by getMapping.
	 */
	static
	{

		CLASS_NAME_MAPPINGS.put("BoeingActivityPropertyMap", "job");
		CLASS_NAME_MAPPINGS.put("LearActivityPropertyMap", "job");
		CLASS_NAME_MAPPINGS.put("ActivityPropertyMap", "activity");
		CLASS_NAME_MAPPINGS.put("ResourcePropertyMap", "resource");
		CLASS_NAME_MAPPINGS.put("ConstraintPropertyMap", "constraint");
		CLASS_NAME_MAPPINGS.put("FlowPropertyMap", "flow");
		CLASS_NAME_MAPPINGS.put("MedResActivityPropertyMap", "rotation");
		CLASS_NAME_MAPPINGS.put("MedResFlowPropertyMap", "resident");

	}

	/**
	 *	Iterates over flags for a single class and adds to term mapping.
	 */
	protected static void processMappingsForClass(
		final BooleanPropertyManager.ClassPropertyProfile profile,
		final List<ConfigurationPair> termMapping)
	{

		// Only indices from _numEmbedded up to, but not including, _numActive are mapped, so
		// embedded flags never get an entry; if _numEmbedded equals _numActive nothing is added.
		for (int nameIndex = profile._numEmbedded;
			nameIndex < profile._numActive; nameIndex++)
		{

			final String internalName = profile.getPropertyName(nameIndex,
				false);

			// Unknown classes come back as the internal name itself, so the pair may map a name to
			// itself.
			final String externalName = getMapping(internalName);

			//	Create a mapping
			termMapping.add(new ConfigurationPair(internalName, externalName));

		}

	}

	/**
	 *	This iterates over the set and converts both Overridden and
	 *	non-OverRidden flags to external terminology.
	 *
	 *	Note: Does not perform the conversion ("isTransitionDummy" =>
	 *	"rotationFlag name 'is transition dummy'") for all hot-fixed flags.
	 */
	public static List<ConfigurationPair> getMappings(
		final Set<String> internalStr)
	{

		//	Create
		final List<ConfigurationPair> termMapping =
			new ArrayList<ConfigurationPair>(internalStr.size());

		//	Iterate over flags
		for (String internalName : internalStr)
		{

			//	Get the external name
			final String externalName = getMapping(internalName, true);

			//	If there's no mapping for it, skip it
			if (externalName == null)
			{

				// The two-argument getMapping shown never returns null, so this skip only happens
				// if that changes.
				continue;

			}

			System.out.println("Converting " + internalName + " to "
				+ externalName);

			//	Create a mapping
			termMapping.add(new ConfigurationPair(internalName, externalName));

		}

		return termMapping;

	}

	/**
	 *	Converts a single internal flag name to external terminology.
	 */
	public static String getMapping(String internalName)
	{

		return getMapping(internalName, false);

	}

	/**
	 *	Converts a single internal flag name to external terminology.
	 *	Names of unknown classes are returned unchanged.
	 */
	protected static String getMapping(String internalName,
		boolean skipIfTypeNull)
	{

		// Expects "ClassName internal N" or "ClassName N"; a name with fewer tokens makes
		// nextToken throw NoSuchElementException, and an empty name fails on the first call.
		final StringTokenizer tokens = new StringTokenizer(internalName, " ");

		final StringBuilder str = new StringBuilder();

		//	First token is class name
		final String className = tokens.nextToken();
		final String typeName = CLASS_NAME_MAPPINGS.get(className);

		//	If this is an unknown class, skip
		if (typeName == null)
		{

			// Returned before the second token is read, so one-token names of unknown classes do
			// not throw.
			return internalName;

		}

		//	Append class type
		str.append(typeName);
		str.append(" ");

		//	Next token will be [internal|[index]]
		final String typeTag = tokens.nextToken();

		//	If this is internal, append accordingly
		if ("internal".equals(typeTag))
		{

			str.append("system");
			str.append(" ");

		}

		//	Append the flag index
		str.append("flag");
		str.append(" ");
		// For "ActivityPropertyMap internal 3" this yields "activity system flag 3"; for
		// "FlowPropertyMap 2" it yields "flow flag 2", since a last tag is itself taken as the
		// index; "TaskPropertyMap user 1" yields "task flag 1".
		str.append(tokens.hasMoreTokens() ? tokens.nextToken() : typeTag);

		String defaultExternal = str.toString();

		/**
		 *	MGH flags
		 */
		if (!ConfigObject.DOMAIN.equals("Boeing") && ConfigObject.DOMAIN.equals("MGH"))
		{
			/**
			 *	Handle hot-fix here
			 */
			if ("MedResActivityPropertyMap internal 1".equals(internalName))
			{

				// These overrides only apply when the domain is "MGH" and replace the built name
				// entirely.
				defaultExternal = "is transition dummy";

			}
			if ("MedResActivityPropertyMap internal 2".equals(internalName))
			{

				defaultExternal = "manually moved";

			}

		}

		return defaultExternal;

	}

}
