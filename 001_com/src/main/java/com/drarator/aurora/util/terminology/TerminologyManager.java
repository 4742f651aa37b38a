package com.drarator.aurora.util.terminology;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.elements.properties.ElementTypes;
import com.drarator.aurora.ui.plugins.plot.function.ElementPropertyFn;
import com.drarator.aurora.ui.plugins.plot.function.FunctionException;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunctionModel;
import com.drarator.aurora.util.EnumerationConfigurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a running list of things like what function should be applied
 * to what to get a display name that would be used in the app.
 * 
 * It also handles user-configurable terminologies through
 * ConfigurableTermMapping.
 */
public class TerminologyManager {
	private static final Logger LOGGER = LoggerFactory.getLogger(TerminologyManager.class);
    /**
     * Lets state changes be communicated to label functions and UI elements.
     */
    public interface I_TerminologyListener {
        void functionForTypeChanged(String type, PlotLabelFunction newFunction);
    }

    public TerminologyManager() {
        // Type names must exist before the translation map is built, and the translation map
        // before any configurable mappings are applied to it.
        initIdTypeNames();
        initTerminologyMappings();
        initVisibleProperties();
    }

    protected TranslationMap _translator;

    /**
     * Keeps track of all known functions that can be used to get
     * a display name for an element, broken down by type.
     */
    private final Map<String, Map<String, PlotLabelFunction>> _knownFunctionMap = new HashMap<String, Map<String, PlotLabelFunction>>();

    /**
     * Keeps track of what function is currently selected to use
     * for a given type.
     */
    private final Map<String, PlotLabelFunction> _selectedFunctionMap = new HashMap<String, PlotLabelFunction>();

    /**
     * Our notion of unique keys. A lot of things operate off name, so it makes
     * sense to provide an override for what constitutes any given entity's true
     * "name" for comparison purposes.
     */
    private final Map<String, String> _uniqueKeyMap = new HashMap<String, String>();

    /**
     * A list of all valid "official" types to reference an element type,
     * including capitalized forms of the standard types. These are managed
     * here as "id types".
     */
    Collection<String> _idTypes = new HashSet<String>();

    /**
     * Maps our known "id types" to our more limited set of entity types.
     */
    Map<String, String> _elementTypeMap = new HashMap<String, String>();

    /**
     * Holds our core enumeration handler. These are intended for configured
     * constant values that aren't class enums and the like.
     */
    private EnumerationConfigurations _coreEnumerationConfig;

    /**
     * Holds our supplemental / modular enumeration handlers.  These are intended for configured
     * constant values that aren't class enums and the like.  They are provided for add-ons: external
     * packs that provide additional constants.
     */
    private final Map<String, EnumerationConfigurations> _supplementalEnumerationConfig = new HashMap<String, EnumerationConfigurations>();

    /**
     * Holds a mapping of terms that can be configured while the tool is being used.
     */
    private ConfigurableTermMapping _configurableMapping;

    /**
     * Keeps track of entities that register themselves as listeners so that
     * even if things change due to user action here, other known elements
     * can respond as necessary.
     */
    private final List<I_TerminologyListener> _listeners = new ArrayList<I_TerminologyListener>();

    /**
     * A map of the primary types to the keys you would search to find them
     */
    private final Map<String, List<String>> _searchKeys = new HashMap<String, List<String>>();

    /**
     * A map of the non-primary types to the keys by which to get a full name.
     */
    private final Map<String, List<String>> _fullNameMap = new HashMap<String, List<String>>();

