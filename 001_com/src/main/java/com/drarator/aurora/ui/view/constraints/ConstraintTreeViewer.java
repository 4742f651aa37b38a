package com.drarator.aurora.ui.view.constraints;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintGenerator;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.CustomEditor;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.ui.view.helpers.NavigableElementHelper;
import com.drarator.aurora.ui.view.helpers.RoleManagedPanel;
import com.drarator.aurora.util.datachange.DataChangeEvent;
import com.drarator.aurora.util.datachange.DataChangeListener;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Views and allows interactions with constraints related to the
 * referenced element.  This class is concerned with laying out the tree,
 * plus mouse and keyboard features.
 * <p>
 * When a user clicks on a constraint, they may edit it using an edit panel.
 */
public class ConstraintTreeViewer extends RoleManagedPanel
      implements CustomEditor, DataChangeListener
{

   private static final long serialVersionUID = 2689458593714124168L;

   private GuiModelElementWrapper _el;
   
   /**
    * Currently selected constraint.
    */
   private ConstraintWrapper _constraint;
   
   private ConstraintTree _tree;
   private ConstraintViewEditPanel _editPanel;
   private JSplitPane _splitPane;

   private final SchedulingGuiDataModel _dataModel;

   private AddConstraint _addAction;
   private DeleteConstraint _deleteAction;

   /**
    * @param currentEl Element whose constraints will be viewed.
    * @param dataModel Same data model referenced by the element.
    * @param minUserLevel Minimal user level required for functionality in
    * the viewer (editing and adding constraints).
    */
   public ConstraintTreeViewer(GuiModelElementWrapper currentEl,
         SchedulingGuiDataModel dataModel,
         UserAuthority.UserLevel minUserLevel)
   {
      super(minUserLevel);
      _dataModel = dataModel;
      init();
      setElement(currentEl);
   }


   @Override
   public String getPropertyName()
   {
      return "constraints";
   }
   
   protected void init()
   {
      setLayout(new BorderLayout());
      
      _tree = new ConstraintTree(_dataModel);
      JScrollPane scroll = new JScrollPane(_tree);
      _tree.addTreeSelectionListener(new ConstraintSelectionListener());
      _tree.addMouseListener(new ConstraintTreeMouseListener());

      Component buttonPanel = getButtonPanel();
      
      JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(buttonPanel, BorderLayout.NORTH);
      topPanel.add(scroll, BorderLayout.CENTER);
      
      // Split pane will store tree as top and editor as bottom
      _splitPane = new JSplitPane(
            JSplitPane.VERTICAL_SPLIT, topPanel, null);
      _splitPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      // A resize weight of 1.0 gives all extra height to the tree, so the editor keeps its size.
      _splitPane.setResizeWeight(1.0);
      
      add(_splitPane, BorderLayout.CENTER);
   }
   
   /**
    * Gets the button panel with add and delete buttons.
    */
   protected Component getButtonPanel()
   {
      _addAction = new AddConstraint();
      _deleteAction = new DeleteConstraint();

      registerAction(_addAction);
      registerAction(_deleteAction);

      JToolBar p = new JToolBar();
      p.add(new JButton(_addAction));
      p.add(new JButton(_deleteAction));
      p.setFloatable(false);
      p.setRollover(true);
      
      return p;
   }

   /**
    * Lays out the edit panel.
    * @return Wrapped GUI component ready for view. Null if null constraint
    * is given (->nothing selected.)
    */
   protected Component getEditPanel(ConstraintWrapper aConstraint)
   {
      // The previous panel is unregistered before it is replaced, so it does not keep receiving
      // role updates.
      if (_editPanel != null)
         _editPanel.unregisterComponents();
      
      if (aConstraint != null)
      {
         // Lay out the view according to the current statuses
         _editPanel = aConstraint.getViewEditPanel(_dataModel, _minUserLevel);
         
         // Wrap it in a scroll panel to allow it to expand
         JScrollPane scroll = new JScrollPane(_editPanel);

         // Finally, a panel!
         JPanel outerHusk = new JPanel(new BorderLayout());
         outerHusk.add(scroll, BorderLayout.CENTER);

         return outerHusk;
      }
      
      _editPanel = null;
      return null;
   }
   
   /**
    * Updates the edit view for a given constraint.
    */
   public void setConstraint(ConstraintWrapper constraint)
   {
      Component editor = getEditPanel(constraint);
      _splitPane.setBottomComponent(editor);
      if (editor != null)
      {
         // Try to position the divider SO that the entire editor appears
         // at the bottom of the pane, but it's no more than half the
         // window's height
         int newDivLocation = 
            _splitPane.getHeight() - editor.getPreferredSize().height - 10;
         newDivLocation = Math.max(_splitPane.getHeight() / 2, 
               newDivLocation);
         
         _splitPane.setDividerLocation(newDivLocation);
         
         // After the change has taken place, go and make sure the tree is
         // still in view.
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               _tree.scrollPathToVisible(_tree.getSelectionPath());
            }
         });
         
         _splitPane.setEnabled(true);
      }

      _constraint = constraint;
      // Implicit constraints cannot be deleted and are not announced as the current constraint.
      if ((constraint != null) && 
            (!constraint.getPropertyValue("is implicit", 
                  Boolean.FALSE).booleanValue()))
      {
         setConditionallyEnabled(_deleteAction, true);

         // Notify the data model's listeners that a constraint is
         // currently selected
         _dataModel.getChangeHandler().dataChanged(
               "CurrentConstraint", constraint);
      }
      else
      {
         setConditionallyEnabled(_deleteAction, false);
      }
   }

   @Override
   public void setElement(GuiModelElementWrapper el)
   {
      // Clear out the selected constraint before switching elements
      setConstraint(null);
      _el = el;
      // A listener is added on every call and is removed only in cleanupElementReferences, and
      // only for the current element. Switching elements therefore leaves the old element's
      // listener in place.
      el.getChangeHandler().addDataChangeListener(this);
      _tree.buildTree(el);
      _addAction.updateEnabledness();
   }

   @Override
   public void cleanupElementReferences()
   {
      _el.getChangeHandler().removeDataChangeListener(this);
   }

   @Override
   public void cleanupAllOtherReferences()
   {
      if (_editPanel != null)
         _editPanel.unregisterComponents();
      unregisterComponents();
   }
   
   @Override
   public void changedState(DataChangeEvent change)
   {
      // Got a change for the element
      setConstraint(null);
      _tree.buildTree(_el);
   }

   
   /**
    * When a new selection is made, updates the components used to manipulate
    * it.
    */
   class ConstraintSelectionListener implements TreeSelectionListener
   {

      public void valueChanged(TreeSelectionEvent e)
      {
         ConstraintWrapper selConstraint = 
            getSelectedConstraint((ConstraintTree)e.getSource());
         ConstraintTreeViewer.this.setConstraint(selConstraint);
         
         // The flow tree data is notified only when a constraint is actually selected. Selecting a
         // category node or nothing leaves it unchanged.
         if (selConstraint != null)
            _dataModel.getFlowTreeData()
                  .dataChanged("CurrentConstraint",
                        Collections.singleton(selConstraint));
      }
      
      /**
       * Gets the first selected constraint's user object.  If this does not
       * exist, return null.
       */
      private ConstraintWrapper getSelectedConstraint(ConstraintTree tree)
      {
         DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)
            tree.getLastSelectedPathComponent();

         Object selObj = 
            selNode != null ? selNode.getUserObject() : null;

         return (ConstraintWrapper)(selObj instanceof ConstraintWrapper ?
               selObj : null);
      }
      
   } // end ConstraintSelectionListener


   /**
    * Displays a popup menu with options for navigating to the
    * element at the other end of a constraint.
    */
   class ConstraintTreeMouseListener extends MouseAdapter
   {

      private final NavigableElementHelper _clnManager = 
         new NavigableElementHelper();

      @Override
      public void mouseClicked(MouseEvent e)
      {
         if (SwingUtilities.isRightMouseButton(e))
         {
            TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
            if (path != null)
            {
               DefaultMutableTreeNode node = 
                  (DefaultMutableTreeNode)path.getLastPathComponent();

               Object userObj = node.getUserObject();
               if (userObj instanceof ConstraintWrapper)
               {
                  // Set the selection there so that delete operations
                  // will take effect
                  _tree.setSelectionPath(path);
                  
                  // Select the relationship partner
                  ConstraintWrapper cw = (ConstraintWrapper)userObj;
                  // The popup's navigation targets the partner element, which may be null if it is
                  // not in the data model.
                  Identifier targetId = cw.getOtherElement(_el.getUniqueName());
                  
                  _clnManager.setElement(
                        _dataModel.getElement(targetId));
                  
                  _clnManager.getPopupMenu().show(_tree, e.getX(), e.getY());
               }
               
            }
            
         }
      }
      
   } // end ConstraintTreeMouseListener


   class AddConstraint extends AbstractAction
   {

      private static final long serialVersionUID = 1L;

      public AddConstraint()
      {
         super("Add", SchedulingGuiUtil.CONSTRAINT_ICON);
      }
      
      /**
       * Updates whether this element can start a new constraint.
       */
      public void updateEnabledness()
      {
         String elementType = _el.getElementType();
         
         ConstraintGenerator constraintGen = _dataModel.getConstraintGenerator();
         boolean canGenConstraints = constraintGen.
                                          canGenerateConstraintsForStartingElement(elementType);
         setEnabled(canGenConstraints);
      }

      public void actionPerformed(ActionEvent e)
      {
         List<GuiModelElementWrapper> startElements = Arrays.asList(_el);
         ConstraintGenerator constraintGen = _dataModel.getConstraintGenerator();
         // The wizard is started with this element as the only starting element and no tree panel
         // data.
         constraintGen.showConstraintWizard((Collection) startElements, (TreePanelData) null);
      }
      
   }

   /**
    * Action to delete the underlying constraint.
    */
   class DeleteConstraint extends AbstractAction
   {

      private static final long serialVersionUID = 1L;

      public DeleteConstraint()
      {
         super("Delete", GuiUtil.DELETE_ICON);
      }

      public void actionPerformed(ActionEvent e)
      {
         // Does nothing when no constraint is selected.
         if (_constraint != null)
         {
            AuroraMessage destroyConstraintMessage = new AuroraMessage(
               "GuiDestroyConstraint");
            destroyConstraintMessage.setField("name", _constraint.getUniqueName());
            // Marks the request as a direct deletion from this viewer. The tree is updated later,
            // through a change notification.
            destroyConstraintMessage.setField(
                  "direct deletion", Boolean.TRUE);
            GuiFacade.getDispatcher().sendMessage(destroyConstraintMessage);
         }
      }
      
   }

}
