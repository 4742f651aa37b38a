/*
 * Returns two Boolean "constrained" properties, TRUE then FALSE, whatever property is passed in,
 * and reports a single Boolean type.
 */
package com.drarator.aurora.ui.view.query;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

public class ConstrainedInterpreter implements QueryValueInterpreter {

    @Override
    public ElementProperty[] interpretValue(ElementProperty property) {
        ElementProperty on = new ElementProperty("constrained", "Boolean", false, Boolean.TRUE);
        ElementProperty off = new ElementProperty("constrained", "Boolean", false, Boolean.FALSE);
        return new ElementProperty[] { on, off };
    }

    @Override
    public TypeMultiplicity getInterpretedType(TypeMultiplicity type) {
        return new TypeMultiplicity("Boolean", false);
    }

}
