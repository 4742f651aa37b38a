/*
 * Wraps another constraint inclusion helper and forwards includeConstraint to it. The exception is
 * a wrapped CapacityChangeConstraintHelper, in which case every constraint is excluded.
 */
package com.drarator.boeing.ui.comparison.detail.propertyhandlers;

import com.drarator.aurora.model.elements.Constraint;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.CapacityChangeConstraintHelper;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyHandler;
import com.drarator.aurora.util.identifiers.Identifier;

public class EncapsulatingInclusionHelper implements ConstraintPropertyHandler.InclusionHelper {
    
    protected ConstraintPropertyHandler.InclusionHelper _originalInclusionHelper;
    
    public EncapsulatingInclusionHelper(ConstraintPropertyHandler.InclusionHelper originalInclusionHelper) {
        _originalInclusionHelper = originalInclusionHelper;
    }
    
    @Override
    public boolean includeConstraint(Identifier elementID, Constraint constraint) {
        // The test is on the wrapped helper's class, so the element and the constraint are not
        // looked at in that case. A null wrapped helper fails instanceof, and the forwarded call
        // then throws NullPointerException.
        if (_originalInclusionHelper instanceof CapacityChangeConstraintHelper) {
            return false;
        } else {
            return _originalInclusionHelper.includeConstraint(elementID, constraint);
        }
    }

}
