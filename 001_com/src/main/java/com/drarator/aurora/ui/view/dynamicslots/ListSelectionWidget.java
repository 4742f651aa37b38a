/*
 * Holds the chosen values in _selections and lets the user change them through a modal
 * multi-select list built from getChoices(). chooseValues pre-selects the current selections,
 * works out what was added and removed when the user confirms, passes both to selectionChanged
 * (which subclasses may override), then refreshes the comma-joined text and calls tryValueChanged.
 * setValue and getValue copy the list itself, so the widget's list is not shared with callers, and
 * _oldValue holds a copy of the last value set.
 */
package com.drarator.aurora.ui.view.dynamicslots;

import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Chooses any number of values from a list of choices. The chosen values are shown joined by
 * commas; the button opens a list to change the choice. Subclasses supply the choices.
 */
public abstract class ListSelectionWidget extends EditorWidget {
    private static final long serialVersionUID = 1L;

    /** The chosen values, in choice order. */
    protected List<Object> _selections = new ArrayList<Object>();

    private final JTextField _display = new JTextField(20);
    private final JButton _chooseButton = new JButton("...");

    public ListSelectionWidget() {
        setLayout(new BorderLayout());
        _display.setEditable(false);
        add(_display, BorderLayout.CENTER);
        add(_chooseButton, BorderLayout.EAST);
        // The widget itself is registered as the button's focus listener, as NumberWidget does
        // with its field.
        _chooseButton.addFocusListener(this);
        _chooseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                chooseValues();
            }
        });
    }

    /**
     * The values that may be chosen; null or empty when there are none.
     */
    protected abstract Object[] getChoices();

    /**
     * Called after the user changed the choice; updates the selections.
     */
    protected void selectionChanged(List<?> additions, List<?> removals) {
        // Additions already present are skipped, so no value appears twice; new values are
        // appended after the ones kept.
        _selections.removeAll(removals);
        for (Object addition : additions) {
            if (!_selections.contains(addition)) {
                _selections.add(addition);
            }
        }
    }

    private void chooseValues() {
        Object[] choices = getChoices();
        if (choices == null || choices.length == 0) {
            JOptionPane.showMessageDialog(this, "There is nothing to choose from.", "No Choices",
                JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JList<Object> list = new JList<Object>(choices);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Selections that are no longer among the choices find no index and are not pre-selected,
        // but they are not removed either (see the removals loop below).
        List<Object> choiceList = Arrays.asList(choices);
        for (Object selected : _selections) {
            int index = choiceList.indexOf(selected);
            if (index >= 0) {
                list.addSelectionInterval(index, index);
            }
        }
        // The dialog is modal, so this returns only once it was closed; any result but OK,
        // including closing the window, leaves the selection as it was.
        int result = JOptionPane.showConfirmDialog(this, new JScrollPane(list), "Choose Values",
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        List<Object> chosen = list.getSelectedValuesList();
        List<Object> additions = new ArrayList<Object>(chosen);
        // Example: selections [A, X], choices [A, B, C], chosen [B] gives additions [B] and
        // removals [A] only, since X is not a choice and survives; the result is [X, B].
        additions.removeAll(_selections);
        List<Object> removals = new ArrayList<Object>();
        for (Object selected : _selections) {
            if (choiceList.contains(selected) && !chosen.contains(selected)) {
                removals.add(selected);
            }
        }
        // Nothing changed, so there is no display update and no change notification.
        if (additions.isEmpty() && removals.isEmpty()) {
            return;
        }
        selectionChanged(additions, removals);
        updateDisplay();
        tryValueChanged();
    }

    private void updateDisplay() {
        StringBuilder text = new StringBuilder();
        for (Object selected : _selections) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(selected);
        }
        _display.setText(text.toString());
        // Moves the caret to the start so a long joined text shows its beginning.
        _display.setCaretPosition(0);
    }

    /**
     * Takes a collection of values; anything else clears the selection.
     */
    @Override
    public void setValue(Object value) {
        _selections = new ArrayList<Object>();
        if (value instanceof java.util.Collection) {
            _selections.addAll((java.util.Collection<?>)value);
        }
        // A copy, so later changes to _selections do not move the baseline.
        _oldValue = new ArrayList<Object>(_selections);
        updateDisplay();
    }

    @Override
    public Object getValue() throws Exception {
        // A copy, so changes made by the caller do not reach the widget's state.
        return new ArrayList<Object>(_selections);
    }

    @Override
    public void setEditable(boolean editable) {
        _chooseButton.setEnabled(editable);
        _display.setBackground(editable ? GuiUtil.COLOR_ENABLED : GuiUtil.COLOR_DISABLED);
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    @Override
    public JComponent getFirstComponentToFocus() {
        return _chooseButton;
    }
}
