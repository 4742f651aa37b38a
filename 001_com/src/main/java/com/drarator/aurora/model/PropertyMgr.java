package com.drarator.aurora.model;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.ListTreePanelData;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration.PropertyTab;
import com.drarator.aurora.ui.propertymgmt.PropertyInfo;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.PropertyExtractor;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.RobustLogicalStringComparator;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton to manage information about properties of model objects in the GUI.
 * Properties are defined per lookup type (e.g. 'activity instance' or
 * 'activity type').
 * 
 * @see ElPropertyConfiguration to find out more about the info that's tracked
 */
public class PropertyMgr {

    
    private static final Logger LOGGER = LoggerFactory.getLogger(PropertyMgr.class);
    
    /**
     * Message that should be sent to have the properties of a given type set.  
     * The message param should be an ElPropertyConfiguration instance.
     */
    public static final String SET_PROPERTIES_MSG = "SetPropertyInfo";
    
    /**
     * Property of SET_PROPERTIES_MSG which gets an ElPropertyConfiguration
     */
    public static final String PROP_INFO_PARAM = "prop param";
    
    /**
     * Property which specifies whether the props should overwrite or be
     * added to existing props (so we can have multiple tabs)
     */
    public static final String MERGE_PARAM = "merge";
    
    /**
     * Tab name used when no categories exist for a type, and the target tab of the three-argument
     * addPropertyList overload.
     */
    public static final String DEFAULT_SET = "Properties";
    
    /**
     * Slot name emitted by getPropertyList in place of PropertyInfo.SPACER, so spacers survive as
     * plain strings in the returned array.
     */
    public static final String SPACER_SLOT_NAME = "%SPACER%";
    
    /**
     * Created lazily by getPropertyMgr with no synchronization, so first access is expected from a
     * single thread.
     */
    private static PropertyMgr _mgr = null;
    
    /**
     * Keyed by lookup type (e.g. "activity instance"); getPropertyConfiguration adds an empty
     * entry on first lookup of an unknown key.
     */
    private final Map<String, ElPropertyConfiguration> _propMap = new HashMap<String, ElPropertyConfiguration>();
    
    /**
     * Types listed here are looked up under their plain name; all other types get an " instance"
     * or " type" suffix in getLookupType.
     */
    private final List<String> _nonInheritableElTypes = new ArrayList<String>();
    
    private PropertyMgr() {
        _nonInheritableElTypes.add("resource_set");
        _nonInheritableElTypes.add("calendar");
        _nonInheritableElTypes.add("holiday_set");
    }
    
    public static PropertyMgr getPropertyMgr() {
        if (_mgr == null) {
            _mgr = new PropertyMgr();
        }
        return _mgr;
    }
    
    /**
     * Gets the properties configuration for the given type; if there 
     * isn't one defined for the given type yet, a new empty one is
     * created and returned
     * 
     * @param  elType element type to check for properties
     * @return properties information for elType
     */
    public ElPropertyConfiguration getPropInfoForElType(String elType) {
        return getPropertyConfiguration( elType);
    }
    
    /**
     * Returns the appropriate lookup type (e.g. either 'activity type' or
     * 'activity instance') when a request for property information for a 
     * given element type is made.
     * 
     * @param  elType the type which is being queried for set management
     * @param  instance if not null, this should be TRUE for instance and 
     *             FALSE for type (so e.g. there can be differing properties
     *             for 'activity instance' vs 'activity type'.  A null value 
     *             means that the type passed in is already safe for lookups
     *             (and isn't one of the types for which we need to check
     *             whether it's type or instance)
     */
    public static String getLookupType(String elType, Boolean instance) {
        // Example: "activity" with TRUE gives "activity instance", "calendar" with TRUE stays
        // "calendar", and any type with null stays unchanged.
        String lookupType = elType;
        PropertyMgr propertyMgr = PropertyMgr.getPropertyMgr();
        if ((propertyMgr.isInheritableElType(lookupType)) && (instance != null)) {
            // translate to '<element type> instance/type'
            lookupType += (" " + (instance ? "instance" : "type"));
        }
        return lookupType;
    }
    
