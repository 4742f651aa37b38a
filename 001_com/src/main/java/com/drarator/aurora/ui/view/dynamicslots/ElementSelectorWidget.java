/*
 * Editor widget that keeps the chosen elements as a list of Identifiers. Every user change takes
 * the same path: update _elementList, tell the ResourcesView, then call tryValueChanged. The
 * select path opens a tree dialog preselected with the current elements that still exist;
 * cancelling changes nothing. setValue loads a value from outside and records it as the old value
 * without calling tryValueChanged. Subclasses can replace the view, the tree and the root setting.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Selects model elements (by their unique names) from a tree of elements: the "Select" button
 * opens the tree, the optional "Clear" button empties the selection. In single selection mode the
 * value is one Identifier, otherwise a list of them. How the chosen elements are shown is up to
 * the {@link ResourcesView}.
 */
public class ElementSelectorWidget extends EditorWidget {
	private static final long serialVersionUID = 1L;

	/**
	 * Shows the selected elements inside the widget.
	 */
	public interface ResourcesView {
		/** Builds the component that shows the elements. */
		JComponent buildView();

		void setEditable(boolean editable);

		/** Called whenever _elementList changed. */
		void informElementListChanged();
	}

	private final TreePanelData _treeData;
	protected final SchedulingGuiDataModel _dataModel;
	protected final boolean _isSingleSelection;
	/**
	 * Free of duplicates when filled from the dialog, but setValue copies its input as given,
	 * nulls and duplicates included.
	 */
	protected final List<Identifier> _elementList = new ArrayList<Identifier>();
	protected final ResourcesView _resourcesView;

	private final JButton _selectButton = new JButton("Select...");
	private final JButton _clearButton = new JButton("Clear");

	public ElementSelectorWidget(TreePanelData treeData, SchedulingGuiDataModel dataModel) {
		this(treeData, dataModel, true, false);
	}

