/*
 * Tabular editor plugin that adds the container element-type configuration and the Boeing activity
 * and resource configurations when it is built. It uses the Boeing tabular model. Under the viewer
 * role it registers six toolbar actions as menu enablement exceptions.
 */
package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.plugins.menu.PluginMenuBuilder;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.config.TabularEditorSettings;
import com.drarator.boeing.ui.plugins.tabulareditor.config.BoeingActivityConfiguration;
import com.drarator.boeing.ui.plugins.tabulareditor.config.BoeingResourceConfiguration;
import com.drarator.boeing.ui.plugins.tabulareditor.config.ContainerConfiguration;

/**
 * Tabular editor plugin with Boeing-specific configurations.
 */
public class BoeingTabularEditor extends TabularEditor {
    public BoeingTabularEditor(){
        super();

        // The settings are fetched and extended with the container configuration. After the
        // activity and resource configurations are added, setSettings writes them back.
        TabularEditorSettings settings = getSettings();
        settings.addElTypeConfig(new ContainerConfiguration());

        // add Boeing activity and resource configurations
        addConfiguration(new BoeingActivityConfiguration());
        addConfiguration(new BoeingResourceConfiguration());

        setSettings(settings);
    }

    @Override
    protected TabularEditorModel createModel() {
        // Supplies the Boeing model, so its special column definitions and column resolver replace
        // the base ones.
        return new BoeingTabularEditorModel(_dataModel, this, _defaultPrefsProvider);
    }

    @Override
    protected void addToolbarControls(PluginMenuBuilder menuBuilder, boolean supportEditing, boolean supportPrint) {
        super.addToolbarControls(menuBuilder, supportEditing, supportPrint);
        // Other roles get the parent's toolbar unchanged, with no exceptions added.
        if (RoleManager.getInstance().isAuroraViewer()) {
            // viewer role: register menu enablement exceptions for these actions
            menuBuilder.setMenuEnabledException("configure_summary_rows");
            menuBuilder.setMenuEnabledException("contextpert");
            menuBuilder.setMenuEnabledException("pert");
            menuBuilder.setMenuEnabledException("import");
            menuBuilder.setMenuEnabledException("export");
            menuBuilder.setMenuEnabledException("create_new_rows");
        }
    }
}
