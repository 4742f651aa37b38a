/*
 * Shows a dialog with one checkbox per column and returns the positions of the checked columns in
 * the order they were checked, which sets their cross-reference priority. Each check or uncheck
 * goes through CheckBoxListener. That listener keeps the count, the ordered index list, the
 * numbered labels and the OK button's state in step. Default columns are checked during
 * construction by simulated clicks, so the result holds them even when the dialog is never shown.
 * OK only disposes the dialog, and callers read getSelectedColumns.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.copypaste;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.PositionMemoryDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

class ReferenceColumnSelectionDialog extends PositionMemoryDialog
{
    private static final long serialVersionUID = -9003763558009793224L;

    /**
     * One rectangle shared by every instance of this dialog and handed to the superclass.
     */
    private static final Rectangle SAVED_BOUNDS = new Rectangle();
    
    private final Map<String, JCheckBox> _columnChecks = new HashMap<String, JCheckBox>();

    /**
     * Number of boxes currently checked; also the number written on a box at the moment it is
     * checked.
     */
    private int _checkCount = 0;
    
    private JButton _okButton;

    /**
     * Positions in the columns list in the order checked; getSelectedColumns hands out this list
     * itself, not a copy.
     */
    private final List<Integer> _selectedIndices = new ArrayList<Integer>();

    public static List<Integer> showColumnDialog(Component component, List<String> columns, List<String> defaultSelections,
                                                 String elementType, boolean silent)
    {
        Window window = SwingUtilities.getWindowAncestor(component);

        ReferenceColumnSelectionDialog dialog = new ReferenceColumnSelectionDialog(window, columns, defaultSelections, elementType);
        // In silent mode nothing is shown, and the result is just the defaults checked in the
        // constructor.
        if (!silent)
        {
            dialog.setVisible(true);
        }

        return dialog.getSelectedColumns();
    }

    public ReferenceColumnSelectionDialog(Window parent, List<String> columns, List<String> defaultSelections, String elementType)
    {
        super(parent, "Reference Columns", true, 200, 350, SAVED_BOUNDS);
        init(columns, defaultSelections, elementType);
    }

    private void init(List<String> columns, List<String> defaultSelections, String elementType)
    {
        Box checksPanel = Box.createVerticalBox();

        // The index is the column's position in the input list, and that position, not the name,
        // is what callers receive.
        int index = 0;
        for (String columnName : columns)
        {
            JCheckBox checkBox = new JCheckBox(columnName);
            checkBox.addItemListener(new CheckBoxListener(checkBox, columnName, index));
            // If column names repeat, only the last box stays in the map, so only that one can be
            // checked by default.
            _columnChecks.put(columnName, checkBox);

            checksPanel.add(checkBox);
            index++;
        }

        _okButton = new JButton("OK");
        _okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        // Starts disabled; the listener enables it once at least one box is checked, so OK cannot
        // be pressed with nothing selected.
        _okButton.setEnabled(false);
        // Enter presses OK whenever it is enabled.
        getRootPane().setDefaultButton(_okButton);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(_okButton);

        JPanel outer = new JPanel(new BorderLayout(5, 5));
        outer.add(new JLabel("<html>Select one or more columns to use as a cross-reference. The second column is considered only if the first column fails to define a unique row in the table, and so on.</html>"), BorderLayout.NORTH);
        outer.add(new JScrollPane(checksPanel), BorderLayout.CENTER);
        outer.add(buttonPanel, BorderLayout.SOUTH);
        outer.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
        
        this.add(outer);

        selectDefaultColumns(elementType, defaultSelections);
    }

    private void selectDefaultColumns(String elementType, List<String> defaultSelections)
    {
        // Keeps the given order, which becomes selection priority, and drops repeats so no box is
        // clicked twice.
        Set<String> keys = new LinkedHashSet<String>();

        if (defaultSelections != null && !defaultSelections.isEmpty())
        {
            keys.addAll(defaultSelections);
        }
        else
        {
            // With no defaults given, the element type's unique key comes first, then its search
            // keys.
            String uniqueKey = GuiFacade.getTerminologyManager().getUniqueKey(elementType);
            List<String> searchKeys = GuiFacade.getTerminologyManager().getSearchKeys(elementType);
            keys.add(uniqueKey);
            keys.addAll(searchKeys);
        }

        for (String key : keys)
        {
            JCheckBox checkBox = _columnChecks.get(key);
            // doClick toggles, so boxes already checked are skipped to avoid unchecking them; it
            // fires the item listener, so the count, list and label update as for a user click,
            // and names with no box are ignored.
            if (checkBox != null && !checkBox.isSelected())
            {
                checkBox.doClick();
            }
        }
    }

    public List<Integer> getSelectedColumns()
    {
        return _selectedIndices;
    }

    private class CheckBoxListener implements ItemListener
    {
        private final String _baseName;

        private final JCheckBox _checkBox;

        private final int _index;

        public CheckBoxListener(JCheckBox checkBox, String columnName, int index)
        {
            _checkBox = checkBox;
            _baseName = columnName;
            _index = index;
        }

        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Example: with columns A and B, checking B then A labels them "B [1]" and "A [2]" and
            // leaves the indices as [1, 0].
            if (e.getStateChange() == ItemEvent.SELECTED)
            {
                _checkCount++;

                _selectedIndices.add(_index);

                _checkBox.setText(String.format("%s [%d]", _baseName, _checkCount));
            }
            else if (e.getStateChange() == ItemEvent.DESELECTED)
            {
                // Unchecking restores the plain name, while other boxes keep the numbers they were
                // given.
                _checkCount--;

                // Boxed so List.remove removes this value rather than the element at that
                // position.
                _selectedIndices.remove(Integer.valueOf(_index));

                _checkBox.setText(_baseName);
            }

            _okButton.setEnabled(_checkCount > 0);
        }
    }
}
