package jpdf.gui.dialog;

import java.awt.Component;
import java.awt.Font;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.attribute.AttributeSet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.text.JTextComponent;

import jpdf.attribute.ScaleFactorMax;
import jpdf.attribute.ScaleFactorMin;
import jpdf.gui.container.AbstractContentContainerPanel;
import jpdf.gui.container.ContentContainerPanel;
import jpdf.gui.container.ContentFontContainerPanel;
import jpdf.gui.container.ContentTableContainerPanel;
import jpdf.gui.container.ContentTextContainerPanel;
import jpdf.gui.container.ContentTreeContainerPanel;
import jpdf.printer.AbstractArrayPrinter;
import jpdf.printer.AbstractComponentListPrinter;
import jpdf.printer.AbstractComponentPrinter;
import jpdf.printer.AbstractTextComponentPrinter;
import jpdf.printer.TableComponentPrinter;
import jpdf.printer.TreeComponentPrinter;

/**
* The ContentDialogAdministrator class is an administrator for static methods to
* load various components for print-content-dependent options. These dialogs are
* based on the type of Printable object used to build the preview panel.
*/
public class ContentDialogAdministrator {
	
	/**
	 * The minimum scale factor used by the various zoom control components.
	 */
	private static float minScaleFactor = 0.2f;
	/**
	 * The maximum scale factor used by the various zoom control components.
	 */
	private static float maxScaleFactor = 2.0f;
	
