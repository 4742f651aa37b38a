package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

/**
 * Edits a list value whose length is fixed: one editor widget of the item type per item, laid out
 * one under the other. Items can be changed but none added or removed.
 */
public class FixedSizeListEditorWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    private final String _itemType;
    private final List<EditorWidget> _itemWidgets = new ArrayList<EditorWidget>();
    /**
     * Remembered so that widgets rebuilt by setValue get the current editability.
     */
    private boolean _editable = true;

    /**
     * @param itemType the type name of the list's items; each item gets the widget the editor
     *            widget factory maps to that (single) type
     */
    public FixedSizeListEditorWidget(String itemType) {
        _itemType = itemType;
        setLayout(new GridBagLayout());
    }

    /**
     * Rebuilds one item widget per element of the given collection (null counts as empty).
     */
    @Override
    public void setValue(Object value) {
        List<Object> items = new ArrayList<Object>();
        // Any single non-collection value becomes a one-item list, and null gives no items.
        if (value instanceof Collection) {
            items.addAll((Collection<?>) value);
        } else if (value != null) {
            items.add(value);
        }

        // All old item widgets are dropped; the length of the list is fixed by the latest
        // setValue.
        removeAll();
        _itemWidgets.clear();

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        for (Object item : items) {
            // Multiplicity false gives each item a single-value widget.
            EditorWidget itemWidget = Slot.getEditorWidgetFactory().createEditorWidget(new TypeMultiplicity(_itemType, false));
            itemWidget.setValue(item);
            itemWidget.setEditable(_editable);
            itemWidget.setValueChangeListener(new ValueChangeListener() {
                public void valueChanged(Object source) {
                    // an item changed: report the whole list
                    tryValueChanged();
                }
            });
            _itemWidgets.add(itemWidget);
            add(itemWidget, gbc);
            gbc.gridy++;
        }

        // The baseline is the new list of items, so any item widget's edit counts as a change to
        // the whole list.
        _oldValue = items;
        // Revalidation is needed because components were swapped after the panel may already be
        // showing.
        revalidate();
        repaint();
    }

    /**
     * Returns a new list of the item widgets' current values, in order.
     */
    @Override
    public Object getValue() throws Exception {
        List<Object> values = new ArrayList<Object>(_itemWidgets.size());
        for (EditorWidget itemWidget : _itemWidgets) {
            values.add(itemWidget.getValue());
        }
        return values;
    }

    @Override
    public void setEditable(boolean editable) {
        _editable = editable;
        for (EditorWidget itemWidget : _itemWidgets) {
            itemWidget.setEditable(editable);
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        // With no items, nothing is offered for focus.
        return _itemWidgets.isEmpty() ? null : _itemWidgets.get(0).getFirstComponentToFocus();
    }
}