    protected void initIdTypeNames() {
        // Replaces the set created at the field declaration.
        _idTypes = new HashSet<String>();
        List<String> stdTypes = getStandardElementTypes();
        for (String type : stdTypes) {
            // first store the raw type
            String elementType = type;
            _elementTypeMap.put(type, elementType);
            _idTypes.add(type);

            // Also store the camel-cased version with an initial capital and no underscores.
            if (type.length() > 1) {
                // Capitalises the first letter and turns each underscore plus the next letter into
                // a capital, e.g. "resource_set" gives "ResourceSet". A trailing underscore would
                // make the substring throw.
                type = type.substring(0, 1).toUpperCase() + type.substring(1);
                while (type.contains("_")) {
                    int pos = type.indexOf("_");
                    type = type.substring(0, pos) + type.substring(pos + 1, pos + 2).toUpperCase() + type.substring(pos + 2);
                }
                _elementTypeMap.put(type, elementType);
                _idTypes.add(type);
            }
        }

        // This alias maps to "activity" and is not derived from the standard types.
        _idTypes.add("ConstrainedEl");
        _elementTypeMap.put("ConstrainedEl", "activity");
    }

    /**
     * Gets the element (entity) type to which our tied id type belongs.
     */
    public String getElementType(String idType) {
        String elementType = _elementTypeMap.get(idType);
        if (elementType == null) {
            System.out.println("WARNING: could not find official element type for " + idType);
        }

        return elementType;

    }

    /**
     * Adds an element type to our mapping of types. New ones may
     * come into the application through extensions to the core interface,
     * such as plugins that define new forms of elements.
     */
    public void addElementTypeMapping(String idType, String elementType) {
        _elementTypeMap.put(idType, elementType);
    }

    protected List<String> getStandardElementTypes() {
        return new ArrayList<String>(Arrays.asList(ElementTypes.ALL));
    }

    public Collection<String> getIdTypeNames() {
        return _idTypes;
    }

    protected void initVisibleProperties() {
    }

    public void setConfigurableMappings(List<ConfigurationPair> configurableMappings) {
        _configurableMapping = new ConfigurableTermMapping(configurableMappings);
        // If this runs before initTerminologyMappings, _translator is null and setTranslator
        // throws on the first pair.
        _configurableMapping.setTranslator(_translator);
    }

    public ConfigurableTermMapping getConfigurableMappings() {
        return _configurableMapping;
    }

    protected void initTerminologyMappings() {
        createTranslationMap();
        initKeysByType();
        initTypeTranslations();
        initTypePluralTranslations();
        initSearchKeys();
        initFullNames();
    }

    protected void initKeysByType() {
    }

    protected void initTypeTranslations() {
        addTypeTranslation("flow", "Flow");
        addTypeTranslation("resource", "Resource");
        addTypeTranslation("resource_set", "Resource Set");
        addTypeTranslation("activity", "Activity");
        addTypeTranslation("constraint", "Constraint");
        addTypeTranslation("calendar", "Calendar");
        addTypeTranslation("holiday_set", "Holiday Set");
        addTypeTranslation("resourceforset", "Resource");
    }

    protected void initFullNames() {
        // by default has no mappings. but override later if need be
    }

    protected void initTypePluralTranslations() {
        // Runs after initTypeTranslations, so every translated type first gets a naive "s" plural;
        // the exception is then overwritten below.
        for (Map.Entry<String, String> entry : _typeTermMap.entrySet()) {
            addTypeTranslationPlural(entry.getKey(), entry.getValue() + "s");    // naive
        }

        // "Activitys" would be wrong, so the explicit plural is applied last to replace it.
        addTypeTranslationPlural("activity", "Activities");     // where the naive form fails
    }

    protected void initSearchKeys() {

    }

    /**
     * Returns the plot function currently being used for applications
     * that need to display a name for type.
     *
     * @param type the type of element for which we're getting a name.
     * @return the plot function to get the name, or null if there isn't one set
     */
    public PlotLabelFunction getFunctionForType(String type) {
        return _selectedFunctionMap.get(type);
    }

    /**
     * Returns the currently applied naming function's name for the specified
     * type. Sometimes this is more convenient when all you need is a name
     * for the function.
     *
     * @param type the type of element for which we want a function name
     * @return the name of the function, or "Name" if there isn't one set
     */
    public String getFunctionName(String type) {
        PlotLabelFunction function = getFunctionForType(type);
        return function == null ? "Name" : function.getFunctionName();
    }

