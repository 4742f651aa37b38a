/*
 * When triggered, removes every entity captured at menu-build time from its group. The grouping
 * data then drops any group left with one member and notifies its listeners; selected entities
 * without a group are skipped.
 */
package com.drarator.boeing.ui.plugins.pert.component.actions;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class UngroupEntitiesAction extends AbstractAction
{
   private static final long serialVersionUID = 4745508707709726135L;
   
   private final List<PlotEntity> _selectedEntities;
   private final EntityGroupingData _groupingData;
   
   public UngroupEntitiesAction(String name, List<PlotEntity> selectedEntities, EntityGroupingData groupingData)
   {
      super(name);
      _selectedEntities = selectedEntities;
      _groupingData = groupingData;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      _groupingData.ungroup(_selectedEntities);
   }
}
