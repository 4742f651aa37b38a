/*
 * Serves the UI session state settings messages with no overrides, so listing uses the base query
 * over every stored entity of that class type.
 */
package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.ui.logic.persistence.UISessionSaveLoadDefinitions;
import com.drarator.aurora.ui.logic.persistence.UISessionState;

public class UISessionDBInterface extends SettingsDBInterface<UISessionState, Void> {
    public UISessionDBInterface(DatabaseInterface dbi) {
        super(dbi, new UISessionSaveLoadDefinitions());
    }


}
