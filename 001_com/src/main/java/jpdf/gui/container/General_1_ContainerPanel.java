package jpdf.gui.container;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JPanel;

import jpdf.gui.AbstractPrintOptionsPanel;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.ChromaticitySpecificationPanel;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.FileDestinationPanel;
import jpdf.gui.controller.FileDestinationTypePanel;
import jpdf.gui.controller.JobNameInputPanel;
import jpdf.gui.controller.PrintPageOddEvenPanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.gui.controller.UserNameInputPanel;
import jpdf.manage.ResourceAdministrator;

/**
 * La classe General_1_ContainerPanel &egrave; una implementazione di un contenitore di pannelli per l'impostazione delle caratteristiche di stampa, che
 * vengono organizzate in un pannello che pu&ograve; rappresentare graficamente il TAB raggruppato dei parametri di stampa Generali.<br>
 * <br>
 * General_1_ContainerPanel &egrave; composto nella seguente maniera : <br>
 * <br>
 * <ul>
 * <li>Pannello di selezione stampante : :
 * {@link jpdf.gui.controller.PrinterSelectionPanel.OneRowLayout PrinterSelectionPanel.OneRowLayout}</li>
 * <li>Pannello di inserimento nome utente : {@link jpdf.gui.controller.UserNameInputPanel UserNameInputPanel}</li>
 * <li>Pannello di inserimento nome del lavoro : {@link jpdf.gui.controller.JobNameInputPanel JobNameInputPanel}</li>
 * <li>Pannello di specifica copie o raggruppa pagine : :
 * {@link jpdf.gui.controller.CopySpecificationPanel.BasicLayout CopySpecificationPanel.BasicLayout}</li>
 * <li>Pannello di selezione Intervallo di pagine : {@link jpdf.gui.controller.PrintPageRangePanel PrintPageRangePanel}</li>
 * <li>Pannello di selezione stampa pari o dispari : {@link jpdf.gui.controller.PrintPageOddEvenPanel PrintPageOddEvenPanel}</li>
 * <li>Pannello di selezione colore; colore o monocramo : :
 * {@link jpdf.gui.controller.ChromaticitySpecificationPanel ChromaticitySpecificationPanel}</li>
 * <li>Pannello di selezione file di output : {@link jpdf.gui.controller.FileDestinationPanel FileDestinationPanel}</li>
 * <li>Pannello di impostazione del tipo di file di output : :
 * {@link jpdf.gui.controller.FileDestinationTypePanel FileDestinationTypePanel}</li>
 * </ul>
 */
public class General_1_ContainerPanel extends AbstractPrintOptionsContainerPanel
{
	/**
	 * Each index is a slot in the controller array that the build and layout methods share, so
	 * every value must be unique and below PANEL_COUNT, and each builder must fill every slot
	 * before the layout code reads it.
	 */
	private static final int PRINTER_SEL_PANEL_INDEX		= 0;
	private static final int USER_NAME_PANEL_INDEX			= 1;
	private static final int JOB_NAME_PANEL_INDEX			= 2;
	private static final int COPY_PANEL_INDEX				= 3;
	private static final int PAGE_RANGE_PANEL_INDEX			= 4;
	private static final int DESTINATION_PANEL_INDEX		= 5;
	private static final int COLOR_PANEL_INDEX				= 6;
	private static final int PRINT_ODD_EVEN_PANEL_INDEX		= 7;
	private static final int TO_FILE_TYPE_PANEL_INDEX		= 8;
	/**
	 * This is the array length, so it must equal the number of slots, here nine (0 to 8); a new
	 * panel needs a new index and a higher count.
	 */
	private static final int PANEL_COUNT					= 9;

	/**
	 * Costruttore di classe
	 *
	 * @param isBrowseButtonBelowField indica se il tasto di esplorazione file si trova sotto en vuole visualizzare o no al di sotto di un controller sul
	 *            nome e destinazione di stampa.
	 */
	public General_1_ContainerPanel(boolean isBrowseButtonBelowField)
	{
		// The fixed name "General" is used unlocalized on this path; only the Locale constructor
		// reads the "tab.general" resource.
		this("General", isBrowseButtonBelowField); //$NON-NLS-1$
	}

