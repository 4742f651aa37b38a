/*
 * Builds the checkbox panel for choosing which values of a column an auto-filter lets through. The
 * constructor picks one of two forms: a flat list of checkboxes or a checkbox tree. Each
 * constructor sets a BorderLayout and then calls an init method. That method creates the matching
 * SelectionView, whose own init adds its components straight into this panel and ticks the values
 * found in the current filter. getSelectedFilters later asks that view for the ticked values. The
 * tree form adds a Find button and a Ctrl+F binding when the tree is large, and its search text
 * can be switched to the display-value map.
 */
package com.drarator.aurora.ui.view.table.autofilter;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.find.FindDialog;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TreeFindStrategy;
import com.drarator.aurora.ui.view.helpers.CheckBoxTreeEnhancer;
import com.drarator.aurora.ui.view.helpers.CheckBoxTreeSelectionTarget;
import com.drarator.aurora.ui.view.helpers.ScrollablePanel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import net.miginfocom.swing.MigLayout;

public class MultiValueAutoFilterPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by initListView or initTreeView; getSelectedFilters relies on one of them having run,
	 * which both constructors do.
	 */
	private SelectionView _selectionView;

	protected class ListSelectionView implements SelectionView {
		/**
		 * Holds every checkbox in the order it was added, so selection reads and the select-all
		 * actions see the same set.
		 */
		List<MyCheckBox> checkBoxList = new ArrayList<MultiValueAutoFilterPanel.ListSelectionView.MyCheckBox>();
		private Map<Object, String> displayValues;

		private List<Object> currentFilter;

		/**
		 * Returns the filter objects, not the labels, of ticked boxes in display order: special
		 * values first, then normal ones.
		 */
		public List<Object> getSelectedValues() {
			List<Object> filters = new ArrayList<Object>();

			for (MyCheckBox checkBox : checkBoxList) {
				if (checkBox.isSelected()) {
					filters.add(checkBox._filter);
				}
			}

			return filters;
		}

		public ListSelectionView init(List<?> valueList, Map<Object, String> aDisplayValues,
			List<Object> aCurrentFilter) {
			this.displayValues = aDisplayValues;
			this.currentFilter = aCurrentFilter;
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable(false);
			JButton selectAllButton = new JButton(new ChangeSelectionAllAction("Select", true));
			JButton unselectAllButton = new JButton(new ChangeSelectionAllAction("Unselect", false));
			toolBar.add(selectAllButton);
			toolBar.add(unselectAllButton);

			// Adds to the enclosing panel's NORTH and CENTER slots, so that panel must already use
			// a BorderLayout, which both constructors set.
			MultiValueAutoFilterPanel.this.add(toolBar, BorderLayout.NORTH);
			JPanel panel = new ScrollablePanel(new MigLayout("wrap 1"));
			// Splitting keeps each group in the incoming order; for example [A, special, B] shows
			// the special entry, a separator, then A and B.
			List<Object> specialValues = getSpecialValues(valueList);
			List<Object> normalValues = getNormalValues(valueList);
			specialValues.forEach((filter) -> {
				addCheckBox(panel, filter);
			});
			// No separator when either group is empty, so a list of only normal values shows no
			// divider.
			if (!specialValues.isEmpty() && !normalValues.isEmpty()) {
				panel.add(new JSeparator(), "pushx, growx");
			}
			normalValues.forEach((filter) -> {
				addCheckBox(panel, filter);
			});
			MultiValueAutoFilterPanel.this.add(new JScrollPane(panel),
					BorderLayout.CENTER);
			return this;
		}

		private void addCheckBox(JPanel panel, Object filter) {
			String text = displayValues.get(filter);
			MyCheckBox checkBox = new MyCheckBox(text, filter);
			// A null current filter leaves every box unticked.
			checkBox.setSelected(currentFilter != null
					&& currentFilter.contains(filter));
			panel.add(checkBox);
			checkBoxList.add(checkBox);
		}

		private List<Object> getSpecialValues(List<?> valueList) {
			return valueList.stream().filter((val) -> {
				return isSpecialValue(val);
			}).collect(Collectors.toList());
		}

		private List<Object> getNormalValues(List<?> valueList) {
			return valueList.stream().filter((val) -> {
				return !isSpecialValue(val);
			}).collect(Collectors.toList());
		}

		private boolean isSpecialValue(Object val) {
			return (val == "%%BLANK_VALUE%%" || val == "%%NOT_BLANK_VALUE%%");
		}

		/**
		 * Checkbox that carries the raw filter value it stands for, kept apart from its display
		 * text.
		 */
		private class MyCheckBox extends JCheckBox {
			private static final long serialVersionUID = 1L;
			private Object _filter;

			private MyCheckBox(String text, Object filter) {
				super(text);
				this._filter = filter;
			}

		}

		private class ChangeSelectionAllAction extends AbstractAction {
			private static final long serialVersionUID = 1L;
			private boolean _desiredSelectionState;

			private ChangeSelectionAllAction(String actionName, boolean desiredSelectionState) {
				super(actionName + " all");
				this._desiredSelectionState = desiredSelectionState;

			}

			@Override
			public void actionPerformed(ActionEvent e) {
				for (MyCheckBox checkBox : checkBoxList) {
					// Special entries keep their state, so Select all and Unselect all affect only
					// the normal values.
					if (!isSpecialValue(checkBox._filter)) {
						checkBox.setSelected(this._desiredSelectionState);
					}
				}

			}

		}

	}

	/**
	 * Read each time a find dialog's strategy asks for node text, so changing it later affects
	 * later searches.
	 */
	private boolean _useDisplayValuesMapForSearch = false;

	/**
	 * Builds the label map by asking the feature for each sorted value's display text, then ticks
	 * the values in the column's current filter.
	 */
	public MultiValueAutoFilterPanel(String columnName,
			AutoFilterFeature<Identifier> autoFilterFeature) {
		super(new BorderLayout());
		List<Object> valueList = autoFilterFeature
				.getSortedValueList(columnName);
		Map<Object, String> displayValues = new HashMap<Object, String>();
		for (Object value : valueList) {
			displayValues.put(value,
					autoFilterFeature.getDisplayTextForValue(value));
		}
		List<Object> currentFilter = autoFilterFeature
				.getCurrentFilter(columnName);
		initListView(valueList, displayValues, currentFilter);
	}

	/**
	 * The caller supplies values, labels and the current filter; the selection target is passed on
	 * to the checkbox tree.
	 */
	public MultiValueAutoFilterPanel(List<?> valueList,
			Map<Object, String> displayValues, List<Object> currentFilter,
			CheckBoxTreeSelectionTarget selectionTarget) {
		super(new BorderLayout());
		initTreeView(valueList, displayValues, currentFilter, selectionTarget);
	}

	public void initListView(List<?> valueList,
			Map<Object, String> displayValues, List<Object> currentFilter) {
		_selectionView = new ListSelectionView();
		_selectionView.init(valueList, displayValues, currentFilter);
	}

	public void initTreeView(List<?> valueList,
			Map<Object, String> displayValues, List<Object> currentFilter,
			CheckBoxTreeSelectionTarget selectionTarget) {
		_selectionView = new TreeSelectionView(selectionTarget);
		_selectionView.init(valueList, displayValues, currentFilter);
	}

	public List<Object> getSelectedFilters() {
		return _selectionView.getSelectedValues();
	}

	protected interface SelectionView {
		SelectionView init(List<?> valueList, Map<Object, String> displayValues,
				List<Object> currentFilter);

		List<Object> getSelectedValues();

	}

	protected class TreeSelectionView implements SelectionView {
		protected CheckBoxTreeEnhancer _checkboxTree;
		protected DefaultMutableTreeNode _root;

		private CheckBoxTreeSelectionTarget _treeSelectionTarget;

		public TreeSelectionView(CheckBoxTreeSelectionTarget selectionTarget) {
			_treeSelectionTarget = selectionTarget;
		}

		public SelectionView init(List<?> valueList,
				final Map<Object, String> displayValues,
				List<Object> currentFilter) {
			// A visible root labelled All sits above every value, giving one node that stands for
			// the whole set.
			_root = new DefaultMutableTreeNode("All");
			addSubNodes(_root, valueList, displayValues);

			JTree tree = new JTree(_root);
			tree.setRootVisible(true);
			// With a toggle click count of 0, clicking a node never expands or collapses it.
			tree.setToggleClickCount(0);
			GuiUtil.expandAll(tree);

			_checkboxTree = new CheckBoxTreeEnhancer(tree, _treeSelectionTarget);
			// Ticks the current filter's values after the enhancer is attached, since the tree's
			// selection is kept by the enhancer.
			_checkboxTree.setSelection(currentFilter);

			// The layout is replaced before this method adds anything, so the tree added to CENTER
			// below gets the 5-pixel vertical gap.
			if (includeFindButton(tree)) {
				// vertical gap between the find button panel and the tree
				MultiValueAutoFilterPanel.this.setLayout(new BorderLayout(0, 5));

				JPanel northPanel = new JPanel(new MigLayout("insets 0"));
				ShowFindDialogAction showFindDialogAction = new ShowFindDialogAction(
						tree, displayValues);
				JButton findButton = new JButton(showFindDialogAction);
				northPanel.add(findButton);
				MultiValueAutoFilterPanel.this.add(northPanel,
						BorderLayout.NORTH);

				Object actionMapKey = "findInTree";
				// Ctrl+F fires the same action as the button whenever the tree's window has focus,
				// not only when the tree itself does.
				tree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK),
						actionMapKey);
				tree.getActionMap().put(actionMapKey, showFindDialogAction);
			}

			MultiValueAutoFilterPanel.this.add(new JScrollPane(tree),
					BorderLayout.CENTER);
			return this;
		}

		/**
		 * A Pair whose second part is a List becomes a branch labelled by its first part and is
		 * filled recursively from that list. Anything else, including a Pair with a non-list
		 * second part, becomes a leaf. For example, Pair("Fruit", [apple, pear]) gives a Fruit
		 * node with two leaf children.
		 */
		protected void addSubNodes(DefaultMutableTreeNode parentNode,
				List<?> valueList, Map<Object, String> displayValues) {

			for (Object value : valueList) {
				DefaultMutableTreeNode newNode = null;
				if ((value instanceof Pair)
						&& ((Pair<?, ?>) value).getSecond() instanceof List) {
					newNode = new DefaultMutableTreeNode(
							((Pair<?, ?>) value).getFirst());
					addSubNodes(newNode, (List<?>) ((Pair<?, ?>) value)
							.getSecond(), displayValues);
				} else {
					newNode = new DefaultMutableTreeNode(value) {
						private static final long serialVersionUID = 6111533593874182268L;

						@Override
						public String toString() {
							// Leaves show the mapped label when there is one, and otherwise the
							// user object's own text.
							String displayVal = displayValues
									.get(getUserObject());
							if (displayVal != null) {
								return displayVal;
							} else {
								return super.toString();
							}
						};
					};
				}
				parentNode.add(newNode);
			}
		}

		/**
		 * Maps each selected tree node back to its user object: the raw value for a leaf, or the
		 * Pair's first part for a branch.
		 */
		public List<Object> getSelectedValues() {
			Iterable<Object> allSelected = _checkboxTree.getAllSelected();
			List<Object> selectedList = new ArrayList<Object>();
			for (Object selection : allSelected) {
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selection;
				selectedList.add(selectedNode.getUserObject());
			}
			return selectedList;
		}

		/**
		 * The count includes the root: the root plus 20 leaves is 21 nodes and shows the button,
		 * while the root plus 19 leaves is 20 and does not.
		 */
		private boolean includeFindButton(JTree tree) {
			if (getNumberOfNodes(tree.getModel()) > 20) {
				return true;
			}
			return false;
		}

		private int getNumberOfNodes(TreeModel model) {
			return getNumberOfNodes(model, model.getRoot());
		}

		/**
		 * Counts the node itself plus all its descendants by walking the model recursively.
		 */
		private int getNumberOfNodes(TreeModel model, Object node) {
			int count = 1;
			int nChildren = model.getChildCount(node);
			for (int i = 0; i < nChildren; i++) {
				count += getNumberOfNodes(model, model.getChild(node, i));
			}
			return count;
		}
	}

	private class ShowFindDialogAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private JTree _tree;
		private Map<Object, String> _displayValues;

		private ShowFindDialogAction(JTree tree, Map<Object, String> displayValues) {
			super("Find...");
			_tree = tree;
			_displayValues = displayValues;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			Window parent = SwingUtilities
					.getWindowAncestor(MultiValueAutoFilterPanel.this);
			// When the flag is set, the element is looked up in the label map and its label is
			// used if present; otherwise the tree strategy's default text applies.
			FindStrategy strategy = new TreeFindStrategy(_tree) {
				@Override
				protected List<String> getNodeTextForElement(
						GuiModelElementWrapper el) {
					if (_useDisplayValuesMapForSearch) {
						String displayVal = _displayValues.get(el);
						if (displayVal != null) {
							return Lists.newArrayList(displayVal);
						}
					}

					return super.getNodeTextForElement(el);
				};
			};
			// Owned by the window that contains this panel, which is null if the panel is not yet
			// inside a window.
			FindDialog findDialog = new FindDialog(parent, strategy, "");
			findDialog.setVisible(true);

		}
	}

	public void setUseDisplayValuesMapForSearch(boolean useMap) {
		this._useDisplayValuesMapForSearch = useMap;

	}

}
