/*
 * Edits a ShapeEnum value through a combo box whose entries are drawn as filled black polygons
 * instead of text. The choice is stored in _currentShape and passed to tryValueChanged, inherited
 * from EditorWidget, along two paths. An action listener does this on every combo action, while
 * itemStateChanged skips a selection equal to _oldValue. setValue loads an outside value and also
 * records it as _oldValue, so picking that same shape again is not reported by itemStateChanged.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.plugins.plot.component.ShapeEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ShapeWidget extends EditorWidget implements ItemListener
{
    /**
     * Renders every entry, including the closed box at index -1, as a square shape icon whose side
     * is the height given at construction; no text is ever set.
     */
    private class ShapeCellRenderer extends JLabel implements ListCellRenderer {
        private int _height;

        public ShapeCellRenderer(int height) {
            super();
            _height = height;
        }

        public Component getListCellRendererComponent(
            JList list,
         Object value,            // value to display
         int index,               // cell index
         boolean isSelected,      // is the cell selected
         boolean cellHasFocus)    // the list and the cell have the focus
        {
            // Only rows of the open list get the selection background; the closed box itself stays
            // transparent.
            if (index >= 0 && isSelected) {
                setOpaque(true);
                setBackground(list.getSelectionBackground());
            }
            else
                setOpaque(false);

            // A null value, as when nothing is selected yet, gives an icon that paints nothing.
            setIcon(new ShapeIcon((ShapeEnum) value, _height));

            return this;
        }
    }

    private class ShapeIcon implements Icon {
        private ShapeEnum _shape;
        private int _baseLength;

        public ShapeIcon(ShapeEnum shape, int baseLength) {
            _shape = shape;
            _baseLength = baseLength;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (_shape != null) {
                g.setColor(Color.BLACK);
                // The polygon is scaled to 80% of the icon side, so a 24-pixel icon gets a 19.2
                // shape placed at the icon's x, y.
                g.fillPolygon(_shape.getPolygon(getIconHeight() * 0.8, x, y));
            }
        }

        public int getIconWidth() {
            return _baseLength;
        }

        public int getIconHeight() {
            return _baseLength;
        }

    }

    private static final long serialVersionUID = 1L;
    private final JComboBox _comboBox;
    private ShapeEnum _currentShape;

    public ShapeWidget() {
        _comboBox = new JComboBox<ShapeEnum>(ShapeEnum.values());
        // Cleared before any listener is added, so the widget starts empty without reporting
        // anything.
        _comboBox.setSelectedItem(null);
        _comboBox.addActionListener( e -> {
            _currentShape = (ShapeEnum) _comboBox.getSelectedItem();
            tryValueChanged();
        });
        _comboBox.addItemListener(this);
        // The height is read once the combo holds all values but before this renderer is set, so
        // it comes from the default renderer's size.
        _comboBox.setRenderer(new ShapeCellRenderer((int)_comboBox.getPreferredSize().getHeight()));
        setLayout(new BorderLayout());
        add(_comboBox, BorderLayout.CENTER);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Each repaint reselects the stored shape, keeping the combo in line with _currentShape;
        // nothing else is painted here.
        if (_currentShape != null)
            _comboBox.setSelectedItem(_currentShape);
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _comboBox;
    }

    @Override
    public Object getValue() throws Exception {
        return _currentShape;
    }

    @Override
    public void setEditable(boolean editable) {
        _comboBox.setEnabled(editable);

    }

    @Override
    public void setValue(Object obj) {
        _currentShape = (ShapeEnum) obj;
        _comboBox.setSelectedItem(obj);
        repaint();
        // Recording the loaded value lets itemStateChanged treat a later pick of the same shape as
        // no change.
        _oldValue = _currentShape;
    }

    @Override
    public boolean shouldShow() {
        return true;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored; a change to a non-null item also fires a SELECTED event
        // for it.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        ShapeEnum newChoice = (ShapeEnum) _comboBox.getSelectedItem();
        // Picking the shape recorded as _oldValue only restores _currentShape, while any other
        // choice is reported and then becomes the new _oldValue.
        if (newChoice != null && newChoice.equals(_oldValue)) {
            _currentShape = (ShapeEnum) _oldValue;
        } else {
            _currentShape = newChoice;
            tryValueChanged();
            _oldValue = _currentShape;
        }

    }


}
