/*
 * Creates engine Resource instances from DomainInsertResource messages through the schedulable
 * creation path, with resource-specific property manipulation.
 */
package com.drarator.aurora.engine.rules;

public class CreateAuroraResource extends CreateAuroraSchedulable {
    public CreateAuroraResource()
    { super("DomainInsertResource"); }

    @Override
    protected AuroraEnginePropertyManipulator createPropertyManipulator()
    { return new AuroraResourcePropertyManipulator(); }

    @Override
    protected String getType()
    { return "Resource"; }
}
