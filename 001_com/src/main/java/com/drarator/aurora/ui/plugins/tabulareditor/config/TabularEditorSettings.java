package com.drarator.aurora.ui.plugins.tabulareditor.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TabularEditorSettings
{
	/**
	 * Default type list in display order; this order becomes the order of the type choices and of
	 * getElTypeConfigs.
	 */
	public static final List<ElementTypeConfiguration> DEFAULT_EL_TYPE_CONFIGS = new ArrayList<ElementTypeConfiguration>();
	static {
		DEFAULT_EL_TYPE_CONFIGS.add(new FlowConfiguration());
		DEFAULT_EL_TYPE_CONFIGS.add(new ActivityConfiguration());
		DEFAULT_EL_TYPE_CONFIGS.add(new ResourceConfiguration());
		DEFAULT_EL_TYPE_CONFIGS.add(new ResourceSetConfiguration());
		DEFAULT_EL_TYPE_CONFIGS.add(new ConstraintConfiguration());
		DEFAULT_EL_TYPE_CONFIGS.add(new CalendarConfiguration());
		DEFAULT_EL_TYPE_CONFIGS.add(new HolidaySetConfiguration());
	}
	
	/**
	 * This must match the configuration name (for a default, its internal type) of one of the
	 * defaults, here ActivityConfiguration, or the initial selection names no configured type.
	 */
	private static final String DEFAULT_INITIAL_ELEMENT_TYPE_SELECTION = "activity";
	
	private final List<String> _supportedElTypes;
	private final String _initialElTypeSelection;
	private Map<String,ElementTypeConfiguration> _elTypeConfigMap;
	
	public TabularEditorSettings(List<ElementTypeConfiguration> elTypeConfigs, String initialElTypeSelection)
	{
		// LinkedHashMap keyed by configuration name, as addElTypeConfig keys it, so configurations
		// that share an internal type are all kept.
		_elTypeConfigMap = new LinkedHashMap<String, ElementTypeConfiguration>();
		for (ElementTypeConfiguration elTypeConfig: elTypeConfigs) {
			_elTypeConfigMap.put(elTypeConfig.getConfigurationName(), elTypeConfig);
		}
		_supportedElTypes = new ArrayList<String>(elTypeConfigs.size());
		for(int i = 0; i < elTypeConfigs.size(); i++)
		{
			_supportedElTypes.add(elTypeConfigs.get(i).getConfigurationName());
		}
		_initialElTypeSelection = initialElTypeSelection;
	}
	
	public TabularEditorSettings(ElementTypeConfiguration elTypeConfig)
	{
		this(Arrays.asList(elTypeConfig), elTypeConfig.getConfigurationName());
	}
	
	/**
	 * This constructor fills _elTypeConfigMap from DEFAULT_EL_TYPE_CONFIGS by internal type; a
	 * type with no matching default has no map entry.
	 */
	public TabularEditorSettings(String[] supportedElTypes, String initialElTypeSelection)
	{
		_elTypeConfigMap = new LinkedHashMap<String, ElementTypeConfiguration>();
		_supportedElTypes = new ArrayList<String>(supportedElTypes.length);
		for(String type : supportedElTypes)
		{
			_supportedElTypes.add(type);
			for (ElementTypeConfiguration elTypeConfig: DEFAULT_EL_TYPE_CONFIGS)
			{
				if (elTypeConfig.getInternalElementType().equals(type))
				{
					_elTypeConfigMap.put(type, elTypeConfig);
				}
			}
		}
		_initialElTypeSelection = initialElTypeSelection;
	}
	
	public TabularEditorSettings()
	{
		this(DEFAULT_EL_TYPE_CONFIGS, DEFAULT_INITIAL_ELEMENT_TYPE_SELECTION);
	}

	/**
	 * Returns a defensive copy of the supported element types, so that changes to the
	 * returned array do not affect this object's state.
	 */
	public String[] getSupportedElTypes()
	{
		String[] typeArray = new String[_supportedElTypes.size()];
		typeArray = _supportedElTypes.toArray(typeArray);
		return typeArray;
	}
	
	public String getInitialElTypeSelection()
	{
		// An immutable type
		return _initialElTypeSelection;
	}

	/**
	 * Builds the list from _supportedElTypes so the order follows the supported types; a type with
	 * no map entry yields a null element.
	 */
	public List<ElementTypeConfiguration> getElTypeConfigs()
	{
	    List<ElementTypeConfiguration> orderedTypes = new ArrayList<ElementTypeConfiguration>();
	    for(String type : _supportedElTypes)
	    {
	        orderedTypes.add(_elTypeConfigMap.get(type));
        }
		return orderedTypes;
	}

	/**
	 * Matches configuration names before internal types, both ignoring case, so a named
	 * configuration beats a plain one sharing its type.
	 */
	public ElementTypeConfiguration findConfiguration(String type)
	{
		// Search based on strict configuration name
		for (ElementTypeConfiguration config: getElTypeConfigs())
		{
			String strictType = config.getConfigurationName();
			if (strictType.equalsIgnoreCase(type))
			{
				return config;
			}
		}
		
		// Search by looser type
		for (ElementTypeConfiguration config: getElTypeConfigs())
		{
			String elType = config.getInternalElementType();
			if (elType.equalsIgnoreCase(type))
			{
				return config;
			}
		}
		// Provide a practical default; otherwise, this is a sign that a scenario is not properly configured!
		System.out.println("ERROR: could not find Tab Editor configuration "+ type+"; will use first");
		// With no configurations at all this get(0) throws IndexOutOfBoundsException instead of
		// returning a default.
		return getElTypeConfigs().get(0);
	}
	
	public ElementTypeConfiguration getElTypeConfig(String elType)
	{
		return _elTypeConfigMap.get(elType);
	}
	
	/**
	 * Keyed by configuration name, as in the constructor; replacing an existing key keeps its list
	 * position and avoids a duplicate entry.
	 */
	public void addElTypeConfig(ElementTypeConfiguration config)
	{
		String configurationName = config.getConfigurationName();
		boolean isNew = !_elTypeConfigMap.containsKey(configurationName);
		_elTypeConfigMap.put(configurationName, config);
		if (isNew)
		{
			_supportedElTypes.add(configurationName);
		}
	}
	
	public void removeElTypeConfig(String configName)
	{
		_elTypeConfigMap.remove(configName);
		_supportedElTypes.remove(configName);
	}
}
