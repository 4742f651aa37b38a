/*
 * Base Swing panel for one page of a plugin's configuration dialog: subclasses must apply or
 * discard their edits against an AuroraTab and name the page, while the post-apply, post-cancel
 * and window-opened hooks do nothing by default.
 */
package com.drarator.aurora.ui.plugins.plot.config;

import com.drarator.aurora.ui.plugins.AuroraTab;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public abstract class PluginConfigurationPanel extends JPanel {
    private static final long serialVersionUID = -4154869932391614385L;

    public PluginConfigurationPanel() {
        super();
    }

    /**
     * Calls the no-argument JPanel constructor first, which keeps JPanel's default FlowLayout, and
     * then applies the buffering flag.
     */
    public PluginConfigurationPanel(boolean isDoubleBuffered) {
        super();
        setDoubleBuffered(isDoubleBuffered);
    }

    public PluginConfigurationPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super();
        setLayout(layout);
        setDoubleBuffered(isDoubleBuffered);
    }

    public PluginConfigurationPanel(LayoutManager layout) {
        super();
        setLayout(layout);
    }

    /**
     * isOkClick and tabIsSelected are passed through unchanged to postAcceptChanges's override
     * point.
     */
    public abstract void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected);

    /**
     * An empty hook that subclasses override to act after the changes have been applied.
     */
    public void postAcceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected) {
    }

    ;

    public abstract void cancelChanges(AuroraTab plugin);

    /**
     * An empty hook that subclasses override to act after the changes have been discarded.
     */
    public void postCancelChanges(AuroraTab plugin) {
    }

    ;

    public abstract String getConfigurationPanelName();

    /**
     * Handles the window being opened. Does nothing in this class - override if necessary.
     */
    public void handleWindowOpened() {
        // do nothing by default
    }
}