    /**
     * Method to register a group of property infos; the properties parameter should
     * contain type name keys mapped to ElPropertyConfiguration instances containing the 
     * info that should be defined for each type.  If merge is true, the given
     * properties will be *added* to the existing list for each type (for example
     * so we can have multiple tabs)
     * 
     * @param properties 
     */
    public void setPropertyInfo(Map<String, ElPropertyConfiguration> properties, boolean merge) {
        for (String key : properties.keySet()) {
            ElPropertyConfiguration oldConfig = _propMap.get(key);
            ElPropertyConfiguration newConfig = properties.get(key);
            // Merging needs an existing config to merge into; with none, the new config is stored
            // as is.
            boolean mergeConfigs = merge;
            if (oldConfig == null) {
            	mergeConfigs = false;
            }
           
            // Runs before both the merge and the overwrite path, so old Flags entries are carried
            // into newConfig either way.
            flagPropertyHack(oldConfig, newConfig);
            
            if (mergeConfigs) {
            	// for each tab in new config, check if we have an equivalent tab in the existing config
            	// copy over any properties not defined in the existing one
            	for (String category : newConfig.getCategories()) {
            		PropertyTab tab = newConfig.getTab(category);

            		// get set of all existing properties of the old config
            		Set<PropertyInfo> oldProperties = (oldConfig == null) ? new HashSet<PropertyInfo>() :  oldConfig.getAllProperties();
            		
            		// build a lookup map for old props using external name
            		Multimap<String, PropertyInfo> oldDefs = ArrayListMultimap.create();
            		for (PropertyInfo existingProp : oldProperties) {
            			oldDefs.put(existingProp.getExternalName(), existingProp);
            		}
            		
            		for (PropertyInfo property : tab.getProperties()) {
            			// Matching is by external (display) name, not internal name, and every old
            			// entry sharing that name is updated.
            			if (oldDefs.containsKey(property.getExternalName())) {
            				// property exists in the old definitions - migrate the new fields from the new definiton and move on
            				// there could be multiple defs with the same external name, but this would be very confusing, and we
            				// ignore it (we just have to maintain duplicates in any old duplicates)
            				Collection<PropertyInfo> existingProps = oldDefs.get(property.getExternalName());
            				for (PropertyInfo oldProp : existingProps) {
                				oldProp.copyFrom(property);            					
            				}
            			}
            			else {
            				// property doesn't exist in the old define - add it directly
            				oldConfig.addPropertyToTab(property, category);
            			}
            		}
            	} // end for each category in new config
            }
            else {
            	// move any extra categories that appear in an old container instance tag which
            	// no longer appear in the new set
            	if (key.equals("container instance") && oldConfig != null) {
            		// Applies only to the "container instance" key: tabs that exist only in the
            		// old config are copied into the new one so an overwrite does not drop them.
            		maintainContainerInstanceTabs(oldConfig, newConfig);
            	}              	
                // if no old config exists or merge is not selected, just go ahead and overwrite it!
            	_propMap.put( key, newConfig);
            }
        
        }
    }

    /**
     * Copies Flags properties from oldConfig into newConfig when newConfig lacks them, matched by
     * internal name; newConfig's own flags are kept. Does nothing when there is no old config or
     * its Flags tab is empty.
     */
    private void flagPropertyHack(ElPropertyConfiguration oldConfig, ElPropertyConfiguration newConfig) {
		//  HACK!  We hack this in to solve an issue where there are multiple dfns
		//         and ElModel classes for a given object, and one or the other doesn't model the 
		//         flags at all, which can cause havoc when doing merges
		//   Solution: before doing any merge, we check if the old config defines flags, and if new doesn't, we copy 
		//             them over
    	if (oldConfig == null) {
    		return;
    	}
    	PropertyTab oldFlagProps = oldConfig.getTab("Flags");
    	if (oldFlagProps.getProperties().size() == 0) {
    		return;
    	}

    	PropertyTab newFlagProps = newConfig.getTab("Flags");
    	Set<String> newProps = new HashSet<String>();
    	List<PropertyInfo> newPropList = newFlagProps.getProperties();
    	for (PropertyInfo prop : newPropList) {
    		newProps.add(prop.getInternalName());
    	}
    	for (PropertyInfo prop : oldFlagProps.getProperties()) {
    		if (newProps.contains(prop.getInternalName())) {
    			continue;
    		}
    		// Adds to the list returned by getProperties, so this only has effect if that list is
    		// the tab's own backing list.
    		newPropList.add(prop);
    	}		
	}
    
