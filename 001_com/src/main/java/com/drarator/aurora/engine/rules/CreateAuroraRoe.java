/*
 * Creates an engine ResourceOptionElement for a resource option of an element. fire collects the
 * owner, the instance list from the ConvertResourceSet rule message and every stored property of
 * the option, passing each through the property manipulator. It then adds a customDuration taken
 * from the option's resource combination and sends OgCreateInstance. getParentCombination finds
 * that combination by using the option's whichOption index into its element's resource requirement
 * list.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class CreateAuroraRoe extends CreateAuroraEl
{

    /**
     * Used only to reach getFullQuantity; the helper's fire does nothing.
     */
    RoeMessageRule _accessHelper = new RoeHelper();

    public CreateAuroraRoe()
    {   super("DomainInsertResourceOptionElement");   }

    @Override
    protected AuroraElementChecker createElementChecker() {
        return new AuroraInstanceChecker();
    }

    @Override
    protected AuroraEnginePropertyManipulator createPropertyManipulator()
    { return new AuroraRoePropertyManipulator(); }

    @Override
    protected Identifier getElFromMsg(AuroraMessage msg)
            { return (Identifier)msg.getField("element"); }

    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        Identifier element = getElFromMsg(msg);
        Identifier roe = (Identifier)msg.getField("roe");

        AttributeValue convertFields[] =
        {
            new AttributeValue("resource", rah.getPropertyValueSingle(roe, "resource")),
            new AttributeValue("roe", roe)
        };
        // The first return value is the converted instance list for this option's resource.
        List retVals = rah.sendRuleMessage("ConvertResourceSet", convertFields);
        List instances = (List)retVals.get(0);

        List<AttributeValue> attributes = new ArrayList<AttributeValue>();

        // Owner and instances go through the manipulator like stored properties, so one value may
        // expand to several attributes.
        attributes.addAll(_propertyManipulator.getManipulatedProperty(rah, roe, new AttributeValue("owner", element)));
        attributes.addAll(_propertyManipulator.getManipulatedProperty(rah, roe, new AttributeValue("instances", instances)));

        // Properties come from the handler's stored map for the option, not from the message.
        PropertyMap propertyMap = rah.getPropertyMap(roe);

        for(String propertyName : propertyMap.getPropertySet())
        {
            Object value = propertyMap.getPropertyValue(propertyName);

            if(EditAuroraRoe.calculateUseFullSet(rah, roe, propertyName, value))
                value = _accessHelper.getFullQuantity(rah, roe);  //print full quantity, not just quantity required by task

            AttributeValue av = new AttributeValue(propertyName, value);

            attributes.addAll(_propertyManipulator.getManipulatedProperty(rah, roe, av));
        }

        Double customDuration = null;
        ResourceCombination combo = getParentCombination(rah, roe);
        // Example: a combination duration of 1.5 becomes 5400.0, while no combination or a null
        // duration gives -1.0.
        if(combo != null)
        {
            customDuration = combo.getDuration();
            if(customDuration != null)
                customDuration  *= 60 * 60;    //aurora works in seconds, communicate in normal hours
        }
        if(customDuration == null)
            customDuration = -1.0;

        attributes.add(new AttributeValue("customDuration", customDuration));

        AttributeValue[] createFields =
            {
                new AttributeValue("id", roe),
                new AttributeValue("type", "ResourceOptionElement"),
                new AttributeValue("attributes", attributes)
            };

        rah.sendAppMessage("OgCreateInstance", createFields);
    }

    /**
     * Example: whichOption 2 with two requirements returns null, because the list size must exceed
     * the index; with three requirements it returns the third entry.
     */
    public static ResourceCombination getParentCombination(RuleActionHandler rah, Identifier roe) throws DomainException
    {
        Integer comboIndex = (Integer)rah.getPropertyValueSingle(roe, "whichOption");
        Identifier client = (Identifier)rah.getPropertyValueSingle(roe, "element");

        if(!rah.hasElement(client))
            return null;    //now deleted (or not from curator)

        List<ResourceCombination> requirements = rah.getPropertyValueMultiple(client, "resource requirement", false);

        if(requirements != null && requirements.size() > comboIndex)
            return requirements.get(comboIndex);

        return null;
    }

    //just pretends
    protected class RoeHelper extends RoeMessageRule {
        public RoeHelper(){ super(null); }
        public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException { }
    }
}
