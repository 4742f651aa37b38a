/*
 * Callbacks that WorkAssignmentModel invokes after it adds, refreshes or removes an assignment in
 * its map.
 */
package com.drarator.boeing.ui.view.workassignments;

//---------------------------------------------------------------------

public interface WorkAssignmentListener
{
   //---------------------------------------------------------------------

   public void workAssignmentAdded( WorkAssignment assignment );
   public void workAssignmentUpdated( WorkAssignment assignment );
   public void workAssignmentRemoved( WorkAssignment assignment );
}
