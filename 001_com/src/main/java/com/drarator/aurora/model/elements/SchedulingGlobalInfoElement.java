/*
 * Holds the scheduling-wide settings of a model as named, typed properties on top of
 * GlobalInfoElement. These cover time bounds, root element identifiers, the calendar baseline,
 * cluster layers, terminology mappings, external id maps, user attributes and version info.
 * addProperties declares them with defaults, and reset puts the resettable ones back. The typed
 * getters and setters cast or convert values to and from the property store. Some setters
 * translate between forms: user attributes between a per-type container and a flat list of
 * database entries, and cluster layers between LayerDefinition objects and string pairs.
 * writeExternal nulls properties that a save mode or older target version must not receive, then
 * restores them.
 */
package com.drarator.aurora.model.elements;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.drarator.aurora.domain.temporal.filehandler.filer.TemporalFileManager;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.model.GlobalInfoElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.elements.properties.UserAttributeReporitoryEntry_DB;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeDirectory;
import com.drarator.aurora.model.elements.properties.UserAttributesByType.UserAttributeInfo;
import com.drarator.aurora.model.elements.properties.VersionInfo;
import com.drarator.aurora.model.propmg.flagset.TerminologyMappingInitializer;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.ConfigurationPair;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * GlobalInfoElement subclass for scheduling use
 */
public class SchedulingGlobalInfoElement extends GlobalInfoElement {
	static final long serialVersionUID = -3549265087690694170L;
	
	public SchedulingGlobalInfoElement()
	{
	}
	
	public SchedulingGlobalInfoElement(boolean createProperties)
	{
		super(createProperties);		
	}
	
	public SchedulingGlobalInfoElement(Identifier id, ObjectModel om)
	{
		super(id, om);
	}	
	
	/**
	* Adds the default properties for a new instance.
	*/	
	protected void addProperties()
	{
		super.addProperties();
		
    	addProperty( "end_of_time", "SHAICalendar", false);
		addProperty( "resourceSetSuffix", "", false);
		addProperty( "rootActivityId", "", false);
		addProperty( "rootCalendarId", "", false);
		addProperty( "rootFlowId", "", false);
		addProperty( "rootResourceId", "", false);
		addProperty( "rootResourceSetId", "", false);
		addProperty( "start_of_time", "SHAICalendar", false);
		addProperty( "scheduleSettings", "ScheduleSettings", false);
    	
		// The baseline starts at 0 rather than null, the same default that reset and
		// setCalendarBaseline fall back to.
		addProperty( "calendarBaseline", "Long", false );
		setProperty( "calendarBaseline", 0L );
    	
		addProperty( "snapshotNames", "SnapshotName", true);

		addProperty("now", "SHAICalendar",false);
		
		addProperty("non-US date format", "Boolean", false);

		// Each init helper runs right after its addProperty, because it fills the property through
		// setProperty and needs it declared first.
		addProperty("cluster layers", "LayerDefinition", true);
		initDefaultLayers();
		
		addProperty("configurable terminology mappings", "Pair[String,String]", true);
		initConfigurableMappings();
		
		addProperty("importStats","ImportStats",false);
		
		// Five external id maps, each given an empty HashMap by initExternalIdMappings below.
		addProperty("externalFlowIdMap", "Map[Identifier,String]", false);
		addProperty("externalActivityIdMap", "Map[Identifier,String]", false);
		addProperty("externalResourceIdMap", "Map[Identifier,String]", false);
		addProperty("externalCalendarIdMap", "Map[Identifier,String]", false);
		addProperty("externalConstraintIdMap", "Map[Identifier,String]", false);
		initExternalIdMappings();
		
		addProperty("user attributes by type", "UserAttributesByType", false);
		setProperty("user attributes by type", new UserAttributesByType());
		
		addProperty("version info", "VersionInfo", false);
		// Version info starts from the current version state built by createVersionInfo.
		setProperty("version info", createVersionInfo());
	}
	
