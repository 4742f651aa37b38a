package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Locale;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import jpdf.attribute.PageFootDocument;
import jpdf.attribute.PageFootNotes;
import jpdf.attribute.PageFooterAttribute;
import jpdf.attribute.PageHeadDocument;
import jpdf.attribute.PageHeadNotes;
import jpdf.attribute.PageHeaderAttribute;
import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.component.AutoFocusTabbedPane;
import jpdf.gui.component.PrintParameterMarkerToolBarPanel;
import jpdf.gui.controller.HeaderFooterDateFormatPanel;
import jpdf.gui.controller.HeaderFooterInputController;
import jpdf.gui.controller.HeaderFooterTimeFormatPanel;
import jpdf.gui.controller.PageFootDocumentPanel;
import jpdf.gui.controller.PageFootNotesPanel;
import jpdf.gui.controller.PageFooterLinePanel;
import jpdf.gui.controller.PageFooterOnFirst2LastPagesPanel;
import jpdf.gui.controller.PageHeadDocumentPanel;
import jpdf.gui.controller.PageHeadNotesPanel;
import jpdf.gui.controller.PageHeaderLinePanel;
import jpdf.gui.controller.PageHeaderOnFirst2LastPagesPanel;
import jpdf.gui.dialog.PrintDialogPreferences;
import jpdf.gui.preview.PageHeaderFooterPreviewPanel;
import jpdf.manage.ResourceAdministrator;

import priritec.gui.constant.FontConstant;
import priritec.gui.layout.ColLayout;
import priritec.gui.layout.FullColLayout;
import priritec.gui.layout.RowLayout;

/**
 * Presents a Page Header Footer editor panel that contains preview displays and data entry fields to specify: the page
 *   Header Notes, the Header Line, the Header Centering, the page Footer Notes, the Footer Line, the Footer Centering,
 *   the Date and Time Formats.
 *
 */
public class Notes_3_ContainerPanel extends AbstractPrintOptionsContainerPanel implements InitializableDisplay {

    @SuppressWarnings("javadoc")
    private static final int HEADER_PANEL_INDEX = 0;

    @SuppressWarnings("javadoc")
    private static final int FOOTER_PANEL_INDEX = 1;

    @SuppressWarnings("javadoc")
    private static final int HEAD_LINE_PANEL_INDEX = 2;

    @SuppressWarnings("javadoc")
    private static final int FOOT_LINE_PANEL_INDEX = 3;

    @SuppressWarnings("javadoc")
    private static final int HEAD_PAGE_PANEL_INDEX = 4;

    @SuppressWarnings("javadoc")
    private static final int FOOT_PAGE_PANEL_INDEX = 5;

    @SuppressWarnings("javadoc")
    private static final int DATE_FORMAT_INDEX = 6;

    @SuppressWarnings("javadoc")
    private static final int TIME_FORMAT_INDEX = 7;

    @SuppressWarnings("javadoc")
    private static final int PANEL_COUNT = 8;

    /**
     * Used to specify the options to use in the construction of the {@link Notes_3_ContainerPanel}
     *
     */
    public static class ConstructionOptions {
        /**
         * Says to update the printing parameter attribute set immediately upon required changes.
         */
        public boolean updatedImmediately = false;

        /**
         * Specifies to update the data in the controller display if a document content is changed elsewhere.
         */
        public boolean updatedWhenChanged = false;

        /**
         * Indicates to create a tabbed panel.
         */
        public boolean tabbed = true;

        /**
         * Indicates to minimize the panel height.
         */
        public boolean toMinimizeHeight = false;

        /**
         * Indicates to provide a preview display for the notes.
         */
        public boolean previewIncluded = true;

        /**
         * Constructs an object used to specify the options to use in the construction of the
         *   {@link Notes_3_ContainerPanel}.
         *
         * @param isUpdatedImmediately Indicates to update the print request attribute immediately if a change is entered
         *           into the display.
         */
        public ConstructionOptions(final boolean isUpdatedImmediately) {
            updatedImmediately = isUpdatedImmediately;
        }