	/**
	 * Costruttore di classe basato sulla localizzazione.
	 *
	 * @param theLocale della locallizzazione dei componenti del pannello.
	 * @param isBrowseButtonBelowField indica se il tasto di esplorazione file si trova sotto en vuole visualizzare o no al di sotto di un controller sul
	 *            nome e destinazione di stampa.
	 */
	public General_1_ContainerPanel(Locale theLocale, boolean isBrowseButtonBelowField)
	{
		// The controllers are built in a static method because the superclass needs them before
		// the body runs; initializeContents then reads them back through
		// getPrintOptionsControllerList.
		super(ResourceAdministrator.getLocalizedString("tab.general"), buildControllerList(theLocale, isBrowseButtonBelowField)); //$NON-NLS-1$
		initializeContents();
	}

	/**
	 * Costruttore di classe.
	 *
	 * @param theName nome del pannello.
	 * @param isBrowseButtonBelowField indica se il tasto di esplorazione file si trova sotto en vuole visualizzare o no al di sotto di un controller sul
	 *            nome e destinazione di stampa.
	 */
	public General_1_ContainerPanel(String theName, boolean isBrowseButtonBelowField)
	{
		// Same order as the Locale constructor: the list is passed to super first, and the layout
		// is built after it.
		super(theName, buildControllerList(isBrowseButtonBelowField));
		initializeContents();
	}

	/**
	 * Effettua la costruzione dei componenti con una instanziazione di tutti i pannelli a label singola inclusi nella definizione della classe
	 * tramite la costruzione di un lista di pannelli.
	 *
	 * @param isBrowseButtonBelowField indica se il tasto di esplorazione file si trova sotto en vuole visualizzare o no al di sotto di un controller sul
	 *            nome e destinazione di stampa.
	 *
	 * @return lista di componenti instanziati per poter fornire al contenitore stesso.
	 */
	private static PrintOptionsController[] buildControllerList(boolean isBrowseButtonBelowField)
	{
		// Slots are filled by named index rather than in order, so the order of the assignments
		// below does not matter as long as none is skipped.
		PrintOptionsController[] theList  = new PrintOptionsController[PANEL_COUNT];

		// The -1 passed to the first four panels is left to each panel to interpret; the label
		// widths are made equal later in setControllerLabelWidths.
		theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterSelectionPanel.OneRowLayout(-1);
		theList[USER_NAME_PANEL_INDEX]    = new UserNameInputPanel(-1);
		theList[JOB_NAME_PANEL_INDEX]     = new JobNameInputPanel(-1);
		theList[COPY_PANEL_INDEX]         = new CopySpecificationPanel.BasicLayout(-1, true);
		theList[PAGE_RANGE_PANEL_INDEX]   = new PrintPageRangePanel();
		// The color and destination slots are assigned in the reverse of their index order; this
		// is harmless because the slots are addressed by name.
		theList[COLOR_PANEL_INDEX]        = new ChromaticitySpecificationPanel();
		// The flag is used only by the destination panel, which places its browse button according
		// to it.
		theList[DESTINATION_PANEL_INDEX]  = new FileDestinationPanel(isBrowseButtonBelowField);
		theList[PRINT_ODD_EVEN_PANEL_INDEX]  = new PrintPageOddEvenPanel();
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel();

		return theList;
	}

