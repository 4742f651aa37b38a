package jpdf.gui.controller;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.util.Locale;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.NumberUp;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jpdf.attribute.NumberUpPrintPageEdges;
import jpdf.gui.PrintInfoHolder;
import jpdf.gui.UpdatableDisplay;
import jpdf.gui.preview.AbstractPageImageDisplayPanel;
import jpdf.gui.preview.PageSetupPreviewPanel;
import jpdf.gui.preview.PreviewPageSetupControlPanel;
import jpdf.manage.ResourceAdministrator;
import jpdf.utility.PrintUtility;
import jpdf.wrap.PageUpPrintableWrapper;

import priritec.gui.constant.FontConstant;
import priritec.gui.layout.ColLayout;
import priritec.gui.plaf.PlafPainter;

/**
 * The class NumberUpPanel represents the print controller to set the job
 * number-up and various options for the actual printing.
 *
 * @see           javax.print.attribute.standard.NumberUp
 * @see           jpdf.gui.PrintInfoHolder
 * @see           jpdf.gui.UpdatableDisplay
 * @see           jpdf.gui.controller.AbstractRadioButtonPanel
 * @see           jpdf.wrap.PageUpPrintableWrapper
 */
public class NumberUpPanel extends AbstractRadioButtonPanel implements UpdatableDisplay
{
    // selectionObserver of type SelectionObserver
    private SelectionObserver selectionObserver = null;

    /**
     * The PreviewNumberUpDrawer represents the drawer to draw page contents for
     * number up preview.
     */
    private class PreviewNumberUpDrawer extends PageSetupPreviewPanel.PreviewPageContentDrawer
    {
        /**
         * Null until setPageCount is called with a count other than 1; drawPageContents reads it
         * only when pageCount is not 1.
         */
        private PageUpPrintableWrapper.PageUpParamHolder pageUpParamHolder = null;
        private boolean toPrintEdges = true;
        private int pageCount = 1;

        /**
         * Draw logical print description on logical page in the physical page
         * format.
         *
         * @param the2DGraphics  The buffered image graphics of the type Graphics2D
         *                      to draw print description content.
         * @param thePageFormat The logical page format.
         * @param thePrintableRectangle The logical printable rectangle.
         * @param theZoomFactor The zoom factor.
         * @param theLineDelta The space between two line in logical page.
         */
        protected void drawTextLines(Graphics2D the2DGraphics,
                                     PageFormat thePageFormat,
                                     Rectangle thePrintableRectangle,
                                     float theZoomFactor,
                                     int theLineDelta)
        {
            // The added 1 moves the lines one pixel inside the scaled printable rectangle, and the
            // end positions subtract 1 to keep them inside on the other side.
            int thePrintableXPos = (int)(thePrintableRectangle.x * theZoomFactor) + 1;
            int thePrintableYPos = (int)(thePrintableRectangle.y * theZoomFactor) + 1;
            int thePrintableWidth = (int)(thePrintableRectangle.width *
                                            theZoomFactor);
            int thePrintableHeight = (int)(thePrintableRectangle.height *
                                            theZoomFactor);
            int theEndXPos = thePrintableXPos + thePrintableWidth - 1;
            int theEndYPos = thePrintableYPos + thePrintableHeight - 1;

            the2DGraphics.setColor(Color.BLACK);

            // Draws horizontal lines spaced theLineDelta apart to stand in for text; a delta of 0
            // or less would never end, which is why drawPageContents keeps it at 2 or more.
            for (; thePrintableYPos < theEndYPos; thePrintableYPos += theLineDelta)
            {
                the2DGraphics.drawLine(thePrintableXPos, thePrintableYPos,
                                       theEndXPos, thePrintableYPos);
            }
        }

