/*
 * Tabular editor model that keeps the base behaviour and swaps in two Boeing parts. The first is
 * the special column definitions, built over the inherited data model and this model. The second
 * is a column resolver that lets a new intermediate layer property definition replace the current
 * one.
 */
package com.drarator.boeing.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorColumnResolver;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorContext;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularSpecialColumnDefinitions;
import com.drarator.boeing.ui.plugins.tabulareditor.propertyhandlers.BoeingTabularSpecialColumnDefinitions;

/**
 * This class adds Boeing-specific configuration to base functionality in {@link TabularEditorModel}
 */
public class BoeingTabularEditorModel extends TabularEditorModel {

    public BoeingTabularEditorModel(SchedulingGuiDataModel dataModel, TabularEditorContext context, DefaultTabularEditorPreferencesProvider defaultPrefsProvider) {
        super(dataModel, context, defaultPrefsProvider);
    }

    @Override
    protected TabularSpecialColumnDefinitions createCustomColumnDefiner() {
        // Built from the inherited data model together with this model itself.
        return new BoeingTabularSpecialColumnDefinitions(_dataModel, this);
    }

    @Override
    protected TabularEditorColumnResolver createColumnResolver() {
        // Under this resolver, switching to the intermediate layer property definition always
        // takes the new definition instead of the inherited resolution.
        return new BoeingTabularEditorColumnResolver();
    }

}
