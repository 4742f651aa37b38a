/*
 * Serves the tabular editor preferences settings messages, with the tabular editor as the save
 * context, and lists only preferences that no editor state holds.
 */
package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;

public class TabularConfigurationDBInterface extends SettingsDBInterface<TabularEditorPreferences, TabularEditor> {

    public TabularConfigurationDBInterface(DatabaseInterface dbi) {
        super(dbi, new TabularConfigurationSaveLoadMessageDefinitions());
    }

    
    @Override
    protected String getListQuery() {
        // Takes the entity name from the definitions' class type and leaves out any preferences
        // that a tabular editor state uses.
        return "select config.name, config.userName, config.id from " +
        		_definitions.getClassType() +
        		" config where not exists (from TabularEditorState state where config.id = state._preferences)";
    }


}
