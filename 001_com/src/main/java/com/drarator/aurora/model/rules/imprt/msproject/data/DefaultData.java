/*
 * Wraps one HashMap of generic keys and values behind get, put and containment checks.
 */
package com.drarator.aurora.model.rules.imprt.msproject.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultData<T,S> {
	protected Map<T,S> data;

	public DefaultData(){
		reset();
	}

	public S get(T key) {
		return data.get(key);
	}

	public void put(T key, S value) {
		data.put(key, value);
	}

	/**
	 * Replaces rather than clears the map, so references taken earlier from getData or values keep
	 * the old entries.
	 */
	public void reset() {
		data = new HashMap<T,S>();
	}

	public boolean containsKey(T key) {
		return data.containsKey(key);
	}

	public Collection<S> values(){
		return data.values();
	}
	
	public Map<T,S> getData(){
		return data;
	}
}
