/*
 * Wraps a JTree over a NavTreeNode hierarchy and owns the current location. Tree selection,
 * programmatic calls and the summary pane's arrows all funnel into setCurrentLocation. That method
 * asks the old node's deactivation actions for permission and hides its component. It then
 * installs the new node's schedule control and component in the shared main panel, fires
 * activation actions on newly entered nodes and notifies location listeners. A name-keyed map
 * built once at construction serves lookups, access to components by name and closing. By default,
 * selecting a branch resolves to its first leaf.
 */
package com.drarator.aurora.ui.view.navtree;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class NavTree extends JComponent implements SelectableNavTree
{
   private static final long serialVersionUID = -3154882210336845288L;
   
   private final JTree _tree;
   private final JPanel _mainPanel;
   /**
    * Filled once by catalogNodes at construction and keyed by toString at that time. The root
    * itself is not included, and a later node with a repeated name replaces the earlier one. Nodes
    * added or renamed afterwards are not reflected.
    */
   private final Map<String,NavTreeNode> _nodeMap = Maps.newHashMap();
   /**
    * Null means no location; only setCurrentLocation assigns it.
    */
   private NavTreeNode _currentLocation;
   private final NavTreeNode _root;
   private final List<NavTreeLocationListener> _listeners = Lists.newArrayList();
   private final JScrollPane _scrollPane;
   /**
    * When true, selecting a branch node in the JTree moves to its first leaf.
    */
   private boolean _restrictSelectionToLeaves;
   
   
   private class NavSelectionListener implements TreeSelectionListener
   {
      public void valueChanged(TreeSelectionEvent e)
      {
         // Null when the selection was cleared, which clears the current location too.
         TreePath path = e.getNewLeadSelectionPath();
         
         NavTreeNode node = 
            path == null ? null : (NavTreeNode)path.getLastPathComponent();
         
         // Example: clicking a branch Group whose first child Sub holds Leaf1 and Leaf2 makes
         // Leaf1 the current location.
         if(_restrictSelectionToLeaves && node != null)
            node = (NavTreeNode)node.descend(NavTreeNode.Direction.FORE);
         
         setCurrentLocation(node);
         
      }
   }
   
   /**
    * This listener clears the selection when a parent node is collapsed
    */
   private class NavExpansionListener implements TreeExpansionListener
   {

      public void treeExpanded(TreeExpansionEvent event)
      {
         //Nothing to do.
      }

      public void treeCollapsed(TreeExpansionEvent event)
      {
         JTree tree = (JTree)event.getSource();
         
         //If the node being collapsed is an ancestor of the current location
         if(event.getPath().isDescendant(tree.getSelectionPath()))
            tree.clearSelection();
      }
   }
   
   public NavTree(JPanel mainPanel, NavTreeNode root)
   {
      this._mainPanel = mainPanel;
      this._root = root;
      
      this._tree = new JTree(root);
      // The root is hidden, so its children appear as top-level entries with handles to expand
      // them.
      this._tree.setRootVisible(false);
      this._tree.setShowsRootHandles(true);
      
      //Selection logic
      this._tree.getSelectionModel().addTreeSelectionListener(new NavSelectionListener());
      
      //If a parent node is collapsed, the selection is cleared
      this._tree.addTreeExpansionListener(new NavExpansionListener());
      
      DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
      renderer.setOpenIcon(GuiUtil.OPEN_ICON);
      renderer.setClosedIcon(GuiUtil.OPEN_ICON);
      renderer.setLeafIcon(GuiUtil.DOCUMENT_TEXT_ICON);
      this._tree.setCellRenderer(renderer);
      
      this._scrollPane = new JScrollPane(this._tree);
      this.setLayout(new BorderLayout());
      this.add(this._scrollPane, BorderLayout.CENTER);
      
      // Runs once, so the map reflects the tree as built at this point.
      catalogNodes(root);
      
      // Runs before the leaf restriction is switched on; the default search only visits leaves
      // anyway, since it walks with next().
      resetDefaultSelection();
      
      _restrictSelectionToLeaves = true;
   }
   
   public void setSelectedLocation(NavTreeNode node)
   {
      // Goes through the JTree selection, so the selection listener, and with it the leaf
      // restriction, decides the final location.
      getTree().setSelectionPath(node == null ? null : new TreePath(node.getPath()));
   }
   
   public NavTree setRestrictSelectionToLeaves(boolean restrict)
   {
      this._restrictSelectionToLeaves = restrict;
      // Returns this so the call can be chained after construction.
      return this;
   }
   
   public void clearState()
   {
      // Collapses every row, then re-expands the hidden root so its children stay visible.
      GuiUtil.expandAll(this._tree, false);
      this._tree.expandPath(new TreePath(_root));
      
      resetDefaultSelection();
   }
   
   public void resetDefaultSelection()
   {
      // If something was selected, clearing it runs setCurrentLocation(null) through the selection
      // listener before the search.
      this._tree.clearSelection();
      
      NavTreeNode start = 
         this._root.next();
      
      NavTreeNode current = start;
      if(current == null) return;
      
      // Walks the leaves in order from the first one, stopping at the first leaf marked as default
      // or when next() wraps back to the start; with none marked, the location stays null.
      do
      {
         if(current.isDefaultSelection())
         {
            setCurrentLocation(current);
            break;
         }
   
         current = 
            current.next();
         
      } while(current != null && current != start);
   }
   
   private void catalogNodes(NavTreeNode root)
   {
      Enumeration<NavTreeNode> e = root.children();
      
      while(e.hasMoreElements())
      {
         NavTreeNode child = e.nextElement();
         this._nodeMap.put(child.toString(), child);
         catalogNodes(child);
      }
   }
   
   public NavTreeNode findNode(String name)
   {
      return this._nodeMap.get(name);
   }
   
   public Collection<NavTreeNode> getNodes()
   {
      return this._nodeMap.values();
   }

   public JTree getTree()
   {
      return _tree;
   }
   
   public NavTreeNode getRoot()
   {
      return this._root;
   }
   
   /**
    * Notifies every node of the tree that it is closing.
    */
   public void closing()
   {
      // Only catalogued nodes are told, so the root is not.
      for(NavTreeNode node : _nodeMap.values())
         node.closing();
   }

   public <T extends JComponent> void performActionOnComponent(String name,
         Function<T, Void> function)
   {
      // The name must match a catalogued node.
      NavTreeNode location = _nodeMap.get(name);
      
      //Component is temporarily installed if not installed
      JComponent component = location.getComponent();
      
      if(component == null) return;
      
      // The cast to T is unchecked, so the caller must choose the component's real type.
      function.apply((T)component);
      
      // A node other than the current one has its component hidden again; for disposable nodes
      // this saves its state and closes it.
      if(location != _currentLocation)
         location.hideComponent();
   }
   
   public void setCurrentLocation(NavTreeNode newLocation)
   {
      setCurrentLocation(newLocation, false);
   }

   /** 
    * @param newLocation The new location
    * @param restoring True if this location change is because of a save state restoration, else false.
    */
   public void setCurrentLocation(NavTreeNode newLocation, boolean restoring)
   {
      // Nodes on the old path, used below so that shared ancestors are not activated twice.
      Set<TreeNode> previousPath = new HashSet<TreeNode>();
      
      if(_currentLocation != null)
      {
         //Fire deactivation actions on old location; if one refuses, stay there and select it again.
          if(!_currentLocation.fireNodeDeactivationActions())
          {
             // Puts the tree highlight back on the node that stays current; listeners are not
             // notified.
             _tree.setSelectionPath(new TreePath(_currentLocation.getPath()));
             return;
          }
          
          //Hide component on old location
          _currentLocation.hideComponent();
          
          //Remember the path to the old location so its nodes are not activated again
          previousPath.addAll(Arrays.asList(_currentLocation.getPath())); 
      }
      
      _currentLocation = newLocation;
      
      // The panel is emptied even when the new location is null, leaving it blank.
      this._mainPanel.removeAll();
      
      if(_currentLocation != null)
      {
         //Get schedule control, if any, or use schedule control of ancestor node
         JComponent control = _currentLocation.getScheduleControl();
         
         if(control != null)
            _mainPanel.add(control, BorderLayout.NORTH);
         
         //Load component
         JComponent component = _currentLocation.getComponent();
         
         if(component != null)
            _mainPanel.add(component, BorderLayout.CENTER);
         
         //Fire activation actions along path from root to selection
         ActionEvent event = new ActionEvent(this, 0, _currentLocation.toString());

         for(TreeNode node : _currentLocation.getPath())
         {
             //If we haven't already fired activation on the node
            if(!previousPath.contains(node))
               ((NavTreeNode)node).fireNodeActivationActions(event, restoring);
         }
         
         //Update UI to reflect new selection
         TreePath currentPath = _tree.getSelectionPath();
         // When the change came from the tree's own selection, the selection already ends at the
         // new node and is left alone.
         if(currentPath == null || currentPath.getLastPathComponent() != newLocation)
            _tree.setSelectionPath(new TreePath(newLocation.getPath()));
      }
      else
      {
         TreePath currentPath = _tree.getSelectionPath();
         if(currentPath != null)
            this._tree.clearSelection();
      }
         
      this._mainPanel.revalidate();
      this._mainPanel.repaint();
      
      // Listeners hear the final location, null included, after the panel is updated.
      for(NavTreeLocationListener listener : _listeners)
         listener.locationChanged(_currentLocation);
   }
   
   public void addLocationListener(NavTreeLocationListener listener)
   {
      _listeners.add(listener);
   }
   
   public void removeLocationListener(NavTreeLocationListener listener)
   {
      _listeners.remove(listener);
   }
   
   public NavTreeNode getCurrentLocation() { return _currentLocation; }
}
