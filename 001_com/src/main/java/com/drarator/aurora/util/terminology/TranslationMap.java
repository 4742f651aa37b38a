/*
 * Keeps a two-way translation between internal names and display names in two hash maps that
 * addEntry updates together. Lookups in either direction return the input unchanged when no entry
 * exists, so untranslated terms pass straight through. The constructor calls clear(), which
 * replaces both maps and seeds a fixed set of constraint-type translations.
 */
package com.drarator.aurora.util.terminology;

import com.google.common.base.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides translation between what the user interface displays for entity
 * properties and what the underlying core expects those properties to be
 * called.
 */
public class TranslationMap {
	private static final Logger LOGGER = LoggerFactory.getLogger(TranslationMap.class);
    Map<String, String> _realToDisplay;
    Map<String, String> _displayToReal;

    public TranslationMap() {
        clear();
    }

    public void clear() {
        _realToDisplay = new HashMap<String, String>();
        _displayToReal = new HashMap<String, String>();

        // add any initial translations here
        addEntry("temporalConstraintType", "Temporal Constraint");
        addEntry("spatialConstraintType", "Spatial Constraint");
        addEntry("sameResourceConstraintType", "Same Resource Constraint");
        addEntry("capacityChangeConstraintType", "Capacity Change Constraint");
        addEntry("resourceMaintenanceConstraintType", "Resource Maintenance Constraint");
    }

    /**
     * Writes the pair into both maps. The one exception is an identity pair for a name that
     * already has a different display: addEntry("x", "X") followed by addEntry("x", "x") keeps
     * "X".
     */
    public void addEntry(String real, String display) {
    	// adds an entry for mapping "real" (internal) terminology to display terminology
        if (_realToDisplay.containsKey(real) && !Objects.equal(_realToDisplay.get(real), display)) {
            LOGGER.debug("Already had entry for " + real);
            if (real.equals(display)) {
                LOGGER.debug("\tretaining " + _realToDisplay.get(real) + " rather than using " + display);
                return;
            }
            else {
                LOGGER.debug("\tchanging from " + _realToDisplay.get(real) + " to " + display);
            }
        }
        else if (_displayToReal.containsKey(display) && !real.equals(_displayToReal.get(display))) {
            LOGGER.debug("Already had entry for " + display + "; changing from " + _displayToReal.get(display) + " to " + real);
        }
        _realToDisplay.put(real, display);
        _displayToReal.put(display, real);
    }

    /**
     * The result is the live key set of the display map, so it reflects later addEntry and clear
     * calls made on that map.
     */
    public Set<String> getDisplayProperties() {
        return _displayToReal.keySet();
    }

    public String getDisplay(String real) {
        String display = _realToDisplay.get(real);
        return display == null ? real : display;
    }

    /**
     * An unmapped display name comes back as itself, so ConfigurableTermMapping treats
     * getReal(external).equals(external) as "external is not yet used".
     */
    public String getReal(String display) {
        String real = _displayToReal.get(display);
        return real == null ? display : real;
    }
}