	/**
	 * Effettua la costruzione dei componenti con una instanziazione di tutti i pannelli a label singola inclusi nella definizione della classe
	 * tramite la costruzione di un lista di pannelli.
	 *
	 * @param theLocale della locallizzazione dei componenti nella lista.
	 * @param isBrowseButtonBelowField indica se il tasto di esplorazione file si trova sotto en vuole visualizzare o no al di sotto di un controller sul
	 *            nome e destinazione di stampa.
	 *
	 * @return lista di componenti instanziati per poter fornire al contenitore stesso.
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale, boolean isBrowseButtonBelowField)
	{
		// This mirrors the builder without a locale slot for slot; a panel added to one builder
		// must be added to the other too, or its slot stays null and the layout code fails on it.
		PrintOptionsController[] theList  = new PrintOptionsController[PANEL_COUNT];

		theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterSelectionPanel.OneRowLayout(theLocale, -1);
		theList[USER_NAME_PANEL_INDEX]    = new UserNameInputPanel(theLocale, -1);
		theList[JOB_NAME_PANEL_INDEX]     = new JobNameInputPanel(theLocale, -1);
		theList[COPY_PANEL_INDEX]         = new CopySpecificationPanel.BasicLayout(theLocale, -1, true);
		theList[PAGE_RANGE_PANEL_INDEX]   = new PrintPageRangePanel(theLocale);
		theList[COLOR_PANEL_INDEX]        = new ChromaticitySpecificationPanel(theLocale);
		theList[DESTINATION_PANEL_INDEX]  = new FileDestinationPanel(theLocale, isBrowseButtonBelowField);
		theList[PRINT_ODD_EVEN_PANEL_INDEX]  = new PrintPageOddEvenPanel(theLocale);
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel(theLocale);

		return theList;
	}

	/**
	 * Costruisce un pannello contenitore contenente i componenti/pannelli del gruppo inferiore alla simulazione del tab.
	 *
	 * @param theControllerList lista dei controller contornati gestiti.
	 *
	 * @return il pannello costruito.
	 */
	private JPanel createBottomContentPanel(PrintOptionsController[] theControllerList)
	{
		// The destination panel is cast to its concrete type because addOptionalControl is called
		// on that type, so this slot must always hold a FileDestinationPanel.
		FileDestinationPanel theDestinationPanel  = null;
		JComponent theDisplayComponent  = null;
		// A 1x1 grid stretches the single destination panel to the full width and height of this
		// area.
		JPanel theContentPanel  = new JPanel(new GridLayout(1, 1, 0, 0));

		// Il tipo di file di output viene inserito come controllo opzionale del pannello di destinazione
		theDestinationPanel  = (FileDestinationPanel)theControllerList[DESTINATION_PANEL_INDEX];
		// The file type component is not added to the grid on its own; it is shown only inside the
		// destination panel.
		theDisplayComponent    = theControllerList[TO_FILE_TYPE_PANEL_INDEX].getDisplayComponent();

		// This must run before the destination panel is added to the grid, so the panel is placed
		// with its optional control already in it.
		theDestinationPanel.addOptionalControl(theDisplayComponent);

		theContentPanel.add(theControllerList[DESTINATION_PANEL_INDEX].getDisplayComponent());

		return theContentPanel;
	}

