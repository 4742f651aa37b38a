/*
 * Lays out a column of label-and-editor rows built from a PropertySheetConfiguration by a
 * PropertySheetComponentFactory, and buffers edits to an embedded object until they are applied or
 * discarded. setEmbeddedObject rebuilds every row and records each widget's current value as its
 * base. valueChanged queues an edit against the current object and tells the pending-edit
 * listeners. applyEdits writes each queued edit to its object, forwards it to the slot change
 * listener and makes the current values the new bases. clearEdits drops the queue and restores the
 * widgets to their bases.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.plugins.plot.config.ScheduleDefinition;
import com.drarator.aurora.ui.view.dynamicslots.BooleanWidget;
import com.drarator.aurora.ui.view.dynamicslots.DoubleFieldWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.FontChooserWidget;
import com.drarator.aurora.ui.view.dynamicslots.SlotChangeListener;
import com.drarator.aurora.ui.view.dynamicslots.ToggleWidget;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.ui.view.dynamicslots.BoeingDatePanelWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class CustomPropertySheet
    extends JPanel {
    private static final long serialVersionUID = 1085244818311326082L;
    private final PropertySheetConfiguration _psConfig;
    private final PropertySheetComponentFactory _pscFactory;
    private final JPanel _mainPanel;
    private EmbeddedObject _embeddedObject;
    /**
     * Edits not yet applied, each tied to the embedded object that was current when it arrived;
     * setEmbeddedObject does not clear this list.
     */
    private final List<EditInfo> _pendingEdits;
    private final List<EditorWidget> _editorWidgets;
    /**
     * Each widget's value as of the last rebuild or apply, which clearEdits restores.
     */
    private final Map<EditorWidget, Object> _baseValuesForWidgets;
    private SlotChangeListener _scListener; // Used to propagate change back to the owning element

    private final List<PropertySheetPendingEditListener> _pendingEditListeners = new ArrayList<>();
    private final List<RowCreationListener> _rowCreationListeners = new ArrayList<>();

    public CustomPropertySheet(PropertySheetConfiguration psConfig,
        PropertySheetComponentFactory pscFactory) {
        super(new BorderLayout());

        _psConfig = psConfig;
        _pscFactory = pscFactory;

        _mainPanel = new JPanel(new GridBagLayout());
        // The rows sit in the NORTH slot so they keep their preferred heights at the top instead
        // of stretching to fill the sheet.
        add(_mainPanel, BorderLayout.NORTH);

        _pendingEdits = new ArrayList<>();
        _editorWidgets = new ArrayList<>();
        _baseValuesForWidgets = new HashMap<>();
    }

    /**
     * The rows come from the configuration and factory, not from the argument. The argument only
     * becomes the target of later edits, so the configuration must be complete before this is
     * called.
     */
    public void setEmbeddedObject(EmbeddedObject embeddedObject) {
        _mainPanel.removeAll();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;

        List<Object[]> labelWidgetPairs = getLabelAndEditorWidgetPairs();
        for (int i = 0; i < labelWidgetPairs.size(); i++) {
            Object[] labelWidgetPair = labelWidgetPairs.get(i);
            JLabel label = (JLabel) labelWidgetPair[0];
            EditorWidget editorWidget = (EditorWidget) labelWidgetPair[1];
            // Every row but the last gets a one-pixel separator below it; with three rows the
            // bottom borders are 1, 1 and 0.
            int bottomBorderSize = i < labelWidgetPairs.size()-1 ? 1 : 0;

            JPanel editorWidgetPanel = buildEditorWidgetPanel(label, editorWidget, bottomBorderSize);

            gbc.gridy = i;
            _mainPanel.add(editorWidgetPanel, gbc);            
        }

        adjustLabelWidths(labelWidgetPairs);

        validate();
        repaint();

        // The widget list is replaced only after the new rows are built, and before the base
        // values are read from it.
        _editorWidgets.clear();
        for (Object[] labelWidgetPair : labelWidgetPairs) {
            _editorWidgets.add((EditorWidget) labelWidgetPair[1]);            
        }
        
        _embeddedObject = embeddedObject;
        
        refreshBaseValuesForWidgetsMap();   // Build map containing the value of the widgets before the user has made any edits
    }
    
    public void addRowCreationListener(RowCreationListener listener) {
        _rowCreationListeners.add(listener);
    }
       
    /**
     * Walks the configured rows in order, asking the factory for a widget per property or property
     * group. Rows whose widget is null are left out, and a null label marks a widget that stands
     * for a Boolean field.
     */
    private List<Object[]> getLabelAndEditorWidgetPairs() {
        List<Object[]> pairs = new ArrayList<>();
        for (I_RowData rowData : _psConfig._rowData) {
            if (rowData instanceof PropertyRowData) {
                ElementProperty elProp = ((PropertyRowData) rowData)._elProp;
                EditorWidget editorWidget = _pscFactory.createEditorWidget(elProp);
                if (editorWidget != null) {
                    JLabel label = _pscFactory.createLabel(elProp);
                    pairs.add(new Object[]{label, editorWidget});
                    
                    // Row creation listeners hear only about single-property rows, not group rows.
                    _rowCreationListeners.forEach(l -> l.rowCreated(elProp, label, editorWidget));
                }
            } else if (rowData instanceof PropertyGroupRowData) {
                ElementPropertyGroup elPropGroup = ((PropertyGroupRowData) rowData)._elPropGroup;
                EditorWidget editorWidget = _pscFactory.createEditorWidget(elPropGroup);
                if (editorWidget != null) {
                    JLabel label = _pscFactory.createLabel(elPropGroup);
                    pairs.add(new Object[]{label, editorWidget});
                }
            } 
        }
        
        return pairs;
    }

    private void adjustLabelWidths(List<Object[]> labelWidgetPairs) {
        List<JLabel> labels = new ArrayList<>();
        for (Object[] labelWidgetPair : labelWidgetPairs) {
            JLabel label =  (JLabel) labelWidgetPair[0];
            if (label != null) {
                labels.add(label);
            }
        }
        
        // Labels are widened to the widest one so the editors line up; preferred widths 40, 65 and
        // 50 all become 65.
        adjustComponentWidths(labels);

        // Now we do the same for a set of check boxes that have no label but represent a Boolean field instead
        
        List<JCheckBox> checkBoxes = new ArrayList<>();        
        for (Object[] labelWidgetPair : labelWidgetPairs) {
            JLabel label =  (JLabel) labelWidgetPair[0];
            EditorWidget widget = (EditorWidget) labelWidgetPair[1];
            // Unlabelled toggle rows have no label to align, so their check boxes are given a
            // common width of their own.
            if (label == null && widget instanceof ToggleWidget) {
                BooleanWidget booleanWidget = ((ToggleWidget)widget).getBooleanWidget();
                checkBoxes.add(booleanWidget.getCheckBox());
            }
        }
        adjustComponentWidths(checkBoxes);
    }

    
    /**
     * Sets every component's preferred width to the largest preferred width in the list while
     * keeping each one's own height; an empty list is left as it is.
     */
    private void adjustComponentWidths(List<? extends JComponent> components) {
        int maxWidth = 0;
        for (JComponent component : components) {
            maxWidth = Math.max(maxWidth, component.getPreferredSize().width);
        }
        
        for (JComponent label : components) {
            Dimension labelSize = label.getPreferredSize();
            label.setPreferredSize(new Dimension(maxWidth, labelSize.height));
        }       
    }
    
    private JPanel buildEditorWidgetPanel(JLabel label, EditorWidget editorWidget, int bottomBorderSize) {
        JPanel editorWidgetPanel = new JPanel(new BorderLayout());


        // The label and the wrapped widget go in a subpanel placed WEST, so the row does not
        // stretch the widget across the full width of the sheet.
        JPanel subpanel = new JPanel(new BorderLayout());
        if (label != null) {
            Border insideBorder = BorderFactory.createEmptyBorder(0, 2, 0, 4); 
            label.setBorder(insideBorder);
            subpanel.add(label, BorderLayout.WEST);
        }

        JPanel editorWidgetWrapper = new JPanel(new BorderLayout());
        editorWidgetWrapper.add(editorWidget);
        int topBottomBuffer = calculateTopAndBottomBuffersForEditorWidget(editorWidget);
        int leftBuffer = calculateLeftBufferForEditorWidget(label, editorWidget);
        // For a labelled DoubleFieldWidget this gives an empty border of 8 top, 4 left, 8 bottom
        // and 2 right.
        Border bdr1 = BorderFactory.createEmptyBorder(topBottomBuffer, leftBuffer, topBottomBuffer, 2);
        editorWidgetWrapper.setBorder(bdr1);

        subpanel.add(editorWidgetWrapper);

        editorWidgetPanel.add(subpanel, BorderLayout.WEST);
        Border bdr2 = BorderFactory.createMatteBorder(0, 0, bottomBorderSize, 0, Color.lightGray);
        editorWidgetPanel.setBorder(bdr2);
        
        return editorWidgetPanel;
    }

    /**
     * Vertical padding depends only on the widget type; the same value is used above and below.
     */
    private int calculateTopAndBottomBuffersForEditorWidget(EditorWidget editorWidget) {
        if (editorWidget instanceof BooleanWidget || editorWidget instanceof BoeingDatePanelWidget || editorWidget instanceof FontChooserWidget) {
            return 0;
        } else if (editorWidget instanceof DoubleFieldWidget) {
            // Larger buffer around double fields
            return 8;            
        } else {
            return 4;
        }
    }

    private int calculateLeftBufferForEditorWidget(JLabel label, EditorWidget editorWidget) {
        if (label == null) {
            // No label means that the widget itself represents a Boolean field of the element object
            return 0;
        } else if (editorWidget instanceof BoeingDatePanelWidget) {
            // No left buffer for the date panel widget, so it does not crowd the label
            return 0;
        } else {
            return 4;
        }
    }

    public static class PropertySheetConfiguration {
        private final List<I_RowData> _rowData = new ArrayList<>();

        public void addProperty(ElementProperty elProp) {
            if (elProp != null) {
                _rowData.add(new PropertyRowData(elProp));
            }
        }
        
        /**
         * A null property is ignored, and an index past the end is clamped, so with three rows an
         * index of 7 appends at position 3.
         */
        public void addProperty(int index, ElementProperty elProp) {
            if (elProp != null) {
                if (_rowData.size() < index) {
                    index = _rowData.size();
                }
                _rowData.add(index, new PropertyRowData(elProp));
            }
        }
        
        public void addPropertyGroup(ElementPropertyGroup elPropGroup) {
            _rowData.add(new PropertyGroupRowData(elPropGroup));
        }
        
        /**
         * The index is used as given, so it must lie between 0 and the current row count or
         * List.add throws.
         */
        public void addPropertyGroup(int index, ElementPropertyGroup elPropGroup) {
            _rowData.add(index, new PropertyGroupRowData(elPropGroup));
        }
    }
    
    public static class ElementPropertyGroup {
        private final String _groupId;
        private final List<ElementProperty> _elProps;
        
        public ElementPropertyGroup(String groupId, List<ElementProperty> elProps) {
            _groupId = groupId;
            _elProps = elProps;
        }
        
        public String getGroupId() {
            return _groupId;
        }
        
        public List<ElementProperty> getProperties() {
            return _elProps;
        }
    }

    /**
     * Marker type that lets single properties and property groups share one ordered row list;
     * getLabelAndEditorWidgetPairs tells them apart with instanceof.
     */
    private interface I_RowData {
    }
    
    private static class PropertyRowData implements I_RowData {
        private final ElementProperty _elProp;

        private PropertyRowData(ElementProperty elProp) {
            _elProp = elProp;  
        }        
    }
    
    private static class PropertyGroupRowData implements I_RowData {
        private final ElementPropertyGroup _elPropGroup;

        private PropertyGroupRowData(ElementPropertyGroup elPropGroup) {
            _elPropGroup = elPropGroup;
        }        
    }
    
    public static interface PropertySheetConfigurator {
        public void configure(PropertySheetConfiguration config, ScheduleDefinition schedDef);
    }
    
    public static interface RowCreationListener {
        public void rowCreated(ElementProperty elProp, JLabel label, EditorWidget editorWidget);
    }
    
    /**
     * setSlotChangeListener must have been called whenever edits are pending, because each applied
     * edit is forwarded to that listener.
     */
    public void applyEdits() {
        for (EditorWidget editor : _editorWidgets) {
            editor.tryValueChanged();
        }
        
        for (EditInfo editInfo : _pendingEdits) {
            // Each edit is written to the object it was queued against, which may differ from the
            // current one if the embedded object was replaced since.
            editInfo._eObj.updateProperty(editInfo._attrVal);
            
            _scListener.slotValueChanged(editInfo._attrVal, this);            
        }
        
        _pendingEdits.clear();

        refreshBaseValuesForWidgetsMap();   // The committed widget values become the new base values
        
        for (PropertySheetPendingEditListener listener : _pendingEditListeners) {
            listener.pendingEditsCleared();
        }
    }
    
    /**
     * Only the widgets are reset; queued edits are dropped without reaching any embedded object,
     * and listeners are notified just as after an apply.
     */
    public void clearEdits() {
        _pendingEdits.clear();
        for (EditorWidget editorWidget : _baseValuesForWidgets.keySet()) {
            editorWidget.setValue(_baseValuesForWidgets.get(editorWidget));
        }
        
        for (PropertySheetPendingEditListener listener : _pendingEditListeners) {
            listener.pendingEditsCleared();
        }
    }
    
    public void setSlotChangeListener(SlotChangeListener scListener) {
        _scListener =  scListener;
    }
    
    private void refreshBaseValuesForWidgetsMap() {
        _baseValuesForWidgets.clear();      // Reset
        for (EditorWidget editorWidget : _editorWidgets) {
            Object val = null;
            try {
                // A widget whose value cannot be read gets a null base, so a later clearEdits sets
                // it to null.
                val= editorWidget.getValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            _baseValuesForWidgets.put(editorWidget, val);
        }
    }
       
    private class EditInfo {
        private final EmbeddedObject _eObj;
        private final AttributeValue _attrVal;
        
        private EditInfo(EmbeddedObject eObj, AttributeValue attrVal) {
            _eObj = eObj;
            _attrVal = attrVal;
        }
    }
    
    /**
     * Queues the edit against whichever embedded object is current now; nothing is written until
     * applyEdits.
     */
    public void valueChanged(AttributeValue attrVal) {
        _pendingEdits.add(new EditInfo(_embeddedObject, attrVal));
        for (PropertySheetPendingEditListener listener : _pendingEditListeners) {
            listener.pendingEdit(attrVal); 
        }
    }
    
    public void addPendingEditListener(PropertySheetPendingEditListener listener) {
        _pendingEditListeners.add(listener);
    }
    
    /**
     * Removes only the first registration of the listener if it was added more than once.
     */
    public void removePendingEditListener(PropertySheetPendingEditListener listener) {
        _pendingEditListeners.remove(listener);
    }
}
