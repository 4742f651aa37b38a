package com.drarator.aurora.ui.view.preferences;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.TypedValue.TypedMapEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ScheduleSettings implements Serializable {
    
    boolean _isInitialized = false;

    Map<String,TypedMapEntry> _supplementalParameters = new HashMap<String, TypedMapEntry>();

    private static final long serialVersionUID = 2862684617040264396L;

    public ScheduleSettings() {
        //nothing to construct;
    }

    public ScheduleSettings(ScheduleSettings origin) {
        // Deep copy, so edits to this instance's parameters do not show through in the origin; the
        // initialized flag is not copied and starts false.
        _supplementalParameters = MasterCloner.clone(origin._supplementalParameters);
    }

    /**
     * Must be called when the config is loaded.
     *
     * @param config
     */
    public void init(ConfigObject config) {
        // The base class only records that init ran; the config itself is not read here.
        _isInitialized = true;
    }

    public boolean isInitialized() {
        return _isInitialized;
    }
    /**
     * Update the supplemental parameters, adding any custom parameters found
     * in the source that don't exist in this one.
     *
     * @param source parameters to update from.
     */
    public void updateScheduleSettingsFrom(ScheduleSettings source) {
        // Only missing keys are taken from the source; existing entries keep their own values and
        // are never overwritten.
        for (String param : source.getCustomParamKeys()) {
            if (getCustomParameter(param, false) == null) {
                addParameter(source.getCustomParameter(param,false));
            }
        }
    }

    /**
     * Include the modal methods' count, plus discretionary methods to input
     * @return
     */
    public abstract int getRequiredPriorityMethodCount();

    public abstract List<String> getAllPriorityMethods();

    /**
     * Fixed bottom-most priority methods, such as Critical Ratio or ASAP
     * @return
     */
    public abstract List<String> getFixedOrderPriorityMethods();

    /**
     * Flex and always available priority methods, such as Order and LIFO
     * @return
     */
    public abstract List<String> getFlexOrderPriorityMethods();


    /**
     * Use this method to prepare the parameters for scheduling.
     *
     * @param mapEntries
     * @param isScheduling
     */
    public void addCustomParameters(List<TypedMapEntry> mapEntries, boolean isScheduling) {
        // Each entry is looked up again so the scheduling conversion of enum types applies; the
        // caller's list is appended to, not cleared.
        for(String key : _supplementalParameters.keySet()) {
            mapEntries.add(getCustomParameter(key, isScheduling));
        }
    }

    public void addParameter(TypedMapEntry newParam) {
        // Keyed by the entry's own key, so a second parameter with the same key replaces the
        // first.
        _supplementalParameters.put(newParam.getKey(), newParam);
    }

    public void removeParameter(String param) {
        _supplementalParameters.remove(param);
    }

    /**
     * Returns a LIST of keys in the custom map - for iteration only.
     * @return
     */
    public List<String> getCustomParamKeys() {
        // A copy of the key set, so callers may add or remove parameters while iterating the
        // result.
        List<String> customParams = new ArrayList<String>();
        customParams.addAll(_supplementalParameters.keySet());
        return customParams;
    }


    /**
     * Look up a custom parameter. When used for scheduling, parameters
     * that were tagged as enums are returned as Strings.
     * @param param
     * @return
     */
    public TypedMapEntry getCustomParameter(String param, boolean forScheduling) {
        TypedMapEntry entry = _supplementalParameters.get(param);
        // A missing entry gives an empty type, which never contains "enum", so a null entry is
        // returned unchanged rather than dereferenced.
        String type = entry == null ? "" : entry.getType()+"";
        // if we're scheduling and this is an enum, it has to be a String
        if(forScheduling && type.toLowerCase().contains("enum")) {
            // A new entry is built so the stored entry keeps its enum type; the match is
            // case-insensitive on any type name containing "enum".
            entry = new TypedMapEntry(param, entry.getValue(), "String");
        }
        return entry;
    }

    /**
     * Set a parameter to the required value, looking it up.  This
     * method prints a warning if it cannot find the parameter.
     *
     * @param param
     * @param value
     * @param <T>
     */
    public <T> void setParameter(String param, T value) {
        TypedMapEntry paramEntry =_supplementalParameters.get(param);
        if(paramEntry == null) {
            System.out.println("WARNING: could not set unknown scheduling parameter "+param+" to "+value);
        } else {
            // Only known parameters can be set; an unknown name is reported and ignored, never
            // added.
            paramEntry.setValue(value);
        }
    }

    public <T> T getParameter(String param) {
        TypedMapEntry paramEntry =_supplementalParameters.get(param);
        if(paramEntry == null) {
            System.out.println("WARNING: could not get unknown scheduling parameter "+param);
            return null;
        } else {
            // Unchecked cast: a wrong T surfaces as a ClassCastException at the caller, not here.
            return (T) paramEntry.getValue();
        }
    }

}
