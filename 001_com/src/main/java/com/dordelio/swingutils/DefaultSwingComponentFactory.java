/*
 * Every create method returns a new, unstyled Swing component, so no component is shared between
 * callers. INSTANCE is the default factory that AutoCompleteDecorator falls back on when it is
 * given none.
 */
package com.dordelio.swingutils;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The {@link SwingComponentFactory} creating plain Swing components.
 */
public class DefaultSwingComponentFactory implements SwingComponentFactory {

    public static final DefaultSwingComponentFactory INSTANCE = new DefaultSwingComponentFactory();

    /**
     * Protected so that a subclass can restyle single components by overriding their create
     * methods.
     */
    protected DefaultSwingComponentFactory() {
    }

    @Override
    public JButton createButton() {
        return new JButton();
    }

    @Override
    public JLabel createLabel() {
        return new JLabel();
    }

    @Override
    public JLabel createLabel(String text) {
        return new JLabel(text);
    }

    @Override
    public JPanel createPanel(LayoutManager layout) {
        return new JPanel(layout);
    }

    @Override
    public JScrollPane createScrollPane(Component view) {
        return new JScrollPane(view);
    }
}
