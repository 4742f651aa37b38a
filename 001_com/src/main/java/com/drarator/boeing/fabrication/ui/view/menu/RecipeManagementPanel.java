/*
 * Supplies the recipe-specific hooks of a generic management panel: reading the RECIPES global,
 * creating blank recipes, editing one in a modal dialog, and adding or removing recipes. Adds and
 * removals never change the stored list directly. Instead, a modified copy is sent as a
 * SetGlobalValue message through the GUI dispatcher.
 */
package com.drarator.boeing.fabrication.ui.view.menu;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.boeing.fabrication.model.properties.FabricationGlobalInfoProperties;
import com.drarator.boeing.fabrication.model.properties.RecipeInfo;
import com.drarator.boeing.ui.view.menu.ManagementPanel;

import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeManagementPanel extends ManagementPanel<RecipeInfo> {

    @Override
    protected List<RecipeInfo> getListItems()
    {
        String prop = FabricationGlobalInfoProperties.RECIPES;
        // Returns the stored list itself, not a copy, or a new empty list when none is stored.
        List<RecipeInfo> recipeList = (List<RecipeInfo>) GuiFacade.getGuiDataModel().getGlobalValue(prop);
        if (recipeList != null)
        {
            return recipeList;
        }

        return new ArrayList<>();
    }

    @Override
    protected RecipeInfo createNewInstance()
    {
        RecipeInfo recipe = new RecipeInfo();
        return recipe;
    }

    /**
     * When OK is clicked, edits the given recipe in place and returns it. On cancel it returns
     * null and leaves the recipe unchanged, since updateWithInput is never called.
     */
    @Override
    protected RecipeInfo showEditDialog(Window owner, RecipeInfo recipe)
    {
        RecipeDefinitionPanel recipePanel = new RecipeDefinitionPanel(recipe);
        boolean okClicked = GuiUtil.showDialog("Edit Recipe", recipePanel, true, Dialog.ModalityType.APPLICATION_MODAL);
        if (okClicked)
        {
            recipePanel.updateWithInput(recipe);
        }
        else
        {
            // changes discarded
            recipe = null;
        }

        return recipe;
    }

    @Override
    protected void addObjectToGlobalList(RecipeInfo toAdd)
    {
        List<RecipeInfo> mixtures = (List<RecipeInfo>) GuiFacade.getGuiDataModel().getGlobalValue(FabricationGlobalInfoProperties.RECIPES);
        if (mixtures == null)
        {
            mixtures = new ArrayList<>();
        }
        else
        {
            // Copy so the global value is replaced rather than modified
            mixtures = new ArrayList<>(mixtures);
        }
        mixtures.add(toAdd);

        fireMessageToUpdateGlobal(FabricationGlobalInfoProperties.RECIPES, mixtures);
    }

    @Override
    protected void removeObjectsFromGlobalList(List<RecipeInfo> toRemove)
    {
        List<RecipeInfo> mixtures = (List<RecipeInfo>) GuiFacade.getGuiDataModel().getGlobalValue(FabricationGlobalInfoProperties.RECIPES);
        if (mixtures == null)
        {
            return;
        }
        // Copy so the global value is replaced rather than modified
        mixtures = new ArrayList<>(mixtures);
        // removeAll matches with equals, which RecipeInfo does not override. So only the same
        // objects are removed, not other recipes with equal fields.
        mixtures.removeAll(toRemove);

        fireMessageToUpdateGlobal(FabricationGlobalInfoProperties.RECIPES, mixtures);
    }

    /**
     * Sends the property key and the new value as the "prop" and "value" parameters of a
     * SetGlobalValue message.
     */
    private static void fireMessageToUpdateGlobal(String prop, Object value)
    {
        Map<String, Object> params = new HashMap<>();
        params.put("prop", prop);
        params.put("value", value);
        GuiFacade.getDispatcher().sendMessage(new AuroraMessage("SetGlobalValue", params));
    }

}
