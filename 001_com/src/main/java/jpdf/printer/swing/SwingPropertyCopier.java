package jpdf.printer.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentListener;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import priritec.system.manage.ApplicationException;

/**
 * Copies all the Properties of Swing Components. They are organized,
 * more or less, as in the Family Tree of the Swing Components. 
 * <p>
 * Superclasses come first, subclasses later. When it is necessary to compare two 
 * Components and to verify their structure, the src and the dst Components must
 * be compatible: if they are of the same class, invoking the same methods, as it 
 * may happen for Components taken from two sister Panels, actually they are 
 * compatible; if the Components come from two Panels having the same 
 * internal Architecture, a Compatibility Exception is thrown when the structures 
 * do not match.
 */
public final class SwingPropertyCopier {

    /**
     * The private Constructor prevents all the instantiations.
     */
    private SwingPropertyCopier() {
    }

    /**
     * Copies the Button Properties from <i>theSourceButton</i> to <i>theTargetButton</i>.
     * @param theSourceButton The button which is used as the source of the copy. 
     * @param theTargetButton The button which is used as the target of the copy.
     */
    public static void copyButtonVisibleProperties(final AbstractButton theSourceButton, final AbstractButton theTargetButton) {
        // This check repeats the one in copyComponentVisibleProperties so the button-specific
        // Properties are also skipped for a hidden Source.
        if (theSourceButton.isVisible()) {
            copyComponentVisibleProperties(theSourceButton, theTargetButton);
            theTargetButton.setBorderPainted(theSourceButton.isBorderPainted());
            theTargetButton.setContentAreaFilled(theSourceButton.isContentAreaFilled());
            theTargetButton.setHorizontalAlignment(theSourceButton.getHorizontalAlignment());
            theTargetButton.setHorizontalTextPosition(theSourceButton.getHorizontalTextPosition());
            theTargetButton.setIcon(theSourceButton.getIcon());
            theTargetButton.setIconTextGap(theSourceButton.getIconTextGap());
            theTargetButton.setMargin(theSourceButton.getMargin());
            theTargetButton.setMnemonic(theSourceButton.getMnemonic());
            theTargetButton.setSelected(theSourceButton.isSelected());
            theTargetButton.setText(theSourceButton.getText());
            theTargetButton.setVerticalAlignment(theSourceButton.getVerticalAlignment());
            theTargetButton.setVerticalTextPosition(theSourceButton.getVerticalTextPosition());
            theTargetButton.setDisplayedMnemonicIndex(theSourceButton.getDisplayedMnemonicIndex());
        } else {
            theTargetButton.setVisible(false);
        }
    }

    /**
     * Copies the CheckBox Properties from <i>theSourceCheckBox</i> to <i>theTargetCheckBox</i> and also
     * the Properties defined by the Superclass <code>javax.swing.AbstractButton</code>.
     * @param theSourceCheckBox The CheckBox which is used as the source of the copy. 
     * @param theTargetCheckBox The CheckBox which is used as the target of the copy.
     */
    public static void copyCheckBoxVisibleProperties(final JCheckBox theSourceCheckBox, final JCheckBox theTargetCheckBox) {
        if (theSourceCheckBox.isVisible()) {
            copyButtonVisibleProperties(theSourceCheckBox, theTargetCheckBox);
            theTargetCheckBox.setBorderPaintedFlat(theSourceCheckBox.isBorderPaintedFlat());
        } else {
            theTargetCheckBox.setVisible(false);
        }
    }

    /**
     * Copies the ComboBox Properties from <i>theSourceComboBox</i> to <i>theTargetComboBox</i>.
     * @param theSourceComboBox The ComboBox which is used as the source of the copy. 
     * @param theTargetComboBox The ComboBox which is used as the target of the copy.
     */
    public static void copyComboBoxVisibleProperties(final JComboBox theSourceComboBox, final JComboBox theTargetComboBox) {
        ListCellRenderer theSourceCellRenderer = null;
        ListCellRenderer theTargetCellRenderer = null;
        Component theSourceEditorComponent = null;
        Component theTargetEditorComponent = null;

        if (theSourceComboBox.isVisible()) {
            copyComponentVisibleProperties(theSourceComboBox, theTargetComboBox);
            // The model object is shared, not duplicated: both ComboBoxes then read and change the
            // same items and selection.
            theTargetComboBox.setModel(theSourceComboBox.getModel());
            // An index of -1, meaning no selection, is passed through and clears the Target's
            // selection.
            theTargetComboBox.setSelectedIndex(theSourceComboBox.getSelectedIndex());

            theSourceCellRenderer = theSourceComboBox.getRenderer();
            theTargetCellRenderer = theTargetComboBox.getRenderer();
            // The renderers are copied only when both are JLabels; any other renderer pair is left
            // as it is.
            if ((theSourceCellRenderer instanceof JLabel)
                    && (theTargetCellRenderer instanceof JLabel)) {
                copyLabelVisibleProperties((JLabel) theSourceCellRenderer, (JLabel) theTargetCellRenderer);
            }

            theSourceEditorComponent = theSourceComboBox.getEditor().getEditorComponent();
            theTargetEditorComponent = theTargetComboBox.getEditor().getEditorComponent();

            // The editor text field shares the Source's Document through
            // copyTextComponentVisibleProperties, so edited text is common to both.
            if ((theSourceEditorComponent instanceof JTextField)
                    && (theTargetEditorComponent instanceof JTextField)) {
                copyTextComponentVisibleProperties((JTextField) theSourceEditorComponent, (JTextField) theTargetEditorComponent);
            }
        } else {
            theTargetComboBox.setVisible(false);
        }
    }