        /**
         * Constructs an object used to specify the options to use in the construction of the
         *   {@link Notes_3_ContainerPanel}.
         *
         * @param isUpdatedImmediately Indicates to update the print request attribute immediately if a change is entered
         *           into the display.
         * @param isToUpdateWhenChanged Indicates to add a listener to the document to detect if its content is changed.
         * @param isTabbed Indicates to arrange the panel for a tabbed display.
         * @param isToMinimizeHeight Indicates to construct the panel to minimize its height (and increase its width).
         * @param isPreviewIncluded Indicates to provide a preview display.
         */
        public ConstructionOptions(final boolean isUpdatedImmediately, final boolean isToUpdateWhenChanged,
                final boolean isTabbed, final boolean isToMinimizeHeight, final boolean isPreviewIncluded) {
            this.updatedImmediately = isUpdatedImmediately;
            this.updatedWhenChanged = isToUpdateWhenChanged;
            this.tabbed = isTabbed;
            this.toMinimizeHeight = isToMinimizeHeight;
            this.previewIncluded = isPreviewIncluded;
        }
    }

    /**
     * The default font used to display the Header and Footer text as Notes.
     */
    private static final Font DEFAULT_NOTE_FONT = FontConstant.SMALL_FONT;

    /**
     * Constructs a {@link Notes_3_ContainerPanel} using the specified values.
     *
     * @param theAttributeSet The {@link PrintRequestAttributeSet} which contains the print request attributes which
     *           includes the Header, Footer, Header Line, Footer Line, Header and Footer Data entry attributes. A
     *           non-null instance of this object is required to establish the initial field content.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     */
    public Notes_3_ContainerPanel(final PrintRequestAttributeSet theAttributeSet,
            final ConstructionOptions theOptions) {
        this(theAttributeSet, null, "Notes", theOptions);
    }

    /**
     * Constructs a {@link Notes_3_ContainerPanel} using the specified values.
     *
     * @param theAttributeSet The {@link PrintRequestAttributeSet} which contains the print request attributes which
     *           includes the Header, Footer, Header Line, Footer Line, Header and Footer Data entry attributes. A
     *           non-null instance of this object is required to establish the initial field content.
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     */
    public Notes_3_ContainerPanel(final PrintRequestAttributeSet theAttributeSet, final Locale theLocale,
            final ConstructionOptions theOptions) {
        this(theAttributeSet, theLocale, ResourceAdministrator.getLocalizedString("notes"), theOptions);
    }

    /**
     * Constructs a {@link Notes_3_ContainerPanel} using the specified values.
     *
     * @param theAttributeSet The {@link PrintRequestAttributeSet} which contains the print request attributes which
     *           includes the Header, Footer, Header Line, Footer Line, Header and Footer Data entry attributes. A
     *           non-null instance of this object is required to establish the initial field content.
     * @param theName The name to assign to this panel.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     */
    public Notes_3_ContainerPanel(final PrintRequestAttributeSet theAttributeSet, final String theName,
            final ConstructionOptions theOptions) {
        this(theAttributeSet, null, theName, theOptions);
    }

    /**
     * Constructs a {@link Notes_3_ContainerPanel} using the specified values.
     *
     * @param theAttributeSet The {@link PrintRequestAttributeSet} which contains the print request attributes which
     *           includes the Header, Footer, Header Line, Footer Line, Header and Footer Data entry attributes. A
     *           non-null instance of this object is required to establish the initial field content.
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theName The name to assign to this panel.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     */
    public Notes_3_ContainerPanel(final PrintRequestAttributeSet theAttributeSet, final Locale theLocale,
            final String theName, final ConstructionOptions theOptions) {
        // Runs the static builder inside the super call, since no instance fields exist yet; the
        // array it returns is what getPrintOptionsControllerList() hands back later, so every
        // index constant below must match a slot filled there.
        super(theName, buildControllerList(theAttributeSet, theLocale, theOptions));
        initializeContents(theLocale, theOptions);
    }