	/**
	 * Returns a new VersionInfo already initialised to the current version state, so callers never
	 * see an uninitialised one.
	 */
	public VersionInfo createVersionInfo()
	{
		VersionInfo versionInfo = new VersionInfo();
		versionInfo.initCurrentVersionState();
		return versionInfo;
	}
	
	/** Resets any of this element's properties that should be reset.
	  * Overrides GlobalInfoElement.reset().
	  */
	public void reset()
	{
		super.reset();
		
		// Each property is checked with hasProperty before being reset because an element may lack
		// it; cached conflicts, for instance, is not declared by addProperties here.
		if ( hasProperty("now") )
			setProperty("now", null);
		
		if ( hasProperty("configurable terminology mappings") )
			initConfigurableMappings();

		if ( hasProperty("calendarBaseline") )
			setProperty( "calendarBaseline", 0L );

		if ( hasProperty("cached conflicts") )
			setProperty("cached conflicts", null);
		if ( hasProperty("cluster layers"))
			initDefaultLayers();
	}
	protected void initDefaultLayers()
	{
		// An empty list, so after this getClusterLayerProp returns null and getClusterLayers
		// returns an empty list.
		setProperty("cluster layers", new ArrayList<LayerDefinition>(0));
	}
	private void initConfigurableMappings()
	{
		// The list starts empty and TerminologyMappingInitializer fills it with the default
		// mappings, so reset discards any edited mappings.
		List<ConfigurationPair> configurableMappings = new ArrayList<ConfigurationPair>();
		TerminologyMappingInitializer.initDefaultTerminologyMapping(configurableMappings);
		setProperty("configurable terminology mappings", configurableMappings);
	}
	
	protected void initExternalIdMappings()
	{
		// Each call installs new empty maps, dropping any entries held before.
		setProperty("externalFlowIdMap", new HashMap<String,Identifier>());
		setProperty("externalActivityIdMap", new HashMap<String,Identifier>());
		setProperty("externalResourceIdMap", new HashMap<String,Identifier>());
		setProperty("externalCalendarIdMap", new HashMap<String,Identifier>());
		setProperty("externalConstraintIdMap", new HashMap<String,Identifier>());
	}	
	
	public ShaiCalendar getEndOfTime()
	{
		return (ShaiCalendar) getPropertyValue("end_of_time");
	}
	
	public void setEndOfTime(ShaiCalendar end)
	{
		setProperty("end_of_time", end);
	}

	public Long getCalendarBaseline()
	{
		return (Long) getPropertyValue( "calendarBaseline" );
	}

