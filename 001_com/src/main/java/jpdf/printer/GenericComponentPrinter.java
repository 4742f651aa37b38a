package jpdf.printer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterGraphics;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import jpdf.ability.ContentAlignable;
import jpdf.ability.PageBreakAdjuster;
import jpdf.attribute.AlignmentFactorHorizontal;
import jpdf.attribute.AlignmentFactorVertical;
import jpdf.manage.PrintManager;
import jpdf.utility.AttributeSetFactory;
import jpdf.utility.PageDecorationUtility;
import jpdf.wrap.EllipsisEliminatorGraphics2DWrapper;

import priritec.gui.utility.UIUtility;

/**
 * This <code>Printable</code> prints any GUI component much like <code>JComponent.print()</code> does.
 * <ul>
 * <li><b>Multi-page printing</b>. Target component is rendered on multiple pages to fit whole content onto paper.
 * </li>
 * <li><b>Scaling support</b>. Target component can be printed in enlarged or reduced size.
 * </li>
 * <li><b>Printing component as images</b>. Depending on the print mode, target component can be drawn into an image which is then printed.
 * <li><b>Component size clipping</b>. Target component can be clipped using <code>clipTargetComponent()</code> and its variations before printing.
 * </ul>
 * 
 * <p>Target components implementing {@link jpdf.ability.PageBreakAdjuster PageBreakAdjuster} can control where they are split on multiple pages.</p>
 */
@SuppressWarnings("deprecation")
public class GenericComponentPrinter extends AbstractComponentPrinter implements ContentAlignable {

    /**
     * Print mode: always print target component as image.
     */
    public static final int USE_IMAGE = 0;

    /**
     * Print mode: never print target component as image.
     */
    public static final int DONT_USE_IMAGE = 1;

    /**
     * Print mode: print target component as image only when it spans more than one page.
     */
    public static final int USE_IMAGE_IF_MULTIPAGE = 2;

    /**
     * Internal frame to serve as decoration frame. This component will be used to paint window decoration as part of component, so
     * window decorations can be added for <code>JFrame</code> and <code>JDialog</code>
     */
    private class WindowDecorationInternalFrame extends JInternalFrame {

        private WindowDecorationInternalFrame(JDialog theWindowToBeDecorated) {

            // A dialog frame is closable, and resizable only if the dialog is. It has no maximize
            // or iconify buttons, unlike the JFrame variant below.
            super(theWindowToBeDecorated.getTitle(), theWindowToBeDecorated.isResizable(), true);
            Image theIconImage = null;
            JFrame theParentFrame = null;

            if (theWindowToBeDecorated.isResizable()) {

                // For a resizable dialog, the icon of the nearest ancestor JFrame is used. A
                // dialog without one shows no icon.
                theParentFrame = (JFrame) UIUtility.getAncestorInstanceOfClass(theWindowToBeDecorated, JFrame.class);

                if (theParentFrame != null) {
                    theIconImage = theParentFrame.getIconImage();
                }
            }

            initialize(theWindowToBeDecorated, theIconImage);
        }

        private WindowDecorationInternalFrame(JFrame theWindowToBeDecorated) {

            super(theWindowToBeDecorated.getTitle(), theWindowToBeDecorated.isResizable(), true, true, true);

            initialize(theWindowToBeDecorated, theWindowToBeDecorated.getIconImage());
        }

        /**
         * Always reports selected, so the decoration paints as the active window.
         */
        public boolean isSelected() {
            return true;
        }

        /**
         * Paints the decoration, temporarily switching to the native LAF if one is set.
         */
        public void paint(Graphics theGraphics) {

            boolean isChangedLAF = false;

            // The look and feel is global, so every paint switches it and then restores it. Other
            // components that paint in between would see the native look and feel.
            if (NATIVE_LOOK_AND_FEEL != null) {
                isChangedLAF = setLookAndFeel(NATIVE_LOOK_AND_FEEL);
            }

            super.paint(theGraphics);

            if (isChangedLAF) {
                setLookAndFeel(CURRENT_LOOK_AND_FEEL);
            }
        }

        private void initialize(Window theWindowToBeDecorated, Image theIconImage) {

            setSize(theWindowToBeDecorated.getSize());

            if (theIconImage == null) {
                setFrameIcon(null);
            }
            else {
                setFrameIcon(new ImageIcon(theIconImage));
            }

            // Make the frame displayable and lay it out so it can be painted off screen.
            addNotify();
            invalidate();
            validate();
        }
    }

    /**
     * Default print mode for all <code>GenericComponentPrinter</code> instances. This field is only effective before new instances of
     * <code>GenericComponentPrinter</code> are instantiated.
     * 
     * @see #getDefaultPrintMode()
     * @see #setDefaultPrintMode(int)
     */
    private static int defaultPrintMode = USE_IMAGE;

    /**
     * Flag to indicate whether system's native Look And Feel will be used for painting the decorations of printed <code>Window</code>s.
     */
    private static boolean toUseNativeWindowDecorations = false;

    /**
     * Size of clip region, set by <code>clipTargetComponent()</code> and its variations. <code>CLIP_TO_SIZE</code> will never be <code>null</code>.
     */
    private final Dimension CLIP_TO_SIZE = new Dimension(0, 0);

    /**
     * Location of clip region, set by <code>clipTargetComponent()</code> and its variations. A negative x means no clipping.
     * <code>CLIP_START_POINT</code> will never be <code>null</code>.
     */
    private final Point CLIP_START_POINT = new Point(-1, -1);

    /**
     * Print mode of this instance, one of <code>USE_IMAGE</code>, <code>DONT_USE_IMAGE</code> or <code>USE_IMAGE_IF_MULTIPAGE</code>.
     */
    private final int PRINT_MODE;

    /**
     * System's native Look And Feel. <code>null</code> unless a <code>Window</code> is printed with native window decorations and the current LAF is not native.
     */
    private final LookAndFeel NATIVE_LOOK_AND_FEEL;

    /**
     * Look And Feel at construction time. Used to restore the LAF after switching to the native one.
     */
    private final LookAndFeel CURRENT_LOOK_AND_FEEL = UIManager.getLookAndFeel();

    /**
     * Component painted behind the target component as decoration--window header and body frame.
     */
    protected final JInternalFrame WINDOW_DECORATION_INTERNAL_FRAME;

    /**
     * Scaled end y offset of the component for each page grid row. Values are computed in <code>computePageGridSize()</code>.
     */
    private int[] componentEndYOffset = new int[10];

