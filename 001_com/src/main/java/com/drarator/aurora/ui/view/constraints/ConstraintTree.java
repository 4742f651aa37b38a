package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.SchedulableWrapper;
import com.drarator.aurora.ui.logic.element.TemporalConstraintWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Renders a list of constraints involving an element, organized by
 * types.
 */
public class ConstraintTree extends JTree
{

   public static final String PREDECESSORS = "Predecessors";
   public static final String SUCCESSORS = "Successors";
   public static final String START_TO_START = "Start-to-Start";
   public static final String FINISH_TO_FINISH = "Finish-to-Finish";
   public static final String EXCLUSIVE = "Non-Concurrent";
   public static final String CONCURRENT = "Concurrent";

   public static final String[] DISPLAY_ORDER = new String[] {
      PREDECESSORS, SUCCESSORS,
      START_TO_START, FINISH_TO_FINISH,EXCLUSIVE, CONCURRENT
   };
   
   private final SchedulingGuiDataModel _dataModel;
   private final Map<String, DefaultMutableTreeNode> _categoryMap;
   private final DefaultTreeModel _treeModel;
   private GuiModelElementWrapper _el;


   /**
    * @param dataModel Contains GUI element wrappers for elements reachable
    * at build time.
    */
   public ConstraintTree(SchedulingGuiDataModel dataModel)
   {
      _dataModel = dataModel;
      _categoryMap = new HashMap<String, DefaultMutableTreeNode>();
      _treeModel = new DefaultTreeModel(null);
      // The model starts with a null root, so the tree is empty until buildTree is called.
      setModel(_treeModel);
      setCellRenderer(new ConstraintTreeCellRenderer());
      
      getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);

