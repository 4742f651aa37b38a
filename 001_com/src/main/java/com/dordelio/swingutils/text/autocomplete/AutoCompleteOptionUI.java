package com.dordelio.swingutils.text.autocomplete;

import com.dordelio.swingutils.SwingComponentFactory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The label of one autocomplete option in the dropdown. Moving the mouse over it highlights the
 * option, and a left click selects it; the label shows whether its option is highlighted.
 */
class AutoCompleteOptionUI {

    private final AutoCompleteOption autoCompleteOption;
    private final JLabel label;

    AutoCompleteOptionUI(AutoCompleteOption autoCompleteOption, AutoCompleteState autoCompleteState,
            SwingComponentFactory componentFactory) {
        this.autoCompleteOption = autoCompleteOption;

        label = componentFactory.createLabel(autoCompleteOption.getText());
        // Options are indented below their parent node labels.
        label.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 4));
        // A JLabel is not opaque by default, and without this the highlight background would not
        // be painted.
        label.setOpaque(true);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Hovering moves the shared highlight, so Enter then selects the option under the
                // mouse.
                autoCompleteState.highlightAutoCompleteOption(autoCompleteOption);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    autoCompleteState.selectAutoCompleteOption(autoCompleteOption,
                            AutoCompleteOptionSelection.HowSelected.LEFT_MOUSE_CLICK);
                }
            }
        });
        // The colors are set from the current highlight at once, because the option may already be
        // highlighted when its label is created.
        autoCompleteOptionHighlighted(autoCompleteState.getHighlightedAutoCompleteOption());
    }

    JLabel getLabel() {
        return label;
    }

    /**
     * Shows the label in the selection colors if its option is the highlighted one, otherwise in
     * the normal colors.
     */
    void autoCompleteOptionHighlighted(AutoCompleteOption highlightedAutoCompleteOption) {
        // Compared by identity, so of two equal but distinct options only the highlighted instance
        // shows it.
        boolean highlighted = highlightedAutoCompleteOption == autoCompleteOption;
        // The colors come from the look and feel's list keys, so the dropdown looks like a JList
        // of the current theme.
        label.setBackground(UIManager.getColor(highlighted ? "List.selectionBackground" : "List.background"));
        label.setForeground(UIManager.getColor(highlighted ? "List.selectionForeground" : "List.foreground"));
    }
}