    /**
     * Copies the Component Properties from <i>theSourceComponent</i> to <i>theTargetComponent</i>.
     * @param theSourceComponent The Component which is used as the source of the copy. 
     * @param theTargetComponent The Component which is used as the target of the copy.
     */
    public static void copyComponentVisibleProperties(final JComponent theSourceComponent, final JComponent theTargetComponent) {
        if (theSourceComponent.isVisible()) {
            // Component Listeners of the Target are dropped before resizing, so the setSize and
            // setVisible calls below do not notify them.
            removeComponentListeners(theTargetComponent);
            theTargetComponent.setBackground(theSourceComponent.getBackground());
            theTargetComponent.setBorder(theSourceComponent.getBorder());
            theTargetComponent.setComponentOrientation(theSourceComponent.getComponentOrientation());
            theTargetComponent.setEnabled(theSourceComponent.isEnabled());
            theTargetComponent.setFont(theSourceComponent.getFont());
            theTargetComponent.setForeground(theSourceComponent.getForeground());
            theTargetComponent.setOpaque(theSourceComponent.isOpaque());
            // The Target is made visible explicitly, because it may have been hidden by an earlier
            // copy whose Source was hidden.
            theTargetComponent.setVisible(true);
            theTargetComponent.setSize(theSourceComponent.getSize());
            // The preferred size is copied only when set on the Source; otherwise getPreferredSize
            // would return a layout-computed value that would then be fixed on the Target.
            if (theSourceComponent.isPreferredSizeSet()) {
                theTargetComponent.setPreferredSize(theSourceComponent.getPreferredSize());
            }
        } else {
            // A hidden Source only hides the Target; no other Property is copied, so the Target
            // keeps its old values until the Source is shown again.
            theTargetComponent.setVisible(false);
        }
    }

    /**
     * Copies the Container Properties from <i>theSourceContainer</i> to <i>theTargetContainer</i>.
     * @param theSourceContainer The Container which is used as the source of the copy. 
     * @param theTargetContainer The Container which is used as the target of the copy.
     * @throws ApplicationException When <i>theSourceContainer</i> and <i>theTargetContainer</i>
     * are not compatible, an <i>ApplicationException</i> is thrown.
     */
    public static void copyContainerVisibleProperties(final Container theSourceContainer, final Container theTargetContainer) throws ApplicationException {
        copyContainerProperties(theSourceContainer, theTargetContainer, true);
    }

    /**
     * Copies the Label Properties from <i>theSourceLabel</i> to <i>theTargetLabel</i>.
     * @param theSourceLabel The Label which is used as the source of the copy. 
     * @param theTargetLabel The Label which is used as the target of the copy.
     */
    public static void copyLabelVisibleProperties(final JLabel theSourceLabel, final JLabel theTargetLabel) {
        if (theSourceLabel.isVisible()) {
            copyComponentVisibleProperties(theSourceLabel, theTargetLabel);
            theTargetLabel.setHorizontalAlignment(theSourceLabel.getHorizontalAlignment());
            theTargetLabel.setHorizontalTextPosition(theSourceLabel.getHorizontalTextPosition());
            theTargetLabel.setIcon(theSourceLabel.getIcon());
            theTargetLabel.setIconTextGap(theSourceLabel.getIconTextGap());
            theTargetLabel.setText(theSourceLabel.getText());
            theTargetLabel.setVerticalAlignment(theSourceLabel.getVerticalAlignment());
            theTargetLabel.setVerticalTextPosition(theSourceLabel.getVerticalTextPosition());
            theTargetLabel.setDisplayedMnemonicIndex(theSourceLabel.getDisplayedMnemonicIndex());
        } else {
            theTargetLabel.setVisible(false);
        }
    }

