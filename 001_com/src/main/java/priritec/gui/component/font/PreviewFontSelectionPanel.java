package priritec.gui.component.font;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import priritec.gui.constant.UserInterfaceConstant;
import priritec.gui.layout.RowLayout;
import priritec.system.manage.BasicLocalizationManager;

/**
 * An extension of the abstract font selection panel that contains a list of available font names, style and size options, and a sample text label that can be used for previewing fonts.
 */

public class PreviewFontSelectionPanel extends AbstractFontSelectionPanel
{
	// Label that displays the preview text
	private JLabel  previewLabel = null;

	/**
	 * Creates a font-selection panel with the default title ("Font").
	 *
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 */

	public PreviewFontSelectionPanel(Font theInitialFont)
	{
		this(null, "Font", theInitialFont, null, false, createDefaultOptions(false), false);
	}
	
	/**
	 * Creates a font-selection panel, where the locale, panel title, and the initial font are
	 * supplied.
	 *
	 * @param theLocale Desired locale for the panel layout.
	 * @param theTitle Font selection panel's title string.
	 * @param theInitialFont Font which will be selected when the panel initially displayed.
	 */

	public PreviewFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont)
	{
		this(theLocale, theTitle, theInitialFont, null, false, createDefaultOptions(false), false);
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
	 * @param isToIncludeMissingGlyphFonts True if fonts that are missing glyphs should be included in the font list.
	 */

	public PreviewFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed, boolean isToIncludeMissingGlyphFonts)
	{
		this(theLocale, theTitle, theInitialFont, theSelectionObserver, isObserverInformed, createDefaultOptions(isToIncludeMissingGlyphFonts), false);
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

	public PreviewFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed, OptionsHolder theOptions)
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

	public PreviewFontSelectionPanel(Locale theLocale, String theTitle, Font theInitialFont, SelectionObserver theSelectionObserver, boolean isObserverInformed, OptionsHolder theOptions, boolean isToMinimizeHeight)
	{
		initializeContents(theLocale, theTitle, theOptions, isToMinimizeHeight);
		initializeState(theInitialFont, theSelectionObserver, isObserverInformed);
	}

	/**
	 * Retrieves the currently-selected font.
	 */

	public Font getSelectedFont()
		{ return getPreviewLabel().getFont(); }

	/**
	 * Selects the supplied font in the font-selection panel’s lists.
	 *
	 * @param theFont Font to be selected within the font-selection panel's lists.
	 * @return True if the font could be selected.  False if the font was not available or could not be selected.
	 */

	public boolean selectFont(Font theFont)
	{
		// The size is clamped before it is set on the spinner, like the basic panel, but here the
		// style boxes are set first; the preview label is rebuilt from whichever controls change,
		// so the order only affects the intermediate previews.
		int theFontSize = getRestrictedFontSize(theFont.getSize());

		getBoldCheckBox().setSelected(theFont.isBold());
		getItalicCheckBox().setSelected(theFont.isItalic());
		getFontSizeSpinner().setValue(new Integer(theFontSize));

		// Only the name decides the return value; the size and style controls have already changed
		// even when it is false.
		return selectFontName(theFont);
	}

	/**
	 * Changes the preview area's background color.
	 * @param theColor New color for the preview area background.
	 */

	public void setPreviewBackgroundColor(Color theColor)
		{ getPreviewLabel().getParent().setBackground(theColor); }

	/**
	 * Changes the preview font’s color.
	 * @param theColor New color for the preview font itself.
	 */

	public void setPreviewFontColor(Color theColor)
		{ getPreviewLabel().setForeground(theColor); }

	/**
	 * Changes the font-selection panel's preview panel's preferred height.  The preferred width
	 * is taken from the font options panel.
	 * @param theHeight Preview panel's new preferred height.
	 */

	public void setPreviewPanelPreferredHeight(int theHeight)
	{
		// The cast assumes the label's parent is the JPanel made in createPreviewPanel.
		JPanel  thePreviewPanel = (JPanel)getPreviewLabel().getParent();
		// The width is copied from the options panel so the preview lines up with it; it is read
		// at call time, so call this after layout if the options panel can still change size.
		int  theWidth = getFontOptionsPanel().getPreferredSize().width;

		thePreviewPanel.setPreferredSize(new Dimension(theWidth, theHeight));
	}

	/**
	 * Handles any changes to the font selection panel.
	 * @param isObserverInformed Flag that states whether or not the appropriate font selection observer should also be informed.
	 */

	protected void handleFontChange(boolean isObserverInformed)
	{
		// The preview label's font is the selected font, so getSelectedFont reads it back from the
		// label instead of keeping a separate field.
		Font  theSelectedFont = updatePreviewLabel();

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

		if (isToMinimizeHeight)
			theControlPanel = new JPanel(new RowLayout(2, 5));
		else
			theControlPanel = new JPanel(new BorderLayout());

		theOptionsPanel = createFontOptionsPanel(theLocale, new FlowLayout(), true, true, theOptions);

		theControlPanel.add(createFontListPanel(theLocale, theOptions.includeMissingGlyphFonts), BorderLayout.NORTH);
		theControlPanel.add(theOptionsPanel, BorderLayout.SOUTH);

		return theControlPanel;
	}

	/**
	 * Creates the default set of options, with the supplied flag for including fonts that
	 * are missing glyphs.
	 * @param isToIncludeMissingGlyphFonts True if fonts that are missing glyphs should be included in the font list.
	 */

	private static OptionsHolder createDefaultOptions(boolean isToIncludeMissingGlyphFonts)
		{ return new OptionsHolder(isToIncludeMissingGlyphFonts, true, 4, 128, 1); }

	/**
	 * Creates the font sample label for use with the font-preview panel.
	 */

	private JLabel createPreviewLabel(Locale theLocale)
	{
		String  theLabelText = null;

		// A null locale falls back to fixed English text; any other locale reads the shared
		// localized message, and the given locale is not passed to the lookup.
		if (theLocale == null)
			theLabelText = "Here's a sample of this font.";
		else
			theLabelText = BasicLocalizationManager.getLocalizedString("msg.fontSample");

		// The field is assigned here as well as returned, so createPreviewLabel must run before
		// getPreviewLabel is used.
		previewLabel = new JLabel(theLabelText);
		previewLabel.setForeground(Color.black);

		return previewLabel;
	}

	/**
	 * Creates a new panel that represents the font selection panel's preview area.  The
	 * preview panel has its own background color (light gray), so that the user can tell that the
	 * panel to preview fonts is distinct.
	 */

	private JPanel createPreviewPanel(Locale theLocale)
	{
		JPanel  thePreviewPanel = new JPanel(new BorderLayout());
		Border  theBorder = null;

		theBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
		theBorder = BorderFactory.createCompoundBorder(UserInterfaceConstant.DEFAULT_BORDER, theBorder);
		// This gray background only shows where the label does not cover the panel, since a JLabel
		// is not opaque by default.
		thePreviewPanel.setBackground(new Color(222, 222, 222));
		thePreviewPanel.setBorder(theBorder);
		thePreviewPanel.add(createPreviewLabel(theLocale), BorderLayout.CENTER);

		return thePreviewPanel;
	}

	/**
	 * Retrieves the instance var. reference to the preview label.
	 */

	private JLabel getPreviewLabel()
		{ return previewLabel; }

	/**
	 * Adds the initial set of components to this panel's descendant extenstions.  For this
	 * implementation, these include the font options panel and a preview panel
	 * using the sample text.
	 */

	private void initializeContents(Locale theLocale, String theTitle, OptionsHolder theOptions, boolean isToMinimizeHeight)
	{
		// Set the default layout manager
		setLayout(new BorderLayout());

		if (theTitle != null)
			setBorder(BorderFactory.createTitledBorder(theTitle));

		add(createControlPanel(theLocale, theOptions, isToMinimizeHeight), BorderLayout.NORTH);
		// The preview goes in the center, so it takes any extra height while the controls stay at
		// their preferred height at the top.
		add(createPreviewPanel(theLocale), BorderLayout.CENTER);
	}

	/**
	 * Updates the font selection panel’s preview label.
	 *
	 * @return New font that shall be created for the preview label.
	 */

	private Font updatePreviewLabel()
	{
		SelectionObserver  theSelectionObserver = null;
		StringBuffer  theCodeString = new StringBuffer(40);
		Font  theSelectedFont = null;
		boolean  isBold = getBoldCheckBox().isSelected();
		boolean  isItalic = getItalicCheckBox().isSelected();

		// The decode string has the form name-STYLE-size, for example "Serif-BOLDITALIC-12"; with
		// neither style ticked it is "Serif-12".
		theCodeString.append(getFontNameComboBox().getSelectedItem().toString() + '-');

		// The style part and its trailing dash are written only when a style is set, since
		// Font.decode reads the parts between dashes as style and size.
		if (isBold || isItalic)
		{
			if (isBold)
				theCodeString.append("BOLD");

			if (isItalic)
				theCodeString.append("ITALIC");

			theCodeString.append('-');
		}

		// The spinner value is trimmed so no stray spaces end up in the size that Font.decode
		// parses.
		theCodeString.append(getFontSizeSpinner().getValue().toString().trim());

		// Font.decode splits on the last dashes, so a font name that itself contains a dash can be
		// read differently from what the combo box shows.
		theSelectedFont = Font.decode(theCodeString.toString());
		getPreviewLabel().setFont(theSelectedFont);

		return theSelectedFont;
	}
}
