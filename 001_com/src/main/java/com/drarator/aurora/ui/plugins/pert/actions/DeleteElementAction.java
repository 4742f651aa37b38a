/*
 * Deletes the plot elements currently selected in a PlotSelectionModel after the user confirms. It
 * runs either as a Swing action or when the Delete key is pressed on a component it listens to.
 * onDelete copies the selection, clears it, and passes each element's entity to deleteEntity.
 * deleteEntity first moves the selected tree's selection to the parent node of the activity's
 * node. It then dispatches a "GuiDestroyActivity" message carrying the activity's unique name, so
 * the removal itself is left to whatever handles that message.
 */
package com.drarator.aurora.ui.plugins.pert.actions;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.component.PlotElement;
import com.drarator.aurora.ui.plugins.plot.logic.PlotEntity;
import com.drarator.aurora.ui.plugins.plot.logic.PlotSelectionModel;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.trees.GuiTree;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

public class DeleteElementAction extends AbstractAction implements KeyListener {
    private static final long serialVersionUID = -1363571481641299207L;
    private PlotSelectionModel _selectionModel;


    public DeleteElementAction(PlotSelectionModel selectionModel) {
        super("Delete Element");
        _selectionModel = selectionModel;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        onDelete();
    }


    @Override
    public void keyPressed(KeyEvent e) {
        // Only the Delete key triggers deletion; key releases and typed characters are ignored by
        // the empty handlers below.
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            onDelete();
        }
    }


    @Override
    public void keyReleased(KeyEvent e) {
    }


    @Override
    public void keyTyped(KeyEvent e) {
    }


    protected void onDelete() {
        // With nothing selected the method returns before any dialog is shown.
        int size = _selectionModel.getSelectedElements().size();
        if (size == 0) {
            return;
        }

        String title;
        // The question is worded in the plural for two or more elements and in the singular for
        // exactly one.
        if (size > 1) {
            title = "Are you sure you want to remove these activities?";
        } else {
            title = "Are you sure you want to remove this activity?";
        }

        // Only YES proceeds; answering NO or closing the dialog leaves the selection and the model
        // untouched.
        if (JOptionPane.showConfirmDialog(null,
                                          title,
                                          "Proceed?",
                                          JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {

            // The selection is copied into a new list before it is cleared, so the loop below does
            // not depend on whether the returned collection is live.
            List<PlotElement> elements = new ArrayList<PlotElement>();
            elements.addAll(_selectionModel.getSelectedElements());
            _selectionModel.clearSelection();

            for (PlotElement element : elements) {
                deleteEntity(element.getEntity());
            }
        }
    }


    protected void deleteEntity(PlotEntity entity) {
        // The cast requires the GUI's main tab to be a MainSchedulingTab; any other type throws
        // ClassCastException before any message is sent.
        MainSchedulingTab mainTab = (MainSchedulingTab) GuiFacade.getGui().getMainTab();
        GuiTree tree = mainTab.getSelectedTree();
        
        // If no tree is selected or the activity's node is not found, the tree step is skipped,
        // but the destroy message is still sent.
        if (tree != null) {
            DefaultMutableTreeNode activityNode = (DefaultMutableTreeNode) tree.findNode(entity.getGuiModelElement().getUniqueName());
            if (activityNode != null) {
                // The parent of the activity node holds a wrapper that is selected in the tree,
                // which moves the selection off the activity being destroyed.
                DefaultMutableTreeNode flowNode = (DefaultMutableTreeNode) activityNode.getParent();
                tree.setSelectedElement((GuiModelElementWrapper) flowNode.getUserObject(), false);
            }
        }
        
        // The payload carries only the unique name, under the key "name".
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("name", entity.getGuiModelElement().getUniqueName());
        AuroraMessage destroyActivityMessage = new AuroraMessage("GuiDestroyActivity", data);

        GuiFacade.getDispatcher().sendMessage(destroyActivityMessage);
    }
}
