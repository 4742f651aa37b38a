package jpdf.printer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;

import javax.print.attribute.AttributeSet;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import jpdf.ability.CloneableViewEditorPane;
import jpdf.attribute.WrapToFitPage;
import jpdf.printer.text.PrintEditorKit;
import jpdf.printer.text.PrintPlainTextEditorKit;
import jpdf.printer.text.PrintRtfEditorKit;
import jpdf.printer.text.html.HtmlViewUtility;
import jpdf.printer.text.html.PrintHtmlEditorKit;
import jpdf.utility.PageDecorationUtility;

import priritec.gui.component.html.SynchronousLoadEditorPane;

/**
 * This class enables {@code JEditorPane} objects to be printed.
 * {@code AbstractTextComponentPrinter} is inherited.
 * <P>
 * HTML content is printed with a {@code PrintHtmlEditorKit},
 * Rtf content with a {@code PrintRtfEditorKit} and any other
 * content with a {@code PrintPlainTextEditorKit}.</p>
 * <P>
 * For HTML content, the available page width of the
 * {@code PrintHtmlEditorKit} is computed from the page width
 * (when text is wrapped to fit the page), less the insets of the
 * pane, divided by the scale factor.  Page breaks within HTML
 * content can optionally be adjusted.</p>
 * <P>
 * {@code JTextPane} objects cannot be printed with the constructors
 * that take a view clone.</p>
 */
