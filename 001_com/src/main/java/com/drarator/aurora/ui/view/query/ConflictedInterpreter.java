/*
 * Maps any property to a single "conflicted" Boolean that is true exactly when the property's
 * value is non-null.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

public class ConflictedInterpreter implements QueryValueInterpreter {

    @Override
    public ElementProperty[] interpretValue(ElementProperty property) {
        // ConflictPropertyExtractor stores a null value when there are no conflicts, so a
        // non-empty conflict list gives true.
        boolean conflicted = (property.getValue() != null);
        ElementProperty interprettedProperty = new ElementProperty("conflicted", "Boolean", false,
                Boolean.valueOf(conflicted));
        return new ElementProperty[] { interprettedProperty };
    }

    @Override
    public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
        return new TypeMultiplicity("Boolean", false);
    }

}
