package com.drarator.aurora.ui.view.dynamicslots;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog for choosing a font by family, style and size, with a sample text area showing the
 * current choice. The content pane uses a BorderLayout: the choosers and the sample are in the
 * CENTER, the OK/Cancel buttons in the SOUTH. After it was closed, {@link #isApproved()} tells
 * whether OK was pressed, and {@link #getSelectedFont()} gives the chosen font.
 */
public class FontChooserDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private static final String SAMPLE_TEXT = "AaBbCcYyZz 0123456789";
    /**
     * Parallel to STYLES: the combo box index picks the style constant at the same index.
     */
    private static final String[] STYLE_NAMES = { "Plain", "Bold", "Italic", "Bold Italic" };
    private static final int[] STYLES = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC };

    private JList<String> _familyList;
    private JComboBox<String> _styleCombo;
    protected JTextField _sizeField;
    /** Shows the sample text in the current font; its font is the dialog's current choice. */
    protected JTextArea _sampleArea;

    /**
     * Set only by OK and Cancel; closing the window leaves it unchanged.
     */
    private boolean _approved;

    /**
     * @param font the font to start from; null starts from the sample area's default font
     */
    public FontChooserDialog(Window owner, String title, boolean modal, Font font) {
        super(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        // OK and Cancel only hide the dialog, so the choice can still be read afterwards; closing
        // the window disposes it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        init(font);
    }

    /**
     * Builds the content and shows the given font. Widget values are set before the listeners are
     * attached, so building fires no {@link #updateFont()}.
     */
    public void init(Font font) {
        // Reset so that a dialog set up again by init starts unapproved.
        _approved = false;

        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        _familyList = new JList<String>(families);
        _familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _familyList.setVisibleRowCount(8);
        _styleCombo = new JComboBox<String>(STYLE_NAMES);
        _sizeField = new JTextField(3);
        _sizeField.setHorizontalAlignment(SwingConstants.RIGHT);
        _sampleArea = new JTextArea(SAMPLE_TEXT);
        _sampleArea.setRows(3);
        _sampleArea.setLineWrap(true);

        Font start = (font != null) ? font : _sampleArea.getFont();
        // If the start family is not installed nothing gets selected, and updateFont then keeps
        // the current family.
        _familyList.setSelectedValue(start.getFamily(), true);
        // A style that matches none of STYLES shows as Plain.
        _styleCombo.setSelectedIndex(styleIndex(start.getStyle()));
        _sizeField.setText("" + start.getSize());
        _sampleArea.setFont(start);

        JPanel choosers = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(2, 2, 2, 2);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        choosers.add(new JLabel("Font:"), gbc);
        gbc.gridx = 1;
        choosers.add(new JLabel("Style:"), gbc);
        gbc.gridx = 2;
        choosers.add(new JLabel("Size:"), gbc);
        gbc.gridy = 1;
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        // The family list spans both rows and takes the extra space, while style and size stay at
        // the top.
        gbc.gridheight = 2;
        choosers.add(new JScrollPane(_familyList), gbc);
        gbc.gridheight = 1;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridx = 1;
        choosers.add(_styleCombo, gbc);
        gbc.gridx = 2;
        choosers.add(_sizeField, gbc);

        JScrollPane sampleScroll = new JScrollPane(_sampleArea);
        sampleScroll.setPreferredSize(new Dimension(300, 80));

        JPanel center = new JPanel(new BorderLayout(0, 5));
        center.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        center.add(choosers, BorderLayout.CENTER);
        center.add(sampleScroll, BorderLayout.SOUTH);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The font is built once more so the result matches the fields even if no event
                // came before OK.
                updateFont();
                _approved = true;
                setVisible(false);
            }
        });
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _approved = false;
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);

        // Clearing first lets a repeated init replace the content instead of adding to it.
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter in the dialog presses OK.
        getRootPane().setDefaultButton(okButton);

        FontUpdater updater = new FontUpdater();
        _familyList.addListSelectionListener(updater);
        _styleCombo.addActionListener(updater);
        _sizeField.addActionListener(updater);
        // The document listener updates on every keystroke, not just when Enter is pressed.
        _sizeField.getDocument().addDocumentListener(updater);

        highlightContents();
    }

    /**
     * Shows the font built from the current family, style and size in the sample area. A size
     * that does not parse as a positive number keeps the previous size.
     */
    protected void updateFont() {
        Font current = _sampleArea.getFont();
        String family = _familyList.getSelectedValue();
        // With no family selected, the family of the current font is kept.
        if (family == null) {
            family = current.getFamily();
        }
        int styleIndex = _styleCombo.getSelectedIndex();
        // With no style selected (index -1), the current style is kept.
        int style = (styleIndex >= 0) ? STYLES[styleIndex] : current.getStyle();
        int size = current.getSize();
        try {
            // For example, "14" gives 14, while "", "0", "-3" or "14pt" keep the previous size.
            int parsed = Integer.parseInt(_sizeField.getText().trim());
            if (parsed > 0) {
                size = parsed;
            }
        } catch (NumberFormatException e) {
            // keeps the previous size while the field holds no number
        }
        _sampleArea.setFont(new Font(family, style, size));
    }

    /**
     * Lays the dialog out for its current content and selects the size field's text, so typing
     * replaces the size.
     */
    protected void highlightContents() {
        // pack sizes the window to its content, with the sample area at 300x80.
        pack();
        _sizeField.selectAll();
        _sizeField.requestFocusInWindow();
    }

    /** Returns the font shown in the sample area, i.e. the current choice. */
    public Font getSelectedFont() {
        return _sampleArea.getFont();
    }

    /** Returns whether the dialog was closed with OK. */
    public boolean isApproved() {
        return _approved;
    }

    private static int styleIndex(int style) {
        for (int i = 0; i < STYLES.length; i++) {
            if (STYLES[i] == style) {
                return i;
            }
        }
        // Falls back to Plain.
        return 0;
    }

    private class FontUpdater implements ActionListener, DocumentListener, ListSelectionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateFont();
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // While the selection is still adjusting, updates are skipped, so the font is built
            // once the selection settles.
            if (!e.getValueIsAdjusting()) {
                updateFont();
            }
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            updateFont();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            updateFont();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            updateFont();
        }
    }
}
