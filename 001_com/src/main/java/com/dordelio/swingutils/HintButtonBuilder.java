package com.dordelio.swingutils;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Builds a clickable label (a "hint button") that shows a hint in a message dialog when it is
 * clicked. The hint is also the label's tooltip.
 * <p>
 * Usage: <pre>{@code
 * JLabel hintButton = new HintButtonBuilder("Details of the setting ...")
 *         .setIcon(helpIcon)
 *         .setDialogTitle("Setting")
 *         .build();
 * }</pre>
 */
public class HintButtonBuilder {
    private final String hint;
    private Icon icon;
    private String dialogTitle;

    /**
     * @param hint the hint text, plain or HTML
     */
    public HintButtonBuilder(String hint) {
        this.hint = hint;
    }

    /**
     * Sets the icon of the button; without an icon the button shows "?".
     */
    public HintButtonBuilder setIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public HintButtonBuilder setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
        return this;
    }

    public JLabel build() {
        // Without an icon the label shows "?" as its text.
        JLabel button = (icon != null) ? new JLabel(icon) : new JLabel("?");
        // Like any Swing tooltip, a hint starting with "<html>" is shown as HTML.
        button.setToolTipText(hint);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The title is read from the builder when clicked, so a later setDialogTitle also
                // changes buttons already built. The hint is final and fixed. A label outside any
                // window passes a null parent, and Swing then uses its default frame.
                JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(button), hint, dialogTitle,
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        return button;
    }
}
