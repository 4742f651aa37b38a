package com.dordelio.swingutils;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Creates the basic Swing components of the dialogs and popups built by the swing utilities, so
 * that an application can give them its own look (for example its fonts or colors).
 */
public interface SwingComponentFactory {

    JButton createButton();

    JLabel createLabel();

    /**
     * Used for each option label of the autocomplete dropdown, given the option text.
     */
    JLabel createLabel(String text);

    JPanel createPanel(LayoutManager layout);

    JScrollPane createScrollPane(Component view);
}
