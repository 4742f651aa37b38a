/*
 * Offers the sorted recipe names from FabricationAccessHelper as the options of an enumeration
 * widget. The widget is always shown, and its constraint is reset to empty whatever context it is
 * given.
 */
package com.drarator.boeing.fabrication.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.dynamicslots.EnumerationWidget;
import com.drarator.boeing.fabrication.model.FabricationAccessHelper;

import java.util.List;

public class RecipeSelectionWidget extends EnumerationWidget
{

    @Override
    protected String[] getEnumerationOptions(String constraint)
    {
        List<String> recipes = FabricationAccessHelper.getInstance().getRecipeNames();

        if ( recipes == null )
        {
            return new String[0];
        }

        String[] partNames = new String[recipes.size()];
        // toArray fills the presized array, so the options keep the helper's sorted order.
        partNames = recipes.toArray(partNames);

        return partNames;
    }

    @Override
    public boolean shouldShow()
    {
        return true;
    }

    @Override
    public void setContext(Object contextForProperty)
    {
        setConstraint("");
    }
}
