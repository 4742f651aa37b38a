/*
 * Flow-only selector that fetches the data model and flow tree from GuiFacade each time it needs
 * them instead of storing them. Its state is _elementList plus the view and buttons of the most
 * recent panel. Each user edit updates the list, refreshes that view, then calls tryValueChanged.
 * setValue sets _oldValue directly and refreshes without calling it. The constructor builds the
 * list form; a later createSelectorPanel call can build the one-line form, after which only the
 * newer panel is kept in step.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.logic.GuiFacade;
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

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Selects flows (by their unique names) from the flow tree of the data model: "Select..." opens
 * the tree, "Clear" empties the selection. In single selection mode the value is one Identifier,
 * otherwise a list of them. The selection is shown by the panel from
 * {@link #createSelectorPanel(boolean)}, as a list or in one line.
 */
public class FlowSelectorWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    protected final boolean _isSingleSelection;
    protected final List<Identifier> _elementList = new ArrayList<Identifier>();

    /** The view and buttons of the panel made last by createSelectorPanel. */
    private SelectionView _view;
    private JButton _selectButton;
    private JButton _clearButton;
    /**
     * Kept apart from the buttons so a newly built panel takes the last editable setting instead
     * of starting enabled.
     */
    private boolean _editable = true;

    public FlowSelectorWidget() {
        this(false);
    }

    public FlowSelectorWidget(boolean isSingleSelection) {
        _isSingleSelection = isSingleSelection;
        setLayout(new BorderLayout());
        // Must run here: _view and both buttons stay null until the first panel exists, and
        // setValue, setEditable and the clear action all use them.
        add(createSelectorPanel(true));
    }

    /**
     * Creates the panel showing the selection with its Select and Clear buttons; the widget works
     * with the panel created last.
     *
     * @param showAsList true to show the flows in a list, one per row; false to show their names in
     *            one line
     */
    protected JComponent createSelectorPanel(boolean showAsList) {
        JPanel panel = new JPanel(new BorderLayout());
        // Replaces the earlier view and buttons, so panels built before no longer get view
        // refreshes or editable changes.
        _view = showAsList ? new ListView() : new LineView();
        panel.add(_view.getComponent(), BorderLayout.CENTER);

        _selectButton = new JButton("Select...");
        _clearButton = new JButton("Clear");
        _selectButton.addFocusListener(this);
        _clearButton.addFocusListener(this);
        _selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showSelectionDialog();
            }
        });
        _clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!_elementList.isEmpty()) {
                    _elementList.clear();
                    _view.update();
                    tryValueChanged();
                }
            }
        });
        // The list form stacks Select over Clear (2 rows, 1 column); the line form puts them side
        // by side (1 row, 2 columns).
        JPanel buttons = new JPanel(new GridLayout(showAsList ? 2 : 1, showAsList ? 1 : 2));
        buttons.add(_selectButton);
        buttons.add(_clearButton);
        JPanel east = new JPanel(new BorderLayout());
        east.add(buttons, BorderLayout.NORTH);
        panel.add(east, BorderLayout.EAST);

        // Fills the new view from the current list and applies the stored editable flag at once,
        // so a panel built after setValue or setEditable already matches them.
        _view.update();
        applyEditable();
        return panel;
    }

    protected void showSelectionDialog() {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        // Fetched on every call, so the dialog always works on the data model GuiFacade holds at
        // that moment.
        TreePanelData treeData = dataModel.getFlowTreeData();
        List<GuiModelElementWrapper> initialSelection = new ArrayList<GuiModelElementWrapper>();
        for (Identifier id : _elementList) {
            // Null ids and ids missing from the model are left out of the preselection but stay in
            // _elementList until the selection is replaced.
            if (id != null && dataModel.hasElement(id)) {
                initialSelection.add(dataModel.getElement(id));
            }
        }
        List<GuiModelElementWrapper> selected = GuiUtil.createTreeSelectionWindow(
                _isSingleSelection ? "Select Flow" : "Select Flows", treeData, _isSingleSelection, initialSelection);
        // Cancelling leaves the value unchanged.
        if (selected == null) {
            return;
        }
        // Replaced only after confirmation. Repeated names are skipped and single mode keeps the
        // first: a selection of A, B, A gives [A, B], or [A] in single mode.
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
        _view.update();
        tryValueChanged();
    }

    /**
     * Takes an Identifier or a collection of them; null clears the selection.
     */
    @Override
    public void setValue(Object value) {
        _elementList.clear();
        if (value instanceof Identifier) {
            _elementList.add((Identifier) value);
        } else if (value instanceof Collection) {
            // A member that is not an Identifier throws ClassCastException and leaves the list
            // partly filled. Values of any other type clear the selection.
            for (Object id : (Collection<?>) value) {
                _elementList.add((Identifier) id);
            }
        }
        // Assigned to the inherited _oldValue directly, without going through tryValueChanged.
        _oldValue = getCurrentValue();
        _view.update();
    }

    @Override
    public Object getValue() throws Exception {
        return getCurrentValue();
    }

    private Object getCurrentValue() {
        if (_isSingleSelection) {
            // Single mode reports only the first id, even if setValue stored several.
            return _elementList.isEmpty() ? null : _elementList.get(0);
        }
        // Multi mode returns a new copy, so callers cannot modify _elementList through it.
        return new ArrayList<Identifier>(_elementList);
    }

    /**
     * The names of the selected flows, separated by commas.
     */
    @Override
    public String getDisplayString() {
        StringBuilder names = new StringBuilder();
        // Uses the same names and "unknown" placeholders as the list rows. An empty selection, or
        // one holding only null and UNKNOWN_ID entries, gives an empty string.
        for (String name : getNames()) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(name);
        }
        return names.toString();
    }

    private List<String> getNames() {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        List<String> names = new ArrayList<String>();
        for (Identifier id : _elementList) {
            if (id == null || id.equals(Identifier.UNKNOWN_ID)) {
                continue;
            }
            // Null and UNKNOWN_ID entries produce no name at all. Ids missing from the model, or
            // every id while GuiFacade has no data model, become "unknown". For example, [A, null,
            // gone] gives A's name followed by "unknown".
            names.add(dataModel != null && dataModel.hasElement(id) ? dataModel.getElement(id).toString() : "unknown");
        }
        return names;
    }

    @Override
    public void setEditable(boolean editable) {
        _editable = editable;
        applyEditable();
    }

    private void applyEditable() {
        // Applies to the current buttons and view only.
        _selectButton.setEnabled(_editable);
        _clearButton.setEnabled(_editable);
        _view.setEditable(_editable);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _selectButton;
    }

    private interface SelectionView {
        JComponent getComponent();

        void setEditable(boolean editable);

        /** Shows the current _elementList. */
        void update();
    }

    private class ListView implements SelectionView {
        private final DefaultListModel<String> _model = new DefaultListModel<String>();
        private final JList<String> _list = new JList<String>(_model);
        private final JScrollPane _scrollPane = new JScrollPane(_list);

        @Override
        public JComponent getComponent() {
            return _scrollPane;
        }

        @Override
        public void setEditable(boolean editable) {
            // The list never takes input, so only its background signals whether the selection can
            // be edited.
            _list.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
        }

        @Override
        public void update() {
            // Rebuilt from scratch on each update, with one row per name from getNames.
            _model.clear();
            for (String name : getNames()) {
                _model.addElement(name);
            }
        }
    }

    private class LineView implements SelectionView {
        private final JTextField _text = new JTextField(20);

        LineView() {
            _text.setEditable(false);
        }

        @Override
        public JComponent getComponent() {
            return _text;
        }

        @Override
        public void setEditable(boolean editable) {
            _text.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
        }

        @Override
        public void update() {
            _text.setText(getDisplayString());
            // Caret set to 0 so a long line shows its first names rather than its end.
            _text.setCaretPosition(0);
        }
    }
}
