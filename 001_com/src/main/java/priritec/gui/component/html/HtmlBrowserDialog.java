/*
 * Shows HTML pages in a non-modal, resizable dialog that is disposed on close. An HtmlViewerPane
 * sits under a toolbar with previous and next navigation, an optional refresh button and font
 * resizing. Every load goes through loadUrl, which plays a click when navigation is audible and
 * hands the URL to the viewer. Load failures become an HTML error page in the same viewer. New
 * navigations are recorded in a UrlNavigationHistory, which drives the enabled state of the
 * previous and next buttons. Toolbar actions set a wait cursor, and the viewer's page-load
 * callback restores it. Static state carries the last dialog size and font size index from a
 * removed dialog into dialogs created later, along with switches for click sounds and the refresh
 * button.
 */
package priritec.gui.component.html;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import priritec.gui.component.toolbar.AbstractBasicToolBarButton;
import priritec.gui.dialog.BasicDialog;
import priritec.gui.layout.RowLayout;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.BasicResourceManager;
import priritec.system.manage.IconRetriever;

public class HtmlBrowserDialog extends BasicDialog
                               implements HtmlViewerPane.PageLoadObserver
{
    // Private inner class providing actionable behavior for the bigger font button on the dialog toolbar.

    private class BiggerFontButton extends AbstractBasicToolBarButton
    {
        /**
         * Without a locale the label is fixed English text; the locale constructors of each button
         * look up a key instead, and the locale itself is not passed to that lookup.
         */
        public BiggerFontButton()
        {
            super(IconRetriever.getFontBiggerIcon(), "Bigger Font", true, true);
        }
        public BiggerFontButton(Locale theLocale)
        {
            super(IconRetriever.getFontBiggerIcon(), BasicLocalizationManager.getLocalizedString("biggerFont"), true, true);
        }

        /**
         * Raises the viewer's base font size by one step and reloads the content. The button stays
         * enabled only while a further step is possible: going from index 6 to 7 returns false and
         * disables it. A step up always leaves room to step down, so the smaller button is
         * re-enabled.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            setWaitCursor();

            try {
                setEnabled(HTML_VIEWER.incrementBaseFontSizeIndex());
            }
            catch (IOException theEx) {
                // The error page is shown with loadHtml, which raises no page-load callback, so
                // the cursor must be reset here.
                setDefaultCursor();
                handleException(theEx);
            }

            SMALLER_FONT_BUTTON.setEnabled(true);

            // Content with a page URL keeps the wait cursor until loadedHtmlPage fires; content
            // without one never triggers that callback, so the cursor is reset directly.
            if (HTML_VIEWER.getPage() == null) setDefaultCursor();
        }
    }

    // Private inner class providing actionable behavior for the smaller font button on the dialog toolbar.

    private class SmallerFontButton extends AbstractBasicToolBarButton
    {
        public SmallerFontButton()
        {
            super(IconRetriever.getFontSmallerIcon(), "Smaller Font", true, true);
        }
        public SmallerFontButton(Locale theLocale)
        {
            super(IconRetriever.getFontSmallerIcon(), BasicLocalizationManager.getLocalizedString("smallerFont"), true, true);
        }

        /**
         * Mirror of the bigger button: it disables itself once the index reaches the minimum, as
         * when 2 becomes 1, and re-enables the bigger button.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            setWaitCursor();

            try {
                setEnabled(HTML_VIEWER.decrementBaseFontSizeIndex());
            }
            catch (IOException theEx) {
                setDefaultCursor();
                handleException(theEx);
            }

            BIGGER_FONT_BUTTON.setEnabled(true);

            if (HTML_VIEWER.getPage() == null) setDefaultCursor();
        }
    }

    // Private inner class providing actionable behavior for the refresh button on the dialog toolbar.

    private class RefreshButton extends AbstractBasicToolBarButton
    {
        public RefreshButton()
        {
            super(IconRetriever.getRefreshIcon(), "Refresh", true, true);
        }
        public RefreshButton(Locale theLocale)
        {
            super(IconRetriever.getRefreshIcon(), BasicLocalizationManager.getLocalizedString("refresh"), true, true);
        }

        /**
         * Reloads the page at its URL, or re-renders the current text when there is no page URL,
         * keeping the current font size.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            setWaitCursor();

            try {
                HTML_VIEWER.refreshContents();
            }
            catch (IOException theEx) {
                setDefaultCursor();
                handleException(theEx);
            }

            if (HTML_VIEWER.getPage() == null) setDefaultCursor();
        }
    }

    // Private inner class providing next page navigation behavior for the dialog toolbar.

    private class NextButton extends AbstractBasicToolBarButton
    {
        /**
         * Starts disabled; only a step back through the previous button, or a later history move,
         * enables it.
         */
        public NextButton()
        {
            super(IconRetriever.getArrowRightIcon(), "Next", true, true);
            setEnabled(false);
        }
        public NextButton(Locale theLocale)
        {
            super(IconRetriever.getArrowRightIcon(), BasicLocalizationManager.getLocalizedString("page.next"), true, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent theEvent)
        {
            // History moves load with recording off, so they do not add entries. After a step
            // forward the previous button is enabled, and next stays enabled only while the
            // history allows it.
            URL theUrl = HtmlBrowserDialog.this.URL_HISTORY.getNextUrl(true);

            // When no URL is returned, nothing is loaded and both buttons keep their state.
            if (theUrl != null) {
                loadUrl(theUrl, false);
                PREV_BUTTON.setEnabled(true);
                NEXT_BUTTON.setEnabled(HtmlBrowserDialog.this.URL_HISTORY.isNextAllowed());
            }
        }
    }

    // Private inner class providing previous page navigation behavior for the dialog toolbar.

    private class PrevButton extends AbstractBasicToolBarButton
    {
        public PrevButton()
        {
            super(IconRetriever.getArrowLeftIcon(), "Previous", true, true);
            setEnabled(false);
        }
        public PrevButton(Locale theLocale)
        {
            super(IconRetriever.getArrowLeftIcon(), BasicLocalizationManager.getLocalizedString("page.previous"), true, true);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent theEvent)
        {
            // Reverse of NextButton: after stepping back the next button is enabled, and previous
            // stays enabled only while the history permits.
            URL theUrl = HtmlBrowserDialog.this.URL_HISTORY.getPreviousUrl(true);

            if (theUrl != null) {
                loadUrl(theUrl, false);
                PREV_BUTTON.setEnabled(HtmlBrowserDialog.this.URL_HISTORY.isPreviousAllowed());
                NEXT_BUTTON.setEnabled(true);
            }
        }
    }

    // Private inner class that listens for HTML doc links being clicked and loads up their associated pages.

    private class LinkListener extends AbstractHtmlLinkListener
    {
        /**
         * Clicked links load as new navigations, so they are recorded and the next button is
         * disabled.
         */
        protected void processClickedLinkUrl(URL theUrl)
        {
            loadUrl(theUrl);
        }
    }

    // Private static constants.

    private static final Dimension DEFAULT_SIZE = new Dimension(800,450);
    /**
     * Non-modal, so the owner window stays usable while pages are shown.
     */
    private static final boolean IS_MODAL = false;

    // Private static fields.

    private static boolean htmlNavigationAudible = true;
    /**
     * Read only while a toolbar is built, so changing it affects dialogs constructed afterwards,
     * not open ones.
     */
    private static boolean toIncludeRefreshButton = false;
    /**
     * Shared index handed to each new viewer and updated from the viewer in remove(), so the last
     * removed dialog's font size carries over to the next dialog.
     */
    private static int fontSizeIndex = HtmlViewerPane.DEFAULT_FONT_SIZE_INDEX;

    // Protected constants.

    protected final HtmlViewerPane HTML_VIEWER;

    // Private constants.

    private final UrlNavigationHistory URL_HISTORY = new UrlNavigationHistory();

    /**
     * Kept as fields because each font button's action re-enables the other, and loadUrl and the
     * history buttons update the navigation pair.
     */
    private final BiggerFontButton BIGGER_FONT_BUTTON;
    private final SmallerFontButton SMALLER_FONT_BUTTON;

    private final NextButton NEXT_BUTTON;
    private final PrevButton PREV_BUTTON;

    // Constructors.

    public HtmlBrowserDialog(Dialog theOwnerDialog, String theDialogTitle)
    {
        this(theOwnerDialog, theDialogTitle, DEFAULT_SIZE, null, null, false);
    }
    public HtmlBrowserDialog(Dialog theOwnerDialog, String theDialogTitle, String theHtmlFile)
    {
        this(theOwnerDialog, theDialogTitle, DEFAULT_SIZE, null, theHtmlFile, true);
    }
    public HtmlBrowserDialog(Dialog theOwnerDialog, String theDialogTitle, String theHtmlFile, boolean isToBeShown)
    {
        this(theOwnerDialog, theDialogTitle, DEFAULT_SIZE, null, theHtmlFile, isToBeShown);
    }
    /**
     * A null size falls back to the shared default size, and the locale only decides which button
     * constructors run.
     */
    public HtmlBrowserDialog(Dialog theOwnerDialog, String theDialogTitle, Dimension theDialogSize, Locale theLocale, String theHtmlFile, boolean isToBeShown)
    {
        super(theOwnerDialog, theDialogTitle, theDialogSize == null ? DEFAULT_SIZE : theDialogSize, IS_MODAL, JDialog.DISPOSE_ON_CLOSE);

        // This dialog is passed as the page-load observer so loadedHtmlPage can clear the wait
        // cursor.
        HTML_VIEWER = new HtmlViewerPane(true, this, getFontSizeIndex());
        HTML_VIEWER.setMargin(new Insets(0,0,0,0));
        HTML_VIEWER.addHyperlinkListener(new LinkListener());

        if (theLocale == null) {
            BIGGER_FONT_BUTTON = new BiggerFontButton();
            SMALLER_FONT_BUTTON = new SmallerFontButton();
            NEXT_BUTTON = new NextButton();
            PREV_BUTTON = new PrevButton();
        }
        else {
            BIGGER_FONT_BUTTON = new BiggerFontButton(theLocale);
            SMALLER_FONT_BUTTON = new SmallerFontButton(theLocale);
            NEXT_BUTTON = new NextButton(theLocale);
            PREV_BUTTON = new PrevButton(theLocale);
        }

        // The buttons must be assigned before initializeContents places them in the toolbar and
        // before loadFile, because loadUrl updates the navigation buttons. Showing comes last,
        // after the first page has been requested.
        initializeContents(theLocale);
        if (theHtmlFile != null) {
            loadFile(theHtmlFile);
        }

        if (isToBeShown) setVisible(true);
    }
    public HtmlBrowserDialog(Frame theOwnerFrame, String theDialogTitle)
    {
        this(theOwnerFrame, theDialogTitle, DEFAULT_SIZE, null, null, false);
    }
    public HtmlBrowserDialog(Frame theOwnerFrame, String theDialogTitle, String theHtmlFile)
    {
        this(theOwnerFrame, theDialogTitle, DEFAULT_SIZE, null, theHtmlFile, true);
    }
    public HtmlBrowserDialog(Frame theOwnerFrame, String theDialogTitle, String theHtmlFile, boolean isToBeShown)
    {
        this(theOwnerFrame, theDialogTitle, DEFAULT_SIZE, null, theHtmlFile, isToBeShown);
    }
    public HtmlBrowserDialog(Frame theOwnerFrame, String theDialogTitle, Dimension theDialogSize, Locale theLocale, String theHtmlFile, boolean isToBeShown)
    {
        // Same sequence as the Dialog-owner constructor, with a Frame as owner.
        super(theOwnerFrame, theDialogTitle, theDialogSize == null ? DEFAULT_SIZE : theDialogSize, IS_MODAL, JDialog.DISPOSE_ON_CLOSE);

        HTML_VIEWER = new HtmlViewerPane(true, this, getFontSizeIndex());
        HTML_VIEWER.setMargin(new Insets(0,0,0,0));
        HTML_VIEWER.addHyperlinkListener(new LinkListener());

        if (theLocale == null) {
            BIGGER_FONT_BUTTON = new BiggerFontButton();
            SMALLER_FONT_BUTTON = new SmallerFontButton();
            NEXT_BUTTON = new NextButton();
            PREV_BUTTON = new PrevButton();
        }
        else {
            BIGGER_FONT_BUTTON = new BiggerFontButton(theLocale);
            SMALLER_FONT_BUTTON = new SmallerFontButton(theLocale);
            NEXT_BUTTON = new NextButton(theLocale);
            PREV_BUTTON = new PrevButton(theLocale);
        }

        initializeContents(theLocale);
        if (theHtmlFile != null) {
            loadFile(theHtmlFile);
        }

        if (isToBeShown) setVisible(true);
    }

    /**
     * Appends after the built-in buttons, so the component appears at the right end of the
     * toolbar.
     */
    public void addToolBarComponent(JComponent theComponent)
    {
        JPanel theToolBarPanel = getToolBarPanel();

        if (theToolBarPanel != null) theToolBarPanel.add(theComponent);
    }

    public static boolean isHtmlNavigationAudible()
    {
        return htmlNavigationAudible;
    }

    public static boolean isToIncludeRefreshButton()
    {
        return toIncludeRefreshButton;
    }

    /**
     * Reached through the viewer's page property listener once a page URL is set, ending the wait
     * cursor started by a toolbar action.
     */
    public void loadedHtmlPage(URL thePage)
    {
        setDefaultCursor();
    }

    /**
     * Loads the specified HTML file into the viewer.
     *
     * @param  theFileName
     */
    public void loadFile(String theFileName)
    {
        if (theFileName.charAt(0) == '/') {
            theFileName = "file://localhost" + theFileName;
        }
        else {
            theFileName = "file://localhost/" + theFileName;
        }

        try {
            loadUrl(new URL(theFileName), true);
        }
        catch (MalformedURLException theEx) {
            setDefaultCursor();
            // The message names the URL text built above, not the name the caller passed.
            handleException(new Exception("Invalid HTML File URL: " + theFileName));
        }
    }

    public void loadUrl(URL theFileUrl)
    {
        // This public entry point always records the navigation.
        loadUrl(theFileUrl, true);
    }

    /**
     * Writes into the static DEFAULT_SIZE Dimension itself, so every later dialog built with the
     * default size opens at this size. The font size index is stored for the next viewer.
     */
    public void remove()
    {
        // Save the modified dialog size and font size setting.

        DEFAULT_SIZE.width = getWidth();
        DEFAULT_SIZE.height = getHeight();
        setFontSizeIndex(HTML_VIEWER.getBaseFontSizeIndex());

        super.remove();
    }

    public static void setHtmlNavigationAudible(boolean isAudiable)
    {
        htmlNavigationAudible = isAudiable;
    }

    public static void setToIncludeRefreshButton(boolean isToInclude)
    {
        toIncludeRefreshButton = isToInclude;
    }

    /**
     * Renders each stack frame on its own HTML line, indented by two non-breaking spaces. The
     * buffer is presized at 50 characters per frame, and a throwable with no frames yields an
     * empty string.
     */
    protected String buildHtmlExceptionTrace(Throwable theEx)
    {
        StackTraceElement[] theStackTrace = theEx.getStackTrace();
        StringBuffer theErrorString = new StringBuffer(theStackTrace.length * 50);

        for (int ii = 0; ii < theStackTrace.length; ii++) {
            theErrorString.append("<BR>&nbsp;&nbsp;" + theStackTrace[ii].toString());
        }

        return theErrorString.toString();
    }

    /**
     * Beeps and replaces the viewer's document with a generated page. The message is inserted
     * as-is, so callers may embed markup such as <BR> in it.
     */
    protected void displayErrorMessage(String theMessage)
    {
        Toolkit.getDefaultToolkit().beep();

        String theHtmlString = "<HTML>"
                               + "<HEAD><TITLE> HTML Display Error </TITLE></HEAD>"
                               + "<BODY BGCOLOR=\"#dfdfdf\">"
                               + "<FONT FACE=\"Arial\" COLOR=\"#ff0000\" SIZE=\"+0\"><B>"
                               + theMessage
                               + "</B>"
                               + "</FONT>"
                               + "</BODY>"
                               + "</HTML>";

        HTML_VIEWER.loadHtml(theHtmlString);
    }

    protected void handleException(Throwable theEx)
    {
        displayErrorMessage("Error: " + theEx.toString());
    }

    protected void handleException(FileNotFoundException theEx, String theHtmlFile)
    {
        // The exception text is not shown, only the missing path in black monospaced type inside
        // the red bold message.
        displayErrorMessage("<BR>This HTML File does not exist: &nbsp;" +
                            "<FONT FACE=\"Monospaced\" SIZE=\"+0\" COLOR=\"#000000\">" + theHtmlFile + "</FONT>");
    }

    protected void handleException(Throwable theEx, URL theUrl)
    {
        StackTraceElement[] theStackTrace = null;
        String theErrorString = null;

        // The URL and exception text are always shown; the indented stack trace is added only when
        // the URL is null.
        theErrorString = "URL: " + theUrl
                         + "<BR>Error: " + theEx.toString();
        if (theUrl == null) {
            theErrorString += "<BR><FONT SIZE=\"-1\">" +
                              buildHtmlExceptionTrace(theEx) +
                              "</FONT>";
        }

        displayErrorMessage(theErrorString);
    }

    /**
     * Loads the specified URL into the viewer as an HTML document and optionally records the page navigation into the
     * stack containing the pages that have been visited by the user in this session.
     *
     * @param  theFileUrl
     * @param  isToRecordNavigation
     */
    protected void loadUrl(URL theFileUrl, boolean isToRecordNavigation)
    {
        // The click plays before loading, even if the load then fails.
        if (isHtmlNavigationAudible()) {
            BasicResourceManager.click();
        }

        try {
            HTML_VIEWER.loadUrl(theFileUrl);
        }
        catch (FileNotFoundException theEx) {
            setDefaultCursor();
            handleException(theEx, theFileUrl.getFile());
        }
        catch (IOException theEx) {
            setDefaultCursor();
            handleException(theEx, theFileUrl);
        }

        // Recording happens even after a failed load, so a failing URL still becomes a history
        // entry. After a new navigation the next button is disabled, and the previous button
        // follows the history.
        if (isToRecordNavigation) {
            URL_HISTORY.recordNavigation(theFileUrl);
            PREV_BUTTON.setEnabled(URL_HISTORY.isPreviousAllowed());
            NEXT_BUTTON.setEnabled(false);
        }
    }

    private JPanel createCentralPanel(Locale theLocale)
    {
        JPanel thePanel = new JPanel(new BorderLayout(2, 2));

        thePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        // The toolbar is added first, which makes it component 0 of this panel, the position
        // getToolBarPanel reads.
        thePanel.add(createToolBarPanel(theLocale), BorderLayout.NORTH);
        thePanel.add(HTML_VIEWER.createContainingDisplayPanel(), BorderLayout.CENTER);

        return thePanel;
    }

    private JPanel createToolBarPanel(Locale theLocale)
    {
        // Buttons run left to right as previous, next, optional refresh, smaller, bigger. The
        // refresh button is made per dialog and not kept in a field.
        JPanel thePanel = new JPanel(new RowLayout(2, 3));

        thePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        thePanel.add(PREV_BUTTON);
        thePanel.add(NEXT_BUTTON);
        if (isToIncludeRefreshButton()) {
            thePanel.add(theLocale == null ? new RefreshButton() : new RefreshButton(theLocale));
        }
        thePanel.add(SMALLER_FONT_BUTTON);
        thePanel.add(BIGGER_FONT_BUTTON);

        return thePanel;
    }

    private static int getFontSizeIndex()
    {
        return fontSizeIndex;
    }

    private JPanel getToolBarPanel()
    {
        // Relies on initializeContents having made the central panel the content pane's first
        // component, with the toolbar as that panel's first child.
        JPanel thePanel = (JPanel)getContentPane().getComponent(0);

        return (JPanel)thePanel.getComponent(0);
    }

    private void initializeContents(Locale theLocale)
    {
        // Resizing is allowed, and remove() carries the size the user chose into the shared
        // default.
        setResizable(true);

        getContentPane().add(createCentralPanel(theLocale), BorderLayout.CENTER);
    }

    private static void setFontSizeIndex(int theSizeIndex)
    {
        fontSizeIndex = theSizeIndex;
    }
}
