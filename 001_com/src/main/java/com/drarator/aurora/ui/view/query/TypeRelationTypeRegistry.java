/*
 * Maps a pair of a type and a query relation to the type expected on the relation's other side,
 * held in one lazily created shared instance.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry which maps a type and a query relation to the type expected on the other side
 * of that relation.
 */

class TypeRelationTypeRegistry {
    private final Map<Pair<TypeMultiplicity, QueryRelationDescriptor>, TypeMultiplicity> _map;

    private static TypeRelationTypeRegistry _instance;

    /**
     * Created on first call; synchronized so concurrent first calls get one instance.
     */
    public static synchronized TypeRelationTypeRegistry getInstance() {
        if (_instance == null) _instance = new TypeRelationTypeRegistry();
        return _instance;
    }

    private TypeRelationTypeRegistry() {
        _map = new HashMap<Pair<TypeMultiplicity, QueryRelationDescriptor>, TypeMultiplicity>();
    }

    /**
     * Registering the same pair again replaces the earlier target type.
     */
    public void registerTypeRelation(TypeMultiplicity type, QueryRelationDescriptor relationType, TypeMultiplicity targetType) {
        _map.put(new Pair<TypeMultiplicity, QueryRelationDescriptor>(type, relationType), targetType);
    }

    /**
     * Returns null when the pair was never registered; lookup builds a fresh Pair, so it finds an
     * entry only when Pair compares by value.
     */
    public TypeMultiplicity getTargetType(TypeMultiplicity type, QueryRelationDescriptor relationType) {
        return _map.get(new Pair<TypeMultiplicity, QueryRelationDescriptor>(type, relationType));
    }
}