    /**
     * Blank area at the bottom of the last page grid. Its value is computed in <code>computePageGridSize()</code>.
     */
    private int emptySpaceAtLastPageBottom = 0;

    /**
     * Constructor
     * 
     * @param theComponentToBePrinted
     *            Component whose content should be printed.
     */
    public GenericComponentPrinter(Component theComponentToBePrinted, String theTitle) {

        this(theComponentToBePrinted, theTitle, getDefaultPrintMode());
    }

    /**
     * Constructor
     * 
     * @param theComponentToBePrinted
     * @param theAttributeSet
     */
    public GenericComponentPrinter(Component theComponentToBePrinted, String theTitle, AttributeSet theAttributeSet) {

        this(theComponentToBePrinted, theTitle, getDefaultPrintMode(), theAttributeSet);
    }

    /**
     * Constructor.
     * 
     * @param theComponentToBePrinted
     * @param thePrintMode
     *            one of <code>USE_IMAGE</code>, <code>DONT_USE_IMAGE</code> or <code>USE_IMAGE_IF_MULTIPAGE</code>.
     * 
     * @see #USE_IMAGE
     * @see #DONT_USE_IMAGE
     * @see #USE_IMAGE_IF_MULTIPAGE
     */
    public GenericComponentPrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode) {

        super(theComponentToBePrinted, theTitle, false);

        this.PRINT_MODE = thePrintMode;

        // Only windows get a native look and feel and a decoration frame. The native look and feel
        // must be set first, because building the frame reads it.
        if (theComponentToBePrinted instanceof Window) {

            this.NATIVE_LOOK_AND_FEEL = isToUseNativeWindowDecorations() ? getNativeLookAndFeel() : null;
            this.WINDOW_DECORATION_INTERNAL_FRAME = buildWindowDecorationInternalFrame(theComponentToBePrinted);
        }
        else {
            this.NATIVE_LOOK_AND_FEEL = null;
            this.WINDOW_DECORATION_INTERNAL_FRAME = null;
        }
    }

    /**
     * Constructor.
     * 
     * @param theComponentToBePrinted
     * @param thePrintMode
     *            one of <code>USE_IMAGE</code>, <code>DONT_USE_IMAGE</code> or <code>USE_IMAGE_IF_MULTIPAGE</code>.
     * @param theAttributeSet
     * 
     * @see #USE_IMAGE
     * @see #DONT_USE_IMAGE
     * @see #USE_IMAGE_IF_MULTIPAGE
     */
    public GenericComponentPrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode, AttributeSet theAttributeSet) {

        super(theComponentToBePrinted, theTitle, theAttributeSet, false);

        this.PRINT_MODE = thePrintMode;

        if (theComponentToBePrinted instanceof Window) {

            this.NATIVE_LOOK_AND_FEEL = isToUseNativeWindowDecorations() ? getNativeLookAndFeel() : null;
            this.WINDOW_DECORATION_INTERNAL_FRAME = buildWindowDecorationInternalFrame(theComponentToBePrinted);
        }
        else {
            this.NATIVE_LOOK_AND_FEEL = null;
            this.WINDOW_DECORATION_INTERNAL_FRAME = null;
        }
    }

    /**
     * Constructor for internal clone usage
     * 
     * @param theComponentToBePrinted
     * @param theTitle
     * @param thePrintMode
     * @param isComponentClone
     */
    GenericComponentPrinter(Component theComponentToBePrinted, String theTitle, int thePrintMode, boolean isComponentClone) {

        super(theComponentToBePrinted, theTitle, isComponentClone);

        this.PRINT_MODE = thePrintMode;

        if (theComponentToBePrinted instanceof Window) {

            this.NATIVE_LOOK_AND_FEEL = isToUseNativeWindowDecorations() ? getNativeLookAndFeel() : null;
            this.WINDOW_DECORATION_INTERNAL_FRAME = buildWindowDecorationInternalFrame(theComponentToBePrinted);
        }
        else {
            this.NATIVE_LOOK_AND_FEEL = null;
            this.WINDOW_DECORATION_INTERNAL_FRAME = null;
        }
    }

    //------------------------- Public Methods ---------------------------------

    /**
     * Clip the size of target component at time when it is printed.
     * 
     * @param theClipWidth
     *            width of target component when it is printed
     * @param theClipHeight
     *            height of target component when it is printed
     */
    public void clipTargetComponent(int theClipWidth, int theClipHeight) {

        clipTargetComponent(theClipWidth, theClipHeight, 0, 0);
    }

    /**
     * Clip the size of target component at time when it is printed. Clipped area with the specified clip size and clip origin, and this clipped rectangle will not
     * extend beyond the bounds of actual component size.
     * 
     * @param theClipWidth
     *            width of target component when it is printed
     * @param theClipHeight
     *            height of target component when it is printed
     * @param theStartX
     *            x-coordinate of clip start point
     * @param theStartY
     *            y-coordinate of clip start point
     */
    public void clipTargetComponent(int theClipWidth, int theClipHeight, int theStartX, int theStartY) {

        final int theTargetWidth = TARGET_COMPONENT.getWidth();
        final int theTargetHeight = TARGET_COMPONENT.getHeight();

        if (theStartX < 0) {
            theStartX = 0;
        }

        if (theStartY < 0) {
            theStartY = 0;
        }

        // The clip is kept within the component. For example, with a width of 500, a start of 100
        // and a requested width of 600, the width becomes 400. A start beyond the component gives
        // a negative size.
        if (theStartX + theClipWidth > theTargetWidth) {
            theClipWidth = theTargetWidth - theStartX;
        }

        if (theStartY + theClipHeight > theTargetHeight) {
            theClipHeight = theTargetHeight - theStartY;
        }

        // The start x becomes at least 0 here, which marks the clip as active for
        // getTargetComponentPrintSize and the painters.
        CLIP_TO_SIZE.width = theClipWidth;
        CLIP_TO_SIZE.height = theClipHeight;

        CLIP_START_POINT.x = theStartX;
        CLIP_START_POINT.y = theStartY;
    }

    /**
     * Remove any clipping, so that the target component is printed in its actual size.
     * 
     * @see #getTargetComponentClipToWidth
     * @see #getTargetComponentClipToHeight
     * @see #getTargetComponentClipStartX
     * @see #getTargetComponentClipStartY
     */
    public void clipTargetComponentToActualSize() {

        // A start x of -1 marks that no clip is set. Every clip check tests x >= 0, so x must be
        // reset along with the size.
        CLIP_TO_SIZE.width = 0;
        CLIP_TO_SIZE.height = 0;

        CLIP_START_POINT.x = -1;
        CLIP_START_POINT.y = -1;
    }

    /**
     * Clip the size of target component to its preferred size at time when it is printed.
     * 
     * @see #clipTargetComponent(int,int)
     */
    public void clipTargetComponentToPreferredSize() {

        final Dimension thePreferredSize = TARGET_COMPONENT.getPreferredSize();

        clipTargetComponent(thePreferredSize.width, thePreferredSize.height);
    }

    /**
     * Get default print mode for all <code>GenericComponentPrinter</code> instances created afterwards.
     * 
     * @return default print mode for all future instances of <code>GenericComponentPrinter</code>.
     * 
     * @see #USE_IMAGE
     * @see #DONT_USE_IMAGE
     * @see #USE_IMAGE_IF_MULTIPAGE
     */
    public static int getDefaultPrintMode() {
        return defaultPrintMode;
    }

    /**
     * Get the empty space at bottom of the last page grid. Its value is computed in <code>computePageGridSize()</code>.
     * 
     * @return height of blank space at bottom of last page
     */
    public int getEmptySpaceAtLastPageBottom() {
        return this.emptySpaceAtLastPageBottom;
    }

    /**
     * Get the code of supported fit scaling.
     * 
     * @return <code>3</code> if target component is a <code>PageBreakAdjuster</code>; otherwise <code>1</code>.
     */
    public int getFitScalingSupportCode() {

        // Components that can adjust page breaks report 3, others 1.
        if (TARGET_COMPONENT instanceof PageBreakAdjuster) {
            return 3;
        }

        return 1;
    }

    /**
     * Get x-coordinate of clip start point. Its value will be negative if clip region is not present.
     * 
     * @return x-coordinate of clip start point
     * 
     * @see #clipTargetComponent(int,int,int,int)
     * @see #getTargetComponentClipStartY()
     * @see #getTargetComponentClipToHeight()
     * @see #getTargetComponentClipToWidth()
     */
    public int getTargetComponentClipStartX() {
        return CLIP_START_POINT.x;
    }

    /**
     * Get y-coordinate of clip start point. Its value will be negative if clip region is not present.
     * 
     * @return y-coordinate of clip start point
     * 
     * @see #clipTargetComponent(int,int,int,int)
     * @see #getTargetComponentClipStartX()
     * @see #getTargetComponentClipToHeight()
     * @see #getTargetComponentClipToWidth()
     */
    public int getTargetComponentClipStartY() {
        return CLIP_START_POINT.y;
    }

    /**
     * Get the clipped to-height size of target component.
     * 
     * @return clip height
     * 
     * @see #getTargetComponentClipStartX()
     * @see #getTargetComponentClipStartY()
     * @see #getTargetComponentClipToWidth
     */
    public int getTargetComponentClipToHeight() {
        return CLIP_TO_SIZE.height;
    }

    /**
     * Get clipped to-width size of target component.
     * 
     * @return clip width
     * 
     * @see #getTargetComponentClipToHeight()
     * @see #getTargetComponentClipStartX()
     * @see #getTargetComponentClipStartY()
     */
    public int getTargetComponentClipToWidth() {
        return CLIP_TO_SIZE.width;
    }

    /**
     * Get the size of target component when it is printed. If clip size is specified, this dimension will be clip size. Otherwise, actual size of
     * the target component will be returned.
     * 
     * @return print size of target component, i.e., target component size as it is printed.
     */
    public Dimension getTargetComponentPrintSize() {

        // Returns the internal CLIP_TO_SIZE object itself, so changes by the caller affect the
        // clip.
        if (CLIP_START_POINT.x >= 0) {
            return CLIP_TO_SIZE;
        }
        else {
            return TARGET_COMPONENT.getSize();
        }
    }

    /**
     * Background color is not supported; the target component paints its own colors.
     * 
     * @return <code>false</code>
     */
    public boolean isBackgroundColorSupported() {
        return false;
    }

    /**
     * Indicate whether this component should be horizontally aligned.
     * 
     * @return <code>true</code>
     */
    public boolean isHorizontallyAlignable() {
        return true;
    }

    /**
     * Indicate whether target component will be printed with image mode.
     * 
     * @return <code>false</code>
     */
    public boolean isToPrintWithImage() {
        return false;
    }

    /**
     * Indicate whether native LAF will be used when <code>Window</code> type component is printed.
     * 
     * @return <code>true</code> for using system's native LAF; <code>false</code> otherwise.
     */
    public static boolean isToUseNativeWindowDecorations() {
        return toUseNativeWindowDecorations;
    }

    /**
     * Indicate whether this component should be vertically aligned.
     * 
     * @return <code>false</code> if target component is a <code>PageBreakAdjuster</code>; otherwise <code>true</code>
     */
    public boolean isVerticallyAlignable() {
        // Components that adjust their own page breaks are not vertically aligned, because their
        // rows may leave space at the bottom of pages.
        return !(TARGET_COMPONENT instanceof PageBreakAdjuster);
    }

    public static void printComponent(Component theComponent, String theTitle) {

        printComponent(theComponent, theTitle,
                AttributeSetFactory.buildFromDefaultAttributeSet(true), getDefaultPrintMode(),
                false, PrintManager.isStatusDisplayedByDefault(), false);
    }

    public static void printComponent(Component theComponent, PrintRequestAttributeSet theAttributeSet) {

        printComponent(theComponent, getTitleForComponent(theComponent), theAttributeSet, getDefaultPrintMode(),
                false, PrintManager.isStatusDisplayedByDefault(), false);
    }

    public static void printComponent(Component theComponent, String theTitle, PrintRequestAttributeSet theAttributeSet) {

        printComponent(theComponent, theTitle, theAttributeSet, getDefaultPrintMode(),
                true, PrintManager.isStatusDisplayedByDefault(), false);
    }

    /**
     * Convenient method to print <code>Component</code>. This method will first check whether the target component is <code>Printable</code>. If it is, then component's own <code>Printable</code> object will be used to print
     * component; otherwise, a <code>Printable</code> object will be created from class <code>GenericComponentPrinter</code>. Settings are not saved as defaults.
     * 
     * @param theComponent
     *            target component
     * @param theTitle
     * @param theAttributeSet
     * @param thePrintMode
     *            one of <code>USE_IMAGE</code>, <code>DONT_USE_IMAGE</code> or <code>USE_IMAGE_IF_MULTIPAGE</code>
     * @param isStatusDialogDisplayed
     * @param isStatusDialogModal
     * @see java.awt.print.Printable Printable
     */
    public static void printComponent(Component theComponent, String theTitle,
            PrintRequestAttributeSet theAttributeSet, int thePrintMode, boolean isStatusDialogDisplayed, boolean isStatusDialogModal) {

        GenericComponentPrinter theComponentPrinter = null;

        // A component that is itself Printable prints itself. thePrintMode and theTitle are then
        // ignored.
        if (theComponent instanceof Printable) {

            PrintManager.printPrintable(((Printable) theComponent), theAttributeSet, null, null, false, isStatusDialogDisplayed, isStatusDialogModal);
        }
        else {

            theComponentPrinter = new GenericComponentPrinter(theComponent, theTitle, thePrintMode);

            if (theAttributeSet != null) {
                // The attribute set is applied only when it is not null; otherwise the printer
                // keeps the attribute set from its construction.
                theComponentPrinter.setAttributeSet(theAttributeSet);
            }

            PrintManager.printPrintable(theComponentPrinter, theAttributeSet, null, null, false, isStatusDialogDisplayed, isStatusDialogModal);
        }
    }

    public static void printComponent(Component theComponent, PrintRequestAttributeSet theAttributeSet, boolean isSavedAsDefaults) {

        printComponent(theComponent, getTitleForComponent(theComponent), theAttributeSet, getDefaultPrintMode(), isSavedAsDefaults, PrintManager.isStatusDisplayedByDefault(), false);
    }

    public static void printComponent(Component theComponent, String theTitle,
            PrintRequestAttributeSet theAttributeSet, boolean isSavedAsDefaults) {

        printComponent(theComponent, theTitle, theAttributeSet, getDefaultPrintMode(), isSavedAsDefaults, PrintManager.isStatusDisplayedByDefault(), false);
    }

    /**
     * Convenient method to print <code>Component</code>. This method will first check whether the target component is <code>Printable</code>. If it is, then component's own <code>Printable</code> object will be used to print
     * component; otherwise, a <code>Printable</code> object will be created from class <code>GenericComponentPrinter</code>.
     * 
     * @param theComponent
     *            target component
     * @param theTitle
     * @param theAttributeSet
     * @param thePrintMode
     *            one of <code>USE_IMAGE</code>, <code>DONT_USE_IMAGE</code> or <code>USE_IMAGE_IF_MULTIPAGE</code>
     * @param isSavedAsDefaults
     * @param isStatusDialogDisplayed
     * @param isStatusDialogModal
     * @see java.awt.print.Printable Printable
     */
    public static void printComponent(Component theComponent, String theTitle,
            PrintRequestAttributeSet theAttributeSet, int thePrintMode, boolean isSavedAsDefaults, boolean isStatusDialogDisplayed, boolean isStatusDialogModal) {

        GenericComponentPrinter theComponentPrinter = null;

        if (theComponent instanceof Printable) {

            PrintManager.printPrintable(((Printable) theComponent), theAttributeSet, null, null,
                    isSavedAsDefaults, isStatusDialogDisplayed, isStatusDialogModal);
        }
        else {

            theComponentPrinter = new GenericComponentPrinter(theComponent, theTitle, thePrintMode);

            if (theAttributeSet != null) {
                theComponentPrinter.setAttributeSet(theAttributeSet);
            }

            PrintManager.printPrintable(theComponentPrinter, theAttributeSet, null, null,
                    isSavedAsDefaults, isStatusDialogDisplayed, isStatusDialogModal);
        }
    }

    /**
     * Set the default print mode for all <code>GenericComponentPrinter</code> instances created afterwards.
     * 
     * @param thePrintMode
     *            new default print mode
     * @throws IllegalArgumentException
     *             Thrown, if value of <code>thePrintMode</code> is invalid.
     * 
     * @see #USE_IMAGE
     * @see #DONT_USE_IMAGE
     * @see #USE_IMAGE_IF_MULTIPAGE
     */
    public static void setDefaultPrintMode(int thePrintMode) {

        // Only the three mode constants are accepted. The constructors take any int, and an
        // unknown mode acts like DONT_USE_IMAGE.
        if (!(thePrintMode == USE_IMAGE || thePrintMode == DONT_USE_IMAGE || thePrintMode == USE_IMAGE_IF_MULTIPAGE)) {
            throw new IllegalArgumentException("Invalid Print Mode: " + thePrintMode);
        }

        defaultPrintMode = thePrintMode;
    }

    /**
     * Indicate whether native window decorations will be used for <code>Window</code> printing by instances created afterwards.
     * 
     * @param isToUseNative
     *            <code>true</code> for using system's native LAF; <code>false</code> otherwise.
     */
    public static void setToUseNativeWindowDecorations(boolean isToUseNative) {
        toUseNativeWindowDecorations = isToUseNative;
    }

    //------------------------- Protected Methods ------------------------------

    /**
     * Ask the target component for an adjustment of a candidate page break offset.
     * 
     * @param theComponent
     *            target component
     * @param thePageRowIndex
     *            index of page grid row
     * @param thePageBreakOffset
     *            candidate page break offset
     * @param theScaleFactor
     *            scale factor
     * @param thePageAvailableHeight
     *            height of available area on the page
     * 
     * @return adjustment of the page break offset, or <code>0</code> if the component is not a <code>PageBreakAdjuster</code>
     */
    protected int adjustCandidatePageBreakOffset(Component theComponent, int thePageRowIndex,
            int thePageBreakOffset, float theScaleFactor, int thePageAvailableHeight) {

        int theOffsetAdjustment = 0;

        if (theComponent instanceof PageBreakAdjuster) {
            theOffsetAdjustment = ((PageBreakAdjuster) theComponent).adjustCandidatePageBreakOffset(
                    thePageRowIndex, thePageBreakOffset, theScaleFactor, thePageAvailableHeight);
        }

        return theOffsetAdjustment;
    }

    /**
     * Splits the scaled component into a grid of pages. It fills componentEndYOffset with each
     * row's cumulative bottom offset, asks a PageBreakAdjuster to move breaks, and records the
     * extra space used for alignment. Each loop pass increments the page number so that per-page
     * decorations yield the matching available height.
     */
    protected void computePageGridSize(PageFormat thePageFormat, AttributeSet theAttributeSet, Dimension PAGE_GRID_SIZE) {

        Dimension theComponentSize = null;
        boolean isAtComponentBottom = false;
        final float theScaleFactor = computeScaleFactor(thePageFormat, theAttributeSet, SCALE_FACTOR_INFO_HOLDER);
        int theScaledComponentWidth = 0;
        int theScaledComponentHeight = 0;
        int thePageGridWidth = 1;
        int theGridRowIndex = -1;
        int theAvailableWidthOnPage = 0;
        int theTotalAvailableWidth = 0;
        int theTotalAvailableHeight = 0;
        int thePageAvailableHeight = 0;
        int thePageBreakAdjustment = 0;
        final int theFirstPageEmptySpace = getEmptySpaceAtFirstPageTop();
        int theLastPageUsedHeight = 0;

        theComponentSize = getTargetComponentPrintSize();
        // Rounds to the nearest unit. For example, 301 at scale 0.5 gives 150.5 plus 0.5, which
        // truncates to 151.
        theScaledComponentWidth = (int) ((theComponentSize.width * theScaleFactor) + 0.5f);
        theScaledComponentHeight = (int) ((theComponentSize.height * theScaleFactor) + 0.5f);
        theAvailableWidthOnPage = PageDecorationUtility.computeAvailablePageWidth(thePageFormat, theAttributeSet, DECORATION_OPTIONS, 0
                );

        // Forcing one page wide keeps the grid at a single column even when the component is wider
        // than the page. The excess width then gives a negative extra space, which is clamped to 0
        // below.
        if (theScaledComponentWidth > theAvailableWidthOnPage && getForcePagesWide() != 1) {
            // split component to multi-page-width
            thePageGridWidth = (int) ((theScaledComponentWidth / (float) theAvailableWidthOnPage) + 0.999f);
        }

        theTotalAvailableWidth = theAvailableWidthOnPage * thePageGridWidth;

        PRINT_PARAM_HOLDER.scaleFactor = theScaleFactor;
        theTotalAvailableHeight = 0;
        // The loop always runs at least once, so a component with zero or negative scaled
        // height still produces one row.
        isAtComponentBottom = false;

        PRINT_PARAM_HOLDER.pageNo = getDisplayPageNumberOffset();

        while (!isAtComponentBottom) {

            theGridRowIndex++;
            PRINT_PARAM_HOLDER.pageNo++;
            thePageAvailableHeight = PageDecorationUtility.computeAvailablePageHeight(thePageFormat, theAttributeSet,
                    DECORATION_OPTIONS, PRINT_PARAM_HOLDER
                    );

            if (theGridRowIndex == 0) {
                thePageAvailableHeight -= getEmptySpaceAtFirstPageTop();
            }

            theTotalAvailableHeight += thePageAvailableHeight;
            // A row whose total reaches or passes the scaled height is the last row, and it gets
            // no break adjustment.
            isAtComponentBottom = theTotalAvailableHeight >= theScaledComponentHeight;

            if (!isAtComponentBottom) {
                // The candidate break is the total scaled height covered so far. A positive result
                // moves the break up by that amount; zero or a negative result leaves it
                // unchanged.
                thePageBreakAdjustment = adjustCandidatePageBreakOffset(
                        TARGET_COMPONENT,
                        theGridRowIndex,
                        theTotalAvailableHeight,
                        theScaleFactor,
                        thePageAvailableHeight);

                if (thePageBreakAdjustment > 0) {

                    // The adjuster reports in unscaled component units, so the value is scaled and
                    // rounded. For example, an adjustment of 30 at scale 0.5 becomes 15.
                    thePageBreakAdjustment = (int) (theScaleFactor * thePageBreakAdjustment + 0.5f);

                    // Keeps at least 72 units of content on the page after an adjustment. For
                    // example, with 500 units available and an adjustment of 460, the adjustment
                    // is cut to 428 so that 72 units stay. The first page is exempt when it has
                    // reserved space at its top.
                    if ((thePageAvailableHeight - thePageBreakAdjustment < 72) && (theGridRowIndex > 0 || getEmptySpaceAtFirstPageTop() == 0)) {
                        // keep at least 72 units of content on this page
                        thePageBreakAdjustment = thePageAvailableHeight <= 72 ? 0 : thePageAvailableHeight - 72;
                    }

                    theTotalAvailableHeight -= thePageBreakAdjustment;
                }
            }

            // grow the offset array when there are more page rows than it holds
            if (theGridRowIndex >= componentEndYOffset.length) {
                // The array is grown before writing at index theGridRowIndex, because the initial
                // capacity of 10 rows can be exceeded by tall components.
                componentEndYOffset = expandOffsetArray(componentEndYOffset, theScaledComponentHeight, theTotalAvailableHeight);
            }

            componentEndYOffset[theGridRowIndex] = theTotalAvailableHeight;
        }

        // The last page ends at the component bottom; the rest of it is empty space.
        componentEndYOffset[theGridRowIndex] = theScaledComponentHeight;
        theLastPageUsedHeight = componentEndYOffset[theGridRowIndex];

        if (theGridRowIndex > 0) {
            theLastPageUsedHeight -= componentEndYOffset[theGridRowIndex - 1];
        }

        // Uses the available height of the last computed page row, so the first page's reserved
        // top space is already subtracted when there is only one row.
        setEmptySpaceAtLastPageBottom(thePageAvailableHeight - theLastPageUsedHeight);

        EXTRA_SPACE.width = theTotalAvailableWidth - theScaledComponentWidth;
        if (EXTRA_SPACE.width < 0) {
            EXTRA_SPACE.width = 0;
        }

        // Unlike the width, this value is not clamped. Break adjustments lower the total, but the
        // last row always ends with the total at or above the scaled height, so the value is not
        // negative.
        EXTRA_SPACE.height = theTotalAvailableHeight - theScaledComponentHeight;

        PAGE_GRID_SIZE.width = thePageGridWidth;
        PAGE_GRID_SIZE.height = theGridRowIndex + 1;
    }

    /**
     * Create an image for component content with specified size. The image is created from the device configuration of the given graphics.
     * If <code>isWithContentFrame</code> is <code>true</code>, 4 extra pixels are added to the image size and a frame is drawn around the content.
     * 
     * @param theGraphics
     *            graphics whose device configuration is used to create the image
     * @param theScaleFactor
     * @param thePageRowIndex
     *            index of page row
     * @param thePageColIndex
     *            index of page column
     * @param theXStart
     * @param theYStart
     * @param theImageWidth
     * @param theImageHeight
     * @param isWithContentFrame
     * @return Image image representing source content
     */
    protected Image createComponentImage(Graphics2D theGraphics, float theScaleFactor, int thePageRowIndex,
            int thePageColIndex, int theXStart, int theYStart, int theImageWidth, int theImageHeight, boolean isWithContentFrame) {

        final int CONTENT_FRAME_SPACE = 4;
        final GraphicsConfiguration theGraphicsConfig = theGraphics.getDeviceConfiguration();
        Graphics2D theImageGraphics = null;
        Dimension theTargetPrintSize = getTargetComponentPrintSize();
        Image theImage = null;
        boolean isClipToSizeSpecified = CLIP_START_POINT.x >= 0;
        // The first page column is drawn one pixel to the right inside a one-pixel-wider image, so
        // the component's left edge line is not cut off.
        int theXFix = thePageColIndex == 0 ? 1 : 0; // fix missing line on left edge, i.e. shift right for one pixel.

        if (isWithContentFrame) {
            // a frame will be drawn around image content.
            theImageWidth += CONTENT_FRAME_SPACE;
            theImageHeight += CONTENT_FRAME_SPACE;
        }

        theImageWidth += theXFix;
        theImage = theGraphicsConfig.createCompatibleImage(theImageWidth, theImageHeight);
        theImageGraphics = (Graphics2D) theImage.getGraphics();
        theImageGraphics.setColor(Color.WHITE);
        theImageGraphics.fillRect(0, 0, theImageWidth, theImageHeight);

        if (isWithContentFrame) {
            // Restricts painting to the content area so the 4 extra pixels stay free for the frame
            // drawn after painting.
            theImageGraphics.clipRect(0, 0, theImageWidth - CONTENT_FRAME_SPACE, theImageHeight - CONTENT_FRAME_SPACE);
        }

        try {

            theImageGraphics = prepareScalableGraphics(theImageGraphics);

            if (theScaleFactor != 1.0f) {
                theImageGraphics.scale(theScaleFactor, theScaleFactor);
            }

            if (WINDOW_DECORATION_INTERNAL_FRAME != null) {
                WINDOW_DECORATION_INTERNAL_FRAME.paint(theImageGraphics); // draw background windows decoration for frame type windows
            }

            if (isClipToSizeSpecified) {

                // Shifts the clip origin to the image origin, then clips to the clip rectangle in
                // component coordinates, so only the clipped part is drawn.
                theImageGraphics.translate(-CLIP_START_POINT.x, -CLIP_START_POINT.y);
                theImageGraphics.clipRect(CLIP_START_POINT.x, CLIP_START_POINT.y, CLIP_TO_SIZE.width, CLIP_TO_SIZE.height);

            }

            // Moves the page's slice of the component to the image origin. theXStart and theYStart
            // are in unscaled units because the scale is already applied.
            theImageGraphics.translate(-theXStart + theXFix, -theYStart);
            paintTargetComponent(theImageGraphics); // draw component content.

        }
        catch (Exception theEx) {

            PrintManager.handleException(theEx);

        }

        if (isWithContentFrame) {

            // Clears the clip so the frame can be drawn over the reserved border. The frame's
            // coordinates are still affected by the scale and translations set above.
            theImageGraphics.setClip(null);
            theImageGraphics.setColor(Color.BLACK);

            if (isClipToSizeSpecified) {
                theImageGraphics.drawRect(CLIP_START_POINT.x, CLIP_START_POINT.y, CLIP_TO_SIZE.width, CLIP_TO_SIZE.height); // draw frame for actual image content
            }
            else {
                theImageGraphics.drawRect(0, 0, theTargetPrintSize.width, theTargetPrintSize.height); // draw frame for actual image content
            }
        }

        theImageGraphics.dispose();

        return theImage;
    }

    /**
     * Renders one page of the grid as an image cut from the scaled component and draws it at the
     * page content rectangle. The image size comes from componentEndYOffset for the row and the
     * clip width for the column, adjusted by the alignment shift.
     */
    protected void drawComponentImage(Graphics2D the2DGraphics, Rectangle theClipRegion, int theScaledComponentWidth,
            int theScaledComponentHeight, float theScaleFactor, Dimension thePageGridSize, int thePageRowIndex, int thePageColIndex,
            float theHorizontalAlignmentFactor, float theVerticalAlignmentFactor, boolean isWithContentFrame) {

        Dimension theTargetPrintSize = getTargetComponentPrintSize();
        Image theImage = null;
        int theTargetXShift = 0;
        int theTargetYShift = 0;
        int theImageXShift = 0;
        int theImageYShift = 0;
        int theImageWidth = 0;
        int theImageHeight = 0;

        // The shift is part of the extra space, split by the alignment factor. For example, 200
        // extra units at a factor of 0.5 gives a shift of 100.
        theImageXShift = (int) (EXTRA_SPACE.width * theHorizontalAlignmentFactor);
        theImageYShift = (int) (EXTRA_SPACE.height * theVerticalAlignmentFactor);
        // determine image width
        theImageWidth = theTargetPrintSize.width;

        if (theScaleFactor != 1.0f) {
            // round the scaled width up
            theImageWidth = (int) ((theImageWidth * theScaleFactor) + 0.99f);
        }

        // Removes the widths of the page columns before this one, leaving the part of the
        // component that starts on this column.
        theImageWidth -= theClipRegion.width * thePageColIndex;
        theImageHeight = componentEndYOffset[thePageRowIndex];

        if (thePageRowIndex > 0) {
            theImageHeight -= componentEndYOffset[thePageRowIndex - 1];
        }

        if (thePageColIndex == 0) {

            if (thePageColIndex < PAGE_GRID_SIZE.width - 1) {
                // If thePageColIndex is *not* last page column, then it should shift a bit
                theImageWidth -= theImageXShift;
            }

        }
        else {
            // This is *not* the first page column
            theImageWidth += theImageXShift;
        }

        if (thePageRowIndex == 0) {

            if (thePageRowIndex < PAGE_GRID_SIZE.height - 1) {
                // If thePageRowIndex is *not* the last page in the same page column, then it should shift a bit
                theImageHeight -= theImageYShift;
            }

        }
        else {
            theImageHeight += theImageYShift;
        }

        // The image never exceeds the page content rectangle.
        theImageWidth = Math.min(theImageWidth, theClipRegion.width);
        theImageHeight = Math.min(theImageHeight, theClipRegion.height);

        theTargetXShift = theClipRegion.width * thePageColIndex;

        if (thePageRowIndex > 0) {
            theTargetYShift = componentEndYOffset[thePageRowIndex - 1];
        }

        if (thePageColIndex > 0) {
            theTargetXShift -= theImageXShift;
        }

        if (thePageRowIndex > 0) {
            theTargetYShift -= theImageYShift;
        }

        if (theScaleFactor != 1.0f) {

            // The offsets are converted back to unscaled component coordinates, because
            // createComponentImage scales before translating.
            theTargetXShift = (int) (theTargetXShift / theScaleFactor);
            theTargetYShift = (int) (theTargetYShift / theScaleFactor);
        }

        theImage = createComponentImage(the2DGraphics, theScaleFactor, thePageRowIndex, thePageColIndex,
                theTargetXShift, theTargetYShift, theImageWidth, theImageHeight, isWithContentFrame);

        // Alignment shifts the drawing position only on the first column and the first row. Later
        // pages instead shift the source offsets above, so the content stays continuous across
        // pages.
        if (thePageColIndex == 0) {
            the2DGraphics.translate(theImageXShift, 0);
        }

        if (thePageRowIndex == 0) {
            the2DGraphics.translate(0, theImageYShift);
        }

        the2DGraphics.drawImage(theImage, theClipRegion.x, theClipRegion.y, null);
    }

    protected int getComponentHeightOnPage(int thePageIndex) {

        // Out-of-range rows report 0 instead of reading stale entries beyond the current grid.
        if ((thePageIndex >= 0) && (thePageIndex < PAGE_GRID_SIZE.height)) {

            if (thePageIndex == 0) {
                return componentEndYOffset[0];
            }
            else {
                return componentEndYOffset[thePageIndex] - componentEndYOffset[thePageIndex - 1];
            }
        }
        else {
            return 0;
        }
    }

    /**
     * In the default case, this <code>Printable</code> doesn't support border line. Sub-class will need to override this method if it wants to support
     * it.
     * 
     * @return <code>false</code>
     */
    protected boolean isBorderSupported() {
        return false;
    }

    /**
     * Paints one page of the grid directly with vector graphics. It changes the clip, translation
     * and scale of the given graphics, and it modifies the height of theClipRegion for every row
     * but the last.
     */
    protected void paintComponent(Graphics2D the2DGraphics, Rectangle theClipRegion, int theScaledComponentWidth,
            int theScaledComponentHeight, float theScaleFactor, Dimension thePageGridSize, int thePageRowIndex, int thePageColIndex,
            float theHorizontalAlignmentFactor, float theVerticalAlignmentFactor, boolean isWithContentFrame) {

        int theXShift = 0;
        int theYShift = 0;

        // clip region for this page-row-page-col
        if (thePageRowIndex < thePageGridSize.height - 1) {
            // align clip bottom with components' y-offset
            theClipRegion.height = componentEndYOffset[thePageRowIndex] + 1;

            if (thePageRowIndex > 0) {
                // Subtracting the previous end plus 1 leaves the clip height equal to this row's
                // content height. For example, with ends of 400 and 780, row 1 gets a clip height
                // of 781 - 401 = 380.
                theClipRegion.height -= componentEndYOffset[thePageRowIndex - 1] + 1;
            }

            the2DGraphics.setClip(theClipRegion);
        }

        theXShift = theClipRegion.x - theClipRegion.width * thePageColIndex;
        theYShift = theClipRegion.y;
        if (thePageRowIndex > 0) {
            // Shifts the content up by the previous row's end plus 1, so this row's slice starts
            // at the top of the clip. This matches the +1 used in the clip height.
            theYShift -= componentEndYOffset[thePageRowIndex - 1] + 1;
        }
        // Without alignment, shift by one pixel so the edge line is not lost.
        theXShift += theHorizontalAlignmentFactor == 0 ? 1 : (int) (EXTRA_SPACE.width * theHorizontalAlignmentFactor);
        theYShift += theVerticalAlignmentFactor == 0 ? 1 : (int) (EXTRA_SPACE.height * theVerticalAlignmentFactor);

        the2DGraphics.translate(theXShift, theYShift);

        if (theScaleFactor != 1.0f) {
            the2DGraphics.scale(theScaleFactor, theScaleFactor);
        }

        if (WINDOW_DECORATION_INTERNAL_FRAME != null) {
            WINDOW_DECORATION_INTERNAL_FRAME.paint(the2DGraphics); // draw background windows decoration for frame type windows
        }

        // The translate and clip are applied after scaling and after the decoration paint, so the
        // decoration is not clipped and the clip origin is in unscaled component units.
        if (CLIP_START_POINT.x >= 0) {
            // apply translation and clip for the clip region
            the2DGraphics.translate(-CLIP_START_POINT.x, -CLIP_START_POINT.y);
            the2DGraphics.clipRect(CLIP_START_POINT.x, CLIP_START_POINT.y, CLIP_TO_SIZE.width, CLIP_TO_SIZE.height);
        }

        paintTargetComponent(the2DGraphics); // draw component content.

        // Only the clip translation is undone. The clip, the page translation and the scale stay
        // on the graphics for the content frame drawn next.
        if (CLIP_START_POINT.x >= 0) {
            // undo graphics' translation
            the2DGraphics.translate(CLIP_START_POINT.x, CLIP_START_POINT.y);
        }

        if (isWithContentFrame) {
            drawContentFrame(the2DGraphics, Color.BLACK); // draw frame around content
        }
    }

    protected Graphics2D prepareScalableGraphics(Graphics2D theGraphics) {
        return new EllipsisEliminatorGraphics2DWrapper(theGraphics);
    }

    /**
     * Paint a component to a graphics. If clip information is specified, method will paint only specified area of component.
     * 
     * @param the2DGraphics
     *            destination graphics
     * @param thePageRowIndex
     *            page row index, starting from index 0
     * @param thePageColIndex
     *            page column index, starting from index 0
     * @param theAttributeSet
     *            attribute set to be used by printing job
     * @param theScaleFactor
     *            positive scaling factor value
     * 
     * @see #paintTargetComponent(Graphics2D)
     */
    protected void printTargetComponent(Graphics2D the2DGraphics, int thePageRowIndex, int thePageColIndex, AttributeSet theAttributeSet, float theScaleFactor) {

        final Dimension theComponentSize;
        float theHorizontalAlignmentFactor = 0.0f;
        float theVerticalAlignmentFactor = 0.0f;
        // Decided from the page grid as it is now, so with USE_IMAGE_IF_MULTIPAGE the grid must
        // already be computed.
        final boolean isToUseImage = isToUseImage(the2DGraphics, PAGE_GRID_SIZE);
        final boolean isPreviewDisplay = !(the2DGraphics instanceof PrinterGraphics);
        final boolean isWithContentFrame = isToPrintContentFrame(); // draw frame around content
        final boolean isWithPageFrame = isToPrintPageContentFrame();
        int theScaledComponentWidth = 0;
        int theScaledComponentHeight = 0;

        theComponentSize = getTargetComponentPrintSize();

        theScaledComponentWidth = (int) ((theComponentSize.width * theScaleFactor) + 0.5f);
        theScaledComponentHeight = (int) ((theComponentSize.height * theScaleFactor) + 0.5f);

        if (isHorizontallyAlignable()) {
            theHorizontalAlignmentFactor = AlignmentFactorHorizontal.getAlignmentFactor(theAttributeSet);
        }

        if (isVerticallyAlignable()) {
            theVerticalAlignmentFactor = AlignmentFactorVertical.getAlignmentFactor(theAttributeSet);
        }

        if (thePageRowIndex == 0) {
            // leave the empty space at the top of the first page
            DECORATION_OPTIONS.pageContentRectangle.y += getEmptySpaceAtFirstPageTop();
        }

        // Image mode is used only on real printer graphics. On-screen previews always paint with
        // vector graphics, whatever the print mode is.
        if (isToUseImage && !isPreviewDisplay) {
            drawComponentImage(the2DGraphics, DECORATION_OPTIONS.pageContentRectangle, theScaledComponentWidth, theScaledComponentHeight,
                    theScaleFactor, PAGE_GRID_SIZE, thePageRowIndex, thePageColIndex,
                    theHorizontalAlignmentFactor, theVerticalAlignmentFactor, isWithContentFrame);
        }
        else {
            // Wraps the graphics before painting. The image path wraps its own image graphics
            // instead.
            the2DGraphics = prepareScalableGraphics(the2DGraphics);
            paintComponent(the2DGraphics, DECORATION_OPTIONS.pageContentRectangle, theScaledComponentWidth, theScaledComponentHeight,
                    theScaleFactor, PAGE_GRID_SIZE, thePageRowIndex, thePageColIndex,
                    theHorizontalAlignmentFactor, theVerticalAlignmentFactor, isWithContentFrame);
        }
    }

    //------------------------- Private Methods---------------------------------

    /**
     * Build the decoration frame for a decorated <code>JFrame</code> or <code>JDialog</code>.
     * 
     * @param theComponentToBePrinted
     *            original Component to be printed
     * @return decoration frame, or <code>null</code> if the component is not a decorated <code>JFrame</code> or <code>JDialog</code>
     * 
     * @see WindowDecorationInternalFrame
     */
    private JInternalFrame buildWindowDecorationInternalFrame(Component theComponentToBePrinted) {

        JInternalFrame theInternalFrame = null;
        boolean isChangedLAF = false;

        // The look and feel is switched around construction so that the internal frame installs
        // the native UI delegates. The original look and feel is restored only when the switch
        // succeeded.
        if (NATIVE_LOOK_AND_FEEL != null) {
            isChangedLAF = setLookAndFeel(NATIVE_LOOK_AND_FEEL);
        }

        if (theComponentToBePrinted instanceof JFrame) {

            if (!((JFrame) theComponentToBePrinted).isUndecorated()) {

                theInternalFrame = new WindowDecorationInternalFrame((JFrame) theComponentToBePrinted);
            }
        }
        else if (theComponentToBePrinted instanceof JDialog) {

            if (!((JDialog) theComponentToBePrinted).isUndecorated()) {

                theInternalFrame = new WindowDecorationInternalFrame((JDialog) theComponentToBePrinted);
            }

        }

        if (isChangedLAF) {
            setLookAndFeel(CURRENT_LOOK_AND_FEEL);
        }

        return theInternalFrame;
    }

    /**
     * Get system's native Look And Feel.
     * 
     * @return <code>LookAndFeel</code> system's native Look And Feel; <code>null</code> if current LAF is native LAF or the native LAF cannot be loaded.
     */
    private static LookAndFeel getNativeLookAndFeel() {

        final LookAndFeel theCurrentLAF = UIManager.getLookAndFeel();
        LookAndFeel theNativeLAF = null;
        ClassLoader theClassLoader = null;
        Class theNativeLAFClass = null;

        // When the current look and feel is already native, null is returned so that no switch
        // happens while painting.
        if (!theCurrentLAF.isNativeLookAndFeel()) {

            try {
                theClassLoader = GenericComponentPrinter.class.getClassLoader();
                // Loads the class through this class's own loader, not the context loader; any
                // failure here, including a LinkageError, is caught as a Throwable and yields
                // null, so printing falls back to the current look and feel.
                theNativeLAFClass = theClassLoader.loadClass(UIManager.getSystemLookAndFeelClassName());
                theNativeLAF = (LookAndFeel) theNativeLAFClass.newInstance();

            }
            catch (Throwable theThrowable) {
                theNativeLAF = null;
            }
        }

        return theNativeLAF;
    }

    /**
     * Indicate whether image printing should be used according to the print mode: always for <code>USE_IMAGE</code>, for more than one page with
     * <code>USE_IMAGE_IF_MULTIPAGE</code>, never otherwise.
     * 
     * @param the2DGraphics
     * @param thePageGridSize
     * @return <code>true</code> if the component is to be printed as image
     */
    private boolean isToUseImage(Graphics2D the2DGraphics, Dimension thePageGridSize) {

        if (PRINT_MODE == USE_IMAGE_IF_MULTIPAGE) {

            if ((thePageGridSize.width * thePageGridSize.height) > 1) {
                return true;
            }
            else {
                return false;
            }

        }
        else if (PRINT_MODE == USE_IMAGE) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Set the size of empty blank in the bottom of the last page.
     * 
     * @param theEmptySpace
     *            size of blank for unused space in the last page.
     */
    private void setEmptySpaceAtLastPageBottom(int theEmptySpace) {
        emptySpaceAtLastPageBottom = theEmptySpace;
    }

    /**
     * Set Look And Feel (LAF) for the whole application.
     * 
     * @param theLAF
     *            Look And Feel instance
     * @return <code>true</code> if theLAF is set successfully; otherwise, <code>false</code>.
     * 
     * @see #getNativeLookAndFeel()
     */
    private static boolean setLookAndFeel(LookAndFeel theLAF) {

        boolean isSuccessful = false;

        try {
            UIManager.setLookAndFeel(theLAF);
            isSuccessful = true;
        }
        catch (Exception theException) { /* nothing to do */
        }

        return isSuccessful;
    }
}
