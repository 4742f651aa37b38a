/*
 * Builds the label and editor widget for each property sheet row from an ElementProperty, and
 * wires every widget so that its changes reach the CustomPropertySheet as an AttributeValue named
 * after the property. A non-aggregate Boolean becomes a check box that carries the label text and
 * has no separate label; other types come from Slot's editor widget factory, with date and string
 * list widgets adjusted afterwards. A two-property group whose first property is a plain Boolean
 * becomes a ToggleWidget. setPropertySheet must be called before any widget reports a change,
 * because the listeners send every change to that sheet. Subclasses can change label text, widget
 * choice and check box handling through the protected methods.
 */
package com.drarator.aurora.ui.view.dynamicslots.embedded;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.view.dynamicslots.BooleanWidget;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.FixedSizeListEditorWidget;
import com.drarator.aurora.ui.view.dynamicslots.Slot;
import com.drarator.aurora.ui.view.dynamicslots.StringListWidget;
import com.drarator.aurora.ui.view.dynamicslots.ToggleWidget;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.dynamicslots.ValueChangeListener;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.ui.view.dynamicslots.BoeingDatePanelWidget;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PropertySheetComponentFactory {

    /**
     * Receives every value change from widgets built here; null until setPropertySheet is called.
     */
    private CustomPropertySheet _propSheet;

    public void setPropertySheet(CustomPropertySheet propSheet) {
        _propSheet = propSheet;
    }

    /**
     * Returns null for Boolean check box rows; otherwise gives a right-aligned label, so a
     * property named Color is labelled "Color:".
     */
    public JLabel createLabel(ElementProperty elProp) {
        if (shouldCreateBooleanWidgetWithCheckBoxText(elProp)) {
            return null;
        }
        return new JLabel(getLabelText(elProp) + ":", SwingConstants.RIGHT);
    }

    /**
     * The value is set before the listener is attached, so any event fired while the initial value
     * is loaded reaches no sheet.
     */
    public EditorWidget createEditorWidget(ElementProperty elProp) {
        EditorWidget editorWidget = doCreateEditorWidget(elProp);
        editorWidget.setValue(elProp.getValue());
        editorWidget.setValueChangeListener(new MyValueChangeListener(elProp));
        return editorWidget;
    }

    /**
     * Groups get no separate label; the toggle's check box shows the first property's name
     * instead.
     */
    public JLabel createLabel(CustomPropertySheet.ElementPropertyGroup elPropGroup) {
        return null;
    }

    /**
     * Only one shape is handled: exactly two properties whose first is a non-aggregate Boolean.
     * Any other group throws. An aggregate second property gets a fixed-size list editor; any
     * other gets the factory's widget.
     */
    public EditorWidget createEditorWidget(CustomPropertySheet.ElementPropertyGroup elPropGroup) {
        if (elPropGroup.getProperties().size() == 2) {
            ElementProperty elProp1 = elPropGroup.getProperties().get(0);
            ElementProperty elProp2 = elPropGroup.getProperties().get(1);
            if ("Boolean".equals(elProp1.getType()) && !elProp1.isAggregate()) {
                EditorWidget valueWidget;
                if (elProp2.isAggregate()) {
                    valueWidget = new FixedSizeListEditorWidget(elProp2.getType());
                } else {
                    valueWidget = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity(elProp2.getType(), elProp2.isAggregate()));
                }
                ToggleWidget toggleWidget = new ToggleWidget(valueWidget);
                BooleanWidget booleanWidget = toggleWidget.getBooleanWidget();
                // Assumes the Boolean widget's first focus component is a JCheckBox.
                JCheckBox checkBox = (JCheckBox) booleanWidget.getFirstComponentToFocus();
                (checkBox).setText(getLabelText(elProp1));
                booleanWidget.setValueChangeListener(new MyValueChangeListener(elProp1));
                valueWidget.setValueChangeListener(new MyValueChangeListener(elProp2));
                // Unboxing requires the first property's value to be a non-null Boolean.
                boolean visible = (Boolean) elProp1.getValue();
                Object value = elProp2.getValue();
                toggleWidget.setValue(new ToggleWidget.ToggleWidgetConfig(visible, value));
                return toggleWidget;
            }
        }
        throw new UnsupportedOperationException("Could not create EditorWidget for Property Group "+elPropGroup.getGroupId());
    }

    protected String getLabelText(ElementProperty elProp) {
        return elProp.getName();
    }

    /**
     * Chooses between a labelled check box and a factory widget using the same test as
     * createLabel, so a row never gets both a label and check box text.
     */
    protected EditorWidget doCreateEditorWidget(ElementProperty elProp) {
        EditorWidget editorWidget;

        if (shouldCreateBooleanWidgetWithCheckBoxText(elProp)) {
            BooleanWidget bWidget = new BooleanWidget();
            JCheckBox checkBox = bWidget.getCheckBox();
            checkBox.setText(getLabelText(elProp));
            editorWidget = (bWidget);
        } else {
            TypeMultiplicity type = new TypeMultiplicity(elProp.getType(), elProp.isAggregate());
            editorWidget = Slot.getEditorWidgetFactory().createEditorWidget(type);
            if (editorWidget instanceof BoeingDatePanelWidget) {
                adjustDateWidget((BoeingDatePanelWidget) editorWidget);
            } else if (editorWidget instanceof StringListWidget) {
                // String lists get a fixed 250 by 100 preferred and minimum size.
                editorWidget.setPreferredSize(new Dimension(250, 100));
                editorWidget.setMinimumSize(new Dimension(250, 100));
            }
        }

        return editorWidget;
    }

    /**
     * Hook: returning false makes Booleans use the factory widget and a separate label.
     */
    protected boolean shouldIncludeCheckBoxTextForBooleanWidgets() {
        return true;
    }

    protected boolean shouldCreateBooleanWidgetWithCheckBoxText(ElementProperty elProp) {
        if ("Boolean".equals(elProp.getType()) && !elProp.isAggregate() && shouldIncludeCheckBoxTextForBooleanWidgets()) {
            return true;
        }
        return false;
    }

    /**
     * The current date is read before rebuild and put back afterwards, with the shift and infinity
     * options turned off.
     */
    private void adjustDateWidget(BoeingDatePanelWidget dateWidget) {
        ShaiCalendar date = (ShaiCalendar)extractValue(dateWidget);
        dateWidget.setShowShift(false);
        dateWidget.setShowInfinity(false);
        dateWidget.rebuild();
        dateWidget.setValue(date);
    }

    /**
     * Yields null when getValue throws.
     */
    private Object extractValue(EditorWidget editorWidget) {
        try {
            return editorWidget.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Pairs a widget with its property so that each change is sent to the sheet under that
     * property's name.
     */
    private class MyValueChangeListener implements ValueChangeListener {
        private final ElementProperty _elProp;

        private MyValueChangeListener(ElementProperty elProp) {
            _elProp = elProp;
        }

        public void valueChanged(Object newValue) {
            AttributeValue attrVal = new AttributeValue(_elProp.getName(), newValue);
            _propSheet.valueChanged(attrVal);
        }
    }


}
