/*
 * A floatable Swing toolbar that builds the markup editing controls and binds them to a
 * MarkupLayer's MarkupControl: four mode toggles in one ButtonGroup, background and foreground
 * color buttons, a font button, a line weight combo and a delete button. The constructor creates
 * and lays out the controls, then calls attachToAdditionalLayer, which hands each control to the
 * layer's MarkupControl and registers a selection listener. That listener keeps the controls in
 * step with the selection: with a shape selected it shows that shape's values and enables only the
 * controls whose property interfaces the shape implements; with nothing selected it shows the
 * control's defaults.
 */
package com.drarator.aurora.ui.plugins.plot.markup;

import com.drarator.aurora.ui.plugins.plot.markup.icons.MarkupIcons;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Could act as the toolbar associated with a MarkupComponent, to allow edits to its objects. Attaches itself to a user-specified additional
 * layer.
 */
public class MarkupToolBar extends JToolBar {
    private static final long serialVersionUID = 3821769134454402283L;

    private final JToggleButton _pointerButton;
    private final ColorButton _bgColorButton;
    private final ColorButton _fgColorButton;
    private final JComboBox _weightCombo;
    private final FontButton _fontButton;
    private final JButton _deleteButton;
    private final JToggleButton _rectangleButton;
    private final JToggleButton _lineButton;
    private final JToggleButton _textBoxButton;

    public MarkupToolBar(MarkupLayer layer) {
        setRollover(true);
        setFloatable(true);

        _pointerButton = new JToggleButton(MarkupIcons.CURSOR);
        _pointerButton.setToolTipText("Normal editing mode");

        _rectangleButton = new JToggleButton(MarkupIcons.RECTANGLE);
        _rectangleButton.setToolTipText("Rectangle drawing mode");
        _lineButton = new JToggleButton(MarkupIcons.LINE);
        _lineButton.setToolTipText("Line drawing mode");
        _textBoxButton = new JToggleButton(MarkupIcons.TEXTBOX);
        _textBoxButton.setToolTipText("Text box drawing mode");

        // Starting colors, weight and font come from the layer's MarkupControl, the same values
        // the selection listener restores when nothing is selected.
        _bgColorButton = new ColorButton.BackgroundColorButton(layer.getControl()
                .getBackgroundColor());
        _bgColorButton.setToolTipText("Set background color");
        _fgColorButton = new ColorButton.ForegroundColorButton(layer.getControl()
                .getForegroundColor());
        _fgColorButton.setToolTipText("Set foreground color");

        // The weights are boxed Floats, and LineWeightRenderer casts every value it renders to
        // Float, so any items added here must stay Floats.
        _weightCombo = new JComboBox(new Float[] { 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f,
                5.0f, 6.0f, 7.0f });
        // Allow display of line weights in combo
        _weightCombo.setRenderer(new LineWeightRenderer());
        // Ensure that toolbar doesnt get bigger than it needs to
        _weightCombo.setMaximumSize(_weightCombo.getPreferredSize());
        _weightCombo.setSelectedItem(layer.getControl().getLineWeight());

        _fontButton = new FontButton(layer.getControl().getFont());
        _fontButton.setPreferredSize(new Dimension(25, 25));
        _fontButton.updateIcon();
        _fontButton.setToolTipText("Set display font");

        _deleteButton = new JButton(GuiUtil.GARBAGE_ICON);
        _deleteButton.setToolTipText("Delete the selected markup element");

        // The group keeps at most one of the four modes selected; the pointer button belongs to
        // it, so choosing it deselects any drawing mode.
        ButtonGroup group = new ButtonGroup();
        group.add(_pointerButton);
        group.add(_rectangleButton);
        group.add(_lineButton);
        group.add(_textBoxButton);

        add(_pointerButton);
        add(_rectangleButton);
        add(_lineButton);
        add(_textBoxButton);

        addSeparator();

        add(_bgColorButton);
        add(_fgColorButton);
        add(_fontButton);
        add(_weightCombo);

        addSeparator();

        add(_deleteButton);

        // Called last because it hands every control to the layer's MarkupControl, so all of them
        // must already exist.
        attachToAdditionalLayer(layer);
    }

    /**
     * May be called again for further layers; each call points that layer's control at this
     * toolbar, binds the same buttons to it and adds another selection listener, so one toolbar
     * can serve several layers.
     */
    public void attachToAdditionalLayer(MarkupLayer layer) {
        MarkupControl control = layer.getControl();
        control.setAttachedToolBar(this);

        control.attachToModeButton(_pointerButton, MarkupControl.DrawingMode.OFF, layer);
        control.attachToModeButton(_rectangleButton, MarkupControl.DrawingMode.RECTANGLE,
                layer);
        control.attachToModeButton(_lineButton, MarkupControl.DrawingMode.LINE, layer);
        control.attachToModeButton(_textBoxButton, MarkupControl.DrawingMode.TEXT_BOX,
                layer);

        control.attachToBackgroundButton(_bgColorButton, layer);
        control.attachToForegroundButton(_fgColorButton, layer);
        control.attachToWeightCombo(_weightCombo, layer);
        control.attachToFontButton(_fontButton, layer);
        control.attachToDeleteButton(_deleteButton, layer);

        // The listener keeps the control it was attached through so that clearing the selection
        // restores that control's defaults.
        layer.getSelectionModel().addMarkupSelectionListener(
                new MyMarkupSelectionListener(control));
    }

