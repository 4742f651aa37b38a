/*
 * Records which element holds each value of one property within a category and hands out values
 * for it. Numbered defaults of the form "ID-n" come from per-category counters. A requested value
 * that is already taken gets a "--n" suffix instead. All public methods synchronize on the
 * tracker, so assign, release and derive steps do not interleave.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.Map;

public class UniqueIdTracker {

    SchedulingDomainModel _dataModel;
    /**
     * Maps a (category, value) pair to the owning identifier; a value is free in a category
     * exactly when no key exists for it.
     */
    protected Map<Pair<String,String>,Identifier> _knownIds = new HashMap<Pair<String,String>,Identifier>();
    /**
     * Next counter to use per category, seeded by initDefaultIp the first time a category is seen.
     */
    protected Map<String,Integer> _defaultIdCounters = new HashMap<String,Integer>();
    protected String _propName;
    
    public UniqueIdTracker(SchedulingDomainModel dataModel, String propName) {
        _dataModel = dataModel;
        _propName = propName;
    }
    
    public synchronized String getDefaultIp(Identifier id, String category) {
        String defaultIp = getDefaultIp(category);
        // If the fresh default is already held, "--1" is appended until it is free, for example
        // "ID-4" to "ID-4--1" to "ID-4--1--1"; the counter has already advanced either way.
        if (!assignId(id, category, defaultIp)) {
            System.out.println("WARNING: our nice new default ID " + defaultIp + " is not unique; should only happen if someone manually set something to " +
                    "look like a default IP (or we're confused)");

            // keep appending a suffix until the value is free
            while(!assignId(id, category, defaultIp)) {   
                defaultIp += "--1";
            }
        }
        
        return defaultIp;
    }
    protected String getDefaultIp(String category) {
        Integer counter = _defaultIdCounters.get(category);
        if (counter == null) {
            counter = initDefaultIp(category);
        }
        // A counter of 7 yields "ID-7" and stores 8 for the next call.
        String defaultIp = getIdBasis() + counter;
        counter++;
        _defaultIdCounters.put(category, counter);
        return defaultIp;
    }
    protected String getIdBasis() {
        return "ID-";
    }
    /**
     * Scans from 1 for the first n where "ID-n" and the next ten numbers are all free, jumping
     * past any used number found among those ten. Example: with ID-1..3 and ID-6 used, n=4 is free
     * but ID-6 is found at ii=1, so n becomes 6 and the loop moves on to 7; ID-7..17 are free, so
     * 7 is returned. The scan stops at 30000 if nothing qualifies.
     */
    private int initDefaultIp(String category) {
        // determine a reasonable default IP value to start with at when this category of ID has never been initialized
        int defaultIpCounter = 1;
        for (defaultIpCounter = 1; defaultIpCounter < 30000; defaultIpCounter++) {
            String defaultIp = createDefaultIp(defaultIpCounter);
            if (!_knownIds.containsKey(constructKey(category, defaultIp))) {
                boolean isGap = false;
                for (int ii = 0; ii < 10; ii++) {
                    defaultIp = createDefaultIp(defaultIpCounter + ii + 1);
                    if (_knownIds.containsKey(constructKey(category, defaultIp))) {
                        isGap = true;
                        defaultIpCounter += ii + 1;
                        break;
                    }
                }
                if (!isGap) {
                    break;
                }
            }
        }
        return defaultIpCounter;
    }
    private String createDefaultIp(int counter) {
        String defaultIp = getIdBasis() + counter;
        return defaultIp;
    }

    public synchronized String getAcceptableId(Identifier id, String category, String oldId, String newId) {
        // The old value is released first so an element may keep or re-request its own value; e.g.
        // asking for "A" when another element holds "A" and "A--1" yields "A--2".
        releaseId(id, category, oldId);
        if (assignId(id, category, newId)) {
            return newId;
        } else {
            String revisedNewIp = deriveClosestUnusedId(category, newId);
            if (assignId(id, category, revisedNewIp)) {
                return revisedNewIp;
            } else {
                // this case should never happen, because deriveClosestUnusedId is intended to
                // account for every already-mapped value in order to work...
                
                System.out.println("ERROR: something kooky going on - just checked " + revisedNewIp + ", but now is not acceptable");
                return getDefaultIp(id, category);
            }
        }
    }
    
    protected String getPropertyName() {
        return _propName;
    }
    
    public synchronized boolean assignId(Identifier id, String category, String ip) {
        // Fails for any existing holder, including the same identifier, and never overwrites an
        // assignment.
        if (_knownIds.containsKey(constructKey(category, ip))) {
            return false;
        }
        _knownIds.put(constructKey(category, ip), id);
        return true;
    }
    
    public synchronized void releaseId(Identifier id, String category, String ip) {
        // A null value is ignored, and a value is removed only when its recorded owner equals the
        // caller (null-safe via Guava); otherwise a warning is printed and the assignment stays.
        if (ip == null)
            return;
        
        Identifier assignedId = _knownIds.get(constructKey(category, ip));
        if (!Objects.equal(id, assignedId)) {
            System.out.println("WARNING: " + id + " is trying to release IP Number " + ip + ", which is recorded as belonging to " + assignedId);
            return;
        }
        _knownIds.remove(constructKey(category, ip));
    }
    
    protected Pair<String,String> constructKey(String category, String id) {
        return new Pair<String,String>(category, id);
    }
    public synchronized String deriveClosestUnusedId(String category, String ip) {
        // Tries ip--1, ip--2, and so on for size+1 distinct candidates; since at most size keys
        // exist, at least one candidate must be free.
        for (int ii = 1; ii <= _knownIds.size()+1; ii++) {
            String derivedIp = ip + "--" + ii;
            if (!_knownIds.containsKey(constructKey(category, derivedIp))) {
                return derivedIp;
            }
        }
        System.out.println("ERROR: failed to derive IP for " + category + ", " + ip + "; should not be possible if our logic is sound");
        // This fallback only computes the next numbered default and does not assign it.
        return getDefaultIp(category);
    }
    
}
