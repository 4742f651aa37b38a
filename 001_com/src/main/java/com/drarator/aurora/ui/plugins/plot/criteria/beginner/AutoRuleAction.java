package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.criteria_group.CriteriaGroup;
import com.drarator.aurora.ui.logic.criteria_group.CriteriaGroupGenerator;
import com.drarator.aurora.ui.logic.criteria_group.CriteriaGroupGeneratorDialog;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.dordelio.swingutils.SwingUtils;
import com.dordelio.swingutils.panel.ScrollablePanelBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * An action for automatically creating rules in the rule-based coloring mechanism.
 */
class AutoRuleAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	/** An enum of the strategies to use when existing rules correspond to criteria coordinates. */
	private enum ExistingRulesStrategy {KEEP, REPLACE, KEEP_BOTH};
	
	/** The number of automatic rules beyond which the user is asked for confirmation. */
	private static final int MAX_NUM_AUTO_RULES_WITH_NO_CONFIRMATION = 15;
	
	/**
	 * Creates this action.
	 * @param criteriaSubView the sub-view the action belongs to
	 * @param autoRulesCustomizer a consumer for customizing the rules that are automatically generated
	 */
	AutoRuleAction(A_CriteriaSubView criteriaSubView, Consumer<List<CriteriaRule>> autoRulesCustomizer) {
		super("Auto");
		_criteriaSubView = criteriaSubView;
		_autoRulesCustomizer = autoRulesCustomizer;
	}

	/**
	 * Runs three stages in order: the selection dialog, the check for existing rules, then the
	 * model update. Cancelling either of the first two leaves the criteria model unchanged.
	 */
	public void actionPerformed(ActionEvent e) {
		TabbedCriteriaView mainView = _criteriaSubView.getMainView();
		FlowTreeData flowTreeData = mainView.getDataModel().getFlowTreeData();
		// The window is found from the event source, so this action must be fired from a component
		// that is shown in a window.
		Window window = SwingUtilities.getWindowAncestor((Component) e.getSource());
		
		// open the auto-dialog for choosing which portions of the hierarchy should get their own rules
		CriteriaModel criteriaModel = mainView.getCriteriaModel();
		FiltrationContext filtrationContext = criteriaModel.getContext();
		CriteriaGroupGenerator<RuleGroup> groupGenerator = new CriteriaGroupGenerator<>(flowTreeData, filtrationContext,
				() -> new RuleGroup());
		CriteriaGroupGeneratorDialog<RuleGroup> autoDialog = new CriteriaGroupGeneratorDialog<RuleGroup>(
				window, groupGenerator);
		// The validator receives the dialog itself as the parent window, so a confirmation prompt
		// for many groups appears over the selection dialog.
		autoDialog.setSelectionValidator(selectedGroups -> validateGroupSelection(selectedGroups, autoDialog));
		autoDialog.setVisible(true);
		if (!autoDialog.isAccepted()) {
			return;
		}
		List<RuleGroup> groups = autoDialog.getSelectedGroups();
		
		// check if some of the criteria coordinates are already handled by existing rules
		if (!checkForExistingRules(groups, criteriaModel)) {
			return;
		}
		
		// modify the criteria model to reflect the newly generated rules
		updateCriteriaModel(groups, criteriaModel);
	}
	
	/** The sub-view this action belongs to. */
	private A_CriteriaSubView _criteriaSubView;
	/** A consumer for customizing the rules that are automatically generated. */
	private Consumer<List<CriteriaRule>> _autoRulesCustomizer;
	
	/**
	 * Validates the selection made by the user. If the user selected a large number of rules to be generated
	 * automatically, a confirmation dialog is presented; anything the user answers except 'Yes' is equivalent
	 * to a rejection of the dialog. This simulates a behavior of entirely cancelling the dialog. 
	 * @param groups the groups selected in the dialog
	 * @param window a window for placing the confirmation dialog on top of it
	 * @return whether the selection is valid (i.e., a small number of groups were chosen or 'Yes' was
	 * answered to the confirmation dialog)
	 */
	private boolean validateGroupSelection(List<RuleGroup> groups, Window window) {
		// Exactly 15 groups need no confirmation; at 16 or more the user is asked.
		int newRuleCount = groups.size();
		if (newRuleCount <= MAX_NUM_AUTO_RULES_WITH_NO_CONFIRMATION) {
			return true;
		}
		String format = "%s new rules will be generated; are you sure you want to continue?";
		String message = String.format(format, newRuleCount);
		int option = JOptionPane.showConfirmDialog(window, message, "Confirm", JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			return true;
		}
		// Answering No or closing the prompt both count as a rejection of the selection.
		return false;
	}
	
	/**
	 * Checks if existing rules correspond to criteria coordinates of the new groups. If such existing rules
	 * are found, the user is asked to choose a strategy. If the user chose to cancel the entire operation,
	 * 'false' is returned.
	 * @param groups the new groups
	 * @param criteriaModel the current data model
	 * @return whether the group generation can proceed (either no existing rules were found or the user
	 * chose a strategy other than 'cancel')
	 */
	private boolean checkForExistingRules(List<RuleGroup> groups, CriteriaModel criteriaModel) {
		// for each selected group, track existing rules
		for (RuleGroup group : groups) {
			// Groups with no matching rule keep a null _existingRulesInfo, and the filter below
			// depends on that null.
			trackExistingRules(criteriaModel, group);
		}
		// collect the groups that correspond to existing rules
		List<RuleGroup> groupsWithExistingRules = groups.stream()
				.filter(group -> group._existingRulesInfo != null)
				.collect(Collectors.toList());
		if (groupsWithExistingRules.isEmpty()) {
			return true;
		}
		
		// if existing rules were found, ask how to deal with the new generated rules
		boolean ok = askStrategiesForExistingRules(groupsWithExistingRules);
		return ok;
	}
	
	/**
	 * Updates the criteria model to reflect the newly created rules (those that correspond to the created
	 * groups). These new rules replace existing rules if the selected handling strategy requires that to be
	 * done.
	 * @param groups the created groups
	 * @param criteriaModel the current data model
	 */
	private void updateCriteriaModel(List<RuleGroup> groups, CriteriaModel criteriaModel) {
		List<CriteriaRule> newRules = Lists.newArrayList();
		for (RuleGroup group : groups) {
			if (shouldSkipGroup(group)) {
				continue;
			}
			// With REPLACE, the old rules are removed before the new rule is added. KEEP_BOTH
			// removes nothing, so old and new rules sit side by side with the same criteria.
			if (group._existingRulesInfo != null &&
					group._existingRulesInfo._strategy == ExistingRulesStrategy.REPLACE) {
				group._existingRulesInfo._rules.forEach(criteriaModel::removeRule);
			}
			newRules.add(createCriteriaRule(group));
		}
		// The customizer runs on the whole batch before any new rule is added to the model. A
		// customizer that reads the model therefore sees only the rules already there, not these
		// new ones.
		_autoRulesCustomizer.accept(newRules);
		newRules.forEach(criteriaModel::addRule);
	}
	
	/**
	 * Checks if a group should be skipped. A group must be skipped if there are existing rules for it that
	 * the user chose to keep.
	 * @param group the checked group
	 * @return whether the group should be skipped
	 */
	private boolean shouldSkipGroup(RuleGroup group) {
		if (group._existingRulesInfo != null && group._existingRulesInfo._strategy == ExistingRulesStrategy.KEEP) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a colorizing rule that corresponds to a group.
	 * @param group a group
	 * @return a colorizing rule with same criteria coordinates as the group. The color transformation is not
	 * specified yet; the rule is packaged with a name that describes its 'location' in the hierarchy of groups.
	 */
	private CriteriaRule createCriteriaRule(RuleGroup group) {
		// create the rule
		CriteriaRule rule = _criteriaSubView.createCriteriaRule();
		
		// set the name
		rule.setName(Joiner.on(' ').join(group._headers));
		
		// set the criteria coordinates
		rule.setCriteriaCoordinator(group._criteria);
		
		return rule;
	}
	
	/**
	 * Tracks the existing rules that correspond to a group's criteria coordinates. If existing rules are found,
	 * they are stored inside the group together with the strategy for handling these rules in case new rules
	 * are created.
	 * @param criteriaModel the current data model
	 * @param group a group whose rules must be checked
	 */
	private void trackExistingRules(CriteriaModel criteriaModel, RuleGroup group) {
		List<CriteriaRule> existingRules = Lists.newArrayList();
		for (CriteriaRule rule : criteriaModel.getRules()) {
			// Only rules that this sub-view finds relevant count, so rules with the same criteria
			// that belong to other sub-views are never replaced.
			if (rule.getCriteriaCoordinator().equals(group._criteria) &&
					_criteriaSubView.isCriteriaRuleRelevant(rule)) {
				existingRules.add(rule);
			}
		}
		if (!existingRules.isEmpty()) {
			group._existingRulesInfo = new ExistingRulesInfo(existingRules);
		}
	}
	
	/**
	 * Asks the user about strategies to use for existing rules that correspond to the criteria coordinates
	 * of the auto-generated groups. Multiple rules per criteria coordinates are possible, in which case the
	 * user can select how to deal with these; e.g., keep all, replace all, keep both, etc.
	 * @param groupsWithExistingRules groups whose rules already exist in the criteria model
	 * @return whether the operation of creating new rules can proceed, i.e., whether the user did not choose
	 * to cancel the entire operation
	 */
	private boolean askStrategiesForExistingRules(List<RuleGroup> groupsWithExistingRules) {
		// create the message
		JLabel messageLabel = new JLabel(getAskStrategiesMessageText(groupsWithExistingRules));
		JPanel messagePanel = new JPanel(new MigLayout("wrap 1"));
		messagePanel.add(messageLabel, "gapbottom 10");
		groupsWithExistingRules.forEach(group -> messagePanel.add(new ExistingRulesSelectionUi(group)._panel));
		
		// add a scroll pane if the number of groups is large
		Object message = messagePanel;
		// The height limit comes from the sub-view's window, so the sub-view must be displayed in
		// a window at this point.
		Window parent = SwingUtilities.getWindowAncestor(_criteriaSubView);
		// For example, a window 1000 pixels tall allows a message at most 800 pixels high.
		int maxMessageHeight = Math.round(0.8f * parent.getHeight());
		if (messagePanel.getPreferredSize().height > maxMessageHeight) {
			message = shortenAskStrategiesMessage(messageLabel, messagePanel, maxMessageHeight);
		}
		
		// A null title is passed through as is; any answer other than OK, including closing the
		// dialog, cancels the whole operation.
		int option = JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates and returns the initial text for the dialog asking for strategies regarding existing rules.
	 * @param groupsWithExistingRules groups whose rules already exist in the criteria model
	 * @return the text for the dialog
	 */
	private String getAskStrategiesMessageText(List<RuleGroup> groupsWithExistingRules) {
		StringBuilder sb = new StringBuilder();
		// The singular wording is used only when there is exactly one group with exactly one
		// existing rule.
		boolean oneExistingRule = groupsWithExistingRules.size() == 1 &&
				groupsWithExistingRules.get(0)._existingRulesInfo._rules.size() == 1;
		sb.append(oneExistingRule ? "A rule" : "Rules").append(" already ")
				.append(oneExistingRule ? "exists" : "exist")
				.append(" for the following criteria. What would you like to do?");
		return sb.toString();
	}
	
	/**
	 * Modifies the dialog asking for strategies regarding existing rules so that it can fit in
	 * the available space. This is done by adding a scroll pane to the part containing the strategies for
	 * the individual groups.
	 * @param messageLabel the sub-component containing the dialog's initial message
	 * @param messagePanel the sub-component containing the groups' existing rules and strategies
	 * @param maxMessageHeight the available space for the dialog
	 * @return the modified dialog message sub-component, with the strategies panel moved into a scroll pane
	 */
	private Object shortenAskStrategiesMessage(JLabel messageLabel, JPanel messagePanel,
			int maxMessageHeight) {
		// The label is taken out so it stays fixed above the scroll pane; only the per-group rows
		// scroll.
		messagePanel.remove(messageLabel);
		JPanel scroller = new ScrollablePanelBuilder().setLayoutManager(new BorderLayout())
				.setTracksViewportWidth(true).build();
		scroller.add(messagePanel);
		JScrollPane scrollPane = new JScrollPane(scroller);
		SwingUtils.changePreferredHeight(scrollPane, maxMessageHeight);
		JPanel newMessagePanel = new JPanel(new BorderLayout(0, 10));
		newMessagePanel.add(messageLabel, BorderLayout.NORTH);
		newMessagePanel.add(scrollPane);

		return newMessagePanel;
	}
	
	/**
	 * A group for automatic creation of rules.
	 */
	private static class RuleGroup implements CriteriaGroup {
		/** The headers the group was created from. */
		private final List<String> _headers = new ArrayList<>();
		/** The criteria coordinates of the rule that corresponds to the group. */
		private CriteriaCoordinator _criteria;
		/** Information about rules that correspond to the same criteria coordinates. */
		private ExistingRulesInfo _existingRulesInfo;
		
		@Override
		public void addHeader(String header) {
			_headers.add(header);
		}
		
		@Override
		public List<String> getHeaders() {
			return _headers;
		}
		
		@Override
		public void setCriteria(CriteriaCoordinator criteria) {
			_criteria = criteria;
		}
	}
	
	/**
	 * Holds information about rules that correspond to the same criteria coordinates.
	 */
	private static class ExistingRulesInfo {
		/** A list of existing rules that correspond to the same criteria coordinates as a rule considered for creation. */
		private List<CriteriaRule> _rules;
		/** The strategy for dealing with new rules. */
		private ExistingRulesStrategy _strategy;
		
		private ExistingRulesInfo(List<CriteriaRule> rules) {
			_rules = rules;
			_strategy = ExistingRulesStrategy.KEEP;
		}
	}
	
	/**
	 * The UI used to ask and choose how to deal with existing rules that correspond to rules that are about
	 * to be created automatically.
	 */
	private static class ExistingRulesSelectionUi {
		/** Existing rules of the criteria coordinates along with the strategy for dealing with them. */
		private ExistingRulesInfo _existingRulesInfo;
		/** The panel containing all of the dialog's elements. */
		private JPanel _panel;
		
		/**
		 * Constructs the UI. Prepares the dialog elements, but does not display the dialog.
		 * @param group a group for which existing rules were found
		 */
		private ExistingRulesSelectionUi(RuleGroup group) {
			_existingRulesInfo = group._existingRulesInfo;
			String labelText = group._criteria.toString();
			JLabel label = new JLabel(labelText);
			boolean oneRule = _existingRulesInfo._rules.size() == 1;
			String suffix1 = oneRule ? "it" : "them";
			JRadioButton keepRB = createRadioButton("Keep " + suffix1, ExistingRulesStrategy.KEEP);
			JRadioButton replaceRB = createRadioButton("Replace " + suffix1, ExistingRulesStrategy.REPLACE);
			String suffix2 = oneRule ? "both" : "all";
			JRadioButton keepBothRB = createRadioButton("Keep " + suffix2, ExistingRulesStrategy.KEEP_BOTH);
			GuiUtil.createButtonGroup(keepRB, replaceRB, keepBothRB);

			_panel = new JPanel(new MigLayout("insets 0"));
			_panel.add(label, "gapright 10");
			_panel.add(keepRB);
			_panel.add(replaceRB);
			_panel.add(keepBothRB);

		}
		
		/**
		 * Creates and returns a radio button for selecting a new rules strategy.
		 * @param text the button's text
		 * @param strategy the strategy associated with the button
		 * @return the new radio button
		 */
		private JRadioButton createRadioButton(String text, ExistingRulesStrategy strategy) {
			JRadioButton radioButton = new JRadioButton(text);
			// The button that matches the current strategy, KEEP at first, starts selected.
			radioButton.setSelected(_existingRulesInfo._strategy == strategy);
			// This writes to the shared ExistingRulesInfo object, which is how the choice reaches
			// updateCriteriaModel.
			radioButton.addActionListener(e -> _existingRulesInfo._strategy = strategy);
			return radioButton;
		}
	}
}
