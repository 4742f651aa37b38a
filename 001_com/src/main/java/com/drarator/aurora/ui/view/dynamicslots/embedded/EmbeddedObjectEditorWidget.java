/*
 * Shows an "Edit" button that opens a non-modal dialog for editing the properties of one embedded
 * object; only properties with flag 3 set are shown. Edits made in the dialog come back through
 * slotValueChanged, which records them in _updates, applies them to the embedded object and passes
 * them to the optional outer listener. Opening the dialog notifies the context with stage 1, and
 * pressing OK notifies it with stage 2. Closing then calls tryValueChanged, which reports a change
 * upward only once some update has been recorded. setValue raises _bUpdate, so the next open
 * builds a new panel and fills it with the new object's properties.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.view.dynamicslots.EditorPanel;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.util.AttributeValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Used as a stand-in for editing embedded objects.  Presents a button that opens up a new
 * EditorPanel to edit the subobject's properties.
 */
public class EmbeddedObjectEditorWidget extends ComplexObjectEditorWidget
                 implements SlotChangeListener  {
    private static final long serialVersionUID = 1L;

    /**
     * Optional outer listener; slot events are passed on to it only when it is non-null.
     */
    protected SlotChangeListener _slotChangeListener;

    /**
     * Object being edited; when it is null the dialog shows an empty property list and edits are
     * not applied to any object.
     */
    protected EmbeddedObject _embeddedObject;

    protected EditorWidget _editor;

    /**
     * Kept from setContext; passed to EditorPanel.initialize, and used by notifyEdit only when it
     * is a ComplexObjectContext.
     */
    protected Object _context;
    
    /**
     * Reused across opens until _bUpdate forces a rebuild.
     */
    protected EditorPanel _editorPanel;

    /**
     * Gives the dialog its title and is the property reported by notifyEdit; when null the title
     * is "Unknown" and no edit stage is reported.
     */
    protected ElementProperty _editedProperty;
    
    /**
     * Set by setValue and cleared by showPropertiesDialog once the panel has been refilled.
     */
    protected boolean _bUpdate;

    /**
     * Keyed by attribute name, so a second edit of the same slot replaces the first; a non-empty
     * map is what lets tryValueChanged go through.
     */
    protected Map<String, AttributeValue> _updates;

    protected JButton _button = new JButton("Edit");

    /**
     * Sample context whose create, copy, delete and notify operations do nothing; it builds nested
     * embedded objects and shows the widget in a frame.
     */
    public static class Test implements ComplexObjectContext {

        /**
         * Returns true once the frame is shown; neither stream is read or written.
         */
        public boolean test(InputStream is, PrintStream os) {
            EmbeddedObject ob = createEmbeddedObject(2);

            EmbeddedObjectEditorWidget widget = new EmbeddedObjectEditorWidget();
            widget.setConstraint(null);
            widget.setValue(ob);

            JFrame frame = new JFrame();
            frame.getContentPane().add(widget);
            frame.setSize(100, 100);
            frame.setVisible(true);

            return true;
        }

        /**
         * Recursive: nestLevel 2 gives an object at level 2 holding one at level 1, which holds
         * one at level 0 whose nested object is null.
         */
        public EmbeddedObject createEmbeddedObject(int nestLevel) {
            EmbeddedObject nestedObject = nestLevel == 0 ? null : createEmbeddedObject(nestLevel - 1);
            
            EmbeddedObject complexObject = new EmbeddedObject() {
                public int _nestLevel = nestLevel;
                
                EmbeddedObject _nestedObject = nestedObject;
                
                @Override
                public Collection<ElementProperty> getProperties() {
                    List<ElementProperty> props = new ArrayList<ElementProperty>();
                    // The int level is reported as a Double property, and updateProperty below
                    // ignores any edit to it.
                    props.add(new ElementProperty("_nestLevel", "Double", false, new Double(_nestLevel)));
                    props.add(new ElementProperty("_nestedObject", "EmbeddedObject", false, _nestedObject));
                    return props;
                }
                
                @Override
                public void updateProperty(AttributeValue propValue) {}
            };
            return complexObject;
        }
        
        public void createNewObject(ElementProperty container, String type, 
                                    Object key, ComplexObjectEditorWidget requestor) {}
        
        public void createCopyObject(ElementProperty container, Object source, 
                                     Object key, ComplexObjectEditorWidget requestor) {}
        
        public void deleteObject(ElementProperty ep, Object deleteObject, 
                                 Object key, ComplexObjectEditorWidget requestor) {}

        public Collection<?> getDomainValues(ElementProperty map, String domainString)  {
            return null;
        }

        public Object getContextForProperty(ElementProperty ep) {
            return this;
        }

        public void notifyEdit(ElementProperty embeddedObject, int editStage) { }
    }

    /**
     * The button opens the dialog with this widget as its source, so the dialog's owner is the
     * window that holds the widget.
     */
    public EmbeddedObjectEditorWidget() {
        _updates = new HashMap<String, AttributeValue>();

        _button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                showPropertiesDialog();
            }
        });
        add(_button);
    }

    public static boolean test(InputStream is, PrintStream os) {
        Test testClass = new Test();
        return testClass.test(is, os);
    }

    public void setSlotChangeListener(SlotChangeListener listener) {
        _slotChangeListener = listener;
    }

    public void finishDelete(ElementProperty ep, Object key, Object deleteObject) {}

    public void finishCreate(ElementProperty ep, Object key, Object newObject) {}

    public void setEditedProperty(ElementProperty ep) {
        _editedProperty = ep;
    }

    /**
     * A value that is not an EmbeddedObject throws ClassCastException here; the panel is not
     * rebuilt until the next open.
     */
    public void setValue(Object o) {
        _embeddedObject = (EmbeddedObject) o;
        _bUpdate = true;
    }

    public Object getValue() throws Exception {
        return _embeddedObject;
    }

    public JComponent getEditor() {
        return this;
    }

    @Override
    public void setContext(Object context) {
        super.setContext(context);
        _context = context;
    }

    /**
     * Record first, then apply to the object, then forward, so _updates already holds the edit
     * when the outer listener runs.
     */
    public void slotValueChanged(AttributeValue slot, Object context) {
        _updates.put(slot.getAttribute(), slot);
        if (_embeddedObject != null) {
            _embeddedObject.updateProperty(slot);
        }
        if (_slotChangeListener != null) {
            _slotChangeListener.slotValueChanged(slot, context);
        }
    }
    
    /**
     * Slot additions are only forwarded; nothing is recorded or applied here.
     */
    public void slotAdded(String description, TypeMultiplicity type, Object context) {
        if (_slotChangeListener != null) {
            _slotChangeListener.slotAdded(description, type, context);
        }
    }
    
    public void slotRemoved(String description, Object context) {
        if (_slotChangeListener != null) {
            _slotChangeListener.slotRemoved(description, context);
        }
    }

    /**
     * Stage 1 is sent when the dialog opens and stage 2 when OK closes it.
     */
    protected void notifyEdit(int editStage) {
        if (_context instanceof ComplexObjectContext && _editedProperty != null) {
            ((ComplexObjectContext) _context).notifyEdit(_editedProperty, editStage);
        }
    }

    /**
     * A new dialog is built on every call; a new EditorPanel is built only when _bUpdate is set
     * (or none exists yet), so a repeat open with no new value reuses the filled panel.
     */
    private JDialog createPropertiesDialog(Component source) {
        if (_editorPanel == null || _bUpdate) {
            _editorPanel = new EditorPanel(this, UserAuthority.UserLevel.READ_ONLY);
        }
        
        // SwingUtilities returns null when the source is not inside a window, and the dialog then
        // has no owner.
        Window parent = SwingUtilities.getWindowAncestor(source);
        final HighlightedDialog dialog = new HighlightedDialog(parent);
        
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                hidePropertiesDialog(dialog);
            }
        });
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(okButton, BorderLayout.SOUTH);
        mainPanel.add(_editorPanel, BorderLayout.CENTER);

        dialog.setTitle(_editedProperty == null ? "Unknown" : _editedProperty.getName());
        dialog.setModal(false); // don't stop the app
        dialog.getContentPane().add(mainPanel);
        dialog.highlightContents();
        dialog.setSize(EmbeddedEditorComponentListener.getEmbeddedComponentSize(dialog, 3));
        dialog.setLocation(EmbeddedEditorComponentListener.getEmbeddedComponentLocation(dialog, 3));
        return dialog;
    }
    
    /**
     * Order: hide, stop tracking the dialog, report stage 2, then give tryValueChanged the chance
     * to report the recorded edits.
     */
    private void hidePropertiesDialog(JDialog dialog) {
        dialog.setVisible(false);
        EmbeddedEditorComponentListener.unregisterEditorComponent(dialog);
        notifyEdit(2);
        tryValueChanged();
    }
    
    public void showPropertiesDialog() {
        showPropertiesDialog(this);
    }

    /**
     * createPropertiesDialog must run before _bUpdate is cleared below, because it uses the flag
     * to decide whether to build a fresh panel; that fresh panel is the one filled here.
     */
    public void showPropertiesDialog(Component source) {
        JDialog propertiesDialog = createPropertiesDialog(source);
        
        // The properties list is empty when no object is set.
        if (_bUpdate) {
            _bUpdate = false;
            // The properties are copied into a new list, so the removals below do not touch the
            // collection returned by the object.
            List<ElementProperty> properties = _embeddedObject == null ? new ArrayList<ElementProperty>() : 
                new ArrayList<ElementProperty>(_embeddedObject.getProperties());
            // keep only the properties that have flag 3 set
            for (int ii = properties.size() - 1; ii >= 0; ii--) {
                // Walking from the end lets remove(index) drop entries without skipping any; with
                // three properties where only the middle one lacks flag 3, index 2 is kept, index
                // 1 is removed, and index 0 is kept.
                ElementProperty property = properties.get(ii);
                if (!property.getFlag(3)) {
                    properties.remove(ii);
                }
            }
            _editorPanel.initialize(properties, new ArrayList(), null, _context);
        }

        // The context hears stage 1 before the dialog is registered and made visible.
        notifyEdit(1);
        EmbeddedEditorComponentListener.registerEditorComponent(propertiesDialog);
        propertiesDialog.setVisible(true);
    }

    @Override
    public void tryValueChanged() {
        // With no recorded edit, closing the dialog reports nothing upward.
        if (_updates.size() > 0) {
            super.tryValueChanged();
        }
    }

    public void setEditable(boolean editable) {
    }

    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        // Focus goes to the Edit button, since the property editors live in the separate dialog.
        return _button;
    }

}
