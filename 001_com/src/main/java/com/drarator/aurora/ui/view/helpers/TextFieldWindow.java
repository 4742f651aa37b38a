/*
 * Shows a borderless popup holding one bordered text field and passes its text to a callback.
 * Enter commits and closes, Escape closes without calling back, and losing focus commits unless
 * Enter or Escape already ended the edit; the two flags keep the dispose that follows those keys
 * from committing a second time or committing a cancelled edit.
 */
package com.drarator.aurora.ui.view.helpers;

import com.google.common.base.Function;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class TextFieldWindow extends JDialog {
	
	private static final long serialVersionUID = -973151217202596701L;
	private JTextField _field;
	private boolean _editCanceled;
	private boolean _editEntered;
	private final Function<String, Void> _callback;
	
	public static TextFieldWindow createInstance(Window parent, Function<String,Void> callback) {
		// Any parent that is not a Dialog, null included, is cast to Frame, so another Window type
		// fails here with a ClassCastException.
		if (parent instanceof Dialog) {
			return new TextFieldWindow((Dialog)parent, callback);
		} else {
			return new TextFieldWindow((Frame)parent, callback);
		}
	}
	
	public TextFieldWindow(Dialog dialog, Function<String, Void> callback) {
		super(dialog);
		_callback = callback;
		init();
	}
	
	public TextFieldWindow(Frame frame, Function<String, Void> callback) {
		super(frame);
		_callback = callback;
		init();
	}
	
	private void init() {
		setUndecorated(true);
		_field = new JTextField();
		_field.setBorder(BorderFactory.createLineBorder(Color.black));
		_field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (!_editCanceled && !_editEntered) {
					_callback.apply(_field.getText());
					dispose();
				}
			}
		});
		_field.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				// keyTyped reports characters, not key codes; VK_ESCAPE and VK_ENTER share their
				// values with the escape and newline characters, so these comparisons match those
				// keys.
				if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
					_editCanceled = true;
					dispose();
				} else if (e.getKeyChar() == KeyEvent.VK_ENTER) {
					_editEntered = true;
					_callback.apply(_field.getText());
					dispose();
				}
			}
		});
		add(_field);
	}
	
	
	public void setText(String text) {
		_field.setText(text);
	}
	
	public void selectAll() {
		_field.selectAll();
	}

}