	public void setCalendarBaseline(Long baseline)
	{
		// A null baseline is stored as 0L, matching the default set in addProperties and reset.
		if (baseline== null)
			baseline =0l;
		setProperty( "calendarBaseline", baseline );
	}	
	public Boolean getNonUsDateFormat()
	{
		return (Boolean)getPropertyValue("non-US date format");
	}
	public void setNonUsDateFormat(Boolean nonUsDateFormat)
	{
		// Null is stored as FALSE, so the flag is never set to null through this setter.
		if (nonUsDateFormat == null)
			nonUsDateFormat= Boolean.FALSE;
		setProperty("non-US date format", nonUsDateFormat);
	}
	public String getClusterLayerProp()
	{
		// Only the first layer counts; an absent or empty list gives null.
		List<LayerDefinition> layerDef = (List<LayerDefinition>)getPropertyValue("cluster layers");
		if (layerDef == null || layerDef.size() == 0)
			return null;
		return layerDef.get(0).getPropName();
	}
	public void setClusterLayerProp(String clusterLayerProp)
	{
		// Replaces the whole layer list with a single layer for the given property name; a null
		// name leaves the current layers unchanged.
		if (clusterLayerProp == null)
			return;
		List<LayerDefinition> layerDef =  new ArrayList<LayerDefinition>();
		layerDef.add(new LayerDefinition(clusterLayerProp));
		setProperty("cluster layers", layerDef);
	}
	public List<UserAttributeReporitoryEntry_DB> getUserAttributesList()
	{
		List<UserAttributeReporitoryEntry_DB> dbAttributes = new ArrayList<UserAttributeReporitoryEntry_DB>();
		
		// handle unexpected non-UserAttributesByType content found in user attributes by type
		final Object userAttributesSafe = getPropertyValue("user attributes by type");
		// The property can hold something other than UserAttributesByType, such as a raw list of
		// database entries. In that case the content is logged and an empty list is returned.
		if(!(userAttributesSafe instanceof UserAttributesByType))
		{
			// Any value that is not the container, including null since instanceof is false for
			// null, is printed to standard output and an empty list is returned.
			System.out.println("WARNING: user attributes are " + userAttributesSafe
							   + ", not a UserAttributesByType");
			if(userAttributesSafe instanceof Collection)
				System.out.println(Joiner.on(", ").join((Collection<?>)userAttributesSafe));
			return dbAttributes;
		}
		
		// populate dbAttributes with DB entries representing each userAttribute from userAttributes
		final UserAttributesByType userAttributes = (UserAttributesByType)getPropertyValue("user attributes by type");
		if(userAttributes == null)
			return dbAttributes;
		
		// Flattens the container into one entry per attribute, tagged with its type; types whose
		// directory is null are skipped. For example, two attributes under one type and one under
		// another give three entries.
		for(String type : userAttributes.getSupportedTypes())
		{
			final UserAttributeDirectory userAttributesForType = userAttributes.getUserAttributesForType(type);
			if(userAttributesForType == null)
				continue;
			for(UserAttributeInfo userAttribute : userAttributesForType.getUserAttributes().values())
			{
				dbAttributes.add(new UserAttributeReporitoryEntry_DB(type, userAttribute));
			}
		}
		return dbAttributes;	
	}
	public void setUserAttributesList(List<UserAttributeReporitoryEntry_DB> inVal)
	{
		// The entries are grouped by element type into the typed container that the getter reads.
		UserAttributesByType userAttributes = (inVal == null) ? null : new UserAttributesByType();
		if(inVal != null)
			for(UserAttributeReporitoryEntry_DB dbAttribute : inVal)
			{
				// A directory is created on the first entry of each type, so entries of types A,
				// A, B yield two directories holding two and one attributes.
				UserAttributeDirectory userAttributesForType = userAttributes.getUserAttributesForType(dbAttribute.getElementType());
				if(userAttributesForType == null)
				{
					userAttributesForType = new UserAttributeDirectory();
					userAttributes.setUserAttributeForType(dbAttribute.getElementType(), userAttributesForType);
				}
				userAttributesForType.addAttribute(dbAttribute.getAttributeInfo());
			}
		setProperty("user attributes by type", userAttributes);
	}
	public List<Pair<String,String>> getClusterLayers()
	{
		List<LayerDefinition> layerDef = (List<LayerDefinition>)getPropertyValue("cluster layers");
		if (layerDef == null)
			return null;
		List<Pair<String,String>> convertedLayers = new ArrayList<Pair<String,String>>(layerDef.size());
		for (LayerDefinition layer : layerDef)
		{
			// Each layer becomes a pair of its runtime class's toString, which begins with "class
			// ", and its property name; setClusterLayers turns such pairs back into layers.
			convertedLayers.add(new Pair<String,String>(layer.getClass().toString(), layer.getPropName()));
		}
		return convertedLayers;		
	}
	@SuppressWarnings("unchecked")
	public void setClusterLayers(List<Pair<String,String>> clusterLayers)
	{
		// Null is treated as empty, so the property ends up an empty list, not null.
		if (clusterLayers == null)
			clusterLayers = new ArrayList(0);
		List<LayerDefinition> reconstitutedLayers =  new ArrayList<LayerDefinition>(clusterLayers.size());
		for (Pair<String,String> layer : clusterLayers)
		{
			// Pairs for which recreateLayerDefinition returns null are dropped.
			LayerDefinition restoredLayer = IntermediateActivityLayerManager.recreateLayerDefinition(layer);
			if (restoredLayer != null)
				reconstitutedLayers.add(restoredLayer);
		}
		setProperty("cluster layers", reconstitutedLayers);
	}
	public List<ConfigurationPair> getConfigurableMappings()
	{
		return (List<ConfigurationPair>)getPropertyValue("configurable terminology mappings");
	}
	public void setConfigurableMappings(List<ConfigurationPair> configurableMappings)
	{
		setProperty("configurable terminology mappings", configurableMappings);
	}
	
