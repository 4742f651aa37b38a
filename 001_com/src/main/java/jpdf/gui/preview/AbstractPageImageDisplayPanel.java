package jpdf.gui.preview;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jpdf.ability.LookAheadAble;
import jpdf.gui.controller.PageOrientationPanel;
import jpdf.gui.controller.PageSizePanel;
import jpdf.manage.PrintManager;
import jpdf.printable.FullyNavigablePrintable;
import jpdf.printable.PageGridPrintable;

import priritec.gui.ability.WaitCursorable;
import priritec.gui.plaf.PlafPainter;

/**
 * This panel is dedicated to drawing a {@link PageFormat PageFormat's} preview page image,
 * using a volatile (or, failing that, a compatible) display image, or a grayscale
 * image when so configured.
 * <p>
 * In support of the display is a
 * {@link Rectangle printable rectangle},
 * which represents the printable area of a sheet of paper,
 * relative to that paper.
 * A "{@link Rectangle printable rectangle}" is expressed
 * in terms of an origin that is offset from the paper's origin (in 1/72nd of an inch).
 * </p>
 */
public abstract class AbstractPageImageDisplayPanel
    extends JPanel {

    /**
     * A model printable implementation that has nothing to print.
     */
    protected static class NothingPrintable implements PageGridPrintable, FullyNavigablePrintable,
        LookAheadAble {
        private final Dimension PAGE_GRID_SIZE = new Dimension(0,0);


        /**
         * Retrieves zero (0),
         * as this implementation has no printable information to manage.
         *
         * @param thePageFormat
         * @return zero (<code>0</code>)
         */
        public int computePageCount(
            final PageFormat thePageFormat) {
            // A zero count tells callers there are no pages, so paging loops run zero times.
            return 0;
        } /* method computePageCount() */


        /**
         * Retrieves {@code 0 x 0} as the only reasonable value.
         *
         * @param thePageFormat
         * @return a {@code 0 x 0} {@link Dimension}
         */
        public Dimension computePageGridSize(
            final PageFormat thePageFormat) {
            // The same shared 0 x 0 instance is returned on every call, so a caller that changes
            // its fields changes it for all later callers.
            return PAGE_GRID_SIZE;
        } /* method computePageGridSize() */


        /**
         * Retrieves zero (0),
         * as this implementation has no printable information to manage.
         *
         * @return zero (<code>0</code>)
         */
        public int getPageCount() {
            return 0;
        } /* method getPageCount() */


        /**
         * Retrieves negative one (-1),
         * as this implementation has no printable information to manage.
         *
         * @return negative one (<code>-1</code>)
         * @see #getPageCount()
         */
        public int getPrintedPageIndex() {
            // Matches the panel's NO_PAGE_INDEX, so "no page printed" reads the same on both
            // sides.
            return NO_PAGE_INDEX;
        } /* method getPrintedPageIndex() */


        /**
         * Retrieves {@code FALSE},
         * as this implementation has no data.
         *
         * @return {@code FALSE}
         * @see LookAheadAble
         */
        public boolean isMoreDataAvailable() {
            return false;
        } /* method isMoreDataAvailable() */


        /**
         * Always returns {@code NO_SUCH_PAGE} (1),
         * as this implementation is only up to displaying "<i>nothing</i>."
         *
         * @param theGraphics
         * @param thePageFormat
         * @param thePageIndex
         * @return <code>NO_SUCH_PAGE</code> (1)
         * @see Printable
         */
        public int print(
            final Graphics theGraphics, final PageFormat thePageFormat,
            final int thePageIndex) {
            // NO_SUCH_PAGE for every index, including 0, so a print job driven by this printable
            // ends before rendering anything.
            return Printable.NO_SUCH_PAGE;
        } /* method print() */

    } /* end of class NothingPrintable */


    /**
     * Highlight color used to denote margin space.
     */
    protected static final Color MARGIN_HIGHLIGHT_COLOR = new Color(255, 255, 133);

    /**
     * Converter from inches to points (1/72nds of an inch).
     */
    protected static final float SCREEN_SCALE_FACTOR = 72f;

    /**
     * Panel inset width.
     */
    protected static final int INSET_WIDTH = 7;

    /**
     * Panel width created by two insets.
     */
    protected static final int TWO_INSET_WIDTH = INSET_WIDTH << 1;

    /**
     * Page index denoting that there is no page.
     */
    protected static final int NO_PAGE_INDEX = -1;

    /**
     * The preview page-image "page format", expressing the current page image.
     */
    protected final PageFormat PAGE_FORMAT = new PageFormat();

    /**
     * The printable rectangle (within the page) represented by this panel's preview page-image.
     */
    protected final Rectangle PRINTABLE_RECTANGLE = new Rectangle();


    /**
     * Updates the given rectangle with physical dimensions
     * representing the imageable area defined by the
     * provided page format.
     *
     * @param thePageFormat the page format used as the bounds for the rectangle
     * @param theRectangle an existing rectangle to be modified
     */
    public static void updatePrintableRectangle(final PageFormat thePageFormat, final Rectangle theRectangle) {
        boolean              isLandscape                 = false;
        boolean              isReverse                   = false;
        final int            thePageFormatOrientation    = thePageFormat.getOrientation();
        // Both landscape variants swap the paper's width and height, so they are grouped before
        // the reverse flag is tested on its own.
        isLandscape = (thePageFormatOrientation == PageFormat.LANDSCAPE)
                        || (thePageFormatOrientation == PageFormat.REVERSE_LANDSCAPE);
        isReverse = thePageFormatOrientation == PageFormat.REVERSE_LANDSCAPE;
        // The paper is read from the page format, and the rectangle is given in page coordinates
        // after the orientation is applied.
        updatePrintableRectangle(thePageFormat.getPaper(), isLandscape, isReverse, theRectangle);
    } /* method updatePrintableRectangle() */


    private Throwable                                           lastPreviewException                = null;
    private Image                                               displayImage                        = null;
    private float                                               zoomFactor                          = 1f;
    private boolean                                             highlightingMargins                 = true;
    private boolean                                             toPaintImage                        = true;
    private boolean                                             toCloseWindowOnException            = false;
    private boolean                                             toUseGrayScaleImages                = false;
    private boolean                                             toUseFractionalMetrics              = true;
    private boolean                                             readyForPainting                    = false;


    /**
     * Creates a new instance of this class.
     */
    public AbstractPageImageDisplayPanel() {
        super();
        // An opaque panel must paint every pixel it covers, so Swing need not paint the components
        // behind it first.
        setOpaque(true);
    } /* constructor */


    /**
     * Configures this object to maintain its size (but not location) to the container in which it exists.
     */
    protected void configureToTrackContainerSize() {
        Container         theParentContainer  = null;
        // Clearing the preferred size and zeroing the size lets the layout of the parent size this
        // panel again, instead of keeping a size set by an earlier zoom.
        setPreferredSize(null);
        setSize(0, 0);
        theParentContainer = getParent();
        // Inside a scroll pane the direct parent is the viewport, so validation moves one level up
        // to the scroll pane, whose layout sizes the viewport.
        if (theParentContainer instanceof JViewport) {
            theParentContainer  = theParentContainer.getParent();
        }
        // Throws NullPointerException if the panel has not yet been added to a container.
        theParentContainer.validate();
    } /* method configureToTrackContainerSize() */


    /**
     * Creates a display image: a grayscale image when grayscale images are in use,
     * else an image optimized for the current graphics configuration.
     *
     * @param theScreenPaintGraphics the current paint object representing the entire display
     * @param theImageWidth width of the image
     * @param theImageHeight height of the image
     * @return newly created "display image"
     */
    protected Image createDisplayImage(final Graphics2D theScreenPaintGraphics, final int theImageWidth, final int theImageHeight) {
        GraphicsConfiguration   theGraphicsConfig           = null;
        Image                   theImage                    = null;
        // A grayscale buffer is used even when a volatile image could be had; it is never a
        // volatile image.
        if (isToUseGrayScaleImages()) {
            theImage = new BufferedImage(theImageWidth, theImageHeight, BufferedImage.TYPE_BYTE_GRAY);
        } else {
            theGraphicsConfig = theScreenPaintGraphics.getDeviceConfiguration();
            // The volatile image can be lost when the display device changes, so whoever paints it
            // has to check its contents and create it again when they are gone.
            theImage = theGraphicsConfig.createCompatibleVolatileImage(theImageWidth, theImageHeight);
            // createCompatibleVolatileImage may return null when it cannot make such an image; the
            // plain compatible image is the fallback.
            if (theImage == null) {
                theImage = theGraphicsConfig.createCompatibleImage(theImageWidth, theImageHeight);
            }
        }
        return theImage;
    } /* method createDisplayImage() */


    /**
     * Displays the wait cursor if the parent component supports this action.
     *
     * @return the supporting component, else {@code NULL}
     */
    protected WaitCursorable displayWaitCursor() {
        WaitCursorable   theWaitCursorable   = null;
        Container        theTopLevelContainer  = null;
        theTopLevelContainer  = getTopLevelAncestor();
        // Only a top-level window that implements WaitCursorable shows the cursor; otherwise
        // nothing happens and null is returned, so the caller must check before resetting the
        // cursor.
        if (theTopLevelContainer instanceof WaitCursorable) {
            theWaitCursorable = (WaitCursorable)theTopLevelContainer;
            theWaitCursorable.setWaitCursor();
        }
        return theWaitCursorable;
    } /* method displayWaitCursor() */


    /**
     * Retrieves the panel's display image.
     *
     * @return the panel's <code>displayImage</code> field
     */
    protected Image getDisplayImage() {
        return displayImage;
    } /* method getDisplayImage() */


    /**
     * Retrieves the previous {@link Throwable preview} exception,
     * provided one exists.
     *
     * @return the {@link #lastPreviewException} field
     */
    protected Throwable getLastPreviewException() {
        return lastPreviewException;
    } /* method getLastPreviewException() */


    /**
     * Retrieves the "zoom factor" used in the current paint operation.
     *
     * @return the scale factor used for preview
     */
    protected float getZoomFactor() {
        return zoomFactor;
    } /* method getZoomFactor() */


    /**
     * {@link PrintManager Handles the given exception}.
     * <p>
     * However, if the {@link #isToCloseWindowOnException()} returns {@link Boolean#TRUE true},
     * this component's parent window is closed.
     * </p>
     *
     * @param theEx the exception to be handled
     */
    protected void handlePreviewException(final Throwable theEx) {
        Window      theContainingWindow = null;
        // The exception is recorded before the window is closed, so it is still readable after the
        // panel goes away.
        setLastPreviewException(theEx);
        if (isToCloseWindowOnException()) {
            theContainingWindow = SwingUtilities.windowForComponent(this);
            if (theContainingWindow != null) {
                // Hidden and kept from painting before dispose, so no paint runs on a
                // half-torn-down panel.
                setVisible(false);
                setToPaintImage(false);
                theContainingWindow.dispose();
            }
        }
        // Handed to PrintManager in every case, whether or not the window was closed.
        PrintManager.handleException(theEx);
    } /* method handlePreviewException() */


    /**
     * Returns the "to-highlight-margins" property.
     *
     * @return true if the margin space will be highlighted, else false
     * @see #setHighlightingMargins(boolean)
     * @see #setToUseGrayScaleImages(boolean)
     */
    protected boolean isHighlightingMargins() {
        return highlightingMargins;
    } /* method isHighlightingMargins() */


    /**
     * Returns the to-close-window-on-exception flag.
     *
     * @return the to-close-window-on-exception flag
     */
    protected boolean isToCloseWindowOnException() {
        return toCloseWindowOnException;
    } /* method isToCloseWindowOnException() */


    /**
     * Returns the to-use-fractional-metrics property.
     *
     * @return the to-use-fractional-metrics property
     */
    protected boolean isToUseFractionalMetrics() {
        return toUseFractionalMetrics;
    } /* method isToUseFractionalMetrics() */


    /**
     * Returns the flag that indicates whether images should be rendered in grayscale or color.
     *
     * @return true when grayscale images are used, else false
     * @see #setToUseGrayScaleImages(boolean)
     * @see #isHighlightingMargins()
     */
    protected boolean isToUseGrayScaleImages() {
        return toUseGrayScaleImages;
    } /* method isToUseGrayScaleImages() */


    /**
     * Answers whether the image is to be painted.
     *
     * @return {@code TRUE} if the image is to be painted, as {@link #setToPaintImage(boolean) configured}
     */
    protected boolean isToPaintImage() {
        return toPaintImage;
    } /* method isToPaintImage() */


    /**
     * Paints the "page image" taking into consideration the current "zoom factor".
     *
     * @param the2DGraphics the primary graphic used in painting the page
     * @param theStartX start-x position for the "page image"
     * @param theStartY start-y position for the "page image"
     */
    protected void paintScaledPage(final Graphics2D the2DGraphics, final int theStartX, final int theStartY) {
        paintScaledPage(the2DGraphics,
                            PAGE_FORMAT,
                            getZoomFactor(),
                            PRINTABLE_RECTANGLE,
                            isHighlightingMargins(),
                            theStartX, theStartY);
    } /* method paintScaledPage() */


    /**
     * Discards the current display image.
     */
    protected void refreshDisplay() {
        // Only drops the cached image; the next paint has to build it again.
        freeImageResources();
    } /* method refreshDisplay() */


    /**
     * Establishes the given image as the panel's display image reference.
     *
     * @param theImage the image to be displayed
     */
    protected void setDisplayImage(final Image theImage) {
        displayImage = theImage;
    } /* method setDisplayImage() */


    /**
     * Designates the "to-highlight-margins" property.
     *
     * @param isHighlighting true if the margin space will be highlighted, else false
     * @see #setToUseGrayScaleImages(boolean)
     * @see #isHighlightingMargins()
     */
    protected void setHighlightingMargins(final boolean isHighlighting) {
        highlightingMargins = isHighlighting;
        // A change in margin highlighting changes the pixels, so the cached image is dropped.
        refreshDisplay();
    } /* method setHighlightingMargins() */


    /**
     * Set to the given exception.
     * <p>
     * <em>This method should only be called by knowledgeable implementations.</em>
     * </p>
     *
     * @param theEx the exception to be remembered
     */
    protected void setLastPreviewException(final Throwable theEx) {
        lastPreviewException = theEx;
    } /* method setLastPreviewException() */


    /**
     * Assures that all of the necessary components are set to represent the given page format.
     *
     * @param theNewPageFormat the page format that is to be reflected on-screen
     */
    protected void setPageFormat(final PageFormat theNewPageFormat) {
        boolean              isLandscape                 = false;
        boolean              isReverse                   = false;
        final int            thePageFormatOrientation    = theNewPageFormat.getOrientation();
        isLandscape = (thePageFormatOrientation == PageFormat.LANDSCAPE)
                        || (thePageFormatOrientation == PageFormat.REVERSE_LANDSCAPE);
        isReverse = thePageFormatOrientation == PageFormat.REVERSE_LANDSCAPE;
        // A REVERSE_PORTRAIT format makes the private overload throw IllegalArgumentException.
        setPageFormat(theNewPageFormat.getPaper(), isLandscape, isReverse);
    } /* method setPageFormat() */


    /**
     * Sets whether the panel closes its containing window following a preview exception.
     *
     * @param isToClose true to close the containing window on exception
     */
    protected void setToCloseWindowOnException(final boolean isToClose) {
        toCloseWindowOnException = isToClose;
    } /* method setToCloseWindowOnException() */


    /**
     * Establishes a (sometimes "over-riding") flag to indicate whether
     * the panel's image should be painted.
     *
     * @param isToPaint {@code TRUE} to enable the rendering of the image
     */
    protected void setToPaintImage(final boolean isToPaint) {
        toPaintImage = isToPaint;
    } /* method setToPaintImage() */


    /**
     * Designates the "to-use-fractional-metrics" property.
     *
     * @param isToUseFractionalMetrics to use fractional metrics flag
     */
    protected void setToUseFractionalMetrics(final boolean isToUseFractionalMetrics) {
        toUseFractionalMetrics = isToUseFractionalMetrics;
    } /* method setToUseFractionalMetrics() */


    /**
     * Sets the flag that indicates whether images should be rendered in grayscale or color.
     * <p>
     * <em>Please note:</em> setting this property triggers an immediate "display refresh."
     * </p>
     *
     * @param isToUseGrayScaleImages true to use grayscale images, else false to indicate using colored images
     * @see #isToUseGrayScaleImages()
     * @see #setHighlightingMargins(boolean)
     */
    protected void setToUseGrayScaleImages(final boolean isToUseGrayScaleImages) {
        toUseGrayScaleImages   = isToUseGrayScaleImages;
        // A change of image type requires a new display image, so the cached one is dropped.
        refreshDisplay();
    } /* method setToUseGrayScaleImages() */


    /**
     * Sets the "zoom factor."
     * <p>
     * <em>This method is meant only for concrete implementation use,
     * and is therefore protected!</em>
     * </p>
     *
     * @param theZoomFactor the zoom factor
     * @see #getZoomFactor()
     */
    protected void setZoomFactor(final float theZoomFactor) {
        // Does not free the cached image; callers that need a repaint at the new scale call
        // refreshDisplay themselves.
        zoomFactor = theZoomFactor;
    } /* method setZoomFactor() */


    /**
     * Sets the "zoom-factor", while optionally resizing the preview panel.
     * <p>
     * <em>This method is meant only for concrete implementation use,
     * and is therefore protected!</em>
     * </p>
     *
     * @param theZoomFactor the zoom factor
     * @param isToResizePanel to resize panel if {@code true}
     * @see #getZoomFactor()
     */
    protected void setZoomFactorResize(final float theZoomFactor, final boolean isToResizePanel) {
        Dimension   theSize = null;
        int thePreviewPageWidth = 0;
        int thePreviewPageHeight = 0;
        setZoomFactor(theZoomFactor);
        if (isToResizePanel) {
            // Truncated to whole pixels, for example 612 pt at zoom 1.5 gives 918.
            thePreviewPageWidth = (int)(PAGE_FORMAT.getWidth() * theZoomFactor);
            thePreviewPageHeight = (int)(PAGE_FORMAT.getHeight() * theZoomFactor);
            // TWO_INSET_WIDTH adds a 7-pixel inset on each side, so a 918 x 1188 page gets a 932 x
            // 1202 panel.
            theSize = new Dimension(thePreviewPageWidth + TWO_INSET_WIDTH, thePreviewPageHeight + TWO_INSET_WIDTH);
            setPreferredSize(theSize);
            setSize(theSize);
        }
        refreshDisplay();
    } /* method setZoomFactorResize() */


    /**
     * Sets the panel zoom-factor to fill-to-fit the component.
     * If necessary, the zoom-factor is scaled back to
     * the minimum/maximum values.
     *
     * @param theMinimum the minimum zoom-factor allowed
     * @param theMaximum the maximum zoom-factor allowed
     * @return the scale factor used
     */
    protected float setZoomFactorToFit(final float theMinimum, final float theMaximum) {
        Dimension       thePanelSize      = null;
        float           theWidthFactor   = 0f;
        float           theHeightFactor  = 0f;
        float           theNewZoomFactor  = 0F;
        final int       thePageWidth  = (int)PAGE_FORMAT.getWidth();
        final int       thePageHeight = (int)PAGE_FORMAT.getHeight();

        // A preferred size left over from a resize would fix the panel's size, so it is cleared
        // first to let the panel take the container's size.
        if (isPreferredSizeSet()) {
            configureToTrackContainerSize();
        }

        thePanelSize = getSize();
        // A zero width means the panel is not laid out yet; the method then returns 0 and leaves
        // the zoom factor as it was.
        if (thePanelSize.width > 0) {
            // The page's own width is cast to int; a zero-sized page makes these quotients
            // infinite or NaN.
            theWidthFactor = (float)(thePanelSize.width - TWO_INSET_WIDTH) / thePageWidth;
            theHeightFactor = (float)(thePanelSize.height - TWO_INSET_WIDTH) / thePageHeight;
            // The smaller factor makes the whole page fit; for example, a 626 x 806 panel and a
            // 612 x 792 page give 612/612 = 1.0 and 792/792 = 1.0.
            theNewZoomFactor = (theWidthFactor < theHeightFactor) ? theWidthFactor : theHeightFactor;
            if (theNewZoomFactor < theMinimum) {
                theNewZoomFactor = theMinimum;
            } else if (theNewZoomFactor > theMaximum) {
                theNewZoomFactor = theMaximum;
            }
            // Dropping the cached image only when the factor changes avoids needless rebuilds on
            // repeated fits.
            if (theNewZoomFactor != getZoomFactor()) {
                setZoomFactor(theNewZoomFactor);
                refreshDisplay();
            }
        }
        return theNewZoomFactor;
    } /* method setZoomFactorToFit() */


    /**
     * Sets the panel's page format
     * by assuring that all of the necessary components
     * are set to represent the given page format.
     *
     * @param theNewPageFormat the page format that is to be reflected on-screen
     * @return the {@link #PAGE_FORMAT}
     */
    protected PageFormat updatePageFormat(final PageFormat theNewPageFormat) {
        setPageFormat(theNewPageFormat);
        refreshDisplay();
        return PAGE_FORMAT;
    } /* method updatePageFormat() */


    /**
     * Establishes--in the panel's {@link #PAGE_FORMAT}--the
     * size of the paper and the boundaries of the imageable area.
     * <p>
     * <b>Note:</b> <em>All dimensions are in 1/72nds of an inch!</em>
     * </p>
     *
     * @param thePrintRequestAttributeSet the set containing the page settings such as the
     * orientation, the {@link MediaSize media size} and the {@link MediaPrintableArea printable area};
     * {@code NULL} will prevent further processing
     * @return the {@link #PAGE_FORMAT}, or {@code NULL} when no attribute set is given
     */
    protected PageFormat updatePageFormat(final PrintRequestAttributeSet thePrintRequestAttributeSet) {
        MediaPrintableArea                      thePrintableArea    = null;
        MediaSize                               theMediaSize        = null;
        final Paper                             thePaper            = PAGE_FORMAT.getPaper();
        boolean                                 isLandscape         =  false;
        boolean                                 isReverse           =  false;
        final int                               theUnits            =  MediaPrintableArea.INCH;
        // A null set returns null and leaves PAGE_FORMAT as it was.
        if (thePrintRequestAttributeSet == null) {
            return null;
        }

        isLandscape = PageOrientationPanel.isLandscape(thePrintRequestAttributeSet);
        isReverse = PageOrientationPanel.isReverse(thePrintRequestAttributeSet);
        theMediaSize = PageSizePanel.getMediaSize(thePrintRequestAttributeSet);
        // Inches times 72 gives points; for example, 8.5 x 11 inches becomes 612 x 792.
        thePaper.setSize((theMediaSize.getX(theUnits) * SCREEN_SCALE_FACTOR),
                         (theMediaSize.getY(theUnits) * SCREEN_SCALE_FACTOR));
        // Throws NullPointerException if the set has no MediaPrintableArea.
        thePrintableArea = (MediaPrintableArea)thePrintRequestAttributeSet
                                                        .get(MediaPrintableArea.class);
        thePaper.setImageableArea((thePrintableArea.getX(theUnits) * SCREEN_SCALE_FACTOR),
                                  (thePrintableArea.getY(theUnits) * SCREEN_SCALE_FACTOR),
                                  (thePrintableArea.getWidth(theUnits) * SCREEN_SCALE_FACTOR),
                                  (thePrintableArea.getHeight(theUnits) * SCREEN_SCALE_FACTOR));
        // The Paper is the copy that PAGE_FORMAT.getPaper() returned; setting it again through
        // setPageFormat is what makes the change take effect.
        setPageFormat(thePaper, isLandscape, isReverse);
        refreshDisplay();
        return PAGE_FORMAT;
    } /* method updatePageFormat() */


    /**
     * Paints the "page image" taking into consideration the provided "zoom factor".
     * <p>
     * <b>Note:</b>
     * <em>The graphics object is translated to the given start position (when not zero)
     * and left clipped to the printable area.</em>
     * </p>
     *
     * @param the2DGraphics the primary graphic used in painting the page
     * @param thePageFormat the page format to paint
     * @param theZoomFactor the zoom factor to use in painting the page
     * @param thePrintableRectangle the rectangle defining the imageable
     *      area in terms of the page format
     * @param isToHighlightMargins true if the margins are to be displayed
     * @param theStartX start-x position for the "page image"
     * @param theStartY start-y position for the "page image"
     */
    static void paintScaledPage(final Graphics2D the2DGraphics,
                                final PageFormat thePageFormat,
                                final float      theZoomFactor,
                                final Rectangle  thePrintableRectangle,
                                final boolean    isToHighlightMargins,
                                final int theStartX, final int theStartY) {
        float         theScaledDelta     = 0F;
        final int thePageWidth  = (int)thePageFormat.getWidth();
        final int thePageHeight = (int)thePageFormat.getHeight();
        final int theScaledPageWidth = Math.round(thePageWidth * theZoomFactor);
        final int theScaledPageHeight = Math.round(thePageHeight * theZoomFactor);
        // Store the preview's printable rectangle.
        final int thePrintableXPos = Math.round(thePrintableRectangle.x * theZoomFactor);
        final int thePrintableYPos = Math.round(thePrintableRectangle.y * theZoomFactor);
        int thePrintableWidth = Math.round(thePrintableRectangle.width * theZoomFactor);
        int thePrintableHeight = Math.round(thePrintableRectangle.height * theZoomFactor);
        // #1: when the near and far margins are (nearly) equal, adjust the
        // printable boundary so the scaled margins stay balanced.
        // Width:
        int theFarMargin = 0;
        theFarMargin = thePageWidth - (thePrintableRectangle.x + thePrintableRectangle.width);
        theScaledDelta = ((theFarMargin - thePrintableRectangle.x) * theZoomFactor);
        // The margins count as balanced when they differ by less than one scaled pixel; only then
        // is the rounding imbalance corrected.
        if ((theScaledDelta < 1f) && (theScaledDelta > -1f)) {
            theFarMargin = theScaledPageWidth - (thePrintableXPos + thePrintableWidth);
            if (thePrintableXPos > theFarMargin) {
                // A difference of one pixel is corrected by changing the width by one, for example
                // a near margin of 36 and a far margin of 35 give 36 and 36.
                thePrintableWidth--;
            } else if (thePrintableXPos < theFarMargin) {
                thePrintableWidth++;
            }
        }
        // Height:
        theFarMargin = thePageHeight - (thePrintableRectangle.y + thePrintableRectangle.height);
        theScaledDelta = ((theFarMargin - thePrintableRectangle.y) * theZoomFactor);
        if ((theScaledDelta < 1f) && (theScaledDelta > -1f)) {
            theFarMargin = theScaledPageHeight - (thePrintableYPos + thePrintableHeight);
            if (thePrintableYPos > theFarMargin) {
                thePrintableHeight--;
            } else if (thePrintableYPos < theFarMargin) {
                thePrintableHeight++;
            }
        }

        // #2: paint the page:
        if ((theStartX != 0) || (theStartY != 0)) {
            // The translation is left on the graphics object, so later painting uses page
            // coordinates.
            the2DGraphics.translate(theStartX, theStartY);
        }

        // #2a: offset page shadow.
        the2DGraphics.setColor(PlafPainter.CONTROL_SHADOW_COLOR);
        // The shadow is offset 5 pixels so that it shows below and to the right of the page drawn
        // over it.
        the2DGraphics.fillRect(5, 5, theScaledPageWidth, theScaledPageHeight);

        // #2b: paint complete page area.
        if (isToHighlightMargins) {
            the2DGraphics.setColor(MARGIN_HIGHLIGHT_COLOR);
            the2DGraphics.fillRect(0, 0, theScaledPageWidth, theScaledPageHeight);
            the2DGraphics.setColor(Color.WHITE);
            the2DGraphics.fillRect(thePrintableXPos, thePrintableYPos,
                                    thePrintableWidth, thePrintableHeight);
        } else {
            the2DGraphics.setColor(Color.WHITE);
            the2DGraphics.fillRect(0, 0, theScaledPageWidth, theScaledPageHeight);
        }

        // #2c: paint page border
        the2DGraphics.setColor(Color.BLACK);
        // The border is drawn one pixel outside the page, so it never covers the page's own
        // pixels.
        the2DGraphics.drawRect(-1, -1, (theScaledPageWidth + 1), (theScaledPageHeight +1));

        /*
         * #3: restrict clip area to the printable area.
         */
        the2DGraphics.clipRect(thePrintableXPos, thePrintableYPos, thePrintableWidth, thePrintableHeight);
    } /* method paintScaledPage() */


    /**
     * Sets the fractional metrics "page image" rendering hint
     * on the provided graphics object.
     *
     * @param theImageGraphics the graphics object to modify
     * @param isToUseFractionalMetrics true to use fractional metrics
     */
    static void setPageImageRenderingHints(final Graphics2D theImageGraphics,
                                final boolean isToUseFractionalMetrics) {
        Object      theFractionalMetricsValue   = null;
        theFractionalMetricsValue = (isToUseFractionalMetrics)
                                    ? RenderingHints.VALUE_FRACTIONALMETRICS_ON
                                    : RenderingHints.VALUE_FRACTIONALMETRICS_OFF;
        theImageGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                                            theFractionalMetricsValue);
    } /* method setPageImageRenderingHints() */


    /**
     * Manages flushing the current display image.
     */
    private void freeImageResources() {
        if (displayImage != null) {
            // Releases the image's cached pixel resources before the reference is cleared.
            displayImage.flush();
            displayImage = null;
        }
    } /* method freeImageResources() */


    /**
     * Answers whether the panel can paint itself.
     *
     * @return {@code TRUE} if a good time to render the page-image
     */
    boolean isReadyForPainting() {
        return readyForPainting;
    } /* method isReadyForPainting() */


    /**
     * Establishes the given size of the paper and the boundaries of the imageable area
     * and sets all of the necessary components to represent the resulting page format.
     * <p>
     * <b>Note:</b> Dimensions in 1/72nds of an inch!
     * </p>
     *
     * @param thePaper contains the size of the paper and the boundaries of the imageable area
     * @param isLandscape if true, the page is "landscape"
     * @param isReverseOrientation if true, the orientation is "reverse"
     */
    private void setPageFormat(final Paper thePaper, final boolean isLandscape,
                               final boolean isReverseOrientation) {
        if (isLandscape) {
            PAGE_FORMAT.setOrientation(isReverseOrientation ?
                        PageFormat.REVERSE_LANDSCAPE : PageFormat.LANDSCAPE);
        } else if (isReverseOrientation) {
            // PageFormat has no reverse portrait, so this combination is rejected.
            throw new IllegalArgumentException("Reverse Portrait is not supported.");
        } else {
            PAGE_FORMAT.setOrientation(PageFormat.PORTRAIT);
        }
        // setPaper stores a copy, so later changes to thePaper do not reach PAGE_FORMAT.
        PAGE_FORMAT.setPaper(thePaper);
        updatePrintableRectangle(thePaper, isLandscape, isReverseOrientation, PRINTABLE_RECTANGLE);
    }  /* method setPageFormat() */


    /**
     * Indicates the panel is ready to paint the page-image.
     */
    void setReadyForPainting() {
        readyForPainting = true;
    } /* method setReadyForPainting() */


    /**
     * Updates the given rectangle with physical dimensions
     * representing the imageable area defined by the provided paper.
     *
     * @param thePaper the paper used as the bounds for the rectangle
     * @param isLandscape if true, the rectangle is to represent a landscape shape
     * @param isReverseOrientation if true, the rectangle is to represent a reverse shape
     * @param theRectangle an existing rectangle to be modified
     */
    private static void updatePrintableRectangle(final Paper thePaper, final boolean isLandscape,
                    final boolean isReverseOrientation, final Rectangle theRectangle) {
        if (isLandscape) {
            // In landscape the imageable width and height of the paper are swapped, so the
            // rectangle is laid out in the rotated page.
            theRectangle.width      = (int)Math.round(thePaper.getImageableHeight());
            theRectangle.height     = (int)Math.round(thePaper.getImageableWidth());
            if (isReverseOrientation) {
                theRectangle.x      = (int)Math.round(thePaper.getImageableY());
                // Reverse landscape: the margin at paper x becomes the bottom margin, so y is
                // measured back from the paper width.
                theRectangle.y      = (int)Math.round(thePaper.getWidth())
                                            - (theRectangle.height + (int)Math.round(thePaper.getImageableX()));
            } else {
                theRectangle.y      = (int)Math.round(thePaper.getImageableX());
                // Landscape: the margin at paper y becomes the right margin, so x is measured back
                // from the paper height; for example, a 612 x 792 paper with imageable area
                // 36,36,540,720 gives x = 792 - (720 + 36) = 36.
                theRectangle.x      = (int)Math.round(thePaper.getHeight())
                                            - (theRectangle.width + (int)Math.round(thePaper.getImageableY()));
            }
        } else {
            theRectangle.width      = (int)Math.round(thePaper.getImageableWidth());
            theRectangle.height     = (int)Math.round(thePaper.getImageableHeight());
            if (isReverseOrientation) {
                throw new IllegalArgumentException("Reverse Portrait is not supported.");
            }
            theRectangle.x          = (int)Math.round(thePaper.getImageableX());
            theRectangle.y          = (int)Math.round(thePaper.getImageableY());
        }
    } /* method updatePrintableRectangle() */

} /* end of class AbstractPageImageDisplayPanel() */