        /**
         * Draw the properly and clipped area of logical page on the specified
         * image graphics in physical page format.
         *
         * @param theImageGraphics  The buffered image graphics of the type
         *                          Graphics2D to draw print description content.
         * @param thePageFormat The physical page format.
         * @param thePrintableRectangle The physical printable rectangle.
         * @param thePreviewZoomFactor The zoom factor.
         * @param isEnvelope Flag to use printable area as envelope if it is true.
         *                   Otherwise use the printable area as physical area.
         */
        protected void drawPageContents(Graphics2D theImageGraphics,
                                        PageFormat thePageFormat,
                                        Rectangle thePrintableRectangle,
                                        float thePreviewZoomFactor,
                                        boolean isEnvelope)
        {
            // A 36-point margin is half an inch at 72 points per inch, the same margin applied to
            // the physical attribute set in createPhysicalPrintInfoHolder.
            final int PHYSICAL_MARGIN = 36;
            final int TWO_PHYSICAL_MARGIN = 2 * PHYSICAL_MARGIN;
            final int TEXT_LINE_DELTA = 6;
            final int PAGE_NO_WIDTH = 17;
            final int PAGE_NO_HEIGHT = 15;

            Dimension theLogicalPageGrid = null;
            float thePageUpZoomFactor = 0.0f;
            float theCombinedZoomFactor = 0.0f;
            int thePhysicalImageableStart = 0;
            int theLogicalWidth = 0;
            int theLogicalHeight = 0;
            int thePageNo = 0;
            int theLineDelta = TEXT_LINE_DELTA;
            int thePageNoStartX = 0;
            int thePageNoStartY = 0;
            int theAlignX = 0;
            int theAlignY = 0;
            int thePageNoOffset = 0;

            // A single page per sheet is drawn as one logical page at preview scale, with no grid,
            // edges or page numbers.
            if (pageCount == 1)
            {
                drawTextLines(theImageGraphics,
                              LOGICAL_PAGE_FORMAT,
                              LOGICAL_PRINTABLE_RECTANGLE,
                              thePreviewZoomFactor,
                              theLineDelta);

                return;
            }

            theLogicalPageGrid = pageUpParamHolder.logicalPageGrid;
            thePageUpZoomFactor = pageUpParamHolder.scaleFactor;
            // Scales logical points straight to preview pixels, e.g. a page-up factor of 0.5 with
            // a preview factor of 0.4 gives 0.2.
            theCombinedZoomFactor = (thePageUpZoomFactor * thePreviewZoomFactor);

            theLogicalWidth = (int)(LOGICAL_PAGE_FORMAT.getWidth() *
                                  theCombinedZoomFactor);
            theLogicalHeight = (int)(LOGICAL_PAGE_FORMAT.getHeight() *
                                   theCombinedZoomFactor);

            // Centers the page number box in each logical cell, e.g. a 120-pixel-wide cell gives
            // (120 - 17) / 2 = 51.
            thePageNoStartX = (theLogicalWidth - PAGE_NO_WIDTH) / 2;
            thePageNoStartY = (theLogicalHeight - PAGE_NO_HEIGHT) / 2;

            // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
            thePhysicalImageableStart = (int)((float)PHYSICAL_MARGIN *
                                              thePreviewZoomFactor + 0.5f);

            theImageGraphics.translate(thePhysicalImageableStart,
                                       thePhysicalImageableStart);

            // Only positive alignment offsets shift the grid; zero or negative offsets leave it at
            // the margin.
            if (pageUpParamHolder.alignmentOffsets.width > 0)
            {
                theAlignX = (int)(pageUpParamHolder.alignmentOffsets.width *
                                       thePreviewZoomFactor + 0.5f);
            }

            if (pageUpParamHolder.alignmentOffsets.height > 0)
            {
                theAlignY = (int)(pageUpParamHolder.alignmentOffsets.height *
                                       thePreviewZoomFactor + 0.5f);
            }

            theImageGraphics.translate(theAlignX, theAlignY);
            // Clears the clip so the grid is not cut off by a clip set earlier on this graphics.
            theImageGraphics.setClip(null);

            // Line spacing shrinks with the page-up scale, e.g. 6 * 0.5 + 0.5 gives 3, and is held
            // at a minimum of 2 so the line loop always advances.
            theLineDelta = (int)(theLineDelta * thePageUpZoomFactor + 0.5f);

            if (theLineDelta < 2)
            {
                theLineDelta = 2;
            }

            // Cells are filled row by row, left to right, so page numbers rise in reading order.
            for (int thePageRow = 0; thePageRow < theLogicalPageGrid.height;
                     thePageRow++)
            {
                for (int thePageCol = 0; thePageCol < theLogicalPageGrid.width;
                         thePageCol++)
                {
                    // Print logical text lines.
                    drawTextLines(theImageGraphics,
                                  thePageFormat,
                                  LOGICAL_PRINTABLE_RECTANGLE,
                                  theCombinedZoomFactor,
                                  theLineDelta);

                    if (toPrintEdges)
                    {
                        theImageGraphics.setColor(Color.BLUE);
                        theImageGraphics.drawRect(0, 0,
                                                  theLogicalWidth,
                                                  theLogicalHeight);
                    }

                    // Draw page number for illustration.
                    theImageGraphics.setFont(FontConstant.BIG_BOLD_FIXED_FONT);
                    theImageGraphics.setColor(Color.WHITE);
                    theImageGraphics.fillRect(thePageNoStartX,
                                              thePageNoStartY,
                                              PAGE_NO_WIDTH,
                                              PAGE_NO_HEIGHT);

                    theImageGraphics.setColor(Color.BLACK);
                    theImageGraphics.drawRect(thePageNoStartX,
                                              thePageNoStartY,
                                              PAGE_NO_WIDTH,
                                              PAGE_NO_HEIGHT);
                    theImageGraphics.setColor(Color.RED);

                    thePageNo++;

                    // Shifts one-digit numbers further right so they sit near the middle of the
                    // 17-pixel box.
                    thePageNoOffset = (thePageNo < 10) ? 5 : 1;
                    theImageGraphics.drawString(Integer.toString(thePageNo),
                                                thePageNoStartX + thePageNoOffset,
                                                thePageNoStartY + 12);

                    // Each cell moves the origin one logical width to the right; the row-end
                    // translate undoes the whole row's shift and moves down one height.
                    theImageGraphics.translate(theLogicalWidth, 0);
                }

                // Undoes the column moves of the finished row, e.g. 3 columns of 80 pixels move
                // back 240, then steps down one cell height.
                theImageGraphics.translate(-(theLogicalWidth *
                                           theLogicalPageGrid.width),
                                           theLogicalHeight);
            }
        }