	/**
	 * Costruisce un pannello contenitore contenente i componenti/pannelli del gruppo centrale alla simulazione del tab.
	 *
	 * @param theControllerList lista dei controller contornati gestiti.
	 *
	 * @return il pannello costruito.
	 */
	private JPanel createCenterContentPanel(PrintOptionsController[] theControllerList)
	{
		PrintPageRangePanel thePageRangePanel  = null;
		// Two equal columns with a 7 pixel gap: the page range (with odd/even below it) on the
		// left and the color choice on the right.
		JPanel theContentPanel  = new JPanel(new GridLayout(1, 2, 7, 0));
		// The odd/even component is wrapped in a left-aligned FlowLayout so it keeps its preferred
		// size under the range panel instead of being stretched.
		JPanel theOddEvenDisplayPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 7, 2));

		// La selezione pari/dispari viene posta sotto l'intervallo di pagine
		thePageRangePanel    = (PrintPageRangePanel)theControllerList[PAGE_RANGE_PANEL_INDEX];
		theOddEvenDisplayPanel.add(theControllerList[PRINT_ODD_EVEN_PANEL_INDEX].getDisplayComponent());
		// The page range panel itself, not its display component, goes into the grid, so this slot
		// must always hold a PrintPageRangePanel.
		thePageRangePanel.addComponentBelow(theOddEvenDisplayPanel);
		theContentPanel.add(thePageRangePanel);
		theContentPanel.add(theControllerList[COLOR_PANEL_INDEX].getDisplayComponent());

		return theContentPanel;
	}

	/**
	 * Costruisce un pannello contenitore contenente i componenti/pannelli del gruppo superiore alla simulazione del tab.
	 *
	 * @param theControllerList lista dei controller contornati gestiti.
	 *
	 * @return il pannello costruito.
	 */
	private JPanel createTopContentPanel(PrintOptionsController[] theControllerList)
	{
		JPanel theContentPanel  = new JPanel(new BorderLayout(0, 7));
		// Three equal rows for printer, user name and job name; the copy panel sits outside the
		// grid at SOUTH so it keeps its own height.
		JPanel theInnerPanel    = new JPanel(new GridLayout(3, 1, 0, 7));

		theInnerPanel.add(theControllerList[PRINTER_SEL_PANEL_INDEX].getDisplayComponent());
		theInnerPanel.add(theControllerList[USER_NAME_PANEL_INDEX].getDisplayComponent());
		theInnerPanel.add(theControllerList[JOB_NAME_PANEL_INDEX].getDisplayComponent());

		theContentPanel.add(theInnerPanel, BorderLayout.CENTER);

		theContentPanel.add(theControllerList[COPY_PANEL_INDEX].getDisplayComponent(), BorderLayout.SOUTH);

		return theContentPanel;
	}

	/**
	 * Esegue la costruzione locale del layout e l'aggiunta all'interno del contenitore e di tutti i controller assegnati.
	 */
	private void initializeContents()
	{
		PrintOptionsController[] theControllerList  = getPrintOptionsControllerList();
		FileDestinationTypePanel theFileTypePanel   = null;
		FileDestinationPanel theDestinationPanel    = null;
		// The sub-panel places the center group above the destination group, and that stack fills
		// the CENTER of this container under the top group.
		JPanel theSubPanel         = new JPanel(new BorderLayout(7, 7));

		// The widths must be set before any display component is put into a layout, so the first
		// layout pass already uses the common label width.
		setControllerLabelWidths(theControllerList);

		setLayout(new BorderLayout(7, 7));

		setBorder(EMPTY_BORDER);

		// createBottomContentPanel adds the file type control inside the destination panel, so it
		// must run before the observer is linked below.
		theSubPanel.add(createCenterContentPanel(theControllerList), BorderLayout.NORTH);
		theSubPanel.add(createBottomContentPanel(theControllerList), BorderLayout.CENTER);

		add(createTopContentPanel(theControllerList), BorderLayout.NORTH);
		add(theSubPanel, BorderLayout.CENTER);

		// Il pannello di destinazione osserva la selezione del tipo di file
		theFileTypePanel     = (FileDestinationTypePanel)theControllerList[TO_FILE_TYPE_PANEL_INDEX];
		theDestinationPanel  = (FileDestinationPanel)theControllerList[DESTINATION_PANEL_INDEX];

		// The destination panel is registered as the observer of the file type selection and is
		// notified of changes to it.
		theFileTypePanel.setSelectionObserver(theDestinationPanel);
	}

	/**
	 * Effettua l'uniformazione della larghezza delle label al pi&ugrave; alto tra tutti i panel
	 *
	 * @param theList lista dei componenti su cui effettuare l'uniformazione.
	 */
	private static void setControllerLabelWidths(PrintOptionsController[] theList)
	{
		// The width starts at 0, so if all four preferred widths are 0 or less, all four labels
		// are set to 0.
		int thePreferredWidth  = 0;
		int theWidth  = 0;

		// Every slot read here must hold an AbstractPrintOptionsPanel, or the cast throws
		// ClassCastException. Example: widths 80, 65, 72 and 90 set all four labels to 90.
		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[PRINTER_SEL_PANEL_INDEX]).getLabelPreferredWidth();

		if (thePreferredWidth > theWidth)
			theWidth = thePreferredWidth;

		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[USER_NAME_PANEL_INDEX]).getLabelPreferredWidth();

		if (thePreferredWidth > theWidth)
			theWidth = thePreferredWidth;

		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[JOB_NAME_PANEL_INDEX]).getLabelPreferredWidth();

		if (thePreferredWidth > theWidth)
			theWidth = thePreferredWidth;

		thePreferredWidth = ((AbstractPrintOptionsPanel)theList[COPY_PANEL_INDEX]).getLabelPreferredWidth();

		if (thePreferredWidth > theWidth)
			theWidth = thePreferredWidth;

		((AbstractPrintOptionsPanel)theList[PRINTER_SEL_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
		((AbstractPrintOptionsPanel)theList[USER_NAME_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
		((AbstractPrintOptionsPanel)theList[JOB_NAME_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
		((AbstractPrintOptionsPanel)theList[COPY_PANEL_INDEX]).setLabelPreferredWidth(theWidth);
	}
}
