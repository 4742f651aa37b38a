/*
 * Hosts the basis activity PERT plot in a dialog. The tab-selection model lists the plugin as an
 * auxiliary top-level tab from just before the dialog is shown until its window starts closing.
 * All instances share one static bounds rectangle, so each new dialog can reuse the last position.
 * The data model listener it creates runs the logic's entity filter before loading.
 */
package com.drarator.boeing.ui.plugins.basisActivityPert;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.plugins.plot.logic.DataModelListener;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.basisActivityPert.logic.BasisActivityPertDataModelListener;
import com.drarator.boeing.ui.plugins.pert.component.BoeingPertPlotPlugin;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class BasisActivityPertPlotPlugin extends BoeingPertPlotPlugin {
    private static final long serialVersionUID = 1L;
    protected final Identifier _initialBasisActivity;
    /**
     * This static rectangle is shared by every instance and is handed to each dialog, so position
     * changes carry over from one dialog to the next.
     */
    private static Rectangle _savedDialogBounds = new Rectangle();

    public BasisActivityPertPlotPlugin(Identifier basisActivity) {
        _initialBasisActivity = basisActivity;
    }

    @Override
    protected void completeInitialization() {
    }

    @Override
    protected void handleClusterLayersOn() {
    }

    @Override
    public DataModelListener createDataModelListener() {
        return new BasisActivityPertDataModelListener(getDataModel(), (PertPlotLogic)_plotLogic, isInEditTab());
    }

    public void showDialog(Window parent) {
        String dialogTitle = AuroraTab.getMetadata(this).getString("title");
        final JDialog dialog = new PositionMemoryDialog(parent, dialogTitle, false, 640, 480, _savedDialogBounds);
        dialog.setContentPane(this);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                // The plugin is told it is closing before it is removed from the tab-selection
                // model.
                BasisActivityPertPlotPlugin.this.closing();
                GlobalTabSelectionModel tsm = GuiFacade.getTabSelectionModel();
                tsm.removeAuxiliaryTopLevelTab(BasisActivityPertPlotPlugin.this);
            }
        });
        GlobalTabSelectionModel tsm = GuiFacade.getTabSelectionModel();
        // The plugin is registered as a tab before the dialog becomes visible.
        tsm.addAuxiliaryTopLevelTab(this);
        dialog.setVisible(true);
    }
}
