package com.drarator.aurora.model.rules;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.properties.ResourceStructure;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rule for InitResources messages. It creates every configured resource that has no id yet, then
 * groups instance resources into resource sets.
 */
public class InitResources extends SchedulingMessageRule {

    public static final String INIT_RESOURCES_MSG = "InitResources";

    public InitResources() {
        super(INIT_RESOURCES_MSG);
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        // The base implementation returns an empty map, so this rule does nothing unless a
        // subclass supplies definitions.
        Map<String, ResourceStructure.ResourceDefinition> resourceDefinitions = initResourceStructure();
        for (String resource : resourceDefinitions.keySet()) {
            tryCreateResource(srah, resourceDefinitions.get(resource));
        }
        // Runs after the creation loop, so every instance definition already has an id when the
        // sets are built.
        createResourceSets(srah, resourceDefinitions);
    }

    /**
     * Returns a map of all configured resource definitions. Intended to be
     * overridden in the subclass that defines the specific resources
     * @return resource definitions
     */
    protected Map<String, ResourceStructure.ResourceDefinition> initResourceStructure() {
        return new HashMap<String, ResourceStructure.ResourceDefinition>();
    }

    /**
     * Creates the resource if its id is null, recursively creating its parent first if its id is null and it
     * has a non-null parent.
     *
     * @param srah          scheduling rule action handler
     * @param definition    the structure describing the resource
     * @return the id of the newly created resource, or null if the resource already had an id
     * @throws DomainException      In case something goes wrong
     */
    protected Identifier tryCreateResource(SchedulingRuleActionHandler srah,
                                           ResourceStructure.ResourceDefinition definition) throws DomainException {
        // A non-null id means the resource already exists, either configured that way or created
        // as a parent earlier. Each definition is therefore created only once, whatever the map's
        // iteration order.
        if (definition.getId() != null) {
            return null;
        }
        ResourceStructure.ResourceDefinition parentDef = definition.getParent();
        if (parentDef != null && parentDef.getId() == null) {   // need to create parent first
            tryCreateResource(srah, parentDef);
        }
        // Read after the recursive call, so a parent created just above is used. A definition with
        // no parent becomes a top-level resource.
        Identifier parentId = (parentDef == null ? null : parentDef.getId());
        List<AttributeValue> slots = definition.getAttributeList();
        Identifier newResource = CreationUtilities.createResource(
            srah, parentId, definition.getName(), slots, definition.isInstance());
        definition.setId(newResource);
        return newResource;
    }

    /**
     * Looks at instance resource definitions in the ResourceDefinitions. Any instance with a non-null value
     * for the resource set name will be added to the multi map keyed by this value. Then for each value
     * name in the multi map, a resource set is created with children the corresponding ids.
     *
     * @param srah      scheduling rule action handler
     * @param resourceDefinitions   the resource schema
     * @throws DomainException  In case anything goes wrong
     */
    protected void createResourceSets(SchedulingRuleActionHandler srah,
                                      Map<String, ResourceStructure.ResourceDefinition> resourceDefinitions) throws DomainException {
        // Members keep the iteration order of the definitions map, which is unspecified for the
        // base HashMap.
        Multimap<String, Identifier> setToResourceMap = ArrayListMultimap.create();
        for (ResourceStructure.ResourceDefinition definition : resourceDefinitions.values()) {
            if (!definition.isInstance()) {
                continue;
            }
            String resourceSet = definition.getResourceSetName();
            if (resourceSet != null) {
                setToResourceMap.put(resourceSet, definition.getId());
            }
        }
        for (String setName : setToResourceMap.keySet()) {
            Collection<Identifier> members = setToResourceMap.get(setName);
            // Every set is created with a null parent.
            CreationUtilities.createResourceSet(srah, null, setName, new ArrayList(members));
        }
    }
}
