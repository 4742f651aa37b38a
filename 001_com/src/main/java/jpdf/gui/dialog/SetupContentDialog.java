package jpdf.gui.dialog;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;

import jpdf.gui.InitializableDisplay;
import jpdf.gui.PrintOptionsController;
import jpdf.gui.container.AbstractContentContainerPanel;
import jpdf.gui.container.AbstractPrintOptionsContainerPanel;
import jpdf.gui.container.Notes_3_ContainerPanel;
import jpdf.gui.container.PageSetup_2_ContainerPanel;
import jpdf.manage.PrintManager;
import jpdf.manage.ResourceAdministrator;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.printer.ComponentListPrinter;

/**
 * Diese Klasse erzeugt ein Setup-Dialog mit Content-Optionen <A HREF="package-summary.html">Setup-Dialog</A>.
 * Das gehaltene Optionen-Panel enthält 
 * <UL>
 * <LI> Papierformat und Ausrichtung
 * <LI> Anhang-Optionen
 * <LI> Content-Optionen
 * </UL>
 */
public class SetupContentDialog extends TabbedPrintDialog implements InitializableDisplay
{

// Klassenkonstanten:

	/** Soll beim Erweitern/Einschränken eine Änderung der Dialog-Abmessungen sofort erfolgen? */
	private static final boolean UPDATE_IMMEDIATELY = false;

	/** Sollen die übermittelte Dialog-Abmessungen überschritten werden? */
	private static final boolean MINIMIZE_HEIGHT = false;

	/** Position des <CODE>Notes_3_ContainerPanel</CODE>-Objekts innerhalb der
		Controller-Liste */
	private static final int NOTES_PANEL_INDEX = 2;
	
// Instanzvariablen:

