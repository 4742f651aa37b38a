/*
 * Criteria settings view for halo elements, built on the halo criteria model, with a toolbar
 * toggle that links its rules to the regular elements' model. While linked, the sub-views listen
 * to the regular model instead of the halo model, and every control except the toggle is disabled.
 * init, the toggle handler and closing each attach or detach the sub-views according to the plot
 * logic's synched flag, so that flag must not change behind this view's back while it is open.
 * acceptChanges hands the current criteria model to the plot display, and default models are
 * converted for halo elements before use.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.A_CriteriaSubView;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.BeginnerCriteriaView;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

class BeginnerCriteriaView_Halo extends BeginnerCriteriaView {

	private static final long serialVersionUID = -264006317913038727L;
	
	private JToggleButton _linkButton;
	private final CriteriaModel _regularModel;
	private final CriteriaModel _haloModel;
	private final PertPlotLogic _plotLogic;
	
	
	public BeginnerCriteriaView_Halo(CriteriaModel criteriaModel, CriteriaModel haloCriteriaModel,
			DefaultCriteriaProvider defaultCriteriaProvider, Color defaultBgColor, PertPlotLogic plotLogic,
			SchedulingGuiDataModel dataModel, CriteriaEditorComponentFactory componentFactory) {
		// The superclass is given the halo model, while the regular model is kept only for moving
		// listeners when linked.
		super(haloCriteriaModel, defaultCriteriaProvider, defaultBgColor, dataModel, componentFactory);
		_plotLogic = plotLogic;
		_regularModel = criteriaModel;
		_haloModel = haloCriteriaModel;
	}

	
	@Override
	public void init() {
		super.init();
		// Reads _linkButton, which is assigned in createToolbar, so the toolbar must already be
		// built by this point.
		boolean synched = _plotLogic.isCriteriaModelForHaloElementsSynched();
		boolean shouldDisable = synched;
		setEnabled(!shouldDisable);
		_linkButton.setSelected(synched);
		
		if (synched) {
			// When already linked on opening, sub-views are moved to the regular model so they
			// show the rules actually in force.
			for (A_CriteriaSubView subView : getSubViews()) {
				_haloModel.removeCriteriaModelListener(subView);
				_regularModel.addCriteriaModelListener(subView);
			}
		}		
	}
	
	@Override
	public void closing() {
		// Each sub-view is detached from whichever model the synched flag says it was attached to,
		// the reverse of init and the toggle handler.
		boolean synched = _plotLogic.isCriteriaModelForHaloElementsSynched();
		for (A_CriteriaSubView subView : getSubViews()) {
			subView.closing();
			if (synched) {
				_regularModel.removeCriteriaModelListener(subView);
			} else {
				_haloModel.removeCriteriaModelListener(subView);				
			}
		}
	}
	
	@Override
	protected JToolBar createToolbar() {
		JToolBar toolbar = super.createToolbar();
	
		_linkButton = new JToggleButton(PlotGuiUtil.CARABINER_ICON);
		_linkButton.setToolTipText("Sync rules with Regular Elements tab");
		_linkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleLinkButtonClicked();
			}
		});
		
		// Index 0 places the toggle before the superclass's toolbar buttons.
		toolbar.add(_linkButton, 0);
		return toolbar;
	}
	

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		// Container.setEnabled does not reach child components, so the tree is walked recursively
		// to disable nested controls too.
		for (Component c : getComponents()) {
			enableComponent(c, enabled);
		}
		// Kept enabled after everything else is switched off, so a linked view can still be
		// unlinked.
		_linkButton.setEnabled(true);
	}
	
	private void enableComponent(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Container) {
			for (Component child : ((Container)c).getComponents()) {
				enableComponent(child, enabled);
			}
		}
		
	}
	
	private void handleLinkButtonClicked() {
		boolean synch = _linkButton.isSelected();
		// The plot logic is updated first, so the model fetched next matches the new linked state.
		_plotLogic.synchCriteriaModelForHaloElements(synch);
		
		setCriteriaModel(_plotLogic.getCriteriaModelForHaloElements());
		// Listeners are swapped in both directions so each sub-view listens to exactly one model:
		// regular when linked, halo when not.
		for (A_CriteriaSubView subView : getSubViews()) {
			if (synch) {
				_haloModel.removeCriteriaModelListener(subView);
				_regularModel.addCriteriaModelListener(subView);
			} else {
				_haloModel.addCriteriaModelListener(subView);
				_regularModel.removeCriteriaModelListener(subView);
			}
		}
		boolean shouldDisable = synch;
		setEnabled(!shouldDisable);
		updateRuleSetLabel();
		repaint();
	}
	
	@Override
	public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean isTabSelected) {
		PertPlotDisplay display = ((PertPlotPlugin)plugin).getPlotDisplay();
		// Assumes the plugin is a PertPlotPlugin; the cast fails for any other tab.
		display.setCriteriaModelForHaloElements(getCriteriaModel());
	}
	
	@Override
	protected Pair<String, Boolean> getRuleSetLabelText() {
		if (_plotLogic.isCriteriaModelForHaloElementsSynched()) {
			// While linked, a fixed label replaces the superclass's rule set text.
			return Pair.of("Rule set synced", false);
		} else {
			return super.getRuleSetLabelText();
		}
	}	
	
	@Override
	protected CriteriaModel loadDefaultCriteriaModel() {
		CriteriaModel criteriaModel = super.loadDefaultCriteriaModel();
		// Default models are converted for halo elements before the view uses them.
		_plotLogic.convertToModelForHaloElements(criteriaModel);
		return criteriaModel;
	}

	@Override
	public String getConfigurationPanelName() {
		return "Style and Filtration for Halo Elements";
	}
}
