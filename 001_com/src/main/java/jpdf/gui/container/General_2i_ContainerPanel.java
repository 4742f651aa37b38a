package jpdf.gui.container;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.print.PrintService;
import javax.swing.JPanel;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.AbstractPrinterIconSelectionPanel;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.FileDestinationTypePanel;
import jpdf.gui.controller.FileOutputPanel;
import jpdf.gui.controller.PrintPageMultiRangePanel;
import jpdf.gui.controller.PrintPageOddEvenPanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.gui.controller.PrinterIconSelectionPanel;
import jpdf.gui.controller.PrinterInformationPanel;
import jpdf.gui.controller.PrinterSmallIconSelectionPanel;
import jpdf.manage.ResourceAdministrator;

/**
 * La classe General_2i_ContainerPanel &egrave; una implementazione di un contenitore di pannelli per l'impostazione delle caratteristiche di stampa, che
 * vengono organizzate in un pannello che pu&ograve; rappresentare graficamente il TAB raggruppato dei parametri di stampa Generali.
 * <p>
 * General_2i_ContainerPanel &egrave; composto nella seguente maniera :
 * <ul>
 * <li>Pannello di informazioni stampante : :{@link jpdf.gui.controller.PrinterInformationPanel PrinterInformationPanel}</li>
 * <li>Pannello di selezione stampante a icone : :
 * {@link jpdf.gui.controller.PrinterIconSelectionPanel PrinterIconSelectionPanel} o
 * {@link jpdf.gui.controller.PrinterSmallIconSelectionPanel PrinterSmallIconSelectionPanel}</li>
 * <li>Pannello di selezione Intervallo di pagine : {@link jpdf.gui.controller.PrintPageRangePanel PrintPageRangePanel} o
 * {@link jpdf.gui.controller.PrintPageMultiRangePanel PrintPageMultiRangePanel}</li>
 * <li>Pannello di stampa pari\dispari : {@link jpdf.gui.controller.PrintPageOddEvenPanel PrintPageOddEvenPanel}</li>
 * <li>Pannello di specifica copie o raggruppa pagine : :
 * {@link jpdf.gui.controller.CopySpecificationPanel.TitledLayout CopySpecificationPanel.TitledLayout}</li>
 * <li>Pannello di selezione stampa su file e destinazione : :
 * {@link jpdf.gui.controller.FileOutputPanel FileOutputPanel}</li>
 * <li>Pannello di impostazione del tipo di file di output : :
 * {@link jpdf.gui.controller.FileDestinationTypePanel FileDestinationTypePanel}</li>
 * </ul>
 */
public class General_2i_ContainerPanel extends AbstractGeneralContainerPanel
{
	/**
	 * The slots match General_2_ContainerPanel, but slot 0 holds an icon selection panel, and
	 * setPrinterIconColCountToFit depends on that.
	 */
	private static final int PRINTER_SEL_PANEL_INDEX	= 0;
	private static final int PRINTER_INFO_PANEL_INDEX	= 1;
	private static final int RANGE_PANEL_INDEX			= 2;
	private static final int COPY_PANEL_INDEX			= 3;
	private static final int TO_FILE_PANEL_INDEX		= 4;
	private static final int PRINT_ODD_EVEN_PANEL_INDEX	= 5;
	private static final int TO_FILE_TYPE_PANEL_INDEX	= 6;
	private static final int PANEL_COUNT				= 7;

	/**
	 * Costruttore di classe.
	 *
	 * @param theSelectedPrintService servizio di stampa da assegnare come servizio gia' selezionato
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 * @param thePrinterIconColCount numero di colonne delle icone stampante
	 * @param isToUseSmallPrinterIcons se true viene utilizzato il pannello di selezione con icone piccole, false quello con icone normali
	 */
	public General_2i_ContainerPanel(PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons)
	{
		// The fixed name "General" is used here; the selected service and the column count are
		// passed on unchanged.
		this("General", theSelectedPrintService, isWithCollateIcon, isWithPageMultiRange, thePrinterIconColCount, isToUseSmallPrinterIcons); //$NON-NLS-1$
	}

