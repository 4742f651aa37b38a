/*
 * Groups the entities captured when the menu was built, choosing one of three cases by how many
 * distinct existing groups the selection touches. An inner helper splits the selection into
 * ungrouped entities and the ids of groups already present. With no groups, the ungrouped entities
 * form a new group; with one group, they join it; with several, the user must confirm a merge, and
 * the ungrouped entities then join the merged group.
 */
package com.drarator.boeing.ui.plugins.pert.component.actions;

import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.boeing.ui.plugins.pert.logic.EntityGroupingData;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class GroupEntitiesAction extends AbstractAction
{
   private static final long serialVersionUID = 2028986976917201728L;
   
   private final List<PlotEntity> _selectedEntities;
   private final EntityGroupingData _groupingData;
   private final Window _parentWindow;
   
   public GroupEntitiesAction(String name, List<PlotEntity> selectedEntities, EntityGroupingData groupingData, Window parentWindow)
   {
      super(name);
      _selectedEntities = selectedEntities;
      _groupingData = groupingData;
      _parentWindow = parentWindow;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      GroupDataForSelectedEntities selGroupData = new GroupDataForSelectedEntities();
      // Here every selected entity is ungrouped, and the menu enables this action only for two or
      // more entities, so the new group starts with at least two members.
      if (selGroupData._existingGroups.isEmpty())
      {
         _groupingData.createNewGroup(selGroupData._ungroupedEntities);
      }
      else if (selGroupData._existingGroups.size() == 1)
      {
         // If every selected entity already shares one group, nothing changes and no change
         // message is sent.
         if (selGroupData._ungroupedEntities.size() > 0)
         {
            int groupId = selGroupData._existingGroups.get(0);
            _groupingData.addToGroup(groupId, selGroupData._ungroupedEntities);
         }
      }
      else // selection has elements already grouped and from more than one existing group
      {
         // Declining leaves everything untouched, including the ungrouped entities. The surviving
         // id is the first in a list built from a HashSet, so it does not follow selection order.
         if (askUserToConfirmMerge())
         {
            int mergedGroupId = _groupingData.mergeGroups(selGroupData._existingGroups);
            if (selGroupData._ungroupedEntities.size() > 0)
            {
               _groupingData.addToGroup(mergedGroupId, selGroupData._ungroupedEntities);
            }
         }
      }
   }

   private boolean askUserToConfirmMerge()
   {
      String msg = "<html>" +
                     "Activities from multiple existing groups are selected." +
                     "<br><br>" +
                     "Would you like to merge the groups?" +
                     "<br>" +
                  "</html>";
      
      // Any answer other than Yes, including closing the dialog, counts as a refusal.
      int result = JOptionPane.showConfirmDialog(_parentWindow, msg, "Merge Groups?", JOptionPane.YES_NO_OPTION);
      if (result == JOptionPane.YES_OPTION)
      {
         return true;
      }
      
      return false;
   }

   /**
    * Built once per action run from the current grouping data, so it sees grouping changes made
    * after the menu opened.
    */
   private class GroupDataForSelectedEntities
   {
      private final List<PlotEntity> _ungroupedEntities = new ArrayList<PlotEntity>();
      private final List<Integer> _existingGroups;
      
      private GroupDataForSelectedEntities()
      {
         Set<Integer> existingGroupSet = new HashSet<Integer>();
         for (PlotEntity entity: _selectedEntities)
         {
            int groupId = _groupingData.getGroupId(entity);
            if (groupId == EntityGroupingData.NO_GROUP)
            {
               _ungroupedEntities.add(entity);
            }
            else
            {
               existingGroupSet.add(groupId);
            }
         }
         
         // The distinct ids are copied into a list because the single-group case and mergeGroups
         // read them by position.
         _existingGroups = new ArrayList<Integer>(existingGroupSet);
      }
   }
}
