/*
 * Edits the filtering rules for the halo elements of a PERT plot and adds a link toggle that syncs
 * those rules with the regular elements' rules. When synced, the editor is disabled except for the
 * link button, and it listens to the regular criteria model instead of its own. init,
 * handleLinkButtonClicked, setRegularCriteriaModel and closing each read PertPlotLogic's sync flag
 * to decide which model to register with or remove from, so listener registration always follows
 * that flag. acceptChanges hands the current criteria model to the plugin's plot display.
 */
package com.drarator.aurora.ui.plugins.pert.component;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.pert.logic.PertPlotLogic;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotDisplay;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.PrimaryCriteriaEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;

@Deprecated
class HaloCriteriaEditor extends PrimaryCriteriaEditor {
	private static final long serialVersionUID = -6539032926765885983L;

	/**
	 * Created in getToolBarComponents rather than in the constructor; init and setEnabled both use
	 * it, so they rely on the toolbar having been built first.
	 */
	private JToggleButton _linkButton;
	/**
	 * Not final, because setRegularCriteriaModel swaps it and moves the listener along with it
	 * when synced.
	 */
	private CriteriaModel _regularCM;
	private final PertPlotLogic _plotLogic;

	HaloCriteriaEditor(CriteriaModel haloCM, SchedulingPlotDisplay display,
			SchedulingGuiDataModel dataModel, CriteriaModel regularCM,
			PertPlotLogic plotLogic) {
		super(haloCM, display, dataModel);
		_regularCM = regularCM;
		_plotLogic = plotLogic;
	}

	@Override
	public void init(int defaultWidth, int defaultHeight) {
		super.init(defaultWidth, defaultHeight);

		// set initial enabled state and pressing state of the link button
		boolean synched = _plotLogic
				.isCriteriaModelForHaloElementsSynched();
		boolean shouldDisable = synched;
		this.setEnabled(!shouldDisable);
		_linkButton.setSelected(synched);

		// set up proper system of listeners for current link button state
		if (synched) {
			// When synced, listening moves from this editor's own model to the regular one, so
			// rule changes made on the Regular Elements tab arrive at ruleChanged.
			getCriteriaModel().removeCriteriaModelListener(this);
			_regularCM.addCriteriaModelListener(this);
		}
	}

	@Override
	protected List<Component> getToolBarComponents() {
		_linkButton = new JToggleButton(PlotGuiUtil.CARABINER_ICON);
		_linkButton.setToolTipText("Sync rules with Regular Elements tab");
		_linkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleLinkButtonClicked();
			}
		});

		List<Component> components = new ArrayList<Component>();
		components.add(_linkButton);
		// The link button is placed first, ahead of the inherited toolbar items.
		components.addAll(super.getToolBarComponents());
		return components;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (Component c : this.getComponents()) {
			enableComponent(c, enabled);
		}
		// Re-enabled last because the recursive pass above may have just disabled it, which keeps
		// the user able to unlink.
		_linkButton.setEnabled(true);
	}

	@Override
	public void ruleChanged(CriteriaRule rule) {
		// While synced, changes come from the regular model, so the list is just rebuilt instead
		// of being handled by the superclass.
		if (_plotLogic
				.isCriteriaModelForHaloElementsSynched()) {
			updateRuleList();
		} else {
			super.ruleChanged(rule);
		}
	}

	/**
	 * Recurses depth-first, so nested panels and all their children take the same enabled state.
	 */
	private void enableComponent(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Container) {
			Container container = (Container) c;
			for (Component child : container.getComponents()) {
				enableComponent(child, enabled);
			}
		}
	}

	private void handleLinkButtonClicked() {
		boolean synch = _linkButton.isSelected();
		// The flag is set first because getCriteriaModelForHaloElements, the listener choice and
		// the label text below all depend on it.
		_plotLogic
				.synchCriteriaModelForHaloElements(synch);

		// update JList & label with a new set of rules
		this
				.setCriteriaModel(_plotLogic
						.getCriteriaModelForHaloElements());

		// modify list of listeners appropriately
		if (synch) {
			// Mirrors init: when synced, only the regular model notifies this editor; when
			// unsynced, only its own model does.
			getCriteriaModel().removeCriteriaModelListener(this);
			_regularCM.addCriteriaModelListener(this);
		} else {
			getCriteriaModel().addCriteriaModelListener(this);
			_regularCM.removeCriteriaModelListener(this);
		}

		// Disabling when synced leaves only the link button usable; the label and the list are
		// then redrawn for the newly chosen model.
		boolean shouldDisable = synch;
		this.setEnabled(!shouldDisable);
		updateRuleSetLabel();
		updateRuleList();
		_editPane.repaint();

	}

	@Override
	public void acceptChanges(AuroraTab plugin, boolean isOkClick,
			boolean isTabSelected) {
		// Assumes the plugin is a PertPlotPlugin; isOkClick and isTabSelected are not consulted.
		PertPlotDisplay display = ((PertPlotPlugin) plugin)
				.getPlotDisplay();
		display.setCriteriaModelForHaloElements(getCriteriaModel());
	}

	@Override
	public void closing() {
		// Removes the listener from whichever model the sync flag says it was added to.
		boolean synched = _plotLogic
				.isCriteriaModelForHaloElementsSynched();
		if (synched) {
			_regularCM.removeCriteriaModelListener(this);
		} else {
			getCriteriaModel().removeCriteriaModelListener(this);
		}
	}

	@Override
	protected void updateRuleSetLabel() {
		if (_plotLogic
				.isCriteriaModelForHaloElementsSynched()) {
			_ruleSetLabel.setText("Rule set synced");
		} else {
			super.updateRuleSetLabel();
		}

	}

	@Override
	protected void doRestoreDefaults() {
		// This editor does not support restoring defaults and always throws.
		throw new UnsupportedOperationException();
	}

	void setRegularCriteriaModel(CriteriaModel newRegularCM) {
		boolean synched = _plotLogic
				.isCriteriaModelForHaloElementsSynched();
		// The listener moves only when synced; when unsynced, this editor listens to its own
		// model, so only the stored reference changes.
		if (synched) {
			_regularCM.removeCriteriaModelListener(this);
			newRegularCM.addCriteriaModelListener(this);
		}
		_regularCM = newRegularCM;
	}

	@Override
	public String getConfigurationPanelName() {
		return "Style and Filtration for Halo Elements";
	}
}
