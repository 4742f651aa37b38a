package priritec.gui.component.font;

import java.awt.Font;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;

import priritec.gui.layout.RowLayout;

/**
 * An extension of the abstract font selection panel that contains just the font
 * name selection list, and a character-size spinner that can be used to select
 * font sizes.
 */

public class SimpleFontSelectionPanel extends AbstractFontSelectionPanel
{
	// This is the selected font format
	private Font  selectedFont = null;

	/**
	 * Creates a font-selection panel with the default options, where a font selection-observer
	 * and the initial font are supplied.  The observer's {@code selectCurrentFont} method is not
	 * called when the panel is first created.
	 *
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 * @param theSelectionObserver Font-selection observer object that this creation involves.
	 */

	public SimpleFontSelectionPanel(Font theInitialFont, SelectionObserver theSelectionObserver)
	{
		this(theInitialFont, theSelectionObserver, false);
	}
	
	/**
	 * Creates a font-selection panel with the default options, where a font selection-observer,
	 * and the initial font are all supplied along with a flag that states if
	 * the observer's {@code selectCurrentFont} method should be called when the dialog is
	 * first created or displayed.
	 *
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 * @param theSelectionObserver Font-selection observer object that this creation involves.
	 * @param isObserverInformed Flag that states whether or not the observer's {@code selectCurrentFont} method should be called when this font-selection panel is first created.
	 */

	public SimpleFontSelectionPanel(Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed)
	{
		// Set up the empty panel to contain the font list and other GUI elements
		initializeContents();

		// If initializeState has no font to apply it may leave the field unset; the check below
		// then fills it from the controls' default values.
		initializeState(theInitialFont, theSelectionObserver, isObserverInformed);

		// Only set the selected font, if the initialization did not do so
		if (getSelectedFont() == null)
			setSelectedFont(createSelectedFont());
	}

	/**
	 * Creates a font-selection panel with the default options, where a font selection observer
	 * and the initial font are supplied along with a flag that states if
	 * the observer's {@code selectCurrentFont} method should be called when the dialog is
	 * first created or displayed.
	 *
	 * @param theLocale Desired locale for the panel layout.  This is not used by this font-selection panel type.
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 * @param theSelectionObserver Font-selection observer object that this creation involves.
	 * @param isObserverInformed Flag that states whether or not the observer's {@code selectCurrentFont} method should be called when this font-selection panel is first created.
	 * @param isToIncludeMissingGlyphFonts True if fonts that are missing glyphs should be included in the font list.  This is not used by this font-selection panel type.
	 */

	public SimpleFontSelectionPanel(Locale theLocale, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed, boolean isToIncludeMissingGlyphFonts)
	{
		this(theInitialFont, theSelectionObserver, isObserverInformed);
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
		// The size is sent straight to the spinner with no clamping, unlike the other panels, so a
		// size outside the spinner's range of 8 to 99 depends on how the spinner model treats it.
		getFontSizeSpinner().setValue(new Integer(theFont.getSize()));

		return selectFontName(theFont);
	}

	/**
	 * Handles any changes to the font selection panel.
	 * @param isObserverInformed Flag that states whether or not the appropriate font selection observer should also be informed.
	 */

	protected void handleFontChange(boolean isObserverInformed)
	{
		Font  theSelectedFont = createSelectedFont();

		setSelectedFont(theSelectedFont);

		if (isObserverInformed)
			informSelectionObserver(theSelectedFont);
	}

	/**
	 * Creates a new font instance based on the selections of the font selection list and related
	 * components on the font selection panel.
	 */

	private Font createSelectedFont()
	{
		// Style is always PLAIN here because this panel has no bold or italic controls; any style
		// on a font passed to selectFont is lost.
		return new Font((String)getFontNameComboBox().getSelectedItem(), Font.PLAIN, ((Integer)getFontSizeSpinner().getValue()).intValue());
	}

	/**
	 * Adds the initial set of components to this panel's descendant extensions.  For this
	 * implementation, these include the font size spinner and the font name combo box.
	 */

	private void initializeContents()
	{
		JPanel  theInnerPanel = null;

		theInnerPanel = new JPanel(new RowLayout(0, 1));
		theInnerPanel.add(new JLabel(" Font Size:"));
		// The size spinner starts at 14, with limits 8 to 99 and a step of 1.
		theInnerPanel.add(createFontSizeSpinner(14, 8, 99, 1, null, false));
		// The panel's own layout manager is used as is; only the inner panels set a RowLayout.
		add(theInnerPanel);

		theInnerPanel = new JPanel(new RowLayout(0, 1));
		theInnerPanel.add(new JLabel(" Font Name:"));
		theInnerPanel.add(createFontNameComboBox(null, false));
		add(theInnerPanel);
	}
	/**
	 * Sets the selected font format for the font-selection panel.
	 *
	 * @param theFont Selected font format.
	 */

	private void setSelectedFont(Font theFont)
		{ selectedFont = theFont; }
}