	public ShaiCalendar getStartOfTime()
	{
		return (ShaiCalendar) getPropertyValue("start_of_time");
	}
	
	public void setStartOfTime(ShaiCalendar start)
	{
		setProperty("start_of_time", start);
	}
	
	public Integer getResourceSetSuffix()
	{
		return (Integer) getPropertyValue("resourceSetSuffix");
	}
	
	public void setResourceSetSuffix(Integer suffix)
	{
		setProperty("resourceSetSuffix", suffix);
	}
	
	public Identifier getRootActivity()
	{
		return (Identifier) getPropertyValue("rootActivityId");
	}
	
	public void setRootActivity(Identifier id)
	{
		setProperty("rootActivityId", id);
	}
	
	public Identifier getRootCalendar()
	{
		return (Identifier) getPropertyValue("rootCalendarId");
	}
	
	public void setRootCalendar(Identifier id)
	{
		setProperty("rootCalendarId", id);
	}

	public Identifier getRootFlow()
	{
		return (Identifier) getPropertyValue("rootFlowId");
	}
	
	public void setRootFlow(Identifier id)
	{
		setProperty("rootFlowId", id);
	}
	
	public Identifier getRootResource()
	{
		return (Identifier) getPropertyValue("rootResourceId");
	}
	
	public void setRootResource(Identifier id)
	{
		setProperty("rootResourceId", id);
	}
	
	public Identifier getRootResourceSet()
	{
		return (Identifier) getPropertyValue("rootResourceSetId");
	}
	
	public void setRootResourceSet(Identifier id)
	{
		setProperty("rootResourceSetId", id);
	}
	
	/**
	 * Temporarily clears properties that must not be written for the current save mode
	 * or target version, writes the element, then restores them.
	 */
	public void writeExternal(ObjectOutput stream) throws IOException {
		// Captured before any change so the finally block can put it back.
		Object configurableMappings = getPropertyValue("configurable terminology mappings");
		if( Objects.equal(FileManager.SAVE_MODE, "strip sensitive") )
			setProperty("configurable terminology mappings", null);

		// Conditionally remove cached conflicts when saving for older versions
		Object conflicts = null;		        
		// The same version checks against 53 and 56 are evaluated again in the finally block, so
		// the static save settings must not change while the write runs.
		if( FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "53") )
		{
			conflicts = getPropertyValue("cached conflicts");
			setProperty("cached conflicts", null);
		}
		
		// Cluster layer structures are persisted as class names; remove them when saving for older versions
		Object layers = null;
		if( FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56") )
		{
			layers = getPropertyValue("cluster layers");
			setProperty("cluster layers",null);
		}
		// The finally block restores the nulled properties even if the superclass write throws, so
		// the in-memory element is left as it was before saving.
		try {
		super.writeExternal(stream);
		} finally {
		
		// Cached conflicts are put back only when a non-null value was set aside, while cluster
		// layers are put back even when the saved value was null.
		if( FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "53") )
			if (conflicts!=null)
				setProperty("cached conflicts", conflicts);
		if (FileManager.SAVE_FOR_PREV_REV && TemporalFileManager.isVersionEqualOrBefore(TemporalFileManager.PREV_VERSION, "56") )
			setProperty("cluster layers",layers);

		if( Objects.equal(FileManager.SAVE_MODE, "strip sensitive") )
			setProperty("configurable terminology mappings", configurableMappings);
		}
	}
	
	public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
		super.readExternal(stream);

	}


}