	public ElementSelectorWidget(TreePanelData treeData, SchedulingGuiDataModel dataModel, boolean showClearButton,
			boolean isSingleSelection) {
		_treeData = treeData;
		_dataModel = dataModel;
		_isSingleSelection = isSingleSelection;

		setLayout(new BorderLayout());
		// Called from the constructor, so an override runs before any subclass fields are
		// initialised and must not rely on them.
		_resourcesView = initResourcesView();
		add(_resourcesView.buildView(), BorderLayout.CENTER);

		// One column: two rows with Clear, one without. Placing the panel at NORTH of an east
		// panel keeps the buttons at their preferred height.
		JPanel buttons = new JPanel(new GridLayout(showClearButton ? 2 : 1, 1));
		buttons.add(_selectButton);
		// Focus events from the buttons go to the widget itself, which is a FocusListener through
		// EditorWidget.
		_selectButton.addFocusListener(this);
		_selectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSelectionDialog();
			}
		});
		if (showClearButton) {
			buttons.add(_clearButton);
			_clearButton.addFocusListener(this);
			_clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Clearing an already empty list fires nothing, so there is no value change
					// without a real change.
					if (!_elementList.isEmpty()) {
						_elementList.clear();
						_resourcesView.informElementListChanged();
						tryValueChanged();
					}
				}
			});
		}
		JPanel east = new JPanel(new BorderLayout());
		east.add(buttons, BorderLayout.NORTH);
		add(east, BorderLayout.EAST);
	}

	/**
	 * Creates the view of the selected elements; by default a read-only text field with their
	 * names.
	 */
	protected ResourcesView initResourcesView() {
		return new TextResourcesView();
	}

	/**
	 * The tree the elements are chosen from.
	 */
	protected TreePanelData getTreeData() {
		return _treeData;
	}

	/**
	 * Whether the root of the tree is offered for selection.
	 */
	protected boolean showRootInDisplay() {
		return true;
	}

	protected void showSelectionDialog() {
		List<GuiModelElementWrapper> selected = showElementSelectionDialog();
		if (selected == null) {
			return;
		}
		// The old list is replaced only after the dialog is confirmed. Repeated unique names are
		// skipped and single mode keeps only the first. For example, a selection of A, B, A gives
		// [A, B], or [A] in single mode.
		_elementList.clear();
		for (GuiModelElementWrapper element : selected) {
			Identifier id = element.getUniqueName();
			if (!_elementList.contains(id)) {
				_elementList.add(id);
			}
			if (_isSingleSelection) {
				break;
			}
		}
		_resourcesView.informElementListChanged();
		tryValueChanged();
	}

	/**
	 * Shows the tree to choose from, with the current elements selected.
	 *
	 * @return the chosen elements; null when the dialog was cancelled
	 */
	protected List<GuiModelElementWrapper> showElementSelectionDialog() {
		TreePanelData treeData = getTreeData();
		// The tree's show-root flag belongs to the shared tree data. It is saved, overridden for
		// the dialog and restored in finally, even if the dialog throws.
		boolean showRoot = treeData.getShowRoot();
		treeData.setShowRoot(showRootInDisplay());
		List<GuiModelElementWrapper> initialSelection = new ArrayList<GuiModelElementWrapper>();
		for (Identifier id : _elementList) {
			// Null ids and ids unknown to the data model are left out of the preselection, but
			// they stay in _elementList until a selection replaces it.
			if (id != null && _dataModel.hasElement(id)) {
				initialSelection.add(_dataModel.getElement(id));
			}
		}
		List<GuiModelElementWrapper> selected;
		try {
			selected = GuiUtil.createTreeSelectionWindow(_isSingleSelection ? "Select Element" : "Select Elements",
				treeData, _isSingleSelection, initialSelection);
		} finally {
			treeData.setShowRoot(showRoot);
		}
		return selected;
	}

	/**
	 * Takes an Identifier or a collection of them; null clears the selection.
	 */
	@Override
	public void setValue(Object value) {
		_elementList.clear();
		if (value instanceof Identifier) {
			_elementList.add((Identifier)value);
		} else if (value instanceof Collection) {
			for (Object id : (Collection<?>)value) {
				// Each member is cast to Identifier, so a member of another type throws
				// ClassCastException and leaves the list partly filled. Any value that is neither
				// an Identifier nor a Collection leaves the list empty.
				_elementList.add((Identifier)id);
			}
		}
		// Recorded through setOldValue instead of through tryValueChanged, which only the
		// user-driven paths call.
		setOldValue(getCurrentValue());
		_resourcesView.informElementListChanged();
	}

	/**
	 * The selected Identifier (or null) in single selection mode, else a list of them.
	 */
	@Override
	public Object getValue() throws Exception {
		return getCurrentValue();
	}

	private Object getCurrentValue() {
		if (_isSingleSelection) {
			// Single mode returns only the first id, even when setValue stored several.
			return _elementList.isEmpty() ? null : _elementList.get(0);
		}
		// Multi mode returns a new copy each time, so callers cannot change _elementList through
		// the returned value.
		return new ArrayList<Identifier>(_elementList);
	}

	@Override
	public void setEditable(boolean editable) {
		_selectButton.setEnabled(editable);
		// Clear is disabled as well, even when it was never added to the panel.
		_clearButton.setEnabled(editable);
		_resourcesView.setEditable(editable);
	}

	@Override
	public boolean shouldShow() {
		return true;
	}

	@Override
	public JComponent getFirstComponentToFocus() {
		return _selectButton;
	}

	/**
	 * Shows the names of the selected elements, separated by commas.
	 */
	private class TextResourcesView implements ResourcesView {
		private JTextField _text;

		@Override
		public JComponent buildView() {
			_text = new JTextField(20);
			_text.setEditable(false);
			return _text;
		}

		@Override
		public void setEditable(boolean editable) {
			_text.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
		}

		@Override
		public void informElementListChanged() {
			StringBuilder names = new StringBuilder();
			for (Identifier id : _elementList) {
				// Null and UNKNOWN_ID entries are skipped entirely, while ids missing from the
				// model show as "unknown". For example, [A, UNKNOWN_ID, gone] shows A's name
				// followed by ", unknown".
				if (id == null || id.equals(Identifier.UNKNOWN_ID)) {
					continue;
				}
				if (names.length() > 0) {
					names.append(", ");
				}
				names.append(_dataModel.hasElement(id) ? _dataModel.getElement(id).toString() : "unknown");
			}
			_text.setText(names.toString());
			// Caret set to 0 so a long text shows its beginning rather than its end.
			_text.setCaretPosition(0);
		}
	}
}