    protected void addFunctionForType(String type, PlotLabelFunction function, boolean selected) {
        if (function == null) {
            return;
        }
        if (!_knownFunctionMap.containsKey(type)) {
            _knownFunctionMap.put(type, new LinkedHashMap<String, PlotLabelFunction>());
        }
        // Keyed by function name, so re-adding a name replaces the earlier function and keeps its
        // original insertion position.
        _knownFunctionMap.get(type).put(function.getFunctionName(), function);
        if (selected) {
            _selectedFunctionMap.put(type, function);
        }
    }

    protected void addFunctionForType(String type, String functionName, boolean selected) throws FunctionException {
        PlotLabelFunction function = PlotLabelFunctionModel.getModel().lookupFunction(functionName);
        if (function == null) {
            System.out.println("Could not set function " + functionName + " for " + type + "; function unknown");
            return;
        }
        addFunctionForType(type, function, selected);
    }

    public void setFunctionForType(String type, String functionName) {
        Map<String, PlotLabelFunction> functionsForType = _knownFunctionMap.get(type);
        PlotLabelFunction function = functionsForType == null ? null : functionsForType.get(functionName);
        if (function == null) {
            // An unknown name falls back to reading the property of that name, so the function is
            // never null below.
            function = new ElementPropertyFn(functionName, functionName);
        }
        if (function != null) {
            setFunctionForTypeSilent(type, function);
        }
        // notify our listeners
        for (I_TerminologyListener tl : _listeners) {
            // Listeners are notified even when the function equals the current one.
            tl.functionForTypeChanged(type, function);
        }
    }

    /**
     * Forces the indicated function to be set for the indicated
     * type, and does so without notifying any listeners of any kind.
     * Use this only when loading functions and other startup tasks.
     * 
     * @param type The type to set.
     * @param function The function to set.
     */
    public void setFunctionForTypeSilent(String type, PlotLabelFunction function) {
        if (function == null) {
            return;
        }
        _selectedFunctionMap.put(type, function);
    }

    /**
     * Returns the list of known functions for a given type.
     * 
     * @param type Entity type for which we want to list known functions.
     * @returns a list of function names that will work for the provided type.
     */
    public List<String> getKnownFunctionsForType(String type) {
        // return a copy rather than the actual collection
        List<String> functionNames = new ArrayList<String>();
        Map<String, PlotLabelFunction> functionsForType = _knownFunctionMap.get(type);
        if (functionsForType != null) {
            functionNames.addAll(functionsForType.keySet());
        }
        return functionNames;
    }

    public String getDisplayName(CoreElement element) {
        if (element == null) {
            return "";
        }
        PlotLabelFunction nameFunction = getFunctionForType(element.getElementType());
        if (nameFunction == null) {
            // just ask for the raw name
            return (String)element.getPropertyValue("name");
        }
        try {
            Object value = nameFunction.applyFunction(element);
            // A null result shows as the text "null", and an error shows as "UNKNOWN", so callers
            // always get a string.
            return value == null ? "null" : value.toString();
        }
        catch (FunctionException e) {
        	LOGGER.warn("Error determining ", e);
            return "UNKNOWN";
        }
    }

    /**
     * Adds a unique key for the provided type. This is because sometimes
     * we have data structures flying around that should index by an element's
     * name. However, we would like this to be independent of the name property.
     *
     * @param type the element type
     * @param key  the property to use for name
     */
    protected void addUniqueKeyForType(String type, String key) {
        _uniqueKeyMap.put(type, key);
    }

    /**
     * Gets the key that should be treated as the element's unique key.
     * Otherwise, the "name" property is used.
     *
     * @param type the element type for which we need a unique key
     * @return the element property (attribute) to treat as a unique key.
     *         Usually names; for many things this is good enough to
     *         enforce uniqueness.
     */
    public String getUniqueKey(String type) {
        String key = _uniqueKeyMap.get(type);
        // Types without an override use "name".
        return key == null ? "name" : key;
    }