    /*
     * (non-Javadoc)
     * @see jpdf.gui.InitializableDisplay#initializeDisplay()
     */
    @Override
    public void initializeDisplay() {

        PrintOptionsController[] theControllerList = null;

        theControllerList = getPrintOptionsControllerList();

        // Only the header and footer slots are refreshed; the line, page and format panels are not
        // initialized here.
        if (theControllerList[HEADER_PANEL_INDEX] instanceof InitializableDisplay) {
            ((InitializableDisplay) theControllerList[HEADER_PANEL_INDEX]).initializeDisplay();
        }
        if (theControllerList[FOOTER_PANEL_INDEX] instanceof InitializableDisplay) {
            ((InitializableDisplay) theControllerList[FOOTER_PANEL_INDEX]).initializeDisplay();
        }
    }

    /**
     * Constructs a list of {@code PrintOptionsController} objects.
     *
     * @param theAttributeSet theAttributeSet The {@link PrintRequestAttributeSet} which contains the print request
     *           attributes which includes the Header, Footer, Header Line, Footer Line, Header and Footer Data entry
     *           attributes. A non-null instance of this object is required to establish the initial field content.
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     *
     * @return the array of {@code PrintOptionsController} objects that display the Header and Footer data entry
     *           controls.
     */
    private static PrintOptionsController[] buildControllerList(final PrintRequestAttributeSet theAttributeSet,
            final Locale theLocale, final ConstructionOptions theOptions) {

        // The array holds exactly PANEL_COUNT (8) slots and every index from 0 to 7 is filled
        // below; adding a panel means raising PANEL_COUNT and giving it an unused index, or a slot
        // stays null and the layout methods fail on it.
        PrintOptionsController[] theList = new PrintOptionsController[PANEL_COUNT];
        PageHeaderAttribute theHeaderAttribute = null;
        PageFooterAttribute theFooterAttribute = null;
        boolean isTextPanePreferred = false;

        // Either attribute may be absent from the set, giving null; the builders treat null as "no
        // choice made yet" and fall back to the preference read next.
        theHeaderAttribute = (PageHeaderAttribute) theAttributeSet.get(PageHeaderAttribute.class);
        theFooterAttribute = (PageFooterAttribute) theAttributeSet.get(PageFooterAttribute.class);
        // Only used when the matching attribute is null; an attribute already in the set always
        // decides the panel type, whatever the preference says.
        isTextPanePreferred = PrintDialogPreferences.isToUseTextPaneHeadersFooters();

        theList[HEADER_PANEL_INDEX] = buildHeaderController(theLocale, theHeaderAttribute, theOptions,
                isTextPanePreferred);
        theList[FOOTER_PANEL_INDEX] = buildFooterController(theLocale, theFooterAttribute, theOptions,
                isTextPanePreferred);

        // A null locale picks the constructors without a locale argument rather than passing null
        // on, so each panel applies its own default locale.
        if (theLocale == null) {
            theList[HEAD_LINE_PANEL_INDEX] = new PageHeaderLinePanel(theOptions.updatedImmediately);
            theList[FOOT_LINE_PANEL_INDEX] = new PageFooterLinePanel(theOptions.updatedImmediately);
            theList[HEAD_PAGE_PANEL_INDEX] = new PageHeaderOnFirst2LastPagesPanel(
                    theOptions.updatedImmediately);
            theList[FOOT_PAGE_PANEL_INDEX] = new PageFooterOnFirst2LastPagesPanel(
                    theOptions.updatedImmediately);
            theList[DATE_FORMAT_INDEX] = new HeaderFooterDateFormatPanel(theOptions.updatedImmediately,
                    theOptions.toMinimizeHeight);
            theList[TIME_FORMAT_INDEX] = new HeaderFooterTimeFormatPanel(theOptions.updatedImmediately,
                    theOptions.toMinimizeHeight);
        } else {
            theList[HEAD_LINE_PANEL_INDEX] = new PageHeaderLinePanel(theLocale,
                    theOptions.updatedImmediately);
            theList[FOOT_LINE_PANEL_INDEX] = new PageFooterLinePanel(theLocale,
                    theOptions.updatedImmediately);
            theList[HEAD_PAGE_PANEL_INDEX] = new PageHeaderOnFirst2LastPagesPanel(theLocale,
                    theOptions.updatedImmediately);
            theList[FOOT_PAGE_PANEL_INDEX] = new PageFooterOnFirst2LastPagesPanel(theLocale,
                    theOptions.updatedImmediately);
            theList[DATE_FORMAT_INDEX] = new HeaderFooterDateFormatPanel(theLocale,
                    theOptions.updatedImmediately, theOptions.toMinimizeHeight);
            theList[TIME_FORMAT_INDEX] = new HeaderFooterTimeFormatPanel(theLocale,
                    theOptions.updatedImmediately, theOptions.toMinimizeHeight);
        }

        return theList;
    }

