/*
 * Immutable string-keyed plugin metadata backed by a Guava ImmutableMap, to which every Map call
 * is forwarded. Instances are built through create, extend or the package-private constructor.
 */
package com.drarator.aurora.ui.plugins;

import com.google.common.collect.ForwardingMap;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

public class PluginMetadata extends ForwardingMap<String, Object> {

	public static PluginMetadata create(Object... keyValues) {
		ImmutableMap.Builder<String, Object> b = ImmutableMap.builder();
		// Reads the arguments as alternating keys and values; with an odd count the last one is
		// dropped, e.g. three arguments give one entry. The builder rejects null keys or values,
		// and build rejects a repeated key.
		for (int ii = 0; ii < keyValues.length - 1; ii += 2) {
			b.put((String) keyValues[ii], keyValues[ii + 1]);
		}
		return new PluginMetadata(b.build());
	}

	/**
	 * clones and extends an existing metadata object by a single key/value pair
	 */
	public static PluginMetadata extend(PluginMetadata metadata, String key, Object value) {
		ImmutableMap.Builder<String, Object> b = ImmutableMap.builder();
		// Because build rejects duplicate keys, key must not already be present in metadata.
		b.putAll(metadata);
		b.put(key, value);
		return new PluginMetadata(b.build());
	}

	private final ImmutableMap<String, Object> map;

	PluginMetadata(ImmutableMap<String, Object> map) {
		this.map = map;
	}

	@Override
	protected Map<String, Object> delegate() {
		return map;
	}

	public String getString(String key) {
		return (String) get(key);
	}

}