    /**
     * Gets the objects' unique name, as given by the property that
     * serves as the unique key for its type.
     *
     * @param element the element for which we want its "true" name.
     * @return that element's unique name
     */
    public String getUniqueName(CoreElement element) {
        // only bother if we even have one
        if (element == null) {
            return "?";
        }
        String uniqueKey = getUniqueKey(element.getElementType());
        return (String)element.getPropertyValue(uniqueKey);
    }

    public void addTerminologyListener(I_TerminologyListener tl) {
        _listeners.add(tl);
    }

    public void removeTerminologyListener(I_TerminologyListener tl) {
        _listeners.remove(tl);
    }

    // TypeTranslations should probably be moved into their own class.
    private final Map<String, String> _typeTermMap = new HashMap<String, String>();
    private final Map<String, String> _typeTermPluralMap = new HashMap<String, String>();

    public String getTranslatedTypeName(String type, boolean pluralForm) {
        String translation = pluralForm ? _typeTermPluralMap.get(type) : _typeTermMap.get(type);
        if (translation == null) {
            return type;
        }
        return translation;
    }

    public String getTranslatedTypeName(String type) {
        return getTranslatedTypeName(type, false);
    }

    protected void addTypeTranslation(String type, String translation) {
        _typeTermMap.put(type, translation);
        if (!_typeTermPluralMap.containsKey(type)) {
            // Only seeds a default plural; an explicit plural already set is kept.
            _typeTermPluralMap.put(type, translation + "s");
        }
    }

    protected void addTypeTranslationPlural(String type, String translation) {
        _typeTermPluralMap.put(type, translation);
    }

    /**
     * Creates the translation of keys/values from the inner workings
     * of the app itself to what is displayed to the user.
     */
    protected void createTranslationMap() {
        _translator = new TranslationMap();
    }

    public TranslationMap getTranslator() {
        return _translator;
    }


    public void setEnumerationConfigurations(EnumerationConfigurations configs) {
        _coreEnumerationConfig = configs;
    }

    /**
     * Returns a list of possible options for the requested enum key,
     * checking our core enum configuration first and then the supplemental ones.
     *
     * @param enumKey this is the name of the constant we need options for
     * @return a text list of all allowed values, an empty string if no
     *         configurations are available, or null if the key is not found.
     */
    public String getEnumerationOptions(String enumKey) {
        if (_coreEnumerationConfig == null && _supplementalEnumerationConfig.isEmpty()) {
            LOGGER.info("No enumeration configurations available");
            return "";
        }
        String options = _coreEnumerationConfig == null ? null : _coreEnumerationConfig.getEnumerationOptions(enumKey);

        if (options == null) { // did not find it yet.
            // HashMap order, so when several supplements define the key, which one answers is not
            // fixed.
            for (String supplementName : _supplementalEnumerationConfig.keySet()) {
                options = _supplementalEnumerationConfig.get(supplementName).getEnumerationOptions(enumKey);
                if (options != null) {
                    // found it!
                    break;
                }
            }
        }
        return options;
    }

    public void addSupplementalEnumerationConfiguration(String supplementName, EnumerationConfigurations config) {
        _supplementalEnumerationConfig.put(supplementName, config);
    }

    protected void addSearchKeys(String elementType, List<String> searchKeys) {
        _searchKeys.put(elementType, searchKeys);
    }

    public List<String> getSearchKeys(String elementType) {
        List<String> list = _searchKeys.get(elementType);
        // Default when no keys were registered for the type; this list cannot be resized.
        return list != null ? list : Arrays.asList("name");
    }

    protected void setFullNameProperties(String elementType, List<String> fullNameProps) {
        _fullNameMap.put(elementType, fullNameProps);
    }

    public List<String> getFullNameProperties(String elementType) {
        List<String> list = _fullNameMap.get(elementType);
        return list != null ? list : Arrays.asList("name");
    }


}
