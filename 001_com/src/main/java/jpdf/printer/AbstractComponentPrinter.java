package jpdf.printer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.DebugGraphics;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.border.Border;

import jpdf.ability.CloneableViewComponent;
import jpdf.ability.FitScalabilityCoded;
import jpdf.ability.PrintImageUsable;
import jpdf.attribute.BackgroundColorOnPage;
import jpdf.attribute.ContentBorder;
import jpdf.attribute.FitToPages;
import jpdf.attribute.FitToPagesSelected;
import jpdf.attribute.FloatSyntax;
import jpdf.attribute.ScaleFactor;
import jpdf.attribute.ScaleFactorMax;
import jpdf.attribute.ScaleFactorMin;
import jpdf.attribute.UseBackgroundColor;
import jpdf.manage.PrintManager;
import jpdf.printable.FullyNavigablePrintable;
import jpdf.printable.PageGridPrintable;
import jpdf.printable.ResetablePrintable;
import jpdf.printer.swing.SwingPropertyCopier;
import jpdf.utility.PageDecorationUtility;
import jpdf.utility.PrintUtility;
import jpdf.wrap.NoDrawGraphics2DWrapper;

import priritec.gui.utility.UIUtility;
import priritec.system.utility.SystemUtility;

/**
 * AbstractComponentPrinter is a base for all component printers in this package.
 * This base class also provides methods to create a ComponentPrinter selecting
 * the best printing option available to a specific type of Component.
 * The ComponentPrinter returned may be either a scalable or non-scalable
 * implementation.
 */
