package priritec.gui.component.text;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;

import priritec.gui.ability.InputFocusable;
import priritec.gui.utility.KeyboardActionUtility;

public class StyledEditorPanel extends JPanel implements InputFocusable {

    /*********************************
     * STATIC VARIABLES
     ********************************/

    protected static final String DEFAULT_FONT_NAME = "Monospaced";

    /*********************************
     * CONSTRUCTORS
     ********************************/

    /**
     * Creates a new {@link StyledEditorPanel}
     */
    public StyledEditorPanel() {
        // The text pane is created here, so the default monospaced 12 point font is applied to it.
        this(null, new JTextPane(), true);
    }

    /**
     * Creates a new {@link StyledEditorPanel} with a {@link JTextPane} whose dominant input text orientation is {@code theLocale}
     */
    public StyledEditorPanel(Locale theLocale) {
        // The locale is handed on to the toolbar panel, which decides the text orientation; a null
        // locale is accepted.
        this(theLocale, new JTextPane(), true);
    }

    /**
     * Creates a new {@link StyledEditorPanel} using {@link JTextPane theTextPane} as its {@link JTextPane}.
     */
    public StyledEditorPanel(JTextPane theTextPane) {
        // A caller-supplied pane keeps its own font; only panes created by this class get the
        // default font.
        this(null, theTextPane, false);
    }

    /*********************************
     * PUBLIC METHODS
     ********************************/

    /**
     * Overrides {@link JComponent#addNotify()}
     * - Requests input focus to the {@link JTextPane}
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // The toolbar panel must already be child 0 here, which the constructor ensures before the
        // panel can be shown.
        getToolBarPanel().CONTENT_TEXT_PANE.requestFocus();
    }

    /**
     * Adds {@link JComponent theToolBarComponent} to the {@link StyledEditorToolBarPanel}
     */
    public void addToolBarComponent(JComponent theToolBarComponent) {
        getToolBarPanel().addControlComponent(theToolBarComponent);
    }

    /**
     * Disables the page-navigation key actions of the {@link JTextPane}
     * and of the {@link JScrollPane} which contains it.
     */
    public void disablePageNavigationKeyActions() {
        JTextPane theTextPane = getTextPane();
        // This cast holds only while the pane sits directly in the viewport of the scroll pane
        // added in initializeContents; re-parenting it throws a ClassCastException.
        JScrollPane theScrollPane = (JScrollPane)theTextPane.getParent().getParent(); // JViewPort --> JScrollPane

        // Both the pane and its scroll pane carry page-navigation bindings, so disabling only one
        // would leave the keys active.
        KeyboardActionUtility.disablePageNavigationKeyActions(theTextPane, false);
        KeyboardActionUtility.disablePageNavigationKeyActions(theScrollPane);
    }

    /**
     * @return the {@link DefaultStyledDocument} of the underlying {@link JTextPane}
     */
    public DefaultStyledDocument getStyledDocument() {
        return getToolBarPanel().getStyledDocument();
    }

    /**
     * @return the underlying {@link JTextPane}
     */
    public JTextPane getTextPane() {
        return getToolBarPanel().CONTENT_TEXT_PANE;
    }

    /**
     * Returns the edit-state of the {@link JTextPane}
     * @return - {@code true}, if something has been tampered with in the {@link JTextPane}, else {@code false}
     */
    public boolean isEditedFlagSet() {
        return getToolBarPanel().UNDO_ADMINISTRATOR.isEditedFlagSet();
    }

    /**
     * Layouts all components on the {@link StyledEditorToolBarPanel} in a single row
     */
    public void layoutToolBarSingleRow() {
        getToolBarPanel().layoutSingleRow();
    }

    /**
     * Requests input focus for the {@link JTextPane}
     */
    public void requestFocus() {
        getTextPane().requestFocus();
    }

    /**
     * Resets the edit-flag
     */
    public void resetEditedFlag() {
        getToolBarPanel().UNDO_ADMINISTRATOR.resetEditedFlag();
    }

    /**
     * Sets a new {@link DefaultStyledDocument} for the underlying {@link JTextPane}
     */
    public void setStyledDocument(DefaultStyledDocument theDocument) {
        getToolBarPanel().setStyledDocument(theDocument);
    }

    /*********************************
     * PRIVATE HELPER METHODS
     ********************************/

    /**
     * @return the {@link StyledEditorToolBarPanel}
     */
    private StyledEditorToolBarPanel getToolBarPanel() {
        // The toolbar panel is the first component added in initializeContents; adding any
        // component ahead of it breaks every accessor of this class.
        return (StyledEditorToolBarPanel)this.getComponent(0);
    }

    /**
     * Initializes contributed resources
     * @param theLocale - {@link Locale} to determine the dominant input text orientation of the underlying {@link JTextPane}
     */
    private void initializeContents(Locale theLocale, JTextPane theTextPane) {
        setFocusable(true);
        // The order of these two adds matters: the toolbar must be index 0 for getToolBarPanel.
        this.add(new StyledEditorToolBarPanel(theLocale, theTextPane), BorderLayout.NORTH);
        this.add(new JScrollPane(theTextPane), BorderLayout.CENTER);
    }

    /**
     * The font flag is true only for panes created by the other constructors, so a caller's pane
     * is left as configured.
     */
    public StyledEditorPanel(Locale theLocale, JTextPane theTextPane, boolean isToInitializeFont) {
        super(new BorderLayout());

        if (isToInitializeFont) {
            theTextPane.setFont(new Font(DEFAULT_FONT_NAME, Font.PLAIN, 12));
        }
        initializeContents(theLocale, theTextPane);
    }

}
