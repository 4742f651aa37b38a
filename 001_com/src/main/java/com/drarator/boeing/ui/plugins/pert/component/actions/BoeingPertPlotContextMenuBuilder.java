/*
 * Builds the plot's right-click menu: the superclass adds its items first, then Group and Ungroup
 * entries are added under the grouping category. Each selected element wrapper is turned into a
 * plot entity by looking up its unique name in the plot logic, and that entity list drives both
 * entries. Group is enabled only when more than one entity is selected. Ungroup is enabled only
 * when at least one selected entity already has a group id. Otherwise a disabled item with the
 * same label is added, so both entries are always present.
 */
package com.drarator.boeing.ui.plugins.pert.component.actions;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.action.PlotContextMenuBuilder;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotLogic;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.ui.view.menu.PopupMenuContext;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPanel;
import com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class BoeingPertPlotContextMenuBuilder extends PlotContextMenuBuilder
{
   /**
    * Labels shared by the working actions and their disabled placeholders, so an entry reads the
    * same whether or not it can be used.
    */
   private static final String GROUP_STR = "Group";
   private static final String UNGROUP_STR = "Ungroup";

   public BoeingPertPlotContextMenuBuilder(SchedulingPlotDisplay plotDisplay)
   {
      super(plotDisplay);
   }

   @Override
   public void buildContextMenu(String elementType, Collection<GuiModelElementWrapper> selectedElements,
         ContextMenuBuilder.ActionMap actionMap, PopupMenuContext context)
   {
      super.buildContextMenu(elementType, selectedElements, actionMap, context);

      // Entities are looked up again on every menu build, so each action keeps the selection as it
      // was when the menu opened.
      List<PlotEntity> selectedEntities = new ArrayList<PlotEntity>();

      // transform elements into entities
      PlotLogic plotLogic = getPlotDisplay().getPlotPanel().getLogic();
      for (GuiModelElementWrapper selElement : selectedElements)
      {
         selectedEntities.add(plotLogic.lookupEntity(selElement.getUniqueName()));
      }
      
      addEntityGroupingMenuItem(selectedEntities, actionMap);
      addEntityUngroupingMenuItem(selectedEntities, actionMap);

   }

   private void addEntityGroupingMenuItem(List<PlotEntity> selectedEntities, ContextMenuBuilder.ActionMap actionMap)
   {
      // A single entity cannot form a group, so zero or one selected entity gives the disabled
      // placeholder. With two or more, the action receives the selection, the grouping data and
      // the window that will parent its merge dialog.
      if (selectedEntities.size() > 1)
      {
         Window parentWindow = SwingUtilities.getWindowAncestor(getPlotDisplay());
         BoeingPertPlotPanel plotPanel = (BoeingPertPlotPanel)getPlotDisplay().getPlotPanel();
         EntityGroupingData egd = plotPanel.getLogic().getEntityGroupingData();
         GroupEntitiesAction groupAction = new GroupEntitiesAction(GROUP_STR, selectedEntities, egd, parentWindow);
         actionMap.add(ContextMenuBuilder.Category.GROUPING, groupAction);
      }
      else
      {
         JMenuItem menuItem = new JMenuItem(GROUP_STR);
         menuItem.setEnabled(false);
         actionMap.add(ContextMenuBuilder.Category.GROUPING, menuItem);
      }
   }

   private void addEntityUngroupingMenuItem(List<PlotEntity> selectedEntities, ContextMenuBuilder.ActionMap actionMap)
   {
      // One grouped entity is enough, so a mixed selection such as one grouped and two ungrouped
      // entities still enables Ungroup.
      if (atLeastOneEntityIsGrouped(selectedEntities))
      {
         BoeingPertPlotPanel plotPanel = (BoeingPertPlotPanel)getPlotDisplay().getPlotPanel();
         EntityGroupingData egd = plotPanel.getLogic().getEntityGroupingData();
         UngroupEntitiesAction ungroupAction = new UngroupEntitiesAction(UNGROUP_STR, selectedEntities, egd);
         actionMap.add(ContextMenuBuilder.Category.GROUPING, ungroupAction);
      }
      else
      {
         JMenuItem menuItem = new JMenuItem(UNGROUP_STR);
         menuItem.setEnabled(false);
         actionMap.add(ContextMenuBuilder.Category.GROUPING, menuItem);
      }
   }

   /**
    * Stops at the first entity whose group id is not NO_GROUP; an empty selection yields false.
    */
   private boolean atLeastOneEntityIsGrouped(List<PlotEntity> selectedEntities)
   {
      BoeingPertPlotPanel plotPanel = (BoeingPertPlotPanel)getPlotDisplay().getPlotPanel();
      EntityGroupingData egd = plotPanel.getLogic().getEntityGroupingData();
      for (PlotEntity entity : selectedEntities)
      {
         if (egd.getGroupId(entity) != EntityGroupingData.NO_GROUP)
         {
            return true;
         }
      }

      return false;
   }
}