    /**
     * Copies the List Properties from <i>theSourceList</i> to <i>theTargetList</i>.
     * @param theSourceList The List which is used as the source of the copy. 
     * @param theTargetList The List which is used as the target of the copy.
     */
    public static void copyListVisibleProperties(final JList theSourceList, final JList theTargetList) {
        if (theSourceList.isVisible()) {
            copyComponentVisibleProperties(theSourceList, theTargetList);
            // The model is shared; the selection is copied after the model is set so the indices
            // refer to the Source's items.
            theTargetList.setModel(theSourceList.getModel());
            theTargetList.setSelectionMode(theSourceList.getSelectionMode());
            theTargetList.setSelectedIndices(theSourceList.getSelectedIndices());
            theTargetList.setSelectionForeground(theSourceList.getSelectionForeground());
            theTargetList.setVisibleRowCount(theSourceList.getVisibleRowCount());
        } else {
            theTargetList.setVisible(false);
        }
    }

    /**
     * Copies the Progress Bar Properties from <i>theSourceProgressBar</i> to <i>theTargetProgressBar</i>.
     * @param theSourceProgressBar The Progress Bar which is used as the source of the copy. 
     * @param theTargetProgressBar The Progress Bar which is used as the target of the copy.
     */
    public static void copyProgressBarVisibleProperties(final JProgressBar theSourceProgressBar, final JProgressBar theTargetProgressBar) {
        if (theSourceProgressBar.isVisible()) {
            copyComponentVisibleProperties(theSourceProgressBar, theTargetProgressBar);
            theTargetProgressBar.setBorderPainted(theSourceProgressBar.isBorderPainted());
            theTargetProgressBar.setIndeterminate(theSourceProgressBar.isIndeterminate());
            // The maximum is set before the minimum and the value last, so the value is bounded by
            // the Source's full range once both limits are in place.
            theTargetProgressBar.setMaximum(theSourceProgressBar.getMaximum());
            theTargetProgressBar.setMinimum(theSourceProgressBar.getMinimum());
            theTargetProgressBar.setOrientation(theSourceProgressBar.getOrientation());
            theTargetProgressBar.setString(theSourceProgressBar.getString());
            theTargetProgressBar.setStringPainted(theSourceProgressBar.isStringPainted());
            theTargetProgressBar.setValue(theSourceProgressBar.getValue());
        } else {
            theTargetProgressBar.setVisible(false);
        }
    }

    /**
     * Copies the ScrollPane Properties from <i>theSourceScrollPane</i> to <i>theTargetScrollPane</i>.
     * @param theSourceScrollPane The ScrollPane which is used as the source of the copy. 
     * @param theTargetScrollPane The ScrollPane which is used as the target of the copy.
     * @param isToCopyViewportProperties It is <code>true</code> if the Viewport Properties
     * must be copied too.
     */
    public static void copyScrollPaneVisibleProperties(final JScrollPane theSourceScrollPane, final JScrollPane theTargetScrollPane, final boolean isToCopyViewportProperties) {
        // The Viewport is read before the visibility check because it is also needed for the List
        // test below.
        JViewport theSourceViewport = theSourceScrollPane.getViewport();
        if (theSourceScrollPane.isVisible()) {
            copyComponentVisibleProperties(theSourceScrollPane, theTargetScrollPane);
            if (isToCopyViewportProperties) {
                copyViewportVisibleProperties(theSourceViewport, theTargetScrollPane.getViewport());
            }
            theTargetScrollPane.setHorizontalScrollBarPolicy(theSourceScrollPane.getHorizontalScrollBarPolicy());
            theTargetScrollPane.setVerticalScrollBarPolicy(theSourceScrollPane.getVerticalScrollBarPolicy());

            /* When the Scroll Pane holds a List, the Target Scroll Pane
             * keeps the area that the Source Scroll Pane assigns to the List.
             */
            if (theSourceViewport.getView() instanceof JList) {
                // The Target's preferred size becomes the Source's current size, not its preferred
                // size; for example a 200 x 120 List area stays 200 x 120 on the Target.
                theTargetScrollPane.setPreferredSize(theSourceScrollPane.getSize());
            }
        } else {
            theTargetScrollPane.setVisible(false);
        }
    }

    /**
     * Copies the Separator Properties from <i>theSourceSeparator</i> to <i>theTargetSeparator</i>.
     * @param theSourceSeparator The Separator which is used as the source of the copy. 
     * @param theTargetSeparator The Separator which is used as the target of the copy.
     */
    public static void copySeparatorVisibleProperties(final JSeparator theSourceSeparator, final JSeparator theTargetSeparator) {
        if (theSourceSeparator.isVisible()) {
            copyComponentVisibleProperties(theSourceSeparator, theTargetSeparator);
            theTargetSeparator.setOrientation(theSourceSeparator.getOrientation());
        } else {
            theTargetSeparator.setVisible(false);
        }
    }