    /**
     * Constructs and returns the specific controller panel to display the Footer data entry.
     *
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theFooterAttribute The {@link PageFooterAttribute} which contains the Footer data entry attribute; may be
     *           {@code null}.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     * @param isTextPanePreferred Indicates to prefer the document display over the notes display when no Footer
     *           attribute is present.
     *
     * @return the specific controller display panel use to display the Footer data entry.
     */
    private static PrintOptionsController buildFooterController(final Locale theLocale,
            final PageFooterAttribute theFooterAttribute, final ConstructionOptions theOptions,
            final boolean isTextPanePreferred) {

        PrintOptionsController theFooterController = null;
        String theName = null;

        if (theLocale == null) {
            if (theFooterAttribute instanceof PageFootNotes) {
                theFooterController = new PageFootNotesPanel(theOptions.updatedImmediately,
                        theOptions.toMinimizeHeight, theOptions.previewIncluded);
            } else if (theFooterAttribute instanceof PageFootDocument) {
                theFooterController = new PageFootDocumentPanel(theOptions.updatedImmediately,
                        theOptions.updatedWhenChanged, theOptions.toMinimizeHeight);
            } else if (theFooterAttribute == null) {
                // With no footer attribute, the document panel is built when text-pane headers are
                // preferred, otherwise the notes panel.
                theFooterController = isTextPanePreferred ? new PageFootDocumentPanel(theOptions.updatedImmediately,
                        theOptions.updatedWhenChanged, theOptions.toMinimizeHeight)
                                : new PageFootNotesPanel(theOptions.updatedImmediately, theOptions.toMinimizeHeight,
                                        theOptions.previewIncluded);
            } else if (theOptions.previewIncluded) {
                // The false flag marks this preview as a footer; the header builder passes true.
                theFooterController = new PageHeaderFooterPreviewPanel("Foot Notes", false);
            } else {
                theFooterController = AbstractPrintOptionsPanel.buildEmptyControllerPanel("Foot Notes");
            }
        } else {
            if (theFooterAttribute instanceof PageFootNotes) {
                theFooterController = new PageFootNotesPanel(theLocale, theOptions.updatedImmediately,
                        theOptions.toMinimizeHeight, theOptions.previewIncluded);
            } else if (theFooterAttribute instanceof PageFootDocument) {
                theFooterController = new PageFootDocumentPanel(theLocale, theOptions.updatedImmediately,
                        theOptions.updatedWhenChanged, theOptions.toMinimizeHeight);
            } else if (theFooterAttribute == null) {
                theFooterController = isTextPanePreferred
                        ? new PageFootDocumentPanel(theLocale, theOptions.updatedImmediately,
                                theOptions.updatedWhenChanged, theOptions.toMinimizeHeight)
                        : new PageFootNotesPanel(theLocale, theOptions.updatedImmediately, theOptions.toMinimizeHeight,
                                theOptions.previewIncluded);
            } else if (theOptions.previewIncluded) {
                theFooterController = new PageHeaderFooterPreviewPanel(theLocale, false);
            } else {
                // The empty panel's name is used as its tab title in the tabbed layout, so it is
                // localized here; the null-locale branch uses the fixed "Foot Notes" instead.
                theName = ResourceAdministrator.getLocalizedString("footnote");
                theFooterController = AbstractPrintOptionsPanel.buildEmptyControllerPanel(theName);
            }
        }

        return theFooterController;
    }