    private void maintainContainerInstanceTabs(ElPropertyConfiguration oldConfig, ElPropertyConfiguration newConfig) {
		oldConfig.getCategories().forEach(category -> {
			if (!newConfig.getCategories().contains(category)) {
				PropertyTab propTab = oldConfig.getTab(category);
				// Properties are added to newConfig under the same category name they had in
				// oldConfig.
				propTab.getProperties().forEach(propInfo -> newConfig.addPropertyToTab(propInfo, category));
			}
		});
	}

	/**
     * Visits all property infos defined for the given element types, and
     * updates the translation map with every real/display pair found.
     * If a real or display has been seen before but there is disagreement
     * about what it maps to, a warning is logged and the last one
     * encountered wins.
     *  
     * @param typesToUpdate the names of the element types for which property info
     *                    should be loaded into the translation map
     */
    public void updateTranslationInfo(Set<String> typesToUpdate, TranslationMap translationMap) {
        // (Note: 'instance' is more desirable than 'type', thus, we make sure that 
        //         it is encountered last... we then don't have to do any checking
        //         for potential disagreements which 'instance' should "win"
        List<String> orderedTypesToUpdate = new ArrayList<String>(typesToUpdate);
        // Sorting first makes the visit order, and so which mapping wins a disagreement,
        // deterministic apart from the explicit move below.
        Collections.sort(orderedTypesToUpdate);
        if (orderedTypesToUpdate.contains("activity instance")) {
            // move 'activity instance' to the end of the list
            orderedTypesToUpdate.remove("activity instance");
            // Later types overwrite earlier ones in the maps, so moving this to the end lets
            // "activity instance" names win.
            orderedTypesToUpdate.add("activity instance");
        }
        
        Map<String, String> realToDisplay = new HashMap<String, String>();
        Map<String, String> displayToReal = new HashMap<String, String>();

        // visit all given types
        for (String type : orderedTypesToUpdate) {
            // creates an empty configuration if none exists for this type
            ElPropertyConfiguration propSet = getPropertyConfiguration( type);
            Set<PropertyInfo> properties = propSet.getAllProperties();
            for (PropertyInfo prop : properties) {
                // Identity check: only the shared SPACER instance is skipped.
                if (prop == PropertyInfo.SPACER) {
                    continue;  // nothing to do for a spacer
                }

                String real = prop.getInternalName();
                String display = prop.getExternalName();
                // check if these internal/external already exist/agree in the maps
                checkMappingDisagreement(realToDisplay, real, display);
                checkMappingDisagreement(displayToReal, display, real);
                                
                // update the maps
                realToDisplay.put(real, display);
                // Only realToDisplay is passed on; displayToReal exists only to log disagreements.
                displayToReal.put(display, real);
            }
        }
        
        // all done with discovery - feed everything collected into the translation map
        for (String real : realToDisplay.keySet()) {
            String display = realToDisplay.get(real);
            translationMap.addEntry(real, display);
        }
        
    } // end translation update method
    
    /**
     * Checks if the given map contains an entry from 'in' to something different
     * than 'out' (e.g. if there is a real name which is mapped to two different
     * display names)... this is really just to aid in troubleshooting. 
     */
    private void checkMappingDisagreement(Map<String, String> map, String in, String out) {
        if (map.containsKey(in)) {
            String currOut = map.get(in);
            // Logged at info level even though the text says WARNING; the last mapping seen still
            // wins.
            if (!currOut.equals(out)) {
                LOGGER.info("WARNING: re-mapping " + in + " --> " + out + " (instead of " + currOut + ")");
            }
        }
    }
    
    /**
     * Creates an empty configuration for refName if none exists yet.
     */
    public void setPropertyCategories(String refName, String[] catList) {
        ElPropertyConfiguration propSet = getPropertyConfiguration( refName);
        propSet.setCategories(catList);
    }
    
    /**
     * Quick and dirty method to register a set of property infos into the
     * default 'general' set associated with the given key.
     * 
     * @param refName the name (type) associated with this property set
     * @param propList list of props (in internal name in no specififc order) 
     *           that should be included in this set
     * @param translator translation map for getting display names based on 
     *           the internal names
     */
    public void addPropertyList(String refName, String[] propList, TranslationMap translator) {
        addPropertyList(refName, DEFAULT_SET, propList, translator);
    }
    
