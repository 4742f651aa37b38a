/*
 * One option of a constraint group, holding its parent group id, a priority and the list of
 * constraint ids it contains. updateToConstraintsToGroup looks the parent group up in the model
 * and hands it that list together with this option's id, so the group can record which options
 * each constraint belongs to.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ConstraintGroupOption extends Inheritable
{
    public ConstraintGroupOption() {}
    
    public ConstraintGroupOption(Identifier id, PropertyMap propMap)
    {
        super(id, propMap);
    }
    
    @SuppressWarnings("unchecked")
    public void updateToConstraintsToGroup()
    {
        List<Identifier> constraints =
            (List<Identifier>)getPropertyValue("optionConstraints");
        Identifier groupId = (Identifier)getPropertyValue("parentGroup");
        CoreElement elGroup = getModel().getCoreElement(groupId); 
        // If the parent id does not resolve to a group, the option registers nothing.
        if (elGroup instanceof ConstraintGroup)
        {
            ConstraintGroup group = (ConstraintGroup)elGroup;
            group.addConstraint(constraints, getId());
        }
    }
    
    @SuppressWarnings("unchecked")
    public List<Identifier> getConstraints()
    {
        return (List<Identifier>)getPropertyValue("optionConstraints");
    }
    
    @Override
    protected void addProperties()
    {
        super.addProperties();
        addProperty("parentGroup", 
                    Identifier.class.getSimpleName(), false, 10);
        addProperty("optionPriority", 
                    "Double", false, 10);
        addProperty("optionConstraints", 
                    "Array::Identifier", false, 10);
    }
}