    /** Used for "external" synchronization with selection model */
    void selectNormalMode() {
        // doClick fires the button's action listeners as a user click would, and the ButtonGroup
        // then deselects the other mode buttons.
        _pointerButton.doClick();
    }

    private class MyMarkupSelectionListener implements MarkupSelectionListener {
        private final MarkupControl _control;

        public MyMarkupSelectionListener(MarkupControl control) {
            _control = control;
        }

        @Override
        public void selectionUpdated(MarkupComponent previous, MarkupComponent selected) {
            if (selected != null) {
                MarkupShape shape = selected.getShape();
                // Each capability is checked on its own; e.g. a MarkupTextBox implements the
                // background, foreground and font interfaces but not LineWeightShape, so selecting
                // one enables both color buttons and the font button and disables the weight
                // combo.
                if (shape instanceof MarkupShape.BackgroundColorShape) {
                    MarkupShape.BackgroundColorShape bgShape = (MarkupShape.BackgroundColorShape) shape;
                    _bgColorButton.setColor(bgShape.getBackgroundColor());
                    _bgColorButton.setEnabled(true);
                } else {
                    _bgColorButton.setEnabled(false);
                }

                if (shape instanceof MarkupShape.ForegroundColorShape) {
                    MarkupShape.ForegroundColorShape fgShape = (MarkupShape.ForegroundColorShape) shape;
                    _fgColorButton.setColor(fgShape.getForegroundColor());
                    _fgColorButton.setEnabled(true);
                } else {
                    _fgColorButton.setEnabled(false);
                }

                if (shape instanceof MarkupShape.LineWeightShape) {
                    MarkupShape.LineWeightShape lwShape = (MarkupShape.LineWeightShape) shape;
                    _weightCombo.setSelectedItem(lwShape.getLineWeight());
                    _weightCombo.setEnabled(true);
                } else {
                    _weightCombo.setEnabled(false);
                }

                if (shape instanceof MarkupShape.FontShape) {
                    MarkupShape.FontShape fontShape = (MarkupShape.FontShape) shape;
                    // This sets the button's selected font, as the no-selection branch does with
                    // setSelectedFont.
                    _fontButton.setSelectedFont(fontShape.getFont());
                    _fontButton.setEnabled(true);
                } else {
                    _fontButton.setEnabled(false);
                }
                // Any selected shape can be deleted, whatever interfaces it implements.
                _deleteButton.setEnabled(true);
            } else {
                // With no selection every style control is re-enabled and reset to the control's
                // current values; only delete is disabled, as there is nothing to remove.
                _bgColorButton.setColor(_control.getBackgroundColor());
                _bgColorButton.setEnabled(true);

                _fgColorButton.setColor(_control.getForegroundColor());
                _fgColorButton.setEnabled(true);

                _weightCombo.setSelectedItem(_control.getLineWeight());
                _weightCombo.setEnabled(true);

                _fontButton.setSelectedFont(_control.getFont());
                _fontButton.setEnabled(true);

                _deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * One renderer instance serves every entry, so the weight stored in
     * getListCellRendererComponent is the one the paint that follows uses.
     */
    private static class LineWeightRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -2104734543065795859L;

        private float _weight;

        public LineWeightRenderer() {
            setPreferredSize(new Dimension(40, 10));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The combo holds only Floats, so this cast holds for its listed values.
            _weight = (Float) value;

            // The blue line border is the only mark of the highlighted entry, since paintComponent
            // paints no selection background.
            if (isSelected) {
                setBorder(BorderFactory.createLineBorder(Color.blue));
            } else {
                setBorder(null);
            }
            return this;
        }

        @Override
        public void paintComponent(Graphics g1) {
            // The parent's paintComponent is not called, so no label text appears, only a white
            // cell with a black line; e.g. a 40x10 cell gets a line from x 5 to 35 at y 5, drawn
            // with the entry's weight as stroke width.
            Graphics2D g = (Graphics2D) g1;
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.black);

            // The previous stroke is put back so later painting through this Graphics does not
            // inherit the thick stroke.
            Stroke beforeStroke = g.getStroke();
            g.setStroke(new BasicStroke(_weight));
            g.drawLine(5, getHeight() / 2, getWidth() - 5, getHeight() / 2);
            g.setStroke(beforeStroke);
        }
    }
}
