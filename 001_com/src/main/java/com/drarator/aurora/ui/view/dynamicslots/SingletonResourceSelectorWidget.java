/*
 * Single-choice ResourceSelectorWidget that passes true, true to its superclass and shows the
 * first selected identifier's element name.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

public class SingletonResourceSelectorWidget extends ResourceSelectorWidget {

    private static final long serialVersionUID = 1L;

    public SingletonResourceSelectorWidget() {
        super(true, true);
    }

    @Override
    public String getDisplayString() {
        // An empty list falls back to the superclass string.
        if (_elementList.isEmpty())
            return super.getDisplayString();

        Identifier id = _elementList.get(0);
        return GuiFacade.getGuiDataModel().getElement(id).toString();
    }


}