    /**
     * Constructs and returns the specific controller panel to display the Header data entry.
     *
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theHeaderAttribute The {@link PageHeaderAttribute} which contains the Header data entry attribute; may be
     *           {@code null}.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     * @param isTextPanePreferred Indicates to prefer the document display over the notes display when no Header
     *           attribute is present.
     *
     * @return the specific controller display panel use to display the Header data entry.
     */
    private static PrintOptionsController buildHeaderController(final Locale theLocale,
            final PageHeaderAttribute theHeaderAttribute, final ConstructionOptions theOptions,
            final boolean isTextPanePreferred) {

        PrintOptionsController theHeaderController = null;
        String theName = null;

        if (theLocale == null) {
            if (theHeaderAttribute instanceof PageHeadNotes) {
                theHeaderController = new PageHeadNotesPanel(theOptions.updatedImmediately,
                        theOptions.toMinimizeHeight, theOptions.previewIncluded);
            } else if (theHeaderAttribute instanceof PageHeadDocument) {
                theHeaderController = new PageHeadDocumentPanel(theOptions.updatedImmediately,
                        theOptions.updatedWhenChanged, theOptions.toMinimizeHeight);
            } else if (theHeaderAttribute == null) {
                // Mirrors the footer logic: when no header attribute exists the preference chooses
                // between the document and notes panels.
                theHeaderController = isTextPanePreferred
                        ? new PageHeadDocumentPanel(theOptions.updatedImmediately, theOptions.updatedWhenChanged,
                                theOptions.toMinimizeHeight)
                        : new PageHeadNotesPanel(theOptions.updatedImmediately, theOptions.toMinimizeHeight,
                                theOptions.previewIncluded);
            } else if (theOptions.previewIncluded) {
                theHeaderController = new PageHeaderFooterPreviewPanel("Head Notes", true);
            } else {
                theHeaderController = AbstractPrintOptionsPanel.buildEmptyControllerPanel("Head Notes");
            }
        } else {
            if (theHeaderAttribute instanceof PageHeadNotes) {
                theHeaderController = new PageHeadNotesPanel(theLocale, theOptions.updatedImmediately,
                        theOptions.toMinimizeHeight, theOptions.previewIncluded);
            } else if (theHeaderAttribute instanceof PageHeadDocument) {
                theHeaderController = new PageHeadDocumentPanel(theLocale, theOptions.updatedImmediately,
                        theOptions.updatedWhenChanged, theOptions.toMinimizeHeight);
            } else if (theHeaderAttribute == null) {
                theHeaderController = isTextPanePreferred
                        ? new PageHeadDocumentPanel(theLocale, theOptions.updatedImmediately,
                                theOptions.updatedWhenChanged, theOptions.toMinimizeHeight)
                        : new PageHeadNotesPanel(theLocale, theOptions.updatedImmediately, theOptions.toMinimizeHeight,
                                theOptions.previewIncluded);
            } else if (theOptions.previewIncluded) {
                theHeaderController = new PageHeaderFooterPreviewPanel(theLocale, true);
            } else {
                // Localized because this name becomes the tab title when the panels are tabbed.
                theName = ResourceAdministrator.getLocalizedString("headnote");
                theHeaderController = AbstractPrintOptionsPanel.buildEmptyControllerPanel(theName);
            }
        }

        return theHeaderController;
    }

    /**
     * Constructs and returns a {@code JPanel} that contains the GUI elements that cover the Footer Notes Page options,
     * such as the Line, and the Page Numbers.
     *
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     * @param isToMinimizeHeight Indicates to construct the panel to minimize its height (and increase its width).
     *
     * @return the {@code JPanel} that contains the GUI elements that cover the Footer Notes Page options.
     */
    private JPanel createFootNoteOptionsPanel(final PrintOptionsController[] theControllerList,
            final boolean isToMinimizeHeight) {

        JPanel theOptionsPanel = null;

        /* Initialize values. */
        if (isToMinimizeHeight) {
            // A minimized height stacks the page and line options in a single column placed beside
            // the notes; otherwise they sit in a two-column row under them.
            theOptionsPanel = new JPanel(new ColLayout(1, 7));
        } else {
            theOptionsPanel = new JPanel(new RowLayout(2, 7));
        }

        /* Add the items to the panel. */
        theOptionsPanel.add(theControllerList[FOOT_PAGE_PANEL_INDEX].getDisplayComponent());
        theOptionsPanel.add(theControllerList[FOOT_LINE_PANEL_INDEX].getDisplayComponent());

        return theOptionsPanel;
    }