        /**
         * Set page-count for the page-up printing.
         *
         * @param thePageCount The number of pages to be printed in one physical
         *                     sheet of paper.
         */
        private void setPageCount(int thePageCount)
        {
            PrintInfoHolder theInfoHolder = getPrintInfoHolder();
            PrintRequestAttributeSet theLogicalAttributeSet =
                theInfoHolder.getAttributeSet();
            PrintRequestAttributeSet thePreviewAttributeSet =
                physicalInfoHolder.getAttributeSet();

            this.pageCount = thePageCount;

            if (thePageCount == 1)
            {
                // With one page per sheet, the preview uses the logical attributes unchanged; with
                // more pages it uses the physical attributes built by the page-up wrapper.
                thePreviewAttributeSet.addAll(theLogicalAttributeSet);
            }
            else
            {
                // The previous holder is passed in so the wrapper may reuse it.
                pageUpParamHolder =
                    PageUpPrintableWrapper.buildPageUpParamHolder(theLogicalAttributeSet,
                                                                  thePageCount,
                                                                  pageUpParamHolder);

                thePreviewAttributeSet.addAll(pageUpParamHolder.physicalAttributeSet);
            }
        }

        /**
         * Set whether to print page edges or not.
         *
         * @param isToPrint The status flag to print edges of the page if it is true.
         */
        private void setToPrintEdges(boolean isToPrint)
        {
            this.toPrintEdges = isToPrint;
        }
    }

    /**
     * The PreviewNumberUpControlPanel represents the number up preview panel
     * and the preview control panel.
     */
    private class PreviewNumberUpControlPanel extends PreviewPageSetupControlPanel
    {
        /**
         * Constructs the number up panel with PreviewNumberUpDrawer design used
         * for Textual Content.
         *
         * @param thePreferredSize The preferred size for preview display.
         */
        public PreviewNumberUpControlPanel(Dimension thePreferredSize)
        {
            super(thePreferredSize);
        }

        /**
         * Constructs the number up panel with PreviewNumberUpDrawer design used
         * for Textual Content.
         *
         * @param theLocale The locale to use for this class.
         * @param thePreferredSize The preferred size for preview display.
         */
        public PreviewNumberUpControlPanel(Locale theLocale, Dimension thePreferredSize)
        {
            super(theLocale, thePreferredSize);
        }

        /**
         * Factory method to create page setup preview panel for drawing content in
         * number up preview.
         *
         * @return The created preview number up preview panel.
         */
        protected PageSetupPreviewPanel createDisplayPanel()
        {
            return new PageSetupPreviewPanel(PREVIEW_NUMBER_UP_DRAWER);
        }
    }