	/**
	 * Costruttore di classe basato sulla localizzazione.
	 *
	 * @param theLocale della locallizzazione dei componenti del pannello.
	 * @param theSelectedPrintService servizio di stampa da assegnare come servizio gia' selezionato
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 * @param thePrinterIconColCount numero di colonne delle icone stampante
	 * @param isToUseSmallPrinterIcons se true viene utilizzato il pannello di selezione con icone piccole, false quello con icone normali
	 */
	public General_2i_ContainerPanel(Locale theLocale, PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons)
	{
		// The controllers are built statically so that super receives a complete list, including
		// the preselected print service.
		super(ResourceAdministrator.getLocalizedString("tab.general"), buildControllerList(theLocale, theSelectedPrintService, isWithCollateIcon, isWithPageMultiRange, thePrinterIconColCount, isToUseSmallPrinterIcons)); //$NON-NLS-1$
		initializeContents(theLocale, isWithPageMultiRange);
	}

	/**
	 * Costruttore di classe.
	 *
	 * @param theName nome del pannello.
	 * @param theSelectedPrintService servizio di stampa da assegnare come servizio gia' selezionato
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 * @param thePrinterIconColCount numero di colonne delle icone stampante
	 * @param isToUseSmallPrinterIcons se true viene utilizzato il pannello di selezione con icone piccole, false quello con icone normali
	 */
	public General_2i_ContainerPanel(String theName, PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons)
	{
		super(theName, buildControllerList(theSelectedPrintService, isWithCollateIcon, isWithPageMultiRange, thePrinterIconColCount, isToUseSmallPrinterIcons));
		// A null locale is passed to the layout helpers on this path.
		initializeContents(null, isWithPageMultiRange);
	}

	/**
	 * Adatta il numero di colonne delle icone stampante allo spazio disponibile.
	 */
	public void setPrinterIconColCountToFit()
	{
		AbstractPrinterIconSelectionPanel thePrinterSelectionPanel = null;

		// The cast holds only because both builders put a subclass of
		// AbstractPrinterIconSelectionPanel in slot 0; the result depends on the space the panel
		// currently has, so this is meant to be called once the panel has a size.
		thePrinterSelectionPanel = (AbstractPrinterIconSelectionPanel)getPrintOptionsControllerList()[PRINTER_SEL_PANEL_INDEX];
		thePrinterSelectionPanel.setColCountToFit();
	}