    /**
     * Copies the Slider Properties from <i>theSourceSlider</i> to <i>theTargetSlider</i>.
     * @param theSourceSlider The Slider which is used as the source of the copy. 
     * @param theTargetSlider The Slider which is used as the target of the copy.
     */
    public static void copySliderVisibleProperties(final JSlider theSourceSlider, final JSlider theTargetSlider) {
        if (theSourceSlider.isVisible()) {
            copyComponentVisibleProperties(theSourceSlider, theTargetSlider);
            theTargetSlider.setExtent(theSourceSlider.getExtent());
            theTargetSlider.setInverted(theSourceSlider.getInverted());
            theTargetSlider.setMajorTickSpacing(theSourceSlider.getMajorTickSpacing());
            // The range is set before the value so the copied value is not clamped by the Target's
            // old range.
            theTargetSlider.setMaximum(theSourceSlider.getMaximum());
            theTargetSlider.setMinimum(theSourceSlider.getMinimum());
            theTargetSlider.setMinorTickSpacing(theSourceSlider.getMinorTickSpacing());
            theTargetSlider.setOrientation(theSourceSlider.getOrientation());
            theTargetSlider.setPaintLabels(theSourceSlider.getPaintLabels());
            theTargetSlider.setPaintTicks(theSourceSlider.getPaintTicks());
            theTargetSlider.setPaintTrack(theSourceSlider.getPaintTrack());
            theTargetSlider.setSnapToTicks(theSourceSlider.getSnapToTicks());
            theTargetSlider.setValue(theSourceSlider.getValue());
        } else {
            theTargetSlider.setVisible(false);
        }
    }

    /**
     * Copies the Spinner Properties from <i>theSourceSpinner</i> to <i>theTargetSpinner</i>.
     * @param theSourceSpinner The Spinner which is used as the source of the copy. 
     * @param theTargetSpinner The Spinner which is used as the target of the copy.
     */
    public static void copySpinnerVisibleProperties(final JSpinner theSourceSpinner, final JSpinner theTargetSpinner) {
        if (theSourceSpinner.isVisible()) {
            copyComponentVisibleProperties(theSourceSpinner, theTargetSpinner);
            theTargetSpinner.setValue(theSourceSpinner.getValue());
        } else {
            theTargetSpinner.setVisible(false);
        }
    }

    /**
     * Copies the SplitPane Properties from <i>theSourceSplitPane</i> to <i>theTargetSplitPane</i>.
     * @param theSourceSplitPane The SplitPane which is used as the source of the copy. 
     * @param theTargetSplitPane The SplitPane which is used as the target of the copy.
     */
    public static void copySplitPaneVisibleProperties(final JSplitPane theSourceSplitPane, final JSplitPane theTargetSplitPane) {
        if (theSourceSplitPane.isVisible()) {
            copyComponentVisibleProperties(theSourceSplitPane, theTargetSplitPane);
            theTargetSplitPane.setContinuousLayout(theSourceSplitPane.isContinuousLayout());
            theTargetSplitPane.setDividerLocation(theSourceSplitPane.getDividerLocation());
            theTargetSplitPane.setDividerSize(theSourceSplitPane.getDividerSize());
            theTargetSplitPane.setOneTouchExpandable(theSourceSplitPane.isOneTouchExpandable());
            theTargetSplitPane.setOrientation(theSourceSplitPane.getOrientation());
            theTargetSplitPane.setResizeWeight(theSourceSplitPane.getResizeWeight());
        } else {
            theTargetSplitPane.setVisible(false);
        }
    }

