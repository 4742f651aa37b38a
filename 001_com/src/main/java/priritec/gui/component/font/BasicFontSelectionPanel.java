package priritec.gui.component.font;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import priritec.gui.layout.RowLayout;

/**
 * An extension of the abstract font selection panel that contains a list of
 * available font names and other options.
 */

public class BasicFontSelectionPanel extends AbstractFontSelectionPanel
{
	// This is the selected font format
	private Font  selectedFont = null;

	/**
	 * Creates a font-selection panel with the default title ("Font").
	 *
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 */

	public BasicFontSelectionPanel(Font theInitialFont)
	{
		this(null, "Font", theInitialFont, null, false, new OptionsHolder(), false);
	}
	
	/**
	 * Creates a font-selection panel, where the locale, panel title, and the initial font are
	 * supplied.
	 *
	 * @param theLocale Desired locale for the panel layout.
	 * @param theTitle Font selection panel's title string.
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 */

	public BasicFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont)
	{
		this(theLocale, theTitle, theInitialFont, null, false, new OptionsHolder(), false);
	}
	 
	/**
	 * Creates a font-selection panel with the default options, where a font selection-observer,
	 * the panel title, and the initial font are all supplied along with a flag that states if
	 * the observer's {@code selectCurrentFont} method should be called when the dialog is
	 * first created or displayed.
	 *
	 * @param theLocale Desired locale for the panel layout.
	 * @param theTitle Font selection panel's title string.
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 * @param theSelectionObserver Font-selection observer object that this creation involves.
	 * @param isObserverInformed Flag that states whether or not the observer's {@code selectCurrentFont} method should be called when this font-selection panel is first created.
	 */

	public BasicFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed)
	{
		this(theLocale, theTitle, theInitialFont, theSelectionObserver, isObserverInformed, new OptionsHolder(), false);
	}
	 
	/**
	 * Creates a font-selection panel where a custom set of options, font selection-observer,
	 * the panel title, and the initial font are all supplied along with a flag that states
	 * if the font-selection observer's {@code selectCurrentFont} method should be called when the
	 * font-selection panel is first created or displayed.
	 *
	 * @param theLocale Desired locale for the panel layout.
	 * @param theTitle Font selection panel's title string.
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 * @param theSelectionObserver Font-selection observer object that this creation involves.
	 * @param isObserverInformed Flag that states whether or not the observer's {@code selectCurrentFont} method should be called when this font-selection panel is first created.
	 * @param theOptions Class that holds a set of options that control the appearance and behavior of a font selection panel.
	 */

	public BasicFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed, OptionsHolder theOptions)
	{
		this(theLocale, theTitle, theInitialFont, theSelectionObserver, isObserverInformed, theOptions, false);
	}
	 
	/**
	 * Creates a font-selection panel where a custom set of options, a font selection-observer,
	 * the panel title, and the initial font are all supplied along with a flag that states
	 * if the font-selection observer should be notified when the panel is first created
	 * or displayed, and a flag that states if the panel's height should be minimized.
	 *
	 * @param theLocale Desired locale for the panel layout.
	 * @param theTitle Font selection panel's title string.
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 * @param theSelectionObserver Font-selection observer object that this creation involves.
	 * @param isObserverInformed Flag that states whether or not the observer's {@code selectCurrentFont} method should be called when this font-selection panel is first created.
	 * @param theOptions Class that holds a set of options that control the appearance and behavior of a font selection panel.
	 * @param isToMinimizeHeight Flag that, if true, lays out the controls in rows to minimize the panel's height.
	 */

	public BasicFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed, OptionsHolder theOptions, boolean isToMinimizeHeight)
	{
		// The contents must be built before the state is initialized, because selecting the
		// initial font writes into the spinner, check boxes and name combo box that these calls
		// create.
		initializeContents(theLocale, theTitle, theOptions, isToMinimizeHeight);
		initializeState(theInitialFont, theSelectionObserver, isObserverInformed);
	}

	/**
	 * Retrieves the currently-selected font.
	 */

	public Font getSelectedFont()
		{ return selectedFont; }

	/**
	 * Selects the supplied font in the font-selection panel's lists.
	 *
	 * @param theFont Font to be selected within the font-selection panel's lists.
	 * @return True if the font could be selected.  False if the font was not available or could not be selected.
	 */

	public boolean selectFont(Font theFont)
	{
		// The size is passed through the panel's size restriction before it reaches the spinner,
		// so a font larger or smaller than the spinner allows is clamped rather than rejected.
		int theFontSize = getRestrictedFontSize(theFont.getSize());

		// Size and style are set before the name, so when the name is chosen last the font that
		// gets built already carries the requested size and style.
		getFontSizeSpinner().setValue(new Integer(theFontSize));
		getBoldCheckBox().setSelected(theFont.isBold());
		getItalicCheckBox().setSelected(theFont.isItalic());

		// The result depends only on the font name; size and style are applied even when the name
		// cannot be found and false is returned.
		return selectFontName(theFont);
	}

	/**
	 * Handles any changes to the font selection panel.
	 * @param isObserverInformed Flag that states whether or not the appropriate font selection observer should also be informed.
	 */

	protected void handleFontChange(boolean isObserverInformed)
	{
		// The font is rebuilt from the controls each time, so the cached font always matches what
		// the controls show and not the font last passed to selectFont.
		Font  theSelectedFont = createSelectedFont();

		setSelectedFont(theSelectedFont);

		// The cached font is updated even when the observer is not told, so getSelectedFont stays
		// current during silent changes.
		if (isObserverInformed)
			informSelectionObserver(theSelectedFont);
	}
	/**
	 * Creates a new panel that represents the font selection panel's control area for this
	 * object.  This allows customization of the initial appearance.
	 */

	private JPanel createControlPanel(Locale theLocale, OptionsHolder theOptions, boolean isToMinimizeHeight)
	{
		JPanel  theControlPanel = null;
		JPanel  theOptionsPanel = null;

		// RowLayout ignores the BorderLayout constraints below and places the two panels in order,
		// so the list panel comes first in both layouts.
		if (isToMinimizeHeight)
			theControlPanel = new JPanel(new RowLayout(2, 5));
		else
			theControlPanel = new JPanel(new BorderLayout());

		theOptionsPanel = createFontOptionsPanel(theLocale, new FlowLayout(), true, true, theOptions);

		// This is the only use of the missing-glyph option; the options holder is also handed on
		// whole to the options panel.
		theControlPanel.add(createFontListPanel(theLocale, theOptions.includeMissingGlyphFonts), BorderLayout.NORTH);
		theControlPanel.add(theOptionsPanel, BorderLayout.SOUTH);

		return theControlPanel;
	}

	/**
	 * Creates a new font instance based on the selections of the font selection list and related
	 * components on the font selection panel.
	 */

	private Font createSelectedFont()
	{
		// The combo box items are cast to String, so the name list must hold strings only.
		String theName = (String)getFontNameComboBox().getSelectedItem();
		int    theStyle = Font.PLAIN;
		// The spinner value is cast to Integer, so the spinner model must hold integers.
		int    theSize = ((Integer)getFontSizeSpinner().getValue()).intValue();

		// Style bits are OR-ed, so with both boxes ticked the style is BOLD|ITALIC, which has the
		// value 3.
		if (getItalicCheckBox().isSelected())
			theStyle |= Font.ITALIC;

		if (getBoldCheckBox().isSelected())
			theStyle |= Font.BOLD;

		return new Font(theName, theStyle, theSize);
	}

	/**
	 * Adds the initial set of components to this panel's descendant extensions.  For this
	 * implementation, these include the list box of available fonts and the font options.
	 */

	private void initializeContents(Locale theLocale, String theTitle, OptionsHolder theOptions, boolean isToMinimizeHeight)
	{
		// Set the default layout manager
		setLayout(new BorderLayout());

		// A null title leaves the panel with no border at all.
		if (theTitle != null)
			setBorder(BorderFactory.createTitledBorder(theTitle));

		add(createControlPanel(theLocale, theOptions, isToMinimizeHeight), BorderLayout.NORTH);
	}
	/**
	 * Sets the selected font format for the font-selection panel.
	 *
	 * @param theFont Selected font format.
	 */

	private void setSelectedFont(Font theFont)
		{ selectedFont = theFont; }
}
