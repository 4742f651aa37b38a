package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.plugins.plot.component.FillPattern;
import com.drarator.aurora.ui.plugins.plot.component.FillPatternPaintProvider;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Combo-box editor for a FillPattern's pattern, with a spinner for its tile edge length; starts with
 * no pattern selected, so getValue returns null until the user picks a pattern or setValue is called.
 */
public class FillPatternWidget extends EditorWidget
{
    private static final long serialVersionUID = 1L;
    private final JComboBox<FillPattern.Pattern> _comboBox;
    private final JSpinner _tileSpinner;

    public FillPatternWidget() {
        // Items are the enum constants in declaration order.
        _comboBox = new JComboBox<FillPattern.Pattern>(FillPattern.Pattern.values());
        // A JComboBox built from an array selects its first item by default, so the selection is
        // cleared explicitly.
        _comboBox.setSelectedItem(null);
        _comboBox.addActionListener( e -> tryValueChanged());
        // The tile size starts at the minimum and stays within TILE_SIZE_MIN..TILE_SIZE_MAX in
        // steps of 1.
        _tileSpinner = new JSpinner(new SpinnerNumberModel(FillPatternPaintProvider.TILE_SIZE_MIN,
                FillPatternPaintProvider.TILE_SIZE_MIN, FillPatternPaintProvider.TILE_SIZE_MAX, 1));
        _tileSpinner.addChangeListener( e -> tryValueChanged());
        setLayout(new BorderLayout());
        add(_comboBox, BorderLayout.CENTER);
        add(_tileSpinner, BorderLayout.EAST);
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _comboBox;
    }

    @Override
    public Object getValue() throws Exception {
        FillPattern.Pattern pattern = (FillPattern.Pattern) _comboBox.getSelectedItem();
        // The cast works because a SpinnerNumberModel built from ints holds Integer values. The
        // tile size is ignored while no pattern is selected.
        return (pattern == null) ? null : new FillPattern((Integer) _tileSpinner.getValue(), pattern);
    }

    @Override
    public void setEditable(boolean editable) {
        _comboBox.setEnabled(editable);
        _tileSpinner.setEnabled(editable);
    }

    @Override
    public void setValue(Object obj) {
        FillPattern fillPattern = (FillPattern) obj;
        // A null value leaves the spinner at its previous tile size.
        if (fillPattern != null)
            _tileSpinner.setValue(fillPattern.getTileEdgeLength());
        _comboBox.setSelectedItem((fillPattern == null) ? null : fillPattern.getPattern());
        // Recording the set value as _oldValue makes the same pattern and tile size not count as a
        // change.
        _oldValue = fillPattern;
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

}