    /**
     * Quick and dirty method to register a set of property infos into the
     * given 'set' (e.g. display tab) associated with the given key.
     * 
     * @param refName the name (type) associated with this property set
     * @param subsetDef the subset within this set 
     * @param propList list of props (in internal name in no specififc order) 
     *           that should be included in this sub-set set
     * @param translator translation map for getting display names based on 
     *           the internal names
     */
    public void addPropertyList(String refName, String subsetDef, String[] propList, TranslationMap translator) {
        ElPropertyConfiguration propSet = getPropertyConfiguration( refName);
        for (String prop : propList) {
            String internal = prop;
            // Without a translator the internal name doubles as the display name.
            String external = (translator == null) ? prop : translator.getDisplay(internal);
            propSet.addPropertyToTab(new PropertyInfo(internal, external), subsetDef);
        }
    }
    
    /**
     * Does a get and if no configuration exists for the given element type,
     * a new ElPropertyConfiguration is created and added to the map, and
     * then returned
     */
    protected ElPropertyConfiguration getPropertyConfiguration(String refName) {
        // Read-through creation: a lookup of any name, even a mistyped one, leaves a new empty
        // entry in _propMap.
        if (!_propMap.containsKey(refName)) {
            _propMap.put(refName, new ElPropertyConfiguration(refName));
        }
        ElPropertyConfiguration propSet = _propMap.get(refName);
        return propSet;
    }
    
    /**
     * Gets the pre-defined list of properties pertaining to a given element
     * type, without any type of a priori ordering being imposed on the 
     * results.
     * 
     * @param refName the type of element for which properties info is needed
     * @param subsetDef the subset within this set which properties are 
     *                  requested for
     * @return an array of property names (null means that no specific 
     *         properties have been defined for this element type, empty 
     *         means that no types are available in the given set, non-null
     *         array means that properties exist)
     */
    public String[] getPropertyList(String refName, String subsetDef) {
        // Uses getPropertySet, not getPropertyConfiguration, so an unknown type returns null here
        // and no entry is created.
        ElPropertyConfiguration elProps = getPropertySet(refName);
        if (elProps == null) {
            return null;
        }
        PropertyTab propertySet = elProps.getTab(subsetDef);
        if (propertySet == null) {
            return new String[0];  // no specific definition found
        }
        List<PropertyInfo> properties = propertySet.getProperties();
        String[] propArray = new String[properties.size()];
        int index = 0;
        for (PropertyInfo prop : properties) {
            // Example: tab [a, SPACER, b] gives {"a", "%SPACER%", "b"}.
            propArray[index++] = (prop == PropertyInfo.SPACER) ? SPACER_SLOT_NAME : prop.getInternalName();
        }
        return propArray;
    }
    
    public String[] getUserEditablePropNames(String refName) {
        // Returns the internal names in the "Flags" tab.
        return getPropertyList(refName, "Flags");
    }
    
    public Collection<Pair<String, String>> getCategorizedPropertyNames(String refName) {
        List<Pair<String, String>> categorized = new ArrayList<Pair<String, String>>();
        Set<String> seen = new HashSet<String>();
        // getPropertyCategories never returns null (it creates a config if needed), so this
        // fallback applies only if that changes; an empty category list gives an empty result.
        String[] categories =getPropertyCategories(refName);
        if (categories == null) {
            categories = new String[] {DEFAULT_SET};
        }
        // Walks categories and properties backwards, keeping the first occurrence seen, then
        // reverses at the end. The net effect is that a property listed in several categories is
        // kept under its last category and placed where it appears there.
        for (int i = categories.length - 1; i >= 0; i--) {
            String category = categories[i];
            String[] properties = getPropertyList(refName, category);
            if (properties != null) {
                for (int j = properties.length - 1; j >= 0; j--) {
                    if (DEFAULT_SET.equals(category)) {
                        category = DEFAULT_SET;
                    }
                    String property = properties[j];
                    if (!seen.contains(property)) {
                        seen.add(property);
                        categorized.add(new Pair<String, String>(category, property));
                    }
                }
            }
            else {
                // Printed to stdout rather than through LOGGER.
                System.out.println(String.format("WARNING: Could not find properties of category %s for type %s", category, refName));                
            }
        }
        // Restores the forward order after the backward walk.
        Collections.reverse(categorized);
        return categorized;
    }
    
