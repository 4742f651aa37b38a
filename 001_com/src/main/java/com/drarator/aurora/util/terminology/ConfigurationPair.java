package com.drarator.aurora.util.terminology;

import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;

/**
 * Represents a pairing of internal and external names for a user-configurable
 * terminology relationship. Internals represent the internal string used in
 * our Java code, while externals represent some user-defined representation.
 * This is used to implement user-configurable terminology relationships,
 * that is to say the explicitly-configurable core of the Terminology Manager.
 */
public class ConfigurationPair extends Pair<String, String> {

    private static final long serialVersionUID = 6205489660016580235L;

    /**
     * Constructs an initially empty instance.
     */
    public ConfigurationPair() {
    }

    /**
     * Constructs with initial internal/external pairing.
     */
    public ConfigurationPair(String internal, String external) {
        setMapping(internal, external);
    }

    public void setMapping(String internal, String external) {
        // The internal is stored as the first element and the external as the second; the getters
        // and setters below rely on that order.
        setFirst(internal);
        setSecond(external);
    }

    protected String getInternal() {
        return getFirst();
    }

    protected void setInternal(String internal) {
        setFirst(internal);
    }

    protected String getExternal() {
        return getSecond();
    }

    protected void setExternal(String external) {
        setSecond(external);
    }
    
    @Override
    public Object clone() {
    	// Copies through MasterCloner rather than sharing the strings, so the copy has the same
    	// internal and external as this pair.
    	ConfigurationPair copy = new ConfigurationPair();
    	copy.setFirst((String)MasterCloner.clone(this.getFirst()));
    	copy.setSecond((String)MasterCloner.clone(this.getSecond()));
    	return copy;
    }
}
