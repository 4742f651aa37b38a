/*
 * Builds the Tabular Editor's configuration window on top of the shared plugin configuration view.
 * It adds a toolbar with load and save buttons and a label naming the configuration in use. Save
 * first applies the pending panel edits and then hands the editor's preferences to a save dialog.
 * Load shows a dialog, installs any configuration it returns on the editor, then calls
 * revertAllChanges. Toolbar creation, saving and a successful load each end by refreshing the name
 * label from the editor's preferences, so the label follows whichever configuration is active.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationView;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * Allows user to choose custom options for Tabular Editor.
 */
public class TabularConfigurationView extends PluginConfigurationView
{
    /**
     * Its text is replaced by refreshNameLabel; the starting text matches what that method
     * produces when the preferences carry no name.
     */
    private final JLabel _nameLabel = new JLabel("Configuration: default" );

    private class SaveAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Panel edits are applied before the preferences are read, so the saved configuration
            // includes what the user changed in the open panels.
            applyAllChanges(false);
            TabularEditorPreferences teConfig = ((TabularEditor)_plugin).getPreferences();
            TabularConfigurationSaveDialog dialog = new TabularConfigurationSaveDialog(_dialog, "Save Tabular Configuration", teConfig);
            dialog.showDialog();
            // Re-read after the dialog returns so that a name given while saving appears in the
            // label.
            refreshNameLabel();
        }
    }

    private class LoadAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            TabularEditor ed = (TabularEditor)_plugin;
            TabularConfigurationLoadDialog dialog = new TabularConfigurationLoadDialog(_dialog, "Load Tabular Configuration", ed);
            dialog.showDialog();
            TabularEditorPreferences loadedObject = dialog.getLoadedObject();
            // A null result means nothing was loaded, and the editor keeps its current
            // configuration.
            if (loadedObject != null)
            {
                ((TabularEditor)_plugin).setConfiguration(loadedObject, false);
                refreshNameLabel();
            }
            // Called whether or not a configuration was loaded, including when the user closes the
            // dialog without choosing one.
            revertAllChanges();
        }
    }

    /**
     * Starting size in pixels, returned by getInitialWidth and getInitialHeight; finishShowDialog
     * may widen the window past this if its content asks for more.
     */
    public static final int INITIAL_WIDTH = 400;

    public static final int INITIAL_HEIGHT = 580;

    @Override
    protected int getInitialWidth()
    {
        return INITIAL_WIDTH;
    }

    @Override
    protected int getInitialHeight()
    {
        return INITIAL_HEIGHT;
    }

    /**
     * Constructor.
     *
     * @param plugin The owning plugin.
     * @param configPanels All configuration panels.
     * @param panelToShowType First panel to show.
     */
    public TabularConfigurationView( TabularEditor plugin, List<PluginConfigurationPanel> configPanels,
                                     Class<? extends PluginConfigurationPanel> panelToShowType )
    {
        super(plugin, configPanels, panelToShowType, null);
    }

    /**
     * Constructor - no current panel.
     *
     * @param plugin The owning plugin.
     * @param configPanels All configuration panels.
     */
    public TabularConfigurationView( TabularEditor plugin, List<PluginConfigurationPanel> configPanels )
    {
        super(plugin, configPanels, null);
    }

    @Override
    protected JToolBar createToolBar()
    {
        JToolBar toolbar = new JToolBar();
        toolbar.setRollover(true);
        toolbar.setFloatable(false);
        JButton loadButton = new JButton(GuiUtil.OPEN_ICON);
        loadButton.setToolTipText( "Load another Tabular Editor configuration" );
        loadButton.addActionListener( new LoadAction() );
        JButton saveButton = new JButton(GuiUtil.SAVE_ICON);
        saveButton.setToolTipText( "Save this Tabular Editor configuration" );
        saveButton.addActionListener( new SaveAction() );
        toolbar.add(loadButton);
        toolbar.add(saveButton);
        toolbar.addSeparator();
        toolbar.add(_nameLabel);
        // Sets the label once the toolbar is built, so it reflects the preferences at creation
        // time.
        refreshNameLabel();
        return toolbar;
    }

    @Override
    protected void refreshNameLabel()
    {
        TabularEditorPreferences teConfig = ((TabularEditor)_plugin).getPreferences();
        String configName = teConfig.getName();
        // A null name is shown as default; for example, an unnamed configuration yields the text
        // Configuration: default.
        String nameToUse = configName != null ? configName : "default";
        _nameLabel.setText( "Configuration: " + nameToUse );
    }

    @Override
    protected void finishShowDialog()
    {
        // Grows the dialog toward its content's preferred size before the base class finishes
        // showing it.
        GuiUtil.makeWindowBiggerToMatchPreferredSize(_dialog, true, false );
        super.finishShowDialog();
    }
}