    /**
     * Gets a sorted collection of property names of all properties of all of 
     * the given refNames; the sortByTranslation toggle specifies whether the sort 
     * should occur on real or display names.
     */
    public Collection<String> getSortedPropertyNames(Collection<String> refNames, boolean sortByTranslation) {
        Comparator<String> comparator;
        if (sortByTranslation) {
            // Sorts on display names from the terminology manager's translator, so GuiFacade must
            // be initialized before this call.
            comparator = new RobustLogicalStringComparator(GuiFacade.getTerminologyManager().getTranslator());
        }
        else {
            comparator = new RobustLogicalStringComparator();
        }
        // The TreeSet drops names the comparator considers equal, so each name, including the
        // spacer slot name, appears at most once.
        Collection<String> sortedSet = new TreeSet<String>(comparator);
        getAllPropertyNames0(refNames, sortedSet);
        return sortedSet;
    }
    
    private void getAllPropertyNames0(Collection<String> refNames, Collection<String> allNames) {
        for (String refName : refNames) {
        	String[] cats = getPropertyCategories(refName);
        	if (cats == null) {
        		cats = new String[] {DEFAULT_SET};
        	}
        	for (String cat : cats) {
        		String[] propertyList = getPropertyList(refName, cat);
        		if (propertyList != null) {
        			for (String propName : propertyList) {
        				if (propName != null) {
        					allNames.add(propName);
        				}
        			}
        		}
        	}
        }
    }
    
    public String[] getPropertyCategories(String refName) {
    	// Creates an empty configuration for refName if none exists, so the result is never null.
    	ElPropertyConfiguration propConfig = getPropertyConfiguration( refName);
    	List<String> categories = propConfig.getCategories();
    	return categories.toArray(new String[0]);
    }
    
    /**
     * Gets the property tab info defined for a given element 
     * type, or null if there are no specific properties
     * 
     * @param  refName the name (type) associated with this 
     *                 property set
     */
    protected ElPropertyConfiguration getPropertySet(String refName) {
        return _propMap.get(refName);
    }
    
    /**
     * Gets the type of the given property, within the context of the given 
     * lookup types 
     *
     * @param propertyName the property to check against 
     * @param  lookupTypes the types in which the property is represented
     * @param  extractor PropertyExtractor helper with which info regarding 
     *         the property in question may be discerned
     * @return the TypeMultiplicity of the property
     */
    public TypeMultiplicity getPropertyType(String propertyName, Collection<String> lookupTypes, SchedulingGuiDataModel dataModel, PropertyExtractor extractor) {
        // query a representative element of each of the given types to get the 
        // property type
        Collection<GuiModelElementWrapper> elements = new ArrayList<GuiModelElementWrapper>();
        for (String lookupType : lookupTypes) {
        	// if lookupType is composite (e.g. has additional modifiers to a base type), we use the stem (base type) portion
            String toLookup = lookupType.split(" ")[0];
           
        	// get a candidate from the tree (if it's empty, we'll grab a representative)
            GuiModelElementWrapper rootElement = dataModel.getRootElement(toLookup);
            // An empty tree is tried first; a representative element is used only when no root
            // exists.
            if (rootElement == null) {
                // no element of the desired types were found, so grab a representative
                rootElement = dataModel.getRepresentativeElement(toLookup);
            }
            if (rootElement != null) {
                elements.add(rootElement);
            }
        }
        
        // note: if none of the elements were found, we'll use an empty tree data
        ListTreePanelData<GuiModelElementWrapper> treeData = new ListTreePanelData<GuiModelElementWrapper>(elements);
        // With no element found, the extractor gets an empty tree and decides the type from that.
        return extractor.getTargetType(treeData, propertyName);
    }
    
    /**
     * Must be called before lookups of that type; it affects only later getLookupType results, not
     * keys already in _propMap.
     */
    public void addNonInheritableElType(String elType) {
        _nonInheritableElTypes.add(elType);
    }

    public boolean isInheritableElType(String elType) {
        return !_nonInheritableElTypes.contains(elType);
    }
    
} // end PropertyMgr class