    /**
     * The RadioButtonActionListener represents the action listener for
     * clicking of page-up radio button.
     */
    private class RadioButtonActionListener implements ActionListener
    {
        /**
         * Invoked when the user clicks the radio button.
         * Update the selectionObserver with page-count, to allow it to renew
         * requirements related value(s).
         *
         * @param theEvent Input action event for the selected radio button.
         */
        public void actionPerformed(ActionEvent theEvent)
        {
            SelectionObserver theObserver = getSelectionObserver();
            JRadioButton theRadioButton = (JRadioButton)theEvent.getSource();
            // The button text is the page count, so button labels must stay plain integers or
            // parseInt throws.
            int thePageCount = Integer.parseInt(theRadioButton.getText());

            // The drawer is updated before the redraw, so the preview shows the new count.
            PREVIEW_NUMBER_UP_DRAWER.setPageCount(thePageCount);
            updateDisplay();

            if (theObserver != null)
            {
                theObserver.selectedNumberUp(thePageCount);
            }
        }
    }

    /**
     * The SelectionObserver represents the observer notified of the number
     * up selection by the user.
     */
    public static interface SelectionObserver
    {
        /**
         * Notify when page count is selected with number up clicked.
         *
         * @param thePageCount The number of pages to print in physical sheet.
         */
        public void selectedNumberUp(int thePageCount);
    }

    // PREVIEW_NUMBER_UP_DRAWER of type PreviewNumberUpDrawer
    private final PreviewNumberUpDrawer PREVIEW_NUMBER_UP_DRAWER = new PreviewNumberUpDrawer();

    // PREVIEW_WIDTH of type int
    private static final int PREVIEW_WIDTH = 200;
    // PIXES_PER_INCH of type int
    private static final int PIXES_PER_INCH = 72;
    // LOGICAL_PAGE_FORMAT of type PageFormat
    private final PageFormat LOGICAL_PAGE_FORMAT = new PageFormat();
    // LOGICAL_PRINTABLE_RECTANGLE of type Rectangle
    private final Rectangle LOGICAL_PRINTABLE_RECTANGLE = new Rectangle();

    // physicalInfoHolder of type PrintInfoHolder
    private PrintInfoHolder physicalInfoHolder = null;
    // previewControlPanel of type PreviewNumberUpControlPanel
    private PreviewNumberUpControlPanel previewControlPanel = null;
    // printEdgesCheckBox of type JCheckBox
    private JCheckBox printEdgesCheckBox = null;

    /**
     * Constructs the number-up controller panel with from job arrangement.
     */
    public NumberUpPanel()
    {
        this(null, "Layout");
    }

    /**
     * Constructs the number up controller panel with localized job arrangement.
     *
     * @param theLocale The locale to use for this panel.
     */
    public NumberUpPanel(Locale theLocale)
    {
        this(theLocale, ResourceAdministrator.getLocalizedString("layout"));
    }

    /**
     * Constructs the number-up controller panel with name for job arrangement.
     * It also constructs preview panel associated with PreviewNumberUpDrawer.
     *
     * @param theLocale The locale to use for this panel.
     * @param theName   The name to appear in TitledBorder for number up panel.
     */
    public NumberUpPanel(Locale theLocale, String theName)
    {
        super(theName);

        initializeContents(theLocale);
    }

    /**
     * Returns the selection observer for the number up.
     *
     * @return The selection observer.
     */
    public SelectionObserver getSelectionObserver()
    {
        return selectionObserver;
    }

    /**
     * Returns the selected page-count from the user.
     *
     * @return The selected page count.
     */
    public int getSelectedPageCount()
    {
        // Button 0 is the fixed "1" button; button i for i of 1 or more maps to supported count i
        // - 1.
        int theSelectedButtonIndex = getSelectedButtonIndex();

        if (theSelectedButtonIndex == 0)
        {
            return 1;
        }

        return PageUpPrintableWrapper.getSupportedPageCounts()[theSelectedButtonIndex - 1];
    }

