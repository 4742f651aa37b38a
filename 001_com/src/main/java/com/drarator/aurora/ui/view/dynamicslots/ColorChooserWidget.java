/*
 * Edits a Color value, shown as the background of a panel that wraps a Select button. That button
 * opens the standard color chooser, and a second small button resets the value to null. Both user
 * paths go through handleColorSelection, which updates _currentColor, the swatch and its border,
 * then calls tryValueChanged. setValue updates the same state but records _oldValue instead of
 * reporting a change.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ColorChooserWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

	protected Color _currentColor;

    private JPanel _buttonWrapper;
    protected JButton _button = new JButton("Select");
    private final JButton _resetButton;

    public ColorChooserWidget() {
        _button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                showColorDialog();
            }
        });
        
        _buttonWrapper = new JPanel();
        _buttonWrapper.add(_button);
        
        _resetButton = new JButton(new ResetAction());
        _resetButton.setToolTipText("Reset to default");

        // No insets and no gap between the two columns; the reset button is held at exactly 22
        // pixels wide and grows to the row height.
        setLayout(new MigLayout("insets 0", "[]0[]"));
        add(_buttonWrapper);
        add(_resetButton, "w 22!, growy");
        
        updateBorder();
    }
    
    public void setValue(Object o) {
    	_currentColor = (Color)o;
        _buttonWrapper.setBackground(_currentColor);
        updateBorder();
        
        _oldValue = _currentColor;
    }

    public Object getValue() {
        return _currentColor;
    }

    public void setConstraint(String constraint) {
        // constraint not used
    }
    
    private void showColorDialog() {
        // showDialog returns null on cancel, so cancelling or picking the current color again
        // reports nothing.
        Color sel =  JColorChooser.showDialog(this, "Select Color", _buttonWrapper.getBackground());
        if(sel != null && !sel.equals(_currentColor)) {
        	handleColorSelection(sel);
        }
    }
    
	public void setEditable(boolean editable) {
		_button.setEnabled(editable);
		_resetButton.setEnabled(editable);
	}

    public boolean shouldShow() {
        return true;
    }

	public JComponent getFirstComponentToFocus() {
		return _button;
	}
	
	public void setButtonText(String text) {
		_button.setText(text);
	}
	
	private void updateBorder() {
		Color borderColor;
        
        Color bgColor = _buttonWrapper.getBackground();
        if(bgColor != null) {
            // Picks whichever of gray or white lies farther from the swatch, comparing the packed
            // ARGB ints as whole numbers rather than per channel. A white swatch gives
            // diffFromWhite 0, so its border is gray.
            int diffFromGray = Math.abs(bgColor.getRGB() - Color.gray.getRGB());
            int diffFromWhite = Math.abs(bgColor.getRGB() - Color.white.getRGB());
            borderColor = (diffFromGray > diffFromWhite) ? Color.gray : Color.white;
        }
        else {
			borderColor = Color.gray;
        }

        _buttonWrapper.setBorder(BorderFactory.createLineBorder(borderColor, 1));
	}
	
	private void handleColorSelection(Color color) {
		_currentColor = color;
        _buttonWrapper.setBackground(color);
        updateBorder();
        
        tryValueChanged();
	}
	
    @SuppressWarnings("serial")
	private class ResetAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        private ResetAction() {
            super("", GuiUtil.CLEAR_CONTENTS_ICON);
        }
        
        /**
         * Reset stores null as the value, which getValue then returns.
         */
        public void actionPerformed(ActionEvent e) {
        	handleColorSelection(null);
        }
    }
}
