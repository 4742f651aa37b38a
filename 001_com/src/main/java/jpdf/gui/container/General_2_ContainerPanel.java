package jpdf.gui.container;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.JPanel;

import jpdf.gui.PrintOptionsController;
import jpdf.gui.controller.CopySpecificationPanel;
import jpdf.gui.controller.FileDestinationTypePanel;
import jpdf.gui.controller.FileOutputPanel;
import jpdf.gui.controller.PrintPageMultiRangePanel;
import jpdf.gui.controller.PrintPageOddEvenPanel;
import jpdf.gui.controller.PrintPageRangePanel;
import jpdf.gui.controller.PrinterInformationPanel;
import jpdf.gui.controller.PrinterSelectionPanel;
import jpdf.manage.ResourceAdministrator;

/**
 * La classe General_2_ContainerPanel &egrave; una implementazione di un contenitore di pannelli per l'impostazione delle caratteristiche di stampa, che
 * vengono organizzate in un pannello che pu&ograve; rappresentare graficamente il TAB raggruppato dei parametri di stampa Generali.
 * <p>
 * General_2_ContainerPanel &egrave; composto nella seguente maniera :
 * <ul>
 * <li>Pannello di informazioni stampante : :{@link jpdf.gui.controller.PrinterInformationPanel PrinterInformationPanel}</li>
 * <li>Pannello di selezione stampante : :
 * {@link jpdf.gui.controller.PrinterSelectionPanel.OneRowLayout PrinterSelectionPanel.OneRowLayout}</li>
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
public class General_2_ContainerPanel extends AbstractGeneralContainerPanel
{
	/**
	 * The slots are shared by the builders and initializeContents; the values must be unique and
	 * below PANEL_COUNT (7, indices 0 to 6).
	 */
	private static final int PRINTER_SEL_PANEL_INDEX		= 0;
	private static final int PRINTER_INFO_PANEL_INDEX		= 1;
	private static final int RANGE_PANEL_INDEX				= 2;
	private static final int COPY_PANEL_INDEX				= 3;
	private static final int TO_FILE_PANEL_INDEX			= 4;
	private static final int PRINT_ODD_EVEN_PANEL_INDEX		= 5;
	private static final int TO_FILE_TYPE_PANEL_INDEX		= 6;
	private static final int PANEL_COUNT					= 7;

	/**
	 * Costruttore di classe.
	 *
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 */
	public General_2_ContainerPanel(boolean isWithCollateIcon, boolean isWithPageMultiRange)
	{
		// This passes the fixed name "General"; only the Locale constructor loads the localized
		// tab title.
		this("General", isWithCollateIcon, isWithPageMultiRange); //$NON-NLS-1$
	}

	/**
	 * Costruttore di classe basato sulla localizzazione.
	 *
	 * @param theLocale della locallizzazione dei componenti del pannello.
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 */
	public General_2_ContainerPanel(Locale theLocale, boolean isWithCollateIcon, boolean isWithPageMultiRange)
	{
		super(ResourceAdministrator.getLocalizedString("tab.general"), buildControllerList(theLocale, isWithCollateIcon, isWithPageMultiRange)); //$NON-NLS-1$
		// The locale given here is also passed to the layout helpers; the name constructor passes
		// null.
		initializeContents(theLocale, isWithPageMultiRange);
	}

	/**
	 * Costruttore di classe.
	 *
	 * @param theName nome del pannello.
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 */
	public General_2_ContainerPanel(String theName, boolean isWithCollateIcon, boolean isWithPageMultiRange)
	{
		super(theName, buildControllerList(isWithCollateIcon, isWithPageMultiRange));
		// The helpers in AbstractGeneralContainerPanel receive a null locale on this path, so they
		// must handle null.
		initializeContents(null, isWithPageMultiRange);
	}

	/**
	 * Effettua la costruzione dei componenti con una instanziazione di tutti i pannelli a label singola inclusi nella definizione della classe
	 * tramite la costruzione di un lista di pannelli.
	 *
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 *
	 * @return lista di componenti instanziati per poter fornire al contenitore stesso.
	 */
	private static PrintOptionsController[] buildControllerList(boolean isWithCollateIcon, boolean isWithPageMultiRange)
	{
		PrintOptionsController[] theList  = new PrintOptionsController[PANEL_COUNT];

		// The fixed label "Name" is used here; the locale builder reads "label.psname" instead.
		theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterSelectionPanel.OneRowLayout("Name", -1); //$NON-NLS-1$
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(-1, 0);

		// Either variant fills the same slot. The flag must match the one later passed to
		// createRangeCopyOptionsPanel, which the constructors ensure by passing the same parameter
		// to both calls.
		if (isWithPageMultiRange)
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel();
		}
		else
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageRangePanel();
		}

		theList[COPY_PANEL_INDEX]         = new CopySpecificationPanel.TitledLayout(isWithCollateIcon);
		// BorderLayout.SOUTH is a placement value given to FileOutputPanel; how the panel uses it
		// is up to that class.
		theList[TO_FILE_PANEL_INDEX]      = new FileOutputPanel(BorderLayout.SOUTH);
		theList[TO_FILE_TYPE_PANEL_INDEX] = new FileDestinationTypePanel();
		// The odd/even panel is built last, although its index is 5; order does not matter because
		// each slot is addressed by name.
		theList[PRINT_ODD_EVEN_PANEL_INDEX]  = new PrintPageOddEvenPanel();

		return theList;
	}

	/**
	 * Effettua la costruzione dei componenti con una instanziazione di tutti i pannelli a label singola inclusi nella definizione della classe
	 * tramite la costruzione di un lista di pannelli.
	 *
	 * @param theLocale della locallizzazione dei componenti nella lista.
	 * @param isWithCollateIcon indica se visualizzare l'icona della fascicolazione di stampa
	 * @param isWithPageMultiRange indica se visualizzare la personalizzazione delle pagine da stampare nella componente relativa alla selezione dell'intervallo di pagine
	 *
	 * @return lista di componenti instanziati per poter fornire al contenitore stesso.
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale, boolean isWithCollateIcon, boolean isWithPageMultiRange)
	{
		PrintOptionsController[] theList  = new PrintOptionsController[PANEL_COUNT];
		// The localized printer label is read once and passed to the printer selection panel.
		String thePanelName  = ResourceAdministrator.getLocalizedString("label.psname"); //$NON-NLS-1$

		theList[PRINTER_SEL_PANEL_INDEX]  = new PrinterSelectionPanel.OneRowLayout(theLocale, thePanelName, -1);
		theList[PRINTER_INFO_PANEL_INDEX] = new PrinterInformationPanel(theLocale, -1, 0);

		if (isWithPageMultiRange)
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageMultiRangePanel(theLocale);
		}
		else
		{
			theList[RANGE_PANEL_INDEX] = new PrintPageRangePanel(theLocale);
		}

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

		// The file output and file type controllers are passed with the printer panel, so they
		// appear in the printer area rather than as separate sections.
		thePanel = createPrinterPanel(theControllerList[PRINTER_SEL_PANEL_INDEX], theControllerList[TO_FILE_PANEL_INDEX], theControllerList[TO_FILE_TYPE_PANEL_INDEX], theControllerList[PRINTER_INFO_PANEL_INDEX], theLocale);
		add(thePanel, BorderLayout.NORTH);

		// The printer area takes the NORTH region at its preferred height, and the range and copy
		// options fill the remaining space.
		thePanel = createRangeCopyOptionsPanel(theControllerList[RANGE_PANEL_INDEX], theControllerList[COPY_PANEL_INDEX], theControllerList[PRINT_ODD_EVEN_PANEL_INDEX], isWithPageMultiRange);
		add(thePanel, BorderLayout.CENTER);

		theFileTypePanel  = (FileDestinationTypePanel)theControllerList[TO_FILE_TYPE_PANEL_INDEX];
		theToFilePanel    = (FileOutputPanel)theControllerList[TO_FILE_PANEL_INDEX];
		// The observer is linked after both panels have been placed in the layout; the file type
		// slot must hold a FileDestinationTypePanel and the file output slot a FileOutputPanel, or
		// these casts fail.
		theFileTypePanel.setSelectionObserver(theToFilePanel);
	}

}
