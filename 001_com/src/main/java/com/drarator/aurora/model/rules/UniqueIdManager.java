/*
 * Keeps one UniqueIdTracker per property name and forwards default-id, acceptable-id, assign and
 * release requests to the tracker for that property, creating the tracker on first use. A shared
 * instance is reachable through the static accessors. When none has been set, it is built lazily
 * with a null data model. Each tracker captures the data model current at its creation.
 */
package com.drarator.aurora.model.rules;

import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for generating and managing unique values for arbitrary property values.
 *
 */
public class UniqueIdManager {

    protected final Map<String,UniqueIdTracker> _idTrackers = new HashMap<String,UniqueIdTracker>();
    protected SchedulingDomainModel _dataModel;
    
    protected static UniqueIdManager _instance;
    public static void setUniqueIdManager(UniqueIdManager mgr) {
        _instance = mgr;
    }
    
    /**
     * The first call without a prior setUniqueIdManager builds an instance whose data model is
     * null.
     */
    public static UniqueIdManager getUniqueIdManager() {
        if (_instance == null) {
            _instance = new UniqueIdManager(null);
        }
        return _instance;
    }
    public UniqueIdManager(SchedulingDomainModel dataModel) {
        _dataModel = dataModel;
    }
    /**
     * Only trackers created after this call receive the new model; existing trackers keep the one
     * they were built with.
     */
    public void setDataModel(SchedulingDomainModel dataModel) {
        _dataModel = dataModel;
    }
    
    /**
     * Note the argument order here is (id, category, property), unlike the other forwarding
     * methods, which take (id, property, category).
     */
    public String getDefaultId(Identifier id, String category, String property) {
        String defaultIp = getIdUseTracker(id,property).getDefaultIp(id, category);
        return defaultIp;
    }
    public String getAcceptableId(Identifier id, String property, String category, String oldIp, String newIp) {
        String acceptableIp = getIdUseTracker(id,property).getAcceptableId(id, category, oldIp, newIp);
        return acceptableIp;
    }
    public boolean assignId(Identifier id, String property, String category, String ip) {
        boolean success = getIdUseTracker(id, property).assignId(id,category, ip);
        return success;
    }
    public void releaseId(Identifier id, String property, String category, String ip) {
        getIdUseTracker(id, property).releaseId(id, category, ip);
    }
    /**
     * Dropping every tracker discards all recorded assignments and counters, so the next request
     * for any property starts from an empty tracker.
     */
    public void reset() {
        synchronized (_idTrackers) {
            _idTrackers.clear();
        }
    }
    
    /**
     * Trackers are keyed by property alone; the identifier argument does not affect which tracker
     * is returned. Lookup and insertion share one lock so two threads cannot create separate
     * trackers for the same property.
     */
    protected UniqueIdTracker getIdUseTracker(Identifier actId, String property) {
        UniqueIdTracker tracker = null;
        synchronized (_idTrackers) {
            tracker = _idTrackers.get(property);
            if (tracker == null) {
                tracker = createIdUseTracker(property);
                _idTrackers.put(property, tracker);
            }
        }
        return tracker;
    }
    protected UniqueIdTracker createIdUseTracker(String propName) {
        return new UniqueIdTracker(_dataModel, propName);
    }
}