    /**
     * Copies the TabbedPane Properties from <i>theSourceTabbedPane</i> to <i>theTargetTabbedPane</i>.
     * @param theSourceTabbedPane The TabbedPane which is used as the source of the copy. 
     * @param theTargetTabbedPane The TabbedPane which is used as the target of the copy.
     * @throws ApplicationException When <i>theSourceTabbedPane</i> and <i>theTargetTabbedPane</i>
     * have a different Number of Tabs, an ApplicationException is thrown.
     */
    public static void copyTabbedPaneVisibleProperties(final JTabbedPane theSourceTabbedPane, final JTabbedPane theTargetTabbedPane) throws ApplicationException {
        // The tab loop indexes both panes with the Source's count, so equal counts are required
        // before it runs.
        int theSourceTabCount = theSourceTabbedPane.getTabCount();
        if (theTargetTabbedPane.getTabCount() != theSourceTabCount) {
            throw new IncompatibleComponentsException(theSourceTabbedPane,
                    theTargetTabbedPane,
                    "different tab count");
        }

        if (theSourceTabbedPane.isVisible()) {
            copyComponentVisibleProperties(theSourceTabbedPane, theTargetTabbedPane);
            // The selected index is copied before the tab loop; a selected index of -1 is passed
            // through unchanged.
            theTargetTabbedPane.setSelectedIndex(theSourceTabbedPane.getSelectedIndex());
            theTargetTabbedPane.setTabLayoutPolicy(theSourceTabbedPane.getTabLayoutPolicy());
            theTargetTabbedPane.setTabPlacement(theSourceTabbedPane.getTabPlacement());
            // Tab characteristics, including the Title.
            for (int ii = 0; ii < theSourceTabCount; ii++) {
                theTargetTabbedPane.setBackgroundAt(ii, theSourceTabbedPane.getBackgroundAt(ii));
                theTargetTabbedPane.setDisabledIconAt(ii, theSourceTabbedPane.getDisabledIconAt(ii));
                theTargetTabbedPane.setEnabledAt(ii, theSourceTabbedPane.isEnabledAt(ii));
                theTargetTabbedPane.setForegroundAt(ii, theSourceTabbedPane.getForegroundAt(ii));
                theTargetTabbedPane.setIconAt(ii, theSourceTabbedPane.getIconAt(ii));
                theTargetTabbedPane.setMnemonicAt(ii, theSourceTabbedPane.getMnemonicAt(ii));
                theTargetTabbedPane.setTitleAt(ii, theSourceTabbedPane.getTitleAt(ii));
            }
        } else {
            theTargetTabbedPane.setVisible(false);
        }
    }

    /**
     * Copies the Table Properties from <i>theSourceTable</i> to <i>theTargetTable</i>.
     * @param theSourceTable The Table which is used as the source of the copy. 
     * @param theTargetTable The Table which is used as the target of the copy.
     */
    public static void copyTableVisibleProperties(final JTable theSourceTable, final JTable theTargetTable) {
        TableColumnModel theSourceColumnModel = null;
        ListSelectionModel theSourceSelectionModel = null;

        if (theSourceTable.isVisible()) {
            copyComponentVisibleProperties(theSourceTable, theTargetTable);

            theSourceColumnModel = theSourceTable.getColumnModel();
            // The column model is replaced only when it differs, avoiding a needless model change
            // on the Target.
            if (theTargetTable.getColumnModel() != theSourceColumnModel) {
                theTargetTable.setColumnModel(theSourceColumnModel);
            }
            theSourceSelectionModel = theSourceTable.getSelectionModel();
            // The selection model is shared the same way, so a selection made in one Table shows
            // in the other.
            if (theTargetTable.getSelectionModel() != theSourceSelectionModel) {
                theTargetTable.setSelectionModel(theSourceSelectionModel);
            }
        } else {
            theTargetTable.setVisible(false);
        }
    }

    /**
     * Copies the Text Component Properties from <i>theSourceTextComponent</i> to <i>theTargetTextComponent</i>.
     * @param theSourceTextComponent The  Text Component which is used as the source of the copy. 
     * @param theTargetTextComponent The  Text Component which is used as the target of the copy.
     */
    public static void copyTextComponentVisibleProperties(final JTextComponent theSourceTextComponent, final JTextComponent theTargetTextComponent) {
        boolean isSelectionVisible = false;

        if (theSourceTextComponent.isVisible()) {
            copyComponentVisibleProperties(theSourceTextComponent, theTargetTextComponent);

            // A JTextArea receives a copy of the text, while other text components share the
            // Source's Document; edits in a shared Document appear in both.
            if (theTargetTextComponent instanceof JTextArea) {
                theTargetTextComponent.setText(theSourceTextComponent.getText());
            } else // TextField
            {
                theTargetTextComponent.setDocument(theSourceTextComponent.getDocument());
            }
            theTargetTextComponent.setCaretColor(theSourceTextComponent.getCaretColor());
            // The caret and selection are set after the text or Document, so the positions refer
            // to the copied content.
            theTargetTextComponent.setCaretPosition(theSourceTextComponent.getCaretPosition());
            theTargetTextComponent.setEditable(theSourceTextComponent.isEditable());
            theTargetTextComponent.setMargin(theSourceTextComponent.getMargin());
            theTargetTextComponent.setSelectedTextColor(theSourceTextComponent.getSelectedTextColor());
            theTargetTextComponent.setSelectionColor(theSourceTextComponent.getSelectionColor());
            // Start is set before end; the Source's values already satisfy start not greater than
            // end.
            theTargetTextComponent.setSelectionStart(theSourceTextComponent.getSelectionStart());
            theTargetTextComponent.setSelectionEnd(theSourceTextComponent.getSelectionEnd());
            // Selection visibility lives on the Caret, not on the component, so it is copied
            // through both Carets.
            isSelectionVisible = theSourceTextComponent.getCaret().isSelectionVisible();
            theTargetTextComponent.getCaret().setSelectionVisible(isSelectionVisible);
        } else {
            theTargetTextComponent.setVisible(false);
        }
    }

