/*
 * Opens a settings-load dialog for CriteriaCoordinator objects. The constructor gives the
 * superclass a new CriteriaCoordinatorSaveLoadMessageDefinitions for its message keys, folder and
 * extension. It also passes the FiltrationContext that completeLoad uses on each loaded object.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.dialogs;

import com.drarator.aurora.ui.view.filedialog.SettingsLoadDialog;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.Window;

/**
 * Load dialog for CriteriaCoordinator
 */
public class CriteriaCoordinatorLoadDialog extends SettingsLoadDialog<CriteriaCoordinator, FiltrationContext> {

	public CriteriaCoordinatorLoadDialog(Window owner, String title, FiltrationContext context) {
		super(owner, title, new CriteriaCoordinatorSaveLoadMessageDefinitions(), context);
	}
}