public abstract class AbstractComponentPrinter
                extends AbstractPrinter
                implements FullyNavigablePrintable, PageGridPrintable, ResetablePrintable, FitScalabilityCoded
{

    /**
     * This property is set on the JComponent passed to the supplied constructor.
     * It indicates to this printer that the JComponent is a disposable clone
     * and so it is harmless to alter various aspects of the JComponent for example,
     * double buffering.
     */
    public static final String PRINT_CLONE_PROPERTY_KEY = "JpdfPrintClone";


    // -----------------------------------------------------------
    //               I N N E R   C L A S S E S
    // -----------------------------------------------------------

    /**
     * ScaleFactorInfoHolder is used to store information
     * about the scale factor of a printable.
     */
    public static class ScaleFactorInfoHolder
    {
        /**
         * Only this class and its subclasses create holders; each printer owns one in
         * SCALE_FACTOR_INFO_HOLDER.
         */
        protected ScaleFactorInfoHolder()  {  }

        public float scaleFactor = 1.0f;
        /**
         * fitsPagesWide and fitsPagesHigh are 0 when the scale was not set by fitting. At most one
         * of them is non-zero after computeScaleFactor.
         */
        public int fitSpaceReduction = DEFAULT_FIT_SPACE_REDUCTION;
        public int fitsPagesWide = 0;
        public int fitsPagesHigh = 0;

        protected void resetDefaults()
        {
            scaleFactor = 1.0f;
            fitsPagesWide = 0;
            fitsPagesHigh = 0;
            fitSpaceReduction = DEFAULT_FIT_SPACE_REDUCTION;
        }

        /**
         * A fixed factor always clears any fit information, so the clip shift in print() is not
         * applied.
         */
        protected void setToFixedScaleFactor( float theScaleFactor )
        {
            this.scaleFactor = theScaleFactor;
            this.fitsPagesWide = 0;
            this.fitsPagesHigh = 0;
            this.fitSpaceReduction = DEFAULT_FIT_SPACE_REDUCTION;
        }
    }


    /**
     * ContinuationStringPainter draws a text at the top of a page content area.
     * The font size follows the scale factor but is kept between 8 and 12 points.
     */
    static class ContinuationStringPainter
    {
        private final Color STRING_COLOR;
        private final String STRING_TEXT;
        private Font stringFont = null;
        private float scaleFactor = -1.0f;

        public ContinuationStringPainter( String theText, Font theFont, Color theColor )
        {
            STRING_TEXT = theText;
            STRING_COLOR = theColor;
            stringFont = theFont;
        }

        public int getRequiredHeight( float theScaleFactor )
        {
            float theFontSize = 0.0f;

            // The derived font is cached per scale factor, so a repeated call with the same factor
            // does not derive the font again.
            if ( theScaleFactor != scaleFactor )
            {
                // The base is the size of the font currently held, which after the first call is
                // already a clamped, derived font. Sizes therefore compound across calls with
                // different factors. Example: 10 pt at 0.5 gives 5, clamped to 8 pt; a later call
                // at 2.0 gives 16, clamped to 12 pt.
                theFontSize = stringFont.getSize() * theScaleFactor;

                if ( theFontSize > 12.0f )
                    theFontSize = 12.0f;
                else if ( theFontSize < 8.0f )
                    theFontSize = 8.0f;

                stringFont = stringFont.deriveFont( theFontSize );
                scaleFactor = theScaleFactor;
            }
            else
                theFontSize = stringFont.getSize();

            // Three pixels are added to the font size as spacing around the line of text.
            return (int) (theFontSize + 3.0f);
        }

        public int getUsedHeight()
        {
            // Before any getRequiredHeight call the cached factor is -1, which scales the font
            // below the minimum and so gives 8 pt and a height of 11.
            return getRequiredHeight( scaleFactor );
        }

        public void paintContinuationString( AbstractComponentPrinter thePrinter, Graphics2D the2DGraphics
                                           , Rectangle theContentRectangle
                                           )
        {
            FontMetrics theFontMetrics = null;
            int theXPos = 0;
            int theYPos = 0;

            the2DGraphics.setColor( STRING_COLOR );
            the2DGraphics.setFont( stringFont );
            theFontMetrics = the2DGraphics.getFontMetrics();

            theXPos = theContentRectangle.x + 2;
            // The baseline sits one ascent below the content top, raised by 2 px, so the text
            // rests at the top edge of the content area.
            theYPos = theContentRectangle.y + theFontMetrics.getAscent() - 2;

            the2DGraphics.drawString( buildContinuationString( thePrinter ), theXPos, theYPos );
        }

        private String buildContinuationString( AbstractComponentPrinter thePrinter )
        {
            // The component name may be null; the name marker replacement then receives null.
            String theComponentName = thePrinter.getTargetComponent().getName();

            return AbstractComponentPrinter.replaceNameMarker( STRING_TEXT, theComponentName );
        }
    }


   /**
    * A <i>toBuildScalingPrinters</i> is used to determine whether printers
    * created by the method <code>buildComponentPrinter</code> should support
    * scaling or not. The default value of this property is <i>true</i> so that
    * by default all printers created with this method are capable of scaling
    * their <i>targetComponent</i>.
    */
    private static boolean toBuildScalingPrinters = true;


   /**
    * The <i>targetComponent</i> is the Component on which this printer will perform
    * the printing of either the Component itself or a representation of the Component.
    */
    protected final Component TARGET_COMPONENT;


   /**
    * The <i>pageGridSize</i> contains the true size of the grid of pages used to layout
    * the <i>targetComponent</i>. 
    */
    protected final Dimension PAGE_GRID_SIZE = new Dimension(-1, -1);


   /**
    * The <i>extraSpace</i> is a common parameter used in various methods involved in
    * page-layout.
    */
    protected final Dimension EXTRA_SPACE = new Dimension();


   /**
    * The <i>scaleFactorInfoHolder</i> stores scaling information for a printable.
    */
    protected final ScaleFactorInfoHolder SCALE_FACTOR_INFO_HOLDER = new ScaleFactorInfoHolder();


   /**
    * The <i>targetComponentBorder</i> holds the Border with which
    * the <i>printTarget</i> was originally set.
    */
    private Border targetComponentBorder = null;


   /**
    * This color holds the original background color used on the <i>printTarget</i>.
    */
    private Color targetComponentBackgroundColor = null;


   /**
    * The <i>pageBackgroundColor</i> holds the background color used on the
    * page where the <i>targetComponent</i> is drawn.
    */
    private Color pageBackgroundColor = null;


   /**
    * The <i>pageCount</i> holds the number of pages required to print
    * the whole content of the <i>targetComponent</i>.
    * The default value (-1) indicates that the <i>pageCount</i>
    * is <i>not</i> yet known.
    */
    private int pageCount = -1;


   /**
    * The <i>printedPageIndex</i> holds the page number last printed.
    * The default value (-1) indicates that no page
    * has been printed yet.
    */
    private int printedPageIndex = -1;


   /**
    * The <i>emptySpaceAtFirstPageTop</i> holds the empty space left
    * at the top of the first page.
    */
    private int emptySpaceAtFirstPageTop = 0;


   /**
    * The <i>forcePagesWide</i> is a property used to track
    * a user-specified number of pages to be printed across.
    * The default value (-1) indicates that there is no user-specified page count.
    */
    private int forcePagesWide = -1;


   /**
    * Allows for a particular task to add an offset to
    * the <code>pageIndex</code> used in <code>print</code>
    * to access the grid of pages.
    */
    private int printPageIndexOffset = 0;


   /**
    * The <i>pausePrintThreadMilliseconds</i> specifies how many milliseconds the print thread
    * must pause just before the page grid size is computed.
    * The printer will pause only if the number is greater than 0.
    */
    private int pausePrintThreadMilliseconds = 20;


   /**
    * This constant is used internally to provide a default for the
    * number of pixels available to remove empty columns or rows
    * when fitting the <i>targetComponent</i> onto pages.
    */
    private static final int DEFAULT_FIT_SPACE_REDUCTION = 2;


    // -----------------------------------------------------------
    //                        C O N S T R U C T O R S
    // -----------------------------------------------------------


    /**
     * Constructs a AbstractComponentPrinter for a specified target
     * Component. 
     *
     * @param theComponentToBePrinted a Component object - the Component to be printed.
     * @param theTitle            a String object - the title to be used in headings etc.
     * @param isComponentClone a boolean - true if the component is a clone and
     *            the properties of the Component are to be changed to optimize the
     *            drawing of the Component.
     */
    public AbstractComponentPrinter( Component theComponentToBePrinted, String theTitle
                                   , boolean isComponentClone
                                   )
    {
        this( theComponentToBePrinted, theTitle, PrintManager.getDefaultPrintAttributes()
            , isComponentClone
            );
    }

    /**
     * Constructs an AbstractComponentPrinter for printing the specified Component
     * using <i>theTitle</i> and using a specified AttributeSet.
     *
     * @param theComponentToBePrinted a Component object - the Component to be printed.
     * @param theTitle            a String object - the title to be used in headings etc.
     * @param theAttributeSet a AttributeSet object - containing the print
     *            attributes to be used during the printing
     * @param isComponentClone a boolean - true if the component is a clone and
     *            the properties of the Component are to be changed to optimize
     *            the drawing of the Component.
     */
    public AbstractComponentPrinter( Component theComponentToBePrinted, String theTitle
                                   , AttributeSet theAttributeSet
                                   , boolean isComponentClone
                                   )
    {
        super( theTitle, theAttributeSet );

        // we always hold a reference to the original Component to be printed
        this.TARGET_COMPONENT = theComponentToBePrinted;

        // The original background and border are captured before prepareForPrinting changes them,
        // so they can be restored or reused for each layout.
        setTargetComponentBackgroundColor( this.TARGET_COMPONENT.getBackground() );

        if ( this.TARGET_COMPONENT instanceof JComponent )
        {
            setTargetComponentBorder( ((JComponent) TARGET_COMPONENT).getBorder() );

            // The marker tells code that reads it that this component is a disposable clone and
            // may be altered freely.
            if ( isComponentClone )
                ((JComponent) TARGET_COMPONENT).putClientProperty
                                                 ( PRINT_CLONE_PROPERTY_KEY
                                                 , Boolean.TRUE
                                                 );
        }

        // validateComponent runs after the background and border are saved and before the
        // print-image flag is set; a zero-sized component gets its preferred size here.
        this.validateComponent( theComponentToBePrinted, theTitle );

        this.setToPrintWithImage( this.TARGET_COMPONENT instanceof PrintImageUsable );
    }


    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component.
     *
     * @param theComponent a Component object - component to print
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent )
    {
        return buildComponentPrinter( theComponent
                                    , getTitleForComponent( theComponent )
                                    , GenericComponentPrinter.getDefaultPrintMode()
                                    );
    }

    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component with a specified set of print attributes.
     *
     * @param theComponent    a Component object - component to print
     * @param theAttributeSet a PrintRequestAttributeSet object -
     *            the default set of print attributes as a PrintRequestAttributeSet.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , PrintRequestAttributeSet theAttributeSet
                                                                )
    {
        return buildComponentPrinter( theComponent
                                    , getTitleForComponent( theComponent )
                                    , GenericComponentPrinter.getDefaultPrintMode()
                                    , theAttributeSet
                                    );
    }

    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component with a specified print title.
     *
     * @param theComponent a Component object - component to print
     * @param theTitle a String object - title to be used in print header or logging.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , String theTitle
                                                                )
    {
        return buildComponentPrinter( theComponent, theTitle
                                    , GenericComponentPrinter.getDefaultPrintMode()
                                    );
    }

    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component with a specified title and set of print attributes.
     *
     * @param theComponent    a Component object - component to print
     * @param theTitle a String object - title to be used in print header or logging.
     * @param theAttributeSet a PrintRequestAttributeSet object -
     *            the default set of print attributes as a PrintRequestAttributeSet.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , String theTitle
                                                                , PrintRequestAttributeSet theAttributeSet
                                                                )
    {
        return buildComponentPrinter( theComponent, theTitle
                                    , GenericComponentPrinter.getDefaultPrintMode()
                                    , theAttributeSet
                                    );
    }

    /**   
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component using the specified print mode.  Custom printers are provided
     * for common Swing Components such as <code>JTable</code>.
     * Scaling printers are built unless scaling support has been turned
     * off by using AbstractComponentPrinter.setToBuildScalingPrinters(false).
     *
     * @param theComponent a Component object
     * @param thePrintMode an int to indicate the print mode.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , int thePrintMode
                                                                )
    {
        return buildComponentPrinter( theComponent, getTitleForComponent( theComponent )
                                    , thePrintMode
                                    );
    }

    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component with a specified set of print attributes. 
     * Scaling printers are built unless scaling support has been turned off by using
     * <code>AbstractComponentPrinter.setToBuildScalingPrinters(false)</code>.
     *
     * @param theComponent a Component object
     * @param thePrintMode an int to indicate the print mode.
     * @param theAttributeSet a PrintRequestAttributeSet object -
     *            the default set of print attributes as a PrintRequestAttributeSet.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , int thePrintMode
                                                                , PrintRequestAttributeSet theAttributeSet
                                                                )
    {
        return buildComponentPrinter( theComponent, getTitleForComponent( theComponent )
                                    , thePrintMode, theAttributeSet
                                    );
    }

    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component with the specified title, print mode and set of print attributes.
     *
     * @param theComponent a Component object
     * @param theTitle a String object - title to be used
     *    with any visible heading on each printed page.
     * @param thePrintMode an int to indicate the print mode.
     * @param theAttributeSet a PrintRequestAttributeSet object -
     *            the set of print attributes to be set on the printer.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , String theTitle
                                                                , int thePrintMode
                                                                , PrintRequestAttributeSet theAttributeSet
                                                                )
    {
        AbstractComponentPrinter theComponentPrinter = null;

        theComponentPrinter = buildComponentPrinter( theComponent, theTitle, thePrintMode );
        // The attribute set is applied after construction, so the constructor has already used the
        // default attributes.
        theComponentPrinter.setAttributeSet( theAttributeSet );

        return theComponentPrinter;
    }

    /**
     * Builds and returns the most appropriate AbstractComponentPrinter for the specified
     * Component with the specified title and using the specified print mode.
     * Custom printers are provided for common Swing Components such as <i>JTable</i>.
     * Scaling printers are built unless scaling support has been turned off by using
     * AbstractComponentPrinter.setToBuildScalingPrinters(false).
     *
     * @param theComponent a Component object
     * @param theTitle a String object - title to be used
     *    with any visible heading on each printed page.
     * @param thePrintMode an int to indicate the print mode.
     * @return an AbstractComponentPrinter object
     */
    public static AbstractComponentPrinter buildComponentPrinter( Component theComponent
                                                                , String theTitle
                                                                , int thePrintMode
                                                                )
    {
        AbstractComponentPrinter theComponentPrinter = null;
        boolean isToBuildScalingPrinters = isToBuildScalingPrinters();

        // JTextPane is tested before JEditorPane because it is a subclass, so a more general
        // branch placed first would catch it.
        if ( theComponent instanceof JTable )
        {
            theComponentPrinter = isToBuildScalingPrinters ? new TableComponentPrinter( (JTable) theComponent, theTitle )
                                                           : (AbstractComponentPrinter) new UnscalableTableComponentPrinter( (JTable) theComponent, theTitle );
        }
        else if ( theComponent instanceof JTree )
        {
            theComponentPrinter = isToBuildScalingPrinters ? new TreeComponentPrinter( (JTree) theComponent, theTitle )
                                                           : (AbstractComponentPrinter) new UnscalableTreeComponentPrinter( (JTree) theComponent, theTitle );
        }
        else if ( theComponent instanceof JTextArea )
        {
            theComponentPrinter = isToBuildScalingPrinters ? (AbstractComponentPrinter) new TextAreaPrinter( (JTextArea) theComponent, theTitle )
                                                           : (AbstractComponentPrinter) new UnscalableTextAreaPrinter( (JTextArea) theComponent, theTitle );
        }
        else if ( theComponent instanceof JTextPane )
        {
            theComponentPrinter = isToBuildScalingPrinters ? new TextPanePrinter( (JTextPane) theComponent, theTitle )
                                                           : (AbstractComponentPrinter) new UnscalableTextPanePrinter( (JTextPane) theComponent, theTitle );
        }
        else if ( theComponent instanceof JEditorPane )
        {
            theComponentPrinter = isToBuildScalingPrinters ? new EditorPanePrinter( (JEditorPane) theComponent, theTitle )
                                                           : (AbstractComponentPrinter) new UnscalableEditorPanePrinter( (JEditorPane) theComponent, theTitle );
        }
        else
        {
        // default printer for custom components - which usually use custom paint()
            if ( isToBuildScalingPrinters )
            {
                // Only a component that is both CloneableViewComponent and JComponent gets the
                // cloneable printer; otherwise the generic printer paints the original component.
                if ( theComponent instanceof CloneableViewComponent
                     && theComponent instanceof JComponent
                   )
                {
                    theComponentPrinter = new CloneableGenericComponentPrinter( (JComponent) theComponent
                                                                              , theTitle
                                                                              , thePrintMode
                                                                              , true
                                                                              , true
                                                                              );
                }
                else
                {
                    theComponentPrinter = new GenericComponentPrinter( theComponent
                                                                     , theTitle, thePrintMode
                                                                     );
                }
            }
            else
            {
                theComponentPrinter = new UnscalableGenericComponentPrinter( theComponent
                                                                           , theTitle, thePrintMode
                                                                           );
            }
        }  // end else normal generic component

        return theComponentPrinter;
    } // public static AbstractComponentPrinter buildComponentPrinter(...)


    // -----------------------------------------------------------
    //                       P R O P E R T I E S
    // -----------------------------------------------------------

    /**
     * This method will reset this printer, compute and return the number of pages
     * needed to print the <i>targetComponent</i> using a PageFormat created
     * from the current AttributeSet.
     *
     * @return an int - the number of pages to print.
     */
    public int computePageCount()
    {
        PageFormat thePageFormat = PrintUtility.createPageFormat( getAttributeSet() );

        return computePageCount( thePageFormat );
    }

    /**
     * This method will compute and return the number of pages needed to print the
     * <i>targetComponent</i> using the specified PageFormat.
     *
     * @param thePageFormat a PageFormat object - to be used in computing
     *     the page count.
     */
    @Override
    public int computePageCount( PageFormat thePageFormat )
    {
        // The reset comes first so that the page count and the printed index can never mix results
        // from an old layout with the new one.
        resetState();

        computePageGridSize( thePageFormat );

        return getPageCount();
    }


    // -----------------------------------------------------------
    //          M E T H O D S  for  P a g e G r i d P r i n t a b l e
    // -----------------------------------------------------------

    /**
     * Recalculates and returns the number of pages to print
     * this Printer's <i>targetComponent</i> on using the specified PageFormat.
     * The returned Dimension objects width is the number of columns and its height
     * is the number of rows in the page grid.
     *
     * @param thePageFormat a PageFormat object
     * @return a Dimension object which specifies the number
     *     of page-columns (width) and the number of page-rows (height).
     */
    @Override
    public Dimension computePageGridSize( PageFormat thePageFormat )
    {
        AttributeSet theAttributeSet = getAttributeSet();

        // force remove of cached info of last pageIndex of printing
        DECORATION_OPTIONS.pageIndex = -99;

        // allow for Components that have not been set up for printing a chance
        // to modify themselves
        prepareForPrinting( theAttributeSet );

        computePageGridSize( thePageFormat
                           , theAttributeSet, this.PAGE_GRID_SIZE
                           );

        // The page count is columns times rows. Example: a 3 x 2 grid gives 6 pages.
        setPageCount( PAGE_GRID_SIZE.width * PAGE_GRID_SIZE.height );

        return PAGE_GRID_SIZE;
    }

    /**
     * Computes the page grid size for the <i>targetComponent</i>
     * using the specified PageFormat and given AttributeSet.
     * The result is stored in the specified <code>thePageGridSize</code>.
     *
     * @param thePageFormat a PageFormat object for which to compute the page layout.
     * @param theAttributeSet for which to compute the page layout.
     * @param thePageGridSize the page-grid's size will be computed and stored here.
     */
    protected abstract void computePageGridSize( PageFormat thePageFormat
                                               , AttributeSet theAttributeSet
                                               , Dimension thePageGridSize
                                               );

    /**
     * Returns the amount of empty space (perhaps 0) at the bottom of the printed
     * last page that was not required to print the <i>targetComponent</i>.
     * The result is in pixels using the user coordinate system where each pixel is 1/72".
     * NOTE: In most cases computing the page-layout or printing the pages
     * must be done first before invoking this method.
     *
     * @return an int - number of pixels.
     */
    public abstract int getEmptySpaceAtLastPageBottom();

    /**
     * Returns the code describing the fit scaling supported by this printer.
     * 0 means that fit scaling is not supported.
     *
     * @return an int - the fit scaling support code.
     */
    @Override
    public int getFitScalingSupportCode()
    {
        return 0;
    }

    /**
     * Returns the page height used on the last page to print the <i>targetComponent</i>.
     * The result is in pixels using the user coordinate system where each pixel is 1/72".
     * NOTE: In most cases computing the page-layout or printing the pages
     * must be done first before invoking this method.
     *
     * @return an int - number of pixels.
     */
    protected int getLastPageHeightUsed()
    {
        int theLastPageIndex, theUsedHeight;
        theLastPageIndex = (PAGE_GRID_SIZE.height - 1);

        // A page grid that has not been computed or is empty, with height -1 or 0, reports no
        // height used.
        if ( theLastPageIndex < 0 )  return 0;

        // Only a single-row grid has the empty top space on its last page, because the first and
        // last rows are then the same row.
        if ( theLastPageIndex == 0 )
            theUsedHeight = getEmptySpaceAtFirstPageTop();
        else
            theUsedHeight = 0;

        theUsedHeight += DECORATION_OPTIONS.minimumOffsets.top
                                              + getComponentHeightOnPage( theLastPageIndex );

        return theUsedHeight;
    }

    /**
     * This method will compute a title for the specified Component.
     * For a Dialog or Frame its title is used, for other Windows or
     * an empty title the class name is used. For any other Component
     * its name is returned.
     *
     * @param theComponent a Component object
     * @return a String object - a title for the Component
     */
    protected static String getTitleForComponent( Component theComponent )
    {
        String theTitle = null;

        if ( theComponent instanceof Window )
        {
            if ( theComponent instanceof Dialog )
            {
                theTitle = ((Dialog)theComponent).getTitle();
                // getTitle may return null for a dialog or frame with no title; a null or empty
                // title falls back to the class name.
                if ( theTitle == null || theTitle.equals("") )
                    theTitle = theComponent.getClass().getName();
            }
            else
                if ( theComponent instanceof Frame )
                {
                    theTitle = ((Frame)theComponent).getTitle();
                    if ( theTitle == null || theTitle.equals("") )
                        theTitle = theComponent.getClass().getName();
                }
                else
                    theTitle = theComponent.getClass().getName();
        }
        else
            theTitle = theComponent.getName();

        return theTitle;
    }
    
    // -----------------------------------------------------------
    //           M E T H O D S   to  G e t / I s
    // -----------------------------------------------------------

    /**
     * Returns the number of pages computed for printing the <i>targetComponent</i>,
     * or -1 if it has not been computed yet.
     *
     * @return an int - the number of pages needed to print.
     */
    @Override
    public int getPageCount()  {  return this.pageCount;  }

    /**
     * Returns an integer the value of <i>printedPageIndex</i> which is the index of
     * the last page that was printed by this ComponentPrinter.
     * The default value (-1) indicates that no page has been printed yet by this Printer.
     *
     * @return an int - the printedPageIndex of the last page this Printer printed.
     */
    @Override
    public int getPrintedPageIndex()  {  return this.printedPageIndex;  }

    /**
     * Returns the Component to be printed. Essentially this is the original Component
     * that was passed to the constructor of this printer.
     *
     * @return a Component object - the target Component for printing,
     */
    public Component getTargetComponent()  {  return TARGET_COMPONENT;  }

    /**
     * Returns the original Background Color of the <i>targetComponent</i>.
     *
     * @return a Color object.
     */
    public Color getTargetComponentBackgroundColor()
    {
        return targetComponentBackgroundColor;
    }

    /**
     * Returns the Border of the <i>targetComponent</i>.
     *
     * @return a Border object.
     */
    public Border getTargetComponentBorder()  {  return targetComponentBorder;  }

    /**
     * Returns a Dimension object holding the size of the <i>targetComponent</i>
     * at 100% scale factor for printing.
     *
     * @return a Dimension
     */
    public Dimension getTargetComponentPrintSize()
    {
        Dimension theTargetPrintSize;

        theTargetPrintSize = TARGET_COMPONENT.getSize( );

        return theTargetPrintSize;
    }


    /**
     * Returns the Color which is used for the paper background
     * when printing the <i>targetComponent</i>.
     * If no color was set this color returns the color of the Target Component.
     *
     * @return a Color object.
     */
    public Color getPageBackgroundColor()
    {
        if (pageBackgroundColor != null)
            return pageBackgroundColor;

        return getTargetComponentBackgroundColor();
    }


    /**
     * This method returns true if this printer supports modifying the
     * background color of the <i>targetComponent</i>.
     *
     * @return a boolean which is true if it supports setting, otherwise false.
     */
    public boolean isBackgroundColorSupported()  {  return true;  }


    /**
     * This method will return true if this printer supports
     * a border during printing.
     *
     * @return a boolean - which is true if a border is
     *          supported on the target Component.
     */
    protected boolean isBorderSupported()  {  return true;  }


    /**
     * This method returns true if this printer supports borders
     * and the <i>targetComponent</i> originally had a border.
     *
     * @return a boolean which is true if it is allowed to set a border
     *          on the target Component.
     */
    public boolean isBorderControlAllowed()
    {
        if ( isBorderSupported() && (getTargetComponentBorder() != null) )
            return true;

        return false;
    }

    /**
     * Returns true if the <i>targetComponent</i> has double buffering enabled.
     *
     * @return a boolean - true, if the <i>targetComponent</i> has double buffering enabled.
     */
    public boolean isDoubleBuffered()  {  return TARGET_COMPONENT.isDoubleBuffered();  }


    /**
     * Returns true if <code>buildComponentPrinter</code> is to build scaling printers.
     * The default value is <i>true</i>.
     * Use the method <code>AbstractComponentPrinter.setToBuildScalingPrinters</code>
     * to alter this property.
     *
     * @return a boolean - true, if printers are to support scaling.
     */
    public static boolean isToBuildScalingPrinters()
    {
        return AbstractComponentPrinter.toBuildScalingPrinters;
    }

    // -----------------------------------------------------------
    //                  P r i n t i n g  M e t h o d s
    // -----------------------------------------------------------

    /**
     * Prints the page with the specified index of the <i>targetComponent</i>.
     * The page grid is computed on demand before the first page is printed.
     *
     * @param theGraphics a Graphics object - can be cast to a Graphics2D object.
     * @param thePageFormat a PageFormat object.
     * @param thePageIndex - an integer representing the specific page to print ranging from 0 to n.
     * @return an integer - NO_SUCH_PAGE if the page does not exist or the print job
     *     was cancelled, otherwise PAGE_EXISTS.
     */
    @Override
    public int print( Graphics theGraphics, PageFormat thePageFormat, int thePageIndex )
    {
        PrintCustomizer thePrintCustomizer = getPrintCustomizer();
        AttributeSet theAttributeSet = getAttributeSet();
        Graphics2D the2DGraphics = (Graphics2D) theGraphics;
        Rectangle theClipRegion = null;
        float theScaleFactor = 0.0f;
        int thePageRowIndex = 0;
        int thePageColIndex = 0;
        int thePageCount = 0;


        if ( this.isToDebugPrinting() )
        {
            String theStatusMsg = new StringBuilder(this.getClass().getName())
                                   .append(" printing ")
                                   .append(TARGET_COMPONENT.getClass().getName())
                                   .toString();

            updatePrintJobStatus( theStatusMsg );
        }

        // return if printer is stopped
        if ( PrintManager.isPrintJobCancelled() )
        {
            return NO_SUCH_PAGE;
        }

        // compute the page grid on demand
        if ( isToComputePageGridSize( theGraphics, thePageIndex ) )
        {
            int thePauseMilliseconds = this.getPausePrintThreadMilliseconds();

            // The short pause before the layout is measured happens only when the configured value
            // is positive.
            if ( thePauseMilliseconds > 0 )
                SystemUtility.pauseThreadMilliSeconds( thePauseMilliseconds );

            computePageGridSize( thePageFormat );
        } // end compute page grid size


        // Check if printer trying to print more pages than computed.
        thePageCount = PAGE_GRID_SIZE.width * PAGE_GRID_SIZE.height;

        // adjust the page-index by the print page index offset
        thePageIndex += this.getPrintPageIndexOffset();

        if ( thePageIndex >= thePageCount )
        {
            return NO_SUCH_PAGE;
        }

        // calculate the row and column of the page in the page grid
        if ( thePageIndex > 0 )
        {
            thePageRowIndex = thePageIndex / PAGE_GRID_SIZE.width;
            thePageColIndex = thePageIndex % PAGE_GRID_SIZE.width;
        }

        // allow the print customizer a chance to setup this page
        if ( thePrintCustomizer != null )
        {
            // The customizer may replace the Graphics; everything after this draws on the returned
            // one.
            the2DGraphics = thePrintCustomizer
                              .customizePrint( the2DGraphics
                                             , thePageFormat, thePageIndex
                                             , this, theAttributeSet, PRINT_PARAM_HOLDER
                                             );
        }

        // compute the scale factor and store the scaling information in the holder
        theScaleFactor = computeScaleFactor( thePageFormat, theAttributeSet
                                           , this.SCALE_FACTOR_INFO_HOLDER
                                           );

        // The decorations are printed before the clip is shifted, so the shift affects only the
        // component.
        printPageDecorations( the2DGraphics, theAttributeSet, thePageFormat
                            , thePageIndex
                            , getDisplayPageCount()
                            , theScaleFactor
                            );

        // when fit-scaled, shift the clip by half the fit space reduction
        if  ( this.SCALE_FACTOR_INFO_HOLDER.fitsPagesWide != 0 )
        {
            // Half the fit margin is shifted into the clip so the fitted content is centred.
            // Example: a reduction of 2 moves the clip by 1 px.
            theClipRegion = the2DGraphics.getClipBounds();

            theClipRegion.x += SCALE_FACTOR_INFO_HOLDER.fitSpaceReduction / 2;
            the2DGraphics.setClip( theClipRegion );
        }
        else if ( this.SCALE_FACTOR_INFO_HOLDER.fitsPagesHigh != 0 )
        {
            theClipRegion = the2DGraphics.getClipBounds();

            theClipRegion.y += SCALE_FACTOR_INFO_HOLDER.fitSpaceReduction / 2;
            the2DGraphics.setClip( theClipRegion );
        }

        printTargetComponent( the2DGraphics, thePageRowIndex, thePageColIndex
                            , theAttributeSet, theScaleFactor
                            );

        // The printed index keeps the offset-adjusted grid index, not the index the print job
        // passed in.
        setPrintedPageIndex( thePageIndex );

        // A cancellation that happens while the page is drawn still ends the job after this page.
        return PrintManager.isPrintJobCancelled() ? NO_SUCH_PAGE : PAGE_EXISTS;
    } // end print(Graphics, PageFormat, int)


    /** 
     * This method, implemented from <code>ResetablePrintable</code>
     * Resets this printer to the initial setting. Any information
     * obtained with respect to the number of pages and the current
     * page index will be obtained again if needed.
     */
    @Override
    public void reset()
    {
       resetState();
    }


    // -----------------------------------------------------------
    //                     S T A T I C   M e t h o d s
    // -----------------------------------------------------------


    /**
     * This method copies the visible properties of a component to its clone
     * and sets the background of the clone. The clone is always made opaque.
     *
     * @param theOriginalComponent a JComponent object - the component to be cloned.
     * @param theClone a JComponent object - the component to be set up
     *        as the clone of the original Component.
     * @param isToUseBackgroundEvenIfNotOpaque a boolean - true if the background color
     *        of the original is to be used even if it is not opaque.
     */
    public static void setComponentCloneProperties( JComponent theOriginalComponent
                                                  , JComponent theClone
                                                  , boolean isToUseBackgroundEvenIfNotOpaque
                                                  )
    {
        Container theOpaqueParentContainer = null;

        // use the utility method to set all general-purpose Component properties
        // the same as for the original.
        SwingPropertyCopier.copyComponentVisibleProperties( theOriginalComponent, theClone );

        // A transparent original shows its parent's colour. The clone copies the nearest opaque
        // ancestor's background instead, or white when there is none, unless the caller asks for
        // the original's own colour.
        if (    !theOriginalComponent.isOpaque()
             && !isToUseBackgroundEvenIfNotOpaque
           )
        {
            theOpaqueParentContainer = UIUtility.getOpaqueParentContainer( theOriginalComponent );

            if ( theOpaqueParentContainer != null )
                theClone.setBackground( theOpaqueParentContainer.getBackground() );
            else
                theClone.setBackground( Color.WHITE );
        }
        else
            theClone.setBackground( theOriginalComponent.getBackground() );

        // the clone is painted with its background
        theClone.setOpaque( true );

    } // end setComponentCloneProperties(JComponent, JComponent, boolean)


    /**
     * Sets the color of the whole page(s) on which the Component is printed.
     * If the color is not set, the default behavior is to copy the original color
     * of the Component being printed (<code>targetComponent</code>).
     *
     * @param theColor a Color object
     */
    public void setPageBackgroundColor( Color theColor )
    {
        this.pageBackgroundColor = theColor;
    }

    /**
     * Sets the setting for double buffering of the <i>targetComponent</i>.
     *
     * @param isDoubleBufferred a boolean - true if double buffering is to be enabled.
     * @return a boolean - true if the setting was changed otherwise false.
     */
    public boolean setDoubleBuffered( boolean isDoubleBufferred )
    {
        boolean isChanged = false;

        // Only JComponents can change double buffering. The result is false when the type does not
        // allow it or when the value is already set.
        if (    (TARGET_COMPONENT instanceof JComponent)
             && (TARGET_COMPONENT.isDoubleBuffered() != isDoubleBufferred)
           )
        {
            ((JComponent)TARGET_COMPONENT).setDoubleBuffered( isDoubleBufferred );
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * Set the <i>targetComponent</i>'s background color.
     *
     * @param theColor a Color object - the background color to be used during printing.
     */
    public void setTargetComponentBackgroundColor( Color theColor )
    {
        this.targetComponentBackgroundColor = theColor;
    }

    /**
     * Sets a new Border for the visible target Component.
     *
     * @param newBorder a Border object - the Border to be set. Maybe null for no Border.
     */
    public void setTargetComponentBorder( Border newBorder )
    {
        targetComponentBorder = newBorder;
    }

    /**
     * Sets whether printers created by the method <code>buildComponentPrinter</code>
     * will be capable of scaling the <i>targetComponent</i> or not.
     * The default value for this property is <i>true</i>.
     *
     * @param newFitComponentOnPage a boolean - true if the printers built
     *          are to support scaling.
     */
    public static void setToBuildScalingPrinters( boolean newFitComponentOnPage )
    {
        // set the new property
        AbstractComponentPrinter.toBuildScalingPrinters = newFitComponentOnPage;
    } 
    

    // -----------------------------------------------------------
    //                 Helper/Utility Methods
    // -----------------------------------------------------------

    /**
     * Computes the scale factor used to print the <i>targetComponent</i>.
     * If fit scaling is supported and selected, the factor is computed to fit
     * the component onto the requested pages; otherwise the ScaleFactor attribute
     * is used. The result is limited by the ScaleFactorMin and ScaleFactorMax attributes.
     * The scaling information is stored in the specified holder.
     *
     * @param thePageFormat a PageFormat object
     * @param theAttributeSet an AttributeSet object - may be null for a scale factor of 1.
     * @param theScaleFactorInfoHolder a ScaleFactorInfoHolder - receives the scaling information.
     * @return a float - the scale factor.
     */
    protected float computeScaleFactor( PageFormat thePageFormat, AttributeSet theAttributeSet
                                      , ScaleFactorInfoHolder theScaleFactorInfoHolder
                                      )
    {
        FitToPages theFitToPagesAttribute = null;
        FloatSyntax theScaleFactorAttribute = null;
        Dimension theTargetPrintSize = getTargetComponentPrintSize();
        boolean isToFitPages = false;
        boolean isFitScalingSupported = false;
        float theScaleFactor = 1.0f;
        float theHorizontalScaleFactor = 0.0f;
        float theVerticalScaleFactor = 0.0f;
        // Defaults used when the ScaleFactorMin and ScaleFactorMax attributes are absent.
        float theMinimumScaleFactor = 0.01f;
        float theMaximumScaleFactor = 99.0f;
        int thePagesWide = 1;
        int thePagesHigh = 1;
        int theAvailableWidth = 0;
        int theAvailableHeight = 0;
        int theFitScalingSupportCode = getFitScalingSupportCode();

        isFitScalingSupported = theFitScalingSupportCode != 0;

        // The holder starts each call as a plain 1.0 factor with no fit, so nothing is left over
        // from a previous page or setting.
        theScaleFactorInfoHolder.setToFixedScaleFactor( theScaleFactor );

        if ( theAttributeSet != null )
        {
            // Without fit support the fit attributes are ignored and the plain ScaleFactor
            // attribute applies.
            if ( isFitScalingSupported )
                isToFitPages = FitToPagesSelected.isFitSelected( theAttributeSet );

            if ( isToFitPages )
            {
                // Support code 2 fits to one page across with unlimited height. Codes 3 and 4 take
                // the FitToPages attribute but free the height or the width respectively.
                if ( theFitScalingSupportCode == 2 )
                {
                    thePagesWide = 1;
                    // 99999 pages stands for an unbounded number of pages in that direction.
                    thePagesHigh = 99999;
                }
                else
                {
                    theFitToPagesAttribute = (FitToPages) theAttributeSet.get( FitToPages.class );

                    if ( theFitToPagesAttribute != null )
                    {
                        thePagesWide = theFitToPagesAttribute.getWidth();
                        thePagesHigh = theFitToPagesAttribute.getHeight();
                    }

                    if ( theFitScalingSupportCode == 3 )
                        thePagesHigh = 99999;
                    else if ( theFitScalingSupportCode == 4 )
                        thePagesWide = 99999;
                }

                theAvailableWidth = PageDecorationUtility.computeAvailablePageWidth( thePageFormat, theAttributeSet
                                                                                   , DECORATION_OPTIONS, 1
                                                                                   );
                // Fit width is one page's printable width times the pages across, minus a small
                // margin for rounding. Example: 540 px per page, 2 pages wide, gives 540 * 2 - 2 =
                // 1078 px.
                theAvailableWidth = theAvailableWidth * thePagesWide - DEFAULT_FIT_SPACE_REDUCTION;

                // a very tall page grid is treated as unlimited height
                if ( thePagesHigh / thePagesWide > 10 )
                    theAvailableHeight = 999999;
                else
                {
                    theAvailableHeight = computeTotalAvailableHeight( thePageFormat, theAttributeSet, 1, thePagesHigh );
                    theAvailableHeight -= DEFAULT_FIT_SPACE_REDUCTION;
                }

                // A target width or height of 0 makes this division give Infinity, or NaN for 0/0.
                // The min/max clamp below then decides the result: Infinity becomes the maximum,
                // while NaN passes both comparisons unchanged.
                theHorizontalScaleFactor = (float) theAvailableWidth / theTargetPrintSize.width;
                theVerticalScaleFactor = (float) theAvailableHeight / theTargetPrintSize.height;

                // The smaller factor wins so the component fits in both directions. Only the
                // limiting direction is recorded, and print() uses it to choose whether to shift
                // the clip in x or in y.
                if ( theHorizontalScaleFactor < theVerticalScaleFactor )
                {
                    theScaleFactor = theHorizontalScaleFactor;
                    theScaleFactorInfoHolder.fitsPagesWide = thePagesWide;
                    theScaleFactorInfoHolder.fitsPagesHigh = 0;
                }
                else
                {
                    theScaleFactor = theVerticalScaleFactor;
                    theScaleFactorInfoHolder.fitsPagesWide = 0;
                    theScaleFactorInfoHolder.fitsPagesHigh = thePagesHigh;
                }
            }
            else
            {
                theScaleFactorAttribute = (ScaleFactor) theAttributeSet.get( ScaleFactor.class );

                if ( theScaleFactorAttribute != null )
                    theScaleFactor = theScaleFactorAttribute.getValue();
            }

            theScaleFactorAttribute = (ScaleFactorMin) theAttributeSet.get( ScaleFactorMin.class );

            if ( theScaleFactorAttribute != null )
                theMinimumScaleFactor = theScaleFactorAttribute.getValue();

            theScaleFactorAttribute = (ScaleFactorMax) theAttributeSet.get( ScaleFactorMax.class );

            if ( theScaleFactorAttribute != null )
                theMaximumScaleFactor = theScaleFactorAttribute.getValue();

            // Clamping discards the fit, so the fit fields are cleared and print() will not shift
            // the clip for a factor the user did not get.
            if ( theScaleFactor < theMinimumScaleFactor )
            {
                theScaleFactor = theMinimumScaleFactor;
                theScaleFactorInfoHolder.fitsPagesWide = 0;
                theScaleFactorInfoHolder.fitsPagesHigh = 0;
            }
            else if ( theScaleFactor > theMaximumScaleFactor )
            {
                theScaleFactor = theMaximumScaleFactor;
                theScaleFactorInfoHolder.fitsPagesWide = 0;
                theScaleFactorInfoHolder.fitsPagesHigh = 0;
            }
        }

        theScaleFactorInfoHolder.scaleFactor = theScaleFactor;

        return theScaleFactor;
    } // end computeScaleFactor(PageFormat, AttributeSet, ScaleFactorInfoHolder)

    /**
     * Draws a square around the <i>targetComponent</i> for visual testing after
     * implementing the printing code.
     *
     * @param theGraphics a Graphics2D object
     * @param theColor a Color object - the color of the frame.
     */
    protected void drawContentFrame( Graphics2D theGraphics, Color theColor )
    {
        Rectangle theClipRegion = theGraphics.getClipBounds();
        Dimension theTargetPrintSize = getTargetComponentPrintSize();

        if (    (theTargetPrintSize.width > 0)
             && (theTargetPrintSize.height > 0)
           )
        {
            theGraphics.setClip( theClipRegion.x - 2, theClipRegion.y - 2
                               , theClipRegion.width + 3, theClipRegion.height + 4
                               );

            theGraphics.setColor( theColor );
            theGraphics.drawRect( -1, -1
                                , theTargetPrintSize.width + 1
                                , theTargetPrintSize.height + 1
                                );
            theGraphics.setClip( theClipRegion );
        }
    } // end drawContentFrame(Graphics2D, Color)

    /**
     * Draws a frame around the <i>targetComponent</i> for visual testing after
     * implementing the printing code.
     *
     * @param theGraphics a Graphics2D object
     * @param theColor a Color object - the color of the frame.
     */
    protected void drawPageContentFrame( Graphics2D theGraphics, Color theColor )
    {
        Rectangle theClipRegion = theGraphics.getClipBounds();
        Rectangle thePageContentFrame = null;
        Dimension theTargetPrintSize = getTargetComponentPrintSize();
        int theMaxX = 0, theMaxY = 0;

        // compute the page content frame - the clip region limited
        // to the size of the target component
        thePageContentFrame = new Rectangle( theClipRegion );

        theMaxX = thePageContentFrame.x + thePageContentFrame.width;

        if ( theTargetPrintSize.width < theMaxX )
        {
            // need to subtract the difference from the visible width.
            thePageContentFrame.width -= (theMaxX - theTargetPrintSize.width);
        }

        theMaxY = thePageContentFrame.y + thePageContentFrame.height;

        if ( theTargetPrintSize.height < theMaxY )
        {
            // clip height - subtract the difference as the page is not full height
            thePageContentFrame.height -= (theMaxY - theTargetPrintSize.height);
        }

        theGraphics.setClip( theClipRegion.x - 2, theClipRegion.y - 2
                           , theClipRegion.width + 4, theClipRegion.height + 4
                           );

        theGraphics.setColor( theColor );

        theGraphics.draw( thePageContentFrame );

        theGraphics.setClip( theClipRegion );
    } // end drawPageContentFrame(Graphics2D, Color)


    /**
     * Returns the height of the <i>targetComponent</i> printed on the
     * page row with the specified index.
     *
     * @param thePageIndex an int - the index of the page row.
     * @return an int - the height in pixels.
     */
    protected abstract int getComponentHeightOnPage( int thePageIndex );


    /**
     * This method will return the empty space at the first page top used
     * by an advanced ComponentPrinter.
     *
     * @return an int - number of empty pixels.
     */
    protected int getEmptySpaceAtFirstPageTop()
    {
        return emptySpaceAtFirstPageTop;
    }


    /**
     * Paints the <i>targetComponent</i> on the specified Graphics.
     *
     * @param the2DGraphics a Graphics2D object
     */
    protected void paintTargetComponent( Graphics2D the2DGraphics )
    {
        if ( isToDebugPrintingDetailed() )
            updatePrintJobStatusMethod( "paintTargetComponent" );

        TARGET_COMPONENT.paint( the2DGraphics );
    }


    /**
     * Prepares the <i>targetComponent</i> for printing by setting its
     * background color and border as requested by the specified AttributeSet.
     *
     * @param theAttributeSet an AttributeSet object
     */
    @Override
    protected void prepareForPrinting( AttributeSet theAttributeSet )
    {
        Container theParent = null;
        Border theBorder = null;
        Color theBackgroundColor = null;

        super.prepareForPrinting( theAttributeSet );

        // The colour saved at construction is applied when background use is requested; otherwise
        // white is used, replacing the component's live background.
        if ( isBackgroundColorSupported() )
        {
            if ( UseBackgroundColor.isToUseBackgroundColor( theAttributeSet ) )
                theBackgroundColor = getTargetComponentBackgroundColor();
            else
                theBackgroundColor = Color.WHITE;

            TARGET_COMPONENT.setBackground( theBackgroundColor );
        }

        if ( isBorderSupported() )
        {
            // The border is set even when printing it is not requested, in which case it is null;
            // this removes the border from the component.
            if ( ContentBorder.isToPrintBorder( theAttributeSet ) )
                theBorder = getTargetComponentBorder();

            ((JComponent) TARGET_COMPONENT).setBorder( theBorder );

            // relayout the component after the border change
            theParent = TARGET_COMPONENT.getParent();

            if ( theParent != null )
            {
                // The component is only revalidated when it has a parent; a detached component
                // keeps its old layout.
                TARGET_COMPONENT.invalidate();
                theParent.validate();
            }
        }
    }


    /**
     * Prints the page background and the standard page decorations.
     * If page decorations are not to be printed, they are drawn on a
     * Graphics that does not draw anything.
     *
     * @param the2DGraphics a Graphics2D object
     * @param theAttributeSet an AttributeSet object - may be null.
     * @param thePageFormat a PageFormat object
     * @param thePageIndex an int - the index of the page
     * @param thePageCount an int - the number of pages
     * @param theScaleFactor a float - the scale factor used
     */
    protected void printPageDecorations( Graphics2D the2DGraphics, AttributeSet theAttributeSet
                                       , PageFormat thePageFormat, int thePageIndex
                                       , int thePageCount, float theScaleFactor
                                       )
    {
        String[] theHeadNoteList = null;
        Color thePageBackgroundColor = getPageBackgroundColor();
        boolean isToPrintDecorations = isToPrintPageDecorations();

        // The background is filled only when decorations are printed, the page colour is not white
        // and the attribute asks for it. getPageBackgroundColor must not be null here, or equals()
        // throws.
        if (    isToPrintDecorations
             && isBackgroundColorSupported()
             && !thePageBackgroundColor.equals( Color.WHITE )
             && BackgroundColorOnPage.isBackgroundColorOnPage( theAttributeSet )
           )
        {
            PageDecorationUtility.fillBackground( the2DGraphics, thePageFormat, thePageBackgroundColor );
        }

        // The wrapper makes the decoration calls below run without leaving anything on the page.
        if ( !isToPrintDecorations )
            the2DGraphics = new NoDrawGraphics2DWrapper( the2DGraphics );

        // With no attribute set, a fixed head note of class name, title and date is used, and page
        // numbers are not written into the holder.
        if ( theAttributeSet == null )
        {
            theHeadNoteList = new String[3];
            theHeadNoteList[0] = TARGET_COMPONENT.getClass().getName();
            theHeadNoteList[1] = PRINT_PARAM_HOLDER.title;
            theHeadNoteList[2] = PRINT_PARAM_HOLDER.date.toString();

            PageDecorationUtility.printStandardPageDecorations( the2DGraphics, thePageFormat, DECORATION_OPTIONS
                                                              , theHeadNoteList, null
                                                              );
        }
        else
        {
            // Page numbers start at 1 and include the display offset. That offset is the negative
            // of the print page index offset, so pages shifted by that offset are numbered from 1.
            PRINT_PARAM_HOLDER.pageNo = thePageIndex + 1 + getDisplayPageNumberOffset();
            PRINT_PARAM_HOLDER.pageCount = thePageCount;
            PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
            PRINT_PARAM_HOLDER.pageGridWidth = PAGE_GRID_SIZE.width;

            PageDecorationUtility.printStandardPageDecorations( the2DGraphics, theAttributeSet, thePageFormat
                                                              , DECORATION_OPTIONS, PRINT_PARAM_HOLDER
                                                              );
        }
    }


    /**
     * Prints the part of the <i>targetComponent</i> belonging to the
     * page at the specified row and column of the page grid.
     *
     * @param the2DGraphics a Graphics2D object
     * @param thePageRowIndex an int - the row of the page in the page grid
     * @param thePageColIndex an int - the column of the page in the page grid
     * @param theAttributeSet an AttributeSet object
     * @param theScaleFactor a float - the scale factor to be used
     */
    protected abstract void printTargetComponent( Graphics2D the2DGraphics, int thePageRowIndex
                                                , int thePageColIndex, AttributeSet theAttributeSet
                                                , float theScaleFactor
                                                );


    /**
     * Resets the page grid size, the page count and the printed page index.
     */
    protected void resetState()
    {
        // A width of -1 is the marker that makes print() compute the grid again.
        PAGE_GRID_SIZE.width = -1;
        PAGE_GRID_SIZE.height = -1;

        setPageCount( -1 );
        setPrintedPageIndex( -1 );
    }


    /**
     * Sets the empty space at the first page top.
     *
     * @param theEmptySpace an int - number of empty pixels.
     */
    protected void setEmptySpaceAtFirstPageTop( int theEmptySpace )
    {
        emptySpaceAtFirstPageTop = theEmptySpace;
    }


    /**
     * Adds the bottom inset and extra space to the y-offset of the last page.
     * If the bottom inset does not fit on the remaining height of the last page,
     * the overflow is moved to a new page.
     *
     * @param theYOffsetArray an int array - the y-offsets of the pages; it needs a free slot
     *     after the last page, as an array grown here does not reach the caller.
     * @param theLastPageIndex an int - the index of the last page.
     * @param theRemainingHeightOnLastPage an int - the height remaining on the last page.
     * @param theBottomInsetHeight an int - the height of the bottom inset.
     * @param theExtraSpace an int - extra space to be added if it fits.
     * @return an int - the index of the last page after the update.
     */
    protected static int updateYOffsetArray_BottomInset( int[] theYOffsetArray
                                                       , int theLastPageIndex
                                                       , int theRemainingHeightOnLastPage
                                                       , int theBottomInsetHeight
                                                       , int theExtraSpace
                                                       )
    {
        int theBottomInsetOverflow = 0;

        // A positive value is how many pixels of the bottom inset do not fit on the last page.
        theBottomInsetOverflow = theBottomInsetHeight - theRemainingHeightOnLastPage;

        if ( theBottomInsetOverflow > 0 )  // bottom inset won't fit so move to next page
        {
            // The last page is filled to its end: the inset height minus the overflow is the
            // remaining height, and one more pixel is taken off. For inset 30 and remaining 10:
            // overflow 20, so the offset grows by 30 - 21 = 9.
            theYOffsetArray[theLastPageIndex] += (theBottomInsetHeight - (theBottomInsetOverflow + 1));

            theLastPageIndex += 1;

            if ( theLastPageIndex >= theYOffsetArray.length )
                theYOffsetArray = expandOffsetArray( theYOffsetArray, 1 );

            // add over-flow to the offset of the next page
            theYOffsetArray[theLastPageIndex] = theYOffsetArray[theLastPageIndex - 1]
                                              + theBottomInsetOverflow + 1
                                              ;
        }
        else
        {
            // The extra space is cut so it never pushes the offset past the end of the page; the
            // inset itself is known to fit in this branch.
            if ( theRemainingHeightOnLastPage < theExtraSpace )
            {
                // reduce extra space to what is remaining on the page
                theExtraSpace = theRemainingHeightOnLastPage;
            }

            theYOffsetArray[theLastPageIndex] += (theBottomInsetHeight + theExtraSpace);
        }

        // The result is one greater than the input exactly when the inset spilled onto a new page.
        return theLastPageIndex;
    } // end updateYOffsetArray_BottomInset(int[],int,int,int,int)


    /**
     * This method configures the <i>targetComponent</i> to use
     * a <i>DebugGraphics</i> object where each graphics command
     * is logged into a log-file named after this printer's class.
     * <p>
     *
     * This method should not be used for the common user
     * as it writes a fairly large log of entries in the
     * filesystem slowing down the printing considerably.
     */
    protected void useDebugGraphicsForTargetComponent()
    {
        String theFileName = null, theClassName = this.getClass().getName();
        final int theDotPos = theClassName.lastIndexOf( '.' );

        // Debug graphics logging is refused on a double-buffered component. The refusal is
        // reported to the print manager and no log file is opened.
        if ( this.isDoubleBuffered() )
        {
            String theMsg = "Debug Graphics cannot be used with a Double Buffered component.";
            PrintManager.handleException( new IllegalStateException(theMsg) );
            return;
        }

        // The package is removed from the class name, so the log is written to a file like
        // "TableComponentPrinter.DebugGraphics.log" in the working directory.
        if ( theDotPos > 0 )
        {
            theClassName = theClassName.substring( theDotPos + 1 );
        }

        theFileName = new StringBuilder(theClassName).append(".DebugGraphics.log").toString();
        try
        {
            // The log stream is global to DebugGraphics, so it replaces the stream for every
            // component that logs.
            DebugGraphics.setLogStream( new PrintStream(new FileOutputStream(theFileName)) );
            ( (JComponent) this.TARGET_COMPONENT ).setDebugGraphicsOptions( DebugGraphics.LOG_OPTION );
        }
        catch ( Exception theEx )
        {
            PrintManager.handleException( theEx );
        }
    } // end useDebugGraphicsForTargetComponent()


    /**
     * This method closes the <i>DebugGraphics</i> log stream, if any.
     * This method has been provided to complement
     * <code>useDebugGraphicsForTargetComponent</code>.
     */
    protected void useNormalGraphicsForTargetComponent() {
        PrintStream theLogStream = null;

        try
        {
            // This closes the global log stream but does not reset the component's debug options.
            theLogStream = DebugGraphics.logStream();
            if ( theLogStream != null ) theLogStream.close();
        }
        catch ( Exception theEx )
        {
            PrintManager.handleException( theEx );
        }
    }


    // -----------------------------------------------------------
    //                 P r i v a t e   M e t h o d s
    // -----------------------------------------------------------


    /**
     * Returns the number of pages to be printed across as forced by the user,
     * or -1 if not forced.
     *
     * @return an int
     */
    int getForcePagesWide()
    {
        return forcePagesWide;
    }

    /**
     * Returns the number of milliseconds the print thread pauses
     * before the page grid size is computed.
     */
    int getPausePrintThreadMilliseconds() {
        return pausePrintThreadMilliseconds;
    }

    /**
     * This method returns the offset to be added to a
     * pageIndex to adjust the page index used while
     * printing the <code>targetComponent</code>
     * using <code>print(java.awt.Graphics, java.awt.print.PageFormat, int)</code>.
     */
    /*package*/ int getPrintPageIndexOffset()
    {
        return printPageIndexOffset;
    }

    /**
     * Sets the number of milliseconds the print thread pauses
     * when the page grid is computed. A value of 0 or less means no pause.
     *
     * @param thePauseMilliseconds an int - the number of milliseconds to pause.
     */
    void setPausePrintThreadMilliseconds( int thePauseMilliseconds )
    {
        this.pausePrintThreadMilliseconds = thePauseMilliseconds;
    }

    /**
     * Used to offset the page index by a specified number of pages.
     * The displayed page numbers are shifted back by the same offset.
     *
     * @param theOffset an int must not be greater than the number
     *     of pages.
     */
    void setPrintPageIndexOffset( int theOffset )
    {
        // The display page number offset is always the negative of this offset, so the two must be
        // changed together through this method.
        printPageIndexOffset = theOffset;
        setDisplayPageNumberOffset( -theOffset );
    }


    /**
     * Sets the number of pages to be printed across.
     * Set to -1 for no forced page count.
     *
     * @param thePagesWide an int
     */
    void setForcePagesWide( int thePagesWide )
    {
        forcePagesWide = thePagesWide;
    }


    /**
     * The Graphics and page index parameters do not affect the decision; only the grid-size marker
     * does.
     */
    private boolean isToComputePageGridSize( Graphics theGraphics, int thePageIndex )
    {
        // the page grid has not been computed yet
        if ( this.PAGE_GRID_SIZE.width < 0 )    return true;

        return false;
    } // isToComputePageGridSize(Graphics, int)

    /**
     * Sets the pageCount for this printer. The pageCount is the number of pages needed
     * to print the <i>targetComponent</i>.
     */
    private void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Sets the printedPageIndex for this printer. The printedPageIndex is the index of the last page this Printer has printed.
     */
    private void setPrintedPageIndex(int printedPageIndex) {
        this.printedPageIndex = printedPageIndex;
    }

    /**
     * Sets the size of the Component to its preferred size
     * if it has no width or no height.
     */
    private void validateComponent( Component theComponentToBePrinted, String theTitle ) {
        Dimension theComponentSize = theComponentToBePrinted.getSize();

        // A component with zero or negative width or height is resized to its preferred size, so
        // scaling and layout do not divide by zero. Any other size is kept.
        if ( (theComponentSize.width <= 0) || (theComponentSize.height <= 0) )
            theComponentToBePrinted.setSize( theComponentToBePrinted.getPreferredSize() );
    }


} // end class AbstractComponentPrinter