    /**
     * Copies the Tree Properties from <i>theSourceTree</i> to <i>theTargetTree</i>.
     * @param theSourceTree The Tree which is used as the source of the copy. 
     * @param theTargetTree The Tree which is used as the target of the copy.
     */
    public static void copyTreeVisibleProperties(final JTree theSourceTree, final JTree theTargetTree) {
        if (theSourceTree.isVisible()) {
            copyComponentVisibleProperties(theSourceTree, theTargetTree);
            // Expansion is copied before selection, because selection rows refer to rows that
            // exist only once their parents are expanded.
            copyTreeExpansion(theSourceTree, theTargetTree);
            // A null array from the Source, meaning no selection, is passed on unchanged.
            theTargetTree.setSelectionRows(theSourceTree.getSelectionRows());
        } else {
            theTargetTree.setVisible(false);
        }
    }

    /**
     * Copies the Viewport Properties from <i>theSourceViewport</i> to <i>theTargetViewport</i>.
     * @param theSourceViewport The Viewport which is used as the source of the copy. 
     * @param theTargetViewport The Viewport which is used as the target of the copy.
     */
    public static void copyViewportVisibleProperties(final JViewport theSourceViewport, final JViewport theTargetViewport) {
        if (theSourceViewport.isVisible()) {
            copyComponentVisibleProperties(theSourceViewport, theTargetViewport);
            // The view position is set before the extent size, following the order used for the
            // other Viewport Properties.
            theTargetViewport.setViewPosition(theSourceViewport.getViewPosition());
            theTargetViewport.setExtentSize(theSourceViewport.getExtentSize());
        } else {
            theTargetViewport.setVisible(false);
        }
    }
    /*
     * --------------------------------------------------------------------------------
     * The Private Static Methods. 
     * --------------------------------------------------------------------------------
     */

    /**
     * Collapses to zero Levels all the Subtrees of <i>theTree</i>.
     * @param theTree The Swing Tree in which the Nodes are collapsed. 
     */
    private static void collapseAllNodes(final JTree theTree) {
        // Rows are collapsed from the last to the first, so collapsing a row never shifts the
        // indexes of the rows still to be visited; with 5 rows the order is 4, 3, 2, 1, 0.
        int theLastRow = theTree.getRowCount() - 1;
        for (int ii = theLastRow; ii >= 0; ii--) {
            theTree.collapseRow(ii);
        }
    }

    /**
     * Copies the awt Component Properties from <i>theSourceComponent</i> to <i>theTargetComponent</i>.
     * @param theSourceComponent The awt Component which is used as the source of the copy. 
     * @param theTargetComponent The awt Component which is used as the target of the copy.
     */
    private static void copyAwtComponentProperties(final Component theSourceComponent, final Component theTargetComponent) {
        theTargetComponent.setBackground(theSourceComponent.getBackground());
        theTargetComponent.setEnabled(theSourceComponent.isEnabled());
        theTargetComponent.setFont(theSourceComponent.getFont());
        theTargetComponent.setForeground(theSourceComponent.getForeground());
        theTargetComponent.setVisible(theSourceComponent.isVisible());
        theTargetComponent.setSize(theSourceComponent.getSize());
    }

