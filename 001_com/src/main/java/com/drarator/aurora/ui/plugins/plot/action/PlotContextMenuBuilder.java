/*
 * Fills the Display category of an element's context menu with three appearance-rule entries built
 * from the plot's criteria model. The first is an action that creates a new rule from the
 * selection. The second is a submenu that adds the selection to any named rule. The third is a
 * submenu that removes the selection from named rules that at least one selected element currently
 * passes. Each submenu item wraps an action bound to the selection, the model and one rule, so the
 * lists are rebuilt each time the menu is built. A submenu with no components is disabled rather
 * than hidden.
 */
package com.drarator.aurora.ui.plugins.plot.action;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.logic.SchedulingPlotLogic;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Builds context menus for the plot
 */
public class PlotContextMenuBuilder
    implements ContextMenuBuilder {

    private final SchedulingPlotDisplay _plotDisplay;


    public PlotContextMenuBuilder(SchedulingPlotDisplay plotDisplay) {
        _plotDisplay = plotDisplay;
    }

    /**
     * @return the plot display
     */
    protected SchedulingPlotDisplay getPlotDisplay() {
        return _plotDisplay;
    }

    /* (non-Javadoc)
     * @see com.drarator.aurora.ui.view.menu.ContextMenuBuilder#buildContextMenu(java.lang.String,
     * java.util.Collection, com.drarator.aurora.ui.view.menu.ContextMenuBuilder.ActionMap,
     * com.drarator.aurora.ui.view.menu.PopupMenuContext)
     */
    @Override
    public void buildContextMenu(String elementType,
                                 Collection<GuiModelElementWrapper> selectedElements,
                                 ActionMap actionMap, PopupMenuContext context) {

        // Logic and criteria model are fetched from the panel on each build rather than kept in a
        // field, so a replaced model is picked up.
        SchedulingPlotLogic plotLogic = _plotDisplay.getPlotPanel().getLogic();
        CriteriaModel criteriaModel = plotLogic.getCriteriaModel();

        Action createRule = new CreateAppearanceRuleAction(
            selectedElements, criteriaModel, _plotDisplay);
        actionMap.add(Category.DISPLAY, createRule);
        actionMap.add(Category.DISPLAY, this.createAddToRuleMenu(selectedElements,
                criteriaModel));
        actionMap.add(Category.DISPLAY, this.createRemoveFromRuleMenu(selectedElements,
                criteriaModel));
    }

    private JMenu createAddToRuleMenu(Collection<GuiModelElementWrapper> selectedElements,
                                      CriteriaModel criteriaModel) {
        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

        for (CriteriaRule cRule : criteriaModel.getRules()) {
            // Rules without a name are left out, since the item's label is taken from the rule
            // name.
            if (cRule.getName() != null) {
                Action action = new AddToAppearanceRuleAction(
                    selectedElements, criteriaModel, cRule);
                menuItems.add(new JMenuItem(action));
            }
        }

        JMenu menu = new JMenu("Add to Appearance Rule");
        GuiUtil.buildCompactMenu(menu, menuItems);

        // The count is taken from the menu after GuiUtil has laid it out, so an empty item list
        // gives a greyed-out submenu.
        if (menu.getMenuComponentCount() == 0) {
            menu.setEnabled(false);
        }
        return menu;
    }

    private JMenu createRemoveFromRuleMenu(
            Collection<GuiModelElementWrapper> selectedElements,
            CriteriaModel criteriaModel) {

        List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

        for (CriteriaRule cRule : criteriaModel.getRules()) {
            if (cRule.getName() != null) {
                boolean passes = false;
                for (GuiModelElementWrapper element : selectedElements) {
                    // One passing element is enough to offer the rule; the action still receives
                    // the whole selection, including elements that do not pass.
                    if (cRule.getCriteriaCoordinator().passesFilters(element)) {
                        passes = true;
                        break;
                    }
                }
                if (passes) {
                    Action action = new RemoveFromAppearanceRuleAction(
                        selectedElements, criteriaModel, cRule);

                    menuItems.add(new JMenuItem(action));
                }
            }
        }

        JMenu menu = new JMenu("Remove from Appearance Rule");
        GuiUtil.buildCompactMenu(menu, menuItems);

        if (menu.getMenuComponentCount() == 0) {
            menu.setEnabled(false);
        }
        return menu;
    }

}
