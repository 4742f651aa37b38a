package com.drarator.aurora.ui.view.navtree;

import com.google.common.base.Optional;
import com.drarator.aurora.ui.logic.classification.ClassificationFilter;
import com.drarator.aurora.ui.logic.classification.ClassificationRegistry;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.view.helpers.CloseableComponent;
import com.drarator.aurora.ui.view.navtree.helpers.PanelWithDeactivationActions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * Node of a NavTree
 *
 */
public class NavTreeNode implements TreeNode, CloseableComponent
{
   /**
    * BACK moves toward earlier siblings and FORE toward later ones.
    */
   public enum Direction {BACK, FORE}
   
   private NavTreeNode _parent = null;
   private final Vector<NavTreeNode> _children = new Vector<NavTreeNode>();
   private String _name;
   private final JComponent _component;
   private JComponent _control;
   private final List<NavTreeDeactivationAction> _deactivationActions;
   private final List<NavTreeNodeActivationAction> _activationActions;
   private boolean _defaultSelection;
   private ClassificationFilter _classificationFilter;
   private final ClassificationRegistry _classificationRegistry;
   
   public NavTreeNode(String name)
   {
      // The component, schedule control, registry and filter are all left null; the getters fall
      // back to ancestors.
      this(name, null, null, null, null);
   }
   
   public NavTreeNode(String name, ClassificationRegistry registry, ClassificationFilter filter)
   {
      this(name, null, null, registry, filter);
   }
   
   public NavTreeNode(String name, JComponent component)
   {
      this(name, component, null, null, null);
   }
   
   public NavTreeNode(String name, JComponent component, JComponent control, ClassificationRegistry registry, ClassificationFilter filter)
   {
      this._activationActions = new ArrayList<NavTreeNodeActivationAction>();
      this._deactivationActions = new ArrayList<NavTreeDeactivationAction>();
      this._name = name;
      this._component = component;
      this._control = control;
      this._classificationRegistry = registry;
      this._classificationFilter = filter;
      this._defaultSelection = false;
      
      //Panels with deactivation events are dynamically added.
      if(component instanceof PanelWithDeactivationActions)
         addDeactivationActions(((PanelWithDeactivationActions)component).getDeactivationActions());
   }
   
   public void setScheduleControl(JComponent control)
   {
      this._control = control;
   }
   
   /**
    * Resolves to the nearest ancestor's control; null only if no node up to the root has one.
    */
   public JComponent getScheduleControl()
   {
      //If this node's control is null, walk up the tree.
      if(this._control == null && this._parent != null)
         return this._parent.getScheduleControl();
      else
         return this._control;
   }
   
   public void setClassificationFilter(ClassificationFilter filter)
   {
      _classificationFilter = filter;
   }
   
   public ClassificationRegistry getClassificationRegistry()
   {
      //If this node's registry is null, walk up the tree.
      if(this._classificationRegistry == null && this._parent != null)
         return this._parent.getClassificationRegistry();
      else
         return this._classificationRegistry;
   }
   
   public ClassificationFilter getClassificationFilter()
   {
      //If this node's filter is null, walk up the tree.
      if(this._classificationFilter == null && this._parent != null)
         return this._parent.getClassificationFilter();
      else
         return this._classificationFilter;
   }
   
   public JComponent getComponent()
   {
      return getComponent(false);
   }
   
   /**
    * The argument is ignored here; the component is fixed at construction.
    */
   public JComponent getComponent(boolean createIfNecessary)
   {
      return _component;
   }
   
   public void hideComponent() { /* No-Op */ }
   
   public void closing() { /* No-Op */ }
   
