/*
 * Displays HTML read-only in a JEditorPane whose editor kit is always an HTMLEditorKit. After
 * every load it applies a base font size index, kept within 1 to 7, to the document's style sheet.
 * Changing the font size reloads the content: a page with a URL is fetched again, otherwise the
 * current text is re-parsed. An optional PageLoadObserver is told of each change to the pane's
 * page property.
 */
package priritec.gui.component.html;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.text.EditorKit;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import priritec.gui.constant.UserInterfaceConstant;

public class HtmlViewerPane extends JEditorPane
{
    // Public static constants.

    public static final int DEFAULT_FONT_SIZE_INDEX = 4;
    public static final int MIN_FONT_SIZE_INDEX = 1;
    public static final int MAX_FONT_SIZE_INDEX = 7;

    public interface PageLoadObserver
    {
        public void loadedHtmlPage(URL thePage);
    }

    private class PageLoadListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent theEvent)
        {
            // The listener is registered only when an observer was given, so LOAD_OBSERVER is not
            // null here.
            if (theEvent.getPropertyName() == "page") {
                LOAD_OBSERVER.loadedHtmlPage((URL)theEvent.getNewValue());
            }
        }
    }

    // Private constants.

    private final PageLoadObserver LOAD_OBSERVER;

    // Private fields.

    private int fontSizeIndex = DEFAULT_FONT_SIZE_INDEX;

    // Constructors.

    public HtmlViewerPane()
    {
        this(false, null, DEFAULT_FONT_SIZE_INDEX);
    }
    public HtmlViewerPane(boolean isEnabled)
    {
        this(isEnabled, null, DEFAULT_FONT_SIZE_INDEX);
    }
    public HtmlViewerPane(boolean isEnabled, PageLoadObserver theLoadObserver)
    {
        this(isEnabled, theLoadObserver, DEFAULT_FONT_SIZE_INDEX);
    }
    public HtmlViewerPane(boolean isEnabled, PageLoadObserver theLoadObserver, int theBaseFontSizeIndex)
    {
        super();

        LOAD_OBSERVER = theLoadObserver;

        // The index is clamped: 9 becomes 7 and 0 becomes 1.
        setBaseFontSizeIndex(theBaseFontSizeIndex);

        setEditable(false);
        setEnabled(isEnabled);
        setOpaque(true);
        // Goes through the override below, so the kit is always HTML.
        setEditorKit(createEditorKit());
        if (theLoadObserver != null) addPropertyChangeListener(new PageLoadListener());
    }

    public void addCssRule(String theRule)
    {
        // Changes the kit's sheet, which documents created afterwards draw on; a stock
        // HTMLEditorKit shares that sheet with its other instances.
        StyleSheet theStyleSheet = ((HTMLEditorKit)getEditorKit()).getStyleSheet();

        theStyleSheet.addRule(theRule);
    }

    public void addCssRuleToDoc(String theRule)
    {
        // Affects only the current document and is lost when a load or loadHtml installs a new
        // document.
        StyleSheet theStyleSheet = ((HTMLDocument)getDocument()).getStyleSheet();

        theStyleSheet.addRule(theRule);
    }

    public JPanel createContainingDisplayPanel()
    {
        JPanel thePanel = new JPanel(new BorderLayout());

        thePanel.setBorder(UserInterfaceConstant.DEFAULT_BORDER);
        // A Swing component has one parent, so a second call moves this pane into the new panel.
        thePanel.add(new JScrollPane(this), BorderLayout.CENTER);

        return thePanel;
    }

    /**
     * Returns whether another step down is possible. From 2 it moves to 1, reloads and returns
     * false; at 1 it does nothing and returns false.
     */
    public boolean decrementBaseFontSizeIndex() throws IOException
    {
        if (fontSizeIndex > MIN_FONT_SIZE_INDEX) {
            fontSizeIndex--;
            refreshContents();
        }

        return (fontSizeIndex > MIN_FONT_SIZE_INDEX ? true : false);
    }

    public int getBaseFontSizeIndex()
    {
        return fontSizeIndex;
    }

    /**
     * Loads the specified file into the viewer as an HTML document.
     *
     * @param   theFileName
     *
     * @throws  IOException
     */
    public void loadFile(String theFileName) throws IOException
    {
        HTMLDocument theDocument = null;

        if (theFileName.charAt(0) == '/') {
            setPage(new URL("file://" + theFileName));
        }
        else {
            setPage(new URL("file:///" + theFileName));
        }

        theDocument = (HTMLDocument)this.getDocument();
        theDocument.getStyleSheet().setBaseFontSize(fontSizeIndex);
    }

    public void loadHtml(String theHtml)
    {
        HTMLDocument theDoc = null;

        // A fresh document drops any page URL and document-level rules. The font size is set
        // before setText parses the HTML.
        theDoc = (HTMLDocument)getEditorKit().createDefaultDocument();
        setDocument(theDoc);
        theDoc.getStyleSheet().setBaseFontSize(fontSizeIndex);
        setText(theHtml);
    }

    public void loadHtml(String theHtml, URL theBase)
    {
        HTMLDocument theDoc = null;

        theDoc = (HTMLDocument)getEditorKit().createDefaultDocument();
        setDocument(theDoc);
        // Relative links and images in the text resolve against this base.
        theDoc.setBase(theBase);
        theDoc.getStyleSheet().setBaseFontSize(fontSizeIndex);
        setText(theHtml);
    }

    /**
     * Loads the specified URL into the viewer as an HTML document.
     *
     * @param   theFileUrl
     *
     * @throws  IOException
     */
    public void loadUrl(URL theFileUrl) throws IOException
    {
        HTMLDocument theDocument = null;

        // JEditorPane does not reload a URL it is already showing, so refreshContents installs an
        // empty document before calling here.
        setPage(theFileUrl);

        theDocument = (HTMLDocument)this.getDocument();
        theDocument.getStyleSheet().setBaseFontSize(fontSizeIndex);
    }

    public boolean incrementBaseFontSizeIndex() throws IOException
    {
        if (fontSizeIndex < MAX_FONT_SIZE_INDEX) {
            fontSizeIndex++;
            refreshContents();
        }

        // Returns whether another step up is possible: moving from 6 to 7 returns false.
        return (fontSizeIndex < MAX_FONT_SIZE_INDEX ? true : false);
    }

    public void refreshContents() throws IOException
    {
        URL thePageUrl = getPage();

        if (thePageUrl != null) {
            // The empty document makes the following setPage of the same URL actually reload it at
            // the new size.
            loadHtml("");
            loadUrl(thePageUrl);
        }
        else {
            // Without a URL, the current text is re-parsed into a new document at the current
            // size.
            loadHtml(getText());
        }
    }

    public void setBaseFontSizeIndex(int theSizeIndex)
    {
        if (theSizeIndex < MIN_FONT_SIZE_INDEX) {
            fontSizeIndex = MIN_FONT_SIZE_INDEX;
        }
        else if (theSizeIndex > MAX_FONT_SIZE_INDEX) {
            fontSizeIndex = MAX_FONT_SIZE_INDEX;
        }
        else {
            fontSizeIndex = theSizeIndex;
        }
    }

    public void setEditorKit(EditorKit theEditorKit)
    {
        // Any non-HTML kit is replaced with a new HTMLEditorKit, including one JEditorPane picks
        // for a loaded content type. This keeps the casts to HTMLEditorKit and HTMLDocument
        // elsewhere valid.
        if (!(theEditorKit instanceof HTMLEditorKit)) theEditorKit = createEditorKit();
        super.setEditorKit(theEditorKit);
    }

    public int getScrollableUnitIncrement(Rectangle theVisibleRect, int theOrientation, int theDirection)
    {
        HTMLDocument theDocument = null;
        int theIncrement = 0;
        int thePointSize = 0;

        // Vertical scrolling steps by the base font's point size plus a small padding.

        if (theOrientation == SwingConstants.VERTICAL) {
            theDocument = (HTMLDocument)getDocument();
            // Maps the index to points; a 12-point base gives an increment of 16.
            thePointSize = (int)theDocument.getStyleSheet().getPointSize(fontSizeIndex);
            theIncrement = thePointSize + 4;
        }
        else {
            theIncrement = super.getScrollableUnitIncrement(theVisibleRect, theOrientation, theDirection);
        }

        return theIncrement;
    }

    protected HTMLEditorKit createEditorKit()
    {
        // Subclasses may override this to supply another HTMLEditorKit; both the constructor and
        // setEditorKit call it.
        return new HTMLEditorKit();
    }
}