    /**
     * Constructs and returns a {@code JPanel} that contains the GUI elements that cover Date and Time Formats.
     *
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     *
     * @return the {@code JPanel} that contains the GUI elements that cover Date and Time Formats.
     */
    private JPanel createFormatPanel(final PrintOptionsController[] theControllerList) {

        JPanel theFormatPanel = null;
        JPanel theInnerPanel = null;

        theFormatPanel = new JPanel(new BorderLayout());
        // Two rows separated by a 7-pixel gap, one for the date format and one for the time
        // format.
        theInnerPanel = new JPanel(new GridLayout(2, 1, 0, 7));

        /* Add the items to the panel. */
        theInnerPanel.add(theControllerList[DATE_FORMAT_INDEX].getDisplayComponent());
        theInnerPanel.add(theControllerList[TIME_FORMAT_INDEX].getDisplayComponent());

        /* Set the panel name and add the inner panel into the outer panel. */
        theFormatPanel.setName(ResourceAdministrator.getLocalizedString("format"));
        // Placed at NORTH so the two format rows keep their preferred height and stay at the top
        // instead of stretching to fill the tab.
        theFormatPanel.add(theInnerPanel, BorderLayout.NORTH);

        return theFormatPanel;
    }

    /**
     * Constructs and returns a {@code JPanel} that contains the GUI elements that cover the Header Notes Page options,
     * such as the Line, and the Page Numbers.
     *
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     * @param isToMinimizeHeight Indicates to construct the panel to minimize its height (and increase its width).
     *
     * @return the {@code JPanel} that contains the GUI elements that cover the Header Notes Page options.
     */
    private JPanel createHeadNoteOptionsPanel(final PrintOptionsController[] theControllerList,
            final boolean isToMinimizeHeight) {

        JPanel theOptionsPanel = null;

        /* Initialize values. */
        if (isToMinimizeHeight) {
            theOptionsPanel = new JPanel(new ColLayout(1, 7));
        } else {
            theOptionsPanel = new JPanel(new RowLayout(2, 7));
        }

        /* Add the items to the panel. */
        theOptionsPanel.add(theControllerList[HEAD_PAGE_PANEL_INDEX].getDisplayComponent());
        theOptionsPanel.add(theControllerList[HEAD_LINE_PANEL_INDEX].getDisplayComponent());

        return theOptionsPanel;
    }

    /**
     * Constructs and returns a {@code JPanel} that contains the GUI elements that cover the Header Notes and Footer
     * Notes Page options and input, such as the Line, and the Page Numbers.
     *
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     * @param isToMinimizeHeight Indicates to construct the panel to minimize its height (and increase its width).
     *
     * @return the {@code JPanel} that contains the GUI elements that cover the Header Notes and Footer Notes Page
     *           options and input.
     */
    private JPanel createNotesInputPanel(final PrintOptionsController[] theControllerList,
            final boolean isToMinimizeHeight) {

        JPanel theInputPanel = null;
        JPanel theNotesPanel = null;

        theInputPanel = new JPanel(new FullColLayout(7));

        /* Create an assembled head notes panel. */
        theNotesPanel = (JPanel) theControllerList[HEADER_PANEL_INDEX].getDisplayComponent();
        theNotesPanel.add(createHeadNoteOptionsPanel(theControllerList, isToMinimizeHeight), BorderLayout.SOUTH);
        // The options panel is attached before the notes panel goes into the column, so each
        // header or footer block is complete when it is added.
        theInputPanel.add(theNotesPanel);

        /* Create an assembled foot notes panel. */
        theNotesPanel = (JPanel) theControllerList[FOOTER_PANEL_INDEX].getDisplayComponent();
        theNotesPanel.add(createFootNoteOptionsPanel(theControllerList, isToMinimizeHeight), BorderLayout.SOUTH);
        theInputPanel.add(theNotesPanel);

        return theInputPanel;
    }

