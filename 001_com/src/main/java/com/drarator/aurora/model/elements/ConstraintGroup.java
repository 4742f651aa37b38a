/*
 * Groups alternative constraint options: a constraintMap property maps each constraint id to the
 * ids of the options that include it, and addConstraint, called when an option registers its
 * constraints, both fills that map and marks each constraint in the model with this group's id.
 * getConstraintOptions creates the map and the per-constraint list on first access, so reading it
 * also writes state.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstraintGroup extends Inheritable
{
    public ConstraintGroup() {}
    
    public ConstraintGroup(Identifier id, PropertyMap propMap)
    {
        super(id, propMap);
    }
    
    @Override
    protected void addProperties()
    {
        super.addProperties();
        addProperty("keyTask", 
                    Identifier.class.getSimpleName(), false, 10);
        addProperty("constraintMap", 
                    "Map::Identifier::List::Identifer", false, 10);
    }
    
    void addConstraint(List<Identifier> constraintIds, Identifier optionId)
    {
        for (Identifier id : constraintIds)
        {
            // Ids not found in the model, or found but not constraints, are skipped for tagging
            // yet still get an entry in the option map below.
            CoreElement el = getModel().getCoreElement(id);
            if (el!= null && el instanceof Constraint)
            {
                Constraint constraint = (Constraint)el;
                constraint.setConstraintGroup(getId());
            }
            
            List<Identifier> optionList = getConstraintOptions(id);
            
            if (optionList != null)
            {
               // Appends without checking for duplicates, so registering the same option twice
               // lists it twice.
               optionList.add(optionId);
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public List<Identifier> getConstraintOptions(Identifier constraintId)
    {
        List<Identifier> ret = null;
        Map<Identifier, List<Identifier>> constraintMap = 
            (Map<Identifier, List<Identifier>>)getPropertyValue("constraintMap");
        if (constraintMap == null)
        {
            constraintMap = new HashMap<Identifier, List<Identifier>>();
            setProperty("constraintMap", constraintMap);
        }
        ret = constraintMap.get(constraintId);
        if (ret == null)
        {
            ret = new ArrayList<Identifier>();
            constraintMap.put(constraintId,  ret);
        }
        
        return ret;
    }
}
