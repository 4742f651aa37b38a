/*
 * Builds an alphabetically sorted list of recipe names from the RECIPES global in the GUI data
 * model, using one shared instance that is created on first use. It returns an empty list when no
 * recipes are stored.
 */
package com.drarator.boeing.fabrication.model;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.boeing.fabrication.model.properties.FabricationGlobalInfoProperties;
import com.drarator.boeing.fabrication.model.properties.RecipeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FabricationAccessHelper
{
    public static FabricationAccessHelper getInstance()
    {
        if ( _instance == null )
            _instance = new FabricationAccessHelper();

        return _instance;
    }

    /**
     * Sorting uses natural String order. For example, stored recipes "Resin B" and "Adhesive" come
     * back as "Adhesive", "Resin B".
     */
    public List<String> getRecipeNames()
    {
        List<RecipeInfo> recipeList = (List<RecipeInfo>) GuiFacade.getGuiDataModel().getGlobal(FabricationGlobalInfoProperties.RECIPES);

        if ( recipeList == null )
            return new ArrayList<>();

        List<String> names = new ArrayList<>(recipeList.size());
        for ( RecipeInfo recipe : recipeList )
            names.add(recipe.getName());

        Collections.sort(names);

        return names;
    }

    protected static FabricationAccessHelper _instance = null;
}
