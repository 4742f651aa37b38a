/*
 * After an import, switches every tree panel in the editor tabs that shows a flexible activity
 * hierarchy to the "Structured Hierarchy" filter. Without a GUI it only prints a note and returns.
 */
package com.drarator.aurora.model.rules.imprt.msproject.post;

import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;
import com.drarator.aurora.ui.view.trees.TreePanel;

import java.awt.Component;
import java.util.List;

import net.sf.mpxj.ProjectFile;

/**
 * Automatically selects the "Structured Hierarchy" filter in the tree panels 
 * that show a flexible activity hierarchy.
 */
public class ViewStructuredHierarchy implements I_PostImport {

	@Override
	public void process(List<ProjectFile> projects) throws DomainException {

		// A null GUI is taken as a client/server session, where there are no panels to update.
		if (GuiFacade.getGui() == null) {
			System.out.println("Importing in a client/server session; skipping structured hierarchy query");
			return;
		}
		
		for (Component component : ((MainSchedulingTab)GuiFacade.getGui().getMainTab()).getEditorTabs().getComponents()) {
			if (component instanceof TreeAndEditorPane) {
				TreePanel panel = ((TreeAndEditorPane)component).getTreePanel();
				// A pane may have no tree panel; the null check leaves data null, so the
				// instanceof test below fails instead of throwing.
				TreePanelData data = panel == null ? null : panel.getOgmaTreeData();
				if (data instanceof FlexibleActivityHierarchy) {
					panel.setCustomFilterBoxSelection("Structured Hierarchy");					
				}
			}
		}
	}

}
