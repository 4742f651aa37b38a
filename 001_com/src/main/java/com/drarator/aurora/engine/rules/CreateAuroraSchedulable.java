/*
 * Common create rule for schedulable elements. initialize reads the SendContainersToEngine
 * setting. When that setting is off, fire drops elements flagged as intermediate layer
 * representatives. Otherwise fire runs the message's attributes through getPropertiesForAurora and
 * sends OgCreateInstance with the subclass's getType. Only after that does it send
 * AddAuroraProperty messages through createMissingProperties, so those messages follow the create
 * message.
 */
package com.drarator.aurora.engine.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Map;

public abstract class CreateAuroraSchedulable extends CreateAuroraEl
{
    /**
     * Defaults to true until initialize replaces it from the configuration.
     */
    protected boolean _sendContainersToEngine = true;

    public CreateAuroraSchedulable(String messageType)
        { super(messageType); }

    @Override
    public void initialize(RuleActionHandler rah, ConfigObject config) throws DomainException
    {
        super.initialize(rah, config);

        _sendContainersToEngine = sendContainersToEngine(config);
    }

    public static boolean sendContainersToEngine(ConfigObject config)
    {
        // A missing parameter means containers are sent.
        if(config.hasParam("SendContainersToEngine"))
            return config.getBooleanParam("SendContainersToEngine", true);
        return true;
    }

    @Override
    protected AuroraElementChecker createElementChecker() {
        return new AuroraInstanceChecker();
    }

    @Override
    public void fire(RuleActionHandler rah, AuroraMessage msg) throws DomainException
    {
        Identifier task = getElFromMsg(msg);

        // Checked only when containers are excluded and the property exists; an element whose flag
        // is false is still created.
        if(!_sendContainersToEngine && rah.hasProperty(task, "is intermediate layer representative"))
        {
            Boolean isContainer = (Boolean)rah.getPropertyValueSingle(task, "is intermediate layer representative");
            if(isContainer)
                return;
        }

        Map<String, ElementProperty> map = ((PropertyMap)msg.getField("attributes")).getProperties(true);

        map = getPropertiesForAurora(rah, task, map);

        AttributeValue[] fields =
            { 	new AttributeValue("id", task),
                new AttributeValue("type", getType()),
                new AttributeValue("attributes", map)
            };
        rah.sendAppMessage("OgCreateInstance", fields);

        createMissingProperties(rah, map, task);
    }

    protected abstract String getType();
}