    /**
     * Copies the Component Properties from <i>theSourceComponent</i> to <i>theTargetComponent</i>;
     * the Properties Classes are the ones derived from <i>javax.swing.*</i> first and then the
     * Properties of <i>java.awt.*</i>.
     * @param theSourceComponent The Component which is used as the source of the copy. 
     * @param theTargetComponent The Component which is used as the target of the copy.
     * @return A boolean which is <code>true</code> if the contained Components must be
     * copied too, <code>false</code> otherwise.
     * @throws ApplicationException When the comparison between the Receiver Container and
     * the Source Container does not give a successful result, some Components differ or 
     * some Container contain a different number of Components, an <i>ApplicationException</i>
     * is thrown.
     */
    private static boolean copyComponentProperties(final Component theSourceComponent, final Component theTargetComponent) throws ApplicationException {
        boolean isRecursionRequired = false;
        /*
         * JComponents to Skip: only their own Properties are copied,
         * their contained Components are not.
         */
        if ((theSourceComponent instanceof JInternalFrame)
                || (theSourceComponent instanceof JMenuBar)
                || (theSourceComponent instanceof JToolBar)) {
            copyComponentVisibleProperties((JComponent) theSourceComponent, (JComponent) theTargetComponent);
        } else {
            // Label and Button Characteristics.
            if (theSourceComponent instanceof JLabel) {
                copyLabelVisibleProperties((JLabel) theSourceComponent, (JLabel) theTargetComponent);
            } else if (theSourceComponent instanceof JTextComponent) {
                copyTextComponentVisibleProperties((JTextComponent) theSourceComponent, (JTextComponent) theTargetComponent);
            } else if (theSourceComponent instanceof JComboBox) {
                copyComboBoxVisibleProperties((JComboBox) theSourceComponent, (JComboBox) theTargetComponent);
            } else if (theSourceComponent instanceof JCheckBox) {
                copyCheckBoxVisibleProperties((JCheckBox) theSourceComponent, (JCheckBox) theTargetComponent);
            } else if (theSourceComponent instanceof AbstractButton) {
                copyButtonVisibleProperties((AbstractButton) theSourceComponent, (AbstractButton) theTargetComponent);
            } else if (theSourceComponent instanceof JSpinner) {
                copySpinnerVisibleProperties((JSpinner) theSourceComponent, (JSpinner) theTargetComponent);
            } else if (theSourceComponent instanceof JTabbedPane) {
                // The tab count is checked even when the TabbedPane is hidden, so a count mismatch
                // throws before any Property is copied.
                copyTabbedPaneVisibleProperties((JTabbedPane) theSourceComponent, (JTabbedPane) theTargetComponent);
                isRecursionRequired = true;
            } else if (theSourceComponent instanceof JSplitPane) {
                copySplitPaneVisibleProperties((JSplitPane) theSourceComponent, (JSplitPane) theTargetComponent);
                isRecursionRequired = true;
            } else if (theSourceComponent instanceof JList) {
                copyListVisibleProperties((JList) theSourceComponent, (JList) theTargetComponent);
            } else if (theSourceComponent instanceof JProgressBar) {
                copyProgressBarVisibleProperties((JProgressBar) theSourceComponent, (JProgressBar) theTargetComponent);
            } else if (theSourceComponent instanceof JSlider) {
                copySliderVisibleProperties((JSlider) theSourceComponent, (JSlider) theTargetComponent);
            } else if (theSourceComponent instanceof JSeparator) {
                copySeparatorVisibleProperties((JSeparator) theSourceComponent, (JSeparator) theTargetComponent);
            } else if (theSourceComponent instanceof JTable) {
                copyTableVisibleProperties((JTable) theSourceComponent, (JTable) theTargetComponent);
            } else if (theSourceComponent instanceof JTree) {
                copyTreeVisibleProperties((JTree) theSourceComponent, (JTree) theTargetComponent);
            } else if (theSourceComponent instanceof JComponent) {
                copyComponentVisibleProperties((JComponent) theSourceComponent, (JComponent) theTargetComponent);
                isRecursionRequired = true;
            } else {
                // Plain AWT Components are copied field by field, including visibility, since they
                // have no Swing visible-property method.
                copyAwtComponentProperties(theSourceComponent, theTargetComponent);
            }
        }

        return isRecursionRequired;
    }

    /**
     * Copies the Container Properties from <i>theSourceContainer</i> to <i>theTargetContainer</i>.
     * @param theSourceContainer The Container which is used as the source of the copy. 
     * @param theTargetContainer The Container which is used as the target of the copy.
     * @param isToCopyGivenContainer It is <code>true</code> when the Properties of the given
     * Containers must be copied too, and not only the ones of their contained Components.
     * @throws ApplicationException When the comparison between the Receiver Container and
     * the Source Container does not give a successful result, some Components differ or 
     * some Container contain a different number of Components, an <i>ApplicationException</i>
     * is thrown.
     */
    private static void copyContainerProperties(final Container theSourceContainer, final Container theTargetContainer, final boolean isToCopyGivenContainer) throws ApplicationException {
        Component[] theSourceComponents = theSourceContainer.getComponents();
        Component[] theTargetComponents = theTargetContainer.getComponents();
        boolean isRecursionRequired = false;

        // Class of source Container and Target Container must match.
        if (theSourceContainer.getClass() != theTargetContainer.getClass()) {
            throw new IncompatibleComponentsException(theSourceContainer,
                    theTargetContainer,
                    "different container class");
        }
        /* A ScrollPane is copied together with its Viewport
         * and then with the View contained in the Viewport.
         */
        if (theSourceContainer instanceof JScrollPane) {
            copyScrollPaneVisibleProperties((JScrollPane) theSourceContainer, (JScrollPane) theTargetContainer, true);
            // The Viewport's view is cast to Container and copied with its own Properties; a
            // ScrollPane's direct children are not walked, so the view is reached only through
            // this call.
            copyContainerProperties((Container) ((JScrollPane) theSourceContainer).getViewport().getView(),
                    (Container) ((JScrollPane) theTargetContainer).getViewport().getView(),
                    true);
        }// Compatibility of Containers based on the Count of contained components.
        else {
            // The count check runs before any Property is copied, so a mismatch at this level
            // leaves the Target untouched; a mismatch found deeper in the recursion leaves the
            // earlier siblings already copied.
            if (theSourceComponents.length != theTargetComponents.length) {
                String theReason = new StringBuilder("different component counts (")
                        .append(theSourceComponents.length)
                        .append(" / ")
                        .append(theTargetComponents.length)
                        .append(")")
                        .toString();
                throw new IncompatibleComponentsException(theSourceContainer, theTargetContainer, theReason);
            }// Compatibility among Containers also based on the class of contained components.
            else {
                if (isToCopyGivenContainer
                        && (theSourceContainer instanceof JComponent)) {
                    // The given Container is copied only at the top call; recursive calls pass
                    // false because the parent loop has already copied the child through
                    // copyComponentProperties before descending into it.
                    copyComponentProperties(theSourceContainer, theTargetContainer);
                }

                for (int ii = 0; ii < theSourceComponents.length; ii++) {
                    // Children are paired by index, so both Containers must hold the same classes
                    // in the same order; the exact class is compared, so a subclass on one side is
                    // rejected.
                    if (theSourceComponents[ii].getClass() != theTargetComponents[ii].getClass()) {
                        throw new IncompatibleComponentsException(theSourceComponents[ii],
                                theTargetComponents[ii],
                                "different component class");
                    }

                    isRecursionRequired =
                            copyComponentProperties(theSourceComponents[ii], theTargetComponents[ii]);

                    // Only TabbedPanes, SplitPanes and generic JComponents ask for recursion;
                    // leaves such as Labels, Lists or Tables, and the skipped JInternalFrame,
                    // JMenuBar and JToolBar, are never descended into.
                    if (isRecursionRequired) {
                        // The recursive call checks the class pair again and, for a ScrollPane
                        // child, copies the ScrollPane and its View through the branch above.
                        copyContainerProperties((Container) theSourceComponents[ii],
                                (Container) theTargetComponents[ii], false);
                    }
                }
            }
        }
    }