    /**
     * Initializes print options according to the specified object holding
     * information for agent that uses print APIs.
     *
     * @param theInfoHolder The print information holder for the print request.
     */
    public void initializePrintOptions(PrintInfoHolder theInfoHolder)
    {
        PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
        JRadioButton[] theButtonList = null;
        NumberUp theNumberUpAttribute = null;
        boolean isToPrintEdges = false;
        int[] thePageUpCountList = null;
        int thePageUpCount = 1;

        theNumberUpAttribute = (NumberUp)theAttributeSet.get(NumberUp.class);

        // The preview gets its own copy of the attributes, so preview changes do not alter the
        // caller's set.
        getPreviewControlPanel().initializePrintOptions(createPhysicalPrintInfoHolder(theInfoHolder));

        // Starts from the "1" button so a selection from an earlier initialization does not remain.
        this.getButtonList()[0].setSelected(true);

        // A NumberUp value that is not in the supported list selects no other button, so the "1"
        // button stays selected while the preview still draws that value.
        if (theNumberUpAttribute != null)
        {
            thePageUpCount = theNumberUpAttribute.getValue();
            theButtonList = this.getButtonList();
            thePageUpCountList = PageUpPrintableWrapper.getSupportedPageCounts();

            for (int ii = 0; ii < thePageUpCountList.length; ii++)
            {
                if (thePageUpCountList[ii] == thePageUpCount)
                {
                    // The offset of 1 skips the "1" button at index 0.
                    theButtonList[ii + 1].setSelected(true);

                    break;
                }
            }
        }

        isToPrintEdges = NumberUpPrintPageEdges.isToPrintPageEdges(theAttributeSet);
        getPrintEdgesCheckBox().setSelected(isToPrintEdges);
        PREVIEW_NUMBER_UP_DRAWER.setPageCount(thePageUpCount);
        PREVIEW_NUMBER_UP_DRAWER.setToPrintEdges(isToPrintEdges);

        // Refreshes the logical page format and printable rectangle that the drawer reads.
        PrintUtility.updatePageFormat(theAttributeSet, LOGICAL_PAGE_FORMAT);
        AbstractPageImageDisplayPanel.updatePrintableRectangle(LOGICAL_PAGE_FORMAT,
                                                               LOGICAL_PRINTABLE_RECTANGLE);

        initializeUpdatableContainer(theInfoHolder);
    }

    /**
     * Square this number up preview to its height.
     */
    public void squarePreviewToHeight()
    {
        PreviewNumberUpControlPanel thePreviewControlPanel =
            getPreviewControlPanel();
        int theHeight = thePreviewControlPanel.getHeight();

        setPreviewPreferredSize(theHeight);
    }

    /**
     * Set preferred size for number up preview panel.
     *
     * @param theSize The size to be set.
     */
    public void setPreviewPreferredSize(int theSize)
    {
        // Keeps the preview at least 250 pixels square, even when the height has not been laid out
        // yet and is 0.
        if (theSize < 250)
        {
            theSize = 250;
        }

        getPreviewControlPanel().setPreferredSize(new Dimension(theSize, theSize));
    }

    /**
     * Set the selection observer for number up selection.
     *
     * @param theObserver The observer of the selection of the number up.
     */
    public void setSelectionObserver(SelectionObserver theObserver)
    {
        selectionObserver = theObserver;

        // Sends the current selection at once so a new observer starts in step with the panel.
        if (theObserver != null)
        {
            theObserver.selectedNumberUp(getSelectedPageCount());
        }
    }

    /**
     * Update the content of page.
     */
    public void updateDisplay()
    {
        getPreviewControlPanel().updateDisplay();
    }

    /**
     * Updates print options according to input by this panel.
     *
     * @param theInfoHolder The holder of the print information for the print
     *                      request.
     */
    public boolean updatePrintOptions(PrintInfoHolder theInfoHolder)
    {
        PrintRequestAttributeSet theAttributeSet = theInfoHolder.getAttributeSet();
        int theSelectedPageCount = getSelectedPageCount();

        // One page per sheet is shown by leaving NumberUp out of the set, not by adding
        // NumberUp(1).
        if (theSelectedPageCount == 1)
        {
            theAttributeSet.remove(NumberUp.class);
        }
        else
        {
            theAttributeSet.add(new NumberUp(theSelectedPageCount));
        }

        // The edges flag is always written, even for one page per sheet, where it has no effect.
        theAttributeSet.add(getPrintEdgesCheckBox().isSelected() ? NumberUpPrintPageEdges.TRUE
                                                                 : NumberUpPrintPageEdges.FALSE);

        return true;
    }

    private JPanel createNumberUpControlPanel(Locale theLocale)
    {
        JPanel theControlPanel = new JPanel(new ColLayout(1, 7));

        theControlPanel.add(createPagesPerSheetPanel(theLocale));
        theControlPanel.add(createPrintEdgesCheckBox(theLocale));

        return theControlPanel;
    }