	/**
	 * Effettua la costruzione dei componenti con una instanziazione di tutti i pannelli a label singola inclusi nella definizione della classe
	 * tramite la costruzione di un lista di pannelli.
	 *
	 * @param theSelectedPrintService servizio di stampa da assegnare come servizio gia' selezionato
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 * @param thePrinterIconColCount numero di colonne delle icone stampante
	 * @param isToUseSmallPrinterIcons se true viene utilizzato il pannello di selezione con icone piccole, false quello con icone normali
	 *
	 * @return lista di componenti instanziati per poter fornire al contenitore stesso.
	 */
	private static PrintOptionsController[] buildControllerList(PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons)
	{
		PrintOptionsController[] theList  = new PrintOptionsController[PANEL_COUNT];

		// Both icon variants take the same arguments and fill the same slot, so the flag changes
		// only which icon panel is used.
		if (isToUseSmallPrinterIcons)
			theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterSmallIconSelectionPanel("Printer", theSelectedPrintService, thePrinterIconColCount); //$NON-NLS-1$
		else
			theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterIconSelectionPanel("Printer", theSelectedPrintService, thePrinterIconColCount); //$NON-NLS-1$

		if (isWithPageMultiRange)
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel();
		}
		else
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageRangePanel();
		}

		// The info panel is built after the range panel here; the order does not matter because
		// every slot is addressed by name.
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(-1, 0);

		theList[COPY_PANEL_INDEX]         = new CopySpecificationPanel.TitledLayout(isWithCollateIcon);

		// The file output panel, the file type panel and the info panel are passed together to
		// createPrinterIconsPanel, so their slot types must stay as built.
		theList[TO_FILE_PANEL_INDEX]      = new FileOutputPanel(BorderLayout.SOUTH);
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel();
		theList[PRINT_ODD_EVEN_PANEL_INDEX]  = new PrintPageOddEvenPanel();

		return theList;
	}

	/**
	 * Effettua la costruzione dei componenti con una instanziazione di tutti i pannelli a label singola inclusi nella definizione della classe
	 * tramite la costruzione di un lista di pannelli.
	 *
	 * @param theLocale della locallizzazione dei componenti nella lista.
	 * @param theSelectedPrintService servizio di stampa da assegnare come servizio gia' selezionato
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 * @param thePrinterIconColCount numero di colonne delle icone stampante
	 * @param isToUseSmallPrinterIcons se true viene utilizzato il pannello di selezione con icone piccole, false quello con icone normali
	 *
	 * @return lista di componenti instanziati per poter fornire al contenitore stesso.
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale, PrintService theSelectedPrintService, boolean isWithCollateIcon, boolean isWithPageMultiRange, int thePrinterIconColCount, boolean isToUseSmallPrinterIcons)
	{
		PrintOptionsController[] theList  = new PrintOptionsController[PANEL_COUNT];

		// This must stay the same as the builder without a locale: the same icon variant choice
		// and the fixed "Printer" label; only the locale is added.
		if (isToUseSmallPrinterIcons)
			theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterSmallIconSelectionPanel(theLocale, "Printer", theSelectedPrintService, thePrinterIconColCount); //$NON-NLS-1$
		else
			theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterIconSelectionPanel(theLocale, "Printer", theSelectedPrintService, thePrinterIconColCount); //$NON-NLS-1$

		if (isWithPageMultiRange)
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel(theLocale);
		}
		else
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageRangePanel(theLocale);
		}

		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(theLocale, -1, 0);

		theList[COPY_PANEL_INDEX]         = new CopySpecificationPanel.TitledLayout(theLocale, isWithCollateIcon);

		theList[TO_FILE_PANEL_INDEX]      = new FileOutputPanel(theLocale, BorderLayout.SOUTH);
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel(theLocale);
		theList[PRINT_ODD_EVEN_PANEL_INDEX]  = new PrintPageOddEvenPanel(theLocale);

		return theList;
	}

	/**
	 * Esegue la costruzione locale del layout e l'aggiunta all'interno del contenitore e di tutti i controller assegnati.
	 *
	 * @param theLocale della locallizzazione dei componenti nella lista.
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 */
	private void initializeContents(Locale theLocale, boolean isWithPageMultiRange)
	{
		PrintOptionsController[] theControllerList  = getPrintOptionsControllerList();
		FileDestinationTypePanel theFileTypePanel   = null;
		FileOutputPanel theToFilePanel              = null;
		JPanel thePanel = null;

		setLayout(new BorderLayout(7, 7));
		setBorder(EMPTY_BORDER);

		// Unlike General_2, the printer icons take the CENTER region so they grow with the window,
		// and the range and copy options keep their preferred height at SOUTH.
		thePanel = createPrinterIconsPanel(theControllerList[PRINTER_SEL_PANEL_INDEX], theControllerList[TO_FILE_PANEL_INDEX], theControllerList[TO_FILE_TYPE_PANEL_INDEX], theControllerList[PRINTER_INFO_PANEL_INDEX], theLocale);
		add(thePanel, BorderLayout.CENTER);

		thePanel = createRangeCopyOptionsPanel(theControllerList[RANGE_PANEL_INDEX], theControllerList[COPY_PANEL_INDEX], theControllerList[PRINT_ODD_EVEN_PANEL_INDEX], isWithPageMultiRange);
		add(thePanel, BorderLayout.SOUTH);

		theFileTypePanel  = (FileDestinationTypePanel)theControllerList[TO_FILE_TYPE_PANEL_INDEX];
		theToFilePanel    = (FileOutputPanel)theControllerList[TO_FILE_PANEL_INDEX];
		// The file output panel is registered as the observer of the file type selection and is
		// notified of changes to it.
		theFileTypePanel.setSelectionObserver(theToFilePanel);
	}

}