    /**
     * Copies the expansion of Subtrees of Branch Nodes from <i>theSourceTree</i>
     * to <i>theTargetTree</i>.
     * @param theSourceTree The Swing Tree which is used as the source. 
     * @param theTargetTree The Swing Tree which is used as the target.
     */
    private static void copyTreeExpansion(final JTree theSourceTree, final JTree theTargetTree) {
        // The count is taken from the Source before any change; the Target is assumed to show the
        // same rows once expanded in order.
        int theRowCount = theSourceTree.getRowCount();

        // At first, all the subtrees are collapsed.
        collapseAllNodes(theTargetTree);
        // Then, only some subtrees are expanded.
        if (theSourceTree.isRootVisible()
                && theSourceTree.isCollapsed(0)) {
            theTargetTree.collapseRow(0);
        } else {
            // Rows are walked upward: expanding row ii inserts its children after it, so the
            // following Source row indexes match the Target's rows only when both trees have the
            // same structure.
            for (int ii = 0; ii < theRowCount; ii++) {
                if (theSourceTree.isExpanded(ii)) {
                    theTargetTree.expandRow(ii);
                }
            }
        }
    }

    /**
     * Removes the Component Listeners of <i>theComponent</i>.
     * @param theComponent The Swing Component from which the Listeners are removed.
     */
    private static void removeComponentListeners(final JComponent theComponent) {
        // The listeners are read into an array first, so removing them does not disturb the
        // iteration.
        ComponentListener[] theListernerList = theComponent.getComponentListeners();
        for (int ii = 0; ii < theListernerList.length; ii++) {
            theComponent.removeComponentListener(theListernerList[ii]);
        }
    }

    // ==========================================================================================
    // The Static Nested Classes of Swing Property Management.
    // ==========================================================================================
    /**
     * An ApplicationException that is thrown when the Source Component and the Target Component
     * are not compatible.
     */
    private static class IncompatibleComponentsException extends ApplicationException {

        /**
         * Constructs an ApplicationException with <i>theReason</i> of the incompatibility.
         * @param theSourceComponent The Source Component.
         * @param theTargetComponent The Target Component.
         * @param theReason The reason of incompatibility.
         */
        private IncompatibleComponentsException(final Component theSourceComponent, final Component theTargetComponent, final String theReason) {
            // The message names both classes so a mismatch found deep in a nested Container can be
            // traced; the value 2 is passed on to ApplicationException unchanged.
            super("Cannot copy the visible properties of the Source Component to the Target Component.",
                    new StringBuilder("The Source Component and the Target Component are not compatible: ")
                    .append(theReason)
                    .append(".")
                    .append("\n  **** Source Component: ")
                    .append(theSourceComponent.getClass().getName())
                    .append("\n  **** Target Component: ")
                    .append(theTargetComponent.getClass().getName())
                    .toString(), 2);
        }
    }
}
