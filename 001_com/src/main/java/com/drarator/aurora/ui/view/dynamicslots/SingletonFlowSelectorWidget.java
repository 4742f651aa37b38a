/*
 * Limits FlowSelectorWidget to one flow: the first child built by the superclass is swapped for a
 * selector panel created with false, and the display string names the first selected element.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

public class SingletonFlowSelectorWidget extends FlowSelectorWidget {

    private static final long serialVersionUID = 565793235787992335L;

    public SingletonFlowSelectorWidget() {
        super(true);
        remove(0);
        add(createSelectorPanel(false));
    }

    @Override
    public String getDisplayString() {
        // With nothing selected, the superclass string is used.
        if (_elementList.isEmpty())
            return super.getDisplayString();

        Identifier id = _elementList.get(0);
        return GuiFacade.getGuiDataModel().getElement(id).toString();
    }

}
