/*
 * Finds, for an activity, the constraints that point at some other activity. The activity property
 * named by propName holds constraint ids, and each constraint's property named by
 * constraintPropTarget holds the id at its far end. getDirectedConstraints keeps the constraints
 * whose far end is not the activity itself, and getConstrainedElements returns those far-end ids.
 */
package com.drarator.boeing.filing.fileexport;

import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public class ConstraintHelper {
    
    public ConstraintHelper(String propName, String constraintPropTarget) {
        this.propName = propName;
        this.constraintPropTarget = constraintPropTarget;
    }

    protected String propName;
    protected String constraintPropTarget;

    /**
     * Returns null when the constraint's target is this activity, which is how constraints
     * pointing back at it are dropped; each constraint is expected to carry the target property.
     */
    protected Identifier getOtherElement(CoreElement constraint, Identifier thisActId, CoreModel domainModel) {
        Identifier otherActId = (Identifier)constraint.getProperty(constraintPropTarget).getValue();
        if(thisActId.equals(otherActId))
            return null;
            return otherActId;
    }

    /**
     * Never returns null: the list is empty when the activity lacks the property or its value is
     * null, and otherwise follows the order of the activity's constraint list.
     */
    public List<CoreElement> getDirectedConstraints(Activity activity, CoreModel domainModel) {
        List<CoreElement> ret = new ArrayList<CoreElement>();
        ElementProperty constraintProp = activity.getProperty(propName);
        if(constraintProp != null) {
            List<Identifier> constraints = (List<Identifier>)constraintProp.getValue();
            if(constraints != null) {
                Identifier actId = activity.getId();
                for(Identifier constraintId : constraints) {
                    CoreElement constraint = domainModel.getCoreElement(constraintId);
                    Identifier candidate = getOtherElement(constraint, actId, domainModel);
                    if(candidate != null)
                        ret.add(constraint);
                }
                return ret;
            }
        }
        return ret;
    }

    /**
     * Reads the target property again for each kept constraint, so the result matches
     * getDirectedConstraints one-to-one and in order.
     */
    public List<Identifier> getConstrainedElements(Activity activity, DomainModel domainModel) {
    
    List<Identifier> others = new ArrayList<Identifier>();
    for(CoreElement constraint : getDirectedConstraints(activity, domainModel)) {
        others.add((Identifier)constraint.getProperty(constraintPropTarget).getValue());
    }
    
    return others;
    }
}
