/*
 * Edits a query's filter tree, made of BasicFilter leaves and CompoundFilter groups (AND/OR and
 * NOT), by showing it as a LogicTree whose DefaultMutableTreeNodes each hold one filter as their
 * user object. Tree nodes are kept in the same child order as the filters, so positions read from
 * one are used on the other. Menu-driven edits change both the filter objects and the tree model
 * in step, firing model events. Paste and structural changes instead change only the filters and
 * then call reinit, which rebuilds the whole model from the root filter.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.JScrollPane_HideBorders;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.aurora.ui.view.logictree.LogicTree;
import com.drarator.aurora.ui.view.logictree.LogicTreeComponentFactory;
import com.drarator.aurora.ui.view.query.CompoundFilter.Conjunction;
import com.drarator.aurora.ui.view.query.actions.CopyFilterAction;
import com.drarator.aurora.ui.view.query.actions.DuplicateFilterAction;
import com.drarator.aurora.ui.view.query.actions.PasteFilterAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CriteriaCoordinatorEditor_LogicTree extends CriteriaCoordinatorEditor
{
   private static final long                      serialVersionUID  = -3567580918219268605L;
   
   private static final Logger                    LOGGER            = LoggerFactory.getLogger(CriteriaCoordinatorEditor_LogicTree.class);
   
   /**
    * Supplies the blank filters and the per-leaf filter views; it must be assigned before init
    * runs, because reinit(true) may already need a blank filter.
    */
   private final CriteriaEditorComponentFactory   _componentFactory;
   /**
    * Created once in init; reinit only swaps its model.
    */
   private LogicTree _logicTree;
   /**
    * Replaced on every reinit, so menu handlers read this field when they run, not when the menu
    * was built.
    */
   private DefaultTreeModel                       _treeModel;
   private final FiltrationContext              _context;
   

   /**
    * Stores the context and factory before calling init, because init reaches reinit, which uses
    * both fields.
    */
   public CriteriaCoordinatorEditor_LogicTree(final FilterInfo filterInfo, final FiltrationContext context, final CriteriaEditorComponentFactory componentFactory)
   {
      super(filterInfo);
      _context = context;
      _componentFactory = componentFactory;
      init();
   }
   

   /**
    * Sets up the scrollable tree with a factory that turns nodes into components, then does a full
    * reinit with simplification, so the stored root filter is normalised before the first model is
    * built.
    */
   public void init()
   {
      _logicTree = new LogicTree(new CriteriaLogicTreeComponentFactory());
      _logicTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      setLayout(new BorderLayout());
      add(new JScrollPane_HideBorders(_logicTree));
      
      reinit(true);
   }


   @Override
   public void reinit(boolean simplify)
   {
      if(simplify)
      {
         // Simplification may yield null, for example when nothing is left to filter; the stored
         // root then becomes a fresh blank filter, so the coordinator holds a non-null root
         // whenever simplify is true.
         BasicFilter rootFilter = CompoundFilter.simplify(_filterInfo.getCriteriaCoordinator().getFilter());
         if(rootFilter == null)
         {
            rootFilter = _componentFactory.createBlankFilter(_context);
         }
         _filterInfo.getCriteriaCoordinator().setFilter(rootFilter);
      }

      // initialize tree model
      _treeModel = buildTreeModel();
      // Setting a new model makes the LogicTree rebuild every node component from the current
      // filters.
      _logicTree.setModel(_treeModel);
   }
   

   @Override
   protected FiltrationContext getContext()
   {
      return _context;
   }
   
   
   /**
    * Builds the model from the coordinator's current root filter; a null root is logged and gives
    * a model with an empty placeholder node instead of failing.
    */
   private DefaultTreeModel buildTreeModel()
   {
      BasicFilter rootFilter = _filterInfo.getCriteriaCoordinator().getFilter();
      DefaultMutableTreeNode root = createTreeNode(rootFilter);
      
      if(root == null)
      {
         LOGGER.warn("No root filter!");
         return new DefaultTreeModel(new DefaultMutableTreeNode());
      }
      
      return new DefaultTreeModel(root);
   }
   
   
   /**
    * Recursively mirrors a filter as a node: compound filters get one child node per non-null
    * subfilter, in the same order, and other filters become leaf nodes; a null filter gives null
    * so callers can skip it.
    */
   private DefaultMutableTreeNode createTreeNode(BasicFilter filter)
   {
      if(filter == null)
      {
         return null;
      }

      DefaultMutableTreeNode node = new DefaultMutableTreeNode(filter);

      if(filter instanceof CompoundFilter)
      {
         for(BasicFilter subfilter : ((CompoundFilter)filter).getFilters())
         {
            DefaultMutableTreeNode childNode = createTreeNode(subfilter);
            if(childNode != null)
            {
               node.add(childNode);
            }
         }

         return node;
      }
      else
      {
         return node;
      }
   }
   
   
   /**
    * Entry point for paste and duplicate style actions on a leaf view. Only a paste onto a
    * still-uninitialized target replaces it in place; every other case adds the new filter beside
    * the target. Both helpers touch only filter objects, so the final reinit(false) is what brings
    * the tree in line.
    */
   @Override
   protected void addQueryFilter(BasicFilter newFilter, CriteriaCoordinatorEditor.UserAction pasteFilter, BasicFilterView targetView)
   {
      BasicFilter targetFilter = targetView.getFilter();
      CompoundFilter targetFilterParent = targetView.getParentFilter();

      if(targetFilter.isUninitialized() && pasteFilter == CriteriaCoordinatorEditor.UserAction.PASTE_FILTER)
      {
         replaceUninitializedQueryFilter(newFilter, targetFilter, targetFilterParent);
      }
      else
      {
         addQueryFilter(newFilter, targetFilter, targetFilterParent);
      }

      // reload
      reinit(false);
   }
   
   
   /**
    * The parent argument is not used; any structural change rebuilds the whole model without
    * simplifying.
    */
   @Override
   protected void notifyStructuralChange(CompoundFilter parent)
   {
      reinit(false);
   }
   
   
   /**
    * Puts newFilter at the target's position: under a parent it takes the same index, so in [a,
    * blank, c] a paste onto blank gives [a, new, c]; with no parent the new filter becomes the
    * root.
    */
   private void replaceUninitializedQueryFilter(BasicFilter newFilter, BasicFilter targetFilter, CompoundFilter targetFilterParent)
   {
      if(targetFilterParent != null)
      {
         // The index is read before removal, because removeFilter shifts later siblings down and
         // the target could no longer be found afterwards.
         int index = targetFilterParent.getFilterIndex(targetFilter);
         targetFilterParent.removeFilter(targetFilter);
         targetFilterParent.addFilter(index, newFilter);
      }
      else
      {
         _filterInfo.getCriteriaCoordinator().setFilter(newFilter);
      }
   }
   
   
   /**
    * Places newFilter next to targetFilter. Under a NOT the target is swapped for AND(target,
    * new), so the NOT still holds one child. Under another group newFilter is appended at the end,
    * not beside the target. At the root, the root becomes AND(target, new).
    */
   private void addQueryFilter(BasicFilter newFilter, BasicFilter targetFilter, CompoundFilter targetFilterParent)
   {
      if(targetFilterParent != null)
      {
         if(targetFilterParent instanceof NotFilter)
         {
            targetFilterParent.removeFilter(targetFilter);
            targetFilterParent.addFilter(createAndFilter(targetFilter, newFilter));
         }
         else
         {
            targetFilterParent.addFilter(newFilter);
         }
      }
      else
      {
         _filterInfo.getCriteriaCoordinator().setFilter(createAndFilter(targetFilter, newFilter));
      }
   }
   
   
   /**
    * Builds a new AND group holding the given filters in argument order; for example
    * createAndFilter(target, newFilter) yields AND[target, newFilter].
    */
   private CompoundFilter createAndFilter(BasicFilter ... filters)
   {
      CompoundFilter andFilter = new CompoundFilter(Conjunction.AND);

      for(BasicFilter filter : filters)
      {
         andFilter.addFilter(filter);
      }

      return andFilter;
   }
   

   /**
    * Used by the LogicTree to turn model nodes into components. Both methods expect
    * DefaultMutableTreeNodes, and a null parent means the node is the root, in which case the
    * parent filter passed on is null.
    */
   private class CriteriaLogicTreeComponentFactory implements LogicTreeComponentFactory
   {
      @Override
      public JComponent createParentNodeComponent(Object parent, Object node)
      {
         DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parent;
         DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node;
         CompoundFilter parentFilter = (parent == null) ? null : (CompoundFilter)parentNode.getUserObject();
         // Parent nodes are only created for compound filters, so the user object can be cast to
         // CompoundFilter.
         CompoundFilter childFilter = (CompoundFilter)childNode.getUserObject();

         return new ParentNodeComponent(parentNode, parentFilter, childNode, childFilter);
      }


      @Override
      public JComponent createLeafNodeComponent(Object parent, Object leaf)
      {
         DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)parent;
         DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)leaf;
         CompoundFilter parentFilter = (parent != null) ? (CompoundFilter)parentNode.getUserObject() : null;
         BasicFilter childFilter = (BasicFilter)childNode.getUserObject();

         return new LeafNodeComponent(parentNode, parentFilter, childNode, childFilter);
      }
   }

   /**
    * Shows a group as a single popup button labelled "NOT" or with the group's verbose
    * conjunction; its menu gets no filter view, so leaf-only actions are never added for groups.
    */
   private class ParentNodeComponent extends JComponent
   {
      private static final long serialVersionUID = 2229512792683929446L;

      public ParentNodeComponent(DefaultMutableTreeNode parentNode, CompoundFilter parentFilter, DefaultMutableTreeNode childNode, CompoundFilter childFilter)
      {
         setLayout(new BorderLayout());
         // The menu builder is handed over rather than a built menu, so PopupMenuButton can build
         // the menu each time it is needed.
         Function<Object, JPopupMenu> menuBuilder = buildPopupMenu(parentNode, parentFilter, childNode, childFilter, null);
         JButton button = new PopupMenuButton(childFilter instanceof NotFilter ? "NOT" : childFilter.getVerboseConjunction(), GuiUtil.PLUS_TINY_ICON, menuBuilder);
         GuiUtil.createRolloverEffect(button);
         button.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
         final Font font = new Font("Lucida Sans", Font.PLAIN, 10);
         button.setFont(font);
         add(button);
      }
   }
   
   
   /**
    * Shows a leaf as an editable filter view with a popup button on its left; the view is told the
    * parent filter and is then given the leaf's filter.
    */
   private class LeafNodeComponent extends JComponent
   {
      private static final long serialVersionUID = 1248040814194414607L;

      public LeafNodeComponent(DefaultMutableTreeNode parentNode, CompoundFilter parentFilter, DefaultMutableTreeNode childNode, BasicFilter childFilter)
      {
         setLayout(new BorderLayout());
         BasicFilterView filterView = _componentFactory.createFilterView(CriteriaCoordinatorEditor_LogicTree.this, _filterInfo, _context, parentFilter);
         filterView.setFilter(childFilter);
         Function<Object, JPopupMenu> menuBuilder = buildPopupMenu(parentNode, parentFilter, childNode, childFilter, filterView);
         JButton button = new PopupMenuButton(GuiUtil.PLUS_TINY_ICON, menuBuilder);
         GuiUtil.createRolloverEffect(button);
         // The button is made square, with each side equal to the filter view's preferred height,
         // so it lines up with the row.
         int edge = filterView.getPreferredSize().height;
         button.setPreferredSize(new Dimension(edge, edge));
         button.setMinimumSize(new Dimension(edge, edge));
         add(button, BorderLayout.WEST);
         add(filterView);
      }
   }
   
   
   /**
    * Returns a function that builds a fresh menu on every call, so the item states and the match
    * count reflect the tree at that moment. The captured nodes and filters must belong together:
    * the child node sits under parentNode, and the child filter under parentFilter, as the
    * assertions check when assertions are enabled.
    */
   private Function<Object, JPopupMenu> buildPopupMenu(final DefaultMutableTreeNode parentNode, final CompoundFilter parentFilter, final DefaultMutableTreeNode childNode, final BasicFilter childFilter, final BasicFilterView childFilterView)
   {
      assert parentNode == null || parentNode.getIndex(childNode) != -1;
      assert parentFilter == null || parentFilter.getFilterIndex(childFilter) != -1;
      
      return new Function<Object, JPopupMenu>()
      {
         @Override
         public JPopupMenu apply(Object obj)
         {
            JPopupMenu menu = new JPopupMenu();
            // A NOT is also a CompoundFilter here (it is cast to one further down), so it is
            // tested first; otherwise it would fall into the AND/OR branch.
            final boolean isNot = childFilter instanceof NotFilter;
            final boolean isCompound = childFilter instanceof CompoundFilter;
            final Conjunction currentConj = isCompound ? ((CompoundFilter)childFilter).getConjunction() : null;
            // Set only when the parent is a NOT; parentNode is then non-null, because parentFilter
            // is read from that node. It is used below to decide whether removal and flattening
            // can pass through the NOT.
            final DefaultMutableTreeNode grandParentNode = parentFilter instanceof NotFilter ? (DefaultMutableTreeNode)parentNode.getParent() : null;
            
            // A NOT can be wrapped in a new AND or OR group, or flattened. Under a parent
            // flattening is always offered; at the root it is offered only when the NOT has
            // exactly one child.
            if(isNot)
            {
               addToCompoundMenuItem(menu, parentNode, parentFilter, childNode, childFilter, Conjunction.AND);
               addToCompoundMenuItem(menu, parentNode, parentFilter, childNode, childFilter, Conjunction.OR);
               
               // don't allow the user to flatten the top layer unless it has a single child
               if(parentNode != null || childNode.getChildCount() == 1)
               {
                  addRemoveMenuItem(menu, parentNode, parentFilter, childNode, (CompoundFilter)childFilter);
               }
            }
            else if(isCompound)
            {
               // A group offers to add a blank condition of its own conjunction, and to wrap
               // itself in a group of the other conjunction, since wrapping it in the same
               // conjunction would add nothing.
               if(currentConj == Conjunction.AND)
               {
                  addConditionToMenuItem(menu, childNode, (CompoundFilter)childFilter, Conjunction.AND);
                  addToCompoundMenuItem(menu, parentNode, parentFilter, childNode, childFilter, Conjunction.OR);
               }
               else
               {
                  addConditionToMenuItem(menu, childNode, (CompoundFilter)childFilter, Conjunction.OR);
                  addToCompoundMenuItem(menu, parentNode, parentFilter, childNode, childFilter, Conjunction.AND);
               }
               
               // Offers switching between AND and OR; only the conjunction changes, and the
               // children are kept.
               addToggleMenuItem(menu, parentNode, parentFilter, childNode, childFilter, currentConj);

               // don't offer NOT directly under a NOT
               if(!(parentFilter instanceof NotFilter))
               {
                  addNotMenuItem(menu, parentNode, parentFilter, childNode, childFilter);
               }
               
               // don't allow the user to flatten the top layer unless it has a single child
               if(parentNode != null && (!(parentFilter instanceof NotFilter) || grandParentNode != null) || childNode.getChildCount() == 1)
               {
                  // Reached when the group is not at the root and either its parent is not a NOT
                  // or that NOT has a parent, or else when the group has exactly one child. This
                  // matches the cases flattenLayer can carry out without reaching its final
                  // warning branch.
                  addRemoveMenuItem(menu, parentNode, parentFilter, childNode, (CompoundFilter)childFilter);
               }
            }
            else
            {
               // is leaf
               addToCompoundMenuItem(menu, parentNode, parentFilter, childNode, childFilter, Conjunction.AND);
               addToCompoundMenuItem(menu, parentNode, parentFilter, childNode, childFilter, Conjunction.OR);
               
               // don't offer NOT directly under a NOT
               if(!(parentFilter instanceof NotFilter))
               {
                  addNotMenuItem(menu, parentNode, parentFilter, childNode, childFilter);
               }
            }
            
            // remove item
            JMenuItem remove = new JMenuItem(isCompound ? "Remove Group" : "Remove Condition");
            // Removal goes through removeCondition, which passes through a NOT parent to the group
            // above it.
            remove.addActionListener(new ActionListener(){
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  removeCondition(parentNode, parentFilter, childNode, childFilter);
               }
            });
            
            // You may not delete if there is only 1 item, unless this item is not a 
            // first-level child
            // You may not delete if this item is the top-level NOT
            remove.setEnabled((parentNode != null && parentNode.getChildCount() > 1) || (grandParentNode != null && grandParentNode.getChildCount() > 1));
            menu.add(remove);
            
            // actions for leaf
            if(!isCompound)
            {
               // Copy, paste and duplicate all act on the leaf's filter view, which exists only
               // for leaves, so these actions are added only when the child is not a group.
               menu.addSeparator();
               menu.add(new CopyFilterAction(childFilterView));
               menu.add(new PasteFilterAction(CriteriaCoordinatorEditor_LogicTree.this, childFilterView));
               menu.add(new DuplicateFilterAction(CriteriaCoordinatorEditor_LogicTree.this, childFilterView));
            }
            
            // add match count
            int count = FilterLogicHelper.countElementsThatPassFilters(_filterInfo, childFilter);
            // The count is worked out when the menu is built, for the clicked filter alone; the
            // item is disabled because it only shows information.
            JMenuItem countItem = new JMenuItem("Match Count: " + count);
            countItem.setEnabled(false);
            menu.addSeparator();
            menu.add(countItem);
            
            return menu;
         }
      };
   }
   
   
   /**
    * Adds an item that appends a blank condition to the given group; the conjunction only sets the
    * label.
    */
   private void addConditionToMenuItem(JPopupMenu menu, final DefaultMutableTreeNode childNode, final CompoundFilter childFilter, final Conjunction conjunction)
   {
      JMenuItem addAnd = new JMenuItem("Add " + conjunction + " Condition");
      addAnd.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            addConditionToCompound(childNode, childFilter);
         }
      });
      menu.add(addAnd);
   }
   
   
   /**
    * Adds an item that wraps the child together with a new blank condition in a new group of the
    * given conjunction.
    */
   private void addToCompoundMenuItem(JPopupMenu menu, final DefaultMutableTreeNode parentNode,  final CompoundFilter parentFilter, final DefaultMutableTreeNode childNode, final BasicFilter childFilter, final Conjunction conjunction)
   {
      JMenuItem addTo = new JMenuItem("Add to " + conjunction + " Condition");
      addTo.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            addToCompoundCondition(parentNode, parentFilter, childNode, childFilter, conjunction);
         }
      });
      menu.add(addTo);
   }
   
   
   /**
    * Adds an item that wraps the child in a new NOT at the same position.
    */
   private void addNotMenuItem(JPopupMenu menu, final DefaultMutableTreeNode parentNode, final CompoundFilter parentFilter, final DefaultMutableTreeNode childNode, final BasicFilter childFilter)
   {
      JMenuItem addToNot = new JMenuItem("Add NOT Condition");
      addToNot.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            addToNotCondition(parentNode, parentFilter, childNode, childFilter);
         }
      });
      menu.add(addToNot);
   }
   
   
   /**
    * The label and the action both use the opposite of the conjunction captured when the menu was
    * built.
    */
   private void addToggleMenuItem(JPopupMenu menu, final DefaultMutableTreeNode parentNode,  final CompoundFilter parentFilter, final DefaultMutableTreeNode childNode, final BasicFilter childFilter, final Conjunction conjunction)
   {
      JMenuItem toggleConj = new JMenuItem(conjunction == Conjunction.AND ? "Change to OR" : "Change to AND");
      toggleConj.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            toggleConjunction(childNode, (CompoundFilter) childFilter, conjunction == Conjunction.AND ? Conjunction.OR : Conjunction.AND);
         }
      });
      menu.add(toggleConj);
   }
   
   
   /**
    * Adds the flatten item; the cast in the handler holds because this item is only added for
    * groups and NOTs.
    */
   private void addRemoveMenuItem(JPopupMenu menu, final DefaultMutableTreeNode parentNode,  final CompoundFilter parentFilter, final DefaultMutableTreeNode childNode, final BasicFilter childFilter)
   {
      JMenuItem flattenLayer = new JMenuItem("Remove Condition (Retain Children)");
      flattenLayer.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            flattenLayer(parentNode, parentFilter, childNode, (CompoundFilter) childFilter);
         }
      });
      menu.add(flattenLayer);
   }
   
   
   /**
    * Appends a blank condition to the group's filter and node at the end, so both stay in the same
    * order; insertNodeInto fires the insert event that makes the tree show the new row.
    */
   private void addConditionToCompound(DefaultMutableTreeNode node, CompoundFilter filter)
   {
      BasicFilter newChildFilter = _componentFactory.createBlankFilter(_context);
      DefaultMutableTreeNode newChildNode = new DefaultMutableTreeNode(newChildFilter);
      filter.addFilter(newChildFilter);
      _treeModel.insertNodeInto(newChildNode, node, _treeModel.getChildCount(node));
   }
   
   
   /**
    * Replaces the child with a new group holding [child, blank] at the same position in both the
    * filter and the tree. Example: AND[a, b, c] with "Add to OR Condition" on b becomes AND[a,
    * OR[b, blank], c]. With no parent, the new group becomes the root filter and the model root.
    */
   private void addToCompoundCondition(DefaultMutableTreeNode parentNode, CompoundFilter parentFilter, DefaultMutableTreeNode childNode, BasicFilter childFilter, CompoundFilter.Conjunction conjunction)
   {
      BasicFilter newChildFilter = _componentFactory.createBlankFilter(_context);
      DefaultMutableTreeNode newChildNode = new DefaultMutableTreeNode(newChildFilter);
      CompoundFilter newCompoundFilter = new CompoundFilter(conjunction);
      DefaultMutableTreeNode newCompoundNode = new DefaultMutableTreeNode(newCompoundFilter);
      // Both indexes are read before the child is detached, because detaching shifts the later
      // siblings.
      int childFilterIndex = (parentFilter != null) ? parentFilter.getFilterIndex(childFilter) : 0;  
      
      // add to new compound
      newCompoundFilter.addFilter(childFilter);
      newCompoundFilter.addFilter(newChildFilter);
      
      // add compound to parent filter
      if(parentFilter != null)
      {
         parentFilter.removeFilter(childFilter);
         parentFilter.addFilter(childFilterIndex, newCompoundFilter);
      }
      else
      {
         _filterInfo.getCriteriaCoordinator().setFilter(newCompoundFilter);
      }
      
      int childNodeIndex = 0;
      if(parentNode != null)
      {
         childNodeIndex = parentNode.getIndex(childNode);
      }
      // The node must leave its old parent before it is added to the new group, and the group node
      // must be filled before it is inserted, so the insert event already covers its children.
      childNode.removeFromParent();
      newCompoundNode.add(childNode);
      newCompoundNode.add(newChildNode);
      
      if(parentNode != null)
      {
         _treeModel.insertNodeInto(newCompoundNode, parentNode, childNodeIndex);  
      }
      else
      {
         _treeModel.setRoot(newCompoundNode);
      }
   }

   
   /**
    * Like addToCompoundCondition but with a NOT, which takes the child through its constructor and
    * gets no blank sibling: AND[a, b] with NOT added on b becomes AND[a, NOT[b]].
    */
   private void addToNotCondition(DefaultMutableTreeNode parentNode, CompoundFilter parentFilter, DefaultMutableTreeNode childNode, BasicFilter childFilter)
   {
      NotFilter newNotFilter = new NotFilter(childFilter);
      DefaultMutableTreeNode newNotNode = new DefaultMutableTreeNode(newNotFilter);
      int childFilterIndex = (parentFilter != null) ? parentFilter.getFilterIndex(childFilter) : 0;  
      
      // add to NOT filter
      if(parentFilter != null)
      {
         parentFilter.removeFilter(childFilter);
         parentFilter.addFilter(childFilterIndex, newNotFilter);
      }
      else
      {
         _filterInfo.getCriteriaCoordinator().setFilter(newNotFilter);
      }
      
      int childNodeIndex = 0;
      if(parentNode != null)
      {
         childNodeIndex = parentNode.getIndex(childNode);
      }
      childNode.removeFromParent();
      newNotNode.add(childNode);
      if(parentNode != null)
      {
         _treeModel.insertNodeInto(newNotNode, parentNode, childNodeIndex);  
      }
      else
      {
         _treeModel.setRoot(newNotNode);
      }
   }
   
   
   /**
    * Removes a child from its parent group in both the filter and the tree, refusing to remove the
    * last child of a group or anything at the root.
    */
   private void removeCondition(DefaultMutableTreeNode parentNode, CompoundFilter parentFilter, DefaultMutableTreeNode childNode, BasicFilter childFilter)
   {
      // parent is a NOT filter
      if(parentFilter instanceof NotFilter)
      {
         // A NOT cannot stand empty, so the NOT itself is first removed from its own parent by the
         // recursive call; a NOT at the root has no grandparent, and the recursive call then
         // removes nothing.
         DefaultMutableTreeNode grandParentNode = (DefaultMutableTreeNode)parentNode.getParent();
         CompoundFilter grandParentFilter = grandParentNode == null ? null : (CompoundFilter)grandParentNode.getUserObject();
         removeCondition(grandParentNode, grandParentFilter, parentNode, parentFilter);
         
         // change parents to point to grandparent nodes to correctly handle removal
         parentNode = grandParentNode;
         parentFilter = grandParentFilter;
      }

      // don't allow to remove the last child
      // remove the filter from the parent and the tree model
      if(!(parentNode == null || (!(parentFilter instanceof NotFilter) && parentNode.getChildCount() <= 1)))
      {
         parentFilter.removeFilter(childFilter);
         _treeModel.removeNodeFromParent(childNode);
      }
   }
   
   
   /**
    * Only the group's conjunction changes; nodeChanged makes the tree redraw the label without
    * rebuilding the children.
    */
   private void toggleConjunction(DefaultMutableTreeNode childNode, CompoundFilter childFilter, Conjunction conjunction)
   {
      childFilter.setConjunction(conjunction);
      _treeModel.nodeChanged(childNode);
   }
   
   
   /**
    * Remove the child filter from the tree and attach its children to the parent.
    */
   private void flattenLayer(DefaultMutableTreeNode parentNode, CompoundFilter parentFilter, DefaultMutableTreeNode childNode, CompoundFilter childFilter)
   {
      // When the parent is a NOT, that NOT is flattened into its own parent first, so the group
      // then sits directly under the grandparent. Example: AND[a, NOT[OR[x, y]], b] becomes AND[a,
      // OR[x, y], b] and then AND[a, x, y, b].
      if(parentFilter instanceof NotFilter)
      {
         DefaultMutableTreeNode grandParentNode = (DefaultMutableTreeNode)parentNode.getParent();
         CompoundFilter grandParentFilter = grandParentNode == null ? null : (CompoundFilter)grandParentNode.getUserObject();
         flattenLayer(grandParentNode, grandParentFilter, parentNode, parentFilter);
         
         // change parents to point to grandparent nodes to correctly handle removal
         parentNode = grandParentNode;
         parentFilter = grandParentFilter;
      }

      // At the root only a group with one child can be flattened: that child becomes both the root
      // filter and the root node.
      if(parentNode == null && childNode.getChildCount() == 1)
      {
         // top layer with a single child: the child becomes the root
         _filterInfo.getCriteriaCoordinator().setFilter(childFilter.getFilters().get(0));
         _treeModel.setRoot((TreeNode)_treeModel.getChild(childNode, 0));
      }
      else if(parentNode != null || childNode.getChildCount() == 1)
      {
         // flatten the layer (remove 1)    
         int childIndex = parentFilter.getFilterIndex(childFilter);
         // The children take the group's old slot in order, so for AND[a, OR[x, y], b] the OR at
         // index 1 gives x at 1 and y at 2.
         int offset = 0;
         
         // link children to parents
         parentFilter.removeFilter(childFilter);
         for(BasicFilter childChild : childFilter.getFilters())
         {
            parentFilter.addFilter(childIndex+offset, childChild);
            offset++;
         }
         
         // The children are copied first, because inserting a node into parentNode detaches it
         // from childNode and would shift the indexes being read.
         List<DefaultMutableTreeNode> childsChildren = Lists.newArrayList();
         
         for(int i=0; i<childNode.getChildCount(); i++)
         {
            childsChildren.add((DefaultMutableTreeNode)childNode.getChildAt(i));
         }
         
         // remove node's connexion
         offset = 0;
         // The filter index is used as the node index, which depends on the tree keeping the
         // filters' child order.
         parentNode.remove(childIndex);
         for(DefaultMutableTreeNode childChild : childsChildren)
         {
            parentNode.insert(childChild, childIndex+offset);
            offset++;
         }
         // The nodes were changed directly, without model events, so the whole subtree under the
         // parent is reported as changed.
         _treeModel.nodeStructureChanged(parentNode);
      }
      else
      {
         // Reached when there is no parent and the group has other than one child.
         LOGGER.warn("Cannot flatten top layer");
      }
   }
}