   public String toString()
   {
      return this._name;
   }

   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      this._name = name;
   }
   
   public void clearChildren()
   {
      this._children.clear();
   }
   
   public NavTreeNode addChild(NavTreeNode child)
   {
      // The parent link is set but the child is not removed from any earlier parent.
      child._parent = this;
      this._children.add(child);
      return this;
   }
   
   public void removeChild(NavTreeNode node)
   {
      // The removed node keeps its parent link, so getPath and inherited lookups still go through
      // the old parent.
      this._children.remove(node);
   }
   
   public NavTreeNode next()
   {
      return (NavTreeNode)advance(Direction.FORE);
   }
   
   public NavTreeNode previous()
   {
      return (NavTreeNode)advance(Direction.BACK);
   }
   
   private TreeNode advance(Direction dir)
   {
      return advance(dir, true);
   }
   
   /**
    * Performs recursive descent to find the next/previous node in the tree.
    * If the current node is not a leaf, moving to the next node involves 
    * finding the left-most (first) leaf node. If it is, however, things
    * are more complicated.
    * 
    * First, we find the node's parent. We use the direction,
    * and the node's index to determine which sibling will be next.
    * We then perform recursive descent on that sibling (looking for the 
    * left-most leaf node if we're going forward and the right-most if 
    * we're going backward). If there is no sibling in that direction,
    * we walk up the tree until we find an ancestor with a sibling that
    * we can descend into. If we reach the root without finding one,
    * we descend from the root, wrapping around to the first (or last)
    * leaf of the tree.
    * 
    * @param dir The direction to travel.
    * @param first True if this is the first time advance has been called
    * on this node, false otherwise. The reason for this is the operation
    * for leaf and non-leaf nodes is very different and we want to be sure
    * that we can only walk up the tree if this node is a leaf.
    * @return The next (or previous) node in the tree.
    */
   private TreeNode advance(Direction dir, boolean first)
   {
      //If this is the first time advance has been called, just perform a descent.
      //Also, if we've reached the top of the tree, fire and forget descent.
      if(first && !this.isLeaf() || getParent() == null)
         return this.descend(dir);
      
      TreeNode parent = this.getParent();
      
      //Locate the next sibling in the given direction
      int index = parent.getIndex(this) + (dir == Direction.FORE ? 1 : -1);
      
      //If the sibling is valid (i.e. in the range of the children stored in the parent)
      if(index >= 0 && index < parent.getChildCount())
      {
         NavTreeNode sibling = (NavTreeNode)parent.getChildAt(index);
         
         //Perform a descent of the sibling to find the right-most or left-most node in its hierarchy 
         return sibling.descend(dir);
      }
      //Otherwise, we have to walk up the tree.
      else 
         return ((NavTreeNode)parent).advance(dir, false);
   }

   /**
    * Performs a descent to find the left-most or right-most leaf node
    * in the tree.
    * 
    * @param dir The direction to walk.
    * @return The left-most or right-most leaf node in the tree.
    */
   public TreeNode descend(Direction dir)
   {
      //If this node is a leaf nothing to do
      if(this.isLeaf())
         return this;
      
      //Either take the left-most, or right-most branch
      int index = dir == Direction.FORE ? 0 : this.getChildCount()-1;
      
      //Continue descending on that node
      return this.getChildAt(index).descend(dir);
   }
   
   public void addActivationAction(NavTreeNodeActivationAction action)
   {
      this._activationActions.add(action);
   }
   
   public void removeActivationAction(NavTreeNodeActivationAction action)
   {
      this._activationActions.remove(action);
   }
   
   public void fireNodeActivationActions(final ActionEvent e, final boolean restoring)
   {
      for(final NavTreeNodeActivationAction action: this._activationActions)
      {
         //Skip this action if we're restoring state but the action doesn't fire on restore.
         if(restoring && !action.shouldFireOnRestore())
            continue;
         
         // Actions are queued on the event thread, so they run after setCurrentLocation has
         // returned and in the order they were added.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               action.actionPerformed(e);
            }
         });
      }
   }
   
   public void addDectivationAction(NavTreeDeactivationAction action)
   {
      this._deactivationActions.add(action);
   }
   
   public void addDeactivationActions(List<NavTreeDeactivationAction> actions)
   {
      this._deactivationActions.addAll(actions);
   }
   
   public void removeDeactivationAction(NavTreeDeactivationAction action)
   {
      this._deactivationActions.remove(action);
   }
   
   public boolean fireNodeDeactivationActions()
   {
      boolean canDeactivate = true;
      
      // Every action runs even after one vetoes; the result is false if any of them returned
      // false.
      for(NavTreeDeactivationAction action : this._deactivationActions)
         if(!action.deactivate()) canDeactivate = false;
      
      return canDeactivate;
   }
   
   //////////////////////////////////////////////////////////
   //  TreeNode Implementation
   //////////////////////////////////////////////////////////
   
   public NavTreeNode getChildAt(int childIndex)
   {
      // An index equal to or past the size reads one slot back, so size returns the last child; an
      // index two or more past the end still throws.
      if(childIndex >= _children.size())
         return _children.get(childIndex-1);
      else
         return _children.get(childIndex);
   }
   
   public int getChildCount()
   {
      return _children.size();
   }
   
   public TreeNode getParent()
   {
      return _parent;
   }
   
   public int getIndex(TreeNode node)
   {
      return _children.indexOf(node);
   }
   
   public boolean getAllowsChildren()
   {
      return true;
   }
   
   public boolean isLeaf()
   {
      return _children.isEmpty();
   }
   
   public Enumeration<NavTreeNode> children()
   {
      return _children.elements();
   }
   
   public TreeNode[] getPath()
   {
      List<TreeNode> path = new ArrayList<TreeNode>();
      // Built from the root down, so the first element is the root and the last is this node.
      this.getPathToRoot(path);
      return path.toArray(new TreeNode[0]);
   }
   
   private void getPathToRoot(List<TreeNode> path)
   {
      if(this._parent != null)
         this._parent.getPathToRoot(path);
      
      path.add(this);
   }

   public void setDefaultSelection(boolean b)
   {
      _defaultSelection = b;
   }

   public boolean isDefaultSelection()
   {
      return _defaultSelection;
   }

   
   
   public Optional<UIPluginState> getStateToSave()
   {
      // Only nodes whose component is an AuroraTab have state to save; any other component gives
      // absent.
      JComponent comp = this.getComponent();
      
      if(comp instanceof AuroraTab)
      {
         AuroraTab tab = (AuroraTab)comp;
         return Optional.of(tab.buildState());
      }
      
      return Optional.absent();
   }
   
   public void restoreSavedState(UIPluginState state)
   {
      JComponent comp = this.getComponent();
      
      if(comp instanceof AuroraTab)
      {
         AuroraTab tab = (AuroraTab)comp;
         // Non-tab components silently ignore the restored state.
         tab.restoreState(state);
      }
      
      
   }
}