    private JRadioButton[] createPageCountRadioButtonList()
    {
        JRadioButton[] theRadioButtonList = null;
        ActionListener theActionListener = new RadioButtonActionListener();
        ButtonGroup theButtonGroup = getButtonGroup();
        int[] theSupportedValues =
            PageUpPrintableWrapper.getSupportedPageCounts();
        int theIndex = 0;

        // One slot more than the supported counts, for the fixed "1" button at index 0.
        theRadioButtonList = new JRadioButton[theSupportedValues.length + 1];
        theRadioButtonList[0] = new JRadioButton("1");
        theRadioButtonList[0].addActionListener(theActionListener);
        theButtonGroup.add(theRadioButtonList[0]);

        for (int ii = 0; ii < theSupportedValues.length; ii++)
        {
            theIndex = ii + 1;
            theRadioButtonList[theIndex] =
                new JRadioButton(Integer.toString(theSupportedValues[ii]));
            theRadioButtonList[theIndex].addActionListener(theActionListener);
            theButtonGroup.add(theRadioButtonList[theIndex]);
        }

        // Defaults to one page per sheet; initializePrintOptions may change the selection
        // afterwards.
        theRadioButtonList[0].setSelected(true);

        return theRadioButtonList;
    }

    private JPanel createPagesPerSheetPanel(Locale theLocale)
    {
        JRadioButton[] theRadioButtonList = createPageCountRadioButtonList();
        JPanel thePanel = createGridRadioButtonsPanel(theRadioButtonList, 4);
        String theTitle = null;

        if (theLocale == null)
        {
            theTitle = "Pages per Sheet";
        }
        else
        {
            theTitle = ResourceAdministrator.getLocalizedString("pagesPerSheet");
        }

        thePanel.setBorder(BorderFactory.createTitledBorder(theTitle));

        return thePanel;
    }

    private PrintInfoHolder createPhysicalPrintInfoHolder(PrintInfoHolder theLogicalInfoHolder)
    {
        PrintRequestAttributeSet thePhysicalAttributeSet = new HashPrintRequestAttributeSet();

        // Copies the logical attributes into a new set, then adjusts only this copy for the
        // physical preview.
        thePhysicalAttributeSet.addAll(theLogicalInfoHolder.getAttributeSet());
        PrintUtility.updateAttributeSet(false,
                                        0.5f,
                                        thePhysicalAttributeSet,
                                        false);

        physicalInfoHolder =
            new PrintInfoHolder(thePhysicalAttributeSet,
                                theLogicalInfoHolder.getDocFlavor(),
                                theLogicalInfoHolder.getPrintServiceSetter(),
                                theLogicalInfoHolder.getSelectedPrintService(),
                                theLogicalInfoHolder.getAdditionalInfoObject());

        return physicalInfoHolder;
    }

    private PreviewPageSetupControlPanel createPreviewControlPanel(Locale theLocale)
    {
        // The height of 10 is a placeholder; setPreviewPreferredSize enforces a square of at least
        // 250.
        final Dimension thePreviewSize = new Dimension(PREVIEW_WIDTH, 10);

        previewControlPanel =
            new PreviewNumberUpControlPanel(theLocale, thePreviewSize);
        previewControlPanel.setBackground(PlafPainter.CONTROL_SHADOW_COLOR);
        previewControlPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        previewControlPanel.setMediaLabelVisible(false);

        return previewControlPanel;
    }

    private JCheckBox createPrintEdgesCheckBox(Locale theLocale)
    {
        String theTitle = null;

        if (theLocale == null)
        {
            theTitle = "Print Edges";
        }
        else
        {
            theTitle = ResourceAdministrator.getLocalizedString("printEdges");
        }

        printEdgesCheckBox = new JCheckBox(theTitle);
        // Starts checked to match the drawer's default of true; initializePrintOptions then sets
        // it from the attribute set.
        printEdgesCheckBox.setSelected(true);
        printEdgesCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent theEvent)
            {
                JCheckBox theCheckBox = (JCheckBox)theEvent.getSource();

                PREVIEW_NUMBER_UP_DRAWER.setToPrintEdges(theCheckBox.isSelected());
                updateDisplay();
            }
        });

        return printEdgesCheckBox;
    }

    private PreviewNumberUpControlPanel getPreviewControlPanel()
    {
        return previewControlPanel;
    }

    private JCheckBox getPrintEdgesCheckBox()
    {
        return printEdgesCheckBox;
    }

    private void initializeContents(Locale theLocale)
    {
        setLayout(new BorderLayout());
        setBorder(EMPTY_BORDER);

        add(createNumberUpControlPanel(theLocale), BorderLayout.CENTER);
        // The preview panel must exist before initializePrintOptions, which calls it through
        // getPreviewControlPanel.
        add(createPreviewControlPanel(theLocale), BorderLayout.WEST);
    }
}