      // Set up keyboard shortcut for copying element names to clipboard
      getInputMap().put(
            KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
            "copyElementName");
      getActionMap().put("copyElementName", new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            copyNameOfSelectedElementToClipboard();
         }
      });
   }

   /**
    * Removes all node bookkeeping data
    */
   protected void clearTree()
   {
      _categoryMap.clear();
      _treeModel.setRoot(null);
   }
   

   /**
    * Builds the tree from scratch with the given element as root.
    */
   protected void buildTree(GuiModelElementWrapper gmElement)
   {
      _el = gmElement;
      // The old category nodes are cleared before rebuilding. If they were reused, stale
      // constraints would stay under them.
      clearTree();

      DefaultMutableTreeNode root = new DefaultMutableTreeNode(gmElement);
      
      if (gmElement != null)
      {
         // Assumes every non-null element is a SchedulableWrapper. Any other wrapper causes a
         // ClassCastException.
         @SuppressWarnings("unchecked")
         List<Identifier> constraints =
            ((SchedulableWrapper)gmElement).getConstraints();
         for (Identifier id : constraints)
         {
            // Identifiers missing from the data model are skipped instead of failing the cast
            // below.
            if (!_dataModel.hasElement(id))
            {
               // Unreachable identifier; don't render
               continue;
            }
            ConstraintWrapper constraint = 
               (ConstraintWrapper)_dataModel.getElement(id);

            String category = getCategory(constraint);
            
            DefaultMutableTreeNode categoryNode = getCategoryNode(category);
            categoryNode.add(new DefaultMutableTreeNode(constraint));
         }
      }
      
      // Pre-arrange categories in a semi-reasonable order.  Unfortunately
      // addresses ordering for known constraint types only.
      List<String> orderedCategories = new ArrayList<String>();
      Set<String> remainingCategories = 
         new HashSet<String>(_categoryMap.keySet());
      // All known categories are listed first in display order. Unknown categories follow in
      // HashSet order, which is not stable between builds.
      orderedCategories.addAll(Arrays.asList(DISPLAY_ORDER));
      remainingCategories.removeAll(orderedCategories);
      orderedCategories.addAll(remainingCategories);
      
      for (String category : orderedCategories)
      {
         DefaultMutableTreeNode categoryNode = _categoryMap.get(category);
         // Known categories with no constraints have no node and are skipped.
         if (categoryNode != null)
            root.add(categoryNode);
      }
      
      _treeModel.setRoot(root);
      GuiUtil.expandAll(this);
   }
   
   /**
    * Gets a category's node, creating it if desired.
    */
   protected DefaultMutableTreeNode getCategoryNode(String name)
   {
      DefaultMutableTreeNode node = _categoryMap.get(name);
      if (node == null)
      {
         node = new DefaultMutableTreeNode(name);
         _categoryMap.put(name, node);
      }
      return node;
   }
   
   /**
    * Gets the description category for a constraint.
    */
   protected String getCategory(ConstraintWrapper constraint)
   {
      String type = constraint.getConstraintType();
      if ("temporalConstraintType".equals(type))
      {
         // Temporal constraints relate elements as predecessor, successor,
         // start-to-start, finish-to-finish, non-concurrent or concurrent
         TemporalConstraintWrapper tconstraint =
            (TemporalConstraintWrapper)constraint;
         String relation = tconstraint.getRelation();
         if ("FS".equals(relation) || "SF".equals(relation))
         {
            String qualifier = tconstraint.getQualifier();
            if ("GEQ".equals(qualifier))
            {
               // With a GEQ qualifier, the first element is the predecessor. When this element is
               // first, its partners appear under PREDECESSORS.
               if (_el.getUniqueName().equals(constraint.getFirstElement()))
                  return PREDECESSORS;
               return SUCCESSORS;
            }
            
            // Inverted qualifier means we protect ourselves against the
            // dependent element.  So, we might have the non-dependent as
            // the first.  If this is the case, this is a successor
            // dependency.
            if (_el.getUniqueName().equals(constraint.getFirstElement()))
               return SUCCESSORS;
            return PREDECESSORS;

         }
         else if ("SS".equals(relation))
         {
            return START_TO_START;
         }
         else if ("FF".equals(relation))
         {
            return FINISH_TO_FINISH;
         }
         else if ("XC".equals(relation))
         {
            return EXCLUSIVE;
         }
         else if ("CC".equals(relation))
         {
            return CONCURRENT;
         }
      }

      // Use the constraint's name as the displayed category
      String defaultName = 
         GuiFacade.getTerminologyManager().getTranslator().getDisplay(type);

      String removeSuffix = " constraint";
      // The suffix test ignores case, and its length is removed from the end. For example,
      // "Resource Constraint" becomes "Resource".
      if (defaultName.toLowerCase().endsWith(removeSuffix))
         defaultName =
            defaultName.substring(0, defaultName.length() - removeSuffix.length());
      
      return defaultName;
   }
   
   /**
    * Copies the name of the selected element to the clipboard.
    */
   private void copyNameOfSelectedElementToClipboard()
   {
      DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)
         getLastSelectedPathComponent();

      if (selNode == null)
         return;

      Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

      String nodeText = getTextToRenderForNode(selNode);

      StringSelection string = new StringSelection(nodeText);
      // The selection is also passed as the clipboard owner, as StringSelection implements
      // ClipboardOwner.
      clipboard.setContents(string, string);
   }
   
   /**
    * Gets the text to be displayed for the user-object of a tree node.
    * These can be represented as unique names; however, we'd prefer to
    * render user names.
    */
   private String getTextToRenderForNode(DefaultMutableTreeNode node)
   {
      String text;
      Object userObject = node.getUserObject();
      if (userObject instanceof ConstraintWrapper)
      {
         ConstraintWrapper constraint = (ConstraintWrapper)userObject;
         // A constraint node is labelled with the element at the other end of the constraint, not
         // with the constraint itself.
         Identifier otherId = constraint.getOtherElement(_el.getUniqueName());
         GuiModelElementWrapper otherEl = _dataModel.getElement(otherId);
         // If the other element is not in the data model, the label is an empty string.
         text = otherEl == null ? "" : otherEl.toString();
      }
      else if (userObject == null)
      {
         text = "";
      }
      else
      {
         text = userObject.toString();
      }
      return text;
   }
   
   /**
    * Renders nodes with their user objects' names and icons.
    */
   class ConstraintTreeCellRenderer extends DefaultTreeCellRenderer
   {

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row, boolean focused)
      {
         DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

         String labelStr = getTextToRenderForNode(node);
         
         // The computed label text is passed in place of the node, so the default renderer shows
         // it rather than the node's toString.
         JLabel label = (JLabel)super.getTreeCellRendererComponent(
               tree, labelStr, sel, expanded, leaf, row, focused);
         
         Object userObject = node.getUserObject();
         if (userObject instanceof GuiModelElementWrapper)
            label.setIcon(((GuiModelElementWrapper)userObject).getIcon());
         return label;
      }
   }
   
}
