/*
 * Builds the Swing panel for editing the ordered rule list of a CriteriaModel: a rule list with
 * toolbar and buttons on the left, and the editor for the selected rule on the right of a split
 * pane. init() must run once before use: it registers the panel as a model listener, builds and
 * wires the widgets, lays them out, then fills the list and label. Button and menu actions change
 * the model, and the model listener callbacks rebuild the list from the model's rules. Load,
 * restore and cancel swap in a whole new model through setCriteriaModel, which moves the listener
 * registration, while accepting hands a separate copy to the plot display. closing() detaches the
 * listener.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.component.SchedulingPlotPlugin;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelLoadDialog;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelSaveDialog;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;
import com.drarator.aurora.ui.view.helpers.MultilineListCellRenderer;
import com.drarator.aurora.ui.view.layout.VerticalFlowLayout;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.DefaultCriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FilterLogicHelper;
import com.drarator.aurora.ui.view.query.QueryFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A UI for creating and updating a criteria model. The editor allows for
 * manipulation of the CriteriaRules contained in a CriteriaModel while keeping
 * the model view synchronized.
 */
public abstract class CriteriaEditor extends CriteriaView implements
		CriteriaModelListener
{
	/**
	 * Create an editor using the given criteria model. The widgets used for
	 * rule criteria will be created by a default factory.
	 * 
	 * @param model
	 *            The criteria model to edit.
	 * @param dataModel
	 *            The data model to use when editing.
	 */
	public CriteriaEditor(CriteriaModel model, SchedulingGuiDataModel dataModel)
	{
		this(model, dataModel, new DefaultCriteriaEditorComponentFactory());
	}

	/**
	 * Create an editor using the given criteria model and a custom factory for
	 * the criteria editor components.
	 * 
	 * @param model
	 *            The criteria model to edit.
	 * @param dataModel
	 *            The data model to use when editing.
	 * @param queryViewFactory The factory to use for components.
	 */
	public CriteriaEditor(CriteriaModel model, SchedulingGuiDataModel dataModel,
			CriteriaEditorComponentFactory queryViewFactory)
	{
		super(model, dataModel, queryViewFactory);
	}

	@Override
	public void init()
	{
		// The edit pane gets 4/7 of the default width, so 640 by 480 gives it a preferred size of
		// 365 by 480.
		init(640, 480);
	}

	public void init(int defaultWidth, int defaultHeight)
	{
		// This registration is undone only by closing() or by a model swap in setCriteriaModel, so
		// each init needs a matching closing.
		getCriteriaModel().addCriteriaModelListener(this);
		
		initComponents();
		addListeners();
		decorateComponents(defaultWidth, defaultHeight);
		addComponents();
		
		// The list and label are filled only after the components exist, because both methods
		// write straight into the widgets.
		updateRuleList();
		updateRuleSetLabel();
	}
	
	protected void initComponents()
	{
		_rulePane = new JPanel(new BorderLayout(5, 5));
		_ruleList = new JList();
		_addButton = new JButton("Add");
		_removeButton = new JButton("Remove");
		_upButton = new JButton(PlotGuiUtil.UP_ARROW_ICON);
		_downButton = new JButton(PlotGuiUtil.DOWN_ARROW_ICON);
		_editPane = new JPanel(new BorderLayout());
		_loadButton = new JButton(GuiUtil.OPEN_ICON);
		_loadButton.setToolTipText("Load rule set");
		_saveButton = new JButton(GuiUtil.SAVE_ICON);
		_saveButton.setToolTipText("Save rule set");
		_restoreDefaultsButton = new JButton(GuiUtil.RESTORE_DEFAULTS_ICON);
		_restoreDefaultsButton.setToolTipText("Restore default rule set");
		_ruleSetLabel = new JLabel();
	}
	
	protected void addListeners()
	{
		_addButton.addActionListener(new AddRuleListener());
		_removeButton.addActionListener(new RemoveRuleListener());
		_ruleList.addListSelectionListener(new RuleListListener());
		_ruleList.addMouseListener(new RuleListMouseListener());
		// JList.getInputMap() with no argument is the focused-component map, so Ctrl+C and Ctrl+V
		// act only while the rule list has keyboard focus.
		updateRuleListActionMap();
		_upButton.addActionListener(new MoveRuleUpListener());
		_downButton.addActionListener(new MoveRuleDownListener());
		_saveButton.addActionListener(new SaveListener());
		_restoreDefaultsButton.addActionListener(new RestoreDefaultsListener());
		_loadButton.addActionListener(new LoadListener());
	}
	
	/**
	 * Update the rule list's copy/paste key bindings.
	 */
	protected void updateRuleListActionMap()
	{
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		_ruleList.getInputMap().put(ks, "doCopy");
		_ruleList.getActionMap().put("doCopy", new CopyRulesAction());
		ks = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
		_ruleList.getInputMap().put(ks, "doPaste");
		_ruleList.getActionMap().put("doPaste", new PasteRulesAction());
	}
	
	protected void decorateComponents(int defaultWidth, int defaultHeight)
	{
		setLayout(new BorderLayout());
		
		_ruleList.setCellRenderer(new RuleListRenderer());
		
		_rulePane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		_upButton.setPreferredSize(new Dimension(32, 32));
		_downButton.setPreferredSize(new Dimension(32, 32));
		
		// Multiplying before dividing keeps integer precision; 4 / 7 alone would truncate to 0 and
		// give a zero-width pane.
		_editPane.setPreferredSize(new Dimension(defaultWidth * 4 / 7,
				defaultHeight));
	}

	protected void addComponents()
	{
		JPanel buttonPane = new JPanel();
		buttonPane.add(_addButton);
		buttonPane.add(_removeButton);

		JPanel upDownPane = new JPanel(new VerticalFlowLayout());
		upDownPane.add(_upButton);
		upDownPane.add(_downButton);

		JToolBar bar = new JToolBar();
		bar.setRollover(true);
		bar.setFloatable(false);
		for (Component comp : getToolBarComponents()) {
			bar.add(comp);
		}

		JLabel orderExplanation = new JLabel(
				"<html>Rules are applied in order. In cases (i.e fill color) where only " +
				"one style can apply, the first matching rule is used.</html>");
		orderExplanation.setFont(orderExplanation.getFont().deriveFont(11.0f));
		Box explanationPanel = Box.createVerticalBox();
		explanationPanel.add(new JSeparator());
		explanationPanel.add(Box.createVerticalStrut(5));
		explanationPanel.add(orderExplanation);

		JPanel innerRulePane = new JPanel(new BorderLayout(5, 5));
		innerRulePane.add(explanationPanel, BorderLayout.NORTH);
		innerRulePane.add(new JScrollPane(_ruleList), BorderLayout.CENTER);
		innerRulePane.add(upDownPane, BorderLayout.EAST);
		innerRulePane.add(buttonPane, BorderLayout.SOUTH);

		_rulePane.add(bar, BorderLayout.NORTH);
		_rulePane.add(innerRulePane, BorderLayout.CENTER);
		
		// The rule pane sits on the left and the per-rule edit pane on the right; RuleListListener
		// swaps the edit pane's content.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _rulePane, _editPane);
		
		// The minimum width of both panes should be zero
		_rulePane.setMinimumSize(new Dimension(0, _rulePane.getMinimumSize().height));
		// A zero minimum width lets the divider be dragged all the way to either side without
		// either pane's contents blocking it.
		_editPane.setMinimumSize(new Dimension(0, _editPane.getMinimumSize().height));
		
		splitPane.setDividerLocation(300);
		// The divider starts 300 pixels from the left, and on resize the left pane takes 20% of
		// any extra or lost width.
		splitPane.setResizeWeight(0.2);
		
		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Return the components to place at the top of the criteria editor.
	 */
	protected List<Component> getToolBarComponents()
	{
		// Subclasses can override this to change the toolbar; components are added to the bar in
		// list order, so the rule set label ends up last.
		List<Component> components = Lists.newArrayList();
		components.add(_loadButton);
		components.add(_saveButton);
		components.add(_restoreDefaultsButton);
		components.add(new JToolBar.Separator());
		components.add(_ruleSetLabel);
		return components;
	}

	protected void updateRuleList()
	{
		// The list holds a snapshot array, not a live view of the model, so every model change
		// must call this again; setListData installs a new list model, which also clears the
		// current selection.
		Object[] rules = getCriteriaModel().getRules().toArray();
		_ruleList.setListData(rules);
	}
	
	protected void updateRuleSetLabel()
	{
		String modelName = getCriteriaModel().getName();
		String labelText = new StringBuilder("Rule set: ")
					.append(modelName != null ? modelName : "default").toString();
		_ruleSetLabel.setText(labelText);
	}

	/**
	 * To be called when the editor is closing. Stops listening to the
	 * criteria model.
	 */
	public void closing()
	{
		getCriteriaModel().removeCriteriaModelListener(this);
	}

	@Override
	public CriteriaModel getCriteriaModel()
	{
		return super.getCriteriaModel();
	}
	
	@Override
	protected void setCriteriaModel(CriteriaModel model)
	{
		// The null check skips removal when no model is set yet; otherwise the old model would
		// keep notifying this editor after the swap.
		if (getCriteriaModel() != null)
			getCriteriaModel().removeCriteriaModelListener(this);
		super.setCriteriaModel(model);
		// After registering with the new model, the list is rebuilt from its rules and the label
		// from its name; rebuilding clears the selection, so the old rule's editor is removed from
		// the edit pane.
		getCriteriaModel().addCriteriaModelListener(this);
		updateRuleList();
		updateRuleSetLabel();
	}

	private void pasteCopiedFilter()
	{
		try {
			QueryFilter filter = (QueryFilter) Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(this)
					.getTransferData(QueryFilter.DATA_FLAVOR);
			// A copy of the clipboard filter is pasted, so the pasted rule does not share the
			// clipboard object. Any failure, such as clipboard contents of another flavor, is
			// caught and logged as a warning rather than propagated.
			_currentRuleEditor.pasteQueryFilter((QueryFilter) filter.copy());
		} catch (Exception e) {
			LOGGER.warn("Paste error", e);
		}
	}

	protected class RuleListListener implements ListSelectionListener
	{
		protected RuleListListener()
		{
			// Building the listener clears the current rule editor, so the first selection after
			// addListeners always creates a fresh editor.
			_currentRuleEditor = null;
		}

		@Override
		public void valueChanged(ListSelectionEvent e)
		{
			// The pane is emptied on every selection event; with several rows selected,
			// getSelectedValue returns only the first, and with none the pane stays empty.
			_editPane.removeAll();
			CriteriaRule record = (CriteriaRule) _ruleList.getSelectedValue();
			if (record != null) {
				// The old editor's divider position carries over to the next one, so a divider at
				// 200 stays at 200 when switching rules; -1 means there was no previous editor.
				int savedDivider = -1;
				if (_currentRuleEditor != null) {
					savedDivider = _currentRuleEditor.getSplitPane()
							.getDividerLocation();
				}
				// The existing editor is reused when the same rule is reselected, so its state
				// survives repeated selection events for that rule.
				if (_currentRuleEditor == null
						|| _currentRuleEditor._rule != record) {
					_currentRuleEditor = getComponentFactory()
							.createRuleEditor(record, getDataModel());
				}
				if (savedDivider != -1)
					_currentRuleEditor.getSplitPane().setDividerLocation(
							savedDivider);
				_editPane.add(_currentRuleEditor);
			}
			_editPane.revalidate();
			_editPane.repaint();
			HighlightedDialog.makeChildrenMatch(_editPane);
		}

	}

	protected class AddRuleListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// A new rule starts with one empty transform and is appended to the model; selecting
			// it afterwards relies on the rebuilt list already holding it, and passing true
			// scrolls it into view.
			CriteriaRule record = new CriteriaRule(getCriteriaModel());
			record.setCreator();
			record.addTransform(new CriteriaTransform());
			getCriteriaModel().addRule(record);
			_ruleList.setSelectedValue(record, true);
		}
	}

	protected class RemoveRuleListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// This is the lowest selected index, taken before removal because removing rules
			// rebuilds the list and clears the selection.
			int selectedIndex = _ruleList.getSelectedIndex();
			for (Object  selected : _ruleList.getSelectedValues()) {
				if (selected instanceof CriteriaRule)
					getCriteriaModel().removeRule((CriteriaRule) selected);
			}
			// The row just above the removed block is selected, so index 3 gives 2 and index 0
			// stays 0; with no selection, -1 also becomes 0. On an empty list JList ignores index
			// 0.
			selectedIndex = Math.max(0, selectedIndex - 1);
			_ruleList.setSelectedIndex(selectedIndex);
		}
	}

	protected class MoveRuleUpListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			int index = _ruleList.getSelectedIndex();
			// Only the first selected rule moves; index 0 is already at the top and -1 means no
			// selection, so both do nothing.
			if (index <= 0)
				return;
			// The rule is fetched before reordering so that the priority flag is set on the moved
			// rule and not on the one that took its old place.
			CriteriaRule rule = getCriteriaModel().getRules().get(index);
			getCriteriaModel().reorderRule(index, -1);
			_ruleList.setSelectedIndex(index - 1);
			rule.setPrioChanged(true);
		}
	}

	protected class MoveRuleDownListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			int index = _ruleList.getSelectedIndex();
			List<CriteriaRule> rules = getCriteriaModel().getRules();
			// With 5 rules, index 4 is the last one and cannot move down; -1 means no selection.
			if (index == -1 || index >= rules.size() - 1)
				return;
			CriteriaRule rule = rules.get(index);
			getCriteriaModel().reorderRule(index, 1);
			_ruleList.setSelectedIndex(index + 1);
			rule.setPrioChanged(true);
		}
	}

	protected class SaveListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The cast requires the editor to be hosted inside a Dialog window, because the save
			// dialog takes a Dialog owner.
			Dialog dialog = (Dialog) SwingUtilities.windowForComponent(CriteriaEditor.this);
			CriteriaModelSaveDialog dia = new CriteriaModelSaveDialog(
					dialog, "Save rule set", getCriteriaModel());
			dia.showDialog();
			// The label is refreshed once showDialog returns, since saving may give the model a
			// new name.
			updateRuleSetLabel();
		}
	}

	protected class LoadListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			Dialog dialog = (Dialog) SwingUtilities.windowForComponent(CriteriaEditor.this);
			CriteriaModelLoadDialog dia = new CriteriaModelLoadDialog(
					dialog, 
					"Load rule set", getCriteriaModel().getContext());
			dia.showDialog();
			// A null result means nothing was loaded and the current model stays; otherwise the
			// loaded model replaces the current one entirely.
			CriteriaModel newModel = dia.getLoadedObject();
			if (newModel != null) {
				setCriteriaModel(newModel);
			}
		}
	}

	private class RestoreDefaultsListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			doRestoreDefaults();
		}
	}

	/**
	 * Restore the criteria model to its default value. The model is loaded
	 * using loadDefaultCriteriaModel().
	 * 
	 * @see {@link #loadDefaultCriteriaModel()}
	 */
	protected void doRestoreDefaults()
	{
		// The subclass supplies the default model, and it fully replaces the edited one,
		// discarding unsaved edits.
		CriteriaModel defaultModel = loadDefaultCriteriaModel();
		setCriteriaModel(defaultModel);
	}

	protected abstract CriteriaModel loadDefaultCriteriaModel();

	@Override
	public void acceptChanges(AuroraTab plugin, boolean isOkClick, boolean tabIsSelected)
	{
		SchedulingPlotPlugin spp = (SchedulingPlotPlugin) plugin;
		// The plot gets a separate instance, so further edits here do not reach the plot until
		// changes are accepted again.
		CriteriaModel modelCopy = new CriteriaModel(getCriteriaModel());
		spp.getPlotDisplay().setCriteriaModel(modelCopy);
	}

	@Override
	public void cancelChanges(AuroraTab plugin)
	{
		SchedulingPlotPlugin spp = (SchedulingPlotPlugin) plugin;
		// Cancel reloads a copy of the plot's own model, so later edits in this editor do not
		// reach the plot until changes are accepted.
		setCriteriaModel(new CriteriaModel(spp.getPlotDisplay().getCriteriaModel()));
	}

	@Override
	public String getConfigurationPanelName()
	{
		return "Style and Filtration";
	}

	class RuleListMouseListener extends MouseAdapter
	{
		/**
		 * The menu items are built once per listener and reused; each right-click puts them into a
		 * new popup, with their enabled state recomputed first.
		 */
		private final JMenuItem copyMI = new JMenuItem("Copy rule");
		private final JMenuItem pasteMI = new JMenuItem("Paste rule");
		private final JMenuItem duplicateMI = new JMenuItem("Duplicate rule");
		
		private final JMenuItem pasteFilterMI = new JMenuItem("Paste filter into rule");
		
		RuleListMouseListener() {
			copyMI.addActionListener(new CopyRulesAction());
			pasteMI.addActionListener(new PasteRulesAction());
			duplicateMI.addActionListener(new DuplicateRulesAction());
			pasteFilterMI.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					pasteCopiedFilter();
				}
			});
		}
		
		@Override
		public void mouseClicked(MouseEvent e)
		{
			if (_ruleList.isEnabled() && SwingUtilities.isRightMouseButton(e)) {
				Point loc = e.getPoint();
				// locationToIndex returns the nearest row even for a click below the last one, so
				// the bounds check decides between selecting that row and clearing the selection.
				int index = _ruleList.locationToIndex(loc);
				if (index != -1) {
					if (_ruleList.getCellBounds(index, index).contains(loc)) {
						_ruleList.setSelectedIndex(index);
					} else {
						_ruleList.clearSelection();
					}
				}
				JPopupMenu popupMenu = new JPopupMenu();
				configurePopupMenu(popupMenu);
				// The popup is shown even when nothing is selected; configurePopupMenu then offers
				// only Paste.
				popupMenu.show(_ruleList, loc.x, loc.y);
			}
		}
		
		@Override
		public void mousePressed(MouseEvent e) 
		{
			// A left press within the checkbox column toggles the rule's enabled flag. The width
			// comes from the last rendered cell, so a press at x less than or equal to that width
			// counts as a checkbox hit.
			if (e.getButton() != MouseEvent.BUTTON1) return;
			RuleListRenderer listRenderer = (RuleListRenderer) _ruleList.getCellRenderer();
			if (e.getX() > listRenderer._checkBoxWidth) return;
			int index = _ruleList.locationToIndex(e.getPoint());
			// -1 occurs only for an empty list, since otherwise the nearest row is returned.
			if (index == -1) return;
			CriteriaRule rule = (CriteriaRule) _ruleList.getModel().getElementAt(index);
			rule.setEnabled(!rule.isEnabled());
		}
		
		private void configurePopupMenu(JPopupMenu popupMenu)
		{
			// Copy, Duplicate and Paste-filter appear only with a selected rule; Paste is always
			// shown but is disabled unless the clipboard currently holds a rule.
			Object selRule = _ruleList.getSelectedValue();
			if (selRule != null) {
				popupMenu.add(copyMI);
			}
			// The clipboard is read each time the menu opens, so the enabled state matches the
			// current clipboard contents.
			Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
			pasteMI.setEnabled(contents != null && contents.isDataFlavorSupported(CriteriaRule.DATA_FLAVOR));
			popupMenu.add(pasteMI);
			if (selRule != null) {
				popupMenu.add(duplicateMI);
				pasteFilterMI.setEnabled(contents != null && contents.isDataFlavorSupported(QueryFilter.DATA_FLAVOR));
				popupMenu.add(pasteFilterMI);
			}
		}
	}

	@Override
	protected CriteriaRule[] getSelectedCriteriaRules()
	{
		Object[] selected = _ruleList.getSelectedValues();
		CriteriaRule[] rules = new CriteriaRule[selected.length];
		// arraycopy stores each element with a type check into the CriteriaRule array, keeping the
		// list's ascending index order.
		System.arraycopy(selected, 0, rules, 0, selected.length);
		return rules;
	}

	@Override
	protected void setSelectedCriteriaRules(CriteriaRule[] rules)
	{
		List<Integer> toSelect = Lists.newArrayList();
		
		// Rules are matched by identity, not equals, so only the exact instances shown in the list
		// are selected; for list [A, B, C] and rules [C, A] the indices are [0, 2].
		for (int i = 0; i < _ruleList.getModel().getSize(); i++) {
			boolean select = false;
			for (CriteriaRule rule : rules) {
				select |= (rule == _ruleList.getModel().getElementAt(i));
			}
			if (select) {
				toSelect.add(i);
			}
		}
		
		// setSelectedIndices replaces the whole selection, and an empty array clears it.
		_ruleList.setSelectedIndices(Ints.toArray(toSelect));
	}

	@Override
	public void ruleAdded(CriteriaRule rule)
	{
		// Adding, removing and reordering all rebuild the full snapshot, which also clears the
		// selection.
		updateRuleList();
	}

	@Override
	public void ruleRemoved(CriteriaRule rule)
	{
		updateRuleList();
	}

	@Override
	public void ruleReordered(CriteriaRule rule, int oldIndex, int newIndex)
	{
		updateRuleList();
	}

	@Override
	public void ruleChanged(CriteriaRule rule)
	{
		// Only redisplays the changed rule's label in the list.
		_ruleList.repaint();
		GuiUtil.revalidateJListIfNecessary(_ruleList);
	}

	public void selectRule(CriteriaRule cRule, boolean highlightName)
	{
		_ruleList.setSelectedValue(cRule, true);
		// The name is highlighted only if the rule was found and selected; selecting it has
		// already run RuleListListener, which put that rule's editor in _currentRuleEditor.
		if (highlightName && _ruleList.getSelectedIndex() != -1)
			_currentRuleEditor.highlightName();
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(CriteriaEditor.class);
	
	private JButton _addButton, _removeButton;
	/**
	 * Holds the array of rules from the last updateRuleList call.
	 */
	protected JList _ruleList;
	private JPanel _rulePane;
	protected JPanel _editPane;
	private JButton _upButton, _downButton;
	
	protected JLabel _ruleSetLabel;
	
	private JButton _loadButton;
	private JButton _saveButton;
	private JButton _restoreDefaultsButton;
	
	/**
	 * Editor for the rule last selected; it is kept after deselection so its divider position can
	 * be passed to the next editor.
	 */
	private CriteriaRuleEditor _currentRuleEditor;

	private static final long serialVersionUID = -6878336728995183335L;
	protected static final Rectangle _savedBounds = new Rectangle();
	
	private class RuleListRenderer extends MultilineListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The checkbox shows the rule's enabled flag, not whether the row is selected in the
			// list.
			boolean selected = ((CriteriaRule) value).isEnabled();
			Component textComponent =
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			JCheckBox checkBox = new JCheckBox();
			checkBox.setSelected(selected);
			// A null background makes the checkbox inherit its container's background, so it
			// matches the row's selection colour.
			checkBox.setBackground(null);
			Box hbox = Box.createHorizontalBox();
			hbox.add(checkBox);
			hbox.add(textComponent);
			// Records the width that mousePressed uses to decide whether a press hit the checkbox.
			_checkBoxWidth = checkBox.getPreferredSize().width;
			return hbox;
		}

		@Override
		protected List<LineData> getLineDataList(Object value) {
			List<LineData> lineDataList = new ArrayList<LineData>();
			CriteriaRule rule = (CriteriaRule) value;
			// Each rule cell shows three lines: a title, its transform string, and how many
			// activity elements pass its filters.
			lineDataList.add(new LineData(getFirstLineText(rule), true));
			lineDataList.add(new LineData(getSecondLineText(rule), false));
			lineDataList.add(new LineData(getThirdLineText(rule), false));
			return lineDataList;
		}

		/**
		 * The title falls back from the rule name, to the coordinator's text when a transform is
		 * set, to "new rule".
		 */
		private String getFirstLineText(CriteriaRule rule) {
			String ruleName = rule.getName();
			if (ruleName != null) {
				return ruleName;
			} else if (!rule.getTransformString().equals("")) {
				return rule.getCriteriaCoordinator().toString();
			} else {
				return "new rule";
			}
		}

		private String getSecondLineText(CriteriaRule rule) {
			String transformStr = rule.getTransformString();
			if (!transformStr.equals("")) {
				return "   " + transformStr;
			} else {
				return "   no type set";
			}
		}

		private String getThirdLineText(CriteriaRule rule) {
			CriteriaCoordinator coordinator = rule.getCriteriaCoordinator();
			// Counts are cached per coordinator. Lookups use the rule's live coordinator, so
			// editing a rule's filters changes the key and triggers a recount on the next render.
			Integer count = _count.get(coordinator);
			if (count == null) {
				// A copy is stored as the key, so later changes to the rule's own coordinator
				// cannot alter a key already inside the map.
				coordinator = new CriteriaCoordinator(coordinator); /* Defend against key mutation */
				// The count runs the rule's filters over every element of type "activity" from the
				// data model, which can be costly, hence the cache.
				count = FilterLogicHelper.countElementsThatPassFilters(
						new SimpleElementCollection(
								"activity", 
								getDataModel().getElementsOfType("activity")),
						rule.getCriteriaCoordinator());
				_count.put(coordinator, count);
			}
			return String.format("   matches=%d", count);
		}

		private static final long serialVersionUID = 1L;
		private int _checkBoxWidth;
		private final Map<CriteriaCoordinator, Integer> _count = Maps.newHashMap(); /* match count cache */
	}

}
