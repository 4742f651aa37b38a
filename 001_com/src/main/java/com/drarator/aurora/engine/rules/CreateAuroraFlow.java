/*
 * Creates flows through the task creation path, triggered by DomainInsertFlow and checked with a
 * "flow" type instance checker.
 */
package com.drarator.aurora.engine.rules;

public class CreateAuroraFlow extends CreateAuroraTask
{
    public CreateAuroraFlow()
    { super("DomainInsertFlow"); }

    @Override
    protected AuroraElementChecker createElementChecker()
    { return new AuroraTypeInstanceChecker("flow"); }
}
