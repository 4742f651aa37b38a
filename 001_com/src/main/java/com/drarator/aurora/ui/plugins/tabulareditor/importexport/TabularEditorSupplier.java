/*
 * Builds a TabularEditor whose default preferences provider comes from the given
 * DynamicTabularEditorImportExport helper instead of the editor's own.
 * createAndConfigureTabularEditor adds the init step, using the shared GUI data model and a new
 * ConfigObject.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.importexport;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.util.ConfigObject;

public class TabularEditorSupplier {

	public TabularEditorSupplier() {
	}

	public TabularEditor createAndConfigureTabularEditor(DynamicTabularEditorImportExport importExportHelper) {
		
		TabularEditor tabularEditor = createTabularEditorForImportExport(importExportHelper);
		// Init runs on the finished subclass instance, so the overridden provider factory below is
		// already in place.
		tabularEditor.init(GuiFacade.getGuiDataModel(), new ConfigObject());
		return tabularEditor;
	}
	
	public TabularEditor createTabularEditorForImportExport(DynamicTabularEditorImportExport importExportHelper) {
		
		return new TabularEditor() {
			
			@Override
			protected DefaultTabularEditorPreferencesProvider createDefaultTabularEditorPreferencesProvider(ConfigObject config) {
				// The helper receives the editor itself along with the config, so the provider it
				// builds can refer back to this editor.
				return importExportHelper.createProvider(this, config);
			}
		};
	}
}
