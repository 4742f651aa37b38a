package com.drarator.aurora.ui.view.dynamicslots;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * An object that wraps a Component (so it can be displayed as a tab), with a
 * Title and an Icon.
 */
public class TabPane {
    /**
     * Creates a new tab.
     * 
     * @param name
     *            - the title of the pane
     * @param component
     *            - the {@code JComponent} we want to wrap as a tab.
     */
    public TabPane(String name, JComponent component) {
        _name = name;
        _component = component;
    }

    public String getName() {
        return _name;
    }

    public JComponent getComponent() {
        return _component;
    }

    /**
     * No icon is provided; tabs show only their title.
     */
    public Icon getIcon() {
        return null;
    }

    String _name;
    JComponent _component;
}