	/** Inhaltstyp für Hilfeobjekt-Suffix */
	private final String CONTENT_TYPE;



public SetupContentDialog(Frame theOwner, Locale theLocale,
								PrintRequestAttributeSet theAttributeSet,
								PrintService theSelectedPrintService,
								DocFlavor theDocFlavor,
								PrintOptionsController theContentOptionsController,
								String theContentType)
{
	// Delegates with the localized default title, so both Frame constructors share one
	// construction path.
	this(theOwner,
			ResourceAdministrator.getLocalizedString("title.setupDialog"),
			theLocale,
			theAttributeSet,
			theSelectedPrintService,
			theDocFlavor,
			theContentOptionsController,
			theContentType);
}




public SetupContentDialog(Frame theOwner, String theTitle, Locale theLocale,
								PrintRequestAttributeSet theAttributeSet,
								PrintService theSelectedPrintService,
								DocFlavor theDocFlavor,
								PrintOptionsController theContentOptionsController,
								String theContentType)
{
	// The controller list is built in a static helper because it has to be passed to super(), and
	// no instance code can run before that call.
	super(theOwner,
			theTitle,
			null,
			theLocale,
			theAttributeSet,
			theSelectedPrintService,
			theDocFlavor,
			buildControllerList(theLocale, theAttributeSet, theContentOptionsController),
			null);

	// Set after super() returns, so any use of getHelpButtonSuffix from within the superclass
	// constructor would still see null.
	CONTENT_TYPE = theContentType;
}




public SetupContentDialog(Dialog theOwner, Locale theLocale,
								PrintRequestAttributeSet theAttributeSet,
								PrintService theSelectedPrintService,
								DocFlavor theDocFlavor,
								PrintOptionsController theContentOptionsController,
								String theContentType)
{
	// Delegates with the localized default title, so both Dialog constructors share one
	// construction path.
	this(theOwner,
			ResourceAdministrator.getLocalizedString("title.setupDialog"),
			theLocale,
			theAttributeSet,
			theSelectedPrintService,
			theDocFlavor,
			theContentOptionsController,
			theContentType);
}




public SetupContentDialog(Dialog theOwner, String theTitle, Locale theLocale,
								PrintRequestAttributeSet theAttributeSet,
								PrintService theSelectedPrintService,
								DocFlavor theDocFlavor,
								PrintOptionsController theContentOptionsController,
								String theContentType)
{
	// Same construction as the Frame variant; only the owner type differs.
	super(theOwner,
			theTitle,
			null,
			theLocale,
			theAttributeSet,
			theSelectedPrintService,
			theDocFlavor,
			buildControllerList(theLocale, theAttributeSet, theContentOptionsController),
			null);

	// Set after super() returns, so getHelpButtonSuffix returns null if the superclass constructor
	// calls it.
	CONTENT_TYPE = theContentType;
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Zeige 'Basic'-Inhaltsoptionen an.
 */
public static SetupContentDialog createBasicPrintableContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Printable thePrintable)
{
	AbstractContentContainerPanel theContainer = null;

	// The container is built without a print service or attribute set; the two boolean flags are
	// passed as false here and in every other factory.
	theContainer = ContentDialogAdministrator.createBasicPrintableOptionsContainer(theLocale,
																		false,
																		thePrintable,
																		false);

	// The suffix is the fixed string "-Printable-", not taken from the container.
	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Printable-");	// Mit Minuszeichen kenntlich machen                                                  
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Zeige 'Basic'-Inhaltsoptionen an.
 */
public static SetupContentDialog createBasicPrintableContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Printable thePrintable)
{
	AbstractContentContainerPanel theContainer = null;

	// Same container as the Frame variant; only the owner type differs.
	theContainer = ContentDialogAdministrator.createBasicPrintableOptionsContainer(theLocale,
																		false,
																		thePrintable,
																		false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Printable-");	// Mit Minuszeichen kenntlich machen                                                  
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Zeige Inhaltsoptionen zu <CODE>javax.swing.JComponent</CODE>-Ausdrucken an.
 */
public static SetupContentDialog createComponentContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	// Delegates with a null Printable, so the component options container is built without a print
	// target.
	return createComponentContentDialog(theOwner,
													theLocale,
													theAttributeSet,
													thePrintService,
													theDocFlavor,
													null);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Zeige Inhaltsoptionen zu <CODE>javax.swing.JComponent</CODE>-Ausdrucken an.
 */
public static SetupContentDialog createComponentContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	// Delegates with a null Printable, as in the Frame variant.
	return createComponentContentDialog(theOwner,
													theLocale,
													theAttributeSet,
													thePrintService,
													theDocFlavor,
													null);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende übergebenes <CODE>Printable</CODE>-Objekt nicht nachträglich.
 * Zeige Inhaltsoptionen zu <CODE>javax.swing.JComponent</CODE>-Ausdrucken an.
 */
public static SetupContentDialog createComponentContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Printable thePrintable)
{
	AbstractContentContainerPanel theContainer = null;

	// The Printable is passed straight to the container and is not kept by the dialog.
	theContainer = ContentDialogAdministrator.createComponentOptionsContainer(theLocale,
																			false,
																			thePrintable,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Component-");	// Mit Minuszeichen kenntlich machen                                                  
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Zeige Inhaltsoptionen zu <CODE>javax.swing.JComponent</CODE>-Ausdrucken an.
 */
public static SetupContentDialog createComponentContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Printable thePrintable)
{
	AbstractContentContainerPanel theContainer = null;

	// The Printable is passed straight to the container and is not kept by the dialog.
	theContainer = ContentDialogAdministrator.createComponentOptionsContainer(theLocale,
																			false,
																			thePrintable,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Component-");	// Mit Minuszeichen kenntlich machen                                                  
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende <CODE>Font</CODE>-Objekt nicht nachträglich. Jeder Schnelleinstellung ist ein
 * spezielles <CODE>Font</CODE>-Objekt zugeordnet.
 */
public static SetupContentDialog createFontContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Font theDefaultFont)
{
	AbstractContentContainerPanel theContainer = null;

	// The default font is passed to the container only; the dialog keeps no reference to it.
	theContainer = ContentDialogAdministrator.createFontOptionsContainer(theLocale,
																		false,
																		theDefaultFont,
																		false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Font-");	// Mit Minuszeichen kenntlich machen
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende <CODE>Font</CODE>-Objekt nicht nachträglich. Jeder Schnelleinstellung ist ein
 * spezielles <CODE>Font</CODE>-Objekt zugeordnet.
 */
public static SetupContentDialog createFontContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Font theDefaultFont)
{
	AbstractContentContainerPanel theContainer = null;

	// The default font is passed to the container only; the dialog keeps no reference to it.
	theContainer = ContentDialogAdministrator.createFontOptionsContainer(theLocale,
																		false,
																		theDefaultFont,
																		false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Font-");	// Mit Minuszeichen kenntlich machen                                                  
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Implementiert das <CODE>Printable</CODE>-Objekt <CODE>PrintDialogCustomizer</CODE>, so wird
 * der erzeugte Dialog von ihm angepasst.
 */
public static SetupContentDialog createPrintableContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor,
							Printable thePrintable)
{
	AbstractContentContainerPanel theContainer = null;
	SetupContentDialog theDialog = null;
	String theContentType = null;

	// Unlike the other factories, this container also receives the attribute set and chooses its
	// own content type from the Printable.
	theContainer = ContentDialogAdministrator.createOptionsContainer(theLocale,
																		theAttributeSet,
																		thePrintable,
																		false,
																		false);

	// Wraps the container's own content type in minus signs, e.g. "Font" becomes "-Font-",
	// matching the fixed suffixes used by the other factories for the help button.
	theContentType = "-" + theContainer.getContentType() + '-';	// Mit Minuszeichen kenntlich machen

	// The dialog must exist before the customizer runs, because the customizer receives the
	// finished dialog and its changes override the defaults set by the constructor.
	theDialog = new SetupContentDialog(theOwner,
													theLocale,
													theAttributeSet,
													thePrintService,
													theDocFlavor,
													theContainer,
													theContentType);

	// Ueberschreibe Definitionen
	if (thePrintable instanceof PrintDialogCustomizer == true)
	{
		((PrintDialogCustomizer)thePrintable).customizePrintDialog(theDialog);
	}

	return theDialog;
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Verwende Referenz auf das übergebene <CODE>Printable</CODE>-Objekt beim nachträglichen Öffnen
 * des Dialogs erneut.
 * Implementiert das <CODE>Printable</CODE>-Objekt <CODE>PrintDialogCustomizer</CODE>, so wird
 * der erzeugte Dialog von ihm angepasst.
 */
public static SetupContentDialog createPrintableContentDialog(Dialog theOwner,
									Locale theLocale,
									PrintRequestAttributeSet theAttributeSet,
									PrintService thePrintService,
									DocFlavor theDocFlavor,
									Printable thePrintable)
{
	AbstractContentContainerPanel theContainer = null;
	SetupContentDialog theDialog = null;
	String theContentType = null;

	// Unlike the other factories, this container also receives the attribute set and chooses its
	// own content type from the Printable.
	theContainer = ContentDialogAdministrator.createOptionsContainer(theLocale,
																		theAttributeSet,
																		thePrintable,
																		false,
																		false);

	// Gives a suffix such as "-Table-" when the container reports "Table"; a null content type
	// would give "-null-".
	theContentType = "-" + theContainer.getContentType() + '-';	// Mit Minuszeichen kenntlich machen

	// Same order as the Frame variant: build the dialog first, then let a PrintDialogCustomizer
	// override its settings.
	theDialog = new SetupContentDialog(theOwner,
													theLocale,
													theAttributeSet,
													thePrintService,
													theDocFlavor,
													theContainer,
													theContentType);

	// Ueberschreibe Definitionen
	if (thePrintable instanceof PrintDialogCustomizer == true)
	{
		((PrintDialogCustomizer)thePrintable).customizePrintDialog(theDialog);
	}

	return theDialog;
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE> mit lediglich tabellarisch anzuordnenden
 * Komponenten.
 * @param		theOwner						Parent-Komponente
 * @param		theAttributeSet			Druck-Attribute
 */
public static SetupContentDialog createTableComponentContentDialog(Frame theOwner,
																						PrintRequestAttributeSet theAttributeSet)
{
	// Falls back to the default locale, the default print service of PrintManager and the
	// PRINTABLE service-formatted flavor.
	return createTableComponentContentDialog(theOwner,
															Locale.getDefault(),
															theAttributeSet,
															PrintManager.getDefaultPrintService(),
															DocFlavor.SERVICE_FORMATTED.PRINTABLE);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE> mit lediglich tabellarisch anzuordnenden
 * Komponenten.
 * @param		theOwner						Parent-Komponente
 * @param		theAttributeSet			Druck-Attribute
 */
public static SetupContentDialog createTableComponentContentDialog(Dialog theOwner,
																						PrintRequestAttributeSet theAttributeSet)
{
	// Uses the same defaults as the Frame variant.
	return createTableComponentContentDialog(theOwner,
															Locale.getDefault(),
															theAttributeSet,
															PrintManager.getDefaultPrintService(),
															DocFlavor.SERVICE_FORMATTED.PRINTABLE);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Zeige Inhaltsoptionen zu ausschliesslich tabellarisch anzuordnenden Komponenten an.
 */
public static SetupContentDialog createTableComponentContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	AbstractContentContainerPanel theContainer = null;

	// The table container takes no Printable, so nothing beyond the locale ties it to a print
	// target.
	theContainer = ContentDialogAdministrator.createTableOptionsContainer(theLocale,
																			false,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Table-");
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Zeige Inhaltsoptionen zu ausschliesslich tabellarisch anzuordnenden Komponenten an.
 */
public static SetupContentDialog createTableComponentContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	AbstractContentContainerPanel theContainer = null;

	theContainer = ContentDialogAdministrator.createTableOptionsContainer(theLocale,
																			false,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Table-");
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE> für Textkomponenten.
 * @param		theOwner						Parent-Komponente
 * @param		theAttributeSet			Druck-Attribute
 */
public static SetupContentDialog createTextComponentContentDialog(Frame theOwner,
																						PrintRequestAttributeSet theAttributeSet)
{
	// Falls back to the default locale, the default print service of PrintManager and the
	// PRINTABLE flavor.
	return createTextComponentContentDialog(theOwner,
														Locale.getDefault(),
														theAttributeSet,
														PrintManager.getDefaultPrintService(),
														DocFlavor.SERVICE_FORMATTED.PRINTABLE);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE> für Textkomponenten.
 * @param		theOwner						Parent-Komponente
 * @param		theAttributeSet			Druck-Attribute
 */
public static SetupContentDialog createTextComponentContentDialog(Dialog theOwner,
																						PrintRequestAttributeSet theAttributeSet)
{
	// Uses the same defaults as the Frame variant.
	return createTextComponentContentDialog(theOwner,
														Locale.getDefault(),
														theAttributeSet,
														PrintManager.getDefaultPrintService(),
														DocFlavor.SERVICE_FORMATTED.PRINTABLE);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE> für Textkomponenten.
 * Zeige Inhaltsoptionen zu Textkomponenten an.
 */
public static SetupContentDialog createTextComponentContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	AbstractContentContainerPanel theContainer = null;

	theContainer = ContentDialogAdministrator.createTextOptionsContainer(theLocale,
																			false,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Text-");
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE> für Textkomponenten.
 * Zeige Inhaltsoptionen zu Textkomponenten an.
 */
public static SetupContentDialog createTextComponentContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	AbstractContentContainerPanel theContainer = null;

	theContainer = ContentDialogAdministrator.createTextOptionsContainer(theLocale,
																			false,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Text-");
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Zeige Inhaltsoptionen zu Baumkomponenten an.
 * @param		theOwner						Parent-Komponente
 * @param		theAttributeSet			Druck-Attribute
 */
public static SetupContentDialog createTreeComponentContentDialog(Frame theOwner,
								PrintRequestAttributeSet theAttributeSet)
{
	// Falls back to the default locale, the default print service of PrintManager and the
	// PRINTABLE flavor.
	return createTreeComponentContentDialog(theOwner,
														Locale.getDefault(),
														theAttributeSet,
														PrintManager.getDefaultPrintService(),
														DocFlavor.SERVICE_FORMATTED.PRINTABLE);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Zeige Inhaltsoptionen zu Baumkomponenten an.
 * @param		theOwner						Parent-Komponente
 * @param		theAttributeSet			Druck-Attribute
 */
public static SetupContentDialog createTreeComponentContentDialog(Dialog theOwner,
								PrintRequestAttributeSet theAttributeSet)
{
	// Uses the same defaults as the Frame variant.
	return createTreeComponentContentDialog(theOwner,
														Locale.getDefault(),
														theAttributeSet,
														PrintManager.getDefaultPrintService(),
														DocFlavor.SERVICE_FORMATTED.PRINTABLE);
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Zeige Inhaltsoptionen zu Baumkomponenten an.
 */
public static SetupContentDialog createTreeComponentContentDialog(Frame theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	AbstractContentContainerPanel theContainer = null;

	theContainer = ContentDialogAdministrator.createTreeOptionsContainer(theLocale,
																			false,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Tree-");
}




/**
 * Erzeuge neuen <CODE>SetupContentDialog</CODE>.
 * Zeige Inhaltsoptionen zu Baumkomponenten an.
 */
public static SetupContentDialog createTreeComponentContentDialog(Dialog theOwner,
							Locale theLocale,
							PrintRequestAttributeSet theAttributeSet,
							PrintService thePrintService,
							DocFlavor theDocFlavor)
{
	AbstractContentContainerPanel theContainer = null;

	theContainer = ContentDialogAdministrator.createTreeOptionsContainer(theLocale,
																			false,
																			false);

	return new SetupContentDialog(theOwner,
											theLocale,
											theAttributeSet,
											thePrintService,
											theDocFlavor,
											theContainer,
											"-Tree-");
}




/**
 * Fülle die Anzeige des Anhang-Panels mit aktuellen Werten.
 */
public void initializeDisplay()
{
	InitializableDisplay theInitializableDisplay = null;

	// The cast relies on buildControllerList always putting a Notes_3_ContainerPanel at
	// NOTES_PANEL_INDEX (2); if the list order changes, this cast throws ClassCastException or
	// initializes the wrong panel.
	theInitializableDisplay = (InitializableDisplay)getPrintOptionsController(NOTES_PANEL_INDEX);
	theInitializableDisplay.initializeDisplay();
}


// Geschützte Methoden:

	/**
	 * Gib das vom Inhaltstyp abhängige Suffix für das Hilfeobjekt zurück.
	 */
	protected String getHelpButtonSuffix()
	{
		// Returns the content type passed at construction, e.g. "-Text-", unchanged.
		return CONTENT_TYPE;
	}



	/**
	 * Initialisiere Bestandteile des Dialogs.
	 */
	protected void initializeDialogContents(Locale theLocale, AbstractPrintOptionsContainerPanel theContentPanel)
	{
		// Only OK and Cancel buttons are added beneath the content panel.
		addDialogContents(theContentPanel, createButtonPanelOkCancel(theLocale));
	}


// Private Methoden:

	/**
	 * Baue die Controller-Liste aus Seiten-, Inhalts- und Anhang-Panel auf.
	 */
	private static PrintOptionsController[] buildControllerList(Locale theLocale,
									PrintRequestAttributeSet theAttributeSet,
									PrintOptionsController theContentOptionsController)
	{
		Notes_3_ContainerPanel.ConstructionOptions theNotesContainerOptions = null;
		PrintOptionsController[] theConrollerList;
		boolean isToAllowReverseOrientations;

		// Fixed order of the three controllers: 0 is page setup, 1 is the caller's content
		// options, 2 is the notes panel. NOTES_PANEL_INDEX in initializeDisplay depends on slot 2
		// holding the notes panel.
		theConrollerList = new PrintOptionsController[3];
		isToAllowReverseOrientations = false;

		// The preference is read once when the list is built, so a later change of the preference
		// does not affect a dialog that already exists.
		isToAllowReverseOrientations = PrintDialogPreferences.isToAllowReverseOrientations();

		// Baue ConstructionOptions für Notes_3_ContainerPanel
		theNotesContainerOptions = new Notes_3_ContainerPanel.ConstructionOptions(false);

		// A null locale selects the constructors without a Locale argument, so the panels never
		// receive a null locale; otherwise every panel gets the same locale as the dialog.
		if (theLocale == null)
		{
			theConrollerList[0] = new PageSetup_2_ContainerPanel(isToAllowReverseOrientations, true);
			// The content controller is placed as given; it is not checked for null here.
			theConrollerList[1] = theContentOptionsController;
			theConrollerList[2] = new Notes_3_ContainerPanel(theAttributeSet, theNotesContainerOptions);
		}
		else
		{
			theConrollerList[0] = new PageSetup_2_ContainerPanel(theLocale, isToAllowReverseOrientations, true);
			theConrollerList[1] = theContentOptionsController;
			theConrollerList[2] = new Notes_3_ContainerPanel(theAttributeSet, theLocale, theNotesContainerOptions);
		}

		return theConrollerList;
	}




	/**
	 * Gib das im Printable-Objekt enthaltene <CODE>JComponent</CODE>-Objekt zurück.
	 * Kann <CODE>null</CODE> zurückgeben.
	 * @param		thePrintable
	 * @return	Objekt des Typs <CODE>javax.swing.JComponent</CODE>.
	 */
	private static JComponent getPrintComponent(Printable thePrintable)
	{
		JComponent thePrintComponent = null;

		// The checks run in order, so a Printable that is itself a JComponent is returned
		// directly, even if it is also a printer type.
		if (thePrintable instanceof JComponent == true)
		{
			thePrintComponent = (JComponent)thePrintable;
		}
		else if (thePrintable instanceof AbstractComponentPrinter == true)
		{
			// The cast throws ClassCastException if the target component is not a JComponent.
			thePrintComponent = (JComponent)((AbstractComponentPrinter)thePrintable).getTargetComponent();
		}
		else if (thePrintable instanceof ComponentListPrinter == true)
		{
			thePrintComponent = ((ComponentListPrinter)thePrintable).getPrimaryComponent();
		}

		// Stays null for a null Printable or for any type not matched above.
		return thePrintComponent;
	}

}
