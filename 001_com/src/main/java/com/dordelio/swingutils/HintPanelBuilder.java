package com.dordelio.swingutils;

import java.awt.BorderLayout;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Builds a panel showing a short hint, followed by a hint button that shows a long hint in a
 * dialog. Either hint may be left out.
 * <p>
 * Usage: <pre>{@code
 * JPanel hintPanel = new HintPanelBuilder()
 *         .setShortHint("Select the rules to generate.")
 *         .setLongHint("The rules are ...")
 *         .setLongHintButtonIcon(helpIcon)
 *         .setLongHintDialogTitle("Rules")
 *         .build();
 * }</pre>
 */
public class HintPanelBuilder {
    private String shortHint;
    private String longHint;
    private Consumer<JLabel> shortHintLabelCustomizer;
    private Icon longHintButtonIcon;
    private String longHintDialogTitle;

    public HintPanelBuilder setShortHint(String shortHint) {
        this.shortHint = shortHint;
        return this;
    }

    public HintPanelBuilder setLongHint(String longHint) {
        this.longHint = longHint;
        return this;
    }

    /**
     * Sets a function that adjusts the label of the short hint, for example its font.
     */
    public HintPanelBuilder setShortHintLabelCustomizer(Consumer<JLabel> shortHintLabelCustomizer) {
        this.shortHintLabelCustomizer = shortHintLabelCustomizer;
        return this;
    }

    public HintPanelBuilder setLongHintButtonIcon(Icon longHintButtonIcon) {
        this.longHintButtonIcon = longHintButtonIcon;
        return this;
    }

    public HintPanelBuilder setLongHintDialogTitle(String longHintDialogTitle) {
        this.longHintDialogTitle = longHintDialogTitle;
        return this;
    }

    public JPanel build() {
        // Leaves a 5 pixel gap between the short hint and the button.
        JPanel panel = new JPanel(new BorderLayout(5, 0));

        // Without a short hint the center stays empty and only the button is shown; without both
        // hints the panel is empty.
        if (shortHint != null) {
            JLabel shortHintLabel = new JLabel(shortHint);
            if (shortHintLabelCustomizer != null) {
                // Runs before the label is added, so a font change is in place when the panel is
                // first laid out.
                shortHintLabelCustomizer.accept(shortHintLabel);
            }
            panel.add(shortHintLabel, BorderLayout.CENTER);
        }

        if (longHint != null) {
            // A null icon gives the "?" button. Each build makes a new button and label, and runs
            // the customizer again.
            JLabel longHintButton = new HintButtonBuilder(longHint)
                    .setIcon(longHintButtonIcon)
                    .setDialogTitle(longHintDialogTitle)
                    .build();
            panel.add(longHintButton, BorderLayout.EAST);
        }

        return panel;
    }
}
