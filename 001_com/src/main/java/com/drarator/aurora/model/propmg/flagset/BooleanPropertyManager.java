/*
 * Maps named boolean properties of registered classes onto bit positions in one or more 64-bit
 * long flag sets, through one shared manager instance. Each class gets a ClassPropertyProfile
 * holding its local names. determineIndices links the profiles into a parent tree and gives each
 * one a start index after its parent's active and reserved slots. A name then resolves to a global
 * bit index by searching the profile and then its ancestors. Lookups first call
 * initRegistryIfNecessary, which reruns registration after a known package or class is added,
 * unless initialization is delayed. setProperty splits the global index into a flag-set number and
 * a bit within that long, then writes the long back through the BooleanPropertyClient.
 */
package com.drarator.aurora.model.propmg.flagset;

import com.drarator.aurora.util.LongFlagHelpers;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooleanPropertyManager implements Serializable {
    private static final long serialVersionUID = 8137615085652786626L;
    private static Logger LOGGER = LoggerFactory.getLogger(BooleanPropertyManager.class);
    
    /*
     * Class constants
     */
    public static final boolean PRINT_BITS_USED = true;
    
    
    
    /**
     * Width of one long flag set; global indices at or above this fall into later flag sets of a
     * client.
     */
    public static final int NUM_BITS_AVAILABLE = 64;
    /**
     * Returned by the index lookups when there is no profile or no matching name, and also stored
     * in a profile's cache for a miss when caching is requested.
     */
    public static final int NO_PROPERTY_MATCH = -1;
    public static final boolean DEBUG_HIERARCHY = false;
    
    /*
     * Static members
     */
    protected static BooleanPropertyManager _mgr;   
    /**
     * When true, initRegistryIfNecessary does nothing, so lookups see only the profiles already
     * registered.
     */
    protected static boolean _delayInitialization = false;
    /**
     * Static registration inputs; adding to either one clears _classesProcessed on an existing
     * manager, so the next lookup processes the registry again.
     */
    protected static Set<String> _knownPackages = new HashSet<String>();
    protected static Set<Class<?>> _knownClasses = new HashSet<Class<?>>();
    

    
    /*
     * property name<->index maps by class
     */
    protected Map<String, ClassPropertyProfile> _classProfiles = new HashMap<String, ClassPropertyProfile>();
    /**
     * Set by determineIndices once at least one root was indexed, and cleared by addKnownPackage
     * or addKnownClass.
     */
    protected boolean _classesProcessed = false;
    
    /**
     * Any construction makes the new object the shared instance; getInstance is the only caller
     * shown.
     */
    private BooleanPropertyManager() {
        _mgr = this;
    }
    
    public static void addKnownPackage(String propPackage) {
        _knownPackages.add(propPackage);
        // The package is recorded even when no manager exists yet, and the flag is cleared even if
        // the package was already known, which forces another pass.
        if (_mgr != null && _mgr._classesProcessed) {
            _mgr._classesProcessed = false;
        }
    }
    
    public static void addKnownClass(Class<?> booleanPropClass) {
        // Duplicates return early, so adding a known class again does not force reprocessing.
        if (_knownClasses.contains(booleanPropClass)) {
            return;
        }
        _knownClasses.add(booleanPropClass);
        if (_mgr != null && _mgr._classesProcessed) {
            _mgr._classesProcessed = false;
        }
    }
    
    public static Collection<Class<?>> getKnownClasses() {
        return _knownClasses;
    }
    
    public static void delayInitialization(boolean delayInitialization) {
        _delayInitialization = delayInitialization;
    }
    
    /**
     * Lazily creates the shared manager on the first call; registration does not run here but on
     * the first lookup.
     */
    public static BooleanPropertyManager getInstance() {
        if (_mgr == null) {
            _mgr = new BooleanPropertyManager();
        }
        
        return _mgr;
    }
    
    /**
     * Replaces the shared manager, logging a warning if one was already present; the replacement
     * keeps its own profiles and processed flag.
     */
    public static void setInstance(BooleanPropertyManager propMgr) {
        if (_mgr != null) {
            LOGGER.warn("Manager was already initialized");
        }
        
        _mgr = propMgr;
    }
    
    public void initRegistryIfNecessary() {
        if (_delayInitialization) {
            return;
        }
        
        // This method only constructs the registrar and does not set _classesProcessed itself, so
        // the flag stays false until something such as determineIndices sets it.
        if (!_classesProcessed) {
            // perform initial processing
            LOGGER.info("Processing boolean properties . . . ");
            new BooleanPropertyRegistrar();
            LOGGER.info("Done processing boolean properties");
        }
    }
    
    public boolean setProperty(BooleanPropertyClient client, String propertyName, boolean value) {
        return setProperty(client, propertyName, value, false);
    }
    
    public boolean setProperty(BooleanPropertyClient client, String propertyName, boolean value, boolean warnOnFailure) {
        // An unknown profile is always logged; warnOnFailure only controls the warning for a name
        // that is not registered.
        int index = getPropertyIndex(client, propertyName, warnOnFailure);
        if (index == NO_PROPERTY_MATCH) {
            return false;
        }

        // which flag set does the index belong to?
        int flagSet = (int)Math.floor(index/getBitLimitForLong());
        
        // If the client has fewer flag sets than the index needs, its flags stay unchanged and the
        // call reports false.
        if (!client.hasBooleanPropertySet(flagSet)) {
            System.out.println("WARNING: currently only support " + client.getMaxBooleanPropertySets()
                    + " batch of flags; " + propertyName + " is over limit.");
            System.out.println("WARNING: " + client.getClass() + " does not have " + (flagSet + 1)
                    + " flagsets available; will not set " + propertyName);
            return false;
        }
        
        long propSet = client.getBooleanPropertySet(flagSet);
        
        
        // The bit within the chosen long, so 70 becomes bit 6 of set 1; the updated long must be
        // written back because longs are passed by value.
        index = index % getBitLimitForLong();
        propSet = setProperty(propSet, index, value);
        client.setBooleanPropertySet(flagSet, propSet);
        
        return true;
    }
    
    
    
    /**
     * Works on a bare long rather than a client, so no flag-set split happens and the global index
     * is used directly as the bit position; a missing name is logged as a warning.
     */
    public long updateProperty(Class<?> targetClass, String propertyName, long propertySet, boolean value) {
        initRegistryIfNecessary();
        String lookupName = BooleanPropertyRegistrar.getRegistrationName(targetClass);
        int index = getPropertyIndex(lookupName, propertyName, true);
        return setProperty(propertySet, index, value);
    }
    
    /**
     * Returns the updated value and leaves storing it to the caller.
     */
    public long setProperty(long propertySet, int indexToSet, boolean value) {
        propertySet = LongFlagHelpers.setFlag(propertySet, indexToSet, value);
        
        return propertySet;
    }
    
    // number of flag bits held by one long property set
    public int getBitLimitForLong() {
        return NUM_BITS_AVAILABLE;
    }
    
    public int getPropertyIndex(BooleanPropertyClient client, String propertyName) {
      return getPropertyIndex(client, propertyName, false);
    }
    /**
     * Makes sure the registry is processed, resolves the client's registration name, then
     * delegates to the name-based lookup.
     */
    public int getPropertyIndex(BooleanPropertyClient client, String propertyName, boolean warnOnFailure) {
        
        initRegistryIfNecessary();
        
        String lookupName = BooleanPropertyRegistrar.getRegistrationName(client);
        return getPropertyIndex(lookupName, propertyName, warnOnFailure);
    }
    
    /**
     * Does not call initRegistryIfNecessary itself; callers that start from a profile name must
     * have processed the registry already.
     */
    public int getPropertyIndex(String profileName, String propertyName, boolean warnOnFailure) {
        ClassPropertyProfile profile = _classProfiles.get(profileName);
        if (profile == null) {
            LOGGER.warn("Could not set property for unknown boolean property client {}", profileName);
            return NO_PROPERTY_MATCH;
        }

        // The profile searches its own names first and then its ancestors, so an inherited
        // property resolves to the ancestor's global index.
        int index = profile.getIndexForProperty(propertyName);
        if (index == NO_PROPERTY_MATCH) {
            if (warnOnFailure) {
                // only warn if you're really expecting there to be a match;
                // otherwise, you're probably just checking shared properties
                // that only some classes actually support.
                LOGGER.warn("Could not set property " + propertyName +
                        " because it was not registered for " + profileName);
            }
            return NO_PROPERTY_MATCH;
        }
        
        return index;
    }
    
    public boolean getProperty(long propertySet, int indexToGet) {
        return LongFlagHelpers.getFlag(propertySet, indexToGet);
    }
    
    /**
     * Returns local names from _numEmbedded up to _numActive, so 3 embedded and 7 active gives 4
     * entries; unnamed slots come back null and an unknown class gives an empty array.
     */
    public String[] getNonStandardPropertyNames(String className) {
        ClassPropertyProfile profile = _classProfiles.get(className);
        if (profile == null)
            return new String[0];
        int nonStandardCount = 0;
        String[] names = new String [profile._numActive - profile._numEmbedded];
        for (int ii=profile._numEmbedded; ii < profile._numActive; ii++) {
            names[nonStandardCount++] = profile.getPropertyName(ii, false);
        }
        return names;
    }
    
    /**
     * Gathers names from the profile and every ancestor; the set drops names exposed again at
     * several levels, and null slots are skipped.
     */
    public Set<String> getAllPropertiesOnUp(String className) {
        Set<String> propSet = new HashSet<String>();
        ClassPropertyProfile profile = _classProfiles.get(className);
        if (profile == null)
            return propSet;
        
        getAllPropertiesOnUp(profile, propSet);
        return propSet;
    }
    public void getAllPropertiesOnUp(ClassPropertyProfile profile, Set<String> propSet) {
        for (String propName : profile._propertyNames) {
            if (propName != null)
                propSet.add(propName);
        }
        if (profile._parent != null) {
            getAllPropertiesOnUp(profile._parent, propSet);
        }
    }
    
    /**
     * Reads one flag from a single long by global index, warning if the name is not registered for
     * the class; like updateProperty, it does not select a flag set.
     */
    public boolean getPropertyValue(Class<?> targetClass, String propertyName, long longPropSet) {
        initRegistryIfNecessary();
        String lookupName = BooleanPropertyRegistrar.getRegistrationName(targetClass);
        int index = getPropertyIndex(lookupName, propertyName, true);
        return getProperty(longPropSet, index);
    }
    
  
    /////////////////////////////////////////////////////////////////////////
    
    /*
     * Maps string property names to bitwise indices for a given class
     */
    
    /**
     * Returns the generated ClassPropertyProfile
     */
    public ClassPropertyProfile registerClass(String className, String parentClassName, 
                int numActive, int numSys, int numEmbedded, int numReserved) {
        // Profiles start unlinked with start index 0; parent links and start indices are filled in
        // only by determineIndices.
        ClassPropertyProfile profile = new ClassPropertyProfile(className, parentClassName, 
                numActive, numSys, numEmbedded, numReserved);
        _classProfiles.put(className, profile);
        return profile;
    }
    
    /**
     * Indices are valid only after this runs, and it must follow registration of every profile,
     * because roots and parents are found from the map contents at call time.
     */
    public void determineIndices() {
        // implicitly, starting at root of the tree
        List<ClassPropertyProfile> roots = getRootClasses();
        // With no roots, nothing is indexed and the processed flag stays false.
        if (roots.size() == 0) {
            System.out.println ("ERROR: not root classes found among " + _classProfiles.size() + " files");
            return;
        }
        
        for (ClassPropertyProfile root : roots) {
            determineIndices(root, 0);
        }
        _classesProcessed = true;
    }
    
    /**
     * Besides collecting roots, this links each profile whose parent is registered to that parent,
     * building the tree that lookups and determineIndices walk.
     */
    protected List<ClassPropertyProfile> getRootClasses() {
        List<ClassPropertyProfile> roots = new ArrayList<ClassPropertyProfile>();
        for (String className : _classProfiles.keySet()) {
            ClassPropertyProfile profile = _classProfiles.get(className);
            if (profile != null) {
                // A parent name that is not registered makes the profile a root, starting at index
                // 0.
                if (profile._parentClassName == null || _classProfiles.get(profile._parentClassName) == null) {
                    // treat any that are missing a parent as a root
                    roots.add(profile);
                } else {
                    profile.setParent(_classProfiles.get(profile._parentClassName));
                }
            } else {
                System.out.println("WARNING: could not find class " + className + " in root lookup");
            }
        }
        return roots;
    }
    
    
    /**
     * Recursively assigns indices to each profile and its children
     * @param currProfile
     * @param baseIndex
     */
    protected void determineIndices(ClassPropertyProfile currProfile, int baseIndex) {
        // Each child starts right after its parent's active and reserved slots, and all siblings
        // get the same start. For example, a root with 10 active and 4 reserved has children
        // starting at 14, and a child with 5 active and 2 reserved places its own children at 21.
        currProfile._startIndex = baseIndex;
        int nextIndex = baseIndex + currProfile._numActive + currProfile._numReserved;
        LOGGER.debug("Max index used by " + currProfile._className + " = " + nextIndex);
        
        // copy the children under the lock, since the tree may change
        // while new properties are exposed
        List<ClassPropertyProfile> children = null;
        synchronized (currProfile._children) {
            children = new ArrayList<ClassPropertyProfile>(currProfile._children);
        }
        for (ClassPropertyProfile child : children) {
            determineIndices(child, nextIndex);
        }
    }
    
    /**
     * Prints depth-first, one tab deeper per level, holding each children lock while recursing.
     */
    protected void printPropertyHierarchy(ClassPropertyProfile currProfile, String prefix) {
        System.out.println(prefix + currProfile);
        synchronized (currProfile._children) {
            for (ClassPropertyProfile child : currProfile._children) {
                printPropertyHierarchy(child, prefix + "\t");
            }
        }
    }
    
    /**
     * A small self-test to check that boolean properties
     * at least follow expected behavior
     */
    public void testPropertySetsAndGets() {
        // Any failure, including the class lookup by name or a missing profile, is printed rather
        // than thrown.
        try {
            long propertySet = 0L;
            
            System.out.println("Baseline: -----");
            ClassPropertyProfile profile = _classProfiles.get(
                    BooleanPropertyRegistrar.getRegistrationName(
                            Class.forName("com.drarator.aurora.model.elements.properties.BoeingJobPropertyMap"))
                    );
            printPropertyValues(propertySet, profile, true);
            
            System.out.println("Setting actual start set, break across shifts, critical path element, is frozen, is instance, is visible to true");
            // set a few flags
            propertySet = setAndCheckProperty(propertySet, profile, 
                    "actual start set");
            propertySet = setAndCheckProperty(propertySet, profile, 
                    "can break across shifts");
            propertySet = setAndCheckProperty(propertySet, profile, 
                    "critical path element");
            propertySet = setAndCheckProperty(propertySet, profile, 
                    "is frozen");
            propertySet = setAndCheckProperty(propertySet, profile, 
                    "isInstance");
            propertySet = setAndCheckProperty(propertySet, profile, 
                    "isVisible");
            
            printPropertyValues(propertySet, profile, true);
            
            System.out.println("Adding property 'test property'");
            // also add a property
            ClassPropertyProfile boeingActProfile = profile._parent;
            // The index is local to the parent profile (globalIndex false), one past its embedded
            // active count; it must be below that profile's active count, or only a warning is
            // printed.
            boeingActProfile.setPropertyName(BoeingActivityPropertyMap.NUM_BOOLEANS_EMBEDDED_ACTIVE + 1, "test property", false);
            
            printPropertyValues(propertySet, profile, true);

            System.out.println("Setting test property to true");
            // The child profile finds the new name through its parent, since it was stored in the
            // parent's slots.
            propertySet = setAndCheckProperty(propertySet, profile, "test property");
            printPropertyValues(propertySet, profile, true);
                
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets the named flag to true, reads it back, prints a failure line if the bit did not stick,
     * and returns the updated long.
     */
    protected long setAndCheckProperty(long propertySet, ClassPropertyProfile profile, String propName) {
        int index = profile.getIndexForProperty(propName);
        propertySet = setProperty(propertySet, index, true);
        boolean status = getProperty(propertySet, index);
        if (!status) {
            System.out.println("TEST FAILED:  did not set " + propName + " to true");
        }
        return propertySet;
    }
    
    protected void printPropertyValues(long propertySet, ClassPropertyProfile profile, boolean onlyPrintNamedActive) {
        System.out.println("---------------------");
        int numViable = 0;
        // Walks global indices from 0 to the end of this profile's reserved slots, capped at one
        // long, so ancestors' flags are listed too through the global name lookup.
        for (int ii=0; ii < Math.min(NUM_BITS_AVAILABLE, profile._startIndex + profile._numActive + profile._numReserved); ii++) {
            String propName = profile.getPropertyName(ii, true);
            if (!onlyPrintNamedActive ||
                    (propName != null && !propName.startsWith("reserved"))) {
                System.out.println(propName + " = " + getProperty(propertySet, ii));
                numViable++;
            }
        }
        System.out.println(numViable + " properties");
        System.out.println("---------------------");
    }
    
    
    /**
     * Inner (non-static) class, so each profile belongs to a manager instance and uses its
     * constants.
     */
    protected class ClassPropertyProfile implements Serializable {
        private static final long serialVersionUID = -6108439208626290955L;
        String _className;
        String _parentClassName;   // may be null
        int _numActive;
        int _numSys;
        int _numEmbedded;
        int _numReserved;
        /**
         * One slot per active property, indexed locally; reserved slots have no stored names and
         * are reported through placeholders.
         */
        String[] _propertyNames;
        /**
         * Global index of local slot 0, assigned by determineIndices.
         */
        int _startIndex;
        
        ClassPropertyProfile _parent;
        List<ClassPropertyProfile> _children = new ArrayList<ClassPropertyProfile>();
        
        /**
         * Per-profile cache of resolved global indices, including misses when caching is
         * requested.
         */
        Map<String, Integer> _propertyIndexCache;
        
        public ClassPropertyProfile(String className, String parentClassName, int numActive, int numSys, int numEmbedded, int numReserved) {
            _className = className;
            _parentClassName = parentClassName;
            _numActive = numActive;
            _numSys = numSys;
            _numEmbedded = numEmbedded;
            _propertyNames = new String[_numActive];
            _numReserved = numReserved;
            _propertyIndexCache = new HashMap<String, Integer>();
            _children = new ArrayList<ClassPropertyProfile>();
        }
        
        /**
         * With globalIndex true, index counts from 0 across the whole chain; otherwise it is
         * relative to this profile's start.
         */
        protected void setPropertyName(int index, String propName, boolean globalIndex) {
            
            int existingIndex = getIndexForProperty(propName, false, false);
            // A name already found at a different global position is still stored; only a warning
            // is printed.
            if (existingIndex != NO_PROPERTY_MATCH &&
                    existingIndex != (globalIndex ? index : _startIndex + index)) {
                // this may just mean that it has already been reexposed higher up the tree
                // print a warning for now
                System.out.println("WARNING: adding " + propName + " at index " + index + " for class " + _className);
            }
            
            
            
            // For example, start index 14 and global index 5 go to the parent, which repeats the
            // check until the owning ancestor is reached.
            if (globalIndex && index < _startIndex) {
                // the index belongs to an ancestor; delegate upwards
                if (_parent != null) {
                    _parent.setPropertyName(index, propName, true);
                } else {
                    System.out.println("WARNING: unable to set property name for " + _className + ", index " + index + " to " + propName);
                }
                return;
            }
            
            int localIndex = globalIndex ? index - _startIndex : index;
            // Reserved slots cannot be named, so an index past the active count is rejected with a
            // warning.
            if (localIndex < 0 || localIndex >= _numActive) {
                System.out.println("WARNING: " + index + " out of range for " + _className);
                return;
            }
            _propertyNames[localIndex] = propName;
        }
        
        protected String getPropertyName(int index, boolean globalIndex) {
            if (globalIndex && index < _startIndex) {
                // see setPropertyName
                if (_parent != null) {
                    return _parent.getPropertyName(index, true);
                } else {
                    System.out.println("WARNING: unable to get property name for " + _className + ", index " + index);
                }
                return null;
            }
            
            int localIndex = globalIndex ? index - _startIndex : index;
            if (localIndex < 0 || localIndex >= _numActive) {

                // Indices inside the reserved range get a placeholder name built from the index as
                // passed in.
                if (localIndex < _numActive + _numReserved) {
                    // assume it's a reserved spot
                    return "reserved " + index;
                }
                System.out.println("WARNING: " + index + " out of range for " + _className);
                return null;
            }
            return _propertyNames[localIndex];
        }
        
        
        protected int getIndexForProperty(String property) {
            return getIndexForProperty(property, false, true);
        }
        protected int getIndexForProperty(String property, boolean warnIfNotFound, boolean cacheIndex) {
            
            // A cached entry, including a cached NO_PROPERTY_MATCH, skips the search.
            Integer index = _propertyIndexCache.get(property);
                
            // not yet cached; look it up
            if (index == null) {
                // check locally
                for (int ii=0; ii < _propertyNames.length; ii++) {
                    if (_propertyNames[ii] != null) {
                        if (property.equals(_propertyNames[ii])) {
                            // Converts the local slot to a global index, so slot 2 of a profile
                            // starting at 14 gives 16.
                            index = ii + _startIndex;
                            break;
                        }
                    }
                }
                
                // check parent (if necessary)
                if (index == null) {
                    if (_parent != null) {
                        // The parent is called with the same cache flag, so ancestors cache their
                        // results under the same setting.
                        index = _parent.getIndexForProperty(property, warnIfNotFound, cacheIndex);
                    }
                    
                    if (index == null) {
                        if (warnIfNotFound) {
                            System.out.println("WARNING: could not find index corresponding with " + property);
                        }
                        index = NO_PROPERTY_MATCH;
                    }
                    
                } else {
                    // Only local hits are checked against the 64-bit limit, and the warning prints
                    // once per profile; the index is still returned.
                    if (index >= NUM_BITS_AVAILABLE && !_hasReportedIndexLimitIssue) {
                        _hasReportedIndexLimitIssue = true;
                        System.out.println("WARNING: out of boolean indices! " + NUM_BITS_AVAILABLE + " available; index for " + property + " is "
                                + index + " (not actually an issue if class derives from BoeingJob)");
                    }
                }
                if (cacheIndex)
                    _propertyIndexCache.put(property, index);
            }
            return index;
        }
        
        boolean _hasReportedIndexLimitIssue = false;
        
        /**
         * Also adds this profile to the parent's child list, which determineIndices walks.
         */
        protected void setParent(ClassPropertyProfile parent) {
            _parent = parent;
            if (parent != null) {
                // add as child
                parent.addChild(this);
            }
        }
        protected void addChild(ClassPropertyProfile child) {
            // Locks the list itself, matching the copy in determineIndices and the iteration in
            // printPropertyHierarchy.
            synchronized (_children) {
                _children.add(child);
            }
        }
        
        /**
         * Comma-joined local names, with empty text for unnamed slots, so names a, null and b give
         * "a,,b".
         */
        protected String getPropNameString () {
            if (_propertyNames == null) {
                return "none";
            }
            boolean first = true;
            StringBuilder result = new StringBuilder();
            for (String prop : _propertyNames) {
                
                if (first)
                    first = false;
                else
                    result.append(",");
                
                if (prop != null) {
                    result.append(prop);
                }
            }
            return result.toString();
        }
        
        @Override
        public String toString() {
            return _className + ": " +
                    "starting at " + _startIndex + ", " +
                    _numActive + " active , " + _numReserved + " reserved " + 
                    "(" + getPropNameString() + ")" ;
        }
    }
    
    
}
