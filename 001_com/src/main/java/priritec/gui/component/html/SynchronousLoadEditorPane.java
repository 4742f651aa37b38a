package priritec.gui.component.html;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;
import javax.swing.text.html.StyleSheet;

import priritec.system.constant.SystemConstant;
import priritec.system.utility.ColorUtility;

/**
 * Extends <code>JEditorPane</code> to force <code>Images</code>
 * to be loaded synchronously when the page loads. This guarantees that
 * everything it is visually complete when the page is shown. The negative
 * implication of this is that it will take longer if they are loading
 * a lot of images, especially via a slow connection.
 * <br><br>
 * There is special constructor support for setting the base font
 * size; it defaults to using the default base font size that HTML
 * uses. A different base font size index can be passed to the
 * constructors that accept one.
 * <br><br>
 * There is also support to set the default font. This does both: sets the
 * font property of the editor pane and adds a <code>CSS</code> rule to
 * the body tag for that font.
 */

public class SynchronousLoadEditorPane
                    extends JEditorPane {
    /*******************************************************************
     * CONSTANTS
     *******************************************************************/
    /** Set the initial base font size. The value of '4' is what HTML
     *  specifies as the default. Valid values can be found from
     *  looking at the resource property uiDefaults.csssizes in
     *  javax.swing.text.html.default.css.  A value of '3' is
     *  probably more like a standard document.
     */
    private static final int DEFAULT_BASE_FONT_SIZE_INDEX = 4;


    /**
     *	This class is used to force the rendering of images in a
     *	synchronous manner. This is done by getting the image view
     *	and setting a property.
     */
    /*******************************************************************
     * CLASS
     *******************************************************************/
    private static class SynchronousViewFactory
                        extends HTMLEditorKit.HTMLFactory {
        /** Override to set the flag to load images
         *	synchronously only.
         */
        public View create(Element theElement) {
            // The superclass picks the view type from the element's tag, so only image elements
            // come back as ImageView and get the synchronous flag; every other view is returned
            // unchanged.
            View  theView = super.create(theElement);
            if (theView instanceof ImageView) {
                ((ImageView) theView).setLoadsSynchronously(true);
            }
            // Returning the superclass view keeps the standard HTML rendering for all non-image
            // tags.
            return theView;
        }
    }


    /**
     *	This class solely exists to set the <code>ViewFactory</code>
     *	so that the <code>ImageView</code> are forced to load
     *  synchronously. It is separate from the factory just to
     *  isolate the factory.
     */
    /*******************************************************************
     * CLASS
     *******************************************************************/
    private static class SynchronousEditorKit
                        extends HTMLEditorKit {
        /** The singleton factory for this kit.
         */
        private final SynchronousViewFactory VIEW_FACTORY =
            new SynchronousViewFactory();

        /** Value used to keep track of the base font size.
         */
        private int baseFontSizeIndex;


        /** Creates an instance of the <code>SynchronousEditorKit</code>
         *  class with the specified base font size index.
         *
         * @param theBaseFontSizeIndex An integer index into the
         *     resource properties defined in
         *   <code>javax.swing.text.html.default.css</code>.
         *   For example, the group labeled <code>uiDefaults.csssizes</code>
         *   - this is a collection of abbreviated sizes applicable to
         *   the returned document implementation.
         */
        private SynchronousEditorKit(int    theBaseFontSizeIndex) {
            // Keep track of the base font size.
            setBaseFontSizeIndex(theBaseFontSizeIndex);
        }


        /** This is here to force synchronous loading and the base
         *  font size. This font size is defined using a <code>CSS</code> rule.
         *
         * @see HTMLEditorKit
        */
        /*
        *******************************************************************/
        public Document createDefaultDocument() {
            // Get the default document.
            HTMLDocument   theDocument = (HTMLDocument) super.createDefaultDocument();

            // Load the document synchronously.
            theDocument.setAsynchronousLoadPriority(-1);

            // Apply the base font size index.
            theDocument.getStyleSheet().setBaseFontSize(getBaseFontSizeIndex());

            // The negative priority keeps the load on the calling thread, so setPage and setText
            // return only after the whole document has been read in. The base font size is applied
            // to each new document's style sheet, so a document created before the index changes
            // keeps the older size.
            return(theDocument);
        }


        /** Default implementation of this method.
        *
        * @see HTMLEditorKit
        */
        public ViewFactory getViewFactory() {
            // Get the factory that forces synchronous rendering.
            return(VIEW_FACTORY);
        }


        /** Returns the index for the base font size.
         *
         *  @see setBaseFontSizeIndex
         */
        private int getBaseFontSizeIndex() {
            // Read each time a default document is created, so a change to the index affects only
            // documents created after it.
            return(baseFontSizeIndex);
        }


        /** Sets the index for the base font size.
         *
         *  @see getBaseFontSizeIndex
         */
        private void setBaseFontSizeIndex(int theIndex) {
            // No range check is made here; the index is handed unchecked to the style sheet's
            // setBaseFontSize.
            baseFontSizeIndex = theIndex;
        }
    }



    /*******************************************************************
     * INSTANCE VARIABLES
     *******************************************************************/
    /** Kit used to show html.
     */
    private final SynchronousEditorKit EDITOR_KIT =
        (SynchronousEditorKit) getEditorKit();


    /*******************************************************************
     * METHODS
     *******************************************************************/
    /**
     * Creates a <code>SynchronousLoadEditorPane</code>.
     * <br><br>
     * Uses the default base font size of 4.
     *
     * @see SynchronousLoadEditorPane(int)
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane () {
        // Delegates so that every no-URL, no-text construction path goes through the single place
        // that sets the base font size index.
        this( DEFAULT_BASE_FONT_SIZE_INDEX );
    }


    /**
     * Creates a <code>SynchronousLoadEditorPane</code> with the
     * specified base font size.
     *
     * @param theBaseFontSize An integer index into the
     *   resource properties defined in
     *   <code>javax.swing.text.html.default.css</code>. For
     *   example, the group labeled <code>uiDefaults.csssizes</code>
     *   - this is a collection of abbreviated sizes applicable to
     *   the returned document implementation.
     *
     * @see SynchronousEditorKit
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane (int theBaseFontSize) {
        // Set the base font size.
        EDITOR_KIT.setBaseFontSizeIndex(theBaseFontSize);

        // Replace the document made during construction so it uses this size.
        setDocument(EDITOR_KIT.createDefaultDocument());
    }


    /**
     * Creates a <code>SynchronousLoadEditorPane</code> which
     * obtains its data from the URL specified (via this pane's <code>Reader</code>).
     * <br><br>
     * Uses the default base font size of 4.
     *
     * @param theUrl The URL to open and load data.
     * @exception IOException on any I/O error
     *
     * @see SynchronousEditorKit
     * @see SynchronousLoadEditorPane(URL,int)
     * @see JEditorPane#setPage(java.net.URL)
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane (URL theUrl)
            throws IOException {
        // Uses the default index of 4 and then loads the page through the two-argument
        // constructor.
        this(theUrl, DEFAULT_BASE_FONT_SIZE_INDEX);
    }


    /**
     * Creates a <code>SynchronousLoadEditorPane</code> which
     * obtains its data from the URL specified (via this pane's <code>Reader</code>)
     * with the specified base font size.
     *
     * @param theUrl The URL to open and load data.
     * @param theBaseFontSize An integer index into the
     *   resource properties defined in
     *   <code>javax.swing.text.html.default.css</code>. For
     *   example, the group labeled <code>uiDefaults.csssizes</code>
     *   - this is a collection of abbreviated sizes applicable to
     *   the returned document implementation.
     * @exception IOException on any I/O error
     *
     * @see SynchronousEditorKit
     * @see JEditorPane#setPage(java.net.URL)
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane (URL theUrl, int theBaseFontSize)
                                      throws IOException {
        // Call this pane constructor.
        this( theBaseFontSize );

        // Set the URL contents.
        setPage(theUrl);
    }


    /**
     * Creates a <code>SynchronousLoadEditorPane</code> with the
     * specified text. The text is loaded with the type set to
     * <i>text/html</i>.
     *
     * @param theHtmlText String to load into this pane.
     *
     * @see JEditorPane#JEditorPane(java.lang.String,java.lang.String)
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane (String theHtmlText) {
        // Call the parent constructor
        // with the text & default 'Content-Type'.
        super("text/html", theHtmlText);
        // Set the base font size.
        EDITOR_KIT.setBaseFontSizeIndex(DEFAULT_BASE_FONT_SIZE_INDEX);
    }


    /**
     * Creates a <code>SynchronousLoadEditorPane</code> with the
     * font specified in the text passed in or with the default
     * font specified.
     *
     * @param theHtmlText String to load into this pane.
     * @param theDefaultFont The font to use if any not designated in text.
     *
     * @see SynchronousLoadEditorPane(String)
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane (String theHtmlText,
                                        Font  theDefaultFont) {
        // Call the main html only constructor.
        this(theHtmlText);

        // Call the method to properly set/add to properties and CSS.
        initializeToUseFont(theDefaultFont);
    }


    /**
     * Creates a <code>SynchronousLoadEditorPane</code> which
     * obtains its data from the URL specified (via this pane's <code>Reader</code>)
     * <br><br>
     * Uses the default base font size of 4.
     *
     * @param theUrl The URL to open and load data.
     * @param theDefaultFont The font to use if any not designated in text.
     * @exception IOException on any I/O error
     *
     * @see SynchronousLoadEditorPane(URL)
     */
    /*
     *******************************************************************/
    public SynchronousLoadEditorPane (URL   theUrl,
                                        Font theDefaultFont)
                                      throws IOException {
        // Call the base URL constructor.
        this(theUrl);

        // Call the method to properly set/add to properties and CSS.
        initializeToUseFont(theDefaultFont);
    }


    /** This method adds the CSS rule to the document's style sheet.
     *
     */
    /*
     *******************************************************************/
    public void addCssRuleToDoc(String theRule) {
        // The cast assumes the current document is an HTMLDocument, which holds while the pane
        // keeps its HTML editor kit; a rule added here affects only the current document and is
        // lost when setDocument or loadHtml replaces it.
        StyleSheet   theStyleSheet;

        // Get the document's style sheet attached to the html.
        theStyleSheet = ((HTMLDocument) getDocument()).getStyleSheet();

        // Add the rule.
        theStyleSheet.addRule(theRule);
    }


    /**
     *   Builds the CSS color declaration for the color passed,
     *   for example <code>" COLOR: #3333FF; "</code>.
     */
    /*
     *******************************************************************/
    public static String buildCssForColor(Color theColor) {
        // Convert the color to a hex string then build the
        // CSS string.
        return(" COLOR: #" + ColorUtility.toHexString(theColor) + "; ");
    }


    /**
     *   Builds the CSS font declarations for the font passed,
     *   for example <code>"FONT-FAMILY: Serif; FONT-SIZE: 12pt; "</code>.
     */
    /*
     *******************************************************************/
    public static String buildCssForFont(Font   theFont) {
        // Only the font's name, size and bold or italic style are written out. For example, a bold
        // 12 point Serif font gives "FONT-FAMILY: Serif; FONT-SIZE: 12pt; FONT-WEIGHT: bold; ".
        StringBuffer   theBuffer = new StringBuffer(48);

        // Get the font family followed by the font size.
        theBuffer.append("FONT-FAMILY: " + theFont.getName() + "; ");
        // The Java point size is written as CSS points without any conversion.
        theBuffer.append("FONT-SIZE: " + theFont.getSize() + "pt; ");

        // Check for bold.
        if (theFont.isBold()) {
            theBuffer.append("FONT-WEIGHT: bold; ");
        }

        // Check for italic.
        if (theFont.isItalic()) {
            theBuffer.append("FONT-STYLE: italic; ");
        }

        // Create the attribute set into a string.
        return(theBuffer.toString());
    }


    /**
     * Creates the <code>CSS</code> using the specified selector and
     * designated font.
     *<br><br>
     * <code>"h2 {FONT-FAMILY: Serif; FONT-SIZE: 12pt; FONT-WEIGHT: bold; }"</code>
     *
     * This a convenience method to get the selector font attributes in CSS.
     *
     * @param theSelector The <code>CSS</code> selector without the braces.
     * @param theFont The font to attach to the selector.
     *
     * @return The <code>CSS</code> created.
     *
     * @see #addCssRuleToDoc(String)
     */
    /*
     *******************************************************************/
    public static String buildCssRuleForFont(String theSelector,
                                            Font theFont)    {
        // Produces the same declarations as buildCssForFont, wrapped as "selector {...}". The
        // selector is not checked, so a null selector yields "null {...}".
        StringBuffer   theBuffer = new StringBuffer(48);

        // Add the selector first.
        theBuffer.append(theSelector +" {" );

        // Get the font family followed by the font size.
        theBuffer.append("FONT-FAMILY: " + theFont.getName() + "; ");
        // For example, a 14 point font gives "FONT-SIZE: 14pt; ".
        theBuffer.append("FONT-SIZE: " + theFont.getSize() + "pt; ");

        // Check for bold.
        if (theFont.isBold()) {
            theBuffer.append("FONT-WEIGHT: bold; ");
        }

        // Check for italic.
        if (theFont.isItalic()) {
            theBuffer.append("FONT-STYLE: italic; ");
        }

        // Close the CSS.
        theBuffer.append("}");

        // Create the attribute set into a string.
        return(theBuffer.toString());
    }


    /** Returns the HTML editor kit that should be set in order
     *    to display HTML text.
     */
    /*
     *******************************************************************/
    public EditorKit getEditorKitForContentType(String theContentType) {
        // Local variables.
        String  theMsg = null;

        // Only HTML content is supported.
        if (!theContentType.equals("text/html")) {
            // Build the error message and throw the exception.
            theMsg = "This class is customized to HTML content." +
                     "\nInvalid Content Type: " +
                      theContentType;
            // Any content type other than exactly "text/html" is rejected, including one with a
            // charset parameter, and a null type throws NullPointerException. Every HTML request
            // returns this same kit instance.
            throw new IllegalArgumentException(theMsg);
        }

        // Return the synchronous kit.
        return(EDITOR_KIT);
    }


    /**
     *    Sets the HTML string as the text. Also this sets the
     *    base directory for relative references on images (not protocol
     *    specific.
     * @param theHtml Valid HTML to render in this pane.
     * @param theBase The base URL  used for relative ref's.
     */
    /*
     *******************************************************************/
    public void loadHtml(String theHtml, URL theBase) {
        // Creating a fresh document from the kit gives it the current base font size and
        // synchronous loading, and any CSS rules added to the previous document are discarded.
        HTMLDocument   theDoc = null;

        // CREATE THE EMPTY DOC & INIT. THE BASE REFERENCE FOR REL IMAGES.
        theDoc = (HTMLDocument) getEditorKit().createDefaultDocument();

        // The document must be installed before setText, and the base must be set before the text
        // is parsed, so that relative image references resolve against theBase.
        setDocument(theDoc);

        // Set the base to the place of the src.
        theDoc.setBase(theBase);

        // Load the string to show on the pane.
        setText(theHtml);
    }


    /**
     * Constructs and initalizes the editor kit for handling
     * the contents of the pane.
     *
     * @return The kit for handling the input/output and display of HTML.
     */
    /*
     *******************************************************************/
    protected EditorKit createDefaultEditorKit() {
        // This is called from the JEditorPane constructor before EDITOR_KIT is initialized;
        // EDITOR_KIT then reads the kit back through getEditorKit. Because of this, the
        // constructors set the requested index afterwards.
        return(new SynchronousEditorKit(DEFAULT_BASE_FONT_SIZE_INDEX));
    }


    /** Helper method used to initialized the class based on the parameters
     *  passed.
     *
     *  @param theDefaultFont The font used for the BODY CSS rule for any
     *  unspecified text or other tags.
     */
    /*
     *******************************************************************/
    private void initializeToUseFont (Font   theDefaultFont) {
        //  If the font is not null, then set the default font
        // for this component and build the CSS for the body tag.
        // Then check if the version of the VM will allow
        // this display property.
        if (theDefaultFont != null ) {
            // ATTACH THE NEW FONT TO THE COMPONENT.
            setFont(theDefaultFont);

            // BUILD THE BODY FONT ATTRIBUTES STRING FROM THE FONT,
            //  AND ATTACH TO A NEW BODY RULE.
            String theCss = buildCssRuleForFont("BODY",  theDefaultFont);

            // ADD THE BODY ATTRIBUTES TO THIS PANE DOCUMENT.
            addCssRuleToDoc(theCss);
        }

        // The display property is only set when not running a 1.4 VM.
        if ( SystemConstant.RUNNING_VM_1_4 == false ) {
            // Only when the flag reports a VM other than 1.4 is the pane told to honor its own
            // font and color properties. This runs even when the font is null.
            putClientProperty( "JEditorPane.honorDisplayProperties",
                               Boolean.TRUE );
        }
    }
}
