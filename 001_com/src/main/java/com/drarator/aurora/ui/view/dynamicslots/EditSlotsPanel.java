/*
 * Builds a Swing panel that lets the user add and remove user-defined property slots of a
 * DynamicSlotEditor. The upper area takes a property name and a type picked from radio buttons
 * built from the slot types of Slot's editor widget factory. Add wraps a new ElementProperty in a
 * Slot, hands it to the editor and tells the SlotChangeListener. The lower area lists the editor's
 * user-defined slots in a combo box whose item order matches _addedSlots, so Remove can map the
 * selected index back to a slot. After each add or remove the lower area is rebuilt from the
 * editor's current slots.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The Class EditSlotsPanel.
 */
public class EditSlotsPanel extends JPanel
{

    // ---------------- Fields -------------------------------

    private static final long   serialVersionUID = 1L;

    /** The remove panel. */
    protected JPanel            _removePanel     = null;

    /** The add panel. */
    protected JPanel            _addPanel        = null;

    /** The editor. */
    protected DynamicSlotEditor _editor;

    /** The added slots. */
    protected List<Slot>        _addedSlots;

    /** The box. */
    protected JComboBox         _box;

    /** The listener. */
    protected SlotChangeListener _listener;

    /** The buttons. */
    protected JRadioButton[]    _buttons;

    /** The slot name. */
    protected JTextField        _slotName;

    /** The types. */
    protected TypeMultiplicity[] _types;

    // ---------------- Constructor ------------------------------

    /**
     * Instantiates a new edit slots panel.
     * 
     * @param editor
     *            the editor
     * @param listener
     *            the listener
     */
    public EditSlotsPanel(DynamicSlotEditor editor, SlotChangeListener listener)
    {
        this._listener = listener;
        this._editor = editor;
        // The listener and editor must be set before jbInit, because building the remove panel
        // reads the editor's slots.
        this.jbInit();
    }

    /**
     * Reset remove slots.
     */
    public void resetRemoveSlots()
    {
        // Refreshes _addedSlots first so the combo items are filled in the same order as the list.
        this.getUserDefinedSlots();
        this._box.removeAllItems();
        for (Slot slot : this._addedSlots)
        {
            this._box.addItem(slot.getDescription());
        }
    }

    // ---------------- Behavior ------------------------------

    /**
     * Jb init.
     */
    private void jbInit()
    {
        // Clears any earlier children so calling this again builds a fresh layout.
        this.removeAll();
        this.setLayout(new BorderLayout());

        String exampleString = "ExampleSlot";
        TypeMultiplicity[] slotTypes = Slot.getEditorWidgetFactory().getSlotTypes();
        // With no slot types the fixed sample text is measured instead.
        if (slotTypes.length > 0)
        {
            exampleString = slotTypes[0].getType();
        }
        // The type list gets room for about eight lines of text; for example, a text height of 16
        // gives 128 pixels, and the whole panel then asks for 200 by 328.
        int buttonPaneHeight = 8 * (int) GuiUtil.calculateStringSize(exampleString).getHeight();

        this.createAddPanel(buttonPaneHeight);
        this.createRemovePanel();
        int height = 200 + buttonPaneHeight;

        Dimension size = new Dimension(200, height);
        this.setPreferredSize(size);
        this.setSize(size);
    }

    /**
     * Creates the add panel.
     * 
     * @param buttonPaneHeight
     *            the button pane height
     */
    private void createAddPanel(int buttonPaneHeight)
    {

        Box typeInfo = Box.createVerticalBox();

        JPanel slotBorderPanel = new JPanel();
        slotBorderPanel.setBorder(GuiUtil.createBorder());
        slotBorderPanel.setLayout(new BoxLayout(slotBorderPanel, BoxLayout.Y_AXIS));
        slotBorderPanel.add(new JLabel("Property Name"));
        this._slotName = new JTextField(8);
        slotBorderPanel.add(this._slotName);

        JPanel spacer = new JPanel();
        spacer.add(slotBorderPanel);
        typeInfo.add(spacer);

        Box buttonPanel = Box.createVerticalBox();

        // The group makes the type buttons mutually exclusive, so at most one type is selected.
        ButtonGroup group = new ButtonGroup();
        this._types = this.getPossibleTypes();
        this._buttons = new JRadioButton[this._types.length];

        for (int i = 0; i < this._types.length; i++)
        {
            this._buttons[i] = new JRadioButton(this._types[i].getName());
            group.add(this._buttons[i]);
            buttonPanel.add(this._buttons[i]);
        }
        // Pre-selecting the first type means Add has a type whenever any type exists.
        if (this._buttons.length > 0)
        {
            this._buttons[0].setSelected(true);
        }
        JScrollPane buttonPane = new JScrollPane(buttonPanel);
        buttonPane.setPreferredSize(new Dimension(200, buttonPaneHeight));
        buttonPane.setSize(new Dimension(200, buttonPaneHeight));
        typeInfo.add(buttonPane);

        JButton addButton = GuiUtil.createButton(new AddPropertyAction());
        JPanel addSpacer = new JPanel();
        addSpacer.add(addButton);
        typeInfo.add(addSpacer);
        this._addPanel = new JPanel();
        this._addPanel.add(typeInfo);

        this._addPanel.setBorder(GuiUtil.createBorder());
        this.add(this._addPanel, BorderLayout.CENTER);
    }

