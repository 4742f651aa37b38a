/*
 * Adapts a pair of Swing actions to both navigation-tree action interfaces, so one object can
 * serve as a node's activation action and its deactivation action.
 */
package com.drarator.aurora.ui.view.navtree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DelegatingNavTreeAction implements NavTreeDeactivationAction, NavTreeNodeActivationAction
{
   protected final AbstractAction _activationAction;
   protected final AbstractAction _deactivationAction;
   protected final boolean _shouldFireOnRestore;

   public DelegatingNavTreeAction(AbstractAction activation, AbstractAction deactivation, boolean shouldFireOnRestore)
   {
      _activationAction = activation;
      _deactivationAction = deactivation;
      _shouldFireOnRestore = shouldFireOnRestore;
   }

   public void actionPerformed(ActionEvent e)
   {
      // A null activation action makes activation do nothing.
      if (_activationAction != null)
         _activationAction.actionPerformed(e);
   }

   public boolean shouldFireOnRestore()
   {
      return _shouldFireOnRestore;
   }

   public boolean deactivate()
   {
      if (_deactivationAction != null)
         _deactivationAction.actionPerformed(null);

      // Always allows the move, whether or not a deactivation action exists, and that action
      // receives a null event.
      return true;
   }
}
