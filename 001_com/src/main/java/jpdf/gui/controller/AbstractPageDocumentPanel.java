package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultStyledDocument;

import jpdf.gui.component.PrintParameterMarkerToolBarPanel;

import priritec.gui.component.text.StyledEditorPanel;
import priritec.gui.utility.KeyboardActionUtility;

/**
 * Base class for GUI panels that provide access to rich-text page
 * document input controls.
 */
public abstract class AbstractPageDocumentPanel
    extends AbstractPrintOptionsControllerPanel
    implements HeaderFooterInputController
{
    /**
     * Text pane marked as a note text component, optionally updating the
     * print options on Ctrl+Enter.
     */
    private class NoteTextPane
        extends JTextPane
        implements PrintParameterMarkerToolBarPanel.NoteTextComponent
    {
        private NoteTextPane(boolean isToUpdateWhenChanged) {
            super();

            if (isToUpdateWhenChanged) {
                KeyboardActionUtility.addFocusedKeyboardAction(this, "ImmediateUpdate",
                    KeyEvent.VK_ENTER, InputEvent.CTRL_MASK, new ImmediateUpdateAction());
            }
        }
    }

    /**
     * Implements a listener that is notified of attribute changes in text panel contents,
     * ignoring the first one.
     */
    private class DocumentChangeListener implements DocumentListener {
        /**
         * The first attribute change is skipped, which assumes it comes from loading the document.
         * Inserts and removals never trigger an update.
         */
        boolean firstChangeDone = false;

        public void changedUpdate(DocumentEvent theEvent) {
            if (firstChangeDone) {
                updatePrintOptionsLater();
            }
            firstChangeDone = true;
        }

        public void insertUpdate(DocumentEvent theEvent) {
        }

        public void removeUpdate(DocumentEvent theEvent) {
        }
    }

    protected static final Dimension DEFAULT_SIZE = new Dimension(460, 160);

    private final DocumentChangeListener CHANGE_LISTENER;

    /**
     * Create panel using the specified string as the name
     */
    public AbstractPageDocumentPanel(
        Locale theLocale,
        String theName,
        boolean isUpdatedImmediately,
        boolean isToUpdateWhenChanged)
    {
        this(theLocale, theName, isUpdatedImmediately, isToUpdateWhenChanged, DEFAULT_SIZE);
    }

    /**
     * Create panel using the specified string as the name
     */
    public AbstractPageDocumentPanel(
        Locale theLocale,
        String theName,
        boolean isUpdatedImmediately,
        boolean isToUpdateWhenChanged,
        Dimension theSize)
    {
        super(theName);

        // Updating on change needs immediate updating as well; otherwise the Ctrl+Enter action and
        // the document listener are both left out.
        isToUpdateWhenChanged = isUpdatedImmediately && isToUpdateWhenChanged;

        // Null when tracking is off, so setDocument adds no listener.
        CHANGE_LISTENER = isToUpdateWhenChanged ? new DocumentChangeListener() : null;

        initializeContents(theLocale, theName, isUpdatedImmediately, isToUpdateWhenChanged, theSize);
    }

    //--------------------------------------------------------------------------
    // HeaderFooterInputController interface
    //--------------------------------------------------------------------------

    /**
     * Add focus listener to notify given tool bar panel that this component is active.
     */
    public void addInputFocusListener(PrintParameterMarkerToolBarPanel theToolBarPanel) {
        // Every accessor assumes the editor panel is child 0, as added by initializeContents.
        StyledEditorPanel theEditorPanel = (StyledEditorPanel)getComponent(0);
        FocusListener theFocusListener = theToolBarPanel.getNoteComponentFocusListener();

        theEditorPanel.getTextPane().addFocusListener(theFocusListener);
    }

    //--------------------------------------------------------------------------
    // Public methods
    //--------------------------------------------------------------------------

    /**
     * Add a component to the panel's tool bar.
     */
    public void addTextPaneToolBarComponent(JComponent theToolBarComponent) {
        StyledEditorPanel theEditorPanel = (StyledEditorPanel)getComponent(0);
        theEditorPanel.addToolBarComponent(theToolBarComponent);
    }

    /**
     * Request focus for the panel's text entry field.
     */
    public void requestTextPaneFocus() {
        StyledEditorPanel theEditorPanel = (StyledEditorPanel)getComponent(0);
        theEditorPanel.getTextPane().requestFocus();
    }

    //--------------------------------------------------------------------------
    // Protected methods
    //--------------------------------------------------------------------------

    /**
     * Return reference to embedded text document.
     */
    protected DefaultStyledDocument getDocument() {
        StyledEditorPanel theEditorPanel = (StyledEditorPanel)getComponent(0);
        return theEditorPanel.getStyledDocument();
    }

    /**
     * Return reference to contained StyledEditorPanel
     */
    protected StyledEditorPanel getEditorPanel() {
        return (StyledEditorPanel)getComponent(0);
    }

    /**
     * Set embedded text document.
     */
    protected void setDocument(DefaultStyledDocument theDocument) {
        StyledEditorPanel theEditorPanel = (StyledEditorPanel)getComponent(0);
        theEditorPanel.setStyledDocument(theDocument);

        // if object is used to track changes, set it as a document listener
        if (CHANGE_LISTENER != null) {
            // Only the new document gets the listener, and the count of changes seen is shared, so
            // after a swap the first change of the new document still triggers an update.
            theDocument.addDocumentListener(CHANGE_LISTENER);
        }
    }

    /**
     * Initialize panel GUI contents
     */
    private void initializeContents(
        Locale    theLocale,
        String    thePanelTitle,
        boolean   isUpdatedImmediately,
        boolean   isToUpdateWhenChanged,
        Dimension theSize)
    {
        StyledEditorPanel theEditorPanel = null;
        // The custom pane is built first so the editor panel wraps it, and the focus listener
        // below is attached to it.
        NoteTextPane theTextPane = new NoteTextPane(isToUpdateWhenChanged);

        // initialize panel border and size
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder(thePanelTitle));
        if (theSize != null) {
            setPreferredSize(theSize);
        }

        // initialize text pane (note that we create a custom subclass)
        theEditorPanel = new StyledEditorPanel(theLocale, theTextPane, true);
        theEditorPanel.disablePageNavigationKeyActions();

        add(theEditorPanel, BorderLayout.CENTER);

        if (isUpdatedImmediately) {
            // A focus-based update is installed whenever updates are immediate, regardless of
            // change tracking.
            theTextPane.addFocusListener(new ImmediateUpdateFocusListener());
        }
    }
}
