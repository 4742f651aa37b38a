package com.dordelio.swingutils.text.autocomplete;

import com.dordelio.swingutils.SwingComponentFactory;
import com.dordelio.swingutils.border.BorderUtils;
import com.dordelio.swingutils.panel.ScrollablePanelBuilder;
import com.dordelio.swingutils.scrollpane.ScrollPaneUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dropdown UI for an {@link AutoCompleteDecorator}.
 */
class DropdownUI {

    private AutoCompleteState autoCompleteState;
    private SwingComponentFactory componentFactory;

    private JPanel panel;
    private JScrollPane scrollPane;
    private JPanel autoCompleteOptionsPanel;
    private JLabel autoCompleteOptionDetailsDisplay;

    private AutoCompleteOptionLabelAdder autoCompleteOptionUiAdder;
    /**
     * Insertion order matches display order (parents' children first, then orphans), which the
     * cycling index relies on.
     */
    private Map<AutoCompleteOption, AutoCompleteOptionUI> autoCompleteOptionUiMap = new LinkedHashMap<>();

    DropdownUI(AutoCompleteState autoCompleteState, int maximumDropdownWidth, SwingComponentFactory componentFactory) {
        this.autoCompleteState = autoCompleteState;
        this.componentFactory = componentFactory;

        panel = new JPanel(new MigLayout("insets 0, gap 0, hidemode 3", "", "[top]"));

        autoCompleteOptionsPanel = new ScrollablePanelBuilder()
                .setLayoutManager(new GridBagLayout())
                .build();
        scrollPane = componentFactory.createScrollPane(autoCompleteOptionsPanel);
        // Caps the option list at 300 pixels high; past that it scrolls.
        panel.add(scrollPane, "h ::300");

        autoCompleteOptionDetailsDisplay = componentFactory.createLabel();
        autoCompleteOptionDetailsDisplay.setVerticalAlignment(SwingConstants.TOP);
        autoCompleteOptionDetailsDisplay.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.darkGray), BorderUtils.createEmptyBorder(5)));
        // Hidden whenever the highlighted option has no details, and hidemode 3 frees its space so
        // the dropdown shrinks.
        panel.add(autoCompleteOptionDetailsDisplay, "growy");

        autoCompleteOptionUiAdder = new AutoCompleteOptionLabelAdder();
    }

    JPanel getPanel() {
        return panel;
    }

    void setAutoCompleteOptionMatches(Map<String, List<AutoCompleteOption>> parentMap,
                                      List<AutoCompleteOption> noParents) {
        // Remove previous parent labels and options
        clear();

        // For each pair of parents and their children
        parentMap.forEach((parentNode, autoCompleteOptions) -> {
            // Add the parent node to the dropdown
            autoCompleteOptionsPanel.add(componentFactory.createLabel(parentNode), autoCompleteOptionUiAdder.gbc);

            // Add matching children
            autoCompleteOptions.forEach(autoCompleteOptionUiAdder::add);
        });
        // Add matching orphans
        noParents.forEach(autoCompleteOptionUiAdder::add);

        // Force these stateful changes to take effect properly.
        autoCompleteOptionsPanel.revalidate();
        // Scrolling to the top means a new filter result always starts from its first match rather
        // than the old scroll position.
        autoCompleteOptionsPanel.repaint();

        ScrollPaneUtils.scrollToTop(scrollPane);
    }

    /**
     * @see AutoCompleteState#highlightAutoCompleteOption(AutoCompleteOption)
     */
    void autoCompleteOptionHighlighted(AutoCompleteOption highlightedAutoCompleteOption) {
        // Pass highlight event on to each child
        autoCompleteOptionUiMap.values().forEach(autoCompleteOptionUI ->
                autoCompleteOptionUI.autoCompleteOptionHighlighted(highlightedAutoCompleteOption));

        // Display the highlighted option's details
        String details = highlightedAutoCompleteOption == null ? null : highlightedAutoCompleteOption.getDetails();
        // Whitespace-only details count as none, so the details box is not shown empty.
        boolean hasDetails = details != null && !details.trim().isEmpty();
        autoCompleteOptionDetailsDisplay.setText(details);
        autoCompleteOptionDetailsDisplay.setVisible(hasDetails);
    }

    void cycleHighlightedAutoCompleteOption(int delta) {
        // It is not helpful to cycle if there's only one option
        if (autoCompleteOptionUiMap.size() <= 1) {
            return;
        }

        // Only options are keys here; parent header labels never enter the map and so are skipped
        // when cycling.
        List<AutoCompleteOption> autoCompleteOptions = new ArrayList<>(autoCompleteOptionUiMap.keySet());

        // Get the current index of the highlighted autocomplete option
        int index = autoCompleteOptions.indexOf(autoCompleteState.getHighlightedAutoCompleteOption());

        // Apply the offset
        int newIndex = index + delta;

        // Cycle if need be
        int numAutoCompleteOptions = autoCompleteOptions.size();
        // Only a wrap of one step is handled: with no current highlight (index -1), delta 1 gives
        // 0 and delta -1 gives -2, which is out of range; callers pass ±1 with a highlight set.
        if (newIndex == -1) {
            // To last autocomplete option
            newIndex = numAutoCompleteOptions - 1;
        } else if (newIndex == numAutoCompleteOptions) {
            // To first autocomplete option
            newIndex = 0;
        }

        // Highlight the new option
        AutoCompleteOption highlightedAutoCompleteOption = autoCompleteOptions.get(newIndex);
        autoCompleteState.highlightAutoCompleteOption(highlightedAutoCompleteOption);

        // Scroll it into view
        JLabel autoCompleteOptionLabel = autoCompleteOptionUiMap.get(highlightedAutoCompleteOption).getLabel();
        // Label bounds are relative to the options panel, which is why the scroll is requested on
        // that panel.
        autoCompleteOptionsPanel.scrollRectToVisible(autoCompleteOptionLabel.getBounds());
    }

    void clear() {
        autoCompleteOptionsPanel.removeAll();
        autoCompleteOptionUiMap.clear();
    }

    /**
     * Adds autocomplete option labels to the panel of autocomplete options.
     */
    private class AutoCompleteOptionLabelAdder {

        // Convenience for adding labels. Simply add a component with this layout and the label will be added below
        // the previous label.
        private GridBagConstraints gbc = new GridBagConstraints();

        private AutoCompleteOptionLabelAdder() {
            // Start new y-axis row
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            // REMAINDER ends the row, so every option takes its own full-width row in the GridBag
            // layout.
            gbc.gridwidth = GridBagConstraints.REMAINDER;
        }

        private void add(AutoCompleteOption autoCompleteOption) {
            AutoCompleteOptionUI autoCompleteOptionUI = new AutoCompleteOptionUI(autoCompleteOption,
                    autoCompleteState, componentFactory);
            autoCompleteOptionsPanel.add(autoCompleteOptionUI.getLabel(), gbc);
            // Options are map keys, so a duplicate option replaces the earlier map entry while
            // both labels stay on the panel.
            autoCompleteOptionUiMap.put(autoCompleteOption, autoCompleteOptionUI);
        }
    }
}