public class EditorPanePrinter
    extends AbstractTextComponentPrinter
{
    // Flag to adjust candidate page breaks during the paging process.
    // False by default.
    private boolean toAdjustPageBreaks = false;



    /**
     * Constructor.  In order to avoid clashes with {@code JEditorPane}
     * objects and components (as well as users) which use them, we
     * clone the view of the {@code JEditorPane} object.
     *
     * @param theOriginalEditorPane  The original {@code JEditorPane} object.
     *        It cannot be {@code null}.
     * @param theTitle  The title.
     */
    public EditorPanePrinter(JEditorPane theOriginalEditorPane, String theTitle)
    {
        // The clone is made before the JTextPane check in the next constructor, so cloning a
        // JTextPane still runs before the rejection.
        this(theOriginalEditorPane, cloneEditorPaneView(theOriginalEditorPane),
             theTitle);
    }



    /**
     * Constructor.
     *
     * @param theOriginalEditorPane  The original {@code JEditorPane} object.
     *        It cannot be {@code null}.
     * @param theViewClone  The {@code JEditorPane} used as a clone of the
     * {@code theOriginalEditorPane}.  Only the view is cloned.
     * It cannot be {@code null}.
     * @param theTitle  The title.
     */
    public EditorPanePrinter(JEditorPane theOriginalEditorPane,
                             JEditorPane theViewClone,
                             String theTitle)
    {
        // Set the reference to the clone to be the "master target" for printing.
        super(theViewClone, theTitle);

        // This Editor Pane Printer cannot be created to print JTextPane
        // objects.
        if ((theOriginalEditorPane instanceof JTextPane)
               || (theViewClone instanceof JTextPane))
        {
            // The superclass has already been built with the clone by this time; the exception
            // simply discards it.
            String theMsg = "This Printer cannot be used to print JTextPane's.";
            throw new IllegalArgumentException(theMsg);
        }

        // Configure the clone for printing.
        configureCloneForPrinting(theOriginalEditorPane, theViewClone);
    }



    /**
     * Constructor.  The view can be cloned or the configuration settings
     * for printing can be made directly to the component.
     *
     * @param theEditorPane  The original {@code JEditorPane} object.
     *        It cannot be {@code null}.
     * @param theTitle  The title.
     * @param isToClone  {@code true} if {@code theEditorPane}
     *        should be cloned; {@code false} if not.  If {@code true},
     *        the {@code isToConfigureForPrinting} value is irrelevant.
     * @param isToConfigureForPrinting  The configuration flag used if
     *        the {@code isToClone} argument is {@code false}.
     *        This flag is redundant of the
     *        {@link #configureForPrinting(JEditorPane, boolean)}
     *        method.
     */
    public EditorPanePrinter(JEditorPane theEditorPane,
                             String theTitle,
                             boolean isToClone,
                             boolean isToConfigureForPrinting)
    {
        // Create the clone, using a clone factory method only if
        // the isToClone argument is true.
        super(isToClone ? cloneEditorPaneView(theEditorPane) : theEditorPane,
              theTitle);

        // Configure the clone if it is to be cloned.
        if (isToClone)
        {
            // Optimization is off here, unlike the two-argument configure, which passes true.
            configureCloneForPrinting(theEditorPane,
                                      (JEditorPane) TARGET_COMPONENT, false);
        }

        // Configure for printing unless this is to be avoided.
        else
        {
            // isToOptimize is false since the view is not replicated.
            if (isToConfigureForPrinting)
            {
                // The pane is configured in place, so it is both the original and the target.
                configureForPrinting(theEditorPane, false);
            }
        }
    }



    /**
     * Clones the view of the given {@code JEditorPane}.
     * <P>
     * The clone gets the size and the selection of the
     * original pane.</p>
     *
     * @param theOriginalEditorPane   The {@code JEditorPane}
     *        whose properties will be replicated into the returned
     *        {@code JEditorPane} that is created.
     * @return  The clone of the given {@code JEditorPane}.</p>
     */
    public static JEditorPane cloneEditorPaneView(JEditorPane theOriginalEditorPane)
    {
        // The clone of the given JEditorPane view.
        JEditorPane theClone = null;

        // If the JEditorPane can clone its own view, we simply
        // use the built in cloning mechanism.
        if (theOriginalEditorPane instanceof CloneableViewEditorPane)
        {
            // Size and selection are copied below for both ways of cloning.
            theClone = ((CloneableViewEditorPane) theOriginalEditorPane).cloneView();
        }

        // Otherwise, create the clone manually.
        else
        {
            // Create the clone with the same document.
            theClone = createEditorPaneClone(theOriginalEditorPane);

            // Correct the clone's properties.
            setEditorPaneCloneProperties(theOriginalEditorPane, theClone);
        }

        // Set the clone size to correspond to the original "master."
        theClone.setSize(theOriginalEditorPane.getSize());

        // Update the clone's selection to match that of the original "master."
        theClone.setSelectionEnd(theOriginalEditorPane.getSelectionEnd());
        // End is set before start, so a start beyond the old end is not pushed back by the
        // clamping of the selection.
        theClone.setSelectionStart(theOriginalEditorPane.getSelectionStart());

        // Return the cloned JEditorPane.
        return theClone;
    }



    /**
     * Configures a {@code JEditorPane} for printing.  Otherwise,
     * works the same as
     * {@link #configureCloneForPrinting(JEditorPane, JEditorPane, boolean)}.
     *
     * @param theEditorPane  The original {@code JEditorPane} object.
     *        It cannot be {@code null}.
     * @param isToOptimize  The optimization flag passed to the
     *        {@code PrintHtmlEditorKit}.
     */
    public static void configureForPrinting(JEditorPane theEditorPane,
                                            boolean isToOptimize)
    {
        // The pane is treated as its own clone, so its selection and document survive the kit
        // swap.
        configureCloneForPrinting(theEditorPane, theEditorPane, isToOptimize);
    }



    /**
     * Creates the {@code EditorPanePrinter} for the given HTML String.
     *
     * @param theHtmlString  The Html string to print.
     * @param thePrinterTitle  The title for the {@code Printer} object.
     *
     * @return  The new {@code EditorPanePrinter} object.
     */
    public static EditorPanePrinter createInstanceForHtml(String theHtmlString,
                                                            String thePrinterTitle)
    {
        // The JEditorPane for the given HTML String.
        SynchronousLoadEditorPane theEditorPane = null;

        // Create an EditorPane synchronously loaded with this HTML String.
        theEditorPane = new SynchronousLoadEditorPane(theHtmlString);

        // Create and return an instance of this class using the configuration
        // flag for printing as true (and no clone).
        return new EditorPanePrinter(theEditorPane, thePrinterTitle, false, true);
    }



    /**
     * Creates the {@code EditorPanePrinter} for the HTML page
     * at the given {@code URL}.
     *
     * @param theHtmlPageUrl  The {@code URL} of the required page.
     * @param thePrinterTitle  The title for the {@code Printer} object.
     * @return  The new {@code EditorPanePrinter} object.
     *
     * @throws IOException Thrown if there was a problem reading from the
     * given {@code URL} object.
     */
    public static EditorPanePrinter createInstanceForHtml(URL theHtmlPageUrl,
                                                            String thePrinterTitle)
        throws IOException
    {
        // The JEditorPane for the given HTML page.
        SynchronousLoadEditorPane theEditorPane = null;

        // Create an EditorPane synchronously loaded with the given HTML page.
        theEditorPane = new SynchronousLoadEditorPane(theHtmlPageUrl);

        // Create and return an instance of this class using the configuration
        // flag for printing as true (and no clone).
        return new EditorPanePrinter(theEditorPane, thePrinterTitle, false, true);
    }



    /**
     * Returns whether the content within the {@code JEditorPane}
     * is HTML.
     *
     * @return {@code true} if the editor pane content is HTML;
     * {@code false} if not.</p>
     */
    public boolean isEditorPaneContentHtml()
    {
        // Reads the kit from the UI, which after configuration is the print kit;
        // PrintHtmlEditorKit counts as HTML only if it is an HTMLEditorKit subtype.
        JEditorPane theEditorPane = (JEditorPane) TARGET_COMPONENT;
        EditorKit theEditorKit = theEditorPane.getUI().getEditorKit(theEditorPane);
        return theEditorKit instanceof HTMLEditorKit;
    }



    /**
     * Copies the text component properties from the original
     * {@code JEditorPane} to its clone.
     *
     * @param theOriginalEditorPane  The original {@code JEditorPane} object.
     *        It cannot be {@code null}.
     * @param theClone  The clone of {@code theOriginalEditorPane}
     * which receives the properties.
     */
    public static void setEditorPaneCloneProperties(JEditorPane theOriginalEditorPane,
                                                    JEditorPane theClone)
    {
        // A separate entry point for the copy, kept alongside the clone helper.
        setTextComponentCloneProperties(theOriginalEditorPane, theClone);
    }



    /**
     * Adjust the page breaks of HTML content.
     *
     * @throws IllegalArgumentException  Thrown if the content is not HTML.</p>
     */
    public void setToAdjustPageBreaks()
    {
        // Only HTML content can be adjusted.
        if (isEditorPaneContentHtml() == false)
        {
            // Throws IllegalArgumentException rather than IllegalStateException, although the
            // condition depends on the pane's content.
            String theMsg = "Only HTML content can have adjusted page breaks.";
            throw new IllegalArgumentException(theMsg);
        }

        // Once set, this flag is never cleared.
        this.toAdjustPageBreaks = true;
    }



    // Adjusts the candidate page break using the HTML View.
    @Override
    protected int adjustCandidatePageBreak(JTextComponent theTextComponent,
                                           int thePageRowIndex,
                                           int theBreakCharOffset,
                                           int thePageStartYOffset,
                                           int theCandidatePageBreak,
                                           int theMaximumPageBreak)
    {
        // Don't bother doing this unless HTML page breaks are being
        // adjusted.
        if (isToAdjustPageBreaks() == false)
        {
            // Returning the candidate unchanged keeps the default page-break placement.
            return theCandidatePageBreak;
        }

        // The page start offset is not passed on to the HTML utility.
        return HtmlViewUtility.adjustCandidatePageBreak(
            theTextComponent, thePageRowIndex, theBreakCharOffset,
            theCandidatePageBreak,
            theMaximumPageBreak);
    }



    // Computes the grid size of each of the available page slots.
    @Override
    protected void computePageGridSize(PageFormat thePageFormat,
                                       AttributeSet theAttributeSet,
                                       Dimension PAGE_GRID_SIZE)
    {
        // This is only effective when the kit is a PrintHtmlEditorKit, meaning the pane was
        // configured for printing.
        JEditorPane theEditorPane = (JEditorPane) TARGET_COMPONENT;
        EditorKit theEditorKit = theEditorPane.getUI().getEditorKit(theEditorPane);

        // Insets are subtracted only when wrapping, because an unbounded width has nothing to
        // reduce.
        Insets theInsets = null;

        // Example: an available width of 500, insets of 10 and 10 and a scale of 0.5 give (500 -
        // 20) / 0.5 = 960 units of content width.
        float theScaleFactor = 0;

        // The available page width handed to the HTML editor kit.
        int theAvailableWidth = 0;

        // Detect the presence of HTML and handle it accordingly.
        if (theEditorKit instanceof PrintHtmlEditorKit)
        {
            // We only do this if text is being wrapped.
            if (WrapToFitPage.isToWrap(theAttributeSet))
            {
                // We set the available page width of the editor kit to be
                // the page width minus the insets.
                theAvailableWidth =
                    PageDecorationUtility.computeAvailablePageWidth(thePageFormat,
                                                                    theAttributeSet,
                                                                    DECORATION_OPTIONS, 0);

                // Get the insets of the editor pane.
                theInsets = theEditorPane.getInsets();

                // Adjust the total with these insets.
                theAvailableWidth -= theInsets.left + theInsets.right;
            }

            // Otherwise reset to the highest possible value.
            else
            {
                // Dividing by a scale below 1 overflows the float-to-int cast, which Java clamps
                // to Integer.MAX_VALUE.
                theAvailableWidth = Integer.MAX_VALUE;
            }

            // Compute the scale factor using the standard inherited method.
            theScaleFactor = computeScaleFactor(thePageFormat, theAttributeSet,
                                                SCALE_FACTOR_INFO_HOLDER);

            // Adjust the available page width value by dividing by the scale
            // factor.
            theAvailableWidth = (int) (theAvailableWidth / theScaleFactor);

            // Update the editor kit.
            ((PrintHtmlEditorKit) theEditorKit).setAvailablePageWidth(theAvailableWidth);
        }

        // Run the super method to initialize the rest of the dimensions.
        super.computePageGridSize(thePageFormat, theAttributeSet, PAGE_GRID_SIZE);
    }



    // Configures the clone for print mode.
    protected void configureCloneForPrinting(JEditorPane theOriginalEditorPane,
                                             JEditorPane theClone)
    {
        // The instance path always optimizes, whereas the in-place paths pass false.
        configureCloneForPrinting(theOriginalEditorPane, theClone, true);
    }



    // Configures the clone for print mode by giving it a print editor kit
    // matching the original content type.
    private static void configureCloneForPrinting(JEditorPane theOriginalEditorPane,
                                                  JEditorPane theClone,
                                                  boolean isToOptimize)
    {
        // The current EditorKit of the clone.
        EditorKit theCloneEditorKit = theClone.getUI().getEditorKit(theClone);

        // The original JEditorPane EditorKit.
        EditorKit theOriginalEditorKit = null;

        // The document of the clone.
        Document theCloneDoc = null;

        // Glyph printing settings.
        boolean isToForceShapes = isToForceShapesForGlyphPrinting();
        // The glyph settings are read once and shared by whichever kit is chosen.
        boolean isToUseGlyphDrawing = isToUseGlyphDrawing();

        // The indices for the cloned instance's selection.
        int theSelStart = 0;
        // The selection is captured before setEditorKit, which resets the document and the caret.
        int theSelEnd = 0;

        // Only replace the EditorKit if it is not already a print EditorKit.
        if ((theCloneEditorKit instanceof PrintEditorKit) == false)
        {
            // Record the original selection indices.
            theSelStart = theOriginalEditorPane.getSelectionStart();
            // The selection is read from the original pane, so the clone ends up matching it.
            theSelEnd = theOriginalEditorPane.getSelectionEnd();

            // Keep the document of the clone, since setting the
            // EditorKit replaces it.
            theCloneDoc = theClone.getDocument();

            // The EditorKit of the original determines the print EditorKit.
            theOriginalEditorKit = theOriginalEditorPane.getUI().getEditorKit(
                theOriginalEditorPane);

            // The original's kit decides the type, because the clone's kit may have been replaced
            // already.
            if (theOriginalEditorKit instanceof HTMLEditorKit)
            {
                // RTF and plain kits take no optimize flag, so only HTML uses it.
                theClone.setEditorKit(new PrintHtmlEditorKit(
                    isToUseGlyphDrawing, isToForceShapes, isToOptimize));
            }

            else if (theOriginalEditorKit instanceof RTFEditorKit)
            {
                // An RTF clone keeps its RTF document after the kit swap, because the document is
                // put back below.
                theClone.setEditorKit(
                    new PrintRtfEditorKit(isToUseGlyphDrawing, isToForceShapes));
            }

            else
            {
                // Any other content type, custom kits included, falls back to plain-text printing.
                theClone.setEditorKit(new PrintPlainTextEditorKit(isToUseGlyphDrawing));
            }

            // Restore the document of the clone.
            theClone.setDocument(theCloneDoc);

            // Restore the selection, after the EditorKit assignment.
            theClone.setSelectionStart(theSelStart);
            // The start is restored first here, the reverse of the order used in
            // cloneEditorPaneView.
            theClone.setSelectionEnd(theSelEnd);
        }

        // Turn off double buffering for printing.
        theClone.setDoubleBuffered(false);
    }



    // Creates a new JEditorPane of the same class as the
    // provided JEditorPane, sharing its Document.
    private static JEditorPane createEditorPaneClone(JEditorPane theOriginalEditorPane)
    {
        // The clone shares this Document instead of copying it, so edits show in both panes.
        Document theOriginalDoc = theOriginalEditorPane.getDocument();

        // Reflection keeps the clone the same runtime subclass as the original when a public
        // constructor allows it.
        Constructor theConstructor = null;

        // Each attempt returns at once on success; any failure falls through to the next.
        JEditorPane theClone = null;

        // The kit is cloned so the clone's kit does not act on the original pane.
        EditorKit theClonedEditorKit = null;

        // The argument arrays are rebuilt for each attempt.
        Object[] theArgList = null;

        // Only public constructors are found by getConstructor.
        Class[] theArgClassList = null;

        // Use the original JEditorPane's EditorKit for the clone.
        theClonedEditorKit = theOriginalEditorPane.getUI().getEditorKit(theOriginalEditorPane);

        // Clone the EditorKit.
        theClonedEditorKit = (EditorKit) theClonedEditorKit.clone();

        // First try the no-argument constructor.
        try
        {
            // The first attempt uses the no-argument constructor.
            theArgClassList = new Class[]{};

            // Throws NoSuchMethodException when no public no-argument constructor exists, which
            // leads to the next attempt.
            theConstructor = theOriginalEditorPane.getClass().getConstructor(
                theArgClassList);

            // Nothing is passed to this constructor.
            theArgList = new Object[]{};

            // Any exception thrown by the subclass constructor is also swallowed.
            theClone = (JEditorPane) theConstructor.newInstance(theArgList);

            // Assign the cloned EditorKit.
            theClone.setEditorKit(theClonedEditorKit);

            // Share the document of the original editor pane.
            theClone.setDocument(theOriginalDoc);

            // The subclass with the shared document is returned.
            return theClone;
        }

        catch (Exception ex)
        {
            // Fall through to the next constructor.
        }

        // Try the Document constructor.
        try
        {
            // The second attempt is a constructor taking a Document.
            theArgClassList = new Class[]{Document.class};

            // Only an exact Document parameter type matches.
            theConstructor = theOriginalEditorPane.getClass().getConstructor(
                theArgClassList);

            // This placeholder document is replaced by the shared one right below.
            theArgList = new Object[]{new PlainDocument()};

            // Failures here fall back to a plain JEditorPane.
            theClone = (JEditorPane) theConstructor.newInstance(theArgList);

            // Assign the cloned EditorKit.
            theClone.setEditorKit(theClonedEditorKit);

            // Share the document of the original editor pane.
            theClone.setDocument(theOriginalDoc);

            // The subclass is returned with the shared document.
            return theClone;
        }

        catch (Exception ex)
        {
            // Fall through to a plain JEditorPane.
        }

        // Otherwise create a plain JEditorPane.
        theClone = new JEditorPane();

        // Assign the cloned EditorKit.
        theClone.setEditorKit(theClonedEditorKit);

        // Share the document of the original editor pane.
        theClone.setDocument(theOriginalDoc);

        // The last resort loses the original subclass, including any overridden behavior.
        return theClone;
    }



    // Are the page breaks to be adjusted?
    private boolean isToAdjustPageBreaks()
    {
        // This flag is only ever true after setToAdjustPageBreaks has checked for HTML.
        return this.toAdjustPageBreaks;
    }
}
