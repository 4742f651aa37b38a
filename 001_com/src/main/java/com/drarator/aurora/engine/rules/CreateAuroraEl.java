/*
 * Base rule that turns an element's property map into the map sent to the engine.
 * getPropertiesForAurora hands the map to manipulatePropertyMap. That method passes each property
 * through the inherited _propertyManipulator and builds a new map from whatever attributes come
 * back. The result then gets one final pass through ResourceGenerationConversionHelper.
 * createMissingProperties is a separate step: it asks the handler which properties carry the flags
 * tested with 129 and sends an AddAuroraProperty rule message for each.
 */
package com.drarator.aurora.engine.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CreateAuroraEl extends AuroraInterpretedPropRule
{
    public CreateAuroraEl(String message)
    { super(message); }

    /**
     * Returns the new map built by manipulatePropertyMap rather than altering the argument map.
     */
    protected Map<String, ElementProperty> getPropertiesForAurora(RuleActionHandler rah, Identifier el, Map<String, ElementProperty> map)
        throws DomainException
    {
        map = manipulatePropertyMap(map, rah, el);
        return map;
    }

    protected Map<String, ElementProperty> manipulatePropertyMap(
            Map<String, ElementProperty> inMap, RuleActionHandler rah, Identifier elId) throws DomainException {
        Map<String, ElementProperty> outMap = new HashMap(inMap.size());
        Set<String> skipSet = new HashSet<String>();

        for(String propName : inMap.keySet())
        {
            if(skipSet.contains(propName))  //this property has already been included by a manipulation function
                continue;

            ElementProperty prop = inMap.get(propName);
            if(prop == null)
                continue;

            AttributeValue tempVal = new AttributeValue(propName, prop.getValue());
            List<AttributeValue> attsToSend = _propertyManipulator.getManipulatedProperty(rah, elId, tempVal);

            for(AttributeValue newVal : attsToSend)
            {
                // This is the result for the property itself. It is kept as the same object when
                // the value is unchanged, and otherwise cloned so the entry in inMap is not
                // altered.
                if(prop.getName().equals(newVal.getAttribute()))
                {
                    //if they're equal, send them the old one
                    if(!Objects.equal(prop.getValue(), newVal.getValue()))
                    {   //only make/send a new one if there is a change
                        prop = prop.clone();
                        prop.setValue(newVal.getValue());
                    }
                    outMap.put(prop.getName(), prop);
                }
                else if(inMap.containsKey(newVal.getName()) && inMap.get(newVal.getName()) != null)
                {
                    // The result names another existing property, so that property is cloned with
                    // the new value and marked so the loop does not manipulate it again when
                    // reached. If it was already visited, this put replaces its earlier output.
                    skipSet.add(newVal.getName());
                    ElementProperty replacement = inMap.get(newVal.getName()).clone();
                    replacement.setValue(newVal.getValue());
                    outMap.put(replacement.getName(), replacement);
                }
                else
                {
                    // Names absent from inMap become new properties of type "Object".
                    outMap.put(newVal.getAttribute(), new ElementProperty(newVal.getAttribute(), "Object", false, newVal.getValue()));
                }
            }
        }
        // Runs once over the complete output map, after every property has been handled.
        ResourceGenerationConversionHelper.modifyPropertyMap(outMap);
        return outMap;
    }

    protected void createMissingProperties(RuleActionHandler rah, Map<String, ElementProperty> map, Identifier elId) throws DomainException
    {
        for(String propName : map.keySet())
        {
            if(rah.hasPropertyFlags(elId, propName, 129))
            {
                // The property is read back from the handler rather than taken from the map, so
                // the message carries the element's stored property.
                AttributeValue[] blarg =
                { new AttributeValue("uniqueName", elId),
                    new AttributeValue("property", rah.getElementProperty(elId, propName))
                };

                rah.sendRuleMessage("AddAuroraProperty", blarg);
            }
        }
    }
}
