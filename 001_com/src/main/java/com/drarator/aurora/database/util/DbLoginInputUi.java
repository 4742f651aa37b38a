/*
 * Builds a Swing username and password input group, optionally led by two radio buttons that
 * choose between username/password and integrated-security login. The constructor creates the
 * fields, and the buttons with their listener when the option is on. addToPanel places everything
 * on a caller's panel, and the getters read the text back trimmed. Choosing integrated security
 * disables both text fields, and choosing username/password enables them again.
 */
package com.drarator.aurora.database.util;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DbLoginInputUi {
    public DbLoginInputUi(boolean includeIntegratedSecurityOption, int textFieldColumns) {
        _includeIntegratedSecurityOption = includeIntegratedSecurityOption;
        _textFieldColumns = textFieldColumns;
        // Only the username field gets the caller's column width; the password field is built
        // without one.
        _usernameField = new JTextField(_textFieldColumns);
        _passwordField = new JPasswordField();

        // Without the option the radio button fields stay null, so the mode getters and select
        // methods must only be called on an instance built with includeIntegratedSecurityOption
        // true.
        if(_includeIntegratedSecurityOption) {
            initRadioButtons();
        }
    }

    public void addToPanel(JPanel panel) {
        if(_includeIntegratedSecurityOption) {
            // The buttons go in first so they sit above the username and password rows; the
            // constraint string asks the panel's layout to span two columns and split that cell,
            // left aligned, between both buttons.
            panel.add(_usernamePasswordRadioButton, "span 2, split 2, left");
            panel.add(_integratedSecurityRadioButton);
        }

        GuiUtil.addUiComponentWithLabel(panel, "Username", _usernameField);
        GuiUtil.addUiComponentWithLabel(panel, "Password", _passwordField);
    }

    /*Getters and Setters*/
    public String getUsername() {
        return _usernameField.getText().trim();
    }

    public void setUsername(String username) {
        _usernameField.setText(username);
    }

    public String getPassword() {
        // The char array is turned into a String and trimmed, so leading or trailing spaces typed
        // in a password are dropped.
        return String.valueOf(_passwordField.getPassword()).trim();
    }

    public void setPassword(String password) {
        _passwordField.setText(password);
    }

    public boolean getUsernamePasswordModeIsSelected() {
        return _usernamePasswordRadioButton.isSelected();
    }

    public void selectUsernamePasswordMode() {
        _usernamePasswordRadioButton.setSelected(true);
    }

    public boolean getIntegratedSecurityModeIsSelected() {
        return _integratedSecurityRadioButton.isSelected();
    }

    public void selectIntegratedSecurityMode() {
        _integratedSecurityRadioButton.setSelected(true);
    }

    public JTextField getUsernameField() {
        return _usernameField;
    }

    public JPasswordField getPasswordField() {
        return _passwordField;
    }

    public JRadioButton getUsernamePasswordRadioButton() {
        return _usernamePasswordRadioButton;
    }

    public JRadioButton getIntegratedSecurityRadioButton() {
        return _integratedSecurityRadioButton;
    }

    /*Helpers*/
    private void initRadioButtons() {
        _usernamePasswordRadioButton = new JRadioButton("Username/password", true);
        _integratedSecurityRadioButton = new JRadioButton("Integrated security");
        GuiUtil.createButtonGroup(_usernamePasswordRadioButton, _integratedSecurityRadioButton);

        ItemListener itemListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // One mode switch fires on both buttons, one deselected and one selected. Each
                // call reads the same username/password button, so the order of the two events
                // does not change the result.
                boolean enable = _usernamePasswordRadioButton.isSelected();
                _usernameField.setEnabled(enable);
                _passwordField.setEnabled(enable);
            }
        };

        _usernamePasswordRadioButton.addItemListener(itemListener);
        _integratedSecurityRadioButton.addItemListener(itemListener);
    }

    /*Attributes*/
    private boolean _includeIntegratedSecurityOption;
    private int _textFieldColumns;
    protected JTextField _usernameField;
    protected JPasswordField _passwordField;
    private JRadioButton _usernamePasswordRadioButton;
    private JRadioButton _integratedSecurityRadioButton;
}