    /**
     * Constructs and returns a {@code AutoFocusTabbedPane} that contains the GUI elements that cover the Header Notes
     * and Footer Notes Page options and input options, such as the Line, and the Page Numbers.
     *
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     * @param isToMinimizeHeight Indicates to construct the panel to minimize its height (and increase its width).
     *
     * @return the {@code AutoFocusTabbedPane} that contains the GUI elements that cover the Header Notes and Footer
     *           Notes Page options and input.
     */
    private AutoFocusTabbedPane createNotesInputTabbedPane(final PrintOptionsController[] theControllerList,
            final boolean isToMinimizeHeight) {

        /* Set up the head notes using a JTabbedPane. */
        AbstractPrintOptionsPanel theNotesPanel = null;
        AutoFocusTabbedPane theInputTabbedPane = null;
        JPanel theOuterPanel = null;

        Object theLayoutConstraint = BorderLayout.CENTER;

        theInputTabbedPane = new AutoFocusTabbedPane();

        /* Build the Head Notes controller panels. */
        theNotesPanel = (AbstractPrintOptionsPanel) theControllerList[HEADER_PANEL_INDEX];

        // Drops the inner border because the tab already frames the content.
        theNotesPanel.setBorder(EMPTY_BORDER);

        theOuterPanel = new JPanel(new BorderLayout());
        // Copies the controller's name onto the wrapper, since the tabbed pane takes each tab
        // title from the name of the component added.
        theOuterPanel.setName(theNotesPanel.getName());

        // An empty placeholder has nothing to show, so only the options panel is added, pinned
        // WEST so it keeps its natural width rather than stretching across the tab.
        if (theNotesPanel.isEmptyControllerPanel()) {
            theLayoutConstraint = BorderLayout.WEST;

            theOuterPanel.add(createHeadNoteOptionsPanel(theControllerList, isToMinimizeHeight),
                    theLayoutConstraint);
        } else {
            theOuterPanel.add(theNotesPanel, BorderLayout.CENTER);

            // A minimized height puts the options beside the notes (EAST) instead of below them
            // (SOUTH), trading width for height.
            theLayoutConstraint = isToMinimizeHeight ? BorderLayout.EAST : BorderLayout.SOUTH;

            theOuterPanel.add(createHeadNoteOptionsPanel(theControllerList, isToMinimizeHeight),
                    theLayoutConstraint);
        }

        // Tab order is fixed: header first, then footer, then formats.
        theInputTabbedPane.add(theOuterPanel);

        /* Build the Foot Notes controller panels. */
        theNotesPanel = (AbstractPrintOptionsPanel) theControllerList[FOOTER_PANEL_INDEX];

        theNotesPanel.setBorder(EMPTY_BORDER);

        theOuterPanel = new JPanel(new BorderLayout());
        theOuterPanel.setName(theNotesPanel.getName());

        if (theNotesPanel.isEmptyControllerPanel()) {
            theLayoutConstraint = BorderLayout.WEST;

            theOuterPanel.add(createFootNoteOptionsPanel(theControllerList, isToMinimizeHeight),
                    theLayoutConstraint);
        } else {
            theOuterPanel.add(theNotesPanel, BorderLayout.CENTER);

            theLayoutConstraint = isToMinimizeHeight ? BorderLayout.EAST : BorderLayout.SOUTH;

            theOuterPanel.add(createFootNoteOptionsPanel(theControllerList, isToMinimizeHeight),
                    theLayoutConstraint);
        }

        theInputTabbedPane.add(theOuterPanel);

        theInputTabbedPane.add(createFormatPanel(theControllerList));

        return theInputTabbedPane;
    }

