/*
 * Shows a list of objects of type T under a fixed toolbar of add, edit and delete buttons, and
 * leaves the data work to subclasses. Subclasses supply the starting items, new instances, the
 * edit dialog, and updates to their own backing collection. The constructor fills the list model
 * first. PanelControl then registers itself on the list and buttons and routes every event to the
 * subclass hooks. Each change is applied to the backing collection before it reaches the visible
 * model.
 */
package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.ui.view.SchedulingGuiUtil;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * A panel for managing a list of objects with add, edit and delete buttons
 */
public abstract class ManagementPanel<T> extends JPanel
{
    /**
     * Toolbar buttons; PanelControl tells which button fired by comparing the event source against
     * these references.
     */
    private final JButton _addBtn;
    private final JButton _editBtn;
    private final JButton _deleteBtn;
    
    /**
     * Backed by a DefaultListModel, which the add, delete and populate code cast back to in order
     * to change the displayed items.
     */
    protected final JList _list;
    
    public ManagementPanel()
    {
        super(new BorderLayout());

        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);

        _addBtn = new JButton(SchedulingGuiUtil.ADD_ICON);
        _editBtn = new JButton(SchedulingGuiUtil.EDIT_ICON);
        _deleteBtn = new JButton(SchedulingGuiUtil.DELETE_ICON);
        toolBar.add(_addBtn);
        toolBar.add(_editBtn);
        toolBar.add(_deleteBtn);
        add(toolBar, BorderLayout.NORTH);

        DefaultListModel listModel = new DefaultListModel();
        _list = new JList(listModel);
        // This runs inside the superclass constructor, so a subclass's getListItems cannot rely on
        // fields that the subclass's own constructor assigns.
        populateList();

        add(new JScrollPane(_list));

        // Registers itself as listener on the list and buttons
        new PanelControl();
    }
    
    /**
     * Supplies the items shown when the panel is built; they are copied into the list model one by
     * one, in iteration order.
     */
    protected abstract List<T> getListItems();
    
    protected abstract T createNewInstance();
    
    /**
     * Edits the given object in a dialog owned by the given window; for the add button a null
     * result means nothing is added.
     */
    protected abstract T showEditDialog(Window owner, T conn);
    
    protected abstract void addObjectToGlobalList(T conn);
    
    protected abstract void removeObjectsFromGlobalList(List<T> conns);

    private void populateList()
    {
        DefaultListModel listModel = (DefaultListModel)_list.getModel();
        listModel.clear();
        for(T conn : getListItems())
        {
            listModel.addElement(conn);
        }
    }

    /**
     * One listener object handles both double-clicks on the list and all three toolbar buttons.
     */
    private class PanelControl extends MouseAdapter implements ActionListener
    {
        private PanelControl()
        {
            _list.addMouseListener(this);
            _addBtn.addActionListener(this);
            _editBtn.addActionListener(this);
            _deleteBtn.addActionListener(this);
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
            // Only a left-button double-click opens the editor; single clicks just change the
            // selection.
            if(SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
            {
                doEdit();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Any source other than the add and edit buttons falls to the delete branch.
            if(e.getSource() == _addBtn)
            {
                T newObj = createNewInstance();
                // The button's enclosing window becomes the dialog owner so the dialog is parented
                // to the panel's window.
                Window owner = SwingUtilities.getWindowAncestor(_addBtn);
                newObj = showEditDialog(owner, newObj);
                // The new object is added to the subclass collection first and then appended to
                // the bottom of the visible list.
                if(newObj != null)
                {
                    addObjectToGlobalList(newObj);
                    ((DefaultListModel)_list.getModel()).addElement(newObj);
                }
            }
            else if(e.getSource() == _editBtn)
            {
                doEdit();
            }
            else //It's the delete button
            {
                // Every selected entry is deleted together; an empty selection does nothing.
                Object[] selObjects = _list.getSelectedValues();
                if(selObjects.length > 0)
                {
                    List<T> toRemove = new ArrayList<T>();
                    for(Object obj : selObjects)
                    {
                        toRemove.add((T)obj);
                    }

                    // The subclass collection receives the whole batch in one call before any
                    // entries leave the list model.
                    removeObjectsFromGlobalList(toRemove);

                    DefaultListModel listModel = (DefaultListModel)_list.getModel();
                    for(T obj : toRemove)
                    {
                        // removeElement drops the first entry equal to each object, so equal
                        // duplicates need one call each.
                        listModel.removeElement(obj);
                    }
                }
            }
        }
        
        private void doEdit()
        {
            // The selected value is null when nothing is selected, which makes edit a no-op.
            T obj = (T)_list.getSelectedValue();
            if(obj != null)
            {
                Window owner = SwingUtilities.getWindowAncestor(_addBtn);
                obj = showEditDialog(owner, obj);
                // The dialog edits the object in place without notifying the model, so a repaint
                // is needed to redraw its changed text.
                _list.repaint();
            }
        }
    }
}