    /**
     * Gets the possible types.
     * 
     * @return the possible types
     */
    protected TypeMultiplicity[] getPossibleTypes()
    {
        TypeMultiplicity[] rawTypes = Slot.getEditorWidgetFactory().getSlotTypes();
        return rawTypes;
    }

    /**
     * Creates the remove panel.
     */
    private void createRemovePanel()
    {
        // The old panel is detached so the new one replaces it rather than remaining as an extra
        // child.
        if (this._removePanel != null)
        {
            this.remove(this._removePanel);
        }
        this._removePanel = new JPanel(new BorderLayout());
        this._box = new JComboBox();
        this.resetRemoveSlots();

        // With no user-defined slots the remove panel stays empty, so no Remove button is shown.
        if (this._box.getItemCount() > 0)
        {
            JPanel boxSpacer = new JPanel();
            boxSpacer.add(this._box);
            this._removePanel.add(boxSpacer, BorderLayout.CENTER);

            JButton removeButton = GuiUtil.createButton(new RemovePropertyAction());
            JPanel buttonSpacer = new JPanel();
            buttonSpacer.add(removeButton);

            this._removePanel.add(buttonSpacer, BorderLayout.SOUTH);
        }
        this.add(this._removePanel, BorderLayout.SOUTH);
        // Revalidation re-runs the layout so the replaced panel appears.
        this.revalidate();
    }

    /**
     * Collects the user defined slots of the editor into the added slots.
     */
    private void getUserDefinedSlots()
    {
        List<Slot> orig = this._editor.getSlots();
        // for user defined slots only
        this._addedSlots = new ArrayList<Slot>();
        for (Slot slot : orig)
        {
            if (slot.isUserDefined())
            {
                this._addedSlots.add(slot);
            }
        }
    }

    // ---------------- Inner Classes ------------------------------

    /**
     * Action that adds a new user defined property slot of the selected type.
     */
    protected class AddPropertyAction extends AbstractAction
    {

        private static final long serialVersionUID = 1L;

        /**
         * Instantiates a new add property action.
         */
        public AddPropertyAction()
        {
            super("Add");
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String slotDescription = EditSlotsPanel.this._slotName.getText();
            // A blank name adds nothing and leaves the field as it is.
            if ((slotDescription == null) || slotDescription.equals(""))
            {
                return;
            }
            int selectedSlot = -1;
            // The last selected button wins; the button group allows only one.
            for (int i = 0; i < EditSlotsPanel.this._buttons.length; i++)
            {
                if (EditSlotsPanel.this._buttons[i].isSelected())
                {
                    selectedSlot = i;
                }
            }
            // The field is cleared before the duplicate check, so a rejected duplicate name is
            // also erased.
            EditSlotsPanel.this._slotName.setText("");
            List<Slot> orig = EditSlotsPanel.this._editor.getSlots();
            // Names are checked against every editor slot, not only user-defined ones, so a user
            // slot cannot reuse a built-in name.
            for (Slot slot : orig)
            {
                if (slot.getDescription().equals(slotDescription))
                {
                    // a slot with this name already exists
                    return;
                }
            }
            ElementProperty ep = new ElementProperty(slotDescription,
                    EditSlotsPanel.this._types[selectedSlot].getType(),
                    EditSlotsPanel.this._types[selectedSlot].isMultiple());
            ep.setFlag(0, true);
            ep.setFlag(1, true);
            Slot createdSlot = new Slot(EditSlotsPanel.this._listener, ep, null);
            // The editor gets the slot before the listener is told, then the remove panel is
            // rebuilt so the new slot shows up in the combo box.
            EditSlotsPanel.this._editor.addSlot(createdSlot);
            EditSlotsPanel.this._listener.slotAdded(slotDescription,
                    EditSlotsPanel.this._types[selectedSlot], null);
            EditSlotsPanel.this.createRemovePanel();
            return;
        }

    }

    /**
     * Action that removes the user defined property slot selected in the box.
     */
    protected class RemovePropertyAction extends AbstractAction
    {

        private static final long serialVersionUID = 1L;

        /**
         * Instantiates a new remove property action.
         */
        public RemovePropertyAction()
        {
            super("Remove");
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // An index of -1 means nothing is selected, which also covers an empty box.
            int selected = EditSlotsPanel.this._box.getSelectedIndex();
            if (selected < 0)
            {
                return;
            }
            // The combo index maps straight to _addedSlots because resetRemoveSlots fills both in
            // the same order.
            Slot toRemove = EditSlotsPanel.this._addedSlots.get(selected);
            // The slot is removed from the editor by its description, the same key used for the
            // duplicate check when adding.
            EditSlotsPanel.this._editor.removeSlot(toRemove.getDescription());
            EditSlotsPanel.this._listener.slotRemoved(toRemove.getDescription(), null);
            // Rebuilding re-reads the editor's slots, dropping the removed one from the list and
            // the box.
            EditSlotsPanel.this.createRemovePanel();
        }
    }
}