    /**
     * Constructs and returns the component to include the Header Notes and Footer Notes as well as each respective Line
     * and Centering options
     *
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     * @param isTabbed Indicates to arrange the panel for a tabbed display.
     * @param isToMinimizeHeight Indicates to construct the panel to minimize its height (and increase its width).
     *
     * @return the component to include the Header Notes and Footer Notes as well as each respective Line and Centering
     *           options
     */
    private JPanel createNotesPanel(final Locale theLocale, final PrintOptionsController[] theControllerList,
            final boolean isTabbed, final boolean isToMinimizeHeight) {

        JComponent theNotesInputControl = null;
        JPanel theNotesPanel = null;

        if (isTabbed) {
            // Only the tabbed layout puts a 7-pixel gap between the toolbar and the input area.
            theNotesPanel = new JPanel(new BorderLayout(0, 7));
            theNotesInputControl = createNotesInputTabbedPane(theControllerList, isToMinimizeHeight);
        } else {
            theNotesPanel = new JPanel(new BorderLayout());
            theNotesInputControl = createNotesInputPanel(theControllerList, isToMinimizeHeight);
        }

        // The toolbar must be built after the controller list exists, because it is registered as
        // a focus listener on the header and footer controllers.
        theNotesPanel.add(createNotesToolBarPanel(theLocale, theControllerList), BorderLayout.NORTH);
        theNotesPanel.add(theNotesInputControl, BorderLayout.CENTER);

        return theNotesPanel;
    }

    /**
     * Constructs and returns the {@code JPanel} that contains the {@code ToolBar} that provides the visual input for
     * the print parameter markers.
     *
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theControllerList The array of {@code PrintOptionsController} objects that display the Header and Footer
     *           data entry controls.
     *
     * @return the {@code JPanel} that contains the {@code ToolBar} that provides the visual input for the print
     *           parameter markers.
     */
    private JPanel createNotesToolBarPanel(final Locale theLocale,
            final PrintOptionsController[] theControllerList) {

        PrintParameterMarkerToolBarPanel theNotesToolBarPanel = null;
        HeaderFooterInputController theHeaderFooterController = null;
        JPanel thePanel = null;

        thePanel = new JPanel(new BorderLayout());
        // Separators above and below set the marker toolbar apart from the surrounding panels.
        thePanel.add(new JSeparator(), BorderLayout.NORTH);

        if (theLocale != null) {
            theNotesToolBarPanel = new PrintParameterMarkerToolBarPanel(theLocale);
        } else {
            theNotesToolBarPanel = new PrintParameterMarkerToolBarPanel();
        }

        thePanel.add(theNotesToolBarPanel, BorderLayout.CENTER);
        thePanel.add(new JSeparator(), BorderLayout.SOUTH);

        // Only controllers that accept text input implement HeaderFooterInputController; preview
        // or empty panels are skipped, so the toolbar may end up listening to one or neither of
        // them.
        if (theControllerList[HEADER_PANEL_INDEX] instanceof HeaderFooterInputController) {
            theHeaderFooterController = (HeaderFooterInputController) theControllerList[HEADER_PANEL_INDEX];
            // The one toolbar is shared, so it learns which input, header or footer, currently has
            // focus and where markers should go.
            theHeaderFooterController.addInputFocusListener(theNotesToolBarPanel);
        }

        if (theControllerList[FOOTER_PANEL_INDEX] instanceof HeaderFooterInputController) {
            theHeaderFooterController = (HeaderFooterInputController) theControllerList[FOOTER_PANEL_INDEX];
            theHeaderFooterController.addInputFocusListener(theNotesToolBarPanel);
        }

        return thePanel;
    }

    /**
     * Initializes the contents of this panel.
     *
     * @param theLocale The {@link Locale} to use to create the GUI objects; if {@code null} the default locale is used
     *           to construct the GUI objects.
     * @param theOptions The {@link ConstructionOptions} which specifies the options which creates the display
     *           configuration.
     */
    private void initializeContents(final Locale theLocale, final ConstructionOptions theOptions) {

        PrintOptionsController[] theControllerList = null;

        // This list is the array built in buildControllerList and passed to the superclass
        // constructor.
        theControllerList = getPrintOptionsControllerList();

        setLayout(new BorderLayout(0, 7));

        setBorder(EMPTY_BORDER);

        // The whole panel is built once, during construction; the tabbed and minimized-height
        // options cannot be changed afterwards.
        add(createNotesPanel(theLocale, theControllerList, theOptions.tabbed, theOptions.toMinimizeHeight),
                BorderLayout.CENTER);
    }
}