	/**
	 * Creates a print options container for a basic printable using the
	 * specified <code>Locale</code>.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *         	   panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *            as soon as changes are detected.
	 * @param thePrintable a Printable object.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return an panel for basic print options.
	 */
	public static AbstractContentContainerPanel
   	createBasicPrintableOptionsContainer(Locale theLocale, 
   	boolean isUpdatedImmediately, Printable thePrintable,
   	boolean isToMinimizeHeight) {
	
		// Passes the current static min and max scale factors, so a later call to
		// setMinScaleFactor or setMaxScaleFactor changes only panels created after it.
		return ContentContainerPanel.createInstanceForBasicPrintable(
		thePrintable, theLocale, getMinScaleFactor(), 
		getMaxScaleFactor(), isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 *
	 * Creates print options container for a basic
	 * component using the specified <code>Locale</code>.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return a panel for basic component print options.
	 */
	public static AbstractContentContainerPanel createComponentOptionsContainer(
	Locale theLocale, boolean isUpdatedImmediately, 
	boolean isToMinimizeHeight) {
		
		// Passes a null Printable, which gives a component options panel not yet tied to any
		// printable; callers must attach the content elsewhere.
		return ContentContainerPanel.createInstanceForComponentPrintable(null, 
		theLocale, getMinScaleFactor(), getMaxScaleFactor(), 
		isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 *
	 * Creates print options container for the specified 
	 * component using the specified <code>Locale</code>.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param thePrintable a Printable object.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return a panel for component print options.
	 */
	public static AbstractContentContainerPanel
	createComponentOptionsContainer(Locale theLocale, 
	boolean isUpdatedImmediately, Printable thePrintable, 
	boolean isToMinimizeHeight) {
		
		// Uses the class-wide scale limits, not limits from an attribute set. Only
		// createOptionsContainer applies ScaleFactorMin and ScaleFactorMax overrides.
		return ContentContainerPanel.createInstanceForComponentPrintable(
		thePrintable, theLocale, getMinScaleFactor(), 
		getMaxScaleFactor(), isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 * Creates print options container for Printable objects which count 
	 * a font as the default setting using the specified <code>Locale</code>.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param theDefaultFont the default font.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return an panel for font print options.
	 */
	public static AbstractContentContainerPanel createFontOptionsContainer(
	Locale theLocale, boolean isUpdatedImmediately, Font theDefaultFont, 
	boolean isToMinimizeHeight) {
	
		// Font panels get no scale factor range, so the static min and max have no effect on them.
		return ContentFontContainerPanel.createInstance(theLocale, 
		theDefaultFont, isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 * Creates print options container for a Printable which is or refers to 
	 * a <code>JTable</code>, <code>JTree</code>, <code>JTextComponent</code>, 
	 * or other component (directly, or through an 
	 * <code>AbstractComponentPrinter</code> or 
	 * <code>AbstractComponentListPrinter</code>), and uses the specified 
	 * <code>Locale</code>. Other Printables get font options if they are 
	 * <code>AbstractArrayPrinter</code> objects, or basic options otherwise.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param theAttributeSet the attributes used for the dialog.
	 * @param thePrintable a Printable object.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return an options panel for a specified printable and attributes.
	 */
	public static AbstractContentContainerPanel createOptionsContainer(
	Locale theLocale, AttributeSet theAttributeSet, Printable thePrintable,
	boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
	
		AbstractContentContainerPanel theContainer = null;
		Printable thePrimaryPrintable = thePrintable;
		Component thePrintComponent = null;
		Font theFont = null;
		
		// Starts from the class-wide limits, which stay in use when the attribute set is null or
		// does not override them.
		float theMinScaleFactor = getMinScaleFactor();
		float theMaxScaleFactor = getMaxScaleFactor();
		
		// The component is found before any branching. It is null when the printable is neither a
		// window or JComponent nor a component printer, and then the dispatch falls through to the
		// array and basic cases.
		thePrintComponent = getPrintComponent(thePrintable);
		
		// Each override is read with the current limit as its fallback. With the defaults, an
		// attribute set that gives only a minimum of 0.5 yields a range of 0.5 to 2.0.
		if (theAttributeSet != null) {
			theMinScaleFactor = ScaleFactorMin.getScaleFactorMin(
			theAttributeSet, theMinScaleFactor);
			theMaxScaleFactor = ScaleFactorMax.getScaleFactorMax(
			theAttributeSet, theMaxScaleFactor);
		}
			
		// Order matters: JTable, JTree and JTextComponent are all JComponents, so they must be
		// tested before the general component branch, or they would get only generic options.
		if (thePrintComponent instanceof JTable) {
		
			// A TableComponentPrinter is passed whole so the panel works on the printer's own
			// settings. Other printables, such as a bare JTable, give the panel only the table.
			if (thePrimaryPrintable instanceof TableComponentPrinter) {
				theContainer = ContentTableContainerPanel.createInstance(
				(TableComponentPrinter)thePrimaryPrintable, theLocale,
				theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
				isToMinimizeHeight);
			}
			else {
					// Covers a JTable reached directly or through a generic component or list
					// printer that is not a TableComponentPrinter.
					theContainer = ContentTableContainerPanel.createInstance(
					(JTable)thePrintComponent, theLocale, theMinScaleFactor, 
					theMaxScaleFactor, isUpdatedImmediately, isToMinimizeHeight);
			}
			
		} else
		if (thePrintComponent instanceof JTree) {
		
			// Same rule as for tables: a TreeComponentPrinter is handed over whole, otherwise only
			// the JTree is.
			if (thePrimaryPrintable instanceof TreeComponentPrinter) {
				theContainer = ContentTreeContainerPanel.createInstance(
				(TreeComponentPrinter)thePrimaryPrintable, theLocale, 
				theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
				isToMinimizeHeight);
			}
			else {
				theContainer = ContentTreeContainerPanel.createInstance(
				(JTree)thePrintComponent, theLocale, theMinScaleFactor, 
				theMaxScaleFactor, isUpdatedImmediately, isToMinimizeHeight);
			}
			
		} else
		if (thePrintComponent instanceof JTextComponent) {
			// Same rule for text: an AbstractTextComponentPrinter keeps its own settings,
			// otherwise only the JTextComponent is passed.
			if (thePrimaryPrintable instanceof AbstractTextComponentPrinter) {
				theContainer = ContentTextContainerPanel.createInstance(
				(AbstractTextComponentPrinter)thePrimaryPrintable, theLocale, 
				theMinScaleFactor, theMaxScaleFactor, isUpdatedImmediately,
				isToMinimizeHeight);
			}
			else {
				theContainer = ContentTextContainerPanel.createInstance(
				(JTextComponent)thePrintComponent, theLocale, theMinScaleFactor,
				theMaxScaleFactor, isUpdatedImmediately, isToMinimizeHeight);
			}
		} else 
		if ( (thePrintComponent instanceof JComponent) || 
				(thePrintComponent instanceof JDialog) ||
				(thePrintComponent instanceof JFrame) ||
				(thePrintComponent instanceof JWindow) ) {
			// Reached for any other Swing component or top-level window, including ones taken from
			// a component printer. It ignores the attribute set's scale overrides and uses the
			// class-wide limits.
			theContainer = createComponentOptionsContainer(
			theLocale, isUpdatedImmediately, thePrintable, isToMinimizeHeight);
			
		} else 
		if (thePrintable instanceof AbstractArrayPrinter) {
			// The field is read through the instance, but the value is whatever the class declares
			// as the default content font.
			theFont = ((AbstractArrayPrinter) 
			thePrintable).DEFAULT_CONTENT_FONT;
			theContainer = createFontOptionsContainer(
			theLocale, isUpdatedImmediately, theFont, isToMinimizeHeight);
			
		} else {
			// Fallback for every other printable, including a null printable, since instanceof is
			// false for null.
			theContainer = createBasicPrintableOptionsContainer(theLocale, 
			isUpdatedImmediately, thePrintable, isToMinimizeHeight);
		}
		
		return theContainer;
		
	}
	
	/**
	 *
	 * Creates print options container for JTable components using the 
	 * specified Locale.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return a panel for JTable print options.
	 */
	public static AbstractContentContainerPanel 
	createTableOptionsContainer(Locale theLocale, 
	boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
	
		// The cast to JTable chooses the component-based createInstance overload; a bare null
		// would be ambiguous with the TableComponentPrinter overload.
		return ContentTableContainerPanel.createInstance((JTable) null,
		theLocale, getMinScaleFactor(), getMaxScaleFactor(),
		isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 *
	 * Creates print options container for JTextComponent components 
	 * using the specified Locale.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return a panel for text component print options.
	 */
	public static AbstractContentContainerPanel 
	createTextOptionsContainer(Locale theLocale, 
	boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
	
		// The cast to JTextComponent picks the component overload over the
		// AbstractTextComponentPrinter one.
		return ContentTextContainerPanel.createInstance(
		(JTextComponent) null, theLocale, getMinScaleFactor(), 
		getMaxScaleFactor(), isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 *
	 * Creates print options container for JTree components using the 
	 * specified Locale.
	 *
	 * @param theLocale The target <code>Locale</code> used for the container
	 *			panel.
	 * @param isUpdatedImmediately A flag indicating whether an update is made
	 *			as soon as changes are detected.
	 * @param isToMinimizeHeight A flag indicating whether the height of the
	 *		container panel should be minimized (usually to share space with
	 *		a preview panel).
	 * @return a panel for JTree print options.
	 */
	public static AbstractContentContainerPanel 
	createTreeOptionsContainer(Locale theLocale, 
	boolean isUpdatedImmediately, boolean isToMinimizeHeight) {
	
		// The cast to JTree picks the component overload over the TreeComponentPrinter one.
		return ContentTreeContainerPanel.createInstance((JTree) null, 
		theLocale, getMinScaleFactor(), getMaxScaleFactor(),
		isUpdatedImmediately, isToMinimizeHeight);
		
	}
	
	/**
	 * Gets the maximum scale factor for document scaling. This is used as a 
	 * ceiling on scale factors that users can apply, and is specified for all 
	 * dialogs created after its invocation.
	 *
	 * @return the maximum scale factor for document scaling.
	 */
	public static float getMaxScaleFactor() {
		return maxScaleFactor;
	}
	
	/**
	 * Gets the minimum factor for document scaling. This is used as a floor for 
	 * scale factor that are used, and is specified for all dialogs created 
	 * after its invocation.
	 *
	 * @return the minimum scale factor for document scaling.
	 */
	public static float getMinScaleFactor() {
		return minScaleFactor;
	}
	
	/**
	 * Sets the maximum scale factor for document scaling. This is used as a 
	 * ceiling on scale factors that users can apply, and is specified for all 
	 * dialogs created after its invocation.
	 *
	 * @param theScaleFactor the maximum scale factor for document scaling.
	 */
	public static void setMaxScaleFactor(float theScaleFactor) {
		// No check is made against the minimum, so callers must keep max at or above min
		// themselves.
		maxScaleFactor = theScaleFactor;
	}
	
	/**
	 * Sets the minimum scale factor for document scaling. This is used as a
	 * floor on scale factors that users can apply. The new factor is 
	 * specified for all dialogs created after its invocation.
	 *
	 * @param theScaleFactor the minimum scale factor for document scaling.
	 */
	public static void setMinScaleFactor(float theScaleFactor) {
		// No check is made against the maximum; the value is stored as given.
		minScaleFactor = theScaleFactor;
	}
	
	/**
	 * Gets the normal display Component related to a Printable <code>Object
	 * </code>. The class of components handled include those that extend:
	 * <code>JComponent</code>, <code>JDialog</code>, <code>JFrame</code>, and 
	 * <code>JWindow</code> Containers. Also included are subclasses of 
	 * <code>AbstractComponentPrinter</code>, which provide their target 
	 * component, and of <code>AbstractComponentListPrinter</code>, which 
	 * provide their primary component.
	 *
	 * @param thePrintable a Printable Object which may reference a Component.
	 * @return a targeted Component serving as the basis of a printable 
	 * 			rendering, or null if none is found.
	 */
	private static Component getPrintComponent(Printable thePrintable) {
	
		Component thePrintComponent = null;
		
		// Only these four types are treated as components in their own right; AWT-only components
		// that implement Printable yield null here.
		if ( (thePrintable instanceof JComponent) || 
			(thePrintable instanceof JDialog) ||
			(thePrintable instanceof JFrame) ||
			(thePrintable instanceof JWindow) ) {
			thePrintComponent = (Component) thePrintable;
		} else if (thePrintable instanceof AbstractComponentPrinter) {
			// Component printers are checked only after the direct cases, so a printable that is
			// both a Swing component and a printer resolves to itself.
			thePrintComponent = ((AbstractComponentPrinter) 
				thePrintable).getTargetComponent();
		} else if (thePrintable instanceof AbstractComponentListPrinter) {
			// For list printers only the primary component decides the options panel type; the
			// other components in the list do not affect it.
			thePrintComponent = ((AbstractComponentListPrinter) 
				thePrintable).getPrimaryComponent();
		}
		
		return thePrintComponent;
		
	}
	
}
