/*
 * Specializes the generic selected-tab find action for plain find: it names FindProvider as the
 * provider type to look up and builds the dialog by asking that provider for its find dialog.
 */
package com.drarator.aurora.ui.view.actions;

import com.drarator.aurora.ui.view.find.FindProvider;

import java.awt.Window;

import javax.swing.JDialog;

public class SelectedTabFindAction extends SelectedTabFindAction_Abstract<FindProvider> {

    private static final long serialVersionUID = 3815279403300602047L;

    public SelectedTabFindAction(String actionName, boolean listenForTabChange) {
        super(actionName, listenForTabChange);
    }
    @Override
    protected Class<FindProvider> getTargetProvider() {
        return FindProvider.class;
    }

    @Override
    protected JDialog createDialog(Window parent, FindProvider provider) {
       return provider.createFindDialog(parent);
    }

}
