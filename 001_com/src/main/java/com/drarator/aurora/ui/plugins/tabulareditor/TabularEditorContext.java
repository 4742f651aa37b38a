package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.plugins.tabulareditor.config.TabularEditorSettings;

import java.awt.Component;
import java.util.List;

/**
 * Methods used for the tabular editor environment plus some initial tabular editor settings.
 *
 */
public interface TabularEditorContext {


    public TabularEditorSettings getSettings();

    /**
     * Returns the preferences that control parsing, export and column selection.
     */
    public TabularEditorPreferences getPreferences();

    /**
     * Show a dialog pertaining to a parsing error.
     * @return <code>true</code> iff the user indicated that the import should continue.
     */
    public boolean showParseErrorDialog( TabularParseException error, boolean canContinue );

    /**
     * Show a dialog indicating a parsing warning.
     */
    public void showParseWarningDialog( List<TabularParseWarning> warningsList );

    public Component getParentComponentForDialogs();
}
